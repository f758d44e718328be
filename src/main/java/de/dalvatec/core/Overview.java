/*
 * Builds and refreshes a Swing overview panel of tour statistics read from a TourLogsDataModel:
 * distance and altitude totals per period, best values with buttons showing when each was set,
 * progress toward yearly targets, and a chart of yearly data. The constructor stores the model and
 * then builds the layout once, because building the year separator already reads the model. The
 * field arrays are filled with components while the layout is built, and repaint later writes
 * model values into them. After activate registers the panel as a listener, each model change
 * event runs repaint, which refills every field, recomputes the targets and redraws the chart. The
 * record buttons pass their text back to the model through changeView.
 */
package de.dalvatec.core;

import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.datamodel.TourLogsDataChangeEvent;
import de.dalvatec.datamodel.TourLogsDataChangeListener;
import de.dalvatec.datamodel.TourLogsDataModel;
import de.dalvatec.graphic.AreaChart;
import de.dalvatec.graphic.ChartPanel;
import de.dalvatec.setting.Settings;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.util.Activity;
import de.dalvatec.util.Trace;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.GregorianCalendar;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * Panel: Shows statistical overview.
 *
 */

public class Overview extends BxpPanel implements TourLogsDataChangeListener {

	/**
	 * The 0 to 6 constants below follow the order of the labelsValue entries built in
	 * createLayouts.
	 */
	private static final long serialVersionUID = 3704611164333067690L;
	JPanel                      panel1;
	JPanel                      panel2;
	JPanel                      panel3;
	JPanel                      panel4;
	
	private ChartPanel chartPanel;

	static final int             WEEK       = 0;
	static final int             MONTH      = 1;
	static final int             YEAR       = 2;
	static final int             SUMMARY    = 3;
	static final int             UNIT       = 4;
	static final int             AV         = 5;
	static final int             NUMBER     = 6;

	static final int             textW      = 60;
	static final int             textH      = 20;
	static final int             textOffs   = -2;
	static final int             textBoxOffs        = 8;
	static final int             buttonOffs         = 10;
	static final int             progOffs   = 10;
	static final int             butW       = 80;
	static final int             butH       = 20;
	
	/**
	 * Four rows each for the km and altitude value panels, filled by repaint from the week, month,
	 * year and overall totals in that order.
	 */
	private JTextField[]         kmValue    = new JTextField[4];
	private JTextField[]         hmValue    = new JTextField[4];
	/**
	 * Five rows per best-value panel; index i of a value field, its button and its label always
	 * belong to the same row.
	 */
	private JTextField[]         kmBest     = new JTextField[5];
	private JTextField[]         hmBest     = new JTextField[5];
	private JTextField[]         mxBest     = new JTextField[5];
	private JButton[]            kmBestBut  = new JButton[5];
	private JButton[]            hmBestBut  = new JButton[5];
	private JButton[]            mxBestBut  = new JButton[5];
	private JLabel[]             kmBestLab  = new JLabel[5];
	private JLabel[]             hmBestLab  = new JLabel[5];
	private JLabel[]             mxBestLab  = new JLabel[5];
	/**
	 * Two text fields for the weekly amounts needed and three progress bars for remaining
	 * distance, altitude and units, created in createStatField.
	 */
	private JTextField[]         statValues = new JTextField[2];
	private JProgressBar[]       statProgress = new JProgressBar[3];

	private JTextField           numberYear;
	private JTextField           numberSumm;
	/**
	 * Button text shown when no record date exists; changeView ignores any text containing an
	 * underscore, so pressing such a button does nothing.
	 */
	private final String         N0Record = "__.__.____";

	private TourLogsDataModel              model = null;

	/**
	 * Create panel for 'Overview'.
	 */
	public Overview(TourLogsDataModel argModel, Settings argSettings) {
		// setModel has to run before createLayouts, because createLayouts reads the current year
		// from the model for the first separator label.
		super("Overview", argSettings);
		numberYear = createTextField(textW);
		numberSumm = createTextField(textW);
		setModel(argModel);

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(createLayouts());

	}

