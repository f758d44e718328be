/*
 * Shows a window with a directory tree of tour and GPS track files below a root path, built in the
 * background by the SwingWorker that either constructor starts. init loads the icons, lets
 * addNodes walk the folders recursively through TurFilter, and adds a toolbar and a mouse
 * listener; the right-click popup repeats the toolbar actions. A single left click on a file reads
 * a summary with getInfoText and stores it in the node's infoText, which toString turns into the
 * row label. A double click, or the view action, passes the file path to showViewer, which opens a
 * chart or a GPS viewer. TurFilter reads the turFiles and gpsFiles flags on every call.
 */
package de.dalvatec.ui;

import de.dalvatec.filter.ImportTours;
import de.dalvatec.gps.Track;
import de.dalvatec.gps.TrackReader;
import de.dalvatec.gpsviewer.GPSViewer;
import de.dalvatec.graphic.ChartViewer;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.Tour;
import de.dalvatec.util.OperatingSystem;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileFilter;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingWorker;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Verzeichnißbaum, in dem relevante Dateien auswählbar sind.
 */
public class TourTree extends JFrame
{

  private static final long serialVersionUID = 4610103390966545265L;
  /**
   * One filter is used for everything: listing folders in addNodes and sorting file names into
   * tour or GPS kind in getInfoText, showViewer and addNodes.
   */
  private TurFilter turFilter = new TurFilter();
  private boolean turFiles = true;
  private boolean gpsFiles = true;
  private Icon iconNode;
  private Icon iconTurFile;
  private Icon iconGpsFile;
  private JTree tree;
  private JLabel information = new JLabel();
  private String rootPath;
  private String title = "Tour Browser";
  private Localizer local;
  private Settings settings;
  /**
   * When true, addNodes reads every file while building the tree; otherwise each file row shows
   * its name until it is clicked.
   */
  private boolean autoExtractInfo = false;
  private boolean touchOptimized = false;


  public TourTree(String path, Localizer local, Settings settings, boolean touchOptimized)
  {
    rootPath = path;
    this.local = local;
    this.settings = settings;
    this.touchOptimized = touchOptimized;

    // The tree is built off the calling thread; the frame only becomes visible at the end of init.
    new TourNodeThread().execute();
  }

  public TourTree(String path, Localizer local, Settings settings, String title, boolean turFiles, boolean gpsFiles, boolean autoExtractInfo, boolean touchOptimized)
  {
    this.turFiles = turFiles;
    this.gpsFiles = gpsFiles;
    rootPath = path;
    this.local = local;
    this.settings = settings;
    this.title = title;
    this.autoExtractInfo = autoExtractInfo;
    this.touchOptimized = touchOptimized;

    new TourNodeThread().execute();
  }

