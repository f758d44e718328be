package de.dalvatec.setting;

import de.dalvatec.device.CCDevice;
import de.dalvatec.device.CCDeviceManager;
import de.dalvatec.graphic.UIColors;
import de.dalvatec.resource.Localizer;
import de.dalvatec.util.Activity;
import de.dalvatec.util.Category;
import de.dalvatec.util.EquipData;
import de.dalvatec.util.IOFileHandler;
import de.dalvatec.util.OperatingSystem;
import de.dalvatec.util.Utils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.UIManager;

public final class Settings {

   private String                   device               = "HAC4";
   private String                   serialPort         = "COM1";
   private CCDevice                 ccDevice           = (CCDevice) CCDeviceManager.getCCDeviceList().get(device);
   private boolean                  createDataYearDir  = true;
   private static String            dataDir;
   private String                   userHome;
   private static int               altThreshold       = 3;
   private static String            userBrowser        = "Default";
   private static boolean           activateBackup     = false;
   private static int               backupInterval     = 5;
   private static int               startsSinceLastBackup = 0;

   private Vector<Activity>         activities         = new Vector<Activity>();
   private Vector<Category>         categories         = new Vector<Category>();
   private Vector<Color>            colors             = new Vector<Color>();
   private String                   actActivity        = "Bike";
   private String                   actCategory        = "Training";
   private int                      traceLevel         = 0;
   private int                      avsType            = 0;
   private String                   defaultTrainArea   = "GA2";
   private static String            profileDir;


   // Flags for showing single units
   private boolean                  unitHM             = true;
   private boolean                  unitCC             = true;
   private boolean                  unitMaxHM          = true;
   private boolean                  unitStartHM        = true;
   private boolean                  unitMaxSPD         = true;
   private boolean                  unitHF             = true;
   private boolean                  unitMaxHF          = true;
   private boolean                  unitTemp           = true;
   private boolean                  unitWeight         = true;
   private boolean                  unitAVPow          = true;
   
   // Location and sizes of CDM frame
   private static Point             cdmLocation        = new Point(screenWidth / 2 - 399, screenHeight / 2 - 299);
   private static Dimension         cdmSize            = new Dimension(799, 599);
   private static String            cdmImpDir;
   private static String            cdmExpDir;
   private static String            cdmRawDir;
   private static String            cdmImpExt          = "cdm";
   private static String            cdmExpExt          = "cdm";

   // Location and sizes of CTE dialog
   private static Point             cteLocation        = new Point(screenWidth / 2 - 399, screenHeight / 2 - 299);
   private static Dimension         cteSize            = new Dimension(799, 599);

   // Location and sizes of boxplot dialog
   private static Point             bxpLocation        = new Point(screenWidth / 2 - 499, screenHeight / 2 - 349);
   private static Dimension         bxpSize            = new Dimension(999, 699);

   // Location and sizes of GPS Chart Dialog
   private static Point             gpsLocation        = new Point(screenWidth / 2 - 250, screenHeight / 2 - 300);
   private static Dimension         gpsSize            = new Dimension(500, 600);

   // Location and sizes of Profiles dialog
   private static Point             profileLocation    = new Point(screenWidth / 2 - 350, screenHeight / 2 - 250);
   private static Dimension         profileSize        = new Dimension(700, 500);

   // Location and sizes of PictureWindow dialog
   private static Point             picLocation        = new Point(screenWidth / 2 - 400, screenHeight / 2 - 300);
   private static Dimension         picSize            = new Dimension(800, 600);
   
   // size of SettingsDialog and the location of the divider of the left tree and the right panel
   private static Point             settingsDlgLocation= new Point(screenWidth / 2 - 299, screenHeight / 2 - 149);
   private static Dimension         settingsDlgSize    = new Dimension(749, 549);
   private static int               settingsDlgDividerLocation = 200;
   private static Vector<String>    settingsDlgExpandedState = new Vector<String>();

   private boolean                  createDefaultIni   = false;
   private static String            userLanguage       = "de";
   private static boolean           isSkinLFEnabled    = false;
   private static String            skinLFThemepack;
   private static String            lookAndFeel        = UIManager.getSystemLookAndFeelClassName();                                        //Default setting
   private static String            iconset            = "tangoicons.ini";                                        //Default iconset
   private static String            backgroundlogo;

   private static boolean           httpProxyUseProxy             = false;
   private static String            httpProxyHost                 = "";
   private static String            httpProxyPort                 = "81";
   private static boolean           httpProxyAuthentifyAtProxy    = false;
   private static String            httpProxyUser                 = "";
   private static String            httpProxyPassword             = "";

   // the file name of the settings file
   private String                   settingsfile;
   private Vector<EquipData>        equipments         = new Vector<EquipData>();
     
   private static Localizer         local;
   private static Logger            logger             = Logger.getLogger(Settings.class.getName());

   private void addDefaultLimits2OptionsFile(String limitsType) {
      // bundle default limits
      String bundleKey  = "settings."+limitsType.substring(0,1).toLowerCase()+limitsType.substring(1);
      String[] defLimitStr = local.getBundleStr(bundleKey).split(";");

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
      try {
         String line = "";
         in = new BufferedReader(new FileReader(settingsfile));
         out = new BufferedWriter(new FileWriter(tmpFile));
         while ((line = in.readLine()) != null) {
            out.write(line);
            out.newLine();
         }
         out.write("[" + limitsType + "]");
         out.newLine();
         for (int i = 0; i < defLimitStr.length; i++) {
            String[] defLimitDetail = defLimitStr[i].split(":");
            String outStr = defLimitDetail[0] + ";" + defLimitDetail[1] + ";" + Utils.getColorStr(colors[i]);
            out.write(outStr);
            out.newLine();
         }
         out.newLine();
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
   
   
   public void setCreateDataYearDir(boolean createDataYearDir) {
      this.createDataYearDir = createDataYearDir;
   }

   public void setDataDirectory(String dataDirectory) {
      Settings.dataDir = dataDirectory;
   }

   public void setUserDirectory(String userDirectory) {
      this.userHome = userDirectory;
   }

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

   public Vector<Activity> getActivities() {
      return activities;
   }

   public Vector<Category> getCategories() {
      return categories;
   }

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

   public boolean isCreateDefaultIni() {
      return createDefaultIni;
   }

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
  
   
}
