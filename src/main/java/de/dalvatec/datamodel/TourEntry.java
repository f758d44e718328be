/*
 * Holds one bike tour record and converts it to and from one semicolon-separated text line. The
 * String constructor reads fields by position and out(BufferedWriter) writes them in the same
 * order, so the two must change together. The static fields settings, bikerWeight, mainactivity
 * and persidCount are shared by all instances, and settings must be set before out(writer) is
 * called. The date is split at dots into day, month and year, and tm is split at colons into
 * hours, minutes and seconds; averages, equality and sorting are built on these two fields.
 */
package de.dalvatec.datamodel;

import de.dalvatec.setting.Settings;
import de.dalvatec.util.Utils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.StringTokenizer;

/**
 *
 * <b>class name:</b> TourEntry<br><br><b>description:</b>
 *      <p>
 *      Model for bike tour data<br>
 *      <br>
 *   
 */
public class TourEntry implements Comparable<TourEntry>
{
   /** The settings object providing the data directory */
   public static Settings settings;
   
   // numeric resolution
   static final float DST_OFFS = 5;
   static final int HM_OFFS = 10;
   static final int TM_OFFS = 119;
   
   /**
    * persistent() hands out this value and then increments it; it starts at 1 so that a persid of
    * 0 can mean no id has been assigned yet.
    */
   public static int persidCount = 1;  //counter for the next persistent entry id
   public int persid = 0;
   /**
    * Read from field 23 and written back unchanged by out, so it survives a save and reload.
    */
   public int changeid = 1;           //change id (not unique) to allow persistent reads and writes entries
   
   //grunddaten
   public static float bikerWeight = 0;
   /**
    * The starttime default matters because compareTo orders same-day entries by it and isEqual
    * compares it.
    */
   public String name = "", date = "", starttime = "08:00", tm = "";
   /**
    * weight takes bikerWeight when the object is built, so bikerWeight must be set before entries
    * are created, and later changes to it do not touch existing entries.
    */
   public float dst = 0, maxSpeed = 0, weight = bikerWeight, avPower = 0;
   public int maxhm = 0, hm = 0, heartrate = 0;
   public String equipment = "", trainevent = "";
   public int starthm = 0, avcc = 0, temp = 18, maxheartrate = 0, minheartrate = 0, recoveryPulse = 0;
   public String profile = "", gpstrack = "", text = "";
   public String colKey = "";
	
	//additional data
   public static String mainactivity = "";
   public static String maincategory = "";
   /**
    * Like weight, activity copies the static default once, at construction.
    */
   public String activity = mainactivity;
   public List<String> category = new ArrayList<String>();
   private String comment = "";
   
   //optimizing
   private int year = 0, month = 0, day = 0;

   /** Class constructor */
   public TourEntry()
   {
		persid = 0;
   } // constructor

   /**
    * copy constructor
    * @param argEntry TourEntry
    */
   public TourEntry(TourEntry argEntry)
   {
      persid = argEntry.persid;
      changeid = argEntry.changeid;
      name = argEntry.name;
      // Semicolons become commas because the semicolon separates fields in the line format, and
      // one inside the name would shift every later field on reading.
      name = name.replace ( ';' , ',' );
      date = argEntry.date;
      starttime = argEntry.starttime;
      tm = argEntry.tm;
      dst = argEntry.dst;
      maxSpeed = argEntry.maxSpeed;
      weight = argEntry.weight;
      maxhm = argEntry.maxhm;
      hm = argEntry.hm;
      heartrate = argEntry.heartrate;
      equipment = argEntry.equipment;
      trainevent = argEntry.trainevent;
      avcc = argEntry.avcc;
      temp = argEntry.temp;
      maxheartrate = argEntry.maxheartrate;
      minheartrate = argEntry.minheartrate;
      recoveryPulse = argEntry.recoveryPulse;
      avPower = argEntry.avPower;
      starthm = argEntry.starthm;
      profile = argEntry.profile;
      gpstrack = argEntry.gpstrack;
      text = argEntry.text;
      colKey = argEntry.colKey;
      activity = argEntry.activity;
      
      // Blank categories are dropped, and the copy fills its own new list instead of sharing the
      // source's list.
      for(String str : argEntry.category)
      {
    		  if(str.trim().length() > 0)
    		  {
    			  category.add(str);
    		  }
      }
      
      // The cached date parts are copied along with date, so they stay consistent with it.
      year = argEntry.year;
		month = argEntry.month;
		day = argEntry.day;
		comment = argEntry.comment;
   } // constructor

