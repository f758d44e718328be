package de.dalvatec.gpsviewer;

import de.dalvatec.core.DynToolBar;
import de.dalvatec.gps.GeoUtils;
import de.dalvatec.gps.Track;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.TrackPoint;
import de.dalvatec.ui.InputField;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;

/**
 * This class implements the functionality of the route planer.  
 */

public class Routing {
	
	/***********************************************************************************
	 * Section with the declaration of the constants                                   *
	 ***********************************************************************************/

	/* Cursor symbol constants */
	private final int CURSOR_NORMAL    = 0;
	private final int CURSOR_INSERT    = 12;
	private final int CURSOR_CUT       = 1; 
	private final int CURSOR_CUT_TO    = 1; 
	private final int CURSOR_SELECT    = 1; 
	private final int CURSOR_MOVE_FROM = 1; 
	private final int CURSOR_MOVE_TO   = 13; 

	/* Reference to the system settings */
	private Settings settings;
	
	/* Reference to the resource bundle */
	private Localizer local;
	
	/* Referance to the GPSViewer */
	private GPSViewer viewer;
	
	/** internal clipboard to hold points for copy & paste */
	private static List<TrackPoint> clipboard = new ArrayList<TrackPoint>();
	
	private boolean overlayPt = false;         /* is overlay point selected */
	private int fromRow = -1;                  /* select range - from */
	private int moveRow = -1;
	private double[] lastOvlPoint = new double[4];
	
	/**
	 * Enumeration to describe the action for the next user interaction. The user can 
	 * select single ways or draw a way by using the magic algorithm. This routing 
	 * features can be done in insert mode and in append mode.
	 */
	private enum UserAction {
		Append(0),               /* add points at the end */
		NewWayPoint(1),          /* add a single way point */
		NewCoursePoint(2),       /* add a course point to the track */
		InsertBefore(3),         /* insert points before selected point */
		InsertAfter(4),          /* insert points after selected point */
		Move(5),                 /* move already defined point to new position */
		Cut(6),                  /* delete selections */
		Magic(7),                /* calculate route between to user selected points -
		                            this is only possible in insert mode */
		ChangeMode(8),           /* switch between normal and insert mode */
		Undo(9),                 /* undo the last operation */
		Goto(10),                /* search the location entered in the search field */
		Copy(11),                /* copy a selection to the clipboard */
		Paste(12);               /* paste the clipboard */
		
	       public final int value;
		     
		   private UserAction(int value) {
		      this.value = value;
		   }
		    
		   public int getValue() {
		         return value;
		   }
	};

	private UserAction userAction = UserAction.Append;
	
	private boolean changeMode = false;        /* user - change track mode - true or false */
	private boolean newWayPtMode = false;
    private boolean routingActice = false;

    private JPopupMenu submenu;
	
	private JToggleButton tbChangeMode, tbUndo, tbInsertBefore, tbInsertAfter, tbMove;
	private JToggleButton tbCut, tbMagic, tbNewCoursePt, tbNewWayPt, searchButton;
	private JToggleButton tbCopy, tbPaste;
	private InputField   searchField;

	/**
	 * Creates a new Instance of Routing.
	 * @param local Localized resource bundle
	 * @param settings Pointer to the system settings
	 * @param toolBar Toolbar with the route functions
	 * @param viewer Pointer to the GPS viewer instance
	 */
	public Routing(Localizer local, Settings settings, DynToolBar toolBar, GPSViewer viewer) {
		
		/* Initialize the instance variables */
		this.local = local;
		this.settings = settings;
		this.viewer = viewer;

		submenu           = createSubmenu();
		tbChangeMode      = createToolbarButton(local.getBundleStr("gps.draw"), local.getImageIcon("draw-small"), 
				                new InteractAction(UserAction.ChangeMode));
		tbUndo            = createToolbarButton(local.getBundleStr("gps.undo"), local.getImageIcon("edit-undo-small"), 
                                new InteractAction(UserAction.Undo));
		tbInsertBefore    = createToolbarButton(local.getBundleStr("gps.insert-before"), 
                                local.getImageIcon("insert-before-small"), new InteractAction(UserAction.InsertBefore));
		tbInsertAfter     = createToolbarButton(local.getBundleStr("gps.insert-after"), 
                                local.getImageIcon("insert-after-small"), new InteractAction(UserAction.InsertAfter));
		tbMove            = createToolbarButton(local.getBundleStr("gps.move"), local.getImageIcon("move-small"), 
            	                new InteractAction(UserAction.Move));
		tbCut             = createToolbarButton(local.getBundleStr("gps.cut"), local.getImageIcon("cut-small"), 
                                new InteractAction(UserAction.Cut));
		tbMagic           = createToolbarButton(local.getBundleStr("gps.magic"), local.getImageIcon("magic-small"), 
                                new InteractAction(UserAction.Magic));
		tbNewCoursePt     = createToolbarButton(local.getBundleStr("gps.newCoursePt"), 
                                local.getImageIcon("course-flag-small"), new InteractAction(UserAction.NewCoursePoint));
		tbNewWayPt        = createToolbarButton(local.getBundleStr("gps.newWayPoint"), local.getImageIcon("flag-small"), 
                                new InteractAction(UserAction.NewWayPoint));
		tbCopy            = createToolbarButton(local.getBundleStr("gps.copy"), local.getImageIcon("copy-file-small"), 
		                        new InteractAction(UserAction.Copy));
		tbPaste           = createToolbarButton(local.getBundleStr("gps.paste"), 
		                        local.getImageIcon("paste-from-clipboard-small"), new InteractAction(UserAction.Paste));
		searchField       = new InputField("");
		searchField.setPreferredSize(new Dimension(120, 22));
		searchButton      = createToolbarButton(local.getBundleStr("gps.goto"), local.getImageIcon("zoom-small"), 
                                new InteractAction(UserAction.Goto));
		
		/* Add buttons to the toolbar */
		toolBar.add(Box.createHorizontalStrut(10));
		toolBar.addSeparator(new Dimension(30, 10));
		toolBar.add(tbChangeMode);
		toolBar.addSeparator(new Dimension(30, 10));
		toolBar.add(tbUndo);
		toolBar.add(tbInsertBefore);
		toolBar.add(tbInsertAfter);
		toolBar.add(tbMove);
		toolBar.add(tbCopy);
		toolBar.add(tbCut);
		toolBar.add(tbPaste);
		toolBar.add(tbMagic);
		toolBar.addSeparator(new Dimension(30, 10));
		toolBar.add(tbNewCoursePt);
		toolBar.addSeparator(new Dimension(30, 10));
		toolBar.add(tbNewWayPt);
		toolBar.add(Box.createHorizontalStrut(20));
		toolBar.add(searchField);
		toolBar.add(searchButton);

	}
	
