/*
 * Exports tours to CSV, CDM, HTML and TUR text files, and writes a raw byte buffer to a DAT file,
 * driven by Swing dialogs. exportTour saves one tour to a file picked in a save dialog and chooses
 * the writer from the file suffix. getExportParameter asks for a format and a scope, then writes
 * all tours or the selected ones into the data directory through createExportFile. Each writer
 * opens the shared outRec stream, writes its lines and closes it, so one export must finish before
 * the next starts on the same instance. The extension and folder used are stored back into the
 * settings so the next dialog preselects them, and lastFormat records the format used last.
 */
package de.dalvatec.filter;

import de.dalvatec.device.CCSetting;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.Marker;
import de.dalvatec.tour.Tour;
import de.dalvatec.tour.TrackPoint;
import de.dalvatec.ui.InfoBox;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.util.OperatingSystem;
import de.dalvatec.util.PgmFileFilter;
import de.dalvatec.util.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Export all data of a Tour to different formats.
 */
public class ExportTours {

	// export formats
	public static final int FORMAT_CSV = 1;
	/**
	 * Format codes kept in lastFormat and returned by getLastFormat; 0 means no export has set a
	 * format yet on this instance.
	 */
	public static final int FORMAT_TUR = 2;
	public static final int FORMAT_DAT = 3;
	public static final int FORMAT_CDM = 4;
	public static final int FORMAT_HTM = 5;

    /**
     * Labels of the getExportParameter combo box; the chosen item is compared with these strings
     * using equals to pick the writer, so changing a label changes both the display and the
     * dispatch. The HTM label is never added to that combo box.
     */
    final String formatCsv = "Comma Separated Value - CSV";
    final String formatTur = "HACTronic Tour - TUR";
    final String formatDat = "CicloSport Rawdata - DAT";
    final String formatCdm = "bXp Data Manager Tour - CDM";
    final String formatHtm = "HTML Format - HTM";

	//export parameter
	private boolean performAll;
	/**
	 * Set only when the getExportParameter dialog is confirmed and false until then, so a CSV
	 * written through exportTour gets a column header only after a confirmed parameter dialog on
	 * the same instance had the box checked.
	 */
	private boolean exportWithTitle;
	/**
	 * Holds the FORMAT_ code of the last write path taken, or 0; getExportParameter maps it back
	 * to the stored extension setting.
	 */
	private int lastFormat = 0;

	/**
	 * Created anew on each getExportParameter call and read by ComboBoxListener, which enables or
	 * disables them when the format changes.
	 */
	private JRadioButton rb1;
	private JRadioButton rb2;
	private JCheckBox    cb1;

	/**
	 * Tour list exported by getExportParameter; selectedRows holds indexes into it.
	 */
	private Vector<Tour> tours;
	/**
	 * Scratch reference that every save method reassigns to the data set of the tour it is
	 * writing.
	 */
	private Vector<TrackPoint> tourDataSet = new Vector<TrackPoint>();
    private int[] selectedRows;
	/**
	 * Raw bytes for saveToursAsDat; only the first recordLength bytes are written.
	 */
	private byte[] byteData;
	/**
	 * Also used as the buffer size of the DAT output stream, so it must be positive when a DAT
	 * export runs.
	 */
	private int recordLength;

	/**
	 * Static but assigned in the constructor, so each new instance replaces the settings seen by
	 * all instances.
	 */
	private static Settings settings;
	private static Localizer local;
	/**
	 * Locale used for the localized date, time and duration texts in the HTML export.
	 */
	private Locale loc;

	/**
	 * Single stream shared by all writers and helpers; every save method replaces and closes it,
	 * so writers on one instance must not interleave.
	 */
	private PrintStream outRec; // output stream to record
	private static Logger logger = Logger.getLogger(ExportTours.class.getName());

	/**
	 * Keeps references to the tour list, the row selection and the raw data without copying them;
	 * getExportParameter and saveToursAsDat rely on these, while exportTour needs only the
	 * settings.
	 */
	public ExportTours(Settings settings, Vector<Tour> tours, int[] selectedRows, byte[] byteData, int recordLength)
	throws Exception{
		this.settings = settings;

		local = Settings.getLocal();
		loc = local.getLoc();
		this.tours=tours;
		this.selectedRows=selectedRows;
		this.recordLength=recordLength;
		this.byteData=byteData;
	}

	/**
	 * Settings-only form for single-tour exports through exportTour. Tours, selection and raw data
	 * stay null and recordLength is 0, so getExportParameter and saveToursAsDat need the full
	 * constructor.
	 */
	public ExportTours(Settings settings)
	throws Exception{
		this(settings, null, null, null, 0);
	}

	/**
	 * Adjusts a file name for the file system. In export mode on a system other than Windows,
	 * every blank is removed. Each colon after index 1 becomes an underscore. A colon at index 0
	 * or 1, such as the one after a Windows drive letter, stays, so C:\tours\12:30 becomes
	 * C:\tours\12_30.
	 */
	private String eraseSpecialChars(String filename, Boolean exportMode){
		
		String result = filename;
		
		// remove blanks in name, except on windows
		if(!OperatingSystem.isWindows() && exportMode)
			result = result.replaceAll(" ", "");
		
        // replace all ':' chars in filenames with '_'
        int pos = 0;
        // Works from the right with lastIndexOf and stops once the last remaining colon is at
        // index 1 or lower, or no colon is left (-1).
        do {
            pos = result.lastIndexOf(":");
            if (pos > 1) result = result.substring(0, pos) + "_" + result.substring(pos+1);
        }
        while (pos > 1);
        
        return result;
        
	}
	
