/*
 * Lets the user add, edit, delete and choose a default equipment category, working on a list of
 * cloned categories shown in a JList. Renames and deletions are recorded in changeLog, mapping
 * each original name to its current name or to "@DEL". saveSettings then stores the list order in
 * the settings and rewrites the category of every equipment whose category name is a logged key.
 * createSettingsPanel must run before any button handler or saveSettings, because those use
 * categoryList and mainPanel.
 */
package de.dalvatec.setting;

import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.resource.Localizer;
import de.dalvatec.ui.CategorySettings;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.util.Category;
import de.dalvatec.util.EquipData;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

/**
 * A Tab used to handle the equipment categories
 * 
 */
public class CategorySettingsTab implements SettingsTab {

	/**
	 * Static and reassigned by each constructor, so all instances share the localizer of the most
	 * recently created tab.
	 */
	private static Localizer local;

	/**
	 * Static like local, so a newly created tab replaces the Settings used by every existing
	 * instance.
	 */
	private static Settings settings;

	private JPanel mainPanel;
	
	private JList categoryList;

	private Hashtable<String, String> changeLog = new Hashtable<String, String>();
	
	/**
	 * Creates a new instance of this Tab
	 * 
	 * @param settings
	 *            the Settings obj to change
	 */
	public CategorySettingsTab(Settings settings) {
		CategorySettingsTab.settings = settings;
		CategorySettingsTab.local = Settings.getLocal();
	}

