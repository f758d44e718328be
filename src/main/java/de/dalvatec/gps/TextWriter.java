/*
 * Writes a track as comma-separated text: a block of "#" lines describing each chosen field, an
 * optional name line, then one line per track point. The fields array sets both the header lines
 * and the column order of every record. Dates and times come from each point's Calendar through
 * zero-padding helpers.
 */
package de.dalvatec.gps;

import java.io.BufferedWriter;
import java.util.Calendar;

public class TextWriter extends TrackWriter
{
	final String Separator = ",";
	final String Comment = "#";
	
	public static final String FieldLat = "lat";
	public static final String FieldLon = "lon";
	public static final String FieldAlt = "alt";
	public static final String FieldDate = "date";
	public static final String FieldTime = "time";
	public static final String FieldName = "name";
	public static final String FieldCadence = "cadence";
	public static final String FieldPulse = "pulse";
	
	public TextWriter()
	{
		super("txt,dat");
	}
	
	public void write(BufferedWriter bw, Track track, String filename, String[] fields)
		throws Exception {
			if(fields == null) {
				// A null fields array falls back to five columns: lat, lon, alt, date, time.
				fields = new String[5];
				fields[0] = FieldLat; fields[1] = FieldLon; fields[2] = FieldAlt;
				fields[3] = FieldDate; fields[4] = FieldTime;
			}
			
			try {
				bw.write(Comment+" Each record includes the following fields");
				bw.newLine();
				bw.write(Comment);
				bw.newLine();
				// Known fields get a fixed description; any other name is echoed after the comment
				// marker as it is.
				for(int i = 0; i < fields.length; i++) {
					if(fields[i].equals(FieldLat)) {
						bw.write(Comment+" Latitude in decimal degrees (negative is south)");
						bw.newLine();
					}
					else if(fields[i].equals(FieldLon)) {
						bw.write(Comment+" Longitude in decimal degrees (negative is west)");
						bw.newLine();
					}
					else if(fields[i].equals(FieldAlt)) {
						bw.write(Comment+" Altitude in meters");
						bw.newLine();
					}
					else if(fields[i].equals(FieldDate)) {
						bw.write(Comment+" Date in YYYYMMDD");
						bw.newLine();
					}
					else if(fields[i].equals(FieldTime)) {
						bw.write(Comment+" Time in hhmmss");
						bw.newLine();
					}
					else {
						bw.write(Comment+" "+fields[i]);
						bw.newLine();
					}
				}
				// The name line is skipped when the name is null, empty or equals "track" in any
				// letter case.
				if(track.getName() != null && track.getName().length() > 0
					&& !track.getName().toLowerCase().equals("track")) {
					bw.write(FieldName+"="+track.getName());
						bw.newLine();
				}
				for(int i = 0; i < track.size(); i++)	{
					// points without a position are not written
					if(track.getTrackPt(i).getLat() == 0 || track.getTrackPt(i).getLon() == 0)
						continue;
					
					// An unrecognised field name writes nothing but still gets its separator, so
					// every record keeps fields.length columns.
					for(int f = 0; f < fields.length; f++) {
						if(fields[f].equals(FieldLat))
							bw.write(String.valueOf(track.getTrackPt(i).getLat()));
						else if(fields[f].equals(FieldLon))
							bw.write(String.valueOf(track.getTrackPt(i).getLon()));
						else if(fields[f].equals(FieldAlt))
							bw.write(String.valueOf(track.getTrackPt(i).getAlt()));
						else if(fields[f].equals(FieldDate)) {
							bw.write(formatFugawiDate(track.getTrackPt(i).getDate()));
						}
						else if(fields[f].equals(FieldTime)) {
							bw.write(formatFugawiTime(track.getTrackPt(i).getDate()));
						}
						else if(fields[f].equals(FieldName)) {
							bw.write(track.getTrackPt(i).getName());
						}
						else if(fields[f].equals(FieldCadence)) {
							bw.write(String.valueOf(track.getTrackPt(i).getCadence()));
						}
						else if(fields[f].equals(FieldPulse)) {
							bw.write(String.valueOf(track.getTrackPt(i).getPulse()));
						}
						// The separator goes between columns only, so "lat,lon" never ends with a
						// trailing comma.
						if(f < (fields.length-1))
							bw.write(Separator);
					}
					
					bw.newLine();
				}
			}
			catch(Exception ex) {
				throw ex;
			}
	}
		
	private String formatFugawiDate(Calendar date) {
		// Calendar.MONTH counts from 0, so the +1 turns MONTH 0 into "01".
		return formatStr(date.get(Calendar.YEAR)) +
			formatStr(date.get(Calendar.MONTH)+1) +
			formatStr(date.get(Calendar.DAY_OF_MONTH));
	}

	private String formatFugawiTime(Calendar date) {
		return formatStr(date.get(Calendar.HOUR_OF_DAY)) +
				formatStr(date.get(Calendar.MINUTE)) +
				formatStr(date.get(Calendar.SECOND));
	}
		
	/**
	 * Pads single digits only: 7 becomes "07", while 12 stays "12" and a four-digit year is
	 * unchanged.
	 */
	private String formatStr(int val)	{
		if(val < 10) 
			return "0"+String.valueOf(val);
		return String.valueOf(val);
	}

}
