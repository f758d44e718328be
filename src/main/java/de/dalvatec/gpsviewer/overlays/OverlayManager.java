package de.dalvatec.gpsviewer.overlays;

import de.dalvatec.core.BxpPanel;
import de.dalvatec.gps.Track;
import de.dalvatec.gpsviewer.MapPanel;
import de.dalvatec.gpsviewer.TrackManager;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.ui.BxpFileChooser;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class OverlayManager {

	private Settings settings;
	private Localizer local;
	private MapPanel map;
	private TrackManager trackManager = null;
	/**
	 * Key is the track file path; each value is the Track instance handed to the map.
	 */
	private Map<String, Track> overlays = new HashMap<String, Track>();
	private boolean touchOptimized = false;
	private OverlayTreeWindow overlayWindow = null;
	private JFrame parent;
	
	public OverlayManager(JFrame parent, MapPanel map, boolean touchOptimized, Settings argSettings, Localizer argLocal) {
		this.parent = parent;
		this.map = map;
		this.touchOptimized = touchOptimized;
		this.settings = argSettings;
		this.local = argLocal;
	}
	
	public void addOverlay(String name, String trackFile, boolean visible) {
		Track addTrack = null;
		if (overlays.containsKey(trackFile))
			addTrack = overlays.get(trackFile);
		
		if (addTrack == null) {
			// no overlay yet.
			if (trackManager == null)
				trackManager = new TrackManager(null, settings, local);
			
			addTrack = trackManager.readTrackFromFile(trackFile, true);	
		}
		
		// The tree window only gets an entry when it is open and the track has at least one point.
		if (overlayWindow != null && addTrack != null && addTrack.size() > 0) {
			overlayWindow.addOverlay(name, trackFile, true);
		}
		
		// create overlay
		initOverlay(addTrack, name, trackFile, visible);
	}
	
	private void initOverlay(Track addTrack, String name, String trackFile, boolean visible) {
		if (addTrack != null && addTrack.size() > 0) {
			addTrack.setName(name);
			// set file to track
			addTrack.setFilename(trackFile);
			// set overlay state
			addTrack.setVisible(visible);
			// add to list
			overlays.put(addTrack.getFilename(), addTrack);
		}
		
		if (addTrack.isVisible()) {
			map.addOverlay(addTrack);
			// goto position
			if (addTrack.size() > 0)
				map.gotoPosition(addTrack.getTrackPt(0).getLat(), addTrack.getTrackPt(0).getLon());
		}
	}
	
	public void gotoOverlay(String name, String trackFile) {
		Track actTrack = null;
		if (overlays.containsKey(trackFile))
			actTrack = overlays.get(trackFile);
		else {
			if (trackManager == null)
				trackManager = new TrackManager(null, settings, local);
			
			actTrack = trackManager.readTrackFromFile(trackFile, true);		
			// The name stored in the file wins; the passed name is used only when that one is null
			// or empty.
			String trName = actTrack != null ? actTrack.getName() : null;
			if (trName == null || trName.length() == 0)
				trName = name;
			initOverlay(actTrack, trName, trackFile, true);
		}
				
		if (actTrack != null && actTrack.size() > 0)
			map.gotoPosition(actTrack.getTrackPt(0).getLat(), actTrack.getTrackPt(0).getLon());
	}
	
	public String changeOverlay(String name, String trackFile, boolean visible, boolean refresh) {
		Track actTrack = null;
		
		if (overlays.containsKey(trackFile)) {
			actTrack = overlays.get(trackFile);
			
			// Refresh drops the cached track and its map overlay so the file is read again below.
			if (refresh) {
				// reread file
				overlays.remove(trackFile);
				// The map removes overlays by the track's hashCode, so this must be the same Track
				// instance that was passed to map.addOverlay.
				map.removeOverlay(actTrack.hashCode());	
				actTrack = null;
			}			
		}

		if (actTrack == null) {
			if (trackManager == null)
				trackManager = new TrackManager(null, settings, local);

			actTrack = trackManager.readTrackFromFile(trackFile, true);	
			String trName = actTrack != null ? actTrack.getName() : null;
			if (trName == null || trName.length() == 0)
				trName = name;
			initOverlay(actTrack, trName, trackFile, visible);
		}
		
		if (actTrack != null) {
			// change overlay state
			if (actTrack.isVisible() != visible) {
				actTrack.setVisible(visible);
				if (visible)
					map.addOverlay(actTrack);
				else
					map.removeOverlay(actTrack.hashCode());
			}
			return actTrack.getName();
		}
		// An empty string means the file gave no track.
		return new String();
	}
	
	public void removeOverlay(String name, String trackFile, boolean visible) {
		Track actTrack = null;

		if (overlays.containsKey(trackFile)) {
			actTrack = overlays.get(trackFile);	
			overlays.remove(trackFile);
			// The caller's visible flag decides whether the track is taken off the map as well.
			if (visible)
				map.removeOverlay(actTrack.hashCode());
		}
	}
	
	public void manageOverlays() {
		// manage active Overlays
		if (overlayWindow != null) {
			// at the top
			overlayWindow.getRootPane().updateUI();
			// A second call keeps the existing window and only refreshes its UI.
			return;
		}
		
		overlayWindow = new OverlayTreeWindow(this, touchOptimized, local, settings);
		overlayWindow.setIconImage(parent.getIconImage());
		
		// add all active overlays
		for (String key : overlays.keySet()) {
			Track actTrack = overlays.get(key);
			overlayWindow.addOverlay(actTrack.getName(), actTrack.getFilename(), true);
		}
		// TODO change to relative position			
		int ScrollBarSize = 300;
		int x = 0;
		// The window sits 320 px left of the parent, e.g. parent x 500 gives x 180; below 321 it
		// goes to x 0.
		if (parent.getX() > ScrollBarSize + 20)
			x = parent.getX() - (ScrollBarSize + 20);
		
		// Only the 400x600 size survives; the location is overwritten next.
		overlayWindow.setBounds(0, 400, 400, 600);
		overlayWindow.setLocation(x , parent.getY());
	}
	
	public void openTrack() {
		BxpFileChooser chooser = new BxpFileChooser(settings.getImpGpsDir());
		BxpPanel.createExtChooser(chooser, 2, settings.getGpsImpExt());
		chooser.setMultiSelectionEnabled(true);
		
		if (chooser.showOpenDialog(parent, touchOptimized) == JFileChooser.APPROVE_OPTION)	{
			try {
				int pos1, pos2;
				File [] files = chooser.getSelectedFiles();

				for (int i = 0; i < files.length; i++) {
					String clname = files[i].getCanonicalPath();
					if (clname.length() > 4) {
						String ovlname = "Overlay";
						// search for last '.' and the last '/' or '\' before it
						pos2 = clname.lastIndexOf(".");
						int pos1a = clname.lastIndexOf("/");
						int pos1b = clname.lastIndexOf("\\");
						pos1 = 0;
						if (pos1a > 0)
							pos1 = pos1a;
						if (pos1b > 0 && pos1b > pos1)
							pos1 = pos1b;
						// The overlay name is the file name without extension, e.g.
						// "/data/tour.gpx" gives "tour"; with no dot after the last separator it
						// stays "Overlay".
						if (pos2 > pos1)
							ovlname = clname.substring(pos1+1, pos2);
						// add track as overlay
						addOverlay(ovlname, clname, true);
					}
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
				JOptionPane.showMessageDialog(parent, local.getBundleStr("errorRead") + chooser.getSelectedFile().getName(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	public String getFilenameByNode(String nodeName) {
		if (overlayWindow == null)
			return null;
		else
			return overlayWindow.getFilenameByNode(nodeName);
	}
	
	public void closeWindow() {
		if (overlayWindow != null) {
			// close the overlay window
			overlayWindow.dispose();
			// Closing the window also takes every visible overlay off the map and empties the
			// cache.
			overlayWindow = null;
			// remove all active overlays
			for (String key : overlays.keySet()) {
				Track actTrack = overlays.get(key);
				if (actTrack.isVisible())
					map.removeOverlay(actTrack.hashCode());
			}
			overlays.clear();			
		}
	}
	
	public Map<String, Track> getOverlays() {
		// This is the live map, not a copy.
		return overlays;
	}
}
