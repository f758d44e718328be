/*
 * Reads a FIT activity file into a Track using the Garmin FIT SDK's MesgBroadcaster, which decodes
 * the file and calls the matching listener for each message. read opens the file by its name,
 * ignores the BufferedReader and args, and takes the track name from the file name. The three
 * inner listeners write into the enclosing reader's track: record messages become TrackPoints, the
 * session message fills the summary totals, and lap messages add laps. They share actDateandtime,
 * which the record handler updates and the lap handler reads.
 */
package de.dalvatec.gps;

import com.garmin.fit.EventMesg;
import com.garmin.fit.LapMesg;
import com.garmin.fit.LapMesgListener;
import com.garmin.fit.MesgBroadcaster;
import com.garmin.fit.MesgWithEvent;
import com.garmin.fit.MesgWithEventListener;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.RecordMesgListener;
import com.garmin.fit.SessionMesg;
import com.garmin.fit.SessionMesgListener;

import de.dalvatec.tour.TrackPoint;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Locale;

public class FITReader extends TrackReader {
	
	private String name;
	
	/**
	 * Mutable timestamp of the latest record message, shared by the listeners. It is kept across
	 * calls to read and is not reset.
	 */
	private Calendar actDateandtime;
	/**
	 * Set once the first timestamped record has given the track its start date.
	 */
	private boolean dateAvail;
	private Track track = null;
	/**
	 * Timer bookkeeping in FIT timestamp seconds. startTm holds a pending START time (0 when there
	 * is none), and realTm sums the START-to-STOP intervals.
	 */
	private double realTm,startTm,stopTm;

	public FITReader() {
		super("fit");
		
		name="track";
		dateAvail=false;
		realTm=0.0D;
		startTm=0.0D;
		stopTm=0.0D;
		// init date and time
		actDateandtime=Calendar.getInstance(Locale.GERMANY);
		actDateandtime.setMinimalDaysInFirstWeek(4);
		actDateandtime.setFirstDayOfWeek(Calendar.MONDAY);
	}

	@Override
	public Track read(BufferedReader br, String filename,
			String[] args) throws Exception {
		this.track=new Track();
		dateAvail=false;
		realTm=0.0D;
		startTm=0.0D;
		stopTm=0.0D;

		// The name is the text between the last path separator and the last dot, e.g.
		// /data/ride.fit gives ride. Without a dot, the name from the previous call is kept, which
		// is initially "track".
		int dotpos=filename.lastIndexOf(".");
		int namepos=filename.lastIndexOf(File.separator);
		if (dotpos>0){
			if (namepos>0){
				name=filename.substring(namepos+1, dotpos);
			}
			else {
				name=filename.substring(0, dotpos);
			}
		}
		// save name to track
		this.track.setName(name);
		
		try
	    {
	      MesgBroadcaster broadcaster = new MesgBroadcaster();
	      FITReader.RecordCSVWriter recordWriter = new FITReader.RecordCSVWriter();
	      FITReader.SessionCSVWriter sessionWriter = new FITReader.SessionCSVWriter();
	      FITReader.LapWriter lap = new LapWriter();
	      
	      // The record writer is registered under both listener types, so it receives record
	      // messages and every message that carries an event.
	      broadcaster.addListener((RecordMesgListener)recordWriter);
	      broadcaster.addListener((MesgWithEventListener)recordWriter);
	      broadcaster.addListener(sessionWriter);
	      broadcaster.addListener(lap);
	      // run decodes the whole stream, calling the listeners in file order, so the track is
	      // complete once it returns. An IOException is rethrown as an unchecked exception.
	      broadcaster.run(new FileInputStream(filename));
	    }
	    catch (IOException e)
	    {
	      throw new RuntimeException(e);
	    }
		
		
		return track;
	}

	  /**
	   * A non-static inner class, so its handlers write into the enclosing reader's track,
	   * calendar and timer fields.
	   */
	  public class RecordCSVWriter implements MesgWithEventListener, RecordMesgListener
	  {
	    public RecordCSVWriter()
	    {
	    }
	    
