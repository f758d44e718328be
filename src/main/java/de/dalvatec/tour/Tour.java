/*
 * Records a bike tour sample by sample, keeps each sample as a TrackPoint, and maintains running
 * statistics for altitude, speed, pulse, temperature, power, cadence and gradient. Samples enter
 * through addAbsRecord, which takes running totals, or addIncRecord, which takes deltas. Both
 * update the current values and the altitude gain/loss counters, call calcAdditionalData for
 * gradient, speed and power, then call calcStatistics, append a TrackPoint, and save the "last"
 * values that the next delta is measured from. After the stored track is edited, the recalc
 * methods rebuild the aggregates from dataSet. The getters convert units: metres to km, m/s to
 * km/h, and gradient fractions to percent.
 */
package de.dalvatec.tour;

import de.dalvatec.device.CCSetting;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

public class Tour implements Cloneable {

	/**
	 * Used only by recalcStatistics and recalcAltGradPower; addAbsRecord and addIncRecord compute
	 * the gradient per segment instead.
	 */
	private static final int MinDstForGrad = 100;	// minimum distance [m] to accumulate before a gradient is calculated

	/** basic data **/
	private String name;
	private String exportFileName;
	private String exportDiagImgFileName = null;
	private String exportStatImgFileName = null;
	private String exportHtmlFileName = null;
	private String key;
	private String equip;
	private String ccDevice;
	private String trainArea;
	private String startPoint;
	private String endPoint;

	/** biker related data **/
	private String bikerLastname = "Muster";
	private String bikerFirstname = "Max";
	private String bikerBirthday = "01.01.1970";
	private String bikerHomelocation = "Home";
	private String bikerOrg = "http://bike-club.example";
	private double bikeMass;
	private double bikerWeight;
	private double bikerHeight;
	private int bikerPulseMax = 180;
	private int bikerPulseMin = 120;
	private Hashtable<String, String> bikeData = new Hashtable<String, String>();
	private boolean freememEqualStartdOfTour = false;

	/** tour settings from the cycle computer **/
	private LinkedHashMap<String, CCSetting> settings = new LinkedHashMap<String, CCSetting>();

	private String desc;
	/**
	 * Index 0 always holds the start record at time 0 and distance 0, built from startAlt and
	 * startPulse, so every recalc loop starts at index 1 and pairs each point with the one before
	 * it.
	 */
	private Vector<TrackPoint> dataSet = new Vector<TrackPoint>(); // Track data
	private ArrayList<Marker> dataMarker = new ArrayList<Marker>(); // Marker
	private Calendar dateTour = Calendar.getInstance();
	/**
	 * Counts records passed to the add*Record methods; the value 1 triggers creation of the start
	 * record, and in absolute mode the value 2 fixes the sampling interval.
	 */
	private int numOfData = 0;
	private int interval; 	// time interval
	private int recTime; 	// time since tour start
	/**
	 * Time of the previous record; the next record's time delta for speed, power and lengthOfTrip
	 * is measured from it.
	 */
	private int recTimeLast;
	/**
	 * Grows only for samples whose distance step exceeds distThreshold, so stationary time is left
	 * out.
	 */
	private int lengthOfTrip; 	// time the biker is on the way
	private String mode;
	private int odo;

	private Locale loc;

	/**
	 * Receives the bike data, the combined bike and biker mass, and the biker height; calcPower
	 * uses them for each segment.
	 */
	private BikePower powerValues = new BikePower();
	/**
	 * When false, power is never computed: the value given by the caller, or already stored in a
	 * TrackPoint, is used as is.
	 */
	private boolean calcBikePower = true;
	/**
	 * Only samples with movement contribute to the speed, power, cadence and rise/fall statistics.
	 */
	private boolean movement = false; // true if biker moves (= no wait or zero interval)

	/** absolute values **/
	private int dist; 	// distance
	private int distLast; // previous distance
	private double speed; 	// last speed
	private double speedSum; // sum of all speed values
	private double speedMax; // max speed
	private double speedMin; // min speed
	private double speedAvg; // average speed
	private int speedAvgCount;
	private int alt; // altitude
	private int startAlt;
	private int altLast; // previous altitude
	private int altMax; // max altitude
	private int altMin; // min altitude
	private int altGap; // altitude gap max-min
	private int altUp; // altitude up in m
	private int altDown; // altitude down in m
	/**
	 * A climb (or descent) streak is added to altUp (altDown) only when its total exceeds this
	 * value. Example with 3: steps +1,+1,+1 followed by a drop give a streak of 3, which is not >
	 * 3, so the streak is discarded.
	 */
	private int altThreshold = 3; // altitude threshold for counting aggregated gains/losses
	private int distThreshold = 0; // distance threshold for detecting movement
	/**
	 * Pending climb streak that has not yet been committed; getAltUp adds it, so an open streak at
	 * the end of the track still counts.
	 */
	private int incAltUpSum; // save aggregated incremental gains up to threshold
	private int incAltDownSum; // save aggregated incremental losses up to threshold
	private int climbMax; // max climb
	private int climbMin; // min climb
	private int climbAvg; // average climb
	private int climbCount;
	private int sinkMax; // max sink
	private int sinkMin; // min sink
	private int sinkAvg; // average sink
	private int sinkCount;
	/**
	 * Stored as a fraction, for example 0.05 for a 5 % slope; getGrad multiplies by 100.
	 */
	private double grad; // gradient
	private double gradLast; // previous gradient
	private double riseMax; // max rise
	private double riseSum; // sum of all rise values
	private double riseAvg; // average rise
	private int riseAvgCount;
	/**
	 * Holds the most negative gradient seen, so "max" here is the smallest numeric value; it
	 * starts at 0.0.
	 */
	private double fallMax; // max fall
	private double fallSum; // sum of all fall values
	private double fallAvg; // average fall
	private int fallAvgCount;
	private int pulse;
	private int startPulse;
	private int pulseSum;
	private int pulseMax; // max pulse
	private int pulseMin; // min pulse
	private float pulseAvg; // average pulse
	private int pulseAvgCount;
	private int temp;
	private int tempMax; // max temperature
	private int tempMin; // min temperature
	private float tempAvg; // average temperature
	private int tempSum;
	private int tempAvgCount;
	private int power;
	private int powerMax;
	private float powerAvg;
	private int powerSum;
	private int powerAvgCount;
	private int cadence;
	private int cadenceMax; // max cadence
	private int cadenceMin; // min cadence
	private float cadenceAvg; // average cadence
	private int cadenceSum;
	private int cadenceAvgCount;

	/**
	 * Builds a tour with zero start altitude, start pulse and odometer, and German number and date
	 * formats.
	 */
	public Tour() {
		this("New Tour", 0, 0, 0, Locale.GERMAN);
	}

