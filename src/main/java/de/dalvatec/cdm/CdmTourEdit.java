/*
 * Shows one tour for editing in a window with five tabs (info, summary values, track points,
 * evaluation, analysis) and works only on the clone made in the constructor. Field edits stay in
 * the Swing components, and track point edits stay in the table model, until applyChanges() copies
 * them into the clone. Apply then fires the event and closes the window; Export writes the clone
 * and leaves the window open. A model listener records the edited rows in editedRows, which
 * applyChanges() reads and clears. Closing runs through close() and appClosing(), which store the
 * window bounds before dispose().
 */
package de.dalvatec.cdm;

import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.core.DalvaTec;
import de.dalvatec.event.AppClosing;
import de.dalvatec.event.AppListener;
import de.dalvatec.event.BxpCdmEvent;
import de.dalvatec.event.BxpCdmEventService;
import de.dalvatec.filter.ExportTours;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.Marker;
import de.dalvatec.tour.Tour;
import de.dalvatec.tour.TrackPoint;
import de.dalvatec.ui.ComboBoxPanel;
import de.dalvatec.ui.DateFieldPanel;
import de.dalvatec.ui.SimpleTimePanel;
import de.dalvatec.ui.TextFieldPanel;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.ui.WindowClosingOnEsc;
import de.dalvatec.util.EquipData;
import de.dalvatec.util.Utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumnModel;

/**
 * Tour editor (cte): shows the values, the track points and the charts of one tour.
 * The user may change name, start, equipment, train area, start and end point and note of the
 * tour, and altitude, cadence, temperature and marks of its track points. All changes are made
 * on a copy of the tour: "apply" hands the copy to the listeners by the event 1001
 * (TOUR_READY_FOR_CARRY_OVER, see DataManager), "export" saves it as a file.
 */
public class CdmTourEdit extends JFrame implements AppClosing, WindowClosingOnEsc {

  private static final long serialVersionUID = 5391620827311734182L;
  private static Logger logger = Logger.getLogger(CdmTourEdit.class.getName());
  private static final int LabelWidth = 60;

  private Tour tour;
  private Settings settings;
  private Localizer local;
  private Locale loc;
  private AppListener listener = null;

  private TextFieldPanel tfName;
  private TextFieldPanel tfStartPoint;
  private TextFieldPanel tfEndPoint;
  private DateFieldPanel dfStartDate;
  private SimpleTimePanel tpStartTime;
  private ComboBoxPanel cbEquip;
  private ComboBoxPanel cbTrainArea;
  private JTextArea taNote;
  private TourTPDataModel tpdm;
  /** rows of the track point table changed by the user */
  private TreeSet<Integer> editedRows = new TreeSet<Integer>();

