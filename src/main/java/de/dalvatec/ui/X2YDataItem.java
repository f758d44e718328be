package de.dalvatec.ui;

import java.io.Serializable;

import org.jfree.util.ObjectUtilities;

public class X2YDataItem implements Cloneable, Comparable<Object>, Serializable
{
  private static final long serialVersionUID = 8617246810531154520L;

  /** The x 1-value. */
  private Number x1;

  private Number x2;

  /** The y-value (<code>null</code> permitted). */
  private Number y;

  /**
   * Creates a new <code>X2YataItem</code> instance.  The y-value can be
   * <code>null</code>, indicating a missing value.
   *
   * @param x1  the x 1-value (<code>null</code> not permitted).
   * @param x2  the x 2-value (<code>null</code> not permitted).
   * @param y  the y-value (<code>null</code> permitted).
   */
  public X2YDataItem(Number x1, Number x2, Number y)
  {
      if ((x1 == null) || (x2 == null))
      {
          throw new IllegalArgumentException("Null 'x' argument.");
      }
      this.x1 = x1;
      this.x2 = x2;
      this.y = y;
  }

  /**
   * Creates a new instance of <code>X2YDataItem</code>.
   *
   * @param x1  the value of the first x value.
   * @param x2  the value of the second x value.
   * @param y  the value of the y value.
   */
  public X2YDataItem(double x1, double x2, double y)
  {
      this(new Double(x1), new Double(x2), new Double(y));
  }

  /**
   * Returns the first x-value for this data item.
   *
   * @return The x-value for this data item.
   */
  public Number getX1()
  {
      return this.x1;
  }

  /**
   * Returns the second x-value for this data item.
   *
   * @return The x-value for this data item.
   */
  public Number getX2()
  {
      return this.x2;
  }

  /**
   * Returns the x-value for this data item as a double primitive.  This
   * method is provided for convenience, but beware that converting a
   * <code>Long</code> to a <code>double</code> can result in loss of
   * precision.
   *
   * @return The x-value as a double primitive.
   */
  public double getX1Value()
  {
      return this.x1.doubleValue();
  }

  /**
   * Returns the second x-value for this data item as a double primitive.  This
   * method is provided for convenience, but beware that converting a
   * <code>Long</code> to a <code>double</code> can result in loss of
   * precision.
   *
   * @return The x-value as a double primitive.
   */
  public double getX2Value()
  {
      return this.x2.doubleValue();
  }


  /**
   * Returns the y-value for this data item.
   *
   * @return The y-value (possibly <code>null</code>).
   */
  public Number getY()
  {
      return this.y;
  }

  /**
   * Returns the y-value for this data item as a double primitive.
   *
   * @return The y-value as a double primitive (can be Double.NaN).
   */
  public double getYValue()
  {
      double result = Double.NaN;
      if (this.y != null)
      {
          result = this.y.doubleValue();
      }
      return result;
  }

  /**
   * Sets the y-value for this data item.
   *
   * @param y  the new value.
   */
  public void setY(double y)
  {
      setY(new Double(y));
  }

  /**
   * Sets the y-value for this data item.
   *
   * @param y  the new value (<code>null</code> permitted).
   */
  public void setY(Number y)
  {
      this.y = y;
  }

  /**
   * Compares this <code>X2YDataItem</code> object with another by the first
   * x-value.
   * <P>
   * This method is required to support the <code>Comparable</code> interface.
   *
   * @param o1  the object to compare (<code>null</code> not permitted).
   *
   * @return <code>0</code> if <code>o1</code> is an instance of
   *     <code>X2YDataItem</code> with the same first x-value,
   *     <code>1</code> if the first x-value of this object is larger than
   *     that of <code>o1</code>, and <code>-1</code> if it is less.
   *     If <code>o1</code> is not an <code>X2YDataItem</code> instance,
   *     this method returns <code>1</code>.
   *
   * @see java.lang.Comparable
   */
  public int compareTo(Object o1)
  {
      int result;

      // CASE 1 : Comparing to another X2YDataItem object
      // ------------------------------------------------
      if (o1 instanceof X2YDataItem)
      {
          X2YDataItem dataItem = (X2YDataItem) o1;
          double compare = this.x1.doubleValue()
                         - dataItem.getX1().doubleValue();
          if (compare > 0.0)
          {
              result = 1;
          }
          else
          {
              result = compare < 0.0 ? -1 : 0;
          }
      }

      // CASE 2 : Comparing to a general object
      // ---------------------------------------
      else
      {
          // data items are ordered after general objects
          result = 1;
      }

      return result;

  }

  /**
   * Clones the item.  Note: the x 1-value is shared, not cloned.
   *
   * @return A clone.
   *
   * @throws CloneNotSupportedException Never.
   */
  public Object clone() throws CloneNotSupportedException
  {
      return super.clone();
  }

  /**
   * Tests this item for equality with another object.
   *
   * @param obj  the object (<code>null</code> permitted).
   *
   * @return A boolean.
   */
  public boolean equals(Object obj)
  {
      if (obj == this)
      {
          return true;
      }
      if (!(obj instanceof X2YDataItem))
      {
          return false;
      }
      X2YDataItem that = (X2YDataItem) obj;
      if (!this.x1.equals(that.x1))
      {
          return false;
      }
      if (!this.x2.equals(that.x2))
      {
          return false;
      }
      if (!ObjectUtilities.equal(this.y, that.y))
      {
          return false;
      }
      return true;
  }

  /**
   * Returns a hash code for this instance.
   *
   * @return A hash code.
   */
  public int hashCode()
  {
      int result;
      result = this.x1.hashCode();
      result = 29 * result + (this.y != null ? this.y.hashCode() : 0);
      return result;
  }

  /**
   * Returns a string representing this item.
   *
   * @return A string.
   */
  public String toString()
  {
      StringBuffer result = new StringBuffer();
      result.append("[");
      result.append(getX1Value());
      result.append(", ");
      result.append(getX2Value());
      result.append(", ");
      result.append(getYValue());
      result.append("]");
      return result.toString();
  }

}
