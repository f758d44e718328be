/*
 * Value holder for one statistic entry: type and description strings plus limit, time and distance
 * stored as floats, with int overloads that widen on input and round on output.
 */
package de.dalvatec.tour;

public class StatisticData {

	float limit = 0.0f;

	float time = 0.0f;

	float dist = 0.0f;

	String type = "";

	String desc = "";

	public StatisticData(String type, String desc, float limit, float time,
			float dist) {
		this.type = type;
		this.desc = desc;
		this.limit = limit;
		this.time = time;
		this.dist = dist;
	}

	public StatisticData(String type, String desc, int limit, int time, int dist) {
		// Widens each int to float; ints above 2^24 in size may lose precision in that step.
		this(type, desc, (float) limit, (float) time, (float) dist);
	}

	public float getLimit() {
		return this.limit;
	}

	public void setLimit(float value) {
		this.limit = value;
	}

	public void setLimit(int value) {
		this.limit = (float) value;
	}

	public float getTime() {
		return this.time;
	}

	public void setTime(float value) {
		this.time = value;
	}

	public void setTime(int value) {
		this.time = (float) value;
	}

	public float getDist() {
		return this.dist;
	}

	public void setDist(float value) {
		this.dist = value;
	}

	public void setDist(int value) {
		this.dist = (float) value;
	}

	/**
	 * Math.round on a float returns an int, rounding half up: 2.5f gives 3 and -2.5f gives -2.
	 */
	public int getLimitAsInt() {
		return Math.round(this.limit);
	}

	public int getTimeAsInt() {
		return Math.round(this.time);
	}

	public int getDistAsInt() {
		return Math.round(this.dist);
	}

	public String getDesc() {
		return this.desc;
	}

	public void setDesc(String value) {
		this.desc = value;
	}

	public String getType() {
		return this.type;
	}

	public void setType(String value) {
		this.type = value;
	}

}
