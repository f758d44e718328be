/*
 * Drives the GPS viewer window end to end through GpsTestSupport. startProgram launches the
 * program with a home folder and arguments, and window finds its open windows. edt runs code on
 * the event thread, and chooseFile and answer prepare the answers to a coming file chooser or
 * dialog. Tests cover starting in GPS mode, showing a track on map, table and profile, editing a
 * route on the map and saving it as a course, and the save question before opening. They also
 * cover editing waypoints, geotagging a picture folder and simulating a ride. The static helpers
 * turn track points into map pixels and collect labels and windows. @Timeout limits each test to
 * 60 s.
 */
package de.dalvatec.gpsviewer;

import static de.dalvatec.gpsviewer.GpsTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import de.dalvatec.core.DalvaTec;
import de.dalvatec.gps.TCXDefinitions;
import de.dalvatec.gps.Track;
import de.dalvatec.gps.TrackReader;
import de.dalvatec.graphic.TourChart2D;
import de.dalvatec.resource.Localizer;

/** The GPS viewer window. */
@Timeout(60)
class GPSViewerTest {
	@TempDir
	Path tmp;

	@AfterEach
	void close() throws Exception {
		// Runs after every test, failed ones too, so no window carries over into the next test.
		closeAll();
	}

	/**
	 * Writes GpsTestSupport's GPX text as ride.gpx; the tests expect it to hold three track
	 * points. getBytes uses the platform charset.
	 */
	static File gpx(Path dir) throws Exception {
		File f = dir.resolve("ride.gpx").toFile();
		Files.write(f.toPath(), GPX.getBytes());
		return f;
	}

	@Test
	void startsAloneInGpsModeWithAndWithoutAFile() throws Exception {
		// "-gps" starts only the viewer, with an empty track.
		startProgram(tmp.resolve("home"), "-gps");
		GPSViewer viewer = window(GPSViewer.class);
		assertNotNull(viewer);
		assertEquals(0, viewer.getTrack().size());
		assertNull(window(de.dalvatec.view.DalvaTec.class), "no main window in GPS mode");
		// Closed between launches so window(...) finds the second viewer, not the first.
		closeAll();

		// A file path as the only argument also starts the viewer alone, with that file loaded and
		// named in the title.
		startProgram(tmp.resolve("home"), gpx(tmp).getPath());
		viewer = window(GPSViewer.class);
		assertEquals(3, viewer.getTrack().size());
		assertTrue(viewer.getTitle().endsWith("ride.gpx"));
		assertNull(window(de.dalvatec.view.DalvaTec.class));
	}

	@Test
	void opensATrackOnTheMapInTheTableAndTheProfile() throws Exception {
		startProgram(tmp.resolve("home"), "-gps");
		GPSViewer viewer = window(GPSViewer.class);
		File file = gpx(tmp);
		// Prepared before the click, since gps.open shows a file chooser that must be answered
		// with this file.
		chooseFile(file);
		edt(() -> viewer.getMenubar().getItemByName("gps.open").doClick());
		assertEquals(3, viewer.getTrack().size());
		assertEquals(3, viewer.getTrTable().getRowSize());
		assertEquals(3, viewer.getMap().getTrackPtSize());
		assertEquals(1, find(viewer.getContentPane(), TourChart2D.class).size());
	}

