/*
 * Shows one month as a grid of day buttons for a tour log. Each repaint lays out the month in
 * actDate Monday-first over 42 buttons, marks today, and fills every cell with HTML text and an
 * optional tour thumbnail built from the tour, train, maintenance and planning data. Navigation
 * and day buttons share ButtonAction: it moves actDate or, for a day, copies it into selDate and
 * opens a DayView listing that day's entries as rows built by createSubpanel. Row buttons go to
 * LinkButtonAction, which closes the window and opens the linked view or edit dialog. Model
 * changes reach repaint through valueChanged once activate has registered the panel.
 */
package de.dalvatec.core;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.datamodel.Maintenance;
import de.dalvatec.datamodel.MaintenanceData;
import de.dalvatec.datamodel.Planning;
import de.dalvatec.datamodel.PlanningData;
import de.dalvatec.datamodel.TourLogsDataChangeEvent;
import de.dalvatec.datamodel.TourLogsDataChangeListener;
import de.dalvatec.datamodel.TourLogsDataModel;
import de.dalvatec.filter.ImportTours;
import de.dalvatec.gps.Track;
import de.dalvatec.gps.TrackReader;
import de.dalvatec.gpsviewer.GPSUtils;
import de.dalvatec.graphic.TourChart;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.Tour;
import de.dalvatec.ui.UIManager;
import de.dalvatec.util.Trace;
import de.dalvatec.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Calendar;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

/**
 * The panel is its own model listener, so every TourLogsDataModel change rebuilds the whole grid.
 * Because repaint is overridden, Swing repaint requests also rebuild it unless a rebuild is
 * already running or the panel is hidden.
 */
public class BxpCalendar extends BxpPanel implements TourLogsDataChangeListener {

	private static final long serialVersionUID = 8901322649415452229L;
	/**
	 * Holds the month shown and the day last clicked. Navigation changes this instance in place,
	 * except HOME, which swaps in a copy of todayDate. DayView and the link actions read it as the
	 * date to act on.
	 */
	private Calendar actDate; // current date from calendar
	/**
	 * A copy of actDate with hour, minute and second zeroed, refreshed by setSelection. DayView
	 * looks up its entries by this date, so it must be set before a DayView is built.
	 */
	private Calendar selDate; // selected date (if actDate was changed)
	private Calendar todayDate; // today date for Home-Button
	private String[] daynames; // available dayNames in current locale
	
	private String[] monthnames; // available monthNames in current locale
	/**
	 * Category labels from the bundle, indexed by Plan, Tour, Maintenance and Planning. Day cells
	 * use the first letter of each as a line prefix, and LinkButtonAction compares the full label
	 * as its type key, so the bundle needs at least four items.
	 */
	private String[] entries; // date info entries
	private final String NEXT_MONTH = ">";
	private final String NEXT_YEAR = ">>";
	private final String PREV_MONTH = "<";
	private final String PREV_YEAR = "<<";
	private final String HOME = "<>";
	
	/**
	 * Splits one entry string into text, profile file and track file in createSubpanel. It is also
	 * passed to getTourEntries so that tour rows come back in the same form.
	 */
	private final String SEP_TOK = "§";
	/**
	 * Type keys for the profile and track buttons. They must differ from every label in entries,
	 * because LinkButtonAction tests the category labels first.
	 */
	private final String Profil_TOK = "PROFIL";
	private final String Track_TOK = "TRACK";
	
	// some important const values to find the right entry in entries[]
	private final int Plan = 0;
	private final int Tour = 1;
	private final int Maintenance = 2;
	private final int Planning = 3;

	/**
	 * Preferred size of each of the five navigation buttons.
	 */
	private static final Dimension ButtonDim = new Dimension(40, 20);
	/**
	 * Taken off both sides of a day button when its thumbnail is drawn, e.g. an 80 by 60 cell
	 * gives a 68 by 48 image.
	 */
	private static final int TextOffset = 12;
	/**
	 * Thumbnail cache keyed by absolute file path, or by noProfileTok for the placeholder. Entries
	 * are only ever added, so a file keeps its first thumbnail for as long as this panel lives.
	 */
	private Hashtable<String, ImageIcon> buttonImages = new Hashtable<String, ImageIcon>();
	/**
	 * Cached in place of a thumbnail when no tour can be built, so a failing file is not read
	 * again on later repaints.
	 */
	private ImageIcon noImage;
	
	private JLabel title; // shows actual month and year
	/**
	 * Six rows of seven cells. That is enough for a 31-day month whose first day falls in the last
	 * column: 6 leading blanks plus 31 days fill 37 cells.
	 */
	private JButton[] buttons = new JButton[42]; // all days of the month
	private JLabel[] daylabels = new JLabel[7]; // labels of weekdays
	/**
	 * Only the last highlighted button is remembered, and highlightOff resets just that one.
	 */
	private JButton highlight = null; // highlighted button actual day
	private JButton homeButton; // button actual date
	private JButton nextMonthButton; // button next month
	private JButton nextYearButton; // button next year
	private JButton prevMonthButton; // button previous month
	private JButton prevYearButton; // button previous year
	/**
	 * These colors are read only when labels are built or the highlight changes; the setters
	 * further down just store new values.
	 */
	private Color titleFontColor = Color.black; // color month name and year
	private Color dateFontColor = Color.black; // color buttons with date
	private Color highlightColor = Color.red; // color button with today
	/**
	 * Starting bounds of a DayView; the pack() at the end of its constructor resizes the window to
	 * fit its content.
	 */
	private int dayViewWidth = 720; // Page width of temp DayView
	private int dayViewHeight = 460;// Page height of temp DayView
	 // all maintenance entries
	private static Maintenance maintenace;
	 // all planning entries
	private static Planning planning;
 // parent Component for dialogs
	private Component parent; 
	/**
	 * Icon URLs shared by the day-cell HTML, the DayView rows and the DayView option buttons. A
	 * null URL switches that category in a day cell from an icon to text lines.
	 */
	URL urlMaintenance;
	URL urlTrainPlan;
	URL urlPlanning;
	URL urlUnit;
	/**
	 * Null until setModel runs. repaint returns early while it is null, but activate, deactivate
	 * and the entry lookups need it set.
	 */
	private TourLogsDataModel model = null;
	/**
	 * Guards against re-entry: any call to repaint while the grid is being rebuilt returns at
	 * once.
	 */
	private boolean blockPaint = false;
	/**
	 * Static, so each new calendar replaces the placeholder tour that every instance shares.
	 */
	private static Tour noProfile;
	private static String noProfileTok ="noProfile";
	/**
	 * At most one day window is kept; opening a new one disposes the previous one.
	 */
	private DayView dayView = null;
	
