package de.dalvatec.filter;

import static de.dalvatec.cdm.CdmDialogs.answer;
import static de.dalvatec.cdm.CdmDialogs.choose;
import static de.dalvatec.cdm.CdmDialogs.find;
import static de.dalvatec.cdm.CdmDialogs.ok;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;
import java.util.function.Consumer;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.Timer;
import javax.swing.filechooser.FileFilter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.Timeout.ThreadMode;
import org.junit.jupiter.api.io.TempDir;

import de.dalvatec.cdm.CdmDialogs;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.Tour;

/**
 * Job 5 of the Data Manager: export DAT, TUR, CSV and CDM through the export
 * dialog of the table, HTML through the export of the tour editor; TUR and
 * CDM are read back through ImportTours.
 */
class ExportToursTest {

	@TempDir
	Path home;

	@Test
	@Timeout(value = 60, threadMode = ThreadMode.SEPARATE_THREAD)
	void exportsEachFormat() throws Exception {
		System.setProperty("user.home", home.toString());
		Settings settings = new Settings(home.toString());
		ImportTours imp = new ImportTours(settings);
		Tour tour = imp.getTourFromImportFilter(null, new File(getClass().getResource("tour.cdm").toURI()).getPath());
		Vector<Tour> tours = new Vector<Tour>();
		tours.add(tour);
		byte[] raw = { 1, 2, 3, 4, 5 };
		ExportTours exp = new ExportTours(settings, tours, new int[] { 0 }, raw, 4);
		JFrame frame = new JFrame();

		// format, all tours, OK; then the confirmation (DAT asks for its file first)
		File dat = home.resolve("raw.dat").toFile();
		for (String format : new String[] { exp.formatTur, exp.formatCsv, exp.formatCdm, exp.formatDat }) {
			Consumer<JDialog> params = d -> {
				find(d, JComboBox.class).setSelectedItem(format);
				ok(d);
			};
			Timer t = format == exp.formatDat ? answer(params, choose(dat), CdmDialogs::ok) : answer(params, CdmDialogs::ok);
			exp.getExportParameter(frame);
			t.stop();
		}
		// the tour editor's export: HTML chosen as the format, a name without extension typed
		Timer t = answer(d -> {
			JFileChooser chooser = find(d, JFileChooser.class);
			for (FileFilter filter : chooser.getChoosableFileFilters())
				if (filter.accept(new File("x.html")))
					chooser.setFileFilter(filter);
			chooser.setSelectedFile(home.resolve("summary").toFile());
			chooser.approveSelection();
		});
		exp.exportTour(frame, tour);
		t.stop();
		File html = home.resolve("summary.html").toFile();

		File dir = home.resolve("2008").toFile();
		for (String ext : new String[] { "tur", "cdm" }) {
			Tour back = imp.getTourFromImportFilter(null, new File(dir, "CDM Tour." + ext).getPath());
			assertEquals("CDM Tour", back.getName(), ext);
			assertEquals(3, back.getDataSet().size(), ext);
			assertEquals(tour.getDist(), back.getDist(), 0.005f, ext);
			assertEquals(20, back.getRecTimeInSec(), ext);
			assertEquals(tour.getStartDate() + tour.getStartTime(), back.getStartDate() + back.getStartTime(), ext);
			assertEquals(1, back.getMarker().size(), ext);
		}
		List<String> csv = Files.readAllLines(new File(dir, "CDM Tour.csv").toPath());
		assertEquals(4, csv.size()); // title and three points
		assertTrue(csv.get(3).startsWith("00:00:20;0"), csv.get(3));
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, Files.readAllBytes(dat.toPath()));
		String page = new String(Files.readAllBytes(html.toPath()), "ISO-8859-1");
		assertTrue(page.contains("<h2>Name: CDM Tour</h2>") && page.trim().endsWith("</html>"));
		frame.dispose();
	}
}
