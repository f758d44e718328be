package de.dalvatec.filter;
import de.dalvatec.device.CCSetting;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.Marker;
import de.dalvatec.tour.Tour;
import de.dalvatec.tour.TrackPoint;
import de.dalvatec.util.EquipData;
import de.dalvatec.util.IniFileHandler;
import de.dalvatec.util.NoIniFileException;
import de.dalvatec.util.Utils;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Import tours from other computer programs and computer devices and transfer
 * to DalvaTec (TUR) tour files.
 *
 */
public class ImportTours {
    private Tour tour;				 // Current tour object (one BXtour)
    private static Settings settings;
    private static Localizer local;
    private EquipData setupEquip;
    private int traceLevel;
    private boolean turFileLoaded = false;
    private boolean appletMode = false;
    // Biker data to be setup from DalvaTec import (in case import file does not have this information)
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
    // Suunto specific data
    private String ccDevice;
    private static Logger logger = Logger.getLogger(ImportTours.class.getName());

    /**************************************************************************
     * Read data from a Suunto SDF file
     *
     * @param filename	filename to be imported
     * @return 0	file import successfull
     * 	       1	file import NOT successfull
     * 	       2	file could not be read as INI file
     */
    public int readSdf(String filename) {
        turFileLoaded = false;
        int version;
        double bikerWeight;
        double bikerHeight;
        int pulseMax = 180;
        int pulseMin = 120;
        LinkedHashMap<String, CCSetting> ccSettings = new LinkedHashMap<String, CCSetting>(4);

        // Start data of the tour
        int tourStartOdoMeter = 0;
        int tourStartOdoSec = 0;
        int tourStartOdoUp = 0;
        int tourStartOdoDown = 0;
        String tourStartTime = null;
        String tourStartDate = null;
        int tsdYear = 1970;
        int tsdMonth = 1;
        int tsdDay = 1;
        int tstHour = 8;
        int tstMin = 0;
        int tstSec = 0;
        String tourDesc = "";
        String tourName = "";
        String tourMode = "";
        try {
            assign("\nImport Filter for Suunto data file", filename);
            logger.info("Import Filter for Suunto data file " + filename);

            // Setup IniFile and read section header
            IniFileHandler sdfFile = new IniFileHandler(filename);
            Hashtable<String, String> sdfHeader = sdfFile.loadSection("HEADER");
            if (!sdfHeader.containsKey("FILEVERSION")) {
                System.err.println("Error: SDF File seams not a valid file");
                turFileLoaded = false;
                return 1;
            }
            version = Integer.parseInt(assign("File version", sdfHeader.get("FILEVERSION").toString()));
            if (version < 1) {
                System.err.println("Error: SDF File Version not supported! Please use version >= 1");
                turFileLoaded = false;
                return 1;
            }

            // Set pulseMax and pulseMin if they are held in SdfFile
            if (sdfHeader.containsKey("MAXHR")) {
                try {
                    pulseMax = Integer.parseInt(assign("Pulse max", sdfHeader.get("MAXHR").toString()));
                } catch (NumberFormatException ex3) {
                    pulseMax = bikerPulseMax;
                }
            } else {
                pulseMax = bikerPulseMax;
            }

            // Set pulseMax and pulseMin if they are held in SdfFile
            if (sdfHeader.containsKey("MINHR")) {
                try {
                    pulseMin = Integer.parseInt(assign("Pulse min", sdfHeader.get("MINHR").toString()));
                } catch (NumberFormatException ex3) {
                    pulseMin = bikerPulseMin;
                }
            } else {
                pulseMin = bikerPulseMin;
            }

            // Set weight and height if they are held in SdfFile
            if (sdfHeader.containsKey("PERSONAL_WEIGHT")) {
                try {
                    bikerWeight = Double.parseDouble(assign("Biker weight", sdfHeader.get("PERSONAL_WEIGHT").toString()));
                } catch (NumberFormatException ex3) {
                    bikerWeight = bikerBodyWeight;
                }
            } else {
                bikerWeight = bikerBodyWeight;
            }
            if (sdfHeader.containsKey("PERSONAL_LENGTH")) {
                try {
                    bikerHeight = Double.parseDouble(assign("Biker height", sdfHeader.get("PERSONAL_LENGTH").toString()));
                } catch (NumberFormatException ex3) {
                    bikerHeight = bikerBodyHeight;
                }
            } else {
                bikerHeight = bikerBodyHeight;
            }

            //
            // Get start date and start time
            if (sdfHeader.containsKey("STARTTIME")) {
                tourStartDate = assign("StartDate", sdfHeader.get("STARTTIME").toString().substring(0, 10));
                tsdYear = Integer.parseInt(tourStartDate.substring(6, 10));
                tsdMonth = Integer.parseInt(tourStartDate.substring(3, 5));
                tsdDay = Integer.parseInt(tourStartDate.substring(0, 2));
                if (traceLevel > 3) {
                    System.out.println("Year: " + tsdYear + "  Month: " + tsdMonth + "  Day: " + tsdDay);
                }
                tourStartTime = assign("StartTime", sdfHeader.get("STARTTIME").toString().substring(11));
                tstHour = Integer.parseInt(tourStartTime.substring(0, 2));
                tstMin = Integer.parseInt(tourStartTime.substring(3, 5));
                tstSec = Integer.parseInt(tourStartTime.substring(6));
                if (traceLevel > 3) {
                    System.out.println("Hour: " + tstHour + "  Min: " + tstMin + "  Sec: " + tstSec);
                }
            }
            int interval;
            if (sdfHeader.containsKey("INTERVAL")) {
                try {
                    interval = Integer.parseInt(assign("Interval", sdfHeader.get("INTERVAL").toString()));
                } catch (NumberFormatException ex3) {
                    System.err.println("Error: Interval of the Suunto data file can not be read!");
                    turFileLoaded = false;
                    return 1;
                }
            } else {
                System.err.println("Error: Interval of the Suunto data file can not be read!");
                turFileLoaded = false;
                return 1;
            }

            //
            // Get Computer device name
            if (sdfHeader.containsKey("TYPE")) {
                int monitor = Integer.parseInt(assign("Type", sdfHeader.get("TYPE").toString()));
                switch (monitor) {
                    case 4:
                        ccDevice = "Suunto M9 TrackLog";
                        break;
                    case 59:
                        ccDevice = "Suunto T6C TrackLog";
                        break;
                    case 28:
                        ccDevice = "Suunto X9 TrackLog";
                        break;
                    case 5:
                        ccDevice = "Suunto Route";
                        break;
                    case 79:
                        ccDevice = "Suunto S6 Skilog";
                        break;
                    case 78:
                        ccDevice = "Suunto S6 SkiChrono";
                        break;
                    default:
                        break;
                }
            } else {
                ccDevice = "Suunto ?";
            }
            
            if (sdfHeader.containsKey("SOURCE")) {
                 tourMode = assign("Source", sdfHeader.get("SOURCE").toString());
             }
            
            // Get name of the tour.
            if (sdfHeader.containsKey("NAME")) {
                tourName = assign("Tour name", sdfHeader.get("NAME").toString());
            } else {
                // Create a tour name
                tourName = tourStartDate.substring(2, 4) + tourStartDate.substring(4, 6) + tourStartDate.substring(6)
                        + tourStartTime.substring(0, 2) + tourStartTime.substring(3, 5);
            }

            // Get tour description
            if (sdfHeader.containsKey("NOTES")) {
                tourDesc = assign("Tour desc", sdfHeader.get("NOTES").toString());
                if (sdfHeader.containsKey("NOTES1")) {
                    tourDesc = tourDesc.concat(" - " + assign("Tour desc1", sdfHeader.get("NOTES1").toString()));
                }
            }

            // Recorded duration of the tour
            int tourRecTime = 0;
            if (sdfHeader.containsKey("DURATION")) {
                tourRecTime = (int) Float.parseFloat(assign("Duration", sdfHeader.get("DURATION").toString()));
            }

            //
            // Now read all points, each point is one line
            //
            Vector<String> tourPoints = sdfFile.loadSectionAsVector("POINTS");
            //
            // Start to read SDF format as comma separated string
            //
            // Variables to hold the last values of the elements of each record
            //
            int pulse = 0;
            int seconds = 0;
            int lapTime = 0;
            int distance = 0;
            int altimeter = 0;
            int cadence = 0;
            int temp = 18;

            long startDateInSec = 0;
            int markNum = 0;
            // Vector keeps all marker while creating points
            Vector<Marker> tourLaps = new Vector<Marker>();
            assign("Number of Points and Laps", String.valueOf(tourPoints.size()));

            // Import all points
            for (int i = 0; i < tourPoints.size(); i++) {
                // i		Number of record
                // type		T6LOG or T6LAP (lap data)
                StringTokenizer sdfPoint = new StringTokenizer(tourPoints.get(i).toString(), ",");
                String type = sdfPoint.nextToken().replaceAll("\"", "");
                if (!(type.equals("T6LOG") | type.equals("T6LAP"))) {
                    // Wrong token type name
                    assign("Type of SDF point record is unknown", tourPoints.get(i).toString());
                    if (i == 0) {
                        break;
                    }
                } else if (type.equals("T6LAP")) {
                    // Lap data
                    markNum++;
                    sdfPoint.nextToken();
                    sdfPoint.nextToken();
                    lapTime = (int) Float.parseFloat(sdfPoint.nextToken());
                    sdfPoint.nextToken();
                    sdfPoint.nextToken();
                    sdfPoint.nextToken();
                    String lapDesc = "Lap" + String.valueOf(markNum);
                    lapDesc = sdfPoint.nextToken().replaceAll("\"", "") + " " + lapDesc;
                    sdfPoint.nextToken();
                    altimeter = Integer.parseInt(sdfPoint.nextToken());
                    sdfPoint.nextToken();
                    sdfPoint.nextToken();
                    pulse = Integer.parseInt(sdfPoint.nextToken());
                    sdfPoint.nextToken();
                    sdfPoint.nextToken();
                    sdfPoint.nextToken();
                    distance = Integer.parseInt(sdfPoint.nextToken());
                    int markType = i < tourPoints.size() ? 1 : 8192;
                    String lapDate = Utils.getDateTimeSinceStart(startDateInSec + lapTime);
                    tourLaps.add(new Marker(lapTime, lapDate, lapDesc, distance, pulse, altimeter, temp, markType));
                    assign("Marker", "Time: " + Utils.getMarkerTime(lapTime) + "  Sec: "
                            + lapTime + "  Desc: " + lapDesc
                            + "  Dist: " + distance
                            + "  Pulse: " + pulse
                            + "  Alti: " + altimeter
                            + "  Temp: " + temp
                            + "  Type: " + markType);
                } else {
                    // One of the points
                    sdfPoint.nextToken();
                    sdfPoint.nextToken();
                    altimeter = Integer.parseInt(sdfPoint.nextToken());  // alt
                    sdfPoint.nextToken();
                    sdfPoint.nextToken();
                    pulse = Integer.parseInt(sdfPoint.nextToken());   // pul
                    sdfPoint.nextToken();
                    sdfPoint.nextToken();
                    sdfPoint.nextToken();
                    sdfPoint.nextToken();
                    sdfPoint.nextToken();
                    sdfPoint.nextToken();
                    distance = (int) Float.parseFloat(sdfPoint.nextToken());     // dist
                    sdfPoint.nextToken();
                    if (sdfPoint.hasMoreElements()) {
                        cadence = Integer.parseInt(sdfPoint.nextToken()); // cad
                    } else {
                        cadence = 0;
                    }

                    // Get temperature if available
                    if (sdfPoint.hasMoreElements()) {
                        temp = Integer.parseInt(sdfPoint.nextToken());
                    } else {
                        temp = 18;
                    }

                    // Create one new tour with absolute data in first record (i= 0)
                    if (i == 0) {
                        tour = new Tour(tourName, altimeter, pulse, tourStartOdoMeter, local.getLoc());

                        // Set Altitude and Distance Threshold for the search of peaks
                        int altThreshold;
                        if (settings == null) {
                            altThreshold = 3;
                        } else {
                            altThreshold = settings.getAltThreshold();
                        }
                        tour.setAltThreshold(altThreshold);
                        tour.setDistThreshold(Settings.getDistThreshold());
                        tour.setCCDevice(ccDevice);
                        tour.setStartDate(tsdYear, tsdMonth, tsdDay,
                                tstHour, tstMin, tstSec);
                        startDateInSec = tour.getStartDateTimeInSec();
                        tour.setStartPoint(tourStartPoint);
                        tour.setEndPoint(tourEndPoint);
                        tour.setBikerFirstname(bikerFirstname);
                        tour.setBikerLastname(bikerLastname);
                        tour.setBikerBirthday(bikerBirthday);
                        tour.setBikerHomelocation(bikerLocation);
                        tour.setBikerOrg(bikerOrg);
                        // Set possible CC settings of Track from CC
                        tour.setCCSettings(ccSettings);
                        // Set possible pulseMax and pulseMin of Track from File or DalvaTec settings
                        tour.setBikerPulseMax(pulseMax);
                        tour.setBikerPulseMin(pulseMin);
                        String bikerEquip;
                        EquipData bike;
                        if (!appletMode) {
                            bikerEquip = ((String) settings.getEquipment().firstElement()).toString();
                            bike = settings.getEquipment(bikerEquip);
                        } else {
                            bike = setupEquip;
                            bikerEquip = setupEquip.getName();
                        }
                        tour.setEquip(bikerEquip);
                        if (bikerWeight == 0D) {
                            bikerWeight = bikerBodyWeight;
                        }
                        // The body height of the settings is used for the tour
                        bikerHeight = bikerBodyHeight;
                        // Set data of biker and bike
                        tour.setBikeAndBiker(bike.getData(), bike.getMass(), bikerWeight, bikerHeight);
                        tour.setTrainArea(defaultTrainArea);
                    } // First Tour point
                    // Add data of point
                    tour.addAbsRecord(
                            distance,
                            altimeter,
                            pulse,
                            cadence,
                            temp,
                            seconds);
                    if (traceLevel == 4) {
                        System.out.println(form(2, "0", seconds / 60 / 60) + ":"
                                + form(2, "0", (seconds / 60) % 60) + ":"
                                + form(2, "0", seconds % 60) + " "
                                + form(3, " ", distance / 1000) + ","
                                + form(3, "0", distance % 1000) + " "
                                + form(4, " ", altimeter));
                    } else if (traceLevel == 5) {
                        System.out.println(
                                form(5, " ", i + 1) + "  "
                                + "Date "
                                + Utils.getDateTimeSinceStart(startDateInSec + seconds) + "  "
                                + "Time "
                                + form(2, "0", seconds / 60 / 60) + ":"
                                + form(2, "0", (seconds / 60) % 60) + ":"
                                + form(2, "0", seconds % 60) + "  "
                                + "secTime " + seconds + "  "
                                + "Distance "
                                + form(3, " ", distance / 1000) + ","
                                + form(3, "0", distance % 1000) + "  "
                                + "Altitude "
                                + form(4, " ", altimeter) + "  "
                                + "Temp. " + form(4, " ", temp) + "  "
                                + "Pulse " + form(3, " ", pulse) + "  "
                                + "Cadence " + form(4, " ", cadence));
                    }
                    seconds += interval; // Add interval to the value of seconds
                }  // Read all lines of points
            }
            seconds -= interval; // Remove interval of last point

            // Set last point at end of trip
            if ((tourRecTime - seconds) > 0) {
                Vector<TrackPoint> tourDataSet = tour.getDataSet();
                int numTourDataSet = tourDataSet.size();
                if (numTourDataSet > 1) {
                    Marker lm = tourLaps.get(tourLaps.size() - 1);
                    // Use the values of the last lap and the cadence of the last point
                    TrackPoint lboTp = tourDataSet.get(numTourDataSet - 1);
                    tour.addAbsRecord(
                            lm.getDist(),
                            lm.getAlt(),
                            lm.getPulse(),
                            lboTp.getCadence(),
                            lm.getTemp(),
                            tourRecTime);
                    if (traceLevel == 4) {
                        System.out.println(form(2, "0", tourRecTime / 60 / 60) + ":"
                                + form(2, "0", (tourRecTime / 60) % 60) + ":"
                                + form(2, "0", seconds % 60) + " "
                                + form(3, " ", lm.getDist() / 1000) + ","
                                + form(3, "0", lm.getDist() % 1000) + " "
                                + form(4, " ", lm.getAlt()));
                    } else if (traceLevel == 5) {
                        System.out.println(
                                form(5, " ", tourPoints.size() + 1) + "  "
                                + "Date "
                                + Utils.getDateTimeSinceStart(startDateInSec + tourRecTime) + "  "
                                + "Time "
                                + form(2, "0", tourRecTime / 60 / 60) + ":"
                                + form(2, "0", (tourRecTime / 60) % 60) + ":"
                                + form(2, "0", tourRecTime % 60) + "  "
                                + "secTime " + tourRecTime + "  "
                                + "deltaDist "
                                + form(3, " ", lm.getDist() / 1000) + ","
                                + form(3, "0", lm.getDist() % 1000) + "  "
                                + "Distance "
                                + form(3, " ", distance / 1000) + ","
                                + form(3, "0", distance % 1000) + "  "
                                + "Altitude "
                                + form(4, " ", lm.getAlt()) + "  "
                                + "Temp. " + form(4, " ", lm.getTemp()) + "  "
                                + "Pulse " + form(3, " ", lm.getPulse()) + "  "
                                + "Cadence " + form(4, " ", lboTp.getCadence()));
                    }
                }
            }

            /*
			 * Add Laps or Marker, but their Descriptions (and all undefined
		     * values in tourMarker-Vector) must be setup with TrackPoint at the
		     * time of Marker.
             */
            // setting Index to keep track points, start at point 0
            int iStart = 0;
            TrackPoint tmpTp;
            for (int j = 0; j < tourLaps.size(); j++) {
                Marker nextMarker = tourLaps.get(j);
                tmpTp = null;
                for (int i = iStart; i < tour.getDataSet().size(); i++) {
                    tmpTp = (TrackPoint) tour.getDataSet().get(i);
                    int recTime = tmpTp.getTime();
                    if (recTime >= nextMarker.getTime()) {
                        iStart = i;
                        break;
                    }
                }
                nextMarker.setTemp(tmpTp.getTemp());
                tour.setMarker(nextMarker);
            }

            //
            // A tour with distance is a bike tour, otherwise a run
            if (distance > 0) {
                tour.setMode("Bike");
            } else {
                tour.setMode("Run");
            }
            //
            // Set the KEY in the tour, taken from the description or created
            int idxKey = tourDesc.indexOf("key=");
            if (idxKey == -1) {
                tour.setKey(Utils.createTourKey(bikerFirstname, bikerLastname, tour.getStartDate(), tour.getLengthOfTrip()));
            } else {
                String tourKey = tourDesc.substring(idxKey + "key=".length(), tourDesc.indexOf(";", idxKey + "key=".length()));
                tour.setKey(tourKey);
            }
            //
            // Without a description, store key and train area in it
            if (tourDesc.length() == 0) {
                tour.setDesc("@key=" + tour.getKey() + ";ta=" + tour.getTrainArea() + "@");
            } else {
                tour.setDesc(tourDesc);
            }
        } catch (NoIniFileException e) {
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
}
