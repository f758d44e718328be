package de.dalvatec.web;

import static org.junit.jupiter.api.Assertions.*;

import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The account and space shown by the Dropbox dialog (stubs/dropbox.py). */
class DropboxInfoTest {
	@TempDir
	Path tmp;

	@AfterEach
	void forgetClient() {
		DropboxCommon.dbxClient = null;
	}

	@Test
	void accountNameTotalAndFreeSpace() throws Exception {
		Path root = Files.createDirectories(tmp.resolve("dropbox/Tester"));
		try (RandomAccessFile f = new RandomAccessFile(root.resolve("export.csv").toFile(), "rw")) {
			// 512L << 20 = 536,870,912 bytes, half of a 1024-MB gigabyte.
			f.setLength(512L << 20); // half a GB in use
		}
		try (StandIn dropbox = new StandIn("dropbox.py", tmp.resolve("dropbox"), "--quota-gb", "2", "--name", "Dalva Tester")) {
			DropboxDeviceTest.handClient(dropbox);
			DropboxInfo info = new DropboxInfo();
			String dir = tmp.toString();
			assertEquals("Dalva Tester", info.getAccountName(dir, "/Tester"));
			assertEquals(2.0, info.getTotalSize(dir, "/Tester"));
			assertEquals(1.5, info.getFreeSpace(dir, "/Tester"));
		}
	}
}
