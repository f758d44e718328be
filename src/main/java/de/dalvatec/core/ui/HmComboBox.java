/*
 * Combo box preloaded with fixed string choices from 0 to 5000, with the first selected and an
 * optional action listener; its stored dimension is applied as preferred size both at construction
 * and by setDimension.
 */
package de.dalvatec.core.ui;

import java.awt.Dimension;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;

public class HmComboBox extends JComboBox {

  private static final long serialVersionUID = 1277442907685025310L;

  private Dimension dimension = new Dimension(80, 20);
    
  public HmComboBox() {
    init(null);
  }

  public HmComboBox(AbstractAction action) {
    init(action);
  }

  public HmComboBox(AbstractAction action, Dimension dimension) {
    this.dimension = dimension;
    init(action);
  }
     
  private void init(AbstractAction action) {
    addItem("0");
    addItem("500");
    addItem("1000");
    addItem("1500");
    addItem("2000");
    addItem("2500");
    addItem("3000");
    addItem("4000");
    addItem("5000");
    // The selection is made before the listener is attached, so building the box does not fire the
    // action for the initial choice.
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
    setPreferredSize(dimension);
  }
}
