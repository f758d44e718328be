/*
 * Describes the CM4XXM model. The constructor fixes its identity, serial parameters and memory
 * layout, and validateRawData checks a saved dump file. getSettings pulls totals and pointer cells
 * out of the memory word array. The remaining methods decode single record words by splitting them
 * into high and low bytes or bit fields; each works only on its arguments.
 */
package de.dalvatec.device;

import de.dalvatec.rxtx.SerialParameters;
import de.dalvatec.util.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.LinkedHashMap;

public class CCDeviceCM4XXM extends CCDevice {

	private static final byte RAW_HARDWARE_ID = 0x00;

	public CCDeviceCM4XXM() {
		this.ccDeviceId = 0xb723;
		this.ccOffsetDeviceId = 0x81;
		this.ccDeviceName = "CM4XXM";
		this.ccDeviceManufacturer = "CicloSport\u00AE";
		this.fileExtension = "dat";
		this.canReadFromDevice = true;
		this.automaticReadFromDevice = false;
		this.startSequenceSize = 6;
		this.startSequence = new byte[this.startSequenceSize];
		this.rawDataSize = 0x1400A;
		this.startCommandSerialTransfer = 0x0;
		this.offsetTourDataStart = 0x99;
		this.recordLength = 0x10;
		this.numberOfDatasets = 2029;
		// 2029 records of 16 bytes, counted as 8 words each, plus 0x99 header words: 2029*8 + 153
		// = 16385.
		this.lengthOfMemory = this.numberOfDatasets * this.recordLength / 2 + this.offsetTourDataStart;
		// Runs the overridden getPortParams with an empty port name, so the stored parameters
		// carry no port.
		this.portParams = getPortParams("");
	}

	public CCDeviceCM4XXM(String ccDeviceName) {
		this();
		this.ccDeviceName = ccDeviceName;
	}

	@Override
	public SerialParameters getPortParams(String port) {
		// FIXME which values???
		SerialParameters portParams = new SerialParameters(port, 9600, 0, 0, 8, 1, 0);
		return portParams;
	}

