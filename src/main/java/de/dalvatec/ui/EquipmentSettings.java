/*
 * Provides a modal dialog that edits the equipment entry currently selected in a Swing list. The
 * constructor copies the list's entries and clones the selected entry, and createGui fills a
 * scrollable FormLayout form from that clone, splitting the name into a device part and an
 * application part at the last separator. okPressed validates the fields, writes them into the
 * data table of the selected list entry and renames it; the row order in createGui must match the
 * layout's row specification. cancelPressed runs for Cancel and for window closing through
 * close(), and removes the last list entry when the dialog was opened for a new equipment.
 */
package de.dalvatec.ui;

import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.Sizes;

import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.util.EquipData;
import de.dalvatec.util.PgmFileFilter;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;

/**
 * Config/Settings dialog for equipment
 */
public class EquipmentSettings extends JDialog implements WindowClosingOnEsc {
    /** width of picture shown in setting dialog */
    private final int PicWidth = 390;
    /** height of picture shown in setting dialog */
    private final int PicHeight = 260;
	/**
	 * serial version uid
	 */
	private static final long serialVersionUID = 4919282269751323179L;
	
	/** Handle to the swing list of all equipment */
	private JList equipmentList;
	/** Equipment to be configured */
	private EquipData equipment;
	/** All available settings */
	private static Settings settings;
    /** Handle to localizer */
    private static Localizer local;
	/** If a new equipment was selected */
	private boolean newEquip;
	/** All equipment */
	private Vector<EquipData> equipments;
	/** The equipment separator (app-device separator for equipment) */
	private char equipSep;
	/** The equipment device name */
	private String equipName = "";
    /** The equipment application name */
    private String equipApp = "";
	
	// UI components
	private TextFieldPanel tfName;
    /**
     * Holds the application part of the name, which okPressed joins to tfName's text with
     * equipSep.
     */
    private TextFieldPanel tfApp;
	private TextFieldPanel tfWeight;
	private TextFieldPanel tfWheelDiameter;
	private TextFieldPanel tfChainwheels;
	private TextFieldPanel tfSprockets;
	private TextFieldPanel tfInitDst;
	private TextFieldPanel tfPicture;
	/**
	 * Initial-use date, written back under the "date" key by okPressed.
	 */
	DateFieldPanel initDate;
	/**
	 * Preview label whose icon the picture "change" button replaces after a successful load.
	 */
	JLabel picture;
	private ComboBoxPanel cbActivity;
	private ComboBoxPanel cbAssignment;
	private ComboBoxPanel cbCategory;
	private SliderPanel slRollingFrictionPanel;
	private SliderPanel slAirFrictionPanel;
	private SliderPanel slAirDragXFrontfacePanel;
	private SliderPanel slMechanicalLossesPanel;
	private SliderPanel slSinCoefficientPanel;
	/**
	 * State of this box is stored as the string "true" or "false" under the "rejected" key.
	 */
	private JCheckBox cbRejected;

	/**
	 * Creates new form EquipmentSettings
	 * @param parent Handle to the dialog parent
	 * @param equipmentList Handle to the Swing list of equipment
	 * @param newEquip <code>true</code> if a new equipment was created
	 * @param equipSep The equipment separator
	 * @param settings All available settings
	 */
	public EquipmentSettings(JDialog parent, JList equipmentList, boolean newEquip, char equipSep, Settings settings) {
		// The dialog is modal, so a caller's setVisible(true) blocks until okPressed or
		// cancelPressed hides it.
		super(parent, true);
		// The static field is overwritten by each new dialog, so all instances share the most
		// recent Settings.
		EquipmentSettings.settings = settings;
		local = Settings.getLocal();
		if (newEquip) {
			setTitle(local.getBundleStr("settings.EquipmentSet.titleNew"));
		} else {
			setTitle(local.getBundleStr("settings.EquipmentSet.titleEdit"));			
		}
		this.newEquip = newEquip;
		this.equipSep = equipSep;
		// initialize components
		this.equipmentList = equipmentList;
		// backup the current equipment list; restored if Cancel is pressed
		equipments = new Vector<EquipData>();
		// Only references are copied, so the backup holds the same EquipData objects the list
		// shows; cancelPressed uses it to rebuild the list without the last entry.
		ListModel lmEquipment = equipmentList.getModel();
		for (int i = 0; i < lmEquipment.getSize(); i++) {
			EquipData equip = (EquipData)lmEquipment.getElementAt(i);
			equipments.add(equip);													
		}
		// get the current equipment and create a backup copy
		EquipData equip = (EquipData)this.equipmentList.getSelectedValue();
		// A selected entry is required here: with no selection getSelectedValue returns null and
		// clone throws a NullPointerException. createGui reads its initial values from this clone.
		equipment = (EquipData)equip.clone();
		createGui();
		UIUtils.registerForClosing(this);
		// Closing the window goes through close(), so it behaves exactly like Cancel, including
		// dropping a new entry.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
		// compute a reasonable layout size
		pack();
		// pack computes the height from the content; the width is then fixed at 380 dialog units
		// converted to pixels for this dialog's font.
		setSize(Sizes.dialogUnitXAsPixel(380, this), getHeight());
	}
	
