package de.dalvatec.ui;

import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.setting.SettingsDialog;
import de.dalvatec.util.ColoredSquare;
import de.dalvatec.util.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dialog.ModalityType;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.net.URI;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.TickUnitSource;

/**
 * Static helpers to create and show the Swing components used all over the program.
 */
public class UIUtils {

	private static Logger logger = Logger.getLogger(UIUtils.class.getName());

	/**
	 * Opens the modal settings dialog showing the given tab.
	 * 
	 * @param parent the component the dialog belongs to
	 * @param tabId the id of the tab (bundle key settings.Item.*), or null for the default tab
	 */
	public static void callSettingsDialog(Component parent, String tabId) {
		new SettingsDialog(parent, tabId).centerAndShow();
	}

	/**
	 * Centers the window on its owner (or the screen) and shows it.
	 */
	public static void centerAndShow(Window window) {
		window.setLocationRelativeTo(window.getOwner());
		window.setVisible(true);
	}

	/**
	 * Creates a dialog owned by the window of the given component.
	 * 
	 * @param owner a component inside the owner window, or null
	 * @param modal true for a modal dialog
	 */
	public static JDialog createDialog(Component owner, boolean modal) {
		JDialog dialog = new JDialog(getBestDialogParent(owner),
				modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		return dialog;
	}

	/**
	 * @return the component itself if it is a window, else the window containing it (null for none).
	 */
	public static Window getBestDialogParent(Component comp) {
		if (comp == null || comp instanceof Window) {
			return (Window) comp;
		}
		return SwingUtilities.getWindowAncestor(comp);
	}

	/**
	 * Lets the ESC key call <code>close()</code> of the window.
	 */
	public static void registerForClosing(final WindowClosingOnEsc window) {
		JRootPane rootPane = window.getRootPane();
		rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "closeOnEsc");
		rootPane.getActionMap().put("closeOnEsc", new AbstractAction() {
			private static final long serialVersionUID = 4305167493264860512L;

			public void actionPerformed(ActionEvent e) {
				window.close();
			}
		});
	}

	/**
	 * @return a bold label for a JGoodies separator.
	 */
	public static JLabel createSeparatorLabel(String text) {
		JLabel label = new JLabel(text);
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		label.setHorizontalAlignment(SwingConstants.LEFT);
		return label;
	}

	public static TitledBorder createTitledEtchedBorder(String title) {
		return new TitledBorder(new EtchedBorder(), title);
	}

	public static TitledBorder createTitledEtchedBorder(String title, int justification, Color color) {
		return new TitledBorder(new EtchedBorder(), title, justification, TitledBorder.DEFAULT_POSITION, null, color);
	}

	/**
	 * @return a read-only, wrapping text area that looks like a label.
	 */
	public static JTextArea createHelpTextArea(String text) {
		JTextArea area = new JTextArea(text);
		area.setEditable(false);
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		area.setOpaque(false);
		area.setFont(new JLabel().getFont());
		return area;
	}

	/**
	 * @return a read-only pane showing the HTML text.
	 */
	public static JEditorPane createHtmlHelpTextArea(String html) {
		JEditorPane pane = new JEditorPane("text/html", html);
		pane.setEditable(false);
		pane.setOpaque(false);
		return pane;
	}

	public static JLabel createLabel(String text, Color col, int style, int size) {
		return Utils.createLabel(text, col, style, size);
	}

	/**
	 * @return a legend entry: a square of the colour beside the (HTML) text of the given font size.
	 */
	public static JLabel createLegendEntry(Color color, String html, int size) {
		JLabel label = new JLabel(html, new ColoredSquare(color), JLabel.LEFT);
		label.setFont(label.getFont().deriveFont(Font.PLAIN, size));
		label.setVerticalAlignment(JLabel.TOP);
		label.setVerticalTextPosition(JLabel.TOP);
		return label;
	}

	/**
	 * @return a read-only text field to show a value.
	 */
	public static JTextField createText(String text, int columns, Color color) {
		JTextField field = new JTextField(text, columns);
		field.setEditable(false);
		field.setForeground(color);
		return field;
	}

	public static JRadioButton createRadioButton(String text, Icon icon, boolean selected) {
		return new JRadioButton(text, icon, selected);
	}

	/**
	 * @return a tab header with the title and a button that performs the close action.
	 */
	public static JPanel createPaneComponent(String title, Action close) {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 0));
		panel.setOpaque(false);
		panel.add(new JLabel(title));
		JButton button = new JButton(close);
		button.setHideActionText(true);
		button.setIcon(Settings.getLocal().getImageIcon("application-exit-small"));
		button.setBorderPainted(false);
		button.setContentAreaFilled(false);
		button.setFocusable(false);
		panel.add(button);
		return panel;
	}

	/**
	 * Tells that a newer version is available and offers to open the home page.
	 */
	public static void createNewVersionDialog(Component parent, String version) {
		Localizer local = Settings.getLocal();
		int answer = JOptionPane.showConfirmDialog(parent, local.getBundleStr("version.New").replaceFirst("@version", version),
				local.getBundleStr("version.NewTitle"), JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
		if (answer == JOptionPane.YES_OPTION) {
			try {
				Desktop.getDesktop().browse(new URI(local.getBundleStr("link2homeSite")));
			} catch (Exception e) {
				logger.warning("Cannot open home page: " + e.getMessage());
			}
		}
	}

	/**
	 * @return a fixed range axis in the colour, labelled "label - unit".
	 */
	public static NumberAxis createNumberAxis(String label, String unit, Color color, TickUnitSource units,
			double lower, double upper) {
		NumberAxis axis = new NumberAxis(label + " - " + unit);
		axis.setLabelPaint(color);
		axis.setTickLabelPaint(color);
		axis.setAxisLinePaint(color);
		axis.setStandardTickUnits(units);
		axis.setRange(lower, upper);
		return axis;
	}
}
