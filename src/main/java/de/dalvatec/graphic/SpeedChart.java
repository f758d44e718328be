/*
 * Builds a JFreeChart meter dial over a single-value dataset and embeds it in a ChartPanel inside
 * this panel; update writes new values into that shared dataset, which moves the needle.
 */
package de.dalvatec.graphic;

/**
 * SpeedChart zeichnet ein Tacho, wahlweisw mit einer Titelzeile.
 * 
 */

public class SpeedChart extends javax.swing.JPanel {

    private static final long serialVersionUID = -1935180299266064022L;

    private org.jfree.data.general.DefaultValueDataset dataset;

    private org.jfree.chart.JFreeChart chart;

    public SpeedChart(String title, int width, double initSpeed)
    {
        dataset = new org.jfree.data.general.DefaultValueDataset(initSpeed);

        org.jfree.chart.plot.MeterPlot plot = new org.jfree.chart.plot.MeterPlot(dataset);

        // Marks the range 0 to 50 as the interval labelled "Low".
        plot.addInterval(new org.jfree.chart.plot.MeterInterval("Low", new org.jfree.data.Range(0.00d, 50.00d)));

        plot.setDialOutlinePaint(java.awt.Color.white);
        plot.setDialBackgroundPaint(java.awt.Color.gray);

        plot.setUnits("km/h");
        plot.setNeedlePaint(java.awt.Color.green);

        // The final false turns off the legend.
        chart = new org.jfree.chart.JFreeChart(title,org.jfree.chart.JFreeChart.DEFAULT_TITLE_FONT,plot,false);
        org.jfree.chart.ChartPanel chartPanel = new org.jfree.chart.ChartPanel(chart);

        // Height is width minus 60, so width 300 gives a 300 by 240 chart.
        chartPanel.setPreferredSize(new java.awt.Dimension(width,width-60));

        this.add(chartPanel);
    }

    /**
     * Setzt den angezeigten Geschwindigkeitswert.
     */
    public void update(double value) {
        // The dataset notifies the plot of the change, so no manual repaint is needed.
        dataset.setValue(value);
    }

}
