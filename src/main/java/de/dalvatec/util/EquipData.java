package de.dalvatec.util;

import java.util.Hashtable;

/**
 * One equipment (e.g. a bike or shoes) of a section [Equipment.&lt;name&gt;] in
 * the settings ini file.<br>
 * The values are held as the key=value pairs of the section, so a section read
 * from the ini file is written back unchanged. Keys: weight, cwCoeff,
 * cwaCoeff, crCoeff, cmCoeff, sinCoeff, activity, category, wheeldiameter,
 * chainwheels, sprockets, assignment, date, initDst, picture, rejected,
 * default.
 * 
 */
public class EquipData implements Cloneable {

	private String name;
	private Hashtable<String, String> data;

	/**
	 * Creates an equipment without values; the getters return defaults.
	 * 
	 * @param name Name of the equipment
	 */
	public EquipData(String name) {
		this(name, new Hashtable<String, String>());
	}

	/**
	 * Creates an equipment from the values of its ini section.
	 * 
	 * @param name Name of the equipment
	 * @param data key=value pairs of the section (copied)
	 */
	public EquipData(String name, Hashtable<String, String> data) {
		this.name = name;
		this.data = new Hashtable<String, String>(data);
	}

	/**
	 * Deep copy of the equipment.
	 */
	@Override
	public Object clone() {
		return new EquipData(name, data);
	}

	/**
	 * The name is shown in lists.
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

	/**
	 * @return a copy of the key=value pairs of the equipment
	 */
	public Hashtable<String, String> getData() {
		return new Hashtable<String, String>(data);
	}

	/**
	 * @param data key=value pairs of the equipment (copied)
	 */
	public void setData(Hashtable<String, String> data) {
		this.data = new Hashtable<String, String>(data);
	}

	/**
	 * Sets the physical coefficients, the activity and the category.
	 */
	public void setData(double weight, double cwCoeff, double cwaCoeff,
			double crCoeff, double cmCoeff, double sinCoeff, String activity,
			String category) {
		data.put("weight", String.valueOf(weight));
		data.put("cwCoeff", String.valueOf(cwCoeff));
		data.put("cwaCoeff", String.valueOf(cwaCoeff));
		data.put("crCoeff", String.valueOf(crCoeff));
		data.put("cmCoeff", String.valueOf(cmCoeff));
		data.put("sinCoeff", String.valueOf(sinCoeff));
		data.put("activity", activity);
		data.put("category", category);
	}

	/**
	 * @return the value of the key, or the default if the key is missing or empty
	 */
	private String get(String key, String def) {
		String value = data.get(key);
		return value == null || value.trim().length() == 0 ? def : value.trim();
	}

	public String getActivity() {
		return get("activity", "");
	}

	public void setActivity(String activity) {
		data.put("activity", activity);
	}

	public String getCategory() {
		return get("category", "");
	}

	public void setCategory(String category) {
		data.put("category", category);
	}

	/**
	 * @return comma separated device names the equipment is assigned to
	 */
	public String getAssignment() {
		return get("assignment", "");
	}

	/**
	 * @return chain wheel teeth, comma separated
	 */
	public String getChainwheels() {
		return get("chainwheels", "");
	}

	public void setChainwheels(String chainwheels) {
		data.put("chainwheels", chainwheels);
	}

	/**
	 * @return sprocket teeth, comma separated
	 */
	public String getSprockets() {
		return get("sprockets", "");
	}

	public void setSprockets(String sprockets) {
		data.put("sprockets", sprockets);
	}

	/**
	 * @return wheel size (rolling circumference) in mm
	 */
	public int getWheeldiameter() {
		return Integer.parseInt(get("wheeldiameter", "2133"));
	}

	public void setWheeldiameter(int wheeldiameter) {
		data.put("wheeldiameter", String.valueOf(wheeldiameter));
	}

	/**
	 * @return weight of the equipment in kg
	 */
	public double getMass() {
		return Double.parseDouble(get("weight", "12"));
	}

	public double getCwCoeff() {
		return Double.parseDouble(get("cwCoeff", "0.78"));
	}

	public double getCwaCoeff() {
		return Double.parseDouble(get("cwaCoeff", "0.108"));
	}

	public double getCrCoeff() {
		return Double.parseDouble(get("crCoeff", "0.0075"));
	}

	public double getCmCoeff() {
		return Double.parseDouble(get("cmCoeff", "1.03"));
	}

	public double getSinCoeff() {
		return Double.parseDouble(get("sinCoeff", "0.89"));
	}

	/**
	 * @return date of first use (dd.mm.yyyy)
	 */
	public String getDate() {
		return get("date", "01.01.1900");
	}

	/**
	 * @return distance in km the equipment had before its first tour
	 */
	public int getInitDst() {
		return Integer.parseInt(get("initDst", "0"));
	}

	/**
	 * @return file name of the picture of the equipment
	 */
	public String getPicture() {
		return get("picture", "");
	}

	/**
	 * @return true if the equipment is no longer in use
	 */
	public boolean isRejected() {
		return Boolean.parseBoolean(get("rejected", "false"));
	}

	public boolean isDefaultEquip() {
		return Boolean.parseBoolean(get("default", "false"));
	}

	public void setDefaultEquip(boolean defaultEquip) {
		data.put("default", String.valueOf(defaultEquip));
	}
}
