/*
 * Reads line-based track files into a Track. read feeds each line to decodeLine, which fills
 * per-line fields from the tokens of lines containing the track marker; read then builds a
 * TrackPoint from those fields. A date given as day, month abbreviation and two-digit year is
 * rebuilt into a UTC string for Utils.convertUTC. The fields are state shared by both methods, so
 * decodeLine must run for a line before read uses them.
 */
package de.dalvatec.gps;

import de.dalvatec.tour.TrackPoint;
import de.dalvatec.util.Utils;

import java.io.BufferedReader;
import java.util.Calendar;
import java.util.Locale;
import java.util.StringTokenizer;

public class TRKReader extends TrackReader {
	final String TrackSign = "T  ";
	final String ValueSeparator = " ";

	/**
	 * Maps month abbreviations to 1-based numbers; both MAI and MAY give 5, so either spelling is
	 * accepted.
	 */
	private enum MonthNames {
		JAN(1),
		FEB(2),
		MAR(3),
		APR(4),
		MAI(5),
		MAY(5),
		JUN(6),
		JUL(7),
		AUG(8),
		SEP(9),
		OCT(10),
		NOV(11),
		DEC(12);

		public final int value; 

		MonthNames(int value) { 
			this.value = value; 
		}

		public int getValue() { 
			return value; 
		}

	}

	/**
	 * decodeLine resets this to empty on every line, so every point receives an empty name rather
	 * than this initial value.
	 */
	private String name = "track";

	private int pulse;
	private int cadence;
	private String longitude;
	private String latitude;
	private String height;
	private String date;
	private String time;
	/**
	 * Reused for any point whose line has no usable date; it starts as the current time in a
	 * German-locale calendar.
	 */
	private Calendar actDateandtime;

	private Track track = null;

	public TRKReader() {
		super("trk");
		actDateandtime = Calendar.getInstance(Locale.GERMANY);
		actDateandtime.setMinimalDaysInFirstWeek(4);
		actDateandtime.setFirstDayOfWeek(Calendar.MONDAY);
	}

	@Override
	public Track read(BufferedReader br, String filename, String[] args) throws Exception {
		String str;
		track = new Track();

		try {
			while ((str = br.readLine()) != null) {
				// decodeLine leaves both coordinates at "0.0" when tokens are missing, so this
				// string comparison drops lines without a position.
				if (decodeLine(str, args))
					if (!latitude.equals("0.0") && !longitude.equals("0.0")) {

						if (date != null) {
							if (date.length() > 0) {
								String[] datestr = date.split("-");

								if (datestr.length == 3) {

									int yearint = 0;
									try {
										yearint = Integer.parseInt(datestr[2]);
									} catch (NumberFormatException e) {
										yearint = 0;
									}

									// Two-digit years above 60 go to the 1900s, others to the
									// 2000s: "61" gives 1961, "05" gives 2005, and an unparsable
									// year becomes 2000.
									String yearstr = "";
									if (yearint > 60)
										yearstr = String.valueOf(1900 + yearint);
									else
										yearstr = String.valueOf(2000 + yearint);
									
									// Abbreviations that match no constant, including lowercase
									// ones, default to month 1.
									int month = 1;
									
									for (MonthNames m: MonthNames.values()) {
										if (m.toString().equals(datestr[1])) {
											month = m.getValue();
											break;
										}
									}

									// The month is not zero-padded here, so the string reads like
									// "2005-3-07T" followed by the time token; turning it into a
									// Calendar is left to Utils.convertUTC.
									String dntStr = yearstr;
									dntStr += "-";
									dntStr += String.valueOf(month);
									dntStr += "-";
									dntStr += datestr[0];
									dntStr += "T";
									dntStr += time;
									dntStr += "Z";
									actDateandtime = Utils.convertUTC(dntStr);
								}
							}
						}

						TrackPoint tp = new TrackPoint(latitude, longitude, height, actDateandtime);

						tp.setName(name);
						tp.setCadence(cadence);
						tp.setPulse(pulse);
						track.addTrackPt(tp);
					}
			}
		} catch (Exception ex) {
			throw ex;
		}

		return track;
	}


	/**
	 * Resets every field first, so a short line cannot inherit values from the previous one.
	 * Returns true only for lines containing the track marker.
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

		if (argLine.indexOf(TrackSign) >= 0) {
			// Tokens are counted after the first four characters. Position 0 is latitude and 1 is
			// longitude, each with its last three characters cut off; 2 is date, 3 time, 5 height,
			// 15 pulse and 16 cadence. All other positions are ignored.
			StringTokenizer strTok = new StringTokenizer(argLine.substring(4), ValueSeparator);
			int num = 0;
			while (strTok.hasMoreTokens()) {
				String tok = strTok.nextToken();
				tok = tok.trim();
				if (num == 0)
					latitude = tok.substring(0, tok.length() - 3);
				else
					if (num == 1)
						longitude = tok.substring(0, tok.length() - 3);
					else
						if (num == 2)
							date = tok;
						else
							if (num == 3)
								time = tok;
							else
								if (num == 5)
									height = tok;
								else
									if (num == 15) {
										// A non-numeric pulse token, or a value of -1, is stored
										// as 0.
										try {
											pulse = Integer.parseInt(tok);
										} catch (NumberFormatException e) {
											pulse = 0;
										}
										if (pulse == -1)
											pulse = 0;
									}
									else
										if (num == 16) {
											// Cadence follows the same rule as pulse: a
											// non-numeric token or -1 becomes 0.
											try {
												cadence = Integer.parseInt(tok);
											} catch (NumberFormatException e) {
												cadence = 0;
											}
											if (cadence == -1)
												cadence = 0;
										}
				num++;
			}
			return true;
		}

		return false;
	}

}
