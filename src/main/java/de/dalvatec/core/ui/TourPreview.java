/*
 * Builds a tabbed Swing preview of one tour, or of several tours merged into one, from a profile
 * file, a GPS file and a text or picture document. `showTour(...)` loads a single tour. Repeated
 * `addTour` calls merge tours into `maintour`/`maintrack`, and the no-argument `showTour()` then
 * renders them. `loadExtensions` fills `actualtour`/`actualtrack` and derives whichever one is
 * missing from the other. `createPane` then rebuilds every tab, sets the header text and clears
 * all four tour/track fields. In EditMode the tabs are gated by settings and carry close buttons
 * that switch the matching setting off and save the settings.
 */
package de.dalvatec.core.ui;

import de.dalvatec.cdm.TourAnalysis;
import de.dalvatec.cdm.TourEvaluation;
import de.dalvatec.cdm.TourTPDataModel;
import de.dalvatec.filter.ImportTours;
import de.dalvatec.gps.Track;
import de.dalvatec.gps.TrackReader;
import de.dalvatec.gpsviewer.GPSUtils;
import de.dalvatec.gpsviewer.MapPanel;
import de.dalvatec.graphic.TourChart;
import de.dalvatec.pictureviewer.PictureData;
import de.dalvatec.pictureviewer.Viewer;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.LapTimes;
import de.dalvatec.tour.Marker;
import de.dalvatec.tour.Tour;
import de.dalvatec.tour.TrackPoint;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.util.EquipData;
import de.dalvatec.util.SimpleHTMLViewer;
import de.dalvatec.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Holds the tab pane, the optional header and the tour state that the show methods read while
 * building tabs.
 */
public class TourPreview extends JPanel {

  private static final long serialVersionUID = -3841821100146362853L;

  /**
   * Localized tab titles double as keys: `getTabIndex`, `removeTab` and both listeners find tabs
   * by comparing titles.
   */
  private JTabbedPane pane = new JTabbedPane();
  
  /**
   * In EditMode, tabs are gated by the profile, track and documentation settings and get close
   * buttons. AdditionalMode adds the header, the statistic and analysis tabs, and restores the
   * last selected tab.
   */
  public final static int EditMode = 0;
  public final static int AdditionalMode = 1;
  
  private Settings settings = null;
  private Localizer local = null;
  /**
   * Reset to false at the start of `createPane`; any show method that successfully adds a tab sets
   * it to true.
   */
  private boolean active = false;
  private int mode = 0;
  /**
   * Written by `PaneAction` on every selection change and read by `createPane` to restore the
   * selection in AdditionalMode.
   */
  protected int paneIndex = 0;
  /**
   * Counts the tours merged by `addTour`; lap times are only shown while this is at most 1.
   */
  private int numTracks = 0;
  
  /**
   * Fallback picture viewer size, used when the panel has not been laid out yet and reports 0 x 0.
   */
  private final static int ViewerPicWidth = 420;
  private final static int ViewerPicHeight = 280;

  private JPanel header = new JPanel();
  private Viewer viewer = null;
  private JLabel tourname;
  
  private boolean touchOptimized = false;
  private String activity = "";

  /**
   * `maintrack` and `maintour` hold the accumulated result; `actualtrack` and `actualtour` hold
   * the most recently loaded one. `createPane` sets all four to null after rendering.
   */
  Track maintrack = null;
  Track actualtrack = null;
  Tour maintour = null;
  Tour actualtour = null;
  
