package de.dalvatec.setting;

import de.dalvatec.graphic.UIColors;
import de.dalvatec.util.Activity;
import de.dalvatec.util.Category;
import de.dalvatec.util.IniFileHandler;
import de.dalvatec.util.Utils;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Klasse verwaltet Settings (Daten aus ini Datei)
 */

public final class Settings {
  private Vector<Activity> activities = new Vector<Activity>();
  private Vector<Category> categories = new Vector<Category>();
  private Vector<Color> colors = new Vector<Color>();
  private String actActivity = "Bike";
  private String actCategory = "Training";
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
  /** INI-Datei mit den Einstellungen */
  private String settingsfile;
  private Hashtable<String,String> categoryData = new Hashtable<String,String>();
  private Hashtable<String,String> colorsData = new Hashtable<String,String>();
  private IniFileHandler iniFile;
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
  private static Logger logger = Logger.getLogger(Settings.class.getName());


  public int isDefaultActivity(String argActivityName) {
    Iterator<Activity> it = activities.iterator();
    while (it.hasNext()) {
      Activity act = it.next();
      if (act.getName().equals(argActivityName))
        return act.isDefaultActivity() ? 1 : 0;
    }
    return 0;
  }


  public String getDefaultActivity() {
    Iterator<Activity> it = activities.iterator();
    while (it.hasNext()) {
      Activity act = it.next();
      if (act.isDefaultActivity())
        return act.getName();
    }
    return "Bike";
  }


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
      categoryData.put(actName, actValue);
      Category actEntry = new Category(actName, actValue);
      if (actEntry.isDefaultCategory()) {
        actCategory = actName;
      }
      categories.addElement(actEntry);
      isAvail = true;
    }

    if (!isAvail) {
      categoryData.put("Training", "true");
      categories.addElement(new Category("Training", "true"));
      categoryData.put("Race", "false");
      categories.addElement(new Category("Race", "false"));

      saveCategories();
    }
  }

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

  private void loadColors() {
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
      for (int i = 1; i <= 16; i++) {
      	String key = "color" + i;
        if (colorsData.containsKey(key)) {
          colors.add(Utils.getColor(colorsData.get(key)));
        } else {
          if (i <= iniColors.length)
            colorsData.put(key, Utils.getColorStr(iniColors[i-1]));
          else
            colorsData.put(key, "0,0,0");
          colors.add(Utils.getColor(colorsData.get(key)));
        }
      }
    }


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

    if (!isAvail) {
      try {
        iniFile.saveSection("Colors", colorsData);
      } catch (Exception e) {
        System.err.println("Error while writing Colors to: " + settingsfile);
        logger.severe("Error while writing Colors to: " + settingsfile);
      }
    }
  }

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

  private void loadFieldLengths() {
    boolean saveIt = false;

    Hashtable<String, String> fieldsData = new Hashtable<String, String>();
    try {
      fieldsData = iniFile.loadSection("FieldLengths");
    } catch (Exception e) {
      System.err.println("Error while reading FieldLengths from: " + settingsfile + ". Create default.");
      logger.info("Error while reading FieldLengths to: " + settingsfile + ". Create default.");
    }

    if (!fieldsData.containsKey("fieldLenNumber")) {
      fieldsData.put("fieldLenNumber", String.valueOf(fieldLenNumber));
      saveIt = true;
    }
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

    if (saveIt) {
      try {
        iniFile.saveSection("FieldLengths", fieldsData);
      } catch (Exception e) {
        System.err.println("Error while writing FieldLengths to: " + settingsfile);
        logger.severe("Error while writing FieldLengths to: " + settingsfile);
      }
    }
  }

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


}
