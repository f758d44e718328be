/*
 * Base Swing panel that gives its subclasses shared static state (settings, localizer, tour data,
 * touch mode) plus the application singleton with its menu bar and tool bar. Navigation calls are
 * passed straight to that singleton. createExtChooser fills a JFileChooser with extension filters
 * chosen by an integer mode and can preselect one. Chart and GPS viewers are started through
 * SwingWorkers. setTouchOptimized must run before a panel is constructed, because the constructor
 * reads the flag to pick the combo height and create the shared focus listener.
 */
package de.dalvatec.core;

import de.dalvatec.cdm.CdmTourEdit;
import de.dalvatec.datamodel.TourLogsData;
import de.dalvatec.filter.ImportTours;
import de.dalvatec.gpsviewer.GPSViewer;
import de.dalvatec.graphic.ChartViewer;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.Tour;
import de.dalvatec.util.PgmFileFilter;
import de.dalvatec.util.Trace;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Calendar;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

/**
 * PANEL CORE MODULE of the BikeExperience
 **/
public class BxpPanel extends JPanel
{

  private static final long serialVersionUID = -7658736391820504809L;
  /**
   * Each panel takes the singleton when it is constructed; every delegating method below and both
   * viewer listeners go through it.
   */
  protected DalvaTec bXp = DalvaTec.getInstance();
  protected DynMenuBar menubar;
  protected DynToolBar toolbar;

  private String name;
  /**
   * Static, so all panels share it: each constructor overwrites it, and so does setSettings.
   * editProfile reads it without any panel instance.
   */
  protected static Settings settings;
  /**
   * Read once when the class loads; getLocal() instead asks Settings again on every call.
   */
  protected static Localizer local = Settings.getLocal();
  protected static TourLogsData tourdata;

  protected static boolean touchOptimized = false;
  /**
   * Starts at 12 and is raised to 16 when a panel is built in touch mode; nothing here lowers it
   * again.
   */
  protected static int ComboHeight = 12;
  /**
   * Stays null unless a panel was built in touch mode. Each such construction replaces it with a
   * listener bound to that newest panel.
   */
  protected static FocusListener focusListener = null;

  public BxpPanel(String argName, Settings argSettings)
  {
    // The token from Trace.entry must be handed to Trace.exit at the end of the constructor.
    int traceEntry = Trace.entry(2, "BxpPanel()", argName);
    this.name = argName;
    settings = argSettings;

    // Cached here because setMenuEnabled relies on both bars.
    this.menubar = bXp.getMenubar();
    this.toolbar = bXp.getToolbar();

    if (touchOptimized)
    {
      ComboHeight = 16;
      // Focus gained turns the on-screen keyboard script on and focus lost turns it off, so the
      // keyboard follows the focused component.
      focusListener = new FocusListener()
      {

        public void focusGained(FocusEvent cmp)
        {
          keybordOn();
        }

        public void focusLost(FocusEvent cmp)
        {
          keybordOff();
        }
      };
    }
    Trace.exit(traceEntry);
  }

  private void keybordOn()
  {
    // The flag is checked again here, so clearing touchOptimized later stops the script calls even
    // through a listener that already exists. Any failure to start the process is ignored.
    try
    {
      if (touchOptimized)
        Runtime.getRuntime().exec("/usr/bin/tiitoo-keyboard-toggle-daemon.sh on");
    }
    catch (@SuppressWarnings("unused") Exception e){}
  }

  private void keybordOff()
  {
    try
    {
      if (touchOptimized)
        Runtime.getRuntime().exec("/usr/bin/tiitoo-keyboard-toggle-daemon.sh off");
    }
    catch (@SuppressWarnings("unused") Exception e){}
  }

  /**
   * setup the Filefilter for the JFileChooser
   * @param chooser
   * @param mode
   */
  public static void createExtChooser(JFileChooser chooser, int mode)
  {
    // With an empty extension nothing matches in the preselection chain, so modes 2, 4 and 5
    // preselect the ovl filter. Mode 1 returns before any preselection.
    createExtChooser(chooser, mode, new String());
  }

