package de.dalvatec.filter;

import de.dalvatec.device.CCSetting;
import de.dalvatec.gps.CRSReaderDH;
import de.dalvatec.gps.GPXReaderDH;
import de.dalvatec.gps.GeoUtils;
import de.dalvatec.gps.Track;
import de.dalvatec.gps.XML;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.Tour;
import de.dalvatec.tour.TrackPoint;
import de.dalvatec.util.EquipData;
import de.dalvatec.util.Utils;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.logging.Logger;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ImportTours {

	private Tour tour;
	private static Settings settings;
	private static Localizer local;

	private EquipData setupEquip;

	private int traceLevel;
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

	private String defaultTrainArea;
	private String defaultBikerEquip;

	private static Logger logger = Logger.getLogger(ImportTours.class.getName());

	/**
	 * read the tour in a gpx format.<br>
	 * 
	 * @param filename - filename of the tour file
	 * 
	 * @return conversion success: 0, a system error: 2 or an app error: 1
	 */
	public int readGpx(String filename) {

		turFileLoaded = false;
		BufferedReader in = null;

		int tourStartOdoMeter   = 0;
		int tourStartOdoSec     = 0;
		int tourStartOdoUp      = 0;
		int tourStartOdoDown    = 0;
		LinkedHashMap<String, CCSetting> ccSettings = new LinkedHashMap<String, CCSetting>(4);

		ccSettings.put("ccDevTotalDist"      , new CCSetting("ccDevTotalDist"      , tourStartOdoMeter, String.valueOf(tourStartOdoMeter), "m"));
		int    tourStartOdoHours   = tourStartOdoSec / 3600;
		int    tourStartOdoMinutes = (tourStartOdoSec - tourStartOdoHours * 3600) / 60;
		int    tourStartOdoSecs    = (tourStartOdoSec - tourStartOdoHours * 3600 - tourStartOdoMinutes * 60);
		ccSettings.put("ccDevTotalTime"      , new CCSetting("ccDevTotalTime"      , tourStartOdoSec, tourStartOdoHours + ":" + Utils.pad(tourStartOdoMinutes, 2, 10) + ":" + Utils.pad(tourStartOdoSecs, 2, 10), "[hhh:mm:ss]"));
		ccSettings.put("ccDevTotalHeightGain", new CCSetting("ccDevTotalHeightGain", tourStartOdoUp,   String.valueOf(tourStartOdoUp),   "m"));
		ccSettings.put("ccDevTotalHeightLoss", new CCSetting("ccDevTotalHeightLoss", tourStartOdoDown, String.valueOf(tourStartOdoDown), "m"));

		try {
			if (filename.startsWith("http:")) {
				URL url = new URL(filename);
				URLConnection data = url.openConnection();
				in = new BufferedReader(new InputStreamReader(data.getInputStream()));
			} else {
				in = new BufferedReader(new FileReader(filename));
			}
			assign("\nImport Filter for GPX file", filename);
			logger.info("Import Filter for GPX file " + filename);

			long startDateInSec = 0;
			GPXReaderDH gpxReader = new GPXReaderDH();
			XMLReader reader = XML.makeXMLReader();
			reader.setContentHandler(gpxReader);
			reader.parse(new InputSource(in));

			Track track = gpxReader.getTrack();
			String tourDesc = "";

			// Create tour
			int seconds = 0;
			double distance = 0.0;
			TrackPoint lastTrackPoint = track.getTrackPt(0);
			for (int i = 0; i < track.size(); i++) {
				TrackPoint trackPt = track.getTrackPt(i);

				int altimeter = trackPt.getAlt();
				int puls = trackPt.getPulse();
				int temp = 0;
				int cadence = trackPt.getCadence();

				if (i == 0) {
					String tourStartDate = trackPt.getTpDate();
					int tsdYear = Integer.parseInt(tourStartDate.substring(6));
					int tsdMonth = Integer.parseInt(tourStartDate.substring(3, 5));
					int tsdDay = Integer.parseInt(tourStartDate.substring(0, 2));

					String tourStartTime = trackPt.getTpTime();
					int tstHour = Integer.parseInt(tourStartTime.substring(0, 2));
					int tstMin = Integer.parseInt(tourStartTime.substring(3, 5));
					int tstSec = Integer.parseInt(tourStartTime.substring(6));
					
					String tourName;
					if (track.getName().length() == 0) {
						tourName = tourStartDate.substring(8) + tourStartDate.substring(3, 5) + tourStartDate.substring(0, 2)
						         + tourStartTime.substring(0, 2) + tourStartTime.substring(3, 5);
					} else {
						tourName = track.getName();
					}
		            tour = new Tour(tourName, altimeter, puls, tourStartOdoMeter, local.getLoc());

		            int altThreshold = settings == null ? 3 : settings.getAltThreshold();
		            tour.setAltThreshold(altThreshold);
		            tour.setDistThreshold(Settings.getDistThreshold());

					tour.setMode("Bike");
					tour.setCCDevice("GPX");
					tour.setStartDate(tsdYear, tsdMonth, tsdDay, tstHour, tstMin, tstSec);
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
		            if (appletMode) {
		            	bike = setupEquip;
		            } else {
		                bike = settings.getEquipment(defaultBikerEquip);
		            }
		            tour.setEquip(bike.getName());
		            tour.setBikeAndBiker(bike.getData(), bike.getMass(), bikerBodyWeight, bikerBodyHeight);
		            tour.setTrainArea(defaultTrainArea);

					// tour desc enthält die Trainingsart der Tour
					int idxTa     = tourDesc.indexOf("ta=");
					if (idxTa == -1) {
						tour.setTrainArea(defaultTrainArea);
					} else {
						String tourTrainArea = tourDesc.substring(idxTa + 3, tourDesc.indexOf("@", idxTa + 3));
						tour.setTrainArea(tourTrainArea);
					}

				} else {
					distance += GeoUtils.getDist(trackPt, lastTrackPoint);

					int deltaSec = (int) (trackPt.getDateTimeInSec() - startDateInSec);
					if (deltaSec == 0) {
						seconds += 10;
					} else {
						seconds = deltaSec;
					}
				}

				// add the record
				tour.addAbsRecord((int) Math.round(distance), altimeter, puls, cadence, temp, seconds, trackPt.getLat(), trackPt.getLon());

				if (traceLevel == 4) {
					System.out.println(  form(2, "0", seconds / 60 / 60) + ":" + form(2, "0", (seconds / 60) % 60) + ":" + form(2, "0", (seconds % 60))
										+ " " + form(3, " ", ((int) distance / 1000)) + "," + form(3, "0", ((int) distance % 1000)) + " " + form(4, " ", altimeter));
				} else if (traceLevel == 5) {
					System.out.println(form(5, " ", i + 1) +
							  "  WayPoint " + trackPt.toString() +
							  "  Date " + Utils.getDateTimeSinceStart(startDateInSec + seconds) +
							  "  Time " + trackPt.getDateTimeInSec() +
							  "  RecTime " + seconds +
							  "  RecTime " + form(2, "0", seconds / 60 / 60) + ":" + form(2, "0", (seconds / 60) % 60) + ":" + form(2, "0", (seconds % 60)) +
							  "  Distance " + form(3, " ", ((int) distance / 1000)) + "," + form(3, "0", ((int) distance % 1000)) +
							  "  Altitude " + form(4, " ", altimeter) +
							  "  Temp. " + form(4, " ", temp) +
							  "  Pulse " + form(3, " ", puls) +
							  "  Cadence " + form(4, " ", cadence));
				}
				lastTrackPoint = trackPt;
			}

			// wenn kein tour key in der tour desc vorhanden ist, so wird ein tour key erzeugt
			int idxKey = tourDesc.indexOf("key=");
			if (idxKey == -1) {
				tour.setKey(Utils.createTourKey(bikerFirstname, bikerLastname, tour.getStartDate(), tour.getLengthOfTrip()));
			} else {
				String tourKey = tourDesc.substring(idxKey + 4, tourDesc.indexOf(";", idxKey + 4));
				tour.setKey(tourKey);
			}

			if (tourDesc.length() == 0) {
				tour.setDesc("@key=" + tour.getKey() + ";ta=" + tour.getTrainArea() + "@");
			} else {
				tour.setDesc(tourDesc);
			}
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

	/**
	 * read the tour in a crs or tcx format.<br>
	 * 
	 * @param filename - filename of the tour file
	 * 
	 * @return conversion success: 0, a system error: 2 or an app error: 1
	 */
	public int readCrs(String filename) {

		turFileLoaded = false;
		BufferedReader in = null;

		int tourStartOdoMeter = 0;
		int tourStartOdoSec = 0;
		int tourStartOdoUp = 0;
		int tourStartOdoDown = 0;
		LinkedHashMap<String, CCSetting> ccSettings = new LinkedHashMap<String, CCSetting>(4);

		ccSettings.put("ccDevTotalDist", new CCSetting("ccDevTotalDist", tourStartOdoMeter, String.valueOf(tourStartOdoMeter), "m"));
		int tourStartOdoHours   = tourStartOdoSec / 3600;
		int tourStartOdoMinutes = (tourStartOdoSec - tourStartOdoHours * 3600) / 60;
		int tourStartOdoSecs    = (tourStartOdoSec - tourStartOdoHours * 3600 - tourStartOdoMinutes * 60);
		ccSettings.put("ccDevTotalTime", new CCSetting("ccDevTotalTime", tourStartOdoSec, tourStartOdoHours + ":" + Utils.pad(tourStartOdoMinutes, 2, 10) + ":" + Utils.pad(tourStartOdoSecs, 2, 10), "[hhh:mm:ss]"));
		ccSettings.put("ccDevTotalHeightGain", new CCSetting("ccDevTotalHeightGain", tourStartOdoUp, String.valueOf(tourStartOdoUp), "m"));
		ccSettings.put("ccDevTotalHeightLoss", new CCSetting("ccDevTotalHeightLoss", tourStartOdoDown, String.valueOf(tourStartOdoDown), "m"));

		try {
			if (filename.startsWith("http:")) {
				URL url = new URL(filename);
				URLConnection data = url.openConnection();
				in = new BufferedReader(new InputStreamReader(data.getInputStream()));
			} else {
				in = new BufferedReader(new FileReader(filename));
			}
			assign("\nImport Filter for CRS/TCX file", filename);
			logger.info("Import Filter for CRS/TCX file " + filename);

			boolean crsFormat = filename.toLowerCase().endsWith("crs");
			long startDateInSec = 0;
			CRSReaderDH crsReader = new CRSReaderDH(filename);
			XMLReader reader = XML.makeXMLReader();
			reader.setContentHandler(crsReader);
			reader.parse(new InputSource(in));

			Track track = crsReader.getTrack(0);
			String tourDesc = "";

			// Create tour
			int seconds = 0;
			double distance = 0.0;
			TrackPoint lastTrackPoint = track.getTrackPt(0);
			for (int i = 0; i < track.size(); i++) {
				TrackPoint trackPt = track.getTrackPt(i);

				int altimeter = Math.round(trackPt.getAlt());
				int puls = trackPt.getPulse();
				int temp = 0;
				int cadence = trackPt.getCadence();

				if (i == 0) {
					String tourStartDate = trackPt.getTpDate();
					int tsdYear = Integer.parseInt(tourStartDate.substring(6));
					int tsdMonth = Integer.parseInt(tourStartDate.substring(3, 5));
					int tsdDay = Integer.parseInt(tourStartDate.substring(0, 2));

					String tourStartTime = trackPt.getTpTime();
					int tstHour = Integer.parseInt(tourStartTime.substring(0, 2));
					int tstMin = Integer.parseInt(tourStartTime.substring(3, 5));
					int tstSec = Integer.parseInt(tourStartTime.substring(6));
					
					String tourName;
					if (track.getName().length() == 0) {
						tourName = tourStartDate.substring(8) + tourStartDate.substring(3, 5) + tourStartDate.substring(0, 2)
						         + tourStartTime.substring(0, 2) + tourStartTime.substring(3, 5);
					} else {
						tourName = track.getName();
					}
		            tour = new Tour(tourName, altimeter, puls, tourStartOdoMeter, local.getLoc());

		            int altThreshold = settings == null ? 3 : settings.getAltThreshold();
		            tour.setAltThreshold(altThreshold);
		            tour.setDistThreshold(Settings.getDistThreshold());

					tour.setMode("Bike");
					if (crsFormat) {
						tour.setCCDevice("CRS");
					} else {
						tour.setCCDevice("TCX");
					}
					tour.setStartDate(tsdYear, tsdMonth, tsdDay, tstHour, tstMin, tstSec);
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
		            if (appletMode) {
		            	bike = setupEquip;
		            } else {
		                bike = settings.getEquipment(defaultBikerEquip);
		            }
		            tour.setEquip(bike.getName());
		            tour.setBikeAndBiker(bike.getData(), bike.getMass(), bikerBodyWeight, bikerBodyHeight);
		            tour.setTrainArea(defaultTrainArea);

					// tour desc enthält die Trainingsart der Tour
					int idxTa     = tourDesc.indexOf("ta=");
					if (idxTa == -1) {
						tour.setTrainArea(defaultTrainArea);
					} else {
						String tourTrainArea = tourDesc.substring(idxTa + 3, tourDesc.indexOf("@", idxTa + 3));
						tour.setTrainArea(tourTrainArea);
					}

				} else {
					distance = trackPt.getDist();

					int deltaSec = (int) (trackPt.getDateTimeInSec() - startDateInSec);
					if (deltaSec == 0) {
						seconds += 10;
					} else {
						seconds = deltaSec;
					}
				}

				// add the record
				tour.addAbsRecord((int) Math.round(distance), altimeter, puls, cadence, temp, seconds, trackPt.getLat(), trackPt.getLon());

				if (traceLevel == 4) {
					System.out.println(  form(5, " ", i + 1) + "  WayPoint " + trackPt.toString() + " "
										+ form(2, "0", seconds / 60 / 60) + ":" + form(2, "0", (seconds / 60) % 60) + ":" + form(2, "0", (seconds % 60))
										+ " " + form(3, " ", ((int) distance / 1000)) + "," + form(3, "0", ((int) distance % 1000)) + " " + form(4, " ", altimeter));
				} else if (traceLevel == 5) {
					System.out.println(form(5, " ", i + 1) +
							  "  WayPoint " + trackPt.toString() +
							  "  Date " + Utils.getDateTimeSinceStart(startDateInSec + seconds) +
							  "  Time " + trackPt.getDateTimeInSec() +
							  "  RecTime " + seconds +
							  "  RecTime " + form(2, "0", seconds / 60 / 60) + ":" + form(2, "0", (seconds / 60) % 60) + ":" + form(2, "0", (seconds % 60)) +
							  "  Distance " + form(3, " ", ((int) distance / 1000)) + "," + form(3, "0", ((int) distance % 1000)) +
							  "  Altitude " + form(4, " ", altimeter) +
							  "  Temp. " + form(4, " ", temp) +
							  "  Pulse " + form(3, " ", puls) +
							  "  Cadence " + form(4, " ", cadence));
				}

				lastTrackPoint = trackPt;
			}

			// wenn kein tour key in der tour desc vorhanden ist, so wird ein tour key erzeugt
			int idxKey = tourDesc.indexOf("key=");
			if (idxKey == -1) {
				tour.setKey(Utils.createTourKey(bikerFirstname, bikerLastname, tour.getStartDate(), tour.getLengthOfTrip()));
			} else {
				String tourKey = tourDesc.substring(idxKey + 4, tourDesc.indexOf(";", idxKey + 4));
				tour.setKey(tourKey);
			}

			if (tourDesc.length() == 0) {
				tour.setDesc("@key=" + tour.getKey() + ";ta=" + tour.getTrainArea() + "@");
			} else {
				tour.setDesc(tourDesc);
			}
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

	/**
	 * checks the initially file loading <br>
	 * key word for Start of a slf-Entry: "LogEntries" or "Entries". <br>
	 * 
	 * returns:
	 *  1 - key word not found, "LogEintraege" found first, or file I/O fault <br>
	 *  2 - key word "LogEntries" or "Entries" found <br>
	 * 
	 * @param slfFileName
	 * @return findings @see above
	 */
	public int checkSlf(String slfFileName) {

		BufferedReader in = null;
		try {

			if (slfFileName.startsWith("http:")) {
				URL url = new URL(slfFileName);
				URLConnection data = url.openConnection();
				in = new BufferedReader(new InputStreamReader(data.getInputStream()));
			} else {
				in = new BufferedReader(new FileReader(slfFileName));
			}

			String string;
			while ((string = in.readLine()) != null) {
				
				if (   string.indexOf("LogEntries") >= 0
					|| string.indexOf("Entries") >= 0) {
					in.close();
					return 2;
				} else if (string.indexOf("LogEintraege") >= 0) {
					in.close();
					return 1;
				}
			}
			in.close();
			return 1;           // Lese Schlüsselfehler

		} catch (Exception e) {
			return 1;           // Lese IO-Fehler
		}
	}
}
