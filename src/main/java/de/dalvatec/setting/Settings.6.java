package de.dalvatec.setting;

import de.dalvatec.util.DiagramData;
import de.dalvatec.util.IniFileHandler;
import de.dalvatec.util.Utils;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Logger;

public final class Settings {
  private Vector<DiagramData> diagramSettings = new Vector<>();

  // Trace level
  private int traceLevel = 0;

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
  private static int gpsdevice = 0;
  private static String gpsbackupdir = "Edge705";
  private static String gpspcdrive = "h:";
  private static String gpstargetformat = "tcx";
  private static String gpsEleType = "srtm3";

	private static String gpsgeouser = "demo";
	private static String gpsgisserver = GIS_SERVER;
	
  private static String babelPath = "gpsbabel";
  private static String babelPort = "/dev/ttyUSB0";
  private static String babelDevice = "garmin";
  private static String babelName = "track";

  private static String webDomain = "http://localhost/bxpportal/";
  private static String webUsername = "";
  private static String webPassword = "";

  private static String webUploadScript = "bxpupload.php";
  private static String webDownloadScript = "showtracklist.php?type=Tracks&username=";
  private static String webToursname = "export.dat";
  private static int webSyncmode = 0;

  private String settingsfile;
	
  private Hashtable<String,String> diagramSettingsData = new Hashtable<>();

  private IniFileHandler iniFile;
	
  // rider specific data
  private int bikerWeight = 80;
  private int bikerHeight = 184;
  private String firstname = "Max";
  private String lastname = "Mustermann";
  private String birthday = "01.01.1970";
  private String homelocation = "Home";
  private String club = "My Club";
  private int bikerHfMin = 60;
  private int bikerHfMax = 180;
  private int bikerLapTime = 6*60;

  private int hfMin = 120;
  private int hfMax = 160;
  private boolean showHF = false;

  // Biker
  private Hashtable<String,String> biker = new Hashtable<>();
  
  private static Logger logger = Logger.getLogger(Settings.class.getName());

  private void loadTrace() {
    // look for section "Trace"
    // read trace level
    Hashtable<String, String> traceData = new Hashtable<>();
    boolean isAvail = true;
    try {
      traceData = iniFile.loadSection("Trace");
    } catch (Exception e) {
      System.out.println("Error while reading Trace from: "
          + settingsfile + ". Create default.");
      logger.info("Error while reading Trace from: "
        + settingsfile + ". Create default.");
      traceData = new Hashtable<>();
      isAvail = false;
    }

    if (!traceData.containsKey("traceLevel")) {
      traceData.put("traceLevel", String.valueOf(traceLevel));
    }
    traceLevel = Integer.parseInt(traceData.get("traceLevel").toString());
    if (!isAvail) {
      try {
        iniFile.saveSection("Trace", traceData);
      } catch (Exception e) {
        System.err.println("Error while writing Trace to: " + settingsfile);
        logger.severe("Error while writing Trace to: " + settingsfile);
      }
    }
  }

