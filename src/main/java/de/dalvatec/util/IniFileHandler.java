package de.dalvatec.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Tool Class for Ini-File handling<br>
 * Supports only fd:// and http:// file handler
 * 
 */
public class IniFileHandler {

    // Handling attributes
    String filename;

    // Logging attributes
    private static Logger logger = Logger.getLogger(IniFileHandler.class.getName());

    /**
     * IniFileHandler constructor
     * @param file File name
     * @throws Exception
     */
    public IniFileHandler (String file) throws Exception{
        // An http: name is checked by opening a stream to it, and any other name by checking that
        // the file exists. Both failures, and a denied access, surface as NoIniFileException.
        this.filename = file;

        // Check if file does exist
        try {
            if (this.filename.startsWith("http:")) {
                URL fconnect = new URL(this.filename);
                URLConnection conn = fconnect.openConnection();
                conn.getInputStream();
            } else {
                File testFile = new File (this.filename);
                if (!testFile.exists()) {
                    logger.severe("Ini file " + file + " does not exists.");
                    throw new NoIniFileException("Ini file " + file + " does not exists.");
                }
            }
        } catch (IOException ioe) {
            logger.severe("Ini file " + file + " does not exists.");
            throw new NoIniFileException("Ini file " + file + " does not exists.");
        } catch (SecurityException se){
            logger.severe("You have no access on the Ini file " + file);
            throw new NoIniFileException("You have no access on the Ini file " + file);
        }
    }

    /**
     * Save section to ini file (with keys and values)
     * @param name Name of the section (without brackets)
     * @param data Section data in the form: key=value<br>
     * - the section data will be saved without any leeding signes like ,#,;! etc.<br>
     * - the next section or the file end must follow.<br>
     * - the section will be stored in parts of the data hashtable if the hash contains keys=value.
     * @throws Exception
     */
    public void saveSection (String name, Hashtable<String, String> data) throws Exception{
        String section = name;
        Hashtable<String, String> sectionData = data;
        BufferedReader fr = null;
        BufferedWriter fw = null;
        String tmpDir = (((System.getProperties())).getProperty("java.io.tmpdir"));
        String tmpFile = this.filename;
        // Extract the file name
        if(tmpFile.lastIndexOf( File.separator)>-1) {
            tmpFile = tmpFile.substring(tmpFile.lastIndexOf( File.separator)+1, tmpFile.length());
        }

        if(OperatingSystem.isWindows()){
            tmpFile = tmpDir + tmpFile;
        } else {
            tmpFile = tmpDir  + File.separator + tmpFile;
        }
        String key, value;
        boolean saved = false;
        try {
            String line = "";
            fw = new BufferedWriter (new FileWriter(tmpFile));
            // Reading and writing both go through local file streams, so this method works only on
            // a file path, not on an http: name.
            fr = new BufferedReader (new FileReader (this.filename));
            // write all lines before the section
            try {
                // The loop ends either on the first line that contains "[section]" anywhere in it,
                // or at end of file, where readLine returns null and indexOf throws a
                // NullPointerException. The catch below treats that exception as "section not yet
                // present".
                while( (line = fr.readLine ()).indexOf ("[" + section + "]") < 0){
                    fw.write(line);
                    fw.newLine();
                }
            } catch (NullPointerException npe){
                // the searched section does not exist yet
                // we append read the full file and append it to the temp file
                fw.newLine();
            }
            // write section header
            fw.write ("[" + section + "]");
            fw.newLine();
            // write section data
            Iterator<String> sdIt = sectionData.keySet().iterator();
            while(sdIt.hasNext()){
                key = sdIt.next().toString();
                // Hashtable iteration order is unspecified, so keys may be written in a different
                // order from the one in which they were put.
                value = sectionData.get(key).toString();
                fw.write(key + "=" + value);
                fw.newLine();
            }
            // A blank line separates the new section data from whatever follows.
            fw.newLine();
            // jump over the old section rows
            try{
                // Everything up to the next line whose trimmed text starts with '[' is dropped,
                // including blank lines and comment lines that belonged to the old section. If no
                // such line follows, the old section runs to end of file.
                while( ((line = fr.readLine ())!=null) && (line.trim().length()<=0 || line.trim().charAt(0) != '[')){
                }
                // The header of the following section was consumed by the skip loop, so it is
                // written back here to keep that section intact.
                if(line != null){
                    fw.write(line);
                    fw.newLine();
                }
            } catch (NullPointerException npe){
            }
            // write all lines after the section to the temp file
            while ( (line = fr.readLine ()) != null) {
                fw.write(line);
                fw.newLine();
            }
            saved = true;
        } //try close
        catch (FileNotFoundException fnf){
            throw fnf;
        }
        catch (IOException ioe){
            throw ioe;
        }
        catch(NullPointerException npe){
            throw npe;
        }
        finally { 
            try {
                // replace old file by the temp file
                fw.close(); 
                fr.close();
                // copy temp saved file to the file on the hard disk
                if (saved) {
                    // The original file is overwritten only after every line reached the temp
                    // file. On any earlier failure the original stays untouched, and the temp file
                    // is still deleted below.
                    IOFileHandler.copyFile (tmpFile, this.filename);
                }
                // delete temp file
                File nf = new File (tmpFile);
                nf.delete();
            } catch (Exception ioe2){
                logger.severe("Ini file section " + this.filename + "[" + section + "] not successfully saved!");
                System.err.println("Ini file section " + this.filename + "[" + section + "] not successfully saved!");
                throw ioe2;
            }
        } // try close
    } // saveSection

