package de.dalvatec.ui;

import de.dalvatec.util.Utils;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

/**
 * A Panel with Spinner for time input. Limitation: limited to a time format ##:##:## or ##:##.
 */
public class TimePanel extends JPanel implements ChangeListener, FocusListener {
  private static final long serialVersionUID = -2913040274470622335L;
  /** Time formats. */
  public static final int HHMMSS = 0;
  public static final int HHMM = 1;
  
  /** Font size. */
  private static final int FontSize = 10;
  /** Preferred spinner dimension. */
  private static Dimension PrefSize = new Dimension(48,20);

  private JSpinner hours;
  private JSpinner minutes;
  private JSpinner seconds;
  private int hh, mm, ss;
  private int mode = HHMMSS; // time format
  private int hourRange = 99;
  
  // keyboard activation for touch panels
  private static String keyboardOn = null;
  private static String keyboardOff = null;
  
  /**
   * TimePanel Constructor with format HHMMSS
   * 
   * @param argTime Text for Input is an optional String with format ##:##:## or ##:##
   *          (NOT QUOTED!) <b>argTime</b> may also be <code>null</code>.
   */
  public TimePanel(String argTime) {
    // PrefSize is static, so the larger touch size applies to every panel created afterwards. Only
    // the String constructors apply it, and only if keyboardOn was set beforehand.
    if (keyboardOn != null && keyboardOn.length() > 0) PrefSize = new Dimension(48,24);
    init(argTime);
  }

  /**
   * TimePanel Constructor, argMode may be HHMMSS or HHMM.
   * 
   * @param argMode Time format: TimePanel.HHMMSS or TimePanel.HHMM
   * @param argTime Text for Input is an optional String with format ##:##:## or ##:##
   *          (NOT QUOTED!) <b>argTime</b> may also be <code>null</code>.
   */
  public TimePanel(int argMode, String argTime) {
    if (keyboardOn != null && keyboardOn.length() > 0) PrefSize = new Dimension(45,24);
    mode = argMode;
    init(argTime);
  }

  /**
   * TimePanel Constructor for initializing hour, minute and second in separate spinners, argMode may
   * be HHMMSS or HHMM.
   * 
   * @param argMode Time format: TimePanel.HHMMSS or TimePanel.HHMM
   * @param argHours
   * @param argMinutes
   * @param argSeconds
   */ 
  public TimePanel(int argMode, int argHours, int argMinutes, int argSeconds) {
    mode = argMode;
    init(argHours, argMinutes, argSeconds);
  }

  /**
   * TimePanel Constructor for initializing hour, minute and second in separate spinners, with format HHMMSS
   * 
   * @param argHours
   * @param argMinutes
   * @param argSeconds
   */ 
  public TimePanel(int argHours, int argMinutes, int argSeconds) {
    init(argHours, argMinutes, argSeconds);
  }

  /**
   * Initialize parms from String with separate spinners on HH:MM:SS format.
   * 
   * @param argTime Text for Input is an optional String with format ##:##:## or ##:##
   *          (NOT QUOTED!) <b>argTime</b> may be null.
   */
  public void init(String argTime) {
    setInternalTime(argTime);
    init(hh, mm, ss);
  } // init from String