  private void loadGPSViewer() {
    Hashtable<String, String> gpsData = new Hashtable<>();
    boolean isAvail = true;
    boolean saveIt = false;
    try {
      gpsData = iniFile.loadSection("GPSViewer");
    } catch (Exception e) {
      System.out.println("Error while reading GPSViewer from: "
        + settingsfile + ". Create default.");
      logger.info("Error while reading GPSViewer from: "
        + settingsfile + ". Create default.");
      gpsData = new Hashtable<>();
      isAvail = false;
    }
    if (!gpsData.containsKey("url")) {
      gpsData.put("url", gpsviewerUrl);
      saveIt = true;
    }
    gpsviewerUrl = gpsData.get("url").toString();
    
    if (!gpsData.containsKey("tileProvider")) {
      gpsData.put("tileProvider", gpsviewerTileProvider);
      saveIt = true;
    }
    gpsviewerTileProvider = gpsData.get("tileProvider").toString();
    if (!gpsData.containsKey("tileProviderKey")) {
      gpsData.put("tileProviderKey", gpsviewerTileProviderKey);
      saveIt = true;
    }
    gpsviewerTileProviderKey = gpsData.get("tileProviderKey").toString();
    if (!gpsData.containsKey("homeLat")) {
      gpsData.put("homeLat", String.valueOf(gpsviewerHomeLat));
      saveIt = true;
    }
    gpsviewerHomeLat = Double.parseDouble(gpsData.get("homeLat").toString());
    if (!gpsData.containsKey("homeLon")) {
      gpsData.put("homeLon", String.valueOf(gpsviewerHomeLon));
      saveIt = true;
    }
    gpsviewerHomeLon = Double.parseDouble(gpsData.get("homeLon").toString());

    if (!gpsData.containsKey("lineWidth")) {
      gpsData.put("lineWidth", String.valueOf(gpsviewerLineWidth));
      saveIt = true;
    }
    gpsviewerLineWidth = Integer.parseInt(gpsData.get("lineWidth").toString());
    if (!gpsData.containsKey("lineColor")) {
      gpsData.put("lineColor", Utils.getColorStr(gpsviewerLineColor));
      saveIt = true;
    }
    gpsviewerLineColor = Utils.getColor(gpsData.get("lineColor").toString());
    if (!gpsData.containsKey("overlayColor")) {
      gpsData.put("overlayColor", Utils.getColorStr(gpsviewerOverlayColor));
      saveIt = true;
    }
    gpsviewerOverlayColor = Utils.getColor(gpsData.get("overlayColor").toString());
    if (!gpsData.containsKey("pointColor")) {
      gpsData.put("pointColor", Utils.getColorStr(gpsviewerTrackPtColor));
      saveIt = true;
    }
    gpsviewerTrackPtColor = Utils.getColor(gpsData.get("pointColor").toString());
  
    if (!gpsData.containsKey("iconImage")) {
      gpsData.put("iconImage", gpsviewerIconImage);
      saveIt = true;
    }
    gpsviewerIconImage = gpsData.get("iconImage").toString();
    if (!gpsData.containsKey("iconWidth")) {
      gpsData.put("iconWidth", String.valueOf(gpsviewerIconWidth));
      saveIt = true;
    }
    gpsviewerIconWidth = Integer.parseInt(gpsData.get("iconWidth").toString());
    if (!gpsData.containsKey("iconHeight")) {
      gpsData.put("iconHeight", String.valueOf(gpsviewerIconHeight));
      saveIt = true;
    }
    gpsviewerIconHeight = Integer.parseInt(gpsData.get("iconHeight").toString());
    if (!gpsData.containsKey("ownCacheOn")) {
      gpsData.put("ownCacheOn", gpsviewerOwnCacheOn ? "true" : "false");
      saveIt = true;
    }
    gpsviewerOwnCacheOn = !gpsData.get("ownCacheOn").toString().equals("false");
    if (!gpsData.containsKey("ownCache")) {
      gpsData.put("ownCache", String.valueOf(gpsviewerOwnCache));
      saveIt = true;
    }
    gpsviewerOwnCache = gpsData.get("ownCache").toString();

    if (!gpsData.containsKey("device")) {
      gpsData.put("device", String.valueOf(gpsdevice));
      saveIt = true;
    }
    gpsdevice = Integer.parseInt(gpsData.get("device").toString());
    if (!gpsData.containsKey("backupdir")) {
      gpsData.put("backupdir", gpsbackupdir);
      saveIt = true;
    }
    gpsbackupdir = gpsData.get("backupdir").toString();
    if (!gpsData.containsKey("pcdrive")) {
      gpsData.put("pcdrive", gpspcdrive);
      saveIt = true;
    }
    gpspcdrive = gpsData.get("pcdrive").toString();
    if (!gpsData.containsKey("targetformat")) {
      gpsData.put("targetformat", gpstargetformat);
      saveIt = true;
    }
    gpstargetformat = gpsData.get("targetformat").toString();
    if (!gpsData.containsKey("eleType")) {
      gpsData.put("eleType", gpsEleType);
      saveIt = true;
    }
    gpsEleType = gpsData.get("eleType").toString();
    if (!gpsData.containsKey("gpsgeouser")) {
      gpsData.put("gpsgeouser", gpsgeouser);
      saveIt = true;
    }
    gpsgeouser = gpsData.get("gpsgeouser").toString();

    if (!gpsData.containsKey("gpsgisserver")) {
      gpsData.put("gpsgisserver", gpsgisserver);
      saveIt = true;
    }
    gpsgisserver = gpsData.get("gpsgisserver").toString();

    if (!isAvail || saveIt) {
      try {
        iniFile.saveSection("GPSViewer", gpsData);
      } catch (Exception e) {
        System.err.println("Error while writing GPSViewer to: " + settingsfile);
        logger.severe("Error while writing GPSViewer to: " + settingsfile);
      }
    }
  }

