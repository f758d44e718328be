package de.dalvatec.setting;
import de.dalvatec.device.CCDevice;
import de.dalvatec.device.CCDeviceManager;
import de.dalvatec.resource.Localizer;
import de.dalvatec.util.IniFileHandler;
import de.dalvatec.util.Utils;

import java.awt.Color;
import java.util.Hashtable;
import java.util.logging.Logger;

import javax.swing.UIManager;

public final class Settings {
    // Device settings
    private String device = "HAC4";
    private String serialPort = "COM1";
    private CCDevice ccDevice = (CCDevice) CCDeviceManager.getCCDeviceList().get(device);
    // Common settings
    private boolean createDataYearDir = true;
    private static int altThreshold = 3;
    private static int distThreshold = 0;
    private static String userBrowser = "Default";
    private static boolean checkForUpdate = false;
    private static boolean activateBackup = false;
    private static int backupInterval = 5;
    private String defaultTrainArea = "GA2";
    private boolean showGPSWaypoints = true;
    private boolean showGPSProfile = true;
    private static String gpsOverlays = "";
    private static boolean showGPSTrackDirections = false;
    private static boolean showPixMaxSize = false;
    private static int showPixTime = 2;
    // Tiitoo on-screen keyboard
    private static String keyboardOff = "/usr/bin/tiitoo-keyboard-toggle-daemon.sh off";
    private static String keyboardOn = "/usr/bin/tiitoo-keyboard-toggle-daemon.sh on";
    // Unit settings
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
    // Other fields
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
    private static boolean fieldFixedLen = false;
    // Diagram settings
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
    // Calendar settings
    private boolean calendarShowDst = true;
    private boolean calendarShowThumb = true;
    private boolean calendarShowTitle = true;
    private boolean calendarShowMaintenance = true;
    private boolean calendarShowPlan = true;
    // Transparency for dialog panels
    private float opacityReport = 0.9f;
    private float opacitySystem = 0.9f;
    private float opacityOthers = 0.9f;
    private boolean opacityMenu = false;
    // UI settings
    private static String userLanguage = "de";
    private static boolean isSkinLFEnabled = false;
    private static String skinLFThemepack;
    private static int defaultFontSize = 12;
    private static String lookAndFeel = UIManager.getSystemLookAndFeelClassName();
    private static String iconset = "tangoicons.ini";
    private static String backgroundlogo;
    // Proxy settings for internet connection
    private static boolean httpProxyUseProxy = false;
    private static String httpProxyHost = "";
    private static String httpProxyPort = "81";
    private static boolean httpProxyAuthentifyAtProxy = false;
    private static String httpProxyUser = "";
    private static String httpProxyPassword = "";
    // Remember the last activity category selection
    private static String lastActComboValue = "";
    private static String lastActComboValue2 = "notset";
    // Settings INI file settings
    private String settingsfile;
    private Hashtable<String, String> settingsData = new Hashtable<>();
    private IniFileHandler iniFile;
    // Language object
    private static Localizer local;
    // Logging
    private static Logger logger = Logger.getLogger(Settings.class.getName());

    /** Load the settings and verify their integrity */
    private void loadSettings() {
        String key;
        boolean saveIt = false;
        // Reset settings hash table
        this.settingsData.clear();
        // Read settings
        try {
            this.settingsData = iniFile.loadSection("Settings");
        } catch (Exception e) {
            System.err.println("Error while reading Settings from: "
                            + this.settingsfile
                            + ". Create default.");
            logger.info("Error while reading Settings from: "
                            + this.settingsfile
                            + ". Create default.");
            this.settingsData = new Hashtable<>();
        }
        // Settings: ccDevName
        key = "ccDevName";
        if (!this.settingsData.containsKey(key)) {
            this.settingsData.put(key, this.device);
            saveIt = true;
        }
        this.device = this.settingsData.get(key).toString();
        // Map the old CM414M device name to CM4XXM
        if (this.device.equals("CM414M") | this.device.equals("CM414M")) {
            this.device = "CM4XXM";
            this.settingsData.put(key, this.device);
            saveIt = true;
        }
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
        lookAndFeel = this.settingsData.get(key).toString();
        // Settings: defaultFontSize
        key = "defaultFontSize";
        if (!this.settingsData.containsKey(key)) {
            this.settingsData.put(key, "12");
            saveIt = true;
        }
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
}
