/*
 * Computes split times per fixed-distance segment for a recorded GPS track and shows them as a
 * table and a line chart, optionally next to a per-lap summary table and a pace simulator. The
 * track is passed in directly or read from a file in a constructor. calculate builds the lap table
 * once, adds up the time deltas between consecutive track points into segments, spreads time into
 * empty segments, and plots the result. Outside panel mode it then shows a modal option dialog
 * whose choices call calculate again with new arguments, so the dialog reopens until another
 * choice is made. In panel mode no dialog appears, and callers read reportTable, the chart panels
 * and lapTable through the getters after calculate.
 */
package de.dalvatec.tour;

import de.dalvatec.gps.Lap;
import de.dalvatec.gps.Track;
import de.dalvatec.gps.TrackReader;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.text.DecimalFormat;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class LapTimes {

	/**
	 * Null when reading the file failed, which makes calculate report an error and return without
	 * building anything.
	 */
	private Track track;
	private Component parent;
	private Localizer local;
	private Settings settings;
	private int lapSize = 1;
	/**
	 * Target seconds per segment for the simulator; 0.0 selects the plain split-time view in every
	 * branch of calculate.
	 */
	private double lapsTime = 0.0;
	/**
	 * When true, calculate shows no dialogs and leaves the built components for the caller.
	 */
	private boolean panelMode = false;
	/**
	 * Built on the first calculate for a track with more than one lap, then kept across every
	 * recalculation.
	 */
	private LapTable lapTable = null;
	private JTable reportTable;
	private ChartPanel chartPanel1;
	private ChartPanel chartPanel2;
	/**
	 * Mean segment time in seconds from the last calculate; it also prefills the simulator input
	 * field.
	 */
	private double avval = 0.0;
	private double optival = 0.0;
	/**
	 * Tab selected when the dialog opens; reset to 0 after each display, so a value set from
	 * outside applies only once.
	 */
	private int startTab = 0;

	/**
	 * Shades every fifth row grey, e.g. rows 4, 9 and 14 (segments 5, 10, 15), so segments can be
	 * counted in blocks of five.
	 */
	class KmRenderer extends DefaultTableCellRenderer {

		private static final long serialVersionUID = -346311959404778418L;

		/* Renderer */
		public Component getTableCellRendererComponent(JTable table,

		Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			// every fifth row is highlighted
			if ((row > 0) && (((row + 1) % 5) == 0)) {
				setForeground(Color.black);
				setBackground(Color.lightGray);
			} else {
				setForeground(Color.black);
				setBackground(Color.white);
			}
			// For unselected cells the superclass applies the colours set just above; selected
			// rows still get the table's selection colours.
			return super.getTableCellRendererComponent(table, value,
					isSelected, hasFocus, row, column);
		}
	}

	/**
	 * Model that refuses every edit, so the report cannot be changed by the user.
	 */
	class NoEditModel extends DefaultTableModel {
		private static final long serialVersionUID = 6532511466986542618L;

		public NoEditModel() {
			super();
		}

		public boolean isCellEditable(int row, int col) {
			return false;
		}
	}

	public LapTimes(Component argParent, Settings argSettings,
			Localizer argLocal, Track argTrack) {
		track = argTrack;
		parent = argParent;
		local = argLocal;
		settings = argSettings;
	}

	/**
	 * Any exception while reading, not just a missing file, leaves track null; the error only
	 * shows once calculate runs.
	 */
	public LapTimes(Component argParent, Settings argSettings,
			Localizer argLocal, String argFilename) {
		try {
			track = TrackReader.read(argFilename);
		} catch (Exception e) {
			track = null;
		}
		parent = argParent;
		local = argLocal;
		settings = argSettings;
	}

	/**
	 * Plain split-time view, because a lapsTime of 0.0 disables the simulator.
	 */
	public void calculate(int argLapSize) {
		calculate(argLapSize, 0.0);
	}

	public void calculate(int argLapSize, double argLapsTime) {

		int lastLap = 0;
		double lastLat = 0;
		double lastLon = 0;
		double totalTime = 0.0;
		double[] avvalues;
		double[] optivalues;
		double[] timesvals;
		int noLaps;

		lapSize = argLapSize;
		lapsTime = argLapsTime;
		// Read again on each call, so a value changed through the settings dialog (option 2) is
		// picked up.
		optival = settings.getBikerLapTime();

		// Cleared first so that a panel-mode caller sees null after a failed run rather than an
		// outdated table.
		reportTable = null;

		if ((track == null) || (track.size() == 0)) {
			if (!panelMode)
				JOptionPane.showMessageDialog(parent,
						local.getBundleStr("errorProfil"), "Error",
						JOptionPane.ERROR_MESSAGE);
			return;
		}

		/*****************/
		/* LAPTABLE */
		/*****************/

		if (lapTable == null) {
			if (track.lapsSize() > 1) {
				Lap actLap;
				String dst;
				String maxSPD;
				double avs;
				int pos;
				String avsStr;

				DecimalFormat f = new DecimalFormat("#0.00");

				lapTable = new LapTable(parent, local, settings);
				for (int l = 0; l < track.lapsSize(); l++) {
					actLap = track.getLap(l);

					dst = f.format(actLap.getDst() / 1000.0);
					// The formatted kilometres use the locale's decimal separator; the comma
					// becomes a dot so Double.parseDouble below can read the value back.
					dst = dst.replaceAll(",", ".");

					maxSPD = f.format(actLap.getMaxSpeed());
					maxSPD = maxSPD.replaceAll(",", ".");

					avs = (Double.parseDouble(dst) / actLap.getTime()) * 3600;
					avsStr = String.valueOf(avs);
					// Truncates to one decimal rather than rounding: 23.456 gives pos 2, and 4 < 6
					// yields 23.4; "23.4" stays as it is because 4 is not below its length.
					pos = avsStr.indexOf(".");
					if (pos != -1) {
						if ((pos + 2) < avsStr.length())
							avsStr = avsStr.substring(0, pos + 2);
					}

					lapTable.addRow(l, dst, Utils.formatTmSec(actLap.getTime()),
							String.valueOf(actLap.getAlt()), maxSPD,
							String.valueOf(actLap.getPulse()),
							String.valueOf(actLap.getMaxPulse()), avsStr);
				}
				lapTable.calculateChart();
				lapTable.setPreferredSize(new Dimension(600, 500));
			}
		}

		/*****************/
		/* REPORTTABLE */
		/*****************/

		NoEditModel reportModel = new NoEditModel();
		reportModel.addColumn(local.getBundleStr("gps.lapsname"));
		reportModel.addColumn(local.getBundleStr("gps.lapstimename"));
		reportModel.addColumn(local.getBundleStr("gps.lapstotaltimename"));
		reportModel.addColumn(local.getBundleStr("gps.lapsdstname"));

		// Whole segments only, so a trailing partial segment gets no row: a getDst() of 42.2 with
		// lapSize 5 gives 8. If lapSize exceeds the distance, every array is empty.
		noLaps = (int) (track.getDst() / lapSize);
		avvalues = new double[noLaps];
		optivalues = new double[noLaps];
		avval = 0.0;
		timesvals = new double[noLaps];

		for (int i = 0; i < noLaps; i++)
			timesvals[i] = 0.0;

		// Walks the points in order and adds each time delta to the segment in which the earlier
		// point lay.
		for (int j = 0; j < track.size(); j++) {
			TrackPoint tp = track.getTrackPt(j);
			int intDst = 0;
			// A point at the same position as the last kept one is skipped, so no interval ending
			// at it is counted.
			if (j > 0) {
				if ((lastLat == tp.getLat()) && (lastLon == tp.getLon())) {
					continue;
				} else {
					lastLat = tp.getLat();
					lastLon = tp.getLon();
				}
			} else {
				lastLat = tp.getLat();
				lastLon = tp.getLon();
			}

			// A stored distance of zero falls back to the distance computed up to index j + 1.
			// Both branches divide by 1000 and by lapSize: 12400 with lapSize 5 gives 2.48, i.e.
			// index 2.
			if (tp.getDist() == 0.0) {
				double dst = track.getDistanceTo(j + 1);
				intDst = (int) ((dst / 1000.0) / lapSize);
			} else {
				intDst = (int) ((tp.getDist() / 1000.0) / lapSize);
			}

			// lastLap still holds the previous point's segment here, so the interval is charged to
			// that segment; time beyond the last whole segment is dropped.
			if ((j > 0) && (lastLap < noLaps)) {
				// time per lap in seconds
				double diff = getLapDiffInMin(track.getTrackPt(j - 1), track
						.getTrackPt(j));
				timesvals[lastLap] += diff;
			}

			if (lastLap != intDst)
				lastLap = intDst;

			// Stops once a point lies beyond the last counted segment.
			if (intDst > noLaps)
				break;
		}

		// Segments with no recorded time share the time of the segment before them. For [600, 0,
		// 0, 300], i = 0 finds gapSize 2 and gives [200, 200, 200, 300]; the next i sees a
		// non-zero neighbour and skips.
		for (int i = 0; i < (noLaps - 1); i++) {

			if (timesvals[i + 1] == 0.0) {
				int gapSize = 0;
				for (int j = (i + 1); j < noLaps; j++) {
					if (timesvals[j] == 0.0)
						gapSize++;
					else
						break;
				}

				for (int j = (i + 1); j <= (i + gapSize); j++) {
					timesvals[j] = timesvals[i] / (gapSize + 1);
				}
				timesvals[i] = timesvals[i] / (gapSize + 1);
			}
		}

		// One array is reused for every row, since DefaultTableModel.addRow copies its elements
		// into a new row vector. The columns are the segment number, its time, the cumulative time
		// and the distance at its end.
		Object[] data = new Object[4];
		for (int i = 0; i < noLaps; i++) {
			totalTime += timesvals[i];
			data[0] = String.valueOf(i + 1);
			data[1] = Utils.formatTimeMMSS(timesvals[i]);
			data[2] = Utils.formatTimeHHMMSS(totalTime);
			data[3] = String.valueOf((i + 1) * lapSize);
			avval += timesvals[i];
			reportModel.addRow(data);
		}

		reportTable = new JTable(reportModel);
		int columnCount = reportTable.getColumnCount();

		// Columns are looked up by header text, so the four localised headers must be distinct.
		for (int k = 0; k < columnCount; k++) {
			TableColumn column = reportTable
					.getColumn(reportTable.getColumnName(k));
			column.setCellRenderer(new KmRenderer());
			switch (k) {
			case 0:
				column.setMaxWidth(100);
				column.setMinWidth(60);
				break;
			case 1:
				column.setMaxWidth(220);
				column.setMinWidth(60);
				break;
			case 2:
				column.setMaxWidth(320);
				column.setMinWidth(160);
				break;
			case 3:
				column.setMaxWidth(1220);
				column.setMinWidth(80);
				break;
			default:
				column.setMinWidth(0);
				break;
			}
		}
		reportTable.setCellSelectionEnabled(false);
		reportTable.setColumnSelectionAllowed(false);
		reportTable.setRowSelectionAllowed(true);

		JScrollPane scrollpane = new JScrollPane(reportTable);
		scrollpane.setPreferredSize(new Dimension(580, 240));

		/*****************/
		/* CHART */
		/*****************/

		// Runden Durchschnitt
		avval = avval / timesvals.length;

		// avval now holds the mean segment time in seconds; with no segments the division 0.0 / 0
		// leaves NaN.
		XYSeriesCollection dataset = new XYSeriesCollection();
		XYSeries xy1, xy2, xy3;

		// Plain mode plots each segment's time against flat average and reference lines. Simulator
		// mode plots running totals of the actual, target and reference times.
		if (lapsTime == 0.0) {
			xy1 = new XYSeries(local.getBundleStr("gps.lapstimename"));
			xy2 = new XYSeries("AV " + Utils.formatTimeMMSS(avval) + " [min]");
			xy3 = new XYSeries("OPT " + Utils.formatTimeMMSS(optival)
					+ " [min]");
		} else {
			// LapTimeSimulator
			xy1 = new XYSeries(local.getBundleStr("gps.lapstotaltime"));
			xy2 = new XYSeries(local.getBundleStr("gps.lapsoptimaltime"));
			xy3 = new XYSeries(local.getBundleStr("gps.lapsoptimaltime2"));
		}

		double maxVal = 0.0;
		double minVal = 0.0;
		double sumVal = 0.0;
		double sumAVval = 0.0;
		double sumOptival = 0.0;

		for (int i = 0; i < noLaps; i++) {
			if (lapsTime == 0.0) {
				avvalues[i] = avval;
				optivalues[i] = optival;

				if (timesvals[i] > maxVal)
					maxVal = timesvals[i];
				// 0.0 doubles as "unset", so the first segment time becomes the starting minimum.
				// In simulator mode minVal stays 0 and the axis starts at zero.
				if ((timesvals[i] < minVal) || (minVal == 0.0))
					minVal = timesvals[i];

				xy1.add((i + 1), (timesvals[i] / 60));
				xy2.add((i + 1), (avvalues[i] / 60));
				xy3.add((i + 1), (optivalues[i] / 60));
			} else {
				// LapTimSimulator
				sumAVval += lapsTime;
				sumOptival += optival;
				sumVal += timesvals[i];

				// The axis top follows the larger cumulative value of actual and target time, and
				// the last iteration's value wins.
				maxVal = sumVal;
				if (sumAVval > maxVal)
					maxVal = sumAVval;

				xy1.add((i + 1), (sumVal / 60));
				xy2.add((i + 1), (sumAVval / 60));
				xy3.add((i + 1), (sumOptival / 60));
			}
		}

		// Adds a minute of headroom, then rounds to a whole minute: 437 s becomes 497, 497 / 60
		// rounds to 8, giving 480.
		maxVal += 60.0;
		maxVal = (Math.round(maxVal / 60) * 60);

		dataset.addSeries(xy1);
		dataset.addSeries(xy2);
		dataset.addSeries(xy3);

		JFreeChart chart = ChartFactory.createXYLineChart(null, null, null,
				dataset, PlotOrientation.VERTICAL, true, // legend?
				true, // tooltips?
				false); // URLs?

		chart.setAntiAlias(true);

		// Background
		chart.setBackgroundPaint(Color.lightGray);

		// Series 0, the measured times, keeps its point markers; the other two series are drawn as
		// lines only.
		XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();

		// gelb
		renderer.setSeriesShapesVisible(1, false);
		renderer.setSeriesShapesVisible(2, false);
		renderer.setSeriesPaint(0, Color.yellow);

		// rot
		renderer.setSeriesPaint(1, Color.red);

		// blau
		renderer.setSeriesPaint(2, Color.blue);

		XYPlot plot = (XYPlot) chart.getXYPlot();
		plot.setRenderer(renderer);

		// The values were converted to minutes when added, so the axis bounds are in minutes too.
		plot.getRangeAxis().setRange((int) (minVal / 60), (int) (maxVal / 60));
		plot.getRangeAxis().setLabel("min");
		plot.getRangeAxis().setLabelFont(
				new Font(plot.getRangeAxis().getTickLabelFont().getName(),
						Font.PLAIN, 12));
		plot.getRangeAxis().setTickLabelFont(
				new Font(plot.getRangeAxis().getTickLabelFont().getName(),
						Font.PLAIN, 10));

		plot.getDomainAxis().setTickLabelFont(
				new Font(plot.getDomainAxis().getTickLabelFont().getName(),
						Font.PLAIN, 10));
		plot.getDomainAxis().setStandardTickUnits(
				NumberAxis.createIntegerTickUnits());

		plot.setBackgroundPaint(this.settings.getDiagramBgColor());

		// Each mode keeps its own chart panel, so building one leaves the other from an earlier
		// call in place.
		if (lapsTime == 0.0)
			chartPanel1 = new ChartPanel(chart);
		else
			chartPanel2 = new ChartPanel(chart);

		// In panel mode no preferred size is set, leaving the size to the embedding layout.
		if (!panelMode) {
			if (lapsTime == 0.0)
				chartPanel1.setPreferredSize(new Dimension(580, 200));
			else
				// LapTimeSimulator
				chartPanel2.setPreferredSize(new Dimension(580, 500));
		}

		JLabel title = Utils.createLargeLabel(local
				.getBundleStr("gps.lapstitel"), Color.black);
		title.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);

		// In panel mode the method ends here, with the components built.
		if (!panelMode) {

			Object[] message = new Object[1];

			/*****************/
			/* TOPPANEL */
			/*****************/

			JPanel toppanel = new JPanel();
			toppanel.setLayout(new BorderLayout());

			JPanel titlePanel = new JPanel();
			titlePanel.setLayout(new BorderLayout());
			titlePanel.add(title, BorderLayout.NORTH);
			// With a lap table present the title is left out, and the tab label carries it
			// instead.
			if (lapTable == null) {
				toppanel.add(titlePanel, BorderLayout.NORTH);
			}

			JPanel mainpanel = new JPanel();
			mainpanel.setLayout(new BorderLayout());
			if (lapsTime == 0.0) {
				mainpanel.add(scrollpane, BorderLayout.NORTH);
				mainpanel.add(chartPanel1, BorderLayout.CENTER);
			} else {
				mainpanel.add(new JLabel(local
						.getBundleStr("gps.lapstimedesc")), BorderLayout.NORTH);
				mainpanel.add(chartPanel2, BorderLayout.CENTER);
			}
			toppanel.add(mainpanel, BorderLayout.CENTER);

			JTabbedPane topPane = null;
			if (lapTable != null) {
				topPane = new JTabbedPane();
				topPane.addTab(local.getBundleStr("gps.lapstitel"), null,
						toppanel);
				topPane.addTab(local.getBundleStr("gps.laps2Label"), null,
						lapTable);
				topPane.setSelectedIndex(startTab);
				message[0] = topPane;
			} else {
				message[0] = toppanel;
			}

			/*****************/
			/* DIALOGPANEL */
			/*****************/

			int ret = 0;

			// option labels, the fourth one (index 3) is preselected
			Object[] options = local.getBundleStr(
					"gps.lapoptions").split(",");

			// The bundle string needs at least four comma-separated labels, since options[3] is
			// the default. The returned index selects a branch below; any other value, such as
			// closing the dialog, ends the method.
			ret = JOptionPane.showOptionDialog(parent, message, local
					.getBundleStr("gps.lapsLabel"),
					JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE,
					null, options, options[3]);

			startTab = 0;

			// change lap Size
			if (ret == 0) {
				// Cancelling leaves laps at 1, so the report is rebuilt with 1 as segment length.
				// Non-numbers and values of 0 or less also fall back to 1 and show an error.
				String inpStr = "";
				int laps = 1;

				try {
					inpStr = JOptionPane.showInputDialog(parent, local
							.getBundleStr("gps.lapsenter"), Integer
							.valueOf(lapSize));
					if (inpStr != null)
						laps = Integer.parseInt(inpStr);
				} catch (Exception ex) {
					laps = 1;
					JOptionPane.showMessageDialog(parent, local
							.getBundleStr("illegalValue") + inpStr, "Error",
							JOptionPane.ERROR_MESSAGE);
				}
				if (laps <= 0) {
					laps = 1;
					JOptionPane.showMessageDialog(parent, local
							.getBundleStr("illegalValue") + inpStr, "Error",
							JOptionPane.ERROR_MESSAGE);
				}
				// This recursive call rebuilds everything and shows the dialog again with the new
				// segment length.
				this.calculate(laps, 0.0);
				return;
			}

			// LAPTIMESIMULATION
			else if (ret == 1) {
				String lapstimeStr = "";

				try {
					String mtitle = local.getBundleStr("gps.lapsmarathon");
					String[] mlist = { local.getBundleStr("gps.lapstime"),
							mtitle + " < 5 h    (7:05 min/km)",
							mtitle + " < 4:30 h (6:20 min/km)",
							mtitle + " < 4 h    (5:40 min/km)",
							mtitle + " < 3:30 h (4:50 min/km)",
							mtitle + " < 3 h    (4:15 min/km)",
							mtitle + " < 2:30 h (3:30 min/km)" };

					// The first entry means free input from the text field; each preset carries a
					// pace in parentheses.
					JComboBox combo = new JComboBox<String>(mlist);
					combo.setSelectedIndex(0);
					JPanel panel = new JPanel();
					panel.add(combo);

					// The text field is prefilled with the current average as mm:ss.
					lapstimeStr = (String) JOptionPane
							.showInputDialog(parent, panel, Utils
									.formatTimeMMSS(avval));

					// A preset overrides whatever was typed, taking the text between "(" and the
					// next space, e.g. "5:40". The first entry has no "(", so the typed text is
					// kept.
					String combostr = (String) combo.getSelectedItem();
					int pos = combostr.indexOf("(");
					if ((combostr != null) && (pos > 0)) {
						lapstimeStr = combostr.substring(pos + 1, combostr
								.indexOf(" ", pos));
					}

					// Reached only when the input was cancelled with the first entry selected; it
					// returns to the plain view.
					if (lapstimeStr == null) {
						this.calculate(lapSize, 0.0);
						return;
					}

					// mm:ss becomes seconds, e.g. 5:40 gives 5 * 60 + 40 = 340. A single number is
					// taken as minutes, and seconds outside 0..60 or any parse failure give 0.
					String[] toks = lapstimeStr.split(":");
					if (toks.length == 2) {
						int intVal = Integer.parseInt(toks[1]);
						if ((intVal < 0) || (intVal > 60))
							lapsTime = 0;
						else
							lapsTime = Integer.parseInt(toks[0]) * 60.0
									+ intVal;
					} else {
						lapsTime = Integer.parseInt(toks[0]) * 60.0;
					}
				} catch (Exception ex) {
					lapsTime = 0;
				}

				// A target above one hour per segment is rejected as zero.
				if ((lapsTime < 0) || (lapsTime > 3600))
					lapsTime = 0.0;

				// A zero target shows the error, and the call below then shows the plain view.
				if (lapsTime == 0)
					JOptionPane.showMessageDialog(parent, local
							.getBundleStr("illegalValue")
							+ lapstimeStr, "Error",
							JOptionPane.ERROR_MESSAGE);
				this.calculate(lapSize, lapsTime);
				return;
			} else if (ret == 2) {
				// Recomputes after the settings dialog so that a changed reference time is used.
				UIUtils.callSettingsDialog(parent, local
						.getBundleStr("settings.Item.TrainzoneSettingsTab"));
				this.calculate(lapSize, lapsTime);
			}

		}
	}

	/**
	 * Returns the difference of the two timestamps in seconds, not minutes.
	 */
	private double getLapDiffInMin(TrackPoint from, TrackPoint to) {

		return (to.getDateTimeInSec() - from.getDateTimeInSec());

	}

	public boolean isPanelMode() {
		return panelMode;
	}

	/**
	 * Must be set before calculate to suppress the dialogs.
	 */
	public void setPanelMode(boolean panelMode) {
		this.panelMode = panelMode;
	}

	public double getAvval() {
		return avval;
	}

	public void setAvval(double avval) {
		this.avval = avval;
	}

	public JTable getReportTable() {
		return reportTable;
	}

	public void setReportTable(JTable reportTable) {
		this.reportTable = reportTable;
	}

	public ChartPanel getChartPanel1() {
		return chartPanel1;
	}

	public void setChartPanel1(ChartPanel chartPanel1) {
		this.chartPanel1 = chartPanel1;
	}

	public ChartPanel getChartPanel2() {
		return chartPanel2;
	}

	public void setChartPanel2(ChartPanel chartPanel2) {
		this.chartPanel2 = chartPanel2;
	}

	public LapTable getLapTable() {
		return lapTable;
	}

	public void setLapTable(LapTable lapTable) {
		this.lapTable = lapTable;
	}

	public int getStartTab() {
		return startTab;
	}

	public void setStartTab(int startTab) {
		this.startTab = startTab;
	}
}
