/*
 * Combo box holding exactly three labels given by the caller, with the first selected, an optional
 * action listener and a preferred size set from the stored dimension during construction.
 */
package de.dalvatec.core.ui;

import java.awt.Dimension;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;

public class ModeComboBox extends JComboBox {

  private static final long serialVersionUID = 1817442907685025322L;

  private Dimension dimension = new Dimension(40, 20);
    
  public ModeComboBox() {
    init(null, "", "", "");
  }
    
  public ModeComboBox(AbstractAction action) {
    init(action, "", "", "");
  }

  public ModeComboBox(AbstractAction action, Dimension dimension, String m1, String m2, String m3) {
    this.dimension = dimension;
    init(action, m1, m2, m3);
  }

   private void init(AbstractAction action, String m1, String m2, String m3) {
    addItem(m1);
    addItem(m2);
    addItem(m3);
    // Repeated labels still become separate entries, and the selection comes before listener
    // registration so no action fires during construction.
    setSelectedIndex(0);

    if(action != null) {
      addActionListener(action);
    }

    setPreferredSize(dimension);
  }

  public Dimension getDimension() {
    return dimension;
  }

  public void setDimension(Dimension dimension) {
    this.dimension = dimension;
  }
}
