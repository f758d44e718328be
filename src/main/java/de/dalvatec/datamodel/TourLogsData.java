/*
 * Keeps the user's logbook entries in one list, kept in the order given by TourEntry's ordering,
 * which is filled from a CSV file in the data directory at construction and written back by
 * update(). Statistics, diagram series, report values, calendar and maintenance summaries are all
 * derived from that list, filtered by the current tool bar activity and category selection.
 * Statistic results are rebuilt into fields by createStatistic(), which has to run again after
 * every change of the list or of the selection. Edits, imports and tour editor carry-overs go
 * through newEntry/changeEntry, and update() then saves, recomputes the statistics and notifies
 * the registered listeners.
 */
package de.dalvatec.datamodel;

import de.dalvatec.cdm.CdmTourEdit;
import de.dalvatec.core.BxpPanel;
import de.dalvatec.core.DalvaTec;
import de.dalvatec.event.BxpCdmEvent;
import de.dalvatec.event.BxpCdmEventListener;
import de.dalvatec.event.BxpCdmEventService;
import de.dalvatec.filter.ImportTours;
import de.dalvatec.gps.Track;
import de.dalvatec.gps.TrackReader;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.Tour;
import de.dalvatec.train.TrainData;
import de.dalvatec.train.TrainPlanModel;
import de.dalvatec.ui.BxpFileChooser;
import de.dalvatec.util.EquipData;
import de.dalvatec.util.Trace;
import de.dalvatec.util.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * The logbook of the signed-in user: one TourEntry per line in the file
 * <code>workouts.csv</code> of the data directory. All statistics, reports,
 * calendar and maintenance summaries are computed from these entries.
 */
public class TourLogsData implements TourLogsDataModel, BxpCdmEventListener {

	/** Result of an import: number of imported, ignored and updated entries */
	public static class ImportResult {
		/**
		 * Counters filled by the import methods; importTour adds up the results of several files
		 * into one instance.
		 */
		public int numImp = 0, numIgn = 0, numUpd = 0;
	}

	/** name of the logbook file in the data directory (Utils' backup uses the same name) */
	private static final String TOURFILE = "workouts.csv";
	/**
	 * Sent as the category filter when no category is selected, so the filter never lacks the
	 * category key.
	 */
	private static final String NO_CATEGORY = "-";
	/**
	 * Returned by getTourByDate as its profile when none of the day's entries has a profile.
	 */
	private static final String NO_PROFILE = "noProfile";

	private static Logger logger = Logger.getLogger(TourLogsData.class.getName());

	private final Settings settings;
	private final Localizer local;
	private final String dataDir;
	private final Maintenance maintenance;
	private final String[] areaVal;
	private final TrainPlanModel trainModel;
	private DalvaTec mainPanel;

	/**
	 * Kept sorted by insert(), which relies on binary search; adding entries any other way would
	 * break later inserts and the newest-last order used by getLastNames.
	 */
	private final List<TourEntry> entries = new ArrayList<TourEntry>();
	/**
	 * Registered views; fireStateChanged iterates over a copy, so a listener may remove itself
	 * while being notified.
	 */
	private final Vector<TourLogsDataChangeListener> listeners = new Vector<TourLogsDataChangeListener>();
	/**
	 * Entries whose tour is open in the editor, keyed by tour key, until the editor's carry-over
	 * event takes them out again.
	 */
	private final Hashtable<String, TourEntry> editedTours = new Hashtable<String, TourEntry>();

	// selection of the tool bar
	private String selectedYear, actActivity;
	/**
	 * Categories selected in the tool bar; an empty vector means no category is selected.
	 */
	private Vector<String> actCategories;

	// statistics, see createStatistic()
	private BestPerfData bestperf;
	/**
	 * Record dates or periods shown with the best values: km and hm use [0] single tour, [1] week,
	 * [2] month, [3] year; mx uses [0] time, [1] speed or pace, [2] heart rate, [3] max speed, [4]
	 * max altitude.
	 */
	private String[] kmValues, hmValues, mxValues;
	private Vector<String> years;
	/**
	 * One vector of 12 monthly sums per year, indexed in parallel to years.
	 */
	private Vector<Float>[] kms;
	private Vector<Integer>[] hms, tms, numTs;
	/**
	 * actualNumber counts the filtered tours of the current year, numTours all filtered tours.
	 */
	private int actualNumber, numTours;

	/**
	 * The activity and category selection must be set before readEntries and createStatistic,
	 * because the statistics filter reads them; the entries must be read before the first
	 * statistics run.
	 */
	public TourLogsData(Settings settings, Localizer local, String dataDir, Maintenance maintenance) {
		this.settings = settings;
		this.local = local;
		this.dataDir = dataDir;
		this.maintenance = maintenance;
		// Static values of TourEntry are set before any entry is created from the file.
		TourEntry.settings = settings;
		TourEntry.bikerWeight = settings.getBikerWeight();
		areaVal = local.getBundleStr("trainAreas").split(";");
		selectedYear = getTodayYear();
		actActivity = settings.getActActivity();
		actCategories = settings.getCategoryNames();
		readEntries();
		// The training plan file name comes from the localized bundle, so it lies in the data
		// directory under a language dependent name.
		trainModel = new TrainPlanModel(dataDir + File.separator + local.getBundleStr("trainfile"), local, areaVal, settings);
		// Registers for tour editor events, which bXpCdmEventOccurred turns into entry changes.
		BxpCdmEventService.getEventService().addBxpCdmEventListener(this);
		createStatistic();
	}

	/* ------------------------- selection ------------------------- */

	public void setMainPanel(DalvaTec mainPanel) {
		this.mainPanel = mainPanel;
	}

	public void setSelectedYear(String year) {
		// The statistics cover every year, so only the views are notified here; diagram methods
		// read selectedYear when they are called.
		selectedYear = year;
		fireStateChanged();
	}

	public void setActActivity(String activity) {
		// The activity is part of the statistics filter and decides the speed/pace type, so the
		// statistics are rebuilt before notifying.
		actActivity = activity;
		createStatistic();
		fireStateChanged();
	}

	public void setActCategories(Vector<String> categories) {
		actCategories = categories;
		createStatistic();
		fireStateChanged();
	}

	public String[] getAreaVal() {
		return areaVal;
	}

	public int getAreaValSize() {
		return areaVal.length;
	}

	public Calendar getTodayDate() {
		Calendar today = Calendar.getInstance();
		today.setFirstDayOfWeek(Calendar.MONDAY);
		today.setMinimalDaysInFirstWeek(4);
		return today;
	}

	public String getTodayYear() {
		return String.valueOf(getTodayDate().get(Calendar.YEAR));
	}

	public String getSelectedYear() {
		return selectedYear;
	}

	public String getActActivity() {
		return actActivity;
	}

	private boolean isAllActivities() {
		return actActivity.equals(local.getBundleStr("reportAllActivities"));
	}

	public boolean showActivity(String activityName) {
		return isAllActivities() || actActivity.equals(activityName);
	}

	public int getActAVSType() {
		return isAllActivities() ? settings.getAvsType() : settings.getActivityAVSType(actActivity);
	}

	public Map<String, Boolean> getActCategories() {
		// Lists every configured category in settings order, each mapped to whether it is
		// currently selected.
		Map<String, Boolean> result = new LinkedHashMap<String, Boolean>();
		for (String cat : settings.getCategoryNames()) {
			result.put(cat, actCategories.contains(cat));
		}
		return result;
	}

