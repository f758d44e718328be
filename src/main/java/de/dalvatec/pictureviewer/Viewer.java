/*
 * Shows one picture of the model at a time, with its name, position, description and exif text,
 * and moves through the list with previous and next buttons that wrap around at both ends. Either
 * constructor sets the class-wide picture size, then init builds the panels once. showPicture
 * rereads the model's actual index on every call, so the only shared state is that index. Each
 * ButtonAction changes the index, or asks the model to remove or edit the picture at it, then
 * calls showPicture. The manager mode adds show, edit, remove and exit buttons and a description
 * strip, and redraws whenever its tab becomes the selected one.
 */
package de.dalvatec.pictureviewer;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.picture.Picture;
import de.dalvatec.resource.Localizer;
import de.dalvatec.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This panel displays a selected picture.
 *
 */
public class Viewer extends ManagerPanel
{
  private static final long serialVersionUID = 1618187276371545265L;

  private JLabel picture;
  private JLabel picName;
  private JLabel picDesc;
  private JLabel exifData;
  private JLabel picData;

  private static ImageIcon initIcon;
  /**
   * Subtracted from the parent frame's size in setPictureSize, so a 1024x768 frame gives a picture
   * area of 1014x618.
   */
  private static int ViewerWidth = 10;  /**< Add empty space to left and right side. */
  private static int ViewerHeight =150; /**< Add empty space to top and bottom. */
  private int actViewerWidth = ViewerWidth;
  private int actViewerHeight = ViewerHeight;

  private static final int NextAction     = 0;
  private static final int PrevAction     = 1;
  private static final int ShowAction     = 2;
  private static final int EditAction     = 3;
  private static final int RemvAction     = 4;
  private static final int ExitAction     = 5;

  /**
   * Create the viewer panel for stand alone usage.
   *
   * @param argName   the name passed to the model for reading the pictures
   * @param argLocal  the localizer for the language
   */
  public Viewer(String argName, Localizer argLocal, PictureDataModel model, int w, int h, boolean touchOptimized)
  {
    super(null, null, model, touchOptimized);

    this.model = model;
    this.actViewerWidth = w;
    this.actViewerHeight = h;
    // These static settings are made before readPictures so they are already in effect when the
    // model loads the pictures; they apply to the Picture class as a whole, not to this panel
    // alone.
    Picture.setCreateThumbs(false);
    Picture.setPicHeight(actViewerHeight);
    Picture.setPicWidth(actViewerWidth);

    ManagerPanel.setLocalizer(argLocal);
    super.setParent(null);
    this.model.readPictures(argName, null);

    init(true);

  }

  /**
   * Create the viewer in the manager mode.
   *
   * @param argParent The parent frame.
   * @param argPane   The tabbed pane for change event.
   * @param model     The data model.
   */
  public Viewer(JFrame argParent, JTabbedPane argPane, PictureDataModel model, boolean touchOptimized)
  {
    super(argParent, argPane, model, touchOptimized);

    setPictureSize();
    argPane.addChangeListener(new PaneAction());

    init(false);
  }

  public void setPictureSize()
  {
    // Needs a parent frame; the stand-alone constructor skips this method and takes its width and
    // height from the caller instead.
    actViewerWidth = parent.getWidth()-ViewerWidth;
    actViewerHeight = parent.getHeight()-ViewerHeight;
    Picture.setPicHeight(actViewerHeight);
    Picture.setPicWidth(actViewerWidth);
  }


