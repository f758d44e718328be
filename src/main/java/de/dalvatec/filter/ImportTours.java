/*
 * Turns training and GPS recordings in many file formats into Tour objects, picked either in a
 * Swing file dialog or given as a file name or http address. getTourFromFileDialog builds the
 * chooser and hands each picked file to getTourFromImportFilter, which picks a reader by file
 * extension, reports a non-zero result code in a dialog and in the log, and returns a clone of the
 * tour. Most readers parse their format and build the Tour from the first record, using the file's
 * values or the biker defaults that the constructor copied out of Settings. They then append the
 * records, markers, a tour key and a description. All readers share the tour field, the
 * turFileLoaded flag and lastFormat, so one instance serves one import at a time and its result
 * must be fetched before the next call.
 */
package de.dalvatec.filter;

import de.dalvatec.core.DalvaTec;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.Tour;
import de.dalvatec.util.EquipData;
import de.dalvatec.util.PgmFileFilter;
import de.dalvatec.util.Utils;

import java.awt.Component;
import java.awt.Cursor;
import java.io.File;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import de.dalvatec.device.CCSetting;
import de.dalvatec.tour.TrackPoint;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.io.BufferedInputStream;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.zip.InflaterInputStream;
import de.dalvatec.tour.Marker;
import de.dalvatec.util.IniFileHandler;
import de.dalvatec.util.NoIniFileException;
import java.util.Hashtable;
import java.util.Iterator;
import de.dalvatec.gps.GeoUtils;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import de.dalvatec.gps.CRSReaderDH;
import de.dalvatec.gps.GPXReaderDH;
import de.dalvatec.gps.Track;
import de.dalvatec.gps.XML;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import de.dalvatec.gps.TrackReader;
import de.dalvatec.gpsviewer.GPSUtils;

/**
 * Reader result codes used throughout: 0 means the tour was built, 1 means the content could not
 * be parsed or had the wrong form, and 2 means the file could not be opened or read. Every reader
 * sets turFileLoaded to false on entry and to true only on its success path.
 */
public class ImportTours {

	/**
	 * Format ids kept in lastFormat. getTourFromImportFilter assigns the matching bare numbers
	 * (for example 2 for TUR, 13 for SLF) rather than these names, so a renumbered constant must
	 * also be changed there.
	 */
	public static final int FORMAT_CSV 		= 1;
	public static final int FORMAT_TUR 		= 2;
	public static final int FORMAT_DAT 		= 3;
	public static final int FORMAT_CDM 		= 4;
	public static final int FORMAT_HTM 		= 5;
	public static final int FORMAT_HRM 		= 6;
	public static final int FORMAT_CRP 		= 7;
	public static final int FORMAT_TXT 		= 8;
	public static final int FORMAT_GPX 		= 9;
	public static final int FORMAT_CRS 		= 10;
	public static final int FORMAT_SRMTXT 	= 11;
	public static final int FORMAT_TCX 		= 12;
	public static final int FORMAT_SLF 		= 13;
	public static final int FORMAT_SDF 		= 14;
	public static final int FORMAT_TRK 		= 15;
	public static final int FORMAT_FIT 		= 16;
	public static final int FORMAT_PWX 		= 17;
	public static final int FORMAT_OVL		= 18;
	
	/**
	 * Tour built by the most recent successful read. Every reader replaces it, so callers receive
	 * clones of it and never the field itself.
	 */
	private Tour tour;
	/**
	 * Tours collected by a multi-selection dialog. getImportAsTours returns this live vector, and
	 * the next dialog call clears it.
	 */
	Vector<Tour> tours = new Vector<Tour>();

	/**
	 * Static, so every constructor call replaces the Settings and localizer seen by all instances,
	 * not only by the new one.
	 */
	private static Settings settings;
	private static Localizer local; 
	/**
	 * Set only by the applet-mode constructor. Readers use it in place of a Settings equipment
	 * lookup whenever appletMode is true.
	 */
	private EquipData setupEquip;
	/**
	 * Debug output level: 4 prints one short line per record and every assign call, 5 prints a
	 * detailed line per record. Other values print nothing extra.
	 */
	private int traceLevel;
	/**
	 * Format id of the last file handed to getTourFromImportFilter. It is set before the reader
	 * runs, so it also changes when the read fails.
	 */
	private int lastFormat = 0;
	/**
	 * True only after the last reader call returned 0. getImportAsTour and the single-selection
	 * result of the dialog depend on it.
	 */
	private boolean turFileLoaded = false;
	/**
	 * Chooses between the fixed setupEquip and a Settings equipment lookup in every reader.
	 */
	private boolean appletMode = false;
	private final int MAX_INT = 65536;

	/**
	 * Biker and tour defaults copied once at construction. Readers fall back to them when a file
	 * lacks the value or the value fails to parse.
	 */
	private int bikerPulseMin; 
	private int bikerPulseMax;
	private double bikerBodyWeight;
	/**
	 * Held in metres. The constructors divide the centimetre input by 100.
	 */
	private double bikerBodyHeight;
	private String tourStartPoint;
	private String tourEndPoint;
	private String bikerFirstname;
	private String bikerLastname;
	private String bikerBirthday;
	private String bikerOrg;
	private String bikerLocation;
	/**
	 * Name of the default equipment. readCdm uses it when the CDM file has no bike type. It stays
	 * empty if that equipment does not exist in Settings.
	 */
	private String defaultBikeType = "";
	private String defaultTrainArea;
	private String ccDevice;
	private String defaultBikerEquip;
	
	private static Logger logger = Logger.getLogger(ImportTours.class.getName());


	/**
	 * Uses the application-wide Settings from DalvaTec, so it needs them to be initialised before
	 * it runs.
	 */
	public ImportTours() {
		this(DalvaTec.getSettings());
	}
	
	/**
	 * Copies the biker profile out of Settings and leaves appletMode off, so every reader looks
	 * equipment up in these Settings.
	 */
	public ImportTours(Settings settings) {
		ImportTours.settings = settings;
		ImportTours.local = Settings.getLocal();
		// Settings keep the height in centimetres. For example, 180 becomes 1.8 m.
		bikerBodyHeight = (double)((double)ImportTours.settings.getBikerHeight() / 100.0);
		bikerBodyWeight = (double)ImportTours.settings.getBikerWeight();
		bikerPulseMax = ImportTours.settings.getBikerPulseMax();
		bikerPulseMin = ImportTours.settings.getBikerPulseMin();
		tourStartPoint = ImportTours.settings.getBikerHomelocation();
		tourEndPoint = ImportTours.settings.getBikerHomelocation();
		bikerLocation = ImportTours.settings.getBikerHomelocation();
		bikerFirstname = ImportTours.settings.getBikerFirstname();
		bikerLastname = ImportTours.settings.getBikerLastname();
		bikerBirthday = ImportTours.settings.getBikerBirthday();
		bikerOrg = ImportTours.settings.getBikerOrg();
		ccDevice = ImportTours.settings.getCcDevName();
		defaultBikerEquip = ImportTours.settings.getDefaultEquipment();
		// The default equipment may be missing from Settings. In that case defaultBikeType stays
		// empty instead of failing.
		EquipData eqd = settings.getEquipment(defaultBikerEquip);
		if (eqd != null) {
			defaultBikeType = eqd.getName();
		}
		defaultTrainArea = settings.getDefaultTrainArea();
		traceLevel = ImportTours.settings.getTraceLevel();
		appletMode = false;
	}

	/**
	 * Standalone setup that does not depend on the stored biker profile. Weight and height come
	 * from the arguments, the other biker fields are fixed placeholder texts, trace output is off,
	 * and appletMode routes equipment lookups to equip.
	 */
	public ImportTours(int bikerWeight, int bikerHeight, EquipData equip, Settings settings) {
		ImportTours.settings = settings;
		ImportTours.local = Settings.getLocal();
		bikerBodyHeight = (double)((double)bikerHeight / 100.0);
		bikerBodyWeight = (double)bikerWeight;
		bikerPulseMax = 180;
		bikerPulseMin = 60;
		tourStartPoint = "Startpoint";
		tourEndPoint = "Endpoint";
		bikerFirstname = "Firstname";
		bikerLastname = "Lastname";
		bikerBirthday = "01.01.1970";
		bikerOrg = "http://www.biker.org";
		ccDevice = "HACtronic";
		setupEquip = equip;
		// equip must not be null, because its name is read here and readers use its data later.
		defaultBikeType = setupEquip.getName();
		defaultTrainArea = "GA2";
		traceLevel = 0;
		appletMode = true;
	}

	
	/**
	 * Shows an open dialog limited to the supported extensions and imports the selected file or
	 * files. It returns true if at least one tour was built in multi-selection mode, or if the
	 * single file was read successfully. Results are fetched afterwards with getImportAsTour or
	 * getImportAsTours.
	 */
	public boolean getTourFromFileDialog(Component comp, boolean multiSelection) {
		// Clears the previous results first, so a cancelled dialog leaves nothing to fetch.
		turFileLoaded = false;
		tour = null;
		tours.clear();
		File[] inFileNames = null;

    	// open a fileopendialog
		JFileChooser chooser = new JFileChooser(settings.getCdmImpDir());
    	chooser.setDialogTitle(local.getBundleStr("Title") + " " + Settings.getBxpVersion().toString() 
    			+ " - " + local.getBundleStr("fileChooserTitle"));
        
		// SDF-Files
    	PgmFileFilter sdfFilter = new PgmFileFilter();
    	// Each filter pairs one or more extensions with a localized description. The order of the
    	// addChoosableFileFilter calls is the order in which the dialog lists them.
    	sdfFilter.addExtension("sdf");
    	sdfFilter.setDescription(local.getBundleStr("fileExt.sdfDesc"));
    	chooser.addChoosableFileFilter(sdfFilter);

		// SLF-Files
    	PgmFileFilter slfFilter = new PgmFileFilter();
    	slfFilter.addExtension("slf");
    	slfFilter.setDescription(local.getBundleStr("fileExt.slfDesc"));
    	chooser.addChoosableFileFilter(slfFilter);
    	
		// SRMTXT-Files
    	PgmFileFilter srmtxtFilter = new PgmFileFilter();
    	srmtxtFilter.addExtension("srmtxt");
    	srmtxtFilter.setDescription(local.getBundleStr("fileExt.srmtxtDesc"));
    	chooser.addChoosableFileFilter(srmtxtFilter);

		// TXT-Files
    	PgmFileFilter txtFilter = new PgmFileFilter();
    	txtFilter.addExtension("txt");
    	// Files ending in .csv appear in the same list as .txt, although getTourFromImportFilter
    	// later reads .csv through readTrack and .txt through readFugawi.
    	txtFilter.addExtension("csv");
    	txtFilter.setDescription(local.getBundleStr("fileExt.fugawiDesc"));
    	chooser.addChoosableFileFilter(txtFilter);

		// GPX-Files
    	PgmFileFilter gpxFilter = new PgmFileFilter();
    	gpxFilter.addExtension("gpx");
    	gpxFilter.setDescription(local.getBundleStr("fileExt.gpxDesc"));
    	chooser.addChoosableFileFilter(gpxFilter);
  
		// OVL-Files
      	PgmFileFilter ovlFilter = new PgmFileFilter();
      	ovlFilter.addExtension("ovl");
      	ovlFilter.setDescription(local.getBundleStr("fileExt.ovlDesc"));
      	chooser.addChoosableFileFilter(ovlFilter);
        
      	// CRS-Files
    	PgmFileFilter crsFilter = new PgmFileFilter();
    	crsFilter.addExtension("crs");
    	// One filter shows both CRS and TCX files. getTourFromImportFilter then tells them apart
    	// by extension again.
    	crsFilter.addExtension("tcx");
    	crsFilter.setDescription(local.getBundleStr("fileExt.crsDesc"));
    	chooser.addChoosableFileFilter(crsFilter);
	        
    	// CRP-Files
    	PgmFileFilter crpFilter = new PgmFileFilter();
    	crpFilter.addExtension("crp");
    	// HRP files share the CRP filter and also the CRP reader.
    	crpFilter.addExtension("hrp");
    	crpFilter.setDescription(local.getBundleStr("fileExt.crpDesc"));
    	chooser.addChoosableFileFilter(crpFilter);
        
     	// TUR-Files
    	PgmFileFilter turFilter = new PgmFileFilter();
    	turFilter.addExtension("tur");
    	turFilter.setDescription(local.getBundleStr("fileExt.turDesc"));
    	chooser.addChoosableFileFilter(turFilter);
        
    	// HRM-Files
    	PgmFileFilter hrmFilter = new PgmFileFilter();
    	hrmFilter.addExtension("hrm");
    	hrmFilter.setDescription(local.getBundleStr("fileExt.hrmDesc"));
    	chooser.addChoosableFileFilter(hrmFilter);
        
        // CDM-Files
    	PgmFileFilter cdmFilter = new PgmFileFilter();
    	cdmFilter.addExtension("cdm");
    	cdmFilter.setDescription(local.getBundleStr("fileExt.cdmDesc"));
    	chooser.addChoosableFileFilter(cdmFilter);
        
    	// TRK-Files
    	PgmFileFilter trkFilter = new PgmFileFilter();
    	trkFilter.addExtension("trk");
    	trkFilter.setDescription(local.getBundleStr("fileExt.trkDesc"));
    	chooser.addChoosableFileFilter(trkFilter);
        
    	// PWX-Files
    	PgmFileFilter pwxFilter = new PgmFileFilter();
    	pwxFilter.addExtension("pwx");
    	pwxFilter.setDescription(local.getBundleStr("fileExt.pwxDesc"));
    	chooser.addChoosableFileFilter(pwxFilter);
        
      	// FIT-Files
      	PgmFileFilter fitFilter = new PgmFileFilter();
      	fitFilter.addExtension("fit");
      	fitFilter.setDescription(local.getBundleStr("fileExt.fitDesc"));
      	chooser.addChoosableFileFilter(fitFilter);
        
        // Vorgabe Dateifilter
    	if (settings.getCdmImpExt().equals("txt")) {
    		// The extension saved by the previous import decides which filter is active when the
    		// dialog opens. Any stored value not listed in this chain reaches the final else and
    		// opens on the CDM filter.
    		chooser.setFileFilter(txtFilter);
    	} else if (settings.getCdmImpExt().equals("sdf")) {
    		chooser.setFileFilter(sdfFilter);
    	} else if (settings.getCdmImpExt().equals("slf")) {
    		chooser.setFileFilter(slfFilter);
    	} else if (settings.getCdmImpExt().equals("srmtxt")) {
    		chooser.setFileFilter(srmtxtFilter);
    	} else if (settings.getCdmImpExt().equals("gpx")) {
    		chooser.setFileFilter(gpxFilter);
    	} else if (settings.getCdmImpExt().equals("crs") || settings.getCdmImpExt().equals("tcx")) {
    		chooser.setFileFilter(crsFilter);
    	} else if (settings.getCdmImpExt().equals("crp")) {
    		chooser.setFileFilter(crpFilter);
    	} else if (settings.getCdmImpExt().equals("tur")) {
    		chooser.setFileFilter(turFilter);
    	} else if (settings.getCdmImpExt().equals("hrm")) {
    		chooser.setFileFilter(hrmFilter);
    	} else if (settings.getCdmImpExt().equals("trk")) {
    		chooser.setFileFilter(trkFilter);
    	} else if (settings.getCdmImpExt().equals("pwx")) {
    		chooser.setFileFilter(pwxFilter);
    	} else if (settings.getCdmImpExt().equals("fit")) {
    			chooser.setFileFilter(fitFilter);
    		} else if (settings.getCdmImpExt().equals("ovl")) {
    			chooser.setFileFilter(ovlFilter);
    	} else {
    		chooser.setFileFilter(cdmFilter);
    	}
        
    	// With the accept-all filter removed, only files matching one of the filters above can be
    	// picked.
    	chooser.setAcceptAllFileFilterUsed(false);
    	chooser.setMultiSelectionEnabled(multiSelection);
    	
    	// 0 is JFileChooser.APPROVE_OPTION. On cancel nothing is imported and neither the
    	// directory nor the extension is saved.
    	if (0 == chooser.showOpenDialog(comp)) {
			// The wait cursor stays on while all files are read and is reset only at the end of
			// this approve branch.
			comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// Read data from (multiselected) files    	
	    	if (multiSelection) {
	    		// Each file is imported on its own. A failing file shows its own error dialog and
	    		// is left out, so the vector holds only the tours that were built.
	    		inFileNames = chooser.getSelectedFiles();
	    		for (int i = 0; i < inFileNames.length; i++) {
	    			Tour tmpTour = getTourFromImportFilter(comp, inFileNames[i].getAbsolutePath());
	    			if (tmpTour != null) {
	    				tours.add(tmpTour);
	    			}
	    		}
	    	} else {
	    		// In single mode the clone is kept in tour, and the method's result then follows
	    		// turFileLoaded, which the reader set.
	    		tour = getTourFromImportFilter(comp, chooser.getSelectedFile().getAbsolutePath());
	    	}
    		// Speichere das Verzeichnis & Dateinamenserweiterung 
	    	switch (lastFormat) {
	    		// Saves the extension of the last file attempted. In multi-selection this is the
	    		// last file of the list, whether or not its import worked, so the next dialog
	    		// opens on that format's filter.
	    		case FORMAT_CDM: settings.setCdmImpExt("cdm"); break;
	    		case FORMAT_CSV: settings.setCdmImpExt("csv"); break;
	    		case FORMAT_HRM: settings.setCdmImpExt("hrm"); break;
	    		case FORMAT_TUR: settings.setCdmImpExt("tur"); break;
	    		case FORMAT_CRP: settings.setCdmImpExt("crp"); break;
	    		case FORMAT_GPX: settings.setCdmImpExt("gpx"); break;
	    		case FORMAT_CRS: settings.setCdmImpExt("crs"); break;
	    		case FORMAT_TXT: settings.setCdmImpExt("txt"); break;
	    		case FORMAT_SDF: settings.setCdmImpExt("sdf"); break;
	    		case FORMAT_SLF: settings.setCdmImpExt("slf"); break;
	    		case FORMAT_SRMTXT: settings.setCdmImpExt("srmtxt"); break;
	    		case FORMAT_TCX: settings.setCdmImpExt("tcx"); break;
	    		case FORMAT_TRK: settings.setCdmImpExt("trk"); break;
	    		case FORMAT_FIT: settings.setCdmImpExt("fit"); break;
	    		case FORMAT_PWX: settings.setCdmImpExt("pwx"); break;
	    		case FORMAT_OVL: settings.setCdmImpExt("ovl"); break;
		    	}
	    	// Remembers the folder the dialog was showing, so the next dialog starts there.
	    	settings.setCdmImpDir(chooser.getCurrentDirectory().getAbsolutePath());
			comp.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    		}
    	
    	// Multi mode counts the tours that were built. Single mode reports the flag set by the one
    	// reader call.
    	return (multiSelection ? tours.size() > 0 : turFileLoaded);
	}


	/**
	 * Picks a reader by file extension, ignoring case, and runs it. On failure it reports the
	 * reason and returns null. On success it returns a clone of the built tour with the file name
	 * stored on it. comp may be null for use without a UI; then errors only go to the log.
	 */
	public Tour getTourFromImportFilter(Component comp, String inFileName) { 
		// Stays -1 when no extension matches, which then leads to the wrong-format message.
		// lastFormat is left at its previous value in that case.
		int rc = -1;

		// Falls noetig, URL extrahieren
		if (inFileName.indexOf("http:") != -1) {
			// A name that contains "http:" anywhere is first reduced to the address by
			// Utils.extractHttpAdress. Readers that open streams themselves only treat a name
			// starting with "http:" as a URL.
			inFileName = Utils.extractHttpAdress(inFileName);
		}
		
    	try {
    		// Order matters only where one suffix ends another. Each branch stores the format id
    		// before reading, so lastFormat is set even if the read then fails.
    		if (inFileName.toLowerCase().endsWith("tur")) {
    			this.lastFormat = 2;
    			rc = readTur(inFileName);
    		} else if (inFileName.toLowerCase().endsWith("crp") | inFileName.toLowerCase().endsWith("hrp")) {
    			this.lastFormat = 7;
    			rc = readCrp(inFileName);
    		} else if (inFileName.toLowerCase().endsWith(".txt")) {
    			// The leading dot is needed: a name ending in "srmtxt" also ends in "txt" but not
    			// in ".txt", so SRM text files fall through to their own branch below.
    			this.lastFormat = 8;
    			rc = readFugawi(inFileName);
    		} else if (inFileName.toLowerCase().endsWith("cdm")) {
    			this.lastFormat = 4;
    			rc = readCdm(inFileName);
    		} else if (inFileName.toLowerCase().endsWith("hrm")) {
    			this.lastFormat = 6;
    			rc = readHrm(inFileName);
    		} else if (inFileName.toLowerCase().endsWith("srmtxt")) {
    			this.lastFormat = 11;
    			rc = readSrmTxt(inFileName);
    		} else if (inFileName.toLowerCase().endsWith("slf")) {
    			this.lastFormat = 13;
    			// checkSlf returns 1 unless a line containing "Entries" comes first. Those files,
    			// including unreadable ones, go to the XML reader readSlf. Files where "Entries"
    			// is found first go to the general TrackReader.
    			if ((checkSlf(inFileName)) == 1) {
    				rc = readSlf(inFileName);
    			} else {
    				rc = readTrack(inFileName, "SLF");
    			}	
    		} else if (inFileName.toLowerCase().endsWith("sdf")) {
    			this.lastFormat = 14;
    			rc = readSdf(inFileName);
    		} else if (inFileName.toLowerCase().endsWith("gpx")) {
    			this.lastFormat = 9;
    			// readTrack never returns 2, so a missing GPX, TRK, PWX, CRS, TCX, CSV, FIT or OVL
    			// file is reported with the wrong-format message.
    			rc = readTrack(inFileName, "GPX");
    		} else if (inFileName.toLowerCase().endsWith("trk")) {
    			this.lastFormat = 15;
    			rc = readTrack(inFileName, "TRK");
    		} else if (inFileName.toLowerCase().endsWith("pwx")) {
    			this.lastFormat = 17;
    			rc = readTrack(inFileName, "PWX");
    		} else if (inFileName.toLowerCase().endsWith("crs")) {
    			this.lastFormat = 10;
    			rc = readTrack(inFileName, "CRS");
    		} else if (inFileName.toLowerCase().endsWith("tcx")) {
    			this.lastFormat = 12;
    			rc = readTrack(inFileName, "TCX");
    		} else if (inFileName.toLowerCase().endsWith("csv")) {
    			this.lastFormat = 1;
    			rc = readTrack(inFileName, "CSV");
    		} else if (inFileName.toLowerCase().endsWith("fit")) {
      			this.lastFormat = 16;
      			rc = readTrack(inFileName, "FIT");
      		} else if (inFileName.toLowerCase().endsWith("ovl")) {
      			this.lastFormat = 18;
      			rc = readTrack(inFileName, "OVL");
       		}

    		// Any non-zero code ends the import here, and the tour field is not used further.
    		if (rc != 0) {
				// Only code 2 means open or read failure. Code 1, and -1 for an unknown extension,
				// both give the wrong-format text.
				if (rc == 2) {
    				// The dialog needs a parent component. Without one, the failure only goes to
    				// the log.
    				if (comp != null) {
	    				JOptionPane.showMessageDialog(comp, 
							local.getBundleStr("importFilter.fileNotFound") + inFileName, 
							local.getBundleStr("Title") + " " + Settings.getBxpVersion().toString() + " - " 
							+ local.getBundleStr("importFilter.Title"), JOptionPane.ERROR_MESSAGE);
    				}
    				logger.severe(local.getBundleStr("importFilter.fileNotFound") + inFileName);
    			} else {
    				if (comp != null) {
    					JOptionPane.showMessageDialog(comp, 
    								local.getBundleStr("importFilter.wrongFileformat") + inFileName, 
    								local.getBundleStr("Title") + " " + Settings.getBxpVersion().toString() + " - " 
    								+ local.getBundleStr("importFilter.Title"), JOptionPane.ERROR_MESSAGE);
    				}
    				logger.severe(local.getBundleStr("importFilter.wrongFileformat") + inFileName);
				}
    			// Returning null lets the dialog loop skip the file, and callers must check for
    			// null.
    			return null;
    		}

    		// In allen Faellen werden die Daten auf Tour ueberfuehrt
			tour.setExportFileName(inFileName);
    		// The file name is set on the shared tour field just before it is cloned, and the
    		// clone is returned rather than the field, which the next import replaces.
    		return (Tour)tour.clone();

    	} catch (Exception x) {
			// Also catches exceptions thrown outside the readers, for example when a reader
			// returned 0 without setting tour. The method then returns null with no dialog.
			x.printStackTrace();
    		String msg = x.getClass().getName() + ": " + x.getMessage();
    		System.err.println(msg);
    		logger.severe(msg);
    	}
    	
    	return null;
		
	}