	public String getActCategory() {
		// Falls back to the category from the settings when nothing is selected.
		return actCategories.isEmpty() ? settings.getActCategory() : actCategories.firstElement();
	}

	public String getSelectedCategories() {
		StringBuilder result = new StringBuilder();
		// Joins the selection with commas, e.g. two selected categories A and B give "A,B"; an
		// empty selection gives "".
		for (String cat : actCategories) {
			if (result.length() > 0)
				result.append(",");
			result.append(cat);
		}
		return result.toString();
	}

	public Vector<String> getYears() {
		return years;
	}

	public int getYearsSize() {
		return years.size();
	}

	/**
	 * Overview's record buttons: a date shows that entry in the table, other records the statistics.
	 */
	public void changeView(String view, String fileName) {
		// "DATE" marks a single-tour record whose view string is an entry date; the first entry
		// with exactly that date string is shown, and nothing happens if none matches.
		if (fileName.equals("DATE")) {
			for (TourEntry e : entries) {
				if (e.date.equals(view)) {
					mainPanel.changeViewByDate(e.name, getDate(e));
					return;
				}
			}
		} else {
			mainPanel.activateTab("tab4Label");
		}
	}

	/** filter of the tool bar selection (activity and categories) */
	private Hashtable<String, String> createFilter() {
		Hashtable<String, String> filter = new Hashtable<String, String>();
		// No activity key is set for "all activities", so the enumeration does not restrict the
		// activity.
		if (!isAllActivities())
			filter.put("activity", actActivity);
		String categories = getSelectedCategories();
		filter.put("category", categories.length() > 0 ? categories : NO_CATEGORY);
		return filter;
	}

	private List<TourEntry> select(Hashtable<String, String> filter) {
		List<TourEntry> result = new ArrayList<TourEntry>();
		TourEntryEnumeration en = new TourEntryEnumeration(entries, settings);
		en.setSelection(filter);
		while (en.hasMoreElements()) {
			result.add(en.nextElement());
		}
		return result;
	}

	private Calendar getDate(TourEntry e) {
		// Taking the calendar from getTodayDate keeps Monday as first weekday and four minimal
		// days in the first week for later week numbers; clear() removes the time of day, so only
		// the date counts.
		Calendar date = getTodayDate();
		date.clear();
		// Calendar months are zero based, so the entry's month 1..12 is reduced by one.
		date.set(e.getYearInt(), e.getMonthInt() - 1, e.getDayInt());
		return date;
	}

	private static int dayKey(Calendar c) {
		// Packs a date into one comparable int yyyymmdd, e.g. day 5 of March in year Y gives
		// Y*10000+305; the value fits easily in an int.
		return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
	}

	private static int dayKey(TourEntry e) {
		// Same packing as above, from the entry's own fields; the month is already 1..12 here.
		return e.getYearInt() * 10000 + e.getMonthInt() * 100 + e.getDayInt();
	}

	/** week of the year 1..53, days of a week crossing the year end stay in their own year */
	private int getWeek(TourEntry e) {
		int week = getDate(e).get(Calendar.WEEK_OF_YEAR);
		// With the calendar's week settings, late December days can fall into week 1 of the next
		// year and early January days into the last week of the previous year; these are mapped to
		// 53 and 1 so that sums per year and week stay in the entry's own year.
		if (week == 1 && e.getMonthInt() == 12)
			return 53;
		if (week > 50 && e.getMonthInt() == 1)
			return 1;
		return week;
	}

	/** parses dd.MM.yyyy, 01.01.1900 if not possible */
	private Calendar toCalendar(String date) {
		Calendar result = getTodayDate();
		result.clear();
		try {
			// Utils.formatDate normalizes the text first; a missing part or a non-number makes
			// parsing throw and lands in the fallback.
			String[] tok = Utils.formatDate(date).split("\\.");
			result.set(Integer.parseInt(tok[2]), Integer.parseInt(tok[1]) - 1, Integer.parseInt(tok[0]));
		} catch (Exception e) {
			// The year 1900 serves as the "no date" marker that summaryMaintenance checks.
			result.set(1900, 0, 1);
		}
		return result;
	}

	/* ------------------------- statistics ------------------------- */

