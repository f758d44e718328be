/*
 * Stores a recorded GPS track as ordered lists of track points, course points and laps, and
 * computes summary figures from them: distance, time, climb, maximum height, speed, heart rate,
 * power, cadence and temperature. Most figures first check a stored "real" total and use it if it
 * is positive; otherwise they scan the points. Points with latitude or longitude of exactly 0.0
 * are skipped by the distance, time, speed and height scans. Lap-scoped overloads split the point
 * list at points flagged as a new lap. copyFrom appends another track, shifting its distances and
 * timestamps so they continue after this track's last point.
 */
package de.dalvatec.gps;

import de.dalvatec.tour.TrackPoint;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

public class Track
{
	public enum TrackMode
	{
		UNDEF ,
		FUG ,
		TXT ,
		OVL ,
		GPX ,
		GPXRTE ,
		GPXEXT ,
		HTM ,
		KML ,
		XML ,
		TCX ,
		CRS
	}

	private boolean visible = true;

	private String filename;

	private String activity = "";
	
	private String equipment = "";
	
	private TrackMode mode = TrackMode.UNDEF;

	private String name;

	private Calendar date;
	
	/**
	 * Stored totals such as realTm (seconds) and realDst (metres) take priority in the getters
	 * whenever they are above zero, so a value of 0 means "derive it from the points".
	 */
	private double realTm = 0.0;
	private double realDst = 0.0;
	private int realHm = 0;
	private int realMaxHm = 0;
	private double maxSPD = 0.0;
	private double realAvgPulse = 0.0;
	private double realMaxPulse = 0.0;
	private double realAvgCC = 0.0;
	private double realAvgPow = 0.0;
	/**
	 * Scratch result shared by the getHm overloads; getHm(int) reads it after its fallback call
	 * instead of using that call's return value.
	 */
	private double hm = 0.0;

	private boolean geoInfo = true;

	private Vector<TrackPoint> trackPts;

	private Vector<TrackPoint> coursePts;

	private Vector<Lap> laps;


	/**
	 * @return the geoInfo
	 */
	public boolean isGeoInfo()
	{
		return this.geoInfo;
	}

	/**
	 * @param geoInfo the geoInfo to set
	 */
	public void setGeoInfo(boolean geoInfo)
	{
		this.geoInfo = geoInfo;
	}

	public Track()
	{
		name = "";
		trackPts = new Vector<TrackPoint>();
		coursePts = new Vector<TrackPoint>();
		laps = new Vector<Lap>();
		// The track date defaults to the moment of construction, using a Calendar built for the
		// German locale.
		this.date = Calendar.getInstance(Locale.GERMANY);
	}

	public void addTrackPt(String argLat, String argLon, String argAlt, String argTime)
	{
		trackPts.addElement(new TrackPoint(argLat, argLon, argAlt, argTime));
	}

	public void addTrackPt(String argLat, String argLon, String argAlt, Calendar argTime)
	{
		trackPts.addElement(new TrackPoint(argLat, argLon, argAlt, argTime));
	}
	
	public void addCoursePt(String argLat, String argLon, String argAlt, String argName, Calendar argTime, int argType)
	{
		TrackPoint tp = new TrackPoint(argLat, argLon, argAlt, argTime);
		tp.setName(argName);
		tp.setType(argType);
		coursePts.addElement(tp);
	}

	public void addCoursePt(String argLat, String argLon, String argAlt, String argName, Calendar argTime, int argType, double argDst)
	{
		TrackPoint tp = new TrackPoint(argLat, argLon, argAlt, argTime);
		tp.setName(argName);
		tp.setType(argType);
		// The distance is truncated to whole units, so 12.9 is stored as 12.
		tp.setDist((int) argDst);
		coursePts.addElement(tp);
	}

	public void addCoursePt(TrackPoint cp)
	{
		coursePts.add(cp);
	}
	
	public void setCoursePt(int i, TrackPoint cp)
	{
		coursePts.set(i, cp);
	}
	
	public void setTrackPt(int i, TrackPoint tp)
	{
		trackPts.set(i, tp);
	}
	
