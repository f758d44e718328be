package de.dalvatec.pictureviewer;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.picture.Picture;
import de.dalvatec.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This panel shows a list of pictures with the exif data's as thumbnails. The user
 * can select one picture to show, edit or remove it. With a button the
 * user can upload pictures.
 *
 */
public class ThumbsPanel extends ManagerPanel
{
  private static final long serialVersionUID = 1616256345371545265L;

  private static final int ShowAction     = 0;
  private static final int RemoveAction   = 1;
  private static final int EditAction     = 2;
  private static final int UploadAction   = 3;
  private static final int ExitAction     = 4;
  private static final int OrderAction    = 5;
  private static final int OpenAction     = 6;

  private JScrollPane         thumbsScroller;   /**< The scroller panel for the picture list. */
  private Vector<PictureEntry> thumbs;          /**< The thumbs images and exif data's. */
  public  static  int         copyFrom;     /**< Save the number of the copy picture. */
  public  static  int         copyTo;       /**< Save the number of the target picture. */

  /**
   * Create the thumbs panel and add all entries.
   *
   * @param argParent   the parent frame
   * @param argPane     the tabbed pane
   * @param model       the data model
   * @param touchOptimized   true if the control should be touch optimized
   */
  public ThumbsPanel(JFrame argParent, JTabbedPane argPane, PictureDataModel model, boolean touchOptimized)
  {
    super(argParent, argPane, model, touchOptimized);

    this.setLayout(new BorderLayout());
    this.thumbsScroller = new JScrollPane();
    this.thumbs = new Vector<PictureEntry>();

    argPane.addChangeListener(new PaneAction());

    JButton openBut = new JButton(
        local.getBundleStr("picture.button.open"), new ImageIcon(local.getImageURL("open-file-small"))
        );
    openBut.addActionListener(new ButtonAction(OpenAction));

    JButton uploadBut = new JButton(
        local.getBundleStr("picture.button.upload"), new ImageIcon(local.getImageURL("import-file-small"))
        );
    uploadBut.addActionListener(new ButtonAction(UploadAction));

    JButton exitBut = new JButton(
        local.getBundleStr("picture.button.exit"), new ImageIcon(local.getImageURL("application-exit-small"))
        );
    exitBut.addActionListener(new ButtonAction(ExitAction));

    JButton orderBut = new JButton(
        local.getBundleStr("picture.button.order"), new ImageIcon(local.getImageURL("refresh-small"))
        );
    orderBut.addActionListener(new ButtonAction(OrderAction));

    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
    buttonPanel.add(openBut);
    buttonPanel.add(uploadBut);
    buttonPanel.add(orderBut);
    buttonPanel.add(exitBut);

    add(buttonPanel, BorderLayout.NORTH);
    add(thumbsScroller, BorderLayout.CENTER);
  }

  /**
   * Update all thumbs and create the panel with the updated pictures.
   */
  public void updateThumbs()
  {
    if (thumbs.size() > model.getPictureSize())
      thumbs.removeAllElements();

    for (int t = 0; t < model.getPictureSize(); t++)
    {
      if (t >= thumbs.size())
        thumbs.add(new PictureEntry(model.getPictureAt(t)));
      else
      {
        PictureEntry picEntry = thumbs.elementAt(t);
        picEntry.updateEntry();
        thumbs.setElementAt(picEntry, t);
      }
    }

    updateThumbsPanel();
  }

  public void updateThumbsPanel()
  {
    FormLayout layout = new FormLayout("left:300px:grow, 1dlu, left:300px:grow, 5dlu", "");
    DefaultFormBuilder builder = new DefaultFormBuilder(layout);
    for (int i = 0; i<thumbs.size(); i+=2)
    {
      if (i+1 < thumbs.size())
        builder.append(thumbs.elementAt(i), thumbs.elementAt(i+1));
      else
        builder.append(thumbs.elementAt(i));
    }

    thumbsScroller.getViewport().add(builder.getPanel());
  }