	@Test
	void editsARouteOnTheMapAndSavesItAsCourse() throws Exception {
		startProgram(tmp.resolve("home"), "-gps");
		GPSViewer viewer = window(GPSViewer.class);
		Localizer local = DalvaTec.getSettings().getLocal();
		java.awt.Component map = viewer.getMap().getMainMap();
		// Pixel centre of the map; drawRoute put its points at (cx-100, cy), (cx, cy), (cx+100,
		// cy).
		int cx = map.getWidth() / 2, cy = map.getHeight() / 2;
		drawRoute(viewer, local);
		assertEquals(3, viewer.getTrack().size());
		assertEquals(3, viewer.getTrTable().getRowSize());
		// insert a point after the first one
		edt(() -> button(viewer.getContentPane(), local.getBundleStr("gps.insert-after")).doClick());
		// The first click picks point 0 through its pixel position. The second click adds a point
		// 60 px above centre, and up on screen means north, so the new point 1 has a higher
		// latitude than point 0.
		edt(() -> click(map, at(viewer, 0)));
		edt(() -> click(map, new Point(cx - 50, cy - 60)));
		assertEquals(4, viewer.getTrack().size());
		assertTrue(viewer.getTrack().getTrackPt(1).getLat() > viewer.getTrack().getTrackPt(0).getLat());
		// move the last point
		edt(() -> button(viewer.getContentPane(), local.getBundleStr("gps.insert-after")).doClick());
		edt(() -> button(viewer.getContentPane(), local.getBundleStr("gps.move")).doClick());
		double oldLat = viewer.getTrack().getTrackPt(3).getLat();
		// Picks point 3, the former last point at (cx+100, cy), and drops it 80 px below centre,
		// which moves it south.
		edt(() -> click(map, at(viewer, 3)));
		edt(() -> click(map, new Point(cx + 100, cy + 80)));
		assertTrue(viewer.getTrack().getTrackPt(3).getLat() < oldLat);
		// delete the third point: in append mode a click at a point removes it
		double[] second = { viewer.getTrack().getTrackPt(2).getLat(), viewer.getTrack().getTrackPt(2).getLon() };
		edt(() -> click(map, at(viewer, 2)));
		assertEquals(3, viewer.getTrack().size());
		// The point now at index 2 is the former point 3, whose latitude was moved, so it differs
		// from the removed one.
		assertNotEquals(second[0], viewer.getTrack().getTrackPt(2).getLat());
		// a course point at the second point
		answer(d -> d.getTitle().equals(local.getBundleStr("gps.newCoursePt")), d -> {
			find(d.getContentPane(), JTextField.class).get(0).setText("Turn");
			find(d.getContentPane(), JComboBox.class).get(0).setSelectedItem("Left");
			option(d, javax.swing.JOptionPane.OK_OPTION);
		});
		edt(() -> button(viewer.getContentPane(), local.getBundleStr("gps.newCoursePt")).doClick());
		// Clicking at track point 1 places the course point there.
		edt(() -> click(map, at(viewer, 1)));
		assertEquals(1, viewer.getTrack().coursePointSize());
		// save as course file
		File crs = tmp.resolve("route.crs").toFile();
		// The .crs name is what the chooser returns for gps.save; TrackReader reads the file back
		// below.
		chooseFile(crs);
		edt(() -> viewer.getMenubar().getItemByName("gps.save").doClick());
		Track saved = TrackReader.read(crs.getPath());
		assertEquals(3, saved.size());
		for (int i = 0; i < 3; i++)
			assertEquals(viewer.getTrack().getTrackPt(i).getLat(), saved.getTrackPt(i).getLat(), 1e-9);
		assertEquals("Turn", saved.getCoursePt(0).getName());
		// The saved type is compared as the enum's stored value, not its name.
		assertEquals(TCXDefinitions.CoursePointType.Left.getValue(), saved.getCoursePt(0).getType());
		// The course point keeps the latitude of track point 1, where it was placed.
		assertEquals(viewer.getTrack().getTrackPt(1).getLat(), saved.getCoursePt(0).getLat(), 1e-9);
	}

	/** Draw mode, three clicks across the middle of the map append three points. */
	static void drawRoute(GPSViewer viewer, Localizer local) throws Exception {
		java.awt.Component map = viewer.getMap().getMainMap();
		int cx = map.getWidth() / 2, cy = map.getHeight() / 2;
		edt(() -> button(viewer.getContentPane(), local.getBundleStr("gps.draw")).doClick());
		for (int i = 0; i < 3; i++) {
			// Points run 100 px apart along the horizontal centre line; p is new for each pass so
			// the lambda captures a fixed value.
			Point p = new Point(cx - 100 + 100 * i, cy);
			edt(() -> click(map, p));
		}
	}

