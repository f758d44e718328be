package de.dalvatec.gps;

import de.dalvatec.tour.TrackPoint;

import java.io.BufferedReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Liest Wegpunkte aus GPX-Dateien per SAX ein
 * und liefert sie als Objekt "Track".
 */


public class GPXWayPtReader extends WayPtReader implements ContentHandler {
  private String actValue = "";
  private String actLon = "0.0"; //Welcher Wert ist plausibel?
  private String actLat = "0.0"; //Welcher Wert ist plausibel?
  private String actName = "";
  private Track track = null;

  /**
   * Constructor for GPXWayPtReader.
   */
  public GPXWayPtReader() {
    super("gpx");
  }

  /**
  * Erstellt einen Track aus den eingelesenen Daten.
  * @param br Der reader
  * @param filename Der Dateiname
  * @param args weitere Argumente
  * @return Track
  */
  public Track read(BufferedReader br, String filename, String[] args) throws Exception {
    track = new Track();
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
   * Handles opening tags: reads the coordinates of waypoints.
   */
  public void startElement(String ns, String localname, String type, Attributes attrs) {
    actValue = "";
    if(type.equals("wpt")){
      actLon = "0.0";
      actLat = "0.0";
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
   * Handles closing tags: stores names and adds finished waypoints to the track.
   * 
   */
  public void endElement(String namespace, String localname, String type) {
    if (type.equals("wpt")) {
      track.addTrackPt(new TrackPoint(actLat, actLon, actName));
    } else 
    if (type.equals("name")) {
      actName = actValue;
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
}
