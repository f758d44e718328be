/*
 * Parses an XML ride log through SAX callbacks into a list of TrackPoint objects, a list of Marker
 * waypoints and summary values that the getters return once parsing ends. startElement clears the
 * text buffer and reads Pause and Rest durations from attributes, characters fills the buffer, and
 * endElement files the text into a field chosen by element name. Each closing Eintrag turns the
 * collected values into points with running time and distance, then clears them for the next
 * entry.
 */
package de.dalvatec.filter;

import de.dalvatec.tour.Marker;
import de.dalvatec.tour.TrackPoint;
import de.dalvatec.util.Utils;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.helpers.DefaultHandler;

public class SLFReader extends DefaultHandler implements ContentHandler
{
	/**
	 * Text of the current element, reset at each start tag and appended by characters, since a
	 * parser may deliver one element's text in several chunks.
	 */
	private String    actValue   = "";
    private double    actSpeed   = 0, actDist 	  = 0, actAlt = 0, actWheelRot = 0;
    private int       recTime    = 0, drvTime   = 0, actTemp	  = 0;
    private int       actPulse   = 0, interval  = 0, wheelPeri = 0, cal = 0;
    private int       lowPulse1  = 0, lowPulse2  = 0, lowPulse3 = 0, highPulse3 = 0;
    private String    startTime  = "", startDate = "", startAdd  = "0", stopAdd  = "0";
    private int       pauseTime  = 0, restTime = 0;
    private String    name     = "", desc      = "", wpTitle      = "", wpDesc      = "";
    private Calendar dateLog;
    
    private Vector<TrackPoint> 	dataSet = new Vector<TrackPoint>();
    private Vector<Marker>     markers = new Vector<Marker>();		
    private boolean   endOfLogdata = false, startOfLogdata = false;
    private int 	  deltaTime     = 0;
	/**
	 * i counts the track points added so far and marks the first entry; j drives the alternating
	 * step length when the sampling rate is 5.
	 */
	private int                i = 0, j     =  1;				
	private DecimalFormat fd    = new DecimalFormat("#0.000");
	
	
	public SLFReader(String name)
	{
		// German calendar with Monday as first weekday and at least four days in the first week.
		this.dateLog = Calendar.getInstance(Locale.GERMANY);
		dateLog.setMinimalDaysInFirstWeek(4);
		dateLog.setFirstDayOfWeek(Calendar.MONDAY);
	}


	public void startElement(String ns, String localname, String type, Attributes attrs)
	{
	    String attrZeit = "";
	    actValue = "";
	    if(type.equals("Pause"))
	    {
	      // Pause and Rest carry their seconds in the zeit attribute, read here because endElement
	      // sees no attributes.
	      attrZeit = attrs.getValue("zeit");
	      if(attrZeit.length() > 0) pauseTime = Integer.parseInt(attrZeit);
	    }
	    if(type.equals("Rest"))
	    {
		  attrZeit = attrs.getValue("zeit");
		  if(attrZeit.length() > 0) restTime = Integer.parseInt(attrZeit);
		}
	    // Everything after a LogCounter tag is ignored by endElement.
	    if(type.equals("LogCounter")) endOfLogdata = true;
	}
	
	
	
