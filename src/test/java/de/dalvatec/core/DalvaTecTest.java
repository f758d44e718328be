/*
 * Drives the whole application through AppFixture, with imports for its static helpers. Each test
 * builds a temporary account, optionally with a logbook of tours, starts the main window and
 * closes it again through try-with-resources. Actions run on the event thread through run, find
 * walks a component tree for widgets of a type, and f.answer is set up before the action that
 * opens the dialog it handles. The tests cover the main window's layout and filters, every menu
 * and tool bar command, the settings dialog and its persistence across a restart, the help, about
 * and log windows, and signing off and exiting with the files they save.
 */
package de.dalvatec.core;

import static de.dalvatec.core.AppFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JCheckBoxMenuItem;

import javax.swing.JTabbedPane;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.dalvatec.datamodel.PlanningData;
import de.dalvatec.datamodel.TourEntry;
import de.dalvatec.gpsviewer.GPSViewer;
import de.dalvatec.ui.AboutBox;
import de.dalvatec.ui.CheckComboStore;
import de.dalvatec.ui.TextFieldPanel;
import de.dalvatec.ui.WorkerSwingCalls;
import de.dalvatec.user.ui.UserView;
import de.dalvatec.util.ShowScrollBox;
import de.dalvatec.util.SimpleHTMLViewer;

class DalvaTecTest {
	/**
	 * JUnit creates a fresh folder for each test and it is handed to AppFixture, so every test
	 * starts from its own account files.
	 */
	@TempDir
	Path tmp;

	@Test
	void mainWindowWithTabsBarsAndSelection() throws Exception {
		// Four tours over two years, two sports and two types give the filters something to
		// separate: only Old is in the earlier year and only Jog is a run.
		try (AppFixture f = new AppFixture(tmp).account(true)
				.logbook(tour("01.06.2023", "Old", "01:00:00", 20, 100, 0, "Bike", "Training"),
						tour("02.06.2024", "Training ride", "01:00:00", 30, 200, 0, "Bike", "Training"),
						tour("03.06.2024", "Race", "01:00:00", 40, 300, 0, "Bike", "Race"),
						tour("04.06.2024", "Jog", "01:00:00", 10, 50, 0, "Run", "Training"))
				.start()) {
			DalvaTec app = f.app();
			assertSame(app.getMenubar(), f.frame.getJMenuBar());
			assertEquals(7, app.getMenubar().getMenuCount());
			assertSame(app, app.getToolbar().getParent());
			// The first tabbed pane found in the window is taken as the main tab set.
			JTabbedPane tabs = find(app, JTabbedPane.class).get(0);
			assertEquals(10, tabs.getTabCount());
			assertTrue(f.frame.isShowing());

			DynToolBar bar = app.getToolbar();
			// The tour table is the JTable inside the first BxpTable; its row count shows what the
			// tool bar filters let through.
			JTable table = find(find(app, BxpTable.class).get(0), JTable.class).get(0);
			// The checks right after each run rely on the filter having updated the table and the
			// best-performance figures by the time run returns.
			run(() -> bar.toolbarCombo2.setSelectedItem("2024"));
			assertEquals(2, table.getRowCount());   // Bike: Training ride, Race
			assertEquals(90, app.data.getBestperf().kmInsg, 0.01);
			// prev steps one year back, leaving only the tour Old in the table; next then returns
			// to the later year before the sport filter is widened.
			run(() -> bar.prev.doClick(0));
			assertEquals("2023", app.data.getSelectedYear());
			assertEquals(1, table.getRowCount());
			run(() -> bar.next.doClick(0));
			// With every sport selected, the Jog joins the two bike tours of the later year, so
			// three rows show.
			run(() -> bar.toolbarCombo.setSelectedIndex(0));   // all activities
			assertEquals(3, table.getRowCount());
			assertEquals(100, app.data.getBestperf().kmInsg, 0.01);
			// Item 1 of the third combo is the check entry for the type Race; removing it leaves
			// two of the three rows, and the best-performance total falls from 100 to 60.
			CheckComboStore race = (CheckComboStore) bar.toolbarCombo3.getItemAt(1);
			assertEquals("Race", race.getId());
			run(() -> bar.toolbarCombo3.setSelectedItem(race));   // unchecks it
			assertEquals(2, table.getRowCount());
			assertEquals(60, app.data.getBestperf().kmInsg, 0.01);
		}
	}

