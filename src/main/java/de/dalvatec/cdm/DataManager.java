/*
 * Swing panel that loads tour data from a device, shows the device's header values and a sortable
 * tour table, and lets the user edit, delete, export and pass on tours. A ReadCCDevice started on
 * a .dat file or a serial port is given the shared byteData buffer. Its finish event, ID 1004 or
 * 1003, makes bXpCdmEventOccurred call openCCDevice, updateCCHeaderFields and updateTabTours in
 * that order. openCCDevice turns the bytes into Tour objects, fills them from the settings and
 * appends each one to both the table model tdm and the tours vector. The two lists stay row for
 * row in step, so model rows from sorter.modelIndex index tours directly.
 */
package de.dalvatec.cdm;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.core.BxpPanel;
import de.dalvatec.device.CCDeviceHandler;
import de.dalvatec.device.CCSetting;
import de.dalvatec.event.BxpCdmEvent;
import de.dalvatec.event.BxpCdmEventListener;
import de.dalvatec.event.BxpCdmEventService;
import de.dalvatec.filter.ExportTours;
import de.dalvatec.filter.ImportTours;
import de.dalvatec.resource.UIColors;
import de.dalvatec.rxtx.ReadCCDevice;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.Tour;
import de.dalvatec.ui.BxpFileChooser;
import de.dalvatec.ui.CreateMessages;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.util.EquipData;
import de.dalvatec.util.PgmFileFilter;
import de.dalvatec.util.TableSorter;
import de.dalvatec.util.Utils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

/**
 * Listens to its own table model, to copy cell edits into Tour objects, and to the event service,
 * to react when a reader finishes or a tour edit pane publishes a changed tour.
 */
@SuppressWarnings("unchecked")
public class DataManager extends BxpPanel implements TableModelListener,BxpCdmEventListener{

  private final static long serialVersionUID = 2982545924761948818L;
  /**
   * Built from the user's language setting; the constructor also makes it the JVM default, and it
   * is passed to every ReadCCDevice this class starts.
   */
  private Locale loc;
  private static Logger logger = Logger.getLogger(DataManager.class.getName());

  private final static int byteDataMaxLength = 81930;
  /**
   * Fixed-size buffer shared with ReadCCDevice, CCDeviceHandler, ExportTours and the dump writer;
   * callers that take a length use settings.getCcDevice().getRawDataSize() rather than the full
   * array length.
   */
  private byte[] byteData = new byte[byteDataMaxLength];
  /**
   * Source file of the last raw read. It is set when a .dat file is chosen and reset to null
   * before each file or serial read, so after a serial read openCCDevice hands the handler null.
   */
  private File rawDataFile;
  /**
   * Tours in table-model order: every add and remove on tdm is mirrored here, so model row n is
   * tours.get(n).
   */
  private Vector<Tour> tours = new Vector<Tour>(200);
  /**
   * Created on the first successful load or import and null until then; several event branches
   * test this to decide whether save and the transfer submenu stay off.
   */
  private TourDataModel tdm;
  /**
   * View-to-model row mapping; row indices taken from mouse or selection events go through
   * sorter.modelIndex before they index tours.
   */
  private TableSorter sorter;
  /**
   * Header values from the device handler or from the last imported tour, keyed by name; only keys
   * starting with ccDev are shown in the settings panel.
   */
  private LinkedHashMap<String, CCSetting> ccSettings;

  /**
   * Context menu for the tour table, shown on right clicks over the table rows or over the empty
   * part of the scroll area.
   */
  private JPopupMenu jPopupMenuTabTours = new JPopupMenu();
  private JMenuItem jPMenuItemSaveTours     = new JMenuItem();
  private JMenuItem jPMenuItemEditTour      = new JMenuItem();
  private JMenuItem jPMenuItemDeslect       = new JMenuItem();
  private JMenuItem jPMenuItemSelectAll     = new JMenuItem();
  private JMenu     jPMenuTransTours        = new JMenu();
  private JMenuItem jPMenuItemTrans2bXp           = new JMenuItem();
  private JMenuItem jPMenuItemTrans2bXpSaveAsTur  = new JMenuItem();
  private JMenuItem jPMenuItemTrans2bXpSaveAsCdm  = new JMenuItem();
  private JMenuItem jPMenuItemTabClear      = new JMenuItem();
  private JMenuItem jPMenuItemTabDelEntries= new JMenuItem();

  private JPanel jPanelSettings = new JPanel();
  private JScrollPane jScrollPaneTours = new JScrollPane();
  private JTable jTabTours;
  /**
   * Passed on to the file chooser's open dialog.
   */
  private boolean touchOptimized = false;


  /**
   * Sets the default locale and builds the widgets. Save is disabled until a table model exists
   * and the transfer submenu is hidden until tours are shown. Sync stays off when
   * Utils.commApiInstalled returns false. Any exception is printed and swallowed, so the
   * constructor returns normally even if setup failed partway.
   */
  public DataManager(boolean argTouchOptimized) throws Exception {
    super("DataManager", settings);

    try {
      loc = new Locale (settings.getUserLanguage());
      Locale.setDefault(loc);

      touchOptimized = argTouchOptimized;
      jTabTours = new JTableTours(local);
      jbInit();

      SwingUtilities.updateComponentTreeUI(this);

      // Disable some menu items at initialization
      setMenuEnabled("save", false);
      setVisibleMenuTrans2comp(false);

      if (!Utils.commApiInstalled())
          setMenuEnabled("sync", false);

      this.setVisible(true);
    }
    catch (Exception e) {
      e.printStackTrace();

      String msg = e.getClass().getName() + ": " + e.getMessage() + "\nERROR: Initialise of the program component Data Manager!";
      System.err.println(msg);
    }
  }

