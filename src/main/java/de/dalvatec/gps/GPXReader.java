package de.dalvatec.gps;

import de.dalvatec.util.Utils;

import java.io.BufferedReader;
import java.util.Calendar;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Liest Tracks und Routen aus GPX-Dateien per SAX ein
 * und liefert sie als Objekt "Track".
 */
public class GPXReader extends TrackReader implements ContentHandler {
  private String actValue = "";
  
  private String actLon;
  private String actLat;
  private String actEle;
  private String actPower;
  private String actTemp;
  private String actName;
  private Calendar actDateandtime;
  private boolean dateAvail = false;
  private Track track = null;
  private String actPulse;
  private String actCadence;
  boolean actPtMode = false;
  //Erweiterung verfügbar?
  boolean extavail = false;
  
  /**
   * Constructor for GPXReader.
   */
  public GPXReader() {
    super("gpx");
    // These week rules only apply to this initial calendar, because each parsed time element
    // replaces it with the result of Utils.convertUTCtoLocalTime.
    actDateandtime = Calendar.getInstance(Locale.GERMANY);
    actDateandtime.setMinimalDaysInFirstWeek(4);
    actDateandtime.setFirstDayOfWeek(Calendar.MONDAY);
  }

  /**
  * Erstellt einen Track aus den eingelesenen Daten.
  * @see de.dalvatec.gps.TrackReader#read(java.io.BufferedReader, String, String[])
  * @param br Der reader
  * @param filename Der Dateiname
  * @param args weitere Argumente
  * @return Track
  */
  public Track read(BufferedReader br, String filename, String[] args) throws Exception {
    // Per-parse state lives in fields and is reset here so the reader can be reused, one parse at
    // a time.
    track = new Track();
    dateAvail = false;
    extavail = false;
    resetVariables();
    try {
      SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
      // externe Entitaeten und DTDs nicht nachladen
      saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      saxParserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      SAXParser saxParser = saxParserFactory.newSAXParser();
      XMLReader reader = saxParser.getXMLReader();
      reader.setContentHandler(this);
      reader.parse(new InputSource(br));
    } catch (Exception e) {
      throw e;
  
    }
  
    return track;
  }
  
  /**
   * 
   * SAX XML Reader method
   * Handles opening tags: sets the track mode and reads the coordinates of track and route points.
   */
  public void startElement(String ns, String localname, String type, Attributes attrs) {
    // Matching uses the qualified name, so extension elements are recognized in their prefixed
    // form, such as "gpxtpx:hr" through endsWith(":hr").
    actValue = "";
    if(type.equals("trk"))
    	track.setMode(Track.TrackMode.GPX);
    if(type.equals("rte"))
    	track.setMode(Track.TrackMode.GPXRTE);
    
    if(type.equals("trkpt") || type.equals("rtept")){
      actLon = "0.0";
      actLat = "0.0";
      actPtMode = true;
      actName = "";
      for (int i = 0; i < attrs.getLength(); i++) {
        if (attrs.getQName(i).equals("lon")) {
          actLon = attrs.getValue(i);
        } else if (attrs.getQName(i).equals("lat")) {
          actLat = attrs.getValue(i);
        }
      }
    }
  }

  /**
   * 
   * SAX XML Reader method
   * Handles closing tags: stores the collected values and adds finished points to the track.
   * 
   */
  public void endElement(String namespace, String localname, String type){
    if (type.equals("trkpt") || type.equals("rtept")) {
      // actDateandtime is not reset per point, so a point without a time, or with one that fails
      // to parse, gets the previous time.
      track.addTrackPt(actLat, actLon, "0", actEle, actDateandtime, actPulse, actCadence, actPower, actTemp, actName);
      resetVariables();
    } else 
    if (type.equals("time")) {
      try {
        actDateandtime = Utils.convertUTCtoLocalTime(actValue);
      } catch (Exception e) {
        return;
      }
      if (!dateAvail) {
        // The first time that parses, usually the metadata time, becomes the track date.
        track.setDate(actDateandtime);
        dateAvail = true;
      }
    } else 
    if (type.equals("ele"))
      actEle = actValue;
    else
    if (type.endsWith(":hr") || type.endsWith("heartrate")) {
      actPulse = actValue;
      extavail=true;
    } 
    else
    if (type.endsWith(":cad")) {
      actCadence = actValue;
      extavail=true;
    } 
    else
    if (type.endsWith(":Watts")) {
      actPower = actValue;
      extavail=true;
    } 
    else
    if (type.endsWith(":Temperature") || type.endsWith(":atemp")) {
      actTemp = actValue;
      extavail=true;
    } 
    else
        if (type.equals("metadata")) {
          if (dateAvail) {
            track.setDate(actDateandtime);
          }
        } 
        else
        	if (type.equals("name") && actPtMode) {
        		actName = actValue;
        	} 
        	else
        		if (type.equals("name") && !actPtMode) {
        			track.setName(actValue);
        		} 
        		else
        			if (type.equals("trk") && extavail) {
        				track.setMode(Track.TrackMode.GPXEXT);
        			}
            
  }

  /**
   * 
   * SAX XML Reader method
   * Handles reading data inside various tags
   * 
   */
  public void characters(char[] ch, int start, int len) {
    String text = new String(ch, start, len);
    // SAX may split one text node across several calls, so chunks are appended. Clearing in
    // startElement limits actValue to text read since the last opening tag.
    actValue += text.trim();
  } 
public void resetVariables(){
	  actLon = "0.0";
      actLat = "0.0";
      actEle = "0.0";
      actPower = "0";
      actTemp = "0";
      actName = "";
      actPulse = "0";
      actCadence = "0";
      actPtMode = false;
}

} // GPXReader
