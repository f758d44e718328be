/*
 * Sends tracks and waypoints from the GPS viewer to a device through gpsbabel and receives them
 * back. The settings point the babel program at the script in stubs and the port at a folder, so
 * what reaches the device can be checked as files. setUp skips every test when gpsbabel cannot
 * run, moves the settings and java.io.tmpdir into the test folder and opens a viewer; tearDown
 * disposes the windows and restores the saved values. run and button drive the device window and
 * collect the message it ends with through GeoNamesTest.closeNextDialog.
 */
package de.dalvatec.gpsviewer;

import static de.dalvatec.gpsviewer.GeoNamesTest.closeNextDialog;
import static de.dalvatec.gpsviewer.GeoNamesTest.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import de.dalvatec.gps.Track;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.TrackPoint;
import de.dalvatec.ui.WorkerSwingCalls;

import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Export to and import from a Garmin GPS through Debian's gpsbabel; the
 * device is the stand-in stubs/gpsbabel-garmin.py (its memory is a folder named as the port).
 */
class GPSDeviceTest {

	@TempDir
	Path tmp;
	private Path memory;
	private String oldTmp;
	private Object[] saved;
	private GPSViewer viewer;

	@BeforeEach
	void setUp() throws Exception {
		boolean installed;
		try {
			// A missing program throws and a non-zero exit also counts as not installed;
			// assumeTrue then skips the test.
			installed = new ProcessBuilder("gpsbabel", "-V").start().waitFor() == 0;
		} catch (Exception e) {
			installed = false;
		}
		assumeTrue(installed, "gpsbabel is not installed");
		// settingsIn makes the settings of the temp folder the program's global ones, so the
		// values changed below are the ones the viewer reads.
		Settings settings = GeoNamesTest.settingsIn(tmp);
		memory = Files.createDirectories(tmp.resolve("garmin"));
		// The five device values are kept so tearDown can put them back.
		saved = new Object[] {settings.getGpsdevice(), settings.getBabelPath(), settings.getBabelDevice(),
				settings.getBabelPort(), settings.getBabelName()};
		settings.setGpsdevice(1);
		File wrapper = new File("stubs/gpsbabel-garmin.py");
		// The script has to be executable to be started as the babel program.
		wrapper.setExecutable(true);
		settings.setBabelPath(wrapper.getAbsolutePath());
		settings.setBabelDevice("garmin");
		settings.setBabelPort(memory.toString());
		// java.io.tmpdir is moved into the test folder so files written there by the transfer stay
		// in it; the old value is restored in tearDown.
		oldTmp = System.getProperty("java.io.tmpdir");
		System.setProperty("java.io.tmpdir", Files.createDirectories(tmp.resolve("tmp")).toString());
		viewer = GeoNamesTest.onEdt(() -> new GPSViewer("GPSViewer", false));
	}

	@AfterEach
	void tearDown() throws Exception {
		// viewer is null when the assumption skipped the test before it was built; the device
		// window is disposed first when one exists.
		if (viewer != null)
			SwingUtilities.invokeAndWait(() -> {
				if (viewer.gpsWindow != null)
					viewer.gpsWindow.dispose();
				viewer.dispose();
			});
		// oldTmp and saved stay null when setUp stopped early, leaving nothing to restore.
		if (oldTmp != null)
			System.setProperty("java.io.tmpdir", oldTmp);
		if (saved != null) {
			Settings settings = de.dalvatec.core.DalvaTec.getSettings();
			settings.setGpsdevice((Integer) saved[0]);
			settings.setBabelPath((String) saved[1]);
			settings.setBabelDevice((String) saved[2]);
			settings.setBabelPort((String) saved[3]);
			settings.setBabelName((String) saved[4]);
		}
	}

	@Test
	void tracksAndWaypointsGoToTheGpsAndComeBack() throws Exception {
		Path gpx = tmp.resolve("ride.gpx");
		Files.write(gpx, ("<?xml version=\"1.0\"?><gpx version=\"1.1\"><trk><name>Runde</name><trkseg>"
				+ "<trkpt lat=\"49.87\" lon=\"8.65\"><ele>150</ele></trkpt><trkpt lat=\"49.88\" lon=\"8.66\"><ele>160</ele></trkpt>"
				+ "<trkpt lat=\"49.885\" lon=\"8.67\"><ele>170</ele></trkpt></trkseg></trk></gpx>").getBytes("UTF-8"));
		// The three points read here are the ones expected back from the device.
		SwingUtilities.invokeAndWait(() -> viewer.readTrack(gpx.toString()));
		WorkerSwingCalls worker = new WorkerSwingCalls();

		// Export opens the device window; Send must end with the message Export finished and the
		// track's name in the device folder's tracks.gpx.
		assertEquals("Export finished.", run(() -> viewer.getMenubar().getItemByName("gps.exportGPS").doClick(), "Send"));
		assertTrue(new String(Files.readAllBytes(memory.resolve("tracks.gpx")), "UTF-8").contains("<name>Runde</name>"));

		// Loading an empty GPX first clears the viewer's track, so the three points found
		// afterwards can only come from the import.
		Files.write(tmp.resolve("empty.gpx"), "<gpx version=\"1.1\"></gpx>".getBytes("UTF-8"));
		SwingUtilities.invokeAndWait(() -> viewer.readTrack(tmp.resolve("empty.gpx").toString()));
		assertEquals(0, viewer.getTrack().size());
		assertEquals("Import finished.", run(() -> viewer.getMenubar().getItemByName("gps.importGPS").doClick(), "Receive"));
		// The track can arrive after the message, so it is polled for up to 5 s (200 × 25 ms).
		for (int i = 0; i < 200 && viewer.getTrack().size() == 0; i++)
			Thread.sleep(25);
		Track back = viewer.getTrack();
		assertEquals(3, back.size());
		assertEquals("Runde", back.getName());
		assertEquals(49.885, back.getTrackPt(2).getLat(), 1e-6);
		assertEquals(8.67, back.getTrackPt(2).getLon(), 1e-6);
		assertEquals(170, back.getTrackPt(2).getAlt());

		Track waypoints = new Track();
		// A waypoint named Home makes the round trip through sendWayPtsToGPS and
		// receiveWayPtsFromGPS.
		waypoints.addTrackPt(new TrackPoint("49.1", "8.1", "Home"));
		assertEquals("Waypoints exported.", run(() -> viewer.sendWayPtsToGPS(waypoints), "Send"));
		assertEquals("Waypoints imported.", run(() -> viewer.receiveWayPtsFromGPS(), "Receive"));
		for (int i = 0; i < 200 && viewer.getWaypoints().size() == 0; i++)
			Thread.sleep(25);
		assertEquals(1, viewer.getWaypoints().size());
		assertEquals("Home", viewer.getWaypoints().getTrackPt(0).getName());
		assertEquals(49.1, viewer.getWaypoints().getTrackPt(0).getLat(), 1e-6);
		// The recorder has covered the whole test, both transfers included.
		worker.close();
		assertEquals(Collections.emptySet(), worker.calls, "windows changed by the transfer's background thread");
	}

