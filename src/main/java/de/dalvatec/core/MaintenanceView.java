/*
 * Shows the entries of a Maintenance object as a Swing list and lets the user add, edit, delete,
 * import and export them, and report one equipment either per maintenance type or as a 3D pie
 * chart. The constructor registers the view with the TourLogsDataModel. Each model change reaches
 * repaint, which rebuilds the list text and both selection combos through updateListData. Clicks
 * on the list, the ButtonAction buttons and the ComboAction combos then call editEntry,
 * deleteSpecial, reportTableAndGraph or reportOverview, and each report replaces the content of
 * infoPanel. The code relies on list row i being maintenance.entries element i, so every change to
 * the entries is followed by updateListData and saveMaintenance. The day, month and year fields
 * and the static dialogDate are shared by all date dialogs.
 */
package de.dalvatec.core;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.dalvatec.datamodel.Maintenance;
import de.dalvatec.datamodel.MaintenanceData;
import de.dalvatec.datamodel.MtnLogEntry;
import de.dalvatec.datamodel.TourLogsDataChangeEvent;
import de.dalvatec.datamodel.TourLogsDataChangeListener;
import de.dalvatec.datamodel.TourLogsDataModel;
import de.dalvatec.setting.Settings;
import de.dalvatec.ui.BxpFileChooser;
import de.dalvatec.ui.InfoBox;
import de.dalvatec.ui.InputField;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.util.EquipData;
import de.dalvatec.util.JDateChooser;
import de.dalvatec.util.Trace;
import de.dalvatec.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.ui.RectangleInsets;
import org.jfree.util.Rotation;

/**
 * This implements the maintenance view which lists the maintenance entries
 * and reports them per equipment and maintenance type as table or pie chart.
 */
public class MaintenanceView extends BxpPanel implements TourLogsDataChangeListener {

	private static final long serialVersionUID = 3114611164333067690L;
	
	/**
	 * Marker date meaning "no equipment start date known"; reports compare eqDate with it by
	 * equals to choose between the "from start" label and the "from <date>" label.
	 */
	private final String InitDate="01.01.1900";
	/**
	 * Stays null until setModel runs; repaint returns early while it is null.
	 */
	private TourLogsDataModel model = null;
	
	private Maintenance maintenance;
	/**
	 * One set of date fields is reused by every editEntry and deleteSpecial dialog. Each dialog
	 * adds these same components to its new date panel, fills them through setDate, and reads them
	 * back in fillDate.
	 */
	private InputField dayTF  = new InputField();
	private InputField monthTF = new InputField();
	private InputField yearTF  = new InputField();
	/**
	 * Main selectors for reports. updateListData always puts the bundle's "maintenanceAll" item at
	 * index 0 of typeCB, and ComboAction relies on that index.
	 */
	private JComboBox equipCB = new JComboBox ();
	private JComboBox typeCB = new JComboBox ();
	/**
	 * Holder for the current report; every report method and every delete clears it and puts a new
	 * scroll pane at its CENTER.
	 */
	private JPanel infoPanel = new JPanel ();
	/**
	 * Both fields are created anew in each editEntry call. distanceTF is created only for alarm
	 * dialogs.
	 */
	private InputField commentTF   = null;
	private InputField distanceTF  = null;
	/**
	 * Row i shows maintenance.entries element i, so getSelectedIndex is used directly as an index
	 * into that list.
	 */
	private JList entries = null;
	/**
	 * Static, so it is shared by all instances. setDate updates it so that the next date chooser
	 * opens on the last date that was set.
	 */
	private static Calendar dialogDate  = Calendar.getInstance();  // date used at the start of date dialog
	/**
	 * When fewer distinct maintenance types than this exist in the entries, the comma-separated
	 * default types from the bundle are added to the choice lists.
	 */
	private final int MIN_TYPES = 10;
	/**
	 * Pie legends are split into columns of this size: entries 1–12 go to legend1, 13–24 to
	 * legend2, and all later ones to legend3.
	 */
	private final int LEGEND_SIZE = 12;
	private final int CAKE_SIZE = 240;
	private final int VisibleRows = 20;
	private int buttonHeight   = 22;
	private ImageIcon toolIcon;
	private ImageIcon alarmIcon;
	/**
	 * Action codes select the ButtonAction branch and also the mode of editEntry. ActionNew+1
	 * equals ActionModify.
	 */
	private final int ActionDate      = 0;
	private final int ActionNew       = 1;
	private final int ActionModify    = 2;
	private final int ActionDelete    = 3;
	private final int ActionReport    = 4;
	private final int ActionAlarm     = 5;
	private final int ActionGraph     = 6;
	private final int ActionImport    = 7;
	private final int ActionExport    = 8;
	private final int ActionSubreport = 9;
	/**
	 * Remembers whether the last report was the table (ActionReport) or the chart (ActionGraph).
	 * List clicks and combo changes reuse that mode.
	 */
	private int actAction = ActionReport;
	/**
	 * Kept as fields so updateListData can detach and reattach exactly these listener instances.
	 * Code 0 handles equipCB and code 1 handles typeCB.
	 */
	private ComboAction actionEquip = new ComboAction (0);
	private ComboAction actionType = new ComboAction (1);
	
	/**
	 * Static placeholder shared by all instances. It is passed to the fill methods when the main
	 * combos are rebuilt. Because no is 0 there and not ActionNew, the fill methods select by its
	 * equip and reason.
	 */
	private static MaintenanceData dummy = new MaintenanceData();
	/**
	 * ComboAction does nothing while this is true. It starts true and is first cleared by
	 * updateListData, after the combos have been filled.
	 */
	protected boolean suppressUpdate = true;


	/**
	 * @param argMaint the maintenance entries shown in this view
	 * @param argModel the data model which is the base of the view
	 * @param argSettings the settings of the app
	 */
	public MaintenanceView(Maintenance argMaint, TourLogsDataModel argModel, Settings argSettings)
	{
		super("MaintenanceView",argSettings);
		
		// Registers this view as a change listener on the model. The list itself is filled only
		// later, when repaint runs.
		setModel (argModel);
		maintenance = argMaint;
		
		// setup the central list
		entries = new JList();
		
		// icons for normal entries and alarm entries
		toolIcon = new ImageIcon (local.getImageURL("tool-small"));
		alarmIcon = new ImageIcon (local.getImageURL("warning-small"));

		// The renderer chooses the tool icon or the alarm icon from the shape of each row's text.
		entries.setCellRenderer (new LogoCellRenderer ());
		entries.setVisibleRowCount(VisibleRows );

		// Single selection, because edit and delete act on exactly one index of
		// maintenance.entries.
		entries.setSelectionMode(ListSelectionModel.SINGLE_SELECTION );
		
		setLayout (new BoxLayout (this, BoxLayout.Y_AXIS));
		add (createLayouts());
	}


