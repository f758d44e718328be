package de.dalvatec.gpsviewer;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.core.BxpPanel;
import de.dalvatec.core.DalvaTec;
import de.dalvatec.core.DynMenuBar;
import de.dalvatec.core.DynToolBar;
import de.dalvatec.event.AppClosing;
import de.dalvatec.event.AppListener;
import de.dalvatec.filter.ImportTours;
import de.dalvatec.gps.GPXWayPtReader;
import de.dalvatec.gps.TCXDefinitions;
import de.dalvatec.gps.Track;
import de.dalvatec.gpsviewer.overlays.OverlayManager;
import de.dalvatec.graphic.TourChart2D;
import de.dalvatec.picture.Picture;
import de.dalvatec.pictureviewer.PictureData;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.LapTimes;
import de.dalvatec.tour.Tour;
import de.dalvatec.tour.TrackPoint;
import de.dalvatec.ui.BxpFileChooser;
import de.dalvatec.ui.InputField;
import de.dalvatec.util.PgmFileFilter;
import de.dalvatec.util.Utils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.jdesktop.swingx.JXMapViewer;

/**
 * The GPS viewer and editor window: map, track table, altitude profile, route
 * planning tool bar, waypoints, overlays, pictures and the GPS devices.
 */
public class GPSViewer extends JFrame implements AppClosing {

	private static final long serialVersionUID = 4470153651384019265L;
	private static Logger logger = Logger.getLogger(GPSViewer.class.getName());

	/** names of the actions of the menu bar and the tool bar */
	private static final String[] ActionNames = { "gps.open", "gps.save", "gps.pictures", "gps.exit",
			"gps.editTrack", "gps.editRoute", "gps.editCoursePts", "gps.elevation", "gps.showWayPt",
			"gps.showDirections", "gps.waypoints", "gps.overlay", "gps.loadOverlay", "gps.simulate", "gps.laps",
			"gps.importGPS", "gps.exportGPS", "gps.exportGPS2" };

	/** open device dialog, null when closed (set by GPSDevice) */
	JFrame gpsWindow = null;
	/** window holding the waypoint table, null when closed */
	JFrame wptWindow = null;

	private Settings settings;
	private Localizer local;
	private boolean touchOptimized;
	private boolean exitOnClose = false;
	private boolean changes = false;
	private boolean picturesChanged = false;
	private AppListener listener = null;
	private String title;
	private String trackFile = "";
	private String profileFile = "";
	private String wayPtFile;
	private Track track = new Track();
	private Track waypoints;
	private DynMenuBar menubar;
	private MapPanel map;
	private TrackTable trTable;
	private Routing routing;
	private OverlayManager overlayManager;
	private SimulateHandler simulate = null;
	private PictureData pictures = null;
	private JFrame picWindow = null;
	private WayPtTable wpTable = null;
	private TourChart2D chart = null;
	private JPanel profilePanel;
	private JLabel statusbar;
	private boolean dragStart = false;
	private int pressX, pressY;