	@Override
	public boolean validateRawData(String fileName) {
		boolean fileValid = false;
		BufferedInputStream fis = null;
		try {
			byte[] buf = new byte[5];
			File file = new File(fileName);
			fis = new BufferedInputStream(new FileInputStream(file));
			
			// parse header of data file
			fis.read(buf);
			// The first four bytes must spell AFRO, ignoring case, and the fifth byte is the
			// hardware id.
			String fileType = new String(buf, 0, 4);
			if (!("AFRO".equalsIgnoreCase(fileType))) {
				return false;
			}
			byte fileVersion = buf[4];
			// hardware id must be 0x00
			if (fileVersion != RAW_HARDWARE_ID) {
				return false;
			}

			// calculate checksum of 16 bit data words
			int checkSum = 0;
			int hexVal = 0;
			// Each further 5-byte chunk starts with four hex digits. The sum is updated before the
			// new value is parsed, so the last word stays out of it and is compared against the
			// sum of all earlier words modulo 0x10000; for example 0001, 0002, 0003 passes because
			// 1 + 2 = 3.
			while (fis.read(buf) != -1) {
				checkSum = (checkSum + hexVal) & 0x0000FFFF;
				hexVal = Integer.parseInt(new String(buf, 0, 4), 16);
			}
			if (!(checkSum == hexVal)) {
				return false;
			}
			fileValid = true;
		} catch (NumberFormatException nfe) {
			// no hex data
			fileValid = false;
		} catch (FileNotFoundException fex) {
			fileValid = false;
		} catch (Exception e) {
			// Any other failure is printed and leaves fileValid false.
			e.printStackTrace();
		} finally {
			// Runs after the early returns too, so an opened stream is closed on every path.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return fileValid;
	}

	/*
	 * data[] Organisation
	 * $82   - wheel perimeter
	 * $83   - wheel2 perimeter
	 * $85   - Home-Altitude in m
	 * $86   - user weight in kg
	 * $8B   - next free memory cell
	 * $8C   - last DD record cell
	 * $8D/E - Total height gain in m
	 * $93/4 - Total distance in km
	 * $95-8 - Total time
	 * tour data starts at 0x99
	 */
	@Override
	public LinkedHashMap<String, CCSetting> getSettings(int[] data) {
		LinkedHashMap<String, CCSetting> settings = new LinkedHashMap<String, CCSetting>(21);
		settings.put("ccDevWheelperimeter", new CCSetting("ccDevWheelperimeter", data[0x82], String
				.valueOf(data[0x82]), "mm"));
		settings.put("ccDevWheelperimeter2", new CCSetting("ccDevWheelperimeter2", data[0x83], String
				.valueOf(data[0x83]), "mm"));
		settings.put("ccDevWeight", new CCSetting("ccDevWeight", data[0x86], String
				.valueOf(data[0x86]), "kg"));
		int homeAlt = 0;
		homeAlt = data[0x85];
		settings.put("ccDevHomeAlt", new CCSetting("ccDevHomeAlt", homeAlt, String
				.valueOf(homeAlt), "m"));
		int odoMeter = 0;
		int odoMeter2 = 0;
		// The stored totals are kilometres, and multiplying by 1000 gives metres.
		odoMeter = data[0x93] * 1000;
		odoMeter2 = data[0x94] * 1000;
		settings.put("ccDevTotalDist", new CCSetting("ccDevTotalDist", odoMeter, String
				.valueOf(odoMeter), "m"));
		settings.put("ccDevTotalDist2", new CCSetting("ccDevTotalDist2", odoMeter2, String
				.valueOf(odoMeter2), "m"));
		settings.put("ccDevTotalHeightGain", new CCSetting("ccDevTotalHeightGain", data[0x8D], String
				.valueOf(data[0x8D]), "m"));
		settings.put("ccDevTotalHeightGain2", new CCSetting("ccDevTotalHeightGain2", data[0x8E], String
				.valueOf(data[0x8E]), "m"));
		// Four bytes pass through Utils.hexstr2int and are weighted as hundreds of hours, hours,
		// minutes and seconds: results 1, 2, 30, 15 give 360000 + 7200 + 1800 + 15 = 369015
		// seconds. The second total reads cells 0x98 and 0x96 the same way.
		int totTime = Utils.hexstr2int(data[0x97] % 0x100) * 100 * 60 * 60;
		totTime += Utils.hexstr2int(data[0x97] / 0x100) * 60 * 60;
		totTime += Utils.hexstr2int(data[0x95] / 0x100) * 60;
		totTime += Utils.hexstr2int(data[0x95] % 0x100);
		settings.put("ccDevTotalTime", new CCSetting("ccDevTotalTime", totTime, Utils.formatTmSec(totTime),
				"[hhh:mm:ss]"));
		totTime = Utils.hexstr2int(data[0x98] % 0x100) * 100 * 60 * 60;
		totTime += Utils.hexstr2int(data[0x98] / 0x100) * 60 * 60;
		totTime += Utils.hexstr2int(data[0x96] / 0x100) * 60;
		totTime += Utils.hexstr2int(data[0x96] % 0x100);
		settings.put("ccDevTotalTime2", new CCSetting("ccDevTotalTime2", totTime, Utils.formatTmSec(totTime),
				"[hhh:mm:ss]"));
		// iCC
		int nextFreeMemoryCell = 0;
		// Halving, adding one and removing 0x4000 when the result exceeds it maps 0x8002 to 2 and
		// 0x0010 to 9.
		if (((data[0x8B] / 2) + 1) > 0x4000) {
			nextFreeMemoryCell = (data[0x8B] / 2) + 1 - 0x4000;
		} else {
			nextFreeMemoryCell = (data[0x8B] / 2) + 1;
		}
		int lastDDRecordCell = 0;
		if (((data[0x8C] / 2) + 1) > 0x4000) {
			lastDDRecordCell = (data[0x8C] / 2) + 1 - 0x4000;
		} else {
			lastDDRecordCell = (data[0x8C] / 2) + 1;
		}

		// Both pointer cells are shown as uppercase hex with an empty unit.
		settings.put("iccDevLastDDRecordCell", new CCSetting("iccDevLastDDRecordCell", lastDDRecordCell, Integer
				.toString(lastDDRecordCell, 16).toUpperCase(), ""));
		settings.put("iccDevNextFreeMemoryCell", new CCSetting("iccDevNextFreeMemoryCell", nextFreeMemoryCell, Integer
				.toString(nextFreeMemoryCell, 16).toUpperCase(), ""));
		return settings;
	}

	@Override
	public int getIncPulse(int val) {
		// Always zero, whatever the argument.
		int incPulse = 0;
		return incPulse;
	}

	@Override
	public int getIncDist(int val) {
		// Low six bits times ten, so 0x25 gives 370.
		int incDist = (val & 0x3f) * 10;
		return incDist;
	}

	@Override
	public int getIncAlt(int val) {
		int incAlt = 0;
		// Bits 6 to 11 form a 6-bit signed step with bit 11 as its sign, and the OR with
		// 0xffffffc0 sign-extends it, so field 0x3F gives -1. Beyond 16 in either direction each
		// further step counts seven: field 20 gives 16 + 4*7 = 44, and field 0x20 gives -16 +
		// (-16)*7 = -128.
		if ((val & 0x800) != 0) {
			incAlt = ((0xffffffc0) | (((val & 0xfc0)) >> 6));
			if (incAlt < -16) {
				incAlt = -16 + (incAlt + 16) * 7;
			}
		} else {
			incAlt = ((val & 0xfc0) >> 6);
			if (incAlt > 16) {
				incAlt = 16 + (incAlt - 16) * 7;
			}
		}
		return incAlt;
	}

	@Override
	public int getStartPulse(int val) {
		return val;
	}

	@Override
	public int getStartAltimeter(int val) {
		// Casting to short sign-extends the low 16 bits, so 0xFFF6 gives -10.
		return (short) val;
	}

	@Override
	public String getDefaultMode() {
		return "Bike1";
	}

	@Override
	public String getMode(int val) {
		String mode = "?";
		// The high byte selects the mode. Codes not listed yield "?", and two different codes both
		// map to Run.
		int modeVal = val / 256;
		switch (modeVal) {
		case 0x0e: // dec 14
			mode = "Run";
			break;
		case 0x2e: // dec 46
			mode = "Bike2";
			break;
		case 0x3e: // dec 62
			mode = "Bike1";
			break;
		case 0x81: // dec 129
			mode = "Run";
			break;
		case 0x91: // dec 145
			mode = "Ski";
			break;
		case 0xA1: // dec 161
			mode = "Bike";
			break;
		case 0xB1: // dec 177
			mode = "Ski/Bike";
			break;
		}
		return mode;
	}

	@Override
	public int getMonth(int val) {
		int month = Utils.hexstr2int(val / 256);
		return month;
	}

	@Override
	public Calendar getDate(int year, int date, int time) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		// The date word's high byte is the month, lowered by one for Calendar's zero-based months,
		// and its low byte is the day; the time word splits into hour and minute. The earlier
		// clear() leaves seconds and milliseconds at zero.
		cal.set(year, Utils.hexstr2int(date / 256) - 1, Utils.hexstr2int(date % 256), Utils.hexstr2int(time / 256),
				Utils.hexstr2int(time % 256));
		return cal;
	}

	@Override
	public int getMark(int val) {
		int mark = (val / 256);
		return mark;
	}

	@Override
	public int getCadence(int val) {
		return (val % 256);
	}

	@Override
	public int getBalanceTime(int val) {
		return (val / 256);
	}

	@Override
	public int getTemperature(int val) {
		return Utils.sign(val / 256);
	}

	@Override
	public int getInterval(int val) {
		// Returns 20, whatever the argument.
		int interval = 20;
		return interval;
	}

}
