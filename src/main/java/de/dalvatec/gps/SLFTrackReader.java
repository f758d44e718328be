/*
 * Parses Sigma slf XML with SAX callbacks on this handler. Each Entry or LogEntry start tag
 * becomes one TrackPoint at once, built from its attributes alone. Running time and distance stay
 * in fields across entries, and read() resets them. Every later entry is dated from the start that
 * startDate sets, so entries before startDate take the time at which read() began.
 */
package de.dalvatec.gps;

import de.dalvatec.tour.TrackPoint;

import java.io.BufferedReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Reads the new Sigma Data Center files (slf with an Entries or LogEntries list).
 * Each Entry carries its values as attributes: trainingTime(Absolute) in 1/100 s,
 * distance(Absolute) in m, altitude in mm, speed in m/s, heartrate, cadence,
 * power, temperature and, where recorded, latitude and longitude.
 */
public class SLFTrackReader extends TrackReader {

	private Track track;
	private String actValue;
	private Calendar start;
	/**
	 * Running totals in 1/100 s and metres, carried from one entry to the next.
	 */
	private double time, dist;

	public SLFTrackReader() {
		super("slf");
	}

	@Override
	public Track read(BufferedReader br, String filename, String[] args) throws Exception {
		track = new Track();
		start = Calendar.getInstance(Locale.GERMANY);
		time = 0;
		dist = 0;
		XMLReader reader = XML.makeXMLReader();
		reader.setContentHandler(this);
		reader.parse(new InputSource(br));
		return track;
	}

	@Override
	public void startElement(String ns, String localname, String type, Attributes attrs) {
		actValue = "";
		if (!type.equals("Entry") && !type.equals("LogEntry"))
			return;
		// An absolute value replaces the total; otherwise the entry's delta is added. For example,
		// a total of 500 and a delta of 100 give 600.
		time = attrs.getValue("trainingTimeAbsolute") != null ? num(attrs, "trainingTimeAbsolute") : time + num(attrs, "trainingTime");
		dist = attrs.getValue("distanceAbsolute") != null ? num(attrs, "distanceAbsolute") : dist + num(attrs, "distance");
		Calendar date = (Calendar) start.clone();
		// Hundredths of a second to milliseconds: 1234 gives 12340 ms.
		date.add(Calendar.MILLISECOND, (int) Math.round(time * 10));
		// Altitude in mm becomes metres, so 352400 gives 352. Speed in m/s times 3.6 gives km/h.
		TrackPoint tp = new TrackPoint(0, (int) Math.round(dist), (int) Math.round(num(attrs, "altitude") / 1000), 0.0d,
				(int) num(attrs, "heartrate"), num(attrs, "speed") * 3.6, (int) num(attrs, "power"), (int) num(attrs, "cadence"),
				(int) num(attrs, "temperature"));
		tp.setGeoData(num(attrs, "latitude"), num(attrs, "longitude"));
		tp.setDate(date);
		tp.setTime(date.get(Calendar.HOUR_OF_DAY) * 3600 + date.get(Calendar.MINUTE) * 60 + date.get(Calendar.SECOND));
		track.addTrackPt(tp);
	}

	@Override
	public void endElement(String namespace, String localname, String type) throws SAXException {
		// Only a name read before the first entry names the track.
		if (type.equals("name") && track.size() == 0) {
			track.setName(actValue);
		} else if (type.equals("startDate")) {
			try {
				// e.g. "Sun Jun 1 10:00:00 GMT+0200 2008"
				start.setTime(new SimpleDateFormat("EEE MMM d HH:mm:ss 'GMT'Z yyyy", Locale.ENGLISH).parse(actValue));
			} catch (Exception e) {
				throw new SAXException("startDate " + actValue, e);
			}
			track.setDate((Calendar) start.clone());
		}
	}

	@Override
	public void characters(char[] ch, int start, int len) {
		actValue += new String(ch, start, len).trim();
	}

	/**
	 * Returns 0 when the attribute is missing or not a number, so absent values and a missing
	 * position read as 0.
	 */
	private static double num(Attributes attrs, String name) {
		try {
			return Double.parseDouble(attrs.getValue(name));
		} catch (Exception e) {
			return 0;
		}
	}
}
