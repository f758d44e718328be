/*
 * Builds the settings form for the program language and the browser, and writes the choices back
 * to Settings. createSettingsPanel adds one display name per available locale to a combo box and
 * keeps the locales array in the same order. saveSettings maps the selected index back into that
 * array, so the panel must be built before saving. The constructor stores the Settings and
 * Localizer in static fields that all instances share.
 */
package de.dalvatec.setting;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.resource.Localizer;
import de.dalvatec.ui.InputField;
import de.dalvatec.ui.UIUtils;

import java.util.Hashtable;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Tab for the settings dialog to choose the language of the program and the web browser.
 */
public class LocaleSettingsTab implements SettingsTab {
	private static Localizer local;
	private static Settings settings;

	private Locale[] locales;
	private JComboBox<String> jCBLanguage;
	private InputField jTFBrowser;

	public LocaleSettingsTab(Settings settings) {
		LocaleSettingsTab.settings = settings;
		local = Settings.getLocal();
	}

	/**
	 * Initializes and fills the settings panel with all its components
	 *
	 * @return filled JPanel
	 */
	@Override
	public JPanel createSettingsPanel() {
		final FormLayout layout = new FormLayout(
				"5dlu, pref, 3dlu, pref, fill:pref:grow",
				"pref, 5dlu, pref, 3dlu, pref, 9dlu, pref, 5dlu, pref");
		final CellConstraints cc = new CellConstraints();
		final JPanel panel = new JPanel(layout);
		panel.setBorder(Borders.DIALOG_BORDER);

		panel.add(DefaultComponentFactory.getInstance().createSeparator(
				UIUtils.createSeparatorLabel(local.getBundleStr("settings.LocaleSettingsTab.language"))), cc.xyw(1, 1, 5));
		panel.add(new JLabel(local.getBundleStr("settings.LocaleSettingsTab.languageLabel")), cc.xy(2, 3));
		// Array indexes and combo box item indexes match; saveSettings depends on this.
		locales = local.getAllAvailabelLocales();
		jCBLanguage = new JComboBox<String>();
		for (int i = 0; i < locales.length; i++) {
			// Names are shown in the current program language. The last locale whose language
			// matches the stored one becomes selected; if none matches, the first item added stays
			// selected.
			jCBLanguage.addItem(locales[i].getDisplayName(local.getLoc()));
			if (locales[i].getLanguage().equals(settings.getUserLanguage())) {
				jCBLanguage.setSelectedIndex(i);
			}
		}
		panel.add(jCBLanguage, cc.xy(4, 3));
		panel.add(UIUtils.createHelpTextArea(local.getBundleStr("settings.RestartInfo")), cc.xyw(2, 5, 4));

		panel.add(DefaultComponentFactory.getInstance().createSeparator(
				UIUtils.createSeparatorLabel(local.getBundleStr("settings.LocaleSettingsTab.browser"))), cc.xyw(1, 7, 5));
		panel.add(new JLabel(local.getBundleStr("settings.LocaleSettingsTab.browserLabel")), cc.xy(2, 9));
		// The browser field is 30 columns wide and spans the last two layout columns.
		jTFBrowser = new InputField(settings.getUserBrowser(), 30);
		panel.add(jTFBrowser, cc.xyw(4, 9, 2));

		return panel;
	}

	/**
	 * Saves the language (used from the next start on) and the browser.
	 */
	@Override
	public void saveSettings() {
		// An index of -1 means nothing is selected, for example when no locales are available, and
		// the language is then left unchanged.
		if (jCBLanguage.getSelectedIndex() >= 0) {
			settings.setUserLanguage(locales[jCBLanguage.getSelectedIndex()].getLanguage());
		}
		settings.setUserBrowser(jTFBrowser.getText().trim());
		// Stores the settings after both the language and the browser have been set.
		settings.saveSettings();
	}

	@Override
	public Icon getIcon() {
		return null;
	}

	@Override
	public String getTitle() {
		return local.getBundleStr("settings.LocaleSettingsTab.title");
	}

	@Override
	public Hashtable<String, String> getChangeLog() {
		return null;
	}
}