	/**
	 * Creates a JToggleButton with the parameters for the toolbar
	 * @param tip Tooltip for the new button
	 * @param img Image icon for the new button
	 * @param action Action to perform by this button
	 * @return new button for the toolbar
	 */
	public static JToggleButton createToolbarButton(String tip, ImageIcon img, AbstractAction action){

		JToggleButton btn = new JToggleButton(img){
			@Override
			public float getAlignmentY() {
				return 0.5f;
			}
		};

		btn.setName(tip);
		btn.setSelectedIcon(img);
		btn.setPressedIcon(img);
		btn.setRolloverIcon(img);
		btn.setRequestFocusEnabled(false);
		btn.setMargin(new Insets(3, 3, 3, 3));
		btn.addActionListener(action);
		btn.setToolTipText(tip);

		return btn;
	}

	/**
	 * Create the submenu for the user interaction.
	 * @return submenu for user interaction
	 */
	private JPopupMenu createSubmenu() {

		JPopupMenu tablesub = new JPopupMenu();
		JMenuItem sub1  = new JMenuItem(local.getBundleStr("gps.undo"), local.getImageIcon("edit-undo-small"));
		JMenuItem sub2  = new JMenuItem(local.getBundleStr("gps.insert-before"), local.getImageIcon("insert-before-small"));
		JMenuItem sub3  = new JMenuItem(local.getBundleStr("gps.insert-after"), local.getImageIcon("insert-after-small"));
		JMenuItem sub4  = new JMenuItem(local.getBundleStr("gps.move"), local.getImageIcon("move-small"));
		JMenuItem sub5  = new JMenuItem(local.getBundleStr("gps.cut"), local.getImageIcon("cut-small"));
		JMenuItem sub6  = new JMenuItem(local.getBundleStr("gps.newWayPoint"), local.getImageIcon("flag-small"));
		JMenuItem sub7  = new JMenuItem(local.getBundleStr("gps.magic"), local.getImageIcon("magic-small"));
		JMenuItem sub8  = new JMenuItem(local.getBundleStr("gps.newCoursePt"), local.getImageIcon("course-flag-small"));
		JMenuItem sub9  = new JMenuItem(local.getBundleStr("gps.copy"), local.getImageIcon("copy-file-small"));
		JMenuItem sub10 = new JMenuItem(local.getBundleStr("gps.paste"), local.getImageIcon("paste-from-clipboard-small"));

		sub1.addActionListener(new InteractAction(UserAction.Undo));
		sub2.addActionListener(new InteractAction(UserAction.InsertBefore));
		sub3.addActionListener(new InteractAction(UserAction.InsertAfter));
		sub4.addActionListener(new InteractAction(UserAction.Move));
		sub5.addActionListener(new InteractAction(UserAction.Cut));
		sub6.addActionListener(new InteractAction(UserAction.NewWayPoint));
		sub7.addActionListener(new InteractAction(UserAction.Magic));
		sub8.addActionListener(new InteractAction(UserAction.NewCoursePoint));
		sub9.addActionListener(new InteractAction(UserAction.Copy));
		sub10.addActionListener(new InteractAction(UserAction.Paste));
		
		tablesub.add(sub1);
		tablesub.addSeparator();
		tablesub.add(sub4);
		tablesub.add(sub2);
		tablesub.add(sub3);
		tablesub.add(sub7);
		tablesub.addSeparator();
		tablesub.add(sub9);
		tablesub.add(sub5);
		tablesub.add(sub10);
		tablesub.addSeparator();
		tablesub.add(sub8);
		tablesub.addSeparator();
		tablesub.add(sub6);

		return tablesub;
		
	}
	
	/**
	 * Open the submenu for the user interaction.
	 * @param comp reference to the parent component
	 * @param x x coordinate for the submenu
	 * @param y y coordinate for the submenu
	 */
	public void userSubmenu(Component comp, int x, int y) {
		
		submenu.show(comp, x, y);
		
	} /* end userSubmenu() */
	
