package de.dalvatec.datamodel;

import de.dalvatec.setting.Settings;
import de.dalvatec.tour.BikePower;
import de.dalvatec.util.EquipData;

import java.util.Hashtable;

/**
 * Berechnet alle Werte aus Tourdata
 * 
 */
public class PowerCalc
{
   public double km, hm, sec;
   public double avs, avsStg, Kcal, KJ;

   public double powerStg, powerGes, powerKg, powerAir, powerRoll, gewBiker;

   public int alt, cadence, temp;
   private Hashtable data;  
   private final int CADENCE = 90 ;
   private Settings settings = null;

   /**
    * Default Konstruktor
    * 
    * @param set Settings
    */
   public PowerCalc(Settings set)
   {
      km = 0;
      hm = 0;
      sec = 0;
      cadence = 0;
      temp = 0;
      alt = 0;
      KJ = 0;
      Kcal = 0;
      avs = 0;
      avsStg = 0;
      gewBiker = 0;
      powerRoll = 0;
      powerAir = 0;
      powerKg = 0;
      powerGes = 0;
      powerStg = 0;
      this.data = new EquipData("Default").getData();
      this.settings = set;
   }
   
   /**
    * Konstruktor
    * 
    * @param te Reference auf Tourdaten
    * @param equip Reference auf Equipmentdaten
    * @param set Settings
    */
   public PowerCalc(TourEntry te, EquipData equip, Settings set)
   {
      if(equip == null)
         equip = new EquipData("Default");
      this.data = equip.getData();
      this.settings = set;

      km = te.dst;
      hm = te.hm;
      sec = te.getTmSecValue();
      // Kadenz: wenn kein Wert verfügbar Mittelwert annehmen
      cadence = te.avcc; 
      if (cadence <= 0)
         cadence = CADENCE;

      temp = te.temp;
      alt = te.starthm;
      if (alt <= 0)
         alt = te.maxhm;
      gewBiker = te.weight;
   }
   
   /**
    * Konstruktor
    * 
    * @param te Reference auf Tourdaten
    * @param equip Reference auf Equipmentdaten
    */
   public PowerCalc(TourEntry te, EquipData equip)
   {
      // Settings stay null here, so calc() uses the default height of 180.
      if(equip == null)
         equip = new EquipData("Default");
      this.data = equip.getData();

      km = te.dst;
      hm = te.hm;
      sec = te.getTmSecValue();
      // Kadenz: wenn kein Wert verfügbar Mittelwert annehmen
      cadence = te.avcc; 
      if (cadence <= 0)
         cadence = CADENCE;

      temp = te.temp;
      alt = te.starthm;
      if (alt <= 0)
         alt = te.maxhm;
      gewBiker = te.weight;
   }

   /**
    * Konstruktor
    * 
    * @param entry Reference auf Entry
    * @param equip Reference auf Equipmentdaten
    * @param set Settings
    */
   public PowerCalc(Hashtable<String,Object> entry, EquipData equip, Settings set)
   {
      if(equip == null)
         equip = new EquipData("Default");
      this.data = equip.getData();
      this.settings = set;

      // Werte holen
      km = ((Float) entry.get("dst")).floatValue();
      hm = ((Integer) entry.get("hm")).intValue();
      sec = ((Float) entry.get("time")).floatValue();
      // Kadenz: wenn kein Wert verfügbar Mittelwert annehmen
      cadence = ((Integer) entry.get("avcc")).intValue();
      if (cadence <= 0)
         cadence = CADENCE;

      temp = ((Integer) entry.get("temp")).intValue();
      alt = ((Integer) entry.get("starthm")).intValue();
      if (alt <= 0)
         alt = ((Integer) entry.get("maxhm")).intValue();
      gewBiker = ((Float) entry.get("weight")).floatValue();
   }
   
   /**
    * Berechnung aller relevanten Werte aus den Touren und 
    * den Equipmentdaten 
    */
   public void calc()
   {
      double gewEquip = 12;
      double bikerHeight = 180;
      
      if(data.containsKey("weight"))
         gewEquip = Double.parseDouble(data.get("weight").toString());
      if(settings != null)
         bikerHeight = settings.getBikerHeight();

      // Werte für Energieberechnung initialisieren
      BikePower actPow = new BikePower(data, // Bike, Rider and Enviroment Data
         // Gewicht aktuell
         (gewBiker + gewEquip),
         // Bikerheight
         bikerHeight / 100);

      powerGes = actPow.calcPower(alt, temp, cadence, sec,
         (km * 1000), hm);
      powerStg = actPow.getClimbPower();
      powerRoll = actPow.getRollResPower();
      powerAir = actPow.getAirResPower();
      // powerGes times sec gives energy in joules, which is divided by 4186.8 joules per kcal and
      // then by 0.23. For example, 200 W over 3600 s gives about 172 kcal before the 0.23 step and
      // 748 kcal after it.
      Kcal = (powerGes * sec) / 4186.8f / 0.23f;
      // KJ is derived from Kcal, so it keeps the 0.23 factor: 748 kcal become about 3130 kJ.
      KJ = Kcal * 4.1868f;

      // A gewBiker of 0 gives Infinity or NaN here rather than an exception.
      powerKg = powerGes / gewBiker; // auf das Gewicht bezogen
      // With hm 1000 and km 50 this gives 100000 / 25 / 1000 = 4, while a km of 0 gives Infinity.
      avsStg = (double) (hm * 100) / (km / 2) / 1000; // Steigungsmittelwert
   }
}
