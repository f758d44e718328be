package de.dalvatec.gps;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.XMLReader;

/**
 * Creates the SAX readers of the import filters.
 */
public class XML {

  /**
   * @return a new XML reader that does not load external entities and DTDs
   * @throws Exception if no parser can be created
   */
  public static XMLReader makeXMLReader() throws Exception {
    SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
    // externe Entitaeten und DTDs nicht nachladen
    saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    saxParserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    return saxParserFactory.newSAXParser().getXMLReader();
  }
}