  private void init(boolean viewerMode)
  {
    // initIcon is static, so every Viewer shares it and each call of init loads it again.
    initIcon = new ImageIcon(local.getImageURL("bxp-logo-large"));
    picture = new JLabel();
    exifData = createLabel();
    picData = createLabel();
    picName = createLabel();
    picDesc = createLabel();

    this.setLayout(new BorderLayout());

    // Column widths are fractions of the viewer width: for 1014 px this gives buttons 169, picture
    // name 405, description 608 and exif 202 px, so the top row is 405+169+405 px wide.
    int buttSize = (int)((double)actViewerWidth/6.0);
    int pictSize = (int)((double)actViewerWidth*0.4);
    int descSize = (int)((double)actViewerWidth*0.6);
    int exifSize = (int)((double)actViewerWidth*0.2);

    FormLayout layout1 = new FormLayout(
        "left:"+String.valueOf(pictSize)+"px:grow, center:"+
            String.valueOf(buttSize)+"px:grow, right:"+
            String.valueOf(pictSize)+"px:grow", "pref, 1dlu");

    FormLayout layout2 = new FormLayout(
        "left:"+String.valueOf(exifSize)+"px:grow, center:"+
            String.valueOf(descSize)+"px:grow, right:"+
            String.valueOf(exifSize)+"px:grow", "pref, 1dlu");

    CellConstraints cc     = new CellConstraints();
    // One border object is set on both the control and the description panel.
    TitledBorder    b = new TitledBorder(new EtchedBorder());
    b.setTitleColor(Color.black);

    JPanel   buttonPanel1    = new JPanel(new BorderLayout());
    buttonPanel1.setLayout(new BoxLayout(buttonPanel1, BoxLayout.X_AXIS));
    buttonPanel1.add(Utils.createRadioButton(local.getImageString("prev-large"), "picture.button.prev",
        new ButtonAction(PrevAction)));
    buttonPanel1.add(Utils.createRadioButton(local.getImageString("next-large"), "picture.button.next",
        new ButtonAction(NextAction)));

    JPanel   buttonPanel2    = new JPanel(new BorderLayout());
    // In stand-alone mode only the previous and next buttons are built, and the description strip
    // is not added.
    if (!viewerMode)
    {
      buttonPanel2.setLayout(new BoxLayout(buttonPanel2, BoxLayout.X_AXIS));
      buttonPanel2.add(Utils.createRadioButton(
          local.getImageString("search-large"), "picture.button.show",
          new ButtonAction(ShowAction)));
      buttonPanel2.add(new JLabel(" "));
      buttonPanel2.add(Utils.createRadioButton(
          local.getImageString("edit-large"), "picture.button.edit",
          new ButtonAction(EditAction)));
      buttonPanel2.add(new JLabel(" "));
      buttonPanel2.add(Utils.createRadioButton(
          local.getImageString("delete-file-large"), "picture.button.remove",
          new ButtonAction(RemvAction)));
      buttonPanel2.add(new JLabel(" "));
      buttonPanel2.add(Utils.createRadioButton(
          local.getImageString("application-exit-large"), "picture.button.exit",
          new ButtonAction(ExitAction)));
    }

    JPanel   controlPanel    = new JPanel(layout1);
    controlPanel.setBorder(b);
    controlPanel.add(picName, cc.xy(1, 1));
    controlPanel.add(buttonPanel1, cc.xy(2, 1));
    if (!viewerMode)
      controlPanel.add(buttonPanel2, cc.xy(3, 1));

    JPanel   descPanel    = new JPanel(layout2);
    descPanel.setBorder(b);
    descPanel.add(picData, cc.xy(1, 1));
    descPanel.add(picDesc, cc.xy(2, 1));
    descPanel.add(exifData, cc.xy(3, 1));


    add(controlPanel, BorderLayout.NORTH);
    add(picture, BorderLayout.CENTER);
    if (!viewerMode)
      add(descPanel, BorderLayout.SOUTH);
  }

