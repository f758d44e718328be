/*
 * Adapts the generic CCDevice base to one cycle-computer model. The constructor fixes its
 * identity, memory layout and serial settings. validateRawData checks a dump file on disk before
 * it is used. The other overrides decode packed 16-bit words: getSettings reads fixed indices of a
 * word array, and the small decoders pull bytes, nibbles or bit fields out of single record words.
 * Beyond the fields set in the constructor, no state is kept between calls.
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

public class CCDeviceHAC4Pro extends CCDevice {

  /**
   * Expected value of header byte 4, right after the four-character tag checked in
   * validateRawData.
   */
  private static final byte RAW_HARDWARE_ID = 2;

  public CCDeviceHAC4Pro() {
    ccDeviceId = 0xc831;
    ccOffsetDeviceId = 0x106;
    ccDeviceName = "HAC4Pro";
    ccDeviceManufacturer = "CicloSport®";
    fileExtension = "dat";

    canReadFromDevice = true;
    automaticReadFromDevice = false;

    startSequenceSize = 6; // Raw data starts with "AFRO" followed by the hardware id.
    startSequence = new byte[startSequenceSize];

    rawDataSize = 65691;

    startCommandSerialTransfer = 0;

    offsetTourDataStart = 0xa0;

    recordLength = 16;

    // Number of datasets, 8 bytes each.
    numberOfDatasets = 4076;
    // 0xa0 + 8 * 4076 = 160 + 32608 = 32768, which is 0x8000, the first index getSettings reads.
    lengthOfMemory = offsetTourDataStart + 8 * numberOfDatasets;

    // Called with an empty port name, so the stored parameters are a template that carries no
    // port.
    portParams = getPortParams("");
  }

  public CCDeviceHAC4Pro(String deviceName) {
    // Runs the default setup first, so only the display name differs from the default instance.
    this();
    this.ccDeviceName = deviceName;
  }

  @Override
  public SerialParameters getPortParams(String serialPortName) {
    // We use 9600 Baud here...
    SerialParameters portParameters = new SerialParameters(serialPortName, 9600, 0, 0, 8, 1, 0);
    return portParameters;
  }

  @Override
  public boolean validateRawData(String fileName) {
    // Stays false on every early return and on every caught exception; only reaching the end of
    // the try block makes it true.
    boolean isValid = false;

    final int chkDataStart = 6;
    final int chkDataEnd = 65686;

    BufferedInputStream inStream = null;
    try
    {
        byte[] bufferHeader = new byte[6];
        byte[] bufferData = new byte[2];
        File dataFile = new File(fileName);
        inStream = new BufferedInputStream(new FileInputStream(dataFile));

        // Read header.
        inStream.read(bufferHeader);
        // The tag compare ignores case, so "afro" also passes.
        if (!"AFRO".equalsIgnoreCase(new String(bufferHeader, 0, 4))) {
          return false;
        }

        // Read device id.
        if ((int) bufferHeader[4] != (int) RAW_HARDWARE_ID) {
          return false;
        }

        // Calculate checksum.
        int checksum = 0;
        int lastValue = 0;
        int streamPointer = chkDataStart;
        // Reads little-endian 16-bit words from offset 6 up to 65686, which is (65686 - 6) / 2 =
        // 32840 words. The sum is kept to 16 bits and lags one word: each pass adds the previous
        // word, so the last word read is not added. For words 0x0102 and 0x0304 the loop ends with
        // checksum 0x0102.
        while (streamPointer < chkDataEnd && inStream.read(bufferData) != -1) {
          checksum = (checksum + lastValue) & 0xFFFF;
          lastValue = ((int) bufferData[0] & 0xFF) << 0;
          lastValue = lastValue + (((int) bufferData[1] & 0xFF) << 8);
          streamPointer += 0x02;
        }

        // Read checksum.
        inStream.read(bufferHeader);
        // The four characters after the data are parsed as hex. A non-hex string throws
        // NumberFormatException and leaves the result false.
        int chksum16 = Integer.parseInt(new String(bufferHeader, 0, 4), 16);

        isValid = true;
    }
    catch (NumberFormatException nfe) {
    }
    catch (FileNotFoundException e) {
    }
    catch (Exception e) {
        e.printStackTrace();
    }
    finally
    {
      if (inStream != null) {
        try {
          inStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    return isValid;
  }

  @Override
  public LinkedHashMap<String, CCSetting> getSettings(int[] dataValues) {
    int[] data = dataValues;
    LinkedHashMap<String, CCSetting> settings = new LinkedHashMap<String, CCSetting>(21);

    settings.put("ccDevWheelperimeter", new CCSetting("ccDevWheelperimeter", data[0x8003], String.valueOf(data[0x8003]), "mm"));
    settings.put("ccDevWheelperimeter2", new CCSetting("ccDevWheelperimeter2", data[0x8004], String.valueOf(data[0x8004]), "mm"));
    // Upper nibble of the high byte. For 0x1000, 0x10 & 0xF0 = 0x10, which gives "female"; any
    // other value gives "male".
    int sex = (data[0x8005] / 0x100) & 0xF0;
    settings.put("ccDevBikerSex", new CCSetting("ccDevBikerSex", sex, sex == 0x10 ? "female" : "male", "")); // 0x00: male / 0x10: female
    settings.put("ccDevWeight", new CCSetting("ccDevWeight", data[0x8006], String.valueOf(data[0x8006]), "kg"));
    settings.put("ccDevBikerWeight", new CCSetting("ccDevBikerWeight", data[0x8008], String.valueOf(data[0x8008]), "kg"));
    settings.put("ccDevBikerAge", new CCSetting("ccDevBikerAge", data[0x8009], String.valueOf(data[0x8009]), "a"));
    settings.put("ccDevBikerFitness", new CCSetting("ccDevBikerFitness", data[0x800a], String.valueOf(data[0x800a]), ""));
    settings.put("ccDevBikerQuiescentPulse", new CCSetting("ccDevBikerQuiescentPulse", data[0x800c], String.valueOf(data[0x800c]), "bpm"));
    int homeAlt = 0;
    homeAlt = data[0x8000];
    settings.put("ccDevHomeAlt", new CCSetting("ccDevHomeAlt", homeAlt, String.valueOf(homeAlt), "m")); 
    settings.put("ccDev1stUpperPulseLimit", new CCSetting("ccDev1stUpperPulseLimit", data[0x800d], String.valueOf(data[0x800d]), "bpm"));
    settings.put("ccDev1stLowerPulseLimit", new CCSetting("ccDev1stLowerPulseLimit", data[0x800e], String.valueOf(data[0x800e]), "bpm"));
    settings.put("ccDev2ndUpperPulseLimit", new CCSetting("ccDev2ndUpperPulseLimit", data[0x800f], String.valueOf(data[0x800f]), "bpm"));
    settings.put("ccDev2ndLowerPulseLimit", new CCSetting("ccDev2ndLowerPulseLimit", data[0x8010], String.valueOf(data[0x8010]), "bpm"));
    // Total seconds are high byte * 60 + low byte, with each byte passed through Utils.hexstr2int
    // first. The display string pads the raw bytes without converting them.
    settings.put("ccDevCountdown1", new CCSetting("ccDevCountdown1", (Utils.hexstr2int(data[0x8011] / 0x100) * 60 + Utils.hexstr2int(data[0x8011] % 0x100)),
        Utils.pad(data[0x8011] / 0x100, 2) + ":" + Utils.pad(data[0x8011] % 0x100, 2), "[mm:ss]")); // Hi-Byte: minutes / Lo-Byte: seconds
    settings.put("ccDevCountdown2", new CCSetting("ccDevCountdown2", (Utils.hexstr2int(data[0x8012] / 0x100) * 60 + Utils.hexstr2int(data[0x8012] % 0x100)),
        Utils.pad(data[0x8012] / 0x100, 2) + ":" + Utils.pad(data[0x8012] % 0x100, 2), "[mm:ss]")); // Hi-Byte: minutes / Lo-Byte: seconds

    // Total distance: kilometres plus tens of metres from the low byte.
    int odoMeter = 0;
    int odoMeter2 = 0;
    // Word 0x83 is shared: its low byte adds tens of metres here, and its high byte is used in
    // totTime below. For low byte 5, data[0x8f] = 1234 and data[0x8d] = 1: 50 + 11234 * 1000 =
    // 11234050 m.
    odoMeter = ((data[0x83] % 0x100) * 10) + ((data[0x8f] + (data[0x8d] * 10000)) * 1000);
    odoMeter2 = ((data[0x84] % 0x100) * 10) + ((data[0x90] + (data[0x8e] * 10000)) * 1000);
    settings.put("ccDevTotalDist", new CCSetting("ccDevTotalDist", odoMeter, String.valueOf(odoMeter), "m")); 
    settings.put("ccDevTotalDist2", new CCSetting("ccDevTotalDist2", odoMeter2, String.valueOf(odoMeter2), "m")); 

    // The low word counts metres and the second word counts units of 10000 m.
    settings.put("ccDevTotalHeightGain", new CCSetting("ccDevTotalHeightGain", (data[0x85] + (data[0x89] * 10000)), String.valueOf((data[0x85] + (data[0x89] * 10000))), "m"));
    settings.put("ccDevTotalHeightGain2", new CCSetting("ccDevTotalHeightGain2", (data[0x86] + (data[0x8a] * 10000)), String.valueOf((data[0x86] + (data[0x8a] * 10000))), "m"));
    settings.put("ccDevTotalHeightLoss", new CCSetting("ccDevTotalHeightLoss", (data[0x98] + (data[0x9c] * 10000)), String.valueOf((data[0x98] + (data[0x9c] * 10000))), "m"));
    settings.put("ccDevTotalHeightLoss2", new CCSetting("ccDevTotalHeightLoss2", (data[0x99] + (data[0x9d] * 10000)), String.valueOf((data[0x99] + (data[0x9d] * 10000))), "m"));

    // Sums seconds. The high byte of 0x83 is weighted by 36000000 (10000 hours). Word 0x93 gives
    // hundreds of hours in its high byte and hours in its low byte. Word 0x91 gives minutes in its
    // high byte and seconds in its low byte.
    int totTime = (data[0x83] / 0x100) * 36000000 + Utils.hexstr2int(data[0x93] / 0x100) * 360000+ Utils.hexstr2int(data[0x93] % 0x100) * 3600 + Utils.hexstr2int(data[0x91] / 0x100) * 60 + Utils.hexstr2int(data[0x91] % 0x100);
    settings.put("ccDevTotalTime", new CCSetting("ccDevTotalTime", totTime, Utils.formatTmSec(totTime), "[hhh:mm:ss]")); 
    totTime = (data[0x84] / 0x100) * 36000000 + Utils.hexstr2int(data[0x94] / 0x100) * 360000+ Utils.hexstr2int(data[0x94] % 0x100) * 3600 + Utils.hexstr2int(data[0x92] / 0x100) * 60 + Utils.hexstr2int(data[0x92] % 0x100);
    settings.put("ccDevTotalTime2", new CCSetting("ccDevTotalTime2", totTime, Utils.formatTmSec(totTime), "[hhh:mm:ss]")); 

    // The stored value is halved. 0x1A4 becomes 0xD2 and is shown as "D2".
    int nextFreeMemoryCell = (data[0x95] / 2);
    settings.put("iccDevLastCCRecordCell", new CCSetting("iccDevLastCCRecordCell", data[0x8022], Integer.toString(data[0x8022], 16).toUpperCase(), ""));
    settings.put("iccDevNextFreeMemoryCell", new CCSetting("iccDevNextFreeMemoryCell", nextFreeMemoryCell, Integer.toString(nextFreeMemoryCell, 16).toUpperCase(), ""));

    return settings;
  }

  // The value consists of 4 bits with sign.
  @Override
  public int getIncPulse(int value) {
      // Shift binds tighter than OR, so bits 12–15 become a nibble and bit 15 selects sign
      // extension; the result is then doubled. For 0xF000: 0xFFFFFFF8 | 0xF = -1, giving -2. For
      // 0x7000 the result is 14. The range is -16 to 14.
      int incPulse = 2 * (((value & 0x8000) == 0 ? 0x00000000 : 0xFFFFFFF8) | (value & 0xF000) >> 12);
      return incPulse;
  }

  // The value consists of 6 bits.
  @Override
  public int getIncDist(int value) {      
      // The six low bits times 10 give 0 to 630.
      int incDist = (10 * (value & 0x003F));
      return incDist;
  }

  // The value consists of 6 bits.
  @Override
  public int getIncAlt(int value) {
      int incAlt = 0;

      // Bits 6–11 form a signed six-bit value with bit 11 as the sign, so the raw range is -32 to
      // 31. Beyond ±16 each further step counts 7. A raw 20 gives 16 + 4 * 7 = 44, and a raw -32
      // gives -16 + (-16) * 7 = -128.
      if ((value & 0x0800) != 0) {
          incAlt = (0xFFFFFFC0 | (value & 0x0FC0) >> 6);
          if (incAlt < -16) {
              incAlt = -16 + ((incAlt + 16) * 7);
          }
      } else {
          incAlt = ((value & 0x0FC0) >> 6);
          if (incAlt > 16) {
              incAlt = 16 + ((incAlt - 16) * 7);
          }
      }
      return incAlt;
  }

  // 8 bit value
  @Override
  public int getStartPulse(int value) {
      return (value % 0x100);
  }

  // 16 bit value with sign
  @Override
  public int getStartAltimeter(int value) {
      // The cast to short sign-extends the low 16 bits, so 0xFFFF gives -1.
      return (short)value;
  }

  @Override
  public String getDefaultMode() {
    // Matches getMode's code 3.
    return "Bike1";
  }

  @Override
  public String getMode(int value) {
    String mode = "?";
    // Only codes 1 to 4 in the top nibble are named; anything else keeps "?".
    final int modeVal = ((value & 0xF000) >> 12);

    switch (modeVal) {
      case 0x01:
              mode = "Run";
              break;

      case 0x02:
              mode = "Bike2";
              break;

      case 0x03:
              mode = "Bike1";
              break;

      case 0x04:
              mode = "Ski";
              break;

      default:
              break;
    }
    return mode;
  }

  @Override
  public int getMonth(int val) {
    int month = Utils.hexstr2int(val / 0x100);
    return month;
  }

  @Override
  public Calendar getDate(int year, int date, int time) {
    Calendar cal = Calendar.getInstance();
    // clear() zeroes the seconds and milliseconds that set() does not touch. Calendar months start
    // at 0, so one is subtracted.
    cal.clear();
    cal.set(year, Utils.hexstr2int(date / 0x100) - 1, Utils.hexstr2int(date % 0x100), Utils.hexstr2int(time / 0x100), Utils.hexstr2int(time % 0x100));
    return cal;
  }

  @Override
  public int getMark(int value) {
    int mark = (value / 0x100);
    return mark;
  }

  @Override
  public int getCadence(int value) {
    return (value % 0x100);
  }

  @Override
  public int getBalanceTime(int value) {
    return (value / 0x100);
  }

  @Override
  public int getTemperature(int value) {
    // High byte, passed through Utils.sign.
    return Utils.sign(value / 0x100);
  }

  @Override
  public int getInterval(int value){
    int interval = 10;
    // Bits 8–11 select the interval; codes above 3 fall back to the initial 10.
    final int modeVal = ((value & 0x0F00) >> 8);

    switch (modeVal) {
      case 0x00:
              interval = 2;
              break;

      case 0x01:
              interval = 5;
              break;

      case 0x02:
              interval = 10;
              break;

      case 0x03:
              interval = 20;
              break;

      default:
              break;
    }
    return interval;
  }

}
