/*
 * Displays a page from a URL in an HTML editor pane inside a frame with back, forward, close and
 * home buttons and a field showing the current or hovered link. Navigation keeps a list of visited
 * URLs and a one-based pointer to the shown entry. Link clicks and the buttons update both, and
 * loading goes through linkActivated, which queues a PageLoader on the event thread so a wait
 * cursor shows first. In editable mode the frame creates a missing file with a stub page, adds
 * save, font size and formatting controls, and offers to save unsaved edits on close.
 */
package de.dalvatec.util;

import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.ui.InfoBox;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.ui.WindowClosingOnEsc;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.Document;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

public class SimpleHTMLViewer extends JFrame implements WindowClosingOnEsc  {

	private static final long serialVersionUID = -9155179757798901469L;
	/**
	 * Start URL: reloaded by Home, used as the save target and as the starting folder when picking
	 * images.
	 */
	private URL page;
	/**
	 * One-based position of the shown page in urlHistory, so the shown URL is
	 * urlHistory.get(urlPtr - 1); it stays 0 until commonInit has loaded the first page.
	 */
	private int urlPtr;
	private ArrayList<URL> urlHistory = new ArrayList<URL>();
	BorderLayout borderLayout1 = new BorderLayout();
	JToolBar jToolBar1 = new JToolBar();
	JButton jbClose = new JButton();
	JButton jbBack = new JButton();
	JButton jbForward = new JButton();
	JTextField jtfURL = new JTextField();
	JScrollPane jScrollPane1 = new JScrollPane();
	JEditorPane jepHtmlViewer = new JEditorPane();
	JButton jbHome = new JButton();
	/**
	 * Static, so each new viewer's commonInit replaces the localizer used by every open viewer.
	 */
	private static Localizer local;
	/**
	 * Base for turning a chosen image path into a relative one; the editable constructor replaces
	 * the working directory with the settings' data directory.
	 */
	private String userDirectory = System.getProperty("user.dir");
	private MyImageAction pictureAction;
	private boolean isEditable = false;
	/**
	 * Pane text as last loaded or saved; close compares it with the current text to detect unsaved
	 * edits, and it stays empty when not editable.
	 */
	private String saveHTML = "";

	public SimpleHTMLViewer(String title, URL url, Localizer local, Settings settings, boolean argEditable) {
		// Must come before commonInit, which checks this flag to decide whether to create a
		// missing file.
		this.isEditable = argEditable;
		commonInit(title, url, local);
		// Overrides the read-only setting that jbInit applied inside commonInit.
		jepHtmlViewer.setEditable(isEditable);
		userDirectory = settings.getDataDirectory();
		if (isEditable) {
			JButton jbSave = new JButton();
			jbSave.setIcon(new ImageIcon(local.getImageURL("save-file-small")));
			jbSave.addActionListener(new SimpleHTMLViewer_jbSave_actionAdapter(
					this));
			jToolBar1.add(Box.createHorizontalStrut(30));
			jToolBar1.add(jbSave);
			jToolBar1.add(Box.createHorizontalStrut(30));
			jToolBar1.add(new JLabel(local.getBundleStr("noticeFontSize")));
			jToolBar1.add(getFontComboBox());
			jToolBar1.add(Box.createHorizontalStrut(30));

			// The known formatting and clipboard actions that have an icon, in a fixed order; see
			// getSupportedActions.
			Action[] actions = getSupportedActions();
			// Add the actions to our toolbar
			for (int i = 0; i < actions.length; i++)
				jToolBar1.add(actions[i]);

			saveHTML = jepHtmlViewer.getText();
		}
	} // SimpleHTMLViewer(String, URL, Localizer, Settings, boolean)

	/**
	 * constructs a viewer in Frame mode.
	 * 
	 * @param title
	 *            the title of the window
	 * @param url
	 *            the url of the page to display on startup
	 * @param local
	 *            the actual locale.
	 */
	public SimpleHTMLViewer(String title, URL url, Localizer local) {
		commonInit(title, url, local);
	} // SimpleHTMLViewer(String, URL, Localizer)
	