  /**
   * Creates and shows the editor window for a copy of the tour.
   * @param tour - tour to edit
   * @param parent - component the editor is called from
   */
  public CdmTourEdit(Tour tour, Component parent) throws Exception {
    // The wait cursor covers the clone and the building of the window; the finally block restores
    // it even when clone() or jbInit() throws, and that exception still reaches the caller.
    parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try {
      // From here on the editor holds only the clone, and getTour() hands that object to whoever
      // receives the event.
      this.tour = (Tour) tour.clone();
      settings = DalvaTec.getSettings();
      local = Settings.getLocal();
      // This locale drives the number formats of both value tabs and the time strings from
      // getRecTime and getLengthOfTrip.
      loc = new Locale(settings.getUserLanguage());
      jbInit();
    }
    finally {
      parent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
  }

  private void jbInit() throws Exception {
    JTabbedPane pane = new JTabbedPane();
    pane.addTab(local.getBundleStr("cte.Pane.TitleTourInfo"), createInfoPanel());
    pane.addTab(local.getBundleStr("cte.Pane.TitleTourValues"), createValuesPanel());
    pane.addTab(local.getBundleStr("exportTrackpoints"), createTrackPointsPanel());
    TourEvaluation evaluation = new TourEvaluation(settings, local, tour);
    // update() is called on the evaluation and analysis only here, so both show the tour as it was
    // when the editor opened.
    evaluation.update();
    pane.addTab(local.getBundleStr("table.statisticLabel"), evaluation);
    TourAnalysis analysis = new TourAnalysis(settings, local, tour);
    analysis.update();
    pane.addTab(local.getBundleStr("table.analysisLabel"), analysis);

    JButton jBApply = new JButton(local.getBundleStr("cte.Button.Apply"));
    jBApply.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Changes are applied before the event fires, so a receiver that calls getTour() already
        // sees the edited tour; the window closes only afterwards.
        applyChanges();
        BxpCdmEventService.getEventService().fireBxpCdmEvent(
            new BxpCdmEvent(CdmTourEdit.this, 1001, CdmTourEdit.this, "OK"));
        close();
      }
    });
    JButton jBExport = new JButton(local.getBundleStr("cte.Button.Export"));
    jBExport.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Export applies the changes too, which clears editedRows, so a later Apply does not
        // process the same track point rows again. An export failure is only printed and logged.
        applyChanges();
        try {
          new ExportTours(settings).exportTour(CdmTourEdit.this, tour);
        }
        catch (Exception x) {
          x.printStackTrace();
          logger.severe(x.getClass().getName() + ": " + x.getMessage());
        }
      }
    });
    JButton jBCancel = new JButton(local.getBundleStr("cte.Button.Cancel"));
    jBCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        close();
      }
    });
    ButtonBarBuilder bar = new ButtonBarBuilder();
    bar.addGlue();
    bar.addGriddedButtons(new JButton[] {jBApply, jBExport, jBCancel});

    JPanel content = new JPanel(new BorderLayout(0, 5));
    content.setBorder(Borders.DIALOG_BORDER);
    content.add(pane, BorderLayout.CENTER);
    content.add(bar.getPanel(), BorderLayout.SOUTH);
    setContentPane(content);

    // close with ESC and with the window button only through close()
    UIUtils.registerForClosing(this);
    // Without DO_NOTHING_ON_CLOSE, Swing would hide the window itself and skip close(), so the
    // window would not be unregistered and its bounds not saved.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) { close(); }
    });
    setIconImage(local.getImageIcon("bxp-logo-small").getImage());
    setTitle(local.getBundleStr("cdm.progname") + " " + Settings.getBxpVersion().toString() + " - " +
             local.getBundleStr("menuEditTour") + " - " + tour.getName());
    // These bounds are written back in appClosing(), so the editor reopens where it was last
    // closed.
    setSize(settings.getCteSize());
    setLocation(settings.getCteLocation());
    setVisible(true);
  }

  /**
   * Panel with the tour values the user may change (and a few read-only ones).
   */
  private JPanel createInfoPanel() {
    // Two fraction digits for the distance: 12.5 shows as "12.50", or as "12,50" in a German
    // locale.
    NumberFormat nf = NumberFormat.getNumberInstance(loc);
    nf.setMinimumFractionDigits(2);
    nf.setMaximumFractionDigits(2);

    tfName = new TextFieldPanel(local.getBundleStr("cte.Tour.Name"), LabelWidth, tour.getName());
    dfStartDate = new DateFieldPanel(local.getBundleStr("cte.Tour.StartDate"), LabelWidth, tour.getStartDate(), local);
    tpStartTime = new SimpleTimePanel(SimpleTimePanel.HHMMSS, tour.getStartTime());
    cbEquip = createComboBox("cte.Bike.Type", settings.getEquipsAsArray(), tour.getEquip());
    cbTrainArea = createComboBox("cte.Tour.TrainArea", local.getBundleStr("trainAreas").split(";"), tour.getTrainArea());
    tfStartPoint = new TextFieldPanel(local.getBundleStr("cte.Tour.StartPoint"), LabelWidth, tour.getStartPoint());
    tfEndPoint = new TextFieldPanel(local.getBundleStr("cte.Tour.EndPoint"), LabelWidth, tour.getEndPoint());
    // the note is shown without the "@key=..;ta=..@" tag, applyChanges() renews the tag
    String desc = tour.getDesc() == null ? "" : tour.getDesc();
    // p1 is the first '@' and p2 the next one after it. For "@key=7;ta=Base@Nice ride", p1=0 and
    // p2=14, so the area shows "Nice ride". Text before the first '@' is kept. With no '@' or only
    // one, p2 is -1, p1 < p2 fails, and the whole text is shown.
    int p1 = desc.indexOf("@");
    int p2 = desc.indexOf("@", p1 + 1);
    taNote = new JTextArea(p1 < p2 ? desc.substring(0, p1) + desc.substring(p2 + 1) : desc);
    taNote.setLineWrap(true);
    taNote.setWrapStyleWord(true);

    CellConstraints cc = new CellConstraints();
    // The label column of the time row uses LabelWidth as its minimum width in dialog units.
    JPanel timePanel = new JPanel(new FormLayout("right:max(" + LabelWidth + "dlu;p), 3dlu, left:pref", "pref"));
    timePanel.add(new JLabel(local.getBundleStr("cte.Tour.StartTime")), cc.xy(1, 1));
    timePanel.add(tpStartTime, cc.xy(3, 1));

    // Content sits in the odd rows and columns 1 and 3; the even rows and column 2 are gaps. Only
    // row 19, the note, grows with the window.
    JPanel panel = new JPanel(new FormLayout(
        "fill:default:grow, 9dlu, fill:default:grow",
        "pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 9dlu, pref, 3dlu, fill:default:grow"));
    panel.setBorder(Borders.DIALOG_BORDER);
    panel.add(DefaultComponentFactory.getInstance().createSeparator(
        UIUtils.createSeparatorLabel(local.getBundleStr("cte.Pane.TitleTourInfo"))), cc.xyw(1, 1, 3));
    panel.add(tfName, cc.xy(1, 3));
    panel.add(createValueField("cte.Tour.Key", tour.getKey(), LabelWidth), cc.xy(3, 3));
    panel.add(dfStartDate, cc.xy(1, 5));
    panel.add(timePanel, cc.xy(3, 5));
    panel.add(cbEquip, cc.xy(1, 7));
    panel.add(cbTrainArea, cc.xy(3, 7));
    panel.add(tfStartPoint, cc.xy(1, 9));
    panel.add(tfEndPoint, cc.xy(3, 9));
    panel.add(createValueField("cte.Tour.Mode", tour.getMode(), LabelWidth), cc.xy(1, 11));
    panel.add(createValueField("cte.Tour.StartOdometer", String.valueOf(tour.getOdo()), LabelWidth), cc.xy(3, 11));
    panel.add(createValueField("cte.Tour.Distance", nf.format(tour.getDist()), LabelWidth), cc.xy(1, 13));
    panel.add(createValueField("cte.Tour.TimeRecorded", tour.getRecTime(loc), LabelWidth), cc.xy(3, 13));
    panel.add(createValueField("cte.Tour.LengthOfTrip", tour.getLengthOfTrip(loc), LabelWidth), cc.xy(1, 15));
    panel.add(DefaultComponentFactory.getInstance().createSeparator(
        UIUtils.createSeparatorLabel(local.getBundleStr("exportDesc"))), cc.xyw(1, 17, 3));
    panel.add(new JScrollPane(taNote), cc.xyw(1, 19, 3));
    return panel;
  }

  /**
   * Panel with the read-only summary values of the tour and its biker.
   */
  private JPanel createValuesPanel() {
    // One fraction digit for speeds and gradients, so 23.46 shows as "23.5".
    NumberFormat nf = NumberFormat.getNumberInstance(loc);
    nf.setMinimumFractionDigits(1);
    nf.setMaximumFractionDigits(1);
    String[] maxAvg = {"cte.Tour.ValueMax", "cte.Tour.ValueAvg"};
    String[] maxMinAvg = {"cte.Tour.ValueMax", "cte.Tour.ValueMin", "cte.Tour.ValueAvg"};

    // The 3 by 3 grid has room for exactly the nine groups added below, filled row by row.
    JPanel panel = new JPanel(new GridLayout(3, 3, 5, 5));
    panel.setBorder(Borders.DIALOG_BORDER);
    panel.add(createValueGroup("cte.Border.TitleTourValueAlt",
        new String[] {"cte.Tour.ValueStart", "cte.Tour.ValueMax", "cte.Tour.ValueMin", "cte.Tour.ValueUp", "cte.Tour.ValueDown"},
        tour.getStartAlt(), tour.getAltMax(), tour.getAltMin(), tour.getAltUp(), tour.getAltDown()));
    panel.add(createValueGroup("cte.Border.TitleTourValuePulse", maxMinAvg, tour.getPulseMax(), tour.getPulseMin(), tour.getPulseAvg()));
    panel.add(createValueGroup("cte.Border.TitleTourValueTemp", maxMinAvg, tour.getTempMax(), tour.getTempMin(), tour.getTempAvg()));
    panel.add(createValueGroup("cte.Border.TitleTourValueSpeed", maxAvg, nf.format(tour.getSpeedMax()), nf.format(tour.getSpeedAvg())));
    panel.add(createValueGroup("cte.Border.TitleTourValueGradUp", maxAvg, nf.format(tour.getRiseMax()), nf.format(tour.getRiseAvg())));
    panel.add(createValueGroup("cte.Border.TitleTourValueGradDown", maxAvg, nf.format(tour.getFallMax()), nf.format(tour.getFallAvg())));
    panel.add(createValueGroup("cte.Border.TitleTourValuePower", maxAvg, tour.getPowerMax(), tour.getPowerAvg()));
    panel.add(createValueGroup("cte.Border.TitleTourValueCad", maxAvg, tour.getCadenceMax(), tour.getCadenceAvg()));
    panel.add(createValueGroup("cte.Pane.TitleTourBiker",
        new String[] {"cte.Biker.Lastname", "cte.Biker.Firstname", "cte.Biker.Birthday", "cte.Biker.Location",
                      "cte.Biker.PulseUpper1", "cte.Biker.PulseLower1", "cte.Biker.Weight", "cte.Biker.Height", "cte.Biker.Org"},
        tour.getBikerLastname(), tour.getBikerFirstname(), tour.getBikerBirthday(), tour.getBikerHomelocation(),
        tour.getBikerPulseMax(), tour.getBikerPulseMin(), tour.getBikerWeight(), tour.getBikerHeight(), tour.getBikerOrg()));
    return panel;
  }

  /**
   * Table of the track points; altitude, cadence, temperature and marks are editable.
   */
  private JScrollPane createTrackPointsPanel() {
    // The column titles come from one bundle string split at ';'.
    tpdm = new TourTPDataModel(tour, local.getBundleStr("tourDataSetTableHeader").split(";"));
    tpdm.addTableModelListener(new TableModelListener() {
      public void tableChanged(TableModelEvent e) {
        // Only the first row of each event is recorded. The TreeSet keeps each row once and hands
        // the rows to applyChanges() in ascending order.
        editedRows.add(e.getFirstRow());
      }
    });
    JTableTrackPoints jTabTP = new JTableTrackPoints(local);
    jTabTP.setModel(tpdm);
    jTabTP.getTableHeader().setReorderingAllowed(false);
    TableColumnModel columns = jTabTP.getColumnModel();
    for (int i = 0; i < columns.getColumnCount(); i++)
      columns.getColumn(i).setHeaderRenderer(new JTableTourCellHeaderRenderer());
    // The empty entry at index 0 lets the user clear a mark type. With an empty description as
    // well, applyChanges() then removes the mark.
    Vector<String> markTypes = new Vector<String>(Utils.getListTypes().values());
    markTypes.add(0, "");
    // Column 12 is the mark type column that applyChanges() reads back; column 13 beside it holds
    // the mark description.
    columns.getColumn(12).setCellEditor(new DefaultCellEditor(new JComboBox<String>(markTypes)));
    return new JScrollPane(jTabTP);
  }

  private TextFieldPanel createValueField(String key, String value, int labelWidth) {
    return new TextFieldPanel(local.getBundleStr(key), labelWidth, value, false);
  }

  private JPanel createValueGroup(String titleKey, String[] keys, Object... values) {
    // Zero rows lets the grid grow to one row per field. values is matched to keys by index, so it
    // needs at least keys.length entries; String.valueOf turns a null value into "null".
    JPanel group = new JPanel(new GridLayout(0, 1, 0, 2));
    group.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr(titleKey)));
    for (int i = 0; i < keys.length; i++)
      group.add(createValueField(keys[i], String.valueOf(values[i]), 40));
    return group;
  }

  /**
   * Combo box of the values; a tour value not among them is offered too.
   */
  private ComboBoxPanel createComboBox(String key, String[] values, String value) {
    // With choices {"MTB","Road"} and tour value "Old", the items become "Old","MTB","Road" and
    // index 0 is selected. A null value adds nothing: indexOf gives -1, and max turns it into 0,
    // the first choice.
    Vector<String> items = new Vector<String>(Arrays.asList(values));
    if (value != null && !items.contains(value))
      items.add(0, value);
    return new ComboBoxPanel(local.getBundleStr(key), LabelWidth, items, Math.max(items.indexOf(value), 0));
  }

  /**
   * The mark of the track point in the row (same time range as in TourTPDataModel), or null.
   */
  private Marker getMarker(int row) {
    Vector<TrackPoint> dataSet = tour.getDataSet();
    int time = dataSet.get(row).getTime();
    // A row owns the marks from its own time up to, but not including, the next row's time. For
    // the last row the range is one time unit wide. With times 10 and 20, a mark at 15 belongs to
    // the row with time 10. The first matching mark in the list wins.
    int nextTime = row < dataSet.size() - 1 ? dataSet.get(row + 1).getTime() : time + 1;
    for (Marker mark : tour.getMarker())
      if (mark.getTime() >= time && mark.getTime() < nextTime)
        return mark;
    return null;
  }

  /**
   * Copies the values of the window into the tour and recalculates what depends on them.
   */
  private void applyChanges() {
    tour.setName(tfName.getText());
    // The old start is kept so that mark dates are recomputed only when date or time really
    // changed. Each mark keeps its offset from the start.
    long oldStart = tour.getStartDateTimeInSec();
    // The date text is read as day.month.year. Text with fewer than three dot-separated parts, or
    // parts that are not numbers, throws here before anything else of the tour is changed.
    String[] date = dfStartDate.getText().split("\\.");
    tour.setStartDate(Integer.parseInt(date[2]), Integer.parseInt(date[1]), Integer.parseInt(date[0]),
        tpStartTime.getHours(), tpStartTime.getMinutes(), tpStartTime.getSeconds());
    if (oldStart != tour.getStartDateTimeInSec())
      for (Marker mark : tour.getMarker())
        mark.setDate(tour.getDateTimeSinceStart(tour.getStartDateTimeInSec() + mark.getTime()));
    tour.setStartPoint(tfStartPoint.getText());
    tour.setEndPoint(tfEndPoint.getText());
    tour.setTrainArea(cbTrainArea.getSelectedValue());
    // The tag is rebuilt from the key and the train area just set, then put in front of the note.
    // It is the reverse of the stripping in createInfoPanel().
    tour.setDesc("@key=" + tour.getKey() + ";ta=" + tour.getTrainArea() + "@" + taNote.getText());
    // Bike and biker data are renewed only when the equipment changed. The biker height from
    // settings is divided by 100, so 180 becomes 1.8, and then power is recalculated.
    if (!cbEquip.getSelectedValue().equals(tour.getEquip())) {
      tour.setEquip(cbEquip.getSelectedValue());
      EquipData bike = settings.getEquipment(tour.getEquip());
      tour.setBikeAndBiker(bike.getData(), bike.getMass(), settings.getBikerWeight(), (double) settings.getBikerHeight() / 100);
      tour.recalcPower();
    }

    // Altitude, cadence and temperature are read back from model columns 3, 8 and 9 and parsed as
    // int, and the mark from columns 12 and 13. A value that is not an integer throws, and the
    // remaining rows stay unapplied.
    for (int row : editedRows) {
      TrackPoint tp = tour.getDataSet().get(row);
      tp.setAlt(Integer.parseInt(tpdm.getValueAt(row, 3).toString()));
      tp.setCadence(Integer.parseInt(tpdm.getValueAt(row, 8).toString()));
      tp.setTemp(Integer.parseInt(tpdm.getValueAt(row, 9).toString()));
      String type = String.valueOf(tpdm.getValueAt(row, 12));
      String desc = String.valueOf(tpdm.getValueAt(row, 13));
      Marker mark = getMarker(row);
      // With no mark at this point, a non-empty type or description creates one at the point's
      // time, distance, pulse, altitude and temperature. Its type is raised to at least
      // MARK_NORMAL.
      if (mark == null) {
        if (type.length() + desc.length() > 0)
          tour.setMarker(tp.getTime(), desc, tp.getDist(), tp.getPulse(), tp.getAlt(), tp.getTemp(),
              Math.max(Utils.getMarkType(type), Utils.MARK_NORMAL));
      }
      else if (type.length() + desc.length() == 0)
        tour.getMarker().remove(mark);
      else {
        // An existing mark gets a new type only if getMarkType gives a non-negative value; its
        // description is replaced in every case.
        if (Utils.getMarkType(type) >= 0)
          mark.setType(Utils.getMarkType(type));
        mark.setDesc(desc);
      }
    }
    // The recalculations run only after track point edits. Clearing the set keeps a second apply,
    // such as Export followed by Apply, from repeating them.
    if (!editedRows.isEmpty()) {
      tour.recalcAltGradPower();
      tour.recalcAltMaxMin();
      tour.recalcTemperature();
      tour.recalcCadence();
      tour.updateAltMarker();
      editedRows.clear();
    }
    logger.info("Tour " + tour.getKey() + " edited: " + tour);
  }

  public Tour getTour() {
    return tour;
  }

  /**
   * Close the window.
   */
  public void close() {
    // listener is null unless setListener() was called.
    if (listener != null)
      listener.removeAppListener(this);
    appClosing();
  }

  /**
   * Application is closing: keep size and location, then close the window.
   */
  public void appClosing() {
    // The main panel calls appClosing() directly at exit, without the removal done in close().
    // Both ways store size and location before dispose().
    settings.setCteSize(getSize());
    settings.setCteLocation(getLocation());
    dispose();
  }

  /**
   * Register the window at the main window, which closes it at exit.
   */
  public void setListener(AppListener l) {
    // Registering adds this window to the main panel's list of closers; close() takes it out
    // again.
    listener = l;
    listener.addAppListener(this);
  }
}