	/**
	 * @return JPanel organized with the current layout
	 */
	public JPanel createLayouts() 
	{
		// Each Trace.entry returns a handle that is closed by the matching Trace.exit before the
		// method returns.
		int traceEntry = Trace.entry (3,"MaintenanceView.createLayouts()","");
		
		// LEFT SIDE
		// panel for list of maintenance entries
		JPanel panel1 = new JPanel ();
		panel1.setBorder (UIUtils.createTitledEtchedBorder (local.getBundleStr("maintenanceList")));
		panel1.setLayout (new GridLayout(1,1));
		
		// panel with list of entries
		JScrollPane scrollpane = new JScrollPane (entries); 
		panel1.add (scrollpane);
		
		// MIDDLE
		// panel for top buttons
		JPanel panel2 = new JPanel ();
		panel2.setBorder(new TitledBorder (new EtchedBorder()));
		// With a nonzero row count, GridLayout ignores the column count and adds columns as
		// needed, so all eight buttons sit in one row.
		panel2.setLayout (new GridLayout(1, 4));
		JButton newMaint = new JButton (local.getBundleStr("maintenanceNew"),
				new ImageIcon (local.getImageURL("new-file-small")));
		JButton repMaint = new JButton (local.getBundleStr("maintenanceRep"),
				new ImageIcon (local.getImageURL("report-file-small")));
        JButton delMaint = new JButton (local.getBundleStr("maintenanceDel"),
        		new ImageIcon (local.getImageURL("delete-file-small")));
        JButton edtMaint = new JButton (local.getBundleStr("maintenanceEdt"),
        		new ImageIcon (local.getImageURL("edit-file-small")));
        JButton warMaint = new JButton (local.getBundleStr("maintenanceWar"),
        		new ImageIcon (local.getImageURL("warning-small")));
        JButton graMaint = new JButton (local.getBundleStr("maintenanceGra"),
        		new ImageIcon (local.getImageURL("pie-chart-small")));
        JButton impMaint = new JButton (local.getBundleStr("openLabel"),
        		new ImageIcon (local.getImageURL("import-file-small")));
        JButton expMaint = new JButton (local.getBundleStr("saveLabel"),
        		new ImageIcon (local.getImageURL("export-file-small")));
        newMaint.addActionListener (new ButtonAction (ActionNew));
        edtMaint.addActionListener (new ButtonAction (ActionModify));
        repMaint.addActionListener (new ButtonAction (ActionReport));
        delMaint.addActionListener (new ButtonAction (ActionDelete));
        warMaint.addActionListener (new ButtonAction (ActionAlarm));
        graMaint.addActionListener (new ButtonAction (ActionGraph));
        impMaint.addActionListener (new ButtonAction (ActionImport));
        expMaint.addActionListener (new ButtonAction (ActionExport));
        newMaint.setPreferredSize (new Dimension (100, buttonHeight));
        edtMaint.setPreferredSize (new Dimension (100, buttonHeight));
        repMaint.setPreferredSize (new Dimension (100, buttonHeight));
        delMaint.setPreferredSize (new Dimension (100, buttonHeight));
        warMaint.setPreferredSize (new Dimension (100, buttonHeight));
        graMaint.setPreferredSize (new Dimension (100, buttonHeight));
        impMaint.setPreferredSize (new Dimension (100, buttonHeight));
        expMaint.setPreferredSize (new Dimension (100, buttonHeight));
       	// The order in which buttons are added sets their order from left to right.
       	panel2.add ( newMaint ); // new
        panel2.add ( warMaint ); // alarm
        panel2.add ( edtMaint ); // edit
        panel2.add ( delMaint ); // delete
     	panel2.add ( repMaint ); // report
     	panel2.add ( graMaint ); // graph
     	panel2.add ( impMaint ); // import
     	panel2.add ( expMaint ); // export

        // panel for equip and type selection
        JPanel panel3 = new JPanel ();
        panel3.setLayout (new BorderLayout ());
        equipCB.setPreferredSize (new Dimension (160, buttonHeight));
        typeCB.setPreferredSize (new Dimension (180, buttonHeight));
    	JPanel comboPanel = new JPanel ();
    	comboPanel.setLayout (new FlowLayout(FlowLayout.LEFT));
    	comboPanel.add (new JLabel (" "+local.getBundleStr("Equip")+":"));
    	comboPanel.add ( equipCB );
    	comboPanel.add (new JLabel (" "+local.getBundleStr("maintenanceType")+":"));
    	comboPanel.add ( typeCB );
    	panel3.add (comboPanel,BorderLayout.NORTH );
    	// A BorderLayout lets each report's scroll pane fill the whole area below the combos.
    	infoPanel.setLayout (new BorderLayout());
    	panel3.add (infoPanel);

		// horizontal splitpane for left and right panels
		JSplitPane horzSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,panel1,panel3);
		horzSplitPane.setOneTouchExpandable(true);