	public Tour(String name, int startAlt, int startPulse, int startOdo,
			Locale loc) {
		this.name = name;
		// Seeds the current, last, max and min altitude with the start value, so the first
		// record's altitude delta and the extremes are measured from it.
		this.alt = this.startAlt = this.altLast = this.altMax = this.altMin = startAlt;
		this.incAltUpSum = this.incAltDownSum = 0;
		this.pulse = this.startPulse = this.pulseMax = this.pulseMin = startPulse;
		this.pulseAvg = startPulse;
		this.odo = startOdo;
		this.loc = loc;
	}

	/**
	 * Deep copy: super.clone copies primitives and String references, which are immutable, and
	 * then the calendar, locale, power model, both maps and both lists are replaced with copies.
	 * This keeps edits on the clone from reaching the original's track or markers.
	 */
	public Object clone() {
		try {
			Tour newTour = (Tour) super.clone();
			newTour.dateTour = (Calendar) this.dateTour.clone();
			newTour.loc = (Locale) this.loc.clone();
			newTour.powerValues = (BikePower) this.powerValues.clone();
			newTour.bikeData = new Hashtable<String,String>(this.bikeData.size());
			Iterator<String> itBD = this.bikeData.keySet().iterator();
			while (itBD.hasNext()){
				Object key = itBD.next();
				// Both keys and values are rebuilt through toString into a new table of matching
				// size.
				newTour.bikeData.put(key.toString(), this.bikeData.get(key).toString());
			}
			newTour.settings = new LinkedHashMap<String, CCSetting>(this.settings.size());
			Iterator<String> itCC = this.settings.keySet().iterator();
			while (itCC.hasNext()){
				Object key = itCC.next();
				newTour.settings.put(key.toString(), (CCSetting)this.settings.get(key).clone() );
			}
			newTour.dataSet = new Vector<TrackPoint>(this.dataSet.size());
			Iterator<TrackPoint> itTP = this.dataSet.iterator();
			while (itTP.hasNext()) newTour.dataSet.add((TrackPoint) itTP.next().clone());
			newTour.dataMarker = new ArrayList<Marker>(this.dataMarker.size());
			Iterator<Marker> itDM = this.dataMarker.iterator();
			while (itDM.hasNext()) newTour.dataMarker.add((Marker) itDM.next().clone());
			
            return newTour;
        } catch (CloneNotSupportedException e) {
            return null; // Should never happen, because it is supported
        }
	}

	/**
	 * Semicolon-separated summary row. The field order fixes the column layout, so reordering the
	 * getters changes the meaning of each column.
	 */
	public String toString() {
		String tmpStr = this.getStartDate() + ";" + this.getName() + ";" +
				this.getLengthOfTrip() + ";" + this.getDist() + ";" +
				this.getAltUp() + ";" + this.getAltMax() + ";" +
				this.getSpeedMax() + ";" +this.getPulseAvg() + ";" + 
				this.getEquip() + ";" + this.getTrainArea() + ";"+ 
				this.getStartAlt() + ";" + this.getCadenceAvg() + ";" + this.getTempAvg() + ";" + 
				this.getPulseMax() + ";" + this.getKey();
		return tmpStr;
	}
	
	public void setStartAlt(int value) {
		// This also overwrites altLast and the current altitude max/min, so the next record's
		// altitude delta is measured from this value.
		this.alt = this.startAlt = this.altLast = this.altMax = this.altMin = value;
	}

	public void setStartPulse(int value) {
		// Resets the current pulse, the extremes and the average to this one value.
		this.pulse = this.startPulse = this.pulseMax = this.pulseMin = value;
		this.pulseAvg = value;
	}

	public void setTemp(int value) {
		this.temp = value;
	}

	public void setOdo(int value) {
		this.odo = value;
	}

	public void setMarker(Marker marker) {
		// Stores a clone, so later changes to the caller's Marker object do not alter the stored
		// one.
		dataMarker.add((Marker) marker.clone()); // add marker to marker vector
	}

	/**
	 * Places a marker value seconds after the current recording time, labelled by its position.
	 * Example: recTime 600, value 30 and two existing markers give sec 630 and the label
	 * "Marker#3". Distance, pulse, altitude and temperature are taken from the current state.
	 */
	public void setMarker(int value) {
		int sec = recTime + value;
		String str = "Marker#" + (this.dataMarker.size() + 1);
		// The date/time string is derived from the tour start in epoch seconds plus the marker
		// offset.
		dataMarker.add(new Marker(sec, getDateTimeSinceStart(getStartDateTimeInSec() + sec), str, this.dist, this.pulse, this.alt, this.temp, 1048576));
	}

	public void setMarker(int sec, String desc) {
		String str;
		// An empty desc falls back to the numbered label; desc must not be null, because length()
		// is called on it.
		if (desc.length() == 0) {
			str = "Marker#" + (this.dataMarker.size() + 1);
		} else {
			str = desc;
		}
		dataMarker.add(new Marker(sec, getDateTimeSinceStart(getStartDateTimeInSec() + sec), str, this.dist, this.pulse, this.alt, this.temp, 1048576));
	}

	/**
	 * Like the overload above, but the caller supplies the marker's measurements and type instead
	 * of taking them from the current state.
	 */
	public void setMarker(int sec, String desc, int dist, int pulse, int alti, int temp, int type) {
		String str;
		if (desc.length() == 0) {
			str = "Marker#" + (this.dataMarker.size() + 1);
		} else {
			str = desc;
		}
		dataMarker.add(new Marker(sec, getDateTimeSinceStart(getStartDateTimeInSec() + sec), str, dist, pulse, alti, temp, type));
	}

	public ArrayList<Marker> getMarker() {
		// Returns the live list; changes made by the caller affect this tour directly.
		return this.dataMarker;
	}

	public void setCadence(int value) {
		this.cadence = value;
	}

	/**
	 * Keeps the caller's map by reference and passes the bike data, the summed mass (bike + biker)
	 * and the height to the power model.
	 */
	public void setBikeAndBiker(Hashtable<String, String> bikeData, double bikeMass, double bikerWeight, double bikerHeight) {
		this.bikeData = bikeData;
		this.powerValues.setBike(bikeData);
		this.bikeMass = bikeMass;
		this.bikerWeight = bikerWeight;
		this.powerValues.setWeight(bikeMass + bikerWeight);
		this.powerValues.setHeight(bikerHeight);
		this.bikerHeight = bikerHeight;
	}

	public void setCCSettings(LinkedHashMap<String, CCSetting> settings) {
		this.settings = settings;
	}

	public LinkedHashMap<String, CCSetting> getCCSettings() {
		return this.settings;
	}

	public void setMode(String value) {
		this.mode = value;
	}

	public void setCCDevice(String value) {
		this.ccDevice = value;
	}

	/**
	 * set Start Date
	 * @param yyyy	- year (2009 ...)
	 * @param mm	- month (January=1 ...)
	 * @param dd	- day of month (01 ...)
	 * @param hour	- hour (0 ... 23)
	 * @param min	- minutes (0 ...)
	 */
	public void setStartDate(int yyyy, int mm, int dd, int hour, int min) {
		// Calendar months are zero-based, hence mm - 1; seconds are set to 0.
		this.dateTour.set(yyyy, mm - 1, dd, hour, min, 0);
	}

