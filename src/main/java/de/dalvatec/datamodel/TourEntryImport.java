/*
 * Fills one TourEntry from several import sources: tab-separated text lines, CyclLog PDB records,
 * GPS tracks and HAC tour objects. Every import method writes straight into the single entry held
 * by the instance, which is either created here or handed in by the caller and read back through
 * getEntry. Track and HAC imports map the source equipment to a configured EquipData through its
 * comma-separated assignment list. They then derive a training area from climbing, distance and
 * average speed, and add the matched equipment's category. Numeric text is parsed with a comma
 * accepted as the decimal separator, and unparsable values become zero.
 */
package de.dalvatec.datamodel;

import de.dalvatec.gps.Track;
import de.dalvatec.tour.Tour;
import de.dalvatec.tour.TrackPoint;
import de.dalvatec.util.EquipData;
import de.dalvatec.util.Trace;
import de.dalvatec.util.Utils;

import java.util.StringTokenizer;
import java.util.Vector;

/** 
 * This class parses different import formats and provides 
 * a TourEntry filled with the imported values.
 */
public class TourEntryImport {
	/**
	 * Shared target of every import and update method; fields the chosen source does not supply
	 * keep whatever value they already had.
	 */
	private TourEntry entry;
	
	public TourEntryImport() {
		entry = new TourEntry();
	}
	
	/**
	 * The caller's entry is filled in place, so changes are visible through the caller's own
	 * reference.
	 */
	public TourEntryImport(TourEntry argEntry) {
		entry = argEntry;
	};

	/**
	 * Fields are matched to columns by position. StringTokenizer merges consecutive tabs, so an
	 * empty column shifts all later values one slot left. Column 4 is skipped, and any column
	 * after 18 is reported on stderr. Integer fields truncate, so "142,7" becomes 142.7 and then
	 * 142.
	 */
	public void importTour(String argLine) {
		StringTokenizer strTok = new StringTokenizer(argLine, "\t");
		int num = 0; String tok;
		while (strTok.hasMoreTokens()) {
			tok=strTok.nextToken(); tok=tok.trim();
			switch(num++) {
			  case 0: entry.date = Utils.formatDate(tok); break;
			  // Semicolons in the name are turned into commas here and in the other import paths,
			  // so stored names never contain ';'.
			  case 1: tok = tok.replace(';', ','); entry.name = tok; break;
			  case 2: entry.dst = getFloat(tok); break;
			  case 3: entry.tm = Utils.formatTm(tok); break;
			  case 4: break;
			  case 5: entry.heartrate = (int)getFloat(tok); break;
			  case 6: entry.trainevent = tok; break;
			  case 7: entry.equipment = tok; break;
			  case 8: entry.maxSpeed = getFloat(tok); break;
			  case 9: entry.hm = (int)getFloat(tok); break;
			  case 10: entry.maxhm = (int)getFloat(tok); break;
			  case 11: entry.starthm = (int)getFloat(tok); break;
			  case 12: entry.avcc = (int)getFloat(tok); break;
			  case 13: entry.temp = (int)getFloat(tok); break;
			  case 14: entry.maxheartrate = (int)getFloat(tok); break;
			  case 15: entry.weight = (int)getFloat(tok); break;
			  case 16: entry.minheartrate = (int)getFloat(tok); break;
			  case 17: entry.avPower = getFloat(tok); break;
			  case 18: entry.recoveryPulse = (int)getFloat(tok); break;
			  default: System.err.println("read error: "+tok); break;
			}
		}
	}
	