	@SuppressWarnings("unchecked")
	public void createStatistic() {
		// Builds every result in local variables and assigns the fields only at the end, so
		// getters do not see a mix of old and new values after this method returns.
		int traceEntry = Trace.entry(2, "TourLogsData.createStatistic()", "");
		BestPerfData bp = new BestPerfData();
		String[] km = { "", "", "", "", "" }, hm = { "", "", "", "", "" }, mx = { "", "", "", "", "" };

		// The year rows come from all entries, not only the filtered ones, and always include the
		// current year, so the table has a row even with an empty logbook; TreeSet sorts them
		// ascending as strings.
		TreeSet<String> yearSet = new TreeSet<String>();
		yearSet.add(getTodayYear());
		for (TourEntry e : entries) {
			yearSet.add(e.getYear());
		}
		Vector<String> yearVec = new Vector<String>(yearSet);
		Vector<Float>[] kmsNew = new Vector[yearVec.size()];
		Vector<Integer>[] hmsNew = new Vector[yearVec.size()], tmsNew = new Vector[yearVec.size()],
				numNew = new Vector[yearVec.size()];
		for (int i = 0; i < yearVec.size(); i++) {
			kmsNew[i] = new Vector<Float>(Collections.nCopies(12, 0f));
			hmsNew[i] = new Vector<Integer>(Collections.nCopies(12, 0));
			tmsNew[i] = new Vector<Integer>(Collections.nCopies(12, 0));
			numNew[i] = new Vector<Integer>(Collections.nCopies(12, 0));
		}

		Calendar today = getTodayDate();
		int todayKey = dayKey(today);
		// With Monday as first weekday, setting DAY_OF_WEEK to Monday moves back to the Monday of
		// the current week, giving the start of the "this week" range.
		Calendar monday = getTodayDate();
		monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		int mondayKey = dayKey(monday);
		// 0 means speed, where higher is better; any other type means pace, where lower is better.
		int avsType = getActAVSType();
		Hashtable<Integer, float[]> weekSums = new Hashtable<Integer, float[]>(),
				monthSums = new Hashtable<Integer, float[]>(), yearSums = new Hashtable<Integer, float[]>();
		int num = 0, actual = 0;

		// Only entries matching the tool bar selection feed the sums and records.
		for (TourEntry e : select(createFilter())) {
			int y = e.getYearInt(), m = e.getMonthInt(), key = dayKey(e);
			float sec = e.getTmSecValue();
			num++;
			bp.kmInsg += e.dst;
			bp.hmInsg += e.hm;
			if (y == today.get(Calendar.YEAR)) {
				actual++;
				bp.kmYear += e.dst;
				bp.hmYear += e.hm;
				if (m == today.get(Calendar.MONTH) + 1) {
					bp.kmMonth += e.dst;
					bp.hmMonth += e.hm;
				}
			}
			// Entries from this week's Monday up to today, both inclusive; entries dated after
			// today are left out.
			if (key >= mondayKey && key <= todayKey) {
				bp.kmWeek += e.dst;
				bp.hmWeek += e.hm;
			}
			// Index of the entry's year row; the year is always present because yearVec was built
			// from all entries.
			int idx = yearVec.indexOf(e.getYear());
			kmsNew[idx].set(m - 1, kmsNew[idx].get(m - 1) + e.dst);
			hmsNew[idx].set(m - 1, hmsNew[idx].get(m - 1) + e.hm);
			// Seconds are truncated to int when added to the monthly time sum.
			tmsNew[idx].set(m - 1, tmsNew[idx].get(m - 1) + (int) sec);
			numNew[idx].set(m - 1, numNew[idx].get(m - 1) + 1);
			// Week keys are year*100+week, so week 7 of year Y is Y*100+7; month keys are built
			// the same way with the month number.
			addSum(weekSums, y * 100 + getWeek(e), e);
			addSum(monthSums, y * 100 + m, e);
			addSum(yearSums, y, e);

			// single records
			if (e.dst > bp.kmMax) {
				bp.kmMax = e.dst;
				km[0] = e.date;
			}
			if (e.hm > bp.hmMax) {
				bp.hmMax = e.hm;
				hm[0] = e.date;
			}
			if (sec > bp.maxTm) {
				// maxTm and tmMax both receive the longest tour time.
				bp.maxTm = bp.tmMax = sec;
				mx[0] = e.date;
			}
			float avs = avs(e, avsType);
			// Entries without a value (0) never count; for pace the first value found is taken
			// when maxAvs is still 0, and afterwards only a smaller pace replaces it.
			if (avs > 0 && (avsType == 0 ? avs > bp.maxAvs : (bp.maxAvs == 0 || avs < bp.maxAvs))) {
				bp.maxAvs = avs;
				mx[1] = e.date;
			}
			if (e.heartrate > bp.maxHF) {
				bp.maxHF = e.heartrate;
				mx[2] = e.date;
			}
			if (e.maxSpeed > bp.maxSpeed) {
				bp.maxSpeed = e.maxSpeed;
				mx[3] = e.date;
			}
			if (e.maxhm > bp.maxMnt) {
				bp.maxMnt = e.maxhm;
				mx[4] = e.date;
			}
		}

		// best week, month and year
		int k = maxKey(weekSums, 0);
		if (k > 0) {
			bp.maxKmKW = weekSums.get(k)[0];
			bp.setMaxKWt(k % 100);
			// Splits the week key back into week and year, e.g. Y*100+7 gives "7/Y".
			km[1] = (k % 100) + "/" + (k / 100);
		}
		k = maxKey(weekSums, 1);
		if (k > 0) {
			bp.maxHmKW = (int) weekSums.get(k)[1];
			hm[1] = (k % 100) + "/" + (k / 100);
		}
		k = maxKey(monthSums, 0);
		if (k > 0) {
			bp.maxKmMon = monthSums.get(k)[0];
			// Months are printed with two digits, e.g. month 3 of year Y gives "03/Y".
			km[2] = String.format("%02d/%d", k % 100, k / 100);
		}
		k = maxKey(monthSums, 1);
		if (k > 0) {
			bp.maxHmMon = (int) monthSums.get(k)[1];
			hm[2] = String.format("%02d/%d", k % 100, k / 100);
		}
		k = maxKey(yearSums, 0);
		if (k > 0) {
			bp.maxKmYear = yearSums.get(k)[0];
			km[3] = String.valueOf(k);
		}
		k = maxKey(yearSums, 1);
		if (k > 0) {
			bp.maxHmYear = (int) yearSums.get(k)[1];
			hm[3] = String.valueOf(k);
		}
		// Averages are taken only when at least one tour was selected, which avoids a division by
		// zero.
		if (num > 0) {
			bp.avKm = bp.kmInsg / num;
			bp.avHm = bp.hmInsg / num;
		}

		bestperf = bp;
		kmValues = km;
		hmValues = hm;
		mxValues = mx;
		years = yearVec;
		kms = kmsNew;
		hms = hmsNew;
		tms = tmsNew;
		numTs = numNew;
		numTours = num;
		actualNumber = actual;
		Trace.exit(traceEntry);
	}

	private static void addSum(Hashtable<Integer, float[]> sums, int key, TourEntry e) {
		// Creates the [distance, altitude] pair on the first entry of a period and then adds to
		// it.
		float[] val = sums.get(key);
		if (val == null) {
			val = new float[2];
			sums.put(key, val);
		}
		val[0] += e.dst;
		val[1] += e.hm;
	}

	/** key with the highest value at index i, -1 if there is none above 0 */
	private static int maxKey(Hashtable<Integer, float[]> sums, int i) {
		// Starting at max 0 means a period is only chosen when its value is above 0; on a tie the
		// kept key depends on the Hashtable's iteration order.
		int result = -1;
		float max = 0;
		for (Map.Entry<Integer, float[]> s : sums.entrySet()) {
			if (s.getValue()[i] > max) {
				max = s.getValue()[i];
				result = s.getKey();
			}
		}
		return result;
	}

	/** average speed (type 0, km/h) or pace (type 1, min/km) of the entry */
	private static float avs(TourEntry e, int avsType) {
		if (avsType == 0)
			return e.getTmSecValue() > 0 ? e.getAVS() : 0;
		return e.getAVS2();
	}

	public BestPerfData getBestperf() {
		return bestperf;
	}

	public String[] getKmValues() {
		return kmValues;
	}

	public String[] getHmValues() {
		return hmValues;
	}

	public String[] getMxValues() {
		return mxValues;
	}

	public Vector<Float>[] getKms() {
		return kms;
	}

	public Vector<Integer>[] getHms() {
		return hms;
	}

	public Vector<Integer>[] getTms() {
		return tms;
	}

	public Vector<Integer>[] getNumTs() {
		return numTs;
	}

	public int getActualNumber() {
		return actualNumber;
	}

	public int getNumTours() {
		return numTours;
	}

	public int getTotalNumTours() {
		// Counts all entries, unlike getNumTours which counts only the filtered ones.
		return entries.size();
	}

	/* ------------------------- diagram data ------------------------- */

	/** weekly values of the selected year, called as (dataType, mode) */
	public double[] getKWData(int dataType, int mode) {
		return getKWData(dataType, mode, TYPE_NO, null);
	}

	/** weekly values of the selected year, called as (dataType, mode, selectableIndex, name) */
	public double[] getKWData(int dataType, int mode, int selectableIndex, String areaequipname) {
		// The category is passed to getData only when the selectable is a category, as a second
		// check on each entry.
		return getData(createFilter(selectedYear, selectableIndex, areaequipname), selectableIndex == TYPE_CAT ? areaequipname : null,
				Calendar.WEEK_OF_YEAR, dataType, mode, null);
	}

	/** monthly values of a year, called as (year, dataType, mode) */
	public double[] getMonthData(String year, int dataType, int mode) {
		return getMonthData(year, dataType, mode, TYPE_NO, null);
	}

	public double[] getMonthData(String year, int dataType, int mode, int selectableIndex, String areaequipname) {
		return getData(createFilter(year, selectableIndex, areaequipname), selectableIndex == TYPE_CAT ? areaequipname : null,
				Calendar.MONTH, dataType, mode, null);
	}

	/** one value per given year, called as (dataType, mode, years) */
	public double[] getYearData(int actDataType, int mode, String[] areaequipname) {
		return getYearData(actDataType, mode, areaequipname, TYPE_NO, null);
	}