   /**
    * constructor initializing ctour object from input line
    * @param argLine String line with input data
    */
   public TourEntry(String argLine)
   {
      // StringTokenizer skips empty tokens, so two adjacent semicolons yield no token and every
      // later field would move one position left; out writes a space for empty text fields for
      // this reason.
      StringTokenizer strTok = new StringTokenizer ( argLine, ";");
      
      int num = 0;
      // -- read one tour entry --
      while ( strTok.hasMoreTokens ( ) )
      {
      	try
      	{
            // num is incremented before the token is parsed, and nextToken is called before
            // parsing, so a bad value still uses up its position. Example: "x" in field 4 leaves
            // hm at 0, and the next token is still read as field 5.
            switch ( num++ )
            {
               case 0:
               	date = strTok.nextToken ( );
                  break;
                  
               case 1:
               	name = strTok.nextToken ( );
                  break;
                  
               case 2:
               	tm = strTok.nextToken ( );
                  break;
                  
               case 3:
               	dst = (float) Float.parseFloat ( strTok.nextToken ( ) );
                  break;
                  
               case 4:
               	hm = Integer.parseInt ( strTok.nextToken ( ) );
                  break;
                  
               case 5:
               	maxhm = Integer.parseInt ( strTok.nextToken ( ) );
                  break;
                  
               case 6:
                  maxSpeed = (float) Float.parseFloat ( strTok.nextToken ( ) );
                  break;
                  
               case 7:
                  heartrate = Integer.parseInt ( strTok.nextToken ( ) );
                  break;
                  
               case 8:
            	   equipment = strTok.nextToken ( ).trim();
                  break;
                  
               case 9:
            	   trainevent= strTok.nextToken ( ).trim();
                  break;
                  
               case 10:
                  starthm = Integer.parseInt ( strTok.nextToken ( ) );
                  break;
                  
               case 11:
                  avcc = Integer.parseInt ( strTok.nextToken ( ) );
                  break;
                  
               case 12:
                  temp = Integer.parseInt ( strTok.nextToken ( ) );
                  break;
                  
               case 13:
                  maxheartrate = Integer.parseInt ( strTok.nextToken ( ) );
                  break;
                  
               case 14:
                  colKey = strTok.nextToken ( );
                  break;
                  
               case 15:
                  starttime = strTok.nextToken ( );
                  break;
                  
               case 16:
                  activity = strTok.nextToken ( );
                  break;
                  
               case 17:
                  // The category field is comma-joined; the single space that out writes for an
                  // empty list trims to nothing and adds no category.
                  String[] myCategories = strTok.nextToken ( ).split(",");
                  for(int i = 0; i < myCategories.length; i++)
                  {
                		  if(myCategories[i].trim().length() > 0)
                		  {
                			  category.add(myCategories[i]);
                		  }
                  }
                  break;
                  
               case 18:
                  weight = (float) Float.parseFloat ( strTok.nextToken ( ) );
                  break;
                  
               case 19:
                	  minheartrate = Integer.parseInt ( strTok.nextToken ( ) );
                 break;
                 
               case 20:
                 avPower = (float) Float.parseFloat( strTok.nextToken ( ) );
                 break;
                 
               case 21:
                 recoveryPulse = Integer.parseInt ( strTok.nextToken ( ) );
                 break;
                 
               case 22:
                  // initString removes the single quotes that setString puts around the comment
                  // when writing.
                  comment = initString(strTok.nextToken ( ));
                  break;
                  
               case 23:
                  changeid = Integer.parseInt(strTok.nextToken ( ));
                  break;
                  
               case 24:
                  profile = initString(Utils.extractUniversalAddress( strTok.nextToken ( )));
                  break;
                  
               case 25:
                  gpstrack = initString(Utils.extractUniversalAddress( strTok.nextToken ( )));
                  break;
                  
               case 26:
                  text = initString(Utils.extractUniversalAddress( strTok.nextToken ( )));
                  break;
                  
               // Tokens after field 26 are printed and ignored.
               default:
                  System.err.println ( "read error: " + strTok.nextToken ( ) );
      	  	   break;
      	  }
	     }
        catch(Exception e)
        {
        	    // After a failed field the loop goes on with the next token, so one bad value does
        	    // not stop the rest of the line from being read.
        	    System.err.println("\nread error: " + e.getMessage());
			 System.err.println("skip: " + this.name);
        }
     } 	// while strTok
   } // constructor