	@Test
	void asksToSaveAnEditedRouteBeforeOpeningAnotherTrack() throws Exception {
		startProgram(tmp.resolve("home"), "-gps");
		GPSViewer viewer = window(GPSViewer.class);
		drawRoute(viewer, DalvaTec.getSettings().getLocal());
		// open the ride; asked whether to save the route first: yes, into route.gpx
		File route = tmp.resolve("route.gpx").toFile();
		// The open chooser is prepared with the ride first. The handler prepares route.gpx only
		// when the question appears, then answers yes.
		chooseFile(gpx(tmp));
		answer(d -> !find(d.getContentPane(), javax.swing.JOptionPane.class).isEmpty(), d -> {
			chooseFile(route);
			option(d, javax.swing.JOptionPane.YES_OPTION);
		});
		edt(() -> viewer.getMenubar().getItemByName("gps.open").doClick());
		assertTrue(viewer.getTitle().endsWith("ride.gpx"));
		assertTrue(route.isFile(), "route saved");
		assertEquals(3, TrackReader.read(route.getPath()).size());
	}

	@Test
	void loadsEditsSavesAndShowsWaypoints() throws Exception {
		// Written before start, so the viewer loads two waypoints from home/data on startup.
		Files.createDirectories(tmp.resolve("home/data"));
		Files.write(tmp.resolve("home/data/waypoints.dat"), ("<?xml version=\"1.0\"?><gpx version=\"1.1\">"
				+ "<wpt lat=\"49.87\" lon=\"8.65\"><name>Home</name></wpt><wpt lat=\"49.9\" lon=\"8.7\"><name>Pass</name></wpt></gpx>").getBytes());
		// startProgram returns the data folder, where the saved waypoints file is read from below.
		File data = startProgram(tmp.resolve("home"), "-gps");
		GPSViewer viewer = window(GPSViewer.class);
		Localizer local = DalvaTec.getSettings().getLocal();
		assertEquals(2, viewer.getWaypoints().size());
		// Map labels carry padding, so the exact text is " Home  ".
		assertTrue(mapLabels(viewer).contains(" Home  "));

		edt(() -> viewer.getMenubar().getItemByName("gps.waypoints").doClick());
		javax.swing.JTable table = find(viewer.wptWindow.getContentPane(), javax.swing.JTable.class).get(0);
		assertEquals(2, table.getRowCount());
		// By use, column 1 is latitude, 2 longitude and 3 name. Row 1 is renamed Summit, a new row
		// 2 becomes Hut, and row 0 (Home) is selected and deleted before saving.
		edt(() -> {
			table.setValueAt("Summit", 1, 3);
			button(viewer.wptWindow.getContentPane(), local.getBundleStr("wayPtInsert")).doClick();
			table.setValueAt("49.95", 2, 1);
			table.setValueAt("8.75", 2, 2);
			table.setValueAt("Hut", 2, 3);
			table.setRowSelectionInterval(0, 0);
			button(viewer.wptWindow.getContentPane(), local.getBundleStr("wayPtDelete")).doClick();
			button(viewer.wptWindow.getContentPane(), local.getBundleStr("gps.saveLabel")).doClick();
		});
		Track saved;
		// The file is read as ISO-8859-1 and parsed with the waypoint reader.
		try (java.io.BufferedReader br = Files.newBufferedReader(new File(data, "waypoints.dat").toPath(),
				java.nio.charset.StandardCharsets.ISO_8859_1)) {
			saved = new de.dalvatec.gps.GPXWayPtReader().read(br, "waypoints.dat", null);
		}
		// Two remain: Summit, now first, and Hut; Home was deleted.
		assertEquals(2, saved.size());
		assertEquals("Summit", saved.getTrackPt(0).getName());
		assertEquals(49.9, saved.getTrackPt(0).getLat(), 1e-9);
		assertEquals("Hut", saved.getTrackPt(1).getName());
		assertEquals(8.75, saved.getTrackPt(1).getLon(), 1e-9);
		assertTrue(mapLabels(viewer).contains(" Hut  "));
		assertFalse(mapLabels(viewer).contains(" Home  "));
		// a whole degree typed without a decimal point, shown in the table, is saved as typed
		edt(() -> {
			table.clearSelection();
			button(viewer.wptWindow.getContentPane(), local.getBundleStr("wayPtInsert")).doClick();
			table.setValueAt("49", 2, 1);
			table.setValueAt("8", 2, 2);
			table.setValueAt("Inn", 2, 3);
		});
		// saved after the table has shown the row (its repaint runs on the event thread before this)
		edt(() -> button(viewer.wptWindow.getContentPane(), local.getBundleStr("gps.saveLabel")).doClick());
		// The typed "49" and "8" come back as 49.0 and 8.0.
		assertEquals(49.0, viewer.getWaypoints().getTrackPt(2).getLat(), 1e-9);
		assertEquals(8.0, viewer.getWaypoints().getTrackPt(2).getLon(), 1e-9);
	}

