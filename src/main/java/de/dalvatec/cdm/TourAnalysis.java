/*
 * Shows four histograms of one tour's track points in a 2×2 grid: pulse, speed, gradient and
 * power. update() rebuilds every chart from the current tour. For each chart it sets a bordered
 * title with the localized average and replaces the panel's contents with a fresh JFreeChart panel
 * from createHistogramChart. That method collects one value per TrackPoint, bins it into 50 bars
 * and draws a dashed crosshair at the passed average. The constructor only lays out the empty
 * panels, so nothing is drawn until update() is called.
 */
package de.dalvatec.cdm;

import de.dalvatec.graphic.UIColors;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.Tour;
import de.dalvatec.tour.TrackPoint;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.util.Utils;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.GridLayout;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.statistics.HistogramDataset;

public class TourAnalysis extends JPanel
{

	// Constants
	private static final long serialVersionUID = -3841822231046362853L;
	/**
	 * createHistogramChart matches these values with literal cases 1 to 4. Any other value
	 * produces an empty-labelled histogram of zeros with one bin.
	 */
	public static final int TYPE_PULSE = 1;
	public static final int TYPE_SPEED = 2;
	public static final int TYPE_GRAD = 3;
	public static final int TYPE_POWER = 4;
	
	/**
	 * The dash pattern for the average crosshair: 5 units drawn, then 2 units blank.
	 */
	private static final float[] dashs = {5.0f, 2.0f};

	// Attribute
	private Settings settings;
	private Localizer local;
	/**
	 * The locale is static and is reset by every constructor, so all instances format numbers for
	 * the most recently constructed one.
	 */
	private static Locale loc;

	private Tour tour;

	private JPanel jPanelHistPulse = new JPanel();
	private JPanel jPanelHistGrad = new JPanel();
	private JPanel jPanelHistSpeed = new JPanel();
	private JPanel jPanelHistPower = new JPanel();

	// Konstruktor
	public TourAnalysis(Settings settings, Localizer local, Tour tour)
	{
		this.settings = settings;
		this.local = local;
		this.tour = tour;
		loc = new Locale(settings.getUserLanguage());

		// Panels fill the grid row by row, giving pulse and speed on top and gradient and power
		// below, with a 3-pixel horizontal gap.
		setLayout(new GridLayout(2, 2, 3, 0));
		add(jPanelHistPulse);
		add(jPanelHistSpeed);
		add(jPanelHistGrad);
		add(jPanelHistPower);
	}

	/**
	 * Over writes the current Tour with the new tour. Than updates the panel
	 * whicht get a update().
	 * 
	 * @param tour
	 */
	public void update(Tour tour)
	{
		this.tour = tour;
		// Rebuilds all four charts at once, so the panel never mixes data from the old tour and
		// the new one.
		update();
	}

	/**
	 * Draw the new Detail charts.
	 */
	public void update()
	{
		// Titles show exactly one decimal in the user's locale. For example, an average speed of
		// 27.25 is shown as 27.3, or as 27,3 in a locale that uses a decimal comma.
		final NumberFormat nf = NumberFormat.getNumberInstance(loc);
		nf.setMinimumFractionDigits(1);
		nf.setMaximumFractionDigits(1);

		// Indices 0, 1, 2 and 4 are read below, so the colour vector needs at least five entries.
		final Vector<Color> colors = settings.getColors();

		jPanelHistPulse.setBorder(UIUtils.createTitledEtchedBorder(local
				.getBundleStr("cte.Pane.TitleEvalPulse")
				.replaceFirst("@avg", String.valueOf(tour.getPulseAvg())),
				TitledBorder.LEFT, Color.black));
		jPanelHistPulse.setLayout(new BorderLayout());
		// Clearing before adding lets update() run many times without stacking old charts in the
		// panel.
		jPanelHistPulse.removeAll();
		jPanelHistPulse.add(createHistogramChart(TYPE_PULSE, colors.get(0),
				tour.getPulseAvg()));

		jPanelHistSpeed.setBorder(UIUtils.createTitledEtchedBorder(local
				.getBundleStr("cte.Pane.TitleEvalSpeed")
				.replaceFirst("@avg", nf.format(tour.getSpeedAvg())),
				TitledBorder.LEFT, Color.black));
		jPanelHistSpeed.setLayout(new BorderLayout());
		jPanelHistSpeed.removeAll();
		jPanelHistSpeed.add(createHistogramChart(TYPE_SPEED, colors.get(1),
				tour.getSpeedAvg()));

		jPanelHistGrad.setBorder(UIUtils.createTitledEtchedBorder(local
				.getBundleStr("cte.Pane.TitleEvalGrad")
				.replaceFirst("@avg", nf.format(tour.getRiseAvg())),
				TitledBorder.LEFT, Color.black));
		jPanelHistGrad.setLayout(new BorderLayout());
		jPanelHistGrad.removeAll();
		jPanelHistGrad.add(createHistogramChart(TYPE_GRAD, colors.get(2),
				tour.getRiseAvg()));

		jPanelHistPower.setBorder(UIUtils.createTitledEtchedBorder(local
				.getBundleStr("cte.Pane.TitleEvalPower")
				.replaceFirst("@avg", String.valueOf(tour.getPowerAvg())),
				TitledBorder.LEFT, Color.black));
		jPanelHistPower.setLayout(new BorderLayout());
		jPanelHistPower.removeAll();
		// The power chart takes colour index 4, not 3.
		jPanelHistPower.add(createHistogramChart(TYPE_POWER, colors.get(4),
				tour.getPowerAvg()));

	}