  /**
   * Initialize parms from int with separate spinners on HH:MM:SS format.
   * 
   * @param argHours
   * @param argMinutes
   * @param argSeconds
   */
  private void init(int argHours, int argMinutes, int argSeconds) {
        
    // hourRange must be set before hh is clamped and before the hour model is built.
    if (mode == HHMM) hourRange = 23;
    hh = setRange(null, argHours, 0, hourRange);
    mm = setRange(null, argMinutes, 0, 59);
    ss = setRange(null, argSeconds, 0, 59);
        
    SpinnerModel hourModel = new SpinnerNumberModel(hh, 0, hourRange, 1); 
    SpinnerModel minuteModel = new SpinnerNumberModel(mm, 0, 59, 1); 
    SpinnerModel secondsModel = new SpinnerNumberModel(ss, 0, 59, 1); 

    hours = new JSpinner(hourModel); 
    minutes = new JSpinner(minuteModel);
    seconds = new JSpinner(secondsModel);
    hours.setEditor(new JSpinner.NumberEditor(hours, "00")); 
    minutes.setEditor(new JSpinner.NumberEditor(minutes, "00")); 
    seconds.setEditor(new JSpinner.NumberEditor(seconds, "00")); 

    // these formatter act on every character entered into the spinner.
    try {
      // The mask allows two digits per field, and empty positions show as '0'. One factory is
      // shared by all three text fields. If building it fails, the fields keep the "00" number
      // editors set above.
      MaskFormatter mf = new MaskFormatter("##");
      mf.setPlaceholderCharacter('0');
      DefaultFormatterFactory factory = new DefaultFormatterFactory(mf);
      ((JSpinner.DefaultEditor)hours.getEditor()).getTextField().setFormatterFactory(factory);
      ((JSpinner.DefaultEditor)minutes.getEditor()).getTextField().setFormatterFactory(factory);
      ((JSpinner.DefaultEditor)seconds.getEditor()).getTextField().setFormatterFactory(factory);
    } catch (Exception e) {
      e.printStackTrace();
      System.err.println("TimePanel: Formatter failed");
    }

    // set font size and dimension before the text change show.
    setFontSize(FontSize);
    setPrefSize(PrefSize);

    // now display it
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

    // Seconds are created and tracked in every mode but are only shown in HHMMSS mode.
    hours.addChangeListener(this);
    minutes.addChangeListener(this);
    seconds.addChangeListener(this);

    ((JSpinner.DefaultEditor)hours.getEditor()).getTextField().addFocusListener(this);
    ((JSpinner.DefaultEditor)minutes.getEditor()).getTextField().addFocusListener(this);
    ((JSpinner.DefaultEditor)seconds.getEditor()).getTextField().addFocusListener(this);
    
    add(hours); add(new JLabel(":")); add(minutes);
    if (mode == HHMMSS) {add(new JLabel(":")); add(seconds);}    
  } // init
  
  /**
   * ChangeListener interface
   */
  public void stateChanged(ChangeEvent e) {
    hh = (Integer) hours.getModel().getValue();
    mm = (Integer) minutes.getModel().getValue();
    ss = (Integer) seconds.getModel().getValue();
       
    // Re-clamps the values just read back from the models; hourRange is 23 in HHMM mode and 99
    // otherwise.
    hh = setRange(hours.getModel(), hh, 0, hourRange);
    mm = setRange(minutes.getModel(), mm, 0, 59);
    ss = setRange(seconds.getModel(), ss, 0, 59);
  }

  /**
   * Set value into the range between min and max. If outside, the model value (if the model is not null)
   * is replaced by min and the corresponding border value is returned.
   * 
   * @param model            The spinner for value <b>value</b>. Could be <code>null</code>.
   * @param value            The Value to check.
   * @param min              Minimum Value.
   * @param max              Maximum Value.
   * @return int             Border or value
   */
  private int setRange(SpinnerModel model, int value, int min, int max) {
    // Below min returns min, above max returns max, e.g. 75 with max 59 gives 59. A non-null model
    // is set to min in both cases, and that setValue can fire stateChanged again.
    if (value >= min && value <= max) return value;
    if (model != null) model.setValue(min); // set min if not null.
    if (value < min) return min;
    return max;
  }
  
  /**
   * Set the font size of the time panel.
   * 
   * @param argSize The new font size (e.g. 12). NEEDS TO BE CALLED BEFORE THE COMPONENT IS SHOWN!
   */
  public void setFontSize(int argSize) {
    hours.setFont(new Font(hours.getFont().getFontName(), Font.PLAIN, argSize));
    minutes.setFont(new Font(minutes.getFont().getFontName(), Font.PLAIN, argSize));
    seconds.setFont(new Font(seconds.getFont().getFontName(), Font.PLAIN, argSize));
  }

  /**
   * Set the preferred Size for the spinners. NEEDS TO BE CALLED BEFORE THE COMPONENT IS SHOWN!
   */
  public void setPrefSize(Dimension argDim) {
    hours.setPreferredSize(argDim);
    minutes.setPreferredSize(argDim);
    seconds.setPreferredSize(argDim);
  }

  /**
   * Set the time of the panel from a String with format ##:##:## or ##:##.
   */
  public void setTime(String argTime) {
    setInternalTime(argTime);
    // Copies are taken first because each setValue below can fire stateChanged, which reloads hh,
    // mm and ss from all three models. Setting hours would otherwise overwrite the new minutes and
    // seconds with the old spinner values.
    int tmpHH = hh; int tmpMM = mm; int tmpSS = ss;
    hours.getModel().setValue(tmpHH);
    minutes.getModel().setValue(tmpMM);
    seconds.getModel().setValue(tmpSS);
  }  