	/**
	 * Do the user interaction depending on the user action.
	 * @param x x coordinate of the user interaction
	 * @param y y coordinate of the user interaction
	 * @return 1 if the interaction was handled without editing the track in change mode, otherwise 0
	 */
	public int userInteraction(int x, int y) {

		int retval = 0;

		if (tbNewWayPt.isSelected() && (!changeMode || 
				(changeMode && userAction == UserAction.Append))) {
			actionNewWayPoint(x, y);
			retval = 1;
		} else if (userAction == UserAction.Copy) {
			actionCopy(x, y);
			retval = 1;
		} else if (!changeMode) {
			viewer.userSelect(x, y);	
			retval = 1;
			
		} else if (userAction == UserAction.InsertBefore || 
				userAction == UserAction.InsertAfter) {
			
			actionInsert(x, y);
			
		} else if (userAction == UserAction.NewCoursePoint) {
			
			actionNewCoursePoint(x, y);
			
		} else if (userAction == UserAction.NewWayPoint) {
			
			actionNewWayPoint(x, y);
			
		} else if (userAction == UserAction.Move) {
			
			// check if a waypoint should be moved
			actionMove(x, y);
			
		} else if (userAction == UserAction.Cut) {
			
			actionCut(x, y);
		
		} else if (userAction == UserAction.Copy) {

			actionCopy(x, y);
			
		} else if (viewer.userSelect(x, y, true)) {
			viewer.getTrTable().removeRow(viewer.getTrTable().getSelectedRowIndex());
			viewer.updateTrack();
		} else {
			
			actionMagic(x,y);
			
		} /** end if */

		return retval;
	}

	/**
	 * Action that is initiated if the mouse is moved with the left button pressed.
	 * @param x x coordinate of the user interaction
	 * @param y y coordinate of the user interaction
	 */
	public void userInteractionMove(int x, int y) {
		
		if (changeMode) {
			if (viewer.userSelect(x, y, true)) {
				moveRow = viewer.getTrTable().getSelectedRowIndex();
				viewer.changeCursor(CURSOR_MOVE_FROM);
			} else {
				moveRow = -1;
				viewer.changeCursor(CURSOR_INSERT);
			}
		} /** end if */
		
	} /** end userInteractionMove() */
	
	/**
	 * Action that is initiated if the left mouse button is released at this position.
	 * @param x x coordinate of the user interaction
	 * @param y y coordinate of the user interaction
	 */
	public void userInteractionReleased(int x, int y) {
		
		if (changeMode) {
			
			if (moveRow >= 0 && viewer.getTrTable().getSelectedRow() != null) {
				double result[] = viewer.getMap().addTrackPt(x, y);
				TrackPoint pt = new TrackPoint();
				pt.setGeoData(result[0], result[1]);
				
				viewer.getTrTable().changeSelectedRow(pt);
				viewer.updateTrack();
				viewer.getTrTable().deselectAll();
				
			} /** end if */
			
			moveRow = -1;
			viewer.changeCursor(CURSOR_INSERT);
			
		} /** end if */
		
	} /** end userInteractionReleased() */
	
	// ********************************************************************************
	// *                             --- ACTIONS ---                                  *
	// ********************************************************************************

	/**
	 * Automatically route over the already defined routes. Searches if the magic algorithm
	 * is on a already defined route.
	 * @param x x coordinate of the user interaction
	 * @param y y coordinate of the user interaction
	 */
	private void autoRouting(int x, int y) {
		
		double[] ovlPoint = viewer.getMap().isOverlayPt(x, y);
		
		if (ovlPoint != null) {
			
			if (overlayPt) {
				
				if (lastOvlPoint[0] == ovlPoint[0]) {
					Track routePoints = findPointsBetween(lastOvlPoint, ovlPoint);
					int pos = viewer.getTrTable().getRowSize() + 1;
					int j = 0;

					for (int i = 0; i < routePoints.size(); i++) {
						if (routePoints.getTrackPt(i).getLat() != 0 && routePoints.getTrackPt(i).getLon() != 0) {
							TrackPoint tp = (TrackPoint) routePoints.getTrackPt(i).clone();
							
							if (userAction == UserAction.InsertBefore) {
								calculateTime(tp, viewer.getTrTable().getSelectedRowIndex(), userAction);
								viewer.getTrTable().insertRow(tp, true);	
								viewer.updateTrack();
							} else if (userAction == UserAction.InsertAfter) {
								calculateTime(tp, viewer.getTrTable().getSelectedRowIndex(), userAction);
								viewer.getTrTable().insertRow(tp, false);
								viewer.updateTrack();
							} else {
								calculateTime(tp, viewer.getTrTable().getRowSize() - 1);
								viewer.getTrTable().addRow(tp, pos + j++);
								viewer.getTrack().addTrackPt(tp);
								viewer.getMap().addTrackPt(tp.getLat(), tp.getLon());
							}
						}
					}
				}
				
			} else {
				overlayPt = true;
			}
			
			lastOvlPoint[0] = ovlPoint[0];
			lastOvlPoint[1] = ovlPoint[1];
			lastOvlPoint[2] = ovlPoint[2];
			lastOvlPoint[3] = ovlPoint[3];
			viewer.getMap().highlight(ovlPoint[2], ovlPoint[3]);
			
		} else {
			overlayPt = false;
			viewer.getMap().highlight(0, 0);
		} /** end if */
		
	} /** end autoRouting() */
	