  /**
   * Shows or hides the transfer submenu together with all three of its items.
   */
  private void setVisibleMenuTrans2comp(boolean flag) {
    jPMenuTransTours.setVisible(flag);
    jPMenuItemTrans2bXp.setVisible(flag);
    jPMenuItemTrans2bXpSaveAsTur.setVisible(flag);
    jPMenuItemTrans2bXpSaveAsCdm.setVisible(flag);
  }

  /**
   * Registering with the event service is what lets reader-finished and tour-edit events reach
   * bXpCdmEventOccurred. The action commands set below are the exact strings that
   * popupMenuActionPerformed and pMenuTrans2bXpActionPerformed compare against, so a renamed
   * command must be changed in both places.
   */
  private void jbInit() throws Exception {
    this.setName(local.getBundleStr("cdm.progname"));

    BxpCdmEventService.getEventService().addBxpCdmEventListener(this);
    
    jPMenuItemSaveTours.setText(local.getBundleStr("menuSaveTours"));
    jPMenuItemSaveTours.setActionCommand("miSaveTours");
    jPMenuItemSaveTours.addActionListener(new DataManager_popupMenuActionAdapter(this));
    jPMenuItemSaveTours.setIcon(local.getImageIcon("save-file-small"));

    jPMenuItemEditTour.setText(local.getBundleStr("menuEditTour"));
    jPMenuItemEditTour.setActionCommand("miEditTour");
    jPMenuItemEditTour.addActionListener(new DataManager_popupMenuActionAdapter(this));
    jPMenuItemEditTour.setIcon(local.getImageIcon("edit-profile-small"));

    jPMenuItemDeslect.setText(local.getBundleStr("menuDeselectAll"));
    jPMenuItemDeslect.setActionCommand("miDeselectAll");
    jPMenuItemDeslect.addActionListener(new DataManager_popupMenuActionAdapter(this));

    jPMenuItemSelectAll.setText(local.getBundleStr("menuSelectAll"));
    jPMenuItemSelectAll.setActionCommand("miSelectAll");
    jPMenuItemSelectAll.addActionListener(new DataManager_popupMenuActionAdapter(this));

    jPMenuItemTabClear.setText(local.getBundleStr("menuTabClear"));
    jPMenuItemTabClear.setActionCommand("miTabClear");
    jPMenuItemTabClear.addActionListener(new DataManager_popupMenuActionAdapter(this));
    jPMenuItemTabClear.setIcon(local.getImageIcon("delete-file-small"));

    jPMenuItemTabDelEntries.setText(local.getBundleStr("menuTabDelEntries"));
    jPMenuItemTabDelEntries.setActionCommand("miTabDelEntries");
    jPMenuItemTabDelEntries.addActionListener(new DataManager_popupMenuActionAdapter(this));
    jPMenuItemTabDelEntries.setIcon(local.getImageIcon("delete-file-small"));

    // The three transfer items are wired to a different adapter class from the other popup items.
    jPMenuTransTours.setText(local.getBundleStr("menuTransTours")); 
    jPMenuItemTrans2bXp.setText(local.getBundleStr("menuTrans2bXp"));
    jPMenuItemTrans2bXp.setActionCommand("miTrans2bXp");
    jPMenuItemTrans2bXp.addActionListener(new DataManager_pMenuTrans2bXpActionAdapter(this));

    jPMenuItemTrans2bXpSaveAsTur.setText(local.getBundleStr("menuTrans2bXpSaveAsTur"));
    jPMenuItemTrans2bXpSaveAsTur.setActionCommand("miTrans2bXpSaveAsTur");
    jPMenuItemTrans2bXpSaveAsTur.addActionListener(new DataManager_pMenuTrans2bXpActionAdapter(this));

    jPMenuItemTrans2bXpSaveAsCdm.setText(local.getBundleStr("menuTrans2bXpSaveAsCdm"));
    jPMenuItemTrans2bXpSaveAsCdm.setActionCommand("miTrans2bXpSaveAsCdm");
    jPMenuItemTrans2bXpSaveAsCdm.addActionListener(new DataManager_pMenuTrans2bXpActionAdapter(this));

    jPopupMenuTabTours.add(jPMenuItemSaveTours);
    jPopupMenuTabTours.add(jPMenuItemEditTour);
    jPopupMenuTabTours.add(jPMenuTransTours);
    jPopupMenuTabTours.addSeparator();
    jPopupMenuTabTours.add(jPMenuItemTabClear);
    jPopupMenuTabTours.add(jPMenuItemTabDelEntries);
    jPopupMenuTabTours.addSeparator();
    jPopupMenuTabTours.add(jPMenuItemSelectAll);
    jPopupMenuTabTours.add(jPMenuItemDeslect);
    jPMenuTransTours.add(jPMenuItemTrans2bXp);
    jPMenuTransTours.add(jPMenuItemTrans2bXpSaveAsTur);
    jPMenuTransTours.add(jPMenuItemTrans2bXpSaveAsCdm);
    
    // Three columns with zero-width margins and eight rows. Separators in rows 1 and 5 span all
    // columns, the settings panel sits in row 3 and the tour table in row 7, which takes all spare
    // height.
    this.setLayout(
        new FormLayout(
            "0dlu, fill:default:grow, 0dlu",
            "pref, 3dlu, pref, 5dlu, pref, 3dlu, fill:default:grow, 0dlu"));
    
    this.setBorder(Borders.DIALOG_BORDER);
    
    CellConstraints cc = new CellConstraints();
    
    this.add(DefaultComponentFactory.getInstance().createSeparator(
         UIUtils.createSeparatorLabel(local.getBundleStr("ccDevHeader"))), cc.xyw(1, 1, 3));
    
    // Panel mit den Geraeteeinstellungen
    jPanelSettings.setLayout(new GridLayout(0, 3, 10, 0));
    // Placeholder fields showing "-" until updateCCHeaderFields clears the panel and refills it
    // with the device's values.
    jPanelSettings.add(Utils.createEntryTextField(local.getBundleStr("ccDevLastTourAt") + ":", "-"));
    jPanelSettings.add(Utils.createEntryTextField(local.getBundleStr("ccDevTotalDist") + ":", "-"));
    jPanelSettings.add(Utils.createEntryTextField(local.getBundleStr("ccDevTotalTime") + ":", "-"));
    jPanelSettings.add(Utils.createEntryTextField(local.getBundleStr("ccDevWheelperimeter") + ":", "-"));
    jPanelSettings.add(Utils.createEntryTextField(local.getBundleStr("ccDevHomeAlt") + ":", "-"));
    jPanelSettings.add(Utils.createEntryTextField(local.getBundleStr("ccDevMaxAlt") + ":", "-"));
    jPanelSettings.add(Utils.createEntryTextField(local.getBundleStr("ccDevTotalHeightGain") + ":", "-")); 
    jPanelSettings.add(Utils.createEntryTextField(local.getBundleStr("ccDevWeight") + ":", "-"));
    
    this.add(jPanelSettings, cc.xy(2, 3));
    
    this.add(DefaultComponentFactory.getInstance().createSeparator(
        UIUtils.createSeparatorLabel(local.getBundleStr("ccDevListOfTours"))), cc.xyw(1, 5, 3));

    jTabTours.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
    jTabTours.addMouseListener(new DataManager_jTabTours_mouseAdapter(this));
    jTabTours.setSelectionForeground(Color.darkGray);
    jScrollPaneTours.setAlignmentY((float) 0.5);
    jScrollPaneTours.getViewport().add(jTabTours, null);

    this.add(jScrollPaneTours, cc.xy(2, 7));
    
    jScrollPaneTours.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        // Modifier value 4 is InputEvent.BUTTON3_MASK, so only a right click with no Shift, Ctrl
        // or Alt held opens the popup here.
        if (e.getModifiers() == 4)
          jPopupMenuTabTours.show(e.getComponent(), e.getX(), e.getY());
      }
    });
  }

  /**
   * Wraps tdm in the sorter and installs it on the table. setTabTours has to come after setModel
   * because JTable creates its columns from the new model, and setTabTours sizes those columns.
   * Widths and editors come from the same semicolon-separated header string the model receives.
   * Save is enabled because a model now exists.
   */
  private void newTourDataModel() {

    tdm = new TourDataModel(tours,local.getBundleStr("tourTableHeader").split(";"));
    sorter = new TableSorter(tdm);
    jTabTours.setModel(sorter);
    sorter.setTableHeader(jTabTours.getTableHeader());
    setTabTours(local.getBundleStr("tourTableHeader").split(";"));
    tdm.addTableModelListener(this);
    jTabTours.setSelectionBackground(UIColors.ColorTableSelectionBackground);
    jTabTours.getTableHeader().setReorderingAllowed(false);
    jTabTours.addKeyListener(new DataManager_keyAdapter(this));
    setMenuEnabled("save", true);
  }

  /**
   * Shows the transfer submenu and queues the table refresh on the event dispatch thread,
   * whichever thread calls this.
   */
  public void updateTabTours() {

    setVisibleMenuTrans2comp(true);

    EventQueue.invokeLater(new Runnable() {
      public void run() {
        jTabTours.updateUI();
      }
    });
  }

  /**
   * Turns the bytes in byteData into tours and appends them to the table. The settings must hold
   * at least one equipment, because its first entry is the default bike. On failure the wait
   * cursor is reset, the user is offered a dump of byteData, and the exception is rethrown to the
   * caller.
   */
  public void openCCDevice() throws Exception {

    this.bXp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    try {
      CCDeviceHandler devCC = new CCDeviceHandler(settings);

      // The first equipment entry supplies the bike data passed to the handler, together with the
      // biker's weight and height.
      EquipData bike = settings.getEquipment(settings.getEquipment().firstElement().toString());
      devCC.setBike(bike.getData());
      devCC.setBikerValues(settings.getBikerWeight(), settings.getBikerHeight());

      //OK we have collect the Data of the CicloSport
      // now we set the file (if it was available) to the CCDeviceHandler
      // and the data in every case
      devCC.setRawDataFile(rawDataFile);
      devCC.setCCData(byteData);
      ccSettings = devCC.getCCSettings();

      // Trace level for debugging
      if (settings.getTraceLevel() > 0) {
        System.out.println(" ");
        System.out.println(local.getBundleStr("ccDevHeader") + " " + devCC.getName());
        System.out.println(" ");
      }
      logger.info(local.getBundleStr("ccDevHeader") + " " + devCC.getName());

      // Logs every device header value; with a trace level above zero the same lines are echoed to
      // standard output.
      Iterator<String> sIt = ccSettings.keySet().iterator();
      while (sIt.hasNext()) {
        String key = sIt.next().toString();
        CCSetting ccSet = ccSettings.get(key);

        // Trace level for debugging
        if (settings.getTraceLevel() > 0)
          System.out.println(key + ":   " + ccSet.valueInt + "     " + ccSet.valueStr + " " + ccSet.unit);
        logger.info(key + ":   " + ccSet.valueInt + "     " + ccSet.valueStr + " " + ccSet.unit);
      }

      // Trace level for debugging
      if (settings.getTraceLevel() > 0)
        System.out.println(" ");
      logger.info(" ");

      // with this command the CCDeviceHandler scans the received bytes
      // and creates some Tour objects that representing the tours
      devCC.scanCCData();

      // with this command the DataManager filles the tabular inhabitants with the tours
      // of the CCDeviceHandler (if the table don't exist it was created
      // else the values were added)
      if (tdm == null)
        newTourDataModel();

      Vector<Tour> ccTours = devCC.getCCTours();
      for (int i = 0; i < ccTours.size(); i++) {
        Tour tour = ccTours.get(i);
        // The key combines biker name, start date and trip length; the 1001 branch of
        // bXpCdmEventOccurred uses it to find the tour again in tdm and in tours.
        tour.setKey(Utils.createTourKey(settings.getBikerFirstname(), settings.getBikerLastname(),tour.getStartDate(), tour.getLengthOfTrip()));
        tour.setStartPoint(settings.getBikerHomelocation());
        tour.setEndPoint(settings.getBikerHomelocation());
        tour.setBikerFirstname(settings.getBikerFirstname());
        tour.setBikerLastname(settings.getBikerLastname());
        tour.setBikerBirthday(settings.getBikerBirthday());
        tour.setBikerOrg(settings.getBikerOrg());
        tour.setBikerHomelocation(settings.getBikerHomelocation());
        tour.setStartPoint(settings.getBikerHomelocation());
        tour.setEndPoint(settings.getBikerHomelocation());

        // Picks the first equipment whose comma-separated assignment list contains the tour's mode
        // and falls back to the first equipment. Example: with assignments "1,2" and "3", mode "3"
        // selects the second equipment, while mode "4" keeps the default.
        String equiname = settings.getEquipment().firstElement().toString();
        for (int j=0; j<settings.getEquipments().size(); j++) {
          String[] assignment = 
            ((EquipData)settings.getEquipments().elementAt(j)).getAssignment().split(",");
          boolean foundOne = false;
          for (int k=0; k<assignment.length; k++)
            if (assignment[k].equals(tour.getMode())) {
              equiname = ((EquipData)settings.getEquipments().elementAt(j)).getName();
              foundOne = true;
              break;
            }
          if (foundOne)
            break;
        }

        tour.setEquip(equiname);
        tour.setTrainArea(settings.getDefaultTrainArea());
        tour.setBikerPulseMax(settings.getBikerPulseMax());
        tour.setBikerPulseMin(settings.getBikerPulseMin());
        // The description embeds key and training area between @ markers, for example
        // @key=K;ta=T@.
        tour.setDesc("@key=" + tour.getKey() + ";ta=" + tour.getTrainArea() + "@");

        // Row and tour are appended together so model row indices stay valid for tours.
        tdm.addRowToTourDataModel(tour);
        tours.add(tour);
      }

      // Hands the model back to the sorter once all rows are appended.
      sorter.setTableModel(tdm);     
    }
    catch (Exception x) {
    	x.printStackTrace();
      String msg = x.getClass().getName() + ": " + x.getMessage();
      System.err.println(msg);
      logger.severe(msg);

      this.bXp.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      createDumpFromByteData(msg);
      
      throw x;
    }

    this.bXp.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  }

  /**
   * Replaces the placeholder fields with one labelled field per ccDev-prefixed setting, in the
   * map's insertion order. The key doubles as the resource-bundle key for the label, and the value
   * shows as valueStr, a space and the unit. ccSettings must already be set by openCCDevice or by
   * a tour import.
   */
  public void updateCCHeaderFields() {

    jPanelSettings.removeAll();

    Iterator<String> sIt = ccSettings.keySet().iterator();
    while (sIt.hasNext()) {
      String key = sIt.next().toString();
      CCSetting ccSet = ccSettings.get(key);
      
      if (key.startsWith("ccDev"))
        jPanelSettings.add(Utils.createEntryTextField(local.getBundleStr(key) + ":", ccSet.valueStr + " " + ccSet.unit));
    }
    
    SwingUtilities.updateComponentTreeUI(this);
  }

  /**
   * Each header entry ends in a colon and a width, parsed from after the last colon, so "Name:120"
   * gives 120; an entry without a number makes parseInt throw. columnName needs at least as many
   * entries as the table has columns. Columns 16 and 17 get combo-box editors, and column 18 is
   * removed from the view but stays in the model.
   */
  public void setTabTours(String[] columnName) {

    int colCount = jTabTours.getColumnCount();      
    for (int i=0; i<colCount; i++) {
      TableColumn col = jTabTours.getColumn(jTabTours.getColumnName(i));
      int colWidth = Integer.parseInt(columnName[i].substring(columnName[i].lastIndexOf(":")+1));
      col.setPreferredWidth(colWidth);

      col.setCellRenderer(new JTableTourCellRenderer());
      col.setHeaderRenderer(new JTableTourCellHeaderRenderer());

      JComboBox comboBox;
      switch (i) {
      case 16:
        comboBox = new JComboBox(settings.getEquipsAsArray());
        col.setCellEditor(new DefaultCellEditor(comboBox));
        break;
      case 17:
        comboBox = new JComboBox(local.getBundleStr("trainAreas").split(";"));
        col.setCellEditor(new DefaultCellEditor(comboBox));
        break;
      case 18: // Hilfe Spalte unsichtbar machen
        jTabTours.removeColumn(col);
        break;
      }
    }
  }

  /**
   * Copies an edited cell back into the matching Tour. The event's row is a model row, so it
   * indexes tours directly without the sorter. Events with column 0 or below are ignored,
   * including whole-row events, whose column is TableModelEvent.ALL_COLUMNS, which is -1.
   */
  public void tableChanged(TableModelEvent e) {

    int row = e.getFirstRow();
    int col = e.getColumn();

    if (col>0) {

      TourDataModel model = tdm;
      int modelRow = row;
      Object data = model.getValueAt(modelRow, col);

      Tour tour = tours.get(modelRow);
      switch (col) {
      case 1:
        tour.setName(data.toString());
        break;
      // Changing equipment reloads bike and biker data and recomputes power; the height is divided
      // by 100, so 180 becomes 1.8.
      case 16:
        tour.setEquip(data.toString());
        EquipData bike = settings.getEquipment(data.toString());
        double bikerWeight = settings.getBikerWeight();
        double bikerHeight = (double)settings.getBikerHeight() / 100;
        tour.setBikeAndBiker(bike.getData(),bike.getMass(),bikerWeight,bikerHeight);
        tour.recalcPower();
        break;
      case 17:
        tour.setTrainArea(data.toString());
        break;
      default:
      }
    }

    if (settings.getTraceLevel() > 0)
      System.out.println("Field edited at: row " + row + " col " + col);
  }

  /**
   * Asks whether to write byteData to a file; a result of 0 is the Yes answer. The file goes into
   * the raw-data directory and is named from the device name and the serial port, with each slash
   * in the port replaced so it adds no path levels: port /dev/ttyS0 gives name_-dev-ttyS0.dat.
   * Only the first getRawDataSize() bytes are written, and an existing file is overwritten after a
   * warning.
   */
  public void createDumpFromByteData(String err) {

    int rc = JOptionPane.showConfirmDialog(this.bXp, 
        "Input data could not be properly processed.\n" +
        "Maybe not a CicloSport raw data?\n\n" +
        "(" + err + ")\n\n" +
        "Should the Application cretae a dump file of the readed data?", 
        local.getBundleStr("cdm.progname"),
        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

    if (rc == 0) {
      String dumpFileName = settings.getCdmRawDir() + 
                            File.separator + 
                            settings.getCcDevName() + "_" + 
                            settings.getCcDevSerialPort().replace('/', '-') + 
                            ".dat";

      File dumpFile = new File(dumpFileName);
      if (dumpFile.exists())
        System.err.println("\nWarning: Overwriting Dump file " + dumpFile.getName());

      try {
        BufferedOutputStream buffOutStream = 
            new BufferedOutputStream(new FileOutputStream(dumpFile), settings.getCcDevice().getRawDataSize());
        buffOutStream.write(byteData, 0, settings.getCcDevice().getRawDataSize());
        if (buffOutStream != null) buffOutStream.close();

        CreateMessages.createMessage(this.bXp, 
            local.getBundleStr("cdm.progname") + " " + Settings.getBxpVersion().toString() + " - " + local.getBundleStr("exportExport"), 
            local.getBundleStr("exportConfirmRaw") + dumpFile.getPath());
      }
      catch (FileNotFoundException x) {
    	  x.printStackTrace();
        String msg = x.getClass().getName() + ": " + x.getMessage();
        System.err.println(msg);
      }
      catch (IOException x) {
    	  x.printStackTrace();
        String msg = x.getClass().getName() + ": " + x.getMessage();
        System.err.println(msg);
      }
    }
  }

  /**
   * A dialog result of 2 cancels, 0 opens a raw .dat file, and any other value imports tour files.
   * For raw files the reader is started and Open stays disabled until the 1004 branch of
   * bXpCdmEventOccurred or a failure to start the reader re-enables it. The import branch finishes
   * here and re-enables Open itself.
   */
  public void fileOpenAction() {

    // User dialog for the type of data to import

    int ret = CreateMessages.createDatOrProfilDialog(this.bXp, settings);

    // User clicked cancel button or clicked window close button
    if (ret == 2)
      return;

    // User want an open dialog for the filename
    if (ret == 0) {
      // The CicloSport raw data file has the extension .dat
      String inFileName = null;
      rawDataFile = null;

      BxpFileChooser chooser = new BxpFileChooser(settings.getCdmRawDir());
      chooser.setDialogTitle(
          local.getBundleStr("cdm.progname") + " - " + local.getBundleStr("fileChooserTitle"));

      PgmFileFilter datFilter = new PgmFileFilter();
      datFilter.addExtension("dat");
      datFilter.setDescription(local.getBundleStr("fileExt.hacDesc"));

      chooser.addChoosableFileFilter(datFilter);
      chooser.setAcceptAllFileFilterUsed(false);
      chooser.setMultiSelectionEnabled(false);

      if (0 == chooser.showOpenDialog(this.bXp,touchOptimized)) {

        // Remembers the chosen directory so the next dialog starts there.
        settings.setCdmRawDir(chooser.getCurrentDirectory().getAbsolutePath());
        inFileName = chooser.getSelectedFile().getAbsolutePath();
        rawDataFile = new File(inFileName);

        try {
          setMenuEnabled("open", false);

          if (inFileName.toLowerCase().endsWith("dat")) {
            ReadCCDevice reader = new ReadCCDevice(this, settings.getCcDevName(), inFileName, byteData, loc);
            reader.start();
          }
        }
        catch (Exception x) {

          setMenuEnabled("open", true);
          x.printStackTrace();
          String msg = x.getClass().getName() + ": " + x.getMessage();
          System.err.println(msg);
        }
      }
    }
    // User wants to import tour files
    else {
      // Each imported tour is added to both lists. ccSettings ends up holding the last tour's
      // settings, and updateTabTours runs once per tour.
      ImportTours tur = new ImportTours(settings);
      if (tur.getTourFromFileDialog(this.bXp, true)) {

        if (tdm == null)
          newTourDataModel();

        Vector<Tour> newTours = tur.getImportAsTours();
        for (int i=0; i<newTours.size(); i++) {
          Tour importedTour = newTours.get(i);
          
          tdm.addRowToTourDataModel(importedTour);
          tours.add(importedTour);

          ccSettings = importedTour.getCCSettings();
          updateTabTours();
        }

        sorter.setTableModel(tdm);     
      }
      setMenuEnabled("open", true);
    }
  }

  public void jMenuItemFileOpen_actionPerformed(ActionEvent e) {
    fileOpenAction();
  }

  public void syncAction() {

    // Opens the device settings tab when the stored port is the text "null" or empty. Afterwards a
    // read starts unless the port is still the text "null".
    if (settings.getCcDevSerialPort().equals("null") | settings.getCcDevSerialPort().length() == 0)
      UIUtils.callSettingsDialog(
          this.bXp,
          local.getBundleStr("settings.Item.DeviceSettingsTab"));

    if (!settings.getCcDevSerialPort().equals("null")){

      // Cleared so openCCDevice does not pass an earlier file to the handler after a serial read.
      rawDataFile = null;
      try {
        // Sync stays disabled until the 1003 branch of bXpCdmEventOccurred or a failure to start
        // the reader re-enables it.
        setMenuEnabled("sync", false);

        ReadCCDevice reader = new ReadCCDevice(this,
            settings.getCcDevName(), settings.getCcDevSerialPort(), byteData, loc);
        reader.start();
      }
      catch (Exception x) {
        setMenuEnabled("sync", true);
        x.printStackTrace();
        String msg = x.getClass().getName() + ": " + x.getMessage();
        System.err.println(msg);
      }
    }
  }

  //Liest Daten vom Wizard ueber die serielle Schnittstelle
  public void jMenuItemSyncCC_actionPerformed(ActionEvent e) {
    syncAction();
  }


  /**
   * Lets ExportTours ask the user for export options; the selected rows are passed as model
   * indices.
   */
  public void jMenuItemSaveTours_actionPerformed(ActionEvent e) {

    try {
      ExportTours exportTours = 
        new ExportTours(settings, tours, this.getSelectedTabRows(), byteData, settings.getCcDevice().getRawDataSize());
      exportTours.getExportParameter(this.bXp);
    }
    catch (Exception x) {
      x.printStackTrace();
      String msg = x.getClass().getName() + ": " + x.getMessage();
      System.err.println(msg);
    }
  }

  /**
   * A double left click opens the edit pane for the tour under the pointer, after mapping the view
   * row through the sorter. A right click shows the popup. The column is used only in the trace
   * output.
   */
  void jTabTours_mouseClicked(MouseEvent e) {

    if ((e.getButton() == MouseEvent.BUTTON1) & (e.getClickCount() > 1)) {
      Point p = e.getPoint();        
      int row = jTabTours.rowAtPoint(p);
      int col = jTabTours.columnAtPoint(p);

      Tour tour = tours.get(sorter.modelIndex(row));

      // Create the Tour Edit Pane
      try {
        CdmTourEdit cdmTE = new CdmTourEdit(tour, this.bXp);
        cdmTE.setListener(this.bXp);
      }
      catch (Exception x) {
    	  x.printStackTrace();
        String msg = x.getClass().getName() + ": " + x.getMessage() + "\nError while initialize the bXp Tour Edit Userinterface!";
        System.err.println(msg);
      }      
      if (settings.getTraceLevel() > 0)
        System.out.println("Doubleclick mouse at: row " + row + " col " + col);
    }

    if (e.getButton() == MouseEvent.BUTTON3) {
      Point p = e.getPoint();
      int row = jTabTours.rowAtPoint(p);
      int col = jTabTours.columnAtPoint(p);

      jPopupMenuTabTours.show(e.getComponent(), e.getX(), e.getY());
      if (settings.getTraceLevel() > 0)
          System.out.println("Right mouse at: row " + row + " col " + col);
    }
  }

  /**
   * Collects the selected tours in the order the table reports selected rows, already mapped to
   * model indices.
   */
  public Vector<Tour> getSelectedTours() {
      Vector<Tour> selectedTours = new Vector<Tour>(200);
      int[] selectedRows = getSelectedTabRows();
      for (int n = 0; n < selectedRows.length; n++)
          selectedTours.add(tours.get(selectedRows[n]));

      return selectedTours;
  }

  /**
   * Acts only when the source's simple class name is exactly JMenuItem, so subclasses are ignored.
   * With nothing selected it shows an error. Otherwise the save-as variants first write each
   * selected tour to a tur or cdm file, and every variant then fires event 1002 with the command
   * Trans2bXp.
   */
  public void pMenuTrans2bXpActionPerformed(ActionEvent actionEvent) {

    String className = actionEvent.getSource().getClass().getName();
    className = className.substring(className.lastIndexOf(".")+1);
    if (className.equals("JMenuItem")) {
      JMenuItem jMItmp = (JMenuItem) actionEvent.getSource();

      try {
        if (this.getSelectedTabRows().length == 0) { // No row selected?
          CreateMessages.createErrorMessage(this.bXp, 
              local.getBundleStr("progname") + " " + Settings.getBxpVersion().toString() + " - " +
              local.getBundleStr("exportExport"), local.getBundleStr("exportNoSelection"));
        }
        else {
          // Transfer the selected tour to the bXp
          if (!jMItmp.getActionCommand().equals("miTrans2bXp")) {
            if (jMItmp.getActionCommand().equals("miTrans2bXpSaveAsTur")) {
              ExportTours exportTours = 
                new ExportTours(settings, tours, this.getSelectedTabRows(), byteData, settings.getCcDevice().getRawDataSize());
              
              for (int n=0; n<this.getSelectedTabRows().length; n++) {
                Tour tour = tours.get(this.getSelectedTabRows()[n]);
                exportTours.saveTourAsTur(tour, 
                      exportTours.createExportFile(tour, "tur", true));
              }
            } // End if .. "miTrans2bXpSaveAsTur"
            else
              //
              // Save the selected tours as CDM files
              //
              if (jMItmp.getActionCommand().equals("miTrans2bXpSaveAsCdm")) {

                ExportTours exportTours = 
                  new ExportTours(settings, tours, this.getSelectedTabRows(), byteData, settings.getCcDevice().getRawDataSize());

                for (int n=0; n<this.getSelectedTabRows().length; n++) {
                  Tour tour = tours.get(this.getSelectedTabRows()[n]);
                  exportTours.saveTourAsCdm(tour, 
                      exportTours.createExportFile(tour, "cdm", true));
                }
              } // End if .. "miTrans2bXpSaveAsCdm"
          }

          // Fire an event for send the tours to the bXp
          BxpCdmEvent event = new BxpCdmEvent(this.bXp, 1002, this, "Trans2bXp");
          BxpCdmEventService.getEventService().fireBxpCdmEvent(event);
        }
      }
      catch (Exception exc) {
    	  exc.printStackTrace();
        String msg = exc.getClass().getName() + ": " + exc.getMessage() + "\nError transfer tours to bXp!";
        System.err.println(msg);
      }
    } // END IF .. className.equals("JMenuItem")
  }

  /**
   * Dispatches on the action commands set in jbInit. Like the transfer handler, it ignores sources
   * whose class is not exactly JMenuItem.
   */
  public void popupMenuActionPerformed(ActionEvent actionEvent) {

    String className = actionEvent.getSource().getClass().getName();
    className = className.substring(className.lastIndexOf(".")+1);
    if (className.equals("JMenuItem")) {
      JMenuItem jMItmp = (JMenuItem) actionEvent.getSource();

      //
      // Save the selected tours as TUR files or whatever
      //
      if (jMItmp.getActionCommand().equals("miSaveTours")) {

        try {
          ExportTours exportTours = 
            new ExportTours(settings, tours, this.getSelectedTabRows(), byteData, settings.getCcDevice().getRawDataSize());
          exportTours.getExportParameter(this.bXp);
        }
        catch (Exception x) {
          x.printStackTrace();
          String msg = x.getClass().getName() + ": " + x.getMessage();
          System.err.println(msg);
        }
      } // End if .. "miSaveTours"
      else
        //
        // Edit the tour at the selected table position
        // (only one row selected)
        //
        if (jMItmp.getActionCommand().equals("miEditTour")) {

          // getSelectedRow returns the view index of the first selected row, or -1 when none is
          // selected; with several rows selected only that first one is edited.
          int selectedRow = jTabTours.getSelectedRow();
          if (selectedRow == -1)
            CreateMessages.createErrorMessage(this.bXp, 
                local.getBundleStr("cdm.progname") + " " + Settings.getBxpVersion().toString() + " - " +
                local.getBundleStr("menuEditTour"), local.getBundleStr("exportNoSelection"));
          else {
            Tour tour = tours.get(sorter.modelIndex(selectedRow));

            // Create the Tour Edit Pane
            String msg = null;
            try {
              CdmTourEdit cdmTE = new CdmTourEdit(tour, this.bXp);
              cdmTE.setListener(this.bXp);
            }
            catch (Exception x) {
              x.printStackTrace();
              msg = x.getClass().getName() + ": " + x.getMessage() + "\nError while initialize the CdmTourEdit Userinterface!";
              System.err.println(msg);
            }
            finally {
              // Shown from finally only when building the edit pane failed, so the user sees the
              // error as well as the console.
              if (msg != null) {
                CreateMessages.createErrorMessage(this.bXp, 
                    local.getBundleStr("cdm.progname") + " " + Settings.getBxpVersion().toString() + " - " +
                    local.getBundleStr("menuEditTour"), msg);
              }
            }
          }
        } // End if .. "miEditTour"
        else
          //
          // Select all table entries
          //
          if (jMItmp.getActionCommand().equals("miSelectAll"))
            jTabTours.selectAll();
          else
            //
            // Deselect all table entries
            //
            if (jMItmp.getActionCommand().equals("miDeselectAll"))
              jTabTours.clearSelection();
            else
              //
              // Clear the table - All table entries will be removed
              //
              if (jMItmp.getActionCommand().equals("miTabClear")) {

                int rc = JOptionPane.showConfirmDialog(this.bXp, 
                    local.getBundleStr("tourTableDeleteConfirm"), 
                    local.getBundleStr("cdm.progname") + " " + Settings.getBxpVersion().toString() + " - " +
                    local.getBundleStr("tourTableDelete"),
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

                // Both lists are cleared together to keep them aligned; nothing is cleared before
                // a model exists, even when the user answers Yes.
                if (tdm != null & rc == JOptionPane.YES_OPTION) {
                  tdm.clear();
                  tours.clear();
                  setMenuEnabled("save", false);
                }
              } // End if .. "miTabClear"
              else
                //
                // Remove the selected table entries
                //
                if (jMItmp.getActionCommand().equals("miTabDelEntries")) {

                  if (this.getSelectedTabRows().length == 0) { // No row selected?
                    CreateMessages.createErrorMessage(this.bXp, 
                        local.getBundleStr("cdm.progname") + " " + Settings.getBxpVersion().toString() + " - " +
                        local.getBundleStr("tourTableDelete"), local.getBundleStr("exportNoSelection"));
                  }
                  else {
                    // Rows are removed from the highest index down so that each removal leaves the
                    // remaining lower indices unchanged: selected model rows {5, 2} sort to {2,
                    // 5}, and 5 is removed before 2.
                    int[] rows = this.getSelectedTabRows();
                    Arrays.sort(rows);
                    for (int n=rows.length-1; n>=0; n--) {
                      tdm.removeRow(rows[n]);
                      tours.remove(rows[n]);
                    }

                    // Save is turned off again once the last row is gone.
                    if (tdm.getRowCount() == 0)
                      setMenuEnabled("save", false);
                  }
                } // End if .. "miTabDelEntries"
    }
  }

  /**
   * Converts the table's selected view rows to model rows through the sorter. The result has one
   * entry per selected row and is empty when nothing is selected.
   */
  private int[] getSelectedTabRows() {

    // Get all selected rows from the JTour_Table an retrive 
    // an int array with real (tableModel mapped) row numbers
    int[] selectedRows = new int[jTabTours.getSelectedRows().length];
    for (int n=0; n<jTabTours.getSelectedRows().length; n++)
      selectedRows[n] = sorter.modelIndex(jTabTours.getSelectedRows()[n]);

    return selectedRows;
  }

  /**
   * Dispatches on the event ID. 1001 takes an edited Tour from the CdmTourEdit publisher, 1004
   * follows a file read and 1003 a serial read. Exceptions are printed, not propagated.
   */
  public void bXpCdmEventOccurred(BxpCdmEvent e) {
      try {
          if (settings.getTraceLevel() > 0)
              System.out.println ("Event: " + e.paramString());

          // Tour Edit Pane has changed the Tour Object
          //
          // Table and tour list will be refreshed.
          if (e.getID() == 1001) {

              // Get the editet Tour Object
              Tour cteTour = ((CdmTourEdit)e.getPublisher()).getTour();
              // Cancels any open cell edit first so it cannot later write an old value into the
              // row being updated.
              if (jTabTours.isEditing())
                  jTabTours.getCellEditor().cancelCellEditing();

              // Change the entries of the tdm and in the tours Vector
              for (int i=0; i<tdm.getRowCount(); i++) {
                  // Column 18 holds the Tour object; rows are matched by key and only the first
                  // match is updated.
                  String tdmTourKey = ((Tour)tdm.getValueAt(i,18)).getKey();

                  if (tdmTourKey.equals(cteTour.getKey())) {
                      tdm.setValueAt(cteTour.getName(), i, 1);
                      tdm.setValueAt(cteTour.getEquip(), i, 16);
                      tdm.setValueAt(cteTour.getTrainArea(), i, 17);
                      tdm.setValueAt(cteTour, i, 18);
                      break;
                  }
              }
              // The tours entry with the same key is replaced by the edited object, which keeps
              // tours in step with the updated row.
              for (int i=0; i<tours.size(); i++) {
                  String tourKey = ((Tour)tours.get(i)).getKey();
                  if (tourKey.equals(cteTour.getKey())) {
                      tours.set(i, cteTour);
                      break;
                  }
              }

          } else
              // File Reader has finished
              //
              // CCDeviceHandler will create the Tour Objects.
              // After this the form and table were filled.
              if (e.getID() == 1004) {
                  try {    
                      // The command OK runs the three load steps in order. Any other result
                      // matters only before the first load, when save and transfer stay off.
                      if (e.getEventCommand().toUpperCase().equals("OK")) {
                          openCCDevice();
                          updateCCHeaderFields();
                          updateTabTours();
                      }
                      else
                          if (tdm == null) {
                              setMenuEnabled("save", false);
                              setVisibleMenuTrans2comp(false);
                          }	
                  }
                  catch (Exception ex) {
                      // An exception from the load steps is absorbed here; before the first load
                      // the menus are left off.
                      if (tdm == null) {
                          setMenuEnabled("save", false);
                          setVisibleMenuTrans2comp(false);
                      }
                  }
                  // Open is re-enabled on every 1004 outcome.
                  setMenuEnabled("open", true);
              } else
                  // Serial port Reader has finished
                  //
                  // CCDeviceHandler will create the Tour Objects.
                  // After this the form and table were filled.
                  if (e.getID() == 1003) {

                      try {
                          if (e.getEventCommand().toUpperCase().equals("OK")) {
                              openCCDevice();
                              updateCCHeaderFields();
                              updateTabTours();
                          } else {
                              // USERCANCEL and SERIALREADERROR offer a dump of whatever is in
                              // byteData; other non-OK commands do not.
                              if (e.getEventCommand().toUpperCase().equals("USERCANCEL"))
                                  createDumpFromByteData("Serial communication canceled by the user!");
                              if (e.getEventCommand().toUpperCase().equals("SERIALREADERROR"))
                                  createDumpFromByteData("Read error within the serial communication!");

                              setMenuEnabled("sync", true);
                              if (tdm == null) {
                                  setMenuEnabled("save", false);
                                  setVisibleMenuTrans2comp(false);
                              }
                          }
                      }
                      catch (Exception ex) {
                          setMenuEnabled("sync", true);	
                          if (tdm == null) {
                              setMenuEnabled("save", false);
                              setVisibleMenuTrans2comp(false);
                          }
                      }
                      // Sync and Open are re-enabled on every 1003 outcome, including success.
                      setMenuEnabled("sync", true);
                      setMenuEnabled("open", true);
                  }

      }
      catch (Exception x) {
    	  x.printStackTrace();
          String msg = x.getClass().getName() + ": " + x.getMessage();
          System.err.println(msg);
      }
  }

  /**
   * On Enter, opens the edit pane for the row above the selected one and wraps from row 0 to the
   * last row: with row 3 selected it opens row 2, and with row 0 selected in a ten-row table it
   * opens row 9. The view row is mapped through the sorter. If the edit pane fails, the error is
   * printed and also shown in a dialog.
   */
  void keyActionPerformed(KeyEvent e) {

    String className = e.getSource().getClass().getName();
    className = className.substring(className.lastIndexOf(".")+1);
    try {
      if (e.getKeyChar() == KeyEvent.VK_ENTER) {        
        int selectedRow = 
          jTabTours.getSelectedRow() == 0 ? jTabTours.getRowCount()-1 : jTabTours.getSelectedRow()-1;

        Tour tour = tours.get(sorter.modelIndex(selectedRow));
        // Create the Tour Edit Pane
        try {
          CdmTourEdit cdmTE = new CdmTourEdit(tour, this.bXp);
          cdmTE.setListener(this.bXp);
        }
        catch (Exception x) {
        	x.printStackTrace();
          String msg = x.getClass().getName() + ": " + x.getMessage() + "\nError while initialize the bXp Tour Edit Userinterface!";
          System.err.println(msg);

          CreateMessages.createErrorMessage(this.bXp, 
              local.getBundleStr("progname") + " " + Settings.getBxpVersion().toString(), msg);
        }
      }
    }
    catch (Exception x) {
    	x.printStackTrace();
      String msg = x.getClass().getName() + ": " + x.getMessage();
      System.err.println(msg);
    }
  }
}
