package de.dalvatec.gpsviewer;

import de.dalvatec.device.CCSetting;
import de.dalvatec.gps.GeoUtils;
import de.dalvatec.gps.TCXDefinitions;
import de.dalvatec.gps.Track;
import de.dalvatec.gps.TrackWriter;
import de.dalvatec.gps.WayPtWriter;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.Marker;
import de.dalvatec.tour.Tour;
import de.dalvatec.tour.TrackPoint;
import de.dalvatec.util.EquipData;
import de.dalvatec.util.Utils;

import java.io.IOException;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Provides some useful methods for GPS files like waypoints, tracks, etc
 *
 */

public class GPSUtils {  
            
    /**
     * Records from this class go to the logger named after GPSViewer, not after GPSUtils.
     */
    private static Logger logger = Logger.getLogger(GPSViewer.class.getName());

    /**
     * Stores a list of waypoints in the file with the specified name.<p>
     *
     * @param   filename        filepath and filename of the file 
     * @param   waypoints       list of GPS waypoint data as a <code>Track</code> object
     * @param   local           instance of localizer class.
     * @return  <code>0</code> if no error occurred. 
     *          Otherwise a value not equal to <code>0</code> will be returned.
     */    
    
    public static int saveGPXWaypoints(JFrame parent, String filename, Track waypoints, Localizer local) {
        // Built before the write so both catch branches show the same localized text with the file
        // name.
        String message = local.getBundleStr("gps.saveerror") + ": " + filename;
           
        try {         	                  	
            WayPtWriter.write(waypoints, filename);                        				        	        	        
    	} catch (IOException ioe) {    
            // The exception text is added only when "Syntax" occurs after its first character;
            // other I/O errors show just the generic message.
            if (ioe.getMessage().indexOf("Syntax") > 0) {
                message += "\n";
                message += ioe.getMessage();
            }
            JOptionPane.showMessageDialog(parent,  message, "Error", JOptionPane.ERROR_MESSAGE);
            logger.severe(local.getBundleStr("gps.saveerror") + ": " + filename); 
            // Every failure returns 1; callers can only tell zero from non-zero.
            return 1;
        } catch (Exception e) { 
            JOptionPane.showMessageDialog(parent,  message, "Error", JOptionPane.ERROR_MESSAGE);
            logger.severe(local.getBundleStr("gps.saveerror") + ": " + filename);
            return 1;
        }
        
        return 0;    
    }
        
    /**
     * Stores a track in the file with the specified name.<p>
     *
     * @param   track           list of GPS Points as a <code>Track</code> object
     * @param   argFilename     filepath and filename of the file 
     * @param   local           instance of localizer class.
     * @return  <code>0</code> if no error occurred. 
     *          Otherwise a value not equal to <code>0</code> will be returned.
     */
    
    public static int saveTrack(JFrame parent, Track track, String argFilename, Localizer local) {            
        String message = local.getBundleStr("gps.saveerror") + ": " + argFilename;
        try {         	                  	
        	TrackWriter.write(track, argFilename);
    	} catch (IOException ioe) {
            // Unlike the waypoint save, the exception text is appended with no line break.
            if (ioe.getMessage().indexOf("Syntax") > 0) {    	       
                message += ioe.getMessage();
            } 
            JOptionPane.showMessageDialog(parent,  message, "Error", JOptionPane.ERROR_MESSAGE);
            logger.severe(local.getBundleStr("gps.saveerror") + ": " + argFilename); 
            return 1;
        }  catch (Exception e) { 
            e.printStackTrace();
            JOptionPane.showMessageDialog(parent,  message, "Error", JOptionPane.ERROR_MESSAGE);
            logger.severe(local.getBundleStr("gps.saveerror") + ": " + argFilename);           
            return 1;
        }  
        
        return 0;    
    }

    /**
     * Create a biker bike tour object from the given GPS track.<p>
     *
     * @param   track          GPS track data as a <code>Track</code> object
     * @param   locale         locale for the new tour
     * @param   settings       settings providing biker, equipment and threshold data
     * @return  new tour object
     */ 

