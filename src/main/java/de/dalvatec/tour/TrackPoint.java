/*
 * Holds one sample of a recorded tour: time, distance, altitude, gradient, pulse, speed, power,
 * cadence, temperature and GPS position, plus a full calendar date, a name, a type code, a lap
 * flag and map-area values. The constructors turn raw strings or a Calendar into these fields, and
 * string inputs are parsed leniently, so a bad number leaves a zero. Distance, gradient, power and
 * speed each keep a raw and a smoothed copy: the constructor sets both equal, and setSmoothData
 * replaces the smoothed ones later. The to* methods render the point as a semicolon row, a tab
 * row, HTML table cells or a 20-byte binary record.
 */
package de.dalvatec.tour;

import de.dalvatec.util.Utils;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TrackPoint implements Cloneable {
	/**
	 * The string and Calendar constructors set this to seconds since midnight, e.g. 14:30:05 gives
	 * 52205, and the output methods print it as a GMT clock time.
	 */
	private int time; // [sec]
	/**
	 * The smoothed copies start equal to the raw values and differ only after the smoothing
	 * setters run; toCSV reads the smoothed ones, toCDM and toHTM the raw ones.
	 */
	private int dist, distSm; // [m]
	private int alt; // [m]
	private double grad, gradSm; // gradient as ratio
	private int pulse; // [bpm]
	private double speed, speedSm; // [m/s]
	private int power, powerSm; // measured by a powermeter
	private int cadence; // cadence
	private int temp; // temperatur in grd Celcius
	private double lat, lon; // GPS geo Position

	private int type; // code of TrackPoint-Type (charet, foodpoint, ..)
	private boolean newLap = false; // records tracksegment resp. new lap in course
	/**
	 * Kept separately from time and holds the full date; it stays the creation instant if nothing
	 * replaces it, e.g. when a time string is shorter than six characters or fails to convert.
	 */
	private Calendar date = Calendar.getInstance(); // date and time of TP
	private String name;
	private double width, length, meridian; // area of the map, the Trackepoint is displayed on

	/**
	 * Every other constructor chains to this one, so the later string parsing only overwrites
	 * these zero defaults.
	 */
	public TrackPoint(int time, int dist, int alt, double grad, int pulse, double speed, int power, int cadence, int temp) {
		this.time = time;
		this.dist = dist;
		distSm = dist;
		this.alt = alt;
		this.grad = grad;
		gradSm = grad;
		this.pulse = pulse;
		this.speed = speed;
		speedSm = speed;
		this.power = power;
		powerSm = power;
		this.cadence = cadence;
		this.temp = temp;
		lat = 0.0d;
		lon = 0.0d;
		width = 0.0d;
		length = 0.0d;
		meridian = 0.0d;
		name = "";
		type = 0;
	}

	public TrackPoint() {
		this(0, 0, 0, 0.0d, 0, 0.0d, 0, 0, 0);
	}

	public TrackPoint(int time, int dist, int alt, int pulse, int cadence, int temp) {
		this(time, dist, alt, 0.0d, pulse, 0.0d, 0, cadence, temp);
	}

	/**
	 * Accepts the time as HHmmss, as dd.MM.yyyy HH:mm:ss, or as any other string longer than six
	 * characters, which is handed to Utils.convertUTCtoLocalTime. A null time gives 1 January 1970
	 * at midnight with time 0.
	 */
	public TrackPoint(String lat, String lon, String alt, String time) {
		this();
		setGeoData(lat, lon);
		setAlt(alt);
		int fh = 0;
		int fm = 0;
		int fs = 0;
		if (time == null) {
			this.setDate(1970, 1, 1, fh, fm, fs);
			this.time = 0;
		} else {
			if (time.length() == 6) {
				// For HHmmss input such as "143005", this yields 14, 30 and 5, so time is
				// 14*3600+30*60+5 = 52205 and the date is pinned to 1 January 1970.
				fh = (int) Float.parseFloat(time.substring(0, 2));
				fm = (int) Float.parseFloat(time.substring(2, 4));
				fs = (int) Float.parseFloat(time.substring(4));
				this.setDate(1970, 1, 1, fh, fm, fs);
				this.time = fh * 3600 + fm * 60 + fs;
			} else if (time.length() == 19 && time.indexOf(" ") > 0) {					// dd.MM.yyyy HH:mm:ss
				// Rearranges the day-first date into yyyy-MM-ddTHH:mm:ssZ so that the same
				// converter can parse it.
				String datefield[] = time.split(" ");
				String dntStr = datefield[0].substring(6, 10);
				dntStr += "-";
				dntStr += datefield[0].substring(3, 5);
				dntStr += "-";
				dntStr += datefield[0].substring(0, 2);
				dntStr += "T";
				dntStr += datefield[1];
				dntStr += "Z";
				try {
					date = Utils.convertUTCtoLocalTime(dntStr);
				} catch (Exception e) {
					// If conversion fails, the constructor stops here with time still 0, while
					// position and altitude are already set.
					return;
				}
				// Seconds since midnight, read from the calendar the converter returned.
				this.time = (date.get(Calendar.HOUR_OF_DAY) * 3600) + (date.get(Calendar.MINUTE) * 60) + date.get(Calendar.SECOND);
			} else if (time.length() > 6) {
				try {
					date = Utils.convertUTCtoLocalTime(time);
				} catch (Exception e) {
					return;
				}
				this.time = (date.get(Calendar.HOUR_OF_DAY) * 3600) + (date.get(Calendar.MINUTE) * 60) + date.get(Calendar.SECOND);
			}
		}
	}
	public TrackPoint(String lat, String lon, String alt, Calendar time) {
		this();
		setGeoData(lat, lon);
		setAlt(alt);
		// Cloned so that later changes to the caller's calendar don't reach this point; the two
		// week settings give ISO-8601 week numbering, with weeks starting on Monday and week 1
		// holding at least four days.
		date = (Calendar) time.clone();
		date.setMinimalDaysInFirstWeek(4); 
		date.setFirstDayOfWeek(Calendar.MONDAY);
		this.time = (date.get(Calendar.HOUR_OF_DAY) * 3600) + (date.get(Calendar.MINUTE) * 60) + date.get(Calendar.SECOND);
	}

	public TrackPoint(String lat, String lon, String name) {
		this();
		setGeoData(lat, lon);
		setName(name);
		// Uses the current instant, so time becomes the current time of day.
		date = Calendar.getInstance();
		date.setMinimalDaysInFirstWeek(4); 
		date.setFirstDayOfWeek(Calendar.MONDAY);
		this.time = (date.get(Calendar.HOUR_OF_DAY) * 3600) + (date.get(Calendar.MINUTE) * 60) + date.get(Calendar.SECOND);
	}

	public TrackPoint(String lat, String lon, String dist, String alt, Calendar time, String pulse, String cadence) {
		this(lat, lon, alt, time);		
		try {
			// Parsed as float so that decimal strings such as "72.0" are accepted; pulse and
			// cadence are truncated, while dist is rounded to the nearest metre.
			this.pulse = (int) Float.parseFloat(pulse);
		} catch (NumberFormatException e) {			// this.pulse remains default 0 in case of parsing error
			e.printStackTrace();
		}
		try {
			this.cadence = (int) Float.parseFloat(cadence);
		} catch (NumberFormatException e) {			// this.cadence remains default 0 in case of parsing error
			e.printStackTrace();
		}
		try {
			this.dist = Math.round(Float.parseFloat(dist));
		} catch (NumberFormatException e) {			// this.dist remains default 0 in case of parsing error
			e.printStackTrace();
		}
	}

	public TrackPoint(String lat, String lon, String dist, String alt, Calendar time, String pulse, String cadence, String power, String temp, String name) {
		this(lat, lon, alt, time);		
		// A null name keeps the empty default from the base constructor.
		if (name != null) {
			this.name = name;
		}
		try {
			this.pulse = (int) Float.parseFloat(pulse);
		} catch (NumberFormatException e) {			// this.pulse remains default 0 in case of parsing error
			e.printStackTrace();
		}
		try {
			this.cadence = (int) Float.parseFloat(cadence);
		} catch (NumberFormatException e) {			// this.cadence remains default 0 in case of parsing error
			e.printStackTrace();
		}
		try {
			this.dist = Math.round(Float.parseFloat(dist));
		} catch (NumberFormatException e) {			// this.dist remains default 0 in case of parsing error
			e.printStackTrace();
		}
		try {
			// Power is rounded and temperature truncated, so "-2.7" gives a temperature of -2.
			this.power = Math.round(Float.parseFloat(power));
		} catch (NumberFormatException e) {			// this.power remains default 0 in case of parsing error
			e.printStackTrace();
		}
		try {
			this.temp = (int) Float.parseFloat(temp);
		} catch (NumberFormatException e) {			// this.temp remains default 0 in case of parsing error
			e.printStackTrace();
		}
	}

	/**
	 * Takes the date as yyyyMMdd and the time as HHmmss. A missing date, or one of another length,
	 * falls back to 1970-01-01; a missing time, or one of another length, falls back to 00:00:00
	 * with time 0.
	 */
	public TrackPoint(String lat, String lon, String alt, String argDate, String argTime) {
		this(0, 0, 0, 0.0d, 0, 0.0d, 0, 0, 0);
		setGeoData(lat, lon);
		setAlt(alt);
		int dy = 1970;
		int dm = 1;
		int dd = 1;
		if ((argDate != null) && (argDate.length() == 8)) {
			dy = (int) Float.parseFloat(argDate.substring(0, 4));
			dm = (int) Float.parseFloat(argDate.substring(4, 6));
			dd = (int) Float.parseFloat(argDate.substring(6));
		}
		int fh = 0;
		int fm = 0;
		int fs = 0;
		if ((argTime != null) && (argTime.length() == 6)) {
			fh = (int) Float.parseFloat(argTime.substring(0, 2));
			fm = (int) Float.parseFloat(argTime.substring(2, 4));
			fs = (int) Float.parseFloat(argTime.substring(4));
			time = (fh * 3600) + (fm * 60) + fs;
		} else
			time = 0;
		setDate(dy, dm, dd, fh, fm, fs);
	}

	/**
	 * Object.clone copies shallowly: primitive fields are copied, but both points share the same
	 * date Calendar. Calling setDate with numbers on one point therefore changes the other, and
	 * only setDate(Calendar) gives it its own copy.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	public String toString() {
		// time is turned into epoch milliseconds and formatted in GMT so it prints as a clock
		// time, e.g. 52205 shows as 14:30:05; the date is also shown in GMT.
		DateFormat tf = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.GERMAN);
		tf.setTimeZone(TimeZone.getTimeZone("GMT")); // UTC
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.GERMAN);
		df.setTimeZone(TimeZone.getTimeZone("GMT")); // UTC
		String strTmp = ("time: " + tf.format(new Date(time * 1000)) + " Date: " + df.format(date.getTime()) + "   Lat: " + lat + "   Lon: " + lon
				+ "   Dist: " + dist + "   Dist Sm: " + distSm + "   Alti: " + alt + " Pulse: " + pulse + " Cad: " + cadence + " Temp: "
				+ temp);
		return strTmp;
	}

	/**
	 * Both coordinates are reset to 0 if either string fails to parse, so the position is never
	 * half updated.
	 */
	public void setGeoData(String argLat, String argLon) {
		try {
			lat = Double.parseDouble(argLat);
			lon = Double.parseDouble(argLon);
		} catch (NumberFormatException ex) {
			lat = 0.0d;
			lon = 0.0d;
		}
	}

	public void setGeoData(double argLat, double argLon) {
		lat = argLat;
		lon = argLon;
	}

	public String toCSV() {
		DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.GERMAN);
		df.setTimeZone(TimeZone.getTimeZone("GMT")); // UTC
		// Uses the JVM default locale, so the decimal separator follows the system, unlike toCDM
		// and toHTM, which force the US format.
		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setMinimumFractionDigits(3);
		// Converts units: metres to km, gradient ratio to percent and m/s to km/h, so 5 m/s prints
		// as 18.000.
		String strTmp = (df.format(new Date(time * 1000)) + ";" + nf.format(distSm / 1000.0f) + ";" + alt + ";" + nf.format((float) (gradSm * 100.0d)) + ";" + pulse + ";" + nf.format((float) (speedSm * 3.6d)) + ";" + Math.round(powerSm) + ";" + cadence + ";" + temp + ";");
		// Setting the minimum above the default maximum of three also raises the maximum, so the
		// coordinates print with exactly seven decimals.
		nf.setMinimumFractionDigits(7);
		strTmp += nf.format(lat) + ";" + nf.format(lon);
		return strTmp;
	}

	public String toCDM() {
		DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.GERMAN);
		df.setTimeZone(TimeZone.getTimeZone("GMT")); // UTC
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
		nf.setMinimumFractionDigits(3);
		// Same units as toCSV but from the raw values, separated by tabs.
		String strTmp = (df.format(new Date(time * 1000)) + "\t" + nf.format(dist / 1000.0f) + "\t" + alt + "\t" + nf.format((float) (grad * 100.0d)) + "\t"
				+ pulse + "\t" + nf.format((float) (speed * 3.6d)) + "\t" + Math.round(power) + "\t" + cadence + "\t" + temp + "\t");
		nf.setMinimumFractionDigits(7);
		strTmp += nf.format(lat) + "\t" + nf.format(lon);
		return strTmp;
	}

	public String toHTM() {
		DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.GERMAN);
		df.setTimeZone(TimeZone.getTimeZone("GMT")); // UTC
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
		// Distance gets two decimals, the later metrics one and the coordinates seven; both bounds
		// are reset before each group.
		nf.setMinimumFractionDigits(2);
		nf.setMaximumFractionDigits(2);
		String strTmp = ("<td>" + df.format(new Date(time * 1000)) + "</td><td>" + nf.format(dist / 1000.0f) + "</td>");
		nf.setMinimumFractionDigits(1);
		nf.setMaximumFractionDigits(1);
		strTmp += ("<td>" + alt + "</td><td>" + nf.format((float) (grad * 100.0d)) + "</td><td>" + pulse + "</td><td>"
				+ nf.format((float) (speed * 3.6d)) + "</td><td>" + Math.round(power) + "</td><td>" + cadence + "</td><td>" + temp + "</td>");
		nf.setMinimumFractionDigits(7);
		nf.setMaximumFractionDigits(7);
		strTmp += ("<td>" + nf.format(lat) + "</td><td>" + nf.format(lon) + "</td>");
		return strTmp;
	}

	// 20-byte little-endian record: absolute time, relative time, dist/10, alt, pulse, cadence, temp
	public byte[] toTUR(long startDateTimeInSec) {
		// Each multi-byte value is split by repeated %256 and /256, lowest byte first.
		byte[] tpd = new byte[20];
		// Absolute time is the start plus the relative time in seconds since 1970, narrowed to
		// int.
		int secSince01011970 = (int) (startDateTimeInSec + time);
		tpd[0] = (byte) (secSince01011970 % 256);
		secSince01011970 /= 256;
		tpd[1] = (byte) (secSince01011970 % 256);
		secSince01011970 /= 256;
		tpd[2] = (byte) (secSince01011970 % 256);
		secSince01011970 /= 256;
		tpd[3] = (byte) (secSince01011970 % 256);
		// A time of 300 gives the bytes 44, 1, 0, 0, because 300 = 1*256 + 44.
		int ti = time;
		tpd[4] = (byte) (ti % 256);
		ti /= 256;
		tpd[5] = (byte) (ti % 256);
		ti /= 256;
		tpd[6] = (byte) (ti % 256);
		ti /= 256;
		tpd[7] = (byte) (ti % 256);
		// Distance is stored in units of 10 m and truncated, so 12345 m becomes 1234.
		int di = dist / 10;
		tpd[8] = (byte) (di % 256);
		di /= 256;
		tpd[9] = (byte) (di % 256);
		di /= 256;
		tpd[10] = (byte) (di % 256);
		di /= 256;
		tpd[11] = (byte) (di % 256);
		int ai = alt;
		tpd[12] = (byte) (ai % 256);
		// For a negative altitude the low byte already holds the two's-complement value (-5 gives
		// 0xFB), and 0xFF as the high byte makes the 16-bit value read back as -5.
		if (ai < 0) {
			tpd[13] = (byte) -1;
		} else {
			ai /= 256;
			tpd[13] = (byte) (ai % 256);
		}
		// Single bytes, so any value above 255 loses its high bits.
		tpd[14] = (byte) pulse;
		tpd[15] = (byte) cadence;
		tpd[16] = (byte) temp;
		// The last three bytes pad the record to 20 bytes.
		tpd[17] = (byte) 0;
		tpd[18] = (byte) 0;
		tpd[19] = (byte) 0;
		return tpd;
	}

	// 20-byte little-endian record built from the given values
	public static byte[] toTUR(long startDateTimeInSec, int time, int dist, int alt, int pulse, int cadence, int temp) {
		byte[] tpd = new byte[20];
		int secSince01011970 = (int) (startDateTimeInSec + time);
		tpd[0] = (byte) (secSince01011970 % 256);
		secSince01011970 /= 256;
		tpd[1] = (byte) (secSince01011970 % 256);
		secSince01011970 /= 256;
		tpd[2] = (byte) (secSince01011970 % 256);
		secSince01011970 /= 256;
		tpd[3] = (byte) (secSince01011970 % 256);
		int ti = time;
		tpd[4] = (byte) (ti % 256);
		ti /= 256;
		tpd[5] = (byte) (ti % 256);
		ti /= 256;
		tpd[6] = (byte) (ti % 256);
		ti /= 256;
		tpd[7] = (byte) (ti % 256);
		int di = dist / 10;
		tpd[8] = (byte) (di % 256);
		di /= 256;
		tpd[9] = (byte) (di % 256);
		di /= 256;
		tpd[10] = (byte) (di % 256);
		di /= 256;
		tpd[11] = (byte) (di % 256);
		int ai = alt;
		tpd[12] = (byte) (ai % 256);
		if (ai < 0) {
			tpd[13] = (byte) -1;
		} else {
			ai /= 256;
			tpd[13] = (byte) (ai % 256);
		}
		tpd[14] = (byte) pulse;
		tpd[15] = (byte) cadence;
		tpd[16] = (byte) temp;
		tpd[17] = (byte) 0;
		tpd[18] = (byte) 0;
		tpd[19] = (byte) 0;
		return tpd;
	}

	public void setDate(int yyyy, int mm, int dd, int hour, int min, int sec) {
		// mm is 1-based and converted to Calendar's 0-based month; milliseconds and other unset
		// fields keep their earlier values.
		date.set(yyyy, mm-1, dd, hour, min, sec); 
	}

	public long getDateTimeInSec() {
		// Truncating division of the calendar's epoch milliseconds.
		return (long) date.getTimeInMillis() / 1000;
	}

	public String getTpDate() {
		// Formatted in the JVM default time zone, unlike toString, which uses GMT.
		DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.GERMAN);
		return df.format(date.getTime());
	}

	public String getTpTime() {
		DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.GERMAN);
		return df.format(date.getTime());
	}

	// set/get
	public void setLat(double value) {
		lat = value;
	}

	public double getLat() {
		return lat;
	}

	public void setLon(double value) {
		lon = value;
	}

	public double getLon() {
		return lon;
	}

	public void setTime(int value) {
		time = value;
	}

	public int getTime() {
		return time;
	}

	public void setDist(int value) {
		dist = value;
	}

	public int getDist() {
		return dist;
	}

	public void setSpeed(double value) {
		speed = value;
	}

	public double getSpeed() {
		return speed;
	}

	public void setAlt(int value) {
		alt = value;
	}

	public void setAlt(String value) {
		try {
			// Rounded to whole metres; input that cannot be parsed, and any result outside
			// -200..7999, becomes 0. For example, "245.6" gives 246 and "8123.4" gives 0.
			alt = Math.round(Float.parseFloat(value));
		} catch (NumberFormatException e) {
			alt = 0;
			e.printStackTrace();
		}
		if (alt < -200 || alt > 7999) {			// value not in valid range
			alt = 0;
		}
	}

	public int getAlt() {
		return alt;
	}

	public void setGrad(double value) {
		grad = value;
	}

	public double getGrad() {
		return grad;
	}

	public void setPulse(int value) {
		pulse = value;
	}

	public int getPulse() {
		return pulse;
	}

	public void setCadence(int value) {
		cadence = value;
	}

	public int getCadence() {
		return cadence;
	}

	public void setTemp(int value) {
		temp = value;
	}

	public int getTemp() {
		return temp;
	}

	public void setPower(int value) {
		power = value;
	}

	public int getPower() {
		return power;
	}

	/**
	 * Replaces all four smoothed values together and leaves the raw ones untouched.
	 */
	public void setSmoothData(int distSm, double gradSm, int powerSm, double speedSm) {
		this.distSm = distSm;
		this.gradSm = gradSm;
		this.powerSm = powerSm;
		this.speedSm = speedSm;
	}

	public int getDistSm() {
		return distSm;
	}

	public void setDistSm(int distSm) {
		this.distSm = distSm;
	}

	public double getGradSm() {
		return gradSm;
	}

	public void setGradSm(double gradSm) {
		this.gradSm = gradSm;
	}

	public int getPowerSm() {
		return powerSm;
	}

	public void setPowerSm(int powerSm) {
		this.powerSm = powerSm;
	}

	public double getSpeedSm() {
		return speedSm;
	}

	public void setSpeedSm(double speedSm) {
		this.speedSm = speedSm;
	}

	public Calendar getDate() {
		// Returns the internal Calendar itself, so changes made by the caller alter this point's
		// date.
		return date;
	}

	public void setDate(Calendar date) {
		// Stores a clone, which also ends any sharing left over from clone().
		this.date = (Calendar) date.clone();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	public double getLength() {
		return length;
	}

	public void setLength(double length) {
		this.length = length;
	}

	public double getMeridian() {
		return meridian;
	}

	public void setMeridian(double meridian) {
		this.meridian = meridian;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isNewLap() {
		return newLap;
	}

	public void setNewLap(boolean newLap) {
		this.newLap = newLap;
	}

}
