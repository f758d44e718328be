package de.dalvatec.gps;

import java.io.BufferedReader;
import java.util.Calendar;
import java.util.Locale;

/**
 * Reads ASCII overlay files (ovl of the TOP50 maps): the numbered points
 * XKoordN (longitude) and YKoordN (latitude) of the line symbols, in the
 * order of the [Symbol n] sections. Overlays carry neither altitude nor time.
 */
public class OVLReader extends TrackReader {

	public OVLReader() {
		super("ovl");
	}

	@Override
	public Track read(BufferedReader br, String filename, String[] args) throws Exception {
		Track track = new Track();
		track.setMode(Track.TrackMode.OVL);
		Calendar noTime = Calendar.getInstance(Locale.GERMANY);
		noTime.setTimeInMillis(0);
		String str, lon = null;
		while ((str = br.readLine()) != null) {
			str = str.trim();
			if (str.matches("XKoord\\d+=.*")) {
				lon = str.substring(str.indexOf('=') + 1).trim().replace(',', '.');
			} else if (str.matches("YKoord\\d+=.*") && lon != null) {
				track.addTrackPt(str.substring(str.indexOf('=') + 1).trim().replace(',', '.'), lon, "0", noTime);
				lon = null;
			}
		}
		return track;
	}
}