	/**
	 * Stores the localizer first because jbInit loads every toolbar icon through it. It then
	 * builds the frame, loads the start page, shows the window and seeds the history with that
	 * page at pointer 1. Any exception, including a failed page load, is only printed, which
	 * leaves the window hidden and the history empty.
	 */
	public void commonInit(String title, URL url, Localizer local) {
		try {

			SimpleHTMLViewer.local = local;

			ImageIcon logo = new ImageIcon(local.getImageURL("bxp-logo-large"));
			setIconImage(logo.getImage());

			jbInit();

			page = url;
			setTitle(title);
			// For a file URL getFile gives the local path, so a missing document is created as a
			// stub before setPage reads it.
			if (isEditable && !checkFileExists(page.getFile())) {

				createHTMLFile(page.getFile());
				jepHtmlViewer.setContentType("text/html");
			}
			jepHtmlViewer.setPage(page);
			jtfURL.setText(page.toString());
			setVisible(true);
			urlPtr = 1;
			urlHistory.add(page);
		} catch (java.io.IOException ex) {
			System.out.println("IOException: " + ex);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	} // commonInit(String, URL, Localizer)

	/**
	 * Writes the pane's current markup and a trailing newline to the path of the start URL in the
	 * platform's default encoding. It then records that text as the saved baseline and confirms
	 * with an info box; an I/O failure shows an error dialog and keeps the old baseline.
	 */
	private void saveDialog() {
		String clname = page.getPath();
		BufferedWriter br = null;
		try {
			FileOutputStream dest = new FileOutputStream(clname);
			br = new BufferedWriter(new OutputStreamWriter(dest));
			br.write(jepHtmlViewer.getText());
			br.newLine();
			br.close();
			saveHTML = jepHtmlViewer.getText();
			
			InfoBox info = new InfoBox();
			info.setParent(this);
			info.showInfoBox(local.getImageIcon("infobox-logo"), 
					local.getBundleStr("noticeSave") + clname);
		} catch (java.io.IOException ex) {
			JOptionPane.showMessageDialog(this, local.getBundleStr("errorNotFound") + ": " + clname,
					"Error", JOptionPane.ERROR_MESSAGE);
		} // catch

	} // saveDialog()

	private void jbInit() throws Exception {
		// The window's close button only reaches processWindowEvent, which hides the frame;
		// closing with a save prompt goes through close().
		this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		this.getContentPane().setLayout(borderLayout1);
		this.setSize(new Dimension(700, 800));

		UIUtils.registerForClosing(this);
		
		// buttons
		jbBack.setEnabled(false);
		jbBack.setToolTipText("Back");
		jbBack.setIcon(new ImageIcon(local.getImageURL("prev-small")));
		jbBack.addActionListener(new SimpleHTMLViewer_jbBack_actionAdapter(this));
		jbForward.setEnabled(false);
		jbForward.setToolTipText("Forward");
		jbForward.setIcon(new ImageIcon(local.getImageURL("next-small")));
		jbForward
				.addActionListener(new SimpleHTMLViewer_jbForward_actionAdapter(
						this));
		jtfURL.setBorder(BorderFactory.createLoweredBevelBorder());
		jtfURL.setEditable(false);
		jtfURL.setText("jtfURL");
		jepHtmlViewer.setEditable(false);
		jepHtmlViewer.setText("jEditorPane1");
		jepHtmlViewer
				.addHyperlinkListener(new SimpleHTMLViewer_jepHtmlViewer_hyperlinkAdapter(
						this));
		jbClose.addActionListener(new SimpleHTMLViewer_jbClose_actionAdapter(this));
		jToolBar1.setFloatable(false);

		jbHome.setToolTipText("Home");
		jbHome.setIcon(new ImageIcon(local.getImageURL("home-small")));
		jbHome.addActionListener(new SimpleHTMLViewer_jbHome_actionAdapter(this));
		jbClose.setToolTipText("Close");
		jbClose.setIcon(new ImageIcon(local.getImageURL("application-exit-small")));

		// graphical arrangement
		this.getContentPane().add(jToolBar1, BorderLayout.NORTH);
		jToolBar1.add(jbBack);
		jToolBar1.add(jbForward);
		jToolBar1.add(jbClose);
		jToolBar1.add(jbHome);

		this.getContentPane().add(jtfURL, BorderLayout.SOUTH);
		this.getContentPane().add(jScrollPane1, BorderLayout.CENTER);
		jScrollPane1.getViewport().add(jepHtmlViewer);

	} // jbInit()

	/**
	 * Fetch the document at the URL, setting the wait cursor during the fetch.
	 * Generally, this should be done on a seperate thread, freeing up event
	 * dispatching.
	 */
	protected void linkActivated(URL u) {
		Cursor c = jepHtmlViewer.getCursor();
		Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
		jepHtmlViewer.setCursor(waitCursor);
		SwingUtilities.invokeLater(new PageLoader(u, c));
	} // linkActivated(URL)

	/**
	 * Temporary class that loads synchronously (although later than the
	 * request so that a cursor change can be done).
	 */
	class PageLoader implements Runnable {

		PageLoader(URL u, Cursor c) {
			url = u;
			cursor = c;
		} // PageLoader(URL, Cursor)

		@Override
		public void run() {
			// Second pass, reached after the load pass below sets url to null and queues this
			// runnable again: it restores the saved cursor once the new page has had a chance to
			// paint.
			if (url == null) {
				// restore the original cursor
				jepHtmlViewer.setCursor(cursor);
				Container parent = jepHtmlViewer.getParent();
				parent.repaint();
			} else {
				Document doc = jepHtmlViewer.getDocument();
				try {
					jepHtmlViewer.setPage(url);
					jtfURL.setText(url.toString());
				} catch (IOException ioe) {
					// On a failed load the previous document is put back and the toolkit beeps;
					// the URL field keeps its old text.
					jepHtmlViewer.setDocument(doc);
					getToolkit().beep();
				} finally {
					// schedule the cursor to revert after the paint has
					// happended.
					url = null;
					SwingUtilities.invokeLater(this);
				}
			}
		} // run()

		URL url;
		Cursor cursor;

	} // class PageLoader

	/**
	 * Processes window events occurring on this component. Hides the window
	 * when this window is closing.
	 * 
	 * @param e
	 *            the window event
	 */
	@Override
	protected void processWindowEvent(WindowEvent e) {
		// Hiding here neither disposes the frame nor runs close(), so the window's own close
		// button skips the save prompt.
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			setVisible(false);
		} // if
	} // processWindowEvent(WindowEvent)

