package de.dalvatec.util;

/**
 * One tour category of the section [Category] in the settings ini file.<br>
 * The ini value is the default flag, e.g. <code>Training=true</code>
 * 
 */
public class Category implements Cloneable {

	private String name;
	private boolean defaultCategory;

	/**
	 * Creates a category from its ini entry.
	 * 
	 * @param name Name of the category (ini key)
	 * @param iniValue true for the default category, otherwise false
	 */
	public Category(String name, String iniValue) {
		this.name = name;
		this.defaultCategory = Boolean.parseBoolean(iniValue);
	}

	/**
	 * @return the ini value of this category
	 */
	public String toIniString() {
		return String.valueOf(defaultCategory);
	}

	@Override
	public Object clone() {
		return new Category(name, toIniString());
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

	public boolean isDefaultCategory() {
		return defaultCategory;
	}

	public void setDefaultCategory(boolean defaultCategory) {
		this.defaultCategory = defaultCategory;
	}
}
