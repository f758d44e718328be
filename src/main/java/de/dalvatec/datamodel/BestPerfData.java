/*
 * Holds running totals and best values for distance, height metres, time and speed as public
 * fields that other code fills in, and turns them into display strings. Most getters cut floats to
 * whole numbers with an int cast, so 123.9 km shows as "123", while getMaxSpeed keeps the
 * decimals. getMaxAvs chooses between a decimal form and a minutes:seconds form through formatAVS.
 */
package de.dalvatec.datamodel;

import de.dalvatec.util.Utils;

public class BestPerfData {

	public float kmInsg, kmMonth, kmYear, hmInsg, hmMonth, hmYear, kmWeek, hmWeek;
		
	// Maximalwerte 
	public float kmMax, hmMax, tmMax, maxAvs;
	public float maxTm, avKm, avHm, maxSpeed;
	public int maxMnt;
	
	private int maxKWt = 0;
	public float maxKmMon = 0, maxKmYear = 0;	// maximale Kilometer (Monats-,Jahressumme
	public int maxHmMon = 0, maxHmYear = 0;
	public int maxYkmOffs = 100, maxYhmOffs = 500, maxYtmOffs = 1000;
	public int maxHmKW = 0;						// maximale Höhenmeter Kalenderwoche
	public float maxKmKW = 0;						// maximale Km Kalenderwoche
	public int maxHF =0;

	public BestPerfData() {
		resetValues();
	}	
	
	/**
	 * Zeroes the totals and the single-ride maxima only. The week totals, the month, year and week
	 * maxima, the offsets and maxKWt keep their values.
	 */
	public void resetValues() {
		kmInsg = 0; kmMonth = 0; kmYear = 0;
		hmInsg = 0; hmMonth = 0; hmYear = 0;
		kmMax = 0; hmMax = 0; tmMax = 0; maxAvs = 0;
		maxTm=0; avKm = 0; avHm =0; maxSpeed = 0; maxMnt = 0;
		maxHF = 0;
	}
	
	public String getKmInsg() {
    	return String.valueOf((int)kmInsg);		
	}
	
	public String getKmYear() {
    	return String.valueOf((int)kmYear);			
	}

	public String getHmInsg() {
    	return String.valueOf((int)hmInsg);		
	}
	
	public String getHmYear() {
    	return String.valueOf((int)hmYear);			
	}
	
	public String getKmMonth() {
    	return String.valueOf((int)kmMonth);		
	}
	
	public String getHmMonth() {
    	return String.valueOf((int)hmMonth);			
	}
	
	public String getKmWeek() {
    	return String.valueOf((int)kmWeek);		
	}
	
	public String getHmWeek() {
    	return String.valueOf((int)hmWeek);			
	}	
		
	public String getKmMax() {
    	return String.valueOf((int)kmMax);				
	}

	public String getMaxKmYear() {
    	return String.valueOf((int)maxKmYear);			    	   
	}
	
	public String getMaxKmMonth() {
		return String.valueOf((int)maxKmMon);			
	}
	
	public String getMaxKmWeek() {
		return String.valueOf((int)maxKmKW);			
	}

	public String getHmMax() {
    	return String.valueOf((int)hmMax);				
	}

	public String getMaxHmYear() {
    	return String.valueOf(maxHmYear);	    	   
	}
	
	public String getMaxHmMonth() {
		return String.valueOf(maxHmMon);		
	}
	
	public String getMaxHmWeek() {
		return String.valueOf(maxHmKW);		
	}

	public String getAvKm() {
		return String.valueOf((int)avKm);				
	}
	
	public String getAvHm() {
	    return String.valueOf((int)avHm);								
	}
	
	public String getMaxTm() {
		return Utils.formatTmSec((int)maxTm);	
	}

	public String getMaxSpeed() {
		return String.valueOf(maxSpeed);
	}

	public String getMaxMnt() {
		return String.valueOf(maxMnt);				
	}
	
	public String getMaxHF() {
	    return String.valueOf(maxHF);	    	   		
	}

	public String getMaxAvs( int cycAs ) {
		return formatAVS( maxAvs, cycAs ); 
	}
	
    /**
     * With cycAs 0 the value is shown with one decimal. Otherwise the whole part is minutes and
     * the fractional part is read as hundredths of a minute, so 3.5 gives 50 hundredths, then 30
     * seconds, then "3:30".
     */
    public String formatAVS( float val, int cycAs ) {
        
        if( cycAs == 0 )
            return formatFloat( val );
        else {
            String ssStr;
            float avs2mm = val, avs2ss;
            // The added 0.001 stops a fraction like 0.05, which a float stores slightly below
            // that, from truncating to 4 instead of 5 hundredths. For 3.05 this gives 3 seconds
            // and, after padding, "3:03".
            avs2ss = ((avs2mm % (int)avs2mm) * 100) + 0.001f;
            avs2ss = (avs2ss * 60 ) / 100 ; 
            ssStr = String.valueOf( (int)avs2ss );
            String tmpStr = String.valueOf( (int)avs2mm )+":"; 
            if( ssStr.length() == 1 ) 
                tmpStr += "0";
            tmpStr += ssStr;
            return tmpStr;
        }
    }
        
    /**
     * Cuts rather than rounds to one decimal place: "12.38" becomes "12.3", and a string with at
     * most one digit after the dot comes back unchanged.
     */
    private String formatFloat( float val ) {
        String tmpStr = String.valueOf(val);
        int pos = tmpStr.indexOf(".");
        if( pos != -1 ) {
            if( pos+2 < tmpStr.length() )
                tmpStr = tmpStr.substring(0,pos+2);
        }
        return tmpStr;
    }

	public int getMaxKWt() {
		return maxKWt;
	}

	public void setMaxKWt(int maxKWt) {
		this.maxKWt = maxKWt;
	}


}
