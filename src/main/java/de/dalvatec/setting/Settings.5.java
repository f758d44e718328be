package de.dalvatec.setting;

import de.dalvatec.util.IniFileHandler;
import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

public final class Settings
{
    private static int startsSinceLastBackup = 0;
    private static String profileDir;
    private static String profileExt = "tur";
    private static String impDir;
    private static String impGpsDir;
    private static String picDir;
    private static String expGpsDir = "tcx";
    private static String impExt = "tur";
    private static Point cdmLocation = new Point(screenWidth / 2 - 399, screenHeight / 2 - 299);
    private static Dimension cdmSize = new Dimension(799, 599);
    private static String cdmImpDir;
    private static String cdmExpDir;
    private static String cdmRawDir;
    private static String cdmImpExt = "cdm";
    private static String cdmExpExt = "cdm";
    private static String gpsImpExt = "tcx";
    private static Point cteLocation = new Point(screenWidth / 2 - 399, screenHeight / 2 - 299);
    private static Dimension cteSize = new Dimension(799, 599);
    private static Point bxpLocation = new Point(screenWidth / 2 - 499, screenHeight / 2 - 349);
    private static Dimension bxpSize = new Dimension(999, 699);
    private static Point gpsLocation = new Point(screenWidth / 2 - 250, screenHeight / 2 - 300);
    private static Dimension gpsSize = new Dimension(500, 600);
    private static Point profileLocation = new Point(screenWidth / 2 - 350, screenHeight / 2 - 250);
    private static Dimension profileSize = new Dimension(700, 500);
    private static Point picLocation = new Point(screenWidth / 2 - 400, screenHeight / 2 - 300);
    private static Dimension picSize = new Dimension(800, 600);
    private static Point settingsDlgLocation = new Point(screenWidth / 2 - 299, screenHeight / 2 - 149);
    private static Dimension settingsDlgSize = new Dimension(749, 549);
    private static int settingsDlgDividerLocation = 200;
    private static Vector<String> settingsDlgExpandedState = new Vector<String>();
    private boolean[] seriesVisible = {true, true, false, true, false, true, false};
    private boolean markerVisible = false;
    private String settingsfile;
    private List<String> lastFiles = new ArrayList<String>();
    private IniFileHandler iniFile;
    private static Logger logger = Logger.getLogger(Settings.class.getName());

    private void loadHistory()
    {
        boolean saveIt = false;
        Hashtable<String, String> historyData;
        try
        {
            historyData = this.iniFile.loadSection("History");
        }
        catch (Exception ex)
        {
            historyData = new Hashtable<String, String>();
            System.err.println("Error while reading History from: " + this.settingsfile + ". Create default.");
            logger.info("Error while reading History to: " + this.settingsfile + ". Create default.");
        }
        if (!historyData.containsKey("profileDir"))
        {
            historyData.put("profileDir", this.profileDir);
            saveIt = true;
        }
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
            historyData.put("cdmLocation", String.valueOf((int) this.cdmLocation.getX()) + "," + String.valueOf((int) this.cdmLocation.getY()));
            saveIt = true;
        }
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
        this.markerVisible = historyData.get("markerVisible").toString().equals("true");
        this.lastFiles.clear();
        for (int i = 10; i > 0; i--)
        {
            if (historyData.containsKey("lastFile_" + String.valueOf(i)))
            {
                this.lastFiles.add(historyData.get("lastFile_" + String.valueOf(i)).toString());
            }
        }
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
        for (int i = 0; i < seriesVisibleState.length; i++)
        {
            this.seriesVisible[i] = seriesVisibleState[i].equals("true");
        }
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

    public void setProfileDir(String name)
    {
        int p = name.lastIndexOf(System.getProperty("file.separator"));
        if (p > 0)
        {
            this.profileDir = name.substring(0, p);
        }
        p = name.lastIndexOf(".");
        if (p > 0)
        {
            this.profileExt = name.substring(p + 1, name.length());
        }
        this.saveHistory();
    }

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
            this.gpsImpExt = name.substring(p + 1, name.length());
        }
        this.saveHistory();
    }

    public String getImpGpsDir()
    {
        return this.impGpsDir;
    }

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
}
