package de.dalvatec.gps;

import de.dalvatec.tour.TrackPoint;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;

/**
 * Base of the track writers; writes KML itself. The static methods write a track
 * with the writer that handles the extension of the file.
 */
public class TrackWriter {
	/** comma separated list of the file extensions the writer handles */
	private final String extensions;

	protected TrackWriter(String extensions) {
		this.extensions = extensions;
	}

	/**
	 * Writes a track file (gpx, tcx, crs, txt, dat, kml).
	 * @param track the track
	 * @param filename name of the file
	 */
	public static void write(Track track, String filename) throws Exception {
		write(track, filename, null);
	}

	/**
	 * Writes a track file (gpx, tcx, crs, txt, dat, kml).
	 * @param track the track
	 * @param filename name of the file
	 * @param args further arguments of the writer, e.g. "rte" or "crs"
	 */
	public static void write(Track track, String filename, String[] args) throws Exception {
		String ext = filename.substring(filename.lastIndexOf('.') + 1).toLowerCase();
		for (TrackWriter writer : new TrackWriter[] {new GPXWriter(), new TCXWriter(), new TextWriter(), new TrackWriter("kml")}) {
			if (Arrays.asList(writer.extensions.split(",")).contains(ext)) {
				try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename), "ISO-8859-1"))) {
					writer.write(bw, track, filename, args);
				}
				return;
			}
		}
		throw new IOException("Unknown track format: " + filename);
	}

	/**
	 * Writes the track as KML line string; the subclasses write their own formats.
	 * @param bw the writer of the file
	 * @param track the track
	 * @param filename the name of the file
	 * @param args further arguments
	 */
	public void write(BufferedWriter bw, Track track, String filename, String[] args) throws Exception {
		bw.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
		bw.newLine();
		bw.write("<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><Placemark><name><![CDATA[" + track.getName()
				+ "]]></name><LineString><coordinates>");
		for (int i = 0; i < track.size(); i++) {
			TrackPoint tp = track.getTrackPt(i);
			// points without a position are not written
			if (tp.getLat() != 0 && tp.getLon() != 0)
				bw.write(tp.getLon() + "," + tp.getLat() + "," + tp.getAlt() + " ");
		}
		bw.write("</coordinates></LineString></Placemark></Document></kml>");
		bw.newLine();
	}
}
