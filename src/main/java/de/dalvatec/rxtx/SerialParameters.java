/*
 * Holds the settings of one serial connection as plain values: port name, baud rate, incoming and
 * outgoing flow control, data bits, stop bits and parity. The port name and both flow control
 * values can only be read after construction, while baud rate, data bits, stop bits and parity can
 * also be changed through setters.
 */
package de.dalvatec.rxtx;

/**
 * SerialParameters holds the parameters of a serial connection:
 * port name, baud rate, flow control, data bits, stop bits and parity
 * (values as defined by gnu.io.SerialPort).
 */
public class SerialParameters {

	private String portName;
	private int baudRate;
	private int flowControlIn;
	private int flowControlOut;
	private int databits;
	private int stopbits;
	private int parity;

	/**
	 * Stores every argument as given, with no range or null check, so callers must pass values the
	 * serial port accepts.
	 */
	public SerialParameters(String portName, int baudRate, int flowControlIn, int flowControlOut,
			int databits, int stopbits, int parity) {
		this.portName = portName;
		this.baudRate = baudRate;
		this.flowControlIn = flowControlIn;
		this.flowControlOut = flowControlOut;
		this.databits = databits;
		this.stopbits = stopbits;
		this.parity = parity;
	}

	public String getPortName() {
		return portName;
	}

	public int getBaudRate() {
		return baudRate;
	}

	public void setBaudRate(int baudRate) {
		this.baudRate = baudRate;
	}

	public int getFlowControlIn() {
		return flowControlIn;
	}

	public int getFlowControlOut() {
		return flowControlOut;
	}

	public int getDatabits() {
		return databits;
	}

	public void setDatabits(int databits) {
		this.databits = databits;
	}

	public int getStopbits() {
		return stopbits;
	}

	public void setStopbits(int stopbits) {
		this.stopbits = stopbits;
	}

	public int getParity() {
		return parity;
	}

	public void setParity(int parity) {
		this.parity = parity;
	}
}
