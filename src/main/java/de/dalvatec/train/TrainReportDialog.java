/*
 * Builds a read-only panel that compares planned (Soll) and achieved (Ist) training hours per
 * training area, for a chosen date range and activity. The constructor fills the range combos from
 * the root node's milestones, builds three bordered sub-panels and then calls update once. Every
 * later selection in any of the three combos runs update again through ComboAction. update walks
 * the week nodes of the train tree to total planned minutes, asks the data model for actual hours,
 * and writes whole-hour totals, the progress bar and per-area percentages into non-editable
 * fields. The activity field is the filter shared by the combo handler and the planned-hours pass.
 */
package de.dalvatec.train;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.core.BxpPanel;
import de.dalvatec.datamodel.TourLogsDataModel;
import de.dalvatec.setting.Settings;
import de.dalvatec.ui.InputField;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.util.Activity;
import de.dalvatec.util.Utils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Zeige Übersicht zu den Trainingsbereichen (Soll-/Ist Stunden) in Tabellenform
 * 
 */
public class TrainReportDialog extends BxpPanel {

	private static final long serialVersionUID = 8652243660879307127L;
	
	/**
	 * The names let ComboAction tell which combo fired; only COMBO_ACTI changes state, while the
	 * range combos just trigger update, which reads their selection itself.
	 */
	private final String COMBO_ACTI = "Activity";
	private final String COMBO_FROM = "From";
	private final String COMBO_TO = "To";

	/**
	 * One field per training area, indexed like model.getAreaVal(): planned hours, actual hours,
	 * and actual as a percentage of planned.
	 */
	private InputField[] areaS, areaI, areaP;
	private InputField hrsTotF, hrsActF;
	private JProgressBar hrsProgBar;
	private JComboBox from,to;

	private TourLogsDataModel model;
	/**
	 * Activity filter read by checkActivityFilter and passed to the model; an empty string means
	 * every activity counts.
	 */
	private String activity = "";
	
	// for input fields
	final int Height = 20;
	final int Width = 60;
	final int TextOffs = 10;
	