  /**
   * Creates `tourname` in both modes because `createPane` always sets its text, although the label
   * is only placed in the header in AdditionalMode.
   */
  public TourPreview(Settings settings, Localizer local, int mode, boolean touchOptimized) {
    this.settings = settings;
    this.local = local;
    this.mode = mode;
    this.touchOptimized = touchOptimized;
    
    pane.setFont(new Font(this.getFont().getFontName(), Font.BOLD, settings.getDefaultFontSize()) ); 
    pane.addChangeListener(new PaneAction()); 
    
    this.setLayout(new BorderLayout());

    tourname = UIUtils.createLabel("", Color.black, Font.PLAIN, settings.getDefaultFontSize());
    if (mode == AdditionalMode) {
      header.setLayout(new BoxLayout(header, BoxLayout.X_AXIS)); 
      header.add(UIUtils.createLabel(" " + local.getBundleStr("table.preview") + " ", Color.black, Font.BOLD, settings.getDefaultFontSize()));
      header.add(tourname);
      this.add(header, BorderLayout.NORTH);
    }
    this.add(pane, BorderLayout.CENTER);
  }
  
  /**
   * Loads one tour and track and merges them into the main ones; nothing is displayed until
   * `showTour()` is called. The first loaded track becomes `maintrack` itself, so points from
   * later tracks are appended to that first track object.
   */
  public void addTour(String profilename, String gpsname, String textname, String name, int gridRows) {
    numTracks++;
    loadExtensions(profilename, gpsname);
    if (actualtrack != null) {
      if (maintrack == null)
        maintrack = actualtrack;
      else
        for (int i=0; i<actualtrack.size(); i++)
          maintrack.addTrackPt(actualtrack.getTrackPt(i));
    }
    if (actualtour != null) {
      if (maintour == null ) {
        maintour = actualtour;
      }
      else {
        // Tab titles come from a semicolon-separated bundle string; each shifted point below is
        // also added as a row via `addRowToTPDataModel`.
        TourTPDataModel tpdm = new TourTPDataModel(maintour, local.getBundleStr("tourDataSetTableHeader").split(";"));

        // Offsets are read before any point is added, so they are the end distance and recording
        // time of the tours merged so far. Example: with 12000 m and 3600 s already merged, a
        // marker at 500 m and 60 s becomes 12500 m and 3660 s.
        int tourDistMeter = maintour.getDistMeter();
        int tourRecTimeInSec = maintour.getRecTimeInSec();
        ArrayList<Marker> marker = actualtour.getMarker();
        for (int i=0; i<marker.size(); i++) {
          Marker newMark = marker.get(i);
          newMark.setDist(newMark.getDist() + tourDistMeter);
          newMark.setTime(newMark.getTime() + tourRecTimeInSec);
          // The marker date is recomputed from the main tour's start plus the shifted time, so it
          // lines up with the merged timeline.
          newMark.setDate(maintour.getDateTimeSinceStart(maintour.getStartDateTimeInSec() + newMark.getTime()));
          maintour.setMarker(newMark);
        }
        // Both notes lose their first @...@ section before merging. A non-empty note is appended
        // under the added tour's name, separated by a blank line. When the added tour has no note,
        // the main description is left as it was.
        String note = removeKey(actualtour.getDesc());
        String origNote = removeKey(maintour.getDesc());
        if (note.length() > 0)
          if (origNote.length() > 0)
            maintour.setDesc(origNote + "\n\n" + actualtour.getName() + ":\n" + note);
          else
            maintour.setDesc(actualtour.getName() + ":\n" + note);
        // The merged tour is renamed with a localized string and takes the end point of the last
        // added tour.
        maintour.setName(local.getBundleStr("view.units"));
        maintour.setEndPoint(actualtour.getEndPoint());
        // Starts at index 1, so the record at index 0 of each added tour is not carried over.
        for (int i=1; i<actualtour.getDataSet().size(); i++) {
          TrackPoint tp = (TrackPoint) actualtour.getDataSet().get(i);
          int tpNextTime;
          // Record i+1 has not been shifted yet, because shifting happens in its own iteration, so
          // adding the offset once gives its merged time. The last record uses its own time plus 1
          // s; for example, 1800 s with a 3600 s offset gives 5401.
          if (i < actualtour.getDataSet().size() - 1)
            tpNextTime = ((TrackPoint) actualtour.getDataSet().get(i+1)).getTime() + tourRecTimeInSec;
          else
            tpNextTime = ((TrackPoint) actualtour.getDataSet().get(i)).getTime() + 1 + tourRecTimeInSec;
          // Shifts the added tour's point objects in place before they are appended to the main
          // tour.
          tp.setTime(tp.getTime() + tourRecTimeInSec);
          tp.setDist(tp.getDist() + tourDistMeter);
          tpdm.addRowToTPDataModel(tp, tpNextTime);
          maintour.addAbsRecord(tp);
        }
      }
    }
  }
   
