package de.dalvatec.web;

import de.dalvatec.core.AppFixture;
import de.dalvatec.core.DalvaTec;
import de.dalvatec.datamodel.Maintenance;
import de.dalvatec.datamodel.MaintenanceData;
import de.dalvatec.datamodel.TourEntry;
import de.dalvatec.datamodel.TourLogsData;
import de.dalvatec.event.BxpCdmEventService;
import de.dalvatec.setting.Settings;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * The program started on one computer (AppFixture: its own home and data directory), seen from the
 * sync jobs: its settings, maintenance file and logbook, the menu actions and the clicks on the sync
 * dialogs. Not a test.
 */
final class WebFixture implements AutoCloseable {
	/** a GPS track (TCX) of 2008-06-01 */
	static final String TCX = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<TrainingCenterDatabase><Activities>"
			+ "<Activity Sport=\"Biking\"><Id>2008-06-01T10:00:00Z</Id><Lap StartTime=\"2008-06-01T10:00:00Z\"><Track>\n"
			+ point("10:00:00", "47.0", 300, 0) + point("10:05:00", "47.01", 320, 1100) + point("10:10:00", "47.02", 310, 2200)
			+ "</Track></Lap></Activity></Activities></TrainingCenterDatabase>\n";

	final AppFixture app;
	final DalvaTec main;
	final Path dir;
	final Settings settings;
	final Maintenance maintenance;
	final TourLogsData data;

	/** starts the program with the user "Tester" and a data directory below tmp */
	WebFixture(Path tmp) throws Exception {
		app = new AppFixture(tmp).account(true).start();
		main = app.app();
		dir = app.data;
		settings = DalvaTec.getSettings();
		maintenance = main.maintenance;
		data = main.data;
	}

	@Override
	public void close() throws Exception {
		app.close();
		// the closed program must not take the next one's web tours (event 1005)
		BxpCdmEventService.getEventService().removeBxpCdmEventListener(main);
		BxpCdmEventService.getEventService().removeBxpCdmEventListener(data);
		// nor hand it the activity and category of its new tours
		TourEntry.mainactivity = TourEntry.maincategory = "";
	}

	/**
	 * One trackpoint on 2008-06-01 at the given UTC time, longitude fixed at 8.0, altitude and
	 * distance in metres.
	 */
	private static String point(String time, String lat, int alt, int dst) {
		return "<Trackpoint><Time>2008-06-01T" + time + "Z</Time><Position><LatitudeDegrees>" + lat
				+ "</LatitudeDegrees><LongitudeDegrees>8.0</LongitudeDegrees></Position><AltitudeMeters>" + alt
				+ "</AltitudeMeters><DistanceMeters>" + dst + "</DistanceMeters></Trackpoint>\n";
	}

	static void write(Path file, String text) throws Exception {
		Files.createDirectories(file.getParent());
		Files.write(file, text.getBytes(StandardCharsets.UTF_8));
	}

	static String read(Path file) throws Exception {
		return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
	}

	/** a tour of the logbook with a profile (relative to the data directory) */
	TourEntry tour(String date, String name, String profile) throws Exception {
		// Every tour has 1 h, 25 km and 300 m of climbing; only date, name and profile vary.
		TourEntry e = new TourEntry();
		e.date = date;
		e.name = name;
		e.tm = "01:00:00";
		e.dst = 25;
		e.hm = 300;
		e.activity = settings.getActActivity();
		e.equipment = settings.getDefaultEquipment();
		e.trainevent = settings.getDefaultTrainArea();
		e.profile = profile;
		AppFixture.run(() -> {
			data.newEntry(e);
			data.update();
		});
		return e;
	}

	/** an entry of the maintenance file */
	void maintain(String date, String reason) {
		MaintenanceData m = new MaintenanceData();
		m.date = date;
		m.equip = MaintenanceData.INDY;
		m.reason = reason;
		m.comment = "done";
		m.setActive(true);
		// Saved at once, so the file is in place before any sync reads it.
		maintenance.entries.add(m);
		maintenance.saveMaintenance();
	}

	boolean hasMaintenance(String reason) {
		for (MaintenanceData m : maintenance.entries)
			if (m.reason.equals(reason))
				return true;
		return false;
	}

	/** the logbook as the program saved it */
	List<String> workouts() throws Exception {
		return Files.readAllLines(dir.resolve("workouts.csv"), StandardCharsets.UTF_8);
	}

	/** clicks the item of the main window's menu that has the action, then the button of its dialog */
	void sync(String action, String button) throws Exception {
		AppFixture.run(() -> {
			// Searches every top-level menu and its submenus; the first item with the action
			// command is clicked.
			for (int i = 0; i < main.getMenubar().getMenuCount(); i++) {
				JMenuItem item = find(main.getMenubar().getMenu(i), action);
				if (item != null) {
					// doClick(0) presses without the visual delay; the dialog it opens is looked
					// up next by its title.
					item.doClick(0);
					return;
				}
			}
			throw new IllegalStateException("no menu item " + action);
		});
		// Every sync dialog has the title from the bundle key syncWebLabel.
		click(Settings.getLocal().getBundleStr("syncWebLabel"), button);
	}

	private static JMenuItem find(JMenu menu, String action) {
		for (Component c : menu.getMenuComponents()) {
			// A submenu is searched recursively, so a JMenu's own action command is never matched.
			JMenuItem item = c instanceof JMenu ? find((JMenu) c, action) : c instanceof JMenuItem ? (JMenuItem) c : null;
			if (item != null && action.equals(item.getActionCommand()))
				return item;
		}
		return null;
	}

	/**
	 * Clicks the button of the open sync dialog (title) and waits until the job is done (the dialog's
	 * busy icon is empty again); then closes the dialog.
	 */
	private static void click(String title, String button) throws Exception {
		JDialog[] d = new JDialog[1];
		JLabel[] busy = new JLabel[1];
		// Dialog, button and busy label are read inside invokeAndWait; the arrays carry them out
		// of the lambda.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
					d[0] = (JDialog) w;
			AbstractButton b = d[0] == null ? null : (AbstractButton) find(d[0], c -> c instanceof AbstractButton && button.equals(((AbstractButton) c).getText()));
			if (b == null)
				throw new IllegalStateException("no button " + button + " in a dialog " + title);
			// Found before the click, while it still shows the empty icon.
			busy[0] = (JLabel) find(d[0], c -> c instanceof JLabel && idle((JLabel) c));
			b.doClick(0);
		});
		// Waits at most 30 s, checking every 100 ms.
		long end = System.currentTimeMillis() + 30000;
		boolean[] done = { false };
		while (!done[0] && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> done[0] = idle(busy[0]));
		}
		if (!done[0])
			throw new IllegalStateException(button + " did not end");
		// Disposed so the next sync finds only its own dialog by the shared title.
		SwingUtilities.invokeAndWait(d[0]::dispose);
	}

	/** the dialogs show an empty 33x33 icon when no job runs */
	private static boolean idle(JLabel label) {
		// Matched by class name suffix; a label without an icon counts as busy.
		return label.getIcon() != null && label.getIcon().getClass().getName().endsWith("EmptyIcon33");
	}

	/**
	 * Depth-first; returns the first match in getComponents order, or null.
	 */
	private static Component find(Component c, Predicate<Component> what) {
		if (what.test(c))
			return c;
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				Component found = find(child, what);
				if (found != null)
					return found;
			}
		return null;
	}
}