   /**
    * <b>persistent</b><br>
    * <p>
    * <b>description: </b> assigns a persistent id if none is set yet
    * </p>
    */
   public void persistent ()
   {
      // Only an entry without an id gets one, so repeated calls keep the first id; copies made
      // with the copy constructor share the source's persid.
      if(persid == 0)
      	persid = persidCount++;
   } // persistent

   /**
    * writes this object as one semicolon separated line to the given writer
    * @param writer 
    * @return int 0 on success, -1 on write error
    */
   public int out (BufferedWriter writer)
   {
      try
      {
         // Replacing semicolons here also changes the name and comment fields of this object, not
         // just the written text.
         if(name.indexOf(';') > 0)
            name = name.replaceAll(";", ",");
         if(comment.indexOf(';') > 0)
            comment = comment.replaceAll(";", ",");
         // The write order must match the constructor's switch cases 0 to 26.
         writer.write(Utils.formatDate(date));
         writer.write(";");
         writer.write(name);
         writer.write(";");
         writer.write(Utils.formatTm(tm));
         writer.write(";");
         writer.write(String.valueOf(dst));
         writer.write(";");
         writer.write(String.valueOf(hm));
         writer.write(";");
         writer.write(String.valueOf(maxhm));
         writer.write(";");
         writer.write(String.valueOf(maxSpeed));
         writer.write(";");
         writer.write(String.valueOf(heartrate));
         writer.write(";");
         // A space instead of an empty field keeps the reader's positions aligned, and the reader
         // trims it back to an empty string.
         writer.write(equipment.length() > 0 ? equipment : " "); //space required to avoid Exception
         writer.write(";");
         writer.write(trainevent.length() > 0 ? trainevent : " "); //space required to avoid Exception
         writer.write(";");
         writer.write(String.valueOf(starthm));
         writer.write(";");
         writer.write(String.valueOf(avcc));
         writer.write(";");
         writer.write(String.valueOf(temp));
         writer.write(";");
         writer.write(String.valueOf(maxheartrate));
         writer.write(";");
         if (colKey != null && colKey.length ( ) > 0)
         	writer.write(colKey);
         else
         	writer.write(" "); //space required to avoid Exception
         writer.write(";");
         writer.write(starttime);
         writer.write(";");
         writer.write(activity);
         writer.write(";");
         // isFirst puts a comma only between categories, and if it is still true after the loop
         // the list was empty.
         boolean isFirst = true;
         for(String str : category)
         {
        	   if(isFirst)
        	   {
        		   isFirst = false;
        	   }
        	   else
        	   {
        		   writer.write(",");
        	   }
        	   writer.write(str);
         }
         if(isFirst)
         {
        	   writer.write(" "); //space required to avoid Exception
         }
         writer.write(";");
         writer.write(String.valueOf(weight));
         writer.write(";");
         writer.write(String.valueOf(minheartrate));
         writer.write(";");
         writer.write(String.valueOf(avPower));
         writer.write(";");
         writer.write(String.valueOf(recoveryPulse));
         writer.write(";");
         writer.write(setString(comment));
         writer.write(";");
         writer.write(String.valueOf(changeid));
         writer.write(";");
         // settings must be non-null here; paths are written relative to the data directory and
         // quoted.
         writer.write(setString(getRelPathName (profile, settings.getDataDirectory())));
         writer.write(";");
         writer.write(setString(getRelPathName (gpstrack, settings.getDataDirectory())));
         writer.write(";");
         writer.write(setString(getRelPathName (text, settings.getDataDirectory())));
      } //try
      catch(IOException e)
      {
   		return (-1);
      } //catch
      return(0);
   } // out
   