  /*
   * Read and convert TUR file		
   */
  public int readTur (String filename) {
	  
	  // Reads a binary TUR file as a fixed sequence of tokens. Each text field ends at a line feed
	  // or NUL byte (see getText). Numbers arrive as text and records as raw bytes. The order is:
	  // header, version, tour texts, summary values, biker block, odometer block, record count,
	  // records, one padding byte, marker count, then pairs of marker time and marker text.
	  // Reading one token too many or too few shifts every later field.
	  turFileLoaded = false;
	  
	  // Opened from a URL or a local path, and closed only on the success path.
	  InputStream in 			  = null;
	  
    String turFileData      = null;
    String reserve          = null;
    String blklen           = null;
    String anz              = null;

    int turVersion              = 0;
    int numTP                   = 0;
    int tstHour, tstMin, tsdYear, tsdMonth, tsdDay    = 0;	// Start-Date/Time of Tour
    int seconds, sec1, sec2, sec3, sec4               = 0;
    int distance, dst1, dst2, dst3, dst4              = 0;
    int altimeter, hm1, hm2                           = 0;
    int puls, temp, cadence                           = 0;
    int check1, check2, check3                        = 0;
    int markerDist, markerPulse, markerAlti, markerTemp = 0;
    int markerTime                                    = 0;
    int tourMode                                      = 0; 
    double bikerHeight                                = 0;
    int pulseMax                                      = 0;
    int pulseMin                                      = 0;
    int tourStartOdoMeter                             = 0;
    int tourStartOdoSec                               = 0;
    int tourStartOdoMin                               = 0;
    int tourStartOdoHour                              = 0;
    int tourStartOdoSecs                              = 0;
    int tourStartOdoUp                                = 0;
    int tourStartOdoDown                              = 0;
    double bikerWeight                                = 0;
    double bikeMass                                   = 0;
    
    // Filled after the tour is created and only used for the level-5 trace dates.
    long startDateInSec                               = 0; // Start date-time of tour in seconds
    
    int secStart1, secStart2, secStart3, secStart4	= 0; 

    String tourName         = null;
    String tourSite         = null;
    String tourStartDate    = null;
    String tourStartTime    = null;
    String tourEndPoint     = null;
    String tourDesc         = null;
    String tourTrainArea    = null;
    String bikerEquip       = null;
    String bikerFirstname   = null;
    String bikerLastname    = null;
    
    String tmpMin           = null;

    int altThreshold, distThreshold;
    
    LinkedHashMap<String,CCSetting> ccSettings = new LinkedHashMap<String,CCSetting>(4);
  
 
  
    try {
      // Only names that begin with "http:" are opened as URLs; every other name is opened as a
      // local file.
      if ( filename.startsWith("http:") ) {
        URL url = new URL(filename);
        URLConnection conn = url.openConnection();
        in = conn.getInputStream();
      } 
      else {
        in = new FileInputStream(filename);
      }
      
      // assign returns its text unchanged and only prints it at trace level 4, so these calls also
      // serve as a field-by-field dump.
      assign ("\nImport Filter for CicloSport\ufffd TUR file", filename);
  	  logger.info         (       "Import Filter for CicloSport\ufffd TUR file " + filename);

      // Read TUR header
      // test if file in TUR format
      turFileData = assign("File header", getText(in));       
      // A file whose first token lacks this fixed prefix ends the read with code 1 before anything
      // else is parsed.
      if ( !turFileData.startsWith("HACtronic")) { 
        System.err.println("Error: TUR File seams not a valid file!");
        turFileLoaded = false;
        return 1; // Error file not in TUR format        
      }
     
      // The major version decides the record layout further down. The two following tokens are
      // only joined into the trace text.
      turVersion = Integer.parseInt(getText(in));
      assign("File version", turVersion+"."+getText(in)+"."+getText(in));

      // read tour data until data set
      tourName = assign("Name of tour", getText(in));
      tourSite = assign("Start of tour", getText(in));

      tourEndPoint  = assign("End of tour", getText(in));
      // assign end point or if missing Startpoint
      if ( tourEndPoint.length() == 0 | tourEndPoint.equals(" ") ) {
        // An empty end point or one made only of a space is replaced by the start site.
        tourEndPoint  = tourSite;
      }
      
      tourStartDate = assign("Start Date", getText(in));
      // The date is expected as DD.MM.YYYY: characters 0-1 give the day, 3-4 the month, and
      // everything from index 6 on the year.
      tsdYear  = Integer.parseInt(tourStartDate.substring(6));
      tsdMonth = Integer.parseInt(tourStartDate.substring(3,5));
      tsdDay   = Integer.parseInt(tourStartDate.substring(0,2));        
      if ( traceLevel > 3 ) System.out.println("Year: "+tsdYear+"  Month: "+tsdMonth+"  Day: "+tsdDay);

      tourStartTime = assign("Start Time", getText(in));
      tstHour = Integer.parseInt(tourStartTime.substring(0,2));
      // Minutes are taken from characters 3-4 when the time is longer than five characters,
      // otherwise from index 3 to the end, so "14:05" yields hour 14 and minute 5.
      tstMin  = tourStartTime.length() > 5? Integer.parseInt(tourStartTime.substring(3,5)): Integer.parseInt(tourStartTime.substring(3));

      if ( traceLevel > 3 ) System.out.println("Hour: "+tstHour+"  Min: "+tstMin);
            
      // The number of text lines that make up the description block. getNotiz reads exactly that
      // many lines and joins them.
      blklen  = assign("Description Blocklength", getText(in));
      tourDesc = assign("Description", getNotiz(in, blklen));
      // The stored summary values are read only to move past them. The tour computes its own
      // totals from the records.
      assign("Distance km", getText(in));
      assign("Time sec", getText(in));
      assign("Unknown", getText(in));
      assign("Max altitude", getText(in));
      assign("Difference altitude", getText(in));
      assign("Avarage gradient hm/min", getText(in));
      assign("Average gradient %", getText(in));
      assign("Average Speed", getText(in));
      assign("Average Temp", getText(in));
      assign("Average Pulse", getText(in));
      // Skips one unnamed field, which is only traced.
      skip (in, 1); // skip one field
  
      // The numeric mode is turned into a label by decodeTurMode when the tour is built.
      tourMode = Integer.parseInt( assign("Tour mode", getText(in)));
      skip (in, 2); // skip two fields
      
      // read biker data until track point data set
      reserve = skip(in, "Reserve");
      // skip returns the first token that is not "Reserve", and that token is the last name.
      bikerLastname  = assign("Lastname", reserve);
      bikerFirstname = assign("Firstname", getText(in));
      // bikerBirthday and bikerOrg are not declared in this method, so these two assignments
      // overwrite the instance fields that later imports on this object use as defaults.
      bikerBirthday  = assign("Birthday", getText(in));
      bikerOrg       = assign("Organisation", getText(in));

      try {
        // An unreadable weight becomes 0, which is later replaced by the weight from Settings.
        bikerWeight = Double.parseDouble(assign("Gewicht", getText(in))); // Weight of biker
      }
      catch (NumberFormatException nfe) {
        bikerWeight = 0; 
      }

      try {
      	// The file's pulse limits replace the profile values, unless they fail to parse.
      	pulseMax = Integer.parseInt(assign("Pulse max", getText(in)));      // Pulse maximum of biker
      }
      catch (NumberFormatException nfe) {
      	pulseMax = bikerPulseMax;	// Fall back to biker default
      }
      
      try {
      	pulseMin = Integer.parseInt(assign("Pulse min", getText(in)));      // Pulse minimum of biker
      }
      catch (NumberFormatException nfe) {
      	pulseMin = bikerPulseMin;	// Fall back to biker default
      }
      
      bikerEquip         = assign("Equipment", getText(in));     // Biker's bike
      
      try {
        bikeMass         = Double.parseDouble(assign("Mass of bike", getText(in)));         // Bike's weight
      }
      catch (NumberFormatException nfe) {
      	bikeMass = 0; 
      }
      
      try {
        // The file stores the odometer in whole kilometres. For example, 12345 becomes 12,345,000
        // m.
        tourStartOdoMeter = Integer.parseInt(assign("CC Odo km", getText(in))) * 1000;  	// Odometer at biker start in meter
      }
      catch (NumberFormatException nfe) {
        tourStartOdoMeter = 0; 
      }
      // The odometer values are stored as CCSetting entries under fixed keys, and each entry also
      // carries a display text and a unit.
      ccSettings.put("ccDevTotalDist", new CCSetting ("ccDevTotalDist",tourStartOdoMeter, String.valueOf(tourStartOdoMeter), "m"));
      
      try {
        tourStartOdoSec   = Integer.parseInt(assign("CC Odo time in sec", getText(in))); // Odometer of biker for time
      }
      catch (NumberFormatException nfe) {
        tourStartOdoSec = 0; 
      }
      // Splits the total seconds for display. For example, 3725 s gives 1 h, 2 min and 5 s, shown
      // as "1:02:05".
      tourStartOdoHour = tourStartOdoSec / 3600;
      tourStartOdoMin  = (tourStartOdoSec - tourStartOdoHour * 3600 ) / 60;
      tourStartOdoSecs = tourStartOdoSec - tourStartOdoHour * 3600 - tourStartOdoMin * 60 ;
      ccSettings.put("ccDevTotalTime", new CCSetting ("ccDevTotalTime", tourStartOdoSec, tourStartOdoHour+":"+Utils.pad(tourStartOdoMin, 2, 10)+":"+Utils.pad(tourStartOdoSecs, 2, 10), "[hhh:mm:ss]"));

      try {
        tourStartOdoUp  = Integer.parseInt(assign("CC Odo altitude up",   getText(in)));  // Odometer of biker for altitude gain    
      }
      catch (NumberFormatException nfe) {
        tourStartOdoUp = 0; 
      }
      ccSettings.put("ccDevTotalHeightGain", new CCSetting ("ccDevTotalHeightGain",tourStartOdoUp, String.valueOf(tourStartOdoUp), "m"));
      
      try {
        tourStartOdoDown  = Integer.parseInt(assign("CC Odo altitude down", getText(in)));  // Odometer of biker for altitude loss
      }
      catch (NumberFormatException nfe) {
        tourStartOdoDown = 0; 
      }
      ccSettings.put("ccDevTotalHeightLoss", new CCSetting ("ccDevTotalHeightLoss",tourStartOdoDown, String.valueOf(tourStartOdoDown), "m"));
      
      // After the odometer block, any further "Reserve" tokens are passed over, and the first
      // other token is the number of records.
      reserve = skip(in, "Reserve");

      // now its time for the data set
      assign("Number Trackpoints", reserve);
      // An unparsable count throws NumberFormatException, which ends the read with code 1.
      numTP = Integer.parseInt( reserve );
      int i;
      
      // Each record is 16 bytes: 4 time, 4 distance, 2 altitude, then one byte each for pulse,
      // cadence, signed temperature and three trailing bytes. Version 3 and later put 4 more bytes
      // in front.
      for(i=0; i<numTP ; ++i) {
        
        // From TUR version 3 on each track point starts with an extra time stamp
        if ( turVersion >= 3 ) {
          // These four bytes are read only to keep the stream aligned. Their value is not used.
          secStart1   = getByte (in);
          secStart2   = getByte (in);
          secStart3   = getByte (in);
          secStart4   = getByte (in);
        }
  
        // Reading past the end of the file returns 0 here instead of failing, so a short file
        // gives zero-valued records rather than an error.
        sec1        = getByte (in);
        sec2        = getByte (in);
        sec3        = getByte (in);
        sec4        = getByte (in);
        dst1        = getByte (in);
        dst2        = getByte (in);
        dst3        = getByte (in);
        dst4        = getByte (in);
        hm1         = getByte (in);
        hm2         = getByte (in);
        puls        = getByte (in);
        cadence     = getByte (in);
        // Read as a signed byte, so temperatures below zero survive; for example, 0xF6 becomes
        // -10.
        temp        = getSignByte(in);
        check1      = getByte (in); // unknown
        check2      = getByte (in); // unknown
        check3      = getByte (in); // unknown
        
        // Little-endian 32-bit value: bytes 16, 14, 0, 0 give 16 + 14*256 = 3600 seconds.
        seconds  = sec1  + sec2 * 256 + sec3 * 256 * 256 + sec4 * 256 * 256 * 256;
        distance = dst1  + dst2 * 256 + dst3 * 256 * 256 + dst4 * 256 * 256 * 256;
        distance = distance * 10; 	// TUR stores distance in units of 10 m. Convert it to m
        // Little-endian 16-bit value in the range 0 to 65535.
        altimeter = hm1   + hm2 * 256;
        
        // For example, a raw value of 65526 becomes 65526 - 65536 = -10 m.
        if (altimeter > 6000 ) altimeter -= 65536; // values above 6000 are negative altitudes (signed 16 bit)
        // The first record also creates the tour, because the Tour constructor needs its starting
        // altitude and pulse.
        if (i == 0) {
        	// Create tour object
        	
          if (tourName.length() == 0 | tourName.equals(" ") ) {
            // A blank or space-only name is replaced by a YYMMDDhhmm text built from the last two
            // digits of the year, the month, the day, the hour and the minute of the start.
            tmpMin          = tourStartTime.length() > 5? tourStartTime.substring(3,5): tourStartTime.substring(3);
            tourName = tourStartDate.substring(8) + tourStartDate.substring(3,5) + tourStartDate.substring(0,2) + tourStartTime.substring(0,2) + tmpMin;
          }

          // The tour starts from the first record's altitude and pulse and from the odometer in
          // metres.
          tour = new Tour (tourName, altimeter, puls, tourStartOdoMeter, local.getLoc() );
        	
          // Set threshold for altitude if defined in Settings, default is 3
          // Set threshold for distance between altitude measurement points

          altThreshold = settings == null ? 3 : settings.getAltThreshold();
          // The altitude threshold comes from Settings, or 3 when no Settings object was given.
          tour.setAltThreshold (altThreshold); 
          
          // The distance threshold is read through a static Settings getter, so it does not depend
          // on the settings field.
          distThreshold = Settings.getDistThreshold();
          tour.setDistThreshold(distThreshold);          
        	    
        	// Codes 0 to 4 map to a mode label; any other code gives "?".
        	tour.setMode(decodeTurMode(tourMode));
        	
        	// Set name of counter device
        	if (appletMode) {
            tour.setCCDevice("HACtronic"); // Applet mode always uses the HACtronic device
          }
        	else {
        	  tour.setCCDevice(ccDevice);
          }
        	
        	// This overload takes no seconds, so the start time has whole-minute precision.
        	tour.setStartDate (tsdYear, tsdMonth, tsdDay, tstHour, tstMin);
        	
        	// Calculate start date-time in seconds 
          
        	startDateInSec = tour.getStartDateTimeInSec();
    			// startDateInSec is only used to print absolute times at trace level 5.
    			assign("startDateInSec", Long.toString(startDateInSec));

    			// The start point comes from the file's start site and the end point from the file
    			// value or its fallback. The birthday and organisation set below are those read
    			// from this file.
    			tour.setStartPoint(tourSite);
          tour.setEndPoint(tourEndPoint);
          tour.setBikerFirstname(bikerFirstname);
          tour.setBikerLastname(bikerLastname);
          tour.setBikerBirthday(bikerBirthday);
          tour.setBikerHomelocation(bikerLocation);
          tour.setBikerOrg(bikerOrg);
          
    			// Set CC settings for start biker odometer
        	tour.setCCSettings(ccSettings);
        	
      		// These are the file's pulse limits, or the profile limits if parsing failed.
      		tour.setBikerPulseMax(pulseMax);
      		tour.setBikerPulseMin(pulseMin);

          EquipData bike;
          // Outside applet mode, an empty or unknown equipment name is replaced by the default
          // equipment from Settings. If that is missing too, bike stays null and the getMass or
          // getData call below fails, which ends the read with code 1.
          if ( !appletMode ) {
          	// Check equip and get it from Settings if it exists, otherwise use default
          	if ( bikerEquip.length() == 0 ) bikerEquip = defaultBikerEquip;
          	bike = settings.getEquipment(bikerEquip); // get equip data from Settings
          	if ( bike == null ) { // not defined, get default equip
          		bikerEquip = defaultBikerEquip;
          		bike = settings.getEquipment(bikerEquip);                                              
          	}
          }
          else {
          	bike = setupEquip;
          	if ( bikerEquip.length() == 0 ) bikerEquip = setupEquip.getName();
          }
          tour.setEquip(bikerEquip);
          
          // A weight of 0, whether stored in the file or caused by a parse failure, means "not
          // given". The same rule applies to the bike mass on the next line.
          if ( bikerWeight == 0.0 ) bikerWeight = bikerBodyWeight; // Adapt biker's weight
          if ( bikeMass == 0.0    ) bikeMass    = bike.getMass();
          bikerHeight = bikerBodyHeight;	// Set body height

          // The body height always comes from the instance, because TUR files carry none.
          tour.setBikeAndBiker(bike.getData(), bikeMass, bikerWeight, bikerHeight);
          
          // Read train area from the description: text after "ta=" up to "@",
          // otherwise use the default train area

          tour.setTrainArea(defaultTrainArea);

          // @key=<request key>;ta=<train zone>@
                
          int idxTa = tourDesc.indexOf("ta=");
          // The training area is written into the description as "ta=<area>" ending at the next
          // "@". Without it, the default from Settings stays.
          if ( idxTa == -1 ) tour.setTrainArea(defaultTrainArea);
          else {
            // For a description "@key=abc;ta=X1@" this yields "X1". If "ta=" has no "@" after it,
            // indexOf returns -1, substring throws, and the read ends with code 1.
            tourTrainArea  = tourDesc.substring(idxTa + 3, tourDesc.indexOf("@", idxTa + 3));
            tour.setTrainArea(tourTrainArea);
          }
        }
        
        // Convert one trackpoint
        tour.addAbsRecord(distance, altimeter, puls, cadence, temp, seconds);
        
        // Level 4 prints hh:mm:ss, the distance as km,m and the altitude. Level 5 adds the
        // absolute date, temperature, pulse, cadence and the three trailing bytes.
        if ( traceLevel == 4 )
          System.out.println (
                form(2,"0",seconds/60/60)+":"+form(2,"0",seconds/60%60)+":"+form(2,"0",seconds%60)+" "+  // time hh:mm:ss
                form(3," ",(distance/1000))+","+form(3,"0",(distance%1000))+" "+                          // distance partial/tour in km,m
                form(4," ",altimeter)                                                                     // altimeter
                );
        else if ( traceLevel ==5 ) 
        	System.out.println (
              form(5," ",i+1)+"  "+                                                       	// Number of trackpoint
              "Date "+Utils.getDateTimeSinceStart(startDateInSec + seconds) + "  "	+				// Date tour
              "Time "+form(2,"0",seconds/60/60)+":"+form(2,"0",seconds/60%60)+":"+form(2,"0",seconds%60)+"  "+ // time partial/tour in hh:mm:ss
              "Distance "+form(3," ",(distance/1000))+","+form(3,"0",(distance%1000))+"  "+       // distance
              "Altitude "+form(4," ",altimeter)+"  "+                                         	// altimeter
              "Temp. "+form(4," ",temp)+"  "+                                                 	// temp
              "Pulse "+form(3," ",puls)+"  "+                                                 	// pulse
              "Cadence "+form(4," ",cadence)+"  "+                                          	// cadence 
              "Suffix "+check1+" "+check2+" "+check3
              );
      }; // endfor loop tracktpoints
      
      // Try to read request key if exists
      // @key=<request key>;ta=<train zone>@
      
      int idxKey = tourDesc.indexOf("key=");
      // Without "key=" in the description, a key is built from the biker names, start date and
      // trip length. Otherwise the text from after "key=" up to the next ";" is used; for
      // "@key=abc;ta=X1@" that is "abc".
      if ( idxKey == -1 ) {
        tour.setKey(Utils.createTourKey(bikerFirstname, bikerLastname, tour.getStartDate(), tour.getLengthOfTrip()));
      }
      else {
        String tourKey  = tourDesc.substring(idxKey + 4, tourDesc.indexOf(";", idxKey + 4));
        tour.setKey(tourKey);
      }
      
      // Assign tour desc 
      // If description of tour is empty, assign a dummy desc with request key and train area

      if (tourDesc.length() == 0 ) {
        // An empty description is replaced by one holding the key and training area in the same
        // "@key=...;ta=...@" form that the parsing above reads, so a later import of the exported
        // tour finds both again.
        tour.setDesc("@key=" + tour.getKey() + ";ta=" + tour.getTrainArea() + "@");
      }
      else 
          tour.setDesc(tourDesc); // Set description from file
        
        // Import markers on trackpoints
      
      // try to read marker
      markerDist = 0;
      // These are reset once, outside the marker loop. A marker later than every record therefore
      // keeps the values of the previous marker, or zeros for the first one.
      markerTemp = 0;
      markerAlti = 0;
      markerPulse = 0;
      // One byte sits between the last record and the marker count and is skipped.
      getByte (in);	// Skip one byte
      
     // An unparsable or missing count makes Integer.parseInt throw in the loop condition, which
     // ends the read with code 1.
     anz = assign("Number of marks", getText(in));
     Vector<TrackPoint> tourDataSet = new Vector<TrackPoint>();
     // The records just added, which are searched below to fill in each marker's distance,
     // altitude, temperature and pulse.
     tourDataSet = tour.getDataSet();
  
     // The count is parsed again on every pass, and each marker takes two text tokens: its time in
     // seconds and its description.
     for(int m=0; m < Integer.parseInt(anz); m++) {
       
       /* import next marker */
       
         markerTime = Integer.parseInt(getText(in));
         String markerDesc = getText(in);
           
         /* Find exact point in time of marker */
          
         for (int n = 0 ; n < tourDataSet.size(); n++) {
             TrackPoint tourTp = tourDataSet.get(n);
             int recTime = tourTp.getTime();
             // Takes the first record whose time is at or after the marker, so a marker between
             // two records uses the later one.
             if (markerTime <= recTime) {
                 markerDist  = tourTp.getDist();
                 markerAlti  = tourTp.getAlt();
                 markerTemp  = tourTp.getTemp();
                 markerPulse = tourTp.getPulse();
                 System.out.println("marker tour" + markerTime);
                 break;
             }
         }

         // Uses a fixed marker type value; readCrp and readFugawi pass the same value in decimal.
         tour.setMarker(markerTime, markerDesc, markerDist, markerPulse, markerAlti, markerTemp, 0x100000);

         assign("Marker", "Time: "+ Utils.getMarkerTime(markerTime) + "  Sec: " + markerTime + "  Desc: " + markerDesc + "  Dist: " + markerDist + "  Pulse: " + markerPulse + "  Alti: " + markerAlti + "  Temp: " + markerTemp + "  Type: 1048576" );
      }; // endfor
      
      // Close TUR file (stream)
      
      in.close();
    } // endtry
  
    catch (FileNotFoundException fe) {
      // FileNotFoundException is an IOException, so both this handler and the next one return code
      // 2.
      turFileLoaded = false;
      return 2;       // File not found Exception
    }
    
    catch (IOException ie) {
      // Also catches a malformed URL, because MalformedURLException is an IOException.
      turFileLoaded = false;
      return 2;       // File IO Exception
    }
    catch (Exception e) {
      // Pre-Import failed
      e.printStackTrace();
      // Parsing failures such as NumberFormatException or a short date string end up here as code
      // 1.
      String msg = e.getClass().getName()+": "+e.getMessage();
      System.err.println (msg);
      turFileLoaded = false;
      return 1; // Unhandled Exception in TUR filter
    }
    
    // everything fine
    turFileLoaded = true;
    // The only path that returns 0. getImportAsTour depends on this flag.
    return 0; // OK TUR file is loaded

  } // end readTur



  
  /**
   * reads a CRP / HRP file and returns 0 if the file was loaded correctly or an
   * error number
   * 
   * @param filename file name or http URL of the CRP / HRP file
   * @return 0 on success, 1 for an invalid file, 2 for a read error
   */
  public int readCrp(String filename)
  {
    InputStream in = null;
    String line = null;
    boolean crpZipFormat = false;
    
    // missing input data, dummy setting:
    int tourStartOdoMeter = 0;
    // CRP and HRP files carry no odometer, so all four odometer settings are stored as zero; the
    // time entry shows "0:00:00".
    int tourStartOdoSec = 0;
        int tourStartOdoUp = 0;
        int tourStartOdoDown = 0;
     
    LinkedHashMap<String, CCSetting> ccSettings = 
    	new LinkedHashMap<String, CCSetting>(4);

    ccSettings.put("ccDevTotalDist", new CCSetting("ccDevTotalDist", 
		    tourStartOdoMeter, String.valueOf(tourStartOdoMeter),"m")); 

    int tourStartOdoHours = tourStartOdoSec / 3600;
    int  tourStartOdoMinutes = 
	   	       (tourStartOdoSec - tourStartOdoHours * 3600) / 60;
    int tourStartOdoSecs = 
	   	tourStartOdoSec - tourStartOdoHours * 3600 - tourStartOdoMinutes * 60;
    ccSettings.put("ccDevTotalTime", new CCSetting("ccDevTotalTime", 
	   tourStartOdoSec, tourStartOdoHours + ":" + 
									Utils.pad(tourStartOdoMinutes, 2, 10) + 
									":" +  Utils.pad(tourStartOdoSecs, 2, 10), 
									"[hhh:mm:ss]"));

    ccSettings.put("ccDevTotalHeightGain", new CCSetting("ccDevTotalHeightGain", 
		    tourStartOdoUp, String.valueOf(tourStartOdoUp), "m"));
    ccSettings.put("ccDevTotalHeightLoss", new CCSetting("ccDevTotalHeightLoss", 
		    tourStartOdoDown, String.valueOf(tourStartOdoDown),"m"));
    
    turFileLoaded = false;
    
    try
    {
      // The file is opened twice, once to check the first two bytes and once to read it all, so
      // both opens follow the same URL-or-file rule.
      if( filename.startsWith("http:") )
      {
        URLConnection conn = new URL(filename).openConnection();
        in = conn.getInputStream();
      }
      else
    	in = new FileInputStream(filename);
      
      /* 
       * check if this file is a valid compressed or uncompressed file:
       * compressed file header: 0x78, 0xDA
       * uncompressed file: starts with "HR"
       */
      
      assign("\nImport Filter for CicloSport\ufffd CRP file", filename);
      logger.info("Import Filter for CicloSport\ufffd CRP file " + filename);
      
      // Reads the two bytes that tell the compressed form from the text form. A file too short to
      // yield any byte returns code 1.
      byte b[] = new byte[2];
      if( in.read(b, 0, 2) == -1 )
      {
        System.err.println("Error: CRP/HRP File seams not a valid file!");
        turFileLoaded = false;
        return 1;
      }
	  
	  // 0x78 followed by 0xDA is a zlib stream header. The second byte goes through Utils.unsign
	  // because Java bytes are signed, so 0xDA read as a byte is -38 and would never equal 218.
	  if((b[0] == (byte)0x78) & (Utils.unsign(b[1]) == 218) )
	  {
		System.out.println("Info: CRP/HRP File seams a binary file!");
		logger.info("Info: CRP/HRP File seams a binary file!");
        crpZipFormat = true;
	  }
      else if((b[0] == (byte)0x48) & (b[1] == (byte)0x52) ) //try "HRMProfilDatas"
      {
        // The two bytes are 'H' and 'R', the start of the text header checked below.
        System.out.println("Info: CRP/HRP File seams a text file!");
        logger.info("Info: CRP/HRP File seams a text file!");
        crpZipFormat = false;
      }
      else
      {
        System.err.println("Error: CRP/HRP File seams not a valid file!");
        logger.severe("Info: CRP/HRP File seams not a valid file");
        turFileLoaded = false;
        return 1;
      }
      // The stream is closed and reopened because the two header bytes were already consumed, and
      // InflaterInputStream needs to read the zlib header itself.
      in.close();
      
      // reopen file stream:
      if( filename.startsWith("http:") )
      {
        URLConnection conn = new URL(filename).openConnection();
        in = conn.getInputStream();
      }
      else
      {
        in = new FileInputStream(filename);
      }
      
      // read all data in a StringBuffer to get it as string:
      StringBuffer sb = new StringBuffer();
      int c;
      // Either way, every byte becomes one char of the same value, so the text is read as
      // single-byte characters.
      if( crpZipFormat )
      {
		// wrap stream with zlib decompressor
		InflaterInputStream zipIn = new InflaterInputStream(in);

    	// Inflates the whole file into memory before any line is parsed.
    	while( (c = zipIn.read()) != -1 )
        	sb.append( (char)c );
      }
      else
      {
		BufferedInputStream txtIn = new BufferedInputStream(in);
    	while( (c = txtIn.read()) != -1 )
          	sb.append( (char)c );
      }
      // Only the raw stream is closed. The decompressing and buffering wrappers are left to
      // garbage collection.
      in.close();

      // file decompressed, read all lines from the string:
      LineNumberReader strIn = new LineNumberReader(
              new StringReader(sb.toString())); 

      // start reading file:
      // read file header:
	  String fileHeader = assign("File header",strIn.readLine());
      // Checked again after decompression, because the compressed form has no readable header
      // until it is inflated.
      if( ! fileHeader.startsWith("HRMProfilDatas") )
      {
        System.err.println("Error: CRP/HRP File seams not a valid file!");
        turFileLoaded = false;
        return 1;
      }

      // file version is ignored
      StringTokenizer stLine = new StringTokenizer(strIn.readLine());
      // Only the first token of the version line is traced. The version does not change how the
      // file is parsed.
      assign("File version",stLine.nextToken());

      long startDateInSec = 0;
      int tsdYear, tsdMonth, tsdDay, tstHour, tstMin, tourRecTime;
      String tourStartDate, tourStartTime, tourRecTimeSt, tourName;
      
      // Record lines are kept as raw text until the summary below has been read, since the tour
      // cannot be built before the start date and interval are known.
      ArrayList<String> tp = new ArrayList<String>();
      
      // read all records until "***"
      while( (line = strIn.readLine()) != null )
      {
        // A line of exactly "***" ends the record block. A file without it leaves no lines for the
        // summary, and the read ends with code 1.
        if( line.equals("***") ) 
          break;
        
        tp.add(new String(line.toString()));
      }
      
      // distance records read now.
      
      assign("line not necessary",strIn.readLine());
      
      // data record for whole tour read now:
      stLine = new StringTokenizer(strIn.readLine());
      // The summary line starts with the date as DD.MM.YYYY, the start time, the recorded time,
      // the category and the difficulty, separated by whitespace.
      tourStartDate = assign("Start Date",stLine.nextToken());
      tsdYear = Integer.parseInt(tourStartDate.substring(6));
      tsdMonth = Integer.parseInt(tourStartDate.substring(3,5));
      tsdDay = Integer.parseInt(tourStartDate.substring(0,2));
      if( traceLevel > 3 )
        System.out.println("Year: " + tsdYear + "  Month: " + tsdMonth + "  Day: " + tsdDay);

      tourStartTime = assign("Start Time",stLine.nextToken());
      tstHour = Integer.parseInt(tourStartTime.substring(0,2));
      tstMin = tourStartTime.length() > 5 ? 
            Integer.parseInt(tourStartTime.substring(3,5)) : 
            Integer.parseInt(tourStartTime.substring(3));
      if( traceLevel > 3 )
        System.out.println("Hour: " + tstHour + "  Min: " + tstMin);

      // The recorded time is hh:mm:ss: "01:02:03" gives 3600 + 120 + 3 = 3723 s. It becomes the
      // time of the last record.
      tourRecTimeSt = assign("tour rec time", stLine.nextToken());
      tourRecTime = Integer.parseInt(tourRecTimeSt.substring(0,2)) * 3600 + 
                      Integer.parseInt(tourRecTimeSt.substring(3,5)) * 60 + 
                      Integer.parseInt(tourRecTimeSt.substring(6));
      // category
      assign("category", stLine.nextToken());
      // difficulty
      assign("difficulty", stLine.nextToken());
      tourName = "";
      // Passing "\t" switches the tokenizer to tab-only delimiters, so spaces inside the tour name
      // are kept.
      if( stLine.hasMoreTokens() )
      {
        // read tour name
        tourName = assign("Name of tour", stLine.nextToken("\t"));
      }
      
      assign("line not necessary", strIn.readLine());
      assign("line not necessary", strIn.readLine());

      // The record interval in seconds and the numeric mode share one line.
      stLine = new StringTokenizer(strIn.readLine());
      int interval = Integer.parseInt(assign("interval [s]",stLine.nextToken()));
      int tourMode = Integer.parseInt(assign("Tour mode",stLine.nextToken()));
      
      assign("empty line", strIn.readLine());
      assign("empty line", strIn.readLine());

      assign("line not necessary", strIn.readLine());
      assign("line not necessary", strIn.readLine());

      String tourDesc = "";
      // Every line after the header block, up to the end of the file, belongs to the description.
      while( (line = strIn.readLine()) != null )
      {
        tourDesc +=line + "\n";
      }
      tourDesc = tourDesc.trim();	
  
      /*
       * file reading completed, now build the tour from the records:
       */	
	
      int seconds = 0;
      int i;
      String comment;
      String result[];
      // Records get synthetic times: 0 for the first, one interval more for each later one, and
      // the recorded time for the last.
      for (i = 0; i<tp.size();i++) 
      { 	
        // Tab-separated columns: 0 pulse, 2 distance, 3 altitude, 6 temperature, 8 optional
        // comment, and cadence in 9 or 10 for the compressed form.
        result = tp.get(i).toString().split("\\t");
        
        int puls = Integer.parseInt(result[0]);
        // Multiplied by 10 to get metres, as the TUR reader does.
        int distance = Integer.parseInt(result[2])*10;
        int altimeter = Integer.parseInt(result[3]);
        // Temperatures may use a decimal comma: "18,6" becomes 18.6 and rounds to 19.
        int temp = Math.round(Float.parseFloat(result[6].replace(',','.')));	
        // A ninth column that is present and not empty turns the record into a marker further
        // down.
        comment = (result.length > 8 ) ? result[8] : "";
        int cadence = 0;
        // Only the compressed form has a cadence column. Text files keep cadence at 0.
        if( crpZipFormat )
        {
          if (result.length > 10) 
            cadence = Integer.parseInt(result[10]);

          else
            cadence = Integer.parseInt(result[9]);
        }
        
        // first data of the list is the start point for nearly all
        // general entries of a tour
        if( i == 0 )
        {
      	  
      	  // when there was not a tour name in the tour file, create one:
      	  if( (tourName.length() == 0 ) | tourName.equals(" ") )
      	  {
      	    // The fallback name is YYMMDDhhmm, built the same way as in readTur.
      	    String tmpMin = tourStartTime.length() > 5 ? tourStartTime.substring(3,5) : tourStartTime.substring(3);  
            tourName =  tourStartDate.substring(8) +
              tourStartDate.substring(3,5) + 
              tourStartDate.substring(0,2) + 
              tourStartTime.substring(0,2) +
              tmpMin;
      	  }    	  

          // The tour is created with a zero odometer, because CRP and HRP files carry none.
          tour = new Tour(tourName, altimeter, puls, tourStartOdoMeter, local.getLoc());
          
          int altThreshold = (settings == null) ? 3 : settings.getAltThreshold();
          
          tour.setAltThreshold(altThreshold);
          tour.setDistThreshold(Settings.getDistThreshold());
          tour.setMode(decodeTurMode(tourMode));
          
          // In applet mode the device label is fixed; otherwise the configured device name is
          // used.
          if (appletMode) 
            tour.setCCDevice("HRMProfil");
          else 
            tour.setCCDevice(ccDevice);

          tour.setStartDate(tsdYear, tsdMonth, tsdDay, tstHour, tstMin);
          startDateInSec = tour.getStartDateTimeInSec();
          assign("startDateInSec", Long.toString(startDateInSec));
          
          // The start and end points come from the instance defaults, because this format does not
          // provide them.
          tour.setStartPoint(tourStartPoint);
          tour.setEndPoint(tourEndPoint);					
          
          tour.setBikerFirstname(bikerFirstname);			 
          tour.setBikerLastname(bikerLastname);
          tour.setBikerBirthday(bikerBirthday);
          tour.setBikerHomelocation(bikerLocation);
          tour.setBikerOrg(bikerOrg);				
          
          tour.setCCSettings(ccSettings);				
          tour.setBikerPulseMax(bikerPulseMax);
          tour.setBikerPulseMin(bikerPulseMin);

          // Outside applet mode the default equipment must exist in Settings; if it does not, bike
          // is null and the calls below end the read with code 1.
          EquipData bike;
          if (appletMode) 
            bike = setupEquip;
          else 
            bike = settings.getEquipment(defaultBikerEquip);
          
          tour.setEquip(bike.getName());
          tour.setBikeAndBiker(bike.getData(), bike.getMass(), bikerBodyWeight, bikerBodyHeight);

          // register tranining area
	      tour.setTrainArea(defaultTrainArea);
          // Same "ta=" ... "@" rule as in readTur, applied to the description collected from the
          // file's end.
          int idxTa = tourDesc.indexOf("ta=");
          if( idxTa == -1 )
          {
            // no training area found, take default:
        	  tour.setTrainArea(defaultTrainArea);
          }
          else
          {
            // store training area:  
            String tourTrainArea = 
                tourDesc.substring(idxTa + 3, tourDesc.indexOf("@", idxTa + 3));
            tour.setTrainArea(tourTrainArea);
          }
          
        } // end of tour startup
  
        // The last record's time is replaced by the recorded time. With a 10 s interval, four
        // records and a recorded time of 35 s, the times are 0, 10, 20 and 35.
        if( i == tp.size()-1)
          seconds = tourRecTime;

        tour.addAbsRecord(distance, altimeter, puls, cadence, temp, seconds);
        
        // test whether this record is a marker:
        if( comment.length() > 0 )
        {
          // The marker gets the record's own time, distance, pulse, altitude and temperature, so
          // no search over the records is needed.
          tour.setMarker(seconds, comment, distance, puls, altimeter, temp, 1048576);
          assign("Marker", "Time: " + Utils.getMarkerTime(seconds) +
                  "  Sec: " + seconds +
                  "  Desc: " + comment +  
                  "  Dist: " + distance +
                  "  Pulse: " + puls + 
                  "  Alti: " + altimeter +
                  "  Temp: " + temp +
                  "  Type: 1048576");
        }
  
        if( traceLevel == 4 )
        {
          // tour trace:
          System.out.println(form(2,"0",seconds / 60 / 60) + ":" +
                  form(2,"0",seconds / 60 % 60) + ":" +
                  form(2,"0",seconds % 60) + " " +
                  form(3," ",distance / 1000) + "," +
                  form(3,"0", distance % 1000 ) + " " +
                  form(4," ", altimeter));
        }
        // detailed trace
        else if( traceLevel == 5 )
        {
          System.out.println(form(5," ",i+1) +
                  "  Date " + Utils.getDateTimeSinceStart(startDateInSec + seconds) + 
                  "  Time " + form(2,"0",seconds / 60 / 60) + ":" +
                  form(2,"0",seconds / 60 % 60) + ":" +
                  form(2,"0",seconds % 60) +  
                  "  Distance " + form(3," ",distance / 1000) + "," +
                  form(3,"0", distance % 1000 ) +
                  "  Altitude " + form(4," ", altimeter) +
                  "  Temp. " + form(4," ", temp) +
                  "  Pulse " + form(3," ",puls) + 
                  "  Cadence " + form(4," ", cadence) +
                  "  Comment " + comment);
        }

        // Advances after the record is added, so the first record sits at 0 s.
        seconds += interval;
      }
      /*
       * tour reading finished
       */
	      
      /* 
       * search for predefined HRM key try to find it in description field, 
       * if it did not exists, create a new one:	
       */
      int idxKey = tourDesc.indexOf("key=");
      // Same key rule as readTur: the text between "key=" and the next ";", or a key built from
      // the biker names, start date and trip length.
      if( idxKey == -1 )
      {
        // no key found, create one:
        tour.setKey(Utils.createTourKey(
            bikerFirstname, bikerLastname, tour.getStartDate(), tour.getLengthOfTrip()));
      }
      else
      {
 	      // key exists, assign it to tour:  
       	  String tourKey = 
                tourDesc.substring(idxKey + 4, tourDesc.indexOf(";", idxKey + 4));
        	  tour.setKey(tourKey);
      }
	      
      if (tourDesc.length() == 0) 
      {
        tour.setDesc("@key=" + tour.getKey() + ";ta=" + tour.getTrainArea() + "@");		
      }
      else
      {
        tour.setDesc(tourDesc);
      }

      // Closing the reader over the in-memory string; the file stream was closed earlier.
      strIn.close();
    }
    catch( FileNotFoundException e )
    {
      // Only the file open and reads can raise these. Failures while parsing the in-memory text go
      // to the general handler and return 1.
      turFileLoaded = false;
      return 2;
    }
    catch( IOException e )
    {
      turFileLoaded = false;
      return 2;
    }
    catch( Exception e)
    {
      e.printStackTrace();
      String msg = e.getClass().getName() + ": " + e.getMessage();
      System.err.println(msg);
      turFileLoaded = false;
      return 1;
    }
    
    // everything done successful
    turFileLoaded = true;
    return 0;
  }
  

