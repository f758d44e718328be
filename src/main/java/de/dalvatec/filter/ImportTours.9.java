package de.dalvatec.filter;
import de.dalvatec.device.CCSetting;
import de.dalvatec.gps.Track;
import de.dalvatec.gps.TrackReader;
import de.dalvatec.gps.XML;
import de.dalvatec.gpsviewer.GPSUtils;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.Marker;
import de.dalvatec.tour.Tour;
import de.dalvatec.tour.TrackPoint;
import de.dalvatec.util.EquipData;
import de.dalvatec.util.Utils;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.logging.Logger;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ImportTours {

	private Tour tour;

	Vector<Tour> tours = new Vector<Tour>();

	private static Settings settings;
	private static Localizer local;

	private int traceLevel;
	private int lastFormat = 0;

	private boolean turFileLoaded = false;
	private boolean appletMode = false;

	private int bikerPulseMin;
	private int bikerPulseMax;
	private double bikerBodyWeight;
	private double bikerBodyHeight;
	private String tourStartPoint;
	private String tourEndPoint;
	private String bikerFirstname;
	private String bikerLastname;
	private String bikerBirthday;
	private String bikerOrg;
	private String bikerLocation;
	private EquipData setupEquip;

	private String defaultTrainArea;
	private String defaultBikerEquip;

	private static Logger logger = Logger.getLogger(ImportTours.class.getName());

	public int readSlf(String filename) {

		turFileLoaded = false;
		BufferedReader in = null;
		int tourStartOdoMeter = 0;
		int tourStartOdoSec = 0;
		int tourStartOdoUp = 0;
		int tourStartOdoDown = 0;
		Vector<TrackPoint> dataSet = null;

		LinkedHashMap<String,CCSetting> ccSettings = new LinkedHashMap<String,CCSetting>(4);
		ccSettings.put("ccDevTotalDist", new CCSetting("ccDevTotalDist", tourStartOdoMeter, String.valueOf(tourStartOdoMeter), "m"));
		int tourStartOdoHours = tourStartOdoSec / 3600;
		int tourStartOdoMinutes = (tourStartOdoSec - ((tourStartOdoHours * 3600))) / 60;
		int tourStartOdoSecs = tourStartOdoSec - (tourStartOdoHours * 3600) - (tourStartOdoMinutes * 60);
		ccSettings.put("ccDevTotalTime", new CCSetting("ccDevTotalTime", tourStartOdoSec, tourStartOdoHours + ":" + Utils.pad(tourStartOdoMinutes,2,10) + ":" + Utils.pad(tourStartOdoSecs,2,10), "[hhh:mm:ss]"));
		ccSettings.put("ccDevTotalHeightGain", new CCSetting("ccDevTotalHeightGain", tourStartOdoUp, String.valueOf(tourStartOdoUp), "m"));
		ccSettings.put("ccDevTotalHeightLoss", new CCSetting("ccDevTotalHeightLoss", tourStartOdoDown, String.valueOf(tourStartOdoDown), "m"));

		try {
			if (filename.startsWith("http:")) {
				URL url = new URL(filename);
				URLConnection conn = url.openConnection();
				in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			} else {
				in = new BufferedReader(new FileReader(filename));
			}

			assign("\nImport Filter for SLF file", filename);
			logger.info("Import Filter for SLF file " + filename);

			long startDateInSec = 0;

			SLFReader slfReader = new SLFReader(filename);
			XMLReader reader = XML.makeXMLReader();
			reader.setContentHandler(slfReader);
			reader.parse(new InputSource(in));
			dataSet = slfReader.getDataSet();

			String tourDesc = slfReader.getDesc();

			ccSettings.put("ccDevInterval", new CCSetting("ccDevInterval", slfReader.getInterval(), String.valueOf(slfReader.getInterval()), "s"));
			ccSettings.put("ccDevWheelperimeter", new CCSetting("ccDevWheelperimeter", slfReader.getWheelPeri(), String.valueOf(slfReader.getWheelPeri()), "mm"));
			ccSettings.put("iccDevStartAdress", new CCSetting("iccDevStartAdress", Integer.parseInt(slfReader.getStartAdd()), slfReader.getStartAdd(), ""));
			ccSettings.put("iccDevStopAdress", new CCSetting("iccDevStopAdress", Integer.parseInt(slfReader.getStopAdd()), slfReader.getStopAdd(), ""));
			ccSettings.put("ccDev1stLowerPulseLimit", new CCSetting("ccDev1stLowerPulseLimit", slfReader.getLowPulse1(), String.valueOf(slfReader.getLowPulse1()), "bpm"));
			ccSettings.put("ccDev2ndLowerPulseLimit", new CCSetting("ccDev2ndLowerPulseLimit", slfReader.getLowPulse2(), String.valueOf(slfReader.getLowPulse2()), "bpm"));
			ccSettings.put("ccDev3rdLowerPulseLimit", new CCSetting("ccDev3rdLowerPulseLimit", slfReader.getLowPulse3(), String.valueOf(slfReader.getLowPulse3()), "bpm"));
			ccSettings.put("ccDev3rdUpperPulseLimit", new CCSetting("ccDev3rdUpperPulseLimit", slfReader.getHighPulse3(), String.valueOf(slfReader.getHighPulse3()), "bpm"));

			assign("Number of trackpoints", String.valueOf(dataSet.size()));
			TrackPoint tp;

			for (int i = 0; i < dataSet.size(); i++) {
				tp = (TrackPoint) dataSet.get(i);

				if (i == 0) {
					tour = new Tour(slfReader.getName(), tp.getAlt(), tp.getPulse(), tourStartOdoMeter, local.getLoc());

					int altThreshold = 3;
					if (settings != null)
						altThreshold = settings.getAltThreshold();

					tour.setAltThreshold(altThreshold);
					tour.setDistThreshold(Settings.getDistThreshold());
					tour.setMode("Bike");
					tour.setCCDevice("SLF");
					tour.setStartDate(slfReader.getDateLog());
					startDateInSec = tour.getStartDateTimeInSec();
					assign("startDateInSec", Long.toString(startDateInSec));
					tour.setStartPoint(tourStartPoint);
					tour.setEndPoint(tourEndPoint);
					tour.setBikerFirstname(bikerFirstname);
					tour.setBikerLastname(bikerLastname);
					tour.setBikerBirthday(bikerBirthday);
					tour.setBikerHomelocation(bikerLocation);
					tour.setBikerOrg(bikerOrg);
					tour.setCCSettings(ccSettings);

					tour.setBikerPulseMax(bikerPulseMax);
					tour.setBikerPulseMin(bikerPulseMin);

					EquipData bike;
					if (appletMode)
						bike = setupEquip;
					else
						bike = settings.getEquipment(defaultBikerEquip);

					tour.setEquip(bike.getName());
					tour.setBikeAndBiker(bike.getData(), bike.getMass(), bikerBodyWeight, bikerBodyHeight);

					tour.setTrainArea(defaultTrainArea);

					int idxTa = tourDesc.indexOf("ta=");
					if (idxTa == -1) {
						tour.setTrainArea(defaultTrainArea);
					} else {
						String tourTrainArea = tourDesc.substring(idxTa + 3, tourDesc.indexOf("@", idxTa+3));
						tour.setTrainArea(tourTrainArea);
					}
				}

				tour.addAbsRecord(tp.getDist(), tp.getAlt(), tp.getPulse(), tp.getCadence(), tp.getTemp(), tp.getTime(), tp.getLat(), tp.getLon());


				if (traceLevel == 4) {
					System.out.println(
						form(2, "0", tp.getTime() / 60 / 60) + ":" +
						form(2, "0", tp.getTime() / 60 % 60) + ":" +
						form(2, "0", tp.getTime() % 60) + " " +
						form(3, " ", tp.getDist() / 1000) + "," +
						form(3, "0", tp.getDist() % 1000) + " " +
						form(4, " ", tp.getAlt()));
				} else if (traceLevel == 5) {
					System.out.println(
						form(5, " ", i+1) + "  Date " +
						Utils.getDateTimeSinceStart(startDateInSec + tp.getTime()) + "  Time " +
						tp.getTime() + "  RecTime " +
						tp.getTime() + "  RecTime " +
						form(2, "0", tp.getTime() / 60 / 60) + ":" +
						form(2, "0", tp.getTime() / 60 % 60) + ":" +
						form(2, "0", tp.getTime() % 60) + "  Distance " +
						form(3, " ", tp.getDist() / 1000) + "," +
						form(3, "0", tp.getDist() % 1000) + "  Altitude " +
						form(4, " ", tp.getAlt()) + "  Temp. " +
						form(4, " ", tp.getTemp()) + "  Pulse " +
						form(3, " ", tp.getPulse()) + "  Cadence " +
						form(4, " ", tp.getCadence()));
				}
			}

			Marker mark;

			for (int i = 0; i < slfReader.getMarkers().size(); i++) {
				mark = (Marker) slfReader.getMarkers().get(i);
				tour.setMarker(mark);
			}

			int idxKey = tourDesc.indexOf("key=");
			if (idxKey == -1) {
				tour.setKey(Utils.createTourKey(bikerFirstname, bikerLastname, tour.getStartDate(), tour.getLengthOfTrip()));
			} else {
				String tourKey = tourDesc.substring(idxKey + 4, tourDesc.indexOf(";", idxKey + 4));
				tour.setKey(tourKey);
			}

			if (tourDesc.length() == 0)
				tour.setDesc("@key=" + tour.getKey() + ";ta=" + tour.getTrainArea() + "@");
			else
				tour.setDesc(tourDesc);

			tour.setInterval(-1);

			in.close();

		} catch (FileNotFoundException e) {
			turFileLoaded = false;
			return 2;
		} catch (IOException e) {
			turFileLoaded = false;
			return 2;
		} catch (Exception e) {
			e.printStackTrace();
			String msg = e.getClass().getName() + ": " + e.getMessage();
			System.err.println(msg);
			turFileLoaded = false;
			return 1;
		}

		turFileLoaded = true;
		return 0;
	}

  public int readTrack(String filename, String argDevice) {

    turFileLoaded = false;

    try {
	  Track track = TrackReader.read(filename);
	  tour = GPSUtils.createTourFromTrack(track, local.getLoc(), settings);
      tour.setCCDevice(argDevice);
    } catch(Exception e) {
      e.printStackTrace();
      return 1;
    }
	turFileLoaded = true;
    return 0;
  }

  private String skip(InputStream in, int num) {

    for (int i=0; i < num; i++) assign("Unknown", getText(in));
    return "";
  }

  // reads tokens as long as they equal the given word and returns the first one that differs
  private String skip(InputStream in, String word) {

    String token;
    do {
      token = getText(in);
    } while (token.equals(word));
    return token;
  }

  private String form(int num, String sep, int value) {

    String ret = "";
    String val = Integer.toString(value);

    for (int i=0; i < num - val.length(); i++) ret += sep;
    ret += val;
    return ret;
  }

  private int getByte(InputStream in) {

    int val = 0;
    try {
      byte[] buf = new byte[1];
      in.read(buf, 0, 1);
      val = Utils.unsign((byte)buf[0]);
    } catch (IOException e) {
      System.err.println("Error while reading file " + e);
    }
    return (val);
  }

  private int getSignByte(InputStream in) {

    int val = 0;
    try {
      byte[] buf = new byte[1];
      in.read(buf, 0, 1);
      val = (int)buf[0] ;
    } catch (IOException e) {
      System.err.println("Error while reading file " + e);
    }
    return(val);
  }

  private String getText(InputStream in) {

    StringBuffer buf = new StringBuffer();

    try {
      byte[] cBuf= new byte[1];

      do {
        if (in.read(cBuf, 0, 1) < 0) break;

     	if (cBuf[0] == 0x0a) break;
      	buf.append((char)Utils.unsign(cBuf[0]));

      } while (cBuf[0] != 0x00);

    } catch (IOException e) {
      return buf.toString();
    }
    return (buf.toString());
  }

  private String getNotiz(InputStream in, String blklen) {

    String resultStr = new String();

    for (int i=0; i < Integer.parseInt(blklen); i++) {
      resultStr += getText(in);
      if ( (i+1) < Integer.parseInt(blklen)) resultStr += "\n";
    }
    return resultStr;
  }

  private String assign(String name, String text) {
    return assign(name, text, false);
  }

  private String assign(String name, String text, boolean argReplaceComma) {

    String result = text;
    if (argReplaceComma) {
      result = text.replaceAll(",", ".");
    }

    if (traceLevel == 4) System.out.println(name + ": " + result);
    return result;
  }

  public boolean getFileLoaded() {
    return turFileLoaded;
  }

  public Tour getImportAsTour() {

	if (turFileLoaded) {
		return (Tour)tour.clone();
	} else {
	    return null;
	}
  }

  public Vector<Tour> getImportAsTours() {

	if(tours.size() > 0){
		return tours;
	}
	else {
	    return null;
	}
  }


	private String decodeTurMode(int value) {

		String mode = "?";

		switch (value) {
		    case 0x00:
				mode = "Run";
				break;
				case 0x01:
				mode = "Ski";
				break;
		    case 0x02:
				mode = "Bike";
				break;
		    case 0x03:
				mode = "Ski/Bike";
				break;
		    case 0x04:
				mode = "Altitude";
				break;
		    default:
		}
		return mode;
	}

	private String decodeHrmMode(String value) {

		String mode = "?";

		if (value.length() > 7) {
			if (value.substring(6,7).equals("1")) mode = "Bike";
			else mode = "Run";
		}

		return mode;
	}

	public int getLastFormat() {
		return lastFormat;
	}
}
