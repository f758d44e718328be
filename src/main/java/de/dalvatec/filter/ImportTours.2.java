package de.dalvatec.filter;
import de.dalvatec.device.CCSetting;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.Tour;
import de.dalvatec.tour.TrackPoint;
import de.dalvatec.util.EquipData;
import de.dalvatec.util.Utils;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedHashMap;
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
  private String defaultTrainArea;
  private String ccDevice;
  
  private String defaultBikerEquip;
  
  private static Logger logger = Logger.getLogger(ImportTours.class.getName());

  /*
   * Read and convert TUR file		
   */
  public int readTur (String filename) {
	  
	  turFileLoaded = false;
	  
	  InputStream in 			  = null;
	  
    String turFileData      = null;
    String reserve          = null;
    String blklen           = null;
    String anz              = null;

    int turVersion              = 0;
    int numTP                   = 0;
    int tstHour, tstMin, tsdYear, tsdMonth, tsdDay    = 0;	// Start-Date/Time of Tour
    int seconds, sec1, sec2, sec3, sec4               = 0;
    int distance, dst1, dst2, dst3, dst4              = 0;
    int altimeter, hm1, hm2                           = 0;
    int puls, temp, cadence                           = 0;
    int check1, check2, check3                        = 0;
    int markerDist, markerPulse, markerAlti, markerTemp = 0;
    int markerTime                                    = 0;
    int tourMode                                      = 0; 
    double bikerHeight                                = 0;
    int pulseMax                                      = 0;
    int pulseMin                                      = 0;
    int tourStartOdoMeter                             = 0;
    int tourStartOdoSec                               = 0;
    int tourStartOdoMin                               = 0;
    int tourStartOdoHour                              = 0;
    int tourStartOdoSecs                              = 0;
    int tourStartOdoUp                                = 0;
    int tourStartOdoDown                              = 0;
    double bikerWeight                                = 0;
    double bikeMass                                   = 0;
    
    long startDateInSec                               = 0; // Start date-time of tour in seconds
    
    int secStart1, secStart2, secStart3, secStart4	= 0; 

    String tourName         = null;
    String tourSite         = null;
    String tourStartDate    = null;
    String tourStartTime    = null;
    String tourEndPoint     = null;
    String tourDesc         = null;
    String tourTrainArea    = null;
    String bikerEquip       = null;
    String bikerFirstname   = null;
    String bikerLastname    = null;
    
    String tmpMin           = null;

    int altThreshold, distThreshold;
    
    LinkedHashMap<String,CCSetting> ccSettings = new LinkedHashMap<String,CCSetting>(4);
  
 
  
    try {
      if ( filename.startsWith("http:") ) {
        URL url = new URL(filename);
        URLConnection conn = url.openConnection();
        in = conn.getInputStream();
      } 
      else {
        in = new FileInputStream(filename);
      }
      
      assign ("\nImport Filter for CicloSport\ufffd TUR file", filename);
  	  logger.info         (       "Import Filter for CicloSport\ufffd TUR file " + filename);

      // Read TUR header
      // test if file in TUR format
      turFileData = assign("File header", getText(in));       
      if ( !turFileData.startsWith("HACtronic")) { 
        System.err.println("Error: TUR File seams not a valid file!");
        turFileLoaded = false;
        return 1; // Error file not in TUR format        
      }
     
      turVersion = Integer.parseInt(getText(in));
      assign("File version", turVersion+"."+getText(in)+"."+getText(in));

      // read tour data until data set
      tourName = assign("Name of tour", getText(in));
      tourSite = assign("Start of tour", getText(in));

      tourEndPoint  = assign("End of tour", getText(in));
      // assign end point or if missing Startpoint
      if ( tourEndPoint.length() == 0 | tourEndPoint.equals(" ") ) {
        tourEndPoint  = tourSite;
      }
      
      tourStartDate = assign("Start Date", getText(in));
      tsdYear  = Integer.parseInt(tourStartDate.substring(6));
      tsdMonth = Integer.parseInt(tourStartDate.substring(3,5));
      tsdDay   = Integer.parseInt(tourStartDate.substring(0,2));        
      if ( traceLevel > 3 ) System.out.println("Year: "+tsdYear+"  Month: "+tsdMonth+"  Day: "+tsdDay);

      tourStartTime = assign("Start Time", getText(in));
      tstHour = Integer.parseInt(tourStartTime.substring(0,2));
      tstMin  = tourStartTime.length() > 5? Integer.parseInt(tourStartTime.substring(3,5)): Integer.parseInt(tourStartTime.substring(3));

      if ( traceLevel > 3 ) System.out.println("Hour: "+tstHour+"  Min: "+tstMin);
            
      blklen  = assign("Description Blocklength", getText(in));
      tourDesc = assign("Description", getNotiz(in, blklen));
      assign("Distance km", getText(in));
      assign("Time sec", getText(in));
      assign("Unknown", getText(in));
      assign("Max altitude", getText(in));
      assign("Difference altitude", getText(in));
      assign("Avarage gradient hm/min", getText(in));
      assign("Average gradient %", getText(in));
      assign("Average Speed", getText(in));
      assign("Average Temp", getText(in));
      assign("Average Pulse", getText(in));
      skip (in, 1); // skip one field
  
      tourMode = Integer.parseInt( assign("Tour mode", getText(in)));
      skip (in, 2); // skip two fields
      
      // read biker data until track point data set
      reserve = skip(in, "Reserve");
      bikerLastname  = assign("Lastname", reserve);
      bikerFirstname = assign("Firstname", getText(in));
      bikerBirthday  = assign("Birthday", getText(in));
      bikerOrg       = assign("Organisation", getText(in));

      try {
        bikerWeight = Double.parseDouble(assign("Gewicht", getText(in))); // Weight of biker
      }
      catch (NumberFormatException nfe) {
        bikerWeight = 0; 
      }

      try {
      	pulseMax = Integer.parseInt(assign("Pulse max", getText(in)));      // Pulse maximum of biker
      }
      catch (NumberFormatException nfe) {
      	pulseMax = bikerPulseMax;	// Fall back to biker default
      }
      
      try {
      	pulseMin = Integer.parseInt(assign("Pulse min", getText(in)));      // Pulse minimum of biker
      }
      catch (NumberFormatException nfe) {
      	pulseMin = bikerPulseMin;	// Fall back to biker default
      }
      
      bikerEquip         = assign("Equipment", getText(in));     // Biker's bike
      
      try {
        bikeMass         = Double.parseDouble(assign("Mass of bike", getText(in)));         // Bike's weight
      }
      catch (NumberFormatException nfe) {
      	bikeMass = 0; 
      }
      
      try {
        tourStartOdoMeter = Integer.parseInt(assign("CC Odo km", getText(in))) * 1000;  	// Odometer at biker start in meter
      }
      catch (NumberFormatException nfe) {
        tourStartOdoMeter = 0; 
      }
      ccSettings.put("ccDevTotalDist", new CCSetting ("ccDevTotalDist",tourStartOdoMeter, String.valueOf(tourStartOdoMeter), "m"));
      
      try {
        tourStartOdoSec   = Integer.parseInt(assign("CC Odo time in sec", getText(in))); // Odometer of biker for time
      }
      catch (NumberFormatException nfe) {
        tourStartOdoSec = 0; 
      }
      tourStartOdoHour = tourStartOdoSec / 3600;
      tourStartOdoMin  = (tourStartOdoSec - tourStartOdoHour * 3600 ) / 60;
      tourStartOdoSecs = tourStartOdoSec - tourStartOdoHour * 3600 - tourStartOdoMin * 60 ;
      ccSettings.put("ccDevTotalTime", new CCSetting ("ccDevTotalTime", tourStartOdoSec, tourStartOdoHour+":"+Utils.pad(tourStartOdoMin, 2, 10)+":"+Utils.pad(tourStartOdoSecs, 2, 10), "[hhh:mm:ss]"));

      try {
        tourStartOdoUp  = Integer.parseInt(assign("CC Odo altitude up",   getText(in)));  // Odometer of biker for altitude gain    
      }
      catch (NumberFormatException nfe) {
        tourStartOdoUp = 0; 
      }
      ccSettings.put("ccDevTotalHeightGain", new CCSetting ("ccDevTotalHeightGain",tourStartOdoUp, String.valueOf(tourStartOdoUp), "m"));
      
      try {
        tourStartOdoDown  = Integer.parseInt(assign("CC Odo altitude down", getText(in)));  // Odometer of biker for altitude loss
      }
      catch (NumberFormatException nfe) {
        tourStartOdoDown = 0; 
      }
      ccSettings.put("ccDevTotalHeightLoss", new CCSetting ("ccDevTotalHeightLoss",tourStartOdoDown, String.valueOf(tourStartOdoDown), "m"));
      
      reserve = skip(in, "Reserve");

      // now its time for the data set
      assign("Number Trackpoints", reserve);
      numTP = Integer.parseInt( reserve );
      int i;
      
      for(i=0; i<numTP ; ++i) {
        
        // From TUR version 3 on each track point starts with an extra time stamp
        if ( turVersion >= 3 ) {
          secStart1   = getByte (in);
          secStart2   = getByte (in);
          secStart3   = getByte (in);
          secStart4   = getByte (in);
        }
  
        sec1        = getByte (in);
        sec2        = getByte (in);
        sec3        = getByte (in);
        sec4        = getByte (in);
        dst1        = getByte (in);
        dst2        = getByte (in);
        dst3        = getByte (in);
        dst4        = getByte (in);
        hm1         = getByte (in);
        hm2         = getByte (in);
        puls        = getByte (in);
        cadence     = getByte (in);
        temp        = getSignByte(in);
        check1      = getByte (in); // unknown
        check2      = getByte (in); // unknown
        check3      = getByte (in); // unknown
        
        seconds  = sec1  + sec2 * 256 + sec3 * 256 * 256 + sec4 * 256 * 256 * 256;
        distance = dst1  + dst2 * 256 + dst3 * 256 * 256 + dst4 * 256 * 256 * 256;
        distance = distance * 10; 	// TUR stores distance in units of 10 m. Convert it to m
        altimeter = hm1   + hm2 * 256;
        
        if (altimeter > 6000 ) altimeter -= 65536; // values above 6000 are negative altitudes (signed 16 bit)
        if (i == 0) {
        	// Create tour object
        	
          if (tourName.length() == 0 | tourName.equals(" ") ) {
            tmpMin          = tourStartTime.length() > 5? tourStartTime.substring(3,5): tourStartTime.substring(3);
            tourName = tourStartDate.substring(8) + tourStartDate.substring(3,5) + tourStartDate.substring(0,2) + tourStartTime.substring(0,2) + tmpMin;
          }

          tour = new Tour (tourName, altimeter, puls, tourStartOdoMeter, local.getLoc() );
        	
          // Set threshold for altitude if defined in Settings, default is 3
          // Set threshold for distance between altitude measurement points

          altThreshold = settings == null ? 3 : settings.getAltThreshold();
          tour.setAltThreshold (altThreshold); 
          
          distThreshold = Settings.getDistThreshold();
          tour.setDistThreshold(distThreshold);          
        	    
        	tour.setMode(decodeTurMode(tourMode));
        	
        	// Set name of counter device
        	if (appletMode) {
            tour.setCCDevice("HACtronic"); // Applet mode always uses the HACtronic device
          }
        	else {
        	  tour.setCCDevice(ccDevice);
          }
        	
        	tour.setStartDate (tsdYear, tsdMonth, tsdDay, tstHour, tstMin);
        	
        	// Calculate start date-time in seconds 
          
        	startDateInSec = tour.getStartDateTimeInSec();
    			assign("startDateInSec", Long.toString(startDateInSec));

    			tour.setStartPoint(tourSite);
          tour.setEndPoint(tourEndPoint);
          tour.setBikerFirstname(bikerFirstname);
          tour.setBikerLastname(bikerLastname);
          tour.setBikerBirthday(bikerBirthday);
          tour.setBikerHomelocation(bikerLocation);
          tour.setBikerOrg(bikerOrg);
          
    			// Set CC settings for start biker odometer
        	tour.setCCSettings(ccSettings);
        	
      		tour.setBikerPulseMax(pulseMax);
      		tour.setBikerPulseMin(pulseMin);

          EquipData bike;
          if ( !appletMode ) {
          	// Check equip and get it from Settings if it exists, otherwise use default
          	if ( bikerEquip.length() == 0 ) bikerEquip = defaultBikerEquip;
          	bike = settings.getEquipment(bikerEquip); // get equip data from Settings
          	if ( bike == null ) { // not defined, get default equip
          		bikerEquip = defaultBikerEquip;
          		bike = settings.getEquipment(bikerEquip);                                              
          	}
          }
          else {
          	bike = setupEquip;
          	if ( bikerEquip.length() == 0 ) bikerEquip = setupEquip.getName();
          }
          tour.setEquip(bikerEquip);
          
          if ( bikerWeight == 0.0 ) bikerWeight = bikerBodyWeight; // Adapt biker's weight
          if ( bikeMass == 0.0    ) bikeMass    = bike.getMass();
          bikerHeight = bikerBodyHeight;	// Set body height

          tour.setBikeAndBiker(bike.getData(), bikeMass, bikerWeight, bikerHeight);
          
          // Read train area from the description: text after "ta=" up to "@",
          // otherwise use the default train area

          tour.setTrainArea(defaultTrainArea);

          // @key=<request key>;ta=<train zone>@
                
          int idxTa = tourDesc.indexOf("ta=");
          if ( idxTa == -1 ) tour.setTrainArea(defaultTrainArea);
          else {
            tourTrainArea  = tourDesc.substring(idxTa + 3, tourDesc.indexOf("@", idxTa + 3));
            tour.setTrainArea(tourTrainArea);
          }
        }
        
        // Convert one trackpoint
        tour.addAbsRecord(distance, altimeter, puls, cadence, temp, seconds);
        
        if ( traceLevel == 4 )
          System.out.println (
                form(2,"0",seconds/60/60)+":"+form(2,"0",seconds/60%60)+":"+form(2,"0",seconds%60)+" "+  // time hh:mm:ss
                form(3," ",(distance/1000))+","+form(3,"0",(distance%1000))+" "+                          // distance partial/tour in km,m
                form(4," ",altimeter)                                                                     // altimeter
                );
        else if ( traceLevel ==5 ) 
        	System.out.println (
              form(5," ",i+1)+"  "+                                                       	// Number of trackpoint
              "Date "+Utils.getDateTimeSinceStart(startDateInSec + seconds) + "  "	+				// Date tour
              "Time "+form(2,"0",seconds/60/60)+":"+form(2,"0",seconds/60%60)+":"+form(2,"0",seconds%60)+"  "+ // time partial/tour in hh:mm:ss
              "Distance "+form(3," ",(distance/1000))+","+form(3,"0",(distance%1000))+"  "+       // distance
              "Altitude "+form(4," ",altimeter)+"  "+                                         	// altimeter
              "Temp. "+form(4," ",temp)+"  "+                                                 	// temp
              "Pulse "+form(3," ",puls)+"  "+                                                 	// pulse
              "Cadence "+form(4," ",cadence)+"  "+                                          	// cadence 
              "Suffix "+check1+" "+check2+" "+check3
              );
      }; // endfor loop tracktpoints
      
      // Try to read request key if exists
      // @key=<request key>;ta=<train zone>@
      
      int idxKey = tourDesc.indexOf("key=");
      if ( idxKey == -1 ) {
        tour.setKey(Utils.createTourKey(bikerFirstname, bikerLastname, tour.getStartDate(), tour.getLengthOfTrip()));
      }
      else {
        String tourKey  = tourDesc.substring(idxKey + 4, tourDesc.indexOf(";", idxKey + 4));
        tour.setKey(tourKey);
      }
      
      // Assign tour desc 
      // If description of tour is empty, assign a dummy desc with request key and train area

      if (tourDesc.length() == 0 ) {
        tour.setDesc("@key=" + tour.getKey() + ";ta=" + tour.getTrainArea() + "@");
      }
      else 
          tour.setDesc(tourDesc); // Set description from file
        
        // Import markers on trackpoints
      
      // try to read marker
      markerDist = 0;
      markerTemp = 0;
      markerAlti = 0;
      markerPulse = 0;
      getByte (in);	// Skip one byte
      
     anz = assign("Number of marks", getText(in));
     Vector<TrackPoint> tourDataSet = new Vector<TrackPoint>();
     tourDataSet = tour.getDataSet();
  
     for(int m=0; m < Integer.parseInt(anz); m++) {
       
       /* import next marker */
       
         markerTime = Integer.parseInt(getText(in));
         String markerDesc = getText(in);
           
         /* Find exact point in time of marker */
          
         for (int n = 0 ; n < tourDataSet.size(); n++) {
             TrackPoint tourTp = tourDataSet.get(n);
             int recTime = tourTp.getTime();
             if (markerTime <= recTime) {
                 markerDist  = tourTp.getDist();
                 markerAlti  = tourTp.getAlt();
                 markerTemp  = tourTp.getTemp();
                 markerPulse = tourTp.getPulse();
                 System.out.println("marker tour" + markerTime);
                 break;
             }
         }

         tour.setMarker(markerTime, markerDesc, markerDist, markerPulse, markerAlti, markerTemp, 0x100000);

         assign("Marker", "Time: "+ Utils.getMarkerTime(markerTime) + "  Sec: " + markerTime + "  Desc: " + markerDesc + "  Dist: " + markerDist + "  Pulse: " + markerPulse + "  Alti: " + markerAlti + "  Temp: " + markerTemp + "  Type: 1048576" );
      }; // endfor
      
      // Close TUR file (stream)
      
      in.close();
    } // endtry
  
    catch (FileNotFoundException fe) {
      turFileLoaded = false;
      return 2;       // File not found Exception
    }
    
    catch (IOException ie) {
      turFileLoaded = false;
      return 2;       // File IO Exception
    }
    catch (Exception e) {
      // Pre-Import failed
      e.printStackTrace();
      String msg = e.getClass().getName()+": "+e.getMessage();
      System.err.println (msg);
      turFileLoaded = false;
      return 1; // Unhandled Exception in TUR filter
    }
    
    // everything fine
    turFileLoaded = true;
    return 0; // OK TUR file is loaded

  } // end readTur



} // end class ImportTours
