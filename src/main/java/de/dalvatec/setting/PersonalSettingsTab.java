/*
 * Builds the settings tab for the rider's personal data and writes that data back to the shared
 * Settings object. The constructor stores the Settings and its Localizer in static fields, so
 * creating another instance replaces them for every instance. createSettingsPanel reads the
 * current values from Settings into editable field panels. saveSettings reads those same panels,
 * so it needs createSettingsPanel to have run first. Any error while saving is shown to the user
 * in a dialog.
 */
package de.dalvatec.setting;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.resource.Localizer;
import de.dalvatec.ui.DateFieldPanel;
import de.dalvatec.ui.TextFieldPanel;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.util.Utils;

import java.awt.Font;
import java.awt.GridLayout;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class PersonalSettingsTab implements SettingsTab {

	private static Localizer local;
	private static Settings settings;

	/**
	 * These stay null until createSettingsPanel creates them; saveSettings relies on them being
	 * set.
	 */
	private TextFieldPanel kgtf, cmtf, fname, lname, club, homelocation, bikerHfMin, bikerHfMax;

	private DateFieldPanel birthday;

	public PersonalSettingsTab(Settings settings) {
		PersonalSettingsTab.settings = settings;
		local = Settings.getLocal();
	}

	/**
	 * @see de.dalvatec.setting.SettingsTab#createSettingsPanel()
	 */
	@Override
	public JPanel createSettingsPanel() {
		JPanel mainPanel = new JPanel();
		// Columns are a 5dlu margin, one growing content column and a 3dlu margin; rows are the
		// separator, a 3dlu gap and the field grid.
		mainPanel.setLayout(new FormLayout("5dlu, fill:default:grow, 3dlu", "pref, 3dlu, pref"));
		mainPanel.setBorder(Borders.DIALOG_BORDER);
		CellConstraints cc = new CellConstraints();

		JComponent sep1 = DefaultComponentFactory.getInstance()
				.createSeparator(UIUtils.createSeparatorLabel(
						local.getBundleStr("settings.PersonalSettingsTab.persData")));
		sep1.setFont(new Font(UIManager.getFont("Label.font").getName(), Font.BOLD, 11));

		// The separator spans columns 1 and 2, starting at the left edge, while the grid sits only
		// in column 2 and is indented by the margin.
		mainPanel.add(sep1, cc.xyw(1, 1, 2));

		kgtf = new TextFieldPanel(
				local.getBundleStr("settings.PersonalSettingsTab.persDataWeight"),
				String.valueOf(settings.getBikerWeight()),
				settings,
				1);
		cmtf = new TextFieldPanel(local.getBundleStr("settings.PersonalSettingsTab.persDataHeight"),
				String.valueOf(settings.getBikerHeight()),
				settings,
				1);
		fname = new TextFieldPanel(
				local.getBundleStr("settings.PersonalSettingsTab.persDataFirstName"),
				settings.getBikerFirstname());
		lname = new TextFieldPanel(
				local.getBundleStr("settings.PersonalSettingsTab.persDataLastName"),
				settings.getBikerLastname());
		club = new TextFieldPanel(local.getBundleStr("settings.PersonalSettingsTab.persDataClub"),
				settings.getBikerOrg());
		homelocation = new TextFieldPanel(
				local.getBundleStr("settings.PersonalSettingsTab.persDataHomelocation"),
				settings.getBikerHomelocation());
		bikerHfMin = new TextFieldPanel(
				local.getBundleStr("settings.PersonalSettingsTab.persDataHfMin"),
				String.valueOf(settings.getBikerPulseMin()),
				settings,
				1);
		bikerHfMax = new TextFieldPanel(
				local.getBundleStr("settings.PersonalSettingsTab.persDataHfMax"),
				String.valueOf(settings.getBikerPulseMax()),
				settings,
				1);

		birthday = new DateFieldPanel(
				local.getBundleStr("settings.PersonalSettingsTab.persDataBirthday"),
				settings.getBikerBirthday(),
				local);

		// A grid of 5 rows by 2 columns is filled row by row, so the order of the ten add calls
		// below sets where each field appears.
		JPanel tabPanel = new JPanel(new GridLayout(5, 2, 7, 3));

		tabPanel.add(fname);
		tabPanel.add(lname);
		tabPanel.add(birthday);
		// This blank label fills the cell to the right of birthday, so weight and height start on
		// their own row.
		tabPanel.add(new JLabel(" "));
		tabPanel.add(kgtf);
		tabPanel.add(cmtf);
		tabPanel.add(bikerHfMin);
		tabPanel.add(bikerHfMax);
		tabPanel.add(homelocation);
		tabPanel.add(club);

		mainPanel.add(tabPanel, cc.xy(2, 3));

		return mainPanel;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see de.dalvatec.setting.SettingsTab#saveSettings()
	 */
	@Override
	public void saveSettings() {
		try {
			// A non-numeric entry throws NumberFormatException, which the catch below reports; if
			// this happens here, nothing is stored.
			int kg = Integer.parseInt(kgtf.getText());
			int cm = Integer.parseInt(cmtf.getText());

			// A weight of 0 or less becomes 75, and a height below 0 becomes 186; for example, a
			// height of 0 is kept, while -5 becomes 186.
			kg = kg > 0 ? kg : 75;
			cm = cm > -1 ? cm : 186;
			settings.setBikerWeight(kg);
			settings.setBikerHeight(cm);
			settings.setBikerFirstname(fname.getText());
			settings.setBikerLastname(lname.getText());
			settings.setBikerOrg(club.getText());
			settings.setBikerBirthday(Utils.formatDate(birthday.getText()));
			settings.setBikerHomelocation(homelocation.getText());
			// If either pulse value fails to parse, the setters above have already changed
			// Settings, but saveBiker is skipped.
			settings.setBikerPulseMin(Integer.parseInt(bikerHfMin.getText()));
			settings.setBikerPulseMax(Integer.parseInt(bikerHfMax.getText()));
			settings.saveBiker();
		} catch (Exception e) {
			// The message has no parent window and is titled with this tab's localized title.
			JOptionPane.showMessageDialog(null, e.getLocalizedMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * @see de.dalvatec.setting.SettingsTab#getIcon()
	 */
	@Override
	public Icon getIcon() {
		return null;
	}

	/**
	 * @see de.dalvatec.setting.SettingsTab#getTitle()
	 */
	@Override
	public String getTitle() {
		return local.getBundleStr("settings.PersonalSettingsTab.title");
	}

	/**
	 * @see de.dalvatec.setting.SettingsTab#getChangeLog()
	 */
	@Override
	public Hashtable<String, String> getChangeLog() {
		return null;
	}

}
