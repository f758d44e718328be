/*
 * Runs uploads, syncs and downloads through DropboxDevice's dialog against a local HTTP server
 * whose files live under dropbox.root. The static client handed to DropboxCommon before each test
 * routes every SDK request to that server, and forgetClient clears it afterwards. In the first
 * test, computer a logs three tours with their files and a maintenance entry, then uploads and
 * syncs them. A second computer b, starting from its own empty directory, then downloads
 * everything and checks the logbook, the maintenance entry and each file's contents. The second
 * test calls the transfer classes directly with files that exist nowhere.
 */
package de.dalvatec.web;

import static de.dalvatec.web.WebFixture.TCX;
import static de.dalvatec.web.WebFixture.read;
import static de.dalvatec.web.WebFixture.write;
import static org.junit.jupiter.api.Assertions.*;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.v2.DbxClientV2;

import de.dalvatec.ui.WorkerSwingCalls;
import de.dalvatec.webstub.LocalHttpRequestor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Sync with Dropbox (stubs/dropbox.py) through DropboxDevice's dialog. */
class DropboxDeviceTest {
	@TempDir
	Path tmp;

	/**
	 * Hands DropboxCommon the client the program builds from dropbox.auth, with the SDK's requests sent
	 * to the stand-in. The stored access token has expired, so the SDK refreshes it first.
	 */
	static void handClient(StandIn dropbox) {
		// LocalHttpRequestor sends every SDK request to the local server's port instead of the
		// network.
		DbxRequestConfig config = DbxRequestConfig.newBuilder("dalvatec").withHttpRequestor(new LocalHttpRequestor(dropbox.port)).build();
		// An expiry of 0 ms after the epoch makes the token count as expired.
		DropboxCommon.dbxClient = new DbxClientV2(config, new DbxCredential("expired", 0L, "refresh-token", DropboxCommon.APP_KEY));
	}

	@AfterEach
	void forgetClient() {
		// The client is static, so clearing it keeps one test's client out of the next.
		DropboxCommon.dbxClient = null;
	}

	/** starts the program on a computer; the user has granted access and wants the attachments too */
	private static WebFixture computer(Path tmp) throws Exception {
		WebFixture f = new WebFixture(tmp);
		f.settings.setWebPassword("access-code"); // the code pasted when access was granted
		f.settings.setWebSyncmode(1);
		return f;
	}

	@Test
	void uploadSyncAndDownloadCarryLogbookMaintenanceAndAttachments() throws Exception {
		// one entry a page: the listings need their continuations
		try (StandIn dropbox = new StandIn("dropbox.py", Files.createDirectories(tmp.resolve("dropbox")), "--page-size", "1")) {
			handClient(dropbox);
			// Opened before either computer starts and closed before asserting, so transfers on
			// both computers are watched.
			WorkerSwingCalls worker = new WorkerSwingCalls();
			// Computer a is closed before b opens; the two share only the server's directory.
			try (WebFixture a = computer(tmp.resolve("a"))) {
				write(a.dir.resolve("2011/ride1.tcx"), TCX);
				write(a.dir.resolve("2011/ride3.tur"), "profile three");
				write(a.dir.resolve("2012/ride2.tur"), "profile two");
				a.tour("01.06.2011", "Ride one", "2011/ride1.tcx");
				a.tour("02.06.2011", "Ride three", "2011/ride3.tur");
				a.tour("03.06.2012", "Ride two", "2012/ride2.tur");
				a.maintain("03.06.2011", "chain");
				// Upload is checked by the logbook export on the server, and Sync by a tour file
				// arriving in its year folder.
				a.sync("syncDropbox", "Upload");
				assertTrue(read(dropbox.root.resolve("Tester/export.csv")).contains("Ride one"));
				a.sync("syncDropbox", "Sync");
				assertEquals("profile two", read(dropbox.root.resolve("Tester/2012/ride2.tur")));
			}
			try (WebFixture b = computer(tmp.resolve("b"))) {
				// b's directory starts empty, so everything checked below must have come from the
				// server.
				b.sync("syncDropbox", "Download");
				worker.close();
				assertEquals(Collections.emptySet(), worker.calls, "windows changed by the transfer's background thread");
				String log = String.join("\n", b.workouts());
				// The joined logbook is the failure message, so a wrong count shows the entries.
				assertEquals(3, b.workouts().size(), log);
				assertTrue(log.contains("Ride one") && log.contains("Ride two") && log.contains("Ride three"), log);
				assertTrue(b.hasMaintenance("chain"));
				assertEquals(TCX, read(b.dir.resolve("2011/ride1.tcx")));
				assertEquals("profile three", read(b.dir.resolve("2011/ride3.tur")));
				assertEquals("profile two", read(b.dir.resolve("2012/ride2.tur")));
			}
		}
	}

	@Test
	void missingFilesFailTheTransfer() throws Exception {
		try (StandIn dropbox = new StandIn("dropbox.py", Files.createDirectories(tmp.resolve("dropbox")))) {
			handClient(dropbox);
			Path dir = Files.createDirectories(tmp.resolve("data"));
			// Both transfers return 1: export.csv is absent on the server, and 2011/none.tur is
			// absent locally.
			assertEquals(1, new DropboxDownload().downloadFile(dir.toString(), "export.csv", "/Tester"));
			assertEquals(1, new DropboxUpload().uploadFile(dir.toString(), "2011/none.tur", "/Tester"));
			// The failed upload left no user folder behind on the server.
			assertFalse(Files.exists(dropbox.root.resolve("Tester")));
		}
	}
}
