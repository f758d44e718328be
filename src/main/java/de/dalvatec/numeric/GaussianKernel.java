package de.dalvatec.numeric;

import javax.vecmath.GVector;

/**
 * A class implementing the gaussian kernel function.
 * 
 */
public class GaussianKernel implements Kernel
{
  /**
   * The parameter &gamma; given to the constructor
   */
  private final double gamma,
  /**
   * -1 * gamma * gamma
   */
  negGammaSquared;

  /**
   * Creates a new gaussian kernel. The method
   * {@link #eval(GVector,GVector)} will compute
   * <i>exp</i>(-&gamma;<sup>2</sup>*|<b>x</b><sub>1</sub>-<b>x</b><sub>2</sub>|<sup>2</sup>).
   * 
   * @param gamma The parameter &gamma;.
   */
  public GaussianKernel(final double gamma)
  {
    this.gamma = gamma;
    this.negGammaSquared = -gamma * gamma;
  }

  /**
   * Returns the value &gamma;.
   * 
   * @return The gamma factor
   */
  public double gamma()
  {
    return this.gamma;
  }

  /**
   * Evaluates the gaussian kernel.
   * 
   * @param x1 The first vector.
   * @param x2 The second vector.
   * @return <i>exp</i>(-&gamma;<sup>2</sup>*|<b>x</b><sub>1</sub>-<b>x</b><sub>2</sub>|<sup>2</sup>)
   */
  @Override
  public double eval(final GVector x1, final GVector x2)
  {
    return Math.exp(this.negGammaSquared * Matrices.distanceSquared(x1, x2));
  }

}
