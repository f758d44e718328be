/*
 * Feeds a CCDeviceHandler the memory image of one device type while the settings name another
 * type, and expects it to be refused. For each case, a Python stub writes the dump, which is
 * copied into a zeroed 81930-byte buffer and passed to setCCData. The resulting
 * NoCCDeviceException must start with the expected reason, and getCCTours must throw as well.
 */
package de.dalvatec.device;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.dalvatec.setting.Settings;

/** The handler refuses the memory image of another device type and data that are no image. */
class CCDeviceHandlerTest {
	@TempDir
	Path tmp;

	@Test
	void refusesImageOfAnotherDevice() throws Exception {
		// user.home is set before Settings is built, so any use of the home directory lands in the
		// temporary folder.
		System.setProperty("user.home", tmp.toString());
		Settings settings = new Settings(Files.createDirectories(tmp.resolve("data")).toString());
		String[][] cases = { { "HAC4", "CM4XXM", "Wrong CycleComputer ID" }, { "CM4XXM", "HAC4", "Wrong CycleComputer ID" },
				{ "HAC4Pro", "HAC5", "Wrong CycleComputer ID" }, { "HAC5", "HAC4", "Wrong data format" } };
		for (String[] c : cases) {
			Path dump = tmp.resolve(c[0] + ".dat");
			// The stub path is relative, so it resolves against the working directory; the test
			// must run from the project root.
			Process p = new ProcessBuilder("python3", "stubs/cyclecomputer.py", "--device", c[0], "--tour",
					"2025-05-01,10:00,30,10", "dump", "--out", dump.toString()).inheritIO().start();
			assertEquals(0, p.waitFor());
			// The dump fills the start of the 81930-byte buffer and the rest stays zero; a longer
			// dump would make System.arraycopy throw IndexOutOfBoundsException.
			byte[] data = new byte[81930];
			byte[] image = Files.readAllBytes(dump);
			System.arraycopy(image, 0, data, 0, image.length);
			settings.setCcDevName(c[1]);
			CCDeviceHandler handler = new CCDeviceHandler(settings);
			NoCCDeviceException e = assertThrows(NoCCDeviceException.class, () -> handler.setCCData(data), c[0] + " as " + c[1]);
			// Only the HAC5 image read as HAC4 must give "Wrong data format"; the other three
			// cases must give "Wrong CycleComputer ID".
			assertTrue(e.getMessage().startsWith(c[2]), e.getMessage());
			assertThrows(NoCCDeviceException.class, handler::getCCTours);
		}
	}
}
