package de.dalvatec.numeric;

import javax.vecmath.GVector;

/**
 * An interface defining mathematical functions.
 * 
 */
public interface Function
{
  /**
   * Evaluates this function using the given input.
   * 
   * @param x The input vector.
   * @return The result <i>f</i>(x).
   */
  double eval(GVector x);
}
