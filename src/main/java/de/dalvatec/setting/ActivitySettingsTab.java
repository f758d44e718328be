/*
 * Settings tab for adding, editing, deleting and choosing the default activity, working on cloned
 * activities held in a JList until saveSettings writes them back. Renames and deletions are
 * recorded in changeLog as old name to new name, or to "@DEL". On save, that log moves equipment
 * off names that no longer exist. createSettingsPanel must run before any button handler or
 * saveSettings, since they use activityList and mainPanel. List order matters: defPressed moves
 * the default to the front, and delPressed promotes the front entry when the default is deleted.
 */
package de.dalvatec.setting;

import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.resource.Localizer;
import de.dalvatec.ui.ActivitySettings;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.util.Activity;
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
 * Settings tab to handle activities (cycling types)
 * 
 */
public class ActivitySettingsTab implements SettingsTab {
	/**
	 * Static, so the localizer and settings are shared by all instances; each constructor call
	 * replaces them.
	 */
	private static Localizer local;
	private static Settings settings;
	private JPanel mainPanel;
	private JList activityList;
	
	/**
	 * Keys are names at the time of a change and values the latest name for them. Renaming A to B
	 * and then B to C leaves {A=C, B=C}, so equipment on either old name ends up on C.
	 */
	private Hashtable<String,String> changeLog = new Hashtable<String,String>();

	public ActivitySettingsTab(Settings set) {
		settings = set;
		this.local = settings.getLocal();
	}
	
