package de.dalvatec.gps;

import de.dalvatec.util.Utils;

import java.util.Calendar;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX-Handler, der aus GPX-Daten einen Track aufbaut.
 * Das Ergebnis liefert {@link #getTrack()}.
 */

public class GPXReaderDH extends DefaultHandler implements ContentHandler {
  private String actValue = "";
  
  private String actLon = "0.0"; //Welcher Wert ist plausibel?
  private String actLat = "0.0"; //Welcher Wert ist plausibel?
  private String actEle = "0.0"; //Welcher Wert ist plausibel?
  private Calendar actDateandtime;
  private Track track;
  private boolean dateAvail = false;
  private String actPulse = "0";
  private String actCadence = "0";
  
  /**
   * Constructor for GPXReaderDH.
   */
  public GPXReaderDH() {
    super();
    track = new Track();
    actDateandtime = Calendar.getInstance(Locale.GERMANY);
    actDateandtime.setMinimalDaysInFirstWeek(4);
    actDateandtime.setFirstDayOfWeek(Calendar.MONDAY);
  }

  
  /**
   * 
   * SAX XML Reader method
   * Handles opening tags: reads the coordinates of track points.
   */
  public void startElement(String ns, String localname, String type, Attributes attrs) {
    actValue = "";
    if(type.equals("trkpt")){
      actLon = "0.0";
      actLat = "0.0";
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
  public void endElement(String namespace, String localname, String type) {
    if (type.equals("trkpt")) {
      track.addTrackPt(actLat, actLon, "0", actEle, actDateandtime, actPulse, actCadence);
    } else 
    if (type.equals("time")) {
      try {
        actDateandtime = Utils.convertUTCtoLocalTime(actValue);
      } catch (Exception e) {
        return;
      }
      if (!dateAvail) {
        track.setDate(actDateandtime);
        dateAvail = true;
      }
    } else 
    if (type.equals("ele")) {
      actEle = actValue;
    } else 
    if (type.equals("gpxtpx:hr")) {
      actPulse = actValue;
    } else 
    if (type.equals("gpxtpx:cad")) {
      actCadence = actValue;
    } else 
        if (type.equals("metadata")) {
          track.setDate(actDateandtime);
          dateAvail = true;
        } else 
        if (type.equals("name")) {
          track.setName(actValue);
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
    actValue += text.trim();
  } 
  public Track getTrack() {
    return track;
  }
} // GPXReaderDH