  /**
   * The icons must be loaded before addNodes runs, because addNodes puts iconNode, iconTurFile and
   * iconGpsFile into the nodes it creates.
   */
  private void init()
  {
    URL url = null;
    if (OperatingSystem.isWindows())
    {
      url = local.getImageURL("bxp-logo-large");
    }
    else
    {
      url = local.getImageURL("bxp-logo-small");
    }
    setIconImage((new ImageIcon(url)).getImage());

    iconNode = new ImageIcon(local.getImageURL("open-file-small"));
    iconTurFile = new ImageIcon(local.getImageURL("altitude-profile-small"));
    iconGpsFile = new ImageIcon(local.getImageURL("gps-icon-small"));

    // Passing null as parent makes the rootPath node the tree root instead of a child.
    tree = new JTree(addNodes(null, new File(rootPath)));
    tree.setCellRenderer(new TourNodeCellRenderer(iconNode));

    tree.addMouseListener(new MouseAdapter()
    {
      public void mousePressed(MouseEvent e){}
      public void mouseReleased(MouseEvent e){}
      public void mouseClicked(MouseEvent e)
      {
        // The modifiers are compared for equality, so only a plain right click opens the menu;
        // with a modifier key held, the click falls through to the code below.
        if (e.getModifiers() == InputEvent.BUTTON3_MASK)
        {
          submenu(e.getComponent(), e.getX(), e.getY());
          return;
        }

        TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());
        information.setText("");

        // Clicks on empty space, or on the root (which has no parent path), do nothing beyond
        // clearing the label.
        if (selPath==null || selPath.getParentPath()==null) return;
        TourNode ff = (TourNode)selPath.getLastPathComponent();
        TourNode fp = (TourNode)selPath.getParentPath().getLastPathComponent();

        // Folder nodes hold their full path and file nodes only their name, so for a file this
        // gives the full path. Example: folder node "tours/2010" plus file "a.gpx" gives
        // "tours/2010/a.gpx".
        String filename = fp.getFilename()+File.separator+ff.getFilename();
        // A single left click on a folder fills in summaries for its direct file children. An
        // infoText still equal to the file name marks a file not yet read.
        if (!ff.isLeaf())
        {
          if (e.getModifiers() == InputEvent.BUTTON1_MASK && e.getClickCount() == 1)
          {
            // auto. Dateiinfos ermitteln, die noch nicht gesetzt wurden
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            for (int i=0; i<ff.getChildCount(); i++)
            {
              TourNode subff = (TourNode)ff.getChildAt(i);
              if (subff!=null && subff.isLeaf() && subff.getFilename().equals(subff.getInfoText()))
              {
                // The folder's own filename is already its full path, so the child path needs no
                // further parent.
                String subfilename = ff.getFilename()+File.separator+subff.getFilename();
                subff.setInfoText(getInfoText(subfilename));
                // updateUI makes the tree measure its rows again, so longer labels are not cut
                // off.
                tree.updateUI();
              }
            }
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
          }
          return;
        }

        // A double click opens the file. A single click shows its path in the label and reads its
        // summary the first time.
        if (e.getModifiers() == InputEvent.BUTTON1_MASK && e.getClickCount() > 1)
        {
          showViewer(filename);
        }
        else if (e.getModifiers() == InputEvent.BUTTON1_MASK && e.getClickCount() == 1)
        {
          information.setText(filename);
          information.updateUI();
          if (ff.getFilename().equals(ff.getInfoText()))
          {
            ff.setInfoText(getInfoText(filename));
            tree.updateUI();
          }
        }
      }
    });

    JRadioButton but1 = new JRadioButton(new ImageIcon(local.getImageURL("application-exit-small")));
    JRadioButton but2 = new JRadioButton(new ImageIcon(local.getImageURL("zoom-in-small")));
    JRadioButton but3 = new JRadioButton(new ImageIcon(local.getImageURL("zoom-out-small")));
    JRadioButton but4 = new JRadioButton(new ImageIcon(local.getImageURL("find-file-small")));