	/**
	 * Creation of main GUI panel
	 */
	@SuppressWarnings("unchecked")
	@Override
	public JPanel createSettingsPanel(){
		mainPanel = new JPanel();
		mainPanel.setLayout(new FormLayout(
			    "5dlu, fill:default:grow, 3dlu",
			    "pref, 3dlu, fill:default:grow"));
			mainPanel.setBorder(Borders.DIALOG_BORDER);
			CellConstraints cc = new CellConstraints();
			mainPanel.add(DefaultComponentFactory.getInstance().createSeparator(UIUtils.createSeparatorLabel
			        (local.getBundleStr("settings.ActivityTab.activity"))), cc.xyw(1,1,2));
		
		// Create copy of vector with activities
		Vector<Activity> activityTmp = settings.getActivities();
		Vector<Activity> activities = new Vector<Activity>();
		Iterator<Activity> it = activityTmp.iterator();
		while (it.hasNext()) {
			Activity act = it.next();
			activities.add((Activity)act.clone());
		}
		activityList = new JList(activities);
		activityList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		// The bundle string must split on ';' into at least four labels, in the order new, edit,
		// delete, default.
		String[] bts = local.getBundleStr("settings.ActivityTab.options")
								.split(";");
		JButton newActivity = new JButton(bts[0],
										  new ImageIcon(
							                    local.getImageURL("new-file-small")));
		JButton editActivity = new JButton(bts[1],
										   new ImageIcon(
														 local.getImageURL("edit-file-small")));
		JButton delActivity = new JButton(bts[2],
										  new ImageIcon(
														local.getImageURL("delete-file-small")));
		JButton defActivity = new JButton(bts[3],
				  						  new ImageIcon(local.getImageURL("up-small")));
		
		// Symetric Buttons
		newActivity.addActionListener(
		    new ActionListener() {
		      public void actionPerformed(ActionEvent e) {
		    	  newPressed();
		      }
		    });
		
		editActivity.addActionListener(
			    new ActionListener() {
			      public void actionPerformed(ActionEvent e) {
			    	  editPressed();
			      }
			    });
		
		delActivity.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						delPressed();
					}
				});
		
		defActivity.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						defPressed();
					}
				});
		
		ButtonBarBuilder bar = new ButtonBarBuilder();
		bar.addGriddedButtons(new JButton[] {newActivity,
											 editActivity,
											 delActivity,
											 defActivity});
		
		JPanel buttonpanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		buttonpanel.add(bar.getPanel());
		
		JPanel activityPanel = new JPanel();
		activityPanel.setLayout(new BorderLayout());
		JScrollPane jsp = new JScrollPane(activityList);
		jsp.setPreferredSize(new Dimension(200,100));
		activityPanel.add(jsp, BorderLayout.CENTER);
		activityPanel.add(buttonpanel,
						  BorderLayout.SOUTH);
		
		mainPanel.add(activityPanel, cc.xy(2,3));
		return mainPanel;
	}
	
	// Save list in settings
	public void saveSettings() {
		// The list, in displayed order, replaces the stored activities; afterwards only equipment
		// whose activity name is a changeLog key is changed and saved.
		Vector<Activity> activities = new Vector<Activity>();
		ListModel lmActivity = activityList.getModel();
		for (int i = 0; i < lmActivity.getSize(); i++) {
			Activity act = (Activity)lmActivity.getElementAt(i);
			activities.add(act);
		}
		this.settings.setActivities(activities);
		this.settings.saveActivities();
		
		// Check if there are changes that affect equipments
		if (changeLog!=null) {
			Vector<EquipData> equipments = this.settings.getEquipments();
			for (int i = 0; i < equipments.size(); i++) {
				EquipData equip = equipments.get(i);
				String key = equip.getActivity();
				if (key != null && changeLog.containsKey(key)) {
					String newValue = changeLog.get(key).toString();
					// A deleted activity sends its equipment to the settings' default activity; a
					// renamed one sends it to the new name.
					if (newValue.equals("@DEL"))
						equip.setActivity(this.settings.getDefaultActivity());
					else
						equip.setActivity(newValue);
					// Save equipment
					this.settings.saveEquipment(equip);
				}
			}
		}
	}

	@Override
	/**
	 * getIcon
	 * 
	 * @return Icon to associate with Tab
	 */
	public Icon getIcon() {
		return null;
	}

	@Override
	/**
	 * getTitle
	 * 
	 * @return title of Tab
	 */
	public String getTitle() {
		return local.getBundleStr("settings.ActivityTab.title");
	}

	/**
	 * 1 is "no row selected" and 3 is "cannot delete the last activity"; any other number shows an
	 * empty message. The cast needs the tab to sit inside a JDialog.
	 */
	void errorMessage(int no) {
		String message = "";
		if (no == 1) message = local.getBundleStr("settings.ActivityTab.Error2");
		else if (no == 2) message = local.getBundleStr("settings.ActivityTab.Error4");
		else if (no == 3) message = local.getBundleStr("settings.ActivityTab.Error1");
		JOptionPane.showMessageDialog((JDialog)UIUtils.getBestDialogParent(mainPanel),
									   message,
									   "Error",
									   JOptionPane.ERROR_MESSAGE);
	}
	
	protected void newPressed() {
		Vector<Activity> activities = new Vector<Activity>();
		// Copy List
		ListModel lmActivity = activityList.getModel();
		for (int i = 0; i < lmActivity.getSize(); i++) {
			Activity act = (Activity)lmActivity.getElementAt(i);
			activities.add(act);
		}
		// Last line
		Activity newAct = new Activity("New Activity", "false;km/h;5000;50000;50");
		activities.add(newAct);
		// Fill in List
		activityList.removeAll();
		activityList.setListData(activities);
		// Select new activity
		activityList.setSelectedIndex(activities.size()-1);
		activityList.repaint();

		ActivitySettings actSet = new ActivitySettings((JDialog)UIUtils.getBestDialogParent(mainPanel),
													   activityList, true,
													   settings);
		UIUtils.centerAndShow(actSet);
	}

	protected void editPressed() {
		String oldSelActName = null;
		// Check that a row is selected
		if (activityList.getSelectedIndex() >= 0) {
			// The name is captured before the dialog and read again after it returns, and only a
			// differing name is logged.
			oldSelActName = ((Activity)activityList.getSelectedValue()).getName();
			ActivitySettings actSet = new ActivitySettings((JDialog)UIUtils.getBestDialogParent(mainPanel),
														   activityList, false,
														   settings);
			UIUtils.centerAndShow(actSet);
			// Detect change
			// Save only if changed name
			String newSelActName = ((Activity)activityList.getSelectedValue()).getName();
			if (!newSelActName.equals(oldSelActName)) {
				// Earlier entries that pointed at the old name are redirected first, then the old
				// name itself is mapped, keeping every chain of renames one step long.
				redirectChangeLog(oldSelActName, newSelActName);
				changeLog.put(oldSelActName, newSelActName);
			}
		}
		else {
			this.errorMessage(1);
		}
	}

	protected void delPressed() {
		// Check that a row is selected
		if (activityList.getSelectedIndex() >= 0) {
			Vector<Activity> activities = new Vector<Activity>();
			Activity selAct = (Activity)activityList.getSelectedValue();
			// Question if really delete
			int conf = JOptionPane.showConfirmDialog(
					(JDialog)UIUtils.getBestDialogParent(mainPanel),
					local.getBundleStr("settings.ActivityTab.Error3") +
					" " + selAct.getName(), "Warning",
					JOptionPane.OK_CANCEL_OPTION);
			// Copy List minus selected
			if (conf == JOptionPane.YES_OPTION) {
				ListModel lmActivity = activityList.getModel();
				// Deleting is refused while only one activity remains, so the list never becomes
				// empty.
				if (lmActivity.getSize() > 1) {
					for (int i = 0; i < lmActivity.getSize(); i++) {
						Activity act = (Activity)lmActivity.getElementAt(i);
						// Objects are compared by identity, so only the selected entry is dropped
						// even when another entry has the same name.
						if (selAct != act) {
							activities.add(act);
						}
						else {
							// Deleted, update change log
							redirectChangeLog(selAct.getName(), "@DEL");
							this.changeLog.put(selAct.getName(), "@DEL");
						}
					}
					// If deleted was default --> mark first as default
					if (selAct.isDefaultActivity()) {
						// The list still has at least one entry here, because it held more than
						// one before the deletion.
						Activity act = activities.firstElement();
						act.setDefaultActivity(true);
					}
					// Fill in List
					activityList.removeAll();
					activityList.setListData(activities);
					activityList.repaint();
				}
				else {
					// Errormessage --> List must have at least 1 element
					this.errorMessage(3);
				}
			}
		}
		else {
			this.errorMessage(1);
		}
	}

	protected void defPressed() {
		int sel;
		// Check that a row is selected
		if ((sel=activityList.getSelectedIndex()) >= 0) {
			Vector<Activity> activities = new Vector<Activity>();
			// Selected activity
			Activity selAct = (Activity)activityList.getSelectedValue();
			// Set all to false
			ListModel lmActivity = activityList.getModel();
			// Example: for [A(default), B, C] with C selected at index 2, all flags are cleared, C
			// is flagged, removed at 2 and inserted at 0, giving [C, A, B].
			for (int i = 0; i < lmActivity.getSize(); i++) {
				Activity act = (Activity)lmActivity.getElementAt(i);
				act.setDefaultActivity(false);
				activities.add(act);
			}
			// Set selected true and at first
			selAct.setDefaultActivity(true);
			activities.remove(sel);
			activities.insertElementAt(selAct, 0);

			// Fill in List
			activityList.removeAll();
			activityList.setListData(activities);
			activityList.repaint();
		}
		else {
			this.errorMessage(1);
		}
	}

	private void redirectChangeLog(String oldName, String newName) {
		// Also used for deletions. If A was renamed to B and B is then deleted, A's value becomes
		// "@DEL" as well, so equipment on A also falls back to the default.
		for (Map.Entry<String, String> entry : changeLog.entrySet()) {
			if (oldName.equals(entry.getValue())) {
				entry.setValue(newName);
			}
		}
	}

	@Override
	public Hashtable<String, String> getChangeLog() {
		return changeLog;
	}
}
