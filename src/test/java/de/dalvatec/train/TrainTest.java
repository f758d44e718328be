/*
 * The tests build the full DalvaTec main panel on the EDT over a temp data directory and drive the
 * training plan tab through its jobs (new, add and remove unit, milestone, move, generate, report,
 * graphic) as well as through TrainPlanModel directly. Results are read from the JTreeTable, from
 * the week rows' totals and from train.ini. Modal option panes are answered by an Answer thread
 * that polls the open windows, runs a Fill callback on the EDT against the first JOptionPane it
 * finds and then sets OK. Each test starts the Answer before the job that opens the dialog and
 * calls check after it. restart builds a new panel on the same directory, which is how persistence
 * is checked.
 */
package de.dalvatec.train;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import de.dalvatec.core.BxpCalendar;
import de.dalvatec.core.DalvaTec;
import de.dalvatec.datamodel.TourEntry;
import de.dalvatec.graphic.ChartPanel;
import de.dalvatec.graphic.MultiChart;
import de.dalvatec.ui.InputField;
import de.dalvatec.view.AppNotify;

/**
 * The jobs of the training plan tab (train.Train, tab 5 of the main window) on the logbook of a
 * temporary data directory. Modal dialogs are answered by a thread that fills the JOptionPane.
 */
@Timeout(60)
class TrainTest {

	@TempDir
	Path dir;

	/**
	 * The three fields are replaced on every restart, so after a restart they point at the new
	 * panel and its model.
	 */
	DalvaTec bxp;
	TrainPlanModel plan;
	JTreeTable table;

	/** the main window: the login screen hands the main panel a frame that can sign off and on */
	static class Frame extends JFrame implements AppNotify {
		private static final long serialVersionUID = 1L;
		public void signOff() {}
		public void signIn(String user, String path, int mode) {}
	}

	@BeforeEach
	void start() throws Throwable {
		System.setProperty("user.home", dir.toString());
		restart();
	}

	void restart() throws Throwable {
		// Built on the EDT because the constructor creates Swing components.
		edt(() -> bxp = new DalvaTec(new Frame(), "test", dir.toString(), 0, ""));
		plan = bxp.data.getTrainModel();
		// The first JTreeTable found under the train panel is the plan table that the row and
		// column helpers read.
		table = all(bxp.train, JTreeTable.class).get(0);
	}

	// ---------------------------------------------------------------- jobs

	@Test
	void unitsAndMilestonesAreCreatedCopiedDeletedAndWeekTotalsFollow() throws Throwable {
		// new unit (button "New unit"): 90 min GA1 on Wednesday 12.3.2025
		Answer a = answer(p -> {
			// Index 0 of the message holds the area combo box and index 4 the container with the
			// minutes field, as both new-unit dialogs in these tests use them.
			Object[] m = (Object[]) p.getMessage();
			((JComboBox<?>) m[0]).setSelectedItem("GA1");
			all((Container) m[4], InputField.class).get(0).setText("90");
		});
		edt(() -> bxp.train.createTrainEntry(date(2025, 3, 12, 10)));
		a.check();
		// 12 March 2025 lies in ISO week 11 (Monday 10 to Sunday 16 March), so the 90 minutes show
		// in the week row.
		assertEquals(90, value("2025 W11", "GA1"));

		// add a unit after the selected one (button "Add unit"): Thursday
		select("2025-03-12 10:00:00;Bike");
		edt(() -> bxp.train.newEntry());
		// The added unit lands one day after the selected Wednesday.
		int thu = row("2025-03-13 10:00:00;Bike");
		assertEquals("Thursday", table.getValueAt(thu, 0));

		// minutes per area typed into the table; the week row shows the sums
		edt(() -> table.setValueAt(45, thu, col("GA2")));
		int wed = row("2025-03-12 10:00:00;Bike");
		edt(() -> table.setValueAt(30, wed, col("GA1")));
		edt(() -> table.setValueAt(2000, thu, col("KA"))); // more than a day: 0
		// A week row sums its units per area: Thursday has 45 GA2, and the 2000 KA minutes exceed
		// the 1440 of a day, so they count as 0.
		assertEquals(45, value("2025 W11", "GA2"));
		assertEquals(0, value("2025 W11", "KA"));
		assertEquals(30, value("2025 W11", "GA1"));

		// milestone at the end of the selected week
		select("2025 W11");
		edt(() -> bxp.train.insertMilestone());
		// Sunday 16 March 00:00 closes week 11.
		assertTrue(row("Milestone 2025-03-16 00:00:00") > 0);

		// delete the Thursday unit and the milestone
		select("2025-03-13 10:00:00;Bike");
		edt(() -> bxp.train.removeEntry());
		select("Milestone 2025-03-16 00:00:00");
		edt(() -> bxp.train.removeEntry());
		assertEquals(-1, row("2025-03-13 10:00:00;Bike"));
		assertEquals(-1, row("Milestone 2025-03-16 00:00:00"));
		// With the Thursday unit gone, its 45 GA2 minutes leave the week sum, while Wednesday's 30
		// GA1 remain.
		assertEquals(0, value("2025 W11", "GA2"));
		assertEquals(30, value("2025 W11", "GA1"));
	}

