/*
 * Builds a plain-text report from the version, the settings paths, all system properties and each
 * line of the settings file, masking the values of password and key entries.
 */
package de.dalvatec.util;

import de.dalvatec.setting.Settings;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;
import java.util.TreeSet;

/**
 * Creates the configuration report of the About box: program version, system
 * properties and the settings ini file (passwords and keys masked) as plain text.
 * 
 */
public class CreateDumpInfo {

	/**
	 * @param settings BXP settings
	 * @return the configuration report
	 */
	public static String dumpInfo(Settings settings) {
		StringBuilder info = new StringBuilder();
		info.append("Version: ").append(Settings.getBxpVersion().toString()).append("\n");
		info.append("Settings file: ").append(settings.getSettingsfile()).append("\n");
		info.append("Data directory: ").append(settings.getDataDirectory()).append("\n");
		info.append("User directory: ").append(settings.getUserDirectory()).append("\n");

		info.append("\n--- System properties ---\n");
		Properties props = System.getProperties();
		// The TreeSet sorts the property names, so the report order is stable.
		for (String key : new TreeSet<String>(props.stringPropertyNames())) {
			info.append(key).append("=").append(props.getProperty(key)).append("\n");
		}

		info.append("\n--- Settings ---\n");
		try (BufferedReader in = new BufferedReader(new FileReader(settings.getSettingsfile()))) {
			String line;
			while ((line = in.readLine()) != null) {
				if (line.trim().startsWith("#")) {
					continue;
				}
				int pos = line.indexOf('=');
				// A line without '=' or starting with it gets an empty key and is copied
				// unchanged; the key is lowercased, so 'ApiKey=abc' becomes 'ApiKey=****'.
				String key = pos > 0 ? line.substring(0, pos).toLowerCase() : "";
				if (key.contains("password") || key.endsWith("key")) {
					line = line.substring(0, pos + 1) + "****";
				}
				info.append(line).append("\n");
			}
		} catch (IOException e) {
			// A missing or unreadable file ends the settings part with the exception name and
			// message instead of failing the report.
			info.append(e.getClass().getName()).append(": ").append(e.getMessage()).append("\n");
		}
		return info.toString();
	}
}
