/*
 * Holds the program's user settings and keeps them in step with one INI file, dalvatec.ini, which
 * it reads and writes section by section through IniFileHandler. The constructor picks the user
 * directory and builds the Localizer from the stored language. If the file is missing, it first
 * writes a default file with equipment and limit sections, then runs readSettings, whose load
 * methods each fill fields from one section and add missing keys with defaults. Save methods
 * rebuild a section from the fields and hand it to saveSection. Some setters save at once, others
 * only change memory, and the many static fields are shared by every Settings object.
 */
package de.dalvatec.setting;

import de.dalvatec.core.DalvaTec;
import de.dalvatec.device.CCDevice;
import de.dalvatec.device.CCDeviceManager;
import de.dalvatec.graphic.UIColors;
import de.dalvatec.resource.Localizer;
import de.dalvatec.util.Activity;
import de.dalvatec.util.Category;
import de.dalvatec.util.CategoryGroup;
import de.dalvatec.util.DiagramData;
import de.dalvatec.util.EquipData;
import de.dalvatec.util.IniFileHandler;
import de.dalvatec.util.Version;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.UIManager;
import de.dalvatec.util.Utils;
import de.dalvatec.util.IOFileHandler;
import de.dalvatec.util.OperatingSystem;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Enumeration;

/**
 * Final class mixing two kinds of state. Static fields exist once per program, so building a
 * second Settings object overwrites paths, window bounds, GPS, proxy and web values for everyone.
 * Activities, categories, colors, unit flags, diagram values and biker data belong to the single
 * instance. Every section is read through the iniFile handler, which readSettings creates and
 * loadEquipments replaces with a new one on the same file.
 */
public final class Settings
{
  /* Integer value for show identity in WelcomeScreen */
  private final int ActualId = 400;
  
  /* String value for show main activity at program start */
  private final String MAIN_ACTIVITY = "Bike";
  /* String value for show main category at program start */
  private final String MAIN_CATEGORY = "Training";
  
  /* String value for default GIS server */
  public static String GIS_SERVER = "http://api.geonames.org/";
  
  /* String value for naming the color values in DalvaTec.ini */
  private final String COLOR_KEY = "color";
  
  /* Default directory for ini file and user data located under home folder */ 
  private static final String DEFAULT_USER_DIR = "DalvaTec";

  private final long seed = 1557506422349153422L;
  
  /* Actual width of the primary display from java toolkit */
  private static final int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
  /* Actual height of the primary display from java toolkit */
  private static final int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;

  /* Version of the currently running BXP */
  private static Version bxpVersion = DalvaTec.VERSION;
  /* Whether the running BXP version is a stable one */
  private static boolean isBxpStable = DalvaTec.VERSION.isStable();

  /* Copyright information for about, etc. */ 
  private static final String copyright = "(c) 2004-2025";
  
  /* Default values for communication with device */
  private String device = "HAC4";
  /**
   * Replaced by ccDevSerialPort from the Settings section. The default file from
   * createDefaultSettingsFile picks a port name per operating system and does not use this value.
   */
  private String serialPort = "COM1";
  /**
   * Looked up in CCDeviceManager's device list by the device name when the object is built.
   * loadSettings looks it up again after reading the stored name, and setCcDevName does the same.
   * setCcDevice assigns it directly without changing device, so the stored name and this object
   * are only in step when the name-based setter is used.
   */
  private CCDevice ccDevice = (CCDevice)CCDeviceManager.getCCDeviceList().get(device);
  /**
   * Read from the createDataYearDir key. Like every boolean in the Settings section, any stored
   * text other than the exact word false turns it on.
   */
  private boolean createDataYearDir = true;

  /* Default data dir, where DalvaTec.ini will be stored */
  private static String dataDir;

  /* User home directory for BXP, holds all user data like .tur files and the ini files. */
  private String userHome;
  /* String value for load and store settings file, located in userHome path */
  private String settingsDir;
  /* String value themepack directory located in userHome path/themepacks */
  private String themepacksDir;

  /* Thresholds for altitude and distance */ 
  private static int altThreshold = 3;
  /**
   * Whole-number thresholds read from altThreshold and distThreshold in the Settings section and
   * written back by saveSettings. distThreshold also has static accessors, so it can be changed
   * without an instance.
   */
  private static int distThreshold = 0;

  /* String name of default browser used for calling online help */
  private static String userBrowser = "Default";
  /* Boolean value to check at start BXP for a new version */
  private static boolean checkForUpdate = false;
  /* Boolean for activate backup every x BXP starts */
  private static boolean activateBackup = false;
  /* Number of BXP starts between a backup process */
  private static int backupInterval = 5;
  /* Counter of BXP starts since the last backup */
  private static int startsSinceLastBackup = 0;

  /* Actual selected Activity and defined activities and categories */
  private Vector<Activity> activities = new Vector<Activity>();
  /**
   * Filled by loadCategory from the Category section. When that section is empty, a default
   * Training entry and a Race entry are created and saved.
   */
  private Vector<Category> categories = new Vector<Category>();
  /* Diagram settings from statitics */
  private Vector<DiagramData> diagramSettings = new Vector<DiagramData>();
  /* Category settings from settings dialog in system menu */
  private Vector<CategoryGroup> categorySettings = new Vector<CategoryGroup>();
  /* Visible diagram in statistic dialog */
  private boolean[] seriesVisible = {true,true,false,true,false,true,false};
  /* Visible diagram in statistic, max/min markers */
  private boolean markerVisible = false;

  /* Store user defined chart colors */
  private Vector<Color> colors = new Vector<Color>();
  
  /* Selected activity and category */
  private String actActivity = MAIN_ACTIVITY;
  /**
   * Start values only. loadActivity and loadCategory replace them with the name of the entry
   * flagged as default, and setActivities and setCategories do the same for vectors passed in.
   */
  private String actCategory = MAIN_CATEGORY;

  /* Trace level for colors, segments or average values */
  private int traceLevel = 0;

  /* Actual average velocity speed type:
    0: normal (km/h)
    1: racing (min/km) */
  private int avsType = 0;

  /* Default training area */
  private String defaultTrainArea = "GA2";

  /* Loaded track and picture on disk */ 
  private static String profileDir;
  /**
   * profileExt and impExt start as tur. loadHistory replaces each with its History key, and
   * setProfileDir or setImpDir take the extension from the last chosen file name.
   */
  private static String profileExt = "tur";
  private static String impDir;
  private static String impGpsDir;
  private static String picDir;
  /**
   * The tcx start value is overwritten by the user path in the constructor, so the History key
   * expGpsDir ends up holding a directory.
   */
  private static String expGpsDir = "tcx";
  private static String impExt = "tur";

  /* Show GPS way points which are included in gps track file */
  private boolean showGPSWaypoints = true;
  /* Show profile of loaded track */
  private boolean showGPSProfile = true;

  /* Attributes for converting GPS positions to map with picture */
  /* Index address to picture like www.meinedomain.de/fotos/foto.gif */
  private static String gpsviewerUrl = "http://www.meinedomain.de";
  /* Index image name, directory to picture is in normally url defined */
  private static String gpsviewerIconImage = "foto.gif";
  /* Width and height of the icon image */
  private static int gpsviewerIconWidth = 21;
  /**
   * Icon size in pixels, read from iconWidth and iconHeight in the GPSViewer section with
   * Integer.parseInt.
   */
  private static int gpsviewerIconHeight = 17;
  /* Url to provide map container or host name for caching tiles, e.g.: http://tile.openstreetmap.org */
  private static String gpsviewerTileProvider = "http://tile.openstreetmap.org";
  /* User API key for some providers */
  private static String gpsviewerTileProviderKey = "";
  /* Start position for default map center */
  private static double gpsviewerHomeLat = 50.23270;
  /**
   * Default map centre in decimal degrees, replaced by homeLat and homeLon from the GPSViewer
   * section. The values are parsed with Double.parseDouble and written back with String.valueOf,
   * so they round-trip unchanged.
   */
  private static double gpsviewerHomeLon = 8.45685;
  /* Color and width of track line */
  private static Color gpsviewerLineColor = Color.magenta;
  /* Color of overlay background */
  private static Color gpsviewerOverlayColor = Color.blue;
  /**
   * Track line width, stored under lineWidth in the GPSViewer section.
   */
  private static int gpsviewerLineWidth = 4;
  /* Color to mark the actual track point */
  private static Color gpsviewerTrackPtColor = Color.black;
  /* Own cache directory for downloading map files, if cache is true. */
  private static String gpsviewerOwnCache = "file:///home/user/tile";
  /**
   * When this is true and gpsviewerOwnCache is not empty, getTileProvider returns the cache path
   * instead of gpsviewerTileProvider.
   */
  private static boolean gpsviewerOwnCacheOn = false;
  /* Comma seperated list with more overlay pictures */
  private static String gpsOverlays = "";
  
  /* GPS device settings */ 
  private static int    gpsdevice = 0;	//Edge 705
  /**
   * The GPS device values below are kept in the GPSViewer section under the keys device,
   * backupdir, pcdrive, targetformat, eleType, gpsgeouser and gpsgisserver, not under their field
   * names.
   */
  private static String gpsbackupdir = "Edge705";
  private static String gpspcdrive = "h:";
  private static String gpstargetformat = "tcx";
  private static String gpsEleType = "srtm3";
  private static String gpsgeouser = "demo";
  /**
   * Copied from GIS_SERVER when the class is initialised. This works because GIS_SERVER is
   * declared earlier in the class. Later changes to GIS_SERVER do not reach this field.
   */
  private static String gpsgisserver = GIS_SERVER;
  /**
   * Unlike the GPS device values above, these three are optional keys in the Settings section:
   * loadSettings reads them only when present and never adds them.
   */
  private static boolean showGPSTrackDirections = false;
  private static boolean showPixMaxSize = false;
  private static int showPixTime = 2;
  
  /* Path, port, device name and way point suffix for gpsbabel */
  private static String babelPath = "gpsbabel";
  /**
   * gpsbabel values are read from the GPSBabel section by loadGPSBabel, whose keys match the field
   * names, and written back only by saveGPSBabel.
   */
  private static String babelPort = "/dev/ttyUSB0";
  private static String babelDevice = "garmin";
  private static String babelName = "track";
  
  /* Web access for upload and download tracks for bxpweb portal */
  private static String webDomain = "http://localhost/bxpportal/";
  /**
   * The web access values live in the WebAccess section under keys equal to the field names.
   * loadWebAccess adds any missing key, and saveWebAccesss writes all seven.
   */
  private static String webUsername = "";
  private static String webPassword = "";
  private static String webUploadScript = "bxpupload.php";
  private static String webDownloadScript = "showtracklist.php?type=Tracks&username=";
  private static String webToursname = "export.dat";
  /**
   * Stored as text and parsed with Integer.parseInt, so a non-numeric value throws and ends
   * readSettings early.
   */
  private static int webSyncmode = 0;

  /* Commands to hide and show a virtual keyboard if available */
  private static String keyboardOff = "/usr/bin/tiitoo-keyboard-toggle-daemon.sh off";
  /**
   * Both commands are stored as text under keyboardOn and keyboardOff in the Settings section.
   * This class only keeps and saves them.
   */
  private static String keyboardOn = "/usr/bin/tiitoo-keyboard-toggle-daemon.sh on";
  
  /*
   * Field lengths for the data columns in the file dialog.
   */
  private static int fieldLenNumber = 0;
  /**
   * Every length starts at 0 and is read from the FieldLengths section. loadFieldLengths writes a
   * missing key with the current value, so a first start stores zeros there.
   */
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

  /*
   * Unit enable/disable switches, a simple boolean for each column available.
   */ 
  private boolean unitHM = true;
  /**
   * Each flag maps to a showUnit key in the Settings section. loadSettings treats every value but
   * the exact text false as true, and saveSettings writes the flags back through the showUnit
   * getters. The setters change memory only.
   */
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

  /*
   * Attachment field enable/disable switches, a simple boolean for each
   * column available.
   */
  private boolean fieldAttachProfile = true;
  /**
   * These flags map to showAttachProfile, showAttachTrack, showAttachDocu, showProfile, showTrack
   * and showDocu. Their setters only change memory, so the values reach the file with the next
   * saveSettings.
   */
  private boolean fieldAttachTrack = true;
  private boolean fieldAttachDocu = true;
  private boolean fieldProfile = true;
  private boolean fieldTrack = true;
  private boolean fieldDocu = true;
  /**
   * Starts at ActualId (400). showTabWel switches the welcome tab on and raises this to 400
   * whenever a lower value is found.
   */
  private int tabWelId = ActualId;
  /**
   * Tab visibility flags stored under tabWel through tabPla. Each of their setters calls
   * saveSettings at once.
   */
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
  /*
   * Fixed field length for the data columns.
   */
  private static boolean fieldFixedLen = false;

  /*
   * Attributes for diagram settings
   */
  private Color diagramBgColor = new Color(110, 110, 110);
  /**
   * Diagram attributes are optional keys. loadSettings reads them only when present and never adds
   * a missing one, while saveSettings always writes all of them, so they appear in the file after
   * the first save.
   */
  private int diagramLineWidth = 1;
  private boolean diagramColorGradient = true;
  private int diagramType = 1;
  private int diagramUnit = 1;
  private int diagramValue = 1;
  /**
   * The year range is kept as text and never parsed here; both ends start at 1900.
   */
  private String diagramYearsFrom = "1900";
  private String diagramYearsTo = "1900";
  private int diagramNo = 1;
  private boolean diagramShowArea = false;
  private boolean diagramShowCat = false;
  private boolean diagramShowEquip = false;

  /*
   * Attributes for calendar settings
   */
  private boolean calendarShowDst = true;
  /**
   * Calendar flags are optional Settings keys that are read when present. Their setters change
   * memory only.
   */
  private boolean calendarShowThumb = true;
  private boolean calendarShowTitle = true;
  private boolean calendarShowMaintenance = true;
  private boolean calendarShowPlan = true;

  /* Transparency values for reports and checklist in systrem menu */
  private float opacityReport = 0.9f;
  /**
   * Opacity values are parsed with Float.valueOf when present and written with String.valueOf, so
   * 0.9f is stored as 0.9 and reads back the same.
   */
  private float opacitySystem = 0.9f;
  private float opacityOthers = 0.9f;
  private boolean opacityMenu = false;

  /*
   * Save position and size of different dialog screens
   * cdm: Cycle Data Manager / cte: Cycle Track Editor / gpsViewer: GPS Viewer impport/export as tcx
   */
  /* Cycle data manager screen position and size */
  private static Point cdmLocation = new Point(screenWidth / 2 - 399, screenHeight / 2 - 299);
  /**
   * The location above centres the default 799x599 data manager window. On a 1920x1080 screen it
   * is (960-399, 540-299) = (561, 241). loadHistory then replaces both values from the History
   * keys cdmLocation and cdmSize.
   */
  private static Dimension cdmSize = new Dimension(799, 599);
  /**
   * The cdm directories start as the user path set in the constructor and are then replaced by
   * their History keys.
   */
  private static String cdmImpDir;
  private static String cdmExpDir;
  private static String cdmRawDir;
  /**
   * Both extensions default to cdm and are stored in History as cdmImpExt and cdmExpExt.
   */
  private static String cdmImpExt = "cdm";
  private static String cdmExpExt = "cdm";
	/* Extension of gps files to import */
  private static String gpsImpExt = "tcx";
  /* Cycle track editor screen position and size */
  private static Point cteLocation = new Point(screenWidth / 2 - 399, screenHeight / 2 - 299);
  /**
   * The track editor uses the same default size and offsets as the data manager.
   */
  private static Dimension cteSize = new Dimension(799, 599);
  /* BXP main screen position and size */
  private static Point bxpLocation = new Point(screenWidth / 2 - 499, screenHeight / 2 - 349);
  /**
   * The main window defaults to 999x699. On a 1920x1080 screen the location above is (461, 191).
   */
  private static Dimension bxpSize = new Dimension(999, 699);
  /* GPS viewer screen position and size */
  private static Point gpsLocation = new Point(screenWidth / 2 - 250, screenHeight / 2 - 300);
  /**
   * The GPS viewer defaults to 500x600 at (710, 240) on a 1920x1080 screen.
   */
  private static Dimension gpsSize = new Dimension(500, 600);
  /* Profile screen position and size */
  private static Point profileLocation = new Point(screenWidth / 2 - 350, screenHeight / 2 - 250);
  /**
   * The profile window defaults to 700x500 at (610, 290) on a 1920x1080 screen.
   */
  private static Dimension profileSize = new Dimension(700, 500);
  /* Picture screen position and size */
  private static Point picLocation = new Point(screenWidth / 2 - 400, screenHeight / 2 - 300);
  /**
   * The picture window defaults to 800x600 at (560, 240) on a 1920x1080 screen.
   */
  private static Dimension picSize = new Dimension(800, 600);
  /* Parameter settings dialog screen position, size and divider location */
  private static Point settingsDlgLocation = new Point(screenWidth / 2 - 299, screenHeight / 2 - 149);
  /**
   * The settings dialog uses the offsets 299 and 149 with a 749x549 size, which gives (661, 391)
   * on a 1920x1080 screen.
   */
  private static Dimension settingsDlgSize = new Dimension(749, 549);
  /**
   * Split pane divider position in pixels, stored under the History key
   * settingsDlgDividerLocation.
   */
  private static int settingsDlgDividerLocation = 200;
  /**
   * Names kept between runs. History stores them joined by semicolons and loadHistory splits them
   * again, so a name that contains a semicolon comes back as two entries.
   */
  private static Vector<String> settingsDlgExpandedState = new Vector<String>();
 
  /* Default number of colors */
  private final int colorNum = 16;

  /* Flag for creating default ini file */
  private boolean createDefaultIni = false;

  /* User language with default abbreviation */
  private static String userLanguage = "de";

  /* Look & Feel skin as default */
  private static boolean isSkinLFEnabled = false;
  /**
   * Set to an empty string by the constructor, then replaced by skinLFThemepack from the Settings
   * section.
   */
  private static String skinLFThemepack;
  /**
   * Read from defaultFontSize with Integer.parseInt and written back by saveSettings.
   */
  private static int defaultFontSize = 12;
  /**
   * Class initialisation takes the system look and feel. loadSettings replaces it with the stored
   * lookAndFeel. When that key is missing, it stores Nimbus if installed and the system class
   * otherwise.
   */
  private static String lookAndFeel = UIManager.getSystemLookAndFeelClassName();
  /* Default and external icon theme set (tango png icons) */
  private static String iconset = "tangoicons.ini";
  /* User defined background logo picture */
  private static String backgroundlogo;
  
  /* Default values for internet access over a proxy server */
  private static boolean httpProxyUseProxy = false;
  /**
   * Proxy values live in the Settings section; the boolean ones follow the rule that any text but
   * false counts as true.
   */
  private static String httpProxyHost = "";
  /**
   * The port is kept as text. getHttpProxyPortAsInt parses it and throws NumberFormatException for
   * text that is not a number, including the empty string.
   */
  private static String httpProxyPort = "81";
  private static boolean httpProxyAuthentifyAtProxy = false;
  private static String httpProxyUser = "";
  /**
   * Held in decoded form in memory. Only the Settings section holds the form produced by
   * Utils.xorEncode.
   */
  private static String httpProxyPassword = "";

  /* Last selected activity and category from activity panel */ 
  private static String lastActComboValue = "";
  /**
   * Start value notset. loadSettings replaces it, and when the key is missing it stores the
   * localized text for reportAllCategories.
   */
  private static String lastActComboValue2 = "notset";

  /* File for user settings, located in the data directory */
  private String settingsfile;

  /* Properties from settings file */
  private Hashtable<String, String> settingsData = new Hashtable<String,String>();
  /* Activity data from settings file */
  private Hashtable<String, String> activityData = new Hashtable<String,String>();
  /* Diagram settings data from settings file */
  private Hashtable<String, String> diagramSettingsData = new Hashtable<String,String>();
  /* Category settings data from settings file */
  private Hashtable<String, String> categorySettingsData = new Hashtable<String,String>();
  /* Category data from settings file */
  private Hashtable<String, String> categoryData = new Hashtable<String,String>();
  /* Colors for GPS Profile and own, user defined colors */
  private Hashtable<String, String> colorsData = new Hashtable<String,String>();

  /* Last 10 used files for quick load data */
  private final int LastFilesHistorySize =  10;
  /**
   * After updateLastFiles this holds at most 10 names, oldest at index 0 and newest at the end.
   * saveHistory writes it in reverse as lastFile_1 upward.
   */
  private List<String>lastFiles = new ArrayList<String>();

