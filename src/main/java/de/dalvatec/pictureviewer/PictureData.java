package de.dalvatec.pictureviewer;

import de.dalvatec.picture.Picture;
import de.dalvatec.picture.PictureReader;
import de.dalvatec.picture.PictureWriter;
import de.dalvatec.ui.BxpProgressBar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Daten-Objekt für das Bild-Modell.
 */
public class PictureData implements PictureDataModel {

  private int                    actualPic = -1;    /** Ausgewähltes Bild */
  private String                 filepath;          /** Basis Bilder-Verzeichnis */
  private String                 filename;          /** Dateiname der Bilder-Liste */
  private Vector<Picture> pictures = new Vector<Picture>();   /** Liste der enthaltenen Bilder */

  /**
   * Liest die Galerie Daten aus einer XML-Datei.
   * 
   * @param argFilename Dateiname
   * @param progressBar zu verwendene Prozess-Anzeige
   */
  public void readPictures(String argFilename, BxpProgressBar progressBar) {
    int pos = argFilename.lastIndexOf(File.separator);
    int i;
    String tmpName;
    System.gc();
    
    pictures.removeAllElements();
    actualPic = -1;
    
    if (pos <= 0) {
      filename = argFilename;
      filepath = ".";
    }
    else {
      filename = argFilename.substring(pos+1, argFilename.length());
      filepath = argFilename.substring(0, pos);
    }
    
    tmpName = filepath + File.separator + filename; 
    if (checkFileExist(tmpName) == false) writePictures();
    
    PictureReader reader = new PictureReader(tmpName);
    Vector<Hashtable<String, String>>  pictureHash = reader.read();
    
    if (progressBar != null) progressBar.setMaximum(pictureHash.size());
    for (i = 0; i < pictureHash.size(); i++) {
      if (progressBar != null) {
        progressBar.setValue(i+1);
        progressBar.setString(String.valueOf((i+1)*100/pictureHash.size()) + " %");
        progressBar.updateGraphic();
      }
      
      Hashtable<String, String> actPicture = pictureHash.elementAt(i);
      Picture pic = new Picture(filepath, actPicture);
      addPicture(pic);
    }
    if (progressBar != null) progressBar.disposeProgressBar();
  }

  /**
   * Schreibt die Galerie-Daten in eine XML-Datei.
   */
  public void writePictures() {
    PictureWriter writer = new PictureWriter(filepath + File.separator + filename);
    Vector<Hashtable<String, String>>  pictureHash = new Vector<Hashtable<String, String>>();
    Picture pic;
    
    for (int i = 0; i < pictures.size(); i++) {
      pic = pictures.elementAt(i);
      pictureHash.add(pic.getHashtable());
    }
    writer.write(pictureHash);
  }

  /**
   * Fügt ein weiteres Bild hinzu.
   * 
   * @param obj Bild
   */
  public void addPicture(Picture obj) {
    if (actualPic < 0) actualPic = 0;
    pictures.add(obj);
  }
  
  /**
   * @param argFilename Dateiname
   * @return true, wenn Datei vorhanden ist
   */
  private static boolean checkFileExist(String argFilename) {
    try {
      BufferedReader in = new BufferedReader(new FileReader(argFilename));
      in.close();
      
      return true;
    }
    catch (Exception e) { }
	  return false;
  }

  public int getPictureSize() { return pictures.size(); }
  public Picture getPictureAt(int idx) { return pictures.elementAt(idx); }
  public void setPictureAt(Picture pic, int idx) { pictures.setElementAt(pic, idx); }
  public void removePictureAt(int idx) { pictures.removeElementAt(idx); }
  public void insertPictureAt(Picture pic, int idx) { pictures.insertElementAt(pic, idx); }

  /**
   * @return the filepath
   */
  public String getFilepath() {
    return filepath;
  }
  /**
   * @param filepath the filepath to set
   */
  public void setFilepath(String filepath) {
    this.filepath = filepath;
  }
  /**
   * @return the filename
   */
  public String getFilename() {
    return filename;
  }
  /**
   * @param filename the filename to set
   */
  public void setFilename(String filename) {
    this.filename = filename;
  }
  /**
   * @return the pictures
   */
  public Vector<Picture> getPictures() {
    return pictures;
  }
  /**
   * @param pictures the pictures to set
   */
  public void setPictures(Vector<Picture> pictures) {
    this.pictures = pictures;
  }
  /**
   * @return the actualPic
   */
  public int getActualPic() {
    return actualPic;
  }
  /**
   * @param actualPic the actualPic to set
   */
  public void setActualPic(int actualPic) {
    this.actualPic = actualPic;
  }
}
