/*
 * Abstract description of a cycle-computer model. Subclass constructors fill the package-private
 * fields with fixed constants: identity, file extension, serial start sequence and memory layout.
 * Subclasses also implement the abstract decoders, which turn raw memory words into settings,
 * dates, modes and per-record increments. Callers read the constants through the getters and pass
 * raw words to the decoders. The base class holds no logic of its own, so every value depends on
 * which subclass was built.
 */
package de.dalvatec.device;

import de.dalvatec.rxtx.SerialParameters;

import java.util.Calendar;
import java.util.LinkedHashMap;

public abstract class CCDevice {

	int ccDeviceId;
	int ccOffsetDeviceId;
	String ccDeviceName;
	String ccDeviceManufacturer;
	String fileExtension;
	boolean canReadFromDevice;
	boolean automaticReadFromDevice;
	int startSequenceSize;
	byte[] startSequence;
	int rawDataSize;
	int startCommandSerialTransfer;
	/**
	 * No getter exposes this; CCDeviceCM4XXM fills it in its constructor by calling getPortParams.
	 */
	SerialParameters portParams;
	int offsetTourDataStart;
	int recordLength;
	int numberOfDatasets;
	int lengthOfMemory;
	

	/**
	 * Leaves every field at its Java default (0, false, null) until a subclass constructor assigns
	 * it.
	 */
	public CCDevice() {

	}

	public CCDevice(String ccDeviceName) {
		this.ccDeviceName = ccDeviceName;
	}

	public boolean isAutomaticReadFromDevice() {
		return automaticReadFromDevice;
	}

	public boolean isCanReadFromDevice() {
		return canReadFromDevice;
	}

	public int getCcDeviceId() {
		return ccDeviceId;
	}

	public String getCcDeviceName() {
		return ccDeviceName;
	}

	public void setCcDeviceName(String ccDeviceName) {
		this.ccDeviceName = ccDeviceName;
	}

	public String getFileExtension() {
		return fileExtension;
	}

	public int getRawDataSize() {
		return rawDataSize;
	}

	public int getStartCommandSerialTransfer() {
		return startCommandSerialTransfer;
	}

	public byte[] getStartSequence() {
		return startSequence;
	}

	public int getCcOffsetDeviceId() {
		return ccOffsetDeviceId;
	}

	public int getStartSequenceSize() {
		return startSequenceSize;
	}

	public String getCcDeviceManufacturer() {
		return ccDeviceManufacturer;
	}

	public abstract SerialParameters getPortParams(String port);

	public abstract boolean validateRawData(String fileName);

	public abstract LinkedHashMap<String, CCSetting> getSettings(int[] data);

	public abstract int getIncPulse(int val);

	public abstract int getIncDist(int val);

	public abstract int getIncAlt(int val);

	public abstract int getStartPulse(int val);

	public abstract int getStartAltimeter(int val);

	public abstract String getDefaultMode();

	public abstract String getMode(int val);

	public abstract int getMonth(int val);

	/**
	 * In CCDeviceCM4XXM the year is used as given, while date and time each pack two fields into
	 * one int that the implementation splits by bytes.
	 */
	public abstract Calendar getDate(int year, int date, int time);

	public abstract int getMark(int val);

	public abstract int getCadence(int val);

	public abstract int getBalanceTime(int val);

	public abstract int getTemperature(int val);

	public abstract int getInterval(int val);

	public int getOffsetTourDataStart() {
		return offsetTourDataStart;
	}

	public int getRecordLength() {
		return recordLength;
	}

	public int getNumberOfDatasets() {
		return numberOfDatasets;
	}

	public int getLengthOfMemory() {
		return lengthOfMemory;
	}
	
}
