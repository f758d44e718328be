/*
 * Passes each action event straight to jbHome_actionPerformed on the SimpleHTMLViewer given at
 * construction.
 */
package de.dalvatec.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SimpleHTMLViewer_jbHome_actionAdapter implements ActionListener {
  private SimpleHTMLViewer adaptee;
  SimpleHTMLViewer_jbHome_actionAdapter(SimpleHTMLViewer adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jbHome_actionPerformed(e);
  }
}
