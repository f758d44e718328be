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
  private String serialPort = "COM1";
  private CCDevice ccDevice = (CCDevice)CCDeviceManager.getCCDeviceList().get(device);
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
  private static String profileExt = "tur";
  private static String impDir;
  private static String impGpsDir;
  private static String picDir;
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
  private static int gpsviewerIconHeight = 17;
  /* Url to provide map container or host name for caching tiles, e.g.: http://tile.openstreetmap.org */
  private static String gpsviewerTileProvider = "http://tile.openstreetmap.org";
  /* User API key for some providers */
  private static String gpsviewerTileProviderKey = "";
  /* Start position for default map center */
  private static double gpsviewerHomeLat = 50.23270;
  private static double gpsviewerHomeLon = 8.45685;
  /* Color and width of track line */
  private static Color gpsviewerLineColor = Color.magenta;
  /* Color of overlay background */
  private static Color gpsviewerOverlayColor = Color.blue;
  private static int gpsviewerLineWidth = 4;
  /* Color to mark the actual track point */
  private static Color gpsviewerTrackPtColor = Color.black;
  /* Own cache directory for downloading map files, if cache is true. */
  private static String gpsviewerOwnCache = "file:///home/user/tile";
  private static boolean gpsviewerOwnCacheOn = false;
  /* Comma seperated list with more overlay pictures */
  private static String gpsOverlays = "";
  
  /* GPS device settings */ 
  private static int    gpsdevice = 0;	//Edge 705
  private static String gpsbackupdir = "Edge705";
  private static String gpspcdrive = "h:";
  private static String gpstargetformat = "tcx";
  private static String gpsEleType = "srtm3";
  private static String gpsgeouser = "demo";
  private static String gpsgisserver = GIS_SERVER;
  private static boolean showGPSTrackDirections = false;
  private static boolean showPixMaxSize = false;
  private static int showPixTime = 2;
  
  /* Path, port, device name and way point suffix for gpsbabel */
  private static String babelPath = "gpsbabel";
  private static String babelPort = "/dev/ttyUSB0";
  private static String babelDevice = "garmin";
  private static String babelName = "track";
  
  /* Web access for upload and download tracks for bxpweb portal */
  private static String webDomain = "http://localhost/bxpportal/";
  private static String webUsername = "";
  private static String webPassword = "";
  private static String webUploadScript = "bxpupload.php";
  private static String webDownloadScript = "showtracklist.php?type=Tracks&username=";
  private static String webToursname = "export.dat";
  private static int webSyncmode = 0;

  /* Commands to hide and show a virtual keyboard if available */
  private static String keyboardOff = "/usr/bin/tiitoo-keyboard-toggle-daemon.sh off";
  private static String keyboardOn = "/usr/bin/tiitoo-keyboard-toggle-daemon.sh on";
  
  /*
   * Field lengths for the data columns in the file dialog.
   */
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

  /*
   * Unit enable/disable switches, a simple boolean for each column available.
   */ 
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

  /*
   * Attachment field enable/disable switches, a simple boolean for each
   * column available.
   */
  private boolean fieldAttachProfile = true;
  private boolean fieldAttachTrack = true;
  private boolean fieldAttachDocu = true;
  private boolean fieldProfile = true;
  private boolean fieldTrack = true;
  private boolean fieldDocu = true;
  private int tabWelId = ActualId;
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

  /*
   * Attributes for calendar settings
   */
  private boolean calendarShowDst = true;
  private boolean calendarShowThumb = true;
  private boolean calendarShowTitle = true;
  private boolean calendarShowMaintenance = true;
  private boolean calendarShowPlan = true;

  /* Transparency values for reports and checklist in systrem menu */
  private float opacityReport = 0.9f;
  private float opacitySystem = 0.9f;
  private float opacityOthers = 0.9f;
  private boolean opacityMenu = false;

  /*
   * Save position and size of different dialog screens
   * cdm: Cycle Data Manager / cte: Cycle Track Editor / gpsViewer: GPS Viewer impport/export as tcx
   */
  /* Cycle data manager screen position and size */
  private static Point cdmLocation = new Point(screenWidth / 2 - 399, screenHeight / 2 - 299);
  private static Dimension cdmSize = new Dimension(799, 599);
  private static String cdmImpDir;
  private static String cdmExpDir;
  private static String cdmRawDir;
  private static String cdmImpExt = "cdm";
  private static String cdmExpExt = "cdm";
	/* Extension of gps files to import */
  private static String gpsImpExt = "tcx";
  /* Cycle track editor screen position and size */
  private static Point cteLocation = new Point(screenWidth / 2 - 399, screenHeight / 2 - 299);
  private static Dimension cteSize = new Dimension(799, 599);
  /* BXP main screen position and size */
  private static Point bxpLocation = new Point(screenWidth / 2 - 499, screenHeight / 2 - 349);
  private static Dimension bxpSize = new Dimension(999, 699);
  /* GPS viewer screen position and size */
  private static Point gpsLocation = new Point(screenWidth / 2 - 250, screenHeight / 2 - 300);
  private static Dimension gpsSize = new Dimension(500, 600);
  /* Profile screen position and size */
  private static Point profileLocation = new Point(screenWidth / 2 - 350, screenHeight / 2 - 250);
  private static Dimension profileSize = new Dimension(700, 500);
  /* Picture screen position and size */
  private static Point picLocation = new Point(screenWidth / 2 - 400, screenHeight / 2 - 300);
  private static Dimension picSize = new Dimension(800, 600);
  /* Parameter settings dialog screen position, size and divider location */
  private static Point settingsDlgLocation = new Point(screenWidth / 2 - 299, screenHeight / 2 - 149);
  private static Dimension settingsDlgSize = new Dimension(749, 549);
  private static int settingsDlgDividerLocation = 200;
  private static Vector<String> settingsDlgExpandedState = new Vector<String>();
 
  /* Default number of colors */
  private final int colorNum = 16;

  /* Flag for creating default ini file */
  private boolean createDefaultIni = false;

  /* User language with default abbreviation */
  private static String userLanguage = "de";

  /* Look & Feel skin as default */
  private static boolean isSkinLFEnabled = false;
  private static String skinLFThemepack;
  private static int defaultFontSize = 12;
  private static String lookAndFeel = UIManager.getSystemLookAndFeelClassName();
  /* Default and external icon theme set (tango png icons) */
  private static String iconset = "tangoicons.ini";
  /* User defined background logo picture */
  private static String backgroundlogo;
  
  /* Default values for internet access over a proxy server */
  private static boolean httpProxyUseProxy = false;
  private static String httpProxyHost = "";
  private static String httpProxyPort = "81";
  private static boolean httpProxyAuthentifyAtProxy = false;
  private static String httpProxyUser = "";
  private static String httpProxyPassword = "";

  /* Last selected activity and category from activity panel */ 
  private static String lastActComboValue = "";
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
  private List<String>lastFiles = new ArrayList<String>();

  /* file handler for static text settings */
  private IniFileHandler iniFile;

  /* Names list of available equipments */
  private Vector<String> equipment = new Vector<String>();
  /* Separated equipments parts */
  private Vector<EquipData> equipments = new Vector<EquipData>();

  /* Actual biker weight and height */
  private int bikerWeight = 80;
  private int bikerHeight = 184;
	
  /* Credentials of selected biker */
  private String firstname = "Max";
  private String lastname = "Mustermann";
  private String birthday = "01.01.1970";
  private String homelocation = "Home";
  private String club = "My Club";
	
  /* Selected biker minimum and maximum pulse and lap time */
  private int bikerHfMin = 60;
  private int bikerHfMax = 180;
  private int bikerLapTime = 360;
  
  /* Target min and max pulse */
  private int hfMin = 120;
  private int hfMax = 160;
	private boolean showHF = false;
  
  private final String bxpIniFile = "dalvatec.ini";
  private Hashtable<String, String> biker = new Hashtable<String,String>();
  
  /* Categories for pulse and speed limit with color */
  private Vector<String> limitsPulseTrain = new Vector<String>();
  private Vector<String> limitsPulseStat  = new Vector<String>();
  private Vector<String> limitsSpeed      = new Vector<String>();
  private Vector<String> limitsGrad       = new Vector<String>();
  private Vector<String> limitsPower      = new Vector<String>();

  /*
   * Chart colors used in BXP.
   */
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
  /* Colors for the gps track profile */
  private Color chartColorAlt2Low = UIColors.ColorEarthAlpha192;
  private Color chartColorAlt2High = UIColors.ColorPeakAlpha192;
  private Color chartColorAlt2Line = UIColors.ColorEarth;
  
  /* Separator to separate equipment name from manufacturer */
  public final char EQUIPSEP = '/';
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
      argUserpath = getUserHomeBxp( );
    }
     
    /* Initialize default settings file name */
    settingsfile = bxpIniFile;

    /* Initialize all default paths (we will set later the path from ini settings data) */
    this.userHome = argUserpath;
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
    this.skinLFThemepack ="";
    
    /* From default directory, read last stored settings first (for example language).
       Create an ini handler and set language for local usage from ini settings */
    readSettingsIniFile( );
    
    /* Create themepack directory if it does not exist. */
    themepacksDir = settingsDir + File.separator + "themepacks";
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
    try
    {
      IniFileHandler iniFile = new IniFileHandler(argIniFilename);
			Hashtable<String, String>settingsData = iniFile.loadSection("Settings");
      
			/* Use the user language if it is set */
			if (settingsData.containsKey("userLanguage")) {
				local = new Localizer ( new Locale(settingsData.get("userLanguage").toString()) );
				return;
			}
            
      String msg = "Key userLanguage from: " + argIniFilename + " not available. Use default local.";  
      System.err.println(msg);
      logger.severe(msg);

    }
    catch (Exception e)
    {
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

    File iniFile = new File(settingsfile);

    /* Create new ini file with default values if dalvatec.ini not exists. */
    if (!iniFile.exists())
    {
      local = new Localizer ( Locale.getDefault() );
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
		String dir = System.getProperty("user.home") + File.separator
						  + DEFAULT_USER_DIR;
		return dir;
		
  } // getUserHomeBxp( )

  
  /**
   * Read data with iniFile handler from ini file and load all sections.
   */
  public void readSettings()
	{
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
      System.err.println(settingsfile + " not available yet...");
      logger.info(settingsfile+" not available yet...");
    }
    catch (Exception exc)
    {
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
  boolean isAvail = false;
  boolean isMigrated = false;
  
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
  
  for (Iterator<String> it = activityData.keySet().iterator(); it.hasNext();) {
    /* Read each activity and store it to activities vector */
    String actName = (String)it.next();   
    String actValue = (String)activityData.get(actName);

    /* Old format: entry starts with 0 or 1, migrate it to the new format. */
    if ( actValue.startsWith("0") | actValue.startsWith("1")) {
      String def = actValue.startsWith("1")? "true":"false";
      String avs = actValue.startsWith("0", 2)? "km/h":"min/km";
      /* Take target km and hm from options ini file if available */
      String targetKM = "5000";
      String targetHM = "50000";
      try {
        IniFileHandler optionsIniFile = new IniFileHandler("options.ini");
        Hashtable<String,String>biker = optionsIniFile.loadSection("Biker");
        if ( biker.containsKey("dist") )  { targetKM = (String)biker.get("dist").toString(); }   
        if ( biker.containsKey("alt") )   { targetHM = (String)biker.get("alt").toString(); }
      } catch (Exception exc) {  }
      String targets = actValue.startsWith("0", 2)? targetKM + ";"+ targetHM +";50":"1000;10000;50";
      /* Rebuild activity value in the new format */
      actValue = def + ";" + avs + ";" + targets;
      activityData.put(actName, actValue);
      isMigrated = true;
    }

    Activity actEntry = new Activity(actName, actValue);

    /* Default activity found, set actual activity and average vel. speed type */
    if (actEntry.isDefaultActivity() ) {
      actActivity = actName;
      avsType = actEntry.isAvsTypeKmh() == true ? 0: 1;     
    }
    activities.addElement(actEntry);
    isAvail = true;
	}

  /* If no activities found, add default activity to ini with default values. */
  if (! isAvail) {
    
    activityData.put(actActivity, "true;km/h;5000;50000;50");
    activities.addElement(new Activity(actActivity, "true;km/h;5000;50000;50"));
    
    saveActivities () ;
    
  } // if
    
  /* Save all activities to ini after migration */
  if (isMigrated) {
    /* Delete the migrated target values from options ini */
    try {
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
  for (Iterator it = activities.iterator(); it.hasNext();) {
    Activity act = (Activity)it.next();
    if (act.getName().equals(argActivityName)) {
      return act;
    }
  } // for
  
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
  for (Iterator it = activities.iterator(); it.hasNext();) {
    Activity act = (Activity)it.next();
    if (act.getName().equals(argActivityName)) {
      return act.isAvsTypeKmh() == true ? 0 : 1;
    }
  } // for

  return 0;
} // getActivityAVSType()

}  // Klasse Settings