   /**
    * Wraps text in single quotes; initString reverses this when reading.
    */
   private String setString(String text)
   {
  	   return "'" + text + "'";
   }
   
   /**
    * A value of two characters or fewer becomes empty, so the empty quoted value "''" reads back
    * as "". A longer value starting with a quote loses its first and last characters: "'abc'"
    * becomes "abc". Any other value is returned unchanged.
    */
   private String initString(String text)
   {
  	   int len = text.length();
  	   if(len > 2)
  	   {
  		   if(text.charAt(0) == '\'')
  		   {
  			   return(text.substring(1, len - 1));
  		   }
  		   else
  		   {
  			   return(text);
  		   }
  	   }
  	   return(new String());
   }
   
   /**
    * Strips the data directory prefix from a path. Example: with path "/data" and name
    * "/data/tracks/a.gpx", result is "tracks/a.gpx", because one more character after the prefix,
    * the separator, is skipped. A name that does not contain path, or is no longer than path, is
    * returned unchanged.
    */
   public String getRelPathName (String name, String userdir)
   {
      String path = Utils.extractUniversalAddress(userdir);
      // A userdir ending in a dot loses its last two characters, so "/data/." gives "/data".
      if(userdir.lastIndexOf(".") == (userdir.length() - 1))
      {
    	 path = userdir.substring(0, userdir.length() - 2);
      }
      if(name == null)
      	return "";
      String result = name;
	   int pos = name.indexOf(path);
	   if((pos >= 0) && (path.length() < name.length()))
	   {
	      result = name.substring(path.length() + 1, name.length());
	   }
	   return result;
   }
   
   /**
    * showes contents of this object on standard out device<br>
    * may used for debugging
    * @return int
    */
   public int out ()
   {
      System.out.println ( "Tour vom " + date + " TM=" + tm + " DST=" + dst + " HM=" + hm );
      return ( 0 );
   } // out
   
   public String getName()
   {
      return(this.name);
   }
   
   public String getYear()
   {
      // Returns the text after the last dot, for example "2010" from "12.05.2010".
      return(this.date.substring(date.lastIndexOf(".") + 1, date.length()));
   }
   
   public int getYearInt()
   {
   	try
   	{
			// Zero marks the year as not yet computed; an unparsable year is stored as 1970 and
			// cached like a real one.
			if(year == 0)
			{
				Integer i = new Integer(getYear());
				year = i.intValue();
			}
   	}
   	catch(NumberFormatException n)
   	{
   		year = 1970;
   	}
      return(year);
   }
   
   public String getMonth()
   {
      return(this.date.substring(date.indexOf(".") + 1, date.lastIndexOf(".")));
   }
   
   public int getMonthInt()
   {
		// Unlike the year, a bad month is not caught, so a NumberFormatException reaches the
		// caller. Example: "12.05.2010" gives "05" and then 5.
		if(month == 0)
		{
	      Integer i =  new Integer(getMonth());
	      month = i.intValue();
		}
      return(month);
   }
   
