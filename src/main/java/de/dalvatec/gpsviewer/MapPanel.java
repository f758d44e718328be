/*
 * Shows a GPS track on a tiled web map inside a Swing panel, together with overlay tracks,
 * waypoints, geo points, course points, photo markers, a highlighted point and optional direction
 * arrows. The show, add and remove methods fill this panel's vectors and sets and mostly end with
 * repaint. A single overlay painter installed in init reads those fields on every paint and turns
 * each geo position into world pixels through the map's tile factory. Points given by callers in
 * screen coordinates are relative to the viewport and are shifted by the viewport origin before
 * conversion. Both constructors call init, which creates the map kit that nearly every other
 * method needs.
 */
package de.dalvatec.gpsviewer;

import de.dalvatec.gps.GeoUtils;
import de.dalvatec.gps.TCXDefinitions;
import de.dalvatec.gps.Track;
import de.dalvatec.tour.TrackPoint;
import de.dalvatec.util.Trace;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.swingx.JXMapKit;
import org.jdesktop.swingx.JXMapViewer;
import org.jdesktop.swingx.mapviewer.DefaultTileFactory;
import org.jdesktop.swingx.mapviewer.GeoPosition;
import org.jdesktop.swingx.mapviewer.TileFactoryInfo;
import org.jdesktop.swingx.mapviewer.Waypoint;
import org.jdesktop.swingx.mapviewer.WaypointPainter;
import org.jdesktop.swingx.mapviewer.WaypointRenderer;
import org.jdesktop.swingx.painter.CompoundPainter;
import org.jdesktop.swingx.painter.Painter;

/**
 * Swing panel that wraps a map kit and keeps the geo data that its overlay painter draws on top of
 * the map tiles.
 */
public class MapPanel extends JPanel {

    private static final long serialVersionUID = 3052310720097566950L;
    private JXMapKit mapKit;
    /**
     * Main track in drawing order; the first element gets the start marker and the lines join
     * neighbouring elements.
     */
    private Vector<GeoPosition> track = new Vector<GeoPosition>();
    private Vector<GeoPosition> pictures = new Vector<GeoPosition>();
    /**
     * Extra tracks drawn in overlayColor; each one carries the index it was added with, so
     * removeOverlay and isOverlayPt can refer to it.
     */
    private Vector<Overlay> overlays = new Vector<Overlay>();
    private Set<Waypoint> waypoints = new HashSet<Waypoint>();
    private Set<Waypoint> geopoints = new HashSet<Waypoint>();
    private Set<CoursePoint> coursepoints = new HashSet<CoursePoint>();
    /**
     * One hover label per waypoint, stored under the same Waypoint instance that is held in the
     * set above, so that mouseMoved can look each label up.
     */
    private Hashtable<Waypoint, JLabel> waypointsLabels = new Hashtable<Waypoint, JLabel>();
    private Hashtable<Waypoint, JLabel> geopointsLabels = new Hashtable<Waypoint, JLabel>();
    /**
     * Text drawn at the bottom left of the map; updateTrack replaces it with the track length and
     * climb.
     */
    private String infoMessage = "0 km 0 hm";
    /**
     * Position that gets the highlight marker, or null when nothing is highlighted.
     */
    private GeoPosition highlight = null;
    /**
     * Map centre used until a track or gotoPosition moves the view; the five-argument constructor
     * replaces both values before init reads them.
     */
    private double lat = 49.9316168;
    private double lon = 8.5459042;
    private Color lineColor = Color.magenta;
    private Color overlayColor = Color.blue;
    private Color pointColor = Color.black;
    /**
     * Stroke width in pixels for track and overlay lines; the diameter of the fallback point dots
     * is also derived from it.
     */
    private int lineWidth = 4;
    /**
     * These flags are read on each paint and on each mouse move, so a change takes effect at the
     * next repaint.
     */
    private boolean showTrackPoints = true;
    private boolean showWaypoints = false;
    private boolean showOverlayPoints = false;
    private boolean showTrackDirections = false;
    private ImageIcon photosymbol = null;
    private ImageIcon cachesymbol = null;
    private ImageIcon flagsymbol = null;
    private ImageIcon startsymbol = null;
    private ImageIcon bulletsymbol = null;
    private ImageIcon bulletsmallsymbol = null;
    /**
     * Default tile server base URL, used by the no-argument constructor.
     */
    private final String TileProvider = "http://tile.openstreetmap.org";
    private final Color RolloverColor = new Color(255, 255, 192);
    /**
     * Base URL last given to setProvider; the overlay painter prints it at the bottom of wide
     * maps.
     */
    private String tileProvider; // Using for display
    private String onlineTileProvider = "http://tile.openstreetmap.org";
    private String tileProviderKey = "";
    /**
     * Margin in pixels used by gotoPositionDependOf: the map recentres only when a position comes
     * this close to a viewport edge.
     */
    private final int SCR_OFFS = 100;

    /**
     * Builds a large-mode map on the default tile server with no key, centred on the default
     * lat/lon fields.
     */
    public MapPanel() {
        init(TileProvider, "", true);
    }

    /**
     * The coordinates are stored before init runs, because init centres the map on the lat and lon
     * fields.
     */
    public MapPanel(String provider, String providerKey, boolean largeMode, double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
        init(provider, providerKey, largeMode);
    }

