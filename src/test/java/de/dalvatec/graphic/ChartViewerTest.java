package de.dalvatec.graphic;

import static de.dalvatec.cdm.CdmDialogs.find;
import static de.dalvatec.cdm.CdmDialogs.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JSlider;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.Timeout.ThreadMode;
import org.junit.jupiter.api.io.TempDir;

import de.dalvatec.cdm.CdmDialogs.MainWindow;
import de.dalvatec.cdm.CdmTourEdit;
import de.dalvatec.core.AppFixture;
import de.dalvatec.core.BxpPanel;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.Tour;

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
		while ((viewer = window(ChartViewer.class)) == null)
			Thread.sleep(100);
		ChartViewer shown = viewer;
		SwingUtilities.invokeAndWait(() -> {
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
			CdmTourEdit editor = window(CdmTourEdit.class); // the chart's edit button opens the tour editor
			assertEquals("TUR Tour", editor.getTour().getName());
			SwingUtilities.invokeAndWait(() -> editor.close());
			BufferedImage two = showAndExport(panel, sample("tour.tur"), sample("tour.srmtxt"), "Exit");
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

	/** presses the chart's info button as the user does */
	static void info(TourPanel panel) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Component c : panel.getjPanelDiagramButtons().getComponents())
				if ("Info".equals(c.getName()))
					((AbstractButton) c).doClick();
		});
	}

	@Test
	@Timeout(value = 60, threadMode = ThreadMode.SEPARATE_THREAD)
	void infoWindowAppliesItsHeartRateLimitsWhenClosedAndOpensWithoutAFrame() throws Exception {
		MainWindow frame = new MainWindow(home.toString());
		JFrame other = new JFrame();
		try {
			BxpPanel panel = find(frame, BxpPanel.class);
			panel.showProfile(panel, sample("tour.tur"), "", Settings.getLocal());
			ChartViewer viewer;
			while ((viewer = window(ChartViewer.class)) == null)
				Thread.sleep(100);
			TourPanel chart = viewer.getJTourPanel();
			info(chart);
			JWindow infoWindow = window(JWindow.class);
			SwingUtilities.invokeAndWait(() -> find(infoWindow, JSlider.class).setValue(97));
			info(chart);
			SwingUtilities.invokeAndWait(() -> { }); // the window's closing has been handled
			assertEquals(97, chart.getjPanelTourDiagram().getPulseMin());
			assertEquals(97, BxpPanel.getSettings().getHfMin());

			// a panel built without a frame places the info window by the window it sits in
			Tour tour = chart.getjPanelTourDiagram().getTour();
			TourPanel bare = AppFixture.edt(() -> new TourPanel(tour));
			SwingUtilities.invokeAndWait(() -> {
				other.add(bare);
				other.setSize(800, 600);
				other.setVisible(true);
			});
			info(bare);
			assertNotNull(window(JWindow.class));
		} finally {
			SwingUtilities.invokeAndWait(other::dispose);
			frame.close();
		}
	}
}
