/*
 * Turns comma-separated text track files into a Track, adding one TrackPoint for each accepted
 * line. read fixes the column order, with a default of lat, lon, alt, date and time, then feeds
 * each line to decodeLine. decodeLine refills the shared per-line fields, and read builds a point
 * from those fields. A name line sets the track name instead of adding a point. Reading stops at
 * the first decoded line whose latitude or longitude is still "0.0".
 */
package de.dalvatec.gps;

import de.dalvatec.tour.TrackPoint;
import de.dalvatec.util.Utils;

import java.io.BufferedReader;
import java.util.Calendar;
import java.util.Locale;
import java.util.StringTokenizer;

public class TextReader extends TrackReader {
	final String ValueSeparator = ",";
	final String NameSeparator = "=";
	final String Comment = "#";

	private String name;
	private int pulse;
	private int cadence;
	private String longitude;
	private String latitude;
	private String height;
	private String date;
	private String time;
	/**
	 * Uses ISO week rules. It is replaced only when a line carries both an 8-character date and a
	 * 6-character time; otherwise the last value is passed again for later points.
	 */
	private Calendar actDateandtime;
	
	public static final String FieldLat = "lat";
	public static final String FieldLon = "lon";
	public static final String FieldAlt = "alt";
	public static final String FieldDate = "date";
	public static final String FieldTime = "time";
	public static final String FieldName = "name";
	public static final String FieldCadence = "cadence";
	public static final String FieldPulse = "pulse";

	private Track track = null;

	public TextReader() {
		super("txt,dat");
		actDateandtime = Calendar.getInstance(Locale.GERMANY);
		actDateandtime.setMinimalDaysInFirstWeek(4);
		actDateandtime.setFirstDayOfWeek(Calendar.MONDAY);
	}

	@Override
	public Track read(BufferedReader br, String filename, String[] args) throws Exception {
		String str;
		// Must be set before decodeLine runs, because name lines write straight into this track.
		track = new Track();
		
		if (args == null) {
			args = new String[5];
			args[0] = FieldLat;
			args[1] = FieldLon;
			args[2] = FieldAlt;
			args[3] = FieldDate;
			args[4] = FieldTime;
		}

		try {
			while ((str = br.readLine()) != null) {
				if (decodeLine(str, args))
					if (!latitude.equals("0.0") && !longitude.equals("0.0")) {
						String dntStr = time;

						if (date != null && date.length() != 0) {
							if (time != null && time.length() != 0 && !time.equals("000000")) {
								// A date of the form yyyyMMdd and a time of the form HHmmss become
								// "yyyy-MM-ddTHH:mm:ssZ" before being passed to convertUTC.
								if ((date.length() == 8) && (time.length() == 6)) {
									dntStr = date.substring(0, 4);
									dntStr += "-";
									dntStr += date.substring(4, 6);
									dntStr += "-";
									dntStr += date.substring(6, 8);
									dntStr += "T";
									dntStr += time.substring(0, 2);
									dntStr += ":";
									dntStr += time.substring(2, 4);
									dntStr += ":";
									dntStr += time.substring(4, 6);
									dntStr += "Z";
									actDateandtime = Utils.convertUTC(dntStr);
								}
							}
							else
								dntStr = date;
						} else
							dntStr = time;

						TrackPoint tp = new TrackPoint(latitude, longitude, height, actDateandtime);

						tp.setName(name);
						tp.setCadence(cadence);
						tp.setPulse(pulse);

						track.addTrackPt(tp);
					}
					else
						break;
			}

		} catch (Exception ex) {
			throw ex;
		}

		return track;
	}

	/**
	 * Resets every per-line field first, so a column missing from the line gets its default rather
	 * than the previous line's value. Returns false for null, empty, "#"-prefixed and name lines,
	 * and for lines containing neither "," nor "=".
	 */
	private boolean decodeLine(String argLine, String[] order) {
		longitude = "0.0";
		latitude = "0.0";
		height = "0.0";
		date = "";
		name = "";
		time = "000000";
		pulse = 0;
		cadence = 0;

		if (argLine == null)
			return false;

		if (argLine.length() < 1)
			return false;

		if (argLine.indexOf(Comment) == 0)
			return false;

		if ((argLine.indexOf(ValueSeparator) < 0) && (argLine.indexOf(NameSeparator) < 0)) 
			return false;

		int pos1 = argLine.indexOf(NameSeparator);
		int pos2 = argLine.indexOf(FieldName);

		// The "=" must come after position 0 with "name" before it; for "name=Ride", the text
		// after the first "=" becomes "Ride".
		if ((pos1 > 0) && (pos2 >= 0) && (pos2 < pos1)) {
			track.setName(argLine.substring(pos1 +1));
			return false;
		}

		// Separators are returned as tokens so empty columns still count: in "a,,b", the value b
		// lands in column 2.
		StringTokenizer strTok = new StringTokenizer(argLine, ValueSeparator, true);
		int num = 0;
		while (strTok.hasMoreTokens()) {
			String tok = strTok.nextToken();
			if (tok.equals(ValueSeparator)) {
				num++;
				continue;
			}
			tok = tok.trim();
			// Columns beyond the given order are ignored.
			if (num >= order.length)
				break;
			if (order[num].equals(FieldLat))
				latitude = tok;
			else
				if (order[num].equals(FieldLon))
					longitude = tok;
				else
					if (order[num].equals(FieldAlt))
						height = tok;
					else
						if (order[num].equals(FieldDate))
							date = tok;
						else
							if (order[num].equals(FieldTime)) 
								time = tok;
							else
								if (order[num].equals(FieldName))
									name = tok;
								else
									if (order[num].equals(FieldCadence)) {
										// A non-numeric value leaves 0, and the pulse column below
										// is handled the same way.
										try {
											cadence = Integer.parseInt(tok);
										} catch (NumberFormatException e) {
											cadence = 0;
										}
									}
									else
										if (order[num].equals(FieldPulse)) {
											try {
												pulse = Integer.parseInt(tok);
											} catch (NumberFormatException e) {
												pulse = 0;
											}
										}
		}

		return true;
	}

}