	/**
	 * Create panel 'Overview' for different Layout Managers
	 */
	public JPanel createLayouts() {

		// for debugging only
		int traceEntry = Trace.entry(3, "Overview.createLayouts()",
				"");

		// separator Strings
		final String[] labelsValue = { local.getBundleStr("view.thisweek"), local
				.getBundleStr("view.thismonth"), local.getBundleStr("view.thisyear"), local.getBundleStr(
				"view.summary"), local.getBundleStr("view.unit"), local.getBundleStr("view.avperunit"), local.getBundleStr(
				"view.number")
				+ ":" };
		// Labels for the distance and altitude best panels; each panel has five rows, so these
		// arrays must have five entries.
		final String[] labelsBest1 = { local.getBundleStr("view.perunit"), local
				.getBundleStr("view.perweek"), local.getBundleStr("view.permonth"), local.getBundleStr(
				"view.peryear"), local.getBundleStr("view.avperunit") };

		final String[] labelsBest2 = { local.getBundleStr("view.tm"), local.getBundleStr("view.avs"), local
				.getBundleStr("view.avpulse"), local.getBundleStr("view.spd"), local.getBundleStr("view.mountain") };

		// build numbers/text fields
		final JPanel panel0a = createNumberField(numberYear, local.getBundleStr("view.number"), local
				.getBundleStr("view.unitsyear"));
		// An empty title keeps the second number field beside the first without repeating its
		// caption.
		final JPanel panel0b = createNumberField(numberSumm, "", local
				.getBundleStr("view.unitssummary"));
		// These two panels reuse the seven-entry labelsValue, but createValueField only reads its
		// first four entries.
		final JPanel panel1 = createValueField(kmValue, local.getBundleStr("view.distance")
				+ " [km]", labelsValue);
		final JPanel panel2 = createValueField(hmValue, local.getBundleStr("view.alimeter")
				+ " [m]", labelsValue);
		final JPanel panel3 = createBestField(kmBest, kmBestBut, kmBestLab, local
				.getBundleStr("view.distance")
				+ " [km]", labelsBest1);
		final JPanel panel4 = createBestField(hmBest, hmBestBut, hmBestLab, local
				.getBundleStr("view.alimeter") + " [m]", labelsBest1);
		final JPanel panel5 = createBestField(mxBest, mxBestBut, mxBestLab, local
				.getBundleStr("view.maximum"), labelsBest2);
		final JPanel panel6 = createStatField(statValues, statProgress);
		// panel6 holds the target statistics and is stacked under the number fields in the right
		// column of section one.
		panel6.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("viewStat"), TitledBorder.LEFT, Color.black));

	    //JGoodies version of layout manager
		final CellConstraints cc = new CellConstraints();
		
		//base layout manager
		final JPanel mainPanel = new JPanel();
		// Outer grid with thin margin columns and the content in column 3. Rows 2, 6 and 10 hold
		// separators, rows 4 and 8 the sections, and row 12 the chart, which is the only row that
		// grows in height.
		mainPanel.setLayout(new FormLayout("1dlu, 2dlu, fill:default:grow, 2dlu, 1dlu",
										   "5dlu, pref, 3dlu, pref, 5dlu, pref, 3dlu, pref, 5dlu, pref, 5dlu, fill:default:grow, 3dlu"));
		
		//layout gather number info & statistics
		final JPanel numberpanel = new JPanel();
		// The two number fields sit side by side, and the target statistics sit below them in
		// rightpanel.
		numberpanel.setLayout(new BoxLayout(numberpanel, BoxLayout.X_AXIS));

		final JPanel rightpanel = new JPanel();
		rightpanel.setLayout(new BoxLayout(rightpanel, BoxLayout.Y_AXIS));
		
		numberpanel.add(panel0a);
		numberpanel.add(panel0b);
		rightpanel.add(numberpanel);
		rightpanel.add(panel6);
		
		//build layout manager in mainPanel

		//layout section one: 
		final FormLayout layout1   = new FormLayout("fill:default:grow, 3dlu, fill:default:grow, 3dlu, fill:default:grow",
				                                    "pref"); 
			  
		// Section one puts the km values, the altitude values and the right column in three
		// columns of equal growth.
		final JPanel section1 = new JPanel(layout1);
		section1.add(panel1, cc.xy(1, 1));
		section1.add(panel2, cc.xy(3, 1));
		section1.add(rightpanel, cc.xy(5, 1));

		//layout section two: 
		final FormLayout layout2 = new FormLayout("fill:default:grow, 3dlu, fill:default:grow, 3dlu, fill:default:grow",
												  "pref"); 
		
		// Section two holds the three best-value panels in the same three-column scheme.
		final JPanel section2 = new JPanel(layout2);
		section2.add(panel3, cc.xy(1, 1));
		section2.add(panel4, cc.xy(3, 1));
		section2.add(panel5, cc.xy(5, 1));
		
		chartPanel = new ChartPanel();
		// Preferred size only; the grid layout and the growing outer row stretch the chart to the
		// space available.
		chartPanel.setPreferredSize( new Dimension(800, 200));
		final JPanel section3 = new JPanel();
		section3.setLayout(new GridLayout(1,1));
		section3.add(chartPanel);
		
		final JLabel label1=  UIUtils.createSeparatorLabel(local.getBundleStr("year")+" "+getModel().getTodayYear());
		final JLabel label2=  UIUtils.createSeparatorLabel(local.getBundleStr("viewPower"));
		final JLabel label3=  UIUtils.createSeparatorLabel(local.getBundleStr("viewDia"));
		
		// Each separator spans columns 2 to 4, so it reaches one column further to each side than
		// the section content in column 3.
		mainPanel.add(DefaultComponentFactory.getInstance().createSeparator(label1),cc.xyw(2, 2, 3));
		mainPanel.add(section1, cc.xy(3, 4));
		mainPanel.add(DefaultComponentFactory.getInstance().createSeparator(label2),cc.xyw(2, 6, 3));
		mainPanel.add(section2, cc.xy(3, 8));
		mainPanel.add(DefaultComponentFactory.getInstance().createSeparator(label3),cc.xyw(2, 10, 3));
		mainPanel.add(section3, cc.xy(3, 12));

		
		// Trace.exit receives the handle returned by Trace.entry at the start of the method.
		Trace.exit(traceEntry);
		return mainPanel;
	}

	/**
	 * valueChanged(): implementation of the interface TourLogsDataChangeListener
	 * 
	 * All actions additionally done after TourLogsDataModel 'model' has fired a TourLogsDataChangeEvent
	 */
	public void valueChanged(TourLogsDataChangeEvent e) {
		
		//for debugging only
		int traceEntry = Trace.entry(2, "Overview.valueChanged()", "");
		
		// just call repaint()!
		repaint();

		//for debugging only
		Trace.exit(traceEntry);
	}
	
	
	/**
	 * model: sets the internal TourLogsDataModel
	 */
	protected void setModel(final TourLogsDataModel newModel) {
		
		//for debugging only
		int traceEntry = Trace.entry(2, "Overview.setModel()", "");
		
		// Only stores the reference. activate registers the listener on whatever model is held at
		// that time.
		model = newModel;

		//for debugging only
		Trace.exit(traceEntry);
	}
	

	/**
	 * activate (): registers this panel as change listener of the model
	 */
	public void activate() {
		// Until this runs, changes to the model do not reach valueChanged and the panel keeps
		// showing old values.
		this.model.addChangeListener(this);
	}
	
	
	/**
	 * deactivate (): removes this panel as change listener of the model
	 */
	public void deactivate() {
		// Must be called on the same model instance that activate used, or the listener stays
		// registered.
		this.model.removeChangeListener(this);
	}
	
	
	/**
	 * model: returns the internal TourLogsDataModel
	 */
	protected  TourLogsDataModel getModel() {
		// Used by createLayouts during construction and by subclasses.
		return model;
	}

		
	/**
	 * repaint()
	 * 
	 * All actions additionally done with a single call of the method repaint() in order to reflect the data in the model
	 */
	public void repaint() {

		// for debugging only
	    int traceEntry = Trace.entry(2, "Overview.repaint()", "");
	 	    
	  	/**
	  	 * returns, if no model is set
	  	 */
	  	if (this.model == null) {
	  		// model stays null until setModel runs in the constructor, so any repaint call before
	  		// that ends here and touches none of the component arrays.
	  		Trace.out(2, traceEntry, "no Model");
	  		//for debugging only
	  	    Trace.exit(traceEntry);
	  		return;
	  	}

	  	// set buttons to the dates of the records
	  	final String[] kmFields = this.model.getKmValues();
	  	// Each array needs at least five entries, one record date per row of its best panel; a
	  	// null or empty entry shows the placeholder.
	  	final String[] hmFields = this.model.getHmValues();
	  	final String[] mxFields = this.model.getMxValues();

		// Rows are filled in createBestField order, so index i of each array must describe the
		// same quantity as the label in row i.
		for (int i = 0; i < 5; i++) {
			updateButton(kmBestBut, i,  kmFields[i]);
			updateButton(hmBestBut, i,  hmFields[i]);
			updateButton(mxBestBut, i,  mxFields[i]);
		}

		//set text fields
		kmValue[0].setText(this.model.getBestperf().getKmWeek());
		kmValue[1].setText(this.model.getBestperf().getKmMonth());
		kmValue[2].setText(this.model.getBestperf().getKmYear());
		kmValue[3].setText(this.model.getBestperf().getKmInsg());
		hmValue[0].setText(this.model.getBestperf().getHmWeek());
		hmValue[1].setText(this.model.getBestperf().getHmMonth());
		hmValue[2].setText(this.model.getBestperf().getHmYear());
		hmValue[3].setText(this.model.getBestperf().getHmInsg());
		kmBest[0].setText(this.model.getBestperf().getKmMax());
		kmBest[1].setText(this.model.getBestperf().getMaxKmWeek());
		kmBest[2].setText(this.model.getBestperf().getMaxKmMonth());
		kmBest[3].setText(this.model.getBestperf().getMaxKmYear());
		kmBest[4].setText(this.model.getBestperf().getAvKm());
		hmBest[0].setText(this.model.getBestperf().getHmMax());
		hmBest[1].setText(this.model.getBestperf().getMaxHmWeek());
		hmBest[2].setText(this.model.getBestperf().getMaxHmMonth());
		hmBest[3].setText(this.model.getBestperf().getMaxHmYear());
		hmBest[4].setText(this.model.getBestperf().getAvHm());
		mxBest[0].setText(this.model.getBestperf().getMaxTm());
		// The best average depends on the active AVS type, so the same model can show either kind
		// of value here.
		mxBest[1].setText(this.model.getBestperf().getMaxAvs(this.model.getActAVSType()));
		mxBest[2].setText(this.model.getBestperf().getMaxHF());
		mxBest[3].setText(this.model.getBestperf().getMaxSpeed());
		mxBest[4].setText(this.model.getBestperf().getMaxMnt());

		// set text fields label
		if (mxBestLab[0].getText().indexOf("[") < 0) {

			// The unit suffix is appended only when the label has no "[" yet, so repeated repaints
			// do not stack suffixes.
			String text = mxBestLab[0].getText();
			text = text + " [hh:mm:ss]:";
			mxBestLab[0].setText(text);
		}
		// type 0 shows speed, otherwise pace
		if (this.model.getActAVSType() == 0) {
			// Labels 1 and 3 are rebuilt from the bundle on every repaint because their unit
			// switches between km/h and min/km with the AVS type.
			mxBestLab[1].setText(local.getBundleStr("view.avs") + " [km/h]:");
		} else {
			mxBestLab[1].setText(local.getBundleStr("view.avs") + " [min/km]:");
		}

		if (this.model.getActAVSType() == 0) {
			mxBestLab[3].setText(local.getBundleStr("view.spd") + " [km/h]:");
		} else {
			mxBestLab[3].setText(local.getBundleStr("view.spd") + " [min/km]:");
		}
		if (mxBestLab[2].getText().indexOf("[") < 0) {

			String text = mxBestLab[2].getText();
			text = text + " [bpm]:";
			mxBestLab[2].setText(text);
		}
		// Same once-only suffix rule as above, here tested with contains instead of indexOf.
		if (mxBestLab[4].getText().contains("[") == false) {
			String text = mxBestLab[4].getText();
			text = text + " [m]:";
			mxBestLab[4].setText(text);

		}
		
		//compute yearly targets and the amounts still missing
		int targetKMWeek = 0;
		int targetHMWeek = 0;
		int targetDistPerYear = 0;
		int targetAltiPerYear = 0;
		int targetUnitPerYear = 0;
		
		// When the active activity equals the localized "all activities" entry, the targets of all
		// configured activities are added up; null entries in the list are skipped.
		if (this.model.getActActivity().equals(local.getBundleStr("reportAllActivities"))) {
			for (int i=0; i<settings.getActivities().size(); i++) {
				Activity activity = (Activity)settings.getActivities().elementAt(i);
				if (activity != null) {
					targetDistPerYear += activity.getTargetDistPerYear();
					targetAltiPerYear += activity.getTargetAltiPerYear();
					targetUnitPerYear += activity.getTargetUnitPerYear();
				}
			}
		} else {
			// An unknown activity name gives a null activity, so all three targets stay 0.
			Activity activity = settings.getActivityByName(this.model.getActActivity());
			if (activity != null) {
				targetDistPerYear = activity.getTargetDistPerYear();
				targetAltiPerYear = activity.getTargetAltiPerYear();
				targetUnitPerYear = activity.getTargetUnitPerYear();
			}
		}
		// Remaining amount equals target minus the amount reached this year, truncated to int. For
		// example, a target of 5000 km with 1200.7 km reached leaves 5000 - 1200 = 3800.
		int targetKM  = targetDistPerYear - (int) this.model.getBestperf().kmYear;
		int targetHM  = targetAltiPerYear - (int) this.model.getBestperf().hmYear;
		int targetUnits = targetUnitPerYear - this.model.getActualNumber();
		
		//targetKM
		if (targetKM < 0) targetKM =0;
		//targetHM
		if (targetHM < 0) targetHM =0;
		//targetUnits 
		if (targetUnits < 0) targetUnits =0;

		// Weeks left in the year, counting the current one. Day 1 gives 365/7 + 1 = 53, day 100
		// gives 266/7 + 1 = 39, and day 366 gives 0 + 1 = 1, so the divisor is at least 1. With
		// 3800 km left on day 100, the weekly amount is 3800/39 = 97, using integer division.
		final int numOfWeeks = (366 - this.model.getTodayDate().get(GregorianCalendar.DAY_OF_YEAR))/7 +1;
		if (targetKM > 0 ) {
			if (numOfWeeks != 0 ) {
				targetKMWeek = targetKM/numOfWeeks;
			} else targetKM=0;
		}
		
		if (targetHM > 0 ) {
			if (numOfWeeks != 0 ) {
				targetHMWeek = targetHM/numOfWeeks;
			} else targetHM=0;
		}
		
		//set progress bar values
		numberYear.setText(String.valueOf(this.model.getActualNumber()));
		numberSumm.setText(String.valueOf(this.model.getNumTours()));
		statValues[0].setText(String.valueOf(targetKMWeek));
		statValues[1].setText(String.valueOf(targetHMWeek));
		// Each bar's text shows the amount still missing, while its fill shows the amount reached.
		// With target 5000 and 3800 left, the maximum is 5000, the value is 1200 and the text is
		// "3800".
		statProgress[0].setString(String.valueOf(targetKM));
		statProgress[1].setString(String.valueOf(targetHM));
		statProgress[2].setString(String.valueOf(targetUnits));
		// A target of 0 gives a maximum and value of 0, so that bar shows no fill.
		statProgress[0].setMaximum(targetDistPerYear);
		statProgress[1].setMaximum(targetAltiPerYear);
		statProgress[2].setMaximum(targetUnitPerYear);
		statProgress[0].setValue(targetDistPerYear - targetKM);
		statProgress[1].setValue(targetAltiPerYear - targetHM );
		statProgress[2].setValue(targetUnitPerYear - targetUnits );
		
		 /**
		  * Fill chart panel
		  */
		String selectedYears = "";
		// Everything in the chart block runs inside this try. A failure shows an error dialog, but
		// the fields set above keep their new values.
		try {
			// Joins all year strings of the model with commas and no trailing comma, so two years
			// become "first,second"; the string is split again for each series.
			for (int y=0; y<model.getYears().size(); y++) {
				String actYear = (String)model.getYears().elementAt(y);
				selectedYears += actYear;
				if (y != model.getYears().size()-1) {
					selectedYears += ",";
				}
			}
			// The chart takes the joined year list as its title or key and is drawn into
			// chartPanel.
			AreaChart xychart = new AreaChart(chartPanel, selectedYears, 0);

			// The four series differ only in their label, unit, configured color and the first
			// argument to getYearData; the second argument is 3 for all of them.
			xychart.addValues("KM", 
							  "km", 
							  settings.getChartColorDST(),
							  model.getYearData(0, 3, selectedYears.split(",")));
			xychart.addValues("HM", 
							  "hm", 
							  settings.getChartColorHM(),
							  model.getYearData(1, 3, selectedYears.split(",")));
			xychart.addValues(local.getBundleStr("reportPow"), 
							 "Watt", 
							 settings.getChartColorPOW(), 
							 model.getYearData(5, 3, selectedYears.split(",")));
			xychart.addValues("TM", 
							  "h", 
							  settings.getChartColorTM(), 
							  model.getYearData(2, 3, selectedYears.split(",")));
			xychart.setNote(local.getBundleStr("noticeMouse"));
			xychart.setBgColor(settings.getDiagramBgColor());
			xychart.showColorGradient(settings.getDiagramColorGradient());
			// The chart is painted through chartPanel.paint, and the call takes place on every
			// repaint of the panel.
			chartPanel.paint(xychart);

		}
		catch (Exception e) {
			JOptionPane.showMessageDialog(this, "Exception: "+e, 
					 "Error", JOptionPane.ERROR_MESSAGE);
		}
		
		//for debugging only
		Trace.exit(traceEntry);
	}
	

	/**
	 * createNumberField :      creates UI elements for a 1 x 3 table in the main panel
	 * 
	 * @param valField
	 * @param title
	 *            of the field
	 * @param label
	 *            string
	 */
	public static JPanel createNumberField(JTextField valField, String title, String label) {
		// One row with the title, the label and the text field; only the field column grows with
		// extra width.
		FormLayout layout = new FormLayout("left:pref, 4dlu, right:pref, 1dlu, fill:default:grow, 1dlu",
										   "pref, 1dlu"); 
		
		// A single-row group only makes sense alongside other groups; here it has no effect beyond
		// row 1.
		layout.setRowGroups(new int[][] { {1} });
		final JPanel panel = new JPanel(layout);

		final CellConstraints cc = new CellConstraints();
		
		panel.add(createLabel(title),cc.xy(1, 1));
		panel.add(createLabel(label), cc.xy(3, 1));
		panel.add(valField, cc.xy(5, 1));

		return panel;
	}
	
	
	/**
	 * createValueField :      creates UI elements for a 2 x 4 table in the main panel
	 * 
	 * @param valField
	 * @param title
	 *            of the field
	 * @param argLabels
	 *            label strings
	 */
	private JPanel createValueField(JTextField[] valField, String title, String[] argLabels) {
		// Replaces every slot of the given array with a new read-only field, so the caller's array
		// refers to the shown components afterwards.
		for (int i = 0; i < valField.length; i++) {
			valField[i] = createTextField(textW);
		}

		final FormLayout layout = new FormLayout("right:max(40dlu;p):grow, 1dlu, fill:default:grow, 1dlu", 
				                                 "pref, 1dlu, pref, 1dlu, pref, 1dlu, pref, 3dlu");
		
		// Row grouping gives the four content rows the same height; the even rows are 1dlu gaps.
		layout.setRowGroups(new int[][] { {1, 3, 5, 7} });
		
		final JPanel panel = new JPanel(layout);

		final CellConstraints cc = new CellConstraints();
		int row = 1;
		int col = 1;
		// Each step places a label in column 1 and its field in column 3, then moves down two rows
		// past the gap. The col += 2 after each field has no effect on placement because col is
		// reset at the next row.
		panel.add(createLabel(argLabels[0]), cc.xy(col, row));
		col += 2;
		panel.add(valField[0], cc.xy(col, row));
		col += 2;
		row += 2; col = 1;
		panel.add(createLabel(argLabels[1]), cc.xy(col, row));
		col += 2;
		panel.add(valField[1], cc.xy(col, row));
		col += 2;
		row += 2; col = 1;
		panel.add(createLabel(argLabels[2]), cc.xy(col, row));
		col += 2;
		panel.add(valField[2], cc.xy(col, row));
		col += 2;
		row += 2; col = 1;
		panel.add(createLabel(argLabels[3]), cc.xy(col, row));
		col += 2;
		panel.add(valField[3], cc.xy(col, row));
		col += 2;

		panel.setBorder(UIUtils.createTitledEtchedBorder(title, TitledBorder.LEFT, Color.black));

		return panel;
	}



	/**
	 * createStatField :  creates UI elements for a table of three rows in the main panel
	 * 
	 * @param valField
	 * @param progField
	 */
	private JPanel createStatField(JTextField[] valField, JProgressBar[] progField) {
		// Creates the two read-only fields and the three progress bars in the arrays owned by the
		// panel, so repaint can update them later.
		for (int i = 0; i < valField.length; i++) {
			valField[i] = createTextField(textW);
		}
		for (int j = 0; j < progField.length; j++) {
			progField[j] = createProgressBar(textW);
		}

		// Five content columns at odd positions 1, 3, 5, 7 and 9: caption, target label, progress
		// bar, the label for the weekly amount, and the weekly amount field.
		final FormLayout layout = new FormLayout("left:80px:grow, 4dlu, right:80px, 1dlu, fill:default:grow, 2dlu, right:70px, 1dlu, fill:default:grow, 3dlu", 
				                                  "pref, 1dlu, pref, 1dlu, pref, 3dlu");
		
		layout.setRowGroups(new int[][] { {1, 3, 5} });
		final JPanel panel = new JPanel(layout);

		final CellConstraints cc = new CellConstraints();

		int row = 1;
		int col = 1;
		panel.add(createLabel(local.getBundleStr("view.distance") + " [km]"), cc.xy(col, row));
		col += 2;
		panel.add(createLabel(local.getBundleStr("view.target")), cc.xy(col, row));
		col += 2;
		panel.add(progField[0], cc.xy(col, row));
		col += 2;
		panel.add(createLabel(local.getBundleStr("view.viewtarget")), cc.xy(col, row));
		col += 2;
		panel.add(valField[0], cc.xy(col, row));
		col += 2;
		row += 2; col = 1;
		panel.add(createLabel(local.getBundleStr("view.alimeter") + " [m]"), cc.xy(col, row));
		col += 2;
		panel.add(createLabel(local.getBundleStr("view.target")), cc.xy(col, row));
		col += 2;
		panel.add(progField[1], cc.xy(col, row));
		col += 2;
		panel.add(createLabel(local.getBundleStr("view.viewtarget")), cc.xy(col, row));
		col += 2;
		panel.add(valField[1], cc.xy(col, row));
		col += 2;
		row += 2; col = 1;
		// The units row has no weekly amount, so column 7 gets an empty label and column 9 stays
		// empty.
		panel.add(createLabel(local.getBundleStr("view.units")), cc.xy(col, row));
		col += 2;
		panel.add(createLabel(local.getBundleStr("view.number")+":"), cc.xy(col, row));
		col += 2;
		panel.add(progField[2], cc.xy(col, row));
		col += 2;
		panel.add(createLabel(""), cc.xy(col, row));

		return panel;
	}

	
	/**
	 * createBestField :      creates UI elements for a 3 x 5 table in the main panel
	 * 
	 * @param valField
	 * @param butField
	 * @param labField
	 * @param title
	 *            of the field
	 * @param argLabels
	 *            label strings
	 */
	private JPanel createBestField(JTextField[] valField, JButton[] butField, JLabel[] labField, String title,
			String[] argLabels) {

		// Sizes come from valField.length, so butField must be at least as long, and labField and
		// argLabels need five entries for the fixed rows below.
		for (int i = 0; i < valField.length; i++) {
			valField[i] = createTextField(textW);
			// Every button starts with the placeholder text until repaint sets a record date.
			butField[i] = createButton(N0Record, butW);
		}

		final FormLayout layout = new FormLayout("right:max(40dlu;p):grow, 1dlu, fill:default:grow, 1dlu, left:pref, 2dlu", // columns
                                                 "pref, 1dlu, pref, 1dlu, pref, 1dlu, pref, 1dlu, pref, 3dlu");     // rows
		final JPanel panel = new JPanel(layout);

		final CellConstraints cc = new CellConstraints();

		// Labels are stored in labField so repaint can change their text afterwards, for example
		// to add units.
		labField[0] = createLabel(argLabels[0]);
		labField[1] = createLabel(argLabels[1]);
		labField[2] = createLabel(argLabels[2]);
		labField[3] = createLabel(argLabels[3]);
		labField[4] = createLabel(argLabels[4]);
		

		int row = 1;
		int col = 1;
		// Each of the five rows holds a label in column 1, the value field in column 3 and the
		// record button in column 5.
		panel.add(labField[0], cc.xy(col, row));
		col += 2;
		panel.add(valField[0], cc.xy(col, row));
		col += 2;
		panel.add(butField[0], cc.xy(col, row));
		row += 2; col = 1;
		panel.add(labField[1], cc.xy(col, row));
		col += 2;
		panel.add(valField[1], cc.xy(col, row));
		col += 2;
		panel.add(butField[1], cc.xy(col, row));
		row += 2; col = 1;
		panel.add(labField[2], cc.xy(col, row));
		col += 2;
		panel.add(valField[2], cc.xy(col, row));
		col += 2;
		panel.add(butField[2], cc.xy(col, row));
		row += 2; col = 1;
		panel.add(labField[3], cc.xy(col, row));
		col += 2;
		panel.add(valField[3], cc.xy(col, row));
		col += 2;
		panel.add(butField[3], cc.xy(col, row));
		row += 2; col = 1;
		panel.add(labField[4], cc.xy(col, row));
		col += 2;
		panel.add(valField[4], cc.xy(col, row));
		col += 2;
		panel.add(butField[4], cc.xy(col, row));

		panel.setBorder(UIUtils.createTitledEtchedBorder(title, TitledBorder.LEFT, Color.black));

		return panel;
	}



	/**
	 * Read-only field whose height follows the default font size (size + 8) and whose font is two
	 * points smaller than the default.
	 */
	private static JTextField createTextField(int w) {
		final JTextField result = new JTextField();
		result.setPreferredSize(new Dimension(w, settings.getDefaultFontSize()+8 ));
		result.setFont(new Font(result.getFont().getName(), result.getFont()
				.getStyle(), settings.getDefaultFontSize() - 2));
		result.setEditable(false);
		return result;

	}

	/**
	 * Starts with value and maximum 0; the painted string is replaced by repaint with the amount
	 * still missing.
	 */
	private static JProgressBar createProgressBar(int w) {
		final JProgressBar progressBar = new JProgressBar();
		progressBar.setPreferredSize(new Dimension(w, settings.getDefaultFontSize()+10 ));
		progressBar.setFont(new Font(progressBar.getFont().getName(), progressBar.getFont()
				.getStyle(), settings.getDefaultFontSize() - 2));
		progressBar.setStringPainted(true);
		progressBar.setValue(0);
		progressBar.setMaximum(0);
		return progressBar;

	}

	
	/**
	 * Labels use the same reduced font size as the fields so the rows line up.
	 */
	private static JLabel createLabel(String s) {
		final JLabel result = new JLabel(s);
		result.setFont(new Font(result.getFont().getName(), result.getFont()
				.getStyle(), settings.getDefaultFontSize() - 2));
		return result;
	}

	
	/**
	 * A preferred size is set only when the look and feel is not Aqua. A missing border and a blue
	 * foreground keep the button plain, and each button gets its own ButtonAction.
	 */
	private JButton createButton(String text, int w) {
		final JButton result = new JButton(text);
		if (settings.getLookAndFeel().equals("apple.laf.AquaLookAndFeel") == false)
			result.setPreferredSize(new Dimension(w, settings.getDefaultFontSize()+10));
		result.setFont(new Font(UIManager.getFont("Label.font").getName(), Font.PLAIN, settings.getDefaultFontSize() - 2));
		result.addActionListener(new ButtonAction());
		result.setForeground(Color.blue);
		result.setBorder(null);
		return result;
	}
	
	
	/**
	 * Sets a record button's text. Null or empty text shows the placeholder in blue. Text that
	 * contains the model's current year after its first character turns red; any other text stays
	 * blue.
	 */
	private void updateButton(JButton[] butFields, int field, String text ) {
		boolean isActYear = false;
		String recYear = text;
		if (text == null || text.length()<= 0) {
			
			recYear = N0Record;
		}else if (text.indexOf(model.getTodayYear()) > 0) { 
			isActYear = true;
		}
		
		butFields[field].setText(recYear);
		if (isActYear == true) {
			butFields[field].setForeground(Color.red);
		} else {
			butFields[field].setForeground(Color.blue);
		}

	}
	
	
	public void changeView(String year, String cmd) {
		
		// Placeholder texts contain underscores, so buttons without a record do not reach the
		// model.
		if (year.indexOf("_") >= 0)
			return;

		model.changeView(year, cmd);
	}
	
	/**
	 * Shared action of all record buttons: the button's own text becomes the argument passed to
	 * changeView.
	 */
	class ButtonAction extends AbstractAction {

		private static final long serialVersionUID = -3848034310146362853L;

		ButtonAction() {
			super("Button");
		}
		
		public void actionPerformed(ActionEvent e) {
			
			String cmd  = "";
			JButton b = (JButton)e.getSource();
			// Text containing a dot after its first character, such as a dd.mm.yyyy date, is sent
			// with the "DATE" command; any other text is sent with an empty command.
			if (b.getText().indexOf(".") > 0) {
				cmd = "DATE";
			}
			changeView(b.getText(), cmd);

		}

	}



}
