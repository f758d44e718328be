/*
 * Builds a Swing panel that shows a training plan as a tree table of weeks, units and milestones,
 * with a side column of buttons and a right-click menu for editing, reports, plan generation,
 * moving and printing. Every button and menu item routes through ButtonAction, whose numeric code
 * picks one public method. Each method that changes the train model then queues
 * trainTable.updateUI() on the event queue. The panel gets model change events only between
 * activate() and deactivate(), and valueChanged() turns each one into repaint(), which rebuilds
 * the activity editor combo from the settings. The constructor calls setModel before it creates
 * the plan dialog, because that dialog reads the model's current activity and date.
 */
package de.dalvatec.train;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.core.BxpPanel;
import de.dalvatec.datamodel.TourLogsDataChangeEvent;
import de.dalvatec.datamodel.TourLogsDataChangeListener;
import de.dalvatec.datamodel.TourLogsDataModel;
import de.dalvatec.setting.Settings;
import de.dalvatec.ui.InputField;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.util.Activity;
import de.dalvatec.util.JDateChooser;
import de.dalvatec.util.Trace;
import de.dalvatec.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * UI component for Train
 */
public class Train extends BxpPanel implements Printable, TourLogsDataChangeListener {

    private static final long serialVersionUID = -4575358233662829662L;

    // ===============================================================
    // PRIVATE data members
    // ===============================================================
    /**
     * Display table for Train
     */
    private JTreeTable trainTable;

    /**
     * Abstraction of data layer
     */
    private TourLogsDataModel model = null;

    /**
     * Spalte aktivitäten
     */
    private JComboBox activities;

    /**
     * Dialog für Trainingsplan Generator
     */
    private GeneratePlanDialog planDialog;

    /**
     * Anzeigefeld für Datum
     */

    private InputField dateOfUnit = new InputField();

    /**
     * Interner Wert für Datum
     */

    private Calendar dateOfUnitValue = Calendar.getInstance();

    /**
     * Component names given to the move-dialog combo boxes through setName: COMBO_ACTI goes on the
     * activity filter, and the other two go on the range start and end boxes.
     */
    private final String COMBO_ACTI = "Activity";
    private final String COMBO_FROM = "From";
    private final String COMBO_TO = "To";

    // ===============================================================
    // CONSTRUCTOR
    // ===============================================================