	@Test
	void movePlanShiftsTheRangeBetweenTwoMilestones() throws Throwable {
		// Units on 4 and 12 March lie between the milestones of 2 and 16 March; the one on 18
		// March lies after them.
		plan.createMilestone(date(2025, 3, 2, 0), "from");
		plan.createTrainEntry(date(2025, 3, 4, 9), data("GA1", "60"), "Bike");
		plan.createTrainEntry(date(2025, 3, 12, 9), data("KA", "30"), "Bike");
		plan.createMilestone(date(2025, 3, 16, 0), "to");
		plan.createTrainEntry(date(2025, 3, 18, 9), data("ST", "20"), "Bike");

		Answer a = answer(p -> {
			List<JComboBox> boxes = all(p, JComboBox.class);
			boxes.get(0).setSelectedIndex(1); // from: first milestone
			boxes.get(1).setSelectedIndex(2); // to: second milestone
			boxes.get(2).setSelectedIndex(0); // all activities
			all(p, InputField.class).get(0).setText("+2");
		});
		edt(() -> bxp.train.movePlan());
		a.check();

		// The +2 moves by two weeks: 4 March lands in week 12 and 12 March in week 13, and the
		// closing milestone moves from 16 to 30 March.
		assertEquals(60, value("2025 W12", "GA1"));
		assertEquals(30, value("2025 W13", "KA"));
		assertTrue(row("Milestone 2025-03-16 00:00:00") < 0 && row("Milestone 2025-03-30 00:00:00") > 0);
		assertTrue(row("2025-03-18 09:00:00;Bike") > 0); // after the range: stays
		String file = new String(Files.readAllBytes(dir.resolve("train.ini")), "UTF-8");
		// 26 March holds the moved unit of 12 March, and the unit of 4 March moved away.
		assertTrue(file.contains("[2025-03-18 09:00:00;Bike]") && file.contains("[2025-03-26 09:00:00;Bike]"));
		assertTrue(!file.contains("[2025-03-04 09:00:00;Bike]") && !file.contains("[Milestone 2025-03-02 00:00:00]"));
	}

	@Test
	void generatePlanInBothModes() throws Throwable {
		// compensation: 6 weeks, up to 14 h, on Tu, Th, Sa, Su (the dialog's preset)
		Answer a = answer(p -> all(p, InputField.class).get(4).setText("6"));
		edt(() -> bxp.train.generatePlan());
		a.check();
		// The milestone whose comment ends with End marks the last week of the generated plan,
		// counted back five weeks to the first of six.
		Calendar lastSunday = milestone("End");
		assertEquals(Calendar.SUNDAY, lastSunday.get(Calendar.DAY_OF_WEEK));
		Calendar week1 = TrainEntry.getMonday(lastSunday);
		week1.add(Calendar.WEEK_OF_YEAR, -5);
		Calendar week2 = (Calendar) week1.clone();
		week2.add(Calendar.WEEK_OF_YEAR, 1);
		// week 1 at 60 %, week 2 at 80 % of the rising weekly time, split by the zone plans
		assertEquals("{GA1=90, K0=60, WSA=60}", totals(week1));
		assertEquals("{GA1=150, GA2=60, KA=30, SK=15, ST=15, WSA=90}", totals(week2));
		assertEquals(4, plan.getWeekByDate(week2).getChildCount());

		// Removing the root's rows empties the plan before the second mode, so the totals compare
		// only the new plan.
		edt(() -> plan.removeRow(plan.getRoot()));
		// permanent: 2 weeks, 14 h spread evenly as GA2
		a = answer(p -> {
			all(p, JCheckBox.class).get(8).doClick();
			all(p, InputField.class).get(4).setText("2");
		});
		edt(() -> bxp.train.generatePlan());
		a.check();
		Calendar end = TrainEntry.getMonday(milestone("End"));
		// 14 h times 60 gives 840 minutes, all in GA2.
		assertEquals("{GA2=840}", totals(end));
		end.add(Calendar.WEEK_OF_YEAR, -1);
		assertEquals("{GA2=840}", totals(end));
		assertEquals(4, plan.getWeekByDate(end).getChildCount());
	}