    /**
     * Saves one tour through a save dialog. The start folder and the proposed name come from the
     * tour's previous export path, or else from the stored export folder and the tour name. The
     * writer is chosen from the suffix of the final path. On success the extension and the folder
     * go into the settings and an info box names the folder. Errors are shown in a message dialog
     * and logged, not thrown.
     */
    public void exportTour(Component comp, Tour tour) {

        String outFileName = null;
        // Os
        String osName = System.getProperties().getProperty("os.name").toLowerCase();

        String tourName = null;

        // Splits the previous export path into folder and file name: for C:\data\ride.cdm the
        // backslashes become slashes, giving folder C:/data and name ride.cdm. If there is no
        // slash after index 0, the whole path serves as the folder and the tour name as the file
        // name.
        String dirName = tour.getExportFileName(); // last export
        if (dirName == null)
            dirName = settings.getCdmExpDir();
        else {
            String tmpName = dirName.replaceAll("\\\\", "/"); // for windows
            int lastPos = tmpName.lastIndexOf("/");
            if (lastPos > 0) {
                dirName  = tmpName.substring(0, lastPos);
                tourName = tmpName.substring(lastPos + 1);
            }
        }
        if (tourName == null) tourName = tour.getName();

        // Four filters are offered: CSV, TUR, HTML and CDM. DAT is reachable only through
        // getExportParameter.
        JFileChooser chooser = new JFileChooser(dirName);
        chooser.setDialogTitle(local.getBundleStr("Title") + " " + Settings.getBxpVersion().toString() + " - " + local.getBundleStr("fileChooserSaveTitle"));

        PgmFileFilter csvFilter = new PgmFileFilter();
        csvFilter.addExtension("csv");
        csvFilter.setDescription(local.getBundleStr("fileExt.csvDesc"));
        chooser.addChoosableFileFilter(csvFilter);

        PgmFileFilter turFilter = new PgmFileFilter();
        turFilter.addExtension("tur");
        turFilter.setDescription(local.getBundleStr("fileExt.turDesc"));
        chooser.addChoosableFileFilter(turFilter);

        // The suffix depends on the os.name property: htm when it starts with windows, html
        // otherwise. The dispatch below accepts both.
        PgmFileFilter htmFilter = new PgmFileFilter();
        // on windows .htm is used, on linux .html
        if (osName != null && osName.startsWith("windows"))
            htmFilter.addExtension("htm");
        else
            htmFilter.addExtension("html");
        htmFilter.setDescription(local.getBundleStr("fileExt.htmDesc"));
        chooser.addChoosableFileFilter(htmFilter);

        PgmFileFilter cdmFilter = new PgmFileFilter();
        cdmFilter.addExtension("cdm");
        cdmFilter.setDescription(local.getBundleStr("fileExt.cdmDesc"));
        chooser.addChoosableFileFilter(cdmFilter);

        // set selected format
       if (settings.getCdmExpExt().equals("csv"))
            chooser.setFileFilter(csvFilter);
        else if (settings.getCdmExpExt().equals("tur"))
            chooser.setFileFilter(turFilter);
        else if (settings.getCdmExpExt().equals("htm"))
            chooser.setFileFilter(htmFilter);
        else
            chooser.setFileFilter(cdmFilter);

        // Without the all-files filter, getFileFilter always returns one of the four filters whose
        // description supplies the suffix below. A stored extension other than csv, tur or htm,
        // including dat, preselects the CDM filter.
        chooser.setAcceptAllFileFilterUsed(false);

        chooser.setDialogType(JFileChooser.SAVE_DIALOG);
        // Only the file name is proposed; the folder comes from the chooser's start directory,
        // which is why a stored path is split beforehand.
        chooser.setSelectedFile(new File(tourName));
        chooser.setApproveButtonText(local.getBundleStr("fileChooserSave"));

        // Cancel or closing the dialog leaves outFileName null, and the method ends without
        // writing.
        if (JFileChooser.APPROVE_OPTION != chooser.showSaveDialog(comp))
            outFileName = null;
        else {
            // The suffix test that follows compares letters without the dot. A name already ending
            // in tur, cdm, htm, html or csv is kept as typed, and that ending decides the format
            // even when another filter is selected.
            outFileName = chooser.getSelectedFile().getAbsolutePath();

            // check for unwanted extension (entering '*.tur')
            if (outFileName.toLowerCase().endsWith("tur") | outFileName.toLowerCase().endsWith("cdm") |
                outFileName.toLowerCase().endsWith("htm") | outFileName.toLowerCase().endsWith("html") |
                outFileName.toLowerCase().endsWith("csv")){
            }
            else {
                // set extension no matter what entered
                String filterDesc = chooser.getFileFilter().getDescription();
                // Otherwise the text inside the first pair of parentheses of the selected filter's
                // description is appended, so each description must contain its suffix in
                // parentheses. A description ending in (.tur) turns ride into ride.tur.
                outFileName += filterDesc.substring(filterDesc.indexOf("(")+1, filterDesc.indexOf(")"));
            }

            // Export mode false keeps blanks; only colons after index 1 are replaced, which leaves
            // a drive letter intact.
            outFileName = eraseSpecialChars(outFileName, false);

            File exportFile = new File(outFileName);
            try {
                boolean exportFlag = false;
                // An existing file is overwritten only when the first option of the replace dialog
                // is chosen. Any other answer skips the write without a message.
                if (exportFile.exists()) {
                    int ret = createReplaceConfirmDialog(comp, outFileName);
                    if (ret == JOptionPane.YES_OPTION) exportFlag = true;
                }
                else exportFlag = true;

                if (exportFlag) {

                    // The wait cursor is reset only after the write and the settings update, just
                    // before the info box appears.
                    comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                    // Suffixes are tested in the order tur, cdm, csv, htm/html, and each branch
                    // also stores its extension and format code. A path matching none of them
                    // writes nothing, but the export folder is still stored and the info box still
                    // appears.
                    if (outFileName.toLowerCase().endsWith("tur")) {
                        saveTourAsTur(tour, exportFile);
                        settings.setCdmExpExt("tur");
                        lastFormat = FORMAT_TUR;
                    }
                    
                    else
                    if (outFileName.toLowerCase().endsWith("cdm")) {
                        saveTourAsCdm(tour, exportFile);
                        settings.setCdmExpExt("cdm");
                        lastFormat = FORMAT_CDM;
                    }
                    
                    else
                    if (outFileName.toLowerCase().endsWith("csv")) {
                        saveTourAsCsv(tour, exportFile);
                        settings.setCdmExpExt("csv");
                        lastFormat = FORMAT_CSV;
                    }
                    
                    else
                        if (outFileName.toLowerCase().endsWith("htm") |
                            outFileName.toLowerCase().endsWith("html")){
                            saveTourAsHtm(tour, exportFile);
                            settings.setCdmExpExt("htm");
                            lastFormat = FORMAT_HTM;
                        }

                    // Stores the chooser's current folder as the default export folder; the info
                    // box text reads this stored value back.
                    settings.setCdmExpDir(chooser.getCurrentDirectory().getAbsolutePath());

                    comp.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    // The info box gets the component as parent only when the component is a
                    // JFrame.
                    InfoBox info = new InfoBox();
                    if (comp instanceof JFrame)
                        info.setParent((JFrame)comp);
                    info.showInfoBox(local.getImageIcon("infobox-logo"),
                            local.getBundleStr("exportConfirmTour") + settings.getCdmExpDir());
                }
            }

            catch (java.io.IOException ioe) {
                // I/O failures show just the exception message. Any other exception also prints a
                // stack trace and includes the class name in the dialog and the log.
                JOptionPane.showMessageDialog(comp, ioe.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                logger.severe(ioe.getMessage());
            } catch (Exception x) {
                x.printStackTrace();
                String msg = x.getClass().getName() + ": " + x.getMessage();
                JOptionPane.showMessageDialog(comp, msg, "Error", JOptionPane.ERROR_MESSAGE);
                logger.severe(msg);
            }
        }
    }

	private int createReplaceConfirmDialog(Component comp, String fileName){

		// replaceFirst treats backslashes in its replacement as escapes, so separators are doubled
		// first. With a backslash separator, the pattern \\ matches one backslash and the
		// replacement gives two, so C:\a becomes C:\\a here and appears as C:\a in the message.
		// With a slash separator, the pattern only matches a pair of slashes.
		String fs2 = File.separator + File.separator; // 2 backslash chars for windoze
		fileName = fileName.replaceAll(fs2, fs2 + fs2);
		
		// Wrapping the label in an array makes JOptionPane show the component itself rather than
		// its text.
		Object[] msg = new Object[1];
		msg[0] = Utils.createLabel(
				local.getBundleStr("confReplaceFileMessage")
				.replaceFirst("@file", fileName) + "   ", Color.black, 0, 11);

		String[] options = local.getBundleStr("confReplaceFileOptions").split(";");

		// Because the option strings serve as button labels, the return value is an index into
		// options; indexes 0 and 1 coincide with YES_OPTION and NO_OPTION.
		int ret = JOptionPane.showOptionDialog(comp, msg, 
				local.getBundleStr("Title") + " " + Settings.getBxpVersion().toString() + " - " + local.getBundleStr("confReplaceFileTitle"),
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE,
				null,   // no custom Icon
				options, // options strings
				options[0]);      // default button title

		if (ret == JOptionPane.CLOSED_OPTION) ret = JOptionPane.NO_OPTION;
		return ret;
	}

	/**
	 * Shows the export settings dialog for the tour list: the format, all or only the selected
	 * tours, and a column header for CSV. On OK it writes the files. DAT writes the raw buffer to
	 * a file chosen by the user. The other formats write one file per tour into the data directory
	 * through createExportFile, then name the target folder. Errors are caught, printed and shown
	 * in a message dialog.
	 */
	public void getExportParameter(Component comp) {

		Object[] msg = new Object[3];

		JPanel panel1 = new JPanel();
		panel1.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("exportFormat"), 1, Color.black));
		panel1.setLayout(new GridLayout(1,1));
		// The item order matters: the preselection below and ComboBoxListener rely on indexes 0
		// DAT, 1 TUR, 2 CSV and 3 CDM.
		JComboBox combo = new JComboBox();
		combo.addItem(formatDat);
		combo.addItem(formatTur);
		combo.addItem(formatCsv);
		combo.addItem(formatCdm);
		panel1.add(combo);

