/*
 * Builds and runs a modal Swing form for entering or editing one tour record, then parses the
 * typed values into a new TourEntry. The constructor fills the input widgets from an existing
 * TourEntry and from the lists in Settings. Callers may then adjust fields through the setters
 * before calling getUserInput. getUserInput lays out the panels according to the unit and
 * attachment switches in Settings, shows an option dialog and validates the input, repeating until
 * a pass ends without an error. The activity, equipment and category combos are linked:
 * eqCategoryValue records the category that was ticked automatically for the current equipment, so
 * it can be unticked when the activity or the equipment changes.
 */
package de.dalvatec.core;

import de.dalvatec.core.ui.TourPreview;
import de.dalvatec.datamodel.TourEntry;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.ui.BxpFileChooser;
import de.dalvatec.ui.CheckComboRenderer;
import de.dalvatec.ui.CheckComboStore;
import de.dalvatec.ui.InputField;
import de.dalvatec.ui.SimpleTimePanel;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.util.DoubleInputVerifier;
import de.dalvatec.util.EquipData;
import de.dalvatec.util.JDateChooser;
import de.dalvatec.util.Utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.IOException;
import java.util.Calendar;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

/**
 * Acts as focus listener for the name combo and its editor, and as action listener for the
 * category combo only; the two interface methods at the end handle those roles.
 */
public class TourEntryDialog implements FocusListener, ActionListener
{
  private JComboBox tfname = new JComboBox();
  private InputField tfdst;
  private InputField tfhm;
  private InputField tfyear;
  private InputField tfmonth;
  private InputField tfday;
  private SimpleTimePanel tmPanel;
  private SimpleTimePanel starttimePanel;
  private InputField tfmaxSpeed;
  private InputField tfmaxhm;
  private InputField tfavcc;
  private InputField tftemp;
  private InputField tfstarthm;
  private InputField tfweight;
  private InputField tfheartrate;
  private InputField tfmaxheartrate;
  private InputField tfminheartrate;
  private InputField tfavpower;
  private InputField tfrecoverypulse;
  private InputField tfcomment;
  private JComboBox tfequipment = new JComboBox();
  private JComboBox tftrainevent = new JComboBox();
  private JComboBox tfactivity = new JComboBox();
  private JComboBox tfcategory = new JComboBox();
  /**
   * Font size offset handed to every InputField and SimpleTimePanel, so all inputs share one size.
   */
  private final int FONT_OFFS = -2;
  protected InputField profilename;
  protected InputField gpsname;
  protected InputField textname;
  /**
   * Start date for the calendar popup; it is the current moment until one of the setDate overloads
   * replaces it.
   */
  private Calendar dialogDate = Calendar.getInstance();
  private JComponent parent;
  private Localizer local;
  private Settings settings;
  /**
   * Set in the constructor from the OS description; it enlarges the combos, positions the dialog
   * differently and enables the on-screen keyboard commands in the focus handlers.
   */
  private boolean touchOptimized = false;
  private int comboHeight = 20;
  /**
   * Category that was ticked automatically from the current equipment, or empty; ComboAction
   * unticks it before it ticks the category of a new choice.
   */
  private String eqCategoryValue = "";
  /**
   * Listener 1 reacts to activity changes and listener 2 to equipment changes; both share
   * eqCategoryValue with createEquipCombo.
   */
  ComboAction comboAction1 = new ComboAction(1);
  ComboAction comboAction2 = new ComboAction(2);

