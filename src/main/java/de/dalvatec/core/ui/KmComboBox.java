/*
 * Combo box offering fixed string choices from 0 to 250 in steps of 50, with the first selected,
 * an optional action listener and a preferred size taken from the stored dimension during
 * construction.
 */
package de.dalvatec.core.ui;

import java.awt.Dimension;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;

public class KmComboBox extends JComboBox {

  private static final long serialVersionUID = 1277442907685025322L;

  private Dimension dimension = new Dimension(80, 20);
    
  public KmComboBox() {
    init(null);
  }
    
  public KmComboBox(AbstractAction action) {
    init(action);
  }

  public KmComboBox(AbstractAction action, Dimension dimension) {
    this.dimension = dimension;
    init(action);
  }
     
  private void init(AbstractAction action) {
    addItem("0");
    addItem("50");
    addItem("100");
    addItem("150");
    addItem("200");
    addItem("250");
    // The listener is added after this, so construction triggers no action.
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