	public void setStartDate(int yyyy, int mm, int dd, int hour, int min, int sec) {
		this.dateTour.set(yyyy, mm - 1, dd, hour, min, sec);
	}

	/**
	 * Copies the fields one by one. MONTH is already zero-based, so no adjustment is needed; the
	 * fields are interpreted in dateTour's own time zone.
	 */
	public void setStartDate(Calendar cal) {
		this.dateTour.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),
				cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
	}

	/**
	 * Formats a duration by treating the seconds as a GMT time of day, so no zone offset is added.
	 * Example: 3725 s gives 01:02:05. Only durations under 24 hours are shown in full.
	 */
	public String getRecTime() {
		DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.GERMAN);
		df.setTimeZone(TimeZone.getTimeZone("GMT"));
		return df.format(new Date(this.recTime * 1000L));
	}

	public String getLengthOfTrip() {
		DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.GERMAN);
		df.setTimeZone(TimeZone.getTimeZone("GMT"));
		return df.format(new Date(this.lengthOfTrip * 1000L));
	}

	public String getStartDate() {
		// Uses the default time zone, unlike the duration formatters, because this value is a real
		// point in time.
		DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.GERMAN);		
		return df.format(dateTour.getTime());
	}
	
	public Date getDateTour() {
		return dateTour.getTime();
	}
	
	/**
	 * The long German date format ends with the four-digit year, so the last four characters are
	 * the year.
	 */
	public String getStartDateYear() {
		DateFormat df = DateFormat.getDateInstance(DateFormat.LONG, Locale.GERMAN);
		String tmpStr = df.format(dateTour.getTime());
		return tmpStr.substring(tmpStr.length() - 4);
	}
	
	public String getStartTime() {
		DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.GERMAN);
		return df.format(dateTour.getTime());
	}

	/**
	 * Converts the start to epoch seconds; the marker methods add recording offsets to this value.
	 */
	public long getStartDateTimeInSec() {
		return dateTour.getTimeInMillis() / 1000L;
	}

	/**
	 * Despite the name, the argument is an absolute epoch-seconds value. The result is "short
	 * date;medium time" in the Europe/Berlin zone, joined by a semicolon.
	 */
	public String getDateTimeSinceStart(long seconds) {
		DateFormat dfd = DateFormat.getDateInstance(DateFormat.SHORT, Locale.GERMAN);
		dfd.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
		String dfdStr = dfd.format(new Date(seconds * 1000L));
		DateFormat dft = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.GERMAN);
		dft.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
		String dftStr = dft.format(new Date(seconds * 1000L));
		return dfdStr + ";" + dftStr;
	}

	/**
	 * Same as getRecTime(), but formatted in the given locale.
	 */
	public String getRecTime(Locale loc) {
		DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM, loc);
		df.setTimeZone(TimeZone.getTimeZone("GMT"));
		return df.format(new Date(recTime * 1000));
	}

	public String getLengthOfTrip(Locale loc) {
		DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM, loc);
		df.setTimeZone(TimeZone.getTimeZone("GMT"));
		return df.format(new Date(lengthOfTrip * 1000));
	}

	public int getLengthOfTripInSec() {
		return this.lengthOfTrip;
	}

	public int getRecTimeInSec() {
		return this.recTime;
	}

	public String getStartDate(Locale loc) {
		DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, loc);
		return df.format(dateTour.getTime());
	}

	public String getStartTime(Locale loc) {
		DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM, loc);
		return df.format(dateTour.getTime());
	}

	public String getMode() {
		return this.mode;
	}

	public String getCCDevice() {
		return this.ccDevice;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public void setExportFileName(String name) {
		this.exportFileName = name;
	}

	public String getExportFileName() {
		return this.exportFileName;
	}

	public void setBikerFirstname(String name) {
		this.bikerFirstname = name;
	}

	public String getBikerFirstname() {
		return this.bikerFirstname;
	}

	public void setBikerLastname(String name) {
		this.bikerLastname = name;
	}

	public String getBikerLastname() {
		return this.bikerLastname;
	}

	public void setBikerBirthday(String name) {
		this.bikerBirthday = name;
	}

	public String getBikerBirthday() {
		return this.bikerBirthday;
	}

	public void setBikerHomelocation(String name) {
		this.bikerHomelocation = name;
	}

	public String getBikerHomelocation() {
		return this.bikerHomelocation;
	}

	public void setBikerOrg(String name) {
		this.bikerOrg = name;
	}
	
	public void setBikerPulseMax(int value) {
		this.bikerPulseMax = value;
	}

	public int getBikerPulseMin()  {
		return this.bikerPulseMin;
	}

	public int getBikerPulseMax()  {
		return this.bikerPulseMax;
	}

	public void setBikerPulseMin(int value)  {
		this.bikerPulseMin = value;
	}

	public String getBikerOrg() {
		return this.bikerOrg;
	}

	public void setBikerWeight(double value) {
		this.bikerWeight = value;
		this.powerValues.setWeight(this.bikeMass + this.bikerWeight);
	}

	public void setBikerHeight(double value) {
		this.bikerHeight = value;
		this.powerValues.setHeight(this.bikerHeight);
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDesc() {
		return this.desc;
	}

	public void setStartPoint(String startPoint) {
		this.startPoint = startPoint;
	}

	public String getStartPoint() {
		return this.startPoint;
	}

	public void setEndPoint(String endPoint) {
		this.endPoint = endPoint;
	}

	public String getEndPoint() {
		return this.endPoint;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getKey() {
		return this.key;
	}

	public void setFreememEqualStartdOfTour(boolean key) {
		this.freememEqualStartdOfTour = key;
	}

	public boolean getFreememEqualStartdOfTour() {
		return this.freememEqualStartdOfTour;
	}

	public void setEquip(String equip) {
		this.equip = equip;
	}

	public String getEquip() {
		return this.equip;
	}

	public void setTrainArea(String trainArea) {
		this.trainArea = trainArea;
	}

	public String getTrainArea() {
		return this.trainArea;
	}

	/**
	 * Live vector: after editing the points, call one of the recalc methods so that the aggregates
	 * match the data again.
	 */
	public Vector<TrackPoint> getDataSet() {
		return this.dataSet;
	}

	public int getInterval() {
		return this.interval;
	}

	public void setInterval(int value) {
		this.interval = value;
	}

	public void setExportStatImgFileName(String exportStatImgFileName) {
		this.exportStatImgFileName = exportStatImgFileName;
	}

	public void setExportDiagImgFileName(String exportDiagImgFileName) {
		this.exportDiagImgFileName = exportDiagImgFileName;
	}

	public void setExportHtmlFileName(String exportHtmlFileName) {
		this.exportHtmlFileName = exportHtmlFileName;
	}
	
	public void setDistThreshold(int distThreshold) {
		this.distThreshold = distThreshold;
	}

	public void setAltThreshold(int altThreshold) {
		this.altThreshold = altThreshold;
	}

	/**
	 * Metres to kilometres, for example 12345 m gives 12.345.
	 */
	public float getDist() {
		return (float) this.dist / 1000;
	}

	public int getDistMeter() {
		return this.dist;
	}

	/**
	 * m/s to km/h via the factor 3.6, for example 5 m/s gives 18 km/h.
	 */
	public float getSpeed() {
		return (float) (this.speed * 3.6);
	}

	public float getSpeedMax() {
		return (float) (this.speedMax * 3.6);
	}

	public float getSpeedAvg() {
		return (float) (this.speedAvg * 3.6);
	}

	public int getPower() {
		return Math.round(power);
	}

	public int getPowerMax() {
		return this.powerMax;
	}

	public int getPowerAvg() {
		return Math.round(this.powerAvg);
	}

	public float getBikeMass() {
		return (float) this.bikeMass;
	}

	public float getBikerWeight() {
		return (float) this.bikerWeight;
	}

	public float getBikerHeight() {
		return (float) this.bikerHeight;
	}

	public Hashtable<String, String> getBikeData() {
		return this.bikeData;
	}

	public float getGrad() {
		return (float) (this.grad * 100);
	}

	public float getRiseMax() {
		return (float) (this.riseMax * 100);
	}

	public float getRiseAvg() {
		return (float) (this.riseAvg * 100);
	}

	public float getFallMax() {
		return (float) (this.fallMax * 100);
	}

	public float getFallAvg() {
		return (float) (this.fallAvg * 100);
	}

	public int getOdo() {
		return this.odo;
	}

	public int getAlt() {
		return this.alt;
	}

	/**
	 * Includes the uncommitted climb streak even when it is below altThreshold.
	 */
	public int getAltUp() {
		return this.altUp + this.incAltUpSum;
	}

	public int getAltDown() {
		return this.altDown + this.incAltDownSum;
	}

	public int getStartAlt() {
		return this.startAlt;
	}

	public int getAltMax() {
		return this.altMax;
	}

	public int getAltMin() {
		return this.altMin;
	}

	public int getPulse() {
		return this.pulse;
	}

	public int getPulseMax() {
		return this.pulseMax;
	}

	public int getPulseMin() {
		return this.pulseMin;
	}

	public int getStartPulse() {
		return this.startPulse;
	}

	public int getPulseAvg() {
		return Math.round(this.pulseAvg);
	}

	public int getTemp() {
		return this.temp;
	}

	public int getTempMax() {
		return this.tempMax;
	}

	public int getTempMin() {
		return this.tempMin;
	}

	public int getTempAvg() {
		return Math.round(this.tempAvg);
	}

	public int getCadence() {
		return this.cadence;
	}

	public int getCadenceMax() {
		return this.cadenceMax;
	}

	public int getCadenceMin() {
		return this.cadenceMin;
	}

	public String getExportStatImgFileName() {
		return this.exportStatImgFileName;
	}

	public String getExportDiagImgFileName() {
		return this.exportDiagImgFileName;
	}

	public String getExportHtmlFileName() {
		return this.exportHtmlFileName;
	}
	
	public int getAltThreshold() {
		return this.altThreshold;
	}

	public int getDistThreshold() {
		return this.distThreshold;
	}

	public int getCadenceAvg() {
		return Math.round(this.cadenceAvg);
	}

	public void addAbsRecord(TrackPoint tp) {
		// Power is not taken from the TrackPoint, because the overload without power is called.
		addAbsRecord(tp.getDist(), tp.getAlt(), tp.getPulse(), tp.getCadence(), tp.getTemp(), tp.getTime(), tp.getLat(), tp.getLon());
	}

	public void addAbsRecord(int absDist, int absAlt, int absPulse, int absCadence, int absTemp, int absTime, double lat, double lon) {
		addAbsRecord(absDist, absAlt, absPulse, absCadence, absTemp, absTime);
		// Geo data goes onto the TrackPoint that the delegated call has just appended.
		TrackPoint tp = dataSet.lastElement();
		tp.setGeoData(lat, lon);
	}

	public void addAbsRecord(int absDist, int absAlt, int absPulse, int absPower, int absCadence, int absTemp, int absTime, double lat, double lon) {
		// Power is set before delegating so it is kept when calcBikePower is false; otherwise
		// calcAdditionalData overwrites it.
		this.power=absPower;
		addAbsRecord(absDist, absAlt, absPulse, absCadence, absTemp, absTime);
		TrackPoint tp = dataSet.lastElement();
		tp.setGeoData(lat, lon);
	}

	public void addAbsRecord(int absDist, int absAlt, int absPulse, int absPower, int absCadence, int absTemp, int absTime) {
		this.power=absPower;
		addAbsRecord( absDist, absAlt, absPulse, absCadence, absTemp, absTime);
	}

	/**
	 * Every argument is an absolute value: distance and time are totals since the start, not
	 * steps.
	 */
	public void addAbsRecord(int absDist, int absAlt, int absPulse, int absCadence, int absTemp, int absTime) {
		this.numOfData++;
		this.temp = absTemp;
		this.cadence = absCadence;
		
		this.recTime = absTime;
		// The sampling interval is taken from the time gap between the first two records, for
		// example times 10 and 15 give interval 5.
		if (this.numOfData == 2) this.interval = this.recTime - this.recTimeLast;
		this.dist = absDist;
		// Movement requires the distance gain to exceed distThreshold; only then does the elapsed
		// time count toward lengthOfTrip. With a threshold of 0, a repeated distance counts as
		// standing still.
		if ((this.dist - this.distLast) > this.distThreshold) {
			this.lengthOfTrip = this.lengthOfTrip + (this.recTime - this.recTimeLast);
			movement = true;
		} else {
			movement = false;
		}
		this.alt = absAlt;
		// Gain and loss use hysteresis. A drop commits the pending climb only when it exceeds
		// altThreshold, and a rise does the same for the pending descent. Example with a threshold
		// of 3, from 100 m: 102, 105, 104 give a climb streak of 5, so altUp gains 5 and the
		// descent streak starts at 1. A step of 0 adds nothing to either streak and breaks
		// neither.
		int dAlt = this.alt - this.altLast;
		if (dAlt < 0){
			if (this.incAltUpSum > this.altThreshold){
				this.altUp += this.incAltUpSum;
			}
			this.incAltUpSum = 0;
		} else {
			this.incAltUpSum += dAlt;
		}
		if (dAlt > 0){
			if (this.incAltDownSum > this.altThreshold){
				this.altDown +=  this.incAltDownSum;
			}
			this.incAltDownSum = 0;
		} else {
			this.incAltDownSum += -1*dAlt;
		}
		this.pulse = absPulse;
		// Must run before calcStatistics, because the statistics read the grad, speed and power it
		// sets.
		calcAdditionalData();
		// The first record only seeds the extremes and appends the start record (time 0, distance
		// 0, startAlt, startPulse). It skips calcStatistics, so its own values do not enter any
		// average.
		if (this.numOfData == 1) {
			this.powerMax = this.power;
			this.tempMax = this.temp;
			this.tempMin = this.temp;
			this.cadenceMax = this.cadence;
			this.cadenceMin = this.cadence;
			dataSet.add(new TrackPoint(0, 0, this.startAlt, 0d, this.startPulse, 0d, 0, this.cadence, this.temp));
		} else {
			calcStatistics();
			dataSet.add(new TrackPoint(this.recTime, this.dist, this.alt, this.grad, this.pulse, this.speed, this.power, this.cadence, this.temp));
		}
		// Saving the last values after the point is stored makes the next record's deltas relative
		// to this one.
		this.distLast = this.dist;
		this.altLast = this.alt;
		this.recTimeLast = this.recTime;
		this.gradLast = this.grad;
	}

	public void addIncRecord(int incDist, int incAlt, int incPulse, int incPower, int incCadence, int incTemp, int timeInterval, double lat, double lon) {
		this.power=incPower;
		addIncRecord(incDist, incAlt, incPulse, incCadence, incTemp, timeInterval);
		TrackPoint tp = dataSet.lastElement();
		tp.setGeoData(lat, lon);
	}

	/**
	 * Distance, altitude and pulse are steps added to the current values; temperature and cadence
	 * are absolute; timeInterval advances recTime.
	 */
	public void addIncRecord(int incDist, int incAlt, int incPulse, int incCadence, int incTemp, int timeInterval) {
		this.numOfData++;
		this.temp = incTemp;
		
		this.cadence = incCadence;
		this.recTime += timeInterval;
		// Movement is decided by the distance step alone, compared against distThreshold.
		if (incDist > this.distThreshold) {
			this.lengthOfTrip = this.lengthOfTrip + timeInterval;
			movement = true;
		} else {
			movement = false;
		}
		this.dist += incDist;
		this.alt += incAlt;
		int dAlt = this.alt - this.altLast;
		if (dAlt < 0){
			if (this.incAltUpSum > this.altThreshold){
				this.altUp += this.incAltUpSum;
			}
			this.incAltUpSum = 0;
		} else {
			this.incAltUpSum += dAlt;
		}
		if (dAlt > 0){
			if (this.incAltDownSum > this.altThreshold){
				this.altDown +=  this.incAltDownSum;
			}
			this.incAltDownSum = 0;
		} else {
			this.incAltDownSum += -1*dAlt;
		}
		this.pulse += incPulse; 	// pulse as increment = difference to previous value
		// Clamps negative pulse totals, which wrong deltas can produce, to 0.
		if (this.pulse < 0) this.pulse = 0;
		calcAdditionalData();
		// Unlike the absolute path, the first record here appends the start record and then also
		// falls through to calcStatistics and appends its own point, so it creates two
		// TrackPoints. The interval is taken from its time step.
		if (this.numOfData == 1) {
			this.powerMax = this.power;
			this.tempMax = this.temp;
			this.tempMin = this.temp;
			this.cadenceMax = this.cadence;
			this.cadenceMin = this.cadence;
			this.interval = timeInterval;
			dataSet.add(new TrackPoint(0, 0, this.startAlt, 0d, this.startPulse, 0d, 0, this.cadence, this.temp));
		}
		calcStatistics();
		dataSet.add(new TrackPoint(this.recTime, this.dist, this.alt, this.grad, this.pulse, this.speed, this.power, this.cadence, this.temp));
		this.distLast = this.dist;
		this.altLast = this.alt;
		this.recTimeLast = this.recTime;
		this.gradLast = this.grad;
	}

	/**
	 * Derives the segment values from the difference to the last record. The gradient formula
	 * reduces to dAlt/dDist: dAlt 5 over dDist 100 gives (100*5/10)/1000 = 0.05. Speed is in m/s,
	 * and power comes from the bike model, rounded to an int.
	 */
	private void calcAdditionalData() {
		if (numOfData < 1) return;
		double deltaTime = this.recTime - this.recTimeLast;
		double deltaDist = this.dist - this.distLast;
		double deltaAlt = this.alt - this.altLast;
		// The gradient is 0 when the rider did not advance or the altitude did not change.
		this.grad = (deltaDist > 0.0 && deltaAlt != 0) ? (100*deltaAlt/(deltaDist/10))/1000 : 0.0;		
		this.speed = deltaDist / deltaTime;

		if (calcBikePower)	{
			this.power = Math.round((float) powerValues.calcPower(this.alt, this.temp, this.cadence, deltaTime, deltaDist, deltaAlt));
		}
	}

	/**
	 * Folds the current sample into the aggregates. The else-if is enough because max and min
	 * start equal. Only positive pulses enter the pulse average; temperature enters for every
	 * record. Speed, power, cadence and gradient count only while moving, zero cadence is left out
	 * of the min and the average, and a gradient of exactly 0 counts as a rise.
	 */
	private void calcStatistics() {
		/** absolute values **/
		if (this.alt > this.altMax) {
			this.altMax = this.alt;
		} else if (this.alt < this.altMin) {
			this.altMin = this.alt;
		}
		if (this.pulse > this.pulseMax) {
			this.pulseMax = this.pulse;
		} else if (this.pulse < this.pulseMin) {
			this.pulseMin = this.pulse;
		}
		if (this.pulse > 0) {
			this.pulseSum += this.pulse;
			this.pulseAvgCount++;
		}
		this.pulseAvg = (this.pulseAvgCount != 0) ? (float) this.pulseSum / this.pulseAvgCount : 0f;
		if (this.temp > this.tempMax) {
			this.tempMax = this.temp;
		} else if (this.temp < this.tempMin) {
			this.tempMin = this.temp;
		}
		this.tempSum += this.temp;
		this.tempAvgCount++;
		this.tempAvg = (this.tempAvgCount != 0) ? (float) this.tempSum / this.tempAvgCount : 0f;
		if (movement) {
			if (this.speed > this.speedMax) {
				this.speedMax = this.speed;
			} else if (this.speed < this.speedMin) {
				this.speedMin = this.speed;
			}
			/** average values **/
			this.speedSum += this.speed;
			this.speedAvgCount++;
			this.speedAvg = (this.speedAvgCount != 0) ? this.speedSum / this.speedAvgCount : 0;
		
			if (this.power > this.powerMax) {
				this.powerMax = this.power;
			}
			this.powerSum += this.power;
			this.powerAvgCount++;
			this.powerAvg = (this.powerAvgCount != 0) ? (float) this.powerSum / this.powerAvgCount : 0f;		
			
			if (this.cadence > this.cadenceMax) {
				this.cadenceMax = this.cadence;
			} else if ((this.cadence < this.cadenceMin) & (this.cadence > 0)) {
				this.cadenceMin = this.cadence;
			}
			if (this.cadence > 0) {
				this.cadenceSum += this.cadence;
				this.cadenceAvgCount++;
				this.cadenceAvg = (this.cadenceAvgCount != 0) ? (float) this.cadenceSum / this.cadenceAvgCount : 0f;
			}
			if (this.grad >= 0.0) {
				if (this.grad > this.riseMax) {
					this.riseMax = this.grad;
				}
				this.riseSum += this.grad;
				this.riseAvgCount++;
				this.riseAvg = (this.riseAvgCount != 0) ? this.riseSum / this.riseAvgCount : 0.0;
			} else {
				if (this.grad < this.fallMax) {
					this.fallMax = this.grad;
				}
				this.fallSum += this.grad;
				this.fallAvgCount++;
				this.fallAvg = (this.fallAvgCount != 0) ? this.fallSum / this.fallAvgCount : 0.0;
			}
		}
	}

	/**
	 * recalculate all values in this class which are based on the values from
	 * the dataset
	 * 
	 * is withoutSpeed = false - recalculate the speed from dataset
	 *                   true - do not recalculate the speed from dataset
	 */

	public void recalcStatistics() { recalcStatistics(false); }

	/**
	 * Needs at least two points. It resets every aggregate from the start record, then walks
	 * consecutive pairs, rewriting grad, speed and (when calcBikePower is true) power into each
	 * TrackPoint. Movement here means deltaDist > 0, so distThreshold does not apply. altUp and
	 * altDown are not recomputed.
	 */
	public void recalcStatistics(boolean withoutSpd) {
		TrackPoint tp;
		if (this.dataSet.size() > 1) {
			tp = this.dataSet.get(0);	// get start record with start values

			this.altMax = this.startAlt;
			this.altMin = this.startAlt;

			this.speedMax = 0.0;
			this.speedAvg = this.speedSum = 0.0;
			this.speedAvgCount = 0;

			this.pulseMax = this.startPulse;
			this.pulseMin = this.startPulse;
			this.pulseAvg = 0f;
			this.pulseSum = 0;
			this.pulseAvgCount = 0;

			this.tempMax = tp.getTemp();
			this.tempMin = tp.getTemp();
			this.tempAvg = 0f;
			this.tempSum = 0;
			this.tempAvgCount = 0;

			this.powerMax = 0;
			this.powerAvg = 0f;
			this.powerSum = 0;
			this.powerAvgCount = 0;

			this.cadenceMax = tp.getCadence();
			this.cadenceMin = tp.getCadence();
			this.cadenceAvg = 0f;
			this.cadenceSum = 0;
			this.cadenceAvgCount = 0;

			this.riseMax = 0.0;
			this.riseAvg = 0.0;
			this.riseSum = 0.0;
			this.riseAvgCount = 0;

			this.fallMax = 0.0;
			this.fallAvg = 0.0;
			this.fallSum = 0.0;
			this.fallAvgCount = 0;

			this.lengthOfTrip = 0;
            int lastIdx = 0;
            double sumDst = 0.0;
			double deltaTime, deltaDist, deltaAlt;

			int maxsize = dataSet.size();
			for (int i = 1; i < maxsize; i++) {
				TrackPoint tpLast = this.dataSet.get(i - 1); 	// get last record with last values
				tp = this.dataSet.get(i);		// get current record with current values

				deltaTime = tp.getTime() - tpLast.getTime();
				deltaDist = tp.getDist() - tpLast.getDist();
				if (deltaDist > 0){	// no waiting time?
					this.lengthOfTrip = (int) (this.lengthOfTrip + deltaTime);
					movement = true;
				} else {
					movement = false;
				}
				deltaAlt = tp.getAlt() - tpLast.getAlt();
				// the gradient is calculated over a minimum distance instead of per segment
                if (sumDst >= MinDstForGrad) {
                    int diffDst = this.dataSet.get(i).getDist() - this.dataSet.get(lastIdx).getDist();
                    double factor = (diffDst != 0) ? (double) MinDstForGrad / diffDst : 0.0;
                    int diffAlt = this.dataSet.get(i).getAlt() - this.dataSet.get(lastIdx).getAlt();
                    grad = (diffAlt * factor) / MinDstForGrad;
                    lastIdx++;
                } else {
                    sumDst += (tp.getDist() - tpLast.getDist());
                    grad = 0.0;
                }
                // With withoutSpd the stored speed is kept; otherwise the speed is recomputed as
                // deltaDist/deltaTime in m/s.
                if (withoutSpd){
    				this.speed = tp.getSpeed();
                } else {
					this.speed = deltaDist / deltaTime;
    			}
				this.alt = tp.getAlt();
				this.temp = tp.getTemp();
				this.cadence = tp.getCadence();
				this.pulse = tp.getPulse();

				// If power is not computed, the stored per-point power feeds the statistics
				// unchanged.
				if (calcBikePower)	{
					this.power = Math.round((float) powerValues.calcPower(this.alt, this.temp, this.cadence, deltaTime, deltaDist, deltaAlt));
					tp.setPower(this.power);
				} else {
					this.power = tp.getPower();
				}
				
				tp.setGrad(this.grad);
				tp.setSpeed(this.speed);

				// calculate/recalculate absolute values
				if (alt > altMax) {
					altMax = alt;
				} else if (alt < altMin) {
					altMin = alt;
				}
				if (pulse > pulseMax) {
					pulseMax = pulse;
				} else if (pulse < pulseMin) {
					pulseMin = pulse;
				}
	
				if (pulse > 0) {
					pulseSum += pulse;
					pulseAvgCount++;
				}
				pulseAvg = (pulseAvgCount != 0) ? (float) pulseSum / pulseAvgCount : 0f;
				if (temp > tempMax) {
					tempMax = temp;
				} else if (temp < tempMin) {
					tempMin = temp;
				}
				tempSum += temp;
				tempAvgCount++;
				tempAvg = (tempAvgCount != 0) ? (float) tempSum / tempAvgCount : 0f;
	
				if (movement) {
					if (speed > speedMax) {
						speedMax = speed;
					} else if (speed < speedMin) {
						speedMin = speed;
					}
					/** average values **/
					speedSum += speed;
					speedAvgCount++;
					speedAvg = (speedAvgCount != 0) ? speedSum / speedAvgCount : 0;
				
					if (power > powerMax) powerMax = power;
					powerSum += power;
					powerAvgCount++;
					powerAvg = (powerAvgCount != 0) ? (float) powerSum / powerAvgCount : 0f;		
				
					if (cadence > cadenceMax){
						cadenceMax = cadence;
					} else if ((cadence < cadenceMin) & (cadence > 0)){
						cadenceMin = cadence;
					}
					if (cadence > 0) {
						cadenceSum += cadence;
						cadenceAvgCount++;
						cadenceAvg = (cadenceAvgCount != 0) ? (float) cadenceSum / cadenceAvgCount : 0f;
					}
					if (grad >= 0.0) {
						if (grad > riseMax)	riseMax = grad;
						riseSum += grad;
						riseAvgCount++;
						riseAvg = (riseAvgCount != 0) ? riseSum / riseAvgCount : 0.0;
					} else {
						if (grad < fallMax)	fallMax = grad;
						fallSum += grad;
						fallAvgCount++;
						fallAvg = (fallAvgCount != 0) ? fallSum / fallAvgCount : 0.0;
					}
				}
			}
		}
		// Applies even to a single stored point, so recTime and dist always end at the last
		// point's values.
		if (this.dataSet.size() > 0) {
			TrackPoint lastTp = this.dataSet.lastElement();
			this.recTime = lastTp.getTime();
			this.dist = lastTp.getDist();
		}
	}

	/**
	 * Rebuilds only the power values and their aggregates. When calcBikePower is true each point's
	 * power is rewritten; only moving segments (deltaDist > 0) count toward max and average.
	 */
	public void recalcPower() {
		TrackPoint tpLast;
		TrackPoint tp;

		if (this.dataSet.size() > 1) {
			this.powerMax = 0;
			this.powerAvg = 0f;
			this.powerSum = 0;
			this.powerAvgCount = 0;

			for (int i = 1; i < dataSet.size(); i++) {
				tpLast = this.dataSet.get(i - 1); 	// get last record with last values
				tp = this.dataSet.get(i);		// get current record with current values

				double deltaTime = tp.getTime() - tpLast.getTime();
				double deltaDist = tp.getDist() - tpLast.getDist();
				this.movement = (deltaDist > 0) ? true : false;
				double deltaAlt = tp.getAlt() - tpLast.getAlt();

				if (calcBikePower)	{
					this.power = Math.round((float) powerValues.calcPower(tp.getAlt(), tp.getTemp(), tp.getCadence(), deltaTime, deltaDist, deltaAlt));
					tp.setPower(this.power);
				} else {
					this.power = tp.getPower(); 
				}

				if (movement) {
					if (this.power > this.powerMax) this.powerMax = this.power;
					this.powerSum += this.power;
					this.powerAvgCount++;
					this.powerAvg = (this.powerAvgCount != 0) ? (float) this.powerSum / this.powerAvgCount : 0f;		
				}
			}
		}
	}

	/**
	 * Recomputes the windowed gradient and power per point, plus the altitude extremes and the
	 * rise/fall and power aggregates. Speed, pulse, temperature and cadence are left as they are.
	 * The window start index begins at 1 here.
	 */
	public void recalcAltGradPower() {
		TrackPoint tpLast;
		TrackPoint tp;

		if (this.dataSet.size() > 1) {
			// initialize values from start record
			this.altMax = this.startAlt;
			this.altMin = this.startAlt;
			
			this.powerMax = 0;
			this.powerAvg = 0f;
			this.powerSum = 0;
			this.powerAvgCount = 0;

			this.riseMax = 0.0;
			this.riseAvg = 0.0;
			this.riseSum = 0.0;
			this.riseAvgCount = 0;

			this.fallMax = 0.0;
			this.fallAvg = 0.0;
			this.fallSum = 0.0;
			this.fallAvgCount = 0;
				
            int lastIdx = 1;
            double sumDst = 0.0;

            int maxsize = this.dataSet.size();

			for (int i = 1; i < maxsize ; i++) {
				tpLast = this.dataSet.get(i - 1); 	// get last record with last values
				tp = this.dataSet.get(i);		// get current record with current values

				double deltaTime = tp.getTime() - tpLast.getTime();
				double deltaDist = tp.getDist() - tpLast.getDist();
				this.movement = (deltaDist > 0) ? true : false;
				double deltaAlt = tp.getAlt() - tpLast.getAlt();

				if (sumDst >= MinDstForGrad) {
                    int diffDst = this.dataSet.get(i).getDist() - this.dataSet.get(lastIdx).getDist();
                    double factor = (diffDst != 0) ? (double) MinDstForGrad / diffDst : 0.0;
                    int diffAlt = this.dataSet.get(i).getAlt() - this.dataSet.get(lastIdx).getAlt();
                    this.grad = (diffAlt * factor) / MinDstForGrad;
                    lastIdx++;
                } else {
                    sumDst += (tp.getDist() - tpLast.getDist());
                    this.grad = 0.0;
                }

				if (calcBikePower)	{
					this.power = Math.round((float) powerValues.calcPower(tp.getAlt(), tp.getTemp(), tp.getCadence(), deltaTime, deltaDist, deltaAlt));
					tp.setPower(this.power);
				} else {
					this.power = tp.getPower(); 
				}
				tp.setGrad(this.grad);

				this.alt = tp.getAlt();
				if (alt > altMax) {
					altMax = alt;
				} else if (alt < altMin) {
					altMin = alt;
				}

				if (movement) {
					if (this.power > this.powerMax) this.powerMax = this.power;
					this.powerSum += this.power;
					this.powerAvgCount++;
					this.powerAvg = (this.powerAvgCount != 0) ? (float) this.powerSum / this.powerAvgCount : 0f;		

					if (grad >= 0.0) {
						if (grad > riseMax)	riseMax = grad;
						riseSum += grad;
						riseAvgCount++;
						riseAvg = (riseAvgCount != 0) ? riseSum / riseAvgCount : 0.0;
					} else {
						if (grad < fallMax)	fallMax = grad;
						fallSum += grad;
						fallAvgCount++;
						fallAvg = (fallAvgCount != 0) ? fallSum / fallAvgCount : 0.0;
					}
				}
			}
		}
	}

	
	/**
	 * Scans from index 1; the start record holds startAlt, which already seeds both extremes.
	 */
	public void recalcAltMaxMin() {
		TrackPoint tp;
		this.altMax = this.startAlt;
		this.altMin = this.startAlt;

		if (this.dataSet.size() > 1) {		
			for (int i = 1; i < this.dataSet.size(); i++) {
				tp = this.dataSet.get(i);
				if (tp.getAlt() > altMax) {
					altMax = tp.getAlt();
				} else if (tp.getAlt() < altMin) {
					altMin = tp.getAlt();
				}
			}
		}
	}
	
	public void recalcTemperature() {
		// Requires a non-empty dataSet, since index 0 is read unconditionally. The start record
		// seeds max and min but is not added to the average.
		TrackPoint tp = this.dataSet.get(0);	// get start record with start values

		this.tempMax = tp.getTemp();
		this.tempMin = tp.getTemp();
		this.tempAvg = 0f;
		this.tempSum = 0;
		this.tempAvgCount = 0;

		if (this.dataSet.size() > 1) {		
			for (int i = 1; i < this.dataSet.size(); i++) {
				tp = this.dataSet.get(i);
				if (tp.getTemp() > this.tempMax) {
					this.tempMax = tp.getTemp();
				} else if (tp.getTemp() < this.tempMin) {
					this.tempMin = tp.getTemp();
				}
				this.tempSum += tp.getTemp();
				this.tempAvgCount++;
				this.tempAvg = (this.tempAvgCount != 0) ? (float) this.tempSum / this.tempAvgCount : 0f;
			}
		}
	}

	/**
	 * Requires a non-empty dataSet. Unlike calcStatistics, every point from index 1 enters the
	 * average, including zero cadences and points without movement; zeros are still kept out of
	 * the min.
	 */
	public void recalcCadence() {
		TrackPoint tp = this.dataSet.get(0);	// get start record with start values

		this.cadenceMax = tp.getCadence();
		this.cadenceMin = tp.getCadence();
		this.cadenceAvg = 0f;
		this.cadenceSum = 0;
		this.cadenceAvgCount = 0;

		if (this.dataSet.size() > 1) {		
			for (int i = 1; i < this.dataSet.size(); i++) {
				tp = this.dataSet.get(i);
				if (tp.getCadence() > this.cadenceMax) {
					this.cadenceMax = tp.getCadence();
				} else if ((tp.getCadence() < this.cadenceMin) & (tp.getCadence() > 0)) {
					this.cadenceMin = tp.getCadence();
				}
				this.cadenceSum += tp.getCadence();
				this.cadenceAvgCount++;
				this.cadenceAvg = (this.cadenceAvgCount != 0) ? (float) this.cadenceSum / this.cadenceAvgCount : 0f;
			}
		}
	}

	/**
	 * Builds a time and distance distribution over buckets. Each row of limitData reads as
	 * "label;x,limit", and only the second comma-separated value is used as the bucket's upper
	 * limit. Rows are checked in the given order and each point goes to the first bucket whose
	 * limit is at least its value. With ascending limits 120,150,180, a pulse of 140 lands in the
	 * second bucket. Points above every limit are not counted.
	 */
	public ArrayList<StatisticData> calcStatDistri(String type, Vector<String> limitData){
		StatisticData statData;
		float benchmarkValue = 0;
		TrackPoint tp;
	
		ArrayList<StatisticData> listStatData = new ArrayList<StatisticData>(limitData.size());
		
		for (int i = 0; i < limitData.size(); i++){
			String rowData[] = limitData.get(i).toString().split(";");			// the rowData would contain the description (e.g. MTB) and the intervals
			String interval[] = rowData[1].split(",");
			listStatData.add(new StatisticData(type, rowData[0], Float.parseFloat(interval[1]), 0f, 0f));
		}
		// Start at 0, matching the start record, so the first counted point adds its whole time
		// and distance.
		int timeLast = 0;
		int distLast = 0;
		for (int j = 1; j < this.dataSet.size(); j++){
			tp = this.dataSet.get(j);
			for (int i = 0; i < limitData.size(); i++){
				statData = listStatData.get(i);
				if (type.equals("Pulse")) {
					benchmarkValue = tp.getPulse();
				} else if (type.equals("Speed")) {
					// Speed and gradient are converted to km/h and percent so they compare against
					// limits in display units; an unknown type leaves the value at 0.
					benchmarkValue = (float) tp.getSpeed() * 3.6f;
				} else if (type.equals("Grad")) {
					benchmarkValue = (float) tp.getGrad() * 100f;
				} else if (type.equals("Power")) {
					benchmarkValue = (float) tp.getPower();
				} 
				if (benchmarkValue <= statData.getLimit()){
					statData.setTime(statData.getTimeAsInt() + tp.getTime() - timeLast);
					statData.setDist(statData.getDistAsInt() + tp.getDist() - distLast);
					break;
				}
			}
			timeLast = tp.getTime();
			distLast = tp.getDist();
		}
		return listStatData;	
	}
	
	/**
	 * For each marker, finds the track point whose span [time, next time) contains the marker's
	 * time and copies that point's altitude onto the marker. The last point's span is one second
	 * wide. Markers outside the track keep their altitude.
	 */
	public void updateAltMarker(){
		for (int i = 0; i < this.dataMarker.size(); i++){
	        Marker mark = dataMarker.get(i);
			for (int j = 0; j < this.dataSet.size(); j++){
				TrackPoint tp = this.dataSet.get(j);
				TrackPoint tpNext;
				int tpNextTime;
				if (j < (this.dataSet.size() -1) ){
					tpNext = this.dataSet.get(j+1);
					tpNextTime = tpNext.getTime();
				} else {
					tpNext = this.dataSet.get(j);
					tpNextTime = tpNext.getTime()+1;
				}
				if (   (mark.getTime() >= tp.getTime()) 
					 & (mark.getTime() < tpNextTime)){ 	// marker is located in this range
					mark.setAlt(tp.getAlt());
				}
			}
		}
	}
	
	/**
	 * calculate pulse difference between
	 *  a) \lastElement[Track] and the last track point before \lastElement[Track]-argMinutes (no marker set)
	 *  b) \lastElement[Marker] and \lastElement[Marker]+argMinutes (or \lastElement[Track], if time less than \lastElement[Marker]+argMinutes)
	 *  
	 * if result is not positive, return 0
	 */

	public int getRecoveryPulse(int argMinutes){
		// Example without markers and argMinutes 2: the last point at 3600 s has pulse 110, so the
		// target is 3480; scanning backward, the first point before 3480, say at 3475 with pulse
		// 150, gives 40. If no earlier point exists, highPulse stays 0 and the result is 0.
		int highPulse = 0;
		int lowPulse = 0;
		int lastTime = 0;
		int targetTime = 0;
		if (this.dataSet.size() >= 2){
			if (this.dataMarker.size() <= 0){	// no marker set -> take last value from track and minus [argMinutes]
				lowPulse = this.dataSet.elementAt(this.dataSet.size()-1).getPulse();
				lastTime = this.dataSet.elementAt(this.dataSet.size()-1).getTime();
				targetTime = lastTime - argMinutes * 60;
				// check pulse backward
				for (int i = this.dataSet.size() - 2; i >= 0; i--){
					if (this.dataSet.elementAt(i).getTime() < targetTime){ // current track time < target time ?
						highPulse = this.dataSet.elementAt(i).getPulse();
						break;
					}
				}
			} else {	// markers set -> take last value and calculate forward for [argMinutes]
		        Marker mark = dataMarker.get(dataMarker.size()-1);
		        highPulse = mark.pulse;
				targetTime = mark.getTime();
				// With markers, the lowPulse kept is the one from the last track point inside
				// (marker time, marker time + argMinutes minutes].
				lastTime = targetTime + 60 * argMinutes; // end of the time range after the marker
				// check pulse forward
				for (int i = 0; i < this.dataSet.size(); i++){
					if (this.dataSet.elementAt(i).getTime() > targetTime){ // current track time > target time ?
						if (this.dataSet.elementAt(i).getTime() > lastTime){
							break;
						}
						lowPulse = this.dataSet.elementAt(i).getPulse();
					}
				}
			}
		}
		
    	if (highPulse - lowPulse > 0){
			return highPulse - lowPulse;
		} else {
    		return 0;
    	}
	}

    public boolean isCalcBikePower() {
        return this.calcBikePower;
    }

    public void setCalcBikePower(boolean calcBikePower) {
        this.calcBikePower = calcBikePower;
    }

    /**
     * Overrides the tracked value directly; recalcStatistics recomputes it from the track.
     */
    public void setLengthOfTrip(int lengthOfTrip) {
        this.lengthOfTrip = lengthOfTrip;
    }

    /**
     * Stored in m/s, since getSpeedMax multiplies by 3.6; recalcStatistics resets it to 0 and
     * recomputes it.
     */
    public void setSpeedMax(double speedMax) {
        this.speedMax = speedMax;
    }
	
}
