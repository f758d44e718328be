/*
 * Reads TCX or CRS training XML through SAX callbacks into a single Track. startElement clears the
 * text buffer and switches mode flags, characters appends element text, and endElement moves that
 * text into pending point fields or straight into the track. A track point is added when its
 * Trackpoint closes, and a course point when its CoursePoint closes. The track is stored only when
 * TrainingCenterDatabase closes, so getTrack and getNoOfTracks see it only after the whole
 * document has been parsed.
 */
package de.dalvatec.gps;

import de.dalvatec.util.Utils;

import java.util.Calendar;
import java.util.Locale;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.helpers.DefaultHandler;

public class CRSReaderDH extends DefaultHandler implements ContentHandler 
{
	private String actValue, actLon, actLat, actDist, actEle, actPulse, actCad;
	private Calendar actDateandtime;
	private Vector<Track> tracks=null;
	private Track track=null;
	private boolean dateAvail;
	private boolean hfmode,hfavmode,hfmaxmode,isTP,isTrackData,isCP;
	private String courseTok, cpName, cpType;

	public CRSReaderDH(String filename){
		
		
		actValue="";
		actLon="0.0";
		actLat="0.0";
		actDist="0.0";
		actEle="0.0";
		actPulse="0";
		actCad="0";
		hfmode=false;
		hfavmode=false;
		hfmaxmode=false;
		dateAvail=false;
		courseTok="Course";
		isTP=false;
		isTrackData=false;
		// A name such as "run.tcx" (index 3) switches to "Lap". A name starting with ".tcx" has
		// index 0 and keeps "Course".
		if (filename!=null&&filename.toLowerCase().indexOf(".tcx")>0){
			courseTok="Lap";
		}
		
		this.tracks = new Vector<Track>(); 
		this.track = new Track(); 
			
		
		// init date and time
		actDateandtime=Calendar.getInstance(Locale.GERMANY);
		actDateandtime.setMinimalDaysInFirstWeek(4);
		actDateandtime.setFirstDayOfWeek(Calendar.MONDAY);

	}

	public void startElement(String namespace, 
	        String localName,
	        String qName, 
	        Attributes attrs) {
		
		
		
		// characters appends, so the buffer must start empty for each element, or the text of
		// earlier elements would leak in.
		actValue="";
		if (qName.equals("Courses")){
			courseTok="Course";
		}
		else if (qName.equals(courseTok)){
			// The first Time after each course or lap start sets the track date again.
			dateAvail=false;
		}
		else if (qName.equals("HeartRateBpm")){
			hfmode=true;
		}
		else if (qName.equals("AverageHeartRateBpm")){
			hfavmode=true;
		}
		else if (qName.equals("MaximumHeartRateBpm")){
			hfmaxmode=true;
		}
		else if (qName.equals("Trackpoint")){
			isTP=true;
			isTrackData=false;
			
		}
		else if (qName.equals("CoursePoint")){
			isCP=true;
			cpName="";
			cpType="";
		}
		
	}