	/**
	 * Search the (already defined) route between the both waypoints.
	 * @param argFrom Waypoint from which the route should be determined
	 * @param argTo Waypoint until which the route should be determined
	 * @return Route between the two referenced waypoints 
	 */
	private Track findPointsBetween(double[] argFrom, double[] argTo) {
		
		Track route = new Track();
		Map<String,Track> ovlMap = viewer.getOverlays();

		for (String key : ovlMap.keySet()) {
			Track actTrack = ovlMap.get(key);
			
			if (actTrack.hashCode() == argFrom[0]) {
				int from = (int) argFrom[1];
				int to   = (int) argTo[1];
			
				if (from < to) {
					for (int j = from + 1; j < to; j++) {
						route.addTrackPt(actTrack.getTrackPt(j));
					} /** end for */
			
				} else {
					for (int j = from - 1; j > to; j--) {
						route.addTrackPt(actTrack.getTrackPt(j));
					} /** end for */
				} /** end if */
				return route;
			} /** end if */
		} /** end for */

		return route;
		
	} /** end findPointsBetween() */

	/**
	 * Action during routing. Appends a new point at the clicked position to the track,
	 * routing over the overlays first if the magic routing is active.
	 * @param x x coordinate of the user interaction
	 * @param y y coordinate of the user interaction
	 */
	private void actionMagic(int x, int y) {
		
		if (routingActice) {
			autoRouting(x, y);
		} else {
			viewer.getMap().highlight(0, 0);
		} /** end if */
		
		double result[] = viewer.getMap().addTrackPt(x, y);
		int pos = viewer.getTrTable().getRowSize() - 1;
		TrackPoint pt = new TrackPoint();
		pt.setGeoData(result[0], result[1]);
		
		calculateTime(pt, pos);

		viewer.getTrTable().deselectAll();
		viewer.getTrTable().addRow(pt, pos + 1);
		viewer.getTrack().addTrackPt(pt);

		viewer.updateTrack();
		viewer.calculateInfo();
		viewer.setChanges(true);
		viewer.changeCursor(CURSOR_INSERT);
		
	} /** end actionMagic() */
		
	/**
	 * Action for cutting routes from the table.
	 * @param x x coordinate of the user interaction
	 * @param y y coordinate of the user interaction
	 */
	private void actionCut(int x, int y) {
		
		if (fromRow == -1) {
			clipboard.clear();
			if (viewer.userSelect(x, y, true)) {
				viewer.changeCursor(CURSOR_CUT);
				fromRow = viewer.getTrTable().getSelectedRowIndex();
			} /** end if */
			
		} else {
			
			if (viewer.userSelect(x, y, true)) {
				
				int toRow = viewer.getTrTable().getSelectedRowIndex();
				int from = fromRow, to = toRow;
				
				if (toRow < fromRow) {
					from = toRow;
					to   = fromRow;
				} /** end if */

				for (int i = to; i >= from; i--) {
					TrackPoint tp = viewer.getTrTable().getRowAt(i);
					clipboard.add(tp);
					viewer.getTrTable().removeRow(i);
				}
				
				viewer.updateTrack();
				fromRow = -1;
				changeUserAction(UserAction.Append);
				deselectAll();
				viewer.changeCursor(CURSOR_NORMAL);
				
			} /** end if */
			
		} /** end if */

	}
	
	/**
	 * Action for copying routes from the table to the clipboard.
	 * @param x x coordinate of the user interaction
	 * @param y y coordinate of the user interaction
	 */
	private void actionCopy(int x, int y) {
		
		if (fromRow == -1) {
			clipboard.clear();
			if (viewer.userSelect(x, y, true)) {
				viewer.changeCursor(CURSOR_CUT);
				fromRow = viewer.getTrTable().getSelectedRowIndex();
			} /** end if */
			
		} else {
			
			if (viewer.userSelect(x, y, true)) {
				
				int toRow = viewer.getTrTable().getSelectedRowIndex();
				int from = fromRow, to = toRow;
				
				if (toRow < fromRow) {
					from = toRow;
					to   = fromRow;
				} /** end if */

				for (int i = to; i >= from; i--) {
					clipboard.add((TrackPoint) viewer.getTrTable().getRowAt(i).clone());
				} /** end for */
				
				fromRow = -1;
				userAction = UserAction.Append;
				deselectAll();
				viewer.changeCursor(CURSOR_NORMAL);
				
				JOptionPane.showMessageDialog(viewer, local.getBundleStr("gps.copyClipboardEmpty"), 
						"Info", JOptionPane.INFORMATION_MESSAGE);
				
			} /** end if */
			
		} /** end if */

	}
	