	public double[] getYearData(int actDataType, int mode, String[] years, int selectableIndex, String name) {
		// An empty year means createFilter adds no year restriction, so all years are selected and
		// getData spreads them over the given year array.
		return getData(createFilter("", selectableIndex, name), selectableIndex == TYPE_CAT ? name : null,
				Calendar.YEAR, actDataType, mode, years);
	}

	private Hashtable<String, String> createFilter(String year, int selectableIndex, String name) {
		Hashtable<String, String> filter = createFilter();
		// Only an all-digit year becomes a filter; any other text leaves the year open.
		if (year.matches("\\d+"))
			filter.put("year", year);
		if (selectableIndex == TYPE_AREA)
			filter.put("area", name);
		else if (selectableIndex == TYPE_CAT)
			filter.put("category", name);
		else if (selectableIndex == TYPE_EQUIP)
			filter.put("equipment", name);
		return filter;
	}

	/**
	 * Sums the values of the selected entries per week, month or year.
	 * @param category only entries of this category (entries without category pass the filter), null for all
	 * @param unit Calendar.WEEK_OF_YEAR, MONTH or YEAR (one value per element of years)
	 * @param dataType D_DST (km), D_HM (m), D_TM (minutes) or D_POW (average power)
	 * @param mode D_SINGLE or D_SUMMARY (accumulated)
	 */
	private double[] getData(Hashtable<String, String> filter, String category, int unit, int dataType, int mode, String[] years) {
		// For the year unit the array has one slot per element of years, so years must not be null
		// there.
		int size = unit == Calendar.WEEK_OF_YEAR ? 53 : unit == Calendar.MONTH ? 12 : years.length;
		double[] result = new double[size];
		int[] num = new int[size];
		for (TourEntry e : select(filter)) {
			if (category != null && !e.category.contains(category))
				continue;
			int idx;
			if (unit == Calendar.YEAR)
				idx = Arrays.asList(years).indexOf(e.getYear());
			else if (unit == Calendar.MONTH)
				idx = e.getMonthInt() - 1;
			else
				idx = getWeek(e) - 1;
			if (idx < 0)
				continue;
			if (dataType == D_DST)
				result[idx] += e.dst;
			else if (dataType == D_HM)
				result[idx] += e.hm;
			else if (dataType == D_TM)
				result[idx] += e.getTmSecValue() / 60;
			else if (e.avPower > 0) {
				result[idx] += e.avPower;
				num[idx]++;
			}
		}
		// Power sums are divided by their counts first; in summary mode each slot then adds the
		// previous one, e.g. single values [10, 5, 0] become [10, 15, 15].
		for (int i = 0; i < size; i++) {
			if (num[i] > 0)
				result[i] /= num[i];
			if (mode == D_SUMMARY && i > 0)
				result[i] += result[i - 1];
		}
		return result;
	}

	/* ------------------------- reports ------------------------- */

	private int avsType(Hashtable<String, String> filter) {
		String activity = filter.get("activity");
		// The activity of the filter decides speed or pace; without one the tool bar activity is
		// used.
		return activity != null ? settings.getActivityAVSType(activity) : getActAVSType();
	}

	/** value of one unit of an entry, as Report, BxpTable and PowerCalc expect it */
	private Object getUnit(TourEntry e, String unit, int avsType) {
		// Returns boxed values; getUnitList and getUnitValue cast them to Number, so they need
		// numeric units; unknown units give null.
		switch (unit) {
		case "name": return e.name;
		case "date": return e.date;
		case "tm": return e.tm;
		case "starttime": return e.starttime;
		case "dst": return e.dst;
		case "hm": return e.hm;
		case "time": return e.getTmSecValue();
		case "maxSpeed": return e.maxSpeed;
		case "maxhm": return e.maxhm;
		case "starthm": return e.starthm;
		case "heartrate":
		case "avheartrate": return e.heartrate;
		case "maxheartrate": return e.maxheartrate;
		case "minheartrate": return e.minheartrate;
		case "recoveryPulse": return e.recoveryPulse;
		case "avPower": return e.avPower;
		case "avcc": return e.avcc;
		case "temp": return e.temp;
		case "weight": return e.weight;
		case "avs": return avs(e, avsType);
		case "avs2": return e.getAVS2();
		// A pace string for pace types; otherwise the speed string, or "0.0" when the entry has no
		// time.
		case "avsstr": return avsType != 0 ? e.getAVS2Str() : e.getTmSecValue() > 0 ? e.getAVSStr() : "0.0";
		case "equipment": return e.equipment;
		case "trainevent": return e.trainevent;
		case "activity": return e.activity;
		case "persid": return e.persid;
		case "changeid": return e.changeid;
		case "comment": return e.getComment();
		case "profile":
		case "profileDesc": return e.profile;
		case "gpstrack":
		case "gpsDesc": return e.gpstrack;
		case "text": return e.text;
		case "textDesc": return readText(e.text);
		}
		return null;
	}

	/** content of a text attachment, used by the extended search */
	private String readText(String name) {
		// The result starts with the name itself, so a search on it also matches the file name;
		// each file line is appended after a space.
		StringBuilder result = new StringBuilder(name);
		File file = getFile(name);
		// An empty name or a missing file leaves just the name; a read error is logged and the
		// text read so far is returned.
		if (name.length() > 0 && file.isFile()) {
			try {
				BufferedReader br = new BufferedReader(new FileReader(file));
				String line;
				while ((line = br.readLine()) != null) {
					result.append(" ").append(line);
				}
				br.close();
			} catch (IOException e) {
				logger.warning("cannot read " + name + ": " + e.getMessage());
			}
		}
		return result.toString();
	}

	public Hashtable<String, Object> getUnitSummary(Hashtable<String, String> filter) {
		int avsType = avsType(filter);
		double dst = 0, time = 0, avgAVS = 0, maxSpd = 0, maxAVS = 0;
		int hm = 0, num = 0;
		for (TourEntry e : select(filter)) {
			float avs = avs(e, avsType);
			num++;
			dst += e.dst;
			hm += e.hm;
			time += e.getTmSecValue();
			// avgAVS holds the sum of the per-entry values; num is returned with it.
			avgAVS += avs;
			maxSpd = Math.max(maxSpd, e.maxSpeed);
			// Same speed/pace record rule as in createStatistic: larger speed or smaller nonzero
			// pace wins.
			if (avs > 0 && (avsType == 0 ? avs > maxAVS : (maxAVS == 0 || avs < maxAVS)))
				maxAVS = avs;
		}
		Hashtable<String, Object> result = new Hashtable<String, Object>();
		result.put("dst", dst);
		result.put("hm", hm);
		result.put("time", time);
		result.put("avgAVS", avgAVS);
		result.put("num", num);
		result.put("maxSpd", maxSpd);
		result.put("maxAVS", maxAVS);
		return result;
	}

	public Vector<Double> getUnitList(Hashtable<String, String> filter, String unit) {
		int avsType = avsType(filter);
		Vector<Double> result = new Vector<Double>();
		for (TourEntry e : select(filter)) {
			// Each unit value is widened to double, one element per selected entry in logbook
			// order.
			result.add(((Number) getUnit(e, unit, avsType)).doubleValue());
		}
		return result;
	}

