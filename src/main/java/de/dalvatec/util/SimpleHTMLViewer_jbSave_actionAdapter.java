/*
 * Passes each action event straight to jbSave_actionPerformed on the SimpleHTMLViewer given at
 * construction.
 */
package de.dalvatec.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SimpleHTMLViewer_jbSave_actionAdapter implements ActionListener {
  private SimpleHTMLViewer adaptee;
  SimpleHTMLViewer_jbSave_actionAdapter(SimpleHTMLViewer adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jbSave_actionPerformed(e);
  }
}
