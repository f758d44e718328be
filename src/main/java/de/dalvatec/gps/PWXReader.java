/*
 * Parses a pwx stream with SAX callbacks on this handler and turns each sample element into one
 * TrackPoint. read() resets the shared fields, startElement clears the text buffer, and characters
 * appends to it. endElement then stores a sample value, sets the start time or the name, or closes
 * a sample. Each point's time is its offset from the last start read, so the workout time must
 * come before the samples.
 */
package de.dalvatec.gps;

import de.dalvatec.tour.TrackPoint;
import de.dalvatec.util.Utils;

import java.io.BufferedReader;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Reads TrainingPeaks pwx files: the start time of the workout and its samples
 * (timeoffset in s, hr, spd in m/s, pwr, cad, dist in m, alt in m, lat, lon, temp).
 */
public class PWXReader extends TrackReader {

	private Track track;
	private String actValue;
	private Calendar start;
	/**
	 * Values of the open sample by element name. It is null outside a sample, which is how
	 * endElement tells sample values from header elements such as time.
	 */
	private Map<String, Double> sample;

	public PWXReader() {
		super("pwx");
	}

	@Override
	public Track read(BufferedReader br, String filename, String[] args) throws Exception {
		track = new Track();
		start = Calendar.getInstance(Locale.GERMANY);
		sample = null;
		XMLReader reader = XML.makeXMLReader();
		reader.setContentHandler(this);
		reader.parse(new InputSource(br));
		return track;
	}

	@Override
	public void startElement(String ns, String localname, String type, Attributes attrs) {
		actValue = "";
		if (type.equals("sample"))
			sample = new HashMap<String, Double>();
	}

	@Override
	public void endElement(String namespace, String localname, String type) throws SAXException {
		if (type.equals("sample")) {
			Calendar date = (Calendar) start.clone();
			// Seconds to milliseconds: 12.5 s adds 12500 ms. A missing offset counts as 0.
			date.add(Calendar.MILLISECOND, (int) Math.round(num("timeoffset") * 1000));
			// Speed in m/s times 3.6 gives km/h, so 5 m/s becomes 18 km/h.
			TrackPoint tp = new TrackPoint(0, (int) Math.round(num("dist")), (int) Math.round(num("alt")), 0.0d, (int) num("hr"),
					num("spd") * 3.6, (int) num("pwr"), (int) num("cad"), (int) num("temp"));
			tp.setGeoData(num("lat"), num("lon"));
			tp.setDate(date);
			// Seconds since midnight of the point's clock time: 10:00:12 gives 36012.
			tp.setTime(date.get(Calendar.HOUR_OF_DAY) * 3600 + date.get(Calendar.MINUTE) * 60 + date.get(Calendar.SECOND));
			track.addTrackPt(tp);
			sample = null;
		} else if (sample != null) {
			try {
				sample.put(type, Double.valueOf(actValue));
			} catch (NumberFormatException e) {
				// value not a number, leave it out
			}
		} else if (type.equals("time")) {
			try {
				// local time of the start, e.g. 2008-06-01T10:00:00
				start = Utils.convertUTC(actValue);
			} catch (Exception e) {
				throw new SAXException("time " + actValue, e);
			}
			track.setDate((Calendar) start.clone());
		} else if (type.equals("title")) {
			track.setName(actValue);
		}
	}

	@Override
	public void characters(char[] ch, int start, int len) {
		actValue += new String(ch, start, len).trim();
	}

	/**
	 * Returns 0 for a value the sample lacks or that was not a number.
	 */
	private double num(String name) {
		Double value = sample.get(name);
		return value == null ? 0 : value;
	}
}