	public Vector<Hashtable<String, Object>> getUnitMultiList(Hashtable<String, String> filter, String[] units) {
		int avsType = avsType(filter);
		Vector<Hashtable<String, Object>> result = new Vector<Hashtable<String, Object>>();
		for (TourEntry e : select(filter)) {
			Hashtable<String, Object> values = new Hashtable<String, Object>();
			for (String unit : units) {
				Object value = getUnit(e, unit, avsType);
				// Units that getUnit does not know are left out of the map rather than stored as
				// null, which Hashtable would reject.
				if (value != null)
					values.put(unit, value);
			}
			result.add(values);
		}
		return result;
	}

	/**
	 * maximum of maxheartrate, minimum of minheartrate, average of avheartrate
	 * (entries with a value only), otherwise the sum of the unit.
	 */
	public double getUnitValue(Hashtable<String, String> filter, String unit) {
		double result = 0;
		int num = 0;
		for (TourEntry e : select(filter)) {
			// The speed/pace type is fixed to 0 here, independent of the filter's activity.
			double val = ((Number) getUnit(e, unit, 0)).doubleValue();
			if (unit.equals("maxheartrate"))
				result = Math.max(result, val);
			else if (unit.equals("minheartrate")) {
				// Zero values are skipped, so the result is the lowest recorded minimum, or 0 if
				// none has one.
				if (val > 0 && (result == 0 || val < result))
					result = val;
			} else if (unit.equals("avheartrate")) {
				// Only entries with a value are averaged, e.g. 120, 0 and 140 give (120+140)/2 =
				// 130.
				if (val > 0) {
					result += val;
					num++;
				}
			} else
				result += val;
		}
		return num > 0 ? result / num : result;
	}

	public Vector<String> getLastNames(int anzahl) {
		Vector<String> result = new Vector<String>();
		// Walks from the newest end of the sorted list and collects up to anzahl distinct names,
		// newest first.
		for (int i = entries.size() - 1; i >= 0 && result.size() < anzahl; i--) {
			if (!result.contains(entries.get(i).name))
				result.add(entries.get(i).name);
		}
		return result;
	}

	/* ------------------------- calendar ------------------------- */

	public List<TourEntry> getEntriesByDate(Calendar date) {
		List<TourEntry> result = new ArrayList<TourEntry>();
		for (TourEntry e : entries) {
			// Compares yyyymmdd keys, so the time of day in the given calendar does not matter.
			if (dayKey(e) == dayKey(date))
				result.add(e);
		}
		return result;
	}

	/** "name sep profile sep gpstrack" of each entry of the day */
	public String[] getTourEntries(Calendar date, String section) {
		List<TourEntry> list = getEntriesByDate(date);
		String[] result = new String[list.size()];
		for (int i = 0; i < result.length; i++) {
			TourEntry e = list.get(i);
			result[i] = e.name + section + e.profile + section + e.gpstrack;
		}
		return result;
	}

	public String getTourEntriesSummary(Calendar date) {
		float dst = 0, sec = 0;
		int hm = 0;
		List<TourEntry> list = getEntriesByDate(date);
		for (TourEntry e : list) {
			dst += e.dst;
			hm += e.hm;
			sec += e.getTmSecValue();
		}
		return list.size() + " x: " + Utils.formatFloat(dst) + " km, " + hm + " m, " + Utils.formatTmSec((int) sec) + " h";
	}

	/** [0] profile (or "noProfile"), [1] names, [2] distance of the day; null without entries */
	public String[] getTourByDate(Calendar date) {
		List<TourEntry> list = getEntriesByDate(date);
		if (list.isEmpty())
			return null;
		String profile = NO_PROFILE, names = "";
		float dst = 0;
		for (TourEntry e : list) {
			// The first non-empty profile of the day wins; names are joined with ", " and
			// distances summed.
			if (profile.equals(NO_PROFILE) && e.profile.length() > 0)
				profile = e.profile;
			names += (names.length() > 0 ? ", " : "") + e.name;
			dst += e.dst;
		}
		return new String[] { profile, names, Utils.formatFloat(dst) + " km" };
	}

	/* ------------------------- maintenance ------------------------- */

	/**
	 * Distance, altitude and time per maintenance of the given equipment and reason,
	 * starting with the equipment's first use (eqDate, initial distance initDst).
	 */
	public Vector<MtnLogEntry> summaryMaintenance(Maintenance ma, MaintenanceData mad, String eqDate, int initDst, String period) {
		Vector<MtnLogEntry> result = new Vector<MtnLogEntry>();
		// The first interval starts at the equipment date with its initial distance and runs until
		// today unless a maintenance closes it.
		MtnLogEntry init = new MtnLogEntry();
		init.setDate(eqDate);
		init.setFrom(toCalendar(eqDate));
		init.setEndDate(getTodayDate());
		init.setDst(initDst);
		result.add(init);

		List<MaintenanceData> done = new ArrayList<MaintenanceData>();
		// Only maintenance records of the same equipment and reason split the intervals.
		for (MaintenanceData md : ma.entries) {
			if (md.getType() == MaintenanceData.MAINTENANCE && md.equip.equals(mad.equip) && md.reason.equals(mad.reason))
				done.add(md);
		}
		// Sorts the maintenance records by day so that the intervals follow each other in time.
		Collections.sort(done, (a, b) -> dayKey(toCalendar(a.date)) - dayKey(toCalendar(b.date)));
		for (MaintenanceData md : done) {
			MtnLogEntry l = new MtnLogEntry(md);
			l.setInitEntry(false);
			// Each new maintenance closes the previous interval at its own start date.
			result.lastElement().setEndDate(l.getFrom());
			result.add(l);
		}

		Calendar firstUse = null;
		for (TourEntry e : entries) {
			// INDY counts every tour; otherwise only tours whose equipment name matches.
			if (!mad.equip.equals(MaintenanceData.INDY) && !mad.equip.equals(settings.getName(e.equipment)))
				continue;
			// The tour goes into the latest interval starting on or before its day; a tour on the
			// day of a maintenance counts after it, and tours before the first start count
			// nowhere.
			for (int i = result.size() - 1; i >= 0; i--) {
				if (dayKey(e) >= dayKey(result.get(i).getFrom())) {
					result.get(i).addValues(e.dst, e.hm, (int) e.getTmSecValue());
					// The list is sorted, so the first tour reaching interval 0 is the equipment's
					// earliest use.
					if (i == 0 && firstUse == null)
						firstUse = getDate(e);
					break;
				}
			}
		}
		// without a date of the equipment the days count from its first use
		if (init.getFrom().get(Calendar.YEAR) == 1900 && firstUse != null) {
			init.setFrom(firstUse);
			init.calcDays();
		}
		return result;
	}

	public MtnLogEntry summaryLastMaintenanceEntry(Maintenance ma, MaintenanceData mad, String eqDate, int initDst, String period) {
		// The last interval is the one since the latest maintenance, or since first use if there
		// was none.
		return summaryMaintenance(ma, mad, eqDate, initDst, period).lastElement();
	}

