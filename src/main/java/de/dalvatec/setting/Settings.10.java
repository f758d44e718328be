package de.dalvatec.setting;

import de.dalvatec.graphic.UIColors;
import de.dalvatec.util.CategoryGroup;
import de.dalvatec.util.DiagramData;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public final class Settings {

    // Diagramm-Kategorien
    private Vector<DiagramData> diagramSettings = new Vector<>();
    // Gruppen/Zusammenfassungen bilden
    private Vector<CategoryGroup> categorySettings = new Vector<>();
    
    // Programm-Einstellungen
    private static String profileExt = "tur";
    private static int gpsdevice = 0;			// 0 = Nicht ausgewählt
    private static String babelDevice = "garmin";  // device der LINUX software
    private static String gpsbackupdir = "Edge705";	// Startordner
    private static String gpspcdrive = "h:";		// PC Laufwerksbuchstabe für USB Peripherie
    private static String gpstargetformat = "tcx";	// Standardformat für Strecken
    private static String babelName = "track";
    // Speichert das Höhenmodell für GPS-Dateien welche nur Positionsdaten enthalten
    private static String gpsEleType = "srtm3";		// Default
    private static String gpsgeouser = "demo";
    private static boolean showGPSTrackDirections = false;
    private static String gpsgisserver = GIS_SERVER;
    
    // Connect-Daten
    private static String webDomain = "http://localhost/bxpportal/";
    private static String webUsername = "";
    private static String webPassword = "";
    private static String webUploadScript = "bxpupload.php";
    private static String webDownloadScript = "showtracklist.php?type=Tracks&username=";
    private static String webToursname = "export.dat";
    private static int webSyncmode = 0;

    // Einstellungen Bildschirmtastatur
    private static String keyboardOff = "/usr/bin/tiitoo-keyboard-toggle-daemon.sh off";
    private static String keyboardOn = "/usr/bin/tiitoo-keyboard-toggle-daemon.sh on";

    // Einstellungen der Spaltenbreite
    private static int fieldLenNumber = 0;
    private static int fieldLenName = 0;
    private static int fieldLenAttachment = 0;
    private static int fieldLenDate = 0;
    private static int fieldLenTM = 0;
    private static int fieldLenDST = 0;
    private static int fieldLenHM = 0;
    private static int fieldLenMaxHM = 0;
    private static int fieldLenHF = 0;
    private static int fieldLenPower = 0;
    private static int fieldLenCadence = 0;
    private static int fieldLenArea = 0;
    private static int fieldLenEquip = 0;
    private static int fieldLenMaxSPD = 0;
    private static int fieldLenAVS = 0;
    private static int fieldLenSUM = 0;
    private static int fieldLenComment = 0;
    
    // Spaltenbreite nicht ändern
    private static boolean fieldFixedLen = false;
    private boolean calendarShowDst = true;
    private boolean calendarShowThumb = true;
    private boolean calendarShowTitle = true;
    private boolean calendarShowMaintenance = true;
    private boolean calendarShowPlan = true;
    
    // Transparenz Fenster
    private float opacityReport = 0.9f; 	// Default
    private float opacitySystem = 0.9f;
    private float opacityOthers = 0.9f;
    private boolean opacityMenu = false;	// Default 
    
    // Schriftgröße
    private static int defaultFontSize = 12;	// Default

    // Zuletzt gewählte Combo-Werte
    private static String lastActComboValue = "";	// Default
    private static String lastActComboValue2 = "notset";	
    
    private Hashtable<String, String> diagramSettingsData = new Hashtable<>();
    private Hashtable<String, String> categorySettingsData = new Hashtable<>();
    
    // Speicher für die letzten 10 angezeigten Touren 
    private List<String> lastFiles = new ArrayList<>();
   
    // Standard Zeitwert bei Rundenabgleich
    private int bikerLapTime = 360;
    
    // Farben der Diagramme 
    private Color chartColorBackLow = UIColors.ColorSkyLow;
    private Color chartColorBackHigh = UIColors.ColorSkyHigh;
    private Color chartColorAltLow = UIColors.ColorEarthAlpha192;
    private Color chartColorAltHigh = UIColors.ColorPeakAlpha192;
    private Color chartColorAltLine = UIColors.ColorEarth;
    private Color chartColorGridLow = Color.white;
    private Color chartColorGridHigh = Color.darkGray;
    private Color chartColorGridLine = Color.darkGray;

    private Color chartColorPulseMin = Color.blue;
    private Color chartColorPulseMax = Color.black;
    private Color chartColorPulse = Color.red;
    private Color chartColorCC = Color.cyan;
    private Color chartColorSPD = Color.blue;
    private Color chartColorPOW = Color.magenta;
    private Color chartColorTMP = UIColors.ColorDarkGreen;
    private Color chartColorSTG = Color.orange;
    private Color chartColorDST = Color.red;
    private Color chartColorHM = Color.blue;
    private Color chartColorTM = Color.orange;
    private Color chartColorWEI = Color.orange;
    private Color chartColorAVS = Color.red;
    private Color chartColorMarker = Color.black;
    
    private Color chartColorAlt2Low = UIColors.ColorEarthAlpha192;
    private Color chartColorAlt2High = UIColors.ColorPeakAlpha192;
    private Color chartColorAlt2Line = UIColors.ColorEarth;
    

    public String getBabelName() {
        return babelName;
    }
    public void setBabelName(String babelName) {
        Settings.babelName = babelName;
    }
 
    /**
     * @return the diagramSettings
     */
    public Vector<DiagramData> getDiagramSettings() {
	return diagramSettings;
    }
    
    public Hashtable<String, String> getDiagramSettingsData() {
	return diagramSettingsData;
    }

    /**
     * @return the categorySettings
     */
    public Vector<CategoryGroup> getCategorySettings() {
	return categorySettings;
    }

    public Hashtable<String, String> getCategorySettingsData() {
	return categorySettingsData;
    }
    
    /**
     * @return the gpsdevice
     */
    public int getGpsdevice() {
	return gpsdevice;
    }

    /**
     * @param gpsdevice the gpsdevice to set
     */
    public void setGpsdevice(int gpsdevice) {
	Settings.gpsdevice = gpsdevice;
    }

    public void setBabelDevice(String device) {
	Settings.babelDevice = device;
    }
    
    /**
     * @return the gpsbackupdir
     */
    public String getGpsbackupdir() {
	return gpsbackupdir;
    }

    /**
     * @param gpsbackupdir the gpsbackupdir to set
     */
    public void setGpsbackupdir(String gpsbackupdir) {
	Settings.gpsbackupdir = gpsbackupdir;
    }

    /**
     * @return the gpspcdrive
     */
    public String getGpspcdrive() {
	return gpspcdrive;
    }

    /**
     * @param gpspcdrive the gpspcdrive to set
     */
    public void setGpspcdrive(String gpspcdrive) {
	Settings.gpspcdrive = gpspcdrive;
    }

    /**
     * @return the gpstargetformat
     */
    public String getGpstargetformat() {
	return gpstargetformat;
    }

    /**
     * @param gpstargetformat the gpstargetformat to set
     */
    public void setGpstargetformat(String gpstargetformat) {
	Settings.gpstargetformat = gpstargetformat;
    }

    public String getGpsEleType() {
	return gpsEleType;
    }

    public void setGpsEleType(String gpsEleType) {
	Settings.gpsEleType = gpsEleType;
    }

    public String getGpsgeouser() {
	return gpsgeouser;
    }
    public void setGpsgeouser(String gpsgeouser) {
	Settings.gpsgeouser = gpsgeouser;
    }
    public static String getGpsgisserver() {
	return gpsgisserver;
    }
    public static void setGpsgisserver(String gpsgisserver) {
	Settings.gpsgisserver = gpsgisserver;
    }
    
    public boolean isShowTrackDirections() {
	return showGPSTrackDirections;
    }
    public void setShowTrackDirections(boolean showTrackDirections) {
	showGPSTrackDirections = showTrackDirections;
	// Settings sichern
        saveSettings();
    }

    /**
     * @return the profileExt
     */
    public String getProfileExt() {
	return profileExt;
    }

    /**
     * @param profileExt the profileExt to set
     */
    public void setProfileExt(String profileExt) {
	Settings.profileExt = profileExt;
    }

    public String getWebDomain() {
	return webDomain;
    }

    public void setWebDomain(String webDomain) {
	Settings.webDomain = webDomain;
    }

    public String getWebUsername() {
	return webUsername;
    }

    public void setWebUsername(String webUsername) {
	Settings.webUsername = webUsername;
    }

    public String getWebPassword() {
	return webPassword;
    }

    public void setWebPassword(String webPassword) {
	Settings.webPassword = webPassword;
    }

    public String getWebUploadScript() {
	return webUploadScript;
    }

    public void setWebUploadScript(String webUploadScript) {
	Settings.webUploadScript = webUploadScript;
    }

    public String getWebDownloadScript() {
	return webDownloadScript;
    }

    public void setWebDownloadScript(String webDownloadScript) {
	Settings.webDownloadScript = webDownloadScript;
    }
    
    public String getWebToursname() {
	return webToursname;
    }
    public void setWebToursname(String webToursname) {
	Settings.webToursname = webToursname;
    }
    public int getWebSyncmode() {
	return webSyncmode;
    }
    public void setWebSyncmode(int webSyncmode) {
	Settings.webSyncmode = webSyncmode;
    }
    
    public String getKeyboardOff() {
	return keyboardOff;
    }
    public void setKeyboardOff(String keyboardOff) {
	Settings.keyboardOff = keyboardOff;
    }
    public String getKeyboardOn() {
	return keyboardOn;
    }
    public void setKeyboardOn(String keyboardOn) {
	Settings.keyboardOn = keyboardOn;
    }
    
    public int getFieldLenNumber() {
	return fieldLenNumber;
    }
    public void setFieldLenNumber(int fieldLenNumber) {
	Settings.fieldLenNumber = fieldLenNumber;
    }
    public int getFieldLenName() {
	return fieldLenName;
    }
    public void setFieldLenName(int fieldLenName) {
	Settings.fieldLenName = fieldLenName;
    }
    public int getFieldLenAttachment() {
	return fieldLenAttachment;
    }
    public void setFieldLenAttachment(int fieldLenAttachment) {
	Settings.fieldLenAttachment = fieldLenAttachment;
    }
    public int getFieldLenDate() {
	return fieldLenDate;
    }
    public void setFieldLenDate(int fieldLenDate) {
	Settings.fieldLenDate = fieldLenDate;
    }
    public int getFieldLenTM() {
	return fieldLenTM;
    }
    public void setFieldLenTM(int fieldLenTM) {
	Settings.fieldLenTM = fieldLenTM;
    }
    public int getFieldLenDST() {
	return fieldLenDST;
    }
    public void setFieldLenDST(int fieldLenDST) {
	Settings.fieldLenDST = fieldLenDST;
    }
    public int getFieldLenHM() {
	return fieldLenHM;
    }
    public void setFieldLenHM(int fieldLenHM) {
	Settings.fieldLenHM = fieldLenHM;
    }
    public int getFieldLenMaxHM() {
	return fieldLenMaxHM;
    }
    public void setFieldLenMaxHM(int fieldLenMaxHM) {
	Settings.fieldLenMaxHM = fieldLenMaxHM;
    }
    public int getFieldLenHF() {
	return fieldLenHF;
    }
    public void setFieldLenHF(int fieldLenHF) {
	Settings.fieldLenHF = fieldLenHF;
    }
    public int getFieldLenPower() {
	return fieldLenPower;
    }
    public void setFieldLenPower(int fieldLenPower) {
	Settings.fieldLenPower = fieldLenPower;
    }
    public int getFieldLenCadence() {
	return fieldLenCadence;
    }
    public void setFieldLenCadence(int fieldLenCadence) {
	Settings.fieldLenCadence = fieldLenCadence;
    }
    public int getFieldLenArea() {
	return fieldLenArea;
    }
    public void setFieldLenArea(int fieldLenArea) {
	Settings.fieldLenArea = fieldLenArea;
    }
    public int getFieldLenEquip() {
	return fieldLenEquip;
    }
    public void setFieldLenEquip(int fieldLenEquip) {
	Settings.fieldLenEquip = fieldLenEquip;
    }
    public int getFieldLenMaxSPD() {
	return fieldLenMaxSPD;
    }
    public void setFieldLenMaxSPD(int fieldLenMaxSPD) {
	Settings.fieldLenMaxSPD = fieldLenMaxSPD;
    }
    public int getFieldLenAVS() {
	return fieldLenAVS;
    }
    public void setFieldLenAVS(int fieldLenAVS) {
	Settings.fieldLenAVS = fieldLenAVS;
    }
    public int getFieldLenSUM() {
	return fieldLenSUM;
    }
    public void setFieldLenSUM(int fieldLenSUM) {
	Settings.fieldLenSUM = fieldLenSUM;
    }
    public int getFieldLenComment() {
	return fieldLenComment;
    }
    public void setFieldLenComment(int fieldLenComment) {
	Settings.fieldLenComment = fieldLenComment;
    }
    public String getLastActComboValue() {
	return lastActComboValue;
    }
    public String getLastActComboValue2() {
	return lastActComboValue2;
    }
    public void setLastActComboValues(String lastActComboValue, String lastCategories) {
	Settings.lastActComboValue = lastActComboValue;
	Settings.lastActComboValue2 = lastCategories;
	// Settings sichern
        saveSettings();
    }

    public float getOpacityReport() {
	return opacityReport;
    }
    public void setOpacityReport(float opacityReport) {
	this.opacityReport = opacityReport;
    }
    public float getOpacitySystem() {
	return opacitySystem;
    }
    public void setOpacitySystem(float opacitySystem) {
	this.opacitySystem = opacitySystem;
    }
    public float getOpacityOthers() {
	return opacityOthers;
    }
    public void setOpacityOthers(float opacityOthers) {
	this.opacityOthers = opacityOthers;
    }
    public boolean isOpacityMenu() {
	return opacityMenu;
    }
    public void setOpacityMenu(boolean opacityMenu) {
	this.opacityMenu = opacityMenu;
    }

    public boolean isCalendarShowDst() {
	return calendarShowDst;
    }
    public void setCalendarShowDst(boolean calendarShowDst) {
	this.calendarShowDst = calendarShowDst;
    }
    public boolean isCalendarShowThumb() {
	return calendarShowThumb;
    }
    public void setCalendarShowThumb(boolean calendarShowThumb) {
	this.calendarShowThumb = calendarShowThumb;
    }
    public boolean isCalendarShowTitle() {
	return calendarShowTitle;
    }
    public void setCalendarShowTitle(boolean calendarShowTitle) {
	this.calendarShowTitle = calendarShowTitle;
    }
    public boolean isCalendarShowMaintenance() {
	return calendarShowMaintenance;
    }
    public void setCalendarShowMaintenance(boolean calendarShowMaintenance) {
	this.calendarShowMaintenance = calendarShowMaintenance;
    }
    public boolean isCalendarShowPlan() {
	return calendarShowPlan;
    }
    public void setCalendarShowPlan(boolean calendarShowPlan) {
	this.calendarShowPlan = calendarShowPlan;
    }
    public int getBikerLapTime() {
	return bikerLapTime;
    }
    public void setBikerLapTime(int bikerLapTime) {
	this.bikerLapTime = bikerLapTime;
    }
    
    public Color getChartColorAltLine() {
	return chartColorAltLine;
    }
    public void setChartColorAltLine(Color chartColorAltLine) {
	this.chartColorAltLine = chartColorAltLine;
    }
    public Color getChartColorGridLow() {
	return chartColorGridLow;
    }
    public void setChartColorGridLow(Color chartColorGridLow) {
	this.chartColorGridLow = chartColorGridLow;
    }
    public Color getChartColorGridHigh() {
	return chartColorGridHigh;
    }
    public void setChartColorGridHigh(Color chartColorGridHigh) {
	this.chartColorGridHigh = chartColorGridHigh;
    }
    public Color getChartColorGridLine() {
	return chartColorGridLine;
    }
    public void setChartColorGridLine(Color chartColorGridLine) {
	this.chartColorGridLine = chartColorGridLine;
    }
    
    public Color getChartColorPulseMin() {
	return chartColorPulseMin;
    }
    public void setChartColorPulseMin(Color chartColorPulseMin) {
	this.chartColorPulseMin = chartColorPulseMin;
    }
    public Color getChartColorPulseMax() {
	return chartColorPulseMax;
    }
    public void setChartColorPulseMax(Color chartColorPulseMax) {
	this.chartColorPulseMax = chartColorPulseMax;
    }
    public Color getChartColorPulse() {
	return chartColorPulse;
    }
    public void setChartColorPulse(Color chartColorPulse) {
	this.chartColorPulse = chartColorPulse;
    }
    public Color getChartColorCC() {
	return chartColorCC;
    }
    public void setChartColorCC(Color chartColorCC) {
	this.chartColorCC = chartColorCC;
    }
    public Color getChartColorSPD() {
	return chartColorSPD;
    }
    public void setChartColorSPD(Color chartColorSPD) {
	this.chartColorSPD = chartColorSPD;
    }
    public Color getChartColorPOW() {
	return chartColorPOW;
    }
    public void setChartColorPOW(Color chartColorPOW) {
	this.chartColorPOW = chartColorPOW;
    }
    public Color getChartColorTMP() {
	return chartColorTMP;
    }
    public void setChartColorTMP(Color chartColorTMP) {
	this.chartColorTMP = chartColorTMP;
    }
    public Color getChartColorSTG() {
	return chartColorSTG;
    }
    public void setChartColorSTG(Color chartColorSTG) {
	this.chartColorSTG = chartColorSTG;
    }
    public Color getChartColorDST() {
	return chartColorDST;
    }
    public void setChartColorDST(Color chartColorDST) {
	this.chartColorDST = chartColorDST;
    }
    public Color getChartColorHM() {
	return chartColorHM;
    }
    public void setChartColorHM(Color chartColorHM) {
	this.chartColorHM = chartColorHM;
    }
    public Color getChartColorTM() {
	return chartColorTM;
    }
    public void setChartColorTM(Color chartColorTM) {
	this.chartColorTM = chartColorTM;
    }
    public Color getChartColorWEI() {
	return chartColorWEI;
    }
    public void setChartColorWEI(Color chartColorWEI) {
	this.chartColorWEI = chartColorWEI;
    }
    public Color getChartColorAVS() {
	return chartColorAVS;
    }
    public void setChartColorAVS(Color chartColorAVS) {
	this.chartColorAVS = chartColorAVS;
    }
    public Color getChartColorBackLow() {
	return chartColorBackLow;
    }
    public void setChartColorBackLow(Color chartColorBackLow) {
	this.chartColorBackLow = chartColorBackLow;
    }
    public Color getChartColorBackHigh() {
	return chartColorBackHigh;
    }
    public void setChartColorBackHigh(Color chartColorBackHigh) {
	this.chartColorBackHigh = chartColorBackHigh;
    }
    public Color getChartColorAltLow() {
	return chartColorAltLow;
    }
    public void setChartColorAltLow(Color chartColorAltLow) {
	this.chartColorAltLow = chartColorAltLow;
    }
    public Color getChartColorAltHigh() {
	return chartColorAltHigh;
    }
    public void setChartColorAltHigh(Color chartColorAltHigh) {
	this.chartColorAltHigh = chartColorAltHigh;
    }
    public Color getChartColorMarker() {
	return chartColorMarker;
    }
    public void setChartColorMarker(Color chartColorMarker) {
	this.chartColorMarker = chartColorMarker;
    }

    public Color getChartColorAlt2Low() {
	return chartColorAlt2Low;
    }
    public void setChartColorAlt2Low(Color chartColorAlt2Low) {
	this.chartColorAlt2Low = chartColorAlt2Low;
    }
    public Color getChartColorAlt2High() {
	return chartColorAlt2High;
    }
    public void setChartColorAlt2High(Color chartColorAlt2High) {
	this.chartColorAlt2High = chartColorAlt2High;
    }
    public Color getChartColorAlt2Line() {
	return chartColorAlt2Line;
    }
    public void setChartColorAlt2Line(Color chartColorAlt2Line) {
	this.chartColorAlt2Line = chartColorAlt2Line;
    }
    
    public List<String> getLastFiles() {
	return lastFiles;
    }
    public void setLastFiles(List<String> lastFiles) {
	this.lastFiles = lastFiles;
    }
    public void updateLastFiles(String filename) {
	// Neuberechnung der letzten Dateien
	// Den Eintrag löschen (doppelt möglich)
	lastFiles.remove(filename);
	// Wenn die Größe über 10 Einträge wächst, den ältesten Eintrag entfernen
	if (lastFiles.size() >= 10) {
	    // Pos 0 enthält immer den ältesten Eintrag
	    lastFiles.remove(0);
	}
	lastFiles.add(filename);
	// Liste speichern
	saveHistory();
    }

    public int getDefaultFontSize() {
	return defaultFontSize;
    }

    public void setDefaultFontSize(int defaultFontSize) {
	Settings.defaultFontSize = defaultFontSize;
    }

    public boolean isFieldFixedLen() {
	return fieldFixedLen;
    }
    public void setFieldFixedLen(boolean fieldFixedLen) {
	Settings.fieldFixedLen = fieldFixedLen;
    }
}
