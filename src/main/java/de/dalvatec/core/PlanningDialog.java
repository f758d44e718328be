/*
 * Shows a modal Swing form for creating or changing one planning entry (date, name, comment, track
 * file) and keeps the planning model's entry vector ordered by date. The constructor binds the
 * localizer, model and parent window, then mirrors the entries into a JList;
 * editEntry(PlanningData, int) is the common path that newEntry and the name/date lookup both feed
 * into. The date fields are read-only and only filled through setDate, either from the entry or
 * from the calendar button in ButtonAction. On OK the input is validated, the selected old entry
 * is removed, the new one is inserted by date, and the JList is rebuilt.
 */
package de.dalvatec.core;

import de.dalvatec.datamodel.Planning;
import de.dalvatec.datamodel.PlanningData;
import de.dalvatec.resource.Localizer;
import de.dalvatec.ui.BxpFileChooser;
import de.dalvatec.ui.InputField;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.util.JDateChooser;
import de.dalvatec.util.Trace;
import de.dalvatec.util.Utils;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.ListSelectionModel;

/**
 * Dialog for planning data.
 * <p>
 * Starting from the components of the planning data (date, name, comment, gps
 * track) new groups of components are composed for user input.
 */
class PlanningDialog {
	/**
	 * Day, month and year are separate read-only fields; their text is joined with dots to form
	 * the entry date and parsed again for validation.
	 */
	InputField dayTF = new InputField();
	InputField monthTF = new InputField();
	InputField yearTF = new InputField();
	InputField commentTF;
	InputField nameTF;
	InputField trackTF;
	JList entries = null;

	final String initDate = "01.01.1900";

	/**
	 * Static, so the last date set by any dialog seeds the calendar chooser of every instance.
	 */
	private static Calendar dialogDate = Calendar.getInstance();

	/**
	 * These static fields are overwritten by each constructor call, so all instances and the inner
	 * ButtonAction use the most recently passed localizer, model and parent.
	 */
	private static Localizer local;

	private static Planning planning = null;

	private static Component parent;

	private boolean touchOptimized = false;

