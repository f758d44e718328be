/*
 * Builds the equipment settings tab: a list of equipment entries with thumbnails and buttons to
 * add, copy, edit, delete and make an entry the default. The list holds clones of the entries from
 * Settings. Button handlers rebuild the JList data from its current model and open an
 * EquipmentSettings dialog on the list where needed. They then refresh the name-keyed thumbnail
 * cache that the cell renderer reads. Renames and deletions are recorded in changeLog so that
 * saveSettings can write the list back in display order and remove stored entries whose old names
 * are gone. createSettingsPanel must run before any other instance method, because the others use
 * mainPanel and equipmentList.
 */
package de.dalvatec.setting;

import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.resource.Localizer;
import de.dalvatec.ui.EquipmentSettings;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.util.EquipData;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

public class EquipmentSettingsTab implements SettingsTab {
	/**
	 * Thumbnail bounds passed to EquipmentSettings.resize for every icon stored in imageMap.
	 */
	private final int ThumbWidth = 60;
	private final int ThumbHeight = 40;
	/**
	 * Point size of the font that the list renderer applies to every cell.
	 */
	private final int MaxFontSize = 12;  
	
	/**
	 * Static, so every instance shares these and each new instance overwrites them.
	 */
	private static Localizer local;
	private static Settings settings;

	private JPanel mainPanel;
	private JList equipmentList;
	/**
	 * Thumbnail per entry name; entries with the same name share one icon.
	 */
	private Map<String, ImageIcon> imageMap = new HashMap<String, ImageIcon>();
	private Hashtable<String, String> changeLog = new Hashtable<String, String>();

	public EquipmentSettingsTab(Settings settings, Localizer local) {
		EquipmentSettingsTab.settings = settings;
		// The localizer comes from Settings.getLocal() rather than from the constructor argument.
		EquipmentSettingsTab.local = Settings.getLocal();
	}