		// Finally add all panels
		JPanel mainpanel = new JPanel ();
		mainpanel.setLayout (new BorderLayout ());
		mainpanel.add (panel2,BorderLayout.NORTH );
		mainpanel.add (horzSplitPane,BorderLayout.CENTER);
		// Fixed cell sizes save the list from measuring every row to lay itself out.
		entries.setFixedCellHeight (24);
		entries.setFixedCellWidth (300);
		entries.addMouseListener (new MouseAdapter ()
		{
			@Override
			public void mousePressed (MouseEvent e)
			{
				// The hand cursor shows only while the mouse button is held down on the list.
				setCursor (Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}
			@Override
			public void mouseReleased (MouseEvent e)
			{
				setCursor (Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
			@Override
			public void mouseClicked (MouseEvent e)
			{
				// The exact comparison with BUTTON1_MASK ignores other buttons and clicks made
				// with modifier keys held. A double click opens the selected entry in editEntry as
				// ActionModify, which replaces the entry at that index.
				if ( e.getModifiers () == MouseEvent.BUTTON1_MASK
					&& e.getClickCount () > 1 )
				{	if ( entries.getSelectedIndex () >= 0 )
					{	editEntry ( maintenance.entries.get (entries.getSelectedIndex ()),ActionModify );
					}
					
				}
				else if ( e.getModifiers () == MouseEvent.BUTTON1_MASK
						&& e.getClickCount () == 1 )
				{	if ( entries.getSelectedIndex () >= 0 )
					{	MaintenanceData selEntry = maintenance.entries.get (entries.getSelectedIndex ());
						// Type 0 marks a normal entry. Setting both combos also notifies their
						// ComboAction listeners, which may build a report of their own before the
						// explicit call below replaces it in the current table or chart mode.
						// Alarm entries only clear the report area.
						if ( selEntry.getType() == 0 )
						{	equipCB.setSelectedItem ( selEntry.equip );
							typeCB.setSelectedItem ( selEntry.reason );
							if ( actAction == ActionReport )
								reportTableAndGraph ( 0, selEntry );
							else
								reportTableAndGraph ( 1, selEntry );
						}
						else
						{	infoPanel.removeAll ();
							infoPanel.updateUI ();							
						}
					}
				}
			}
		});

		Trace.exit (traceEntry);
		return ( mainpanel );
	}
	
	
	@Override
	public void valueChanged(TourLogsDataChangeEvent e) 
	{
		int traceEntry = Trace.entry(2,
				"MaintenanceView.valueChanged()", "");
						
		// Every model change rebuilds the list and the combos through the overridden repaint.
		repaint ();

		Trace.exit(traceEntry);
	}

    /**
	 * This is the central method which defines the model used for all subsequential data requests
	 * all data of which is based on the model
	 * @param newModel the data model which is the base of the MaintenanceView
	 */
	protected void setModel(TourLogsDataModel newModel)
	{
		int traceEntry = Trace.entry(2,
				"MaintenanceView.setModel()", "");

		// Set the model before activate, which registers this view with it.
		model = newModel;
		activate(); 

		Trace.exit(traceEntry);
	}
	
	/**
	 * start observing model
	 */
	public void activate() {
		// Pairs with deactivate; the view receives valueChanged events only between the two calls.
		model.addChangeListener(this);
	}

	/**
	 * stop observing model
	 */
	public void deactivate() {
		model.removeChangeListener(this);
	}
	
	/**
	 * get the model which is the base of the view
	 * @return model
	 */
	protected TourLogsDataModel getModel() {
		return (model);
	}
    

    /**
     * Repaints all graphical components of this view
     * based on the current model.
     */
    @Override
	public void repaint() 
    {
    	int traceEntry = Trace.entry(2, "MaintenanceView.repaint()", "");
    	// Guard for the time before a model is set; in that case the list is left as it is.
    	if (model == null) 
    	{
    		Trace.out(2, traceEntry, "no Model");
    		Trace.exit(traceEntry);
    		return;
    	}

    	// Rebuilds the list rows and both combos from the current entries.
    	updateListData (maintenance.entries);
    }  // repaint
    
    
	/**
	 * report the information for one type of maintenance on equip
	 * as factual data or chart
	 * @param ret 1 ==> chart, 0 ==> factual data
	 * @param entry report for this equip/maintenance type selection
	**/
	public void reportTableAndGraph ( int ret, MaintenanceData entry )
	{
		JPanel result = new JPanel ();
		result.setLayout (new GridLayout(2,2));
		result.setBorder (UIUtils.createTitledEtchedBorder (local.getBundleStr("maintenanceChoice")));
		InputField tf1 = new InputField(entry.equip);
		InputField tf2 = new InputField(entry.reason);
		tf1.setEditable (false); tf1.setBackground (Color.white); tf1.setForeground (Color.black);
		tf2.setEditable (false); tf2.setBackground (Color.white); tf2.setForeground (Color.black);
		result.add (new JLabel (local.getBundleStr("maintenanceReport1")));
		result.add (tf1);
		result.add (new JLabel (local.getBundleStr("maintenanceReport2")));
		result.add (tf2);
		
		// "-" stands for no equipment. An equipment name that settings does not know also keeps
		// the InitDate marker and an initial distance of 0.
		int initDst = 0;
		String eqDate = InitDate;
		if ( !entry.equip.equals("-") )
		{	EquipData equip = settings.getEquipment (entry.equip);
			if ( equip != null )
			{	eqDate = equip.getDate ();
				initDst = equip.getInitDst ();
			}
		}
		// Returns the rows shown below. The first row is labelled as the period that starts at
		// eqDate or at the equipment start.
		Vector<MtnLogEntry> resultTable
			= model.summaryMaintenance (maintenance, entry,
	                    eqDate, initDst, "-");
		int maxnum = resultTable.size ();
		CellConstraints cc = new CellConstraints();
		JPanel resultList = new JPanel ();
		// Columns 2/3, 5/6 and 8/9 each pair a value field with its unit label (km, hm, h), with
		// 10dlu gaps between the pairs. Rows are appended one by one while the rows are built.
		FormLayout   layout = new FormLayout (
			"10dlu, pref, pref, 10dlu, pref, pref, 10dlu, pref, pref, 10dlu",
		 	"");
		DefaultPieDataset dataset = new DefaultPieDataset ();

		JPanel legend1   = null;
		JPanel legend2   = null;
		JPanel legend3   = null;

		// 1-based FormLayout row cursor, used only in table mode.
		int r = 1;
		// Chart mode stacks the chart and its legend panels vertically. Table mode starts with a
		// bold title row that spans five columns.
		if ( ret == 1 )
		{	resultList.setLayout (new BoxLayout (resultList,BoxLayout.Y_AXIS));
			
			legend1   = new JPanel ();
			legend1.setLayout (new BoxLayout (legend1,BoxLayout.Y_AXIS));
			legend2  = new JPanel ();
			legend2.setLayout (new BoxLayout (legend2,BoxLayout.Y_AXIS));
			legend3  = new JPanel ();
			legend3.setLayout (new BoxLayout (legend3,BoxLayout.Y_AXIS));
			
			legend1.setPreferredSize (new Dimension (CAKE_SIZE, buttonHeight));
		}
		else
		{	resultList.setLayout (layout);
			layout.appendRow (new RowSpec ("top:20dlu"));
			JLabel title = Utils.createLabel (entry.equip+" "+entry.reason,Color.black,
					Font.BOLD, 12);
			title.setHorizontalAlignment (SwingConstants.LEFT);
	        resultList.add (title, cc.xyw (2, r, 5));
			r++;
		}
			
		int legendCnt = 1; // used to switch between the legends 
		int colIdx = 0; // used to retrieve the appropriate colors
		
		for ( int z=0; z<maxnum; z++ )
		{	MtnLogEntry l = (MtnLogEntry) resultTable.elementAt(z);
			// Days are split into 365-day years without leap days. For example, 400 days gives
			// aYears 1 and aDays 35. The plural day label is used for every count except 1,
			// including 0.
			int aYears  = l.getDays() / 365;
			int aDays   = l.getDays() % 365;
			String aYearsStr = "";
			String aDaysStr  = aDays+" ";
			String titleStr   = local.getBundleStr("maintenanceAt")+" "+l.getDate();
			
			// Only the first row is relabelled. It covers the time since the equipment start, or
			// since the unknown start when eqDate is still InitDate.
			if ( z == 0 )
			{	if ( eqDate.equals (InitDate) )
					titleStr = local.getBundleStr("maintenanceFrom");
				else
					titleStr = local.getBundleStr("maintenanceFrom2")+" "+eqDate;
			}
			if ( aYears == 1 )
				aYearsStr = aYears+" "+local.getBundleStr("Year")+" ";
			else if ( aYears > 1 )
				aYearsStr = aYears+" "+local.getBundleStr("Years")+" ";
			if ( aDays == 1 )
				aDaysStr += local.getBundleStr("Day");
			else
				aDaysStr += local.getBundleStr("Days");

			// Table mode uses two rows per entry: a 14dlu label row with title, elapsed time and
			// comment, and a 20dlu row with the read-only km, hm and h fields. That is why r
			// advances by 2.
			if ( ret == 0 )
			{
				String title = titleStr+" "+local.getBundleStr("maintenancePastStr")+aYearsStr+aDaysStr;
				if ( l.getComment() != null && l.getComment().length() > 0 )
					title += " ["+l.getComment ()+"]";
				// The distance is cut to an int for display; for example, 1234.9 shows as 1234.
				InputField tf3 = new InputField(String.valueOf((int)l.getDst ()));
				tf3.setEditable (false); tf3.setBackground (Color.white); tf3.setForeground (Color.black);
				InputField tf4 = new InputField(String.valueOf (l.getHm ()));
				tf4.setEditable (false); tf4.setBackground (Color.white); tf4.setForeground (Color.black);
				InputField tf5 = new InputField (Utils.formatTmSec (l.getTm ()),8);
				tf5.setEditable (false); tf5.setBackground (Color.white); tf5.setForeground (Color.black);
				tf3.setPreferredSize (new Dimension (100, 22)); // seems to be ignored in fieldlayout
				tf4.setPreferredSize (new Dimension (100, 22)); // seems to be ignored in fieldlayout
				tf5.setPreferredSize (new Dimension (100, 22)); // seems to be ignored in fieldlayout
				layout.appendRow (new RowSpec ("14dlu"));
				layout.appendRow (new RowSpec ("top:20dlu"));
		        resultList.add (new JLabel (title), cc.xyw   (2, r, 9));
		        resultList.add (tf3, cc.xy (2, r+1));
		        resultList.add (new JLabel (" km "), cc.xy  (3, r+1));
		        resultList.add (tf4, cc.xy (5, r+1));
		        resultList.add (new JLabel (" hm "), cc.xy  (6, r+1));
		        resultList.add (tf5, cc.xy (8, r+1));
		        resultList.add (new JLabel (" h "), cc.xy  (9, r+1));
				r+=2;
			}
			else
			{	Color actCol = (Color) settings.getColors().elementAt(colIdx);
				String comment = "";
				if ( l.getComment() != null && l.getComment().length() > 0 )
					comment = " ["+l.getComment ()+"]";
				// The legend text is HTML so it can show a bold title, an optional comment and a
				// small km/hm/h line.
				String legendDesc = "<html><body><b>"+titleStr+"</b>"+comment+"<br><small>";
				legendDesc += String.valueOf((int)l.getDst ())+"&nbsp;km&nbsp;&nbsp;";
				legendDesc += String.valueOf(l.getHm())+"&nbsp;hm&nbsp;&nbsp;";
				legendDesc += Utils.formatTmSec(l.getTm ())+"&nbsp;h";
				legendDesc += "<br>&nbsp;</small></body></html>";
				if ( legendCnt <= LEGEND_SIZE )
					legend1.add (UIUtils.createLegendEntry (actCol,legendDesc, 11));
				else if ( legendCnt > LEGEND_SIZE && legendCnt <= LEGEND_SIZE*2 )
					legend2.add (UIUtils.createLegendEntry (actCol,legendDesc, 11));
				else
					legend3.add (UIUtils.createLegendEntry (actCol,legendDesc, 11));
				legendCnt++;
				// DefaultPieDataset keys slices by titleStr. A second row with the same title
				// replaces the earlier value instead of adding a slice.
				dataset.setValue (titleStr, l.getDst ());
				colIdx++;
				if ( colIdx >= settings.getColors().size() )
					colIdx = 0;
			 }
		}
		
		if ( ret == 1 )
		{
			// Now create MaintenancePieChart and add it to resultFrame
			JFreeChart chart = ChartFactory.createPieChart3D (null, dataset, false, true, false);
			PiePlot3D  plot  = ( PiePlot3D ) chart.getPlot ();
			plot.setCircular (true, true);
			plot.setSectionOutlinesVisible (false);
			plot.setNoDataMessage ("No data available");
			plot.setOutlineVisible (false);
			plot.setDirection (Rotation.ANTICLOCKWISE);
            // A null label generator hides the slice labels; the legend panels carry that text.
            plot.setLabelGenerator (null);
            plot.setStartAngle (0.0f);
            plot.setInsets (RectangleInsets.ZERO_INSETS);
            plot.setDarkerSides (true);
            // Paints slice i with palette color i modulo the palette size, the same order the
            // legend uses. Slices therefore match legend entries as long as the titles are
            // distinct.
            for ( int i=0; i<dataset.getKeys().size(); i++ )
            {	// colors repeat like in the legend
            	plot.setSectionPaint (dataset.getKey (i),
            			(Color) settings.getColors().elementAt(i % settings.getColors().size()));
            }
			
			// add chart to panel
			JPanel app = new ChartPanel (chart);
			app.setPreferredSize (new Dimension (CAKE_SIZE, CAKE_SIZE));
			JPanel piegraph = new JPanel ();
			plot.setBackgroundPaint (settings.getDiagramBgColor());
			piegraph.setLayout (new BorderLayout (0,5));
			piegraph.add (app,BorderLayout.CENTER);
			// legend1 goes to the right of the chart, legend2 to the left and legend3 below it.
			// Legends that received no entries stay empty.
			piegraph.add (legend1,BorderLayout.EAST);
			piegraph.add (legend2,BorderLayout.WEST);
			piegraph.add (legend3,BorderLayout.SOUTH);
			resultList.add ( piegraph );
		}			
		else
		{
			// Selects the "all" item in typeCB through ActionSubreport, which brings up the
			// overview for the current equipment.
			JButton allButton = new JButton (local.getBundleStr("maintenanceAll"));
			allButton.addActionListener (new ButtonAction (ActionSubreport,
														   local.getBundleStr("maintenanceAll")));
			allButton.setPreferredSize (new Dimension (100, buttonHeight));
			layout.appendRow (new RowSpec ("14dlu"));
			layout.appendRow (new RowSpec ("top:20dlu"));
	        // Placed on the second of the two appended rows (r+1), spanning four columns.
	        resultList.add  ( allButton, cc.xyw (2, r+1, 4) );
		}
    	JScrollPane sp = new JScrollPane ( resultList ); 
    	sp.setVerticalScrollBarPolicy (ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS );

    	// Swaps the new report into infoPanel; updateUI refreshes the replaced content.
    	infoPanel.removeAll ();
    	infoPanel.add ( sp, BorderLayout.CENTER );
    	infoPanel.updateUI ();
	}
	
	
	/**
	 * report an information for all types of maintenance of one equip
	 * @param  entry - reports this equip for every type
	 * @param  title - title of the report
	**/
	public void reportOverview ( MaintenanceData entry, String title )
	{
		JPanel result = new JPanel ();
		result.setLayout (new GridLayout(1,2));
		result.setBorder (UIUtils.createTitledEtchedBorder (local.getBundleStr("maintenanceChoice")));
		InputField tf1 = new InputField(entry.equip);
		tf1.setEditable (false); tf1.setBackground (Color.white); tf1.setForeground (Color.black);
		result.add (new JLabel (local.getBundleStr("maintenanceReport1")));
		result.add (tf1);
		
		// fill vector with different types
		Vector typenames = new Vector ();
		for ( int i=0; i<maintenance.entries.size (); i++ )
		{	MaintenanceData t2 = maintenance.entries.get(i);
			if ( !typenames.contains (t2.reason) )
				typenames.add (t2.reason);
		}
		if ( typenames.size() < MIN_TYPES )
		{	StringTokenizer strTok = new StringTokenizer (local.getBundleStr("maintenanceTypes"),",");
			while ( strTok.hasMoreTokens () )
			{	String tok = strTok.nextToken();
				if ( !typenames.contains(tok) )
					typenames.add (tok);
			}
		}

		CellConstraints cc = new CellConstraints();
		JPanel resultList = new JPanel ();
		// Column 2 holds the type button, column 4 the "from" text, and columns 6, 8 and 10 the
		// km, hm and h value fields.
		FormLayout   layout = new FormLayout (
			"10dlu, pref:grow, 10dlu, pref:grow, 10dlu, 70dlu:grow, 4dlu, 70dlu:grow, 4dlu, 70dlu:grow, 2dlu",
		 	"");
		resultList.setLayout (layout);
		int r = 1;
		// Header row; each type then adds one 20dlu row below it.
		layout.appendRow (new RowSpec ("top:20dlu"));
		JLabel label1 = Utils.createLabel (local.getBundleStr("maintenanceType"),
											Color.black, Font.BOLD, 12);
		JLabel label2 = Utils.createLabel (local.getBundleStr("Date"),
											Color.black, Font.BOLD, 12);
		JLabel label3 = Utils.createLabel (local.getBundleStr("diagramLabelDST"),
											Color.black, Font.BOLD, 12);
		JLabel label4 = Utils.createLabel (local.getBundleStr("diagramLabelHM"),
				  							Color.black, Font.BOLD, 12);
		JLabel label5 = Utils.createLabel (local.getBundleStr("diagramLabelTM"),
				  							Color.black, Font.BOLD, 12);
		label1.setHorizontalAlignment (SwingConstants.LEFT);
		label2.setHorizontalAlignment (SwingConstants.LEFT);
		label3.setHorizontalAlignment (SwingConstants.LEFT);
		label4.setHorizontalAlignment (SwingConstants.LEFT);
		label5.setHorizontalAlignment (SwingConstants.LEFT);
        resultList.add (label1, cc.xy (2, r));
        resultList.add (label2, cc.xy (4, r));
        resultList.add (label3, cc.xy (6, r));
        resultList.add (label4, cc.xy (8, r));
        resultList.add (label5, cc.xy  (10, r));
		r++;
		
		// entry.reason is overwritten for each type, so the caller's object ends up holding the
		// last type name.
		for ( int j=0; j<typenames.size (); j++ )
		{	entry.reason = (String) typenames.get (j);

			// setup
			int initDst = 0;
			String eqDate = InitDate;
			if ( !entry.equip.equals("-") )
			{	EquipData equip = settings.getEquipment (entry.equip);
				if ( equip != null )
				{	eqDate = equip.getDate ();
					initDst = equip.getInitDst ();
				}
			}

			// summarize and add result
			MtnLogEntry res
				= model.summaryLastMaintenanceEntry (maintenance, entry,
					                      eqDate, initDst, "-");
			String aFrom = local.getBundleStr("maintenanceAt")+" "+res.getDate();
			if ( res.isInitEntry () )
			{	if ( eqDate.equals (InitDate) )
					aFrom = local.getBundleStr("maintenanceFrom");
				else
					aFrom = local.getBundleStr("maintenanceFrom2")+" "+eqDate;
			}
			layout.appendRow (new RowSpec ("top:20dlu"));
			// Each type button opens the table report for that type through ActionSubreport.
			JButton typeButton = new JButton (entry.reason);
			typeButton.addActionListener (new ButtonAction (ActionSubreport,entry.reason));
			typeButton.setPreferredSize (new Dimension (160, buttonHeight));
	        resultList.add  ( typeButton, cc.xy (2, r) );
	        resultList.add  ( new JLabel ( aFrom ), cc.xy (4, r) );
	        resultList.add  ( Utils.createValueField (String.valueOf ((int) res.getDst()), " km"),
	        		          cc.xy (6, r) );
	        resultList.add  ( Utils.createValueField (String.valueOf (res.getHm()), " hm"),
	        		          cc.xy (8, r) );
	        resultList.add  ( Utils.createValueField (Utils.formatTmSec (res.getTm ()), " h"),
	        		          cc.xy (10, r) );
			r++;
		}		

    	JScrollPane sp = new JScrollPane ( resultList ); 
    	sp.setVerticalScrollBarPolicy (ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS );

    	infoPanel.removeAll ();
    	infoPanel.add ( sp, BorderLayout.CENTER );
    	infoPanel.updateUI ();				
	}

	/**
	 * display an error infobox this component
	 * informing the user about an error in the input fields
	**/
	public void errorMessage ()
    {
    	// Shown when editing is requested with no list row selected.
    	JOptionPane.showMessageDialog ( this,
    			local.getBundleStr("maintenanceError2"),
				"Error",JOptionPane.ERROR_MESSAGE); 
    }
	
	
	/**
	 * create new entry for maintenance
	 * @return equiptype/maintenanceType combination that was manipulated null if canceled
	**/
	public String newEntry ()
	{
		// With ActionNew the dialog starts on today's date and selects the first equipment and the
		// first type.
		return ( editEntry (new MaintenanceData (),ActionNew) );
	}
	
	/**
	 * create new entry for an specific date
	 * @param date for which the mainatenance should be added
	 * @return equiptype/maintenanceType combination that was manipulated null if canceled
	**/
	public String newEntry ( Calendar date )
	{
		// create entry with fixed date
		MaintenanceData mtndate = new MaintenanceData ();
		// Calendar months are 0-based, hence the +1 before the day.month.year text is built.
		String datestr = Utils.formatDate(String.valueOf(date.get(Calendar.DATE)) + "."
				+ String.valueOf(date.get(Calendar.MONTH) + 1) + "."
				+ String.valueOf(date.get(Calendar.YEAR)));
		mtndate.date = datestr;

		// create window
		return ( editEntry (mtndate,ActionNew+1) );
	}

	
	/**
	 * edit existing entry for maintenance
	 * @param name maintenance type of the entry
	 * @param date of the entry
	 * @return equiptype/maintenanceType combination that was manipulated null if canceled
	**/
	public String editEntry ( String name, Calendar date )
	{
		// Linear search for the first entry on the same day with the same type name. It selects
		// that row so the ActionModify path edits it. Returns null when nothing matches.
		for ( int i=0; i<maintenance.entries.size ();i++ )
		{	MaintenanceData entry = maintenance.entries.get (i);
			Calendar d1 = Calendar.getInstance ();
			d1.setFirstDayOfWeek (Calendar.MONDAY);
			// Only day, month and year are set and compared; the time fields of d1 play no part.
			d1.set (entry.getYearInt (), entry.getMonthInt ()-1, entry.getDayInt ());
			if (    d1.get (Calendar.DATE) == date.get (Calendar.DATE)
			     && d1.get (Calendar.MONTH) == date.get (Calendar.MONTH)
			     && d1.get (Calendar.YEAR) == date.get (Calendar.YEAR)
			     && entry.reason.equals(name) )
			{	// set list item and
				// edit item
				entries.setSelectedIndex (i);
				return ( editEntry (entry,ActionModify) );
			}
		}
		return ( null );
	}
	

	/**
	 * delete more than one maintenance entries
	**/
	private void deleteSpecial ()
	{
        JPanel valuepanel = new JPanel ();
        valuepanel.setLayout (new GridLayout(3, 2));
        // set at least date
    	setDate (model.getTodayDate ());
        JPanel datePanel = new JPanel ();
    	datePanel.setLayout (new BoxLayout (datePanel,BoxLayout.X_AXIS));
    	datePanel.add ( dayTF );
    	datePanel.add (new JLabel ("."));
    	datePanel.add ( monthTF );
    	datePanel.add (new JLabel ("."));
    	datePanel.add ( yearTF );
    	dayTF.setEditable (false);
    	monthTF.setEditable (false);
    	yearTF.setEditable (false);
        JRadioButton but0 = Utils.createRadioButton (local.getImageString("calendar-small"),new ButtonAction (ActionDate));
        datePanel.add (but0);
        valuepanel.add (new JLabel (local.getBundleStr("Date")+":"));
        valuepanel.add ( datePanel );

        // Equip definition
        MaintenanceData selData = new MaintenanceData ();
        // The current main combo choices preselect the equipment and type in the dialog, because
        // no is 0 here.
        selData.equip = (String) equipCB.getSelectedItem ();
        selData.reason = (String) typeCB.getSelectedItem ();
        
		JComboBox selequipCB = new JComboBox ();
        // The count excludes the trailing "-" item, so 0 means there is no equipment to choose.
        int num = fillEquipCB (selequipCB,0,selData, true);
        if ( num == 0 )
        {	JOptionPane.showMessageDialog ( this, local.getBundleStr("maintenanceError3"),
        								   "Error", JOptionPane.ERROR_MESSAGE );
			return;
        }
        valuepanel.add (new JLabel (local.getBundleStr("Equip")+":"));
        valuepanel.add ( selequipCB );

        // Type definition
        JComboBox seltypeCB = new JComboBox ();
        seltypeCB.setEditable (false); // only from list
        // "all" comes first and is non-editable, so the user can only pick a listed type.
        seltypeCB.addItem (local.getBundleStr("maintenanceAll"));
        fillTypeCB (seltypeCB,0,selData);
        valuepanel.add (new JLabel (local.getBundleStr("maintenanceType")+":"));
        valuepanel.add ( seltypeCB );

        JCheckBox oldEquips = new JCheckBox (local.getBundleStr("maintenanceOldEquip"));
        
        Object[] message = new Object[5];
        message[0] = new JLabel (local.getBundleStr("maintanenceDelQuest"));
        message[1] = new JSeparator (SwingConstants.HORIZONTAL);
        message[2] = valuepanel;
        message[3] = new JSeparator (SwingConstants.HORIZONTAL);
        message[4] = oldEquips;
        
	    int ret = JOptionPane.showConfirmDialog (this, message,
	    		local.getBundleStr("maintenanceDel"),
	    		JOptionPane.OK_CANCEL_OPTION);
	    if ( ret == JOptionPane.OK_OPTION )
	    {	MaintenanceData mtnData = new MaintenanceData ();
	    	// fillDate validates this date, sets d2 to it and rewrites mtnData.date in normalised
	    	// form.
	    	mtnData.date = dayTF.getText ()+"."+monthTF.getText ()+"."+yearTF.getText ();
	    	mtnData.equip = (String) selequipCB.getSelectedItem ();
			Calendar d2 = Calendar.getInstance ();
			d2.setFirstDayOfWeek (Calendar.MONDAY);
			if ( fillDate ( mtnData, d2 ))
			{	JOptionPane.showMessageDialog ( this, local.getBundleStr("tourDialog14"),
				"Error",JOptionPane.ERROR_MESSAGE);
				return;
			}
			Calendar d1 = Calendar.getInstance ();
			d1.setFirstDayOfWeek (Calendar.MONDAY);
			MaintenanceData entry = new MaintenanceData ();
			// A null type means entries of every type are deleted.
			String actType = (String) seltypeCB.getSelectedItem ();
			if ( actType.equals (local.getBundleStr("maintenanceAll")) )
				actType = null; /* null is the sign for all types */
			int numdel = 0;		
			// Walks backwards so that removing index i does not shift the entries still to be
			// visited.
			for ( int i=maintenance.entries.size ()-1; i >= 0; i-- )
			{	entry = maintenance.entries.get (i);
				// The combo serves as a lookup here. A non-editable JComboBox keeps its old
				// selection when asked to select an item it does not hold, so a mismatch means the
				// equipment is not listed. In this mode date, type and alarm filters do not apply.
				// "-" entries stay because "-" is always in the combo.
				if ( oldEquips.isSelected() ) /* delete all entries with non-existing equipment */
				{	selequipCB.setSelectedItem (entry.equip);
					if ( selequipCB.getSelectedItem () == null
						 || !selequipCB.getSelectedItem ().equals (entry.equip) )
					{	/* entry.equip was not found in equip combobox */
						maintenance.entries.remove (i);
						numdel++;
					}
				}
				else if ( entry.getType() != 1 ) // do not delete alarm values
				{	if (    ( actType == null || actType.equals (entry.reason) )
						 && entry.equip.equals(mtnData.equip) )
					{	d1.set (entry.getYearInt (), entry.getMonthInt ()-1, entry.getDayInt ());
						if ( d1.before (d2) )
						{	maintenance.entries.remove (i);
							numdel++;
						}
					}
				}
			}
			// Saves and reports only when something was removed. The message uses the singular
			// text for one deletion and the count plus the plural text otherwise.
			if ( numdel > 0 )
			{	updateListData (maintenance.entries);
				maintenance.saveMaintenance ();
				infoPanel.removeAll ();
		        infoPanel.updateUI ();
	            InfoBox info = new InfoBox ();
	            java.awt.Component frame = SwingUtilities.getRoot (MaintenanceView.this);
	            info.setParent ((JFrame) frame);
	            if ( numdel == 1 )
	            	info.showInfoBox (local.getImageIcon("infobox-logo"),local.getBundleStr("maintenanceDelOneComm"));
	            else
	            	info.showInfoBox (local.getImageIcon("infobox-logo"),
	            		  String.valueOf (numdel)+" "+local.getBundleStr("maintenanceDelComm"));
			}
		}
	}
	
		
	/**
	 * parse internal date fields
	 * @param mtnData data to be setup
	 * @param date    used for internal calculation only
	 * @return true in case of errors
	**/
	private boolean fillDate ( MaintenanceData mtnData, Calendar date )
	{
		// Returns true on error. The date is accepted only when all three fields are filled and
		// pass the checks below.
		int mm=1, dd=0, yy=0;
		boolean isError = true;
		
    	if (    dayTF.getText().length () > 0
    		 && monthTF.getText().length () > 0
    		 && yearTF.getText().length () > 0 )
    	{	mm = (Integer.valueOf (monthTF.getText())).intValue ();
    		dd = (Integer.valueOf (dayTF.getText())).intValue ();
    		yy = (Integer.valueOf (yearTF.getText())).intValue ();
    		// Years must lie from 1970 to 2200 and the day must fit the month. February 29 passes
    		// only in leap years, so a year divisible by 100 but not by 400 rejects it.
    		if ( mm >= 1 && mm <= 12
    			 && dd >= 1 && yy >= 1970 && yy <= 2200 )
    		{	if (    ( mm == 1 && dd <= 31 )
   		    	     || ( mm == 2 && ( dd <= 28 || ( dd == 29 && yy % 4 == 0 && ( yy % 100 != 0 || yy % 400 == 0 ) ) ) )
   		    	     || ( mm == 3 && dd <= 31 )
   		    		 || ( mm == 4 && dd <= 30 )
   		    		 || ( mm == 5 && dd <= 31 )
    				 || ( mm == 6 && dd <= 30 )
    				 || ( mm == 7 && dd <= 31 )
    				 || ( mm == 8 && dd <= 31 )
    				 || ( mm == 9 && dd <= 30 )
    				 || ( mm == 10 && dd <= 31 )
    				 || ( mm == 11 && dd <= 30 )
    				 || ( mm == 12 && dd <= 31 ) )
			{	mtnData.date = mtnData.formatDate (dayTF.getText ()+"."+monthTF.getText ()+"."+yearTF.getText ());
    			isError = false;
    			date.set (yy, mm-1, dd);
			} 
    	 }
	     }
		return ( isError );
	}
	

	/** 
	 * This inner class implements the ActionListener interface for all
	 * buttons of this view.
	 */
	public class ButtonAction extends AbstractAction 
	{
		private static final long serialVersionUID = -5848654569637185911L;
		/**
		 * no is the action code. type holds the combo item that ActionSubreport selects and is
		 * empty otherwise.
		 */
		private int no;
		private String type;

		/**
		 * Constructor of ButtonAction
		 * @param argNo - one of the fixed values to determine which button was pressed
		 */
		ButtonAction(int argNo) 
		{
			super("Button");
			no = argNo;
			type = "";
		}

		ButtonAction(int argNo, String argType) 
		{
			super("Button");
			no = argNo;
			type = argType;
		}

		/**
		 * This implements the functionality of the different buttons.
		 * @param e the event which happened
		 */
		@Override
		public void actionPerformed(ActionEvent e) 
		{
			// New and Alarm start from an empty entry; Modify replaces it with the selected entry.
			MaintenanceData changeData = new MaintenanceData ();

			switch (no) 
			{
			case ActionDate:  // date button
			{
				// The chooser opens on dialogDate. setDate copies the chosen day into the shared
				// fields and into dialogDate.
				JDateChooser cc = new JDateChooser (dialogDate,local);
				cc.setWindowTitle (local.getBundleStr("maintenanceDate"));
				JDateChooser.showDialog (cc);
				setDate (cc.getSelection ());
				return;
			}

			case ActionSubreport:  // report button on overview
				// Sets table mode and selects the type. The typeCB ComboAction then builds the
				// report, unless updates are suppressed.
				actAction = ActionReport;
				typeCB.setSelectedItem ( type );
				return;
							
			case ActionNew:  // new button
				break;
				
			case ActionModify:  // edit button
				
				if (	entries.getSelectedIndex () >= 0)
					changeData = maintenance.entries.get (entries.getSelectedIndex ());
				else
				{	errorMessage ();
					return;
				}
				break;
	
			case ActionDelete:  // delete button
				
				if ( entries.getSelectedIndex () >= 0 )
				{	Object[] message = new Object[1];
				    message[0] = new JLabel (local.getBundleStr("maintenanceDelReally"));
					// showOptionDialog returns the index of the chosen option. Option 0 equals
					// YES_OPTION and deletes the selected entry; option 1 equals NO_OPTION and
					// opens the multi-delete dialog. Any other result, including closing the
					// dialog, does nothing.
					Object[] options = local.getBundleStr("maintenanceDeleteSelect").split(",");
				    int ret = JOptionPane.showOptionDialog (MaintenanceView.this, message,
				    		local.getBundleStr("maintenanceDel"),
				    		JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, 
				    		null, options, options[0]);
				    if ( ret == JOptionPane.YES_OPTION )
					{	maintenance.entries.remove (entries.getSelectedIndex ());
						updateListData (maintenance.entries);
						maintenance.saveMaintenance ();
						infoPanel.removeAll ();
				        infoPanel.updateUI ();
				        return;
				    }
				    else if ( ret == JOptionPane.NO_OPTION )
				    {	// User clicked NO
				    	deleteSpecial ();
				    	return;
				    }
				}
				else
				{	// no entry selected ==> multiple delete
			    	deleteSpecial ();
			    	return;
				}
				return;

			case ActionReport:  // report action
			case ActionGraph:  // graph action
					
				// achtung: Selection muss hier aufgelöst werden. Keinen initialen select
				MaintenanceData selEntry = new MaintenanceData ();
				selEntry.reason = (String) typeCB.getSelectedItem ();
				selEntry.equip  = (String) equipCB.getSelectedItem ();
				// The table report becomes the overview when "all" is selected; the chart always
				// shows one type. actAction records the mode for later combo changes and list
				// clicks.
				if ( no == ActionReport )
				{	if ( selEntry.reason.equals (local.getBundleStr("maintenanceAll")) )
					{	// RECORD FOR ALL SUBTYPES UNDER ONE EQUIP
						reportOverview ( selEntry, selEntry.reason );
					}
					else
						reportTableAndGraph ( 0, selEntry );
					actAction = ActionReport;
				}
				else
				{	reportTableAndGraph ( 1, selEntry );
					actAction = ActionGraph;
				}
				return;

			case ActionAlarm:  // alarm action
				// Opens the dialog in alarm mode for a new entry, with a distance field and
				// today's date.
				editEntry ( changeData, no );
				return;
				
			case ActionImport: // import
				
				// The dialog suggests a default file name in the data directory. If the canonical
				// path cannot be resolved, the action ends without a message.
				String name = "maintenance_export.dat";
	        	BxpFileChooser chooser = new BxpFileChooser (settings.getDataDirectory ());
	        	chooser.setSelectedFile ( new File ( name) );
		        
				if (    chooser.showOpenDialog (MaintenanceView.this, touchOptimized)
				     == JFileChooser.APPROVE_OPTION )
				{
		        	try
					{
						name = chooser.getSelectedFile ().getCanonicalPath ();
					}
		        	catch ( Exception ex )
		        	{
		        		return;
		        	}
		        	if ( name == null || name.trim ().length () == 0 )
		        		return;
		        	
		        	try
					{
			            // The chosen path is handed to the model. A failure is only printed to
			            // standard error, and the info box is then not shown.
			            model.syncMaintenanceFiles (name);
			            InfoBox info = new InfoBox ();
			            java.awt.Component frame = SwingUtilities.getRoot (MaintenanceView.this);
			            info.setParent ((JFrame) frame);
			            info.showInfoBox (local.getImageIcon("infobox-logo"),local.getBundleStr("maintenanceImp")+" "+name);
					}
		        	catch ( Exception ex )
		        	{
		        		System.err.println ("Exception during sync maintenance");
		        	}
				}
				return;

			case ActionExport: // export
				
				// Export mirrors import but uses a save dialog and model.saveMaintenanceEntries.
				name = "maintenance_export.dat";
	        	BxpFileChooser chooser1 = new BxpFileChooser (settings.getDataDirectory ());
	        	chooser1.setSelectedFile ( new File ( name) );
		        
				if (    chooser1.showSaveDialog (MaintenanceView.this, touchOptimized)
					     == JFileChooser.APPROVE_OPTION )
				{
		        	try
					{
						name = chooser1.getSelectedFile ().getCanonicalPath ();
					}
		        	catch ( Exception ex )
		        	{
		        		return;
		        	}
		        	if ( name == null || name.trim ().length () == 0 )
		        		return;
		        	
		        	try
					{
			            model.saveMaintenanceEntries (name);
			            InfoBox info = new InfoBox ();
			            java.awt.Component frame = SwingUtilities.getRoot (MaintenanceView.this);
			            info.setParent ((JFrame) frame);
			            info.showInfoBox (local.getImageIcon("infobox-logo"),local.getBundleStr("maintenanceExp")+" "+name);
					}
		        	catch ( Exception ex )
					{
		        		System.err.println ("Exception during save maintenance");
		        	}
				}
				return;

			default:
				return;

			}  // end switch

			// Only New and Modify reach this point, through break. Every other case returns inside
			// the switch.
			editEntry ( changeData, no );
		}
	}

	
	/**
	 * Set the day/month/year in the ui components. 
	 * @param d new date
	 */
	public void setDate(Calendar d) 
	{
		dayTF.setText (String.valueOf (d.get (Calendar.DATE)));
		// Calendar months are 0-based, so one is added for display.
		monthTF.setText (String.valueOf (d.get (Calendar.MONTH) + 1));
		yearTF.setText (String.valueOf (d.get (Calendar.YEAR)));
		// A copy is stored, so later changes to d do not move dialogDate.
		dialogDate = (Calendar) d.clone ();
	}
	
	// set the day/month/year internally
	public void setDate (String argTok)
    {
        // Expects day.month.year separated by dots; the parts lie before the first dot, between
        // the two dots, and after the last dot. Text without a dot makes substring throw.
        int fp = argTok.indexOf (".");
        int lp = argTok.lastIndexOf (".");
        dayTF.setText (argTok.substring (0,fp));
        monthTF.setText (argTok.substring (fp+1,lp));
        yearTF.setText (argTok.substring (lp+1,argTok.length()));
        // Starts from the current time and overwrites year, month (0-based) and day.
        dialogDate = Calendar.getInstance ();
        dialogDate.set (Calendar.YEAR, (Integer.valueOf (yearTF.getText ())).intValue ());
        dialogDate.set (Calendar.MONTH, (Integer.valueOf (monthTF.getText ())).intValue ()-1);
        dialogDate.set (Calendar.DATE, (Integer.valueOf (dayTF.getText ())).intValue ());
    }
	
	
    /**
     * check the due alarm entries and show a message for each reached alarm distance
     * @param mtnVec maintenance entries to be checked
     */
    public void checkAlarms ( List<MaintenanceData> mtnVec )
    {
		// check alarms and activate a question dialog
		int traceEntry = Trace.entry(3,
									 "MaintenanceDialog.checkAlarms()","");

		// The German locale with Monday as first day is used to take today's date for the due
		// check.
		Calendar todayDate = Calendar.getInstance (Locale.GERMANY);
		todayDate.setFirstDayOfWeek (Calendar.MONDAY);
		
    	for ( MaintenanceData m : mtnVec )
		{
			// Only alarm entries (type 1) are checked.
			if ( !(m.getType() == 1) )
				continue;
				
  			Trace.entry(3,
   					"checkAlarms", "check for "+m.equip);
  			
  			// An alarm is due when its date is today or earlier, compared as year, then month,
  			// then day.
  			if ( m.getYearInt () < todayDate.get (Calendar.YEAR)
  				 || ( m.getYearInt () == todayDate.get (Calendar.YEAR)
  					  && m.getMonthInt () < todayDate.get (Calendar.MONTH)+1 ) 
  			     || ( m.getYearInt () == todayDate.get (Calendar.YEAR)
   					  && m.getMonthInt () == todayDate.get (Calendar.MONTH)+1 
   					  && m.getDayInt () <= todayDate.get (Calendar.DAY_OF_MONTH) ) )
  			{
				// Same equipment start lookup as in the reports, so the driven distance is counted
				// from the same point.
				int initDst = 0;
				String eqDate = InitDate;
				if ( !m.equip.equals("-") )
				{	EquipData equip = settings.getEquipment (m.equip);
					if ( equip != null )
					{	eqDate = equip.getDate ();
						initDst = equip.getInitDst ();
					}
				}
				MtnLogEntry res
					= model.summaryLastMaintenanceEntry (maintenance, m,
						                      eqDate, initDst, "-");
  				// The alarm fires when the distance since the last maintenance has reached its
  				// threshold. For example, a 2000 km alarm with 2150 km driven shows the dialog.
  				if ( m.getDistance () <= res.getDst ()  )
  				{  // show message dialog with YES/NO question
  					// Choosing option 1 (NO_OPTION) stops the loop, so no further alarms are shown
  					// in this call.
  					Object[] options = local.getBundleStr("maintenanceAlarmSelect").split(",");
  					Object[] message = new Object[1];
  					// HTML label that shows the warning icon, type, equipment and driven km.
  					String htmlMessage = "<html><body>"
  						+ "<img src='"+local.getImageURL("warning-small")+"'>&nbsp;"
  						+ "<b>"+local.getBundleStr("maintenanceAlarmMessage")+"</b>"
  						+ "<br><br>"
  						+ "<b>"+local.getBundleStr("maintenanceType")+":</b>&nbsp;"+m.reason+"&nbsp;"
  						+ "<br><b>"+local.getBundleStr("Equip")+":</b>&nbsp;"+m.equip+"&nbsp;"
  						+ "<br><b>"+local.getBundleStr("diagramLabelDST")+":</b>&nbsp;"+String.valueOf ((int) res.getDst ())+" km&nbsp;"
  						+ "<br><br>"
  						+ "</body></html>";
  					message[0] = new JLabel ( htmlMessage );
  	  				int ret = JOptionPane.showOptionDialog ( this,
  	  					message,
 			    		local.getBundleStr("maintenanceAlarmTitle"),
 			    		JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, 
 			    		null, options, options[0]);
 	  				if ( ret == JOptionPane.NO_OPTION )
 	  					// User clicked NO
 	  					break;
  				}
			}
  		}
		Trace.exit(traceEntry);
    }


    /**
     * create new entry for maintenance
     * @param  changeData the applicable MaintenanceData
     * @param  no define the behavior of this operation
     * @return equiptype/maintenanceType combination that was manipulated null if canceled
     */
    public String editEntry ( MaintenanceData changeData, int no )
    {
        Object[] message = new Object[1];

        JPanel valuepanel = new JPanel ();
        
        // Normal entries get a four-row form. Alarm mode, or an existing alarm entry, gets a fifth
        // row for the distance.
        if ( changeData.getType() != 1 && no != ActionAlarm )
        {	valuepanel.setLayout (new GridLayout(4, 2));
        	valuepanel.setBorder (UIUtils.createTitledEtchedBorder (local.getBundleStr("maintenanceEntry")));
        }
        else
        {	valuepanel.setLayout (new GridLayout(5, 2));
        	valuepanel.setBorder (UIUtils.createTitledEtchedBorder (local.getBundleStr("maintenanceAlarmTitle")));
        }

        // New and Alarm dialogs start on today's date; all other modes show the entry's stored
        // date.
        if ( no == ActionNew || no == ActionAlarm )
        	setDate (model.getTodayDate ());
        else
        	setDate (changeData.date); // reflect existing values
    	JPanel datePanel = new JPanel ();
    	datePanel.setLayout (new BoxLayout (datePanel,BoxLayout.X_AXIS));
    	// The shared date fields move into this dialog's panel and are read back after OK.
    	datePanel.add ( dayTF );
    	datePanel.add (new JLabel ("."));
    	datePanel.add ( monthTF );
    	datePanel.add (new JLabel ("."));
    	datePanel.add ( yearTF );
    	dayTF.setEditable (false);
    	monthTF.setEditable (false);
    	yearTF.setEditable (false);
        JRadioButton but0 = Utils.createRadioButton (local.getImageString("calendar-small"),new ButtonAction (ActionDate));
        datePanel.add (but0);
        valuepanel.add (new JLabel (local.getBundleStr("Date")+":"));
        valuepanel.add ( datePanel );

        // Equip definition
        JComboBox selequipCB = new JComboBox ();
        JComboBox seltypeCB = new JComboBox ();
        // ActionNew selects the first equipment; other modes select changeData.equip, which
        // fillEquipCB adds to the list if it is missing.
        int num = fillEquipCB (selequipCB,no,changeData, true);
        if ( num == 0 )
        {	JOptionPane.showMessageDialog ( this, local.getBundleStr("maintenanceError3"),
        								   "Error", JOptionPane.ERROR_MESSAGE );
        	return ( null );
        }
        valuepanel.add (new JLabel (local.getBundleStr("Equip")+":"));
        valuepanel.add ( selequipCB );

        // Type definition
        fillTypeCB (seltypeCB,no,changeData);
        // Editable, so the user can type a new maintenance type that is not in the list.
        seltypeCB.setEditable (true); // new types may be entered
        java.awt.Component[] components = typeCB.getComponents();
        for ( int i=0; i<components.length; i++ )
		{	if ( components[i] instanceof JTextField )
			{	JTextField field = (JTextField) components[i];
			}
		}

        valuepanel.add (new JLabel (local.getBundleStr("maintenanceType")+":"));
        valuepanel.add ( seltypeCB );

        // Optional comment
        valuepanel.add (new JLabel (local.getBundleStr("maintenanceComment")+":"));
        commentTF = new InputField ();
	    valuepanel.add ( commentTF );
	    // New entries start with an empty comment; other modes show the entry's comment.
	    if ( no != ActionNew )
	    	commentTF.setText (changeData.comment);        

	    
        // Optional alarm distance
	    if ( no == ActionAlarm || changeData.getType() == 1 )
	    {
	        valuepanel.add (new JLabel (local.getBundleStr("maintenanceDistance")+" [km]:"));
	        // New alarms start at 2000 km; an existing alarm shows its stored distance.
	        distanceTF = new InputField ("2000");
            distanceTF.setValidation (1);
	        valuepanel.add ( distanceTF );
	        if ( no != ActionAlarm )
	        	distanceTF.setText (String.valueOf (changeData.getDistance ()));
	    }
	    
	    message[0] = valuepanel;
		String title;
		
		// The dialog title reflects the mode: new input, alarm, or modify.
		if ( no == ActionNew )
			title = local.getBundleStr("maintenanceInput");
		else if ( no == ActionAlarm )
			title = local.getBundleStr("maintenanceAlarm");
		else
			title = local.getBundleStr("maintenanceModify");
	    int ret = JOptionPane.showConfirmDialog (this, message,
	    		title, JOptionPane.OK_CANCEL_OPTION);
	    if ( ret == JOptionPane.OK_OPTION )
	    {	MaintenanceData mtnData = new MaintenanceData ();
	    	// The new entry is built from the dialog fields; the old entry is never changed in
	    	// place.
	    	mtnData.date = dayTF.getText ()+"."+monthTF.getText ()+"."+yearTF.getText ();
	    	mtnData.equip = (String) selequipCB.getSelectedItem ();
	    	mtnData.reason = (String) seltypeCB.getSelectedItem ();
	    	mtnData.comment = commentTF.getText ();
	    	// Alarm entries keep type 1. A distance that cannot be parsed as an int is stored as
	    	// 0.
	    	if (    no == ActionAlarm
	    		 || changeData.getType () == 1 )
	    	{	mtnData.setType (1);
	    		// local copy of distance value with check for errors
	    		try
	    		{	mtnData.setDistance (Integer.parseInt (distanceTF.getText ()));
	    		}
	    		catch ( NumberFormatException e )
	    		{	mtnData.setDistance (0);
	    		}
	    	}
			// Null or empty comments and reasons become "". Any ';' in them becomes ','; for
			// example, "oil;filter" is stored as "oil,filter".
			if ( mtnData.comment != null && mtnData.comment.length() > 0 ) 
			{	if ( mtnData.comment.indexOf(";") >= 0 )
					mtnData.comment = mtnData.comment.replace (';', ',');
			}
			else
				mtnData.comment = "";
			if ( mtnData.reason != null && mtnData.reason.length() > 0 )
			{	if ( mtnData.reason.indexOf(";") >= 0 )
					mtnData.reason = mtnData.reason.replace (';', ',');
			}
			else
				mtnData.reason = "";
			Calendar d2 = Calendar.getInstance ();
			d2.setFirstDayOfWeek (Calendar.MONDAY);
			// An invalid date shows an error and returns null before any entry is removed or
			// added.
			if ( fillDate ( mtnData, d2 ))
			{	JOptionPane.showMessageDialog ( this, local.getBundleStr("tourDialog14"),
				"Error",JOptionPane.ERROR_MESSAGE);
				return ( null );
			}
			// Modify removes the old entry at the selected index, then the new one is inserted in
			// date order. An edit is therefore a remove followed by a sorted insert.
			if ( no != ActionNew && no != ActionAlarm
				 && entries.getSelectedIndex () >= 0 )
				// manipulate existing index
				maintenance.entries.remove (entries.getSelectedIndex ());
			
			// insert
			MaintenanceData entry = new MaintenanceData ();
			boolean inserted = false;
			
			// Inserts before the first entry dated after the new one, which keeps an already
			// sorted list sorted. For example, with entries on days 1, 5 and 9 of one month, a new
			// entry for day 7 goes to index 2.
			for ( int i=0; i<maintenance.entries.size (); i++ )
			{	entry = maintenance.entries.get (i);
				Calendar d1 = Calendar.getInstance ();
				d1.setFirstDayOfWeek (Calendar.MONDAY);
				d1.set (entry.getYearInt (), entry.getMonthInt ()-1, entry.getDayInt ());
				if ( d1.after (d2) )
				{	maintenance.entries.add (i,mtnData);
					inserted = true;
					break;
				}
			}
	    	// When no later entry exists, the new entry is appended at the end.
	    	if ( !inserted )
	    		// append at last index (all data in list where
	    		// older than just inserted data
	    		maintenance.entries.add (mtnData);
	    	updateListData (maintenance.entries);
			maintenance.saveMaintenance ();
			// Returns the stored type name, or null on cancel or error, as the public entry points
			// document.
			return ( mtnData.reason );
		}
	    return ( null );
	}

	private class LogoCellRenderer extends DefaultListCellRenderer 
	{
		private static final long serialVersionUID = -5004170817479837491L;

		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public Component getListCellRendererComponent(
			JList list, 
			Object value, 
			int index,
			boolean isSelected, 
			boolean cellHasFocus) 
		{
			// use the "base"
			Component ret =  super.getListCellRendererComponent(list, value,
							index, isSelected, cellHasFocus);
			// A row counts as an alarm when it ends with "]" and has a "[" after its first
			// character. updateListData appends " [distance]" to alarm rows. Any other row text
			// that ends this way also gets the alarm icon.
			if (value instanceof String)
			{	String strValue = (String)value;
				// entries ending with "[distance]" are alarms
				if (strValue.indexOf("[") > 0 && strValue.indexOf("]") == strValue.length()-1)
					setIcon (alarmIcon);
				else
					setIcon (toolIcon);
			}
			return ret;
		}
	}
	

	class ComboAction extends AbstractAction
	{
		private static final long serialVersionUID = 3093974924571445077L;
		private int no = 0;

		ComboAction(int argNo) 
		{
			super("Combo");
			no = argNo;
		}

		@Override
		public void actionPerformed(ActionEvent e) 
		{
			if ( !suppressUpdate )
			{
				// A change of equipment first resets the type to "all" at index 0 while updates
				// are suppressed. The type listener stays quiet, and the new equipment opens with
				// its overview.
				if ( no == 0 ) // equipCB
				{	suppressUpdate = true;
					typeCB.setSelectedIndex (0); // suppresses report for overview!!!!
				}
				MaintenanceData selEntry = new MaintenanceData ();
				selEntry.reason = (String) typeCB.getSelectedItem ();
				selEntry.equip  = (String) equipCB.getSelectedItem ();
				// The "all" type always yields the overview; otherwise actAction decides between
				// chart and table.
				if ( selEntry.reason.equals (local.getBundleStr("maintenanceAll")) )
				{	// RECORD FOR ALL SUBTYPES UNDER ONE EQUIP
					reportOverview ( selEntry, selEntry.reason );
					suppressUpdate = false;
					return;
				}
				else if ( actAction == ActionGraph )
				{	reportTableAndGraph ( 1, selEntry );
				}
				else
				{	reportTableAndGraph ( 0, selEntry );
				}
				// Re-enables updates after a table or chart report; the overview branch does this
				// before it returns.
				suppressUpdate = false;
			}
		}		
	}

	/**
	 * Update the list data of the list GUI component
	 * based on the data of the current model
	 *
	 */
	private void updateListData(List<MaintenanceData> mtnVec)
	{
		int traceEntry = Trace.entry (3,"MaintenanceDialog.updateListData()","");
		// Detached during the rebuild, because removeAllItems and addItem would otherwise trigger
		// a report for every change.
		equipCB.removeActionListener (actionEquip);
		typeCB.removeActionListener (actionType);
		equipCB.removeAllItems ();
		typeCB.removeAllItems ();
		// "all" must come first, because ComboAction selects index 0 to show the overview.
		typeCB.addItem (local.getBundleStr("maintenanceAll"));
		fillEquipCB (equipCB,0,dummy, true);
		fillTypeCB (typeCB,0,dummy);
		Vector<String> tmp = new Vector<String> ();
		for ( MaintenanceData m : mtnVec )
		{
			// The row text is "date equip reason", with " (comment)" added when a comment exists
			// and " [distance]" added for alarms. LogoCellRenderer reads that trailing bracket.
			String elemStr = m.date+" "+m.equip+" "+m.reason;
			Trace.out (3,traceEntry,elemStr);
			if ( m.comment != null && m.comment.length() > 0 )
				elemStr += " ("+m.comment+")";
			if ( m.getType () == 1 )
			{	elemStr += " ["+m.getDistance ()+"]";
			}
			tmp.add (elemStr);
		}
		// One row per entry in the same order, which keeps list index i equal to entries index i.
		entries.setListData (tmp); 
		entries.updateUI ();
		
		// Updates are allowed from the first rebuild onwards; the listeners are reattached only
		// after this.
		suppressUpdate = false; // after all actions reenable update
		equipCB.addActionListener (actionEquip);
		typeCB.addActionListener (actionType);
		Trace.exit (traceEntry);
	}

	
	/**
	 * fill combobox with all types (reason of maintenance)
	 * @param argTypeCB Combobox to be filled
	 * @param no 1 selects the first type, otherwise the type of changeData is selected
	 * @param changeData - initial values for initial setup
	**/
	void fillTypeCB ( JComboBox argTypeCB, int no, MaintenanceData changeData )
	{
		// Distinct types in entry order come first; with fewer than MIN_TYPES, the defaults are
		// appended without duplicates. For example, 3 distinct types plus a default list that
		// repeats one of them adds all defaults except that one.
		List<String> typenames = new ArrayList<> ();
		MaintenanceData t2 = new MaintenanceData ();
		for ( int i=0; i<maintenance.entries.size (); i++ )
		{	t2 = maintenance.entries.get(i);
			if ( !typenames.contains (t2.reason) )
				typenames.add (t2.reason);
		}
		if ( typenames.size() < MIN_TYPES )
		{	StringTokenizer strTok = new StringTokenizer (local.getBundleStr("maintenanceTypes"),",");
			while ( strTok.hasMoreTokens () )
			{	String tok = strTok.nextToken();
				if ( !typenames.contains(tok) )
					typenames.add (tok);
			}
		}
		for ( int j=0; j<typenames.size (); j++ )
			argTypeCB.addItem ((String)typenames.get(j));
		// ActionNew selects the first item. Other modes select changeData.reason.
		if ( no == ActionNew )
			argTypeCB.setSelectedIndex (0);
		else
			argTypeCB.setSelectedItem (changeData.reason);
	}

	/** 
	 * Fill combobox with all equips 
	 * @param argEquipCB Combobox to be filled 
	 * @param no not 1 when initial values are displayed. 
	 * @param changeData - initial values are displayed depending on this entry
	 * @param mode - don't display archived equipments
	 * @return number of entries 
	 */
	int fillEquipCB(JComboBox argEquipCB, int no, MaintenanceData changeData, boolean mode) 
	{
		// Collects display names from settings. Archived (rejected) equipment is skipped when mode
		// is true, and repeated names are kept once.
		List<String> equips = new ArrayList<> ();
		Iterator<EquipData> it = settings.getEquipments().iterator ();
		while ( it.hasNext () )
		{
			EquipData equip = (EquipData) it.next ();
			String actEquip = settings.getName (equip.getName());
			if ( equip.isRejected () && mode == true )
				continue;
			if (equips.contains(actEquip)) 
				continue;
			equips.add(actEquip);
		}

		// An entry's equipment that is missing from the list is appended, so editing keeps its
		// value selectable.
		if (	changeData.equip != null
				&& changeData.equip.length() > 0
				&& !equips.contains(changeData.equip))
			equips.add(changeData.equip);
		for (int i = 0; i < equips.size(); i++) 
			argEquipCB.addItem ((String) equips.get(i));
		// "-" is always the last item and is not counted. For example, two listed equipments give
		// a return value of 2 with three items in the combo.
		argEquipCB.addItem("-");
		// ActionNew selects the first item; other modes select changeData.equip.
		if (no == ActionNew)
			argEquipCB.setSelectedIndex(0);
		else
			argEquipCB.setSelectedItem(changeData.equip);
		return (equips.size());
	}

}