	/**
	 * Generates a calendar object with dialog support
	 * @param argParent parent component for dialogs
	 * @param m all maintenance entries
	 * @param p all planning entries
	 * @param mdl A previously generated TourLogsDataModel
	 * @param argSettings the settings
	 */
	public BxpCalendar(Component argParent, Maintenance m, Planning p,
			TourLogsDataModel mdl, Settings argSettings) {
		super("BxpCalendar", argSettings);
		Calendar date = Calendar.getInstance();

		// These are static fields, so every instance reads the entries passed to the most recently
		// constructed calendar.
		maintenace = m;
		planning = p;

		// *** Basic structure ***
		
		this.parent = argParent;

		// *** preset values from properties file ***

		daynames = local.getBundleStr("dateChooserDaysLong").split(";"); // set language dep labels
		monthnames = local.getBundleStr("dateChooserMonths").split(";"); // set language dep
		entries = local.getBundleStr("dateChooserEntries").split(";");
		actDate = (Calendar) date.clone(); // set Date
		// The first day of the week from the bundle and a minimum of four days in week one set the
		// week rules of actDate and every clone of it. repaint still places Monday in column zero
		// whatever these rules say.
		actDate.setFirstDayOfWeek(Integer.parseInt(local.getBundleStr("dateChooserFirstDayOfWeek")));
		actDate.setMinimalDaysInFirstWeek(4);
		// Captured once at construction and never advanced afterwards, so the today highlight and
		// the HOME target stay on the day the panel was built.
		todayDate = (Calendar) actDate.clone(); // set basic date
		todayDate.set(Calendar.HOUR, 0);
		todayDate.set(Calendar.MINUTE, 0);
		todayDate.set(Calendar.SECOND, 0);
		// Must run after actDate is set, because it copies actDate.
		setSelection(); // set the selected date to actual date

		// ************** Layout containers *************
		setBorder(BorderFactory.createEtchedBorder());
		setLayout(new BorderLayout());
		// ************** create next month navi buttons *********************
		nextMonthButton = new JButton(new ImageIcon(local.getImageURL("next-small")));
		// ButtonAction dispatches on this name, which must equal NEXT_MONTH. ButtonAction never
		// reads the action command.
		nextMonthButton.setName(">");
		nextMonthButton.setActionCommand("n");
		nextMonthButton.addActionListener(new ButtonAction(this));
		nextMonthButton.setPreferredSize(ButtonDim);
		// ************* create previous month navi button *******************
		prevMonthButton = new JButton(new ImageIcon(local.getImageURL("prev-small")));
		prevMonthButton.setName("<");
		prevMonthButton.setActionCommand("p");
		prevMonthButton.addActionListener(new ButtonAction(this));
		prevMonthButton.setPreferredSize(ButtonDim);
		// ************** create next year navi button **********************
		nextYearButton = new JButton(new ImageIcon(local.getImageURL("next-end-small")));
		nextYearButton.setName(">>");
		nextYearButton.addActionListener(new ButtonAction(this));
		nextYearButton.setPreferredSize(ButtonDim);
		// ************* create previous year navi button ******************
		prevYearButton = new JButton(new ImageIcon(local.getImageURL("prev-end-small")));
		prevYearButton.setName("<<");
		prevYearButton.addActionListener(new ButtonAction(this));
		prevYearButton.setPreferredSize(ButtonDim);
		// ************* create current date button *************************
		homeButton = new JButton(new ImageIcon(local.getImageURL("home-small")));
		homeButton.setName(HOME);
		homeButton.addActionListener(new ButtonAction(this));
		homeButton.setPreferredSize(ButtonDim);

		// *** create panel for month navi buttons ***
		JPanel navpanel = new JPanel();
		navpanel.setLayout(new GridLayout(1, 5));
		navpanel.add(prevYearButton);
		navpanel.add(prevMonthButton);
		navpanel.add(homeButton);
		navpanel.add(nextMonthButton);
		navpanel.add(nextYearButton);

		// *** the label for the title of the month namepanel ***
		title = Utils.createLabel("", titleFontColor, Font.BOLD, 14); // add month and year
		title.setHorizontalAlignment(SwingConstants.LEFT);

		// *** create panel for title and navigation buttons ***
		JPanel titlepanel = new JPanel();
		titlepanel.setLayout(new GridLayout(1, 2));
		titlepanel.add(title);
		titlepanel.add(navpanel);

		// **** Create namepanel with all weekdays positioned in their
		// column ****
		JPanel namespanel = new JPanel();
		namespanel.setLayout(new GridLayout(1, 7)); // 7 equal standing days in
		// a row
		for (int j = 0; j < daynames.length; j++) {
			daylabels[j] = new JLabel("<html><body><center>&nbsp;" + daynames[j] + "</center></body></html>");
			daylabels[j].setFont(new Font(daylabels[j].getFont().getFontName(), Font.PLAIN, 12));
			if (j >= 5) {
				daylabels[j].setForeground(highlightColor);
			}
			namespanel.add(daylabels[j]);
		}

		// *** create master panel for title, and namepanel ***
		JPanel toppanel = new JPanel();
		// title and weekday names stacked vertically
		toppanel.setLayout(new BoxLayout(toppanel, BoxLayout.Y_AXIS));
		toppanel.add(titlepanel);
		toppanel.add(new JLabel(" "));
		toppanel.add(namespanel);

		// *** now a panel for all days of the month and fill all buttons in
		JPanel daypanel = new JPanel();
		// Six rows by seven columns with one-pixel gaps, so button index i sits in row i / 7 and
		// column i % 7.
		daypanel.setLayout(new GridLayout(6, 7, 1, 1));
		
		for (int i = 0; i < buttons.length; i++) {
			// create a button
			buttons[i] = new JButton(" ");
			buttons[i].addActionListener(new ButtonAction(this));
			buttons[i].setFocusPainted(false);
			buttons[i].setActionCommand("D"); // Date selection
			buttons[i].setOpaque(true); // paint background
			buttons[i].setForeground(dateFontColor); // date font color
			// Every cell starts disabled and blank; repaint enables only the cells that receive a
			// day of the shown month.
			buttons[i].setEnabled(false);
			buttons[i].setBorderPainted(false);
			buttons[i].setHorizontalTextPosition(SwingConstants.CENTER);
			buttons[i].setVerticalTextPosition(SwingConstants.CENTER);
			final int ii = i;
			// The hover border appears only on enabled cells, so blank cells outside the month
			// stay flat.
			buttons[ii].addMouseListener(new MouseAdapter() {
				@Override
				public void mouseEntered(MouseEvent e) {
					if (buttons[ii].isEnabled() == true) {
						buttons[ii].setBorderPainted(true);
					}
				}

				@Override
				public void mouseExited(MouseEvent e) {
					buttons[ii].setBorderPainted(false);
				}
			});
			daypanel.add(buttons[i]);
		}
		urlMaintenance = local.getImageURL("maintenance-application-large");
		urlTrainPlan = local.getImageURL("train-plan-large");
		urlPlanning = local.getImageURL("planning-large");
		urlUnit = local.getImageURL("units-large");
			noImage = new ImageIcon(local.getImageURL("help-large"));
		// create a noProfile to show a figure for not generated profile
		Track track = new Track();
		track.addTrackPt("49.743618", "8.650188", "10","01.01.2011 08:00:00"); 
		track.addTrackPt("49.750621", "8.640554", "10","01.01.2011 08:01:00");
		track.setName(noProfileTok);
		// Tours whose file field equals noProfileTok get their thumbnail from this tour in repaint
		// instead of a file read.
		noProfile = GPSUtils.createTourFromTrack(track, local.getLoc(), settings);

		// *** add all to general panel ***
		add(toppanel, BorderLayout.NORTH);
		add(daypanel, BorderLayout.CENTER);

		// The model is only stored here; the panel receives no change events until activate is
		// called.
		setModel(mdl);

	}