	/** every item of the menu bar and the tool bar does its job without an exception (exit and sign off: see signOff...) */
	@Test
	void gpsViewerFromTheMenuIsBuiltOnTheEventThread() throws Exception {
		try (AppFixture f = new AppFixture(tmp).account(true).start()) {
			// The recorder is created before the click and closed after the wait, so it covers
			// every window change made while the viewer is being built; its calls set must stay
			// empty.
			WorkerSwingCalls worker = new WorkerSwingCalls();
			run(() -> f.app().getMenubar().getItemByName("gpsViewer").doClick());
			GPSViewer viewer = null;
			// The viewer may appear only later, so all windows are polled every 50 ms for up to
			// ten seconds until a showing GPSViewer turns up; on timeout viewer stays null and
			// assertNotNull fails.
			for (long end = System.currentTimeMillis() + 10000; viewer == null && System.currentTimeMillis() < end; Thread.sleep(50))
				for (Window w : Window.getWindows())
					if (w instanceof GPSViewer && w.isShowing())
						viewer = (GPSViewer) w;
			// Closing before the asserts ends the recording even when an assertion fails.
			worker.close();
			assertNotNull(viewer);
			assertEquals(Collections.emptySet(), worker.calls, "windows changed by a background thread");
		}
	}

	/**
	 * Collects the items of every menu and the tool bar's buttons, clicks each distinct action
	 * command once with the first table row selected, closes whatever windows the click opened and
	 * gathers all failures in one list, so a single assertion reports every broken command.
	 */
	@Test
	void everyMenuAndToolBarItemRuns() throws Exception {
		try (AppFixture f = new AppFixture(tmp).account(true)
				.logbook(tour("01.06.2023", "Old", "01:00:00", 20, 100, 120, "Bike", "Training"),
						tour("02.06.2024", "Training ride", "01:00:00", 30, 200, 130, "Bike", "Training"))
				.start()) {
			DalvaTec app = f.app();
			List<AbstractButton> items = new ArrayList<>();
			// Menu items live in each menu's popup rather than in the menu bar's component tree,
			// so the search starts at every popup.
			for (int i = 0; i < app.getMenubar().getMenuCount(); i++)
				items.addAll(find(app.getMenubar().getMenu(i).getPopupMenu(), JMenuItem.class));
			items.addAll(find(app.getToolbar(), JButton.class));
			List<String> failed = new ArrayList<>();
			Set<String> done = new HashSet<>();
			JTable table = find(find(app, BxpTable.class).get(0), JTable.class).get(0);
			for (AbstractButton item : items) {
				String name = item.getActionCommand();
				// Items without a command are skipped, exit and signOff are left to their own test
				// since they end or replace the main window, and done.add returning false skips a
				// command the tool bar repeats from the menu.
				if (name.isEmpty() || name.equals("exit") || name.equals("signOff") || !done.add(name))
					continue;
				// A disabled item is not clicked; only save and sync may be disabled here, any
				// other counts as a failure.
				if (!item.isEnabled()) {
					// the data manager has read no tours yet; the menu item sync started reading the cycle computer
					if (!name.equals("save") && !name.equals("sync"))
						failed.add(name + " disabled");
					continue;
				}
				// Commands acting on the selected tour need a selection, so the first row is
				// selected again before every click.
				run(() -> {
					if (table.getRowCount() > 0)
						table.setRowSelectionInterval(0, 0);
				});
				try {
					// doClick(0) fires the action without the pressed delay; an exception coming
					// out of run is recorded under the command's name instead of ending the loop.
					run(() -> item.doClick(0));
					if (item instanceof JCheckBoxMenuItem)   // a tab hidden is shown again
						run(() -> item.doClick(0));
				} catch (Exception e) {
					failed.add(name + ": " + e);
				}
				// Every other showing window is disposed on the event thread, so the next command
				// starts with only the main frame open.
				run(() -> {
					for (Window w : Window.getWindows())
						if (w != f.frame && w.isShowing())
							w.dispose();
				});
				// One entry of f.errors is taken off per command and charged to the command just
				// run.
				if (!f.errors.isEmpty())
					failed.add(name + ": " + f.errors.remove(0));
			}
			// Comparing with an empty list prints every failed command in the assertion message.
			assertEquals(new ArrayList<String>(), failed);
		}
	}