  /**
   * Discards any merged state and shows exactly one tour. `argActivity` is kept for the lap-time
   * gating in `showLapTimes`.
   */
  public void showTour(String profilename, String gpsname, String textname, String name, String argActivity, int gridRows) {
    loadExtensions(profilename, gpsname);
    maintrack = actualtrack;
    maintour = actualtour;
    numTracks = 1;
    activity = argActivity;
    createPane(name, textname, gridRows);
  }
  
  /**
   * Renders the state built by `addTour` with no name and no document; the empty text name makes
   * `showPictures` drop the picture and document tabs.
   */
  public void showTour() {
    createPane("", "", 0);
  }
  
  /**
   * The tour is loaded first so a track can be derived from it when no GPS file is given. A tour
   * is derived from the track only when no profile could be loaded. Both may end up null.
   */
  private void loadExtensions(String profilename, String gpsname) {
    actualtrack = null;
    actualtour = loadTour(profilename);
    if (gpsname != null)
      actualtrack = loadTrack(gpsname);   
    else if (actualtour != null)
      actualtrack = createTrackFromTour(actualtour);
    if (actualtour == null && actualtrack != null)
      actualtour = createTourFromTrack(actualtrack);
  }
  
  /**
   * Rebuilding tabs fires selection events that overwrite `paneIndex`, so the index is saved first
   * and restored at the end.
   */
  private void createPane(String name, String textname, int gridRows) {
    active = false;
    int saveIndex = paneIndex;
    showProfile(maintour);
    if (mode == AdditionalMode) {
      showStatistic(maintour);
      showAnalysis(maintour);
    }
    showLapTimes(maintrack);
    showTrack(maintrack);
    showNote(maintour);
    showPictures(textname, gridRows);
    // If no show method added a tab, the name gets a localized "no profile" suffix.
    if (isActive())
      tourname.setText(name);
    else
      tourname.setText(name + " (" + local.getBundleStr("table.noprofile") + ")");
    if (mode == AdditionalMode) {
      // The selection is only restored when the saved index still falls inside the rebuilt tab
      // set.
      if (pane.getComponentCount() > saveIndex && saveIndex >= 0)
        pane.setSelectedIndex(saveIndex);
    }
    this.setVisible(true);
    // Clearing all four fields makes the next `addTour` start a fresh merge.
    maintrack= null;
    maintour= null;
    actualtrack = null;
    actualtour = null;
  }
  
  /**
   * Empties the preview and restarts the merge counter, so later calls begin from nothing.
   */
  public void resetTour() {
    tourname.setText("");
    pane.removeAll();
    maintrack = null;
    maintour = null;
    actualtrack = null;
    actualtour = null;
    active = false;
    numTracks = 0;
  }
  
  /**
   * Linear search by title; returns the first matching index, or -1 when no tab has that title.
   */
  private int getTabIndex(String name) {
    int i;
    for (i=0; i<pane.getTabCount(); i++) { 
      if (name.equals(pane.getTitleAt(i)))
        return i;
    }
    return -1;
  }
  
  private void removeTab(String name) {
    int index = getTabIndex(name);
    if (index >= 0)
      pane.removeTabAt(index);
  }
  
  /**
   * Cuts the text from the first '@' through the next '@', inclusive; for example "a@k@b" becomes
   * "ab". With fewer than two '@' the text is returned unchanged, and null yields an empty string.
   */
  private String removeKey(String note) {
    if (note!= null) {
      int p1 = note.indexOf("@");
      int p2 = note.indexOf("@", p1 + 1);
      if (p1>=0 && p2>=0 && p1<p2) {
        note = note.substring(0,p1) + note.substring(p2+1);
      }
    }
    else
      return new String("");
    return note;
  }