	/**
	 * @return true if an active alarm is due and its distance is reached
	 */
	public boolean checkMaintenanceAlarms(Maintenance ma) {
		for (MaintenanceData m : ma.entries) {
			// Skips records that are not alarms, inactive ones, and alarms dated after today.
			if (m.getType() != MaintenanceData.ALARM || !m.isActive() || dayKey(toCalendar(m.date)) > dayKey(getTodayDate()))
				continue;
			String eqDate = "01.01.1900";
			int initDst = 0;
			// Individual alarms have no equipment, so they keep the 1900 date and no initial
			// distance.
			EquipData equip = m.equip.equals(MaintenanceData.INDY) ? null : settings.getEquipment(m.equip);
			if (equip != null) {
				eqDate = equip.getDate();
				initDst = equip.getInitDst();
			}
			// Returns on the first alarm whose distance has been reached since the last
			// maintenance.
			if (m.getDistance() <= summaryLastMaintenanceEntry(ma, m, eqDate, initDst, "-").getDst())
				return true;
		}
		return false;
	}

	/** adds the entries of the given maintenance file which are not yet known */
	public boolean syncMaintenanceFiles(String path) {
		boolean changed = false;
		for (MaintenanceData other : maintenance.readMaintenance(path)) {
			boolean known = false;
			// Newly added records are part of maintenance.entries, so a duplicate within the same
			// file is also caught.
			for (MaintenanceData md : maintenance.entries) {
				known |= md.isEqual(other);
			}
			if (!known) {
				maintenance.entries.add(other);
				changed = true;
			}
		}
		// Writes the maintenance file only when something was added.
		if (changed)
			maintenance.saveMaintenance();
		return changed;
	}

	public void saveMaintenanceEntries(String compPath) {
		maintenance.saveMaintenance(compPath, maintenance.entries);
	}

	/* ------------------------- training ------------------------- */

	public TrainPlanModel getTrainModel() {
		return trainModel;
	}

	/** hours per training area of the activity between the two dates */
	public float[] getTrainAreaSummary(String profile, Calendar from, Calendar ende) {
		float[] result = new float[areaVal.length];
		for (TourEntry e : entries) {
			// Entries whose training event is not one of the configured areas are ignored.
			int idx = Arrays.asList(areaVal).indexOf(e.trainevent);
			// An empty profile means all activities; both end dates are inclusive.
			if (idx >= 0 && (profile.length() == 0 || e.activity.equals(profile)) && dayKey(e) >= dayKey(from) && dayKey(e) <= dayKey(ende))
				result[idx] += e.getTmSecValue() / 3600;
		}
		return result;
	}

	/**
	 * Minutes per training area, distance and altitude of the activity (all if empty) in the
	 * week (sumMode 0), month (1) or year (else) up to the end date; trainArea empty for all areas.
	 */
	public TrainData getTrainData(String profile, String trainArea, int sumMode, Calendar end) {
		// The window excludes its start and includes the end, e.g. with sumMode 0 and the end on
		// day 14, entries from day 8 to day 14 count.
		Calendar start = (Calendar) end.clone();
		start.add(sumMode == 0 ? Calendar.WEEK_OF_YEAR : sumMode == 1 ? Calendar.MONTH : Calendar.YEAR, -1);
		TrainData result = new TrainData();
		for (TourEntry e : entries) {
			if ((profile.length() == 0 || e.activity.equals(profile)) && (trainArea.length() == 0 || e.trainevent.equals(trainArea))
					&& dayKey(e) > dayKey(start) && dayKey(e) <= dayKey(end)) {
				result.set(e.trainevent, e.getTmSecValue() / 60);
				result.addDst(e.dst);
				result.addHm(e.hm);
				result.addTm(e.getTmSecValue() / 60);
			}
		}
		return result;
	}

	/* ------------------------- editing ------------------------- */

	private int indexOf(int persid) {
		// Linear search by persistent id; -1 when no entry has it.
		for (int i = 0; i < entries.size(); i++) {
			if (entries.get(i).persid == persid)
				return i;
		}
		return -1;
	}

	public TourEntry getEntryById(Integer id) {
		int idx = indexOf(id);
		return idx >= 0 ? entries.get(idx) : null;
	}

	public int newEntry(TourEntry entry) {
		// Gets its persistent id before insertion, and that id is what the caller receives.
		entry.persistent();
		insert(entry);
		return entry.persid;
	}

	/** inserts the entry in date order */
	private void insert(TourEntry entry) {
		// binarySearch returns -(insertion point)-1 when no equal element exists, e.g. -3 means
		// index 2; an equal element's index is used directly.
		int pos = Collections.binarySearch(entries, entry);
		entries.add(pos < 0 ? -pos - 1 : pos, entry);
	}

	public void changeEntry(TourEntry originalEntry, TourEntry modifiedEntry) {
		int idx = indexOf(originalEntry.persid);
		if (idx < 0)
			return;
		// The changed entry keeps the identity of the original and gets a higher change id, which
		// importOwnFormat compares.
		modifiedEntry.persid = originalEntry.persid;
		modifiedEntry.changeid = originalEntry.changeid + 1;
		// Removal and reinsertion keep the list sorted when the changed entry's date differs.
		entries.remove(idx);
		insert(modifiedEntry);
	}

	public void deleteEntry(TourEntry entry) {
		int idx = indexOf(entry.persid);
		// Unknown entries are ignored.
		if (idx >= 0)
			entries.remove(idx);
	}

	/**
	 * The profile of the entry is open in the tour editor (key = tour key);
	 * the entry takes over the edited values when the editor applies them.
	 */
	public void editTour(TourEntry originalEntry, String commentary) {
		// editTour must be called before the editor publishes its carry-over event, otherwise the
		// event finds no entry.
		editedTours.put(commentary, originalEntry);
	}

	public void bXpCdmEventOccurred(BxpCdmEvent bxpEvent) {
		// Reacts only to carry-over events from the tour editor.
		if (bxpEvent.getID() != BxpCdmEvent.TOUR_READY_FOR_CARRY_OVER || !(bxpEvent.getPublisher() instanceof CdmTourEdit))
			return;
		Tour tour = ((CdmTourEdit) bxpEvent.getPublisher()).getTour();
		// remove() makes each edit apply at most once; tours that were not registered through
		// editTour are ignored.
		TourEntry orig = editedTours.remove(tour.getKey());
		if (orig != null) {
			// Works on a copy so that changeEntry can find the original by its id and replace it.
			TourEntry mod = new TourEntry(orig);
			new TourEntryImport(mod).updateHACTur(tour, settings.getEquipments());
			changeEntry(orig, mod);
			update();
		}
	}

	private File getFile(String name) {
		File file = new File(Utils.extractLocalAddress(name));
		// Relative attachment names are resolved against the data directory.
		return file.isAbsolute() ? file : new File(dataDir, file.getPath());
	}

	/**
	 * @return true if the attachment exists; otherwise the user may remove the link
	 */
	public boolean checkAttachment(String attachName, TourEntry entry, int type) {
		// Web links count as present without being checked.
		if (attachName.startsWith("http") || getFile(attachName).exists())
			return true;
		int ret = JOptionPane.showConfirmDialog(mainPanel, local.getBundleStr("errorNotFound") + " " + attachName + "\n"
				+ local.getBundleStr("attachmentRemoveLink"), local.getBundleStr("progname"), JOptionPane.YES_NO_OPTION);
		if (ret == JOptionPane.YES_OPTION) {
			TourEntry mod = new TourEntry(entry);
			// type 1 is the profile, 2 the GPS track, any other the text attachment.
			if (type == 1)
				mod.profile = "";
			else if (type == 2)
				mod.gpstrack = "";
			else
				mod.text = "";
			changeEntry(entry, mod);
			// The changed entry is saved and the views are refreshed right away.
			update();
		}
		// Returns false after the dialog whichever answer the user gives, since the file was not
		// found.
		return false;
	}