	/** the window of a type opened by the last action */
	static <T extends Window> T window(Class<T> type) {
		// Only showing windows count, so windows disposed after earlier actions are ignored; with
		// none, the AssertionError names the missing type.
		for (Window w : Window.getWindows())
			if (type.isInstance(w) && w.isShowing())
				return type.cast(w);
		throw new AssertionError("no " + type.getSimpleName());
	}

	@Test
	void settingsDialogSavesAChangedSetting() throws Exception {
		// The list is filled inside the dialog handler and checked after the action returns, which
		// is why it lives outside the fixture.
		List<String> zones = new ArrayList<>();
		try (AppFixture f = new AppFixture(tmp).account(true).start()) {
			f.answer("Settings", d -> {
				// getRowCount is read anew on each pass, so rows that appear through an expansion
				// are expanded as well and nested nodes get a row index.
				JTree tree = find(d, JTree.class).get(0);
				for (int r = 0; r < tree.getRowCount(); r++)
					tree.expandRow(r);
				// Selecting a node shows its page; Pulse zones comes first so its table can be
				// read, then Personal data for the name field.
				for (String node : new String[] { "Pulse zones", "Personal data" }) {
					for (int r = 0; r < tree.getRowCount(); r++)
						if (tree.getPathForRow(r).getLastPathComponent().toString().equals(node))
							tree.setSelectionRow(r);
					// The table is read only once; column 0 holds the zone and column 1 its lower
					// limit as a fraction, giving entries like GA1 0.52.
					if (zones.isEmpty()) {   // the pulse zones: area, from %
						JTable table = find(d, JTable.class).get(0);
						for (int z = 0; z < table.getRowCount(); z++)
							zones.add(table.getValueAt(z, 0) + " " + table.getValueAt(z, 1));
					}
				}
				// Each TextFieldPanel pairs a label with a field; the one labelled First name gets
				// the new value.
				for (TextFieldPanel p : find(d, TextFieldPanel.class))
					if (find(p, JLabel.class).get(0).getText().startsWith("First name"))
						find(p, JTextField.class).get(0).setText("Anna");
				click(d, "OK");
			});
			// The options action opens the Settings dialog, which the handler above fills in and
			// closes with OK.
			f.action("options");
			assertEquals("Anna", DalvaTec.getSettings().getBikerFirstname());
			assertEquals("[K0 0.0, GA1 0.52, GA2 0.65, WSA 0.75, KA 0.75, ST 0.85, SK 0.85]", zones.toString());
			// The second start below can only find the name if this exit wrote the settings to
			// disk.
			run(() -> f.app().exitAction());   // as the main window's closing does
		}
		// A second fixture on the same folder starts the program anew and reads the stored
		// settings.
		try (AppFixture f = new AppFixture(tmp).account(true).start()) {
			assertEquals("Anna", DalvaTec.getSettings().getBikerFirstname());
		}
	}

	/** OK saves the pulse zones tab also when the stored zone limits are fewer than the zones of its table */
	@Test
	void settingsDialogSavesPulseZonesWithFewerStoredLimits() throws Exception {
		try (AppFixture f = new AppFixture(tmp).account(true).start()) {
			// setSize drops the last stored limits, so the dialog's table has more zones than the
			// stored list.
			run(() -> DalvaTec.getSettings().getLimitsPulseTrain().setSize(5));   // limits of 5 of the 7 zones
			f.answer("Settings", d -> {
				JTree tree = find(d, JTree.class).get(0);
				for (int r = 0; r < tree.getRowCount(); r++)
					tree.expandRow(r);
				for (int r = 0; r < tree.getRowCount(); r++)
					if (tree.getPathForRow(r).getLastPathComponent().toString().equals("Pulse zones"))
						tree.setSelectionRow(r);
				for (TextFieldPanel p : find(d, TextFieldPanel.class))
					if (find(p, JLabel.class).get(0).getText().startsWith("Max. HR"))
						find(p, JTextField.class).get(0).setText("190");
				click(d, "OK");
			});
			f.action("options");
			// An exception while saving would show up in f.errors; the list is printed if it is
			// not empty.
			assertTrue(f.errors.isEmpty(), f.errors.toString());
			assertTrue(f.closed.isEmpty(), f.closed.toString());   // OK closed the dialog
			// A new Settings read from the data folder proves the maximum pulse was written to
			// disk, not only changed in memory.
			assertEquals(190, new de.dalvatec.setting.Settings(f.data.toString()).getBikerPulseMax());
		}
	}

