package de.dalvatec.numeric;

import javax.vecmath.GVector;

/**
 * A function class for multiquadric kernel functions: <i>f</i>(<b>x</b><sub>1</sub>,<b>x</b><sub>2</sub>)=
 * <code>-Math.sqrt(Matrices.distanceSquared(x<sub>1</sub>,x<sub>2</sub>)+gamma*gamma)</code>
 * 
 */
public final class MultiquadricKernel implements Kernel
{
  /**
   * An internal constant
   */
  private final double gammaSquared,
  /**
   * the value of gamma given in the constructor.
   */
  gamma;

  /**
   * Create a new kernel function object which makes use of multiquadric kernel functions of the form <i>f</i>(
   * <b>x</b><sub>1</sub>,<b>x</b><sub>2</sub>)=
   * <code>-Math.sqrt(Matrices.distanceSquared(x<sub>1</sub>,x<sub>2</sub>)+gamma*gamma)</code>
   * 
   * @param gamma A value for the gamma parameter.
   */
  public MultiquadricKernel(final double gamma)
  {
    this.gamma = gamma;
    this.gammaSquared = gamma * gamma;
  }

  /**
   * Returns the value for &gamma;.
   * 
   * @return Gets the value of gamma.
   */
  public double gamma()
  {
    return this.gamma;
  }

  /**
   * Evaluates the kernel method
   * <code>-Math.sqrt(Matrices.distanceSquared(x<sub>1</sub>,x<sub>2</sub>)+gamma*gamma)</code>
   * 
   * @param x1 The first vector.
   * @param x2 The second vector.
   * @return The value of the multiquadric kernel function.
   */
  @Override
  public double eval(final GVector x1, final GVector x2)
  {
    return -Math.sqrt(Matrices.distanceSquared(x1, x2) + this.gammaSquared);
  }
}
