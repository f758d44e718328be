package de.dalvatec.numeric;

import javax.vecmath.GVector;

/**
 * A function class for linear kernel functions: <i>f</i>(<b>x</b><sub>1</sub>,<b>x</b><sub>2</sub>) =
 * <code>Vector.dot(x<sub>1</sub>,x<sub>2</sub>)</code>
 * 
 */
public final class LinearKernel implements Kernel
{
  /**
   * A predefined constant holding an instance of this kernel.
   */
  public static final LinearKernel KERNEL = new LinearKernel();

  /**
   * Default constructor made private.
   */
  private LinearKernel()
  {
    // single instance
  }

  /**
   * Evaluates the linear kernel function <i>f</i>(<b>x</b><sub>1</sub>,<b>x</b><sub>2</sub>) =
   * <code>Vector.dot(x<sub>1</sub>,x<sub>2</sub>)</code>
   * 
   * @param x1 The first vector.
   * @param x2 The second vector.
   * @return The value of <i>f</i>(<b>x</b><sub>1</sub>,<b>x</b><sub>2</sub>).
   */
  @Override
  public double eval(final GVector x1, final GVector x2)
  {
    return x1.dot(x2);
  }
}
