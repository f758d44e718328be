/*
 * Runs the whole application through an AppFixture whose logbook holds two bike workouts in the
 * current year, opens each report menu item and checks that the window it opens shows values
 * computed from those workouts. The method shown collects every visible text of a component tree:
 * labels, text components, table cells, and the data of both JFreeChart panels and the program's
 * own chart panels. The method assertShows then requires each expected string to be the start of
 * some collected entry. Reports are opened and disposed one at a time, because each report window
 * is found as the showing window other than the main frame. The search, overview, diagram and
 * statistic tabs are then checked the same way.
 */
package de.dalvatec.core;

import static de.dalvatec.core.AppFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.lang.reflect.Field;

import de.dalvatec.graphic.MultiChart;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.PieDataset;
import org.jfree.data.xy.XYDataset;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Overview, statistics, diagrams and reports show values computed from the workouts. */
class ReportTest {
	/**
	 * JUnit injects a new temporary directory for each test, and it is the only path handed to the
	 * fixture.
	 */
	@TempDir
	Path tmp;

	/** the texts and numbers a window shows: labels, text, table cells, chart data */
	@SuppressWarnings("unchecked")
	static List<String> shown(java.awt.Component w) {
		// Entries are collected in this order: labels, text components, table cells, then chart
		// values; the statistic checks at the end rely on table cells following the labels.
		List<String> out = new ArrayList<>();
		// Null or blank labels are left out, but text components are added even when empty.
		for (JLabel l : find(w, JLabel.class))
			if (l.getText() != null && !l.getText().trim().isEmpty())
				out.add(l.getText());
		for (JTextComponent t : find(w, JTextComponent.class))
			out.add(t.getText());
		// Cells are read through getValueAt in view order, row by row, and a null cell becomes the
		// text "null" through String.valueOf.
		for (JTable t : find(w, JTable.class))
			for (int r = 0; r < t.getRowCount(); r++)
				for (int c = 0; c < t.getColumnCount(); c++)
					out.add(String.valueOf(t.getValueAt(r, c)));
		for (ChartPanel p : find(w, ChartPanel.class))
			out.addAll(values(p.getChart().getPlot()));
		// Reflection reads the field chart of the panel's runtime class and the field data of
		// MultiChart; each double is turned into text with v + "", so 500 becomes "500.0".
		for (de.dalvatec.graphic.ChartPanel p : find(w, de.dalvatec.graphic.ChartPanel.class))
			try {
				Field chart = p.getClass().getDeclaredField("chart");
				chart.setAccessible(true);
				Field data = MultiChart.class.getDeclaredField("data");
				data.setAccessible(true);
				Object multi = chart.get(p);
				// A panel whose chart is still null adds nothing.
				if (multi != null)
					for (MultiChart.ChartData d : (List<MultiChart.ChartData>) data.get(multi))
						for (double v : d.values)
							out.add(v + "");
			} catch (ReflectiveOperationException e) {
				// A missing or inaccessible field fails the test as an AssertionError rather than
				// a checked exception.
				throw new AssertionError(e);
			}
		return out;
	}

	/**
	 * XY plots give the y value of every item of every series, category plots give every cell, and
	 * pie plots give key=value pairs such as "Road bike=70.0"; any other plot type gives an empty
	 * list.
	 */
	static List<String> values(Plot plot) {
		List<String> out = new ArrayList<>();
		if (plot instanceof XYPlot)
			for (int i = 0; i < ((XYPlot) plot).getDatasetCount(); i++) {
				XYDataset d = ((XYPlot) plot).getDataset(i);
				if (d != null)
					for (int s = 0; s < d.getSeriesCount(); s++)
						for (int j = 0; j < d.getItemCount(s); j++)
							out.add(d.getYValue(s, j) + "");
			}
		else if (plot instanceof CategoryPlot)
			for (int i = 0; i < ((CategoryPlot) plot).getDatasetCount(); i++) {
				CategoryDataset d = ((CategoryPlot) plot).getDataset(i);
				if (d != null)
					for (int r = 0; r < d.getRowCount(); r++)
						for (int c = 0; c < d.getColumnCount(); c++)
							out.add(d.getValue(r, c) + "");
			}
		else if (plot instanceof PiePlot) {
			PieDataset d = ((PiePlot) plot).getDataset();
			for (int i = 0; i < d.getItemCount(); i++)
				out.add(d.getKey(i) + "=" + d.getValue(i));
		}
		return out;
	}