	@Test
	void reportComparesPlanAndLogbookBetweenTwoMilestones() throws Throwable {
		planWithTours();
		Answer a = answer(p -> {
			TrainReportDialog report = (TrainReportDialog) ((Object[]) p.getMessage())[0];
			List<JComboBox> boxes = all(report, JComboBox.class);
			boxes.get(0).setSelectedIndex(1);
			boxes.get(1).setSelectedIndex(2);
			List<InputField> f = all(report, InputField.class);
			// The dialog's fields start with total planned and total done hours, then three fields
			// per area (planned, done, percent) in getAreaVal order; hence the offset 2 plus 3
			// times the area index.
			int ga1 = 2 + 3 * Arrays.asList(plan.getAreaVal()).indexOf("GA1");
			// total planned h, done h; GA1: planned, done, %
			assertEquals("5 3 3 2 66", f.get(0).getText() + " " + f.get(1).getText() + " " + f.get(ga1).getText() + " "
					+ f.get(ga1 + 1).getText() + " " + f.get(ga1 + 2).getText());
			// Between the milestones: planned 120 + 60 GA1 + 120 GA2 = 300 min = 5 h, done 3
			// one-hour tours; GA1 planned 3 h, done 2 h, 2/3 shown as 66. To the end of the plan
			// the 600 min and the 5 h tour of 18 March add up to 15 and 8.
			boxes.get(1).setSelectedIndex(0); // to the end of the plan: its last week counts
			assertEquals("15 8", f.get(0).getText() + " " + f.get(1).getText());
		});
		edt(() -> bxp.train.report());
		a.check();
	}

	@Test
	void graphicShowsPlanAndLogbookPerWeekBetweenTwoMilestones() throws Throwable {
		planWithTours();
		Answer a = answer(p -> {
			TrainGraphicDialog graphic = (TrainGraphicDialog) ((Object[]) p.getMessage())[0];
			List<JComboBox> boxes = all(graphic, JComboBox.class);
			boxes.get(0).setSelectedIndex(1);
			boxes.get(1).setSelectedIndex(2);
			ChartPanel panel = all(graphic, ChartPanel.class).get(0);
			MultiChart chart = (MultiChart) get(panel, ChartPanel.class, "chart");
			// 2 March 2025 is a Sunday in ISO week 9, so the range covers weeks 9 to 11.
			assertEquals("[W9, W10, W11]", Arrays.toString((String[]) get(chart, MultiChart.class, "xaxisTitles")));
			Vector<?> data = (Vector<?>) get(chart, MultiChart.class, "data");
			int ga1 = Arrays.asList(plan.getAreaVal()).indexOf("GA1"), ga2 = Arrays.asList(plan.getAreaVal()).indexOf("GA2");
			int areas = plan.getAreaVal().length;
			// The first getAreaVal().length series hold planned minutes per area, the next as many
			// hold done minutes: GA1 planned 120 in week 10 and 60 in week 11, done 60 in each.
			assertEquals("[0.0, 120.0, 60.0] [0.0, 0.0, 120.0] [0.0, 60.0, 60.0] [0.0, 0.0, 60.0]", values(data.get(ga1)) + " "
					+ values(data.get(ga2)) + " " + values(data.get(areas + ga1)) + " " + values(data.get(areas + ga2)));
			assertEquals(2, ((Vector<?>) get(chart, MultiChart.class, "milestones")).size());
			panel.setSize(800, 400);
			// Painting into an offscreen image runs the drawing code without a screen; an
			// exception there is recorded by Answer and rethrown by check.
			panel.paint(new BufferedImage(800, 400, BufferedImage.TYPE_INT_RGB).getGraphics());
		});
		edt(() -> bxp.train.graphic());
		a.check();
	}