    /**
     * Reads an HRM file, which is INI-like. [Params] gives version, limits, weight, date, time,
     * interval, device and the column flags. [Note] gives the description and [Trip] the odometer
     * and recorded time. [IntTimes] and [IntNotes] give the lap markers, and [HRData] gives one
     * sample per interval. Samples get synthetic times from the interval. A last record is
     * extrapolated up to the recorded time, and markers are then matched to the samples.
     */
    public int readHrm(String filename)
    {
        turFileLoaded = false;

        int interval, version, monitor;
        LinkedHashMap<String, CCSetting> ccSettings = new LinkedHashMap<>(4);
        int tourStartOdoMeter = 0, tourStartOdoSec = 0,
            tourStartOdoUp = 0, tourStartOdoDown = 0;
        String tourStartTime = null, tourStartDate = null;
        // These pulse defaults are always overwritten below, either from the file or from the
        // profile.
        int puls, pulseMax = 180, pulseMin = 120,
            seconds, anzInt, time, intDist, intPulse, intAlti, intTemp, intType;
        int altimeter, cadence, temp;
        // Start defaults used when [Params] has no Date or StartTime. A missing one still fails
        // later, when the tour name is built from both strings.
        int tsdYear = 1970, tsdMonth = 1, tsdDay = 1,
            tstHour = 8, tstMin = 0, tstSec = 0;
        double ccOdo;
        float distance, deltaDist;
        double bikerWeight;
        String desc, tourName, tmpStr, tourDesc = "", tourMode = "";
        int idxKey;
        // A local copy, so the device name found in this file does not change the configured
        // default used by later imports.
        String ccDevice = this.ccDevice;	// the device of this file only

        Vector<String> tourNote = null, tourTrip = null, tourIntNotes = null,
                tourIntTimes = null, tourHRData = null;

        try
        {
            assign("\nImport Filter for Polar HRM file", filename);
            logger.info("Import Filter for Polar HRM file " + filename);
            // A file that cannot be read as INI raises NoIniFileException, which the handler at
            // the end turns into code 2.
            IniFileHandler hrmFile = new IniFileHandler(filename);

            Hashtable<String, String> hrmParams = hrmFile.loadSection("Params");
            
            if (!hrmParams.containsKey("Version"))
            {
                System.err.println("Error: HRM File seams not a valid file");
                turFileLoaded = false;
                return 1;
            }
            // Commas are replaced before parsing. Versions below 106 are refused with code 1.
            version = Integer.parseInt(assign("Version", hrmParams.get("Version").toString(), true));
            if (version < 106)
            {
                System.err.println("Error: HRM File Version not supported! Please use version >= 1.06");
                turFileLoaded = false;
                return 1;
            }

            // A missing or unparsable Upper1 falls back to the profile's maximum pulse; Lower1 and
            // Weight work the same way.
            if (hrmParams.containsKey("Upper1"))
            {
                try
                {
                    pulseMax = Integer.parseInt(assign("Pulse max", (String) hrmParams.get("Upper1").toString(), true));
                }
                catch (NumberFormatException ex3)
                {
                    pulseMax = bikerPulseMax;
                }
            }
            else
            {
                pulseMax = bikerPulseMax;
            }
            if (hrmParams.containsKey("Lower1"))
            {
                try
                {
                    pulseMin = Integer.parseInt(assign("Pulse min", (String) hrmParams.get("Lower1").toString(), true));
                }
                catch (NumberFormatException ex3)
                {
                    pulseMin = bikerPulseMin;
                }
            }
            else
            {
                pulseMin = bikerPulseMin;
            }
            if (hrmParams.containsKey("Weight"))
            {
                try
                {
                    bikerWeight = Double.parseDouble(assign("Weight", (String) hrmParams.get("Weight").toString(), true));
                }
                catch (NumberFormatException ex3)
                {
                    bikerWeight = bikerBodyWeight;
                }
            }
            else
            {
                bikerWeight = bikerBodyWeight;
            }
            if (hrmParams.containsKey("Date"))
            {
                // The date is expected as YYYYMMDD: characters 0-3 give the year, 4-5 the month
                // and 6 on the day.
                tourStartDate = assign("StartDate", (String) hrmParams.get("Date").toString(), true);
                tsdYear = Integer.parseInt(tourStartDate.substring(0, 4));
                tsdMonth = Integer.parseInt(tourStartDate.substring(4, 6));
                tsdDay = Integer.parseInt(tourStartDate.substring(6));
                if (traceLevel > 3)
                    System.out.println("Year: " + tsdYear + "  Month: " + tsdMonth + "  Day: " + tsdDay);
            }
            if (hrmParams.containsKey("StartTime"))
            {
                tourStartTime = assign("StartTime", (String) hrmParams.get("StartTime").toString(), true);

                // Only a time with exactly three ":" parts is used; the seconds part may hold a
                // fraction, which is cut off. Any other form keeps the start time at 08:00:00.
                String[] value = tourStartTime.trim().split(":");
                if (value.length == 3)
                {
                    tstHour = Integer.parseInt(value[0]);
                    tstMin = Integer.parseInt(value[1]);
                    tstSec = (int)Float.parseFloat(value[2]);
                }
                if (traceLevel > 3)
                    System.out.println("Hour: " + tstHour + "  Min: " + tstMin + "  Sec: " + tstSec);
            }

            // The name is YYMMDDhhmm, built from characters 2 onward of the date and the first
            // five characters of the time. If Date or StartTime is missing, the strings are null,
            // and the read ends here with code 1.
            tourName = tourStartDate.substring(2,4) + tourStartDate.substring(4, 6) + tourStartDate.substring(6) + tourStartTime.substring(0, 2) + tourStartTime.substring(3, 5);
            // The interval is required, because every sample's time and distance is derived from
            // it.
            if (!hrmParams.containsKey("Interval"))
            {
                System.err.println("Error: Interval of the HRM File can not be read!");
                turFileLoaded = false;
                return 1;
            }
            try
            {
                interval = Integer.parseInt(assign("Interval", (String) hrmParams.get("Interval").toString(), true));
            }
            catch (NumberFormatException ex3)
            {
                System.err.println("Error: Interval of the HRM File can not be read!");
                turFileLoaded = false;
                return 1;
            }

            if(hrmParams.containsKey("Monitor"))
            {
                // Known device codes map to fixed device labels. An unlisted code keeps the
                // configured device, and a missing Monitor key gives a fixed placeholder label.
                monitor = Integer.parseInt(assign("Monitor", (String) hrmParams.get("Monitor").toString(), true));
                switch(monitor)
                {
                    case 0x01:
                        ccDevice = "Polar Sport Tester";
                        break;
                    case 0x02:
                        ccDevice = "Polar Vantage NV";
                        break;
                    case 0x03:
                        ccDevice = "Polar Accurex Plus";
                        break;
                    case 0x04:
                        ccDevice = "Polar Xtrainer Tester";
                        break;
                    case 0x07:
                        ccDevice = "Polar Coach";
                        break;
                    case 0x08:
                        ccDevice = "Polar S210";
                        break;
                    case 0x09:
                        ccDevice = "Polar S410";
                        break;
                    case 0x0A:
                        ccDevice = "Polar S510 / S520";
                        break;
                    case 0x0B:
                        ccDevice = "Polar S610 / S610i";
                        break;
                    case 0x0C:
                        ccDevice = "Polar S710 / S710i / S720i";
                        break;
                    case 0x0D:
                        ccDevice = "Polar S810 / S810i";
                        break;
                    case 0x0F:
                        ccDevice = "Polar E600";
                        break;
                    case 0x14:
                        ccDevice = "Polar AXN500";
                        break;
                    case 0x15:
                        ccDevice = "Polar AXN700";
                        break;
                    case 0x16:
                        ccDevice = "Polar S625X";
                        break;
                    case 0x17:
                        ccDevice = "Polar S725";
                        break;
                    case 0x26:
                        ccDevice = "Polar RS800";
                        break;
                }
            }
            else
            {
                ccDevice = "Polar ?";
            }

            if(hrmParams.containsKey("SMode"))
            {
                // SMode is a string of flags; its first three characters decide which columns
                // appear in [HRData], and decodeHrmMode reads the mode from it.
                tourMode = assign("SMode", (String) hrmParams.get("SMode").toString(), true);
            }

            // Only the first line of [Note] becomes the description.
            tourNote = hrmFile.loadSectionAsVector("Note");
            if (!tourNote.isEmpty())
                tourDesc = assign("Note", (String)tourNote.firstElement().toString());

            int tourRecTime = 0;
            // Lines of the [Trip] section by position: 0 trip distance, 1 altitude gain, 2 trip
            // time and 7 odometer at the end. An empty section leaves the odometer and recorded
            // time at 0.
            tourTrip = hrmFile.loadSectionAsVector("Trip");
            if (!tourTrip.isEmpty())
            {
                assign("CC Odo km at the end", tourTrip.get(7).toString(), true);
                ccOdo = Double.parseDouble(tourTrip.get(7).toString()) * 1000.0;
                // The start odometer is the end odometer times 1000 minus the trip value times
                // 100. For example, 1234 and "456" give 1,234,000 - 45,600 = 1,188,400.
                tourStartOdoMeter = (int)(ccOdo - Double.parseDouble(tourTrip.get(0).toString().replaceAll(",", ".")) * 100.0);
                tmpStr = assign("CC Trip time in sec", tourTrip.get(2).toString().replaceAll("'", ""), true);
                // Apostrophes are removed before parsing and any fraction is cut off. The result
                // is the time that the extrapolation below aims for.
                tourRecTime = (int)Double.parseDouble(tmpStr);
                assign("CC Trip altitude up", tourTrip.get(1).toString(), true);
            }

            // The total time, height gain and height loss entries stay zero; only the distance
            // entry comes from the [Trip] section.
            ccSettings.put("ccDevTotalDist", new CCSetting("ccDevTotalDist", tourStartOdoMeter, String.valueOf(tourStartOdoMeter), "m"));
            int tourStartOdoHours = tourStartOdoSec / 3600;
            int tourStartOdoMinutes = (tourStartOdoSec - tourStartOdoHours * 3600) / 60;
            int tourStartOdoSecs = tourStartOdoSec - tourStartOdoHours * 3600 - tourStartOdoMinutes * 60;
            ccSettings.put("ccDevTotalTime", new CCSetting("ccDevTotalTime", tourStartOdoSec, tourStartOdoHours + ":" + Utils.pad(tourStartOdoMinutes, 2, 10) + ":" + Utils.pad(tourStartOdoSecs, 2, 10), "[hhh:mm:ss]"));
            ccSettings.put("ccDevTotalHeightGain", new CCSetting("ccDevTotalHeightGain", tourStartOdoUp, String.valueOf(tourStartOdoUp), "m"));
            ccSettings.put("ccDevTotalHeightLoss", new CCSetting("ccDevTotalHeightLoss", tourStartOdoDown, String.valueOf(tourStartOdoDown), "m"));

            // A missing [IntNotes] section is tolerated here, and the inner loop below reads the
            // list.
            try 
            { 
                tourIntNotes = hrmFile.loadSectionAsVector("IntNotes"); 
            } catch (NullPointerException e) { }
            tourIntTimes = hrmFile.loadSectionAsVector("IntTimes");
            ArrayList<Marker> intMarker = new ArrayList<Marker>();
            // Integer division drops an incomplete last group: 12 lines give 2 laps.
            anzInt = tourIntTimes.size() / 5;
            StringTokenizer stIntTimes, stIntFlags, stIntTypes, stIntNotes;
            int intNum, n;
            String intTime;
            String[] intTimeAry;
            intDist = 0;
            assign("Number of marks", String.valueOf(anzInt));
            for (int m = 0; m < anzInt; m++)
            {
                // The first token of the group's first line is the lap time, followed by the lap's
                // pulse.
                stIntTimes = new StringTokenizer(tourIntTimes.get(m * 5).toString());
                intTime = stIntTimes.nextToken();
                // The fraction after "." is dropped. A text longer than seven characters is
                // h:mm:ss, otherwise mm:ss: "1:02:03.4" gives 3723 s, and "02:03.4" gives 123 s.
                intTimeAry = intTime.substring(0, intTime.indexOf(".")).split(":"); 
                if(intTime.length() > 7)
                    time = Integer.parseInt(intTimeAry[0]) * 3600 + Integer.parseInt(intTimeAry[1]) * 60 + Integer.parseInt(intTimeAry[2]);
                else
                    time = Integer.parseInt(intTimeAry[0]) * 60 + Integer.parseInt(intTimeAry[1]);
                // Passing "\t " changes the delimiter set for the rest of this tokenizer.
                intPulse = Integer.parseInt(stIntTimes.nextToken("\t "));
                desc = "";
                // Looks for a note line whose leading number equals the lap's 1-based index and
                // takes the rest of that line. If several lines match, the last one wins.
                for (n = 0; n < tourIntNotes.size(); n++)
                {
                    stIntNotes = new StringTokenizer(tourIntNotes.get(n).toString());
                    intNum = Integer.parseInt(stIntNotes.nextToken("\t "));
                    if (intNum == m + 1 && stIntNotes.hasMoreTokens())
                        desc = stIntNotes.nextToken("\n").trim();
                }
                // Six tokens are read in turn, and only the sixth one is kept as the lap altitude.
                stIntFlags = new StringTokenizer(tourIntTimes.get(m * 5 + 1).toString());
                intAlti = Integer.parseInt(stIntFlags.nextToken().toString());
                intAlti = Integer.parseInt(stIntFlags.nextToken().toString());
                intAlti = Integer.parseInt(stIntFlags.nextToken().toString());
                intAlti = Integer.parseInt(stIntFlags.nextToken().toString());
                intAlti = Integer.parseInt(stIntFlags.nextToken().toString());
                intAlti = Integer.parseInt(stIntFlags.nextToken().toString());
                // From the group's fourth line: the lap type, the lap distance (added to a running
                // sum) and two temperature tokens. Only the second temperature is kept, divided by
                // 10.
                stIntTypes = new StringTokenizer(tourIntTimes.get(m * 5 + 3).toString());
                intType = Integer.parseInt(stIntTypes.nextToken().toString());
                // The lap distances are added up, so every marker holds the distance from the
                // start of the tour.
                intDist += Integer.parseInt(stIntTypes.nextToken().toString());
                intTemp = Integer.parseInt(stIntTypes.nextToken().toString());
                // A value of 215 becomes 21, because integer division drops the tenth.
                intTemp = Integer.parseInt(stIntTypes.nextToken().toString()) / 10;

                // The date passed here is only a placeholder; each marker's date is set once the
                // tour start is known, in the loop below.
                intMarker.add(new Marker(time, Utils.getDateTimeSinceStart(0L), desc, intDist, intPulse, intAlti, intTemp, intType));
                assign("Marker", "Time: " + Utils.getMarkerTime(time) + "  Sec: " + time + "  Desc: " + desc + "  Dist: " + intDist + "  Pulse: " + intPulse + "  Alti: " + intAlti + "  Temp: " + intTemp + "  Type: " + intType);
            }

            tourHRData = hrmFile.loadSectionAsVector("HRData");
            puls = 0;
            seconds = 0;
            deltaDist = 0;
            distance = 0;
            altimeter = 0;
            cadence = 0;
            // 18 is used only when there are no laps; otherwise the first lap's temperature is the
            // starting value.
            temp = 18;

            if(intMarker.size() > 0)
            {
                Marker firstMarker = (Marker)intMarker.get(0);
                temp = firstMarker.getTemp();
            }
            StringTokenizer stHRData;
            long startDateInSec = 0;
            // Each line is one sample taken at a fixed interval: pulse first, then only the
            // columns that SMode switches on.
            for(int i=0; i < tourHRData.size(); i++)
            {
                stHRData = new StringTokenizer(tourHRData.get(i).toString());

                puls = Integer.parseInt(stHRData.nextToken());
                // The first three SMode characters switch the speed, cadence and altitude columns,
                // in that order. For example, "101" means pulse, speed, altitude.
                if(tourMode.substring(0, 1).equals("1"))
                {
                    // Each sample adds value * interval / 36 to the distance, so a value of 250
                    // with a 5 s interval adds about 34.7. Distance is summed as a float and
                    // rounded only when stored.
                    deltaDist = Float.parseFloat(stHRData.nextToken()) * interval / 36;
                    distance += deltaDist;
                }
                if( tourMode.substring(1, 2).equals("1"))
                {
                    cadence = Integer.parseInt(stHRData.nextToken());
                }
                if( tourMode.substring(2, 3).equals("1"))
                {
                    altimeter = Integer.parseInt(stHRData.nextToken());
                }

                // Built on the first sample, whose pulse and (if switched on) altitude become the
                // tour's starting values.
                if(i == 0)
                {
					tour = new Tour(tourName, altimeter, puls, tourStartOdoMeter, local.getLoc());

                    int altThreshold = (settings == null)?3:settings.getAltThreshold();
                    tour.setAltThreshold(altThreshold);
                    tour.setDistThreshold(Settings.getDistThreshold());

                    // Only an SMode longer than seven characters is decoded; see decodeHrmMode.
                    tour.setMode(decodeHrmMode(tourMode));
                    tour.setCCDevice(ccDevice);
					// This overload keeps the seconds of the start time.
					tour.setStartDate(tsdYear, tsdMonth, tsdDay, tstHour, tstMin, tstSec);
                    startDateInSec = tour.getStartDateTimeInSec();
                    tour.setStartPoint(tourStartPoint);
                    tour.setEndPoint(tourEndPoint);
					tour.setBikerFirstname(bikerFirstname);
					tour.setBikerLastname(bikerLastname);
					tour.setBikerBirthday(bikerBirthday);
					tour.setBikerHomelocation(bikerLocation);
					tour.setBikerOrg(bikerOrg);
                    tour.setCCSettings(ccSettings);
                    tour.setBikerPulseMax(pulseMax);
                    tour.setBikerPulseMin(pulseMin);
					
					String bikerEquip;
					EquipData bike;
					
					// Outside applet mode the first equipment listed in Settings is used, not the
					// configured default. A record of the equipment name in the file is not read.
					if(!appletMode)
					{
						bikerEquip = ((String)settings.getEquipment().firstElement()).toString();
						bike = (EquipData)settings.getEquipment(bikerEquip);
					}
					else
					{
						bike = setupEquip;
						bikerEquip = setupEquip.getName();
					}

                    tour.setEquip(bikerEquip);
                    if(bikerWeight == 0.0) bikerWeight = bikerBodyWeight;
					double bikeMass = bike.getMass();
					double bikerHeight = bikerBodyHeight;
					tour.setBikeAndBiker(bike.getData(),bikeMass,bikerWeight,bikerHeight);
                    tour.setTrainArea(defaultTrainArea);
                }
                
                // Temperature steps through the laps: a sample between the start of lap j-1 and
                // the start of lap j takes lap j-1's temperature. Samples after the last lap start
                // keep the value they last had.
                for(int j=1; j < intMarker.size(); j++)
                {
                	Marker prevMarker = (Marker)intMarker.get(j-1);
                	Marker nextMarker = (Marker)intMarker.get(j);
                	if((prevMarker.getTime() <= seconds) & (seconds < nextMarker.getTime()))
                	{
                		temp = prevMarker.getTemp();
                		break;
                	}
                }
                
                // The distance is rounded to whole metres for the record, while the float total
                // keeps running unrounded.
                tour.addAbsRecord(Math.round(distance), altimeter, puls, cadence, temp, seconds);
                
                if(traceLevel == 4)
                	System.out.println(form(2,"0",(seconds / 60 / 60)) + ":" + form(2,"0",(seconds / 60) % 60) + ":" + form(2,"0",(seconds % 60)) + " " + form(3," ",Math.round(distance / 1000)) + "," + form(3,"0",(Math.round(distance % 1000))) + " " + form(4," ",altimeter));
                else if(traceLevel == 5)
                	System.out.println(form(5," ",i + 1) + "  Date " + Utils.getDateTimeSinceStart(startDateInSec+seconds) +
                								"  Time " + form(2,"0",(seconds / 60 / 60)) + ":" + form(2,"0",(seconds / 60) % 60) + ":" + form(2,"0",(seconds % 60)) + "  secTime " + seconds +
                								"  deltaDist " + form(3," ",Math.round(deltaDist / 1000)) + "," + form(3,"0",(Math.round(deltaDist % 1000))) +
                								"  Distance " + form(3," ",(Math.round(distance / 1000))) + "," + form(3,"0",(Math.round(distance % 1000))) +
                								"  Altitude " + form(4," ",altimeter) + "  Temp. " + form(4," ",temp) +
                								"  Pulse " + form(3, " ", puls) + "  Cadence " + form(4," ",cadence));
                seconds +=interval;
            }

            // Undoes the step taken after the last sample, so seconds is that sample's time again.
            seconds -= interval;
            float frac;
            float lastDist;
            // extrapolate a last record up to the trip time recorded by the device
            if(tourRecTime - seconds > 0)
            {
                // When the device's recorded time runs past the last sample, one more record is
                // extrapolated in a straight line from the last two samples. This needs at least
                // two records; otherwise nothing is added.
                Vector<TrackPoint> tourDataSet = tour.getDataSet();
                int numTourDataSet = tourDataSet.size();
                if(numTourDataSet > 1)
                {
                    TrackPoint lboTp = (TrackPoint)tourDataSet.get(numTourDataSet - 2);
                    // frac measures from the second-to-last sample in units of the interval. With
                    // a 5 s interval, a last sample at 100 s and a recorded time of 103 s, frac =
                    // 3/5 + 1 = 1.6. Distances of 900 and 950 then give -0.6*900 + 1.6*950 = 980.
                    frac = (float)(tourRecTime - seconds) / (float)interval + 1.0f;
                    lastDist = distance;
                    distance = ((1 - frac) * lboTp.getDist() + frac * distance);
                    altimeter = Math.round((1 - frac) * lboTp.getAlt() + frac * altimeter);
                    puls = Math.round((1 - frac) * lboTp.getPulse() + frac * puls);
                    cadence = Math.round((1 - frac) * lboTp.getCadence() + frac * cadence);
                    temp = Math.round((1 - frac) * lboTp.getTemp() + frac * temp);
                    tour.addAbsRecord(Math.round(distance), altimeter, puls, cadence, temp, tourRecTime);
                    if(traceLevel == 4)
                        System.out.println(form(2,"0",(tourRecTime / 60 / 60)) + ":" + form(2,"0",(tourRecTime / 60) % 60) + ":" + form(2,"0",(tourRecTime % 60)) + " " + form(3," ",Math.round(distance / 1000)) + "," + form(3,"0",(Math.round(distance % 1000))) + " " + form(4," ",altimeter));
                    else if(traceLevel == 5)
                        System.out.println(form(5," ",tourHRData.size() + 1) + "  Date " + Utils.getDateTimeSinceStart(startDateInSec+tourRecTime) +
                                                                                    "  Time " + form(2,"0",(tourRecTime / 60 / 60)) + ":" + form(2,"0",(tourRecTime / 60) % 60) + ":" + form(2,"0",(tourRecTime % 60)) + "  secTime " + tourRecTime +
                                                                                    "  deltaDist " + form(3," ",Math.round((distance-lastDist) / 1000)) + "," + form(3,"0",(Math.round(deltaDist % 1000))) +
                                                                                    "  Distance " + form(3," ",(Math.round(distance / 1000))) + "," + form(3,"0",(Math.round(distance % 1000))) +
                                                                                    "  Altitude " + form(4," ",altimeter) + "  Temp. " + form(4," ",temp) +
                                                                                    "  Pulse " + form(3, " ", puls) + "  Cadence " + form(4," ",cadence));
                }
            }

            // iStart only moves forward, so the markers must be in time order for each one to find
            // its first record at or after its own time.
            int iStart = 0;
            for(int j=0; j < intMarker.size(); j++)
            {
                Marker nextMarker = (Marker)intMarker.get(j);
                TrackPoint tmpTp = null;
                for(int i=iStart; i < tour.getDataSet().size(); i++)
                {
                    tmpTp = (TrackPoint)tour.getDataSet().get(i);
                    int recTime = tmpTp.getTime();
                    // If no record is late enough, tmpTp is left at the last record examined and
                    // the marker takes its values.
                    if(recTime >= nextMarker.getTime())
                    {
                        iStart = i;
                        break;
                    }
                }
                // Replaces the placeholder date with the absolute time, now that the tour start is
                // known.
                nextMarker.setDate(Utils.getDateTimeSinceStart(startDateInSec+nextMarker.getTime()));
                // The marker's distance and altitude are replaced by those of the matched record.
                // Its pulse, temperature and type stay as read from [IntTimes].
                nextMarker.setDist(tmpTp.getDist());
                nextMarker.setAlt(tmpTp.getAlt());
                tour.setMarker(nextMarker);
            }

            // Same key rule as the other readers: text between "key=" and the next ";", or a key
            // built from the biker names, start date and trip length.
            idxKey = tourDesc.indexOf("key=");
            if(idxKey == -1)
            {
                tour.setKey(Utils.createTourKey(bikerFirstname, bikerLastname, tour.getStartDate(), tour.getLengthOfTrip()));
            }
            else
            {
                String tourKey = tourDesc.substring(idxKey + 4, tourDesc.indexOf(";", idxKey + 4));
                tour.setKey(tourKey);
            }

            if(tourDesc.length() == 0)
            {
                tour.setDesc("@key=" + tour.getKey() + ";ta=" + tour.getTrainArea() + "@");
            }
            else
            {
                tour.setDesc(tourDesc);
            }
        }

        catch(NoIniFileException e)
        {
            // Only an unreadable INI file gives code 2; every other failure, including bad
            // numbers, gives code 1.
            turFileLoaded = false;
            return 2;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            String msg = e.getClass().getName() + ": " + e.getMessage();
            System.err.println(msg);
            turFileLoaded = false;
            return 1;
        }
        
        turFileLoaded = true;
        return 0;

    }


