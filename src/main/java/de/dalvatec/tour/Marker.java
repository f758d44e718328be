/*
 * Holds one tour note: elapsed time in seconds, a date string, distance, pulse, altitude,
 * temperature, a numeric type and a description. It writes the note as a short display string, a
 * tab-separated line and a run of HTML table cells. toCDM and toHTM expect ';' between the date
 * and time parts, while toString turns spaces into ';'.
 */
package de.dalvatec.tour;

import de.dalvatec.util.Utils;

public class Marker implements Cloneable {

	/**
	 * Seconds; the string constructor converts hh:mm:ss into this value.
	 */
	int time;
	String date;
	String desc = "";
	int dist;
	int temp;
	int alti;
	int pulse;
	int type = 0;

	// old: time="hh:mm:ss" date="dd.MM.yyyy hh:mm:ss" desc
	// actual time date dst pulse alti temp type desc

	public Marker(int time, String date, String desc, int dist, int pulse,
			int alti, int temp, int type) {
		this.time = time;
		this.date = date;
		this.desc = desc;
		this.dist = dist;
		this.pulse = pulse;
		this.alti = alti;
		this.temp = temp;
		this.type = type;
	}

	public Marker(String strTime, String date, String desc, int dist,
			int pulse, int alti, int temp, int type) {
		// Reads fixed positions: "01:02:03" gives 1 * 3600 + 2 * 60 + 3 = 3723. Everything from
		// index 6 on is read as seconds, and a shorter string throws.
		this.time = Integer.parseInt(strTime.substring(0, 2)) * 3600
				+ Integer.parseInt(strTime.substring(3, 5)) * 60
				+ Integer.parseInt(strTime.substring(6));
		this.date = date;
		this.desc = desc;
		this.dist = dist;
		this.pulse = pulse;
		this.alti = alti;
		this.temp = temp;
		this.type = type;
	}
	/**
	 * Shallow copy from Object.clone, so the String fields refer to the same objects.
	 */
	@Override
	protected Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// cannot happed, because this Object is Cloneable
			return null;
		}
	}

	/**
	 * Spaces become ';' and the result is cut to its first 14 characters.
	 */
	public String toString() {
		String tmpdate = "";
		if (date.length() > 14)
			tmpdate = date.replace(' ', ';').substring(0, 14);
		else
			tmpdate = date.replace(' ', ';');

		return desc + ", Type:" + getTypeDesc() + ";" + tmpdate;
	}

	// TOUR_NOTE file
	public String toCDM() {
		// The fields go in the order time, date (its ';' split into two tab-separated columns),
		// distance, pulse, altitude, temperature, type code and description.
		String strTmp = String.valueOf(time) + "\t"
				+ date.replace(';', '\t') + "\t" + String.valueOf(dist)
				+ "\t" + String.valueOf(pulse) + "\t" + String.valueOf(alti)
				+ "\t" + String.valueOf(temp) + "\t" + String.valueOf(type)
				+ "\t" + desc;

		return strTmp;
	}

	// HTML/PDF === time date dst pulse alti temp type desc
	public String toHTM() {
		// Needs a ';' in date, else dateTime[1] throws. The type is written as its description
		// rather than its code.
		String[] dateTime = date.split(";");

		String strTmp = "<td>" + String.valueOf(time) + "</td><td>"
				+ dateTime[0] + "</td><td>" + dateTime[1] + "</td><td>"
				+ String.valueOf(dist) + "</td><td>" + String.valueOf(pulse)
				+ "</td><td>" + String.valueOf(alti) + "</td><td>"
				+ String.valueOf(temp) + "</td><td>"
				+ Utils.getMarkTypeDesc(type) + "</td><td>"
				+ desc + "</td>";

		return strTmp;
	}

	public void setTemp(int value) {
		this.temp = value;
	}

	public int getTemp() {
		return this.temp;
	}

	public int getAlt() {
		return this.alti;
	}

	public void setAlt(int value) {
		this.alti = value;
	}

	public int getTime() {
		return this.time;
	}

	public void setTime(int value) {
		this.time = value;
	}

	public String getDate() {
		return this.date;
	}

	public void setDate(String value) {
		this.date = value;
	}

	public int getDist() {
		return dist;
	}

	public void setDist(int value) {
		this.dist = value;
	}

	public String getDesc() {
		return this.desc;
	}

	public void setDesc(String value) {
		this.desc = value;
	}

	public int getType() {
		return this.type;
	}

	public void setType(int value) {
		this.type = value;
	}

	public int getPulse() {
		return this.pulse;
	}

	public String getTypeDesc() {
		return Utils.getMarkTypeDesc(type);
	}
}
