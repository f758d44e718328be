package de.dalvatec.setting;

import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.JPanel;

public interface SettingsTab {

	/**
	 * Create the tab using the JPanel returned.
	 * 
	 * @return the JPanel.
	 */
	public JPanel createSettingsPanel();

	/**
	 * This method is called if the settings are stored using the OK or Apply button.
	 * User input of this tab should be saved in here.
	 */
	public void saveSettings();

	/**
	 * @return The icon of this tab.
	 */
	public Icon getIcon();

	/**
	 * The title as shown in the tab.
	 */
	public String getTitle();

	/**
	 * @return the changes recorded by this tab, or null if it records none.
	 */
	public Hashtable<String, String> getChangeLog();
}
