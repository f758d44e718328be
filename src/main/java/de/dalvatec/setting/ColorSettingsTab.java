/*
 * Builds the color settings tab in two parts: a grid of basic colors copied from Settings into a
 * local list, and a grid of chart colors read directly from Settings through their getters. Every
 * color is shown as a radio button whose icon is a colored square, and each button carries a
 * ButtonAction holding its slot index. Clicking opens a color chooser and writes the result into
 * the local list for basic colors or straight into Settings through a setter for chart colors,
 * then repaints the square. saveSettings copies the local basic colors back into Settings and
 * persists them, so createSettingsPanel must have run before it. The slot order in
 * createSettingsPanel and in both if-chains of ButtonAction has to match.
 */
package de.dalvatec.setting;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.resource.Localizer;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.util.ColoredSquare;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * color settings.
 *
 */
public class ColorSettingsTab implements SettingsTab {

	/**
	 * Static, assigned in the constructor from Settings.getLocal(), and used both by the panel
	 * builder and by ButtonAction for every localized label and the dialog title.
	 */
	private static Localizer local;
	/**
	 * Static, so each constructor call overwrites it, and every instance and every ButtonAction
	 * then reads and writes chart colors on the Settings object passed most recently.
	 */
	private static Settings settings;
	/**
	 * Working copy of the basic colors that the chooser edits. It is written back only in
	 * saveSettings, and its size n marks where the chart color slots begin.
	 */
	private Vector<Color> colors;
	/**
	 * Icon per slot: indices 0 to n-1 are the basic colors, and from n on the chart colors follow
	 * in the order createSettingsPanel registers them.
	 */
	private ColoredSquare[] colSq;
	/**
	 * Parallel to colSq: the button at index i shows colSq[i] and fires ButtonAction(i).
	 */
	private JRadioButton[] radBu;
	private final int xtraColorNum = 27;	// extra slots for the chart colors following the basic colors


	/**
	 * Only stores the references; no components exist until createSettingsPanel is called.
	 */
	public ColorSettingsTab(final Settings settings) {
		ColorSettingsTab.settings = settings;
		local = Settings.getLocal();
	}