  /**
   * areaVal fills the training event combo and must have at least one entry, because index 0 is
   * selected right after filling it. The tour's time decides the category defaults: an empty tm
   * marks a new tour, for which the main category and the equipment's category start ticked.
   */
  TourEntryDialog( TourEntry t, JComponent parentComponent, String areaVal[],
    Settings settings ) {
    parent = parentComponent;
    this.settings = settings;
    local = Settings.getLocal();
    tfyear = new InputField( "", 4, FONT_OFFS );
    tfmonth = new InputField( "", 2, FONT_OFFS );
    tfday = new InputField( "", 2, FONT_OFFS );
    tfyear.removeFocusListener( this );
    tfmonth.removeFocusListener( this );
    tfday.removeFocusListener( this );
    String version = System.getProperty( "os.name" ) + " "
      + System.getProperty( "os.version" ) + " "
      + System.getProperty( "os.arch" );
    // touch devices get larger combo boxes and an on-screen keyboard
    if( version.toLowerCase().indexOf( "wetab" ) > 0 ) {
      touchOptimized = true;
      comboHeight = 24;
    }
    tfdst = new InputField( String.valueOf( t.dst ), 9, FONT_OFFS, 2 );
    tfdst.setInputVerifier( new DoubleInputVerifier( Double
      .parseDouble( "0.0" ) ) );
    tfhm = new InputField( String.valueOf( t.hm ), 5, FONT_OFFS, 1 );
    tfmaxSpeed = new InputField( String.valueOf( t.maxSpeed ), 9, FONT_OFFS, 2 );
    tfmaxhm = new InputField( String.valueOf( t.maxhm ), 4, FONT_OFFS, 1 );
    tfheartrate = new InputField( String.valueOf( t.heartrate ), 3, FONT_OFFS,
      1 );
    tfmaxheartrate = new InputField( String.valueOf( t.maxheartrate ), 3,
      FONT_OFFS, 1 );
    tfminheartrate = new InputField( String.valueOf( t.minheartrate ), 3,
      FONT_OFFS, 1 );
    tfavpower = new InputField( String.valueOf( t.avPower ), 9, FONT_OFFS, 2 );
    tfrecoverypulse = new InputField( String.valueOf( t.recoveryPulse ), 3,
      FONT_OFFS, 1 );
    tfavcc = new InputField( String.valueOf( t.avcc ), 3, FONT_OFFS, 1 );
    tftemp = new InputField( String.valueOf( t.temp ), 3, FONT_OFFS, 5 );
    tfstarthm = new InputField( String.valueOf( t.starthm ), 4, FONT_OFFS, 1 );
    // Replaces the combo created by the field initializer; only this instance carries the focus
    // listener and the first bundle entry.
    tfname = new JComboBox();
    tfname.addFocusListener( this );
    tfname.addItem( local.getBundleStr( "tourDialog0" ) );
    tfname.setSelectedIndex( 0 );
    tfname.setEditable( true );
    // An editable combo edits through an inner text field, so the listener is also added to any
    // JTextField child; otherwise focusing the editor would not select its text or trigger the
    // keyboard command.
    Component c[] = tfname.getComponents();
    for( int i = 0; i < c.length; i++ ) {
      if( c[i] instanceof JTextField ) {
        JTextField tf = (JTextField) c[i];
        tf.addFocusListener( this );
      }
    }
    tmPanel = new SimpleTimePanel( t.tm, FONT_OFFS );
    starttimePanel = new SimpleTimePanel( 1, t.starttime, FONT_OFFS );
    for( int i = 0; i < areaVal.length; i++ ) {
      tftrainevent.addItem( areaVal[i] );
    }
    tftrainevent.setSelectedIndex( 0 );
    Iterator<String> it = settings.getActivityNames().iterator();
    while( it.hasNext() )
      tfactivity.addItem( it.next() );
    // comboAction1 is attached before setActivity runs, so selecting the tour's activity may
    // already rebuild the equipment list. At that point the category combo is still empty, so no
    // category state can change yet.
    tfactivity.setSelectedItem( settings.getActActivity() );
    tfactivity.addActionListener( comboAction1 );
    setActivity( t.activity );
    // Rebuilds the equipment list for the final activity and returns the category of its first
    // matching equipment, which is used for the default ticks below.
    String eqCategory = createEquipCombo();
    int index = 0;
    boolean isSelected = false;
    Iterator<String> cat = settings.getCategoryNames().iterator();
    while( cat.hasNext() ) {
      String str = cat.next();
      boolean state;
      // Worked case: categories main, Race and Mtb, equipment category Mtb, and a new tour with
      // empty tm. Then main and Mtb start ticked, and Race only if t.category holds it. For a tour
      // with a time every tick comes from t.category.
      if( (t.tm != null && t.tm.length() != 0)
        || (!str.equals( TourEntry.maincategory ) && !str
          .equals( eqCategory )) )
        state = t.category.contains( str );
      else
        state = true;
      tfcategory.addItem( new CheckComboStore( str, state ) );
      // The combo shows the first ticked category as its selected item, so the closed box displays
      // a ticked entry when there is one.
      if( state && !isSelected ) {
        tfcategory.setSelectedIndex( index );
        isSelected = true;
      }
      index++;
    }
    // The toggle listener is attached only after the initial selection, so the setSelectedIndex
    // call above does not flip any tick.
    tfcategory.addActionListener( this );
    tfcategory.setRenderer( new CheckComboRenderer() );
    tfweight = new InputField( String.valueOf( t.weight ), 9, FONT_OFFS, 2 );
    profilename = new InputField( t.profile, 10, FONT_OFFS );
    gpsname = new InputField( t.gpstrack, 10, FONT_OFFS );
    textname = new InputField( t.text, 10, FONT_OFFS );
    // All five combos get the same preferred size; on touch devices the height is 24 instead of
    // 20.
    Dimension dim = new Dimension( 60, comboHeight );
    tfname.setPreferredSize( dim );
    tfequipment.setPreferredSize( dim );
    tftrainevent.setPreferredSize( dim );
    tfactivity.setPreferredSize( dim );
    tfcategory.setPreferredSize( dim );
    tfcomment = new InputField( t.getComment(), 40, FONT_OFFS );
  }

  /**
   * Lists the non-rejected equipment whose activity equals the selected activity, and records the
   * category of the first matching item in eqCategoryValue. A later item fills it only while it is
   * still empty. When nothing matches, the single entry "-" is added so that index 0 can always be
   * selected. The method casts the selected activity item to String.
   */
  private String createEquipCombo() {
    boolean noFound = true;
    eqCategoryValue = "";
    // The equipment listener is detached while the items are replaced and the first one selected;
    // otherwise each change would run comboAction2 and untick categories while the list is half
    // built.
    tfequipment.removeActionListener( comboAction2 );
    tfequipment.removeAllItems();
    Iterator<EquipData> it = settings.getEquipments().iterator();
    while( it.hasNext() ) {
      EquipData equip = it.next();
      String tmpAct = equip.getActivity();
      if( ((String) tfactivity.getSelectedItem()).equals( tmpAct )
        && !equip.isRejected() ) {
        tfequipment.addItem( equip.getName() );
        if( eqCategoryValue.length() == 0 ) {
          eqCategoryValue = equip.getCategory();
        }
        noFound = false;
      }
    }
    if( noFound ) {
      tfequipment.addItem( new String( "-" ) );
    }
    tfequipment.setSelectedIndex( 0 );
    tfequipment.addActionListener( comboAction2 );
    return eqCategoryValue;
  }

