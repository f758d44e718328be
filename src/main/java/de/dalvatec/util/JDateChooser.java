package de.dalvatec.util;

import de.dalvatec.resource.Localizer;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.ui.WindowClosingOnEsc;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Localized calendar for choosing a date in a modal dialog.<br>
 * The month is changed with the navigation buttons, a click on a day selects
 * it and closes the dialog. Closing the dialog otherwise keeps the initial date.
 * Weeks start on Monday.
 * 
 */
public class JDateChooser extends JPanel {

	private static final long serialVersionUID = -4703162718950417236L;

	private Calendar selection; // selected date
	private Calendar month; // first day of the shown month
	private String[] monthnames;
	private String windowTitle;
	private JLabel title = new JLabel("", SwingConstants.CENTER);
	private JButton[] days = new JButton[42];
	private JDialog dialog;

	/**
	 * @param date initial date, it is not changed
	 * @param local Holds local language and localized text
	 */
	public JDateChooser(Calendar date, Localizer local) {
		super(new BorderLayout(0, 5));
		selection = (Calendar) date.clone();
		month = (Calendar) date.clone();
		month.set(Calendar.DAY_OF_MONTH, 1);
		monthnames = local.getBundleStr("dateChooserMonths").split(";");
		windowTitle = local.getBundleStr("dateChooserTitle");
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		// navigation: year and month back, month name, month and year forward
		JPanel navpanel = new JPanel(new BorderLayout(5, 0));
		JPanel backpanel = new JPanel(new GridLayout(1, 2));
		backpanel.add(createNavButton("<<", Calendar.YEAR, -1));
		backpanel.add(createNavButton("<", Calendar.MONTH, -1));
		JPanel forwardpanel = new JPanel(new GridLayout(1, 2));
		forwardpanel.add(createNavButton(">", Calendar.MONTH, 1));
		forwardpanel.add(createNavButton(">>", Calendar.YEAR, 1));
		title.setFont(title.getFont().deriveFont(Font.BOLD));
		navpanel.add(backpanel, BorderLayout.WEST);
		navpanel.add(title, BorderLayout.CENTER);
		navpanel.add(forwardpanel, BorderLayout.EAST);
		add(navpanel, BorderLayout.NORTH);

		// day names and 6 weeks of days
		JPanel daypanel = new JPanel(new GridLayout(7, 7, 2, 2));
		String[] daynames = local.getBundleStr("dateChooserDays").split(";");
		for (int i = 0; i < 7; i++) {
			JLabel dayname = new JLabel(daynames[i], SwingConstants.CENTER);
			if (i >= 5) {
				dayname.setForeground(Color.red);
			}
			daypanel.add(dayname);
		}
		for (int i = 0; i < days.length; i++) {
			final JButton day = new JButton();
			day.setMargin(new Insets(2, 2, 2, 2));
			day.addActionListener(e -> selectDay(Integer.parseInt(day.getText())));
			days[i] = day;
			daypanel.add(day);
		}
		add(daypanel, BorderLayout.CENTER);
		showMonth();
	}

	private JButton createNavButton(String text, final int field, final int amount) {
		JButton button = new JButton(text);
		button.setMargin(new Insets(2, 4, 2, 4));
		button.addActionListener(e -> {
			month.add(field, amount);
			showMonth();
		});
		return button;
	}

	/**
	 * Fills the day buttons with the days of the shown month.
	 */
	private void showMonth() {
		int m = month.get(Calendar.MONTH);
		int y = month.get(Calendar.YEAR);
		title.setText(monthnames[m] + " " + y);
		// offset of day 1: Monday = 0 ... Sunday = 6
		int offset = (month.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		int length = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		boolean selectedMonth = selection.get(Calendar.MONTH) == m && selection.get(Calendar.YEAR) == y;
		for (int i = 0; i < days.length; i++) {
			int d = i - offset + 1;
			days[i].setVisible(d >= 1 && d <= length);
			days[i].setText(String.valueOf(d));
			days[i].setForeground(selectedMonth && d == selection.get(Calendar.DAY_OF_MONTH)
					? Color.red : UIManager.getColor("Button.foreground"));
		}
	}

	private void selectDay(int day) {
		selection.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), day);
		if (dialog != null) {
			dialog.dispose();
		}
	}

	/**
	 * @param windowTitle title of the dialog
	 */
	public void setWindowTitle(String windowTitle) {
		this.windowTitle = windowTitle;
	}

	/**
	 * @return the selected date, or the initial date if no day was chosen
	 */
	public Calendar getSelection() {
		return selection;
	}

	/**
	 * Shows the chooser in a modal dialog above the active window and returns
	 * when the dialog is closed.
	 * 
	 * @param chooser
	 */
	public static void showDialog(JDateChooser chooser) {
		showDialog(chooser, KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow());
	}

	/**
	 * Shows the chooser in a modal dialog and returns when the dialog is closed.
	 * 
	 * @param chooser
	 * @param parent component the dialog is placed on (may be null)
	 */
	public static void showDialog(JDateChooser chooser, Component parent) {
		Window owner = parent == null || parent instanceof Window ? (Window) parent
				: SwingUtilities.getWindowAncestor(parent);
		ChooserDialog dlg = new ChooserDialog(owner, chooser.windowTitle);
		chooser.dialog = dlg;
		dlg.getContentPane().add(chooser);
		dlg.pack();
		dlg.setResizable(false);
		dlg.setLocationRelativeTo(parent);
		dlg.setVisible(true);
		chooser.dialog = null;
	}

	/**
	 * Modal dialog that is closed by ESC as well.
	 */
	private static class ChooserDialog extends JDialog implements WindowClosingOnEsc {
		private static final long serialVersionUID = 2178470693018523649L;

		ChooserDialog(Window owner, String title) {
			super(owner, title, ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			UIUtils.registerForClosing(this);
		}

		@Override
		public void close() {
			dispose();
		}
	}
}
