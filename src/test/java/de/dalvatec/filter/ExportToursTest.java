/*
 * Builds an ExportTours around one tour read from the sample tour.cdm and a five-byte raw buffer.
 * It then answers each export's Swing dialogs with CdmDialogs.answer timers: a format is picked in
 * the parameter dialog, OK is pressed, and the following confirmation (and, for DAT, the file
 * chooser) is answered. The exports are looked for in the folder 2008 under the temporary home and
 * checked by reading TUR and CDM back through ImportTours and CSV, DAT and HTML as plain files.
 * The second test goes through the full main window: stub cycle computer dumps are opened from the
 * toolbar, every row is saved as TUR, and each file is imported again.
 */
package de.dalvatec.filter;

import static de.dalvatec.cdm.CdmDialogs.answer;
import static de.dalvatec.cdm.CdmDialogs.choose;
import static de.dalvatec.cdm.CdmDialogs.find;
import static de.dalvatec.cdm.CdmDialogs.ok;
import static de.dalvatec.cdm.CdmDialogs.option;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;
import java.util.Vector;
import java.util.function.Consumer;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.filechooser.FileFilter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.Timeout.ThreadMode;
import org.junit.jupiter.api.io.TempDir;

import de.dalvatec.cdm.CdmDialogs;
import de.dalvatec.cdm.CdmDialogs.MainWindow;
import de.dalvatec.cdm.JTableTours;
import de.dalvatec.core.DalvaTec;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.Tour;

/**
 * Export DAT, TUR, CSV and CDM through the export
 * dialog of the table, HTML through the export of the tour editor; TUR and
 * CDM are read back through ImportTours.
 */
class ExportToursTest {

	@TempDir
	Path home;

