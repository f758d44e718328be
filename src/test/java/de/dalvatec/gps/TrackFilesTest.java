/*
 * Checks the track formats of the GPS package both ways: what TrackWriter writes for each
 * extension is read back by TrackReader, hand-written samples of nine formats are read through
 * TrackManager, and names, dates and unreadable files are checked. Sample files go to a per-test
 * folder as UTF-8 through write. The sample test starts the program in GPS mode so that
 * DalvaTec.getSettings is set for the manager, and GpsTestSupport.closeAll runs after every test.
 */
package de.dalvatec.gps;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import de.dalvatec.core.DalvaTec;
import de.dalvatec.gpsviewer.GpsTestSupport;
import de.dalvatec.gpsviewer.TrackManager;
import de.dalvatec.tour.TrackPoint;

/** The track files the GPS viewer reads and writes. */
@Timeout(60)
class TrackFilesTest {
	@TempDir
	Path tmp;

	@AfterEach
	void close() throws Exception {
		GpsTestSupport.closeAll();
	}

	/**
	 * clear comes first so that no field of the current time leaks in, seconds and milliseconds
	 * are zero, and the exact millisecond comparisons below hold.
	 */
	private static Calendar time(int min) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2020, Calendar.JUNE, 1, 10, min, 0);
		return c;
	}

	@Test
	void writesEachFormatSoThatItReadsBack() throws Exception {
		// String concatenation gives the coordinates 49.870, 49.871, 49.872 and 8.650 to 8.652,
		// altitudes 100, 110, 120, pulse 120 to 122 and cadence 85.
		Track track = new Track();
		track.setName("M\u00fchltal");
		for (int i = 0; i < 3; i++)
			track.addTrackPt("49.87" + i, "8.65" + i, "0", String.valueOf(100 + 10 * i), time(i), String.valueOf(120 + i), "85");
		// One course point, which is checked only for the crs format.
		track.addCoursePt("49.871", "8.651", "110", "Turn", time(1), TCXDefinitions.CoursePointType.Left.getValue());
		for (String ext : new String[] { "gpx", "tcx", "crs", "txt", "kml" }) {
			// TCX mode for the tcx file, GPX with extensions for every other.
			track.setMode(ext.equals("tcx") ? Track.TrackMode.TCX : Track.TrackMode.GPXEXT);
			String file = tmp.resolve("loop." + ext).toString();
			TrackWriter.write(track, file);
			Track back = TrackReader.read(file);
			// Every format must keep all three points; name, time and pulse are checked only for
			// the formats that carry them.
			assertEquals(3, back.size(), ext);
			if (ext.equals("gpx") || ext.equals("kml"))   // written and read as the ISO-8859-1 the file declares
				assertEquals("M\u00fchltal", back.getName(), ext);
			for (int i = 0; i < 3; i++) {
				TrackPoint tp = back.getTrackPt(i);
				// i / 1000.0 recovers the added digit: i = 2 gives 49.872.
				assertEquals(49.87 + i / 1000.0, tp.getLat(), 1e-9, ext);
				assertEquals(8.65 + i / 1000.0, tp.getLon(), 1e-9, ext);
				assertEquals(100 + 10 * i, tp.getAlt(), ext);
				// Times are compared to the millisecond for every format except kml.
				if (!ext.equals("kml"))
					assertEquals(time(i).getTimeInMillis(), tp.getDate().getTimeInMillis(), ext);
				if (ext.equals("gpx") || ext.equals("tcx"))
					assertEquals(120 + i, tp.getPulse(), ext);
			}
			if (ext.equals("crs")) {
				assertEquals(1, back.coursePointSize());
				assertEquals("Turn", back.getCoursePt(0).getName());
				assertEquals(TCXDefinitions.CoursePointType.Left.getValue(), back.getCoursePt(0).getType());
			}
		}
		// writing the course text of a track with pulse and cadence writes numbers, not characters
		TrackWriter.write(track, tmp.resolve("pc.txt").toString(), new String[] { "lat", "lon", "pulse", "cadence" });
		// The column list makes the writer put out only those fields; the first point's strings
		// 49.870 and 8.650 come out as 49.87 and 8.65, followed by pulse 120 and cadence 85.
		assertTrue(new String(Files.readAllBytes(tmp.resolve("pc.txt")), StandardCharsets.ISO_8859_1).contains("49.87,8.65,120,85"));

		// a route's named points keep the order of GPX 1.1: ele, time, name
		Track route = new Track();
		// The last argument names the point, which makes Start and Goal the route's named points.
		route.addTrackPt("49.87", "8.65", "0", "100", time(0), "0", "0", "0", "0", "Start");
		route.addTrackPt("49.88", "8.66", "0", "110", time(1), "0", "0", "0", "0", "Goal");
		// The rte option writes the points as a route.
		TrackWriter.write(route, tmp.resolve("route.gpx").toString(), new String[] { "rte" });
		String gpx = new String(Files.readAllBytes(tmp.resolve("route.gpx")), StandardCharsets.ISO_8859_1);
		// (?s) lets .* span lines; the pattern requires ele, time and name in that order inside
		// the second point's rtept.
		assertTrue(gpx.matches("(?s).*<rtept[^>]*>\\s*<ele>110</ele>\\s*<time>[^<]+</time>\\s*<name>Goal</name>.*"), gpx);
	}

	@Test
	void readsASampleOfEachFormat() throws Exception {
		// Starts the program in GPS mode with its own home folder, so the settings and language
		// handed to TrackManager exist.
		GpsTestSupport.startProgram(tmp.resolve("home"), "-gps");
		TrackManager manager = new TrackManager(null, DalvaTec.getSettings(), DalvaTec.getSettings().getLocal());
		// Every sample's second point lies at 49.88, 8.66 and 110 m one minute after the first, so
		// a single loop can check all formats alike.
		write("a.gpx", "<?xml version=\"1.0\"?><gpx version=\"1.1\" xmlns:gpxtpx=\"x\"><trk><name>M\u00fchltal Runde</name><trkseg>"
				+ "<trkpt lat=\"49.87\" lon=\"8.65\"><ele>100</ele><time>2020-06-01T10:00:00Z</time>"
				+ "<extensions><gpxtpx:TrackPointExtension><gpxtpx:hr>120</gpxtpx:hr></gpxtpx:TrackPointExtension></extensions></trkpt>"
				+ "<trkpt lat=\"49.88\" lon=\"8.66\"><ele>110</ele><time>2020-06-01T10:01:00Z</time></trkpt></trkseg></trk></gpx>");
		write("a.kml", "<?xml version=\"1.0\"?><kml><Document><Placemark><name>M\u00fchltal Runde</name><LineString><coordinates>\n"
				+ "8.65,49.87,100\n8.66,49.88,110\n</coordinates></LineString></Placemark></Document></kml>");
		// CompeGPS track, UTF-8 as the program writes it
		write("a.trk", "G  WGS 84\nU  1\nT  A 49.8700000\u00baN 8.6500000\u00baE 01-JUN-20 10:00:00 s 100.0 0 0 0 0 0 0 0 0 120 80\n"
				+ "T  A 49.8800000\u00baN 8.6600000\u00baE 01-JUN-20 10:01:00 s 110.0 0 0 0 0 0 0 0 0 121 81\n");
		// The CSV uses tabs, quotes and decimal commas; its columns are mapped through the field
		// selector dialog answered in the loop.
		write("a.csv", "Lat\tLon\tAlt\tTime\n\"49,87\"\t\"8,65\"\t\"100\"\t\"2020-06-01 10:00:00\"\n"
				+ "\"49,88\"\t\"8,66\"\t\"110\"\t\"2020-06-01 10:01:00\"\n");
		write("a.txt", "# Fugawi\nname=T\n49.87,8.65,100,20200601,100000\n49.88,8.66,110,20200601,100100\n");
		write("a.tcx", "<?xml version=\"1.0\"?><TrainingCenterDatabase><Activities><Activity Sport=\"Biking\"><Id>2020-06-01T10:00:00Z</Id>"
				+ "<Lap StartTime=\"2020-06-01T10:00:00Z\"><Track>" + tcxPt(0, "49.87", "8.65", "100") + tcxPt(1, "49.88", "8.66", "110")
				+ "</Track></Lap></Activity></Activities></TrainingCenterDatabase>");
		write("a.crs", "<?xml version=\"1.0\"?><TrainingCenterDatabase><Courses><Course><Name>C</Name><Track>"
				+ tcxPt(0, "49.87", "8.65", "100") + tcxPt(1, "49.88", "8.66", "110") + "</Track></Course></Courses></TrainingCenterDatabase>");
		// TOP50 ASCII overlay: the points of the line symbol, not the text symbol
		write("a.ovl", "[Symbol 1]\nTyp=3\nPunkte=2\nXKoord0=8.65\nYKoord0=49.87\nXKoord1=8.66\nYKoord1=49.88\n"
				+ "[Symbol 2]\nTyp=2\nXKoord=8.7\nYKoord=49.9\nText=Hut\n[Overlay]\nSymbols=2\n");
		// GpsTestSupport writes the FIT sample from the two rows.
		GpsTestSupport.fit(tmp.resolve("a.fit").toFile(), new double[][] { { 49.87, 8.65, 100, 0 }, { 49.88, 8.66, 110, 60 } }, 1);

		for (String ext : new String[] { "gpx", "kml", "trk", "csv", "txt", "fit", "tcx", "crs", "ovl" }) {
			// Only csv needs the dialog; its answer is registered before readTrackFromFile opens
			// it.
			if (ext.equals("csv"))
				// the field selector: latitude, longitude, altitude, date and time, then OK
				GpsTestSupport.answer(d -> d.getTitle().equals(DalvaTec.getSettings().getLocal().getBundleStr("fieldtitle")), d -> {
					JList<Object> in = GpsTestSupport.find(d.getContentPane(), JList.class).get(0);
					JButton right = null;
					// The first button with an icon is taken as the one that moves the selected
					// field across.
					for (JButton b : GpsTestSupport.find(d.getContentPane(), JButton.class))
						if (b.getIcon() != null && right == null)
							right = b;
					// Each field is selected in the left list and moved over, in the order of the
					// file's columns.
					for (String f : new String[] { "Latitude", "Longitude", "Altitude (m)", "Date and time" }) {
						in.setSelectedValue(f, false);
						right.doClick();
					}
					GpsTestSupport.option(d, javax.swing.JOptionPane.OK_OPTION);
				});
			Track t = manager.readTrackFromFile(tmp.resolve("a." + ext).toString(), false);
			assertEquals(2, t.size(), ext);
			assertEquals(49.88, t.getTrackPt(1).getLat(), 1e-6, ext);
			assertEquals(8.66, t.getTrackPt(1).getLon(), 1e-6, ext);
			// The overlay carries no altitude, so 0 is expected; kml and ovl carry no times, so
			// the one-minute gap is checked for the others only.
			assertEquals(ext.equals("ovl") ? 0 : 110, t.getTrackPt(1).getAlt(), ext);
			if (!ext.equals("kml") && !ext.equals("ovl"))
				assertEquals(60000, t.getTrackPt(1).getDate().getTimeInMillis() - t.getTrackPt(0).getDate().getTimeInMillis(), ext);
		}
		// Only the GPX sample carries a pulse, in its extension.
		assertEquals(120, manager.readTrackFromFile(tmp.resolve("a.gpx").toString(), false).getTrackPt(0).getPulse());
		// UTF-8, XML's default without an encoding in the declaration
		assertEquals("M\u00fchltal Runde", TrackReader.read(tmp.resolve("a.gpx").toString()).getName());
		assertEquals("M\u00fchltal Runde", TrackReader.read(tmp.resolve("a.kml").toString()).getName());
		// The FIT sample must give exactly one lap.
		assertEquals(1, manager.readTrackFromFile(tmp.resolve("a.fit").toString(), false).lapsSize());
	}

	@Test
	void readsTheNameOfTheDocumentAndTheDateOfTheFirstPoint() throws Exception {
		// a KML whose placemark has no name of its own, a GPX whose metadata have no time
		write("n.kml", "<?xml version=\"1.0\"?><kml><Document><name>Tour</name>\n<Placemark>\n<LineString><coordinates>\n"
				+ "8.65,49.87,100\n8.66,49.88,110\n</coordinates></LineString></Placemark></Document></kml>");
		// Without a name of its own in the placemark, the document's name is used.
		assertEquals("Tour", TrackReader.read(tmp.resolve("n.kml").toString()).getName());
		write("n.gpx", "<?xml version=\"1.0\"?><gpx version=\"1.1\"><metadata><name>Tour</name></metadata><trk><trkseg>"
				+ "<trkpt lat=\"49.87\" lon=\"8.65\"><ele>100</ele><time>2020-06-01T10:00:00Z</time></trkpt></trkseg></trk></gpx>");
		Track gpx = TrackReader.read(tmp.resolve("n.gpx").toString());
		// Without a time in the metadata, the track's date is that of its first point.
		assertEquals(java.time.Instant.parse("2020-06-01T10:00:00Z").toEpochMilli(), gpx.getDate().getTimeInMillis());
	}

	@Test
	void readsNoTrackFromAFileItCannotRead() throws Exception {
		// a type no reader handles gives null (the calendar then imports it as tour), a broken file an error
		write("a.hrm", "[Params]");
		assertNull(TrackReader.read(tmp.resolve("a.hrm").toString()));
		write("b.gpx", "<gpx><trk><trkseg><trkpt lat=\"49.87\" lon=\"8.65\">");
		// The GPX is cut off inside a point; any Exception type satisfies the check, and the
		// manager then still returns an empty track even when built with null arguments.
		assertThrows(Exception.class, () -> TrackReader.read(tmp.resolve("b.gpx").toString()));
		// the viewer gets an empty track then
		assertEquals(0, new TrackManager(null, null, null).readTrackFromFile(tmp.resolve("b.gpx").toString(), false).size());
	}

	/**
	 * Builds one TCX point at minute min; min follows a literal 0, so it must stay below 10, and
	 * every point gets pulse 120.
	 */
	private static String tcxPt(int min, String lat, String lon, String alt) {
		return "<Trackpoint><Time>2020-06-01T10:0" + min + ":00Z</Time><Position><LatitudeDegrees>" + lat
				+ "</LatitudeDegrees><LongitudeDegrees>" + lon + "</LongitudeDegrees></Position><AltitudeMeters>" + alt
				+ "</AltitudeMeters><HeartRateBpm><Value>120</Value></HeartRateBpm></Trackpoint>";
	}

	/**
	 * Writes the text as UTF-8 into the test folder, replacing any earlier file of that name.
	 */
	private void write(String name, String text) throws Exception {
		Files.write(tmp.resolve(name), text.getBytes(StandardCharsets.UTF_8));
	}
}
