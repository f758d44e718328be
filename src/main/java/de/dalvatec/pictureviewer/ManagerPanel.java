/*
 * Shared base for the picture manager's tab panels. It holds the main window, the tab pane, the
 * data model and one localizer shared by all instances, and it offers dialogs that change the
 * model. Each editing action (upload, edit, remove, move) changes the model and then calls
 * writePictures, so the list on disk follows every change. changeView and isPaneActive tie the
 * panel to the tab pane, where tab 0 holds the thumbnails and tab 1 the single picture.
 * setLocalizer must be called before any dialog opens, because all labels come from the static
 * localizer.
 */
package de.dalvatec.pictureviewer;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.picture.Picture;
import de.dalvatec.resource.Localizer;
import de.dalvatec.ui.BxpFileChooser;
import de.dalvatec.ui.BxpProgressBar;
import de.dalvatec.ui.InputField;
import de.dalvatec.util.PgmFileFilter;

import java.awt.Font;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Basis-Panel des PictureManagers.
 */
public abstract class ManagerPanel 
  extends JPanel {

  private static final long serialVersionUID = 4166253548567545265L;

  private JTabbedPane          pane;     /** Referenz zum JTabbedPane */
  protected JFrame             parent;   /** Referenz zum Hauptfenster */
  /**
   * Static, so one setLocalizer call serves every panel; it stays null until that call.
   */
  protected static Localizer   local;    /** Referenz zum Localizer */
  /**
   * Passed on to the file chooser's showOpenDialog, which decides its effect.
   */
  private boolean              touchOptimized; /** Konfiguration auf Touch optimiert */
  
  protected PictureDataModel   model;

  /**
   * Initialisiert das Panel.
   * 
   * @param argParent Hauptfenster
   * @param argPane JTabbedPane
   * @param argModel Daten-Model
   * @param argTouchOptimized optimiert für Screens mit Touch-Unterstützung
   */
  public ManagerPanel(JFrame argParent, JTabbedPane argPane, PictureDataModel argModel, boolean argTouchOptimized) {
    super();
    
    parent = argParent;
    pane = argPane;
    model = argModel;
    touchOptimized = argTouchOptimized;
  }
  
  /**
   * Wechselt die Ansicht.
   */
  protected void changeView() {
    // Uses picture 0 when the switch goes to tab 1.
    changeView(0);
  }
  
  /**
   * Wechselt die Ansicht.
   * 
   * @param idx Index
   */
  protected void changeView(int idx) {
    // Without a tab pane there is nothing to switch, so the call does nothing.
    if (pane == null) return;
    // From tab 0, the picture at idx becomes current and tab 1 is shown; from any other tab, the
    // view returns to tab 0. For example, changeView(4) on the thumbnail tab selects picture 4 and
    // opens tab 1.
    if (pane.getSelectedIndex() == 0) {
      // Vom Klein - Bild in das große Bild wechseln
      model.setActualPic(idx);
      pane.setSelectedIndex(1);
    } 
    else pane.setSelectedIndex(0);    
  }

  /**
   * Lädt Bilder und fügt diese in die Galerie-Liste ein.
   * 
   * @return boolean erfolgreich oder nicht
   */
  protected boolean uploadPicture() {
    BxpFileChooser dialog = new BxpFileChooser(model.getFilepath());
    PgmFileFilter impFilter = new PgmFileFilter();
    impFilter.addExtension("jpg");
    impFilter.addExtension("JPG");
    impFilter.setDescription(local.getBundleStr("picture.label.pictures"));
    dialog.addChoosableFileFilter(impFilter);
    dialog.setMultiSelectionEnabled(true);
    
    // Only an approved dialog leads to loading; cancelling returns false.
    if (dialog.showOpenDialog(this, touchOptimized) == JFileChooser.APPROVE_OPTION) {
      try {
      File[] files = dialog.getSelectedFiles();
      String clname;
      Picture pic;
      int pos;
      int i;
      int count = 0;
      // One progress step per selected file, placed at the main window's origin. Here parent must
      // be set, unlike in openGalerie.
      BxpProgressBar progressBar = new BxpProgressBar(parent, parent.getX(), parent.getY(), local.getBundleStr("picture.label.wait"), "0 %", null, 400, 60, 350, 15);
      progressBar.setMaximum(files.length);
      progressBar.setValue(0);
      
      for (i = 0; i < files.length; i++) {
        clname = files[i].getCanonicalPath();
        progressBar.setValue(i+1);
        // Integer percent of the files handled so far; with 3 files the steps are 33, 66 and 100.
        progressBar.setString(String.valueOf((i+1)*100/files.length) + " %");
        progressBar.updateGraphic();

        // The canonical path must contain the gallery directory and be longer than that directory
        // plus a separator. Otherwise an error is shown and the loop stops, and pictures already
        // added stay in the model.
        pos = clname.indexOf(model.getFilepath());
        if ((pos < 0) || (clname.length() <= (model.getFilepath().length()+1))) {
          progressBar.disposeProgressBar();
          JOptionPane.showMessageDialog(this, local.getBundleStr("errorAbsolutePath"), "Error", JOptionPane.ERROR_MESSAGE);
          break;
        }
        // Strips the directory and the separator so the Picture gets a path relative to the
        // gallery; for example, /g/trip/a.jpg with directory /g becomes trip/a.jpg.
        clname = clname.substring(model.getFilepath().length()+1, clname.length());

        // Bitte nur gleiche Extender (jpg/JPG) verwenden !
        if ((clname.indexOf(".jpg") < 0) && (clname.indexOf(".JPG") < 0) &&
            (clname.indexOf(".JPEG") < 0) && (clname.indexOf(".jpeg") < 0)){
          // Reached when none of the four JPEG endings occurs anywhere in the relative name. The
          // loop stops, and earlier files stay added.
          progressBar.disposeProgressBar();
          JOptionPane.showMessageDialog(this, local.getBundleStr("picture.error.format"), "Error", JOptionPane.ERROR_MESSAGE);
          break;
        }

        pic = new Picture(model.getFilepath(), clname);
        model.addPicture(pic);
        count++;
      }
      progressBar.disposeProgressBar();
      // The list is written only when at least one picture was added, which includes a loop that
      // stopped early.
      if (count > 0) {
        model.writePictures();
        return true;
      }
      else return false;
      
      } catch (Exception e) { e.printStackTrace(); return false; }
    }
    return false;
  }
  
  /**
   * Läd eine Galerie.
   * 
   * @return boolean erfolgreich oder nicht
   */
  protected boolean openGalerie() {
    BxpFileChooser dialog = new BxpFileChooser(model.getFilepath());
    PgmFileFilter impFilter = new PgmFileFilter();
    impFilter.addExtension("xml");
    impFilter.addExtension("XML");
    impFilter.setDescription(local.getBundleStr("picture.label.galerie"));
    dialog.addChoosableFileFilter(impFilter);
    dialog.setMultiSelectionEnabled(false);
    
    if (dialog.showOpenDialog(this, touchOptimized) == JFileChooser.APPROVE_OPTION) {
      try {
      String clname;
      clname = dialog.getSelectedFile().getCanonicalPath();
      BxpProgressBar progressBar = null;
      // The progress bar is optional here and is skipped when no main window is set.
      if (parent != null) {
        progressBar = new BxpProgressBar(parent, parent.getX(), parent.getY(), local.getBundleStr("picture.label.wait"), "0 %", null, 400, 60, 350, 15);
        progressBar.setValue(0);
      }
      // In PictureData this replaces the whole list with the file's contents, resets the current
      // index and disposes of the bar when done.
      model.readPictures(clname, progressBar);
      return true;
      
      } catch (Exception e) { e.printStackTrace(); return false; }
    }
    return false;
  }
  
  /**
   * Nimmt den Namen und die Beschreibung auf.
   * 
   * @param idx Bild-Index
   * @return boolean
   */
  protected boolean editPicture(int idx) {
    Picture pic = model.getPictureAt(idx);
    InputField picName = new InputField(pic.getImageName(), 30);
    InputField picDesc = new InputField(pic.getImageDesc(), 60);
    JLabel label1 = createLabel(local.getBundleStr("picture.label.name"));
    JLabel label2 = createLabel(local.getBundleStr("picture.label.desc"));
    Object[] message = new Object[1];

    // Labels are right-aligned in an 80-wide column and the name field gets 160; the description
    // spans columns 3 and 4, 280 in total.
    FormLayout layout = new FormLayout(
        "right:80, 1dlu, left:160, left:120, 2dlu",  // columns
        "pref, 2dlu, pref, 1dlu"); // rows
    CellConstraints cc = new CellConstraints();
    JPanel panel = new JPanel(layout);
    panel.add(label1, cc.xy   (1,  1));
    panel.add(picName, cc.xy   (3,  1));
    
    panel.add(label2, cc.xy   (1,  3));
    panel.add(picDesc, cc.xyw   (3,  3, 2));
      
    message[0] = panel;
    int ret = JOptionPane.showConfirmDialog(parent, message, local.getBundleStr("picture.button.edit"), JOptionPane.OK_CANCEL_OPTION);
    // On OK, both texts are stored back into the same Picture, set at idx and saved. Cancelling
    // leaves the picture unchanged.
    if (ret == JOptionPane.OK_OPTION) {
      pic.setImageName(picName.getText());
      pic.setImageDesc(picDesc.getText());
      model.setPictureAt(pic, idx);
      model.writePictures();
      return true;
    }
    return false;
  }
  
  /**
   * Entfernt ein Bild.
   * 
   * @param idx Bild-Index
   * @return boolean
   */
  protected boolean removePicture(int idx) {
    Object[] message = new Object[1];
    message[0] = new JLabel(local.getBundleStr("picture.label.removepicture"));
    int ret = JOptionPane.showConfirmDialog(parent, message, local.getBundleStr("picture.button.remove"), JOptionPane.YES_NO_OPTION);
    if (ret == JOptionPane.YES_OPTION) {
      model.removePictureAt(idx);
      model.writePictures();
      // Keeps the current index inside the list. With 3 pictures and picture 2 current, removing
      // one leaves 2 pictures and moves the index to 1; removing the only picture gives -1.
      if (model.getActualPic() >= model.getPictureSize()) model.setActualPic(model.getActualPic()-1);
      return true;
    }
    return false;
  }
  
  /**
   * Verschiebt ein Bild.
   * 
   * @return boolean
   */
  protected boolean movePicture() {
    Object[] message = new Object[1];
    message[0] = new JLabel(local.getBundleStr("picture.label.movedesc"));
    JOptionPane.showConfirmDialog(parent, message, local.getBundleStr("picture.button.order"), JOptionPane.OK_CANCEL_OPTION);
      return false;
  }
  
  /**
   * Verschiebt ein Bild.
   * 
   * @param fromIdx
   * @param toIdx
   * @return boolean
   */
  protected boolean movePicture(int fromIdx, int toIdx) {
    // Rejects indexes outside the list and moves onto the same place, so nothing is written in
    // those cases.
    if ((fromIdx < 0) || (fromIdx >= model.getPictureSize()) ||
        (toIdx < 0) || (toIdx >= model.getPictureSize()) ||
        (fromIdx == toIdx)) return false;
    
    Picture pic = model.getPictureAt(fromIdx);
    // Removal comes first, so toIdx refers to the shortened list: [A,B,C] moved from 0 to 2 gives
    // [B,C,A], and from 2 to 0 gives [C,A,B].
    model.removePictureAt(fromIdx);
    
    model.insertPictureAt(pic, toIdx);
    
    model.writePictures();
    return true;
  }
  
  /**
   * Prüft, ob das Panel aktuell ausgewählt ist.
   * 
   * @param panel
   * @return boolean
   */
  protected boolean isPaneActive(JPanel panel) {
    // Without a tab pane, every panel counts as active.
    if (this.pane == null) return true;
    // Compares by identity with the component on the selected tab.
    if ((JPanel)this.pane.getComponentAt(this.pane.getSelectedIndex()) == panel) return true;
    return false;
  }

  /**
   * Uebergibt Referenz auf Localizer.
   * 
   * @param argLocal neuer Klassenwert
   */
  public static void setLocalizer(Localizer argLocal) {
    local = argLocal;
  }

  /**
   * Uebergibt Referenz auf Hauptfenster.
   * 
   * @param argParent neuer Klassenwert
   */
  public void setParent(JFrame argParent) {
    // Replaces the window that owns later dialogs and progress bars.
    parent = argParent;
  }
  
  /**
   * Erzeugt ein Label.
   * 
   * @return JLabel
   */
  protected JLabel createLabel() {
    return createLabel("", false);
  }

  /**
   * Erzeugt ein Label.
   * 
   * @param text Label-Text
   * @return JLabel
   */
  protected JLabel createLabel(String text) {
    return createLabel(text, false);
  }

  /**
   * Erzeugt ein Label.
   * 
   * @param text Label-Text
   * @param bold true = fette Schrift
   * @return JLabel
   */
  protected JLabel createLabel(String text, boolean bold) {
    JLabel label = new JLabel(text);
    // Always 12 point; only the font name is taken from this panel.
    if (bold) label.setFont(new Font(this.getFont().getFontName(), Font.BOLD, 12));
    else label.setFont(new Font(this.getFont().getFontName(), Font.PLAIN, 12));
    return label;
  }
  
  /**
   * @return the model
   */
  public PictureDataModel getModel() {
    return model;
  }
  /**
   * @param model the model to set
   */
  public void setModel(PictureDataModel model) {
    // Swaps the model used by all later actions; the new model is not reloaded here.
    this.model = model;
  }
}
