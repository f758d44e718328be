/*
 * Walks a list of tour entries in order and yields only those that pass an optional filter table
 * of string keys and values. hasMoreElements moves the shared index forward to the next matching
 * entry, and nextElement returns the entry at that index and then steps past it. Because
 * nextElement does no filtering itself, hasMoreElements must be called before each nextElement,
 * and setSelection before iterating.
 */
package de.dalvatec.datamodel;

import de.dalvatec.setting.Settings;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;

/**
 *
 * <b>class name:</b> TourEntryEnumeration<br><br>
 * <b>description:</b>
 *      <p>
 *      used for traversing list of tour objects<br>
 *      <br>
 *   
 */
class TourEntryEnumeration implements Enumeration<TourEntry>
{
   private int idx = 0;
   private final List<TourEntry> list;
   private final Settings settings;
   
   private Hashtable<String, String> selection = null;
   
   public TourEntryEnumeration(Object obj, Settings settings)
   {
   	// The cast is unchecked, so obj must be a List of TourEntry.
   	this.list = (List<TourEntry>) obj;
   	this.settings = settings;
   }
   
   public void setSelection(Hashtable<String, String> selection)
   {
      this.selection = selection;
   }
   
   /**
    * Needs idx below the list size, which hasMoreElements checks first. Stops with idx on the
    * first match so nextElement returns it; with no match, idx ends at the list size.
    */
   private boolean skipToNext()
   {
      do
      {
			if(matches(list.get(idx)))
			{
				return(true);
			}
      } while(++idx < list.size());
      return(false);
   }
   
   private boolean matches(TourEntry obj)
   {
      // A null or empty selection accepts every entry, and any key that is missing or empty adds
      // no test.
      if (selection == null || selection.size() == 0)
      {
      	return true;
      }
      
      String year = selection.get("year");
      if(year != null && year.length() > 0)
      {
			if(!year.equals(obj.getYear()))
			{
				return false;
			}
      }
      String activity = selection.get("activity");
      if(activity != null && activity.length() > 0)
      {
			if(!activity.equals(obj.activity))
			{
				return false;
			}
      }
      
      if(obj.category.size() > 0) //entries without category are not filtered by category
      {
	      String category = selection.get("category");
	      if(category != null && category.length() > 0)
	      {
	         // The category value is a comma-separated list and one shared category is enough,
	         // e.g. "ski,hike" accepts an entry tagged only "hike".
	         String[] categoryArr = category.split(",");
	         boolean containsOneOf = false;
	         for(int i = 0; i < categoryArr.length; i++)
	         {
	         	if(obj.category.contains(categoryArr[i]))
	         	{
	         		containsOneOf = true;
	         		break;
	         	}
	         }
	         if(!containsOneOf)
	         {
	            return false;
	         }
	      }
      }
      
      String area = selection.get("area");
      if(area != null && area.length() > 0)
      {
			if(!area.equals(obj.trainevent))
			{
				return false;
			}
      }
      String equipment = selection.get("equipment");
      if(equipment != null && equipment.length() > 0)
      {
			if(!equipment.equals(settings.getName(obj.equipment)))
			{
				return false;
			}
      }
      String equipmentRealname = selection.get("equipmentRealname");
      String equipmentActivity = selection.get("equipmentActivity");
      if(equipmentRealname != null && equipmentRealname.length() > 0)
      {
     		// When equipmentActivity is "true", the raw equipment value is compared; otherwise the
     		// name Settings gives for it is compared.
     		if(equipmentActivity != null && equipmentActivity.equals("true"))
      	{
         	if(!equipmentRealname.equals(obj.equipment))
         	{
         		return false;
         	}
       	}
      	else if(!equipmentRealname.equals(settings.getName(obj.equipment)))
      	{
      		return false;
      	}
      }
      String dst = selection.get("dst");
      if(dst != null && dst.length() > 0)
      {
         // dst and hm are minimums: a dst of "20" rejects an entry with dst 15.5. A value that is
         // not a number throws NumberFormatException.
         if(Float.parseFloat(dst) > obj.dst)
         {
         	return false;
         }
      }
      String hm = selection.get("hm");
      if(hm != null && hm.length() > 0)
      {
         if(Integer.parseInt(hm) > obj.hm)
         {
         	return false;
         }
      }
      String name = selection.get("name");
      if(name != null && name.length() > 0)
      {
         // Every space-separated token must occur somewhere in the name, upper-cased using the
         // user's language, so "ALP TOUR" needs both parts.
         String[] tokens = name.split(" ");
         for(int i = 0; i < tokens.length; i++)
         {
         	if(obj.name.toUpperCase(new Locale(settings.getUserLanguage())).indexOf(tokens[i]) < 0)
         	{
         		return false;
         	}
         }
      }
      return true;
   }
   
   @Override
   public boolean hasMoreElements()
   {
      if(idx < list.size())
		{
			if(skipToNext())
			{
				return(true);
			}
		}
      return false;
   }

   @Override
   public TourEntry nextElement()
   {
      if(idx >= list.size())
      {
      	throw new NoSuchElementException("Index " + idx + " >= " + list.size());
      }
      // Returns the entry at idx without testing it against the selection.
      return list.get(idx++);
   }

}
