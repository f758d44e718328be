/*
 * Builds the appearance settings page, with the look-and-feel choice, icon set, background logo,
 * three opacity sliders, a menu-opacity checkbox and a default font size, and writes them back to
 * the shared Settings on save. createSettingsPanel fills each control from Settings and then wires
 * listeners that call lookChanged or checkIfAreaIsToMakeVisible. These toggle a red restart notice
 * by comparing the current choices with start values kept in static fields. Because
 * isSomethingChanged is static and set in saveSettings, a rebuilt panel keeps the original start
 * values and the notice stays visible after a saved change.
 */
package de.dalvatec.setting;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.resource.Localizer;
import de.dalvatec.ui.InputField;
import de.dalvatec.ui.LookAndFeelObject;
import de.dalvatec.ui.SkinLaFSettings;
import de.dalvatec.ui.SliderPanel;
import de.dalvatec.ui.UIUtils;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;

public class LookAndFeelSettingsTab implements SettingsTab{

	/**
	 * Static, so every instance shares the most recently supplied Settings and its Localizer.
	 */
	private static Localizer local;
	private static Settings settings;
	private JComboBox jCBLaF;
	private JComboBox jCIcons;
	private JPanel mainPanel;
	private JButton jBConfig;
	InputField logoTF;
	private JTextArea jTAInfoArea;

	/**
	 * Start-of-session baselines for the restart check; static so they outlive a single panel
	 * instance.
	 */
	private static int indexStartLaF;
	private static int iconidx;
	private static String indexStartSkinLF;
	private SliderPanel opacityReport, opacitySystem, opacityOthers;
	/**
	 * Set from the notice's visibility on save; while true, createSettingsPanel keeps the old
	 * baselines instead of taking new ones.
	 */
	private static boolean isSomethingChanged = false;
	private JCheckBox opacityMenu;
	private JComboBox defaultFont;


	public LookAndFeelSettingsTab(Settings settings) {
		LookAndFeelSettingsTab.settings = settings;
		local = Settings.getLocal();
	}

	/**
	 * Wraps each installed look and feel in the order UIManager reports them; the combo box
	 * indexes below depend on that order.
	 */
	private LookAndFeelObject[] getLookAndFeelObjects() {
		UIManager.LookAndFeelInfo[] info = UIManager.getInstalledLookAndFeels();
		LookAndFeelObject[] result = new LookAndFeelObject[info.length];
		for (int i = 0; i < info.length; i++) {
			result[i] = new LookAndFeelObject(info[i]);
		}

		return result;
	}