	public void endElement(String namespace , String localname , String type  )
	{
		if(endOfLogdata) return; 
		
		if(type.equals("Eintrag"))	
		{
			
			if(i == 0)
			{
				// The first entry stays at time zero; deltaTime is set but not added.
				deltaTime = 5;
				recTime   = 0;
				drvTime   = 0;
			}			
			else if(pauseTime == 0) 
			{
				// a sampling rate of 5 alternates between steps of 4 and 5 seconds
				deltaTime = (interval == 5) ? (interval - j % 2) : interval;
				// With interval 5 and j starting at 1, steps go 4, 5, 4, 5; any other interval is
				// added unchanged each time.
				recTime  += deltaTime;
				drvTime  += deltaTime;
				j++;
			}
			else 
			{
				// A paused entry advances recording time by pause plus rest, but driving time only
				// by rest.
				recTime += ( pauseTime + restTime);
				drvTime += restTime;
			}
	
			// Distance accumulates as rotations times wheel size divided by 1000, e.g. 10
			// rotations at 2100 add 21.0.
			actDist += actWheelRot * wheelPeri / 1000;
			
			if(restTime == 0)
			{
				dataSet.add(new TrackPoint(recTime, (int) Math.round(actDist), (int) Math.round(actAlt), actPulse, 0, actTemp));
				i++;
			}
			else
			{
				// With a rest, two points bracket it, one at the pause start and one at recTime;
				// if the wheel did not turn, both get the rounded distance plus one.
				if(actWheelRot == 0)
				{
				    dataSet.add(new TrackPoint((recTime - pauseTime), (int) Math.round(actDist) + 1, (int) Math.round(actAlt), actPulse, 0, actTemp));
					dataSet.add(new TrackPoint((recTime),  			  (int) Math.round(actDist) + 1, (int) Math.round(actAlt), actPulse, 0, actTemp));
				}
				else
				{
					dataSet.add(new TrackPoint((recTime - pauseTime), (int) Math.round(actDist), (int) Math.round(actAlt), actPulse, 0, actTemp));
					dataSet.add(new TrackPoint((recTime),  			  (int) Math.round(actDist), (int) Math.round(actAlt), actPulse, 0, actTemp));
				}
				// Keeps i equal to the number of points added.
				i += 2;
			}
			if(wpTitle.length() > 0)
			{
				String wpText = "";
				
				if(wpDesc.length() > 0)
					wpText = wpTitle + " - " + wpDesc;
				else
					wpText = wpTitle;
				
				// Marker text joins title and note with " - " and takes the entry's time, rounded
				// distance, pulse, altitude and temperature.
				markers.add(new Marker(recTime, Utils.getDateTimeSinceStart(0), wpText, (int) Math.round(actDist), actPulse, (int) Math.round(actAlt), actTemp, 0));
			}
			
			// Per-entry values are cleared so an element missing from the next entry reads as 0 or
			// empty, while distance and times keep accumulating.
			actWheelRot = 0;
		    actSpeed    = 0;
		    actTemp     = 0;
	        actAlt      = 0;
			actPulse    = 0;
			pauseTime   = 0;
			restTime    = 0;
			wpTitle     = "";
			wpDesc      = "";
			
			if(startOfLogdata) startOfLogdata = false;
			
			return;
			
		}
		else if(type.equals("Information"))
		{
			
			// Uses startDate and startTime as stored so far, so their elements must close before
			// Information does.
			dateLog = getDateAndTime(startDate, startTime);
			
			
			// Without a prior Name element, the name is built from year modulo 100, month
			// (zero-based in Calendar, hence plus one), day, hour and minute, each passed through
			// Utils.pad.
			if(name.length() == 0)        						name = Utils.pad(dateLog.get(Calendar.YEAR) % 100, 2, 10) +
																       Utils.pad(dateLog.get(Calendar.MONTH) + 1, 2, 10) +
																       Utils.pad(dateLog.get(Calendar.DATE),      2, 10) +
															   	       Utils.pad(dateLog.get(Calendar.HOUR_OF_DAY),            2, 10) +
															   	       Utils.pad(dateLog.get(Calendar.MINUTE),    2, 10);
			
			startOfLogdata = true; 
		}
		else if(type.equals("StartZeit"))			startTime 		= actValue;
		else if(type.equals("StartDatum"))			startDate 		= actValue;
		else if(type.equals("SamplingRate"))		interval 		= Integer.parseInt(actValue);
		else if(type.equals("RPLAbs"))				actWheelRot 		= Double.parseDouble(actValue);
		else if(type.equals("Speed"))				actSpeed 		= actValue.equals("NaN")?0:Double.parseDouble(actValue);
		else if(type.equals("Puls"))				actPulse 		= Integer.parseInt(actValue);
		else if(type.equals("Hoehe"))				actAlt 			= Double.parseDouble(actValue);
		else if(type.equals("Temp"))				actTemp 			= Integer.parseInt(actValue);
		else if(type.equals("RadGroesse"))			wheelPeri 		= Integer.parseInt(actValue);
		else if(type.equals("StartAddresse"))								    startAdd = actValue;
		else if(type.equals("StopAddresse"))										stopAdd = actValue;
		else if(type.equals("Kalorien"))			cal 				= Integer.parseInt(actValue);
		else if(type.equals("Name"))				name 			= actValue;
		else if(type.equals("Notiz"))				desc 			= actValue;
		else if(type.equals("WPTitel"))				wpTitle 			= actValue;
		else if(type.equals("WPNotiz"))				wpDesc 			= actValue;
		else if(type.equals("StartZone1"))			lowPulse1 		= Integer.parseInt(actValue);
		else if(type.equals("StartZone2"))			lowPulse2 		= Integer.parseInt(actValue);
		else if(type.equals("StartZone3"))			lowPulse3 		= Integer.parseInt(actValue);
		else if(type.equals("EndZone3"))			highPulse3 		= Integer.parseInt(actValue); 
	}
		
