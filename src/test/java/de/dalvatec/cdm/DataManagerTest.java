package de.dalvatec.cdm;

import static de.dalvatec.cdm.CdmDialogs.answer;
import static de.dalvatec.cdm.CdmDialogs.button;
import static de.dalvatec.cdm.CdmDialogs.choose;
import static de.dalvatec.cdm.CdmDialogs.find;
import static de.dalvatec.cdm.CdmDialogs.option;
import static de.dalvatec.cdm.CdmDialogs.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.Timeout.ThreadMode;
import org.junit.jupiter.api.io.TempDir;

import de.dalvatec.core.DalvaTec;
import de.dalvatec.cdm.CdmDialogs.MainWindow;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.Tour;
import de.dalvatec.ui.TextFieldPanel;

/**
 * The Data Manager in the main window: tab 6 with open, save and sync in menu
 * and tool bar, editing a tour and the transfer of
 * tours to the logbook.
 */
@Timeout(value = 60, threadMode = ThreadMode.SEPARATE_THREAD)
class DataManagerTest {

	/**
	 * One temporary home and one main window serve every test of the class, so tours opened by one
	 * test stay in the table for the next; the tests compare row counts before and after instead
	 * of absolute counts.
	 */
	@TempDir
	static Path home;
	static MainWindow frame;
	static DalvaTec bxp;

	@BeforeAll
	static void openMainWindow() throws Exception {
		frame = new MainWindow(home.toString());
		bxp = frame.bxp;
	}

	@AfterAll
	static void closeMainWindow() throws Exception {
		frame.close();
	}

	/**
	 * "open" of the tool bar on the Data Manager's tab: tour files (not a .dat
	 * dump) into its table; then the given answers (error messages)
	 */
	@SafeVarargs
	static JTable openTours(String[] names, Consumer<JDialog>... more) throws Exception {
		File[] files = new File[names.length];
		for (int i = 0; i < names.length; i++)
			files[i] = new File(DataManagerTest.class.getResource("/de/dalvatec/filter/" + names[i]).toURI());
		SwingUtilities.invokeAndWait(() -> bxp.activateTab("tab6Label"));
		// The dialogs are answered in this order: option 1 of the first dialog, then the file
		// chooser with the files, then the caller's steps.
		List<Consumer<JDialog>> steps = new ArrayList<Consumer<JDialog>>(Arrays.asList(option(1), choose(files)));
		steps.addAll(Arrays.asList(more));
		// The answers are set up before the click, because the click runs on the event thread and
		// does not return while a modal dialog is open.
		Timer t = answer(steps.toArray(new Consumer[0]));
		SwingUtilities.invokeAndWait(() -> bxp.getToolbar().getItemByName("open").doClick());
		// Stopped so that it cannot answer the dialogs of a later test.
		t.stop();
		return find(frame, JTableTours.class);
	}