  /**
   * Resets all three fields first, so null, empty or colon-less input yields 00:00:00. One colon
   * means HH:MM in HHMM mode but MM:SS otherwise, so "5:30" gives 05:30 or 00:05:30. Two or more
   * colons take the text up to the first, between the first and last, and after the last.
   */
  private void setInternalTime(String argTime) {
    hh = 0; mm = 0; ss = 0;
    if (argTime == null || argTime.length() == 0) return;

    int fp = argTime.indexOf(":");
    int lp = argTime.lastIndexOf(":");
    if (fp < 0) return;
    try {
      if (fp == lp) {
        if (mode == HHMM) {
          hh = Integer.parseInt(argTime.substring(0, fp)); 
          mm = Integer.parseInt(argTime.substring(lp+1, argTime.length()));
        } else {
          mm = Integer.parseInt(argTime.substring(0, fp)); 
          ss = Integer.parseInt(argTime.substring(lp+1, argTime.length()));      
        }       
      } else {
        hh = Integer.parseInt(argTime.substring(0, fp));
        mm = Integer.parseInt(argTime.substring(fp+1, lp));
        ss = Integer.parseInt(argTime.substring(lp+1, argTime.length()));
      }       
    } catch (NumberFormatException ex) {return;}  // allow no-integer values
    // check bounds
    if (mode == HHMM) hourRange = 23;
    hh = setRange(null, hh, 0, hourRange);
    mm = setRange(null, mm, 0, 59);
    ss = setRange(null, ss, 0, 59);
  } // setInternalTime()
  
  /** 
   * Return a String representation of the user input in the Panel.
   * 
   * @return String Format will be HH:MM or HH:MM:SS depending on the time format.
   */
  public String getTime() {   
    // In HHMM mode seconds are left out of the result.
    if (mode == HHMMSS) return Utils.formatTm(getHours() + ":" + getMinutes() + ":" + getSeconds());
    else return Utils.formatTime(getHours() + ":" + getMinutes());
  } // getTime()

  /**
   * Get hours member
   * @return int hours
   */
  public int getHours() {
    return hh;
  }

  /**
   * Get minutes member
   * @return int minutes
   */
  public int getMinutes() {
    return mm;
  }

  /**
   * Get seconds member
   * @return int seconds
   */
  public int getSeconds() {
    return ss;
  }

  /**
   * Focus lost -> Run the command turning off the on-screen keyboard
   */
  public void focusLost(FocusEvent focusEvent) {
    // Runs the configured command on each focus loss; any failure is ignored.
    if (keyboardOff != null && keyboardOff.length() > 0)
      try {Runtime.getRuntime().exec(keyboardOff);} catch (Exception e) {};
  }

  /**
   * Focus gained -> Run the command turning on the on-screen keyboard. Select all text in widget.
   */
  public void focusGained(FocusEvent focusEvent) {
    String className = focusEvent.getSource().getClass().getName();
    className = className.substring(className.lastIndexOf(".") + 1);   
    // Selecting is deferred to the event queue so it runs after the focus change has finished. All
    // three fields are selected, not just the one that gained focus.
    SwingUtilities.invokeLater(new Runnable() {public void run() {
      ((JSpinner.DefaultEditor)hours.getEditor()).getTextField().selectAll();
      ((JSpinner.DefaultEditor)minutes.getEditor()).getTextField().selectAll();
      ((JSpinner.DefaultEditor)seconds.getEditor()).getTextField().selectAll();
    }});
    
    // Runs the configured command on each focus gain; any failure is ignored.
    if (keyboardOn != null && keyboardOn.length() > 0)
      try {Runtime.getRuntime().exec(keyboardOn);} catch (Exception e) {};   
  }
  
  public static String getKeyboardOn() {
    return keyboardOn;
  }

  /**
   * Must be set before constructing panels for the larger touch size to apply.
   */
  public static void setKeyboardOn(String keyboardOn) {
    TimePanel.keyboardOn = keyboardOn;
  }

  public static String getKeyboardOff() {
    return keyboardOff;
  }

  public static void setKeyboardOff(String keyboardOff) {
    TimePanel.keyboardOff = keyboardOff;
  }   
} // de.dalvatec.ui.TimePanel
