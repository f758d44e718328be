/*
 * Shows a block of text or HTML in a read-only, scrollable frame of 500 by 600 pixels centred on
 * the screen, built and made visible entirely by the constructor. Below the text are a button that
 * copies the pane's document text to the system clipboard and an OK button that hides and disposes
 * the frame. Activated hyperlinks in the pane go through the listener to jepHyperlinkUpdate, which
 * hands their URL to the desktop browser.
 */
package de.dalvatec.util;

import de.dalvatec.graphic.UIColors;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.ui.WindowClosingOnEsc;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class ShowScrollBox extends JFrame implements
		WindowClosingOnEsc {

	private static final long serialVersionUID = -1110843853150143517L;

	private JEditorPane jContentPane = new JEditorPane();

	private static Logger logger = Logger.getLogger(ShowScrollBox.class
			.getName());

	public ShowScrollBox(String title, String aContentType, String aContent) {
		super();
		
		UIUtils.registerForClosing(this);
		
		int winWidth = 500;
		int winHeight = 600;
		
		setTitle(title);
		getContentPane().setLayout(new BorderLayout(0, 10));
		setSize(new Dimension(winWidth, winHeight));
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres the window: on a 1920 by 1080 screen the corner lands at 1920/2 - 250 = 710 and
		// 1080/2 - 300 = 240, and a screen smaller than the window gives negative coordinates.
		setLocation(screen.width / 2 - winWidth / 2, screen.height / 2 - winHeight / 2);

		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setResizable(true);
		setBackground(UIColors.ColorGray86);

		jContentPane = new JEditorPane();
		jContentPane.setEditable(false);
		jContentPane.setOpaque(false);
		jContentPane.setContentType(aContentType);
		// Must come after setContentType, which installs a fresh document; the property tells the
		// HTML reader to ignore a charset meta tag in the content rather than raise a
		// charset-change exception during setText.
		jContentPane.getDocument().putProperty("IgnoreCharsetDirective",
				Boolean.TRUE);
		jContentPane.setText(aContent);
		jContentPane.setEditable(false);
		jContentPane.setBackground(UIColors.ColorGray86);
		jContentPane.addHyperlinkListener(new HyperlinkListener() {
			@Override
			public void hyperlinkUpdate(HyperlinkEvent evt) {
				jepHyperlinkUpdate(evt);
			}
		});

		JScrollPane jScrollPane = new JScrollPane();
		jScrollPane.setBackground(UIColors.ColorGray86);
		jScrollPane.setViewportView(jContentPane);
		getContentPane().add(jScrollPane, BorderLayout.CENTER);

		JPanel btnPanel = new JPanel();
		btnPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		btnPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 10));
		btnPanel.setBackground(UIColors.ColorGray86);

		JButton jBC2Cb = new JButton("Copy to Clipboard");
		jBC2Cb.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				Document doc = jContentPane.getDocument();

				try {
					// Copies the document's characters from offset 0 to its length, so for HTML
					// the visible text goes to the clipboard without markup; the null owner means
					// no notice arrives when the clipboard is later overwritten.
					StringSelection sel = new StringSelection(doc.getText(0,
							doc.getLength()));
					Toolkit.getDefaultToolkit().getSystemClipboard()
							.setContents(sel, null);
				} catch (BadLocationException e1) {
					e1.printStackTrace();
					String msg = e1.getClass().getName() + ": "
							+ e1.getMessage();
					System.err.println(msg);
				} // catch
			}
		});
		btnPanel.add(jBC2Cb);

		// Blank label used as a gap between the copy and OK buttons.
		btnPanel.add(new JLabel("          "));
		JButton jBOk = new JButton("OK");
		jBOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				setVisible(false);
				dispose();
			}

		});
		btnPanel.add(jBOk);

		getContentPane().add(btnPanel, BorderLayout.SOUTH);

		// The frame shows itself, so callers only construct it.
		setVisible(true);
	} // ShowScrollBox()

	@Override
	public void close() {
		dispose();
	}
	
	/**
	 * Opens an activated link in the system browser.
	 * 
	 * @param e
	 */
	public void jepHyperlinkUpdate(HyperlinkEvent e) {
		// Only clicks are acted on; hover enter and exit events pass through without effect.
		if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			// the URL is null when the link could not be resolved
			String url = e.getURL() != null ? e.getURL().toExternalForm() : null;
			if (url != null) {
				try {
					if (Desktop.isDesktopSupported()) {
						Desktop.getDesktop().browse(new URI(url));
					} else {
						ShowScrollBox.logger.warning("Desktop API not available!");
					}
				} catch (Exception exc) {
					// A malformed URI, a failed browser launch or any other exception is printed
					// and logged at info level, never passed on to the caller.
					exc.printStackTrace();
					String msg = exc.getClass().getName() + ": "
							+ exc.getMessage()
							+ "\nOS Error while opening the browser. ";
					System.err.println(msg);
					logger.info(msg);
				} // catch
			} // url!=null
		}
	} // jepHyperlinkUpdate(HyperlinkEvent)

} // class ShowScrollBox