  private void loadGPSBabel() {
    Hashtable<String, String> gpsData = new Hashtable<>();
    boolean isAvail = true;
    boolean saveIt = false;
    try {
      gpsData = iniFile.loadSection("GPSBabel");
    } catch (Exception e) {
      System.out.println("Error while reading GPSBabel from: "
          + settingsfile + ". Create default.");
      logger.info("Error while reading GPSBabel from: "
          + settingsfile + ". Create default.");
      gpsData = new Hashtable<>();
      isAvail = false;
    }
    if (!gpsData.containsKey("babelPath")) {
      gpsData.put("babelPath", babelPath);
      saveIt = true;
    }
    babelPath = gpsData.get("babelPath").toString();
    if (!gpsData.containsKey("babelPort")) {
      gpsData.put("babelPort", babelPort);
      saveIt = true;
    }
    babelPort = gpsData.get("babelPort").toString();
    if (!gpsData.containsKey("babelDevice")) {
      gpsData.put("babelDevice", babelDevice);
      saveIt = true;
    }
    babelDevice = gpsData.get("babelDevice").toString();
    if (!gpsData.containsKey("babelName")) {
      gpsData.put("babelName", String.valueOf(babelName));
      saveIt = true;
    }
    babelName = gpsData.get("babelName").toString();
    if (!isAvail || saveIt) {
      try {
        iniFile.saveSection("GPSBabel", gpsData);
      } catch (Exception e) {
        System.err.println("Error while writing GPSBabel to: " + settingsfile);
        logger.severe("Error while writing GPSBabel to: " + settingsfile);
      }
    }
  }

  private void loadWebAccess() {
    Hashtable<String, String> webData = new Hashtable<>();
    boolean isAvail = true;
    boolean saveIt = false;
    try {
      webData = iniFile.loadSection("WebAccess");
    } catch (Exception e) {
      System.out.println("Error while reading WebAccess from: "
          + settingsfile + ". Create default.");
      logger.info("Error while reading WebAccess from: "
          + settingsfile + ". Create default.");
      webData = new Hashtable<>();
      isAvail = false;
    }
    if (!webData.containsKey("webDomain")) {
      webData.put("webDomain", webDomain);
      saveIt = true;
    }
    webDomain = webData.get("webDomain").toString();
    if (!webData.containsKey("webUsername")) {
      webData.put("webUsername", webUsername);
      saveIt = true;
    }
    webUsername = webData.get("webUsername").toString();
    if (!webData.containsKey("webPassword")) {
      webData.put("webPassword", webPassword);
      saveIt = true;
    }
    webPassword = webData.get("webPassword").toString();
    if (!webData.containsKey("webUploadScript")) {
      webData.put("webUploadScript", webUploadScript);
      saveIt = true;
    }
    webUploadScript = webData.get("webUploadScript").toString();
    if (!webData.containsKey("webDownloadScript")) {
      webData.put("webDownloadScript", webDownloadScript);
      saveIt = true;
    }
    webDownloadScript = webData.get("webDownloadScript").toString();
    if (!webData.containsKey("webToursname")) {
      webData.put("webToursname", webToursname);
      saveIt = true;
    }
    webToursname = webData.get("webToursname").toString();
    if (!webData.containsKey("webSyncmode")) {
      webData.put("webSyncmode", String.valueOf(webSyncmode));
      saveIt = true;
    }
    webSyncmode = Integer.parseInt(webData.get("webSyncmode").toString());
    if (!isAvail || saveIt) {
      try {
        iniFile.saveSection("WebAccess", webData);
      } catch (Exception e) {
        System.err.println("Error while writing WebAccess to: " + settingsfile);
        logger.severe("Error while writing WebAccess to: " + settingsfile);
      }
    }
  }

