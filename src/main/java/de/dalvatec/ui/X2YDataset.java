package de.dalvatec.ui;

import java.util.ArrayList;
import java.util.List;

import org.jfree.data.xy.AbstractXYDataset;

/**
 * An XY dataset over {@link X2YSeries}. It answers X with the first or the second x value of
 * the items (see {@link #setUseX1(boolean)}) plus a translate offset, and converts between
 * the two x scales.
 */
public class X2YDataset extends AbstractXYDataset
{
  private static final long serialVersionUID = 5912866437703128406L;

  /** The series of the dataset. */
  private List<X2YSeries> data = new ArrayList<X2YSeries>();

  /** Answer X with x1 (true) or x2 (false). */
  private boolean useX1 = true;

  /** The offset added to every x value. */
  private double translate = 0d;

  /**
   * Creates a dataset holding one series.
   *
   * @param series  the series.
   */
  public X2YDataset(X2YSeries series)
  {
      this.data.add(series);
      series.addChangeListener(this);
  }

  /**
   * Selects the x scale and notifies the listeners.
   *
   * @param useX1  true for the first x values, false for the second.
   */
  public void setUseX1(boolean useX1)
  {
      this.useX1 = useX1;
      fireDatasetChanged();
  }

  /**
   * Sets the offset added to every x value and notifies the listeners.
   *
   * @param translate  the offset in units of the selected x scale.
   */
  public void setTranslate(double translate)
  {
      this.translate = translate;
      fireDatasetChanged();
  }

  public int getSeriesCount()
  {
      return this.data.size();
  }

  @SuppressWarnings("rawtypes")
  public Comparable getSeriesKey(int series)
  {
      return this.data.get(series).getKey();
  }

  public int getItemCount(int series)
  {
      return this.data.get(series).getItemCount();
  }

  public Number getX(int series, int item)
  {
      X2YDataItem dataItem = this.data.get(series).getDataItem(item);
      return Double.valueOf((this.useX1 ? dataItem.getX1Value() : dataItem.getX2Value()) + this.translate);
  }

  public Number getY(int series, int item)
  {
      return this.data.get(series).getDataItem(item).getY();
  }

  /**
   * Converts a first x value to the second scale, interpolating between the items.
   * Values outside the series give the first or last item's value.
   *
   * @param series  the series index.
   * @param x1  the value on the first scale (without translate offset).
   *
   * @return The value on the second scale.
   */
  public double x1ToX2(int series, double x1)
  {
      return convert(this.data.get(series), x1, true);
  }

  /**
   * Converts a second x value to the first scale, interpolating between the items.
   * Values outside the series give the first or last item's value.
   *
   * @param series  the series index.
   * @param x2  the value on the second scale (without translate offset).
   *
   * @return The value on the first scale.
   */
  public double x2ToX1(int series, double x2)
  {
      return convert(this.data.get(series), x2, false);
  }

  private static double convert(X2YSeries s, double value, boolean fromX1)
  {
      int lo = 0;
      int hi = s.getItemCount() - 1;
      if (value <= xValue(s, lo, fromX1))
      {
          return xValue(s, lo, !fromX1);
      }
      if (value >= xValue(s, hi, fromX1))
      {
          return xValue(s, hi, !fromX1);
      }
      // xValue(lo) <= value < xValue(hi)
      while (hi - lo > 1)
      {
          int mid = (lo + hi) / 2;
          if (xValue(s, mid, fromX1) <= value)
          {
              lo = mid;
          }
          else
          {
              hi = mid;
          }
      }
      double from0 = xValue(s, lo, fromX1);
      double to0 = xValue(s, lo, !fromX1);
      return to0 + (xValue(s, hi, !fromX1) - to0) * (value - from0) / (xValue(s, hi, fromX1) - from0);
  }

  private static double xValue(X2YSeries s, int item, boolean x1)
  {
      X2YDataItem dataItem = s.getDataItem(item);
      return x1 ? dataItem.getX1Value() : dataItem.getX2Value();
  }
}
