package de.dalvatec.datamodel;

import static de.dalvatec.cdm.CdmDialogs.answer;
import static de.dalvatec.cdm.CdmDialogs.choose;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import javax.swing.Timer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.Timeout.ThreadMode;
import org.junit.jupiter.api.io.TempDir;

import de.dalvatec.cdm.CdmDialogs;
import de.dalvatec.setting.Settings;

/**
 * A Palm CyclistsLog database (.pdb) into
 * the logbook, through the logbook's import (TourLogsData.importTour).
 */
class CyclistsLogTest {

	@TempDir
	Path home;

	/** a NUL terminated text in a field of the given length */
	static void text(DataOutputStream out, String s, int len) throws IOException {
		// The field starts zero-filled, so the bytes after the text end it. Using s.length() as
		// the byte count holds because ISO-8859-1 has one byte per character. A text longer than
		// len throws.
		byte[] field = new byte[len];
		System.arraycopy(s.getBytes("ISO-8859-1"), 0, field, 0, s.length());
		out.write(field);
	}

	/** one record as CyclLogRecord decodes it */
	static byte[] record(int month, int day, int dist100m, String name, int activity, int equipment, int event,
			String comment) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(buf);
		// The year is stored as an offset from 1904: 2008 gives 104.
		out.write(new byte[] { 0, (byte) month, (byte) day, (byte) (2008 - 1904) });
		// 4250 × 10 m = 42.5 km.
		out.writeShort(dist100m); // distance in 10 m
		out.write(new byte[] { 1, 30, 0 }); // 1:30:00
		text(out, name, 22);
		// The comment length comes first here, while its bytes are written last. The activity sits
		// in the top two bits: activity 1 gives 0x40.
		out.write(new byte[] { (byte) comment.length(), (byte) (activity << 6), (byte) 135, (byte) (75 + 20), 0 });
		out.writeShort(equipment);
		out.writeShort(event);
		out.write(new byte[6]);
		out.write(comment.getBytes("ISO-8859-1"));
		return buf.toByteArray();
	}

	/**
	 * A CyclistsLogDB with the layout CyclistsLog reads: header (78 bytes),
	 * record index, 2 byte gap, application info (categories, equipments,
	 * activities, events), records.
	 */
	static byte[] pdb(byte[]... records) throws IOException {
		// The application info follows the 78-byte header, 8 bytes per index entry and the 2-byte
		// gap. With two records that is 78 + 16 + 2 = 96. Its length leaves room for 14 event
		// names of 13 bytes after offset 1234.
		int appInfo = 78 + 8 * records.length + 2, appInfoLen = 1234 + 13 * 14;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(buf);
		text(out, "CyclistsLogDB", 32);
		out.write(new byte[20]); // attributes, version, dates, modification number
		out.writeInt(appInfo);
		out.write(new byte[4]); // sort info
		out.writeBytes("DATACyLg");
		out.write(new byte[8]); // unique id seed, next record list
		out.writeShort(records.length);
		// Records follow the application info back to back, so each index offset moves on by the
		// length of the record before it.
		int offset = appInfo + appInfoLen;
		for (byte[] rec : records) {
			out.writeInt(offset);
			// The top byte is the category. The lower bytes reuse the offset as a unique id.
			out.writeInt(0x01000000 | offset); // category 1, unique id
			offset += rec.length;
		}
		out.writeShort(0);
		byte[] info = new byte[appInfoLen];
		String[][] lists = { { "Training" }, { "Roadbike", "MTB" }, { "Rennrad" }, { "GA1", "KA" } };
		// These are the start offset and slot width of each list in the application info. The
		// category start skips one slot, so "Training" lands in the second one. Names are copied
		// into zero bytes, which ends them.
		int[] starts = { 2 + 16, 276, 818, 1234 }, steps = { 16, 16, 16, 13 };
		for (int l = 0; l < lists.length; l++)
			for (int i = 0; i < lists[l].length; i++)
				System.arraycopy(lists[l][i].getBytes("ISO-8859-1"), 0, info, starts[l] + i * steps[l], lists[l][i].length());
		out.write(info);
		for (byte[] rec : records)
			out.write(rec);
		return buf.toByteArray();
	}

	/** The logbook of a new account, with the main activity and category its import takes (as BxpTable.importEntry). */
	TourLogsData logbook() throws Exception {
		// Settings read the home directory, so it points into the temporary folder.
		System.setProperty("user.home", home.toString());
		Settings settings = new Settings(home.toString());
		// These static defaults must be set before the logbook is created, because its import
		// takes them.
		TourEntry.mainactivity = settings.getActActivity();
		TourEntry.maincategory = settings.getActCategory();
		return new TourLogsData(settings, Settings.getLocal(), home.toString(), new Maintenance(Settings.getLocal(), home.toString()));
	}

	/** Imports the file through the logbook's import, answering its file chooser and then its summary. */
	static boolean importTour(TourLogsData data, File file) throws Exception {
		// The file chooser and then the summary are answered in turn. The timer is stopped in
		// finally so it cannot answer the dialogs of a later test.
		Timer t = answer(choose(file), CdmDialogs::ok);
		try {
			return data.importTour();
		} finally {
			t.stop();
		}
	}

	@Test
	@Timeout(value = 60, threadMode = ThreadMode.SEPARATE_THREAD)
	void palmDatabaseGoesIntoTheLogbook() throws Exception {
		TourLogsData data = logbook();
		// equipment 2 = "MTB" (the index 1 is the first of the list), event 1 = "GA1", activity 1 = "Rennrad"
		File file = Files.write(home.resolve("CyclistsLogDB.pdb"), pdb(
				record(6, 1, 4250, "Morning ride", 1, 2, 1, "35.5\t420\t650\t170\t85\t95"),
				record(6, 2, 3000, "Evening ride", 1, 2, 1, "30.0\t100\t400\t150\t80\t90"))).toFile();
		assertTrue(importTour(data, file));

		assertArrayEquals(new String[] { "Morning ride||" }, data.getTourEntries(new GregorianCalendar(2008, 5, 1), "|"));
		assertArrayEquals(new String[] { "Evening ride||" }, data.getTourEntries(new GregorianCalendar(2008, 5, 2), "|"));
		Hashtable<String, String> filter = new Hashtable<String, String>();
		filter.put("area", "GA1");
		filter.put("equipment", "MTB");
		assertEquals(2, data.getUnitList(filter, "dst").size());
		// 42.5 + 30.0 = 72.5 km.
		assertEquals(72.5, data.getUnitValue(filter, "dst"), 0.01);
		// The second tab-separated comment field is the height: 420 + 100 m.
		assertEquals(420 + 100, data.getUnitValue(filter, "hm"), 0.01);

		// a .pdb of another application is refused
		byte[] other = pdb();
		// Changing the first byte of the database name is enough for readPDB to refuse the file
		// with -1.
		other[0] = 'X';
		Files.write(file.toPath(), other);
		assertEquals(-1, new CyclistsLog("Bike").readPDB(file.getPath()));
	}

	@Test
	@Timeout(value = 60, threadMode = ThreadMode.SEPARATE_THREAD)
	void emptyDatabaseAndLastEventsImport() throws Exception {
		TourLogsData data = logbook();
		// A database without records imports nothing, so importTour returns false.
		assertFalse(importTour(data, Files.write(home.resolve("Empty.pdb"), pdb()).toFile()));

		// events 15 and 16, beyond the event list of the database
		File file = Files.write(home.resolve("Events.pdb"), pdb(record(6, 1, 4250, "Race", 1, 2, 15, "35.5"),
				record(6, 2, 3000, "Time trial", 1, 2, 16, "40.0"))).toFile();
		assertTrue(importTour(data, file));
		assertArrayEquals(new String[] { "Race||" }, data.getTourEntries(new GregorianCalendar(2008, 5, 1), "|"));
		assertArrayEquals(new String[] { "Time trial||" }, data.getTourEntries(new GregorianCalendar(2008, 5, 2), "|"));
	}

	@Test
	@Timeout(value = 60, threadMode = ThreadMode.SEPARATE_THREAD)
	void workoutWithoutEquipmentIsReloaded() throws Exception {
		TourLogsData data = logbook();
		// equipment 7: a slot of the database without a name
		File file = Files.write(home.resolve("CyclistsLogDB.pdb"),
				pdb(record(6, 1, 4250, "Morning ride", 1, 7, 1, "35.5\t420\t650\t170\t85\t95"))).toFile();
		assertTrue(importTour(data, file));
		// The logbook is saved and then read by a new logbook from the same home. This checks that
		// the workout without an equipment name survives reloading.
		data.saveTour();

		TourLogsData again = logbook();
		Hashtable<String, String> filter = new Hashtable<String, String>();
		filter.put("area", "GA1");
		assertEquals(1, again.getUnitList(filter, "dst").size());
		assertEquals(42.5, again.getUnitValue(filter, "dst"), 0.01);
		assertEquals(420, again.getUnitValue(filter, "hm"), 0.01);
	}
}
