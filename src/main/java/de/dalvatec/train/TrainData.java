/*
 * Adds up per-area training values for one index, keeping a running total of the seven known
 * areas. Text values that are null, blank or not numeric count as 0, and values of 0 or below are
 * ignored. Names that are not known areas leave every field unchanged, because the total is added
 * and then taken back. get returns the total for unknown names. Distance, hm and tm build up
 * separately and are not in the total.
 */
package de.dalvatec.train;

public class TrainData {
	public int index = 0;
	public float total = 0;
	public float k0 = 0;
	public float ga1 = 0;
	public float ga2 = 0;
	public float wsa = 0;
	public float ka = 0;
	public float sk = 0;
	public float st = 0;
	public float dst = 0;
	public float hm = 0;
	public float tm = 0;

	public void set(String area, String value) {
		float fVal = 0;
		if (value != null) {
			value = value.trim();
			try {
				if (value.length() > 0) {
					fVal = Float.parseFloat(value);
				}
			} catch (Exception e) {
				fVal = 0;
			}
		}
		set(area, fVal);
	}

	public void set(String area, float value) {
		if (area != null) {
			area = area.trim();
			if (area.length() > 0 && value > 0) {
				total += value;
				if (area.equals("K0")) {
					k0 += value;
				} else if (area.equals("GA1")) {
					ga1 += value;
				} else if (area.equals("GA2")) {
					ga2 += value;
				} else if (area.equals("WSA")) {
					wsa += value;
				} else if (area.equals("KA")) {
					ka += value;
				} else if (area.equals("SK")) {
					sk += value;
				} else if (area.equals("ST")) {
					st += value;
				}
				else {
					total -= value;
				}
			}
		}
	}

	public float get(String area) {
		if (area != null) {
			area = area.trim();
			if (area.equals("K0")) {
				return k0;
			} else if (area.equals("GA1")) {
				return ga1;
			} else if (area.equals("GA2")) {
				return ga2;
			} else if (area.equals("WSA")) {
				return wsa;
			} else if (area.equals("KA")) {
				return ka;
			} else if (area.equals("SK")) {
				return sk;
			} else if (area.equals("ST")) {
				return st;
			}
			// Any unrecognized area name, including an empty one, reads as the total.
			return total;
		}
		return 0;
	}

	public void addDst(float value) {
		this.dst += value;
	}

	public void addHm(float value) {
		this.hm += value;
	}

	public void addTm(float value) {
		this.tm += value;
	}
}
