package de.dalvatec.numeric;

import javax.vecmath.GMatrix;
import javax.vecmath.GVector;

/**
 * An implementation of the Representer Theorem defining a function that spans an instance space by means of a kernel
 * function <i>K</i> and coefficients <i>coeffs</i>[0], <i>coeffs</i>[1],...
 * 
 */
public final class Representer implements Function
{
  /**
   * An internal field holding the kernel function to be used
   */
  private final Kernel kernel;

  /**
   * An internal field holding the spanning points.
   */
  private final GVector[] points;

  /**
   * An internal vector holding the coefficients.
   */
  private final GVector coeffs,

  /**
   * internal copy of the coefficients handed out by coeffs().
   */
  copyCoeffs;

  /**
   * Creates a new representer consisting of coefficients calculated at points <b>x</b><sub>1</sub>,...,
   * <b>x</b><sub>l</sub>.
   * 
   * @param kernel A kernel function.
   * @param data A n*l matrix specifying the points to use.
   * @param coeffs A vector specifying the single coefficients.
   */
  public Representer(final Kernel kernel, final GMatrix data, final GVector coeffs)
  {
    if (kernel == null)
    {
      throw new NullPointerException("kernel");
    }
    if (data.getNumCol() != coeffs.getSize())
    {
      throw new MismatchedSizeException();
    }
    this.kernel = kernel;
    this.points = new GVector[data.getNumCol()];
    this.coeffs = new GVector(coeffs);
    this.copyCoeffs = new GVector(coeffs);
    for (int i = 0; i < data.getNumCol(); i++)
    {
      this.points[i] = new GVector(data.getNumRow());
      data.getColumn(i, this.points[i]);
    }
  }

  /**
   * Gets the array of coeffiecients.
   * 
   * @return The coefficient vector.
   */
  public GVector coeffs()
  {
    return this.copyCoeffs;
  }

  /**
   * Evaluates this function at point <b>x</b> using the kernel <i>K</i> and the input data and coefficients given in the
   * constructor:
   * <p>
   * <i>f</i>(<b>x</b>)=<i>coeffs</i>[0]*<i>K</i>(<b>x</b><sub>1</sub>,<b>x</b>) + <i>coeffs</i>[1]*<i>K</i>(<b>x</b>
   * <sub>2</sub>,<b>x</b>) + ...
   */
  @Override
  public double eval(final GVector x)
  {
    double sum = 0;
    int i;
    for (i = 0; i < this.coeffs.getSize(); i++)
    {
      sum += this.coeffs.getElement(i) * this.kernel.eval(this.points[i], x);
    }
    return sum;
  }
}
