package de.dalvatec.util;

/**
 * A saved preset of the statistics diagram in the section [Diagram] of the
 * settings ini file.<br>
 * The ini value has the form: unit;type;value;mode;show category;show equipment;show area<br>
 * e.g. <code>Distance=1;1;2;0;true;false;false</code>
 * 
 */
public class DiagramData {

	private String name;
	private int unit;
	private int diaType;
	private int diaValue;
	private int diaMode;
	private boolean showCat;
	private boolean showEquip;
	private boolean showArea;

	/**
	 * Creates a preset with default values.
	 * 
	 * @param name Name of the preset
	 */
	public DiagramData(String name) {
		this.name = name;
	}

	/**
	 * Creates a preset from its ini entry.
	 * 
	 * @param name Name of the preset (ini key)
	 * @param iniValue unit;type;value;mode;show category;show equipment;show area
	 */
	public DiagramData(String name, String iniValue) {
		this.name = name;
		String[] values = iniValue.split(";");
		unit = Integer.parseInt(values[0]);
		diaType = Integer.parseInt(values[1]);
		diaValue = Integer.parseInt(values[2]);
		diaMode = Integer.parseInt(values[3]);
		showCat = Boolean.parseBoolean(values[4]);
		showEquip = Boolean.parseBoolean(values[5]);
		showArea = Boolean.parseBoolean(values[6]);
	}

	/**
	 * @return the ini value of this preset
	 */
	public String toIniString() {
		return unit + ";" + diaType + ";" + diaValue + ";" + diaMode + ";"
				+ showCat + ";" + showEquip + ";" + showArea;
	}

	public String getName() {
		return name;
	}

	public int getUnit() {
		return unit;
	}

	public void setUnit(int unit) {
		this.unit = unit;
	}

	public int getDiaType() {
		return diaType;
	}

	public void setDiaType(int diaType) {
		this.diaType = diaType;
	}

	public int getDiaValue() {
		return diaValue;
	}

	public void setDiaValue(int diaValue) {
		this.diaValue = diaValue;
	}

	public int getDiaMode() {
		return diaMode;
	}

	public void setDiaMode(int diaMode) {
		this.diaMode = diaMode;
	}

	public boolean isShowCat() {
		return showCat;
	}

	public void setShowCat(boolean showCat) {
		this.showCat = showCat;
	}

	public boolean isShowEquip() {
		return showEquip;
	}

	public void setShowEquip(boolean showEquip) {
		this.showEquip = showEquip;
	}

	public boolean isShowArea() {
		return showArea;
	}

	public void setShowArea(boolean showArea) {
		this.showArea = showArea;
	}
}
