package de.dalvatec.numeric;

import javax.vecmath.GVector;

/**
 * A function class for inverse multiquadric kernel function:
 * <i>f</i>(<b>x</b><sub>1</sub>,<b>x</b><sub>2</sub>)=
 * <code>1/Math.sqrt(Matrices.distanceSquared(x<sub>1</sub>,x<sub>2</sub>)+gamma*gamma)</code>
 * 
 */
public final class InverseMultiquadricKernel implements Kernel
{
  /**
   * An internal constant.
   */
  private final double gammaSquared,
  /**
   * The value of given to the constructor
   */
  gamma;

  /**
   * Create a new kernel function object for inverse multiquadric kernel functions.
   * 
   * @param gamma A value for the gamma parameter.
   */
  public InverseMultiquadricKernel(final double gamma)
  {
    this.gamma = gamma;
    this.gammaSquared = gamma * gamma;
  }

  /**
   * Returns the value of &gamma;.
   * 
   * @return The gamma parameter.
   */
  public double gamma()
  {
    return this.gamma;
  }

  /**
   * Evaluates this inverse multiquadric raidal kernel function.
   * 
   * @param x1 The first vector.
   * @param x2 The second vector.
   * @return <i>f</i>(<b>x</b><sub>1</sub>,<b>x</b><sub>2</sub>)=
   *         <code>1/Math.sqrt(Matrices.distanceSquared(x1,x2)+gamma*gamma)</code>
   */
  @Override
  public double eval(final GVector x1, final GVector x2)
  {
    return 1D / Math.sqrt(Matrices.distanceSquared(x1, x2) + this.gammaSquared);
  }
}
