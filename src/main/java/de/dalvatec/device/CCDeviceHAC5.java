/*
 * Describes one cycle computer model as a CCDevice subclass. The constructors fill the inherited
 * fields that set the serial transfer, the memory layout and the naming. validateRawData checks a
 * dump file's header and its trailing 16-bit checksum. getSettings turns an array of 16-bit words
 * into named settings. The remaining get methods each decode one bit field or byte of a single
 * record word.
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

public class CCDeviceHAC5 extends CCDevice {

	/**
	 * Compared with the fifth header byte in validateRawData; a file whose byte differs is
	 * rejected even when its signature matches.
	 */
	private static final byte RAW_HARDWARE_ID = 0x03;
	
	public CCDeviceHAC5() {
		ccDeviceId 		= 0x4F42;
		ccOffsetDeviceId = 0x386;
		ccDeviceName = "HAC5";
		ccDeviceManufacturer = "CicloSport\u00AE";
		fileExtension = "dat";
		canReadFromDevice = true;
		automaticReadFromDevice = true;
		
		startSequenceSize = 6;
		startSequence = new byte[startSequenceSize];
		rawDataSize = 65544;
		startCommandSerialTransfer = 0xD8;

		offsetTourDataStart = 0x0400;
		recordLength = 16;
		numberOfDatasets = 3968;
		// Works out to 0x0400 + 3968 * 8 = 1024 + 31744 = 32768.
		lengthOfMemory = offsetTourDataStart + numberOfDatasets * 8;
		
		// Default serial settings are built with an empty port name at construction time.
		portParams = getPortParams("");
	}
	
	/**
	 * Chains to the no-argument constructor so every layout field is set first, then replaces only
	 * the display name.
	 */
	public CCDeviceHAC5(String deviceName) {
		this();
		this.ccDeviceName = deviceName;
	}
	
	@Override
	public SerialParameters getPortParams(String portName) {
		// Builds new parameters on every call with 4800 baud and the given port name; the other
		// positional values are interpreted by SerialParameters.
		SerialParameters params = new SerialParameters(portName,
			       4800,
			       0,
			       0,
			       8,
			       1,
			       0);
		return params;
	}


	@Override
	public boolean validateRawData(String fileName) {
		boolean isValid = false;
		BufferedInputStream in = null;
		try {
			byte[] bufferHeader = new byte[6];
			byte[] bufferData = new byte[2];
			File f = new File(fileName);
			in = new BufferedInputStream(new FileInputStream(f));
			
			// Only bytes 0 to 4 of the header are inspected below; byte 5 is read just to move the
			// stream to the first data word.
			in.read(bufferHeader);
			
			// check ob der Header von diesem Device ist
			if(!"AFRO".equalsIgnoreCase((new String(bufferHeader,0,4))))
				return false;
			// timercomputer typ prüfen; nicht unbedingt nötig
			if(bufferHeader[4]!=RAW_HARDWARE_ID)
				return false;
		
			// dateiprüfsumme berechnen; das letzte Datenwort ist die gespeicherte Prüfsumme
			int fileChecksum = 0;
			// tmp lags one word behind: each pass adds the previous word before reading the next.
			// So the sum covers every word except the last, and tmp ends as that last word. Words
			// 1, 2, 3 give 3 == 3, which is valid. A file with only the header gives 0 == 0.
			int tmp = 0;
			while( in.read(bufferData) != -1){
				fileChecksum += tmp;
				// Keeps the running sum to 16 bits, matching the width of the stored checksum
				// word.
				fileChecksum &= 0x0000ffff;
				// Words are little-endian: bytes 0x34, 0x12 give 0x1234.
				tmp = ((bufferData[0] & 0x000000ff) << 0 ) + ((bufferData[1] & 0x000000ff) << 8);
			}
			
			// prüfsumme vergleichen
			if(fileChecksum == tmp)
				isValid = true;

		} catch (NumberFormatException nfe){ // false		
		} catch (FileNotFoundException e) { // false
		} catch (Exception e){ // false
			// Any other failure is printed and the method still returns false.
			e.printStackTrace();
		} finally {
			// Runs also on the early return-false paths, so the stream is closed whenever it was
			// opened.
			if (in != null) 
				try{
					in.close();
				} catch (IOException e) { e.printStackTrace(); 	}
		}
		return isValid;
	}

	
	@Override
	public LinkedHashMap<String, CCSetting> getSettings(int[] data) {
		LinkedHashMap<String, CCSetting> settings = new LinkedHashMap<String, CCSetting>(21);
		settings.put("ccDevWheelperimeter", new CCSetting("ccDevWheelperimeter", data[0x43],String.valueOf(data[0x43]) , "mm"));
		settings.put("ccDevWheelperimeter2", new CCSetting("ccDevWheelperimeter2", data[0x103],String.valueOf(data[0x103]) , "mm"));
		// Sex is the low nibble of the low byte of word 0x0d; 0 means female and any other value
		// means male. The high byte of the same word is read as fitness below.
		settings.put("ccDevBikerSex", new CCSetting("ccDevBikerSex", ((data[0x0d]%256)&0x000F),(((data[0x0d]%256)&0x000F)==0?"female":"male") , ""));
		settings.put("ccDevBikerWeight", new CCSetting("ccDevBikerWeight", data[0x0c]/256,String.valueOf(data[0x0c]/256) , "kg"));
		// The high byte stores 108 minus the age: 0x4600 gives 70, so the age is 38.
		settings.put("ccDevBikerAge", new CCSetting("ccDevBikerAge", 108-(data[0x0b]/256),String.valueOf(108-(data[0x0b]/256)) , "a"));
		settings.put("ccDevBikerFitness", new CCSetting("ccDevBikerFitness", data[0x0d]/256,String.valueOf(data[0x0d]/256) , ""));
		// Each total is a 32-bit value built from a low word plus the following word shifted left
		// by 16. A low word of 0xFFFF counts as unset and yields 0. For example, 0x1234 and 0x0001
		// give 0x11234 = 70196.
		int eCal=(data[0x1CA]==0xFFFF?0:data[0x1CA]+(data[0x1CB]<<16)); // total energy consumption
					settings.put("ccDevBikerEnergyConsumption", new CCSetting("ccDevBikerEnergyConsumption", eCal,
				Integer.toString(eCal), "kcal"));
		eCal=(data[0x1D4]==0xFFFF?0:data[0x1D4]+(data[0x1D5]<<16)); // total energy consumption Bike2
					settings.put("ccDevBikerEnergyConsumption2", new CCSetting("ccDevBikerEnergyConsumption2", eCal,
				Integer.toString(eCal), "kcal"));
		eCal=(data[0x1DE]==0xFFFF?0:data[0x1DE]+(data[0x1DF]<<16)); // total energy consumption RDS
					settings.put("ccDevBikerEnergyConsumptionRDS", new CCSetting("ccDevBikerEnergyConsumptionRDS", eCal,
				Integer.toString(eCal), "kcal"));
		// homealt dummie
		int homeAlt=0; // home altitude (or altitude offset)
		// Always 0; no word from data is read for it.
		settings.put("ccDevHomeAlt", new CCSetting("ccDevHomeAlt", homeAlt,Integer.toString(homeAlt), "m"));
		settings.put("ccDev1stUpperPulseLimit", new CCSetting("ccDev1stUpperPulseLimit", data[0x0e]/256,String.valueOf(data[0x0e]/256) , "bpm"));
		settings.put("ccDev1stLowerPulseLimit",new CCSetting("ccDev1stLowerPulseLimit", (data[0x0e]%256),String.valueOf((data[0x0e]%256)) , "bpm"));
		settings.put("ccDev2ndUpperPulseLimit",new CCSetting("ccDev2ndUpperPulseLimit", data[0x0f]/256,String.valueOf(data[0x0f]/256) , "bpm"));
		settings.put("ccDev2ndLowerPulseLimit",new CCSetting("ccDev2ndLowerPulseLimit", (data[0x0f]%256),String.valueOf((data[0x0f]%256)) , "bpm"));
		// The high byte holds minutes and the low byte seconds: 0x0A1E gives 10 * 60 + 30 = 630.
		settings.put("ccDevCountdown1",
				new CCSetting("ccDevCountdown1",
						data[0x10]/256*60+(data[0x10]%256),
				Utils.pad(data[0x10]/256,2,10) + ":" + Utils.pad(data[0x10]%256,2,10), "[mm:ss]"));
		int tDist=0;// total distance
		int tDist2=0;// total distance Mode "Bike2"
		int tDistRDS=0;// total distance Mode "RDS"
		tDist = (data[0x1C4] == 0xFFFF ? 0 : data[0x1C4]+(data[0x1C5]<<16)); 
		tDist2 =(data[0x1CE] == 0xFFFF ? 0 :  data[0x1CE]+(data[0x1CF]<<16)); 
		tDistRDS =(data[0x1D8] == 0xFFFF ? 0 :  data[0x1D8]+(data[0x1D9]<<16)); 
		settings.put("ccDevTotalDist", new CCSetting("ccDevTotalDist",tDist,	Integer.toString(tDist), "m"));
		settings.put("ccDevTotalDist2", new CCSetting("ccDevTotalDist2",tDist2,	Integer.toString(tDist2), "m"));
		settings.put("ccDevTotalDistRDS", new CCSetting("ccDevTotalDistRDS",tDistRDS,	Integer.toString(tDistRDS), "m"));
		int tImp=(data[0x1C6] == 0xFFFF ? 0 : data[0x1C6]+(data[0x1C7]<<16));// total height gain
		settings.put("ccDevTotalHeightGain", new CCSetting("ccDevTotalHeightGain",tImp,Integer.toString(tImp),"m"));
		tImp=(data[0x1C8] == 0xFFFF ? 0 : data[0x1C8]+(data[0x1C9]<<16));// total height loss
		settings.put("ccDevTotalHeightLoss", new CCSetting("ccDevTotalHeightLoss",tImp,Integer.toString(tImp),"m"));
		tImp=(data[0x1D0] == 0xFFFF ? 0 : data[0x1D0]+(data[0x1D1]<<16));// total height gain Modus Bike2
		settings.put("ccDevTotalHeightGain2", new CCSetting("ccDevTotalHeightGain2",tImp,Integer.toString(tImp),"m"));
		tImp=(data[0x1D2] == 0xFFFF ? 0 : data[0x1D2]+(data[0x1D3]<<16));// total height loss Modus Bike2
		settings.put("ccDevTotalHeightLoss2", new CCSetting("ccDevTotalHeightLoss2",tImp,Integer.toString(tImp),"m"));
		tImp=(data[0x1DA] == 0xFFFF ? 0 : data[0x1DA]+(data[0x1DB]<<16));// total height gain Modus "RDS"
		settings.put("ccDevTotalHeightGainRDS", new CCSetting("ccDevTotalHeightGainRDS",tImp,Integer.toString(tImp),"m"));
		tImp=(data[0x1DC] == 0xFFFF ? 0 : data[0x1DC]+(data[0x1DD]<<16));// total height loss Modus "RDS"
		settings.put("ccDevTotalHeightLossRDS", new CCSetting("ccDevTotalHeightLossRDS",tImp,Integer.toString(tImp),"m"));
		int tTime=0;// total time
		int tTime2=0;// total time Mode 2
		int tTimeRDS=0;// total time Mode RDS
		tTime = (data[0x1C2] == 0xFFFF ? 0 : ((int) data[0x1c2]+(int) (data[0x1c3]<<16))); 
		settings.put("ccDevTotalTime", new CCSetting("ccDevTotalTime",tTime,Utils.formatTmSec(tTime),"[hhh:mm:ss]"));
		tTime2 = (data[0x1CC] == 0xFFFF ? 0 : ((int) data[0x1cc]+(int) (data[0x1cd]<<16))); 
		settings.put("ccDevTotalTime2", new CCSetting("ccDevTotalTime2",tTime2,Utils.formatTmSec(tTime2),"[hhh:mm:ss]"));
		tTimeRDS = (data[0x1D6] == 0xFFFF ? 0 : ((int) data[0x1D6]+(int) (data[0x1D7]<<16))); 
		settings.put("ccDevTotalTimeRDS", new CCSetting("ccDevTotalTimeRDS",tTimeRDS,Utils.formatTmSec(tTimeRDS),"[hhh:mm:ss]"));
		// Word 449 (0x1C1) is halved and shown as uppercase hex: 0x0800 becomes "400".
		int nextFreeMemoryCell=data[449]/2;
		// Major and minor are stored in separate words: 2 and 15 give the number 215.
		settings.put("ccDevFirmware",new CCSetting("ccDevFirmware",
				data[0x04]*100+data[0x05],
				Utils.pad(data[0x04],2)+ "."+Utils.pad(data[0x05],2),""));
		settings.put("iccDevNextFreeMemoryCell",new CCSetting("iccDevNextFreeMemoryCell",
				nextFreeMemoryCell,
				Integer.toString(nextFreeMemoryCell,16).toUpperCase(),""));
		return settings;
	}
	
	@Override
	public int getIncPulse(int value) {
		// Bits 12 to 15 form a signed 4-bit value. When bit 15 is set, OR with -8 sign-extends it:
		// 0xF000 gives -1 and 0x9000 gives -7. The range is -8 to 7.
		int retVal = (((value & 0x8000) == 0 ? 0 : -8))|((value & 0xF000) >> 12);
		return retVal;
	}
	
	@Override
	public int getIncDist(int value) {
		// The low six bits count steps of 10, so 0x3F gives 630.
		int retVal = (((value & 0x003F)))*10;
		return retVal;
		}
	

	@Override
	public int getIncAlt(int value) {
		int incAlt = 0;
		// Bits 6 to 11 form a signed 6-bit value with bit 11 as its sign. OR with 0xFFFFFFC0
		// sign-extends it, since >> binds tighter than |.
		if ((value & 0x0800) != 0) {
			incAlt = (0xFFFFFFC0|(value & 0x0FC0)>>6);
			if (incAlt < -16){
				// A field of 0x20 gives -32, so -16 + (-16 * 7) = -128. The overall range is -128
				// to 121 (field 31 gives 16 + 15 * 7).
				incAlt = -16+((incAlt+16)*7);// Schritte jenseits von -16 zählen siebenfach
			}
		}else {
			incAlt = ((value & 0x0FC0)>>6);
			if (incAlt > 16){
				incAlt = 16+((incAlt-16)*7);// Schritte jenseits von 16 zählen siebenfach
			}
		}
		return incAlt;		
	}
	
	@Override
	public int getStartPulse(int value) {
		return ((value % 256));
	}
	
	@Override
	public int getStartAltimeter(int value) {
		// The cast keeps the low 16 bits as signed: 0xFFF6 gives -10.
		return (short)value;
	}
	
	@Override
	public String getDefaultMode() {
		return "Bike1";
	}
	
	@Override
	public String getMode(int value) {
		String mode = "?";
		// Codes 5 to 15 match no case and leave "?".
		int modeVal = ((value & 0xF000) >> 12); 
		switch (modeVal){
		case 0: mode = "Bike1"; break;
		case 1: mode = "Bike2"; break;
		case 2: mode = "RDS"; break;
		case 3: mode = "Alpine"; break;
		case 4: mode = "Run"; break;
		}

		return mode;
	}
	
	@Override
	public int getMonth(int val) {
		return val/256;
	}
	
	@Override
	public Calendar getDate(int year, int date, int time) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		// Calendar months are 0-based, so the stored 1-based month in the high byte is reduced by
		// one: date 0x0C1F, time 0x1405 gives 31 December, 20:05. clear() leaves seconds and
		// milliseconds at zero.
		cal.set(year, date/256-1, date%256,  time/256, time%256);
		return cal;
	}
	
	@Override
	public int getMark(int value) {
		int mark = (value /256);
		// A high byte of 255 means no mark and is reported as 0.
		mark =(mark == 255 ? 0 : mark);
		return mark;
	}
	
	@Override
	public int getCadence(int value) {
		return (value % 256);
	}
	
	@Override
	public int getBalanceTime(int value) {
		return (value % 256);
	}
	
	@Override
	public int getTemperature(int value) {
		return (Utils.sign(value/256));
	}
	
	// 10 s ist das Standard-Speicherintervall
	@Override
	public int getInterval(int value) {
		int interval = 10;
		// The interval code sits in bits 8 to 11. Codes above 3 keep the 10 assigned above.
		int modeVal = ((value & 0x0F00) >> 8); 
		switch (modeVal){
		case 0: interval = 2; break;
		case 1: interval = 5; break;
		case 2: interval = 10; break;
		case 3: interval = 20; break;
		}
		return interval;
	}
	
}
