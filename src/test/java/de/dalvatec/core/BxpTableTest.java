/*
 * Tests the logbook table through the menu actions of the main window: each test starts the
 * program with an auto-login account in a temporary home, queues the dialog answers and then runs
 * an action by name. Results are checked in the data model, in the table and in workouts.csv. The
 * cases cover new, change, copy and delete with a restart, a GPX import followed by a CSV export
 * of the selected row, a file in no known format, a stored duration without a colon, and a workout
 * applied without a time.
 */
package de.dalvatec.core;

import static de.dalvatec.core.AppFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dialog;
import java.nio.charset.StandardCharsets;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import java.util.Hashtable;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.dalvatec.datamodel.TourEntry;
import de.dalvatec.ui.InputField;
import de.dalvatec.ui.SimpleTimePanel;

/** Workouts entered, changed, copied, deleted, imported and exported through the logbook table. */
class BxpTableTest {
	@TempDir
	Path tmp;

	/** fills name, duration and distance of the workout dialog and presses OK */
	static Consumer<Dialog> workout(String name, String tm, String dst) {
		// The editable combo takes the name and the second SimpleTimePanel the duration. The
		// distance goes to the first editable InputField outside any SimpleTimePanel, because the
		// time panels hold InputFields of their own.
		return d -> {
			for (JComboBox<?> c : find(d, JComboBox.class))
				if (c.isEditable())
					c.setSelectedItem(name);
			find(d, SimpleTimePanel.class).get(1).setTime(tm);
			find(d, InputField.class).stream()
					.filter(i -> i.isEditable() && SwingUtilities.getAncestorOfClass(SimpleTimePanel.class, i) == null)
					.findFirst().get().setText(dst);
			option(d, 0);
		};
	}

	static JTable table(AppFixture f) {
		return find(find(f.app(), BxpTable.class).get(0), JTable.class).get(0);
	}

	/** "name dst" of each workout in the logbook */
	static List<String> workouts(AppFixture f) {
		// An empty filter lists all workouts; the distance comes back as a number, so "50" entered
		// reads "50.0" while "42.5" stays "42.5".
		return f.app().data.getUnitMultiList(new Hashtable<String, String>(), new String[] { "name", "dst" }).stream()
				.map(h -> h.get("name") + " " + h.get("dst")).collect(Collectors.toList());
	}

	static String logbook(AppFixture f) throws Exception {
		// Read again on each call, so every assertion sees the state last saved.
		return new String(Files.readAllBytes(f.data.resolve("workouts.csv")), StandardCharsets.UTF_8);
	}

	@Test
	void workoutEnteredChangedCopiedDeletedAndKeptAfterRestart() throws Exception {
		try (AppFixture f = new AppFixture(tmp).account(true).start()) {
			// Cancelled first: nothing may be stored, and the count stays 0.
			f.answer("Workout", d -> option(d, "Cancel")).action("new");
			assertEquals(0, f.app().data.getTotalNumTours());
			f.answer("Workout", workout("Lake ride", "01:30:00", "42.5")).action("new");
			assertEquals(Arrays.asList("Lake ride 42.5"), workouts(f));
			// The fields follow the layout of AppFixture.tour: date;name;duration;distance.
			assertTrue(logbook(f).contains("Lake ride;01:30:00;42.5"), logbook(f));

			JTable table = table(f);
			assertEquals(1, table.getRowCount());
			// change and copy act on the selected row, so it is selected before each of them.
			run(() -> table.setRowSelectionInterval(0, 0));
			f.answer("Workout", workout("Lake ride", "01:30:00", "50")).action("change");
			assertEquals(Arrays.asList("Lake ride 50.0"), workouts(f));

			run(() -> table.setRowSelectionInterval(0, 0));
			f.answer("Workout", workout("Hill ride", "01:00:00", "30")).action("copy");
			assertEquals(2, table.getRowCount());
			assertTrue(workouts(f).contains("Hill ride 30.0"), workouts(f).toString());

			// Where the copy lands depends on the table's order, so the row is picked by the name
			// in model column 1 of view row 0.
			int row = edt(() -> table.getModel().getValueAt(table.convertRowIndexToModel(0), 1).equals("Hill ride") ? 0 : 1);
			run(() -> table.setRowSelectionInterval(row, row));
			// Delete asks for confirmation in a dialog titled "Question"; option 0 confirms it.
			f.answer("Question", d -> option(d, 0)).action("delete");
			assertEquals(Arrays.asList("Lake ride 50.0"), workouts(f));
		}
		// The second start reads workouts.csv again, so the deletion must already have been saved.
		try (AppFixture f = new AppFixture(tmp).account(true).start()) {
			assertEquals(Arrays.asList("Lake ride 50.0"), workouts(f));
			assertEquals(1, table(f).getRowCount());
		}
	}

	/** answers a file chooser with this file */
	static Consumer<Dialog> choose(File file) {
		// The file is set both as the single selection and, for a multi-selection chooser, as the
		// array of selected files, so either way of reading the choice gets it; approveSelection
		// then closes the chooser.
		return d -> {
			JFileChooser chooser = find(d, JFileChooser.class).get(0);
			chooser.setSelectedFile(file);
			if (chooser.isMultiSelectionEnabled())
				chooser.setSelectedFiles(new File[] { file });
			chooser.approveSelection();
		};
	}

