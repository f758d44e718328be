package de.dalvatec.setting;

import de.dalvatec.core.DalvaTec;
import de.dalvatec.resource.Localizer;
import de.dalvatec.util.EquipData;
import de.dalvatec.util.Version;

import java.awt.Color;
import java.util.Vector;

public final class Settings {

  private static Version  bxpVersion  = DalvaTec.VERSION;
	private static boolean isBxpStable  = DalvaTec.VERSION.isStable();
	private String settingsDir;
	private String themepacksDir;
	private static int distThreshold = 0;
	private static boolean checkForUpdate = false;
	private boolean showGPSWaypoints = true;
	private boolean showGPSProfile = true;
	private static String gpsviewerUrl = "http://www.meinedomain.de";
	private static String gpsviewerIconImage = "foto.gif";
	private static int gpsviewerIconWidth = 21;
	private static int gpsviewerIconHeight = 17;
	private static String gpsviewerTileProvider = "http://tile.openstreetmap.org";
	private static String gpsviewerTileProviderKey = "";
	private static double gpsviewerHomeLat = 50.2327;
	private static double gpsviewerHomeLon = 8.45685;
	private static Color gpsviewerLineColor = Color.magenta;
	private static Color gpsviewerOverlayColor = Color.blue;
	private static int gpsviewerLineWidth = 4;
	private static Color gpsviewerTrackPtColor = Color.black;
	private static String gpsviewerOwnCache = "file:///home/user/tile";
	private static boolean gpsviewerOwnCacheOn = false;
	private static String gpsOverlays = "";
	private static boolean showPixMaxSize = false;
	private static int showPixTime = 2;
	private static String babelPath = "gpsbabel";
	private static String babelPort = "/dev/ttyUSB0";
	private static String babelDevice = "garmin";
	private boolean unitHM = true;
	private boolean unitCC = true;
	private boolean unitMaxHM = true;
	private boolean unitStartHM = true;
	private boolean unitMaxSPD = true;
	private boolean unitHF = true;
	private boolean unitMaxHF = true;
	private boolean unitTemp = true;
	private boolean unitWeight = true;
	private boolean unitAVPow = true;
	private boolean unitMinHF = true;
	private boolean unitRecoveryPulse = true;
	private boolean unitComment = true;
	private boolean fieldAttachProfile = true;
	private boolean fieldAttachTrack = true;
	private boolean fieldAttachDocu = true;
	private boolean fieldProfile = true;
	private boolean fieldTrack = true;
	private boolean fieldDocu = true;
	private int tabWelId = 400;
	private boolean tabWel = true;
	private boolean tabOvw = true;
	private boolean tabTou = true;
	private boolean tabDia = true;
	private boolean tabSta = true;
	private boolean tabTra = true;
	private boolean tabDam = true;
	private boolean tabCal = true;
	private boolean tabMai = true;
	private boolean tabPla = true;
	private Color diagramBgColor = new Color(110, 110, 110);
	private int diagramLineWidth = 1;
	private boolean diagramColorGradient = true;
	private int diagramType = 1;
	private int diagramUnit = 1;
	private int diagramValue = 1;
	private String diagramYearsFrom = "1900";
	private String diagramYearsTo = "1900";
	private int diagramNo = 1;
	private boolean diagramShowArea = false;
	private boolean diagramShowCat = false;
	private boolean diagramShowEquip = false;
	private static String gpsImpExt = "tcx";
	private boolean[] seriesVisible = {true, true, false, true, false, true, false};
	private boolean markerVisible = false;
	private String settingsfile;
	private Vector<String> equipment = new Vector<>();
	private Vector<EquipData> equipments = new Vector<>();
	private int bikerWeight = 80;
	private int bikerHeight = 184;
	private String firstname = "Max";
	private String lastname = "Mustermann";
	private String birthday = "01.01.1970";
	private String homelocation = "Home";
	private String club = "My Club";
	private int bikerHfMin = 60;
	private int bikerHfMax = 180;
	private int hfMin = 120;
	private int hfMax = 160;
	private boolean showHF = false;
	private Vector<String> limitsPulseTrain = new Vector<>();
	private Vector<String> limitsPulseStat = new Vector<>();
	private Vector<String> limitsSpeed = new Vector<>();
	private Vector<String> limitsGrad = new Vector<>();
	private Vector<String> limitsPower = new Vector<>();
	private static Localizer local;
    public boolean showUnitMinHF()      { return unitMinHF;
    }
    public boolean showUnitRecoveryPulse() { return unitRecoveryPulse;        
    }
    public boolean showUnitComment()    { return unitComment;
    } 
	public boolean showAttachProfile()  { return fieldAttachProfile; 
    }
	public boolean showAttachTrack()    { return fieldAttachTrack; 
    }
	public boolean showAttachDocu()     { return fieldAttachDocu; 
    }
	public boolean showProfile()        { return fieldProfile; 
    }
	public boolean showTrack()          { return fieldTrack; 
    }
	public boolean showDocu()           { return fieldDocu; 
    }
	public boolean showTabWel() {
        // ältere Einstellungen: Willkommens-Tab wieder einschalten
        if (tabWelId  < 400) {
            tabWel    = true;
            tabWelId  = 400;
            return true;
        }
		return tabWel; 
    }
	public boolean showTabOvw()         { return tabOvw; 
    }
	public boolean showTabTou()         { return tabTou; 
    }
	public boolean showTabDia()         { return tabDia; 
    }
	public boolean showTabSta()         { return tabSta; 
    }
	public boolean showTabTra()         { return tabTra; 
    }
	public boolean showTabDam()         { return tabDam; 
    }
	public boolean showTabCal()         { return tabCal; 
    }
	public boolean showTabMai()         { return tabMai; 
    }
	public boolean showTabPla()         { return tabPla; 
    }
	
