/*
 * Builds small file trees in a JUnit temporary directory, runs Utils' copy, delete and zip helpers
 * on them, and checks the results on disk. The copy test shows what counts as tour data:
 * workouts.csv and year folders with nested subfolders are copied, while notes.txt and bin are
 * not. The zip test points the home and data directory at tmp and creates Settings and
 * TourLogsData there. It then reads entries back from the archive Utils names.
 */
package de.dalvatec.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.dalvatec.datamodel.Maintenance;
import de.dalvatec.datamodel.TourLogsData;
import de.dalvatec.setting.Settings;

/** Copying, deleting and zipping the tour data, as Utils does it with IOFileHandler. */
class IOFileHandlerTest {

	@TempDir
	Path tmp;

	/**
	 * Creates the missing parent folders first, so that nested paths such as 2024/pics/deep can be
	 * written.
	 */
	private static void write(Path p, String text) throws IOException {
		Files.createDirectories(p.getParent());
		Files.write(p, text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	void copiesAndDeletesTheTourDataTree() throws IOException {
		Path src = tmp.resolve("src");
		write(src.resolve("workouts.csv"), "tours");
		write(src.resolve("notes.txt"), "not tour data");
		write(src.resolve("2024/tour.tur"), "a tour");
		write(src.resolve("2024/pics/deep/p.jpg"), "a picture");
		write(src.resolve("bin/prog"), "program dir");
		// Neither dst nor backup is created here, so the copy has to create the target folders
		// itself.
		Path dst = tmp.resolve("dst/backup");

		Utils.copyBxpTourData(src.toString(), dst.toString());
		assertEquals("tours", new String(Files.readAllBytes(dst.resolve("workouts.csv")), StandardCharsets.UTF_8));
		assertEquals("a picture", new String(Files.readAllBytes(dst.resolve("2024/pics/deep/p.jpg")), StandardCharsets.UTF_8));
		assertTrue(Files.isRegularFile(dst.resolve("2024/tour.tur")));
		assertFalse(Files.exists(dst.resolve("notes.txt")));
		assertFalse(Files.exists(dst.resolve("bin")));

		Utils.deleteBxpTourData(dst.toString());
		// After the deletion the target directory itself remains, empty.
		assertArrayEquals(new String[0], dst.toFile().list());
		// The check on the source makes sure that the deletion touches only the target.
		assertTrue(Files.isRegularFile(src.resolve("2024/pics/deep/p.jpg")), "source untouched");
	}

	@Test
	void zipsTheBackupFiles() throws IOException {
		// Sets the home directory to tmp, so that lookups of user.home land in the temporary
		// folder.
		System.setProperty("user.home", tmp.toString());
		String dir = tmp.toString();
		Settings settings = new Settings(dir);
		TourLogsData data = new TourLogsData(settings, Settings.getLocal(), dir, new Maintenance(Settings.getLocal(), dir));
		write(tmp.resolve("waypoints.dat"), "wp1;50.1;8.6");

		// The returned name is relative to dir, which is why the archive is opened as new
		// File(dir, name).
		String name = Utils.createTourZipFile(dir, data);
		assertNotNull(name);
		ZipFile zip = new ZipFile(new File(dir, name));
		try {
			assertNotNull(zip.getEntry("dalvatec.ini"));
			// The entry's uncompressed size equals the length of dalvatec.ini on disk, so the
			// whole file was stored.
			assertEquals(new File(dir, "dalvatec.ini").length(), zip.getEntry("dalvatec.ini").getSize());
			assertEquals("wp1;50.1;8.6", new String(readAll(zip, "waypoints.dat"), StandardCharsets.UTF_8));
			// overlays.dat is never written here, and the archive has no entry for it.
			assertEquals(null, zip.getEntry("overlays.dat"));
		} finally {
			zip.close();
		}
	}

	/**
	 * Copies the entry in 4096-byte chunks until read stops returning bytes. The stream is closed
	 * in finally even if reading fails.
	 */
	private static byte[] readAll(ZipFile zip, String entry) throws IOException {
		java.io.InputStream in = zip.getInputStream(zip.getEntry(entry));
		try {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