	@Override
	public void close() {
		// Prompts only in editable mode when the text differs from the baseline; answering No, or
		// a failed save, still disposes the frame and drops the edits.
		if (isEditable && !saveHTML.equals(jepHtmlViewer.getText())) {
			if (JOptionPane.showConfirmDialog(this, local.getBundleStr("fileChooserSaveChanges"),
					"Warning", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				saveDialog();
			} // if
		} // if
		dispose();
	} // close()
	
	void jbClose_actionPerformed(ActionEvent e) {
		close();
	} // jbClose_actionPerformed()

	/**
	 * Called when the back button is hit
	 */
	void jbBack_actionPerformed(ActionEvent e) {
		// Moves one entry back, never below 1. With history [A, B, C] and the pointer at 3, the
		// pointer becomes 2 and B at index 1 loads; at the first entry the pointer stays 1 and A
		// reloads.
		urlPtr = (urlPtr == 1) ? 1 : urlPtr - 1;
		if (urlPtr == 1) {
			jbBack.setEnabled(false);
		}
		URL urlBack = urlHistory.get(urlPtr - 1);
		linkActivated(urlBack);
		jbForward.setEnabled(true);
	} // jbBack_actionPerformed()

	/**
	 * Called when forward button is hit
	 */
	void jbForward_actionPerformed(ActionEvent e) {
		// Moves one entry forward, never past the end of the list. With history [A, B, C] and the
		// pointer at 2, it becomes 3, C loads and Forward is disabled because the end is reached.
		urlPtr = (urlPtr == urlHistory.size()) ? urlPtr : urlPtr + 1;
		if (urlPtr == urlHistory.size()) {
			jbForward.setEnabled(false);
		}
		URL urlBack = urlHistory.get(urlPtr - 1);
		linkActivated(urlBack);
		jbBack.setEnabled(true);
	} // jbForward_actionPerformed()

	/**
	 * Called when save button is hit
	 */
	void jbSave_actionPerformed(ActionEvent e) {
		saveDialog();
	} // jbSave_actionPerformed()

	/**
	 * Tests existence by opening the file for reading, so a file that cannot be opened, or a
	 * directory, also counts as missing.
	 */
	private boolean checkFileExists(String argName) {
		try {
			java.io.FileInputStream in;
			in = new java.io.FileInputStream(argName);
			in.close();
		} catch (Exception f) {
			return false;
		}
		return true;
	} // checkFileExists(String)

	/**
	 * Builds a bare scroll pane around a new editor pane that shows the URL, apart from any viewer
	 * window; if the page cannot be set it returns null instead of a pane.
	 */
	public static JScrollPane createViewer(String title, URL url, Localizer local, Settings settings) {
		JScrollPane jScrollPane1 = new JScrollPane();
		JEditorPane jepHtmlViewer = new JEditorPane();

		try {
			jepHtmlViewer.setPage(url);
		} catch (Exception e) {
			return null;
		} // catch
		jScrollPane1.getViewport().add(jepHtmlViewer);
		return jScrollPane1;
	} // createViewer(String, URL, Localizer, Settings)

	/**
	 * Writes a minimal HTML page with a single heading; on failure it only prints a message to
	 * standard error.
	 */
	void createHTMLFile(String argName) {
		java.io.FileOutputStream out;
		BufferedWriter br;

		try {
			out = new java.io.FileOutputStream(argName);
			br = new BufferedWriter(new OutputStreamWriter(out));

			br.write("<html>");
			br.newLine();
			br.write("  <head></head>");
			br.newLine();
			br.write("  <body>");
			br.newLine();
			br.write("    <h1>Tourendokumentation</h1>");
			br.newLine();
			br.write("  </body>");
			br.newLine();
			br.write("</html>");
			br.newLine();

			br.close();
			out.close();
		} catch (Exception f) {
			System.err.println("cannot create file: " + argName);
		} // catch

	} // createHTMLFile(String)

	/**
	 * A click records the link in the history: at the end it is appended, otherwise it overwrites
	 * the entry after the current one and all later entries are cut. With history [A, B, C] and
	 * the pointer at 1, clicking D gives [A, D] with the pointer at 2. Entering a link shows its
	 * description in the URL field, and leaving restores the pane's current page URL.
	 */
	void jepHtmlViewer_hyperlinkUpdate(HyperlinkEvent e) {
		if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			if (urlPtr == urlHistory.size()) {
				urlHistory.add(e.getURL());
			} else {
				urlHistory.set(urlPtr, e.getURL());
				// drop the forward history behind the new entry
				while (urlHistory.size() > urlPtr + 1) {
					urlHistory.remove(urlPtr + 1);
				}
			}
			urlPtr++;
			linkActivated(e.getURL());
			jbBack.setEnabled(true);
			jbForward.setEnabled(false);
		}
		if (e.getEventType() == HyperlinkEvent.EventType.ENTERED) {
			jtfURL.setText(e.getDescription());
		}
		if (e.getEventType() == HyperlinkEvent.EventType.EXITED) {
			JEditorPane pane = (JEditorPane) e.getSource();
			jtfURL.setText(pane.getPage().toString());
		}
	} // jepHtmlViewer_hyperlinkUpdate(HyperlinkEvent)