	public void addLap(Calendar argStartTime, String argLat, String argLon, String argAlt, double argDst, double argTime, int argPulse, int argMaxPulse, double argMaxSpeed)
	{
		// Altitude, latitude and longitude arrive as strings and are parsed here, so a malformed
		// value throws NumberFormatException; duration, distance and altitude are truncated to
		// int.
		laps.addElement(new Lap(argStartTime, (int) argTime, (int) argDst, (int) Double.parseDouble(argAlt) , argPulse, argMaxPulse, argMaxSpeed, Double.parseDouble(argLat), Double.parseDouble(argLon)));
	}

	public void addLap(Lap tp)
	{
		laps.add(tp);
	}
	
	public void setLap(int i, Lap lap)
	{
		laps.set(i, lap);
	}

	public void addTrackPt(String argLat, String argLon, String argDist, String argAlt, Calendar argTime, String argPulse, String argCad)
	{
		// A pulse of exactly "0" is replaced by the previous point's pulse, carrying the last
		// heart-rate reading forward over dropouts; the first point, or a value written as "0.0",
		// keeps its value.
		if (argPulse != null && argPulse.equals("0") && trackPts.size() > 0)
		{
			argPulse = String.valueOf(trackPts.get(trackPts.size() - 1).getPulse());
		}
		trackPts.addElement(new TrackPoint(argLat, argLon, argDist, argAlt, argTime, argPulse, argCad));
	}

	public void addTrackPt(String argLat, String argLon, String argDist, String argAlt, Calendar argTime, String argPulse, String argCad, String argPow, String argTemp, String argName)
	{
		if (argPulse != null && argPulse.equals("0") && trackPts.size() > 0)
		{
			argPulse = String.valueOf(trackPts.get(trackPts.size() - 1).getPulse());
		}
		trackPts.addElement(new TrackPoint(argLat, argLon, argDist, argAlt, argTime, argPulse, argCad, argPow, argTemp, argName));
	}

	public void addTrackPt(TrackPoint wp)
	{
		trackPts.addElement(wp);
	}

	public int size()
	{
		return trackPts.size();
	}

	public int coursePointSize()
	{
		return coursePts.size();
	}

	public int lapsSize()
	{
		return laps.size();
	}

	public TrackPoint getTrackPt(int argIdx)
	{
		return (TrackPoint) trackPts.get(argIdx);
	}

	public TrackPoint getCoursePt(int argIdx)
	{
		return (TrackPoint) coursePts.get(argIdx);
	}

	public Lap getLap(int argIdx)
	{
		return (Lap) laps.get(argIdx);
	}
	