	@Test
	void helpPagesAboutBoxAndLog() throws Exception {
		try (AppFixture f = new AppFixture(tmp).account(true).start()) {
			f.action("help");
			JEditorPane help = find(window(SimpleHTMLViewer.class), JEditorPane.class).get(0);
			// The help page may fill in later, so the text is polled up to 50 times at 100 ms for
			// Logbook before the title is checked.
			for (int i = 0; i < 50 && !help.getText().contains("Logbook"); i++)
				Thread.sleep(100);
			assertTrue(help.getText().contains("DalvaTec help"), help.getText());
			run(() -> window(SimpleHTMLViewer.class).dispose());

			f.action("about");
			// The window's shown texts, joined with spaces, must contain the program's version.
			String about = String.join(" ", ReportTest.shown(window(AboutBox.class)));
			assertTrue(about.contains(DalvaTec.VERSION.toString()), about);
			run(() -> window(AboutBox.class).dispose());

			// The log window must list TourLogsData.
			f.action("log");
			String log = String.join(" ", ReportTest.shown(window(ShowScrollBox.class)));
			assertTrue(log.contains("TourLogsData"), log);
		}
	}

	@Test
	void signOffReturnsToTheLoginScreenAndExitSavesEverything() throws Exception {
		try (AppFixture f = new AppFixture(tmp).account(true)
				.logbook(tour("02.06.2024", "Morning", "01:00:00", 30, 200, 130, "Bike", "Training")).start()) {
			DalvaTec app = f.app();
			// The ini file checked after sign-off must hold 900, the width set here.
			run(() -> f.frame.setSize(900, 700));
			// A new tour and a new planning entry are made before sign-off, so workouts.csv and
			// planning.dat must contain them afterwards.
			run(() -> app.data.newEntry(new TourEntry(tour("03.06.2024", "Evening", "01:00:00", 20, 100, 120, "Bike", "Training"))));
			run(() -> app.planning.entries.add(new PlanningData()));
			f.action("signOff");
			// After sign-off the frame stays but has no menu bar and shows exactly one login view.
			assertNull(f.frame.getJMenuBar());
			assertEquals(1, find(f.frame, UserView.class).size());
			assertTrue(new String(Files.readAllBytes(f.data.resolve("workouts.csv"))).contains("Evening"));
			assertTrue(f.file("planning.dat").length() > 0);
			assertTrue(new String(Files.readAllBytes(f.data.resolve("dalvatec.ini"))).contains("900"));
			// Saving the ini also leaves a first backup copy.
			assertTrue(f.file("dalvatec.ini_backup1").exists());

			// exit: the main window's closing saves (its listener ends the program after that)
			run(() -> {
				// Logging in again as the first user in the list builds a new DalvaTec in the same
				// frame, which reads back both tours.
				UserView login = find(f.frame, UserView.class).get(0);
				find(login, JList.class).get(0).setSelectedIndex(0);
				click(login, "Login");
			});
			DalvaTec again = f.app();
			assertNotSame(app, again);
			assertEquals(2, again.data.getTotalNumTours());
			List<WindowEvent> closing = new ArrayList<>();
			// The frame's listeners are swapped for one that records the closing event and calls
			// exitAction, so the save happens without the program being ended.
			WindowListener[] listeners = f.frame.getWindowListeners();
			run(() -> {
				for (WindowListener l : listeners)
					f.frame.removeWindowListener(l);
				f.frame.addWindowListener(new WindowAdapter() {
					public void windowClosing(WindowEvent e) {
						closing.add(e);
						again.exitAction();
					}
				});
			});
			run(() -> again.data.newEntry(new TourEntry(tour("04.06.2024", "Night", "01:00:00", 10, 50, 110, "Bike", "Training"))));
			// exit must send exactly one closing event to the frame, and the tour added after the
			// new login must then be in workouts.csv.
			f.action("exit");
			assertEquals(1, closing.size());
			assertTrue(new String(Files.readAllBytes(f.data.resolve("workouts.csv"))).contains("Night"));
		}
	}
}
