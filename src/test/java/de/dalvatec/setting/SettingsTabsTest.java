/*
 * Checks that the settings tabs write changed values that a new Settings on the same folder reads
 * back. setUp points user.home at a temporary folder and creates Settings there. Most tabs are
 * built directly with createSettingsPanel and saved with saveSettings; fields are found by the
 * text they currently show and buttons by their label. Modal dialogs are answered by Swing timers
 * started before the click that opens them, which fire on the event thread while the dialog's own
 * event loop runs. Failures inside a timer are collected in a list and asserted afterward, because
 * a throw there would not fail the test.
 */
package de.dalvatec.setting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.dalvatec.core.DalvaTec;
import de.dalvatec.resource.Localizer;
import de.dalvatec.ui.InputField;
import de.dalvatec.ui.TextFieldPanel;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.util.EquipData;

/**
 * The settings dialog and its tabs for language and browser, GPS viewer and limits save a changed
 * value, and the next start (new Settings) reads it back.
 */
class SettingsTabsTest {

	@TempDir
	Path dir;

	private Settings settings;

	@BeforeEach
	void setUp() {
		// Set before Settings is created, so files under the home folder go to the temporary
		// folder.
		System.setProperty("user.home", dir.toString());
		settings = new Settings(dir.toString());
	}

