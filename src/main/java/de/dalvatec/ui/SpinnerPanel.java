package de.dalvatec.ui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.setting.Settings;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

/**
 * A panel with a Text Label and a Spinner.
 */
public class SpinnerPanel extends JPanel {
  private static final long serialVersionUID = -4222726339302048726L;

  private JSpinner jInput;
  private JLabel jLabel;

  /**
   * Constructor for a Spinner-Panel with a default LabelWidth of 60 dlus.
   * 
   * @param label The label of the panel
   * @param initValue The initial Value
   * @param minValue The minimum Value
   * @param maxValue The maximum value
   */
  public SpinnerPanel(String label, int initValue, int minValue, int maxValue) {
    this(label, 60, initValue, minValue, maxValue, null);
  }

  /**
   * Constructor for a Spinner-Panel.
   * 
   * @param label The label of the panel
   * @param labelWidth The width of the Label
   * @param initValue The initial Value
   * @param minValue The minimum Value
   * @param maxValue The maximum value
   */
  public SpinnerPanel(String label, int labelWidth, int initValue, int minValue, int maxValue) {
    this(label, labelWidth, initValue, minValue, maxValue, null);
  }

  /**
   * Constructor for a Spinner-Panel with a default LabelWidth of 60 dlus.
   * 
   * @param label The label of the panel
   * @param initValue The initial Value
   * @param minValue The minimum Value
   * @param maxValue The maximum value
   * @param settings The settings (can be null).
   */
  public SpinnerPanel(String label, int initValue, int minValue, int maxValue, Settings settings) {
    this(label, 60, initValue, minValue, maxValue, settings);
  }

  /**
   * Base constructor to create a SpinnerPanel.
   * 
   * @param label The label of the panel
   * @param labelWidth The width of the Label
   * @param initValue The initial Value
   * @param minValue The minimum Value
   * @param maxValue The maximum value
   * @param settings The settings (can be null).
   */
  public SpinnerPanel(String label, int labelWidth, int initValue, int minValue, int maxValue,
      Settings settings) {
    setLayout(new FormLayout("right:max(" + String.valueOf(labelWidth) + "dlu;p), 3dlu, "
        + "fill:default:grow", "pref"));
    CellConstraints cc = new CellConstraints();

    jLabel = new JLabel(label);
    add(jLabel, cc.xy(1, 1));

    SpinnerModel model = new SpinnerNumberModel(initValue, minValue, maxValue, 1);
    jInput = new JSpinner(model);
    add(jInput, cc.xy(3, 1));
  }

  /**
   * Set the enabled state of the spinner-Panel.
   */
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    jInput.setEnabled(enabled);
    jLabel.setEnabled(enabled);
  }

  public int getValue() {
    return (Integer) jInput.getModel().getValue();
  }

  public void setValue(int argValue) {
    jInput.getModel().setValue(argValue);
  }
}