	// *****************************************************************************
	// Implement the call back method
	// *****************************************************************************

	@Override
	public void valueChanged(TourLogsDataChangeEvent e) {
		// Any model change rebuilds the full month grid through repaint, which still returns early
		// when the panel is hidden or has no model.
		int traceEntry = Trace
				.entry(2, "BxpCalendar.valueChanged()", "");
		this.repaint();
		Trace.exit(traceEntry);
	}

	// *****************************************************************************
	// Model specific functions
	// *****************************************************************************

	protected void setModel(TourLogsDataModel newModel) {
		int traceEntry = Trace.entry(2,
				"BxpCalendar.setModel()", "");
		// Swaps the model without moving the listener registration. Call deactivate on the old
		// model first, or the panel keeps receiving its events.
		model = newModel;
		Trace.exit(traceEntry);
	}

	public void activate() {
		// Needs a model to be set. Pair each call with deactivate so the model stops calling
		// valueChanged on a panel that is no longer in use.
		model.addChangeListener(this);
	}

	public void deactivate() {
		model.removeChangeListener(this);
	}

	protected TourLogsDataModel getModel() {
		return model;
	}

	// *****************************************************************************
	// Display methods
	// *****************************************************************************

	@Override
	// setting the calendar
	public void repaint() {
		// Rebuilds every cell rather than painting: the title, today highlight, cell text,
		// thumbnails and enabled state. The work runs only when no rebuild is in progress, a model
		// is set and the panel is visible.
		int traceEntry = Trace.entry(2,
				"BxpCalendar.repaint()", "");
		if (blockPaint) {
			Trace.out(2, traceEntry, "repaint blocked");
			Trace.exit(traceEntry);
			return;
		}
		if (model == null || isVisible() == false) {
			Trace.out(2, traceEntry, "no Model");
			Trace.exit(traceEntry);
			return;
		}
		blockPaint = true;
		// set title with current month and year
		int month = actDate.get(Calendar.MONTH);
		int year = actDate.get(Calendar.YEAR);

		// MONTH is zero-based, matching the order of monthnames, so index 0 is January.
		title.setText(" " + monthnames[month] + " " + String.valueOf(year));
		// now disable all date buttons because we don't know
		// maybe we don't need all buttons for a month

		setVisible(false);
		highlightOff(); // remove highlight
		// now counting day (1-31) then put data to
		// calendar
		Calendar tmpDate = (Calendar) actDate.clone();
		 // day 1 of selected month
		tmpDate.set(year, month, 1); 
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setEnabled(false);
		}
		// get the day of selected first month and
		// x = weekday (1, 7)
		int dayOfweek = tmpDate.get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Subtracting one and mapping 0 to 7
		// gives Monday 1 through Sunday 7. For a month starting on Wednesday, 4 becomes 3, so two
		// blanks come before day 1 at index 2; a Sunday start becomes 7 and gives six blanks.
		dayOfweek--;
		if (dayOfweek == 0) {
			dayOfweek = 7; 
		}
		 // now starts with monday
		int i = 0; 
		 // clear every button before day 1 of the month
		while (i < dayOfweek - 1) {
			// Leading blanks get an empty name, which ButtonAction ignores.
			buttons[i].setName("");
			buttons[i].setIcon(null);
			buttons[i++].setText("");
		}
		// all day values are between 1 and 31
		int dayOfMonth = 1;
		// Each pass fills one day and moves tmpDate forward a day. The loop stops after the
		// month's last day, leaving i on that day's cell.
		while (i < buttons.length) {
			// Compares only year, month and day, so the different time fields of tmpDate and
			// todayDate do not matter.
			if (tmpDate.get(Calendar.YEAR) == todayDate.get(Calendar.YEAR)
					&& tmpDate.get(Calendar.MONTH) == todayDate
							.get(Calendar.MONTH)
					&& tmpDate.get(Calendar.DAY_OF_MONTH) == todayDate
							.get(Calendar.DAY_OF_MONTH)) {
				highlightOn(buttons[i]);
			}
			boolean iconIsVisible = false;
			// show a thumbnail of the tour profile; thumbnails are cached
			// by file name
			String[] tourFile = model.getTourByDate(tmpDate);
			// A null result or an empty file name leaves the cell without an icon. Otherwise index
			// 0 is a file name relative to the data directory, used for the thumbnail, and indexes
			// 1 and 2 feed the cell text.
			if (tourFile != null && tourFile[0].length() > 0) {
				String filename = Utils.buildAbsolutePath(settings.getDataDirectory(), tourFile[0]);
				iconIsVisible = true;
				// The placeholder is cached under the token itself rather than a data-directory
				// path, so all placeholder days share one icon.
				if (noProfile != null && tourFile[0].equals(noProfileTok))
					filename = noProfileTok;
				// A thumbnail is built once per key. Later repaints reuse the cached icon even if
				// the file or the cell size has changed since.
				if (!buttonImages.containsKey(filename)) {
					try {
						Tour tour = null;
						Track track = null;
						if (noProfile != null && tourFile[0].equals(noProfileTok))
							tour = noProfile;
						// A name that contains .txt, .kml or .ovl after its first character is
						// read as a GPS track and converted to a tour. Any other file goes through
						// the import filters, which return a tour directly. The placeholder skips
						// both steps.
						if (filename.toLowerCase().indexOf(".txt") > 0 || filename.toLowerCase().indexOf(".kml") > 0 ||
								filename.toLowerCase().indexOf(".ovl") > 0) {
							track = TrackReader.read(filename);
						} 
						if (track == null && tour == null) {
							ImportTours tur = new ImportTours(settings);
							tour = tur.getTourFromImportFilter(null,filename);
						}
						else if (tour == null)
							tour = GPSUtils.createTourFromTrack(track, local.getLoc(), settings);
						// The thumbnail size comes from the cell's size at this moment minus
						// TextOffset, so it depends on the grid having already been laid out.
						if (tour != null) { 
							TourChart tc = new TourChart(tour);
							BufferedImage bi = tc.createThumbnail(
									buttons[i].getWidth() - TextOffset,
									buttons[i].getHeight() - TextOffset);
							buttonImages.put(filename, new ImageIcon(bi));
						} else {
							buttonImages.put(filename, noImage);
							iconIsVisible = false;	
						}
					} catch (Exception e) {
						// Any failure while reading or charting caches noImage, so the same file
						// is not tried again.
						buttonImages.put(filename, noImage);
						iconIsVisible = false;
					}
				}
				// The tour is read and cached even when thumbnails are switched off; only the icon
				// assignment depends on this setting.
				if (settings.isCalendarShowThumb()) {
					buttons[i].setIcon(buttonImages.get(filename));
				} 
			} else
				buttons[i].setIcon(null);

			// The day number goes into the button name, which ButtonAction parses back when the
			// cell is clicked.
			buttons[i].setText(createAdditionalInfo(dayOfMonth, tmpDate, iconIsVisible, tourFile));
			buttons[i].setName(String.valueOf(dayOfMonth));
			buttons[i].setEnabled(true);
			tmpDate.add(Calendar.DAY_OF_MONTH, 1);
			
			// see if this is last day
			dayOfMonth = tmpDate.get(Calendar.DAY_OF_MONTH);
			if (dayOfMonth == 1){
				break; // first day of the next month reached
			}
			i++;
		}
		// set all non available date as empty date
		while (++i < buttons.length) {
			// The pre-increment in the loop test skips the cell of the month's last day. The
			// remaining cells lose their text and icon but keep their old names, and they stay
			// disabled from the loop at the top.
			buttons[i].setText("");
			buttons[i].setIcon(null);
		}
		setVisible(true);
		blockPaint = false;
		Trace.exit(traceEntry);
	}
	
	/**
	 * Splits the train model's info string for the date on semicolons. An empty string gives one
	 * empty element, which callers skip by checking its length.
	 */
	private String[] getTrainEntries(Calendar date) {
		return model.getTrainModel().getInfoByDate(date).split(";");
	}
	
	/**
	 * Collects the reasons of entries whose type is not 1 and whose year, month and day match the
	 * date. MONTH is zero-based, so one is added: a date in March (MONTH 2) matches month 3. The
	 * reasons are joined with semicolons and split again, so no match yields a single empty
	 * string.
	 */
	private String[] getMaintenanceEntries(Calendar date) {
		MaintenanceData tmpEntry;
		String result = "";
		for (int i = 0; i < maintenace.entries.size(); i++) {
			tmpEntry = maintenace.entries.get(i);
			if (tmpEntry.getType() != 1) {
				if (tmpEntry.getYearInt() == date.get(Calendar.YEAR) &&
						tmpEntry.getMonthInt() == (date.get(Calendar.MONTH) + 1) &&
						tmpEntry.getDayInt() == date.get(Calendar.DAY_OF_MONTH))
					result += tmpEntry.getReason() + ";";
			}
		}
		return result.split(";");
	}
	
	/**
	 * Uses the same date match as the maintenance lookup, but keeps only entries with a non-empty
	 * name and returns those names.
	 */
	private String[] getPlanningEntries(Calendar date) {
		PlanningData tmpEntry;
		String result = "";
		for (int i = 0; i < planning.entries.size(); i++) {
			tmpEntry = planning.entries.elementAt(i);
			if (tmpEntry.getName() != null && tmpEntry.getName().length() > 0 &&
				tmpEntry.getYearInt() == date.get(Calendar.YEAR) &&
					tmpEntry.getMonthInt() == (date.get(Calendar.MONTH) + 1) &&
					tmpEntry.getDayInt() == date.get(Calendar.DAY_OF_MONTH))
				result += tmpEntry.getName() + ";";
		}
		return result.split(";");
	}
	
	/**
	 * Builds the HTML label of one cell. It starts with the bold day number. Each category then
	 * adds either one icon, when its URL is set and an entry exists, or text lines prefixed with
	 * the category's first letter. Then come the tour lines, and an ellipsis when count ends above
	 * two.
	 */
	private String createAdditionalInfo(int day, Calendar date, boolean isIconVisible, 
		String[] tourFile) {
		String[] trainEntries;
		String[] maintEntries;
		String[] planEntries;
		int count = 0;
		String result = "<html><body><center><b>";
		result += String.valueOf(day);
		result += "</b><br>";
		
		// show train info
		trainEntries = getTrainEntries(date);
		// The icon branch leaves count unchanged. The text branch counts every non-empty entry but
		// writes a line only while fewer than two have been counted across all categories.
		if (urlTrainPlan != null && trainEntries.length > 0 && trainEntries[0].length() > 0)
				result += "<img src='" + urlTrainPlan + "'>&nbsp;";
		else 
			for (int i = 0; i < trainEntries.length; i++) {
				if (trainEntries[i].length() > 0) {
					if (count++ < 2)
						result += "<br>" + entries[Plan].substring(0, 1) + SEP_TOK + trainEntries[i];
				}
			}
		// show maintenance info 
		if (settings.isCalendarShowMaintenance()) {
			// Maintenance and planning lines appear only when their settings are on. They share
			// the same count, so e.g. two train text lines leave no room for maintenance text.
			maintEntries = getMaintenanceEntries(date);
			if (urlMaintenance != null && maintEntries.length > 0 && maintEntries[0].length() > 0)
				result += "<img src='" + urlMaintenance + "'>&nbsp;";
			else 
				for (int i = 0; i < maintEntries.length; i++) {
					if (maintEntries[i].length() > 0) {
						if (count++ < 2)
							result += "<br> " + entries[Maintenance].substring(0, 1) + 
							SEP_TOK + maintEntries[i];
					}
				}
		}
		// show planning info 
		if (settings.isCalendarShowPlan()) {
			planEntries = getPlanningEntries(date);
			if (urlPlanning != null && planEntries.length > 0 && planEntries[0].length() > 0)
				result += "<img src='" + urlPlanning + "'>&nbsp;";
			else 
				for (int i = 0; i < planEntries.length; i++) {
					if (planEntries[i].length() > 0) {
						if (count++ < 2)
							result += "<br>" + entries[Planning].substring(0, 1) + 
							SEP_TOK + planEntries[i];
					}
				}
		}
		
		// show tour info
		if (tourFile != null && tourFile[1].length() > 0) {
				// Index 1 is shown under the title setting and index 2 under the distance setting.
				// A tour raises count by one even when neither line is shown.
				if (settings.isCalendarShowTitle())
				result += "<br><font size=-2>" + tourFile[1] + "</font>";
			if (settings.isCalendarShowDst())
				result += "<br><font size=-2>" + tourFile[2] + "</font>";
			count++;
		} 
		// More than two counted items, e.g. two text lines plus a tour, add a trailing ellipsis.
		if (count > 2)
			result += "<br>...<br>";
		result += "</body></html>";
		return result;
	}
		
	// *****************************************************************************
	// Administrative methods
	// *****************************************************************************

	private void highlightOn(JButton but) {
		// Replaces the remembered button without resetting the old one, which is why repaint calls
		// highlightOff first.
		highlight = but;
		highlight.setForeground(highlightColor);
	}

	private void highlightOff() {
		if (highlight != null) {
			highlight.setForeground(dateFontColor);
		}
	}

	/**
	 * Copies actDate and zeroes hour, minute and second; the millisecond field keeps its value.
	 */
	private void setSelection() {
		selDate = (Calendar) actDate.clone();
		selDate.set(Calendar.HOUR, 0);
		selDate.set(Calendar.MINUTE, 0);
		selDate.set(Calendar.SECOND, 0);
	}

	// This method returns the selected date
	public Calendar getSelection() {
		// Returns the internal instance, not a copy, so changing it changes the date DayView looks
		// up.
		return selDate;
	}

	/**
	 * Only stores the value; the title label keeps the color it was given at construction.
	 */
	public void setTitleFontColor(Color value) {
		titleFontColor = value;
	}

	/**
	 * Read by highlightOff when the highlight moves; the cells' starting foreground was set at
	 * construction.
	 */
	public void setDateFontColor(Color value) {
		dateFontColor = value;
	}

	/**
	 * Takes effect at the next highlightOn; the weekday labels keep the color they were given at
	 * construction.
	 */
	public void setHighlightColor(Color value) {
		highlightColor = value;
	}

	/**
	 * Copies up to the shorter of the two arrays into daynames. The weekday labels were built in
	 * the constructor and are not rebuilt here.
	 */
	public void setDayNames(String[] value) {
		for (int j = 0; j < daynames.length; j++) {
			if (j < value.length) {
				daynames[j] = value[j];
			}
		}
	}

	/**
	 * Copies up to the shorter of the two arrays. repaint reads monthnames on every rebuild, so
	 * the change shows the next time the grid is rebuilt.
	 */
	public void setMonthNames(String[] value) {
		for (int j = 0; j < monthnames.length; j++) {
			if (j < value.length) {
				monthnames[j] = value[j];
			}
		}
	}
	
	/**
	 * Builds one DayView row from an entry split on SEP_TOK: field 0 is the shown text and the
	 * zoom button's name, field 1 the profile file, field 2 the track file. A button is enabled
	 * only when its field is non-empty, and its name carries that value to LinkButtonAction. An
	 * empty entry splits into one empty field, giving a blank row with all three buttons disabled.
	 */
	private JPanel createSubpanel(
		String argEntry, String title, URL url, JWindow dv) {
		// Twelve columns: the label, icon, text field and three buttons sit in the odd columns 1
		// to 11 with spacers between them; the second row only adds vertical space.
		FormLayout layout = new FormLayout(		
				"right:max(100dlu;p), 1dlu, 22dlu, 3dlu, fill:min(100dlu;p):grow, 3dlu, 30dlu, 1dlu, 30dlu, 1dlu, 30dlu, 10dlu", 
				"pref, 5dlu");		// 2 rows
		String[] entry = argEntry.split(SEP_TOK);
		JPanel result = new JPanel(layout);
		CellConstraints cc = new CellConstraints();
		JLabel tf0 = new JLabel(new ImageIcon(url));
		JLabel tf1 = new JLabel(title);
		JTextField tf2 = new JTextField(entry[0]);
		JButton but1 = new JButton(new ImageIcon(local.getImageURL("zoom-small")));
		JButton but2 = new JButton(new ImageIcon(local.getImageURL("altitude-profile-small")));
		JButton but3 = new JButton(new ImageIcon(local.getImageURL("gps-icon-small")));
		if (entry[0].length() > 0) {
			but1.setName(entry[0]);
			// The zoom button passes the category label as its type, so LinkButtonAction picks the
			// branch for this row's category.
			but1.addActionListener(new LinkButtonAction(title, tf2, dv));
		} else
			but1.setEnabled(false);
		if  (entry.length > 1 && entry[1] != null && entry[1].length() > 0) {
			but2.setName(entry[1]);
			but2.addActionListener(new LinkButtonAction(Profil_TOK, tf2, dv));
		} else
			but2.setEnabled(false);
		if  (entry.length > 2 && entry[2] != null && entry[2].length() > 0) {
			but3.setName(entry[2]);
			but3.addActionListener(new LinkButtonAction(Track_TOK, tf2, dv));
		} else
			but3.setEnabled(false);
		
		tf1.setBackground(Color.white);
		tf2.setBackground(Color.white);
		tf2.setEditable(false);
		tf0.setPreferredSize(new Dimension((int) 22, (int) 22));
		tf1.setPreferredSize(new Dimension((int) 80, (int) 22));
		tf2.setPreferredSize(new Dimension((int) 200, (int) 22));
		// row 1
		result.add(tf1, cc.xy(1, 1));
		result.add(tf0, cc.xy(3, 1));
		result.add(tf2, cc.xy(5, 1));
		result.add(but1, cc.xy(7, 1));
		result.add(but2, cc.xy(9, 1));
		result.add(but3, cc.xy(11, 1));
		return result;
	}

	/**
	 * This class handles the link buttons of the entries in the day view
	 */

	private class LinkButtonAction extends AbstractAction {
		private static final long serialVersionUID = 8333322777415452229L;
		/**
		 * Each row button gets its own instance, holding the window to close, the kind of link and
		 * the row's text field to update after an edit.
		 */
		private JWindow actDayView = null;
		private String type = "";
		private JTextField tf = null;

		// *** Constructor ***
		LinkButtonAction(String argType, JTextField argTf, JWindow dv) {
			super("LinkButton");
			type = argType;
			tf = argTf;
			actDayView = dv;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Tests type in a fixed order: train plan, tour, profile, track, maintenance,
			// planning. It acts only when the button's name, which holds the linked value, is
			// non-empty, and each branch closes the day window before opening anything.
			JButton clickedButton = (JButton) e.getSource();
			if (clickedButton != null && clickedButton.getName() != null && 
				clickedButton.getName().length() > 0) {
				if (type.equals(entries[Plan])) {
					actDayView.dispose();
					callTrainPlan(actDate); // create train plan (open train view)
				}
				else if (type.equals(entries[Tour])) {
					actDayView.dispose();
					// The button name is the tour entry's first field; it is passed with actDate
					// to switch the view.
					changeViewByDate(clickedButton.getName(), actDate);
				}
				else if (type.equals(Profil_TOK)) {
					actDayView.dispose();
					 try {
						 // The name is a path relative to the data directory; a failure is only
						 // printed to the error stream.
						 showProfile(
						 parent, Utils.buildAbsolutePath(
								settings.getDataDirectory(), 
								clickedButton.getName()), local);
					 } catch (Exception ex) {
						 	System.err.println("Cannot open Profile: " + 
						 			clickedButton.getName());
					 }
				}
				else if (type.equals(Track_TOK)) {
					actDayView.dispose();
					try {
						showGPSTracks(parent, Utils.buildAbsolutePath(
								settings.getDataDirectory(), 
								clickedButton.getName()), "", "", local);
					} catch (Exception ex) {
						 	System.err.println("Cannot open Track: " + 
						 			clickedButton.getName());
					}
				}
				else if (type.equals(entries[Maintenance])) {
					actDayView.dispose();
					MaintenanceDialog dialog = new MaintenanceDialog(local, bXp,
						bXp.maintenance, settings, model);
					// The returned reason becomes both the shown text and the button name, so a
					// second click edits the updated entry. The entries are then saved, and the
					// calendar is repainted only while tab7Label is active.
					String reason = dialog.editEntry(clickedButton.getName(), actDate);
					tf.setText(reason);
					clickedButton.setName(reason);
					saveMaintenance();
					if (bXp.isTabActive("tab7Label"))
						repaint();
					}
				else if (type.equals(entries[Planning])) {
					actDayView.dispose();
					PlanningDialog dialog = new PlanningDialog(local, bXp.planning,
							bXp, touchOptimized);
					// Follows the same pattern as the maintenance branch: the edited name replaces
					// the text and the button name, then the planning entries are saved.
					String name = dialog.editEntry(clickedButton.getName(), actDate);
					tf.setText(name);
					clickedButton.setName(name);
					bXp.planning.savePlanning();
					if (bXp.isTabActive("tab7Label"))
						repaint();
					}

				
			}
		}
	}

	/**
	 * Provides a window that will show up, when the user clicks on a day in the calendar.
	 */
	private class DayView extends JWindow {

		private static final long serialVersionUID = 8901322081015452229L;
		/**
		 * Kept so the calendar can be repainted after an option button adds an entry; inside
		 * DayView this field hides the outer parent component.
		 */
		private BxpCalendar parent;

		/**
		 * Builds an undecorated window with a rounded dark background, sets its opacity, fills it
		 * through init and packs it to fit its content. The caller positions and shows it.
		 */
		public DayView(BxpCalendar p) {
		    super();
		    parent = p;
		    setBounds(0, 0, dayViewWidth, dayViewHeight);
		    setIconImage(new ImageIcon(local.getImageURL("bxp-logo-large")).getImage());
		    addWindowListener(new WindowAdapter() {
			    	@Override
			    	public void windowClosing(WindowEvent e) {
			    		dispose();
			    	}
			    });

			JPanel mainpanel;
		    // Fills a rounded rectangle with 32-pixel corner arcs in the background color instead
		    // of calling the default painting, so the corners are left unpainted.
		    setContentPane(mainpanel = new JPanel() {
		    		@Override
		    		public void paintComponent(Graphics g) {
						RoundRectangle2D winShape = new RoundRectangle2D.Double(0, 0,
								getBounds().getWidth(), getBounds().getHeight(), 32.0, 32.0);
						Graphics2D g2 = (Graphics2D) g;
						g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
								RenderingHints.VALUE_ANTIALIAS_ON);
						g2.setColor(getBackground());
						g2.fill(winShape);
		    		}
		    });
			
	    		// Looks up com.sun.awt.AWTUtilities by reflection so this runs even where that
	    		// class is absent. Any exception, including its absence, falls back to the
	    		// UIManager opacity and shape calls.
	    		try {
					Class<?> utils = Class.forName("com.sun.awt.AWTUtilities");
					Method transparencyMethod =
						utils.getMethod("setWindowOpacity", 
								Window.class, float.class);
					transparencyMethod.invoke(null, (Window) this,
							settings.getOpacityOthers());
				} catch (Exception e) { // fall back to UIManager
					UIManager.setOpacity(this, settings.getOpacityOthers());
					UIManager.setRoundRectangle(this);
				}
		    mainpanel.setLayout(new BoxLayout(mainpanel, BoxLayout.Y_AXIS));
		    mainpanel.setBorder(BorderFactory.createEmptyBorder(14, 14, 14, 14));
		    mainpanel.setBackground(Color.darkGray);
		    JPanel innerPanel = new JPanel();
		    innerPanel.setLayout(new BoxLayout(innerPanel, BoxLayout.Y_AXIS));
		    mainpanel.add(innerPanel);
		    init(innerPanel);
		    pack();
		}
		
		/**
		 * Fills the inner panel from top to bottom. First comes a title showing actDate as
		 * day.month.year, then rows for the train, tour, maintenance and planning entries of
		 * selDate. Blank padding rows and a bar of option buttons follow.
		 */
		private void init(JPanel mainpanel) {
			// Draw Header panel 
			String title = local.getBundleStr("dateCalendarDayTitle") 
				+ " " + String.valueOf(actDate.get(Calendar.DAY_OF_MONTH)) + "."
			+ String.valueOf(actDate.get(Calendar.MONTH)+1) + "."  
			+ String.valueOf(actDate.get(Calendar.YEAR)) + "    ";
		    JLabel titleLabel = Utils.createLabel(title, Color.black, 1, 14);
		    titleLabel.setHorizontalAlignment(SwingConstants.LEFT);
		    mainpanel.add(titleLabel);
			mainpanel.add(new JLabel(" "));
		    int count = 0;

		    String[] trainEntries = getTrainEntries(selDate);
		    for (int i = 0; i < trainEntries.length; i++) {
				if (trainEntries[i].length() > 0) {
				    mainpanel.add(createSubpanel(trainEntries[i], 
				    	entries[Plan], urlTrainPlan, this));
				    count++;
			    }
		    }

		    // Tour rows come from the model already joined with SEP_TOK, so createSubpanel can
		    // split off the profile and track files.
		    String[] tourEntries = model.getTourEntries(selDate, SEP_TOK);
		    for (int i = 0; i < tourEntries.length; i++) {
				if (tourEntries[i].length() > 0) {
				    mainpanel.add(createSubpanel(tourEntries[i],
				    	entries[Tour], urlUnit, this));
				    count++;
			    }
		    }

		    String[] maintEntries = getMaintenanceEntries(selDate);
		    for (int i = 0; i < maintEntries.length; i++) {
				if (maintEntries[i].length() > 0) {
					mainpanel.add(createSubpanel(maintEntries[i],
						entries[Maintenance], urlMaintenance, this));
					count++;
				}
			}   
		    String[] planEntries = getPlanningEntries(selDate);
		    for (int i = 0; i < planEntries.length; i++) {
				if (planEntries[i].length() > 0) {
					mainpanel.add(createSubpanel(planEntries[i],
						entries[Planning], urlPlanning, this));
					count++;
				}
			}   
			// Pads with blank rows so short days keep a fixed height. Fewer than seven rows are
			// filled up to eight in total (three entries get five blanks); seven or more rows get
			// one extra blank.
			if (count < 7) 
				for (int i = count; i < 8; i++)
					mainpanel.add(createSubpanel("",
							entries[Tour], urlUnit, this));
			else
				// add one empty line more
				mainpanel.add(createSubpanel("",
						entries[Tour], urlUnit, this));
				
		    // add one empty for layout reason
			mainpanel.add(new JLabel(" "));

			// bottom panel with Add Tour, Train, Maintenance, Planning

			JPanel control = new JPanel();
		    control.setLayout(new BoxLayout(control, BoxLayout.X_AXIS));
		    control.add(new JLabel(" "));
		    // Each comma-separated option becomes a button whose icon depends on its position: 0
		    // exit, 1 tour, 2 maintenance, 3 train plan, and any later one planning. The option
		    // text is both the name used to dispatch the click and the tooltip.
		    String[] options = local.getBundleStr("calendarOptions").split(",");
		    for (int i = 0; i < options.length; i++) {
		    	JButton but;
		    	if (i == 0)
		    		but = new JButton(new ImageIcon(local.getImageURL("application-exit-large")));
		    	else if (i == 1)
		    		but = new JButton(new ImageIcon(urlUnit));
		    	else if (i == 2)
		    		but = new JButton(new ImageIcon(urlMaintenance));
		    	else if (i == 3)
		    		but = new JButton(new ImageIcon(urlTrainPlan));
		    	else 
		    		but = new JButton(new ImageIcon(urlPlanning));
		    	but.setName(options[i]);
		    	but.setToolTipText(options[i]);
		    	but.addActionListener(new ActionListener() {
		    		@Override
		    		public void actionPerformed(ActionEvent e) {
					    // Closes the window first, then matches the button name against the
					    // options again. Option 0 matches no branch, so it only closes the window.
					    // Each add path repaints the calendar only while tab7Label is active.
					    // Maintenance and planning additions are saved only when the dialog
					    // returns a result.
					    JButton myButton = (JButton) e.getSource();
				        String[] options = local.getBundleStr(
				    		"calendarOptions").split(",");
				        dispose();
				        if (options.length > 2 && 
				    		myButton.getName().equals(options[1])) {
				    		String res = bXp.newEntry(actDate);
				    		if (res != null 
				    			&& bXp.isTabActive("tab7Label"))
				    			parent.repaint();
				    	} else if (options.length > 2 && 
				    		myButton.getName().equals(options[2])) {
				    		MaintenanceDialog dialog = new MaintenanceDialog(local, bXp, bXp.maintenance,
				    				settings, model);
				    		String res = dialog.newEntry(actDate);
				    		if (res != null) {
					    		saveMaintenance();
					    		if (bXp.isTabActive("tab7Label"))
					    			parent.repaint();
				    		}
				    	} else if (options.length > 3 && 
				    		myButton.getName().equals(options[3])) {
				    		 // Train entries are created without checking a result, so the
				    		 // calendar is repainted whenever the tab is active.
				    		 bXp.train.createTrainEntry(actDate);
				    		if (bXp.isTabActive("tab7Label"))
				    			parent.repaint();
				    	} else if (options.length > 4 && 
				    			myButton.getName().equals(options[4])) {
				    		PlanningDialog dialog = new PlanningDialog(local, bXp.planning,
				    				bXp, touchOptimized);
				    		String res = dialog.newEntry(actDate);
				    		if (res != null) {
				    			bXp.planning.savePlanning();
				    			if (bXp.isTabActive("tab7Label"))
				    				parent.repaint();
				    		}
				    	}
		    		}
		    	});
		    	control.add(but);
		    	if (i == 0)
		    		control.add(new JLabel("       "));
		    	else if (i == 1)
		    		control.add(new JLabel(" "));
		    }
		    mainpanel.add(control);
		    // at least add one empty for layout reason
		    mainpanel.add(new JLabel(" "));
		}
	}

	// *****************************************************************************
	// Define actions
	// *****************************************************************************

	/**
	 * This class handles the navigation buttons and the day buttons
	 */
	private class ButtonAction extends AbstractAction {
		private static final long serialVersionUID = 8333322649415452229L;
		/**
		 * Passed to each new DayView so that it can repaint this calendar.
		 */
		private BxpCalendar parent;

		// *** Constructor ***
		ButtonAction(BxpCalendar p) {
			super("Button");
			parent = p;
		}

		@Override
		public void actionPerformed(
				ActionEvent e) {
			// Navigation buttons are recognised by name first. Any other button counts as a day
			// only when its text is non-empty. Buttons with a missing or blank name, such as the
			// leading cells, do nothing.
			JButton clickedButton = (JButton) e.getSource();
			if (clickedButton != null && clickedButton.getName() != null && 
				clickedButton.getName().trim().length() > 0) {
				System.err.println("CB: " + clickedButton.getName());
				if (clickedButton.getName().equals(NEXT_MONTH)) {
					// Calendar.add keeps the day within the target month, e.g. 31 January plus one
					// month gives the last day of February. Year steps from 29 February are
					// clamped the same way.
					actDate.add(Calendar.MONTH, 1);
					repaint();
				} else if (clickedButton.getName().equals(PREV_MONTH)) {
					actDate.add(Calendar.MONTH, -1);
					repaint();
				} else if (clickedButton.getName().equals(NEXT_YEAR)) {
					actDate.add(Calendar.YEAR, 1);
					repaint();
				} else if (clickedButton.getName().equals(PREV_YEAR)) {
					actDate.add(Calendar.YEAR, -1);
					repaint();
				} else if (clickedButton.getName().equals(HOME)) {
					// back to today
					actDate = (Calendar) todayDate.clone();
					repaint();
				} else if (clickedButton.getText() != null && clickedButton.getText().trim().length() > 0) {
					// a day was selected
					int selday = Integer.parseInt(clickedButton.getName());
					if (selday > 0 && selday <= 31) {
						actDate.set(Calendar.DAY_OF_MONTH, selday);
						setSelection();
					}
					// Only one day window is kept. The old one is disposed first, and the new one
					// reads selDate while it is being built, so the selection must already be
					// updated.
					if (dayView != null) {
						dayView.dispose();
						dayView = null;
					}
					dayView = new DayView(parent);
					// setAlwaysOnTop can throw where the platform refuses it; the window is then
					// shown without that flag.
					try {
						dayView.setAlwaysOnTop(true);
					} catch (Exception e1) {
					}
					// Centres the window over the main frame. x is the frame's x plus half the
					// frame width minus half the window width, e.g. 100 + 500 - 360 = 240 for a
					// 1000-wide frame and a 720-wide window; y is computed the same way.
					dayView.setLocation(
							bXp.getFrame().getX()
									+ (bXp.getFrame().getWidth() / 2 - dayView
											.getWidth() / 2),
							bXp.getFrame().getY()
									+ (bXp.getFrame().getHeight() / 2 - dayView
											.getHeight() / 2));
					dayView.setVisible(true);			
				}
			}
		}
	}
}
