package de.dalvatec.util;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.util.logging.Logger;

import javax.swing.JLabel;

/**
 * Label that looks like a hyperlink.<br>
 * A click opens the url in the system browser (if the label has one) and
 * informs the action listeners.
 * 
 */
public class LinkLabel extends JLabel {

	private static final long serialVersionUID = -6320458270615519438L;

	private static Logger logger = Logger.getLogger(LinkLabel.class.getName());

	private String url;

	/**
	 * Creates a link label that only informs its action listeners.
	 * 
	 * @param text
	 */
	public LinkLabel(String text) {
		this(text, null, Color.blue);
	}

	/**
	 * Creates a link label that opens an url.
	 * 
	 * @param text shown text
	 * @param url url opened by a click
	 * @param color text color
	 */
	public LinkLabel(String text, String url, Color color) {
		super("<html><u>" + text + "</u></html>");
		this.url = url;
		setForeground(color);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				linkClicked();
			}
		});
	}

	public void addActionListener(ActionListener listener) {
		listenerList.add(ActionListener.class, listener);
	}

	private void linkClicked() {
		if (url != null) {
			try {
				Desktop.getDesktop().browse(new URI(url));
			} catch (Exception exc) {
				String msg = exc.getClass().getName() + ": " + exc.getMessage()
						+ "\nOS Error while opening the browser. ";
				System.err.println(msg);
				logger.info(msg);
			}
		}
		ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, url);
		for (ActionListener listener : listenerList.getListeners(ActionListener.class)) {
			listener.actionPerformed(event);
		}
	}
}
