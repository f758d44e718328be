package de.dalvatec.util;

/**
 * One sport activity of the section [Activity] in the settings ini file.<br>
 * The ini value has the form: default;avs type;target km;target hm;target unit<br>
 * e.g. <code>Bike=true;km/h;5000;50000;50</code>
 * 
 */
public class Activity implements Cloneable {

	private static final String AVS_KMH = "km/h";
	private static final String AVS_MINKM = "min/km";

	private String name;
	private boolean defaultActivity;
	private boolean avsTypeKmh;
	private int targetDistPerYear;
	private int targetAltiPerYear;
	private int targetUnitPerYear;

	/**
	 * Creates an activity from its ini entry.
	 * 
	 * @param name Name of the activity (ini key)
	 * @param iniValue default;avs type;target km;target hm;target unit
	 */
	public Activity(String name, String iniValue) {
		this.name = name;
		String[] values = iniValue.split(";");
		defaultActivity = Boolean.parseBoolean(values[0]);
		avsTypeKmh = values[1].equals(AVS_KMH);
		targetDistPerYear = Integer.parseInt(values[2]);
		targetAltiPerYear = Integer.parseInt(values[3]);
		targetUnitPerYear = Integer.parseInt(values[4]);
	}

	/**
	 * @return the ini value of this activity
	 */
	public String toIniString() {
		return defaultActivity + ";" + (avsTypeKmh ? AVS_KMH : AVS_MINKM) + ";"
				+ targetDistPerYear + ";" + targetAltiPerYear + ";" + targetUnitPerYear;
	}

	@Override
	public Object clone() {
		return new Activity(name, toIniString());
	}

	/**
	 * The name is shown in lists and combo boxes.
	 */
	@Override
	public String toString() {
		return name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isDefaultActivity() {
		return defaultActivity;
	}

	public void setDefaultActivity(boolean defaultActivity) {
		this.defaultActivity = defaultActivity;
	}

	/**
	 * @return true if the average speed is shown in km/h, false for min/km
	 */
	public boolean isAvsTypeKmh() {
		return avsTypeKmh;
	}

	public void setAvsTypeToKmh(boolean avsTypeKmh) {
		this.avsTypeKmh = avsTypeKmh;
	}

	public int getTargetDistPerYear() {
		return targetDistPerYear;
	}

	public void setTargetDistPerYear(int targetDistPerYear) {
		this.targetDistPerYear = targetDistPerYear;
	}

	public int getTargetAltiPerYear() {
		return targetAltiPerYear;
	}

	public void setTargetAltiPerYear(int targetAltiPerYear) {
		this.targetAltiPerYear = targetAltiPerYear;
	}

	public int getTargetUnitPerYear() {
		return targetUnitPerYear;
	}

	public void setTargetUnitPerYear(int targetUnitPerYear) {
		this.targetUnitPerYear = targetUnitPerYear;
	}
}
