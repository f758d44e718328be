/*
 * Builds a settings tab whose five checkboxes mirror the calendar display flags held by a Settings
 * object, and writes their states back when saved. createSettingsPanel reads the current flags
 * into freshly created checkboxes, and saveSettings copies them back before persisting.
 * saveSettings depends on createSettingsPanel having run first, because the checkboxes only exist
 * after that call.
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
import javax.swing.JPanel;

/**
 * A Tab used to choose which information the calendar displays.
 * 
 */
public class CalendarSettingsTab implements SettingsTab {

	/**
	 * Static, so every instance shares it, and each constructor call replaces it for all of them.
	 */
	private static Localizer local;

	/**
	 * Also static and shared, so the most recently constructed tab decides which Settings object
	 * every instance reads and writes.
	 */
	private static Settings settings;

	private JCheckBox calendarShowDst;

	private JCheckBox calendarShowThumb;

	private JCheckBox calendarShowTitle;

	private JCheckBox calendarShowMaintenance;

	private JCheckBox calendarShowPlan;

	/**
	 * Creates a new instance of this Tab
	 * 
	 * @param settings
	 *            the Settings obj to change
	 */
	public CalendarSettingsTab(Settings settings) {
		CalendarSettingsTab.settings = settings;
		CalendarSettingsTab.local = Settings.getLocal();
	}

	@Override
	public JPanel createSettingsPanel() {

		// Build panel
		JPanel tabPanel = new JPanel();

		// Layout
		tabPanel.setLayout(new FormLayout("5dlu, fill:pref:grow, 3dlu, "
				+ "fill:pref:grow, 3dlu", "pref, 5dlu, pref, 5dlu, pref,"
				+ " 5dlu, pref, 5dlu, pref, 5dlu, pref, 5dlu"));
		// Columns 1, 3 and 5 are gaps, with controls in columns 2 and 4; the odd rows hold
		// components and the even rows are 5dlu spacers.
		tabPanel.setBorder(Borders.DIALOG_BORDER);
		CellConstraints cc = new CellConstraints();
		// The heading spans all five columns of row 1, and each checkbox below sits in column 2 on
		// rows 3, 5, 7, 9 and 11.
		tabPanel.add(DefaultComponentFactory.getInstance().createSeparator(
				UIUtils.createSeparatorLabel(local
						.getBundleStr("settings.CalendarSettingsTab.title"))),
				cc.xyw(1, 1, 5));

		calendarShowThumb = new JCheckBox(local
				.getBundleStr("settings.CalendarSettingsTab.Thumb"));
		tabPanel.add(calendarShowThumb, cc.xy(2, 3));

		calendarShowDst = new JCheckBox(local
				.getBundleStr("settings.CalendarSettingsTab.Dst"));
		tabPanel.add(calendarShowDst, cc.xy(2, 5));

		calendarShowTitle = new JCheckBox(local
				.getBundleStr("settings.CalendarSettingsTab.Title"));
		tabPanel.add(calendarShowTitle, cc.xy(2, 7));

		calendarShowMaintenance = new JCheckBox(local
				.getBundleStr("settings.CalendarSettingsTab.Maint"));
		tabPanel.add(calendarShowMaintenance, cc.xy(2, 9));

		calendarShowPlan = new JCheckBox(local
				.getBundleStr("settings.CalendarSettingsTab.Plan"));
		tabPanel.add(calendarShowPlan, cc.xy(2, 11));

		// Every call builds new checkboxes and replaces the fields, so saveSettings reads
		// whichever panel was built last.
		calendarShowDst.setSelected(settings.isCalendarShowDst());
		calendarShowThumb.setSelected(settings.isCalendarShowThumb());
		calendarShowTitle.setSelected(settings.isCalendarShowTitle());
		calendarShowMaintenance.setSelected(settings.isCalendarShowMaintenance());
		calendarShowPlan.setSelected(settings.isCalendarShowPlan());
		return tabPanel;
	}

	@Override
	public void saveSettings() {
		// All five flags are copied into settings before settings.saveSettings persists them.
		settings.setCalendarShowThumb(calendarShowThumb.isSelected());
		settings.setCalendarShowDst(calendarShowDst.isSelected());
		settings.setCalendarShowTitle(calendarShowTitle.isSelected());
		settings.setCalendarShowMaintenance(calendarShowMaintenance.isSelected());
		settings.setCalendarShowPlan(calendarShowPlan.isSelected());
		settings.saveSettings();
	}

	@Override
	public Icon getIcon() {
		return null;
	}

	@Override
	public String getTitle() {
		// Uses the same bundle key as the panel heading.
		return local.getBundleStr("settings.CalendarSettingsTab.title");
	}

	@Override
	public Hashtable<String, String> getChangeLog() {
		return null;
	}
}
