package de.dalvatec.gps;

import de.dalvatec.tour.TrackPoint;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

/**
 * Writes waypoints as GPX file, as GPXWayPtReader reads them.
 */
public class WayPtWriter {

	/**
	 * Writes the waypoints with position and name.
	 * @param waypoints the waypoints as points of a track
	 * @param filename name of the file
	 */
	public static void write(Track waypoints, String filename) throws Exception {
		try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename), "ISO-8859-1"))) {
			bw.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
			bw.newLine();
			bw.write("<gpx version=\"1.1\" creator=\"DalvaTec\" xmlns=\"http://www.topografix.com/GPX/1/1\">");
			bw.newLine();
			for (int i = 0; i < waypoints.size(); i++) {
				TrackPoint wp = waypoints.getTrackPt(i);
				bw.write("<wpt lat=\"" + wp.getLat() + "\" lon=\"" + wp.getLon() + "\"><name><![CDATA[" + wp.getName() + "]]></name></wpt>");
				bw.newLine();
			}
			bw.write("</gpx>");
			bw.newLine();
		}
	}
}