	/**
	 * Appends every point, course point and lap of addTrack to this track and adopts its mode. The
	 * appended points are the same objects as in addTrack and are modified in place, so addTrack's
	 * points change too. Distances are offset by this track's final distance; timestamps are
	 * rebased only when this track already has points.
	 */
	public void copyFrom(Track addTrack)
	{
		this.setMode(addTrack.getMode());

		int offsetDst = 0;
		TrackPoint actTP;
		TrackPoint lastTP = null;
		TrackPoint lastNewTP = null;
		Calendar initDateAndTime = Calendar.getInstance();
		Calendar lastDateAndTime = Calendar.getInstance();
		Calendar actDateAndTime = Calendar.getInstance();

		// With existing points, the appended part starts from the last point's distance, position
		// and time.
		if (size() > 0)
		{
			offsetDst = this.getTrackPt(this.size() - 1).getDist();
			lastTP = this.getTrackPt(this.size() -1);
			initDateAndTime = (Calendar) this.getTrackPt(this.size() - 1).getDate().clone();
		}

		int lastDst = 0;
		int actDst;
		double avs = 14.0;
		double dst = this.getDst();
		double tm = this.getTm();
		
		long offset;
		// Average speed in km/h from this track's km and seconds, e.g. 28.8 km in 7200 s gives
		// 14.4; with no usable distance or time, 14.0 is assumed.
		if (dst > 0 && tm > 0)
		{
			avs = dst / tm * 3600;
		}
		// Converts km/h to metres per second: 14.4 becomes 4.0.
		double avgMsec = (avs * 1000) / (3600);
		for (int i = 0; i < addTrack.size(); i++)
		{
			actTP = (TrackPoint) addTrack.getTrackPt(i);

			actDateAndTime = actTP.getDate();

			if (lastTP != null)
			{
				if (i == 0)
				{
					// The first appended point is placed after the gap it would take to cover at
					// average speed, e.g. a gap of 400 at 4.0 adds 100 seconds to the last
					// existing timestamp.
					double gapDst = GeoUtils.getDist(lastTP, actTP);
					offsetDst += gapDst;
					double offsetTime = gapDst / avgMsec;
					initDateAndTime.add(Calendar.SECOND, (int) offsetTime);
				}
				else
				{
					// Later points keep their original spacing by adding the difference between
					// their own original timestamps.
					offset = actDateAndTime.getTimeInMillis() - lastDateAndTime.getTimeInMillis();
					initDateAndTime.add(Calendar.MILLISECOND, (int) offset);
				}
				// A clone is stored because initDateAndTime keeps being advanced; sharing it would
				// give every point the same final time.
				actTP.setDate((Calendar) initDateAndTime.clone());
			}
			
			actDst = actTP.getDist();
			// A point without a distance gets one from the geodesic step from the previous
			// appended point plus that point's distance.
			if (actDst == 0 && i > 0)
			{	// create dist if empty
				actDst = (int) GeoUtils.getDist(lastNewTP, actTP) + lastDst;
			}
			
			// Shifts the point onto this track's distance scale.
			actTP.setDist(offsetDst + actDst);
			lastDateAndTime = actDateAndTime;
			this.addTrackPt(actTP);

			lastNewTP = actTP;
			lastDst = actDst;
		}

		for (int c = 0; c < addTrack.coursePointSize(); c++)
		{
			this.addCoursePt(addTrack.getCoursePt(c));
		}

		for (int l = 0; l < addTrack.lapsSize(); l++)
		{
			this.addLap(addTrack.getLap(l));
		}

		// Maximums are combined by taking the larger value and time, distance and climb are
		// summed, while the stored average pulse is cleared so it is recomputed over all points.
		this.addMaxSPD(addTrack.getMaxSPD());
		this.addRealAvgPulse(addTrack.getRealAvgPulse());
		this.addRealMaxPulse(addTrack.getRealMaxPulse());
		this.addRealTm(addTrack.getRealTm());
		this.addRealDst(addTrack.getRealDst());
		this.addRealHm(addTrack.getRealHm());
	}
	
	public double getMinLat()
	{
		// Starts above any valid coordinate so the first point always replaces it; an empty track
		// returns this sentinel unchanged.
		double act = 999.99999;
		Enumeration<TrackPoint> w = trackPts.elements();
		TrackPoint tmpTrackPoint;
		while (w.hasMoreElements())
		{
			tmpTrackPoint = (TrackPoint) w.nextElement();
			if (act > tmpTrackPoint.getLat())
				act = tmpTrackPoint.getLat();
		}
		return act;
	}

	public double getMinLon()
	{
		double act = 999.99999;
		Enumeration<TrackPoint> w = trackPts.elements();
		TrackPoint tmpTrackPoint;
		while (w.hasMoreElements())
		{
			tmpTrackPoint = (TrackPoint) w.nextElement();
			if (act > tmpTrackPoint.getLon())
				act = tmpTrackPoint.getLon();
		}
		return act;
	}

	public double getMaxLat()
	{
		double act = -999.99999;
		Enumeration<TrackPoint> w = trackPts.elements();
		TrackPoint tmpTrackPoint;
		while (w.hasMoreElements())
		{
			tmpTrackPoint = (TrackPoint) w.nextElement();
			if (act < tmpTrackPoint.getLat())
				act = tmpTrackPoint.getLat();
		}
		return act;
	}

	public double getMaxLon()
	{
		double act = -999.99999;
		Enumeration<TrackPoint> w = trackPts.elements();
		TrackPoint tmpTrackPoint;

		while (w.hasMoreElements())
		{
			tmpTrackPoint = (TrackPoint) w.nextElement();
			if (act < tmpTrackPoint.getLon())
				act = tmpTrackPoint.getLon();
		}
		return act;
	}

