/*
 * Builds a GPX 1.1 XML document from a Track as a DOM tree and writes it to the given
 * BufferedWriter. The write method picks track or route layout and whether TrackPointExtension
 * elements are used, from args and the track mode. It then adds metadata and one point element per
 * point with nonzero coordinates, and serializes the tree with a JAXP Transformer. formatGPXTime
 * and formatStr turn each Calendar into a zero-padded UTC timestamp. The tpextensions field is
 * instance state, so an earlier write call can affect a later one.
 */
package de.dalvatec.gps;

import de.dalvatec.util.Utils;

import java.io.BufferedWriter;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class GPXWriter extends TrackWriter {
    
   /**
    * Starts true and changes only when args or the track mode ask for it, so a writer reused after
    * a plain GPX track keeps extensions off for later tracks of other modes.
    */
   private boolean tpextensions = true;
    
    public GPXWriter()
    {
    	super("gpx");
    }
      
    @Override
	public void write(BufferedWriter bw, Track track, String filename, String[] args) throws Exception
    {         
        // Defaults give the trk, trkseg, trkpt layout; segElement is only used in that track
        // layout.
        String topElement = "trk", segElement = "trkseg", subElement = "trkpt";
               
        // A single argument "rte" or the GPXRTE mode switches to route layout; either one alone is
        // enough.
        if ((args != null && args.length == 1 && args[0].equals("rte")) 
                    || (track.getMode() == Track.TrackMode.GPXRTE)) {
            topElement = "rte";
            subElement = "rtept";
        }
        try {
            // Create builder.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            
            Document doc = builder.newDocument();
            
            Element gpx = doc.createElement("gpx");
            doc.appendChild(gpx);
            gpx.setAttribute("version", "1.1");
            gpx.setAttribute("creator", "www.gpxcreator.example");
            gpx.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
            gpx.setAttribute("xmlns", "http://www.topografix.com/GPX/1/1");
            // Three cases: "ext" or GPXEXT turns extensions on, plain GPX turns them off, and any
            // other mode leaves the field as the last call set it.
            if ((args != null && args.length == 1 && args[0].equals("ext")) 
                        || (track.getMode() == Track.TrackMode.GPXEXT)) {
                tpextensions = true;
            }
            else if (track.getMode() == Track.TrackMode.GPX) {
                tpextensions = false;
            }
            if (tpextensions) {
                gpx.setAttribute("xmlns:gpxtpx", "http://www.garmin.com/xmlschemas/TrackPointExtension/v1");
            }
            // schemaLocation holds namespace and XSD pairs separated by spaces; the Garmin pair is
            // added only when its namespace was declared above.
            StringBuffer schemaLocation = new StringBuffer();
            schemaLocation.append("http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd");
            if (tpextensions) {
                schemaLocation.append(" http://www.garmin.com/xmlschemas/TrackPointExtension/v1 http://www.garmin.com/xmlschemas/TrackPointExtensionv1.xsd");
            }
            gpx.setAttribute("xsi:schemaLocation", schemaLocation.toString());
        
            // Create metadata.
            Element metadata = doc.createElement("metadata");
            // A null or empty name adds no name element, but metadata still gets its time.
            if (track.getName() != null && track.getName().length() > 0) {
                Element name = doc.createElement("name");
                Node nameText = doc.createTextNode(track.getName());
                name.appendChild(nameText);
                metadata.appendChild(name);
            }            
            Element time = doc.createElement("time");
            Node timeText = doc.createTextNode(formatGPXTime(track.getDate()));
            time.appendChild(timeText);
            metadata.appendChild(time);
            gpx.appendChild(metadata);
                
            // Create track.        
            
            double avTemp = track.getAVTemp();   
            
            Element trk = doc.createElement(topElement);
            // route points are direct children of rte
            Element trkseg = topElement.equals("rte") ? trk : doc.createElement(segElement);
            if (track.getName() != null && track.getName().length() > 0) {
                Element trackname = doc.createElement("name");
                Node tracknameText = doc.createTextNode(track.getName());
                trackname.appendChild(tracknameText);
                trk.appendChild(trackname);
            }
            
            // With two or more points, if the first and last timestamps match to the second, every
            // point's time is dropped. For example, a file whose points all carry one import time
            // gets no point times. With zero or one point, times are kept.
            boolean validTime = true;
            if (track.size() > 1) {
                String t1 = formatGPXTime(track.getTrackPt(0).getDate());
                String t2 = formatGPXTime(track.getTrackPt(track.size()-1).getDate());
                if (t1.equals(t2)) {
                    validTime = false;
                }
            }
            for (int i = 0; i < track.size(); i++) {
                
                // A point is skipped if either latitude or longitude is exactly 0, so points on
                // the equator or the prime meridian are also left out.
                if (track.getTrackPt(i).getLat() != 0 && track.getTrackPt(i).getLon()!= 0) {
                    
                    Element trkpt = doc.createElement(subElement);
                    trkpt.setAttribute("lat", String.valueOf(track.getTrackPt(i).getLat()));
                    trkpt.setAttribute("lon", String.valueOf(track.getTrackPt(i).getLon()));
                               
                    // Elevation is always written, even when the point has no real altitude value.
                    Element ele = doc.createElement("ele");
                    Node eleText = doc.createTextNode(String.valueOf(track.getTrackPt(i).getAlt()));
                    ele.appendChild(eleText);
                    trkpt.appendChild(ele);
                    
                    if (validTime) {
                        Element tracktime = doc.createElement("time");
                        Node tracktimeText = doc.createTextNode(formatGPXTime(track.getTrackPt(i).getDate()));
                        tracktime.appendChild(tracktimeText);  
                        trkpt.appendChild(tracktime);
                    }          

                    // GPX 1.1: the name follows ele and time
                    if (track.getTrackPt(i).getName() != null && track.getTrackPt(i).getName().length() > 0 
                            && topElement.equals("rte")) {
                        // Only route points get a name; track points never carry one, whatever
                        // getName returns.
                        Element rteName = doc.createElement("name");
                        Node rteNameText = doc.createTextNode(String.valueOf(track.getTrackPt(i).getName()));
                        rteName.appendChild(rteNameText);
                        trkpt.appendChild(rteName);
                    }
            
                    // Extensions need track layout, extensions turned on and a positive pulse or
                    // cadence; a point with only temperature gets no extensions block.
                    if (topElement.equals("trk") && tpextensions && 
                            (track.getTrackPt(i).getPulse() > 0 || 
                            track.getTrackPt(i).getCadence() > 0)) {
                        Element extensions = doc.createElement("extensions");
                        Element tpx = doc.createElement("gpxtpx:TrackPointExtension");
                       
                        if (track.getTrackPt(i).getPulse() > 0) {
                            Element hr = doc.createElement("gpxtpx:hr");
                            Node hrText = doc.createTextNode(String.valueOf(track.getTrackPt(i).getPulse()));
                            hr.appendChild(hrText);
                            tpx.appendChild(hr);
                        }

                        if (track.getTrackPt(i).getCadence() > 0) {
                            Element cad = doc.createElement("gpxtpx:cad");
                            Node cadText = doc.createTextNode(String.valueOf(track.getTrackPt(i).getCadence()));
                            cad.appendChild(cadText);
                            tpx.appendChild(cad);
                        }        

                        // The test uses the track's average temperature, not the point's, so when
                        // the average is nonzero each point written here gets atemp, even with a
                        // point temperature of 0.
                        if (avTemp != 0) {
                            Element temp = doc.createElement("gpxtpx:atemp");
                            Node tempText = doc.createTextNode(String.valueOf(track.getTrackPt(i).getTemp()));
                            temp.appendChild(tempText);
                            tpx.appendChild(temp);
                        }
                        extensions.appendChild(tpx);
                        trkpt.appendChild(extensions);
                    }
                    trkseg.appendChild(trkpt);                
                }
            }
            // Needed only in track layout; in route layout trkseg and trk are the same element, so
            // this step is skipped.
            if (trkseg != trk)
                trk.appendChild(trkseg);
            gpx.appendChild(trk);
                
            // Output the XML.
            // Set up the transformer to create the XML string.
            TransformerFactory tranFactory = TransformerFactory.newInstance();
            Transformer transformer = tranFactory.newTransformer();
           
            // The result is a Writer, so the ENCODING property sets the XML declaration; the bytes
            // in the output depend on how bw encodes characters.
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
            transformer.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");
            
            // Create the source DOM tree.
            Source src = new DOMSource(doc);
            
            // Create the result stream for the transform.
            Result dest = new StreamResult(bw);
           
            // Transform the document into the writer.
            transformer.transform(src, dest);
        }
        catch (Exception ex) {
            // The exception is rethrown unchanged, so callers see the original parser or
            // transformer error.
            throw ex;
        }
	}
    
    // Überdenken, evtl. Utils-Klassen zusammenführen
    private String formatGPXTime(Calendar date)
    {
        // GPX brauchen die Zeit in UTC (GMT)
        Calendar utcTime = Utils.convertLocalTimeToUTC(date);
        
        // Calendar.MONTH counts from 0, hence the +1. For example, month index 2, day 5, 9:07:03
        // UTC gives "-03-05T09:07:03Z" after the year. The trailing Z marks UTC, which the
        // conversion above provides.
        return (formatStr(utcTime.get(Calendar.YEAR)) + "-" + formatStr(utcTime.get(Calendar.MONTH)+1) +
                "-" + formatStr(utcTime.get(Calendar.DAY_OF_MONTH)) + "T" + 
                formatStr(utcTime.get(Calendar.HOUR_OF_DAY)) + ":" + 
                formatStr(utcTime.get(Calendar.MINUTE)) + ":" +
                formatStr(utcTime.get(Calendar.SECOND)) + "Z");
    }
    
    private String formatStr(int val)
    {
        // Pads one-digit values to two characters, so 7 becomes "07" while 12 and a four-digit
        // year pass through unchanged.
        if (val < 10) {
            return "0" + String.valueOf(val);
        }
        else {
            return String.valueOf(val);
        }
    }  
}
