/*
 * Shows how a tour's recorded time splits across configured ranges of pulse, speed, gradient and
 * power, as four 3D pie charts, each with a colour legend. The constructor lays out a 2x2 grid of
 * panels. update asks the tour for a time distribution per measure, using limit rows loaded from
 * the settings, and rebuilds each panel's border title and chart through createPieChart. The limit
 * rows supply the slice colours, and the tour's recording time in seconds is the base for every
 * legend percentage. The panels stay empty until update is first called.
 */
package de.dalvatec.cdm;

import de.dalvatec.graphic.UIColors;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.StatisticData;
import de.dalvatec.tour.Tour;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardPieToolTipGenerator;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.ui.RectangleInsets;
import org.jfree.util.Rotation;

public class TourEvaluation extends JPanel {
	private static final long serialVersionUID = -3841822100146362853L;

	private Settings      settings;
	private Localizer     local;
	/**
	 * Static, so the locale set by the most recently constructed instance is used by every
	 * instance for number and percent formatting.
	 */
	private static Locale loc;
	private Tour          tour;
	
	private JPanel jPanelEvalPulse = new JPanel();
	private JPanel jPanelEvalGrad = new JPanel();
	private JPanel jPanelEvalSpeed = new JPanel();
	private JPanel jPanelEvalPower = new JPanel();
	
	public TourEvaluation(Settings settings, Localizer local, Tour tour) {
		super();
		this.settings = settings;
		this.local = local;
		this.tour = tour;
		loc = new Locale(settings.getUserLanguage());
		// Grid cells fill in add order: pulse and speed on the top row, gradient and power below.
		setLayout(new GridLayout(2,2,3,0));
		add(jPanelEvalPulse);
		add(jPanelEvalSpeed);
		add(jPanelEvalGrad);
		add(jPanelEvalPower);
	}

	/**
	 * Replaces the shown tour and rebuilds all four charts from it.
	 */
	public void update(Tour tour) {
		this.tour = tour;
		update();
	}
	