	public void out()
	{
		Enumeration<TrackPoint> w = trackPts.elements();
		TrackPoint tmpTrackPoint;

		while (w.hasMoreElements())
		{
			tmpTrackPoint = (TrackPoint) w.nextElement();
			tmpTrackPoint.toString();
		}
	}

	private void addMaxSPD(double argMaxSPD)
	{
		if (maxSPD < argMaxSPD)
		{
			maxSPD = argMaxSPD;
		}
	}

	private void addRealAvgPulse(double argRealAvgPulse)
	{
		realAvgPulse = 0.0;
	}

	private void addRealMaxPulse(double argRealMaxPulse)
	{
		if (realMaxPulse < argRealMaxPulse)
		{
			realMaxPulse = argRealMaxPulse;
		}
	}

	private void addRealTm(double argRealTm)
	{
		realTm += argRealTm;
	}

	private void addRealDst(double argRealDst)
	{
		realDst += argRealDst;
	}

	private void addRealHm(double argRealHm)
	{
		// The compound assignment truncates the sum back to int.
		realHm += argRealHm;
	}
	
	public void removeAllTrackPts()
	{
		trackPts.clear();
	}

	public void removeAllCoursePts()
	{
		coursePts.clear();
	}

	/**
	 * Like the other index-based methods, throws ArrayIndexOutOfBoundsException for an index
	 * outside the list.
	 */
	public void remove(int i)
	{
		trackPts.remove(i);
	}

	public void removeCoursePt(int i)
	{
		coursePts.remove(i);
	}

	public void setName(String n)
	{
		name = n;
	}

	public String getName()
	{
		return name;
	}

	public void setDate(Calendar d)
	{
		this.date = d;
	}

	public Calendar getDate()
	{
		return this.date;
	}

	public double getDst()
	{
		// in km
		return getRealDst() / 1000;
	}
	
	/**
	 * Lap numbers count the new-lap flags after index 0, so a flag on the first point does not
	 * start lap 1. With flags at index 0 and 5, lap 1 returns point 5. A lap that is never reached
	 * falls back to the first point; an empty track gives null.
	 */
	public TrackPoint getFirstTrackPt(int lap)
	{
		TrackPoint ret;

		int laps = 0;

		for (int i = 0; i < size(); i++)
		{
			ret = (TrackPoint) this.getTrackPt(i);
			if (ret.isNewLap() && i > 0)
				laps++;
			if (lap == laps)
				return ret;
		}

		if (size() > 0)
			return this.getTrackPt(0);
		else
			return null;
	}
	
	/**
	 * Returns the point just before the one that starts lap+1, or the final point when the track
	 * ends inside that lap or never reaches a later one. A negative lap returns null at index 0.
	 */
	public TrackPoint getLastTrackPt(int lap)
	{
		TrackPoint last = null;
		TrackPoint ret;

		int laps = 0;

		for (int i = 0; i < size(); i++)
		{
			ret = (TrackPoint) this.getTrackPt(i);
			if (ret.isNewLap() && i > 0)
				laps++;
			if (lap < laps)
				return last;
			last = ret;
		}
		
		if (size() > 0)
			return this.getTrackPt(size() - 1);
		else
			return null;
	}

	/**
	 * Metres; the stored total wins, otherwise the distance across all points is computed.
	 */
	public double getRealDst()
	{
		if (realDst > 0.0)
			// in m
			return realDst;
		else
			// in m
			return getDistanceTo(this.size());
	}

	public double getRealDst(int lap)
	{
		// in m
		return getDistanceTo(this.size(), lap);
	}

	/**
	 * Clearing each point's distance and the stored totals makes getDistanceTo and the other
	 * getters recompute everything from coordinates and timestamps.
	 */
	public void resetDistance()
	{
		TrackPoint actTP;

		for (int i = 0; i < this.size(); i++)
		{
			actTP = (TrackPoint) this.getTrackPt(i);
			actTP.setDist(0);
		}
		this.resetRealValues();
	}
	