	    /**
	     * Handles only timer events. A STOP after a recorded START adds the interval to realTm and
	     * clears startTm; e.g. START at 1000 and STOP at 1600 adds 600 seconds. A STOP with no
	     * pending START adds nothing.
	     */
	    public void onMesg(MesgWithEvent mesg)
	    {
	    	String type="";
	    	EventMesg eve=null;

	    	if (mesg.getEventType()!=null){
	    		type=mesg.getEventType().name();
	    	}

	    	if (mesg instanceof EventMesg){
	    		eve=(EventMesg) mesg;
	    		
	    		if (eve.getData()!=null){
	    			switch (eve.getEvent()) {
	    			case TIMER:
	    				if (type.equals("START")){
			    			startTm=mesg.getTimestamp().getTimestamp();
	    				}
	    				else if (type.equals("STOP")){
			    			stopTm=mesg.getTimestamp().getTimestamp();
			    			if (startTm>0){
			    				realTm+=(stopTm-startTm);
			    				startTm=0;
			    			}
	    				}
	    				break;
					default:
						break;
	    			}
	    		}
	    	}
	    }
	    
	    public void onMesg(RecordMesg mesg)
	    {
	    	
	      // add trackpoint to track
			TrackPoint tp=new TrackPoint();

			if (mesg.getTimestamp()!=null){
				// The shared calendar is cloned for the point because the next record overwrites
				// it.
				actDateandtime.setTime(mesg.getTimestamp().getDate());
				tp.setDate((Calendar) actDateandtime.clone());
				// Time of day in seconds, e.g. 10:15:30 gives 36000 + 900 + 30 = 36930.
				tp.setTime(tp.getDate().get(Calendar.HOUR_OF_DAY)*3600+tp.getDate().get(Calendar.MINUTE)*60+tp.getDate().get(Calendar.SECOND));
				// save first date in track
				if (!dateAvail){
					track.setDate((Calendar) actDateandtime.clone());
					dateAvail=true;
				}				
			}
			if (mesg.getHeartRate() !=null){
				tp.setPulse(mesg.getHeartRate());
			}
			if (mesg.getCadence()!=null){
				tp.setCadence(mesg.getCadence());
			}
			// Speed arrives in metres per second and is converted to km/h, e.g. 5.0 m/s gives
			// 18.0. DecimalFormat rounds to two decimals using the default locale's separator, so
			// a decimal comma is turned into a dot before Float.valueOf parses it.
			if (mesg.getSpeed()!=null){
				float kmval=(mesg.getSpeed()*3600)/1000;
				DecimalFormat f = new DecimalFormat("#00.00");
				String kmstr=f.format(kmval);
				kmstr=kmstr.replaceAll(",", ".");
				tp.setSpeed(Float.valueOf(kmstr));
			}
			if (mesg.getGrade()!=null){
			}
			if (mesg.getDistance()!=null){
				tp.setDist(mesg.getDistance().intValue());
			}
			if (mesg.getPower()!=null){
				tp.setPower(mesg.getPower());
			}
			if (mesg.getPositionLat()!=null){
				// Positions are in semicircles, and multiplying by 180/2^31 gives degrees; e.g.
				// 2^30 semicircles is 90 degrees.
				double lat=mesg.getPositionLat()*(180.0D/Math.pow(2.0D, 31.0D));
				tp.setLat(lat);
			}
			if (mesg.getPositionLong()!=null){
				double lon=mesg.getPositionLong()*(180.0D/Math.pow(2.0D, 31.0D));
				tp.setLon(lon);
			}
			// Altitude prefers the plain field and falls back to the enhanced one.
			if (mesg.getAltitude()!=null) {
				tp.setAlt(mesg.getAltitude().intValue());
			}
			else if (mesg.getEnhancedAltitude()!=null) {
				tp.setAlt(mesg.getEnhancedAltitude().intValue());
			}
			if (mesg.getGrade()!=null) {
				tp.setGrad(mesg.getGrade());
			}
			if (mesg.getTemperature()!=null) {
				tp.setTemp(mesg.getTemperature());
			}
			
			track.addTrackPt(tp);

	    }
	  }

	  
	  public class SessionCSVWriter implements SessionMesgListener
	  {
	    public SessionCSVWriter()
	    {
	    }
	    