    /**
     * Builds the map kit, selects the tile server, installs one compound painter for all overlays
     * and sets up the controls for either large or compact mode; largeMode also decides whether
     * waypoint hover labels work.
     */
    public void init(String provider, String providerKey, boolean largeMode) {
        setLayout(new BorderLayout());
        mapKit = new JXMapKit();

        // The key must be set before setProvider, because the tile URL builder reads it whenever
        // it appends the key.
        tileProviderKey = providerKey;
        // setProvider replaces the tile factory of the map kit, so it can only run after the map
        // kit has been created above.
        setProvider(provider);

        // Location
        mapKit.setAddressLocation(new GeoPosition(lat, lon));
        mapKit.setAddressLocationShown(true);

        // Creates a marker waypoints Overlay
        final WaypointPainter<JXMapViewer> wpPainter = new WaypointPainter<JXMapViewer>();
        // The painter is given the waypoints set itself, so later changes made by showWaypoints
        // and removeAllWayPts appear without setting the painter up again.
        wpPainter.setWaypoints(waypoints);
        wpPainter.setRenderer(new WaypointRenderer() {

            // Draws the flag only while showWaypoints is on and an icon is set; the image is
            // shifted up by its full height so its bottom edge rests on the waypoint, 2 px to the
            // left of it.
            public boolean paintWaypoint(Graphics2D g, JXMapViewer map, Waypoint wp) {
                if (showWaypoints) {
                    if (flagsymbol != null) {
                        g.drawImage(flagsymbol.getImage(), -2, -flagsymbol.getIconHeight(), flagsymbol.getIconWidth(),
                                flagsymbol.getIconHeight(), map);
                    }
                }
                // Returns true whether or not anything was drawn, so a hidden flag behaves the
                // same as a drawn one.
                return true;
            }
        });

        // Same setup as the waypoint painter, but for the geo points set and drawn with the cache
        // symbol.
        final WaypointPainter<JXMapViewer> geoPainter = new WaypointPainter<JXMapViewer>();
        geoPainter.setWaypoints(geopoints);
        geoPainter.setRenderer(new WaypointRenderer() {

            public boolean paintWaypoint(Graphics2D g, JXMapViewer map, Waypoint wp) {
                if (showWaypoints) {
                    if (cachesymbol != null) {
                        g.drawImage(cachesymbol.getImage(), -2, -cachesymbol.getIconHeight(), cachesymbol.getIconWidth(),
                                cachesymbol.getIconHeight(), map);
                    }
                }
                return true;
            }
        });

        // Creates a track Overlay
        Painter<JXMapViewer> trackOverlay = new Painter<JXMapViewer>() {

            @Override
            public void paint(Graphics2D g, JXMapViewer map, int w, int h) {
                // Draws on a copy of the graphics so that the translate below does not carry over
                // to the other painters; the copy is disposed at the end.
                g = (Graphics2D) g.create();

                Rectangle rect = map.getViewportBounds();
                Rectangle rec = map.getBounds();
                // geoToPixel returns world pixel coordinates, so shifting by the negative viewport
                // origin puts every later draw call in screen position.
                g.translate(-rect.x, -rect.y);

                // Overlays are drawn first and the main track afterwards, so the track lies on top
                // wherever the two overlap.
                for (int o = 0; o < overlays.size(); o++) {
                    Overlay actOvl = overlays.elementAt(o);
                    for (int t = 1; t < actOvl.size(); t++) {
                        drawLine(g, actOvl.elementAt(t), actOvl.elementAt(t - 1), map,
                                overlayColor);
                    }
                    // drawTrackPt returns early when showTrackPoints is off, so overlay points
                    // also need that flag as well as showOverlayPoints.
                    if (isShowOverlayPoints()) {
                        for (int t = 0; t < actOvl.size(); t++) {
                            drawTrackPt(g, actOvl.elementAt(t), map);
                        }
                    }
                }


                if (track != null && track.size() > 0) {
                    for (int i = 1; i < track.size(); i++) {
                        drawLine(g, track.elementAt(i), track.elementAt(i - 1), map,
                                lineColor);
                    }
                    if (showTrackPoints) {
                        // Starts at index 1 because the first point gets the start marker below
                        // instead of a dot.
                        for (int i = 1; i < track.size(); i++) {
                            drawTrackPt(g, track.elementAt(i), map);
                        }
                    }

                    drawStartTrackPt(g, track.elementAt(0), map);
                }

                // Paint the coursePoints (showcoursepoints)
                if (coursepoints != null) {
                    for (CoursePoint cp : coursepoints) {
                        Point2D pt = map.getTileFactory().geoToPixel(cp.getPosition(), map.getZoom());
                        // Course points without an icon take up no space on the map;
                        // showCoursePoints may store a null icon if a caller passes one.
                        if (cp.getIcon() == null) {
                            continue;
                        }
                        int x = (int) pt.getX();
                        int y = (int) pt.getY();

                        int w2 = cp.getIcon().getIconWidth();
                        int h2 = cp.getIcon().getIconHeight();
                        // The icon is centred on the point; for a 16x16 icon it is drawn from x-8,
                        // y-8.
                        g.drawImage(cp.getIcon().getImage(), x - w2 / 2, y - h2 / 2, w2, h2, map);
                    }
                }


                if (pictures != null && pictures.size() > 0) {
                    for (int i = 0; i < pictures.size(); i++) {
                        drawPicTrackPt(g, pictures.elementAt(i), map);
                    }
                }

                // Direction arrows are drawn after the pictures, so they appear above the photo
                // symbols.
                if (showTrackDirections) {
                    displayTrackDirections(g, map);
                }


                if (highlight != null) {
                    drawHighlightTrackPt(g, highlight, map);
                }

                // Paint the text display
                g.setColor(Color.black);
                // Both strings sit 6 px above the bottom edge; rect supplies the viewport offset
                // to undo the translate, and rec supplies the component height.
                if (infoMessage != null) {
                    g.drawString(infoMessage, rect.x + 50, rect.y + rec.height - 6);
                }
                // The provider name is printed only when the component is wider than 400 px,
                // starting at the horizontal middle so it does not run over the info text.
                if (rec.width > 400 && tileProvider != null) {
                    g.drawString(tileProvider, rect.x + rec.width / 2, rect.y + rec.height - 6);
                }
                g.dispose();
            }
        };
        CompoundPainter<JXMapViewer> comp = new CompoundPainter<JXMapViewer>();
        comp.setPainters(trackOverlay, wpPainter, geoPainter);
        // Not cacheable, so the painter runs on every repaint and picks up field changes made
        // after it was installed.
        comp.setCacheable(false);
        mapKit.getMainMap().setOverlayPainter(comp);

        mapKit.setVisible(true);
        mapKit.getZoomInButton().setVisible(true);
        mapKit.getZoomOutButton().setVisible(true);


        // Large mode adds the mini map, the data provider credit, the zoom slider and the hover
        // labels; compact mode hides these and opens one viewer zoom step further out.
        if (largeMode) {
            mapKit.setMiniMapVisible(true);
            mapKit.setDataProviderCreditShown(true);
            mapKit.getZoomSlider().setVisible(true);
            mapKit.setZoom(3);


            // Show the waypoint informations -----------------------------------------------------------
            mapKit.getMainMap().addMouseMotionListener(new MouseMotionListener() {

                public void mouseDragged(MouseEvent e) {
                }

                public void mouseMoved(MouseEvent e) {
                    // Hover labels are shown only while waypoints are visible; when the flag is
                    // off, labels left visible stay as they are.
                    if (!showWaypoints) {
                        return;
                    }
                    JXMapViewer map = mapKit.getMainMap();
                    Rectangle rect = map.getViewportBounds();

                    // Labels are handled only while each point has its label, judged by equal
                    // sizes, so the get below does not return null during a rebuild.
                    if (geopoints != null && geopoints.size() > 0
                            && geopointsLabels != null && geopointsLabels.size() == geopoints.size()) {
                        for (Waypoint wp : geopoints) {
                            JLabel actLabel = geopointsLabels.get(wp);
                            paintLabel(actLabel, map, rect, wp, e.getPoint());
                        }
                    }
                    if (waypoints != null && waypoints.size() > 0
                            && waypointsLabels != null && waypointsLabels.size() == waypoints.size()) {
                        for (Waypoint wp : waypoints) {
                            JLabel actLabel = waypointsLabels.get(wp);
                            paintLabel(actLabel, map, rect, wp, e.getPoint());
                        }
                    }
                }
            });
        } else {
            mapKit.setMiniMapVisible(false);
            mapKit.setDataProviderCreditShown(false);
            mapKit.getZoomSlider().setVisible(false);
            mapKit.setZoom(5);
        }

        add("Center", mapKit);
    }