    /**************************************************************************
     * Read data from a Suunto SDF file
     *
     * @param filename	filename to be imported
     * @return 0	file import successfull
     * 	       1	file import NOT successfull
     * 	       2	file could not be read as INI file
     */
    public int readSdf(String filename) {
        // Reads an SDF file, which is INI-like. [HEADER] gives version, limits, body data, start,
        // interval, device type, name, notes and duration. [POINTS] holds comma-separated rows
        // that are either log records or lap rows. Log rows become records with synthetic times
        // from the interval. Lap rows become markers, which are placed at the nearest record at
        // the end, and the mode is guessed from the last distance.
        turFileLoaded = false;
        int version;
        double bikerWeight;
        double bikerHeight;
        int pulseMax = 180;
        int pulseMin = 120;
        LinkedHashMap<String, CCSetting> ccSettings = new LinkedHashMap<String, CCSetting>(4);

        // Start data of the tour
        int tourStartOdoMeter = 0;
        int tourStartOdoSec = 0;
        int tourStartOdoUp = 0;
        int tourStartOdoDown = 0;
        String tourStartTime = null;
        String tourStartDate = null;
        int tsdYear = 1970;
        int tsdMonth = 1;
        int tsdDay = 1;
        int tstHour = 8;
        int tstMin = 0;
        int tstSec = 0;
        String tourDesc = "";
        String tourName = "";
        String tourMode = "";
        // Local copy of the device name, for the same reason as in readHrm.
        String ccDevice = this.ccDevice;	// the device of this file only
        try {
            assign("\nImport Filter for Suunto data file", filename);
            logger.info("Import Filter for Suunto data file " + filename);

            // Setup IniFile and read section header
            IniFileHandler sdfFile = new IniFileHandler(filename);
            // [HEADER] must have FILEVERSION, with a value of at least 1, or the read ends with
            // code 1.
            Hashtable<String, String> sdfHeader = sdfFile.loadSection("HEADER");
            if (!sdfHeader.containsKey("FILEVERSION")) {
                System.err.println("Error: SDF File seams not a valid file");
                turFileLoaded = false;
                return 1;
            }
            version = Integer.parseInt(assign("File version", sdfHeader.get("FILEVERSION").toString()));
            if (version < 1) {
                System.err.println("Error: SDF File Version not supported! Please use version >= 1");
                turFileLoaded = false;
                return 1;
            }

            // Set pulseMax and pulseMin if they are held in SdfFile
            if (sdfHeader.containsKey("MAXHR")) {
                // Each optional header value falls back to the profile value when it is missing or
                // does not parse.
                try {
                    pulseMax = Integer.parseInt(assign("Pulse max", sdfHeader.get("MAXHR").toString()));
                } catch (NumberFormatException ex3) {
                    pulseMax = bikerPulseMax;
                }
            } else {
                pulseMax = bikerPulseMax;
            }

            // Set pulseMax and pulseMin if they are held in SdfFile
            if (sdfHeader.containsKey("MINHR")) {
                try {
                    pulseMin = Integer.parseInt(assign("Pulse min", sdfHeader.get("MINHR").toString()));
                } catch (NumberFormatException ex3) {
                    pulseMin = bikerPulseMin;
                }
            } else {
                pulseMin = bikerPulseMin;
            }

            // Set weight and height if they are held in SdfFile
            if (sdfHeader.containsKey("PERSONAL_WEIGHT")) {
                try {
                    bikerWeight = Double.parseDouble(assign("Biker weight", sdfHeader.get("PERSONAL_WEIGHT").toString()));
                } catch (NumberFormatException ex3) {
                    bikerWeight = bikerBodyWeight;
                }
            } else {
                bikerWeight = bikerBodyWeight;
            }
            if (sdfHeader.containsKey("PERSONAL_LENGTH")) {
                try {
                    // The height read here is replaced by the height from the instance when the
                    // tour is built below, so the tour always gets the profile height.
                    bikerHeight = Double.parseDouble(assign("Biker height", sdfHeader.get("PERSONAL_LENGTH").toString()));
                } catch (NumberFormatException ex3) {
                    bikerHeight = bikerBodyHeight;
                }
            } else {
                bikerHeight = bikerBodyHeight;
            }

            //
            // Get start date and start time
            if (sdfHeader.containsKey("STARTTIME")) {
                // STARTTIME is split at fixed positions: the first ten characters give the date as
                // DD.MM.YYYY, and from index 11 on the time as hh:mm:ss.
                tourStartDate = assign("StartDate", sdfHeader.get("STARTTIME").toString().substring(0, 10));
                tsdYear = Integer.parseInt(tourStartDate.substring(6, 10));
                tsdMonth = Integer.parseInt(tourStartDate.substring(3, 5));
                tsdDay = Integer.parseInt(tourStartDate.substring(0, 2));
                if (traceLevel > 3) {
                    System.out.println("Year: " + tsdYear + "  Month: " + tsdMonth + "  Day: " + tsdDay);
                }
                tourStartTime = assign("StartTime", sdfHeader.get("STARTTIME").toString().substring(11));
                tstHour = Integer.parseInt(tourStartTime.substring(0, 2));
                tstMin = Integer.parseInt(tourStartTime.substring(3, 5));
                tstSec = Integer.parseInt(tourStartTime.substring(6));
                if (traceLevel > 3) {
                    System.out.println("Hour: " + tstHour + "  Min: " + tstMin + "  Sec: " + tstSec);
                }
            }
            int interval;
            // The interval is required, because every log record's time is derived from it.
            if (sdfHeader.containsKey("INTERVAL")) {
                try {
                    interval = Integer.parseInt(assign("Interval", sdfHeader.get("INTERVAL").toString()));
                } catch (NumberFormatException ex3) {
                    System.err.println("Error: Interval of the Suunto data file can not be read!");
                    turFileLoaded = false;
                    return 1;
                }
            } else {
                System.err.println("Error: Interval of the Suunto data file can not be read!");
                turFileLoaded = false;
                return 1;
            }

            //
            // Get Computer device name
            if (sdfHeader.containsKey("TYPE")) {
                // Known TYPE codes map to fixed device labels. An unlisted code keeps the
                // configured device, and a missing TYPE gives a fixed placeholder label.
                int monitor = Integer.parseInt(assign("Type", sdfHeader.get("TYPE").toString()));
                switch (monitor) {
                    case 4:
                        ccDevice = "Suunto M9 TrackLog";
                        break;
                    case 59:
                        ccDevice = "Suunto T6C TrackLog";
                        break;
                    case 28:
                        ccDevice = "Suunto X9 TrackLog";
                        break;
                    case 5:
                        ccDevice = "Suunto Route";
                        break;
                    case 79:
                        ccDevice = "Suunto S6 Skilog";
                        break;
                    case 78:
                        ccDevice = "Suunto S6 SkiChrono";
                        break;
                    default:
                        break;
                }
            } else {
                ccDevice = "Suunto ?";
            }
            
            if (sdfHeader.containsKey("SOURCE")) {
                 tourMode = assign("Source", sdfHeader.get("SOURCE").toString());
             }
            
            // Get name of the tour.
            if (sdfHeader.containsKey("NAME")) {
                // Without NAME the tour is named YYMMDDhhmm from STARTTIME. If STARTTIME is
                // missing too, this fails, and the read ends with code 1.
                tourName = assign("Tour name", sdfHeader.get("NAME").toString());
            } else {
                // Create a tour name
                tourName = tourStartDate.substring(8) + tourStartDate.substring(3, 5) + tourStartDate.substring(0, 2)
                        + tourStartTime.substring(0, 2) + tourStartTime.substring(3, 5);
            }

            // Get tour description
            if (sdfHeader.containsKey("NOTES")) {
                // NOTES1 is added after NOTES, separated by " - ", and only when NOTES exists.
                tourDesc = assign("Tour desc", sdfHeader.get("NOTES").toString());
                if (sdfHeader.containsKey("NOTES1")) {
                    tourDesc = tourDesc.concat(" - " + assign("Tour desc1", sdfHeader.get("NOTES1").toString()));
                }
            }

            // Recorded duration of the tour
            int tourRecTime = 0;
            if (sdfHeader.containsKey("DURATION")) {
                // Parsed as a float and cut to whole seconds. It is used to add one final record
                // after the last log row.
                tourRecTime = (int) Float.parseFloat(assign("Duration", sdfHeader.get("DURATION").toString()));
            }

            //
            // Now read all points, each point is one line
            //
            Vector<String> tourPoints = sdfFile.loadSectionAsVector("POINTS");
            //
            // Start to read SDF format as comma separated string
            //
            // Variables to hold the last values of the elements of each record
            //
            int pulse = 0;
            // These values carry over from row to row. Lap rows also overwrite altitude, pulse and
            // distance, and the next log row replaces them again.
            int seconds = 0;
            int lapTime = 0;
            int distance = 0;
            int altimeter = 0;
            int cadence = 0;
            int temp = 18;

            long startDateInSec = 0;
            // Counts lap rows, so each lap gets a 1-based "Lap<n>" suffix.
            int markNum = 0;
            // Vector keeps all marker while creating points
            Vector<Marker> tourLaps = new Vector<Marker>();
            assign("Number of Points and Laps", String.valueOf(tourPoints.size()));

            // Import all points
            for (int i = 0; i < tourPoints.size(); i++) {
                // i		Number of record
                // type		T6LOG or T6LAP (lap data)
                StringTokenizer sdfPoint = new StringTokenizer(tourPoints.get(i).toString(), ",");
                // Surrounding quotes are removed from the row type before it is compared.
                String type = sdfPoint.nextToken().replaceAll("\"", "");
                if (!(type.equals("T6LOG") | type.equals("T6LAP"))) {
                    // Wrong token type name
                    assign("Type of SDF point record is unknown", tourPoints.get(i).toString());
                    // An unknown type in the first row stops reading all points, so no tour is
                    // created and the read ends with code 1. In a later row the row is only
                    // skipped.
                    if (i == 0) {
                        break;
                    }
                } else if (type.equals("T6LAP")) {
                    // Lap data
                    markNum++;
                    sdfPoint.nextToken();
                    sdfPoint.nextToken();
                    // In a lap row the fourth field is the lap time, read as a float and cut to
                    // whole seconds. Lap rows do not advance the synthetic time.
                    lapTime = (int) Float.parseFloat(sdfPoint.nextToken());
                    sdfPoint.nextToken();
                    sdfPoint.nextToken();
                    sdfPoint.nextToken();
                    String lapDesc = "Lap" + String.valueOf(markNum);
                    // The lap's own name comes first; for example, a name "Climb" on the second
                    // lap gives "Climb Lap2".
                    lapDesc = sdfPoint.nextToken().replaceAll("\"", "") + " " + lapDesc;
                    sdfPoint.nextToken();
                    altimeter = Integer.parseInt(sdfPoint.nextToken());
                    sdfPoint.nextToken();
                    sdfPoint.nextToken();
                    pulse = Integer.parseInt(sdfPoint.nextToken());
                    sdfPoint.nextToken();
                    sdfPoint.nextToken();
                    sdfPoint.nextToken();
                    distance = Integer.parseInt(sdfPoint.nextToken());
                    int markType = i < tourPoints.size() ? 1 : 8192;
                    // Uses startDateInSec, which is still 0 until the first log row has created
                    // the tour.
                    String lapDate = Utils.getDateTimeSinceStart(startDateInSec + lapTime);
                    tourLaps.add(new Marker(lapTime, lapDate, lapDesc, distance, pulse, altimeter, temp, markType));
                    assign("Marker", "Time: " + Utils.getMarkerTime(lapTime) + "  Sec: "
                            + lapTime + "  Desc: " + lapDesc
                            + "  Dist: " + distance
                            + "  Pulse: " + pulse
                            + "  Alti: " + altimeter
                            + "  Temp: " + temp
                            + "  Type: " + markType);
                } else {
                    // One of the points
                    sdfPoint.nextToken();
                    sdfPoint.nextToken();
                    // Log row fields by position: 3rd altitude, 6th pulse, 13th distance, then
                    // optional cadence and temperature.
                    altimeter = Integer.parseInt(sdfPoint.nextToken());  // alt
                    sdfPoint.nextToken();
                    sdfPoint.nextToken();
                    pulse = Integer.parseInt(sdfPoint.nextToken());   // pul
                    sdfPoint.nextToken();
                    sdfPoint.nextToken();
                    sdfPoint.nextToken();
                    sdfPoint.nextToken();
                    sdfPoint.nextToken();
                    sdfPoint.nextToken();
                    // The distance is read as a float and cut to whole units.
                    distance = (int) Float.parseFloat(sdfPoint.nextToken());     // dist
                    sdfPoint.nextToken();
                    // Short rows are accepted: a missing cadence becomes 0 and a missing
                    // temperature becomes 18.
                    if (sdfPoint.hasMoreElements()) {
                        cadence = Integer.parseInt(sdfPoint.nextToken()); // cad
                    } else {
                        cadence = 0;
                    }

                    // Get temperature if available
                    if (sdfPoint.hasMoreElements()) {
                        temp = Integer.parseInt(sdfPoint.nextToken());
                    } else {
                        temp = 18;
                    }

                    // Create one new tour with absolute data in first record (i= 0)
                    if (i == 0) {
                        // Only row 0 creates the tour. If row 0 is a lap row, no tour exists when
                        // later rows add records, and the read ends with code 1.
                        tour = new Tour(tourName, altimeter, pulse, tourStartOdoMeter, local.getLoc());

                        // Set Altitude and Distance Threshold for the search of peaks
                        int altThreshold;
                        if (settings == null) {
                            altThreshold = 3;
                        } else {
                            altThreshold = settings.getAltThreshold();
                        }
                        tour.setAltThreshold(altThreshold);
                        tour.setDistThreshold(Settings.getDistThreshold());
                        tour.setCCDevice(ccDevice);
                        tour.setStartDate(tsdYear, tsdMonth, tsdDay,
                                tstHour, tstMin, tstSec);
                        startDateInSec = tour.getStartDateTimeInSec();
                        tour.setStartPoint(tourStartPoint);
                        tour.setEndPoint(tourEndPoint);
                        tour.setBikerFirstname(bikerFirstname);
                        tour.setBikerLastname(bikerLastname);
                        tour.setBikerBirthday(bikerBirthday);
                        tour.setBikerHomelocation(bikerLocation);
                        tour.setBikerOrg(bikerOrg);
                        // Set possible CC settings of Track from CC
                        tour.setCCSettings(ccSettings);
                        // Set possible pulseMax and pulseMin of Track from File or DalvaTec settings
                        tour.setBikerPulseMax(pulseMax);
                        tour.setBikerPulseMin(pulseMin);
                        String bikerEquip;
                        EquipData bike;
                        if (!appletMode) {
                            bikerEquip = ((String) settings.getEquipment().firstElement()).toString();
                            bike = settings.getEquipment(bikerEquip);
                        } else {
                            bike = setupEquip;
                            bikerEquip = setupEquip.getName();
                        }
                        tour.setEquip(bikerEquip);
                        // A weight of 0 counts as not given and is replaced by the profile weight.
                        if (bikerWeight == 0D) {
                            bikerWeight = bikerBodyWeight;
                        }
                        // The body height of the settings is used for the tour
                        bikerHeight = bikerBodyHeight;
                        // Set data of biker and bike
                        tour.setBikeAndBiker(bike.getData(), bike.getMass(), bikerWeight, bikerHeight);
                        // SDF headers carry no training area, so the default from Settings is
                        // used.
                        tour.setTrainArea(defaultTrainArea);
                    } // First Tour point
                    // Add data of point
                    tour.addAbsRecord(
                            distance,
                            altimeter,
                            pulse,
                            cadence,
                            temp,
                            seconds);
                    if (traceLevel == 4) {
                        System.out.println(form(2, "0", seconds / 60 / 60) + ":"
                                + form(2, "0", (seconds / 60) % 60) + ":"
                                + form(2, "0", seconds % 60) + " "
                                + form(3, " ", distance / 1000) + ","
                                + form(3, "0", distance % 1000) + " "
                                + form(4, " ", altimeter));
                    } else if (traceLevel == 5) {
                        System.out.println(
                                form(5, " ", i + 1) + "  "
                                + "Date "
                                + Utils.getDateTimeSinceStart(startDateInSec + seconds) + "  "
                                + "Time "
                                + form(2, "0", seconds / 60 / 60) + ":"
                                + form(2, "0", (seconds / 60) % 60) + ":"
                                + form(2, "0", seconds % 60) + "  "
                                + "secTime " + seconds + "  "
                                + "Distance "
                                + form(3, " ", distance / 1000) + ","
                                + form(3, "0", distance % 1000) + "  "
                                + "Altitude "
                                + form(4, " ", altimeter) + "  "
                                + "Temp. " + form(4, " ", temp) + "  "
                                + "Pulse " + form(3, " ", pulse) + "  "
                                + "Cadence " + form(4, " ", cadence));
                    }
                    // Only log rows advance the clock, so the nth log row is timed at (n-1) times
                    // the interval.
                    seconds += interval; // Add interval to the value of seconds
                }  // Read all lines of points
            }
            // Undoes the step taken after the last log row.
            seconds -= interval; // Remove interval of last point

            // Set last point at end of trip
            if ((tourRecTime - seconds) > 0) {
                // A last record at the recorded duration is added only if the duration is later
                // than the last log row, there are at least two records and at least one lap. It
                // copies the last lap's distance, altitude, pulse and temperature and the last
                // record's cadence.
                Vector<TrackPoint> tourDataSet = tour.getDataSet();
                int numTourDataSet = tourDataSet.size();
                if (numTourDataSet > 1 && tourLaps.size() > 0) {
                    Marker lm = tourLaps.get(tourLaps.size() - 1);
                    // Use the values of the last lap and the cadence of the last point
                    TrackPoint lboTp = tourDataSet.get(numTourDataSet - 1);
                    tour.addAbsRecord(
                            lm.getDist(),
                            lm.getAlt(),
                            lm.getPulse(),
                            lboTp.getCadence(),
                            lm.getTemp(),
                            tourRecTime);
                    if (traceLevel == 4) {
                        System.out.println(form(2, "0", tourRecTime / 60 / 60) + ":"
                                + form(2, "0", (tourRecTime / 60) % 60) + ":"
                                + form(2, "0", seconds % 60) + " "
                                + form(3, " ", lm.getDist() / 1000) + ","
                                + form(3, "0", lm.getDist() % 1000) + " "
                                + form(4, " ", lm.getAlt()));
                    } else if (traceLevel == 5) {
                        System.out.println(
                                form(5, " ", tourPoints.size() + 1) + "  "
                                + "Date "
                                + Utils.getDateTimeSinceStart(startDateInSec + tourRecTime) + "  "
                                + "Time "
                                + form(2, "0", tourRecTime / 60 / 60) + ":"
                                + form(2, "0", (tourRecTime / 60) % 60) + ":"
                                + form(2, "0", tourRecTime % 60) + "  "
                                + "secTime " + tourRecTime + "  "
                                + "deltaDist "
                                + form(3, " ", lm.getDist() / 1000) + ","
                                + form(3, "0", lm.getDist() % 1000) + "  "
                                + "Distance "
                                + form(3, " ", distance / 1000) + ","
                                + form(3, "0", distance % 1000) + "  "
                                + "Altitude "
                                + form(4, " ", lm.getAlt()) + "  "
                                + "Temp. " + form(4, " ", lm.getTemp()) + "  "
                                + "Pulse " + form(3, " ", lm.getPulse()) + "  "
                                + "Cadence " + form(4, " ", lboTp.getCadence()));
                    }
                }
            }

            /*
			 * Add Laps or Marker, but their Descriptions (and all undefined
		     * values in tourMarker-Vector) must be setup with TrackPoint at the
		     * time of Marker.
             */
            // setting Index to keep track points, start at point 0
            int iStart = 0;
            // Each lap marker is matched to the first record at or after its time, scanning
            // forward from the previous match, so the laps must be in time order.
            TrackPoint tmpTp;
            for (int j = 0; j < tourLaps.size(); j++) {
                Marker nextMarker = tourLaps.get(j);
                tmpTp = null;
                for (int i = iStart; i < tour.getDataSet().size(); i++) {
                    tmpTp = (TrackPoint) tour.getDataSet().get(i);
                    int recTime = tmpTp.getTime();
                    if (recTime >= nextMarker.getTime()) {
                        iStart = i;
                        break;
                    }
                }
                // Only the temperature is taken from the matched record; the lap row supplies the
                // marker's other values.
                nextMarker.setTemp(tmpTp.getTemp());
                tour.setMarker(nextMarker);
            }

            //
            // A tour with distance is a bike tour, otherwise a run
            if (distance > 0) {
                // distance holds the value of the last row read, whether log or lap, so any
                // positive final distance gives the bike mode.
                tour.setMode("Bike");
            } else {
                tour.setMode("Run");
            }
            //
            // Set the KEY in the tour, taken from the description or created
            int idxKey = tourDesc.indexOf("key=");
            if (idxKey == -1) {
                tour.setKey(Utils.createTourKey(bikerFirstname, bikerLastname, tour.getStartDate(), tour.getLengthOfTrip()));
            } else {
                // Same key rule as the other readers, with the length of "key=" written out
                // instead of 4.
                String tourKey = tourDesc.substring(idxKey + "key=".length(), tourDesc.indexOf(";", idxKey + "key=".length()));
                tour.setKey(tourKey);
            }
            //
            // Without a description, store key and train area in it
            if (tourDesc.length() == 0) {
                tour.setDesc("@key=" + tour.getKey() + ";ta=" + tour.getTrainArea() + "@");
            } else {
                tour.setDesc(tourDesc);
            }
        } catch (NoIniFileException e) {
            // Only an unreadable INI file gives code 2.
            turFileLoaded = false;
            return 2;
        } catch (Exception e) {
            e.printStackTrace();
            String msg = e.getClass().getName() + ": " + e.getMessage();
            System.err.println(msg);
            turFileLoaded = false;
            return 1;
        }
        turFileLoaded = true;
        return 0;
    }

	
	/**
	 * Reads a CDM file, which is INI-like and the richest format here. [CDMParams] holds the
	 * version, [Biker] and [Bike] the person and the bike coefficients, [CCSettings] the device
	 * values, and [Tour] the key, mode, name, area, start and flags. [Note] holds the description,
	 * [TrackPoints] timed records with power and coordinates, and [Marks] explicit markers. If the
	 * bike has no activity, the file is written back with one added.
	 */
	public int readCdm(String filename) {

		turFileLoaded = false;
		int cdmBikerPulseMax = 180;
		int cdmBikerPulseMin = 120;
		// Unlike the other readers, this map is filled from the file's [CCSettings] section
		// instead of zero odometer values.
		LinkedHashMap<String,CCSetting> cdmCCSettings = new LinkedHashMap<String,CCSetting>(20);
		int tourStartOdoMeter = 0;
		int tourStartOdoSec = 0;
		int tourStartOdoUp = 0;
		int tourStartOdoDown = 0;
		int tourStartAltimeter = 0;
		int tourStartPulse = 0;
		// Default bike coefficients. They are used only when the bike has to be built here,
		// because the file's set is incomplete and no equipment is found in Settings.
		double cdmBikeMass = 10;
		double cdmBikeSinCoeff = 0.89; 
		double cdmBikeCrCoeff = 0.0075;
		double cdmBikeCwaCoeff = 0.108;
		double cdmBikeCmCoeff = 1.03;
		double cdmBikeCwCoeff = 0.78;
		// Starts true and is cleared as soon as any coefficient or the bike weight is missing or
		// does not parse. Only a complete set builds the bike from the file.
		boolean cdmBikeCoeffLoaded = true;
		String tourStartTime = null;
		String tourStartDate = null;
		int    tsdYear = 1970;
		int    tsdMonth = 1;
		int    tsdDay = 1;
		int    tstHour = 8;
		int    tstMin = 0;
		int    tstSec = 0;
		String tourDesc = "";
		String tourMode = null;
		String tourName = "";
		String tourTrainArea = null;
		String tourKey = null;
		boolean tourCalcPower = true;
		// Local copy; [CCSettings] may replace it for this file only.
		String ccDevice = this.ccDevice;	// the device of this file only

		try {
			assign("\nImport Filter for CyclingDataManager CDM file",filename); //$NON-NLS-1$
			logger.info("Import Filter for CyclingDataManager CDM file " + filename);
			IniFileHandler cdmFile = new IniFileHandler(filename);

			// read general CDM parameter
			Hashtable<String,String> htCdmParams = cdmFile.loadSection("CDMParams"); //$NON-NLS-1$
			// [CDMParams] must have Version, with a value of at least 10, or the read ends with
			// code 1.
			if (!htCdmParams.containsKey("Version")) {
				System.err.println("Error: CDM File seams not a valid file"); //$NON-NLS-1$
				turFileLoaded = false;				
				return 1;
			}
			int version = Integer.parseInt(assign("Version",htCdmParams.get("Version").toString()));
			if (version < 10) {
				System.err.println("Error: CDM File Version not supported! Please use version >= 1.0"); //$NON-NLS-1$
				turFileLoaded = false;				
				return 1;
			}

			// read biker
			Hashtable<String,String> htBiker = cdmFile.loadSection("Biker");  //$NON-NLS-1$
			// Each biker field in the file overrides the instance default; any missing field falls
			// back to it.
			String cdmBikerLastname;
			if (htBiker.containsKey("Lastname"))
				cdmBikerLastname = assign("Lastname",htBiker.get("Lastname").toString());
			else 
				cdmBikerLastname = bikerLastname;			
			String cdmBikerFirstname;
			if (htBiker.containsKey("Firstname"))
				cdmBikerFirstname = assign("Firstname",htBiker.get("Firstname").toString());
			else 
				cdmBikerFirstname = bikerFirstname;			
			String cdmBikerBirthday;
			if (htBiker.containsKey("Birthday"))
				cdmBikerBirthday = assign("BikerBirthday",htBiker.get("Birthday").toString());
			else
				cdmBikerBirthday = bikerBirthday;
			String cdmBikerLocation;
			if (htBiker.containsKey("Location"))
				cdmBikerLocation = assign("BikerLocation",htBiker.get("Location").toString());
			else
				cdmBikerLocation = bikerLocation;
			String cdmBikerOrg;
			if (htBiker.containsKey("Org"))
				cdmBikerOrg = htBiker.get("Org").toString();
			else
				cdmBikerOrg = bikerOrg;
			if (htBiker.containsKey("PulseUpper1"))
				try {
					cdmBikerPulseMax = Integer.parseInt(assign("BikerPulse max",htBiker.get("PulseUpper1").toString()));
				} catch (NumberFormatException ex) {
					cdmBikerPulseMax = bikerPulseMax;
				}
			else
				cdmBikerPulseMax = bikerPulseMax;
			if (htBiker.containsKey("PulseLower1"))
				try {
				cdmBikerPulseMin = Integer.parseInt(assign("BikerPulse min",htBiker.get("PulseLower1").toString()));
				} catch (NumberFormatException ex) {
				cdmBikerPulseMin = bikerPulseMin;
				}
			else
				cdmBikerPulseMin = bikerPulseMin;
			double cdmBikerWeight;
			if (htBiker.containsKey("Weight"))
				try {
					cdmBikerWeight = Double.parseDouble(assign("BikerWeight",htBiker.get("Weight").toString()));
				} catch (NumberFormatException ex) {
					cdmBikerWeight = bikerBodyWeight;
				}
			else
				cdmBikerWeight = bikerBodyWeight;
			double cdmBikerHeight;
			if (htBiker.containsKey("Height"))
				try {
					// The file keeps the height in centimetres: 180 becomes 1.8 m.
					cdmBikerHeight = Double.parseDouble(assign("BikerHeight",htBiker.get("Height").toString())) / 100;
				} catch (NumberFormatException ex) {
					cdmBikerHeight = bikerBodyHeight;
				}
			else
				cdmBikerHeight = bikerBodyHeight;

			// read bike
			Hashtable<String,String> htBike = cdmFile.loadSection("Bike");  //$NON-NLS-1$
			String cdmBikeName;
			// Without a bike Type the name of the default equipment is used, which may be empty.
			if (htBike.containsKey("Type"))
				cdmBikeName = assign("BikeType",htBike.get("Type").toString());
			else
				cdmBikeName = defaultBikeType;
			String cdmBikeActivity;
			// If activity is missing, it is taken from matching equipment in Settings or from the
			// current activity. It is then written into [Bike], and the file's version is raised
			// to 11, so importing changes the source file.
			if (htBike.containsKey("activity"))
				cdmBikeActivity = assign("activity",htBike.get("activity").toString());
			else {
				if (settings.getEquipment(cdmBikeName) != null)
					cdmBikeActivity = settings.getEquipment(cdmBikeName).getActivity();
				else
					cdmBikeActivity = settings.getActActivity();
				// no activity in the file: add it and write the file back as version 11
				htBike.put("activity",cdmBikeActivity);		//$NON-NLS-1$
				// These writes go to the file on disk. A read-only file makes them throw, and the
				// import ends with code 1.
				cdmFile.saveSection("Bike",htBike);			//$NON-NLS-1$
				htCdmParams.put("Version", "11");				//$NON-NLS-1$
				cdmFile.saveSection("CDMParams",htCdmParams);				//$NON-NLS-1$
			}
			if (htBike.containsKey("sinCoeff"))
				try {
					cdmBikeSinCoeff = Double.parseDouble(assign("sinCoeff",htBike.get("sinCoeff").toString()));
				} catch (NumberFormatException ex) {
					cdmBikeCoeffLoaded = false;
				}
			else
				cdmBikeCoeffLoaded = false;
			if (htBike.containsKey("crCoeff"))
				try {
					cdmBikeCrCoeff = Double.parseDouble(assign("crCoeff",htBike.get("crCoeff").toString()));
				} catch (NumberFormatException ex) {
					cdmBikeCoeffLoaded = false;
				}
			else
				cdmBikeCoeffLoaded = false;
			if (htBike.containsKey("cwaCoeff"))
				try {
					cdmBikeCwaCoeff = Double.parseDouble(assign("cwaCoeff",htBike.get("cwaCoeff").toString()));
				} catch (NumberFormatException ex) {
					cdmBikeCoeffLoaded = false;
				}
			else
				cdmBikeCoeffLoaded = false;
			if (htBike.containsKey("cmCoeff"))
				try {
					cdmBikeCmCoeff = Double.parseDouble(assign("cmCoeff",htBike.get("cmCoeff").toString()));
				} catch (NumberFormatException ex) {
					cdmBikeCoeffLoaded = false;
				}
		 	else
		 		cdmBikeCoeffLoaded = false;
			if (htBike.containsKey("cwCoeff"))
				try {
					cdmBikeCwCoeff = Double.parseDouble(assign("cwCoeff",htBike.get("cwCoeff").toString()));
				} catch (NumberFormatException ex) {
					cdmBikeCoeffLoaded = false;
				}
		 	else
		 		cdmBikeCoeffLoaded = false;
			if (htBike.containsKey("weight"))
				try {
				   cdmBikeMass = Double.parseDouble(assign("weight",htBike.get("weight").toString()));
				} catch (NumberFormatException ex) {
					cdmBikeCoeffLoaded = false;
				}
			else
				cdmBikeCoeffLoaded = false;

			EquipData bike = null;
			
			// A complete coefficient set in the file wins. Otherwise the equipment of that name
			// from Settings is used, then the default equipment, and finally a bike built from the
			// default coefficients. In applet mode the fixed setupEquip is used.
			if (cdmBikeCoeffLoaded) {                   
				bike = new EquipData(cdmBikeName);      // bike from the coefficients in the file
				bike.setData(cdmBikeMass,cdmBikeCwCoeff, cdmBikeCwaCoeff,cdmBikeCrCoeff,cdmBikeCmCoeff,cdmBikeSinCoeff,cdmBikeActivity,"");
			} else
				if (!appletMode) {
					bike = settings.getEquipment(cdmBikeName);
					if (bike == null) {
						cdmBikeName = defaultBikerEquip;
						bike = settings.getEquipment(defaultBikerEquip);
						if (bike == null) {
							bike = new EquipData(cdmBikeName);
							bike.setData(cdmBikeMass,cdmBikeCwCoeff, cdmBikeCwaCoeff,cdmBikeCrCoeff,cdmBikeCmCoeff,cdmBikeSinCoeff,cdmBikeActivity,"");
						}
					}
				} else {
					bike = setupEquip;
					cdmBikeName = setupEquip.getName();
				}
	
			// read CC Settings
			Hashtable<String,String>htCCSettings = cdmFile.loadSection("CCSettings");  //$NON-NLS-1$
			// Entries come from a Hashtable, so their order is not defined. Every key other than
			// ccDevice must have a numeric value or the read ends with code 1.
			Iterator<String> sIt = htCCSettings.keySet().iterator();
			while (sIt.hasNext()) {
				String key = sIt.next().toString();
				String value = htCCSettings.get(key).toString();
				assign(key,value);
				if (key.equals("ccDevice"))
					ccDevice = value;
				else if (value.indexOf(';') > -1)
					cdmCCSettings.put(key, new CCSetting(key, Integer.parseInt(value.split(";")[0]), value.split(";")[0], value.split(";")[1]));
				else	
					cdmCCSettings.put(key, new CCSetting(key, Integer.parseInt(value), value, ""));
			}
			// A ccDevice entry that is present but empty is replaced by a fixed label, so the tour
			// always names a device.
			if (ccDevice.length() == 0) ccDevice = "CDMFile";
			
			// Read tour overall values
			Hashtable<String,String> htTour = cdmFile.loadSection("Tour"); //$NON-NLS-1$
			// Each [Tour] field is optional. Those that are missing keep the defaults set at the
			// top of the method.
			if (htTour.containsKey("Key"))             tourKey         = assign("TourKey",htTour.get("Key").toString());
			if (htTour.containsKey("Mode"))            tourMode        = assign("TourMode",htTour.get("Mode").toString());
			if (htTour.containsKey("Name"))            tourName        = assign("TourName",htTour.get("Name").toString());
			if (htTour.containsKey("TrainArea"))       tourTrainArea   = assign("TrainArea",htTour.get("TrainArea").toString());
			if (htTour.containsKey("StartDate")) {
				tourStartDate = assign("StartDate",htTour.get("StartDate").toString());
				// Same DD.MM.YYYY positions as in readTur.
				tsdYear  = Integer.parseInt(tourStartDate.substring(6));
				tsdMonth = Integer.parseInt(tourStartDate.substring(3, 5));
				tsdDay   = Integer.parseInt(tourStartDate.substring(0, 2));
				if (traceLevel > 3)
					System.out.println("Year: "+tsdYear+"  Month: "+tsdMonth+"  Day: "+tsdDay);
			}
			if (htTour.containsKey("StartTime")) {
				tourStartTime = assign("StartTime",htTour.get("StartTime").toString());
				tstHour = Integer.parseInt(tourStartTime.substring(0, 2));
				tstMin  = Integer.parseInt(tourStartTime.substring(3, 5));
				// The time must be hh:mm:ss with at least eight characters, because seconds are
				// read from characters 6-7.
				tstSec  = Integer.parseInt(tourStartTime.substring(6, 8));
				if (traceLevel > 3)
				System.out.println("Hour: "+tstHour+"  Min: "+tstMin+"  Sec: "+tstSec);
			}
			// Without a name, the YYMMDDhhmm form is built when both date and time are long
			// enough; otherwise the fixed name "New Tour" is used.
			if (tourName.length() == 0)
				if (tourStartDate != null && tourStartTime != null && tourStartDate.length() >= 8 && tourStartTime.length() >= 5)
					tourName = tourStartDate.substring(8) + tourStartDate.substring(3,5) + tourStartDate.substring(0, 2) +
							   tourStartTime.substring(0,2) + tourStartTime.substring(3, 5);
				else
					tourName = "New Tour";

			String cdmTourStartPoint;
			if (htTour.containsKey("StartPoint"))      cdmTourStartPoint     = assign("StartPoint",htTour.get("StartPoint").toString());
			else                                       cdmTourStartPoint     = tourStartPoint;
			String cdmTourEndPoint;
			if (htTour.containsKey("EndPoint"))        cdmTourEndPoint       = assign("EndPoint",htTour.get("EndPoint").toString());
			else                                       cdmTourEndPoint       = tourEndPoint;
			// An unparsable odometer, start altitude or start pulse is ignored and stays 0.
			if (htTour.containsKey("StartOdometer"))
				try {
					tourStartOdoMeter     = Integer.parseInt(assign("StartOdometer",htTour.get("StartOdometer").toString()));
				} catch (NumberFormatException ex) {
					// ignore
				}
			if (htTour.containsKey("StartAltimeter"))
				try {
					tourStartAltimeter    = Integer.parseInt(assign("StartAltimeter",htTour.get("StartAltimeter").toString()));
				} catch (NumberFormatException ex) {
					// ignore
				}
			if (htTour.containsKey("StartPulse"))
				try {
					tourStartPulse        = Integer.parseInt(assign("StartPulse",htTour.get("StartPulse").toString()));
				} catch (NumberFormatException ex) {
					// ignore
				}

			// Only the text "false", in any case, turns the bike-power calculation off; any other
			// value turns it on.
			if (htTour.containsKey("CalculatedPower"))
				if (assign("CalculatedPower",htTour.get("CalculatedPower").toString().toLowerCase()).equals("false"))
					tourCalcPower = false;
				else
					tourCalcPower = true;

			// read Tour Note
			Vector<String> tourNote = cdmFile.loadSectionAsVector("Note"); //$NON-NLS-1$
			if (!tourNote.isEmpty()) {
				// Note lines are joined with line feeds, and no trailing line feed follows the
				// last one.
				for (int i = 0;i <tourNote.size()-1;i++)
					tourDesc = tourDesc + tourNote.get(i) + "\n";
				tourDesc = tourDesc + tourNote.lastElement();
			}
			assign("TourDesc",tourDesc);

			// read Trackpoints
			Vector<String> tourTrackPoints = cdmFile.loadSectionAsVector("TrackPoints");
			StringTokenizer stTP;
			int pulse    = 0;
			int seconds  = 0;
			String secStr = null;
			String tmpStr = null;
			int distance = 0;
			int altimeter = 0;
			int power = 0;
			int cadence = 0;
			int temp = 18;
			long startDateInSec = 0;
			double lat = 0.0;
			double lon = 0.0;

			assign("Number of trackpoints",String.valueOf(tourTrackPoints.size()));
			for(int i = 0;i < tourTrackPoints.size();i++) {
				// Tab-separated columns: time, distance in km, altitude, unused, pulse, unused,
				// power, cadence, temperature, latitude, longitude. All eleven are required.
				stTP = new StringTokenizer(tourTrackPoints.get(i).toString(), "\t");

				secStr = stTP.nextToken();
				// The time is hh:mm:ss since the start: "01:02:03" gives 3723 s.
				seconds = Integer.parseInt(secStr.substring(0, 2)) * 3600 +
				Integer.parseInt(secStr.substring(3, 5)) * 60 +
				Integer.parseInt(secStr.substring(6));
				// Kilometres become metres, cut to whole units: 12.3456 becomes 12345.
				distance = (int) (Double.parseDouble(stTP.nextToken()) * 1000);
				altimeter = Integer.parseInt(stTP.nextToken());
				tmpStr = stTP.nextToken(); // not used
				pulse = Integer.parseInt(stTP.nextToken());
				tmpStr = stTP.nextToken(); // not used
				power = Integer.parseInt(stTP.nextToken());
				cadence = Integer.parseInt(stTP.nextToken());
				temp = Integer.parseInt(stTP.nextToken());
				lat = Double.parseDouble(stTP.nextToken());
				lon = Double.parseDouble(stTP.nextToken());

				if (i == 0) { // tour has to build upon first record

					// The tour's starting odometer comes from [Tour]; the starting altitude and
					// pulse read from that section are not passed on here.
					tour = new Tour(tourName, altimeter, pulse, tourStartOdoMeter, local.getLoc());
					int altThreshold;
					if (settings == null)
						altThreshold = 3;
					else
						altThreshold = settings.getAltThreshold();
					tour.setAltThreshold(altThreshold);// in filter no Settings exists, so use standard altitude threshold
					tour.setDistThreshold(Settings.getDistThreshold());
					// The mode is the file's text, or null when [Tour] has no Mode.
					tour.setMode(tourMode);
					tour.setCCDevice(ccDevice);
					tour.setStartDate(tsdYear,tsdMonth,tsdDay,tstHour,tstMin,tstSec);
					tour.setStartPoint(cdmTourStartPoint);
					tour.setEndPoint(cdmTourEndPoint);
					tour.setBikerFirstname(cdmBikerFirstname);
					tour.setBikerLastname(cdmBikerLastname);
					tour.setBikerBirthday(cdmBikerBirthday);
					tour.setBikerOrg(cdmBikerOrg);
					tour.setBikerHomelocation(cdmBikerLocation);
					tour.setCCSettings(cdmCCSettings);
					tour.setBikerPulseMax(cdmBikerPulseMax);
					tour.setBikerPulseMin(cdmBikerPulseMin);
					tour.setCalcBikePower(tourCalcPower);
					tour.setEquip(cdmBikeName);
					if (cdmBikerWeight == 0)
						cdmBikerWeight = bikerBodyWeight;
					// The bike's stored mass replaces the weight read from [Bike].
					if (bike != null)
						cdmBikeMass = bike.getMass();
					else
						cdmBikeMass = 12.0;
					if (cdmBikerHeight == 0)
						cdmBikerHeight = bikerBodyHeight;
					tour.setBikeAndBiker(bike.getData(),cdmBikeMass,cdmBikerWeight,cdmBikerHeight);
					tour.setTrainArea(tourTrainArea);
				}
				// This overload also stores power and coordinates, which most other readers do not
				// have.
				tour.addAbsRecord(distance, altimeter, pulse, power, cadence, temp, seconds, lat, lon);

				if (traceLevel == 4)
					System.out.println(form(2,"0",(seconds/60/60)) + ":" + form(2,"0",(seconds/60)%60) + ":" + form(2,"0",(seconds%60))+" "+
							           form(3," ",(distance/1000))+","+form(3,"0",(distance%1000))+" "+form(4," ",altimeter)  );
				else if (traceLevel == 5)
					System.out.println( form(5," ",(i+1)) +
					                    "  Date "+Utils.getDateTimeSinceStart(startDateInSec+seconds) +
					                    "  Time "+form(2,"0",(seconds/60/60)) + ":" + form(2,"0",(seconds/60)%60) + ":" + form(2,"0",(seconds%60)) +
					                    "  secTime "+seconds+
					                    "  Distance "+form(3," ",(distance/1000))+","+form(3,"0",(distance%1000)) +
					                    "  Altitude "+form(4," ",altimeter) + "  Temp. "+form(4," ",temp) +
								  	    "  Pulse "+form(3," ",(pulse))+
								  	    "  Cadence "+form(4," ",(cadence)));
			}

			// read marks from tour
			Vector<String> tourMarks = cdmFile.loadSectionAsVector("Marks"); //$NON-NLS-1$
			assign("Number of marks",String.valueOf(tourMarks.size()));
			for (int m = 0; m < tourMarks.size(); m++) {
				// Marker lines are split on spaces or tabs: time, two unused fields, distance,
				// pulse, altitude, temperature, type, and then the description up to the next tab.
				StringTokenizer stMarker = new StringTokenizer(tourMarks.get(m).toString(), " \t");
				int markTime = Integer.parseInt(stMarker.nextToken().toString());
				String strTmp = stMarker.nextToken().toString(); // not used
				strTmp = stMarker.nextToken().toString(); // not used
				int markDist = Integer.parseInt(stMarker.nextToken().toString());
				int markPulse = Integer.parseInt(stMarker.nextToken().toString());
				int markAlti = Integer.parseInt(stMarker.nextToken().toString());
				int markTemp = Integer.parseInt(stMarker.nextToken().toString());
				int markType = Integer.parseInt(stMarker.nextToken().toString());
				String markDesc;
				try {
					// A marker line without a description gives an empty one instead of failing.
					markDesc = stMarker.nextToken("\t").toString();
				} catch (Exception e) {
					markDesc = "";
				}
				tour.setMarker(markTime, markDesc, markDist, markPulse, markAlti, markTemp, markType);
				assign("Marker","Sec: "+markTime+"  Desc: "+markDesc+ "  Dist: "+markDist+"  Pulse: "+markPulse+"  Alti: "+markAlti+"  Temp: "+markTemp+"  Type: "+markType);
			}
			// A Key in [Tour] wins. Otherwise a key is built only when the description has no
			// "key=", and if it does have one, no key is set here.
			if (tourKey == null || tourKey.length() == 0)
			{
				int idxKey = tourDesc.indexOf("key=");
				if (idxKey == -1) // only if no key in description
					tour.setKey(Utils.createTourKey(cdmBikerFirstname, cdmBikerLastname, tour.getStartDate(), tour.getLengthOfTrip()));
			}
			else
			{
				tour.setKey(tourKey);
			}
			
			if (tourDesc.length() == 0)
			{
				tour.setDesc("@key=" + tour.getKey() + ";ta=" + tour.getTrainArea() + "@");
			}
			else
			{
				tour.setDesc(tourDesc);
			}
		} catch (NoIniFileException ex) {
			turFileLoaded = false;
			return 2;
		} catch (Exception e) {
			e.printStackTrace();
			String msg = e.getClass().getName() + ": " + e.getMessage(); //$NON-NLS-1$
			System.err.println(msg);
			turFileLoaded = false;
			return 1;
		}

		turFileLoaded = true;
		return 0;
	}


