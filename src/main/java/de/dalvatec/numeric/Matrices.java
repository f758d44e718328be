package de.dalvatec.numeric;

import javax.vecmath.GVector;

/**
 * Static helper functions on vectors.
 * 
 */
public final class Matrices
{
  /**
   * Not to be instantiated.
   */
  private Matrices()
  {
    // static methods only
  }

  /**
   * Computes the squared euclidean distance |<b>x</b><sub>1</sub>-<b>x</b><sub>2</sub>|<sup>2</sup>.
   * 
   * @param x1 The first vector.
   * @param x2 The second vector.
   * @return The sum of the squared element differences.
   */
  public static double distanceSquared(final GVector x1, final GVector x2)
  {
    if (x1.getSize() != x2.getSize())
    {
      throw new MismatchedSizeException();
    }
    double sum = 0;
    for (int i = 0; i < x1.getSize(); i++)
    {
      final double d = x1.getElement(i) - x2.getElement(i);
      sum += d * d;
    }
    return sum;
  }
}