  /**
   * setup the Filefilter for the JFileChooser
   * @param chooser
   * @param mode
   */
  public static void createExtChooser(JFileChooser chooser, int mode, String impext)
  {

    // Turning off accept-all means only the filters added below can be chosen.
    chooser.setAcceptAllFileFilterUsed(false);

    // Modes 1, 2, 4 and 5 share one set of filter objects. Mode 3 has its own branch. Any other
    // mode adds no filters at all.
    if (mode == 1 || mode == 2 || mode == 5 || mode == 4)
    {
      PgmFileFilter txtFilter = new PgmFileFilter();
      txtFilter.addExtension("txt");
      txtFilter.setDescription(local.getBundleStr("fileExt.fugawiDesc"));

      PgmFileFilter csvFilter = new PgmFileFilter();
      csvFilter.addExtension("csv");
      csvFilter.setDescription(local.getBundleStr("fileExt.csvDesc"));

      PgmFileFilter cdmFilter = new PgmFileFilter();
      cdmFilter.addExtension("cdm");
      cdmFilter.setDescription(local.getBundleStr("fileExt.cdmDesc"));

      PgmFileFilter ovlFilter = new PgmFileFilter();
      ovlFilter.addExtension("ovl");
      ovlFilter.setDescription(local.getBundleStr("fileExt.ovlDesc"));

      PgmFileFilter kmlFilter = new PgmFileFilter();
      kmlFilter.addExtension("kml");
      kmlFilter.setDescription(local.getBundleStr("fileExt.kmlDesc"));

      PgmFileFilter trkFilter = new PgmFileFilter();
      trkFilter.addExtension("trk");
      trkFilter.setDescription(local.getBundleStr("fileExt.trkDesc"));

      PgmFileFilter pwxFilter = new PgmFileFilter();
      pwxFilter.addExtension("pwx");
      pwxFilter.setDescription(local.getBundleStr("fileExt.pwxDesc"));

      PgmFileFilter fitFilter = new PgmFileFilter();
      fitFilter.addExtension("fit");
      fitFilter.setDescription(local.getBundleStr("fileExt.fitDesc"));

      PgmFileFilter gpxFilter = new PgmFileFilter();
      gpxFilter.addExtension("gpx");
      gpxFilter.setDescription(local.getBundleStr("fileExt.gpxDesc"));

      // A single filter accepts both crs and tcx files.
      PgmFileFilter crsFilter = new PgmFileFilter();
      crsFilter.addExtension("crs");
      crsFilter.addExtension("tcx");
      crsFilter.setDescription(local.getBundleStr("fileExt.crsDesc"));

      PgmFileFilter turFilter = new PgmFileFilter();
      turFilter.addExtension("tur");
      turFilter.setDescription(local.getBundleStr("fileExt.turDesc"));

      PgmFileFilter hrmFilter = new PgmFileFilter();
      hrmFilter.addExtension("hrm");
      hrmFilter.setDescription(local.getBundleStr("fileExt.hrmDesc"));

      PgmFileFilter crpFilter = new PgmFileFilter();
      crpFilter.addExtension("crp");
      crpFilter.setDescription(local.getBundleStr("fileExt.crpDesc"));

      PgmFileFilter slfFilter = new PgmFileFilter();
      slfFilter.addExtension("slf");
      slfFilter.setDescription(local.getBundleStr("fileExt.slfDesc"));

      // For example, mode 1 adds tur, hrm, crp and cdm and then returns, so it offers no GPS
      // formats and preselects nothing. Modes 4 and 5 continue with the full list below.
      if (mode == 1 || mode == 4 || mode == 5)
      {
        chooser.addChoosableFileFilter(turFilter);
        chooser.addChoosableFileFilter(hrmFilter);
        chooser.addChoosableFileFilter(crpFilter);
        if (mode == 4)
          chooser.addChoosableFileFilter(cdmFilter);
        if (mode == 1)
        {
          chooser.addChoosableFileFilter(cdmFilter);
          return;
        }
      }

      // Modes 2, 4 and 5 get this list of track formats.
      chooser.addChoosableFileFilter(gpxFilter);
      chooser.addChoosableFileFilter(ovlFilter);
      chooser.addChoosableFileFilter(txtFilter);
      chooser.addChoosableFileFilter(crsFilter);
      chooser.addChoosableFileFilter(fitFilter);
      chooser.addChoosableFileFilter(kmlFilter);
      chooser.addChoosableFileFilter(trkFilter);
      chooser.addChoosableFileFilter(csvFilter);
      chooser.addChoosableFileFilter(pwxFilter);
      chooser.addChoosableFileFilter(cdmFilter);
      chooser.addChoosableFileFilter(slfFilter);

      // These three filters are always built, but only mode 4 adds them to the chooser.
      PgmFileFilter pdbFilter = new PgmFileFilter();
      pdbFilter.addExtension("pdb");
      pdbFilter.setDescription(local.getBundleStr("fileExt.pdbDesc"));
      PgmFileFilter impdatFilter = new PgmFileFilter();
      impdatFilter.addExtension("dat");
      impdatFilter.setDescription("Import Text");
      PgmFileFilter impbakFilter = new PgmFileFilter();
      impbakFilter.addExtension("bak");
      impbakFilter.setDescription("Import Backup");

      // This second txt filter is separate from txtFilter. An impext of "txt" still preselects the
      // first txt filter, not this one.
      if (mode == 4)
      {
        PgmFileFilter imptxtFilter = new PgmFileFilter();
        imptxtFilter.addExtension("txt");
        imptxtFilter.setDescription("Import Text");

        chooser.addChoosableFileFilter(pdbFilter);
        chooser.addChoosableFileFilter(imptxtFilter);
        chooser.addChoosableFileFilter(impdatFilter);
        chooser.addChoosableFileFilter(impbakFilter);
      }

      // preselect the filter matching the given extension
      if (impext.equals("txt"))
        chooser.setFileFilter(txtFilter);
      else if (impext.equals("gpx"))
        chooser.setFileFilter(gpxFilter);
      else if (impext.equals("kml"))
        chooser.setFileFilter(kmlFilter);
      else if (impext.equals("trk"))
        chooser.setFileFilter(trkFilter);
      else if (impext.equals("fit"))
        chooser.setFileFilter(fitFilter);
      else if (impext.equals("csv"))
        chooser.setFileFilter(csvFilter);
      else if (impext.equals("cdm"))
        chooser.setFileFilter(cdmFilter);
      else if (impext.equals("crs") || impext.equals("tcx"))
        chooser.setFileFilter(crsFilter);
      else if (impext.equals("tur"))
        chooser.setFileFilter(turFilter);
      else if (impext.equals("hrm"))
        chooser.setFileFilter(hrmFilter);
      else if (impext.equals("crp"))
        chooser.setFileFilter(crpFilter);
      else if (impext.equals("pwx"))
        chooser.setFileFilter(pwxFilter);
      else if (impext.equals("slf"))
        chooser.setFileFilter(slfFilter);
      else
        chooser.setFileFilter(ovlFilter);

      // Mode 4 can override the choice above for pdb, dat and bak, in lower or upper case. The
      // chain above is case-sensitive, so "GPX" falls through to the ovl filter.
      if (mode == 4)
      {
        if (impext.equals("pdb") || impext.equals("PDB"))
          chooser.setFileFilter(pdbFilter);
        if (impext.equals("dat") || impext.equals("DAT"))
          chooser.setFileFilter(impdatFilter);
        if (impext.equals("bak") || impext.equals("BAK"))
          chooser.setFileFilter(impbakFilter);
      }

    }
    else if (mode == 3)
    {

      // Mode 3 offers only text, HTML and XML filters and does not preselect any of them.
      PgmFileFilter txtFilter = new PgmFileFilter();
      txtFilter.addExtension("txt");
      txtFilter.setDescription("Text");
      PgmFileFilter htmlFilter = new PgmFileFilter();
      htmlFilter.addExtension("htm");
      htmlFilter.addExtension("html");
      htmlFilter.setDescription(local.getBundleStr("fileExt.htmDesc"));
      PgmFileFilter xmlFilter = new PgmFileFilter();
      xmlFilter.addExtension("xml");
      xmlFilter.setDescription(local.getBundleStr("fileExt.xmlDesc"));

      chooser.addChoosableFileFilter(txtFilter);
      chooser.addChoosableFileFilter(htmlFilter);
      chooser.addChoosableFileFilter(xmlFilter);
    }

  }

