package de.dalvatec.picture;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A class reading the picture list of a bike tour from an XML file
 * 
 * 
 */
public class PictureReader extends DefaultHandler implements ContentHandler
{
  // Serial Version Constant
  private static final long serialVersionUID=6115524244471545265L;

  // non static fields for reading the XML - file
  private String filename;
  private String actValue="";
  private Hashtable<String,String> actPicture;
  private Vector<Hashtable<String,String>> pictures;
  
  public PictureReader(String argFilename){
    this.filename=argFilename;
    this.pictures=new Vector<>();
  }
  
  public Vector<Hashtable<String,String>> read(){
    try {
      // open Stream
      BufferedReader br;
      if (filename.startsWith("http:")){
        URL url = new URL(filename);
        URLConnection conn = url.openConnection();
        br = new BufferedReader(
                new InputStreamReader(conn.getInputStream()));
      }else{
        FileInputStream source=new FileInputStream(filename);
        br = new BufferedReader(new InputStreamReader(source));
      }

      SAXParserFactory saxParserFactory=SAXParserFactory.newInstance();
      // do not resolve external entities or DTDs
      saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities",false);
      saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
      saxParserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",false);
      SAXParser saxParser=saxParserFactory.newSAXParser();
      XMLReader reader=saxParser.getXMLReader();
      reader.setContentHandler(this);
      reader.parse(new InputSource(br));
    }catch (Exception e){
      System.err.println("readPictures: "+e.getMessage());
    }      
    return this.pictures;
  }

  /**
   * Called by the SAX Reader - Interface if a new tag is read
   * @param ns Namespace
   * @param localname Tag name
   * @param type Tag type
   * @param attrs Attributes
   */
  @Override
  public void startElement(String ns,String localname,String type,Attributes attrs){
    if (type.equals("picture")){
      this.actPicture=new Hashtable<>();
      for (int i=0;i<attrs.getLength();i++) {
        this.actPicture.put(attrs.getQName(i),attrs.getValue(i));
      }
    }else if (type.equals("desc")){
      this.actValue="";
    }
  }
  
  /**
   * Called by the SAX Reader - Interface if a tag end
   * @param namespace Namespace name
   * @param localname Tag name
   * @param type Tag-Type (redundant to tag name)
   */
  @Override
  public void endElement(String namespace, String localname, String type) {
    if (type.equals("picture")){
      this.pictures.add(this.actPicture);
    }else if (type.equals("desc")){
      actPicture.put("desc",this.actValue);
    }
  }
  
  /**
   * Called by the SAX Reader-Handler if text is read 
   * @param ch  A char Array with current characters
   * @param start Start from..
   * @param len Length of the text to read
   */
  @Override
  public void characters(char[] ch, int start, int len) {
    String text=new String(ch,start,len);
    actValue+=text.trim();
  }
  
  // Only for testing - Purposes 
  public static void main(String[] args){
    PictureReader xmlout=new PictureReader("testfile.xml");  
    xmlout.read();
  }

}
