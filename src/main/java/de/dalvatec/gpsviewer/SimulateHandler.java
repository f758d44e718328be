/*
 * Plays a loaded track back as an animation on the map. A Swing timer advances a simulated
 * distance in fixed steps, finds the track segment holding that distance, and moves the map
 * highlight, chart marker and selected table row to it. Each tick stops the timer and restarts it
 * with an initial delay worked out from the segment speed, so slow stretches and breaks can play
 * slower or be skipped. Pictures within a small screen radius of the position are shown once, in
 * an undecorated window, for the spinner's number of seconds. show() builds the window and the
 * timer that the buttons use, and closeWindows() tears both down.
 */
package de.dalvatec.gpsviewer;

import de.dalvatec.gps.GeoUtils;
import de.dalvatec.gps.Track;
import de.dalvatec.graphic.SpeedChart;
import de.dalvatec.picture.Picture;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.TrackPoint;
import de.dalvatec.ui.UIManager;
import de.dalvatec.util.Trace;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Registered as the change listener of the picture time spinner, so each spinner change is written
 * back to the settings.
 */
public class SimulateHandler implements ChangeListener {
  private static final long serialVersionUID = -1935300999266064022L;

  private JFrame simWindow = null;
  private JFrame picWindow = null;
  private Vector<Picture> simPictures = null;
  private ActionListener alarmListener;
  private Timer alarmTimer;
  /**
   * Simulated distance from the track start, in the same units as the TrackDistance distance. The
   * simulation ends once it passes the distance that getTrackDistance has reached.
   */
  private double simKm = 0;
  /**
   * Zoom level for which screenDistance was last computed; -1 forces a computation on the first
   * tick.
   */
  private int mapZoom = -1;
  /**
   * Distance between the two corners of the visible map. Together with the map width it converts
   * pixel lengths into track distances and back.
   */
  private double screenDistance = 0;
  private TrackDistance simDistance;
  /**
   * Distance added to simKm on every tick.
   */
  private double SimSteps = 0.1;
  /**
   * Radius, in track distance units, around the current position inside which a picture is shown.
   * Each tick converts it to pixels.
   */
  private double PicOffset = 0.11;
  private final int TimerFastValue = 30;
  private final int TimerValue = 160;
  /**
   * Reference speed for the delay formula: at this speed a tick takes TimerValue ms, and at 40 it
   * takes 160*20/40 = 80 ms.
   */
  private final int SpeedBase = 20;
  /**
   * Set by fast forward and cleared by play. While set, the tick delay is not recalculated and
   * pictures are not shown.
   */
  private boolean fastFF = false;
  private GPSViewer parent;
  private List<Picture> pictures;
  private Track track;
  private Localizer local;
  private Settings settings;
  private MapPanel map;
  private TrackTable trTable;
  private SpeedChart speedChart;
  private JCheckBox breakCheck;
  private JSpinner pixTimeSec;
  private int screenWidth;
  private int screenHeight;

  /**
   * Builds the controls that survive repeated show() calls. It also sets the static picture size
   * in Picture, either to the full screen size or to 600x400, depending on the max-size setting.
   */
  public SimulateHandler(GPSViewer argParent, MapPanel argMap, Track argTrack, List<Picture> argPictures, TrackTable argTrackTable, Localizer argLocal, Settings argSettings) {
    track = argTrack;
    local = argLocal;
    parent = argParent;
    pictures = argPictures;
    settings = argSettings;
    map = argMap;
    trTable = argTrackTable;
    fastFF = false;
    speedChart = new SpeedChart(local.getBundleStr("cte.Pane.AxisSpeed"), 200, 0);
    breakCheck = new JCheckBox(local.getBundleStr("gps.skipbreaks"), false);
    // The stored picture time must lie between 1 and 9, otherwise the SpinnerNumberModel
    // constructor throws IllegalArgumentException.
    SpinnerModel model = new SpinnerNumberModel(settings.getShowPixTime(), 1, 9, 1);
    pixTimeSec = new JSpinner(model);
    pixTimeSec.addChangeListener(this);
    pixTimeSec.setEditor(new JSpinner.NumberEditor(pixTimeSec, "0"));
    pixTimeSec.setPreferredSize(new Dimension(40, 20));
    pixTimeSec.setFont(new Font(pixTimeSec.getFont().getFontName(), Font.PLAIN, 11));
    screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
    screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
    if (settings.getShowPixMaxSize()) {
      Picture.setPicHeight(screenHeight);
      Picture.setPicWidth(screenWidth);
    } else {
      Picture.setPicHeight(400);
      Picture.setPicWidth(600);
    }
  }