    but1.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent actionEvent)
        {
          dispose();
        }
      }
    );

    but2.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent actionEvent)
        {
          // The radio buttons act as push buttons: they are unselected after each action so none
          // stays checked.
          expandAll();
          ((JRadioButton) actionEvent.getSource()).setSelected(false);
        }
      }
    );

    but3.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent actionEvent)
        {
          collapseAll();
          ((JRadioButton) actionEvent.getSource()).setSelected(false);
        }
      }
    );

    but4.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent actionEvent)
        {
          showSelection();
          ((JRadioButton) actionEvent.getSource()).setSelected(false);
        }
      }
    );

    but1.setToolTipText(local.getBundleStr("tourtree.exit"));
    but2.setToolTipText(local.getBundleStr("tourtree.zoomin"));
    but3.setToolTipText(local.getBundleStr("tourtree.zoomout"));
    but4.setToolTipText(local.getBundleStr("tourtree.view"));

    JPanel buttons = new JPanel();
    JLabel form = new JLabel("    ");
    buttons.setLayout(new BoxLayout(buttons, BoxLayout.X_AXIS));
    buttons.add(new JLabel(" "));
    buttons.add(but1);
    buttons.add(form);
    buttons.add(but2);
    buttons.add(but3);
    buttons.add(form);
    buttons.add(but4);
    buttons.add(form);
    buttons.add(information);
    getContentPane().add(buttons,BorderLayout.NORTH);

    JScrollPane scrollpane = new JScrollPane(tree);
    getContentPane().add(scrollpane,BorderLayout.CENTER);

    setTitle(title);
    setSize(600,400);
    setLocation(200,200);
    setVisible(true);
  }

  /**
   * Infotext aus der Datei ermitteln. Bei Fehlern wird der Dateiname verwendet.
   * @param filename Dateiname der Touren- bzw. Trackdatei
   * @return Ermittelte Infos
   */
  private String getInfoText(String filename)
  {
    String info = "";
    // The tour extensions are checked first, so ".cdm" and ".csv", which both lists contain, are
    // read as tours while tour files are enabled.
    if (turFilter.showTurFile(filename.toLowerCase()))
    {
      try
      {
        // Infos aus der Datei ermitteln
        ImportTours tur = new ImportTours(settings);
        Tour tour = tur.getTourFromImportFilter(null, filename);
        // Example: a tour named "Alpen" with distance 42.7 gives "Alpen [<start date> 42 km
        // <climb> hm]"; the distance is cut to an int, not rounded.
        info = tour.getName()+" ["+tour.getStartDate()+" "+(int)tour.getDist()+" km "+tour.getAltUp()+" hm]";
      }
      catch (Exception ex)
      {
        System.err.println("Error reading: "+filename);
        // On failure the full path is returned. It no longer equals the plain file name, so the
        // click handlers do not try to read the file again.
        info = filename;
      }
    }
    else if (turFilter.showGpsFile(filename.toLowerCase()))
    {
      try
      {
        // Infos aus der Datei ermitteln
        Track track = TrackReader.read(filename);
        info = track.getName();
        if (info == null || info.length() == 0)
          info = "Track";
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        // The climb is computed with the altitude threshold from the settings, and both distance
        // and climb are cut to ints.
        info += " ["+sdf.format(track.getDate().getTime())+" "+(int)track.getDst()+" km "+(int)track.getHm(settings.getAltThreshold())+" hm]";
      }
      catch (Exception ex)
      {
        System.err.println("Error reading: "+filename);
        info = filename;
      }
    }
    // Returns an empty string when neither filter matches, for example after a flag has been
    // switched off.
    return info;
  }


  /**
   * A new popup is built on each right click and shown at the click point. Unlike the toolbar,
   * there is no button state to reset.
   */
  private void submenu(Component comp, int x, int y)
  {
    JPopupMenu tablesub = new JPopupMenu();

    JMenuItem sub1 = new JMenuItem(local.getBundleStr("tourtree.exit"),
                                   new ImageIcon(local.getImageURL("application-exit-small")));
    JMenuItem sub2 = new JMenuItem(local.getBundleStr("tourtree.zoomin"),
                                   new ImageIcon(local.getImageURL("zoom-in-small")));
    JMenuItem sub3 = new JMenuItem(local.getBundleStr("tourtree.zoomout"),
                                   new ImageIcon(local.getImageURL("zoom-out-small")));
    JMenuItem sub4 = new JMenuItem(local.getBundleStr("tourtree.view"),
                                   new ImageIcon(local.getImageURL("find-file-small")));

    sub1.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent actionEvent)
        {
          dispose();
        }
      }
    );

    sub2.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent actionEvent)
        {
          expandAll();
        }
      }
    );

    sub3.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent actionEvent)
        {
          collapseAll();
        }
      }
    );

    sub4.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent actionEvent)
        {
          showSelection();
        }
      }
    );

    tablesub.add(sub2);
    tablesub.add(sub3);
    tablesub.addSeparator();
    tablesub.add(sub4);
    tablesub.addSeparator();
    tablesub.add(sub1);
    tablesub.show( comp, x, y );
  }


  /**
   * getRowCount is read again on each pass, so rows revealed by expanding are reached later in the
   * same loop, and the whole tree opens in one call.
   */
  private void expandAll()
  {
    for (int i=0; i<tree.getRowCount(); i++)
    {
      tree.expandRow(i);
    }
  }


  private void collapseAll()
  {
    // Starts at row 1, so the root stays open while each row below it is collapsed as the loop
    // reaches it.
    for (int i=1; i<tree.getRowCount(); i++)
    {
      tree.collapseRow(i);
    }
  }


  private void showSelection()
  {
    TreePath selPath = tree.getSelectionPath();
    // With nothing selected, or only the root, an error dialog is shown instead of opening a
    // viewer.
    if (selPath == null || selPath.getParentPath() == null)
    {
      JOptionPane.showMessageDialog(this, local.getBundleStr("tourtree.noentry"), "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }

    TourNode ff = (TourNode)selPath.getLastPathComponent();
    TourNode fp = (TourNode)selPath.getParentPath().getLastPathComponent();

    String filename = fp.getFilename()+File.separator+ff.getFilename();
    showViewer(filename);
  }


  private void showViewer(String filename)
  {
    try
    {
      // Same order as getInfoText: a name matching both lists opens the chart viewer.
      if (turFilter.showTurFile(filename.toLowerCase()))
      {
        new ChartViewer(filename, true);
      }
      else if (turFilter.showGpsFile(filename.toLowerCase()))
      {
        // Each GPS file opens its own GPSViewer window. Errors from either viewer are only
        // printed.
        GPSViewer mainProg = new GPSViewer("GPSViewer", touchOptimized);
        mainProg.initTracks(filename, null, null);
        mainProg.setVisible(true);
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }


  /**
   * Builds the subtree for dir recursively and attaches it to curTop. Entries come from turFilter,
   * are sorted without regard to case, and subfolders are added as they are met. So all subfolders
   * come before the files of that folder, and files keep the sorted order.
   */
  TourNode addNodes(TourNode curTop, File dir)
  {
    String curPath = dir.getPath();
    TourNode curDir = new TourNode(curPath, this.iconNode);
    if (curTop != null) { // should only be null at root
      curTop.add(curDir);
    }
    Vector<String> list = new Vector<String>();
    File[] tmp = dir.listFiles(turFilter);
    for (int i=0; i<tmp.length; i++)
    {
      list.addElement(tmp[i].getName());
    }
    Collections.sort(list, String.CASE_INSENSITIVE_ORDER);
    Vector<String> files = new Vector<String>();
    for (int i=0; i < list.size(); i++)
    {
      String thisObject = (String) list.elementAt(i);
      String newPath;
      // With the root ".", child paths are left without a "./" prefix.
      if (curPath.equals(".")) newPath = thisObject;
      else newPath = curPath + File.separator + thisObject;
      File newFile;
      if ((newFile = new File(newPath)).isDirectory())
        addNodes(curDir, newFile);
      else
        files.addElement(thisObject);
    }
    // Add files in sorted order...
    int fnum;

    for (fnum=0; fnum<files.size(); fnum++)
    {
      String filename = (String) files.elementAt(fnum);
      String info;
      if (autoExtractInfo)
        info = getInfoText(curPath+File.separator+filename);
      else
        info = filename;

      // The filter only lets through tour or GPS files, so every file that is not a tour gets the
      // GPS icon.
      if (turFilter.showTurFile(filename.toLowerCase()))
      {
        curDir.add(new TourNode(filename, info, iconTurFile));
      }
      else
      {
        curDir.add(new TourNode(filename, info, iconGpsFile));
      }
    }
    return curDir;
  }


  /**
   * Shows each node's own icon in place of the default folder and leaf icons. settIcon is used
   * only for non-root nodes that have no icon.
   */
  private class TourNodeCellRenderer extends DefaultTreeCellRenderer
  {
    private static final long serialVersionUID = 1557510102349153422L;
    Icon settIcon = null;

    public TourNodeCellRenderer(Icon icon)
    {
      settIcon = icon;
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int rowIndex, boolean hasFocus)
    {
      // The superclass first sets text, colours and default icons on the label it returns, and
      // this method then overrides the icon.
      JLabel label = (JLabel)super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, rowIndex, hasFocus);

      if (value instanceof TourNode)
      {
        TourNode node = (TourNode)value;

        Icon icon = node.getIcon();
        if (icon != null) label.setIcon(icon);
        else if (!node.isRoot() && settIcon!=null) setIcon(settIcon);
      }

      return label;
    }

  }


  /**
   * The user object and filename hold the path piece used to build file paths, and infoText holds
   * the label text. The two-argument constructor sets infoText to the filename, which means "not
   * read yet".
   */
  private class TourNode extends DefaultMutableTreeNode
  {
    private static final long serialVersionUID = -6738664932601010683L;
    private Icon icon;
    private String filename;
    private String infoText;

    public TourNode(String filename, Icon icon)
    {
      super(filename);
      this.icon = icon;
      this.filename = filename;
      this.infoText = filename;
    }

    public TourNode(String filename, String infoText, Icon icon)
    {
      super(filename);
      this.icon = icon;
      this.filename = filename;
      this.infoText = infoText;
    }

    public Icon getIcon()
    {
      return icon;
    }

    public String getFilename()
    {
      return filename;
    }

    public String getInfoText()
    {
      return infoText;
    }

    public void setFilename(String filename)
    {
      this.filename = filename;
    }

    public void setInfoText(String infoText)
    {
      this.infoText = infoText;
    }

    /**
     * JTree labels come from this method. Text starting with rootPath and longer than it is cut
     * after its last separator. Example: with rootPath "/t", the folder "/t/2010" shows as "2010",
     * and the failed-read path "/t/2010/a.gpx" shows as "a.gpx". The root itself is shown in full.
     */
    public String toString()
    {
      String outname = "";
      if (infoText.indexOf(rootPath)==0 && infoText.length()>rootPath.length())
      {
        int pos = infoText.lastIndexOf(File.separator);
        if (pos>0)
          outname = infoText.substring(pos+1);
        else
          outname = infoText.substring(rootPath.length()+1);
      }
      else
      {
        outname = infoText;
      }
      return outname;
    }
  }

  /**
   * Accepts a folder only if listing it with this same filter returns at least one entry, so
   * folders without matching files anywhere below are left out. A null listing, as for a folder
   * that can't be read, counts as empty.
   */
  private class TurFilter implements FileFilter
  {
    public boolean accept(File node)
    {
      if (node.isDirectory())
      {
        // This recursion scans the whole subtree once here and again when addNodes lists it.
        File[] tmp = node.listFiles(turFilter);
        if (tmp==null || tmp.length==0)
          return false;
        else
          return true;
      }

      if (showTurFile(node.getName().toLowerCase())) return true;
      if (showGpsFile(node.getName().toLowerCase())) return true;
      return false;
    }


    /**
     * Callers pass names already in lower case, so ".TUR" matches too.
     */
    public boolean showTurFile(String filename)
    {
      if (isTurFiles())
      {
        if ((filename.endsWith(".tur")) ||
            (filename.endsWith(".cdm")) ||
            (filename.endsWith(".csv")) ||
            (filename.endsWith(".crp")) ||
            (filename.endsWith(".hrm")))
          return true;
      }
      return false;
    }


    public boolean showGpsFile(String filename)
    {
      if (isGpsFiles())
      {
        // ".cdm" and ".csv" are in this list and in the tour list, so they are accepted when
        // either flag is set.
        if ((filename.endsWith(".gpx")) ||
            (filename.endsWith(".txt")) ||
            (filename.endsWith(".tcx")) ||
            (filename.endsWith(".crs")) ||
            (filename.endsWith(".cdm")) ||
            (filename.endsWith(".csv")) ||
            (filename.endsWith(".kml")))
        return true;
      }
      return false;
    }
  }

  /**
   * Runs init in the background. Exceptions are only printed, and done does nothing.
   */
  class TourNodeThread extends SwingWorker
  {
    protected Object doInBackground()
    {
      try
      {
        init();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      return null;
    }


    protected void done()
    {
    }
  }

  public boolean isTurFiles()
  {
    return turFiles;
  }

  /**
   * The filter reads this flag on each call, so a change only affects filtering and file handling
   * done after it.
   */
  public void setTurFiles(boolean turFiles)
  {
    this.turFiles = turFiles;
  }

  public boolean isGpsFiles()
  {
    return gpsFiles;
  }

  public void setGpsFiles(boolean gpsFiles)
  {
    this.gpsFiles = gpsFiles;
  }
}
