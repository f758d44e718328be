/*
 * Builds a Swing panel that shows one numbered report over the tour log data: a pie, dial, line,
 * bar or scatter chart, a table, a world map, a race or chain wheel calculator, or an entry picker
 * dialog. The constructor prepares shared state (equipment map, model, speed unit type, icons) and
 * calls createReport, which adds the filter combos that suit the report number and then calls
 * update. update clears mainpanel and dispatches on no to one reportN method; each of these builds
 * a filter Hashtable from the sel* fields through the add*Filter helpers and queries the model.
 * ComboAction and ButtonAction change those fields and call update again, so every filter change
 * rebuilds the whole view. userDialog places the panel in its own frame, and static search fields
 * carry the last search inputs from one instance to the next.
 */
package de.dalvatec.core;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.core.ui.HmComboBox;
import de.dalvatec.core.ui.KmComboBox;
import de.dalvatec.core.ui.ModeComboBox;
import de.dalvatec.datamodel.PowerCalc;
import de.dalvatec.datamodel.TourEntry;
import de.dalvatec.datamodel.TourLogsDataChangeEvent;
import de.dalvatec.datamodel.TourLogsDataChangeListener;
import de.dalvatec.datamodel.TourLogsDataModel;
import de.dalvatec.graphic.BarChart;
import de.dalvatec.graphic.LineChart;
import de.dalvatec.graphic.WorldMapPanel;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.ui.BxpProgressBar;
import de.dalvatec.ui.CheckComboRenderer;
import de.dalvatec.ui.CheckComboStore;
import de.dalvatec.ui.InfoBox;
import de.dalvatec.ui.InputField;
import de.dalvatec.ui.UIManager;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.util.Activity;
import de.dalvatec.util.Category;
import de.dalvatec.util.CategoryGroup;
import de.dalvatec.util.EquipData;
import de.dalvatec.util.LinkLabel;
import de.dalvatec.util.RitzelRechner;
import de.dalvatec.util.Trace;
import de.dalvatec.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.plot.dial.DialBackground;
import org.jfree.chart.plot.dial.DialCap;
import org.jfree.chart.plot.dial.DialPlot;
import org.jfree.chart.plot.dial.DialPointer;
import org.jfree.chart.plot.dial.DialTextAnnotation;
import org.jfree.chart.plot.dial.StandardDialFrame;
import org.jfree.chart.plot.dial.StandardDialScale;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.DefaultValueDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.GradientPaintTransformType;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.StandardGradientPaintTransformer;
import org.jfree.util.Rotation;

/**
 * The listener interface is implemented, but valueChanged only traces, so a report changes only
 * when its own combos or buttons call update.
 */
public class Report extends BxpPanel implements TourLogsDataChangeListener
{
	private static final long serialVersionUID = 3702010164333067690L;
    /**
     * Owner component for the error and info dialogs and for the top 50 progress bar; it is also
     * handed to the run-best report that the race planner opens.
     */
    private Component parent;
    /**
     * Equipment data keyed by exact equipment name, filled once in the constructor; PowerCalc
     * receives the entry looked up with each result row's equipment value, and a name not in the
     * map yields null from the lookup.
     */
    private Hashtable<String, EquipData> equips;

    /**
     * Static, so each constructed Report assigns it again for all instances; every label, image
     * and every comparison against a bundle string goes through it.
     */
    private static Localizer local;

    // static marker for search
    private static String searchName = "";
    /**
     * These static fields, with searchName, outlive a single Report: SearchThread.done copies the
     * search form inputs into them, and report13 writes them back into the widgets whenever the
     * form is rebuilt, including in a newly opened window; searchKm and searchHm hold combo
     * indexes, not kilometre or metre values.
     */
    private static boolean searchExt = false;
    private static int searchKm = 0;
    private static int searchHm = 0;
    /**
     * Gate for createRechercheTable: rows are queried only while it is true. SearchThread sets it
     * just before its own table build and clears it in done, so the first table of an instance and
     * any other build stay empty.
     */
    private static boolean searchPressed = false;

    // static marker for color
    static Color fontcol = Color.BLACK;
    /**
     * fontcol and backcol are overwritten by report6 with the table's default foreground and
     * background and then used by ActYearRenderer for cells it does not highlight; being static,
     * they are shared by every instance.
     */
    static Color recordcol = Color.RED;
    static Color formulacol = Color.BLUE;
    static Color backcol = Color.WHITE;

    /**
     * Toggle for the world map report, flipped between 0 and 1 by the more button: 0 shows the
     * first map panel with the 'more' text, 1 the second map panel with the 'back' text.
     */
    private int moreThanWorld = 0;
    // actual filtering values
    private String selYear = "";
    /**
     * Holds the visible text of the value combo, not a key: the reports compare it with localized
     * bundle strings, so the constructor and createValueCombo replace this initial literal with
     * the localized DST label.
     */
    private String selValue = "DST";
    /**
     * For selYear, selArea, selEquipment and selActivity an empty string means no restriction, and
     * the matching add*Filter helper then leaves its key out of the filter; the combos map their
     * 'all' entries to empty.
     */
    private String selArea = "";
    private String selEquipment = "";
    private String selActivity = "";
    /**
     * Profile value of the row last clicked in the selection dialog; selectEntryDialog resets it
     * to empty before showing the table, and getSelectedEntry reads it back.
     */
    private String selEntry = "";
    /**
     * Preferred size shared by every filter combo; the constructor raises the height from 20 to 24
     * when the panel is touch optimized.
     */
    private Dimension comboDim = new Dimension(130, 20);

    // actual report marker
    private int no = 0;
    /**
     * 0 means speed shown as km/h, any other value min/km; it starts from the model's current
     * activity and changes with the activity combo. The unnumbered no field above holds the report
     * number that update switches on.
     */
    private int avsType = 0;

    // combobox names
    private final String COMBO_YEARS = "Years";
    /**
     * ComboAction identifies the source combo by its component name, so each combo must receive
     * one of these names; the equipment filter and report15's calculator combo share COMBO_BIKES
     * and are told apart by whether ritzelRechner is set.
     */
    private final String COMBO_VALUE = "Value";
    private final String COMBO_AREA = "Area";
    private final String COMBO_ACTIV = "Activ";
    private final String COMBO_BIKES = "Bikes";
    private final String COMBO_CATEG = "Categories";
    private final String COMBO_FAVOR = "Favorites";

    // pie window size
    private final int PIE_WIN_W = 300;
    /**
     * Preferred width and height of each pie or dial chart panel; the legend columns are laid out
     * around it in a BorderLayout.
     */
    private final int PIE_WIN_H = 300;

    // pie legend entries per column
    private final int LEGEND_SIZE = 12;
    /**
     * The LEGEND_SIZE above caps one legend column: in report1 entries 1 to 12 go east, 13 to 24
     * west and the rest south, while the activity and category pies drop entries after 24.
     * FONT_OFFS is passed to each race planner input field.
     */
    private final int FONT_OFFS = -2;

    // pie legend column width
    private final int DIM_X = 120;

    // search input
    private InputField recherche = new InputField(12);
    /**
     * When checked and a name term is given, the search appends the profileDesc, textDesc and
     * gpsDesc texts to the tour name before matching the terms.
     */
    private JCheckBox rechercheExt;
    /**
     * Shows the process icon while a search runs and the blank EmptyIcon otherwise, so the label
     * keeps its place in the search form.
     */
    private JLabel rechercheProcess = new JLabel(" ");
    private JButton activateSearch;
    private JButton exitButton;
    /**
     * Gets no listener here; each table build in report3, report6 and createRechercheTable
     * attaches one that opens the selected row through rowSelected.
     */
    private JButton gotoButton;
    private JButton moreButton;
    /**
     * empty and process are swapped on rechercheProcess by SearchThread: process while the query
     * runs, empty once done.
     */
    private Icon empty;
    private Icon process;

    // store race panel values
    private JComboBox raceDst = new JComboBox();
    /**
     * The race planner inputs are fields so their text survives the rebuild each planner button
     * triggers; report14 reads, clamps or resets them and then puts the same components into its
     * freshly built layout.
     */
    private InputField raceAV1mm = new InputField("0", 2, FONT_OFFS, 1);
    private InputField raceAV1ss = new InputField("0", 2, FONT_OFFS, 1);
    private InputField raceAV2 = new InputField("0", 5, FONT_OFFS, 2);
    private InputField raceTMhh = new InputField("0", 2, FONT_OFFS, 1);
    private InputField raceTMmm = new InputField("0", 2, FONT_OFFS, 1);
    private InputField raceTMss = new InputField("0", 2, FONT_OFFS, 1);
    private InputField raceTMhh2 = new InputField("0", 2, FONT_OFFS, 1);
    private InputField raceTMmm2 = new InputField("0", 2, FONT_OFFS, 1);
    private InputField raceTMss2 = new InputField("0", 2, FONT_OFFS, 1);

    // search values
    private KmComboBox kmFilter;
    /**
     * Threshold combos for the search; createRechercheTable parses their selected items as
     * integers, and SearchThread stores their indexes in the static search fields.
     */
    private HmComboBox hmFilter;

    // outer panel
    private JPanel mainpanel;
    /**
     * Built once in createReport and re-added to mainpanel by update on every rebuild, so the
     * filter combos and their current selections persist while everything else is rebuilt.
     */
    private JPanel combopanel = new JPanel();
    /**
     * Created by userDialog; the exit button's listener disposes it, so that button works only
     * once userDialog has run.
     */
    private JFrame reportFrame;
    /**
     * Table of the current tabular report; report13 reuses it whenever it is not null, and
     * SearchThread replaces it with a table built from the query.
     */
    private JTable reportTable;
    /**
     * Backing model of reportTable; rowSelected and SearchThread read the tour key from it by
     * model column index, which stays valid even when that column is removed from the view.
     */
    private NoEditModel reportModel;
    /**
     * Set only by report15; while it is not null, ComboAction's COMBO_BIKES branch reloads the
     * calculator for the chosen equipment and returns without rebuilding.
     */
    private RitzelRechner ritzelRechner;
    private JComboBox ritzelCombo;
    /**
     * Starts as an empty combo and is replaced by createCategoryCombo when the report has a
     * category row; with no items addCategoryFilter puts an empty category list and report17's
     * check loop skips nothing.
     */
    private JComboBox category = new JComboBox();
    /**
     * Editable list of saved category groups, filled only for the category pie; its editor text is
     * the name used when saving a favorite.
     */
    private JComboBox favorites = new JComboBox();

    // run distances in km
    private final double Run5km = 5.0;
    /**
     * Distances in km: the race planner offers them in raceDst, and report12 and report22 use the
     * 5, 10, half marathon, marathon and 80 km values as minimum distances for their best runs.
     */
    private final double Run5miles = 5.6;
    private final double Run10km = 10.0;
    private final double RunMarathon = 42.195;
    private final double RunMaraHalf = 21.0975;
    private final double RunUltra = 80.0;

    // categories
    private Vector<CategoryGroup> categorySettings;
    /**
     * First entry of the favorites combo; saving a favorite under this name is refused with an
     * error dialog.
     */
    private final String DefaultName = "Default";

    /**
     * Color of the chart background in the report panel
     */
    private Color reportColor = new Color(110, 110, 110);

    /**
     * Size of the report charts
     */
    private final Dimension reportGraphicSize = new Dimension(680, 300);


    /**
     * The backing model.
     */
    private TourLogsDataModel model = null;

    /**
     * The report numbers
     */
    private static final int RepEquipDia = 1; // DST 1 Year (all) per Bike
    /**
     * update maps these numbers to methods by a switch: up to RepChainwheel the numbers match the
     * method names, from RepTempDia on they differ (RepTempDia runs report16, RepScatterDia
     * report23), and RepSelect opens selectEntryDialog instead of a report.
     */
    private static final int RepWorkouts = 2; // DST 1 Year (all) per area
    private static final int RepPowerTab = 3; // power table
    private static final int RepPowerDia = 4; // power time dia
    private static final int RepAVSDia = 5; // AVS time dia 1 Year (one)
    private static final int RepTop50 = 6; // top 50
    private static final int RepForecast = 7; // Forecast from actual FitnessData
    private static final int RepHRDia = 8; // HRM max. average
    private static final int RepHRTab = 9; // heart rate table
    private static final int RepCCDia = 10; // cadence dia
    private static final int RepActDia = 11; // Activity pie 1 Year (all)
    private static final int RepRunBestTab = 12; // run stat table 1 Year (all)
    private static final int RepSearch = 13; // table with all TourEntry for year and activity
    private static final int RepRunPlanner = 14; // run stat calc
    private static final int RepChainwheel = 15; // chain wheel calc
    private static final int RepTempDia = 17; // temp time dia 1 Year (one)
    private static final int RepCatDia = 18; // category pie 1 Year (all)
    private static final int RepSelect = 19; // entry selection dialog
    private static final int RepWeightDia = 20; // weight time dia 1 Year (one)
    private static final int RepMinHRDia = 21; // recovery pulse per tours dia
    private static final int RepWorldDia = 22; // Way per tours world dia
    private static final int RepAVSHRDia = 23; // compare average speed and Heartrate
    private static final int RepRunBestDia = 24; // run stat dia 1 Year (all)
    private static final int RepScatterDia = 25; // show km/hm as Scatter dia

    // button numbers
    private static final int ButRecherche = 1;
    /**
     * Action codes for ButtonAction's switch; their values only need to differ from each other,
     * while a date-constructed ButtonAction reuses its number field for a tour key.
     */
    private static final int ButReset = 2;
    private static final int ButRaceAV1 = 3;
    private static final int ButRaceAV2 = 4;
    private static final int ButRaceTM = 5;
    private static final int ButChainHelp = 6;
    private static final int ButChainSave = 7;
    private static final int ButRace10 = 8;
    private static final int ButCall12 = 9;
    private static final int ButGoto = 10;
    private static final int ButMore = 11;
    private static final int ButSaveFav = 12;
    private static final int ButDelFav = 13;

    /**
     * Constructor to create a report view with a specific <code>TourLogsDataModel</code>.
     * @param parentComp parent component
     * @param mdl TourLogsDataModel
     * @param repNo report number
     * @param argSettings settings object
     */
	public Report(Component parentComp, TourLogsDataModel mdl, int repNo, Settings argSettings)
    {
		// settings and touchOptimized are not declared in this class but inherited; super receives
		// the settings before the fields are used.
		super("Report", argSettings);

		if(touchOptimized)
		{
			comboDim = new Dimension(130, 24);
		}

		this.parent = parentComp;
   		local = Settings.getLocal();

   		equips= new Hashtable<String, EquipData>();

   		reportColor = settings.getDiagramBgColor();

   		kmFilter = new KmComboBox();
   		hmFilter = new HmComboBox();

        // The marathon distance comes first and is preselected; the combo is editable so any
        // distance can be typed, and report14 parses the selected text as a number.
        raceDst.addItem(String.valueOf(RunMarathon));
        raceDst.addItem(String.valueOf(RunMaraHalf));
        raceDst.addItem(String.valueOf(Run10km));
        raceDst.addItem(String.valueOf(Run5miles));
        raceDst.addItem(String.valueOf(Run5km));
        raceDst.setSelectedIndex(0);
        raceDst.setEditable(true);

   		rechercheExt = new JCheckBox(local.getBundleStr("reportRechercheExt"));
   		// Reset on each construction so the first search table this instance builds in report13 is
   		// empty.
   		searchPressed = false;
   		// Must equal the localized DST label, because the pie reports choose their value by
   		// comparing selValue with bundle strings.
   		selValue = local.getBundleStr("diagramLabelDST");

   		// Indexes the configured equipments by exact name; if two entries share a name, the later
   		// one replaces the earlier in the map.
   		Iterator<EquipData> it = settings.getEquipments().iterator();
   		while (it.hasNext ()) {
   	        EquipData equip = (EquipData)it.next();
   	        String actName=equip.getName();
   	        equips.put(actName, equip);
   	    }

   		// The model must be in place before avsType is read from it and before createReport builds
   		// the first report, which queries it.
   		setModel(mdl);

   		// get activity value
   		avsType = model.getActAVSType();

   		// The empty icon is set on the process label right away so the search form reserves its
   		// space before any search.
   		empty = new EmptyIcon();
   		process = new ImageIcon(local.getImageURL("process-small"));
   		rechercheProcess.setIcon(empty);

   		// Runs last, because building the report needs the equipment map, model, unit type and
   		// icons prepared above.
   		createReport(repNo);
    }