	public void resetRealValues()
	{
		this.realDst = 0.0;
		this.realHm = 0;
		this.realMaxHm = 0;
		this.realTm = 0;
		this.realAvgPulse = 0;
		this.realAvgCC = 0;
		this.realAvgPow = 0.0;
		this.realMaxPulse = 0;
	}

	/**
	 * Walks points before toIndex that have coordinates. A point with its own distance replaces
	 * the running sum, since point distances are cumulative; a point without one adds the geodesic
	 * step from the previous point. New-lap points add nothing but become the reference for the
	 * next step.
	 */
	public double getDistanceTo(int toIndex)
	{
		// in m
		double dst = 0.0;
		TrackPoint actTP;
		TrackPoint last = null;

		for (int i = 0; i < toIndex; i++)
		{
			actTP = (TrackPoint) this.getTrackPt(i);
			if (actTP.getLat() != 0.0 && actTP.getLon() != 0.0)
			{
				if (last != null && !actTP.isNewLap())
				{
					if (actTP.getDist() == 0.0)
					{
						dst += GeoUtils.getDist(last, actTP);
					}
					else
					{
						dst = actTP.getDist();
					}
				}
				last = actTP;
			}
		}

		return dst;
	}

	public double getDistanceTo(int toIndex, int lap)
	{
		// in m
		double dst = 0.0;
		TrackPoint actTP;
		TrackPoint last = null;

		int actLap = 0;
		// Same walk as getDistanceTo, limited to one lap: points before the lap are skipped, and
		// the loop stops at the first point of the next lap. Because last is still null at the
		// lap's first point, the distance starts from zero there.
		for (int i = 0; i < toIndex; i++)
		{
			actTP = (TrackPoint) this.getTrackPt(i);
			if (actTP.isNewLap() && i > 0)
				actLap++;
			if (actLap >= lap)
			{
				if (actLap > lap)
					break;
				if (actTP.getLat() != 0.0 && actTP.getLon() != 0.0)
				{
					if (last != null && !actTP.isNewLap())
					{
						if (actTP.getDist() == 0.0)
						{
							dst += GeoUtils.getDist(last, actTP);
						}
						else
						{
							dst = actTP.getDist();
						}
					}
					last = actTP;
				}
			}
		}

		return dst;
	}

	/**
	 * Kilometres taken from the last point's cumulative distance, with no stored total or
	 * coordinate check; 0 for an empty track.
	 */
	public double getDstAbs()
	{
		// in km
		TrackPoint actTP;

		if (this.size() > 0)
		{
			actTP = (TrackPoint) this.getTrackPt(this.size() - 1);
			return (actTP.getDist() / 1000.0);
		}

		return 0;
	}

	/**
	 * Uses a climb threshold of 3.
	 */
	public double getHm()
	{
		if (realHm > 0)
			return realHm;
		else
			return getHm(3);
	}

	/**
	 * Counts climb over points with coordinates first and, if that gives zero, repeats over all
	 * points.
	 */
	public double getHm(int altThreshold)
	{
		if (realHm > 0)
			return realHm;

		hm = getHm(altThreshold, true);

		if (hm == 0.0)
		{
			// The repeated scan sets hm itself, so its result reaches the return below through the
			// field.
			getHm(altThreshold, false);
		}

		return hm;
	}

	/**
	 * Sums upward runs of altitude. A non-negative step extends the current run; a drop ends it,
	 * and the run counts only if it exceeds altThreshold. With threshold 3, altitudes 100, 102,
	 * 101, 103 discard the first run of 2 at the drop, then add the final run of 2, giving 2.
	 */
	public double getHm(int altThreshold, boolean skipNoCoord)
	{
		if (realHm > 0)
			return realHm;

		hm = 0;

		TrackPoint actTP;
		TrackPoint last = null;
		int dAlt;
		int incAltSum = 0;

		for (int i = 0; i < size(); i++)
		{
			actTP = (TrackPoint) getTrackPt(i);
			if (!skipNoCoord || (actTP.getLat() != 0.0 && actTP.getLon() != 0.0))
			{
				if (last != null && !actTP.isNewLap())
				{
					dAlt = actTP.getAlt() - last.getAlt();
					if (dAlt < 0)
					{
						if (incAltSum > altThreshold)
						{
							hm += incAltSum;
						}
						incAltSum = 0;
					}
					else
					{
						incAltSum += dAlt;
					}
				}
				last = actTP;
			}
		}

		// The last run is always added, whatever its size.
		hm += incAltSum;

		return hm;
	}

