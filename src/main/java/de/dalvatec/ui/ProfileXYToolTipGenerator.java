package de.dalvatec.ui;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataset;
import org.jfree.util.PublicCloneable;

/**
 * A tooltip generator for use with an {@link XYPlot}.
 *
 */
public class ProfileXYToolTipGenerator implements XYToolTipGenerator, Cloneable,
                                                  PublicCloneable,
                                                  Serializable {

    private static final long serialVersionUID = 829562567254242633L;

    public static final String DEFAULT_TOOL_TIP_FORMAT = "{0}: {2}<br>";

    private boolean displayDist = true;

    private XYPlot plot;

    /** A formatter for the x-values. */
    private NumberFormat xFormat;
    private DateFormat xDateFormat;

    /** A formatter for the y-values. */
    private NumberFormat yFormat;

    /**
     * The string used to represent null Y values.
     */
    private String nullYString;


    /**
     * Creates a tool tip generator for the datasets of the given plot.
     *
     * @param plot  the plot whose datasets are listed in the tool tip
     * @param displayDist  {@code true} to show the x-value as a distance,
     *                     {@code false} to show it as a time
     * @param tourStart  the start of the tour (unused)
     */
    public ProfileXYToolTipGenerator(XYPlot plot, boolean displayDist, Date tourStart) {

        super();
        this.xFormat = NumberFormat.getNumberInstance();
        this.yFormat = NumberFormat.getNumberInstance();

        this.nullYString = "null";
        this.displayDist = displayDist;
        xDateFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM,
                Locale.GERMAN);
        xDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        this.plot = plot;
    }


    /**
     * Generates the tool tip text for an item in a dataset.
     *
     * @param dataset  the dataset ({@code null} not permitted).
     * @param series  the series index (zero-based).
     * @param item  the item index (zero-based).
     *
     * @return The tooltip text.
     */
    public String generateToolTip(XYDataset dataset, int series, int item) {
        String result = null;
        StringBuilder buf = new StringBuilder();
        String xValue = null;
        Object[] items = null;
        for (int i = 0; i < 7; i++) {
        	items = createItemArray((X2YDataset)plot.getDataset(i),0, item);
        	if (i == 0) {
        		xValue = items[1].toString();
        	}
            buf.append(MessageFormat.format(DEFAULT_TOOL_TIP_FORMAT, items));
        }
        if (buf.length() != 0) {
            result = "<html><body><b>Trackpoint: " + xValue + "</b><br>" + buf.toString() + "</body></html>";
        }
        return result;
    }
    
    
    protected Object[] createItemArray(X2YDataset dataset, int series, int item) {
    	
        Object[] result = new Object[3];
        result[0] = dataset.getSeriesKey(series).toString();
        double x = dataset.getXValue(series, item);
        result[1] = (displayDist?xFormat.format(x):xDateFormat.format(new Date((long)x)));
        double y = dataset.getYValue(series, item);
        if (Double.isNaN(y) && dataset.getY(series, item) == null) {
            result[2] = this.nullYString;
        } else {
            result[2] = this.yFormat.format(y);
        }
        
        return result;

    }


    /**
     * Tests this generator for equality with an arbitrary object.
     *
     * @param obj  the object ({@code null} permitted).
     *
     * @return {@code true} only if {@code obj} is this very instance.
     */
	public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ProfileXYToolTipGenerator)) {
            return false;
        }
        return super.equals(obj);
    }


    /**
     * Returns an independent copy of the generator.
     *
     * @return The cloned generator.
     *
     * @throws CloneNotSupportedException should not happen.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
