/*
 * Passes each hyperlink event unchanged to jepHtmlViewer_hyperlinkUpdate on the SimpleHTMLViewer
 * given at construction, so that viewer handles all link activity.
 */
package de.dalvatec.util;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

// EventAdapter bei Mausklick auf Hyperlink
class SimpleHTMLViewer_jepHtmlViewer_hyperlinkAdapter implements HyperlinkListener {
  private SimpleHTMLViewer adaptee;
  SimpleHTMLViewer_jepHtmlViewer_hyperlinkAdapter(SimpleHTMLViewer adaptee) {
    this.adaptee = adaptee;
  }
  public void hyperlinkUpdate(HyperlinkEvent e) {
    adaptee.jepHtmlViewer_hyperlinkUpdate(e);
  }
}