	/**
	 * Action for moving waypoints in the table.
	 * @param x x coordinate of the user interaction
	 * @param y y coordinate of the user interaction
	 */
	private void actionMove(int x, int y) {
		
		if (viewer.getTrTable().getSelectedRow() == null) {
			if (viewer.userSelect(x, y, true)) {
				viewer.changeCursor(CURSOR_MOVE_TO);
			} else {
				viewer.changeCursor(CURSOR_CUT);
			} /** end if */
			
		} else if (viewer.getTrTable().getSelectedRow() != null) {
			
			double result[] = viewer.getMap().addTrackPt(x, y);
			TrackPoint pt = new TrackPoint();
			pt.setGeoData(result[0], result[1]);
			
			viewer.getTrTable().changeSelectedRow(pt);
			viewer.updateTrack();
			viewer.getTrTable().deselectAll();
			viewer.changeCursor(CURSOR_CUT);
			changeUserAction(UserAction.Append);
			deselectAll();
			
		} /** end if */
		
	}
	
	
	/**
	 * Insert a new course point.
	 * @param x x coordinate of the user interaction
	 * @param y y coordinate of the user interaction
	 */
	private void actionNewCoursePoint(int x, int y) {
		
		if (viewer.getTrTable().getSelectedRow() != null) {
			viewer.getTrTable().deselectAll();
		} /** end if */
		
		if (viewer.userSelect(x, y)) {
			
			TrackPoint cp = viewer.getTrTable().getSelectedRow();
			
			if (cp != null) {
				
				TrackPoint editedCrsPt = viewer.showCoursePtInfo(cp);
				double dst = viewer.getTrack().getDistanceTo(viewer.getTrTable().getSelectedRowIndex() + 1);
				
				if (editedCrsPt != null && editedCrsPt.getLat() != 0 && 
						editedCrsPt.getLon() != 0) {
					editedCrsPt.setDist((int) dst);
					viewer.getTrack().addCoursePt(editedCrsPt);
					viewer.trackChanged(true);
				} /** end if */
				
			} /** end if */
			
		} /** end if */
		
		viewer.changeCursor(CURSOR_CUT);
		
	}

	/**
	 * Insert a new table row depending to the user actions "insert before" or "insert after".
	 * @param x x coordinate of the user interaction
	 * @param y y coordinate of the user interaction
	 */
	private void actionInsert(int x, int y) {
		
		if (viewer.getTrTable().getSelectedRow() == null) {
			
			viewer.changeCursor(CURSOR_CUT);
			
			if (viewer.userSelect(x, y)) {
				viewer.changeCursor(CURSOR_INSERT);
			} else {
				viewer.changeCursor(CURSOR_CUT);
			} /** end if */
			
		} else if (viewer.getTrTable().getSelectedRow() != null) {
			
			if (routingActice) {
				autoRouting(x, y);
			} /** end if */
			
			double result[] = viewer.getMap().addTrackPt(x, y);
			TrackPoint pt = new TrackPoint();
			pt.setGeoData(result[0], result[1]);
			int pos = viewer.getTrTable().getSelectedRowIndex();
			
			calculateTime(pt, pos, userAction);
			
			if (userAction == UserAction.InsertBefore) {
				viewer.getTrTable().insertRow(pt, true);
			} else {
				viewer.getTrTable().insertRow(pt, false);
			}
			
			viewer.updateTrack();
			viewer.changeCursor(CURSOR_INSERT);
			
		} /** end if */
		
	}
	
	/**
	 * Insert a new waypoint on the map. Define the waypoint name and the 
	 * coordinates on the map. Then add the waypoint to the table for the 
	 * calculated track..
	 * @param x x coordinate of the user interaction
	 * @param y y coordinate of the user interaction
	 */
	private void actionNewWayPoint(int x, int y) {
		
		double result[] = viewer.getMap().getTrackPt(x, y);
		TrackPoint pt = new TrackPoint();
		pt.setGeoData(result[0], result[1]);
		
		/* Check if the user selects an existing waypoint in change mode */
		if (viewer.getWaypoints() != null && changeMode) {
			for (int i = 0; i < viewer.getWaypoints().size(); i++) {
				
				Point waypt = viewer.getMap().getUserPt(
						viewer.getWaypoints().getTrackPt(i).getLat(), 
						viewer.getWaypoints().getTrackPt(i).getLon());
				Point actpt = viewer.getMap().getUserPt(result[0], result[1]);

				if (waypt.distance(actpt) < 5) {
					viewer.getMap().addTrackPt(x, y);
					int pos = viewer.getTrTable().getRowSize();
					viewer.getTrTable().deselectAll();
					viewer.getTrTable().addRow(viewer.getWaypoints().getTrackPt(i), pos + 1);
					viewer.getTrack().addTrackPt(viewer.getWaypoints().getTrackPt(i));
					viewer.calculateInfo();
					viewer.setChanges(true);
					viewer.changeCursor(CURSOR_CUT);
					return;
				} /** end if */
			} /** end for */
		} /** end if */
		
		/* Ok, it is a totally new waypoint - so we have to add it */
		Object message[] = new Object[1];
		JPanel wayptpanel = new JPanel();
		wayptpanel.add(new JLabel(local.getBundleStr("gps.insertName")));
		InputField wayptField = new InputField(15);
		wayptpanel.add(wayptField);
		message[0] = wayptpanel;
		
		int ret = JOptionPane.showConfirmDialog(viewer, message, local.getBundleStr("gps.newWayPoint"), 
				            JOptionPane.OK_CANCEL_OPTION);
		
		if (ret == JOptionPane.OK_OPTION && wayptField.getText() != null && 
				wayptField.getText().length() > 0) {
			
			pt.setName(wayptField.getText());
			viewer.getMenubar().setItemSelected("gps.showWayPt", true);
			viewer.getMap().setShowWaypoints(true);
			viewer.getMenubar().setItemSelected("gps.showWayPt", true);
			
			if (settings != null) {
				settings.setShowWaypoints(true);
			}
			
			viewer.getWaypoints().addTrackPt(pt);
			viewer.saveWaypoints();
			viewer.getMap().showWaypoints(viewer.getWaypoints());
			
			if (changeMode) {
				viewer.getMap().addTrackPt(x, y);
				int pos = viewer.getTrTable().getRowSize();
				viewer.getTrTable().deselectAll();
				viewer.getTrTable().addRow(pt, pos + 1);
				viewer.getTrack().addTrackPt(pt);
				viewer.calculateInfo();
				viewer.setChanges(true);
			} /** end if */
		} /** end if */
		
		viewer.changeCursor(CURSOR_CUT);
		
	}
	
