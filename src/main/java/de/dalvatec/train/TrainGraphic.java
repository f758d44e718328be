package de.dalvatec.train;

import java.util.Calendar;

/**
 * Dates of the milestone labels shown in the range boxes of the training graphic and reports.
 */
public class TrainGraphic
{
	/**
	 * Sets the date of a milestone label (see TrainNode.getMilestones), with ISO weeks.
	 * @param milestoneLabel label: date and comment
	 * @param target calendar to set
	 */
	public static void setMilestoneDate(String milestoneLabel, Calendar target)
	{
		target.setFirstDayOfWeek(Calendar.MONDAY);
		target.setMinimalDaysInFirstWeek(4);
		target.setTime(TrainEntry.getCalendarFromString(milestoneLabel).getTime());
	}
}
