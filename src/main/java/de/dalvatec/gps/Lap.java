package de.dalvatec.gps;

import java.util.Calendar;

/**
 * One lap of a track as the device recorded it.
 */
public class Lap {
	private final Calendar startTime;
	private final int time;
	private final int dst;
	private final int alt;
	private final int pulse;
	private final int maxPulse;
	private final double maxSpeed;
	private final double lat;
	private final double lon;

	/**
	 * @param startTime start of the lap
	 * @param time duration in seconds
	 * @param dst distance in metres
	 * @param alt ascent in metres
	 * @param pulse average heart rate
	 * @param maxPulse maximum heart rate
	 * @param maxSpeed maximum speed in km/h
	 * @param lat latitude of the start
	 * @param lon longitude of the start
	 */
	public Lap(Calendar startTime, int time, int dst, int alt, int pulse, int maxPulse, double maxSpeed, double lat, double lon) {
		this.startTime = startTime;
		this.time = time;
		this.dst = dst;
		this.alt = alt;
		this.pulse = pulse;
		this.maxPulse = maxPulse;
		this.maxSpeed = maxSpeed;
		this.lat = lat;
		this.lon = lon;
	}

	/** @return duration in seconds */
	public int getTime() {
		return time;
	}

	/** @return distance in metres */
	public int getDst() {
		return dst;
	}

	/** @return ascent in metres */
	public int getAlt() {
		return alt;
	}

	/** @return average heart rate */
	public int getPulse() {
		return pulse;
	}

	/** @return maximum heart rate */
	public int getMaxPulse() {
		return maxPulse;
	}

	/** @return maximum speed in km/h */
	public double getMaxSpeed() {
		return maxSpeed;
	}
}