	/**
	 * Reads in a SRM text-file which contains all tour-relevant data. First
	 * line: Offset of Powermeter, Slope of Powermeter, Wheel-Perimeter [mm],
	 * Filename of this SRM text-file. Second line: Tour date (year, month,
	 * day) and Initials of the user who saved the SRM text file. Third line:
	 * Number of trackpoints, Recorded Interval [sec], Distance [km], the rest
	 * of the line is the tour description. Trackpoint lines: Power[W]
	 * Pulse[bpm] Cadence [rpm] Speed [km/h] and one more unused value.
	 *
	 * @param filename
	 *            the name of the srm txt-file to read in
	 * @return 0 if the file was read successfully, 2 on a file error, 1 on any
	 *         other error.
	 */
	public int readSrmTxt(String filename) {
		// Reads an SRM text file: three header lines followed by one line per record with power,
		// pulse, cadence and speed. Times and distances are derived from the record interval, and
		// the start time is fixed because the file holds only a date.
		turFileLoaded = false; // false means no bike_tour-file loaded
		BufferedReader in = null;

		long startDateInSec = 0;
		int tsdYear = 1970; // tour start date (YY)
		int tsdMonth = 1; // tour start date (MM)
		int tsdDay = 1; // tour start date (DD)
		// Fallback interval, replaced by the value in the third header line.
		int recInterval = 5; // recordInterval, seconds
		int numTP = 0; // number of TrackPoints
		String tourName = "", tourDesc = "";

		int tourStartOdoMeter = 0; // m
		int tourStartOdoSec = 0; // sec
		int tourStartOdoUp = 0;
		int tourStartOdoDown = 0;
		int wheelperimeter = 0;

		LinkedHashMap<String, CCSetting> ccSettings = new LinkedHashMap<String, CCSetting>(4);
		// This format carries no odometer, so the four entries are zero. The wheel perimeter is
		// added once the first line is read.
		ccSettings.put("ccDevTotalDist", new CCSetting("ccDevTotalDist", tourStartOdoMeter,
				String.valueOf(tourStartOdoMeter), "m"));
		int tourStartOdoHours = tourStartOdoSec / 3600;
		int tourStartOdoMinutes = (tourStartOdoSec - tourStartOdoHours * 3600) / 60;
		int tourStartOdoSecs = tourStartOdoSec - tourStartOdoHours * 3600 - tourStartOdoMinutes * 60;
		ccSettings.put("ccDevTotalTime",
				new CCSetting("ccDevTotalTime", tourStartOdoSec, tourStartOdoHours + ":"
						+ Utils.pad(tourStartOdoMinutes, 2, 10) + ":" + Utils.pad(tourStartOdoSecs, 2, 10),
						"[hhh:mm:ss]"));
		ccSettings.put("ccDevTotalHeightGain",
				new CCSetting("ccDevTotalHeightGain", tourStartOdoUp, String.valueOf(tourStartOdoUp), "m"));
		ccSettings.put("ccDevTotalHeightLoss",
				new CCSetting("ccDevTotalHeightLoss", tourStartOdoDown, String.valueOf(tourStartOdoDown), "m"));

		try { // open in file local or in the "http://../ dir
			// Only names that begin with "http:" are read from a URL; every other name is read
			// from a local file.
			if (filename.startsWith("http:")) {
				URL myUrl = new URL(filename);
				URLConnection conn = myUrl.openConnection();
				in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			} else {
				in = new BufferedReader(new FileReader(filename));
			}
			assign("\nImport Filter for SRM text file", filename);
			logger.info("Import Filter for SRM text file " + filename);

			String line;

			// Each of the three header lines is required, and a missing one returns code 1.
			if ((line = in.readLine()) == null) { // first line, if no line is
													// present give an error
				System.err.println("Error: " + "SRM Text File seams not a valid file!");
				turFileLoaded = false;
				return 1;
			}

			StringTokenizer stLine = new StringTokenizer(line, " ");

			assign("offsetOfPowermeter", stLine.nextToken());
			assign("slopeOfPowermeter", stLine.nextToken());
			// The wheel perimeter in millimetres is stored as a device setting, not used in the
			// calculation.
			wheelperimeter = Integer.parseInt(assign("ccDevWheelperimeter", stLine.nextToken())); // mm

			ccSettings.put("ccDevWheelperimeter", new CCSetting("ccDevWheelperimeter", wheelperimeter, String
					.valueOf(wheelperimeter), "mm"));
			// The file name given inside the file becomes the tour name.
			tourName = assign("srmTxtFileName", stLine.nextToken()); // Filename
																		// of
																		// the
																		// Textfile

			if ((line = in.readLine()) == null) { // second line, if no line is
													// present give an error
				System.err.println("Error: " + "SRM Text File seams not a valid file!");
				turFileLoaded = false;
				return 1;
			}

			stLine = new StringTokenizer(line, " ");
			// The date is given as separate year, month and day tokens, followed by the initials.
			String ts = assign("Tour date year", stLine.nextToken()); // Y.
			tsdYear = Integer.parseInt(ts);
			ts = assign("Tour date month", stLine.nextToken()); // M.
			tsdMonth = Integer.parseInt(ts);
			ts = assign("Tour date day", stLine.nextToken()); // D.
			tsdDay = Integer.parseInt(ts);

			if (traceLevel > 3)
				System.out.println("Year: " + tsdYear + "  Month: " + tsdMonth + "  Day: " + tsdDay);

			assign("Initials", stLine.nextToken()); // Initials of the user

			if ((line = in.readLine()) == null) { // third line, if no line is
													// present give an error
				System.err.println("Error: " + "SRM Text File seams not a valid file!");
				turFileLoaded = false;
				return 1;
			}

			stLine = new StringTokenizer(line, " ");

			// Exactly this many lines are read as records. If the file has fewer, readLine returns
			// null, line.trim() throws, and the read ends with code 1.
			numTP = Integer.parseInt(assign("Number Trackpoints", stLine.nextToken()));// 3
																						// (Number
																						// of
																						// track-points)
			recInterval = (int) Double.parseDouble(assign("Interval", stLine.nextToken())); // 4
																							// (interval
																							// [seconds])

			String dist = assign("Distance", stLine.nextToken()); // 5 (distance[km])
			// The description is whatever follows the first occurrence of the distance text on the
			// third line.
			int posDist = line.indexOf(dist);
			// read in remaining parts of the third line
			tourDesc = line.substring(posDist + dist.length()).trim();
			// now read in the trackpoint lines; the time of each line follows
			// from the recording interval
			int altimeter = 0;
			int pulse = 0;
			int temp = 0;
			int power = 0; // power
			int cadence = 0; // Number of revolutions[U/min] (RPM) of the
										// crank set
			int seconds = 0;
			int deltaDist = 0;
			int distance = 0;
			float speed = 0.F;

			for (int i = 0; i < numTP; i++) {
				line = in.readLine();

				// A blank line adds a record that repeats the previous values, while a "#" line
				// adds nothing. Both use up one of the numTP line reads.
				if (line.trim().length() > 0) { // not blank line
					if (line.trim().charAt(0) == '#') { // lines with # comments
						continue;
					}

					stLine = new StringTokenizer(line, " ");

					power = Integer.parseInt(stLine.nextToken()); // in Watts

					pulse = Integer.parseInt(stLine.nextToken()); // unit currently
					// in bpm (beats per minute)
					cadence = Integer.parseInt(stLine.nextToken()); // unit currently in Rpm (revolutions per minute)
					speed = Float.parseFloat(stLine.nextToken()); // [km/h]
					// Speed in km/h times the interval gives metres: 36 km/h over 5 s gives 50 m.
					deltaDist = (int) (speed * recInterval / 3.6F);

					stLine.nextToken(); // last item of the line is not used
				}
				// if first trackpoint line, than save start date of tour ...
				// create tour object and populate the tour object
				if (i == 0) {
					// The file has no start time, so every tour starts at 09:00:00.
					int tstHour = 9, tstMin = 0, tstSec = 0;  // fixed start time 09:00:00
					if (tourName.length() == 0) // tourName empty --> overwrite
					{ // YYMMDDhhmm
						// The fallback name is YYMMDDhhmm with the fixed start time, for example
						// "…0900" at the end.
						tourName = Utils.pad(tsdYear % 100, 2) + Utils.pad(tsdMonth, 2) + Utils.pad(tsdDay, 2)
								+ Utils.pad(tstHour, 2) + Utils.pad(tstMin, 2);
					}
					this.tour = new Tour(tourName, altimeter, pulse, tourStartOdoMeter, local.getLoc());

					int altThreshold = (settings == null ? 3 : settings.getAltThreshold());

					tour.setAltThreshold(altThreshold);
					tour.setDistThreshold(Settings.getDistThreshold());

					tour.setMode("Bike");
					tour.setCCDevice("SRM Text");

					tour.setStartDate(tsdYear, tsdMonth, tsdDay, tstHour, tstMin, tstSec);
					startDateInSec = tour.getStartDateTimeInSec();
					assign("startDateInSec", Long.toString(startDateInSec));

					tour.setStartPoint(tourStartPoint);
					tour.setEndPoint(tourEndPoint);
					tour.setBikerFirstname(bikerFirstname);
					tour.setBikerLastname(bikerLastname);
					tour.setBikerBirthday(bikerBirthday);
					tour.setBikerHomelocation(bikerLocation);
					tour.setBikerOrg(bikerOrg);
					tour.setCCSettings(ccSettings);
					tour.setBikerPulseMax(bikerPulseMax);
					tour.setBikerPulseMin(bikerPulseMin);

					// The records carry the power from the file, so the bike-power calculation is
					// turned off.
					tour.setCalcBikePower(false);

					EquipData bike;
					if (appletMode) {
						bike = setupEquip;
					} else {
						bike = settings.getEquipment(defaultBikerEquip);
					}
					tour.setEquip(bike.getName());
					tour.setBikeAndBiker(bike.getData(), bike.getMass(), bikerBodyWeight, bikerBodyHeight);
					tour.setTrainArea(defaultTrainArea);

				} else { // not in the first trackpoint line --> calculate
					// distance, and time
					distance += deltaDist;
					// The first record stays at 0 s and 0 m. Each later line adds its own speed's
					// distance, so a line's speed covers the interval that ends at it.
					seconds += recInterval;
				}

				tour.addAbsRecord(distance, altimeter, pulse, power, cadence, temp, seconds);

				if (traceLevel == 4) {
					System.out.println(form(2, "0", seconds / 60 / 60) + ":" + form(2, "0", (seconds / 60) % 60) + ":"
							+ form(2, "0", seconds % 60) + " " + form(4, " ", power) + " " + form(3, " ", pulse) + " "
							+ form(3, " ", cadence) + " " + form(3, " ", distance / 1000) + ","
							+ form(3, "0", distance % 1000));
				} else if (traceLevel == 5) {
					System.out.println(form(5, " ", (i + 1)) + "  Date " + Utils.getDateTimeSinceStart(startDateInSec + seconds) + "  RecTime " + seconds
							+ "  RecTime " + form(2, "0", seconds / 60 / 60) + ":" + form(2, "0", (seconds / 60) % 60) + ":" + form(2, "0", seconds % 60) + "  Distance "
							+ form(3, " ", distance / 1000) + "," + form(3, "0", distance % 1000) + "  Altitude " + form(4, " ", altimeter) + "  Temp. " + form(4, " ", temp)
							+ "  Pulse " + form(3, " ", pulse) + "  Cadence " + form(4, " ", cadence));
				}
			} // for

			// tour key and description
			int idxKey = tourDesc.indexOf("key=");
			if (idxKey == -1) {
				tour.setKey(Utils.createTourKey(bikerFirstname, bikerLastname, tour.getStartDate(),
						tour.getLengthOfTrip()));
			} else {
				String tourKey = tourDesc.substring(idxKey + 4, tourDesc.indexOf(";", idxKey + 4));
				tour.setKey(tourKey);
			}

			if (tourDesc.length() == 0) { // desc empty
				tour.setDesc("@key=" + tour.getKey() + ";ta=" + tour.getTrainArea() + "@");
			} else {
				tour.setDesc(tourDesc);
			}
			// The fixed interval is stored on the tour; readers without fixed timing store -1
			// instead.
			tour.setInterval(recInterval);

			// close file
			in.close();
		} catch (FileNotFoundException e) {
			turFileLoaded = false;
			return 2;
		} catch (IOException e) {
			turFileLoaded = false;
			return 2;
		} catch (Exception e) { // if error while reading then put message on
			// system err, return value != 0 to show
			// an error occured
			e.printStackTrace();
			String msg = e.getClass().getName() + ": " + e.getMessage();
			System.err.println(msg);

			turFileLoaded = false;
			return 1;
		}
		turFileLoaded = true;
		return 0;
	}

