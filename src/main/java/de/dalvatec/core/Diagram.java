/*
 * Builds a Swing panel that charts tour-log totals per week, per month or per year as a bar, line
 * or area chart, next to a column of display options. Every option change is stored in the shared
 * Settings object and then calls repaint, which reads the check boxes, year combos and model,
 * builds a new MultiChart and hands it to the ChartPanel. Named option sets ("favorites") are kept
 * as DiagramData entries that can be saved, applied and deleted. While activated, the panel
 * listens to the data model and redraws whenever its data changes.
 */
package de.dalvatec.core;

import de.dalvatec.datamodel.TourLogsDataChangeEvent;
import de.dalvatec.datamodel.TourLogsDataChangeListener;
import de.dalvatec.datamodel.TourLogsDataModel;
import de.dalvatec.graphic.AreaChart;
import de.dalvatec.graphic.BarChart;
import de.dalvatec.graphic.ChartPanel;
import de.dalvatec.graphic.LineChart;
import de.dalvatec.graphic.MultiChart;
import de.dalvatec.setting.Settings;
import de.dalvatec.train.TrainData;
import de.dalvatec.ui.InfoBox;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.util.Category;
import de.dalvatec.util.ColoredSquare;
import de.dalvatec.util.DiagramData;
import de.dalvatec.util.EquipData;
import de.dalvatec.util.Trace;
import de.dalvatec.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

/**
 * Acts both as listener for model changes (valueChanged with a TourLogsDataChangeEvent) and for
 * the line-width spinner (stateChanged).
 */
public class Diagram extends BxpPanel implements TourLogsDataChangeListener, ChangeListener {

    private static final long serialVersionUID = -2913040078570622335L;

    /**
     * Chart mode list whose index is 0 for weeks, 1 for months, 2 for the combined year chart and
     * 3 for one monthly series per year; Settings keeps this number one higher.
     */
    JList menu;
    JComboBox yearsFrom, yearsTo;
    JSpinner lineWidth;
    JLabel lineWidthTF;

    /**
     * Fixed size of 55 entries; nothing in this class reads or writes the elements.
     */
    TrainData[] actKWData = new TrainData[55];

    private TourLogsDataModel model = null;

    private Vector<DiagramData> diagramSettings;

    private final String DefaultName = "Default";
    private final int MinDst = 80; // minimum distance for titles
    public int maxDst = 100;
    public int maxHm = 1000;
    public int maxTm = 600;
    private int comboHeight = 22;

    private ChartPanel chartPanel;
    private JComboBox favorites;
    private JCheckBox cbDST, cbHM, cbTM, cbSingle, cbSummary, cbBarChart, cbLineChart, cbAreaChart, cbGradient,
            cbArea, cbCategory, cbEquip;
    private ColoredSquare colSq;
    private JRadioButton colBu;

    private String month = "";
    private String days = "";

    /**
     * Replaced in the constructor by the stored background colour; the colour button and the chart
     * background both read this field.
     */
    private Color selcol = new Color(110, 110, 110); // default color
    /**
     * Series colours for area values, indexed by area position in repaint; the constructor
     * replaces each entry with the third semicolon-separated field of the matching pulse-train
     * limit, so entries beyond the stored limits keep these defaults.
     */
    private Color trainCol[] = { Color.white, Color.pink, Color.green, Color.cyan, Color.gray, Color.magenta,
            Color.orange };

