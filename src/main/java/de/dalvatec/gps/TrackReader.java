package de.dalvatec.gps;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of the track readers. The static methods read a track file
 * with the reader that handles its extension.
 */
public abstract class TrackReader extends DefaultHandler {
	/** comma separated list of the file extensions the reader handles */
	private final String extensions;

	protected TrackReader(String extensions) {
		this.extensions = extensions;
	}

	/**
	 * Reads a track from the given reader.
	 * @param br the reader of the file
	 * @param filename the name of the file
	 * @param args further arguments, e.g. the order of the fields
	 * @return Track
	 */
	public abstract Track read(BufferedReader br, String filename, String[] args) throws Exception;

	/**
	 * Reads a track file (gpx, kml, trk, csv, txt, dat, fit, tcx, crs, slf, pwx, ovl).
	 * @param filename name of the file or http URL
	 * @return the track, or <code>null</code> for a file type no reader handles
	 */
	public static Track read(String filename) throws Exception {
		return read(filename, null);
	}

	/**
	 * Reads a track file (gpx, kml, trk, csv, txt, dat, fit, tcx, crs, slf, pwx, ovl).
	 * @param filename name of the file or http URL
	 * @param args the order of the fields of csv and text files, <code>null</code> for the default order
	 * @return the track, or <code>null</code> for a file type no reader handles
	 */
	public static Track read(String filename, String[] args) throws Exception {
		String ext = filename.substring(filename.lastIndexOf('.') + 1).toLowerCase();
		try (InputStream in = new BufferedInputStream(filename.startsWith("http:") ? new URL(filename).openStream() : new FileInputStream(filename))) {
			if (ext.equals("tcx") || ext.equals("crs")) {
				CRSReaderDH handler = new CRSReaderDH(filename);
				XMLReader reader = XML.makeXMLReader();
				reader.setContentHandler(handler);
				reader.parse(new InputSource(in));
				Track track = handler.getTrack(0);
				track.setMode(ext.equals("tcx") ? Track.TrackMode.TCX : Track.TrackMode.CRS);
				return track;
			}
			for (TrackReader reader : new TrackReader[] {new GPXReader(), new KMLReader(), new TRKReader(),
					new CSVReader(), new TextReader(), new FITReader(), new SLFTrackReader(), new PWXReader(), new OVLReader()}) {
				if (Arrays.asList(reader.extensions.split(",")).contains(ext)) {
					// gpx and kml in the encoding they declare, else ISO-8859-1: it keeps every byte, see CSVReader
					String charset = ext.equals("gpx") || ext.equals("kml") ? xmlEncoding(in) : "ISO-8859-1";
					return reader.read(new BufferedReader(new InputStreamReader(in, charset)), filename, args);
				}
			}
		}
		return null;
	}

	/** @return the encoding the XML declaration at the start of the stream names, UTF-8 without one */
	private static String xmlEncoding(InputStream in) throws IOException {
		byte[] head = new byte[200];
		in.mark(head.length);
		int n = Math.max(in.read(head), 0);
		in.reset();
		Matcher m = Pattern.compile("^\\s*<\\?xml[^>]*encoding\\s*=\\s*[\"']([^\"']+)").matcher(new String(head, 0, n, "ISO-8859-1"));
		return m.find() ? m.group(1) : "UTF-8";
	}
}
