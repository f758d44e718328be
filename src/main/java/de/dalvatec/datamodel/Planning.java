/*
 * Loads planning entries from a semicolon-separated file or an http URL into a list of
 * PlanningData, and writes that list back to the same path. The constructor sets the shared static
 * Localizer and Settings, builds the path from the data directory, then reads at once, so
 * readPlanning and savePlanning rely on a constructor having run first. Reading a missing file
 * falls through to savePlanning, which writes the current entries and so creates the file. Any
 * other read or write error is reported in an error dialog rather than thrown.
 */
package de.dalvatec.datamodel;

import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.util.Trace;
import de.dalvatec.util.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Repräsentiert das Planning samt seinen Daten.
 * 
 */
public class Planning
{
   /** Format dd.MM.yyyy;name;beschreibung;gpsdateiname */
   private String planning;
   /**
    * readPlanning appends to this list without clearing it, so each call adds the file's lines
    * again.
    */
   public Vector<PlanningData> entries;
   /**
    * Static, so every new Planning replaces the Localizer and Settings used by all instances.
    */
   private static Localizer local;
   private static Settings settings;

   /**
    * Konstruktor    
    * 
    * @param  res      Resource Objekt
    * @param  set      Settings Objekt
    */
   public Planning(Localizer res, Settings set)
   {
      local = res;
      Planning.settings = set;
      planning = settings.getDataDirectory() + File.separator
         + local.getBundleStr("planningfile");
      entries = new Vector<PlanningData>();
      readPlanning();
   }

   /**
    * liest die Planning rein
    */
   public void readPlanning()
   {
      //Format dd.MM.yyyy;name;beschreibung;gpsdateiname
      try
      {
         BufferedReader br;
         // Only an "http:" prefix is read through a URL connection; any other path is opened as a
         // local file.
         if (planning.startsWith("http:"))
         {
            URL url = new URL(planning);
            URLConnection conn = url.openConnection();
            br = new BufferedReader(new InputStreamReader(
               conn.getInputStream()));
         }
         else
         {
            // A missing file raises FileNotFoundException, caught below to write the current
            // entries and create the file.
            FileInputStream source = new FileInputStream(planning);
            br = new BufferedReader(new InputStreamReader(source));
         }

         String str = null;
         while ((str = br.readLine()) != null)
         {
            PlanningData pla = new PlanningData();
            // StringTokenizer skips empty fields, so in "d;;c" the c would land in the name;
            // savePlanning writes " " for empty fields to keep the columns in place.
            StringTokenizer strTok = new StringTokenizer(str, ";");
            if (strTok.hasMoreTokens())
               pla.setDate(strTok.nextToken());
            if (strTok.hasMoreTokens())
               pla.setName(strTok.nextToken().trim());
            if (strTok.hasMoreTokens())
               pla.setComment(strTok.nextToken().trim());
            if (strTok.hasMoreTokens())
            {
               String name = strTok.nextToken().trim();
               // Names of two characters or fewer, such as a trimmed " " placeholder, are stored
               // as they are; longer ones are resolved against the data directory.
               if (name.length() > 2)
                  pla.setGpstrack(Utils.buildAbsolutePath(settings.getDataDirectory(), name));
               else
                  pla.setGpstrack(name);
            }
            entries.addElement(pla);
         }
         br.close();
      }
      catch (FileNotFoundException f)
      {
         //Fileerzeugen
         savePlanning();
      }
      catch (Exception e)
      {
         JOptionPane.showMessageDialog(null, local.getBundleStr("errorRead")
            + ": " + planning, "Error", JOptionPane.ERROR_MESSAGE);
      }
   }

   /**
    * Schreibt aktuelle Daten ins Planungsfile
    */
   public void savePlanning()
   {
      int traceEntry = Trace.entry(3, "Planning.savePlanning()", "");
      BufferedWriter out = null;
      try
      {
         FileOutputStream dest = new FileOutputStream(planning);
         out = new BufferedWriter(new OutputStreamWriter(dest));
         Enumeration<PlanningData> e = entries.elements();
         while (e.hasMoreElements())
         {
            PlanningData entry = (PlanningData) e.nextElement();
            out.write(entry.getDate());
            out.write(";");
            // A blank placeholder keeps the field non-empty for the tokenizer when read back,
            // where trim turns it into an empty string.
            if (entry.getName() != null && entry.getName().length() > 0)
               out.write(entry.getName());
            else
               out.write(" ");
            out.write(";");
            if (entry.getComment() != null && entry.getComment().length() > 0)
               out.write(entry.getComment());
            else
               out.write(" ");
            out.write(";");
            if (entry.getGpstrack() != null && entry.getGpstrack().length() > 0)
            {
               String name;
               // Track paths inside the data directory are stored relative to it, so with
               // directory "/data" the path "/data/t.gpx" becomes "t.gpx", the reverse of
               // buildAbsolutePath on read.
               if(entry.getGpstrack().indexOf(settings.getDataDirectory()) == 0)
                  name = entry.getGpstrack().substring(settings.getDataDirectory().length() + 1);
               else
                  name = entry.getGpstrack();
               out.write(Utils.extractUniversalAddress(name));
            }
            else
               out.write(" ");
            out.newLine();
         }
         out.close();
      }
      catch (Exception e)
      {
         JOptionPane.showMessageDialog(null, local.getBundleStr("errorWrite")
            + ": " + planning, "Error", JOptionPane.ERROR_MESSAGE);
      }
      // Reached even after a write error, because the exception is caught above.
      Trace.exit(traceEntry);
   }

   /**
    * Liefert Planningfilename zurück
    * 
    * @return String  planning file
    */
   public String getPlanning()
   {
      // A null or empty path falls back to the data directory itself.
      if (planning == null || planning.length() == 0)
         return settings.getDataDirectory(); 
      else
         return planning;
   }
   
   /**
    * Setzt Planningfilename
    * 
    * @param String planning file
    */
   public void setPlanning(String planning)
   {
      // Neither rereads nor saves; later readPlanning and savePlanning calls use the new path.
      this.planning = planning;
   }


}