    /**
     * Create new Train
     *
     * @param argModel    Abstraction of data layer
     * @param argSettings Settings
     */
    public Train(TourLogsDataModel argModel, Settings argSettings) {
        // settings and local, used below, are inherited members that this class does not declare,
        // and they are available once this call returns.
        super("Train", argSettings);
        // Gesamt-Layout
        this.setLayout(new BorderLayout());

        // Daten-Modell übergeben
        this.setModel(argModel);

        // Editor for the activity column, filled from the configured activities in settings order;
        // repaint() repeats the same fill so the choices follow later settings changes.
        activities = new JComboBox();

        for (int i = 0; i < settings.getActivities().size(); i++) {
            Activity act = (Activity) settings.getActivities().elementAt(i);
            activities.addItem(act.getName());
        }
        // Needs at least one configured activity, because JComboBox.setSelectedIndex(0) on an
        // empty box throws IllegalArgumentException.
        activities.setSelectedIndex(0);

        // Train TableModel erzeuge die Daten-Tabelle für Train
        trainTable = new JTreeTable(argModel.getTrainModel());
        // Columns must keep their positions because the loop below configures them by index.
        trainTable.getTableHeader().setReorderingAllowed(false);

        // Zeilenhöhe an großen Font anpassen
        if (settings.getDefaultFontSize() > 12) {
            // Rows grow by twice the font's excess over 12 points, added to the font size: for
            // size 14, offs is 2 and the row height becomes 14 + 4 = 18. Fonts of 12 or smaller
            // keep the table's default height.
            int offs = settings.getDefaultFontSize() - 12;
            trainTable.setRowHeight(settings.getDefaultFontSize() + 2 * offs);
        }

        ImageIcon mileIcon = new ImageIcon(local
                .getImageURL("bookmarks-small"));
        ImageIcon dayIcon = new ImageIcon(local
                .getImageURL("calendar-small"));
        ImageIcon nodeIcon = new ImageIcon(local
                .getImageURL("open-file-small"));
        // The tree column's renderer gets the milestone, day and node icons in that order.
        trainTable.getTree().setCellRenderer(
                new MyTreeCellRenderer(mileIcon, dayIcon, nodeIcon));
        trainTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Modifiers are compared for equality. 16 is InputEvent.BUTTON1_MASK and 4 is
                // BUTTON3_MASK, so only a double left click with no Shift, Ctrl or Alt starts
                // changeDate(). Only a plain right click opens the popup at the click point.
                if (e.getModifiers() == 16 && e.getClickCount() > 1) // left mouse button
                {
                    changeDate();
                } else
                    // right mouse button
                    if (e.getModifiers() == 4)
                        submenu(e.getComponent(), e.getX(), e.getY());
            }
        });
        // Column 2 edits through the activities combo but renders with a plain
        // DefaultTableCellRenderer, so the cell shows text until it is edited. The switch only
        // sets minimum widths, and columns past index 4 keep their defaults.
        int columnCount = trainTable.getColumnCount();
        DefaultTableCellRenderer colRenderer = new DefaultTableCellRenderer();
        for (int i = 0; i < columnCount; i++) {
            TableColumn column = trainTable.getColumn(trainTable.getColumnName(i));
            if (i == 2) {
                column.setCellEditor(new DefaultCellEditor(activities));
                column.setCellRenderer(colRenderer);
            }
            switch (i) {
                case 0:
                    column.setMinWidth(130);
                    break;
                case 1:
                    column.setMinWidth(80);
                    break;
                case 2:
                    column.setMinWidth(100);
                    break;
                case 3:
                    column.setMinWidth(100);
                    break;
                case 4:
                    column.setMinWidth(80);
                    break;
                default:
                    break;
            }
        }

        // Daten-Tabelle
        JScrollPane scrolltrain = new JScrollPane(trainTable);

        // Buttons für Tabelle

        JPanel buttonPanel = new JPanel();
        // Sixteen equal-height, one-column slots; the fifteen components added below fill them top
        // to bottom, and the blank labels act as spacers between button groups.
        buttonPanel.setLayout(new GridLayout(16, 1));

        JButton b1 = new JButton(local.getBundleStr("trainDayview"),
                new ImageIcon(local.getImageURL("zoom-in-small")));
        JButton b2 = new JButton(local.getBundleStr("trainWeekview"),
                new ImageIcon(local.getImageURL("zoom-out-small")));
        JButton b3 = new JButton(local.getBundleStr("trainAddUnit"),
                new ImageIcon(local.getImageURL("copy-file-small")));
        JButton b4 = new JButton(local.getBundleStr("trainRemUnit"),
                new ImageIcon(local.getImageURL("delete-file-small")));
        JButton b5 = new JButton(local.getBundleStr("trainAddStone"),
                new ImageIcon(local.getImageURL("bookmarks-small")));
        JButton b6 = new JButton(local.getBundleStr("trainReport1"),
                new ImageIcon(local.getImageURL("bar-chart-small")));
        JButton b8 = new JButton(local.getBundleStr("trainLegend"),
                new ImageIcon(local.getImageURL("information-small")));
        JButton b9 = new JButton(local.getBundleStr("trainGenerate"),
                new ImageIcon(local.getImageURL("generator-small")));
        JButton b10 = new JButton(local.getBundleStr("trainReport2"),
                new ImageIcon(local.getImageURL("report-table-small")));
        JButton b11 = new JButton(local.getBundleStr("trainPulseValues"),
                new ImageIcon(local.getImageURL("heart-small")));
        JButton b12 = new JButton(local.getBundleStr("trainMove"),
                new ImageIcon(local.getImageURL("next-small")));
        JButton b13 = new JButton(local.getBundleStr("trainNewUnit"),
                new ImageIcon(local.getImageURL("new-file-small")));

        // Each code maps to one case in ButtonAction.actionPerformed. Codes do not follow the
        // variable names: b8 (legend) uses 10 and b13 (new unit) uses 15.
        b1.addActionListener(new ButtonAction(1));
        b2.addActionListener(new ButtonAction(2));
        b3.addActionListener(new ButtonAction(3));
        b4.addActionListener(new ButtonAction(4));
        b5.addActionListener(new ButtonAction(5));
        b6.addActionListener(new ButtonAction(6));
        b8.addActionListener(new ButtonAction(10));
        b9.addActionListener(new ButtonAction(11));
        b10.addActionListener(new ButtonAction(12));
        b11.addActionListener(new ButtonAction(13));
        b12.addActionListener(new ButtonAction(14));
        b13.addActionListener(new ButtonAction(15));

        // The order of the add calls, not the variable names, sets the vertical order in the grid.
        buttonPanel.add(b1);
        buttonPanel.add(b2);
        buttonPanel.add(new JLabel(" "));
        buttonPanel.add(b13);
        buttonPanel.add(b3);
        buttonPanel.add(b4);
        buttonPanel.add(b5);
        buttonPanel.add(b6);
        buttonPanel.add(b10);
        buttonPanel.add(new JLabel(" "));
        buttonPanel.add(b9);
        buttonPanel.add(b12);
        buttonPanel.add(new JLabel(" "));
        buttonPanel.add(b11);
        buttonPanel.add(b8);

        JButton button = new JButton("Menu Button");
        button.addActionListener(new ButtonAction(11));

        // Blank labels in the north and south give the table some vertical margin.
        this.add(new JLabel(" "), BorderLayout.NORTH);
        this.add(scrolltrain, BorderLayout.CENTER);
        this.add(buttonPanel, BorderLayout.WEST);
        this.add(new JLabel(" "), BorderLayout.SOUTH);

        // Dialog für Trainingsplan Generator
        planDialog = new GeneratePlanDialog(this, settings.getActivities(),
                model.getActActivity(), model.getTodayDate(), local);
    }

    // ===============================================================
    // PUBLIC methods
    // ===============================================================

    @Override
    public void valueChanged(TourLogsDataChangeEvent e) {
        // The model calls this for each change while the panel is registered; it only refreshes
        // the view.
        int traceEntry = Trace.entry(2, "Train.valueChanged()", "");

        repaint();

        Trace.exit(traceEntry);
    }

    /**
     * Set data model
     *
     * @param newModel The new data model to set
     */
    protected void setModel(TourLogsDataModel newModel) {
        int traceEntry = Trace.entry(2, "Train.setModel()", "");

        // Only the reference is replaced; listener registration on the model happens separately in
        // activate().
        model = newModel;

        Trace.exit(traceEntry);
    }

    public void activate() {
        // Starts valueChanged() notifications from the model set at this moment. deactivate()
        // removes this same listener, so both calls must reach the same model.
        model.addChangeListener(this);
    }

    public void deactivate() {
        model.removeChangeListener(this);
    }

    /**
     * Get data model
     *
     * @return The used data model
     */
    protected TourLogsDataModel getModel() {
        return model;
    }

    /**
     * (Re)Set all data which was obtained from the model
     */
    @Override
    public void repaint() {
        int traceEntry = Trace.entry(2, "Train.repaint()", "");

        // Returns early before setModel has run or while the panel is not visible; a later repaint
        // after it becomes visible does the refresh.
        if (model == null || !isVisible()) {
            Trace.out(2, traceEntry, "no Model");
            Trace.exit(traceEntry);
            return;
        }

        // The list is rebuilt from settings so that renamed, added or removed activities reach the
        // cell editor. Selecting index 0 again resets the selection and needs a non-empty list.
        activities.removeAllItems();

        for (int i = 0; i < settings.getActivities().size(); i++) {
            Activity act = (Activity) settings.getActivities().elementAt(i);
            activities.addItem(act.getName());
        }
        activities.setSelectedIndex(0);

        // updateUI is queued on the event dispatch thread, so the table redraw runs after the
        // current event has finished.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                trainTable.updateUI();
            }
        });

        Trace.exit(traceEntry);
    }

    /**
     * Ändert die Activity in allen Entries des Train wenn sich diese geändert hat.
     *
     * @param oldName Alter Name
     * @param newName Neuer Name
     */
    public void updateActivity(String oldName, String newName) {
        // The rename is applied by the train model to its entries; this panel only forwards the
        // two names.
        model.getTrainModel().updateActivity(oldName, newName);
    }

    /**
     * Selektiere Trainingstabelle
     */
    public void selectAll() {
        trainTable.selectAll();
    }

    /**
     * Selektiere Datum in Trainingstable
     */
    public void selectByDate(Calendar date) {
        // Collapsing first leaves only the target week open, so the week row from the model
        // matches the visible tree row. The entry's offset is then added: with the week at row 3
        // and an entry offset of 2, row 5 is selected.
        trainTable.clearSelection();
        collapseAll();
        int row = model.getTrainModel().getWeekRowByDate(date);
        trainTable.getTree().expandRow(row);
        int rowoffset = model.getTrainModel().getEntryRowByDate(date);
        trainTable.getTree().setSelectionRow(row + rowoffset);
    }

    /**
     * Deselektiere Trainingstabelle
     */
    public void deselectTable() {
        trainTable.clearSelection();
    }

    /**
     * Expandiere alle Knoten in Trainingstabelle
     */

    public void expandAll() {

        // getRowCount() is read again on each pass, and expanding a row inserts its children right
        // after it. Those children are therefore visited too, and nested levels open in one sweep.
        for (int i = 0; i < trainTable.getTree().getRowCount(); i++)
            trainTable.getTree().expandRow(i);

    }

    /**
     * Kollabiere alle Knoten in Trainingstabelle
     */

    public void collapseAll() {

        // Starts at 1 so the first visible row stays expanded. Collapsing row i removes its
        // children from the visible rows, so the next index lands on the following sibling; the
        // count is read again on each pass.
        for (int i = 1; i < trainTable.getTree().getRowCount(); i++)
            trainTable.getTree().collapseRow(i);
    }

    /**
     * Füge neue Zeile bei selektierter Zeile ein
     */

    public void newEntry() {
        // The new row is placed relative to the last selected tree node. The selection is cleared
        // afterwards because row indices shift after an insert.
        model.getTrainModel().insertRow(trainTable.getTree().getLastSelectedPathComponent());
        trainTable.clearSelection();
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                trainTable.updateUI();
            }
        });
    }

    /**
     * Füge neuen Meilenstein bei selektierter Zeile ein
     */
    public void insertMilestone() {
        // Same flow as newEntry, except that the model inserts a milestone next to the last
        // selected node.
        model.getTrainModel().insertMilestone(trainTable.getTree().getLastSelectedPathComponent());
        trainTable.clearSelection();
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                trainTable.updateUI();
            }
        });
    }

    /**
     * Öffnet ein Dialog zur grafischen Darstellung der Trainingsdaten.
     */
    public void graphic() {

        // A new dialog is built on each call, so it shows the model as it is now; it appears as
        // the single element of a plain message box with no owner.
        TrainGraphicDialog graphicDialog = new TrainGraphicDialog(model, settings);

        Object[] message = new Object[1];
        message[0] = graphicDialog;
        JOptionPane.showMessageDialog(null, message, local.getBundleStr("trainDiaTitle"), JOptionPane.PLAIN_MESSAGE);

    }

    /**
     * Drucke Tabelle.
     */
    public void printTable() {
        // The job renders this panel's print() method, not the Swing table itself. Printing starts
        // only after the user confirms the print dialog, and any failure is only written to
        // standard error.
        PrinterJob printJob = PrinterJob.getPrinterJob();
        printJob.setPrintable(this);
        boolean pDialogState = printJob.printDialog();
        if (pDialogState)
            try {
                printJob.print();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
    }

    /**
     * Interne Methode für das Drucken.
     */
    public int print(Graphics g, PageFormat pf, int pi) throws PrinterException {
        // Only page index 0 exists, so all rows go onto one page, which matches the fixed "1/1"
        // footer.
        if (pi >= 1)
            return Printable.NO_SUCH_PAGE;

        Graphics2D g2d = (Graphics2D) g;
        int fsize = 8;
        Font oldFont = g2d.getFont();
        // Header: a bold 18-point title followed by the model's current year, with its baseline 20
        // units below the imageable top and a full-width rule at 30.
        g2d.setFont(new Font(oldFont.getName(), Font.BOLD, 18));
        // Überschrift
        g2d.drawString(
                local.getBundleStr("trainPlan")
                        + " " + model.getTodayYear(),
                (int) pf.getImageableX() + 1,
                (int) pf.getImageableY() + 20);

        g2d.drawLine((int) pf.getImageableX() + 1,
                (int) pf.getImageableY() + 30,
                (int) (pf.getImageableX() + pf.getImageableWidth()),
                (int) pf.getImageableY() + 30);

        // Footer: a 10-point page label 50 units in from the right edge on the bottom line of the
        // imageable area, with a rule 15 units above it.
        g2d.setFont(new Font(oldFont.getName(), Font.PLAIN, 10));
        // Seitenunten
        g2d.drawString(local.getBundleStr("trainPage") + " 1/1",
                (int) (pf.getImageableX() + pf.getImageableWidth() - 50),
                (int) (pf.getImageableY() + pf.getImageableHeight()));

        g2d.drawLine((int) pf.getImageableX() + 1,
                (int) (pf.getImageableY() + pf.getImageableHeight() - 15),
                (int) (pf.getImageableX() + pf.getImageableWidth()),
                (int) (pf.getImageableY() + pf.getImageableHeight() - 15));

        // Tabelle
        int x0 = (int) (pf.getImageableX() + 1);
        int x = x0;
        int y = (int) (pf.getImageableY() + 70);
        // Columns share the imageable width equally, but column 2 advances by one and a half
        // widths. With width 468 and five columns, offs is 93, so the header texts start at 0, 93,
        // 186, 325 and 418 from x0.
        int offs = (int) pf.getImageableWidth() / (model.getTrainModel().getTrainCols());
        g2d.setFont(new Font(oldFont.getName(), Font.PLAIN, fsize));
        for (int j = 0; j < model.getTrainModel().getTrainCols(); j++) {
            g2d.drawString(model.getTrainModel().getTrainCol(j), x, y);
            if (j == 2)
                x = x + offs + offs / 2;
            else
                x = x + offs;
        }
        // The header underline sits 5 units below the text baseline, and each row band below it is
        // fsize + 4 = 12 units tall.
        y = y + 5;
        g2d.drawLine(x0, y, (int) pf.getImageableWidth() + x0, y);
        int horOffs = fsize + 4;
        y = y + horOffs;
        // One band for each row that trainTable reports. In each band a vertical divider is drawn
        // at x - 1 for every column, stepping x exactly as the header did.
        for (int i = 0; i < trainTable.getRowCount(); i++) {
            x = x0;
            for (int j = 0; j < model.getTrainModel().getTrainCols(); j++) {
                g2d.drawLine(x - 1, y - horOffs, x - 1, y);
                if (j == 2)
                    x = x + offs + offs / 2;
                else
                    x = x + offs;
            }
            // Closing divider after the last column, followed by the band's bottom rule across the
            // full width.
            g2d.drawLine(x - 1, y - horOffs, x - 1, y);
            g2d.drawLine(x0, y, (int) pf.getImageableWidth() + x0, y);
            // Moves on to the next band. After the loop the method returns 0, which is the value
            // of Printable.PAGE_EXISTS, so the job prints this page.
            y = y + horOffs;
        }
        // Methode muss 0 zurück bekommen.
        return 0;
    }

    /**
     * Dialog zum Anlegen einer neuen Trainingseinheit
     */

    public void createTrainEntry(Calendar actDate) {

        // Works on a copy so the calendar button can change the unit date without touching the
        // caller's Calendar, which case 15 of ButtonAction may take from the selected node's
        // entry.
        dateOfUnitValue = (Calendar) actDate.clone();

        // Shown as day.month.year without zero padding. Calendar.MONTH is zero-based, so
        // DAY_OF_MONTH 5 with MONTH 2 gives text starting "5.3.". The field is read-only, so the
        // date changes only through the calendar button.
        dateOfUnit.setText(String.valueOf(dateOfUnitValue.get(Calendar.DAY_OF_MONTH)) + "." + String.valueOf(dateOfUnitValue.get(Calendar.MONTH) + 1) + "." +
                String.valueOf(dateOfUnitValue.get(Calendar.YEAR)));
        dateOfUnit.setEditable(false);

        // Kalender-Button für Datum
        JRadioButton dateBut = Utils.createRadioButton(local.getImageString("calendar-small"), null);

        // The listener writes the shared dateOfUnitValue field, which the OK branch below passes
        // to the train model. The chooser opens at the current value.
        dateBut.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // Kalender anzeigen für Datum...

                JDateChooser cc = new JDateChooser(dateOfUnitValue, local);

                JDateChooser.showDialog(cc);

                // The selection is cloned so the field does not share the chooser's Calendar.
                dateOfUnitValue = (Calendar) cc.getSelection().clone();

                dateOfUnit.setText(String.valueOf(dateOfUnitValue.get(Calendar.DAY_OF_MONTH)) + "." + String.valueOf(dateOfUnitValue.get(Calendar.MONTH) + 1) + "." +
                        String.valueOf(dateOfUnitValue.get(Calendar.YEAR)));

                // The radio button is cleared after each use so it behaves like a push button and
                // can be clicked again.
                JRadioButton but = (JRadioButton) actionEvent.getSource();
                if (but != null) {
                    but.setSelected(false);
                }
            }
        });

        JComboBox area = new JComboBox();

        // Area choices come from the model. Selecting index 1 needs at least two entries and makes
        // the second area the default.
        for (int i = 0; i < model.getAreaVal().length; i++) {
            area.addItem(model.getAreaVal()[i]);
        }
        area.setSelectedIndex(1);

        // This local combo hides the activities field, so the table's cell editor is not affected;
        // it preselects the activity stored in settings.
        JComboBox activities = new JComboBox();

        for (int i = 0; i < settings.getActivities().size(); i++) {
            activities.addItem(((Activity) settings.getActivities().elementAt(i)).getName());
        }
        activities.setSelectedItem(settings.getActActivity());

        JLabel label = new JLabel(local.getBundleStr("trainValueTitle") + ": ");
        // The amount starts at "60"; text that does not parse as an integer is stored as 0 on
        // confirm.
        InputField value = new InputField("60");

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(label);
        panel.add(value);

        JPanel datepanel = new JPanel();
        datepanel.setLayout(new BoxLayout(datepanel, BoxLayout.X_AXIS));
        datepanel.add(dateOfUnit);
        datepanel.add(dateBut);

        // JOptionPane stacks the array elements vertically; the blank labels add space around the
        // amount row.
        Object[] message = new Object[6];
        message[0] = area;
        message[1] = activities;
        message[2] = datepanel;
        message[3] = new JLabel(" ");
        message[4] = panel;
        message[5] = new JLabel(" ");

        int ret = JOptionPane.showConfirmDialog(this, message,
                local.getBundleStr("trainNewUnit"),
                JOptionPane.OK_CANCEL_OPTION);

        if (ret == JOptionPane.OK_OPTION) {
            // Only one area is filled: its name is the key and the parsed amount is the text
            // value, for example "60", or "0" after invalid input.
            Hashtable<String, String> sectionData = new Hashtable<>();
            int intVal;
            try {
                intVal = Integer.parseInt(value.getText());
            } catch (Exception e) {
                intVal = 0;
            }
            sectionData.put((String) area.getSelectedItem(), String.valueOf(intVal));
            // The date comes from the field, so a date picked in the dialog replaces actDate.
            model.getTrainModel().createTrainEntry(dateOfUnitValue, sectionData, (String) activities.getSelectedItem());

            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    trainTable.updateUI();
                }
            });
        }
    }

    /**
     * Trainingsplan generieren oder bearbeiten
     */
    public void generatePlan() {
        // The dialog was created once in the constructor; the current activity list and the
        // model's activity are passed on each call, and generation runs only on OK.
        if (planDialog.getUserInput(settings.getActivities(),
                model.getActActivity()) == JOptionPane.OK_OPTION) {
            planDialog.generatePlan(model.getTrainModel());
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    trainTable.updateUI();
                }
            });
        }
    }

    /**
     * Trainingsabschnitte verschieben
     */
    public void movePlan() {
        // Index 0 of each range box stands for the start or end of the whole plan. The root's
        // milestones follow from index 1, in the same order in both boxes.
        JComboBox from = new JComboBox();
        from.addItem(local.getBundleStr("trainStart"));
        from.setName(COMBO_FROM);
        from.setSelectedIndex(0);
        JComboBox to = new JComboBox();
        to.addItem(local.getBundleStr("trainEnd"));
        to.setName(COMBO_TO);
        to.setSelectedIndex(0);
        Vector msVector = ((TrainNode) model.getTrainModel().getRoot()).getMilestones();
        for (int i = 0; i < msVector.size(); i++) {
            from.addItem(msVector.elementAt(i));
            to.addItem(msVector.elementAt(i));
        }

        CellConstraints cc = new CellConstraints();
        // Five columns: right-aligned labels, a gap, a 100-pixel field, a gap, and a unit label.
        // Rows 1, 3, 5 and 7 hold content and are grouped to one height; rows 4 and 6 add 20
        // dialog units of spacing.
        FormLayout layout1 = new FormLayout(
                "right:140px, 3dlu, fill:100px, 3dlu, left:100px",
                "pref, 1dlu, pref, 20dlu, pref, 20dlu, pref");
        layout1.setRowGroups(new int[][]{{1, 3, 5, 7}});
        JPanel selectionpanel = new JPanel(layout1);
        selectionpanel.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("trainTimespan")));
        selectionpanel.add(new JLabel(local.getBundleStr("trainFrom")), cc.xy(1, 1));
        selectionpanel.add(from, cc.xyw(3, 1, 3));
        selectionpanel.add(new JLabel(local.getBundleStr("trainTo")), cc.xy(1, 3));
        selectionpanel.add(to, cc.xyw(3, 3, 3));

        // Activity-Kombobox
        JComboBox activityCombo = new JComboBox();
        activityCombo.setName(COMBO_ACTI);
        activityCombo.addItem(local.getBundleStr("trainFilterActi"));
        Activity act;
        Iterator<Activity> it = settings.getActivities().iterator();
        while (it.hasNext()) {
            act = it.next();
            activityCombo.addItem(act.getName());
        }
        // When the model is set to all activities, the activity from settings is preselected
        // instead of that entry.
        if (model.getActActivity().equals(local.getBundleStr("reportAllActivities")))
            activityCombo.setSelectedItem(settings.getActActivity());
        else
            activityCombo.setSelectedItem(model.getActActivity());
        selectionpanel.add(new JLabel(local.getBundleStr("trainActivity")), cc.xy(1, 5));
        selectionpanel.add(activityCombo, cc.xyw(3, 5, 3));

        selectionpanel.add(new JLabel(local.getBundleStr("trainMove") + " [+/-]:"), cc.xy(1, 7));
        // A signed number of weeks, with 1 as the default.
        InputField noOfWeeks = new InputField("1");
        noOfWeeks.setPreferredSize(new Dimension(60, 20));
        selectionpanel.add(noOfWeeks, cc.xy(3, 7));
        selectionpanel.add(new JLabel(local.getBundleStr("trainWeeks")), cc.xy(5, 7));

        // The collected nodes and the parsed week count are declared outside the loop so they are
        // still there for the move after it.
        Vector nodes = new Vector();
        int no = 0;
        TrainNode kwnode;
        TrainEntry te;
        Calendar startDate;
        Calendar endDate;
        Object[] errormessage;

        boolean finished;
        // Repeats until input is accepted or the user cancels, showing the same panel with the
        // user's earlier choices after an error. Cancel leaves finished true and nodes empty, so
        // nothing is moved.
        do {
            finished = true;
            Object[] message = new Object[1];
            message[0] = selectionpanel;
            int ret = JOptionPane.showConfirmDialog(this, message,
                    local.getBundleStr("trainMove"),
                    JOptionPane.OK_CANCEL_OPTION);
            if (ret == JOptionPane.OK_OPTION) {
                errormessage = new Object[1];
                String weeks = noOfWeeks.getText();
                // Plus signs are removed before parsing; a minus sign stays and gives a negative
                // count.
                weeks = weeks.replace("+", "");
                try {
                    no = Integer.parseInt(weeks);
                } catch (NumberFormatException ex) {
                    errormessage[0] = new JLabel(local.getBundleStr("illegalValue") + noOfWeeks.getText());
                    finished = false;
                }
                if (finished) {
                    String activity = (String) activityCombo.getSelectedItem();

                    TrainNode root = (TrainNode) model.getTrainModel().getRoot();

                    TrainNode firstNode = root.getChild(0);

                    // The end defaults to the last top-level node, narrowed to its last child when
                    // it has any, so units inside the final week fall within the range.
                    TrainNode lastNode = root.getChild(root.getChildCount() - 1);
                    if (lastNode != null && lastNode.getChildCount() > 0) // a week: up to its last unit
                        lastNode = lastNode.getChild(lastNode.getChildCount() - 1);

                    // Both bounds start as the current time. Index 0 swaps in the first node's or
                    // last node's calendar; a milestone choice passes the milestone name and the
                    // bound's calendar to TrainGraphic.setMilestoneDate.
                    startDate = Calendar.getInstance();
                    endDate = Calendar.getInstance();
                    if (from.getSelectedIndex() > 0)
                        TrainGraphic.setMilestoneDate((String) from.getSelectedItem(), startDate);
                    else if (firstNode != null)
                        startDate = firstNode.getEntry().getCalendar();
                    if (to.getSelectedIndex() > 0)
                        TrainGraphic.setMilestoneDate((String) to.getSelectedItem(), endDate);
                    else if (lastNode != null)
                        endDate = lastNode.getEntry().getCalendar();
                    // A start after the end is rejected and the dialog is shown again; equal
                    // bounds are allowed.
                    if (startDate.after(endDate)) {
                        errormessage[0] = new JLabel(local.getBundleStr("trainIllegalStart"));
                        finished = false;
                    } else
                        for (int i = 0; i < root.getChildCount(); i++) {
                            // A top-level node that is a milestone is collected when its date lies
                            // in the closed range, whatever the activity filter.
                            kwnode = root.getChild(i);
                            if (kwnode.getEntry().isMilestone()) {
                                te = kwnode.getEntry();
                                if ((te.getCalendar().after(startDate)
                                        || te.getCalendar().equals(startDate))
                                        && (te.getCalendar().before(endDate)
                                        || te.getCalendar().equals(endDate)))
                                    nodes.add(kwnode);
                            }
                            // Children are collected when they are not week entries, their date is
                            // inside the inclusive range, and their activity matches the filter or
                            // the filter-all entry is chosen. For a range from a milestone on day
                            // 10 to one on day 20, units on both days 10 and 20 qualify.
                            for (int c = 0; c < kwnode.getChildCount(); c++) {
                                te = kwnode.getChild(c).getEntry();
                                if (!te.isWeek()
                                        && (te.getCalendar().after(startDate)
                                        || te.getCalendar().equals(startDate))
                                        && (te.getCalendar().before(endDate)
                                        || te.getCalendar().equals(endDate))
                                        && (activity.equals(te.getActivity())
                                        || activity.equals(local.getBundleStr("trainFilterActi"))))
                                    nodes.add(kwnode.getChild(c));
                            }
                        }
                }
                // Both parse errors and range errors end up here, each with its own label, and the
                // loop then shows the input dialog again.
                if (!finished)
                    JOptionPane.showMessageDialog(null,
                            errormessage, "Error",
                            JOptionPane.ERROR_MESSAGE);
            }
        } while (!finished);

        // A count of zero skips both the move and the refresh. Otherwise every collected node is
        // shifted by the same count through the train model.
        if (no != 0) {
            for (int n = 0; n < nodes.size(); n++)
                model.getTrainModel().changeDate((TrainNode) nodes
                        .elementAt(n), no);
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    trainTable.updateUI();
                }
            });
        }
    }

    /**
     * Generieren und anzeigen der Auswertungs-Tabelle
     */

    public void report() {
        // Built fresh on each call from the current model and settings, and shown inside a plain
        // message dialog with no owner.
        TrainReportDialog reportDialog = new TrainReportDialog(model, settings);

        Object[] message = new Object[1];
        message[0] = reportDialog;
        JOptionPane.showMessageDialog(null, message, local.getBundleStr("trainRepTitle"), JOptionPane.PLAIN_MESSAGE);
    }

    /**
     * Zum Ändern der Ruhepuls und Maximum Pulswerte
     */
    public void pulse() {
        // Opens the shared settings dialog at the tab named by this bundle key; the pulse values
        // are not edited in this class.
        UIUtils.callSettingsDialog(this, local.getBundleStr("settings.Item.TrainzoneSettingsTab"));
    }

    /**
     * When large is true, a black description column is added beside the coloured label; otherwise
     * only the label appears, in a single-cell grid.
     */
    private JPanel createRow(String s1, String s2, Color c, boolean large) {
        JPanel panel = new JPanel();

        if (large) {
            panel.setLayout(new GridLayout(1, 2));
            panel.add(Utils.createLabel(s1, c));
            panel.add(Utils.createLabel(s2, Color.black));
        } else {
            panel.setLayout(new GridLayout(1, 1));
            panel.add(Utils.createLabel(s1, c));
        }
        return panel;
    }

    /**
     * Anzeige der Legende
     *
     * @param large - ob große Tabelle!
     */
    public void legendeAction(boolean large) {
        // The array length must match the panels filled below: one for the short legend, and three
        // when large adds panels at indices 1 and 2.
        Object[] message;
        if (large)
            message = new Object[3];
        else
            message = new Object[1];

        JPanel panel = new JPanel();
        panel.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("trainLegend")));
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        // All seven legend rows use this colour for their label.
        Color trainCol = Color.black;

        panel.add(createRow(local.getBundleStr("trainK0"),
                local.getBundleStr("trainK0desc"), trainCol, large));
        panel.add(createRow(local.getBundleStr("trainGA1"),
                local.getBundleStr("trainGA1desc"), trainCol, large));
        panel.add(createRow(local.getBundleStr("trainGA2"),
                local.getBundleStr("trainGA2desc"), trainCol, large));
        panel.add(createRow(local.getBundleStr("trainWSA"),
                local.getBundleStr("trainWSAdesc"), trainCol, large));
        panel.add(createRow(local.getBundleStr("trainKA"),
                local.getBundleStr("trainKAdesc"), trainCol, large));
        panel.add(createRow(local.getBundleStr("trainST"),
                local.getBundleStr("trainSTdesc"), trainCol, large));
        panel.add(createRow(local.getBundleStr("trainSK"),
                local.getBundleStr("trainSKdesc"), trainCol, large));

        message[0] = panel;

        if (large) {
            // zusätzliche Erklärungen
            JPanel panel2 = new JPanel();
            panel2.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("trainSW")));
            panel2.setLayout(new BoxLayout(panel2, BoxLayout.Y_AXIS));
            panel2.add(Utils.createLabel(
                    local.getBundleStr("trainSWdesc1"), Color.black));
            panel2.add(Utils.createLabel(
                    local.getBundleStr("trainSWdesc2"), Color.black));

            JPanel panel3 = new JPanel();
            panel3.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("trainMethod")));
            panel3.setLayout(new BoxLayout(panel3, BoxLayout.Y_AXIS));
            panel3.add(Utils.createLabel(
                    local.getBundleStr("trainMethod1"), Color.black));
            panel3.add(Utils.createLabel(
                    local.getBundleStr("trainMethod2"), Color.black));
            panel3.add(Utils.createLabel(
                    local.getBundleStr("trainMethod3"), Color.black));
            panel3.add(Utils.createLabel(
                    local.getBundleStr("trainMethod4"), Color.black));

            message[1] = panel2;
            message[2] = panel3;
        }

        JOptionPane.showMessageDialog(this, message,
                local.getBundleStr("trainPlan"),
                JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Löscht die selektierten Zeilen der Trainingstabelle
     */
    public void removeEntry() {

        // Rows are read from the tree selection once, before any removal. Each pass selects one of
        // those rows on its own and removes the node that has become the last selected component,
        // so the model receives one node at a time.
        int selrowscount = trainTable.getTree().getSelectionCount();

        if (selrowscount > 0) {
            int[] selrows = trainTable.getTree().getSelectionRows();

            for (int i = 0; i < selrowscount; i++) {
                trainTable.getTree().setSelectionRow(selrows[i]);
                model.getTrainModel().removeRow(trainTable.getTree().getLastSelectedPathComponent());
            }

            // Selection is cleared because the removed rows no longer match the old indices.
            trainTable.clearSelection();

            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    trainTable.updateUI();
                }
            });
        }
    }

    /**
     * Popup-Menü der Tabelle (Rechtsklick)
     */
    void submenu(Component comp, int x, int y) {

        // A new popup is built on each right click. It reuses the side buttons' ButtonAction codes
        // and adds 8 (select all) and 9 (deselect).
        JPopupMenu tablesub = new JPopupMenu();
        JMenuItem sub1 = new JMenuItem(local.getBundleStr("trainDayview"),
                new ImageIcon(local.getImageURL("zoom-in-small")));
        JMenuItem sub2 = new JMenuItem(local.getBundleStr("trainWeekview"),
                new ImageIcon(local.getImageURL("zoom-out-small")));
        JMenuItem sub3 = new JMenuItem(local.getBundleStr("trainAddUnit"),
                new ImageIcon(local.getImageURL("copy-file-small")));
        JMenuItem sub4 = new JMenuItem(local.getBundleStr("trainRemUnit"),
                new ImageIcon(local.getImageURL("delete-file-small")));
        JMenuItem sub5 = new JMenuItem(local.getBundleStr("trainAddStone"),
                new ImageIcon(local.getImageURL("bookmarks-small")));
        JMenuItem sub6 = new JMenuItem(local.getBundleStr("trainReport1"),
                new ImageIcon(local.getImageURL("bar-chart-small")));
        JMenuItem sub8 = new JMenuItem(local.getBundleStr("trainSelectAll"));
        JMenuItem sub9 = new JMenuItem(local.getBundleStr("trainDeselect"));

        JMenuItem sub10 = new JMenuItem(local.getBundleStr("trainReport2"),
                new ImageIcon(local.getImageURL("report-table-small")));

        JMenuItem sub11 = new JMenuItem(local.getBundleStr("trainNewUnit"),
                new ImageIcon(local.getImageURL("new-file-small")));

        sub1.addActionListener(new ButtonAction(1));
        sub2.addActionListener(new ButtonAction(2));
        sub3.addActionListener(new ButtonAction(3));
        sub4.addActionListener(new ButtonAction(4));
        sub5.addActionListener(new ButtonAction(5));
        sub6.addActionListener(new ButtonAction(6));
        sub8.addActionListener(new ButtonAction(8));
        sub9.addActionListener(new ButtonAction(9));
        sub10.addActionListener(new ButtonAction(12));
        sub11.addActionListener(new ButtonAction(15));

        tablesub.add(sub1);
        tablesub.add(sub2);

        tablesub.add(new JSeparator());
        tablesub.add(sub11);
        tablesub.add(sub3);
        tablesub.add(sub4);
        tablesub.add(sub5);
        tablesub.add(sub6);
        tablesub.add(sub10);

        tablesub.add(new JSeparator());
        tablesub.add(sub8);
        tablesub.add(sub9);

        tablesub.show(comp, x, y);

    }

    /**
     * Ändert das Datum im Trainingsplan Gui. Wird durch Doppelklick in
     * der Datumsspalte der Tabelle ausgelöst.
     */
    private void changeDate() {
        // Acts only when the selected column is index 1, so other double clicks are ignored; the
        // model edits the last selected tree node.
        if (trainTable.getSelectedColumn() == 1) {
            model.getTrainModel().changeDate(trainTable.getTree().getLastSelectedPathComponent());
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    trainTable.updateUI();
                }
            });
        }
    }

    // =================================================================================
    // Inner classes

    /**
     * Buttons
     */
    class ButtonAction extends AbstractAction {

        private static final long serialVersionUID = -533696674022989690L;
        /**
         * Chooses the branch in actionPerformed and is fixed at construction.
         */
        private int no;

        ButtonAction(int argNo) {
            // addActionListener uses only actionPerformed, so this "Button" name does not change
            // the labels of the buttons and menu items.
            super("Button");
            no = argNo;
        }

        public void actionPerformed(ActionEvent e) {

            // Codes without a case fall through to default and do nothing.
            switch (no) {
                case 1: // expandAll
                    expandAll();
                    break;
                case 2: // collapseAll
                    collapseAll();
                    break;
                case 3:
                    newEntry();
                    break;
                case 4:
                    removeEntry();
                    break;
                case 5:
                    insertMilestone();
                    break;
                case 6: // graphic
                    graphic();
                    break;
                case 7: // print
                    printTable();
                    break;
                case 8: // select all
                    selectAll();
                    break;
                case 9: // deselect all
                    deselectTable();
                    break;
                case 10: // legende
                    legendeAction(true);
                    break;
                case 11: // Plan generieren
                    generatePlan();
                    break;
                case 12: // Auswertung
                    report();
                    break;
                case 13: // Puls
                    pulse();
                    break;
                case 14: // Move Plan
                    movePlan();
                    break;
                case 15: // Create Entry
                {
                    // The new unit's date defaults to the selected node's entry calendar, or to
                    // now when nothing is selected; createTrainEntry copies it before use.
                    Object row = trainTable.getTree().getLastSelectedPathComponent();
                    Calendar actDate;

                    if (row == null)
                        actDate = Calendar.getInstance();
                    else {
                        TrainNode node = (TrainNode) row;

                        if (node == null)
                            actDate = Calendar.getInstance();
                        else
                            actDate = node.getEntry().getCalendar();
                    }

                    createTrainEntry(actDate);
                }
                break;

                default:
                    break;
            }
        }
    } // inner class
}
