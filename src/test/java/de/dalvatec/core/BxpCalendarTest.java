/*
 * Runs the calendar tab end to end through AppFixture: three workouts in the current month are
 * written to the logbook, a maintenance alarm is set on the maintenance tab, and the day view of
 * day 2 gets a maintenance entry and a planned tour. A workout clicked in that day view must then
 * be selected in the logbook table. A second start on the same temporary directory checks the
 * stored maintenance file, the due alarm behind the tool bar's maintenance button and the planned
 * tour. Each dialog answer is queued before the action that opens the dialog, because the fixture
 * only tests the head of its queue.
 */
package de.dalvatec.core;

import static de.dalvatec.core.AppFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dialog;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JWindow;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.dalvatec.ui.InputField;

/** Calendar with its day view, a maintenance entry with its alarm, a planning entry. */
class BxpCalendarTest {
	/**
	 * Both AppFixture sessions of the test share this directory, so the second start reads what
	 * the first one wrote.
	 */
	@TempDir
	Path tmp;

	/** clicks day 2 of the calendar month and returns the day view */
	static JWindow dayView(AppFixture f) throws Exception {
		// Day buttons are found by their name "2", not by their text, below the first BxpCalendar
		// of the tab.
		run(() -> {
			f.app().activateTab("tab7Label");
			for (JButton b : find(find(f.app(), BxpCalendar.class).get(0), JButton.class))
				if ("2".equals(b.getName()))
					b.doClick(0);
		});
		// Window.getWindows also lists windows that are hidden or disposed, so only a showing
		// JWindow counts, and the first one found is taken as the day view.
		for (Window w : Window.getWindows())
			if (w instanceof JWindow && w.isShowing())
				return (JWindow) w;
		throw new AssertionError("no day view");
	}

	/**
	 * Collects every JTextField text depth first, so callers check membership only, not position.
	 */
	static List<String> texts(JWindow w) {
		List<String> out = new ArrayList<>();
		for (JTextField t : find(w, JTextField.class))
			out.add(t.getText());
		return out;
	}

	@Test
	void calendarDayViewMaintenanceAlarmAndPlanning() throws Exception {
		Calendar now = Calendar.getInstance();
		// MONTH is zero-based, hence the plus one; June 2024 gives "06.2024", so "02." + month is
		// day 2 of this month, the day that dayView clicks.
		String month = String.format("%02d.%d", now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR));
		try (AppFixture f = new AppFixture(tmp).account(true)
				.logbook(tour("02." + month, "Morning", "01:00:00", 30, 200, 130, "Bike", "Training"),
						tour("01." + month, "Race", "01:20:00", 40, 300, 150, "Bike", "Race"),
						tour("02." + month, "Jog", "00:40:00", 8, 50, 140, "Run", "Training"))
				.start()) {
			// an alarm after 50 km on the road bike: the workouts have 70 km
			f.answer("Maintenance alarm", d -> {
				// The first combo takes the bike and the second the part; the last InputField gets
				// the limit of 50, and option 0 confirms.
				find(d, JComboBox.class).get(0).setSelectedItem("Road bike");
				find(d, JComboBox.class).get(1).setSelectedItem("Chain");
				find(d, InputField.class).get(find(d, InputField.class).size() - 1).setText("50");
				option(d, 0);
			});
			// run returns only after the modal dialog is closed, so the entry count below already
			// includes the answered alarm.
			run(() -> {
				f.app().activateTab("tab8Label");
				click(find(f.app(), MaintenanceView.class).get(0), "Alarm");
			});
			assertEquals(1, f.app().maintenance.entries.size());

			// Only "Morning" is checked here; the run on the same day is used later.
			JWindow day = dayView(f);
			assertTrue(texts(day).contains("Morning"), texts(day).toString());
			f.answer("maintenance", d -> {
				find(d, JComboBox.class).get(1).setSelectedItem("Tyres");
				option(d, 0);
			});
			run(() -> click(day, "Maintenance"));
			// After each action dayView clicks day 2 again and returns the view then showing, so
			// every step works on a fresh day view.
			JWindow day2 = dayView(f);
			f.answer("planned tour", d -> {
				// The first editable InputField of the planning dialog takes the name of the
				// planned tour.
				find(d, InputField.class).stream().filter(InputField::isEditable).findFirst().get().setText("Alps tour");
				option(d, 0);
			});
			run(() -> click(day2, "Planning"));
			List<String> shown = texts(dayView(f));
			assertTrue(shown.contains("Tyres") && shown.contains("Alps tour"), shown.toString());
			// a Run workout of the day, while Bike is shown: the table shows it with its activity
			JWindow day3 = dayView(f);
			run(() -> click(day3, "Jog"));
			assertEquals("Run", f.app().data.getActActivity());
			JTable table = find(find(f.app(), BxpTable.class).get(0), JTable.class).get(0);
			// The selected view row is converted to the model index because the table's view order
			// may differ from its model.
			assertEquals("Jog", table.getModel().getValueAt(table.convertRowIndexToModel(table.getSelectedRow()), 1));
		}
		// The file is read after the first session is closed, so it holds both the alarm part and
		// the part entered in the day view.
		String maintenanceFile = new String(Files.readAllBytes(tmp.resolve("data/maintanence.dat")));
		assertTrue(maintenanceFile.contains("Chain") && maintenanceFile.contains("Tyres"), maintenanceFile);
		// restart: the alarm is due, the maintenance button shows it
		try (AppFixture f = new AppFixture(tmp).account(true).start()) {
			// The handler runs on the event thread and takes the text of the first JLabel of the
			// option pane's message array.
			List<Object> alarms = new ArrayList<>();
			f.answer("Maintenance due", d -> {
				alarms.add(((JLabel) ((Object[]) find(d, JOptionPane.class).get(0).getMessage())[0]).getText());
				option(d, 0);
			});
			run(() -> f.app().getToolbar().getItemByName("maintenance").doClick(0));
			// f.closed is shown on failure, so a dialog with another title that the fixture closed
			// after a second becomes visible.
			assertEquals(1, alarms.size(), f.closed.toString());
			assertTrue(alarms.get(0).toString().contains("Chain"), alarms.toString());
			assertTrue(texts(dayView(f)).contains("Alps tour"));
		}
	}
}