	/**
	 * This method imports data from a CyclLog PDB record
	 */
	public void importPDB(CyclLogRecord argRec, String defAct, String defTrainArea, float argWeight) {
		// The record's day, month and year parts are joined as "dd.mm.yy" before Utils.formatDate
		// normalises them.
		entry.date = Utils.formatDate(argRec.dd+"."+argRec.mm+"."+argRec.yy);
		entry.name = argRec.name;
		// The record holds distance in hundredths, so 4523 becomes 45.23.
		entry.dst = (float)(argRec.distance/100f);
		entry.tm = Utils.formatTm(argRec.tmh+":"+argRec.tmm+":"+argRec.tms);
		entry.heartrate = argRec.heartrate;
		entry.trainevent = argRec.evtStr;
		if (entry.trainevent == null || entry.trainevent.length()==0) {
			entry.trainevent = defTrainArea;
		}
		entry.equipment = argRec.equStr;
		// One specific equipment name gets the "Bike2Work" category; every other record gets the
		// main category.
		if ((entry.equipment).equals("Stevens612")) {
			entry.category.add("Bike2Work");
		} else {
			entry.category.add(TourEntry.maincategory);
		}
		// Only the activity "Laufen" is taken from the record; any other value is replaced by the
		// default activity.
		if ((argRec.actStr).equals("Laufen")) {
			entry.activity = argRec.actStr;
		} else {
			entry.activity = defAct;
		}
		entry.weight = argWeight;
		// The record comment carries extra tab-separated values in fixed order: max speed,
		// climbing, max altitude, max heart rate, cadence and min heart rate.
		StringTokenizer strTok = new StringTokenizer(argRec.comment, "\t"); 
		int num = 0; String tok;
		while (strTok.hasMoreTokens()) {
			tok=strTok.nextToken(); tok=tok.trim();
			switch(num++) {
				case 0: entry.maxSpeed = getFloat(tok); break;
				case 1: entry.hm = (int) getFloat(tok); break;
				case 2: entry.maxhm = (int) getFloat(tok); break;
				case 3: entry.maxheartrate = (int) getFloat(tok); break;
				case 4: entry.avcc = (int) getFloat(tok); break;
				case 5: entry.minheartrate = (int) getFloat(tok); break;
			}
		}
	}	

	
	/**
	 * This is the main method, which imports GPS Tracks into the program.
	 * @param track
	 * @param tour
	 * @param path
	 * @param date (optional: used instead of the track date)
	 * @param starttime (like date optional)
	 * @param equips (Equipment list for the track equipment -> equipment/activity mapping) 
	 * @param defEquip (Default Equipment) 
	 * @param defTrainArea (Default Train Area) 
	 * @param argWeight
	 * @param altThreshold
	 */
	public void importTrack(Track track, Tour tour, String path, String date, String starttime, Vector<EquipData> equips, String defEquip, String defTrainArea, float argWeight, int altThreshold) {
		// The returned handle is passed to Trace.exit at the end of the method.
		int traceEntry = Trace.entry(2,"TourEntry.importTrack()",path);
		if ((track.getName()!=null)&&(track.getName().length()>0)) {
			entry.name = track.getName();
			entry.name = entry.name.replace(';', ',');
		}
		// Date priority is the explicit argument, then the first track point, then a fixed
		// fallback date; the start time below follows the same order.
		if (date != null) {
			entry.date = date;
		} else if (track.size()>0) {
			entry.date = Utils.formatDate(track.getTrackPt(0).getTpDate());
		} else {
			entry.date = "01.01.1970";
		}
		if (starttime != null) {
			entry.starttime = starttime;
		} else if (track.size()>0) {
			entry.starttime = Utils.formatTime(track.getTrackPt(0).getTpTime()); 
		} else {
			entry.starttime = "08:15";
		}
		// Without a track name, the name is built as yyyymmddhhmm from "dd.mm.yyyy" and "hh:mm",
		// with seconds appended when the time has them. If the parts do not split as expected, the
		// generic name is kept.
		if ((entry.name == null) || (entry.name.length() == 0)) {
			entry.name = "GPS Track Import";
			try {
				String[] dtok = entry.date.split("\\.");
				String[] ttok = entry.starttime.split(":");
				if ((dtok.length == 3) && (ttok.length >= 2)) {
					entry.name = dtok[2] + dtok[1] + dtok[0] + ttok[0] + ttok[1];
					if (ttok.length == 3) {
						entry.name += ttok[2];
					}
				}
			} catch (Exception e) {
				entry.name = "GPS Track Import";
				e.printStackTrace();
			}
		}
		entry.profile = path;
		// A ".cdm" path is recorded as the GPS track only when its first point has a nonzero
		// latitude.
		if (track!=null && track.isGeoInfo())
		{
		  if(path.lastIndexOf(".cdm") < 0)
		    entry.gpstrack = path; 
		  else if(track.getTrackPt(0) != null && track.getTrackPt(0).getLat() != 0.0d) 
		    entry.gpstrack = path;
		}

		// Rounds to two decimals after dividing by 1000: 45678 becomes 4567.8, then 4568, then
		// 45.68. A zero result falls back to the absolute distance.
		entry.dst = (float)Math.rint(track.getRealDst()/10)/100;
		if (entry.dst == 0) {
			entry.dst = (float)track.getDstAbs();
		}
		// This is the track's own time; it is replaced below only when getTm returns zero.
		entry.setTmSecValue((float)track.getTm());
		
		//recalc tm
		double tm = 0;
		TrackPoint actTP, last = null;
		// Sums the interval ending at each point that has both coordinates nonzero, if its
		// distance is zero or differs from the previous point's. The previous point is updated on
		// every iteration, including points without a location.
		for (int i=0; i<track.size(); i++) {
			actTP = track.getTrackPt(i);
			if ((actTP.getLat() != 0) && (actTP.getLon() != 0)) {
				//skip points without movement (same distance as the previous point)
				if ((i>0)&&((actTP.getDist()==0) || (actTP.getDist()!=last.getDist()))) {
				  tm += actTP.getDateTimeInSec() - last.getDateTimeInSec();
				}
			}
			last = actTP;
		}
		//fall back to a distance based test, if no locations are available.
		if (tm == 0) {
			// Used only when the first pass found nothing. It counts intervals ending at points
			// whose distance is positive and changed, ignoring coordinates.
			for (int i=0; i<track.size(); i++) {
				actTP = track.getTrackPt(i);
				if (i>0) {
					if ((actTP.getDist()>0) && (actTP.getDist()!=last.getDist())) {
					  tm += actTP.getDateTimeInSec() - last.getDateTimeInSec();
					}
				}
				last = actTP;
			}
		}
		if ((tm > 0) && (track.getTm() == 0)) {
		  entry.setTmSecValue((float)tm);
		}
		entry.heartrate = (int)track.getAVHeartRate();
		entry.trainevent = defTrainArea;
		entry.category.add(TourEntry.maincategory);
		
		//check if gpstrack is available for equipment
		boolean isAvail = false; EquipData actEQ = null;
		// Matching ignores case and takes the first assignment that fits. If nothing matches,
		// actEQ still refers to the last equipment examined, and the power estimate below uses it.
		if ((track.getEquipment()!=null)&&(track.getEquipment().length()>0)) {
			String tmpEquip = track.getEquipment().toUpperCase();
			for (int i=0; i<equips.size(); i++) {
				actEQ = equips.elementAt(i);
				String[] assignment = actEQ.getAssignment().split(",");
				for (int j=0; j<assignment.length; j++) {
					if (assignment[j].toUpperCase().equals(tmpEquip)) {
						entry.equipment = actEQ.getName();
						entry.activity = actEQ.getActivity();
						isAvail = true; break;
					}
				}
				if (isAvail) break;
			}
		}
		// Unmatched equipment keeps the track's raw name, or the default when the track has none,
		// and always gets the main activity.
		if (!isAvail) {
			if ((track.getEquipment()!=null)&&(track.getEquipment().length()>0)) {
				this.entry.equipment = track.getEquipment();
			} else {
				this.entry.equipment = defEquip;
			}
			entry.activity = TourEntry.mainactivity;
		}
		
		entry.weight = argWeight;
		entry.maxSpeed = (float)track.getMaxSpeed();
		entry.hm = (int)track.getHm(altThreshold);
		entry.maxhm = (int)track.getMaxHm();
		entry.maxheartrate = (int)track.getMaxHeartRate();
		entry.avcc = (int)track.getAVCadence();
		entry.minheartrate = (int)track.getMinHeartRate();
		entry.avPower = (int)Math.round(track.getAVPower());
		entry.starthm = (int)track.getStartHm();
		entry.temp = (int)Math.round(track.getAVTemp());

		// Power source order: the track average, then the tour average, then an estimate from
		// PowerCalc. The estimate uses the matched or last examined equipment, or the first
		// configured one when no match loop ran.
		if (entry.avPower == 0 && tour!=null) {
		  entry.avPower=tour.getPowerAvg();
		}
		if (entry.avPower == 0) {
			//estimate the average power from the entry values and the equipment
			if ((actEQ == null) && (equips.size()>0)) {actEQ = equips.elementAt(0);}
			if (actEQ != null) {
  			PowerCalc power = new PowerCalc(entry,actEQ);
  			power.calc();
  			entry.avPower = Math.round(power.powerGes);
			}
		}
		// Replaces the default training area set earlier with one derived from the values just
		// filled in.
		updateTrainEvent();
		updateCategory(equips);
		Trace.exit(traceEntry);
	}
	