	/**
	 * Ignores the stored realHm, so per-lap climb is always computed from the lap's points.
	 */
	public double getHm(int altThreshold, boolean skipNoCoord, int lap)
	{
		hm = 0;

		TrackPoint actTP;
		TrackPoint last = null;
		int dAlt;
		int incAltSum = 0;

		int actLap = 0;
		for (int i = 0; i < size(); i++)
		{
			actTP = (TrackPoint) getTrackPt(i);
			if (actTP.isNewLap() && i > 0)
				actLap++;
			if (actLap >= lap)
			{
				if (actLap > lap)
					break;
				if (!skipNoCoord || (actTP.getLat() != 0.0 && actTP.getLon() != 0.0))
				{
					if (last != null && !actTP.isNewLap())
					{
						dAlt = actTP.getAlt() - last.getAlt();
						if (dAlt < 0)
						{
							if (incAltSum > altThreshold)
							{
								hm += incAltSum;
							}
							incAltSum = 0;
						}
						else
						{
							incAltSum += dAlt;
						}
					}
					last = actTP;
				}
			}
		}

		hm += incAltSum;

		return hm;
	}

	/**
	 * The stored maximum wins; otherwise the highest speed among points with coordinates, or 0 for
	 * no points.
	 */
	public double getMaxSpeed()
	{
		if (maxSPD > 0.0)
			return maxSPD;

		TrackPoint actTP;
		double max = 0.0;

		for (int i = 0; i < size(); i++)
		{
			actTP = (TrackPoint) getTrackPt(i);
			if (actTP.getLat() != 0.0 && actTP.getLon() != 0.0 && (actTP.getSpeed() > max))
			{
				max = actTP.getSpeed();
			}
		}

		return max;
	}

	public double getMaxSpeed(int lap)
	{
		// The stored maximum applies only when the laps list holds exactly one lap.
		if (maxSPD > 0.0 && lapsSize() == 1)
		{
			return maxSPD;
		}
		
		int actLap = 0;
		TrackPoint actTP;
		double max = 0.0;

		for (int i = 0; i < size(); i++)
		{
			actTP = (TrackPoint) getTrackPt(i);
			if (actTP.isNewLap() && i > 0)
				actLap++;
			if (actLap >= lap)
			{
				if (actLap > lap)
					break;
				if (actTP.getLat() != 0.0 && actTP.getLon() != 0.0 && (actTP.getSpeed() > max))
				{
					max = actTP.getSpeed();
				}
			}
		}

		return max;
	}
	
	/**
	 * Starts at 0, so a track lying wholly below zero altitude reports 0 unless realMaxHm is set.
	 */
	public double getMaxHm()
	{
		if (realMaxHm > 0)
			// m
			return realMaxHm;

		double maxHm = 0.0;
		TrackPoint actTP;

		for (int i = 0; i < size(); i++)
		{
			actTP = (TrackPoint) getTrackPt(i);
			if (actTP.getLat() != 0.0 && actTP.getLon() != 0.0 && (actTP.getAlt() > maxHm))
			{
				maxHm = actTP.getAlt();
			}
		}

		return maxHm;

	}

	/**
	 * Altitude of the first point whatever its coordinates, or 0 when empty.
	 */
	public double getStartHm()
	{
		int i = 0;

		if (i < size())
		{
			return getTrackPt(i).getAlt();
		}
		return 0;
	}

	/**
	 * Summing consecutive timestamp differences telescopes to last minus first among points with
	 * coordinates, so pauses count as time.
	 */
	public double getTm()
	{
		if (realTm > 0.0)
			// in sec
			return realTm;
		else
		{
			double tm = 0;
			TrackPoint actTP;
			TrackPoint last = null;

			// in sec
			for (int i = 0; i < size(); i++)
			{
				actTP = (TrackPoint) getTrackPt(i);
				if (actTP.getLat() != 0.0 && actTP.getLon() != 0.0)
				{
					if (last != null)
					{
						tm += (double) (actTP.getDateTimeInSec() - last.getDateTimeInSec());
					}
					last = actTP;
				}
			}

			return tm;
		}
	}

