/*
 * Reads one image file's EXIF metadata once, when the object is built, and keeps the recording
 * date and time, image width and height, camera make and model, exposure, f-number and orientation
 * in fields that the getters return. Each field starts with a default: the current date and time,
 * an empty string, or zero. Only tags that are present overwrite these defaults. If any exception
 * is thrown while reading, the values gathered so far are kept and available is set to false.
 */
package de.dalvatec.picture;

import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.drew.metadata.exif.ExifSubIFDDirectory;

import java.io.File;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;

public class EXIFData
{
  private static final long serialVersionUID=6177572245377276635L;
  
  private LocalDate recDate = LocalDate.now();
  private LocalTime recTime = LocalTime.now();
  private String width=""; 
  private String height=""; 
  private String model=""; 
  private String make="";
  private String exposure="";
  private String fnum="";
  private int orientation=0;
  
  boolean available=false;
  
  public EXIFData(String filename){
    readEXIF(filename);
  }
  
  private void readEXIF(String filename){
    File jpegFile = new File(filename);

    try {
            Metadata metadata = ImageMetadataReader.readMetadata(jpegFile);
            
            // Either directory can be null. The sub-IFD is null-checked before each use below.
            ExifSubIFDDirectory directory = metadata.getFirstDirectoryOfType(ExifSubIFDDirectory.class);
            ExifIFD0Directory exifDir = metadata.getFirstDirectoryOfType(ExifIFD0Directory.class);
            
            Date date = directory != null ? directory.getDate(ExifSubIFDDirectory.TAG_DATETIME_ORIGINAL) : null;
            ZoneId utc = ZoneId.of("UTC");
            // Without an original-date tag, recDate and recTime keep the current date and time
            // from the field initialisers.
            if (date != null) {
              // Both parts are taken in UTC, so recDate and recTime together hold the UTC
              // wall-clock time of the parsed Date.
              this.recDate = date.toInstant().atZone(utc).toLocalDate();
              this.recTime = date.toInstant().atZone(utc).toLocalTime();
            }
            
            if (directory != null && directory.containsTag(ExifSubIFDDirectory.TAG_EXIF_IMAGE_WIDTH))
              setWidth(directory.getString(ExifSubIFDDirectory.TAG_EXIF_IMAGE_WIDTH));
            if (directory != null && directory.containsTag(ExifSubIFDDirectory.TAG_EXIF_IMAGE_HEIGHT))
              setHeigth(directory.getString(ExifSubIFDDirectory.TAG_EXIF_IMAGE_HEIGHT));
            // IFD0 is used without a null check. A file that lacks it throws here, so the code
            // ends in the catch block with available set to false.
            if (exifDir.containsTag(ExifIFD0Directory.TAG_ORIENTATION))
              this.orientation = Integer.valueOf(exifDir.getInt(ExifIFD0Directory.TAG_ORIENTATION));
            if (exifDir.containsTag(ExifIFD0Directory.TAG_MAKE))
              this.make = exifDir.getString(ExifIFD0Directory.TAG_MAKE);
            if (exifDir.containsTag(ExifIFD0Directory.TAG_MODEL)){
              this.model = exifDir.getString(ExifIFD0Directory.TAG_MODEL);
              this.available=true;
            }            
            ExifSubIFDDirectory exifSubIFD = metadata.getFirstDirectoryOfType(ExifSubIFDDirectory.class);
            if (exifSubIFD != null) {
              String exposureTime = exifSubIFD.getString(ExifSubIFDDirectory.TAG_EXPOSURE_TIME);
              String fNumber = exifSubIFD.getString(ExifSubIFDDirectory.TAG_FNUMBER);
              if (exposureTime!= null) exposure=exposureTime;
              if (fNumber != null) fnum = fNumber;
            }
            // Reaching this line means the whole read succeeded, so available is true even if the
            // model tag was missing.
            this.available=true;
    } catch (Exception e) {
      // Anything that fails will end here
      String msg = e.getMessage();
      if (msg==null) msg = ""+e;
      this.available=false; // make sure we return false
    }
  }
  
  public int getOrientation(){
    return this.orientation;
  }
  
  public String getDateAndTime(){
	    return formatDateTime(this.recDate,this.recTime);
  }

  private String formatDateTime(LocalDate date, LocalTime time) {
	  DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss");
	  return date.atTime(time).format(formatter);
  }
   
  /**
   * Converts the recording time to fractional hours. For example, 14:30:36 gives 14 + 30/60 +
   * 36/3600 = 14.51. Nanoseconds are ignored.
   */
  public double getTime(){
     int hours = this.recTime.getHour();
     int minutes = this.recTime.getMinute();
     int seconds = this.recTime.getSecond();
     double timeInDouble = hours + (minutes/60.00) + (seconds/3600.00);
    return timeInDouble;
  }
  
  /**
   * Keeps only the text before the first space, so "4000 pixels" becomes "4000". A value with no
   * space, or one that starts with a space, is stored unchanged.
   */
  private void setWidth(String argW){
    int pos = argW.indexOf(" ");
    if (pos>0){
      this.width=argW.substring(0,pos);
    }else{
      this.width=argW;
    }
  }

  private void setHeigth(String argH){
    int pos = argH.indexOf(" ");
    if (pos>0){
      this.height=argH.substring(0,pos);
    }else{
      this.height=argH;
    }
  }
  
  public Calendar getDate(){
	  // The stored wall-clock time is read in the system default zone, not UTC. The Calendar
	  // therefore matches the read instant only when the default zone is UTC.
	  Date combinedDate = Date.from(this.recDate.atTime(this.recTime).atZone(ZoneId.systemDefault()).toInstant());
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(combinedDate);
      return calendar;
  }
  
  public String getWidth(){
    return this.width;
  }
  
  public String getHeight(){
    return this.height;
  }

  public String getModel(){
    return this.model;
  }
  
  public String getMake(){
    return this.make;
  }
  
  public String getExposure(){
    return this.exposure;
  }

  public String getFnum(){
    return this.fnum;
  }
 
  public boolean isAvailable(){
     return available;
  }
}