	@Override
	public JPanel createSettingsPanel() {

		final JPanel tabPanel = new JPanel();
		// Column 1 is a 5dlu indent. The separators span columns 1 and 2, while both color grids
		// sit in column 2 at rows 3 and 7, with rows 2, 4 and 6 as gaps.
		tabPanel.setLayout(new FormLayout("5dlu, fill:default:grow, 3dlu", "pref, 3dlu, pref, 10dlu, pref, 3dlu, pref"));
		tabPanel.setBorder(Borders.DIALOG_BORDER);

		final CellConstraints cc = new CellConstraints();

		/***********************************************************************************************************************
		 * diagram Color
		 */
		tabPanel.add(DefaultComponentFactory.getInstance().createSeparator(
				UIUtils.createSeparatorLabel(local.getBundleStr("settings.ColorSettingsTab.diagColor"))), cc.xyw(1, 1, 2));

		// Each copy is built from the red, green and blue values, so chooser edits replace entries
		// in the local vector rather than touching the Settings list until save. The copies are
		// opaque, because Color(r, g, b) sets full alpha.
		final Vector<Color> colorsTmp = settings.getColors();  // copy the colors one by one
		colors = new Vector<Color>();
		for (final Iterator<Color> it = colorsTmp.iterator(); it.hasNext();) {
			final Color col = it.next();
			colors.add(new Color(col.getRed(), col.getGreen(), col.getBlue()));
		}

		final JPanel colorPanel = new JPanel();
		// With the row count fixed at 4, GridLayout derives the number of columns from the
		// component count. For example, 20 basic colors give 5 columns.
		colorPanel.setLayout(new GridLayout(4, 4, 10, 5));
		// The capacity is n basic slots plus xtraColorNum chart slots, and radBu below gets the
		// same length so the two arrays stay index-aligned.
		colSq = new ColoredSquare[colors.size() + xtraColorNum];
		radBu = new JRadioButton[colors.size() + xtraColorNum];

		for (int c = 0; c < colors.size(); c++) {
			colSq[c] = new ColoredSquare(colors.elementAt(c));
			// The label shows a 1-based number, so slot 0 reads as label 1.
			radBu[c] = UIUtils.createRadioButton(" " + local.getBundleStr("settings.ColorSettingsTab.label") + " " + (c + 1), colSq[c], false);
			colorPanel.add(radBu[c]);
			// The listener keeps c, and actionPerformed later uses it to pick the branch for index
			// c < n, which edits colors.elementAt(c).
			radBu[c].addActionListener(new ButtonAction(c));
		}

		tabPanel.add(colorPanel, cc.xy(2, 3));

		/***********************************************************************************************************************
		 * profile Color
		 */
		tabPanel.add(DefaultComponentFactory.getInstance().createSeparator(
				UIUtils.createSeparatorLabel(local.getBundleStr("settings.ProfileSettingsTab.title") + " " + local.getBundleStr("settings.ColorSettingsTab.title"))), cc.xyw(1, 5, 2));

		final JPanel altitudePanel = new JPanel();
		altitudePanel.setLayout(new GridLayout(17, 4));
		// The split must yield at least seven entries, because labels[0] through labels[6] are
		// used below; fewer throws ArrayIndexOutOfBoundsException.
		final String[] labels = local.getBundleStr("tourChart.rangeTypes").split(";");

		//background and marker
		int actColNum = colors.size();

		// actColNum starts at n and is incremented after each registration, so a chart slot's
		// index is n plus its position. The background low, high and marker colors take n, n+1 and
		// n+2.
		altitudePanel.add(new JLabel(local.getBundleStr("digramBgColor")));
		colSq[actColNum] = new ColoredSquare(settings.getChartColorBackLow());
		radBu[actColNum] = UIUtils.createRadioButton(" " + local.getBundleStr("digramGradient") + " " + local.getBundleStr("cte.Tour.ValueMin"), colSq[actColNum], false);
		radBu[actColNum].addActionListener(new ButtonAction(actColNum));
		altitudePanel.add(radBu[actColNum]);
		actColNum++;
		colSq[actColNum] = new ColoredSquare(settings.getChartColorBackHigh());
		radBu[actColNum] = UIUtils.createRadioButton(" " + local.getBundleStr("cte.Tour.ValueMax"), colSq[actColNum], false);
		radBu[actColNum].addActionListener(new ButtonAction(actColNum));
		altitudePanel.add(radBu[actColNum]);
		actColNum++;
		colSq[actColNum] = new ColoredSquare(settings.getChartColorMarker());
		radBu[actColNum] = UIUtils.createRadioButton(" " + local.getBundleStr("exportMarks"), colSq[actColNum], false);
		radBu[actColNum].addActionListener(new ButtonAction(actColNum));
		altitudePanel.add(radBu[actColNum]);
		actColNum++;

		//grid-level
		altitudePanel.add(new JLabel("Grid"));
		// The grid low, high and line colors take n+3, n+4 and n+5; the row label and the line
		// button text are fixed strings, not localized.
		colSq[actColNum] = new ColoredSquare(settings.getChartColorGridLow());
		radBu[actColNum] = UIUtils.createRadioButton(" " + local.getBundleStr("digramGradient") + " " + local.getBundleStr("cte.Tour.ValueMin"), colSq[actColNum], false);
		radBu[actColNum].addActionListener(new ButtonAction(actColNum));
		altitudePanel.add(radBu[actColNum]);
		actColNum++;
		colSq[actColNum] = new ColoredSquare(settings.getChartColorGridHigh());
		radBu[actColNum] = UIUtils.createRadioButton(" " + local.getBundleStr("cte.Tour.ValueMax"), colSq[actColNum], false);
		radBu[actColNum].addActionListener(new ButtonAction(actColNum));
		altitudePanel.add(radBu[actColNum]);
		actColNum++;
		colSq[actColNum] = new ColoredSquare(settings.getChartColorGridLine());
		radBu[actColNum] = UIUtils.createRadioButton(" Cursor", colSq[actColNum], false);
		radBu[actColNum].addActionListener(new ButtonAction(actColNum));
		altitudePanel.add(radBu[actColNum]);
		actColNum++;

		//altitude-level
		altitudePanel.add(new JLabel(labels[0]));
		// The altitude low, high and line colors take n+6, n+7 and n+8.
		colSq[actColNum] = new ColoredSquare(settings.getChartColorAltLow());
		radBu[actColNum] = UIUtils.createRadioButton(" " + local.getBundleStr("digramGradient") + " " + local.getBundleStr("cte.Tour.ValueMin"), colSq[actColNum], false);
		radBu[actColNum].addActionListener(new ButtonAction(actColNum));
		altitudePanel.add(radBu[actColNum]);
		actColNum++;
		colSq[actColNum] = new ColoredSquare(settings.getChartColorAltHigh());
		radBu[actColNum] = UIUtils.createRadioButton(" " + local.getBundleStr("cte.Tour.ValueMax"), colSq[actColNum], false);
		radBu[actColNum].addActionListener(new ButtonAction(actColNum));
		altitudePanel.add(radBu[actColNum]);
		actColNum++;
		colSq[actColNum] = new ColoredSquare(settings.getChartColorAltLine());
		radBu[actColNum] = UIUtils.createRadioButton(" " + local.getBundleStr("settings.GPSViewer.trackColor"), colSq[actColNum], false);
		radBu[actColNum].addActionListener(new ButtonAction(actColNum));
		altitudePanel.add(radBu[actColNum]);
		actColNum++;

		//altitude2-level
		altitudePanel.add(new JLabel(labels[0] + " " + local.getBundleStr("settings.ColorSettingsTab.label") + " 2"));
		// The second altitude set takes n+9, n+10 and n+11.
		colSq[actColNum] = new ColoredSquare(settings.getChartColorAlt2Low());
		radBu[actColNum] = UIUtils.createRadioButton(" " + local.getBundleStr("digramGradient") + " " + local.getBundleStr("cte.Tour.ValueMin"), colSq[actColNum], false);
		radBu[actColNum].addActionListener(new ButtonAction(actColNum));
		altitudePanel.add(radBu[actColNum]);
		actColNum++;
		colSq[actColNum] = new ColoredSquare(settings.getChartColorAlt2High());
		radBu[actColNum] = UIUtils.createRadioButton(" " + local.getBundleStr("cte.Tour.ValueMax"), colSq[actColNum], false);
		radBu[actColNum].addActionListener(new ButtonAction(actColNum));
		altitudePanel.add(radBu[actColNum]);
		actColNum++;
		colSq[actColNum] = new ColoredSquare(settings.getChartColorAlt2Line());
		radBu[actColNum] = UIUtils.createRadioButton(" " + local.getBundleStr("settings.GPSViewer.trackColor"), colSq[actColNum], false);
		radBu[actColNum].addActionListener(new ButtonAction(actColNum));
		altitudePanel.add(radBu[actColNum]);
		actColNum++;

		//empty row
		altitudePanel.add(new JLabel(""));
		// GridLayout places components strictly in add order, so these blank labels take up cells
		// between the altitude and pulse groups.
		altitudePanel.add(new JLabel(""));
		altitudePanel.add(new JLabel(""));
		altitudePanel.add(new JLabel(""));

		//pulse-level
		altitudePanel.add(new JLabel(labels[1]));
		// The pulse min, max and average colors take n+12, n+13 and n+14. With 16 basic colors,
		// pulse min is index 28, and actionPerformed resolves it through the maxnum + 12 branch.
		colSq[actColNum] = new ColoredSquare(settings.getChartColorPulseMin());
		radBu[actColNum] = UIUtils.createRadioButton(" " + local.getBundleStr("cte.Tour.ValueMin"), colSq[actColNum], false);
		radBu[actColNum].addActionListener(new ButtonAction(actColNum));
		altitudePanel.add(radBu[actColNum]);
		actColNum++;
		colSq[actColNum] = new ColoredSquare(settings.getChartColorPulseMax());
		radBu[actColNum] = UIUtils.createRadioButton(" " + local.getBundleStr("cte.Tour.ValueMax"), colSq[actColNum], false);
		radBu[actColNum].addActionListener(new ButtonAction(actColNum));
		altitudePanel.add(radBu[actColNum]);
		actColNum++;
		colSq[actColNum] = new ColoredSquare(settings.getChartColorPulse());
		radBu[actColNum] = UIUtils.createRadioButton(" " + local.getBundleStr("cte.Tour.ValueAvg"), colSq[actColNum], false);
		radBu[actColNum].addActionListener(new ButtonAction(actColNum));
		altitudePanel.add(radBu[actColNum]);
		actColNum++;

		//Cadence-level
		altitudePanel.add(new JLabel(labels[2]));
		// Single-color groups start here: cadence n+15, speed n+16, power n+17, temperature n+18
		// and gradient n+19. Each button has empty text so only the square shows, and two blank
		// labels pad each group.
		colSq[actColNum] = new ColoredSquare(settings.getChartColorCC());
		radBu[actColNum] = UIUtils.createRadioButton("", colSq[actColNum], false);
		radBu[actColNum].addActionListener(new ButtonAction(actColNum));
		altitudePanel.add(radBu[actColNum]);
		actColNum++;
		altitudePanel.add(new JLabel(""));
		altitudePanel.add(new JLabel(""));

		//Speed-level
		altitudePanel.add(new JLabel(labels[3]));
		colSq[actColNum] = new ColoredSquare(settings.getChartColorSPD());
		radBu[actColNum] = UIUtils.createRadioButton("", colSq[actColNum], false);
		radBu[actColNum].addActionListener(new ButtonAction(actColNum));
		altitudePanel.add(radBu[actColNum]);
		actColNum++;
		altitudePanel.add(new JLabel(""));
		altitudePanel.add(new JLabel(""));

		//POWER-level
		altitudePanel.add(new JLabel(labels[4]));
		colSq[actColNum] = new ColoredSquare(settings.getChartColorPOW());
		radBu[actColNum] = UIUtils.createRadioButton("", colSq[actColNum], false);
		radBu[actColNum].addActionListener(new ButtonAction(actColNum));
		altitudePanel.add(radBu[actColNum]);
		actColNum++;
		altitudePanel.add(new JLabel(""));
		altitudePanel.add(new JLabel(""));

		//Temperature-level
		altitudePanel.add(new JLabel(labels[5]));
		colSq[actColNum] = new ColoredSquare(settings.getChartColorTMP());
		radBu[actColNum] = UIUtils.createRadioButton("", colSq[actColNum], false);
		radBu[actColNum].addActionListener(new ButtonAction(actColNum));
		altitudePanel.add(radBu[actColNum]);
		actColNum++;
		altitudePanel.add(new JLabel(""));
		altitudePanel.add(new JLabel(""));

		//Gradient-level
		altitudePanel.add(new JLabel(labels[6]));
		colSq[actColNum] = new ColoredSquare(settings.getChartColorSTG());
		radBu[actColNum] = UIUtils.createRadioButton("", colSq[actColNum], false);
		radBu[actColNum].addActionListener(new ButtonAction(actColNum));
		altitudePanel.add(radBu[actColNum]);
		actColNum++;
		altitudePanel.add(new JLabel(""));
		altitudePanel.add(new JLabel(""));

		//empty row
		altitudePanel.add(new JLabel(""));
		// Further blank cells between the gradient group and the distance group.
		altitudePanel.add(new JLabel(""));
		altitudePanel.add(new JLabel(""));
		altitudePanel.add(new JLabel(""));
		altitudePanel.add(new JLabel(""));
		altitudePanel.add(new JLabel(""));

		//Distance-level
		altitudePanel.add(new JLabel(local.getBundleStr("diagramLabelDST")));
		// Distance takes n+20, followed by HM n+21, TM n+22 and weight n+23, and AVS at n+24 is
		// the last slot registered.
		colSq[actColNum] = new ColoredSquare(settings.getChartColorDST());
		radBu[actColNum] = UIUtils.createRadioButton("", colSq[actColNum], false);
		radBu[actColNum].addActionListener(new ButtonAction(actColNum));
		altitudePanel.add(radBu[actColNum]);
		actColNum++;
		altitudePanel.add(new JLabel(""));
		altitudePanel.add(new JLabel(""));

		//HM-level
		altitudePanel.add(new JLabel(local.getBundleStr("diagramLabelHM")));
		colSq[actColNum] = new ColoredSquare(settings.getChartColorHM());
		radBu[actColNum] = UIUtils.createRadioButton("", colSq[actColNum], false);
		radBu[actColNum].addActionListener(new ButtonAction(actColNum));
		altitudePanel.add(radBu[actColNum]);
		actColNum++;
		altitudePanel.add(new JLabel(""));
		altitudePanel.add(new JLabel(""));

		//TourMarker-level
		altitudePanel.add(new JLabel(local.getBundleStr("diagramLabelTM")));
		colSq[actColNum] = new ColoredSquare(settings.getChartColorTM());
		radBu[actColNum] = UIUtils.createRadioButton("", colSq[actColNum], false);
		radBu[actColNum].addActionListener(new ButtonAction(actColNum));
		altitudePanel.add(radBu[actColNum]);
		actColNum++;
		altitudePanel.add(new JLabel(""));
		altitudePanel.add(new JLabel(""));

		//WEIGHT-level
		altitudePanel.add(new JLabel(local.getBundleStr("reportWeightName")));
		colSq[actColNum] = new ColoredSquare(settings.getChartColorWEI());
		radBu[actColNum] = UIUtils.createRadioButton("", colSq[actColNum], false);
		radBu[actColNum].addActionListener(new ButtonAction(actColNum));
		altitudePanel.add(radBu[actColNum]);
		actColNum++;
		altitudePanel.add(new JLabel(""));
		altitudePanel.add(new JLabel(""));

		//AVS-level
		altitudePanel.add(new JLabel(local.getBundleStr("view.avs")));
		colSq[actColNum] = new ColoredSquare(settings.getChartColorAVS());
		radBu[actColNum] = UIUtils.createRadioButton("", colSq[actColNum], false);
		radBu[actColNum].addActionListener(new ButtonAction(actColNum));
		altitudePanel.add(radBu[actColNum]);
		actColNum++;
		altitudePanel.add(new JLabel(""));
		altitudePanel.add(new JLabel(""));

		// The chart color grid goes into column 2, row 7, below the second separator.
		tabPanel.add(altitudePanel, cc.xy(2, 7));

		return tabPanel;
	}