	/**
	 * Imports a HAC tour, same as importHACDat() without returning a result code.
	 * @param tr
	 * @param defEquip
	 * @param areaDef
	 * @param equips
	 * @param areas
	 */	
	public void importHACTur(Tour tr, String defEquip, String areaDef, Vector<EquipData> equips, String[] areas) {
		// The result code of importHACDat, including the invalid-date case, is discarded.
		importHACDat(tr, defEquip, areaDef, equips, areas);
	}
	
	/**
	 * This is the original method, which imports files from the Format *.dat
	 * @param tr
	 * @param defEquip
	 * @param defArea
	 * @param equips
	 * @param areas
	 * @return 2 if the tour has no valid start date, otherwise 0
	 */
	public int importHACDat(Tour tr, String defEquip, String defArea, Vector<EquipData> equips, String[] areas) {
		entry.date = Utils.formatDate(tr.getStartDate());
		// On an invalid start date, only the date field has been written when the method returns.
		if (entry.date.equals("01.01.1970")) return 2;
		if ((tr.getName()==null)||(tr.getName().length()==0)) {
			entry.name = "HAC4 Dat Import";
		} else {
			entry.name = tr.getName();
		}
		entry.name = entry.name.replace(';', ',');
		entry.dst = tr.getDist();
		//use the trip length if a distance was recorded, otherwise the recording time
		if (tr.getDist()>0) {
			entry.tm = tr.getLengthOfTrip();
		} else {
			entry.tm = tr.getRecTime();
		}
		entry.heartrate = tr.getPulseAvg();
		entry.trainevent = defArea;
		entry.equipment = defEquip;
		entry.weight = tr.getBikerWeight();
		String impEquip = tr.getEquip(); String impArea = tr.getTrainArea();
		boolean isimpEQavail = false; boolean foundOne = false;
		if (impEquip == null) {impEquip = "Unknown";}
		// A mode match in any assignment list always wins and clears isimpEQavail. Otherwise, the
		// tour's equipment is used when its name is configured. If neither applies, the default
		// equipment stays and the activity is left unchanged. The comparison is case-sensitive,
		// unlike in importTrack.
		for (int i=0; i<equips.size(); i++) {
			EquipData actEQ = equips.elementAt(i);
			if (impEquip.equals(actEQ.getName())) {isimpEQavail = true;}
			String[] assignment = actEQ.getAssignment().split(",");
			for (int j=0; j<assignment.length; j++) {
				if (assignment[j].equals(tr.getMode())) {
					isimpEQavail = false;
					entry.equipment = actEQ.getName();
					entry.activity = actEQ.getActivity();
					foundOne = true;
					break;
				}
			}
			if (foundOne) break;
		}
		if (isimpEQavail) {
			entry.equipment = impEquip;
			entry.activity = TourEntry.mainactivity;
		}

		entry.category.add(TourEntry.maincategory);
		entry.maxSpeed = tr.getSpeedMax();
		entry.hm = tr.getAltUp();
		entry.maxhm = tr.getAltMax();
		entry.temp = tr.getTempAvg();
		entry.avcc = tr.getCadenceAvg();
		entry.avPower = tr.getPowerAvg();
		entry.starthm = tr.getStartAlt();
		entry.maxheartrate = tr.getPulseMax();
		entry.profile = Utils.extractUniversalAddress(tr.getExportFileName());
		if (entry.profile == null) {entry.profile = "";}
		entry.gpstrack = "";
		entry.text = "";
		// The derived area is set first; a tour area that appears in areas then overrides it.
		updateTrainEvent();
		//change trainEvent if available and in list
		if ((impArea != null) && (impArea.length()>0)) {
	 	  for (int i=0; i<areas.length; i++) {
		   	if (impArea.equals(areas[i])) {
		   		entry.trainevent = impArea;
		   		break;
		   	}
		  }
		}
		updateCategory(equips);

		//special fix to ensure only starttime hh:mm is used!
		int pos1=tr.getStartTime().indexOf(":");
		int pos2=tr.getStartTime().lastIndexOf(":");
		if (pos1==pos2) {
			pos2=tr.getStartTime().length();
		}
		entry.starttime = tr.getStartTime().substring(0,pos2);
		return 0;
	}