	void jbHome_actionPerformed(ActionEvent e) {
		jbBack.setEnabled(false);
		jbForward.setEnabled(false);
		try {
			// Loads directly, without the wait cursor or PageLoader; a failure is only printed,
			// and the history is reset regardless.
			jepHtmlViewer.setPage(page);
		} catch (java.io.IOException ex) {
			System.out.println("IOException: " + ex);
		}
		jtfURL.setText(page.toString());
		urlPtr = 1;
		// Appending and then trimming from index 1 leaves only the first entry, which is the start
		// page seeded by commonInit: [A, B, C] becomes [A, B, C, A] and then [A].
		urlHistory.add(page);
		// alte History eliminieren
		while (urlHistory.size() > 1) {
			urlHistory.remove(1);
		}
	} // jbHome_actionPerformed()

	/**
	 * Gathers the editor kit's actions plus the image, superscript and subscript actions. It gives
	 * each a small icon looked up by name and drops those without one, then returns the remaining
	 * actions that match a fixed list, in that list's order.
	 */
	Action[] getSupportedActions() {
		// Get a list of all editor actions and add
		// our "InsertPicture" action to that list.
		ArrayList<Action> supportedActionList = new ArrayList<Action>(Arrays.asList(jepHtmlViewer
				.getEditorKit().getActions()));
		// Add our InsertPicture action
		pictureAction = new MyImageAction("InsertPicture",
				"<img src='samplefile.jpg'>", HTML.Tag.H1, HTML.Tag.IMG,
				HTML.Tag.H1, HTML.Tag.IMG);

		// Its placeholder img markup is replaced by getPictureDialog before anything is inserted.
		supportedActionList.add(pictureAction);

		// Add a new Superscript action
		supportedActionList
				.add(new StyledEditorKit.StyledTextAction("font-superscript") {
					private static final long serialVersionUID = -7626084671612586313L;

					@Override
					public void actionPerformed(ActionEvent e) {
						JEditorPane editor = getEditor(e);
						if (editor != null) {
							StyledEditorKit kit = getStyledEditorKit(editor);
							MutableAttributeSet attr = kit.getInputAttributes();
							// Toggles superscript relative to the input attributes at the caret
							// and merges it into the selected text without replacing other
							// attributes.
							boolean superscript = !StyleConstants
									.isSuperscript(attr);
							SimpleAttributeSet sas = new SimpleAttributeSet();
							StyleConstants.setSuperscript(sas, superscript);
							setCharacterAttributes(editor, sas, false);
						}
					} // actionPerformed(ActionEvent)
				});

		// Add a new Subscript action
		supportedActionList
				.add(new StyledEditorKit.StyledTextAction("font-subscript") {
					private static final long serialVersionUID = -8575906886949793138L;

					@Override
					public void actionPerformed(ActionEvent e) {
						JEditorPane editor = getEditor(e);
						if (editor != null) {
							StyledEditorKit kit = getStyledEditorKit(editor);
							MutableAttributeSet attr = kit.getInputAttributes();
							boolean subscript = !StyleConstants
									.isSubscript(attr);
							SimpleAttributeSet sas = new SimpleAttributeSet();
							StyleConstants.setSubscript(sas, subscript);
							setCharacterAttributes(editor, sas, false);
						}
					} // actionPerformed(ActionEvent)
				});

		// 1. Known actions
		String[] mySupportedActions = { "font_bold", "font_italic",
				"font_underline", "left_justify", "center_justify",
				"right_justify", "copy_to_clipboard", "cut_to_clipboard",
				"paste_from_clipboard", "insertpicture" };

		// Get current Icons for these actions, drop actions without icon
		Iterator<Action> i = supportedActionList.iterator();
		// Only actions whose names, after lower-casing and mapping '-' to '_', appear in
		// mySupportedActions are returned.
		while (i.hasNext()) {
			Action a = i.next();
			// Find out the name of each action
			String name = a.getValue("Name").toString().toLowerCase()
					.replace('_', '-')
					+ "-small";
			// Icon key example: 'font-bold' becomes 'font-bold-small' and 'InsertPicture' becomes
			// 'insertpicture-small'.
			java.net.URL url = local.getImageURL(name);
			if (url != null) {
				a.putValue(Action.SMALL_ICON, new ImageIcon(url));
			} else {
				i.remove();
			} // else
		} // while

		// 2. Collect our specified Actions in the order specified
		Action[] supportedActions = new Action[supportedActionList.size()];
		int y = 0;
		for (int j = 0; j < mySupportedActions.length; j++) {
			i = supportedActionList.iterator();
			while (i.hasNext()) {
				Action a = i.next();
				// Reverse mapping for matching, e.g. 'left-justify' becomes 'left_justify'; the
				// first action with a given name wins, and the array fills from index 0 in list
				// order.
				String name = a.getValue("Name").toString().toLowerCase()
						.replace('-', '_');
				if (mySupportedActions[j].equals(name)) {
					supportedActions[y++] = a;
					break;
				}
			} // while
		} // for j

		return supportedActions;
	} // getSupportedActions()