	/**
	 * Creates the layout with JGoodies a graphical user interface
	 */
	private void createGui() {
		JPanel contentPane = (JPanel)getContentPane();
		// Columns are a 5dlu margin, a growing field column of at least 50dlu, a gap, a pref
		// column used only by the picture "change" button, and a trailing gap. Components sit on
		// odd rows; rows 25 and 31 stay empty.
		JPanel content = new JPanel();
		/* The content panel uses a FormLayout and is put into a scroll pane. */
		content.setLayout(new FormLayout(
				"5dlu, fill:50dlu:grow, 3dlu, pref, 3dlu", 
				"pref, 3dlu, " +	// title
				"pref, 3dlu, " +	// name
				"pref, 3dlu, " +	// app
				"pref, 3dlu, " +	// activity
				"pref, 3dlu, " +	// category
				"pref, 3dlu, " +	// weight
				"pref, 3dlu, " +	// wheel diameter
				"pref, 3dlu, " +	// chainwheels
				"pref, 5dlu, " +	// sprockets
				"pref, 3dlu, " +	// assignment
				"pref, 3dlu, " +	// title
				"pref, 3dlu, " +	// rolling friction
				"pref, 3dlu, " +	// (unused)
				"pref, 3dlu, " +	// title
				"pref, 3dlu, " +	// air friction
				"pref, 3dlu, " +	// (unused)
				"pref, 3dlu, " +	// title
				"pref, 3dlu, " +	// air drag
				"pref, 3dlu, " +	// Mechanical losses
				"pref, 3dlu, " +	// sin coefficient
				"pref, 3dlu, " +	// title
				"pref, 3dlu, " +	// date
				"pref, 3dlu, " +	// distance
				"pref, 3dlu, " +	// picture with "change"
				"pref, 3dlu, " +	// picture shown
				"pref, 3dlu, " +	// rejected
				"pref, 8dlu, " +	// "button bar"
				"pref, 6dlu, " +	// space to failsafe area
				"pref, 3dlu") 		// failsafe area
		);
		// DLU4_BORDER puts a margin of 4 dialog units around the whole form.
		content.setBorder(Borders.DLU4_BORDER);
		CellConstraints cc = new CellConstraints();
		// section: equipment
		content.add(DefaultComponentFactory.getInstance().createSeparator(
				UIUtils.createSeparatorLabel(local.getBundleStr("settings.EquipmentSet.equipment"))), 
				cc.xyw(1, 1, 5));
		// split the name into device name and application at the last separator
	    int pos = equipment.getName().lastIndexOf(equipSep);
		// The split uses the last separator, and only when it is past index 0. With '/' as
		// separator, "Road/Home/Garmin" gives "Road/Home" and "Garmin"; "/Garmin" gives pos 0, so
		// the whole string becomes the device name and the application stays empty.
		if (pos > 0) {
		    equipName = equipment.getName().substring(0, pos);
		    equipApp = equipment.getName().substring(pos + 1, equipment.getName().length());
		} else {
		    equipName = equipment.getName();
		    equipApp = "";
		}
	    tfName = new TextFieldPanel(local.getBundleStr("settings.EquipmentSet.name"),
	    		80, equipName);
	    content.add(tfName, cc.xy(2,3));
        tfApp = new TextFieldPanel(local.getBundleStr("settings.EquipmentSet.app"),
        		80, equipApp);
        content.add(tfApp, cc.xy(2,5));
	    // devices can be assigned to all activities or to specific activities
		int presel = settings.getActivityIdxByName(equipment.getActivity());
		// A negative index means the equipment's activity is unknown to the settings. The current
		// activity is then preselected, unless it is the "all activities" report entry, in which
		// case the first activity is chosen.
		if (presel < 0) {
			if (!settings.getActActivity().equals(local.getBundleStr("reportAllActivities"))) {
				presel = settings.getActivityIdxByName(settings.getActActivity());
			} else
				// select the first activity
				presel = 0;
		}
		cbActivity = new ComboBoxPanel(local.getBundleStr("settings.EquipmentSet.activity"), 
				80, settings.getActivities(), presel);
		content.add(cbActivity, cc.xy(2, 7));
		// category
		Vector<String> allCategories = settings.getCategoryNames();
		// The empty entry is appended last and preselected, so an equipment without a category
		// shows a blank choice; the loop below switches to an exact name match if one exists.
		allCategories.add("");
		cbCategory = new ComboBoxPanel(local.getBundleStr("settings.EquipmentSet.category"), 
				80, allCategories, allCategories.size() - 1);	// preselect empty
		content.add(cbCategory, cc.xy(2, 9));		
		if (equipment != null && equipment.getCategory() != null && equipment.getCategory().length() > 0) {
			for (int i = 0; i < allCategories.size(); i++) {
				if (allCategories.elementAt(i).equals(equipment.getCategory())) {
					cbCategory.setSelectedIndex(i);
					break;
				}
			}
		}
		// weight
	    tfWeight = new TextFieldPanel(local.getBundleStr("settings.EquipmentSet.bikeWeight"),
	    		80, String.valueOf(equipment.getMass()), settings, 2);
	    // Mass is shown via String.valueOf; okPressed parses it back with Double.parseDouble.
	    content.add(tfWeight, cc.xy(2, 11));
		// wheel diameter
	    tfWheelDiameter = new TextFieldPanel(local.getBundleStr("settings.EquipmentSet.wheelDiameter"),
	    		80, String.valueOf(equipment.getWheeldiameter()), settings, 1);
	    content.add(tfWheelDiameter, cc.xy(2, 13));
        // chainwheels
        tfChainwheels = new TextFieldPanel(local.getBundleStr("settings.EquipmentSet.chainwheels"),
                80, equipment.getChainwheels(), settings, 3);
        content.add(tfChainwheels, cc.xy(2, 15));
        // sprockets
        tfSprockets = new TextFieldPanel(local.getBundleStr("settings.EquipmentSet.sprockets"),
                80, equipment.getSprockets(), settings, 3);
        content.add(tfSprockets, cc.xy(2, 17));
        // assignment
		String[] assignments = local.getBundleStr("settings.EquipmentSet.assignmentTypes").split(";");
		// The list starts with the current assignment, then the semicolon-separated localized
		// types not already present, then an empty entry if the current one is non-empty. With
		// current "Race" and types "Race;Training" the result is ["Race", "Training", ""]; with
		// current "" it is ["", "Race", "Training"].
		Vector<String> assVec = new Vector<String>();
		// start the list with the current entry
		assVec.addElement(equipment.getAssignment());
		// create the list of assignments w/o duplicates
		for (int i = 0; i < assignments.length; i++) {
			if (!assVec.contains(assignments[i]))
				assVec.addElement(assignments[i]);
		}
		// if necessary, add an empty entry for assignment
		if (equipment.getAssignment().length() > 0)
			assVec.addElement("");
		cbAssignment = new ComboBoxPanel(local.getBundleStr("settings.EquipmentSet.assignment"),
				80, assVec, 0);
		// Editable, so the user may type an assignment that is in no list; okPressed stores
		// whatever the combo holds.
		cbAssignment.setEditable(true);
		content.add(cbAssignment, cc.xy(2, 19));		
		// rolling drag section
		content.add(DefaultComponentFactory.getInstance().createSeparator(
				UIUtils.createSeparatorLabel(local.getBundleStr("settings.EquipmentSet.rollingDrag"))), 
				cc.xyw(1, 21, 5));
		// rolling friction
		slRollingFrictionPanel = new SliderPanel("<html><body>"
                + local.getBundleStr("settings.EquipmentSet.rollingFriction") + "<br>"
                +  local.getBundleStr("settings.EquipmentSet.Bike") + " 0.007...0.0092</body></html>", 80, 0.001f, 0.01f, (float)equipment.getCrCoeff());
		// The slider spans 0.001 to 0.01 and starts at the equipment's rolling coefficient; the
		// label's HTML shows a typical bike range on a second line.
		content.add(slRollingFrictionPanel, cc.xy(2, 23));

		// air drag section
		content.add(DefaultComponentFactory.getInstance().createSeparator(
				UIUtils.createSeparatorLabel(local.getBundleStr("settings.EquipmentSet.airDrag"))), 
				cc.xyw(1, 27, 5));
		// air friction
		slAirFrictionPanel = new SliderPanel("<html><body>"
                + local.getBundleStr("settings.EquipmentSet.airFriction") + "<br>"
                +  local.getBundleStr("settings.EquipmentSet.Bike") + " 0.45...0.78</body></html>", 80, 0f, 1f, (float)equipment.getCwCoeff());
		content.add(slAirFrictionPanel, cc.xy(2, 29));

		// other section
		content.add(DefaultComponentFactory.getInstance().createSeparator(
				UIUtils.createSeparatorLabel(local.getBundleStr("settings.EquipmentSet.otherEffects"))), 
				cc.xyw(1, 33, 2));
		// air drag multiply front face
		slAirDragXFrontfacePanel = new SliderPanel(local.getBundleStr("settings.EquipmentSet.airDragXFrontface"), 80, 0f, 0.2f, (float)equipment.getCwaCoeff());
		content.add(slAirDragXFrontfacePanel, cc.xy(2, 35));
		// mechanical losses
		slMechanicalLossesPanel = new SliderPanel(local.getBundleStr("settings.EquipmentSet.mechanicalLosses"), 80, 1f, 1.1f, (float)equipment.getCmCoeff());
		content.add(slMechanicalLossesPanel, cc.xy(2, 37));
		// sin coefficient
		slSinCoefficientPanel = new SliderPanel(local.getBundleStr("settings.EquipmentSet.sinCoefficient"), 80, 0.4f, 1.4f, (float)equipment.getSinCoeff());
		content.add(slSinCoefficientPanel, cc.xy(2, 39));
		
		// life cycle section
		content.add(DefaultComponentFactory.getInstance().createSeparator(
				UIUtils.createSeparatorLabel(local.getBundleStr("settings.EquipmentSet.lifecycle"))), 
				cc.xyw(1, 41, 5));
		// The date panel gets the localizer, and okPressed reads its value back as text.
		initDate = new DateFieldPanel(local.getBundleStr("settings.EquipmentSet.initDate"), equipment.getDate(), local);
		content.add(initDate, cc.xy(2, 43));
		tfInitDst = new TextFieldPanel(local.getBundleStr("settings.EquipmentSet.initDst"),
				80, String.valueOf(equipment.getInitDst()), settings, 1);
		content.add(tfInitDst, cc.xy(2, 45));
		tfPicture = new TextFieldPanel(local.getBundleStr("settings.EquipmentSet.picture"),
				80, String.valueOf(equipment.getPicture()), settings, 0);
		content.add(tfPicture, cc.xy(2, 47));
		JButton picChange = new JButton(local.getBundleStr("settings.DirSettingsTab.change"));
		picChange.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
		        // show file choose dialog for picture selection
		        PgmFileFilter picFilter = new PgmFileFilter();
		        // The filter accepts the jpg, png and gif extensions added below.
		        picFilter.setDescription(local.getBundleStr("settings.EquipmentSet.pictures"));
		        picFilter.addExtension("jpg");	// *.jpg, *.png, *.gif
		        picFilter.addExtension("png");
		        picFilter.addExtension("gif");
		        final JFileChooser fc = new JFileChooser();
		        fc.setDialogTitle(local.getBundleStr("settings.EquipmentSet.pictures"));
		        fc.setFileFilter(picFilter);
		        fc.setApproveButtonText("Ok");
		        // start with configured directory
		        fc.setCurrentDirectory(new File(settings.getDataDirectory()));
		        // A null parent centres the chooser on the screen rather than over this dialog.
		        int retVal = fc.showOpenDialog(null);
		        if (retVal == JFileChooser.APPROVE_OPTION) {
		            final File f = fc.getSelectedFile();
		            // The absolute path goes into the text field first, so it is saved by
		            // okPressed even if the preview below fails.
		            tfPicture.setText(f.getAbsolutePath());
		            // show the new picture
		            ImageIcon pix = null;
                    try {
                        // The literals match PicWidth and PicHeight. Any exception from loading or
                        // scaling leaves pix null, and the current preview then stays unchanged.
                        pix = resize(new ImageIcon(tfPicture.getText()), 390, 260);
                        // flush releases the scaled image's cached pixel data; the icon can still
                        // repaint from the image.
                        pix.getImage().flush();
                    } catch (Exception e) {
                        pix = null;
                    }
                    try {
                        if (pix != null) {
                            picture.setIcon(pix);
                            picture.setPreferredSize(new java.awt.Dimension(PicWidth, PicHeight));
            		        // updateUI refreshes the form so the label is laid out again with the
            		        // new icon.
            		        content.updateUI();                                  
                        }
                    } catch (Exception e) {
                    }
		        }
			}
		});
		// The button occupies the narrow pref column next to the picture path field.
		content.add(picChange, cc.xy(4, 47));
		// show picture if stored
        ImageIcon pix = null;
        // A stored picture is loaded from the text field, which createGui filled from the
        // equipment's picture path.
        try {
            if (equipment.getPicture() != null && equipment.getPicture().length() > 0) {
                pix = new ImageIcon(tfPicture.getText());
            }
        } catch (Exception e) {
        }
        // When no picture is stored, the bicycle.png resource from the localizer is shown instead.
        if (pix == null) {
            pix = new ImageIcon(local.getURL("bicycle.png"));    
        }
        picture = new JLabel(
                resize(pix, PicWidth, PicHeight));
        picture.setPreferredSize(new java.awt.Dimension(PicWidth, PicHeight));
        content.add(picture, cc.xy(2, 49));
		cbRejected = new JCheckBox(local.getBundleStr("settings.EquipmentSet.rejected"), equipment.isRejected());
		content.add(cbRejected, cc.xy(2, 51));
		// button bar
		String[] bts = local.getBundleStr("settings.EquipmentSet.options").split(";");
		// The options bundle string must hold at least two semicolon-separated labels: index 0 is
		// OK and index 1 is Cancel.
		JButton ok = new JButton(bts[0]);
		ok.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				okPressed();
			}
		});
		JButton cancel = new JButton(bts[1]);
		cancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				cancelPressed();
			}
		});
		ButtonBarBuilder bar = new ButtonBarBuilder();
		// Glue before the buttons pushes them to the right edge; gridded buttons all get the same
		// width.
		bar.addGlue();
		bar.addGriddedButtons(new JButton[] {ok, cancel});
		content.add(bar.getPanel(), cc.xy(2, 53));
		// put the content into a scroll pane
		JScrollPane scrollpane = new JScrollPane(content);
		contentPane.add(scrollpane);
		// pack sizes the dialog to 660x540 pixels; the constructor then replaces only the width.
		contentPane.setPreferredSize(new Dimension(660, 540));
	}
	
	/**
	 * Resizes an image to the given height, keeping its aspect ratio
	 * @param argImage Source image
	 * @param picWidth Requested image width (the width follows the aspect ratio)
	 * @param picHeight New image height
	 * @return Resized image
	 */
	static public ImageIcon resize(ImageIcon argImage, int picWidth, int picHeight) {
		// Only picHeight is applied; the width is always derived from the source aspect ratio,
		// whichever branch runs. For 800x600, ratio 1.333 gives 260x346; for 600x800, ratio 1.333
		// gives 195x260 because the width is divided by it.
		Image img = argImage.getImage();
		int newWidth = 0;
		int newHeight = 0;
		int imageWidth = img.getWidth(null);
		int imageHeight = img.getHeight(null);
		// Square images go to the else branch with ratio 1.0, giving picHeight x picHeight.
		if (imageWidth > imageHeight) {
			double ratio = imageWidth / (double) imageHeight;
			newHeight = picHeight;
			newWidth = (int) (newHeight * ratio);
		} else {
			double ratio = imageHeight / (double) imageWidth;
			newHeight = picHeight;
			newWidth = (int) (newHeight / ratio);
		}
		// A computed width or height of 0 makes the BufferedImage constructor throw
		// IllegalArgumentException; the picture button handler catches that. ARGB keeps
		// transparency from png and gif sources.
		BufferedImage bi = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_ARGB);
		// drawImage scales the source into the target rectangle; the null observer means the image
		// is expected to be fully loaded, as ImageIcon does before returning.
		bi.getGraphics().drawImage(img, 0, 0, newWidth, newHeight, null);
		return new ImageIcon(bi);
	}

	/**
	 * Cancel button was pressed
	 */
	protected void cancelPressed() {
		// restore equipments
		if (newEquip) {
			// A new equipment is assumed to be the last list element, so dropping the backup's
			// last entry and reloading the list data discards it. Edited existing entries need no
			// restore because only okPressed changes them.
			equipments.remove(equipments.size() - 1);
			equipmentList.removeAll();
			equipmentList.setListData(equipments);
			equipmentList.repaint();
		} 
		// Hiding the dialog returns control to the caller blocked in setVisible(true).
		setVisible(false);
	}

	/**
	 * Ok button was pressed
	 */
	protected void okPressed() {
		// Changes go into the list's selected object, not into the clone kept in the equipment
		// field.
		EquipData equip = (EquipData)equipmentList.getSelectedValue();
		String resultName = "";
		// These defaults are used only when the matching text field is empty.
		String wheeldiameter = "2133";
		String chainwheels = "39,53";
		String sprockets = "11,12,13,14,15,16,17,19,21,23";
		String assignment = "";
		// An empty name saves nothing: the else branch shows Error3 and the dialog still closes.
		if (tfName != null && tfName.getText() != null && tfName.getText().length() > 0) {
			resultName = tfName.getText().trim();
			// On a forbidden character a warning is shown, then '/' becomes '-' and ';' and ','
			// become '_'; for example "Road;Bike" becomes "Road_Bike".
			if (resultName.indexOf(equipSep) >= 0
					|| resultName.indexOf(";") >= 0
					|| resultName.indexOf(",") >= 0) {
				// replace the characters
				JOptionPane.showMessageDialog(null, local.getBundleStr("settings.EquipmentSet.Error4"), "Error", JOptionPane.ERROR_MESSAGE);
				resultName = resultName.replace('/', '-');
				resultName = resultName.replace(';', '_');
				resultName = resultName.replace(',', '_');
			}
	        if (tfApp != null && tfApp.getText() != null && tfApp.getText().length()>0) {
	            String typeext = tfApp.getText().trim();
	            if (typeext.indexOf(equipSep) >= 0
	                    || typeext.indexOf(";") >= 0
	                    || typeext.indexOf(",") >= 0) {
	                // replace the characters
	                JOptionPane.showMessageDialog(null, local.getBundleStr("settings.EquipmentSet.Error5"), "Error", JOptionPane.ERROR_MESSAGE);
	                typeext = typeext.replace('/', '-');
	                typeext = typeext.replace(';', '_');
	                typeext = typeext.replace(',', '_');
	            }
	            // Rebuilds "device + separator + application", the reverse of the split in
	            // createGui; an empty application field leaves just the device name.
	            resultName = resultName + equipSep;
	            resultName = resultName + typeext;
	        }
			if (tfWheelDiameter != null 
					&& tfWheelDiameter.getText() != null && tfWheelDiameter.getText().length() > 0)
				wheeldiameter = tfWheelDiameter.getText().trim();
			if (tfChainwheels != null 
	                && tfChainwheels.getText() != null && tfChainwheels.getText().length() > 0) {
				// replace the characters with comma
				chainwheels = tfChainwheels.getText().trim();
				// Semicolons are normalized to commas, so "39;53" is stored as "39,53".
				chainwheels = chainwheels.replace(';', ',');
			}
            if (tfSprockets != null 
                    && tfSprockets.getText() != null && tfSprockets.getText().length() > 0) {
				// replace the characters with comma
				sprockets = tfSprockets.getText().trim();
				sprockets = sprockets.replace(';', ',');
			}
			try {
				Hashtable<String, String> retValues = equip.getData();
				double weightD = 0;
				// The weight is parsed before any put, so an unparsable weight throws before the
				// table is touched and the catch shows Error3.
				weightD = Double.parseDouble(tfWeight.getText());
				// Zero or negative weights fall back to 10; for example "-5" is stored as "10.0".
				if (weightD <= 0)
				    weightD = 10;
				retValues.put("weight", String.valueOf(weightD));
				// The non-greedy pattern removes every markup tag from the slider's text and keeps
				// only the text between tags.
				retValues.put("crCoeff", slRollingFrictionPanel.getValue().replaceAll("\\<.*?\\>", ""));
				retValues.put("cwCoeff", slAirFrictionPanel.getValue().replaceAll("\\<.*?\\>", ""));
				retValues.put("cwaCoeff", slAirDragXFrontfacePanel.getValue().replaceAll("\\<.*?\\>", ""));
				retValues.put("cmCoeff", slMechanicalLossesPanel.getValue().replaceAll("\\<.*?\\>", ""));
				retValues.put("sinCoeff", slSinCoefficientPanel.getValue().replaceAll("\\<.*?\\>", ""));
				// Only the text before the first ';' of the selected activity is stored. A value
				// without ';' makes indexOf return -1 and substring throw, which ends in the
				// Error3 message.
				retValues.put("activity", cbActivity.getSelectedValue().substring(0, cbActivity.getSelectedValue().indexOf(';')));
				retValues.put("category", cbCategory.getSelectedValue());
				retValues.put("wheeldiameter", String.valueOf(wheeldiameter));
				retValues.put("chainwheels", String.valueOf(chainwheels));
				retValues.put("sprockets", String.valueOf(sprockets));
				retValues.put("assignment", String.valueOf(cbAssignment.getSelectedValue()));
				retValues.put("date", initDate.getText());
				retValues.put("initDst", String.valueOf(tfInitDst.getText()));
				retValues.put("picture", tfPicture.getText());
				retValues.put("rejected", cbRejected.isSelected() ? "true" : "false");
				// The entry at list index 0 is marked as the default equipment; all others are
				// stored with "false".
				String def = equipmentList.getSelectedIndex() == 0 ? "true" : "false";
				retValues.put("default", def);
				// The updated table is set back before the rename, so the entry gets both its data
				// and its name only when no exception occurs.
				equip.setData(retValues);
				equip.setName(resultName);
			} catch (Exception ex) {
				ex.printStackTrace();
				JOptionPane.showMessageDialog(null, local.getBundleStr("settings.EquipmentSet.Error3"), "Error", JOptionPane.ERROR_MESSAGE);
			}
		} else {
			JOptionPane.showMessageDialog(null, local.getBundleStr("settings.EquipmentSet.Error3"), "Error", JOptionPane.ERROR_MESSAGE);
		}
		// Repainting shows the new name of the edited entry in the list.
		equipmentList.repaint();
		setVisible(false);
	}

	/**
	 * Returns current equipment
	 * @return Current equipment
	 */
	public EquipData getEquipment() {
		// Returns the clone made when the dialog opened; okPressed writes into the list entry, so
		// this object keeps the opening values.
		return equipment;
	}
	
	/**
	 * Closes the dialog the same way as Cancel.
	 */
	@Override
	public void close() {
		// Delegates to cancelPressed, so closing the window also removes a newly added entry.
		cancelPressed();
	}
}
