/*
 * Serializes a Track into TCX XML by building a DOM document and streaming it through a
 * Transformer into the caller's writer. write picks one of two layouts. The activity layout has a
 * Sport attribute, lap statistics and the track nested inside the lap. The course layout has a
 * Folders index, begin and end positions, the track beside the lap, and named course points. Each
 * trackpoint gets a UTC timestamp from formatTcxTime and a running distance summed with
 * GeoUtils.getDist, while heart rate, cadence and power are written only when the track's averages
 * for them are positive.
 */
package de.dalvatec.gps;

import de.dalvatec.tour.TrackPoint;
import de.dalvatec.util.Utils;

import java.io.BufferedWriter;
import java.text.DecimalFormat;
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

public class TCXWriter extends TrackWriter {
	/**
	 * Mode codes held in the local mode of write; CRS is also the result whenever neither the
	 * argument nor the track selects TCX.
	 */
	final int CRS = 0;
	final int TCX = 1;

	public TCXWriter() {
		super("crs,tcx");
	}

	/**
	 * The averages are read once up front because they decide, for every trackpoint, whether heart
	 * rate, cadence and power elements are written. The mode is resolved before any element is
	 * built, since it changes element names and where the lap and track sit.
	 */
	@Override
	public void write(BufferedWriter bw, Track track, String filename, String[] args) throws Exception {
		String topElement = "";
		String activityOrCourse = "";
		String nameOrIdTag = "";
		String trname = "Track";
		double avPower = track.getAVPower();
		double avCadence = track.getAVCadence();
		double avHeartRate = track.getAVHeartRate();

		int mode = 0;

		// A single argument overrides the track's own mode: {"tcx"} selects activity output, and
		// any other single argument forces course output even for a TCX track. With a null or
		// longer args array the track's mode decides.
		if (args != null && args.length == 1) {
			if (args[0].equals("tcx"))
				mode = TCX;
		} else
			if (track.getMode() == Track.TrackMode.TCX)
				mode = TCX;

		if (mode == TCX) {
			topElement = "Activities";
			activityOrCourse = "Activity";
			nameOrIdTag = "Id";
		} else {
			mode = CRS;
			topElement = "Courses";
			activityOrCourse = "Course";
			nameOrIdTag = "Name";
		}

		// A null or empty track name falls back to "Track", which becomes both the Name/Id text
		// and, in course mode, the CourseNameRef id.
		if (track.getName() != null)
			if (track.getName().length() > 0)
				trname = track.getName();

		try {

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.newDocument();


			Element tcx = doc.createElement("TrainingCenterDatabase");
			doc.appendChild(tcx);
			tcx.setAttribute("xmlns", "http://www.garmin.com/xmlschemas/TrainingCenterDatabase/v2");
			tcx.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
			tcx.setAttribute("xsi:schemaLocation", "http://www.garmin.com/xmlschemas/TrainingCenterDatabase/v2 http://www.garmin.com/xmlschemas/TrainingCenterDatabasev2.xsd");


			// Course output lists the course in a folder index whose CourseNameRef id repeats the
			// name written under Course/Name, so both are built from the same trname.
			if (mode == CRS) {
				Element folders = doc.createElement("Folders");
				tcx.appendChild(folders);

				Element courses = doc.createElement("Courses");
				folders.appendChild(courses);

				Element courseFolder = doc.createElement("CourseFolder");
				courses.appendChild(courseFolder);
				courseFolder.setAttribute("Name", "DalvaTec");

				Element courseNameRef = doc.createElement("CourseNameRef");
				courseFolder.appendChild(courseNameRef);
				Element id = doc.createElement("Id");
				Node nameText = doc.createTextNode(trname);
				id.appendChild(nameText);
				courseNameRef.appendChild(id);
			}
			
			Element activities = doc.createElement(topElement);
			tcx.appendChild(activities);

			Element activity = doc.createElement(activityOrCourse);
			activities.appendChild(activity);

			if (mode == TCX)
				activity.setAttribute("Sport", "Biking");


			Element id = doc.createElement(nameOrIdTag);
			Node nameText = doc.createTextNode(trname);
			id.appendChild(nameText);
			activity.appendChild(id);

			// begin lap

			Element lap = doc.createElement("Lap");
			// With two or more points, activity mode takes StartTime from the first point, while
			// course mode writes the first and last points as begin and end positions. A track
			// with zero or one point instead gets the track's own date as StartTime in either
			// mode.
			if (track.size() > 1) {
				if (mode == TCX) {
					lap.setAttribute("StartTime", formatTcxTime(track.getTrackPt(0).getDate()));
				} else {
					Element beginPos = doc.createElement("BeginPosition");
					lap.appendChild(beginPos);

					Element lat = doc.createElement("LatitudeDegrees");
					beginPos.appendChild(lat);
					Node latText = doc.createTextNode(String.valueOf(track.getTrackPt(0).getLat()));
					lat.appendChild(latText);

					Element lon = doc.createElement("LongitudeDegrees");
					beginPos.appendChild(lon);
					Node lonText = doc.createTextNode(String.valueOf(track.getTrackPt(0).getLon()));
					lon.appendChild(lonText);

					Element endPos = doc.createElement("EndPosition");
					lap.appendChild(endPos);

					lat = doc.createElement("LatitudeDegrees");
					endPos.appendChild(lat);
					latText = doc.createTextNode(String.valueOf(track.getTrackPt(track.size() - 1).getLat()));
					lat.appendChild(latText);

					lon = doc.createElement("LongitudeDegrees");
					endPos.appendChild(lon);
					lonText = doc.createTextNode(String.valueOf(track.getTrackPt(track.size() - 1).getLon()));
					lon.appendChild(lonText);
				}
			} else {
				lap.setAttribute("StartTime", formatTcxTime(track.getDate()));
			}


			Element intensity = doc.createElement("Intensity");
			Node intensityText = doc.createTextNode("Active");
			intensity.appendChild(intensityText);
			lap.appendChild(intensity);


			activity.appendChild(lap);

			// TotalTimeSeconds and DistanceMeters are inserted ahead of the lap's existing
			// children, so the lap starts with them, then the begin/end positions in course mode,
			// then Intensity. Plain appending would place them after Intensity.
			Element totsecs = doc.createElement("TotalTimeSeconds");
			lap.insertBefore(totsecs, lap.getFirstChild());
			Node totsecsText = doc.createTextNode(String.valueOf(track.getTm()));
			totsecs.appendChild(totsecsText);

			Element totdst = doc.createElement("DistanceMeters");
			lap.insertBefore(totdst, totsecs.getNextSibling());
			Node totdstText = doc.createTextNode(String.valueOf(track.getRealDst()));
			totdst.appendChild(totdstText);

			if (mode == TCX) {

				if (track.getMaxSPD() > 0) {
					Element maxspd = doc.createElement("MaximumSpeed");
					lap.appendChild(maxspd);
					// Multiplying by 1000/3600 turns km/h into m/s, so 36 gives "10.00".
					// DecimalFormat follows the default locale, so a decimal comma is replaced by
					// a point.
					float spdval = (float) track.getMaxSPD() * 1000.0f / 3600.0f;
					DecimalFormat f = new DecimalFormat("#0.00");
					String spdvalstr = f.format(spdval);
					spdvalstr = spdvalstr.replaceAll(",", ".");
					Node maxspdVal = doc.createTextNode(spdvalstr);
					maxspd.appendChild(maxspdVal);
				}

				if (track.getRealAvgPulse() > 0) {
					Element avpulse = doc.createElement("AverageHeartRateBpm");
					lap.appendChild(avpulse);
					Element avpulseVal = doc.createElement("Value");
					avpulse.appendChild(avpulseVal);
					Node avpulseText = doc.createTextNode(String.valueOf(track.getRealAvgPulse()));
					avpulseVal.appendChild(avpulseText);
				}

				if (track.getRealMaxPulse() > 0) {
					Element maxpulse = doc.createElement("MaximumHeartRateBpm");
					lap.appendChild(maxpulse);	
					Element maxpulseVal = doc.createElement("Value");
					maxpulse.appendChild(maxpulseVal);
					Node maxpulseText = doc.createTextNode(String.valueOf(track.getRealMaxPulse()));
					maxpulseVal.appendChild(maxpulseText);
				}
			}	


			// Activity mode nests the track inside the lap; course mode places it after the lap as
			// its sibling.
			Element trackelement = doc.createElement("Track");
			if (mode == TCX)
				lap.appendChild(trackelement);
			else
				activity.appendChild(trackelement);

			// last holds the previous exported point so that DistanceMeters is a running sum. The
			// first exported point gets 0, and skipped points neither add distance nor become
			// last.
			TrackPoint last = null;
			double dstvalue = 0;

			for (int i = 0; i < track.size(); i++) {
				// A point whose latitude or longitude is exactly 0 is treated as having no fix and
				// is left out, so the file can hold fewer trackpoints than the track.
				if ((track.getTrackPt(i).getLat() != 0) && (track.getTrackPt(i).getLon() != 0)) {
					Element tp = doc.createElement("Trackpoint");
					trackelement.appendChild(tp);

					Element time = doc.createElement("Time");
					tp.appendChild(time);
					Node timeText = doc.createTextNode(formatTcxTime(track.getTrackPt(i).getDate()));
					time.appendChild(timeText);

					Element pos = doc.createElement("Position");
					tp.appendChild(pos);

					Element lat = doc.createElement("LatitudeDegrees");
					pos.appendChild(lat);
					Node latText = doc.createTextNode(String.valueOf(track.getTrackPt(i).getLat()));
					lat.appendChild(latText);

					Element lon = doc.createElement("LongitudeDegrees");
					pos.appendChild(lon);
					Node lonText = doc.createTextNode(String.valueOf(track.getTrackPt(i).getLon()));
					lon.appendChild(lonText);

					Element alt = doc.createElement("AltitudeMeters");
					tp.appendChild(alt);
					Node altText = doc.createTextNode(String.valueOf(track.getTrackPt(i).getAlt()));
					alt.appendChild(altText);

					Element dst = doc.createElement("DistanceMeters");
					tp.appendChild(dst);
					TrackPoint actTP = track.getTrackPt(i);
					if ((actTP.getLat() != 0.0) && (actTP.getLon() != 0.0)) {
						if (last != null)
							dstvalue += GeoUtils.getDist(last, actTP);
						last = actTP;
					}
					Node dstText = doc.createTextNode(String.valueOf(dstvalue));
					dst.appendChild(dstText);

					// Whether the element appears depends on the track average, not on the point.
					// Once the average is positive, every exported point carries it, even with a
					// per-point value of 0.
					if (avHeartRate > 0) {
						Element hr = doc.createElement("HeartRateBpm");
						tp.appendChild(hr);
						Element hrvalue = doc.createElement("Value");
						hr.appendChild(hrvalue);
						Node hrText = doc.createTextNode(String.valueOf(track.getTrackPt(i).getPulse()));
						hrvalue.appendChild(hrText);
					}

					if (avCadence > 0) {
						Element cad = doc.createElement("Cadence");
						tp.appendChild(cad);
						Node cadText = doc.createTextNode(String.valueOf(track.getTrackPt(i).getCadence()));
						cad.appendChild(cadText);
					}

					// Power is written per point inside an Extensions/TPX element that declares
					// its own default namespace.
					if (avPower > 0) {
						Element extensions = doc.createElement("Extensions");
						tp.appendChild(extensions);
						Element tpx = doc.createElement("TPX");
						tpx.setAttribute("xmlns", "http://www.garmin.com/xmlschemas/ActivityExtension/v2");
						extensions.appendChild(tpx);
						Element watts = doc.createElement("Watts");
						tpx.appendChild(watts);
						Node wattsText = doc.createTextNode(String.valueOf(track.getTrackPt(i).getPower()));
						watts.appendChild(wattsText);
					}
				}
			}

			// Course points are written only in course mode, after the track. Each needs non-zero
			// coordinates, a type code matching a TCXDefinitions.CoursePointType, and a non-null,
			// non-empty name. The matched type's name becomes the PointType text.
			if (mode != TCX) {
				for (int i = 0; i < track.coursePointSize(); i++) {
					if ((track.getCoursePt(i).getLat() != 0) && (track.getCoursePt(i).getLon() != 0)) {

						String pointType = "";
						for (TCXDefinitions.CoursePointType t: TCXDefinitions.CoursePointType.values())
							if (t.getValue() == track.getCoursePt(i).getType())  {
								pointType = t.getName();
								break;
							}

						if (pointType.length() > 0) {
							if (track.getCoursePt(i).getName() != null) {
								if (track.getCoursePt(i).getName().length() > 0) {

									Element tp = doc.createElement("CoursePoint");
									activity.appendChild(tp);

									Element name = doc.createElement("Name");
									tp.appendChild(name);
									Node coursenameText = doc.createTextNode(track.getCoursePt(i).getName());
									name.appendChild(coursenameText);


									Element time = doc.createElement("Time");
									tp.appendChild(time);
									Node timeText = doc.createTextNode(formatTcxTime(track.getCoursePt(i).getDate()));
									time.appendChild(timeText);

									Element pos = doc.createElement("Position");
									tp.appendChild(pos);

									Element lat = doc.createElement("LatitudeDegrees");
									pos.appendChild(lat);
									Node latText = doc.createTextNode(String.valueOf(track.getCoursePt(i).getLat()));
									lat.appendChild(latText);

									Element lon = doc.createElement("LongitudeDegrees");
									pos.appendChild(lon);
									Node lonText = doc.createTextNode(String.valueOf(track.getCoursePt(i).getLon()));
									lon.appendChild(lonText);

									Element type = doc.createElement("PointType");
									tp.appendChild(type);
									Node typeText = doc.createTextNode(pointType);
									type.appendChild(typeText);
								}
							}

						}
					}
				}
			}

			// The track-wide average power goes into an LX extension appended as the lap's last
			// child. In activity mode it therefore follows the nested track.
			if (avPower > 0) {
				Element extensions = doc.createElement("Extensions");
				lap.appendChild(extensions);
				Element tpx = doc.createElement("LX");
				tpx.setAttribute("xmlns", "http://www.garmin.com/xmlschemas/ActivityExtension/v2");
				extensions.appendChild(tpx);
				Element avgwatts = doc.createElement("AvgWatts");
				tpx.appendChild(avgwatts);
				Node avgwattsText = doc.createTextNode(String.valueOf(avPower));
				avgwatts.appendChild(avgwattsText);
			}


			// The transformer indents the output, marks it standalone and declares ISO-8859-1 in
			// the XML declaration, writing through bw.
			TransformerFactory tranFactory = TransformerFactory.newInstance();
			Transformer transformer = tranFactory.newTransformer();

			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
			transformer.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");

			Source src = new DOMSource(doc);
			Result dest = new StreamResult(bw);
			transformer.transform(src, dest);

		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * Converts the local Calendar to UTC via Utils, then joins zero-padded fields as
	 * year-month-dayThh:mm:ssZ. Calendar months are zero-based, so month index 2 is written as
	 * "03".
	 */
	private String formatTcxTime(Calendar date) {
		Calendar utcTime = Utils.convertLocalTimeToUTC(date);
		return formatStr(utcTime.get(Calendar.YEAR)) + "-" +
				formatStr(utcTime.get(Calendar.MONTH) + 1) + "-" + 
				formatStr(utcTime.get(Calendar.DAY_OF_MONTH)) + 
				"T" +
				formatStr(utcTime.get(Calendar.HOUR_OF_DAY)) + ":" + 
				formatStr(utcTime.get(Calendar.MINUTE)) + ":" + 
				formatStr(utcTime.get(Calendar.SECOND)) + "Z";
	}

	/**
	 * Pads single-digit values with one leading zero, so 7 becomes "07" and 12 stays "12";
	 * four-digit years pass through unchanged.
	 */
	private String formatStr(int val) {
		if (val < 10)
			return "0" + String.valueOf(val);
		else
			return String.valueOf(val);
	}

}