  /* file handler for static text settings */
  private IniFileHandler iniFile;

  /* Names list of available equipments */
  private Vector<String> equipment = new Vector<String>();
  /* Separated equipments parts */
  private Vector<EquipData> equipments = new Vector<EquipData>();

  /* Actual biker weight and height */
  private int bikerWeight = 80;
  /**
   * These field defaults (80 and 184) are not the values loadBiker inserts for missing keys (75
   * and 180). After a read, the loaded or inserted values win.
   */
  private int bikerHeight = 184;
	
  /* Credentials of selected biker */
  private String firstname = "Max";
  /**
   * Placeholder values that loadBiker replaces from the Biker section keys firstname, lastname,
   * birthday, homelocation and org.
   */
  private String lastname = "Mustermann";
  private String birthday = "01.01.1970";
  private String homelocation = "Home";
  private String club = "My Club";
	
  /* Selected biker minimum and maximum pulse and lap time */
  private int bikerHfMin = 60;
  /**
   * Biker pulse limits and lap time are stored in the Biker section as pulsemin, pulsemax and
   * bikerLapTime.
   */
  private int bikerHfMax = 180;
  private int bikerLapTime = 360;
  
  /* Target min and max pulse */
  private int hfMin = 120;
  /**
   * Target pulse range, stored as hfMin and hfMax in the Biker section.
   */
  private int hfMax = 160;
	/**
	 * Stored in the Biker section as 1 or 0. On load any non-zero number turns it on.
	 */
	private boolean showHF = false;
  
  /**
   * Only the file name; readSettingsIniFile joins it to dataDir to form settingsfile.
   */
  private final String bxpIniFile = "dalvatec.ini";
  /**
   * Kept from loadBiker until saveBiker, so keys in the Biker section that this class does not
   * handle are written back unchanged. The bikes key is the exception: loadBiker removes it.
   */
  private Hashtable<String, String> biker = new Hashtable<String,String>();
  
  /* Categories for pulse and speed limit with color */
  private Vector<String> limitsPulseTrain = new Vector<String>();
  /**
   * Each vector holds the lines of one Limits section as returned by
   * IniFileHandler.loadSectionAsVector. The default lines are written by
   * addDefaultLimits2OptionsFile as two values and a color joined by semicolons.
   */
  private Vector<String> limitsPulseStat  = new Vector<String>();
  private Vector<String> limitsSpeed      = new Vector<String>();
  private Vector<String> limitsGrad       = new Vector<String>();
  private Vector<String> limitsPower      = new Vector<String>();

  /*
   * Chart colors used in BXP.
   */
  private Color chartColorBackLow = UIColors.ColorSkyLow;
  /**
   * Chart colors start from UIColors and java.awt.Color constants. loadColors replaces one only
   * when its key exists in the Colors section, and saveColors writes all of them.
   */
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
  /* Colors for the gps track profile */
  private Color chartColorAlt2Low = UIColors.ColorEarthAlpha192;
  /**
   * Colors for the GPS track profile chart, kept in the Colors section as chartColorAlt2Low,
   * chartColorAlt2High and chartColorAlt2Line.
   */
  private Color chartColorAlt2High = UIColors.ColorPeakAlpha192;
  private Color chartColorAlt2Line = UIColors.ColorEarth;
  
  /* Separator to separate equipment name from manufacturer */
  public final char EQUIPSEP = '/';
  /**
   * EQUIPSEP and EQUIPDST are public instance constants. getEQUIPSEP and getEQUIPDST return the
   * same literals without reading these fields.
   */
  public final String EQUIPDST = ";";
  
  /* Separator to separate colors */
  private final String COLOR_SEP = ",";
  /* Prefix length used for equipment entries */
  private final int prefixEquipLenght = 10;
  
  /* A localizer from resource */
  private static Localizer local;
  
  /** Logger for Logging data or warning or errors. */
  private static Logger logger = Logger.getLogger(Settings.class.getName());

  /**
   * Create a settings object where all BXP settings data loaded or defaults
   * set.
   * If userpath is not set (null or zero length), default home directory from 
   * system will be taken (C:\Users\any\BikeXperience) or (/home/any/DalvaTec) 
   * on different os.
   * 
   * @param argUserpath User directory for BXP (if null then default will be taken)
   */
  public Settings ( String argUserpath)
  { 
    /* If user path is not set (null or zero length), take default home directory */
    if (( argUserpath == null  ) || ( argUserpath.length() == 0 )) {
      // Null or empty falls back to {user.home}/DalvaTec from getUserHomeBxp. Every path below
      // starts from this one value.
      argUserpath = getUserHomeBxp( );
    }
     
    /* Initialize default settings file name */
    settingsfile = bxpIniFile;

    /* Initialize all default paths (we will set later the path from ini settings data) */
    this.userHome = argUserpath;
    // dataDir and the directory fields below are static, so these assignments set them for every
    // Settings object. readSettingsIniFile builds the ini path from dataDir, which puts
    // dalvatec.ini directly in the user path.
    this.dataDir = argUserpath;
    this.settingsDir = argUserpath;
    this.profileDir = argUserpath;
    this.impDir = argUserpath;
    this.impGpsDir = argUserpath;
    this.expGpsDir = argUserpath;
    this.cdmImpDir = argUserpath;
    this.cdmExpDir = argUserpath;
    this.cdmRawDir = argUserpath;
    this.picDir = argUserpath;
    this.backgroundlogo = "";
    // Both start empty. loadSettings stores the empty backgroundlogo as the default when the key
    // is missing.
    this.skinLFThemepack ="";
    
    /* From default directory, read last stored settings first (for example language).
       Create an ini handler and set language for local usage from ini settings */
    readSettingsIniFile( );
    
    /* Create themepack directory if it does not exist. */
    themepacksDir = settingsDir + File.separator + "themepacks";
    // Runs after readSettingsIniFile, so on a first start the default ini file already exists
    // before this folder is created. mkdirs also creates any missing parent folders.
    File f = new File ( themepacksDir );
    if (!f.exists()) { f.mkdirs(); }
    
    /* Load settings from dalvatec.ini in default dataDir. All options loaded */
    readSettings();
    
  }  // Konstruktor Settings
  
  
  /**
   * Initializes the language dependent variables of this class. <br>
   *
   * @param argIniFilename the settings file to read the user language from
   */
  private void initLocalVar(String argIniFilename)
  {
    // initLocalVar uses a local IniFileHandler and a local table that shadow the fields of the
    // same names, so reading the language here leaves the handler from readSettings and the
    // settingsData field untouched.
    try
    {
      IniFileHandler iniFile = new IniFileHandler(argIniFilename);
			Hashtable<String, String>settingsData = iniFile.loadSection("Settings");
      
			/* Use the user language if it is set */
			if (settingsData.containsKey("userLanguage")) {
				// The stored text is used as the language code of a new Locale, for example de.
				// The method returns early so the fallback at its end is skipped.
				local = new Localizer ( new Locale(settingsData.get("userLanguage").toString()) );
				return;
			}
            
      // Reached when the Settings section has no userLanguage key. A file just written by
      // createDefaultSettingsFile has no such key, so a first start logs this and uses the default
      // locale.
      String msg = "Key userLanguage from: " + argIniFilename + " not available. Use default local.";  
      System.err.println(msg);
      logger.severe(msg);

    }
    catch (Exception e)
    {
      // Any failure while opening or reading the file lands here, and the method then falls
      // through to the default locale below.
      String msg = e.getClass().getName() + ": " + e.getMessage() + "\nIO Error reading key userLanguage from: " + argIniFilename + ". Use default local.";
      System.err.println(msg);
      logger.severe(msg);
    }
      
    /* Use standard property settings, if no user language could set */
    local = new Localizer ( Locale.getDefault() );

  }  // initLocalVar ( String )


	/**
	 * This methode reads the DalvaTec.ini settings file from the 
   * data directory. If settings file does not exist, a default settings file 
   * will be created. Afterwards the localizer is initialized from it.
	 *
	 * @see Settings#createDefaultSettingsFile()
	 * 
	 */
	private void readSettingsIniFile()
	{
		// building the full path to the settings file
    this.settingsfile = dataDir + File.separator + bxpIniFile;

    // The full path is stored in settingsfile, which every later load and save method uses.
    File iniFile = new File(settingsfile);

    /* Create new ini file with default values if dalvatec.ini not exists. */
    if (!iniFile.exists())
    {
      // The Localizer must exist before createDefaultSettingsFile, because the default equipment
      // and limit sections come from resource bundle keys read through local.
      local = new Localizer ( Locale.getDefault() );
      // If writing fails, the error is logged and initLocalVar then fails to read the file and
      // falls back to the default locale.
      createDefaultSettingsFile();
    }
    
    /* Initialize local var from the language setting of the settings file */
    initLocalVar(this.settingsfile);
    
  }  // readSettingsFile()

  
  /**
   * Return the default home directory for BXP, which is
   * {user.home}/DalvaTec.
   * 
	 * @return home directory for user ini and data files
	 * 
	 */
  public static String getUserHomeBxp( )
  {	
		// For example, a user.home of /home/user gives /home/user/DalvaTec. getDEFAULT_USER_DIR
		// returns the same folder name as a literal.
		String dir = System.getProperty("user.home") + File.separator
						  + DEFAULT_USER_DIR;
		return dir;
		
  } // getUserHomeBxp( )

  
  /**
   * Read data with iniFile handler from ini file and load all sections.
   */
  public void readSettings()
	{
		// The load methods below run in a fixed order, with loadSettings first. Most of them catch
		// their own read errors, but a parse failure such as NumberFormatException in
		// loadSettings, loadHistory or a GPS section escapes to the catch below. That skips every
		// later load and leaves those fields at their defaults.
		try
		{
			/* File handler to read with ini file handler */
			iniFile = new IniFileHandler(settingsfile);

      /* Load all settings */
			loadSettings();

      /* Load all user defined colors */
			loadColors();
			
			/* Load user defined activities */
			loadActivity();
			
			/* Load user defined categories */
			loadCategory();
			
			/* Read last file history */
			loadHistory();
      
      /* Trace level settings */
      loadTrace();
               
      /* Parameter of GPS viewer */
      loadGPSViewer();
      
      /* Parameter settings for gpsbabel */
      loadGPSBabel();
			
			/* Web access settings */
			loadWebAccess();

      /* Limits for pulse, speed, grade and power */
      loadLimits();
	 
       /* Load biker specific data from settings file */
       loadBiker();

      /* Load equipments */
       loadEquipments();
 
      /* Load diagram settings */
       loadDiagramSettings();

      /* Load category settings */
			loadCategorySettings();
 
      /* Field lengths for the data columns in file dialog */
      loadFieldLengths();

    }
    catch (FileNotFoundException f)
    {
      // A missing file is reported at info level without the exception text.
      System.err.println(settingsfile + " not available yet...");
      logger.info(settingsfile+" not available yet...");
    }
    catch (Exception exc)
    {
    	// Any other failure is logged at info level only and not printed to the error stream,
    	// unlike most other errors in this class.
    	String msg = exc.getClass().getName()+ ": " +exc.getMessage()
            +" \nError while reading: "+settingsfile;
    	logger.info(msg);
    }
    
} // readSettings()

	
  /* ---------------------------------------------------------------
   * Start of activity
   * --------------------------------------------------------------*/

/**
 * Read user defined sport activities from ini file in section Activity.
 * Entries in the old format (starting with 0 or 1) are migrated to the
 * format default;avs type;target km;target hm;target hf delta.
 * If no activity exists, a default activity will be written to ini.
 */
private void loadActivity() 
{
  // isAvail records whether at least one activity was read. isMigrated records whether any
  // old-format entry was rewritten and so needs saving.
  boolean isAvail = false;
  boolean isMigrated = false;
  
  // The vector and the table are both rebuilt from scratch, so calling loadActivity again does not
  // duplicate entries.
  activities.removeAllElements();
  
  /* Clear activity data table (reload from ini file) */
  activityData.clear();
  
  try {
    /* Read all activities from settings ini file */
    activityData = iniFile.loadSection("Activity");
  }
  catch (Exception exc) {
      System.err.println("Error while reading Activity from: " +settingsfile+" Create default.");
      logger.info("Error while reading Activity from: " +settingsfile+" Create default.");
      activityData = new Hashtable<String,String>();
  }
  
  // Hashtable keys come back in no defined order, so the order of the activities vector does not
  // follow the order in the file.
  for (Iterator<String> it = activityData.keySet().iterator(); it.hasNext();) {
    /* Read each activity and store it to activities vector */
    String actName = (String)it.next();   
    String actValue = (String)activityData.get(actName);

    /* Old format: entry starts with 0 or 1, migrate it to the new format. */
    if ( actValue.startsWith("0") | actValue.startsWith("1")) {
      // An entry starting with 1 becomes a default activity with true, and one starting with 0
      // becomes false.
      String def = actValue.startsWith("1")? "true":"false";
      // startsWith with offset 2 tests the third character. A value like 1;0 gives km/h, and 0;1
      // gives min/km.
      String avs = actValue.startsWith("0", 2)? "km/h":"min/km";
      /* Take target km and hm from options ini file if available */
      String targetKM = "5000";
      // Fallback targets used when options.ini gives none. Any failure while reading it is
      // swallowed and keeps these values.
      String targetHM = "50000";
      try {
        IniFileHandler optionsIniFile = new IniFileHandler("options.ini");
        Hashtable<String,String>biker = optionsIniFile.loadSection("Biker");
        if ( biker.containsKey("dist") )  { targetKM = (String)biker.get("dist").toString(); }   
        if ( biker.containsKey("alt") )   { targetHM = (String)biker.get("alt").toString(); }
      } catch (Exception exc) {  }
      // Only km/h entries take the distance and altitude targets. For example, 1;0 with no
      // options.ini becomes true;km/h;5000;50000;50, while 0;1 becomes false;min/km;1000;10000;50.
      String targets = actValue.startsWith("0", 2)? targetKM + ";"+ targetHM +";50":"1000;10000;50";
      /* Rebuild activity value in the new format */
      actValue = def + ";" + avs + ";" + targets;
      // Overwrites an existing key only, so the key set being iterated keeps its size.
      activityData.put(actName, actValue);
      isMigrated = true;
    }

    // Activity parses the value; isDefaultActivity and isAvsTypeKmh below read the result.
    Activity actEntry = new Activity(actName, actValue);

    /* Default activity found, set actual activity and average vel. speed type */
    if (actEntry.isDefaultActivity() ) {
      actActivity = actName;
      // avsType becomes 0 for km/h and 1 for min/km. If several entries are flagged default, the
      // last one iterated wins for both actActivity and avsType.
      avsType = actEntry.isAvsTypeKmh() == true ? 0: 1;     
    }
    activities.addElement(actEntry);
    isAvail = true;
	}

  /* If no activities found, add default activity to ini with default values. */
  if (! isAvail) {
    
    // Stored under actActivity, which is still Bike unless it was set earlier, with the same
    // values the default file writes for Bike.
    activityData.put(actActivity, "true;km/h;5000;50000;50");
    activities.addElement(new Activity(actActivity, "true;km/h;5000;50000;50"));
    
    // Writes the new default at once, so the next start finds an Activity section.
    saveActivities () ;
    
  } // if
    
  /* Save all activities to ini after migration */
  if (isMigrated) {
    /* Delete the migrated target values from options ini */
    try {
      // After migration the dist and alt keys are removed from options.ini so the next start does
      // not pick up the old targets again. Failures are logged but do not stop the migrated
      // activities from being saved below.
      IniFileHandler optionsIniFile = new IniFileHandler("options.ini");
      Hashtable<String,String>biker = optionsIniFile.loadSection("Biker");
      /* Remove unused keys */
      if ( biker.containsKey("dist") )  { biker.remove("dist"); }   
      if ( biker.containsKey("alt") )   { biker.remove("alt"); }
      optionsIniFile.saveSection("Biker", biker);
    } catch (Exception exc) {
      System.err.println("Error while writing migrated Biker to " +"options.ini.");
      logger.severe("Error while writing migrated Biker to " +"options.ini.");
    }
    saveActivities();
  }  
	
} // loadActivity( )


/**
 * Save all activities from Vector into dalvatec.ini.
 *
 */
public void saveActivities ( )
{
  /* Fill all activities from vector to hashtable */
  activityData.clear();
  // The table is rebuilt from the vector, so activities removed from the vector disappear from the
  // saved section. Activity.toIniString gives the value in the same format loadActivity reads.
  for ( int i = 0; i < activities.size(); i++ )
  {
    Activity act = (Activity)activities.elementAt(i);
    activityData.put(act.getName(), act.toIniString());    
  } // for

  try
  {
    /* overwrite the activity section */
    iniFile.saveSection("Activity", activityData);
  }
  catch (Exception e)
  {
      System.err.println("Error while writing Activities to: " + settingsfile);
      logger.severe("Error while writing Activities to: " + settingsfile);
  }

} // saveActivities ()


/**
 * Find the Activity by his name and return it.
 *
 * @param argActivityName the name of the desired activity
 * @return Activity or null if not found
 */
public Activity getActivityByName(String argActivityName)
{
  // A linear search with exact, case-sensitive String.equals. The first match wins.
  for (Iterator it = activities.iterator(); it.hasNext();) {
    Activity act = (Activity)it.next();
    if (act.getName().equals(argActivityName)) {
      return act;
    }
  } // for
  
  // Returns null for an unknown name, so callers must check before use.
  return null;    
} // getActivityByName()


/**
 * Return the index of a named activity.
 *
 * @param argActivityName the name of the desired activity
 * @return index of named activity or -1 if not found
 */
public int getActivityIdxByName(String argActivityName)
{
  // The index matches the position in the activities vector, which follows the Hashtable key order
  // from loadActivity.
  for (int i = 0; i < activities.size(); i++) {
    Activity act = (Activity)activities.elementAt(i);
    if (act.getName().equals(argActivityName)) {
      return i;
    }
  } // for

  return -1;
} // getActivityIdxByName()


/**
 * Return the avs type of a named activity.
 *
 * @param argActivityName the name of the desired activity
 * @return 1 for min/km, otherwise 0 (km/h or activity not found)
 */
public int getActivityAVSType(String argActivityName)
{
  // For an unknown name this returns 0, the km/h code, so a missing activity cannot be told apart
  // from a km/h one.
  for (Iterator it = activities.iterator(); it.hasNext();) {
    Activity act = (Activity)it.next();
    if (act.getName().equals(argActivityName)) {
      return act.isAvsTypeKmh() == true ? 0 : 1;
    }
  } // for

  return 0;
} // getActivityAVSType()



  /**
   * Returns 1 when the named activity is flagged default, and 0 both for a non-default activity
   * and for an unknown name.
   */
  public int isDefaultActivity(String argActivityName) {
    Iterator<Activity> it = activities.iterator();
    while (it.hasNext()) {
      Activity act = it.next();
      if (act.getName().equals(argActivityName))
        return act.isDefaultActivity() ? 1 : 0;
    }
    return 0;
  }


  /**
   * Returns the first activity flagged default in vector order.
   */
  public String getDefaultActivity() {
    Iterator<Activity> it = activities.iterator();
    while (it.hasNext()) {
      Activity act = it.next();
      if (act.isDefaultActivity())
        return act.getName();
    }
    // The fallback is the literal Bike, even when no activity of that name exists.
    return "Bike";
  }


  /**
   * True for the current activity and for names not in the list. False only for a known activity
   * other than the current one. With Bike current and Run known: Bike gives true, Run gives false,
   * Swim gives true.
   */
  public boolean showActivity(String argActivity) {
    if (actActivity.equals(argActivity))
      return true;
    Iterator<Activity> it = activities.iterator();
    while (it.hasNext()) {
      Activity act = it.next();
      if (argActivity.equals(act.getName())) {
        return false;
      }
    }
    return true;
  }

