/*
 * Builds a Swing settings tab with checkboxes for a per-year data folder, automatic backup and an
 * update check, plus a 1–10 backup interval combo, all seeded from a shared Settings object. The
 * constructor stores the settings and localizer in static fields. createSettingsPanel must run
 * before saveSettings, because saving reads the widgets the panel creates. saveSettings writes the
 * widget state back into Settings, points several directory settings at the data directory and
 * then persists everything.
 */
package de.dalvatec.setting;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.core.DalvaTec;
import de.dalvatec.resource.Localizer;
import de.dalvatec.ui.UIUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Settings Tab for the application's directories
 * 
 * 
 */
public class DirectoriesSettingsTab implements SettingsTab
{
	/* language localization */
	private static Localizer local;

	/* holds all settings */
	private static Settings settings;

	// UI objects
	private JCheckBox jCBcreateYearDir;
	private JCheckBox jCBactivateBackup;
	private JCheckBox jCBactivateCheckUpate;
	private JPanel intPanel;
	private JPanel tabPanel;
	/**
	 * Combo index i stands for an interval of i + 1, so index 0 means 1 and index 9 means 10.
	 */
	private JComboBox jCBInterval;

	/* logger */
	private static Logger logger = Logger.getLogger(DirectoriesSettingsTab.class.getName());

	/**
	 * Panel with all settings fields.
	 * 
	 * @param settings
	 *          the Settings object
	 */
	public DirectoriesSettingsTab(Settings settings)
	{
		// The fields are static, so each new tab replaces the settings and localizer seen by every
		// other instance.
		DirectoriesSettingsTab.settings = settings;
		local = Settings.getLocal();
	}

	@Override
	public JPanel createSettingsPanel()
	{
		tabPanel = new JPanel();
		// Column 1 is a 5dlu indent and column 2 takes the remaining width. Separators span both
		// columns, while checkboxes sit only in column 2, which indents them under their heading.
		tabPanel.setLayout(new FormLayout("5dlu, fill:150dlu:grow", "pref, 5dlu, pref, 3dlu, pref, 9dlu, pref, 3dlu, pref, 3dlu, pref, 9dlu, pref, 3dlu, pref"));
		tabPanel.setBorder(Borders.DIALOG_BORDER);

		ActionListener updateEnabledListener = new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				updateEnabled();
			}
		};

		// One CellConstraints object is reused for every add. Each xy or xyw call resets its cell
		// before it is passed on, including for the nested intPanel.
		CellConstraints cc = new CellConstraints();

		// create year subdir
		tabPanel.add(DefaultComponentFactory.getInstance().createSeparator(UIUtils.createSeparatorLabel(local.getBundleStr("settings.DirSettingsTab.userDefinedFolders"))),
				cc.xyw(1, 1, 2));

		jCBcreateYearDir = new JCheckBox(local.getBundleStr("settings.DirSettingsTab.createDataYearDir"));
		jCBcreateYearDir.setSelected(settings.isCreateDataYearDir());
		tabPanel.add(jCBcreateYearDir, cc.xy(2, 5));

		// activate backup
		tabPanel.add(DefaultComponentFactory.getInstance().createSeparator(UIUtils.createSeparatorLabel(local.getBundleStr("settings.DirSettingsTab.backup"))),
				cc.xyw(1, 7, 2));

		jCBactivateBackup = new JCheckBox(local.getBundleStr("settings.DirSettingsTab.activateBackup"));
		jCBactivateBackup.setSelected(settings.isActivateBackup());
		jCBactivateBackup.addActionListener(updateEnabledListener);
		tabPanel.add(jCBactivateBackup, cc.xy(2, 9));

		String[] intervals = new String[] {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
		jCBInterval = new JComboBox(intervals);
		// A stored interval of 3 selects index 2. A stored 0 gives index -1, which clears the
		// selection. A value above 10 makes setSelectedIndex throw.
		jCBInterval.setSelectedIndex(settings.getBackupInterval() - 1);
		intPanel = new JPanel(new FormLayout("10dlu, pref, 3dlu, pref", "pref"));
		intPanel.add(new JLabel(local.getBundleStr("settings.DirSettingsTab.interval")), cc.xy(2, 1));
		intPanel.add(jCBInterval, cc.xy(4, 1));
		tabPanel.add(intPanel, cc.xy(2, 11));
		
		// This runs here because it needs both the backup checkbox and the interval combo to exist
		// already. It sets the combo's initial enabled state to match the loaded backup flag.
		updateEnabled();

		// activate automatic check for update
		tabPanel.add(DefaultComponentFactory.getInstance().createSeparator(UIUtils.createSeparatorLabel(local.getBundleStr("settings.DirSettingsTab.checkUpdate"))),
				cc.xyw(1, 13, 2));

		jCBactivateCheckUpate = new JCheckBox(local.getBundleStr("settings.DirSettingsTab.activateUpdate"));
		jCBactivateCheckUpate.setSelected(settings.isCheckForUpdate());

		tabPanel.add(jCBactivateCheckUpate, cc.xy(2, 15));

		return tabPanel;
	}

	private void updateEnabled()
	{
		// Disabling only greys out the combo. Its selection is still saved whatever the checkbox
		// state.
		jCBInterval.setEnabled(jCBactivateBackup.isSelected());		
	}

	/**
	 * Save all changes made on this tab.
	 */
	@Override
	public void saveSettings()
	{
		// new parent directory?
		boolean bXpUpdate = false;

		// These five directories are set to the current data directory on every save, whatever is
		// shown on this tab.
		settings.setCdmExpDir(settings.getDataDirectory());
		settings.setCdmImpDir(settings.getDataDirectory());
		settings.setCdmRawDir(settings.getDataDirectory());
		settings.setImpDir(settings.getDataDirectory());
		settings.setProfileDir(settings.getDataDirectory());
		
		settings.setCreateDataYearDir(jCBcreateYearDir.isSelected());

		// automatic backup
		settings.setActivateBackup(jCBactivateBackup.isSelected());
		// Index 4 is stored as interval 5. An empty selection (-1) is stored as 0.
		settings.setBackupInterval(jCBInterval.getSelectedIndex() + 1);

		// auto check for update
		settings.setCheckForUpdate(jCBactivateCheckUpate.isSelected());

		// Persisting comes last so that all the setters above are included in the save.
		settings.saveSettings();
		
		// update
		if (bXpUpdate)
		{
			// dalvaTec object
			DalvaTec bXpInst = DalvaTec.getInstance();
			bXpInst.reload();
		}
	}

	@Override
	public Icon getIcon()
	{
		return null;
	}

	@Override
	public String getTitle()
	{
		// The title comes from the localizer captured in the constructor.
		return local.getBundleStr("settings.DirSettingsTab.title");
	}

	@Override
	public Hashtable<String, String> getChangeLog()
	{
		// no changes
		return null;
	}
}