    /**
     * Loads a section from the ini file (with keys and values)
     *
     * @param header Name of the section without the brackets
     * @return Hashtable with the section data in the form: key=value
     * @throws Exception
     */
    public Hashtable<String, String> loadSection (String header) throws Exception{
        Hashtable<String, String> sectionData = new Hashtable<String,String>();
        BufferedReader fs = null;
        try {
            if (this.filename.startsWith("http:")) {
                URL fconnect = new URL(this.filename);
                URLConnection conn = fconnect.openConnection();
                fs = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            } else {
                fs = new BufferedReader(new FileReader (this.filename));
            }

            // read all line before the current sections header
            while( fs.readLine ().indexOf("[" + header + "]") < 0){
            }
            // Read the section data
            String secLine;
            while ((secLine=fs.readLine ()) != null){
                String key = "", value = "";
                secLine = secLine.trim();
                if( (secLine.length()) > 0){
                    // Only '#' and '!' mark comment lines here. A line starting with ';' is read
                    // as data.
                    if (secLine.charAt(0) == '#' || secLine.charAt(0) == '!'){
                        continue;
                    } else {
                        if (secLine.charAt(0) == '['){
                            break;
                        }
                    }
                }
                if ((secLine.length()) > 0){
                    if(secLine.indexOf("=")> -1){
                        // The line is split at the first '=', so the value may itself contain '='.
                        // Neither side is trimmed, so "a = b=c" gives key "a " and value " b=c".
                        key = secLine.substring(0, secLine.indexOf("="));
                        value = secLine.substring(secLine.indexOf("=")+1, secLine.length());
                    } else {
                        // A line without '=' becomes a key with an empty value. A repeated key
                        // overwrites the earlier one.
                        key = secLine.trim();
                        value = "";
                    }
                    sectionData.put(key, value);
                }
            }
        } //try
        catch(FileNotFoundException fnf){
            sectionData = null;
            throw fnf;
        }
        catch (IOException ioe){
            sectionData = null;
            throw ioe;
        }
        catch (NullPointerException npe){
            // section header not found
            sectionData = null;
            fs.close();
            throw npe;
        }
        finally {
            try {
                fs.close();
            } catch (Exception ex){
                throw ex;
            }
        }
        return sectionData;
    } // loadSection

