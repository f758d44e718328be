/*
 * Labelled slider panel: a caption on the left, and on the right a slider with a bold HTML label
 * below it showing the current value. The int constructor uses the slider value directly. The
 * float constructor runs the slider from 0 to 100 and maps that position linearly onto [min, max]
 * for the label. The value label is the shared state: a change listener rewrites it, and
 * getValueInFloat parses it back. formatFloat cuts the shown floats to at most four decimals.
 */
package de.dalvatec.ui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.util.Hashtable;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SliderPanel extends JPanel {
  private static final long serialVersionUID = 4908863085166089466L;
  
  private JLabel jLabel;
  private JLabel jslLabel;
  private JSlider jSlider;

  public SliderPanel(String label, int labelWidth, int initValue) {
    this(label, labelWidth, 40, 220, initValue);
  }

  public SliderPanel(String label, int labelWidth, int min, int max, int initValue) {
    // The caption column is right-aligned and as wide as the larger of labelWidth dialog units and
    // the caption's preferred width.
    setLayout(new FormLayout("right:max(" + String.valueOf(labelWidth) + "dlu;p), 3dlu, "
        + "fill:default:grow", "pref"));
    CellConstraints cc = new CellConstraints();

    jLabel = new JLabel(label);
    jslLabel = new JLabel("<html><body><b>" + String.valueOf(initValue) + "</b></body></html>");
    add(jLabel, cc.xy(1, 1));
    
    jSlider = new JSlider(SwingConstants.HORIZONTAL , min, max, initValue);
    jSlider.addChangeListener(new SliderListenerInt(jslLabel, initValue));
    // Tick and label spacing is fixed at 20 and 2 whatever the range, and Swing draws number
    // labels at each major tick.
    jSlider.setMajorTickSpacing(20);
    jSlider.setMinorTickSpacing(2);
    jSlider.setPaintTicks(true);
    jSlider.setPaintLabels(true);
    
    JPanel slPanel = new JPanel();
    slPanel.setLayout(new BoxLayout(slPanel, BoxLayout.Y_AXIS));
    slPanel.add(jSlider);
    slPanel.add(jslLabel);
    add(slPanel, cc.xy(3, 1));
  }

  public SliderPanel(String label, int labelWidth, float min, float max, float initValue) {
    setLayout(new FormLayout("right:max(" + String.valueOf(labelWidth) + "dlu;p), 3dlu, "
        + "fill:default:grow", "pref"));
    CellConstraints cc = new CellConstraints();

    jLabel = new JLabel(label);
    // The label shows the unclamped initValue, while the slider below is clamped.
    jslLabel = new JLabel("<html><body><b>" + formatFloat(initValue) + "</b></body></html>");
    add(jLabel, cc.xy(1, 1));
    SliderListenerFloat sl = new SliderListenerFloat(jslLabel, min, max, initValue);
    
    initValue = initValue > max ? max : initValue; // so we display values slightly higher than max, like 1.7 for max 1.5.
    // Converts the value to a percentage of the range, truncated by the cast; with min 0.5, max
    // 1.5 and init 1.0 it gives 50.
    int value = (int) (((initValue - min)  / (max - min)) * 100f);
    jSlider = new JSlider(SwingConstants.HORIZONTAL , 0, 100, value);
    jSlider.addChangeListener(sl);
    jSlider.setMajorTickSpacing(25);
    jSlider.setMinorTickSpacing(5);
    jSlider.setPaintTicks(true);
    Hashtable labelTable = new Hashtable();
    labelTable.put( new Integer( 100 ), new JLabel(formatFloat(max)) );
    // Labels at the quarter positions show the mapped values; with min 0 and max 2 they read 0.5,
    // 1.0 and 1.5.
    labelTable.put( new Integer( 75 ), new JLabel(formatFloat((3 * max + min) / 4f)) );
    labelTable.put( new Integer( 50 ), new JLabel(formatFloat((max + min) / 2f)) );
    labelTable.put( new Integer( 25 ), new JLabel(formatFloat((max + 3 * min) / 4f)) );
    labelTable.put( new Integer( 0 ), new JLabel(formatFloat(min)) );
    jSlider.setLabelTable( labelTable );
    jSlider.setPaintLabels(true);
    
    JPanel slPanel = new JPanel();
    slPanel.setLayout(new BoxLayout(slPanel, BoxLayout.Y_AXIS));
    slPanel.add(jSlider);
    slPanel.add(jslLabel);
    add(slPanel, cc.xy(3, 1));
  }

  /**
   * The caption and slider are disabled, while the value label keeps its state.
   */
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    jSlider.setEnabled(enabled);
    jLabel.setEnabled(enabled);
  }

  public int getSliderValue() {
    return jSlider.getValue();
  }

  /**
   * Works for both modes, since each writes a plain number inside the markup;
   * "<html><body><b>1.25</b></body></html>" yields 1.25.
   */
  public float getValueInFloat() {
    // the label text is wrapped in HTML markup
    return Float.parseFloat(jslLabel.getText().replaceAll("<[^>]*>", "").trim());
  }

  /**
   * Returns the label text with its HTML markup included.
   */
  public String getValue() {
    return jslLabel.getText();
  }

  /**
   * Changes only the JSlider bounds; in float mode the listener still divides by 100 and uses its
   * own min and max.
   */
  public void setMaximun(int max) {
    jSlider.setMaximum(max);
  }

  public void setMinimun(int min) {
    jSlider.setMinimum(min);
  }

  private class SliderListenerInt implements ChangeListener {
    JLabel label;
    int start;

    public SliderListenerInt(JLabel l, int argVal) {
      label = l;
      start = argVal;
    }

    public void stateChanged(ChangeEvent e) {
      JSlider s = (JSlider) e.getSource();
      label.setText("<html><body><b>" + String.valueOf(s.getValue()) + "</b></body></html>");
      label.updateUI();
    }
  }

  private class SliderListenerFloat implements ChangeListener {
    JLabel label;
    float min;
    float max;
    float start;

    public SliderListenerFloat(JLabel l, float argMin, float argMax, float argVal) {
      label = l;
      min = argMin;
      max = argMax;
      start = argVal;
    }

    public void stateChanged(ChangeEvent e) {
      JSlider s = (JSlider) e.getSource();
      // Maps the 0–100 position back to the range, so shown values step by (max - min) / 100;
      // position 50 with min 0.5 and max 1.5 gives 1.0.
      float value = min + (max - min) * (s.getValue()/100f);
      label.setText("<html><body><b>" + formatFloat(value) + "</b></body></html>");
      label.updateUI();
    }
  }

  /**
   * Truncates rather than rounds, keeping at most four characters after the dot; 0.33333334
   * becomes "0.3333", and shorter strings such as "1.5" stay unchanged.
   */
  public String formatFloat(float argVal) {
    String tmpStr = String.valueOf(argVal);
    int pos = tmpStr.indexOf(".");
    if (pos != -1)
      if ((pos + 5) < tmpStr.length())
        tmpStr = tmpStr.substring(0, (pos + 5));
    return tmpStr;
  }
}