	public void endElement(String namespace, 
	                      String localName,
	                      String qName) 
	{

		if (qName.equals("Trackpoint")){
			if (track!=null){
				isTP=false;
				// Only coordinates, altitude, distance and heart rate Value set isTrackData, so a
				// Trackpoint holding only Time or Cadence adds no point.
				if (isTrackData==true){
					// add trackpoint to track
					this.track.addTrackPt(actLat, actLon, actDist, actEle, actDateandtime, actPulse, actCad);
					// The pending values are reset so a later point missing a value does not
					// inherit this one's. The time is not reset.
					actLon="0.0";
					actLat="0.0";
					actDist="0.0";
					actEle="0.0";
					actPulse="0";
					actCad="0";
					isTrackData=false;
				}
			}
		}	
		else if (qName.equals("CoursePoint")){
			// course points of a course, as TCXWriter writes them
			isCP=false;
			// If no type name matches cpType, the type stays 0.
			int type=0;
			for (TCXDefinitions.CoursePointType t: TCXDefinitions.CoursePointType.values())
				if (t.getName().equals(cpType))
					type=t.getValue();
			track.addCoursePt(actLat, actLon, actEle, cpName, actDateandtime, type);
			actLon="0.0";
			actLat="0.0";
			actEle="0.0";
			isTrackData=false;
		}
		else if (qName.equals("PointType")){
			cpType=actValue;
		}
		else if (qName.equals("Time")){
			if (track!=null){
				if (isTP==true||isCP==true){
					try {
						// If parsing fails, the previous time is kept and the track date is left
						// unchanged.
						actDateandtime=Utils.convertUTCtoLocalTime(actValue);
					} catch (Exception e) {
						// date not parseable continue
						return;
					}
					// save first date in track
					if (!dateAvail){
						track.setDate(actDateandtime);
						dateAvail=true;
					}
				}

			}
		}
		else if (qName.equals("LongitudeDegrees")){
			actLon=actValue;
			isTrackData=true;
		}
		else if (qName.equals("LatitudeDegrees")){
			actLat=actValue;
			isTrackData=true;
		}
		else if (qName.equals("AltitudeMeters")){
			actEle=actValue;
			isTrackData=true;
		}
		else if (qName.equals("DistanceMeters")){
			actDist=actValue;
			isTrackData=true;
		}
		else if (qName.equals("HeartRateBpm")){
			hfmode=false;
			if (actPulse.equals("0.0")){
				actPulse=actValue;
			}
		}
		else if (qName.equals("AverageHeartRateBpm")){
			hfavmode=false;
		}
		else if (qName.equals("MaximumHeartRateBpm")){
			hfmaxmode=false;
		}
		else if (qName.equals("Value")){
			// Value elements sit under three different heart-rate parents, and the mode flags show
			// which parent is open.
			if (hfmode){
				isTrackData=true;
				actPulse=actValue;
			}
			else if (hfavmode){
				// Double.parseDouble throws NumberFormatException on non-numeric text, which
				// aborts the parse.
				track.setRealAvgPulse(Double.parseDouble(actValue));
			}
			else if (hfmaxmode){
				track.setRealMaxPulse(Double.parseDouble(actValue));
			}
		}
		else if (qName.equals("MaximumSpeed")){
			track.setMaxSPD(Double.parseDouble(actValue));
		}
		else if (qName.equals("Cadence")){
			actCad=actValue;
		}
		else if (qName.equals("Id")){
			if (actValue!=null){
				if (track!=null){
					if (track.getName()==null||track.getName().length()==0){
						// save track name
						track.setName(actValue.replace(":", ""));
					}
				}
			}
		}
		else if (qName.equals("Name")&&isCP){
			cpName=actValue;
		}
		else if (qName.equals("Name")){
			if (actValue!=null){
				if (track!=null){
					if (track.getName()==null||track.getName().length()==0){
						// save track name
						track.setName(actValue);
					}
				}
			}
		}
		else if (qName.equals("TrainingCenterDatabase")){
			if (track!=null){
				// Once track is null, the null-checked branches skip every later element.
				tracks.add(track);
				track=null;
			}
		}
			
	}

	/**
	 * The method is called for each text-node (pcdata) of the XML-file
	 */
	public void characters(char[] ch, 
	                       int start, 
	                       int len) 
	{
		String sub = new String (ch, start, len);
		
	    // Text can arrive in several chunks. Each chunk is trimmed before joining, so whitespace
	    // between chunks is lost.
	    actValue+=sub.trim();

	}


	/**
	 * Returns a read track
	 * @return the track with the given index
	 */
	public Track getTrack(int trackNo) 
	{
		// Vector.get throws ArrayIndexOutOfBoundsException for an index outside 0 to size minus 1.
		Track track=tracks.get(trackNo);
		return track;
	}
	
	/**
	 * get the number of tracks
	 * @return number of tracks
	 */
	public int getNoOfTracks() 
	{
		// Returns 0 until TrainingCenterDatabase has closed, and 1 after that.
		return tracks.size();
	}
	
}