	/** lists the entries whose attachments are missing */
	public void check() {
		StringBuilder missing = new StringBuilder();
		for (TourEntry e : entries) {
			for (String name : new String[] { e.profile, e.gpstrack, e.text }) {
				// Checks all three attachment kinds of each entry and skips empty names and web
				// links.
				if (name.length() > 0 && !name.startsWith("http") && !getFile(name).exists())
					missing.append(e.date).append(" ").append(e.name).append(": ").append(name).append("\n");
			}
		}
		JOptionPane.showMessageDialog(mainPanel, missing.length() > 0 ? local.getBundleStr("attachmentMissing") + "\n" + missing
				: local.getBundleStr("attachmentAllAvailable"), local.getBundleStr("progname"), JOptionPane.INFORMATION_MESSAGE);
	}

	/* ------------------------- files ------------------------- */

	private void readEntries() {
		int traceEntry = Trace.entry(2, "TourLogsData.readEntries()", dataDir);
		// Resets the static id counter before the entries are created and registered through
		// newEntry.
		TourEntry.persidCount = 1;
		try {
			for (String line : readLines(dataDir + File.separator + TOURFILE)) {
				newEntry(new TourEntry(line));
			}
		} catch (IOException e) {
			// A missing or unreadable file leaves the logbook empty and is only logged.
			logger.info("no logbook yet: " + e.getMessage());
		}
		Trace.exit(traceEntry);
	}

	private static List<String> readLines(String fileName) throws IOException {
		List<String> result = new ArrayList<String>();
		BufferedReader br = new BufferedReader(new FileReader(fileName));
		String line;
		while ((line = br.readLine()) != null) {
			// Blank lines are skipped so they never become entries.
			if (line.trim().length() > 0)
				result.add(line);
		}
		br.close();
		return result;
	}