  /**
   * Each show method first removes its own tab so a rebuild never duplicates it. If building
   * fails, the stack trace is printed, no tab is added and `active` stays unchanged.
   */
  private void showProfile(Tour tour) {
    removeTab(local.getBundleStr("gps.profilLabel"));
    if (tour == null || (mode == EditMode && !settings.showProfile()))
      return;
    JFrame frame = new JFrame();
    frame.setName("ChartViewer");
    try {
      TourChart chart = new TourChart(tour, frame, true, settings.getHfMin(), settings.getHfMax());
      // Marker display is only switched on in AdditionalMode; in EditMode the chart keeps its own
      // default.
      if (mode == AdditionalMode && settings.isMarkerVisible())
        chart.setDisplayMarks(settings.isMarkerVisible());
      
      pane.addTab(local.getBundleStr("gps.profilLabel"), null, chart);
      // In EditMode the plain title is replaced by a component whose button runs
      // `PaneButtonAction` for this title.
      if (mode == EditMode) {
        int tabIndex = getTabIndex(local.getBundleStr("gps.profilLabel"));
        if (tabIndex >= 0) {
          pane.setTabComponentAt(tabIndex, 
              UIUtils.createPaneComponent(pane.getTitleAt(tabIndex), 
              new PaneButtonAction(pane.getTitleAt(tabIndex), pane)));
        }
      }
      active = true;
    } catch (Exception e) {
      e.printStackTrace();
    } 
  }
  
  /**
   * Only called in AdditionalMode; `update()` runs before the panel is added as a tab.
   */
  private void showStatistic(Tour tour) {
    removeTab(local.getBundleStr("table.statisticLabel"));
    if (tour == null)
      return;
    try {
      TourEvaluation chart = new TourEvaluation(settings, local, tour);
      chart.update();
      pane.addTab(local.getBundleStr("table.statisticLabel"), null, chart);
      active = true;
    } catch (Exception e) {
      e.printStackTrace();
    } 
  }
  
  /**
   * Follows the same pattern as `showStatistic`, with the analysis panel instead.
   */
  private void showAnalysis(Tour tour) {
    removeTab(local.getBundleStr("table.analysisLabel"));
    if (tour == null)
      return;
    try {
      TourAnalysis chart = new TourAnalysis(settings, local, tour);
      chart.update();
      pane.addTab(local.getBundleStr("table.analysisLabel"), null, chart);
      active = true;
    } catch (Exception e) {
      e.printStackTrace();
    } 
  }
  