    /**
     * Report main container.
     * @param repNo report number
     */
    private void createReport(int repNo) {

    	setLayout(new BorderLayout());

        mainpanel = new JPanel();
 	    mainpanel.setLayout(new BoxLayout(mainpanel, BoxLayout.Y_AXIS));

        // The exit button disposes reportFrame, which userDialog creates; the panel must be shown
        // through userDialog for it to work.
        this.exitButton = new JButton(new ImageIcon(local.getImageURL("application-exit-large")));
        this.exitButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent actionEvent) {
           		reportFrame.dispose();
            }
        });

        this.gotoButton = new JButton(new ImageIcon(local.getImageURL("redo-large")));
        this.moreButton = new JButton("...");
        this.moreButton.addActionListener(new ButtonAction(ButMore));

        // no has to be set before the combo selection below and before update, since both branch
        // on it.
        this.no = repNo;

        combopanel.setLayout(new BoxLayout(combopanel, BoxLayout.Y_AXIS));

   		// Combo rows are added in a fixed order: year, value mode, area, activity, category,
   		// equipment, favorites. Each creator also sets the sel* field the report reads, so every
   		// combo exists before update runs, and the favorites row comes after the category row
   		// because it reads the category combo.
   		if(no!=RepForecast && no!=RepHRTab && no!=RepRunPlanner && no!=RepChainwheel)
           	combopanel.add(createFilterCombo(1, repNo));
   		// The value mode row (distance, hm, time, count) exists only for the three pie reports,
   		// which read selValue.
   		if(no==RepEquipDia || no==RepActDia || no==RepCatDia)
           	combopanel.add(createFilterCombo(2, repNo));
   		// The area filter appears only for the per-tour charts and tables that call addAreaFilter.
   		if(no==RepPowerDia || no==RepPowerTab
   		   || no==RepAVSDia || no==RepHRDia
   		   || no==RepCCDia || no==RepRunBestTab
   		   || no==RepMinHRDia || no==RepWorldDia
   		   || no==RepAVSHRDia || no==RepRunBestDia
   		   || no==RepScatterDia)
           	combopanel.add(createFilterCombo(3, repNo));
    	// The activity row is left out for the forecast, the activity pie (which has one slice per
    	// activity), the run planner, the chain wheel calculator and the weight chart.
    	if(no!=RepForecast && no!=RepActDia && no!=RepRunPlanner
    	   && no!=RepChainwheel && no!=RepWeightDia)
           	combopanel.add(createFilterCombo(4, repNo));
    	// The category row is left out for reports that read no category selection; the weight
    	// chart uses all categories through addNonSelectableCategoryFilter instead.
    	if(no!=RepForecast && no!=RepRunPlanner
    	   && no!=RepChainwheel && no!=RepWeightDia)
           	combopanel.add(createFilterCombo(5, repNo));
    	// The equipment row is added only for reports that call addEquipmentFilter or, like
    	// report1, read selEquipment directly.
    	if(no==RepEquipDia || no==RepTop50
    	   || no==RepCatDia || no==RepWorkouts
    	   || no==RepPowerTab || no==RepPowerDia
    	   || no==RepAVSDia || no==RepCCDia
    	   || no==RepHRDia || no==RepRunBestTab
       	   || no==RepMinHRDia || no==RepWorldDia
       	   || no==RepAVSHRDia || no==RepRunBestDia
    	   || no==RepScatterDia)
           	combopanel.add(createFilterCombo(6, repNo));
    	if(no==RepCatDia)
           	combopanel.add(createFilterCombo(7, repNo));

    	// First build of the view, using the initial filter values that the combo creators have
    	// just set.
    	update();

        add(mainpanel, BorderLayout.CENTER);
        add(new JLabel(" ") , BorderLayout.EAST);
        add(new JLabel(" ") , BorderLayout.WEST);

        // Five-cell bottom row: the table reports put exit left and goto right, the world map puts
        // its more toggle right, and every other report centers the exit button.
        JPanel south = new JPanel();
        south.setLayout(new GridLayout(1,5));

        if(no==RepPowerTab || no==RepTop50 || no==RepSearch)
        {
            south.add(exitButton);
            south.add(new JLabel());
            south.add(new JLabel());
            south.add(new JLabel());
            south.add(gotoButton);
        }
        else if(no==RepWorldDia)
        {
            south.add(exitButton);
            south.add(new JLabel());
            south.add(new JLabel());
            south.add(new JLabel());
            south.add(moreButton);
        }
        else
        {
            south.add(new JLabel());
            south.add(new JLabel());
            south.add(exitButton);
            south.add(new JLabel());
            south.add(new JLabel());
        }
        add(south, BorderLayout.SOUTH);
    }

    /**
     * Returns filter combo boxes with label on left side
     * @param what Filter identifier
     * @param repNo report number
     * @return JPanel with combo
     */
    private JPanel createFilterCombo(int what, int repNo)
    {
        // Each filter row is a one-by-three grid: the label, the combo (or the favorites panel),
        // and a spacer label added after the switch.
        JPanel textcombo = new JPanel();
        textcombo.setLayout(new GridLayout(1, 3));

		switch(what)
		{
		   case 1: // year
		       textcombo.add(new JLabel(local.getBundleStr("reportYear")));
		       textcombo.add(createYearCombo(repNo));
		       break;

		   case 2: // value mode
		       textcombo.add(new JLabel(local.getBundleStr("reportMode")));
		       textcombo.add(createValueCombo(repNo));
		       break;

		   case 3: // area
		       textcombo.add(new JLabel(local.getBundleStr("reportArea")));
		       textcombo.add(createAreaCombo());
		       break;

		   case 4: // activity
		       textcombo.add(new JLabel(local.getBundleStr("reportActivity")));
		       textcombo.add(createActivityCombo());
		       break;

		   case 5: // category
		       textcombo.add(new JLabel(local.getBundleStr("reportCategory")));
		       textcombo.add(createCategoryCombo());
		       break;

		   case 6: // equipment
		       textcombo.add(new JLabel(local.getBundleStr("reportEquipment")));
		       textcombo.add(createEquipmentCombo());
		       break;

		   case 7: // favorites
		       // Builds the favorites row: an editable combo led by Default and followed by the
		       // saved category group names, plus save and delete buttons. The ComboAction is
		       // attached after setSelectedIndex(0), so that initial selection triggers no
		       // rebuild.
		       JPanel favoritesPanel = new JPanel();
		       favoritesPanel.setLayout(new GridLayout(1, 3));

		       favorites.setName(COMBO_FAVOR);
		       favorites.setEditable(true);
		       favorites.addItem(DefaultName);
		       categorySettings = settings.getCategorySettings();
		       for(int c=0; c < categorySettings.size(); c++)
		    	   favorites.addItem(((CategoryGroup)categorySettings.elementAt(c)).getName());

		       JRadioButton saveSettingsButton = Utils.createRadioButton(local.getImageString("save-file-small"), "diagramSaveTooltip", new ButtonAction(ButSaveFav));
		       JRadioButton deleteSettingsButton = Utils.createRadioButton(local.getImageString("delete-file-small"), "diagramDeleteTooltip", new ButtonAction(ButDelFav));
		       textcombo.add(new JLabel(local.getBundleStr("diagramFavorites")+" ("+local.getBundleStr("settings.CategoryTab.title")+"): "));
		       favoritesPanel.add(favorites);
		       JPanel buttonPanel = new JPanel();
		       buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		       buttonPanel.add(new JLabel(" "));
		       buttonPanel.add(saveSettingsButton);
		       buttonPanel.add(new JLabel(" "));
		       buttonPanel.add(deleteSettingsButton);

		       favoritesPanel.add(buttonPanel);
		       favorites.setSelectedIndex(0);
		       favorites.addActionListener(new ComboAction());

		       // add focus listener to favorites combo box
		       Component [] components = favorites.getComponents();
		       // focusListener is not declared in this class; it is attached to the text field the
		       // editable combo uses as its editor, found among the combo's child components.
		       for(int j=0; j < components.length; j++)
		       {
		    	   if(components[j] instanceof JTextField)
		    	   {
		    		   JTextField tf = (JTextField) components[j];
		    		   tf.addFocusListener(focusListener);
		    	   }
		       }
		       textcombo.add(favoritesPanel);
		       break;

		   default:
		}
		textcombo.add(new JLabel("   "));
        return textcombo;
    }

    /**
     * Only writes a trace entry and exit; the report is not rebuilt when the model reports a
     * change.
     */
    public void valueChanged(TourLogsDataChangeEvent e)
    {
    	int traceEntry = Trace.entry(2,"BxpTable.valueChanged()",
    	                              "");
    	Trace.exit(traceEntry);
    }

    /**
     * Set the <code>TourLogsDataModel</code> for the report.
     */
   	protected void setModel(TourLogsDataModel newModel) {
   		int traceEntry = Trace.entry(2,"Report.setModel()",
   	      	                          "");
   	    model = newModel;
   	    Trace.exit(traceEntry);
    }

    /**
     * Get the backing <code>TourLogsDataModel</code> for the table.
     */
   	protected TourLogsDataModel getModel() {
    	return model;
    }

    /**
     * main update method
     */
    public void update()
    {
        int traceEntry = Trace.entry(2,"Report.update()",
                                      "");

        // Clears everything so the chosen report can rebuild from scratch; combopanel is put back
        // above it only when it holds combos, between spacer labels.
        mainpanel.removeAll();

        if(combopanel.getComponentCount()>0)
        {
           	mainpanel.add(new JLabel("  "));
           	mainpanel.add(combopanel);
           	mainpanel.add(new JLabel("  "));
        }
        // Dispatch on the report number; a number without a case leaves only the combo panel in
        // the view.
        switch (no)
        {
           	case RepEquipDia:
           		report1();
           		break;
           	case RepWorkouts:
           		report2();
           		break;
        	case RepPowerTab:
        		report3();
        		break;
           	case RepPowerDia:
           		report4();
           		break;
           	case RepAVSDia:
           		report5();
           		break;
           	case RepTop50:
           		report6();
           		break;
           	case RepForecast:
           		report7();
           		break;
           	case RepHRDia:
           		report8();
           		break;
           	case RepHRTab:
           		report9();
           		break;
           	case RepCCDia:
           		report10();
           		break;
           	case RepActDia:
           		report11();
           		break;
           	case RepRunBestTab:
           		report12();
           		break;
           	case RepSearch:
           		report13();
           		break;
           	case RepRunPlanner:
           		report14();
           		break;
           	case RepChainwheel:
           		report15();
           		break;
           	case RepTempDia:
           		report16();
           		break;
           	case RepCatDia:
           		report17();
           		break;
           	case RepSelect:
           		selectEntryDialog();
           		break;
           	case RepWeightDia:
           		report18();
           		break;
           	case RepMinHRDia:
           		report19();
           		break;
           	case RepWorldDia:
           		report20();
           		break;
           	case RepAVSHRDia:
           		report21();
           		break;
           	case RepRunBestDia:
           		report22();
           		break;
           	case RepScatterDia:
           		report23();
           		break;
        }
        Trace.exit(traceEntry);
    }

    /**
     * Report 1
     */
    public void report1()
    {
    	// Parallel vectors indexed like equipsVec: display names, activities and initial
    	// distances. equipCol gets one color per shown slice and equipVal one avs value per shown
    	// slice in avs mode.
    	Vector<String> equipsVec= new Vector<String>();
    	Vector<Integer> equipsInitDst= new Vector<Integer>();
    	Vector<String> equipsAct= new Vector<String>();
    	Vector<Color> equipCol= new Vector<Color>();
    	Vector<Double> equipVal= new Vector<Double>();
        DefaultPieDataset dataset = new DefaultPieDataset();

        JPanel legend1 = new JPanel();
   	    legend1.setLayout(new BoxLayout(legend1, BoxLayout.Y_AXIS));
        JPanel legend2 = new JPanel();
   	    legend2.setLayout(new BoxLayout(legend2, BoxLayout.Y_AXIS));
        JPanel legend3 = new JPanel();
   	    legend3.setLayout(new BoxLayout(legend3, BoxLayout.Y_AXIS));

        // create configured equip name vector
   	    if(selEquipment.equals(local.getBundleStr("reportAllEquipments")))
   	        selEquipment = "";

   		// The all-equipments label from the equipment combo was mapped to empty just above,
   		// meaning no equipment filter. With a single equipment chosen every equipment is listed
   		// under its own name; otherwise under settings.getName, so equipments giving the same name
   		// merge into one slice that keeps the first one's activity and initial distance.
   		Iterator<EquipData> it = settings.getEquipments().iterator();
   		while (it.hasNext())
   		{
   			EquipData equip = (EquipData)it.next();
   			String actName;
   			if(selEquipment.length() > 0)
   				actName = equip.getName();
   			else
   	   			actName = settings.getName(equip.getName());
   			if(!equipsVec.contains(actName))
   			{
   	   			equipsVec.add(actName);
   	   			equipsAct.add(equip.getActivity());
   	   			equipsInitDst.add(new Integer(equip.getInitDst()));
   			}
   		}

   		// With no equipment configured only this error title is shown; the chart section further
   		// down is skipped.
   		if(equipsVec.size() == 0)
   			mainpanel.add(createTitle(local.getBundleStr("errorNoEquip")));

   		// get values from model
   	    int legendCnt= 1;
   	    int colIdx = 0;
   	    // colIdx follows the palette per equipment; a slice skipped for another activity
   	    // decrements it, so the increment at the end of the loop cancels and the skipped equipment
   	    // uses no color.
   	    for(int i=0; i < equipsVec.size(); i++)
   	    {
   	    	String equipment = (String)equipsVec.elementAt(i);
   	        boolean skipEquip = false;

   	        // activity selection
   	        if(selActivity.length() > 0)
   	        {
   	        	if(!selActivity.equals((String)equipsAct.elementAt(i)))
   	        	{
   	   	        	colIdx--;
   	        		skipEquip = true;
   	        	}
			}
   	        if(!skipEquip)
   	        {
   	        	double dst= 0;
   	        	double time= 0;
   	        	int hm= 0;
   	        	int num= 0;
   	        	double avgAVS= 0;

   	        	// Filter for one slice: the shared selections plus equipmentRealname;
   	        	// equipmentActivity is true only when a single equipment is chosen in the combo.
   	        	Hashtable<String, String> filter = new Hashtable<String, String>();
   	        	addCategoryFilter(filter);
   	        	addActivityFilter(filter);
   	        	addYearFilter(filter);
   	       		addEquipmentFilter(filter);
   	       		filter.put("equipmentRealname", (String)equipment);
   	       		if(selEquipment.length() > 0)
   	       			filter.put("equipmentActivity", "true");
   	       		else
   	       			filter.put("equipmentActivity", "false");
   	        	// A null summary leaves the slice out entirely, but colIdx still advances at the
   	        	// loop end.
   	        	Hashtable<String, Object> result = model.getUnitSummary(filter);
   	        	if(result != null)
   	        	{
   	 	        	dst = ((Double)result.get("dst")).doubleValue();
   	 	        	hm = ((Integer)result.get("hm")).intValue();
   	 	        	time = ((Double)result.get("time")).doubleValue();
   	 	        	avgAVS = ((Double)result.get("avgAVS")).doubleValue();
   	 	        	num = ((Integer)result.get("num")).intValue();

   	   	        	// The equipment's initial distance is added only to the all-years total, never
   	   	        	// to a single year.
   	   	        	if(selYear.length() == 0)
   	   	        		dst += equipsInitDst.elementAt(i).intValue();

   	   	        	// get actual color
   	   	        	Color actCol = (Color)settings.getColors().elementAt(colIdx);

   			        String legendDesc = "<html><body><b>"+equipment+"</b><br><small>";

   	   				// The slice value follows the mode text: the DST, HM and TM labels pick
   	   				// distance, hm and time, and any other text, such as the count entry, picks
   	   				// the number of tours.
   	   				if(selValue.equals(local.getBundleStr("diagramLabelDST")))
   	   					dataset.setValue(equipment, dst);
   	   				else if(selValue.equals(local.getBundleStr("diagramLabelHM")))
   	   					dataset.setValue(equipment, hm);
   	   				else if(selValue.equals(local.getBundleStr("diagramLabelTM")))
   	   					dataset.setValue(equipment, time);
   	   				else
   	   	   				dataset.setValue(equipment, num);

   	   				equipCol.add(actCol);
   	   				// The summary's avgAVS is divided by the tour count: 75 over 3 tours gives 25.
   	   				// With num 0 it stays as returned.
   	   				if(num>0)
   	   	 	        	avgAVS = avgAVS / num;
   	   				// equipVal is filled only when the mode text is the literal AVS; the dial
   	   				// below is built from it.
   	   				if(selValue.equals("AVS"))
   	   					equipVal.add(new Double(avgAVS));
   			        legendDesc += formatDouble(dst)+"&nbsp;km&nbsp;&nbsp;";
   			        legendDesc += String.valueOf(hm)+"&nbsp;hm&nbsp;&nbsp;";
   			        legendDesc += "\u00f8&nbsp;"+formatDouble(avgAVS)+"&nbsp;";
   			        if(avsType == 0)
   			        	legendDesc += "km/h";
   			        else
   			        	legendDesc += "min/km";
   			        legendDesc += "<br>&nbsp;</small></body></html>";

   			        // Spreads legend entries over three columns: with 30 shown slices, entries 1
   			        // to 12 go east of the chart, 13 to 24 west and 25 to 30 below it.
   			        if(legendCnt <= LEGEND_SIZE)
   			        {
   	  			        legend1.add(UIUtils.createLegendEntry(actCol, legendDesc, 11));
   			        }
   			        else if(legendCnt > LEGEND_SIZE && legendCnt <= LEGEND_SIZE*2)
   			        {
   	  			        legend2.add(UIUtils.createLegendEntry(actCol, legendDesc, 11));
   			        }
   			        else
   			        {
   	  			        legend3.add(UIUtils.createLegendEntry(actCol, legendDesc, 11));
   			        }
   			        legendCnt++;
   	        	}
   	        }
            // The color index wraps around the settings palette, so with more equipments than
            // colors the palette repeats from the start.
            colIdx++;
			if(colIdx >= settings.getColors().size())
				colIdx = 0;
		}

   	    if(equipsVec.size() > 0)
   	    {
   	    	JFreeChart chart;

   	    	// The dial replaces the pie when avs mode produced values: each equipment gets its own
   	    	// dataset, scale and pin pointer drawn in its slice color, all sharing one frame,
   	    	// background, unit label and center cap.
   	    	if(selValue.equals("AVS") && equipVal.size() > 0)
   	    	{
   	            DialPlot dialplot = new DialPlot();
   	            dialplot.setView(0.0D, 0.0D, 1.0D, 1D);

// Frame
   	            StandardDialFrame standarddialframe = new StandardDialFrame();
   	            standarddialframe.setBackgroundPaint(Color.lightGray);
   	            standarddialframe.setForegroundPaint(Color.darkGray);
   	            dialplot.setDialFrame(standarddialframe);

// Background
   	            GradientPaint gradientpaint = new GradientPaint(new Point(), new Color(255, 255, 255), new Point(),
   	                                             new Color(170, 170, 220));
   	            DialBackground dialbackground = new DialBackground(gradientpaint);
   	            dialbackground.setGradientPaintTransformer(new StandardGradientPaintTransformer(GradientPaintTransformType.VERTICAL));
   	            dialplot.setBackground(dialbackground);

// Unit
   	            String legend = "km/h";
   	            if(avsType != 0)
   	            	legend = "min/km";
   	            DialTextAnnotation dialtextannotation = new DialTextAnnotation(legend);
   	            dialtextannotation.setFont(new Font("Dialog", 1, 14));
   	            dialtextannotation.setRadius(0.69999999999999996D);
   	            dialplot.addLayer(dialtextannotation);

// Datasets
   	            for(int i=0; i < equipVal.size(); i++)
   	            {
// Dataset
	   	            DefaultValueDataset datasetAVS = new DefaultValueDataset(((Double)equipVal.elementAt(i)).doubleValue());
	   	            dialplot.setDataset(i, datasetAVS);
	   	            System.out.println(i+": "+((Double)equipVal.elementAt(i)).doubleValue());
// Scale
	   	            StandardDialScale standarddialscale = new StandardDialScale(0D, 50D, -120D, -300D, 5D, 4);
	   	            standarddialscale.setTickRadius(0.88D);
	   	            standarddialscale.setTickLabelOffset(0.14999999999999999D);
	   	            standarddialscale.setTickLabelFont(new Font("Dialog", 0, 14));
	   	            dialplot.addScale(i, standarddialscale);
// Pointer
   	                DialPointer.Pin pin = new DialPointer.Pin(i);
   		            pin.setRadius(.66);
   		            pin.setPaint((Color)equipCol.elementAt(i));
   		            dialplot.addPointer(pin);
   	            }
   	            dialplot.mapDatasetToScale(1, 1);

// Cap
   	            DialCap dialcap = new DialCap();
   	            dialcap.setRadius(0.04000000000000001D);
   	            dialplot.setCap(dialcap);

                chart = new JFreeChart(local.getBundleStr("view.avs"), JFreeChart.DEFAULT_TITLE_FONT, dialplot, false);

                ChartPanel chartPanel = new ChartPanel(chart);
                chartPanel.setPreferredSize(new Dimension(PIE_WIN_W-40, 200));
            }
    	    else
    	    {
                // 3D pie without title, legend or section labels; the legend columns built above
                // describe the slices instead, and the plot background comes from settings.
                chart = ChartFactory.createPieChart3D(
                                null,   // no title used
                                dataset,                // data
                                false,                  // no legend
                                true,                   // tool tips
                                false                   // no URLs
                                );
                chart.setAntiAlias(true);
                chart.setTextAntiAlias(true);
                PiePlot3D plot = (PiePlot3D) chart.getPlot();
                plot.setBackgroundPaint(settings.getDiagramBgColor());
                plot.setCircular(true, true);
                plot.setSectionOutlinesVisible(false);
                plot.setNoDataMessage("No data available");
                plot.setOutlineVisible(false);
                plot.setDirection(Rotation.ANTICLOCKWISE);
                plot.setLabelGenerator(null);
                plot.setStartAngle(0D);
                plot.setInsets(RectangleInsets.ZERO_INSETS);
                plot.setDarkerSides(true);
                plot.setForegroundAlpha(0.75f);

                // Section colors are matched by position: dataset keys and equipCol are appended
                // in the same loop and each equipment name occurs once, so key i gets color i.
                for(int i=0; i < dataset.getKeys().size(); i++)
                {
   			        plot.setSectionPaint((String) dataset.getKey(i), (Color)equipCol.elementAt(i));
                }
    	    }
            JPanel app = new ChartPanel(chart);
            app.setPreferredSize(new Dimension(PIE_WIN_W, PIE_WIN_H));

   	        JPanel piegraph = new JPanel();
   	        piegraph.setLayout(new BorderLayout(0, 5));
   	        piegraph.add(app, BorderLayout.CENTER);
   	        piegraph.add(legend1, BorderLayout.EAST);
   	        piegraph.add(legend2, BorderLayout.WEST);
   	        piegraph.add(legend3, BorderLayout.SOUTH);
   	        String ext= "";
   			// The title suffix names the unit of the chosen mode: km, m or h; the count mode gets
   			// no suffix.
   			if(selValue.equals(local.getBundleStr("diagramLabelDST")))
   	   			ext = " [km] ";
   			else if(selValue.equals(local.getBundleStr("diagramLabelHM")))
   	   			ext = " [m] ";
   			else if(selValue.equals(local.getBundleStr("diagramLabelTM")))
   	   			ext = " [h] ";
   	        // Adding combopanel again moves it below the spacer labels update already placed,
   	        // since Swing first removes a component from its current parent.
   	        mainpanel.add(combopanel);
   	        mainpanel.add(createTitle(local.getBundleStr("report1Label")+ext));
   	        mainpanel.add(piegraph);
   	    }
    }

    /**
     * Report 2
     */
    public void report2()
    {
        String xaxisvalues = local.getBundleStr("trainAreas");
        de.dalvatec.graphic.ChartPanel chartPanel = new de.dalvatec.graphic.ChartPanel();
        chartPanel.setPreferredSize(reportGraphicSize);

   	    if(selEquipment.equals(local.getBundleStr("reportAllEquipments")))
   	        selEquipment = "";
        BarChart chart = new BarChart(chartPanel, xaxisvalues);
        chart.setBgColor(reportColor);
        chart.showColorGradient(true);
        chart.setYAxisFactor10(true);

        mainpanel.add(createTitle(local.getBundleStr("reportUnits")));
        mainpanel.add(chartPanel);

        // One bar pair and one status row per area, in the model's area order; arrays are sized by
        // getAreaValSize.
        double[] dstval= new double[model.getAreaValSize()];
        double[] hmval= new double[model.getAreaValSize()];

        for (int i = 0; i < model.getAreaValSize(); i++)
        {
   	        double dst= 0;
   	        double hm= 0;
   	        double maxAVS= 0;
   	        double maxSpd= 0;
   	        Hashtable<String, String> filter = new Hashtable<String, String>();
   	        addCategoryFilter(filter);
   	        addActivityFilter(filter);
   	        addYearFilter(filter);
   	        addEquipmentFilter(filter);
   	        // The area key restricts each summary to area i; this report has no area combo, so no
   	        // other area value competes.
   	        filter.put("area", (String)model.getAreaVal()[i]);
   	        Hashtable<String, Object> result = model.getUnitSummary(filter);
   	        if(result != null)
   	        {
   	 	        dst = ((Double)result.get("dst")).doubleValue();
   	 	        hm = ((Integer)result.get("hm")).doubleValue();
   	 	        maxSpd = ((Double)result.get("maxSpd")).doubleValue();
   	 	        maxAVS = ((Double)result.get("maxAVS")).doubleValue();
   	        }
   	        TitledBorder b = new TitledBorder(new EtchedBorder(), (String)model.getAreaVal()[i]);
   	        b.setTitleColor(Color.black);
   	        JPanel status = new JPanel();
   	        status.setBorder(b);
   	        status.setPreferredSize(new Dimension(560,40));
   	        status.setLayout(new GridLayout(1,8));
   	        status.add(Utils.createLabel(local.getBundleStr("diagramLabelDST")+": ", Color.black));
   	        status.add(Utils.createLabel(formatDouble(dst)+" km", settings.getChartColorDST()));
   	        status.add(Utils.createLabel(" "+local.getBundleStr("diagramLabelHM")+": ", Color.black));
   	        status.add(Utils.createLabel(String.valueOf((int)hm)+" m", settings.getChartColorHM()));
   	        status.add(Utils.createLabel("  "+local.getBundleStr("bestAVS")+": ", Color.black));
   	        // avsType only switches the unit text: in min/km mode the best value is formatted by
   	        // formatAVS, the maximum stays a decimal number.
   	        if(avsType == 0)
   		        status.add(Utils.createLabel(formatDouble(maxAVS)+" km/h   ", Color.black));
   	        else
   		        status.add(Utils.createLabel(formatAVS(maxAVS)+" min/km ", Color.black));
   	        status.add(Utils.createLabel(" "+local.getBundleStr("maxSPD"), Color.black));
   	        if(avsType == 0)
   		        status.add(Utils.createLabel(formatDouble(maxSpd)+" km/h  ", Color.black));
   	        else
   		        status.add(Utils.createLabel(formatDouble(maxSpd)+" min/km", Color.black));
   	        mainpanel.add(status);

   	        // hm is divided by 10 so both bar series fit one y axis: 1500 m becomes a bar of 150.
   	        dstval[i] = (float)dst;
   	        hmval[i] = (float)hm/10.0;
   	    }
        chart.addValues(local.getBundleStr("diagramLabelDST")+" [km]", "km", settings.getChartColorDST(), dstval);
        chart.addValues(local.getBundleStr("diagramLabelHM")+" [m]", "m", settings.getChartColorHM(), hmval);
        chartPanel.paint(chart);
	}

    /**
     * Report 3
     */
    public void report3()
    {
        mainpanel.add(createTitle(local.getBundleStr("reportControl")));

        if(selEquipment.equals(local.getBundleStr("reportAllEquipments")))
   	        selEquipment = "";
   	    // A fresh model on each rebuild; columns 9 and 10 carry date and key at zero width so
   	    // rowSelected can read them.
   	    reportModel = new NoEditModel();
        String[] names= { "#", (String)local.getBundleStr("diagramLabelDST"), (String)local.getBundleStr("diagramLabelHM"),
        		          (String)local.getBundleStr("diagramLabelTM"), (String)local.getBundleStr("AVS"),
        		          (String)local.getBundleStr("Kcal"), (String)local.getBundleStr("StgAV"), (String)local.getBundleStr("reportStg"),
        		          (String)local.getBundleStr("reportPow"), "date", "key" };
        // One array is reused for every row; DefaultTableModel.addRow copies it into a new row
        // vector, so filling it for the next tour leaves earlier rows unchanged.
        Object[] data= new Object[names.length];
        for(int i=0; i<names.length; i++)
        	reportModel.addColumn(names[i]);

   	    Hashtable<String, Object> values;
        Hashtable<String, String> filter = new Hashtable<String, String>();
        addCategoryFilter(filter);
        addActivityFilter(filter);
        addYearFilter(filter);
   	    addEquipmentFilter(filter);
   	    addAreaFilter(filter);
        // Attributes the model returns for each tour; PowerCalc reads the values it needs from
        // this map.
        Vector<Hashtable<String, Object>> result = model.getUnitMultiList(filter, "dst,hm,tm,time,avcc,temp,avs,date,equipment,persid,starthm,maxhm,weight,temp".split(","));
   	    if(result != null)
   	    {
	        for(int j=0; j< result.size(); j++)
	        {
   	        	values = (Hashtable<String, Object>)result.elementAt(j);

   	        	// The equipment is looked up by exact name in equips; after calc the calculator
   	        	// provides the Kcal, avsStg, powerStg and powerGes values shown in columns 5 to 8.
   	        	PowerCalc power = new PowerCalc(values, (EquipData)equips.get(values.get("equipment")), settings);
   	        	power.calc();
   	        	data[0] = String.valueOf(j+1);
   	        	data[1] = formatFloat(((Float)values.get("dst")).floatValue());
   	        	data[2] = String.valueOf(((Integer)values.get("hm")).intValue());
   	        	data[3] = values.get("tm");
   	        	data[4] = formatFloat(((Float)values.get("avs")).floatValue());
   	        	data[5] = formatDouble(power.Kcal);
   	        	data[6] = formatDouble(power.avsStg)+" %";
   	        	data[7] = formatDouble(power.powerStg)+" "+local.getBundleStr("Watt");
   	        	data[8] = formatDouble(power.powerGes)+" "+local.getBundleStr("Watt");
   	        	data[9] = values.get("date");
   	        	data[10] = values.get("persid");
   	        	reportModel.addRow(data);
	        }
   	    }

        // Table settings below: fixed column order, row height scaled for large fonts, hidden key
        // columns, whole-row selection.
        reportTable = new JTable(reportModel);

        /* disallow column dragging */
        reportTable.getTableHeader().setReorderingAllowed(false);

        reportTable.addMouseListener(new MouseAdapter()
        {
			public void mouseClicked(MouseEvent e)
			{
		        // A double click with exactly the left button mask opens the tour, taking the date
		        // from column 9, the key from column 10 and the current activity filter.
		        if(e.getModifiers()==InputEvent.BUTTON1_MASK && e.getClickCount() > 1)
		        	rowSelected(9, 10, -1);
			}
		});
        // Row height grows with fonts above 12 points: a 14-point font gives 14 + 2 × 2 = 18
        // pixels.
        if(settings.getDefaultFontSize() > 12)
        {
        	int offs = settings.getDefaultFontSize()-12;
            reportTable.setRowHeight(settings.getDefaultFontSize() +2*offs);
        }

        gotoButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent actionEvent) {
           		rowSelected(9, 10, -1);
            }
        });

        int columnCount = reportTable.getColumnCount();
        for(int i=0; i < columnCount; i++) {
            TableColumn column = reportTable.getColumn(reportTable.getColumnName(i));
            switch (i) {
                case 0: /* # */
                	column.setMaxWidth(30);
                	column.setMinWidth(30);
                	break;
                case 1:
                case 2:
                	column.setMaxWidth(80);
                	column.setMinWidth(60);
                	break;
                case 3:
                	column.setMaxWidth(100);
                	column.setMinWidth(80);
                	break;
                case 4:
                	column.setMaxWidth(60);
                	column.setMinWidth(50);
                	break;
                case 5:
                	column.setMaxWidth(80);
                	column.setMinWidth(60);
                	break;
                case 6:
                	column.setMaxWidth(80);
                	column.setMinWidth(60);
                	break;
              // Date/Key
                case 9:
                // Date and key columns are kept in the view at zero width, so rowSelected can
                // still read the date through the table at index 9.
                case 10:
                	column.setMaxWidth(0);
                	column.setMinWidth(0);
                	break;
                default:
                	column.setMinWidth(80);
            }
        }

        // selection props
        reportTable.setCellSelectionEnabled(false);
        // Cell and column selection are off so a click selects a whole row, which rowSelected and
        // the goto button read.
        reportTable.setColumnSelectionAllowed(false);
        reportTable.setRowSelectionAllowed(true);
        reportTable.setShowGrid( true );


        JScrollPane scrollpane = new JScrollPane(reportTable);
        scrollpane.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollpane.setPreferredSize(new Dimension(600, 400));
   	    mainpanel.add(scrollpane);
    }

    /**
     * Report 4
     */
    public void report4()
    {
    	// Power values per tour are plotted as lines in model order: the calculated powerStg and
    	// powerGes, plus measured avPower when present.
    	double maxPower = 0;
    	boolean showAVPower = false;

   	    if(selEquipment.equals(local.getBundleStr("reportAllEquipments")))
   	        selEquipment = "";

   	    de.dalvatec.graphic.ChartPanel chartPanel = new de.dalvatec.graphic.ChartPanel();
        chartPanel.setPreferredSize(reportGraphicSize);
        LineChart chart = new LineChart(chartPanel, new String(""));
        chart.setBgColor(reportColor);
        chart.setShowSymbol(false);
        chart.showLegendAtAxis(false);

        // get values from model
        Vector<Double> powerVecStg = new Vector<Double>();
        Vector<Double> powerVecGes = new Vector<Double>();
        Vector<Double> powerVecAV = new Vector<Double>();

        Hashtable<String, Object> values;
        Hashtable<String, String> filter = new Hashtable<String, String>();
        addCategoryFilter(filter);
        addActivityFilter(filter);
        addYearFilter(filter);
   	    addEquipmentFilter(filter);
   	    addAreaFilter(filter);
        Vector<Hashtable<String, Object>> result = model.getUnitMultiList(filter, "dst,hm,tm,time,avcc,temp,avs,date,equipment,persid,starthm,maxhm,avPower,weight,temp".split(","));
   	    if(result != null)
   	    {
	        for(int j=0; j< result.size(); j++)
	        {
   	        	values = (Hashtable<String, Object>)result.elementAt(j);

   	        	PowerCalc power = new PowerCalc(values, (EquipData)equips.get((String)values.get("equipment")), settings);
   	            // The row's avs is set on the calculator before calc, in addition to the values
   	            // map passed in.
   	            power.avs = ((Float)values.get("avs")).floatValue();
   	        	power.calc();

   	        	if(power.powerGes > maxPower)
   	        		maxPower = power.powerGes;
   	        	powerVecStg.addElement(new Double(power.powerStg));
   	        	powerVecGes.addElement(new Double(power.powerGes));
   	        	// The measured power line is added only if at least one tour has avPower above 0.
   	        	if(((Float)values.get("avPower")).floatValue() > 0)
   	        		showAVPower = true;
   	        	powerVecAV.addElement(new Double(((Float)values.get("avPower")).floatValue()));
	        }
   	    }

        chart.addValues(local.getBundleStr("reportStgPow"), "Watt", Color.red, getValues(powerVecStg));
        chart.addValues(local.getBundleStr("reportGesPow"), "Watt", Color.blue, getValues(powerVecGes));
        if(showAVPower)
        	chart.addValues(local.getBundleStr("reportAVPow"), "Watt", settings.getChartColorPOW(), getValues(powerVecAV));

        chart.setMinTitleOffset(160);
        chartPanel.paint(chart);

        mainpanel.add(createTitle(local.getBundleStr("reportDiagram")));
        mainpanel.add(chartPanel);
    }

    /**
     * Report 5
     */
    public void report5()
    {
    	double maxAVS = 0;

   	    if(selEquipment.equals(local.getBundleStr("reportAllEquipments")))
   	        selEquipment = "";

   	    de.dalvatec.graphic.ChartPanel chartPanel = new de.dalvatec.graphic.ChartPanel();
   	    chartPanel.setPreferredSize(reportGraphicSize);
        LineChart chart = new LineChart(chartPanel, new String(""));
        chart.setBgColor(reportColor);
        chart.setShowSymbol(false);
        chart.showLegendAtAxis(false);

        // get values from model
        Hashtable<String, String> filter = new Hashtable<String, String>();
        addCategoryFilter(filter);
        addActivityFilter(filter);
        addYearFilter(filter);
   	    addEquipmentFilter(filter);
   	    addAreaFilter(filter);
        // getUnitList returns one avs value per matching tour; getValues unboxes them into the
        // array the chart takes.
        Vector<Double> values = model.getUnitList(filter, "avs");
   	    for(int j=0; j< values.size(); j++)
   	    {
           	if(((Double)values.elementAt(j)).doubleValue() > maxAVS)
           		maxAVS = ((Double)values.elementAt(j)).doubleValue();
   	    }

   	    // The unit text follows avsType: km/h for 0, min/km otherwise.
   	    String unit = "km/h";
        if(avsType != 0)
       	    unit = "min/km";
        chart.addValues("AVS ["+unit+"]", unit, settings.getChartColorAVS(), getValues(values));
        chartPanel.paint(chart);

        mainpanel.add(createTitle(local.getBundleStr("reportAVS")));
        mainpanel.add(chartPanel);
    }

    /**
     * Report 6
     */
    public void report6()
    {
        mainpanel.add(createTitle(local.getBundleStr("reportTop50")));
        reportModel = new NoEditModel();

   	    if(selEquipment.equals(local.getBundleStr("reportAllEquipments")))
   	        selEquipment = "";

   	    // Column 7 carries the tour key; it is removed from the view further down but stays in the
   	    // model, where rowSelected reads it.
   	    String[] names= { "#", (String)local.getBundleStr("Date"), (String)local.getBundleStr("Name"),
   		          			(String)local.getBundleStr("diagramLabelDST"), (String)local.getBundleStr("diagramLabelHM"), (String)local.getBundleStr("diagramLabelTM"),
   		          			(String)local.getBundleStr("AVS"), "key" };
   	    Object[] data= new Object[names.length];
   	    for(int i=0; i<names.length; i++)
   	    	reportModel.addColumn(names[i]);

   	    // The progress bar is placed at the stored application location and counts up to 50, one
   	    // step per rank.
   	    BxpProgressBar progressBar = new BxpProgressBar((Component)parent, (int)settings.getBxpLocation().getX(), (int)settings.getBxpLocation().getY(), local.getBundleStr("noticeWait"), "0 %", null, 400, 60, 350, 15);
   	    progressBar.setMaximum(50);
   	    progressBar.setValue(0);

    	// One entry per matching tour, holding preformatted display values and the Kcal that
    	// decides the ranking.
    	Vector<Top50Entry> tmptours = new Vector<Top50Entry>();

      	// get values from model
   	    Hashtable<String, Object> values;
        Hashtable<String, String> filter = new Hashtable<String, String>();
        addCategoryFilter(filter);
        addActivityFilter(filter);
        addYearFilter(filter);
   	    addEquipmentFilter(filter);
        Vector<Hashtable<String, Object>> result = model.getUnitMultiList(filter, "name,dst,hm,tm,time,avcc,temp,avs,date,equipment,persid,starthm,maxhm,avPower,weight,temp".split(","));
   	    if(result != null)
   	    {
   	        for(int j=0; j< result.size(); j++)
	        {
	    	    values = (Hashtable<String, Object>)result.elementAt(j);

   	        	PowerCalc power = new PowerCalc(values, (EquipData)equips.get((String)values.get("equipment")), settings);
   	        	power.calc();

   	        	Top50Entry topentry = new Top50Entry();
   	        	topentry.Kcal = power.Kcal;
   	        	topentry.date = (String)values.get("date");
   	        	topentry.name = (String)values.get("name");
   	        	topentry.dst = formatFloat(((Float)values.get("dst")).floatValue());
   	        	topentry.hm = String.valueOf(((Integer)values.get("hm")).intValue());
   	        	topentry.tm = String.valueOf(values.get("tm"));
   	        	topentry.avs = formatFloat(((Float)values.get("avs")).floatValue());
   	        	topentry.persid = ((Integer)values.get("persid"));

   	    		tmptours.add(topentry);
   	        }
   	    }

   	    // now create TableModel
   	    Top50Entry top;
   	    int num= 1;
   	    // Selection loop: each pass scans the remaining entries for the highest Kcal, appends it
   	    // as rank num and removes it, so ranks follow descending Kcal. On ties the earlier entry
   	    // wins, since only a strictly greater value replaces the leader. Entries with Kcal 0 never
   	    // become a leader and never appear.
   	    while(true)
   	    {
   	    	double maxKcal= 0;
   	    	top = null;
   	    	for(int j=0; j<tmptours.size(); j++)
   	    	{
   	    		Top50Entry tmpEntry = (Top50Entry)tmptours.elementAt(j);
   	    		if(maxKcal < tmpEntry.Kcal)
   	    		{
   	    			maxKcal = tmpEntry.Kcal;
   	    			top = tmpEntry;
   	    		}
   	    	}
            // The bar advances 2 percent per rank: num 25 shows 50 %.
            progressBar.setValue(num);
            progressBar.setString(String.valueOf(num*100/50)+" %");
            progressBar.updateGraphic();

	    	// Ends once 50 rows exist or nothing with Kcal above 0 is left; the check runs after a
	    	// scan, so the extra check after adding a row stops the loop one scan earlier.
	    	if(num > 50 || maxKcal ==0.0)
	    		break;

	    	if(top == null)
	    		continue;

   	    	data[0] = String.valueOf(num++);
 			data[1] = top.date;
 			data[2] = top.name;
 			data[3] = top.dst;
 			data[4] = top.hm;
 			data[5] = top.tm;
 			data[6] = top.avs;
 			data[7] = top.persid;
   	    	reportModel.addRow(data);
   	    	tmptours.removeElement(top);

   	    	// num is 51 right after the fiftieth row, ending the loop without another scan.
   	    	if(num == 51)
   	    		break;
   	    }
   	    // The progress bar is closed before the table is built.
   	    progressBar.disposeProgressBar();

        reportTable = new JTable(reportModel);

        /* disallow column dragging */
        reportTable.getTableHeader().setReorderingAllowed(false);

        reportTable.addMouseListener(new MouseAdapter()
        {
			public void mouseClicked(MouseEvent e)
			{
		        if(e.getModifiers()==InputEvent.BUTTON1_MASK && e.getClickCount() > 1)
		        	rowSelected(1, 7, -1);
			}
		});
        if(settings.getDefaultFontSize() > 12)
        {
        	int offs = settings.getDefaultFontSize()-12;
            reportTable.setRowHeight(settings.getDefaultFontSize() +2*offs);
        }
        // Stores the table's default colors in the static fields ActYearRenderer uses for cells it
        // does not highlight.
        backcol = reportTable.getBackground();
        fontcol = reportTable.getForeground();

        gotoButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent actionEvent) {
           		rowSelected(1, 7, -1);
            }
        });

        int columnCount = reportTable.getColumnCount();
        for(int i=0; i < columnCount; i++) {
            TableColumn column = reportTable.getColumn(reportTable.getColumnName(i));
            // Every column gets the year renderer, so a highlighted tour is marked across its
            // whole row.
            column.setCellRenderer(new ActYearRenderer());
            switch (i) {
                case 0: /* # */
                	column.setMaxWidth(40);
                	column.setMinWidth(30);
                	break;
                case 1:
                	column.setMaxWidth(100);
                	column.setMinWidth(80);
                	break;
                case 2:
                	column.setMaxWidth(240);
                	column.setMinWidth(120);
                	break;
                case 3:
                	column.setMaxWidth(60);
                	column.setMinWidth(60);
                	break;
                case 4:
                	column.setMaxWidth(60);
                	column.setMinWidth(60);
                	break;
                case 5:
                	column.setMaxWidth(100);
                	column.setMinWidth(80);
                	break;
                case 6:
                	column.setMaxWidth(50);
                	column.setMinWidth(50);
                	break;
                case 7:
                    // Removes the key column from the view only; the model keeps it at index 7 for
                    // rowSelected.
                    reportTable.removeColumn(column);
                	break;

                default:
            }
        }

        // selection props
        reportTable.setCellSelectionEnabled(false);
        reportTable.setColumnSelectionAllowed(false);
        reportTable.setRowSelectionAllowed(true);
        reportTable.setShowGrid( true );

        JScrollPane scrollpane = new JScrollPane(reportTable);
        scrollpane.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollpane.setPreferredSize(new Dimension(580, 400));
   	    mainpanel.add(scrollpane);
    }

    /**
     * Report 7
     */
    public void report7()
    {
   	    // get values from model
   	    float daysPast = model.getTodayDate().get(GregorianCalendar.DAY_OF_YEAR);
   	    // Extrapolates this year's totals linearly over a 366-day year: on day 73 with 1000 km so
   	    // far, 1000 + 1000 / 73 × 293 ≈ 5013.7, shown as 5013 km.
   	    float daysFuture = 366 - daysPast;
   	    int m, j;
   	    float valueF;
   	    int valueI;

   	    float kmCalc = model.getBestperf().kmYear + (model.getBestperf().kmYear / daysPast * daysFuture);
   	    float hmCalc = model.getBestperf().hmYear + (model.getBestperf().hmYear / daysPast * daysFuture);

   		// Calendar months count from 0, so the loops below start with the month after the current
   		// one and stop after the last month, index 11.
   		int actMonth=model.getTodayDate().get(GregorianCalendar.MONTH);

   		float kmAV = 0;
   		float hmAV = 0;
   		float kmMAX = 0;
   		float hmMAX = 0;
    	int numYears = model.getYears().size();
    	// The average and maximum forecasts need at least two years of monthly data; with fewer
    	// both stay 0.
    	if(numYears >= 2)
    	{
    		kmAV = model.getBestperf().kmYear;
    		hmAV = model.getBestperf().hmYear;

    		kmMAX = model.getBestperf().kmYear;
    		hmMAX = model.getBestperf().hmYear;
    		// For each remaining month the values of all years are summed for the average and
    		// scanned for the maximum, then added onto this year's total. The sum is divided by
    		// numYears - 1: with 3 years and month values 300, 200 and 100 km, 600 / 2 adds 300
    		// km.
    		for(m=actMonth+1; m < 12; m++)
    		{
    			float valueKmAV=0;
    			int valueHmAV=0;
    			float valueKmMAX=0;
    			int valueHmMAX=0;
	        	for(j=0; j< numYears; j++)
	        	{
	        		valueF = (Float)model.getKms()[j].elementAt(m);
	        		valueI = (Integer)model.getHms()[j].elementAt(m);

	        		// average
	        		valueKmAV += valueF;
	        		valueHmAV += valueI;

	        		// check for max
	        		if(valueF > valueKmMAX)
	        			valueKmMAX = valueF;
	        		if(valueI > valueHmMAX)
	        			valueHmMAX = valueI;
	        	}
	        	kmAV+=(float)(valueKmAV/(float)(numYears-1));
	        	// valueHmAV and numYears - 1 are both int, so this average is truncated before the
	        	// cast: 251 / 2 gives 125.
	        	hmAV+=(float)(valueHmAV/(numYears-1));

	        	kmMAX+=valueKmMAX;
	        	hmMAX+=valueHmMAX;
    		}
    	}

        // One border object is shared by the three result panels.
        TitledBorder b = new TitledBorder(new EtchedBorder());
        b.setTitleColor(Color.black);

        mainpanel.add(createTitle(local.getBundleStr("reportForecast")));
        mainpanel.add(createTitle(local.getBundleStr("reportActivity")+model.getActActivity()));

        JPanel r1 = new JPanel();
   	    r1.setBorder(b);
   	    r1.setLayout(new GridLayout(2, 2));
   	    r1.add(Utils.createLabel("km "+local.getBundleStr("reportCalc")+": ", Color.black));
   	    // Results are truncated to whole km and hm for display.
   	    r1.add(UIUtils.createText((int)kmCalc+" km", 10, settings.getChartColorDST()));
   	    r1.add(Utils.createLabel("hm "+local.getBundleStr("reportCalc")+": ", Color.black));
   	    r1.add(UIUtils.createText((int)hmCalc+" hm", 10, settings.getChartColorHM()));

   	    JPanel r2 = new JPanel();
   	    r2.setBorder(b);
   	    r2.setLayout(new GridLayout(2, 2));
   	    r2.add(Utils.createLabel("km AV: ", Color.black));
   	    r2.add(UIUtils.createText((int)kmAV+" km", 10, settings.getChartColorDST()));
   	    r2.add(Utils.createLabel("hm AV: ", Color.black));
   	    r2.add(UIUtils.createText((int)hmAV+" hm", 10, settings.getChartColorHM()));

   	    JPanel r3 = new JPanel();
   	    r3.setBorder(b);
   	    r3.setLayout(new GridLayout(2, 2));
   	    r3.add(Utils.createLabel("km MAX: ", Color.black));
   	    r3.add(UIUtils.createText((int)kmMAX+" km", 10, settings.getChartColorDST()));
   	    r3.add(Utils.createLabel("hm MAX: ", Color.black));
   	    r3.add(UIUtils.createText((int)hmMAX+" hm", 10, settings.getChartColorHM()));

        mainpanel.add(r1);
        mainpanel.add(r2);
        mainpanel.add(r3);
    }

    /**
     * Report 8
     */
    public void report8()
    {
    	// Lines for average and maximum heart rate per tour; the minimum line is added only if
    	// some tour recorded one.
    	boolean showMinPulse = false;

   	    if(selEquipment.equals(local.getBundleStr("reportAllEquipments")))
   	        selEquipment = "";
   	    de.dalvatec.graphic.ChartPanel chartPanel = new de.dalvatec.graphic.ChartPanel();
   	    chartPanel.setPreferredSize(reportGraphicSize);
        LineChart chart = new LineChart(chartPanel, new String(""));
        chart.setBgColor(reportColor);
        chart.setShowSymbol(false);
        chart.showLegendAtAxis(false);
        chart.setMinTitleOffset(160);

        // get values from model
        Hashtable<String, String> filter = new Hashtable<String, String>();
        addCategoryFilter(filter);
        addActivityFilter(filter);
        addYearFilter(filter);
   	    addEquipmentFilter(filter);
   	    addAreaFilter(filter);

   	    Vector<Double> valuesAV = model.getUnitList(filter, "avheartrate");
   	    Vector<Double> valuesMAX = model.getUnitList(filter, "maxheartrate");
   	    Vector<Double> valuesMIN = model.getUnitList(filter, "minheartrate");
   	    // Searches for any minimum heart rate above 0; a single one is enough to draw the third
   	    // line.
   	    for(int z=0; z < valuesMIN.size(); z++)
   	    {
   	    	if(((Double)valuesMIN.elementAt(z)).doubleValue() > 0.0)
   	    	{
	        	showMinPulse = true;
	        	break;
	    	}
   	    }

        chart.addValues("AV HF [bpm]", "bpm", settings.getChartColorPulse(), getValues(valuesAV));
        chart.addValues("max. HF [bpm]", "bpm", settings.getChartColorPulseMax(), getValues(valuesMAX));
        if(showMinPulse)
        	chart.addValues(local.getBundleStr("settings.UnitSettingsTab.MinHF")+" [bpm]", "bpm", Color.orange, getValues(valuesMIN));
        chartPanel.paint(chart);

        mainpanel.add(createTitle(local.getBundleStr("reportHeartrate")));
        mainpanel.add(chartPanel);
    }

    /**
     * Report 9
     */
    public void report9()
    {
        mainpanel.add(createTitle(local.getBundleStr("reportGetMaxHF")));

   	    // get values from model
        Hashtable<String, String> filter = new Hashtable<String, String>();
        addCategoryFilter(filter);
        addActivityFilter(filter);
        // The first three values use only category and activity, so they span all years; the year
        // key then added from getTodayYear restricts the second three.
        int maxPuls = (int)(model.getUnitValue(filter, "maxheartrate"));
        int minPuls = (int)(model.getUnitValue(filter, "minheartrate"));
        int avPuls = (int)(model.getUnitValue(filter, "avheartrate"));
        filter.put("year", model.getTodayYear());
        int maxPulsActual = (int)(model.getUnitValue(filter, "maxheartrate"));
        int minPulsActual = (int)(model.getUnitValue(filter, "minheartrate"));
        int avPulsActual = (int)(model.getUnitValue(filter, "avheartrate"));

        TitledBorder b1 = new TitledBorder(new EtchedBorder(), local.getBundleStr("reportYears"));
        b1.setTitleColor(Color.black);
        TitledBorder b2 = new TitledBorder(new EtchedBorder(), local.getBundleStr("year")+": "+model.getSelectedYear());
        b2.setTitleColor(Color.black);

        JPanel puls1 = new JPanel();
   	    puls1.setBorder(b1);
   	    puls1.setLayout(new GridLayout(3, 2));
   	    puls1.add(Utils.createLabel(local.getBundleStr("reportMaxHF"), Color.black));
   	    puls1.add(Utils.createLabel(maxPuls+" bpm ", settings.getChartColorPulseMax()));
   	    puls1.add(Utils.createLabel(local.getBundleStr("reportAVHF"), Color.black));
   	    puls1.add(Utils.createLabel(avPuls+" bpm ", settings.getChartColorPulse()));
   	    puls1.add(Utils.createLabel(local.getBundleStr("reportMinHF"), Color.black));
   	    puls1.add(Utils.createLabel(minPuls+" bpm ", settings.getChartColorPulseMin()));

   	    JPanel puls2 = new JPanel();
   	    puls2.setBorder(b2);
   	    puls2.setLayout(new GridLayout(3, 2));
   	    puls2.add(Utils.createLabel(local.getBundleStr("reportMaxHF"), Color.black));
   	    puls2.add(Utils.createLabel(maxPulsActual+" bpm ", settings.getChartColorPulseMax()));
   	    puls2.add(Utils.createLabel(local.getBundleStr("reportAVHF"), Color.black));
   	    puls2.add(Utils.createLabel(avPulsActual+" bpm ", settings.getChartColorPulse()));
   	    puls2.add(Utils.createLabel(local.getBundleStr("reportMinHF"), Color.black));
   	    puls2.add(Utils.createLabel(minPulsActual+" bpm ", settings.getChartColorPulseMin()));

        mainpanel.add(puls1);
        mainpanel.add(puls2);
    }

    /**
     * Report 10
     */
    public void report10()
    {
   	    de.dalvatec.graphic.ChartPanel chartPanel = new de.dalvatec.graphic.ChartPanel();
   	    chartPanel.setPreferredSize(reportGraphicSize);
   	    if(selEquipment.equals(local.getBundleStr("reportAllEquipments")))
   	        selEquipment = "";

        LineChart chart = new LineChart(chartPanel, new String(""));
        chart.setBgColor(reportColor);
        chart.setShowSymbol(false);
        chart.showLegendAtAxis(false);

        // get values from model
        Hashtable<String, String> filter = new Hashtable<String, String>();
        addCategoryFilter(filter);
        addActivityFilter(filter);
        addYearFilter(filter);
   	    addEquipmentFilter(filter);
   	    addAreaFilter(filter);
        // One avcc value per matching tour, drawn as a single line.
        Vector<Double> values = model.getUnitList(filter, "avcc");

        chart.addValues("CC [rpm]", "rpm", settings.getChartColorCC(), getValues(values));
        chartPanel.paint(chart);

        mainpanel.add(createTitle(local.getBundleStr("reportCC")));
        mainpanel.add(chartPanel);
    }

    /**
     * Report 11
     */
    public void report11()
    {
        DefaultPieDataset dataset = new DefaultPieDataset();

        JPanel legend1 = new JPanel();
   	    legend1.setLayout(new BoxLayout(legend1, BoxLayout.Y_AXIS));
        JPanel legend2 = new JPanel();
   	    legend2.setLayout(new BoxLayout(legend2, BoxLayout.Y_AXIS));

   	    int legendCnt= 1;

        // get values from model
   	    int colIdx = 0;
        // One slice per configured activity, filtered by category and year only, since this report
        // has no area, activity or equipment combo.
        for(int i=0; i < settings.getActivities().size(); i++)
        {
       	    Activity act = (Activity)settings.getActivities().elementAt(i);
   		    String activity = act.getName();

	        double dst= 0;
	        double time= 0;
	        int hm= 0;
	        int num= 0;

            Hashtable<String, String> filter = new Hashtable<String, String>();
            addCategoryFilter(filter);
            addYearFilter(filter);
   	        filter.put("activity", activity);
            Hashtable<String, Object> result = model.getUnitSummary(filter);
            if(result != null)
            {
	 	        dst = ((Double)result.get("dst")).doubleValue();
	 	        hm = ((Integer)result.get("hm")).intValue();
	 	        time = ((Double)result.get("time")).doubleValue();
	 	        num = ((Integer)result.get("num")).intValue();
	        }

            if(colIdx >= settings.getColors().size())
            	colIdx=0;
		    Color actCol = (Color)settings.getColors().elementAt(colIdx);

            // The legend shows dst, hm, the time formatted by Utils.formatTmSec and the tour count
            // in parentheses.
            String legendDesc = "<html><body><b>"+activity+"</b><br><small>";

			if(selValue.equals(local.getBundleStr("diagramLabelDST")))
				dataset.setValue(activity, dst);
			else if(selValue.equals(local.getBundleStr("diagramLabelHM")))
				dataset.setValue(activity, hm);
			else if(selValue.equals(local.getBundleStr("diagramLabelTM")))
				dataset.setValue(activity, time);
			else
	   			dataset.setValue(activity, num);

	        legendDesc += formatDouble(dst)+"&nbsp;km&nbsp;";
	        legendDesc += String.valueOf(hm)+"&nbsp;hm<br>";
	        legendDesc += Utils.formatTmSec((int)time)+"&nbsp;h ("+num+")<br>&nbsp;";
	        legendDesc += "</small></body></html>";

	        // Only the first 24 activities get legend entries; this report has no third legend
	        // column.
	        if(legendCnt <= LEGEND_SIZE)
	        {
		        legend1.add(UIUtils.createLegendEntry(actCol, legendDesc, 11));
	        }
	        else if(legendCnt > LEGEND_SIZE && legendCnt <= LEGEND_SIZE*2)
	        {
		        legend2.add(UIUtils.createLegendEntry(actCol, legendDesc, 11));
	        }
	        legendCnt++;
            colIdx++;
			if(colIdx >= settings.getColors().size())
				colIdx = 0;
    	}

        JFreeChart chart = ChartFactory.createPieChart3D(
                        null,                   // no title used
                        dataset,                // data
                        false,                  // no legend
                        true,                   // tool tips
                        false                   // no URLs
                        );
        chart.setAntiAlias(true);
        chart.setTextAntiAlias(true);
        PiePlot3D plot = (PiePlot3D) chart.getPlot();
        plot.setBackgroundPaint(settings.getDiagramBgColor());
        plot.setCircular(true, true);
        plot.setSectionOutlinesVisible(false);
        plot.setNoDataMessage("No data available");
        plot.setOutlineVisible(false);
        plot.setLabelGenerator(null);
        plot.setDirection(Rotation.ANTICLOCKWISE);
        plot.setStartAngle(0D);
        plot.setInsets(RectangleInsets.ZERO_INSETS);
        plot.setDarkerSides(true);
        plot.setForegroundAlpha(0.75f);

        // Slice i is painted with palette color i in dataset key order, the same order colIdx
        // follows for the legend until the palette wraps.
        for(int i=0; i < dataset.getKeys().size(); i++)
        {
	        plot.setSectionPaint((String) dataset.getKey(i), (Color)settings.getColors().elementAt(i));
        }
        JPanel app = new ChartPanel(chart);
        app.setPreferredSize(new Dimension(PIE_WIN_W, PIE_WIN_H));

        JPanel piegraph = new JPanel();
        piegraph.setLayout(new BorderLayout(0, 5));
        piegraph.add(app, BorderLayout.CENTER);
        piegraph.add(legend1, BorderLayout.EAST);
        piegraph.add(legend2, BorderLayout.WEST);
        String ext= "";
		if(selValue.equals(local.getBundleStr("diagramLabelDST")))
   			ext = " [km] ";
		else if(selValue.equals(local.getBundleStr("diagramLabelHM")))
   			ext = " [m] ";
		else if(selValue.equals(local.getBundleStr("diagramLabelTM")))
   			ext = " [h] ";

        mainpanel.add(createTitle(local.getBundleStr("report11Label")+ext));
        mainpanel.add(piegraph);
    }

    /**
     * Report 12
     */
    public void report12()
    {
        JButton b1, b2, b3, b4, b5;
        JPanel r1, r2, r3, r4, r5;
   	    // 999 marks that no qualifying run was found yet; lower avs2 values count as better, and a
   	    // best still at 999 is shown as 0.
   	    double bestAVS05 = 999;
   	    double bestAVS10 = 999;
   	    double bestAVS21 = 999;
   	    double bestAVS42 = 999;
   	    double bestAVS80 = 999;

   	    String bestAVS05date = "";
   	    String bestAVS10date = "";
   	    String bestAVS21date = "";
   	    String bestAVS42date = "";
   	    String bestAVS80date = "";

   	    int bestAVS05id = 0;
   	    int bestAVS10id = 0;
   	    int bestAVS21id = 0;
   	    int bestAVS42id = 0;
   	    int bestAVS80id = 0;

        // reset equipment
        if(selEquipment.equals(local.getBundleStr("reportAllEquipments")))
   	        selEquipment = "";

        double actVal= 0;
        Hashtable<String, String> filter = new Hashtable<String, String>();
        addCategoryFilter(filter);
        addActivityFilter(filter);
        addYearFilter(filter);
   	    addEquipmentFilter(filter);
   	    addAreaFilter(filter);
        Vector<Hashtable<String, Object>> result = model.getUnitMultiList(filter, "dst,date,persid,avs2".split(","));
   	    if(result != null)
   	    {
	        for(int j=0; j< result.size(); j++)
	        {
   	        	Hashtable<String, Object> values = (Hashtable<String, Object>)result.elementAt(j);

   	        	// Only tours with avs2 above 0 compete. One tour can set several bests: a 12 km
   	        	// run is a candidate for both the 5 km and the 10 km row. The strict less-than
   	        	// keeps the earlier tour on ties.
   	        	actVal = ((Float)values.get("avs2")).floatValue();
   	        	if(actVal > 0)
   	        	{
		        	// best 5km values
		        	if(((Float)values.get("dst")).floatValue() >= Run5km && actVal < bestAVS05)
		        	{
		        		bestAVS05 = actVal;
		        		bestAVS05date = (String)values.get("date");
		        		bestAVS05id = ((Integer)values.get("persid")).intValue();
		        	}

		        	// best 10km values
		        	if(((Float)values.get("dst")).floatValue() >= Run10km && actVal < bestAVS10)
		        	{
		        		bestAVS10 = actVal;
		        		bestAVS10date = (String)values.get("date");
		        		bestAVS10id = ((Integer)values.get("persid")).intValue();
		        	}

		        	// best 21km values
		        	if(((Float)values.get("dst")).floatValue() >= RunMaraHalf && actVal < bestAVS21)
		        	{
		        		bestAVS21 = actVal;
		        		bestAVS21date = (String)values.get("date");
		        		bestAVS21id = ((Integer)values.get("persid")).intValue();
		        	}

		        	// best 42km values
		        	if(((Float)values.get("dst")).floatValue() >= RunMarathon && actVal < bestAVS42)
		        	{
		        		bestAVS42 = actVal;
		        		bestAVS42date = (String)values.get("date");
		        		bestAVS42id = ((Integer)values.get("persid")).intValue();
		        	}

		        	// best 80km values
		        	if(((Float)values.get("dst")).floatValue() >= RunUltra && actVal < bestAVS80)
		        	{
		        		bestAVS80 = actVal;
		        		bestAVS80date = (String)values.get("date");
		        		bestAVS80id = ((Integer)values.get("persid")).intValue();
		        	}
	        	}
	        }
   	    }
   	    // A best of 0 is rendered by formatAVS as 0:00, because the remainder by 0 is NaN and
   	    // casts to 0, and gives a projected time of 0 seconds.
   	    if(bestAVS05 == 999)
   	    	bestAVS05 = 0.0;
   	    if(bestAVS10 == 999)
   	    	bestAVS10 = 0.0;
   	    if(bestAVS21 == 999)
   	    	bestAVS21 = 0.0;
   	    if(bestAVS42 == 999)
   	    	bestAVS42 = 0.0;
   	    if(bestAVS80 == 999)
   	    	bestAVS80 = 0.0;

        TitledBorder b = new TitledBorder(new EtchedBorder());
        b.setTitleColor(Color.black);

        mainpanel.add(createTitle(local.getBundleStr("report12Label")));
        mainpanel.add(createTitle(""));

        // Each button is labeled with the date of the best tour; a listener is attached only when
        // a date exists, so rows without a best have inert buttons.
        b1 = new JButton(bestAVS05date);
        b2 = new JButton(bestAVS10date);
        b3 = new JButton(bestAVS21date);
        b4 = new JButton(bestAVS42date);
        b5 = new JButton(bestAVS80date);
        b1.setPreferredSize(new Dimension(100,11));
        b2.setPreferredSize(new Dimension(100,11));
        b3.setPreferredSize(new Dimension(100,11));
        b4.setPreferredSize(new Dimension(100,11));
        b5.setPreferredSize(new Dimension(100,11));
        b1.setFont(new Font(b1.getFont().getName(), Font.PLAIN, 11));
        b2.setFont(new Font(b2.getFont().getName(), Font.PLAIN, 11));
        b3.setFont(new Font(b3.getFont().getName(), Font.PLAIN, 11));
        b4.setFont(new Font(b4.getFont().getName(), Font.PLAIN, 11));
        b5.setFont(new Font(b5.getFont().getName(), Font.PLAIN, 11));
		// The date-and-key ButtonAction opens the best tour: the year comes from the date and the
		// key travels in the action's number field.
		if(bestAVS05date != null && bestAVS05date.length() > 0)
	        b1.addActionListener(new ButtonAction(bestAVS05date, bestAVS05id));
		if(bestAVS10date != null && bestAVS10date.length() > 0)
	        b2.addActionListener(new ButtonAction(bestAVS10date, bestAVS10id));
		if(bestAVS21date != null && bestAVS21date.length() > 0)
	        b3.addActionListener(new ButtonAction(bestAVS21date, bestAVS21id));
		if(bestAVS42date != null && bestAVS42date.length() > 0)
	        b4.addActionListener(new ButtonAction(bestAVS42date, bestAVS42id));
		if(bestAVS80date != null && bestAVS80date.length() > 0)
	        b5.addActionListener(new ButtonAction(bestAVS80date, bestAVS80id));

   	    r1 = new JPanel();
   	    r1.setBorder(b);
   	    r1.setLayout(new GridLayout(1, 6));
   	    r1.add(Utils.createLabel("5 km "+local.getBundleStr("reportRun"), Color.black));
   	    r1.add(UIUtils.createText(formatAVS(bestAVS05,":"),5, Color.black));
   	    r1.add(Utils.createLabel(" min/km", Color.black));
   	    // Projected time in seconds is distance × pace × 60: 5 km at avs2 5.5 gives 5 × 5.5 × 60 =
   	    // 1650 seconds, formatted by Utils.formatTmSec.
   	    r1.add(UIUtils.createText(Utils.formatTmSec((int)(Run5km*bestAVS05*60.0)),5, Color.black));
   	    r1.add(Utils.createLabel(" h", Color.black));
   	    r1.add(b1);

   	    r2 = new JPanel();
   	    r2.setBorder(b);
   	    r2.setLayout(new GridLayout(1, 6));
   	    r2.add(Utils.createLabel("10 km "+local.getBundleStr("reportRun"), Color.black));
   	    r2.add(UIUtils.createText(formatAVS(bestAVS10,":"),5, Color.black));
   	    r2.add(Utils.createLabel(" min/km", Color.black));
   	    r2.add(UIUtils.createText(Utils.formatTmSec((int)(Run10km*bestAVS10*60.0)),5, Color.black));
   	    r2.add(Utils.createLabel(" h", Color.black));
   	    r2.add(b2);

   	    r3 = new JPanel();
   	    r3.setBorder(b);
   	    r3.setLayout(new GridLayout(1, 6));
   	    r3.add(Utils.createLabel(local.getBundleStr("reportRun21"), Color.black));
   	    r3.add(UIUtils.createText(formatAVS(bestAVS21,":"),5, Color.black));
   	    r3.add(Utils.createLabel(" min/km", Color.black));
   	    r3.add(UIUtils.createText(Utils.formatTmSec((int)(RunMaraHalf*bestAVS21*60.0)),5, Color.black));
   	    r3.add(Utils.createLabel(" h", Color.black));
   	    r3.add(b3);

   	    r4 = new JPanel();
   	    r4.setBorder(b);
   	    r4.setLayout(new GridLayout(1, 6));
   	    r4.add(Utils.createLabel(local.getBundleStr("reportRun42"), Color.black));
   	    r4.add(UIUtils.createText(formatAVS(bestAVS42,":"),5, Color.black));
   	    r4.add(Utils.createLabel(" min/km", Color.black));
   	    r4.add(UIUtils.createText(Utils.formatTmSec((int)(RunMarathon*bestAVS42*60.0)),5, Color.black));
   	    r4.add(Utils.createLabel(" h", Color.black));
   	    r4.add(b4);

   	    r5 = new JPanel();
   	    r5.setBorder(b);
   	    r5.setLayout(new GridLayout(1, 6));
   	    r5.add(Utils.createLabel(local.getBundleStr("reportRun80"), Color.black));
   	    r5.add(UIUtils.createText(formatAVS(bestAVS80,":"),5, Color.black));
   	    r5.add(Utils.createLabel(" min/km", Color.black));
   	    r5.add(UIUtils.createText(Utils.formatTmSec((int)(RunUltra*bestAVS80*60.0)),5, Color.black));
   	    r5.add(Utils.createLabel(" h", Color.black));
   	    r5.add(b5);

        mainpanel.add(r1);
        mainpanel.add(r2);
        mainpanel.add(r3);
        mainpanel.add(r4);
        mainpanel.add(r5);
    }

    /**
     * Report 22
     */
    public void report22()
    {
    	// Tracks the running best avs2 per distance band while the tours are read in model order,
    	// deciding which points each band's series receives.
    	double bestAVS05 = 999;
   	    double bestAVS10 = 999;
   	    double bestAVS21 = 999;
   	    double bestAVS42 = 999;
   	    double bestAVS80 = 999;

   	    // reset equipment
   	    if(selEquipment.equals(local.getBundleStr("reportAllEquipments")))
   	        selEquipment = "";

   	    // Five series, one per minimum distance, collected in one dataset; their order fixes the
   	    // palette colors assigned below.
   	    XYSeriesCollection dataset = new XYSeriesCollection();
        // 1st dataset
        XYSeries xy5km = new XYSeries("5 km");
        XYSeries xy10km = new XYSeries("10 km");
   	 	XYSeries xy21km = new XYSeries("Halbmarathon");
   	 	XYSeries xy42km = new XYSeries("Marathon");
   	 	XYSeries xy80km = new XYSeries("Ultra 80");

        double actVal= 0;
	    // read all
        Hashtable<String, String> filter = new Hashtable<String, String>();
        addCategoryFilter(filter);
        addActivityFilter(filter);
        addYearFilter(filter);
   	    addEquipmentFilter(filter);
   	    addAreaFilter(filter);
        Vector<Hashtable<String, Object>> result = model.getUnitMultiList(filter, "dst,date,persid,avs2".split(","));
	    if(result != null)
	    {
	        for(int j=0; j< result.size(); j++)
	        {
	        	Hashtable<String, Object> values = (Hashtable<String, Object>)result.elementAt(j);

	        	actVal = ((Float)values.get("avs2")).floatValue();
	        	// x is the tour's position in the result list, so all series share one x scale and
	        	// a band shows gaps where a tour does not qualify.
	        	int num = j+1;
	        	if(actVal > 0)
	        	{
	        		double dst = ((Float)values.get("dst")).floatValue();
		        	// best 5km values
		        	if(dst >= Run5km)
		        	{
		        		// A tour of at least 5 km is plotted here if it beats the running best or
		        		// is shorter than 10 km; longer tours, which have their own series, appear
		        		// only when they set a new best. An 8 km tour is always plotted, a 12 km
		        		// tour only if its avs2 is below all earlier ones in this band.
		        		if(actVal < bestAVS05 || dst <Run10km)
			        		xy5km.add(num, actVal);
		        		if(actVal < bestAVS05)
		        			bestAVS05 = actVal;
		        	}
		        	// best 10km values
		        	if(((Float)values.get("dst")).floatValue() >= Run10km)
		        	{
		        		if(actVal < bestAVS10 || dst <RunMaraHalf)
			        		xy10km.add(num, actVal);
		        		if(actVal < bestAVS10)
		        			bestAVS10 = actVal;
		        	}
		        	// best 21km values
		        	if(((Float)values.get("dst")).floatValue() >= RunMaraHalf)
		        	{
		        		if(actVal < bestAVS21 || dst <RunMarathon)
			        		xy21km.add(num, actVal);
		        		if(actVal < bestAVS21)
		        			bestAVS21 = actVal;
		        	}
		        	// best 42km values
		        	if(((Float)values.get("dst")).floatValue() >= RunMarathon)
		        	{
		        		if(actVal < bestAVS42 || dst <RunUltra)
			        		xy42km.add(num, actVal);
		        		if(actVal < bestAVS42)
		        			bestAVS42 = actVal;
		        	}
		        	// best 80km values
		        	if(((Float)values.get("dst")).floatValue() >= RunUltra)
		        	{
		        		// The 80 km band has no next band, so every qualifying tour is plotted.
		        		xy80km.add(num, actVal);
		        		if(actVal < bestAVS80)
		        			bestAVS80 = actVal;
		        	}
	        	}
	        }
        }
        dataset.addSeries(xy5km);
        dataset.addSeries(xy10km);
        dataset.addSeries(xy21km);
        dataset.addSeries(xy42km);
        dataset.addSeries(xy80km);

        JFreeChart chart = ChartFactory.createXYLineChart(
                null,           // title
                null,           // x-axis label
                null,            // y-axis label
                dataset,           // data
                PlotOrientation.VERTICAL,
                true,              // create legend?
                true,              // generate tooltips?
                false              // generate URLs?
        );
        chart.setAntiAlias(true);
        chart.setBackgroundPaint(Color.lightGray);

        // Line&Shape renderer for line/shape, direct draw
        final XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();

        // renderer colors
        for(int c=0; c < 5; c++)
        {
        	// Shows points and assigns the first five palette colors to the five series in the
        	// order they were added.
        	renderer.setSeriesShapesVisible(c, true);
            renderer.setSeriesPaint(c, (Color)settings.getColors().elementAt(c));
        }

        XYPlot plot = (XYPlot)chart.getXYPlot();
        plot.setBackgroundPaint(settings.getDiagramBgColor());
        plot.setRenderer(0, renderer);
        plot.getRangeAxis().setTickLabelFont(new Font(plot.getRangeAxis().getTickLabelFont().getName(), Font.PLAIN, 10));
        plot.getDomainAxis().setTickLabelFont(new Font(plot.getDomainAxis().getTickLabelFont().getName(), Font.PLAIN, 10));

        plot.getDomainAxis().setAutoTickUnitSelection(false);

        ChartPanel chartPanel = new ChartPanel(chart);

        // A new range axis replaces the default so the range need not include 0, keeping the pace
        // values spread over the plot.
        NumberAxis axis = new NumberAxis("AVS [min/km]");
        axis.setAutoRangeIncludesZero(false);
        axis.setTickLabelPaint(Color.black);
        axis.setLabelPaint(Color.black);
        plot.setRangeAxis(0, axis);

        mainpanel.add(createTitle(local.getBundleStr("report23Label")));
        mainpanel.add(chartPanel);
    }

    /**
     * Report 13
     */
    public void report13()
    {
        JButton resetButt;
        TitledBorder b = new TitledBorder(new EtchedBorder());
        b.setTitleColor(Color.black);

	    // Buttons are recreated on each rebuild; activateSearch is a field because SearchThread
	    // disables and re-enables it.
	    activateSearch = new JButton(local.getBundleStr("reportRechercheBut"));
	    resetButt = new JButton("Reset");
		activateSearch.addActionListener(new ButtonAction(ButRecherche));
		resetButt.addActionListener(new ButtonAction(ButReset));
        // Restores the last search inputs from the static fields, so the form shows them again
        // after a rebuild or in a newly opened search window.
        kmFilter.setSelectedIndex(searchKm);
        hmFilter.setSelectedIndex(searchHm);
        recherche.setText(searchName);
        rechercheExt.setSelected(searchExt);

		JPanel toppanel;
		// Columns: right-aligned label, input, then unit or the reset button; five component rows
		// with small gaps between them.
		FormLayout layout = new FormLayout("right:160px:grow, 1dlu, fill:120px:grow, 2dlu, left:90px:grow, 10px",
																	"pref, 1dlu, pref, 5dlu, pref, 1dlu, pref, 5dlu, pref, 1dlu");

		CellConstraints cc = new CellConstraints();

		JPanel panel = new JPanel(layout);
		panel.setBorder(b);
		panel.add(new JLabel(local.getBundleStr("reportRecherche")+": "),	cc.xy (1, 1));
		panel.add(recherche,							cc.xy (3, 1));

		panel.add(rechercheExt,							cc.xyw(3, 3, 3));

		panel.add(new JLabel(local.getBundleStr("diagramLabelDST")+" > "),	cc.xy (1, 5));
		panel.add(kmFilter,												cc.xy (3, 5));
		panel.add(new JLabel("km"),										cc.xy (5, 5));

		panel.add(new JLabel(local.getBundleStr("diagramLabelHM")+" > "),	cc.xy (1, 7));
		panel.add(hmFilter,												cc.xy (3, 7));
		panel.add(new JLabel("m"),										cc.xy (5, 7));

		panel.add(rechercheProcess,							cc.xy (1, 9));
		panel.add(activateSearch,							cc.xy (3, 9));
		panel.add(resetButt,								cc.xy (5, 9));

		toppanel = new JPanel();
        toppanel.setLayout(new BoxLayout(toppanel, BoxLayout.Y_AXIS));
		toppanel.add(panel);
		toppanel.add(new JLabel(" "));

		// The table is built only the first time, empty because searchPressed is cleared; later
		// rebuilds, including the one SearchThread triggers, reuse the current reportTable with
		// its results.
		if(reportTable == null)
		{
		    searchPressed = false;
	        reportTable = createRechercheTable();
		}
        JScrollPane scrollpane = new JScrollPane(reportTable);
        scrollpane.setPreferredSize(new Dimension(472, 240));
        scrollpane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        toppanel.add(scrollpane);
        mainpanel.add(toppanel);
    }

    /**
     * Report 14
     */
    public void report14()
    {
        // The four compute buttons only validate inputs and rebuild; report14 itself derives every
        // result from the current field texts. The fifth opens the run-best table in its own
        // window.
        JButton butt1 = new JButton(local.getBundleStr("reportRaceButt1"));
        JButton butt2 = new JButton(local.getBundleStr("reportRaceButt1"));
        JButton butt3 = new JButton(local.getBundleStr("reportRaceButt2"));
        JButton butt4 = new JButton(local.getBundleStr("reportRaceButt1"));
        JButton butt5 = new JButton(local.getBundleStr("report12Label"));
        butt1.addActionListener(new ButtonAction(ButRaceAV1));
        butt2.addActionListener(new ButtonAction(ButRaceAV2));
        butt3.addActionListener(new ButtonAction(ButRaceTM));
        butt4.addActionListener(new ButtonAction(ButRace10));
        butt5.addActionListener(new ButtonAction(ButCall12));
        butt1.setPreferredSize(new Dimension(120, 5));
        butt2.setPreferredSize(new Dimension(120, 5));
        butt3.setPreferredSize(new Dimension(120, 5));
        butt4.setPreferredSize(new Dimension(120, 5));
        butt5.setPreferredSize(new Dimension(120, 5));

        TitledBorder b = new TitledBorder(new EtchedBorder());
        b.setTitleColor(Color.black);
        JPanel r1, r2, r3, r4, r5;
        JPanel av1panel, av2panel, tmpanel, tmvalue1panel, tmvalue2panel;
        JPanel tmvalue3panel, tmvalue4panel, avvalpanel, avvalpanel2, tmpanel2;

        mainpanel.add(createTitle(local.getBundleStr("report14Label")));

        // Reads every input as text; the parsing below turns bad numbers into zeros and writes
        // corrected values back into the fields.
        String dstStr = (String)raceDst.getSelectedItem();
        String av1mmStr = raceAV1mm.getText();
        String av1ssStr = raceAV1ss.getText();
        String av2Str = raceAV2.getText();
        String tmStrhh = raceTMhh.getText();
        String tmStrmm = raceTMmm.getText();
        String tmStrss = raceTMss.getText();
        String tmStrhh2 = raceTMhh2.getText();
        String tmStrmm2 = raceTMmm2.getText();
        String tmStrss2 = raceTMss2.getText();

        double dst= 0;
        double tmav1value = 0;
        double tmav2value = 0;
        double tmav3value = 0;
        double tmav4value = 0;
        double av1value = 0; // format mm.ss
        double av2value = 0; // format km/h
        double fh,fm,fs,inp,mm,ss;

        // Nothing is computed without distance text; an unparsable distance counts as 0 and the
        // combo falls back to its first entry, the marathon.
        if(dstStr != null && dstStr.length() > 0)
        {
            try {
                dst = Float.parseFloat(dstStr);
            } catch (Exception e) {
            	dst = 0.0;
                raceDst.setSelectedIndex(0);
            }

            inp=0;
        	mm=0;
        	ss=0;
            // Pace minutes and seconds are clamped to 59 and the fields rewritten; the finish time
            // is (mm × 60 + ss) × dst seconds, so 5:00 over 10 km gives 3000 seconds. It is
            // computed only when mm is above 0.
            if(av1mmStr != null && av1mmStr.length() > 0 && dst > 0)
            {
                if(av1ssStr == null || av1ssStr.length() <= 0) {
                    av1ssStr = "0";
                }
                try {
                	mm = Double.parseDouble(av1mmStr);
                	ss = Double.parseDouble(av1ssStr);
                } catch (Exception e) {
                	mm = 0.0;
                	ss = 0.0;
                	raceAV1mm.setText("00");
                	raceAV1ss.setText("00");
                }
                if(mm > 59)
                {
                	mm = 59;
                    raceAV1mm.setText("59");
                }
                if(ss > 59)
                {
                	ss = 59;
                    raceAV1ss.setText("59");
                }
                if(mm > 0)
                {
                    tmav1value = (mm*60.0+ss)*dst;
                }
            }
            // Finish time from speed: dst / speed hours times 3600, so 42.195 km at 12 km/h gives
            // 12658 seconds after truncation.
            if(av2Str != null && av2Str.length() > 0 && dst > 0)
            {
                try {
                    inp = Double.parseDouble(av2Str);
                } catch (Exception e) {
                    inp = 0;
                    raceAV2.setText("0.0");
                }
                if(inp > 0)
                {
                	tmav2value = ((dst/inp)*60)*60;
                }
            }
            // Empty time parts count as 00, so a time can be given with only some of its fields
            // filled.
            if(tmStrhh == null || tmStrhh.length() <= 0) {
            	tmStrhh = "00";
            }
            if(tmStrmm == null || tmStrmm.length() <= 0) {
            	tmStrmm = "00";
            }
            if(tmStrss == null || tmStrss.length() <= 0) {
            	tmStrss = "00";
            }
            // Converts the target time into pace and speed: one hour for 10 km gives inp 3600, a
            // pace of 60 / 10 = 6.0 decimal minutes (shown as 6:00) and a speed of 10 km/h.
            if(dst > 0)
            {
            	fh = 0;
            	fm = 0;
            	fs = 0;
	            try {
	            	fh = Double.parseDouble(tmStrhh);
	            	fm = Double.parseDouble(tmStrmm);
	            	fs = Double.parseDouble(tmStrss);
	            	if(fm > 59)
	            	{
	            		fm = 59;
	                    raceTMmm.setText("59");
	            	}
	            	if(fs > 59)
	            	{
		            	fs = 59;
	                    raceTMss.setText("59");
	            	}
	                inp = (fh*3600.0)+(fm*60.0)+fs;
	            } catch (Exception e) {
	            	inp = 0;
		            raceTMhh.setText("00");
		            raceTMmm.setText("00");
		            raceTMss.setText("00");
	            }
	            if(inp > 0)
	            {
	            	// format mm.ss
	            	av1value = (inp/60.0)/dst;
	            	av2value = (dst/inp)*3600.0;
	            }
            }

            if(tmStrhh2 == null || tmStrhh2.length() <= 0) {
            	tmStrhh2 = "00";
            }
            if(tmStrmm2 == null || tmStrmm2.length() <= 0) {
            	tmStrmm2 = "00";
            }
            if(tmStrss2 == null || tmStrss2.length() <= 0) {
            	tmStrss2 = "00";
            }
        	fh = 0;
        	fm = 0;
        	fs = 0;
            try {
            	fh = Double.parseDouble(tmStrhh2);
            	fm = Double.parseDouble(tmStrmm2);
            	fs = Double.parseDouble(tmStrss2);
            	if(fm > 59)
            	{
            		fm = 59;
                    raceTMmm2.setText("59");
            	}
            	if(fs > 59)
            	{
	            	fs = 59;
                    raceTMss2.setText("59");
            	}
                inp = (fh*3600.0)+(fm*60.0)+fs;
            } catch (Exception e) {
            	inp = 0;
	            raceTMhh2.setText("00");
	            raceTMmm2.setText("00");
	            raceTMss2.setText("00");
            }
            // A positive 10 km time replaces the pace and speed from the target-time block,
            // computed against the race distance, and is scaled by fixed factors: 40:00 gives 2400
            // × 2.223 = 5335 and 2400 × 4.667 = 11200 seconds after truncation.
            if(inp > 0)
            {
            	// format mm.ss
            	av1value = (inp/60.0)/dst;
            	av2value = (dst/inp)*3600.0;
            	tmav3value = inp*2.223;
            	tmav4value = inp*4.667;
            }
        }
        // Times are shown through Utils.formatTmSec of whole seconds, the pace through formatAVS
        // with a colon, the speed through formatDouble.
        JTextField text1 = UIUtils.createText(Utils.formatTmSec((int)tmav1value), 8, Color.black);
        JTextField text2 = UIUtils.createText(Utils.formatTmSec((int)tmav2value), 8, Color.black);
        JTextField text3 = UIUtils.createText(formatAVS(av1value,":"), 8, Color.black);
        JTextField text4 = UIUtils.createText(formatDouble(av2value), 8, Color.black);
        JTextField text5 = UIUtils.createText(Utils.formatTmSec((int)tmav3value), 8, Color.black);
        JTextField text6 = UIUtils.createText(Utils.formatTmSec((int)tmav4value), 8, Color.black);
        text1.setPreferredSize(new Dimension(120, 20));
        text2.setPreferredSize(new Dimension(120, 20));
        text3.setPreferredSize(new Dimension(120, 20));
        text4.setPreferredSize(new Dimension(120, 20));
        text5.setPreferredSize(new Dimension(120, 20));
        text6.setPreferredSize(new Dimension(120, 20));
        // Result fields use the default font size minus 2, matching the smaller input fields.
        text1.setFont(new Font(this.getFont().getFontName(), Font.PLAIN, settings.getDefaultFontSize()-2));
        text2.setFont(new Font(this.getFont().getFontName(), Font.PLAIN, settings.getDefaultFontSize()-2));
        text3.setFont(new Font(this.getFont().getFontName(), Font.PLAIN, settings.getDefaultFontSize()-2));
        text4.setFont(new Font(this.getFont().getFontName(), Font.PLAIN, settings.getDefaultFontSize()-2));
        text5.setFont(new Font(this.getFont().getFontName(), Font.PLAIN, settings.getDefaultFontSize()-2));
        text6.setFont(new Font(this.getFont().getFontName(), Font.PLAIN, settings.getDefaultFontSize()-2));

   	    // The input components are class fields, so adding them to these new panels keeps the
   	    // user's text from the previous build.
   	    r1 = new JPanel();
   	    r1.setBorder(b);
   	    r1.setLayout(new GridLayout(1, 4));
   	    r1.add(Utils.createLabel(local.getBundleStr("reportRaceDst"), Color.black));
   	    r1.add(raceDst);
   	    r1.add(Utils.createLabel(" km", Color.black));
   	    r1.add(butt5);

   	    av1panel = new JPanel();
   	    av1panel.setLayout(new FlowLayout(FlowLayout.LEFT));
   	    av1panel.add(Utils.createLabel("AV [mm:ss]:", Color.black));
   	    av1panel.add(raceAV1mm);
   	    av1panel.add(new JLabel(":"));
   	    av1panel.add(raceAV1ss);
        av1panel.add(Utils.createLabel(" min/km", Color.black));
   	    tmvalue1panel = new JPanel();
   	    tmvalue1panel.setLayout(new FlowLayout(FlowLayout.LEFT));
	    tmvalue1panel.add(Utils.createLabel("  ", Color.black));
 	    tmvalue1panel.add(text1);
   	    tmvalue1panel.add(Utils.createLabel(" h", Color.black));

   	    r2 = new JPanel();
   	    r2.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("reportRaceAV1")));
   	    r2.setLayout(new GridLayout(1, 3));
   	    r2.add(av1panel);
   	    r2.add(butt1);
   	    r2.add(tmvalue1panel);

   	    av2panel = new JPanel();
   	    av2panel.setLayout(new FlowLayout(FlowLayout.LEFT));
   	    av2panel.add(Utils.createLabel("AV [km.m]:", Color.black));
   	    av2panel.add(raceAV2);
   	    av2panel.add(Utils.createLabel(" km/h", Color.black));
   	    tmvalue2panel = new JPanel();
   	    tmvalue2panel.setLayout(new FlowLayout(FlowLayout.LEFT));
	    tmvalue2panel.add(Utils.createLabel("  ", Color.black));
 	    tmvalue2panel.add(text2);
   	    tmvalue2panel.add(Utils.createLabel(" h", Color.black));

   	    r3 = new JPanel();
   	    r3.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("reportRaceAV2")));
   	    r3.setLayout(new GridLayout(1, 3));
   	    r3.add(av2panel);
   	    r3.add(butt2);
   	    r3.add(tmvalue2panel);

   	    avvalpanel = new JPanel();
   	    avvalpanel.setLayout(new FlowLayout(FlowLayout.LEFT));
	    avvalpanel.add(Utils.createLabel("  ", Color.black));
 	    avvalpanel.add(text3);
   	    avvalpanel.add(Utils.createLabel(" min/km", Color.black));

   	    avvalpanel2 = new JPanel();
   	    avvalpanel2.setLayout(new FlowLayout(FlowLayout.LEFT));
	    avvalpanel2.add(Utils.createLabel("  ", Color.black));
 	    avvalpanel2.add(text4);
   	    avvalpanel2.add(Utils.createLabel(" km/h", Color.black));

   	    tmpanel = new JPanel();
   	    tmpanel.setLayout(new FlowLayout(FlowLayout.LEFT));
   	    tmpanel.add(Utils.createLabel(local.getBundleStr("reportRaceTM"), Color.black));
   	    tmpanel.add(raceTMhh);
   	    tmpanel.add(new JLabel(":"));
   	    tmpanel.add(raceTMmm);
   	    tmpanel.add(new JLabel(":"));
   	    tmpanel.add(raceTMss);
   	    tmpanel.add(Utils.createLabel(" h", Color.black));

   	    r4 = new JPanel();
   	    r4.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("reportRaceDefTM")));
   	    r4.setLayout(new GridLayout(2, 3));
   	    r4.add(tmpanel);
   	    r4.add(butt3);
   	    r4.add(avvalpanel);
   	    r4.add(new JLabel(" "));
   	    r4.add(new JLabel(" "));
   	    r4.add(avvalpanel2);

   	    tmpanel2 = new JPanel();
   	    tmpanel2.setLayout(new FlowLayout(FlowLayout.LEFT));
   	    tmpanel2.add(Utils.createLabel(local.getBundleStr("reportRaceBest10km"), Color.black));
   	    tmpanel2.add(raceTMhh2);
   	    tmpanel2.add(new JLabel(":"));
   	    tmpanel2.add(raceTMmm2);
   	    tmpanel2.add(new JLabel(":"));
   	    tmpanel2.add(raceTMss2);
   	    tmpanel2.add(Utils.createLabel(" h", Color.black));

   	    tmvalue3panel = new JPanel();
   	    tmvalue3panel.setLayout(new FlowLayout(FlowLayout.LEFT));
	    tmvalue3panel.add(Utils.createLabel(" ", Color.black));
 	    tmvalue3panel.add(text5);
   	    tmvalue3panel.add(Utils.createLabel(" h ", Color.black));
   	    tmvalue3panel.add(Utils.createLabel(" ("+local.getBundleStr("reportRun21")+")", Color.black));

   	    tmvalue4panel = new JPanel();
   	    tmvalue4panel.setLayout(new FlowLayout(FlowLayout.LEFT));
	    tmvalue4panel.add(Utils.createLabel(" ", Color.black));
 	    tmvalue4panel.add(text6);
   	    tmvalue4panel.add(Utils.createLabel(" h ", Color.black));
   	    tmvalue4panel.add(Utils.createLabel(" ("+local.getBundleStr("reportRun42")+")", Color.black));

   	    r5 = new JPanel();
   	    r5.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("reportRaceRiegel")));
   	    r5.setLayout(new GridLayout(2, 3));
   	    r5.add(tmpanel2);
   	    r5.add(butt4);
   	    r5.add(tmvalue3panel);
   	    r5.add(new JLabel(" "));
   	    r5.add(new JLabel(" "));
   	    r5.add(tmvalue4panel);

        mainpanel.add(r1);
        mainpanel.add(Utils.createLabel(" ", Color.black));
        mainpanel.add(r2);
        mainpanel.add(Utils.createLabel(" ", Color.black));
        mainpanel.add(r3);
        mainpanel.add(Utils.createLabel(" ", Color.black));
        mainpanel.add(r4);
        mainpanel.add(Utils.createLabel(" ", Color.black));
        mainpanel.add(r5);
    }

    /**
     * Report 21
     */
    public void report21()
    {
    	// Largest avs and largest fitness score seen, used to size the first and third range axes.
    	double maxAVS= 0;
    	double maxPoints = 0;

    	if(selEquipment.equals(local.getBundleStr("reportAllEquipments")))
    		selEquipment = "";

		// read values from map
	    Hashtable<String, String> filter = new Hashtable<String, String>();
        addCategoryFilter(filter);
        addActivityFilter(filter);
        addYearFilter(filter);
   	    addEquipmentFilter(filter);
   	    addAreaFilter(filter);
        // Only avs and heartrate are requested; each row becomes one point in all three series.
        Vector<Hashtable<String, Object>> result = model.getUnitMultiList(filter, "avs,heartrate".split(","));
	    String unit = "km/h";
	    if(avsType != 0)
	       unit = "min/km";
	    XYSeriesCollection dataset1 = new XYSeriesCollection();
	    XYSeriesCollection dataset2 = new XYSeriesCollection();
	    XYSeriesCollection dataset3 = new XYSeriesCollection();
	    XYSeries xy1 = new XYSeries("AVS ["+unit+"]");
	    XYSeries xy2 = new XYSeries("AV HF [bpm]");
	    XYSeries xy3 = new XYSeries(local.getBundleStr("ccDevBikerFitness"));
	    if(result != null)
	    {
	    	int num = 1;
	    	double lastAvs= 0;
	    	double lastAvhr= 0;
	    	for(int r=0; r < result.size(); r++)
	        {
	        	Hashtable<String, Object> values = (Hashtable<String, Object>)result.elementAt(r);

	            double avs = 0.0;
	            double avhr = 0.0;

	            // A missing value, or one of another type that fails the cast, counts as 0.
	            if(values.get("avs") != null)
	            {
	            	try {
	            		avs = ((Float)values.get("avs")).floatValue();
	            	} catch(Exception e) {
	            		avs = 0.0;
	            	}
	            }

	            if(values.get("heartrate") != null)
	            {
	            	try {
	            		avhr = ((Integer)values.get("heartrate")).intValue();
	            	} catch(Exception e) {
	            		avhr = 0.0;
	            	}
	            }
	        	// Tours without both values are skipped. One missing value is filled with the
	        	// previous tour's value, so a gap repeats the last reading instead of dropping to
	        	// 0; before any reading exists the fill is 0.
	        	if(avs == 0 && avhr == 0)
	        		continue;
	        	if(avs == 0)
	        		avs = lastAvs;
	        	else
	        		lastAvs = avs;
	        	if(avhr == 0)
	        		avhr = lastAvhr;
	        	else
	        		lastAvhr = avhr;

	            if(avs > maxAVS)
	            	maxAVS = avs;
	            xy1.add(num, avs);
	            xy2.add(num, avhr);

	            /**
	             *  fitness points: speed score + (190 - avhr) / 2,
	             *  zero without heart rate
	             */
	            double points = 0;
	            // In km/h mode, 30 km/h and 150 bpm give 30 × 2.5 = 75 plus 40 / 2 = 20, so 95. In
	            // min/km mode, 5.0 and 140 bpm give (12 − 5) × 10 = 70 plus 25 = 95; paces above
	            // 12 score 0 before the heart rate part.
	            if(avhr == 0)
	            	points = 0;
	            else
	            {
		            if(avsType != 0)
		            	points = (12.0-avs)*10.0;
		            else
		            	points = avs*2.5;
		            if(points < 0.0)
		            	points = 0.0;
		            double hrpts = 190.0-avhr;
		            if(hrpts > 0.0)
		            	points+= (hrpts/2.0);
	            }
	            if(points > maxPoints)
	            	maxPoints = points;
	            xy3.add(num, points);
	            num++;
	        }
	    }
	    dataset1.addSeries(xy1);
	    dataset2.addSeries(xy2);
	    dataset3.addSeries(xy3);

        // The chart starts with dataset1 as dataset 0; dataset2 and dataset3 are added as datasets
        // 1 and 2 further down, each mapped to its own range axis.
        JFreeChart chart = ChartFactory.createXYLineChart(
                null,           // title
                null,           // x-axis label
                null,            // y-axis label
                dataset1,           // data
                PlotOrientation.VERTICAL,
                true,              // create legend?
                true,              // generate tooltips?
                false              // generate URLs?
        );
        chart.setAntiAlias(true);
        chart.setBackgroundPaint(Color.lightGray);

        // Line&Shape renderer for line/shape, direct draw
        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
        renderer.setSeriesShapesVisible(0, true);
        renderer.setSeriesPaint(0, Color.yellow);

        XYLineAndShapeRenderer renderer2 = new XYLineAndShapeRenderer();
        renderer2.setSeriesShapesVisible(0, true);
        renderer2.setSeriesPaint(0, Color.blue);

        XYLineAndShapeRenderer renderer3 = new XYLineAndShapeRenderer();
        renderer3.setSeriesShapesVisible(0, true);
        renderer3.setSeriesPaint(0, Color.green);

        XYPlot plot = (XYPlot)chart.getXYPlot();
        plot.setBackgroundPaint(settings.getDiagramBgColor());

        // Renderer indexes match dataset indexes, so avs is drawn yellow, heart rate blue and
        // points green, matching the colored axis labels.
        plot.setRenderer(0, renderer);
	    plot.setRenderer(1, renderer2);
	    plot.setRenderer(2, renderer3);

        plot.getRangeAxis().setTickLabelFont(new Font(plot.getRangeAxis().getTickLabelFont().getName(), Font.PLAIN, 10));
        plot.getDomainAxis().setTickLabelFont(new Font(plot.getDomainAxis().getTickLabelFont().getName(), Font.PLAIN, 10));

        plot.getDomainAxis().setAutoTickUnitSelection(false);

        ChartPanel chartPanel = new ChartPanel(chart);

        NumberAxis axis1 = new NumberAxis("AVS ["+unit+"]");
        axis1.setTickLabelPaint(Color.yellow);
        axis1.setLabelPaint(Color.yellow);
        // Headroom above the largest avs: 1 in min/km mode, 4 in km/h mode; the heart rate axis is
        // fixed at 0 to 220.
        if(avsType != 0)
        	axis1.setRange(0, maxAVS+1.0);
        else
        	axis1.setRange(0, maxAVS+4.0);

        NumberAxis axis2 = new NumberAxis("AV HF [bpm]");
        axis2.setAutoRangeIncludesZero(false);
        axis2.setRange(0, 220);
        axis2.setTickLabelPaint(Color.blue);
        axis2.setLabelPaint(Color.blue);

        NumberAxis axis3 = new NumberAxis(local.getBundleStr("ccDevBikerFitness"));
        axis3.setAutoRangeIncludesZero(false);
        // Twice the top score puts the highest point at mid height; with no scores the range is 0
        // to 1.
        axis3.setRange(0, maxPoints > 0 ? maxPoints*2.0 : 1.0);
        axis3.setTickLabelPaint(Color.green);
        axis3.setLabelPaint(Color.green);

        plot.setRangeAxis(0, axis1);
        plot.setRangeAxis(1, axis2);
        plot.setRangeAxis(2, axis3);

        // Set dataset "xy2" to the second range axis
        plot.setDataset(1, dataset2);
        // Each extra dataset must be mapped to its axis, otherwise it would be drawn against the
        // avs axis.
        plot.mapDatasetToRangeAxis(1, 1);

        // Set dataset "xy3" to the third range axis
        plot.setDataset(2, dataset3);
        plot.mapDatasetToRangeAxis(2, 2);

	    mainpanel.add(createTitle(local.getBundleStr("report22Label")));
        mainpanel.add(chartPanel);
     }

    /**
     * Report 15
     */
    public void report15()
    {
    	// Header with title, calculator combo, save and help buttons, followed by the calculator
    	// component itself.
    	JPanel bpanel = new JPanel();
        bpanel.setLayout(new BorderLayout());
    	JPanel controlpanel = new JPanel();
        controlpanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        ImageIcon ico = new ImageIcon(local.getImageURL("information-large"));
    	JButton but= new JButton(ico);
        but.addActionListener(new ButtonAction(ButChainHelp));
        but.setMargin(new Insets(1, 1, 1, 1));

        ImageIcon ico2 = new ImageIcon(local.getImageURL("save-file-large"));
    	JButton but2= new JButton(ico2);
        but2.addActionListener(new ButtonAction(ButChainSave));
        but2.setMargin(new Insets(1, 1, 1, 1));

        // Only equipments of the settings' current activity are offered; the first one is
        // preselected and loaded into the calculator.
        ritzelCombo = new JComboBox();
   	    for(int e=0; e < settings.getEquipment().size(); e++)
   	    {
   	   	    EquipData eqd = (EquipData)settings.getEquipment((String)settings.getEquipment().elementAt(e));
   	   	    if(eqd.getActivity().equals(settings.getActActivity()))
   	   		    ritzelCombo.addItem(eqd.getName());
   	    }
   	    ritzelCombo.setSelectedIndex(0);
        // Named COMBO_BIKES so ComboAction, finding ritzelRechner set, reloads the calculator
        // instead of rebuilding the report.
        ritzelCombo.setName(COMBO_BIKES);

	    EquipData eqd = settings.getEquipment((String)ritzelCombo.getSelectedItem());

	    controlpanel.add(ritzelCombo);
	    controlpanel.add(Box.createHorizontalStrut(30));
	    controlpanel.add(but2);
	    controlpanel.add(but);

        bpanel.add(createTitle(local.getBundleStr("report15Label")), BorderLayout.WEST);
        bpanel.add(controlpanel, BorderLayout.EAST);

        mainpanel.add(bpanel);
        mainpanel.add(createTitle(""));

	    ritzelRechner = new RitzelRechner(local);
        // The listener is attached after setSelectedIndex(0), so the initial selection fires no
        // action.
        ritzelCombo.addActionListener(new ComboAction());

    	// setModeApplet(false) and start() run before the selected equipment's chainwheel and
    	// sprocket string from getKBString and its wheel diameter are passed in.
    	ritzelRechner.setModeApplet(false);
    	ritzelRechner.start();
    	ritzelRechner.setParams(getKBString(eqd));
    	ritzelRechner.setWheeldiameter(eqd.getWheeldiameter());
    	JPanel ritzPan = new JPanel();
    	ritzPan.add(ritzelRechner);

        mainpanel.add(ritzelRechner);
    }

    /**
     * Report 16
     */
    public void report16()
    {
    	/* Temperature report */
   	    de.dalvatec.graphic.ChartPanel chartPanel = new de.dalvatec.graphic.ChartPanel();
   	    chartPanel.setPreferredSize(reportGraphicSize);
        LineChart chart = new LineChart(chartPanel, new String(""));
        chart.setBgColor(reportColor);
        chart.setShowSymbol(false);
        chart.showLegendAtAxis(false);
        chart.setTemperatureMode(true, 30);

        // get values from model
        Hashtable<String, String> filter = new Hashtable<String, String>();
        // Filtered by category, activity, year and area; no equipment filter applies since this
        // report has no equipment combo.
        addCategoryFilter(filter);
        addActivityFilter(filter);
        addYearFilter(filter);
        addAreaFilter(filter);
        Vector<Double> values = model.getUnitList(filter, "temp");
        chart.addValues("Temperatur [\u00b0C]", "\u00b0C", settings.getChartColorTMP(), getValues(values));
        chart.setMaxY(70);
        chartPanel.paint(chart);

        mainpanel.add(createTitle(local.getBundleStr("reportTemp")));
        mainpanel.add(chartPanel);
    }

    /**
     * Report 17
     */
    public void report17()
    {
        DefaultPieDataset dataset = new DefaultPieDataset();

        JPanel legend1 = new JPanel();
   	    legend1.setLayout(new BoxLayout(legend1, BoxLayout.Y_AXIS));
        JPanel legend2 = new JPanel();
   	    legend2.setLayout(new BoxLayout(legend2, BoxLayout.Y_AXIS));

   	    int legendCnt= 1;

        if(selEquipment.equals(local.getBundleStr("reportAllEquipments")))
   	        selEquipment = "";

        // get values from model
   	    int colIdx = 0;
        // One slice per configured category, skipping those unchecked in the category combo; a
        // category with no matching combo item is kept.
        for(int i=0; i < settings.getCategories().size(); i++)
        {
       	    Category cat = (Category)settings.getCategories().elementAt(i);
   		    String categorystr = cat.getName();

   		    // check if selected
   		    boolean skip = false;
   		    // Scans the combo items for one with this category's id that is unchecked; a single
   		    // match is enough to skip.
   		    for(int c = 0; c < category.getItemCount(); c++)
   		    {
   		    	if(!((CheckComboStore)category.getItemAt(c)).getState() && ((CheckComboStore)category.getItemAt(c)).getId().equals(categorystr))
   		    	{
   		   		  skip = true;
   		   		  break;
   		    	}
			}

   			if(skip)
   				continue;

	        double dst= 0;
	        double time= 0;
	        int hm= 0;
	        int num= 0;

            // addCategoryFilter runs before the single category is put, so the put replaces the
            // comma list and each slice covers only its own category.
            Hashtable<String, String> filter = new Hashtable<String, String>();
            addActivityFilter(filter);
            addYearFilter(filter);
   	        addEquipmentFilter(filter);
   	        addCategoryFilter(filter);
   	        filter.put("category", categorystr);
            Hashtable<String, Object> result = model.getUnitSummary(filter);
            if(result != null)
            {
	 	        dst = ((Double)result.get("dst")).doubleValue();
	 	        hm = ((Integer)result.get("hm")).intValue();
	 	        time = ((Double)result.get("time")).doubleValue();
	 	        num = ((Integer)result.get("num")).intValue();
	        }

            if(colIdx >= settings.getColors().size())
            	colIdx = 0;
		    Color actCol = (Color)settings.getColors().elementAt(colIdx);

            String legendDesc = "<html><body><b>"+categorystr+"</b><br><small>";

			if(selValue.equals(local.getBundleStr("diagramLabelDST")))
				dataset.setValue(categorystr, dst);
			else if(selValue.equals(local.getBundleStr("diagramLabelHM")))
				dataset.setValue(categorystr, hm);
			else if(selValue.equals(local.getBundleStr("diagramLabelTM")))
				dataset.setValue(categorystr, time);
			else
	   			dataset.setValue(categorystr, num);

	        legendDesc += formatDouble(dst)+"&nbsp;km&nbsp;";
	        legendDesc += String.valueOf(hm)+"&nbsp;hm<br>";
	        legendDesc += Utils.formatTmSec((int)time)+"&nbsp;h ("+num+")<br>&nbsp;";
	        legendDesc += "</small></body></html>";

	        if(legendCnt <= LEGEND_SIZE)
	        {
		        legend1.add(UIUtils.createLegendEntry(actCol, legendDesc, 11));
	        }
	        else if(legendCnt > LEGEND_SIZE && legendCnt <= LEGEND_SIZE*2)
	        {
		        legend2.add(UIUtils.createLegendEntry(actCol, legendDesc, 11));
	        }
	        legendCnt++;
            colIdx++;
			if(colIdx >= settings.getColors().size())
			   colIdx = 0;
    	}

        JFreeChart chart = ChartFactory.createPieChart3D(
                        null,   // no title used
                        dataset,                // data
                        false,                  // no legend
                        true,                   // tool tips
                        false                   // no URLs
                        );
        chart.setAntiAlias(true);
        chart.setTextAntiAlias(true);
        PiePlot3D plot = (PiePlot3D) chart.getPlot();
        plot.setBackgroundPaint(settings.getDiagramBgColor());
        plot.setCircular(true, true);
        plot.setSectionOutlinesVisible(false);
        plot.setNoDataMessage("No data available");
        plot.setOutlineVisible(false);
        plot.setDirection(Rotation.ANTICLOCKWISE);
        plot.setLabelGenerator(null);
        plot.setStartAngle(0D);
        plot.setInsets(RectangleInsets.ZERO_INSETS);
        plot.setDarkerSides(true);
        plot.setForegroundAlpha(0.75f);

        // Slice i is painted with palette color i, the same index colIdx used for its legend entry
        // until the palette wraps.
        for(int i=0; i < dataset.getKeys().size(); i++)
        {
	        plot.setSectionPaint((String) dataset.getKey(i), (Color)settings.getColors().elementAt(i));
        }
        JPanel app = new ChartPanel(chart);
        app.setPreferredSize(new Dimension(PIE_WIN_W, PIE_WIN_H));

        JPanel piegraph = new JPanel();
        piegraph.setLayout(new BorderLayout(0, 5));
        piegraph.add(app, BorderLayout.CENTER);
        piegraph.add(legend1, BorderLayout.EAST);
        piegraph.add(legend2, BorderLayout.WEST);
        String ext= "";
		if(selValue.equals(local.getBundleStr("diagramLabelDST")))
   			ext = " [km] ";
		else if(selValue.equals(local.getBundleStr("diagramLabelHM")))
   			ext = " [m] ";
		else if(selValue.equals(local.getBundleStr("diagramLabelTM")))
   			ext = " [h] ";
        mainpanel.add(createTitle(local.getBundleStr("report18Label")+ext));
        mainpanel.add(piegraph);
    }

    /**
     * Report 18
     */
    public void report18()
    {
        de.dalvatec.graphic.ChartPanel chartPanel = new de.dalvatec.graphic.ChartPanel();
        chartPanel.setPreferredSize(reportGraphicSize);
        LineChart chart = new LineChart(chartPanel, new String(""));
        chart.setBgColor(reportColor);
        chart.setShowSymbol(false);
        chart.showLegendAtAxis(false);

        // get values from model
        Hashtable<String, String> filter = new Hashtable<String, String>();
        // The weight chart has no category combo, so it filters by every configured category
        // instead of a combo selection, plus the year.
        addYearFilter(filter);
        addNonSelectableCategoryFilter(filter);
        Vector<Double> values = model.getUnitList(filter, "weight");

   	    String unit = "kg";
        chart.addValues(local.getBundleStr("reportWeightName")+" [kg]", unit, settings.getChartColorWEI(), getValues(values));
        chartPanel.paint(chart);

        mainpanel.add(createTitle(local.getBundleStr("reportWeight")));
        mainpanel.add(chartPanel);
    }

    /**
     * Report 19
     */
    public void report19()
    {
        de.dalvatec.graphic.ChartPanel chartPanel = new de.dalvatec.graphic.ChartPanel();
        chartPanel.setPreferredSize(reportGraphicSize);
        LineChart chart = new LineChart(chartPanel, new String(""));
        chart.setBgColor(reportColor);
        chart.setShowSymbol(false);
        chart.showLegendAtAxis(false);

        // get values from model
        Hashtable<String, String> filter = new Hashtable<String, String>();
        addYearFilter(filter);
        addCategoryFilter(filter);
        addActivityFilter(filter);
        addAreaFilter(filter);
        // recoveryPulse values filtered by year, category, activity and area, drawn as one line.
        Vector<Double> values = model.getUnitList(filter, "recoveryPulse");

   	    String unit = "bpm";
        chart.addValues(local.getBundleStr("report20Label")+" [bpm]", unit, settings.getChartColorPulseMin(), getValues(values));
        chartPanel.paint(chart);

        mainpanel.add(createTitle(local.getBundleStr("report20Label")));
        mainpanel.add(chartPanel);
    }

    /**
     * Report 20
     */
    public void report20()
    {
    	ImageIcon map1;
    	ImageIcon map0;
    	ImageIcon bullet1;
    	ImageIcon bullet2;

        WorldMapPanel mapPanel0;
        WorldMapPanel mapPanel1;

        // Two map images and two bullet icons feed two WorldMapPanel instances with different
        // first numeric arguments.
        map1 = new ImageIcon(local.getURL("erdemond.png"));
        map0 = new ImageIcon(local.getURL("OSMWorld600.png"));

        bullet1 = new ImageIcon(local.getImageURL("bullet1-small"));
        bullet2 = new ImageIcon(local.getImageURL("bullet2-small"));

   	    if(selEquipment.equals(local.getBundleStr("reportAllEquipments")))
   	        selEquipment = "";

        mapPanel0 = new WorldMapPanel(map0, 2, bullet1, bullet2, local.getBundleStr("reportActualWay"), local.getBundleStr("reportTotalWay"));
        mapPanel0.setPreferredSize(new Dimension(600, 440));
        mapPanel1 = new WorldMapPanel(map1, 1, bullet1, bullet2, local.getBundleStr("reportActualWay"), local.getBundleStr("reportTotalWay"));
        mapPanel1.setPreferredSize(new Dimension(600, 440));

        // get values from model
        Hashtable<String, String> filter = new Hashtable<String, String>();
        addYearFilter(filter);
        addCategoryFilter(filter);
        addActivityFilter(filter);
   	    addEquipmentFilter(filter);
   	    addAreaFilter(filter);
        // Both map panels receive the same distance, truncated to whole km; only the one chosen by
        // moreThanWorld is added to the view.
        mapPanel0.setKmActual((int)(model.getUnitValue(filter, "dst")));
        mapPanel1.setKmActual((int)(model.getUnitValue(filter, "dst")));

        // The more button's text announces the other view: 'more' while the first map shows,
        // 'back' while the second shows.
        if(moreThanWorld == 0)
        {
            moreButton.setText(local.getBundleStr("reportWorldMore"));
            mainpanel.add(createTitle(local.getBundleStr("report21Label")));
            mainpanel.add(mapPanel0);
        }
        else
        {
            moreButton.setText(local.getBundleStr("reportWorldBack"));
            mainpanel.add(createTitle(local.getBundleStr("reportWorldEarth")));
            mainpanel.add(mapPanel1);
        }
    }

    /**
     * Report 23
     */
    public void report23()
    {
		XYDataset dataset = new XYSeriesCollection();

        if(selEquipment.equals(local.getBundleStr("reportAllEquipments")))
   	        selEquipment = "";

   	    // read values from map
        Hashtable<String, String> filter = new Hashtable<String, String>();
        addYearFilter(filter);
        addCategoryFilter(filter);
        addActivityFilter(filter);
   	    addEquipmentFilter(filter);
   	    addAreaFilter(filter);
        // Per-tour dst, hm and equipment; each row becomes one point in its equipment's series.
        Vector<Hashtable<String, Object>> result = model.getUnitMultiList(filter, "dst,hm,equipment".split(","));
  	    if(result != null)
  	    {
  		    // One series per equipment name, created when the name first appears and filled with
  		    // (dst, hm) points.
  		    Hashtable<String, XYSeries> equipments = new Hashtable<String, XYSeries>();

  		    for(int j=0; j< result.size(); j++)
  		    {
  			    Hashtable<String, Object> values = (Hashtable<String, Object>)result.elementAt(j);

  			    String eqName = (String)values.get("equipment");
  			    // Text from the last slash on is cut, so names differing only after it share a
  			    // series; a slash at position 0 is kept.
  			    int pos = eqName.lastIndexOf("/");
  			    if(pos > 0)
  				    eqName = eqName.substring(0, pos);
  			    if(!equipments.containsKey(eqName))
  				  equipments.put(eqName, new XYSeries(eqName));
   			    XYSeries xy = (XYSeries)equipments.get(eqName);
   			    xy.add(((Float)values.get("dst")).floatValue(), ((Integer)values.get("hm")).intValue());
  		    }
  		    // Hashtable enumeration order is unspecified, so the order of the series, and with it
  		    // the palette color each receives, can differ from insertion order.
  		    Enumeration<XYSeries> keys = equipments.elements();
  		    while(keys.hasMoreElements())
  		    {
  		      XYSeries cat = (XYSeries)keys.nextElement();
  		      ((XYSeriesCollection)dataset).addSeries(cat);
  		    }
  	    }

        JFreeChart chart = ChartFactory.createScatterPlot(
            "",
            local.getBundleStr("diagramLabelDST")+" [km]",
            local.getBundleStr("diagramLabelHM")+" [m]",
            dataset,
            PlotOrientation.VERTICAL,
            true,                     // legend
            true,                     // tooltips
            false                     // URLs
        );
        chart.setAntiAlias(true);
        chart.setBackgroundPaint(Color.lightGray);

        XYPlot plot = (XYPlot) chart.getPlot();
        plot.setBackgroundPaint(settings.getDiagramBgColor());
        plot.setNoDataMessage("No data available");
        plot.setForegroundAlpha(0.75f);

        // define renderer individual color
        XYItemRenderer renderer = plot.getRenderer();
        // Series i takes palette color i, in the order the series were added to the collection.
        for(int i=0; i < dataset.getSeriesCount(); i++)
        {
            renderer.setSeriesPaint(i, (Paint)settings.getColors().elementAt(i));
        }

        ChartPanel chartPanel = new ChartPanel(chart);
        chartPanel.setPreferredSize(new Dimension(600, 400));

        mainpanel.add(createTitle(local.getBundleStr("report24Label")));
        mainpanel.add(chartPanel);
    }

    /**
     * Creates the table for Search Panel.
     */
    public JTable createRechercheTable ()
    {
        // Columns 6 and 7 hold key and activity at zero width; rowSelected and SearchThread read
        // them.
        reportModel = new NoEditModel();
        String[] names = { "#", (String)local.getBundleStr("Name"), (String)local.getBundleStr("Date"), (String)local.getBundleStr("diagramLabelDST"),
                   		   (String)local.getBundleStr("diagramLabelHM"), (String)local.getBundleStr("diagramLabelTM"), "KEY", "activity"
                         };

        Object[] data = new Object[names.length];
        for(int i=0; i < names.length; i++) {
            reportModel.addColumn(names[i]);
        }

   	    Hashtable<String, Object> values;

        // The threshold combos' selected items are parsed as integers, so they must hold numeric
        // text.
        int kmVal = Integer.parseInt((String)kmFilter.getSelectedItem());
        int hmVal = Integer.parseInt((String)hmFilter.getSelectedItem());
        boolean createIt = false;
        String nameVal = recherche.getText();
        if(nameVal == null)
        	nameVal = "";
     	// Queries only when some criterion is set and searchPressed is true; otherwise the table
     	// has headers and no rows.
     	if(nameVal.length() > 0 || kmVal > 0 || hmVal > 0)
     		createIt = true;

     	if(createIt && searchPressed)
     	{
            int num=1;

            Hashtable<String, String> filter = new Hashtable<String, String>();
            addCategoryFilter(filter);
            addActivityFilter(filter);
            addYearFilter(filter);
    	    // dst and hm thresholds go to the model as strings, 0 included when no threshold is
    	    // set.
    	    filter.put("dst", String.valueOf(kmVal));
    	    filter.put("hm", String.valueOf(hmVal));
            String attrList = "dst,name,date,dst,hm,tm,persid,activity";
            // The description attributes are requested only for an extended search with a name
            // term.
            if(rechercheExt.isSelected() && nameVal.length() > 0)
            {
            	attrList += ",profileDesc,textDesc,gpsDesc";
            }
            Vector<Hashtable<String, Object>> result = model.getUnitMultiList(filter, attrList.split(","));
       	    if(result != null)
       	    {
       	        for(int j=0; j< result.size(); j++)
       	        {
       	        	values = (Hashtable<String, Object>)result.elementAt(j);

       	        	// check recherche-value
       	        	String[] cmptoks = nameVal.split(" ");
       	        	// Every space-separated term must occur, case-insensitively, in the compared
       	        	// text: 'lake loop' keeps a tour only if both LAKE and LOOP appear in its
       	        	// upper-cased name, or in name plus descriptions when extended. Empty terms
       	        	// from double spaces match anything; upper-casing uses the user language's
       	        	// locale.
       	        	String cmp = ((String)values.get("name")).toUpperCase(new Locale(settings.getUserLanguage()));
       	        	if(rechercheExt.isSelected())
       	        	{
       	        		cmp += ((String)values.get("profileDesc")).toUpperCase(new Locale(settings.getUserLanguage()));
       	        		cmp += ((String)values.get("textDesc")).toUpperCase(new Locale(settings.getUserLanguage()));
       	        		cmp += ((String)values.get("gpsDesc")).toUpperCase(new Locale(settings.getUserLanguage()));
       	        	}
       	        	boolean skip = false;
       	        	for(int t=0; t < cmptoks.length; t++)
       	        	{
           	        	String cmpT = cmptoks[t].toUpperCase(new Locale(settings.getUserLanguage()));
           	        	if(cmpT.length() == 0 || cmp.indexOf(cmpT) >= 0)
           	        	{
           	        	}
           	        	else
         	        	{
         	        		skip = true;
         	        		break;
         	        	}
       	        	}
       	        	if(skip)
       	        		continue;

           	    	// Rows are numbered only over tours that pass the name check, so numbers stay
           	    	// consecutive.
           	    	data[0] = String.valueOf(num++);
       	            data[1] = (String)values.get("name");
          	        data[2] = (String)values.get("date");
        	        data[3] = formatFloat(((Float)values.get("dst")).floatValue());
        	        data[4] = String.valueOf(((Integer)values.get("hm")).intValue());
        	        data[5] = (String)values.get("tm");
        	        data[6] = (Integer)values.get("persid");
        	        data[7] = (String)values.get("activity");
        	        reportModel.addRow(data);
       	        }
       	    }
     	}

        reportTable = new JTable(reportModel);

        /* disallow column dragging */
        reportTable.getTableHeader().setReorderingAllowed(false);

        // A double click with exactly the left button opens the tour, with the date from column 2,
        // the key from column 6 and the row's own activity from column 7.
        reportTable.addMouseListener(new MouseAdapter()
        {
			public void mouseClicked(MouseEvent e)
			{
		        if(e.getModifiers()==InputEvent.BUTTON1_MASK && e.getClickCount() > 1)
		        	rowSelected(2, 6, 7);
			}
		});

        // Each built table adds another listener to the shared goto button, which acts on the
        // current reportTable selection.
        gotoButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent actionEvent) {
           		rowSelected(2, 6, 7);
            }
        });

        // Widths per column index; the two trailing key columns get zero width so they stay
        // readable but invisible.
        int columnCount = reportTable.getColumnCount();
        for(int i=0; i < columnCount; i++) {
            TableColumn column = reportTable.getColumn(reportTable.getColumnName(i));
            switch (i) {
                case 0: /* # */
                	column.setMaxWidth(50);
                	column.setMinWidth(40);
                	break;
                case 1:
                	column.setMaxWidth(600);
                	column.setMinWidth(140);
                	break;
                case 2:
                	column.setMaxWidth(120);
                	column.setMinWidth(100);
                	break;
                case 3:
                	column.setMaxWidth(100);
                	column.setMinWidth(70);
                	break;
                case 4:
                	column.setMaxWidth(100);
                	column.setMinWidth(70);
                	break;
                case 5:
                	column.setMaxWidth(100);
                	column.setMinWidth(70);
                	break;

                // key/activity
                case 6:
                case 7:
                	column.setMinWidth(0);
                	column.setMaxWidth(0);
                	break;

                default:
            }
        }

        // selection props
        reportTable.setCellSelectionEnabled(false);
        reportTable.setColumnSelectionAllowed(false);
        reportTable.setRowSelectionAllowed(true);
        reportTable.setShowGrid( true );

 	    return reportTable;
     }

     /**
      * Checks if <code>TourEntry</code> is in the actual selected <code>Year</code>.
      * @param tmpEntry <code>TourEntry</code> object to get the values
      */
     public boolean isNotSelectedYear(TourEntry tmpEntry)
     {
         // True only if a year is selected and the entry's year differs; selYear then has to be
         // numeric text for parseInt.
         boolean result = false;
         // year selection
         if(selYear.length() > 0 && tmpEntry.getYearInt() != Integer.parseInt(selYear))
        	 result = true;
         return result;
     }

     /**
      * Checks if <code>TourEntry</code> is in the actual selected <code>Area</code>.
      * @param tmpEntry <code>TourEntry</code> object to get the values
      */
     public boolean isNotSelectedArea(TourEntry tmpEntry)
     {
    	// True only if an area is selected and the entry's trainevent differs from it.
    	boolean result = false;
        // area selection
        if(selArea.length() > 0 && !tmpEntry.trainevent.equals(selArea))
        	result = true;
        return result;
     }

     /**
      * Checks if <code>TourEntry</code> is in the actual selected <code>Activity</code>.
      * @param tmpEntry <code>TourEntry</code> object to get the values
      */
     public boolean isNotSelectedActivity(TourEntry tmpEntry)
     {
      	// True only if an activity is selected and the entry's activity differs from it.
      	boolean result = false;
        // activity selection
        if(selActivity.length() > 0 && !tmpEntry.activity.equals(selActivity))
        	result = true;
        return result;
     }

     /**
      * Checks if <code>TourEntry</code> is in the actual selected <code>Category</code>.
      * @param tmpEntry <code>TourEntry</code> object to get the values
      */
     public boolean isNotSelectedCategory(TourEntry tmpEntry)
     {
       	// Returns false as soon as a checked combo item's id is contained in the entry's category;
       	// in every other case, including all items unchecked or an empty combo, the result is
       	// true.
       	boolean result = true;

       	// category selection
      	boolean allDeselected = true;
        for(int i=0; i < category.getItemCount(); i++)
        {
        	if(((CheckComboStore)category.getItemAt(i)).getState())
        	{
        		allDeselected = false;
       		    if(tmpEntry.category.contains(((CheckComboStore)category.getItemAt(i)).getId()))
       		    	return false;
       		}
      	}
      	if(allDeselected)
      		result = true;
        return result;
     }

     /**
      * Checks if <code>TourEntry</code> is in the actual selected <code>Equipment</code>.
      * @param tmpEntry <code>TourEntry</code> object to get the values
      */
     public boolean isNotSelectedEquipment(TourEntry tmpEntry)
     {
       	// Compares the selected name with settings.getName of the entry's equipment, the same
       	// mapping the equipment combo uses for its items.
       	boolean result = false;
       	// equipment selection
       	if(selEquipment.length() > 0 && !selEquipment.equals(settings.getName(tmpEntry.equipment)))
       		result = true;
     	return result;
     }

     /**
      * Add category selection to Hashtable for model.
      * @param filter hash table
      */
     private void addCategoryFilter(Hashtable<String, String> filter)
     {
    	 // Joins the ids of checked items with commas: A and C checked gives "A,C". The
    	 // all-categories item's id is included when it is checked, and with no item checked the
    	 // value is empty.
    	 String categories = "";
         for(int c = 0; c < category.getItemCount(); c++)
         {
         	if(((CheckComboStore)category.getItemAt(c)).getState())
         	{
         		if(categories.length() > 0)
         			categories += ",";
      		    categories += ((CheckComboStore)category.getItemAt(c)).getId();
      	    }
        }
    	filter.put("category", categories);
     }

     /**
      * Add all categories to selection to Hashtable for model.
      * @param filter hash table
      */
     private void addNonSelectableCategoryFilter(Hashtable<String, String> filter)
     {
    	 // Joins every configured category name with commas, regardless of any combo, for reports
    	 // without a category selection.
    	 String categories = "";
         for(int i=0; i < settings.getCategories().size(); i++)
         {
        	 Category cat = (Category)settings.getCategories().elementAt(i);
      		 if(categories.length() > 0)
      			 categories += ",";
      		 categories += cat.getName();
      	 }
    	 filter.put("category", categories);
     }

     /**
      * Add activity value to Hashtable for model.
      * @param filter hash table
      */
     private void addActivityFilter(Hashtable<String, String> filter)
     {
     	// This and the next three helpers add their key only for a non-empty selection, so an
     	// empty field adds no restriction to the filter.
     	if(selActivity.length() > 0)
     		filter.put("activity", selActivity);
     }

     /**
      * Add year value to Hashtable for model.
      * @param filter hash table
      */
     private void addYearFilter(Hashtable<String, String> filter)
     {
       	if(selYear.length() > 0)
      		filter.put("year", selYear);
     }

     /**
      * Add equipment value to Hashtable for model.
      * @param filter hash table
      */
     private void addEquipmentFilter(Hashtable<String, String> filter)
     {
     	if(selEquipment.length() > 0)
     		filter.put("equipment", selEquipment);
     }

     /**
      * Add area value to Hashtable for model.
      * @param filter hash table
      */
     private void addAreaFilter(Hashtable<String, String> filter)
     {
     	if(selArea.length() > 0)
     		filter.put("area", selArea);
     }

     /**
      * Formats a simple float value to a readable string.
      * @param val float value
      */
     private String formatFloat(float val)
     {
    	 // Truncates rather than rounds to one decimal: 12.38 becomes "12.3", while "12.0" already
    	 // has one decimal and is kept; text without a dot is returned unchanged.
    	 String tmpStr = String.valueOf(val);
    	 int pos = tmpStr.indexOf(".");
     	if(pos != -1 && pos+2 < tmpStr.length())
     		tmpStr = tmpStr.substring(0, pos+2);
    	return tmpStr;
     }

     /**
      * Formats an AVS value to a string formatted as m:ss.
      * @param val double value
      * @return string
      */
     public String formatAVS(double val)
     {
     	// Uses a dot as separator; the overload below takes any separator, such as the colon used
     	// in the run tables.
     	return formatAVS(val, ".");
     }
     public String formatAVS(double val, String tok)
     {
     	double avs2mm = val; // format m:ss
     	// The fractional part is read as hundredths of a minute and scaled to seconds: 4.5 gives
     	// 50.001 × 60 / 100 = 30.0006, so "4" + tok + "30". The small addend lifts values like
     	// 4.9999 over the truncation.
     	double avs2ss = (((avs2mm%(int)avs2mm)*100)+0.001);
     	avs2ss=avs2ss*60/100;
     	String ssStr = String.valueOf((int)avs2ss);
     	String tmpStr = String.valueOf((int)avs2mm)+tok;
     	// Single-digit seconds get a leading zero: 4.05 yields 3 seconds and "4:03" with a colon.
     	if(ssStr.length()==1)
     		tmpStr += "0";
     	tmpStr += ssStr;
     	return tmpStr;
     }

     /**
      * Formats a simple double value to a readable string.
      * @param val double value
      * @return string
      */
     private String formatDouble(double val)
     {
    	 // Same one-decimal truncation as formatFloat for doubles: 2.0 / 3 gives "0.6".
    	 String tmpStr = String.valueOf(val);
    	 int pos = tmpStr.indexOf(".");
     	if(pos != -1 && pos+2 < tmpStr.length())
     		tmpStr = tmpStr.substring(0, pos+2);
    	 return tmpStr;
     }

     /**
      * Changes the view to the <code>TourEntry</code> of the selected table row.
      *
      */
     private void rowSelected(int colDate, int colKey, int colAct)
     {
        // Without a selected row the notice dialog is shown and nothing else happens.
        int idx = reportTable.getSelectedRow();
        if(idx < 0 || idx >= reportTable.getRowCount())
        {
            JOptionPane.showMessageDialog(parent, local.getBundleStr("tableNotice1"),
                                          "Error", JOptionPane.ERROR_MESSAGE);
        }
        else
        {
        	// The key is read from the model by index, the date and activity through the view;
        	// colAct -1 keeps the current activity filter.
        	Integer key = (Integer)reportModel.getValueAt(idx, colKey);
        	String date = (String)reportTable.getValueAt(idx, colDate);
        	String activity = selActivity;
        	if(colAct >= 0)
        		activity = (String)reportTable.getValueAt(idx, colAct);
        	// Only the text after the last dot of the date is passed as the year; a date without a
        	// dot makes the method return silently.
        	int pos = date.lastIndexOf(".");
        	if(pos < 0)
        		return;
        	date = date.substring(pos+1, date.length());
        	changeViewByKey(date, activity, key);
        }
      }

     /**
      * Table model with no edit option.
      * @see DefaultTableModel
      *
      */
     class NoEditModel extends DefaultTableModel
     {
		private static final long serialVersionUID = 6532531466986542618L;

		public NoEditModel ()
        {
            super();
        }
        public boolean isCellEditable(int row, int col)
        {
            // Every cell is read-only, so a double click reaches the table's mouse listener
            // instead of starting an edit.
            return false;
        }
    }

     /**
      * Returns a double array from a vector.
      * @param values a vector of double values
      * @return double[] array of double
      */
     private double[] getValues(Vector<Double> values)
     {
     	// Unboxes the values in order; an empty vector gives an empty array.
     	double[] result = new double[values.size()];
     	for(int i=0; i < values.size(); i++)
     	{
     		result[i] = ((Double)values.elementAt(i)).doubleValue();
     	}
     	return result;
     }

     /**
      * SwingWorker thread for background processing
      */
     class SearchThread extends SwingWorker
     {
    	@Override
    	protected Object doInBackground()
    	{
    		 try
    		 {
    			 // Runs the query off the event thread; searchPressed is set just before
    			 // createRechercheTable so the new table actually queries the model.
    			 rechercheProcess.setIcon(process);
     	    	 rechercheProcess.updateUI();
     	    	 activateSearch.setEnabled(false);
     	    	 activateSearch.updateUI();
    		 	 searchPressed = true;
                 reportTable = createRechercheTable();
           	    // The repaint of the new table is queued onto the event thread.
           	    EventQueue.invokeLater(new Runnable() {
           		      public void run() {
           		    	  reportTable.updateUI();
           		      }
           		    });
    		 } catch (Exception ex) {
    		   System.err.println("Error: search terminated ... ");
    		 }
    		 return null;
    	  }
    	  @Override
    	  protected void done() {
    		 // Runs on the event thread after the query: clears the busy state, stores the inputs
    		 // in the static fields, then rebuilds the view, which reuses the new table since
    		 // reportTable is not null.
    		 try {
    	     	 rechercheProcess.setIcon(empty);
    	     	 activateSearch.setEnabled(true);
    	     	 searchPressed = false;

    	     	 // deselectAll runs before the loop that selects each found tour through
    	     	 // selectByKey.
    	     	 deselectAll();
 	    		 searchName = recherche.getText();
 	    		 searchExt = rechercheExt.isSelected();
 	    		 searchKm = kmFilter.getSelectedIndex();
 	    		 searchHm = hmFilter.getSelectedIndex();

 	    		 // update filtered data
           		 update();
           		 updateUI();

           		 // activate all lines in filtered tour list
           		 for(int i=0; i<reportTable.getRowCount(); i++)
           		 {
           	    	// Each found row's year, activity and key, read from columns 2, 7 and 6, go to
           	    	// selectByKey; the loop stops at the first row whose date has no dot or whose
           	    	// activity is null.
           	    	Integer key = (Integer)reportModel.getValueAt(i, 6);
           	    	String actAct = (String)reportTable.getValueAt(i, 7);
           	    	String date = (String)reportTable.getValueAt(i, 2);
           	    	int pos = date.lastIndexOf(".");
                	if(pos < 0 || actAct == null)
                		return;
                	date = date.substring(pos+1, date.length());
                    selectByKey(date, actAct, key);
          	    }
           	 } catch (Exception e) {
 	    	    System.err.println("updateUI Exception!");
    	     	 return;
    		 }
    	  }
    	}

     /**
      * Creates an empty Icon.
      */
     class EmptyIcon implements Icon
     {
         /**
          * A fixed 33 by 33 icon that paints nothing, keeping the label's space while no search
          * runs.
          */
         public int getIconHeight() {return 33;}
         public int getIconWidth() {return 33;}
         public void paintIcon(java.awt.Component c, Graphics g, int x, int y) {}
     }

     /**
      * Renderer marking entries of the current year in the top 50 table.
      *
      */
     class ActYearRenderer extends DefaultTableCellRenderer
     {
    	 private static final long serialVersionUID = -346315959404778418L;

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    	 {
    		 // Reads the date from model column 1 of the row; the cell turns red with black text
    		 // when the date contains a dot plus today's year after its first character and the
    		 // selected year is not today's year, so current-year tours stand out in other lists.
    		 String actDate = (String)table.getModel().getValueAt(row, 1);
    		 if(actDate.indexOf("."+model.getTodayYear()) > 0 && !model.getTodayYear().equals(selYear))
    		 {
    		     setForeground(Color.black);
    		     setBackground(Color.red);
    		 }
    		 else
    		 {
       		     setForeground(fontcol);
       		     setBackground(backcol);
     		 }
    		 // setForeground and setBackground set this renderer's unselected colors, so selected
    		 // rows still use the table's selection colors.
    		 return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    	 }
     }

     /**
      * Creates the year combo box.
      * @return JComboBox
      */
     private JComboBox createYearCombo(int repNo)
     {
    	 JComboBox years= new JComboBox();
    	 years.setName(COMBO_YEARS);
         years.setPreferredSize(comboDim);

   	    // The first item stands for all years; ComboAction maps it to an empty selYear.
   	    years.addItem(local.getBundleStr("reportYears"));
   	    for(int i=0; i < model.getYears().size(); i++)
   	    {
   	    	 years.addItem((String)model.getYears().elementAt(i));
   	    }
   	    // Preselects the model's selected year, except for the top 50 and world map, which start
   	    // over all years, and when the model is set to all years.
   	    if(repNo != RepTop50 && repNo != RepWorldDia && !model.getSelectedYear().equals(local.getBundleStr("reportAllYears")))
   	    {
   	    	 selYear = model.getSelectedYear();
       	     years.setSelectedItem(selYear);
   	    }
   	    // The listener is added after the preselection, so setting the initial year triggers no
   	    // rebuild.
   	    years.addActionListener(new ComboAction());
    	 return years;
     }

     /**
      * Creates the area combo box.
      * @return JComboBox
      */
     private JComboBox createAreaCombo()
     {
    	 JComboBox area= new JComboBox();
      	 area.setName(COMBO_AREA);
         area.setPreferredSize(comboDim);

         for(int i=0; i < model.getAreaValSize(); i++)
        	 area.addItem(model.getAreaVal()[i]);
         // The all-areas item is appended last and selected, and selArea is reset to empty to
         // match it.
         area.addItem(local.getBundleStr("reportAllUnits"));
         area.setSelectedItem(local.getBundleStr("reportAllUnits"));
    	 selArea = "";
         area.addActionListener(new ComboAction());
    	 return area;
     }

     /**
      * Creates the activity combo box.
      * @return JComboBox
      */
     private JComboBox createActivityCombo()
     {
    	JComboBox activ= new JComboBox();
      	activ.setName(COMBO_ACTIV);
        activ.setPreferredSize(comboDim);

   	    // Starts from the model's current activity, with the all-activities label mapped to empty.
   	    if(!model.getActActivity().equals(local.getBundleStr("reportAllActivities")))
   	    {
   	    	selActivity = model.getActActivity();
   	    }
   	    else
   	    {
   	    	selActivity = "";
   	    }
   	    for(int i=0; i < settings.getActivities().size(); i++)
   	    {
   	   	   Activity act = (Activity)settings.getActivities().elementAt(i);
   		   activ.addItem(act.getName());
   	    }
   	    activ.addItem(local.getBundleStr("reportAllActivities"));
   	    // The preselection happens before the listener is added, so it fires no rebuild.
   	    if(model.getActActivity().equals(local.getBundleStr("reportAllActivities")))
   	        activ.setSelectedItem(local.getBundleStr("reportAllActivities"));
   	    else
   		    activ.setSelectedItem(selActivity);
   	    activ.addActionListener(new ComboAction());
    	return activ;
     }

     /**
      * Creates the category combo box.
      * @return JComboBox
      */
     private JComboBox createCategoryCombo()
     {
    	category= new JComboBox();
      	category.setName(COMBO_CATEG);
        category.setPreferredSize(comboDim);

        // Replaces the category field; the all-categories entry comes first and every item starts
        // checked, so the first build covers all categories.
        category.addItem(new CheckComboStore(local.getBundleStr("reportAllCategories"), true));
    	for(int i=0; i < settings.getCategories().size(); i++)
   	    {
   	   	   Category cat = (Category)settings.getCategories().elementAt(i);
   		   category.addItem(new CheckComboStore(cat.getName(), true));
   	    }

    	category.setSelectedIndex(0);
    	category.addActionListener(new ComboAction());
    	// The check-box renderer draws each item's state; ComboAction toggles the states on every
    	// selection.
    	category.setRenderer(new CheckComboRenderer());
    	return category;
     }

     /**
      * Creates the equipment combo box.
      * @return JComboBox
      */
     private JComboBox createEquipmentCombo()
     {
    	 JComboBox equip= new JComboBox();
         equip.setName(COMBO_BIKES);
         equip.setPreferredSize(comboDim);

         // Starts with no equipment filter; the all item appended below is selected to match.
         selEquipment = "";

         Vector<String> equipsList= new Vector<String>();
         Iterator<EquipData> it = settings.getEquipments().iterator();
         while (it.hasNext ()) {
        	EquipData eqt = (EquipData)it.next();
       		// Lists each settings.getName result once, the same grouping report1 uses when no
       		// single equipment is chosen.
       		String actEquip= settings.getName(eqt.getName());
       		if(!equipsList.contains(actEquip))
       			equipsList.add(actEquip);
        }

         for(int i=0; i < equipsList.size(); i++)
        	 equip.addItem((String)equipsList.elementAt(i));
         // ComboAction copies the selected text into selEquipment, all label included; each report
         // maps that label back to empty before filtering.
         equip.addItem(local.getBundleStr("reportAllEquipments"));
         equip.setSelectedItem(local.getBundleStr("reportAllEquipments"));
         equip.addActionListener(new ComboAction());
    	 return equip;
     }

     /**
      * Creates the mode combo box.
      * @return JComboBox
      */
      private JComboBox createValueCombo(int repNo)
      {
    	 // ModeComboBox receives the listener, the size and the three mode labels; selValue is
    	 // reset to the DST label, the item selected below.
    	 ModeComboBox value= new ModeComboBox(new ComboAction(), comboDim,
 					local.getBundleStr("diagramLabelDST"),
					local.getBundleStr("diagramLabelHM"),
					local.getBundleStr("diagramLabelTM"));
    	 value.setName(COMBO_VALUE);
    	 selValue = local.getBundleStr("diagramLabelDST");
   	     // The count entry is added for every pie, the avs entry only for report1.
   	     value.addItem(local.getBundleStr("view.number"));
   	     if(repNo == RepEquipDia) // avs only for select bike
   	    	 value.addItem(local.getBundleStr("view.avs"));
         value.setSelectedItem(selValue);
    	 return value;
      }

	  /**
	   * Return KB string for ritzelrechner.
	   * @return String
	   */
      public String getKBString(EquipData eqd)
      {
      	// Builds "?KB=" + chainwheels + "&RZ=" + sprockets, leaving a part empty when the value is
      	// null or empty; with neither set the result is "?KB=&RZ=".
      	String cmdStr = "?KB=";
      	if(eqd.getChainwheels() != null && eqd.getChainwheels().length() > 0)
      		cmdStr += eqd.getChainwheels();
      	cmdStr += "&RZ=";
      	if(eqd.getSprockets() != null && eqd.getSprockets().length() > 0)
      		cmdStr += eqd.getSprockets();
      	return cmdStr;
      }

      /**
       * Action Listener class for combo values.
       * @see AbstractAction
       *
       */
	class ComboAction extends AbstractAction {
		private static final long serialVersionUID = 9206773923124539125L;

		ComboAction() {
			super("Combo");
		}

		public void actionPerformed(ActionEvent e)
		{
			// Routes by the source combo's name and updates the matching sel* field; every branch
			// except the calculator's ends in a full rebuild.
			JComboBox jComboBox = (JComboBox)e.getSource();

			if(jComboBox.getName().equals(COMBO_YEARS)) {
				selYear = jComboBox.getSelectedItem().toString();
		   	    // The all-years label maps to an empty selYear.
		   	    if(selYear.equals(local.getBundleStr("reportYears")))
		   	    	selYear = "";
			} else if(jComboBox.getName().equals(COMBO_VALUE)) {
				selValue = jComboBox.getSelectedItem().toString();
			} else if(jComboBox.getName().equals(COMBO_AREA)) {
		   	    selArea = jComboBox.getSelectedItem().toString();
		   	    if(selArea.equals(local.getBundleStr("reportAllUnits")))
		   	        selArea = "";
			} else if(jComboBox.getName().equals(COMBO_ACTIV)) {
		   	    selActivity = jComboBox.getSelectedItem().toString();
		   	    // Choosing all activities restores the model's unit type; a single activity takes
		   	    // its unit type from settings.
		   	    if(selActivity.equals(local.getBundleStr("reportAllActivities"))) {
		   	        avsType = model.getActAVSType();
		   	        selActivity = "";
		   	    } else {
		   	        avsType = settings.getActivityAVSType(selActivity);
		   	    }
			} else if(jComboBox.getName().equals(COMBO_CATEG) ) {
		    	// The state to apply is the opposite of the clicked item's current state.
		    	CheckComboStore store = (CheckComboStore)jComboBox.getSelectedItem();
				CheckComboRenderer ccr = (CheckComboRenderer)jComboBox.getRenderer();
		    	JCheckBox checkBox = ccr.getCheckBox();

		    	// check if all other categories are already selected
		    	CheckComboStore allStore = null;
		    	int falseCount = 0;

		  	    // toogle status
		    	boolean state = !store.getState();
		    	// A click on the all item sets every item, itself included, to that state. For any
		    	// other click the loop only finds the all item and counts unchecked regular items,
		    	// the clicked one included if unchecked.
		    	for(int i = 0; i < jComboBox.getItemCount(); i++)
		    	{
		    		if(store.getId().equals(local.getBundleStr("reportAllCategories")))
		    		{
		    			((CheckComboStore)jComboBox.getItemAt(i)).setState(state);
		       		}
		    		else if(((CheckComboStore)jComboBox.getItemAt(i)).getId().equals(local.getBundleStr("reportAllCategories")))
		    		{
		    			allStore = ((CheckComboStore)jComboBox.getItemAt(i));
		       		}
		    		else
		    		{
		   			    if(!((CheckComboStore)jComboBox.getItemAt(i)).getState())
		    		    	falseCount++;
		    		}
		    	}

		    	// With the all item checked, unchecking a regular item narrows the selection to
		    	// that item alone: with A, B and C all checked, clicking B leaves only B checked
		    	// and clears the all item.
		    	if(allStore != null && allStore.getState() && !store.getId().equals(local.getBundleStr("reportAllCategories")) && state == false)
		    	{
		    		// select only the clicked category
		        	for(int i = 0; i < jComboBox.getItemCount(); i++)
		        	{
		        		boolean tmpState = false;
		        		if(((CheckComboStore)jComboBox.getItemAt(i)).getId().equals(store.getId()))
		        			tmpState = true;
	        			((CheckComboStore)jComboBox.getItemAt(i)).setState(tmpState);
		        	}
		  	    	checkBox.setSelected(true);
		    	}
		    	else
		    	{
			    	// Otherwise only the clicked item toggles. Unchecking also clears the all
			    	// item; checking sets it when the clicked item was the last unchecked one:
			    	// from only B checked, checking A leaves the all item unset, then checking C
			    	// sets it.
			    	if(!store.getId().equals(local.getBundleStr("reportAllCategories")))
			    	{
			    		if(allStore != null && ((state == true && falseCount <= 1) || state == false))
			    			allStore.setState(state);
			   			store.setState(state);
			    	}
			  	    checkBox.setSelected(state);
		    	}
			} else if(jComboBox.getName().equals(COMBO_BIKES) ) {
				// In report15 the calculator is reloaded for the chosen equipment and the method
				// returns without a rebuild; in other reports the text becomes selEquipment.
				EquipData eqd = settings.getEquipment((String)jComboBox.getSelectedItem());
		  	    if(ritzelRechner != null)
		  	    {
				    ritzelRechner.setParams(getKBString(eqd));
				    ritzelRechner.setWheeldiameter(eqd.getWheeldiameter());
					return;
		  	    }
		  	    selEquipment = (String)jComboBox.getSelectedItem();
			} else if(jComboBox.getName().equals(COMBO_FAVOR)) {
		    	// Applies a saved group: each category item is checked exactly when the group
		    	// lists its id. Default or a typed name without a saved group matches nothing and
		    	// leaves the checks as they are.
		    	String comboName = jComboBox.getSelectedItem().toString();
		    	for(int i=0; i < categorySettings.size(); i++)
		    	{
		    		if(categorySettings.elementAt(i).getName().equals(comboName))
		    		{
		        	   CategoryGroup data = (CategoryGroup)categorySettings.elementAt(i);
		    		   for(int c = 0; c < category.getItemCount(); c++)
		    		   {
		   	        	   CheckComboStore store = (CheckComboStore)category.getItemAt(c);

		   	        	   if(data.isAvailable(store.getId()))
		   	        	   {
		   	        		   store.setState(true);
		   	        	   }
		   	        	   else
		   	        	   {
		   	        		   store.setState(false);
		   	        	   }
		   	           }
		    		}
		      	}
			}
			// The rebuild keeps combopanel, so the combo that fired stays in place with its new
			// selection.
			update();
			updateUI();
		}
	}

     /**
      * Creates an label with color.
      *
      * @return JPanel
      */
     private JPanel createTitle(String labstr)
     {
    	 // Bold 14-point black label held on the left of a BorderLayout panel.
    	 JLabel label = new JLabel(labstr);
    	 label.setForeground(Color.black);
    	 label.setFont(new Font(label.getFont().getFontName(), Font.BOLD, 14));
         JPanel result= new JPanel();
         result.setLayout(new BorderLayout());
         result.add(label, BorderLayout.WEST);
    	 return result;
     }

    /**
     * Getter for selected Entry.
     * @return String
     */
    public String getSelectedEntry()
    {
    	// Meaningful after selectEntryDialog returns; empty if no row was clicked.
    	return selEntry;
    }

   /**
    * Opens a Dialog window with a report graphic.
    */
    public void userDialog()
   	{
   		// Puts this panel into a new frame; the exit button disposes this frame.
   		reportFrame = new JFrame();

		ImageIcon logo = new ImageIcon(local.getImageURL("bxp-logo-large"));
		reportFrame.setIconImage(logo.getImage());
		reportFrame.getContentPane().add(this);
		reportFrame.setTitle(local.getBundleStr("reportLabel"));
        UIManager.setOpacity(reportFrame, settings.getOpacityReport());
		// Most reports are packed and centered over the frame returned by bXp.getFrame(); the
		// search report instead gets a fixed 600 by 600 frame offset from this panel's position.
		if(no != RepSearch)
		{
    	    reportFrame.pack();
   	  	    reportFrame.setLocation(bXp.getFrame().getX()+bXp.getFrame().getWidth()/2-reportFrame.getWidth()/2,
   	  		  					  bXp.getFrame().getY()+bXp.getFrame().getHeight()/2-reportFrame.getHeight()/2);
		}
		else
		{ // set fixed size
			reportFrame.setBounds(0, 0, 600, 600);
	   	  	reportFrame.setLocation(getX()+50,getY()+100);
		}
	    reportFrame.setVisible (true);

   		reportFrame.addWindowListener ( new WindowAdapter ()
    	{
    		public void windowClosing ( WindowEvent e )
    		{
    		}
    	});
    }

   /**
    * Opens a Dialog window for dates selection from database.
    * Calls report.getSelectedEntry() to return selected date.
    */
   public void selectEntryDialog()
   	{
	   // Clears the previous pick. The message dialog is modal, so when the report is constructed
	   // with RepSelect the constructor returns only after the user closes it, and
	   // getSelectedEntry then reflects the last click.
	   selEntry = "";

       TitledBorder b = new TitledBorder(new EtchedBorder());
       b.setTitleColor(Color.black);
       // Changes this panel's own layout and border; the table itself is shown inside the message
       // dialog, not in mainpanel.
       setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
       setBorder(b);

       JScrollPane scrollpane = new JScrollPane(createSelectionEntries());
       scrollpane.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

   		Object[] message = new Object[1];
		message[0] = scrollpane;

		JOptionPane.showMessageDialog(parent, message, local.getBundleStr("tableNotice3"), JOptionPane.INFORMATION_MESSAGE);
    }

   /**
    * Creates the date table.
    * @return JTable
    */
   private JTable createSelectionEntries()
   {
       // A local model; only tours with a non-empty profile are listed, numbered consecutively.
       NoEditModel reportModel = new NoEditModel();
       String[] names = { "#", (String)local.getBundleStr("Name"), (String)local.getBundleStr("Date"), (String)local.getBundleStr("diagramLabelDST"),
       		(String)local.getBundleStr("diagramLabelHM"), (String)local.getBundleStr("diagramLabelTM"), "KEY", "activity", "profile"
                        };

       Object[] data = new Object[names.length];
       for(int i=0; i < names.length; i++) {
           reportModel.addColumn(names[i]);
       }

  	    Hashtable<String, Object> values;

   	    Hashtable<String, String> filter = new Hashtable<String, String>();
        addCategoryFilter(filter);
        addActivityFilter(filter);
        addYearFilter(filter);

        Vector<Hashtable<String, Object>> result = model.getUnitMultiList(filter, "name,date,dst,hm,tm,persid,activity,profile".split(","));
   	    if(result != null)
   	    {
   	        int num=1;

   	        for(int j=0; j< result.size(); j++)
	        {
   	        	values = (Hashtable<String, Object>)result.elementAt(j);
   	        	if(values.get("profile") == null || ((String)values.get("profile")).length() == 0)
   	        		continue;
   	    	    data[0] = String.valueOf(num++);
                data[1] = (String)values.get("name");
                data[2] = (String)values.get("date");
       	        data[3] = formatFloat(((Float)values.get("dst")).floatValue());
    	        data[4] = String.valueOf(((Integer)values.get("hm")).intValue());
    	        data[5] = (String)values.get("tm");
    	        data[6] = (Integer)values.get("persid");
    	        data[7] = (String)values.get("activity");
    	        data[8] = (String)values.get("profile");
    	        reportModel.addRow(data);
	        }
   	    }

       reportTable = new JTable(reportModel);

       /* disallow column dragging */
       reportTable.getTableHeader().setReorderingAllowed(false);

       reportTable.addMouseListener(new MouseAdapter()
       {
			public void mouseClicked(MouseEvent e)
			{
				// A single left click stores the profile value of the selected row, column 8, into
				// selEntry.
				if(e.getModifiers()==InputEvent.BUTTON1_MASK)
				{
			        int idx = reportTable.getSelectedRow();
			        if(idx < 0 || idx >= reportTable.getRowCount())
			        	return;
			    	selEntry = (String)reportTable.getValueAt(idx, 8);
				}
			}
		});
       int columnCount = reportTable.getColumnCount();
       for(int i=0; i < columnCount; i++) {
           TableColumn column = reportTable.getColumn(reportTable.getColumnName(i));
           switch (i) {
               case 0: /* # */
               	column.setMaxWidth(30);
               	column.setMinWidth(30);
               	break;
               case 1:
            	column.setMaxWidth(240);
               	column.setMinWidth(140);
               	break;
               case 2:
            	column.setMaxWidth(80);
               	column.setMinWidth(80);
               	break;
               case 3:
               	column.setMaxWidth(70);
               	column.setMinWidth(70);
               	break;
               case 4:
               	column.setMaxWidth(70);
               	column.setMinWidth(70);
               	break;
               case 5:
               	column.setMaxWidth(70);
               	column.setMinWidth(70);
               	break;
               default:
           }
       }

       // selection props
       reportTable.setCellSelectionEnabled(false);
       reportTable.setColumnSelectionAllowed(false);
       reportTable.setRowSelectionAllowed(true);
       // Single selection, since only one entry can be returned.
       reportTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
       reportTable.setShowGrid( true );
   	return reportTable;
   }

   /**
    * Action class for Button actions.
    * @see AbstractAction
    */
   class ButtonAction extends AbstractAction {
		private static final long serialVersionUID = 6259563538534859066L;
		/**
		 * With the number constructor no is an action code; with the date constructor no holds a
		 * tour key and year the part after the last dot of the date.
		 */
		private int no;
		private int mode;
   		private String year;

		ButtonAction(int actionNo) {
			super("Button");
    		this.no = actionNo;
    		this.mode = 0;
		}

		ButtonAction(String dateStr, int actionNo) {
			super("Button");
    		this.no = actionNo;
    		this.mode = 1;
    		int pos = dateStr.lastIndexOf(".");
    		// Without a dot the year stays null while the key is still kept.
    		if(pos < 0)
    			return;
    		year = dateStr.substring(pos+1, dateStr.length());
		}

		public void actionPerformed(ActionEvent e)
	    {
			// Date-constructed buttons open the tour with the current activity filter and skip the
			// action switch.
			if(mode == 1)
			{
				changeViewByKey(year, selActivity, no);
				return;
			}
		    switch(no)
		    {
		       	case ButRecherche:
					// Starts the background search; results arrive through SearchThread.done.
					new SearchThread().execute();
					break;

		       	// Clears the stored inputs and the widgets; the table keeps its rows until the
		       	// next search.
		       	case ButReset:
					searchName = "";
					searchExt = false;
					searchKm = 0;
					searchHm = 0;
		            kmFilter.setSelectedIndex(searchKm);
		            hmFilter.setSelectedIndex(searchHm);
		       		recherche.setText(searchName);
		       		rechercheExt.setSelected(searchExt);
		       	    break;

		       	case ButRaceAV1:
		       	case ButRaceAV2:
		       	case ButRaceTM:
		       	case ButRace10:

					// Validates before rebuilding: the distance text must be non-empty, the pace
					// button needs minutes, the speed button a value, and each time button at
					// least one of its three parts.
					if(((String)raceDst.getSelectedItem()).length() <= 0)
					{
			  	        JOptionPane.showMessageDialog(parent, local.getBundleStr("reportErrorDst")+": "+raceDst.getSelectedItem(),
			                                                   "Error", JOptionPane.ERROR_MESSAGE);
	                    return;
		        	}
		       		if(no == ButRaceAV1 && (raceAV1mm.getText() == null || raceAV1mm.getText().length() <= 0))
		       		{
			  	        JOptionPane.showMessageDialog(parent, local.getBundleStr("reportErrorAV1"),
	                                                   "Error", JOptionPane.ERROR_MESSAGE);
		       			return;
		       		}

		       		if(no == ButRaceAV2 && (raceAV2.getText() == null || raceAV2.getText().length() <= 0))
		       		{
			  	        JOptionPane.showMessageDialog(parent, local.getBundleStr("reportErrorAV2"),
	                                                   "Error", JOptionPane.ERROR_MESSAGE);
		       			return;
		       		}

		       		// Both time checks reject only when all three parts are empty; one filled part
		       		// is enough, the others default to 00 in report14.
		       		if(no == ButRace10 && (raceTMhh2.getText() == null || raceTMhh2.getText().length() <= 0)
		       				 && (raceTMmm2.getText() == null || raceTMmm2.getText().length() <= 0)
		       				 && (raceTMss2.getText() == null || raceTMss2.getText().length() <= 0))
		       		{
			  	        JOptionPane.showMessageDialog(parent, local.getBundleStr("reportErrorTM"),
	                                                   "Error", JOptionPane.ERROR_MESSAGE);
		       			return;
		       		}

		       		if(no == ButRaceTM && (raceTMhh.getText() == null || raceTMhh.getText().length() <= 0)
		       		&& (raceTMmm.getText() == null || raceTMmm.getText().length() <= 0)
		       		&& (raceTMss.getText() == null || raceTMss.getText().length() <= 0))
		       		{
			  	        JOptionPane.showMessageDialog(parent, local.getBundleStr("reportErrorTM"),
	                                                   "Error", JOptionPane.ERROR_MESSAGE);
		       			return;
		       		}
	   	            update();
	   	    	    updateUI();
		       	    break;

		       	case ButChainHelp: // help button
		       		Object[] message = new Object[2];
		       	 	message[0] = new JLabel(local.getBundleStr("reportRitzelCalc"));
		    		message[1] = new LinkLabel ("http://ritzelrechner.de", "http://www.ritzelrechner.de", Color.blue);
		  	  		JOptionPane.showMessageDialog(parent,message,"Info", JOptionPane.INFORMATION_MESSAGE);
		  	 		updateUI();
		  	 		break;

		       	// Copies the calculator's wheel diameter, chainwheels and sprockets into the
		       	// equipment chosen in the calculator combo and saves it through settings.
		       	case ButChainSave: // chain wheel button
   					EquipData eqd = settings.getEquipment((String)ritzelCombo.getSelectedItem());
				    eqd.setWheeldiameter(ritzelRechner.getWheeldiameter());
   					eqd.setChainwheels(ritzelRechner.getKBlatt());
   					eqd.setSprockets(ritzelRechner.getRitzel());
   					settings.saveEquipment(eqd);
		  	  		JOptionPane.showMessageDialog(parent, local.getBundleStr("optionsEquipSave")+(String)ritzelCombo.getSelectedItem() ,"Info", JOptionPane.INFORMATION_MESSAGE);
		  	  		updateUI();
		      		break;

			   case ButCall12: // call report 12 as view panel
  		  		   // Opens the run-best table as a separate report in its own frame, sharing model
  		  		   // and settings.
  		  		   Report rep = new Report(parent, model, RepRunBestTab, settings);
  		  		   rep.userDialog();
  		  		   break;

   			   case ButMore:
   				  // Flips between the two world views; report20 reads moreThanWorld to pick the
   				  // map and the button text.
   				  if(moreThanWorld == 0)
   					  moreThanWorld = 1;
   			      else
   				      moreThanWorld = 0;
   	              update();
   	              updateUI();
   			      break;

   			   // Saves the current category checks under the name typed in the favorites editor;
   			   // Default is refused.
   			   case ButSaveFav:
   			       	// Save values
   			       	String name = (String)favorites.getEditor().getItem();
   			    	if (name.equals(DefaultName))
   			    	{
  		               JOptionPane.showMessageDialog(favorites.getParent(),
              									 new JLabel(local.getBundleStr("diagramSaveNameMessage")),
											  	"Error",JOptionPane.ERROR_MESSAGE);
		               break;
   			    	}
  				    CategoryGroup data = new CategoryGroup(name);
  				    data.setValue("");

   			  	    // Checked ids form the group, the all item's id included when checked; an
   			  	    // existing group of that name is replaced in place, otherwise the group is
   			  	    // appended and the name added to the combo before settings saves the list.
   			  	    for(int i = 0; i < category.getItemCount(); i++)
   			  	    {
   			  		    CheckComboStore store = (CheckComboStore)category.getItemAt(i);
   			  		    if(store.getState())
   			  			    data.addCategory(store.getId());
   			  	    }

   	                // check if element available
   			  	    boolean avail = false;
   	                for(int i=0; i < categorySettings.size(); i++)
   	                {
   	                    if(((CategoryGroup)categorySettings.elementAt(i)).getName().equals(name))
   	                    {
   	                    	categorySettings.set(i, data);
   		                    avail = true;
   		                    break;
   	                    }
   	                }
   	                if(avail == false)
   	                {
   	                    categorySettings.addElement(data);
   	                    favorites.addItem(name);
   	                }
   	                favorites.setSelectedItem(name);
   		            settings.setCatagorySetting(categorySettings);
   			    	// Save in file now
   		            settings.saveCategorySettings();
   		      	    InfoBox info = new InfoBox();
   		      	    info.setParent(DalvaTec.getInstance().getFrame());
   		      	    info.showInfoBox(local.getImageIcon("infobox-logo"), local.getBundleStr("diagramSaveMessage")+": "+name);
   		      	    break;

   			    // Deletes the group matching the combo selection, removes that combo entry,
   			    // selects the first entry and saves; Default is never in categorySettings, so it
   			    // is never removed.
   			    case ButDelFav:
   		      	    // Delete value
   		      	    name = (String)favorites.getSelectedItem();
   			  	    if (name != null && name.length() > 0)
   			  	   {
   		                for(int i=0; i < categorySettings.size(); i++)
   		                {
   		                    if(((CategoryGroup)categorySettings.elementAt(i)).getName().equals(name))
   		                    {
       		                    categorySettings.removeElementAt(i);
   		                    	favorites.removeItemAt(favorites.getSelectedIndex());
   		                        if(favorites.getComponentCount() > 0)
   		                            favorites.setSelectedIndex(0);
                                settings.setCatagorySetting(categorySettings);
   			                    // Save in file now
   			                    settings.saveCategorySettings();
   			        			info = new InfoBox();
   			        			info.setParent(DalvaTec.getInstance().getFrame());
   			        			info.showInfoBox(local.getImageIcon("infobox-logo"), local.getBundleStr("diagramDeleteMessage")+": "+name);
   			                    break;
   		                    }
   		                }
   		         	}
   		      	    break;
		    }
		}
	}

    /**
     * Entry of the top 50 list.
     */
    public class Top50Entry {
        /**
         * Display strings prepared in report6, plus the Kcal that orders the ranking and the key
         * used to open the tour.
         */
        public String dst = "";
        public String date = "";
        public String name = "";
        public String hm = "";
        public String tm = "";
        public String avs = "";
        public Integer persid;
        public double Kcal = 0.0;
    }
}