    public void setTabWel(boolean f) {
        tabWel = f;
        saveSettings();
    }
    public void setTabOvw(boolean f) {
        tabOvw = f;
        saveSettings();
    }
    public void setTabTou(boolean f) {
        tabTou = f;
        saveSettings();
    }
    public void setTabDia(boolean f) {
        tabDia = f;
        saveSettings();
    }
    public void setTabSta(boolean f) {
        tabSta = f;
        saveSettings();
    }
    public void setTabTra(boolean f) {
        tabTra = f;
        saveSettings();
    }
    public void setTabDam(boolean f) {
        tabDam = f;
        saveSettings();
    }
    public void setTabCal(boolean f) {
        tabCal = f;
        saveSettings();
    }
    public void setTabMai(boolean f) {
        tabMai = f;
        saveSettings();
    }
    public void setTabPla(boolean f) {
        tabPla = f;
        saveSettings();
    }
    public void setUnitHM(boolean f) {
            unitHM = f;
    }
    public void setUnitCC(boolean f) {
            unitCC = f;
    }
    public void setUnitMaxHM(boolean f) {
            unitMaxHM = f;
    }
    public void setUnitStartHM(boolean f) {
            unitStartHM = f;
    }
    public void setUnitMaxSPD(boolean f) {
            unitMaxSPD = f;
    }
    public void setUnitHF(boolean f) {
            unitHF = f;
    }
    public void setUnitMaxHF(boolean f) {
            unitMaxHF = f;
    }
    public void setUnitTemp(boolean f) {
            unitTemp = f;
    }
    public void setUnitWeight(boolean f) {
            unitWeight = f;
    }
    public void setUnitAVPow(boolean f) {
            unitAVPow = f;
    }
    public void setUnitMinHF(boolean f) {
            unitMinHF = f;
    }
    public void setUnitRecoveryPulse(boolean f) {
            unitRecoveryPulse = f;
    }
    public void setUnitComment(boolean f) {
            unitComment = f;
    }
    public void setAttachProfile(boolean f) {
            fieldAttachProfile = f;
    }
    public void setAttachTrack(boolean f) {
            fieldAttachTrack = f;
    }
    public void setAttachDocu(boolean f) {
            fieldAttachDocu = f;
    }
    public void setProfile(boolean f) {
            fieldProfile = f;
    }
    public void setTrack(boolean f) {
            fieldTrack = f;
    }
    public void setDocu(boolean f) {
            fieldDocu = f;
    }
    public void setDiagramBgColor(Color newBgColor) {
        diagramBgColor = newBgColor;
        saveSettings();
    }
    public void setDiagramLineWidth(int newLineWidth) {
        diagramLineWidth = newLineWidth;
        saveSettings();
    }
    public void setDiagramColorGradient(boolean newColorGradient) {
        diagramColorGradient = newColorGradient;
        saveSettings();
    }
    public void setDiagramType(int newDiagramType) {
        diagramType = newDiagramType;
        saveSettings();
    }
    public void setDiagramUnit(int newDiagramUnit) {
        diagramUnit = newDiagramUnit;
        saveSettings();
    }
    public void setDiagramValue(int newDiagramValue) {
        diagramValue = newDiagramValue;
        saveSettings();
    }
    public void setDiagramYearsFrom(String newDiagramYearsFrom) {
        diagramYearsFrom = newDiagramYearsFrom;
        saveSettings();
    }
    public void setDiagramYearsTo(String newDiagramYearsTo) {
        diagramYearsTo = newDiagramYearsTo;
        saveSettings();
    }
    public void setDiagramNo(int newDiagramNo) {
        diagramNo = newDiagramNo;
        saveSettings();
    }
    public void setDiagramShowArea(boolean newDiagramShowArea) {
        diagramShowArea = newDiagramShowArea;
        saveSettings();
    }
    public boolean getDiagramShowCat() {
        return diagramShowCat;
    }
    