  /**
   * The parameter parent shadows the field of the same name, so the dialogs opened here belong to
   * the caller's panel, while ButtonAction uses the component passed to the constructor. tour is
   * reused across passes, so values parsed in an earlier pass stay in it when a later pass skips a
   * field.
   */
  public TourEntry getUserInput( JPanel parent ) {
    TourEntry tour = new TourEntry();
    TourEntry result = new TourEntry();
    String error = "";
    // The whole layout is rebuilt on each pass, because the unit settings dialog (option 2) may
    // change which rows are visible.
    do {
      JPanel datePanel = new JPanel();
      datePanel.setLayout( new BoxLayout( datePanel, BoxLayout.X_AXIS ) );
      datePanel.add( tfday );
      datePanel.add( new JLabel( "." ) );
      datePanel.add( tfmonth );
      datePanel.add( new JLabel( "." ) );
      datePanel.add( tfyear );
      // The date can only be changed through the calendar button and the setDate methods, so the
      // three fields always hold values that a Calendar produced or that the caller passed in.
      tfday.setEditable( false );
      tfmonth.setEditable( false );
      tfyear.setEditable( false );
      JRadioButton but0 = Utils.createRadioButton( local
        .getImageIcon( "calendar-small" ), null,
        new ButtonAction( 0 ) );
      datePanel.add( but0 );
      JPanel timePanel = new JPanel();
      timePanel.setLayout( new BoxLayout( timePanel, BoxLayout.X_AXIS ) );
      timePanel.add( new JLabel( " "
        + local.getBundleStr( "tourDialog29" ) + ": " ) );
      timePanel.add( starttimePanel );
      timePanel.add( new JLabel( "h" ) );
      JPanel namePanel = new JPanel();
      namePanel.setLayout( new GridLayout( 1, 1 ) );
      namePanel.setBorder( UIUtils.createTitledEtchedBorder( local
        .getBundleStr( "tourDialog1" ) ) );
      namePanel.add( tfname );
      JPanel value1Panel = new JPanel();
      value1Panel.setLayout( new GridLayout( 4, 2 ) );
      value1Panel.setBorder( new EtchedBorder() );
      value1Panel.add( new JLabel( local.getBundleStr( "tourDialog30" ) ) );
      value1Panel.add( tfactivity );
      value1Panel.add( new JLabel( local.getBundleStr( "tourDialog32" ) ) );
      value1Panel.add( tfcategory );
      value1Panel.add( new JLabel( local.getBundleStr( "tourDialog2" ) ) );
      value1Panel.add( tfequipment );
      value1Panel.add( new JLabel( local.getBundleStr( "tourDialog10" ) ) );
      value1Panel.add( tftrainevent );
      JPanel value2Panel = new JPanel();
      value2Panel.setLayout( new GridLayout( 3, 3 ) );
      value2Panel.setBorder( new EtchedBorder() );
      value2Panel.add( new JLabel( local.getBundleStr( "tourDialog3" ) ) );
      value2Panel.add( datePanel );
      value2Panel.add( timePanel );
      value2Panel.add( new JLabel( local.getBundleStr( "tourDialog4" ) ) );
      value2Panel.add( tmPanel );
      value2Panel.add( new JLabel( " h" ) );
      value2Panel.add( new JLabel( local.getBundleStr( "tourDialog5" ) ) );
      value2Panel.add( tfdst );
      value2Panel.add( new JLabel( " km" ) );
      JPanel value3Panel = new JPanel();
      // There are 12 optional unit rows below, and each hidden one lowers the count. For example,
      // hiding only temperature and weight gives a 10 by 3 grid; at 0 the panel is left out.
      int gridRows = 12;
      value3Panel.setBorder( UIUtils.createTitledEtchedBorder( local
        .getBundleStr( "tourDialog23" ) ) );
      if( settings.showUnitHM() ) {
        value3Panel.add( new JLabel( local.getBundleStr( "tourDialog6" ) ) );
        value3Panel.add( tfhm );
        value3Panel.add( new JLabel( " m" ) );
      } else {
        gridRows--;
      }
      if( settings.showUnitMaxHM() ) {
        value3Panel.add( new JLabel( local.getBundleStr( "tourDialog7" ) ) );
        value3Panel.add( tfmaxhm );
        value3Panel.add( new JLabel( " m" ) );
      } else {
        gridRows--;
      }
      if( settings.showUnitStartHM() ) {
        value3Panel
          .add( new JLabel( local.getBundleStr( "tourDialog22" ) ) );
        value3Panel.add( tfstarthm );
        value3Panel.add( new JLabel( " m" ) );
      } else {
        gridRows--;
      }
      if( settings.showUnitMaxSPD() ) {
        value3Panel.add( new JLabel( local.getBundleStr( "tourDialog8" ) ) );
        value3Panel.add( tfmaxSpeed );
        value3Panel.add( new JLabel( " km/h" ) );
      } else {
        gridRows--;
      }
      if( settings.showUnitHF() ) {
        value3Panel.add( new JLabel( local.getBundleStr( "tourDialog9" ) ) );
        value3Panel.add( tfheartrate );
        value3Panel.add( new JLabel( " bpm" ) );
      } else {
        gridRows--;
      }
      if( settings.showUnitMaxHF() ) {
        value3Panel
          .add( new JLabel( local.getBundleStr( "tourDialog19" ) ) );
        value3Panel.add( tfmaxheartrate );
        value3Panel.add( new JLabel( " bpm" ) );
      } else {
        gridRows--;
      }
      if( settings.showUnitMinHF() ) {
        value3Panel
          .add( new JLabel( local.getBundleStr( "tourDialog35" ) ) );
        value3Panel.add( tfminheartrate );
        value3Panel.add( new JLabel( " bpm" ) );
      } else {
        gridRows--;
      }
      if( settings.showUnitRecoveryPulse() ) {
        value3Panel.add( new JLabel( local
          .getBundleStr( "settings.UnitSettingsTab.RecHF" ) ) );
        value3Panel.add( tfrecoverypulse );
        value3Panel.add( new JLabel( " bpm" ) );
      } else {
        gridRows--;
      }
      if( settings.showUnitCC() ) {
        value3Panel.add( new JLabel( local.getBundleStr( "tourDialog20" ) ) );
        value3Panel.add( tfavcc );
        value3Panel.add( new JLabel( " rpm" ) );
      } else {
        gridRows--;
      }
      if( settings.showUnitTemp() ) {
        value3Panel.add( new JLabel( local.getBundleStr( "tourDialog21" ) ) );
        value3Panel.add( tftemp );
        value3Panel.add( new JLabel( " \u00b0C" ) );
      } else {
        gridRows--;
      }
      if( settings.showUnitWeight() ) {
        value3Panel
          .add( new JLabel( local.getBundleStr( "tourDialog34" ) ) );
        value3Panel.add( tfweight );
        value3Panel.add( new JLabel( " kg" ) );
      } else {
        gridRows--;
      }
      if( settings.showUnitAVPow() ) {
        value3Panel
          .add( new JLabel( local.getBundleStr( "tourDialog36" ) ) );
        value3Panel.add( tfavpower );
        value3Panel
          .add( new JLabel( " " + local.getBundleStr( "Watt" ) ) );
      } else {
        gridRows--;
      }
      // A GridLayout is set only for a positive row count, since the panel is not added at all
      // when every row is hidden.
      if( gridRows > 0 ) {
        value3Panel.setLayout( new GridLayout( gridRows, 3 ) );
      }
      // Same counting for the three attachment rows: profile, GPS track and document. The button
      // numbers match the cases in ButtonAction.
      int attachRows = 3;
      JPanel flowPanel1 = null;
      JPanel flowPanel2 = null;
      JPanel flowPanel3 = null;
      JPanel value4Panel = null;
      if( settings.showAttachProfile() ) {
        flowPanel1 = new JPanel();
        flowPanel1.setLayout( new BoxLayout( flowPanel1, BoxLayout.X_AXIS ) );
        flowPanel1.add( new JLabel( "   " ) );
        flowPanel1.add( Utils.createRadioButton(
          local.getImageIcon( "open-file-small" ), null,
          new ButtonAction( 1 ) ) );
        flowPanel1.add( new JLabel( " " ) );
        flowPanel1.add( Utils.createRadioButton(
          local.getImageIcon( "delete-file-small" ), null,
          new ButtonAction( 2 ) ) );
      } else {
        attachRows--;
      }
      if( settings.showAttachTrack() ) {
        flowPanel2 = new JPanel();
        flowPanel2.setLayout( new BoxLayout( flowPanel2, BoxLayout.X_AXIS ) );
        flowPanel2.add( new JLabel( "   " ) );
        flowPanel2.add( Utils.createRadioButton(
          local.getImageIcon( "open-file-small" ), null,
          new ButtonAction( 3 ) ) );
        flowPanel2.add( new JLabel( " " ) );
        flowPanel2.add( Utils.createRadioButton(
          local.getImageIcon( "delete-file-small" ), null,
          new ButtonAction( 4 ) ) );
      } else {
        attachRows--;
      }
      if( settings.showAttachDocu() ) {
        flowPanel3 = new JPanel();
        flowPanel3.setLayout( new BoxLayout( flowPanel3, BoxLayout.X_AXIS ) );
        flowPanel3.add( new JLabel( "   " ) );
        flowPanel3.add( Utils.createRadioButton(
          local.getImageIcon( "new-file-small" ), null,
          new ButtonAction( 7 ) ) );
        flowPanel3.add( new JLabel( " " ) );
        flowPanel3.add( Utils.createRadioButton(
          local.getImageIcon( "open-file-small" ), null,
          new ButtonAction( 5 ) ) );
        flowPanel3.add( new JLabel( " " ) );
        flowPanel3.add( Utils.createRadioButton(
          local.getImageIcon( "delete-file-small" ), null,
          new ButtonAction( 6 ) ) );
      } else {
        attachRows--;
      }
      if( attachRows > 0 ) {
        value4Panel = new JPanel();
        value4Panel.setBorder( UIUtils.createTitledEtchedBorder( local
          .getBundleStr( "tourDialog25" ) ) );
        value4Panel.setLayout( new GridLayout( attachRows, 3 ) );
        if( flowPanel1 != null ) {
          value4Panel.add( new JLabel( local
            .getBundleStr( "tourDialog26" ) ) );
          value4Panel.add( profilename );
          value4Panel.add( flowPanel1 );
        }
        if( flowPanel2 != null ) {
          value4Panel
            .add( new JLabel( local.getBundleStr( "tourDialog27" ) ) );
          value4Panel.add( gpsname );
          value4Panel.add( flowPanel2 );
        }
        if( flowPanel3 != null ) {
          value4Panel.add( new JLabel( local
            .getBundleStr( "tourDialog28" ) ) );
          value4Panel.add( textname );
          value4Panel.add( flowPanel3 );
        }
      }
      JPanel mainpanel = new JPanel( new BorderLayout() );
      JPanel panel = new JPanel();
      panel.setLayout( new BoxLayout( panel, BoxLayout.Y_AXIS ) );
      panel.add( namePanel );
      panel.add( value1Panel );
      panel.add( value2Panel );
      if( gridRows > 0 ) {
        panel.add( value3Panel );
      }
      if( settings.showUnitComment() ) {
        JPanel valueCPanel = new JPanel();
        valueCPanel.setBorder( UIUtils.createTitledEtchedBorder( local
          .getBundleStr( "tourDialog37" ) ) );
        valueCPanel.add( tfcomment );
        panel.add( valueCPanel );
      }
      // When the preview has content, it is shown in a 480 by 300 area to the right with the
      // attachment rows below it. prefY then becomes 300, which stops the attachment rows from
      // also being appended to the left column.
      int prefX = 480;
      int prefY = 0;
      final TourPreview preview = new TourPreview( settings, local, 0,
        touchOptimized );
      preview.showTour( profilename.getText(), gpsname.getText(), textname
        .getText(), "", (String) tfactivity.getSelectedItem(), gridRows );
      if( preview.isActive() ) {
        JPanel panepanel = new JPanel();
        panepanel.setLayout( new BorderLayout() );
        prefY = 300;
        if( preview.isActive() ) {
          JPanel attachments = new JPanel();
          attachments.setLayout( new BoxLayout( attachments, BoxLayout.Y_AXIS ) );
          attachments.add( preview );
          attachments.setPreferredSize( new Dimension( prefX, prefY ) );
          preview.setPreferredSize( new Dimension( prefX, prefY ) );
          panepanel.add( attachments, BorderLayout.CENTER );
        }
        if( attachRows > 0 ) {
          panepanel.add( value4Panel, BorderLayout.SOUTH );
        }
        mainpanel.add( panepanel, BorderLayout.CENTER );
      }
      if( attachRows > 0 && prefY == 0 ) {
        panel.add( value4Panel );
      }
      mainpanel.add( panel, BorderLayout.WEST );
      error = "";
      Object message[] = new Object[1];
      message[0] = mainpanel;
      // The button labels come from one comma-separated bundle string; the index of each label is
      // the code checked after the dialog closes.
      final Object options[] = local.getBundleStr( "tourDialog33" )
        .split( "," );
      tfactivity.requestFocus();
      int ret = 0;
      // The touch path creates the pane itself so the dialog can be placed at the top, centred
      // over the parent. ret starts at 0 and becomes the index of the option whose label equals
      // the pane's value.
      if( touchOptimized ) {
        JOptionPane pane = new JOptionPane( message,
          JOptionPane.QUESTION_MESSAGE, -1, null, options, options[0] );
        JDialog dialog = pane.createDialog( parent, local
          .getBundleStr( "tourDialog11" ) );
        dialog.setLocation( (int) (parent.getWidth() / 2 - mainpanel
          .getWidth() / 2), 0 );
        dialog.setVisible( true );
        String val = (String) pane.getValue();
        for( int v = 0; v < options.length; v++ ) {
          if( options[v].equals( val ) ) {
            ret = v;
            break;
          }
        }
      } else {
        ret = JOptionPane.showOptionDialog( parent, message, local
          .getBundleStr( "tourDialog11" ), JOptionPane.DEFAULT_OPTION,
          JOptionPane.QUESTION_MESSAGE, null, options, options[0] );
      }
      // Option 0 accepts, option 1 stores a valid entry and shows the form again, and option 2
      // opens the unit settings and rebuilds the form. Any other code, including -1 when the
      // dialog is closed, returns result: a blank entry, or the entry stored by the last option 1.
      if( ret != 0 && ret != 1 ) {
        if( ret != 2 )
          return result;
        // third option opens the unit settings and shows the dialog again
        UIUtils.callSettingsDialog( parent, local
          .getBundleStr( "settings.Item.UnitSettingsTab" ) );
        error = "continue";
      } else {
        // Empty fields are skipped, so the tour keeps the default value of a skipped field. Any
        // text that cannot be parsed throws and is reported by the catch below.
        try {
          if( tfhm.getText().length() > 0 )
            tour.hm = getIntValue( tfhm.getText() );
          if( tfmaxSpeed.getText().length() > 0 ) {
            // Commas become dots so that both decimal separators are accepted by Float.valueOf.
            // The normalized text is written back, so the next pass shows it.
            String mstr = tfmaxSpeed.getText().replace( ',', '.' );
            tfmaxSpeed.setText( mstr );
            tour.maxSpeed = getFloatValue( mstr );
          }
          if( tfweight.getText().length() > 0 ) {
            String mstr = tfweight.getText().replace( ',', '.' );
            tfweight.setText( mstr );
            tour.weight = getFloatValue( mstr );
          }
          tour.starttime = starttimePanel.getTime();
          if( tfmaxhm.getText().length() > 0 )
            tour.maxhm = getIntValue( tfmaxhm.getText() );
          tour.equipment = (String) tfequipment.getItemAt( tfequipment
            .getSelectedIndex() );
          tour.equipment = tour.equipment.replace( ';', ',' );
          tfequipment.setSelectedItem( tour.equipment );
          tour.activity = (String) tfactivity.getItemAt( tfactivity
            .getSelectedIndex() );
          // The category list is rebuilt from the tick state of every item, not from the selected
          // item; the selection only controls what the closed box shows.
          tour.category.clear();
          for( int i = 0; i < tfcategory.getItemCount(); i++ ) {
            CheckComboStore cb = (CheckComboStore) tfcategory.getItemAt( i );
            if( cb.getState() ) {
              tour.category.add( cb.getId() );
            }
          }
          tour.trainevent = (String) tftrainevent.getItemAt( tftrainevent
            .getSelectedIndex() );
          if( tfheartrate.getText().length() > 0 )
            tour.heartrate = getIntValue( tfheartrate.getText() );
          if( tfavcc.getText().length() > 0 )
            tour.avcc = getIntValue( tfavcc.getText() );
          if( tfstarthm.getText().length() > 0 )
            tour.starthm = getIntValue( tfstarthm.getText() );
          if( tfavcc.getText().length() > 0 )
            tour.avcc = getIntValue( tfavcc.getText() );
          if( tftemp.getText().length() > 0 )
            tour.temp = getIntValue( tftemp.getText() );
          if( tfmaxheartrate.getText().length() > 0 )
            tour.maxheartrate = getIntValue( tfmaxheartrate.getText() );
          if( tfminheartrate.getText().length() > 0 )
            tour.minheartrate = getIntValue( tfminheartrate.getText() );
          if( tfavpower.getText().length() > 0 )
            tour.avPower = getFloatValue( tfavpower.getText() );
          if( tfrecoverypulse.getText().length() > 0 )
            tour.recoveryPulse = getIntValue( tfrecoverypulse.getText() );
          if( profilename.getText().length() >= 0 )
            tour.profile = profilename.getText();
          if( gpsname.getText().length() >= 0 )
            tour.gpstrack = gpsname.getText();
          if( textname.getText().length() >= 0 )
            tour.text = textname.getText();
          tour.setComment( tfcomment.getText().replaceAll( ";", "," ) );
          // Checks run in a fixed order and the first failure sets the message: name, then all
          // three date parts, then distance, then a non-zero time. Values parsed before a failure
          // are already stored in tour.
          if( ((String) tfname.getSelectedItem()).length() > 0 ) {
            String mstr = ((String) tfname.getSelectedItem()).replace( ';',
              ',' );
            tfname.setSelectedItem( mstr );
            tour.name = mstr;
            if( tfday.getText().length() > 0
              && tfmonth.getText().length() > 0
              && tfyear.getText().length() > 0 ) {
              tour.date = Utils.formatDate( tfday.getText() + "."
                + tfmonth.getText() + "." + tfyear.getText() );
              if( tfdst.getText().length() > 0 ) {
                String dststr = tfdst.getText().replace( ',', '.' );
                tfdst.setText( dststr );
                tour.dst = getFloatValue( dststr );
                // A time of 0:00:00 is rejected here. A time that the tour still reports as
                // negative or zero seconds after storing gets its own message.
                if( tmPanel.getSeconds() <= 0
                  && tmPanel.getMinutes() <= 0
                  && tmPanel.getHours() <= 0 ) {
                  error = local.getBundleStr( "tourDialog12" );
                } else {
                  tour.tm = tmPanel.getTime();
                  if( tour.getTmSecValue() < 0.0F ) {
                    error = local.getBundleStr( "tourDialog24" );
                  } else if( tour.getTmSecValue() == 0.0F ) {
                    error = local.getBundleStr( "tourDialog12" );
                  }
                }
              } else {
                error = local.getBundleStr( "tourDialog13" );
              }
            } else {
              error = local.getBundleStr( "tourDialog15" );
            }
          } else {
            error = local.getBundleStr( "tourDialog16" );
          }
        } catch( Exception e ) {
          // Catches every exception, for example NumberFormatException when the height field holds
          // "1.5" and is read through getIntValue; the pass then shows the generic input error and
          // the loop repeats.
          error = local.getBundleStr( "tourDialog17" );
        }
        // After option 1, result and tour refer to the same object, and error is set to a
        // non-empty value only to keep the loop running, so no message is shown.
        if( ret == 1 && error.length() == 0 ) {
          result = tour;
          error = "continue";
        } else {
          if( error.length() > 0 ) {
            JOptionPane.showMessageDialog( parent, error, "Error",
              JOptionPane.ERROR_MESSAGE );
          }
        }
      }
    } while( error.length() > 0 );
    // Reached only when a pass with option 0 finished without an error.
    return tour;
  }

