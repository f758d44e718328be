package de.dalvatec.datamodel;

/**
 * Stellt einen einzelnen Eintrag aus der Planning dar.
 * 
 */
public class PlanningData
{
   /**  Datum im Format: dd.MM.yyyy */
   private String date;
   private String name;
   private String comment;
   private String gpstrack;
   private int day=0,month = 0,year=0;

   /**
    * Konstruktor
    */
   public PlanningData()
   {
      date = "";
      name = "";
      gpstrack = "";
      comment = "";
   }

   /**
    * Copy Konstruktor
    * 
    * @param  that  Quelle für Copy
    */
   public PlanningData(PlanningData that)
   {
      this.date = that.date;
      this.name = that.name;
      this.gpstrack = that.gpstrack;
      this.comment = that.comment;
   }

   /**
    * liefert Jahreszahl des PlannIng Datums aus
    * 
    * @return Jahreszahl
    */
   public String getYear()
   {
      return date.substring(date.lastIndexOf(".") + 1, date.length());
   }

   /**
    * liefert Jahreszahl des Tourendatum als int aus
    * 
    * @return Jahreszahl
    */
   public int getYearInt()
   {
      if (year == 0)
      {
         Integer i =  Integer.valueOf(getYear());
         year = i.intValue();
      }
      return year;
   }

   /**
    * liefert Monatszahl des Tourendatums aus
    * 
    * @return Monatszahl
    */
   public String getMonth()
   {
      return date
          .substring(date.indexOf(".") + 1, date.lastIndexOf("."));
   }

   /**
    * liefert Monatszahl des Tourendatums als int aus
    * 
    * @return Monatszahl
    */
   public int getMonthInt()
   {
      if (month == 0)
      {
         Integer i =  Integer.valueOf(getMonth());
         month = i.intValue();
      }
      return month;
   }

   /**
    * liefert Tageszahl des Tourendatums aus
    * 
    * @return Tageszahl
    */
   public String getDay()
   {
      return date.substring(0, date.indexOf("."));
   }

   /**
    * liefert Tageszahl des Tourendatums als int aus
    * 
    * @return Tageszahl
    */
   public int getDayInt()
   {
      if (day == 0)
      {
         Integer i =  Integer.valueOf(getDay());
         day = i.intValue();
      }
      return day;
   }

   /**
    * Liefert Datum im Format: dd.MM.yyyy
    * 
    * @param d Datum mit Punkt als Trennzeichen
    * @return String mit Datum
    */
   public String formatDate(String d)
   {
      if (d.length() == 10)
         return d;

      String day = d.substring(0, d.indexOf("."));
      String mon = d.substring(d.indexOf(".") + 1, d.lastIndexOf("."));
      String year = d.substring(d.lastIndexOf(".") + 1, d.length());

      // zweistellige Jahreszahlen: unter 40 -> 20xx, sonst 19xx
      if (day.length() == 1)
         day = "0" + day;
      if (mon.length() == 1)
         mon = "0" + mon;
      if (year.length() == 2)
      {
         if (Integer.parseInt(year) < 40)
            year = "20" + year;
         else
            year = "19" + year;
      }

      return day + "." + mon + "." + year;
   }

   /**
    * Liefert Namen des Eintrags
    * 
    * @return Name
    */
   public String getName()
   {
      return name;
   }

   /**
    * Setzt Namen des Eintrags
    * 
    * @param  newName      String mit Namen
    */
   public void setName(String newName)
   {
      this.name = newName;
   }

   /**
    * Liefert gpstrack des Eintrags zurück
    * 
    * @return gpstrack
    */
   public String getGpstrack()
   {
      return gpstrack;
   }

   /**
    * Setzt Gpstrack-Name
    * 
    * @param  newGpstrack Name als String
    */
   public void setGpstrack(String newGpstrack)
   {
      this.gpstrack = newGpstrack;
   }

   /**
    * Liefert Comment
    * 
    * @return Comment
    */
   public String getComment()
   {
      return comment;
   }

   /**
    * Setzt Comment
    * 
    * @param String comment
    */
   public void setComment(String comment)
   {
      this.comment = comment;
   }

   /**
    * Liefert Datum in Format dd.MM.yyyy
    * 
    * @return String mit Datum
    */
   public String getDate()
   {
      return date;
   }

   /**
    * Setzt Datum
    * 
    * @param String Datum im Format dd.MM.yyyy
    */
   public void setDate(String date)
   {
      this.date = date;
   }
}