	/**
	 * This method updates the existing tour entry with the values of the given tour.
	 * @param tr
	 * @param equips
	 */
	public void updateHACTur(Tour tr, Vector<EquipData> equips) {
		// An empty tour name keeps the existing name. Train area and equipment are copied without
		// mapping; date, start time, activity and power are left untouched.
		if ((tr.getName() != null) && (tr.getName().length()>0))  {
			entry.name = tr.getName();
		}
		entry.name = entry.name.replace(';', ',');
		entry.dst = tr.getDist();
		//use the trip length if a distance was recorded, otherwise the recording time
		if (tr.getDist()>0) {
			entry.tm = tr.getLengthOfTrip();
		} else {
			entry.tm = tr.getRecTime();
		}
		entry.heartrate = tr.getPulseAvg();
		entry.trainevent = tr.getTrainArea();
		entry.equipment = tr.getEquip();
		entry.maxSpeed = tr.getSpeedMax();
		entry.weight = tr.getBikerWeight();
		entry.hm = tr.getAltUp();
		entry.maxhm = tr.getAltMax();
		entry.temp = tr.getTempAvg();
		entry.avcc = tr.getCadenceAvg();
		entry.starthm = tr.getStartAlt();
		entry.maxheartrate = tr.getPulseMax();
		updateCategory(equips);
	}
	
