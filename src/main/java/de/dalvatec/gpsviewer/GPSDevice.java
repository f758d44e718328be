/*
 * Builds and runs a Swing dialog that moves tracks or waypoints between the application and a GPS
 * receiver through the external GPSBabel program, whose path the user enters. doAction lays out
 * the form for the action name given to the constructor. The Send/Receive button saves the chosen
 * program path, device, port and track name to Settings and starts GPSBabelThread. That worker
 * builds a command line, writes any export data to a temporary KML or GPX file and runs the
 * process. On the event thread it then closes the dialog and shows a result dialog, or hands the
 * imported file to the viewer. The viewer's gpsWindow field marks an open dialog: doAction returns
 * early while it is set, and the abort button, the window's close event and the worker each reset
 * it to null.
 */
package de.dalvatec.gpsviewer;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.gps.Track;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.ui.BxpFileChooser;
import de.dalvatec.ui.InputField;
import de.dalvatec.util.JDateChooser;
import de.dalvatec.util.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

class GPSDevice {

	private static final long serialVersionUID = -1935200812226064022L;
	/**
	 * Selects the mode. The code checks gps.importGPS, gps.importGPSWp, gps.exportGPS,
	 * gps.exportGPS2 and gps.exportGPSWp, and the mode decides the button label, the visible
	 * fields, the command built and the result dialog.
	 */
	private String                  actionName;
    private Icon                    empty    = new EmptyIcon();
    /**
     * Loaded from the localizer on the first doAction call and reused afterwards; shown in the
     * status label while the worker runs.
     */
    private Icon                    process  = null;
    /**
     * Day used by the import date filter; starts as the current day and is replaced by a clone of
     * the calendar chooser's selection.
     */
    private Calendar                dateOfTrackValue = Calendar.getInstance();
    private JCheckBox               trackByName;
    private JCheckBox               trackByDate;
    private JCheckBox               allTracks;
    private JComboBox               gpsType;
    private JComboBox               usbPort;
    private InputField              nameOfTrack;
    private InputField              dateOfTrack;
    private InputField              program;
    private JButton                 activate;
    private JLabel                  label;
    private JFrame                  parent;
    private GPSViewer               viewer;
    /**
     * Read only when exporting waypoints; set by doAction(Track).
     */
    private Track                      waypoints = null;
    private Track                      track;
    private String                  trackName;
    private Localizer               local;
    private Settings               settings;
    private boolean                 touchOptimized = false;
    /**
     * Fallback file and filter name when the sanitised track name field is empty.
     */
    final String TrackDefaultName = "track";

    /**
     * Blank 33 by 33 icon shown in the status label while no transfer runs, so the label keeps a
     * fixed area.
     */
    class EmptyIcon implements Icon {

        public int getIconHeight() {
            return 33;
        }

        public int getIconWidth() {
            return 33;
        }

        public void paintIcon(Component comp, Graphics g, int x, int y) {}
    }

    /**
     * Only stores its arguments; no window is built until doAction. A null track name becomes the
     * empty string.
     */
    public GPSDevice(String argActionName,
		     String argTrackName,
		     Localizer argLocal,
		     Settings argSettings,
		     Track argTrack,
		     GPSViewer argViewer,
		     JFrame argParent,
		     boolean argTouchOptimized) {
        actionName = argActionName;
        trackName = argTrackName;
        track = argTrack;
        local = argLocal;
        parent = argParent;
        viewer = argViewer;
        settings = argSettings;
        touchOptimized = argTouchOptimized;
        if (trackName == null) {
            trackName = "";
        }
    }

    /**
     * Stores the waypoints to send before opening the dialog, for the waypoint export mode.
     */
    public void doAction(Track wayPts) {
        waypoints = wayPts;
        doAction();
    }

