package de.dalvatec.filter;

import de.dalvatec.device.CCSetting;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.Tour;
import de.dalvatec.util.EquipData;
import de.dalvatec.util.Utils;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;
import java.util.logging.Logger;
import java.util.zip.InflaterInputStream;

/**
 * Imports tours. Reads a CRP/HRP file, either plain text or zlib-compressed,
 * and builds a Tour from its header and records.
 */
public class ImportTours
{
    private Tour tour;

    private static Settings settings;
    private static Localizer local;
    
    private EquipData setupEquip; // equipment
    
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
  
  private static Logger logger = 
    Logger.getLogger(ImportTours.class.getName());
  
  /**
   * reads a CRP / HRP file and returns 0 if the file was loaded correctly or an
   * error number
   * 
   * @param filename file name or http URL of the CRP / HRP file
   * @return 0 on success, 1 for an invalid file, 2 for a read error
   */
  public int readCrp(String filename)
  {
    InputStream in = null;
    String line = null;
    boolean crpZipFormat = false;
    
    // missing input data, dummy setting:
    int tourStartOdoMeter = 0;
    int tourStartOdoSec = 0;
        int tourStartOdoUp = 0;
        int tourStartOdoDown = 0;
     
    LinkedHashMap<String, CCSetting> ccSettings = 
    	new LinkedHashMap<String, CCSetting>(4);

    ccSettings.put("ccDevTotalDist", new CCSetting("ccDevTotalDist", 
		    tourStartOdoMeter, String.valueOf(tourStartOdoMeter),"m")); 

    int tourStartOdoHours = tourStartOdoSec / 3600;
    int  tourStartOdoMinutes = 
	   	       (tourStartOdoSec - tourStartOdoHours * 3600) / 60;
    int tourStartOdoSecs = 
	   	tourStartOdoSec - tourStartOdoHours * 3600 - tourStartOdoMinutes * 60;
    ccSettings.put("ccDevTotalTime", new CCSetting("ccDevTotalTime", 
	   tourStartOdoSec, tourStartOdoHours + ":" + 
									Utils.pad(tourStartOdoMinutes, 2, 10) + 
									":" +  Utils.pad(tourStartOdoSecs, 2, 10), 
									"[hhh:mm:ss]"));

    ccSettings.put("ccDevTotalHeightGain", new CCSetting("ccDevTotalHeightGain", 
		    tourStartOdoUp, String.valueOf(tourStartOdoUp), "m"));
    ccSettings.put("ccDevTotalHeightLoss", new CCSetting("ccDevTotalHeightLoss", 
		    tourStartOdoDown, String.valueOf(tourStartOdoDown),"m"));
    
    turFileLoaded = false;
    
    try
    {
      if( filename.startsWith("http:") )
      {
        URLConnection conn = new URL(filename).openConnection();
        in = conn.getInputStream();
      }
      else
    	in = new FileInputStream(filename);
      
      /* 
       * check if this file is a valid compressed or uncompressed file:
       * compressed file header: 0x78, 0xDA
       * uncompressed file: starts with "HR"
       */
      
      assign("\nImport Filter for CicloSport\ufffd CRP file", filename);
      logger.info("Import Filter for CicloSport\ufffd CRP file " + filename);
      
      byte b[] = new byte[2];
      if( in.read(b, 0, 2) == -1 )
      {
        System.err.println("Error: CRP/HRP File seams not a valid file!");
        turFileLoaded = false;
        return 1;
      }
	  
	  if((b[0] == (byte)0x78) & (Utils.unsign(b[1]) == 218) )
	  {
		System.out.println("Info: CRP/HRP File seams a binary file!");
		logger.info("Info: CRP/HRP File seams a binary file!");
        crpZipFormat = true;
	  }
      else if((b[0] == (byte)0x48) & (b[1] == (byte)0x52) ) //try "HRMProfilDatas"
      {
        System.out.println("Info: CRP/HRP File seams a text file!");
        logger.info("Info: CRP/HRP File seams a text file!");
        crpZipFormat = false;
      }
      else
      {
        System.err.println("Error: CRP/HRP File seams not a valid file!");
        logger.severe("Info: CRP/HRP File seams not a valid file");
        turFileLoaded = false;
        return 1;
      }
      in.close();
      
      // reopen file stream:
      if( filename.startsWith("http:") )
      {
        URLConnection conn = new URL(filename).openConnection();
        in = conn.getInputStream();
      }
      else
      {
        in = new FileInputStream(filename);
      }
      
      // read all data in a StringBuffer to get it as string:
      StringBuffer sb = new StringBuffer();
      int c;
      if( crpZipFormat )
      {
		// wrap stream with zlib decompressor
		InflaterInputStream zipIn = new InflaterInputStream(in);

    	while( (c = zipIn.read()) != -1 )
        	sb.append( (char)c );
      }
      else
      {
		BufferedInputStream txtIn = new BufferedInputStream(in);
    	while( (c = txtIn.read()) != -1 )
          	sb.append( (char)c );
      }
      in.close();

      // file decompressed, read all lines from the string:
      LineNumberReader strIn = new LineNumberReader(
              new StringReader(sb.toString())); 

      // start reading file:
      // read file header:
	  String fileHeader = assign("File header",strIn.readLine());
      if( ! fileHeader.startsWith("HRMProfilDatas") )
      {
        System.err.println("Error: CRP/HRP File seams not a valid file!");
        turFileLoaded = false;
        return 1;
      }

      // file version is ignored
      StringTokenizer stLine = new StringTokenizer(strIn.readLine());
      assign("File version",stLine.nextToken());

      long startDateInSec = 0;
      int tsdYear, tsdMonth, tsdDay, tstHour, tstMin, tourRecTime;
      String tourStartDate, tourStartTime, tourRecTimeSt, tourName;
      
      ArrayList<String> tp = new ArrayList<String>();
      
      // read all records until "***"
      while( (line = strIn.readLine()) != null )
      {
        if( line.equals("***") ) 
          break;
        
        tp.add(new String(line.toString()));
      }
      
      // distance records read now.
      
      assign("line not necessary",strIn.readLine());
      
      // data record for whole tour read now:
      stLine = new StringTokenizer(strIn.readLine());
      tourStartDate = assign("Start Date",stLine.nextToken());
      tsdYear = Integer.parseInt(tourStartDate.substring(6));
      tsdMonth = Integer.parseInt(tourStartDate.substring(3,5));
      tsdDay = Integer.parseInt(tourStartDate.substring(0,2));
      if( traceLevel > 3 )
        System.out.println("Year: " + tsdYear + "  Month: " + tsdMonth + "  Day: " + tsdDay);

      tourStartTime = assign("Start Time",stLine.nextToken());
      tstHour = Integer.parseInt(tourStartTime.substring(0,2));
      tstMin = tourStartTime.length() > 5 ? 
            Integer.parseInt(tourStartTime.substring(3,5)) : 
            Integer.parseInt(tourStartTime.substring(3));
      if( traceLevel > 3 )
        System.out.println("Hour: " + tstHour + "  Min: " + tstMin);

      tourRecTimeSt = assign("tour rec time", stLine.nextToken());
      tourRecTime = Integer.parseInt(tourRecTimeSt.substring(0,2)) * 3600 + 
                      Integer.parseInt(tourRecTimeSt.substring(3,5)) * 60 + 
                      Integer.parseInt(tourRecTimeSt.substring(6));
      // category
      assign("category", stLine.nextToken());
      // difficulty
      assign("difficulty", stLine.nextToken());
      tourName = "";
      if( stLine.hasMoreTokens() )
      {
        // read tour name
        tourName = assign("Name of tour", stLine.nextToken("\t"));
      }
      
      assign("line not necessary", strIn.readLine());
      assign("line not necessary", strIn.readLine());

      stLine = new StringTokenizer(strIn.readLine());
      int interval = Integer.parseInt(assign("interval [s]",stLine.nextToken()));
      int tourMode = Integer.parseInt(assign("Tour mode",stLine.nextToken()));
      
      assign("empty line", strIn.readLine());
      assign("empty line", strIn.readLine());

      assign("line not necessary", strIn.readLine());
      assign("line not necessary", strIn.readLine());

      String tourDesc = "";
      while( (line = strIn.readLine()) != null )
      {
        tourDesc +=line + "\n";
      }
      tourDesc = tourDesc.trim();	
  
      /*
       * file reading completed, now build the tour from the records:
       */	
	
      int seconds = 0;
      int i;
      String comment;
      String result[];
      for (i = 0; i<tp.size();i++) 
      { 	
        result = tp.get(i).toString().split("\\t");
        
        int puls = Integer.parseInt(result[0]);
        int distance = Integer.parseInt(result[2])*10;
        int altimeter = Integer.parseInt(result[3]);
        int temp = Math.round(Float.parseFloat(result[6].replace(',','.')));	
        comment = (result.length > 8 ) ? result[8] : "";
        int cadence = 0;
        if( crpZipFormat )
        {
          if (result.length > 10) 
            cadence = Integer.parseInt(result[10]);

          else
            cadence = Integer.parseInt(result[9]);
        }
        
        // first data of the list is the start point for nearly all
        // general entries of a tour
        if( i == 0 )
        {
      	  
      	  // when there was not a tour name in the tour file, create one:
      	  if( (tourName.length() == 0 ) | tourName.equals(" ") )
      	  {
      	    String tmpMin = tourStartTime.length() > 5 ? tourStartTime.substring(3,5) : tourStartTime.substring(3);  
            tourName =  tourStartDate.substring(8) +
              tourStartDate.substring(3,5) + 
              tourStartDate.substring(0,2) + 
              tourStartTime.substring(0,2) +
              tmpMin;
      	  }    	  

          tour = new Tour(tourName, altimeter, puls, tourStartOdoMeter, local.getLoc());
          
          int altThreshold = (settings == null) ? 3 : settings.getAltThreshold();
          
          tour.setAltThreshold(altThreshold);
          tour.setDistThreshold(Settings.getDistThreshold());
          tour.setMode(decodeTurMode(tourMode));
          
          if (appletMode) 
            tour.setCCDevice("HRMProfil");
          else 
            tour.setCCDevice(ccDevice);

          tour.setStartDate(tsdYear, tsdMonth, tsdDay, tstHour, tstMin);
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

          // register tranining area
	      tour.setTrainArea(defaultTrainArea);
          int idxTa = tourDesc.indexOf("ta=");
          if( idxTa == -1 )
          {
            // no training area found, take default:
        	  tour.setTrainArea(defaultTrainArea);
          }
          else
          {
            // store training area:  
            String tourTrainArea = 
                tourDesc.substring(idxTa + 3, tourDesc.indexOf("@", idxTa + 3));
            tour.setTrainArea(tourTrainArea);
          }
          
        } // end of tour startup
  
        if( i == tp.size()-1)
          seconds = tourRecTime;

        tour.addAbsRecord(distance, altimeter, puls, cadence, temp, seconds);
        
        // test whether this record is a marker:
        if( comment.length() > 0 )
        {
          tour.setMarker(seconds, comment, distance, puls, altimeter, temp, 1048576);
          assign("Marker", "Time: " + Utils.getMarkerTime(seconds) +
                  "  Sec: " + seconds +
                  "  Desc: " + comment +  
                  "  Dist: " + distance +
                  "  Pulse: " + puls + 
                  "  Alti: " + altimeter +
                  "  Temp: " + temp +
                  "  Type: 1048576");
        }
  
        if( traceLevel == 4 )
        {
          // tour trace:
          System.out.println(form(2,"0",seconds / 60 / 60) + ":" +
                  form(2,"0",seconds / 60 % 60) + ":" +
                  form(2,"0",seconds % 60) + " " +
                  form(3," ",distance / 1000) + "," +
                  form(3,"0", distance % 1000 ) + " " +
                  form(4," ", altimeter));
        }
        // detailed trace
        else if( traceLevel == 5 )
        {
          System.out.println(form(5," ",i+1) +
                  "  Date " + Utils.getDateTimeSinceStart(startDateInSec + seconds) + 
                  "  Time " + form(2,"0",seconds / 60 / 60) + ":" +
                  form(2,"0",seconds / 60 % 60) + ":" +
                  form(2,"0",seconds % 60) +  
                  "  Distance " + form(3," ",distance / 1000) + "," +
                  form(3,"0", distance % 1000 ) +
                  "  Altitude " + form(4," ", altimeter) +
                  "  Temp. " + form(4," ", temp) +
                  "  Pulse " + form(3," ",puls) + 
                  "  Cadence " + form(4," ", cadence) +
                  "  Comment " + comment);
        }

        seconds += interval;
      }
      /*
       * tour reading finished
       */
	      
      /* 
       * search for predefined HRM key try to find it in description field, 
       * if it did not exists, create a new one:	
       */
      int idxKey = tourDesc.indexOf("key=");
      if( idxKey == -1 )
      {
        // no key found, create one:
        tour.setKey(Utils.createTourKey(
            bikerFirstname, bikerLastname, tour.getStartDate(), tour.getLengthOfTrip()));
      }
      else
      {
 	      // key exists, assign it to tour:  
       	  String tourKey = 
                tourDesc.substring(idxKey + 4, tourDesc.indexOf(";", idxKey + 4));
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

      strIn.close();
    }
    catch( FileNotFoundException e )
    {
      turFileLoaded = false;
      return 2;
    }
    catch( IOException e )
    {
      turFileLoaded = false;
      return 2;
    }
    catch( Exception e)
    {
      e.printStackTrace();
      String msg = e.getClass().getName() + ": " + e.getMessage();
      System.err.println(msg);
      turFileLoaded = false;
      return 1;
    }
    
    // everything done successful
    turFileLoaded = true;
    return 0;
  }
  
}