  /**
   * Show the picture and the description. If there is no picture in the model
   * show default icon and empty texts for name, description and exif data.
   */
  public void showPicture() {
    // An index of -1 means the model has no current picture, and the else branch shows the start
    // icon with empty texts.
    if (model.getActualPic() >= 0)
    {
      picDesc.setText("<html><body>"+
          model.getPictureAt(model.getActualPic()).getImageDesc()+"</body></html>");

      // The position is shown one-based, so index 2 of 5 pictures reads "3/5".
      String picNameText = "<html><body><b>"+local.getBundleStr("picture.label.picture")+" "+
          String.valueOf(model.getActualPic()+1)+"/"+
          String.valueOf(model.getPictureSize())+": "+
          model.getPictureAt(model.getActualPic()).getImageName()+"</b><br/>"+
          model.getPictureAt(model.getActualPic()).getImageFilename()+
          "</body></html>";

      picName.setText(picNameText);

      String imgDim = "";
      if ( (model.getPictureAt(model.getActualPic()).getExifData().getWidth().length() > 0)
          && (model.getPictureAt(model.getActualPic()).getExifData().getHeight().length() > 0) )
      {
        imgDim = model.getPictureAt(model.getActualPic()).getExifData().getWidth()+"x"+
            model.getPictureAt(model.getActualPic()).getExifData().getHeight()+ " Px.";
      }

      picData.setText("<html><body>"+
          model.getPictureAt(model.getActualPic()).getExifData().getDateAndTime()+"<br>"+imgDim+
          "</body></html>");

      if (model.getPictureAt(model.getActualPic()).getExifData().isAvailable())
        exifData.setText("<html><body><b>"+
            model.getPictureAt(model.getActualPic()).getExifData().getModel()+"</b><br/>"+
            model.getPictureAt(model.getActualPic()).getExifData().getExposure()+" / "+
            model.getPictureAt(model.getActualPic()).getExifData().getFnum() +  "</body></html>");
      else
        exifData.setText(local.getBundleStr("picture.label.noexif"));

      picture.setIcon(model.getPictureAt(model.getActualPic()).getImage());
      picture.setHorizontalAlignment(SwingConstants.CENTER);
    }
    else
    {
      picture.setIcon(initIcon);
      picture.setHorizontalAlignment(SwingConstants.CENTER);
      picDesc.setText("");
      picName.setText("");
      picData.setText("");
      exifData.setText("");
    }
  }


  /**
   * This class save the action type and execute the correct action method.
   *
   */
  class ButtonAction extends AbstractAction {
    private static final long serialVersionUID = 3199991113412225123L;

    int no;               /**< The action type. */

    /**
     * Create an action for the specific action type.
     *
     * @param argNo   the action type
     */
    ButtonAction(int argNo) {
      super("Button");
      this.no = argNo;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      try
      {
        // A radio button is cleared right after its click so it acts like a push button; any
        // source that is not a JRadioButton makes the cast throw, and that is caught and ignored.
        JRadioButton but = (JRadioButton)e.getSource();
        if (but != null) but.setSelected(false);
      }
      catch (Exception e1) { }

      // Show, exit, remove and edit return here, so only previous and next reach the index
      // arithmetic and the wrap-around below.
      if (no == ShowAction) { changeView(); return; }
      else if (no == ExitAction)   { parent.dispose(); return; }
      else if (no == RemvAction)   { if (removePicture(model.getActualPic())) {
        showPicture();
      }
      return;
      }
      else if (no == EditAction)   { if (editPicture(model.getActualPic())) {
        showPicture();
      }
      return;
      }

      // The image of the picture being left is freed before the index moves, and only when that
      // index is valid.
      if ( (model.getActualPic() >= 0) && ( (no == NextAction) || (no == PrevAction) ) )
        model.getPictureAt(model.getActualPic()).freeImage();

      if (no == NextAction) { model.setActualPic(model.getActualPic()+1); }
      else if (no == PrevAction) { model.setActualPic(model.getActualPic()-1); }
      else { System.err.println("Internal: Viewer invalid ButtonAction"); return;}

      // Wraps the index: with 5 pictures, next from 4 gives 5 and becomes 0, and previous from 0
      // gives -1 and becomes 4.
      if   (model.getActualPic() >= model.getPictureSize()) { model.setActualPic(0); }
      else if (model.getActualPic() < 0) { model.setActualPic(model.getPictureSize()-1); }

      // With no pictures, the wrap above still ends at 0 or -1; forcing -1 makes showPicture take
      // its empty branch.
      if (model.getPictureSize() == 0)
        model.setActualPic(-1);

      showPicture();

    }
  };

  /**
   * Detect a change from this tab item to other item.
   */
  class PaneAction implements ChangeListener {
    @Override
    public void stateChanged(ChangeEvent e) {
      // The picture is redrawn every time this tab becomes visible, so changes made in other tabs
      // show up.
      if ( (isPaneActive(Viewer.this)) ) { /* New tab is visible */
        showPicture();
      }
    }
  }

}