    public JComponent getZoomSlider() {
        return mapKit.getZoomSlider();
    }

    public JComponent getZoomInButton() {
        return mapKit.getZoomInButton();
    }

    public JComponent getZoomOutButton() {
        return mapKit.getZoomOutButton();
    }

    // ------------------------------------------------------------------------------------------------
    // Mouse over delegates
    // ------------------------------------------------------------------------------------------------
    private void paintLabel(JLabel actLabel, JXMapViewer map, Rectangle rect, Waypoint wp, Point actPoint) {
        // Converts the waypoint to viewport-relative pixels so it can be compared with the mouse
        // position, which is relative to the map component.
        Point2D gp_pt = map.getTileFactory().geoToPixel(wp.getPosition(), map.getZoom());
        Point converted_gp_pt = new Point((int) gp_pt.getX() - rect.x,
                (int) gp_pt.getY() - rect.y);
        // The label shows when the mouse is within 10 px of the point and is hidden again once it
        // moves away; mouseMoved calls this for every point on each move.
        if (converted_gp_pt.distance(actPoint) < 10) {
            // Places the label 5 px right of and 15 px above the point.
            Point targetPt = new Point((int) gp_pt.getX() - rect.x + 5,
                    (int) gp_pt.getY() - rect.y - 15);
            actLabel.setLocation(targetPt);
            // Paints the yellowish box, the black border and the text straight onto the label's
            // current graphics; the background is filled one pixel short on each side so the
            // border frames it.
            Graphics2D g = (Graphics2D) actLabel.getGraphics();
            g.setColor(RolloverColor);
            g.fillRect(0, 0, (int) actLabel.getBounds().getWidth() - 1, (int) actLabel.getBounds().getHeight() - 1);

            g.setColor(Color.black);
            g.drawRect(0, 0, (int) actLabel.getBounds().getWidth() - 1, (int) actLabel.getBounds().getHeight() - 1);
            g.drawString(actLabel.getText(), 2, 12);
            actLabel.setVisible(true);
        } else {
            actLabel.setVisible(false);
        }
    }

    // ------------------------------------------------------------------------------------------------
    // Map provider
    // ------------------------------------------------------------------------------------------------
    /**
     * The provider is the base URL of a tile server; tiles are requested as
     * provider/zoom/x/y.png.
     */
    public void setProvider(String provider) {
        // Keeps the URL for the text line drawn by the overlay painter.
        tileProvider = provider;
        final int max = 19;
        // Tiles are 256 px with viewer zoom levels 0 to 19; the URL parts given here are not used
        // by the getTileUrl below, which builds its own path.
        final TileFactoryInfo info = new TileFactoryInfo(0, 19, 19, 256, true, true, provider, "x", "y", "z") {

            @Override
            public String getTileUrl(int x, int y, int zoom) {
                // the map viewer counts zoom levels the other way round than the tile server
                zoom = max - zoom;
                String tileName = baseURL + "/" + zoom + "/" + x + "/" + y + ".png";
                // When the base URL contains that provider name, the stored key is sent as an
                // apikey query parameter; other servers get the plain path.
                if (baseURL.contains("thunderforest")) {
                    tileName += "?apikey=" + tileProviderKey;
                }
                return tileName;
            }
        };
        info.setDefaultZoomLevel(1);

        // A new tile factory is created on each call, so switching provider drops the tiles cached
        // by the previous factory.
        mapKit.setTileFactory(new DefaultTileFactory(info));
    }

    // ------------------------------------------------------------------------------------------------
    // Display things
    // ------------------------------------------------------------------------------------------------
    public double getMapWidth() {
        // Width in pixels of the visible part of the map; displayTrackDirections uses it to turn
        // kilometres into pixels.
        return mapKit.getMainMap().getViewportBounds().getWidth();
    }

    public Rectangle getMapViewport() {
        return mapKit.getMainMap().getViewportBounds();
    }

    /*
     array element 0,1: upper left corner latitude / longitude
     array element 2,3: upper right corner latitude / longitude
     */
    public double[] getMapBounds() {
        // Both corners use the top edge of the viewport, so the two latitudes match and only the
        // longitudes differ.
        double[] result = new double[4];

        // The viewport bounds are world pixels at the current zoom, so pixelToGeo turns its
        // corners straight into coordinates.
        Rectangle rect = mapKit.getMainMap().getViewportBounds();
        Point2D mappt1 = new Point2D.Double(rect.x, rect.y);
        Point2D mappt2 = new Point2D.Double(rect.x + rect.getWidth(), rect.y);
        // Convert to geo values
        GeoPosition pos1 = mapKit.getMainMap().getTileFactory().pixelToGeo(mappt1, mapKit.getMainMap().getZoom());
        GeoPosition pos2 = mapKit.getMainMap().getTileFactory().pixelToGeo(mappt2, mapKit.getMainMap().getZoom());

        result[0] = pos1.getLatitude();
        result[1] = pos1.getLongitude();
        result[2] = pos2.getLatitude();
        result[3] = pos2.getLongitude();

        return result;
    }

    // ------------------------------------------------------------------------------------------------
    // continue basic method
    // ------------------------------------------------------------------------------------------------
    public JPanel getMainMap() {
        return mapKit.getMainMap();
    }

