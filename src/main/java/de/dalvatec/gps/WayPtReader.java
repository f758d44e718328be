package de.dalvatec.gps;

import java.io.BufferedReader;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of the waypoint readers; they return the waypoints as points of a track.
 */
public abstract class WayPtReader extends DefaultHandler {
	/** comma separated list of the file extensions the reader handles */
	protected final String extensions;

	protected WayPtReader(String extensions) {
		this.extensions = extensions;
	}

	/**
	 * Reads the waypoints from the given reader.
	 * @param br the reader of the file
	 * @param filename the name of the file
	 * @param args further arguments
	 * @return Track whose points are the waypoints
	 */
	public abstract Track read(BufferedReader br, String filename, String[] args) throws Exception;
}