    /**
     * Save section to ini file (with keys and values)
     * @param name Name of the section (without brackets)
     * @param data Section data in the form: value<br>
     * - the section data will be saved without any leeding signes like ,#,;! etc.<br>
     * - the next section or the file end must follow.<br>
     * - the section will be stored in parts of the data vector
     * @throws Exception
     */
    public void saveSectionAsVector (String name, Vector<String> data) throws Exception{
        String section = name;
        Vector<String> sectionData = data;
        BufferedReader fr = null;
        BufferedWriter fw = null;
        String tmpDir = (((System.getProperties())).getProperty("java.io.tmpdir"));
        String tmpFile = this.filename;
        // Extract the file name
        if(tmpFile.lastIndexOf( File.separator)>-1) {
            tmpFile = tmpFile.substring(tmpFile.lastIndexOf( File.separator)+1, tmpFile.length());
        }

        if(OperatingSystem.isWindows()){
            tmpFile = tmpDir + tmpFile;
        } else {
            tmpFile = tmpDir  + File.separator + tmpFile;
        }
        String value;
        boolean saved = false;
        try {
            String line = "";
            fw = new BufferedWriter (new FileWriter(tmpFile));
            fr = new BufferedReader (new FileReader (this.filename));
            // write all lines before the section
            try {
                while( (line = fr.readLine ()).indexOf ("[" + section + "]") < 0){
                    fw.write(line);
                    fw.newLine();
                }
            } catch (NullPointerException npe){
                // the searched section does not exist yet
                // we append read the full file and append it to the temp file
                fw.newLine();
            }
            // write section header
            fw.write ("[" + section + "]");
            fw.newLine();
            // write section data
            Iterator<String> sdIt = sectionData.iterator();
            while(sdIt.hasNext()){
                value = sdIt.next().toString();
                fw.write(value);
                fw.newLine();
            }
            fw.newLine();
            // jump over the old section rows
            try{
                while( ((line = fr.readLine ())!=null) && (line.trim().length()<=0 || line.trim().charAt(0) != '[')){
                }
                if(line != null){
                    fw.write(line);
                    fw.newLine();
                }
            } catch (NullPointerException npe){
            }
            // write all lines after the section to the temp file
            while ( (line = fr.readLine ()) != null) {
                fw.write(line);
                fw.newLine();
            }
            saved = true;
        } //try close
        catch (FileNotFoundException fnf){
            throw fnf;
        }
        catch (IOException ioe){
            throw ioe;
        }
        catch(NullPointerException npe){
            throw npe;
        }
        finally {
            try {
                // replace old file by the temp file
                fw.close();
                fr.close();
                // copy temp saved file to the file on the hard disk
                if (saved) {
                    IOFileHandler.copyFile (tmpFile, this.filename);
                }
                // delete temp file
                File nf = new File (tmpFile);
                nf.delete();
            } catch (Exception ioe2){
                logger.severe("Ini file section " + this.filename + "[" + section + "] not successfully saved!");
                System.err.println("Ini file section " + this.filename + "[" + section + "] not successfully saved!");
                throw ioe2;
            }
        } // try close
    } // saveSectionAsVector

    /**
     * Loads a section from the ini file (with only values)
     *
     * @param header Name of the section without the brackets
     * @return Vector with the section data in the form: value
     * @throws Exception
     */
    public Vector<String> loadSectionAsVector (String header) throws Exception{
        // Starts with room for 10 entries and grows by 100 at a time. The extra capacity is
        // dropped by trimToSize before returning.
        Vector<String> sectionData = new Vector<String>(10, 100);
        BufferedReader fs = null;
        try {
            if (this.filename.startsWith("http:")) {
                URL fconnect = new URL(this.filename);
                URLConnection conn = fconnect.openConnection();
                fs = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            } else {
                fs = new BufferedReader(new FileReader (this.filename));
            }

            // read all line before the current sections header
            while( fs.readLine ().indexOf("[" + header + "]") < 0){
            }
            // Read the section data
            String secLine;
            while ((secLine=fs.readLine ()) != null){
                secLine = secLine.trim();
                if( (secLine.length()) > 0 && (secLine.charAt(0) == '#' || secLine.charAt(0) == '!')){
                    continue;
                }
                // The trimmed line is checked, so an indented "[" header still ends the section.
                if (secLine.startsWith("[")){
                    break;
                }
                if ((secLine.length()) > 0){
                    sectionData.add(new String(secLine));
                }
            }
        } //try
        catch(FileNotFoundException fnf){
            sectionData = null;
            throw fnf;
        }
        catch (IOException ioe){
            sectionData = null;
            throw ioe;
        }
        catch (NullPointerException npe){
            // section header not found, the data read so far is returned
            fs.close();
        }
        finally {
            try {
                fs.close();
            } catch (Exception ex){
                throw ex;
            }
        }
        sectionData.trimToSize();
        return sectionData;
    } // loadSectionAsVector