    public Component getZoomComponent() {
        return mapKit.getZoomSlider();
    }

    public Component getZoomInComponent() {
        return mapKit.getZoomInButton();
    }

    public Component getZoomOutComponent() {
        return mapKit.getZoomOutButton();
    }

    /**
     * Takes one of the predefined cursor type constants of java.awt.Cursor.
     */
    public void changeCursor(int cursor) {
        mapKit.getMainMap().setCursor(Cursor.getPredefinedCursor(cursor));
    }

    /**
     * Returns the viewer zoom, where larger values show more of the earth; see setProvider for how
     * it maps onto tile server zoom.
     */
    public int getZoom() {
        return mapKit.getMainMap().getZoom();
    }

    // ------------------------------------------------------------------------------------------------
    // update panel content
    // ------------------------------------------------------------------------------------------------
    public void updateTrack(Track argTrack, int altThereshold) {
        // Clears the old track first, so a null track leaves the map empty while the info message
        // keeps its old text.
        track.removeAllElements();
        if (argTrack == null) {
            return;
        }

        // Distance and climb are cut to whole units before formatting; a real distance of 12345.6
        // m becomes 12345, then round(1234.5)/100.0 = 12.35, shown as "12.35 km".
        double dst =  (int) argTrack.getRealDst();
        double hm = (int) argTrack.getHm(altThereshold);

        String dstStr = "" + Math.round(dst/1000* 100)/100.0;
        infoMessage = dstStr + " km " + String.valueOf((int) hm) + " hm";

        if (argTrack != null && argTrack.size() > 0) {
            for (int i = 0; i < argTrack.size(); i++) {
                // Points with a latitude or longitude of exactly 0 are skipped, so points without
                // a position break no line.
                if (argTrack.getTrackPt(i).getLat() != 0 && argTrack.getTrackPt(i).getLon() != 0) {
                    track.addElement(new GeoPosition(argTrack.getTrackPt(i).getLat(), argTrack.getTrackPt(i).getLon()));
                }
            }
        }
    }

    /**
     * Loads the track, centres the map on its last point and repaints; an empty or null track
     * leaves the map where it was.
     */
    public void showTrack(Track argTrack, int altThereshold) {

        updateTrack(argTrack, altThereshold);

        if (track != null && track.size() > 0) {
            mapKit.setAddressLocation(track.elementAt(track.size() - 1));
        }
        repaint();
    }

    /**
     * The overlay is keyed by the track's hashCode, so the same value must be given to
     * removeOverlay later.
     */
    public void addOverlay(Track argOvl) {
        Overlay ovl = new Overlay(argOvl.hashCode());

        // An empty track adds no overlay and triggers no repaint.
        if (argOvl != null && argOvl.size() > 0) {
            for (int i = 0; i < argOvl.size(); i++) {
                if (argOvl.getTrackPt(i).getLat() != 0 && argOvl.getTrackPt(i).getLon() != 0) {
                    ovl.addElement(new GeoPosition(argOvl.getTrackPt(i).getLat(), argOvl.getTrackPt(i).getLon()));
                }
            }
            overlays.addElement(ovl);
            repaint();
        }
    }

    /**
     * Removes only the first overlay with this index; later ones with the same index stay.
     */
    public void removeOverlay(int index) {
        for (int o = 0; o < overlays.size(); o++) {
            Overlay actOvl = overlays.elementAt(o);
            if (actOvl.getIndex() == index) {
                overlays.removeElementAt(o);
                repaint();
                return;
            }
        }
    }

    /**
     * Replaces all course points; the icon is chosen by course point type: left, right, or the
     * general icon for any other type.
     */
    public void showCoursePoints(Track track, ImageIcon leftIcon, ImageIcon rightIcon, ImageIcon generalIcon) {
        removeAllCoursePts();
        for (int i = 0; i < track.coursePointSize(); i++) {
            ImageIcon actIcon;
            if (track.getCoursePt(i).getType() == TCXDefinitions.CoursePointType.Left.getValue()) {
                actIcon = leftIcon;
            } else if (track.getCoursePt(i).getType() == TCXDefinitions.CoursePointType.Right.getValue()) {
                actIcon = rightIcon;
            } else {
                actIcon = generalIcon;
            }
            // build coursePoint
            CoursePoint cp = new CoursePoint(new GeoPosition(track.getCoursePt(i).getLat(),
                    track.getCoursePt(i).getLon()), actIcon);
            coursepoints.add(cp);

        }

        repaint();
    }

    /**
     * Replaces all waypoints; each one gets a hidden label that is added to the map component, so
     * mouseMoved can move and show it over the map.
     */
    public void showWaypoints(Track argWPs) {

        removeAllWayPts();
        if (argWPs != null) {
            for (int i = 0; i < argWPs.size(); i++) {
                Waypoint wp = new Waypoint(argWPs.getTrackPt(i).getLat(), argWPs.getTrackPt(i).getLon());

                JLabel hoverLabel = new JLabel();
                // Spaces around the name keep the text off the border that paintLabel draws.
                hoverLabel.setText(" " + argWPs.getTrackPt(i).getName() + "  ");
                hoverLabel.setVisible(false);
                hoverLabel.setForeground(Color.lightGray);
                mapKit.getMainMap().add(hoverLabel);

                waypointsLabels.put(wp, hoverLabel);
                waypoints.add(wp);
            }
        }

        repaint();
    }

    /**
     * Same as showWaypoints but fills the geo point set and its labels, and also prints each name
     * to standard output.
     */
    public void showGeoPoints(Track argWPs) {

        removeAllGeoPts();
        if (argWPs != null) {
            for (int i = 0; i < argWPs.size(); i++) {
                Waypoint wp = new Waypoint(argWPs.getTrackPt(i).getLat(), argWPs.getTrackPt(i).getLon());

                JLabel hoverLabel = new JLabel();
                hoverLabel.setText(" " + argWPs.getTrackPt(i).getName() + "  ");
                hoverLabel.setVisible(false);
                hoverLabel.setForeground(Color.lightGray);
                System.out.println("Show " + argWPs.getTrackPt(i).getName());
                mapKit.getMainMap().add(hoverLabel);

                geopointsLabels.put(wp, hoverLabel);
                geopoints.add(wp);
            }
        }

        repaint();
    }

    /**
     * removeAll with the set itself empties it; no repaint follows, so the course points stay on
     * screen until the next paint.
     */
    public void removeAllCoursePts() {
        coursepoints.removeAll(coursepoints);
    }

