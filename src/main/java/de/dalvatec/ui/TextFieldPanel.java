package de.dalvatec.ui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.graphic.UIColors;
import de.dalvatec.setting.Settings;

import java.awt.SystemColor;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A panel with a Text Label and a Text Field.
 */
public class TextFieldPanel extends JPanel {
  private static final long serialVersionUID = -4222795839302048726L;

  private InputField jTFInput;
  private JLabel jLabel;

  private static final int fontoffset = -1;
  // verifier for the InputField
  public static final int textOnly = 0;
  public static final int intOnly = 1;
  public static final int doubleOnly = 2;
  public static final int intListOnly = 3;
  public static final int doubleListOnly = 4;

  /**
   * Constructor for a TextField-Panel with default width. The field value is editable.
   * 
   * @param label The label.
   * @param initValue The text value.
   */
  public TextFieldPanel(String label, String initValue) {
    this(label, 60, initValue, null, textOnly, true);
  }

  /**
   * Constructor for a TextField-Panel with default width.
   * 
   * @param label The label.
   * @param initValue The text value.
   * @param editable <code>true</code> if the input field is editable, <code> false</code> otherwise.
   */
  public TextFieldPanel(String label, String initValue, boolean editable) {
    this(label, 60, initValue, null, textOnly, editable);
  }

  /**
   * Constructor for a TextField-Panel.
   * 
   * @param label The label.
   * @param labelWidth The width of the label.
   * @param initValue The text value.
   */
  public TextFieldPanel(String label, int labelWidth, String initValue) {
    this(label, labelWidth, initValue, null, textOnly, true);
  }

  /**
   * Constructor for a TextField-Panel.
   * 
   * @param label The label.
   * @param labelWidth The width of the label.
   * @param initValue The text value.
   * @param editable <code>true</code> if the input field is editable, <code> false</code> otherwise.
   */
  public TextFieldPanel(String label, int labelWidth, String initValue, boolean editable) {
    this(label, labelWidth, initValue, null, textOnly, editable);
  }

  /**
   * Constructor for a TextField-Panel.
   * 
   * @param label The label.
   * @param initValue The text value.
   * @param settings The settings (can be null).
   * @param verifier Type of InputField verifier: textOnly, intOnly, doubleOnly, intListOnly,
   *        doubleListOnly.
   */
  public TextFieldPanel(String label, String initValue, Settings settings, int verifier) {
    this(label, 60, initValue, settings, verifier, true);
  }

  /**
   * Constructor for a TextField-Panel.
   * 
   * @param label The label.
   * @param labelWidth The width of the label.
   * @param initValue The text value.
   * @param settings The settings (can be null).
   * @param verifier Type of InputField verifier: textOnly, intOnly, doubleOnly, intListOnly,
   *        doubleListOnly.
   */
  public TextFieldPanel(String label, int labelWidth, String initValue, Settings settings,
      int verifier) {
    this(label, labelWidth, initValue, settings, verifier, true);
  }

  /**
   * Constructor for a TextField-Panel.
   * 
   * @param label The label.
   * @param labelWidth The width of the label.
   * @param initValue The text value.
   * @param settings The settings (can be null).
   * @param verifier Type of InputField verifier: textOnly, intOnly, doubleOnly, intListOnly,
   *        doubleListOnly.
   * @param editable <code>true</code> if the input field is editable, <code> false</code> otherwise.
   */
  public TextFieldPanel(String label, int labelWidth, String initValue, Settings settings,
      int verifier, boolean editable) {
    setLayout(new FormLayout("right:max(" + String.valueOf(labelWidth) + "dlu;p), 3dlu, "
        + "fill:default:grow", "pref"));
    CellConstraints cc = new CellConstraints();

    jLabel = new JLabel(label);
    add(jLabel, cc.xy(1, 1));

    if (verifier == intOnly)
      jTFInput = new InputField(initValue, labelWidth, fontoffset, 1);
    else if (verifier == doubleOnly)
      jTFInput = new InputField(initValue, labelWidth, fontoffset, 2);
    else if (verifier == intListOnly)
      jTFInput = new InputField(initValue, labelWidth, fontoffset, 3);
    else if (verifier == doubleListOnly)
      jTFInput = new InputField(initValue, labelWidth, fontoffset, 4);
    else
      jTFInput = new InputField(initValue, labelWidth, fontoffset);
    if (editable) {
      jTFInput.setEditable(true);
      jTFInput.setBackground(UIColors.ColorEdit);
    } else {
      jTFInput.setEditable(false);
      jTFInput.setBackground(SystemColor.control);
    }
    add(jTFInput, cc.xy(3, 1));
  }
  /**
   * Set the enabled state of the text-field panel.
   */
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    jTFInput.setEnabled(enabled);
    jLabel.setEnabled(enabled);
  }
  
  /** return the text of the inputField */
  public String getText() {
    return jTFInput.getText();
  }
  /** set the text of the inputField */
  public void setText(String text) {
    jTFInput.setText(text);
  }
  
  public void setEditable(boolean isEditable) {
    jTFInput.setEditable(isEditable);
  }
}
