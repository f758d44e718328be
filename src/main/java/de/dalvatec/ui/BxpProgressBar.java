/*
 * Undecorated window with a titled progress bar that shows itself as soon as it is built. The
 * constructor places the window, switches to the wait cursor and paints at once. Callers then set
 * a maximum and values, call updateGraphic to redraw, and finish with disposeProgressBar, which
 * restores the default cursor before disposing.
 */
package de.dalvatec.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * BxpProgressBar is a component class for a progress bar frame
 *
 */
public class BxpProgressBar extends JWindow {

	private static final long serialVersionUID = -3055353901243431663L;

	private JProgressBar progressBar = new JProgressBar();

	public BxpProgressBar(Component parent, int parentX, int parentY, String frameText, String loadText, URL welcomeLogo, int winWidth, int winHeight, int progressWidth, int progressHeight) {
		progressBar.setPreferredSize(new Dimension(progressWidth, progressHeight));
		progressBar.setStringPainted(true);
		progressBar.setString(" " + loadText + " ... ");

		JPanel progressPanel = new JPanel();
		TitledBorder b = new TitledBorder(new EtchedBorder(), " " + frameText + " ... ");
		b.setTitleColor(Color.black);
		progressPanel.setBorder(b);
		progressPanel.add(progressBar);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(progressPanel, "Center");
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// By default the window is centred on the screen. For example, a 1920-pixel-wide screen
		// and a winWidth of 400 give x = 960 - 200 = 760.
		int x = (screen.width / 2) - (winWidth / 2);
		int y = (screen.height / 2) - (winHeight / 2);

		if(welcomeLogo != null) {
			getContentPane().add(new JLabel(new ImageIcon(welcomeLogo), JLabel.CENTER), "North");
		} else {
			// With no logo and a non-null parent, the window is centred over the parent instead,
			// using parentX and parentY as the parent's top-left corner.
			if (parent != null) {
				x = (int)(parentX + (parent.getBounds().getWidth() / 2) - (winWidth / 2));
				y = (int)(parentY + (parent.getBounds().getHeight() / 2) - (winHeight / 2));
			}
		}
		setSize(winWidth, winHeight);
		setLocation(x, y);
		setVisible(true);
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// paint(getGraphics()) draws immediately instead of queueing a repaint, so the window has
		// content before the constructor returns.
		paint(getGraphics());
	}

	public void updateGraphic() {
		// This draws right away rather than waiting for a queued repaint, so new values show at
		// once.
		paint(getGraphics());
	}

	public void disposeProgressBar() {
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		dispose();
	}
	
	public void setValue(int value) {
		progressBar.setValue(value);
	}
	
	public void setMaximum(int value) {
		progressBar.setMaximum(value);
	}
	
	public void setString(String text) {
		progressBar.setString(text);
	}
}
