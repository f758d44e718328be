package de.dalvatec.filter;

import de.dalvatec.device.CCSetting;
import de.dalvatec.gps.GeoUtils;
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
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;
import java.util.logging.Logger;

// Reads tour files (e.g. SRM text and Fugawi TXT) into a Tour object.
public class ImportTours {
	private Tour tour;
	private static Settings settings;
	private static Localizer local;

	private EquipData setupEquip;
	private int traceLevel; // trace level, 4 and 5 print the records

	private boolean turFileLoaded = false; // init. mit false
	private boolean appletMode = false;

	// import data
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

	private String defaultTrainArea; // the trainings area
	private String defaultBikerEquip;

	private static Logger logger = Logger.getLogger(ImportTours.class.getName());

	/**
	 * Reads in a SRM text-file which contains all tour-relevant data. First
	 * line: Offset of Powermeter, Slope of Powermeter, Wheel-Perimeter [mm],
	 * Filename of this SRM text-file. Second line: Tour date (year, month,
	 * day) and Initials of the user who saved the SRM text file. Third line:
	 * Number of trackpoints, Recorded Interval [sec], Distance [km], the rest
	 * of the line is the tour description. Trackpoint lines: Power[W]
	 * Pulse[bpm] Cadence [rpm] Speed [km/h] and one more unused value.
	 *
	 * @param filename
	 *            the name of the srm txt-file to read in
	 * @return 0 if the file was read successfully, 2 on a file error, 1 on any
	 *         other error.
	 */
	public int readSrmTxt(String filename) {
		turFileLoaded = false; // false means no bike_tour-file loaded
		BufferedReader in = null;

		long startDateInSec = 0;
		int tsdYear = 1970; // tour start date (YY)
		int tsdMonth = 1; // tour start date (MM)
		int tsdDay = 1; // tour start date (DD)
		int recInterval = 5; // recordInterval, seconds
		int numTP = 0; // number of TrackPoints
		String tourName = "", tourDesc = "";

		int tourStartOdoMeter = 0; // m
		int tourStartOdoSec = 0; // sec
		int tourStartOdoUp = 0;
		int tourStartOdoDown = 0;
		int wheelperimeter = 0;

		LinkedHashMap<String, CCSetting> ccSettings = new LinkedHashMap<String, CCSetting>(4);
		ccSettings.put("ccDevTotalDist", new CCSetting("ccDevTotalDist", tourStartOdoMeter,
				String.valueOf(tourStartOdoMeter), "m"));
		int tourStartOdoHours = tourStartOdoSec / 3600;
		int tourStartOdoMinutes = (tourStartOdoSec - tourStartOdoHours * 3600) / 60;
		int tourStartOdoSecs = tourStartOdoSec - tourStartOdoHours * 3600 - tourStartOdoMinutes * 60;
		ccSettings.put("ccDevTotalTime",
				new CCSetting("ccDevTotalTime", tourStartOdoSec, tourStartOdoHours + ":"
						+ Utils.pad(tourStartOdoMinutes, 2, 10) + ":" + Utils.pad(tourStartOdoSecs, 2, 10),
						"[hhh:mm:ss]"));
		ccSettings.put("ccDevTotalHeightGain",
				new CCSetting("ccDevTotalHeightGain", tourStartOdoUp, String.valueOf(tourStartOdoUp), "m"));
		ccSettings.put("ccDevTotalHeightLoss",
				new CCSetting("ccDevTotalHeightLoss", tourStartOdoDown, String.valueOf(tourStartOdoDown), "m"));

		try { // open in file local or in the "http://../ dir
			if (filename.startsWith("http:")) {
				URL myUrl = new URL(filename);
				URLConnection conn = myUrl.openConnection();
				in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			} else {
				in = new BufferedReader(new FileReader(filename));
			}
			assign("\nImport Filter for SRM text file", filename);
			logger.info("Import Filter for SRM text file " + filename);

			String line;

			if ((line = in.readLine()) == null) { // first line, if no line is
													// present give an error
				System.err.println("Error: " + "SRM Text File seams not a valid file!");
				turFileLoaded = false;
				return 1;
			}

			StringTokenizer stLine = new StringTokenizer(line, " ");

			assign("offsetOfPowermeter", stLine.nextToken());
			assign("slopeOfPowermeter", stLine.nextToken());
			wheelperimeter = Integer.parseInt(assign("ccDevWheelperimeter", stLine.nextToken())); // mm

			ccSettings.put("ccDevWheelperimeter", new CCSetting("ccDevWheelperimeter", wheelperimeter, String
					.valueOf(wheelperimeter), "mm"));
			tourName = assign("srmTxtFileName", stLine.nextToken()); // Filename
																		// of
																		// the
																		// Textfile

			if ((line = in.readLine()) == null) { // second line, if no line is
													// present give an error
				System.err.println("Error: " + "SRM Text File seams not a valid file!");
				turFileLoaded = false;
				return 1;
			}

			stLine = new StringTokenizer(line, " ");
			String ts = assign("Tour date year", stLine.nextToken()); // Y.
			tsdYear = Integer.parseInt(ts);
			ts = assign("Tour date month", stLine.nextToken()); // M.
			tsdMonth = Integer.parseInt(ts);
			ts = assign("Tour date day", stLine.nextToken()); // D.
			tsdDay = Integer.parseInt(ts);

			if (traceLevel > 3)
				System.out.println("Year: " + tsdYear + "  Month: " + tsdMonth + "  Day: " + tsdDay);

			assign("Initials", stLine.nextToken()); // Initials of the user

			if ((line = in.readLine()) == null) { // third line, if no line is
													// present give an error
				System.err.println("Error: " + "SRM Text File seams not a valid file!");
				turFileLoaded = false;
				return 1;
			}

			stLine = new StringTokenizer(line, " ");

			numTP = Integer.parseInt(assign("Number Trackpoints", stLine.nextToken()));// 3
																						// (Number
																						// of
																						// track-points)
			recInterval = (int) Double.parseDouble(assign("Interval", stLine.nextToken())); // 4
																							// (interval
																							// [seconds])

			String dist = assign("Distance", stLine.nextToken()); // 5 (distance[km])
			int posDist = line.indexOf(dist);
			// read in remaining parts of the third line
			tourDesc = line.substring(posDist + dist.length()).trim();
			// now read in the trackpoint lines; the time of each line follows
			// from the recording interval
			int altimeter = 0;
			int pulse = 0;
			int temp = 0;
			int power = 0; // power
			int cadence = 0; // Number of revolutions[U/min] (RPM) of the
										// crank set
			int seconds = 0;
			int deltaDist = 0;
			int distance = 0;
			float speed = 0.F;

			for (int i = 0; i < numTP; i++) {
				line = in.readLine();

				if (line.trim().length() > 0) { // not blank line
					if (line.trim().charAt(0) == '#') { // lines with # comments
						continue;
					}

					stLine = new StringTokenizer(line, " ");

					power = Integer.parseInt(stLine.nextToken()); // in Watts

					pulse = Integer.parseInt(stLine.nextToken()); // unit currently
					// in bpm (beats per minute)
					cadence = Integer.parseInt(stLine.nextToken()); // unit currently in Rpm (revolutions per minute)
					speed = Float.parseFloat(stLine.nextToken()); // [km/h]
					deltaDist = (int) (speed * recInterval / 3.6F);

					stLine.nextToken(); // last item of the line is not used
				}
				// if first trackpoint line, than save start date of tour ...
				// create tour object and populate the tour object
				if (i == 0) {
					int tstHour = 9, tstMin = 0, tstSec = 0;  // fixed start time 09:00:00
					if (tourName.length() == 0) // tourName empty --> overwrite
					{ // YYMMDDhhmm
						tourName = Utils.pad(tsdYear % 100, 2) + Utils.pad(tsdMonth, 2) + Utils.pad(tsdDay, 2)
								+ Utils.pad(tstHour, 2) + Utils.pad(tstMin, 2);
					}
					this.tour = new Tour(tourName, altimeter, pulse, tourStartOdoMeter, local.getLoc());

					int altThreshold = (settings == null ? 3 : settings.getAltThreshold());

					tour.setAltThreshold(altThreshold);
					tour.setDistThreshold(Settings.getDistThreshold());

					tour.setMode("Bike");
					tour.setCCDevice("SRM Text");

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

					tour.setCalcBikePower(false);

					EquipData bike;
					if (appletMode) {
						bike = setupEquip;
					} else {
						bike = settings.getEquipment(defaultBikerEquip);
					}
					tour.setEquip(bike.getName());
					tour.setBikeAndBiker(bike.getData(), bike.getMass(), bikerBodyWeight, bikerBodyHeight);
					tour.setTrainArea(defaultTrainArea);

				} else { // not in the first trackpoint line --> calculate
					// distance, and time
					distance += deltaDist;
					seconds += recInterval;
				}

				tour.addAbsRecord(distance, altimeter, pulse, power, cadence, temp, seconds);

				if (traceLevel == 4) {
					System.out.println(form(2, "0", seconds / 60 / 60) + ":" + form(2, "0", (seconds / 60) % 60) + ":"
							+ form(2, "0", seconds % 60) + " " + form(4, " ", power) + " " + form(3, " ", pulse) + " "
							+ form(3, " ", cadence) + " " + form(3, " ", distance / 1000) + ","
							+ form(3, "0", distance % 1000));
				} else if (traceLevel == 5) {
					System.out.println(form(5, " ", (i + 1)) + "  Date " + Utils.getDateTimeSinceStart(startDateInSec + seconds) + "  RecTime " + seconds
							+ "  RecTime " + form(2, "0", seconds / 60 / 60) + ":" + form(2, "0", (seconds / 60) % 60) + ":" + form(2, "0", seconds % 60) + "  Distance "
							+ form(3, " ", distance / 1000) + "," + form(3, "0", distance % 1000) + "  Altitude " + form(4, " ", altimeter) + "  Temp. " + form(4, " ", temp)
							+ "  Pulse " + form(3, " ", pulse) + "  Cadence " + form(4, " ", cadence));
				}
			} // for

			// tour key and description
			int idxKey = tourDesc.indexOf("key=");
			if (idxKey == -1) {
				tour.setKey(Utils.createTourKey(bikerFirstname, bikerLastname, tour.getStartDate(),
						tour.getLengthOfTrip()));
			} else {
				String tourKey = tourDesc.substring(idxKey + 4, tourDesc.indexOf(";", idxKey + 4));
				tour.setKey(tourKey);
			}

			if (tourDesc.length() == 0) { // desc empty
				tour.setDesc("@key=" + tour.getKey() + ";ta=" + tour.getTrainArea() + "@");
			} else {
				tour.setDesc(tourDesc);
			}
			tour.setInterval(recInterval);

			// close file
			in.close();
		} catch (FileNotFoundException e) {
			turFileLoaded = false;
			return 2;
		} catch (IOException e) {
			turFileLoaded = false;
			return 2;
		} catch (Exception e) { // if error while reading then put message on
			// system err, return value != 0 to show
			// an error occured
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
	 * Reads a Fugawi GPS file and creates a tour-object. Temperature, pulse
	 * and cadence are set to 0.
	 *
	 * @param filename
	 *            Name of Fugawi GPS file
	 * @return 0 if the file was read successfully, 2 on a file error, 1 on any
	 *         other error.
	 */
	public int readFugawi(String filename) {
		turFileLoaded = false;
		BufferedReader in = null;

		String tourName;
		int tsdYear; // tour start date
		int tsdMonth; // tour start month
		int tsdDay; // tour start day
		int tstHour = 0; // tour start hour
		int tstMin = 0; // tour start minutes
		int tstSec = 0; // tour start seconds
		long startDateInSec = 0;
		double distance;

		int tourStartOdoMeter = 0; // m
		int tourStartOdoSec = 0; // sec
		int tourStartOdoHours;
		int tourStartOdoMinutes;
		int tourStartOdoSecs;
		int tourStartOdoUp = 0;
		int tourStartOdoDown = 0;

		LinkedHashMap<String, CCSetting> ccSettings = new LinkedHashMap<String, CCSetting>(4);
		ccSettings.put("ccDevTotalDist", new CCSetting("ccDevTotalDist", tourStartOdoMeter,
				String.valueOf(tourStartOdoMeter), "m"));
		tourStartOdoHours = tourStartOdoSec / 3600;
		tourStartOdoMinutes = (tourStartOdoSec - tourStartOdoHours * 3600) / 60;
		tourStartOdoSecs = tourStartOdoSec - tourStartOdoHours * 3600 - tourStartOdoMinutes * 60;
		ccSettings.put("ccDevTotalTime",
				new CCSetting("ccDevTotalTime", tourStartOdoSec, tourStartOdoHours + ":"
						+ Utils.pad(tourStartOdoMinutes, 2, 10) + ":" + Utils.pad(tourStartOdoSecs, 2, 10),
						"[hhh:mm:ss]"));
		ccSettings.put("ccDevTotalHeightGain",
				new CCSetting("ccDevTotalHeightGain", tourStartOdoUp, String.valueOf(tourStartOdoUp), "m"));
		ccSettings.put("ccDevTotalHeightLoss",
				new CCSetting("ccDevTotalHeightLoss", tourStartOdoDown, String.valueOf(tourStartOdoDown), "m"));

		try { // open in file local or in the "http://../ dir
			if (filename.startsWith("http:")) {
				URL myUrl = new URL(filename);
				URLConnection conn = myUrl.openConnection();
				in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			} else {
				in = new BufferedReader(new FileReader(filename));
			}

			assign("\nImport Filter for Fugawi TXT file", filename);
			logger.info("Import Filter for Fugawi TXT file " + filename);

			String line;
			ArrayList<TrackPoint> tp = new ArrayList<TrackPoint>();

			while ((line = in.readLine()) != null) {
				if (line.trim().length() > 0) { // not blank line
					if (line.trim().charAt(0) == '#') { // lines with # comments
						continue;
					}
					StringTokenizer stLine = new StringTokenizer(line, ",");

					String tpLat;
					String tpLon;
					String tpAlt;
					String tpDate;
					String tpTime;

					tpLat = stLine.nextToken();// 0
					tpLon = stLine.nextToken();// 1
					tpAlt = stLine.nextToken();// 2
					tpDate = stLine.nextToken();// 3
					tpTime = stLine.nextToken();// 4

					tp.add(new TrackPoint(tpLat, tpLon, tpAlt, tpDate, tpTime));
				}
			}

			String tourDesc = "";
			int altimeter;
			int puls;
			int temp;
			String comment;
			int cadence;

			int seconds = 0;
			double distan = 0;

			TrackPoint trackPt;
			TrackPoint lastTrackPoint = tp.get(0);

			for (int i = 0; i < tp.size(); i++) {
				trackPt = tp.get(i);

				altimeter = trackPt.getAlt();

				puls = 0;
				temp = 0;
				comment = "";
				cadence = 0;

				// if first trackpoint line, than save start date of tour ...
				// create tour object and populate the tour object
				if (i == 0) {
					// create new tour object
					String tourStartDate = trackPt.getTpDate();
					tsdYear = Integer.parseInt(tourStartDate.substring(6));
					tsdMonth = Integer.parseInt(tourStartDate.substring(3, 5));
					tsdDay = Integer.parseInt(tourStartDate.substring(0, 2));
					String tourStartTime = trackPt.getTpTime();
					tstHour = Integer.parseInt(tourStartTime.substring(0, 2));
					tstMin = Integer.parseInt(tourStartTime.substring(3, 5));
					tstSec = Integer.parseInt(tourStartTime.substring(6));
					tourName = tourStartDate.substring(8) + tourStartDate.substring(3, 5) + tourStartDate.substring(0, 2) + tourStartTime.substring(0, 2) + tourStartTime.substring(3, 5);

					this.tour = new Tour(tourName, altimeter, puls, tourStartOdoMeter, local.getLoc());

					int altThreshold = (settings == null ? 3 : settings.getAltThreshold());

					tour.setAltThreshold(altThreshold);
					tour.setDistThreshold(Settings.getDistThreshold());

					tour.setMode("Bike");
					tour.setCCDevice("Fugawi");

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

					int idxTa = tourDesc.indexOf("ta=");
					if (idxTa == -1) {
						tour.setTrainArea(defaultTrainArea);
					} else {
						String tourTrainArea = tourDesc.substring(idxTa + 3, tourDesc.indexOf("@", idxTa + 3));
						tour.setTrainArea(tourTrainArea);
					}
				}
				// not in the first trackpoint line --> calculate distance, and
				// time
				else {
					distance = GeoUtils.getDist(trackPt, lastTrackPoint);

					distan += distance;
					int tseconds = (int) (trackPt.getDateTimeInSec() - startDateInSec);
					seconds += (tseconds - seconds);
				}

				tour.addAbsRecord((int) Math.round(distan), altimeter, puls, cadence, temp, seconds, trackPt
						.getLat(), trackPt.getLon());
				if (comment.length() > 0) {
					tour.setMarker(seconds, comment, (int) Math.round(distan), puls, altimeter, temp, 1048576);
					assign("Marker", "Time: " + Utils.getMarkerTime(seconds) + "  Sec: " + seconds + "  Desc: "
							+ comment + "  Dist: " + distan + "  Pulse: " + puls + "  Alti: " + altimeter + "  Temp: "
							+ temp + "  Type: 1048576");
				}
				if (traceLevel == 4) {
					System.out.println(form(2, "0", seconds / 60 / 60) + ":" + form(2, "0", (seconds / 60) % 60) + ":"
							+ form(2, "0", seconds % 60) + " " + form(3, " ", (int)distan / 1000) + ","
							+ form(3, "0", (int)distan % 1000) + " " + form(4, " ", altimeter));
				} else if (traceLevel == 5) {
					System.out.println(form(5, " ", (i + 1)) + "  WayPoint " + trackPt.toString() + "  Date " + Utils.getDateTimeSinceStart(startDateInSec + seconds)
							+ "  Time " + trackPt.getDateTimeInSec() + "  RecTime " + seconds + "  RecTime " + form(2, "0", (seconds / 60) / 60) + ":"
							+ form(2, "0", (seconds / 60) % 60) + ":" + form(2, "0", seconds % 60) + "  Distance " + form(3, " ", (int)distan / 1000) + ","
							+ form(3, "0", (int)distan % 1000) + "  Altitude " + form(4, " ", altimeter) + "  Temp. " + form(4, " ", temp) + "  Pulse " + form(3, " ", puls)
							+ "  Cadence " + form(4, " ", cadence) + "  Comment " + comment);
				}

				lastTrackPoint = trackPt;
			} // for

			// tour key and description
			int idxKey = tourDesc.indexOf("key=");
			if (idxKey == -1) {
				tour.setKey(Utils.createTourKey(bikerFirstname, bikerLastname, tour.getStartDate(),
						tour.getLengthOfTrip()));
			} else {
				String tourKey = tourDesc.substring(idxKey + 4, tourDesc.indexOf(";", idxKey + 4));
				tour.setKey(tourKey);
			}

			if (tourDesc.length() == 0) { // desc empty
				tour.setDesc("@key=" + tour.getKey() + ";ta=" + tour.getTrainArea() + "@");
			} else {
				tour.setDesc(tourDesc);
			}
			tour.setInterval(-1);
			// close file
			in.close();
		} catch (FileNotFoundException e) {
			turFileLoaded = false;
			return 2;
		} catch (IOException e) {
			turFileLoaded = false;
			return 2;
		} catch (Exception e) { // if error while reading then put message on
			// system err, return value != 0 to show
			// an error occured
			e.printStackTrace();
			String msg = e.getClass().getName() + ": " + e.getMessage();
			System.err.println(msg);

			turFileLoaded = false;
			return 1;
		}

		turFileLoaded = true;
		return 0;
	}
}
