package de.dalvatec.web;

import static de.dalvatec.web.WebFixture.TCX;
import static de.dalvatec.web.WebFixture.read;
import static de.dalvatec.web.WebFixture.write;
import static org.junit.jupiter.api.Assertions.*;

import de.dalvatec.core.AppFixture;
import de.dalvatec.datamodel.TourEntry;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Sync with the web portal (stubs/webportal.py) from the main window's menu through HTTPDevice's dialog. */
class HTTPDeviceTest {
	@TempDir
	Path tmp;

	/** starts the program on a computer and sets what the user gives: portal, account, GPS folders */
	private static WebFixture computer(Path tmp, StandIn portal) throws Exception {
		WebFixture f = new WebFixture(tmp);
		// Uses the port StandIn reported, so each run talks to its own process.
		f.settings.setWebDomain("http://127.0.0.1:" + portal.port + "/bxpportal/");
		f.settings.setWebUsername("tester");
		f.settings.setWebPassword("secret");
		// The settings only name these folders, so both are created here; gpsbackup lies in the
		// data directory.
		f.settings.setGpspcdrive(tmp.resolve("gps").toString());
		f.settings.setGpsbackupdir("gpsbackup");
		Files.createDirectories(tmp.resolve("gps/Garmin/History"));
		Files.createDirectories(f.dir.resolve("gpsbackup"));
		return f;
	}

	@Test
	void syncCarriesEverythingIntoAnEmptyDataDirectory() throws Exception {
		try (StandIn portal = new StandIn("webportal.py", Files.createDirectories(tmp.resolve("portal")))) {
			// first computer: two tours with profiles (in a year folder and at the top), maintenance, a GPS track
			try (WebFixture a = computer(tmp.resolve("a"), portal)) {
				write(a.dir.resolve("2011/ride1.tcx"), TCX);
				write(a.dir.resolve("ride2.tur"), "profile two");
				write(a.dir.resolve("gpsbackup/track1.tcx"), TCX);
				a.tour("01.06.2011", "Ride one", "2011/ride1.tcx");
				a.tour("02.06.2011", "Ride two", "ride2.tur");
				a.maintain("03.06.2011", "chain");
				a.sync("syncWeb", "Upload"); // an account without an export file stops a sync at once
				a.sync("syncWeb", "Sync");
			}
			// second computer: an empty data directory
			try (WebFixture b = computer(tmp.resolve("b"), portal)) {
				b.sync("syncWeb", "Sync");
				String log = String.join("\n", b.workouts());
				assertTrue(log.contains("Ride one") && log.contains("Ride two"), log);
				assertEquals(3, b.workouts().size(), "two tours and one from the GPS track: " + log);
				String track = b.workouts().stream().filter(l -> l.contains("track1")).findFirst().get();
				// A tour from a GPS track takes the current activity and category, between ;
				// separators.
				assertTrue(track.contains(";" + b.settings.getActActivity() + ";" + b.settings.getActCategory() + ";"), track);
				assertTrue(b.hasMaintenance("chain"));
				assertEquals(TCX, read(b.dir.resolve("2011/ride1.tcx")));
				assertEquals("profile two", read(b.dir.resolve("ride2.tur")));
				assertEquals(TCX, read(b.dir.resolve("gpsbackup/track1.tcx")));
			}
		}
	}

	@Test
	void uploadAndDownload() throws Exception {
		try (StandIn portal = new StandIn("webportal.py", Files.createDirectories(tmp.resolve("portal")));
				WebFixture f = computer(tmp, portal)) {
			TourEntry ride = f.tour("01.06.2011", "Ride one", "");
			f.maintain("03.06.2011", "chain");
			f.sync("syncWeb", "Upload");
			// Upload writes export.dat and maintenance_export.dat into the account's folder.
			assertTrue(read(portal.root.resolve("tester/export.dat")).contains("Ride one"));
			assertTrue(read(portal.root.resolve("tester/maintenance_export.dat")).contains("chain"));

			// the tour and the entry are lost here, and a workout reaches the portal from elsewhere
			AppFixture.run(() -> {
				// Removed locally only; nothing reaches the portal before the download.
				f.data.deleteEntry(ride);
				f.data.update();
				f.maintenance.entries.clear();
			});
			// A TCX placed straight into the portal's 2012 folder has to come down as a tour.
			write(portal.root.resolve("tester/2012/web.tcx"), TCX);
			f.sync("syncWeb", "Download");
			String log = String.join("\n", f.workouts());
			// Ride one restored and web.tcx added: two lines.
			assertEquals(2, f.workouts().size(), log);
			assertTrue(log.contains("Ride one"), log);
			assertTrue(log.contains("'2012/web.tcx'"), "the portal's workout is a tour: " + log);
			assertTrue(f.hasMaintenance("chain"));
			assertEquals(TCX, read(f.dir.resolve("2012/web.tcx")));
		}
	}

	@Test
	void syncOfAnAccountWithoutExportFileStopsBeforeUploading() throws Exception {
		try (StandIn portal = new StandIn("webportal.py", Files.createDirectories(tmp.resolve("portal")));
				WebFixture f = computer(tmp, portal)) {
			f.tour("01.06.2011", "Ride one", "");
			f.sync("syncWeb", "Sync");
			// No account folder exists, so nothing was uploaded.
			assertFalse(Files.exists(portal.root.resolve("tester")));
			// The local logbook still holds its single tour.
			assertEquals(1, f.workouts().size());
		}
	}
}
