/*
 * Builds an XML document from a list of picture maps and writes it, indented and ISO-8859-1
 * encoded, to the file named at construction. The setters only store values in fields, so they
 * must be called before write for their values to appear. Write puts one attr element carrying
 * those values first under the pictures root, then adds one picture element per map.
 */
package de.dalvatec.picture;

import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A class writing the picture list of a bike tour to an XML file
 * 
 * 
 */
public class PictureWriter {
  // Serial Version Constant
  private static final long serialVersionUID=6171726354371545265L;

  private String filename;
  
  // non static fields for writing the XML - file
  private int iconHeight=17,iconWidth=21;
  /**
   * Both start empty, so without the setters the attr element gets empty url and sym attributes.
   */
  private String url="",iconPic="";

  public PictureWriter(String argFilename) {
    this.filename=argFilename;
  }
  
  public void setIconWidth(int w){
    this.iconWidth=w;
  }
  
  public void setIconHeight(int h){
    this.iconHeight=h;
  }
  
  public void setUrl(String u){
    this.url=u;
  }
  
  public void setIconPic(String p){
    this.iconPic=p;
  }
  
  public void write(Vector pictures){
    // A null list writes nothing and creates no file; an empty list still writes the root with its
    // attr element.
    if (pictures==null){
      return;
    }
    try {
      // Create XML - DOM - document
      DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
      DocumentBuilder builder=factory.newDocumentBuilder();
      Document doc=builder.newDocument();
      Element root=doc.createElement("pictures");

      // create XML - Attributes
      Element attr=doc.createElement("attr");
      attr.setAttribute("url",this.url);
      attr.setAttribute("sym",this.iconPic);
      attr.setAttribute("symWidth",String.valueOf(this.iconWidth));
      attr.setAttribute("symHeight",String.valueOf(this.iconHeight));
      root.appendChild(attr);
      doc.appendChild(root);      
      
      // add all pictures to the XML
      for (int i=0;i<pictures.size();i++){
        Element picture=doc.createElement("picture");
        // Each list element must be a Hashtable whose keys and values are Strings, or the casts
        // fail and the exception is printed below.
        Hashtable actPicture=(Hashtable)pictures.elementAt(i);
        Enumeration keys=actPicture.keys();
        while (keys.hasMoreElements()){
          String key=(String)keys.nextElement();
          // A map {desc="Summit", file="a.jpg"} becomes a picture element with file="a.jpg" and a
          // desc child holding the text Summit.
          if (key.equals("desc")){
            Element desc=doc.createElement("desc");
            Node descCont=doc.createTextNode((String)actPicture.get(key));
            desc.appendChild(descCont);
            picture.appendChild(desc);
          }else{
            // Every key other than desc becomes an attribute name, so it must be a valid XML name.
            picture.setAttribute(key,(String)actPicture.get(key));
          }
        }
        root.appendChild(picture);
      }
      
      // write xml file
      TransformerFactory tranFactory= TransformerFactory.newInstance();
      Transformer transformer = tranFactory.newTransformer();
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      transformer.setOutputProperty(OutputKeys.STANDALONE,"yes");
      transformer.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1"); 
      FileOutputStream fos = new FileOutputStream (this.filename);
      Source src = new DOMSource (doc);
      Result dest = new StreamResult(fos);
      transformer.transform (src,dest);
      fos.close();
      
    }catch (Exception e){
      e.printStackTrace();
    }
  }

}
