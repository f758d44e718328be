/*
 * Shows the tour log as a sortable Swing table, with a filter bar, a button bar and a right-click
 * menu that mirrors it, a status panel of maxima and averages, and a tour preview in a split pane
 * beside the table. repaint() asks the TourLogsDataModel for rows matching createFilter(), refills
 * SpecialEditModel and recomputes the status fields. Actions turn view rows into model rows and
 * read the hidden Key column to fetch the TourEntry they act on. Most edits end with
 * model.update(). Two static flags gate reentry: userinput keeps row rebuilds from reaching
 * updateEntry(), and supressUpdate keeps combo refills from calling repaint().
 */
package de.dalvatec.core;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.core.ui.HmComboBox;
import de.dalvatec.core.ui.KmComboBox;
import de.dalvatec.core.ui.ModeComboBox;
import de.dalvatec.core.ui.TourPreview;
import de.dalvatec.datamodel.PowerCalc;
import de.dalvatec.datamodel.TourEntry;
import de.dalvatec.datamodel.TourLogsDataChangeEvent;
import de.dalvatec.datamodel.TourLogsDataChangeListener;
import de.dalvatec.datamodel.TourLogsDataModel;
import de.dalvatec.pictureviewer.PictureManager;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.LapTimes;
import de.dalvatec.ui.BxpFileChooser;
import de.dalvatec.ui.InputField;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.util.EquipData;
import de.dalvatec.util.SimpleHTMLViewer;
import de.dalvatec.util.Trace;
import de.dalvatec.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.net.URL;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.border.EtchedBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

/**
 * Implements Printable for a one-page printout, TourLogsDataChangeListener so model changes
 * trigger a rebuild, and KeyListener so Delete, Insert and the arrow keys on the table act on
 * entries.
 */
public class BxpTable extends BxpPanel implements Printable, TourLogsDataChangeListener, KeyListener {

	private static final long serialVersionUID = 1277441503685025322L;
	/**
	 * Table width in pixels when the preview is open: the divider goes here to show the preview,
	 * and resizeSplitPane() also uses it as the scroll pane's minimum width.
	 */
	private final static int MiniTableSize= 222;
	private JTable tableView;
	/**
	 * Holds one row per listed tour, with columns in the order of names. The Key, Track, Profile
	 * and Edit columns are never shown but carry the id and attachment paths that actions read.
	 */
	private SpecialEditModel dataModel;
	/**
	 * Because rows can be re-sorted, every selected index from tableView is a view index and must
	 * go through convertRowIndexToModel before dataModel is read.
	 */
	private TableRowSorter<SpecialEditModel> sorter;
	private JScrollPane scrollpane;
	private TourPreview tourPreview;
	private JSplitPane splitPane;

	JPanel controlPanel, buttonPanel;
    JComboBox areaFilter, equipFilter;
    KmComboBox kmFilter;
    HmComboBox hmFilter;
    ModeComboBox sumMode;

    /**
     * Icons for the Attachment column; repaint() picks one per row from which of profile, GPS
     * track and text are present, so att13 means profile plus text.
     */
    ImageIcon att1, att2, att3, att12, att13, att23, att123, noAttachment;
    
	/**
	 * Static, so it is shared by every BxpTable, and the most recently constructed instance sets
	 * the component that dialogs and message boxes are shown over.
	 */
	private static JComponent parent;
	/**
	 * Static, so suppressing updates in one instance also stops ComboAction from calling repaint()
	 * in every other instance until it is cleared.
	 */
	private static boolean supressUpdate = false;
	/**
	 * FormLayout column spec of the filter panel. Row-one controls sit in the even columns 2 to 11
	 * and column 13. The second row's sub-panels span columns 6–7, 8–10 and 11–13.
	 */
	private final String FUNNEL_COLUMNS = "1dlu, 12dlu, 1dlu, 12dlu, 1dlu, 100dlu, 1dlu, 80dlu, 4dlu, 30dlu, 60dlu, 18dlu, left:default:grow";
	/**
	 * With this spec the second row is 16dlu high, so the distance, height and text filters become
	 * visible.
	 */
	private final String FUNNEL_ROWS_ON = "16dlu, 1dlu, 16dlu"; 
	/**
	 * Collapses the second filter row to 0dlu, so only the button row shows; the constructor
	 * starts with this spec.
	 */
	private final String FUNNEL_ROWS_OFF = "16dlu, 0dlu, 0dlu"; 
	private JPanel filterPanel, kmFilterPanel, hmFilterPanel, textFilterPanel;
	private JRadioButton funnelButton;
	private ImageIcon funnelPlus;
	private ImageIcon funnelMinus;
	/**
	 * Set when the filter panel is expanded or collapsed, so the resize that follows does not move
	 * the divider. resizeSplitPane() clears it on its next call.
	 */
	private boolean funnelResize = false;

	/**
	 * A divider within this many pixels of the right edge counts as preview closed. Example: split
	 * pane width 1000 means any location of 950 or more is treated as closed.
	 */
	final static int SPLIT_MIN_SIZE = 50;
	final static int textW = 60;
	final static int textOffs= -2;
	/**
	 * Static and raised to 24 when touchOptimized is set, so one touch-optimized instance changes
	 * it for all.
	 */
	static int textH = 20;
	/**
	 * The constructor overwrites fontcol and formulacol with the table's foreground, so by default
	 * only recordcol stands out.
	 */
	static Color fontcol = Color.BLACK;
	static Color recordcol = Color.RED;
	static Color formulacol = Color.BLUE;

	private int comboHeight = 22;

	/**
	 * Editors for the Area and Equip cells. They are kept apart from the filter combos because the
	 * filter lists start with an extra all-values entry at index 0.
	 */
	JComboBox areaCell;
	JComboBox equipCell;

	/**
	 * While false, MTBTableModelListener ignores table events. repaint() clears it while it
	 * removes and adds rows, so those programmatic changes are not treated as user edits.
	 */
	static boolean userinput = false;
	/**
	 * Right-click menu over the table and the empty scroll area; its items reuse the ButtonAction
	 * codes of the button bar.
	 */
	private JPopupMenu tablesub = new JPopupMenu();
	private InputField maxHM, maxDST, maxAVS, maxTM, maxSPD, maxMTN, avHM,
			avDST, avTM, avHF;
	private InputField textFilter;
	private String areaFilterStr = "";
	private String equipFilterStr = "";
	final int FONTSIZE = 16;
	/**
	 * Data source for all rows; setModel() also registers this panel as its change listener.
	 */
	private TourLogsDataModel model=null;

	/**
	 * Action codes dispatched by ButtonAction's switch. Both a toolbar button and a popup item are
	 * built from each code, so both paths run the same branch.
	 */
	private final int ActionNew = 1;
	private final int ActionEdit = 2;
	private final int ActionDel = 3;
	private final int ActionCopy = 5;
	private final int ActionInfo = 6;
	private final int ActionAlt = 7;
	private final int ActionGps = 8;
	private final int ActionDoc = 9;
	private final int ActionAltEdt = 10;
	private final int ActionSearch = 11;
	private final int ActionComp = 12;
	private final int ActionImp = 13;
	private final int ActionFilter = 14;
	private final int ActionTxtClr = 15;
	private final int ActionTxtSta = 16;
	private final int ActionPow = 17;
	private final int ActionExp = 18;
	private final int ActionSwitch = 19;
	private final int ActionLap = 20;
	private final int ActionSha = 21;

	// zwingend notwendige Spaltenreihenfolge !!!
	static final String[] names = { "#", local.getBundleStr("Tour"), "@",
			local.getBundleStr("Date"), 
			local.getBundleStr("diagramLabelTM"),
			local.getBundleStr("diagramLabelDST"),
			local.getBundleStr("HM"),
			local.getBundleStr("tablemaxHM"),
			local.getBundleStr("AVHF"),
			local.getBundleStr("AVPOW"), local.getBundleStr("AVCAD"),
			local.getBundleStr("tableFilterArea"),
			local.getBundleStr("Equip"), local.getBundleStr("tourDialog37"),
			local.getBundleStr("MAX"), local.getBundleStr("AVS"),
			local.getBundleStr("SUM"), "key", "gpstrack", "profile", "edit" };

	/**
	 * Column indexes of dataModel. They must match the positions in names, because the renderer,
	 * editors, width setup, sorter comparator and every getValueAt call address columns through
	 * these values.
	 */
	private enum BxpTableCols {
		Number(0), Name(1), Attachment(2), Date(3), TM(4), DST(5), HM(6), MaxHM(
				7), HF(8), Power(9), Cadence(10), Area(11), Equip(12), Comment(
				13), MaxSPD(14), AVS(15), SUM(16), Key(17), Track(18), Profile(
				19), Edit(20);

		private final int value;