   public String getDay()
   {
      return(this.date.substring(0, date.indexOf(".")));
   }
   
   public int getDayInt()
   {
		// Same caching as the month, and a bad day also throws to the caller.
		if(day == 0)
		{
		   Integer i =  new Integer(getDay());
		   day = i.intValue();
		}
      return(day);
   }
   
   public String getDate()
   {
      return(this.date);
   }
   
   public float getTmSecValue()
   {
   	// Converts "h:m:s" to seconds: "1:30:15" gives 3600 + 1800 + 15 = 5415. Without any colon the
   	// result is 0; a single colon leaves an empty minutes part, which makes parseFloat throw.
   	int fp = tm.indexOf(":");
   	int lp = tm.lastIndexOf(":");
   	if(fp >= 0 && lp >= 0)
   	{
	      float fh = Float.parseFloat(tm.substring(0, fp));
	      float fm = Float.parseFloat(tm.substring(fp + 1, lp));
	      float fs = Float.parseFloat(tm.substring(lp + 1, tm.length()));
	      return(fh * 3600 + fm * 60 + fs);
   	}
   	return 0;
   }
   
   public void setTmSecValue(float s)
   {
      // Splits seconds back into parts, truncating each one: 5415 gives 1 hour, 1815 / 60 = 30
      // minutes and 1815 % 60 = 15 seconds, so "1:30:15" is passed to Utils.formatTm.
      float fh = s / 3600;
      float fm = (s % 3600) / 60;
      float fs = (s % 3600) % 60;
      tm = Utils.formatTm(String.valueOf((int)fh) + ":" + String.valueOf((int)fm) + ":" + String.valueOf((int)fs));
   }
   
   public float getTmValue()
   {
   	// Returns whole minutes and ignores the seconds: "1:30:15" gives 90. At least one colon is
   	// required, otherwise substring throws.
   	int fp = tm.indexOf(":");
   	int lp = tm.lastIndexOf(":");
      float fh = Float.parseFloat(tm.substring(0, fp));
      float fm = Float.parseFloat(tm.substring(fp + 1, lp));
      return(fh * 60 + fm);
   }
   
   public String getTm()
   {
   	return tm;
   }
   
   public String getHm()
   {
   	return String.valueOf(hm);
   }
   
   public String getDst()
   {
   	return String.valueOf(dst);
   }
   
   public String getMaxSpeed()
   {
   	return String.valueOf(maxSpeed);
   }
   
   public String getWeight()
   {
   	return String.valueOf(weight);
   }
   
   public String getMaxhm()
   {
   	return String.valueOf(maxhm);
   }  
   
   public String getEquipment()
   {
   	return equipment;
   }
   
   public String getTrainevent()
   {
   	return trainevent;
   }
   
   public String getHeartrate()
   {
   	return String.valueOf(heartrate);
   }
   
   public float getAVS()
   {
   	// Distance per hour: dst 45 over 5415 seconds gives about 29.92. Zero time divides by zero in
   	// float arithmetic and gives Infinity or NaN instead of throwing.
   	return(dst / getTmSecValue() * 3600);
   }
   
   public float getAVS2()
   {
   	if(dst > 0)
   	{
   		// Minutes per unit of distance, guarded against zero distance: 5415 / 60 / 45 is about
   		// 2.005.
   		return (getTmSecValue() / 60 / dst);
   	}
   	return 0;
   }
   
   /**
    * @return the comment
    */
   public String getComment()
   {
      return comment;
   }

   /**
    * @param comment the comment to set
    */
   public void setComment(String comment)
   {
      this.comment = comment;
   }
   
   public String getAVSStr()
   {
   	String tmpStr = String.valueOf(this.getAVS());
   	int pos = tmpStr.indexOf(".");
   	// Cuts the text after one decimal digit, without rounding: "29.916..." becomes "29.9".
   	if(pos != -1 && pos + 2 < tmpStr.length())
   	{
   		tmpStr = tmpStr.substring (0, pos + 2);
   	}
   	return(tmpStr);
   }
   
