package de.dalvatec.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * File filter for file choosers: accepts directories and the files with one
 * of the added extensions (case insensitive).<br>
 * The description shows the extensions in brackets, e.g. "Tour files (.tur)".
 * 
 */
public class PgmFileFilter extends FileFilter {

	private List<String> extensions = new ArrayList<String>();
	private String description = "";

	/**
	 * Adds an extension without the leading dot, e.g. "tur".
	 * 
	 * @param extension
	 */
	public void addExtension(String extension) {
		String ext = extension.toLowerCase();
		if (!extensions.contains(ext)) {
			extensions.add(ext);
		}
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		String fileName = f.getName();
		int pos = fileName.lastIndexOf('.');
		return pos > 0 && extensions.contains(fileName.substring(pos + 1).toLowerCase());
	}

	@Override
	public String getDescription() {
		StringBuilder desc = new StringBuilder(description).append(" (");
		for (int i = 0; i < extensions.size(); i++) {
			desc.append(i > 0 ? ", ." : ".").append(extensions.get(i));
		}
		return desc.append(")").toString();
	}
}
