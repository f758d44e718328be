/*
 * Parses a tab-separated track export line by line into a Track of TrackPoints. read removes NUL
 * bytes from each line, skips the first line and any line without a hyphen, and hands the rest to
 * decodeLine. decodeLine fills the per-line fields using the column order given in args. A line
 * whose latitude or longitude stays at "0.0" ends the current track, and the rest of the reader is
 * left unread. The fields hold only the most recently decoded line.
 */
package de.dalvatec.gps;

import de.dalvatec.tour.TrackPoint;
import de.dalvatec.util.Utils;

import java.io.BufferedReader;
import java.util.Calendar;
import java.util.Locale;
import java.util.StringTokenizer;

public class CSVReader extends TrackReader {

	/**
	 * A tab separates columns, "=" marks a name line, and "#" at the very start marks a comment
	 * line.
	 */
	final String ValueSeparator = "\t";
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
	private Calendar actDateandtime;

	/**
	 * Column keys for the order array: each entry of args names the field held by the column at
	 * the same position. Any entry matching none of these keys, such as "", leaves that column
	 * ignored.
	 */
	public final static String FieldLat = "Breitengrad";
	public final static String FieldLon = "Längengrad";
	public final static String FieldAlt = "Höhe (m)";
	public final static String FieldDate = "Zeit";
	public final static String FieldName = "name";
	public final static String FieldCadence = "Trittfrequenz";
	public final static String FieldPulse = "Herzfrequenz";

	private Track track = null;
	private boolean isFirst;

	public CSVReader() {
		super("csv");
		// German locale with ISO 8601 week rules (weeks start on Monday, and the first week has at
		// least four days). This calendar is the point timestamp until a line with a full date and
		// time replaces it.
		actDateandtime = Calendar.getInstance(Locale.GERMANY);
		actDateandtime.setMinimalDaysInFirstWeek(4);
		actDateandtime.setFirstDayOfWeek(Calendar.MONDAY);
	}

	@Override
	public Track read(BufferedReader br, String filename, String[] args) throws Exception {

		this.track = new Track();
		this.isFirst = true;
		System.out.println("Track CSV Format!");

		// Default layout puts the date in column 1, pulse in column 3, and latitude, longitude and
		// altitude in columns 5 to 7. Columns 0, 2 and 4 are ignored.
		if (args == null) {
			args = new String[8];
			// Default Values, if not set
			args[0] = "";
			args[1] = FieldDate;
			args[2] = "";
			args[3] = FieldPulse;
			args[4] = "";
			args[5] = FieldLat;
			args[6] = FieldLon;
			args[7] = FieldAlt;
		}

		
		try {
			String str;
			while ((str = br.readLine()) != null) {
				byte buffer[];
				buffer = str.getBytes("ISO-8859-1");
				// Only non-zero bytes are copied, and the tail of buffer2 stays zero. The trailing
				// NUL characters in the rebuilt string are later stripped from the last column by
				// the trim in decodeLine.
				byte buffer2[] = new byte[buffer.length + 1];
				int ii = 0;
				for (int i = 0; i < buffer.length; i++) {
					if (buffer[i] != 0)
						buffer2[ii++] = buffer[i];
				}

				buffer2[ii] = 0;
				str = (new String(buffer2, "ISO-8859-1"));

				// The first line is skipped, as is any line without a hyphen, which a date such as
				// 2020-05-01 always contains.
				if (isFirst || (str.indexOf("-") == -1))
					isFirst = false;
				else if (decodeLine(str, args)) {
					// decodeLine leaves latitude and longitude at "0.0" when those columns are
					// absent, so such a line ends this track and returns what was read so far.
					if (!latitude.equals("0.0") && !longitude.equals("0.0")) {
						String dnt = time;
						// Only the last branch, where the date has 10 and the time 8 characters,
						// updates actDateandtime; e.g. 2020-05-01 and 10:15:30 become
						// 2020-05-01T10:15:30Z. Otherwise the point reuses the previous timestamp.
						if (date == null || date.length() == 0)
							dnt = time;
						else if (time == null || time.length() == 0
								|| time.equals("000000")) {
							dnt = date;
						} else if (date.length() == 10 && time.length() == 8) {
							dnt = date;
							dnt += "T";
							dnt += time;
							dnt += "Z";
							actDateandtime = Utils.convertUTC(dnt);
						}

						TrackPoint tp = new TrackPoint(latitude, longitude,
								height, actDateandtime);
						tp.setName(name);
						tp.setCadence(cadence);
						tp.setPulse(pulse);
						track.addTrackPt(tp);
					} else
						// track ended, get next
						return track;

				}

			}
		} catch (Exception ex) {
			throw ex;
		}

		return track;
	}

