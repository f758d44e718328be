/*
 * Reads a KML document into a Track by streaming it through a SAX parser that uses this object as
 * its content handler. read resets the parse state shared with the callbacks, then startElement
 * and endElement switch flags that decide which character data is gathered: name and description
 * text, and coordinate text only inside a LineString. When coordinates close while collection is
 * on, the buffer is split into lon,lat,ele tuples and each valid tuple is added as a track point.
 * Closing a Document or Placemark names the track.
 */
package de.dalvatec.gps;

import java.io.BufferedReader;
import java.util.Calendar;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class KMLReader extends TrackReader implements ContentHandler {
   
    private String actValue;
    
    private String name;
    private String desc;
    
    private Track track; 
   
    /**
     * Created once per reader and passed unchanged to every added point, so all points share one
     * timestamp; the constructor sets Monday as first weekday with four minimal days in the first
     * week.
     */
    private Calendar actDateandtime = Calendar.getInstance(Locale.GERMANY);
    
    private boolean takeName, takeDesc, takeCoords;
    
    public KMLReader() 
    {        
    	super("kml");
    	
    	actDateandtime.setMinimalDaysInFirstWeek(4);
    	actDateandtime.setFirstDayOfWeek(Calendar.MONDAY);
    }
    
    @Override
	public Track read(BufferedReader br, String filename, String[] args) throws Exception
    {     
        // These fields are shared with the SAX callbacks, so they are reset on each call to let
        // one reader parse several files.
        track = new Track();
        
        actValue = "";
        name = "";
        desc = "";
        
        takeName = false;          
        takeDesc = false;
        takeCoords = false;
        
         try {
            // Parsen des XML-Files
            SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
            // Keine externen Entitaeten oder DTDs laden
            saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxParserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            SAXParser saxParser = saxParserFactory.newSAXParser();
            XMLReader reader = saxParser.getXMLReader();
            // Parsing runs the callbacks synchronously, so the track is complete when parse
            // returns.
            reader.setContentHandler(this);
            reader.parse(new InputSource(br));
        }
        catch (Exception e) {
            throw e;
        }
        
        return track;
    }
    
    @Override
	public void startElement(String ns, String localname, String type, Attributes attrs) 
    {              
        // Matching uses the qualified name, so prefixed tags such as kml:name are not recognised.
        if (type.equals("Document") || type.equals("Placemark")) {              
            takeName = false;
            takeDesc = false;
        }
        else if (type.equals("description")) {
            desc = "";
            takeDesc = true;
        }     
        else if (type.equals("name")) {
            name = "";
            takeName = true;
        }
        else if (type.equals("LineString")) {
            takeCoords = true;
        }
        else if (type.equals("Point")) {
            // Coordinates of a Point are not collected; only LineString coordinates become track
            // points.
            takeCoords = false;
        }      
        else if (type.equals("coordinates")) {
            // Discards whitespace gathered between the LineString start and this tag, because
            // collection is already on.
            actValue = "";
        }      
    }
    
    
    @Override
	public void endElement(String namespace, String localname, String type) 
    {     
        if (type.equals("LineString") || type.equals("Point")) {
            takeCoords = false;
        }  
        else if (type.equals("description")) {
            takeDesc = false;
        }
        else if (type.equals("name")) {
            takeName = false;
        }  
        else if (type.equals("Document") || type.equals("Placemark")) {
            // The name is not cleared per Placemark, so a Document named A holding a Placemark
            // named B ends with track name B.
            if (name != null && name.length() > 0) {
                track.setName(name);
            }
            else if (desc != null && desc.length() > 0) {
                track.setName(desc);
            }
            takeName = false;
            takeDesc = false;
        }             

        if (type.equals("coordinates") && takeCoords) {
            // Turning collection off means only the first coordinates element of a LineString is
            // read.
            takeCoords = false;
            
            String[] tracksstr = actValue.split(" "); 
            
            for (int i = 0; i < tracksstr.length; i++) {
                
                String actLon = "0.0";
                String actLat = "0.0";
                String actEle = "0.0";
                
                // Skips empty tokens left by repeated spaces and tokens without a comma or
                // starting with one.
                if (tracksstr[i] == null || tracksstr[i].length() == 0 || tracksstr[i].indexOf(",") <= 0) {
                    continue;
                }
                
                String[] coordsstr = tracksstr[i].split(",");  
                
                // Fields beyond the third are ignored; for "8.5,47.3" the elevation keeps its
                // default "0.0".
                for (int j = 0; j < coordsstr.length; j++) {
                    
                    String v = coordsstr[j].trim();
                    
                    switch (j) {
                        case 0:
                            actLon = v;
                            break;
                        case 1:
                            actLat = v;
                            break;
                        case 2:
                            actEle = v;
                            break;
                    }
                }  
                // KML stores longitude first, so the values are reordered to latitude, longitude,
                // elevation here.
                track.addTrackPt(actLat, actLon, actEle, actDateandtime);
            }            
        }       
    }
    
    @Override
	public void characters(char ch[], int start, int len)  
    {    
        // Hier bekommst Du den Inhalt zwischen den Tags (aller Tags) :)
        if (takeCoords) {
            // Text may arrive in several chunks; each pass halves runs of spaces, so three passes
            // reduce eight spaces to one, and ", " is joined so a tuple stays one token.
            String text = new String(ch, start, len);
            
            text = text.replace('\n', ' ');
            text = text.replace('\f', ' ');
            
            text = text.replaceAll("  ", " ");
            text = text.replaceAll("  ", " ");
            text = text.replaceAll("  ", " ");
            
            text = text.replaceAll(", ", ",");
            
            actValue = actValue + text;	
        }   
        if (takeName) {
            String text = new String(ch, start, len);        
            name = name + text;
        }
        if (takeDesc) {
            String text = new String(ch, start, len);  
            desc = desc + text;
        }
    }
}
