/*
 * Tests the GPS viewer's place search and elevation lookup against a local server process started
 * from stubs/geonames.py for each test, whose address is taken from its first output line and set
 * as the GIS server. It also holds helpers the device tests reuse: settingsIn installs the
 * settings of a folder as the program's own, closeNextDialog answers the next option pane from a
 * background task, find searches component trees, and onEdt delegates to AppFixture.edt.
 * dialogRound ties each waiting task to the test that started it.
 */
package de.dalvatec.gpsviewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalvatec.core.AppFixture;
import de.dalvatec.core.DalvaTec;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.TrackPoint;
import de.dalvatec.ui.WorkerSwingCalls;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.jdesktop.swingx.JXMapViewer;
import org.jdesktop.swingx.mapviewer.GeoPosition;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Place search and elevation lookup through the GeoNames stand-in (stubs/geonames.py). */
class GeoNamesTest {

	@TempDir
	Path tmp;
	private Process geonames;
	private String server;
	private Settings settings;
	private String[] saved;
	private GPSViewer viewer;

	@BeforeEach
	void setUp() throws Exception {
		// Port 0 lets the server pick a free port; its error output goes to the test output.
		geonames = new ProcessBuilder("python3", new File("stubs/geonames.py").getAbsolutePath(), "--port", "0")
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		String first = new BufferedReader(new InputStreamReader(geonames.getInputStream())).readLine();
		server = first.substring(first.indexOf("http://"));
		settings = settingsIn(tmp);
		// The global server and the user name are saved for tearDown to restore.
		saved = new String[] {Settings.getGpsgisserver(), settings.getGpsgeouser()};
		Settings.setGpsgisserver(server);
		// errorsOfTheServerAreShownToTheUser clears this user name to get the server's error
		// message.
		settings.setGpsgeouser("demo");
		viewer = onEdt(() -> new GPSViewer("GPSViewer", false));
	}

	@AfterEach
	void tearDown() throws Exception {
		// Advancing the round makes every waiter still polling for this test stop and return null
		// instead of answering a dialog of the next test.
		dialogRound++;
		SwingUtilities.invokeAndWait(() -> viewer.dispose());
		// destroy ends the server process.
		geonames.destroy();
		Settings.setGpsgisserver(saved[0]);
		settings.setGpsgeouser(saved[1]);
	}

	@Test
	void placeSearchCentresTheMapOnThePlaceFound() throws Exception {
		// one place: the map goes there at once (the umlaut is sent as "ue")
		search("M\u00fcnchen", false, null);
		assertPosition(48.1372, 11.5756);

		// several places near Darmstadt, nearest first: the user picks one of the list
		String[] offered = new String[1];
		// Several places open a dialog whose combo is read and set inside the waiter, on the event
		// thread, before it is closed with OK.
		search("Darmstadt", true, dialog -> {
			JComboBox<?> combo = find(dialog, JComboBox.class);
			offered[0] = combo.getItemCount() + ":" + combo.getItemAt(0) + ":" + combo.getItemAt(2);
			combo.setSelectedItem(combo.getItemAt(2));
		});
		// Checking items 0 and 2 fixes both the order and the distance text added to items after
		// the first.
		assertEquals("5:Darmstadt:Weiterstadt (+5 km)", offered[0]);
		assertPosition(49.9039, 8.5883);
	}