  public void setName( String n ) {
    tfname.setSelectedItem( n );
  }

  public void addName( String n ) {
    tfname.addItem( n );
  }

  /**
   * Calendar months start at 0, hence the +1 for display. The clone keeps later changes to the
   * caller's Calendar out of dialogDate.
   */
  public void setDate( Calendar d ) {
    tfday.setText( String.valueOf( d.get( Calendar.DATE ) ) );
    tfmonth.setText( String.valueOf( d.get( Calendar.MONTH ) + 1 ) );
    tfyear.setText( String.valueOf( d.get( Calendar.YEAR ) ) );
    dialogDate = (Calendar) d.clone();
  }

  /**
   * Expects day, month and year separated by dots: text before the first dot is the day, text
   * after the last dot is the year, and the text between them is the month. A string without a dot
   * makes substring throw, and non-numeric parts make parseInt throw. The clock fields of
   * dialogDate keep the current time.
   */
  public void setDate( String argTok ) {
    int fp = argTok.indexOf( "." );
    int lp = argTok.lastIndexOf( "." );
    tfday.setText( argTok.substring( 0, fp ) );
    tfmonth.setText( argTok.substring( fp + 1, lp ) );
    tfyear.setText( argTok.substring( lp + 1, argTok.length() ) );
    dialogDate = Calendar.getInstance();
    dialogDate.set( Calendar.YEAR, Integer.parseInt( tfyear.getText() ) );
    dialogDate.set( Calendar.MONTH, Integer.parseInt( tfmonth.getText() ) - 1 );
    dialogDate.set( Calendar.DAY_OF_MONTH, Integer.parseInt( tfday.getText() ) );
  }