  private void loadBiker() {
    biker.clear();
    try {
      biker = iniFile.loadSection("Biker");
    } catch (Exception e) {
      System.err.println("Error while reading Biker from: " + settingsfile);
      logger.severe("Error while reading Biker from: " + settingsfile);
      biker = new Hashtable<>();
    }
    if (!biker.containsKey("weight")) {
      biker.put("weight", "75");
    }
    bikerWeight = Integer.parseInt(biker.get("weight").toString());
    if (!biker.containsKey("height")) {
      biker.put("height", "180");
    }
    bikerHeight = Integer.parseInt(biker.get("height").toString());
    if (!biker.containsKey("firstname")) {
      biker.put("firstname", "Max");
    }
    firstname = biker.get("firstname").toString();
    if (!biker.containsKey("lastname")) {
      biker.put("lastname", "Mustermann");
    }
    lastname = biker.get("lastname").toString();
    if (!biker.containsKey("org")) {
      biker.put("org", "My club");
    }
    club = biker.get("org").toString();
    if (!biker.containsKey("hfMin")) {
      biker.put("hfMin", "120");
    }
    hfMin = Integer.parseInt(biker.get("hfMin").toString());
    if (!biker.containsKey("hfMax")) {
      biker.put("hfMax", "180");
    }
    hfMax = Integer.parseInt(biker.get("hfMax").toString());
    if (!biker.containsKey("pulsemin")) {
      biker.put("pulsemin", "60");
    }
    bikerHfMin = Integer.parseInt(biker.get("pulsemin").toString());
    if (!biker.containsKey("pulsemax")) {
      biker.put("pulsemax", "180");
    }
    bikerHfMax = Integer.parseInt(biker.get("pulsemax").toString());
    if (!biker.containsKey("bikerLapTime")) {
      biker.put("bikerLapTime", "360");
    }
    bikerLapTime = Integer.parseInt(biker.get("bikerLapTime").toString());
    if (!biker.containsKey("showHF")) {
      biker.put("showHF", "0");
    }
    showHF = Integer.parseInt(biker.get("showHF").toString()) != 0;
    if (!biker.containsKey("birthday")) {
      biker.put("birthday", "01.01.1970");
    }
    birthday = Utils.formatDate(biker.get("birthday").toString());
    if (!biker.containsKey("homelocation")) {
      biker.put("homelocation", "Home");
    }
    homelocation = biker.get("homelocation").toString();
    if (biker.containsKey("bikes")) {
      biker.remove("bikes");
    }
  }

  public void saveBiker() {
    biker.put("weight", String.valueOf(bikerWeight));
    biker.put("height", String.valueOf(bikerHeight));
    biker.put("firstname", String.valueOf(firstname));
    biker.put("lastname", String.valueOf(lastname));
    biker.put("org", String.valueOf(club));
    biker.put("hfMin", String.valueOf(hfMin));
    biker.put("hfMax", String.valueOf(hfMax));
    biker.put("pulsemin", String.valueOf(bikerHfMin));
    biker.put("pulsemax", String.valueOf(bikerHfMax));
    biker.put("bikerLapTime", String.valueOf(bikerLapTime));
    biker.put("birthday", String.valueOf(birthday));
    biker.put("homelocation", String.valueOf(homelocation));
    biker.put("showHF", showHF ? "1" : "0");
    try {
      iniFile.saveSection("Biker", biker);
    } catch (Exception e) {
      System.err.println("Error while writing: " + settingsfile);
      logger.severe("Error while writing: " + settingsfile);
    }
  }

