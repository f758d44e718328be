/*
 * Builds the heart-rate bar page of the profile settings: a checkbox turns the bar on, and two
 * sliders set its lower and upper bound. createSettingsPanel reads the stored values, and the
 * checkbox listener and the final updateEnabled call keep the sliders enabled only while the
 * checkbox is ticked. saveSettings stores all three values together only when the lower bound is
 * strictly below the upper one; otherwise it shows an error and stores nothing.
 */
package de.dalvatec.setting;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.resource.Localizer;
import de.dalvatec.ui.SliderPanel;
import de.dalvatec.ui.UIUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ProfileSettingsTab implements SettingsTab {

	/**
	 * Static, so every instance shares the most recently supplied Settings and its Localizer.
	 */
	private static Settings settings;
	private static Localizer local;
	private JPanel mainPanel;
	private JCheckBox jCBshowHW;
	private SliderPanel slFromPanel;
	private SliderPanel slToPanel;

	public ProfileSettingsTab(Settings settings) {
		ProfileSettingsTab.settings = settings;
		local = Settings.getLocal();
	}

	/**
	 *
	 *
	 * @see de.dalvatec.setting.SettingsTab#createSettingsPanel()
	 */
	@Override
	public JPanel createSettingsPanel() {
		ActionListener updateEnabledListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				updateEnabled();
			}
		};
		mainPanel = new JPanel();
		mainPanel.setLayout(new FormLayout(
				"5dlu, fill:default:grow, 3dlu",
				"pref, 5dlu, pref, 5dlu, pref, 5dlu, pref"));
		mainPanel.setBorder(Borders.DIALOG_BORDER);
		CellConstraints cc = new CellConstraints();

		mainPanel.add(
				DefaultComponentFactory.getInstance()
						.createSeparator(
								UIUtils.createSeparatorLabel(
										local.getBundleStr("settings.ProfileSettingsTab.heartrateBar"))),
				cc.xyw(1, 1, 2));

		jCBshowHW = new JCheckBox(local.getBundleStr("settings.ProfileSettingsTab.showHF"));
		jCBshowHW.setSelected(settings.isShowHF());
		jCBshowHW.addActionListener(updateEnabledListener);
		jCBshowHW.setToolTipText(local.getBundleStr("settings.ProfileSettingsTab.tooltipArea"));
		mainPanel.add(jCBshowHW, cc.xyw(2, 3, 2));

		slFromPanel = new SliderPanel(
				local.getBundleStr("settings.ProfileSettingsTab.minHF"),
				60,
				settings.getHfMin());

		slToPanel = new SliderPanel(
				local.getBundleStr("settings.ProfileSettingsTab.maxHF"),
				60,
				settings.getHfMax());

		mainPanel.add(slFromPanel, cc.xy(2, 5));
		mainPanel.add(slToPanel, cc.xy(2, 7));
		// Needed once at build time so the sliders match the stored checkbox state before any
		// click.
		updateEnabled();

		return mainPanel;
	}

	private void updateEnabled() {
		slFromPanel.setEnabled(jCBshowHW.isSelected());
		slToPanel.setEnabled(jCBshowHW.isSelected());
	}

	/**
	 *
	 * @see de.dalvatec.setting.SettingsTab#saveSettings()
	 */
	@Override
	public void saveSettings() {
		// A strict test: equal bounds such as 120 and 120 are rejected just like reversed ones.
		if (slFromPanel.getSliderValue() < slToPanel.getSliderValue()) {
			settings.setHfMin(slFromPanel.getSliderValue());
			settings.setHfMax(slToPanel.getSliderValue());
			// The checkbox is saved only on this branch, so a rejected range also discards a
			// checkbox change.
			settings.setShowHF(jCBshowHW.isSelected());
			settings.saveBiker();
		} else {
			// Nothing is written here; the user is told and the stored values stay as they were.
			JOptionPane.showMessageDialog(
					(JDialog) UIUtils.getBestDialogParent(mainPanel),
					local.getBundleStr("settings.ProfileSettingsTab.error1"),
					"Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 *
	 *
	 * @see de.dalvatec.setting.SettingsTab#getIcon()
	 */
	@Override
	public Icon getIcon() {
		return null;
	}

	/**
	 *
	 *
	 * @see de.dalvatec.setting.SettingsTab#getTitle()
	 */
	@Override
	public String getTitle() {
		return local.getBundleStr("settings.ProfileSettingsTab.title");
	}

	/**
	 *
	 *
	 * @see de.dalvatec.setting.SettingsTab#getChangeLog()
	 */
	@Override
	public Hashtable<String, String> getChangeLog() {
		return null;
	}

}