  /**
   * This method and the ones below only forward to the singleton, which owns the views and
   * selection.
   */
  public void changeViewByKey(String year, String argActivity, int key)
  {
    bXp.changeViewByKey(year, argActivity, key);
  }

  public void selectByKey(String year, String argActivity, int key)
  {
    bXp.selectByKey(year, argActivity, key);
  }

  public void deselectAll()
  {
    bXp.deselectAll();
  }

  public void callTrainPlan(Calendar date)
  {
    bXp.callTrainPlan(date);
  }

  public void changeViewByDate(String name, Calendar date)
  {
    bXp.changeViewByDate(name, date);
  }

  public void saveMaintenance()
  {
    // Calls the singleton's maintenance field directly.
    bXp.maintenance.saveMaintenance();
  }

  public static String editProfile(Component parent, String filename, Localizer local)
  {

    // The import uses the static settings, so it depends on a panel having been constructed or on
    // setSettings having been called first.
    ImportTours tur = new ImportTours(settings);
    Tour tour = tur.getTourFromImportFilter(null, filename);

    try
    {
      // The editor reports back to the singleton, set as its listener. Any exception thrown while
      // building it is printed, and the method returns null instead of a key.
      CdmTourEdit cdmTE = new CdmTourEdit(tour, parent);
      cdmTE.setListener(DalvaTec.getInstance());
    }
    catch (Exception e)
    {
      e.printStackTrace();
      System.err.println("Exception in bXp Tour Edit: " + e);
      return null;
    }
    return tour.getKey();
  }