    public void doAction() {
	// Only one dialog at a time: a second call while the viewer's marker is set does nothing.
	if( viewer.gpsWindow != null )
	    return;
	
        if (process == null) {
            process = new ImageIcon(local.getImageURL("process-small"));
        }

        viewer.gpsWindow = new JFrame();
	viewer.gpsWindow.setIconImage(parent.getIconImage());
        CellConstraints cc = new CellConstraints();
        // Column 2 holds labels and check boxes, column 4 the inputs and column 5 the small icon
        // buttons; even rows 2 to 18 hold content and odd rows are gaps.
        FormLayout layout = new FormLayout(
					   "10dlu, fill:default:grow, 3dlu, fill:default:grow, 20dlu, 50dlu",
					   "10dlu, pref, 10dlu, pref, 3dlu, pref, 3dlu, pref, 10dlu, pref, 3dlu, pref, 3dlu, pref, 15dlu, pref, 20dlu, pref, 5dlu");

        JPanel mainpanel = new JPanel();
        mainpanel.setLayout(layout);

        gpsType = new JComboBox();
        // The saved device goes first and is selected, followed by the bundle's comma-separated
        // list minus that entry. For example, saved garmin with the list magellan,garmin gives
        // garmin, magellan. The box is editable, so an unlisted device can be typed.
        String[] devices = (local.getBundleStr("gps.devicelist")).split(",");
	gpsType.addItem(settings.getBabelDevice());
        for (int i = 0; i < devices.length; i++) {
	    if(!devices[i].equals(settings.getBabelDevice()))
		gpsType.addItem(devices[i]);
        }
        gpsType.setSelectedIndex(0);
        gpsType.setEditable(true);

        // Same ordering as the device list, using the saved port.
        usbPort = new JComboBox();
        String[] ports = (local.getBundleStr("gps.portlist")).split(",");
	usbPort.addItem(settings.getBabelPort());
        for (int j = 0; j < ports.length; j++) {
	    if(!ports[j].equals(settings.getBabelPort()))
		usbPort.addItem(ports[j]);
        }
        usbPort.setSelectedIndex(0);
        usbPort.setEditable(true);

        allTracks = new JCheckBox(local.getBundleStr("gps.trackall"));
        trackByName = new JCheckBox(local.getBundleStr("gps.trackname"));
        trackByDate = new JCheckBox(local.getBundleStr("gps.trackdate"));
        allTracks.setSelected(true);
        trackByName.setSelected(false);
        trackByDate.setSelected(false);
	String trName;
        // Track exports propose the current track's name, falling back to the saved name when the
        // track or its name is missing or empty; spaces become hyphens.
        if (actionName.equals("gps.exportGPS") || actionName.equals("gps.exportGPS2")) {
	    if((track != null) && (track.getName() != null) && (track.getName().length() > 0))
		trName = track.getName();
	    else
		trName = settings.getBabelName();
	} else {
	    trName = settings.getBabelName();
	}
	nameOfTrack = new InputField(trName.replaceAll(" ", "-"));
        // Shown as day.month.year without zero padding; Calendar months start at 0, hence the +1.
        // Read-only, changed only through the calendar button.
        dateOfTrack = new InputField(String.valueOf(dateOfTrackValue.get(Calendar.DAY_OF_MONTH))+"."+
				     String.valueOf(dateOfTrackValue.get(Calendar.MONTH) + 1)+"."+
				     String.valueOf(dateOfTrackValue.get(Calendar.YEAR)));
        dateOfTrack.setEditable(false);
        program = new InputField(settings.getBabelPath());

        label = new JLabel(empty);

        if (actionName.equals("gps.importGPS") || actionName.equals("gps.importGPSWp")) {
            activate = new JButton(local.getBundleStr("gps.receive"));
        } else {
            activate = new JButton(local.getBundleStr("gps.send"));
        }
        JButton abort = new JButton(local.getBundleStr("gps.abort"));
        // Closes the dialog and clears the marker so doAction can open a new one; a worker already
        // started still shows its result dialog afterwards.
        abort.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent actionEvent) {
		    viewer.gpsWindow.dispose();
		    viewer.gpsWindow = null;
		}
	    });
        // Disables itself until done() re-enables it and persists the current field values. The
        // name is saved only for track actions with a non-empty field. It then starts the
        // background transfer.
        activate.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent actionEvent) {
		    label.setIcon(process);
		    activate.setEnabled(false);
		    settings.setBabelPath(program.getText());
		    settings.setBabelPort((String) usbPort.getSelectedItem());
		    settings.setBabelDevice((String) gpsType.getSelectedItem());
		    if(actionName.equals("gps.importGPS") ||
		       actionName.equals("gps.exportGPS") ||
		       actionName.equals("gps.exportGPS2")) {
			if((nameOfTrack.getText() != null) && (nameOfTrack.getText().length() > 0))
			    settings.setBabelName(nameOfTrack.getText());
		    }
		    settings.saveGPSBabel();
		    new GPSBabelThread().execute();
		}
	    });

        // A radio button serves as an icon button that opens a file chooser for the executable; if
        // resolving the canonical path fails, only a message is printed and the field stays
        // unchanged.
        JRadioButton findProgram = Utils.createRadioButton(local.getImageString("open-file-small"), null);
        findProgram.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent actionEvent) {
		    BxpFileChooser chooser = new BxpFileChooser();
		    if (chooser.showOpenDialog(viewer.gpsWindow, touchOptimized) == JFileChooser.APPROVE_OPTION) {
			try {
			    String clname = chooser.getSelectedFile().getCanonicalPath();
			    if ((clname != null) && (clname.length() > 0)) {
				program.setText(clname);
				program.updateUI();
			    }
			} catch (Exception e) {
			    System.out.println("Exception from findProgram.FileChosser");
			}
		    }
		}
	    });

	mainpanel.add(Utils.createLargeLabel(local.getBundleStr("gps.deviceoptions"), Color.black), cc.xy(2, 2));
        mainpanel.add(Utils.createLabel(local.getBundleStr("gps.path"), Color.black), cc.xy(2, 4));
        mainpanel.add(program, cc.xy(4, 4));
        mainpanel.add(findProgram, cc.xy(5, 4));
        mainpanel.add(Utils.createLabel(local.getBundleStr("gps.device"), Color.black), cc.xy(2, 6));
        mainpanel.add(gpsType, cc.xy(4, 6));
        mainpanel.add(Utils.createLabel(local.getBundleStr("gps.port"), Color.black), cc.xy(2, 8));
        mainpanel.add(usbPort, cc.xy(4, 8));
        // Only track import offers the three filters. Their listeners make them one exclusive
        // choice, and clicking the one already selected keeps it selected.
        if (actionName.equals("gps.importGPS")) {
            allTracks.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent actionEvent) {
			allTracks.setSelected(true);
			trackByName.setSelected(false);
			trackByDate.setSelected(false);
		    }
		});
            trackByName.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent actionEvent) {
			allTracks.setSelected(false);
			trackByName.setSelected(true);
			trackByDate.setSelected(false);
		    }
		});
            trackByDate.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent actionEvent) {
			allTracks.setSelected(false);
			trackByName.setSelected(false);
			trackByDate.setSelected(true);
		    }
		});

            JRadioButton dateBut = Utils.createRadioButton(local.getImageString("calendar-small"), null);
            dateBut.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent actionEvent) {
                        // This local cc shadows the layout constraints above. showDialog is
                        // followed by reading the selection, which is cloned so the stored day is
                        // a separate object from the chooser's.
                        JDateChooser cc = new JDateChooser(dateOfTrackValue, local);
                        JDateChooser.showDialog(cc, viewer.gpsWindow);
			dateOfTrackValue = (Calendar) cc.getSelection().clone();
                        dateOfTrack.setText(String.valueOf(dateOfTrackValue.get(Calendar.DAY_OF_MONTH))+"."+
                                            String.valueOf(dateOfTrackValue.get(Calendar.MONTH) + 1)+"."+
                                            String.valueOf(dateOfTrackValue.get(Calendar.YEAR)));
			// Unselect again so the radio button behaves like a push button.
			JRadioButton but = (JRadioButton) actionEvent.getSource();
			if (but != null) {
			    but.setSelected(false);
			}
		    }
		});

            mainpanel.add(allTracks, cc.xy(2, 10));
            mainpanel.add(trackByName, cc.xy(2, 12));
            mainpanel.add(nameOfTrack, cc.xy(4, 12));
            mainpanel.add(trackByDate, cc.xy(2, 14));
            mainpanel.add(dateOfTrack, cc.xy(4, 14));
            mainpanel.add(dateBut, cc.xy(5, 14));
        } else if (actionName.equals("gps.exportGPS") || actionName.equals("gps.exportGPS2")) {
            mainpanel.add(Utils.createLabel(local.getBundleStr("gps.trackname"), Color.black), cc.xy(2, 10));
            mainpanel.add(nameOfTrack, cc.xy(4, 10));
        }

	mainpanel.add(label, cc.xy(2, 16));
        mainpanel.add(activate, cc.xy(2, 18));
        mainpanel.add(abort, cc.xy(4, 18));
	viewer.gpsWindow.add(mainpanel);
        viewer.gpsWindow.setTitle(local.getBundleStr("gps.babeltitle"));
	viewer.gpsWindow.pack();
	// Opens offset from the main window's top-left corner.
	viewer.gpsWindow.setLocation(parent.getX() + 50, parent.getY() + 100);
	viewer.gpsWindow.setVisible(true);
	// Closing the frame directly clears the marker so a new dialog can be opened.
	viewer.gpsWindow.addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
		    viewer.gpsWindow = null;
		};
	    });
    }

    /**
     * Runs the converter off the event thread. ret, error and result are written here and read by
     * the event-thread step below, which invokeAndWait runs only after they are set.
     */
    class GPSBabelThread extends SwingWorker {
	int ret = 0;
	boolean error = false;
	String result = "";

	protected Object doInBackground() {
	    try {
		// Placeholder command run when the action name matches none of the branches below.
		List<String> command = Arrays.asList("echo", "gpsbabel not available");
	  
		if ((program.getText() == null) || (program.getText().length() == 0)) {
		    // Thrown before anything runs. The outer catch only prints a message, so no dialog
		    // appears and the window stays open, with the button re-enabled by done().
		    throw new IOException("Missing Program");
		}
	  
		String path = System.getProperty("java.io.tmpdir");
		// Appends a separator when the temporary directory path lacks a trailing one.
		if (path.charAt(path.length() - 1) != new String(File.separator).charAt(0)) {
		    path = path + File.separator;
		}
      
      
		String username = nameOfTrack.getText();
      
		if (username == null) {
		    username = "";
		}
      
		// Sanitises the name for use as a file name and filter value: for example, " my track/1 "
		// becomes "my-track_1". An empty result falls back to the default name.
		username = username.trim();
		username = username.replaceAll(" ", "-");
		username = username.replace('/', '_');
		username = username.replace('\\', '_');
      
		if (username.length() == 0) {
		    username = TrackDefaultName;
		}
      
      
		// Waypoint transfers use the fixed file name waypoints, whatever the field holds.
		if (actionName.equals("gps.importGPSWp") || actionName.equals("gps.exportGPSWp")) {
		    username = "waypoints";
		}
      
		final String tmpgpxname = path + username + ".gpx";
		final String tmpkmlname = path + username + ".kml";
      
      
		// Reads tracks (-t) in the chosen device format from the chosen port and writes GPX to the
		// temporary file later loaded by the viewer. The list is mutable because filter options
		// are appended before the output options.
		if (actionName.equals("gps.importGPS")) {
		    command = new ArrayList<String>(Arrays.asList(program.getText(), "-t", "-i", (String) gpsType.getSelectedItem(),
			"-f", (String) usbPort.getSelectedItem()));
	  
		    if (trackByName.isSelected()) {
			// Filters by name, using the sanitised name rather than the raw field text.
			command.addAll(Arrays.asList("-x", "track,name=" + username));
		    } else {
			if (trackByDate.isSelected()) {
	      
			    // Filter by the selected day: YEAR, MONTH, DATE +
			    // 0000 for start => 00:00 and
			    // 2359 for end => 23:59
	      
			    String yy = String.valueOf(dateOfTrackValue.get(Calendar.YEAR));
			    // Example: month index 2 gives 3, padded to 03, and day 5 gives 05. The range then
			    // runs from the year followed by 03050000 through the year followed by 03052359,
			    // covering that whole day.
			    String mm = String.valueOf(dateOfTrackValue.get(Calendar.MONTH) + 1);
			    String dd = String.valueOf(dateOfTrackValue.get(Calendar.DATE));
	      
			    if (mm.length() < 2) {
				mm = "0" + String.valueOf(dateOfTrackValue.get(Calendar.MONTH) + 1);
			    }
	      
			    if (dd.length() < 2) {
				dd = "0" + String.valueOf(dateOfTrackValue.get(Calendar.DATE));
			    }
	      
			    String startDate = yy + mm + dd + "0000";
			    String stopDate = yy + mm + dd + "2359";
	      
			    command.addAll(Arrays.asList("-x", "track,start=" + startDate + ",stop=" + stopDate));
	      
			}
		    }
	  
		    command.addAll(Arrays.asList("-o", "gpx", "-F", tmpgpxname));
	  
		} else {
	  
		    // The track is renamed from the field, written to the temporary KML file, and that
		    // file is converted to the device format and sent to the port. If the save does not
		    // return APPROVE_OPTION, an IOException abandons the transfer, and the outer catch
		    // only prints it.
		    if (actionName.equals("gps.exportGPS") || actionName.equals("gps.exportGPS2")) {
              
			if ((nameOfTrack.getText() != null) && (nameOfTrack.getText().length() > 0)) {
			    track.setName(nameOfTrack.getText());
			}
              
			if (GPSUtils.saveTrack(parent, track, tmpkmlname, local) == JFileChooser.APPROVE_OPTION) {
			    command = Arrays.asList(program.getText(), "-t", "-i", "kml", "-f", tmpkmlname,
				"-o", (String) gpsType.getSelectedItem(),
				"-F", (String) usbPort.getSelectedItem());
			} else {
			    throw new IOException("Cannot write " + tmpkmlname);
			}
	    
		    } else {
		  
			if (actionName.equals("gps.importGPSWp")) {
			    command = Arrays.asList(program.getText(), "-w", "-i", (String) gpsType.getSelectedItem(),
				"-f", (String) usbPort.getSelectedItem(), "-o", "gpx", "-F", tmpgpxname);
		  
			} else {
			    if (actionName.equals("gps.exportGPSWp")) {
				// Waypoints go through a temporary GPX file in the same way, with the waypoint
				// window as the save dialog's parent.
				if (GPSUtils.saveGPXWaypoints(viewer.wptWindow, tmpgpxname, waypoints, local)
				    == JFileChooser.APPROVE_OPTION) {
				    command = Arrays.asList(program.getText(), "-w", "-i", "gpx", "-f",
					tmpgpxname, "-o", (String) gpsType.getSelectedItem(),
					"-F", (String) usbPort.getSelectedItem());
				} else {
				    throw new IOException("Cannot write " + tmpgpxname);
				}
			    }
			}
	    
		    } // !gps.export
		} // !gps.importGPS
      
      
		System.out.println("GPSBabel command: " + command);
      
		try {
		    // Only standard output is collected, each line followed by a newline, until the stream
		    // ends; then the exit code is taken. Any exception here marks an error and appends its
		    // message.
		    final Process p = Runtime.getRuntime().exec(command.toArray(new String[0]));
		    final BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
		    String s;
		    while ((s = in.readLine()) != null) {
			result = result + s;
			result = result + "\n";
		    }
		    p.waitFor();
		    ret = p.exitValue();
		} catch (Exception ex) {
		    result = result + ex.getMessage();
		    ex.printStackTrace();
		    error = true;
		}

		// the dialogs and the viewer belong to the event thread
		FutureTask<Object> onEdt = new FutureTask<Object>(new Callable<Object>() {
		    public Object call() throws Exception {
			if (viewer.gpsWindow != null) // the user may have closed it meanwhile
			    viewer.gpsWindow.dispose();
			viewer.gpsWindow = null;
			// Success needs both a zero exit code and no exception. Imports load the temporary GPX
			// file into the viewer after the modal info dialog is dismissed.
			if ((ret == 0) && (!error)) {
			    if (actionName.equals("gps.importGPS")) {
				JOptionPane.showMessageDialog(parent, local.getBundleStr("gps.infoimp"), "Info",
							      JOptionPane.INFORMATION_MESSAGE);
				viewer.readTrack(tmpgpxname);
			    } else if (actionName.equals("gps.exportGPS") || actionName.equals("gps.exportGPS2")) {
				JOptionPane.showMessageDialog(parent, local.getBundleStr("gps.infoexp"), "Info",
							      JOptionPane.INFORMATION_MESSAGE);
			    } else if (actionName.equals("gps.importGPSWp")) {
				JOptionPane.showMessageDialog(viewer.wptWindow, local.getBundleStr("gps.infowpimp"), "Info",
							      JOptionPane.INFORMATION_MESSAGE);
				viewer.readGPXWaypoints(tmpgpxname);

			    } else if (actionName.equals("gps.exportGPSWp")) {
				JOptionPane.showMessageDialog(viewer.wptWindow, local.getBundleStr("gps.infowpexp"), "Info",
							      JOptionPane.INFORMATION_MESSAGE);
			    }
			} else {
			    // With no output to show, a localized generic message is used; waypoint modes
			    // anchor the error dialog to the waypoint window.
			    if (result.length() == 0) {
				result = local.getBundleStr("gps.babelerror1");
			    }
			    if (actionName.equals("gps.importGPSWp") || actionName.equals("gps.exportGPSWp")) {
				JOptionPane.showMessageDialog(viewer.wptWindow, result, "Error", JOptionPane.ERROR_MESSAGE);
			    } else {
				JOptionPane.showMessageDialog(parent, result, "Error", JOptionPane.ERROR_MESSAGE);
			    }
			}
			return null;
		    }
		});
		// Blocks the worker until the event thread has run the step. get() then rethrows any
		// exception from it wrapped in an ExecutionException, which the outer catch reports only
		// as an interrupted call.
		SwingUtilities.invokeAndWait(onEdt);
		onEdt.get();
	    } catch (Exception e) {
		System.err.println("Error: gpsbabel call interrupted ... ");
	    }
	    return null;
	}
      
	/**
	 * Runs on the event thread after doInBackground returns, restoring the idle icon and
	 * re-enabling the button even when the dialog has already been disposed.
	 */
	protected void done() {
	    label.setIcon(empty);
	    activate.setEnabled(true);
	}
    }
}