  /**
   * Follows the same pattern as loadActivity: clear, read the Category section, build one Category
   * per key, and create defaults when nothing was read.
   */
  private void loadCategory() {
    boolean isAvail = false;
    categories.removeAllElements();
    categoryData.clear();

    try {
      categoryData = iniFile.loadSection("Category");
    } catch (Exception e) {
      System.err.println("Error while reading Category from: " + settingsfile + " Create default.");
      logger.info("Error while reading Category from: " + settingsfile + " Create default.");
      categoryData = new Hashtable<String,String>();
    }

    Iterator<String> it2 = categoryData.keySet().iterator();
    while (it2.hasNext()) {
      String actName = it2.next();
      String actValue = categoryData.get(actName);
      // Puts back the value just read under the same key, so the table is unchanged.
      categoryData.put(actName, actValue);
      Category actEntry = new Category(actName, actValue);
      // The last default entry iterated wins, because Hashtable order decides which one comes
      // last.
      if (actEntry.isDefaultCategory()) {
        actCategory = actName;
      }
      categories.addElement(actEntry);
      isAvail = true;
    }

    // With no categories, Training (default) and Race are created, and actCategory keeps its start
    // value Training.
    if (!isAvail) {
      categoryData.put("Training", "true");
      categories.addElement(new Category("Training", "true"));
      categoryData.put("Race", "false");
      categories.addElement(new Category("Race", "false"));

      // Saved at once so the next start finds these two entries.
      saveCategories();
    }
  }

  /**
   * Rebuilds the table from the vector using Category.toIniString and hands the whole section to
   * saveSection.
   */
  public void saveCategories() {
    categoryData.clear();
    for (int a = 0; a < categories.size(); a++) {
      Category cat = categories.elementAt(a);
      categoryData.put(cat.getName(), cat.toIniString());
    }
    try {
      iniFile.saveSection("Category", categoryData);
    } catch (Exception e) {
      System.err.println("Error while writing Categories to: " + settingsfile);
      logger.severe("Error while writing Categories to: " + settingsfile);
    }
  }

  /**
   * Fills the 16 chart colors first, then the named chart colors.
   */
  private void loadColors() {
    // isAvail becomes false only when reading the Colors section throws. Only in that case are the
    // defaults written back as a whole section at the end.
    boolean isAvail = true;
    colors.removeAllElements();
    colorsData.clear();

    try {
      colorsData = iniFile.loadSection("Colors");
    } catch (Exception e) {
      System.err.println("Error while reading Colors from: " + settingsfile + ". Create default.");
      logger.info("Error while reading Colors from: " + settingsfile + ". Create default.");
      colorsData = new Hashtable<String,String>();
      isAvail = false;
    }

    // Set Pie Colors
    {
      Color[] iniColors = UIColors.getPieColors();
      // Keys run from color1 to color16. A missing key takes the pie color at index i-1, or 0,0,0
      // when UIColors has fewer colors than i. For example, if getPieColors returned 12 colors,
      // color13 to color16 would be black.
      for (int i = 1; i <= 16; i++) {
      	String key = "color" + i;
        // A stored value is turned into a Color by Utils.getColor. Defaults are stored as text
        // first and then converted the same way, so both paths give colors of the same form.
        if (colorsData.containsKey(key)) {
          colors.add(Utils.getColor(colorsData.get(key)));
        } else {
          if (i <= iniColors.length)
            colorsData.put(key, Utils.getColorStr(iniColors[i-1]));
          else
            colorsData.put(key, "0,0,0");
          // The default is parsed back from the text just stored, so the vector and the table hold
          // the same color.
          colors.add(Utils.getColor(colorsData.get(key)));
        }
      }
    }


    // Named chart colors are optional. Only keys present in the section replace the field
    // defaults, and missing ones are not added to the table.
    if (colorsData.containsKey("chartColorBackLow"))
      chartColorBackLow = Utils.getColor(colorsData.get("chartColorBackLow"));
    if (colorsData.containsKey("chartColorBackHigh"))
      chartColorBackHigh = Utils.getColor(colorsData.get("chartColorBackHigh"));

    if (colorsData.containsKey("chartColorAltLow"))
      chartColorAltLow = Utils.getColor(colorsData.get("chartColorAltLow"));
    if (colorsData.containsKey("chartColorAltHigh"))
      chartColorAltHigh = Utils.getColor(colorsData.get("chartColorAltHigh"));
    if (colorsData.containsKey("chartColorAltLine"))
      chartColorAltLine = Utils.getColor(colorsData.get("chartColorAltLine"));

    if (colorsData.containsKey("chartColorGridLow"))
      chartColorGridLow = Utils.getColor(colorsData.get("chartColorGridLow"));
    if (colorsData.containsKey("chartColorGridHigh"))
      chartColorGridHigh = Utils.getColor(colorsData.get("chartColorGridHigh"));
    if (colorsData.containsKey("chartColorGridLine"))
      chartColorGridLine = Utils.getColor(colorsData.get("chartColorGridLine"));


    if (colorsData.containsKey("chartColorPulseMin"))
      chartColorPulseMin = Utils.getColor(colorsData.get("chartColorPulseMin"));
    if (colorsData.containsKey("chartColorPulseMax"))
      chartColorPulseMax = Utils.getColor(colorsData.get("chartColorPulseMax"));
    if (colorsData.containsKey("chartColorPulse"))
      chartColorPulse = Utils.getColor(colorsData.get("chartColorPulse"));
    if (colorsData.containsKey("chartColorCC"))
      chartColorCC = Utils.getColor(colorsData.get("chartColorCC"));
    if (colorsData.containsKey("chartColorSPD"))
      chartColorSPD = Utils.getColor(colorsData.get("chartColorSPD"));
    if (colorsData.containsKey("chartColorPOW"))
      chartColorPOW = Utils.getColor(colorsData.get("chartColorPOW"));
    if (colorsData.containsKey("chartColorTMP"))
      chartColorTMP = Utils.getColor(colorsData.get("chartColorTMP"));
    if (colorsData.containsKey("chartColorSTG"))
      chartColorSTG = Utils.getColor(colorsData.get("chartColorSTG"));
    if (colorsData.containsKey("chartColorDST"))
      chartColorDST = Utils.getColor(colorsData.get("chartColorDST"));
    if (colorsData.containsKey("chartColorHM"))
      chartColorHM = Utils.getColor(colorsData.get("chartColorHM"));
    if (colorsData.containsKey("chartColorTM"))
      chartColorTM = Utils.getColor(colorsData.get("chartColorTM"));
    if (colorsData.containsKey("chartColorWEI"))
      chartColorWEI = Utils.getColor(colorsData.get("chartColorWEI"));
    if (colorsData.containsKey("chartColorAVS"))
      chartColorAVS = Utils.getColor(colorsData.get("chartColorAVS"));
    if (colorsData.containsKey("chartColorMarker"))
      chartColorMarker = Utils.getColor(colorsData.get("chartColorMarker"));

    // Alt2 Charts
    if (colorsData.containsKey("chartColorAlt2Low"))
      chartColorAlt2Low = Utils.getColor(colorsData.get("chartColorAlt2Low"));
    if (colorsData.containsKey("chartColorAlt2High"))
      chartColorAlt2High = Utils.getColor(colorsData.get("chartColorAlt2High"));
    if (colorsData.containsKey("chartColorAlt2Line"))
      chartColorAlt2Line = Utils.getColor(colorsData.get("chartColorAlt2Line"));

    // Colors added for missing keys in a readable section stay in memory only. They reach the file
    // with the next saveColors.
    if (!isAvail) {
      try {
        iniFile.saveSection("Colors", colorsData);
      } catch (Exception e) {
        System.err.println("Error while writing Colors to: " + settingsfile);
        logger.severe("Error while writing Colors to: " + settingsfile);
      }
    }
  }

  /**
   * Writes color1 up to color followed by colors.size(). colorsData is not cleared, so if the
   * vector became shorter, higher colorN keys from the last load are written again unchanged.
   */
  public void saveColors() {
    for (int d = 1; d <= colors.size(); d++) {
    	String key = "color" + d;
      colorsData.put(key, Utils.getColorStr(colors.elementAt(d - 1)));
    }

    colorsData.put("chartColorBackLow", Utils.getColorStr(chartColorBackLow));
    colorsData.put("chartColorBackHigh", Utils.getColorStr(chartColorBackHigh));

    colorsData.put("chartColorAltLow", Utils.getColorStr(chartColorAltLow));
    colorsData.put("chartColorAltHigh", Utils.getColorStr(chartColorAltHigh));
    colorsData.put("chartColorAltLine", Utils.getColorStr(chartColorAltLine));

    colorsData.put("chartColorGridLow", Utils.getColorStr(chartColorGridLow));
    colorsData.put("chartColorGridHigh", Utils.getColorStr(chartColorGridHigh));
    colorsData.put("chartColorGridLine", Utils.getColorStr(chartColorGridLine));

    colorsData.put("chartColorPulseMin", Utils.getColorStr(chartColorPulseMin));
    colorsData.put("chartColorPulseMax", Utils.getColorStr(chartColorPulseMax));
    colorsData.put("chartColorPulse", Utils.getColorStr(chartColorPulse));
    colorsData.put("chartColorCC", Utils.getColorStr(chartColorCC));
    colorsData.put("chartColorSPD", Utils.getColorStr(chartColorSPD));
    colorsData.put("chartColorPOW", Utils.getColorStr(chartColorPOW));
    colorsData.put("chartColorTMP", Utils.getColorStr(chartColorTMP));
    colorsData.put("chartColorSTG", Utils.getColorStr(chartColorSTG));
    colorsData.put("chartColorDST", Utils.getColorStr(chartColorDST));
    colorsData.put("chartColorHM", Utils.getColorStr(chartColorHM));
    colorsData.put("chartColorTM", Utils.getColorStr(chartColorTM));
    colorsData.put("chartColorWEI", Utils.getColorStr(chartColorWEI));
    colorsData.put("chartColorAVS", Utils.getColorStr(chartColorAVS));
    colorsData.put("chartColorMarker", Utils.getColorStr(chartColorMarker));

    // Alt2 Charts
    colorsData.put("chartColorAlt2Low", Utils.getColorStr(chartColorAlt2Low));
    colorsData.put("chartColorAlt2High", Utils.getColorStr(chartColorAlt2High));
    colorsData.put("chartColorAlt2Line", Utils.getColorStr(chartColorAlt2Line));

    try {
      iniFile.saveSection("Colors", colorsData);
    } catch (Exception e) {
      System.err.println("Error while writing Colors to: " + settingsfile);
      logger.severe("Error while writing Colors to: " + settingsfile);
    }
  }

  /**
   * Follows the same pattern as loadSettings: each missing key is added with the current field
   * value and marks the section for saving, and every value is then parsed back into its static
   * field.
   */
  private void loadFieldLengths() {
    boolean saveIt = false;

    // Starts as an empty table so the defaults below still apply when loadSection throws.
    Hashtable<String, String> fieldsData = new Hashtable<String, String>();
    try {
      fieldsData = iniFile.loadSection("FieldLengths");
    } catch (Exception e) {
      System.err.println("Error while reading FieldLengths from: " + settingsfile + ". Create default.");
      logger.info("Error while reading FieldLengths to: " + settingsfile + ". Create default.");
    }

    // This check, add and parse step repeats for all 17 column lengths.
    if (!fieldsData.containsKey("fieldLenNumber")) {
      fieldsData.put("fieldLenNumber", String.valueOf(fieldLenNumber));
      saveIt = true;
    }
    // Integer.parseInt throws on a non-numeric value. Because this is the last load in
    // readSettings, the throw only affects the remaining lengths.
    fieldLenNumber = Integer.parseInt(fieldsData.get("fieldLenNumber").toString());

    if (!fieldsData.containsKey("fieldLenName")) {
      fieldsData.put("fieldLenName", String.valueOf(fieldLenName));
      saveIt = true;
    }
    fieldLenName = Integer.parseInt(fieldsData.get("fieldLenName").toString());

    if (!fieldsData.containsKey("fieldLenAttachment")) {
      fieldsData.put("fieldLenAttachment", String.valueOf(fieldLenAttachment));
      saveIt = true;
    }
    fieldLenAttachment = Integer.parseInt(fieldsData.get("fieldLenAttachment").toString());

    if (!fieldsData.containsKey("fieldLenDate")) {
      fieldsData.put("fieldLenDate", String.valueOf(fieldLenDate));
      saveIt = true;
    }
    fieldLenDate = Integer.parseInt(fieldsData.get("fieldLenDate").toString());

    if (!fieldsData.containsKey("fieldLenTM")) {
      fieldsData.put("fieldLenTM", String.valueOf(fieldLenTM));
      saveIt = true;
    }
    fieldLenTM = Integer.parseInt(fieldsData.get("fieldLenTM").toString());

    if (!fieldsData.containsKey("fieldLenDST")) {
      fieldsData.put("fieldLenDST", String.valueOf(fieldLenDST));
      saveIt = true;
    }
    fieldLenDST = Integer.parseInt(fieldsData.get("fieldLenDST").toString());

    if (!fieldsData.containsKey("fieldLenHM")) {
      fieldsData.put("fieldLenHM", String.valueOf(fieldLenHM));
      saveIt = true;
    }
    fieldLenHM = Integer.parseInt(fieldsData.get("fieldLenHM").toString());

    if (!fieldsData.containsKey("fieldLenMaxHM")) {
      fieldsData.put("fieldLenMaxHM", String.valueOf(fieldLenMaxHM));
      saveIt = true;
    }
    fieldLenMaxHM = Integer.parseInt(fieldsData.get("fieldLenMaxHM").toString());

    if (!fieldsData.containsKey("fieldLenHF")) {
      fieldsData.put("fieldLenHF", String.valueOf(fieldLenHF));
      saveIt = true;
    }
    fieldLenHF = Integer.parseInt(fieldsData.get("fieldLenHF").toString());

    if (!fieldsData.containsKey("fieldLenPower")) {
      fieldsData.put("fieldLenPower", String.valueOf(fieldLenPower));
      saveIt = true;
    }
    fieldLenPower = Integer.parseInt(fieldsData.get("fieldLenPower").toString());

    if (!fieldsData.containsKey("fieldLenCadence")) {
      fieldsData.put("fieldLenCadence", String.valueOf(fieldLenCadence));
      saveIt = true;
    }
    fieldLenCadence = Integer.parseInt(fieldsData.get("fieldLenCadence").toString());

    if (!fieldsData.containsKey("fieldLenArea")) {
      fieldsData.put("fieldLenArea", String.valueOf(fieldLenArea));
      saveIt = true;
    }
    fieldLenArea = Integer.parseInt(fieldsData.get("fieldLenArea").toString());

    if (!fieldsData.containsKey("fieldLenEquip")) {
      fieldsData.put("fieldLenEquip", String.valueOf(fieldLenEquip));
      saveIt = true;
    }
    fieldLenEquip = Integer.parseInt(fieldsData.get("fieldLenEquip").toString());

    if (!fieldsData.containsKey("fieldLenMaxSPD")) {
      fieldsData.put("fieldLenMaxSPD", String.valueOf(fieldLenMaxSPD));
      saveIt = true;
    }
    fieldLenMaxSPD = Integer.parseInt(fieldsData.get("fieldLenMaxSPD").toString());

    if (!fieldsData.containsKey("fieldLenAVS")) {
      fieldsData.put("fieldLenAVS", String.valueOf(fieldLenAVS));
      saveIt = true;
    }
    fieldLenAVS = Integer.parseInt(fieldsData.get("fieldLenAVS").toString());

    if (!fieldsData.containsKey("fieldLenSUM")) {
      fieldsData.put("fieldLenSUM", String.valueOf(fieldLenSUM));
      saveIt = true;
    }
    fieldLenSUM = Integer.parseInt(fieldsData.get("fieldLenSUM").toString());

    if (!fieldsData.containsKey("fieldLenComment")) {
      fieldsData.put("fieldLenComment", String.valueOf(fieldLenComment));
      saveIt = true;
    }
    fieldLenComment = Integer.parseInt(fieldsData.get("fieldLenComment").toString());

    // Writes only when at least one key was added, so an already complete section is not rewritten
    // on every start.
    if (saveIt) {
      try {
        iniFile.saveSection("FieldLengths", fieldsData);
      } catch (Exception e) {
        System.err.println("Error while writing FieldLengths to: " + settingsfile);
        logger.severe("Error while writing FieldLengths to: " + settingsfile);
      }
    }
  }

  /**
   * Builds a fresh table with all 17 keys from the static fields, so it does not depend on what
   * loadFieldLengths read.
   */
  public void saveFieldLengths() {
    Hashtable<String, String> fieldsData = new Hashtable<String, String>();

    fieldsData.put("fieldLenNumber", String.valueOf(fieldLenNumber));
    fieldsData.put("fieldLenName", String.valueOf(fieldLenName));
    fieldsData.put("fieldLenAttachment", String.valueOf(fieldLenAttachment));
    fieldsData.put("fieldLenDate", String.valueOf(fieldLenDate));
    fieldsData.put("fieldLenTM", String.valueOf(fieldLenTM));
    fieldsData.put("fieldLenDST", String.valueOf(fieldLenDST));
    fieldsData.put("fieldLenHM", String.valueOf(fieldLenHM));
    fieldsData.put("fieldLenMaxHM", String.valueOf(fieldLenMaxHM));
    fieldsData.put("fieldLenHF", String.valueOf(fieldLenHF));
    fieldsData.put("fieldLenPower", String.valueOf(fieldLenPower));
    fieldsData.put("fieldLenCadence", String.valueOf(fieldLenCadence));
    fieldsData.put("fieldLenArea", String.valueOf(fieldLenArea));
    fieldsData.put("fieldLenEquip", String.valueOf(fieldLenEquip));
    fieldsData.put("fieldLenMaxSPD", String.valueOf(fieldLenMaxSPD));
    fieldsData.put("fieldLenAVS", String.valueOf(fieldLenAVS));
    fieldsData.put("fieldLenSUM", String.valueOf(fieldLenSUM));
    fieldsData.put("fieldLenComment", String.valueOf(fieldLenComment));

    try {
      iniFile.saveSection("FieldLengths", fieldsData);
    } catch (Exception e) {
      System.err.println("Error while writing FieldLengths to: " + settingsfile);
      logger.severe("Error while writing FieldLengths to: " + settingsfile);
    }
  }



