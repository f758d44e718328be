/*
 * The program is started in GPS mode under a temp home, a FIT file with seven points and device
 * laps is written through GpsTestSupport.fit, and the track is loaded into the viewer. A handler
 * picks the dialog by its localized laps title, reads every table in it row by row into a list
 * with cells joined by '|', and then clicks Close. The menu click that opens the dialog comes
 * after the handler is registered, and the assertions run on the collected list.
 */
package de.dalvatec.tour;

import static de.dalvatec.gpsviewer.GpsTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import de.dalvatec.core.DalvaTec;
import de.dalvatec.gpsviewer.GPSViewer;
import de.dalvatec.resource.Localizer;

/** Lap times of a track in the GPS viewer. */
@Timeout(60)
class LapTimesTest {
	@TempDir
	Path tmp;

	@AfterEach
	void close() throws Exception {
		closeAll();
	}

	/** 3 km to the north in 10 minutes, every 500 m a point; the device recorded two laps */
	static double[][] ride() {
		// Each point lies 0.0045 degrees of latitude (about 500 m) north of the previous one, and
		// its last value grows by 100, so six gaps give the 600 s (10 min) of the doc comment.
		double[][] pts = new double[7][];
		for (int i = 0; i < 7; i++)
			pts[i] = new double[] { 49.87 + i * 0.0045, 8.65, 100, i * 100 };
		return pts;
	}

	@Test
	void showsKmLapsAndTheLapsOfTheDevice() throws Exception {
		startProgram(tmp.resolve("home"), "-gps");
		GPSViewer viewer = window(GPSViewer.class);
		Localizer local = DalvaTec.getSettings().getLocal();
		File file = tmp.resolve("ride.fit").toFile();
		fit(file, ride(), 3, 6);
		edt(() -> viewer.readTrack(file.getPath()));
		List<String> seen = new ArrayList<String>();
		// Registered before the menu click so it is waiting when the laps dialog opens.
		answer(d -> d.getTitle().equals(local.getBundleStr("gps.lapsLabel")), d -> {
			JTabbedPane tabs = find(d.getContentPane(), JTabbedPane.class).get(0);
			seen.add("tabs " + tabs.getTabCount());
			for (JTable t : find(d.getContentPane(), JTable.class))
				for (int r = 0; r < t.getRowCount(); r++) {
					StringBuilder row = new StringBuilder();
					for (int c = 0; c < t.getColumnCount(); c++)
						row.append(t.getValueAt(r, c)).append('|');
					seen.add(row.toString());
				}
			button(d.getContentPane(), "Close").doClick();
		});
		edt(() -> viewer.getMenubar().getItemByName("gps.laps").doClick());
		assertEquals("tabs 2", seen.get(0));
		// km laps: each km took 3:20
		assertEquals("1|3:20|00:03:20|1|", seen.get(1));
		assertEquals("2|3:20|00:06:40|2|", seen.get(2));
		assertEquals("3|3:20|00:10:00|3|", seen.get(3));
		// the laps the device recorded
		assertEquals("1|1.00|00:05:00|10|28.80|120|125|12.0|", seen.get(4));
		assertEquals("2|1.00|00:03:20|10|28.80|120|125|18.0|", seen.get(5));
		// One tab count line, three km rows and two device lap rows make six entries; an extra row
		// would fail here.
		assertEquals(6, seen.size());
	}
}
