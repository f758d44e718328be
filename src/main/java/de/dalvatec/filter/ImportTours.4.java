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
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Logger;

public class ImportTours
{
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
	private String ccDevice;


    private static Logger logger = Logger.getLogger(ImportTours.class.getName());

    public int readHrm(String filename)
    {
        turFileLoaded = false;

        int interval, version, monitor;
        LinkedHashMap<String, CCSetting> ccSettings = new LinkedHashMap<>(4);
        int tourStartOdoMeter = 0, tourStartOdoSec = 0,
            tourStartOdoUp = 0, tourStartOdoDown = 0;
        String tourStartTime = null, tourStartDate = null;
        int puls, pulseMax = 180, pulseMin = 120,
            seconds, anzInt, time, intDist, intPulse, intAlti, intTemp, intType;
        int altimeter, cadence, temp;
        int tsdYear = 1970, tsdMonth = 1, tsdDay = 1,
            tstHour = 8, tstMin = 0, tstSec = 0;
        double ccOdo;
        float distance, deltaDist;
        double bikerWeight;
        String desc, tourName, tmpStr, tourDesc = "", tourMode = "";
        int idxKey;

        Vector<String> tourNote = null, tourTrip = null, tourIntNotes = null,
                tourIntTimes = null, tourHRData = null;

        try
        {
            assign("\nImport Filter for Polar HRM file", filename);
            logger.info("Import Filter for Polar HRM file " + filename);
            IniFileHandler hrmFile = new IniFileHandler(filename);

            Hashtable<String, String> hrmParams = hrmFile.loadSection("Params");
            
            if (!hrmParams.containsKey("Version"))
            {
                System.err.println("Error: HRM File seams not a valid file");
                turFileLoaded = false;
                return 1;
            }
            version = Integer.parseInt(assign("Version", hrmParams.get("Version").toString(), true));
            if (version < 106)
            {
                System.err.println("Error: HRM File Version not supported! Please use version >= 1.06");
                turFileLoaded = false;
                return 1;
            }

            if (hrmParams.containsKey("Upper1"))
            {
                try
                {
                    pulseMax = Integer.parseInt(assign("Pulse max", (String) hrmParams.get("Upper1").toString(), true));
                }
                catch (NumberFormatException ex3)
                {
                    pulseMax = bikerPulseMax;
                }
            }
            else
            {
                pulseMax = bikerPulseMax;
            }
            if (hrmParams.containsKey("Lower1"))
            {
                try
                {
                    pulseMin = Integer.parseInt(assign("Pulse min", (String) hrmParams.get("Lower1").toString(), true));
                }
                catch (NumberFormatException ex3)
                {
                    pulseMin = bikerPulseMin;
                }
            }
            else
            {
                pulseMin = bikerPulseMin;
            }
            if (hrmParams.containsKey("Weight"))
            {
                try
                {
                    bikerWeight = Double.parseDouble(assign("Weight", (String) hrmParams.get("Weight").toString(), true));
                }
                catch (NumberFormatException ex3)
                {
                    bikerWeight = bikerBodyWeight;
                }
            }
            else
            {
                bikerWeight = bikerBodyWeight;
            }
            if (hrmParams.containsKey("Date"))
            {
                tourStartDate = assign("StartDate", (String) hrmParams.get("Date").toString(), true);
                tsdYear = Integer.parseInt(tourStartDate.substring(0, 4));
                tsdMonth = Integer.parseInt(tourStartDate.substring(4, 6));
                tsdDay = Integer.parseInt(tourStartDate.substring(6));
                if (traceLevel > 3)
                    System.out.println("Year: " + tsdYear + "  Month: " + tsdMonth + "  Day: " + tsdDay);
            }
            if (hrmParams.containsKey("StartTime"))
            {
                tourStartTime = assign("StartTime", (String) hrmParams.get("StartTime").toString(), true);

                String[] value = tourStartTime.trim().split(":");
                if (value.length == 3)
                {
                    tstHour = Integer.parseInt(value[0]);
                    tstMin = Integer.parseInt(value[1]);
                    tstSec = (int)Float.parseFloat(value[2]);
                }
                if (traceLevel > 3)
                    System.out.println("Hour: " + tstHour + "  Min: " + tstMin + "  Sec: " + tstSec);
            }

            tourName = tourStartDate.substring(2,4) + tourStartDate.substring(4, 6) + tourStartDate.substring(6) + tourStartTime.substring(0, 2) + tourStartTime.substring(3, 5);
            if (!hrmParams.containsKey("Interval"))
            {
                System.err.println("Error: Interval of the HRM File can not be read!");
                turFileLoaded = false;
                return 1;
            }
            try
            {
                interval = Integer.parseInt(assign("Interval", (String) hrmParams.get("Interval").toString(), true));
            }
            catch (NumberFormatException ex3)
            {
                System.err.println("Error: Interval of the HRM File can not be read!");
                turFileLoaded = false;
                return 1;
            }

            if(hrmParams.containsKey("Monitor"))
            {
                monitor = Integer.parseInt(assign("Monitor", (String) hrmParams.get("Monitor").toString(), true));
                switch(monitor)
                {
                    case 0x01:
                        ccDevice = "Polar Sport Tester";
                        break;
                    case 0x02:
                        ccDevice = "Polar Vantage NV";
                        break;
                    case 0x03:
                        ccDevice = "Polar Accurex Plus";
                        break;
                    case 0x04:
                        ccDevice = "Polar Xtrainer Tester";
                        break;
                    case 0x07:
                        ccDevice = "Polar Coach";
                        break;
                    case 0x08:
                        ccDevice = "Polar S210";
                        break;
                    case 0x09:
                        ccDevice = "Polar S410";
                        break;
                    case 0x0A:
                        ccDevice = "Polar S510 / S520";
                        break;
                    case 0x0B:
                        ccDevice = "Polar S610 / S610i";
                        break;
                    case 0x0C:
                        ccDevice = "Polar S710 / S710i / S720i";
                        break;
                    case 0x0D:
                        ccDevice = "Polar S810 / S810i";
                        break;
                    case 0x0F:
                        ccDevice = "Polar E600";
                        break;
                    case 0x14:
                        ccDevice = "Polar AXN500";
                        break;
                    case 0x15:
                        ccDevice = "Polar AXN700";
                        break;
                    case 0x16:
                        ccDevice = "Polar S625X";
                        break;
                    case 0x17:
                        ccDevice = "Polar S725";
                        break;
                    case 0x26:
                        ccDevice = "Polar RS800";
                        break;
                }
            }
            else
            {
                ccDevice = "Polar ?";
            }

            if(hrmParams.containsKey("SMode"))
            {
                tourMode = assign("SMode", (String) hrmParams.get("SMode").toString(), true);
            }

            tourNote = hrmFile.loadSectionAsVector("Note");
            if (!tourNote.isEmpty())
                tourDesc = assign("Note", (String)tourNote.firstElement().toString());

            int tourRecTime = 0;
            tourTrip = hrmFile.loadSectionAsVector("Trip");
            if (!tourTrip.isEmpty())
            {
                assign("CC Odo km at the end", tourTrip.get(7).toString(), true);
                ccOdo = Double.parseDouble(tourTrip.get(7).toString()) * 1000.0;
                tourStartOdoMeter = (int)(ccOdo - Double.parseDouble(tourTrip.get(0).toString().replaceAll(",", ".")) * 100.0);
                tmpStr = assign("CC Trip time in sec", tourTrip.get(2).toString().replaceAll("'", ""), true);
                tourRecTime = (int)Double.parseDouble(tmpStr);
                assign("CC Trip altitude up", tourTrip.get(1).toString(), true);
            }

            ccSettings.put("ccDevTotalDist", new CCSetting("ccDevTotalDist", tourStartOdoMeter, String.valueOf(tourStartOdoMeter), "m"));
            int tourStartOdoHours = tourStartOdoSec / 3600;
            int tourStartOdoMinutes = (tourStartOdoSec - tourStartOdoHours * 3600) / 60;
            int tourStartOdoSecs = tourStartOdoSec - tourStartOdoHours * 3600 - tourStartOdoMinutes * 60;
            ccSettings.put("ccDevTotalTime", new CCSetting("ccDevTotalTime", tourStartOdoSec, tourStartOdoHours + ":" + Utils.pad(tourStartOdoMinutes, 2, 10) + ":" + Utils.pad(tourStartOdoSecs, 2, 10), "[hhh:mm:ss]"));
            ccSettings.put("ccDevTotalHeightGain", new CCSetting("ccDevTotalHeightGain", tourStartOdoUp, String.valueOf(tourStartOdoUp), "m"));
            ccSettings.put("ccDevTotalHeightLoss", new CCSetting("ccDevTotalHeightLoss", tourStartOdoDown, String.valueOf(tourStartOdoDown), "m"));

            try 
            { 
                tourIntNotes = hrmFile.loadSectionAsVector("IntNotes"); 
            } catch (NullPointerException e) { }
            tourIntTimes = hrmFile.loadSectionAsVector("IntTimes");
            ArrayList<Marker> intMarker = new ArrayList<Marker>();
            anzInt = tourIntTimes.size() / 5;
            StringTokenizer stIntTimes, stIntFlags, stIntTypes, stIntNotes;
            int intNum, n;
            String intTime;
            String[] intTimeAry;
            intDist = 0;
            assign("Number of marks", String.valueOf(anzInt));
            for (int m = 0; m < anzInt; m++)
            {
                stIntTimes = new StringTokenizer(tourIntTimes.get(m * 5).toString());
                intTime = stIntTimes.nextToken();
                intTimeAry = intTime.substring(0, intTime.indexOf(".")).split(":"); 
                if(intTime.length() > 7)
                    time = Integer.parseInt(intTimeAry[0]) * 3600 + Integer.parseInt(intTimeAry[1]) * 60 + Integer.parseInt(intTimeAry[2]);
                else
                    time = Integer.parseInt(intTimeAry[0]) * 60 + Integer.parseInt(intTimeAry[1]);
                intPulse = Integer.parseInt(stIntTimes.nextToken("\t "));
                desc = "";
                for (n = 0; n < tourIntNotes.size(); n++)
                {
                    stIntNotes = new StringTokenizer(tourIntNotes.get(n).toString());
                    intNum = Integer.parseInt(stIntNotes.nextToken("\t "));
                    if (intNum == m + 1 && stIntNotes.hasMoreTokens())
                        desc = stIntNotes.nextToken("\n").trim();
                }
                stIntFlags = new StringTokenizer(tourIntTimes.get(m * 5 + 1).toString());
                intAlti = Integer.parseInt(stIntFlags.nextToken().toString());
                intAlti = Integer.parseInt(stIntFlags.nextToken().toString());
                intAlti = Integer.parseInt(stIntFlags.nextToken().toString());
                intAlti = Integer.parseInt(stIntFlags.nextToken().toString());
                intAlti = Integer.parseInt(stIntFlags.nextToken().toString());
                intAlti = Integer.parseInt(stIntFlags.nextToken().toString());
                stIntTypes = new StringTokenizer(tourIntTimes.get(m * 5 + 3).toString());
                intType = Integer.parseInt(stIntTypes.nextToken().toString());
                intDist += Integer.parseInt(stIntTypes.nextToken().toString());
                intTemp = Integer.parseInt(stIntTypes.nextToken().toString());
                intTemp = Integer.parseInt(stIntTypes.nextToken().toString()) / 10;

                intMarker.add(new Marker(time, Utils.getDateTimeSinceStart(0L), desc, intDist, intPulse, intAlti, intTemp, intType));
                assign("Marker", "Time: " + Utils.getMarkerTime(time) + "  Sec: " + time + "  Desc: " + desc + "  Dist: " + intDist + "  Pulse: " + intPulse + "  Alti: " + intAlti + "  Temp: " + intTemp + "  Type: " + intType);
            }

            tourHRData = hrmFile.loadSectionAsVector("HRData");
            puls = 0;
            seconds = 0;
            deltaDist = 0;
            distance = 0;
            altimeter = 0;
            cadence = 0;
            temp = 18;

            if(intMarker.size() > 0)
            {
                Marker firstMarker = (Marker)intMarker.get(0);
                temp = firstMarker.getTemp();
            }
            StringTokenizer stHRData;
            long startDateInSec = 0;
            for(int i=0; i < tourHRData.size(); i++)
            {
                stHRData = new StringTokenizer(tourHRData.get(i).toString());

                puls = Integer.parseInt(stHRData.nextToken());
                if(tourMode.substring(0, 1).equals("1"))
                {
                    deltaDist = Float.parseFloat(stHRData.nextToken()) * interval / 36;
                    distance += deltaDist;
                }
                if( tourMode.substring(1, 2).equals("1"))
                {
                    cadence = Integer.parseInt(stHRData.nextToken());
                }
                if( tourMode.substring(2, 3).equals("1"))
                {
                    altimeter = Integer.parseInt(stHRData.nextToken());
                }

                if(i == 0)
                {
					tour = new Tour(tourName, altimeter, puls, tourStartOdoMeter, local.getLoc());

                    int altThreshold = (settings == null)?3:settings.getAltThreshold();
                    tour.setAltThreshold(altThreshold);
                    tour.setDistThreshold(Settings.getDistThreshold());

                    tour.setMode(decodeHrmMode(tourMode));
                    tour.setCCDevice(ccDevice);
					tour.setStartDate(tsdYear, tsdMonth, tsdDay, tstHour, tstMin, tstSec);
                    startDateInSec = tour.getStartDateTimeInSec();
                    tour.setStartPoint(tourStartPoint);
                    tour.setEndPoint(tourEndPoint);
					tour.setBikerFirstname(bikerFirstname);
					tour.setBikerLastname(bikerLastname);
					tour.setBikerBirthday(bikerBirthday);
					tour.setBikerHomelocation(bikerLocation);
					tour.setBikerOrg(bikerOrg);
                    tour.setCCSettings(ccSettings);
                    tour.setBikerPulseMax(pulseMax);
                    tour.setBikerPulseMin(pulseMin);
					
					String bikerEquip;
					EquipData bike;
					
					if(!appletMode)
					{
						bikerEquip = ((String)settings.getEquipment().firstElement()).toString();
						bike = (EquipData)settings.getEquipment(bikerEquip);
					}
					else
					{
						bike = setupEquip;
						bikerEquip = setupEquip.getName();
					}

                    tour.setEquip(bikerEquip);
                    if(bikerWeight == 0.0) bikerWeight = bikerBodyWeight;
					double bikeMass = bike.getMass();
					double bikerHeight = bikerBodyHeight;
					tour.setBikeAndBiker(bike.getData(),bikeMass,bikerWeight,bikerHeight);
                    tour.setTrainArea(defaultTrainArea);
                }
                
                for(int j=1; j < intMarker.size(); j++)
                {
                	Marker prevMarker = (Marker)intMarker.get(j-1);
                	Marker nextMarker = (Marker)intMarker.get(j);
                	if((prevMarker.getTime() <= seconds) & (seconds < nextMarker.getTime()))
                	{
                		temp = prevMarker.getTemp();
                		break;
                	}
                }
                
                tour.addAbsRecord(Math.round(distance), altimeter, puls, cadence, temp, seconds);
                
                if(traceLevel == 4)
                	System.out.println(form(2,"0",(seconds / 60 / 60)) + ":" + form(2,"0",(seconds / 60) % 60) + ":" + form(2,"0",(seconds % 60)) + " " + form(3," ",Math.round(distance / 1000)) + "," + form(3,"0",(Math.round(distance % 1000))) + " " + form(4," ",altimeter));
                else if(traceLevel == 5)
                	System.out.println(form(5," ",i + 1) + "  Date " + Utils.getDateTimeSinceStart(startDateInSec+seconds) +
                								"  Time " + form(2,"0",(seconds / 60 / 60)) + ":" + form(2,"0",(seconds / 60) % 60) + ":" + form(2,"0",(seconds % 60)) + "  secTime " + seconds +
                								"  deltaDist " + form(3," ",Math.round(deltaDist / 1000)) + "," + form(3,"0",(Math.round(deltaDist % 1000))) +
                								"  Distance " + form(3," ",(Math.round(distance / 1000))) + "," + form(3,"0",(Math.round(distance % 1000))) +
                								"  Altitude " + form(4," ",altimeter) + "  Temp. " + form(4," ",temp) +
                								"  Pulse " + form(3, " ", puls) + "  Cadence " + form(4," ",cadence));
                seconds +=interval;
            }

            seconds -= interval;
            float frac;
            float lastDist;
            // extrapolate a last record up to the trip time recorded by the device
            if(tourRecTime - seconds > 0)
            {
                Vector<TrackPoint> tourDataSet = tour.getDataSet();
                int numTourDataSet = tourDataSet.size();
                if(numTourDataSet > 1)
                {
                    TrackPoint lboTp = (TrackPoint)tourDataSet.get(numTourDataSet - 2);
                    frac = (float)(tourRecTime - seconds) / (float)interval + 1.0f;
                    lastDist = distance;
                    distance = ((1 - frac) * lboTp.getDist() + frac * distance);
                    altimeter = Math.round((1 - frac) * lboTp.getAlt() + frac * altimeter);
                    puls = Math.round((1 - frac) * lboTp.getPulse() + frac * puls);
                    cadence = Math.round((1 - frac) * lboTp.getCadence() + frac * cadence);
                    temp = Math.round((1 - frac) * lboTp.getTemp() + frac * temp);
                    tour.addAbsRecord(Math.round(distance), altimeter, puls, cadence, temp, tourRecTime);
                    if(traceLevel == 4)
                        System.out.println(form(2,"0",(tourRecTime / 60 / 60)) + ":" + form(2,"0",(tourRecTime / 60) % 60) + ":" + form(2,"0",(tourRecTime % 60)) + " " + form(3," ",Math.round(distance / 1000)) + "," + form(3,"0",(Math.round(distance % 1000))) + " " + form(4," ",altimeter));
                    else if(traceLevel == 5)
                        System.out.println(form(5," ",tourHRData.size() + 1) + "  Date " + Utils.getDateTimeSinceStart(startDateInSec+tourRecTime) +
                                                                                    "  Time " + form(2,"0",(tourRecTime / 60 / 60)) + ":" + form(2,"0",(tourRecTime / 60) % 60) + ":" + form(2,"0",(tourRecTime % 60)) + "  secTime " + tourRecTime +
                                                                                    "  deltaDist " + form(3," ",Math.round((distance-lastDist) / 1000)) + "," + form(3,"0",(Math.round(deltaDist % 1000))) +
                                                                                    "  Distance " + form(3," ",(Math.round(distance / 1000))) + "," + form(3,"0",(Math.round(distance % 1000))) +
                                                                                    "  Altitude " + form(4," ",altimeter) + "  Temp. " + form(4," ",temp) +
                                                                                    "  Pulse " + form(3, " ", puls) + "  Cadence " + form(4," ",cadence));
                }
            }

            int iStart = 0;
            for(int j=0; j < intMarker.size(); j++)
            {
                Marker nextMarker = (Marker)intMarker.get(j);
                TrackPoint tmpTp = null;
                for(int i=iStart; i < tour.getDataSet().size(); i++)
                {
                    tmpTp = (TrackPoint)tour.getDataSet().get(i);
                    int recTime = tmpTp.getTime();
                    if(recTime >= nextMarker.getTime())
                    {
                        iStart = i;
                        break;
                    }
                }
                nextMarker.setDate(Utils.getDateTimeSinceStart(startDateInSec+nextMarker.getTime()));
                nextMarker.setDist(tmpTp.getDist());
                nextMarker.setAlt(tmpTp.getAlt());
                tour.setMarker(nextMarker);
            }

            idxKey = tourDesc.indexOf("key=");
            if(idxKey == -1)
            {
                tour.setKey(Utils.createTourKey(bikerFirstname, bikerLastname, tour.getStartDate(), tour.getLengthOfTrip()));
            }
            else
            {
                String tourKey = tourDesc.substring(idxKey + 4, tourDesc.indexOf(";", idxKey + 4));
                tour.setKey(tourKey);
            }

            if(tourDesc.length() == 0)
            {
                tour.setDesc("@key=" + tour.getKey() + ";ta=" + tour.getTrainArea() + "@");
            }
            else
            {
                tour.setDesc(tourDesc);
            }
        }

        catch(NoIniFileException e)
        {
            turFileLoaded = false;
            return 2;
        }
        catch(Exception e)
        {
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