  /**
   * Builds a title such as " Name (Start - End)", where the end part is only added when a start
   * point exists. It shows the note text and, when markers exist, a marker list under the note.
   */
  private void showNote(Tour tour) {
    removeTab(local.getBundleStr("exportDesc"));
    if (tour == null)
      return;
    String note = "";
    String title = " ";
    JList<String> markerView = null;
    
    note = tour.getDesc();
    title += tour.getName();
    if (tour.getStartPoint() != null && tour.getStartPoint().length() > 0) {
      title += " (" + tour.getStartPoint();
      if (tour.getEndPoint() != null && tour.getEndPoint().length() > 0)
        title += " - " + tour.getEndPoint();
      title += ")";
    }
    List<Marker> markerList = tour.getMarker();
    // A tab is skipped only when there is neither note text nor any marker; a null note is treated
    // as empty.
    if (note == null || note.length() == 0) {
      note = "";
      if (markerList == null || markerList.size() == 0)
        return;
    }
    // The @...@ section is stripped before the emptiness check, so a note holding only that
    // section counts as empty.
    note = removeKey(note);
    if (note.length() == 0 && markerList.size() == 0)
      return;
    
    if (markerList.size() > 0) {
      int cnt = 0;
      String[] markers = new String[markerList.size()];
      int pos;
      for (Marker m: markerList) {
        // show only the description part before the first comma or semicolon
        pos = m.getDesc().replaceAll(",", ";").indexOf(";");
        if (pos < 0)
          pos = m.getDesc().length();
        // Each entry is the marker description up to the first comma or semicolon, followed by
        // `getDist()/1000` and "km".
        markers[cnt++] = m.getDesc().substring(0, pos) + " (" + String.valueOf(m.getDist()/1000) + " km)";
      }
      markerView = new JList<String>(markers);
    }
    try {
      JTextArea text = new JTextArea(note);
      text.setLineWrap(true);
      text.setWrapStyleWord(true);
      text.setEditable(false);
      JScrollPane textScroll = new JScrollPane(text);
      textScroll.setHorizontalScrollBarPolicy( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER );
      textScroll.setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
      textScroll.setMinimumSize(new Dimension(200, 120));
      
      JLabel titleLabel = new JLabel(title);
      titleLabel.setFont(new Font(this.getFont().getFontName(), Font.BOLD, 12) );
      
      JPanel descPanel = new JPanel();
      descPanel.setLayout(new BorderLayout());
      JPanel notePanel = new JPanel();
      notePanel.setLayout(new BorderLayout());
      notePanel.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("infoNote")));
      notePanel.add(textScroll, BorderLayout.CENTER );
      descPanel.add(titleLabel, BorderLayout.NORTH);
      descPanel.add(notePanel, BorderLayout.CENTER);
      