    public static Tour createTourFromTrack(Track track, Locale locale, Settings settings) {

        int pos = 0;
        int hours, minutes, secs;     
        int tourStartOdoMeter = 0;
        int tourStartOdoSec   = 0;
        int tourStartOdoUp    = 0;
        int tourStartOdoDown  = 0;
        boolean calcBikePower = true;
        
        String tourDesc = "";
        String tourKey  = "";
        String tourTrainArea = "";
        String defaultTrainArea = "";
        
        Tour tour;
                
        // init CC settings
	LinkedHashMap<String,  CCSetting> ccSettings =  new LinkedHashMap<String, CCSetting>(4);
	  
	/*
	 * PARAM 0: saved starting odometer */
	ccSettings.put("ccDevTotalDist",  new CCSetting("ccDevTotalDist", tourStartOdoMeter,  String.valueOf (tourStartOdoMeter), "m"));
	
	/*
	 * PARAM 1: saved starting duration
	 */
	hours = tourStartOdoSec/3600;
	// Splits the seconds into h:mm:ss, e.g. 3725 gives 1, 2 and 5, shown as "1:02:05"; hours are
	// not padded, so they may exceed two digits.
	minutes = (tourStartOdoSec-hours*3600)/60;
	secs = tourStartOdoSec-hours*3600-minutes*60;                  
	ccSettings.put("ccDevTotalTime", new CCSetting("ccDevTotalTime", tourStartOdoSec, (hours  +  ":"+Utils.pad(minutes,2,10)+":"+Utils.pad(secs, 2,10)), "[hhh:mm:ss]"));
	
	/*
	 * PARAM 2: saved starting up
	 */							 						
	ccSettings.put("ccDevTotalHeightGain",  new CCSetting("ccDevTotalHeightGain", tourStartOdoUp,  String.valueOf (tourStartOdoUp), "m"));							 
	 	
	/*
	 * PARAM 3: saved starting down
	 */							 						
	ccSettings.put("ccDevTotalHeightLoss", new CCSetting("ccDevTotalHeightLoss", tourStartOdoDown,  String.valueOf (tourStartOdoDown), "m"));
			                  
	int startAlt = 0;
	int startPulse = 0;   
	
	// An empty track leaves the starting altitude and pulse at 0.
	if (track.size() > 0) {
            startAlt = track.getTrackPt(0).getAlt();
            startPulse = track.getTrackPt(0).getPulse();
        }
	
	String name = "GPS Track Import";

        // Falls back to the fixed import name when the track name is null or empty.
        if (track.getName() != null && track.getName().length() > 0) {
            name = track.getName(); 
        }
	
        tour = new Tour(name, startAlt, startPulse, tourStartOdoMeter, locale);
	tour.setCCSettings(ccSettings);          	

        // set CCDevice !
        tour.setCCDevice("TRK");	
	
	int altThreshold =  3;						
												
	altThreshold = settings==null?3:settings.getAltThreshold();

	// set altThreshold
	tour.setAltThreshold(altThreshold);
	
	// set distThreshold
	tour.setDistThreshold(Settings.getDistThreshold());						

	double height, weight;
	
	// Scaled by 1/100 in floating point, e.g. 180 gives 1.8.
	height = settings.getBikerHeight() / 100.0;
	weight = settings.getBikerWeight();

	tour.setStartPoint(settings.getBikerHomelocation());
	tour.setEndPoint(settings.getBikerHomelocation());
	tour.setStartAlt(startAlt);							
        tour.setTemp((int)track.getAVTemp());
        // Cloned so the tour never shares a Calendar instance with the track.
        tour.setStartDate((Calendar) track.getDate().clone());
        tour.setMode("Bike");
				      
	// set biker data from settings

        tour.setBikerFirstname(settings.getBikerFirstname());
        tour.setBikerLastname(settings.getBikerLastname());		
	tour.setBikerBirthday(settings.getBikerBirthday());
	tour.setBikerHomelocation(settings.getBikerHomelocation());		
	tour.setBikerOrg(settings.getBikerOrg());								
	tour.setBikerPulseMax(settings.getBikerPulseMax());
	tour.setBikerPulseMin(settings.getBikerPulseMin());

        // if equipment is set in track than use it
        // if not use default from setting
        String defaultBikerEquip = null;                

        // Equipment named in the track wins; otherwise the default from the settings is used, and
        // when no equipment has that name the tour gets no equipment or bike data.
        if (track.getEquipment() != null && track.getEquipment().length() > 0) {
            tour.setEquip(track.getEquipment());
        } else {

            defaultBikerEquip = settings.getDefaultEquipment();
        
            // und das Rad ermitteln
	    EquipData bike = settings.getEquipment(defaultBikerEquip);

            // das Rad wurde gefunden
	    if (bike != null) {                    	
	        tour.setEquip(bike.getName());
       	        // alle Fahrraddaten in der Tour bekanntgeben				
	        tour.setBikeAndBiker(bike.getData(), bike.getMass(), weight, height);
            }
        }
	
	// default TrainArea from (Preferences) Settings
	defaultTrainArea = settings.getDefaultTrainArea();
	
	// Trainingsgebiet setzen und die evtl. Angaben in der Beschreibung uebernehmen
	tour.setTrainArea(defaultTrainArea);							

  	// A train area given in the description runs from after "ta=" up to the next "@", matching the
  	// default description format written below.
  	pos = tourDesc.indexOf("ta=");
	
	// There is no TrainArea attach => use default setting !
	if (pos == -1)
	    tour.setTrainArea(defaultTrainArea);
	else {
	    tourTrainArea = tourDesc.substring(pos+3, tourDesc.indexOf("@", pos+3));																
	    tour.setTrainArea(tourTrainArea);
	}
                           
        double dst = 0;    

        int time = 0;

        long lastDateInSec = 0;
        long lastTime = 0;
        double lastDst = 0;
        TrackPoint actTP, actCP;           

        TrackPoint last = null;

        // Left, Right and Straight course points are turn directions and are not turned into
        // markers; every other course point becomes one.
        for (int i = 0; i < track.coursePointSize(); i++) {
            actCP = track.getCoursePt(i);

            if (!(actCP.getType() == TCXDefinitions.CoursePointType.Left.getValue() || 
                  actCP.getType() == TCXDefinitions.CoursePointType.Right.getValue() ||
                  actCP.getType() == TCXDefinitions.CoursePointType.Straight.getValue())) {            
                tour.setMarker(new Marker(actCP.getTime(), actCP.getTpDate(), actCP.getName(),             
                                          actCP.getDist(), actCP.getPulse(), actCP.getAlt(), actCP.getTemp(), 0));
            }
        }

        boolean withoutTime = true;

        if (track.size() > 0) {
            // Only the last point decides whether the track has timestamps; if it does, the start
            // date is taken from the first point, replacing the track date set above.
            if (track.getTrackPt(track.size()-1).getDateTimeInSec() > 0) {
                withoutTime = false;
                tour.setStartDate((Calendar) track.getTrackPt(0).getDate().clone());                
            }
        }

        int actNum = 0;
        boolean tpAvail = false;

        // check whether any track point carries a position
        for (int i = 0; i < track.size(); i++) {
            actTP = track.getTrackPt(i);

            // Here a single non-zero coordinate counts as a position, whereas the filter below
            // needs both latitude and longitude non-zero.
            if (actTP.getLat() != 0 || actTP.getLon() != 0) {
                tpAvail = true;
                break;
            }
        }

        for (int i = 0; i < track.size(); i++) {
            actTP = track.getTrackPt(i);

            // A point is kept if the track has no positions at all, if it carries its own
            // distance, or if both coordinates are non-zero.
            if (!tpAvail || actTP.getDist() != 0 || (actTP.getLat() != 0 && actTP.getLon() != 0)) {            
            
                // The first kept point is recorded at distance 0 and time 0.
                if (last != null) {

                    // Without its own distance, a point adds the geographic distance from the last
                    // kept point; with one, its value replaces the running sum.
                    if (actTP.getDist() == 0) {
                        dst += GeoUtils.getDist(last, actTP);                    	
                    }
                    else {
                        dst = actTP.getDist();
                    }

                    if (withoutTime) {
                	// Untimed tracks assume 10 seconds between kept points, e.g. the fourth kept
                	// point gets time 30.
                	time += 10;
                    } else {                
                        time += (int) (actTP.getDateTimeInSec() - lastDateInSec);                   
                    }

                    // skip track points without time progress
                    if (time == lastTime) {
                        dst = lastDst;
                        continue;
                    }				
                }

                last = actTP;
                lastDateInSec = actTP.getDateTimeInSec();
                lastTime = time;
                lastDst = dst;

                // The first point with power above 0 switches power calculation off for the whole
                // tour, and this is set only once.
                if (calcBikePower && track.getTrackPt(i).getPower() > 0) {
                    calcBikePower = false;                    
                    tour.setCalcBikePower(calcBikePower);
                }
                
                // The cumulative distance is truncated to whole units here.
                tour.addAbsRecord((int) dst, 
                                  track.getTrackPt(i).getAlt(), 
                                  track.getTrackPt(i).getPulse(), 
                                  track.getTrackPt(i).getPower(), 
                                  track.getTrackPt(i).getCadence(), 
                                  track.getTrackPt(i).getTemp(), 
                                  time, track.getTrackPt(i).getLat(), track.getTrackPt(i).getLon());                       

                // Speed is divided by 3.6, e.g. 36 becomes 10; actNum counts only the records
                // added, so it must stay in step with the data set index.
                if (track.getTrackPt(i).getSpeed() > 0) {
                    tour.getDataSet().get(actNum).setSpeed((float)track.getTrackPt(i).getSpeed() / 3.6f);
                }                
                
                actNum ++;
            }
        }	
	
	// get the tour key from Description - if not possible -> new key!
	pos = tourDesc.indexOf("key=");
			
	if (pos == -1) { // key new generate
            // set a new key.
            tour.setKey(Utils.createTourKey(settings.getBikerFirstname(), settings.getBikerLastname(), tour.getStartDate(), 
                                            tour.getLengthOfTrip())); 
        } else {   
            // The key runs from after "key=" up to the next ";".
            tourKey = tourDesc.substring(pos+4, tourDesc.indexOf(";", pos+4));		
            tour.setKey(tourKey);
	}
	
	// Set default description - only if not set
	if (tourDesc.length() == 0)
            tour.setDesc("@key=" + tour.getKey() +
			 ";ta=" + tour.getTrainArea() + "@");
        else
            tour.setDesc(tourDesc);
		
	/*
	  ************************
	  * do the calcuations ...
	  ************************
	*/	                     
	tour.recalcStatistics(true);	                        	   

        // Set after recalcStatistics, so the track's maximum speed and time replace anything the
        // recalculation put there.
        tour.setSpeedMax(track.getMaxSpeed() / 3.6);
        tour.setLengthOfTrip((int)track.getTm());
        
	return tour;							
    }

    /**
     * Create a track from the given tour.<p>
     *
     * @param tour Tours as a <code>Tour</code> object
     * @return track as a <code>Track</code> object
     */ 
        
    public static Track createTrackFromTour(Tour tour) {
        // Only the name and the tour's data-set points are transferred; no waypoints or course
        // points are created.
        Track track = new Track();
        track.setName(tour.getName());
         
        Vector<TrackPoint> tps = tour.getDataSet();
         
        for (int i = 0; i < tps.size(); i++) {
            track.addTrackPt(tps.elementAt(i));
        }
        
        return track;
    }
}