    public void setDiagramShowCat(boolean diagramShowCat) {
        this.diagramShowCat = diagramShowCat;
        saveSettings();
    }
    
    public boolean getDiagramShowEquip() {
        return diagramShowEquip;
    }
    
    public void setDiagramShowEquip(boolean diagramShowEquip) {
        this.diagramShowEquip = diagramShowEquip;
        saveSettings();
    }
    
    public void setShowWaypoints(boolean newShowWaypoints) {
        showGPSWaypoints = newShowWaypoints;
        saveSettings();
    }
    public void setShowProfile(boolean newShowWaypoints) {
        showGPSProfile = newShowWaypoints;
        saveSettings();
    }
    public boolean getShowPixMaxSize() {
        return showPixMaxSize;
    }
    public void setShowPixMaxSize(boolean newVal) {
        showPixMaxSize = newVal;
        saveSettings();
    }
    public int getShowPixTime() {
        return showPixTime;
    }
    public void setShowPixTime(int newVal) {
        showPixTime = newVal;
        saveSettings();
    }
    public boolean isMarkerVisible() {
        return markerVisible;
    }
    public void setMarkerVisible(boolean markerVisible) {
        this.markerVisible = markerVisible;
        saveHistory();
    }
    public boolean[] getSeriesVisible() {
        return seriesVisible;
    }
    public void setSeriesVisible(boolean[] seriesVisible) {
        this.seriesVisible = seriesVisible;
    }
    ///////// Getters
    public Color getDiagramBgColor() {
        return diagramBgColor;
    }
    public int getDiagramLineWidth() {
        return diagramLineWidth;
    }
    public boolean getDiagramColorGradient() {
        return diagramColorGradient;
    }
    public int getDiagramType() {
        return diagramType;
    }
    public int getDiagramUnit() {
        return diagramUnit;
    }
    public int getDiagramValue() {
        return diagramValue;
    }
    public String getDiagramYearsFrom() {
        return diagramYearsFrom;
    }
    public String getDiagramYearsTo() {
        return diagramYearsTo;
    }
    public int getDiagramNo() {
        return diagramNo;
    }
    public boolean getDiagramShowArea() {
        return diagramShowArea;
    }
    public boolean getShowWaypoints() {
        return showGPSWaypoints;
    }
    public boolean getShowProfile() {
        return showGPSProfile;
    }
    public static String getDEFAULT_USER_DIR() {
        return "DalvaTec";
    }
    public String getSettingsfile() {
        return settingsfile;
    }
    public String getSettingsDir() {
        return settingsDir;
    }
    public void setSettingsDir(String settingsDir) {
        this.settingsDir = settingsDir;
    }
    public boolean isCheckForUpdate() {
        return checkForUpdate;
    }
    public void setCheckForUpdate(boolean checkForUpdate) {
        Settings.checkForUpdate = checkForUpdate;
    }
    public String getThemepacksDir() {
        return themepacksDir;
    }
    public void setBikerWeight(int bikerWeight) {
        this.bikerWeight = bikerWeight;
    }
    public void setBikerHeight(int bikerHeight) {
        this.bikerHeight = bikerHeight;
    }
    public void setHfMin(int hfMin) {
        this.hfMin = hfMin;
    }
    public void setHfMax(int hfMax) {
        this.hfMax = hfMax;
    }
    public void setShowHF(boolean showHF) {
        this.showHF = showHF;
    }
    public void setEquipment(Vector<String> equipment) {
        this.equipment = new Vector<String>(equipment.subList(0, equipment.size()));
    }
    public void setLimitsPulseStat(Vector<String> limitsPulseStat) {
        this.limitsPulseStat = limitsPulseStat;
    }
    public void setLimitsPulseTrain(Vector<String> limitsPulseTrain) {
        this.limitsPulseTrain = limitsPulseTrain;
    }
    public void setLimitsSpped(Vector<String> limitsSpped) {
        this.limitsSpeed = limitsSpped;
    }
    public void setLimitsGrad(Vector<String> limitsGrad) {
        this.limitsGrad = limitsGrad;
    }
    public void setLimitsPower(Vector<String> limitsPower) {
        this.limitsPower = limitsPower;
    }
    public void setBikerPulseMin(int hfMin) {
        this.bikerHfMin = hfMin;
    }
    public void setBikerPulseMax(int hfMax) {
        this.bikerHfMax = hfMax;
    }
    public void setBikerOrg(String org) {
        this.club = org;
    }
    public void setBikerHomelocation(String homelocation) {
        this.homelocation = homelocation;
    }
    public void setBikerBirthday(String geburtstag) {
        this.birthday = geburtstag;
    }
    public void setBikerLastname(String name) {
        this.lastname = name;
    }
    public void setBikerFirstname(String vorname) {
        this.firstname = vorname;
    }
    public int getBikerWeight() {
        return bikerWeight;
    }
    public int getBikerHeight() {
        return bikerHeight;
    }
    public int getHfMin() {
        return hfMin;
    }
    public int getHfMax() {
        return hfMax;
    }
    public boolean isShowHF() {
        return showHF;
    }
    public Vector<String> getEquipment() {
        return equipment;
    }
    public Vector<String> getLimitsPulseTrain() {
        return limitsPulseTrain;
    }
    public Vector<String> getLimitsPulseStat() {
        return limitsPulseStat;
    }
    public Vector<String> getLimitsSpeed() {
        return limitsSpeed;
    }
    public Vector<String> getLimitsGrad() {
        return limitsGrad;
    }
    public Vector<String> getLimitsPower() {
        return limitsPower;
    }
    public int getBikerPulseMin() {
        return bikerHfMin;
    }
    public int getBikerPulseMax() {
        return bikerHfMax;
    }
    public String getBikerOrg() {
        return club;
    }
    public String getBikerHomelocation() {
        return homelocation;
    }
    public String getBikerBirthday() {
        return birthday;
    }
    public String getBikerLastname() {
        return lastname;
    }
    public String getBikerFirstname() {
        return firstname;
    }
    public Vector<EquipData> getEquipments() {
        return equipments;
    }
    public void setEquipments(Vector<EquipData> equipments) {
        this.equipments = new Vector<EquipData>(equipments.subList(0, equipments.size()));
    }
    public char getEQUIPSEP() {
        return '/';
    }
    public String getEQUIPDST() {
        return ";";
    }
    public String getCOLOR_SEP() {
        return ",";
    }
    public String getGpsviewerUrl() {
        return gpsviewerUrl;
    }
    public void setGpsviewerUrl(String v) {
        gpsviewerUrl = v;
    }
    public String getGpsviewerIconImage() {
        return gpsviewerIconImage;
    }
    public void setGpsviewerIconImage(String v) {
        gpsviewerIconImage = v;
    }
    public int getGpsviewerIconWidth() {
        return gpsviewerIconWidth;
    }
    public void setGpsviewerIconWidth(int v) {
        gpsviewerIconWidth = v;
    }
    public int getGpsviewerIconHeight() {
        return gpsviewerIconHeight;
    }
    public void setGpsviewerIconHeight(int v) {
        gpsviewerIconHeight = v;
    }
    public static Version getBxpVersion() {
        return bxpVersion;
    }
    public boolean isBxpStable () {
        return isBxpStable;
    }
    public static Localizer getLocal() {
        return local;
    }
    public static String getCopyright() {
        return "(c) 2004-2025";
    }
	public String getGpsImpExt() {
		return gpsImpExt;
	}
	public void setGpsImpExt(String gpsImpExt) {
		Settings.gpsImpExt = gpsImpExt;
        saveHistory();
	}
	public static int getDistThreshold() {
		return distThreshold;
	}
	public static void setDistThreshold(int v) {
		distThreshold = v;
	}
    public String getTileProvider() {
        if (gpsviewerOwnCacheOn && gpsviewerOwnCache != null && gpsviewerOwnCache.length() > 0)
            return gpsviewerOwnCache;
        else
            return gpsviewerTileProvider;
    }
    public String getTileProviderKey() {
        return gpsviewerTileProviderKey;
    }
    public String getGpsviewerTileProvider() {
        return gpsviewerTileProvider;
    }
    public void setGpsviewerTileProvider(String v) {
        gpsviewerTileProvider = v;
    }
    public void setGpsviewerTileProviderKey(String v) {
        gpsviewerTileProviderKey = v;
    }
    public double getGpsviewerHomeLat() {
        return gpsviewerHomeLat;
    }
    public void setGpsviewerHomeLat(double v) {
        gpsviewerHomeLat = v;
    }
    public double getGpsviewerHomeLon() {
        return gpsviewerHomeLon;
    }
    public void setGpsviewerHomeLon(double v) {
        gpsviewerHomeLon = v;
    }
    public Color getGpsviewerLineColor() {
        return gpsviewerLineColor;
    }
    public void setGpsviewerLineColor(Color v) {
        gpsviewerLineColor = v;
    }
    public int getGpsviewerLineWidth() {
        return gpsviewerLineWidth;
    }
    public void setGpsviewerLineWidth(int v) {
        gpsviewerLineWidth = v;
    }
    public Color getGpsviewerTrackPtColor() {
        return gpsviewerTrackPtColor;
    }
    public void setGpsviewerTrackPtColor(Color v) {
        gpsviewerTrackPtColor = v;
    }
    
