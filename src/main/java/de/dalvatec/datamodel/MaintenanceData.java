/*
 * Holds one maintenance or alarm entry whose date is kept as dotted text. The int getters parse
 * day, month and year from that text on first use and keep the result. Maintenance reads and
 * writes these fields line by line, and MtnLogEntry uses the int getters to build a calendar date.
 */
package de.dalvatec.datamodel;

public class MaintenanceData {
	
	public static final String INDY = "-";
    public static final int    MAINTENANCE = 0;     // Wartungseintrag
    public static final int    ALARM       = 1;     // Alarm der angezeigt wird, wenn Distanz erreicht ist

/**	
 * Datum im Format TT.MM.JJ bzw. TT.MM.JJJJ
 */
	public String date, equip, reason, comment;
	public int    type     = MAINTENANCE,				// MAINTENANCE oder ALARM
				  distance = 0;				// Distanz für die das Wartungsintervall gilt
	public boolean active = true;
	/**
	 * Zero means not parsed yet, so a date part of 0 is parsed again on every call; once set, the
	 * cached values stay as they are if date is assigned later.
	 */
	private int		year	= 0, month = 0, day = 0; // zwischengespeicherte Datumsteile

	public MaintenanceData() {
		date = ""; equip = ""; reason = ""; comment = "";			
	}

    /**
     * Kopierkonstruktor
     */
    public MaintenanceData( MaintenanceData d ) {
		// The cached date parts are not copied, so the copy parses them afresh from date.
		date = d.date; equip = d.equip; reason = d.reason; comment = d.comment;
		type = d.type; active = d.active; distance = d.distance;
	}
    
    /**
     * Two entries match only when all text and number fields agree and both are active, so an
     * inactive entry equals nothing, not even itself.
     */
    public boolean isEqual( MaintenanceData d ) {
		if( date.equals(d.date) && equip.equals(d.equip) && reason.equals(d.reason) && comment.equals(d.comment)
			    && type == d.type && distance == d.distance && active == true && d.active == true )
			return true;
		else
			return false;
	}
	
	public String getYear() {
	    // Takes everything after the last dot, so "5.3.12" gives "12". getMonth takes the text
	    // between the first and last dot, and getDay the text before the first dot.
	    String year = date.substring(date.lastIndexOf(".")+1,date.length());
	    if( year.length() == 0 )
	        year = "0";
	    return year;
	}

    public int getYearInt() {
        if( year == 0 ) {
            Integer i = Integer.valueOf(getYear()); 
		    year = i.intValue();
        }
        return year; 
	}	
    
	public String getMonth() {
	    String month = date.substring(date.indexOf(".")+1,date.lastIndexOf("."));
	    if( month.length() == 0 )
	        month = "0";
	    return month;
	}

    public int getMonthInt() {
        if( month == 0 ) {
            Integer i = Integer.valueOf(getMonth());
		    month = i.intValue();
        }
        return month; 
	}	
    
	public String getDay() {
	    String day = date.substring(0,date.indexOf("."));
	    if( day.length() == 0 )
	        day = "0";
	    return day;
	}	
	
    public int getDayInt() {
       if( day == 0 ) {
            Integer i = Integer.valueOf(getDay());
		    day = i.intValue();
       }
        return day; 
	}	
	
	public String getDate() {
	    return date;
	}
	
	/**
	 * Returns a 10-character date unchanged. Otherwise it pads day and month to two digits and
	 * widens a two-digit year, below 40 to 20xx and otherwise to 19xx, so "5.3.12" becomes
	 * "05.03.2012" and "1.1.85" becomes "01.01.1985".
	 */
	public String formatDate( String d ) {
	    if( d.length() == 10 )
	        return d;
	    String day = d.substring(0,d.indexOf("."));
	    String mon = d.substring(d.indexOf(".")+1,d.lastIndexOf("."));
	    String year = d.substring(d.lastIndexOf(".")+1,d.length());
	    
	    if( day.length() == 1 )
	        day = "0"+day;
	    if( mon.length() == 1 )
	        mon = "0"+mon;
	    if( year.length() == 2 ) {
	        if( Integer.parseInt( year ) < 40 )
	            year = "20"+year;
	        else
	            year = "19"+year;
	    }

	    return day+"."+mon+"."+year;
	}
	
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getDistance() {
		return distance;
	}
	public void setDistance(int distance) {
		this.distance = distance;
	}
	public boolean isActive() {
		return active;
	}
	public void setActive(boolean active) {
		this.active = active;
	}

}
