/*
 * Collects the settings for a generated training plan in a modal dialog and then writes its day
 * entries and milestones into a TrainPlanModel. The constructor builds one panel, kept in message,
 * that getUserInput shows again and again until the values pass its checks. generatePlan must come
 * after a successful getUserInput, which clears the day flags that generatePlan fills in.
 * generatePlan then works out the first Monday, the last day and the selected weekdays, and passes
 * them to the compensation or the permanent generator. Each generator calls the create…Entries
 * helpers once per week.
 */
package de.dalvatec.train;

import de.dalvatec.resource.Localizer;
import de.dalvatec.ui.InputField;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.util.Activity;
import de.dalvatec.util.JDateChooser;
import de.dalvatec.util.Utils;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class GeneratePlanDialog {
	/**
	 * Holds only the input panel, which JOptionPane shows as the dialog body; the constructor
	 * builds it once and every later getUserInput call reuses it.
	 */
	private Object message[] = new Object[1];

	/**
	 * Only its length of 7 is read; the translated labels live in the constructor's local array of
	 * the same name.
	 */
	final String weekdays[] = new String[7];

	/**
	 * Index 0..6 follows the day1..day7 label order; generatePlan maps these onto Calendar's
	 * Sunday-first order in traindays.
	 */
	private JCheckBox days[] = new JCheckBox[weekdays.length];

	private InputField maxhour = new InputField(2);

	private InputField dayTF = new InputField();

	private InputField yearTF = new InputField();

	private InputField monthTF = new InputField();

	private InputField numOfweeks = new InputField();

	private JComboBox activity = new JComboBox();

	private Calendar dialogDate;

	/**
	 * Percent of a week's volume per area, indexed as createTrainEntries reads trainvalue: K0,
	 * GA1, GA2, WSA, KA, SK, ST; each row sums to 100.
	 */
	private int trainareaP1[] = { 30, 45, 0, 25, 0, 0, 0 };

	private int trainareaP2[] = { 0, 40, 15, 25, 10, 5, 5 };

	private int trainareaP3[] = { 0, 40, 15, 25, 10, 5, 5 };

	/**
	 * Share of the weekly volume used in cycle periods 1, 2 and 3.
	 */
	private int trainperiod[] = { 60, 80, 100 };

	/**
	 * Indexed by Calendar.DAY_OF_WEEK - 1, so Sunday is slot 0 and Saturday slot 6.
	 */
	private boolean traindays[] = { false, false, false, false, false, false,
			false };

	/**
	 * Number of selected weekdays, counted up in generatePlan; createTrainEntries compares it with
	 * its running day number.
	 */
	int traindaysnum = 0;

	final int NUM_PER = 3;

	final int MIN_TOUR = 60;

	/**
	 * Weekly volume in minutes (5 hours) that the compensation ramp starts from.
	 */
	final double MIN_MINUTES = 5 * 60.0;

	final JCheckBox checkBox1 = new JCheckBox();

	final JCheckBox checkBox2 = new JCheckBox();

	boolean compensation = true;

	private JPanel parent;

	private static Localizer local;

	public GeneratePlanDialog(JPanel parentPanel, Vector activities,
			String actActivity, Calendar today, Localizer argLocal) {
		parent = parentPanel;
		local = argLocal;
		String[] weekdays = { local.getBundleStr("day1"),
				local.getBundleStr("day2"), local.getBundleStr("day3"),
				local.getBundleStr("day4"), local.getBundleStr("day5"),
				local.getBundleStr("day6"), local.getBundleStr("day7") };
		checkBox1.setText(local.getBundleStr("trainCompensation"));
		checkBox2.setText(local.getBundleStr("trainPermanent"));

		// The clone keeps the caller's calendar unchanged; Monday-first weeks with at least 4 days
		// make WEEK_OF_YEAR change on Mondays, which getStartOfWeek relies on.
		dialogDate = (Calendar) today.clone();
		dialogDate.setMinimalDaysInFirstWeek(4);
		dialogDate.setFirstDayOfWeek(Calendar.MONDAY);
		setDate(dialogDate);
		maxhour.setText("14");
		numOfweeks.setText("12");

		// Layout der Eingaben
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		JPanel weekpanel = new JPanel();
		weekpanel.setLayout(new BoxLayout(weekpanel, BoxLayout.X_AXIS));
		for (int w = 0; w < weekdays.length; w++) {
			days[w] = new JCheckBox(weekdays[w]);
			// Preselects indexes 1, 3, 5 and 6, which generatePlan maps to Tuesday, Thursday,
			// Saturday and Sunday.
			if (w == 1 || w == 3 || w == 5 || w == 6) {
				days[w].setSelected(true);
			}
			weekpanel.add(days[w]);
			weekpanel.add(new JLabel(" "));
		}
		JPanel hourpanel = new JPanel();
		hourpanel.setLayout(new BoxLayout(hourpanel, BoxLayout.X_AXIS));
		hourpanel.add(new JLabel(local.getBundleStr("trainMaxTrain")));
		hourpanel.add(maxhour);

		// 2 Checkboxen vorbelegen, die sich gegenseitig ausschliessen
		checkBox1.setSelected(true);
		checkBox2.setSelected(false);

		// Together with the second listener this keeps exactly one mode box checked: unchecking
		// one checks the other.
		checkBox1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if (checkBox1.isSelected()) {
					checkBox2.setSelected(false);
				} else {
					checkBox2.setSelected(true);
				}
			}
		});
		checkBox2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if (checkBox2.isSelected()) {
					checkBox1.setSelected(false);
				} else {
					checkBox1.setSelected(true);
				}
			}
		});

		// Erstellen eines JPanels fuer die Checkboxen
		JPanel modepanel = new JPanel();
		modepanel.setLayout(new BoxLayout(modepanel, BoxLayout.X_AXIS));
		modepanel.add(checkBox1);
		modepanel.add(new JLabel("   "));
		modepanel.add(checkBox2);

		// Grundlegende Planungsleitlinien
		// ein Intensitaetspanel
		JPanel intensitypanel = new JPanel();
		intensitypanel.setLayout(new GridLayout(6, 1));
		intensitypanel.setBorder(UIUtils.createTitledEtchedBorder(local
				.getBundleStr("trainIntensity")));
		intensitypanel.add(new JLabel(local.getBundleStr("trainPrefDays")));
		intensitypanel.add(weekpanel);
		intensitypanel.add(new JLabel(" "));
		intensitypanel.add(hourpanel);
		intensitypanel.add(new JLabel(" "));
		intensitypanel.add(modepanel);

		// eine Box für die Aktivität des Trainingsplans
		for (int index = 0; index < activities.size(); index++) {
			Activity act = (Activity) activities.elementAt(index);
			activity.addItem(act.getName());
		}
		activity.setSelectedItem(actActivity);
		JPanel activitypanel = new JPanel();
		activitypanel.setLayout(new BoxLayout(activitypanel, BoxLayout.X_AXIS));
		activitypanel
				.setBorder(UIUtils.createTitledEtchedBorder(local
						.getBundleStr("trainDialogActivity")));
		activitypanel.add(activity);

		// eine Box für den Startzeitpunkt des Trainingsplans
		JPanel planstartpanel = new JPanel();
		planstartpanel.setLayout(new BoxLayout(planstartpanel,
				BoxLayout.X_AXIS));

		planstartpanel.setBorder(UIUtils.createTitledEtchedBorder(local
				.getBundleStr("trainPlanActivation")));

		planstartpanel.add(new JLabel(local.getBundleStr("trainPlanDate")));
		planstartpanel.add(dayTF);
		planstartpanel.add(new JLabel("."));
		planstartpanel.add(monthTF);
		planstartpanel.add(new JLabel("."));
		planstartpanel.add(yearTF);
		planstartpanel.add(Utils.createRadioButton(local
				.getImageString("calendar-small"), new ButtonAction()));
		planstartpanel.add(new JLabel(" " + local.getBundleStr("trainNoWeeks")));
		planstartpanel.add(numOfweeks);

		// Verhindere direkte Eingabe
		dayTF.setEditable(false);
		monthTF.setEditable(false);
		yearTF.setEditable(false);

		// Panels verpacken
		panel.add(intensitypanel);
		panel.add(activitypanel);
		panel.add(planstartpanel);
		message[0] = panel;
		return;
	}

	public void setDate(Calendar d) {
		// Calendar.MONTH counts from 0, hence the +1; the clone keeps dialogDate separate from the
		// caller's calendar.
		dayTF.setText(String.valueOf(d.get(Calendar.DAY_OF_MONTH)));
		monthTF.setText(String.valueOf(d.get(Calendar.MONTH) + 1));
		yearTF.setText(String.valueOf(d.get(Calendar.YEAR)));
		dialogDate = (Calendar) d.clone();
	}

	/**
	 * Refills the activity list and shows the dialog until the input passes the checks or the user
	 * cancels, and returns the JOptionPane result code.
	 */
	public int getUserInput(Vector activities, String actActivity) {
		boolean noError = false;
		// Clears the day flags that generatePlan accumulates into, so a later generatePlan starts
		// from zero.
		traindaysnum = 0;
		for (int i = 0; i < weekdays.length; i++) {
			traindays[i] = false;
		}

		activity.removeAllItems();
		for (int index = 0; index < activities.size(); index++) {
			activity.addItem(((Activity) activities.elementAt(index))
					.getName());
		}
		activity.setSelectedItem(actActivity);

		do {
			// Frage den User
			int ret = JOptionPane.showConfirmDialog(this.parent, message, local
					.getBundleStr("tourDialog31"), JOptionPane.OK_CANCEL_OPTION);
			// Cancel or close returns at once without checking anything.
			if (ret != JOptionPane.OK_OPTION) {
				return ret;
			}

			compensation = checkBox1.isSelected();

			// prüfe die Eingabewerte
			int selcnt = 0;
			for (int i = 0; i < weekdays.length; i++) {
				if (days[i].isSelected()) {
					selcnt++;
				}
			}
			// Each checkInt call shows its own error and returns true, so the empty branches stop
			// at the first failure and the loop shows the dialog again. Because the lower bound is
			// exclusive, this accepts 1 to 168 hours (5 to 168 in compensation mode) and 2 to 52
			// weeks (4 to 52).
			if (selcnt < 3 && compensation) {
				JOptionPane.showMessageDialog(null, local
						.getBundleStr("trainError3"), "Error",
						JOptionPane.ERROR_MESSAGE);
			} else if (checkInt(maxhour, 0, 24 * 7, local
					.getBundleStr("trainError4"))) {
			} else if (compensation
					&& checkInt(maxhour, 4, 24 * 7, local
							.getBundleStr("trainError5"))) {
			} else if (checkInt(numOfweeks, 1, 52, local
					.getBundleStr("trainError6"))) {
			} else if (compensation
					&& checkInt(numOfweeks, 3, 52, local
							.getBundleStr("trainError7"))) {
			} else
				noError = true;
		} while (!noError);
		return JOptionPane.OK_OPTION;
	}

	public void generatePlan(TrainPlanModel model) {
		// hole das gewaehlte Startdatum
		Calendar from = (Calendar) dialogDate.clone();
		from.setMinimalDaysInFirstWeek(4);
		from.setFirstDayOfWeek(Calendar.MONDAY);

		// erstelle das Datum des ersten Eintrags fuer den Trainingsplan
		Calendar actDate = getStartOfWeek(from);
		actDate.setMinimalDaysInFirstWeek(4);
		actDate.setFirstDayOfWeek(Calendar.MONDAY);
		int weeks = Integer.parseInt(numOfweeks.getText());
		// berechne Ende des Trainingsplans
		Calendar to = (Calendar) actDate.clone();
		to.setMinimalDaysInFirstWeek(4);
		to.setFirstDayOfWeek(Calendar.MONDAY);
		// Ends on the last day of the plan: for 12 weeks from a Monday, 84 days are added and 1
		// taken off, which gives the Sunday 83 days later.
		to.add(Calendar.WEEK_OF_YEAR, weeks);
		to.add(Calendar.DAY_OF_YEAR, -1);

		// Maps the dialog order onto the Sunday-first traindays slots, so days[6] goes to slot 0.
		for (int i = 0; i < weekdays.length; i++) {
			if (days[i].isSelected()) {
				traindaysnum++;
				if (i == 6) {
					traindays[0] = true;
				} else {
					traindays[i + 1] = true;
				}
			}
		}
		Calendar fromStone = (Calendar) actDate.clone();
		fromStone.setMinimalDaysInFirstWeek(4);
		fromStone.setFirstDayOfWeek(Calendar.MONDAY);
		// The start milestone falls on the Sunday before the week that contains the start date:
		// for a Wednesday start, actDate is the next Monday, one week back gives that week's
		// Monday, and one day less gives the Sunday.
		if (actDate.get(Calendar.DAY_OF_WEEK) != from
				.get(Calendar.DAY_OF_WEEK)) {
			fromStone.add(Calendar.WEEK_OF_YEAR, -1);
		}
		fromStone.add(Calendar.DAY_OF_YEAR, -1);
		model.createMilestone(fromStone, activity.getSelectedItem().toString()
				+ " " + local.getBundleStr("trainMilestoneStart"));

		// Selektiere die richtige Plangenerierung
		if (compensation) {
			generateCompensationEvents(model, from, to, actDate, weeks);
		} else {
			generatePermanentEvents(model, from, to, actDate, weeks);
		}
		model.createMilestone(to, activity.getSelectedItem().toString() + " "
				+ local.getBundleStr("trainMilestoneEnd"));
	}

	/**
	 * Builds a ramp from 300 minutes up to maxhour hours across the weeks, cycling through three
	 * periods at 60, 80 and 100 percent.
	 */
	public void generateCompensationEvents(TrainPlanModel model, Calendar from,
			Calendar to, Calendar actDate, int weeks) {

		double minTrainMinutes = MIN_MINUTES; // berechne die minimale
		// Trainingszeit
		double maxTrainMinutes = 60.0 * Integer.parseInt(maxhour.getText());
		// dummyWeeks is weeks mod 3, and the 0.10 never moves the floor. p starts so that the last
		// week is always period 3: for 10 weeks, dummyWeeks is 1, so p starts at 3 and runs
		// 3,1,2,…,3.
		double periods = weeks / (double) NUM_PER + 0.10;
		int dummyWeeks = weeks - ((int) periods) * NUM_PER;
		// Week w gets 300 + w * delta minutes, so the last week reaches the maximum: 14 hours over
		// 12 weeks gives a delta of 45, 345 minutes in week 1 and 840 in week 12.
		double deltaTrainMinutes = (maxTrainMinutes - minTrainMinutes) / weeks;

		// Erstelle den Trainingskopf
		createTrainHead(from, actDate, MIN_TOUR, model);

		double actTrainMinutes, stepMinutes;
		double tmpVal;
		int p = 1;
		if (dummyWeeks > 0) {
			p += NUM_PER - dummyWeeks;
		}
		int trainvalue[] = new int[7];
		for (int w = 1; w <= weeks; w++) {
			actTrainMinutes = w * deltaTrainMinutes + minTrainMinutes;
			// For week 1 above in period 1, 345 * 0.60 gives 207 minutes, and GA1 at 45 percent
			// gets 93.15.
			stepMinutes = actTrainMinutes * (trainperiod[p - 1] / 100.0);
			for (int t = 0; t < trainvalue.length; t++) {
				if (p == 1) {
					tmpVal = stepMinutes * trainareaP1[t] / 100;
				} else if (p == 2) {
					tmpVal = stepMinutes * trainareaP2[t] / 100;
				} else {
					tmpVal = stepMinutes * trainareaP3[t] / 100;
				}
				// Rounds down to a multiple of 30 and up when more than 20 is left over: 93.15
				// becomes 90 and 112 becomes 120; a result of 0, including every 0 percent area,
				// becomes 15.
				int roundedVal = (int) (tmpVal / 30);
				roundedVal = roundedVal * 30;
				if (tmpVal % 30 > 20) {
					roundedVal += 30;
				}
				if (roundedVal == 0) {
					roundedVal = 15;
				}
				trainvalue[t] = roundedVal;
			}
			createTrainEntries(actDate, trainvalue, p, model);
			// Erhöhe das Datum zur naechsten Woche
			actDate.add(Calendar.WEEK_OF_YEAR, 1);
			p++;
			if (p > 3) {
				p = 1; // Wieder von vorne
			}
		}
	}

	/**
	 * Gives every week the same volume, split evenly over the selected days: 14 hours over 4 days
	 * is 840 / 4 = 210 minutes. No head entries are created before actDate, and with no day
	 * selected nothing is created, although generatePlan still adds both milestones.
	 */
	public void generatePermanentEvents(TrainPlanModel model, Calendar from,
			Calendar to, Calendar actDate, int weeks) {
		// errechne die Anzahl von Tagen in der Woche
		int numDays = 0;
		for (int d = 0; d < 7; d++) {
			if (traindays[d]) {
				numDays++;
			}
		}
		if (numDays <= 0) {
			return;
		}

		// erstelle die Trainingswerte
		int trainvalue[] = new int[7];
		double permanentHours = 60.0 * Integer.parseInt(maxhour.getText());
		double tmpVal = permanentHours / numDays;
		for (int w = 1; w <= weeks; w++) {
			// All seven slots get the same value; createPermEntries reads only slot 2.
			for (int t = 0; t < trainvalue.length; t++) {
				int roundedVal = (int) (tmpVal / 30);

				roundedVal = roundedVal * 30;
				if (tmpVal % 30 > 20) {
					roundedVal += 30;
				}
				if (roundedVal == 0) {
					roundedVal = 15;
				}
				trainvalue[t] = roundedVal;
			}
			createPermEntries(actDate, trainvalue, model);
			// Gehe zur naechsten Woche
			actDate.add(Calendar.WEEK_OF_YEAR, 1);
		}
	}

	/**
	 * Adds a GA2 entry of the given minutes on each training day from the start date up to the day
	 * before actDate. Only date fields are compared, so time of day does not matter, and a Monday
	 * start creates nothing.
	 */
	void createTrainHead(Calendar from, Calendar actDate, int minutes,
			TrainPlanModel model) {
		Calendar tmpDate = (Calendar) from.clone();
		tmpDate.setMinimalDaysInFirstWeek(4);
		tmpDate.setFirstDayOfWeek(Calendar.MONDAY);

		while (tmpDate.get(Calendar.YEAR) != actDate.get(Calendar.YEAR)
				|| tmpDate.get(Calendar.MONTH) != actDate.get(Calendar.MONTH)
				|| tmpDate.get(Calendar.DAY_OF_YEAR) != actDate
						.get(Calendar.DAY_OF_YEAR)) {

			if (traindays[tmpDate.get(Calendar.DAY_OF_WEEK) - 1]) {
				Hashtable sectionData = new Hashtable();
				sectionData.put("GA2", String.valueOf(minutes));
				model.createTrainEntry(tmpDate, sectionData, getActivity());
			}
			tmpDate.add(Calendar.DAY_OF_YEAR, 1);
		}
		return;
	}

	/**
	 * Walks from Sunday back to Monday and numbers the training days from the end of the week, so
	 * no 1 is the latest one.
	 */
	void createTrainEntries(Calendar from, int trainvalue[], int period,
			TrainPlanModel model) {
		Calendar tmpDate = (Calendar) from.clone();
		tmpDate.setMinimalDaysInFirstWeek(4);
		tmpDate.setFirstDayOfWeek(Calendar.MONDAY);

		tmpDate.add(Calendar.DAY_OF_YEAR, 6);
		int no = 0;
		for (int d = 0; d < 7; d++) {
			if (traindays[tmpDate.get(Calendar.DAY_OF_WEEK) - 1]) {

				// With the default four days in period 2 or 3: Sunday gets GA1, Saturday WSA,
				// Thursday KA and SK, and Tuesday GA2 and ST. In period 1, Tuesday gets K0 and
				// Thursday an entry with no sections.
				switch (++no) {
				case 1:
					Hashtable sectionData = new Hashtable();
					sectionData.put("GA1", String.valueOf(trainvalue[1]));
					model.createTrainEntry(tmpDate, sectionData, getActivity());
					break;
				case 2:
					sectionData = new Hashtable();
					sectionData.put("WSA", String.valueOf(trainvalue[3]));
					model.createTrainEntry(tmpDate, sectionData, getActivity());
					break;
				default:
					sectionData = new Hashtable();
					// am letzten gezaehlten Trainingstag K0 bzw. GA2
					if (traindaysnum == no) {
						if (period == 1) {
							sectionData.put("K0", String.valueOf(trainvalue[0]));
						} else {
							sectionData
									.put("GA2", String.valueOf(trainvalue[2]));
						}
					}
					if (traindaysnum == 4 && period > 1) {
						if (no == 3) {
							sectionData.put("KA", String.valueOf(trainvalue[4]));
							sectionData.put("SK", String.valueOf(trainvalue[5]));
						} else {
							sectionData.put("ST", String.valueOf(trainvalue[6]));
						}
					} else if (traindaysnum == 5 && period > 1) {
						if (no == 3) {
							sectionData.put("KA", String.valueOf(trainvalue[4]));
							sectionData.put("SK", String.valueOf(trainvalue[5]));
						} else if (no == 4) {
							sectionData.put("ST", String.valueOf(trainvalue[6]));
						}
					} else if (traindaysnum >= 6 && period > 1) {
						if (no == 3) {
							sectionData.put("KA", String.valueOf(trainvalue[4]));
						} else if (no == 4) {
							sectionData.put("SK", String.valueOf(trainvalue[5]));
						} else if (no == 5) {
							sectionData.put("ST", String.valueOf(trainvalue[6]));
						}
					}
					// Eintrag wird immer erstellt
					model.createTrainEntry(tmpDate, sectionData, getActivity());
				}
			}
			tmpDate.add(Calendar.DAY_OF_YEAR, -1);
		}
		return;
	}

	/**
	 * Puts the same GA2 value on every training day of the week starting at from.
	 */
	void createPermEntries(Calendar from, int trainvalue[],
			TrainPlanModel model) {
		Calendar tmpDate = (Calendar) from.clone();
		tmpDate.setMinimalDaysInFirstWeek(4);
		tmpDate.setFirstDayOfWeek(Calendar.MONDAY);
		tmpDate.add(Calendar.DAY_OF_YEAR, 6);
		for (int d = 0; d < 7; d++) {
			if (traindays[tmpDate.get(Calendar.DAY_OF_WEEK) - 1]) {
				Hashtable sectionData = new Hashtable();
				sectionData.put("GA2", String.valueOf(trainvalue[2]));
				model.createTrainEntry(tmpDate, sectionData, getActivity());
			}
			tmpDate.add(Calendar.DAY_OF_YEAR, -1);
		}
		return;
	}

	/**
	 * Returns the date itself if it is a Monday and otherwise the next Monday, keeping the time of
	 * day. Stepping back one day first makes a Monday input fall outside the recorded week, so the
	 * loop does not run.
	 */
	Calendar getStartOfWeek(Calendar date) {
		Calendar result = (Calendar) date.clone();
		result.setMinimalDaysInFirstWeek(4);
		result.setFirstDayOfWeek(Calendar.MONDAY);
		result.add(Calendar.DAY_OF_YEAR, -1); // sorge fuer den richtigen
		// Anfang
		// des Trainingsplans
		int kw = result.get(Calendar.WEEK_OF_YEAR);
		result.add(Calendar.DAY_OF_YEAR, 1);
		while (result.get(Calendar.WEEK_OF_YEAR) == kw) {
			result.add(Calendar.DAY_OF_YEAR, 1);
		}
		return result;
	}

	/**
	 * A true result means the input is invalid and the error has already been shown. The lower
	 * bound is exclusive, the upper bound inclusive, and empty text counts as invalid.
	 */
	private boolean checkInt(InputField tf, int from, int to, String errtext) {
		if (tf.getText() == null || tf.getText().trim().length() == 0
				|| !(Integer.parseInt(tf.getText()) > from)
				|| !(Integer.parseInt(tf.getText()) <= to)) {
			JOptionPane.showMessageDialog(null, errtext, "Error",
					JOptionPane.ERROR_MESSAGE);
			return true;
		}
		return false;
	}

	public String getActivity() {
		return (String) (activity.getSelectedItem());
	}

	public Date getStartDate() {
		return dialogDate.getTime();
	}

	/**
	 * Parses the raw field text, so these getters are meant to be used after getUserInput has
	 * accepted it.
	 */
	public int getMaxHour() {
		return Integer.parseInt(maxhour.getText());
	}

	public int getNumOfweeks() {
		return Integer.parseInt(numOfweeks.getText());
	}

	public class ButtonAction extends AbstractAction {

		private static final long serialVersionUID = 9057699938619949728L;

		ButtonAction() {
			super("Button");
		}

		/**
		 * Opens the date chooser on the current date and takes its selection; the radio button is
		 * cleared again so it does not stay marked after a click.
		 */
		public void actionPerformed(ActionEvent e) {
			JDateChooser cc = new JDateChooser(dialogDate, local);
			cc.setWindowTitle(local.getBundleStr("trainNewDate"));
			JDateChooser.showDialog(cc);

			setDate(cc.getSelection());
			JRadioButton but = (JRadioButton) e.getSource();
			if (but != null)
				but.setSelected(false);
		}
	}

}