    public String getGpsviewerOwnCache() {
        return gpsviewerOwnCache;
    }

    public void setGpsviewerOwnCache(String gpsviewerOwnCache) {
        Settings.gpsviewerOwnCache = gpsviewerOwnCache;
    }

    public boolean isGpsviewerOwnCacheOn() {
        return gpsviewerOwnCacheOn;
    }

    public void setGpsviewerOwnCacheOn(boolean gpsviewerOwnCacheOn) {
        Settings.gpsviewerOwnCacheOn = gpsviewerOwnCacheOn;
    }
    public Color getGpsviewerOverlayColor() {
        return gpsviewerOverlayColor;
    }
    public void setGpsviewerOverlayColor(Color v) {
        gpsviewerOverlayColor = v;
    }
    public String getGpsOverlays() {
        return gpsOverlays;
    }
    public void setGpsOverlays(String paths) {
        gpsOverlays = paths;
        saveSettings();
    }

    public String getBabelPath() {
        return babelPath;
    }

    public void setBabelPath(String babelPath) {
        Settings.babelPath = babelPath;
    }

    public String getBabelPort() {
        return babelPort;
    }

    public void setBabelPort(String babelPort) {
        Settings.babelPort = babelPort;
    }

    public String getBabelDevice() {
        return babelDevice;
    }

}