	@Test
	void elevationLookupFillsTheMissingAltitudes() throws Exception {
		Path gpx = tmp.resolve("tour.gpx");
		Files.write(gpx, ("<?xml version=\"1.0\"?><gpx version=\"1.1\"><trk><name>tour</name><trkseg>"
				+ "<trkpt lat=\"49.87\" lon=\"8.65\"></trkpt><trkpt lat=\"49.9\" lon=\"8.6\"></trkpt>"
				+ "<trkpt lat=\"50.5\" lon=\"9.5\"><ele>500</ele></trkpt></trkseg></trk></gpx>").getBytes("UTF-8"));
		SwingUtilities.invokeAndWait(() -> viewer.readTrack(gpx.toString()));
		assertEquals(3, viewer.getTrack().size());
		WorkerSwingCalls worker = new WorkerSwingCalls();

		// the dialog offers the service (srtm3) and "only missing altitudes"; OK starts the lookup
		elevationLookup();
		// the viewer refreshes its table when the lookup is done
		for (int i = 0; i < 200 && tableAltitude(1).equals("0"); i++)
			Thread.sleep(25);

		// The expected altitudes come from asking the server directly for the same points; the
		// third point keeps its 500.
		assertEquals(elevation(49.87, 8.65), viewer.getTrack().getTrackPt(0).getAlt());
		assertEquals(elevation(49.9, 8.6), viewer.getTrack().getTrackPt(1).getAlt());
		// The two looked-up values must differ, so a lookup giving one value for all points fails.
		assertNotEquals(viewer.getTrack().getTrackPt(0).getAlt(), viewer.getTrack().getTrackPt(1).getAlt());
		assertEquals(500, viewer.getTrack().getTrackPt(2).getAlt());
		// Column 3 of the table shows the altitude as text.
		assertEquals(String.valueOf(elevation(49.9, 8.6)), tableAltitude(1));
		worker.close();
		assertEquals(Collections.emptySet(), worker.calls, "windows changed by the lookup's background thread");
	}

	@Test
	void errorsOfTheServerAreShownToTheUser() throws Exception {
		// With an empty user name the server's error text must reach the user, both for the search
		// and for the lookup.
		settings.setGpsgeouser("");
		assertTrue(search("Darmstadt", true, null).contains("Please add a username"));

		SwingUtilities.invokeAndWait(() -> viewer.getTrack().addTrackPt(new TrackPoint("49.87", "8.65", "x")));
		WorkerSwingCalls worker = new WorkerSwingCalls();
		CompletableFuture<String> error = elevationLookup();
		assertTrue(error.get(10, TimeUnit.SECONDS).contains("Please add a username"));
		// The point's altitude stays 0 after the failed lookup.
		assertEquals(0, viewer.getTrack().getTrackPt(0).getAlt());
		worker.close();
		assertEquals(Collections.emptySet(), worker.calls, "windows changed by the lookup's background thread");
	}

	/** Starts the elevation lookup from the menu and confirms its dialog; returns the next message shown. */
	private CompletableFuture<String> elevationLookup() throws Exception {
		// The first waiter confirms the lookup dialog; the click is queued with invokeLater
		// because a modal dialog would keep invokeAndWait from returning until it is closed.
		CompletableFuture<String> confirm = closeNextDialog(null);
		SwingUtilities.invokeLater(() -> viewer.getMenubar().getItemByName("gps.elevation").doClick());
		confirm.get(10, TimeUnit.SECONDS);
		// A second waiter is returned for the message after the lookup; the caller decides whether
		// to wait on it.
		return closeNextDialog(null);
	}

	private String tableAltitude(int row) throws Exception {
		// Reads column 3 of the track table's model on the event thread, as a string.
		return onEdt(() -> String.valueOf(viewer.getTrTable().tableView.getModel().getValueAt(row, 3)));
	}

	/** Types the place into the tool bar's search field and presses the search button; returns the message shown. */
	private String search(String place, boolean dialog, Consumer<JDialog> answer) throws Exception {
		// The search button is found by its localized name, and the text field is the component
		// just before it in the bar.
		JToggleButton button = find(viewer.getContentPane(), JToggleButton.class,
				b -> Settings.getLocal().getBundleStr("gps.goto").equals(b.getName()));
		Container bar = button.getParent();
		JTextComponent field = (JTextComponent) bar.getComponent(bar.getComponentZOrder(button) - 1);
		SwingUtilities.invokeAndWait(() -> field.setText(place));
		if (!dialog) {
			// Without a dialog, invokeAndWait covers the click and the work it does on the event
			// thread.
			SwingUtilities.invokeAndWait(button::doClick);
			return null;
		}
		CompletableFuture<String> message = closeNextDialog(answer);
		// With a dialog the click is queued so the modal dialog does not block this thread; the
		// empty invokeAndWait afterwards waits until event-thread work queued before it has run.
		SwingUtilities.invokeLater(button::doClick);
		String text = message.get(10, TimeUnit.SECONDS);
		SwingUtilities.invokeAndWait(() -> { });
		return text;
	}

