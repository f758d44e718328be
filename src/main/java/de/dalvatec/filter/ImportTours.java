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

public class ImportTours {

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
	
	private Tour tour;
	Vector<Tour> tours = new Vector<Tour>();

	private static Settings settings;
	private static Localizer local; 
	private EquipData setupEquip;
	private int traceLevel;
	private int lastFormat = 0;
	private boolean turFileLoaded = false;
	private boolean appletMode = false;
	private final int MAX_INT = 65536;

	private int bikerPulseMin; 
	private int bikerPulseMax;
	private double bikerBodyWeight;
	private double bikerBodyHeight;
	private String tourStartPoint;
	private String tourEndPoint;
	private String bikerFirstname;
	private String bikerLastname;
	private String bikerBirthday;
	private String bikerOrg;
	private String bikerLocation;
	private String defaultBikeType = "";
	private String defaultTrainArea;
	private String ccDevice;
	private String defaultBikerEquip;
	
	private static Logger logger = Logger.getLogger(ImportTours.class.getName());


	public ImportTours() {
		this(DalvaTec.getSettings());
	}
	
	public ImportTours(Settings settings) {
		ImportTours.settings = settings;
		ImportTours.local = Settings.getLocal();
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
		EquipData eqd = settings.getEquipment(defaultBikerEquip);
		if (eqd != null) {
			defaultBikeType = eqd.getName();
		}
		defaultTrainArea = settings.getDefaultTrainArea();
		traceLevel = ImportTours.settings.getTraceLevel();
		appletMode = false;
	}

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
		defaultBikeType = setupEquip.getName();
		defaultTrainArea = "GA2";
		traceLevel = 0;
		appletMode = true;
	}

	
	public boolean getTourFromFileDialog(Component comp, boolean multiSelection) {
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
    	crsFilter.addExtension("tcx");
    	crsFilter.setDescription(local.getBundleStr("fileExt.crsDesc"));
    	chooser.addChoosableFileFilter(crsFilter);
	        
    	// CRP-Files
    	PgmFileFilter crpFilter = new PgmFileFilter();
    	crpFilter.addExtension("crp");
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
        
    	chooser.setAcceptAllFileFilterUsed(false);
    	chooser.setMultiSelectionEnabled(multiSelection);
    	
    	if (0 == chooser.showOpenDialog(comp)) {
			comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// Read data from (multiselected) files    	
	    	if (multiSelection) {
	    		inFileNames = chooser.getSelectedFiles();
	    		for (int i = 0; i < inFileNames.length; i++) {
	    			Tour tmpTour = getTourFromImportFilter(comp, inFileNames[i].getAbsolutePath());
	    			if (tmpTour != null) {
	    				tours.add(tmpTour);
	    			}
	    		}
	    	} else {
	    		tour = getTourFromImportFilter(comp, chooser.getSelectedFile().getAbsolutePath());
	    	}
    		// Speichere das Verzeichnis & Dateinamenserweiterung 
	    	switch (lastFormat) {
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
	    	settings.setCdmImpDir(chooser.getCurrentDirectory().getAbsolutePath());
			comp.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    		}
    	
    	return (turFileLoaded);
	}


	public Tour getTourFromImportFilter(Component comp, String inFileName) { 
		int rc = -1;

		// Falls noetig, URL extrahieren
		if (inFileName.indexOf("http:") != -1) {
			inFileName = Utils.extractHttpAdress(inFileName);
		}
		
    	try {
    		if (inFileName.toLowerCase().endsWith("tur")) {
    			this.lastFormat = 2;
    			rc = readTur(inFileName);
    		} else if (inFileName.toLowerCase().endsWith("crp") | inFileName.toLowerCase().endsWith("hrp")) {
    			this.lastFormat = 7;
    			rc = readCrp(inFileName);
    		} else if (inFileName.toLowerCase().endsWith(".txt")) {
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

    		if (rc != 0) {
				if (rc == 2) {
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
    			return null;
    		}

    		// In allen Faellen werden die Daten auf Tour ueberfuehrt
			tour.setExportFileName(inFileName);
    		return (Tour)tour.clone();

    	} catch (Exception x) {
			x.printStackTrace();
    		String msg = x.getClass().getName() + ": " + x.getMessage();
    		System.err.println(msg);
    		logger.severe(msg);
    	}
    	
    	return null;
		
	}


}
