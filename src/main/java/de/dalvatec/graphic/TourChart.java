/*
 * Draws a recorded tour as a JFreeChart panel: altitude is a filled area on range axis 0, and
 * pulse, cadence, speed, power, temperature and gradient are lines, each on its own range axis.
 * All series share domain axis 0, which is either distance in km or elapsed time. Each metric sits
 * in an X2YDataset that holds both x values per point, so switching the domain only flips setUseX1
 * on every dataset and swaps the axis. An optional comparison tour is added at dataset indices
 * offset by CHART_TYPE_MAX. When the parent is a TourPanel, its scrollbar and the chart zoom are
 * kept in step through chartChanged, updateSBTourChart and an adjustment listener. Tour markers
 * are pointer annotations on the altitude renderer, and the heart rate band is an interval marker
 * on the pulse axis.
 */
package de.dalvatec.graphic;

import de.dalvatec.core.DalvaTec;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.Marker;
import de.dalvatec.tour.Tour;
import de.dalvatec.tour.TrackPoint;
import de.dalvatec.ui.AltXYAreaRenderer;
import de.dalvatec.ui.ProfileXYToolTipGenerator;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.ui.X2YDataset;
import de.dalvatec.ui.X2YSeries;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JScrollBar;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYPointerAnnotation;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.TickUnitSource;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.event.ChartChangeEvent;
import org.jfree.chart.event.ChartChangeEventType;
import org.jfree.chart.event.ChartChangeListener;
import org.jfree.chart.event.ChartProgressEvent;
import org.jfree.chart.event.ChartProgressListener;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.Range;
import org.jfree.ui.Layer;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.TextAnchor;

/**
 * As a ChartPanel, the panel is registered by setChart as change and progress listener of its
 * chart. That is how chartChanged and chartProgress below get called.
 */
public class TourChart extends org.jfree.chart.ChartPanel implements ChartChangeListener, ChartProgressListener   {
	
	private static final long serialVersionUID = -1719543700630601842L;
	/**
	 * The type constants double as plot indices: range axis, dataset and renderer of a type all
	 * use the same index. They also index the semicolon lists from the resource bundle and
	 * seriesVisible.
	 */
	public static final int CHART_TYPE_ALT    = 0;
	public static final int CHART_TYPE_PULSE  = 1;
	public static final int CHART_TYPE_CAD    = 2;
	public static final int CHART_TYPE_SPEED  = 3;
	public static final int CHART_TYPE_POWER  = 4;
	public static final int CHART_TYPE_TEMP   = 5;
	public static final int CHART_TYPE_GRAD   = 6;
	/**
	 * Number of chart types and the index offset for the comparison tour: comparison altitude sits
	 * at 7, comparison pulse at 8, and so on.
	 */
	public static final int CHART_TYPE_MAX    = 7;
	
	/**
	 * Equals -72 degrees, the direction of the marker pointer arrows.
	 */
	private static final double markerAngle   = - Math.PI / 2.5d; 
	/**
	 * Dash pattern of the crosshair: 5 units drawn, 2 units gap.
	 */
	private static final float[] dashs = { 5f, 2f };
	/**
	 * Static and reassigned by every constructor call, so all instances share the last values.
	 */
	private static Localizer local;
	private static Settings settings;
	private String[] chartRangeType;
	private String[] chartRangeUnit;
	private String[] chartDomainType;
	private String[] chartDomainUnit;
	private static JFreeChart chart;
	/**
	 * Distance axis in km; it is the plot's domain axis 0 only while displayDist is true.
	 */
	private ValueAxis xAxis2;
	/**
	 * Time axis; elapsed milliseconds are treated as dates counted from epoch 0.
	 */
	private DateAxis xAxis1;
	// Daten aus der Tour 
	private Tour tour;
	/**
	 * Null while no comparison tour is shown; several methods test this before touching the offset
	 * renderers and datasets.
	 */
	private Tour cmpTour;
	private JScrollBar jSBTourChart;
	/**
	 * Kept so that updateSBTourChart can detach it while it writes the scrollbar. Otherwise those
	 * writes would be fed back into the axis range.
	 */
	private AdjustmentListener chartAdjustLstnr;
	private JSlider jSCmpTour;
	private JToggleButton jTBDiagramPulseArea;
	// Bezugsseite der X-Achse = Strecke, sonst Zeit
	private boolean displayDist  = true;  // Strecke
	private boolean displayMarks = true;
	private boolean showHFarea   = false; // Herzfrequenzbereich
	/**
	 * Bounds of the heart rate band. setShowHFarea reads them only when it adds the band, so a
	 * change applies from the next setShowHFarea(true).
	 */
	private int pulseMin  = 120;
	private int pulseMax  = 180;
	// Gestaltung
	private XYPlot xyPlot;
	private AltXYAreaRenderer altRenderer;
	// Datasets
	// [7]     = {Alt, PULS, CAD, SPEED, PWR, TMP, GRAD}
	private X2YDataset[] dataset;
	/**
	 * Entries stay null until setCmpTour fills them.
	 */
	private X2YDataset[] cmpTourDs;
	// dient zum komprimierten Anzeigen nur der im Chart
	// angezeigten Ranges
	private boolean[] seriesVisible; //[7]
	/**
	 * Flipped before each visible extra range is placed. Starting from true, the first visible
	 * range goes right, the second left, and so on.
	 */
	private boolean toggleAxis     = true;
	/**
	 * False gives a compact chart: only altitude, with no axes, labels or tooltips.
	 */
	private boolean showAllRanges  = true;
	// das ist die Orientierungsmarke
	// zwischen den Graphen 
	private double domainCrosshairValue = 0;
	
	
	/**
	 * No parent, so nothing is coupled to a scrollbar or slider; the band is off at 120 to 180,
	 * and the chart is compact because showAllRanges is false.
	 */
	public TourChart(Tour tour) {
		this(tour, null, false, 120, 180, false);
	}

