package de.dalvatec.picture;

import de.dalvatec.tour.TrackPoint;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Hashtable;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * A class implementing single pictures of a bike tour
 * 
 * 
 */
public class Picture
{
  // serial version id
  private static final long serialVersionUID=6177572245371545265L;

  // constants
  public static final int PicWidth=600,PicHeight=400;

  // static fields
  private static int picWidth=PicWidth,picHeight=PicHeight;
  private static final String ThumbName=".thumb",ThumbDir="Thumbs";
  private static final int ThumbPrefWidth=120,ThumbPrefHeight=80;
  private static final float ThumbQuality=0.8F; // 1:highest Quality, 0: lowest Quality
  private static boolean createThumbs=true;

  
  /**
   * 
   * Thumbnail and resized image of this picture
   */
  private ImageIcon thumb=null,image=null; 
          
  // non static fields 
  private String thumbFilename,imageFilename;
  private String imagePath="",imageName="",imageDesc="";
  private TrackPoint trackPt=new TrackPoint();
  private EXIFData exifData;

  /**
   * A simple constructor building the class from a hash
   * @param path Gives a path for input jpegs
   * @param hashtable Input Hash
   */
  public Picture(String path, Hashtable<String,String> hashtable){
    this.imagePath=path;
    if (hashtable.containsKey("pic")){
      this.imageName=hashtable.get("pic");
      init(imageName);
      if (hashtable.containsKey("name"))
        this.imageName=hashtable.get("name");
      if (hashtable.containsKey("lon")){
        try { 
          this.trackPt.setLon(Double.valueOf(hashtable.get("lon")));
          } catch (NumberFormatException e){}
      }
      if (hashtable.containsKey("lat")) {
        try { 
          this.trackPt.setLat(Double.valueOf(hashtable.get("lat")));
        } catch (NumberFormatException e){}
      }
      if (hashtable.containsKey("desc"))
        this.imageDesc=hashtable.get("desc");
    }
  }
  
  /**
   * A simple constructor taking a jpg - filename
   * @param path Gives a path for input jpegs
   * @param filename A filename obviously.. 
   */
  public Picture(String path, String filename){
     this.imagePath=path;
     this.imageName=filename;
     init(filename);
  }

  public Hashtable<String,String> getHashtable(){
    Hashtable<String,String> table=new Hashtable<>();
    table.put("pic",this.imageFilename);
    table.put("name",this.imageName);
    table.put("lon",String.valueOf(this.trackPt.getLon()));
    table.put("lat",String.valueOf(this.trackPt.getLat()));
    table.put("w",exifData.getWidth());
    table.put("h",exifData.getHeight());
    if (this.imageDesc.length()>0){
      table.put("desc",this.imageDesc);
    }
    return table;
  }

  public int getRealWidth(){
    int value=PicWidth;
    try { value=Integer.valueOf(this.exifData.getWidth()); }
    catch (Exception e){}
    return value;
  }
  
  public int getRealHeight(){
    int value=PicHeight;
    try { value=Integer.valueOf(this.exifData.getHeight()); }
    catch (Exception e){}
    return value;
  }
  
  
  /**
   * init method used by constructors.
   * Opens the file and tries to create a thumb-nail by making use of the java 2D-library
   * @param filename
   */
  private void init(String filename){
    this.imageFilename=filename;
    if (createThumbs) {
      this.thumbFilename=createThumb();
      this.thumb=new ImageIcon(this.thumbFilename);
    }
    this.exifData=new EXIFData(imagePath+File.separator+imageFilename);
  }
  
  /**
   * Checks if a specific picture already exists
   * @param filename a String including a complete filename
   * @return true if picture already exists
   */
  private boolean checkPictureExist(String filename){
    try {
      BufferedReader in=new BufferedReader(new FileReader(filename));
      in.close();
    }catch (Exception e){
      return false;
    }
    return true;
  }
  
  /**
   * Method to create the filename of the thumbnails
   * @return String - Filename
   */
  private String createThumbName(){
    int pos=imageFilename.lastIndexOf(".");
    if (pos>0){
      int dirpos=this.imageFilename.lastIndexOf(File.separator);
      String imgDir="";
      if (dirpos>0){
        imgDir=this.imageFilename.substring(0,++dirpos);
      }else{
        dirpos=0;
      }
      // Create dir if it does not exist
      File dir=new File(imagePath+File.separator+imgDir+ThumbDir);
      if (!dir.exists()){
        dir.mkdirs();
      }
      String ext=this.imageFilename.substring(pos,imageFilename.length());
      String base=this.imageFilename.substring(dirpos,pos);
      return imagePath+File.separator+imgDir+ThumbDir+File.separator+
          base+ThumbName+ext;
    }else
      return this.imageFilename;
  }
  