	@Test
	void planIsSavedAndReadBackAfterRestart() throws Throwable {
		plan.createMilestone(date(2025, 12, 21, 0), "season");
		// Monday 29 December 2025 starts ISO week 1 of 2026, so this unit and those of 2 January
		// share week 1.
		plan.createTrainEntry(date(2025, 12, 30, 8), data("GA1", "60"), "Bike"); // ISO week 1 of 2026
		plan.createTrainEntry(date(2026, 1, 2, 8), data("GA2", "45"), "Bike");
		plan.createTrainEntry(date(2026, 1, 2, 8), data("KA", "20"), "Run");
		plan.createTrainEntry(date(2026, 1, 7, 8), data("ST", "10"), "Bike");
		TrainNode unit = plan.getWeekByDate(date(2025, 12, 29, 0)).getChild(0);
		plan.setValueAt(75, unit, col("GA1"));
		plan.setValueAt("easy", unit, 3);
		// The only unit of week 2 is removed, and the expected dump after restart drops the week 2
		// line as well.
		plan.removeRow(plan.getWeekByDate(date(2026, 1, 5, 0)).getChild(0));
		String before = dump((TrainNode) plan.getRoot(), "");
		// The GA1 value typed as 75 replaced the 60 of creation in the week sum.
		assertTrue(before.contains("2026 W1 {GA1=75, GA2=45, KA=20}"), before);

		restart();
		// The restarted panel reads train.ini, so equal dumps mean every entry, area value,
		// comment and activity was saved and read back.
		assertEquals(before.replaceAll(" *2026 W2 .*\n", ""), dump((TrainNode) plan.getRoot(), ""));
	}

	/** The calendar (tab 7) shows the plan's units, makes new ones and opens the plan at a day */
	@Test
	void calendarCreatesAndShowsUnitsAndOpensThePlanAtTheirDate() throws Throwable {
		edt(() -> bxp.activateTab("tab7Label"));
		BxpCalendar calendar = all(bxp, BxpCalendar.class).get(0);
		Calendar today = Calendar.getInstance();
		String day = String.valueOf(today.get(Calendar.DAY_OF_MONTH));
		// Calendar day buttons are named by the day of the month, so today's button is found by
		// name and not by its text.
		JButton dayButton = all(calendar, JButton.class).stream().filter(b -> day.equals(b.getName())).findFirst().get();
		assertTrue(!dayButton.getText().contains("<img"));

		// day view, button "Training plan": new unit of 75 min GA1 on that day
		edt(() -> dayButton.doClick());
		Answer a = answer(p -> {
			Object[] m = (Object[]) p.getMessage();
			((JComboBox<?>) m[0]).setSelectedItem("GA1");
			all((Container) m[4], InputField.class).get(0).setText("75");
		});
		edt(() -> button(dayView(), "Training plan").doClick());
		a.check();
		// The unit is looked up by today's date and the current activity, the same keys the
		// calendar used to create it.
		TrainEntry unit = plan.getEntryByDate(TrainEntry.isoCalendar(today), bxp.data.getActActivity());
		assertEquals(75, unit.getTrainArea("GA1"));
		assertTrue(dayButton.getText().contains("<img src='" + bxp.local.getImageURL("train-plan-large")));

		// the unit's link in the day view opens the training plan at that unit
		edt(() -> dayButton.doClick());
		edt(() -> button(dayView(), bxp.data.getActActivity() + " GA1 75 min").doClick());
		// An empty job queued behind the pending EDT events returns only after they ran.
		edt(() -> {}); // the views refresh afterwards
		assertSame(bxp.train, all(bxp, JTabbedPane.class).get(0).getSelectedComponent());
		assertSame(unit, ((TrainNode) table.getTree().getLastSelectedPathComponent()).getEntry());
	}

	// ---------------------------------------------------------------- plans

