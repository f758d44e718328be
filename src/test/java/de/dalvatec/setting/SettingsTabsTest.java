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

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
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
import de.dalvatec.ui.UIUtils;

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
		System.setProperty("user.home", dir.toString());
		settings = new Settings(dir.toString());
	}

	/** All components of the given type in the tree below c. */
	static <T> List<T> find(Component c, Class<T> type) {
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

	static InputField fieldWithText(Component c, String text) {
		for (InputField f : find(c, InputField.class)) {
			if (f.getText().equals(text)) {
				return f;
			}
		}
		throw new AssertionError("no field showing " + text);
	}

	@Test
	void settingsDialogOpensOnLocaleTabAndOkSavesIt() throws Exception {
		// the dialog takes the settings of the main window
		Field f = DalvaTec.class.getDeclaredField("settings");
		f.setAccessible(true);
		f.set(null, settings);
		final Localizer local = Settings.getLocal();
		final String ok = local.getBundleStr("settings.Options").split(";")[0];
		final String browser = settings.getUserBrowser();
		final List<Throwable> errors = new ArrayList<Throwable>();
		final Timer timer = new Timer(200, null);
		timer.addActionListener(e -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					timer.stop();
					try {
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
		SwingUtilities.invokeAndWait(() -> UIUtils.callSettingsDialog(null,
				local.getBundleStr("settings.Item.LocalSettingsTab")));
		timer.stop();
		SwingUtilities.invokeAndWait(() -> { }); // the dialog's windowClosed saves the window state
		assertTrue(errors.isEmpty(), errors.toString());

		Settings r = new Settings(dir.toString());
		assertEquals("browser-dialog", r.getUserBrowser());
		assertEquals("en", r.getUserLanguage()); // the only bundle language
	}

	@Test
	void gpsViewerTabSavesMapTrackAndOverlays() {
		SettingsTab tab = new GPSViewerSettingsTab(settings);
		JPanel p = tab.createSettingsPanel();
		fieldWithText(p, settings.getGpsviewerTileProvider()).setText("http://127.0.0.1:8080/tiles");
		fieldWithText(p, String.valueOf(settings.getGpsviewerHomeLat())).setText("-33.5");
		boolean ownCache = !settings.isGpsviewerOwnCacheOn();
		find(p, JCheckBox.class).get(0).doClick(); // own tile cache on/off
		find(p, JSpinner.class).get(0).setValue(7);
		((DefaultTableModel) find(p, JTable.class).get(0).getModel()).addRow(new Object[] {"Alps", "/data/alps.gpx"});
		tab.saveSettings();

		Settings r = new Settings(dir.toString());
		assertEquals("http://127.0.0.1:8080/tiles", r.getGpsviewerTileProvider());
		assertEquals(-33.5, r.getGpsviewerHomeLat(), 1e-9);
		assertEquals(ownCache, r.isGpsviewerOwnCacheOn());
		assertEquals(7, r.getGpsviewerLineWidth());
		assertEquals("Alps;/data/alps.gpx", r.getGpsOverlays());
	}

	@Test
	void limitTabSavesChangedLimits() {
		SettingsTab tab = new LimitSettingsTab(settings);
		JPanel p = tab.createSettingsPanel();
		List<JTable> tables = find(p, JTable.class); // pulse, speed, gradient, power
		assertEquals(4, tables.size());
		tables.get(1).setValueAt("Fast", 0, 0);
		tables.get(1).setValueAt(17.5, 0, 2);
		int powerRows = settings.getLimitsPower().size();
		((DefaultTableModel) tables.get(3).getModel()).removeRow(0);
		tab.saveSettings();

		Settings r = new Settings(dir.toString());
		String speed = r.getLimitsSpeed().get(0);
		assertTrue(speed.startsWith("Fast;") && speed.split(";")[1].endsWith(",17.5"), speed);
		assertEquals(powerRows - 1, r.getLimitsPower().size());
	}
}
