/*
 * Builds the settings tab whose check boxes choose which cycling computer values and which
 * attachment and text fields are shown, and writes those choices back. createSettingsPanel lays
 * the boxes out in a two-column form, creates them, and preselects each one from its matching
 * Settings getter. saveSettings later copies every box state into the matching Settings setter and
 * then asks Settings to save. The boxes exist only after createSettingsPanel has run, so
 * saveSettings depends on that call coming first.
 */
package de.dalvatec.setting;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.resource.Localizer;
import de.dalvatec.ui.UIUtils;

import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Tab in settings dialog to select which cycling computer fields shall be shown in the charts and tables
 */
public class UnitSettingsTab implements SettingsTab {
	
	// -----------------------------------------------------------------------
	// --- Class variables ---------------------------------------------------
	// -----------------------------------------------------------------------

	private static Localizer local;
	/**
	 * Static, so each new tab replaces the Settings and Localizer seen by every instance.
	 * createSettingsPanel, saveSettings and getTitle all read them.
	 */
	private static Settings  settings;

	// -----------------------------------------------------------------------
	// --- Instance variables ------------------------------------------------
	// -----------------------------------------------------------------------

	/** unit fields */
	private JCheckBox unitHM, unitCC, unitMaxHM, unitStartHM, unitMaxSPD, unitHF, unitMaxHF, unitMinHF;
	private JCheckBox unitTemp, unitWeight, unitAVPow, unitRecoveryPulse;
	private JCheckBox unitComment;

	/** attachment and text fields */
	private JCheckBox fieldAttachProfile, fieldAttachTrack, fieldAttachDocu, fieldProfile, fieldTrack, fieldDocu;
	/**
	 * Sits in its own row above the attachment block, set apart by a wider gap. It is read from
	 * Settings.isFieldFixedLen rather than from a show getter.
	 */
	private JCheckBox fieldFixedLen;
	
	
	/**
	 * ctor
	 *
	 * @param s
	 */
	public UnitSettingsTab(final Settings s) {
		// Both assignments overwrite static fields. The localizer comes from Settings, not from
		// the caller.
		settings = s;
		local = Settings.getLocal();
	}
	