	/** milestones on 2.3. and 16.3.2025 around units, tours in the logbook in and out of that range */
	void planWithTours() throws Throwable {
		plan.createMilestone(date(2025, 3, 2, 18), "from");
		plan.createTrainEntry(date(2025, 3, 4, 18), data("GA1", "120"), "Bike");
		plan.createTrainEntry(date(2025, 3, 11, 18), data("GA1", "60"), "Bike");
		// This unit falls on the same day and hour as the closing milestone, and the report and
		// graphic checks count it inside the range.
		plan.createTrainEntry(date(2025, 3, 16, 18), data("GA2", "120"), "Bike"); // the day and hour of the milestone
		plan.createMilestone(date(2025, 3, 16, 18), "to");
		plan.createTrainEntry(date(2025, 3, 18, 18), data("GA2", "600"), "Bike");
		tour("05.03.2025", "01:00:00", "GA1");
		tour("12.03.2025", "01:00:00", "GA1");
		tour("16.03.2025", "01:00:00", "GA2");
		tour("18.03.2025", "05:00:00", "GA2");
	}

	/**
	 * Only date, time, training area and activity are set, enough for the plan comparisons; tours
	 * use dd.MM.yyyy dates.
	 */
	void tour(String date, String tm, String area) {
		TourEntry e = new TourEntry();
		e.date = date;
		e.tm = tm;
		e.trainevent = area;
		e.activity = "Bike";
		bxp.data.newEntry(e);
	}

	// ---------------------------------------------------------------- helpers

	static Calendar date(int y, int m, int d, int h) {
		// clear zeroes every field, including milliseconds, so equal arguments give equal
		// calendars; Calendar months count from 0, hence m - 1.
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(y, m - 1, d, h, 0, 0);
		return TrainEntry.isoCalendar(c);
	}

	static Hashtable<String, String> data(String area, String minutes) {
		Hashtable<String, String> h = new Hashtable<String, String>();
		h.put(area, minutes);
		return h;
	}

	int col(String area) {
		// Area columns start at 5 and follow the order of getAreaVal.
		return 5 + Arrays.asList(plan.getAreaVal()).indexOf(area);
	}

	/** row of the node with this section name, all weeks expanded; -1 if there is none */
	int row(String section) throws Exception {
		// A one-element array carries the result out of the lambda; with several matching rows the
		// last one wins.
		int[] r = { -1 };
		edt(() -> {
			// Expanding first gives the units inside weeks their own rows, so row numbers match
			// what select clicks.
			bxp.train.expandAll();
			for (int i = 0; i < table.getTree().getRowCount(); i++)
				if (((TrainNode) table.getTree().getPathForRow(i).getLastPathComponent()).getEntry().getSectionName()
						.equals(section))
					r[0] = i;
		});
		return r[0];
	}

	void select(String section) throws Exception {
		int r = row(section);
		assertTrue(r >= 0, section);
		edt(() -> table.setRowSelectionInterval(r, r)); // a click on the row
	}

	/** value shown in the table in the row of the section and the column of the area */
	int value(String section, String area) throws Exception {
		return (Integer) table.getValueAt(row(section), col(area));
	}

	String totals(Calendar monday) {
		// Zero areas are skipped and the TreeSet sorts the keys, so the text is stable, as in
		// {GA1=90, K0=60, WSA=60}.
		TrainEntry week = plan.getWeekByDate(monday).getEntry();
		StringBuilder s = new StringBuilder();
		for (String area : new java.util.TreeSet<String>(week.getTrainData().keySet()))
			if (week.getTrainArea(area) != 0)
				s.append(s.length() > 0 ? ", " : "").append(area).append('=').append(week.getTrainArea(area));
		return "{" + s + "}";
	}

	Calendar milestone(String comment) {
		TrainNode root = (TrainNode) plan.getRoot();
		// Only the direct children of the root are searched, so a milestone is found only at that
		// level.
		for (int i = 0; i < root.getChildCount(); i++)
			if (root.getChild(i).getEntry().isMilestone() && root.getChild(i).getEntry().getComment().endsWith(comment))
				return root.getChild(i).getEntry().getCalendar();
		throw new AssertionError("no milestone " + comment);
	}

