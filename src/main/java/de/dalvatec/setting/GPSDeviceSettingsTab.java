/*
 * Builds a Swing panel for GPS device settings and writes the edited values back to a shared
 * Settings object. createSettingsPanel must run before saveSettings, because saveSettings reads
 * the components that createSettingsPanel creates. The panel offers two device check boxes, a
 * backup directory, a PC drive and a target format, each pre-filled from Settings. ButtonAction
 * listeners keep exactly one device box checked. The device choice is stored as 0 for the first
 * box and 1 for the second.
 */
package de.dalvatec.setting;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.resource.Localizer;
import de.dalvatec.ui.InputField;
import de.dalvatec.ui.UIUtils;

import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class GPSDeviceSettingsTab implements SettingsTab {	
	/**
	 * Static, so each constructor call replaces the Localizer and Settings used by every instance
	 * of this tab.
	 */
	private static Localizer local;
	private static Settings settings;

	JLabel backupDirLabel;
	JLabel pcDriveLabel;
	JLabel formatLabel;
	
	InputField backupDir;
	InputField pcDrive;
	
	JComboBox formatCombo;
	
	JCheckBox device1;
	JCheckBox device2;

	private JPanel mainPanel;

	public GPSDeviceSettingsTab(Settings settings) {
		GPSDeviceSettingsTab.settings = settings;
		GPSDeviceSettingsTab.local = Settings.getLocal();
	}

	@SuppressWarnings("unchecked")
	public JPanel createSettingsPanel() {
		// Column 2 holds labels and check boxes, column 4 stretches for the input fields, and the
		// components sit on odd rows 3 to 11 between gap rows.
		FormLayout layout = new FormLayout(
				"5dlu, pref, 24dlu, fill:default:grow, 3dlu, pref, 100dlu",
				"pref, 5dlu, pref, 5dlu, pref, 5dlu, pref, 5dlu, pref, 5dlu, pref, 5dlu, pref, 15dlu, pref, 5dlu, pref, 15dlu, pref, 5dlu, pref, 5dlu, pref");
		//Construct components
		CellConstraints cc = new CellConstraints();
		mainPanel = new JPanel(layout);
		mainPanel.setBorder(Borders.DIALOG_BORDER);
		
		device1 = new JCheckBox(local
				.getBundleStr("settings.GPSDevice.device1"));
		device2 = new JCheckBox(local
				.getBundleStr("settings.GPSDevice.device2"));
		
		device1.addActionListener(new ButtonAction(1));
		device2.addActionListener(new ButtonAction(2));
				
		// Any stored value other than 0, such as 1 or 5, selects the second device.
		if (settings.getGpsdevice()==0) {
			device1.setSelected(true);
			device2.setSelected(false);
		}
		else {
			device1.setSelected(false);
			device2.setSelected(true);
		}
		
		backupDirLabel = new JLabel(local
				.getBundleStr("settings.GPSDevice.backupdir"));
		backupDir = new InputField(settings.getGpsbackupdir());
		
		pcDriveLabel = new JLabel(local
				.getBundleStr("settings.GPSDevice.pcdrive"));
		pcDrive = new InputField(settings.getGpspcdrive());
		
		formatLabel = new JLabel(local
				.getBundleStr("settings.GPSDevice.targetformat"));
		formatCombo = new JComboBox();
		// The bundle string is split on commas, and each piece becomes one combo entry.
		String[] choice = (local
				.getBundleStr("settings.GPSDevice.targetchoice")).split(",");
		
		for (int i=0; i<choice.length; i++) {
			formatCombo.addItem(choice[i]);
		}	
		// In a non-editable combo, a stored format that matches no entry leaves the first added
		// entry selected.
		formatCombo.setSelectedItem(settings.getGpstargetformat());
			
		//Build panel
		mainPanel
				.add(
						DefaultComponentFactory
								.getInstance()
								.createSeparator(
										UIUtils
												.createSeparatorLabel(local
														.getBundleStr("settings.GPSDevice.title"))),
						cc.xyw(1, 1, 7));
		mainPanel.add(device1, cc.xy(2, 3));		
		mainPanel.add(device2, cc.xy(2, 5));
		mainPanel.add(backupDirLabel, cc.xy(2, 7));
		mainPanel.add(backupDir, cc.xy(4, 7));
		mainPanel.add(pcDriveLabel, cc.xy(2, 9));
		mainPanel.add(pcDrive, cc.xy(4, 9));
		mainPanel.add(formatLabel, cc.xy(2, 11));
		mainPanel.add(formatCombo, cc.xy(4, 11));
		
		
		return mainPanel;
	}

	public void saveSettings() {
		// The listeners keep one box checked, so an unchecked first box means the second device,
		// which is saved as 1.
		if (device1.isSelected()) {
			settings.setGpsdevice(0);
		} else {
			settings.setGpsdevice(1);
		}
		
		settings.setGpstargetformat((String)formatCombo.getSelectedItem());
		// Text fields are trimmed before storing, and saveGPSViewer then persists all four values.
		settings.setGpspcdrive(pcDrive.getText().trim());
		settings.setGpsbackupdir(backupDir.getText().trim());
		settings.saveGPSViewer();
	}

	public Icon getIcon() {
		return null;
	}

	public String getTitle() {
		return local.getBundleStr("settings.GPSDevice.title");
	}

	public Hashtable<String, String> getChangeLog() {	
		return null;
	}
	
	/**
	 * Re-selects the clicked box and clears the other one. Clicking an already-checked box would
	 * otherwise toggle it off and leave no device chosen.
	 */
	public class ButtonAction extends AbstractAction {
		private static final long serialVersionUID = 2883183250916592640L;
		private int no;
		
		ButtonAction(int argNo) {
            super("Button");            
            no = argNo;           
		}

		public void actionPerformed(ActionEvent e) {
			if (no == 1) {
				device1.setSelected(true);
				device2.setSelected(false);
			}
			else if (no == 2) {
				device1.setSelected(false);
				device2.setSelected(true);
			}
		}
	}
}