	/**
	 * Creates the viewer window.
	 * @param title title of the window
	 * @param touchOptimized true for the touch optimized dialogs
	 */
	public GPSViewer(String title, boolean touchOptimized) {
		this.title = title;
		this.touchOptimized = touchOptimized;
		settings = DalvaTec.getSettings();
		local = Settings.getLocal();
		// The waypoints live in one file of the data directory. It is read here and rewritten by
		// saveWaypoints().
		wayPtFile = settings.getDataDirectory() + File.separator + "waypoints.dat";
		try {
			waypoints = readWaypointFile(wayPtFile);
		} catch (Exception e) {
			logger.info("no waypoints read from " + wayPtFile + ": " + e.getMessage());
			waypoints = new Track();
		}

		Hashtable<Object, Action> actions = new Hashtable<Object, Action>();
		// Each name becomes one action. Its NAME value is the command key handed to doAction().
		for (String name : ActionNames) {
			actions.put(name, new ViewerAction(name));
		}
		menubar = new DynMenuBar(local, "gps.menubar", actions);
		DynToolBar toolBar = new DynToolBar(local, "gps.toolbar", actions, touchOptimized);

		map = new MapPanel(settings.getTileProvider(), settings.getTileProviderKey(), true,
				settings.getGpsviewerHomeLat(), settings.getGpsviewerHomeLon());
		map.setOnlineTileProvider(settings.getGpsviewerTileProvider());
		map.setLineColor(settings.getGpsviewerLineColor());
		map.setLineWidth(settings.getGpsviewerLineWidth());
		map.setOverlayColor(settings.getGpsviewerOverlayColor());
		map.setPointColor(settings.getGpsviewerTrackPtColor());
		map.setShowTrackPoints(false);
		map.setPhotosymbol(local.getImageIcon("photo-small"));
		map.setFlagsymbol(local.getImageIcon("flag-small"));
		map.setShowWaypoints(settings.getShowWaypoints());
		map.setShowTrackDirections(settings.isShowTrackDirections());
		map.showWaypoints(waypoints);
		menubar.setItemSelected("gps.showWayPt", settings.getShowWaypoints());
		menubar.setItemSelected("gps.showDirections", settings.isShowTrackDirections());

		trTable = new TrackTable(this, local, TrackTable.Internal);
		routing = new Routing(local, settings, toolBar, this);
		overlayManager = new OverlayManager(this, map, touchOptimized, settings, local);

		MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A right click opens the routing menu at the click point. Any other click goes to
				// the routing tool.
				if (SwingUtilities.isRightMouseButton(e)) {
					routing.userSubmenu(e.getComponent(), e.getX(), e.getY());
				} else {
					routing.userInteraction(e.getX(), e.getY());
				}
			}

			@Override
			public void mousePressed(MouseEvent e) {
				// in edit mode a drag starting at a track point moves the point instead of the map
				((JXMapViewer) map.getMainMap()).setPanEnabled(!routing.isChangeMode() || findTrackPt(e.getX(), e.getY()) < 0);
				// dragStart marks a press that has not yet been followed by a drag.
				dragStart = true;
				pressX = e.getX();
				pressY = e.getY();
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				// Only the first drag event reports the move, and it uses the press position
				// rather than the current one.
				if (dragStart) {
					dragStart = false;
					routing.userInteractionMove(pressX, pressY);
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				// A release ends a move only if a drag happened. A plain click is left to
				// mouseClicked.
				if (!dragStart) {
					routing.userInteractionReleased(e.getX(), e.getY());
				}
				dragStart = false;
			}
		};
		// The same adapter is also registered as motion listener; without that, mouseDragged is
		// never called.
		map.getMainMap().addMouseListener(mouse);
		map.getMainMap().addMouseMotionListener(mouse);

