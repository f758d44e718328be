package de.dalvatec.numeric;

import javax.vecmath.GVector;

/**
 * A function class for polynomial kernel functions.
 * <i>f</i>(<b>x</b><sub>1</sub>,<b>x</b><sub>2</sub>) =
 * <code>(1+Vector.dot(x<sub>1</sub>,x<sub>2</sub>))<sup>p</sup></code>
 * 
 */
public final class PolynomialKernel implements Kernel
{
  public static final PolynomialKernel QUADRATIC_KERNEL = new PolynomialKernel(2),
      CUBIC_KERNEL = new PolynomialKernel(3);
  /**
   * The value of <i>p</i> given to the constructor.
   */
  private final int degree;

  /**
   * Constructs a new kernel function object for polynomial kernels. The degree of the polynom is determined by the
   * integer
   * passed in the constructor.
   * 
   * @param degree The degree <code>p</code> of the polynom.
   */
  public PolynomialKernel(final int degree)
  {
    this.degree = degree;
  }

  /**
   * Returns the value for degree <i>p</i>.
   * 
   * @return Gets the value for the degree <i>p</i>.
   */
  public int degree()
  {
    return this.degree;
  }

  /**
   * Evaluates the polynomial kernel:
   * <i>f</i>(<b>x</b><sub>1</sub>,<b>x</b><sub>2</sub>) =
   * <code>(1+Vector.dot(x<sub>1</sub>,x<sub>2</sub>))<sup>p</sup></code>
   * 
   * @param x1 The first vector.
   * @param x2 The second vector.
   * @return The result of <i>f</i>(<b>x</b><sub>1</sub>,<b>x</b><sub>2</sub>).
   */
  @Override
  public double eval(final GVector x1, final GVector x2)
  {
    return Math.pow(1D + x1.dot(x2), this.degree);
  }
}
