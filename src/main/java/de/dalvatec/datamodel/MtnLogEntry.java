/*
 * Accumulates distance, height metres and time over the period from a maintenance date to the next
 * one or to today. The MaintenanceData constructor sets the start date and counts the days so far,
 * addValues adds each ride, and setEndDate closes the period at a later date.
 */
package de.dalvatec.datamodel;

import java.util.Calendar;

public class MtnLogEntry {
	
    private String date = "", comment = "";
    private Calendar from = Calendar.getInstance(), to = Calendar.getInstance();
    private float dst = 0;
    private int hm = 0, days = 0, tm = 0;
    private boolean initEntry = true;
    
    MtnLogEntry() {
	}

    /**
     * Legt einen Eintrag ab dem Datum der Maßnahme bis heute an.
     */
    MtnLogEntry( MaintenanceData actData ) {
        date = actData.date;
        comment = actData.comment;
        from.setFirstDayOfWeek( Calendar.MONDAY );
        // Calendar months start at 0, hence the minus one.
        from.set( actData.getYearInt(), actData.getMonthInt()-1, actData.getDayInt());        
        to.setFirstDayOfWeek( Calendar.MONDAY );
        to = Calendar.getInstance();
		to.add( Calendar.DAY_OF_YEAR, 1 );				// Add one day
        calcDays();
        // The end is set to tomorrow, so taking one day off leaves the count of days from the
        // entry date to today.
        if( days > 0 )
            days--;
        dst = actData.getDistance();			// Bereits zurückgelegte Distanz mit berücksichtigen
    }

    /**
     * A null end keeps tomorrow as the end; a given end is counted without the one-day subtraction
     * the constructor applies.
     */
    public void setEndDate( Calendar follow ) {
        if( follow != null ) {
            to = follow;
            calcDays();
        }
    }
    
	public void addValues( float d, int h, int t ) {
        dst += d;       hm += h;      tm += t;
    }
    
	public void calcDays() {
        // Counts every year as 365 days, so a span from day 354 of one year to day 10 of the next
        // gives 365 + 10 - 354 = 21.
        days = (to.get(Calendar.YEAR)-from.get(Calendar.YEAR))*365+to.get(Calendar.DAY_OF_YEAR)-from.get(Calendar.DAY_OF_YEAR);
        if( days < 0 )
            days = 0;		// kann von der Zeit her vorkommen, wird abgefangen
    }
	
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public Calendar getFrom() {
		return from;
	}
	public void setFrom(Calendar from) {
		this.from = from;
	}
	public Calendar getTo() {
		return to;
	}
	public void setTo(Calendar to) {
		this.to = to;
	}
	public float getDst() {
		return dst;
	}
	public void setDst(float dst) {
		this.dst = dst;
	}
	public int getHm() {
		return hm;
	}
	public void setHm(int hm) {
		this.hm = hm;
	}
	public int getDays() {
		return days;
	}
	public void setDays(int days) {
		this.days = days;
	}
	public int getTm() {
		return tm;
	}
	public void setTm(int tm) {
		this.tm = tm;
	}
	public boolean isInitEntry() {
		return initEntry;
	}
	public void setInitEntry(boolean initEntry) {
		this.initEntry = initEntry;
	}

}