	/**
	 * Three points 15 minutes apart, each 0.045 degrees of latitude further north, at heights 500,
	 * 560 and 520. The expected values follow: 0.09 degrees at about 111 km per degree is about 10
	 * km, 00:30:00 in total, and 60 m of climbing, because only the 500 to 560 rise counts.
	 */
	static final String GPX = "<?xml version=\"1.0\"?><gpx version=\"1.1\" creator=\"test\"><trk><name>River</name><trkseg>"
			+ "<trkpt lat=\"48.0000\" lon=\"11.0000\"><ele>500</ele><time>2024-05-04T10:00:00Z</time></trkpt>"
			+ "<trkpt lat=\"48.0450\" lon=\"11.0000\"><ele>560</ele><time>2024-05-04T10:15:00Z</time></trkpt>"
			+ "<trkpt lat=\"48.0900\" lon=\"11.0000\"><ele>520</ele><time>2024-05-04T10:30:00Z</time></trkpt>"
			+ "</trkseg></trk></gpx>";

	@Test
	void toursImportedFromATrackAndSelectedToursExported() throws Exception {
		File gpx = tmp.resolve("river.gpx").toFile();
		Files.write(gpx.toPath(), GPX.getBytes(StandardCharsets.UTF_8));
		try (AppFixture f = new AppFixture(tmp).account(true).start()) {
			f.answerFile(choose(gpx)).action("open");
			// Listing the dialogs the fixture closed shows why an import may have stored nothing.
			assertEquals(1, f.app().data.getTotalNumTours(), f.closed.toString());
			Hashtable<String, Object> tour = f.app().data.getUnitMultiList(new Hashtable<String, String>(),
					new String[] { "date", "dst", "hm", "tm" }).get(0);
			assertEquals("04.05.2024", tour.get("date"));
			assertEquals(10.0, (Float) tour.get("dst"), 0.2);
			assertEquals("00:30:00", tour.get("tm"));
			assertEquals(60, tour.get("hm"));

			// The table only shows the selected year, so 2024 is chosen to make the imported tour
			// its single row.
			run(() -> f.app().getToolbar().toolbarCombo2.setSelectedItem("2024"));
			JTable table = table(f);
			assertEquals(1, table.getRowCount());
			run(() -> table.setRowSelectionInterval(0, 0));
			File export = tmp.resolve("export.csv").toFile();
			// Only the selected row is exported, so the file has exactly one line, which starts
			// with the tour's date.
			f.answerFile(choose(export)).action("export");
			List<String> lines = Files.readAllLines(export.toPath());
			assertEquals(1, lines.size());
			assertTrue(lines.get(0).startsWith("04.05.2024;"), lines.get(0));
		}
	}

	@Test
	void importOfAFileInNoKnownFormatAddsNothing() throws Exception {
		File junk = tmp.resolve("notes.xyz").toFile();
		Files.write(junk.toPath(), "just some notes\n".getBytes(StandardCharsets.UTF_8));
		try (AppFixture f = new AppFixture(tmp).account(true).start()) {
			List<Object> messages = new java.util.ArrayList<>();
			Consumer<Dialog> read = d -> {
				messages.add(find(d, JOptionPane.class).get(0).getMessage());
				d.dispose();
			};
			// Answers run in queue order: the chooser, then two message dialogs titled "Import".
			// The first message names the file, and the second starts with "0 " for no workouts
			// read.
			f.answerFile(choose(junk)).answer("Import", read).answer("Import", read).action("open");
			assertEquals(0, f.app().data.getTotalNumTours());
			assertTrue(messages.get(0).toString().contains("notes.xyz"), messages.toString());
			assertTrue(messages.get(1).toString().startsWith("0 "), messages.toString());
		}
	}

	@Test
	void savingKeepsAWorkoutWithADurationWithoutColon() throws Exception {
		// The date uses the dd.MM.yyyy form of the logbook lines, so the old workout falls on
		// today.
		String today = new java.text.SimpleDateFormat("dd.MM.yyyy").format(new java.util.Date());
		try (AppFixture f = new AppFixture(tmp).account(true)
				.logbook(tour(today, "Old ride", "90", 20.0, 100, 120, "Bike", "Training")).start()) {
			f.answer("Workout", workout("Lake ride", "01:30:00", "42.5")).action("new");
			assertTrue(logbook(f).contains("Old ride;90;20.0"), logbook(f));
			assertTrue(logbook(f).contains("Lake ride;01:30:00;42.5"), logbook(f));
		}
	}

	@Test
	void workoutAppliedWithoutTimeIsNotStored() throws Exception {
		try (AppFixture f = new AppFixture(tmp).account(true).start()) {
			// The queue follows the order the dialogs show: the workout dialog applied with a
			// distance but the time left at 00:00:00, the error message it raises, then a workout
			// dialog that is cancelled.
			f.answer("Workout", d -> {
				for (JComboBox<?> c : find(d, JComboBox.class))
					if (c.isEditable())
						c.setSelectedItem("No time");
				find(d, InputField.class).stream()
						.filter(i -> i.isEditable() && SwingUtilities.getAncestorOfClass(SimpleTimePanel.class, i) == null)
						.findFirst().get().setText("10"); // distance, the time stays 00:00:00
				option(d, 1); // Apply
			}).answer("Error", d -> option(d, 0)).answer("Workout", d -> option(d, "Cancel")).action("new");
			assertEquals(0, f.app().data.getTotalNumTours(), f.closed.toString());
		}
	}
}