	/**
	 * All per-line fields are reset first, so a column missing from this line keeps its default
	 * instead of the previous line's value. Returns false for null, for a line containing
	 * "Geschwindigkeit" at or after index 20, and for empty, comment, separator-less or name
	 * lines.
	 */
	private boolean decodeLine(String argLine, String[] order) {
		int index;
		String tok;

		this.longitude = "0.0";
		this.latitude = "0.0";
		this.height = "0.0";
		this.date = "";
		this.name = "";
		this.time = "000000";
		this.pulse = 0;
		this.cadence = 0;
		if (argLine == null)
			return false;

		// check skipping between Tracks entries
		if (argLine.indexOf("Geschwindigkeit", 20) >= 0)
			return false;

		if (argLine.length() < 1 || argLine.indexOf(Comment) == 0)
			return false;

		if (argLine.indexOf(ValueSeparator) < 0
				&& argLine.indexOf(NameSeparator) < 0)
			return false;

		else {
			int pos1 = argLine.indexOf(NameSeparator);
			int pos2 = argLine.indexOf(FieldName);

			// A line such as name=Tour, where "name" comes before "=", only sets the track name
			// and yields no point.
			if (pos1 > 0) {
				if (pos2 >= 0 && pos2 < pos1) {
					track.setName(argLine.substring(pos1 + 1));
					return false;
				}
			}

			StringTokenizer strTok = new StringTokenizer(argLine, ValueSeparator);
			index = 0;
			for (; strTok.hasMoreTokens(); index++) {
				tok = strTok.nextToken();
				tok = tok.trim();
				// Columns beyond the end of the order array are ignored.
				if (index >= order.length)
					break;
				// Coordinate and altitude columns have decimal commas turned into dots and lose
				// their first and last characters.
				if (order[index].equals(FieldLat))
					this.latitude = tok.replace(',', '.').substring(1,
							tok.length() - 1);
				else if (order[index].equals(FieldLon))
					this.longitude = tok.replace(',', '.').substring(1,
							tok.length() - 1);
				else if (order[index].equals(FieldAlt))
					this.height = tok.replace(',', '.').substring(1,
							tok.length() - 1);
				else if (order[index].equals(FieldDate)) {
					// The date column is split by position. For a 21-character token wrapping
					// 2020-05-01 10:15:30 in one leading and one trailing character, the date is
					// characters 1 to 10 and the time is characters 12 to 19. A token shorter than
					// 13 characters throws, and read passes that on.
					this.time = tok.substring(12, tok.length() - 1);
					this.date = tok.substring(1, 11);
				} else if (order[index].equals(FieldName))
					this.name = tok;
				else if (order[index].equals(FieldCadence)) {
					// A non-numeric cadence or pulse becomes 0 rather than failing the line.
					try {
						this.cadence = Integer.parseInt(tok);
					} catch (NumberFormatException ex) {
						this.cadence = 0;
					}
				} else if (order[index].equals(FieldPulse)) {
					try {
						this.pulse = (Integer.parseInt(tok));
					} catch (NumberFormatException ex) {
						this.pulse = 0;
					}
				}
			}
			return true;
		}

	}

}