	/*	-------------------private---------------*/
	
	private float getFloat(String tok) {
		// "12,5" becomes "12.5" and parses to 12.5; empty or non-numeric text gives 0.
		tok = tok.replace(',', '.');
		try {
			float val = Float.parseFloat(tok);
			return val;
		} catch (Exception e) {return 0;}
	}
	
	private void updateTrainEvent() {
		// The first test that holds wins: 120 km with 500 m climbing gives "WSA" even though the
		// distance exceeds 100.
		if (entry.hm > 380) {
			entry.trainevent = "WSA"; 
		} else if (entry.dst > 100f) {
			entry.trainevent = "GA1"; 
		} else if (entry.getAVS() > 26) {
			entry.trainevent = "SK"; 
		} else {
			entry.trainevent = "GA2"; 
		}
	}

	private void updateCategory(Vector<EquipData> equips) {
		// Adds the category of the first equipment whose name equals the entry's and whose
		// category is non-empty; a same-named entry with an empty category is skipped.
		if (entry.equipment != null) {
			for(EquipData actEQ : equips) {
				if ((actEQ.getName().equals(entry.equipment))) {
					if ((actEQ.getCategory() != null) && (actEQ.getCategory().length()>0)) {
						entry.category.add(actEQ.getCategory());
						break;
					}
				}
			}
		}
	}
	/*--------------------getter/setter------------*/
	public TourEntry getEntry() {return entry;}
	/**
	 * Later imports write into the new entry instead of the previous one.
	 */
	public void setEntry(TourEntry entry2) {entry = entry2;}
}