		JPanel panel2 = new JPanel();
		panel2.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("exportExport"), 1, Color.black));
		panel2.setLayout(new GridLayout(1,1));

		// Exporting all tours is the default scope.
		rb1 = new JRadioButton(local.getBundleStr("exportExportAll"), true);
		rb2 = new JRadioButton(local.getBundleStr("exportExportSelected"));

		ButtonGroup rbg = new ButtonGroup();
		rbg.add(rb1);
		rbg.add(rb2);

		Box box2 = Box.createVerticalBox();
		box2.add(Box.createVerticalGlue());
		box2.add(rb1);
		box2.add(rb2);
		box2.add(Box.createVerticalGlue());

		panel2.add(box2);

		JPanel panel3 = new JPanel();
		panel3.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("exportDetails"), 1, Color.black));
		panel3.setLayout(new GridLayout(1,1));

		// The header box starts checked but is enabled only for CSV, the only format whose file
		// content depends on exportWithTitle.
		cb1 = new JCheckBox(local.getBundleStr("exportDetailsTitle"), true);
		Box box3 = Box.createVerticalBox();
		box3.add(Box.createVerticalGlue());
		box3.add(cb1);
		box3.add(Box.createVerticalGlue());

		panel3.add(box3);

		// set selected format
		if(settings.getCdmExpExt().equals("dat"))
		{
			// The preselection follows the stored extension; any value other than dat, tur or csv,
			// including htm, selects CDM.
			combo.setSelectedIndex(0);
			cb1.setEnabled(false);
		}
		else
		if(settings.getCdmExpExt().equals("tur"))
		{
			combo.setSelectedIndex(1);
			cb1.setEnabled(false);
		}
		else
		if(settings.getCdmExpExt().equals("csv"))
		{
			combo.setSelectedIndex(2);
			cb1.setEnabled(true);
		}
		else
		{
			combo.setSelectedIndex(3);
			cb1.setEnabled(false);      	 
		}

		// Added after the preselection, so setting the initial index does not call the listener.
		combo.addActionListener(new ComboBoxListener());

		msg[0] = panel1;
		msg[1] = panel2;
		msg[2] = panel3;
		// The three panels are passed as the message array, so they appear stacked above the OK
		// and Cancel buttons.
		int ret = JOptionPane.showConfirmDialog(
				comp, msg, local.getBundleStr("Title") + " " + Settings.getBxpVersion().toString() + " - " + 
				local.getBundleStr("exportSettings"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

		// Any answer other than OK, including closing the dialog, writes nothing.
		if (ret == JOptionPane.OK_OPTION) {
			performAll = (rb1.isSelected() == true);
			exportWithTitle = (cb1.isSelected() == true);

			comp.setCursor(Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));

			// reset export file name so user can enter a new
			for (int n=0; n<tours.size(); n++){
				// Clears the stored export path of every tour. createExportFile then sets a new
				// path only for the tours actually written. A cleared tour makes exportTour start
				// from the stored export folder and the tour name.
				Tour tempTour = (Tour)tours.get(n);
				tempTour.setExportFileName(null);
			}

			// openOutTour only logs a header line when tracing is on; it opens no stream.
			try{
				openOutTour();
				Tour tour;
				// export to *.dat
				if (combo.getSelectedItem().equals(formatDat))
				{
					// DAT ignores the scope and header choices: the whole raw buffer goes to one
					// file chosen in saveToursAsDat.
					rb1.setEnabled(false); // all
					rb2.setEnabled(false); // sel
					cb1.setEnabled(false); // details

					lastFormat = FORMAT_DAT;
					saveToursAsDat(comp);
				}
				else
				// export all tours as next format
				if (performAll) {
					// Each tour goes to its own file, named after the tour, in the data directory
					// or its year subfolder. An existing file of that name is overwritten after
					// only a console warning.
					for (int n=0; n<tours.size(); n++){
						tour = (Tour)tours.get(n);
						shipOutTour(tours.get(n));
						// The format is tested again for every tour, and in this branch each write
						// also stores the extension setting right away.
						if (combo.getSelectedItem().equals(formatCsv)) {
							saveTourAsCsv(tour, createExportFile(tour, "csv"));
							settings.setCdmExpExt("csv");
							lastFormat = FORMAT_CSV;
						}
						else if (combo.getSelectedItem().equals(formatTur)){
							saveTourAsTur(tour, createExportFile(tour, "tur"));
							settings.setCdmExpExt("tur");
							lastFormat = FORMAT_TUR;
						}
						else if (combo.getSelectedItem().equals(formatCdm)){
							saveTourAsCdm(tour, createExportFile(tour, "cdm"));
							settings.setCdmExpExt("cdm");
							lastFormat = FORMAT_CDM;
						}
					}

					// The reported folder comes from the first tour's year; tours from other years
					// are written under their own year folders by createExportFile.
					String tmpSaveDir = "";
					if(settings.isCreateDataYearDir())
						tmpSaveDir = settings.getDataDirectory() + File.separator + tours.get(0).getStartDateYear(); 
					else tmpSaveDir = settings.getDataDirectory(); 

					JOptionPane.showMessageDialog(comp, local.getBundleStr("exportConfirm") + tmpSaveDir, 
							local.getBundleStr("Title") + " " + Settings.getBxpVersion().toString() + " - " + 
							local.getBundleStr("exportExport"), JOptionPane.INFORMATION_MESSAGE);                            
				}
				else
				if (selectedRows.length == 0)
					JOptionPane.showMessageDialog(comp, local.getBundleStr("exportNoSelection"), 
							local.getBundleStr("Title") + " " + Settings.getBxpVersion().toString() + " - " + 
							local.getBundleStr("exportExport"), JOptionPane.ERROR_MESSAGE);
				else {
					// Selected rows are used as indexes into tours, in array order. Here the
					// extension setting is left to the switch below.
					for (int n=0; n<selectedRows.length; n++){
						tour = (Tour)tours.get(selectedRows[n]);
						shipOutTour(tour);
						if (combo.getSelectedItem().equals(formatCsv)) {
							saveTourAsCsv(tour, createExportFile(tour, "csv"));
							lastFormat = FORMAT_CSV;
						}
						else if (combo.getSelectedItem().equals(formatTur)){
							saveTourAsTur(tour, createExportFile(tour, "tur"));
							lastFormat = FORMAT_TUR;
						}
						else if (combo.getSelectedItem().equals(formatCdm)){
							saveTourAsCdm(tour, createExportFile(tour, "cdm"));
							lastFormat = FORMAT_CDM;
						}
					}

					// The reported folder uses the year of the first selected tour.
					String tmpSaveDir = "";
					if(settings.isCreateDataYearDir())
						tmpSaveDir = settings.getDataDirectory() + File.separator + tours.get(selectedRows[0]).getStartDateYear(); 
					else tmpSaveDir = settings.getDataDirectory(); 

					JOptionPane.showMessageDialog(comp, local.getBundleStr("exportConfirm") + tmpSaveDir, 
							local.getBundleStr("Title") + " " + Settings.getBxpVersion().toString() + " - " + 
							local.getBundleStr("exportExport"), JOptionPane.INFORMATION_MESSAGE);                            
				}

				// Persists the extension of the format used last, so the next dialog preselects
				// it; while lastFormat is 0 the stored setting stays unchanged.
				switch (lastFormat) {  
				case FORMAT_CSV:  
					settings.setCdmExpExt("csv");
					break;  
				case FORMAT_TUR: 
					settings.setCdmExpExt("tur");
					break;  
				case FORMAT_DAT: 
					settings.setCdmExpExt("dat");
					break;  
				case FORMAT_CDM: 
					settings.setCdmExpExt("cdm");
					break;  
				}
			}
			catch(Exception x){
				x.printStackTrace();
				String msg2 = x.getClass().getName() + ": " + x.getMessage();
				System.err.println(msg2);
				JOptionPane.showMessageDialog(comp, "Data could not be properly saved.\n\n(" + msg2 + ")", local.getBundleStr("progname"), JOptionPane.ERROR_MESSAGE);
				logger.severe("Data could not be properly saved.\n\n(" + msg2 + ")");
			}
			System.out.println(" ");

			comp.setCursor(Cursor.getPredefinedCursor (Cursor.DEFAULT_CURSOR));
		}
	}
	
	/**
	 * Writes one tour as CSV: an optional localized header line from openOutRecord, then one line
	 * per track point from TrackPoint.toCSV, in data-set order. With a trace level above zero, a
	 * summary of the tour values is printed to the console first.
	 */
	public void saveTourAsCsv(Tour tour, File file)
			throws Exception
	{
		Utils.printInfo("\nCSV Export Filter for tour " + tour.getName() + " ===========================", null, null);
		logger.info("CSV Export Filter for tour " + tour.getName());
		
		// The trace output goes through Utils.printInfo as label, value and unit triples and does
		// not affect the file.
		if(settings.getTraceLevel()>0){
			Utils.printInfo("mode", tour.getMode(), null);
			Utils.printInfo("start date", tour.getStartDate(), null);
			Utils.printInfo("start time", tour.getStartTime(), null);
			Utils.printInfo("start odometer", String.valueOf(tour.getOdo()), " km");
			Utils.printInfo("start altitude", String.valueOf(tour.getStartAlt()), " m");
			Utils.printInfo("start pulse", String.valueOf(tour.getStartPulse()), "/min");
			Utils.printInfo("time recorded", tour.getRecTime(), " h:mm:ss");
			Utils.printInfo("distance recorded", String.valueOf(tour.getDist()), " km");
			Utils.printInfo("total height gain", String.valueOf(tour.getAltUp()), " m");
			Utils.printInfo("max alt", String.valueOf(tour.getAltMax()), " m");
			Utils.printInfo("min alt", String.valueOf(tour.getAltMin()), " m");
			Utils.printInfo("max pulse", String.valueOf(tour.getPulseMax()), " bpm");
			Utils.printInfo("min pulse", String.valueOf(tour.getPulseMin()), " bpm");
			Utils.printInfo("average pulse", String.valueOf(tour.getPulseAvg()), " bpm");
			Utils.printInfo("max temp", String.valueOf(tour.getTempMax()), " °C");
			Utils.printInfo("min temp", String.valueOf(tour.getTempMin()), " °C");
			Utils.printInfo("average temp", String.valueOf(tour.getTempAvg()), " °C");
			Utils.printInfo("max power", String.valueOf(tour.getPowerMax()), " Watt");
			Utils.printInfo("average power", String.valueOf(tour.getPowerAvg()), " Watt");
		}

		tourDataSet = tour.getDataSet();

		// Whether the header line is written depends on exportWithTitle, which only
		// getExportParameter sets.
		openOutRecord(file, "CSV");
		for (int i=0;i<tourDataSet.size(); i++){
			TrackPoint tp = (TrackPoint)tourDataSet.get(i);
			outRec.println(tp.toCSV());
		}
		closeOutRecord();
	}

	/**
	 * Writes one tour as sectioned key=value text: CDMParams with version 12, then Biker, Bike,
	 * CCSettings and the Tour summary values. The free-text Note follows, then Marks and
	 * TrackPoints with one line each, each list headed by a commented column line.
	 */
	public void saveTourAsCdm(Tour tour, File file)
	throws Exception
	{
		Utils.printInfo("\nCDM Export Filter for tour " + tour.getName() + " ===========================", null, null);
		logger.info("CDM Export Filter for tour " + tour.getName());

		tourDataSet = tour.getDataSet();
		
		openOutRecord(file, "CDM");

		// println ends lines with the platform line separator, while the leading \n in a section
		// name adds a bare LF that produces the blank line before each section.
		outRec.println("[CDMParams]");
		outRec.println("Version=12");

		outRec.println("\n[Biker]");
		// The biker data here comes from the current settings, not from the tour as in the HTML
		// and TUR writers.
		outRec.println("Lastname="       + settings.getBikerLastname());
		outRec.println("Firstname="      + settings.getBikerFirstname());
		outRec.println("Birthday="       + settings.getBikerBirthday());
		outRec.println("Location="       + settings.getBikerHomelocation());
		outRec.println("Org="            + settings.getBikerOrg());
		outRec.println("PulseUpper1="    + settings.getBikerPulseMax());
		outRec.println("PulseLower1="    + settings.getBikerPulseMin());
		outRec.println("Weight="         + settings.getBikerWeight());
		outRec.println("Height="         + settings.getBikerHeight());

		outRec.println("\n[Bike]");
		outRec.println("Type=" + tour.getEquip());
		// A Hashtable has no defined key order, so the order of the Bike lines can vary between
		// runs; each value is written with toString.
		Hashtable<String, String> bikeData = tour.getBikeData();
		Iterator<String> edIt = bikeData.keySet().iterator();
		while(edIt.hasNext()){
			String key = edIt.next().toString();
			outRec.println(key + "=" + bikeData.get(key).toString());
		}

		// CC working data
		outRec.println("\n[CCSettings]");
		// A LinkedHashMap keeps insertion order, so the CCSettings lines follow the order in which
		// the tour filled the map.
		LinkedHashMap<String, CCSetting> ccSettings = tour.getCCSettings();
		outRec.println("ccDevice=" + tour.getCCDevice());
		Iterator<String> sIt = ccSettings.keySet().iterator();
		while(sIt.hasNext()){
			String key = sIt.next().toString();
			CCSetting ccSet = ccSettings.get(key);
			// A setting with a non-empty unit is written as key=value;unit, so a value 120 with
			// unit kg gives key=120;kg; without a unit it gives key=120.
			if(ccSet.unit.length() != 0)
				outRec.println(key + "=" + ccSet.valueInt + ";" + ccSet.unit);
			else
				outRec.println(key + "=" + ccSet.valueInt);
		}

		outRec.println("\n[Tour]");
		outRec.println("Key="               + tour.getKey());
		outRec.println("Mode="              + tour.getMode());
		outRec.println("Name="              + tour.getName());
		outRec.println("TrainArea="         + tour.getTrainArea());
		outRec.println("StartDate="         + tour.getStartDate());
		outRec.println("StartTime="         + tour.getStartTime());
		outRec.println("StartPoint="        + tour.getStartPoint());
		outRec.println("EndPoint="          + tour.getEndPoint());
		outRec.println("StartOdometer="     + String.valueOf(tour.getOdo()));
		outRec.println("StartAltitude="     + String.valueOf(tour.getStartAlt()));
		outRec.println("StartPulse="        + String.valueOf(tour.getStartPulse()));
		outRec.println("TimeRecorded="      + tour.getRecTime());
		outRec.println("LengthOfTrip="      + tour.getLengthOfTrip());
		outRec.println("Distance="          + String.valueOf(tour.getDist()));
		outRec.println("HeightGain="        + String.valueOf(tour.getAltUp()));
		outRec.println("MaxAltitude="       + String.valueOf(tour.getAltMax()));
		outRec.println("MinAltitude="       + String.valueOf(tour.getAltMin()));
		outRec.println("MaxPulse="          + String.valueOf(tour.getPulseMax()));
		outRec.println("MinPulse="          + String.valueOf(tour.getPulseMin()));
		outRec.println("AveragePulse="      + String.valueOf(tour.getPulseAvg()));
		outRec.println("MaxTemp="           + String.valueOf(tour.getTempMax()));
		outRec.println("MinTemp="           + String.valueOf(tour.getTempMin()));
		outRec.println("AverageTemp="       + String.valueOf(tour.getTempAvg()));
		outRec.println("MaxPower="          + String.valueOf(tour.getPowerMax()));
		outRec.println("AveragePower="      + String.valueOf(tour.getPowerAvg()));
		outRec.println("NumberTrackPoints=" + String.valueOf(tourDataSet.size()));
		outRec.println("NumberMarks="       + String.valueOf(tour.getMarker().size()));
		outRec.println("RecordingInterval=" + String.valueOf(tour.getInterval()));
		outRec.println("CalculatedPower="   + String.valueOf(tour.isCalcBikePower()));

		// The description is printed as one block, so any newlines in it become further lines
		// inside the Note section.
		outRec.println("\n[Note]");
		outRec.println(tour.getDesc());

		outRec.println("\n[Marks]");
		// The bundle headers lose their <br> tags, and their semicolons become tabs, so a header
		// a;b<br>c is written as #, a blank, a, a tab, then bc.
		String markerHeader = local.getBundleStr("markerHeader").replaceAll("<br>",""); // header has <br> in str
		outRec.println("# " + markerHeader.replace(';', '\t'));

		Iterator<Marker> itM = tour.getMarker().iterator();
		while(itM.hasNext()){
			Marker nextMarker = (Marker)itM.next();
			outRec.println(nextMarker.toCDM());
		}

		outRec.println("\n[TrackPoints]");
		String tourDataSetHeader = local.getBundleStr("tourDataSetHeader").replaceAll("<br>",""); // header has <br> in str
		outRec.println("# " + tourDataSetHeader.replace(';', '\t'));

		for (int i=0;i<tourDataSet.size(); i++) {
			TrackPoint tp = (TrackPoint)tourDataSet.get(i);
			outRec.println(tp.toCDM());
		}
		closeOutRecord();
	}

	public void saveTourAsHtm(Tour tour, File file)
	throws Exception
	{
		// A fixed US format with exactly one decimal digit and a dot as separator, used for the
		// speed, rise and fall values: 23.46 is written as 23.5 and 20 as 20.0.
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
		nf.setMinimumFractionDigits(1);
		nf.setMaximumFractionDigits(1);

		Utils.printInfo("\nHTML Export Filter for tour " + tour.getName() + " ===========================", null, null);
		logger.info("HTML Export Filter for tour " + tour.getName());

		tourDataSet = tour.getDataSet();
		openOutRecord(file, "HTM");

		outRec.println("<html>");
		outRec.println("<head>");
		outRec.println("  <meta content=\"text/html; charset=ISO-8859-1\" http-equiv=\"content-type\">");
		outRec.println("  <title>dalvaTec " + local.getBundleStr("exportDoc") + ": " + 
				tour.getName() + " " + tour.getStartDate(loc) + " " + tour.getStartTime(loc) + "</title>");
		outRec.println("  <meta content=\"" + local.getBundleStr("link2homeSite") + "\" name=\"John Doe &amp; Jane Roe\">");
		outRec.println("  <meta content=\"Documentation created by bikeXperince\" copyright=\"Copyright " + Settings.getCopyright() + "\">");

		// background page
		outRec.println("</head>");
		outRec.println("<body style=\"color: rgb(0, 0, 0); background-color: rgb(225, 225, 225);\" alink=\"#000099\" link=\"#000099\" vlink=\"#990099\">");

		// Headline with Icon
		outRec.println("<table style=\"text-align: left; width: 100%;\" border=\"0\" cellpadding=\"10\" cellspacing=\"0\">");
		outRec.println("  <tbody>");
		outRec.println("    <tr>");
		outRec.println("      <td>");
		outRec.println("      <span style=\"text-decoration: underline;\"><a href=\"" + local.getBundleStr("link2homeSite") + "\">");
		outRec.println("      <img style=\"border: 0px solid ; width: 100px; height: 100px;\" alt=\"dalvaTec\"");
		outRec.println("           title=\"dalvaTec\" src=\"http://www.tourexport.example/img/bxpLarge.gif\"><a name=\"Top\"></a></span></td>");
		outRec.println("      <td style=\"text-align: center; color: rgb(0, 121, 189);\">");
		outRec.println("      <h1>" + local.getBundleStr("exportDoc") + " by&nbsp;dalvaTec</h1><br>");
		outRec.println("      <h2>Name: " + tour.getName() + "</h2>");
		outRec.println("      </td>");
		outRec.println("    </tr>");
		outRec.println("  </tbody>");
		outRec.println("</table>");

		outRec.println("<br>");

		// link panel
		outRec.println("<a href=\"#Tourinfo\">" + local.getBundleStr("cte.Pane.TitleTourInfo") + "</a><br>");
		outRec.println("<a href=\"#Biker\">" + local.getBundleStr("cte.Pane.TitleTourBiker") + "</a><br>");
		outRec.println("<a href=\"#Values\">" + local.getBundleStr("cte.Pane.TitleTourValues") + "</a><br>");
		outRec.println("<a href=\"#Statistics\">" + local.getBundleStr("menuTabPaneTourEval") + "</a><br>");
		outRec.println("<a href=\"#Diagrams\">" + local.getBundleStr("menuTabPaneTourDiagram") + "</a><br>");
		outRec.println("<a href=\"#Marks\">" + local.getBundleStr("exportMarks") + "</a><br>");
		outRec.println("<a href=\"#Trackpoints\">" + local.getBundleStr("exportTrackpoints") + "</a><br>");

		// Tour Info Panel
		outRec.println("<hr style=\"width: 100%; height: 2px;\">");
		// Each h2 carries a named anchor matching one of the seven links above, so renaming one
		// means changing the matching link too.
		outRec.println("<h2 style=\"color: rgb(0, 121, 189);\"><a name=\"Tourinfo\"></a>" + local.getBundleStr("cte.Pane.TitleTourInfo") + "</h2>");
		outRec.println("<table style=\"text-align: left; width: 100%;\" border=\"1\" cellpadding=\"5\" cellspacing=\"0\">");
		outRec.println("  <tbody>");
		outRec.println("    <tr>");
		outRec.println("      <td>");
		outRec.println("      <table style=\"text-align: left; width: 100%;\" border=\"0\" cellpadding=\"1\" cellspacing=\"0\">");
		outRec.println("        <tbody>");
		outRec.println("          <tr>");

		// Each row holds three label/value pairs. The first two calls pass true, adding a 15 px
		// spacer cell, and the last passes false, so a row has 3+3+2 = 8 cells. The description
		// row below matches that with one label cell and colspan 7.
		createHtmlTourfield(local.getBundleStr("cte.Tour.Name"), "125", tour.getName(), true);
		createHtmlTourfield(local.getBundleStr("cte.Tour.StartDate"), "125", tour.getStartDate(loc), true);
		createHtmlTourfield(local.getBundleStr("cte.Tour.StartTime"), "125", tour.getStartTime(loc), false);

		outRec.println("          </tr>");
		outRec.println("          <tr>");

		createHtmlTourfield(local.getBundleStr("cte.Tour.Mode"), "125", tour.getMode(), true);
		createHtmlTourfield(local.getBundleStr("cte.Tour.TrainArea"), "125", tour.getTrainArea(), true);
		createHtmlTourfield(local.getBundleStr("cte.Tour.Key"), "125", tour.getKey(), false);

		outRec.println("          </tr>");
		outRec.println("          <tr>");

		createHtmlTourfield(local.getBundleStr("cte.Tour.StartPoint"), "125", tour.getStartPoint(), true);
		createHtmlTourfield(local.getBundleStr("cte.Tour.EndPoint"), "125", tour.getEndPoint(), true);
		createHtmlTourfield(local.getBundleStr("cte.Tour.StartOdometer"), "125", String.valueOf(tour.getOdo()), false);

		outRec.println("          </tr>");
		outRec.println("          <tr>");

		createHtmlTourfield(local.getBundleStr("cte.Tour.Distance"), "125", String.valueOf(tour.getDist()), true);
		createHtmlTourfield(local.getBundleStr("cte.Tour.TimeRecorded"), "125", tour.getRecTime(loc), true);
		createHtmlTourfield(local.getBundleStr("cte.Tour.LengthOfTrip"), "125", tour.getLengthOfTrip(loc), false);

		outRec.println("          </tr>");
		outRec.println("          <tr>");

		outRec.println("            <td style=\"font-weight: bold; width: 125px;\">" + local.getBundleStr("exportDesc") + ":</td>");
		outRec.println("            <td colspan=\"7\" rowspan=\"1\">" + tour.getDesc() + "</td>");

		outRec.println("          </tr>");
		outRec.println("        </tbody>");
		outRec.println("      </table>");
		outRec.println("      </td>");
		outRec.println("    </tr>");
		outRec.println("  </tbody>");
		outRec.println("</table>");

		// Tour Biker Panel
		outRec.println("<hr style=\"width: 100%; height: 2px;\">");
		outRec.println("<h2 style=\"color: rgb(0, 121, 189);\"><a name=\"Biker\"></a>" + local.getBundleStr("cte.Pane.TitleTourBiker") + "</h2>");
		outRec.println("<table style=\"text-align: left; width: 100%;\" border=\"1\" cellpadding=\"5\" cellspacing=\"0\">");
		outRec.println("  <tbody>");
		outRec.println("    <tr>");
		outRec.println("      <td>");
		outRec.println("      <table style=\"text-align: left; width: 100%;\" border=\"0\" cellpadding=\"1\" cellspacing=\"0\">");
		outRec.println("        <tbody>");
		outRec.println("          <tr>");

		// The biker values here come from the tour, unlike the CDM writer, which uses the
		// settings.
		createHtmlTourfield(local.getBundleStr("cte.Biker.Lastname"), "125", tour.getBikerLastname(), true);
		createHtmlTourfield(local.getBundleStr("cte.Biker.Firstname"), "125", tour.getBikerFirstname(), true);
		createHtmlTourfield(local.getBundleStr("cte.Biker.Birthday"), "125", tour.getBikerBirthday(), false);

		outRec.println("          </tr>");
		outRec.println("          <tr>");

		createHtmlTourfield(local.getBundleStr("cte.Biker.Location"), "125", tour.getBikerHomelocation(), true);
		createHtmlTourfield(local.getBundleStr("cte.Biker.PulseUpper1"), "125", String.valueOf(tour.getBikerPulseMax()), true);
		createHtmlTourfield(local.getBundleStr("cte.Biker.PulseLower1"), "125", String.valueOf(tour.getBikerPulseMin()), false);

		outRec.println("          </tr>");
		outRec.println("          <tr>");

		createHtmlTourfield(local.getBundleStr("cte.Biker.Weight"), "125", String.valueOf(tour.getBikerWeight()), true);
		createHtmlTourfield(local.getBundleStr("cte.Biker.Height"), "125", String.valueOf(tour.getBikerHeight()), true);
		createHtmlTourfield(local.getBundleStr("cte.Biker.Org"), "125", tour.getBikerOrg(), false);

		outRec.println("          </tr>");
		outRec.println("          <tr>");

		createHtmlTourfield(local.getBundleStr("cte.Bike.Type"), "125", tour.getEquip(), true);

		outRec.println("          </tr>");
		outRec.println("        </tbody>");
		outRec.println("      </table>");
		outRec.println("      </td>");
		outRec.println("    </tr>");
		outRec.println("  </tbody>");
		outRec.println("</table>");

		// Tour Values Panel
		outRec.println("<hr style=\"width: 100%; height: 2px;\">");
		outRec.println("<h2 style=\"color: rgb(0, 121, 189);\"><a name=\"Values\"></a>" + local.getBundleStr("cte.Pane.TitleTourValues") + "</h2>");
		outRec.println("<table style=\"text-align: left; width: 100%;\" border=\"1\" cellpadding=\"5\" cellspacing=\"0\">");
		outRec.println("  <tbody>");
		outRec.println("    <tr>");
		outRec.println("      <td style=\"font-weight: bold; color: rgb(0, 121, 189);\">" + local.getBundleStr("cte.Border.TitleTourValueAlt") + "</td>");
		outRec.println("      <td style=\"font-weight: bold; color: rgb(0, 121, 189);\">" + local.getBundleStr("cte.Border.TitleTourValuePulse") + "</td>");
		outRec.println("      <td style=\"font-weight: bold; color: rgb(0, 121, 189);\">" + local.getBundleStr("cte.Border.TitleTourValueTemp") + "</td>");
		outRec.println("    </tr>");
		outRec.println("    <tr>");
		outRec.println("      <td>");
		outRec.println("      <table style=\"text-align: left; width: 100%;\" border=\"0\" cellpadding=\"1\" cellspacing=\"0\">");
		outRec.println("        <tbody>");
		outRec.println("          <tr>");

		createHtmlTourfield(local.getBundleStr("cte.Tour.ValueStart"), "75", String.valueOf(tour.getStartAlt()), true);
		createHtmlTourfield(local.getBundleStr("cte.Tour.ValueMax"), "75", String.valueOf(tour.getAltMax()), true);

		outRec.println("          </tr>");
		outRec.println("          <tr>");

		createHtmlTourfield(local.getBundleStr("cte.Tour.ValueUp"), "75", String.valueOf(tour.getAltUp()), true);
		createHtmlTourfield(local.getBundleStr("cte.Tour.ValueMin"), "75", String.valueOf(tour.getAltMin()), true);

		outRec.println("          </tr>");
		outRec.println("          <tr>");

		createHtmlTourfield(local.getBundleStr("cte.Tour.ValueDown"), "75", String.valueOf(tour.getAltDown()), true);
		// The altitude difference is computed as maximum minus minimum altitude, the same value
		// the TUR header writes.
		createHtmlTourfield(local.getBundleStr("cte.Tour.ValueDiff"), "75", String.valueOf(tour.getAltMax() - tour.getAltMin()), true);

		outRec.println("          </tr>");
		outRec.println("        </tbody>");
		outRec.println("      </table>");
		outRec.println("      </td>");
		outRec.println("      <td>");
		outRec.println("      <table style=\"text-align: left; margin-left: 0px; width: 100%;\" border=\"0\" cellpadding=\"1\" cellspacing=\"0\">");
		outRec.println("        <tbody>");
		outRec.println("          <tr>");

		createHtmlTourfield(local.getBundleStr("cte.Tour.ValueMax"), "75", String.valueOf(tour.getPulseMax()), true);

		outRec.println("          </tr>");
		outRec.println("          <tr>");

		createHtmlTourfield(local.getBundleStr("cte.Tour.ValueMin"), "75", String.valueOf(tour.getPulseMin()), true);

		outRec.println("          </tr>");
		outRec.println("          <tr>");

		createHtmlTourfield(local.getBundleStr("cte.Tour.ValueAvg"), "75", String.valueOf(tour.getPulseAvg()), true);

		outRec.println("          </tr>");
		outRec.println("        </tbody>");
		outRec.println("      </table>");
		outRec.println("      </td>");
		outRec.println("      <td>");
		outRec.println("      <table style=\"text-align: left; margin-left: 0px; width: 100%;\" border=\"0\" cellpadding=\"1\" cellspacing=\"0\">");
		outRec.println("        <tbody>");
		outRec.println("          <tr>");

		createHtmlTourfield(local.getBundleStr("cte.Tour.ValueMax"), "75", String.valueOf(tour.getTempMax()), true);

		outRec.println("          </tr>");
		outRec.println("          <tr>");

		createHtmlTourfield(local.getBundleStr("cte.Tour.ValueMin"), "75", String.valueOf(tour.getTempMin()), true);

		outRec.println("          </tr>");
		outRec.println("          <tr>");

		createHtmlTourfield(local.getBundleStr("cte.Tour.ValueAvg"), "75", String.valueOf(tour.getTempAvg()), true);

		outRec.println("          </tr>");
		outRec.println("        </tbody>");
		outRec.println("      </table>");
		outRec.println("      </td>");
		outRec.println("    </tr>");
		outRec.println("  </tbody>");
		outRec.println("</table>");

		outRec.println("<br>");

		// The second values table has five columns for speed, rise, fall, power and cadence, each
		// a nested table of maximum and average. Speed, rise and fall go through nf, while power
		// and cadence use String.valueOf.
		outRec.println("<table style=\"text-align: left; width: 100%;\" border=\"1\" cellpadding=\"5\" cellspacing=\"0\">");
		outRec.println("  <tbody>");
		outRec.println("    <tr>");
		outRec.println("      <td style=\"font-weight: bold; color: rgb(0, 121, 189);\">" + local.getBundleStr("cte.Border.TitleTourValueSpeed") + "</td>");
		outRec.println("      <td style=\"font-weight: bold; color: rgb(0, 121, 189);\">" + local.getBundleStr("cte.Border.TitleTourValueGradUp") + "</td>");
		outRec.println("      <td style=\"font-weight: bold; color: rgb(0, 121, 189);\">" + local.getBundleStr("cte.Border.TitleTourValueGradDown") + "</td>");
		outRec.println("      <td style=\"font-weight: bold; color: rgb(0, 121, 189);\">" + local.getBundleStr("cte.Border.TitleTourValuePower") + "</td>");
		outRec.println("      <td style=\"font-weight: bold; color: rgb(0, 121, 189);\">" + local.getBundleStr("cte.Border.TitleTourValueCad") + "</td>");
		outRec.println("    </tr>");
		outRec.println("    <tr>");
		outRec.println("      <td>");
		outRec.println("      <table style=\"text-align: left; width: 100%;\" border=\"0\" cellpadding=\"1\" cellspacing=\"0\">");
		outRec.println("        <tbody>");
		outRec.println("          <tr>");

		createHtmlTourfield(local.getBundleStr("cte.Tour.ValueMax"), "75", nf.format(tour.getSpeedMax()), true);

		outRec.println("          </tr>");
		outRec.println("          <tr>");

		createHtmlTourfield(local.getBundleStr("cte.Tour.ValueAvg"), "75", nf.format(tour.getSpeedAvg()), true);

		outRec.println("          </tr>");
		outRec.println("        </tbody>");
		outRec.println("      </table>");
		outRec.println("      </td>");
		outRec.println("      <td>");
		outRec.println("      <table style=\"text-align: left; width: 100%;\" border=\"0\" cellpadding=\"1\" cellspacing=\"0\">");
		outRec.println("        <tbody>");
		outRec.println("          <tr>");

		createHtmlTourfield(local.getBundleStr("cte.Tour.ValueMax"), "75", nf.format(tour.getRiseMax()), true);

		outRec.println("          </tr>");
		outRec.println("          <tr>");

		createHtmlTourfield(local.getBundleStr("cte.Tour.ValueAvg"), "75", nf.format(tour.getRiseAvg()), true);

		outRec.println("          </tr>");
		outRec.println("        </tbody>");
		outRec.println("      </table>");
		outRec.println("      </td>");
		outRec.println("      <td>");
		outRec.println("      <table style=\"text-align: left; width: 100%;\" border=\"0\" cellpadding=\"1\" cellspacing=\"0\">");
		outRec.println("        <tbody>");
		outRec.println("          <tr>");

		createHtmlTourfield(local.getBundleStr("cte.Tour.ValueMax"), "75", nf.format(tour.getFallMax()), true);

		outRec.println("          </tr>");
		outRec.println("          <tr>");

		createHtmlTourfield(local.getBundleStr("cte.Tour.ValueAvg"), "75", nf.format(tour.getFallAvg()), true);

		outRec.println("          </tr>");
		outRec.println("        </tbody>");
		outRec.println("      </table>");
		outRec.println("      </td>");
		outRec.println("      <td>");
		outRec.println("      <table style=\"text-align: left; width: 100%;\" border=\"0\" cellpadding=\"1\" cellspacing=\"0\">");
		outRec.println("        <tbody>");
		outRec.println("          <tr>");

		createHtmlTourfield(local.getBundleStr("cte.Tour.ValueMax"), "75", String.valueOf(tour.getPowerMax()), true);

		outRec.println("          </tr>");
		outRec.println("          <tr>");

		createHtmlTourfield(local.getBundleStr("cte.Tour.ValueAvg"), "75", String.valueOf(tour.getPowerAvg()), true);

		outRec.println("          </tr>");
		outRec.println("        </tbody>");
		outRec.println("      </table>");
		outRec.println("      </td>");
		outRec.println("      <td>");
		outRec.println("      <table style=\"text-align: left; width: 100%;\" border=\"0\" cellpadding=\"1\" cellspacing=\"0\">");
		outRec.println("        <tbody>");
		outRec.println("          <tr>");

		createHtmlTourfield(local.getBundleStr("cte.Tour.ValueMax"), "75", String.valueOf(tour.getCadenceMax()), true);

		outRec.println("          </tr>");
		outRec.println("          <tr>");

		createHtmlTourfield(local.getBundleStr("cte.Tour.ValueAvg"), "75", String.valueOf(tour.getCadenceAvg()), true);

		outRec.println("          </tr>");
		outRec.println("        </tbody>");
		outRec.println("      </table>");
		outRec.println("      </td>");
		outRec.println("    </tr>");
		outRec.println("  </tbody>");
		outRec.println("</table>");

		// Tour Statistic Panel
		outRec.println("<hr style=\"width: 100%; height: 2px;\">");
		outRec.println("<h2 style=\"color: rgb(0, 121, 189);\"><a name=\"Statistics\"></a>" + local.getBundleStr("menuTabPaneTourEval") + "</h2>");
		outRec.println("<table style=\"text-align: left; width: 100%;\" border=\"1\" cellpadding=\"10\" cellspacing=\"0\">");
		outRec.println("  <tbody>");
		outRec.println("    <tr>");
		outRec.println("      <td style=\"text-align: center; vertical-align: middle;\">");
		// The statistics and diagram images are referenced by relative name, the tour name plus
		// _stat.png or _diag.png, so they must sit next to the HTML file. This method writes only
		// the reference, and the alt text shows when an image is absent.
		outRec.println("      <img alt=\"ERROR: File not found.\" src=\"" + 
				tour.getName() + "_stat.png\"><br>");
		outRec.println("      </td>");
		outRec.println("    </tr>");
		outRec.println("  </tbody>");
		outRec.println("</table>");

		// Tour Diagram Panel
		outRec.println("<hr style=\"width: 100%; height: 2px;\">");
		outRec.println("<h2 style=\"color: rgb(0, 121, 189);\"><a name=\"Diagrams\"></a>" + local.getBundleStr("menuTabPaneTourDiagram") + "</h2>");
		outRec.println("<table style=\"text-align: left; width: 100%;\" border=\"1\" cellpadding=\"10\" cellspacing=\"0\">");
		outRec.println("  <tbody>");
		outRec.println("    <tr>");
		outRec.println("      <td style=\"text-align: center; vertical-align: middle;\">");
		outRec.println("      <img alt=\"ERROR: File not found.\" src=\"" + 
				tour.getName() + "_diag.png\"><br>");
		outRec.println("      </td>");
		outRec.println("    </tr>");
		outRec.println("  </tbody>");
		outRec.println("</table>");

		// Tour Marker Panel
		outRec.println("<hr style=\"width: 100%; height: 2px;\">");
		outRec.println("<h2 style=\"color: rgb(0, 121, 189);\"><a name=\"Marks\"></a>" + local.getBundleStr("exportMarks") + "</h2>");
		outRec.println("<table style=\"text-align: left; width: 100%;\" border=\"1\" cellpadding=\"1\" cellspacing=\"0\">");
		outRec.println("  <tbody>");
		outRec.println("    <tr>");

		String[] markerHeader = local.getBundleStr("markerHeader").split(";");
		// markerHeader must hold at least nine semicolon-separated entries, or this loop throws
		// ArrayIndexOutOfBoundsException; any extra entries are ignored.
		final int MARKER_FIELDS = 9; // number of marker header columns
		for (int i=0; i<MARKER_FIELDS; i++)
			outRec.println("      <td style=\"font-weight: bold; color: rgb(0, 121, 189);\">" + markerHeader[i] + "</td>");

		// Each marker row consists of the cells returned by Marker.toHTM, wrapped in a tr element.
		Iterator<Marker> sIt = tour.getMarker().iterator();
		while(sIt.hasNext()){
			outRec.println("    <tr>");
			Marker nextMarker = (Marker)sIt.next();
			outRec.println("      " + nextMarker.toHTM());
			outRec.println("    </tr>");
		}
		outRec.println("  </tbody>");
		outRec.println("</table>");

		// Tour DataSet Panel
		outRec.println("<hr style=\"width: 100%; height: 2px;\">");
		outRec.println("<h2 style=\"color: rgb(0, 121, 189);\"><a name=\"Trackpoints\"></a>" + local.getBundleStr("exportTrackpoints") + "</h2>");
		outRec.println("<table style=\"text-align: left; width: 100%;\" border=\"1\" cellpadding=\"1\" cellspacing=\"0\">");
		outRec.println("  <tbody>");
		outRec.println("    <tr>");

		String[] tourDataSetHeader = local.getBundleStr("tourDataSetHeader").split(";");
		// tourDataSetHeader must hold at least eleven semicolon-separated entries, or the loop
		// throws ArrayIndexOutOfBoundsException; any extra entries are ignored.
		final int POINTS_FIELDS = 11; // number of track point header columns
		for (int i=0; i<POINTS_FIELDS; i++)
			outRec.println("      <td style=\"font-weight: bold; color: rgb(0, 121, 189);\">" + tourDataSetHeader[i] + "</td>");
		outRec.println("    </tr>");
		// One table row per track point, with its cells from TrackPoint.toHTM, in data-set order.
		for (int i=0;i<tourDataSet.size(); i++){
			outRec.println("    <tr>");
			TrackPoint tp = (TrackPoint)tourDataSet.get(i);
			outRec.println("      " + tp.toHTM());
			outRec.println("    </tr>");
		}

		outRec.println("  </tbody>");
		outRec.println("</table>");
		outRec.println("<br>");
		outRec.println("<small>&copy; " + Settings.getCopyright() + ", dalvaTec HTML Export &nbsp;" + Settings.getBxpVersion() + "</small><br>");
		outRec.println("</body>");
		outRec.println("</html>");

		closeOutRecord();
	}

	/**
	 * Emits a bold label cell of the given pixel width with a trailing colon, then the value cell.
	 * A 15 px spacer cell follows only when lastCol is true; callers pass false for the final pair
	 * of a row.
	 */
	private void createHtmlTourfield(String lable, String width, String value, boolean lastCol){
		outRec.println("            <td style=\"font-weight: bold; width: " + width + "px;\">" + lable + ":</td>");
		outRec.println("            <td>" + value + "</td>");
		if(lastCol)
			outRec.println("            <td style=\"width: 15px;\"></td>");
	}
	
	/**
	 * Writes one tour in the TUR layout. It starts with a fixed sequence of header lines:
	 * identification, tour text, summary values, sport settings, biker, bike, odometer totals and
	 * reserve lines. Then come the track point count and raw bytes, then the marker count with
	 * each marker's time and text. Every text record ends in a single LF written by
	 * shipOutTurRecord, whatever the platform line separator.
	 */
	public void saveTourAsTur(Tour tour, File file)
		throws Exception
	{
		try {
			Utils.printInfo("\nTUR Export Filter for tour " + tour.getName() + " ===========================", null, null);
			logger.info("TUR Export Filter for tour " + tour.getName());
			
			// Overwriting only logs a warning here; callers decide whether to ask first.
			if (file.exists()){
				System.err.println("\nWarning: Overwriting TUR-file " + file.getPath());
				logger.info("Warning: Overwriting TUR-file " + file.getPath());
			}
			
			// create print stream
			outRec = new PrintStream(new FileOutputStream(file));

			// Tour-Header
			shipOutTurRecord("HACtronic - Tour");
			shipOutTurRecord("3");  // TUR-Version, immer 3
			// The device line is 0 for the modes Run and Ski. Otherwise it is 1 when the device
			// name equals the first tested value or starts with the second, and 2 in any other
			// case.
			if (tour.getMode().equals("Run") | tour.getMode().equals("Ski"))
				shipOutTurRecord("0");
			else
				if (tour.getCCDevice().equals("HAC4") | tour.getCCDevice().startsWith("Polar"))
					shipOutTurRecord("1");
				else
					shipOutTurRecord("2");
			shipOutTurRecord("0");  // immer 0
			shipOutTurRecord(tour.getName()); // "Start" (R)
			shipOutTurRecord(tour.getStartPoint()); // "Ziel" (R)
			shipOutTurRecord(tour.getEndPoint()); // "Wetter" (R)
			shipOutTurRecord(tour.getStartDate()); // Datum (R)
			shipOutTurRecord(tour.getStartTime().substring(0, 5)); // Uhrzeit (0: unbekannt, z.B. hh:mm) (R)
			// Tourbeschreibung
			int descDs = (tour.getDesc().length() > 0) ? 1 : 0;
			// The description line count is 1 for non-empty text plus one per newline, so a,
			// newline, b gives 2. Empty text gives 0, and no text record follows.
			for (int i=0;i<tour.getDesc().length(); i++){
				if (tour.getDesc().charAt(i) == '\n') descDs++;
			}
			shipOutTurRecord(descDs); // Anzahl Zeilen
			if (tour.getDesc().length() > 0)
				shipOutTurRecord(tour.getDesc());  // Beschreibung wenn Laenge>0, mehrzeilig mit \n am Satzende
			// The distance in km times 100, rounded: 12.345 km gives 1234.5, rounded to 1235, that
			// is units of 10 m.
			shipOutTurRecord(Math.round(tour.getDist() * 100)); // Entfernung in Metern / 10 (R)
			shipOutTurRecord(tour.getLengthOfTripInSec());      // Fahrzeit in Sekunden (R)
			shipOutTurRecord("00A696C0");          // hexa: immer 00A696C0
			shipOutTurRecord(tour.getAltMax());    // Hoehe ueber NN max (R)
			shipOutTurRecord(tour.getAltMax() - tour.getAltMin());     // Hoehenunterschied (R)
			shipOutTurRecord("0.0");               // maximaler Neigungswinkel, SRM?
			shipOutTurRecord(tour.getRiseAvg());   // mittlere Steigung in % (R)
			shipOutTurRecord(tour.getSpeedAvg());  // Durchschnittsgeschw. in km/h (R)
			shipOutTurRecord(tour.getTempAvg());   // Temperatur mittel (0: unbekannt) (R)
			shipOutTurRecord(tour.getPulseAvg());  // Puls mittel (0: unbekannt) (R)
			// Each mode writes exactly two lines so the following fields keep their positions; a
			// mode not listed writes 0 and 0.
			if (tour.getMode().equals("Bike")){
				shipOutTurRecord("0");          // RDV
				shipOutTurRecord("2");          // SportArt: Radfahrer
			}
			else if (tour.getMode().equals("Bike2")){
				shipOutTurRecord("-1");          // RDV
				shipOutTurRecord("2");          // SportArt: Radfahrer
			}
			else if (tour.getMode().equals("Run")){
				shipOutTurRecord("0");
				shipOutTurRecord("0"); // Unbekannt?
			}
			else if (tour.getMode().equals("Ski")){
				shipOutTurRecord("-1");          // RDV
				shipOutTurRecord("1");          // SportArt: Ski? immer 0 bei untersch. Werten
			}
			else if (tour.getMode().equals("Ski/Bike")){
				shipOutTurRecord("0");          // RDV
				shipOutTurRecord("2");          // SportArt: Radfahrer
			}
			else{
				shipOutTurRecord("0");          // RDV
				shipOutTurRecord("0");
			}
			shipOutTurRecord("1");     //Aufzeichnungsintervall
			// The start time in seconds is cast to int, so a value beyond the int range wraps.
			shipOutTurRecord((int)tour.getStartDateTimeInSec());     //Startzeitpunkt in Sekunden UTC (R)
			// The reserve lines are the literal word Reserve, six here and ten after the odometer
			// block.
			for (int i=0;i<6;i++) shipOutTurRecord("Reserve"); //Reserve
			// Biker
			shipOutTurRecord(tour.getBikerLastname());     // Biker Nachname
			shipOutTurRecord(tour.getBikerFirstname());    // Biker Vorname
			shipOutTurRecord(tour.getBikerBirthday());     // Biker Geburtsdatum
			shipOutTurRecord(tour.getBikerOrg());          // Biker Organisation
			shipOutTurRecord(Math.round(tour.getBikerWeight())); // Biker Gewicht
			shipOutTurRecord(tour.getBikerPulseMax());     // Biker Puls oben
			shipOutTurRecord(tour.getBikerPulseMin());     // Biker Puls unten
			// Bike
			shipOutTurRecord(tour.getEquip());             // Bike Beschreibung
			shipOutTurRecord(Math.round(tour.getBikeMass()));  // Bike Gewicht
			// The odometer block has four lines: total distance divided by 1000 with integer
			// division (12345678 gives 12345), total time, height gain, and height loss, which is
			// 0 when its key is missing. Bike and Ski/Bike read the plain keys; Bike2 reads the
			// keys ending in 2 when ccDevTotalDist2 exists; every other case uses the plain keys.
			// In each case the distance, time and gain keys must be present, since a missing one
			// yields a null CCSetting.
			if (tour.getMode().equals("Bike") | tour.getMode().equals("Ski/Bike")){
				CCSetting ccSet = (CCSetting)tour.getCCSettings().get("ccDevTotalDist");
				shipOutTurRecord(ccSet.valueInt/1000);     // KM-Stand alt
				ccSet = (CCSetting)tour.getCCSettings().get("ccDevTotalTime");
				shipOutTurRecord(ccSet.valueInt);
				ccSet = (CCSetting)tour.getCCSettings().get("ccDevTotalHeightGain");
				shipOutTurRecord(ccSet.valueInt);
				if (tour.getCCSettings().containsKey("ccDevTotalHeightLoss"))
				{
					ccSet = (CCSetting)tour.getCCSettings().get("ccDevTotalHeightLoss");
					shipOutTurRecord(ccSet.valueInt);
				}
				else
					shipOutTurRecord(0);
			}
			else if (tour.getMode().equals("Bike2") && tour.getCCSettings().containsKey("ccDevTotalDist2")){
				CCSetting ccSet = (CCSetting)tour.getCCSettings().get("ccDevTotalDist2");
				shipOutTurRecord(ccSet.valueInt/1000);     // KM-Stand alt
				ccSet = (CCSetting)tour.getCCSettings().get("ccDevTotalTime2");
				shipOutTurRecord(ccSet.valueInt);
				ccSet = (CCSetting)tour.getCCSettings().get("ccDevTotalHeightGain2");
				shipOutTurRecord(ccSet.valueInt);
				if (tour.getCCSettings().containsKey("ccDevTotalHeightLoss2"))
				{
					ccSet = (CCSetting)tour.getCCSettings().get("ccDevTotalHeightLoss2");
					shipOutTurRecord(ccSet.valueInt);
				}
				else
					shipOutTurRecord(0);	
			}
			else{
				CCSetting ccSet = (CCSetting)tour.getCCSettings().get("ccDevTotalDist");
				shipOutTurRecord(ccSet.valueInt/1000);     // KM-Stand alt
				ccSet = (CCSetting)tour.getCCSettings().get("ccDevTotalTime");
				shipOutTurRecord(ccSet.valueInt);
				ccSet = (CCSetting)tour.getCCSettings().get("ccDevTotalHeightGain");
				shipOutTurRecord(ccSet.valueInt);
				if (tour.getCCSettings().containsKey("ccDevTotalHeightLoss"))
				{
					ccSet = (CCSetting)tour.getCCSettings().get("ccDevTotalHeightLoss");
					shipOutTurRecord(ccSet.valueInt);
				}
				else
					shipOutTurRecord(0);
			}
			for (int i=0;i<10;i++) shipOutTurRecord("Reserve"); // Reserve

			// Tour-Daten
			tourDataSet = tour.getDataSet();
			// After the record count, the bytes that toTUR builds from each point and the tour
			// start in seconds are written back to back with no separator, and one LF closes the
			// block.
			int numTourDataSet = tourDataSet.size();
			shipOutTurRecord(numTourDataSet); // Anzahl Datensaetze (R)
			for (int i=0;i<tourDataSet.size(); i++){
				TrackPoint tp = (TrackPoint)tourDataSet.get(i);
				outRec.write(tp.toTUR(tour.getStartDateTimeInSec()));
			}
			outRec.write('\n'); // Ergaenzung zur TUR-Datei, LF (hex 0A) am Ende antraegt 

			// Tour-Marker
			shipOutTurRecord(tour.getMarker().size()); // Anzahl Marker (R)
			Iterator<Marker> sIt = tour.getMarker().iterator();
			while(sIt.hasNext()){
				Marker nextMarker = (Marker)sIt.next();
				shipOutTurRecord(nextMarker.getTime()); // Zeit in Sekunden (R)
				shipOutTurRecord(nextMarker.toString());
			}
			if(outRec != null) outRec.close();  // TUR-Datei schliessen
		}
		catch (IOException ex) {throw ex;}
	}

	/**
	 * Writes the raw byte buffer to a DAT file picked in a save dialog that starts in the raw-data
	 * folder. The chosen name is used as typed, with no extension added. An existing file is
	 * overwritten after a console warning, and a message shows the path afterwards. Cancel writes
	 * nothing, and I/O errors pass to the caller.
	 */
	public void saveToursAsDat(Component comp)
		throws Exception
	{
		try {

			Utils.printInfo("\nDAT Export Filter ===========================", null, null);

			File datFile = null;
			JFileChooser chooser = new JFileChooser(settings.getCdmRawDir());
			chooser.setDialogTitle(local.getBundleStr("Title") + " - " + local.getBundleStr("fileChooserSaveTitle"));
			PgmFileFilter filter = new PgmFileFilter();
			filter.addExtension("dat");
			filter.setDescription(local.getBundleStr("fileExt.hacDesc"));
			chooser.setFileFilter(filter);

			if (JFileChooser.APPROVE_OPTION == chooser.showSaveDialog(comp)){
				datFile = chooser.getSelectedFile();
				if (datFile.exists()){
					System.err.println("\nWarning: Overwriting DAT-file " + datFile.getName());
				}
				logger.info("DAT Export Filter for RAW Data " + datFile.getName());
				// The buffer size equals recordLength, which must be positive. Exactly
				// recordLength bytes from the start of byteData are written, so byteData must hold
				// at least that many.
				BufferedOutputStream buffOutStream = new BufferedOutputStream(new FileOutputStream(datFile), recordLength);
				buffOutStream.write(byteData, 0, recordLength);
				if(buffOutStream != null) buffOutStream.close();  // DAT-Datei schliessen

				JOptionPane.showMessageDialog(comp, local.getBundleStr("exportConfirmRaw") + datFile.getPath(), 
						local.getBundleStr("Title") + " " + Settings.getBxpVersion().toString() + " - " + 
						local.getBundleStr("exportExport"), JOptionPane.INFORMATION_MESSAGE);                            
			}
		}
		catch (IOException ex) {throw ex;}
	}

	/**
	 * Opens outRec on the file, replacing any earlier stream reference. For CSV with
	 * exportWithTitle set, it writes the localized column header with each <br> turned into a
	 * blank. An existing file is overwritten after a console warning.
	 */
	public void openOutRecord(File file, String format)
		throws IOException 
	{
		// check if file to write already exists
		if (file.exists()){
			System.err.println("\nWarning: Overwriting " + format + "-file " + file.getPath());
		}
		// create print stream
		outRec = new PrintStream(new FileOutputStream(file));
		if (format.equals("CSV") && exportWithTitle){
			outRec.println(local.getBundleStr("tourDataSetHeader").replaceAll("<br>"," ")); // header has <br> in str
		}
		return;
	}

	/**
	 * Writes one line ending in the platform line separator, unlike the TUR records.
	 */
	public void shipOutRecord(String line)
		throws IOException
	{
		outRec.println(line);
	}

	/**
	 * The three overloads print a string, an int or a float, each followed by a single LF byte, so
	 * TUR files get LF line ends on every platform.
	 */
	public void shipOutTurRecord(String str)
		throws IOException
	{
		outRec.print(str);
		outRec.write('\n');  // Ergaenzung zur TUR-Datei, LF (hex 0A) nach "\n"  
	}

	/**
	 * Integers are printed in decimal without grouping.
	 */
	public void shipOutTurRecord(int i)
		throws IOException
	{
		outRec.print(i);
		outRec.write('\n');  // Ergaenzung zur TUR-Datei, LF (hex 0A) nach "\n"  
	}

	/**
	 * Floats use Float.toString, so 25 is written as 25.0, and very small or very large values
	 * come out in E notation.
	 */
	public void shipOutTurRecord(float f)
		throws IOException
	{
		outRec.print(f);
		outRec.write('\n');  // Ergaenzung zur TUR-Datei, LF (hex 0A) nach "\n"  
	}

	/**
	 * Closes outRec if one was opened; the field keeps the closed stream until the next open
	 * replaces it.
	 */
	public void closeOutRecord()
		throws IOException
	{
		if(outRec != null) outRec.close();
	}

	public void openOutTour(){
		// Logs the localized tour header only when the trace level is above zero and the header
		// box was checked; & evaluates both operands.
		if(settings.getTraceLevel()>0 & exportWithTitle)
			logger.info(local.getBundleStr("tourHeader"));
	}

	/**
	 * Logs the tour's toString text when tracing is on; it produces no file output.
	 */
	public void shipOutTour(Tour actTour){
		if(settings.getTraceLevel()>0) logger.info(actTour.toString());
	}

	/**
	 * Builds the path without the export-mode changes: blanks are kept and no time stamp is
	 * prefixed.
	 */
	public File createExportFile(Tour tour, String ext){
		return createExportFile(tour, ext, false);
	}

	/**
	 * Builds the target path from the data directory, or its start-year subfolder, and the tour
	 * name plus ext. It creates missing folders, stores the path in the tour with
	 * setExportFileName and returns it as a File.
	 */
	public File createExportFile(Tour tour, String ext, boolean exportMode){

		String tmpSaveDir = "";
		if(settings.isCreateDataYearDir())
			tmpSaveDir = settings.getDataDirectory() + File.separator + tour.getStartDateYear(); 
		else tmpSaveDir = settings.getDataDirectory(); 

		File tmpDir = new File(tmpSaveDir);
		if(!tmpDir.exists())
			tmpDir.mkdirs();

		// Slashes of either kind in the tour name become underscores, so the name cannot add
		// folders; colons after index 1 are replaced by eraseSpecialChars.
		String fileName = tour.getName().replace('\\','_').replace('/','_');
		fileName = eraseSpecialChars(fileName, exportMode);
		
		if (exportMode) {
		
			// For a start date laid out as DD.MM.YYYY and a time as hh:mm:ss, mask takes the
			// characters from index 8, 3 to 4 and 0 to 1, giving YYMMDD. timeStamp then adds hhmm,
			// producing YYMMDDhhmm_name. The prefix is skipped when the name already contains the
			// YYMMDD part.
			String mask = tour.getStartDate().substring(8) + tour.getStartDate().substring(3, 5) + tour.getStartDate().substring(0, 2);
			String timeStamp = mask + tour.getStartTime().substring(0, 2) + tour.getStartTime().substring(3, 5);
			if (fileName.indexOf(mask) < 0) fileName = timeStamp + "_" + fileName;
		}
		
		// This stored path is what exportTour later splits to propose a folder and a name.
		tour.setExportFileName(tmpSaveDir + File.separator + fileName + "." + ext);
		return new File(tour.getExportFileName()); 
	}

	/**
	 * Keeps the dialog controls in step with the combo box index: DAT (0) disables both scope
	 * buttons, any other format enables them, and only CSV (2) enables the header checkbox.
	 */
	class ComboBoxListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent actionEvent) {

			JComboBox jCBtmp = (JComboBox)actionEvent.getSource();
			int actSel = jCBtmp.getSelectedIndex();

			if (actSel == 0){
				rb1.setEnabled(false); // all
				rb2.setEnabled(false); // sel
			}
			else{
				rb1.setEnabled(true); // all
				rb2.setEnabled(true); // sel
			}

			if (actSel == 2)
				cb1.setEnabled(true); // details
			else
				cb1.setEnabled(false); // details

		}
	}

	/**
	 * Returns the FORMAT_ code of the last export on this instance, or 0 if none has set one.
	 */
	public int getLastFormat() {
		return lastFormat;
	}
}