  public void setTm( String tm ) {
    tmPanel.setTime( tm );
  }

  public void setHm( String h ) {
    tfhm.setText( h );
  }

  public void setDst( String d ) {
    tfdst.setText( d );
  }

  public void setMaxSpeed( String m ) {
    tfmaxSpeed.setText( m );
  }

  public void setWeight( String m ) {
    tfweight.setText( m );
  }

  public void setMaxhm( String m ) {
    tfmaxhm.setText( m );
  }

  /**
   * Selects the given equipment name, or appends it when it is not listed. Either way the
   * selection goes through comboAction2, which moves the automatic category tick; a name missing
   * from Settings leaves no category ticked.
   */
  public void setEquipment( String e ) {
    boolean found = false;
    for( int i = 0; i < tfequipment.getItemCount(); i++ ) {
      if( e.equals( tfequipment.getItemAt( i ) ) ) {
        tfequipment.setSelectedIndex( i );
        found = true;
        break;
      }
    }
    if( !found ) {
      tfequipment.addItem( e );
      tfequipment.setSelectedItem( e );
    }
  }

  /**
   * An unknown value is not added; the placeholder "???" is added and selected instead, so
   * getUserInput returns "???" unless the user picks another event.
   */
  public void setTrainevent( String t ) {
    boolean found = false;
    for( int i = 0; i < tftrainevent.getItemCount(); i++ ) {
      if( t.equals( tftrainevent.getItemAt( i ) ) ) {
        tftrainevent.setSelectedIndex( i );
        found = true;
        break;
      }
    }
    if( !found ) {
      tftrainevent.addItem( "???" );
      tftrainevent.setSelectedItem( "???" );
    }
  }

