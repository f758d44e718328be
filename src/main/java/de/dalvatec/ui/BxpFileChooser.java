/*
 * JFileChooser subclass whose save dialog runs an external keyboard-toggle command with "on"
 * before it shows and "off" after it closes, but only when touchOptimized is true.
 */
package de.dalvatec.ui;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * BxpFileChooser is a Java component class for a file chooser
 * 
 */
public class BxpFileChooser extends JFileChooser {

	private static final long serialVersionUID = -2913040110322622335L;

	public BxpFileChooser() {
		super();
	}

	public BxpFileChooser(final String file) {
		super(file);
	}

	public BxpFileChooser(final File file) {
		super(file);
	}

	/**
	 * super.showSaveDialog blocks until the user closes the dialog, so "off" runs only afterwards.
	 * The result is JFileChooser's usual approve, cancel or error option.
	 */
	public int showSaveDialog(final Component comp, final boolean touchOptimized) {
		keybordOn(touchOptimized);
		final int result = super.showSaveDialog(comp);
		keybordOff(touchOptimized);
		return result;
	}

	public int showOpenDialog(final Component comp, final boolean touchOptimized) {
		return super.showOpenDialog(comp);
	}
	
	private void keybordOn(final boolean touchOptimized) {
		try {
			// If the command cannot be started, the failure is ignored and the dialog opens
			// anyway.
			if (touchOptimized) {
				Runtime.getRuntime().exec("/usr/bin/tiitoo-keyboard-toggle-daemon.sh on");
			}
		} catch (final Exception e) {
		}
	}
	
	private void keybordOff(final boolean touchOptimized) {
		try {
			if (touchOptimized) {
				Runtime.getRuntime().exec("/usr/bin/tiitoo-keyboard-toggle-daemon.sh off");
			}
		} catch (final Exception e) {
		}
	}
}