	/**
	 * Unlike the distance walk, new-lap points inside the lap still add their time step.
	 */
	public double getTm(int lap)
	{
		double tm = 0;
		TrackPoint actTP;
		TrackPoint last = null;

		int actLap = 0;
		// in sec
		for (int i = 0; i < size(); i++)
		{
			actTP = (TrackPoint) getTrackPt(i);
			if (actTP.isNewLap() && i > 0)
				actLap++;
			if (actLap >= lap)
			{
				if (actLap > lap)
					break;
				if (actTP.getLat() != 0.0 && actTP.getLon() != 0.0)
				{
					if (last != null)
					{
						tm += (double) (actTP.getDateTimeInSec() - last.getDateTimeInSec());
					}
					last = actTP;
				}
			}
		}

		return tm;
	}

	/**
	 * Only readings above zero count, so zero or sub-zero temperatures are excluded from both sum
	 * and count; with none counted the result is 0.
	 */
	public double getAVTemp()
	{
		double temp = 0.0;
		TrackPoint actTP;
		int tempCnt = 0;

		for (int i = 0; i < size(); i++)
		{
			actTP = (TrackPoint) getTrackPt(i);
			if (actTP.getTemp() > 0)
			{
				temp += getTrackPt(i).getTemp();
				tempCnt++;
			}
		}

		if (tempCnt > 0)
		{
			temp /= (double) tempCnt;
		}

		return temp;
	}

	/**
	 * A stored average overrides every lap, not just the whole track.
	 */
	public double getAVHeartRate(int lap)
	{
		if (realAvgPulse > 0.0)
		{
			return realAvgPulse;
		}

		double pulse = 0.0;
		TrackPoint actTP;
		int pulseCnt = 0;

		int actLap = 0;
		for (int i = 0; i < size(); i++)
		{
			actTP = (TrackPoint) getTrackPt(i);
			if (actTP.isNewLap() && i > 0)
				actLap++;
			if (actLap >= lap)
			{
				if (actLap > lap)
					break;
				if (actTP.getPulse() > 0)
				{
					pulse += (double) getTrackPt(i).getPulse();
					pulseCnt++;
				}
			}
		}

		if (pulseCnt > 0)
		{
			pulse /= (double) pulseCnt;
		}

		return pulse;
	}

	public double getAVHeartRate()
	{
		if (realAvgPulse > 0.0)
		{
			return realAvgPulse;
		}

		double pulse = 0.0;
		TrackPoint actTP;
		int pulseCnt = 0;

		for (int i = 0; i < size(); i++)
		{
			actTP = (TrackPoint) getTrackPt(i);
			if (actTP.getPulse() > 0)
			{
				pulse += (double) getTrackPt(i).getPulse();
				pulseCnt++;
			}
		}

		if (pulseCnt > 0)
		{
			pulse /= (double) pulseCnt;
		}

		return pulse;
	}

	/**
	 * The stored maximum wins; otherwise the highest pulse among all points, coordinates or not.
	 */
	public double getMaxHeartRate()
	{
		if (realMaxPulse > 0.0)
		{
			return realMaxPulse;
		}

		TrackPoint actTP;
		double maxPulse = 0.0;

		for (int i = 0; i < size(); i++)
		{
			actTP = (TrackPoint) getTrackPt(i);
			if (actTP.getPulse() > maxPulse)
			{
				maxPulse = getTrackPt(i).getPulse();
			}
		}

		return maxPulse;
	}

	/**
	 * Has no stored override; always scans the lap's points.
	 */
	public double getMaxHeartRate(int lap)
	{
		int actLap = 0;
		TrackPoint actTP;
		double maxPulse = 0.0;

		for (int i = 0; i < size(); i++)
		{
			actTP = (TrackPoint) getTrackPt(i);
			if (actTP.isNewLap() && i > 0)
				actLap++;
			if (actLap >= lap)
			{
				if (actLap > lap)
					break;
				if (actTP.getPulse() > maxPulse)
				{
					maxPulse = getTrackPt(i).getPulse();
				}
			}
		}

		return maxPulse;
	}