	/**
	 * Reads a Fugawi GPS file and creates a tour-object. Temperature, pulse
	 * and cadence are set to 0.
	 *
	 * @param filename
	 *            Name of Fugawi GPS file
	 * @return 0 if the file was read successfully, 2 on a file error, 1 on any
	 *         other error.
	 */
	public int readFugawi(String filename) {
		// Reads a comma-separated GPS point list. Each line is latitude, longitude, altitude, date
		// and time; blank lines and "#" lines are skipped. Distance is summed between consecutive
		// coordinates, and time is taken from each point's own timestamp.
		turFileLoaded = false;
		BufferedReader in = null;

		String tourName;
		int tsdYear; // tour start date
		int tsdMonth; // tour start month
		int tsdDay; // tour start day
		int tstHour = 0; // tour start hour
		int tstMin = 0; // tour start minutes
		int tstSec = 0; // tour start seconds
		long startDateInSec = 0;
		double distance;

		int tourStartOdoMeter = 0; // m
		int tourStartOdoSec = 0; // sec
		int tourStartOdoHours;
		int tourStartOdoMinutes;
		int tourStartOdoSecs;
		int tourStartOdoUp = 0;
		int tourStartOdoDown = 0;

		LinkedHashMap<String, CCSetting> ccSettings = new LinkedHashMap<String, CCSetting>(4);
		ccSettings.put("ccDevTotalDist", new CCSetting("ccDevTotalDist", tourStartOdoMeter,
				String.valueOf(tourStartOdoMeter), "m"));
		tourStartOdoHours = tourStartOdoSec / 3600;
		tourStartOdoMinutes = (tourStartOdoSec - tourStartOdoHours * 3600) / 60;
		tourStartOdoSecs = tourStartOdoSec - tourStartOdoHours * 3600 - tourStartOdoMinutes * 60;
		ccSettings.put("ccDevTotalTime",
				new CCSetting("ccDevTotalTime", tourStartOdoSec, tourStartOdoHours + ":"
						+ Utils.pad(tourStartOdoMinutes, 2, 10) + ":" + Utils.pad(tourStartOdoSecs, 2, 10),
						"[hhh:mm:ss]"));
		ccSettings.put("ccDevTotalHeightGain",
				new CCSetting("ccDevTotalHeightGain", tourStartOdoUp, String.valueOf(tourStartOdoUp), "m"));
		ccSettings.put("ccDevTotalHeightLoss",
				new CCSetting("ccDevTotalHeightLoss", tourStartOdoDown, String.valueOf(tourStartOdoDown), "m"));

		try { // open in file local or in the "http://../ dir
			if (filename.startsWith("http:")) {
				URL myUrl = new URL(filename);
				URLConnection conn = myUrl.openConnection();
				in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			} else {
				in = new BufferedReader(new FileReader(filename));
			}

			assign("\nImport Filter for Fugawi TXT file", filename);
			logger.info("Import Filter for Fugawi TXT file " + filename);

			String line;
			ArrayList<TrackPoint> tp = new ArrayList<TrackPoint>();

			// All points are read into memory before the tour is built.
			while ((line = in.readLine()) != null) {
				if (line.trim().length() > 0) { // not blank line
					if (line.trim().charAt(0) == '#') { // lines with # comments
						continue;
					}
					StringTokenizer stLine = new StringTokenizer(line, ",");

					String tpLat;
					String tpLon;
					String tpAlt;
					String tpDate;
					String tpTime;

					// Only the first five comma fields are read; any further fields are ignored.
					tpLat = stLine.nextToken();// 0
					tpLon = stLine.nextToken();// 1
					tpAlt = stLine.nextToken();// 2
					tpDate = stLine.nextToken();// 3
					tpTime = stLine.nextToken();// 4

					// TrackPoint parses the strings, so bad numbers or dates fail there, and the
					// read ends with code 1.
					tp.add(new TrackPoint(tpLat, tpLon, tpAlt, tpDate, tpTime));
				}
			}

			String tourDesc = "";
			int altimeter;
			int puls;
			int temp;
			String comment;
			int cadence;

			int seconds = 0;
			double distan = 0;

			TrackPoint trackPt;
			// A file with no points throws IndexOutOfBoundsException here, which returns code 1.
			TrackPoint lastTrackPoint = tp.get(0);

			for (int i = 0; i < tp.size(); i++) {
				trackPt = tp.get(i);

				altimeter = trackPt.getAlt();

				puls = 0;
				temp = 0;
				comment = "";
				cadence = 0;

				// if first trackpoint line, than save start date of tour ...
				// create tour object and populate the tour object
				if (i == 0) {
					// create new tour object
					String tourStartDate = trackPt.getTpDate();
					// The start date and time come from the first point, with the date as
					// DD.MM.YYYY and the time as hh:mm:ss.
					tsdYear = Integer.parseInt(tourStartDate.substring(6));
					tsdMonth = Integer.parseInt(tourStartDate.substring(3, 5));
					tsdDay = Integer.parseInt(tourStartDate.substring(0, 2));
					String tourStartTime = trackPt.getTpTime();
					tstHour = Integer.parseInt(tourStartTime.substring(0, 2));
					tstMin = Integer.parseInt(tourStartTime.substring(3, 5));
					tstSec = Integer.parseInt(tourStartTime.substring(6));
					tourName = tourStartDate.substring(8) + tourStartDate.substring(3, 5) + tourStartDate.substring(0, 2) + tourStartTime.substring(0, 2) + tourStartTime.substring(3, 5);

					this.tour = new Tour(tourName, altimeter, puls, tourStartOdoMeter, local.getLoc());

					int altThreshold = (settings == null ? 3 : settings.getAltThreshold());

					tour.setAltThreshold(altThreshold);
					tour.setDistThreshold(Settings.getDistThreshold());

					tour.setMode("Bike");
					tour.setCCDevice("Fugawi");

					tour.setStartDate(tsdYear, tsdMonth, tsdDay, tstHour, tstMin, tstSec);
					startDateInSec = tour.getStartDateTimeInSec();
					assign("startDateInSec", Long.toString(startDateInSec));

					tour.setStartPoint(tourStartPoint);
					tour.setEndPoint(tourEndPoint);
					tour.setBikerFirstname(bikerFirstname);
					tour.setBikerLastname(bikerLastname);
					tour.setBikerBirthday(bikerBirthday);
					tour.setBikerHomelocation(bikerLocation);
					tour.setBikerOrg(bikerOrg);
					tour.setCCSettings(ccSettings);
					tour.setBikerPulseMax(bikerPulseMax);
					tour.setBikerPulseMin(bikerPulseMin);

					EquipData bike;
					if (appletMode) {
						bike = setupEquip;
					} else {
						bike = settings.getEquipment(defaultBikerEquip);
					}
					tour.setEquip(bike.getName());
					tour.setBikeAndBiker(bike.getData(), bike.getMass(), bikerBodyWeight, bikerBodyHeight);
					tour.setTrainArea(defaultTrainArea);

					// tourDesc is the empty string in this method, so the default training area is
					// kept.
					int idxTa = tourDesc.indexOf("ta=");
					if (idxTa == -1) {
						tour.setTrainArea(defaultTrainArea);
					} else {
						String tourTrainArea = tourDesc.substring(idxTa + 3, tourDesc.indexOf("@", idxTa + 3));
						tour.setTrainArea(tourTrainArea);
					}
				}
				// not in the first trackpoint line --> calculate distance, and
				// time
				else {
					// Distance between this point and the previous one, added to the running
					// total.
					distance = GeoUtils.getDist(trackPt, lastTrackPoint);

					distan += distance;
					int tseconds = (int) (trackPt.getDateTimeInSec() - startDateInSec);
					// The result equals the point's own time minus the tour start, in whole
					// seconds.
					seconds += (tseconds - seconds);
				}

				// The total distance is rounded to whole metres. Coordinates are stored with each
				// record.
				tour.addAbsRecord((int) Math.round(distan), altimeter, puls, cadence, temp, seconds, trackPt
						.getLat(), trackPt.getLon());
				if (comment.length() > 0) {
					tour.setMarker(seconds, comment, (int) Math.round(distan), puls, altimeter, temp, 1048576);
					assign("Marker", "Time: " + Utils.getMarkerTime(seconds) + "  Sec: " + seconds + "  Desc: "
							+ comment + "  Dist: " + distan + "  Pulse: " + puls + "  Alti: " + altimeter + "  Temp: "
							+ temp + "  Type: 1048576");
				}
				if (traceLevel == 4) {
					System.out.println(form(2, "0", seconds / 60 / 60) + ":" + form(2, "0", (seconds / 60) % 60) + ":"
							+ form(2, "0", seconds % 60) + " " + form(3, " ", (int)distan / 1000) + ","
							+ form(3, "0", (int)distan % 1000) + " " + form(4, " ", altimeter));
				} else if (traceLevel == 5) {
					System.out.println(form(5, " ", (i + 1)) + "  WayPoint " + trackPt.toString() + "  Date " + Utils.getDateTimeSinceStart(startDateInSec + seconds)
							+ "  Time " + trackPt.getDateTimeInSec() + "  RecTime " + seconds + "  RecTime " + form(2, "0", (seconds / 60) / 60) + ":"
							+ form(2, "0", (seconds / 60) % 60) + ":" + form(2, "0", seconds % 60) + "  Distance " + form(3, " ", (int)distan / 1000) + ","
							+ form(3, "0", (int)distan % 1000) + "  Altitude " + form(4, " ", altimeter) + "  Temp. " + form(4, " ", temp) + "  Pulse " + form(3, " ", puls)
							+ "  Cadence " + form(4, " ", cadence) + "  Comment " + comment);
				}

				lastTrackPoint = trackPt;
			} // for

			// tour key and description
			int idxKey = tourDesc.indexOf("key=");
			if (idxKey == -1) {
				tour.setKey(Utils.createTourKey(bikerFirstname, bikerLastname, tour.getStartDate(),
						tour.getLengthOfTrip()));
			} else {
				String tourKey = tourDesc.substring(idxKey + 4, tourDesc.indexOf(";", idxKey + 4));
				tour.setKey(tourKey);
			}

			if (tourDesc.length() == 0) { // desc empty
				tour.setDesc("@key=" + tour.getKey() + ";ta=" + tour.getTrainArea() + "@");
			} else {
				tour.setDesc(tourDesc);
			}
			// Points have no fixed spacing, so -1 is stored instead of an interval.
			tour.setInterval(-1);
			// close file
			in.close();
		} catch (FileNotFoundException e) {
			turFileLoaded = false;
			return 2;
		} catch (IOException e) {
			turFileLoaded = false;
			return 2;
		} catch (Exception e) { // if error while reading then put message on
			// system err, return value != 0 to show
			// an error occured
			e.printStackTrace();
			String msg = e.getClass().getName() + ": " + e.getMessage();
			System.err.println(msg);

			turFileLoaded = false;
			return 1;
		}

		turFileLoaded = true;
		return 0;
	}

