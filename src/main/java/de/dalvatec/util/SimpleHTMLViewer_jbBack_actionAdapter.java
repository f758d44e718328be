/*
 * Passes each action event straight to jbBack_actionPerformed on the SimpleHTMLViewer given at
 * construction.
 */
package de.dalvatec.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SimpleHTMLViewer_jbBack_actionAdapter implements ActionListener {
  private SimpleHTMLViewer adaptee;
  SimpleHTMLViewer_jbBack_actionAdapter(SimpleHTMLViewer adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jbBack_actionPerformed(e);
  }
}