	    /**
	     * Copies the session summary into the track's totals, each field only when the message
	     * carries it.
	     */
	    public void onMesg(SessionMesg mesg)
	    {
	    	if (mesg.getSport()!=null){
	    		track.setActivity(mesg.getSport().toString());
	    	}
	    	if (mesg.getSubSport()!=null){
	    		track.setEquipment(mesg.getSubSport().toString());
	    	}
	    	if (mesg.getTotalTimerTime()!=null){
	    		track.setRealTm(mesg.getTotalTimerTime());
	    	}
	    	// Max speed is converted to km/h and rounded like record speeds, then set
	    	// unconditionally. LapWriter only ever raises it, so the final value depends on the
	    	// order of the lap and session messages.
	    	if (mesg.getMaxSpeed()!=null){
	    		float kmval=(mesg.getMaxSpeed()*3600)/1000;
	    		System.err.println("MaxSpeed: "+kmval);
	    		DecimalFormat f = new DecimalFormat("#0.00");
	    		String kmstr=f.format(kmval);
				kmstr=kmstr.replaceAll(",", ".");
	    		track.setMaxSPD(Float.valueOf(kmstr));
	    	}
	    	if (mesg.getAvgPower()!=null){
	    		track.setRealAvgPow(mesg.getAvgPower());
	    	}
	    	if (mesg.getTotalDistance()!=null){
	    		track.setRealDst((int) mesg.getTotalDistance().floatValue());
	    	}
	    	if (mesg.getTotalAscent()!=null){
	    		track.setRealHm((int) mesg.getTotalAscent().floatValue());
	    	}
	    	if (mesg.getAvgCadence()!=null){
	    		track.setRealAvgCC(mesg.getAvgCadence());
	    	}
	    	if (mesg.getMaxAltitude()!=null){
	    		track.setRealMaxHm((int) mesg.getMaxAltitude().floatValue());
	    	}
	    	if (mesg.getAvgHeartRate()!=null){
	    		track.setRealAvgPulse((short)mesg.getAvgHeartRate());
	    	}
	    	if (mesg.getMaxHeartRate()!=null){
	    		track.setRealMaxPulse(mesg.getMaxHeartRate());
	    	}
	    }
	  }
	  
	  public class LapWriter implements LapMesgListener {

		    public LapWriter()
		    {
		    }	    
	    
		    /**
		     * Builds one lap from its summary message. Fields missing from the message stay 0 or
		     * "0".
		     */
		    public void onMesg(LapMesg mesg)
		    {
		      float dst=0;
		      float time=0;
		      String actLat="0";
		      String actLon="0";
		      String actEle="0";
		      int lapPulse=0;
		      int lapMaxPulse=0;
		      float lapSpeed=0;
		      		      
		      if (mesg.getTotalDistance()!=null){
		    	  dst=mesg.getTotalDistance();
		      }
		      if (mesg.getTotalElapsedTime()!=null){
		    	  time=mesg.getTotalElapsedTime();
		      }
		      if (mesg.getTotalMovingTime()!=null){
		      }
		      if (mesg.getTotalAscent()!=null){
		    	  // actEle carries the lap's total ascent as text, not an elevation.
		    	  actEle=String.valueOf(mesg.getTotalAscent());
		      }
		      if (mesg.getMaxHeartRate()!=null){
		    	  lapMaxPulse=mesg.getMaxHeartRate();
		      }
		      if (mesg.getAvgHeartRate()!=null){
			    	lapPulse=mesg.getAvgHeartRate();
			  }
		      if (mesg.getAvgPower()!=null){
			  }

		      
		      // The plain max speed is preferred over the enhanced one. The km/h value raises the
		      // track's maximum if it is larger and becomes the lap speed.
		      if (mesg.getMaxSpeed()!=null || mesg.getEnhancedMaxSpeed()!=null){
		    		float kmval=(float) 0.0;
		    		if (mesg.getMaxSpeed()!=null){
		    			kmval=(mesg.getMaxSpeed()*3600)/1000;
		    		}
		    		else {
		    			kmval=(mesg.getEnhancedMaxSpeed()*3600)/1000;	    			
		    		}
		    		
		    		DecimalFormat f = new DecimalFormat("#0.00");
		    		String kmstr=f.format(kmval);
					kmstr=kmstr.replaceAll(",", ".");
					if (Float.valueOf(kmstr)>track.getMaxSPD())
						track.setMaxSPD(Float.valueOf(kmstr));

					lapSpeed=Float.valueOf(kmstr);
		      }
		      if (mesg.getStartPositionLat()!=null){
		    	  double lat=mesg.getStartPositionLat()*(180.0D/Math.pow(2.0D, 31.0D));
		    	  actLat=String.valueOf(lat);
		      }
		      if (mesg.getStartPositionLong()!=null){
		    	  double lon=mesg.getStartPositionLong()*(180.0D/Math.pow(2.0D, 31.0D));
		    	  actLon=String.valueOf(lon);
		      }

		      // The shared calendar itself is passed, so it holds the time of the most recent
		      // record decoded before this lap, or whatever it held before if there was none.
		      track.addLap(actDateandtime, actLat, actLon, actEle, dst, time, lapPulse, lapMaxPulse, lapSpeed);

		    }
	}
}
