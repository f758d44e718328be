/*
 * Checks that a device mounted as a folder tree gives its recorded rides from History and receives
 * courses in Courses and routes in GPX. setUp builds History, Courses and GPX under
 * tmp/edge/Garmin and writes one TCX ride of three points 10 s apart with altitude and heart rate.
 * It saves two settings, selects device mode 0 with the drive at the edge folder, and builds the
 * viewer. Each test drives menu actions through choose. choose waits for the file chooser on a
 * background task, records the folder it opened in and approves a named file there. tearDown
 * disposes the viewer and restores the settings.
 */
package de.dalvatec.gpsviewer;

import static de.dalvatec.gpsviewer.GeoNamesTest.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalvatec.gps.Track;
import de.dalvatec.gps.TrackReader;
import de.dalvatec.setting.Settings;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Import from and export to a Garmin Edge 705 plugged in as mass storage
 * (its folder tree, as stubs/garmin-edge.py lays it out, is built here in a temp folder).
 */
class GPSEdgeDeviceTest {

	@TempDir
	Path tmp;
	/**
	 * tmp/edge/Garmin; the drive setting points at its parent, tmp/edge.
	 */
	private Path garmin;
	private GPSViewer viewer;
	private Object[] saved;

	@BeforeEach
	void setUp() throws Exception {
		Settings settings = GeoNamesTest.settingsIn(tmp);
		garmin = tmp.resolve("edge").resolve("Garmin");
		for (String dir : new String[] {"History", "Courses", "GPX"})
			Files.createDirectories(garmin.resolve(dir));
		// a ride recorded by the Edge
		Files.write(garmin.resolve("History").resolve("2024-05-01-09-00-00.tcx"), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<TrainingCenterDatabase xmlns=\"http://www.garmin.com/xmlschemas/TrainingCenterDatabase/v2\"><Activities>"
				+ "<Activity Sport=\"Biking\"><Id>2024-05-01T09:00:00Z</Id><Lap StartTime=\"2024-05-01T09:00:00Z\"><Track>"
				+ point("09:00:00", "49.870", "8.650", 150, 120) + point("09:00:10", "49.871", "8.651", 152, 125)
				+ point("09:00:20", "49.872", "8.652", 155, 131)
				+ "</Track></Lap></Activity></Activities></TrainingCenterDatabase>").getBytes("UTF-8"));
		// Order is gpsdevice, then pc drive; tearDown casts back by index.
		saved = new Object[] {settings.getGpsdevice(), settings.getGpspcdrive()};
		settings.setGpsdevice(0);
		settings.setGpspcdrive(tmp.resolve("edge").toString());
		viewer = GeoNamesTest.onEdt(() -> new GPSViewer("GPSViewer", false));
	}

	/**
	 * Builds one TCX Trackpoint; time is appended to a fixed date prefix, altitude in metres,
	 * heart rate in bpm.
	 */
	private static String point(String time, String lat, String lon, int alt, int hr) {
		return "<Trackpoint><Time>2024-05-01T" + time + "Z</Time><Position><LatitudeDegrees>" + lat
				+ "</LatitudeDegrees><LongitudeDegrees>" + lon + "</LongitudeDegrees></Position><AltitudeMeters>" + alt
				+ "</AltitudeMeters><HeartRateBpm><Value>" + hr + "</Value></HeartRateBpm></Trackpoint>";
	}

	@AfterEach
	void tearDown() throws Exception {
		// No assumption can skip setUp here, so viewer and saved are always set when this runs.
		SwingUtilities.invokeAndWait(() -> viewer.dispose());
		de.dalvatec.core.DalvaTec.getSettings().setGpsdevice((Integer) saved[0]);
		de.dalvatec.core.DalvaTec.getSettings().setGpspcdrive((String) saved[1]);
	}

	@Test
	void ridesComeFromTheHistoryAndCoursesAndRoutesGoToTheEdge() throws Exception {
		File ride = garmin.resolve("History").resolve("2024-05-01-09-00-00.tcx").toFile();
		// the rides on the device, as the web upload lists them
		assertEquals(ride.getCanonicalPath(), new GPSEdgeDevice("gps.importGPS", "", Settings.getLocal(),
				de.dalvatec.core.DalvaTec.getSettings(), null, null, null, false).getFilenames(true).get(0));

		// The import chooser opens in History; picking the ride loads it into the viewer.
		assertEquals(garmin.resolve("History").toFile().getCanonicalFile(), choose("gps.importGPS", ride.getName()));
		Track track = viewer.getTrack();
		assertEquals(3, track.size());
		assertEquals(49.872, track.getTrackPt(2).getLat(), 1e-6);
		assertEquals(155, track.getTrackPt(2).getAlt());
		assertEquals(131, track.getTrackPt(2).getPulse());
		// Points are at :00, :10 and :20, so the first-to-last difference is 20.
		assertEquals(20, track.getTrackPt(2).getTime() - track.getTrackPt(0).getTime());

		// Export opens in Courses and the name Runde is saved as Runde.tcx.
		assertEquals(garmin.resolve("Courses").toFile().getCanonicalFile(), choose("gps.exportGPS", "Runde"));
		String course = new String(Files.readAllBytes(garmin.resolve("Courses").resolve("Runde.tcx")), "ISO-8859-1");
		assertTrue(course.contains("<Courses>"), course);
		// Reading the course back proves the file is a readable track, not just text containing
		// <Courses>.
		Track sent = TrackReader.read(garmin.resolve("Courses").resolve("Runde.tcx").toString());
		assertEquals(3, sent.size());
		assertEquals(8.652, sent.getTrackPt(2).getLon(), 1e-6);

		assertEquals(garmin.resolve("GPX").toFile().getCanonicalFile(), choose("gps.exportGPS2", "Runde"));
		String route = new String(Files.readAllBytes(garmin.resolve("GPX").resolve("Runde.gpx")), "ISO-8859-1");
		// split yields one more piece than there are "<rtept " markers, so 3 route points give 4
		// pieces, minus 1 = 3.
		assertEquals(3, route.split("<rtept ").length - 1, route);
	}

	@Test
	void closingTheQuestionWhetherToOverwriteACourseKeepsIt() throws Exception {
		// Loads the ride first so there is a track to export.
		choose("gps.importGPS", "2024-05-01-09-00-00.tcx");
		String old = "<?xml version=\"1.0\"?><TrainingCenterDatabase><Courses><Course><Name>Runde</Name></Course></Courses></TrainingCenterDatabase>";
		Path course = Files.write(garmin.resolve("Courses").resolve("Runde.tcx"), old.getBytes("UTF-8"));
		// Any dialog holding a JOptionPane is answered with CLOSED_OPTION, as if its window were
		// closed.
		GpsTestSupport.answer(d -> find(d, JOptionPane.class) != null, d -> GpsTestSupport.option(d, JOptionPane.CLOSED_OPTION));
		choose("gps.exportGPS", "Runde");
		// The old course bytes are unchanged, so closing the question counts as "do not
		// overwrite".
		assertEquals(old, new String(Files.readAllBytes(course), "UTF-8"));
	}

	/**
	 * Starts a device action from the viewer's menu, picks the file in its file chooser and waits until the
	 * action is done; returns the folder the chooser was opened in.
	 */
	private File choose(String action, String file) throws Exception {
		// Runs off the event thread, polling all windows up to 400 × 25 ms = 10 s for a showing
		// JDialog that contains a JFileChooser.
		CompletableFuture<File> folder = CompletableFuture.supplyAsync(() -> {
			for (int i = 0; i < 400; i++) {
				for (Window w : Window.getWindows()) {
					JFileChooser chooser = w instanceof JDialog && w.isShowing() ? find((JDialog) w, JFileChooser.class) : null;
					if (chooser != null) {
						File dir = chooser.getCurrentDirectory();
						// The selection and approveSelection are posted to the event thread;
						// approving closes the modal chooser, which lets the menu click below
						// return.
						SwingUtilities.invokeLater(() -> {
							chooser.setSelectedFile(new File(dir, file));
							chooser.approveSelection();
						});
						// The folder is read before the file is selected, so it is the one the
						// chooser opened in.
						return dir;
					}
				}
				try {
					Thread.sleep(25);
				} catch (InterruptedException e) {
					// An interrupt ends the search early, and the task then returns null.
					break;
				}
			}
			return null;
		});
		// invokeAndWait does not return until the clicked action, including its modal chooser, has
		// returned.
		SwingUtilities.invokeAndWait(() -> viewer.getMenubar().getItemByName(action).doClick());
		// Canonical form lets the result be compared with the canonical folders built from tmp.
		return folder.get(10, TimeUnit.SECONDS).getCanonicalFile();
	}
}