	@Override
	public void saveSettings() {

		// Requires createSettingsPanel to have run, since colors and colSq are null before that.
		// colSq[d] holds the same color as colors[d] because actionPerformed updates both, and the
		// values go into the vector returned by getColors() before saveColors persists them. Chart
		// colors are not handled here, since each click already set them on settings.
		for (int d = 0; d < colors.size(); d++) {
			settings.getColors().set(d, colSq[d].getColor());
		}
		settings.saveColors();

	}

	@Override
	public Icon getIcon() {
		// Returns null, so this tab supplies no icon.
		return null;
	}
	@Override
	public String getTitle() {

		// The title comes from the same bundle key used for the profile separator text in
		// createSettingsPanel.
		return local.getBundleStr("settings.ColorSettingsTab.title");
	}


	@Override
  public Hashtable<String, String> getChangeLog() {
		// Returns null, so this tab supplies no change log.
		return null;
	}

	/**
	 * A click handler bound to one slot index. It chooses the current color, opens the chooser and
	 * stores the result for that slot only.
	 */
	public class ButtonAction extends AbstractAction {

		private static final long serialVersionUID = 2146193250916592640L;
		private int no;
		/**
		 * The name "Button" is not shown anywhere, because the action is attached with
		 * addActionListener rather than set as the button's action.
		 */
		ButtonAction(final int argNo) {
			super("Button");
			no = argNo;
		}