		statusbar = new JLabel(" ");
		profilePanel = new JPanel(new BorderLayout());
		profilePanel.setPreferredSize(new Dimension(400, 160));
		profilePanel.add(statusbar, BorderLayout.SOUTH);
		JSplitPane right = new JSplitPane(JSplitPane.VERTICAL_SPLIT, map, profilePanel);
		// The map gets 80 % of any extra height and the profile the rest.
		right.setResizeWeight(0.8);
		JSplitPane center = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, trTable, right);
		center.setDividerLocation(300);

		setJMenuBar(menubar);
		getContentPane().add(toolBar, BorderLayout.NORTH);
		getContentPane().add(center, BorderLayout.CENTER);
		setIconImage(new ImageIcon(local.getImageURL("bxp-logo-small")).getImage());
		setTitle(title);
		setSize(settings.getGpsSize());
		setLocation(settings.getGpsLocation());
		// The window button goes through close(), which asks to save the track, the pictures and
		// the waypoints.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
	}

	/**
	 * Loads the track, the picture gallery and the altitude profile.
	 * @param trackFile track file (relative to the data directory or absolute), may be null or empty
	 * @param pictureXml picture gallery XML file, may be null or empty
	 * @param profileFile tour file for the altitude profile, may be null or empty
	 */
	public void initTracks(String trackFile, String pictureXml, String profileFile) {
		// The profile file is set before the track is read. readTrack() draws the profile and uses
		// this file when one is set.
		if (profileFile != null && profileFile.length() > 0) {
			this.profileFile = Utils.buildAbsolutePath(settings.getDataDirectory(), profileFile);
		}
		if (trackFile != null && trackFile.length() > 0) {
			readTrack(Utils.buildAbsolutePath(settings.getDataDirectory(), trackFile));
		}
		// Pictures come after the track because the picture table gets the times of the first and
		// last track point.
		if (pictureXml != null && pictureXml.length() > 0) {
			readPictures(Utils.buildAbsolutePath(settings.getDataDirectory(), pictureXml));
		}
	}

	/**
	 * When set, closing the viewer ends the program (GPS only mode).
	 * @param exit true to end the program on close
	 */
	public void setExitOnClose(boolean exit) {
		exitOnClose = exit;
	}

	/**
	 * Replaces the current track by the track of a file.
	 * @param file track file
	 */
	public void readTrack(String file) {
		// Unsaved edits of the current track are offered for saving before it is replaced.
		if (changes && confirmSave(trackFile)) {
			saveTrack();
		}
		Track read = new TrackManager(this, settings, local).readTrackFromFile(file, false);
		// A file that cannot be read gives an empty track, but its name still becomes the track
		// file.
		track = (read == null) ? new Track() : read;
		trackFile = file;
		setTitle(title + " - " + new File(file).getName());
		fillTable();
		map.showTrack(track, settings.getAltThreshold());
		updateCoursePoints();
		showProfile();
		// The freshly read track counts as unchanged.
		setChanges(false);
	}

	private void fillTable() {
		trTable.removeAllRows();
		for (int i = 0; i < track.size(); i++) {
			// Table rows are numbered from 1.
			trTable.addRow(track.getTrackPt(i), i + 1);
		}
	}

	/**
	 * Shows the altitude profile of the profile file or, without one, of the track.
	 */
	private void showProfile() {
		// The old chart is removed first, so a track without a profile leaves the panel empty
		// instead of showing the previous chart.
		if (chart != null) {
			profilePanel.remove(chart);
			chart = null;
		}
		try {
			Tour tour = null;
			// A profile file takes precedence over the track. A track needs at least two points to
			// give a profile.
			if (profileFile.length() > 0) {
				tour = new ImportTours(settings).getTourFromImportFilter(this, profileFile);
			} else if (track.size() > 1) {
				tour = GPSUtils.createTourFromTrack(track, local.getLoc(), settings);
			}
			if (tour != null && tour.getDataSet().size() > 1) {
				chart = new TourChart2D(tour, title, statusbar, new Locale(settings.getUserLanguage()), false,
						settings.getHfMin(), settings.getHfMax(), false, 100);
				profilePanel.add(chart, BorderLayout.CENTER);
			}
		} catch (Exception e) {
			logger.warning("no profile: " + e);
		}
		// Needed after a chart was added or removed; otherwise the panel keeps its old layout.
		profilePanel.revalidate();
		profilePanel.repaint();
	}

	/**
	 * Reads waypoints from a GPX file.
	 */
	private Track readWaypointFile(String file) throws Exception {
		// the waypoint file is written as ISO-8859-1 (WayPtWriter), the track files are read so too
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "ISO-8859-1"));
		try {
			return new GPXWayPtReader().read(br, file, null);
		} finally {
			br.close();
		}
	}

	/**
	 * Reads waypoints from a GPX file, adds them to the waypoints and saves them.
	 * @param file GPX file
	 */
	public void readGPXWaypoints(String file) throws Exception {
		// Received waypoints are appended as they are, so duplicates of existing ones are kept.
		// The whole list is saved at once.
		Track received = readWaypointFile(file);
		for (int i = 0; i < received.size(); i++) {
			waypoints.addTrackPt(received.getTrackPt(i));
		}
		if (wpTable != null) {
			wpTable.receiveWaypoints(received);
		}
		saveWaypoints();
		map.showWaypoints(waypoints);
	}

	/**
	 * Selects the track point at a map position.
	 * @return true if a track point is near the position
	 */
	public boolean userSelect(int x, int y) {
		return userSelect(x, y, false);
	}

	/**
	 * Selects the track point nearest to a map position in the table and marks it on the map.
	 * @param x x coordinate on the map
	 * @param y y coordinate on the map
	 * @param edit true while editing: the point is not shown in the profile
	 * @return true if a track point is near the position
	 */
	public boolean userSelect(int x, int y, boolean edit) {
		int found = findTrackPt(x, y);
		if (found < 0) {
			return false;
		}
		trTable.deselectAll();
		trTable.selectRow(found);
		map.highlight(track.getTrackPt(found).getLat(), track.getTrackPt(found).getLon());
		if (!edit) {
			// The distance is passed in km and turned back into metres by showTrackPointInChart().
			// The index plus one is used, as in showTrackPoint().
			showTrackPointInChart(track.getDistanceTo(found + 1) / 1000.0);
		}
		return true;
	}

	/**
	 * @return index of the track point nearest to a map position, -1 if none is within 10 pixels
	 */
	private int findTrackPt(int x, int y) {
		int found = -1;
		// Only points closer than 10 pixels count, and of equally near points the first wins.
		// Every call projects all track points.
		double min = 10;
		for (int i = 0; i < track.size(); i++) {
			double d = map.getUserPt(track.getTrackPt(i).getLat(), track.getTrackPt(i).getLon()).distance(x, y);
			if (d < min) {
				min = d;
				found = i;
			}
		}
		return found;
	}

	public TrackTable getTrTable() {
		return trTable;
	}

	/**
	 * Rebuilds the track from the table rows after an edit.
	 */
	public void updateTrack() {
		updateTrack(true);
	}

	/**
	 * Rebuilds the track from the table rows and redraws map, info and profile.
	 * @param changed true if the track was edited
	 */
	public void updateTrack(boolean changed) {
		// The table is the source: the track is rebuilt from its rows in table order.
		track.removeAllTrackPts();
		for (int i = 0; i < trTable.getRowSize(); i++) {
			track.addTrackPt(trTable.getRowAt(i));
		}
		track.resetRealValues();
		trTable.reorganize();
		map.updateTrack(track, settings.getAltThreshold());
		map.repaint();
		// A profile read from a file does not depend on the track and is left as it is.
		if (profileFile.length() == 0) {
			showProfile();
		}
		if (changed) {
			setChanges(true);
		}
	}

	public MapPanel getMap() {
		return map;
	}

	public Track getTrack() {
		return track;
	}

	public Map<String, Track> getOverlays() {
		return overlayManager.getOverlays();
	}

	public void changeCursor(int cursor) {
		map.changeCursor(cursor);
	}

	/**
	 * Shows distance and altitude gain of the track on the map.
	 */
	public void calculateInfo() {
		// Metres are shown as km with two decimals, e.g. 12340 m as 12.34 km. The altitude gain is
		// cut to whole metres.
		map.setInfoMessage(Math.round(track.getRealDst() / 10) / 100.0 + " km "
				+ (int) track.getHm(settings.getAltThreshold()) + " hm");
		map.repaint();
	}

	public void setChanges(boolean changes) {
		this.changes = changes;
	}

	/**
	 * Called after the course points changed.
	 * @param changed true if the track has unsaved changes now
	 */
	public void trackChanged(boolean changed) {
		updateCoursePoints();
		setChanges(changed);
	}

	public void updateCoursePoints() {
		map.showCoursePoints(track, local.getImageIcon("course-left-small"), local.getImageIcon("course-right-small"),
				local.getImageIcon("course-flag-small"));
	}

	/**
	 * Dialog to enter name and type of a course point.
	 * @param cp the course point
	 * @return edited copy of the course point, null on cancel
	 */
	public TrackPoint showCoursePtInfo(TrackPoint cp) {
		InputField name = new InputField(cp.getName(), 20);
		JComboBox<String> type = new JComboBox<String>();
		// Items are added in enum order, so the selected index maps back to values() below. A type
		// not in the enum leaves the first item selected.
		for (TCXDefinitions.CoursePointType t : TCXDefinitions.CoursePointType.values()) {
			type.addItem(t.getName());
			if (t.getValue() == cp.getType()) {
				type.setSelectedItem(t.getName());
			}
		}
		CellConstraints cc = new CellConstraints();
		JPanel panel = new JPanel(new FormLayout("pref, 3dlu, pref", "pref, 3dlu, pref"));
		panel.add(new JLabel(local.getBundleStr("gps.insertName")), cc.xy(1, 1));
		panel.add(name, cc.xy(3, 1));
		panel.add(new JLabel(local.getBundleStr("gps.coursePtType")), cc.xy(1, 3));
		panel.add(type, cc.xy(3, 3));
		if (JOptionPane.showConfirmDialog(this, panel, local.getBundleStr("gps.newCoursePt"),
				JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
			return null;
		}
		// The edit goes to a clone; the point passed in stays unchanged.
		TrackPoint result = (TrackPoint) cp.clone();
		result.setName(name.getText());
		result.setType(TCXDefinitions.CoursePointType.values()[type.getSelectedIndex()].getValue());
		return result;
	}

	public Track getWaypoints() {
		return waypoints;
	}

	/**
	 * Writes the waypoints to the waypoint file of the data directory.
	 */
	public void saveWaypoints() {
		// Save messages appear over the waypoint window when it is open.
		GPSUtils.saveGPXWaypoints(wptWindow != null ? wptWindow : this, wayPtFile, waypoints, local);
	}

	public DynMenuBar getMenubar() {
		return menubar;
	}

	/**
	 * Centres the map at a waypoint and marks it.
	 * @param tp the waypoint, null removes the mark
	 */
	public void gotoWaypoint(TrackPoint tp) {
		if (tp == null) {
			// highlight(0, 0) removes the mark.
			map.highlight(0, 0);
		} else {
			map.gotoPosition(tp.getLat(), tp.getLon());
			map.highlight(tp.getLat(), tp.getLon());
		}
	}

	/**
	 * Marks a track point of a table on the map and in the profile.
	 * @param tp the track point, null removes the mark
	 * @param row the table row of the point
	 * @param gotoTP true to centre the map at the point
	 */
	public void showTrackPoint(TrackPoint tp, int row, boolean gotoTP) {
		if (tp == null) {
			map.highlight(0, 0);
			return;
		}
		map.highlight(tp.getLat(), tp.getLon());
		if (gotoTP) {
			map.gotoPosition(tp.getLat(), tp.getLon());
		}
		// Clamped to the track size, so the last row does not ask for a distance beyond the last
		// point.
		showTrackPointInChart(track.getDistanceTo(Math.min(row + 1, track.size())) / 1000.0);
	}

	/**
	 * Marks a distance in the altitude profile.
	 * @param km distance in km
	 */
	public void showTrackPointInChart(double km) {
		if (chart != null) {
			chart.highlightX(km * 1000);
		}
	}

	public void receiveWayPtsFromGPS() {
		deviceAction("gps.importGPSWp", track);
	}

	public void sendWayPtsToGPS(Track wayPts) {
		deviceAction("gps.exportGPSWp", wayPts);
	}

	/**
	 * Starts an import or export with the GPS device chosen in the settings.
	 * @param name action name
	 * @param data track or waypoints to export
	 */
	private void deviceAction(String name, Track data) {
		// Device 0 uses GPSEdgeDevice, which works on the track file. Every other device gets the
		// data itself.
		if (settings.getGpsdevice() == 0) {
			new GPSEdgeDevice(name, track.getName(), local, settings, data, this, this, touchOptimized).doAction(trackFile);
		} else {
			new GPSDevice(name, track.getName(), local, settings, data, this, this, touchOptimized).doAction(data);
		}
	}

	private void openWaypointsWin() {
		// Only one waypoint window exists; a second request brings it to the front.
		if (wptWindow != null) {
			wptWindow.toFront();
			return;
		}
		wpTable = new WayPtTable(this);
		for (int i = 0; i < waypoints.size(); i++) {
			wpTable.addRow(waypoints.getTrackPt(i), i + 1);
		}
		wptWindow = new JFrame(local.getBundleStr("gps.waypointsLabel"));
		wptWindow.setIconImage(getIconImage());
		wptWindow.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		wptWindow.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				closeWaypointsWin();
			}
		});
		wptWindow.add(wpTable);
		wptWindow.pack();
		wptWindow.setLocation(getX() + 50, getY() + 50);
		wptWindow.setVisible(true);
	}

	/**
	 * Takes the rows of the waypoint table as waypoints and saves them.
	 * @param table the waypoint table
	 */
	public void saveWaypointsWin(WayPtTable table) {
		// The table rows replace the waypoints completely, so deleted rows are dropped from the
		// file as well.
		waypoints = new Track();
		for (int i = 0; i < table.getRowSize(); i++) {
			waypoints.addTrackPt(table.getRowAt(i));
		}
		saveWaypoints();
		table.setChanged(false);
		map.showWaypoints(waypoints);
	}

	public void closeWaypointsWin() {
		// The window must be open, since wpTable is null otherwise. Changes are saved only after
		// the user agrees.
		if (wpTable.isChanged() && confirmSave(wayPtFile)) {
			saveWaypointsWin(wpTable);
		}
		wptWindow.dispose();
		wptWindow = null;
		wpTable = null;
	}

	/**
	 * Reads a picture gallery and shows it in the picture window.
	 * @param xml gallery XML file
	 */
	private void readPictures(String xml) {
		// pictures is null before the first gallery, but picturesChanged is still false then, so
		// getFilepath() is not reached.
		if (picturesChanged && confirmSave(pictures.getFilepath() + File.separator + pictures.getFilename())) {
			pictures.writePictures();
		}
		pictures = new PictureData();
		pictures.readPictures(xml, null);
		picturesChanged = false;
		// An empty track gives empty start and end times.
		PictureTable picTable = new PictureTable(this, timeOf(0), timeOf(track.size() - 1));
		for (int i = 0; i < pictures.getPictureSize(); i++) {
			picTable.addRow(pictures.getPictureAt(i), i + 1);
		}
		showPictures();
		if (picWindow != null) {
			// A new gallery replaces the old window instead of opening a second one.
			picWindow.dispose();
		}
		picWindow = new JFrame(local.getBundleStr("gps.picturesLabel"));
		picWindow.setIconImage(getIconImage());
		picWindow.add(picTable);
		picWindow.pack();
		// The window is placed at the right edge of the viewer.
		picWindow.setLocation(getX() + getWidth() - picWindow.getWidth(), getY() + 50);
		picWindow.setVisible(true);
	}

	private String timeOf(int idx) {
		// This also covers the empty track, where the last index is -1.
		if (idx < 0 || idx >= track.size()) {
			return "";
		}
		return track.getTrackPt(idx).getTpDate() + " " + track.getTrackPt(idx).getTpTime();
	}

	private void showPictures() {
		map.removeAllPictures();
		for (int i = 0; i < pictures.getPictureSize(); i++) {
			TrackPoint tp = pictures.getPictureAt(i).getTrackPt();
			// A position of 0/0 stands for a picture without a position.
			if (tp.getLat() != 0 || tp.getLon() != 0) {
				map.addPicture(tp.getLat(), tp.getLon());
			}
		}
		map.repaint();
	}

	/**
	 * Shows a picture and marks its position on the map.
	 * @param idx index of the picture
	 */
	public void showPicture(int idx) {
		Picture pic = pictures.getPictureAt(idx);
		map.highlight(pic.getTrackPt().getLat(), pic.getTrackPt().getLon());
		JOptionPane.showMessageDialog(picWindow, new JLabel(pic.getImage()), pic.getImageName(),
				JOptionPane.PLAIN_MESSAGE);
	}

	/**
	 * Geotags the pictures: the EXIF time of each picture plus the offset is matched
	 * with the times of the track, and the picture gets the position of the track point
	 * nearest in time. Pictures taken outside the track times get no position.
	 * @param table the picture table
	 * @param offset offset in seconds
	 * @return the offset used
	 */
	public int recalculate(PictureTable table, String offset) {
		int offs = 0;
		try {
			// An invalid offset is reported, and 0 is used and returned instead.
			offs = Integer.parseInt(offset.trim());
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(picWindow, local.getBundleStr("illegalValue") + offset, "Error",
					JOptionPane.ERROR_MESSAGE);
		}
		map.removeAllPictures();
		for (int i = 0; i < pictures.getPictureSize(); i++) {
			Picture pic = pictures.getPictureAt(i);
			TrackPoint pos = new TrackPoint();
			if (pic.getExifData().isAvailable() && track.size() > 0) {
				// The EXIF time is taken in seconds, plus the offset. With an offset of 3600, a
				// picture taken at 10:00 by its own clock is matched with the track point at
				// 11:00.
				long time = pic.getExifData().getDate().getTimeInMillis() / 1000 + offs;
				if (time >= track.getTrackPt(0).getDateTimeInSec()
						&& time <= track.getTrackPt(track.size() - 1).getDateTimeInSec()) {
					// Of equally near points the first wins; points at 0/0 are skipped.
					long min = Long.MAX_VALUE;
					for (int t = 0; t < track.size(); t++) {
						TrackPoint tp = track.getTrackPt(t);
						long diff = Math.abs(tp.getDateTimeInSec() - time);
						if (diff < min && (tp.getLat() != 0 || tp.getLon() != 0)) {
							min = diff;
							pos = (TrackPoint) tp.clone();
						}
					}
				}
			}
			// Pictures that are not matched get an empty point, so any earlier position is
			// cleared.
			pic.setTrackPt(pos);
			table.updateRow(pic, i);
			if (pos.getLat() != 0 || pos.getLon() != 0) {
				map.addPicture(pos.getLat(), pos.getLon());
			}
		}
		map.repaint();
		// The gallery is marked changed even when no position moved.
		picturesChanged = true;
		return offs;
	}

	/**
	 * Removes a picture from the gallery.
	 * @param idx index of the picture
	 */
	public void removePicture(int idx) {
		pictures.removePictureAt(idx);
		picturesChanged = true;
		showPictures();
	}

	/**
	 * Opens a window with the track points, the route points or the course points
	 * in an editable table; closing it takes the rows back into the track.
	 * @param mode TrackTable.External, ExternalRoute or ExternalCoursePts
	 */
	private void editTable(int mode) {
		final TrackTable table = new TrackTable(this, local, mode);
		final boolean coursePts = (mode == TrackTable.ExternalCoursePts);
		int n = coursePts ? track.coursePointSize() : track.size();
		for (int i = 0; i < n; i++) {
			table.addRow(coursePts ? track.getCoursePt(i) : track.getTrackPt(i), i + 1);
		}
		JFrame win = new JFrame(getTitle());
		win.setIconImage(getIconImage());
		// Closing the table window always takes its rows over; there is no cancel.
		win.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		win.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				if (coursePts) {
					track.removeAllCoursePts();
					for (int i = 0; i < table.getRowSize(); i++) {
						track.addCoursePt(table.getRowAt(i));
					}
					trackChanged(true);
				} else {
					trTable.removeAllRows();
					for (int i = 0; i < table.getRowSize(); i++) {
						trTable.addRow(table.getRowAt(i), i + 1);
					}
					// updateTrack() marks the track changed.
					updateTrack();
				}
			}
		});
		win.add(table);
		win.pack();
		win.setLocation(getX() + 50, getY() + 50);
		win.setVisible(true);
	}

	/**
	 * Saves the track to a file chosen by the user.
	 */
	private void saveTrack() {
		BxpFileChooser chooser = new BxpFileChooser(settings.getExpGpsDir());
		String[][] formats = { { "gpx", "fileExt.gpxDesc" }, { "tcx", "fileExt.crsDesc" },
				{ "txt", "fileExt.fugawiDesc" }, { "kml", "fileExt.kmlDesc" } };
		for (String[] format : formats) {
			PgmFileFilter filter = new PgmFileFilter();
			filter.addExtension(format[0]);
			filter.setDescription(local.getBundleStr(format[1]));
			chooser.addChoosableFileFilter(filter);
		}
		if (trackFile.length() > 0) {
			chooser.setSelectedFile(new File(trackFile));
		}
		if (chooser.showSaveDialog(this, touchOptimized) == JFileChooser.APPROVE_OPTION) {
			String name = chooser.getSelectedFile().getPath();
			// ".gpx" is added when the name has no dot after the last separator. With '/' as
			// separator, "ride" and "v1.0/ride" get it, while "ride.tcx" keeps its own extension.
			if (name.lastIndexOf('.') <= name.lastIndexOf(File.separatorChar)) {
				name += ".gpx";
			}
			// Only a successful save (result 0) takes over the name and clears the change flag.
			if (GPSUtils.saveTrack(this, track, name, local) == 0) {
				trackFile = name;
				setTitle(title + " - " + new File(name).getName());
				setChanges(false);
			}
		}
	}

	private void openTrack() {
		BxpFileChooser chooser = new BxpFileChooser(settings.getImpGpsDir());
		BxpPanel.createExtChooser(chooser, 2, settings.getGpsImpExt());
		if (chooser.showOpenDialog(this, touchOptimized) == JFileChooser.APPROVE_OPTION) {
			readTrack(chooser.getSelectedFile().getPath());
		}
	}

	private void openPictures() {
		// The chooser starts at the track file.
		BxpFileChooser chooser = new BxpFileChooser(trackFile);
		PgmFileFilter filter = new PgmFileFilter();
		filter.addExtension("xml");
		filter.setDescription(local.getBundleStr("picture.label.galerie"));
		chooser.addChoosableFileFilter(filter);
		if (chooser.showOpenDialog(this, touchOptimized) == JFileChooser.APPROVE_OPTION) {
			readPictures(chooser.getSelectedFile().getPath());
		}
	}

	private boolean confirmSave(String name) {
		// The bundle text takes the file name through its %s.
		return JOptionPane.showConfirmDialog(this, String.format(local.getBundleStr("gps.saveChanges"), name), title,
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	}

	/**
	 * Closes the viewer; in GPS only mode this ends the program.
	 */
	public void close() {
		if (listener != null) {
			listener.removeAppListener(this);
		}
		appClosing();
		// The program ends only after appClosing() has asked about saving and written the
		// settings.
		if (exitOnClose) {
			System.exit(0);
		}
	}

	/**
	 * Saves what is unsaved (after asking), closes all windows of the viewer,
	 * writes back the window size and location and disposes the viewer.
	 */
	public void appClosing() {
		// Windows holding unsaved data are handled first, each asking to save. The remaining
		// windows are closed afterwards.
		if (wptWindow != null) {
			closeWaypointsWin();
		}
		if (picturesChanged && confirmSave(pictures.getFilepath() + File.separator + pictures.getFilename())) {
			pictures.writePictures();
		}
		if (changes && confirmSave(trackFile)) {
			saveTrack();
		}
		if (simulate != null) {
			simulate.closeWindows();
		}
		overlayManager.closeWindow();
		if (picWindow != null) {
			picWindow.dispose();
		}
		if (gpsWindow != null) {
			gpsWindow.dispose();
		}
		settings.setGpsSize(getSize());
		settings.setGpsLocation(getLocation());
		settings.saveHistory();
		dispose();
	}

	public void setListener(AppListener l) {
		listener = l;
		listener.addAppListener(this);
	}

	/**
	 * Runs the menu and tool bar commands.
	 * @param cmd action name
	 */
	private void doAction(String cmd) {
		switch (cmd) {
		case "gps.open":
			openTrack();
			break;
		case "gps.save":
			saveTrack();
			break;
		case "gps.pictures":
			openPictures();
			break;
		case "gps.exit":
			close();
			break;
		case "gps.editTrack":
			editTable(TrackTable.External);
			break;
		case "gps.editRoute":
			editTable(TrackTable.ExternalRoute);
			break;
		case "gps.editCoursePts":
			editTable(TrackTable.ExternalCoursePts);
			break;
		case "gps.elevation":
			GPSElevation elevation = new GPSElevation(this, settings, local);
			elevation.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					// After the elevations change, the table is refilled from the track and the
					// track is rebuilt from it, which marks it changed.
					fillTable();
					updateTrack();
				}
			});
			elevation.updateElevation(track, trTable);
			break;
		case "gps.showWayPt":
			// The menu item's state is the source, and it is kept in the settings.
			map.setShowWaypoints(menubar.getItemByName(cmd).isSelected());
			settings.setShowWaypoints(map.getShowWaypoints());
			map.repaint();
			break;
		case "gps.showDirections":
			map.setShowTrackDirections(menubar.getItemByName(cmd).isSelected());
			settings.setShowTrackDirections(map.isShowTrackDirections());
			map.repaint();
			break;
		case "gps.waypoints":
			openWaypointsWin();
			break;
		case "gps.overlay":
			overlayManager.manageOverlays();
			break;
		case "gps.loadOverlay":
			overlayManager.openTrack();
			break;
		case "gps.simulate":
			// A running simulation is shown again instead of starting a new one.
			if (simulate == null || !simulate.isActive()) {
				simulate = new SimulateHandler(this, map, track, pictures == null ? null : pictures.getPictures(),
						trTable, local, settings);
			}
			simulate.show();
			break;
		case "gps.laps":
			new LapTimes(this, settings, local, track).calculate(1);
			break;
		// Every action name not matched above ends here, so a new entry in ActionNames without its
		// own case starts a device action.
		default: // gps.importGPS, gps.exportGPS, gps.exportGPS2
			deviceAction(cmd, track);
		}
	}

	/**
	 * Action of the menu bar and tool bar items.
	 */
	class ViewerAction extends AbstractAction {
		private static final long serialVersionUID = -3105729866431547215L;

		ViewerAction(String name) {
			super(name);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			doAction((String) getValue(NAME));
		}
	}
}