	public TourChart(Tour tour, boolean showAllRanges) {
		this(tour, null, false, 120, 180, showAllRanges);
	}
	
	/**
	 * Same as the main constructor with all ranges shown.
	 */
	public TourChart(Tour tour, Component parent,  
			boolean showHFarea, int pulseMin, int pulseMax) {
		this(tour, parent, showHFarea, pulseMin, pulseMax, true);
	}
	
	public TourChart(Tour tour, Component parent,  
			boolean showHFarea, int pulseMin, int pulseMax, boolean showAllRanges) {
		// The chart to show is built further down, once tour, labels and visibility are loaded,
		// and then installed with setChart.
		super(chart);
		// Must come before createChart, which reads the tour through getTour and the field.
		setTour(tour);
		settings  = DalvaTec.getSettings();
		local     = Settings.getLocal();
		// Each list is split on ';' and indexed by the chart type constants, so the entries must
		// follow their order.
		chartRangeType = local.getBundleStr("tourChart.rangeTypes").split(";");
		chartRangeUnit = local.getBundleStr("tourChart.rangeUnits").split(";");
		chartDomainType = local.getBundleStr("tourChart.domainTypes").split(";");
		chartDomainUnit = local.getBundleStr("tourChart.domainUnits").split(";");
		dataset = new X2YDataset[7];
		cmpTourDs = new X2YDataset[7];
		// SichtreferenzListen von den Panel`s herstellen
		if (parent != null) {
			// The parent is recognised by its simple class name only, then cast to TourPanel to
			// fetch its toggle button, scrollbar and slider.
			String className = parent.getClass().getName();
			className = className.substring(className.lastIndexOf(".") + 1);
			if (className.equals("TourPanel")) {
				jTBDiagramPulseArea = ((TourPanel)parent).getjTBDiagramPulseArea();
				jSBTourChart   = ((TourPanel)parent).getjSBTourChart();
				jSCmpTour      = ((TourPanel)parent).getjSCmpTour();
			} else {
				jTBDiagramPulseArea = null;
				jSBTourChart        = null;
				jSCmpTour           = null;
			}
		} else {
			jTBDiagramPulseArea = null;
			jSBTourChart        = null;
			jSCmpTour           = null;
		}
		this.showHFarea = showHFarea;
		this.pulseMin = pulseMin;
		this.pulseMax = pulseMax;
		this.showAllRanges = showAllRanges;
		// Read before createChart, which uses it for the initial visibility of every series.
		seriesVisible = settings.getSeriesVisible();
		// Bezug der Zeitzugabe jeweils abhängig von der
		// Gesamttourdauer in Sekunden. Liegt diese unter
		// 60 Sek. oder fehlt die Strecke, wird die
		// Chartdarstellung auf die Zeit gewechselt
		if ((tour.getRecTimeInSec() < 60) || (tour.getDistMeter() == 0)) {
			displayDist = false;
		}
		// Only here is the real chart installed and the listeners hooked to it.
		setChart(createChart());
        setDefaultDirectoryForSaveAs(new File(settings.getDataDirectory()));
        setDomainZoomable(true);
        // Only horizontal zoom; the y axes keep the fixed bounds given when they are created.
        setRangeZoomable(false);
        // dafür sorgen, dass, wenn ich die Scrollbar bewege,
        // der Graphenteil auch entsprechend gezoomt wird
		if (jSBTourChart != null) {
			jSBTourChart.addAdjustmentListener(chartAdjustLstnr = new AdjustmentListener() {
				@Override
				public void adjustmentValueChanged(final AdjustmentEvent e) {
					if (e.getAdjustmentType() == AdjustmentEvent.TRACK) {
						// The scrollbar works in meters or seconds, while the axes use km or ms.
						if (isDisplayDist()) {
							Range oldRange = xAxis2.getRange();
							// Example: value 2500 with visible amount 1000 gives the range 2.5 to
							// 3.5 km.
							Range newRange = new Range(
									jSBTourChart.getValue()/1000d, 
									(jSBTourChart.getValue() + jSBTourChart.getVisibleAmount())/1000d
							);
							if (oldRange != newRange) xAxis2.setRange(newRange);
						} else {
							// Zeit
							Range oldRange = xAxis1.getRange();
							// Example: value 600 with visible amount 300 gives 600000 to 900000
							// ms, shown as 00:10:00 to 00:15:00.
							Range newRange = new Range(
									jSBTourChart.getValue() * 1000d, 
									(jSBTourChart.getValue() + jSBTourChart.getVisibleAmount()) * 1000d
								);
							if (oldRange != newRange) xAxis1.setRange(newRange);
						}
					}
				}
			});
		}
		// zur Kopplung von jSCmpTour und dataset
		if (jSCmpTour != null) {
			jSCmpTour.getModel().addChangeListener(new ChangeListener(){
				@Override
				public void stateChanged(ChangeEvent e) {
					// The offset grows linearly with the slider value, scaled by half of the
					// comparison tour's distance or recording time. It is applied to every
					// comparison dataset, which moves the whole comparison profile along x.
					int i = jSCmpTour.getValue();
					// die Verschiebung der Vergleichstour ist abhängig
					// von der halben Graphenlänge
					double transOffset = 0d;
					if (isDisplayDist()) {
						transOffset = cmpTour.getDist() / 2d * i / 1000d;
					} else {
						transOffset = cmpTour.getRecTimeInSec() / 2d * i;
					}
					for (int j=0; j<CHART_TYPE_MAX; j++) {
						cmpTourDs[j].setTranslate(transOffset);
					}
				}
			});
		}
	}
	
