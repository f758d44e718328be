package de.dalvatec.tour;

import java.util.Hashtable;

/**
 * BikePower class. This class calculates the approx power(in Watt) of a cyclist.
 * The formular is a very easy forward calculation of power needed against the 3 different resisting forces occurring in cycling: 
 * <ul>
 * <li>gravitation(climbing)
 * <li>airresist
 * <li>rolling resistance of the tires
 * </ul>
 * 
 * If recorded data of altitude, speed,temperature and time are not present or false this class is not suited.
 */
public class BikePower 
implements Cloneable{
    private static final double G_CONST 	   = 9.80665;
    private static final double RH0_CONST  = 1.293;
    private static final double P0_CONST   = 101325.0;
    private static final double EXP_COEFF  = -0.00012514185492227978;
    private static final double T0_CONST   = 273.15;
    private static final double RH0T02_CONST= 176.59147499999997;

    private double weight;      // calculate with mass of cyclist+bike (e.g. 70Kg+9Kg=79Kg)
    private double height;      // for determining airresistance necessary
    //
    private double CW_BIKE_COEFF  = 0.78;  // cw coefficient for the bicycle
    private double CWA_BIKE_COEFF = 0.108;	// cwa coefficient for the bicycle
    private double CR_BIKE_COEFF  = 0.0075; // crot coefficient for the bicycle and tires
    private double CM_BIKE_COEFF  = 1.03;   // cmot coefficient accounts other losses(e.g. in chain, wind,temperature,...) 
    private double SIN_BIKE_COEFF = 0.89;   // coefficient of the sin function in the formula
    //
    private double CWA_RIDER_COEFF;
    private double adipos;
    //
    private double climbPower = 0.0;
    private double rollResPower = 0.0;
    private double airResPower = 0.0;
    
    //------------------------------------------------------------------
    // --- Public methods --------------------------------------------
    //------------------------------------------------------------------
    
    /**
     * @see Object#clone()
     * 
     * @return new BikePower object. Clone of this one.
     */
    @Override
    public Object clone(){
        try {
            return (BikePower)super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return null;
    }

	/**
	 * set current weight(rider+bike)
	 *
	 * @param d
	 */
	public void setWeight(double d) {
	    weight = d;
	}
	
	/**
	 * set height of the rider(used for calculating the airdrag)
	 *
	 * @param d
	 */
	public void setHeight(double d) {
	    height = d;
	}
	
	/**
	 * set bike coefficients
	 * @param cw
	 * @param cwa
	 * @param cr
	 * @param cm
	 * @param sin
	 */
	public void setBike(final float cw, final float cwa, final float cr, final float cm, final float sin) {
		CW_BIKE_COEFF  = cw;
		CWA_BIKE_COEFF = cwa;
		CR_BIKE_COEFF  = cr;
		CM_BIKE_COEFF  = cm;
		SIN_BIKE_COEFF = sin;
	}
 
	/**
	 * set bike coefficients
	 * @param data
	 */
	public void setBike(final Hashtable<String, String> data) {
   		if (data.containsKey("cwCoeff")) {
   			CW_BIKE_COEFF = Double.parseDouble((String)data.get("cwCoeff"));
   		}
   		if (data.containsKey("cwaCoeff")) {
   			CWA_BIKE_COEFF = Double.parseDouble((String)data.get("cwaCoeff"));
   		}
   		if (data.containsKey("crCoeff")) {
   			CR_BIKE_COEFF = Double.parseDouble((String)data.get("crCoeff"));
   		}
   		if (data.containsKey("cmCoeff")) {
   			CM_BIKE_COEFF = Double.parseDouble((String)data.get("cmCoeff"));
   		}
   		if (data.containsKey("sinCoeff")) {
   			SIN_BIKE_COEFF = Double.parseDouble((String)data.get("sinCoeff"));
   		}
	  }
	
	public double getClimbPower() {
		return climbPower;
	}
	public double getRollResPower() {
		return rollResPower;
	}
	public double getAirResPower() {
		return airResPower;
	}
	
	
	/**
	 * Constructor with bike valuse
	 *
	 * @param data
	 * @param weight
	 * @param height
	 */
	public BikePower(final Hashtable<String, String> data, double weight, double height) {
	    this.weight = weight;
	    this.height = height;
   		if (data.containsKey("cwCoeff")) {
   			CW_BIKE_COEFF = Double.parseDouble((String)data.get("cwCoeff"));
   		}
   		if (data.containsKey("cwaCoeff")) {
   			CWA_BIKE_COEFF = Double.parseDouble((String)data.get("cwaCoeff"));
   		}
   		if (data.containsKey("crCoeff")) {
   			CR_BIKE_COEFF = Double.parseDouble((String)data.get("crCoeff"));
   		}
   		if (data.containsKey("cmCoeff")) {
   			CM_BIKE_COEFF = Double.parseDouble((String)data.get("cmCoeff"));
   		}
   		if (data.containsKey("sinCoeff")) {
   			SIN_BIKE_COEFF = Double.parseDouble((String)data.get("sinCoeff"));
   		}
	 }
	/**
     * Default constructor
	 */
	public BikePower() {
	}
	    
	
	/**
     * calculate needed forward power.
     * 
     * @param al - altitude
     * @param tmp - temperature
     * @param cad - cadence
     * @param dTime - delta time since last measurement
     * @param dDist - delta distance since last measurement
     * @param dAlt - delta altitude since last measurement
     * @return
     */
    public double calcPower(final int al, final int tmp, final int cad, double dTime, double dDist, double dAlt) {
    	double power;
    	double grad;
    	double speed;    	
    	
    	if ((dDist == 0) || (dAlt == 0)) {
    		grad = 0;
    	} else {
    		grad = (100*dAlt/(dDist/10))/1000; // slope
    	}
    	speed = dDist/dTime; // speed in m/s
    	
		// Formula is deviated as follows:
        // Sport = Sl + Sd + Sa
        // where 	Sport = Power needed by cyclist (Watt)
        //        	Sl    = Power to lift the body    
        //        	Sd    = Power for the contact to the street
        //
        //        	Sa    = Power for overcoming the airdrag
    	// 
    	// resulting formula listed below:
    	// Sport = cm*m*g*v*sin(arctg(grad)) + cm*m*g*v*cr*cos(arctg(grad)) + Sa

    	climbPower = CM_BIKE_COEFF * G_CONST * weight * dDist/dTime * Math.sin(Math.atan(grad));
    	rollResPower = CM_BIKE_COEFF * G_CONST * weight * dDist/dTime * CR_BIKE_COEFF * Math.cos(Math.atan(grad));
    	
    	// airresistance is messy to determine at this formula, many assumptions are made,(see below)
    	// as airresistance is rather unimportant when riding slowly this is perhaps no so bad. 
    	
    	// The drag coefficient depends on a complex rider body shape.
    	// It cannot be measured with present means. For comparing riders keep an eye on the adipositas index.
    	// It doesnt matter if fat guy ride a bike or if it is a strong muscle package,
    	// both have similar areas(front and back), so assume this AREA differs with the adipositas index
    	adipos = Math.sqrt(weight/(height*750));
    	
    	// if cadence is 0 (no signal) assume the rider pedals at 90 rpm
    	CWA_RIDER_COEFF = (1+0.002*(cad == 0 ? 90 : cad)) * CW_BIKE_COEFF * adipos * ((height - adipos)*SIN_BIKE_COEFF + adipos);
    	
    	//
    	// Air density depends on altitude
    	airResPower = CM_BIKE_COEFF * RH0T02_CONST * Math.exp(EXP_COEFF * al) * speed * speed * speed * (CWA_RIDER_COEFF+CWA_BIKE_COEFF) / (T0_CONST + tmp);
    	
    	// negative power can occur when riding a hard descent
    	power = climbPower + rollResPower + airResPower;
    	if (power < 0) {
    		power = 0;
    	}
    	return power;
    }
}
