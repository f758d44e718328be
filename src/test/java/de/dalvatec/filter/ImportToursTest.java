/*
 * Reads a sample of each supported tour format through getTourFromImportFilter and checks the same
 * ride in every one: 3 points, distance 0.2, 20 s of recording and the start date. Format-specific
 * details follow: altitude scaling, the name of the sdf tour, the TUR marker and device, and null
 * for an unreadable or missing file. Two more tests write their own files: a CDM whose note holds
 * brackets and a line break, and a GPX whose first move takes no time.
 */
package de.dalvatec.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.dalvatec.setting.Settings;
import de.dalvatec.tour.Tour;

/**
 * A tour file of each format ImportTours reads.
 * Each sample under src/test/resources/de/dalvatec/filter holds the same ride:
 * three points 10 s and 100 m apart, on 01.06.2008.
 */
class ImportToursTest {

	@TempDir
	Path home;

	@Test
	void importsEachFormat() throws Exception {
		System.setProperty("user.home", home.toString());
		Settings settings = new Settings(home.toString());
		ImportTours imp = new ImportTours(settings);
		// The samples are located next to tour.tur on the class path; new File(URI) only accepts
		// file URIs, so the resources must be plain files.
		File dir = new File(getClass().getResource("tour.tur").toURI()).getParentFile();
		// own readers, then the track formats handed to gps.TrackReader
		String[] files = { "tour.tur", "tour.crp", "tour.hrm", "tour.sdf", "tour.cdm", "tour.srmtxt", "tour.txt",
				"old.slf", "tour.gpx", "tour.tcx", "tour.crs", "tour.trk", "tour.csv", "tour.fit",
				"tour.slf", "tour.pwx" };
		for (String file : files) {
			Tour tour = imp.getTourFromImportFilter(null, new File(dir, file).getPath());
			assertNotNull(tour, file);
			assertEquals(3, tour.getDataSet().size(), file);
			// Two steps of 100 m give 0.2, and two steps of 10 s give 20.
			assertEquals(0.2f, tour.getDist(), 0.005f, file);
			assertEquals(20, tour.getRecTimeInSec(), file);
			assertEquals("01.06.2008", tour.getStartDate(), file);
		}
		// the new Sigma file gives its altitude in mm, TrainingPeaks in m
		for (String file : new String[] { "tour.slf", "tour.pwx" })
			assertEquals(310, imp.getTourFromImportFilter(null, new File(dir, file).getPath()).getDataSet().get(2).getAlt(), file);
		assertEquals("0806011000", imp.getTourFromImportFilter(null, new File(dir, "tour.sdf").getPath()).getName());
		Tour tur = imp.getTourFromImportFilter(null, new File(dir, "tour.tur").getPath());
		assertEquals(1, tur.getMarker().size());
		assertEquals(settings.getCcDevName(), tur.getCCDevice()); // not the Suunto of the file before

		// a file of another format and a missing file give no tour
		Path bad = Files.write(home.resolve("bad.tur"), "no tour\n".getBytes());
		// Wrong content under a known extension and a path that does not exist both give null
		// rather than an exception.
		assertNull(imp.getTourFromImportFilter(null, bad.toString()));
		assertNull(imp.getTourFromImportFilter(null, home.resolve("missing.hrm").toString()));
	}

	@Test
	void cdmNoteWithBracketsIsReadWhole() throws Exception {
		System.setProperty("user.home", home.toString());
		ImportTours imp = new ImportTours(new Settings(home.toString()));
		// The sample's name text is replaced by a note with brackets and a line break; the whole
		// text must come back as the description.
		String cdm = new String(Files.readAllBytes(new File(getClass().getResource("tour.cdm").toURI()).toPath()), "UTF-8")
				.replace("Morning ride", "Ride [with Tom]\nback home");
		Path file = Files.write(home.resolve("note.cdm"), cdm.getBytes("UTF-8"));
		assertEquals("Ride [with Tom]\nback home", imp.getTourFromImportFilter(null, file.toString()).getDesc());
	}

	@Test
	void gpxPointWithoutTimeProgressCountsOnce() throws Exception {
		System.setProperty("user.home", home.toString());
		ImportTours imp = new ImportTours(new Settings(home.toString()));
		// Two moves of 0.0009 degrees of latitude, about 100 m each, give 0.2: the first takes no
		// time, and the second point repeats its position 10 s later, so nothing may be counted
		// twice.
		String[][] points = { { "49.8700", "10:00:00" }, { "49.8709", "10:00:00" }, { "49.8709", "10:00:10" },
				{ "49.8718", "10:00:20" } };
		StringBuilder gpx = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<gpx version=\"1.1\" creator=\"test\"><trk><name>GPX Tour</name><trkseg>\n");
		for (String[] p : points)
			gpx.append("<trkpt lat=\"" + p[0] + "\" lon=\"8.65\"><ele>100</ele><time>2008-06-01T" + p[1]
					+ "Z</time></trkpt>\n");
		gpx.append("</trkseg></trk></gpx>\n");
		Path file = Files.write(home.resolve("pause.gpx"), gpx.toString().getBytes("UTF-8"));
		assertEquals(0.2f, imp.getTourFromImportFilter(null, file.toString()).getDist(), 0.005f);
	}
}