	/**
	 * Builds both domain axes and the altitude plot, then adds one range axis, dataset and
	 * renderer per further type when all ranges are shown.
	 */
	private JFreeChart createChart() {
		// Domain labels reuse the type constants as indices: entry 0 names the distance axis and
		// entry 1 the time axis.
		xAxis2 = new NumberAxis(chartDomainType[CHART_TYPE_ALT] + " - " + chartDomainUnit[CHART_TYPE_ALT]);
		xAxis2.setLowerBound(0d);
		xAxis2.setUpperBound(tour.getDist());
		xAxis2.setLabelFont(new Font(xAxis2.getLabelFont().getName(), Font.BOLD, xAxis2.getLabelFont().getSize()));
		xAxis1 = new DateAxis(chartDomainType[CHART_TYPE_PULSE] + " - " + chartDomainUnit[CHART_TYPE_PULSE]);
		Date startDate = new Date(0);
		Date stopDate  = new Date(tour.getRecTimeInSec() * 1000);
		xAxis1.setMinimumDate(startDate);
		xAxis1.setMaximumDate(stopDate);
		DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.GERMAN);
		// The formatter uses GMT, so epoch 0 prints as 00:00:00 and each value reads as elapsed
		// time.
		df.setTimeZone(TimeZone.getTimeZone("GMT"));
		xAxis1.setDateFormatOverride(df);
		xAxis1.setLabelFont(new Font(xAxis1.getLabelFont().getName(), Font.BOLD, xAxis1.getLabelFont().getSize()));
		// diese Konstante erlaubt zu bestimmen, inwieweit die Anzeige der
		// Maximaalwerte der Y-Achse vergrößert werden soll ...
		int graphFactor = 200;
		int pointMaxY = tour.getAltMax();
		int pointMinY = tour.getAltMin();
		// The maximum always gains headroom up to the next multiple of 200: 1234 becomes 1400, and
		// 1400 becomes 1600.
		pointMaxY = pointMaxY += graphFactor - pointMaxY%graphFactor;
		// A positive minimum is cut down to a multiple of 200, so 456 becomes 400. A negative one
		// is lowered using steps of 20: -7 gives -7 - (20 - (-7)) = -34.
		pointMinY = (pointMinY < 0)? 
				pointMinY -= (graphFactor/10 - pointMinY%(graphFactor/10)) : 
				  (pointMinY -= pointMinY%graphFactor);
		NumberAxis yAxis = UIUtils.createNumberAxis(
				chartRangeType[CHART_TYPE_ALT], chartRangeUnit[CHART_TYPE_ALT],
				settings.getChartColorAltLine(),
				NumberAxis.createIntegerTickUnits(), 
				(double)pointMinY, 
				(double)pointMaxY);
		altRenderer = new AltXYAreaRenderer();
		Paint texture = new GradientPaint(0.0F, 0.0F, settings.getChartColorAltHigh(), 
				0.0F, 0.0F, settings.getChartColorAltLow());
		altRenderer.setSeriesFillPaint(0, texture);
		altRenderer.setOutline(true);
		altRenderer.setSeriesOutlinePaint(0, settings.getChartColorAltLine());
		altRenderer.setSeriesStroke(0, new BasicStroke(1.5f, 
				BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, .9f, new float[] {.9f, 1f}, 1f));
		// The altitude series is always built; setUseX1 selects time (x1) or distance (x2) as the
		// x value to match the chosen axis.
		dataset[CHART_TYPE_ALT] = new X2YDataset(createX2YSeries(getTour(), CHART_TYPE_ALT, false));
		if (isDisplayDist()) {
			dataset[CHART_TYPE_ALT].setUseX1(false);
			xyPlot = new XYPlot(dataset[CHART_TYPE_ALT], xAxis2, yAxis, altRenderer);
		} else {
			dataset[CHART_TYPE_ALT].setUseX1(true);
			xyPlot = new XYPlot(dataset[CHART_TYPE_ALT], xAxis1, yAxis, altRenderer);
		}
		altRenderer.setSeriesVisible(0, new Boolean(seriesVisible[CHART_TYPE_ALT]));
		// In the compact chart the altitude axis is hidden and unlabelled whatever seriesVisible
		// says.
		if (showAllRanges) {
			xyPlot.getRangeAxis(0).setVisible(seriesVisible[CHART_TYPE_ALT]);
		} else {
			xyPlot.getRangeAxis(0).setVisible(false);
			xyPlot.getRangeAxis(0).setLabel(null);
		}
		// FORWARD draws dataset 0 first, so the altitude area lies behind the metric lines.
		xyPlot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
		xyPlot.setDomainPannable(true);
		xyPlot.setRangePannable(false);
		xyPlot.setBackgroundPaint(null);
		xyPlot.setOrientation(PlotOrientation.VERTICAL);
		xyPlot.setAxisOffset(new RectangleInsets(5D, 5D, 5D, 5D));
		xyPlot.setDomainCrosshairVisible(true);
		// Not locked to data, so the crosshair stays exactly where the user clicked.
		xyPlot.setDomainCrosshairLockedOnData(false);
		xyPlot.setDomainCrosshairPaint(settings.getChartColorGridLine());
		xyPlot.setDomainCrosshairStroke(new BasicStroke(
				1f, 
				BasicStroke.CAP_BUTT, 
				BasicStroke.JOIN_ROUND, 
				1f, dashs, 0f));
		xyPlot.setDomainGridlinePaint(new GradientPaint(
				0.0F, 0.0F, settings.getChartColorGridLow(), 
				0.0F, 600.0F, settings.getChartColorGridHigh()));
		xyPlot.setRangeGridlinePaint(new GradientPaint(
				0.0F, 0.0F, settings.getChartColorGridLow(), 
				0.0F, 600.0F, settings.getChartColorGridHigh()));
		if (!showAllRanges) {
			xyPlot.getDomainAxis().setVisible(false);
			xyPlot.getDomainAxis().setLabel(null);
		}
		// No title and no legend; the range axes carry the series names and colours.
		JFreeChart chart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT,
				xyPlot, false);
		chart.setBackgroundPaint(new GradientPaint(0.0F, 0.0F, 
				settings.getChartColorBackHigh(), 0.0F, 400.0F, settings.getChartColorBackLow()));
		chart.setRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON));
		chart.setAntiAlias(true);
		// Zuweisungen der Y-Achsen zu den jeweiligen 
		// Datasets (Achtung: die Reihenfolge der call
		// muss entsprechend der Konstanten sein)
		if (showAllRanges) {
			addTourRange2Chart(xyPlot, CHART_TYPE_PULSE, settings.getChartColorPulse(),
					1f, NumberAxis.createIntegerTickUnits(), 0d, 220d);
			addTourRange2Chart(xyPlot, CHART_TYPE_CAD, settings.getChartColorCC(),
					 1f, NumberAxis.createIntegerTickUnits(), 0d, 150d);
			addTourRange2Chart(xyPlot, CHART_TYPE_SPEED, settings.getChartColorSPD(),
					1f, NumberAxis.createStandardTickUnits(),  0d, 120d);
			addTourRange2Chart(xyPlot, CHART_TYPE_POWER, settings.getChartColorPOW(),
					1f, NumberAxis.createIntegerTickUnits(), 0d, 750d);
			addTourRange2Chart(xyPlot, CHART_TYPE_TEMP, settings.getChartColorTMP(),
					1f, NumberAxis.createIntegerTickUnits(), -15d, 45d);
			addTourRange2Chart(xyPlot, CHART_TYPE_GRAD, settings.getChartColorSTG(),
					1f, NumberAxis.createStandardTickUnits(), -30d, 30d);
			// Only the altitude renderer gets tooltips. The generator receives the plot and the
			// display mode so it can describe the other series at the same x.
			altRenderer.setBaseToolTipGenerator(
					new ProfileXYToolTipGenerator(xyPlot, isDisplayDist(), new Date(0)));
		} else {
			altRenderer.setBaseToolTipGenerator(null);
		}
		return chart;
	}
	
	/**
	 * Creates the axis, dataset and renderer of one type at the plot index equal to the type. lb
	 * and ub become the fixed bounds of that axis.
	 */
	private void addTourRange2Chart(XYPlot plot, int range, Color color, 
			float width, TickUnitSource tus, Double lb, Double ub) {
		NumberAxis yAxis = UIUtils.createNumberAxis(
				chartRangeType[range], chartRangeUnit[range], 
				color, tus,	lb, ub);
		plot.setRangeAxis(range, yAxis);
		boolean sv = showAllRanges ? seriesVisible[range] : false;
		if (sv) {
			// sorgt dafür, dass im Wechsel mit dem Graphen die
			// Achse gewechselt wird (einmal links anzeigen, einmal
			// rechts).
			if (toggleAxis = !toggleAxis) {
				plot.setRangeAxisLocation(range, AxisLocation.BOTTOM_OR_LEFT);
			} else {
				plot.setRangeAxisLocation(range, AxisLocation.BOTTOM_OR_RIGHT);
			}
		}
		dataset[range] = new X2YDataset(createX2YSeries(getTour(), range, false));
		if (isDisplayDist()) {
			dataset[range].setUseX1(false);
		} else {
			dataset[range].setUseX1(true);
		}
		plot.setDataset(range, dataset[range]);
		// Dataset i is drawn against range axis i, so each metric uses its own scale.
		plot.mapDatasetToRangeAxis(range, range);
		plot.getRangeAxis(range).setVisible(sv);
		XYItemRenderer renderer = new StandardXYItemRenderer();
		renderer.setSeriesPaint(0, color);
		renderer.setSeriesStroke(0, new BasicStroke(width, BasicStroke.CAP_ROUND,
				BasicStroke.JOIN_ROUND, .9f, new float[] {.9f, 1f}, 1f));
		renderer.setBaseToolTipGenerator(null);
		// Hidden series keep their dataset, so setDisplayRange can show them again without
		// rebuilding.
		renderer.setSeriesVisible(0, new Boolean(sv));
		plot.setRenderer(range, renderer);
	}
	
	/**
	 * Turns every TrackPoint into one item carrying both x values: x1 is time in ms and x2 is
	 * distance in km. The y value is picked by type, and unknown types get 0.
	 */
	private X2YSeries createX2YSeries(Tour tour, int range, boolean cmpTour) {
		// The prefix "ct" keeps comparison series keys apart from those of the main tour.
		String seriesKey = cmpTour? "ct" + chartRangeType[range] : chartRangeType[range];
		X2YSeries series = new X2YSeries(seriesKey, true);
		double yv = 0d;
		for (int i = 0; i < tour.getDataSet().size(); i++) {
			TrackPoint tp = (TrackPoint)tour.getDataSet().elementAt(i);
			switch (range) {
				case CHART_TYPE_ALT:
					yv = tp.getAlt();
					break;
				case CHART_TYPE_PULSE:
					yv = tp.getPulse();
					break;
				case CHART_TYPE_CAD:
					yv = tp.getCadence();
					break;
				case CHART_TYPE_SPEED:
					// Factor 3.6 turns m/s into km/h, so 10 becomes 36.
					yv = tp.getSpeed() * 3.6d;
					break;
				case CHART_TYPE_POWER:
					yv = tp.getPower();
					break;
				case CHART_TYPE_TEMP:
					yv = tp.getTemp();
					break;
				case CHART_TYPE_GRAD:
					// The gradient fraction becomes a percentage, so 0.05 becomes 5.
					yv = tp.getGrad() * 100d;
					break;
				default:
					yv = 0d;
					break;
			}
			series.add(tp.getTime() * 1000d, tp.getDist() / 1000d, yv);
		}
		return series;
	}

	@Override
	public void chartChanged(ChartChangeEvent event) {
		super.chartChanged(event);
		// GENERAL events, such as zooming or panning, resync the scrollbar with the visible
		// domain.
		if (event.getType().equals(ChartChangeEventType.GENERAL)) {
			updateSBTourChart();
		}
	}
	
	private void updateSBTourChart() {
		float extent = 0f;
		float value  = 0f;
		if (jSBTourChart != null) {
			// Detached while writing so that setMaximum, setVisibleAmount and setValue do not
			// trigger the listener and reset the axis.
			jSBTourChart.removeAdjustmentListener(chartAdjustLstnr);
			if (isDisplayDist()) {
				// Example: a visible window of 2.5 to 3.5 km gives extent 1000 and value 2500 in
				// meters, against a maximum of the tour distance in meters.
				extent = (float)((xAxis2.getUpperBound() - xAxis2.getLowerBound()) * 1000);
				value  = (float)(xAxis2.getLowerBound()  * 1000);
				jSBTourChart.setMaximum(tour.getDistMeter());
			} else {
				// DateAxis bounds are in ms, so they are divided by 1000 to match the second-based
				// maximum.
				extent = (float)((xAxis1.getMaximumDate().getTime() - xAxis1.getMinimumDate().getTime()) / 1000d);
				value  = (float)(xAxis1.getMinimumDate().getTime()/ 1000d);
				jSBTourChart.setMaximum(tour.getRecTimeInSec());
			}
			jSBTourChart.setVisibleAmount(Math.round(extent));
			jSBTourChart.setValue(Math.round(value));
			jSBTourChart.addAdjustmentListener(chartAdjustLstnr);
		}
	}

	@Override
	public void chartProgress(ChartProgressEvent event) {
		// The crosshair follows a click only once the plot has been drawn, so its value is copied
		// on DRAWING_FINISHED alone.
		if (event.getType() != ChartProgressEvent.DRAWING_FINISHED) {
			return;
		}
		if (this == null) {
			return;
		}
		final JFreeChart currentChart = getChart();
		if (currentChart == null) {
			return;
		}
		domainCrosshairValue = xyPlot.getDomainCrosshairValue();
	}

	public boolean isDisplayDist() {
		return displayDist;
	}
	
	/**
	 * Switches the domain between distance and time and keeps the visible window by converting its
	 * bounds through the altitude dataset.
	 */
	public void setDisplayDist(boolean displayDist) {
		// im Falle, dass im Chart Zeitmarken angeordnet sind,
		// diese vorübergehend entfernen
		boolean resetMarks = false;
		// Annotation x values are in the current domain units, so markers are removed now and
		// added again in the new units at the end.
		if (isDisplayMarks()) {
			setDisplayMarks(false);
			resetMarks = true;
		}
		this.displayDist = displayDist;
		// The compact chart has only the altitude dataset; the other entries are null.
		int numChartTypes = showAllRanges ? CHART_TYPE_MAX : 1;
		if (displayDist) {
			for (int i=0; i<numChartTypes; i++) {
				dataset[i].setUseX1(false);
				if (cmpTour != null) cmpTourDs[i].setUseX1(false);
			}
			xAxis1.setVisible(false);
			xyPlot.setDomainAxis(0, xAxis2);
			xyPlot.setDomainAxisLocation(0, AxisLocation.BOTTOM_OR_LEFT);
			xyPlot.mapDatasetToDomainAxis(0, 0);
	    	// xAxis1 still holds the old window. Example: 00:10:00 to 00:15:00 becomes the
	    	// distances the tour reached at those times.
	    	xAxis2.setLowerBound(dataset[CHART_TYPE_ALT].x1ToX2(0, xAxis1.getLowerBound()));
	    	xAxis2.setUpperBound(dataset[CHART_TYPE_ALT].x1ToX2(0, xAxis1.getUpperBound()));
	    	xAxis2.setVisible(true);
	    	// The scrollbar maximum switches to meters here, or to seconds in the other branch.
	    	updateSBTourChart();
		} else {
			for (int i=0; i<numChartTypes; i++) {
				dataset[i].setUseX1(true);
				if (cmpTour != null) cmpTourDs[i].setUseX1(true);
			}
			xAxis2.setVisible(false);
			xyPlot.setDomainAxis(0, xAxis1);
			xyPlot.setDomainAxisLocation(0, AxisLocation.BOTTOM_OR_LEFT);
			xyPlot.mapDatasetToDomainAxis(0, 0);
	    	xAxis1.setLowerBound(dataset[CHART_TYPE_ALT].x2ToX1(0, xAxis2.getLowerBound()));
	    	xAxis1.setUpperBound(dataset[CHART_TYPE_ALT].x2ToX1(0, xAxis2.getUpperBound()));
	    	xAxis1.setVisible(true);
	    	updateSBTourChart();
		}
		if (showAllRanges) {
			// The generator is rebuilt because it is given the display mode, which has just
			// changed.
			altRenderer.setBaseToolTipGenerator(
					new ProfileXYToolTipGenerator(xyPlot, isDisplayDist(), tour.getDateTour()));
		} else {
			altRenderer.setBaseToolTipGenerator(null);
		}
		if (resetMarks) {
			setDisplayMarks(true);
		}
	}
	
	public boolean isDisplayMarks() {
		return displayMarks;
	}

	/**
	 * Shows or hides type range, together with its comparison line when a comparison tour exists,
	 * and stores the choice in seriesVisible.
	 */
	public void setDisplayRange(int range, boolean visible) {
		xyPlot.getRenderer(range).setSeriesVisible(0, new Boolean(visible));
		if (cmpTour != null)
			xyPlot.getRenderer(CHART_TYPE_MAX + range).setSeriesVisible(0, new Boolean(visible));
		// beim Einblenden die Range (Y-Achse) auf die Seite
		// mit weniger sichtbaren Achsen legen
		if (visible) {
			// erst mal links und rechts zählen
			int countAxisLeft   = 0;
			int countAxisRight  = 0;
			// Counts every visible axis, altitude included. Example: 1 left and 2 right sends the
			// axis left; a tie sends it right.
			for (int j=0; j<xyPlot.getRangeAxisCount(); j++) {
				if (xyPlot.getRangeAxisLocation(j).equals(AxisLocation.BOTTOM_OR_LEFT)) {
					if (xyPlot.getRangeAxis(j).isVisible()) countAxisLeft++;
				} else {
					if (xyPlot.getRangeAxis(j).isVisible()) countAxisRight++;
				}
			}
			// wenn links weniger Achsen wie rechts, links hin
			// sonst rechts hin
			if (countAxisLeft < countAxisRight) {
				xyPlot.setRangeAxisLocation(range, AxisLocation.BOTTOM_OR_LEFT);
			} else {
				xyPlot.setRangeAxisLocation(range, AxisLocation.BOTTOM_OR_RIGHT);
			}
		}
		xyPlot.getRangeAxis(range).setVisible(visible);
		seriesVisible[range] = visible;
		// falls HF-Bereich sichtbar, HF-Bereich ausblenden
		if ((range == CHART_TYPE_PULSE) & showHFarea) {
			setShowHFarea(false);
			if (jTBDiagramPulseArea != null) {
				jTBDiagramPulseArea.setSelected(false);
			}
		}
	}

	public void setDisplayMarks(boolean displayMarks) {
		this.displayMarks = displayMarks;
		if (displayMarks) {
			// bei weniger als 60 s gibt es kein setzen oder
			// löschen von Zeitmarken
			if (!displayDist || (tour.getRecTimeInSec() > 60)) {
				for (int m=0; m<tour.getMarker().size(); m++) {
					Marker mark = (Marker)tour.getMarker().get(m);
					// x must use the current axis units: km from meters, or ms from seconds. y is
					// the altitude stored in the marker.
					Double x = (isDisplayDist())? mark.getDist()/1000d : mark.getTime()*1000d;
					String markDesc = mark.getDesc();
					// The label is cut at the first comma or semicolon, so "Summit, 1200m" shows
					// as "Summit". A description starting with a separator is kept whole, because
					// pos is then 0.
					int pos = markDesc.replaceAll(",", ";").indexOf(";");
					if (pos > 0) markDesc = markDesc.substring(0, pos);
					XYPointerAnnotation tourMarkerAnnotation=
							new XYPointerAnnotation(
									markDesc, x, mark.getAlt(), markerAngle);
					tourMarkerAnnotation.setTextAnchor(TextAnchor.BOTTOM_LEFT);
					tourMarkerAnnotation.setPaint(settings.getChartColorMarker());
					tourMarkerAnnotation.setTipRadius(1.0d);
					tourMarkerAnnotation.setArrowPaint(settings.getChartColorMarker());
					tourMarkerAnnotation.setBaseRadius(25.d);
					tourMarkerAnnotation.setFont(new Font(tourMarkerAnnotation.getFont().getName(), Font.BOLD, 11));
					altRenderer.addAnnotation(tourMarkerAnnotation);
				}
			}
		} else {
			// Removes every annotation on the altitude renderer, not only tour markers.
			altRenderer.removeAnnotations();
		}
	}
	
	public boolean isShowHFarea() {
		return showHFarea;
	}

	public XYPlot getXyPlot() {
		return xyPlot;
	}

	// Anzeige eines Intervalls in der Chartgrafik
	public void setShowHFarea(boolean showHFarea) {
		this.showHFarea = showHFarea;
		if (showHFarea) {
			IntervalMarker pulseRange = new IntervalMarker(pulseMin, pulseMax);
			pulseRange.setLabel(local.getBundleStr("tourChart.pulseRange"));
			pulseRange.setLabelFont(new Font("SansSerif", Font.BOLD, 11));
			pulseRange.setLabelPaint(new Color(255, 0, 0, 192));
			pulseRange.setLabelAnchor(RectangleAnchor.TOP_LEFT);
			pulseRange.setLabelTextAnchor(TextAnchor.TOP_LEFT);
			pulseRange.setPaint(new Color(222, 44, 44, 64));
			xyPlot.addRangeMarker(CHART_TYPE_PULSE, pulseRange, Layer.BACKGROUND);
		} else {
			xyPlot.clearRangeMarkers(CHART_TYPE_PULSE);
		}
	}
	
	public int getPulseMin() {
		return pulseMin;
	}

	public void setPulseMin(int pulseMin) {
		this.pulseMin = pulseMin;
	}

	public int getPulseMax() {
		return pulseMax;
	}

	public void setPulseMax(int pulseMax) {
		this.pulseMax = pulseMax;
	}

	/**
	 * Only stores the reference; createChart and the marker and range methods read it.
	 */
	public void setTour(Tour tour) {
		this.tour = tour;
	}

	public Tour getTour() {
		return tour;
	}

	/**
	 * Null removes the comparison datasets and renderers at indices 7 to 13. Otherwise the
	 * comparison series are built at those indices, in the units of the current domain.
	 */
	public void setCmpTour(Tour cmpTour) {
		if (cmpTour == null) {
			// das heisst ein Löschen des Datasets cmpTour
			// aus dem vorhandenen JFreeChart ...
			this.cmpTour = null;
			for (int j=0; j<CHART_TYPE_MAX;j++) {
				cmpTourDs[j] = null;
				xyPlot.setDataset(CHART_TYPE_MAX + j, null);
				xyPlot.setRenderer(CHART_TYPE_MAX + j, null);
			}
			return;
		}
		this.cmpTour = cmpTour;
		cmpTourDs[CHART_TYPE_ALT] = new X2YDataset(
				createX2YSeries(cmpTour, CHART_TYPE_ALT, true));
		if (isDisplayDist()) {
			cmpTourDs[CHART_TYPE_ALT].setUseX1(false);
		} else {
			cmpTourDs[CHART_TYPE_ALT].setUseX1(true);
		}
		xyPlot.setDataset(CHART_TYPE_MAX, cmpTourDs[CHART_TYPE_ALT]);
		// Mapped to axis 0 so both altitude profiles share one scale.
		xyPlot.mapDatasetToRangeAxis(CHART_TYPE_MAX, 0);
		AltXYAreaRenderer cmpTourRenderer = new AltXYAreaRenderer();
		Paint texture = new GradientPaint(0.0F, 0.0F, settings.getChartColorAlt2High(), 
				0.0F, 0.0F, settings.getChartColorAlt2Low());
		cmpTourRenderer.setSeriesVisible(0, new Boolean(seriesVisible[CHART_TYPE_ALT]));
		cmpTourRenderer.setSeriesFillPaint(0, texture);
		cmpTourRenderer.setOutline(true);
		cmpTourRenderer.setSeriesOutlinePaint(0, settings.getChartColorAlt2Line());
		// The dashed outline sets the comparison altitude apart from the solid main profile.
		cmpTourRenderer.setSeriesStroke(0, new BasicStroke(1f, 
				BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, .9f, new float[] {5f, 2f}, 1f));
		cmpTourRenderer.setBaseToolTipGenerator(null);
		xyPlot.setRenderer(CHART_TYPE_MAX, cmpTourRenderer);
		if (showAllRanges) {
			// Zuweisungen der Y-Achsen zu den jeweiligen 
			// Datasets (Achtung: die Reihenfolge der call
			// muss entsprechend der Konstanten sein)
			addCmpTourRange2Chart(xyPlot, CHART_TYPE_PULSE, 
					settings.getChartColorPulse(), 1f, NumberAxis.createIntegerTickUnits(), 0d, 220d);
			addCmpTourRange2Chart(xyPlot, CHART_TYPE_CAD, 
					settings.getChartColorCC(),	1f, NumberAxis.createIntegerTickUnits(), 0d, 150d);
			addCmpTourRange2Chart(xyPlot, CHART_TYPE_SPEED, 
					settings.getChartColorSPD(), 1f, NumberAxis.createStandardTickUnits(), 0d, 120d);
			addCmpTourRange2Chart(xyPlot, CHART_TYPE_POWER, 
					settings.getChartColorPOW(), 1f, NumberAxis.createIntegerTickUnits(), 0d, 750d);
			addCmpTourRange2Chart(xyPlot, CHART_TYPE_TEMP, 
					settings.getChartColorTMP(), 1f, NumberAxis.createIntegerTickUnits(), -15d, 45d);
			addCmpTourRange2Chart(xyPlot, CHART_TYPE_GRAD, 
					settings.getChartColorSTG(), 1f, NumberAxis.createStandardTickUnits(), -30d, 30d);
		}
	}
	
	/**
	 * Maps the comparison series to the main tour's range axis of the same type, so both share one
	 * scale; that axis must already exist. The 3/6 dashes set the line apart from the main series.
	 */
	private void addCmpTourRange2Chart(XYPlot plot, int range, Color color, 
			float width, TickUnitSource tus, Double lb, Double ub) {
		cmpTourDs[range] = new X2YDataset(createX2YSeries(getCmpTour(), range, true));
		if (isDisplayDist()) {
			cmpTourDs[range].setUseX1(false);
		} else {
			cmpTourDs[range].setUseX1(true);
		}
		plot.setDataset(CHART_TYPE_MAX + range, cmpTourDs[range]);
		plot.mapDatasetToRangeAxis(CHART_TYPE_MAX + range, range);
		XYItemRenderer renderer = new StandardXYItemRenderer();
		renderer.setSeriesPaint(0, color);
		renderer.setSeriesStroke(0, new BasicStroke(width, 
				BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, .9f, new float[] {3f, 6f}, 1f));
		renderer.setBaseToolTipGenerator(null);
		Boolean sv = showAllRanges? new Boolean(seriesVisible[range]) : new Boolean(false);
		renderer.setSeriesVisible(0, sv);
		plot.setRenderer(CHART_TYPE_MAX + range, renderer);
	}

	public Tour getCmpTour() {
		return cmpTour;
	}
	
	/**
	 * Always reads the distance axis and converts km to meters: a lower bound of 2.5 gives 2500.
	 */
	public double getZoomStart() {
		return xAxis2.getLowerBound() * 1000d;
	}

	public double getZoomEnd() {
		return xAxis2.getUpperBound() * 1000d;
	}
	
	public double getDomainCrosshairValue() {
		return domainCrosshairValue;
	}

	/**
	 * Stores the value and moves the plot's crosshair, which is redrawn at that x.
	 */
	public void setDomainCrosshairValue(double domainCrosshairValue) {
		this.domainCrosshairValue = domainCrosshairValue;
		xyPlot.setDomainCrosshairValue(domainCrosshairValue);
	}
	
	/**
	 * Renders the current chart into a new ARGB image of the given size, collecting no rendering
	 * info.
	 */
	public BufferedImage createThumbnail(int imageWidth, int imageHeight) {
		ChartRenderingInfo info = null; 
		return getChart().createBufferedImage(
				imageWidth, imageHeight, BufferedImage.TYPE_INT_ARGB, info);
	}
}