	/**
	 * read the tour in a gpx format.<br>
	 * 
	 * @param filename - filename of the tour file
	 * 
	 * @return conversion success: 0, a system error: 2 or an app error: 1
	 */
	public int readGpx(String filename) {

		// Parses a GPX file with the SAX handler GPXReaderDH and builds the tour from its track.
		// It sums the distances between coordinates and takes times from the point timestamps.
		turFileLoaded = false;
		BufferedReader in = null;

		int tourStartOdoMeter   = 0;
		int tourStartOdoSec     = 0;
		int tourStartOdoUp      = 0;
		int tourStartOdoDown    = 0;
		LinkedHashMap<String, CCSetting> ccSettings = new LinkedHashMap<String, CCSetting>(4);

		ccSettings.put("ccDevTotalDist"      , new CCSetting("ccDevTotalDist"      , tourStartOdoMeter, String.valueOf(tourStartOdoMeter), "m"));
		int    tourStartOdoHours   = tourStartOdoSec / 3600;
		int    tourStartOdoMinutes = (tourStartOdoSec - tourStartOdoHours * 3600) / 60;
		int    tourStartOdoSecs    = (tourStartOdoSec - tourStartOdoHours * 3600 - tourStartOdoMinutes * 60);
		ccSettings.put("ccDevTotalTime"      , new CCSetting("ccDevTotalTime"      , tourStartOdoSec, tourStartOdoHours + ":" + Utils.pad(tourStartOdoMinutes, 2, 10) + ":" + Utils.pad(tourStartOdoSecs, 2, 10), "[hhh:mm:ss]"));
		ccSettings.put("ccDevTotalHeightGain", new CCSetting("ccDevTotalHeightGain", tourStartOdoUp,   String.valueOf(tourStartOdoUp),   "m"));
		ccSettings.put("ccDevTotalHeightLoss", new CCSetting("ccDevTotalHeightLoss", tourStartOdoDown, String.valueOf(tourStartOdoDown), "m"));

		try {
			if (filename.startsWith("http:")) {
				URL url = new URL(filename);
				URLConnection data = url.openConnection();
				in = new BufferedReader(new InputStreamReader(data.getInputStream()));
			} else {
				in = new BufferedReader(new FileReader(filename));
			}
			assign("\nImport Filter for GPX file", filename);
			logger.info("Import Filter for GPX file " + filename);

			long startDateInSec = 0;
			// The handler collects the track while the XML is parsed; getTrack returns it once
			// parsing is done.
			GPXReaderDH gpxReader = new GPXReaderDH();
			XMLReader reader = XML.makeXMLReader();
			reader.setContentHandler(gpxReader);
			reader.parse(new InputSource(in));

			Track track = gpxReader.getTrack();
			String tourDesc = "";

			// Create tour
			int seconds = 0;
			double distance = 0.0;
			// An empty track fails here, and the read ends with code 1.
			TrackPoint lastTrackPoint = track.getTrackPt(0);
			for (int i = 0; i < track.size(); i++) {
				TrackPoint trackPt = track.getTrackPt(i);

				int altimeter = trackPt.getAlt();
				int puls = trackPt.getPulse();
				int temp = 0;
				int cadence = trackPt.getCadence();

				if (i == 0) {
					String tourStartDate = trackPt.getTpDate();
					// The point date is expected as DD.MM.YYYY and the time as hh:mm:ss.
					int tsdYear = Integer.parseInt(tourStartDate.substring(6));
					int tsdMonth = Integer.parseInt(tourStartDate.substring(3, 5));
					int tsdDay = Integer.parseInt(tourStartDate.substring(0, 2));

					String tourStartTime = trackPt.getTpTime();
					int tstHour = Integer.parseInt(tourStartTime.substring(0, 2));
					int tstMin = Integer.parseInt(tourStartTime.substring(3, 5));
					int tstSec = Integer.parseInt(tourStartTime.substring(6));
					
					String tourName;
					// The track's own name is used when it is not empty; otherwise the YYMMDDhhmm
					// form is built.
					if (track.getName().length() == 0) {
						tourName = tourStartDate.substring(8) + tourStartDate.substring(3, 5) + tourStartDate.substring(0, 2)
						         + tourStartTime.substring(0, 2) + tourStartTime.substring(3, 5);
					} else {
						tourName = track.getName();
					}
		            tour = new Tour(tourName, altimeter, puls, tourStartOdoMeter, local.getLoc());

		            int altThreshold = settings == null ? 3 : settings.getAltThreshold();
		            tour.setAltThreshold(altThreshold);
		            tour.setDistThreshold(Settings.getDistThreshold());

					tour.setMode("Bike");
					tour.setCCDevice("GPX");
					tour.setStartDate(tsdYear, tsdMonth, tsdDay, tstHour, tstMin, tstSec);
					startDateInSec = tour.getStartDateTimeInSec();
					assign("startDateInSec", Long.toString(startDateInSec));
		            tour.setStartPoint(tourStartPoint);
		            tour.setEndPoint(tourEndPoint);
		            
		            tour.setBikerFirstname(bikerFirstname);
		            tour.setBikerLastname(bikerLastname);
		            tour.setBikerBirthday(bikerBirthday);
		            tour.setBikerHomelocation(bikerLocation);
		            tour.setBikerOrg(bikerOrg);
					tour.setCCSettings(ccSettings);

		            tour.setBikerPulseMax(bikerPulseMax);
		            tour.setBikerPulseMin(bikerPulseMin);

		            EquipData bike;
		            if (appletMode) {
		            	bike = setupEquip;
		            } else {
		                bike = settings.getEquipment(defaultBikerEquip);
		            }
		            tour.setEquip(bike.getName());
		            tour.setBikeAndBiker(bike.getData(), bike.getMass(), bikerBodyWeight, bikerBodyHeight);
		            tour.setTrainArea(defaultTrainArea);

					// tour desc enthält die Trainingsart der Tour
					int idxTa     = tourDesc.indexOf("ta=");
					if (idxTa == -1) {
						tour.setTrainArea(defaultTrainArea);
					} else {
						String tourTrainArea = tourDesc.substring(idxTa + 3, tourDesc.indexOf("@", idxTa + 3));
						tour.setTrainArea(tourTrainArea);
					}

				} else {
					// Distances between consecutive points are added up.
					distance += GeoUtils.getDist(trackPt, lastTrackPoint);

					int deltaSec = (int) (trackPt.getDateTimeInSec() - startDateInSec);
					// A point with the same timestamp as the start is moved 10 s after the
					// previous record. For example, points at start+0, start+0 and start+30 get 0,
					// 10 and 30.
					if (deltaSec == 0) {
						seconds += 10;
					} else {
						seconds = deltaSec;
					}
				}

				// add the record
				tour.addAbsRecord((int) Math.round(distance), altimeter, puls, cadence, temp, seconds, trackPt.getLat(), trackPt.getLon());

				if (traceLevel == 4) {
					System.out.println(  form(2, "0", seconds / 60 / 60) + ":" + form(2, "0", (seconds / 60) % 60) + ":" + form(2, "0", (seconds % 60))
										+ " " + form(3, " ", ((int) distance / 1000)) + "," + form(3, "0", ((int) distance % 1000)) + " " + form(4, " ", altimeter));
				} else if (traceLevel == 5) {
					System.out.println(form(5, " ", i + 1) +
							  "  WayPoint " + trackPt.toString() +
							  "  Date " + Utils.getDateTimeSinceStart(startDateInSec + seconds) +
							  "  Time " + trackPt.getDateTimeInSec() +
							  "  RecTime " + seconds +
							  "  RecTime " + form(2, "0", seconds / 60 / 60) + ":" + form(2, "0", (seconds / 60) % 60) + ":" + form(2, "0", (seconds % 60)) +
							  "  Distance " + form(3, " ", ((int) distance / 1000)) + "," + form(3, "0", ((int) distance % 1000)) +
							  "  Altitude " + form(4, " ", altimeter) +
							  "  Temp. " + form(4, " ", temp) +
							  "  Pulse " + form(3, " ", puls) +
							  "  Cadence " + form(4, " ", cadence));
				}
				lastTrackPoint = trackPt;
			}

			// wenn kein tour key in der tour desc vorhanden ist, so wird ein tour key erzeugt
			int idxKey = tourDesc.indexOf("key=");
			if (idxKey == -1) {
				tour.setKey(Utils.createTourKey(bikerFirstname, bikerLastname, tour.getStartDate(), tour.getLengthOfTrip()));
			} else {
				String tourKey = tourDesc.substring(idxKey + 4, tourDesc.indexOf(";", idxKey + 4));
				tour.setKey(tourKey);
			}

			if (tourDesc.length() == 0) {
				tour.setDesc("@key=" + tour.getKey() + ";ta=" + tour.getTrainArea() + "@");
			} else {
				tour.setDesc(tourDesc);
			}
			// Points have no fixed spacing, so -1 is stored instead of an interval.
			tour.setInterval(-1);

			in.close();

		} catch (FileNotFoundException e) {
			turFileLoaded = false;
			return 2;
		} catch (IOException e) {
			turFileLoaded = false;
			return 2;
		} catch (Exception e) {
			e.printStackTrace();
			String msg = e.getClass().getName() + ": " + e.getMessage();
			System.err.println(msg);
			turFileLoaded = false;
			return 1;
		}
		turFileLoaded = true;
		return 0;
	}