	// Font Size (point)
	JComboBox getFontComboBox() {
		// Index-aligned with fontNames: choosing '24' at index 6 runs a FontSizeAction named
		// font_size_24 with size 24.
		final String[] fontSizes = { "font_size_8", "font_size_10",
				"font_size_12", "font_size_14", "font_size_16",
				"font_size_18", "font_size_24", "font_size_36", "font_size_48" };
		final String[] fontNames = { "8", "10", "12", "14", "16", "18", "24",
				"36", "48" };
		final JComboBox comboBox = new JComboBox(fontNames);

		comboBox.setPreferredSize(new Dimension(40, 14));
		// Selected before the listener is attached, so the initial 14 applies no font size.
		comboBox.setSelectedItem("14");

		comboBox.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				StyledEditorKit.FontSizeAction action = new StyledEditorKit.FontSizeAction(
						fontSizes[comboBox.getSelectedIndex()],
						Integer.parseInt((String) comboBox.getSelectedItem()));
				// The combo box is not a text component, so the styled action falls back to the
				// most recently focused text component, normally the editor pane.
				action
						.actionPerformed(new ActionEvent(comboBox,
								ActionEvent.ACTION_PERFORMED,
								fontSizes[comboBox.getSelectedIndex()]));
			} // actionPerformed(ActionEvent)
		});

		return comboBox;
	} // getFontComboBox()

	// Action inserting an image chosen by the user
	class MyImageAction extends HTMLEditorKit.InsertHTMLTextAction {

		private static final long serialVersionUID = 8226152409763609156L;
		/**
		 * Drives a two-pass insert. The first call asks for a file and, if a relative path
		 * results, sets the inherited html markup, clears this flag and calls itself; the second
		 * call inserts that markup through the superclass and sets the flag again. Cancelling, or
		 * a rejected path, inserts nothing.
		 */
		private boolean fileNeeded = true;

		MyImageAction(String name, String html, HTML.Tag parentTag,
				HTML.Tag addTag, HTML.Tag alternateParentTag,
				HTML.Tag alternateAddTag) {

			super(name, html, parentTag, addTag, alternateParentTag,
					alternateAddTag);
		} // end of MyImageAction(String, String, Tag, Tag, Tag, Tag)

		@Override
		public void actionPerformed(ActionEvent ae) {
			if (!fileNeeded) {
				super.actionPerformed(ae);
				fileNeeded = true;
				jepHtmlViewer.setContentType("text/html");
			} else if (getPictureDialog()) {
				fileNeeded = false;
				// With the pane as event source, the superclass can find the editor to insert
				// into.
				actionPerformed(new ActionEvent(jepHtmlViewer,
						ActionEvent.ACTION_PERFORMED, ""));
			}
		} // end of actionPerformed(ActionEvent)

		// Prompt user to select an image file
		public boolean getPictureDialog() {
			String path = ".";
			if (page != null) {
				path = page.getPath();
			}
			PgmFileFilter ff = new PgmFileFilter();
			ff.addExtension("jpg");
			ff.addExtension("png");
			ff.addExtension("gif");
			JFileChooser chooser = new JFileChooser(path);
			chooser.setFileFilter(ff);
			if (chooser.showOpenDialog(SimpleHTMLViewer.this) == JFileChooser.APPROVE_OPTION) {
				try {
					String result = chooser.getSelectedFile().getCanonicalPath();
					if (result == null)
						return false;
					String sep = System.getProperties().getProperty(
							"file.separator");
					String userDir = userDirectory;

					// for Windows
					if (result.indexOf("\\") >= 0)
						result = result.replace("\\", "/");

					System.err.println("userDir = " + userDir);
					System.err.println("resultPath = " + result);
					System.err.println("path = " + path);

					// URL paths use '/', so where the platform separator differs the search falls
					// back to '/'.
					int pos = path.lastIndexOf(sep);
					if (pos < 0)
						pos = path.lastIndexOf("/");
					if (pos < 0)
						pos = path.lastIndexOf("\\");
					if (pos >= 0) { // BxP-Data-Path
						// Makes the path relative to the page's folder: page path
						// /data/tours/doc.html and file /data/tours/img/a.jpg give localPath
						// /data/tours and src img/a.jpg.
						String localPath = path.substring(0, pos);
						int pos2 = result.indexOf(localPath);
						if (pos2 >= 0 && pos2 < result.length()) {
							result = result.substring(localPath.length()
									+ pos2 + 1, result.length());
							html = ("<img src='" + result + "'>");
							return true;
						}
					}
					else if (path.length() > 1) {
						// When the page path has no folder, the file is made relative to
						// userDirectory instead, skipping the separator after it.
						pos = result.indexOf(userDir);
						if (pos >= 0 && pos < result.length()) {
							result = result.substring(userDir.length() + 1,
									result.length());
							html = ("<img src='" + result + "'>");
							return true;
						}
					}
					// A file outside those folders is refused, because only a relative src is
					// inserted.
					JOptionPane.showMessageDialog(SimpleHTMLViewer.this, local.getBundleStr("errorAbsolutePath"),
							"Error", JOptionPane.ERROR_MESSAGE);
					return false;
				} catch (java.io.IOException ex) {
					JOptionPane.showMessageDialog(SimpleHTMLViewer.this, local.getBundleStr("errorNotFound") + ": "
							+ chooser.getSelectedFile().getName(), "Error",
							JOptionPane.ERROR_MESSAGE);

					return false;
				}
			} else {
				return false;
			}

		} // end of getPictureDialog()
	} // End- of MyImageAction-Class
} // class SimpleHTMLViewer