	@Test
	void geotagsThePicturesOfAFolderToTheTrack() throws Exception {
		startProgram(tmp.resolve("home"), "-gps");
		GPSViewer viewer = window(GPSViewer.class);
		Localizer local = DalvaTec.getSettings().getLocal();
		File ride = gpx(tmp);
		edt(() -> viewer.readTrack(ride.getPath()));
		// the camera clock is 60 s behind: 10:00:55 on the track's clock is the second track point (10:01:00)
		File pics = tmp.resolve("pics").toFile();
		pics.mkdirs();
		// The times become local camera clock strings through cameraTime. b.jpg is taken two hours
		// later, outside the ride.
		jpeg(new File(pics, "a.jpg"), cameraTime("2020-06-01T09:59:55Z"));
		jpeg(new File(pics, "b.jpg"), cameraTime("2020-06-01T12:00:00Z"));
		// the gallery of the folder, as the picture manager writes it
		de.dalvatec.pictureviewer.PictureData gallery = new de.dalvatec.pictureviewer.PictureData();
		gallery.setFilepath(pics.getPath());
		gallery.setFilename("gallery.xml");
		gallery.addPicture(new de.dalvatec.picture.Picture(pics.getPath(), "a.jpg"));
		gallery.addPicture(new de.dalvatec.picture.Picture(pics.getPath(), "b.jpg"));
		gallery.writePictures();

		// gps.pictures opens a chooser, which is answered with the gallery file.
		chooseFile(new File(pics, "gallery.xml"));
		edt(() -> viewer.getMenubar().getItemByName("gps.pictures").doClick());
		PictureTable table = find(pictureWindow(local), PictureTable.class).get(0);
		edt(() -> {
			// A 60 s offset is typed, then recalculate is pressed; its label starts with a space.
			table.offset.setText("60");
			button(table, " " + local.getBundleStr("recalculate")).doClick();
		});
		// Table cells hold text; row 0 gets the matched track point's position, 49.872 / 8.652.
		assertEquals("49.872", table.dataModel.getValueAt(0, 2));
		assertEquals("8.652", table.dataModel.getValueAt(0, 3));
		assertEquals("0.0", table.dataModel.getValueAt(1, 2), "taken after the ride");
		// closing the viewer saves the positions into the gallery
		answer(d -> true, d -> option(d, javax.swing.JOptionPane.YES_OPTION));
		edt(() -> viewer.appClosing());
		// PictureReader returns one map per picture, with keys such as lat, lon and w.
		java.util.Vector<java.util.Hashtable<String, String>> saved = new de.dalvatec.picture.PictureReader(
				new File(pics, "gallery.xml").getPath()).read();
		assertEquals("49.872", saved.get(0).get("lat"));
		assertEquals("8.652", saved.get(0).get("lon"));
		assertEquals("0.0", saved.get(1).get("lat"));
		assertEquals("40", saved.get(0).get("w"), "the size of the picture from its EXIF data");
	}