	private int elevation(double lat, double lon) throws Exception {
		// Asks the server directly with another user name; the first line of its reply is parsed
		// as the altitude.
		try (BufferedReader br = new BufferedReader(new InputStreamReader(
				new URL(server + "srtm3?lat=" + lat + "&lng=" + lon + "&username=test").openStream()))) {
			return Integer.parseInt(br.readLine());
		}
	}

	private void assertPosition(double lat, double lon) throws Exception {
		// The map's centre is read on the event thread and compared to four decimals.
		GeoPosition pos = onEdt(() -> ((JXMapViewer) viewer.getMap().getMainMap()).getAddressLocation());
		assertEquals(lat, pos.getLatitude(), 1e-4);
		assertEquals(lon, pos.getLongitude(), 1e-4);
	}

	/** Settings of a user whose data are in the folder, as the main window hands them to the GPS viewer. */
	static Settings settingsIn(Path dir) throws Exception {
		// user.home is moved to the folder, then reflection writes the new Settings into
		// DalvaTec's private static field settings, so getSettings returns it.
		System.setProperty("user.home", dir.toString());
		Settings settings = new Settings(dir.toString());
		Field f = DalvaTec.class.getDeclaredField("settings");
		f.setAccessible(true);
		f.set(null, settings);
		return settings;
	}

	/** Counts the tests, so that a waiter left over by one test does not answer a dialog of the next. */
	static volatile int dialogRound;

	/** Waits in the background for the next option pane, answers it and returns its message. */
	static CompletableFuture<String> closeNextDialog(Consumer<JDialog> answer) {
		// The round is captured at the call; dialogRound is volatile so the task sees tearDown's
		// increment, and it polls all windows every 25 ms, up to 400 times, while the round is
		// unchanged.
		int round = dialogRound;
		return CompletableFuture.supplyAsync(() -> {
			for (int i = 0; i < 400 && round == dialogRound; i++) {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing()) {
						JOptionPane pane = find((JDialog) w, JOptionPane.class);
						// A pane whose value is still UNINITIALIZED_VALUE has not been answered
						// yet, which keeps a waiter from taking a dialog another one has already
						// closed.
						if (pane != null && pane.getValue() == JOptionPane.UNINITIALIZED_VALUE) {
							String[] text = new String[1];
							try {
								// The answer, the message read and setValue all run on the event
								// thread; setting OK_OPTION closes the option pane's dialog.
								SwingUtilities.invokeAndWait(() -> {
									if (answer != null)
										answer.accept((JDialog) w);
									text[0] = String.valueOf(pane.getMessage());
									pane.setValue(JOptionPane.OK_OPTION);
								});
							} catch (Exception e) {
								// A failure on the event thread completes the future
								// exceptionally.
								throw new IllegalStateException(e);
							}
							return text[0];
						}
					}
				}
				try {
					Thread.sleep(25);
				} catch (InterruptedException e) {
					// An interrupt ends the polling and the future gives null.
					break;
				}
			}
			return null;
		});
	}

	/**
	 * Returns the first component of the type anywhere below c, or null.
	 */
	static <T> T find(Container c, Class<T> type) {
		return find(c, type, t -> true);
	}

	static <T> T find(Container c, Class<T> type, Predicate<T> test) {
		// Depth-first: each child is tested before its own children, and the first match is
		// returned.
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && test.test(type.cast(child)))
				return type.cast(child);
			if (child instanceof Container) {
				T t = find((Container) child, type, test);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	static <T> T onEdt(Callable<T> c) throws Exception {
		return AppFixture.edt(c);
	}
}