	@Test
	@Timeout(value = 60, threadMode = ThreadMode.SEPARATE_THREAD)
	void exportsEachFormat() throws Exception {
		// user.home is set before Settings is built; all exported files are later looked for under
		// this same directory.
		System.setProperty("user.home", home.toString());
		Settings settings = new Settings(home.toString());
		ImportTours imp = new ImportTours(settings);
		Tour tour = imp.getTourFromImportFilter(null, new File(getClass().getResource("tour.cdm").toURI()).getPath());
		Vector<Tour> tours = new Vector<Tour>();
		tours.add(tour);
		byte[] raw = { 1, 2, 3, 4, 5 };
		// Only 4 of the 5 raw bytes are expected in the DAT file, {1, 2, 3, 4}, matching the last
		// argument.
		ExportTours exp = new ExportTours(settings, tours, new int[] { 0 }, raw, 4);
		JFrame frame = new JFrame();

		// format, all tours, OK; then the confirmation (DAT asks for its file first)
		File dat = home.resolve("raw.dat").toFile();
		// The loop iterates over the format fields themselves, so the identity comparison with
		// exp.formatDat below holds.
		for (String format : new String[] { exp.formatTur, exp.formatCsv, exp.formatCdm, exp.formatDat }) {
			Consumer<JDialog> params = d -> {
				find(d, JComboBox.class).setSelectedItem(format);
				ok(d);
			};
			// The timer answers the dialogs in order: the parameter dialog, then for DAT the file
			// chooser with raw.dat, then the confirmation. It is stopped once the call returns, so
			// it cannot answer a dialog of the next round.
			Timer t = format == exp.formatDat ? answer(params, choose(dat), CdmDialogs::ok) : answer(params, CdmDialogs::ok);
			exp.getExportParameter(frame);
			t.stop();
		}
		// the tour editor's export: HTML chosen as the format, a name without extension typed
		Timer t = answer(d -> {
			JFileChooser chooser = find(d, JFileChooser.class);
			// The loop does not break, so the last filter that accepts an .html name is the one
			// set.
			for (FileFilter filter : chooser.getChoosableFileFilters())
				if (filter.accept(new File("x.html")))
					chooser.setFileFilter(filter);
			chooser.setSelectedFile(home.resolve("summary").toFile());
			chooser.approveSelection();
		});
		exp.exportTour(frame, tour);
		t.stop();
		// The name was typed without an extension, so the file must exist as summary.html.
		File html = home.resolve("summary.html").toFile();

		// TUR, CDM and CSV are all expected as "CDM Tour" with their own extension in the folder
		// 2008.
		File dir = home.resolve("2008").toFile();
		for (String ext : new String[] { "tur", "cdm" }) {
			Tour back = imp.getTourFromImportFilter(null, new File(dir, "CDM Tour." + ext).getPath());
			assertEquals("CDM Tour", back.getName(), ext);
			// The read-back tour must keep 3 points, the distance within 0.005, 20 s of recording,
			// the same start date and time, and one marker.
			assertEquals(3, back.getDataSet().size(), ext);
			assertEquals(tour.getDist(), back.getDist(), 0.005f, ext);
			assertEquals(20, back.getRecTimeInSec(), ext);
			assertEquals(tour.getStartDate() + tour.getStartTime(), back.getStartDate() + back.getStartTime(), ext);
			assertEquals(1, back.getMarker().size(), ext);
		}
		List<String> csv = Files.readAllLines(new File(dir, "CDM Tour.csv").toPath());
		// The last point's line starts with its time 00:00:20 and a semicolon-separated field
		// beginning with 0.
		assertEquals(4, csv.size()); // title and three points
		assertTrue(csv.get(3).startsWith("00:00:20;0"), csv.get(3));
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, Files.readAllBytes(dat.toPath()));
		String page = new String(Files.readAllBytes(html.toPath()), "ISO-8859-1");
		// The page is read as ISO-8859-1; it must contain the name heading and end with </html>
		// after trailing whitespace is trimmed.
		assertTrue(page.contains("<h2>Name: CDM Tour</h2>") && page.trim().endsWith("</html>"));
		frame.dispose();
	}

	@Test
	@Timeout(value = 60, threadMode = ThreadMode.SEPARATE_THREAD)
	void cycleComputerToursExportAsTur() throws Exception {
		MainWindow frame = new MainWindow(home.toString());
		try {
			DalvaTec bxp = frame.bxp;
			// The tab is activated first so that the tours table exists when it is looked up.
			SwingUtilities.invokeAndWait(() -> bxp.activateTab("tab6Label"));
			JTable table = find(frame, JTableTours.class);
			// a CM4XXM has no total height loss, a HAC4 no totals of bike 2
			String[] devices = { "CM4XXM", "HAC4" }, modes = { "Bike", "Bike2" };
			float[] km = { 30, 20 };
			for (int i = 0; i < devices.length; i++) {
				File dump = home.resolve(devices[i] + ".dat").toFile();
				// Tour i is dated 3 - i days back, so the two dumps fall on different days; km[i]
				// is the distance checked after re-import.
				Process cc = new ProcessBuilder("python3", "stubs/cyclecomputer.py", "--device", devices[i], "--tour",
						LocalDate.now().minusDays(3 - i) + ",10:00,60," + km[i] + ",100,200,90,130,80,15," + modes[i], "dump",
						"--out", dump.getPath()).inheritIO().start();
				assertEquals(0, cc.waitFor());
				DalvaTec.getSettings().setCcDevName(devices[i]);
				// option(0) answers the open dialog with its first option, then the file chooser
				// gets the dump.
				Timer t = answer(option(0), choose(dump)); // the .dat dump, then its file
				SwingUtilities.invokeAndWait(() -> bxp.getToolbar().getItemByName("open").doClick());
				// The loop has no bound of its own; the method's 60 s timeout ends the test if the
				// new row never appears.
				for (int rows = i + 1; table.getRowCount() < rows;)
					Thread.sleep(100);
				t.stop();
			}
			Timer t = answer(d -> {
				find(d, JComboBox.class).setSelectedItem("HACTronic Tour - TUR");
				ok(d);
			}, CdmDialogs::ok);
			SwingUtilities.invokeAndWait(() -> bxp.getToolbar().getItemByName("save").doClick());
			t.stop();

			ImportTours imp = new ImportTours(DalvaTec.getSettings());
			for (int i = 0; i < devices.length; i++) {
				// Model column 18 holds the Tour object, whose export file name is where the save
				// wrote it.
				Tour tour = (Tour) table.getModel().getValueAt(i, 18);
				assertEquals(modes[i], tour.getMode());
				Tour back = imp.getTourFromImportFilter(null, tour.getExportFileName());
				assertNotNull(back, devices[i]);
				assertEquals(km[i], back.getDist(), 0.05f, devices[i]);
			}
		} finally {
			// Closing in finally keeps a failed assertion from leaving the main window open.
			frame.close();
		}
	}
}