	public void characters( char[] ch, int start, int len)	
	{
		String text = new String(ch, start, len);
		// Each chunk is trimmed before appending, so whitespace at chunk edges is dropped.
		actValue += text.trim();
	}

	private Calendar getDateAndTime(String startDate, String startTime) 
	{
		Calendar result = Calendar.getInstance(Locale.GERMANY);
		result.setMinimalDaysInFirstWeek(4);
		result.setFirstDayOfWeek(Calendar.MONDAY);
		
		String[] df  	= new String[3];
		// Expects day, month and year at fixed offsets, e.g. "05.03.21" gives day 5, month index 2
		// and year 2021.
		df[0] 			= startDate.substring(0,2);
		df[1] 			= startDate.substring(3,5);
		df[2] 			= startDate.substring(6);
		// A year of up to two digits gets 2000 added, so "21" becomes 2021 while "2021" is kept.
		int year 		= (df[2].length() > 2) ? Integer.parseInt(df[2]) : (Integer.parseInt(df[2]) + 2000);
		String[] tf  	= startTime.split(":");
		// Only time parsing and the set call are guarded; since arguments are evaluated first, a
		// bad time leaves result at its creation moment, while date parse errors propagate.
		try
		{
			result.set(year, Integer.parseInt(df[1]) - 1, Integer.parseInt(df[0]), Integer.parseInt(tf[0]), Integer.parseInt(tf[1]), Integer.parseInt(tf[2]));
		}
		catch(Exception e)
		{
			System.err.println("Exception in SLFReader.getDateAndTime(): " + e);
		} 
		return result;
	}


	public TrackPoint getTp(int i) 
	{
		TrackPoint tp = dataSet.get(i);			
		return tp;	
	}
	
	public int getNoOfTrackPoints()
	{
		return dataSet.size();
	}

	/**
	 * Left-pads value with sep to num characters, e.g. form(3, "0", 7) gives "007"; longer values
	 * are unchanged.
	 */
	private String form(int num, String sep, int value)
	{
		String ret = "";
		String val = Integer.toString(value);
		for(int i = 0; i < (num - val.length()); i++) ret += sep;
		ret += val;
		return ret;
	}

	public double getActDist()  
	{ 
		return actDist; 
	
	}
	public int  getRecTime() 
	{ 
		return recTime; 

	}
	public int  getInterval() 
	{ 
		return interval;  

	}
	public int  getWheelPeri() 
	{ 
		return wheelPeri; 
	
	}
	public int  getCal() 
	{ 
		return cal; 
	
	}
	public String getStartAdd() 
	{ 
		return startAdd; 

	}
	public String getStopAdd() 
	{
		return stopAdd; 

	}
	public String getName() 
	{ 
		return name; 
		
	}
	public Calendar getDateLog() 
	{ 
		return dateLog; 
	
	}
	/**
	 * Returns the parser's own vector, so changes by the caller affect later reads.
	 */
	public Vector<TrackPoint> getDataSet() 
	{ 
		return dataSet; 
		
	}
	
	public String getDesc() 
	{ 
		return desc; 
		
	}
	public int getLowPulse1() 
	{ 
		return lowPulse1; 
		
	}
	public int getLowPulse2() 
	{ 
		return lowPulse2; 
		
	}
	public int getLowPulse3() 
	{ 
		return lowPulse3; 
		
	}
	public int getHighPulse3() 
	{
		return highPulse3; 
		
	}
	public Vector<Marker> getMarkers() 
	{ 
		return markers; 
		
	}
}
