/*
 * Holds profile, GPS track and text strings, empty by default; the copy constructor takes over all
 * three from another instance.
 */
package de.dalvatec.datamodel;

public class CollateralData {

	public CollateralData() {
        profile = "";
        gpstrack = "";
        text = "";
    }

    public CollateralData( CollateralData d) {
        profile = d.profile;
        gpstrack = d.gpstrack;
        text = d.text;        
    }


	public String profile, gpstrack, text;

}