	/*
	 * Get everything ready
	 */
	public TrainReportDialog(TourLogsDataModel m, Settings argSettings) {
		super("TrainReportDialog", argSettings);
				
		model = m; // for access to calc functions
		// Sized here so that the row loop further down can fill one slot per area.
		areaS = new InputField[model.getAreaValSize()];
		areaI = new InputField[model.getAreaValSize()];
		areaP = new InputField[model.getAreaValSize()];
		
		CellConstraints cc = new CellConstraints();
		setLayout(new FormLayout("left:default:grow", "pref, 3dlu, pref, 5dlu, pref, 3dlu"));

		from = new JComboBox();
		from.addItem(local.getBundleStr("trainStart"));
		from.setName(COMBO_FROM);
		// Index 0 is a localized placeholder; update treats index 0 as "use the tree's first node
		// date" instead of a milestone.
		from.setSelectedIndex(0);
		from.addActionListener(new ComboAction());

		to = new JComboBox();
		to.addItem(local.getBundleStr("trainEnd"));
		to.setName(COMBO_TO);
		to.setSelectedIndex(0);
		to.addActionListener(new ComboAction());
		
		// w x h = 60 x 20
		from.setPreferredSize(new Dimension(Width, Height));
		to.setPreferredSize(new Dimension(Width, Height));

		// get milestones
		Vector<String> msVector = ((TrainNode)model.getTrainModel().getRoot()).getMilestones();
		// first row: range controls
		for(int i=0; i<msVector.size(); i++)
		{
			// Milestones follow the placeholder, so every index of 1 or more is a milestone name
			// that TrainGraphic.setMilestoneDate resolves to a date.
			from.addItem(msVector.elementAt(i));
			to.addItem(msVector.elementAt(i));
		}
		
		// first row: time span Panel
		FormLayout layout1 = new FormLayout("right:160px, 3dlu, fill:180px", "pref, 1dlu, pref, 20dlu, pref");
		// Row groups give the three label/combo rows equal height.
		layout1.setRowGroups(new int[][] { { 1, 3, 5 } });
		JPanel selectionpanel = new JPanel(layout1);
		selectionpanel.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("trainTimespan")));
		selectionpanel.add(new JLabel(local.getBundleStr("trainFrom")), cc.xy(1, 1));
		selectionpanel.add(from, cc.xy(3, 1));
		selectionpanel.add(new JLabel(local.getBundleStr("trainTo")), cc.xy(1, 3));
		selectionpanel.add(to, cc.xy(3, 3));
		
		// activity combo
		JComboBox activityCombo = new JComboBox();
		activityCombo.setName(COMBO_ACTI);
		activityCombo.addItem(local.getBundleStr("trainFilterActi"));
		activityCombo.setPreferredSize(new Dimension(Width, Height));
		Iterator it = settings.getActivities().iterator();
		while (it.hasNext()) {
			Activity act = (Activity) it.next();
			activityCombo.addItem(act.getName());
		}
		// set selection
		if( model.getActActivity().equals(local.getBundleStr("reportAllActivities")) )
		{
			activityCombo.setSelectedItem(settings.getActActivity());
			activity = settings.getActActivity();
		}
		else
		{
			activityCombo.setSelectedItem(model.getActActivity());
			activity = model.getActActivity();
		}
		activityCombo.addActionListener(new ComboAction());
		selectionpanel.add(new JLabel(local.getBundleStr("trainActivity")), cc.xy(1, 5));
		selectionpanel.add(activityCombo, cc.xy(3, 5));

		// second row - Summary/Overall status panel
		FormLayout layout2 = new FormLayout("right:160px, 3dlu, fill:120px, 60px", "pref, 1dlu, pref, 20dlu, pref");
		layout2.setRowGroups(new int[][] { { 1, 3, 5 } });
		JPanel r1 = new JPanel(layout2);
		r1.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("trainOverview")));
		r1.add(Utils.createLabel(local.getBundleStr("trainHrsTot"), Color.black), cc.xy(1, 1));
		hrsTotF = createText("          ", TextOffs, Color.black);
		r1.add(hrsTotF, cc.xy(3, 1));
		r1.add(Utils.createLabel(local.getBundleStr("trainHrsAct"), Color.black), cc.xy(1, 3));
		hrsActF = createText("          ", TextOffs, Color.black);
		r1.add(hrsActF, cc.xy(3, 3));
		r1.add(Utils.createLabel(local.getBundleStr("trainHrsProz"), Color.black), cc.xy(1, 5));
		hrsProgBar = createProgressBar();
		r1.add(hrsProgBar, cc.xy(3, 5));
		
		// third row - trainings area panel
		FormLayout layout3 = new FormLayout(
					"right:80px, 3dlu, fill:80px, fill:80px, fill:80px, 20px",
				    "pref, 1dlu, pref, 1dlu, pref, 1dlu, pref, 1dlu, pref, 1dlu, pref, 1dlu, pref, 1dlu, pref");
		 
		JPanel r2 = new JPanel(layout3);
		r2.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("trainHrsArea")));
		r2.add(Utils.createLabel(" ", Color.black), cc.xy(1, 1));
		r2.add(Utils.createLabel(local.getBundleStr("trainSoll")+" [h]", Color.black), cc.xy(3, 1));
		r2.add(Utils.createLabel(local.getBundleStr("trainIst")+" [h]", Color.black), cc.xy(4, 1));
		r2.add(Utils.createLabel("%", Color.black), cc.xy(5, 1));

		Color trainCol;
		String label;
		// Row 1 is the header; each area adds 2 to skip the 1dlu gap rows, so areas land on rows
		// 3, 5, 7 and so on. The layout defines rows up to 15.
		int row = 1;
		for(int i=0; i<model.getAreaValSize(); i++)
		{
			row += 2;
			label = model.getAreaVal()[i];
			trainCol = Color.black;
			
			// Label, Soll, Ist, % 
			r2.add(Utils.createLabel(label, trainCol), cc.xy(1, row));
			areaS[i] = createText("     ", 5, Color.black);
			r2.add(areaS[i], cc.xy(3, row));
			areaI[i] = createText("     ", 5, Color.black);
			r2.add(areaI[i], cc.xy(4, row));
			areaP[i] = createText("     ", 5, Color.black);
			r2.add(areaP[i], cc.xy(5, row));
		}

		add(selectionpanel, cc.xy(1, 1));
		add(r1, cc.xy(1, 3));
		add(r2, cc.xy(1, 5));
		
		// get info
		update();
	}
		
	/**
	 * Update info due to changes 
	 * - collect all subnodes in specified range and 
	 * - select specified activity
	 */
	private void update()
	{
		TrainNode root = (TrainNode)model.getTrainModel().getRoot();
		// With no week nodes the fields keep their blank text and the progress bar stays at zero.
		if (root.getChildCount() == 0)
			return; // early out

		TrainNode firstNode = (TrainNode)root.getChild(0);
		TrainNode lastNode = (TrainNode) root.getChild(root.getChildCount()-1);
		// If the last week has units, the end date is its last unit's date, so that week's entries
		// fall inside the range; an empty week uses its own date.
		if( lastNode.getChildCount() > 0 ) // a week: up to its last unit
			lastNode = lastNode.getChild(lastNode.getChildCount()-1);
		
		Calendar startDate = Calendar.getInstance();
		Calendar endDate = Calendar.getInstance();
		
		// A selected milestone writes its date into startDate; the placeholder falls back to the
		// first node's calendar.
		if( from.getSelectedIndex() > 0 )
			TrainGraphic.setMilestoneDate((String)from.getSelectedItem(), startDate);
		else if( firstNode != null )
			startDate = firstNode.getEntry().getCalendar();

		if( to.getSelectedIndex() > 0 )
			TrainGraphic.setMilestoneDate((String)to.getSelectedItem(), endDate);
		else if( lastNode != null )
			endDate = lastNode.getEntry().getCalendar(); 

		// Soll
		float hrsTot=0, hrsAct=0;
		float[] hrsS,hrsI;
		// Planned hours per area, filled in the order of model.getAreaVal().
		hrsS = new float[] {0,0,0,0,0,0,0};

		// traverse tree and accumulate entries
		for(int i=0; i<root.getChildCount(); i++)
		{
			// get node
			TrainNode kwnode = (TrainNode)root.getChild(i);
			// Milestone nodes sit among the weeks at root level and hold no units, so they are
			// skipped.
			if( kwnode.getEntry().isMilestone() == false )
			{
				// get subnodes
				for(int c=0; c<kwnode.getChildCount(); c++)
				{
					TrainEntry te = ((TrainNode)kwnode.getChild(c)).getEntry();
					// check date and filter
					if( !te.getCalendar().before(startDate) && !te.getCalendar().after(endDate) )
					{
						if( checkActivityFilter(te.getActivity()) )
						{
							// update area if applicable
							for(int x=0; x<model.getAreaValSize(); x++)
							{
								// Per-area minutes become hours here, while hrsTot stays in
								// minutes until the division below; 90 minutes adds 1.5 to hrsS
								// and 90 to hrsTot, which later becomes 1.5.
								hrsS[x] += te.getTrainArea(model.getAreaVal()[x]) / 60.0F;
								hrsTot += te.getTrainArea(model.getAreaVal()[x]);
							}
						}
					}
				}
			}
		}
		hrsTot /= 60.0F;

		// Ist
		hrsI = model.getTrainAreaSummary(activity, startDate, endDate);
		// Actual hours come from the model for the same activity and date range, and are summed
		// into hrsAct.
		for(int i=0; i<hrsI.length; i++)
		{
			hrsAct += hrsI[i];
		}

		// update progress bar and InputFields
		hrsProgBar.setMaximum((int)hrsTot);
		hrsProgBar.setValue((int)hrsAct);
		
		hrsTotF.setText(String.valueOf((int)hrsTot));
		hrsActF.setText(String.valueOf((int)hrsAct));
		
		// update areaFields but round output of mins...
		for(int i=0; i<model.getAreaValSize(); i++)
		{
			areaS[i].setText(String.valueOf((int)hrsS[i]));
			areaI[i].setText(String.valueOf((int) hrsI[i]));
			double proz = 100.0;
			// The percentage uses truncated hours, and shows 100 when planned rounds down to zero;
			// 3.9 planned and 2.5 actual give 2*100/3 = 66.7, shown as 66.
			if( (int) hrsS[i] > 0 )
				proz = ( (int)(hrsI[i]) * 100.0 ) / (int) (hrsS[i]);

			Color prozCol = Color.black;
			// The 0.1 margin colours anything from 99.9 percent upward green.
			if( proz + 0.1 >= 100.0 )
				prozCol = Color.green;

			areaP[i].setText(String.valueOf((int) proz));
			areaP[i].setForeground(prozCol);
		}
	}

	/* creates an inputfield */
	private InputField createText(String text, int cols, Color col)
	{
		// Read-only field at a fixed 60x20 preferred size, with a 10-point font in the field's
		// current family and style; cols sets the column count.
		InputField textfield = new InputField(text);
		textfield.setPreferredSize(new Dimension(Width, Height));
		textfield.setFont(new Font(textfield.getFont().getName(), textfield
				.getFont().getStyle(), 10));
		textfield.setForeground(col);
		textfield.setBackground(Color.white);
		textfield.setEditable(false);
		textfield.setColumns(cols);
		return textfield;
	}
	
	/* Creates a progress bar */
	private JProgressBar createProgressBar()
	{
		JProgressBar progressBar = new JProgressBar();
		progressBar.setPreferredSize(new Dimension(Width, 18));
		progressBar.setFont(new Font(progressBar.getFont().getName(),
				progressBar.getFont().getStyle(), 10));
		// The bar paints its percentage string; the maximum stays 0 until update sets it.
		progressBar.setStringPainted(true);
		progressBar.setValue(0);
		progressBar.setMaximum(0);
		return progressBar;
	}
	
	/* Custom impl. methods */
	private void setActivity(String newActivity)
	{
		activity = newActivity;
	}
	
	/* filter model due to activity compare */
	private boolean checkActivityFilter(String value)
	{
		// Empty filter accepts everything; otherwise only an exact, case-sensitive match passes.
		if( activity.length() == 0 )
			return true;

		if( activity.equals(value) )
			return true;
		
		return false;
	}
	
	/**
	 * Handles the Combobox in the Train Panel
	 * 
	 */
	class ComboAction extends AbstractAction {

		private static final long serialVersionUID = 169617673828179654L;

		ComboAction() {
			super("Combo");
		}

		/**
		 * Index 0 of the activity combo clears the filter; any other index sets it to the selected
		 * name.
		 */
		public void actionPerformed(ActionEvent e) {
			String item = "";
			JComboBox jComboBox = (JComboBox) e.getSource();
			if (jComboBox.getSelectedIndex() > 0)
				item = (String) jComboBox.getSelectedItem();

			if (jComboBox.getName().equals(COMBO_ACTI)) {
				if (jComboBox.getSelectedIndex() == 0)
					setActivity("");
				else
					setActivity(item);
			}
			
			update();
		}
	}

}