	@Override
	public JPanel createSettingsPanel() {
		final JPanel tabPanel = new JPanel();
   		// Columns 2 and 4 are the growing content columns, set between 5dlu and 3dlu gaps. Rows
   		// alternate a pref content row with a gap, so content sits on odd rows: separator on row
   		// 1, description on row 3, unit boxes on rows 5 to 29, the fixed-length box on row 31, and
   		// attachment rows on 33, 35 and 37. Rows 39 and 41 get no component. Adding a box means
   		// adding a pref/gap pair here and shifting every later row number used below.
   		tabPanel.setLayout(new FormLayout(
   				"5dlu, fill:pref:grow, 3dlu, fill:pref:grow, 3dlu", 
   				"pref, "                 // separator
   				+"5dlu, "
   				+"pref, "                // desc
   				+"5dlu, "                
   				+"pref,1dlu, "           // unitHM
   			    +"pref,1dlu, "           // unitCC
   		    	+"pref,1dlu, "           // unitMaxHM
                +"pref,1dlu, "           // unitStartHM
                +"pref,1dlu, "           // unitMaxSPD
                +"pref,1dlu, "           // unitHF
                +"pref,1dlu, "           // unitMaxHF
                +"pref,1dlu, "           // unitMinHF
                +"pref,1dlu, "           // unitTemp
                +"pref,1dlu, "           // unitWeight
                +"pref,1dlu, "           // unitAVPow
                +"pref,1dlu, "           // unitRecoveryPulse
                +"pref,1dlu, "           // unitComment
                +"pref,15dlu, "		     // fieldFixedLen
                +"pref,15dlu, "         // fieldAttachProfile/fieldProfile
                +"pref,1dlu, "         // fieldAttachTrack/fieldTrack
                +"pref,1dlu, "         // fieldAttachDocu/fieldDocu
                +"pref,1dlu, "
                +"pref"                  // end
   		));
   		tabPanel.setBorder(Borders.DIALOG_BORDER);
   		CellConstraints cc = new CellConstraints();
   		//
   		// create content of unit panel
   		//
   		tabPanel.add(DefaultComponentFactory.getInstance().createSeparator(UIUtils.createSeparatorLabel(local.getBundleStr("settings.UnitSettingsTab.title"))), cc.xyw(1, 1, 5));
   		tabPanel.add(new JLabel(local.getBundleStr("settings.UnitSettingsTab.desc")), cc.xyw(2, 3, 3));
   		//
   		unitHM = new JCheckBox(local.getBundleStr("settings.UnitSettingsTab.HM"));
   		// Every unit box goes in column 2, stepping by two rows to skip the 1dlu gap rows between
   		// them.
   		tabPanel.add(unitHM, cc.xy(2, 5));
   		//
   		unitCC = new JCheckBox(local.getBundleStr("settings.UnitSettingsTab.CC"));
   		tabPanel.add(unitCC, cc.xy(2, 7));
   		//
   		unitMaxHM = new JCheckBox(local.getBundleStr("settings.UnitSettingsTab.MaxHM"));
   		tabPanel.add(unitMaxHM, cc.xy(2, 9));
   		//
   		unitStartHM = new JCheckBox(local.getBundleStr("settings.UnitSettingsTab.StartHM"));
   		tabPanel.add(unitStartHM, cc.xy(2, 11));
   		//
   		unitMaxSPD = new JCheckBox(local.getBundleStr("settings.UnitSettingsTab.MaxSPD"));
   		tabPanel.add(unitMaxSPD, cc.xy(2, 13));
   		//
   		unitHF = new JCheckBox(local.getBundleStr("settings.UnitSettingsTab.HF"));
   		tabPanel.add(unitHF, cc.xy(2, 15));
   		//
   		unitMaxHF = new JCheckBox(local.getBundleStr("settings.UnitSettingsTab.MaxHF"));
   		tabPanel.add(unitMaxHF, cc.xy(2, 17));
   		//
   		unitMinHF = new JCheckBox(local.getBundleStr("settings.UnitSettingsTab.MinHF"));
   		tabPanel.add(unitMinHF, cc.xy(2, 19));
   		//
   		unitTemp = new JCheckBox(local.getBundleStr("settings.UnitSettingsTab.Temp"));
   		tabPanel.add(unitTemp, cc.xy(2, 21));
   		//
   		unitWeight = new JCheckBox(local.getBundleStr("settings.UnitSettingsTab.Weight"));
   		tabPanel.add(unitWeight, cc.xy(2, 23));
   		//
   		unitAVPow = new JCheckBox(local.getBundleStr("settings.UnitSettingsTab.AVPow"));
   		tabPanel.add(unitAVPow, cc.xy(2, 25));
 		//
   		unitRecoveryPulse = new JCheckBox(local.getBundleStr("settings.UnitSettingsTab.RecHF"));
   		tabPanel.add(unitRecoveryPulse, cc.xy(2, 27));
 		//
   		unitComment = new JCheckBox(local.getBundleStr("settings.UnitSettingsTab.Comment"));
   		tabPanel.add(unitComment, cc.xy(2, 29));
 		//
   		fieldFixedLen = new JCheckBox(local.getBundleStr("settings.UnitSettingsTab.FixedLen"));
   		tabPanel.add(fieldFixedLen, cc.xy(2, 31));
 		
		// Base row for the attachment block. Each pair uses y+2, y+4 and y+6, which are rows 33,
		// 35 and 37, so they skip the 15dlu gap on row 32 below the fixed-length box.
		int y = 31;
 		//
   		fieldAttachProfile = new JCheckBox(local.getBundleStr("settings.UnitSettingsTab.AttachProfile"));
   		tabPanel.add(fieldAttachProfile, cc.xy(2, y+2));
   		//
   		fieldAttachTrack = new JCheckBox(local.getBundleStr("settings.UnitSettingsTab.AttachTrack"));
   		tabPanel.add(fieldAttachTrack, cc.xy(2, y+4));
   		//
   		fieldAttachDocu = new JCheckBox(local.getBundleStr("settings.UnitSettingsTab.AttachDocu"));
   		tabPanel.add(fieldAttachDocu, cc.xy(2, y+6));
   		//
   		fieldProfile = new JCheckBox(local.getBundleStr("settings.UnitSettingsTab.Profile"));
   		// Text-field boxes sit in column 4 on the same rows as their attachment counterparts, so
   		// the profile box appears beside the attach profile box.
   		tabPanel.add(fieldProfile, cc.xy(4, y+2));
   		//
   		fieldTrack = new JCheckBox(local.getBundleStr("settings.UnitSettingsTab.Track"));
   		tabPanel.add(fieldTrack, cc.xy(4, y+4));
   		//
   		fieldDocu = new JCheckBox(local.getBundleStr("settings.UnitSettingsTab.Docu"));
   		tabPanel.add(fieldDocu, cc.xy(4, y+6));
   		
   		// --- set values ---
		unitHM.setSelected(settings.showUnitHM());
		// Values are applied only after every box exists. Each box shows the state Settings
		// already holds, since nothing here loads stored values.
		unitCC.setSelected(settings.showUnitCC());
		unitMaxHM.setSelected(settings.showUnitMaxHM());
		unitStartHM.setSelected(settings.showUnitStartHM());
		unitMaxSPD.setSelected(settings.showUnitMaxSPD());
		unitHF.setSelected(settings.showUnitHF());
		unitMaxHF.setSelected(settings.showUnitMaxHF());
		unitMinHF.setSelected(settings.showUnitMinHF());
		unitTemp.setSelected(settings.showUnitTemp());
		unitWeight.setSelected(settings.showUnitWeight());
		unitAVPow.setSelected(settings.showUnitAVPow());
		unitRecoveryPulse.setSelected(settings.showUnitRecoveryPulse());
		unitComment.setSelected(settings.showUnitComment());
		fieldAttachProfile.setSelected(settings.showAttachProfile());
		fieldAttachTrack.setSelected(settings.showAttachTrack());
		fieldAttachDocu.setSelected(settings.showAttachDocu());
		fieldProfile.setSelected(settings.showProfile());
		fieldTrack.setSelected(settings.showTrack());
		fieldDocu.setSelected(settings.showDocu());
		fieldFixedLen.setSelected(settings.isFieldFixedLen());
		
		return tabPanel;
	}