    /**
     * Labels are removed from the map component before the map is cleared, because the map is
     * needed to find each point's label.
     */
    public void removeAllWayPts() {
        for (Waypoint wp : waypoints) {
            mapKit.getMainMap().remove(waypointsLabels.get(wp));
        }
        waypoints.removeAll(waypoints);
        waypointsLabels.clear();
    }

    public void removeAllGeoPts() {
        for (Waypoint wp : geopoints) {
            mapKit.getMainMap().remove((geopointsLabels.get(wp)));
        }
        geopoints.removeAll(geopoints);
        geopointsLabels.clear();
    }

    /**
     * Recreates the vector if it is null; no repaint follows, so the new photo marker appears with
     * the next paint.
     */
    public void addPicture(double lat, double lon) {
        if (pictures == null) {
            pictures = new Vector<GeoPosition>();
        }
        pictures.addElement(new GeoPosition(lat, lon));
    }

    public void removeAllPictures() {
        pictures.removeAllElements();
        repaint();
    }

    public void removeAllTrackPoints() {
        track.removeAllElements();
        repaint();
    }

    /**
     * A latitude or longitude of exactly 0 clears the highlight instead of moving it.
     */
    public void highlight(double lat, double lon) {
        if (lat != 0 && lon != 0) {
            highlight = new GeoPosition(lat, lon);
        } else {
            highlight = null;
        }
        repaint();
    }

    /**
     * Turns a coordinate into a pixel position relative to the top-left corner of the viewport,
     * the same frame mouse events use.
     */
    public Point getUserPt(double lat, double lon) {

        Point2D mappt = mapKit.getMainMap().getTileFactory().geoToPixel(new GeoPosition(lat, lon),
                mapKit.getMainMap().getZoom());

        Rectangle rect = mapKit.getMainMap().getViewportBounds();
        return new Point((int) mappt.getX() - rect.x, (int) mappt.getY() - rect.y);
    }

    /**
     * x and y are relative to the viewport; adding its origin gives world pixels, which pixelToGeo
     * turns into latitude and longitude; the point is appended to the track and also returned as
     * {lat, lon}.
     */
    public double[] addTrackPt(int x, int y) {
        double[] result = new double[2];

        Rectangle rect = mapKit.getMainMap().getViewportBounds();
        Point2D mappt = new Point2D.Double(x + rect.x, y + rect.y);

        // Convert to geo values
        GeoPosition pos = mapKit.getMainMap().getTileFactory().pixelToGeo(mappt, mapKit.getMainMap().getZoom());

        result[0] = pos.getLatitude();
        result[1] = pos.getLongitude();

        track.addElement(pos);
        repaint();
        return result;
    }

    public void addTrackPt(double lat, double lon) {
        track.addElement(new GeoPosition(lat, lon));
        repaint();
    }

    /**
     * Same conversion as addTrackPt(int, int) but leaves the track unchanged.
     */
    public double[] getTrackPt(int x, int y) {
        double[] result = new double[2];

        Rectangle rect = mapKit.getMainMap().getViewportBounds();
        Point2D mappt = new Point2D.Double(x + rect.x, y + rect.y);

        // Convert to geo values
        GeoPosition pos = mapKit.getMainMap().getTileFactory().pixelToGeo(mappt, mapKit.getMainMap().getZoom());

        result[0] = pos.getLatitude();
        result[1] = pos.getLongitude();

        return result;
    }