	private void writeEntries(String filePath, List<TourEntry> list) {
		try {
			// The file is overwritten; a write error is reported in a dialog and not passed to the
			// caller.
			BufferedWriter out = new BufferedWriter(new FileWriter(filePath));
			for (TourEntry e : list) {
				e.out(out);
				out.newLine();
			}
			out.close();
		} catch (IOException e) {
			JOptionPane.showMessageDialog(mainPanel, local.getBundleStr("errorWrite") + ": " + filePath, "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	public void saveTour() {
		writeEntries(dataDir + File.separator + TOURFILE, entries);
	}

	public void saveAllEntries(String filePath) {
		writeEntries(filePath, entries);
	}

	private List<TourEntry> getEntries(Vector<Integer> ids) {
		List<TourEntry> result = new ArrayList<TourEntry>();
		for (TourEntry e : entries) {
			// Keeps logbook order, not the order of the given ids.
			if (ids.contains(e.persid))
				result.add(e);
		}
		return result;
	}

	public void saveEntries(String filePath, Vector<Integer> exportIndizes) {
		writeEntries(filePath, getEntries(exportIndizes));
	}

	/** e-mail body (mailto URI) with one line per selected entry */
	public String shareSelectedEntries(Vector<Integer> exportIndizes) {
		StringBuilder result = new StringBuilder();
		for (TourEntry e : getEntries(exportIndizes)) {
			// "%0A" is the percent-encoded line break, so each entry becomes one line in the mail
			// body.
			result.append(e.date).append(" ").append(e.name).append(": ").append(Utils.formatFloat(e.dst)).append(" km, ")
					.append(e.hm).append(" m, ").append(e.tm).append(" h, ").append(e.activity).append("%0A");
		}
		return result.toString();
	}

	/** adds the entry if no equal entry exists */
	private void addEntry(TourEntry entry, ImportResult result) {
		for (TourEntry e : entries) {
			// An equal entry already in the logbook counts the import as ignored.
			if (e.isEqual(entry)) {
				result.numIgn++;
				return;
			}
		}
		newEntry(entry);
		result.numImp++;
	}

	/**
	 * Imports a file written by saveAllEntries: an entry with the same date, start time and name
	 * is replaced if its change id is higher or overwrite is set, otherwise ignored.
	 * @return null if the file can not be read
	 */
	public ImportResult importOwnFormat(String fileName, boolean overwriteExistingSelection) {
		ImportResult result = new ImportResult();
		try {
			for (String line : readLines(fileName)) {
				TourEntry imp = new TourEntry(line);
				TourEntry old = null;
				// The last matching entry in the list wins, matched either as equal or by date,
				// start time and name.
				for (TourEntry e : entries) {
					if (e.isEqual(imp) || (e.date.equals(imp.date) && e.starttime.equals(imp.starttime) && e.name.equals(imp.name)))
						old = e;
				}
				if (old == null) {
					newEntry(imp);
					result.numImp++;
				} else if (overwriteExistingSelection || imp.changeid > old.changeid) {
					// changeEntry sets the change id to old+1, so the imported id is restored
					// afterwards, e.g. imported 5 over stored 3 ends as 5, not 4.
					int changeid = imp.changeid;
					changeEntry(old, imp);
					imp.changeid = changeid;
					result.numUpd++;
				} else
					result.numIgn++;
			}
		} catch (IOException e) {
			logger.warning("import failed: " + fileName + ": " + e.getMessage());
			return null;
		}
		return result;
	}

	/** imports GPS track files, copied into the GPS backup folder of the data directory */
	public ImportResult importTracks(Vector<String> fileNames) {
		ImportResult result = new ImportResult();
		// Sets the static defaults for the activity and category of entries built in this import.
		TourEntry.mainactivity = settings.getActActivity();
		TourEntry.maincategory = settings.getActCategory();
		for (String fileName : fileNames) {
			String name = new File(fileName).getName();
			boolean known = false;
			for (TourEntry e : entries) {
				// A file is known when an existing profile or track path ends with its file name.
				known |= e.profile.endsWith(name) || e.gpstrack.endsWith(name);
			}
			if (known) {
				result.numIgn++;
				continue;
			}
			try {
				String path = fileName;
				// Files outside the data directory are first copied into the GPS backup folder,
				// and the entry links to the copy.
				if (!new File(fileName).getCanonicalPath().startsWith(new File(dataDir).getCanonicalPath())) {
					File dir = new File(dataDir, settings.getGpsbackupdir());
					dir.mkdirs();
					path = new File(dir, name).getPath();
					Utils.copyFileBinary(fileName, path);
				}
				Track track = TrackReader.read(path);
				// An unreadable or empty track counts as ignored.
				if (track == null || track.size() == 0) {
					result.numIgn++;
					continue;
				}
				TourEntryImport imp = new TourEntryImport();
				imp.importTrack(track, null, Utils.extractUniversalAddress(path), null, null, settings.getEquipments(),
						settings.getDefaultEquipment(), settings.getDefaultTrainArea(), settings.getBikerWeight(), settings.getAltThreshold());
				newEntry(imp.getEntry());
				result.numImp++;
			} catch (Exception e) {
				logger.warning("track import failed: " + fileName + ": " + e.getMessage());
				result.numIgn++;
			}
		}
		return result;
	}

	/**
	 * Imports tour files chosen by the user: Palm CyclistsLog (.pdb), tab separated text (.dat,
	 * .txt with the "Import Text" filter), a logbook backup (.bak), GPS tracks and the formats of ImportTours.
	 * @return true if entries were added or changed
	 */
	public boolean importTour() {
		int traceEntry = Trace.entry(2, "TourLogsData.importTour()", "");
		BxpFileChooser chooser = new BxpFileChooser(settings.getImpDir());
		BxpPanel.createExtChooser(chooser, 4, settings.getImpExt());
		chooser.setMultiSelectionEnabled(true);
		if (chooser.showOpenDialog(mainPanel) != JFileChooser.APPROVE_OPTION) {
			Trace.exit(traceEntry);
			return false;
		}
		// With the "Import Text" filter chosen, .txt files are read as tab separated text instead
		// of going to the other importers.
		boolean importText = chooser.getFileFilter().getDescription().startsWith("Import Text");
		ImportResult result = new ImportResult();
		for (File file : chooser.getSelectedFiles()) {
			String fileName = file.getAbsolutePath();
			// The text after the last dot, lower case; a name without a dot yields the whole file
			// name.
			String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
			// Remembers the directory so the next dialog starts there.
			settings.setImpDir(fileName);
			if (ext.equals("pdb"))
				importPDB(fileName, result);
			else if (ext.equals("bak")) {
				ImportResult own = importOwnFormat(fileName, false);
				if (own != null) {
					result.numImp += own.numImp;
					result.numIgn += own.numIgn;
					result.numUpd += own.numUpd;
				}
			} else if (ext.equals("dat") || (importText && ext.equals("txt")))
				importText(fileName, result);
			else
				importFile(fileName, ext, result);
		}
		JOptionPane.showMessageDialog(mainPanel, result.numImp + " " + local.getBundleStr("noticeNew1") + " (" + result.numUpd + " "
				+ local.getBundleStr("noticeNew3") + ", " + result.numIgn + " " + local.getBundleStr("noticeNew2") + ").",
				local.getBundleStr("importFilter.Title"), JOptionPane.INFORMATION_MESSAGE);
		Trace.exit(traceEntry);
		// True only if entries were added or updated, not when everything was ignored.
		return result.numImp + result.numUpd > 0;
	}

	private void importPDB(String fileName, ImportResult result) {
		// Uses the current static main activity for the imported records.
		CyclistsLog log = new CyclistsLog(TourEntry.mainactivity);
		// A nonzero result means the file could not be read as a CyclistsLog database, and nothing
		// is added.
		if (log.readPDB(fileName) != 0) {
			JOptionPane.showMessageDialog(mainPanel, local.getBundleStr("importFilter.wrongFileformat") + fileName,
					local.getBundleStr("importFilter.Title"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		for (Object rec : log.entries) {
			TourEntryImport imp = new TourEntryImport();
			imp.importPDB((CyclLogRecord) rec, TourEntry.mainactivity, settings.getDefaultTrainArea(), settings.getBikerWeight());
			addEntry(imp.getEntry(), result);
		}
	}

	private void importText(String fileName, ImportResult result) {
		try {
			for (String line : readLines(fileName)) {
				try {
					TourEntryImport imp = new TourEntryImport();
					imp.importTour(line);
					addEntry(imp.getEntry(), result);
				} catch (RuntimeException e) {
					// A line the importer rejects counts as ignored without stopping the file.
					result.numIgn++;		// e.g. a header line
				}
			}
		} catch (IOException e) {
			JOptionPane.showMessageDialog(mainPanel, local.getBundleStr("importFilter.fileNotFound") + fileName,
					local.getBundleStr("importFilter.Title"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/** a GPS track through TrackReader, a cycle computer file through ImportTours */
	private void importFile(String fileName, String ext, ImportResult result) {
		Vector<EquipData> equips = settings.getEquipments();
		TourEntryImport imp = new TourEntryImport();
		Track track = null;
		// These cycle computer formats skip the track reader and go straight to ImportTours.
		if (!Arrays.asList("tur", "hrm", "crp", "hrp", "cdm", "slf", "sdf", "srmtxt").contains(ext)) {
			try {
				track = TrackReader.read(fileName);
			} catch (Exception e) {
				logger.info("not a track: " + fileName + ": " + e.getMessage());
			}
		}
		// Anything that is not a non-empty track falls back to the import filters.
		if (track != null && track.size() > 0) {
			imp.importTrack(track, null, Utils.extractUniversalAddress(fileName), null, null, equips, settings.getDefaultEquipment(),
					settings.getDefaultTrainArea(), settings.getBikerWeight(), settings.getAltThreshold());
		} else {
			Tour tour = new ImportTours(settings).getTourFromImportFilter(mainPanel, fileName);
			// No tour from the import filter ends here without counting the file.
			if (tour == null)
				return;
			// A nonzero result counts the file as ignored.
			if (imp.importHACDat(tour, settings.getDefaultEquipment(), settings.getDefaultTrainArea(), equips, areaVal) != 0) {
				result.numIgn++;
				return;
			}
		}
		addEntry(imp.getEntry(), result);
	}

	/* ------------------------- attachments ------------------------- */

	private String relPath(TourEntry e, String name) {
		return Utils.extractUniversalAddress(e.getRelPathName(name, dataDir));
	}

	private List<String> getAttachments(boolean profiles, boolean tracks, boolean texts) {
		// LinkedHashSet drops duplicate paths and keeps the first-seen order.
		LinkedHashSet<String> result = new LinkedHashSet<String>();
		for (TourEntry e : entries) {
			if (profiles && e.profile.length() > 0)
				result.add(relPath(e, e.profile));
			if (tracks && e.gpstrack.length() > 0)
				result.add(relPath(e, e.gpstrack));
			if (texts && e.text.length() > 0)
				result.add(relPath(e, e.text));
		}
		return new ArrayList<String>(result);
	}

	public List<String> getProfiles() {
		return getAttachments(true, false, false);
	}

	/** profiles and GPS tracks of all entries, relative to the data directory */
	public List<String> getExtensions() {
		return getAttachments(true, true, false);
	}

	public List<String> getTexts() {
		return getAttachments(false, false, true);
	}

	/** attachments which exist in the data directory */
	public List<String> getAvailLocalFiles() {
		List<String> result = new ArrayList<String>();
		for (String name : getAttachments(true, true, true)) {
			// Relative names are resolved against the data directory by getFile.
			if (getFile(name).exists())
				result.add(name);
		}
		return result;
	}

	/* ------------------------- notification ------------------------- */

	/** saves the logbook, recomputes the statistics and notifies the views */
	public void update() {
		// The order matters: save first, then rebuild the statistics, so that listeners read the
		// new values.
		saveTour();
		createStatistic();
		fireStateChanged();
	}

	public void addChangeListener(TourLogsDataChangeListener listener) {
		listeners.add(listener);
	}

	public void removeChangeListener(TourLogsDataChangeListener listener) {
		listeners.remove(listener);
	}

	public void fireStateChanged() {
		TourLogsDataChangeEvent event = new TourLogsDataChangeEvent(this);
		for (TourLogsDataChangeListener l : new ArrayList<TourLogsDataChangeListener>(listeners)) {
			l.valueChanged(event);
		}
	}
}