	@Override
	public void saveSettings() {
		// Requires createSettingsPanel to have run, because the boxes are created there. Each box
		// state goes to its matching setter, and the final settings.saveSettings call comes after
		// all the setters so the saved result includes every change.
		settings.setUnitHM(unitHM.isSelected());
		settings.setUnitMaxHM(unitMaxHM.isSelected());
		settings.setUnitCC(unitCC.isSelected());
		settings.setUnitHF(unitHF.isSelected());
		settings.setUnitMaxHF(unitMaxHF.isSelected());
		settings.setUnitMinHF(unitMinHF.isSelected());
		settings.setUnitTemp(unitTemp.isSelected());
		settings.setUnitMaxSPD(unitMaxSPD.isSelected());
		settings.setUnitStartHM(unitStartHM.isSelected());
		settings.setUnitWeight(unitWeight.isSelected());
		settings.setUnitAVPow(unitAVPow.isSelected());
		settings.setUnitRecoveryPulse(unitRecoveryPulse.isSelected());
		settings.setUnitComment(unitComment.isSelected());
		settings.setAttachProfile(fieldAttachProfile.isSelected());
		settings.setAttachTrack(fieldAttachTrack.isSelected());
		settings.setAttachDocu(fieldAttachDocu.isSelected());
		settings.setProfile(fieldProfile.isSelected());
		settings.setTrack(fieldTrack.isSelected());
		settings.setDocu(fieldDocu.isSelected());
		settings.setFieldFixedLen(fieldFixedLen.isSelected());
		//
		settings.saveSettings();
	}

	@Override
	public Icon getIcon() {
		// The tab supplies no icon; callers receive null.
		return null;
	}
	
	@Override
	public String getTitle() {
		// Uses the same bundle key as the panel's separator label, so the tab title and the
		// heading match.
		return local.getBundleStr("settings.UnitSettingsTab.title");
	}
	
	@Override
	public Hashtable<String, String> getChangeLog() {
		// No change log entries are supplied for this tab; callers receive null.
		return null;
	}
}