	@Test
	void simulatesARideAlongTheTrack() throws Exception {
		startProgram(tmp.resolve("home"), gpx(tmp).getPath());
		GPSViewer viewer = window(GPSViewer.class);
		Localizer local = DalvaTec.getSettings().getLocal();
		// The simulation opens its own frame; the loop below keeps the showing JFrame titled with
		// simulateLabel.
		edt(() -> viewer.getMenubar().getItemByName("gps.simulate").doClick());
		javax.swing.JFrame sim = null;
		for (java.awt.Window w : java.awt.Window.getWindows())
			if (w.isShowing() && w instanceof javax.swing.JFrame && local.getBundleStr("gps.simulateLabel").equals(((javax.swing.JFrame) w).getTitle()))
				sim = (javax.swing.JFrame) w;
		assertNotNull(sim);
		javax.swing.JFrame simWindow = sim;
		// fast forward, then watch the marked track point run along the table until the ride ends
		edt(() -> find(simWindow.getContentPane(), javax.swing.JButton.class).get(1).doClick());
		java.util.Set<Integer> rows = new java.util.TreeSet<Integer>();
		// Samples the table's selected row every 10 ms on the event thread for up to 20 s; the
		// TreeSet keeps each row once.
		long end = System.currentTimeMillis() + 20000;
		while (simWindow.isShowing() && System.currentTimeMillis() < end) {
			edt(() -> rows.add(viewer.getTrTable().getSelectedRowIndex()));
			Thread.sleep(10);
		}
		assertFalse(simWindow.isShowing(), "the ride ends at the end of the track");
		// Seeing rows 1 and 2 shows the marker moved along the track before the window closed.
		assertTrue(rows.contains(1) && rows.contains(2), rows.toString());
	}

	/** @return camera (local wall clock) time of an instant in EXIF form */
	static String cameraTime(String instant) {
		// The instant is shifted into the system default zone and formatted with colons in the
		// date part, as EXIF writes it, so the comparison holds in any time zone.
		return java.time.LocalDateTime.ofInstant(java.time.Instant.parse(instant), java.time.ZoneId.systemDefault())
				.format(java.time.format.DateTimeFormatter.ofPattern("yyyy:MM:dd HH:mm:ss"));
	}

	/**
	 * Returns the content pane of the showing frame titled picturesLabel, or null if there is
	 * none.
	 */
	static java.awt.Container pictureWindow(Localizer local) {
		for (java.awt.Window w : java.awt.Window.getWindows())
			if (w instanceof javax.swing.JFrame && w.isShowing() && ((javax.swing.JFrame) w).getTitle().equals(local.getBundleStr("gps.picturesLabel")))
				return ((javax.swing.JFrame) w).getContentPane();
		return null;
	}

	/**
	 * Collects the text of every JLabel on the main map, such as the waypoint labels.
	 */
	static java.util.List<String> mapLabels(GPSViewer viewer) {
		java.util.List<String> texts = new java.util.ArrayList<String>();
		for (javax.swing.JLabel l : find(viewer.getMap().getMainMap(), javax.swing.JLabel.class))
			texts.add(l.getText());
		return texts;
	}

	/** @return the map position of a track point */
	static Point at(GPSViewer viewer, int i) {
		// getUserPt turns a track point's latitude and longitude into a pixel position on the map,
		// so a click there hits that point.
		return viewer.getMap().getUserPt(viewer.getTrack().getTrackPt(i).getLat(), viewer.getTrack().getTrackPt(i).getLon());
	}
}
