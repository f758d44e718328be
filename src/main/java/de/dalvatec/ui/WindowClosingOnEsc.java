/*
 * Windows implementing this expose a close action and their root pane.
 */
package de.dalvatec.ui;

import javax.swing.JRootPane;

public interface WindowClosingOnEsc
{
    public void close();

	public JRootPane getRootPane();
}
