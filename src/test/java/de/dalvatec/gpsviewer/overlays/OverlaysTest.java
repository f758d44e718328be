/*
 * Drives the overlay window of the GPS viewer through its own buttons, tree and menu on the event
 * thread, the way a user would. The first test writes a two-point GPX track and loads it as an
 * overlay. It then checks that the overlay is hit on the map and recorded in overlays.dat, toggles
 * it off and on through the tree's check box, and opens it in a second viewer while watching for
 * Swing changes made off the event thread. The second test creates an empty folder, drops it onto
 * its own row, and checks that the tree is unchanged.
 */
package de.dalvatec.gpsviewer.overlays;

import static de.dalvatec.gpsviewer.GpsTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import de.dalvatec.core.DalvaTec;
import de.dalvatec.gpsviewer.GPSViewer;
import de.dalvatec.gpsviewer.MapPanel;
import de.dalvatec.resource.Localizer;
import de.dalvatec.ui.WorkerSwingCalls;

/** Overlays in the GPS viewer. */
@Timeout(60)
class OverlaysTest {
	/**
	 * Each test gets a fresh directory, so the program's home and the GPX file never carry over
	 * between tests.
	 */
	@TempDir
	Path tmp;

	@AfterEach
	void close() throws Exception {
		// Runs after every test, including one that failed or timed out.
		closeAll();
	}

	@Test
	void addsShowsAndHidesAnOverlay() throws Exception {
		File data = startProgram(tmp.resolve("home"), "-gps");
		GPSViewer viewer = window(GPSViewer.class);
		Localizer local = DalvaTec.getSettings().getLocal();
		File ovl = tmp.resolve("alps.gpx").toFile();
		// The track holds two points, named Alps; the first point's coordinates are the ones
		// looked up on the map below.
		Files.write(ovl.toPath(), ("<?xml version=\"1.0\"?><gpx version=\"1.1\"><trk><name>Alps</name><trkseg>"
				+ "<trkpt lat=\"47.40\" lon=\"11.20\"><ele>900</ele></trkpt><trkpt lat=\"47.41\" lon=\"11.21\"><ele>950</ele></trkpt>"
				+ "</trkseg></trk></gpx>").getBytes());
		edt(() -> viewer.getMenubar().getItemByName("gps.overlay").doClick());
		OverlayTreeWindow win = window(OverlayTreeWindow.class);
		chooseFile(ovl);
		edt(() -> button(win.getContentPane(), local.getBundleStr("gps.loadOverlayLabel")).doClick());
		MapPanel map = viewer.getMap();
		// getUserPt turns the first track point into panel coordinates, and isOverlayPt gives
		// non-null there only when an overlay is drawn on that spot.
		assertNotNull(map.isOverlayPt(map.getUserPt(47.40, 11.20).x, map.getUserPt(47.40, 11.20).y), "shown on the map");
		assertTrue(new String(Files.readAllBytes(new File(data, "overlays.dat").toPath())).contains("alps.gpx;alps"));

		JTree tree = find(win.getContentPane(), JTree.class).get(0);
		// The overlay is visible after loading, so the first click must hide it (false) and the
		// second must show it again (true); the order of the array matters.
		for (boolean shown : new boolean[] { false, true }) {
			// click the check box of the overlay in the tree
			edt(() -> {
				tree.expandRow(0);
				// Once the root in row 0 is expanded, row 1 is the only overlay loaded.
				TreePath path = tree.getPathForRow(1);
				assertEquals("alps", ((Overlay) ((OverlayTreeNode) path.getLastPathComponent()).getUserObject()).getName());
				tree.startEditingAtPath(path);
				// the editor's check box (the renderer's one sits in the cell renderer pane)
				for (JCheckBox box : find(tree, JCheckBox.class))
					if (box.getParent() == tree)
						box.doClick();
			});
			assertEquals(shown, map.isOverlayPt(map.getUserPt(47.40, 11.20).x, map.getUserPt(47.40, 11.20).y) != null);
		}

		// the edit button opens the overlay in a viewer of its own, built on the event thread
		WorkerSwingCalls worker = new WorkerSwingCalls();
		edt(() -> tree.setSelectionRow(1));
		edt(() -> button(win.getContentPane(), local.getBundleStr("gps.editTrackLabel")).doClick());
		GPSViewer editor = null;
		// Polls every 50 ms for up to 10 s for a showing GPSViewer other than the main one; if
		// none appears, editor stays null and the size check throws.
		for (long end = System.currentTimeMillis() + 10000; editor == null && System.currentTimeMillis() < end; Thread.sleep(50))
			for (Window w : Window.getWindows())
				if (w instanceof GPSViewer && w != viewer && w.isShowing())
					editor = (GPSViewer) w;
		// Puts the previous repaint manager back before anything is asserted.
		worker.close();
		// Two, the number of track points in the GPX written above.
		assertEquals(2, editor.getTrack().size());
		assertEquals(Collections.emptySet(), worker.calls, "windows changed by a background thread");
	}

	@Test
	void anEmptyFolderDroppedOnItselfStays() throws Exception {
		startProgram(tmp.resolve("home"), "-gps");
		GPSViewer viewer = window(GPSViewer.class);
		Localizer local = DalvaTec.getSettings().getLocal();
		edt(() -> viewer.getMenubar().getItemByName("gps.overlay").doClick());
		OverlayTreeWindow win = window(OverlayTreeWindow.class);
		JTree tree = find(win.getContentPane(), JTree.class).get(0);
		// Adds one empty folder under the root, which is row 1 once the root is expanded.
		edt(() -> button(win.getContentPane(), local.getBundleStr("gps.createDirectory")).doClick());
		edt(() -> {
			tree.expandRow(0);
			tree.setSelectionRow(1);
			Rectangle row = tree.getRowBounds(1);
			DropTarget target = tree.getDropTarget();
			// The drop lands 5 pixels into the folder's own row, halfway down it, as a move.
			target.drop(new DropTargetDropEvent(target.getDropTargetContext(), new Point(row.x + 5, row.y + row.height / 2),
					DnDConstants.ACTION_MOVE, DnDConstants.ACTION_MOVE));
		});
		OverlayTreeNode root = (OverlayTreeNode) tree.getModel().getRoot();
		// The folder was neither moved into itself nor removed, and it keeps its default name.
		assertEquals(1, root.getChildCount());
		assertEquals("new Tracks", root.getChildAt(0).toString());
	}
}
