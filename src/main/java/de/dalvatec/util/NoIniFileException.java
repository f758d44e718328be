package de.dalvatec.util;

/**
 * Thrown when an ini file does not exist or cannot be accessed.
 * 
 */
public class NoIniFileException extends Exception {

	private static final long serialVersionUID = -2769412377925093437L;

	public NoIniFileException(String message) {
		super(message);
	}
}