	@Test
	void aTrackReceivedAfterTheWindowWasClosedIsStillImported() throws Exception {
		// gpsbabel and the temp folder in folders whose names hold spaces, as "Program Files"
		Path program = Files.createDirectories(tmp.resolve("GPS Babel")).resolve("slow gpsbabel");
		// The wrapper waits one second before running the device script, so the transfer is still
		// running when the window is closed.
		Files.write(program, ("#!/bin/sh\nsleep 1\nexec '" + new File("stubs/gpsbabel-garmin.py").getAbsolutePath() + "' \"$@\"\n").getBytes());
		program.toFile().setExecutable(true);
		de.dalvatec.core.DalvaTec.getSettings().setBabelPath(program.toString());
		System.setProperty("java.io.tmpdir", Files.createDirectories(tmp.resolve("temp files")).toString());
		// The device already holds a two-point track to receive.
		Files.write(memory.resolve("tracks.gpx"), ("<?xml version=\"1.0\"?><gpx version=\"1.1\"><trk><name>Runde</name><trkseg>"
				+ "<trkpt lat=\"49.87\" lon=\"8.65\"/><trkpt lat=\"49.88\" lon=\"8.66\"/></trkseg></trk></gpx>").getBytes("UTF-8"));

		SwingUtilities.invokeAndWait(() -> viewer.getMenubar().getItemByName("gps.importGPS").doClick());
		JButton receive = button("Receive");
		CompletableFuture<String> message = closeNextDialog(null);
		// Receive is pressed and the window closed within one event-thread task, so the closing
		// happens while the transfer runs.
		SwingUtilities.invokeAndWait(() -> {
			receive.doClick();
			viewer.gpsWindow.dispatchEvent(new WindowEvent(viewer.gpsWindow, WindowEvent.WINDOW_CLOSING));
		});
		assertEquals("Import finished.", message.get(20, TimeUnit.SECONDS));
		for (int i = 0; i < 200 && viewer.getTrack().size() == 0; i++)
			Thread.sleep(25);
		assertEquals(2, viewer.getTrack().size());
	}

	@Test
	void aTrackThatCannotBeWrittenIsNotReportedAsSent() throws Exception {
		// tmpdir points to a folder that does not exist, so the track file for the transfer cannot
		// be written.
		System.setProperty("java.io.tmpdir", tmp.resolve("missing").toString());
		SwingUtilities.invokeAndWait(() -> viewer.getTrack().addTrackPt(new TrackPoint("49.87", "8.65", "x")));
		SwingUtilities.invokeAndWait(() -> viewer.getMenubar().getItemByName("gps.exportGPS").doClick());
		JButton send = button("Send");
		CompletableFuture<String> error = closeNextDialog(null);
		SwingUtilities.invokeAndWait(send::doClick);
		String message = error.get(10, TimeUnit.SECONDS);
		// The message must start with the localized save error text.
		assertTrue(message.startsWith(Settings.getLocal().getBundleStr("gps.saveerror")), message);
		// the device window stays open for another try, and nothing reached the device
		for (int i = 0; i < 200 && !send.isEnabled(); i++)
			Thread.sleep(25);
		assertTrue(send.isEnabled());
		assertTrue(viewer.gpsWindow.isShowing());
		assertFalse(Files.exists(memory.resolve("tracks.gpx")));
	}

	/** Opens the device window through the viewer, presses its button and returns the message then shown. */
	private String run(Runnable open, String text) throws Exception {
		// The waiter is started before the click so it is already polling when the dialog appears;
		// a dialog that never shows gives null after its polls end, or a timeout after 20 s.
		SwingUtilities.invokeAndWait(open);
		JButton b = button(text);
		CompletableFuture<String> message = closeNextDialog(null);
		SwingUtilities.invokeAndWait(b::doClick);
		return message.get(20, TimeUnit.SECONDS);
	}

	private JButton button(String text) throws Exception {
		// The button is looked up by its text; find gives null when none matches.
		return GeoNamesTest.onEdt(() -> find(viewer.gpsWindow.getContentPane(), JButton.class, b -> text.equals(b.getText())));
	}
}
