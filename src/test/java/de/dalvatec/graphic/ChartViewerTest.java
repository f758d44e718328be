package de.dalvatec.graphic;

import static de.dalvatec.cdm.CdmDialogs.find;
import static de.dalvatec.cdm.CdmDialogs.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.Timeout.ThreadMode;
import org.junit.jupiter.api.io.TempDir;

import de.dalvatec.cdm.CdmDialogs.MainWindow;
import de.dalvatec.cdm.CdmTourEdit;
import de.dalvatec.core.BxpPanel;
import de.dalvatec.setting.Settings;

/**
 * The profile chart of a tour and of two
 * tours compared (BxpPanel.showProfile opens the ChartViewer), with its PNG
 * export and its button to the tour editor.
 */
class ChartViewerTest {

	@TempDir
	Path home;

	static String sample(String name) throws Exception {
		return new File(ChartViewerTest.class.getResource("/de/dalvatec/filter/" + name).toURI()).getPath();
	}

	/**
	 * opens the chart as the main window's "profile viewer" does, exports its
	 * PNG and leaves it with the button given (Exit or Edit)
	 */
	static BufferedImage showAndExport(BxpPanel panel, String file, String cmpFile, String leave) throws Exception {
		panel.showProfile(panel, file, cmpFile, Settings.getLocal());
		ChartViewer viewer;
		// Polls with no limit of its own. The test's timeout ends it if the chart never shows.
		while ((viewer = window(ChartViewer.class)) == null)
			Thread.sleep(100);
		ChartViewer shown = viewer;
		SwingUtilities.invokeAndWait(() -> {
			// The export runs first, because the leaving button closes the chart it exports.
			for (String name : new String[] { "Export", leave })
				for (Component c : shown.getJTourPanel().getjPanelDiagramButtons().getComponents())
					if (name.equals(c.getName()))
						((JButton) c).doClick();
		});
		// the export goes to the export directory, named after the tour
		File png = new File(BxpPanel.getSettings().getCdmExpDir(), "TUR Tour_diag.png");
		return ImageIO.read(png);
	}

	@Test
	@Timeout(value = 60, threadMode = ThreadMode.SEPARATE_THREAD)
	void profileChartOfOneAndOfTwoToursAsPng() throws Exception {
		MainWindow frame = new MainWindow(home.toString());
		try {
			BxpPanel panel = find(frame, BxpPanel.class);
			BufferedImage one = showAndExport(panel, sample("tour.tur"), "", "Edit");
			// The chart must have closed first: CdmTourEdit is found only after "Edit" was
			// pressed.
			CdmTourEdit editor = window(CdmTourEdit.class); // the chart's edit button opens the tour editor
			assertEquals("TUR Tour", editor.getTour().getName());
			SwingUtilities.invokeAndWait(() -> editor.close());
			BufferedImage two = showAndExport(panel, sample("tour.tur"), sample("tour.srmtxt"), "Exit");
			// The pixel loop below reads two with one's sizes, so the widths must match and two
			// must be at least as high.
			assertEquals(one.getWidth(), two.getWidth());
			Set<Integer> colours = new HashSet<Integer>();
			int differ = 0;
			for (int x = 0; x < one.getWidth(); x++)
				for (int y = 0; y < one.getHeight(); y++) {
					colours.add(one.getRGB(x, y));
					if (one.getRGB(x, y) != two.getRGB(x, y))
						differ++;
				}
			assertTrue(colours.size() > 10, "a chart, not a blank image: " + colours.size());
			assertTrue(differ > 100, "the compared tour is drawn too: " + differ);
		} finally {
			frame.close();
		}
	}
}
