package de.dalvatec.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jfree.data.general.Series;

/**
 * A series of {@link X2YDataItem}s: y values over two x scales (in the tour charts time in ms
 * and distance in km).
 */
public class X2YSeries extends Series
{
  private static final long serialVersionUID = -2164907186853475381L;

  /** The items of the series. */
  private List<X2YDataItem> data = new ArrayList<X2YDataItem>();

  /** Keep the items sorted by their first x value? */
  private boolean autoSort;

  /**
   * Creates a new empty series.
   *
   * @param key  the series key.
   * @param autoSort  sort the items by their first x value.
   */
  public X2YSeries(Comparable<?> key, boolean autoSort)
  {
      super(key);
      this.autoSort = autoSort;
  }

  /**
   * Returns the number of items in the series.
   *
   * @return The item count.
   */
  public int getItemCount()
  {
      return this.data.size();
  }

  /**
   * Returns an item of the series.
   *
   * @param index  the item index.
   *
   * @return The item.
   */
  public X2YDataItem getDataItem(int index)
  {
      return this.data.get(index);
  }

  /**
   * Adds an item and notifies the listeners.
   *
   * @param x1  the first x value.
   * @param x2  the second x value.
   * @param y  the y value.
   */
  public void add(double x1, double x2, double y)
  {
      X2YDataItem item = new X2YDataItem(x1, x2, y);
      if (this.autoSort)
      {
          int index = Collections.binarySearch(this.data, item);
          this.data.add(index < 0 ? -index - 1 : index + 1, item);
      }
      else
      {
          this.data.add(item);
      }
      fireSeriesChanged();
  }
}