  public void saveGPSViewer() {
    Hashtable<String, String> gpsData = new Hashtable<>();
    gpsData.put("tileProvider", String.valueOf(gpsviewerTileProvider));
    gpsData.put("tileProviderKey", String.valueOf(gpsviewerTileProviderKey));
    gpsData.put("homeLat", String.valueOf(gpsviewerHomeLat));
    gpsData.put("homeLon", String.valueOf(gpsviewerHomeLon));
    gpsData.put("lineWidth", String.valueOf(gpsviewerLineWidth));
    gpsData.put("lineColor", Utils.getColorStr(gpsviewerLineColor));
    gpsData.put("overlayColor", Utils.getColorStr(gpsviewerOverlayColor));
    gpsData.put("pointColor", Utils.getColorStr(gpsviewerTrackPtColor));

    gpsData.put("ownCacheOn", gpsviewerOwnCacheOn ? "true" : "false");
    gpsData.put("ownCache", gpsviewerOwnCache);
    gpsData.put("device", String.valueOf(gpsdevice));
    gpsData.put("backupdir", String.valueOf(gpsbackupdir));
    gpsData.put("pcdrive", String.valueOf(gpspcdrive));
    gpsData.put("targetformat", String.valueOf(gpstargetformat));

    gpsData.put("eleType", gpsEleType);
    gpsData.put("gpsgeouser", gpsgeouser);
    gpsData.put("gpsgisserver", gpsgisserver);

    try {
      iniFile.saveSection("GPSViewer", gpsData);
    } catch (Exception e) {
      System.err.println("Error while writing: " + settingsfile);
      logger.severe("Error while writing: " + settingsfile);
    }
  }

  public void saveGPSBabel() {
    Hashtable<String, String> gpsData = new Hashtable<>();
    gpsData.put("babelPath", String.valueOf(babelPath));
    gpsData.put("babelPort", String.valueOf(babelPort));
    gpsData.put("babelDevice", String.valueOf(babelDevice));
    gpsData.put("babelName", String.valueOf(babelName));
    try {
      iniFile.saveSection("GPSBabel", gpsData);
    } catch (Exception e) {
      System.err.println("Error while writing: " + settingsfile);
      logger.severe("Error while writing: " + settingsfile);
    }
  }

  public void saveWebAccesss() {
    Hashtable<String, String> webData = new Hashtable<>();
    webData.put("webDomain", webDomain);
    webData.put("webUsername", webUsername);
    webData.put("webPassword", webPassword);
    webData.put("webUploadScript", webUploadScript);
    webData.put("webDownloadScript", webDownloadScript);
    webData.put("webToursname", webToursname);
    webData.put("webSyncmode", String.valueOf(webSyncmode));
    try {
      iniFile.saveSection("WebAccess", webData);
    } catch (Exception e) {
      System.err.println("Error while writing: " + settingsfile);
      logger.severe("Error while writing: " + settingsfile);
    }
  }

  public void loadDiagramSettings() {
    diagramSettings.removeAllElements();
    diagramSettingsData.clear();
    try {
      diagramSettingsData = iniFile.loadSection("Diagram");
    } catch (Exception e) {
      System.out.println("No Diagram Settings available");
      diagramSettingsData = new Hashtable<>();
    }
    Iterator<String> it = diagramSettingsData.keySet().iterator();
    while (it.hasNext()) {
      String actName = it.next();
      String actValue = diagramSettingsData.get(actName);
      DiagramData actEntry = new DiagramData(actName, actValue);
      diagramSettings.addElement(actEntry);
    }
  }

}
