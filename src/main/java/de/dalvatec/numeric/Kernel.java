package de.dalvatec.numeric;

import javax.vecmath.GVector;

/**
 * An interface defining kernel functions of the form <i>f</i>(<b>x</b><sub>1</sub>,<b>x</b><sub>2</sub>).
 * 
 * WARNING: The evaluation of <i>f</i>(<b>x</b><sub>1</sub>,<b>x</b><sub>2</sub>) must not modify
 * <b>x</b><sub>1</sub> and <b>x</b><sub>2</sub>.
 * 
 */
public interface Kernel
{

  /**
   * Evaluates the kernel function <i>f</i>(<b>x</b><sub>1</sub>,<b>x</b><sub>2</sub>).
   * 
   * @param x1 The first vector.
   * @param x2 The second vector.
   * @return The resulting value of <i>f</i>(<b>x</b><sub>1</sub>,<b>x</b><sub>2</sub>)
   */
  double eval(final GVector x1,final GVector x2);
}
