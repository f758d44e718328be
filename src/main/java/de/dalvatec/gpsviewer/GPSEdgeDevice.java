package de.dalvatec.gpsviewer;

import de.dalvatec.gps.Track;
import de.dalvatec.gps.TrackWriter;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.ui.BxpFileChooser;
import de.dalvatec.ui.InfoBox;
import de.dalvatec.util.OperatingSystem;
import de.dalvatec.util.PgmFileFilter;
import de.dalvatec.util.Trace;

import java.io.File;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/** Class with routines to handle Edge 705. */
public class GPSEdgeDevice {
    /** Class/interface serial number. */
    private static final long serialVersionUID = -2610200812226064022L;
    /** Type of the action.
     * Can be gps.importGPS, gps.exportGPS, gps.exportGPS2,
     * gps.exportGPSWp, gps.importGPSWp.
     */
    private String actionName;
    /** Directory name of the Garmin folder on the device. */
    private static final String GarminName = "Garmin";
    /** Directory name of the ROX folder on the device. */
    private static final String RoxName = "ROX";
    /** Directory name for the GPX gps files on device. */
    private static final String EdgeRoutes = "GPX";
    /** Directory name for the courses on the Edge 705 device. */
    private static final String EdgeCourses = "Courses";
    /** Directory name for the courses on the Edge 800 device. */
    private static final String EdgeCourses800 = "NewFiles";
    /** Directory name for the courses on the Edge Fenix device. */
    private static final String EdgeCoursesFenix = "NewFiles";
    /** Directory name for the history on Edge 705 device. */
    private static final String EdgeHistory = "History";
    /** Directory name for the history on Edge 800 device. */
    private static final String EdgeHistory800 = "Activities";
    /** Directory name for the history on Edge Fenix device. */
    private static final String EdgeHistoryFenix = "ACTIVITY";
    /** Mount directory on Linux. */
    private static final String LinuxMount = "/media";
    /** Mount directory on Mac OS. */
    private static final String MacMount = "/Volumes/GARMIN";
    /** Mount name of the Garmin device. */
    private static final String MountName = "GARMIN";
    /* Edge type. */
    private enum EdgeType {
        /** Edge 705 gps. */
        Edge705,
        /** Edge 800 gps. */
        Edge800,
        /** Edge Fenix gps. */
        EdgeFenix,
        /** ROX 11 gps. */
        Rox11
    }
    /** Edge type GPS 705. */
    private EdgeType edgeType = EdgeType.Edge705;
    /** Track to be exported/written. */
    private Track track;
    /** Name of the track e.g. name of the xml file to be imported/read. */
    private String trackName;
    /** Parent frame in evaluation system. */
    private JFrame parent;
    /** The GPS viewer itself. */
    private GPSViewer viewer;
    /** Helper component to get localized display texts . */
    private Localizer local;
    /** Settings from BikeXpert. */
    private Settings settings;
    /** True if touch optimized should be used. */
    private boolean touchOptimized = false;

    /**
     * Default constructor.
     * @param argActionName Type of the action.
     * @param argTrackName Name of the track e.g. name of the xml file to be imported/read
     * @param argLocal Helper component to get localized display texts
     * @param argSettings Settings from BikeXpert
     * @param argTrack Track to be exported/written
     * @param argViewer The GPS viewer
     * @param argParent JFrame parent component for modal dialogs
     * @param argTouchOptimized true if touch optimized should be used
     */
    public GPSEdgeDevice(final String argActionName, final String argTrackName,
                         final Localizer argLocal, final Settings argSettings,
                         final Track argTrack, final GPSViewer argViewer,
                         final JFrame argParent, final boolean argTouchOptimized) {

        int entry = Trace.entry(1, "GPSEdgeDevice.GPSEdgeDevice()", "");

        actionName = argActionName;
        trackName = argTrackName;
        track = argTrack;
        local = argLocal;
        parent = argParent;
        viewer = argViewer;
        settings = argSettings;
        touchOptimized = argTouchOptimized;

        // A null track name is stored as an empty string.
        if (trackName == null) {
            trackName = "";
        }

        Trace.exit(entry);
    }

