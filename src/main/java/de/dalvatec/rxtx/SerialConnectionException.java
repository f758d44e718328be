package de.dalvatec.rxtx;

/**
 * Exception thrown when a serial connection can not be opened or configured,
 * or a read fails. The message starts with "SERIALERROR:" or "SERIALREADERROR:".
 */
public class SerialConnectionException extends Exception {

	private static final long serialVersionUID = 6402913040078061022L;

	public SerialConnectionException(String msg) {
		super(msg);
	}
}