  /**
   * Falls back to the activity currently set in Settings when the name is not in the list. A
   * selection that fires comboAction1 rebuilds the equipment list.
   */
  public void setActivity( String t ) {
    boolean found = false;
    for( int i = 0; i < tfactivity.getItemCount(); i++ ) {
      if( t.equals( tfactivity.getItemAt( i ) ) ) {
        tfactivity.setSelectedIndex( i );
        found = true;
        break;
      }
    }
    if( !found )
      tfactivity.setSelectedItem( settings.getActActivity() );
  }

  public void setHeartrate( String h ) {
    tfheartrate.setText( h );
  }

  public void setAVPower( String h ) {
    tfavpower.setText( h );
  }

  public void setCadence( String h ) {
    tfavcc.setText( h );
  }

  /**
   * Throws NumberFormatException on text that Float.valueOf rejects, for example "1,5"; callers
   * replace commas first, and getUserInput catches the exception.
   */
  float getFloatValue( String argStr ) {
    Float f = Float.valueOf( argStr );
    return f.floatValue();
  }

  public void setComment( String v ) {
    tfcomment.setText( v );
  }

  /**
   * Accepts only whole numbers; "12.0" throws NumberFormatException, which getUserInput catches.
   */
  int getIntValue( String argStr ) {
    Integer i = Integer.valueOf( argStr );
    return i.intValue();
  }