	/**
	 * @see de.dalvatec.setting.SettingsTab#createSettingsPanel()
	 */
	@Override
	public JPanel createSettingsPanel() {
		// Content goes in columns 2, 4 and 6, with 1, 3, 5 and 7 as gaps; rows alternate content
		// and spacing, so controls sit on odd rows 1 to 23.
		FormLayout layout = new FormLayout("5dlu, pref, 3dlu, fill:default:grow, 3dlu, pref, 5dlu",
				"pref, 5dlu, pref, " +
				"5dlu, pref, " +
				"5dlu, pref," +
				" 10dlu, pref, " +
				"10dlu, pref, " +
				"5dlu, pref, 5dlu, pref, 5dlu, pref, 5dlu, pref, " +
				"5dlu, pref, " +
				"fill:3dlu:grow, pref");

		CellConstraints cc = new CellConstraints();
		mainPanel = new JPanel(layout);
		mainPanel.setBorder(Borders.DIALOG_BORDER);
		mainPanel.add(
				DefaultComponentFactory.getInstance()
						.createSeparator(
								UIUtils.createSeparatorLabel(
										local.getBundleStr("settings.L&FTab.look"))),
				cc.xyw(1, 1, 7));

		mainPanel.add(new JLabel(local.getBundleStr("settings.L&FTab.label.theme") + ":"), cc.xy(2, 3));
		LookAndFeelObject[] obj = getLookAndFeelObjects();
		jCBLaF = new JComboBox<LookAndFeelObject>(obj);
		String lf = settings.getLookAndFeel();
		// There is no break, so the last match wins; with no match the combo keeps its default
		// first entry.
		for (int i = 0; i < obj.length; i++) {
			if (obj[i].getLFClassName().equals(lf)) {
				jCBLaF.setSelectedItem(obj[i]);
			}
		}
		// Added after the initial selection, so setting the stored value does not trigger
		// lookChanged.
		jCBLaF.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				lookChanged();
			}
		});
		mainPanel.add(jCBLaF, cc.xy(4, 3));
		jBConfig = new JButton(local.getBundleStr("settings.L&FTab.config"));
		jBConfig.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				configTheme();
			}
		});
		mainPanel.add(jBConfig, cc.xy(6, 3));

		jTAInfoArea = UIUtils.createHelpTextArea(local.getBundleStr("settings.RestartInfo"));
		jTAInfoArea.setForeground(Color.RED);
		// Stays visible on a rebuilt panel if a change was already saved this session.
		jTAInfoArea.setVisible(isSomethingChanged);

		// start Laf auf Änderung prüfen!
		if (!isSomethingChanged) {
			// Baselines are taken only before any saved change, so comparisons stay against the
			// look first shown.
			indexStartLaF = jCBLaF.getSelectedIndex();
			indexStartSkinLF = settings.getSkinLFThemepack();
		}

		// Icons und Logo
		String[] iconfiles = local.getBundleStr("settings.L&FTab.iconfiles").split(";");
		// The two lists are matched by position: entry j of the file list belongs to entry j of
		// the name list.
		String[] iconnames = local.getBundleStr("settings.L&FTab.iconnames").split(";");

		Vector<String> nameVec = new Vector<>();
		for (int i = 0; i < iconnames.length; i++) {
			nameVec.addElement(iconnames[i]);
		}
		// Unlike the look-and-feel baseline, this is reset to the stored icon set on every build;
		// with no matching file it falls back to index 0.
		iconidx = 0;
		for (int j = 0; j < iconfiles.length; j++) {
			if (iconfiles[j].equals(settings.getIconset())) {
				iconidx = j;
			}
		}
		jCIcons = new JComboBox<String>(nameVec);
		jCIcons.setSelectedIndex(iconidx);

		jCIcons.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				lookChanged();
			}
		});

		mainPanel.add(new JLabel(local.getBundleStr("settings.L&FTab.icons") + ":"), cc.xy(2, 5));
		mainPanel.add(jCIcons, cc.xy(4, 5));

		logoTF = new InputField(settings.getBackgroundlogo());
		
		//Default Font
		defaultFont = new JComboBox<String>();
		defaultFont.addItem("8");
		defaultFont.addItem("10");
		defaultFont.addItem("12");
		defaultFont.addItem("14");
		defaultFont.addItem("16");
		defaultFont.addItem("18");
		defaultFont.addItem("20");
		defaultFont.addItem("22");
		defaultFont.addItem("48");
		defaultFont.addItem("96");
		// A non-editable JComboBox ignores a value not in its list, so a stored size such as 11
		// leaves "8" selected.
		defaultFont.setSelectedItem(String.valueOf(settings.getDefaultFontSize()));
		// Any selection change shows the notice, even choosing the original size again.
		defaultFont.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				jTAInfoArea.setVisible(true);
			}
		});

		JButton logoChange = new JButton(local.getBundleStr("settings.DirSettingsTab.change"));
		logoChange.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				JFileChooser fc = new JFileChooser();
				fc.setDialogTitle(local.getBundleStr("settings.L&FTab.logo"));
				fc.setApproveButtonText("Ok");
				fc.setCurrentDirectory(new File(settings.getDataDirectory()));

				int retVal = fc.showOpenDialog(null);
				if (retVal == JFileChooser.APPROVE_OPTION) {
					File f = fc.getSelectedFile();
					logoTF.setText(f.getAbsolutePath());
					checkIfAreaIsToMakeVisible();
				}
			}
		});
		mainPanel.add(new JLabel(local.getBundleStr("settings.L&FTab.logo") + ": "), cc.xy(2, 7));
		mainPanel.add(logoTF, cc.xy(4, 7));
		mainPanel.add(logoChange, cc.xy(6, 7));

		mainPanel.add(DefaultComponentFactory.getInstance()
				.createSeparator(
						UIUtils.createSeparatorLabel(
								local.getBundleStr("settings.L&FTab.opacity"))),
				cc.xyw(1, 9, 7));

		// Stored opacities are fractions; the cast truncates, so 0.75 gives 75 and 0.999 gives 99.
		opacityReport = new SliderPanel(local.getBundleStr("settings.L&FTab.opacity1"), 60, 0, 100,
				(int) (100 * settings.getOpacityReport()));
		opacitySystem = new SliderPanel(local.getBundleStr("settings.L&FTab.opacity2"), 60, 0, 100,
				(int) (100 * settings.getOpacitySystem()));
		opacityOthers = new SliderPanel(local.getBundleStr("settings.L&FTab.opacity3"), 60, 0, 100,
				(int) (100 * settings.getOpacityOthers()));
		opacityMenu = new JCheckBox(local.getBundleStr("settings.L&FTab.opacity4"));
		opacityMenu.setSelected(settings.isOpacityMenu());

		mainPanel.add(opacityReport, cc.xyw(1, 11, 4));
		mainPanel.add(opacitySystem, cc.xyw(1, 13, 4));
		mainPanel.add(opacityOthers, cc.xyw(1, 15, 4));
		mainPanel.add(opacityMenu, cc.xyw(1, 17, 4));

		mainPanel.add(DefaultComponentFactory.getInstance()
				.createSeparator(UIUtils.createSeparatorLabel("Font")),
				cc.xyw(1,19,7));
		mainPanel.add(new JLabel("Size [px]"), cc.xy(2, 21));
		mainPanel.add(defaultFont, cc.xy(4, 21));

		mainPanel.add(jTAInfoArea, cc.xyw(1, 23, 6));

		// Runs once all controls exist, because the check reads the icon combo and logo field as
		// well as the look-and-feel combo.
		lookChanged();

		return mainPanel;
	}

	/**
	 * The notice shows when any one differs: look-and-feel index, icon index, logo path text, or
	 * the stored themepack compared with its value at start.
	 */
	private void checkIfAreaIsToMakeVisible() {
		jTAInfoArea.setVisible(
				jCBLaF.getSelectedIndex() != indexStartLaF || 
				jCIcons.getSelectedIndex() != iconidx ||
				!logoTF.getText().equals(settings.getBackgroundlogo()) ||
				(indexStartSkinLF.compareTo(settings.getSkinLFThemepack())) != 0);
	}

	/**
	 * Only a class name starting with the full skin look-and-feel name opens the skin dialog; the
	 * notice is checked afterwards in every case.
	 */
	protected void configTheme() {
		// Settings über SkinLnF-Dialog steuern lassen!
		String classname = ((LookAndFeelObject) jCBLaF.getSelectedItem()).getLFClassName();
		if (classname.startsWith("com.l2fprod.gui.plaf.skin.SkinLookAndFeel")) {
			SkinLaFSettings lufSet = new SkinLaFSettings(
					(JDialog) UIUtils.getBestDialogParent(mainPanel),
					settings,
					local);
			UIUtils.centerAndShow(lufSet);
		}
		checkIfAreaIsToMakeVisible();
	}

	protected void lookChanged() {
		String classname = ((LookAndFeelObject) jCBLaF.getSelectedItem()).getLFClassName();

		// The config button is enabled for any class under this package prefix, which is broader
		// than the test in configTheme.
		if (classname.startsWith("com.l2fprod")) {
			// wenn l2fprop Laf dann Konfig freischalten
			jBConfig.setEnabled(true);
		} else {
			jBConfig.setEnabled(false);
		}
		checkIfAreaIsToMakeVisible();
	}

	/**
	 * @see de.dalvatec.setting.SettingsTab#saveSettings()
	 */
	@Override
	public void saveSettings() {
		LookAndFeelObject obj = (LookAndFeelObject) jCBLaF.getSelectedItem();
		settings.setLookAndFeel(obj.getLFClassName());

		if (obj.getLFClassName().startsWith("com.l2fprod.gui.plaf.skin.SkinLookAndFeel")) {
			settings.setSkinLFEnabled(true);
		} else {
			settings.setSkinLFEnabled(false);
		}

		// Records the notice state before saving, so the next createSettingsPanel keeps its
		// baselines and shows the notice.
		isSomethingChanged = jTAInfoArea.isVisible();

		String[] iconfiles = local.getBundleStr("settings.L&FTab.iconfiles").split(";");
		// The name list can be longer than the file list; an index with no matching file leaves
		// the stored icon set unchanged.
		if (jCIcons.getSelectedIndex() < iconfiles.length) {
			settings.setIconset(iconfiles[jCIcons.getSelectedIndex()]);
		}
		settings.setBackgroundlogo(logoTF.getText());
		// Slider values from 0 to 100 are stored as fractions, so 75 becomes 0.75.
		settings.setOpacityOthers(opacityOthers.getSliderValue() / 100f);
		settings.setOpacityReport(opacityReport.getSliderValue() / 100f);
		settings.setOpacitySystem(opacitySystem.getSliderValue() / 100f);
		settings.setOpacityMenu(opacityMenu.isSelected());
		// Every combo entry is a numeric string, so parsing cannot fail on a selected item.
		settings.setDefaultFontSize(Integer.parseInt((String)defaultFont.getSelectedItem()));

		settings.saveSettings();
	}

	/**
	 * @see de.dalvatec.setting.SettingsTab#getIcon()
	 */
	@Override
	public Icon getIcon() {
		// No tab icon is supplied.
		return null;
	}

	/**
	 * @see de.dalvatec.setting.SettingsTab#getTitle()
	 */
	@Override
	public String getTitle() {
		return local.getBundleStr("settings.L&FTab.title");
	}

	/**
	 * @see de.dalvatec.setting.SettingsTab#getChangeLog()
	 */
	@Override
	public Hashtable<String, String> getChangeLog() {
		// No change log is supplied.
		return null;
	}

}