    public Diagram(TourLogsDataModel argModel, Settings argSettings) {
        super(Diagram.class.getSimpleName(), argSettings);

        if (touchOptimized)
            comboHeight = 24;

        // The model is set before any combo is filled because updateFrom and updateTo read it.
        setModel(argModel);

        // Builds the week-axis labels "1,2,...,53" with no trailing comma, one label per possible
        // calendar week.
        for (int i = 1; i <= 53; i++) {
            days += String.valueOf(i);
            if (i != 53)
                days += ",";
        }
        
        month = local.getBundleStr("month");
        selcol = settings.getDiagramBgColor();

        Vector<String> trainCols = settings.getLimitsPulseTrain();
        // Only as many colours are replaced as there are limit entries; for example three stored
        // limits change trainCol[0..2] and leave the remaining four.
        for (int i = 0; i < trainCol.length; i++) {
            if (trainCols.size() > i) {
                String[] pulseData = trainCols.elementAt(i).toString().split(";");
                trainCol[i] = Utils.getColor(pulseData[2]);
            }
        }

        String data[] = { local.getBundleStr("diagramLabelKW"), local.getBundleStr("diagramLabelMon"),
                local.getBundleStr("diagramLabelJahr2"), local.getBundleStr("diagramLabelJahr1") };

        setLayout(new BorderLayout());

        chartPanel = new ChartPanel();

        menu = new JList(data);
        menu.setBorder(BorderFactory.createEtchedBorder());
        // Settings stores the mode 1-based, so a stored value of 1 selects the week chart at index
        // 0; the selection is set before the listener is added so construction does not trigger
        // setDiagramNo.
        menu.setSelectedIndex(settings.getDiagramNo() - 1);
        menu.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        menu.addListSelectionListener(new ListAction());
        menu.setFixedCellHeight(24);
        menu.setFixedCellWidth(150);

        // Unit, value and chart-type boxes are plain check boxes; the set* methods keep exactly
        // one of each group selected, and the initial states come from the stored numbers (unit 0
        // km, 1 m, 2 h).
        cbDST = new JCheckBox(local.getBundleStr("diagramLabelDST"), settings.getDiagramUnit() == 0);
        cbHM = new JCheckBox(local.getBundleStr("diagramLabelHM"), settings.getDiagramUnit() == 1);
        cbTM = new JCheckBox(local.getBundleStr("diagramLabelTM"), settings.getDiagramUnit() == 2);

        cbCategory = new JCheckBox(local.getBundleStr("Category"), settings.getDiagramShowCat());
        cbEquip = new JCheckBox(local.getBundleStr("Equip"), settings.getDiagramShowEquip());
        cbArea = new JCheckBox(local.getBundleStr("Area"), settings.getDiagramShowArea());

        cbSingle = new JCheckBox(local.getBundleStr("diagramLabelSingle"), settings.getDiagramValue() == 0);
        cbSummary = new JCheckBox(local.getBundleStr("diagramLabelSummary"), settings.getDiagramValue() == 1);

        cbBarChart = new JCheckBox("Bar", settings.getDiagramType() == 0);
        cbLineChart = new JCheckBox("Line", settings.getDiagramType() == 1);
        cbAreaChart = new JCheckBox("Area", settings.getDiagramType() == 2);
        cbGradient = new JCheckBox(local.getBundleStr("digramGradient"), settings.getDiagramColorGradient());
        // Colour gradient only applies to bar and area charts, so it starts disabled when the line
        // chart is stored; setType keeps this in step later.
        cbGradient.setEnabled(!cbLineChart.isSelected());

        // Each ButtonAction number selects one branch in ButtonAction.actionPerformed, so these
        // numbers must match the switch cases there.
        cbDST.addActionListener(new ButtonAction(1));
        cbHM.addActionListener(new ButtonAction(2));
        cbTM.addActionListener(new ButtonAction(3));
        cbSingle.addActionListener(new ButtonAction(4));
        cbSummary.addActionListener(new ButtonAction(5));
        cbBarChart.addActionListener(new ButtonAction(6));
        cbLineChart.addActionListener(new ButtonAction(7));
        cbAreaChart.addActionListener(new ButtonAction(8));
        cbGradient.addActionListener(new ButtonAction(10));

        cbArea.addActionListener(new ButtonAction(11));
        cbCategory.addActionListener(new ButtonAction(12));
        cbEquip.addActionListener(new ButtonAction(13));

        colSq = new ColoredSquare(selcol);
        colBu = UIUtils.createRadioButton(" " + local.getBundleStr("digramBgColor"), colSq, false);
        colBu.addActionListener(new ButtonAction(9));
        // Used as a push button: after the colour dialog closes, case 9 deselects it again.
        colBu.setSelected(false);

        // ---- combobox checkbox panel
        final JPanel listpanel = new JPanel();
        listpanel.setLayout(new BoxLayout(listpanel, BoxLayout.Y_AXIS));
        listpanel.add(new JLabel(" "));
        listpanel.add(new JLabel(local.getBundleStr("diagramLabelUnit")));
        listpanel.add(cbDST);
        listpanel.add(cbHM);
        listpanel.add(cbTM);

        listpanel.add(new JLabel(" "));
        listpanel.add(new JLabel(local.getBundleStr("diagramLabelValues")));
        listpanel.add(cbArea);
        listpanel.add(cbEquip);
        listpanel.add(cbCategory);

        listpanel.add(new JLabel(" "));
        listpanel.add(cbSingle);
        listpanel.add(cbSummary);

        listpanel.add(new JLabel(" "));
        listpanel.add(new JLabel("Chart:"));
        listpanel.add(cbBarChart);
        listpanel.add(cbLineChart);
        listpanel.add(cbAreaChart);

        // ----- favorites panel
        final JPanel favoritesPanel = new JPanel();
        favoritesPanel.setLayout(new GridLayout(2, 2));

        favorites = new JComboBox();
        favorites.setEditable(true);
        favorites.setPreferredSize(new Dimension(100, comboHeight));
        // The fixed "Default" entry sits at index 0 and has no DiagramData, so selecting it
        // applies nothing and case 14 refuses to save under that name.
        favorites.addItem(DefaultName);
        diagramSettings = settings.getDiagramSettings();
        for (int i = 0; i < diagramSettings.size(); i++) {
            favorites.addItem(diagramSettings.elementAt(i).getName());
        }

        final JRadioButton saveSettingsButton = Utils.createRadioButton(local.getImageString("save-file-small"),
                "diagramSaveTooltip", new ButtonAction(14));

        final JRadioButton deleteSettingsButton = Utils.createRadioButton(local.getImageString("delete-file-small"),
                "diagramDeleteTooltip", new ButtonAction(15));

        favoritesPanel.add(new JLabel(local.getBundleStr("diagramFavorites") + ": "));
        favoritesPanel.add(new JLabel(" "));

        favoritesPanel.add(favorites);

        final JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.add(new JLabel(" "));
        buttonPanel.add(saveSettingsButton);
        buttonPanel.add(new JLabel(" "));
        buttonPanel.add(deleteSettingsButton);

        favoritesPanel.add(buttonPanel);
        // ----- end favorites panel

        final JPanel optionspanel = new JPanel();
        optionspanel.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("diagramLabelAnz")));
        optionspanel.setLayout(new BorderLayout());
        optionspanel.add(menu, BorderLayout.NORTH);
        optionspanel.add(listpanel, BorderLayout.WEST);
        optionspanel.add(favoritesPanel, BorderLayout.SOUTH);

        final JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.LEFT));
        yearsFrom = new JComboBox();
        yearsTo = new JComboBox();
        // Fills the year combos from the model and selects the stored range, or the lowest and
        // highest year when the stored year is absent; listeners are attached only afterwards, so
        // the filling does not overwrite the stored years.
        selectFrom(updateFrom());
        selectTo(updateTo());

        // Year range only matters for the yearly modes (index 2 and 3), so the combos are editable
        // only there; setDiagramNo applies the same rule on later changes.
        if (menu.getSelectedIndex() >= 2) {
            yearsFrom.setEnabled(true);
            yearsTo.setEnabled(true);
        }
        else {
            yearsFrom.setEnabled(false);
            yearsTo.setEnabled(false);
        }

        yearsFrom.addActionListener(new ComboAction(0));
        yearsTo.addActionListener(new ComboAction(1));
        yearsFrom.setPreferredSize(new Dimension(80, comboHeight));
        yearsTo.setPreferredSize(new Dimension(80, comboHeight));

        // Spinner accepts line widths from 1 to 5 in steps of 1, starting at the stored width.
        SpinnerModel model = new SpinnerNumberModel(settings.getDiagramLineWidth(), 1, 5, 1);
        lineWidth = new JSpinner(model);
        lineWidth.addChangeListener(this);
        lineWidth.setEditor(new JSpinner.NumberEditor(lineWidth, "0"));
        lineWidth.setEnabled(cbLineChart.isSelected());
        lineWidth.setPreferredSize(new Dimension(40, 20));
        lineWidth.setFont(new Font(lineWidth.getFont().getFontName(), Font.PLAIN, 11));

        lineWidthTF = new JLabel(local.getBundleStr("diagramLineWidth") + " [px]");
        lineWidthTF.setForeground(Color.black);
        lineWidthTF.setEnabled(cbLineChart.isSelected());

        // Replaces the spinner's formatter with a one-digit mask so only a single digit can be
        // typed, with '0' filling an empty position; a failure is only printed and the default
        // number editor stays.
        try {
            // format mask for jspinner
            MaskFormatter mf = new MaskFormatter("#");
            mf.setPlaceholderCharacter('0');
            ((JSpinner.NumberEditor) lineWidth.getEditor()).getTextField()
                    .setFormatterFactory(new DefaultFormatterFactory(mf));
        }
        catch (Exception e) {
            e.printStackTrace();
            System.err.println("TimePanel: Formatter failed");
        }
        panel.add(Utils.createLabel(local.getBundleStr("diagramTitle"), Color.black, Font.BOLD, 14));
        panel.add(new JLabel(" "));
        panel.add(Utils.createLabel(local.getBundleStr("diagramLabel11"), Color.black));
        panel.add(yearsFrom);
        panel.add(Utils.createLabel(local.getBundleStr("diagramLabel12"), Color.black));
        panel.add(yearsTo);
        panel.add(new JLabel("      "));
        panel.add(colBu);
        panel.add(cbGradient);
        panel.add(lineWidth);
        panel.add(lineWidthTF);
        
        // Default is selected before the listener is attached, so construction does not apply a
        // favorite.
        favorites.setSelectedIndex(0);
        favorites.addActionListener(new ComboAction(2));
        
        // add focuslistener to text fields
        Component[] components = favorites.getComponents();
		for (int i = 0; i < components.length; i++) {
			if (components[i] instanceof JTextField) {
				JTextField tf = (JTextField) components[i];
				tf.addFocusListener(focusListener);
			}
		}
        
        add(panel, BorderLayout.NORTH);
        add(optionspanel, BorderLayout.WEST);
        add(chartPanel, BorderLayout.CENTER);
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // Copies the new spinner value to the settings and redraws; repaint reads the width from
        // the spinner model when it builds a LineChart.
        SpinnerModel model = lineWidth.getModel();
        if (model instanceof SpinnerNumberModel) {
            settings.setDiagramLineWidth((Integer) ((SpinnerNumberModel) model).getValue());
            repaint();
        }
    }

    /**
     * Selecting a year that is not in the list leaves the selection unchanged, because the combo
     * is not editable.
     */
    private void selectFrom(String year) {
        yearsFrom.setSelectedItem(year);
        yearsFrom.updateUI();
    }

    private void selectTo(String year) {
        yearsTo.setSelectedItem(year);
        yearsTo.updateUI();
    }

    /** Update ComboBox */
    public String updateFrom() {
        int lowest = 9999;
        boolean defaultAvail = false;

        // With no model there are no years, so an empty string is returned and the combo stays
        // empty.
        if (getModel() == null)
            return new String();

        if (getModel().getYearsSize() != yearsFrom.getItemCount()) {
            for (int i = 0; i < getModel().getYearsSize(); i++) {
                boolean avail = false;
                // Years are stored as strings and parsed here, so every model year must be a
                // decimal number.
                if (lowest > Integer.parseInt((String) getModel().getYears().elementAt(i)))
                    lowest = Integer.parseInt((String) getModel().getYears().elementAt(i));
                if (!defaultAvail
                        && settings.getDiagramYearsFrom().equals((String) getModel().getYears().elementAt(i)))
                    defaultAvail = true;
                for (int j = 0; j < yearsFrom.getItemCount(); j++) {
                    if (yearsFrom.getItemAt(j).equals((String) getModel().getYears().elementAt(i))) {
                        avail = true;
                        break;
                    }
                    else if (((String) yearsFrom.getItemAt(j)).compareTo((String) getModel().getYears().elementAt(i)) < 0) {
                        yearsFrom.insertItemAt((String) getModel().getYears().elementAt(i), j);
                        avail = true;
                        break;
                    }
                }
                if (!avail)
                    yearsFrom.addItem((String) getModel().getYears().elementAt(i));
            }
        }
        // The stored start year wins if the model still has it; otherwise the oldest model year is
        // proposed.
        if (defaultAvail)
            return settings.getDiagramYearsFrom();
        return String.valueOf(lowest);
    }

    /** Update ComboBox */
    public String updateTo() {
        int highest = 0;
        boolean defaultAvail = false;

        if (getModel().getYearsSize() != yearsTo.getItemCount()) {
            for (int i = 0; i < getModel().getYearsSize(); i++) {
                boolean avail = false;
                if (highest < Integer.parseInt((String) getModel().getYears().elementAt(i)))
                    highest = Integer.parseInt((String) getModel().getYears().elementAt(i));
                if (!defaultAvail && settings.getDiagramYearsTo().equals((String) getModel().getYears().elementAt(i)))
                    defaultAvail = true;
                for (int j = 0; j < yearsTo.getItemCount(); j++) {
                    if (yearsTo.getItemAt(j).equals((String) getModel().getYears().elementAt(i))) {
                        avail = true;
                        break;
                    }
                    else if (((String) yearsTo.getItemAt(j)).compareTo((String) getModel().getYears().elementAt(i)) < 0) {
                        yearsTo.insertItemAt((String) getModel().getYears().elementAt(i), j);
                        avail = true;
                        break;
                    }
                }
                if (!avail)
                    yearsTo.addItem((String) getModel().getYears().elementAt(i));
            }
        }
        if (defaultAvail)
            return settings.getDiagramYearsTo();
        return String.valueOf(highest);
    }

    /**
     * Forwards each change of the chart mode list to setDiagramNo, which stores it and redraws.
     */
    public class ListAction implements ListSelectionListener {
        ListAction() {
        }

        @Override
        public void valueChanged(final ListSelectionEvent e) {
            setDiagramNo(menu.getSelectedIndex());
        }
    }

    /**
     * Number 0 stores the start year, 1 the end year, and 2 applies the favorite whose name
     * matches the combo selection; in every case the chart is redrawn.
     */
    class ComboAction extends AbstractAction {
        private static final long serialVersionUID = 3582363056228065298L;
        private int no = 0;

        ComboAction(int n) {
            super("Combo");
            no = n;
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            if (no == 0)
                settings.setDiagramYearsFrom((String) yearsFrom.getSelectedItem());
            else if (no == 1)
                settings.setDiagramYearsTo((String) yearsTo.getSelectedItem());
            else if (no == 2) { // set selected diagram item 
            	// Names are compared exactly, and the first match is used; a typed name with no
            	// saved entry, including "Default", leaves all options unchanged.
            	String actSettings = (String) favorites.getSelectedItem();
                for (int i = 0; i < diagramSettings.size(); i++) {
                    if (diagramSettings.elementAt(i).getName().equals(actSettings)) {
                        DiagramData data = diagramSettings.elementAt(i);
                        setUnit(data.getUnit());
                        setType(data.getDiaType());
                        setValue(data.getDiaValue());
                        // Changing the list selection fires ListAction, so this also stores the
                        // mode and toggles the year combos.
                        menu.setSelectedIndex(data.getDiaMode());
                        cbCategory.setSelected(data.isShowCat());
                        cbEquip.setSelected(data.isShowEquip());
                        cbArea.setSelected(data.isShowArea());
                        break;
                    }
                }
            }
            repaint();
        }
    }

    class ButtonAction extends AbstractAction {
        private static final long serialVersionUID = -533696674422989690L;
        private int no = 0;

        ButtonAction(int argNo) {
            super("Button");
            no = argNo;
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            switch (no) {
            case 1: // km
                setUnit(0);
                break;
            case 2: // m
                setUnit(1);
                break;
            case 3: // h
                setUnit(2);
                break;
            case 4:
                setValue(0);
                break;
            case 5:
                setValue(1);
                break;
            case 6:
                setType(0);
                break;
            case 7:
                setType(1);
                break;
            case 8:
                setType(2);
                break;
            case 9: // color button
                // showDialog returns null when cancelled, in which case the previous colour is
                // kept.
                final Color ret = JColorChooser.showDialog(null,
                        local.getBundleStr("settings.ColorSettingsTab.selectColor"), selcol);
                if (ret != null) {
                    selcol = ret;
                    colSq.setColor(selcol);
                    settings.setDiagramBgColor(selcol);
                }
                colBu.setSelected(false);
                break;
            case 10: // gradient button
                settings.setDiagramColorGradient(cbGradient.isSelected());
                break;
            case 11: // Show areas
                // Area, category and equipment grouping are mutually exclusive: the other two
                // boxes are cleared before all three states are stored. The clicked box may itself
                // be off after the click, leaving no grouping selected.
                cbCategory.setSelected(false);
                cbEquip.setSelected(false);
                settings.setDiagramShowArea(cbArea.isSelected());
                settings.setDiagramShowCat(cbCategory.isSelected());
                settings.setDiagramShowEquip(cbEquip.isSelected());
                break;
            case 12: // Show categories
                cbArea.setSelected(false);
                cbEquip.setSelected(false);
                settings.setDiagramShowArea(cbArea.isSelected());
                settings.setDiagramShowCat(cbCategory.isSelected());
                settings.setDiagramShowEquip(cbEquip.isSelected());
                break;
            case 13: // Show equipments
                cbArea.setSelected(false);
                cbCategory.setSelected(false);
                settings.setDiagramShowArea(cbArea.isSelected());
                settings.setDiagramShowCat(cbCategory.isSelected());
                settings.setDiagramShowEquip(cbEquip.isSelected());
                break;
            case 14: { // favorites save
                // The name is read from the editor text rather than the selection so that a newly
                // typed name can be saved.
                String name = (String)favorites.getEditor().getItem();
                if (name.equals(DefaultName)) {
                    JOptionPane.showMessageDialog(favorites.getParent(),
                            new JLabel(local.getBundleStr("diagramSaveNameMessage")), "Error", JOptionPane.ERROR_MESSAGE);
                    break;
                }
                // Only mode, chart type, value kind, unit and the three grouping flags are stored;
                // year range, colours, gradient and line width are not part of a favorite.
                DiagramData data = new DiagramData(name);
                data.setDiaMode(menu.getSelectedIndex());
                data.setDiaType(settings.getDiagramType());
                data.setDiaValue(settings.getDiagramValue());
                data.setShowArea(cbArea.isSelected());
                data.setShowEquip(cbEquip.isSelected());
                data.setShowCat(cbCategory.isSelected());
                data.setUnit(settings.getDiagramUnit());
                boolean avail = false;
                // An existing entry with the same name is overwritten in place; only a new name is
                // appended to both the list and the combo, so the two stay in the same order.
                for (int i = 0; i < diagramSettings.size(); i++) {
                    if (diagramSettings.elementAt(i).getName().equals(name)) {
                        diagramSettings.set(i, data);
                        avail = true;
                        break;
                    }
                }
                if (!avail) {
                    diagramSettings.addElement(data);
                    favorites.addItem(name);
                }
                // The updated list is handed to the settings and written out before the
                // confirmation box appears.
                settings.setDiagramSetting(diagramSettings);
                settings.saveDiagramSettings();
                final InfoBox info = new InfoBox();
                info.setParent(DalvaTec.getInstance().getFrame());
                info.showInfoBox(local.getImageIcon("infobox-logo"), local.getBundleStr("diagramSaveMessage") + ": "
                        + name);
                break;
            }
            case 15: { // favorites delete
                // Uses the current selection, not the editor text; "Default" has no matching
                // entry, so nothing is removed for it.
                String name = (String)favorites.getSelectedItem();
                if (name != null && name.length() > 0) {
                    for (int i = 0; i < diagramSettings.size(); i++) {
                        if (diagramSettings.elementAt(i).getName().equals(name)) {
                            diagramSettings.removeElementAt(i);
                            // Removes the combo item at the selected index, which is the item
                            // whose name matched.
                            favorites.removeItemAt(favorites.getSelectedIndex());
                            if (favorites.getComponentCount()> 0)
                            	favorites.setSelectedIndex(0);
                            settings.setDiagramSetting(diagramSettings);
                            settings.saveDiagramSettings();
                            final InfoBox info = new InfoBox();
                            info.setParent(DalvaTec.getInstance().getFrame());
                            info.showInfoBox(local.getImageIcon("infobox-logo"),
                                    local.getBundleStr("diagramDeleteMessage") + ": " + name);
                            break;
                        }
                    }
                }
                break;
            }
            default:
                break;
            }
            repaint();
        }
    }

    @Override
    public void valueChanged(TourLogsDataChangeEvent e) {
        int traceEntry = Trace.entry(2, "Diagram.valueChanged()", "");
        repaint();
        Trace.exit(traceEntry);
    }

    /**
     * Only replaces the reference; registration as change listener happens in activate.
     */
    protected void setModel(TourLogsDataModel newModel) {
        int traceEntry = Trace.entry(2, "Diagram.setModel()", "");
        model = newModel;
        Trace.exit(traceEntry);
    }

    protected TourLogsDataModel getModel() {
        return model;
    }

    /**
     * Must be paired with deactivate on the same model, otherwise the panel keeps receiving change
     * events.
     */
    public void activate() {
        model.addChangeListener(this);
    }

    public void deactivate() {
        model.removeChangeListener(this);
    }

    /**
     * Selects the one check box matching the unit (0 km, 1 m, 2 h) and stores the unit; any other
     * number changes nothing.
     */
    public void setUnit(int no) {
        switch (no) {
        case 0:
            cbDST.setSelected(true);
            cbHM.setSelected(false);
            cbTM.setSelected(false);
            settings.setDiagramUnit(no);
            break;
        case 1:
            cbDST.setSelected(false);
            cbHM.setSelected(true);
            cbTM.setSelected(false);
            settings.setDiagramUnit(no);
            break;
        case 2:
            cbDST.setSelected(false);
            cbHM.setSelected(false);
            cbTM.setSelected(true);
            settings.setDiagramUnit(no);
            break;
        }
    }

    /**
     * Zero means single values; any other number is treated as summary.
     */
    public void setValue(int no) {
        settings.setDiagramValue(no);
        if (no == 0) {
            cbSingle.setSelected(true);
            cbSummary.setSelected(false);
        }
        else {
            cbSingle.setSelected(false);
            cbSummary.setSelected(true);
        }
    }

    /**
     * Line width controls are enabled only for the line chart (1), and the gradient only for bar
     * (0) and area (2) charts; numbers outside 0 to 2 are stored but leave the boxes unchanged.
     */
    public void setType(int no) {
        settings.setDiagramType(no);
        if (no == 0) {
            cbBarChart.setSelected(true);
            cbLineChart.setSelected(false);
            cbAreaChart.setSelected(false);
            lineWidth.setEnabled(false);
            lineWidthTF.setEnabled(false);
            cbGradient.setEnabled(true);
        }
        else if (no == 1) {
            cbBarChart.setSelected(false);
            cbLineChart.setSelected(true);
            cbAreaChart.setSelected(false);
            lineWidth.setEnabled(true);
            lineWidthTF.setEnabled(true);
            cbGradient.setEnabled(false);
        }
        else if (no == 2) {
            cbBarChart.setSelected(false);
            cbLineChart.setSelected(false);
            cbAreaChart.setSelected(true);
            lineWidth.setEnabled(false);
            lineWidthTF.setEnabled(false);
            cbGradient.setEnabled(true);
        }
    }

    /**
     * Receives the 0-based list index and stores it 1-based, so index 2 is saved as 3.
     */
    public void setDiagramNo(int no) {
        settings.setDiagramNo(no + 1);
        if (no >= 2) {
            yearsFrom.setEnabled(true);
            yearsTo.setEnabled(true);
        }
        else {
            yearsFrom.setEnabled(false);
            yearsTo.setEnabled(false);
        }
        repaint();
    }

    @Override
    public void repaint() {
        int traceEntry = Trace.entry(2, "Diagram.repaint()", "");
        if (model == null) {
            Trace.out(2, traceEntry, "no Model");
            Trace.exit(traceEntry);
            return;
        }

        // Refreshes both year lists first so years added to the model appear before the range is
        // read.
        updateFrom();
        updateTo();

        // get selected years
        String selectedYears = "";
        // Joins the model years that lie within the selected range, both ends included. With model
        // years 2019, 2020, 2021 and a range 2020 to 2021 the result is "2020,2021". Both combos
        // must hold a numeric selection here, since their items are parsed.
        for (int year = 0; year < getModel().getYearsSize(); year++) {
            String actYear = (String) getModel().getYears().elementAt(year);
            if (Integer.parseInt(actYear) >= Integer.parseInt((String) yearsFrom.getSelectedItem())
                    && Integer.parseInt(actYear) <= Integer.parseInt((String) yearsTo.getSelectedItem())) {
                selectedYears += actYear;
                // The comma is left out only after the model's last year, so a range ending before
                // it leaves a trailing comma; the split calls further down drop that empty piece.
                if (year != getModel().getYearsSize() - 1)
                    selectedYears += ",";
            }
        }

        int menuidx = menu.getSelectedIndex();
        MultiChart chart = null;
        String xaxisvalues = "";
        // Weeks label the x-axis with 1 to 53, both month modes with the localized month names,
        // and the combined year chart with the selected years.
        if (menuidx == 0)
            xaxisvalues = days;
        else if (menuidx == 1 || menuidx == 3)
            xaxisvalues = month;
        else
            xaxisvalues = selectedYears;

        int unit = 2; // 0->km, 1->m, 2->h
        String unitStr = "h"; // titles
        Color unitCol = settings.getChartColorTM();
        boolean timeValues = false;
        // Hours are the fallback: when neither km nor m is ticked, the time unit is used and
        // values are shown as times.
        if (cbDST.isSelected()) {
            unit = 0;
            unitStr = "km";
            unitCol = settings.getChartColorDST();
        }
        else if (cbHM.isSelected()) {
            unit = 1;
            unitStr = "m";
            unitCol = settings.getChartColorHM();
        }
        else 
            timeValues = true;

        int mode = 3; // 3->single, 4->summary
        if (cbSummary.isSelected())
            mode = 4;

        // Single series are titled with the model's selected year, except the combined year chart,
        // which uses a fixed localized label.
        String title = getModel().getSelectedYear();
        if (menuidx == 2)
            title = local.getBundleStr("diagramLabelJahr"); // only one combined year value

        Color[] colors = { unitCol };
        String[] titles = { title };

        // show equipments as area
        Vector<String> equipVector = new Vector<String>();
        // Collects one name per equipment whose activity the model currently shows; text after the
        // last '/' is cut off, for example "Bike/2" becomes "Bike", and duplicates are skipped so
        // equipment sharing a base name forms one series.
        if (cbEquip.isSelected())
            for (int i = 0; i < settings.getEquipments().size(); i++)
                if (getModel().showActivity(((EquipData) settings.getEquipments().elementAt(i)).getActivity())) {
                    String name = ((EquipData) settings.getEquipments().elementAt(i)).getName();
                    // A slash at position 0 is not treated as a separator, so such names are kept
                    // whole.
                    if (name.lastIndexOf("/") > 0)
                        name = name.substring(0, name.lastIndexOf("/"));
                    if (!equipVector.contains(name))
                        equipVector.addElement(name);
                }

        // Grouped bar charts are sized with the number of series they will receive; mode 3 never
        // uses grouping, because it always draws one series per year.
        if (cbBarChart.isSelected()) {
            if (cbArea.isSelected() && menuidx != 3)
                chart = new BarChart(chartPanel, xaxisvalues, getModel().getAreaValSize(), colors, titles);
            else if (cbCategory.isSelected() && menuidx != 3) {
                chart = new BarChart(chartPanel, xaxisvalues, settings.getCategories().size(), colors, titles);
            }
            else if (cbEquip.isSelected() && menuidx != 3) {
                chart = new BarChart(chartPanel, xaxisvalues, equipVector.size(), colors, titles);
            }
            else
                chart = new BarChart(chartPanel, xaxisvalues);
        }
        else if (cbLineChart.isSelected()) {
            // Line charts take their width from the spinner, which stores the same value in the
            // settings.
            chart = new LineChart(chartPanel, xaxisvalues);
            chart.setLineWidth((Integer) lineWidth.getModel().getValue());
        }
        else if (cbArea.isSelected() && menuidx != 3)
            chart = new AreaChart(chartPanel, xaxisvalues, 2, unitCol, title);
        else if (cbCategory.isSelected() && menuidx != 3) {
            chart = new AreaChart(chartPanel, xaxisvalues, 2, unitCol, title);
        }
        else if (cbEquip.isSelected() && menuidx != 3) {
            chart = new AreaChart(chartPanel, xaxisvalues, 2, unitCol, title);
        }
        else
            chart = new AreaChart(chartPanel, xaxisvalues);

        // Hour values are labelled as times, with a smaller y-axis font.
        if ( timeValues ) {
            chart.showTimeValue(true);
            chart.setFontSizeYaxis(8);
        }

        chart.setBgColor(selcol);
        chart.showColorGradient(cbGradient.isSelected());

        // Weekly mode fetches data per calendar week; the fourth argument selects the grouping, 1
        // for area, 2 for category and 3 for equipment, with the group name last.
        if (menuidx == 0) {
            if (cbArea.isSelected()) {
                for (int i = 0; i < getModel().getAreaValSize(); i++)
                    chart.addValues(getModel().getAreaVal()[i], unitStr, trainCol[i],
                            getModel().getKWData(unit, mode, 1, getModel().getAreaVal()[i]));
            }
            else if (cbCategory.isSelected()) {
                // Colours are taken from the settings list in turn and wrap around; with three
                // colours and five categories the indices used are 0, 1, 2, 0, 1.
                int colorIndex = 0;
                // Grouped series get a minimum title distance of MinDst so their legend titles do
                // not overlap.
                chart.setMinTitleOffset(MinDst);
                for(int i=0; i<settings.getCategories().size(); i++) {
                    Color actCol = (Color)settings.getColors().elementAt(colorIndex);
                    colorIndex++;
                    if ( settings.getColors().size() <= colorIndex)
                        colorIndex = 0;
                    chart.addValues(((Category)settings.getCategories().elementAt(i)).getName(), unitStr, actCol,
                            getModel().getKWData(unit, mode, 2, ((Category)settings.getCategories().elementAt(i)).getName()));
                }                
            }
            else if (cbEquip.isSelected()) {
                int colorIndex = 0;
                chart.setMinTitleOffset(MinDst);
                for(int i=0; i<equipVector.size(); i++) {
                    Color actCol = (Color)settings.getColors().elementAt(colorIndex);
                    colorIndex++;
                    if ( settings.getColors().size() <= colorIndex)
                        colorIndex = 0;
                    chart.addValues(equipVector.elementAt(i), unitStr, actCol,
                            getModel().getKWData(unit, mode, 3, equipVector.elementAt(i)));
                }                
            }
            else {
                chart.addValues(title, unitStr, unitCol, getModel().getKWData(unit, mode));
            }
            
            chart.setFontSizeXaxis(8);
            // highlight actual week
            if (getModel().getSelectedYear().equals(getModel().getTodayYear()))
                chart.setActXAxisValue(getModel().getTodayDate().get(Calendar.WEEK_OF_YEAR));
        }
        else if (menuidx == 1) {
            // Monthly mode mirrors the weekly branches but asks for month data of the selected
            // year.
            if (cbArea.isSelected()) {
                for (int i = 0; i < getModel().getAreaValSize(); i++)
                    chart.addValues(getModel().getAreaVal()[i], unitStr, trainCol[i],
                            getModel().getMonthData(getModel().getSelectedYear(), unit, mode, 1,
                                    getModel().getAreaVal()[i]));
            }
            else if (cbCategory.isSelected()) {
                int colorIndex = 0;
                chart.setMinTitleOffset(MinDst);
                for(int i=0; i<settings.getCategories().size(); i++) {
                    Color actCol = (Color)settings.getColors().elementAt(colorIndex);
                    colorIndex++;
                    if ( settings.getColors().size() <= colorIndex)
                        colorIndex = 0;
                    chart.addValues(((Category)settings.getCategories().elementAt(i)).getName(), unitStr, actCol,
                            getModel().getMonthData(getModel().getSelectedYear(), unit, mode, 2, ((Category)settings.getCategories().elementAt(i)).getName()));
                }                
            }
            else if (cbEquip.isSelected()) {
                int colorIndex = 0;
                chart.setMinTitleOffset(MinDst);
                for(int i=0; i<equipVector.size(); i++) {
                    Color actCol = (Color)settings.getColors().elementAt(colorIndex);
                    colorIndex++;
                    if ( settings.getColors().size() <= colorIndex)
                        colorIndex = 0;
                    chart.addValues(equipVector.elementAt(i), unitStr, actCol,
                            getModel().getMonthData(getModel().getSelectedYear(), unit, mode, 3, equipVector.elementAt(i)));
                }                
            }
            else
                chart.addValues(title, unitStr, unitCol, getModel().getMonthData(getModel().getSelectedYear(), unit, mode));
            // highlight actual month
            if (getModel().getSelectedYear().equals(getModel().getTodayYear()))
                chart.setActXAxisValue(getModel().getTodayDate().get(Calendar.MONTH) + 1);
        }
        else if (menuidx == 3) {
            // One monthly series is drawn per selected year, each labelled with its year; grouping
            // boxes are ignored here, and colours cycle through the settings list.
            int colorIdx = 0;
            String[] yearsArr = selectedYears.split(",");
            for(int year = 0; year < yearsArr.length; year++) {
                chart.addValues(yearsArr[year], unitStr, (Color)settings.getColors().elementAt(colorIdx++),
                    getModel().getMonthData(yearsArr[year], unit, mode));
                if ( colorIdx >= settings.getColors().size() )
                    colorIdx = 0;
            }
        }        
        else if (menuidx == 2) {
            // Year data covers all selected years at once; the same grouping selectors 1 to 3
            // apply as in the other modes.
            String[] yearsArr = selectedYears.split(",");
            if (cbArea.isSelected()) {
                for (int i = 0; i < getModel().getAreaValSize(); i++)
                    chart.addValues(getModel().getAreaVal()[i], unitStr, trainCol[i],
                            getModel().getYearData(unit, mode, yearsArr, 1, getModel().getAreaVal()[i]));
            }
            else if (cbCategory.isSelected()) {
                int colorIndex = 0;
                chart.setMinTitleOffset(MinDst);
                for(int i=0; i<settings.getCategories().size(); i++) {
                    Color actCol = (Color)settings.getColors().elementAt(colorIndex);
                    colorIndex++;
                    if ( settings.getColors().size() <= colorIndex)
                        colorIndex = 0;
                    chart.addValues(((Category)settings.getCategories().elementAt(i)).getName(), unitStr, actCol,
                            getModel().getYearData(unit, mode, yearsArr, 2, ((Category)settings.getCategories().elementAt(i)).getName()));
                }                
            }
            else if (cbEquip.isSelected()) {
                int colorIndex = 0;
                chart.setMinTitleOffset(MinDst);
                for(int i=0; i<equipVector.size(); i++) {
                    Color actCol = (Color)settings.getColors().elementAt(colorIndex);
                    colorIndex++;
                    if ( settings.getColors().size() <= colorIndex)
                        colorIndex = 0;
                    chart.addValues(equipVector.elementAt(i), unitStr, actCol,
                            getModel().getYearData(unit, mode, yearsArr, 3, equipVector.elementAt(i)));
                }                
            }
            else
                chart.addValues(title, unitStr, unitCol, getModel().getYearData(unit, mode, yearsArr));
            // The combined year chart hides the legend at the axis, uses a smaller title offset
            // than grouped series, and highlights today's year among the x-axis labels.
            chart.showLegendAtAxis(false);
            chart.setMinTitleOffset(50);
            chart.setHighlightTitle(getModel().getTodayYear());
        }
        // The chart is fully built before it is handed over, so the panel only ever receives a
        // complete chart.
        chartPanel.paint(chart);
        Trace.exit(traceEntry);
    }
}