	PlanningDialog(Localizer localizer, Planning planningModel, Component parentComponent, boolean touchOptimized) {
		local = localizer;
		planning = planningModel;
		parent = parentComponent;
		this.touchOptimized = touchOptimized;
		// The list mirrors planning.entries index for index; single selection lets
		// getSelectedIndex name exactly one model entry to replace on a later edit.
		entries = new JList();
		updateListData(planning.entries);
		
		entries.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	public void errorMessage() {
		JOptionPane.showMessageDialog(parent, local.getBundleStr("planningError2"), "Error", JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * input field for a new planning data
	 * 
	 * @return name of the new entry, or null if cancelled or invalid
	 */
	public String newEntry() {
		// Mode 1 starts the form at today's date with empty text fields.
		return editEntry(new PlanningData(), 1);
	}

	/**
	 * input new planning data for a certain date
	 * 
	 * @param date
	 *            date of the new entry
	 * @return name of the new entry, or null if cancelled or invalid
	 */
	public String newEntry(Calendar date) {
		PlanningData pladata = new PlanningData();
		// Calendar months are zero-based, hence the +1 before building the day.month.year text.
		String datestr = Utils.formatDate(String.valueOf(date.get(Calendar.DAY_OF_MONTH)) + "." + String.valueOf(date.get(Calendar.MONTH) + 1)
				+ "." + String.valueOf(date.get(Calendar.YEAR)));
		pladata.setDate(datestr);
		// Mode 2 makes the form take its date from pladata instead of today.
		return editEntry(pladata, 2);
	}

	/**
	 * edit a certain planning data for a certain date
	 * 
	 * @param name
	 *            name of the entry
	 * @param date
	 *            date of the entry
	 * @return name of the edited entry, or null if not found, cancelled or invalid
	 */
	public String editEntry(String name, Calendar date) {
		// Linear search comparing day, month, year and exact name; the first match wins.
		for (int i = 0; i < planning.entries.size(); i++) {
			PlanningData entry = planning.entries.elementAt(i);
			Calendar d1 = Calendar.getInstance();
			d1.setFirstDayOfWeek(Calendar.MONDAY);
			d1.set(entry.getYearInt(), entry.getMonthInt() - 1, entry.getDayInt());

			if (d1.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH) && d1.get(Calendar.MONTH) == date.get(Calendar.MONTH)
					&& d1.get(Calendar.YEAR) == date.get(Calendar.YEAR) && entry.getName().equals(name)) {
				// Selecting the match is what lets editEntry remove the old entry before inserting
				// the changed one.
				entries.setSelectedIndex(i);
				return editEntry(entry, 2);
			}
		}
		return null;
	}

	/**
	 * input field for a planning data on a certain date
	 * 
	 * @param no
	 *            1...new entry, otherwise change entry
	 * @return name of the entry, or null if cancelled or invalid
	 */
	public String editEntry(PlanningData changeData, int no) {
		Object[] message = new Object[1];

		JPanel valuepanel = new JPanel();
		valuepanel.setLayout(new GridLayout(4, 2));
		valuepanel.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("planningEntry")));
		// Mode 1 fills the fields from the current date, any other mode from the entry's
		// dd.mm.yyyy text.
		if (no == 1) {
			Calendar actDate = Calendar.getInstance();
			setDate(actDate);
		} else
			setDate(changeData.getDate());

		JPanel datePanel = new JPanel();
		datePanel.setLayout(new BoxLayout(datePanel, BoxLayout.X_AXIS));
		datePanel.add(dayTF);
		datePanel.add(new JLabel("."));
		datePanel.add(monthTF);
		datePanel.add(new JLabel("."));
		datePanel.add(yearTF);
		dayTF.setEditable(false);
		monthTF.setEditable(false);
		yearTF.setEditable(false);
		JRadioButton calendarButton = Utils.createRadioButton(local.getImageString("calendar-small"), new ButtonAction(0));
		datePanel.add(calendarButton);
		valuepanel.add(new JLabel(local.getBundleStr("Date") + ":"));
		valuepanel.add(datePanel);

		valuepanel.add(new JLabel(local.getBundleStr("planningName") + ":"));
		nameTF = new InputField();
		valuepanel.add(nameTF);
		valuepanel.add(new JLabel(local.getBundleStr("planningComment") + ":"));
		commentTF = new InputField();
		valuepanel.add(commentTF);

		valuepanel.add(new JLabel(local.getBundleStr("planningTrack") + ":"));
		trackTF = new InputField(12);
		trackTF.setEditable(false);
		JPanel trackPanel = new JPanel();
		trackPanel.setLayout(new BoxLayout(trackPanel, BoxLayout.X_AXIS));
		trackPanel.add(trackTF);
		// The track field is not editable, so a path only gets in through the file chooser button.
		JRadioButton fileButton = Utils.createRadioButton(local.getImageString("open-file-small"), new ButtonAction(1));
		trackPanel.add(fileButton);
		valuepanel.add(trackPanel);

		// Existing text values are copied into the fields only when changing, so a new entry
		// starts blank.
		if (no != 1) {
			commentTF.setText(changeData.getComment());
			trackTF.setText(changeData.getGpstrack());
			nameTF.setText(changeData.getName());
		}
		message[0] = valuepanel;

		String title;
		if (no == 1)
			title = local.getBundleStr("planningInput");
		else
			title = local.getBundleStr("planningModify");
		int ret = JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.OK_CANCEL_OPTION);
		if (ret == JOptionPane.OK_OPTION) {
			PlanningData plaData = new PlanningData();

			plaData.setDate(dayTF.getText() + "." + monthTF.getText() + "." + yearTF.getText());
			plaData.setName(format(nameTF.getText()));
			plaData.setGpstrack(format(trackTF.getText()));
			plaData.setComment(format(commentTF.getText()));

			// Date validation
			boolean isError = true;
			int mm = 1;
			int dd = 0;
			int yy = 0;
			if (dayTF.getText().length() > 0 && monthTF.getText().length() > 0 && yearTF.getText().length() > 0) {

				mm = Integer.parseInt(monthTF.getText());
				dd = Integer.parseInt(dayTF.getText());
				yy = Integer.parseInt(yearTF.getText());
				// Years are accepted only from 1970 to 2200; each month has its own day limit, and
				// day 29 of month 2 needs a Gregorian leap year, so year 2000 passes while year
				// 2100 fails (divisible by 100 but not 400).
				if (mm >= 1 && mm <= 12 && dd >= 1 && yy >= 1970 && yy <= 2200) {
					if (mm == 1 && dd <= 31
							|| mm == 2 && (dd <= 28 || dd == 29 && yy % 4 == 0 && (yy % 100 != 0 || yy % 400 == 0))
							|| mm == 3 && dd <= 31 || mm == 4 && dd <= 30 || mm == 5 && dd <= 31
							|| mm == 6 && dd <= 30 || mm == 7 && dd <= 31 || mm == 8 && dd <= 31 || mm == 9 && dd <= 30 || mm == 10
							&& dd <= 31 || mm == 11 && dd <= 30 || mm == 12 && dd <= 31) {
						// Replaces the raw joined date with the PlanningData-formatted form only
						// once the date is valid.
						plaData.setDate(plaData.formatDate(dayTF.getText() + "." + monthTF.getText() + "." + yearTF.getText()));
						isError = false;
					}
				}
			}
			if (isError) {
				JOptionPane.showMessageDialog(parent, local.getBundleStr("tourDialog14"), "Error", JOptionPane.ERROR_MESSAGE);
				return null;
			}

			// In change mode the selected list row is removed first, so the rewritten entry
			// replaces it rather than being duplicated.
			if (no != 1 && entries.getSelectedIndex() >= 0)
				planning.entries.removeElementAt(entries.getSelectedIndex());
			Calendar d2 = Calendar.getInstance();
			d2.setFirstDayOfWeek(Calendar.MONDAY);
			// d2 carries the new entry's date; the time fields stay those of Calendar.getInstance.
			d2.set(yy, mm - 1, dd);
			PlanningData entry = new PlanningData();
			boolean inserted = false;
			// Inserts before the first entry whose calendar is after d2, keeping the vector
			// sorted; with entries on days 3 and 10 of a month, a new day 7 goes to index 1.
			for (int i = 0; i < planning.entries.size(); i++) {
				entry = planning.entries.elementAt(i);

				Calendar d1 = Calendar.getInstance();
				d1.setFirstDayOfWeek(Calendar.MONDAY);
				d1.set(entry.getYearInt(), entry.getMonthInt() - 1, entry.getDayInt());

				if (d1.after(d2)) {
					planning.entries.insertElementAt(plaData, i);
					inserted = true;
					break;
				}
			}
			// insert not done all dates in the list before means at end
			if (!inserted)
				planning.entries.addElement(plaData);

			// The list is rebuilt from the model so its indices match again after the insert or
			// remove.
			updateListData(planning.entries);
			return plaData.getName();
		}
		return null;
	}

	/**
	 * Null or empty text becomes ""; every semicolon becomes a comma, so no semicolon reaches a
	 * stored entry field.
	 */
	private String format(String text) {
		if (text == null || text.length() <= 0)
			text = "";
		else if (text.indexOf(";") >= 0)
			text = text.replace(';', ',');
		return text;
	}

	/**
	 * The number chosen at construction selects the behaviour: 0 opens the calendar chooser, 1
	 * opens the track file chooser.
	 */
	public class ButtonAction extends AbstractAction {
		private static final long serialVersionUID = -5848654569161085911L;

		private int no;

		ButtonAction(int no) {
			super("Button");
			this.no = no;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			switch (no) {
			case 0:
				// button for date
				JDateChooser cc = new JDateChooser(dialogDate, PlanningDialog.local);
				cc.setWindowTitle(PlanningDialog.local.getBundleStr("planningDate"));
				JDateChooser.showDialog(cc);
				setDate(cc.getSelection());
				// The radio button is deselected after each click so it behaves like a push
				// button.
				JRadioButton but = (JRadioButton) e.getSource();
				if (but != null)
					but.setSelected(false);
				break;
			case 1:
				// button for file chooser
				BxpFileChooser chooser = new BxpFileChooser(planning.getPlanning());
				BxpPanel.createExtChooser(chooser, 2);
				but = (JRadioButton) e.getSource();
				if (but != null)
					but.setSelected(false);

				try {
					int returnVal = chooser.showOpenDialog(parent, touchOptimized);
					if (returnVal == JFileChooser.APPROVE_OPTION) {
						// The canonical path is stored, and getCanonicalPath can throw
						// IOException, which the catch block reports with the selected file name.
						String result = chooser.getSelectedFile().getCanonicalPath();
						if (result != null && result.length() > 0) {
							trackTF.setText(result);
							trackTF.updateUI();
						}
					}
				} catch (IOException ex) {
					JOptionPane.showMessageDialog(parent,
							PlanningDialog.local.getBundleStr("errorNotFound") + chooser.getSelectedFile().getName(), "Error",
							JOptionPane.ERROR_MESSAGE);
				}
				break;
			} // switch
		}
	}

	/**
	 * Set date in dialog
	 * 
	 * @param d
	 *            input date as Calendar
	 */
	public void setDate(Calendar d) {
		// Writes the calendar's day, one-based month and year into the fields and keeps a copy as
		// the chooser's next start date.
		dayTF.setText(String.valueOf(d.get(Calendar.DAY_OF_MONTH)));
		monthTF.setText(String.valueOf(d.get(Calendar.MONTH) + 1));
		yearTF.setText(String.valueOf(d.get(Calendar.YEAR)));
		dialogDate = (Calendar) d.clone();
	}

	/**
	 * Set date in dialog
	 * 
	 * @param dateText
	 *            date as string Format dd.mm.yyyy
	 */
	public void setDate(String dateText) {
		// Splits at the first and last dot, so text such as 5.3.2024 gives day 5, month 3 and year
		// 2024; the text must contain at least two dots and numeric parts, or substring or
		// parseInt throws.
		int fp = dateText.indexOf(".");
		int lp = dateText.lastIndexOf(".");
		dayTF.setText(dateText.substring(0, fp));
		monthTF.setText(dateText.substring(fp + 1, lp));
		yearTF.setText(dateText.substring(lp + 1, dateText.length()));

		// The chooser date is rebuilt from the parsed parts, keeping the current time of day.
		dialogDate = Calendar.getInstance();
		dialogDate.set(Calendar.YEAR, Integer.parseInt(yearTF.getText()));
		dialogDate.set(Calendar.MONTH, Integer.parseInt(monthTF.getText()) - 1);
		dialogDate.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dayTF.getText()));
	}

	/**
	 * Rebuilds the list display from the planning entries.
	 * 
	 * @param plaVec
	 *            Vector with planning data.
	 */
	private void updateListData(Vector<PlanningData> plaVec) {
		// Each row is the date and name, then the comment in parentheses if present, then only the
		// file name of the track.
		int traceEntry = Trace.entry(3, "PlanningDialog.updateListData()", "");
		String elemStr;
		Vector<String> tmp = new Vector<String>();
		Enumeration<PlanningData> e = plaVec.elements();
		while (e.hasMoreElements()) {
			PlanningData p = e.nextElement();
			elemStr = p.getDate() + " " + p.getName();
			if (p.getComment() != null && p.getComment().length() > 0) {
				elemStr += " (";
				elemStr += p.getComment();
				elemStr += ")";
			}
			if (p.getGpstrack() != null && p.getGpstrack().length() > 0) {
				elemStr += " ";
				// The later of the last slash and the last backslash marks where the file name
				// starts, so C:\tracks\a.gpx shows as a.gpx; a separator only at index 0 leaves
				// the full path.
				int pos1 = p.getGpstrack().lastIndexOf("/");
				int pos2 = p.getGpstrack().lastIndexOf("\\");
				if (pos1 > 0 && pos1 >= pos2)
					elemStr += p.getGpstrack().substring(pos1 + 1);
				else if (pos2 > 0 && pos2 >= pos1)
					elemStr += p.getGpstrack().substring(pos2 + 1);
				else
					elemStr += p.getGpstrack();
			}
			Trace.out(3, traceEntry, elemStr);
			tmp.addElement(elemStr);
		}
		// Replaces the whole list content, so any previous selection is not kept.
		entries.setListData(tmp);
		entries.updateUI();
		Trace.exit(traceEntry);
	}

}