    /**
     * Delete section from ini file
     * @param name Name of the section (without brackets)
     * @throws Exception
     */
    public void deleteSection (String name) throws Exception{
        String section = name;
        BufferedReader fr = null;
        BufferedWriter fw = null;
        String tmpDir = (((System.getProperties())).getProperty("java.io.tmpdir"));
        String tmpFile = this.filename;
        // Extract the file name
        if(tmpFile.lastIndexOf( File.separator)>-1) {
            tmpFile = tmpFile.substring(tmpFile.lastIndexOf( File.separator)+1, tmpFile.length());
        }

        // Unlike the save methods, this one detects Windows from the os.name property, matched in
        // lower case.
        String osName = (System.getProperties()).getProperty("os.name").toLowerCase();
        boolean deleted = false;
        if((osName != null) && (osName.startsWith("windows"))){
            tmpFile = tmpDir + tmpFile;
        } else {
            tmpFile = tmpDir  + File.separator + tmpFile;
        }
        try {
            String line = "";
            fw = new BufferedWriter (new FileWriter(tmpFile));
            fr = new BufferedReader (new FileReader (this.filename));
            // write all lines before the section
            try {
                // The header line matched here is not written, so after the skip loop below the
                // section is gone completely.
                while( (line = fr.readLine ()).indexOf ("[" + section + "]") < 0){
                    fw.write(line);
                    fw.newLine();
                }
            } catch (NullPointerException npe){
            }
            // jump over the old section rows
            try{
                while( ((line = fr.readLine ())!=null) && (line.trim().length()<=0 || line.trim().charAt(0) != '[')){
                }
                if(line != null){
                    fw.write(line);
                    fw.newLine();
                }
            } catch (NullPointerException npe){
            }
            // write all lines after the section to the temp file
            while ( (line = fr.readLine ()) != null) {
                fw.write(line);
                fw.newLine();
            }
            // This is also set when the section was not found. In that case the file is rewritten
            // unchanged and the success message is still logged.
            deleted = true;
        } //try close
        catch (IOException ioe){
            throw ioe;
        }
        finally {
            try {
                // replace old file by the temp file
                fw.close();
                fr.close();
                // copy temp saved file to the file on the hard disk
                if (deleted) {
                    IOFileHandler.copyFile (tmpFile, this.filename);
                }
                // delete temp file
                File nf = new File (tmpFile);
                nf.delete();
                if (deleted) {
                    logger.info("Ini file section " + this.filename + "[" + section + "] successfully deleted!");
                    System.out.println("Ini file section " + this.filename + "[" + section + "] successfully deleted.");
                }
            } catch (Exception ioe2){
                logger.severe("Ini file section " + this.filename + "[" + section + "] not successfully deleted!");
                System.err.println("Ini file section " + this.filename + "[" + section + "] not successfully deleted!");
                throw ioe2;
            }
        } // try close
    } // deleteSection

    /**
     * Get a vector of available section headers 
     * @return section header names in a Vector (without brackets)
     * @throws Exception
     */
    public Vector<String> getSections () throws Exception{
        BufferedReader fs = null;
        Vector<String> sectionList = new Vector<String>();
        try {
            // Section names are read from a local file only, so an http: name fails here.
            fs = new BufferedReader(new FileReader (this.filename));

            String section;
            // Read the section data
            while ((section=fs.readLine ()) != null){

                // Only lines whose trimmed text starts with '[' and that contain a ']' count as
                // headers. Comment lines starting with '#' or '!' are already excluded by that
                // test.
                if (section.trim().length()== 0 || section.trim().charAt(0) == '#' ||
                        section.trim().charAt(0) == '!' || section.trim().charAt(0) != '[' || section.indexOf("]")==-1){
                    continue;
                }
                // The name is taken between the first '[' and the first ']' and then trimmed, so
                // "[ main ] x" gives "main". Empty names are skipped and duplicates are kept.
                section = section.substring(section.indexOf("[")+1, section.indexOf("]"));
                if (section.trim().length()> 0){
                    sectionList.add(section.trim());
                }

            }
        } //try
        catch (Exception ex){
            sectionList = null;
            throw ex;
        }
        finally {
            try {
                fs.close();
            } catch (Exception ex){
                throw ex;
            }
        }
        return sectionList;
    } // getSections
   
} // class IniFileHandler
