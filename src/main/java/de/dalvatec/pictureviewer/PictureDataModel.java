/*
 * Declares the gallery model the panels work through: loading and saving the picture list, indexed
 * reads and edits of that list, the base directory and file name, and the index of the currently
 * selected picture.
 */
package de.dalvatec.pictureviewer;

import de.dalvatec.picture.Picture;
import de.dalvatec.ui.BxpProgressBar;

import java.util.Vector;

/**
 * Daten-Objekt für das Bild-Modell.
 */
public interface PictureDataModel {
  public void readPictures(String argFilename, BxpProgressBar progressBar);
  public void writePictures();
  public void addPicture(Picture obj);
  public int getPictureSize();
  public Picture getPictureAt(int idx);
  public void setPictureAt(Picture pic, int idx);
  public void insertPictureAt(Picture pic, int idx);
  public void removePictureAt(int idx);
  public String getFilepath();
  public void setFilepath(String filepath);
  public String getFilename();
  public void setFilename(String filename);
  public Vector<Picture> getPictures();
  public int getActualPic();
  public void setActualPic(int actualPic);
}
