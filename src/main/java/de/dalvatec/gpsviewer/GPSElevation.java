/*
 * Asks for one elevation per GPS point from a web service and writes it into a track. The user
 * picks the service type and update mode in a confirm dialog. A SwingWorker then walks the track
 * points and then the course points, one HTTP request per point, and shows progress in a small
 * dialog. The first failed request stops the run and shows the error text. Data moves between the
 * worker thread and the event thread through the fields `track`, `trTable`, `window` and
 * `errmessage`, and when the worker ends the registered listener is told.
 */
package de.dalvatec.gpsviewer;

import de.dalvatec.gps.Track;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.util.Utils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class GPSElevation
{
    private static final long serialVersionUID = -1935200811108064022L;
    /**
     * Sentinel that `getElevation` returns on any failure; the worker loops compare against it to
     * stop early.
     */
    private final int BAD_ALT = -1000;

    public GPSElevation(JFrame parent, Settings proper, Localizer loc)
    {
        this.parent = parent;

        settings = proper;
        local = loc;

        // The bundle entry is split on commas. The saved type is appended if it is not among them,
        // so a custom value typed into the editable combo box earlier still shows and stays
        // selected.
        String[] eleTypes = local.getBundleStr("gps.elevationTypes").split(",");
        String defEleType = settings.getGpsEleType();
        boolean defEleTypeAvail = false;
        eleType = new JComboBox<String>();
        eleType.setEditable(true);
        for(int i = 0; i < eleTypes.length; i++)
        {
            if(eleTypes[i].equals(defEleType))
                defEleTypeAvail = true;
            eleType.addItem(eleTypes[i]);
        }
        if(!defEleTypeAvail)
            eleType.addItem(defEleType);
        eleType.setSelectedItem(defEleType);

        onlyMissing = new JCheckBox(local.getBundleStr("gps.eleUpdateMode"));
        onlyMissing.setSelected(true);

        selected = new JCheckBox(local.getBundleStr("gps.eleUpdateMode2"));
        selected.setSelected(true);

    }

    private JFrame parent;

    private Settings settings;

    private Localizer local;

    private JDialog window = null;

    private JComboBox<String> eleType;
    private JCheckBox onlyMissing;
    private JCheckBox selected;

    private String errmessage = "";

    /**
     * Holds only one listener: each call to `addPropertyChangeListener` replaces the one before.
     */
    private PropertyChangeListener listener = null;

    private Track track;

    private TrackTable trTable;

    public void addPropertyChangeListener(PropertyChangeListener p)
    {
        listener = p;
    }

    public void updateElevation(Track track, TrackTable trTable)
    {
        // An empty or missing track gets an error dialog and no request is made.
        if(track == null || track.size() == 0)
            JOptionPane.showMessageDialog(parent, local.getBundleStr("errorProfil") , "Error", JOptionPane.ERROR_MESSAGE);
        else
        {
            // Stored in fields because the worker reads them later on its own thread.
            this.track = track;
            this.trTable = trTable;

            final Object[] message = new Object[4];
            message[0] = Utils.createLargeLabel(local.getBundleStr("gps.elevationLabel"), Color.black);
            message[1] = eleType;
            message[2] = onlyMissing;
            message[3] = selected;

            int ret = JOptionPane.showConfirmDialog(parent, message, "Info", JOptionPane.OK_CANCEL_OPTION);

            // `YES_OPTION` and `OK_OPTION` are both 0 in `JOptionPane`, so this test matches the
            // OK button of the `OK_CANCEL` dialog.
            if(ret == JOptionPane.YES_OPTION)
            {
                // Cleared so the failure dialog shows only the error from this run.
                errmessage = new String("");
                new GPSElevationThread().execute();
            }
        }
    }

    class GPSElevationThread extends SwingWorker
    {
        private JPanel progressPanel;
        private JProgressBar progressBar;
        private int[] selrows = null;

        // the progress bar belongs to the event thread
        private void showProgress(final int value)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    progressBar.setValue(value);
                    progressPanel.updateUI();
                }
            });
        }

        // on the event thread: the dialog, if the user has not closed it
        private void disposeWindow()
        {
            if(window != null)
            {
                window.setVisible(false);
                window.dispose();
                window = null;
            }
        }

        /**
         * Runs off the event thread. The GUI is built there synchronously first so that
         * `progressBar` and `selrows` exist before the loops read them. The finally block always
         * schedules the dialog's disposal, even after an exception.
         */
        protected Object doInBackground()
        {
            try
            {
                final int trackSize = track.size();
                final int cptSize = track.coursePointSize();
                // the dialog, its progress bar and the table belong to the event thread
                SwingUtilities.invokeAndWait(new Runnable()
                {
                    public void run()
                    {
                        progressPanel = new JPanel();
                        TitledBorder b = new TitledBorder(new EtchedBorder(), local.getBundleStr("gps.elevationLabel") + "... ");
                        b.setTitleColor(Color.black);
                        window = new JDialog();
                        window.add(progressPanel);

                        window.setTitle(local.getBundleStr("gps.elevationLabel"));
                        window.pack();

                        final int boxWidth = 300;
                        final int boxHeight = 100;
                        int posx = (int)parent.getLocation().getX()+parent.getWidth()/2-boxWidth/2;
                        int posy = (int)parent.getLocation().getY()+parent.getHeight()/2-boxHeight/2;
                        ImageIcon logo = new ImageIcon(local.getImageURL("bxp-logo-large"));
                        window.setIconImage(logo.getImage());
                        window.setSize(boxWidth, boxHeight);
                        window.setLocation(posx,posy);
                        window.setVisible(true);
                        window.addWindowListener(new WindowAdapter()
                        {
                            public void windowClosing(WindowEvent e)
                            {
                                window = null;
                            }
                        });

                        try
                        {
                            window.setAlwaysOnTop(true);
                        }
                        catch(Exception e)
                        {
                        }

                        progressBar = new JProgressBar();
                        progressBar.setPreferredSize(new Dimension(boxWidth-20,36));
                        progressBar.setStringPainted(true);
                        // One step per track point plus one per course point, matching the values
                        // passed to `showProgress`.
                        progressBar.setMaximum(trackSize + cptSize);
                        progressBar.setValue(0);
                        progressPanel.updateUI();
                        progressPanel.setBorder(b);
                        progressPanel.add(progressBar);

                        // The table's selected row numbers are later compared directly with track
                        // point indices `t`. If the option is on but no row is selected, `selrows`
                        // stays null and no point counts as chosen.
                        if(selected.isSelected() && trTable.tableView.getSelectedRow() >= 0)
                            selrows = trTable.tableView.getSelectedRows();
                    }
                });

                int altiret = 0;

                for(int t = 0; t < trackSize; t++)
                {
                    // A point whose latitude or longitude is exactly 0 is treated as having no
                    // position and gets no request, but progress still advances for it.
                    if(track.getTrackPt(t).getLat() != 0 && track.getTrackPt(t).getLon() != 0)
                    {
                        boolean takeit = false;
                        if(selected.isSelected() && selrows != null)
                        {
                            for(int i = 0; i < selrows.length; i++)
                            {
                                if(selrows[i] == t)
                                {
                                    takeit = true;
                                    break;
                                }
                            }
                        }
                        // skip points not chosen by the selected update mode
                        if((!takeit && (onlyMissing.isSelected() && track.getTrackPt(t).getAlt() != 0)))
                            continue;
                        else
                        if((selected.isSelected() && !takeit)
                                && (!onlyMissing.isSelected()
                                || (onlyMissing.isSelected() && track.getTrackPt(t).getAlt() != 0)))
                            continue;
                        altiret = getElevation(getServerURL(track.getTrackPt(t).getLat(), track.getTrackPt(t).getLon()));
                        // Stops at the first failure and leaves later points unchanged. `altiret`
                        // keeps `BAD_ALT`, so the course point loop is skipped too.
                        if(altiret == BAD_ALT)
                            break;
                        track.getTrackPt(t).setAlt(altiret);
                    }
                    showProgress(t + 1);
                }

                if(altiret != BAD_ALT)
                {
                    // Course points ignore the row selection and only honour the "only missing"
                    // option.
                    for(int c = 0; c < cptSize; c++)
                    {
                        if(track.getCoursePt(c).getLat() != 0 && track.getCoursePt(c).getLon() != 0)
                        {
                            if((onlyMissing.isSelected() && track.getCoursePt(c).getAlt() != 0))
                                continue;
                            altiret = getElevation(getServerURL(track.getCoursePt(c).getLat(), track.getCoursePt(c).getLon()));
                            if(altiret == BAD_ALT)
                                break;
                            track.getCoursePt(c).setAlt(altiret);
                        }
                        showProgress(trackSize + c + 1);
                    }
                }

                if(altiret == BAD_ALT)
                {
                    // Waits on the event thread so the dialog is closed before the error message,
                    // which includes the text `getElevation` stored in `errmessage`.
                    SwingUtilities.invokeAndWait(new Runnable()
                    {
                        public void run()
                        {
                            disposeWindow();
                            JOptionPane.showMessageDialog(parent, local.getBundleStr("gps.noalti") + "\n" + errmessage , "Error", JOptionPane.ERROR_MESSAGE);
                        }
                    });
                }
            }
            catch(Exception e)
            {
                System.err.println("Error: " + "GPSElevationThread interrupted ... ");
            }
            finally
            {
                // Runs even after the failure path has disposed the dialog. `disposeWindow` checks
                // for null, so the second call does nothing.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        disposeWindow();
                    }
                });
            }
            return null;
        }

        /**
         * Called on the event thread after `doInBackground` returns. The event carries the same
         * track as source, old value and new value, so it only signals that the points may have
         * changed.
         */
        protected void done()
        {
            if(listener != null)
                listener.propertyChange(new PropertyChangeEvent(track, "GPSElevationThread", track, track));

        }
    }

    /**
     * Builds the query from the server base, the selected type and the coordinates. For lat 48.1
     * and lon 11.5 the result is the base, then the type, then "?lat=48.1&lng=11.5&username=" and
     * the configured user.
     */
    private String getServerURL(double lat, double lon)
    {
        String serverURL = Settings.getGpsgisserver();
        // The combo box is editable, so any text the user typed becomes part of the path.
        serverURL += (String) eleType.getSelectedItem();
        serverURL += "?";
        serverURL += "lat=";
        serverURL += String.valueOf(lat);
        serverURL += "&";
        serverURL += "lng=";
        serverURL += String.valueOf(lon);
        serverURL += "&username=" + settings.getGpsgeouser();
        return serverURL;
    }

    /**
     * Reads only the first line of the response and expects a plain integer. Any other text, or an
     * I/O error, is stored in `errmessage` and gives `BAD_ALT`.
     */
    public int getElevation(String serverURL)
    {
        int ele = 0;
        try
        {
            // A URL that does not start with "http:" makes no request and returns 0, which the
            // caller then writes as the altitude.
            if(serverURL.startsWith("http:"))
            {
                URL url = new URL(serverURL);
                URLConnection conn = url.openConnection();
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line = br.readLine();
                try
                {
                    // A null first line (an empty response) also throws `NumberFormatException`
                    // here and takes the failure path.
                    ele = Integer.parseInt(line);
                }
                catch(java.lang.NumberFormatException e)
                {
                    System.err.println("Fehler: " + line);
                    errmessage = line;
                    br.close();
                    return BAD_ALT;
                }
                br.close();
            }
            return ele;
        }
        catch (Exception e)
        {
            // The exception class name is kept with the message, so the user sees the kind of
            // failure, such as an unknown host.
            String msg = e.getClass().getName() + ": " + e.getMessage();
            System.err.println("Fehler: " + msg);
            errmessage = msg;
            return BAD_ALT;
        }
    }
}