	public JPanel createSettingsPanel() {
		mainPanel = new JPanel();

		// Column 2 grows with the dialog; row 1 holds the separator spanning columns 1 and 2, and
		// row 3 holds the list panel.
		mainPanel.setLayout(new FormLayout("5dlu, fill:default:grow, 3dlu",
				"pref, 3dlu, fill:default:grow"));
		mainPanel.setBorder(Borders.DIALOG_BORDER);
		//Construct components
		CellConstraints cc = new CellConstraints();
		mainPanel
				.add(
						DefaultComponentFactory
								.getInstance()
								.createSeparator(
										UIUtils
												.createSeparatorLabel(local
														.getBundleStr("settings.EquipmentSettingsTab.equipment"))),
						cc.xyw(1, 1, 2));

		// Entries are cloned so that list edits do not reach the vector held by Settings until
		// saveSettings hands a new vector back; thumbnails are cached under each entry's name.
		Vector<EquipData> equipmentTmp = settings.getEquipments();
		Vector<EquipData> equipments = new Vector<EquipData>();
		Iterator<EquipData> it = equipmentTmp.iterator();
		while (it.hasNext()) {
			EquipData equip = (EquipData) it.next();
			equipments.add((EquipData)equip.clone());
			putToImageMap(equip.getName(), equip.getPicture());
		}
		equipmentList = new JList(equipments);
		equipmentList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		equipmentList.setCellRenderer(new EquipListRenderer());
		//Construct buttons
		String[] bts = local.getBundleStr("settings.EquipmentSettingsTab.options").split(";");
		
		JButton newButton = new JButton(bts[0], new ImageIcon(local.getImageURL("new-file-small")));
		JButton editButton = new JButton(bts[1], new ImageIcon(local.getImageURL("edit-file-small")));
		JButton delButton = new JButton(bts[2], new ImageIcon(local.getImageURL("delete-file-small")));
		JButton defButton = new JButton(bts[3], new ImageIcon(local.getImageURL("up-small")));
		JButton copyButton = new JButton(bts[4], new ImageIcon(local.getImageURL("copy-file-small")));

		newButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// updateList runs after the dialog so renamed entries and changed pictures get a
				// thumbnail under their current name.
				newPressed();
				updateList();
			}

		});

		editButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				editPressed();
				updateList();
			}

		});

		delButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Deleting adds no new names or pictures, so no re-cache follows.
				delPressed();
			}

		});

		defButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				defPressed();
				updateList();
			}

		});

		copyButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				copyPressed();
				updateList();
			}

		});
		//Build button bar
		ButtonBarBuilder bar = new ButtonBarBuilder();
		// Display order differs from the order of the labels in the bundle string.
		bar.addGriddedButtons(new JButton[] {newButton, copyButton, editButton, delButton, defButton });
		//Construct button panel
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		buttonPanel.add(bar.getPanel());
		//Build panel
		JPanel equipmentPanel = new JPanel();
		equipmentPanel.setLayout(new BorderLayout());
		JScrollPane jsp = new JScrollPane(equipmentList); 
		jsp.setPreferredSize(new Dimension(200, 100));
		equipmentPanel.add(jsp, BorderLayout.CENTER);
		equipmentPanel.add(buttonPanel, BorderLayout.SOUTH);
		//Add equipmentPanel
		mainPanel.add(equipmentPanel, cc.xy(2, 3));
		return mainPanel;
	}

	/**
	 * Takes names and entries from the list model in display order, so the first row is written
	 * first.
	 */
	public void saveSettings() {
		Vector<EquipData> equipments = new Vector<EquipData>();
		Vector<String> equipment = new Vector<String>();
		
		ListModel lmEquipment = equipmentList.getModel();

		for (int i = 0; i < lmEquipment.getSize(); i++) {
			EquipData equip = (EquipData) lmEquipment.getElementAt(i);
			equipment.addElement(equip.getName());
			equipments.add(equip);
		}
		settings.setEquipments(equipments);
		settings.setEquipment(equipment);
		settings.saveEquipments();
		// Each logged old name that no longer appears in the list is removed from storage.
		// Example: renaming A to B logs {A: B}; A is absent from the saved names, so
		// deleteEquipment("A") runs. A deleted entry logged as {C: "@DEL"} is removed the same
		// way.
		if (changeLog != null) {			
			Enumeration<String> keys = changeLog.keys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				if (!equipment.contains(key))
					settings.deleteEquipment(key);
			}
		}
	}

	/**
	 * Re-caches a thumbnail for every current entry, replacing icons already stored under the same
	 * names.
	 */
	private void updateList() {		
		ListModel lmEquipment = equipmentList.getModel();

		for (int i = 0; i < lmEquipment.getSize(); i++) {
			EquipData equip = (EquipData) lmEquipment.getElementAt(i);
			putToImageMap(equip.getName(), equip.getPicture());
		}		
	}
	
	/**
	 * Falls back to bicycle.png when the picture path is null or empty, or when constructing the
	 * icon throws; the icon is then resized and replaces any icon under that name.
	 */
	private void putToImageMap(String name, String picture) {
		ImageIcon pix = null;
		try {
			if (picture != null && picture.length() > 0)
				pix = new ImageIcon(picture);
		}
		catch (Exception e) {}
		if (pix == null)
			pix = new ImageIcon(local.getURL("bicycle.png"));
		if (imageMap.containsKey(name))
			imageMap.remove(name);
		imageMap.put(name, EquipmentSettings.resize(pix, ThumbWidth, ThumbHeight));
	}
	
	/**
	 * Reuses the label configured by DefaultListCellRenderer and adds the cached thumbnail, text
	 * to its right, and the fixed font; the inner label field only supplies the font family.
	 */
	public class EquipListRenderer extends DefaultListCellRenderer {
		JLabel label = new JLabel();
		Font font = new Font(label.getFont().getFamily(), Font.PLAIN, MaxFontSize);
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			EquipData equip = (EquipData)value;
			label.setIcon(imageMap.get(equip.getName()));
			label.setHorizontalTextPosition(JLabel.RIGHT);
			label.setFont(font);
			return label;
		}
	}

	/**
	 * The tab is shown without an icon.
	 */
	public Icon getIcon() {
		return null;
	}

	public String getTitle() {
		return local.getBundleStr("settings.EquipmentSettingsTab.title");
	}

	/**
	 * Maps codes to bundle keys: 1 shows Error2, 2 shows Error4, 3 shows Error1; any other code
	 * shows an empty message.
	 */
	void errorMessage(int no) {
		String message = "";

		if (no == 1) {
			message = local.getBundleStr("settings.EquipmentSettingsTab.Error2");
		} else if (no == 2) {
			message = local.getBundleStr("settings.EquipmentSettingsTab.Error4");
		} else if (no == 3) {
			message = local.getBundleStr("settings.EquipmentSettingsTab.Error1");
		}

		JOptionPane.showMessageDialog((JDialog)UIUtils.getBestDialogParent(mainPanel),
				message,
				"Error", JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Appends a "New Bike" entry, selects it and caches its thumbnail before opening the dialog
	 * with its third argument true, so the dialog works on the selected new row.
	 */
	protected void newPressed() {
		Vector<EquipData> equipments = new Vector<EquipData>();
		
		ListModel lmActivity = equipmentList.getModel();
		for (int i = 0; i < lmActivity.getSize(); i++) {
			EquipData equip = (EquipData) lmActivity.getElementAt(i);
			equipments.add(equip);
		}

		EquipData newEquip = new EquipData("New Bike");
		equipments.add(newEquip);
		equipmentList.removeAll();
		// setListData installs a new model built from the vector, so the selection index set next
		// refers to that model.
		equipmentList.setListData(equipments);
		equipmentList.setSelectedIndex(equipments.size() - 1);
		equipmentList.repaint();
		putToImageMap(newEquip.getName(), newEquip.getPicture());
		EquipmentSettings equipSet = new EquipmentSettings((JDialog)UIUtils.getBestDialogParent(mainPanel), equipmentList, true, settings.getEQUIPSEP(), settings);
		UIUtils.centerAndShow(equipSet);
	}

	/**
	 * The copy keeps the selected entry's data and takes the part of its name before the last
	 * separator, then appends the separator and "New App". Example: "Road<sep>Winter" becomes
	 * "Road<sep>New App". When the separator is absent or at position 0, the whole name is kept,
	 * so "Road" becomes "Road<sep>New App".
	 */
	protected void copyPressed() {
		if (equipmentList.getSelectedIndex() >= 0) {
			Vector<EquipData> equipments = new Vector<EquipData>();

			ListModel lmActivity = equipmentList.getModel();
			for (int i = 0; i < lmActivity.getSize(); i++) {
				EquipData equip = (EquipData) lmActivity.getElementAt(i);
				equipments.add(equip);
			}
			EquipData copyEquip = (EquipData) equipmentList.getSelectedValue();
			String newName = "";
			int pos = copyEquip.getName().lastIndexOf(settings.getEQUIPSEP());			

			if (pos > 0) {				
				newName = copyEquip.getName().substring(0, pos);
			} else {
				newName = copyEquip.getName();
			}
			newName+=settings.getEQUIPSEP();
			newName+="New App";
			EquipData newEquip = new EquipData(newName, copyEquip.getData());
			equipments.add(newEquip);
			equipmentList.removeAll();
	
			equipmentList.setListData(equipments);
			equipmentList.setSelectedIndex(equipments.size() - 1);
			equipmentList.repaint();

			EquipmentSettings equipSet = new EquipmentSettings((JDialog)UIUtils.getBestDialogParent(mainPanel), equipmentList, true, settings.getEQUIPSEP(), settings);
			UIUtils.centerAndShow(equipSet);

		} else {
			errorMessage(1);
		}
	}
	
	/**
	 * Detects a rename by comparing the selected entry's name before and after the dialog and logs
	 * the change only when the names differ.
	 */
	protected void editPressed() {
		if (equipmentList.getSelectedIndex() >= 0) {
			String oldSelEquipName = ((EquipData) equipmentList.getSelectedValue()).getName();
			
			EquipmentSettings equipSet = new EquipmentSettings((JDialog)UIUtils.getBestDialogParent(mainPanel), equipmentList, false,  settings.getEQUIPSEP(), settings);
			UIUtils.centerAndShow(equipSet);

			String newSelEquipName = ((EquipData) equipmentList.getSelectedValue()).getName();
		
			if (!newSelEquipName.equals(oldSelEquipName)) {
				changeLog.put(oldSelEquipName, newSelEquipName);
			}
		} else {
			errorMessage(1);
		}
	}

	protected void delPressed() {
		if (equipmentList.getSelectedIndex() >= 0) {
			Vector<EquipData> equipments = new Vector<EquipData>();
			EquipData selEquip = (EquipData) equipmentList.getSelectedValue();
			
			int conf = JOptionPane.showConfirmDialog((JDialog)UIUtils.getBestDialogParent(mainPanel),
					local.getBundleStr("settings.EquipmentSettingsTab.Error3") + " " + selEquip.getName(),
					"Warning", JOptionPane.OK_CANCEL_OPTION);

			if (conf == JOptionPane.OK_OPTION) {
				ListModel lmEquipment = equipmentList.getModel();
				if (lmEquipment.getSize() > 1) {
					for (int i = 0; i < lmEquipment.getSize(); i++) {
						EquipData equip = (EquipData) lmEquipment.getElementAt(i);
						if (selEquip != equip) {
							equipments.add(equip);
						} else {
							changeLog.put(selEquip.getName(), "@DEL");
						}
					}
					if (selEquip.isDefaultEquip()) {
						EquipData equip = (EquipData) equipments.firstElement();
						equip.setDefaultEquip(true);
					}
					equipmentList.removeAll();
					equipmentList.setListData(equipments);
					equipmentList.repaint();
				}
				else {
					errorMessage(3);					
				}
			}
		} else {
			errorMessage(1);
		}
	}

	/**
	 * Clears the default flag on every entry, sets it on the selected one and moves that entry to
	 * index 0. Example: [A, B, C] with C selected (index 2) becomes [C, A, B].
	 */
	protected void defPressed() {
		int sel;
		if ((sel = equipmentList.getSelectedIndex()) >= 0) {
			Vector<EquipData> equipments = new Vector<EquipData>();
			EquipData selEquip = (EquipData) equipmentList.getSelectedValue();
			ListModel lmActivity = equipmentList.getModel();
			for (int i = 0; i < lmActivity.getSize(); i++) {
				EquipData equip = (EquipData) lmActivity.getElementAt(i);
				equip.setDefaultEquip(false);
				equipments.add(equip);
			}
			selEquip.setDefaultEquip(true);
			equipments.remove(sel);
			equipments.insertElementAt(selEquip, 0);
			equipmentList.removeAll();
			equipmentList.setListData(equipments);
			equipmentList.repaint();
		} else {
			errorMessage(1);
		}
	}

	/**
	 * Returns the live table rather than a copy, so callers see later edits and can change it.
	 */
	public Hashtable<String, String> getChangeLog() {		
		return changeLog;
	}
}