	public double getMinHeartRate()
	{
		TrackPoint actTP;
		// 999 acts as "nothing found", so an empty track returns 0; zero pulses take part in the
		// minimum.
		double minPulse = 999;

		for (int i = 0; i < size(); i++)
		{
			actTP = (TrackPoint) getTrackPt(i);
			if (actTP.getPulse() < minPulse)
			{
				minPulse = getTrackPt(i).getPulse();
			}
		}

		if (minPulse == 999)
		{
			return 0;
		}
		else
		{
			return minPulse;
		}

	}

	/**
	 * Averages only positive power readings; the stored average wins when set, and 0 results when
	 * no reading counts.
	 */
	public double getAVPower()
	{
		if (realAvgPow > 0.0)
		{
			return realAvgPow;
		}

		double watts = 0.0;
		TrackPoint actTP;
		int wattsCnt = 0;

		for (int i = 0; i < size(); i++)
		{
			actTP = (TrackPoint) getTrackPt(i);
			if (actTP.getPower() > 0)
			{
				watts += (double) getTrackPt(i).getPower();
				wattsCnt++;
			}
		}

		if (wattsCnt > 0)
		{
			watts /= (double) wattsCnt;
		}

		return watts;
	}

	/**
	 * Same rule as getAVPower for cadence: positive readings only, stored value first.
	 */
	public double getAVCadence()
	{
		if (realAvgCC > 0.0)
		{
			return realAvgCC;
		}

		double cad = 0.0;
		TrackPoint actTP;
		int cadCnt = 0;

		for (int i = 0; i < size(); i++)
		{
			actTP = (TrackPoint) getTrackPt(i);
			if (actTP.getCadence() > 0)
			{
				cad += (double) getTrackPt(i).getCadence();
				cadCnt++;
			}
		}

		if (cadCnt > 0)
		{
			cad /= (double) cadCnt;
		}

		return cad;
	}

	public String getFilename()
	{
		return filename;
	}

	public void setFilename(String filename)
	{
		this.filename = filename;
	}

	public boolean isVisible()
	{
		return visible;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	public String getActivity()
	{
		return activity;
	}

	public void setActivity(String activity)
	{
		this.activity = activity;
	}

	public TrackMode getMode()
	{
		return mode;
	}

	public void setMode(TrackMode mode)
	{
		this.mode = mode;
	}

	public double getRealTm()
	{
		return realTm;
	}

	public void setRealTm(double realTm)
	{
		this.realTm = realTm;
	}

	public double getMaxSPD()
	{
		return maxSPD;
	}

	public void setMaxSPD(double maxSPD)
	{
		this.maxSPD = maxSPD;
	}

	public double getRealAvgPulse()
	{
		return realAvgPulse;
	}

	public void setRealAvgPulse(double realAvgPulse)
	{
		this.realAvgPulse = realAvgPulse;
	}

	public double getRealMaxPulse()
	{
		return realMaxPulse;
	}

	public void setRealMaxPulse(double realMaxPulse)
	{
		this.realMaxPulse = realMaxPulse;
	}

	public String getEquipment()
	{
		return equipment;
	}

	public void setEquipment(String equipment)
	{
		this.equipment = equipment;
	}

	public double getRealAvgCC()
	{
		return realAvgCC;
	}

	public void setRealAvgCC(double realAvgCC)
	{
		this.realAvgCC = realAvgCC;
	}

	public double getRealAvgPow()
	{
		return realAvgPow;
	}

	public void setRealAvgPow(double realAvgPow)
	{
		this.realAvgPow = realAvgPow;
	}

	public void setRealDst(double realDst)
	{
		this.realDst = realDst;
	}

	public int getRealHm()
	{
		return realHm;
	}

	public void setRealHm(int realHm)
	{
		this.realHm = realHm;
	}

	public int getRealMaxHm()
	{
		return realMaxHm;
	}

	public void setRealMaxHm(int realMaxHm)
	{
		this.realMaxHm = realMaxHm;
	}
}
