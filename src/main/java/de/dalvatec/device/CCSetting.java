package de.dalvatec.device;

/**
 * The CCSetting provides a wrapper for all different settings made for cycle computer
 * @see de.dalvatec.tour.Tour
 */
public class CCSetting implements Cloneable {
    public String   key;     //Setting key to enumerated CC setting
    public int      valueInt;   //Integer value of the setting
    public String   valueStr;   //String value of the setting
    public String   unit;    //Unit of this setting

    /**
      * Creates a new instance of CCSetting
      * @param  key   Always English as identifier for HashMap
      * @param  valueInt  Value of this setting (SI base unit-related)
      * @param  valueStr  String value of this setting (SI base unit-related)
      * @param  unit  Unit of this setting
      */
    public CCSetting(String key, int valueInt, String valueStr, String unit) {
        this.key = key;
        this.valueInt = valueInt;
        this.valueStr = valueStr;
        this.unit = unit;
    } //end of Constructor

    public Object clone() {
       try {
          return super.clone();
       }
       catch (CloneNotSupportedException e) {}
       return null;
    } //end of clone()

   /**
   *   Returns a text representation of this setting
   *   @return String   Key, values and unit of this setting
   */
   @Override
    public String toString() {
        String strTmp = "key: " + key + " valueInt: " + valueInt + "   valueStr: " + valueStr + " unit: " + unit;
        return strTmp ;
   }
} //End of class CCSetting