		private BxpTableCols(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	private static Logger logger = Logger.getLogger( BxpTable.class.getName());

	/**
	 * Construction order matters: the model is set before the area combos read its values, and the
	 * area listener is attached only after the table, sorter and status fields exist.
	 */
	public BxpTable(JComponent argParent, TourLogsDataModel mdl, Settings argSettings) {
		super( "BxpTable", argSettings);
		this.parent = argParent;

		setLayout(new BorderLayout());
		// Must run before the combos are filled, since the area loop and createEquipValues() read
		// model.
		setModel(mdl);

		// Touch mode uses taller text and combo rows; comboHeight is read by every combo and field
		// sized below.
		if( touchOptimized){
			textH = 24;
			comboHeight = 24;
		}
		
		buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		
		areaFilter = new JComboBox();
		areaCell = new JComboBox();
		// Index 0 of areaFilter is a placeholder label that createFilter() maps to no area filter;
		// areaCell gets only real values because it edits cells.
		areaFilter.addItem(local.getBundleStr("tableFilterArea"));
		for( int i=0;i<model.getAreaValSize();i++) {
			areaFilter.addItem(model.getAreaVal()[i]);
			areaCell.addItem(model.getAreaVal()[i]);
		}
		areaFilter.setSelectedIndex(0);
		areaCell.setSelectedIndex(0);
		
		equipFilter = new JComboBox();
		equipCell = new JComboBox();
		// Fills both equipment combos. The equipFilter listener is attached only afterwards, so
		// the refill does not trigger a repaint.
		this.createEquipValues();
		equipFilter.addActionListener(new ComboAction());
		
        kmFilterPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        hmFilterPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        textFilterPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

		// Chooses what the SUM column accumulates: index 0 distance, 1 height, anything else time,
		// as read in repaint().
		sumMode= new ModeComboBox( new ComboAction(), new Dimension(80, comboHeight), local.getBundleStr("diagramLabelDST"), 
				local.getBundleStr("diagramLabelHM"), local.getBundleStr("diagramLabelTM")); 
		
		// Selections in the distance and height combos end up in createFilter() under the keys dst
		// and hm.
		kmFilter = new KmComboBox( new ComboAction(), new Dimension(60, comboHeight));
		hmFilter = new HmComboBox( new ComboAction(), new Dimension(70, comboHeight));    

        kmFilterPanel.add( new JLabel( local.getBundleStr("diagramLabelDST")+" >"));
        kmFilterPanel.add( kmFilter);
        kmFilterPanel.add( new JLabel("[km]"));
        
        hmFilterPanel.add( new JLabel( local.getBundleStr("diagramLabelHM")+" >"));
        hmFilterPanel.add( hmFilter);
        hmFilterPanel.add( new JLabel("[m]"));

        textFilter = new InputField();
        textFilter.setPreferredSize( new Dimension(90, comboHeight));
        textFilter.setMargin(new Insets(0,0,0,0));

        ImageIcon findIcon= local.getImageIcon("find-file-small");
        ImageIcon deleteIcon= local.getImageIcon("delete-file-small");

		textFilterPanel.add( new JLabel(local.getBundleStr("Tour")+": "));
		textFilterPanel.add( textFilter);
		// The find button reruns repaint() with the current text; the delete button clears the
		// text and then also reruns it, through the fall-through in ButtonAction.
		textFilterPanel.add( Utils.createRadioButton( findIcon, null, new ButtonAction( ActionTxtSta)));
		textFilterPanel.add( Utils.createRadioButton( deleteIcon, null, new ButtonAction( ActionTxtClr)));
		
        areaFilter.setPreferredSize( new Dimension(100,comboHeight));
        equipFilter.setPreferredSize( new Dimension(120,comboHeight));

        // Icons for all seven non-empty combinations of profile, track and text, plus one for no
        // attachment.
        att1 = new ImageIcon(local.getImageURL("ext1-small"));
        att2 = new ImageIcon(local.getImageURL("ext2-small"));
        att3 = new ImageIcon(local.getImageURL("ext3-small"));
        att12 = new ImageIcon(local.getImageURL("ext12-small"));
        att13 = new ImageIcon(local.getImageURL("ext13-small"));
        att23 = new ImageIcon(local.getImageURL("ext23-small"));
        att123 = new ImageIcon(local.getImageURL("ext123-small"));
        noAttachment = new ImageIcon(local.getImageURL("noAttachment-small"));

        ImageIcon newFileIcon = local.getImageIcon("new-file-small");
        ImageIcon editFileIcon = local.getImageIcon("edit-file-small");
        ImageIcon copyFileIcon = local.getImageIcon("copy-file-small");
        ImageIcon profileInfoIcon = local.getImageIcon("profile-info-small");
        ImageIcon importFileIcon = local.getImageIcon("import-file-small");
        ImageIcon exportFileIcon = local.getImageIcon("export-file-small");
        ImageIcon deleteFileIcon = local.getImageIcon("delete-file-small");
        ImageIcon altitudeProfileIcon = local.getImageIcon("altitude-profile-small");
        ImageIcon editProfileIcon = local.getImageIcon("edit-profile-small");
        ImageIcon compareFileIcon = local.getImageIcon("compare-file-small");
        ImageIcon gpsIcon = local.getImageIcon("gps-icon-small");
        ImageIcon pictureIcon = local.getImageIcon("picture-viewer-small");
        ImageIcon findFileIcon = local.getImageIcon("find-file-small");
        ImageIcon powerCalcIcon = local.getImageIcon("information-small");
        ImageIcon lapsIcon = local.getImageIcon("laps-small");
        ImageIcon shareIcon = local.getImageIcon("share-small");
        
		// Toolbar groups are edit, analysis, attachment views, import/export/share and search,
		// separated by 20-pixel struts.
		buttonPanel.add( Utils.createRadioButton( newFileIcon, "tableNew", new ButtonAction( ActionNew)));
		buttonPanel.add( Utils.createRadioButton( editFileIcon, "tableChange", new ButtonAction( ActionEdit)));
		buttonPanel.add( Utils.createRadioButton( copyFileIcon, "tableCopy", new ButtonAction( ActionCopy)));
		buttonPanel.add( Utils.createRadioButton( deleteFileIcon, "tableDel", new ButtonAction( ActionDel)));
		buttonPanel.add( Box.createHorizontalStrut( 20));

		buttonPanel.add( Utils.createRadioButton( profileInfoIcon, "tableWrk", new ButtonAction( ActionInfo)));
		buttonPanel.add( Utils.createRadioButton( powerCalcIcon, "tablePow", new ButtonAction( ActionPow)));
		buttonPanel.add( Utils.createRadioButton( lapsIcon, "gps.lapsLabel", new ButtonAction( ActionLap)));
		buttonPanel.add( Box.createHorizontalStrut( 20));

		buttonPanel.add( Utils.createRadioButton( altitudeProfileIcon, "tableAttach1", new ButtonAction( ActionAlt)));
		buttonPanel.add( Utils.createRadioButton( editProfileIcon, "tableAttach1edit", new ButtonAction( ActionAltEdt)));
		buttonPanel.add( Utils.createRadioButton( compareFileIcon, "tableCompare", new ButtonAction( ActionComp)));
		buttonPanel.add( Utils.createRadioButton( gpsIcon, "tableAttach2", new ButtonAction( ActionGps)));
		buttonPanel.add( Utils.createRadioButton( pictureIcon, "tableAttach3", new ButtonAction( ActionDoc)));
		buttonPanel.add( Box.createHorizontalStrut( 20));

		buttonPanel.add( Utils.createRadioButton( importFileIcon, "tableImport", new ButtonAction( ActionImp)));
		buttonPanel.add( Utils.createRadioButton( exportFileIcon, "tableExport", new ButtonAction( ActionExp)));
		buttonPanel.add( Utils.createRadioButton( shareIcon, "tableShare", new ButtonAction( ActionSha)));
		buttonPanel.add( Box.createHorizontalStrut( 20));
		
		buttonPanel.add( Utils.createRadioButton( findFileIcon, "tableFind", new ButtonAction( ActionSearch)));

		
        // Popup items mirror the toolbar. Their creation order differs from the order in which
        // they are added to tablesub below.
        JMenuItem sub0 = new JMenuItem( local.getBundleStr("tableNew"), newFileIcon);
        JMenuItem sub1 = new JMenuItem( local.getBundleStr("tableChange"), editFileIcon);
        JMenuItem sub2 = new JMenuItem( local.getBundleStr("tableAttach1"), altitudeProfileIcon);
        JMenuItem sub4 = new JMenuItem( local.getBundleStr("tableAttach2"), gpsIcon);
        JMenuItem sub5 = new JMenuItem( local.getBundleStr("tableAttach3"), pictureIcon);
        JMenuItem sub3 = new JMenuItem( local.getBundleStr("tableWrk"), profileInfoIcon);
        JMenuItem sub6 = new JMenuItem( local.getBundleStr("tableAttach1edit"), editProfileIcon);
        JMenuItem sub7 = new JMenuItem( local.getBundleStr("tableDel"), deleteFileIcon);
        JMenuItem sub8 = new JMenuItem( local.getBundleStr("tableFind"), findFileIcon);
        JMenuItem sub9 = new JMenuItem( local.getBundleStr("tableCompare"), compareFileIcon);
        JMenuItem sub10 = new JMenuItem( local.getBundleStr("tableImport"), importFileIcon);
        JMenuItem sub11 = new JMenuItem( local.getBundleStr("tableCopy"), copyFileIcon);
        JMenuItem sub12 = new JMenuItem( local.getBundleStr("tablePow"), powerCalcIcon);
        JMenuItem sub14 = new JMenuItem( local.getBundleStr("tableExport"), exportFileIcon);
        JMenuItem sub15 = new JMenuItem( local.getBundleStr("gps.lapsLabel"), lapsIcon);
        JMenuItem sub16 = new JMenuItem( local.getBundleStr("tableShare"), shareIcon);

		sub0.addActionListener(new ButtonAction(ActionNew));
		sub1.addActionListener(new ButtonAction(ActionEdit));
		sub2.addActionListener(new ButtonAction(ActionAlt));
		sub3.addActionListener(new ButtonAction(ActionInfo));
		sub4.addActionListener(new ButtonAction(ActionGps));
		sub5.addActionListener(new ButtonAction(ActionDoc));
		sub6.addActionListener(new ButtonAction(ActionAltEdt));
		sub7.addActionListener(new ButtonAction(ActionDel));
		sub8.addActionListener(new ButtonAction(ActionSearch));
		sub9.addActionListener(new ButtonAction(ActionComp));
		sub10.addActionListener(new ButtonAction(ActionImp));
		sub11.addActionListener(new ButtonAction(ActionCopy));
		sub12.addActionListener(new ButtonAction(ActionPow));
		sub14.addActionListener(new ButtonAction(ActionExp));
		sub15.addActionListener(new ButtonAction(ActionLap));
		sub16.addActionListener(new ButtonAction(ActionSha));

		// The menu is grouped with separators in the same grouping as the toolbar.
		tablesub.add(sub0);
		tablesub.add(sub1);
		tablesub.add(sub11);
		tablesub.add(sub7);
		tablesub.addSeparator();
		tablesub.add(sub3);
		tablesub.add(sub12);
		tablesub.add(sub15);
		tablesub.addSeparator();
		tablesub.add(sub2);
		tablesub.add(sub6);
		tablesub.add(sub9);
		tablesub.add(sub4);
		tablesub.add(sub5);
		tablesub.addSeparator();
		tablesub.add(sub10);
		tablesub.add(sub14);
		tablesub.add(sub16);
		tablesub.addSeparator();
		tablesub.add(sub8);
		
    	// One CellConstraints instance is reused for every add, and each cc.xy call sets the cell
    	// for the component it is passed with.
    	CellConstraints cc = new CellConstraints(); 
        // starte mit nur einer Reihe da der Filter "zugeklappt" beim Start ist
        filterPanel = new JPanel( new FormLayout(FUNNEL_COLUMNS, FUNNEL_ROWS_OFF ));

        // funnelPlus marks the collapsed state and funnelMinus the expanded one; ActionFilter
        // checks the current icon to decide which way to toggle.
        funnelPlus = local.getImageIcon("funnel-plus-small");
        funnelMinus = local.getImageIcon("funnel-minus-small");

        funnelButton = Utils.createRadioButton( funnelPlus, "tableFunnel", new ButtonAction( ActionFilter));
        
        ImageIcon switchicon= local.getImageIcon("switch-small");

        // The switch button opens or closes the preview through ActionSwitch.
        filterPanel.add( Utils.createRadioButton( switchicon, "tableFunnel", new ButtonAction( ActionSwitch)),cc.xy( 2,1));
        filterPanel.add( funnelButton, cc.xy( 4,1));
        filterPanel.add( equipFilter, cc.xy( 6,1));
        filterPanel.add( areaFilter, cc.xy( 8,1));
        filterPanel.add( new JLabel(local.getBundleStr("SUM")+":"), cc.xy( 10,1));
        filterPanel.add( sumMode, cc.xy( 11,1));
        filterPanel.add( buttonPanel, cc.xy( 13,1));

        controlPanel= new JPanel( new FlowLayout(FlowLayout.LEFT));
		
		this.add( filterPanel, BorderLayout.NORTH);
		
		// Columns are added in names order, so column i of dataModel is BxpTableCols value i.
		dataModel = new SpecialEditModel();

		for (int i = 0; i < names.length; i++)
			dataModel.addColumn(names[i]);

		tableView = new JTable(dataModel);
		// Column reordering is disabled because every method addresses columns by fixed index; a
		// dragged column would break that mapping.
		tableView.getTableHeader().setReorderingAllowed(false); 
		tableView.setDragEnabled(true);

		// Rows grow with larger fonts: font size 16 gives offs 4 and row height 16 + 2*4 = 24.
		if (settings.getDefaultFontSize() > 12) {
			int offs= (settings.getDefaultFontSize() - 12); 
			tableView.setRowHeight( settings.getDefaultFontSize() + (2*offs));
		}
		
		// Taken from the table after the look and feel is applied, so normal cells match the
		// table's default text color.
		fontcol = tableView.getForeground();
		formulacol = fontcol;
		// Sets renderers, editors and widths now; repaint() calls it again on each rebuild.
		calculateTableCols();

		tableView.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}

			public void mouseReleased(MouseEvent e) {
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}

			public void mouseClicked(MouseEvent e) {
				// The modifiers are compared for equality, so a click with Shift or Ctrl held
				// matches neither branch, and extending a selection opens neither preview nor
				// dialog.
				if (e.getModifiers() == MouseEvent.BUTTON1_MASK
						&& e.getClickCount() > 1) {
					// A double click opens the edit dialog; the single click that comes first has
					// already shown the preview.
					changeEntry(1, e.getX());
				}
				else if (e.getModifiers() == MouseEvent.BUTTON1_MASK
						&& e.getClickCount() == 1) {
					// A single click shows the preview, or on the Attachment column opens the
					// attachment under the click.
					changeEntry(5, e.getX());
				}else if (e.getModifiers() == MouseEvent.BUTTON3_MASK) {
					tablesub.show(e.getComponent(), e.getX(), e
							.getY());
				}
			}
		});

		// The Date column holds day.month.year text, so it gets DateComparator instead of plain
		// string order.
		sorter = new TableRowSorter<SpecialEditModel>();
		tableView.setRowSorter(sorter);
		sorter.setModel(dataModel);
		sorter.setComparator(BxpTableCols.Date.getValue(), new DateComparator());

		// Edits are allowed from here on, though the table stays empty until the first repaint().
		userinput = true;
		this.add(createStatusPanel(), BorderLayout.SOUTH);

		scrollpane = new JScrollPane(tableView);