      if (markerView != null) {
        JScrollPane markerScroll = new JScrollPane(markerView);
        // The marker list gets twice the height in AdditionalMode: 240 instead of 120.
        if (mode == AdditionalMode)
          markerScroll.setPreferredSize(new Dimension(200, 240));
        else
          markerScroll.setPreferredSize(new Dimension(200, 120));
        markerScroll.setHorizontalScrollBarPolicy( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER );
        markerScroll.setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        
        JPanel mPanel = new JPanel();
        mPanel.setLayout(new BorderLayout());
        mPanel.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("exportMarks")));
        mPanel.add(markerScroll, BorderLayout.CENTER);
        descPanel.add(mPanel, BorderLayout.SOUTH);
      }
      pane.addTab(local.getBundleStr("exportDesc"), null, descPanel);
      active = true;
    } catch (Exception e) {
      e.printStackTrace();
    } 
  }
  
  /**
   * Uses the configured tile provider, key, home position and line color when a provider is set,
   * otherwise a default `MapPanel`. The track is drawn using the altitude threshold from settings.
   */
  private void showTrack(Track track) {
    removeTab(local.getBundleStr("table.gps"));
    if (track == null || (mode == EditMode && !settings.showTrack()))
      return;
    try {
      MapPanel map;
      if (settings != null && settings.getTileProvider() != null) {
        map = new MapPanel(settings.getTileProvider(), settings.getTileProviderKey(),  false, settings.getGpsviewerHomeLat(), settings.getGpsviewerHomeLon());
        map.setLineColor(settings.getGpsviewerLineColor());
      }
      else
        map = new MapPanel();
      map.setShowTrackPoints(false);
      map.setOnlineTileProvider(settings.getGpsviewerTileProvider());
      map.setPhotosymbol(new ImageIcon(local.getImageURL("photo-small")));
      map.setFlagsymbol(new ImageIcon(local.getImageURL("flag-small")));
      map.showTrack(track, settings.getAltThreshold());
      
      pane.addTab(local.getBundleStr("table.gps"), null, map);
      if (mode == EditMode) {
        int tabIndex = getTabIndex(local.getBundleStr("table.gps"));
        if (tabIndex >= 0) {
          pane.setTabComponentAt(tabIndex, 
              UIUtils.createPaneComponent(pane.getTitleAt(tabIndex), 
              new PaneButtonAction(pane.getTitleAt(tabIndex), pane)));
        }
      }
      active = true;
    } catch (Exception e) {
      e.printStackTrace();
    } 
  }
  
  /**
   * Skipped for merged tours, in EditMode for activities whose AVS type is 0, and whenever the
   * track tab itself would be skipped.
   */
  private void showLapTimes(Track track) {
    removeTab(local.getBundleStr("gps.lapstitel"));
    if (numTracks > 1 || (mode == EditMode && settings.getActivityAVSType(activity) == 0))
      return;
    if (track == null || (mode == EditMode && !settings.showTrack()))
      return;
    try {
      LapTimes calcLaps = new LapTimes(null, settings, local, track);
      calcLaps.setPanelMode(true);
      // A first `calculate(1)` produces the report table. Without one no tab is added; with one,
      // the non-edit layout recalculates using `getAvval()`.
      calcLaps.calculate(1);
      if (calcLaps.getReportTable() == null)
        return;
      JPanel panel = new JPanel();
      panel.setBorder(new EtchedBorder());
      // EditMode shows only the first chart. Otherwise, when a lap table exists, the report and
      // chart sit beside the lap table; without one, the first chart and report sit above the
      // second chart.
      if (mode == EditMode) {
        panel.setLayout(new BorderLayout());
        panel.add(calcLaps.getChartPanel1(), BorderLayout.CENTER);
      }
      else {
        calcLaps.calculate(1, calcLaps.getAvval());
        JScrollPane scrollpane = new JScrollPane(calcLaps.getReportTable());
        scrollpane.setPreferredSize(new Dimension(400, 240));
        calcLaps.getChartPanel1().setPreferredSize(new Dimension(500, 200));
        calcLaps.getChartPanel2().setPreferredSize(new Dimension(500, 200));
        if (calcLaps.getLapTable() != null) {
          JLabel title1 = Utils.createLargeLabel(local.getBundleStr("gps.lapstitel"), Color.black);
          title1.setHorizontalAlignment(SwingConstants.LEFT);
          JLabel title2 = Utils.createLargeLabel(local.getBundleStr("gps.laps2Label"), Color.black);
          title2.setHorizontalAlignment(SwingConstants.LEFT);
          panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
          JPanel subpanel = new JPanel();
          subpanel.setLayout(new BoxLayout(subpanel, BoxLayout.Y_AXIS));
          subpanel.add(title1);
          subpanel.add(scrollpane);
          subpanel.add(calcLaps.getChartPanel1());
          JPanel subpanel2 = new JPanel();
          subpanel2.setLayout(new BoxLayout(subpanel2, BoxLayout.Y_AXIS));          
          subpanel2.add(title2);
          subpanel2.add(calcLaps.getLapTable());
          panel.add(subpanel);
          panel.add(subpanel2);
        }
        else {
          scrollpane.setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS );
          panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
          JPanel subpanel = new JPanel();
          subpanel.setLayout(new BoxLayout(subpanel, BoxLayout.X_AXIS));
          subpanel.add(calcLaps.getChartPanel1());
          subpanel.add(scrollpane);
          panel.add(subpanel);
          panel.add(calcLaps.getChartPanel2());
        }
      }
      pane.addTab(local.getBundleStr("gps.lapstitel"), null, panel);
      if (mode == EditMode) {
        int tabIndex = getTabIndex(local.getBundleStr("gps.lapstitel"));
        if (tabIndex >= 0) {
          pane.setTabComponentAt(tabIndex, 
              UIUtils.createPaneComponent(pane.getTitleAt(tabIndex), 
              new PaneButtonAction(pane.getTitleAt(tabIndex), pane)));
        }
      }
      active = true;
    } catch (Exception e) {
      e.printStackTrace();
    } 
  }

  /**
   * Both the picture tab and the document tab are removed up front because a text name yields at
   * most one of them. The documentation setting applies in both modes.
   */
  private void showPictures(String textname, int gridRows) {
    removeTab(local.getBundleStr("gps.picturesLabel"));
    removeTab(local.getBundleStr("exportDoc"));
    if (textname == null || textname.length() == 0 || !settings.showDocu())
      return;
    String tmpname = Utils.buildAbsolutePath(settings.getDataDirectory(), textname);
    String name = Utils.extractLocalAddress(tmpname);
    // A name containing ".xml" or ".XML" (not at index 0) is opened as a picture collection; any
    // other name is treated as an HTML document.
    if (name.lastIndexOf(".xml") > 0 || name.lastIndexOf(".XML") > 0) {
      PictureData pictureData;
      pictureData = new PictureData();
      Dimension dim = this.getSize();
      double w = dim.getWidth();
      double h = dim.getHeight();
      if (w == 0 && h == 0) {
        w = ViewerPicWidth;
        h = ViewerPicHeight;
      }
      // With one dimension 0, it is derived from the other at roughly 3:2; for example a width of
      // 600 gives a height of 600 * 0.6667 = 400.02, cast to 400.
      if (w == 0)
        w = h * 1.5;
      else if (h == 0) {
        h = w * 0.6667;
      }
      viewer = new Viewer(name, local, pictureData, (int) w, (int) h, touchOptimized);
      pane.addTab(local.getBundleStr("gps.picturesLabel"), null, viewer);
      if (mode == EditMode) {
        int tabIndex = getTabIndex(local.getBundleStr("gps.picturesLabel"));
        if (tabIndex >= 0) {
          pane.setTabComponentAt(tabIndex, 
              UIUtils.createPaneComponent(pane.getTitleAt(tabIndex), 
              new PaneButtonAction(pane.getTitleAt(tabIndex), pane)));
        }
      }
      active = true;
    }
    else {
      try {
        String filename;
        // Names without "http:" are prefixed with "file:" so `new URL` accepts the local path. Any
        // failure only prints a message, and no tab is added.
        if (textname.lastIndexOf("http:") < 0) {
          filename = "file:";
          filename += Utils.buildAbsolutePath(settings.getDataDirectory(), textname);
        }
        else
          filename = Utils.buildAbsolutePath(settings.getDataDirectory(), textname);
        JScrollPane panel = SimpleHTMLViewer.createViewer("Text", new URL(filename), local, settings);
        if (panel != null) {
          pane.addTab(local.getBundleStr("exportDoc"), null, panel);
          if (mode == EditMode) {
            int tabIndex = getTabIndex(local.getBundleStr("exportDoc"));
            if (tabIndex >= 0) {
              pane.setTabComponentAt(tabIndex, 
                  UIUtils.createPaneComponent(pane.getTitleAt(tabIndex), 
                  new PaneButtonAction(pane.getTitleAt(tabIndex), pane)));
            }
          }
          active = true;
        }
      } catch (Exception ex) {
        System.err.println("Error starting SimpleHTML Viewer");
      }
    }
    return;
  }

  /**
   * Both conversion helpers return null when the matching tab is switched off in EditMode, so
   * nothing is derived for a hidden tab.
   */
  private Track createTrackFromTour(Tour tour) {
    if (tour == null || (mode == EditMode && !settings.showTrack()))
      return null;
    return GPSUtils.createTrackFromTour(tour);
  }
  
  private Tour createTourFromTrack(Track track) {
    if (track == null || (mode == EditMode && !settings.showProfile()))
      return null;
    return GPSUtils.createTourFromTrack(track, local.getLoc(), settings);
  }
  
  /**
   * Returns null for an empty name, when the profile is hidden in EditMode, or when the import
   * throws. The path is resolved against the data directory before import.
   */
  private Tour loadTour(String profilename) {
    Tour tour = null;
    if (profilename == null || profilename.length() == 0 || (mode == EditMode && !settings.showProfile()))
      return tour;
    String tmpname = Utils.buildAbsolutePath(settings.getDataDirectory(), profilename);
    String name = Utils.extractLocalAddress(tmpname);
    ImportTours tur = new ImportTours(80, 184, new EquipData("RaceTop/Race"), settings);
    try {
      tour = tur.getTourFromImportFilter(null, name);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return tour;
  }
  
  private Track loadTrack(String gpsname) {
    Track track = null;
    if (gpsname == null || gpsname.length() == 0 || (mode == EditMode && !settings.showTrack()))
      return track;
    String tmpname = Utils.buildAbsolutePath(settings.getDataDirectory(), gpsname);
    String name = Utils.extractLocalAddress(tmpname); 
    try {
      // The CDM branch is taken only when the last ".cdm" or ".CDM" is at or after the last dot,
      // meaning it is the extension. "a.cdm" matches; "a.cdm.gpx" falls through to `TrackReader`.
      if ((name.lastIndexOf(".cdm") > 0 && name.lastIndexOf(".cdm") >= name.lastIndexOf(".")) ||
          (name.lastIndexOf(".CDM") > 0 && name.lastIndexOf(".CDM") >= name.lastIndexOf("."))) {
        ImportTours imptur = new ImportTours(settings);
        imptur.readCdm(name);
        // A CDM file is imported as a tour and then converted, so the EditMode track gate in
        // `createTrackFromTour` applies again.
        Tour tur = imptur.getImportAsTour();
        return createTrackFromTour(tur);
      }
      else
        track = TrackReader.read(name);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return track;
  }
  
   /**
    * Close-button action for one tab, identified by its title; it hides the tab and persists the
    * matching setting.
    */
   class PaneButtonAction extends AbstractAction{
	  
    private static final long serialVersionUID = -3841834310146362853L;

    private String name;
	  private JTabbedPane pane;
	  
	  PaneButtonAction(String argName, JTabbedPane argPane){
	    super("Button");
	    name = argName;
	    pane = argPane;
	  }
	  
	  public void actionPerformed(ActionEvent e) {
	    System.out.println("Event: " + name);
	    // When the tab being closed is the only one, a blank placeholder tab is added first, so
	    // the pane still holds a tab after removal.
	    if (pane.getTabCount() == 1) {
        pane.addTab(" ", null, new JPanel());
	    }
	    // The title picks the setting: profile turns off the profile setting, pictures or document
	    // turn off documentation, and any other title (map, lap times) turns off the track
	    // setting.
	    if (name.equals(local.getBundleStr("gps.profilLabel"))) {
        settings.setProfile(false);
      }
      else if (name.equals(local.getBundleStr("gps.picturesLabel")) || name.equals(local.getBundleStr("exportDoc"))) {
        settings.setDocu(false);
      }
      else {
        settings.setTrack(false);
      }
      // Only the first tab with this title is removed, and the settings are saved afterwards.
      for (int i=0; i<pane.getTabCount(); i++) {
        if (pane.getTitleAt(i).equals(name)) {
          pane.remove(i);
          break;
        }
      }
      settings.saveSettings();
	  }
  }

  /**
   * True when the last `createPane` added at least one tab, unless `setActive` changed it since.
   */
  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }
  
  /**
   * Records the selected index for `createPane` and triggers the picture viewer each time the
   * pictures tab is selected.
   */
  class PaneAction implements ChangeListener {
    
    public void stateChanged(ChangeEvent e) {
      JTabbedPane pane = (JTabbedPane) e.getSource();
      paneIndex = pane.getSelectedIndex();
      // An out-of-range index falls back to 0. A -1 from an empty pane makes `getTitleAt` throw,
      // which is caught and ends handling.
      if (paneIndex >= pane.getTabCount())
        paneIndex = 0;
      try {
        if (pane.getTitleAt(paneIndex) == null)
          return;
      } catch (Exception ex) {
        return;
      }
      if (viewer == null)
        return;
      if (pane.getTitleAt(paneIndex).equals(local.getBundleStr("gps.picturesLabel"))) {
        viewer.showPicture();
      }
    }
  }
}