	//CHECKSTYLE:OFF
	@Override
	public JPanel createSettingsPanel() {

		// Build panel
		mainPanel = new JPanel();

		// Layout
		mainPanel.setLayout(new FormLayout("5dlu, fill:default:grow, 3dlu", "pref,"
				+ " 3dlu, fill:default:grow"));
		mainPanel.setBorder(Borders.DIALOG_BORDER);
		CellConstraints cc = new CellConstraints();

		// Category
		mainPanel.add(DefaultComponentFactory.getInstance().createSeparator(
				UIUtils.createSeparatorLabel(local
						.getBundleStr("settings.CategoryTab.category"))), cc.xyw(1,
				1, 2));

		// The list holds clone() results rather than the stored Category objects; saveSettings
		// later hands these list entries back via setCategories.
		Vector<Category> categoryTmp = settings.getCategories();
		Vector<Category> categories = new Vector<Category>();
		Iterator<Category> it = categoryTmp.iterator();
		while (it.hasNext()){
		    Category act = (Category)it.next();
		    categories.add((Category) act.clone());
		}
		categoryList = new JList(categories);
		categoryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// Handle buttons
		String[] bts = local.getBundleStr("settings.CategoryTab.options")
				.split(";");
		final JButton newCategory = new JButton(bts[0], new ImageIcon(
				local.getImageURL("new-file-small")));
		final JButton editCategory = new JButton(bts[1], new ImageIcon(
				local.getImageURL("edit-file-small")));
		final JButton delCategory = new JButton(bts[2], new ImageIcon(
				local.getImageURL("delete-file-small")));
		final JButton defCategory = new JButton(bts[3], new ImageIcon(
				local.getImageURL("up-small")));
		
		newCategory.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				CategorySettingsTab.this.newPressed();
			}
		});
		editCategory.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				CategorySettingsTab.this.editPressed();
			}
		});
		delCategory.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				CategorySettingsTab.this.delPressed();
			}
		});
		defCategory.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				CategorySettingsTab.this.defPressed();
			}
		});

		ButtonBarBuilder bar = new ButtonBarBuilder();
		bar.addGriddedButtons(new JButton[] { newCategory, editCategory,
				delCategory, defCategory });

		JPanel buttonpanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		buttonpanel.add(bar.getPanel());

		JPanel categoryPanel = new JPanel();
		categoryPanel.setLayout(new BorderLayout());
		JScrollPane jsp = new JScrollPane(categoryList);
		jsp.setPreferredSize(new Dimension(200, 100));
		categoryPanel.add(jsp, BorderLayout.CENTER);
		categoryPanel.add(buttonpanel, BorderLayout.SOUTH);

		mainPanel.add(categoryPanel, cc.xy(2, 3));

		return mainPanel;
	}

	//CHECKSTYLE:ON
	@Override
	public void saveSettings() {
		
		// Copies the model in display order, so the default category that defPressed moved to
		// index 0 is saved first.
		Vector<Category> categories = new Vector<Category>();
		ListModel lmCategory = categoryList.getModel();
		for (int i = 0; i < lmCategory.getSize(); i++) {
			Category act = (Category) lmCategory.getElementAt(i);
			categories.add(act);
		}
		settings.setCategories(categories);
		settings.saveCategories();
		
		
		// Example: renaming A to B and then B to C leaves {A:C, B:C}, so equipment in A or in B
		// ends up in C; "@DEL" becomes an empty category string. Each changed equipment is saved
		// individually.
		if (changeLog != null){
			Vector<EquipData> equipments = settings.getEquipments();
			for (int i=0; i<equipments.size(); i++){
				EquipData equip = (EquipData) equipments.get(i);
				String key = equip.getCategory();
				if (key != null && changeLog.containsKey(key)){
					String newValue = changeLog.get(key).toString();
					if (newValue.equals("@DEL")){
						equip.setCategory("");
					} else {
					equip.setCategory(newValue);
					}
					settings.saveEquipment(equip);
				}
			}
		}
	}

	@Override
	public Icon getIcon() {
		return null;
	}

	@Override
	public String getTitle() {
		return local.getBundleStr("settings.CategoryTab.title");
	}

	/**
	 * Code 1 selects Error2 (nothing selected) and 3 selects Error1 (deleting the last category);
	 * 2 selects Error4, and any other code shows an empty message.
	 */
	void errorMessage(int no) {
		String message = "";

		if (no == 1) {
			message = local.getBundleStr("settings.CategoryTab.Error2");
		} else if (no == 2) {
			message = local.getBundleStr("settings.CategoryTab.Error4");
		} else if (no == 3){
			message = local.getBundleStr("settings.CategoryTab.Error1");
		}

		JOptionPane.showMessageDialog((JDialog)UIUtils.getBestDialogParent(mainPanel),
								message, "Error", JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * The new category is appended and selected before the dialog opens, so CategorySettings,
	 * given true, works on that selected entry of the shared list.
	 */
	protected void newPressed() {
		Vector<Category> categories = new Vector<Category>();
		ListModel lmCategory = categoryList.getModel();
		for (int i=0; i < lmCategory.getSize(); i++){
			Category act = (Category) lmCategory.getElementAt(i);
			categories.add(act);
		}
		Category newCat = new Category("New Category", "false");
		categories.add(newCat);
		categoryList.removeAll();
		// setListData replaces the list model with one built from the vector, which is why every
		// handler rebuilds a full Vector first.
		categoryList.setListData(categories);
		categoryList.setSelectedIndex(categories.size()-1);
		categoryList.repaint();
		CategorySettings actSet = new CategorySettings((JDialog)UIUtils.getBestDialogParent(mainPanel),
				categoryList, true, local);
		UIUtils.centerAndShow(actSet);
	}

	
	/**
	 * The name is read again after centerAndShow returns, so a rename is detected only if the
	 * dialog has finished by then.
	 */
	protected void editPressed() {
		if (categoryList.getSelectedIndex() >= 0) {
			String oldselCatName = ((Category)categoryList.getSelectedValue()).getName();
			CategorySettings actSet = new CategorySettings((JDialog)UIUtils.getBestDialogParent(mainPanel),
					categoryList, false, local);
			UIUtils.centerAndShow(actSet);
			String newselCatName = ((Category)categoryList.getSelectedValue()).getName();
			if (!newselCatName.equals(oldselCatName)){
				// Redirecting before put makes older entries that pointed at the old name follow
				// it to the new one.
				redirectChangeLog(oldselCatName, newselCatName);
				changeLog.put(oldselCatName, newselCatName);
			}
		} else {
			errorMessage(1);
		}
	}

	/**
	 * Deletion needs a selection and a confirmation; a return of 0 is OK_OPTION. The last
	 * remaining category cannot be removed.
	 */
	protected void delPressed() {
		if (categoryList.getSelectedIndex() >= 0) {
			Vector<Category> categories = new Vector<Category>();
			Category selCat = (Category)categoryList.getSelectedValue();
			int conf = JOptionPane.showConfirmDialog((JDialog)UIUtils.getBestDialogParent(mainPanel),
			                              local.getBundleStr("settings.CategoryTab.Error3") + " " + selCat.getName() + "", "Warning",
			                              JOptionPane.OK_CANCEL_OPTION);
			if (conf == 0) {
				ListModel lmCategory = categoryList.getModel();
				if (lmCategory.getSize() > 1){
					for (int i = 0; i < lmCategory.getSize(); i++){
						Category act = (Category) lmCategory.getElementAt(i);
						// Compares by identity, so only the selected object is dropped even if
						// another entry is equal.
						if (selCat != act){
							categories.add(act);
						} else {
							// Example: after A was renamed to B, deleting B gives {A:@DEL,
							// B:@DEL}, clearing equipment in either.
							redirectChangeLog(selCat.getName(), "@DEL");
							changeLog.put(selCat.getName(), "@DEL");
						}
					}
					categoryList.removeAll();
					categoryList.setListData(categories);
					categoryList.repaint();	
				} else {
					errorMessage(3);
				}
			}
		} else {
			errorMessage(1);
		}
	}

	/**
	 * Clears the default flag on every entry, sets it on the selection and moves that entry to the
	 * front. Example: [X, Y, Z] with Z selected (sel = 2) becomes [Z, X, Y].
	 */
	protected void defPressed() {
		int sel;
		if ((sel = categoryList.getSelectedIndex()) >= 0) {
			Vector<Category> categories = new Vector<Category>();
			Category selCat = (Category) categoryList.getSelectedValue();
			ListModel lmCategory = categoryList.getModel();
			for (int i = 0; i < lmCategory.getSize(); i++) {
				Category cat = (Category) lmCategory.getElementAt(i);
				cat.setDefaultCategory(false);
				categories.add(cat);
			}
			selCat.setDefaultCategory(true);
			categories.remove(sel);
			categories.insertElementAt(selCat, 0);
			categoryList.removeAll();
			categoryList.setListData(categories);
			categoryList.repaint();	
		} else {
			errorMessage(1);
		}
	}

	/**
	 * Entries of a Hashtable's entrySet write through on setValue, so values are changed in place
	 * while iterating.
	 */
	private void redirectChangeLog(String oldName, String newName) {
		for (Map.Entry<String, String> entry : changeLog.entrySet()) {
			if (oldName.equals(entry.getValue())) {
				entry.setValue(newName);
			}
		}
	}

	@Override
	public Hashtable<String, String> getChangeLog() {
		// Returns the live table, not a copy, so callers see later edits.
		return changeLog;
	}
}