		tableView.addKeyListener(this);
		
		
		// resizeWeight 1.0 gives all extra width to the table side when the window grows, so the
		// preview keeps its width.
		tourPreview = new TourPreview(settings, local, 1, touchOptimized);
		splitPane= new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, scrollpane, tourPreview);
		splitPane.setOneTouchExpandable( true);
		splitPane.setResizeWeight( 1.0);
		splitPane.setLastDividerLocation(220);
		// Each resize of the split pane calls resizeSplitPane(true), which recomputes the preview
		// sizes and closes the preview unless the resize came from toggling the filter panel.
		splitPane.addComponentListener( new ComponentListener() {
			public void componentResized(ComponentEvent e) {
				BxpTable.this.resizeSplitPane(true);
			}
			public void componentMoved(ComponentEvent e) {}
			public void componentShown(ComponentEvent e) {}
			public void componentHidden(ComponentEvent e) {}
		});

		add(splitPane, BorderLayout.CENTER);

		// A right click below the last row, on the scroll pane itself, also opens the popup.
		scrollpane.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getModifiers() == MouseEvent.BUTTON3_MASK) {
					tablesub.show(e.getComponent(), e.getX(), e
							.getY());
				}
			}
		});

		// Added last: a repaint() before tableView and the status fields existed would reach null
		// fields.
		areaFilter.addActionListener(new ComboAction());
		
		// Routes edits of the Area and Equip cells to updateEntry().
		dataModel
				.addTableModelListener(new MTBTableModelListener());
		
	}
	
	/**
	 * With resize true and no filter toggle pending, gives the preview the split width minus 222
	 * and the table a minimum of 222, then puts the divider at the right edge, closing the
	 * preview. Example: width 1000 gives a preview width of 778. Any other call only clears
	 * funnelResize.
	 */
	private void resizeSplitPane( boolean resize){
		if( scrollpane == null || splitPane == null ) return;
		
		if( resize == true && funnelResize == false ){
			// wird das Fenster neu erzeugt, so wird die aktuelle Größe für die Karte verwendet
			tourPreview.setPreferredSize( new Dimension( splitPane.getSize().width - MiniTableSize, getHeight()));
			
			tourPreview.setMinimumSize( new Dimension( splitPane.getSize().width - MiniTableSize, (int)settings.getBxpSize().getHeight()));
			scrollpane.setMinimumSize( new Dimension( MiniTableSize, (int)settings.getBxpSize().getHeight()));

			// A divider at the full width hides the preview until the user or ActionSwitch moves
			// it back to MiniTableSize.
			splitPane.setDividerLocation( splitPane.getSize().width);
		}else{
			funnelResize= false;
		}
	}
	
    /**
     * Builds two rows of five label/value pairs inside a titled border. Labels go in columns 1, 5,
     * 9, 13 and 17, and values in 3, 7, 11, 15 and 19. repaint() fills the values.
     */
    private JPanel createStatusPanel(){

    	CellConstraints cc = new CellConstraints(); 
    	
        int fieldWidth= 6;
        
        // *****************************
        // Statuszeile
        // *****************************

        // Erzeuge Infozeile für Resultate
        maxHM= new InputField("", fieldWidth);
        maxDST= new InputField("", fieldWidth);
        maxAVS= new InputField("", fieldWidth);
        maxTM= new InputField("", fieldWidth);
        maxSPD= new InputField("", fieldWidth);
        maxMTN= new InputField("", fieldWidth);

        avDST= new InputField("", fieldWidth);
        avHM= new InputField("", fieldWidth);
        avHF= new InputField("", fieldWidth);
        avTM= new InputField("", fieldWidth);
        
        // Twenty columns: label, 1dlu gap, field and 3dlu gap, repeated five times, with the rows
        // separated by 1dlu.
        FormLayout layout= new FormLayout( 
                "right:default:grow, 1dlu, fill:default:grow, 3dlu,right:default:grow, 1dlu, fill:default:grow, 3dlu,right:default:grow, 1dlu, fill:default:grow, 3dlu,right:default:grow, 1dlu, fill:default:grow, 3dlu,right:default:grow, 1dlu, fill:default:grow, 3dlu", 
        		"pref, 1dlu, pref, 1dlu");
        
        JPanel status= new JPanel( layout);
        status.setBorder( UIUtils.createTitledEtchedBorder(local.getBundleStr("tableRecord")));
        
        status.add( Utils.createLabel( " "+local.getBundleStr("maxDST"), fontcol, Font.PLAIN, settings.getDefaultFontSize() -2), cc.xy( 1, 1));
        status.add( maxDST , cc.xy( 3, 1));
        status.add( Utils.createLabel( " "+local.getBundleStr("maxHM"), fontcol, Font.PLAIN, settings.getDefaultFontSize() -2), cc.xy( 5, 1));
        status.add( maxHM , cc.xy( 7, 1));
        status.add( Utils.createLabel( " "+local.getBundleStr("maxTM"), fontcol, Font.PLAIN, settings.getDefaultFontSize() -2), cc.xy( 9, 1));
        status.add( maxTM , cc.xy( 11, 1));
        status.add( Utils.createLabel( " "+local.getBundleStr("maxSPD"), fontcol, Font.PLAIN, settings.getDefaultFontSize() -2), cc.xy( 13, 1));
        status.add( maxSPD , cc.xy( 15, 1));
        status.add( Utils.createLabel( " "+local.getBundleStr("tablebestAVS"), fontcol, Font.PLAIN, settings.getDefaultFontSize() -2), cc.xy( 17, 1));
        status.add( maxAVS , cc.xy( 19, 1));        

        status.add( Utils.createLabel( " "+local.getBundleStr("avDST"), fontcol, Font.PLAIN, settings.getDefaultFontSize() -2), cc.xy( 1, 3));
        status.add( avDST , cc.xy( 3, 3));
        status.add( Utils.createLabel( "  "+local.getBundleStr("avHM"), fontcol, Font.PLAIN, settings.getDefaultFontSize() -2), cc.xy( 5, 3));
        status.add( avHM , cc.xy( 7, 3));
        status.add( Utils.createLabel( "  "+local.getBundleStr("avTM"), fontcol, Font.PLAIN, settings.getDefaultFontSize() -2), cc.xy( 9, 3));
        status.add( avTM , cc.xy( 11, 3));
        status.add( Utils.createLabel( "  "+local.getBundleStr("avHF"), fontcol, Font.PLAIN, settings.getDefaultFontSize() -2), cc.xy( 13, 3));
        status.add( avHF , cc.xy( 15, 3));
        status.add( Utils.createLabel( "  "+local.getBundleStr("tableMnt"), fontcol, Font.PLAIN, settings.getDefaultFontSize() -2), cc.xy( 17, 3));
        status.add( maxMTN , cc.xy( 19, 3));

        return status;
    }

	/**
	 * Gives every column its renderer, editor and width bounds from settings. A hidden column gets
	 * width 0 with minimum and maximum 0, so the user cannot drag it open.
	 */
	private void calculateTableCols() {
	
		int len = 0;
		int offs= 0;
	
		DefaultTableCellRenderer colRenArea = new DefaultTableCellRenderer();
		DefaultTableCellRenderer colRenEquip = new DefaultTableCellRenderer();
		
	
		int columnCount = tableView.getColumnCount();
	
		for (int i = 0; i < columnCount; i++) {
			TableColumn column = tableView.getColumn(tableView.getColumnName(i));
	
			// Attachment keeps the JTable default renderer so its ImageIcon is drawn. Area and
			// Equip get plain renderers, so they never take record colors.
			if (i != BxpTableCols.Attachment.getValue() && 
					i != BxpTableCols.Area.getValue() && 
					i != BxpTableCols.Equip.getValue()) {
				column.setCellRenderer(new RowRenderer());
			}
	
			// Setze Spaltenlänge
			if (i == BxpTableCols.Number.getValue()) {
				// For each column, a stored width above 0 wins over the built-in default, here 60.
				len = settings.getFieldLenNumber() > 0 ? 
						settings.getFieldLenNumber() : 60;
			} else if (i == BxpTableCols.Name.getValue()) {
				len = settings.getFieldLenName() > 0 ? 
						settings.getFieldLenName() : 120;
				column.setPreferredWidth(len);
				column.setMinWidth(10);
				column.setMaxWidth(600);
	
				// Name uses its own fixed bounds of 10 to 600 and skips the shared min/max logic
				// below.
				continue;
			} else if (i == BxpTableCols.Attachment.getValue()) {
				column.setPreferredWidth(50);
				column.setMinWidth(50);
				column.setMaxWidth(50);
	
				continue;
			} else if (i == BxpTableCols.Date.getValue()) {
				len = settings.getFieldLenDate() > 0 ? 
						settings.getFieldLenDate() : 100;
			} else if (i == BxpTableCols.TM.getValue()) {
				len = settings.getFieldLenTM() > 0 ? 
						settings.getFieldLenTM() : 80;
			} else if (i == BxpTableCols.DST.getValue()) {
				len = settings.getFieldLenDST() > 0 ? 
						settings.getFieldLenDST() : 80;
			} else if (i == BxpTableCols.HM.getValue()) {
				// Optional columns are hidden with width 0 when the matching show-unit setting is
				// off.
				if (settings.showUnitHM())
					len = settings.getFieldLenHM() > 0 ? 
							settings.getFieldLenHM() : 60;
				else
					len = 0;
			} else if (i == BxpTableCols.MaxHM.getValue()) {
				if (settings.showUnitMaxHM())
					len = settings.getFieldLenMaxHM() > 0 ? 
							settings.getFieldLenMaxHM() : 60;
				else
					len = 0;
			} else if (i == BxpTableCols.Comment.getValue()) {
				if (settings.showUnitComment())
					len = settings.getFieldLenComment() > 0 ? 
							settings.getFieldLenComment() : 100;
				else
					len = 0;
			} else if (i == BxpTableCols.HF.getValue()) {
				if (settings.showUnitHF())
					len = settings.getFieldLenHF() > 0 ? 
							settings.getFieldLenHF() : 60;
				else
					len = 0;
			} else if (i == BxpTableCols.Cadence.getValue()) {
				if (settings.showUnitCC())
					len = settings.getFieldLenCadence() > 0 ? 
							settings.getFieldLenCadence() : 60;
				else
					len = 0;
			} else if (i == BxpTableCols.Power.getValue()) {
				if (settings.showUnitAVPow())
					len = settings.getFieldLenPower() > 0 ? 
							settings.getFieldLenPower() : 60;
				else
					len = 0;
			} else if (i == BxpTableCols.Area.getValue()) {
				column.setCellEditor(new DefaultCellEditor(areaCell));
				column.setCellRenderer(colRenArea);
	
				len = settings.getFieldLenArea() > 0 ? 
						settings.getFieldLenArea() : 60;
			} else if (i == BxpTableCols.Equip.getValue()) {
				column.setCellEditor(new DefaultCellEditor(equipCell));
				column.setCellRenderer(colRenEquip);
	
				len = settings.getFieldLenEquip() > 0 ? 
						settings.getFieldLenEquip() : 140;
			} else if (i == BxpTableCols.MaxSPD.getValue()) {
				if (settings.showUnitMaxSPD())
					len = settings.getFieldLenMaxSPD() > 0 ? 
							settings.getFieldLenMaxSPD() : 60;
				else
					len = 0;
			} else if (i == BxpTableCols.AVS.getValue()) {
				len = settings.getFieldLenAVS() > 0 ? 
						settings.getFieldLenAVS() : 80;
			} else if (i == BxpTableCols.SUM.getValue()) {
				len = settings.getFieldLenSUM() > 0 ? 
						settings.getFieldLenSUM() : 100;
			} else {
				len = 0;
			}
	
			column.setPreferredWidth(len);
	
			// The allowed range is the width plus or minus a third: len 90 gives offs 30, so 60 to
			// 120. With fixed field lengths the range collapses to exactly 90.
			if (len > 0) {
				offs= len / 3;
				if( settings.isFieldFixedLen())
					offs= 0;
	
				column.setMinWidth(len - offs);
				column.setMaxWidth(len + offs);
			} else {
				column.setMinWidth(0);
				column.setMaxWidth(0);
			}
		}
	
		tableView.setCellSelectionEnabled(false);
		tableView.setColumnSelectionAllowed(false);
		tableView.setRowSelectionAllowed(true);
	}


	/**
	 * Writes the current width of each visible column to settings and persists them. Zero-width
	 * columns are skipped, so hidden ones keep their stored width. repaint() calls this before
	 * calculateTableCols(), so widths the user dragged survive the rebuild.
	 */
	public void saveSettings() {

		int columnCount = tableView.getColumnCount();

		for (int i = 0; i < columnCount; i++) {
			TableColumn column = tableView.getColumn(tableView.getColumnName(i));

			if (column.getWidth() == 0)
				continue;

			if (i == BxpTableCols.Number.getValue()) {
				settings.setFieldLenNumber(column.getWidth());
			} else if (i == BxpTableCols.Name.getValue()) {
				settings.setFieldLenName(column.getWidth());
			} else if (i == BxpTableCols.Attachment.getValue()) {
				settings.setFieldLenAttachment(column.getWidth());
			} else if (i == BxpTableCols.Date.getValue()) {
				settings.setFieldLenDate(column.getWidth());
			} else if (i == BxpTableCols.TM.getValue()) {
				settings.setFieldLenTM(column.getWidth());
			} else if (i == BxpTableCols.DST.getValue()) {
				settings.setFieldLenDST(column.getWidth());
			} else if (i == BxpTableCols.HM.getValue()) {
				settings.setFieldLenHM(column.getWidth());
			} else if (i == BxpTableCols.MaxHM.getValue()) {
				settings.setFieldLenMaxHM(column.getWidth());
			} else if (i == BxpTableCols.HF.getValue()) {
				settings.setFieldLenHF(column.getWidth());
			} else if (i == BxpTableCols.Cadence.getValue()) {
				settings.setFieldLenCadence(column.getWidth());
			} else if (i == BxpTableCols.Power.getValue()) {
				settings.setFieldLenPower(column.getWidth());
			} else if (i == BxpTableCols.Area.getValue()) {
				settings.setFieldLenArea(column.getWidth());
			} else if (i == BxpTableCols.Equip.getValue()) {
				settings.setFieldLenEquip(column.getWidth());
			} else if (i == BxpTableCols.MaxSPD.getValue()) {
				settings.setFieldLenMaxSPD(column.getWidth());
			} else if (i == BxpTableCols.AVS.getValue()) {
				settings.setFieldLenAVS(column.getWidth());
			} else if (i == BxpTableCols.SUM.getValue()) {
				settings.setFieldLenSUM(column.getWidth());
			} else if (i == BxpTableCols.Comment.getValue()) {
				settings.setFieldLenComment(column.getWidth());
			}
		}

		// speichere die Spaltenbreiten sofort
		settings.saveFieldLengths();
	}

	/**
	 * Rebuilds both equipment combos for the current activity with updates suppressed, so item
	 * changes do not fire ComboAction repaints. The editor list leaves out rejected equipment. The
	 * filter list takes each distinct name returned by settings.getName, rejected equipment
	 * included.
	 */
	public void createEquipValues() {
	
		this.suppressUpdate();
	
		boolean noFound = true;
		equipFilter.addItem(local.getBundleStr("tableFilterEquip"));
		equipFilter.removeAllItems();
		equipFilter.addItem(local.getBundleStr("tableFilterEquip"));
		equipCell.addItem(local.getBundleStr("tableFilterEquip"));
		equipCell.removeAllItems();
	
		Vector<String> equips = new Vector<String>();
	
		for (Iterator<EquipData> it = settings.getEquipments().iterator(); it.hasNext();) {
			EquipData equip = (EquipData) it.next();
			String actEquip = settings.getName(equip.getName());
			String tmpAct = equip.getActivity();
			
			// Equipment whose activity the model does not show is left out of both lists.
			if( !this.model.showActivity( tmpAct)){
				continue;				
			}
			
			// fuege Equipment nur dann ein, wenn es nicht rejected ist:
			if (!equip.isRejected()) {
				equipCell.addItem(equip.getName());
				noFound = false;
			}
	
			// Different equipment can yield the same filter name; the contains check keeps each
			// name once.
			if (!equips.contains(actEquip))
				equips.add(actEquip);
		}
	
		for (int i = 0; i < equips.size(); i++) {
			equipFilter.addItem((String) equips.elementAt(i));
		}
	
		// kein Equipment: Dummy Eintrag, da sonst Absturz
		if (noFound) {
			equipCell.addItem(new String("-"));
		}
	
		// Index 0 is the all-equipment entry, which createFilter() maps to no filter.
		equipFilter.setSelectedIndex(0);
		equipFilter.updateUI();
	
		equipCell.setSelectedIndex(0);
		equipCell.updateUI();
	
		this.unSuppressUpdate();
	}

	/**
	 * Opens the entry dialog on a fresh TourEntry for the given date and saves the result as a new
	 * entry. Returns the new name, or null when the dialog comes back with an empty name.
	 */
	public String newEntry( Calendar date) {
		// Static defaults are set first, so they hold the current activity and category while the
		// dialog and entry are created.
		TourEntry.mainactivity= this.model.getActActivity();
		TourEntry.maincategory= settings.getActCategory();
		
		TourEntryDialog dialog = new TourEntryDialog(new TourEntry(), this,
				model.getAreaVal(), settings);
		
		dialog.setDate( date);

		// The names returned by getLastNames(20) are offered in the dialog's name list.
		Vector<String> lastNames = model.getLastNames(20);
		for (int i = 0; i < lastNames.size(); i++) {
			dialog.addName((String) lastNames.elementAt(i));
		}
		
		// Blockiert bis Eingabe erledigt
		TourEntry ret = dialog.getUserInput(this);

		// An empty name counts as cancel: nothing is saved and null is returned.
		if (ret.name.length() > 0) {
			model.newEntry(ret);
			model.update();
			return ret.name;
		}
		return null;
	}

	/**
	 * Used by the toolbar, the popup and the Insert key; the date is the model's current day.
	 */
	public String newEntry() {
		return newEntry( model.getTodayDate());
	}

	/**
	 * Commits an Area or Equip cell edit to the model. Which field changed is taken from the
	 * selected column. Any column other than Area is treated as Equip.
	 */
	void updateEntry() {
		if (tableView.getSelectedRow() < 0
				|| tableView.getSelectedRow() >= tableView.getRowCount())
			return;
	
		// Merke Index der aktuellen Zeile in Model Representation
		int idx = tableView.convertRowIndexToModel(tableView.getSelectedRow());
		// Merke den Index der aktuellen Spalte in View Representation
		int col = tableView.getSelectedColumn();

		if (idx < 0 || idx >= tableView.getRowCount())
			return;
	
		TourEntry lastEntry = model.getEntryById((Integer) dataModel.getValueAt(
				idx, BxpTableCols.Key.getValue()));
	
		TourEntry actEntry = new TourEntry(lastEntry);
	
		String compareStr = "";
	
		String valueStr;
		// The edited value is already in dataModel. compareStr keeps the old field value, so an
		// unchanged choice can return early below.
		if (col == BxpTableCols.Area.getValue()) {
			valueStr = (String) dataModel.getValueAt(idx, BxpTableCols.Area.getValue());
			compareStr = actEntry.trainevent;
			actEntry.trainevent = valueStr;
		} else {
			valueStr = (String) dataModel.getValueAt(idx, BxpTableCols.Equip.getValue());
			compareStr = actEntry.equipment;
			actEntry.equipment = valueStr;
	
			// nicht vorhandene Equipment bei Activity ignorieren:
			if (!compareStr.equals(valueStr)) {
				EquipData eqd = settings.getEquipment(valueStr);
				if (eqd == null) {
					System.err.println(
							"MTBTable.updateEntry(): Equipment not found: "
									+ valueStr);
					logger.severe("MTBTable.updateEntry(): Equipment not found: "
							+ valueStr);
					return;
				}
	
				// Equipment bound to a different activity than the tour is refused. The cell is
				// reset to the old name, and that reset fires tableChanged again, which returns at
				// the equality check below.
				if (eqd.getActivity() != null
						&& !eqd.getActivity().equals( lastEntry.activity)) {
					dataModel.setValueAt(compareStr, idx, col);
					return;
				}
			}
		}
	
		// Stops both no-op selections and the second event caused by the reset above.
		if (compareStr.equals(valueStr)) {
			return;
		}
	
		// A copy of the entry carries the change, so the model receives both the old and the new
		// version.
		this.model.changeEntry(lastEntry, actEntry);
		this.model.update();
	}

	// argProfile: 0 Dialog, 1 Doppelklick, 2 Anhang, 3 Profil bearbeiten,
	// 4 Profilvergleich, 5 Vorschau, 6 Vorschau mehrerer Touren, 9 Rundenzeiten
	void changeEntry( int argProfile, int mouseX) {
		// Every path needs a selected row; without one, notice 1 is shown.
		if (tableView.getSelectedRow() < 0
				|| tableView.getSelectedRow() >= tableView.getRowCount()) {
			errorMessage( 1);
			return;
		}
	
		// Merke Index der aktuellen Zeile in Model Representation
		int idx = tableView.convertRowIndexToModel(tableView.getSelectedRow());
		// Merke den Index der aktuellen Spalte in View Representation
		int col = tableView.getSelectedColumn();
		
		String absFilename = "";
	 
		// Spalte Bereich und Equipment kann geaendert werden, wird nicht als Aktion gewertet !!!
		if (col == BxpTableCols.Area.getValue() || col == BxpTableCols.Equip.getValue()) {
			// updateEntry() wird über TableListener übernommen
			return;
		}
	
		// Row and column are read before the Area/Equip check, so clicks there never open dialogs;
		// their edits reach the model through the table listener.
		if (idx < 0 || idx >= tableView.getRowCount()) {
			errorMessage( 1);
			return;
		}
	
		// Search the Eintrag in fullList:
		int tourkey = (Integer) dataModel.getValueAt(idx, BxpTableCols.Key.getValue());
		boolean skipDialog = false;

		TourEntry lastEntry = model.getEntryById(tourkey);
	
		// t1, t2 and t3 record whether profile, GPS track and text attachments exist; later
		// branches check them before opening a viewer.
		boolean t1 = (lastEntry.profile != null && lastEntry.profile.length() > 0) ? true
				: false;
		boolean t2 = (lastEntry.gpstrack != null && lastEntry.gpstrack.length() > 0) ? true
				: false;
		boolean t3 = (lastEntry.text != null && lastEntry.text.length() > 0) ? true
				: false;
	
		// While the preview is collapsed it is only reset, so no tour is drawn into a hidden
		// panel. skipDialog prevents the edit dialog, yet a click on the Attachment column still
		// goes on to open that attachment below.
		if( argProfile == 5 && tourPreview!= null){
			if( splitPane.getDividerLocation() >= splitPane.getSize().width- SPLIT_MIN_SIZE)
				tourPreview.resetTour();
			else
				tourPreview.showTour(lastEntry.profile, lastEntry.gpstrack, lastEntry.text, lastEntry.name, lastEntry.activity, 20);
			skipDialog= true;
		}else if( argProfile == 6 && tourPreview!= null){
			if( splitPane.getDividerLocation() >= splitPane.getSize().width- SPLIT_MIN_SIZE)
				splitPane.setDividerLocation( MiniTableSize);
			
			int[] selrows = tableView.getSelectedRows();
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	
			for ( int i=0;i < selrows.length;i++ ) {
				int c = tableView.convertRowIndexToModel( selrows[i]);
		
				if (c < 0 || c >= tableView.getRowCount()){
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					errorMessage( 1);
					return;
				}
	
				TourEntry e= model.getEntryById((Integer) dataModel.getValueAt(
						c, BxpTableCols.Key.getValue()));	
				
				// With a single selected row the tour is shown directly and the method returns, so
				// addTour is never used for one tour.
				if( selrows.length == 1){
					tourPreview.showTour(lastEntry.profile, lastEntry.gpstrack, lastEntry.text, lastEntry.name, lastEntry.activity, 20);
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					return;
				}else
					tourPreview.addTour( e.profile, e.gpstrack, e.text, e.name, 20);
			}
			tourPreview.showTour();
	
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			return;
		}else if(argProfile == 3){
			if (t1 == false) {
				errorMessage( 3);
				return;
			} else {
				absFilename = Utils.buildAbsolutePath(settings.getDataDirectory(),
						lastEntry.profile);
				if (!model.checkAttachment(absFilename, lastEntry, 1))
					return;
		
				String key = BxpPanel.editProfile(parent, absFilename, local);
				if (key != null) {
					model.editTour( lastEntry, key);
				}
				return;
			}
		}

		// && binds tighter than ||, so this runs for clicks (1, 5) on the Attachment column and
		// for attachment codes 2, 4 and 9 from any column.
		if (col == BxpTableCols.Attachment.getValue() &&
				(argProfile == 1 || argProfile == 5) ||
				argProfile == 2 ||
				argProfile == 4 ||
				argProfile == 9) {
		
			int x = mouseX;
		
			// For mouse codes x becomes the offset inside the attachment cell. The buttons pass
			// fixed x values: 0 for profile, 20 for track, 40 for text.
			if( argProfile == 1 || argProfile == 5){
				Rectangle cellRect = tableView.getCellRect( idx, col, true);
				x= x - (int)cellRect.getX();
			}
		   
			if (t1 == false && t2 == false && t3 == false) {
				errorMessage( 2);
			} else {
				// A double click on the Attachment column does nothing more, since the single
				// click before it has already opened the attachment.
				if (argProfile == 1) {
					return;
		
				} else if (x < 17) { // Altitude Profile
					if (t1 == false) {
						errorMessage( 3);
						return;
					} else {
						try {
							absFilename = Utils.buildAbsolutePath(settings
									.getDataDirectory(), lastEntry.profile);
		
							if (!model.checkAttachment(Utils.extractUniversalAddress(absFilename), lastEntry, 1))
								return;
		
							// Code 4 asks a Report dialog for a second tour and shows both
							// profiles together; an empty choice shows notice 1.
							if ( argProfile != 4 ) {
								showProfile(parent, Utils
										.extractLocalAddress(absFilename), local);								
								return;
							} else {
								Report rep = new Report( parent, model,
										19, settings);
								String profile = rep.getSelectedEntry();
								if (profile == null || profile.length() == 0) {
									errorMessage( 1);
									return;
								}
		
								String cmpProfile = Utils.buildAbsolutePath(settings
										.getDataDirectory(), profile);
		
								try {
									showProfile(parent, Utils
											.extractLocalAddress(absFilename), Utils
											.extractLocalAddress(cmpProfile), local);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							return;
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
					}
				} else if (x < 34) { // Track/Profil
					if (t2 == false) {
						errorMessage( 4);
						return;
					} else {
		
						absFilename = Utils.buildAbsolutePath(settings
								.getDataDirectory(), lastEntry.gpstrack);
		
						String picFileName = null;
		
						// A text attachment ending in .xml is passed as a picture file, so the
						// track viewer can show its pictures too.
						if (lastEntry.text != null
								&& (lastEntry.text.lastIndexOf(".xml") > 0 || lastEntry.text
										.lastIndexOf(".XML") > 0))
							picFileName = Utils.buildAbsolutePath(Utils
									.extractUniversalAddress(settings
											.getDataDirectory()), Utils
									.extractUniversalAddress(lastEntry.text));
		
						if (model.checkAttachment( Utils
								.extractUniversalAddress(absFilename),
								lastEntry, 2)) {
							String tmpProfile = "";
							if (lastEntry.profile != null
									&& lastEntry.profile.length() > 0) {
								tmpProfile = Utils
										.extractLocalAddress(lastEntry.profile);
							}
		
							try {
		
								// Lap times use 10 laps for tours longer than 50 in the distance
								// unit and 1 lap otherwise, then run LapTimes on the track file.
								if( argProfile == 9){
									int laps= 1;

									if( lastEntry.dst > 50)
										laps= 10;
								    LapTimes calcLaps = new LapTimes(this, settings, local, Utils
											.extractLocalAddress(absFilename));
								    
								    calcLaps.calculate( laps);
								
								}else {
									
									showGPSTracks( parent, Utils.extractLocalAddress(absFilename),
											Utils.extractLocalAddress(picFileName),
											tmpProfile, local);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} else { // Picture and Text Data
					if (t3 == false) {
						errorMessage(5);
						return;
					} else {
						String filename = "";
		
						try {
							URL url;
		
							// A text attachment without "http:" is turned into a file: URL under
							// the data directory; one with "http:" is still built from the data
							// directory path but without that prefix.
							if (lastEntry.text.toLowerCase().lastIndexOf("http:") < 0) {
								filename = "file:";
								filename += Utils.buildAbsolutePath(settings
										.getDataDirectory(), lastEntry.text);
								url = new URL(filename);
							} else {
								filename += Utils.buildAbsolutePath(settings
										.getDataDirectory(), lastEntry.text);
								url = new URL(filename);
							}
		
							// An XML text attachment opens the picture manager on the local file;
							// any other text is shown in an HTML viewer at 800×600.
							if (filename.indexOf(".xml") > 0
									|| filename.indexOf(".XML") > 0) {
								// Zugriff auf lokale Datei
								filename = Utils.buildAbsolutePath(settings
										.getDataDirectory(), lastEntry.text);
		
								PictureManager mainProg = new PictureManager(local,
										settings, Utils
												.extractLocalAddress(filename), touchOptimized);
								mainProg.setVisible(true);
		
								return;
							}
		
							try {
								SimpleHTMLViewer viewer = new SimpleHTMLViewer(
										"Text", url, local, settings, true);
		
								viewer.setSize(800, 600);
								viewer.setVisible(true);
							} catch (Exception ex) {
								System.err
										.println("MTBTable.changeEntry Error: HTML Syntax in file: "
												+ filename);
								logger
										.severe("MTBTable.changeEntry Error: HTML Syntax in file: "
												+ filename);
							}
						} catch (Exception ex) {
							System.err
									.println("MTBTable.changeEntry Error: HTML Syntax in file: "
											+ filename);
							logger.severe("MTBTable.changeEntry Error: HTML Syntax in file: "
									+ filename);
						}
					}
				}
			}
			return;
		}

		// A preview click on a non-attachment column ends here without the edit dialog.
		if(skipDialog) return;
		
		// The dialog is prefilled from the displayed row rather than from lastEntry's fields, and
		// numeric cells are turned into strings.
		TourEntryDialog dialog = new TourEntryDialog(lastEntry, this, model
				.getAreaVal(), settings);

		dialog.setName((String) dataModel.getValueAt(idx, BxpTableCols.Name.getValue()));
		dialog.setDate((String) dataModel.getValueAt(idx, BxpTableCols.Date.getValue()));
		dialog.setTm((String) dataModel.getValueAt(idx, BxpTableCols.TM.getValue()));
		dialog.setDst(String.valueOf((Float) dataModel.getValueAt(idx, BxpTableCols.DST.getValue())));
		dialog.setHm(String.valueOf((Integer) dataModel.getValueAt(idx, BxpTableCols.HM.getValue())));
		dialog.setMaxhm(String.valueOf((Integer) dataModel.getValueAt(idx, BxpTableCols.MaxHM.getValue())));
		dialog.setHeartrate(String.valueOf((Integer) dataModel.getValueAt(idx, BxpTableCols.HF.getValue())));
		dialog.setAVPower(String.valueOf((Float) dataModel.getValueAt(idx, BxpTableCols.Power.getValue())));
		dialog.setCadence(String.valueOf((Integer) dataModel.getValueAt(idx, BxpTableCols.Cadence.getValue())));
		dialog.setTrainevent((String) dataModel.getValueAt(idx, BxpTableCols.Area.getValue()));
		dialog.setEquipment((String) dataModel.getValueAt(idx, BxpTableCols.Equip.getValue()));
		dialog.setMaxSpeed(String.valueOf((Float) dataModel.getValueAt(idx, BxpTableCols.MaxSPD.getValue())));
		dialog.setComment(String.valueOf((String) dataModel.getValueAt(idx, BxpTableCols.Comment.getValue())));
		
		Vector<String> lastNames = model.getLastNames(20);
		for (int i = 0; i < lastNames.size(); i++) {
			dialog.addName((String) lastNames.elementAt(i));
		}

		// Blockiert bis Eingabe erledigt
		TourEntry ret = dialog.getUserInput(this);
				
		// As in newEntry, an empty name means cancel; otherwise the old entry is replaced by the
		// dialog's result.
		if (ret.name.length() > 0) {
			model.changeEntry(lastEntry, ret);
			model.update();
		}
	}

	/**
	 * Static defaults are set from settings before importing; the model is refreshed only when
	 * importTour reports success.
	 */
	void importEntry() {
		TourEntry.mainactivity= this.settings.getActActivity();
		TourEntry.maincategory= this.settings.getActCategory();

		if( model.importTour())
			model.update();
	}

	/**
	 * Writes the selected tours to a file chosen by the user, by default export.csv in the data
	 * directory. An empty selection shows an error and returns.
	 */
	void exportEntry() {

		Vector<Integer> selectedTours = new Vector<Integer>();
	
		int[] selrows = tableView.getSelectedRows();
	
		if ( selrows.length == 0) {
			JOptionPane.showMessageDialog(parent, local
					.getBundleStr("exportNoSelection"), "Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// The selection is cleared before the dialog; the captured view indexes in selrows still
		// convert correctly because the sort order is unchanged.
		tableView.clearSelection();
	
		String name = "export.csv";
	
		BxpFileChooser chooser = new BxpFileChooser(settings.getDataDirectory());
	
		chooser.setSelectedFile(new File(name));
	
		int res = chooser.showSaveDialog(this, touchOptimized);
		if (res == JFileChooser.APPROVE_OPTION) {
			// A path that cannot be made canonical aborts the export silently.
			try {
				name = chooser.getSelectedFile().getCanonicalPath();
			}catch (Exception e){
				return;
			}
	
			if (name == null || name.trim().length() == 0)
				return;
	
			// Only the tour keys go to saveEntries, in the order the rows were selected.
			for (int i = 0; i < selrows.length; i++) {
				int idx = tableView.convertRowIndexToModel(selrows[i]);
	
				Integer persId = (Integer) dataModel
						.getValueAt(idx, BxpTableCols.Key.getValue());

				selectedTours.add( persId);
			}
	
			model.saveEntries( name, selectedTours);
		}
	}

	/**
	 * Builds an e-mail from the selected tours: the subject is the biker's first name plus a
	 * localized phrase, the body comes from model.shareSelectedEntries, and no inline image is
	 * sent.
	 */
	void shareEntry() {

		Vector<Integer> selectedTours = new Vector<Integer>();
	
		int[] selrows = tableView.getSelectedRows();
	
		if ( selrows.length == 0) {
			JOptionPane.showMessageDialog(parent, local
					.getBundleStr("exportNoSelection"), "Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		for (int i = 0; i < selrows.length; i++) {
			int idx = tableView.convertRowIndexToModel(selrows[i]);

			Integer persId = (Integer) dataModel
					.getValueAt(idx, BxpTableCols.Key.getValue());

			selectedTours.add( persId);
		}

		tableView.clearSelection();
	
		String subject= settings.getBikerFirstname()+" "+local.getBundleStr("tableShareTo");
		String body= model.shareSelectedEntries( selectedTours);
		String inlineImgPath= "";
		
		Utils.sendEmail(subject, body, inlineImgPath);
	}

	
	/**
	 * Asks once for the whole selection, then deletes each selected tour and refreshes the model
	 * once at the end.
	 */
	void deleteEntry() {
		if (tableView.getSelectedRow() < 0
				|| tableView.getSelectedRow() >= tableView.getRowCount()) {
			errorMessage(1);
			return;
		}
	
		int[] selrows = tableView.getSelectedRows();
	
		Object[] options = new Object[1];
		// With several rows the question names the dates of the first and last selected rows in
		// view order.
		if (selrows.length == 1)
			options[0] = new JLabel( local.getBundleStr("tableQuestion1")
					+ dataModel.getValueAt(tableView.convertRowIndexToModel(selrows[0]),
							BxpTableCols.Date.getValue())
					+ " "
					+ local
							.getBundleStr("tableQuestion2"));
		else {
			options[0] = new JLabel(local.getBundleStr("tableQuestion1a")
					+ dataModel.getValueAt(tableView.convertRowIndexToModel(selrows[0]), BxpTableCols.Date.getValue())
					+ " "
					+ local.getBundleStr("tableQuestion1b") +
					" "
					+ dataModel.getValueAt(tableView.convertRowIndexToModel(selrows[selrows.length - 1]), BxpTableCols.Date.getValue())
					+ " "
					+ local.getBundleStr("tableQuestion2"));
		}
	
		int ret = JOptionPane.showConfirmDialog(this, options, "Question",
				JOptionPane.OK_CANCEL_OPTION);
	
		// 0 is JOptionPane.OK_OPTION; Cancel or closing the dialog deletes nothing.
		if (ret == 0) { // OK, selected
			tableView.clearSelection();

			for (int i = 0; i < selrows.length; i++) {
				int idx = tableView.convertRowIndexToModel(selrows[i]);

				// Annahme: nicht gelöscht in fulllist
				TourEntry entry = new TourEntry();
	
				// The entry passed to deleteEntry is rebuilt from cell values: name, date, time,
				// height, key and change id; other fields keep their defaults.
				entry.name = (String) dataModel.getValueAt(idx, BxpTableCols.Name.getValue());
				entry.date = (String) dataModel.getValueAt(idx, BxpTableCols.Date.getValue());
				entry.tm = (String) dataModel.getValueAt(idx, BxpTableCols.TM.getValue());
				entry.hm = (Integer) dataModel.getValueAt(idx, BxpTableCols.HM.getValue()); 
				Integer persId = (Integer) dataModel.getValueAt(idx, BxpTableCols.Key.getValue());
				entry.persid = persId;
				Integer changeid = (Integer) dataModel.getValueAt(idx, BxpTableCols.Edit.getValue());
				entry.changeid = changeid; 
				model.deleteEntry(entry);
				
			}
			// Update View Tabelle
			model.update();
		}
	}

	/**
	 * Starts a new entry from the selected one: the dialog is prefilled with its values but
	 * today's date, and the result is stored as a new entry.
	 */
	void copyEntry() {

		if (tableView.getSelectedRow() < 0
				|| tableView.getSelectedRow() >= tableView.getRowCount()) {
			errorMessage(1);
			return;
		}

		// Merke Index der aktuellen Zeile in Model Representation
		int idx = tableView.convertRowIndexToModel(tableView.getSelectedRow());

		if (idx < 0 || idx >= tableView.getRowCount()) {
			errorMessage(1);
			return;
		}

		TourEntry lastEntry = model.getEntryById((Integer) dataModel.getValueAt(
				idx, BxpTableCols.Key.getValue()));

		TourEntryDialog dialog = new TourEntryDialog(lastEntry, this, model
				.getAreaVal(), settings);

		dialog.setName((String) dataModel.getValueAt(idx, BxpTableCols.Name.getValue()));
		dialog.setTm((String) dataModel.getValueAt(idx, BxpTableCols.TM.getValue()));
		// The copy gets the model's current day instead of the original date.
		dialog.setDate(model.getTodayDate());

		dialog.setDst(String.valueOf((Float) dataModel.getValueAt(idx, BxpTableCols.DST.getValue())));
		dialog.setHm(String.valueOf((Integer) dataModel.getValueAt(idx, BxpTableCols.HM.getValue())));
		dialog.setMaxhm(String.valueOf((Integer) dataModel.getValueAt(idx, BxpTableCols.MaxHM.getValue())));

		dialog.setTrainevent((String) dataModel.getValueAt(idx, BxpTableCols.Area.getValue()));
		dialog.setEquipment((String) dataModel.getValueAt(idx, BxpTableCols.Equip.getValue()));
		dialog.setComment((String) dataModel.getValueAt(idx, BxpTableCols.Comment.getValue()));

		// Blockiert bis Eingabe erledigt
		TourEntry ret = dialog.getUserInput(this);

		if (ret.name.length() > 0) {
			model.newEntry(ret);

			// Update View Tabelle
			model.update();
		}
	}

	/**
	 * Maps codes to notices: 1 no selection, 2 no attachment, 3 no profile, 4 no track; any other
	 * code, used for missing text, gets the last notice.
	 */
	void errorMessage(int num) {
		String text;
		if (num == 1) 
			text = local.getBundleStr("tableNotice1");
		else if(num == 2) 
			text = local.getBundleStr("tableNotice7");
		else if(num == 3) 
			text = local.getBundleStr("tableNotice8");
		else if(num == 4) 
			text = local.getBundleStr("tableNotice9");
		else
			text = local.getBundleStr("tableNotice10");

		JOptionPane.showMessageDialog(parent, text, "Error",
				JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Adds up distance, height and time of all selected tours into one TourEntry, runs PowerCalc
	 * on it and shows the results in a message box.
	 */
	public void calcEntry() {
		
		String SEP = "           ";
	
		if (tableView.getSelectedRow() < 0
				|| tableView.getSelectedRow() >= tableView.getRowCount()) {
			errorMessage(1);
			return;
		}
	
		TourEntry actEntry = new TourEntry();
		EquipData actEquip = null;
	
		int[] selrows = tableView.getSelectedRows();
	
		for (int i = 0; i < selrows.length; i++) {
			int idx = tableView.convertRowIndexToModel(selrows[i]);
	
			// Search Eintrag in fullList:
			TourEntry tmpEntry = model.getEntryById((Integer) dataModel.getValueAt(
					idx, BxpTableCols.Key.getValue()));
	
			// The equipment lookup repeats on each row until one returns non-null, so the first
			// selected tour with known equipment supplies it.
			if (actEquip == null)
				actEquip = settings.getEquipment(tmpEntry.equipment);
	
			// With several rows the name becomes the count plus a unit word, for example 3
			// followed by the localized unit.
			if (selrows.length == 1)
				actEntry.name = tmpEntry.name;
			else
				actEntry.name = String.valueOf(selrows.length) + " "
						+ local.getBundleStr("reportUnits");
	
			actEntry.dst += tmpEntry.dst;
			actEntry.hm += tmpEntry.hm;
	
			// Times are summed in seconds through the entry's own conversion, so a string time is
			// never parsed twice.
			actEntry.setTmSecValue( tmpEntry.getTmSecValue() + actEntry.getTmSecValue());
		}
	
		PowerCalc power = new PowerCalc(actEntry, actEquip, settings);
		power.calc();
	
		JPanel namePanel = new JPanel();
		namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.X_AXIS));
		namePanel.setBorder(new EtchedBorder());
	
		namePanel.add(Utils.createLabel( local.getBundleStr("tableNotice2")
				+ actEntry.name, fontcol));
	
		JPanel valuePanel = new JPanel();
		valuePanel.setLayout(new GridLayout(3, 3));
		valuePanel.setBorder(new EtchedBorder());
	
		valuePanel.add(new JLabel(local.getBundleStr("TM") + ":"));
		valuePanel.add(Utils.createLabel( SEP + actEntry.tm, fontcol));
		valuePanel.add(new JLabel("h"));
	
		valuePanel.add(new JLabel(local.getBundleStr("DST") + ":"));
		valuePanel.add(Utils.createLabel( SEP + Utils.formatFloat(actEntry.dst), fontcol));
		valuePanel.add(new JLabel("km"));
	
		valuePanel.add(new JLabel(local.getBundleStr("HM") + ":"));
		valuePanel.add(Utils.createLabel( SEP + String.valueOf(actEntry.hm), fontcol));
		valuePanel.add(new JLabel("m"));
	
		JPanel resultPanel = new JPanel();
		resultPanel.setLayout(new GridLayout(10, 3));
		resultPanel.setBorder(new EtchedBorder());
	
		resultPanel.add(new JLabel(local.getBundleStr("AVS") + ":"));
	
		// AVS type 0 shows speed in km/h; any other type shows pace in min/km.
		if (model.getActAVSType() == 0) {
			resultPanel
					.add(Utils.createLabel( SEP + actEntry.getAVSStr(), fontcol));
			resultPanel.add(new JLabel("km/h"));
		} else {
			resultPanel
					.add(Utils.createLabel( SEP + actEntry.getAVS2Str(), fontcol));
			resultPanel.add(new JLabel("min/km"));
		}
	
		resultPanel.add(new JLabel(local.getBundleStr("tableLabel0")));
		resultPanel.add(Utils.createLabel(
				SEP + Utils.formatFloat((float) power.avsStg), fontcol));
		resultPanel.add(new JLabel("%"));
	
		resultPanel.add(new JLabel(local.getBundleStr("tableLabel1")));
		resultPanel.add(Utils.createLabel(
				SEP + Utils.formatFloat((float) power.powerStg), fontcol));
		resultPanel.add(new JLabel(local.getBundleStr("Watt")));
	
		resultPanel.add(new JLabel(local.getBundleStr("tableLabel2")));
		resultPanel.add(Utils.createLabel(
				SEP + Utils.formatFloat((float) power.powerAir), fontcol));
		resultPanel.add(new JLabel(local.getBundleStr("Watt")));
	
		resultPanel.add(new JLabel(local.getBundleStr("tableLabel3")));
		resultPanel.add(Utils.createLabel(
				SEP + Utils.formatFloat((float) power.powerRoll), fontcol));
		resultPanel.add(new JLabel(local.getBundleStr("Watt")));
	
		resultPanel.add(new JLabel(local.getBundleStr("tableLabel4")));
		resultPanel.add(Utils.createLabel(
				SEP + Utils.formatFloat((float) power.powerGes), fontcol));
		resultPanel.add(new JLabel(local.getBundleStr("Watt")));
	
		// Power per kilogram and its note rows appear only for a single tour; for several tours
		// three blank labels keep the 10×3 grid aligned.
		if (selrows.length == 1) {
			resultPanel.add(new JLabel(local.getBundleStr("tableLabel5")));
			resultPanel.add(Utils.createLabel(
					SEP + Utils.formatFloat((float) power.powerKg), fontcol));
			resultPanel.add(new JLabel(local.getBundleStr("Watt")));
	
			resultPanel.add(new JLabel(local.getBundleStr("tableLabel7A")));
			resultPanel.add(new JLabel(local.getBundleStr("tableLabel7B")));
			resultPanel.add(new JLabel(local.getBundleStr("tableLabel7C")));
		} else {
			resultPanel.add(new JLabel(" "));
			resultPanel.add(new JLabel(" "));
			resultPanel.add(new JLabel(" "));
		}
	
		resultPanel.add(new JLabel(local.getBundleStr("tableLabel6")));
		resultPanel.add(Utils.createLabel(
				SEP + Utils.formatFloat((float) power.Kcal), fontcol));
		resultPanel.add(new JLabel(local.getBundleStr("Kcal")));
	
		resultPanel.add(new JLabel(" "));
		resultPanel.add(Utils.createLabel(
				SEP + Utils.formatFloat((float) power.KJ), fontcol));
		resultPanel.add(new JLabel(local.getBundleStr("KJ")));
	
		Object[] message = new Object[3];
		message[0] = namePanel;
		message[1] = valuePanel;
		message[2] = resultPanel;
	
		JOptionPane.showMessageDialog(parent, message, local
				.getBundleStr("tableNotice3"), JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Opens the system print dialog and prints only when the user confirms; print errors are
	 * reported as stack traces.
	 */
	void printTable() {
	
		// Print Job
		PrinterJob printJob = PrinterJob.getPrinterJob();
		printJob.setPrintable(this);
		boolean pDialogState = printJob.printDialog();
		if (pDialogState) {
			try {
				printJob.print();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public void keyTyped(KeyEvent e) {

	}

	public void keyPressed(KeyEvent e) {

	}

	/**
	 * Handled on key release: Delete removes the selection, Insert creates an entry, and Up/Down
	 * previews the row that is selected by then.
	 */
	public void keyReleased(KeyEvent e) {

		if (e.getKeyCode() == KeyEvent.VK_DELETE) {
			deleteEntry();
			return;
		} else if (e.getKeyCode() == KeyEvent.VK_INSERT) {
			newEntry();
			return;
		} else if (e.getKeyCode() == KeyEvent.VK_DOWN || e.getKeyCode() == KeyEvent.VK_UP) {
			changeEntry( 5, 0);
			return;
		}
	}

	/**
	 * Draws the header, a line per visible row in view order and a summary line of totals, all on
	 * one page: any page index of 1 or more returns NO_SUCH_PAGE.
	 */
	public int print(Graphics g, PageFormat pf, int pi)
			throws PrinterException {
	
		if (pi >= 1) { // Zahl der Seiten
			return Printable.NO_SUCH_PAGE;
		}
	
		Graphics2D g2d = (Graphics2D) g;
		
		int fsize = 6;
	
		float sumkm = 0, sumhm = 0;
		Font oldFont = g2d.getFont();
	
		// Titelzeile
		g2d.setFont(new Font(oldFont.getName(), Font.BOLD, 18));
		g2d.drawString(local.getBundleStr("Title") + " "
				+ local.getBundleStr("tableNotice4") + " "
				+ this.model.getSelectedYear(), (int) pf.getImageableX() + 1,
				(int) pf.getImageableY() + 20);
	
		// Cut Seperatorline
		g2d.drawLine((int) pf.getImageableX() + 1,
				(int) pf.getImageableY() + 30,
				(int) (pf.getImageableX() + pf.getImageableWidth()),
				(int) pf.getImageableY() + 30);
		g2d.setFont(new Font(oldFont.getName(), Font.PLAIN, 10));
		g2d.drawString(local.getBundleStr("tablePage") + " 1/1",
				(int) (pf.getImageableX() + pf.getImageableWidth() - 50),
				(int) (pf.getImageableY() + pf.getImageableHeight()));
	
		g2d.drawLine((int) pf.getImageableX() + 1,
				(int) (pf.getImageableY() + pf.getImageableHeight() - 15),
				(int) (pf.getImageableX() + pf.getImageableWidth()),
				(int) (pf.getImageableY() + pf.getImageableHeight() - 15));
	
		int x0 = (int) (pf.getImageableX() + 1);
	
		int x = x0;
		int y = (int) (pf.getImageableY() + 70);
		// The last names entry (edit) is never printed, so the width is split into 20 steps.
		// Example: 500 points of width gives offs 25.
		int offs = (int) pf.getImageableWidth() / (names.length - 1);
	
		g2d.setFont(new Font(oldFont.getName(), Font.PLAIN, fsize));
	
		for (int j = 0; j < names.length - 1; j++) {
			// Column 2 holds the attachment icon, so neither its header nor its cells are drawn,
			// but its slot still advances x.
			if (j != 2)
				g2d.drawString(names[j], x, y);
	
			switch (j) {
			case 0:
				x += (offs / 2);
				break;
			case 1:
				x += (2 * offs);
				break;
			case 6:
				x += (offs / 2);
				break;
			case 8:
				x += (offs / 2);
				break;
			case 11:
				x += (offs / 2);
				break;
			case 10:
				x += (offs + offs / 2);
				break;
			default:
				x += offs;
			}
		}
	
		y += 5;
		g2d.drawLine(x0, y, (int) pf.getImageableWidth() + x0 - 20, y);
		y += fsize;
	
		for (int i = 0; i < tableView.getRowCount(); i++) {
			x = x0;
			for (int j = 0; j < names.length - 1; j++) {
				if (j != 2)
					g2d.drawString(String.valueOf(tableView.getValueAt(i, j)), x, y);
	
				// Case 5 adds the row's distance and then falls into the default step. Case 6 adds
				// the height and falls into case 8's half step, matching the header spacing for
				// those columns.
				switch (j) {
				case 0:
					x += (offs / 2);
					break;
				case 1:
					x += 2 * offs + (offs / 2);
					break;
				case 5:
					sumkm += Float.parseFloat(String.valueOf(tableView.getValueAt(i,
							j)));
				default:
					x += offs;
					;
					break;
				case 6:
					sumhm += Float.parseFloat(String.valueOf(tableView.getValueAt(i,
							j)));
				case 8:
					x += (offs / 2);
					break;
				case 11:
					x += (offs / 2);
					break;
				case 10:
					x += (offs + offs / 2);
					break;
				}
			}
			y += fsize;
		}
	
		g2d.drawLine(x0, y, (int) pf.getImageableWidth() + x0 - 20, y);
	
		y += fsize;
		x = x0;
		// Prints the row count and the distance and height totals truncated to whole numbers.
		g2d.drawString(local.getBundleStr("tableNotice5")
				+ String.valueOf(tableView.getRowCount())
				+ local.getBundleStr("tableNotice6") + String.valueOf((int) sumkm)
				+ " km, " + String.valueOf((int) sumhm) + " hm.", x, y);
	
		g2d.setFont(oldFont);
		return Printable.PAGE_EXISTS;
	}

	/**
	 * Sets the shared static flag checked by ComboAction and by the text filter buttons.
	 */
	public void suppressUpdate() {
		supressUpdate = true;
	}

	public void unSuppressUpdate() {
		supressUpdate = false;
	}

	public boolean isSuppressUpdate() {
		return supressUpdate;
	}

	// Interface TourLogsDataChangeListener
	@Override
	public void valueChanged( TourLogsDataChangeEvent e) {
		// Each model change rebuilds the whole table through repaint().
		int traceEntry= Trace.entry(2, "BxpTable.valueChanged()", "");
		repaint();
		Trace.exit( traceEntry);
	}

	/**
	 * Registers this panel as a change listener of the new model; no listener is removed from a
	 * previous one.
	 */
	protected void setModel(TourLogsDataModel newModel) {
		int traceEntry= Trace.entry(2, "BxpTable.setModel()", "");
		model = newModel;
		model.addChangeListener( this);
		Trace.exit( traceEntry);
	}

	protected TourLogsDataModel getModel() {
		return model;
	}

	/**
	 * Turns the filter widgets into key/value pairs for getUnitMultiList. Placeholder or
	 * all-values choices add no key, except category, which is always present.
	 */
	private Hashtable<String, String> createFilter() {
		Hashtable<String, String> filter= new Hashtable<String, String>();
		String actYear = this.model.getSelectedYear();

		// Index 0 of a filter combo means no filter and clears the stored string; index -1 (no
		// selection) keeps the previous string.
		if (areaFilter.getSelectedIndex() >= 0) {
			if (areaFilter.getSelectedIndex() == 0)
				areaFilterStr = "";
			else
				areaFilterStr = (String) areaFilter.getSelectedItem();
		}
		if (equipFilter.getSelectedIndex() >= 0) {
			if (equipFilter.getSelectedIndex() == 0)
				equipFilterStr = "";
			else
				equipFilterStr = (String) equipFilter.getSelectedItem();
		}

		if (!actYear.equals(local.getBundleStr("reportAllYears")))
			filter.put("year", actYear);
		if (equipFilterStr.length() > 0)
			filter.put( "equipment", equipFilterStr);
		if (areaFilterStr.length() > 0)
			filter.put( "area", areaFilterStr);
		if( !this.model.getActActivity().equals( local.getBundleStr("reportAllActivities")))
			filter.put( "activity", model.getActActivity());
		// With no selected categories a fixed literal value is put under category instead of
		// leaving the key out.
		if( this.model.getSelectedCategories() != null && this.model.getSelectedCategories().length() != 0 )
			filter.put("category", this.model.getSelectedCategories());
		else
			filter.put("category", "nocategory610283" );	
		
		
		// Distance and height selections are passed as their combo text whenever an item is
		// selected.
		if ( kmFilter.getSelectedIndex() >= 0) 
				filter.put("dst", (String)kmFilter.getSelectedItem());
		if ( hmFilter.getSelectedIndex() >= 0) {
			filter.put("hm", (String)hmFilter.getSelectedItem());
		}
		// Name text is trimmed and upper-cased with the user's language locale.
		if( textFilter.getText() != null && textFilter.getText().trim().length() > 0 )
			filter.put( "name", textFilter.getText().trim().toUpperCase( new Locale(settings.getUserLanguage())));

		return filter;
	}
	
	/**
	 * Rebuilds every row and the status panel from the model. Because this overrides repaint(),
	 * each call of the no-argument repaint, including valueChanged and ComboAction, runs the full
	 * rebuild.
	 */
	public void repaint() {
		int traceEntry= Trace.entry(2, "BxpTable.repaint()", "");

		if (model == null) {
			Trace.out(2, traceEntry, "no Model");
			Trace.exit(traceEntry);
			return;
		}

		// Widths are saved before calculateTableCols() resets the columns from settings, so user
		// resizing is kept.
		this.saveSettings();
		this.unSuppressUpdate();

		float maxDSTval = 0, maxSPDval = 0, maxTMval = 0, sumTMval = 0;
		double maxAVSval = 0;
		int maxHMval = 0, maxMTNval = 0, sumHMval = 0, sumHFval = 0;

		String maxTMstr = "00:00:00";

		// For pace the best value is the smallest, so the search starts at 999. If no row lowers
		// it, the check below turns 999 back into 0.
		if (model.getActAVSType() == 1)
			maxAVSval = 999;

		// Cleared so that removeRow and addRow events are not taken as user edits by
		// MTBTableModelListener.
		BxpTable.userinput = false;

		calculateTableCols();

		// Rows are removed from the end so the remaining indexes stay valid.
		for (int i = dataModel.getRowCount() - 1; i >= 0; i--)
			dataModel.removeRow(i);

		// One array is reused for every row; DefaultTableModel.addRow copies it into a new Vector,
		// so later writes do not alter added rows.
		Object[] data = new Object[names.length];
		float gesKm = 0, gesHm = 0;
		double gesTm = 0;
		int anz = 0, sumHManz = 0, sumHFanz = 0;

		// The requested fields supply both the visible columns and the hidden key, change id and
		// attachment paths.
		Vector<Hashtable<String,Object>> result= model.getUnitMultiList( createFilter(), 
				("name,date,dst,hm,tm,time,maxSpeed,maxhm,heartrate,avPower,avcc,profile,text,gpstrack,avs,avsstr,equipment,trainevent,persid,comment,changeid").split(","));

		if( result != null){      

			for (int j = 0;j < result.size();j++) {
				Hashtable<String, Object> table = result.elementAt(j);

				gesKm += (Float) table.get("dst");
				gesHm += (Integer) table.get("hm");
				gesTm += (Float) table.get("time");

				// Zero height or heart rate is left out of those averages. Example: heart rates
				// 140, 0 and 150 average to 145 over two tours.
				if( (Integer) table.get("hm") > 0){
					sumHMval+= (Integer) table.get("hm");
					sumHManz++;
				}
				if( (Integer) table.get("heartrate") > 0){
					sumHFval+= (Integer) table.get("heartrate");
					sumHFanz++;
				}
				sumTMval+= (Float) table.get("time");

				if (maxDSTval < (Float) table.get("dst")) 
					maxDSTval = (Float) table.get("dst");

				if (maxSPDval < (Float) table.get("maxSpeed"))
					maxSPDval = (Float) table.get("maxSpeed");

				if (maxHMval < (Integer) table.get("hm"))
					maxHMval = (Integer) table.get("hm");

				if (maxMTNval < (Integer) table.get("maxhm"))
					maxMTNval = (Integer) table.get("maxhm");

				// Speed keeps the highest AVS; pace keeps the lowest.
				if (model.getActAVSType() == 0) {
					if (maxAVSval < (Float) table.get("avs"))
						maxAVSval = (Float) table.get("avs");
				} else {
					if (maxAVSval > (Float) table.get("avs"))
						maxAVSval = (Float) table.get("avs");
				}

				// The longest tour's own time string is kept for display, so no seconds-to-text
				// conversion is needed.
				if (maxTMval < (Float) table.get("time")) {
					maxTMval = (Float) table.get("time");
					maxTMstr = (String) table.get("tm");
				}

				// fuege Daten in Dataset ein
				int numberCol = BxpTableCols.Number.getValue();
				anz++;

				// Row numbers follow the model's result order, 1 to n; sorting the view does not
				// renumber them.
				data[numberCol] = anz;

				data[BxpTableCols.Name.getValue()] = (String) table.get("name");

				boolean t1= ( table.get("profile") != null && ((String) table.get("profile")).length() > 0) ? true:false;
				boolean	t2= ( table.get("gpstrack") != null && ((String) table.get("gpstrack")).length() > 0) ? true:false;
				boolean	t3= ( table.get("text") != null && ((String) table.get("text")).length() > 0) ? true:false;

				int attachmentCol = BxpTableCols.Attachment.getValue();

				// Picks the icon for the exact combination. Example: profile and text without a
				// track selects att13.
				if (t1 && t2 && t3)
					data[attachmentCol] = att123;
				else if (t1 && t2)
					data[attachmentCol] = att12;
				else if (t1 && t3)
					data[attachmentCol] = att13;
				else if (t2 && t3)
					data[attachmentCol] = att23;
				else if (t1)
					data[attachmentCol] = att1;
				else if (t2)
					data[attachmentCol] = att2;
				else if (t3)
					data[attachmentCol] = att3;
				else
					data[attachmentCol] = noAttachment;

				// Datum
				data[BxpTableCols.Date.getValue()] = (String) table.get("date");

				// Tourendauer
				data[BxpTableCols.TM.getValue()] = (String) table.get("tm");

				// Strecke
				data[BxpTableCols.DST.getValue()] = (Float) table.get("dst");

				// aufgewendete Höhenmeter
				data[BxpTableCols.HM.getValue()] = (Integer) table.get("hm");

				// maximale Höhe
				data[BxpTableCols.MaxHM.getValue()] = (Integer) table.get("maxhm");

				// durchschnittliche Herzfrequenz
				data[BxpTableCols.HF.getValue()] = (Integer) table.get("heartrate");

				// durchschnittliche Leistung
				data[BxpTableCols.Power.getValue()] = (Float) table.get("avPower");

				// durchschnittliche Kurbelumdrehung
				data[BxpTableCols.Cadence.getValue()] = (Integer) table.get("avcc");

				// Gebiet
				data[BxpTableCols.Area.getValue()] = (String) table.get("trainevent");

				// Equipment
				data[BxpTableCols.Equip.getValue()] = (String) table.get("equipment");

				// Max Geschwindigkeit
				data[BxpTableCols.MaxSPD.getValue()] = (Float) table.get("maxSpeed");

				// avs string
				if (model.getActAVSType() == 0)
					data[BxpTableCols.AVS.getValue()] = (String) table.get("avsstr")
							+ " km/h";
				else
					data[BxpTableCols.AVS.getValue()] = (String) table.get("avsstr")
							+ " min/km";
				// SUM holds a running total in result order. Example: tours of 30 km and 45 km
				// show "30 km" and then "75 km". Time totals are formatted from seconds.
				switch (sumMode.getSelectedIndex()) {
				case 0:
					data[BxpTableCols.SUM.getValue()] = String.valueOf((int) gesKm)
							+ " km";
					break;
				case 1:
					data[BxpTableCols.SUM.getValue()] = String.valueOf((int) gesHm)
							+ " m";
					break;
				default:
					data[BxpTableCols.SUM.getValue()] = Utils.formatTmSec(
							(int) gesTm)
							+ " h";
					break;
				}

				// unique id
				data[BxpTableCols.Key.getValue()] = (Integer) table.get("persid");

				// current change id
				data[BxpTableCols.Edit.getValue()] = (Integer) table.get("changeid");

				// gpstrack
				data[BxpTableCols.Track.getValue()] = (String) table.get("gpstrack");

				// profile
				data[BxpTableCols.Profile.getValue()] = (String) table.get("profile");

				// comment
				data[BxpTableCols.Comment.getValue()] = (String) table.get("comment");

				dataModel.addRow(data);
			}
		}

		// Called with false, so it only clears a pending funnelResize and leaves the divider
		// alone.
		resizeSplitPane(false);
		
		// Einträge in der Statuszeile aktualisieren

		maxHM.setText(String.valueOf(maxHMval) + " m");
		maxDST.setText(Utils.formatFloat( maxDSTval) + " km");

		// dann kein Eintrag aktuell...
		if (maxAVSval == 999)
			maxAVSval = 0;

		if (model.getActAVSType() == 0)
			maxAVS.setText(Utils.formatDouble( maxAVSval) + " km/h");
		else
			maxAVS.setText(Utils.formatAVS( maxAVSval) + " min/km");

		maxTM.setText(maxTMstr + " h");
		maxSPD.setText(Utils.formatFloat( maxSPDval) + " km/h");
		maxMTN.setText(String.valueOf(maxMTNval) + " m");

		float tmpAvDST= 0.0f;
		float tmpAvHM= 0.0f;
		float tmpAvTM= 0.0f;
		
		// With no rows the distance and time averages stay 0 instead of dividing by zero.
		if( anz > 0){
			tmpAvDST= gesKm / anz;
			tmpAvTM= sumTMval / anz;
		}
		
		// Durchschnittswerte berechnen

		avDST.setText( Utils.formatFloat( tmpAvDST) + " km");
		avTM.setText(Utils.formatTmSec((int) tmpAvTM) + " h"); 
		
		if( sumHFanz > 0)
			avHF.setText(String.valueOf(sumHFval / sumHFanz) + " bpm");
		else
			avHF.setText(String.valueOf((int) 0) + " bpm");

		// Integer division happens before the float assignment: heights 100, 100 and 50 give 250 /
		// 3 = 83, shown as "83.0 m".
		if( sumHManz > 0)
			tmpAvHM= sumHMval / sumHManz;

		avHM.setText(String.valueOf(tmpAvHM) + " m");

		// Highlight personal best result's
		if (model.getBestperf() != null) {
			maxTM.setForeground(highlight(maxTMval, model.getBestperf().maxTm));
			maxHM.setForeground(highlight(maxHMval, model.getBestperf().hmMax));
			maxDST
					.setForeground(highlight(maxDSTval,
							model.getBestperf().kmMax));
			maxSPD.setForeground(highlight(maxSPDval, model.getBestperf().maxSpeed));
			maxMTN.setForeground(highlight(maxMTNval, model.getBestperf().maxMnt));
			maxMTN.setForeground(highlight(maxMTNval, model.getBestperf().maxMnt));

			if (model.getActAVSType() == 0)
				maxAVS.setForeground(highlight((float) maxAVSval, model
						.getBestperf().maxAvs));
			else
				maxAVS.setForeground(highlightInv((float) maxAVSval, model
						.getBestperf().maxAvs));

			avDST.setForeground(highlight(tmpAvDST,
					model.getBestperf().avKm));
			avHM.setForeground(highlight(tmpAvHM,
					model.getBestperf().avHm));
		}

		// Edits are accepted again now that the rows are stable.
		BxpTable.userinput = true;

		EventQueue.invokeLater(new Runnable() {
			public void run() {
			}
		});
		Trace.exit( traceEntry);
	}

	/**
	 * Selects the last view row, replacing the current selection.
	 */
	public void moveSelectionToBottom() {
		tableView.changeSelection(tableView.getRowCount() - 1, 0, false, false);
	}

	/**
	 * Returns the view index of the first model row whose value reaches the target. Example:
	 * target 100 and values 80, 99.995 returns the second row. If no row matches, or the column
	 * type is unknown or a value does not parse, 0 is returned.
	 */
	private int getSelRowByValue(int col, float value) {
	
		int row = 0;
		for (int i = 0; i < tableView.getRowCount(); i++) {
			float f1;
	
			try {
				if (dataModel.getColumnClass(col) == String.class) {
					f1 = parseCellValue(col, (String) dataModel.getValueAt(i, col));
				} else if (dataModel.getColumnClass(col) == Integer.class) {
					f1 = ((Integer) dataModel.getValueAt(i, col)).intValue();
				} else if (dataModel.getColumnClass(col) == Float.class) {
					f1 = ((Float) dataModel.getValueAt(i, col)).floatValue();
				} else
					return row;
	
				// Outside AVS a row matches at target minus 0.01 or more. For speed AVS the
				// tolerance is 0.1. For pace a row matches when it is positive and below target
				// plus 0.01.
				boolean found = col != BxpTableCols.AVS.getValue() ? toBeSelect(f1, value)
						: model.getActAVSType() == 0 ? f1 + (float) 0.1 >= value
						: f1 > 0 && f1 < value + (float) 0.01;
				if (found) {
					row = tableView.convertRowIndexToView(i);
					break;
				}
			} catch (NumberFormatException e) {
				return row;
			}
		}
		return row;
	}

	/**
	 * Text cells are converted to numbers: the TM column through TourEntry's seconds conversion,
	 * others by dropping the unit after the first space. An m:ss value is read as minutes, so
	 * "5:30 min/km" gives 5 + 30/60 = 5.5.
	 */
	private float parseCellValue(int col, String sval) {
		if (col == BxpTableCols.TM.getValue()) {
			TourEntry tmpT = new TourEntry();
			tmpT.tm = sval;
			return tmpT.getTmSecValue();
		}
		String tmpval = sval.indexOf(" ") > 0 ? sval.substring(0, sval.indexOf(" ")) : sval;
		if (tmpval.indexOf(":") > 0)
			return Float.parseFloat(tmpval.substring(0, tmpval.indexOf(":")))
					+ Float.parseFloat(tmpval.substring(tmpval.indexOf(":") + 1)) / 60.0f;
		return Float.parseFloat(tmpval);
	}

	/**
	 * Finds the first row whose text before any space equals the part of value between its first
	 * and last space. Example: value "a bc d" matches a cell "bc" or "bc xyz". Returns 0 when
	 * nothing matches.
	 */
	private int getSelRowByValue(int col, String value) {
	
		int row = 0;
		
		int pos1= value.indexOf( " ");
		int pos2= value.lastIndexOf( " ");
		
		String tmpVal1= value;
		
		if( pos1 > 0 && pos2 > 0)
			tmpVal1= value.substring( pos1+1, pos2);
			
			
		for (int i = 0; i < tableView.getRowCount(); i++) {
			String tmpVal2;
	
			if (dataModel.getColumnClass(col) == String.class) {
				tmpVal2= (String) dataModel.getValueAt(i, col);
			} else if (dataModel.getColumnClass(col) == Integer.class) {
				tmpVal2= String.valueOf((Integer) dataModel.getValueAt(i, col));
			} else if (dataModel.getColumnClass(col) == Float.class) {
				tmpVal2= String.valueOf((Float) dataModel.getValueAt(i, col));
			} else
				return row;
		
			int pos3= tmpVal2.indexOf( " ");
			
			if( pos3 > 0)
				tmpVal2= tmpVal2.substring(0, pos3);
			
			if (tmpVal2.equals( tmpVal1)){
				row = tableView.convertRowIndexToView(i);
				break;
			}
		}
		return row;
		
	}
	
	/**
	 * Looks up the view index of the row with the given tour key; an unknown key returns 0, so
	 * callers then select the first row.
	 */
	private int getSelRowByKey(int key) {

		int row = 0;
	
		for (int i = 0; i < tableView.getRowCount(); i++) {
			Integer tmpVal2= (Integer) dataModel.getValueAt(i, BxpTableCols.Key.getValue());

			if ( ((Integer)tmpVal2).intValue() == key) {
				row = tableView.convertRowIndexToView(i);
				break;
			}
		}
		return row;
	}

	/**
	 * changeSelection with toggle true flips the row's selection state and keeps other selected
	 * rows.
	 */
	public void selectItem(int key) {
		int no = getSelRowByKey( key);
		if (no >= 0 && no < tableView.getRowCount())
			tableView.changeSelection(no, 0, true, false);
	}

	public void selectAll() {
		tableView.selectAll();
	}

	public void deselectAll() {
		tableView.clearSelection();
	}

	public boolean isNothingSelected() {
		if (tableView.getSelectedRowCount() == 0)
			return true;
		else
			return false;
	}

	/**
	 * Adds the category to, or removes it from, each selected tour, skipping tours that already
	 * have it or lack it, then refreshes once.
	 */
	public void changeSelectionCategory( String category, boolean addCategory){

		int[] selrows = tableView.getSelectedRows();
		tableView.clearSelection();
		
		// Keys are read before any change, and the selection is cleared first, so the captured
		// indexes still point at the rows as they were.
		for (int i = 0; i < selrows.length; i++) {
			int idx = tableView.convertRowIndexToModel( selrows[i]);

			// Update Korrektur alter Daten
			// Annahme: nicht gelöscht in fulllist

 			Integer persId = (Integer) dataModel.getValueAt(idx, BxpTableCols.Key.getValue());
			TourEntry oldEntry = model.getEntryById( persId);
			TourEntry newEntry= new TourEntry( oldEntry);
			
			if( addCategory){
				if( !newEntry.category.contains( category))
					newEntry.category.add( category);
			} else{
				if( newEntry.category.contains( category))
					newEntry.category.remove( category);
			}
			model.changeEntry( oldEntry, newEntry);
		}
		model.update();
		
	}
	
	/**
	 * Sets the activity on every selected tour by replacing each entry with a modified copy, then
	 * refreshes the model once.
	 */
	public void moveSelectionToActivity( String activity) {
		int[] selrows = tableView.getSelectedRows();
		tableView.clearSelection();
		
		for (int i = 0; i < selrows.length; i++) {
			int idx = tableView.convertRowIndexToModel( selrows[i]);

			// Update Korrektur alter Daten
			// Annahme: nicht gelöscht in fulllist

 			Integer persId = (Integer) dataModel.getValueAt(idx, BxpTableCols.Key.getValue());
			TourEntry oldEntry = model.getEntryById( persId);
			TourEntry newEntry= new TourEntry( oldEntry);
			
			newEntry.activity= activity;
			model.changeEntry( oldEntry, newEntry);
		}
		model.update();
	}

	/**
	 * Same pattern as moveSelectionToActivity, here replacing the equipment name on each selected
	 * tour.
	 */
	public void moveSelectionToEquipment(String equip) {
		int[] selrows = tableView.getSelectedRows();
		tableView.clearSelection();
		
		for (int i = 0; i < selrows.length; i++) {
			int idx = tableView.convertRowIndexToModel( selrows[i]);

			// Update Korrektur alter Daten
			// Annahme: nicht gelöscht in fulllist
			
			Integer persId = (Integer) dataModel.getValueAt(idx, BxpTableCols.Key.getValue());
			TourEntry oldEntry = model.getEntryById( persId);
			
			TourEntry newEntry= new TourEntry( oldEntry);
			
			newEntry.equipment= equip;
			
			model.changeEntry( oldEntry, newEntry);
		}
		model.update();
	}
	
	/**
	 * Selects only the row with the given key; an unknown key selects the first row, since
	 * getSelRowByKey returns 0.
	 */
	public void moveToSelection( int key){
		int no = getSelRowByKey( key);

		if (no >= 0 && no < tableView.getRowCount()) {
			tableView.changeSelection(no, 0, false, false);
		}
	}		

	/**
	 * Selects the first row that reaches the stored best for the named measure; value is used only
	 * for DATE. If no branch matches, no stays 0 and the first row is selected.
	 */
	public void moveToSelection(String cmd, String value) {
		
		int no = 0;
	
		if (cmd == "TM") {
			no = getSelRowByValue(BxpTableCols.TM.getValue(), model.getBestperf().maxTm);
		} else if (cmd == "AVS") {
			no = getSelRowByValue(BxpTableCols.AVS.getValue(), model.getBestperf().maxAvs);
		} else if (cmd == "PULSE") {
			no = getSelRowByValue(BxpTableCols.HF.getValue(), model.getBestperf().maxHF);
		} else if (cmd == "DST") {
			no = getSelRowByValue(BxpTableCols.DST.getValue(), model.getBestperf().kmMax);
		} else if (cmd == "HM") {
			no = getSelRowByValue(BxpTableCols.HM.getValue(), model.getBestperf().hmMax);
		} else if (cmd == "SPD") {
			no = getSelRowByValue(BxpTableCols.MaxSPD.getValue(),
					model.getBestperf().maxSpeed);
		} else if (cmd == "MAXHM") {
			no = getSelRowByValue(BxpTableCols.MaxHM.getValue(), model.getBestperf().maxMnt);
		} else if (cmd == "DATE") {
			no = getSelRowByValue(BxpTableCols.Date.getValue(), value);
		}
	
		if (no >= 0 && no < tableView.getRowCount()) {
			tableView.changeSelection(no, 0, false, false);
		}
	}

	/**
	 * True when val1 reaches val2 within 0.01; getSelRowByValue uses it for non-AVS columns.
	 */
	private boolean toBeSelect(final float val1, final float val2) {
		if ((val1 + (float) 0.01) >= val2) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Red when val1 is within 0.01 of the best or above it. Example: 99.995 against 100 gives
	 * 100.005 ≥ 100, so it is red.
	 */
	private Color highlight(final float val1, final float val2) {
		if ((val1 + (float) 0.01) >= val2) {
			return recordcol;
		} else {
			return fontcol;
		}
	}

	/**
	 * For pace, lower is better: red when val1 is below the best plus 0.01, so 4.995 against a
	 * best of 5.0 is red.
	 */
	private Color highlightInv(final float val1, final float val2) {
		if ((val1) < ((float) val2 + (float) 0.01)) {
			return recordcol;
		} else {
			return fontcol;
		}
	}
	
	/**
	 * Attached to the filter and sum-mode combos; any change rebuilds the table unless updates are
	 * suppressed.
	 */
	class ComboAction extends AbstractAction {
		private static final long serialVersionUID = 3093974924571445077L;

		ComboAction() {
			super("Combo");
		}

		public void actionPerformed(ActionEvent e) {

			if (!BxpTable.this.isSuppressUpdate()) {
				BxpTable.this.repaint();
			}
		}
	}

	/**
	 * One instance per button or menu item, holding one action code. After running the action it
	 * unselects a radio-button source, so toolbar buttons behave like push buttons.
	 */
	class ButtonAction extends AbstractAction {
		private static final long serialVersionUID = 6097351956331941854L;
		private int no = 0;

		ButtonAction(int argNo) {
			super("Button");
			no = argNo;
		}

		public void actionPerformed(ActionEvent e) {
			switch (no) {
			case ActionNew:
				newEntry();
				break;
			case ActionEdit:
				BxpTable.this.changeEntry( 0, 0);
				break;
			case ActionAlt:
				BxpTable.this.changeEntry( 2, 0);
				break;
			case ActionPow:
				BxpTable.this.calcEntry();
				break;
			case ActionAltEdt:
				BxpTable.this.changeEntry( 3, 0);
				break;
			case ActionGps:
				// GPS and documents reuse code 2 with x 20 and 40, which fall into the track and
				// text bands of changeEntry.
				BxpTable.this.changeEntry( 2, 20);
				break;
			case ActionDoc:
				BxpTable.this.changeEntry( 2, 40);
				break;
			case ActionInfo:
				BxpTable.this.changeEntry( 6, 0);
				break;
			case ActionLap:
				BxpTable.this.changeEntry( 9, 20);
				break;
			case ActionDel:
				BxpTable.this.deleteEntry();
				break;
			case ActionCopy:
				BxpTable.this.copyEntry();
				break;
			case ActionSearch:
				Report rep = new Report( parent, model, 13, settings);
				rep.userDialog();
				break;
			case ActionComp:
				BxpTable.this.changeEntry( 4, 0);
				break;
			case ActionImp:
				BxpTable.this.importEntry();
				break;
			case ActionExp:
				BxpTable.this.exportEntry();
				break;
			case ActionSha:
				BxpTable.this.shareEntry();
				break;
			// Toggles the preview: when it is closed the divider moves to MiniTableSize, otherwise
			// to the full width.
			case ActionSwitch:
				if( BxpTable.this.splitPane.getDividerLocation() >= BxpTable.this.splitPane.getSize().width- SPLIT_MIN_SIZE)
					BxpTable.this.splitPane.setDividerLocation( MiniTableSize);
				else
					BxpTable.this.splitPane.setDividerLocation( BxpTable.this.splitPane.getSize().width );
				break;
			// The current icon tells the state: funnelMinus means expanded, so the panel is
			// collapsed to FUNNEL_ROWS_OFF; otherwise FUNNEL_ROWS_ON is set and the three filter
			// sub-panels are added into row 3.
			case ActionFilter:
				
				if( BxpTable.this.funnelButton.getIcon() == BxpTable.this.funnelMinus){
					BxpTable.this.funnelButton.setIcon( BxpTable.this.funnelPlus);
					BxpTable.this.funnelButton.setPressedIcon( BxpTable.this.funnelPlus);
					BxpTable.this.funnelButton.setSelectedIcon( BxpTable.this.funnelPlus);
					BxpTable.this.funnelButton.setRolloverIcon( BxpTable.this.funnelPlus);
					BxpTable.this.filterPanel.setLayout( new FormLayout(FUNNEL_COLUMNS, FUNNEL_ROWS_OFF));
				}else{
					BxpTable.this.funnelButton.setIcon( BxpTable.this.funnelMinus);
					BxpTable.this.funnelButton.setPressedIcon( BxpTable.this.funnelMinus);
					BxpTable.this.funnelButton.setSelectedIcon( BxpTable.this.funnelMinus);
					BxpTable.this.funnelButton.setRolloverIcon( BxpTable.this.funnelMinus);
					BxpTable.this.filterPanel.setLayout( new FormLayout(FUNNEL_COLUMNS, FUNNEL_ROWS_ON));
					
			    	CellConstraints cc = new CellConstraints(); 
			        BxpTable.this.filterPanel.add( BxpTable.this.kmFilterPanel, cc.xyw( 6, 3, 2));
			        BxpTable.this.filterPanel.add( BxpTable.this.hmFilterPanel, cc.xyw( 8, 3, 3));
			        BxpTable.this.filterPanel.add( BxpTable.this.textFilterPanel, cc.xyw( 11, 3, 3));
				}
				// Marks the coming resize as filter-caused, so resizeSplitPane() leaves the
				// divider alone.
				funnelResize= true;
				BxpTable.this.filterPanel.updateUI();
 
				break;
			// No break: after clearing the text it falls through to ActionTxtSta and rebuilds with
			// the empty filter.
			case ActionTxtClr:
				textFilter.setText("");
			case ActionTxtSta:
				if (!BxpTable.this.isSuppressUpdate()) {
					BxpTable.this.repaint();
				}
				break;
			}
			// Menu item sources fail the cast; the exception is caught and ignored.
			try{
				JRadioButton but= (JRadioButton)e.getSource();
				if( but != null)
					but.setSelected( false);
			}catch(Exception ex){
				// Eintrag war nicht aus ButtonSet
			}
		}
	}
	
	/**
	 * Colors cells: the row number in formula color, record values in recordcol, SUM in formula
	 * color, everything else in the normal font color.
	 */
	class RowRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 8058029095657219261L;

		public RowRenderer() {
			super();
		}

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			
			Component comp = super.getTableCellRendererComponent(table, value,
					isSelected, hasFocus, row, column);
	
			if (column == BxpTableCols.Number.getValue())
				comp.setForeground(BxpTable.formulacol);
			else if (column == BxpTableCols.TM.getValue()
					|| column == BxpTableCols.DST.getValue()
					|| column == BxpTableCols.HM.getValue()
					|| column == BxpTableCols.MaxHM.getValue()
					|| column == BxpTableCols.MaxSPD.getValue()
					|| column == BxpTableCols.AVS.getValue()) {
	
				boolean isRecord = false;
				double fval;
	
				// TM text is converted to seconds. AVS text is cut at its first space and read as
				// number or m:ss. Height columns are read as Integer and the others as Float.
				if (column == BxpTableCols.TM.getValue()) {
					TourEntry tmpT = new TourEntry();
					tmpT.tm = (String) value;
					fval = (double) tmpT.getTmSecValue();
				} else if (column == BxpTableCols.AVS.getValue()) {
					String sval = (String) value;
					String tmpval;
					tmpval = sval.substring(0, sval.indexOf(" "));
					if (tmpval.indexOf(":") > 0) {
						String mmval = tmpval.substring(0, tmpval.indexOf(":"));
						String ssval = tmpval.substring(
								tmpval.indexOf(":") + 1, tmpval.length());
						fval = Double.parseDouble(mmval) + Double.parseDouble(ssval) / 60.0;
					} else
						fval = (double) Double.parseDouble(tmpval);
				} else if (column == BxpTableCols.HM.getValue()
						|| column == BxpTableCols.MaxHM.getValue()) {
					Integer intVal = (Integer) value;
					fval = (double) intVal.doubleValue();
				} else {
					Float floatVal = (Float) value;
					fval = (double) floatVal.doubleValue();
				}
	
				// A record is any value at or above the stored best. For AVS a margin of 0.09
				// applies, downward for speed and upward for pace.
				if (column == BxpTableCols.TM.getValue()
						&& fval >= (double) model.getBestperf().maxTm) {
					isRecord = true;
				} else if (column == BxpTableCols.DST.getValue()) {
					if (fval >= (double) model.getBestperf().kmMax) {
						isRecord = true;
					}
				} else if (column == BxpTableCols.HM.getValue()) {
					if (fval >= (double) model.getBestperf().hmMax)
						isRecord = true;
				} else if (column == BxpTableCols.MaxHM.getValue()
						&& (int) fval >= model.getBestperf().maxMnt) {
					isRecord = true;
				} else if (column == BxpTableCols.MaxSPD.getValue()) {
					if (fval >= (double) model.getBestperf().maxSpeed) {
						isRecord = true;
					}
				} else if (column == BxpTableCols.AVS.getValue()) {
					if (model.getActAVSType() == 0) {
						if (fval >= (double) model.getBestperf().maxAvs-0.09) {
							isRecord = true;
						}
					} else {
						if (fval < (double) model.getBestperf().maxAvs +0.09) {
							isRecord = true;
						}
					}
				}
	
				if (isRecord) {
					comp.setForeground(recordcol);
				} else {
					if (column == BxpTableCols.AVS.getValue())
						comp.setForeground(BxpTable.formulacol);
					else
						comp.setForeground(BxpTable.fontcol);
				}
			} else if (column == BxpTableCols.SUM.getValue()) {
				comp.setForeground(BxpTable.formulacol);
			} else {
				comp.setForeground(BxpTable.fontcol);
			}
	
			// For fonts above 12, each side gets extra padding of the size minus 12. It is laid
			// over the border the superclass call just set, so it does not pile up across renders.
			if (BxpPanel.settings.getDefaultFontSize() > 12) {
				int offs= (settings.getDefaultFontSize() - 12); 
				setBorder(BorderFactory.createCompoundBorder(getBorder(),
						BorderFactory.createEmptyBorder(0, offs, 0, offs)));
			}
	
			return comp;
		}
	
	}

	/**
	 * Only the Area and Equip columns are editable. The declared column classes decide how
	 * TableRowSorter compares values and which default renderer the Attachment column gets.
	 */
	class SpecialEditModel extends DefaultTableModel {
		private static final long serialVersionUID = 92519060456926197L;

		public SpecialEditModel() {
			super();
		}
	
		public boolean isCellEditable(int row, int col) {
			if (col != BxpTableCols.Area.getValue() && 
					col != BxpTableCols.Equip.getValue()) {
				return false;
			}
	
			return true;
		}
	
	    /**
	     * Integer and Float columns sort numerically; every column declared as String, such as TM
	     * and AVS, sorts as text, except Date, which has its own comparator.
	     */
	    public Class<?> getColumnClass(int c) {
	        if( c == BxpTableCols.Number.getValue() ||
	        		c == BxpTableCols.HM.getValue() ||
	        		c == BxpTableCols.MaxHM.getValue() ||
	        		c == BxpTableCols.Key.getValue() ||
	        		c == BxpTableCols.HF.getValue() ||
	        		c == BxpTableCols.Power.getValue() ||
	        		c == BxpTableCols.Cadence.getValue() ) 
	            return Integer.class;
	        else if(c == BxpTableCols.DST.getValue() ||
	        		c == BxpTableCols.MaxSPD.getValue() ) 
	            return Float.class;
	        else if( c == BxpTableCols.Attachment.getValue())
	        	return ImageIcon.class;
	        else
	        	return String.class;
	    }
	}

	/**
	 * Orders day.month.year strings by turning each into year*10000 + month*100 + day, so the year
	 * dominates, then the month, then the day. Strings without three numeric parts fall back to
	 * plain string order.
	 */
	public class DateComparator implements Comparator<String> {
		public DateComparator() {
		}

		public int compare(String o1, String o2) {
			if (o1.endsWith(o2)) {
				return 0;
			} else {
				String[] dtoks1 = o1.split("\\.");
				String[] dtoks2 = o2.split("\\.");
				// Both strings must split into exactly three parts on dots; a non-numeric part is
				// caught and falls back to compareTo.
				if (dtoks1.length == 3 && dtoks2.length == 3) {
					try {
						int dd1 = Integer.parseInt(dtoks1[0]);
						int mm1 = Integer.parseInt(dtoks1[1]);
						int yyyy1 = Integer.parseInt(dtoks1[2]);
						double date1 = (yyyy1 * 10000) + (mm1 * 100) + dd1;
						int dd2 = Integer.parseInt(dtoks2[0]);
						int mm2 = Integer.parseInt(dtoks2[1]);
						int yyyy2 = Integer.parseInt(dtoks2[2]);
						double date2 = (yyyy2 * 10000) + (mm2 * 100) + dd2;
						if (date1 > date2) {
							return 1;
						} else {
							return -1;
						}
					} catch (NumberFormatException e) {
						return o1.compareTo(o2);
					}
				} else {
					return o1.compareTo(o2);
				}
			}
		}
	}

	/**
	 * Forwards table changes to updateEntry() only while userinput is set, which is true outside
	 * repaint().
	 */
	public class MTBTableModelListener implements TableModelListener {
		MTBTableModelListener() {
		}

		public void tableChanged(TableModelEvent e) {

			if (BxpTable.userinput)
				updateEntry();
		}
	}
	
}