  public void showProfile(Component parent, String filename, Localizer local)
  {
    // An empty compare name makes the worker use the single-file chart constructor.
    showProfile(parent, filename, "", local);
  }

  public void showProfile(Component parent, String filename, String cmpFileName, Localizer local)
  {

    // The chart is built on a worker thread so that loading the file does not block the event
    // thread.
    new ChartViewerThread(filename, cmpFileName).execute();
    
  }
  
  class ChartViewerThread extends SwingWorker<Object, Void>
  {
    String filename;
    String cmpFileName = null;
    public ChartViewerThread(String argFilename, String argCmpFileName)
    {
      filename = argFilename;
      cmpFileName = argCmpFileName;
    }

    @Override
    protected Object doInBackground()
    {
      try
      { 
        ChartViewer prof;
        // A null or empty compare name shows one file; otherwise both files are passed in.
        if (cmpFileName == null || cmpFileName.length() == 0)
          prof = new ChartViewer(filename, true);
        else
          prof = new ChartViewer(filename,cmpFileName, true);
        prof.setListener(bXp);
      }
      catch (Exception e)
      {
        // Errors are only printed. done() is empty, so the caller gets no result and no failure
        // signal.
        e.printStackTrace();
              System.err.println("Error: ChartViewer cancelled ... ");
      }
      return null;
    }

    @Override
    protected void done()
    {
    }
    
  }

  public void showGPSTracks(Component parent, String name, String picName, String profileName, Localizer local)
  {
    new GPSViewerThread(name,picName,profileName).execute();
  }
  
  public class GPSViewerThread  extends SwingWorker<Object, Void>
  {
    String name;
    String picName;
    String profileName;
    public GPSViewerThread(String argName, String argPicName, String argProfileName)
    {
      name = argName;
      picName = argPicName;
      profileName = argProfileName;
    }

    @Override
    protected Object doInBackground()
    {
      // the viewer is built and shown on the event thread
      EventQueue.invokeLater(new Runnable()
      {
        public void run()
        {
          try
          { 
            // The viewer is told the touch mode that is current when it is built.
            GPSViewer mainProg = new GPSViewer("GPSViewer", touchOptimized);
            // Tracks are loaded only for a non-empty name; otherwise an empty viewer opens.
            if (name != null && name.length() > 0)
              mainProg.initTracks(name, picName, profileName);
            mainProg.setListener(bXp);
            mainProg.setVisible(true);
          }
          catch (Exception e)
          {
            e.printStackTrace();
                  System.err.println("Error: GPSViewer cancelled ... ");
          }
        }
      });
      return null;
    }

    @Override
    protected void done()
    {
    }
    
  }

  public static void setSettings(Settings settings)
  {
    BxpPanel.settings = settings;
  }

  /**
   * The same item name is looked up in both the menu bar and the tool bar, and both entries get
   * the same enabled state.
   */
  protected void setMenuEnabled(String item, boolean b)
  {
    this.menubar.getItemByName(item).setEnabled(b);
    this.toolbar.getItemByName(item).setEnabled(b);
  }

  public static Settings getSettings()
  {
    return settings;
  }

  public static Localizer getLocal()
  {
    // Reads Settings on every call, unlike the local field cached at class load.
    return Settings.getLocal();
  }

  public static TourLogsData getTourdata()
  {
    return tourdata;
  }

  public static void setTourdata(TourLogsData tourdata)
  {
    BxpPanel.tourdata = tourdata;
  }

  public static boolean isTouchOptimized()
  {
    return touchOptimized;
  }

  public static void setTouchOptimized(boolean touchOptimized)
  {
    // Affects panels constructed after this call, and changes at once whether the keyboard script
    // runs.
    BxpPanel.touchOptimized = touchOptimized;
  }

}