  /**
   * The layout control for the picture properties. One panel contains one
   * picture and the exif data.
   *
   */
  public class PictureEntry extends JPanel
  implements MouseMotionListener, MouseListener
  {
    private static final long serialVersionUID = 1616256345996145265L;

    private Picture picture; /**< Save the picture and exif data. */
    private JLabel       filename;
    private JLabel       pictInfo;
    private JLabel       exifData;
    private JLabel       desc;

    /**
     * Create the layout control for one picture.
     *
     * @param argPicture    The picture with thumbnail and exif data.
     */
    public PictureEntry(Picture argPicture)
    {
      super();

      this.picture = argPicture;

      JLabel imageLabel = new JLabel(picture.getThumb());

      addMouseMotionListener(this);
      addMouseListener(this);

      FormLayout layout = new FormLayout(
          "2dlu, left:140px:grow, 2dlu, left:160:grow, 1dlu, left:18px, left:18px, left:18px, 2dlu",
          "pref, 1dlu, pref, 1dlu, pref, pref, 5dlu"
          );
      CellConstraints cc = new CellConstraints();

      this.setLayout(layout);

      this.add(imageLabel, cc.xywh(2, 1, 1, 5));
      this.filename = createLabel("");
      this.pictInfo = createLabel("");
      this.exifData = createLabel("");
      this.desc     = createLabel("");

      updateEntry();

      this.add(this.filename, cc.xyw(4, 1, 5));
      this.add(this.pictInfo, cc.xy(4, 3));
      this.add(this.exifData, cc.xyw(4, 5, 5));

      this.add(Utils.createRadioButton(
          local.getImageString("find-file-small"), "picture.button.show",
          new ButtonAction(ShowAction, this)), cc.xy(6, 3));
      this.add(Utils.createRadioButton(
          local.getImageString("edit-file-small"),  "picture.button.edit",
          new ButtonAction(EditAction, this)), cc.xy(7, 3));
      this.add(Utils.createRadioButton(
          local.getImageString("delete-file-small"),  "picture.button.remove",
          new ButtonAction(RemoveAction, this)), cc.xy(8, 3));

      this.add(desc, cc.xyw(2, 6, 7));
    }

    public Picture getPicture()
    {
      return picture;
    }

    public int getPicIdx()
    {
      return ThumbsPanel.this.thumbs.lastIndexOf(this);
    }

    /**
     * Update the exif data and the picture thumbnail.
     */
    public void updateEntry()
    {
      this.filename.setText("<html><body><b>"+picture.getImageFilename()+"</b></body></html>");

      String imgDim = "";
      if ( (picture.getExifData().getWidth().length() > 0)
          && (picture.getExifData().getHeight().length() > 0) )
      {
        imgDim = picture.getExifData().getWidth()+"x"+picture.getExifData().getHeight()+" Px.";
      }

      this.pictInfo.setText("<html><body>"+picture.getExifData().getDateAndTime()+"<br>"+imgDim+"</body></html>");

      String exifstr = "<html><body>"+local.getBundleStr("picture.label.noexif")+"<br> </body></html>";
      if (picture.getExifData().isAvailable())
        exifstr = "<html><body><b>"+picture.getExifData().getModel()+"</b><br>" +
            picture.getExifData().getExposure()+" / "+picture.getExifData().getFnum() +
            "</body></html>";

      this.exifData.setText(exifstr);

      String descstr = "<html><body>";
      if (picture.getImageDesc().length() == 0)
        descstr += local.getBundleStr("picture.label.nodesc");
      else
        descstr += picture.getImageDesc();

      descstr += "</body></html>";

      this.desc.setText(descstr);

      TitledBorder b = new TitledBorder(new EtchedBorder(), picture.getImageName());
      b.setTitleColor(Color.black);
      setBorder(b);
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
      changeView(getPicIdx());
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
      setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      ThumbsPanel.copyFrom = getPicIdx();
    }

    @Override
    public void mouseDragged(MouseEvent e)
    {
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      if ( (ThumbsPanel.copyFrom >= 0)
          && (ThumbsPanel.copyFrom != ThumbsPanel.copyTo) )
      {
        if (movePicture(ThumbsPanel.copyFrom, ThumbsPanel.copyTo))
        {
          PictureEntry fromEntry = thumbs.elementAt(ThumbsPanel.copyFrom);
          thumbs.removeElementAt(ThumbsPanel.copyFrom);
          thumbs.insertElementAt(fromEntry, ThumbsPanel.copyTo);

          updateThumbsPanel();
        }
      }
    }

    @Override
    public void mouseMoved(MouseEvent e)
    {
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
    }

    @Override
    public void mouseEntered(MouseEvent e)
    {
      ThumbsPanel.copyTo = getPicIdx();
    }
  }


  /**
   * This class save the action type and the picture entry and execute the
   * correct action method.
   *
   */
  class ButtonAction extends AbstractAction {
    private static final long serialVersionUID = 3187266653412225123L;

    int no;               /**< The action type. */
    PictureEntry entry;   /**< The used picture. */

    /**
     * Create an action for the specific action type.
     *
     * @param argNo   the action type
     */
    ButtonAction(int argNo) {
      super("Button");
      this.no = argNo;
      this.entry = null;
    }

    /**
     * Create an action for a specific picture and an action type.
     *
     * @param argNo     the action type
     * @param argEntry  the picture entry
     */
    ButtonAction(int argNo, PictureEntry argEntry) {
      super("Button");
      this.no = argNo;
      this.entry = argEntry;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      try
      {
        if ( (no == EditAction) || (no == ShowAction) || (no == RemoveAction) )
        {
          JRadioButton but = (JRadioButton)e.getSource();
          if (but != null) but.setSelected(false);
        }
        else
        {
          JButton but = (JButton)e.getSource();
          if (but != null) but.setSelected(false);
        }
      }
      catch (Exception e1) { }

      if (no == ShowAction) { changeView(entry.getPicIdx()); }
      else if (no == OrderAction) { movePicture(); }
      else if (no == OpenAction) { if (openGalerie()) { thumbs.removeAllElements(); updateThumbs(); } }
      else if (no == UploadAction) { if (uploadPicture()) { updateThumbs(); } }
      else if (no == ExitAction)   { parent.dispose(); }
      else if (no == RemoveAction) { if (removePicture(entry.getPicIdx())) {
          thumbs.removeElementAt(entry.getPicIdx());
          updateThumbsPanel();
        }
      }
      else if (no == EditAction)   { if (editPicture(entry.getPicIdx())) {
          entry.updateEntry();
          thumbs.setElementAt(entry, entry.getPicIdx());
          updateThumbsPanel();
        }
      }
    }
  };

  /**
   * Detect a change from this tab item to other item.
   */
  class PaneAction implements ChangeListener {
    @Override
    public void stateChanged(ChangeEvent e) {
      if (isPaneActive(ThumbsPanel.this) ) { /* New tab is visible */
        updateThumbs();
      }
    }
  }

}
