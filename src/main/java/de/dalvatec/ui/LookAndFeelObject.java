package de.dalvatec.ui;

import javax.swing.UIManager.LookAndFeelInfo;

/**
 * An installed look and feel as an item of a combo box, shown by its name.
 */
public class LookAndFeelObject {

	private LookAndFeelInfo info;

	public LookAndFeelObject(LookAndFeelInfo info) {
		this.info = info;
	}

	public String getLFClassName() {
		return info.getClassName();
	}

	public String toString() {
		return info.getName();
	}
}
