/*
 * Shows a list of pictures in a five-column Swing table (index, date/time, latitude, longitude,
 * name) and passes user actions on to the owning GPSViewer. The viewer fills and refreshes rows
 * through addRow and updateRow. Table row indices are the picture indices handed back through
 * showPicture, removePicture and recalculate. The buttons and the right-click popup share one
 * NewAction dispatcher, keyed by a number. The offset field's text goes to the viewer on
 * recalculation and is replaced by the value it returns, while RowRenderer checks the coordinate
 * columns each time they are drawn.
 */
package de.dalvatec.gpsviewer;

import de.dalvatec.picture.Picture;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.ui.InputField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class PictureTable extends JPanel {

    private static final long serialVersionUID = 6911525187536798239L;
    JTable                    tableView;
    SpecialEditModel          dataModel;
    JScrollPane               scrollpane;
    JPanel                    controlPanel;
    JPanel                    buttonPanel;
    /**
     * Time difference typed by the user; its raw text is handed to parent.recalculate and
     * overwritten with the returned number.
     */
    InputField                offset;
    /**
     * Date/time texts of the first and last track points; they are only shown as labels beneath
     * the offset field.
     */
    String                    firstTrackPt;
    String                    lastTrackPt;
    GPSViewer                 parent;
    private Localizer         local;

    /**
     * Header order fixes the column indices used by addRow, updateRow, the width switch and
     * RowRenderer, where 2 and 3 are latitude and longitude.
     */
    final String              names[] = {"#", "Date/Time", "Latitude", "Longitude", "Name"};

    public PictureTable(GPSViewer viewer, String firstWp, String lastWp) {

        super();
        local = Settings.getLocal();

        parent = viewer;
        firstTrackPt = firstWp;
        lastTrackPt = lastWp;

        setLayout(new BorderLayout());

        dataModel = new SpecialEditModel();
        for (int i = 0; i < names.length; i++)
            dataModel.addColumn(names[i]);

        tableView = new JTable(dataModel);

        // With reordering off, the view column index passed to the renderer always equals the
        // model index, so the checks on columns 2 and 3 hit the coordinates.
        tableView.getTableHeader().setReorderingAllowed(false);

        int columnCount = tableView.getColumnCount();

        for (int i = 0; i < columnCount; i++) {
            TableColumn column =
                tableView.getColumn(tableView.getColumnName(i));

            // Every column gets the checking renderer; it only inspects columns 2 and 3 and draws
            // the others unchanged.
            column.setCellRenderer(new RowRenderer());
            // Index column at most 30 px, date/time between 120 and 140 px, each coordinate at
            // most 80 px; the name column takes the remaining width.
            switch (i) {
            case 1:
                column.setMinWidth(120);
                column.setMaxWidth(140);
                break;
            case 0:
                column.setMaxWidth(30);
                break;
            case 2:
            case 3:
                column.setMaxWidth(80);
            }

        }

        tableView.setColumnSelectionAllowed(false);
        tableView.setRowSelectionAllowed(true);

        tableView.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {

                // Modifiers are compared for equality, so a double click with a key such as Shift
                // held opens nothing, and a right click opens the popup at the mouse position.
                if (e.getModifiers() == MouseEvent.BUTTON1_MASK &&
                    e.getClickCount() > 1)
                    showPicture();
                else if (e.getModifiers() == MouseEvent.BUTTON3_MASK)
                    submenu(e.getComponent(), e.getX(), e.getY());

            }
        });

        JButton but1 =
            new JButton(" " + local.getBundleStr("recalculate"),
                        new ImageIcon(local.getImageURL("photo-small")));
        JButton but2 =
            new JButton(local.getBundleStr("wayPtDelete"),
                        new ImageIcon(local.getImageURL("delete-file-small")));
        JButton but3 =
           new JButton(local.getBundleStr("showPix"),
                       new ImageIcon(local.getImageURL("zoom-small")));

        // Numbers follow NewAction's switch: 4 recalculates, 1 deletes the selected rows, 5 shows
        // the selected picture.
        but1.addActionListener(new NewAction(4));
        but2.addActionListener(new NewAction(1));
        but3.addActionListener(new NewAction(5));

        JPanel      buttons = new JPanel();

        buttons.add(but3);
        buttons.add(but1);
        buttons.add(but2);

        JLabel head = new JLabel(local.getBundleStr("pictureTableName2"));

        head.setFont(new Font(head.getFont().getName(), Font.BOLD, 14));

        scrollpane = new JScrollPane(tableView);

        JPanel offsetFieldPanel = new JPanel();
        offsetFieldPanel.setLayout(new BoxLayout(offsetFieldPanel, BoxLayout.X_AXIS));
        offsetFieldPanel.add(new JLabel(local.getBundleStr("gpsTimeDiff1")));
        // Starts at "0", i.e. no time difference until the user enters one.
        offset = new InputField("0");
        offsetFieldPanel.add(offset);
        offsetFieldPanel.add(new JLabel(local.getBundleStr("gpsTimeDiff2")));
      
        TitledBorder b = new TitledBorder(new EtchedBorder(), "");
        b.setTitleColor(Color.black);
        
        JPanel offsetPanel = new JPanel();
        offsetPanel.setBorder(b);
        offsetPanel.setLayout(new BoxLayout(offsetPanel, BoxLayout.Y_AXIS));         
        offsetPanel.add(offsetFieldPanel);
        offsetPanel.add(new JLabel(""));
        offsetPanel.add(new JLabel(local.getBundleStr("gpsdatetime1")+firstTrackPt));
        offsetPanel.add(new JLabel(local.getBundleStr("gpsdatetime2")+lastTrackPt));
        offsetPanel.add(new JLabel(""));                            
        offsetPanel.add(buttons);

        // add table     
        add(head, BorderLayout.NORTH);
        add(scrollpane, BorderLayout.CENTER);        
        add(offsetPanel, BorderLayout.SOUTH);

    }

    public int getRowSize() {

        return dataModel.getRowCount();
    }

    /**
     * Appends at the end of the model; idx is only displayed as text in column 0 and does not
     * choose the row position. A picture without a track point shows "0.0" for both coordinates.
     */
    public void addRow(Picture pic, int idx) {

        Object data[] = new Object[names.length];

        // fill the array for display
        data[0] = String.valueOf(idx);
        data[1] = pic.getExifData().getDateAndTime();

        if (pic.getTrackPt() != null) {
            data[2] = String.valueOf(pic.getTrackPt().getLat());
            data[3] = String.valueOf(pic.getTrackPt().getLon());            
        } else {
            data[2] = new String("0.0");
            data[3] = new String("0.0");            
        }

        data[4] = pic.getImageName();
        dataModel.addRow(data);
    }

    /**
     * Rewrites only the coordinate columns of row idx, which must be an existing model row; the
     * date, index and name cells keep their values.
     */
    public void updateRow(Picture pic, int idx) {
        if (pic.getTrackPt() != null) {
            dataModel.setValueAt(String.valueOf(pic.getTrackPt().getLat()), idx, 2);
            dataModel.setValueAt(String.valueOf(pic.getTrackPt().getLon()), idx, 3);
        } else {
            dataModel.setValueAt("0.0", idx, 2);
            dataModel.setValueAt("0.0", idx, 3);
        }
     }

    /**
     * getSelectedRow gives the lowest selected row; with nothing selected the user gets an error
     * dialog and the viewer is not called.
     */
    private void showPicture() {
        if (tableView.getSelectedRow() < 0) {
             JOptionPane.showMessageDialog(this, 
                                           local.getBundleStr("errorPixNotSel"), 
                                           "Error", 
                                           JOptionPane.ERROR_MESSAGE);
        return;
        }
       
        parent.showPicture(tableView.getSelectedRow());
    }

    private void recalculate() {
        // The viewer gets the unparsed text, and whatever int it returns replaces the field
        // content.
        int ret = parent.recalculate(this, offset.getText());
        offset.setText(String.valueOf(ret));
    }

    /**
     * The popup is built anew on every right click; select-all and deselect (actions 2 and 3)
     * exist only here, not as buttons.
     */
    void submenu(Component comp, int x, int y) {
        JPopupMenu       tablesub = new JPopupMenu();
        JMenuItem        sub1     = new JMenuItem(local.getBundleStr("recalculate"),
                                                  new ImageIcon(local.getImageURL("photo-small")));
        JMenuItem        sub2     = new JMenuItem(local.getBundleStr("wayPtDelete"),
                                                  new ImageIcon(local.getImageURL("delete-file-small")));
        JMenuItem        sub5     = new JMenuItem(local.getBundleStr("showPix"),
                                                  new ImageIcon(local.getImageURL("zoom-small")));
        JMenuItem        sub3     = new JMenuItem(local.getBundleStr("wayPtSelectAll"));
        JMenuItem        sub4     = new JMenuItem(local.getBundleStr("wayPtDeselect"));

        sub2.addActionListener(new NewAction(1));
        sub3.addActionListener(new NewAction(2));
        sub4.addActionListener(new NewAction(3));
        sub1.addActionListener(new NewAction(4));
        sub5.addActionListener(new NewAction(5));

        tablesub.add(sub5);
        tablesub.add(sub1);
        tablesub.add(sub2);
        tablesub.addSeparator();
        tablesub.add(sub3);
        tablesub.add(sub4);
        tablesub.show(comp, x, y);
    }

    /**
     * Dispatches by the number given at construction; 1 delete, 2 select all, 3 deselect, 4
     * recalculate, 5 show picture.
     */
    class NewAction extends AbstractAction {
        private static final long serialVersionUID = 7475299865004782739L;
        private int               no;

        NewAction(int argNo) {

            super("Button");
            no = argNo;
        }

        public void actionPerformed(ActionEvent e) {
            switch (no) {
            case 2:
                tableView.selectAll();
                break;
            case 3:
                tableView.clearSelection();
                break;

            // Each pass takes the lowest selected row, removes that picture from the viewer first
            // and then the same row from the model. Both calls therefore see the same index before
            // rows shift, and removing the row also drops it from the selection, so the loop ends
            // when no selection is left.
            case 1:
                if (tableView.getSelectedRow() >= 0) {
                     do {
                         parent.removePicture(tableView.getSelectedRow());
                         dataModel.removeRow(tableView.getSelectedRow());
                     } while (tableView.getSelectedRow() >= 0);
            
                    tableView.updateUI();
                }
                break;
            case 5:
                showPicture();
                break;
            case 4:
                recalculate();
            }
        }
    }

    class SpecialEditModel extends DefaultTableModel {

        private static final long serialVersionUID = 6943166449828848642L;

        public SpecialEditModel() {
            super();
        }

        /**
         * Only column index 8 and above reports editable; the five columns built here use indices
         * 0 to 4, so their cells are read-only in the table.
         */
        public boolean isCellEditable(int row, int col) {
            if (col >= 8)
                return true;
            else
                return false;
        }

        /**
         * The class comes from the value in row 0 of the column, which is the object addRow stored
         * there, a String for the index and both coordinates.
         */
        public Class<?> getColumnClass(int c) {
            return getValueAt(0, c).getClass();
        }

    }

    class RowRenderer extends DefaultTableCellRenderer {

        private static final long serialVersionUID = -3321701831881959583L;

        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row, int column) {
            
            // Coordinates are held as text, so they are parsed here on every paint of those cells.
            if (column == 2 || column == 3) {
                String koord = (String)value;               
                double dKoord = 0.0;
                boolean isError = false;
                
                try {
                    dKoord = Double.parseDouble(koord);
                } catch (Exception ex) {
                    isError = true;
                }
               
                // A value that parses but lies beyond plus or minus 365 is handled the same way as
                // text that does not parse.
                if (dKoord > 365 || dKoord < -365) {
                    isError = true;
                }

                // The user is told which value was rejected; the cell is then reset to "0.0" in
                // the model and the table redrawn, and the reset value is what gets rendered this
                // time.
                if (isError) {
                    JOptionPane.showMessageDialog(parent, local.getBundleStr("illegalValue") + ((String)value), 
                                                  "Error",
                                                  JOptionPane.ERROR_MESSAGE);
                    value = "0.0"; 
                    dataModel.setValueAt(value, row, column); 
                    tableView.updateUI();
                }                            
            }
                    
            // Valid coordinates and all other columns are drawn by the default label renderer with
            // the value as it stands.
            return super.getTableCellRendererComponent(table, value,
                                                       isSelected,
                                                       hasFocus,
                                                       row, column);
            
        }
    }
}