	static String dump(TrainNode n, String ind) {
		TrainEntry e = n.getEntry();
		// TreeMap sorts the area data, and units also print their name, so two dumps of equal
		// trees are equal strings; each level indents by two spaces.
		StringBuilder s = new StringBuilder(ind + e.getSectionName() + " " + new java.util.TreeMap<String, String>(e.getTrainData())
				+ (e.isWeek() || e.isMilestone() ? "" : " " + e.getName()) + "\n");
		for (int i = 0; i < n.getChildCount(); i++)
			s.append(dump(n.getChild(i), ind + "  "));
		return s.toString();
	}

	static String values(Object chartData) throws Exception {
		// Reads the public values field of a chart data object by reflection.
		return Arrays.toString((double[]) chartData.getClass().getField("values").get(chartData));
	}

	static Object get(Object o, Class<?> c, String name) throws Exception {
		// getDeclaredField looks only in the given class, so c must be the class that declares the
		// field, not a subclass.
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static JWindow dayView() {
		// The first showing JWindow is taken as the calendar's day view.
		for (Window w : Window.getWindows())
			if (w instanceof JWindow && w.isShowing())
				return (JWindow) w;
		throw new AssertionError("no day view");
	}

	/**
	 * Matches by component name, not by button text.
	 */
	static JButton button(Container c, String name) {
		for (JButton b : all(c, JButton.class))
			if (name.equals(b.getName()))
				return b;
		throw new AssertionError("no button " + name);
	}

	static <T> List<T> all(Component c, Class<T> cls) {
		// Depth first, including c itself, so the indexes used by the tests follow component
		// order.
		List<T> result = new ArrayList<T>();
		if (cls.isInstance(c))
			result.add(cls.cast(c));
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				result.addAll(all(child, cls));
		return result;
	}

	interface Job {
		void run() throws Exception;
	}

	static void edt(Job job) throws Exception {
		Exception[] e = { null };
		// An exception is carried out of the EDT and rethrown on the test thread; an Error such as
		// a failed assertion reaches the caller wrapped by invokeAndWait.
		SwingUtilities.invokeAndWait(() -> {
			try {
				job.run();
			} catch (Exception ex) {
				e[0] = ex;
			}
		});
		if (e[0] != null)
			throw e[0];
	}

	/** Waits for the next JOptionPane, fills it on the EDT and answers OK. */
	interface Fill {
		void accept(JOptionPane pane) throws Exception;
	}

	static Answer answer(Fill fill) {
		Answer a = new Answer(fill);
		// A daemon thread still polling when a test ends cannot keep the JVM alive.
		a.setDaemon(true);
		a.start();
		return a;
	}

	static class Answer extends Thread {
		final Fill fill;
		/**
		 * Volatile because the fields are written on the Answer thread and the EDT and read by the
		 * test thread in check.
		 */
		volatile Throwable error;
		volatile boolean answered;

		Answer(Fill fill) {
			this.fill = fill;
		}

		public void run() {
			try {
				// At most 200 rounds of 50 ms, about 10 s, to wait for a dialog.
				for (int i = 0; i < 200 && !answered; i++) {
					for (Window w : Window.getWindows()) {
						List<JOptionPane> panes = all(w, JOptionPane.class);
						if (w instanceof JDialog && w.isShowing() && !panes.isEmpty()) {
							// The modal dialog runs its own event loop while the job that opened
							// it still waits in edt, so this EDT call runs while the dialog is
							// showing.
							SwingUtilities.invokeAndWait(() -> {
								try {
									fill.accept(panes.get(0));
								} catch (Throwable t) {
									error = t;
								} finally {
									// OK is set even when fill failed, so the dialog closes and
									// the blocked job can return instead of hanging the test.
									panes.get(0).setValue(JOptionPane.OK_OPTION);
								}
							});
							answered = true;
							break;
						}
					}
					Thread.sleep(50);
				}
			} catch (java.lang.reflect.InvocationTargetException e) {
				error = e.getCause();
			} catch (Throwable t) {
				error = t;
			}
		}

		void check() throws Throwable {
			// The wait matches the polling time; a rethrown error reports its cause before the no
			// dialog check.
			join(10000);
			if (error != null)
				throw error;
			assertTrue(answered, "no dialog");
		}
	}
}