   public String getAVS2Str()
   {
   	double avs2mm = this.getAVS2();
   	// Takes the fractional minutes, scales them to hundredths and converts them to seconds; the
   	// small 0.001 offsets float error before truncation. Example: 2.5 gives 0.5, then 50.001, then
   	// 30.0006, so the result is "2:30"; 2.05 gives 3 seconds, padded to "2:03".
   	double avs2ss = avs2mm % (int)avs2mm * 100 + 0.001;
   	avs2ss = (avs2ss * 60) / 100;
   	String ssStr = String.valueOf((int)avs2ss);
   	String tmpStr = String.valueOf((int)avs2mm) + ":";
   	if(ssStr.length() == 1) tmpStr += "0";
   	tmpStr += ssStr;
   	return(tmpStr);
   }
   
   /* = overridden ===============================================================================  */
   
   /**
    * <b>equals</b><br>
    * <p>
    * <b>description: </b> equals identitiy of two objects
    * </p>
    * @param object
    * @return boolean
    */
   public boolean equals ( Object object)
   {
      boolean sameSame = false;
      
      if ((object != null) && (object instanceof TourEntry))
      {
         // Equality is delegated to isEqual, so it depends only on the fields compared there.
         sameSame = isEqual((TourEntry)object);
      }
      return ( sameSame );
   } // equals
   
   public boolean isEqual(TourEntry e)
   {
	   // Two entries are equal when date, starttime, distance and duration in seconds match, even
	   // if names or other data differ. getTmSecValue may throw for a malformed tm.
	   if(date.equals(e.date) && starttime.equals(e.starttime) && dst == e.dst
         && getTmSecValue() == e.getTmSecValue())
	   {
	     	return true;
	   }
	   return false;
   }
   
   /**
    * True when the absolute difference is strictly below offs: 10 and 14 with offs 5 gives true,
    * but 10 and 15 gives false.
    */
   private static boolean isNear (float f1, float f2, float offs)
   {
      float tmp;
      if(f1 > f2)
      {
         tmp = f1 - f2;
      }
      else
      {
         tmp = f2 - f1;
         
      }
      if(tmp < offs)
      {
     		return true;
      }
      return false;
   }
   
   /**
    * @see java.lang.Comparable#compareTo(java.lang.Object) 
    */
   public int compareTo(TourEntry e)
   {
      if(date.equals(e.date))
      {
           // Start times are compared as strings, so they must be zero-padded: "9:00" sorts after
           // "10:00".
           return starttime.compareTo(e.starttime);
      }
      String[] strarr1 = date.split("\\.");
      String[] strarr2 = e.date.split("\\.");
      if(strarr1 != null && strarr1.length == 3 && strarr2 != null && strarr2.length == 3)
      {
         // Rebuilds each date as year, month and day: "12.05.2010" becomes "20100512". The string
         // order matches date order only when the parts have fixed widths. Dates without exactly
         // three parts compare as 0.
         String str1 = strarr1[2] + strarr1[1] + strarr1[0];
         String str2 = strarr2[2] + strarr2[1] + strarr2[0];
         return str1.compareTo(str2);
      }
      return 0;
   }
   
   /**
    * Lets date order be passed where a Comparator is required, such as when sorting a list.
    */
   public static class DateComparator implements Comparator<TourEntry>
   {
      @Override
      public int compare(TourEntry e1, TourEntry e2)
      {
      	return(e1.compareTo(e2));
      }
   }
   
   public static class TypeComparator implements Comparator<TourEntry>
   {
      public int compare(TourEntry e1, TourEntry e2)
      {
      	// Orders by activity with case-sensitive String.compareTo, so capitalized names sort
      	// before lowercase ones.
      	return(e1.activity.compareTo(e2.activity));
      }
   }

} // class TourEntry
