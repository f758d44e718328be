package de.dalvatec.train;

import de.dalvatec.resource.Localizer;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Data of one node of the training plan: the root, a week, a day unit or a milestone.
 * Day units and milestones are stored as sections of the plan file; a week only holds
 * the totals of its day units and is never saved.
 */
public class TrainEntry
{
	/** Token that starts the section name of a milestone */
	public static final String MS_TOK = "Milestone";

	/** Separator between date and activity in the section name of a day unit (a regex) */
	public static final String SEC_SEP = ";";

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private static final int ROOT = 0, WEEK = 1, DAY = 2, MILESTONE = 3;

	private int type;
	private String name;
	private Calendar calendar;
	private String activity = "";

	/** minutes per training area and the comment */
	private Hashtable<String, String> data;

	/** week whose totals follow this day unit (set by TrainNode.addChild) */
	TrainEntry week;

	/**
	 * Root of the training plan
	 * @param local Localizer for the name
	 */
	public TrainEntry(Localizer local)
	{
		type = ROOT;
		name = local.getBundleStr("trainPlan");
		calendar = isoCalendar(Calendar.getInstance());
		data = new Hashtable<String, String>();
	}

	/**
	 * Day unit
	 * @param weekdayName name shown in the tree
	 * @param date date and time of the unit
	 * @param argActivity activity of the unit
	 * @param sectionData minutes per training area and comment
	 */
	@SuppressWarnings("unchecked")
	public TrainEntry(String weekdayName, Calendar date, String argActivity, Hashtable sectionData)
	{
		type = DAY;
		name = weekdayName;
		calendar = isoCalendar(date);
		activity = argActivity;
		data = sectionData;
	}

	/**
	 * Milestone
	 * @param date date and time of the milestone
	 * @param sectionData holds the comment
	 */
	@SuppressWarnings("unchecked")
	public TrainEntry(Calendar date, Hashtable sectionData)
	{
		type = MILESTONE;
		name = TrainPlanModel.local.getBundleStr("trainMilestone");
		calendar = isoCalendar(date);
		data = sectionData;
	}

	/**
	 * Week; its date is the Monday of the week.
	 * @param weekName name shown in the tree
	 * @param date any day of the week
	 * @param sectionData totals of the week
	 */
	@SuppressWarnings("unchecked")
	public TrainEntry(String weekName, Calendar date, Hashtable sectionData)
	{
		type = WEEK;
		name = weekName;
		calendar = getMonday(date);
		data = sectionData;
	}

	/**
	 * Reads a date in the format of the section names; text after the date is ignored.
	 * @param date text that starts with a date
	 * @return the date
	 */
	public static Calendar getCalendarFromString(String date)
	{
		Calendar c = isoCalendar(Calendar.getInstance());
		c.setTime(new SimpleDateFormat(DATE_FORMAT).parse(date, new ParsePosition(0)));
		return c;
	}

	static String formatDate(Calendar date)
	{
		return new SimpleDateFormat(DATE_FORMAT).format(date.getTime());
	}

	/** copy of the date with ISO weeks (starting Monday) and without milliseconds */
	static Calendar isoCalendar(Calendar date)
	{
		Calendar c = (Calendar) date.clone();
		c.setFirstDayOfWeek(Calendar.MONDAY);
		c.setMinimalDaysInFirstWeek(4);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** Monday 0:00 of the week of the date */
	static Calendar getMonday(Calendar date)
	{
		Calendar c = isoCalendar(date);
		c.add(Calendar.DATE, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		return c;
	}

	public boolean isMilestone()
	{
		return type == MILESTONE;
	}

	public boolean isWeek()
	{
		return type == WEEK;
	}

	/**
	 * @return section name in the plan file: date;activity for a day unit, MS_TOK date for a milestone
	 */
	public String getSectionName()
	{
		if (type == DAY)
			return formatDate(calendar) + SEC_SEP + activity;
		if (type == MILESTONE)
			return MS_TOK + " " + formatDate(calendar);
		return name;
	}

	public Hashtable<String, String> getTrainData()
	{
		return data;
	}

	/**
	 * Takes over the given values; the week totals follow.
	 * @param sectionData minutes per training area and comment
	 */
	public void update(Hashtable sectionData)
	{
		for (Object key : sectionData.keySet())
		{
			int diff = -getTrainArea((String) key);
			data.put((String) key, (String) sectionData.get(key));
			diff += getTrainArea((String) key);
			if (week != null && diff != 0)
				week.addTrainArea((String) key, diff);
		}
	}

	/** adds (sign 1) or subtracts (sign -1) the minutes of a day unit to the totals */
	void addTotals(TrainEntry unit, int sign)
	{
		for (String key : unit.data.keySet())
			if (unit.getTrainArea(key) != 0)
				addTrainArea(key, sign * unit.getTrainArea(key));
	}

	public String getName()
	{
		return name;
	}

	public Date getDate()
	{
		return calendar.getTime();
	}

	public String getActivity()
	{
		return activity;
	}

	public void setActivity(String argActivity)
	{
		activity = argActivity;
	}

	public String getComment()
	{
		return data.containsKey("comment") ? data.get("comment") : "";
	}

	public void setComment(String comment)
	{
		data.put("comment", comment);
	}

	/**
	 * @return intensity: mean pulse of the training areas' pulse zones (settings: name;from,to;colour),
	 *         weighted with the minutes per area; 0 without minutes
	 */
	public int getIntensity()
	{
		Vector<String> zones = TrainPlanModel.settings.getLimitsPulseTrain();
		int minutes = 0, sum = 0;
		for (int i = 0; i < TrainPlanModel.getAreaVal().length && i < zones.size(); i++)
		{
			String[] limits = zones.elementAt(i).split(";")[1].split(",");
			int m = getTrainArea(TrainPlanModel.getAreaVal()[i]);
			minutes += m;
			sum += m * (Integer.parseInt(limits[0]) + Integer.parseInt(limits[1])) / 2;
		}
		return minutes > 0 ? sum / minutes : 0;
	}

	/**
	 * @param area name of the training area
	 * @return minutes in this area, 0 if none
	 */
	public int getTrainArea(String area)
	{
		try
		{
			return Integer.parseInt(data.get(area).trim());
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	public void setTrainArea(String area, int minutes)
	{
		data.put(area, String.valueOf(minutes));
	}

	public void addTrainArea(String area, int minutes)
	{
		setTrainArea(area, getTrainArea(area) + minutes);
	}

	public void subTrainArea(String area, int minutes)
	{
		addTrainArea(area, -minutes);
	}

	public Calendar getCalendar()
	{
		return calendar;
	}

	public void setCalendar(Calendar date)
	{
		calendar = isoCalendar(date);
	}

	/**
	 * @return ISO week number
	 */
	public int getKW()
	{
		return calendar.get(Calendar.WEEK_OF_YEAR);
	}
}
