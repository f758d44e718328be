package de.dalvatec.util;

import java.util.Arrays;

/**
 * A named group of categories (favorite) of the section [CategoryGroups] in the
 * settings ini file.<br>
 * The ini value lists the category names separated by semicolons, e.g.
 * <code>Races=Race;Marathon</code>
 * 
 */
public class CategoryGroup {

	private static final String SEP = ";";

	private String name;
	private String value = "";

	/**
	 * Creates an empty category group.
	 * 
	 * @param name Name of the group
	 */
	public CategoryGroup(String name) {
		this.name = name;
	}

	/**
	 * Creates a category group from its ini entry.
	 * 
	 * @param name Name of the group (ini key)
	 * @param iniValue category names separated by semicolons
	 */
	public CategoryGroup(String name, String iniValue) {
		this.name = name;
		this.value = iniValue;
	}

	/**
	 * @return the ini value of this group
	 */
	public String toIniString() {
		return value;
	}

	public String getName() {
		return name;
	}

	/**
	 * Sets all categories of the group at once.
	 * 
	 * @param value category names separated by semicolons
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Adds a category to the group.
	 * 
	 * @param category Name of the category
	 */
	public void addCategory(String category) {
		value = value.length() == 0 ? category : value + SEP + category;
	}

	/**
	 * @param category Name of a category
	 * @return true if the category belongs to the group
	 */
	public boolean isAvailable(String category) {
		return Arrays.asList(value.split(SEP)).contains(category);
	}
}