	/**
	 * read the tour in a crs or tcx format.<br>
	 * 
	 * @param filename - filename of the tour file
	 * 
	 * @return conversion success: 0, a system error: 2 or an app error: 1
	 */
	public int readCrs(String filename) {

		// Parses a CRS or TCX file with the SAX handler CRSReaderDH and builds the tour from its
		// first track. Unlike readGpx, it takes the distance each point already carries instead of
		// summing coordinate distances.
		turFileLoaded = false;
		BufferedReader in = null;

		int tourStartOdoMeter = 0;
		int tourStartOdoSec = 0;
		int tourStartOdoUp = 0;
		int tourStartOdoDown = 0;
		LinkedHashMap<String, CCSetting> ccSettings = new LinkedHashMap<String, CCSetting>(4);

		ccSettings.put("ccDevTotalDist", new CCSetting("ccDevTotalDist", tourStartOdoMeter, String.valueOf(tourStartOdoMeter), "m"));
		int tourStartOdoHours   = tourStartOdoSec / 3600;
		int tourStartOdoMinutes = (tourStartOdoSec - tourStartOdoHours * 3600) / 60;
		int tourStartOdoSecs    = (tourStartOdoSec - tourStartOdoHours * 3600 - tourStartOdoMinutes * 60);
		ccSettings.put("ccDevTotalTime", new CCSetting("ccDevTotalTime", tourStartOdoSec, tourStartOdoHours + ":" + Utils.pad(tourStartOdoMinutes, 2, 10) + ":" + Utils.pad(tourStartOdoSecs, 2, 10), "[hhh:mm:ss]"));
		ccSettings.put("ccDevTotalHeightGain", new CCSetting("ccDevTotalHeightGain", tourStartOdoUp, String.valueOf(tourStartOdoUp), "m"));
		ccSettings.put("ccDevTotalHeightLoss", new CCSetting("ccDevTotalHeightLoss", tourStartOdoDown, String.valueOf(tourStartOdoDown), "m"));

		try {
			if (filename.startsWith("http:")) {
				URL url = new URL(filename);
				URLConnection data = url.openConnection();
				in = new BufferedReader(new InputStreamReader(data.getInputStream()));
			} else {
				in = new BufferedReader(new FileReader(filename));
			}
			assign("\nImport Filter for CRS/TCX file", filename);
			logger.info("Import Filter for CRS/TCX file " + filename);

			// The extension decides only the device label, CRS or TCX.
			boolean crsFormat = filename.toLowerCase().endsWith("crs");
			long startDateInSec = 0;
			CRSReaderDH crsReader = new CRSReaderDH(filename);
			XMLReader reader = XML.makeXMLReader();
			reader.setContentHandler(crsReader);
			reader.parse(new InputSource(in));

			// Only track 0 is imported; any further tracks in the file are left out.
			Track track = crsReader.getTrack(0);
			String tourDesc = "";

			// Create tour
			int seconds = 0;
			double distance = 0.0;
			TrackPoint lastTrackPoint = track.getTrackPt(0);
			for (int i = 0; i < track.size(); i++) {
				TrackPoint trackPt = track.getTrackPt(i);

				int altimeter = Math.round(trackPt.getAlt());
				int puls = trackPt.getPulse();
				int temp = 0;
				int cadence = trackPt.getCadence();

				if (i == 0) {
					String tourStartDate = trackPt.getTpDate();
					int tsdYear = Integer.parseInt(tourStartDate.substring(6));
					int tsdMonth = Integer.parseInt(tourStartDate.substring(3, 5));
					int tsdDay = Integer.parseInt(tourStartDate.substring(0, 2));

					String tourStartTime = trackPt.getTpTime();
					int tstHour = Integer.parseInt(tourStartTime.substring(0, 2));
					int tstMin = Integer.parseInt(tourStartTime.substring(3, 5));
					int tstSec = Integer.parseInt(tourStartTime.substring(6));
					
					String tourName;
					if (track.getName().length() == 0) {
						tourName = tourStartDate.substring(8) + tourStartDate.substring(3, 5) + tourStartDate.substring(0, 2)
						         + tourStartTime.substring(0, 2) + tourStartTime.substring(3, 5);
					} else {
						tourName = track.getName();
					}
		            tour = new Tour(tourName, altimeter, puls, tourStartOdoMeter, local.getLoc());

		            int altThreshold = settings == null ? 3 : settings.getAltThreshold();
		            tour.setAltThreshold(altThreshold);
		            tour.setDistThreshold(Settings.getDistThreshold());

					tour.setMode("Bike");
					if (crsFormat) {
						tour.setCCDevice("CRS");
					} else {
						tour.setCCDevice("TCX");
					}
					tour.setStartDate(tsdYear, tsdMonth, tsdDay, tstHour, tstMin, tstSec);
					startDateInSec = tour.getStartDateTimeInSec();
					assign("startDateInSec", Long.toString(startDateInSec));
		            tour.setStartPoint(tourStartPoint);
		            tour.setEndPoint(tourEndPoint);
		            
		            tour.setBikerFirstname(bikerFirstname);
		            tour.setBikerLastname(bikerLastname);
		            tour.setBikerBirthday(bikerBirthday);
		            tour.setBikerHomelocation(bikerLocation);
		            tour.setBikerOrg(bikerOrg);
					tour.setCCSettings(ccSettings);

		            tour.setBikerPulseMax(bikerPulseMax);
		            tour.setBikerPulseMin(bikerPulseMin);

		            EquipData bike;
		            if (appletMode) {
		            	bike = setupEquip;
		            } else {
		                bike = settings.getEquipment(defaultBikerEquip);
		            }
		            tour.setEquip(bike.getName());
		            tour.setBikeAndBiker(bike.getData(), bike.getMass(), bikerBodyWeight, bikerBodyHeight);
		            tour.setTrainArea(defaultTrainArea);

					// tour desc enthält die Trainingsart der Tour
					int idxTa     = tourDesc.indexOf("ta=");
					if (idxTa == -1) {
						tour.setTrainArea(defaultTrainArea);
					} else {
						String tourTrainArea = tourDesc.substring(idxTa + 3, tourDesc.indexOf("@", idxTa + 3));
						tour.setTrainArea(tourTrainArea);
					}

				} else {
					// The point's distance is taken as the total from the start, not as a step to
					// be added.
					distance = trackPt.getDist();

					// Same timing rule as readGpx: a point with the start's timestamp is moved 10
					// s after the previous record.
					int deltaSec = (int) (trackPt.getDateTimeInSec() - startDateInSec);
					if (deltaSec == 0) {
						seconds += 10;
					} else {
						seconds = deltaSec;
					}
				}

				// add the record
				tour.addAbsRecord((int) Math.round(distance), altimeter, puls, cadence, temp, seconds, trackPt.getLat(), trackPt.getLon());

				if (traceLevel == 4) {
					System.out.println(  form(5, " ", i + 1) + "  WayPoint " + trackPt.toString() + " "
										+ form(2, "0", seconds / 60 / 60) + ":" + form(2, "0", (seconds / 60) % 60) + ":" + form(2, "0", (seconds % 60))
										+ " " + form(3, " ", ((int) distance / 1000)) + "," + form(3, "0", ((int) distance % 1000)) + " " + form(4, " ", altimeter));
				} else if (traceLevel == 5) {
					System.out.println(form(5, " ", i + 1) +
							  "  WayPoint " + trackPt.toString() +
							  "  Date " + Utils.getDateTimeSinceStart(startDateInSec + seconds) +
							  "  Time " + trackPt.getDateTimeInSec() +
							  "  RecTime " + seconds +
							  "  RecTime " + form(2, "0", seconds / 60 / 60) + ":" + form(2, "0", (seconds / 60) % 60) + ":" + form(2, "0", (seconds % 60)) +
							  "  Distance " + form(3, " ", ((int) distance / 1000)) + "," + form(3, "0", ((int) distance % 1000)) +
							  "  Altitude " + form(4, " ", altimeter) +
							  "  Temp. " + form(4, " ", temp) +
							  "  Pulse " + form(3, " ", puls) +
							  "  Cadence " + form(4, " ", cadence));
				}

				lastTrackPoint = trackPt;
			}

			// wenn kein tour key in der tour desc vorhanden ist, so wird ein tour key erzeugt
			int idxKey = tourDesc.indexOf("key=");
			if (idxKey == -1) {
				tour.setKey(Utils.createTourKey(bikerFirstname, bikerLastname, tour.getStartDate(), tour.getLengthOfTrip()));
			} else {
				String tourKey = tourDesc.substring(idxKey + 4, tourDesc.indexOf(";", idxKey + 4));
				tour.setKey(tourKey);
			}

			if (tourDesc.length() == 0) {
				tour.setDesc("@key=" + tour.getKey() + ";ta=" + tour.getTrainArea() + "@");
			} else {
				tour.setDesc(tourDesc);
			}
			tour.setInterval(-1);

			in.close();

		} catch (FileNotFoundException e) {
			turFileLoaded = false;
			return 2;
		} catch (IOException e) {
			turFileLoaded = false;
			return 2;
		} catch (Exception e) {
			e.printStackTrace();
			String msg = e.getClass().getName() + ": " + e.getMessage();
			System.err.println(msg);
			turFileLoaded = false;
			return 1;
		}
		turFileLoaded = true;
		return 0;
	}

	/**
	 * checks the initially file loading <br>
	 * key word for Start of a slf-Entry: "LogEntries" or "Entries". <br>
	 * 
	 * returns:
	 *  1 - key word not found, "LogEintraege" found first, or file I/O fault <br>
	 *  2 - key word "LogEntries" or "Entries" found <br>
	 * 
	 * @param slfFileName
	 * @return findings @see above
	 */
	public int checkSlf(String slfFileName) {

		// Scans lines until one contains "Entries" (which also covers "LogEntries") or
		// "LogEintraege"; the first such line decides. Files with neither word, and files that
		// cannot be read, give 1 as well.
		BufferedReader in = null;
		try {

			if (slfFileName.startsWith("http:")) {
				URL url = new URL(slfFileName);
				URLConnection data = url.openConnection();
				in = new BufferedReader(new InputStreamReader(data.getInputStream()));
			} else {
				in = new BufferedReader(new FileReader(slfFileName));
			}

			String string;
			while ((string = in.readLine()) != null) {
				
				// "LogEntries" contains "Entries", so this test is decided by the second
				// condition.
				if (   string.indexOf("LogEntries") >= 0
					|| string.indexOf("Entries") >= 0) {
					in.close();
					return 2;
				} else if (string.indexOf("LogEintraege") >= 0) {
					in.close();
					return 1;
				}
			}
			in.close();
			return 1;           // Lese Schlüsselfehler

		} catch (Exception e) {
			// Any failure, including a missing file, gives 1, which sends the file to readSlf, and
			// readSlf then reports its own error code.
			return 1;           // Lese IO-Fehler
		}
	}

	/**
	 * Parses an SLF file with the SAX handler SLFReader, which delivers ready records, markers,
	 * device values, name, description and start date. This method mostly copies them into a tour.
	 */
	public int readSlf(String filename) {

		turFileLoaded = false;
		BufferedReader in = null;
		int tourStartOdoMeter = 0;
		int tourStartOdoSec = 0;
		int tourStartOdoUp = 0;
		int tourStartOdoDown = 0;
		Vector<TrackPoint> dataSet = null;

		LinkedHashMap<String,CCSetting> ccSettings = new LinkedHashMap<String,CCSetting>(4);
		ccSettings.put("ccDevTotalDist", new CCSetting("ccDevTotalDist", tourStartOdoMeter, String.valueOf(tourStartOdoMeter), "m"));
		int tourStartOdoHours = tourStartOdoSec / 3600;
		int tourStartOdoMinutes = (tourStartOdoSec - ((tourStartOdoHours * 3600))) / 60;
		int tourStartOdoSecs = tourStartOdoSec - (tourStartOdoHours * 3600) - (tourStartOdoMinutes * 60);
		ccSettings.put("ccDevTotalTime", new CCSetting("ccDevTotalTime", tourStartOdoSec, tourStartOdoHours + ":" + Utils.pad(tourStartOdoMinutes,2,10) + ":" + Utils.pad(tourStartOdoSecs,2,10), "[hhh:mm:ss]"));
		ccSettings.put("ccDevTotalHeightGain", new CCSetting("ccDevTotalHeightGain", tourStartOdoUp, String.valueOf(tourStartOdoUp), "m"));
		ccSettings.put("ccDevTotalHeightLoss", new CCSetting("ccDevTotalHeightLoss", tourStartOdoDown, String.valueOf(tourStartOdoDown), "m"));

		try {
			if (filename.startsWith("http:")) {
				URL url = new URL(filename);
				URLConnection conn = url.openConnection();
				in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			} else {
				in = new BufferedReader(new FileReader(filename));
			}

			assign("\nImport Filter for SLF file", filename);
			logger.info("Import Filter for SLF file " + filename);

			long startDateInSec = 0;

			// SLFReader is used without an import, so it resolves from this package.
			SLFReader slfReader = new SLFReader(filename);
			XMLReader reader = XML.makeXMLReader();
			reader.setContentHandler(slfReader);
			reader.parse(new InputSource(in));
			dataSet = slfReader.getDataSet();

			String tourDesc = slfReader.getDesc();

			// Interval, wheel perimeter, memory addresses and pulse limits from the file are added
			// to the zero odometer entries.
			ccSettings.put("ccDevInterval", new CCSetting("ccDevInterval", slfReader.getInterval(), String.valueOf(slfReader.getInterval()), "s"));
			ccSettings.put("ccDevWheelperimeter", new CCSetting("ccDevWheelperimeter", slfReader.getWheelPeri(), String.valueOf(slfReader.getWheelPeri()), "mm"));
			// The start and stop addresses are parsed as integers. A text that is not a number
			// ends the read with code 1.
			ccSettings.put("iccDevStartAdress", new CCSetting("iccDevStartAdress", Integer.parseInt(slfReader.getStartAdd()), slfReader.getStartAdd(), ""));
			ccSettings.put("iccDevStopAdress", new CCSetting("iccDevStopAdress", Integer.parseInt(slfReader.getStopAdd()), slfReader.getStopAdd(), ""));
			ccSettings.put("ccDev1stLowerPulseLimit", new CCSetting("ccDev1stLowerPulseLimit", slfReader.getLowPulse1(), String.valueOf(slfReader.getLowPulse1()), "bpm"));
			ccSettings.put("ccDev2ndLowerPulseLimit", new CCSetting("ccDev2ndLowerPulseLimit", slfReader.getLowPulse2(), String.valueOf(slfReader.getLowPulse2()), "bpm"));
			ccSettings.put("ccDev3rdLowerPulseLimit", new CCSetting("ccDev3rdLowerPulseLimit", slfReader.getLowPulse3(), String.valueOf(slfReader.getLowPulse3()), "bpm"));
			ccSettings.put("ccDev3rdUpperPulseLimit", new CCSetting("ccDev3rdUpperPulseLimit", slfReader.getHighPulse3(), String.valueOf(slfReader.getHighPulse3()), "bpm"));

			assign("Number of trackpoints", String.valueOf(dataSet.size()));
			TrackPoint tp;

			for (int i = 0; i < dataSet.size(); i++) {
				tp = (TrackPoint) dataSet.get(i);

				if (i == 0) {
					// The tour takes its name from the file and its starting altitude and pulse
					// from the first record.
					tour = new Tour(slfReader.getName(), tp.getAlt(), tp.getPulse(), tourStartOdoMeter, local.getLoc());

					int altThreshold = 3;
					if (settings != null)
						altThreshold = settings.getAltThreshold();

					tour.setAltThreshold(altThreshold);
					tour.setDistThreshold(Settings.getDistThreshold());
					tour.setMode("Bike");
					tour.setCCDevice("SLF");
					// The start date is taken in whatever form SLFReader provides, not split into
					// fields as in the other readers.
					tour.setStartDate(slfReader.getDateLog());
					startDateInSec = tour.getStartDateTimeInSec();
					assign("startDateInSec", Long.toString(startDateInSec));
					tour.setStartPoint(tourStartPoint);
					tour.setEndPoint(tourEndPoint);
					tour.setBikerFirstname(bikerFirstname);
					tour.setBikerLastname(bikerLastname);
					tour.setBikerBirthday(bikerBirthday);
					tour.setBikerHomelocation(bikerLocation);
					tour.setBikerOrg(bikerOrg);
					tour.setCCSettings(ccSettings);

					tour.setBikerPulseMax(bikerPulseMax);
					tour.setBikerPulseMin(bikerPulseMin);

					EquipData bike;
					if (appletMode)
						bike = setupEquip;
					else
						bike = settings.getEquipment(defaultBikerEquip);

					tour.setEquip(bike.getName());
					tour.setBikeAndBiker(bike.getData(), bike.getMass(), bikerBodyWeight, bikerBodyHeight);

					tour.setTrainArea(defaultTrainArea);

					int idxTa = tourDesc.indexOf("ta=");
					if (idxTa == -1) {
						tour.setTrainArea(defaultTrainArea);
					} else {
						String tourTrainArea = tourDesc.substring(idxTa + 3, tourDesc.indexOf("@", idxTa+3));
						tour.setTrainArea(tourTrainArea);
					}
				}

				// Records keep the times, distances and coordinates that SLFReader produced;
				// nothing is derived here.
				tour.addAbsRecord(tp.getDist(), tp.getAlt(), tp.getPulse(), tp.getCadence(), tp.getTemp(), tp.getTime(), tp.getLat(), tp.getLon());


				if (traceLevel == 4) {
					System.out.println(
						form(2, "0", tp.getTime() / 60 / 60) + ":" +
						form(2, "0", tp.getTime() / 60 % 60) + ":" +
						form(2, "0", tp.getTime() % 60) + " " +
						form(3, " ", tp.getDist() / 1000) + "," +
						form(3, "0", tp.getDist() % 1000) + " " +
						form(4, " ", tp.getAlt()));
				} else if (traceLevel == 5) {
					System.out.println(
						form(5, " ", i+1) + "  Date " +
						Utils.getDateTimeSinceStart(startDateInSec + tp.getTime()) + "  Time " +
						tp.getTime() + "  RecTime " +
						tp.getTime() + "  RecTime " +
						form(2, "0", tp.getTime() / 60 / 60) + ":" +
						form(2, "0", tp.getTime() / 60 % 60) + ":" +
						form(2, "0", tp.getTime() % 60) + "  Distance " +
						form(3, " ", tp.getDist() / 1000) + "," +
						form(3, "0", tp.getDist() % 1000) + "  Altitude " +
						form(4, " ", tp.getAlt()) + "  Temp. " +
						form(4, " ", tp.getTemp()) + "  Pulse " +
						form(3, " ", tp.getPulse()) + "  Cadence " +
						form(4, " ", tp.getCadence()));
				}
			}

			Marker mark;

			// Markers are added as SLFReader built them, with no matching against records.
			for (int i = 0; i < slfReader.getMarkers().size(); i++) {
				mark = (Marker) slfReader.getMarkers().get(i);
				tour.setMarker(mark);
			}

			int idxKey = tourDesc.indexOf("key=");
			if (idxKey == -1) {
				tour.setKey(Utils.createTourKey(bikerFirstname, bikerLastname, tour.getStartDate(), tour.getLengthOfTrip()));
			} else {
				String tourKey = tourDesc.substring(idxKey + 4, tourDesc.indexOf(";", idxKey + 4));
				tour.setKey(tourKey);
			}

			if (tourDesc.length() == 0)
				tour.setDesc("@key=" + tour.getKey() + ";ta=" + tour.getTrainArea() + "@");
			else
				tour.setDesc(tourDesc);

			// Points have no fixed spacing, so -1 is stored instead of an interval.
			tour.setInterval(-1);

			in.close();

		} catch (FileNotFoundException e) {
			turFileLoaded = false;
			return 2;
		} catch (IOException e) {
			turFileLoaded = false;
			return 2;
		} catch (Exception e) {
			e.printStackTrace();
			String msg = e.getClass().getName() + ": " + e.getMessage();
			System.err.println(msg);
			turFileLoaded = false;
			return 1;
		}

		turFileLoaded = true;
		return 0;
	}

  /**
   * Hands the file to TrackReader and GPSUtils, which do the parsing and tour building, then
   * labels the tour with argDevice. Every failure returns 1.
   */
  public int readTrack(String filename, String argDevice) {

    turFileLoaded = false;

    try {
	  Track track = TrackReader.read(filename);
	  // The tour comes straight from GPSUtils, so the profile defaults of this instance are used
	  // only as far as GPSUtils reads the shared Settings.
	  tour = GPSUtils.createTourFromTrack(track, local.getLoc(), settings);
      // The device label is the format name passed in by the caller, for example "GPX".
      tour.setCCDevice(argDevice);
    } catch(Exception e) {
      e.printStackTrace();
      return 1;
    }
	turFileLoaded = true;
    return 0;
  }

  /**
   * Reads num text tokens only to move past them; each is traced as "Unknown".
   */
  private String skip(InputStream in, int num) {

    for (int i=0; i < num; i++) assign("Unknown", getText(in));
    return "";
  }

  // reads tokens as long as they equal the given word and returns the first one that differs
  private String skip(InputStream in, String word) {

    // At the end of the stream getText returns an empty token, which differs from the word, so the
    // loop stops there too.
    String token;
    do {
      token = getText(in);
    } while (token.equals(word));
    return token;
  }

  /**
   * Pads value on the left with sep up to num characters and never cuts it: form(3,"0",7) gives
   * "007", form(2,"0",123) gives "123", and form(4," ",-10) gives " -10".
   */
  private String form(int num, String sep, int value) {

    String ret = "";
    String val = Integer.toString(value);

    for (int i=0; i < num - val.length(); i++) ret += sep;
    ret += val;
    return ret;
  }

  /**
   * Returns one byte as 0 to 255. At the end of the stream, read leaves the buffer at 0, so 0 is
   * returned instead of an error.
   */
  private int getByte(InputStream in) {

    int val = 0;
    try {
      byte[] buf = new byte[1];
      in.read(buf, 0, 1);
      val = Utils.unsign((byte)buf[0]);
    } catch (IOException e) {
      System.err.println("Error while reading file " + e);
    }
    return (val);
  }

  /**
   * Same as getByte but keeps the sign, giving -128 to 127.
   */
  private int getSignByte(InputStream in) {

    int val = 0;
    try {
      byte[] buf = new byte[1];
      in.read(buf, 0, 1);
      val = (int)buf[0] ;
    } catch (IOException e) {
      System.err.println("Error while reading file " + e);
    }
    return(val);
  }

  /**
   * Reads one text token: bytes up to a line feed, a NUL or the end of the stream. The terminator
   * is consumed but not stored. A carriage return stays in the text, and each byte becomes the
   * char of the same value.
   */
  private String getText(InputStream in) {

    StringBuffer buf = new StringBuffer();

    try {
      byte[] cBuf= new byte[1];

      do {
        if (in.read(cBuf, 0, 1) < 0) break;

     	// Either terminator ends the token, so line-feed and NUL separated fields can mix in one
     	// file.
     	if (cBuf[0] == 0x0a || cBuf[0] == 0x00) break;
      	buf.append((char)Utils.unsign(cBuf[0]));

      } while (cBuf[0] != 0x00);

    } catch (IOException e) {
      return buf.toString();
    }
    return (buf.toString());
  }

  /**
   * Reads blklen tokens and joins them with line feeds: "3" gives three lines with two line feeds,
   * and "0" gives an empty text. A non-numeric blklen throws NumberFormatException.
   */
  private String getNotiz(InputStream in, String blklen) {

    String resultStr = new String();

    for (int i=0; i < Integer.parseInt(blklen); i++) {
      resultStr += getText(in);
      if ( (i+1) < Integer.parseInt(blklen)) resultStr += "\n";
    }
    return resultStr;
  }

  /**
   * Returns the text unchanged, only tracing it at level 4.
   */
  private String assign(String name, String text) {
    return assign(name, text, false);
  }

  private String assign(String name, String text, boolean argReplaceComma) {

    String result = text;
    if (argReplaceComma) {
      // Replaces every comma, so "1,5" becomes "1.5" and can be parsed as a number. The
      // replacement also applies to the value that is returned.
      result = text.replaceAll(",", ".");
    }

    if (traceLevel == 4) System.out.println(name + ": " + result);
    return result;
  }

  /**
   * Reports whether the last reader call succeeded.
   */
  public boolean getFileLoaded() {
    return turFileLoaded;
  }

  /**
   * Returns a clone of the last tour only after a successful read; otherwise null.
   */
  public Tour getImportAsTour() {

	if (turFileLoaded) {
		return (Tour)tour.clone();
	} else {
	    return null;
	}
  }

  /**
   * Returns the vector itself, not a copy, so changes by the caller affect this object until the
   * next dialog clears it. An empty list gives null.
   */
  public Vector<Tour> getImportAsTours() {

	if(tours.size() > 0){
		return tours;
	}
	else {
	    return null;
	}
  }


	/**
	 * Codes 0 to 4 map to Run, Ski, Bike, Ski/Bike and Altitude; any other code gives "?".
	 */
	private String decodeTurMode(int value) {

		String mode = "?";

		switch (value) {
		    case 0x00:
				mode = "Run";
				break;
				case 0x01:
				mode = "Ski";
				break;
		    case 0x02:
				mode = "Bike";
				break;
		    case 0x03:
				mode = "Ski/Bike";
				break;
		    case 0x04:
				mode = "Altitude";
				break;
		    default:
		}
		return mode;
	}

	/**
	 * A value of more than seven characters is decoded from its seventh character: "1" gives Bike
	 * and anything else Run. "11100000" gives Run, and shorter strings give "?".
	 */
	private String decodeHrmMode(String value) {

		String mode = "?";

		if (value.length() > 7) {
			if (value.substring(6,7).equals("1")) mode = "Bike";
			else mode = "Run";
		}

		return mode;
	}

	/**
	 * One of the FORMAT_ constants, or 0 if no file with a known extension has been handled yet.
	 */
	public int getLastFormat() {
		return lastFormat;
	}
}
