/*
 * Shows a bar chart of planned and logged minutes per week and training area, filtered by a
 * milestone range and an activity. The constructor fills the three combo boxes, lays them out
 * above the chart panel and draws once. After that, any change to a box runs update() again.
 * update() reads the plan tree and the logbook through the shared model and rebuilds the whole
 * chart each time.
 */
package de.dalvatec.train;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.core.BxpPanel;
import de.dalvatec.datamodel.TourLogsDataModel;
import de.dalvatec.graphic.BarChart;
import de.dalvatec.graphic.ChartPanel;
import de.dalvatec.setting.Settings;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.util.Activity;
import de.dalvatec.util.Utils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Chart of the planned (Soll) and logged (Ist) minutes per week and training area
 * between two milestones of the training plan.
 */
public class TrainGraphicDialog extends BxpPanel
{
	private static final long serialVersionUID = -3250880498624707641L;

	private TourLogsDataModel model;
	private JComboBox from, to, activityCombo;
	private ChartPanel chartPanel = new ChartPanel();

	public TrainGraphicDialog(TourLogsDataModel m, Settings argSettings)
	{
		super("TrainGraphicDialog", argSettings);
		model = m;

		// Index 0 of each range box is the whole-plan entry, so the milestones start at index 1;
		// update() checks getSelectedIndex() > 0 to tell them apart.
		from = new JComboBox();
		from.addItem(local.getBundleStr("trainStart"));
		to = new JComboBox();
		to.addItem(local.getBundleStr("trainEnd"));
		Vector<String> msVector = ((TrainNode) model.getTrainModel().getRoot()).getMilestones();
		for (int i = 0; i < msVector.size(); i++)
		{
			from.addItem(msVector.elementAt(i));
			to.addItem(msVector.elementAt(i));
		}

		activityCombo = new JComboBox();
		activityCombo.addItem(local.getBundleStr("trainFilterActi"));
		for (Activity act : settings.getActivities())
			activityCombo.addItem(act.getName());
		// The stored activity is selected before the listeners are attached, so this selection
		// starts no update; the call at the end of the constructor draws the first chart.
		activityCombo.setSelectedItem(model.getActActivity());

		ActionListener update = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				update();
			}
		};
		from.addActionListener(update);
		to.addActionListener(update);
		activityCombo.addActionListener(update);

		CellConstraints cc = new CellConstraints();
		JPanel selectionpanel = new JPanel(new FormLayout("right:pref, 3dlu, fill:180px, 10dlu, right:pref, 3dlu, fill:180px",
				"pref, 3dlu, pref"));
		selectionpanel.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("trainTimespan")));
		selectionpanel.add(new JLabel(local.getBundleStr("trainFrom")), cc.xy(1, 1));
		selectionpanel.add(from, cc.xy(3, 1));
		selectionpanel.add(new JLabel(local.getBundleStr("trainTo")), cc.xy(5, 1));
		selectionpanel.add(to, cc.xy(7, 1));
		selectionpanel.add(new JLabel(local.getBundleStr("trainActivity")), cc.xy(1, 3));
		selectionpanel.add(activityCombo, cc.xy(3, 3));

		chartPanel.setPreferredSize(new Dimension(800, 400));
		setLayout(new FormLayout("fill:default:grow", "pref, 3dlu, fill:default:grow"));
		add(selectionpanel, cc.xy(1, 1));
		add(chartPanel, cc.xy(1, 3));

		update();
	}

	/**
	 * Collects the planned and logged minutes of each week in the selected range and shows them:
	 * per week one stacked bar of the plan and one of the logbook.
	 */
	private void update()
	{
		TrainPlanModel plan = model.getTrainModel();
		TrainNode root = (TrainNode) plan.getRoot();
		// The filter entry at index 0 becomes "", which the plan loop below treats as matching
		// every activity.
		String activity = activityCombo.getSelectedIndex() > 0 ? (String) activityCombo.getSelectedItem() : "";
		String[] areas = model.getAreaVal();

		Calendar startDate = Calendar.getInstance();
		Calendar endDate = Calendar.getInstance();
		// With no milestone chosen, the range runs from the date of the plan's first child. If the
		// root has no children, both dates stay at the current time and the chart shows a single
		// week.
		if (from.getSelectedIndex() > 0)
			TrainGraphic.setMilestoneDate((String) from.getSelectedItem(), startDate);
		else if (root.getChildCount() > 0)
			startDate = root.getChild(0).getEntry().getCalendar();
		if (to.getSelectedIndex() > 0)
			TrainGraphic.setMilestoneDate((String) to.getSelectedItem(), endDate);
		else if (root.getChildCount() > 0)
		{
			TrainNode last = root.getChild(root.getChildCount() - 1);
			// The end is the last child of the plan's last node, or that node itself if it has no
			// children.
			endDate = (last.getChildCount() > 0 ? last.getChild(last.getChildCount() - 1) : last).getEntry().getCalendar();
		}

		Vector<Calendar> weeks = new Vector<Calendar>();
		// Each week is stored as a clone because the loop variable is moved in place. For example,
		// a range from a Wednesday to the Tuesday after next gives two Mondays.
		for (Calendar monday = TrainEntry.getMonday(startDate); !monday.after(endDate); monday.add(Calendar.DATE, 7))
			weeks.add((Calendar) monday.clone());

		// The arrays are indexed [area][week], the order in which addValues expects a series.
		double[][] planned = new double[areas.length][weeks.size()];
		double[][] logged = new double[areas.length][weeks.size()];
		String titles = "";
		for (int w = 0; w < weeks.size(); w++)
		{
			titles += (w > 0 ? "," : "") + local.getBundleStr("trainKW") + weeks.elementAt(w).get(Calendar.WEEK_OF_YEAR);
			TrainNode week = plan.getWeekByDate(weeks.elementAt(w));
			Calendar weekEnd = (Calendar) weeks.elementAt(w).clone();
			weekEnd.add(Calendar.DATE, 7);
			// weekEnd is one second before the next Monday value, so the logbook totals stop at
			// the end of this week.
			weekEnd.add(Calendar.SECOND, -1);
			TrainData data = model.getTrainData(activity, "", 0, weekEnd); // sumMode 0: the week up to weekEnd
			for (int a = 0; a < areas.length; a++)
			{
				for (int c = 0; week != null && c < week.getChildCount(); c++)
				{
					TrainEntry te = week.getChild(c).getEntry();
					// Only entries inside the selected range count, so the first and last weeks
					// may show a partial plan.
					if ((activity.length() == 0 || activity.equals(te.getActivity()))
							&& !te.getCalendar().before(startDate) && !te.getCalendar().after(endDate))
						planned[a][w] += te.getTrainArea(areas[a]);
				}
				logged[a][w] = data.get(areas[a]);
			}
		}

		BarChart chart = new BarChart(chartPanel, titles, areas.length,
				new Color[] { settings.getChartColorTM(), Color.black },
				new String[] { local.getBundleStr("trainSoll"), local.getBundleStr("trainIst") });
		chart.showTimeValue(true);
		chart.setFontSizeXaxis(8);

		// colours of the training areas as in the pulse zone settings
		Vector<String> zones = settings.getLimitsPulseTrain();
		// The first areas.length series are the plan and the rest are the logbook. With 3 areas, i
		// = 0..2 gives planned and i = 3..5 gives logged, both in area colours. An area with no
		// pulse zone setting is drawn in gray.
		for (int i = 0; i < 2 * areas.length; i++)
		{
			int a = i % areas.length;
			chart.addValues(areas[a], "min", a < zones.size() ? Utils.getColor(zones.elementAt(a).split(";")[2]) : Color.gray,
					i < areas.length ? planned[a] : logged[a]);
		}

		// mark the milestones in their week
		int n = 0;
		for (int i = 0; i < root.getChildCount(); i++)
		{
			TrainEntry te = root.getChild(i).getEntry();
			// indexOf compares Calendar values with equals, so a milestone is drawn only if its
			// Monday equals one of the listed weeks.
			int w = weeks.indexOf(TrainEntry.getMonday(te.getCalendar()));
			if (te.isMilestone() && w >= 0)
				chart.addMilestone(w + 1, 12 * (n++ % 2), te.getComment().length() > 0 ? te.getComment() : te.getName(), Color.red);
		}
		chartPanel.paint(chart);
	}
}