		@Override
    public void actionPerformed(final ActionEvent e) {
			// White is kept only if no branch matches; every index from 0 to n+24 that the panel
			// registers does match a branch.
			Color selcol = Color.white;
			// Read at click time, this equals n from panel creation, because colors is only ever
			// changed with set and never grows or shrinks.
			final int maxnum = colors.size();
			// This chain must list the getters in exactly the slot order used by
			// createSettingsPanel, or a button would open with another item's color.
			if (no < maxnum) {
				selcol = colors.elementAt(no);
			} else if (no == maxnum) {
				selcol = settings.getChartColorBackLow();
			} else if (no == maxnum + 1) {
				selcol = settings.getChartColorBackHigh();
			} else if (no == maxnum + 2) {
				selcol = settings.getChartColorMarker();
			} else if (no == maxnum + 3) {
				selcol = settings.getChartColorGridLow();
			} else if (no == maxnum + 4) {
				selcol = settings.getChartColorGridHigh();
			} else if (no == maxnum + 5) {
				selcol = settings.getChartColorGridLine();
			} else if (no == maxnum + 6) {
				selcol = settings.getChartColorAltLow();
			} else if (no == maxnum + 7) {
				selcol = settings.getChartColorAltHigh();
			} else if (no == maxnum + 8) {
				selcol = settings.getChartColorAltLine();
			} else if (no == maxnum + 9) {
				selcol = settings.getChartColorAlt2Low();
			} else if (no == maxnum + 10) {
				selcol = settings.getChartColorAlt2High();
			} else if (no == maxnum + 11) {
				selcol = settings.getChartColorAlt2Line();
			} else if (no == maxnum + 12) {
				selcol = settings.getChartColorPulseMin();
			} else if (no == maxnum + 13) {
				selcol = settings.getChartColorPulseMax();
			} else if (no == maxnum + 14) {
				selcol = settings.getChartColorPulse();
			} else if (no == maxnum + 15) {
				selcol = settings.getChartColorCC();
			} else if (no == maxnum + 16) {
				selcol = settings.getChartColorSPD();
			} else if (no == maxnum + 17) {
				selcol = settings.getChartColorPOW();
			} else if (no == maxnum + 18) {
				selcol = settings.getChartColorTMP();
			} else if (no == maxnum + 19) {
				selcol = settings.getChartColorSTG();
			} else if (no == maxnum + 20) {
				selcol = settings.getChartColorDST();
			} else if (no == maxnum + 21) {
				selcol = settings.getChartColorHM();
			} else if (no == maxnum + 22) {
				selcol = settings.getChartColorTM();
			} else if (no == maxnum + 23) {
				selcol = settings.getChartColorWEI();
			} else if (no == maxnum + 24) {
				selcol = settings.getChartColorAVS();
			}
			// The dialog is modal, has no parent and starts at the slot's current color; it
			// returns null when cancelled.
			final Color ret = JColorChooser.showDialog(null, local.getBundleStr("settings.ColorSettingsTab.selectColor"), selcol);

			// On cancel selcol keeps the current color, so the write-back below stores an
			// unchanged value.
			if (ret != null) {
				selcol = ret;
			}
			// Basic colors only change the local copy until saveSettings, while chart colors go
			// straight into settings through their setters, so they take effect there immediately.
			// This chain must mirror the getter chain above.
			if (no < maxnum) {
				colors.set(no, selcol);
			} else if (no == maxnum) {
				settings.setChartColorBackLow(selcol);
			} else if (no == maxnum + 1) {
				settings.setChartColorBackHigh(selcol);
			} else if (no == maxnum + 2) {
				settings.setChartColorMarker(selcol);
			} else if (no == maxnum + 3) {
				settings.setChartColorGridLow(selcol);
			} else if (no == maxnum + 4) {
				settings.setChartColorGridHigh(selcol);
			} else if (no == maxnum + 5) {
				settings.setChartColorGridLine(selcol);
			} else if (no == maxnum + 6) {
				settings.setChartColorAltLow(selcol);
			} else if (no == maxnum + 7) {
				settings.setChartColorAltHigh(selcol);
			} else if (no == maxnum + 8) {
				settings.setChartColorAltLine(selcol);
			} else if (no == maxnum + 9) {
				settings.setChartColorAlt2Low(selcol);
			} else if (no == maxnum + 10) {
				settings.setChartColorAlt2High(selcol);
			} else if (no == maxnum + 11) {
				settings.setChartColorAlt2Line(selcol);
			} else if (no == maxnum + 12) {
				settings.setChartColorPulseMin(selcol);
			} else if (no == maxnum + 13) {
				settings.setChartColorPulseMax(selcol);
			} else if (no == maxnum + 14) {
				settings.setChartColorPulse(selcol);
			} else if (no == maxnum + 15) {
				settings.setChartColorCC(selcol);
			} else if (no == maxnum + 16) {
				settings.setChartColorSPD(selcol);
			} else if (no == maxnum + 17) {
				settings.setChartColorPOW(selcol);
			} else if (no == maxnum + 18) {
				settings.setChartColorTMP(selcol);
			} else if (no == maxnum + 19) {
				settings.setChartColorSTG(selcol);
			} else if (no == maxnum + 20) {
				settings.setChartColorDST(selcol);
			} else if (no == maxnum + 21) {
				settings.setChartColorHM(selcol);
			} else if (no == maxnum + 22) {
				settings.setChartColorTM(selcol);
			} else if (no == maxnum + 23) {
				settings.setChartColorWEI(selcol);
			} else if (no == maxnum + 24) {
				settings.setChartColorAVS(selcol);
			}

			// Updates the icon so the button shows the chosen color.
			colSq[no].setColor(selcol);
			// Clearing the selection makes the radio button behave like a push trigger that never
			// stays marked.
			radBu[no].setSelected(false);
			radBu[no].updateUI(); // force repaint of the colored square

		}
	}

}