  /**
   * Nulls every reference after disposing it, so isActive() turns false and the next show() builds
   * a fresh window and timer starting from the track start. The abort button, window closing and
   * the end of the track all call it.
   */
  public void closeWindows() {
    if (simWindow != null) {
      simWindow.dispose();
      simWindow = null;
    }
    if (picWindow != null) {
      picWindow.dispose();
      picWindow = null;
    }
    if (alarmTimer != null) {
      alarmTimer.stop();
      alarmTimer = null;
    }
  }

  /**
   * True from the first show() until closeWindows(); hiding the window does not change it.
   */
  public boolean isActive() {
    if (simWindow != null) {
      return true;
    }
    return false;
  }

  /**
   * Reports an error for a missing or empty track. On the first call it builds the window, the
   * timer and the tick logic and starts playback at once. Later calls only make the existing
   * window visible again and keep the current position.
   */
  public void show() {
    int traceEntry = Trace.entry(3, "SimulateHandler.show()", "");

    if (track == null || track.size() == 0) {
      JOptionPane.showMessageDialog(parent, local.getBundleStr("errorProfil"), "Error", JOptionPane.ERROR_MESSAGE);
      Trace.exit(traceEntry);
      return;
    }
    if (simWindow == null) {
      simWindow = new JFrame();
      simWindow.setIconImage(parent.getIconImage());

      JButton play = new JButton(new ImageIcon(local.getImageURL("video-pause-large")));
      play.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent actionEvent) {
          // Toggles pause: a running timer is stopped, and a stopped one restarts at the base
          // delay with fast mode turned off.
          if (alarmTimer.isRunning()) {
            alarmTimer.stop();
            ((JButton) (actionEvent.getSource())).setIcon(new ImageIcon(local.getImageURL("video-start-large")));
          } else {
            alarmTimer.setInitialDelay(TimerValue);
            alarmTimer.start();
            fastFF = false;
            ((JButton) (actionEvent.getSource())).setIcon(new ImageIcon(local.getImageURL("video-pause-large")));
          }
        }
      });
      JButton fastforward = new JButton(new ImageIcon(local.getImageURL("video-forward-large")));
      fastforward.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent actionEvent) {
          // Only changes the delay and the flag, so it takes effect on the next tick and does not
          // restart a paused timer.
          alarmTimer.setInitialDelay(TimerFastValue);
          fastFF = true;
        }
      });
      JButton abort = new JButton(local.getBundleStr("gps.abort"));
      abort.setIcon(new ImageIcon(local.getImageURL("video-stop-large")));
      abort.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent actionEvent) {
          closeWindows();
        }
      });

      if (pictures != null) {
        // Works on a copy so that shown pictures can be removed without touching the caller's
        // list.
        simPictures = new Vector<Picture>();
        for (int p = 0; p < pictures.size(); p++) {
          simPictures.add(pictures.get(p));
        }
      }

      // Resets the position and forces a scale computation, so each new simulation starts at the
      // first track point.
      mapZoom = -1;
      simKm = 0;
      simDistance = new TrackDistance();
      alarmListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent ae) {
          int traceEntry = Trace.entry(3, "SimulateHandler.alarmListener()", "");

          // On the first tick simKm and the reached distance are both 0, so playback continues.
          // After the last point the reached distance stops growing and simKm overtakes it.
          if (trTable == null || simKm > simDistance.getDistance()) {
            closeWindows(); // main window and window timer
            Trace.exit(traceEntry);
            return;
          }
          // picture displayed ?
          if (picWindow != null) {
            // A picture from the previous tick is closed here, so each picture stays up for
            // exactly one delay.
            picWindow.dispose();
            picWindow = null;
            alarmTimer.setInitialDelay(TimerValue);
          }
          // read new point
          alarmTimer.stop();

          // Moves simKm forward one step; getTrackDistance then advances simDistance to the
          // segment whose end point reaches at least simKm.
          simKm += SimSteps;
          getTrackDistance(simKm, simDistance);

          // Only a zoom change triggers a new scale; otherwise the value from the last computation
          // is reused.
          if (mapZoom != map.getZoom()) {
            // detect screen distance
            double[] mapBounds = map.getMapBounds();
            TrackPoint tp1 = new TrackPoint();
            TrackPoint tp2 = new TrackPoint();
            tp1.setGeoData(mapBounds[0], mapBounds[1]);
            tp2.setGeoData(mapBounds[2], mapBounds[3]);
            screenDistance = GeoUtils.getDist(tp1, tp2) / 1000;
            mapZoom = map.getZoom();
          }

          // set new position
          Point x1 = map.getUserPt(simDistance.getFrom().getLat(), simDistance.getFrom().getLon());
          Point x2 = map.getUserPt(simDistance.getTo().getLat(), simDistance.getTo().getLon());
          // pixel distance from position
          double actWay = GeoUtils.getKmValue(GeoUtils.getDistanceGeom(x1.x, x1.y, x2.x, x2.y), map.getMapWidth(), screenDistance);

          // Position of simKm inside the segment: its length minus what remains to its end. With a
          // segment of 0.5, a reached distance of 2.0 and simKm 1.8, 0.2 remains, so deltaC is 0.3
          // from the segment start.
          double deltaC = actWay - (simDistance.getDistance() - simKm);
          Point to;
          // Only possible once the last point has been reached; the position is then put on that
          // point.
          if (simKm > simDistance.getDistance()) {
            to = x2;
          } else {
            // Offsets of 0.1 or less, including negative ones, leave the position at the segment
            // start.
            if (deltaC > 0.1) {
              // calculate track position
              to = GeoUtils.getNewCoordinates(x1, x2, deltaC, map.getMapWidth(), screenDistance);
            } else {
              Trace.out(5, traceEntry, "Skip small distance: " + deltaC);
              to = x1;
            }
          }

          // Picture radius in pixels at the current scale, compared below with Point.distance.
          double deltaPix = GeoUtils.getPixValue(PicOffset, screenDistance, map.getMapWidth());
          // Converts the screen position back to track coordinates for highlighting and scrolling
          // the map.
          double[] toTP = map.getTrackPt(to.x, to.y);

          Trace.out(4, traceEntry, "Total distance: " + simDistance.getDistance());
          Trace.out(4, traceEntry, "Actual distance: " + simKm);
          Trace.out(4, traceEntry, "Actual way: " + actWay);
          Trace.out(4, traceEntry, "Diff (c): " + deltaC);
          Trace.out(4, traceEntry, "Track PT: " + to.x + " " + to.y);
          Trace.out(5, traceEntry, "Zoom: " + mapZoom);
          Trace.out(5, traceEntry, "deltaPix: " + deltaPix);
          map.highlight(toTP[0], toTP[1]);
          parent.showTrackPointInChart(simKm);
          if (trTable != null) {
            // mark in table, if table is open
            trTable.deselectAll();
            trTable.selectRow(simDistance.getIndex());
          }

          // Speed comes from getTrackDistance. Above 3 the delay falls as speed rises: at 10 it is
          // 160*20/10 = 320 ms. At 3 or less the stretch is a break, played at 30 ms when breaks
          // are skipped or 480 ms otherwise.
          if (!fastFF) {
            double newDelay;
            // delay depends on current speed
            if (simDistance.getSpeed() > 3) {
              newDelay = TimerValue * (SpeedBase / simDistance.getSpeed());
            } else {
              if (breakCheck.isSelected()) {
                newDelay = TimerFastValue; // skip breaks
              } else {
                // show breaks slowly
                newDelay = TimerFastValue * 16;
              }
            }
            alarmTimer.setInitialDelay((int) newDelay);
          }
          map.gotoPositionDependOf(toTP[0], toTP[1]);

          // Pictures are checked only at normal speed with break skipping off. At most one picture
          // is shown per tick.
          if (simPictures != null && !fastFF && !breakCheck.isSelected()) {
            Trace.out(5, traceEntry, "deltaPix: " + deltaPix);
            int num = simPictures.size();
            for (int p = 0; p < num; p++) {
              Picture inf = simPictures.get(p);
              Point pt = map.getUserPt(inf.getTrackPt().getLat(), inf.getTrackPt().getLon());
              Trace.out(5, traceEntry, "PIX PT: " + pt.x + " " + pt.y);
              Trace.out(5, traceEntry, "distance to Pix: " + to.distance(pt));
              if (to.distance(pt) <= deltaPix) {
                picWindow = new JFrame();
                UIManager.setUndecorated(picWindow);
                picWindow.setIconImage(parent.getIconImage());
                int w = inf.getRealWidth();
                int h = inf.getRealHeight();

                int screen_w = w;
                int screen_h = h;

                int xdiff = 0;
                int ydiff = 0;
                // scale size
                if (settings.getShowPixMaxSize()) {
                  if (w > h) {
                    double r = (double) w / (double) h;
                    if (w > screenWidth) {
                      if (h > screenHeight) {
                        screen_w = (int) (screenHeight * r);
                        screen_h = screenHeight;
                        xdiff = (screenWidth - screen_w) / 2;
                      } else {
                        screen_w = screenWidth;
                        screen_h = (int) (screenWidth / r);
                        ydiff = (screenHeight - screen_h) / 2;
                      }
                    } else {
                      // Pictures that fit are shown at their own size, centred.
                      xdiff = screenWidth / 2 - w / 2;
                      ydiff = screenHeight / 2 - h / 2;
                    }
                  } else {
                    double r = (double) h / (double) w;
                    if (h > screenHeight) {
                      screen_w = (int) (screenHeight / r);
                      if (screen_w > w) {
                        screen_w = (int) (h / r);
                      }
                      screen_h = screenHeight;
                      xdiff = screenWidth / 2 - screen_w / 2;
                    } else {
                      xdiff = screenWidth / 2 - w / 2;
                      ydiff = screenHeight / 2 - h / 2;
                    }
                  }
                } else {
                  // Fits the picture into a 600x400 box centred on the screen. 1200x800 (r=1.5)
                  // becomes 600x400, and 900x300 (r=3) becomes 600x200; smaller pictures keep
                  // their size.
                  if (w > h) {
                    // horizontal picture
                    double r = (double) w / (double) h;
                    if (w > 600) {
                      if (h > 400) {
                        screen_w = (int) (400 * r);
                        screen_h = 400;
                      } else {
                        screen_w = 600;
                        screen_h = (int) (600 / r);
                      }
                    }
                  } else {
                    // vertical picture
                    double r = (double) h / (double) w;
                    if (h > 400) {
                      screen_w = (int) (400 / r);
                      if (screen_w > w) {
                        screen_w = (int) (h / r);
                      }
                      screen_h = 400;
                    }
                  }
                  xdiff = screenWidth / 2 - screen_w / 2;
                  ydiff = screenHeight / 2 - screen_h / 2;
                }

                picWindow.setBounds(xdiff, ydiff, screen_w, screen_h);
                picWindow.add(new JLabel(inf.getImage()));
                picWindow.setVisible(true);

                // delayed by picture view time
                alarmTimer.setInitialDelay((Integer) pixTimeSec.getValue() * 1000);

                // mark as shown
                simPictures.removeElementAt(p);
                // Leaving right after removeElementAt keeps the loop index from running over the
                // shortened vector and marks the picture as shown for good. The delay set just
                // before makes the next tick, which closes the window, come after the chosen
                // number of seconds.
                break;
              }
            }
          }

          speedChart.update(simDistance.getSpeed());
          // The timer is stopped at the start of each tick and restarted here, so the initial
          // delay set during this tick acts as the interval to the next one.
          alarmTimer.start();

          Trace.exit(traceEntry);
        } // end of ActionPerformed
      };
      // The first tick fires after the base delay; its own calculation then sets later delays.
      alarmTimer = new Timer(TimerValue, alarmListener);
      alarmTimer.start(); // start simulation

      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
      buttonPanel.add(play);
      buttonPanel.add(fastforward);
      buttonPanel.add(abort);

      JPanel controlPanel = new JPanel();
      controlPanel.setLayout(new BorderLayout());
      JPanel breakPanel = new JPanel();
      breakPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
      breakPanel.add(breakCheck);

      JPanel timePanel = new JPanel();
      timePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
      timePanel.add(pixTimeSec);
      timePanel.add(new JLabel(local.getBundleStr("gps.pixtimeinsec")));

      JPanel bottomPanel = new JPanel();
      bottomPanel.setLayout(new BorderLayout());
      bottomPanel.add(breakPanel, BorderLayout.CENTER);
      bottomPanel.add(timePanel, BorderLayout.SOUTH);

      controlPanel.add(buttonPanel, BorderLayout.NORTH);
      controlPanel.add(speedChart, BorderLayout.CENTER);
      controlPanel.add(bottomPanel, BorderLayout.SOUTH);
      simWindow.add(controlPanel);
      simWindow.setTitle(local.getBundleStr("gps.simulateLabel"));
      // Places the window 50 pixels right of and below the stored GPS window location.
      simWindow.setLocation((int) settings.getGpsLocation().getX() + 50, (int) settings.getGpsLocation().getY() + 50);
      simWindow.pack();
      simWindow.setVisible(true);
      UIManager.setOpacity(simWindow, settings.getOpacityReport()); // Transparent, if possible

      // always on top, if supported
      try {
        // setAlwaysOnTop can throw a SecurityException; it is ignored and the window is just not
        // kept on top.
        simWindow.setAlwaysOnTop(true);
      } catch (Exception e1) {
      }

      // switch off simulation
      simWindow.addWindowListener(new WindowAdapter() {
        @Override
        public void windowClosing(WindowEvent e) {
          // Closing the frame also stops the timer, so no ticks run without a window.
          closeWindows(); // main window and window timer
        }
      });
    } else {
      // Reopening keeps the running state and position of the existing simulation.
      simWindow.setVisible(true);
    }
    Trace.exit(traceEntry);
  }

  /*
   * Detect points between actual distance
   * 
   * @param argKmVal actual distance
   */
  private void getTrackDistance(double argKmVal, TrackDistance argDistance) {
    // Resumes scanning at the stored index instead of the track start. The invariant is that the
    // stored distance equals the cumulative length up to the point at the stored index.
    int traceEntry = Trace.entry(3, "SimulateHandler.getTrackDistance()", "");
    TrackPoint from = null;
    TrackPoint to = null;
    double distance = argDistance.getDistance();
    int c;

    // from is the point before the stored index, so the segment ending at that index can be
    // returned again when simKm still lies inside it.
    if (argDistance.getIndex() > 0) {
      from = track.getTrackPt(argDistance.getIndex() - 1);
    } else {
      from = track.getTrackPt(0);
    }
    c = argDistance.getIndex();
    for (int i = argDistance.getIndex(); i < track.size(); i++) {
      to = track.getTrackPt(i);
      // The segment ending at the stored index is already counted in the stored distance, so the
      // first pass adds nothing. For example, with index 5, distance 1.0 and argKmVal 1.1, the
      // pass at i=6 adds segment 5-6 (0.15), giving 1.15, and the method returns points 5 and 6
      // with index 6.
      if ((from != null) && (i > argDistance.getIndex())) {
        distance += GeoUtils.getDist(from, to) / 1000;
        Trace.out(4, traceEntry, "- distance = " + distance);
      }
      // At the last point the loop stops even short of argKmVal, leaving the total track length as
      // the distance. A single-point track returns that point as both from and to.
      if ((distance >= argKmVal) || (i == track.size() - 1)) {
        break;
      }
      from = to; // for next round
      c++;
    }
    Trace.out(4, traceEntry, "from Lat: " + from.getLat() + " " + from.getLon() + " i=" + c + " dist=" + distance);
    Trace.out(4, traceEntry, "to Lat: " + to.getLat() + " " + to.getLon());

    argDistance.setFrom(from);
    argDistance.setTo(to);
    argDistance.setIndex(c);
    argDistance.setDistance(distance);

    // calculate speed
    double distanceOffset = GeoUtils.getDist(from, to) / 1000;
    double timeOffset = to.getDateTimeInSec() - from.getDateTimeInSec();
    double speed = distanceOffset / timeOffset * 3600;
    if (speed < 0 || speed > 100) {
      speed = 0; // illegal values
    }
    argDistance.setSpeed(speed);
    Trace.exit(traceEntry);
  }

  /**
   * Keeps the chosen picture time in the settings. The tick logic reads the spinner directly, so a
   * change applies to the next picture shown.
   */
  @Override
  public void stateChanged(ChangeEvent arg0) {
    // picture view time in seconds
    SpinnerModel model = pixTimeSec.getModel();
    if (model instanceof SpinnerNumberModel) {
      settings.setShowPixTime((Integer) ((SpinnerNumberModel) model).getValue());
    }
  }

  /**
   * Temporary inner class for current track values
   */
  class TrackDistance {
    /**
     * from and to bound the current segment. distance is the cumulative length from the track
     * start to the point at index, and index is the position of to in the track.
     */
    private TrackPoint from;
    private TrackPoint to;
    private double distance;
    private int index;
    private double speed;

    public TrackDistance() {
      this.from = null;
      this.to = null;
      this.distance = 0;
      this.index = 0;
      this.speed = 0;
    }

    /**
     * Leaves speed at 0 until setSpeed is called.
     */
    public TrackDistance(TrackPoint argFrom, TrackPoint argTo, double argDistance, int argIndex) {
      this.from = argFrom;
      this.to = argTo;
      this.distance = argDistance;
      this.index = argIndex;
    }

    public TrackPoint getFrom() {
      return from;
    }

    public void setFrom(TrackPoint from) {
      this.from = from;
    }

    public TrackPoint getTo() {
      return to;
    }

    public void setTo(TrackPoint to) {
      this.to = to;
    }

    public double getDistance() {
      return distance;
    }

    public void setDistance(double distance) {
      this.distance = distance;
    }

    public int getIndex() {
      return index;
    }

    public void setIndex(int index) {
      this.index = index;
    }

    public double getSpeed() {
      return speed;
    }

    public void setSpeed(double speed) {
      this.speed = speed;
    }
  }
}