  /**
   * Generates the thumb by using the implicite java 2D library
   * @return String Filename of the thumbnail 
   */
  private String createThumb(){

    String thumbname=createThumbName();
    if (!checkPictureExist(thumbname)){
      try {
        Image image=new ImageIcon(this.imagePath+File.separator+this.imageFilename).getImage();
        // Calculate Size of the image and create a buffered image
        int imageWidth=image.getWidth(null);
        int imageHeight=image.getHeight(null);
        int thumbWidth;
        int thumbHeight;
        if (imageWidth>imageHeight){
          // keep ratio
          double imageRatio=(double)imageWidth/(double)imageHeight;
          thumbWidth=ThumbPrefWidth;
          thumbHeight=(int)(thumbWidth/imageRatio);
        }else{
          double imageRatio=(double)imageHeight/(double)imageWidth;
          thumbHeight=ThumbPrefHeight;
          thumbWidth=(int)(thumbHeight/imageRatio);        
        }
        BufferedImage img=new BufferedImage(thumbWidth,thumbHeight,
                        BufferedImage.TYPE_INT_RGB);
        img.createGraphics().drawImage(ImageIO.read(
            new File(this.imagePath+File.separator+this.imageFilename)).
                  getScaledInstance(thumbWidth,thumbHeight,
                          java.awt.Image.SCALE_SMOOTH), 0, 0, null);
            
        // Write filestream
        ImageIO.write(img,"jpg",new File(thumbname));
        } catch (Exception e){
          System.err.println("Exception: Creation of jpg-Thumb failed: "+e.getMessage());
        }
       }
      return thumbname;
    }
  
  /**
   * Static method for switching on und off ThumbnailCreation
   * @param v Boolean value, true for switching thumbnailcreation on
   * default=true
   */
  public static void setCreateThumbs(boolean v){
    createThumbs=v;
  }
    
  /**
   * A resize method used by getImage()
   * @param argImage An image in the size of its original
   * @return The resized Image
   */
  public ImageIcon resize(ImageIcon argImage){
                Image img=argImage.getImage();
                int imageWidth=img.getWidth(null);
                int imageHeight=img.getHeight(null);
                double imageRatioL=(double)imageWidth/imageHeight;
                double imageRatioP=(double)imageHeight/imageWidth;  
                int newWidth,newHeight;
                // differ between given sizes
                if (imageWidth==imageHeight){
                  // quadratic input image
                  if (picWidth>picHeight){
                    // output: landscape
                    newWidth=picHeight; newHeight=picHeight;
                  }else{
                    // output: portrait, quadratic
                    newWidth=picWidth; newHeight=picWidth;
                  }
                }else if (imageWidth>imageHeight){
                  // landscape image
                  newWidth=picWidth;
                  newHeight=(int)(newWidth/imageRatioL);
                  if (newHeight>picHeight){
                    newHeight=picHeight;
                    newWidth=(int)(newHeight/imageRatioP);
                  }
                }else{
                  // portrait image
                  if (picWidth==600&&picHeight==400){
                    newHeight=picWidth;
                    newWidth=(int)(newHeight/imageRatioP);
                  }else{
                    newHeight=picHeight;
                    newWidth=(int)(newHeight/imageRatioP);
                  }
                }                
                if ((imageWidth>imageHeight&&imageWidth>picWidth)||
                        (imageHeight>imageWidth&&imageHeight>picHeight)){
                        BufferedImage bi= new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_ARGB);
                        bi.getGraphics().drawImage(img, 0, 0, newWidth, newHeight, null);
                        return new ImageIcon(bi);
                } else {
                  if ((imageWidth==imageHeight&&imageWidth>picWidth)||
                          (imageHeight==imageWidth&&imageHeight>picHeight)){
                        BufferedImage bi= new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_ARGB);
                        bi.getGraphics().drawImage(img, 0, 0, newWidth, newHeight, null);
                        return new ImageIcon(bi);
                  }else{
                    return argImage;
                  }
                }
  }
  
  /**
   * Returns the thumbnail as a Java ImageIcon component.
   * @return An ImageIcon containing the thumbnail of this picture.
   */
  public ImageIcon getThumb(){
    return this.thumb;
  }

  /**
   * Gets the image, as given originally by its filename, resized to the configured picture size.
   * The method is not really thread safe... 
   * @return The resized image of this pic
   */
  public ImageIcon getImage(){
    if (image==null){
      image=resize(new ImageIcon(this.imagePath+File.separator+this.imageFilename));
    }
    return image;
  } 
  
  public void freeImage(){
    System.gc();
  }
  
  /**
   * Sets the desired height of all images forwarded to java
   * @param h Desired height in pixels
   */
  public static void setPicHeight(int h){
    picHeight=h;
  }
  
  /**
   * Sets the desired width of all images forwarded to java
   * @param w Desired width in pixels
   */  
  public static void setPicWidth(int w){
    picWidth=w;
  }
  
  /**
   * Returns the filename of the thumbnail-picture file
   * @return String
   */
  public String getThumbName(){
    return this.thumbFilename;
  }
  
  /**
   * Returns the name of the original picture as given by the configuration
   * @return String
   */
  public String getImageName(){
    return this.imageName;
  }

  /**
   * Returns the original filename
   * @return String
   */
  public String getImageFilename(){
    return this.imageFilename;
  }
  
  /**
   * Returns the path of the original filename
   * @return String
   */
  public String getImagePath(){
    return this.imagePath;
  }
  
  /**
   * Returns the description of the original picture as given by the configuration
   * @return String
   */
  public String getImageDesc(){
    return this.imageDesc;
  }

  /**
   * Sets the name of the original picture as given by the configuration
   * @param name The new name
   */
  public void setImageName(String name){
    this.imageName=name;
  }
  
  /**
   * Sets the description of the original picture as given by the configuration
   * @param name The new description
   */  
  public void setImageDesc(String name){
    this.imageDesc=name;
  }
  
  /**
   * Gets the EXIF - Data 
   * @return EXIFData
   */  
  public EXIFData getExifData(){
    return exifData;
  }
  
  public void setTrackPt(TrackPoint tp){
    this.trackPt=tp;
  }
  
  public TrackPoint getTrackPt(){
    return this.trackPt;
  }
  
}