    /**
     * Returns {overlay index, point index in that overlay, lat, lon} for the first overlay point
     * within 10 px of (x, y), searching in overlay order, or null when none is close.
     */
    public double[] isOverlayPt(int x, int y) {
        JXMapViewer map = mapKit.getMainMap();
        Rectangle rect = map.getViewportBounds();
        Point userPt = new Point(x, y);

        for (int o = 0; o < overlays.size(); o++) {
            Overlay actOvl = overlays.elementAt(o);
            for (int t = 0; t < actOvl.size(); t++) {
                Point2D pt2d = map.getTileFactory().geoToPixel(actOvl.elementAt(t), map.getZoom());
                Point ovlPt = new Point((int) pt2d.getX() - rect.x, (int) pt2d.getY() - rect.y);
                if (ovlPt.distance(userPt) < 10) {
                    double[] result = new double[4];
                    result[0] = actOvl.getIndex();
                    result[1] = t;
                    result[2] = actOvl.elementAt(t).getLatitude();
                    result[3] = actOvl.elementAt(t).getLongitude();
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * i must be a valid track index; Vector.remove throws ArrayIndexOutOfBoundsException for any
     * other value.
     */
    public void removeTrackPt(int i) {
        if (track != null) {
            track.remove(i);
            repaint();
        }
    }

    public int getTrackPtSize() {
        if (track != null) {
            return track.size();
        }
        return 0;
    }

    public void gotoPosition(double lat, double lon) {
        mapKit.setAddressLocation(new GeoPosition(lat, lon));
    }

    /**
     * Recentres only when the point lies within SCR_OFFS px of an edge or outside the view; in an
     * 800x600 viewport, x 50 or y 560 recentres while (400, 300) leaves the map still.
     */
    public void gotoPositionDependOf(double lat, double lon) {
        GeoPosition pos = new GeoPosition(lat, lon);
        JXMapViewer map = mapKit.getMainMap();
        Rectangle rect = map.getViewportBounds();
        Point2D pt = map.getTileFactory().geoToPixel(pos, map.getZoom());
        Point cpt = new Point((int) pt.getX() - rect.x, (int) pt.getY() - rect.y);

        if (cpt.getX() <= SCR_OFFS || cpt.getX() >= rect.getWidth() - SCR_OFFS
                || cpt.getY() <= SCR_OFFS || cpt.getY() >= rect.getHeight() - SCR_OFFS) {
            mapKit.setAddressLocation(pos);
        }
    }

    // ------------------------------------------------------------------------------------------------
    // paint methods
    // ------------------------------------------------------------------------------------------------
    private void drawTrackPt(Graphics2D g, GeoPosition pos, JXMapViewer map) {
        // Called both for overlay points and for track points, so the showTrackPoints check below
        // covers both.
        Point2D pt = map.getTileFactory().geoToPixel(pos, map.getZoom());

        if (!showTrackPoints) {
            return;
        }

        // The dot shrinks as the viewer zoom value grows, that is when zooming out; with width 4
        // it is 5 px across at zoom 3 and 0 at zoom 8.
        int offs = (2 * lineWidth) - map.getZoom();
        int x = (int) pt.getX();
        int y = (int) pt.getY();

        // A small bullet icon, when set, replaces the coloured dot and is centred on the point.
        if (bulletsmallsymbol != null) {
            int w = bulletsmallsymbol.getIconWidth();
            int h = bulletsmallsymbol.getIconHeight();

            g.drawImage(bulletsmallsymbol.getImage(), x - w / 2, y - h / 2, w, h, this);
        } else {
            drawTrackPt(g, x, y, offs, pointColor);
        }
    }

    private void drawHighlightTrackPt(Graphics2D g, GeoPosition pos, JXMapViewer map) {
        Point2D pt = map.getTileFactory().geoToPixel(pos, map.getZoom());

        int offs = (2 * lineWidth) - map.getZoom();
        int x = (int) pt.getX();
        int y = (int) pt.getY();
        // Without an icon, a pointColor disk 6 px wider is drawn first and a white disk on top,
        // giving a ring around a white centre.
        if (bulletsymbol != null) {
            int w = bulletsymbol.getIconWidth();
            int h = bulletsymbol.getIconHeight();
            g.drawImage(bulletsymbol.getImage(), x - w / 2, y - h / 2, w, h, this);
        } else {
            drawTrackPt(g, x, y, offs + 6, pointColor);
            drawTrackPt(g, x, y, offs, Color.white);
        }
    }

    /**
     * Draws an arrow every DistanceSteps km along the track, each one pointing from the start of
     * its segment to the spot on that segment where the running distance reaches the next
     * multiple.
     */
    private void displayTrackDirections(Graphics2D g, JXMapViewer map) {

        int traceEntry = Trace.entry(3, "MapPanel.displayTrackDirections()", "");
        // Each return path closes the trace entry opened above.
        if (track == null || track.size() == 0) {
            Trace.exit(traceEntry);
            return;
        }
        // The top edge's distance in km and the viewport width in pixels give the scale that
        // getNewCoordinates uses to turn a km offset into pixels.
        double[] MapBounds = this.getMapBounds();

        TrackPoint tp1 = new TrackPoint();
        TrackPoint tp2 = new TrackPoint();

        tp1.setGeoData(MapBounds[0], MapBounds[1]);
        tp2.setGeoData(MapBounds[2], MapBounds[3]);

        // One arrow per km up to zoom 3; above that the spacing equals the zoom value, so zoom 5
        // puts one every 5 km.
        double DistanceSteps = 1.0;
        if (map.getZoom() > 3) {
            DistanceSteps *= map.getZoom();
        }

        double ScreenDistance = GeoUtils.getDist(tp1, tp2) / 1000;
        double actKm = DistanceSteps;
        double distance = 0.0;

        GeoPosition from = null;
        GeoPosition to = null;

        for (int i = 0; i < track.size(); i++) {
            to = track.elementAt(i);


            // The first point only starts the first segment; each later point closes a segment
            // that runs from its predecessor.
            if (from == null) {
                from = to;
            } else {
                Point x1 = getUserPt(from.getLatitude(), from.getLongitude());
                Point x2 = getUserPt(to.getLatitude(), to.getLongitude());
                double actVectorDist = GeoUtils.getDist(
                        from.getLatitude(), from.getLongitude(), 0,
                        to.getLatitude(), to.getLongitude(), 0) / 1000;

                /* Loop if actual Vector has the searched distance */
                while (actKm - distance < actVectorDist) {

                    double deltaC = actKm - distance;
                    Point topt;
                    // Offsets of 0.05 km or less are not scaled; the arrow then points at the end
                    // of the segment.
                    if (deltaC > 0.05) {
                        topt = GeoUtils.getNewCoordinates(x1, x2, deltaC, this.getMapWidth(), ScreenDistance);
                    } else {
                        Trace.out(3, traceEntry, "Skip small distance: " + deltaC);
                        topt = x2;
                    }
                    Trace.out(3, traceEntry, "Total distance: " + distance);
                    Trace.out(3, traceEntry, "Actual distance: " + actKm);
                    Trace.out(3, traceEntry, "Diff (c): " + deltaC);
                    Trace.out(3, traceEntry, "Track PT: " + topt.x + " " + topt.y);

                    Rectangle rect = map.getViewportBounds();
                    g.setColor(new Color(39, 123, 176));
                    // getUserPt returns viewport-relative points, but g is already translated by
                    // minus the viewport origin, so the origin is added back.
                    this.drawArrow(g, x1.x + rect.x, x1.y + rect.y, topt.x + rect.x, topt.y + rect.y, false);
                    actKm += DistanceSteps;
                }
                // Adds the whole segment length after its markers are placed, so the next segment
                // measures its offsets from this point.
                distance += GeoUtils.getDist(from.getLatitude(), from.getLongitude(), 0, to.getLatitude(), to.getLongitude(), 0) / 1000;
                from = to;
            }
        }
        Trace.exit(traceEntry);
    }

    private void drawTrackPt(Graphics2D g, int x, int y, int offs, Color color) {
        g.setColor(color);
        // Fills a circle of diameter offs centred on (x, y).
        g.fillArc(x - offs / 2, y - offs / 2, offs, offs, 0, 360);
    }

    private void drawStartTrackPt(Graphics2D g, GeoPosition pos, JXMapViewer map) {
        Point2D pt = map.getTileFactory().geoToPixel(pos, map.getZoom());

        int x = (int) pt.getX();
        int y = (int) pt.getY();

        if (startsymbol != null) {
            int w = startsymbol.getIconWidth();
            int h = startsymbol.getIconHeight();
            // The start icon is drawn 2 px left of the point with its bottom 2 px below it.
            g.drawImage(startsymbol.getImage(), x - 2, y - h + 2, w, h, this);
        } else {
            // Without an icon, a 9x9 white square with a 5x5 square in line colour inside marks
            // the start, both centred on the point.
            g.setColor(Color.white);
            g.fill3DRect(x - 4, y - 4, 9, 9, true);
            g.setColor(lineColor);
            g.fill3DRect(x - 2, y - 2, 5, 5, true);
        }
    }

    /**
     * Converts both positions to world pixels at the current zoom; g must already be translated to
     * the viewport, as in the overlay painter.
     */
    public void drawLine(Graphics2D g, GeoPosition pos1, GeoPosition pos2, JXMapViewer map, Color color) {
        Point2D pt1 = map.getTileFactory().geoToPixel(pos1, map.getZoom());
        Point2D pt2 = map.getTileFactory().geoToPixel(pos2, map.getZoom());

        int y1 = (int) pt1.getY();
        int x1 = (int) pt1.getX();

        int y2 = (int) pt2.getY();
        int x2 = (int) pt2.getX();

        g.setColor(color);

        Stroke oldStyle = g.getStroke();
        // Dash pattern of 0.9 on and 1.0 off; the round caps reach half the line width beyond each
        // dash, which covers the short gaps at the default width.
        BasicStroke stroke = new BasicStroke(lineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 0.9f, new float[]{0.9f, 1.0f}, 1f);
        g.setStroke(stroke);
        g.drawLine(x1, y1, x2, y2);
        // Puts the previous stroke back so later text and markers are not drawn dashed.
        g.setStroke(oldStyle); // reset style
    }

    /**
     * Fills a triangle whose tip is at (xx, yy) and points away from (x, y); withLine also draws
     * the shaft up to the base of the triangle.
     */
    private void drawArrow(Graphics2D g, int x, int y, int xx, int yy, boolean withLine) {
        float arrowWidth = 8;
        float theta = 0.423f;
        int[] xPoints = new int[3];
        int[] yPoints = new int[3];
        float[] vecLine = new float[2];
        float[] vecLeft = new float[2];
        float fLength;
        float th;
        float ta;
        float baseX, baseY;

        xPoints[0] = xx;
        yPoints[0] = yy;

        // build the line vector
        vecLine[0] = (float) xPoints[0] - x;
        vecLine[1] = (float) yPoints[0] - y;

        // build the arrow base vector - normal to the line
        vecLeft[0] = -vecLine[1];
        vecLeft[1] = vecLine[0];

        // setup length parameters
        fLength = (float) Math.sqrt(vecLine[0] * vecLine[0] + vecLine[1] * vecLine[1]);
        // th * fLength is 4 px, half the 8 px base; ta * fLength is 8 / tan(0.423), about 17.8 px,
        // the distance from tip back to base.
        th = arrowWidth / (2.0f * fLength);
        ta = arrowWidth / (2.0f * ((float) Math.tan(theta) / 2.0f) * fLength);

        // Base point of arrow
        baseX = ((float) xPoints[0] - ta * vecLine[0]);
        baseY = ((float) yPoints[0] - ta * vecLine[1]);

        xPoints[1] = (int) (baseX + th * vecLeft[0]);
        yPoints[1] = (int) (baseY + th * vecLeft[1]);
        xPoints[2] = (int) (baseX - th * vecLeft[0]);
        yPoints[2] = (int) (baseY - th * vecLeft[1]);

        if (withLine) {
            g.drawLine(x, y, (int) baseX, (int) baseY);
        }

        g.fillPolygon(xPoints, yPoints, 3);
    }

    /**
     * Centres the photo symbol on the position; nothing is drawn while no photo symbol is set.
     */
    private void drawPicTrackPt(Graphics2D g, GeoPosition pos, JXMapViewer map) {
        Point2D pt = map.getTileFactory().geoToPixel(pos, map.getZoom());

        int x = (int) pt.getX();
        int y = (int) pt.getY();

        if (photosymbol != null) {
            int w = photosymbol.getIconWidth();
            int h = photosymbol.getIconHeight();
            g.drawImage(photosymbol.getImage(), x - w / 2, y - h / 2, w, h, this);
        }
    }

    /**
     * Tile info that builds map or satellite tile URLs itself, so the base URL and the parameter
     * names passed to the parent are null.
     */
    public class GoogleTileFactoryInfo extends TileFactoryInfo {

        boolean sateliteView;

        /**
         * Create a new TileFactoryInfo for the given tile properties
         *
         * @param minimumZoomLevel the minimum zoom level supported by this factory
         * @param maximumZoomLevel the maximum zoom level supported by this factory
         * @param totalMapZoom typically, this is the same as the maximum zoom level
         * @param tileSize the size of one tile in pixels
         * @param xr2l true if x increases from right to left
         * @param yt2b true if y increases from top to bottom
         */
        public GoogleTileFactoryInfo(int minimumZoomLevel,
                int maximumZoomLevel, int totalMapZoom, int tileSize, boolean xr2l,
                boolean yt2b, boolean sateliteView) {
            super(minimumZoomLevel, maximumZoomLevel, totalMapZoom, tileSize,
                    xr2l, yt2b, null, null, null, null);

            this.sateliteView = sateliteView;
        }

        /**
         * getTileUrl must return the complete URL for the given tile
         */
        @Override
        public String getTileUrl(int x, int y, int zoom) {
            if (!sateliteView) {
                return getMapUrl(x, y, zoom);
            } else {
                return getSatURL(x, y, zoom);
            }
        }

        /**
         * Puts the tile x, y and zoom straight into the query string.
         */
        protected String getMapUrl(int x, int y, int zoom) {
            String url = "http://mt.google.com/mt?w=2.43&x=" + x + "&y=" + y + "&zoom=" + zoom;

            return url;
        }

        /**
         * Satellite tile URL; the tile position is encoded as a quadtree path
         * of the letters q, r, t and s.
         */
        public String getSatURL(int x, int y, int zoom) {
            int ya;

            // ya is the number of tiles along each side at this zoom; zoom 16 gives 1 << 1 = 2.
            ya = 1 << (17 - zoom);
            // check x and y values
            if (y < 0 || y > ya - 1) {
                // if out of bounds, give transparency
                return "http://www.google.com/mapfiles/transparent.gif";
            }
            // x wraps around instead of failing; with ya = 4, x = -1 gives -1 % 4 = -1 and then 3.
            if (x < 0 || x > ya - 1) {
                x = x % ya;
                if (x < 0) {
                    x = x + ya;
                }
            }

            StringBuffer buffer = new StringBuffer();
            buffer.append('t');
            // Each level halves ya and appends one letter for the quarter holding the tile, then
            // makes x and y local to that quarter; at zoom 16 with x 1 and y 0 the single step
            // gives 'r', so the path is "tr".
            for (int ii = 16; ii >= zoom; ii--) {
                ya = ya / 2;
                if (y < ya) {
                    if (x < ya) {
                        buffer.append('q');
                    } else {
                        buffer.append('r');
                        x -= ya;
                    }
                } else {
                    if (x < ya) {
                        buffer.append('t');
                        y -= ya;
                    } else {
                        buffer.append('s');
                        x -= ya;
                        y -= ya;
                    }
                }
            }
            return "http://kh.google.com/kh?v=1&t=" + buffer;
        }
    }

    /**
     * Pairs a course point position with the icon drawn for it; a null icon means the point is not
     * drawn.
     */
    private class CoursePoint {

        private GeoPosition position;
        private ImageIcon icon;

        CoursePoint(GeoPosition position, ImageIcon icon) {
            super();
            this.position = position;
            this.icon = icon;
        }

        public GeoPosition getPosition() {
            return position;
        }

        public void setPosition(GeoPosition position) {
            this.position = position;
        }

        public ImageIcon getIcon() {
            return icon;
        }

        public void setIcon(ImageIcon icon) {
            this.icon = icon;
        }
    }

    /**
     * Points of one overlay track plus the index removeOverlay and isOverlayPt use to identify it;
     * the no-argument constructor sets it to -1.
     */
    protected class Overlay extends Vector<GeoPosition> {

        private static final long serialVersionUID = 3288598184553215123L;
        private int index;

        public Overlay() {
            index = -1;
        }

        public Overlay(int argIndex) {
            index = argIndex;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }

    /**
     * Mouse listener and painter for drawing a selection rectangle; it keeps state between press,
     * drag and release and paints the current rectangle.
     */
    public class SelectionPainter extends MouseAdapter implements Painter {

        private Rectangle rect;
        private Rectangle start;
        private Rectangle end;
        private Color borderColor = new Color(0, 0, 200);
        private Color regionColor = new Color(0, 0, 200, 75);

        public void mousePressed(MouseEvent e) {
            // Any button other than the left one clears the selection; a left press starts a new
            // one and stops panning so the drag draws the box instead of moving the map.
            if (e.getButton() != MouseEvent.BUTTON1) {
                rect = null;
                start = null;
            } else {
                start = new Rectangle(e.getPoint());
                ((JXMapViewer) e.getSource()).setPanEnabled(false);
            }
        }

        public void mouseDragged(MouseEvent e) {
            if (start != null) {
                end = new Rectangle(e.getPoint());
                // union of two zero-sized rectangles is the box spanned by the press and current
                // points, whatever direction the drag takes.
                rect = start.union(end);
            }
            ((JXMapViewer) e.getSource()).repaint();
        }

        public void mouseReleased(MouseEvent e) {

            // Only a release after a left press ends a selection and turns panning back on.
            if (start == null) {
                return;
            }
            end = new Rectangle(e.getPoint());
            rect = start.union(end);
            ((JXMapViewer) e.getSource()).setPanEnabled(true);
            ((JXMapViewer) e.getSource()).repaint();
        }

        public void paint(Graphics2D g, Object object, int width, int height) {
            // Fills with translucent blue and outlines in solid blue; nothing is drawn until a
            // drag or release has set rect.
            if (rect != null) {
                g.setColor(regionColor);
                g.fillRect(rect.x, rect.y, rect.width, rect.height);
                g.setColor(borderColor);
                g.drawRect(rect.x, rect.y, rect.width, rect.height);
            }
        }
    }

    public double getLat() {
        return lat;
    }

    /**
     * Changes the stored value only; the map centre set in init does not move.
     */
    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public Color getLineColor() {
        return lineColor;
    }

    /**
     * Colour setters do not repaint; the new colour appears on the next paint.
     */
    public void setLineColor(Color lineColor) {
        this.lineColor = lineColor;
    }

    public Color getPointColor() {
        return pointColor;
    }

    public void setPointColor(Color pointColor) {
        this.pointColor = pointColor;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    /**
     * Also changes the size of the fallback point dots, which derive from this width.
     */
    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    public boolean isShowTrackPoints() {
        return showTrackPoints;
    }

    public void setShowTrackPoints(boolean showTrackPoints) {
        this.showTrackPoints = showTrackPoints;
    }

    public ImageIcon getPhotosymbol() {
        return photosymbol;
    }

    public void setPhotosymbol(ImageIcon ic) {
        photosymbol = ic;
    }

    public void setFlagsymbol(ImageIcon ic) {
        flagsymbol = ic;
    }

    public void setCachesymbol(ImageIcon ic) {
        cachesymbol = ic;
    }

    public ImageIcon getStartsymbol() {
        return startsymbol;
    }

    public void setStartsymbol(ImageIcon startsymbol) {
        this.startsymbol = startsymbol;
    }

    public ImageIcon getBulletsymbol() {
        return bulletsymbol;
    }

    public ImageIcon getBulletsmallsymbol() {
        return bulletsmallsymbol;
    }

    public void setBulletsmallsymbol(ImageIcon bulletsmallsymbol) {
        this.bulletsmallsymbol = bulletsmallsymbol;
    }

    public void setBulletsymbol(ImageIcon bulletsymbol) {
        this.bulletsymbol = bulletsymbol;
    }

    /**
     * Affects both drawing and hover labels on the next paint or mouse move; no repaint happens
     * here.
     */
    public void setShowWaypoints(boolean showWaypoints) {
        this.showWaypoints = showWaypoints;
    }

    public boolean getShowWaypoints() {
        return showWaypoints;
    }

    public String getInfoMessage() {
        return infoMessage;
    }

    /**
     * updateTrack replaces this text whenever it loads a non-null track.
     */
    public void setInfoMessage(String infoMessage) {
        this.infoMessage = infoMessage;
    }

    public Color getOverlayColor() {
        return overlayColor;
    }

    public void setOverlayColor(Color overlayColor) {
        this.overlayColor = overlayColor;
    }

    public String getOnlineTileProvider() {
        return onlineTileProvider;
    }

    /**
     * Stored only; setProvider keeps its own value in tileProvider and does not read this field.
     */
    public void setOnlineTileProvider(String onlineTileProvider) {
        this.onlineTileProvider = onlineTileProvider;
    }

    public boolean isShowOverlayPoints() {
        return showOverlayPoints;
    }

    public void setShowOverlayPoints(boolean showOverlayPoints) {
        this.showOverlayPoints = showOverlayPoints;
    }

    public boolean isShowTrackDirections() {
        return showTrackDirections;
    }

    public void setShowTrackDirections(boolean showTrackDirections) {
        this.showTrackDirections = showTrackDirections;
    }
}