	/**
	 * Matching is by prefix, so "56.18" also matches a longer number such as "56.1875"; an empty
	 * expected array always passes.
	 */
	static void assertShows(List<String> shown, String... expected) {
		for (String e : expected)
			assertTrue(shown.stream().anyMatch(v -> v.startsWith(e)), e + " not in " + shown);
	}

	@Test
	void viewsAndReportsShowValuesOfTheWorkouts() throws Exception {
		// The workouts are dated in the current year, so the per-year views and this year's
		// statistic row include them, e.g. 30 + 40 = 70 km and 200 + 300 = 500 m.
		String y = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
		try (AppFixture f = new AppFixture(tmp).account(true)
				.logbook(tour("02.01." + y, "Morning", "01:00:00", 30, 200, 130, "Bike", "Training"),
						tour("03.01." + y, "Race", "01:20:00", 40, 300, 150, "Bike", "Race"))
				.start()) {
			// menu item report n: what it shows (reports 14, 15 and 16 are calculators)
			String[][] expected = { {}, { "Road bike=70.0" }, { "70.0 km", "500 m" }, { "03.01." + y }, { "56.18" },
					{ "30.0" }, { "Race" }, { "km calculated" }, { "150.0" }, { "170 bpm", "140 bpm" }, { "80.0" },
					{ "Bike=70.0" }, { "00:42:11" }, {}, {}, {}, {}, { "18.0" }, { "Race=40.0", "Training=30.0" },
					{ "80.0" }, { "0.0" }, {}, { "130.0", "150.0" }, { "2.0" }, { "200.0", "300.0" } };
			// Index 0 is unused because menu items start at report1; report13 is the search,
			// checked separately below, and report16 is not opened.
			for (int n = 1; n < expected.length; n++) {
				if (n == 13 || n == 16)
					continue;
				f.action("report" + n);
				// The last showing window that is not the main frame is taken as the report;
				// disposing each report after its check keeps this lookup unambiguous for the next
				// one.
				Window report = null;
				for (Window w : Window.getWindows())
					if (w != f.frame && w.isShowing())
						report = w;
				assertNotNull(report, "report" + n);
				assertShows(shown(report), expected[n]);
				run(report::dispose);
			}
			// the search selects what it finds in the logbook table
			f.action("report13");
			Window search = null;
			for (Window w : Window.getWindows())
				if (w != f.frame && w.isShowing())
					search = w;
			// An effectively final copy lets the lambda below use the found window.
			Window searchWindow = search;
			run(() -> {
				find(searchWindow, JTextField.class).get(0).setText("race");
				click(searchWindow, "Search");
			});
			JTable table = find(find(f.app(), BxpTable.class).get(0), JTable.class).get(0);
			// Polls up to 50 times at 100 ms, about 5 s, until a row is selected; if none is
			// selected, the assertions below fail.
			for (int i = 0; i < 50 && table.getSelectedRowCount() < 1; i++)
				Thread.sleep(100);
			assertShows(shown(searchWindow), "03.01." + y);
			assertEquals(1, table.getSelectedRowCount());
			// The selected view row is converted to the model index before column 1 is read, so a
			// sorted table still yields "Race".
			assertEquals("Race", table.getModel().getValueAt(table.convertRowIndexToModel(table.getSelectedRow()), 1));

			run(() -> f.app().activateTab("tab1Label"));
			assertShows(shown(find(f.app(), Overview.class).get(0)), "70", "500", "01:20:00");
			run(() -> f.app().activateTab("tab3Label"));
			Diagram diagram = find(f.app(), Diagram.class).get(0);
			assertShows(shown(diagram), "500.0");
			// the month view's axis: the twelve month names
			run(() -> {
				// Painting into an off-screen image runs the diagram's drawing code for the month
				// view without showing it on screen.
				find(diagram, JList.class).get(0).setSelectedIndex(1);
				diagram.paint(new BufferedImage(diagram.getWidth(), diagram.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
			});
			run(() -> f.app().activateTab("tab4Label"));
			Statistic tab = find(f.app(), Statistic.class).get(0);
			List<String> statistic = shown(tab);   // the table's cells come last, after the renderers' labels
			// lastIndexOf(y) finds this year's row label among the table cells, which come last;
			// the next cell is January's distance, 30 + 40 = 70.
			assertEquals("70", statistic.get(statistic.lastIndexOf(y) + 1));   // January
			run(() -> find(tab, JList.class).get(0).setSelectedIndex(2));   // time: 1:00 + 1:20
			statistic = shown(tab);
			// The cell is trimmed before it is compared.
			assertEquals("0T 02:20", statistic.get(statistic.lastIndexOf(y) + 1).trim());
		}
	}
}