	public void update() {
		// Speed and gradient averages in the titles get exactly one fractional digit, e.g. 23.456
		// becomes 23.5, or 23,5 under a German locale; pulse and power averages are printed as
		// String.valueOf returns them.
		NumberFormat nf = NumberFormat.getNumberInstance(loc);
		nf.setMinimumFractionDigits(1);
		nf.setMaximumFractionDigits(1);
		Vector<String> limitsPulse = settings.loadLimitsData("LimitsPulseStat");
		Vector<String> limitsSpeed = settings.loadLimitsData("LimitsSpeed");
		Vector<String> limitsGrad = settings.loadLimitsData("LimitsGrad");
		Vector<String> limitsPower = settings.loadLimitsData("LimitsPower");
		// pulse eval ----------------------------------------------------------
		ArrayList<StatisticData> pulseStat;
		pulseStat = tour.calcStatDistri("Pulse", limitsPulse);
		jPanelEvalPulse.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("cte.Pane.TitleEvalPulse").replaceFirst("@avg", String.valueOf(tour.getPulseAvg())), TitledBorder.LEFT, Color.black));
		jPanelEvalPulse.setLayout(new BorderLayout());
		// update may run many times on the same panel, so the previous chart is dropped first;
		// without this, charts would accumulate side by side.
		jPanelEvalPulse.removeAll();
		jPanelEvalPulse.add(createPieChart(pulseStat, limitsPulse, tour.getRecTimeInSec()));
		// speed eval ----------------------------------------------------------
		ArrayList<StatisticData> speedStat;
		speedStat = tour.calcStatDistri("Speed", limitsSpeed);
		jPanelEvalSpeed.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("cte.Pane.TitleEvalSpeed").replaceFirst("@avg", nf.format(tour.getSpeedAvg())), TitledBorder.LEFT, Color.black));
		jPanelEvalSpeed.setLayout(new BorderLayout());
		jPanelEvalSpeed.removeAll();
		jPanelEvalSpeed.add(createPieChart(speedStat, limitsSpeed, tour.getRecTimeInSec()));
		// grad eval -----------------------------------------------------------
		ArrayList<StatisticData> gradStat;
		gradStat = tour.calcStatDistri("Grad", limitsGrad);
		jPanelEvalGrad.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("cte.Pane.TitleEvalGrad").replaceFirst("@avg", nf.format(tour.getRiseAvg())), TitledBorder.LEFT, Color.black));
		jPanelEvalGrad.setLayout(new BorderLayout());
		jPanelEvalGrad.removeAll();
		jPanelEvalGrad.add(createPieChart(gradStat, limitsGrad, tour.getRecTimeInSec()));
		// power eval ----------------------------------------------------------
		ArrayList<StatisticData> powerStat;
		powerStat = tour.calcStatDistri("Power", limitsPower);
		jPanelEvalPower.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("cte.Pane.TitleEvalPower").replaceFirst("@avg", String.valueOf(tour.getPowerAvg())), TitledBorder.LEFT, Color.black));
		jPanelEvalPower.setLayout(new BorderLayout());
		jPanelEvalPower.removeAll();
		jPanelEvalPower.add(createPieChart(powerStat, limitsPower, tour.getRecTimeInSec()));
	}

	/**
	 * Builds a pie of time per range with the legend to its right. listStatData and limitData are
	 * matched by index, and the third semicolon-separated field of each limit row names that
	 * range's colour. refValue is the total that each slice time is divided by, so a range holding
	 * 900 of 3600 seconds shows as 25.0 %.
	 */
	public JPanel createPieChart(ArrayList<StatisticData> listStatData, Vector<String> limitData, float refValue) {
		NumberFormat pf = NumberFormat.getPercentInstance(loc);
		pf.setMinimumFractionDigits(1);
		pf.setMaximumFractionDigits(1);
		NumberFormat nf = NumberFormat.getNumberInstance(loc);
		nf.setMinimumFractionDigits(1);
		nf.setMaximumFractionDigits(1);
		NumberFormat intf = NumberFormat.getIntegerInstance(loc);
		
		String sgt = "&gt;&nbsp;";
		String sle = "\u2264&nbsp;";
		
		Color[] colors = new Color[listStatData.size()];
		for (int i=0; i < limitData.size(); i++) {
			String [] rowData = limitData.get(i).toString().split(";");
			colors [i] = Utils.getColor(rowData[2]);
		}
		DefaultPieDataset dataset = new DefaultPieDataset();
		JPanel jPanelLegend = new JPanel();
		jPanelLegend.setLayout(new GridLayout(0,1,0,5));
		
		for (int i=0; i < listStatData.size(); i ++) {
			StatisticData statData = listStatData.get(i);
			String compOp = "";

			// The last range has no upper bound, so its label reads as greater than the limit of
			// the range before it, while every other range reads as at most its own limit. With
			// limits 120 and 140 bpm plus a last entry, the labels are ≤ 120bpm, ≤ 140bpm and >
			// 140bpm.
			if (i == listStatData.size() -1 ) {
				StatisticData lastStatData = listStatData.get(i-1);
				if (statData.getType().equals("Grad"))  compOp = sgt + nf.format(lastStatData.getLimit()) + "%";
				else if (statData.getType().equals("Power")) compOp = sgt + intf.format(lastStatData.getLimit()) + "W";
				else if (statData.getType().equals("Speed")) compOp = sgt + nf.format(lastStatData.getLimit()) + "km/h";
				else if (statData.getType().equals("Pulse")) compOp = sgt + intf.format(lastStatData.getLimit()) + "bpm";
			}
			else {
				if (statData.getType().equals("Grad"))  compOp = sle + nf.format(statData.getLimit()) + "%";
				else if (statData.getType().equals("Power")) compOp = sle + intf.format(statData.getLimit()) + "W";
				else if (statData.getType().equals("Speed")) compOp = sle + nf.format(statData.getLimit()) + "km/h";
				else if (statData.getType().equals("Pulse")) compOp = sle + intf.format(statData.getLimit()) + "bpm";
			}
			// The legend text is HTML so that the bound and the share can sit on a smaller second
			// line; the &nbsp; entities keep the spacing from collapsing.
			String legendDesc = "<html><body>" + statData.getDesc() +
					"<br><small><small>" + compOp + "&nbsp;&nbsp;&nbsp;" + pf.format(statData.getTime()/refValue) + "</small></small></body></html>";
			jPanelLegend.add(UIUtils.createLegendEntry(colors[i], legendDesc, 10));
			// Descriptions are the dataset keys, so two entries with the same description share
			// one slice, and the later time replaces the earlier one.
			dataset.setValue(statData.getDesc(), statData.getTime());
		}
		PiePlot3D plot = new PiePlot3D(dataset);
		plot.setInsets(new RectangleInsets(0.0, 5.0, 5.0, 5.0));
		JFreeChart chart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, plot, false);
		chart.setAntiAlias(true);
		chart.setTextAntiAlias(true);
		
		plot.setCircular(true, true);
		plot.setSectionOutlinesVisible(false);
		plot.setNoDataMessage("No data available");
		// Slice labels are switched off because the legend panel carries that text.
		plot.setLabelGenerator(null);
		plot.setOutlineVisible(false);
		plot.setDirection(Rotation.ANTICLOCKWISE);
		plot.setStartAngle(0D);
		plot.setInsets(RectangleInsets.ZERO_INSETS);
		plot.setDarkerSides(true);
	    plot.setForegroundAlpha(0.75f);
		// Keys keep insertion order, so the i-th key gets the colour of the i-th statistic entry.
		for (int i = 0; i < dataset.getKeys().size(); i++) {
            plot.setSectionPaint(dataset.getKey(i), colors[i]);
		}
		JPanel jPanelEval = new JPanel();
		plot.setBackgroundPaint(UIColors.ColorBackgroundPanel);
		// The tooltip shows the range name, seconds as an integer and the share of the sum of all
		// slices, which can differ from the legend's share of refValue.
		plot.setToolTipGenerator(new StandardPieToolTipGenerator("{0}: {1} sec = {2}", intf, pf));
		jPanelEval.setLayout(new BoxLayout(jPanelEval, BoxLayout.X_AXIS));
		jPanelEval.add(new ChartPanel(chart));
		jPanelEval.add(jPanelLegend);
		// A blank label leaves a small gap after the legend.
		jPanelEval.add(new JLabel(" "));
		return jPanelEval;
	}
}
