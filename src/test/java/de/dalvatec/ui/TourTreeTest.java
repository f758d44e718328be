/*
 * The program is started under a temp home through the shared GpsTestSupport helpers, and its menu
 * items are clicked on the EDT. The first test places a GPX track under home/data/tracks, opens
 * the tour-file browser, clicks tree rows with synthetic mouse events and expects a double click
 * to load the three-point track into the GPS viewer. The second test supplies the same GPX file to
 * the file chooser before the trackToTour menu item and checks the logbook entry it creates for 1
 * June 2020.
 */
package de.dalvatec.ui;

import static de.dalvatec.gpsviewer.GpsTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;

import javax.swing.JTree;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import de.dalvatec.core.BxpPanel;
import de.dalvatec.core.DalvaTec;
import de.dalvatec.gpsviewer.GPSViewer;

/** The tour-file browser and a logbook workout from a track, from the main window. */
@Timeout(60)
class TourTreeTest {
	@TempDir
	Path tmp;

	@AfterEach
	void close() throws Exception {
		closeAll();
	}

	@Test
	void browsesTheTourFilesAndOpensATrackInTheViewer() throws Exception {
		// The track directory must exist before start so that the browser lists it.
		Files.createDirectories(tmp.resolve("home/data/tracks"));
		Files.write(tmp.resolve("home/data/tracks/ride.gpx"), GPX.getBytes());
		startProgram(tmp.resolve("home"));
		edt(() -> DalvaTec.getInstance().getMenubar().getItemByName("tourTree").doClick());
		TourTree browser = null;
		// Polls for up to 10 s every 50 ms, since the browser window may appear after the menu
		// click returns.
		for (long end = System.currentTimeMillis() + 10000; browser == null && System.currentTimeMillis() < end; Thread.sleep(50))
			browser = window(TourTree.class);
		assertNotNull(browser);
		JTree tree = find(browser.getContentPane(), JTree.class).get(0);
		// Expanding row 1, the tracks folder, shows ride.gpx as row 2.
		edt(() -> tree.expandRow(1));
		assertEquals(3, tree.getRowCount(), "data folder, tracks, ride.gpx");
		// one click shows the facts of the track, a double click opens it in the GPS viewer
		edt(() -> click(tree, 2, 1));
		assertTrue(tree.getPathForRow(2).getLastPathComponent().toString().startsWith("Ride [01.06.2020"),
				tree.getPathForRow(2).getLastPathComponent().toString());
		edt(() -> click(tree, 2, 2));
		GPSViewer viewer = window(GPSViewer.class);
		assertNotNull(viewer);
		assertEquals(3, viewer.getTrack().size());
	}

	@Test
	void entersAWorkoutFromAGpsTrackIntoTheLogbook() throws Exception {
		startProgram(tmp.resolve("home"));
		File gpx = tmp.resolve("ride.gpx").toFile();
		Files.write(gpx.toPath(), GPX.getBytes());
		// The file is set up before the menu click that asks for it.
		chooseFile(gpx);
		edt(() -> DalvaTec.getInstance().getMenubar().getItemByName("trackToTour").doClick());
		Calendar day = Calendar.getInstance();
		// clear zeroes the time fields, so the lookup uses the bare day of the track.
		day.clear();
		day.set(2020, Calendar.JUNE, 1);
		String[] entries = BxpPanel.getTourdata().getTourEntries(day, ";");
		assertEquals(1, entries.length);
		assertTrue(entries[0].startsWith("Ride;"), entries[0]);
		assertTrue(entries[0].endsWith("ride.gpx"), "the workout keeps its track: " + entries[0]);
		String summary = BxpPanel.getTourdata().getTourEntriesSummary(day);
		// The pattern accepts a dot or a comma as decimal separator, so the check holds under
		// either locale.
		assertTrue(summary.matches("1 x: 0[.,]5 km, 20 m, 00:02:00 h"), summary);
	}

	static void click(JTree tree, int row, int count) {
		// The event hits the middle of the row; only a MOUSE_CLICKED event is sent, with the given
		// click count, so only listeners for clicks react.
		Rectangle r = tree.getRowBounds(row);
		Point p = new Point(r.x + r.width / 2, r.y + r.height / 2);
		tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), InputEvent.BUTTON1_MASK,
				p.x, p.y, count, false, MouseEvent.BUTTON1));
	}
}
