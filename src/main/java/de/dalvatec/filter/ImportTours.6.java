package de.dalvatec.filter;

import de.dalvatec.device.CCSetting;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.Tour;
import de.dalvatec.util.EquipData;
import de.dalvatec.util.IniFileHandler;
import de.dalvatec.util.NoIniFileException;
import de.dalvatec.util.Utils;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Logger;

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
	private String defaultBikeType = "";
	private String ccDevice;
	private String defaultBikerEquip;


	
	// ***************************************************************************
	// Reads a Cyclingdatamanager file. Fileformat is a standard ini file.
	//
	// Parameters:   String filename
	//
	// Returns:      	0 - file loaded
	//					1 - file not load
	//					2 - file not exists

	
	private static Logger logger = Logger.getLogger(ImportTours.class.getName());

	
	public int readCdm(String filename) {

		turFileLoaded = false;
		int cdmBikerPulseMax = 180;
		int cdmBikerPulseMin = 120;
		LinkedHashMap<String,CCSetting> cdmCCSettings = new LinkedHashMap<String,CCSetting>(20);
		int tourStartOdoMeter = 0;
		int tourStartOdoSec = 0;
		int tourStartOdoUp = 0;
		int tourStartOdoDown = 0;
		int tourStartAltimeter = 0;
		int tourStartPulse = 0;
		double cdmBikeMass = 10;
		double cdmBikeSinCoeff = 0.89; 
		double cdmBikeCrCoeff = 0.0075;
		double cdmBikeCwaCoeff = 0.108;
		double cdmBikeCmCoeff = 1.03;
		double cdmBikeCwCoeff = 0.78;
		boolean cdmBikeCoeffLoaded = true;
		String tourStartTime = null;
		String tourStartDate = null;
		int    tsdYear = 1970;
		int    tsdMonth = 1;
		int    tsdDay = 1;
		int    tstHour = 8;
		int    tstMin = 0;
		int    tstSec = 0;
		String tourDesc = "";
		String tourMode = null;
		String tourName = "";
		String tourTrainArea = null;
		String tourKey = null;
		boolean tourCalcPower = true;

		try {
			assign("\nImport Filter for CyclingDataManager CDM file",filename); //$NON-NLS-1$
			logger.info("Import Filter for CyclingDataManager CDM file " + filename);
			IniFileHandler cdmFile = new IniFileHandler(filename);

			// read general CDM parameter
			Hashtable<String,String> htCdmParams = cdmFile.loadSection("CDMParams"); //$NON-NLS-1$
			if (!htCdmParams.containsKey("Version")) {
				System.err.println("Error: CDM File seams not a valid file"); //$NON-NLS-1$
				turFileLoaded = false;				
				return 1;
			}
			int version = Integer.parseInt(assign("Version",htCdmParams.get("Version").toString()));
			if (version < 10) {
				System.err.println("Error: CDM File Version not supported! Please use version >= 1.0"); //$NON-NLS-1$
				turFileLoaded = false;				
				return 1;
			}

			// read biker
			Hashtable<String,String> htBiker = cdmFile.loadSection("Biker");  //$NON-NLS-1$
			String cdmBikerLastname;
			if (htBiker.containsKey("Lastname"))
				cdmBikerLastname = assign("Lastname",htBiker.get("Lastname").toString());
			else 
				cdmBikerLastname = bikerLastname;			
			String cdmBikerFirstname;
			if (htBiker.containsKey("Firstname"))
				cdmBikerFirstname = assign("Firstname",htBiker.get("Firstname").toString());
			else 
				cdmBikerFirstname = bikerFirstname;			
			String cdmBikerBirthday;
			if (htBiker.containsKey("Birthday"))
				cdmBikerBirthday = assign("BikerBirthday",htBiker.get("Birthday").toString());
			else
				cdmBikerBirthday = bikerBirthday;
			String cdmBikerLocation;
			if (htBiker.containsKey("Location"))
				cdmBikerLocation = assign("BikerLocation",htBiker.get("Location").toString());
			else
				cdmBikerLocation = bikerLocation;
			String cdmBikerOrg;
			if (htBiker.containsKey("Org"))
				cdmBikerOrg = htBiker.get("Org").toString();
			else
				cdmBikerOrg = bikerOrg;
			if (htBiker.containsKey("PulseUpper1"))
				try {
					cdmBikerPulseMax = Integer.parseInt(assign("BikerPulse max",htBiker.get("PulseUpper1").toString()));
				} catch (NumberFormatException ex) {
					cdmBikerPulseMax = bikerPulseMax;
				}
			else
				cdmBikerPulseMax = bikerPulseMax;
			if (htBiker.containsKey("PulseLower1"))
				try {
				cdmBikerPulseMin = Integer.parseInt(assign("BikerPulse min",htBiker.get("PulseLower1").toString()));
				} catch (NumberFormatException ex) {
				cdmBikerPulseMin = bikerPulseMin;
				}
			else
				cdmBikerPulseMin = bikerPulseMin;
			double cdmBikerWeight;
			if (htBiker.containsKey("Weight"))
				try {
					cdmBikerWeight = Double.parseDouble(assign("BikerWeight",htBiker.get("Weight").toString()));
				} catch (NumberFormatException ex) {
					cdmBikerWeight = bikerBodyWeight;
				}
			else
				cdmBikerWeight = bikerBodyWeight;
			double cdmBikerHeight;
			if (htBiker.containsKey("Height"))
				try {
					cdmBikerHeight = Double.parseDouble(assign("BikerHeight",htBiker.get("Height").toString())) / 100;
				} catch (NumberFormatException ex) {
					cdmBikerHeight = bikerBodyHeight;
				}
			else
				cdmBikerHeight = bikerBodyHeight;

			// read bike
			Hashtable<String,String> htBike = cdmFile.loadSection("Bike");  //$NON-NLS-1$
			String cdmBikeName;
			if (htBike.containsKey("Type"))
				cdmBikeName = assign("BikeType",htBike.get("Type").toString());
			else
				cdmBikeName = defaultBikeType;
			String cdmBikeActivity;
			if (htBike.containsKey("activity"))
				cdmBikeActivity = assign("activity",htBike.get("activity").toString());
			else {
				if (settings.getEquipment(cdmBikeName) != null)
					cdmBikeActivity = settings.getEquipment(cdmBikeName).getActivity();
				else
					cdmBikeActivity = settings.getActActivity();
				// no activity in the file: add it and write the file back as version 11
				htBike.put("activity",cdmBikeActivity);		//$NON-NLS-1$
				cdmFile.saveSection("Bike",htBike);			//$NON-NLS-1$
				htCdmParams.put("Version", "11");				//$NON-NLS-1$
				cdmFile.saveSection("CDMParams",htCdmParams);				//$NON-NLS-1$
			}
			if (htBike.containsKey("sinCoeff"))
				try {
					cdmBikeSinCoeff = Double.parseDouble(assign("sinCoeff",htBike.get("sinCoeff").toString()));
				} catch (NumberFormatException ex) {
					cdmBikeCoeffLoaded = false;
				}
			else
				cdmBikeCoeffLoaded = false;
			if (htBike.containsKey("crCoeff"))
				try {
					cdmBikeCrCoeff = Double.parseDouble(assign("crCoeff",htBike.get("crCoeff").toString()));
				} catch (NumberFormatException ex) {
					cdmBikeCoeffLoaded = false;
				}
			else
				cdmBikeCoeffLoaded = false;
			if (htBike.containsKey("cwaCoeff"))
				try {
					cdmBikeCwaCoeff = Double.parseDouble(assign("cwaCoeff",htBike.get("cwaCoeff").toString()));
				} catch (NumberFormatException ex) {
					cdmBikeCoeffLoaded = false;
				}
			else
				cdmBikeCoeffLoaded = false;
			if (htBike.containsKey("cmCoeff"))
				try {
					cdmBikeCmCoeff = Double.parseDouble(assign("cmCoeff",htBike.get("cmCoeff").toString()));
				} catch (NumberFormatException ex) {
					cdmBikeCoeffLoaded = false;
				}
		 	else
		 		cdmBikeCoeffLoaded = false;
			if (htBike.containsKey("cwCoeff"))
				try {
					cdmBikeCwCoeff = Double.parseDouble(assign("cwCoeff",htBike.get("cwCoeff").toString()));
				} catch (NumberFormatException ex) {
					cdmBikeCoeffLoaded = false;
				}
		 	else
		 		cdmBikeCoeffLoaded = false;
			if (htBike.containsKey("weight"))
				try {
				   cdmBikeMass = Double.parseDouble(assign("weight",htBike.get("weight").toString()));
				} catch (NumberFormatException ex) {
					cdmBikeCoeffLoaded = false;
				}
			else
				cdmBikeCoeffLoaded = false;

			EquipData bike = null;
			
			if (cdmBikeCoeffLoaded) {                   
				bike = new EquipData(cdmBikeName);      // bike from the coefficients in the file
				bike.setData(cdmBikeMass,cdmBikeCwCoeff, cdmBikeCwaCoeff,cdmBikeCrCoeff,cdmBikeCmCoeff,cdmBikeSinCoeff,cdmBikeActivity,"");
			} else
				if (!appletMode) {
					bike = settings.getEquipment(cdmBikeName);
					if (bike == null) {
						cdmBikeName = defaultBikerEquip;
						bike = settings.getEquipment(defaultBikerEquip);
						if (bike == null) {
							bike = new EquipData(cdmBikeName);
							bike.setData(cdmBikeMass,cdmBikeCwCoeff, cdmBikeCwaCoeff,cdmBikeCrCoeff,cdmBikeCmCoeff,cdmBikeSinCoeff,cdmBikeActivity,"");
						}
					}
				} else {
					bike = setupEquip;
					cdmBikeName = setupEquip.getName();
				}
	
			// read CC Settings
			Hashtable<String,String>htCCSettings = cdmFile.loadSection("CCSettings");  //$NON-NLS-1$
			Iterator<String> sIt = htCCSettings.keySet().iterator();
			while (sIt.hasNext()) {
				String key = sIt.next().toString();
				String value = htCCSettings.get(key).toString();
				assign(key,value);
				if (key.equals("ccDevice"))
					ccDevice = value;
				else if (value.indexOf(';') > -1)
					cdmCCSettings.put(key, new CCSetting(key, Integer.parseInt(value.split(";")[0]), value.split(";")[0], value.split(";")[1]));
				else	
					cdmCCSettings.put(key, new CCSetting(key, Integer.parseInt(value), value, ""));
			}
			if (ccDevice.length() == 0) ccDevice = "CDMFile";
			
			// Read tour overall values
			Hashtable<String,String> htTour = cdmFile.loadSection("Tour"); //$NON-NLS-1$
			if (htTour.containsKey("Key"))             tourKey         = assign("TourKey",htTour.get("Key").toString());
			if (htTour.containsKey("Mode"))            tourMode        = assign("TourMode",htTour.get("Mode").toString());
			if (htTour.containsKey("Name"))            tourName        = assign("TourName",htTour.get("Name").toString());
			if (htTour.containsKey("TrainArea"))       tourTrainArea   = assign("TrainArea",htTour.get("TrainArea").toString());
			if (htTour.containsKey("StartDate")) {
				tourStartDate = assign("StartDate",htTour.get("StartDate").toString());
				tsdYear  = Integer.parseInt(tourStartDate.substring(6));
				tsdMonth = Integer.parseInt(tourStartDate.substring(3, 5));
				tsdDay   = Integer.parseInt(tourStartDate.substring(0, 2));
				if (traceLevel > 3)
					System.out.println("Year: "+tsdYear+"  Month: "+tsdMonth+"  Day: "+tsdDay);
			}
			if (htTour.containsKey("StartTime")) {
				tourStartTime = assign("StartTime",htTour.get("StartTime").toString());
				tstHour = Integer.parseInt(tourStartTime.substring(0, 2));
				tstMin  = Integer.parseInt(tourStartTime.substring(3, 5));
				tstSec  = Integer.parseInt(tourStartTime.substring(6, 8));
				if (traceLevel > 3)
				System.out.println("Hour: "+tstHour+"  Min: "+tstMin+"  Sec: "+tstSec);
			}
			if (tourName.length() == 0)
				if (tourStartDate != null && tourStartTime != null && tourStartDate.length() >= 8 && tourStartTime.length() >= 5)
					tourName = tourStartDate.substring(8) + tourStartDate.substring(3,5) + tourStartDate.substring(0, 2) +
							   tourStartTime.substring(0,2) + tourStartTime.substring(3, 5);
				else
					tourName = "New Tour";

			String cdmTourStartPoint;
			if (htTour.containsKey("StartPoint"))      cdmTourStartPoint     = assign("StartPoint",htTour.get("StartPoint").toString());
			else                                       cdmTourStartPoint     = tourStartPoint;
			String cdmTourEndPoint;
			if (htTour.containsKey("EndPoint"))        cdmTourEndPoint       = assign("EndPoint",htTour.get("EndPoint").toString());
			else                                       cdmTourEndPoint       = tourEndPoint;
			if (htTour.containsKey("StartOdometer"))
				try {
					tourStartOdoMeter     = Integer.parseInt(assign("StartOdometer",htTour.get("StartOdometer").toString()));
				} catch (NumberFormatException ex) {
					// ignore
				}
			if (htTour.containsKey("StartAltimeter"))
				try {
					tourStartAltimeter    = Integer.parseInt(assign("StartAltimeter",htTour.get("StartAltimeter").toString()));
				} catch (NumberFormatException ex) {
					// ignore
				}
			if (htTour.containsKey("StartPulse"))
				try {
					tourStartPulse        = Integer.parseInt(assign("StartPulse",htTour.get("StartPulse").toString()));
				} catch (NumberFormatException ex) {
					// ignore
				}

			if (htTour.containsKey("CalculatedPower"))
				if (assign("CalculatedPower",htTour.get("CalculatedPower").toString().toLowerCase()).equals("false"))
					tourCalcPower = false;
				else
					tourCalcPower = true;

			// read Tour Note
			Vector<String> tourNote = cdmFile.loadSectionAsVector("Note"); //$NON-NLS-1$
			if (!tourNote.isEmpty()) {
				for (int i = 0;i <tourNote.size()-1;i++)
					tourDesc = tourDesc + tourNote.get(i) + "\n";
				tourDesc = tourDesc + tourNote.lastElement();
			}
			assign("TourDesc",tourDesc);

			// read Trackpoints
			Vector<String> tourTrackPoints = cdmFile.loadSectionAsVector("TrackPoints");
			StringTokenizer stTP;
			int pulse    = 0;
			int seconds  = 0;
			String secStr = null;
			String tmpStr = null;
			int distance = 0;
			int altimeter = 0;
			int power = 0;
			int cadence = 0;
			int temp = 18;
			long startDateInSec = 0;
			double lat = 0.0;
			double lon = 0.0;

			assign("Number of trackpoints",String.valueOf(tourTrackPoints.size()));
			for(int i = 0;i < tourTrackPoints.size();i++) {
				stTP = new StringTokenizer(tourTrackPoints.get(i).toString(), "\t");

				secStr = stTP.nextToken();
				seconds = Integer.parseInt(secStr.substring(0, 2)) * 3600 +
				Integer.parseInt(secStr.substring(3, 5)) * 60 +
				Integer.parseInt(secStr.substring(6));
				distance = (int) (Double.parseDouble(stTP.nextToken()) * 1000);
				altimeter = Integer.parseInt(stTP.nextToken());
				tmpStr = stTP.nextToken(); // not used
				pulse = Integer.parseInt(stTP.nextToken());
				tmpStr = stTP.nextToken(); // not used
				power = Integer.parseInt(stTP.nextToken());
				cadence = Integer.parseInt(stTP.nextToken());
				temp = Integer.parseInt(stTP.nextToken());
				lat = Double.parseDouble(stTP.nextToken());
				lon = Double.parseDouble(stTP.nextToken());

				if (i == 0) { // tour has to build upon first record

					tour = new Tour(tourName, altimeter, pulse, tourStartOdoMeter, local.getLoc());
					int altThreshold;
					if (settings == null)
						altThreshold = 3;
					else
						altThreshold = settings.getAltThreshold();
					tour.setAltThreshold(altThreshold);// in filter no Settings exists, so use standard altitude threshold
					tour.setDistThreshold(Settings.getDistThreshold());
					tour.setMode(tourMode);
					tour.setCCDevice(ccDevice);
					tour.setStartDate(tsdYear,tsdMonth,tsdDay,tstHour,tstMin,tstSec);
					tour.setStartPoint(cdmTourStartPoint);
					tour.setEndPoint(cdmTourEndPoint);
					tour.setBikerFirstname(cdmBikerFirstname);
					tour.setBikerLastname(cdmBikerLastname);
					tour.setBikerBirthday(cdmBikerBirthday);
					tour.setBikerOrg(cdmBikerOrg);
					tour.setBikerHomelocation(cdmBikerLocation);
					tour.setCCSettings(cdmCCSettings);
					tour.setBikerPulseMax(cdmBikerPulseMax);
					tour.setBikerPulseMin(cdmBikerPulseMin);
					tour.setCalcBikePower(tourCalcPower);
					tour.setEquip(cdmBikeName);
					if (cdmBikerWeight == 0)
						cdmBikerWeight = bikerBodyWeight;
					if (bike != null)
						cdmBikeMass = bike.getMass();
					else
						cdmBikeMass = 12.0;
					if (cdmBikerHeight == 0)
						cdmBikerHeight = bikerBodyHeight;
					tour.setBikeAndBiker(bike.getData(),cdmBikeMass,cdmBikerWeight,cdmBikerHeight);
					tour.setTrainArea(tourTrainArea);
				}
				tour.addAbsRecord(distance, altimeter, pulse, power, cadence, temp, seconds, lat, lon);

				if (traceLevel == 4)
					System.out.println(form(2,"0",(seconds/60/60)) + ":" + form(2,"0",(seconds/60)%60) + ":" + form(2,"0",(seconds%60))+" "+
							           form(3," ",(distance/1000))+","+form(3,"0",(distance%1000))+" "+form(4," ",altimeter)  );
				else if (traceLevel == 5)
					System.out.println( form(5," ",(i+1)) +
					                    "  Date "+Utils.getDateTimeSinceStart(startDateInSec+seconds) +
					                    "  Time "+form(2,"0",(seconds/60/60)) + ":" + form(2,"0",(seconds/60)%60) + ":" + form(2,"0",(seconds%60)) +
					                    "  secTime "+seconds+
					                    "  Distance "+form(3," ",(distance/1000))+","+form(3,"0",(distance%1000)) +
					                    "  Altitude "+form(4," ",altimeter) + "  Temp. "+form(4," ",temp) +
								  	    "  Pulse "+form(3," ",(pulse))+
								  	    "  Cadence "+form(4," ",(cadence)));
			}

			// read marks from tour
			Vector<String> tourMarks = cdmFile.loadSectionAsVector("Marks"); //$NON-NLS-1$
			assign("Number of marks",String.valueOf(tourMarks.size()));
			for (int m = 0; m < tourMarks.size(); m++) {
				StringTokenizer stMarker = new StringTokenizer(tourMarks.get(m).toString(), " \t");
				int markTime = Integer.parseInt(stMarker.nextToken().toString());
				String strTmp = stMarker.nextToken().toString(); // not used
				strTmp = stMarker.nextToken().toString(); // not used
				int markDist = Integer.parseInt(stMarker.nextToken().toString());
				int markPulse = Integer.parseInt(stMarker.nextToken().toString());
				int markAlti = Integer.parseInt(stMarker.nextToken().toString());
				int markTemp = Integer.parseInt(stMarker.nextToken().toString());
				int markType = Integer.parseInt(stMarker.nextToken().toString());
				String markDesc;
				try {
					markDesc = stMarker.nextToken("\t").toString();
				} catch (Exception e) {
					markDesc = "";
				}
				tour.setMarker(markTime, markDesc, markDist, markPulse, markAlti, markTemp, markType);
				assign("Marker","Sec: "+markTime+"  Desc: "+markDesc+ "  Dist: "+markDist+"  Pulse: "+markPulse+"  Alti: "+markAlti+"  Temp: "+markTemp+"  Type: "+markType);
			}
			if (tourKey == null || tourKey.length() == 0)
			{
				int idxKey = tourDesc.indexOf("key=");
				if (idxKey == -1) // only if no key in description
					tour.setKey(Utils.createTourKey(cdmBikerFirstname, cdmBikerLastname, tour.getStartDate(), tour.getLengthOfTrip()));
			}
			else
			{
				tour.setKey(tourKey);
			}
			
			if (tourDesc.length() == 0)
			{
				tour.setDesc("@key=" + tour.getKey() + ";ta=" + tour.getTrainArea() + "@");
			}
			else
			{
				tour.setDesc(tourDesc);
			}
		} catch (NoIniFileException ex) {
			turFileLoaded = false;
			return 2;
		} catch (Exception e) {
			e.printStackTrace();
			String msg = e.getClass().getName() + ": " + e.getMessage(); //$NON-NLS-1$
			System.err.println(msg);
			turFileLoaded = false;
			return 1;
		}

		turFileLoaded = true;
		return 0;
	}

}