    /** Load the settings and verify their integrity */
    private void loadSettings() {
        // Reused for every key below, so each block reads the key it just set.
        String key;
        // Set when any mandatory key was missing, or when the device name was mapped. It decides
        // whether the section is written back at the end.
        boolean saveIt = false;
        // Reset settings hash table
        this.settingsData.clear();
        // Read settings
        try {
            // Replaces the cleared table with the table the handler returns, so the clear above
            // only matters when loading throws.
            this.settingsData = iniFile.loadSection("Settings");
        } catch (Exception e) {
            System.err.println("Error while reading Settings from: "
                            + this.settingsfile
                            + ". Create default.");
            logger.info("Error while reading Settings from: "
                            + this.settingsfile
                            + ". Create default.");
            // An empty table makes every mandatory key below take its default and sets saveIt, so
            // a missing or unreadable section gets recreated.
            this.settingsData = new Hashtable<>();
        }
        // Settings: ccDevName
        key = "ccDevName";
        // Each mandatory key follows this pattern: a missing key is added with a default and
        // saveIt is set, and the value is then read back from the table. Reading after the put
        // means the stored and the default paths go through the same parse.
        if (!this.settingsData.containsKey(key)) {
            this.settingsData.put(key, this.device);
            saveIt = true;
        }
        // The stored device name, or HAC4 from the field default.
        this.device = this.settingsData.get(key).toString();
        // Map the old CM414M device name to CM4XXM
        if (this.device.equals("CM414M") | this.device.equals("CM414M")) {
            // A stored name CM414M is replaced by CM4XXM and written back, so the lookup below
            // uses the new name.
            this.device = "CM4XXM";
            this.settingsData.put(key, this.device);
            saveIt = true;
        }
        // Looks the device up again by the name just read, because the field initialiser used the
        // default name.
        this.ccDevice = (CCDevice) CCDeviceManager.getCCDeviceList().get(this.device);
        // Settings: ccDevSerialPort
        key = "ccDevSerialPort";
        if (!this.settingsData.containsKey(key)) {
            this.settingsData.put(key, this.serialPort);
            saveIt = true;
        }
        this.serialPort = this.settingsData.get(key).toString();
        // Settings: checkForUpdate
        key = "checkForUpdate";
        if (!this.settingsData.containsKey(key)) {
            this.settingsData.put(key, "false");
            saveIt = true;
        }
        // Any text other than exactly false counts as true. For example, False, no or 0 all turn
        // the update check on.
        checkForUpdate = !(this.settingsData.get(key).toString().equals("false"));
        // Settings: createDataYearDir
        key = "createDataYearDir";
        if (!this.settingsData.containsKey(key)) {
            this.settingsData.put(key, "true");
            saveIt = true;
        }
        createDataYearDir = !(this.settingsData.get(key).toString().equals("false"));
        // Settings: userlanguage
        key = "userLanguage";
        if (!this.settingsData.containsKey(key)) {
            this.settingsData.put(key, "de");
            saveIt = true;
        }
        // Read again here for the getter. The Localizer was already built from this key by
        // initLocalVar, so setUserLanguage only affects the Localizer of a Settings object
        // constructed later.
        userLanguage = this.settingsData.get(key).toString();
        // Settings: isSkinLFEnabled
        key = "isSkinLFEnabled";
        if (!this.settingsData.containsKey(key)) {
            this.settingsData.put(key, "false");
            saveIt = true;
        }
        isSkinLFEnabled = !(this.settingsData.get(key).toString().equals("false"));
        // Settings: skinLFThemepack
        key = "skinLFThemepack";
        if (!this.settingsData.containsKey(key)) {
            this.settingsData.put(key, "");
            saveIt = true;
        }
        skinLFThemepack = this.settingsData.get(key).toString();
        // Settings: look and feel
        key = "lookAndFeel";
        if (!this.settingsData.containsKey(key)) {
            // Only a missing key triggers the search. It picks the installed look and feel named
            // Nimbus, or the system look and feel when there is none.
            String laf = null;
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if (info.getName().equals("Nimbus")) {
                    laf = info.getClassName();
                    break;
                }
            }
            if (laf == null) {
                laf = UIManager.getSystemLookAndFeelClassName();
            }
            this.settingsData.put(key, laf);
            saveIt = true;
        }
        // The class name is stored as text; this class does not install it.
        lookAndFeel = this.settingsData.get(key).toString();
        // Settings: defaultFontSize
        key = "defaultFontSize";
        if (!this.settingsData.containsKey(key)) {
            this.settingsData.put(key, "12");
            saveIt = true;
        }
        // A non-numeric font size throws NumberFormatException and ends readSettings early.
        defaultFontSize = Integer.parseInt(this.settingsData.get(key).toString());
        // Settings: backgroundlogo
        key = "backgroundlogo";
        if (!this.settingsData.containsKey(key)) {
            this.settingsData.put(key, backgroundlogo);
            saveIt = true;
        }
        backgroundlogo = this.settingsData.get(key).toString();
        // Settings: iconset
        key = "iconset";
        if (!this.settingsData.containsKey(key)) {
            this.settingsData.put(key, iconset);
            saveIt = true;
        }
        iconset = this.settingsData.get(key).toString();
        // Settings: httpProxyUseProxy
        key = "httpProxyUseProxy";
        if (!this.settingsData.containsKey(key)) {
            this.settingsData.put(key, "false");
            saveIt = true;
        }
        httpProxyUseProxy = !(this.settingsData.get(key).toString().equals("false"));
        // Settings: httpProxyHost
        key = "httpProxyHost";
        if (!this.settingsData.containsKey(key)) {
            this.settingsData.put(key, "");
            saveIt = true;
        }
        httpProxyHost = this.settingsData.get(key).toString();
        // Settings: httpProxyPort
        key = "httpProxyPort";
        if (!this.settingsData.containsKey(key)) {
            this.settingsData.put(key, "81");
            saveIt = true;
        }
        httpProxyPort = this.settingsData.get(key).toString();
        // Settings: httpProxyAuthentifyAtProxy
        key = "httpProxyAuthentifyAtProxy";
        if (!this.settingsData.containsKey(key)) {
            this.settingsData.put(key, "false");
            saveIt = true;
        }
        httpProxyAuthentifyAtProxy = !(this.settingsData.get(key).toString().equals("false"));
        // Settings: httpProxyUser
        key = "httpProxyUser";
        if (!this.settingsData.containsKey(key)) {
            this.settingsData.put(key, "");
            saveIt = true;
        }
        httpProxyUser = this.settingsData.get(key).toString();
        // Settings: httpProxyPassword
        key = "httpProxyPassword";
        if (!this.settingsData.containsKey(key)) {
            this.settingsData.put(key, "");
            saveIt = true;
        }
        // Obfuscation with a XOR coded password
        long xorKey = 1557506422349153422L;
        httpProxyPassword = Utils.xorDecode(this.settingsData.get(key).toString(), xorKey);
        // Settings: last selected activity category (first combo box)
        key = "lastActComboValue";
        if (!this.settingsData.containsKey(key)) {
            this.settingsData.put(key, "");
            saveIt = true;
        }
        lastActComboValue = this.settingsData.get(key).toString();
        // Settings: last selected activity category (second combo box)
        key = "lastActComboValue2";
        if (!this.settingsData.containsKey(key)) {
            // Needs local to be set, which the constructor ensures by calling readSettingsIniFile
            // before readSettings.
            this.settingsData.put(key, local.getBundleStr("reportAllCategories"));
            saveIt = true;
        }
        lastActComboValue2 = this.settingsData.get(key).toString();
        // Settings: defaultTrainArea
        key = "defaultTrainArea";
        if (!this.settingsData.containsKey(key)) {
            this.settingsData.put(key, defaultTrainArea);
            saveIt = true;
        }
        defaultTrainArea = this.settingsData.get(key).toString();
        // Settings: backupInterval
        key = "backupInterval";
        if (!this.settingsData.containsKey(key)) {
            this.settingsData.put(key, String.valueOf(backupInterval));
            saveIt = true;
        }
        // Number of program starts between backups, used together with startsSinceLastBackup from
        // the History section.
        backupInterval = Integer.parseInt(this.settingsData.get(key).toString());
        // Settings: activateBackup
        key = "activateBackup";
        if (!this.settingsData.containsKey(key)) {
            this.settingsData.put(key, "false");
            saveIt = true;
        }
        activateBackup = !(this.settingsData.get(key).toString().equals("false"));
        // Settings: altThreshold
        key = "altThreshold";
        if (!this.settingsData.containsKey(key)) {
            this.settingsData.put(key, String.valueOf(altThreshold));
            saveIt = true;
        }
        altThreshold = Integer.parseInt(this.settingsData.get(key).toString());
        // Settings: distThreshold
        key = "distThreshold";
        if (!this.settingsData.containsKey(key)) {
            this.settingsData.put(key, String.valueOf(distThreshold));
            saveIt = true;
        }
        distThreshold = Integer.parseInt(this.settingsData.get(key).toString());
        // Settings: userBrowser
        key = "userBrowser";
        if (!this.settingsData.containsKey(key)) {
            this.settingsData.put(key, userBrowser);
            saveIt = true;
        }
        userBrowser = this.settingsData.get(key).toString();
        // Settings: unitHM
        key = "showUnitHM";
        if (!this.settingsData.containsKey(key)) {
            this.settingsData.put(key, "true");
            saveIt = true;
        }
        this.unitHM = !(this.settingsData.get(key).toString().equals("false"));
        // Settings: unitCC
        key = "showUnitCC";
        if (!this.settingsData.containsKey(key)) {
            this.settingsData.put(key, "true");
            saveIt = true;
        }
        this.unitCC = !(this.settingsData.get(key).toString().equals("false"));
        // Settings: unitMaxHM
        key = "showUnitMaxHM";
        if (!this.settingsData.containsKey(key)) {
            this.settingsData.put(key, "true");
            saveIt = true;
        }
        this.unitMaxHM = !(this.settingsData.get(key).toString().equals("false"));
        // Settings: unitStartHM
        key = "showUnitStartHM";
        if (!this.settingsData.containsKey(key)) {
            this.settingsData.put(key, "true");
            saveIt = true;
        }
        this.unitStartHM = !(this.settingsData.get(key).toString().equals("false"));
        // Settings: unitMaxSPD
        key = "showUnitMaxSPD";
        if (!this.settingsData.containsKey(key)) {
            this.settingsData.put(key, "true");
            saveIt = true;
        }
        this.unitMaxSPD = !(this.settingsData.get(key).toString().equals("false"));
        // Settings: showUnitHF
        key = "showUnitHF";
        if (!this.settingsData.containsKey(key)) {
            this.settingsData.put(key, "true");
            saveIt = true;
        }
        this.unitHF = !(this.settingsData.get(key).toString().equals("false"));
        // Settings: showUnitMaxHF
        key = "showUnitMaxHF";
        if (!this.settingsData.containsKey(key)) {
            this.settingsData.put(key, "true");
            saveIt = true;
        }
        this.unitMaxHF = !(this.settingsData.get(key).toString().equals("false"));
        // Settings: showUnitTemp
        key = "showUnitTemp";
        if (!this.settingsData.containsKey(key)) {
            this.settingsData.put(key, "true");
            saveIt = true;
        }
        this.unitTemp = !(this.settingsData.get(key).toString().equals("false"));
        // Settings: showUnitWeight
        key = "showUnitWeight";
        if (!this.settingsData.containsKey(key)) {
            this.settingsData.put(key, "true");
            saveIt = true;
        }
        this.unitWeight = !(this.settingsData.get(key).toString().equals("false"));
        // Settings: showUnitAVPow
        key = "showUnitAVPow";
        if (!this.settingsData.containsKey(key)) {
            this.settingsData.put(key, "true");
            saveIt = true;
        }
        this.unitAVPow = !(this.settingsData.get(key).toString().equals("false"));
        // Settings: showUnitMinHF
        key = "showUnitMinHF";
        if (!this.settingsData.containsKey(key)) {
            this.settingsData.put(key, "true");
            saveIt = true;
        }
        this.unitMinHF = !(this.settingsData.get(key).toString().equals("false"));
        // Settings: showUnitRecoveryPulse
        key = "showUnitRecoveryPulse";
        if (!this.settingsData.containsKey(key)) {
            this.settingsData.put(key, "true");
            saveIt = true;
        }
        this.unitRecoveryPulse = !(this.settingsData.get(key).toString().equals("false"));
        // Settings: showUnitComment
        key = "showUnitComment";
        if (!this.settingsData.containsKey(key)) {
            this.settingsData.put(key, "true");
            saveIt = true;
        }
        this.unitComment = !(this.settingsData.get(key).toString().equals("false"));
        // Settings: fieldFixedLen
        key = "fieldFixedLen";
        if (!this.settingsData.containsKey(key)) {
            this.settingsData.put(key, "false");
            saveIt = true;
        }
        fieldFixedLen = !(this.settingsData.get(key).toString().equals("false"));
        // Settings: showAttachProfile
        key = "showAttachProfile";
        if (!this.settingsData.containsKey(key)) {
            this.settingsData.put(key, "true");
            saveIt = true;
        }
        this.fieldAttachProfile = !(this.settingsData.get(key).toString().equals("false"));
        // Settings: showAttachTrack
        key = "showAttachTrack";
        if (!this.settingsData.containsKey(key)) {
            this.settingsData.put(key, "true");
            saveIt = true;
        }
        this.fieldAttachTrack = !(this.settingsData.get(key).toString().equals("false"));
        // Settings: showAttachDocu
        key = "showAttachDocu";
        if (!this.settingsData.containsKey(key)) {
            this.settingsData.put(key, "true");
            saveIt = true;
        }
        this.fieldAttachDocu = !(this.settingsData.get(key).toString().equals("false"));
        // Settings: showProfile
        key = "showProfile";
        if (!this.settingsData.containsKey(key)) {
            this.settingsData.put(key, "true");
            saveIt = true;
        }
        this.fieldProfile = !(this.settingsData.get(key).toString().equals("false"));
        // Settings: showTrack
        key = "showTrack";
        if (!this.settingsData.containsKey(key)) {
            this.settingsData.put(key, "true");
            saveIt = true;
        }
        this.fieldTrack = !(this.settingsData.get(key).toString().equals("false"));
        // Settings: showDocu
        key = "showDocu";
        if (!this.settingsData.containsKey(key)) {
            this.settingsData.put(key, "true");
            saveIt = true;
        }
        this.fieldDocu = !(this.settingsData.get(key).toString().equals("false"));
        // Settings: tabWelId
        key = "tabWelId";
        if (!this.settingsData.containsKey(key)) {
            this.settingsData.put(key, String.valueOf(tabWelId));
            saveIt = true;
        }
        // The stored welcome tab id. showTabWel compares it against 400.
        tabWelId = Integer.parseInt(this.settingsData.get(key).toString());
        // Settings: tabWel
        key = "tabWel";
        if (!this.settingsData.containsKey(key)) {
            this.settingsData.put(key, "true");
            saveIt = true;
        }
        this.tabWel = !(this.settingsData.get(key).toString().equals("false"));
        // Settings: tabOvw
        key = "tabOvw";
        if (!this.settingsData.containsKey(key)) {
            this.settingsData.put(key, "true");
            saveIt = true;
        }
        this.tabOvw = !(this.settingsData.get(key).toString().equals("false"));
        // Settings: tabTou
        key = "tabTou";
        if (!this.settingsData.containsKey(key)) {
            this.settingsData.put(key, "true");
            saveIt = true;
        }
        this.tabTou = !(this.settingsData.get(key).toString().equals("false"));
        // Settings: tabDia
        key = "tabDia";
        if (!this.settingsData.containsKey(key)) {
            this.settingsData.put(key, "true");
            saveIt = true;
        }
        this.tabDia = !(this.settingsData.get(key).toString().equals("false"));
        // Settings: tabSta
        key = "tabSta";
        if (!this.settingsData.containsKey(key)) {
            this.settingsData.put(key, "true");
            saveIt = true;
        }
        this.tabSta = !(this.settingsData.get(key).toString().equals("false"));
        // Settings: tabTra
        key = "tabTra";
        if (!this.settingsData.containsKey(key)) {
            this.settingsData.put(key, "true");
            saveIt = true;
        }
        this.tabTra = !(this.settingsData.get(key).toString().equals("false"));
        // Settings: tabDam
        key = "tabDam";
        if (!this.settingsData.containsKey(key)) {
            this.settingsData.put(key, "true");
            saveIt = true;
        }
        this.tabDam = !(this.settingsData.get(key).toString().equals("false"));
        // Settings: tabCal
        key = "tabCal";
        if (!this.settingsData.containsKey(key)) {
            this.settingsData.put(key, "true");
            saveIt = true;
        }
        this.tabCal = !(this.settingsData.get(key).toString().equals("false"));
        // Settings: tabMai
        key = "tabMai";
        if (!this.settingsData.containsKey(key)) {
            this.settingsData.put(key, "true");
            saveIt = true;
        }
        this.tabMai = !(this.settingsData.get(key).toString().equals("false"));
        // Settings: tabPla
        key = "tabPla";
        if (!this.settingsData.containsKey(key)) {
            this.settingsData.put(key, "true");
            saveIt = true;
        }
        this.tabPla = !(this.settingsData.get(key).toString().equals("false"));
        // Settings: keyboardOn
        key = "keyboardOn";
        if (!this.settingsData.containsKey(key)) {
            this.settingsData.put(key, keyboardOn);
            saveIt = true;
        }
        // Read without toString, unlike the keys above; for String values the result is the same.
        keyboardOn = this.settingsData.get(key);
        // Settings: keyboardOff
        key = "keyboardOff";
        if (!this.settingsData.containsKey(key)) {
            this.settingsData.put(key, keyboardOff);
            saveIt = true;
        }
        keyboardOff = this.settingsData.get(key);

        // Following settings are optional --> no write back
        // Settings: diagramBgColor
        key = "diagramBgColor";
        // Optional keys start here. Values are parsed only when present and are never added, so
        // saveIt does not change below.
        if (this.settingsData.containsKey(key))
            this.diagramBgColor = Utils.getColor(this.settingsData.get(key).toString());
        // Settings: diagramLineWidth
        key = "diagramLineWidth";
        if (this.settingsData.containsKey(key))
            this.diagramLineWidth = Integer.parseInt(this.settingsData.get(key).toString());
        // Settings: diagramColorGradient
        key = "diagramColorGradient";
        if (this.settingsData.containsKey(key))
            this.diagramColorGradient = !(this.settingsData.get(key).toString().equals("false"));
        // Settings: diagramType
        key = "diagramType";
        if (this.settingsData.containsKey(key))
            this.diagramType = Integer.parseInt(this.settingsData.get(key).toString());
        // Settings: diagramUnit
        key = "diagramUnit";
        if (this.settingsData.containsKey(key))
            this.diagramUnit = Integer.parseInt(this.settingsData.get(key).toString());
        // Settings: diagramValue
        key = "diagramValue";
        if (this.settingsData.containsKey(key))
            this.diagramValue = Integer.parseInt(this.settingsData.get(key).toString());
        // Settings: diagramYearsFrom
        key = "diagramYearsFrom";
        if (this.settingsData.containsKey(key))
            this.diagramYearsFrom = this.settingsData.get(key).toString();
        // Settings: diagramYearsTo
        key = "diagramYearsTo";
        if (this.settingsData.containsKey(key))
            this.diagramYearsTo = this.settingsData.get(key).toString();
        // Settings: diagramNo
        key = "diagramNo";
        if (this.settingsData.containsKey(key))
            this.diagramNo = Integer.parseInt(this.settingsData.get(key).toString());
        // Settings: diagramShowArea
        key = "diagramShowArea";
        if (this.settingsData.containsKey(key))
            this.diagramShowArea = !(this.settingsData.get(key).toString().equals("false"));
        // Settings: diagramShowCat
        key = "diagramShowCat";
        if (this.settingsData.containsKey(key))
            this.diagramShowCat = !(this.settingsData.get(key).toString().equals("false"));
        // Settings: diagramShowEquip
        key = "diagramShowEquip";
        if (this.settingsData.containsKey(key))
            this.diagramShowEquip = !(this.settingsData.get(key).toString().equals("false"));
        // Settings: showGPSWaypoints
        key = "showGPSWaypoints";
        if (this.settingsData.containsKey(key))
            this.showGPSWaypoints = !(this.settingsData.get(key).toString().equals("false"));
        // Settings: showPixMaxSize
        key = "showPixMaxSize";
        if (this.settingsData.containsKey(key))
            this.showPixMaxSize = !(this.settingsData.get(key).toString().equals("false"));
        // Settings: showPixTime
        key = "showPixTime";
        // Integer.valueOf unboxes into the static int field.
        if (this.settingsData.containsKey(key))
            this.showPixTime = Integer.valueOf(this.settingsData.get(key).toString());
        // Settings: showGPSTrackDirections
        key = "showGPSTrackDirections";
        if (this.settingsData.containsKey(key))
            this.showGPSTrackDirections = !(this.settingsData.get(key).toString().equals("false"));
        // Settings: showGPSProfile
        key = "showGPSProfile";
        if (this.settingsData.containsKey(key))
            this.showGPSProfile = !(this.settingsData.get(key).toString().equals("false"));
        // Settings: gpsOverlays
        key = "gpsOverlays";
        if (this.settingsData.containsKey(key))
            this.gpsOverlays = this.settingsData.get(key).toString();
      // Settings: calendarShowDst
        key = "calendarShowDst";
        if (this.settingsData.containsKey(key))
            this.calendarShowDst = !(this.settingsData.get(key).toString().equals("false"));
        // Settings: calendarShowThumb
        key = "calendarShowThumb";
        if (this.settingsData.containsKey(key))
            this.calendarShowThumb = !(this.settingsData.get(key).toString().equals("false"));
        // Settings: calendarShowTitle
        key = "calendarShowTitle";
        if (this.settingsData.containsKey(key))
            this.calendarShowTitle = !(this.settingsData.get(key).toString().equals("false"));
        // Settings: calendarShowMaintenance
        key = "calendarShowMaintenance";
        if (this.settingsData.containsKey(key))
            this.calendarShowMaintenance = !(this.settingsData.get(key).toString().equals("false"));
        // Settings: calendarShowPlan
        key = "calendarShowPlan";
        if (this.settingsData.containsKey(key))
            this.calendarShowPlan = !(this.settingsData.get(key).toString().equals("false"));
        // Settings: opacityReport
        key = "opacityReport";
        // Float.valueOf accepts text such as 0.9 and throws NumberFormatException for anything
        // else, which escapes to readSettings.
        if (this.settingsData.containsKey(key))
            this.opacityReport = Float.valueOf(this.settingsData.get(key).toString());
        // Settings: opacitySystem
        key = "opacitySystem";
        if (this.settingsData.containsKey(key))
            this.opacitySystem = Float.valueOf(this.settingsData.get(key).toString());
        // Settings: opacityOthers
        key = "opacityOthers";
        if (this.settingsData.containsKey(key))
            this.opacityOthers = Float.valueOf(this.settingsData.get(key).toString());
        // Settings: opacityMenu
        key = "opacityMenu";
        if (this.settingsData.containsKey(key))
            this.opacityMenu = !(this.settingsData.get(key).toString().equals("false"));