	/**
	 * Sends a click straight to the table, 2 pixels inside the cell of column 1 of the row,
	 * without moving a real mouse; popupTrigger is false, so a popup menu opens only if the table
	 * reacts to the button itself.
	 */
	static void click(JTable table, int row, int button, int count) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Rectangle r = table.getCellRect(row, 1, true);
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
					r.x + 2, r.y + 2, count, false, button));
		});
	}

	static String text(String key) {
		return Settings.getLocal().getBundleStr(key);
	}

	@Test
	void dataManagerIsTabSixWithOpenSaveSync() throws Exception {
		for (String action : new String[] { "open", "save", "sync" }) {
			assertNotNull(bxp.getMenubar().getItemByName(action), action);
			assertNotNull(bxp.getToolbar().getItemByName(action), action);
		}
		int rows = find(frame, JTableTours.class).getRowCount();
		// two files, the last one broken: an error message, and the good one in the table
		JTable table = openTours(new String[] { "tour.txt", "zz-broken.txt" }, CdmDialogs::ok);
		assertTrue(bxp.isTabActive("tab6Label"));
		// One row more: the broken file adds no row, only its error message.
		assertEquals(rows + 1, table.getRowCount());
		assertEquals("0806011000", table.getValueAt(rows, 1));
		assertTrue(bxp.getMenubar().getItemByName("save").isEnabled());
	}

	@Test
	void editedTourIsAppliedToTheTable() throws Exception {
		JTable table = openTours(new String[] { "tour.tur" }); // its key is unique in the table
		int row = table.getRowCount() - 1;
		SwingUtilities.invokeAndWait(() -> {
			table.editCellAt(row, 1); // a double-click on the name starts the table's own cell editor
			table.setRowSelectionInterval(row, row);
		});
		click(table, row, MouseEvent.BUTTON3, 1);
		SwingUtilities.invokeAndWait(() -> {
			JPopupMenu popup = find(frame.getLayeredPane(), JPopupMenu.class);
			button(popup, text("menuEditTour")).doClick();
			popup.setVisible(false);
		});
		CdmTourEdit editor = window(CdmTourEdit.class);
		SwingUtilities.invokeAndWait(() -> {
			find(editor, TextFieldPanel.class).setText("Edited tour"); // the name
			find(editor, JTableTrackPoints.class).setValueAt(333, 2, 3); // altitude of the last point
			button(editor, text("cte.Button.Apply")).doClick();
		});
		assertNull(window(CdmTourEdit.class));
		SwingUtilities.invokeAndWait(() -> { // a click in the table stops an edit still running
			if (table.isEditing())
				table.getCellEditor().stopCellEditing();
		});
		assertEquals("Edited tour", table.getValueAt(row, 1));
		// Column 18 of the model holds the Tour object itself, so the edit is checked in the tour
		// and not only in the shown name.
		Tour tour = (Tour) table.getModel().getValueAt(row, 18);
		assertEquals("Edited tour", tour.getName());
		// 333 is asserted as the maximum, so the changed altitude reached the tour and not only
		// the editor's table.
		assertEquals(333, tour.getAltMax());
	}

	@Test
	void selectedToursGoToTheLogbook() throws Exception {
		openTours(new String[] { "tour.txt" }); // a Fugawi and a CSV track
		JTable table = openTours(new String[] { "tour.csv" });
		int rows = table.getRowCount();
		SwingUtilities.invokeAndWait(() -> {
			table.setValueAt("Evening ride", rows - 1, 1); // name and training area as edited in the table
			table.setValueAt("KA", rows - 1, 17);
			table.setRowSelectionInterval(rows - 2, rows - 1);
		});
		click(table, rows - 1, MouseEvent.BUTTON3, 1); // the popup menu of the table
		SwingUtilities.invokeAndWait(() -> {
			JPopupMenu popup = find(frame.getLayeredPane(), JPopupMenu.class);
			button(popup, text("menuTrans2bXp")).doClick();
			popup.setVisible(false);
		});
		// GregorianCalendar counts months from 0, so 5 is June 2008.
		String[] entries = bxp.data.getTourEntries(new GregorianCalendar(2008, 5, 1), "|");
		// Sorted so that the order of the transfer does not matter; the entry starting with digits
		// sorts before "Evening ride".
		Arrays.sort(entries);
		assertEquals(2, entries.length);
		assertTrue(entries[0].startsWith("0806011000|") && entries[0].endsWith("tour.txt|"), entries[0]);
		assertTrue(entries[1].startsWith("Evening ride|") && entries[1].endsWith("tour.csv|"), entries[1]);
		// The first tour's area is taken from the table and the second was set to KA; each area
		// must match exactly one stored tour.
		for (String area : new String[] { (String) table.getValueAt(rows - 2, 17), "KA" }) {
			Hashtable<String, String> filter = new Hashtable<String, String>();
			filter.put("area", area); // the training area of the tour, not one guessed from its values
			assertEquals(1, bxp.data.getUnitList(filter, "dst").size(), area);
		}
	}

	/** the tour editor of the row, opened with "Edit tour" of the row's popup menu */
	static CdmTourEdit editTour(JTable table, int row) throws Exception {
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(row, row));
		click(table, row, MouseEvent.BUTTON3, 1);
		SwingUtilities.invokeAndWait(() -> {
			JPopupMenu popup = find(frame.getLayeredPane(), JPopupMenu.class);
			button(popup, text("menuEditTour")).doClick();
			popup.setVisible(false);
		});
		return window(CdmTourEdit.class);
	}

	@Test
	void noteWithAnAtSignIsKeptThroughTwoEdits() throws Exception {
		JTable table = openTours(new String[] { "tour.hrm" });
		int row = table.getRowCount() - 1;
		CdmTourEdit first = editTour(table, row);
		SwingUtilities.invokeAndWait(() -> {
			find(first, JTextArea.class).setText("ask me: a@b.de");
			button(first, text("cte.Button.Apply")).doClick();
		});
		CdmTourEdit second = editTour(table, row);
		// An array, so the lambda on the event thread can hand back the text.
		String[] shown = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			shown[0] = find(second, JTextArea.class).getText();
			button(second, text("cte.Button.Apply")).doClick();
		});
		assertEquals("ask me: a@b.de", shown[0]);
		Tour tour = (Tour) table.getModel().getValueAt(row, 18);
		// The stored description ends with "@" and the note; the note's own "@" must survive the
		// second edit unchanged.
		assertTrue(tour.getDesc().endsWith("@ask me: a@b.de"), tour.getDesc());
	}
}
