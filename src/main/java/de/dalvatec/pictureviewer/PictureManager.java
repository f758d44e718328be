/*
 * Main window of the picture manager. It loads the gallery list named at startup into one
 * PictureData, which it shares with a thumbnail tab and a viewer tab, and it keeps window position
 * and size in Settings when those are given. Both panels get the same model object, so a change
 * made in one tab shows in the other. After the first two resize events, each further resize
 * reloads the gallery from the same file and restores the selected picture.
 */
package de.dalvatec.pictureviewer;

import de.dalvatec.picture.Picture;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.ui.BxpProgressBar;
import de.dalvatec.util.OperatingSystem;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;

/**
 * Hauptfenster des PictureManagers.
 */
public class PictureManager 
  extends JFrame {

  private static final long serialVersionUID = 4617263548567545265L;
  
  public static final int    WIDTH = 800;                      /** HauptFenster-Grundbreite */
  public static final int    HEIGHT = 600;                     /** HauptFenster-Grundhoehe */
  /**
   * Static and may be null; when it is null, position and size are neither read nor stored.
   */
  public static Settings     settings;                         /** Programm-Einstellungen */

  private PictureData           pictureData = new PictureData(); /** Picture Daten-Objekt */
  
  
  private Viewer                viewer = null;                   /** Panel fuer die Bildanzeige */
  private String                actFilename = "";                /** aktueller Dateiname */
  private Localizer             local;                           /** Referenz zum Localizer */
  /**
   * Counts resize events; ResizeListener ignores the first two.
   */
  private int                   initCount = 0;                   /** Erster Start, dann wird Init 2x aufgerufen */
  
  /**
   * Konstruktor.
   */
  public PictureManager(Localizer argLocal, Settings argSettings, String filename, boolean touchOptimized) {
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    
    settings = argSettings;
    this.setTitle(argLocal.getBundleStr("picture.title"));
    
    actFilename = filename;
    local = argLocal;
    if (settings != null) {
      setLocation(settings.getPicLocation());
      setSize(settings.getPicSize());
    }
    else {
      // Centres the default 800x600 window; on a 1920x1080 screen it lands at 560, 240.
      this.setLocation(screen.width / 2 - WIDTH/2, screen.height / 2 - HEIGHT/2);
      setSize(WIDTH, HEIGHT);
    }

    // Icon laden
    URL url;
    if (OperatingSystem.isWindows()){
      url = argLocal.getImageURL("bxp-logo-large");
    }
    else {
      url = argLocal.getImageURL("bxp-logo-small");
    }
    ImageIcon logo = new ImageIcon(url);
    this.setIconImage(logo.getImage());

    addComponentListener(new ResizeListener());
    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    
    JTabbedPane pane = new JTabbedPane();
    Picture.setCreateThumbs(true);
    // Set before the panels are built, so every ManagerPanel finds the localizer.
    ManagerPanel.setLocalizer(argLocal);
    ThumbsPanel thumbsPanel = new ThumbsPanel(this, pane, pictureData, touchOptimized);
    viewer = new Viewer(this, pane, pictureData, touchOptimized);

    thumbsPanel.setParent(this);
    // Loads the gallery before the tabs are added, showing a progress bar owned by this frame.
    pictureData.readPictures(filename,  createProcessBar());
    
    pane.setFont(new Font(this.viewer.getFont().getFontName(), Font.BOLD, 12));  
    getContentPane().add(pane);
    pane.addTab(argLocal.getBundleStr("picture.label.thumbs"), null, thumbsPanel);  
    pane.addTab(argLocal.getBundleStr("picture.label.viewer"), null, viewer);
  }

  /**
   * Startet das Programm.
   * 
   * @param args Kommandozeilen-Parameter
   */
  public static void main(String[] args) throws IOException {
	  // the settings of the default user directory give the texts and icons to the helper classes (Utils)
	  PictureManager mainProg = new PictureManager(new Localizer(Locale.GERMAN), new Settings(null), new File("img/bxppix.xml").getCanonicalPath(), false);
	  // Closing this window ends the program.
	  mainProg.setDefaultCloseOperation(EXIT_ON_CLOSE);
	  mainProg.setVisible(true);
  }
  
  /**
   * Erzeugt einen Prozess-Bar.
   * 
   * @return Prozess-Bar
   */
  public BxpProgressBar createProcessBar() {
    // The bar starts at this frame's top-left corner.
    BxpProgressBar progressBar = new BxpProgressBar(this, getX(), getY(), local.getBundleStr("picture.label.wait"), "0 %", null, 400, 60, 350, 15);
    progressBar.setValue(0);
    return progressBar;
  }
  
  /**
   * Fenster-Objekt Listener für Größenänderungen des Hauptfensters.
   */
  class ResizeListener 
    implements ComponentListener {

    public void componentHidden(ComponentEvent evt) {} // hide
    public void componentMoved(ComponentEvent evt) { // moved
      // Every move is written to the settings when they are present.
      if (settings != null) settings.setPicLocation(getLocation()); 
    }
    public void componentShown(ComponentEvent evt) {} // show
    public void componentResized(ComponentEvent evt) {
      initCount++;
      // Skips the first two resize events and any that arrive before the viewer exists.
      if ((viewer != null) && (initCount > 2)) {
        if (settings != null) settings.setPicSize(getSize());
        int actPic = viewer.getModel().getActualPic();
        viewer.setPictureSize();
        
        // Reloading resets the current index to -1, so the index is saved before the reload and
        // restored after it.
        pictureData.readPictures(actFilename, createProcessBar());
        viewer.getModel().setActualPic(actPic);
        viewer.showPicture();
      }
    } // resize
  } // ResizeListener
}