        // Written only when a mandatory key was added or the device name was mapped.
        if (saveIt) {
            try {
                this.iniFile.saveSection("Settings", this.settingsData);
            } catch (Exception e) {
                System.err.println("Error while writing Settings to: "
                                + this.settingsfile);
                logger.severe("Error while writing Settings to: "
                                + this.settingsfile);
            }
        }
    }

	/**
	 * Speichert die Einstellungen in der INI-Datei
	 */
	public void saveSettings() {
		// The table is cleared first, so only the keys put below remain in the table handed to
		// saveSection.
		settingsData.clear();
		// The version and stability keys are written on every save, but loadSettings does not read
		// them back.
		settingsData.put("bxpVersion", bxpVersion.toString());
		settingsData.put("isBxpStable", isBxpStable?"true":"false");		
		settingsData.put("ccDevName", 			device);
		settingsData.put("ccDevSerialPort", 	serialPort);
		settingsData.put("checkForUpdate", 		checkForUpdate?"true":"false");		
		settingsData.put("createDataYearDir", 	createDataYearDir?"true":"false");		
		settingsData.put("userLanguage",		userLanguage);
		settingsData.put("isSkinLFEnabled",		isSkinLFEnabled?"true":"false");
		settingsData.put("skinLFThemepack",		skinLFThemepack);
		settingsData.put("lookAndFeel",			lookAndFeel);
		settingsData.put("iconset",		        iconset);
		settingsData.put("backgroundlogo",		backgroundlogo);
		settingsData.put("defaultFontSize",		String.valueOf( defaultFontSize ));

		settingsData.put("httpProxyUseProxy",	httpProxyUseProxy?"true":"false");
		settingsData.put("httpProxyHost",		httpProxyHost);
		settingsData.put("httpProxyPort",		httpProxyPort);
		settingsData.put("httpProxyAuthentifyAtProxy",	httpProxyAuthentifyAtProxy?"true":"false");
		settingsData.put("httpProxyUser",		httpProxyUser);
		// The in-memory password is encoded with the same key that loadSettings uses to decode it.
		settingsData.put("httpProxyPassword",	Utils.xorEncode(httpProxyPassword, 1557506422349153422L));
		settingsData.put("lastActComboValue",	lastActComboValue);
		settingsData.put("lastActComboValue2",	lastActComboValue2);

		settingsData.put("activateBackup",		activateBackup?"true":"false");
		settingsData.put("backupInterval",		String.valueOf( backupInterval ));

		settingsData.put("altThreshold",		String.valueOf( altThreshold ));
		settingsData.put("distThreshold",		String.valueOf( distThreshold ));

		settingsData.put("userBrowser",			userBrowser);
		settingsData.put("defaultTrainArea",	defaultTrainArea);
		settingsData.put("keyboardOn",			keyboardOn);
		settingsData.put("keyboardOff",			keyboardOff);

		// The unit and attachment flags are written through their getters, which return the fields
		// unchanged.
		settingsData.put("showUnitHM",			showUnitHM()?"true":"false");
		settingsData.put("showUnitCC",			showUnitCC()?"true":"false");
		settingsData.put("showUnitMaxHM",		showUnitMaxHM()?"true":"false");
		settingsData.put("showUnitStartHM",		showUnitStartHM()?"true":"false");
		settingsData.put("showUnitMaxSPD",		showUnitMaxSPD()?"true":"false");
		settingsData.put("showUnitHF",			showUnitHF()?"true":"false");
		settingsData.put("showUnitMaxHF",		showUnitMaxHF()?"true":"false");
		settingsData.put("showUnitTemp",		showUnitTemp()?"true":"false");
		settingsData.put("showUnitWeight",		showUnitWeight()?"true":"false");
		settingsData.put("showUnitAVPow",		showUnitAVPow()?"true":"false");
		settingsData.put("showUnitMinHF",		showUnitMinHF()?"true":"false");
		settingsData.put("showAttachProfile",	showAttachProfile()?"true":"false");
		settingsData.put("showAttachTrack",		showAttachTrack()?"true":"false");
		settingsData.put("showAttachDocu",		showAttachDocu()?"true":"false");
		settingsData.put("showProfile",			showProfile()?"true":"false");
		settingsData.put("showTrack",			showTrack()?"true":"false");
		settingsData.put("showDocu",			showDocu()?"true":"false");
		settingsData.put("showUnitRecoveryPulse",showUnitRecoveryPulse()?"true":"false");
		settingsData.put("showUnitComment",		showUnitComment()?"true":"false");
		settingsData.put("fieldFixedLen",		isFieldFixedLen()?"true":"false");
        
		settingsData.put("diagramBgColor", 		Utils.getColorStr( diagramBgColor ));
		settingsData.put("diagramLineWidth", 	String.valueOf( diagramLineWidth ));
		settingsData.put("diagramColorGradient",diagramColorGradient?"true":"false");
		settingsData.put("diagramType",			String.valueOf( diagramType ));
		settingsData.put("diagramUnit",			String.valueOf( diagramUnit )); 
		settingsData.put("diagramValue",		String.valueOf( diagramValue ));
		settingsData.put("diagramYearsFrom",	diagramYearsFrom);
		settingsData.put("diagramYearsTo",		diagramYearsTo);
		settingsData.put("diagramNo",			String.valueOf( diagramNo )); 
		settingsData.put("diagramShowArea",		diagramShowArea?"true":"false");
		settingsData.put("diagramShowCat",		diagramShowCat?"true":"false");
		settingsData.put("diagramShowEquip",	diagramShowEquip?"true":"false");
		
		settingsData.put("showGPSWaypoints",	showGPSWaypoints?"true":"false");
		settingsData.put("showPixMaxSize",		showPixMaxSize?"true":"false");
		settingsData.put("showPixTime",			String.valueOf( showPixTime ));
		settingsData.put("showGPSTrackDirections", showGPSTrackDirections?"true":"false");
		settingsData.put("showGPSProfile",		showGPSProfile?"true":"false");
		settingsData.put("gpsOverlays",			gpsOverlays);
		
		settingsData.put("calendarShowDst",			calendarShowDst?"true":"false");
		settingsData.put("calendarShowThumb",		calendarShowThumb?"true":"false");
		settingsData.put("calendarShowTitle",		calendarShowTitle?"true":"false");
		settingsData.put("calendarShowMaintenance",	calendarShowMaintenance?"true":"false");
		settingsData.put("calendarShowPlan",		calendarShowPlan?"true":"false");

		settingsData.put("opacityReport",			String.valueOf( opacityReport ));
		settingsData.put("opacitySystem",			String.valueOf( opacitySystem ));
		settingsData.put("opacityOthers",			String.valueOf( opacityOthers ));
		settingsData.put("opacityMenu",				opacityMenu?"true":"false");

		// tabWelId is put before showTabWel runs on the next line. When the stored id was below
		// 400, the id written here is the old one, while tabWel is already true.
		settingsData.put("tabWelId",		String.valueOf( tabWelId ));
		settingsData.put("tabWel",			showTabWel()?"true":"false");
		settingsData.put("tabOvw",			showTabOvw()?"true":"false");
		settingsData.put("tabTou",			showTabTou()?"true":"false");
		settingsData.put("tabDia",			showTabDia()?"true":"false");
		settingsData.put("tabSta",			showTabSta()?"true":"false");
		settingsData.put("tabTra",			showTabTra()?"true":"false");
		settingsData.put("tabDam",			showTabDam()?"true":"false");
		settingsData.put("tabCal",			showTabCal()?"true":"false");
		settingsData.put("tabMai",			showTabMai()?"true":"false");
		settingsData.put("tabPla",			showTabPla()?"true":"false");

		// Save errors are logged and printed but not rethrown, so callers cannot tell whether the
		// save succeeded.
		try {
			iniFile.saveSection("Settings", settingsData);
		} catch (Exception e) {
			System.err.println("Error while writing Settings to: " + settingsfile);
			logger.severe("Error while writing Settings to: " + settingsfile);
		}
	}
    

    /**
     * Reads the History section: directories and extensions, window bounds, the settings dialog
     * state, backup counter, chart flags and recent files. A missing key is added from the current
     * field value and triggers a save at the end.
     */
    private void loadHistory()
    {
        boolean saveIt = false;
        Hashtable<String, String> historyData;
        try
        {
            // On failure the empty table makes every key below take the value set by the
            // constructor or the field initialiser.
            historyData = this.iniFile.loadSection("History");
        }
        catch (Exception ex)
        {
            historyData = new Hashtable<String, String>();
            System.err.println("Error while reading History from: " + this.settingsfile + ". Create default.");
            logger.info("Error while reading History to: " + this.settingsfile + ". Create default.");
        }
        // Directory keys default to the user path assigned in the constructor.
        if (!historyData.containsKey("profileDir"))
        {
            historyData.put("profileDir", this.profileDir);
            saveIt = true;
        }
        // Assigns the static field, so the value is shared by every Settings object.
        this.profileDir = historyData.get("profileDir").toString();
        if (!historyData.containsKey("profileExt"))
        {
            historyData.put("profileExt", this.profileExt);
            saveIt = true;
        }
        this.profileExt = historyData.get("profileExt").toString();
        if (!historyData.containsKey("impDir"))
        {
            historyData.put("impDir", this.impDir);
            saveIt = true;
        }
        this.impDir = historyData.get("impDir").toString();
        if (!historyData.containsKey("impExt"))
        {
            historyData.put("impExt", this.impExt);
            saveIt = true;
        }
        this.impExt = historyData.get("impExt").toString();
        if (!historyData.containsKey("impGpsDir"))
        {
            historyData.put("impGpsDir", this.impGpsDir);
            saveIt = true;
        }
        this.impGpsDir = historyData.get("impGpsDir").toString();
        if (!historyData.containsKey("picDir"))
        {
            historyData.put("picDir", this.picDir);
            saveIt = true;
        }
        this.picDir = historyData.get("picDir").toString();
        if (!historyData.containsKey("expGpsDir"))
        {
            historyData.put("expGpsDir", this.expGpsDir);
            saveIt = true;
        }
        this.expGpsDir = historyData.get("expGpsDir").toString();
        if (!historyData.containsKey("cdmImpDir"))
        {
            historyData.put("cdmImpDir", this.cdmImpDir);
            saveIt = true;
        }
        this.cdmImpDir = historyData.get("cdmImpDir").toString();
        if (!historyData.containsKey("cdmExpDir"))
        {
            historyData.put("cdmExpDir", this.cdmExpDir);
            saveIt = true;
        }
        this.cdmExpDir = historyData.get("cdmExpDir").toString();
        if (!historyData.containsKey("cdmRawDir"))
        {
            historyData.put("cdmRawDir", this.cdmRawDir);
            saveIt = true;
        }
        this.cdmRawDir = historyData.get("cdmRawDir").toString();
        if (!historyData.containsKey("cdmImpExt"))
        {
            historyData.put("cdmImpExt", this.cdmImpExt);
            saveIt = true;
        }
        this.cdmImpExt = historyData.get("cdmImpExt").toString();
        if (!historyData.containsKey("gpsImpExt"))
        {
            historyData.put("gpsImpExt", this.gpsImpExt);
            saveIt = true;
        }
        this.gpsImpExt = historyData.get("gpsImpExt").toString();
        if (!historyData.containsKey("cdmExpExt"))
        {
            historyData.put("cdmExpExt", this.cdmExpExt);
            saveIt = true;
        }
        this.cdmExpExt = historyData.get("cdmExpExt").toString();
        if (!historyData.containsKey("cdmLocation"))
        {
            // Bounds are stored as x,y or width,height in whole pixels. The casts drop the
            // fraction of the double getters.
            historyData.put("cdmLocation", String.valueOf((int) this.cdmLocation.getX()) + "," + String.valueOf((int) this.cdmLocation.getY()));
            saveIt = true;
        }
        // setLocation changes the shared Point in place. For example, 561,241 splits into 561 and
        // 241. A value without a comma makes index 1 throw ArrayIndexOutOfBoundsException, which
        // ends readSettings early.
        this.cdmLocation.setLocation(
                Integer.parseInt(historyData.get("cdmLocation").toString().split(",")[0]),
                Integer.parseInt(historyData.get("cdmLocation").toString().split(",")[1]));
        if (!historyData.containsKey("cdmSize"))
        {
            historyData.put("cdmSize", String.valueOf((int) this.cdmSize.getWidth()) + "," + String.valueOf((int) this.cdmSize.getHeight()));
            saveIt = true;
        }
        this.cdmSize.setSize(
                Integer.parseInt(historyData.get("cdmSize").toString().split(",")[0]),
                Integer.parseInt(historyData.get("cdmSize").toString().split(",")[1]));
        if (!historyData.containsKey("cteLocation"))
        {
            historyData.put("cteLocation", String.valueOf((int) this.cteLocation.getX()) + "," + String.valueOf((int) this.cteLocation.getY()));
            saveIt = true;
        }
        this.cteLocation.setLocation(
                Integer.parseInt(historyData.get("cteLocation").toString().split(",")[0]),
                Integer.parseInt(historyData.get("cteLocation").toString().split(",")[1]));
        if (!historyData.containsKey("cteSize"))
        {
            historyData.put("cteSize", String.valueOf((int) this.cteSize.getWidth()) + "," + String.valueOf((int) this.cteSize.getHeight()));
            saveIt = true;
        }
        this.cteSize.setSize(
                Integer.parseInt(historyData.get("cteSize").toString().split(",")[0]),
                Integer.parseInt(historyData.get("cteSize").toString().split(",")[1]));
        if (!historyData.containsKey("bxpLocation"))
        {
            historyData.put("bxpLocation", String.valueOf((int) this.bxpLocation.getX()) + "," + String.valueOf((int) this.bxpLocation.getY()));
            saveIt = true;
        }
        this.bxpLocation.setLocation(
                Integer.parseInt(historyData.get("bxpLocation").toString().split(",")[0]),
                Integer.parseInt(historyData.get("bxpLocation").toString().split(",")[1]));
        if (!historyData.containsKey("bxpSize"))
        {
            historyData.put("bxpSize", String.valueOf((int) this.bxpSize.getWidth()) + "," + String.valueOf((int) this.bxpSize.getHeight()));
            saveIt = true;
        }
        this.bxpSize.setSize(
                Integer.parseInt(historyData.get("bxpSize").toString().split(",")[0]),
                Integer.parseInt(historyData.get("bxpSize").toString().split(",")[1]));
        if (!historyData.containsKey("gpsLocation"))
        {
            historyData.put("gpsLocation", String.valueOf((int) this.gpsLocation.getX()) + "," + String.valueOf((int) this.gpsLocation.getY()));
            saveIt = true;
        }
        this.gpsLocation.setLocation(
                Integer.parseInt(historyData.get("gpsLocation").toString().split(",")[0]),
                Integer.parseInt(historyData.get("gpsLocation").toString().split(",")[1]));
        if (!historyData.containsKey("gpsSize"))
        {
            historyData.put("gpsSize", String.valueOf((int) this.gpsSize.getWidth()) + "," + String.valueOf((int) this.gpsSize.getHeight()));
            saveIt = true;
        }
        this.gpsSize.setSize(
                Integer.parseInt(historyData.get("gpsSize").toString().split(",")[0]),
                Integer.parseInt(historyData.get("gpsSize").toString().split(",")[1]));
        if (!historyData.containsKey("profileLocation"))
        {
            historyData.put("profileLocation", String.valueOf((int) this.profileLocation.getX()) + "," + String.valueOf((int) this.profileLocation.getY()));
            saveIt = true;
        }
        this.profileLocation.setLocation(
                Integer.parseInt(historyData.get("profileLocation").toString().split(",")[0]),
                Integer.parseInt(historyData.get("profileLocation").toString().split(",")[1]));
        if (!historyData.containsKey("profileSize"))
        {
            historyData.put("profileSize", String.valueOf((int) this.profileSize.getWidth()) + "," + String.valueOf((int) this.profileSize.getHeight()));
            saveIt = true;
        }
        this.profileSize.setSize(
                Integer.parseInt(historyData.get("profileSize").toString().split(",")[0]),
                Integer.parseInt(historyData.get("profileSize").toString().split(",")[1]));
        if (!historyData.containsKey("picLocation"))
        {
            historyData.put("picLocation", String.valueOf((int) this.picLocation.getX()) + "," + String.valueOf((int) this.picLocation.getY()));
            saveIt = true;
        }
        this.picLocation.setLocation(
                Integer.parseInt(historyData.get("picLocation").toString().split(",")[0]),
                Integer.parseInt(historyData.get("picLocation").toString().split(",")[1]));
        if (!historyData.containsKey("picSize"))
        {
            historyData.put("picSize", String.valueOf((int) this.picSize.getWidth()) + "," + String.valueOf((int) this.picSize.getHeight()));
            saveIt = true;
        }
        this.picSize.setSize(
                Integer.parseInt(historyData.get("picSize").toString().split(",")[0]),
                Integer.parseInt(historyData.get("picSize").toString().split(",")[1]));
        if (!historyData.containsKey("settingsDlgLocation"))
        {
            historyData.put("settingsDlgLocation", String.valueOf((int) this.settingsDlgLocation.getX()) + "," + String.valueOf((int) this.settingsDlgLocation.getY()));
            saveIt = true;
        }
        this.settingsDlgLocation.setLocation(
                Integer.parseInt(historyData.get("settingsDlgLocation").toString().split(",")[0]),
                Integer.parseInt(historyData.get("settingsDlgLocation").toString().split(",")[1]));
        if (!historyData.containsKey("settingsDlgSize"))
        {
            historyData.put("settingsDlgSize", String.valueOf((int) this.settingsDlgSize.getWidth()) + "," + String.valueOf((int) this.settingsDlgSize.getHeight()));
            saveIt = true;
        }
        this.settingsDlgSize.setSize(
                Integer.parseInt(historyData.get("settingsDlgSize").toString().split(",")[0]),
                Integer.parseInt(historyData.get("settingsDlgSize").toString().split(",")[1]));
        if (!historyData.containsKey("settingsDlgDividerLocation"))
        {
            historyData.put("settingsDlgDividerLocation", String.valueOf(this.settingsDlgDividerLocation));
            saveIt = true;
        }
        this.settingsDlgDividerLocation = Integer.parseInt(historyData.get("settingsDlgDividerLocation").toString());
        if (!historyData.containsKey("settingsDlgExpandedState"))
        {
            // The default lists four quoted tab names separated by semicolons. Any names already
            // in the vector are appended after the fourth name without a separator.
            String expandedState = "\"GeneralTab\";\"EquipmentTab\";\"ClientTab\";\"TechnicalTab\"";
            for (int i = 0; i < this.settingsDlgExpandedState.size(); i++)
            {
                expandedState = expandedState + this.settingsDlgExpandedState.elementAt(i);
                if (i < this.settingsDlgExpandedState.size() - 1)
                {
                    expandedState = expandedState + ";";
                }
            }
            historyData.put("settingsDlgExpandedState", expandedState);
            saveIt = true;
        }
        // Splitting at semicolons gives one vector entry per name. The quotes stay part of each
        // name.
        String[] expandedState = historyData.get("settingsDlgExpandedState").toString().split(";");
        this.settingsDlgExpandedState.clear();
        for (int i = 0; i < expandedState.length; i++)
        {
            this.settingsDlgExpandedState.add(expandedState[i]);
        }
        if (!historyData.containsKey("startsSinceLastBackup"))
        {
            historyData.put("startsSinceLastBackup", String.valueOf(this.startsSinceLastBackup));
            saveIt = true;
        }
        this.startsSinceLastBackup = Integer.parseInt(historyData.get("startsSinceLastBackup").toString());
        if (!historyData.containsKey("markerVisible"))
        {
            historyData.put("markerVisible", this.markerVisible ? "true" : "false");
            saveIt = true;
        }
        // Only the exact text true turns the marker on. This is the opposite of the Settings
        // section rule, where anything but false counts as true.
        this.markerVisible = historyData.get("markerVisible").toString().equals("true");
        this.lastFiles.clear();
        // Reads lastFile_10 down to lastFile_1 and appends what exists. Because saveHistory writes
        // the newest file as lastFile_1, the newest ends up last again. Gaps in the numbering are
        // skipped.
        for (int i = 10; i > 0; i--)
        {
            if (historyData.containsKey("lastFile_" + String.valueOf(i)))
            {
                this.lastFiles.add(historyData.get("lastFile_" + String.valueOf(i)).toString());
            }
        }
        // The default is the seven initial flags joined as true;true;false;true;false;true;false.
        if (!historyData.containsKey("seriesVisible"))
        {
            String seriesVisibleState = "";
            for (int i = 0; i < this.seriesVisible.length; i++)
            {
                seriesVisibleState = seriesVisibleState + (this.seriesVisible[i] ? "true" : "false");
                if (i < this.seriesVisible.length - 1)
                {
                    seriesVisibleState = seriesVisibleState + ";";
                }
            }
            historyData.put("seriesVisible", seriesVisibleState);
            saveIt = true;
        }
        String[] seriesVisibleState = historyData.get("seriesVisible").toString().split(";");
        // Each stored entry sets the flag at the same index. Flags past the number of stored
        // entries keep their current values.
        for (int i = 0; i < seriesVisibleState.length; i++)
        {
            this.seriesVisible[i] = seriesVisibleState[i].equals("true");
        }
        // Written only when a key was added, so a complete History section is not rewritten on
        // every start.
        if (saveIt)
        {
            try
            {
                this.iniFile.saveSection("History", historyData);
            }
            catch (Exception ex)
            {
                System.err.println("Error while writing History to: " + this.settingsfile);
                logger.severe("Error while writing History to: " + this.settingsfile);
            }
        }
    }

    /**
     * Builds a fresh History table from the current fields and overwrites the section. Window and
     * directory setters call this after every change.
     */
    public void saveHistory()
    {
        Hashtable<String, String> historyData = new Hashtable<String, String>();
        historyData.put("profileDir", this.profileDir);
        historyData.put("profileExt", this.profileExt);
        historyData.put("impDir", this.impDir);
        historyData.put("impExt", this.impExt);
        historyData.put("impGpsDir", this.impGpsDir);
        historyData.put("picDir", this.picDir);
        historyData.put("expGpsDir", this.expGpsDir);
        historyData.put("cdmImpDir", this.cdmImpDir);
        historyData.put("cdmExpDir", this.cdmExpDir);
        historyData.put("cdmRawDir", this.cdmRawDir);
        historyData.put("cdmImpExt", this.cdmImpExt);
        historyData.put("gpsImpExt", this.gpsImpExt);
        historyData.put("cdmExpExt", this.cdmExpExt);
        historyData.put("cdmLocation", String.valueOf((int) this.cdmLocation.getX()) + "," + String.valueOf((int) this.cdmLocation.getY()));
        historyData.put("cdmSize", String.valueOf((int) this.cdmSize.getWidth()) + "," + String.valueOf((int) this.cdmSize.getHeight()));
        historyData.put("cteLocation", String.valueOf((int) this.cteLocation.getX()) + "," + String.valueOf((int) this.cteLocation.getY()));
        historyData.put("cteSize", String.valueOf((int) this.cteSize.getWidth()) + "," + String.valueOf((int) this.cteSize.getHeight()));
        historyData.put("bxpLocation", String.valueOf((int) this.bxpLocation.getX()) + "," + String.valueOf((int) this.bxpLocation.getY()));
        historyData.put("bxpSize", String.valueOf((int) this.bxpSize.getWidth()) + "," + String.valueOf((int) this.bxpSize.getHeight()));
        historyData.put("gpsLocation", String.valueOf((int) this.gpsLocation.getX()) + "," + String.valueOf((int) this.gpsLocation.getY()));
        historyData.put("gpsSize", String.valueOf((int) this.gpsSize.getWidth()) + "," + String.valueOf((int) this.gpsSize.getHeight()));
        historyData.put("profileLocation", String.valueOf((int) this.profileLocation.getX()) + "," + String.valueOf((int) this.profileLocation.getY()));
        historyData.put("profileSize", String.valueOf((int) this.profileSize.getWidth()) + "," + String.valueOf((int) this.profileSize.getHeight()));
        historyData.put("picLocation", String.valueOf((int) this.picLocation.getX()) + "," + String.valueOf((int) this.picLocation.getY()));
        historyData.put("picSize", String.valueOf((int) this.picSize.getWidth()) + "," + String.valueOf((int) this.picSize.getHeight()));
        historyData.put("settingsDlgLocation", String.valueOf((int) this.settingsDlgLocation.getX()) + "," + String.valueOf((int) this.settingsDlgLocation.getY()));
        historyData.put("settingsDlgSize", String.valueOf((int) this.settingsDlgSize.getWidth()) + "," + String.valueOf((int) this.settingsDlgSize.getHeight()));
        historyData.put("settingsDlgDividerLocation", String.valueOf(this.settingsDlgDividerLocation));
        String expandedState = "";
        for (int i = 0; i < this.settingsDlgExpandedState.size(); i++)
        {
            expandedState = expandedState + this.settingsDlgExpandedState.elementAt(i);
            if (i < this.settingsDlgExpandedState.size() - 1)
            {
                expandedState = expandedState + ";";
            }
        }
        historyData.put("settingsDlgExpandedState", expandedState);
        historyData.put("startsSinceLastBackup", String.valueOf(this.startsSinceLastBackup));
        historyData.put("markerVisible", this.markerVisible ? "true" : "false");
        String seriesVisibleState = "";
        for (int i = 0; i < this.seriesVisible.length; i++)
        {
            seriesVisibleState = seriesVisibleState + (this.seriesVisible[i] ? "true" : "false");
            if (i < this.seriesVisible.length - 1)
            {
                seriesVisibleState = seriesVisibleState + ";";
            }
        }
        historyData.put("seriesVisible", seriesVisibleState);
        // stored in reverse order; loading from the highest index restores the list order
        int i = 0;
        // Writes the list from its end, so with [a, b, c] the keys become lastFile_1=c,
        // lastFile_2=b, lastFile_3=a. loadHistory reads from 10 down to 1 and rebuilds [a, b, c].
        int num = this.lastFiles.size();
        for (int c = num; c > 0; c--)
        {
            i++;
            historyData.put("lastFile_" + String.valueOf(i), this.lastFiles.get(c - 1));
        }
        try
        {
            this.iniFile.saveSection("History", historyData);
        }
        catch (Exception ex)
        {
            System.err.println("Error while writing History to: " + this.settingsfile);
            logger.severe("Error while writing History to: " + this.settingsfile);
        }
    }

    /**
     * Splits a full file name into directory and extension and saves History at once.
     */
    public void setProfileDir(String name)
    {
        int p = name.lastIndexOf(System.getProperty("file.separator"));
        // p > 0 skips names without a separator and names whose only separator is at index 0, such
        // as /file.tur, so the directory stays as it was.
        if (p > 0)
        {
            this.profileDir = name.substring(0, p);
        }
        // The extension is the text after the last dot. For /home/user/data/tour.tur the directory
        // becomes /home/user/data and the extension becomes tur.
        p = name.lastIndexOf(".");
        if (p > 0)
        {
            this.profileExt = name.substring(p + 1, name.length());
        }
        // Saves the whole History section even if neither value changed.
        this.saveHistory();
    }

    /**
     * Works like setProfileDir but sets impDir and impExt.
     */
    public void setImpDir(String name)
    {
        int p = name.lastIndexOf(System.getProperty("file.separator"));
        if (p > 0)
        {
            this.impDir = name.substring(0, p);
        }
        p = name.lastIndexOf(".");
        if (p > 0)
        {
            this.impExt = name.substring(p + 1, name.length());
        }
        this.saveHistory();
    }

    public String getImpDir()
    {
        return this.impDir;
    }

    public String getImpExt()
    {
        return this.impExt;
    }

    /**
     * Stores the directory in impGpsDir but the extension in gpsImpExt, the same field that
     * setGpsImpExt sets.
     */
    public void setImpGpsDir(String name)
    {
        int p = name.lastIndexOf(System.getProperty("file.separator"));
        if (p > 0)
        {
            this.impGpsDir = name.substring(0, p);
        }
        p = name.lastIndexOf(".");
        if (p > 0)
        {
            // For track.tcx this sets gpsImpExt to tcx.
            this.gpsImpExt = name.substring(p + 1, name.length());
        }
        this.saveHistory();
    }

    public String getImpGpsDir()
    {
        return this.impGpsDir;
    }

    /**
     * Keeps only the directory part; picture extensions are not stored.
     */
    public void setPicDir(String name)
    {
        int p = name.lastIndexOf(System.getProperty("file.separator"));
        if (p > 0)
        {
            this.picDir = name.substring(0, p);
        }
        this.saveHistory();
    }

    public String getPicDir()
    {
        return this.picDir;
    }

    /**
     * Keeps only the directory part of the chosen export file.
     */
    public void setExpGpsDir(String name)
    {
        int p = name.lastIndexOf(System.getProperty("file.separator"));
        if (p > 0)
        {
            this.expGpsDir = name.substring(0, p);
        }
        this.saveHistory();
    }

    public String getExpGpsDir()
    {
        return this.expGpsDir;
    }

  /**
   * Reads the single traceLevel key from the Trace section.
   */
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

    // A missing key is added to the table but does not by itself cause a save. Only a section that
    // could not be read is written below.
    if (!traceData.containsKey("traceLevel")) {
      traceData.put("traceLevel", String.valueOf(traceLevel));
    }
    traceLevel = Integer.parseInt(traceData.get("traceLevel").toString());
    // isAvail is false only when loading the section threw.
    if (!isAvail) {
      try {
        iniFile.saveSection("Trace", traceData);
      } catch (Exception e) {
        System.err.println("Error while writing Trace to: " + settingsfile);
        logger.severe("Error while writing Trace to: " + settingsfile);
      }
    }
  }

  /**
   * Reads the GPSViewer section: map source, home position, track drawing, marker icon, tile cache
   * and GPS device values. Each missing key is added from the static default and parsed back.
   */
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
    // ownCacheOn follows the rule that any text but false counts as true.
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

    // Written when the section could not be read or when any key was added.
    if (!isAvail || saveIt) {
      try {
        iniFile.saveSection("GPSViewer", gpsData);
      } catch (Exception e) {
        System.err.println("Error while writing GPSViewer to: " + settingsfile);
        logger.severe("Error while writing GPSViewer to: " + settingsfile);
      }
    }
  }

  /**
   * Same pattern for the four gpsbabel keys; a missing key is added from the static default.
   */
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

  /**
   * Same pattern for the WebAccess section. The password is read as stored, without the encoding
   * used for the proxy password.
   */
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
    // Held exactly as read; saveWebAccesss writes it back the same way.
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

  /**
   * Reads the Biker section into the kept biker table and fills the biker fields. Missing keys are
   * added to the table only, and nothing is written here; saveBiker persists them.
   */
  private void loadBiker() {
    biker.clear();
    try {
      biker = iniFile.loadSection("Biker");
    } catch (Exception e) {
      System.err.println("Error while reading Biker from: " + settingsfile);
      logger.severe("Error while reading Biker from: " + settingsfile);
      biker = new Hashtable<>();
    }
    // Missing keys get literal defaults, not the field initial values. For example, weight becomes
    // 75 here although bikerWeight starts at 80.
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
    // Stored as a number: 0 hides the pulse and any other number shows it.
    showHF = Integer.parseInt(biker.get("showHF").toString()) != 0;
    if (!biker.containsKey("birthday")) {
      biker.put("birthday", "01.01.1970");
    }
    // The stored date goes through Utils.formatDate before it is kept.
    birthday = Utils.formatDate(biker.get("birthday").toString());
    if (!biker.containsKey("homelocation")) {
      biker.put("homelocation", "Home");
    }
    homelocation = biker.get("homelocation").toString();
    // Removes the bikes key from the kept table, so the next saveBiker writes the section without
    // it.
    if (biker.containsKey("bikes")) {
      biker.remove("bikes");
    }
  }

  /**
   * Writes the biker fields into the kept table and saves it, keeping any other keys that
   * loadBiker read.
   */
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

  /**
   * Builds a fresh GPSViewer table with every key that loadGPSViewer reads and overwrites the
   * section.
   */
  public void saveGPSViewer() {
    Hashtable<String, String> gpsData = new Hashtable<>();
    gpsData.put("url", gpsviewerUrl);
    gpsData.put("iconImage", gpsviewerIconImage);
    gpsData.put("iconWidth", String.valueOf(gpsviewerIconWidth));
    gpsData.put("iconHeight", String.valueOf(gpsviewerIconHeight));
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

  /**
   * Writes all four gpsbabel values; the setters for them only change memory.
   */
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

  /**
   * Writes all seven web access keys from the static fields.
   */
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

  /**
   * Builds one DiagramData per key of the Diagram section. A missing section only prints a message
   * and leaves the list empty, and nothing is written back.
   */
  public void loadDiagramSettings() {
    diagramSettings.removeAllElements();
    diagramSettingsData.clear();
    try {
      diagramSettingsData = iniFile.loadSection("Diagram");
    } catch (Exception e) {
      System.out.println("No Diagram Settings available");
      diagramSettingsData = new Hashtable<>();
    }
    // The order of diagramSettings follows the Hashtable key order, not the order in the file.
    Iterator<String> it = diagramSettingsData.keySet().iterator();
    while (it.hasNext()) {
      String actName = it.next();
      String actValue = diagramSettingsData.get(actName);
      DiagramData actEntry = new DiagramData(actName, actValue);
      diagramSettings.addElement(actEntry);
    }
  }


	/**
	 * Rebuilds the Diagram table from the vector using DiagramData.toIniString and overwrites the
	 * section.
	 */
	public void saveDiagramSettings() {
		diagramSettingsData.clear();
		for (int i = 0; i < diagramSettings.size(); i++) {
			DiagramData dia = (DiagramData) diagramSettings.elementAt(i);
			diagramSettingsData.put(dia.getName(), dia.toIniString());
		}
		try {
			iniFile.saveSection("Diagram", diagramSettingsData);
		} catch (Exception e) {
			System.err.println("Error while writing Diagram Settings to: "
					+ settingsfile);
			logger.severe("Error while writing Diagram Settings to: "
					+ settingsfile);
		}

	}

	/**
	 * 
	 * @param diaVec
	 * 
	 */
	public void setDiagramSetting(Vector<DiagramData> diaVec) {
		// Copies the caller's list into a new Vector. The DiagramData objects themselves are
		// shared, so changing one later also changes this list.
		diagramSettings = new Vector<DiagramData>(diaVec.subList(0, diaVec
				.size()));
	}

	/**
	 * Same pattern as loadDiagramSettings for the CategoryGroups section. A missing section leaves
	 * the list empty and is not recreated.
	 */
	public void loadCategorySettings() {
		categorySettings.removeAllElements();
		categorySettingsData.clear();
		try {
			categorySettingsData = iniFile.loadSection("CategoryGroups");
		} catch (Exception e) {
			System.out.println("No CategoryGroups available!");
			categorySettingsData = new Hashtable<String, String>();
		}

		Iterator<String> it = categorySettingsData.keySet().iterator();
		while (it.hasNext()) {
			String actName = (String) it.next();
			String actValue = (String) categorySettingsData.get(actName);
			CategoryGroup actEntry = new CategoryGroup(actName, actValue);
			categorySettings.addElement(actEntry);
		}
	}

	/**
	 * Rebuilds the CategoryGroups table from the vector using toIniString and overwrites the
	 * section.
	 */
	public void saveCategorySettings() {

		categorySettingsData.clear();

		for (int i = 0; i < categorySettings.size(); i++) {
			CategoryGroup act = categorySettings.elementAt(i);
			categorySettingsData.put(act.getName(), act.toIniString());
		}

		try {
			iniFile.saveSection("CategoryGroups", categorySettingsData);
		} catch (Exception e) {
			System.err.println("Error while writing CategoryGroups to: "
					+ settingsfile);
			logger.severe("Error while writing CategoryGroups to: "
					+ settingsfile);
		}

	}

	/**
	 * 
	 * @param diaVec
	 * 
	 */
	public void setCatagorySetting(Vector<CategoryGroup> diaVec) {
		// Copies the caller's list into a new Vector; the CategoryGroup objects are shared.
		categorySettings = new Vector<CategoryGroup>(diaVec.subList(0, diaVec
				.size()));
	}

	/**
	 * Clears the name list, then replaces iniFile with a fresh handler on settingsfile. Later
	 * saves in this object go through that new handler.
	 */
	public void loadEquipments() {
		equipment.removeAllElements();
		try {
			// Any exception in this block, from opening the file to sorting, is logged and ends
			// the scan. Equipments read before the failure are kept.
			iniFile = new IniFileHandler(settingsfile);
			Vector<String> sections = iniFile.getSections();
			Iterator<String> sIt = sections.iterator();
			while (sIt.hasNext()) {
				String section = sIt.next().toString();
				// Sections are matched by the prefix Equipment; every other section is skipped.
				if (section.startsWith("Equipment")) {
					Hashtable<String, String> sectionData = iniFile
							.loadSection(section);
					EquipData equip = new EquipData(section, sectionData);
					// substring(10) drops the ten characters of the prefix Equipment. together
					// with its dot, so a section named Equipment.Road gives the name Road.
					equip.setName(equip.getName().substring(10));
					equipment.addElement(equip.getName());
					// The name goes to equipment and a clone of the data goes to equipments.
					// getEquipsAsArray and updateEquipmentActivity use the first list, and the
					// lookups use the second.
					equipments.addElement((EquipData) equip.clone());
				}
			}
			// Moves the default equipment to the front of equipments. The equipment name list
			// keeps the section order.
			sortEquipmentsAfterDefault();
		} catch (Exception e) {
			String msg = "Error while reading equipments from: " + settingsfile
					+ " /n" + e.getClass().getName() + ": " + e.getMessage();
			System.err.println(msg);
			logger.severe(msg);
			System.err.println(e);
		}
	}

	/**
	 * Expects the full section name such as Equipment.Road and strips the same ten-character
	 * prefix. Returns null when the section cannot be read.
	 */
	public EquipData loadEquipment(String equipStr) {
		EquipData equip = null;
		Hashtable<String, String> sectionData;
		try {
			sectionData = iniFile.loadSection(equipStr);
		} catch (Exception e) {
			return equip;
		}
		equip = new EquipData(equipStr, sectionData);
		equip.setName(equip.getName().substring(10));
		return equip;
	}

	/**
	 * Updates the data of the first in-memory entry with the same name, then writes the data to
	 * the section Equipment. followed by the name. The file is written even when no entry in
	 * memory matched.
	 */
	public void saveEquipment(EquipData equipData) {
		Iterator<EquipData> it = equipments.iterator();
		while (it.hasNext()) {
			EquipData equip = (EquipData) it.next();
			if (equip.getName().equals(equipData.getName())) {
				equip.setData(equipData.getData());
				break;
			}
		}
		try {
			// The section name is rebuilt from the equipment name, so it must be the name without
			// the prefix.
			iniFile.saveSection("Equipment." + equipData.getName(), equipData
					.getData());
		} catch (Exception e) {
			System.out.println("saveEquipment failed for: "
					+ equipData.getName());
			logger
					.info("saveEquipment failed for: " + equipData.getName());
		}
	}

	/**
	 * Saves each equipment in turn. Every call also searches the list for its own entry and sets
	 * its data again.
	 */
	public void saveEquipments() {
		for (int i = 0; i < equipments.size(); i++) {
			EquipData equip = equipments.elementAt(i);
			saveEquipment(equip);
		}
	}

	/**
	 * Removes only the Equipment. section from the file. The in-memory lists keep the entry until
	 * they are changed or reloaded.
	 */
	public void deleteEquipment(String equip) {
		try {
			iniFile.deleteSection("Equipment." + equip);
		} catch (Exception e) {
			System.out.println("deleteEquipment failed for: " + equip);
			logger.info("deleteEquipment failed for: " + equip);
		}
	}

	/**
	 * For each name in the equipment list, looks up its data. Entries whose activity equals oldAct
	 * get newAct and are saved. For example, renaming Bike to Cycling rewrites every equipment
	 * whose activity is Bike.
	 */
	public void updateEquipmentActivity(String oldAct, String newAct) {
		Enumeration<String> e = equipment.elements();
		while (e.hasMoreElements()) {
			// getEquipment also accepts a prefix before the slash, so a short name can resolve to
			// an entry such as Road/Brand.
			EquipData eqd = getEquipment(e.nextElement().toString());
			if (oldAct.equals(eqd.getActivity())) {
				Hashtable<String, String> eqdData = eqd.getData();
				eqdData.put("activity", newAct);
				eqd.setData(eqdData);
				saveEquipment(eqd);
			}
		}
	}

	/**
	 * @method getName
	 * @return String substring to "/"
	 *         <b>Description:</b><br>
	 *         Cuts the name-String at "/"<br>
	 * 
	 */
	public String getName(String argName) {
		// Returns the part before the first slash. Road/Brand gives Road, while a name without a
		// slash or starting with one comes back unchanged.
		String tmpStr;
		int pos;
		pos = argName.indexOf('/');
		if (pos > 0) {
			tmpStr = argName.substring(0, pos);
			return tmpStr;
		} else
			return argName;
	}

	/**
	 * Exact name match only; an unknown name gives false.
	 */
	public boolean isDefaultEquipment(String equipmentName) {
		Iterator<EquipData> it = equipments.iterator();
		while (it.hasNext()) {
			EquipData equip = (EquipData) it.next();
			if (equip.getName().equals(equipmentName)) {
				return equip.isDefaultEquip();
			}
		}
		return false;
	}

	/**
	 * The first pass looks for an exact name. If none matches, the second pass returns the first
	 * entry whose name starts with the argument followed by a slash, so Road finds Road/Brand.
	 */
	public EquipData getEquipment(String equipmentName) {
		Iterator<EquipData> it = equipments.iterator();
		while (it.hasNext()) {
			EquipData equip = (EquipData) it.next();
			if (equip.getName().equals(equipmentName)) {
				return equip;
			}
		}
		Iterator<EquipData> it2 = equipments.iterator();
		while (it2.hasNext()) {
			EquipData equip = (EquipData) it2.next();
			if (equip.getName().indexOf(equipmentName + "/") == 0) {
				return equip;
			}
		}
		// Returns null when neither pass matches.
		return null;
	}

	/**
	 * Returns the name of the first equipment flagged default, or the text no default Equipment
	 * when none is.
	 */
	public String getDefaultEquipment() {
		Iterator<EquipData> it = equipments.iterator();
		while (it.hasNext()) {
			EquipData equip = (EquipData) it.next();
			if (equip.isDefaultEquip()) {
				return equip.getName();
			}
		}
		// This text is then passed to getEquipment by sortEquipmentsAfterDefault, which returns
		// null unless an equipment has that name.
		return "no default Equipment";
	}

	/**
	 * Moves the default equipment to index 0 and leaves exactly that one flagged. With [A, B*, C],
	 * idxDef is 1, all flags are cleared, B is flagged again, removed at 1 and inserted at 0,
	 * giving [B, A, C].
	 */
	public void sortEquipmentsAfterDefault() {
		int idxDef = 0;
		// The lookup goes by name, so defEquip is the object held in the list itself.
		EquipData defEquip = (EquipData) getEquipment(getDefaultEquipment());
		if (defEquip != null) {
			for (int i = 0; i < equipments.size(); i++) {
				EquipData equip = (EquipData) equipments.get(i);

				// Records the index of the flagged entry before the flags are cleared on the next
				// line.
				if (equip.isDefaultEquip())
					idxDef = i;
				equip.setDefaultEquip(false);
			}
			defEquip.setDefaultEquip(true);
			// Remove and insert reorder the same object; the size of the list is unchanged.
			equipments.remove(idxDef);
			equipments.insertElementAt(defEquip, 0);
		}
	}

	/**
	 * @return String Array with equipments
	 */
	public String[] getEquipsAsArray() { // [a, b, c]
		// Relies on Vector.toString, which gives [a, b, c]. Dropping the first character and
		// cutting at the first ] leaves a, b, c. A name that contains ] or a comma and a space
		// would be cut or split differently.
		String tmpStr = equipment.toString().substring(1); // a, b, c]
		tmpStr = tmpStr.substring(0, tmpStr.indexOf("]")); // a, b, c

		// For an empty list the string is [], so the result is an array holding one empty string
		// rather than an empty array.
		return tmpStr.split(", ");
	}

	/**
	 * Reads the five Limits sections in turn. Each missing one is created with defaults by
	 * loadLimitsData.
	 */
	public void loadLimits() {
		limitsPulseTrain = loadLimitsData("LimitsPulseTrain");
		limitsPulseStat = loadLimitsData("LimitsPulseStat");
		limitsSpeed = loadLimitsData("LimitsSpeed");
		limitsGrad = loadLimitsData("LimitsGrad");
		limitsPower = loadLimitsData("LimitsPower");
	}

	/**
	 * When reading the section throws, a default section is appended to the file and read again.
	 * If that second read also throws, null is returned, so the limit getters can return null.
	 */
	public Vector<String> loadLimitsData(String limitSection) {
		Vector<String> limitsData = new Vector<String>();
		try {
			limitsData = iniFile.loadSectionAsVector(limitSection);
		} catch (Exception e) {
			System.err.println("Error while reading section " + limitSection
					+ " from: " + settingsfile + " Create default.");
			logger
					.info("Error while reading section " + limitSection
							+ " from: " + settingsfile + " Create default.");
			// Appends the section to the file itself. The iniFile handler then reads the new
			// content on the second attempt.
			addDefaultLimits2OptionsFile(limitSection);
			try {
				limitsData = iniFile.loadSectionAsVector(limitSection);
			} catch (Exception ex) {
				// Null is returned instead of an empty vector.
				limitsData = null;
			}
		}
		return limitsData;
	}

	/**
	 * Writes each of the five limit vectors to its own section.
	 */
	public void saveLimits() {
		saveLimitsData("LimitsPulseTrain", limitsPulseTrain);
		saveLimitsData("LimitsPulseStat", limitsPulseStat);
		saveLimitsData("LimitsSpeed", limitsSpeed);
		saveLimitsData("LimitsGrad", limitsGrad);
		saveLimitsData("LimitsPower", limitsPower);
	}

	/**
	 * Errors are printed and logged at info level, not thrown.
	 */
	public void saveLimitsData(String limitSection, Vector<String> limitData) {
		try {
			iniFile.saveSectionAsVector(limitSection, limitData);
		} catch (Exception e) {
			System.out.println("saveLimit failed for: " + limitSection);
			logger.info("saveLimit failed for: " + limitSection);
		}
	}

	/**
	 * @method createDefaultSettingsFile
	 * @return void <b>Description:</b><br>
	 *         create the default bike experience file for first use<br>
	 * 
	 */
	public void createDefaultSettingsFile() {
		// Writes a fresh file with the Settings, Activity and Biker sections, then appends the
		// equipment and the five Limits sections through the helpers below.
		BufferedWriter out = null;

		System.out.println("Automatic creation of " + settingsfile + " ...");
		logger.info("Automatic creation of " + settingsfile + " ...");
		try {
			out = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(settingsfile)));
			out.write("# Configuration file for DalvaTec.");
			out.newLine();
			out.newLine();
			out.write("[Settings]");
			out.newLine();
			out.write("ccDevName=HAC4");
			out.newLine();
			String serialPortPrefix;
			// Picks the default port by operating system: COM1 on Windows, /dev/term/ on Solaris,
			// /dev/tty.usb0 on macOS and /dev/ttyS0 otherwise.
			if (OperatingSystem.isWindows())
				serialPortPrefix = "COM1";
			else if (OperatingSystem.isSolaris())
				serialPortPrefix = "/dev/term/";
			else if (OperatingSystem.isMacOs())
				serialPortPrefix = "/dev/tty.usb0";
			else
				serialPortPrefix = "/dev/ttyS0";
			out.write("ccDevSerialPort=" + serialPortPrefix);
			out.newLine();
			// Writes dataDir, which at this point is the user path set by the constructor.
			out.write("dataDirectory=" + dataDir);
			out.newLine();
			out.write("createDataYearDir=true");
			out.newLine();
			out.newLine();
			out.write("[Activity]");
			out.newLine();
			// Two starting activities in the format loadActivity expects: Bike as default with
			// km/h, and Run with min/km.
			out.write("Bike=true;km/h;5000;50000;50");
			out.newLine();
			out.write("Run=false;min/km;1000;10000;50");
			out.newLine();
			out.newLine();
			out.write("[Biker]");
			out.newLine();
			out.write("avs=0");
			out.newLine();
			out.write("weight=80");
			out.newLine();
			out.write("height=184");
			out.newLine(); 
			out.write("pulsemax=180");
			out.newLine(); 
			out.write("pulsemin=60");
			out.newLine();
			out.write("lastname=Mustermann");
			out.newLine();
			out.write("firstname=Max");
			out.newLine();
			out.write("birthday=01.01.1970");
			out.newLine();
			out.write("org=http://www.myorg.com");
			out.newLine();
			out.write("homelocation=Home");
			out.newLine();

			// The file must be closed here, because each helper below reopens it, copies it to a
			// temporary file, appends a section and copies it back.
			out.close();

			// Each helper appends one section at the end, so the equipment sections come before
			// the five Limits sections in the file.
			addDefaultBikes2SettingsFile(settingsfile);
			addDefaultLimits2OptionsFile("LimitsPulseTrain");
			addDefaultLimits2OptionsFile("LimitsPulseStat");
			addDefaultLimits2OptionsFile("LimitsSpeed");
			addDefaultLimits2OptionsFile("LimitsGrad");
			addDefaultLimits2OptionsFile("LimitsPower");

			// Marks that the file was created in this run. It is not set when the main write
			// throws IOException.
			createDefaultIni = true;
		} catch (IOException e) {
			String msg = e.getClass().getName() + ": " + e.getMessage()
					+ "\nError: Writing of default program ini file  "
					+ settingsfile + "";
			System.err.println(msg);
			logger.severe(msg);
		}
	}

	/**
	 * @method addDefaultBikes2SettingsFile
	 * @param settingsfile
	 * @return void <b>Description:</b><br>
	 *         Copy default bikes into the default bike experience ini file<br>
	 * 
	 */
	public void addDefaultBikes2SettingsFile(String settingsfile) {

		// Appends default equipment sections by copying the settings file to a temporary file,
		// adding sections there and copying the result back.
		String tmpDir = System.getProperties().getProperty("java.io.tmpdir");

		String tmpFile = settingsfile;
		if (tmpFile.lastIndexOf(File.separator) > -1) {
			tmpFile = tmpFile.substring(tmpFile.lastIndexOf(File.separator) + 1,
					tmpFile.length());
		}
		String osName = System.getProperties().getProperty("os.name")
				.toLowerCase();
		// On Windows no separator is put between java.io.tmpdir and the file name; on other
		// systems one is added.
		if ((osName != null) && (osName.startsWith("windows"))) {
			tmpFile = tmpDir + tmpFile;
		} else {
			tmpFile = tmpDir + File.separator + tmpFile;
		}

		BufferedWriter out = null;
		BufferedReader in = null;
		boolean saved = false;

		try {
			String line = "";
			in = new BufferedReader(new FileReader(settingsfile));
			// Every existing line is copied first, so the new sections end up after everything
			// already in the file.
			out = new BufferedWriter(new FileWriter(tmpFile));
			while ((line = in.readLine()) != null) {
				out.write(line);
				out.newLine();
			}

			// add default bikes
			out.write("# Values for the equipments - Template");
			out.newLine();
			out.write("# weight - [kg] weight of the equipment");
			out.newLine();
			out.write("# cwCoeff - air resistance coeff");
			out.newLine();
			out.write("# cwaCoeff - air resistance * area coeff");
			out.newLine();
			out.write("# crCoeff - resistance coeff");
			out.newLine();
			out.write("# cmCoeff - mechanical losses");
			out.newLine();
			out.write("# sinCoeff - altitude coeff for the equipment/rider");
			out.newLine();
			out.write("# activity - activity for the equipment");
			out.newLine();
			out
					.write("# wheelsdiameter - wheel diameter for the equipment [mm]");
			out.newLine();
			out
					.write("# chainwheels - chain wheels for the equipment, numeric comma separated");
			out.newLine();
			out
					.write("# sprockets - sprockets for the equipment, numeric comma separated");
			out.newLine();
			out.write("# default - default equipment");
			out.newLine();
			out.newLine();
			try {
				// settings.defEquip holds the equipment names separated by semicolons. Name i
				// pairs with the bundle key settings.defEquip followed by i+1, so the first name
				// uses settings.defEquip1.
				String[] bikes = local.getBundleStr("settings.defEquip")
						.split(";");
				for (int i = 0; i < bikes.length; i++) {
					// Each data string must have at least 12 parts. Parts 1 to 11 are written, and
					// part 0 is not. A shorter string throws here, which the inner catch only
					// prints. That ends the loop and keeps the sections already written.
					String[] equipDefData = local.getBundleStr(
							"settings.defEquip" + (i + 1)).split(";");
					// The header uses the Equipment. prefix that loadEquipments strips again.
					out.write("[Equipment." + bikes[i] + "]");
					out.newLine();
					out.write("sinCoeff=" + equipDefData[1]);
					out.newLine();
					out.write("crCoeff=" + equipDefData[2]);
					out.newLine();
					out.write("cwaCoeff=" + equipDefData[3]);
					out.newLine();
					out.write("cmCoeff=" + equipDefData[4]);
					out.newLine();
					out.write("cwCoeff=" + equipDefData[5]);
					out.newLine();
					out.write("weight=" + equipDefData[6]);
					out.newLine();
					out.write("activity=" + equipDefData[7]);
					out.newLine();
					// Wheel diameter, chainwheels and sprockets are written only when the activity
					// part is exactly Bike.
					if (equipDefData[7].equals("Bike")) {
						out.write("wheeldiameter=" + equipDefData[8]);
						out.newLine();
						out.write("chainwheels=" + equipDefData[9]);
						out.newLine();
						out.write("sprockets=" + equipDefData[10]);
						out.newLine();
					}
					out.write("default=" + equipDefData[11]);
					out.newLine();
					out.newLine();
				}
			} catch (Exception e) {
				System.err.println("Error writing DefaultEquip to .ini File");
			}
			// Set even when the inner loop failed, so a partly written list of sections is still
			// copied back.
			saved = true;
		} catch (IOException e) {
			String msg = e.getClass().getName() + ": " + e.getMessage()
					+ "\nError: Writing of default options file  "
					+ settingsfile + "";
			System.err.println(msg);
			logger.severe(msg);
		} finally {
			try {
				out.close();
				in.close();
				// The temporary file is copied over the settings file only when writing succeeded,
				// and it is deleted afterwards either way.
				if (saved)
					IOFileHandler.copyFile(tmpFile, settingsfile);
				File nf = new File(tmpFile);
				nf.delete();
				System.out.println("Default bike sections in file "
						+ settingsfile + " successfully saved.");
				logger.info("Default bike sections in file " + settingsfile
						+ " successfully saved.");
			} catch (Exception e) {
				System.err.println("ERROR: Default bike sections in file "
						+ settingsfile + " not successfully saved!");
				logger.severe("ERROR: Default bike sections in file "
						+ settingsfile + " not successfully saved!");
			}
		}

	}

	

   /**
    * Appends one default Limits section to the settings file using the same temporary-file copy as
    * addDefaultBikes2SettingsFile.
    */
   private void addDefaultLimits2OptionsFile(String limitsType) {
      // bundle default limits
      String bundleKey  = "settings."+limitsType.substring(0,1).toLowerCase()+limitsType.substring(1);
      // The bundle key is the section name with its first letter in lower case and a settings.
      // prefix, so LimitsPulseTrain reads settings.limitsPulseTrain. Its value holds entries
      // separated by semicolons.
      String[] defLimitStr = local.getBundleStr(bundleKey).split(";");

      // Entry i takes pie color i, so the bundle value must not have more entries than
      // getPieColors returns.
      Color colors[] = UIColors.getPieColors();  

      // Temp File Name
      String tmpDir = java.lang.System.getProperties().getProperty("java.io.tmpdir");
      String tmpFile = settingsfile;
      if (tmpFile.lastIndexOf(File.separator) > -1) {
         tmpFile = tmpFile.substring(tmpFile.lastIndexOf(File.separator) + 1, tmpFile.length());
      }
      if (OperatingSystem.isWindows()) {
         tmpFile = tmpDir + tmpFile;
      }
      else {
         tmpFile = tmpDir + File.separator + tmpFile;
      }
      // Write in new config file
      BufferedWriter out = null;
      BufferedReader in = null;
      boolean saved = false;
      try {
         String line = "";
         in = new BufferedReader(new FileReader(settingsfile));
         // The whole existing file is copied before the section is appended. A section of the same
         // name already in the file is not removed.
         out = new BufferedWriter(new FileWriter(tmpFile));
         while ((line = in.readLine()) != null) {
            out.write(line);
            out.newLine();
         }
         // The header is followed by plain lines rather than key=value pairs, which is what
         // loadSectionAsVector reads back.
         out.write("[" + limitsType + "]");
         out.newLine();
         for (int i = 0; i < defLimitStr.length; i++) {
            String[] defLimitDetail = defLimitStr[i].split(":");
            // An entry a:b becomes a;b followed by the color text from Utils.getColorStr. Parts
            // after the second colon are dropped.
            String outStr = defLimitDetail[0] + ";" + defLimitDetail[1] + ";" + Utils.getColorStr(colors[i]);
            out.write(outStr);
            out.newLine();
         }
         out.newLine();
         saved = true;
      }
      catch (IOException e) {
         String msg = e.getClass().getName() + ": " + e.getMessage() + "\nError: Writing of default section " + limitsType + " in options file " + settingsfile;
         System.err.println(msg);
         logger.severe(msg);
      }
      finally {
         try {
            out.close();
            in.close();
            // Copies back only after a complete write; the temporary file is then deleted.
            if (saved)
               IOFileHandler.copyFile(tmpFile, settingsfile);
            File nf = new File(tmpFile);
            nf.delete();
            System.out.println("Default limit section '"+limitsType+"' in file " + settingsfile + " successfully saved.");
            logger.info("Default limit section '"+limitsType+"' in file " + settingsfile + " successfully saved.");
         }
         catch (Exception e) {
            System.err.println("ERROR: Default limit section in file " + settingsfile + " not successfully saved!");
            logger.severe("ERROR: Default limit section in file " + settingsfile + " not successfully saved!");
         }
      }
   }   
   
   
   /**
    * Changes memory only; saveSettings writes the key createDataYearDir.
    */
   public void setCreateDataYearDir(boolean createDataYearDir) {
      this.createDataYearDir = createDataYearDir;
   }

   /**
    * Sets the static value returned by getDataDirectory. settingsfile is not rebuilt, and the
    * constructor resets dataDir to the user path.
    */
   public void setDataDirectory(String dataDirectory) {
      Settings.dataDir = dataDirectory;
   }

   /**
    * Changes only userHome; settingsDir, dataDir and the ini path stay as they were.
    */
   public void setUserDirectory(String userDirectory) {
      this.userHome = userDirectory;
   }

   /**
    * Copies the list into a new Vector and sets actActivity to the first activity flagged default.
    * With no default, actActivity is unchanged, and avsType is never updated here. Nothing is
    * saved until saveActivities.
    */
   public void setActivities(Vector<Activity> activities) {
      this.activities = new Vector<Activity>(activities.subList(0, activities.size()));
      for (int i = 0; i < activities.size(); i++) {
         Activity act = activities.elementAt(i);
         if (act.isDefaultActivity()) {
            this.actActivity = act.getName();
            break;
         }
      }
   }

   /**
    * Copies the list and sets actCategory to the first default category. saveCategories writes
    * them.
    */
   public void setCategories(Vector<Category> argCategories) {
      this.categories = new Vector<Category>(argCategories.subList(0, argCategories.size()));
      for (int i = 0; i < argCategories.size(); i++) {
         Category cat = argCategories.elementAt(i);
         if (cat.isDefaultCategory()) {
            this.actCategory = cat.getName();
            break;
         }
      }
   }

   /**
    * Returns a new Vector of the equipments whose activity equals the argument exactly. The
    * EquipData objects are shared with the main list.
    */
   public Vector<EquipData> getEquipments(String activity) {
      Vector<EquipData> actEqList = new Vector<EquipData>();
      Iterator<EquipData> it = equipments.iterator();
      while (it.hasNext()) {
         EquipData ed = it.next();
         if (ed.getActivity().equals(activity)) {
            actEqList.add(ed);
         }
      }
      return actEqList;
   }

   /**
    * Copies the colors into a new Vector. saveColors writes them as color1 upward.
    */
   public void setColors(Vector<Color> colors) {
      this.colors = new Vector<Color>(colors.subList(0, colors.size()));
   }

   public void setActActivity(String actActivity) {
      this.actActivity = actActivity;
   }

   public void setActCategory(String actCategory) {
      this.actCategory = actCategory;
   }

   public void setTraceLevel(int traceLevel) {
      this.traceLevel = traceLevel;
   }

   public void setAvsType(int avsType) {
      this.avsType = avsType;
   }

   public void setDefaultTrainArea(String defaultTrainArea) {
      this.defaultTrainArea = defaultTrainArea;
   }

   /**
    * The window setters store the caller's object and save History at once. A later loadHistory
    * changes that same object in place through setLocation or setSize.
    */
   public void setCdmLocation(Point cdmLocation) {
      Settings.cdmLocation = cdmLocation;
      saveHistory();
   }

   public void setCdmSize(Dimension cdmSize) {
      Settings.cdmSize = cdmSize;
      saveHistory();
   }

   public void setCteLocation(Point cteLocation) {
      Settings.cteLocation = cteLocation;
      saveHistory();
   }

   public void setCteSize(Dimension cteSize) {
      Settings.cteSize = cteSize;
      saveHistory();
   }

   public void setBxpLocation(Point bxpLocation) {
      Settings.bxpLocation = bxpLocation;
      saveHistory();
   }

   public void setBxpSize(Dimension bxpSize) {
      Settings.bxpSize = bxpSize;
      saveHistory();
   }

   public void setGpsLocation(Point gpsLocation) {
      Settings.gpsLocation = gpsLocation;
      saveHistory();
   }

   public void setGpsSize(Dimension gpsSize) {
      Settings.gpsSize = gpsSize;
      saveHistory();
   }

   public void setProfileLocation(Point profileLocation) {
      Settings.profileLocation = profileLocation;
      saveHistory();
   }

   public void setProfileSize(Dimension profileSize) {
      Settings.profileSize = profileSize;
      saveHistory();
   }

    public void setPicLocation(Point picLocation) {
      Settings.picLocation = picLocation;
      saveHistory();
   }

   public void setPicSize(Dimension picSize) {
      Settings.picSize = picSize;
      saveHistory();
   }

   
   
   /**
    * The cdm directory and extension setters save History right after each change.
    */
   public void setCdmImpDir(String cdmImpDir) {
      Settings.cdmImpDir = cdmImpDir;
      saveHistory();
   }

   public void setCdmExpDir(String cdmExpDir) {
      Settings.cdmExpDir = cdmExpDir;
      saveHistory();
   }

   public void setCdmExpExt(String cdmExpExt) {
      Settings.cdmExpExt = cdmExpExt;
      saveHistory();
   }

   public void setCdmImpExt(String cdmImpExt) {
      Settings.cdmImpExt = cdmImpExt;
      saveHistory();
   }

   public void setCdmRawDir(String cdmRawDir) {
      Settings.cdmRawDir = cdmRawDir;
      saveHistory();
   }

   public void setCcDevSerialPort(String serialPort) {
      this.serialPort = serialPort;
   }

   /**
    * Looks up the CCDevice for the new name so device and ccDevice stay in step. The value is
    * written by saveSettings.
    */
   public void setCcDevName(String device) {
      this.device = device;
      this.ccDevice = (CCDevice) CCDeviceManager.getCCDeviceList().get(device);
   }

   public String getCcDevName() {
      return device;
   }

   public CCDevice getCcDevice() {
      return ccDevice;
   }

   public void setCcDevice(CCDevice ccDevice) {
      this.ccDevice = ccDevice;
   }

   public String getCcDevSerialPort() {
      return serialPort;
   }

   public boolean isCreateDataYearDir() {
      return createDataYearDir;
   }

   /**
    * Returns dataDir as it is; both branches give the same value, null included.
    */
   public String getDataDirectory() {
      if (dataDir == null) {
         return null;
      }
      else {
         return dataDir;
      }
   }

   public String getUserDirectory() {
      return userHome;
   }

   /**
    * Returns the live vector, so changes made by callers show up here at once. saveActivities
    * writes them.
    */
   public Vector<Activity> getActivities() {
      return activities;
   }

   public Vector<Category> getCategories() {
      return categories;
   }

   /**
    * Builds a new list of names in the order of the activities vector.
    */
   public Vector<String> getActivityNames() {
      Vector<String> result = new Vector<String>();
      Iterator<Activity> it = activities.iterator();
      while (it.hasNext()) {
         Activity act = it.next();
         result.add(act.getName());
      }
      return result;
   }

   public Vector<String> getCategoryNames() {
      Vector<String> result = new Vector<String>();
      Iterator<Category> it = categories.iterator();
      while (it.hasNext()) {
         Category cat = it.next();
         result.add(cat.getName());
      }
      return result;
   }

   public Vector<Color> getColors() {
      return colors;
   }

   public String getActActivity() {
      return actActivity;
   }

   public String getActCategory() {
      return actCategory;
   }

   public int getTraceLevel() {
      return traceLevel;
   }

   public int getAvsType() {
      return avsType;
   }

   public String getDefaultTrainArea() {
      return defaultTrainArea;
   }

   /**
    * True only in a run that created the default settings file.
    */
   public boolean isCreateDefaultIni() {
      return createDefaultIni;
   }

   /**
    * These getters return the shared static objects. Changing a returned Point or Dimension
    * changes the setting without saving History.
    */
   public Point getCdmLocation() {
      return cdmLocation;
   }

   public Dimension getCdmSize() {
      return cdmSize;
   }

   public Point getCteLocation() {
      return cteLocation;
   }

   public Dimension getCteSize() {
      return cteSize;
   }

   public Point getBxpLocation() {
      return bxpLocation;
   }

   public Dimension getBxpSize() {
      return bxpSize;
   }

   public Point getGpsLocation() {
      return gpsLocation;
   }

   public Dimension getGpsSize() {
      return gpsSize;
   }

   public Point getProfileLocation() {
      return profileLocation;
   }

   public Dimension getProfileSize() {
      return profileSize;
   }

   public Point getPicLocation() {
      return picLocation;
   }

   public Dimension getPicSize() {
      return picSize;
   }

   public String getProfileDir() {
      return profileDir;
   }

   public String getCdmImpDir() {
      return cdmImpDir;
   }

   public String getCdmExpDir() {
      return cdmExpDir;
   }

   public String getCdmExpExt() {
      return cdmExpExt;
   }

   public String getCdmImpExt() {
      return cdmImpExt;
   }

   public String getCdmRawDir() {
      return cdmRawDir;
   }

   /**
    * @return liefert settingsDlgLocation
    */
   public Point getSettingsDlgLocation() {
      return settingsDlgLocation;
   }

   /**
    * @param settingsDlgLocation setzt settingsDlgLocation.
    */
   public void setSettingsDlgLocation(Point settingsDlgLocation) {
      // The settings dialog setters save History at once, like the other window setters.
      Settings.settingsDlgLocation = settingsDlgLocation;
      saveHistory();
   }

   /**
    * @return liefert settingsDlgSize
    */
   public Dimension getSettingsDlgSize() {
      return settingsDlgSize;
   }

   /**
    * @param settingsDlgSize setzt settingsDlgSize.
    */
   public void setSettingsDlgSize(Dimension settingsDlgSize) {
      Settings.settingsDlgSize = settingsDlgSize;
      saveHistory();
   }
   
   /**
    * @return liefert settingsDlgDividerLocation
    */
   public int getSettingsDlgDividerLocation() {
      return settingsDlgDividerLocation;
   }

   /**
    * @param settingsDlgDividerLocation setzt settingsDlgDividerLocation.
    */
   public void setSettingsDlgDividerLocation(int settingsDlgDividerLocation) {
      Settings.settingsDlgDividerLocation = settingsDlgDividerLocation;
      saveHistory();
   }
   

   /**
    * @return liefert userLanguage
    */
   public String getUserLanguage() {
      return userLanguage;
   }

   /**
    * @param userLanguage setzt userLanguage.
    */
   public void setUserLanguage(String userLanguage) {
      // Stored for saveSettings. The Localizer is not rebuilt, so the new language takes effect
      // when a Settings object is next constructed.
      Settings.userLanguage = userLanguage;
   }

   /**
    * @return the isSkinLFEnabled
    */
   public boolean isSkinLFEnabled() {
      return isSkinLFEnabled;
   }

   /**
    * @param isSkinLFEnabled the isSkinLFEnabled to set
    */
   public void setSkinLFEnabled(boolean isSkinLFEnabled) {
      Settings.isSkinLFEnabled = isSkinLFEnabled;
   }

   /**
    * @return the skinLFThemepack
    */
   public String getSkinLFThemepack() {
      return skinLFThemepack;
   }

   /**
    * @param skinLFThemepack the skinLFThemepack to set
    */
   public void setSkinLFThemepack(String skinLFThemepack) {
      Settings.skinLFThemepack = skinLFThemepack;
   }


   /**
    * @return the lookAndFeel
    */
   public String getLookAndFeel() {
      return lookAndFeel;
   }

   /**
    * @param lookAndFeel the lookAndFeel to set
    */
   public void setLookAndFeel(String lookAndFeel) {
      Settings.lookAndFeel = lookAndFeel;
   }

   public String getIconset() {
      return iconset;
   }

   public void setIconset(String iconset) {
      Settings.iconset = iconset;
   }
   
   public String getBackgroundlogo() {
      return backgroundlogo;
   }

   public void setBackgroundlogo(String backgroundlogo) {
      Settings.backgroundlogo = backgroundlogo;
   }


   /**
    * @return the httpProxyUseProxy
    */
   public boolean isHttpProxyUseProxy() {
      return httpProxyUseProxy;
   }

   /**
    * @param httpProxyUseProxy the httpProxyUseProxy to set
    */
   public void setHttpProxyUseProxy(boolean httpProxyUseProxy) {
      Settings.httpProxyUseProxy = httpProxyUseProxy;
   }

   /**
    * @return the httpProxyHost
    */
   public String getHttpProxyHost() {
      return httpProxyHost;
   }

   /**
    * @param httpProxyHost the httpProxyHost to set
    */
   public void setHttpProxyHost(String httpProxyHost) {
      Settings.httpProxyHost = httpProxyHost;
   }

   /**
    * @return the httpProxyPort
    */
   public String getHttpProxyPort() {
      return httpProxyPort;
   }

   /**
    * @return the httpProxyPort as int
    */
   public int getHttpProxyPortAsInt() {
      // Parses the stored text each call. Text such as 8080 gives 8080, and an empty or
      // non-numeric port throws NumberFormatException.
      return Integer.parseInt(httpProxyPort);
   }

   /**
    * @param httpProxyPort the httpProxyPort to set
    */
   public void setHttpProxyPort(String httpProxyPort) {
      Settings.httpProxyPort = httpProxyPort;
   }

   /**
    * @return the httpProxyAuthentifyAtProxy
    */
   public boolean isHttpProxyAuthentifyAtProxy() {
      return httpProxyAuthentifyAtProxy;
   }

   /**
    * @param httpProxyAuthentifyAtProxy the httpProxyAuthentifyAtProxy to set
    */
   public void setHttpProxyAuthentifyAtProxy(boolean httpProxyAuthentifyAtProxy) {
      Settings.httpProxyAuthentifyAtProxy = httpProxyAuthentifyAtProxy;
   }

   /**
    * @return the httpProxyUser
    */
   public String getHttpProxyUser() {
      return httpProxyUser;
   }

   /**
    * @param httpProxyUser the httpProxyUser to set
    */
   public void setHttpProxyUser(String httpProxyUser) {
      Settings.httpProxyUser = httpProxyUser;
   }

   /**
    * @return the httpProxyPassword
    */
   public String getHttpProxyPassword() {
      return httpProxyPassword;
   }

   /**
    * @param httpProxyPassword the httpProxyPassword to set
    */
   public void setHttpProxyPassword(String httpProxyPassword) {
      // Stored as given; saveSettings encodes it before writing.
      Settings.httpProxyPassword = httpProxyPassword;
   }

   /**
    * @return the activateBackup
    */
   public boolean isActivateBackup() {
      return activateBackup;
   }

   /**
    * @param activateBackup the activateBackup to set
    */
   public void setActivateBackup(boolean activateBackup) {
      Settings.activateBackup = activateBackup;
   }

   /**
    * @return the backupInterval
    */
   public int getBackupInterval() {
      return backupInterval;
   }

   /**
    * @param backupInterval the backupInterval to set
    */
   public void setBackupInterval(int backupInterval) {
      Settings.backupInterval = backupInterval;
   }

   /**
    * @return the startsSinceLastBackup
    */
   public int getStartsSinceLastBackup() {
      return startsSinceLastBackup;
   }

   /**
    * @param startsSinceLastBackup the startsSinceLastBackup to set
    */
   public void setStartsSinceLastBackup(int startsSinceLastBackup) {
      // Saves History at once, so the counter survives even if the program does not save again.
      Settings.startsSinceLastBackup = startsSinceLastBackup;
      saveHistory();
   }

   /**
    * @return the altThreshold
    */
   public int getAltThreshold() {
      return altThreshold;
   }

   /**
    * @param altThreshold the altThreshold to set
    */
   public void setAltThreshold(int altThreshold) {
      Settings.altThreshold = altThreshold;
   }

   /**
    * @return the settingsDlgExpandedState
    */
   public Vector<String> getSettingsDlgExpandedState() {
      return settingsDlgExpandedState;
   }

   /**
    * @param settingsDlgExpandedState the settingsDlgExpandedState to set
    */
   public void setSettingsDlgExpandedState(Vector<String> settingsDlgExpandedState) {
      // Stores the caller's Vector itself and saves History, which joins the names with
      // semicolons.
      Settings.settingsDlgExpandedState = settingsDlgExpandedState;
      saveHistory();
   }

   
   
   /**
    * @return the userBrowser
    */
   public String getUserBrowser() {
      return userBrowser;
   }

   /**
    * @param userBrowser the userBrowser to set
    */
   public void setUserBrowser(String userBrowser) {
      Settings.userBrowser = userBrowser;
   }

   
   // Getters for Single Units

   public boolean showUnitHM() {
      // The unit getters return the fields unchanged; saveSettings uses them to write the showUnit
      // keys.
      return unitHM;
   }

   public boolean showUnitCC() {
      return unitCC;
   }

   public boolean showUnitMaxHM() {
      return unitMaxHM;
   }

   public boolean showUnitStartHM() {
      return unitStartHM;
   }

   public boolean showUnitMaxSPD() {
      return unitMaxSPD;
   }

   public boolean showUnitHF() {
      return unitHF;
   }

   public boolean showUnitMaxHF() {
      return unitMaxHF;
   }

   public boolean showUnitTemp() {
      return unitTemp;
   }

   public boolean showUnitWeight() {
      return unitWeight;
   }
   public boolean showUnitAVPow(){
      return unitAVPow;
   }
  
   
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
	/**
	 * Besides returning the flag, this updates state. When the stored tabWelId is below 400 it
	 * turns the welcome tab on, sets the id to 400 and returns true. The change is kept in memory
	 * and reaches the file with a later saveSettings.
	 */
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
	
    /**
     * Each tab setter saves the whole Settings section right away.
     */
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
    /**
     * The unit and attachment setters change memory only; nothing is stored until the next
     * saveSettings.
     */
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
    /**
     * The diagram setters save the whole Settings section after every change.
     */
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
    /**
     * Picture display options are optional Settings keys. Their setters save at once.
     */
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
    /**
     * Saves History at once, because markerVisible lives in the History section.
     */
    public void setMarkerVisible(boolean markerVisible) {
        this.markerVisible = markerVisible;
        saveHistory();
    }
    public boolean[] getSeriesVisible() {
        return seriesVisible;
    }
    /**
     * Stores the caller's array without copying or saving. saveHistory writes it later, and
     * loadHistory writes into that same array.
     */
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
    /**
     * Returns the same folder name as DEFAULT_USER_DIR as a literal.
     */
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
    /**
     * The biker setters change memory only; saveBiker writes them to the Biker section.
     */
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
    /**
     * Copies the names into a new Vector. It does not change the equipments data list.
     */
    public void setEquipment(Vector<String> equipment) {
        this.equipment = new Vector<String>(equipment.subList(0, equipment.size()));
    }
    /**
     * The limit setters store the caller's Vector itself; saveLimits writes them.
     */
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
    /**
     * These setters fill the pulsemin and pulsemax values, not hfMin and hfMax.
     */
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
    /**
     * Returns the live list, already sorted with the default equipment first by loadEquipments.
     */
    public Vector<EquipData> getEquipments() {
        return equipments;
    }
    /**
     * Copies the list into a new Vector; the EquipData objects are shared with the caller.
     */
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
    /**
     * Taken from DalvaTec.VERSION when the class is initialised; saveSettings writes it as
     * bxpVersion.
     */
    public static Version getBxpVersion() {
        return bxpVersion;
    }
    public boolean isBxpStable () {
        return isBxpStable;
    }
    /**
     * Returns null until a Settings object has been constructed, because only the constructor path
     * assigns local.
     */
    public static Localizer getLocal() {
        return local;
    }
    public static String getCopyright() {
        return "(c) 2004-2025";
    }
	public String getGpsImpExt() {
		return gpsImpExt;
	}
	/**
	 * Shared with setImpGpsDir; both save History at once.
	 */
	public void setGpsImpExt(String gpsImpExt) {
		Settings.gpsImpExt = gpsImpExt;
        saveHistory();
	}
	public static int getDistThreshold() {
		return distThreshold;
	}
	/**
	 * A static setter that only changes memory; saveSettings writes distThreshold.
	 */
	public static void setDistThreshold(int v) {
		distThreshold = v;
	}
    /**
     * Returns the own cache path when caching is on and the path is not empty, and the tile
     * provider otherwise. For example, with ownCacheOn true and an empty cache path, the provider
     * is returned.
     */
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
    /**
     * The GPS viewer setters change memory only; saveGPSViewer writes the section.
     */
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
    /**
     * Saves the whole Settings section at once. gpsOverlays is one of the optional keys there.
     */
    public void setGpsOverlays(String paths) {
        gpsOverlays = paths;
        saveSettings();
    }

    public String getBabelPath() {
        return babelPath;
    }

    /**
     * The gpsbabel setters change memory only; saveGPSBabel writes them.
     */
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
	// Returns the live vector that saveDiagramSettings writes.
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
    /**
     * Saves the Settings section at once, where showGPSTrackDirections is an optional key.
     */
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
	// Changes memory only; the next saveHistory writes profileExt.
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

    /**
     * The web access setters change memory only; saveWebAccesss writes them.
     */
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
    
    /**
     * The field length setters change the static values only; saveFieldLengths writes all 17.
     */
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
    /**
     * Sets both combo values together and saves the Settings section at once.
     */
    public void setLastActComboValues(String lastActComboValue, String lastCategories) {
	Settings.lastActComboValue = lastActComboValue;
	Settings.lastActComboValue2 = lastCategories;
	// Settings sichern
        saveSettings();
    }

    public float getOpacityReport() {
	return opacityReport;
    }
    /**
     * The opacity setters change memory only; saveSettings writes the values.
     */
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

    /**
     * The calendar setters change memory only; saveSettings writes these optional keys.
     */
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
    /**
     * Changes memory only; saveBiker writes bikerLapTime.
     */
    public void setBikerLapTime(int bikerLapTime) {
	this.bikerLapTime = bikerLapTime;
    }
    
    /**
     * The chart color setters change memory only; saveColors writes every named chart color.
     */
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
    
    /**
     * Returns the live list, ordered from oldest to newest.
     */
    public List<String> getLastFiles() {
	return lastFiles;
    }
    /**
     * Stores the caller's list itself without saving. loadHistory later clears and refills that
     * same list.
     */
    public void setLastFiles(List<String> lastFiles) {
	this.lastFiles = lastFiles;
    }
    /**
     * Moves a file to the newest position. With 10 entries and a new file, index 0 is dropped and
     * the new name is appended, so the list stays at 10. Reopening a listed file removes it first,
     * leaving 9 entries, so nothing else is dropped.
     */
    public void updateLastFiles(String filename) {
	// Neuberechnung der letzten Dateien
	// Den Eintrag löschen (doppelt möglich)
	lastFiles.remove(filename);
	// Wenn die Größe über 10 Einträge wächst, den ältesten Eintrag entfernen
	if (lastFiles.size() >= 10) {
	    // Pos 0 enthält immer den ältesten Eintrag
	    lastFiles.remove(0);
	}
	// The newest name goes at the end; saveHistory writes it as lastFile_1.
	lastFiles.add(filename);
	// Liste speichern
	saveHistory();
    }

    public int getDefaultFontSize() {
	return defaultFontSize;
    }

    /**
     * Changes memory only; saveSettings writes defaultFontSize.
     */
    public void setDefaultFontSize(int defaultFontSize) {
	Settings.defaultFontSize = defaultFontSize;
    }

    public boolean isFieldFixedLen() {
	return fieldFixedLen;
    }
    /**
     * Changes the static flag only; saveSettings writes fieldFixedLen.
     */
    public void setFieldFixedLen(boolean fieldFixedLen) {
	Settings.fieldFixedLen = fieldFixedLen;
    }
}  // Klasse Settings
