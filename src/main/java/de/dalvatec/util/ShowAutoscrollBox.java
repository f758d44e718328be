/*
 * Builds a Swing window with a logo above a read-only page loaded from a URL, and scrolls that
 * page down by itself with a Swing timer, jumping back to the top at the end. The timer is the
 * state the listeners share: the mouse entering the text stops it, leaving the text starts it
 * again, and closing the window stops it. The constructor builds and shows the window and starts
 * scrolling, so no further call is needed; close() only disposes the window.
 */
package de.dalvatec.util;

import de.dalvatec.graphic.UIColors;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.ui.WindowClosingOnEsc;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URL;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.Timer;

/**
 * Window that shows a logo and below it the document behind an URL, which
 * scrolls up slowly by itself (e.g. license or credits).<br>
 * Scrolling pauses while the mouse is over the text and starts again at the top
 * after the end.
 * 
 */
public class ShowAutoscrollBox extends JFrame implements WindowClosingOnEsc {

	private static final long serialVersionUID = 6052375190833215848L;

	private static Logger logger = Logger.getLogger(ShowAutoscrollBox.class.getName());

	private Timer scrollTimer;

	public ShowAutoscrollBox(String title, URL url, ImageIcon logo) {
		super();

		UIUtils.registerForClosing(this);

		int winWidth = 500;
		int winHeight = 600;

		setTitle(title);
		getContentPane().setLayout(new BorderLayout(0, 10));
		setSize(new Dimension(winWidth, winHeight));
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres the window on the screen: on a 1920x1080 screen the corner lands at 960-250=710
		// and 540-300=240.
		setLocation(screen.width / 2 - winWidth / 2, screen.height / 2 - winHeight / 2);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		getContentPane().setBackground(UIColors.ColorGray86);

		getContentPane().add(new JLabel(logo), BorderLayout.NORTH);

		JEditorPane jContentPane = new JEditorPane();
		jContentPane.setEditable(false);
		jContentPane.setBackground(UIColors.ColorGray86);
		try {
			jContentPane.setPage(url);
		} catch (IOException e) {
			String msg = e.getClass().getName() + ": " + e.getMessage();
			jContentPane.setText(msg);
			logger.severe(msg);
		}
		final JScrollPane jScrollPane = new JScrollPane(jContentPane);
		getContentPane().add(jScrollPane, BorderLayout.CENTER);

		// scroll down one pixel at a time, restart at the top after the end
		scrollTimer = new Timer(40, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JScrollBar bar = jScrollPane.getVerticalScrollBar();
				// The end is reached when value plus visible amount reaches the maximum, e.g.
				// maximum 1000 and visible 400 at value 600, so the bar jumps to the minimum. At
				// one pixel per 40 ms tick the text moves about 25 pixels per second.
				if (bar.getValue() + bar.getVisibleAmount() >= bar.getMaximum()) {
					bar.setValue(bar.getMinimum());
				} else {
					bar.setValue(bar.getValue() + 1);
				}
			}
		});
		jContentPane.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				scrollTimer.stop();
			}

			@Override
			public void mouseExited(MouseEvent e) {
				scrollTimer.start();
			}
		});
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				// Without this stop the timer would keep firing after the window is disposed.
				scrollTimer.stop();
			}
		});

		JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		btnPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 10));
		btnPanel.setBackground(UIColors.ColorGray86);
		JButton jBOk = new JButton("OK");
		jBOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				close();
			}
		});
		btnPanel.add(jBOk);
		getContentPane().add(btnPanel, BorderLayout.SOUTH);

		setVisible(true);
		scrollTimer.start();
	}

	@Override
	public void close() {
		dispose();
	}
}