  /**
   * On touch devices, runs the configured keyboard-off command when a listened component loses
   * focus; failures to start it are ignored.
   */
  @Override
  public void focusLost( FocusEvent focusEvent ) {
    if( touchOptimized && settings.getKeyboardOff() != null
      && settings.getKeyboardOff().length() > 0 ) {
      try {
        Runtime.getRuntime().exec( settings.getKeyboardOff() );
      } catch( Exception e ) {}
    }
  }

  @Override
  public void focusGained( FocusEvent focusEvent ) {
    // Branches on the simple class name, so a subclass matches only if its own simple name is
    // listed. Selecting all the text lets typing replace the old value.
    String className = focusEvent.getSource().getClass().getName();
    className = className.substring( className.lastIndexOf( "." ) + 1 );
    if( className.equals( "JComboBox" ) ) {
      JComboBox source = (JComboBox) focusEvent.getSource();
    } else if( className.equals( "JFormattedTextField" ) ) {
      JFormattedTextField jComp = (JFormattedTextField) focusEvent.getSource();
      jComp.selectAll();
    } else if( className.equals( "InputField" ) ) {
      InputField jComp = (InputField) focusEvent.getSource();
      jComp.selectAll();
    } else if( className.equals( "JTextField" ) ) {
      JTextField jComp = (JTextField) focusEvent.getSource();
      jComp.selectAll();
    } else if( className.equals( "JTextArea" ) ) {
      JTextArea jComp = (JTextArea) focusEvent.getSource();
      jComp.selectAll();
    }
    if( touchOptimized && settings.getKeyboardOn() != null
      && settings.getKeyboardOn().length() > 0 ) {
      try {
        Runtime.getRuntime().exec( settings.getKeyboardOn() );
      } catch( Exception e ) {}
    }
  }

  /**
   * One action class serves every icon button of the form; the number given at construction
   * selects the behaviour in the switch.
   */
  class ButtonAction extends AbstractAction
  {
    private static final long serialVersionUID = -3848034310146362853L;
    private int no;

    ButtonAction( int argNo ) {
      super( "Button" );
      no = argNo;
    }