    /**
     * Get list of filenames on Garmin.
     * @param suppressWarning true if warning should not be output
     * @return Vector with filenames
     */
    public Vector<String> getFilenames(final boolean suppressWarning) {

        int entry = Trace.entry(1, "GPSEdgeDevice.getFilenames()", "");
        Vector<String> result = new Vector<String>();

        String path;
        String path2;
        String fileExt;

        // get the Garmin device name
        Vector<String> patharray = getGarminDevice();
        if ((patharray == null) || (patharray.size() == 0)) {
            Trace.exit(entry);
            return result;
        }

        boolean cantRead = false;
        // process all Garmin devices found
        for (int p = 0; p < patharray.size(); p++) {
            path =  patharray.elementAt(p);

            // get the history directory from the Garmin device
            File activities1 = new File(path + File.separator + EdgeHistory800);
            File activities2 = new File(path + File.separator + EdgeHistoryFenix);
            File activities3 = new File(path);
            // Detection order matters: an Activities folder marks an Edge 800 even if ACTIVITY
            // also exists. ROX is recognised only by its name in the path, and anything else falls
            // back to Edge 705. The field edgeType is overwritten for each device, so after the
            // loop it holds the type of the last device scanned.
            if ((activities1.exists()) && (activities1.canRead())) {
                edgeType = EdgeType.Edge800;
                // Device paths from getGarminDevice always end with a separator, so the folder
                // name is appended without adding one.
                path2 = path + EdgeHistory800;
            } else if ((activities2.exists()) && (activities2.canRead())) {
                edgeType = EdgeType.EdgeFenix;
                path2 = path + EdgeHistoryFenix;
            } else if (path.contains(RoxName) && (activities3.canRead())) {
                edgeType = EdgeType.Rox11;
                path2 = path;
            } else {
                // Edge 705
                edgeType = EdgeType.Edge705;
                // An Edge 705 is assumed even if History is missing. An unreadable folder then
                // only sets cantRead.
                path2 = path + EdgeHistory;
            }

            File myPath = new File(path2);
            if (!myPath.canRead()) {
                cantRead = true;
            } else {
                // cantRead is set again for each device, so the warning below depends only on the
                // last device in the list.
                cantRead = false;

                fileExt = ".tcx";
                if ((edgeType == EdgeType.Edge800)
                            || (edgeType == EdgeType.EdgeFenix) 
                            || (edgeType == EdgeType.Rox11))  {
                    // Edge 800, Fenix and ROX store activities as FIT files, while the Edge 705
                    // uses TCX.
                    fileExt = ".fit";
                }

                // Any exception ends the whole scan and returns the names gathered so far, and
                // later devices are not listed.
                try {
                    File[] files = myPath.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        // The lowercased canonical path only has to contain the extension
                        // somewhere after its first character. For example, "RIDE.FIT" and
                        // "a.fit.bak" both match ".fit".
                        if (files[i].getCanonicalPath().toLowerCase().indexOf(fileExt) > 0) {
                            result.add(files[i].getCanonicalPath());
                        } // if
                    } // for
                } catch (Exception e) {
                    e.printStackTrace();
                    Trace.exit(entry);
                    return result;
                }
            }
        }
        // The dialog appears only when the last device was unreadable, nothing at all was found,
        // and the caller did not ask for silence.
        if (cantRead) {
            if ((result.size() == 0) && (!suppressWarning)) {
                JOptionPane.showMessageDialog(parent, local.getBundleStr("gps.errorCannotRead"),
                                     "Error", JOptionPane.ERROR_MESSAGE);
                Trace.exit(entry);
                return result;
            }
        }
        Trace.exit(entry);
        return result;
    } // getFilenames

    /**
     * Get the "mass" storage directory of the GPS Edge device.
     * @return vector with the paths of the Garmin devices found
     */
    private Vector<String> getGarminDevice() {

        int entry = Trace.entry(1, "GPSEdgeDevice.getGarminDevice()", "");
        Vector<String> pathnames = new Vector<String>();
        String path = settings.getGpspcdrive();
        Trace.out(1, entry, "settings.gpspcdrive: " + path);

        // The user-configured drive is checked first, so when it is valid it is always element 0
        // of the result. doAction relies on that order.
        if ((path != null) && (path.trim().length() > 0)) {
            // add sub directories if missing
            if ((path.charAt(path.length() - 1) != '/') && (path.charAt(path.length() - 1) != '\\')
            ) {
                path += File.separator;
            }
            // A bare drive is extended to its Garmin folder unless the path already names Garmin
            // or ROX. For example, "E:" becomes "E:\Garmin" and is stored as "E:\Garmin\".
            if (!path.contains(GarminName) && !path.contains(RoxName)) {
                path += GarminName;
            }
            Trace.out(1, entry, "user define: " + path);

            File dirPath1 = new File(path + File.separator + EdgeHistory);
            File dirPath2 = new File(path + File.separator + EdgeHistory800);
            File dirPath3 = new File(path + File.separator + EdgeHistoryFenix);
            // This fourth check accepts any existing, readable directory, so a configured ROX root
            // with no history folder is still taken.
            File dirPath4 = new File(path);
            if (((dirPath1.exists()) && (dirPath1.canRead()))
                 || ((dirPath2.exists()) && (dirPath2.canRead()))
                 || ((dirPath3.exists()) && (dirPath3.canRead()))
                 || ((dirPath4.exists()) && (dirPath4.canRead()))
            ) {
                pathnames.add(path + File.separator);
            }
        }

        // The OS-specific search below runs even when a configured drive was found, so the same
        // device may appear twice in the result.
        if (OperatingSystem.isWindows()) {
            //try it with all drive letters - standard mount to e.g. D:
            try {
            File[] drives = File.listRoots();
                for (int i = 0; i < drives.length; i++) {
                    path = drives[i].getCanonicalPath();
                    // Root paths such as "C:\" already end with a backslash, so a separator is
                    // added only when one is missing.
                    if (path.charAt(path.length() - 1) != '\\') {
                        path += File.separator;
                    }
                    path += GarminName;
                    Trace.out(1, entry, "windows drive: " + path);
                    System.err.println("windows drive: " + path);

                    File dirPath1 = new File(path + File.separator + EdgeHistory);
                    File dirPath2 = new File(path + File.separator + EdgeHistory800);
                    File dirPath3 = new File(path + File.separator + EdgeHistoryFenix);
                    if (((dirPath1.exists()) && (dirPath1.canRead()))
                            || ((dirPath2.exists()) && (dirPath2.canRead()))
                            || ((dirPath3.exists()) && (dirPath3.canRead()))) {
                        pathnames.add(path + File.separator);
                        // Only the first Windows drive with a Garmin history folder is used.
                        break;
                    } // if
                }
            } catch (Exception e) {
                // ignore
            }
        } else if (OperatingSystem.isLinux()) {
            // On Linux only the fixed mount /media/<user name>/GARMIN/Garmin is tried, with no
            // scan of other mount points.
            path = LinuxMount;      // /media/user_name/...
            path += File.separator;
            path += System.getProperty("user.name");
            path += File.separator;
            path += MountName;
            path += File.separator;
            path += GarminName;
            Trace.out(1, entry, "linux standard: " + path);
            System.err.println("linux standard: " + path);

            File dirPath1 = new File(path + File.separator + EdgeHistory);
            File dirPath2 = new File(path + File.separator + EdgeHistory800);
            File dirPath3 = new File(path + File.separator + EdgeHistoryFenix);
            if (((dirPath1.exists()) && (dirPath1.canRead()))
                    || ((dirPath2.exists()) && (dirPath2.canRead()))
                    || ((dirPath3.exists()) && (dirPath3.canRead()))) {
                pathnames.add(path + File.separator);
            } // if
        } else if (OperatingSystem.isMacOs()) {
            path = MacMount;
            path += File.separator;
            path += GarminName;
            Trace.out(1, entry, "mac standard: " + path);

            File dirPath1 = new File(path + File.separator + EdgeHistory);
            File dirPath2 = new File(path + File.separator + EdgeHistory800);
            File dirPath3 = new File(path + File.separator + EdgeHistoryFenix);
            if (((dirPath1.exists()) && (dirPath1.canRead()))
                    || ((dirPath2.exists()) && (dirPath2.canRead()))
                    || ((dirPath3.exists()) && (dirPath3.canRead()))) {
                pathnames.add(path + File.separator);
            } // if
        } else {
            //try it with all drive letters or mount points
            try {
                File[] roots = File.listRoots();
                for (int i = 0; i < roots.length; i++) {
                    String[] list = roots[i].list();
                    for (int j = 0; j < list.length; j++) {
                        // For the root "/", this gives "/media" and similar paths, which are then
                        // probed for a GARMIN/Garmin subfolder.
                        File rootPath = new File(roots[i] + list[j]);
                        if (rootPath.isDirectory() && rootPath.canRead()) {
                            path = roots[i] + list[j] + File.separator + MountName
                                              + File.separator + GarminName;
                            Trace.out(1, entry, "unix from root: " + path);

                            File dirPath1 = new File(path + File.separator + EdgeHistory);
                            File dirPath2 = new File(path + File.separator + EdgeHistory800);
                            File dirPath3 = new File(path + File.separator + EdgeHistoryFenix);
                            if (((dirPath1.exists()) && (dirPath1.canRead()))
                                    || ((dirPath2.exists()) && (dirPath2.canRead()))
                                    || ((dirPath3.exists()) && (dirPath3.canRead()))) {
                                pathnames.add(path + File.separator);
                                break;
                            } // if
                        } // if
                    } // for
                    // The scan stops at the first root that produced a match.
                    if (pathnames.size() > 0) {
                        break;
                    }
                }
            } catch (Exception e) {
                // ignore
            }
        } // if
        // The error dialog is shown here even when getFilenames was called with suppressWarning
        // set to true.
        if (pathnames.size() == 0) {
            JOptionPane.showMessageDialog(parent, local.getBundleStr("gps.errorCannotRead"), "Error",
                                          JOptionPane.ERROR_MESSAGE);
            Trace.exit(entry);
        }
        return pathnames;
    } // getGarminDevice

    /**
     * Do action on Garmin (Import, export).
     * @param argFilename name of the file
     */
    public void doAction(final String argFilename) {

        String path;
        String extension;
        String extensionDesc;

        int entry = Trace.entry(1, "GPSEdgeDevice.doAction()", "");

        // get the Garmin device name
        Vector<String> patharray = getGarminDevice();
        if ((patharray == null) || (patharray.size() == 0)) {
            Trace.exit(entry);
            return;
        }
        // The first device is the default. With two or more devices, only the second one is ever
        // considered as an alternative.
        path = patharray.elementAt(0);
        if (patharray.size() > 1) {
            if (actionName.equals("gps.exportGPS")) {
                // scan to find the Garmin device for courses
                File dirPath = new File(path + File.separator + EdgeCourses);
                File dirPath2 = new File(path + File.separator + EdgeCourses800);
                File dirPath3 = new File(path + File.separator + EdgeCoursesFenix);

                // Falls back to the second device when the first has none of the three course
                // folders.
                if (((!dirPath.exists()) || (!dirPath.canRead()))
                    && ((!dirPath2.exists()) || (!dirPath2.canRead()))
                    && ((!dirPath3.exists()) || (!dirPath3.canRead()))
                ) {
                    path = patharray.elementAt(1);
                }
            } else if ((actionName.equals("gps.exportGPS2"))
                       || (actionName.equals("gps.exportGPSWp"))
                       || (actionName.equals("gps.importGPSWp"))) {
                // scan to find the Garmin device for routes
                File dirPath = new File(path + File.separator + EdgeRoutes);
                // Routes and waypoints, for both export and import, need the GPX folder, so the
                // second device is used when the first lacks it.
                if ((!dirPath.exists()) || (!dirPath.canRead())) {
                    path = patharray.elementAt(1);
                }
            }
        }

        // If neither folder is readable, edgeType is not reset here. It keeps the value left by
        // the last getFilenames call, or Edge705 if none ran, so the same device can get different
        // folders depending on call order.
        File activities1 = new File(path + File.separator + EdgeHistory800);
        File activities2 = new File(path + File.separator + EdgeHistoryFenix);
        if ((activities1.exists()) && (activities1.canRead())) {
            edgeType = EdgeType.Edge800;
        } else if ((activities2.exists()) && (activities2.canRead())) {
            edgeType = EdgeType.EdgeFenix;
        }

        // TCX by default, GPX for routes and waypoints
        extension = "tcx";
        extensionDesc = local.getBundleStr("fileExt.crsDesc");
        if ((actionName.equals("gps.exportGPS2"))
            || (actionName.equals("gps.exportGPSWp"))
            || (actionName.equals("gps.importGPSWp"))) {
            extension = "gpx";
            extensionDesc = local.getBundleStr("fileExt.gpxDesc");
        }

        BxpFileChooser chooser = new BxpFileChooser();
        if (actionName.equals("gps.exportGPS")) {
            if (edgeType == EdgeType.Edge800) {
                path += EdgeCourses800;
            } else if (edgeType == EdgeType.EdgeFenix) {
                path += EdgeCoursesFenix;
            } else {
                path += EdgeCourses;
            }
        } else if ((actionName.equals("gps.exportGPS2"))
                   || (actionName.equals("gps.exportGPSWp"))
                   || (actionName.equals("gps.importGPSWp"))) {
            path += EdgeRoutes;
        } else {
            // import Garmin track files
            if (edgeType == EdgeType.Edge800) {
                path += EdgeHistory800;
                extension = "fit";
                extensionDesc = local.getBundleStr("fileExt.fitDesc");
            } else if (edgeType == EdgeType.EdgeFenix) {
                path += EdgeHistoryFenix;
                extension = "fit";
                extensionDesc = local.getBundleStr("fileExt.fitDesc");
            } else {
                path += EdgeHistory;
            }
        }

        PgmFileFilter filter = new PgmFileFilter();
        filter.addExtension(extension);
        filter.setDescription(extensionDesc);

        // check the read access to the Garmin device
        File myPath = new File(path);
        // Read access is checked before any dialog opens, because both imports and exports first
        // browse this folder.
        if (!myPath.canRead()) {
            JOptionPane.showMessageDialog(parent, local.getBundleStr("gps.errorCannotRead"),
                                          "Error", JOptionPane.ERROR_MESSAGE);
            Trace.exit(entry);
            return;
        }

        chooser.addChoosableFileFilter(filter);
        chooser.setCurrentDirectory(myPath);

        String clname = "";
        // Both import branches return before the write check, so a read-only device is enough for
        // importing.
        if (actionName.equals("gps.importGPS")) {
            if (chooser.showOpenDialog(parent, touchOptimized) == JFileChooser.APPROVE_OPTION) {
                try {
                    clname = chooser.getSelectedFile().getCanonicalPath();
                    // read given file
                    if ((clname != null) && (clname.length() > 0)) {
                        viewer.readTrack(clname);
                        // display infoBox
                        InfoBox info = new InfoBox();
                        info.setParent(parent);
                        info.showInfoBox(local.getImageIcon("infobox-logo"),
                                         local.getBundleStr("gps.infoimp"));
                    } // if
                } catch (Exception e) {
                    e.printStackTrace();
                    JOptionPane.showMessageDialog(parent, local.getBundleStr("gps.readError") + ": "
                                + clname, "Error", JOptionPane.ERROR_MESSAGE);
                    Trace.exit(entry);
                    return;
                }
            }
            Trace.exit(entry);
            return;
        } else if (actionName.equals("gps.importGPSWp")) {
            if (chooser.showOpenDialog(parent, touchOptimized) == JFileChooser.APPROVE_OPTION) {
                try {
                    clname = chooser.getSelectedFile().getCanonicalPath();
                    // read given file
                    if ((clname != null) && (clname.length() > 0)) {
                        // read the waypoint file
                        viewer.readGPXWaypoints(clname);
                        // display confirmDialog
                        JOptionPane.showMessageDialog(parent, local.getBundleStr("gps.infowpimp"),
                                "Info", JOptionPane.INFORMATION_MESSAGE);
                    } // if
                } catch (Exception e) {
                    e.printStackTrace();
                    JOptionPane.showMessageDialog(parent, local.getBundleStr("gps.readError") + ": "
                                + clname, "Error", JOptionPane.ERROR_MESSAGE);
                    Trace.exit(entry);
                    return;
                }
            }
            Trace.exit(entry);
            return;
        }

        // check the write access to the Garmin device
        if (!myPath.canWrite()) {
            JOptionPane.showMessageDialog(parent, local.getBundleStr("gps.noWritePermissions"),
                                          "Error", JOptionPane.ERROR_MESSAGE);
            Trace.exit(entry);
            return;
        }

        // Presets the save dialog with the track name when the track has one.
        if (track.getName().length() > 0) {
            chooser.setSelectedFile(new File(track.getName()));
        }
        if (chooser.showSaveDialog(parent, touchOptimized) == JFileChooser.APPROVE_OPTION) {
            try {
                clname = chooser.getSelectedFile().getCanonicalPath();
                // write to given file
                if (clname.length() > 0) {
                    String name = clname;
                    // The extension is appended only when it appears nowhere in the lowercased
                    // name. For example, "ride" becomes "ride.tcx", while "ride.TCX" stays
                    // unchanged.
                    if (name.toLowerCase().indexOf("." + extension) < 0) {
                        clname += "." + extension;
                    }
                    File newFile = new File(clname);
                    // Cancelling or declining the overwrite prompt ends the action without
                    // writing.
                    if (newFile.exists()) {
                        int ret = JOptionPane.showConfirmDialog(parent,
                            local.getBundleStr("noticeOverwrite") + clname, "Warning",
                            JOptionPane.YES_NO_OPTION);
                        if (ret != JOptionPane.YES_OPTION) {
                            Trace.exit(entry);
                            return;
                        }
                    }
                    // params stays null for any action other than the two course and route
                    // exports.
                    String[] params = null;
                    if (actionName.equals("gps.exportGPS")) {
                        // use only courses
                        params = new String[1];
                        params[0] = "crs";
                    } else if (actionName.equals("gps.exportGPS2")) {
                        // use only routes
                        params = new String[1];
                        params[0] = "rte";
                    } else if (actionName.equals("gps.exportGPSWp")) {
                        // write the waypoint file
                        GPSUtils.saveGPXWaypoints(viewer.wptWindow, clname, track, local);
                        Trace.exit(entry);
                        return;
                    }
                    // write the given track information to the file
                    TrackWriter.write(track, clname, params);
                    // display infoBox
                    InfoBox info = new InfoBox();
                    info.setParent(parent);
                    info.showInfoBox(local.getImageIcon("infobox-logo"),
                            local.getBundleStr("gps.infoexp"));
                } // if
            } catch (Exception e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(parent, local.getBundleStr("gps.saveerror")
                                              + ": " + clname, "Error", JOptionPane.ERROR_MESSAGE);
                Trace.exit(entry);
                return;
            }
        } // if
        Trace.exit(entry);
    } // doAction
}