	/**
	 * Searches the location entered in the search field and focuses it
	 * in the map.
	 */
	private void gotoAction() {
		
		String lat = "";
		String lon = "";
		String name = "";
		String distance = "";
		String status = "";

		searchButton.setSelected(false);
		 
		if ( searchField.getText() == null || searchField.getText().trim().length() == 0 ) return;

		String searchText = searchField.getText();
		searchText = searchText.replaceAll("\u00fc", "ue");
		searchText = searchText.replaceAll("\u00e4", "ae");
		searchText = searchText.replaceAll("\u00f6", "oe");

		String serverURL = Settings.getGpsgisserver();
		serverURL += "findNearbyPostalCodes?";
		serverURL += "placename=";
		try {
			serverURL += URLEncoder.encode(searchText, "UTF-8");
		} catch (Exception e) {
			serverURL += searchText;
		}
		serverURL += "&username=" + settings.getGpsgeouser();

		Map<String, Location> locations = new HashMap<String, Location>();
		List<String> ordersKeys = new ArrayList<String>();	
		
		try {
			if (serverURL.startsWith("http:")) {
				URLConnection conn = new URL(serverURL).openConnection();
				BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

				String line;

				while ((line = br.readLine()) != null) {

					System.out.println("GOTO: "+line);
					
					if (name.length() == 0 && line.indexOf("<name>") >= 0) {
						int pos1 = line.indexOf("<name>");
						int pos2 = line.lastIndexOf("</name>");

						if ( pos1 >= 0 && pos2 > 0 ) {
							name = line.substring(pos1+6, pos2);
						}
					}
					
					if (distance.length() == 0 && line.indexOf("<distance>") >= 0) {
						int pos1 = line.indexOf("<distance>");
						int pos2 = line.lastIndexOf("</distance>");

						if ( pos1 >= 0 && pos2 > 0 ) {
							distance = line.substring(pos1+10, pos2);
						}
					}
					
					if (lat.length() == 0 && line.indexOf("<lat>") >= 0) {
						int pos1 = line.indexOf("<lat>");
						int pos2 = line.lastIndexOf("</lat>");

						if ( pos1 >= 0 && pos2 > 0 ) {
							lat = line.substring(pos1+5, pos2);
						}
						
					}
					
					if (lon.length() == 0 && line.indexOf("<lng>") >= 0) {
						int pos1 = line.indexOf("<lng>");
						int pos2 = line.lastIndexOf("</lng>");

						if ( pos1 >= 0 && pos2 > 0 ) {							
							lon = line.substring(pos1+5, pos2);
						}
						
					}
					
					if (status.length() == 0 && line.indexOf("<status message=") >= 0) {
						int pos1 = line.indexOf("<status message=");
						int pos2 = line.lastIndexOf("value=");

						if ( pos1 >= 0 && pos2 > 0 ) {
							status = line.substring(pos1+17, pos2-2);
						}
					}

					if (lat.length() > 0 && lon.length() > 0 && name.length() > 0 && distance.length() > 0 ) {
						String key = new String(name.getBytes(), "UTF-8");
						
						if (!locations.containsKey(key)) {
							locations.put(key, new Location(key, lat, lon, distance));
							ordersKeys.add(key);
						}
						
						lat = "";
						lon = "";
						name = "";
						distance = "";
					}
				}

				br.close();
			}
		} catch (Exception e ) {
			System.err.println("Fehler: " + e.getMessage());
		}

		if ( locations.size() == 0 ) {
			JOptionPane.showMessageDialog(viewer, String.format((local.getBundleStr("gps.nocoordinates") + "\n" + status), searchField.getText()), "Error", JOptionPane.ERROR_MESSAGE);
			return;
		} else if (locations.size() == 1){
			/* If there are only one location treat this location */
			for (Location selLoc : locations.values()) {
				viewer.gotoWaypoint(new TrackPoint(selLoc.lat, selLoc.lon, selLoc.name));
			} 
		} else {
			
			int i = 0, sel = 0;
			JComboBox combo = new JComboBox();
			
			for (String k : ordersKeys) {
				String entry =  locations.get(k).getEntry();
				combo.addItem(entry);
				
				if (entry.indexOf("(") < 0) {
					sel = i;
				}
				
				i++;
			} /** end for */
			
			combo.setSelectedIndex(sel);
			
			Object message[] = new Object[1];
			message[0] = combo;

			JOptionPane.showMessageDialog(viewer, message, local.getBundleStr("gps.goto"), 
					JOptionPane.INFORMATION_MESSAGE);
			
			String selValue = (String)combo.getSelectedItem();
			/* strip the distance suffix added by Location.getEntry() */
			int pos = selValue.lastIndexOf(" (+");
			
			if (pos > 0) {
				selValue = selValue.substring(0, pos);
			} /** end if */
			
			Location selLoc = locations.get(selValue);
			if (selLoc != null) {
				viewer.gotoWaypoint(new TrackPoint(selLoc.lat, selLoc.lon, selLoc.name));
			} /** end if */
		} /** end if */
		
	}
	
	
	/**
	 * Paste elements from the clipboard.
	 */
	private void pasteAction() {

		tbPaste.setSelected(false);
		viewer.setChanges(true);
		
		if (clipboard.isEmpty()) {
			JOptionPane.showMessageDialog(viewer, local.getBundleStr("gps.errorClipboardEmpty"), 
					"Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		int pos = viewer.getTrTable().getRowSize() + 1;
		int j = 0;
		
		for (int i = clipboard.size() - 1; i >= 0; i--) {
			
			if (userAction == UserAction.InsertBefore) {
				viewer.getTrTable().insertRow(clipboard.get(i), true);	
			} else if (userAction == UserAction.InsertAfter) {
				viewer.getTrTable().insertRow(clipboard.get(i), false);
			} else {
				viewer.getTrTable().addRow(clipboard.get(i), pos + j++);
			}
		}
		
		viewer.updateTrack();
		viewer.gotoWaypoint(clipboard.get(0));
		
	}
	
	/**
	 * Removes the last added point, or the selected point in insert mode,
	 * from the table, the track and the map.
	 */
	private void actionUndo() {
		
		tbUndo.setSelected(false);
		viewer.setChanges(true);
		
		if (userAction == UserAction.InsertBefore || userAction == UserAction.InsertAfter) {
			
			int selrow = -1;
			
			if (viewer.getTrTable() != null && viewer.getTrTable().getSelectedRow() != null) {
				selrow = viewer.getTrTable().getSelectedRowIndex();
			} /** end if */
			
			if (selrow >= 0) {
				
				if (viewer.getTrTable() != null && viewer.getTrTable().getRowSize() > selrow) {
					viewer.getTrTable().removeRow(selrow);
				}
				
				if (viewer.getTrack() != null && viewer.getTrack().size() > selrow) {
					viewer.getTrack().remove(selrow);
				}
				
				if (viewer.getMap() != null && viewer.getMap().getTrackPtSize() > selrow) {
					viewer.getMap().removeTrackPt(selrow);
				}
				
				if (userAction == UserAction.InsertAfter) {
					if (selrow > 0) {
						viewer.getTrTable().selectRow(selrow - 1);
					}
				} else {
					viewer.getTrTable().selectRow(selrow);
				}
			}
			
		} else {
		
			if (viewer.getTrTable() != null && viewer.getTrTable().getRowSize() > 0) {
				viewer.getTrTable().removeRow(viewer.getTrTable().getRowSize() - 1);
			}
		
			if (viewer.getTrack() != null && viewer.getTrack().size() > 0) {
				viewer.getTrack().remove(viewer.getTrack().size() - 1);
			}
		
			if ( viewer.getMap() != null && viewer.getMap().getTrackPtSize() > 0) {
				viewer.getMap().removeTrackPt(viewer.getMap().getTrackPtSize() - 1);
			}
		}
		
		/* Ok, update the GPS track */
		viewer.updateTrack();
		viewer.updateCoursePoints();
		viewer.calculateInfo();

	}
	

	/**
	 * Toggles normal mode or edit mode.
	 */
	private void actionChangeEditMode() {
		
		changeMode = !changeMode;
		tbChangeMode.setSelected(changeMode);
		viewer.getMap().setShowTrackPoints(changeMode);
		userAction = UserAction.Append;
		
		if (changeMode) {
			viewer.changeCursor(CURSOR_INSERT);
		} else {
			deselectAll();
			tbChangeMode.setSelected(false);
			routingActice = false;
			viewer.changeCursor(CURSOR_NORMAL);
		}
		
		viewer.getMap().repaint();
		
	}
	

	/**
	 * Set the UserAction.
	 * @param newAction New UserAction
	 */
	private void changeUserAction(UserAction newAction) {
		
		if (!changeMode && newAction != UserAction.NewWayPoint && newAction != UserAction.Copy) {
			deselectAll();
			JOptionPane.showMessageDialog(viewer, local.getBundleStr("gps.errorNotInInsertMode"), 
					"Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		UserAction nextUserAction = newAction;
		JToggleButton button = null;
		boolean enable = true;
		int  cursor = CURSOR_NORMAL;
		
		fromRow = -1;
		
		if (newAction == userAction || (newAction == UserAction.NewWayPoint && newWayPtMode)) {
			
			enable = false;
			
			if (newAction == UserAction.Move || newAction == UserAction.Cut ||
					newAction == UserAction.Copy || 
					newAction == UserAction.InsertAfter || newAction == UserAction.InsertBefore ||
					newAction == UserAction.NewCoursePoint || newAction == UserAction.NewWayPoint ||
					newAction == UserAction.Magic) {
				
				viewer.changeCursor(CURSOR_NORMAL);
				nextUserAction = UserAction.Append;
			} /** end if */
			
		} /** end if */

		userAction = nextUserAction;
		
		if (viewer.getTrTable().getSelectedRow() != null) {
			viewer.getTrTable().deselectAll();
			viewer.updateTrack(false);
		} /** end if */
		
		if (newAction == UserAction.Move) {
			
			button = tbMove;
			cursor = CURSOR_CUT;
			
		} else if (newAction == UserAction.InsertAfter) {
			
			button = tbInsertAfter;
			cursor = CURSOR_CUT;
			
		} else if (newAction == UserAction.InsertBefore) {
			
			button = tbInsertBefore;
			cursor = CURSOR_CUT;
			
		} else if (newAction == UserAction.NewCoursePoint) {
			
			button = tbNewCoursePt;
			cursor = CURSOR_CUT;
			
		} else if (newAction == UserAction.NewWayPoint) {
			newWayPtMode = !newWayPtMode;
			button = tbNewWayPt;
			cursor = CURSOR_CUT;
			
		} else if (newAction == UserAction.Cut) {
			
			button = tbCut;
			cursor = CURSOR_CUT;
			
		} else if (newAction == UserAction.Copy) {
			 
			button = tbCopy;
			cursor = CURSOR_CUT;
			
		} else if (newAction == UserAction.Magic) {
			
			button = tbMagic;
			cursor = CURSOR_NORMAL;
			
			if (routingActice) {
				routingActice = false;
				viewer.getMap().setShowOverlayPoints(false);
			} else {
				routingActice = true;
				viewer.getMap().setShowOverlayPoints(true);
			} /** end if */
			
		} /** end if */
		
		deselectAll();

		if (button != null) {
			button.setSelected(enable);
		} /** end if */

		if (enable) {
			viewer.changeCursor(cursor);
		} /** end if */
		
		viewer.getTrTable().deselectAll();
		
	}

	
	/**
	 * Reset all selections in the menu.
	 */
	private void deselectAll() {
		
		tbUndo.setSelected(false);
		tbInsertBefore.setSelected(false);
		tbInsertAfter.setSelected(false);
		tbMove.setSelected(false);
		tbCut.setSelected(false);
		tbCopy.setSelected(false);
		tbPaste.setSelected(false);
		tbMagic.setSelected(false);
		tbNewCoursePt.setSelected(false);
		
	}

	
	/**
	 * Return the state of the change mode.
	 * @return True, if change mode is active otherwise false
	 */
	public boolean isChangeMode() {
		
		return changeMode;
		
	}
	
	
	/**
	 * Action of the tool bar buttons and submenu items.
	 */
	class InteractAction extends AbstractAction {
		
		private static final long serialVersionUID = 6003082009331941854L;
		private UserAction no;
		
		InteractAction(UserAction argNo) {
			super("Button");
			no = argNo;
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			if (no == UserAction.ChangeMode) {
				actionChangeEditMode();
			} else if (no == UserAction.Magic) {
				overlayPt = false;
				changeUserAction(no);
				viewer.getMap().repaint();
			} else if (no == UserAction.Undo) {
				actionUndo();
			} else if (no == UserAction.Goto) {
				gotoAction();
			} else if (no == UserAction.Paste) {
				pasteAction();
			} else {
				changeUserAction(no);
			}
		}
	}
	
	private void calculateTime(TrackPoint p, int idx) {
		calculateTime(p, idx, UserAction.Append);
	}
		
	private void calculateTime(TrackPoint p, int idx, UserAction userAction) {
		
		// add some time to the track point 
		if (idx >= 0) {
			
			TrackPoint selTP = viewer.getTrTable().getRowAt(idx);
			Calendar initDateAndTime = selTP.getDate();
			double offsetDst = GeoUtils.getDist(selTP, p);
			double avgMsec = 5.0;                          // 5 meter per second
			double offsetTime = (double)(offsetDst / avgMsec);

			if (userAction == UserAction.InsertBefore) {

				/* Calculate new date and time for the new track point and all track points
				 * from the selected one on */
				p.setDate((Calendar) initDateAndTime.clone());

				for (int i = idx; i < viewer.getTrTable().getRowSize(); i++) {
					TrackPoint actTP = viewer.getTrTable().getRowAt(i);
					Calendar actDateAndTime = actTP.getDate();
					actDateAndTime.add(Calendar.SECOND, (int) offsetTime);	
					actTP.setDate(actDateAndTime);
					viewer.getTrTable().modifyRow(actTP, i);
				} /** end for */
				
			} else if (userAction == UserAction.InsertAfter) {
				
				/* Calculate new date and time for the new track point and all track points
				 * which are after the selected one */
				initDateAndTime.add(Calendar.SECOND, (int) offsetTime);
				p.setDate((Calendar) initDateAndTime.clone());

				for (int i = idx + 1; i < viewer.getTrTable().getRowSize(); i++) {
					TrackPoint actTP = viewer.getTrTable().getRowAt(i);
					Calendar actDateAndTime = actTP.getDate();
					actDateAndTime.add(Calendar.SECOND, (int)offsetTime);	
					actTP.setDate(actDateAndTime);
					viewer.getTrTable().modifyRow(actTP, i);
				} /** end for */
				
			} else {
				
				initDateAndTime.add(Calendar.SECOND, (int)offsetTime);
				p.setDate((Calendar) initDateAndTime.clone());
				
			} /** end if */

		} /** end if */
		
	} /** end calculateTime() */
  
	/**
	 * Stores a candidate Location from the search result
	 */
	public class Location {
		
		public String name;
		public String lat;
		public String lon;
		public String distance;

		public Location( String name, String lat, String lon, String distance) {
			this.name = name;
			this.lat = lat;
			this.lon = lon;
			this.distance = distance;
		}
		
		public int getDistance() {
			try { return (int) Double.parseDouble(distance); } 
			catch ( NumberFormatException e ) { return 0; }
		}
		
		/**
		 * Returns the entry for the combobox
		 */
		public String getEntry() {
			String result = name;
			if ( getDistance() > 0 ) result += " (+" + getDistance() + " km)";
			return result;
		}
	
	} /** end class Location */
	
} /* end Routing */