    @Override
    public void actionPerformed( ActionEvent e ) {
      switch( no ) {
      // Opens the calendar at dialogDate and writes the picked date into the three date fields
      // through setDate.
      case 0:
        JDateChooser cc = new JDateChooser( dialogDate, local );
        JDateChooser.showDialog( cc );
        setDate( cc.getSelection() );
        // The icon buttons are radio buttons, so the selection is cleared after each use to make
        // them act like push buttons.
        JRadioButton but = (JRadioButton) e.getSource();
        if( but != null ) {
          but.setSelected( false );
        }
        break;
      // Cases 1, 3 and 5/7 pick a profile, a GPS track and a document file. 5 and 7 share the
      // document branch. Each branch starts in the last location stored for its kind, but only if
      // that location contains the data directory path.
      case 1:
      case 3:
      case 5:
      case 7:
        BxpFileChooser chooser;
        if( no == 1 ) {
          String yearsDir = settings.getProfileDir();
          // A stored location outside the data directory is replaced by the data directory itself.
          if( yearsDir.indexOf( settings.getDataDirectory() ) < 0 )
            yearsDir = settings.getDataDirectory();
          chooser = new BxpFileChooser( yearsDir );
          BxpPanel.createExtChooser( chooser, 5, settings.getProfileExt() );
        } else if( no == 3 ) {
          String gpsDir = settings.getImpGpsDir();
          if( gpsDir.indexOf( settings.getDataDirectory() ) < 0 )
            gpsDir = settings.getDataDirectory();
          chooser = new BxpFileChooser( gpsDir );
          BxpPanel.createExtChooser( chooser, 2, settings.getGpsImpExt() );
        } else {
          String picDir = settings.getPicDir();
          if( picDir.indexOf( settings.getDataDirectory() ) < 0 )
            picDir = settings.getDataDirectory();
          chooser = new BxpFileChooser( picDir );
          BxpPanel.createExtChooser( chooser, 3 );
        }
        but = (JRadioButton) e.getSource();
        if( but != null ) {
          but.setSelected( false );
        }
        try {
          // showOpenDialog receives the touch flag so the chooser can adapt to touch devices. Only
          // an approved choice changes any field.
          if( chooser.showOpenDialog( parent, touchOptimized ) == JFileChooser.APPROVE_OPTION ) {
            String datadir = settings.getDataDirectory();
            String result = chooser.getSelectedFile().getCanonicalPath();
            System.out.println( "choose: " + result );
            String relPath = result;
            String path = datadir;
            // A data directory ending in a dot, such as "/data/.", loses its last two characters
            // and becomes "/data" before the comparison.
            if( datadir.lastIndexOf( "." ) == datadir.length() - 1 ) {
              path = datadir.substring( 0, datadir.length() - 2 );
            }
            if( result != null ) {
              // store the path relative to the data directory if it lies inside
              int pos = result.indexOf( path );
              // Worked case: path "/home/data" and a chosen file "/home/data/gps/a.gpx" give
              // "gps/a.gpx". The +1 skips the separator after the directory. A file outside the
              // data directory keeps its full path.
              if( pos >= 0 && path.length() < result.length() ) {
                relPath = result.substring( path.length() + 1, result
                  .length() );
              }
              // The full path of the chosen file is saved as the start location for the next
              // chooser of the same kind, and the field shows the relative path.
              if( no == 1 ) {
                settings.setProfileDir( result );
                profilename.setText( relPath );
              } else if( no == 3 ) {
                settings.setImpGpsDir( result );
                gpsname.setText( relPath );
              } else {
                settings.setPicDir( result );
                textname.setText( relPath );
              }
            } else {
              return;
            }
          }
        } catch( IOException ex ) {
          // getCanonicalPath can throw IOException; the message names the chosen file.
          JOptionPane.showMessageDialog( parent, local
            .getBundleStr( "errorNotFound" )
            + chooser.getSelectedFile().getName(), "Error",
            JOptionPane.ERROR_MESSAGE );
        }
        break;
      // Cases 2, 4 and 6 only clear the matching field; no file is touched.
      case 2:
        profilename.setText( "" );
        break;
      case 4:
        gpsname.setText( "" );
        break;
      case 6:
        textname.setText( "" );
        break;
      }
    }
  }

  /**
   * Keeps the category ticks in step with the activity (no 1) and equipment (no 2) combos, using
   * eqCategoryValue to remember which tick was set automatically.
   */
  class ComboAction extends AbstractAction
  {
    private static final long serialVersionUID = -4375105658406592273L;
    private int no = 0;

    ComboAction( int no ) {
      super( "Combo" );
      this.no = no;
    }

    /**
     * Changes only the first item whose id equals the name. updateUI makes the renderer repaint
     * the check boxes, since the tick state lives in the item objects and not in the combo model.
     */
    private void changeCategoryState( String name, boolean state ) {
      for( int i = 0; i < tfcategory.getItemCount(); i++ ) {
        CheckComboStore cb = (CheckComboStore) tfcategory.getItemAt( i );
        if( cb.getId().equals( name ) ) {
          cb.setState( state );
          tfcategory.updateUI();
          break;
        }
      }
    }

    @Override
    public void actionPerformed( ActionEvent e ) {
      // Activity change: the old automatic tick is removed, the equipment list is rebuilt and the
      // new first equipment's category is ticked. For example, switching between activities whose
      // equipment uses different categories moves the tick from one category to the other. A tick
      // the user set by hand on the old category is removed too.
      if( no == 1 ) {
        if( tfactivity.getSelectedIndex() >= 0 ) {
          if( eqCategoryValue.length() > 0 ) {
            changeCategoryState( eqCategoryValue, false );
          }
          String eqCategory = createEquipCombo();
          if( eqCategory.length() > 0 ) {
            changeCategoryState( eqCategory, true );
          }
          tfequipment.updateUI();
        }
      } else if( no == 2 ) {
        // Equipment change: the old automatic tick is removed and cleared, then the first
        // equipment with the selected name supplies the new one. The "-" placeholder matches no
        // equipment, so no category stays ticked automatically.
        if( tfequipment.getSelectedIndex() >= 0 ) {
          if( eqCategoryValue.length() > 0 ) {
            changeCategoryState( eqCategoryValue, false );
            eqCategoryValue = "";
          }
          String eqName = (String) tfequipment.getItemAt( tfequipment
            .getSelectedIndex() );
          Iterator<EquipData> it = settings.getEquipments().iterator();
          while( it.hasNext() ) {
            EquipData equip = it.next();
            if( equip.getName().equals( eqName ) ) {
              if( equip.getCategory() != null
                && equip.getCategory().length() > 0 ) {
                eqCategoryValue = equip.getCategory();
                changeCategoryState( eqCategoryValue, true );
              }
              break;
            }
          }
        }
      }
    }
  }

  /**
   * Registered only on the category combo. Each action, such as clicking an item in the popup,
   * flips the tick of the now-selected item and mirrors it in the renderer's check box. This lets
   * a single-selection combo work as a multi-select list.
   */
  @Override
  public void actionPerformed( ActionEvent e ) {
    String className = e.getSource().getClass().getName();
    className = className.substring( className.lastIndexOf( "." ) + 1 );
    if( className.equals( "JComboBox" ) ) {
      boolean state;
      JComboBox jComp = (JComboBox) e.getSource();
      // The cast holds because the category combo contains only CheckComboStore items.
      CheckComboStore store = (CheckComboStore) jComp.getSelectedItem();
      CheckComboRenderer ccr = (CheckComboRenderer) jComp.getRenderer();
      JCheckBox checkBox = ccr.getCheckBox();
      state = !store.getState();
      store.setState( state );
      checkBox.setSelected( state );
    }
  }
}