	/** All components of the given type in the tree below c. */
	static <T> List<T> find(Component c, Class<T> type) {
		// Collects c itself and every descendant of the type, in depth-first pre-order.
		List<T> found = new ArrayList<T>();
		if (type.isInstance(c)) {
			found.add(type.cast(c));
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	/**
	 * First input field whose text equals the given text; an AssertionError if none does.
	 */
	static InputField fieldWithText(Component c, String text) {
		for (InputField f : find(c, InputField.class)) {
			if (f.getText().equals(text)) {
				return f;
			}
		}
		throw new AssertionError("no field showing " + text);
	}

	static void click(Component c, String text) {
		for (AbstractButton b : find(c, AbstractButton.class)) {
			if (text.equals(b.getText())) {
				b.doClick();
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/**
	 * If several entries match, the last one stays selected; if none matches, the selection is
	 * unchanged.
	 */
	static void select(Component c, String name) {
		JList<?> list = find(c, JList.class).get(0);
		for (int i = 0; i < list.getModel().getSize(); i++) {
			if (list.getModel().getElementAt(i).toString().equals(name)) {
				list.setSelectedIndex(i);
			}
		}
	}

	/** The next modal dialog is handed to answer on the event thread; what goes wrong ends in errors. */
	static void answerNext(List<Throwable> errors, Consumer<Window> answer) {
		// A Swing timer fires on the event thread, so it can act while a caller on that thread is
		// blocked in a modal dialog.
		final Timer timer = new Timer(100, null);
		timer.addActionListener(e -> {
			for (Window w : Window.getWindows()) {
				// isRunning keeps the timer from answering a second dialog in the same pass, since
				// stop is called on the first.
				if (w instanceof JDialog && w.isShowing() && timer.isRunning()) {
					timer.stop();
					try {
						answer.accept(w);
					} catch (Throwable t) {
						errors.add(t);
					}
					// If the answer did not close the dialog, the error is recorded and the dialog
					// disposed so the blocked caller can go on.
					if (w.isShowing()) {
						errors.add(new AssertionError("dialog still open"));
						w.dispose();
					}
				}
			}
		});
		timer.start();
	}

	/**
	 * Answers the first option pane in the window with OK.
	 */
	static void confirm(Window w) {
		find(w, JOptionPane.class).get(0).setValue(JOptionPane.OK_OPTION);
	}

	/**
	 * The waiter is set up first because Edit opens a modal dialog with a text field for the new
	 * name.
	 */
	static void rename(List<Throwable> errors, Component tab, String name) {
		answerNext(errors, w -> {
			find(w, TextFieldPanel.class).get(0).setText(name);
			click(w, "OK");
		});
		click(tab, "Edit");
	}

	@Test
	void settingsDialogOpensOnLocaleTabAndOkSavesIt() throws Exception {
		// the dialog takes the settings of the main window
		Field f = DalvaTec.class.getDeclaredField("settings");
		// Reflection writes the private static field of DalvaTec.
		f.setAccessible(true);
		f.set(null, settings);
		final Localizer local = Settings.getLocal();
		// The OK label is the first part of the semicolon-separated "settings.Options" text.
		final String ok = local.getBundleStr("settings.Options").split(";")[0];
		final String browser = settings.getUserBrowser();
		final List<Throwable> errors = new ArrayList<Throwable>();
		final Timer timer = new Timer(200, null);
		timer.addActionListener(e -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					timer.stop();
					try {
						// The browser field is the one that shows the current browser value.
						fieldWithText(w, browser).setText("browser-dialog");
						for (AbstractButton b : find(w, AbstractButton.class)) {
							if (ok.equals(b.getText())) {
								b.doClick();
							}
						}
					} catch (Throwable t) {
						errors.add(t);
					}
					if (w.isShowing()) { // OK did not close it
						errors.add(new AssertionError("dialog still open"));
						w.dispose();
					}
				}
			}
		});
		timer.start();
		// Returns once the modal dialog has closed; the second argument chooses the tab it opens
		// on.
		SwingUtilities.invokeAndWait(() -> UIUtils.callSettingsDialog(null,
				local.getBundleStr("settings.Item.LocalSettingsTab")));
		// Stops the timer in case no dialog ever appeared.
		timer.stop();
		SwingUtilities.invokeAndWait(() -> { }); // the dialog's windowClosed saves the window state
		assertTrue(errors.isEmpty(), errors.toString());

		Settings r = new Settings(dir.toString());
		assertEquals("browser-dialog", r.getUserBrowser());
		assertEquals("en", r.getUserLanguage()); // the only bundle language
	}

	@Test
	void gpsViewerTabSavesMapTrackAndOverlays() {
		// The tab is built without a dialog around it.
		SettingsTab tab = new GPSViewerSettingsTab(settings);
		JPanel p = tab.createSettingsPanel();
		// Fields are found by their current value, so each value must appear in only one field.
		fieldWithText(p, settings.getGpsviewerTileProvider()).setText("http://127.0.0.1:8080/tiles");
		fieldWithText(p, String.valueOf(settings.getGpsviewerHomeLat())).setText("-33.5");
		// The click toggles the check box, so the saved value must be the opposite of the current
		// one.
		boolean ownCache = !settings.isGpsviewerOwnCacheOn();
		find(p, JCheckBox.class).get(0).doClick(); // own tile cache on/off
		find(p, JSpinner.class).get(0).setValue(7);
		((DefaultTableModel) find(p, JTable.class).get(0).getModel()).addRow(new Object[] {"Alps", "/data/alps.gpx"});
		tab.saveSettings();

		// A new Settings on the same folder reads only what was written to disk.
		Settings r = new Settings(dir.toString());
		assertEquals("http://127.0.0.1:8080/tiles", r.getGpsviewerTileProvider());
		assertEquals(-33.5, r.getGpsviewerHomeLat(), 1e-9);
		assertEquals(ownCache, r.isGpsviewerOwnCacheOn());
		assertEquals(7, r.getGpsviewerLineWidth());
		// An overlay row is saved as "name;path".
		assertEquals("Alps;/data/alps.gpx", r.getGpsOverlays());
	}

	@Test
	void limitTabSavesChangedLimits() {
		SettingsTab tab = new LimitSettingsTab(settings);
		JPanel p = tab.createSettingsPanel();
		List<JTable> tables = find(p, JTable.class); // pulse, speed, gradient, power
		assertEquals(4, tables.size());
		// In the speed table, column 0 holds the name and column 2 the value.
		tables.get(1).setValueAt("Fast", 0, 0);
		tables.get(1).setValueAt(17.5, 0, 2);
		int powerRows = settings.getLimitsPower().size();
		((DefaultTableModel) tables.get(3).getModel()).removeRow(0);
		tab.saveSettings();

		Settings r = new Settings(dir.toString());
		String speed = r.getLimitsSpeed().get(0);
		// The first speed entry starts with the new name, and its second part ends with the new
		// value.
		assertTrue(speed.startsWith("Fast;") && speed.split(";")[1].endsWith(",17.5"), speed);
		// The row removed from the power table is gone after saving.
		assertEquals(powerRows - 1, r.getLimitsPower().size());
	}

	@Test
	void equipmentTabShownAgainAfterADeleteKeepsTheEquipment() throws Exception {
		EquipmentSettingsTab tab = new EquipmentSettingsTab(settings, Settings.getLocal());
		// The first equipment in the settings is deleted from the tab, then must survive because
		// the tab is built anew.
		String bike = settings.getEquipments().firstElement().getName();
		List<Throwable> errors = new ArrayList<Throwable>();
		SwingUtilities.invokeAndWait(() -> {
			JPanel p = tab.createSettingsPanel();
			select(p, bike);
			// The delete confirmation is answered with OK.
			answerNext(errors, SettingsTabsTest::confirm);
			click(p, "Delete");
			tab.createSettingsPanel(); // the settings dialog builds this tab anew each time it is shown
			tab.saveSettings();
		});
		assertTrue(errors.isEmpty(), errors.toString());
		List<String> names = new Settings(dir.toString()).getEquipment();
		assertTrue(names.contains(bike), names.toString());
	}

	@Test
	void categoryRenamedTwiceIsTheEquipmentsLastName() throws Exception {
		EquipData bike = settings.getEquipments().firstElement();
		// Saved first, so the category tab finds an equipment in "Training".
		bike.setCategory("Training");
		settings.saveEquipment(bike);
		CategorySettingsTab tab = new CategorySettingsTab(settings);
		List<Throwable> errors = new ArrayList<Throwable>();
		SwingUtilities.invokeAndWait(() -> {
			JPanel p = tab.createSettingsPanel();
			select(p, "Training");
			// The second rename uses the entry still selected after the first one; the equipment
			// must carry the last name.
			rename(errors, p, "Ride");
			rename(errors, p, "Fun");
			tab.saveSettings();
		});
		assertTrue(errors.isEmpty(), errors.toString());
		assertEquals("Fun", new Settings(dir.toString()).getEquipment(bike.getName()).getCategory());
	}

	@Test
	void activityRenamedThenDeletedGivesTheEquipmentTheDefaultActivity() throws Exception {
		ActivitySettingsTab tab = new ActivitySettingsTab(settings);
		List<Throwable> errors = new ArrayList<Throwable>();
		SwingUtilities.invokeAndWait(() -> {
			JPanel p = tab.createSettingsPanel();
			// The activity is renamed and then deleted while it stays selected.
			select(p, "Run");
			rename(errors, p, "Running");
			answerNext(errors, SettingsTabsTest::confirm);
			click(p, "Delete");
			tab.saveSettings();
		});
		assertTrue(errors.isEmpty(), errors.toString());
		Settings r = new Settings(dir.toString());
		// The equipment whose activity was deleted falls back to the default activity.
		assertEquals(r.getDefaultActivity(), r.getEquipment("Running shoes").getActivity());
	}
}