	/**
	 * Returns a Histogram with a vertical bars.
	 */
	public JPanel createHistogramChart(int histType, Color color, double avg)
	{
		// The bin width on the axis label shows 1 or 2 decimals.
		final NumberFormat nf = NumberFormat.getNumberInstance(loc);
		nf.setMinimumFractionDigits(1);
		nf.setMaximumFractionDigits(2);

		final HistogramDataset dataset = new HistogramDataset();

		// One slot per track point. An unknown histType leaves every slot at 0.0.
		final double[] arrayOfValue = new double[tour.getDataSet().size()];
		String xAxisLabel = "";
		String yAxisLabel = "#";
		int bins = 1;

		// The label and bin count are assigned inside the loop, so an empty data set keeps an
		// empty label and one bin.
		for (int i = 0; i < tour.getDataSet().size(); i++) {
			switch (histType)
			{
			case 1:
				arrayOfValue[i] = ((TrackPoint) tour.getDataSet().get(i)).getPulse();
				xAxisLabel = local.getBundleStr("cte.Pane.AxisPulse");
				bins = 50;
				break;
			case 2:
				// Speed is scaled by 3.6 before binning, so a stored 10.0 is counted as 36.0.
				arrayOfValue[i] = ((TrackPoint) tour.getDataSet().get(i)).getSpeed() * 3.6;
				xAxisLabel = local.getBundleStr("cte.Pane.AxisSpeed");
				bins = 50;
				break;
			case 3:
				// Gradient is scaled by 100 to a percentage, so 0.05 becomes 5.0.
				arrayOfValue[i] = ((TrackPoint) tour.getDataSet().get(i)).getGrad() * 100;
				xAxisLabel = local.getBundleStr("cte.Pane.AxisGradient");
				bins = 50;
				break;
			case 4:
				arrayOfValue[i] = ((TrackPoint) tour.getDataSet().get(i)).getPower();
				xAxisLabel = local.getBundleStr("cte.Pane.AxisPower");
				bins = 50;
				break;
			default:
				break;
			}
		}

		// add the series, using a commonly used value for the number of bins...
		dataset.addSeries(0, arrayOfValue, bins);

		final double minimum = Utils.getMinimum(arrayOfValue);
		final double maximum = Utils.getMaximum(arrayOfValue);
		// For example, values from 60 to 180 with 50 bins give (180 − 60) / 50 = 2.4. That number
		// is printed in the x-axis label as the range of one bar.
		final double binWidth = ((maximum - minimum) / bins);

		final NumberAxis xAxis = new NumberAxis(xAxisLabel + "   ("
				+ local.getBundleStr("cte.Pane.AxisRange") + " "
				+ nf.format(binWidth) + ")");
		// Without this, a pulse range of 60 to 180 would be stretched from zero and the bars
		// squeezed to the right.
		xAxis.setAutoRangeIncludesZero(false);
		final ValueAxis yAxis = new NumberAxis(yAxisLabel);

		// set the bar chart renderer...
		final XYItemRenderer renderer = new XYBarRenderer();
		// Hovering over a bar shows its x and y values.
		renderer.setBaseToolTipGenerator(new StandardXYToolTipGenerator());

		// make the plot...
		final XYPlot plot = new XYPlot(dataset, xAxis, yAxis, renderer);
		plot.setOrientation(PlotOrientation.VERTICAL);
		plot.setDomainZeroBaselineVisible(true);
		plot.setRangeZeroBaselineVisible(true);

		// No title or legend is drawn, because the surrounding panel's titled border already names
		// the chart.
		final JFreeChart chart = new JFreeChart(null,
				JFreeChart.DEFAULT_TITLE_FONT, plot, false);
		chart.setAntiAlias(true);
		chart.setTextAntiAlias(true);
		plot.setDomainPannable(true);
		plot.setRangePannable(true);
		plot.setForegroundAlpha(0.85f);
		plot.setDomainCrosshairVisible(true);
		plot.setDomainCrosshairLockedOnData(false);
		plot.setDomainCrosshairStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT,
				BasicStroke.JOIN_ROUND, 1f, dashs, 0f));
		// Places the dashed vertical line at the tour average passed in, such as getPulseAvg() for
		// the pulse chart.
		plot.setDomainCrosshairValue(avg);


		final NumberAxis localNumberAxis = (NumberAxis) plot.getRangeAxis();
		// The y axis counts track points, so tick marks are restricted to whole numbers.
		localNumberAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		final XYBarRenderer localXYBarRenderer = (XYBarRenderer) plot.getRenderer();
		localXYBarRenderer.setDrawBarOutline(true);
		// StandardXYBarPainter draws flat bars, and shadows are switched off, so the series paint
		// below is what shows.
		localXYBarRenderer.setBarPainter(new StandardXYBarPainter());
		localXYBarRenderer.setShadowVisible(false);
		final GradientPaint gp = new GradientPaint(0.0f, 0.0f, Color.lightGray, 0.0f, 0.0f, color);
		localXYBarRenderer.setSeriesPaint(0, gp);
		
		// The plot background uses the panel colour from the graphic UIColors class.
		plot.setBackgroundPaint(UIColors.ColorBackgroundPanel);

		return new ChartPanel(chart);
	}

}
