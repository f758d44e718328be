/*
 * Shows the points of a GPS track as rows of a Swing table inside a panel, and converts between
 * TrackPoint objects and those rows. Every row holds 14 cells in a fixed order: number, lat, lon,
 * alt, date/time, pulse, cadence, power, temperature, name, type, distance in km, speed and
 * new-lap flag. addRow, insertRow and modifyRow write that layout, and getRowAt parses it back, so
 * the two sides must stay in step. The display mode picks which columns are visible and whether
 * cells can be edited. Buttons, popup items and the Delete key all run NewAction with a numeric
 * code, and selections are reported to the owning GPSViewer.
 */
package de.dalvatec.gpsviewer;

import de.dalvatec.gps.TCXDefinitions;
import de.dalvatec.resource.Localizer;
import de.dalvatec.tour.TrackPoint;
import de.dalvatec.ui.InputField;
import de.dalvatec.util.Utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * Panel holding the scrollable table and a button bar; the table model is the only store of row
 * data, so every read of a track point parses strings from it.
 */
public class TrackTable extends JPanel {

	private static final long serialVersionUID = -6562559869037585150L;
	JTable tableView;
	/**
	 * Model whose editability depends on mode and whose column classes come from the values in row
	 * 0.
	 */
	SpecialEditModel dataModel;
	JScrollPane scrollpane;
	JPanel controlPanel;
	JPanel buttonPanel;
	GPSViewer parent;
	private Localizer local;
	private JComboBox typeCell;
	/**
	 * Display modes chosen in the constructor; they control column widths, button labels,
	 * editability and whether deletions call parent.updateTrack.
	 */
	public static final int Internal = 0;
	public static final int External = 1;
	public static final int ExternalRoute =2;
	public static final int ExternalCoursePts =3;
	private int mode = External;

	/**
	 * Localized header labels; their count also sets the length of every row array, so the header
	 * resource needs at least 14 entries for indexes 0 to 13.
	 */
	private String[] names;

	public TrackTable(GPSViewer p, Localizer argLocal, int argMode) {
		this.local = argLocal;
		this.parent = p;
		mode = argMode;
		this.setLayout(new BorderLayout());
		// Editor for the type column, listing course point type names so the chosen text can later
		// be mapped back by string2type.
		typeCell = new JComboBox();
		for (TCXDefinitions.CoursePointType t : TCXDefinitions.CoursePointType
				.values()) {
			typeCell.addItem(t.getName());
		}

		dataModel = new SpecialEditModel();

		// Column headers come from one comma-separated resource string, in the same order as the
		// cell indexes used throughout the class.
		names = local.getBundleStr("gps.trackTableHeader").split(
				",");
		for (int i = 0; i < names.length; i++) {
			dataModel.addColumn(names[i]);
		}

		tableView = new JTable(dataModel);
		tableView.getTableHeader().setReorderingAllowed(false);

		// Delete runs action code 2, which removes every selected row, not only the focused one.
		tableView.getInputMap().put(
				KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "removeRow");
		tableView.getActionMap().put("removeRow", new NewAction(2));

		tableView.getInputMap()
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "selectPreviousRow");
		tableView.getActionMap().put("upRow", new NewAction(5));

		tableView.getInputMap().put(
				KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "selectNextRow");
		tableView.getActionMap().put("downRow", new NewAction(5));

		
		int columnCount = tableView.getColumnCount();
		
		// Shared plain renderer for the type column, so it skips the coordinate checks in
		// RowRenderer.
		DefaultTableCellRenderer colRenType = new DefaultTableCellRenderer();
		
		for (int i = 0; i < columnCount; i++) {
			TableColumn column = tableView.getColumn(tableView
					.getColumnName(i));
			column.setCellRenderer(new RowRenderer());
			// Setting both min and max width to 0 hides a column while keeping its data in the
			// model, so getRowAt still finds every index.
			switch (i) {
			case 0: // nr
				column.setMinWidth(40);
				column.setMaxWidth(60);
				break;
			case 1: // lat
				column.setMinWidth(80);
				if (mode == Internal) column.setMaxWidth(80);
				break;
			case 2: // lon
				column.setMinWidth(80);
				if (mode == Internal) column.setMaxWidth(80);
				break;
			case 3: // alt
				if (mode == External || mode == ExternalRoute || mode == ExternalCoursePts) {
				column.setMinWidth(50);
				column.setMaxWidth(60);
				} else {
					column.setMinWidth(0);
					column.setMaxWidth(0);
				}
				break;
			case 4: // time
				if (mode == External || mode == ExternalCoursePts) {
					column.setMinWidth(160);
					column.setMaxWidth(180);
				} else {
					column.setMinWidth(160);
					column.setMaxWidth(180);
				}
				break;
			case 5: // pulse
			case 6: // Cadence
				if (mode == External) {
					column.setMinWidth(40);
					column.setMaxWidth(60);
				} else {
					column.setMinWidth(0);
					column.setMaxWidth(0);
				}
				break;
			case 7: // Power
			case 8: // Temperature
				if (mode == External) {
					column.setMinWidth(70);
					column.setMaxWidth(80);
				} else {
					column.setMinWidth(0);
					column.setMaxWidth(0);
				}
				break;
			case 9: // Name
				if (mode == ExternalRoute || mode == ExternalCoursePts) {
					column.setMinWidth(120);
					column.setMaxWidth(180);
				} else {
					column.setMinWidth(0);
					column.setMaxWidth(0);
				}
				break;
			case 10: // Type
				column.setCellEditor(new DefaultCellEditor(typeCell));
				column.setCellRenderer(colRenType);
				if (mode == ExternalCoursePts) {
					column.setMinWidth(80);
					column.setMaxWidth(90);
				} else {
					column.setMinWidth(0);
					column.setMaxWidth(0);
				}
				break;
			case 11: // Distance
				if (mode == External) {
				column.setMinWidth(60);
				column.setMaxWidth(70);
				}else {
					column.setMinWidth(60);
					column.setMaxWidth(70);
				}
				break;
			case 12: // Speed
				if (mode == External) {
				column.setMinWidth(60);
				column.setMaxWidth(70);
				}else {
					column.setMinWidth(0);
					column.setMaxWidth(0);
				}
				break;
			case 13: // new lap
				// The new-lap flag is never shown but travels with the row so getRowAt can restore
				// it.
				column.setMinWidth(0);
				column.setMaxWidth(0);
				break;
			}

		}
		tableView.setColumnSelectionAllowed(false);
		tableView.setRowSelectionAllowed(true);
		tableView.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Exact equality means a left click with a modifier key held does not match either
				// branch.
				if (e.getModifiers() == InputEvent.BUTTON1_MASK) {
					// show the selected track point (single mouseclick)
					showTrackPoint(true);
				} else if (e.getModifiers() == InputEvent.BUTTON3_MASK) {
					submenu(e.getComponent(), e.getX(), e.getY());
				}
			}
		});

		// Navigation and Enter keys report the selection to the parent without moving the map to
		// the point (gotoTP false).
		tableView.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_KP_UP) {
					showTrackPoint(false);
				} else if (e.getKeyCode() == KeyEvent.VK_KP_DOWN) {
					showTrackPoint(false);
				} else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
					showTrackPoint(false);
				} else if (e.getKeyCode() == KeyEvent.VK_UP) {
					showTrackPoint(false);
				} else if (e.getKeyCode() == KeyEvent.VK_TAB) {
					showTrackPoint(false);
				} else if (e.getKeyCode() == KeyEvent.VK_PAGE_DOWN) {
					showTrackPoint(false);
				} else if (e.getKeyCode() == KeyEvent.VK_PAGE_UP) {
					showTrackPoint(false);
				} else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					showTrackPoint(false);
				}
			}

		});

		JButton but0;
		JButton but1;
		JButton but2;
		JButton but4 = null;
		JButton but5 = null;
		// External mode gets labeled buttons plus the time-shift (code 7) and start-elevation
		// (code 8) buttons; the other modes get icon-only buttons with tooltips.
		if (mode == External) {
			but0 = new JButton(local.getBundleStr("wayPtShow"), local
					.getImageIcon("zoom-small"));
			but1 = new JButton(local.getBundleStr("wayPtInsert"),
					local.getImageIcon("new-file-small"));
			but2 = new JButton(local.getBundleStr("wayPtDelete"), local
					.getImageIcon("delete-file-small"));
			but4 = new JButton(local.getBundleStr("gps.changeTime"), local
					.getImageIcon("clock-small"));
			but4.addActionListener(new NewAction(7));
			but5 = new JButton(local.getBundleStr("gps.startelevationLabel"), local
					.getImageIcon("altitude-profile-small"));
			but5.addActionListener(new NewAction(8));
		} else {
			but0 = new JButton(local.getImageIcon("zoom-small"));
			but0.setToolTipText(local.getBundleStr("wayPtShow"));
			but1 = new JButton(local.getImageIcon("new-file-small"));
			but1.setToolTipText(local.getBundleStr("wayPtInsert"));
			but2 = new JButton(local.getImageIcon("delete-file-small"));
			but2.setToolTipText(local.getBundleStr("wayPtDelete"));
		}

		but1.addActionListener(new NewAction(1));
		but2.addActionListener(new NewAction(2));
		but0.addActionListener(new NewAction(5));


		// Only show, the two External-only buttons and delete are placed on the bar.
		JPanel buttons = new JPanel();
		buttons.add(but0);
		if (mode == External) {
			buttons.add(but4);
			buttons.add(but5);
		}
		buttons.add(but2);

		scrollpane = new JScrollPane(tableView);
		this.add(scrollpane, BorderLayout.CENTER);
		this.add(buttons, BorderLayout.SOUTH);
	}

	/**
	 * Add a row to the display
	 * 
	 * @param tp
	 *            the track point
	 * @param idx
	 *            the row number shown
	 */
	public void addRow(TrackPoint tp, int idx) {
		// Cells are stored as strings, apart from the new-lap flag, because getRowAt parses each
		// one with the matching parse call.
		Object[] data = new Object[names.length];
		data[0] = String.valueOf(idx);
		data[1] = String.valueOf(tp.getLat());
		data[2] = String.valueOf(tp.getLon());
		data[3] = String.valueOf(tp.getAlt());
		data[4] = tp.getTpDate() + " " + tp.getTpTime();
		data[5] = String.valueOf(tp.getPulse());
		data[6] = String.valueOf(tp.getCadence());
		data[7] = String.valueOf(tp.getPower());
		data[8] = String.valueOf(tp.getTemp());
		data[9] = String.valueOf(tp.getName());
		data[10] = type2string(tp.getType());
		// Distance is stored in kilometers: a track point distance of 2500 is shown as "2.5", and
		// getRowAt multiplies by 1000 to get 2500 back.
		data[11] = String.valueOf(tp.getDist() / 1000.0);
		data[12] = String.valueOf(tp.getSpeed());
		// Stored as an Integer 1 or 0; getRowAt casts this cell to Integer, so it must never hold
		// a string.
		data[13] = tp.isNewLap() ? 1 : 0;
		dataModel.addRow(data);
	}

	/**
	 * @return the number of rows
	 */
	public int getRowSize() {
		return dataModel.getRowCount();
	}

	/**
	 * remove all rows
	 */
	public void removeAllRows() {
		// Always removing index 0 empties the model whatever its size, since the remaining rows
		// shift up after each removal.
		while (dataModel.getRowCount() > 0) {
			dataModel.removeRow(0);
		}
	}

	/**
	 * remove a table row
	 * 
	 * @param i
	 */
	public void removeRow(int i) {
		dataModel.removeRow(i);
	}

	/**
	 * remove the selected row
	 */
	public void removeSelectedRow() {
		if (tableView.getSelectedRow() >= 0) {
			removeRow(tableView.getSelectedRow());
		}
	}

	/**
	 * remove the selected rows
	 */
	public void removeSelectedRows() {
		// getSelectedRow returns the lowest selected index; removing it shifts the selection model
		// so the remaining selected rows stay selected, and the loop ends once none are left.
		if (tableView.getSelectedRow() >= 0) {
			do {
				dataModel.removeRow(tableView.getSelectedRow());
			} while (tableView.getSelectedRow() >= 0);
			// The UI refresh is queued on the event thread so it runs after the removal events
			// have been handled.
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					tableView.updateUI();
				}
			});
			// Only Internal mode pushes the change to the parent's track at once.
			if (mode == Internal) {
				parent.updateTrack();
			}
		}
	}

	/**
	 * change the position of the selected row
	 * 
	 * @param tp
	 *            the track point with the new position
	 */
	public void changeSelectedRow(TrackPoint tp) {
		int pos = tableView.getSelectedRow();
		if (pos >= 0) {
			tableView.setValueAt(String.valueOf(tp.getLat()), pos, 1);
			tableView.setValueAt(String.valueOf(tp.getLon()), pos, 2);
		}
	}

	/**
	 * @param num
	 *            the row index
	 */
	public void changeRowNum(int num) {
		// Writes the one-based number for a zero-based row, for example row 4 shows 5.
		tableView.setValueAt(String.valueOf(num + 1), num, 0);
	}

	/**
	 * insert a row next to the selected row
	 * 
	 * @param tp
	 *            the track point
	 * @param insertBefore
	 *            insert before instead of after the selected row
	 */
	public void insertRow(TrackPoint tp, boolean insertBefore) {
		// Nothing is inserted without a selection, because the selected row is the anchor.
		int pos = tableView.getSelectedRow();
		if (pos >= 0) {
			Object[] data = new Object[names.length];
			// The number cell is a placeholder; reorganize below renumbers all rows.
			data[0] = String.valueOf(pos);
			data[1] = String.valueOf(tp.getLat());
			data[2] = String.valueOf(tp.getLon());
			data[3] = String.valueOf(tp.getAlt());
			data[4] = tp.getTpDate() + " " + tp.getTpTime();
			data[5] = String.valueOf(tp.getPulse());
			data[6] = String.valueOf(tp.getCadence());
			data[7] = String.valueOf(tp.getPower());
			data[8] = String.valueOf(tp.getTemp());
			data[9] = String.valueOf(tp.getName());
			data[10] = type2string(tp.getType());
			data[11] = String.valueOf(tp.getDist() / 1000.0);
			data[12] = String.valueOf(tp.getSpeed());
			data[13] = tp.isNewLap() ? 1 : 0;
			// Inserting after means using the next index, so a selection at row 3 puts the new row
			// at 4.
			if (!insertBefore) {
				pos++;
			}
			dataModel.insertRow(pos, data);

			// Clearing first makes the toggle in selectRow select the new row instead of
			// deselecting it.
			tableView.clearSelection();
			selectRow(pos);
			reorganize();
		}
	}

	/**
	 * overwrite a row with the values of a track point
	 * 
	 * @param tp
	 *            the track point
	 * @param row
	 *            the row index
	 */
	public void modifyRow(TrackPoint tp, int row) {
		// Colum 0 not needed
		tableView.setValueAt(String.valueOf(tp.getLat()), row, 1);
		tableView.setValueAt(String.valueOf(tp.getLon()), row, 2);
		tableView.setValueAt(String.valueOf(tp.getAlt()), row, 3);
		tableView.setValueAt(tp.getTpDate() + " " + tp.getTpTime(), row, 4);
		tableView.setValueAt(String.valueOf(tp.getPulse()), row, 5);
		tableView.setValueAt(String.valueOf(tp.getCadence()), row, 6);
		tableView.setValueAt(String.valueOf(tp.getPower()), row, 7);
		tableView.setValueAt(String.valueOf(tp.getTemp()), row, 8);
		tableView.setValueAt(String.valueOf(tp.getName()), row, 9);
		tableView.setValueAt(type2string(tp.getType()), row, 10);
		tableView.setValueAt(String.valueOf(tp.getDist() / 1000.0), row, 11);
		tableView.setValueAt(String.valueOf(tp.getSpeed()), row, 12);
		tableView.setValueAt(tp.isNewLap() ? 1 : 0, row, 13);
	}

	/**
	 * reorganize the counter of the rows
	 */
	public void reorganize() {
		// Writes Integer numbers, while addRow and insertRow write strings into the same column.
		for (int i = 0; i < dataModel.getRowCount(); i++) {
			dataModel.setValueAt(i + 1, i, 0);
		}
	}

	/**
	 * select a row
	 * 
	 * @param i
	 *            the row number
	 */
	public void selectRow(int i) {
		// With toggle true and extend false, JTable flips only row i's selection and keeps the
		// other selected rows.
		tableView.changeSelection(i, 0, true, false);
	}

	/**
	 * deselect a row
	 * 
	 * @param i
	 *            the row number
	 */
	public void deselectRow(int i) {
		// With toggle and extend both false, JTable clears the previous selection and selects row
		// i alone.
		tableView.changeSelection(i, 0, false, false);
	}

	/**
	 * @return the selected row
	 */
	public TrackPoint getSelectedRow() {
		// Returns null when nothing is selected; with several rows selected, the lowest index is
		// used.
		if (tableView.getSelectedRow() >= 0) {
			return getRowAt(tableView.getSelectedRow());
		}
		return null;
	}

	/**
	 * @return the index of the selected row
	 */
	public int getSelectedRowIndex() {
		return tableView.getSelectedRow();
	}

	/**
	 * deselect all rows
	 */
	public void deselectAll() {
		tableView.clearSelection();
	}

	/**
	 * Turns a table time cell back into a Calendar, returning null if the converter fails.
	 */
	private Calendar getTimeFromString(String argTime) {
		Calendar date = Calendar.getInstance();
		String[] datefield = argTime.split(" ");
		// The date is cut by position: day at 0-2, month at 3-5, year at 6-10, as in the German
		// medium format. "dd.MM.yyyy HH:mm:ss" becomes "yyyy-MM-ddTHH:mm:ssZ". A cell without a
		// space has no datefield[1] and throws.
		String dntStr = datefield[0].substring(6, 10);
		dntStr += "-";
		dntStr += datefield[0].substring(3, 5);
		dntStr += "-";
		dntStr += datefield[0].substring(0, 2);
		dntStr += "T";
		dntStr += datefield[1];
		dntStr += "Z";
		try {
			date = Utils.convertUTC(dntStr);
		} catch (Exception e) {
			date = null;
		}
		return date;
	}

	/**
	 * Setting MINUTE past its range relies on the lenient Calendar normalizing it, so minute 50
	 * plus 60 becomes minute 50 of the next hour; a negative amount moves back the same way.
	 */
	private void addMinutes(Calendar argDate, int argMinutes) {
		argDate
				.set(Calendar.MINUTE, argDate.get(Calendar.MINUTE)
						+ argMinutes);
	}

	/**
	 * Rebuilds a TrackPoint from the strings of row idx; each numeric cell must parse as the
	 * listed type, otherwise a NumberFormatException is thrown.
	 */
	public TrackPoint getRowAt(int idx) {
		Calendar date = getTimeFromString((String) dataModel
				.getValueAt(idx, 4));
		TrackPoint tp = new TrackPoint(
				(String) dataModel.getValueAt(idx, 1),
				(String) dataModel.getValueAt(idx, 2),
				(String) dataModel.getValueAt(idx, 3), date);
		tp.setPulse(Integer.parseInt((String) dataModel.getValueAt(idx, 5)));
		tp.setCadence(Integer
				.parseInt((String) dataModel.getValueAt(idx, 6)));
		tp.setPower(Integer.parseInt((String) dataModel.getValueAt(idx, 7)));
		tp.setTemp(Integer.parseInt((String) dataModel.getValueAt(idx, 8)));
		tp.setName((String) dataModel.getValueAt(idx, 9));
		tp.setType(string2type((String) dataModel.getValueAt(idx, 10)));
		// Reverses the kilometer display, truncating to whole units: "2.5" gives 2500.
		tp.setDist((int) (Double.parseDouble((String) dataModel.getValueAt(idx,11)) * 1000.0));
		tp.setSpeed(Double.parseDouble((String) dataModel.getValueAt(idx,12)));
		// The flag is only ever set to true here, so a fresh TrackPoint keeps its own default for
		// 0.
		if (((Integer) dataModel.getValueAt(idx, 13)).intValue() == 1) tp.setNewLap(true);
		return tp;
	}

	/**
	 * An unknown or empty name maps to type value 0.
	 */
	private int string2type(String value) {
		for (TCXDefinitions.CoursePointType t : TCXDefinitions.CoursePointType
				.values()) {
			if (t.getName().equals(value)) {
				return t.getValue();
			}
		}
		return 0;
	}

	/**
	 * An unknown type value gives an empty string, which string2type maps back to 0.
	 */
	private String type2string(int type) {
		for (TCXDefinitions.CoursePointType t : TCXDefinitions.CoursePointType
				.values()) {
			if (t.getValue() == type) {
				return t.getName();
			}
		}
		return "";
	}

	class SpecialEditModel extends DefaultTableModel {
		private static final long serialVersionUID = 5696672182764982715L;

		public SpecialEditModel() {
			super();
		}

		/**
		 * Internal mode is read-only; otherwise lat, lon, alt and columns 5 onward can be edited,
		 * while the row number (0) and the time (4) cannot.
		 */
		public boolean isCellEditable(int row, int col) {
			if (mode == Internal) {
				return false;
			} else if ((col >= 1 && col < 4) || col >= 5) {
				return true;
			}
			return false;
		}

		/**
		 * A column's class is taken from whatever row 0 holds, so it depends on the first row's
		 * contents.
		 */
		public Class<?> getColumnClass(int c) {
			return getValueAt(0, c).getClass();
		}
	}

	/**
	 * Renderer that checks coordinate and altitude cells each time they are painted and resets bad
	 * values in the model.
	 */
	class RowRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = -2377113708482938868L;

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			// Only lat, lon and alt are checked; all other columns render unchanged.
			if (column == 1 || column == 2 || column == 3) {
				String koord = (String) value;
				double dKoord = 0.0;
				boolean isError = false;
				try {
					dKoord = Double.parseDouble(koord);
				} catch (Exception ex) {
					isError = true;
				}
				// Lat and lon outside ±365 count as errors, and altitude must lie between -100 and
				// 8000. An unparseable value also counts as an error and leaves dKoord at 0.
				if ((dKoord > 365.0 || dKoord < -365.0) && column != 3)
					isError = true;
				if ((dKoord > 8000.0 || dKoord < -100.0) && column == 3)
					isError = true;

				// The altitude cell is read as an integer for the change log; a decimal string
				// like "0.0" fails to parse and leaves oldValue at 0.
				String oldValueStr = (String) table.getValueAt(row, 3);
				int oldValue = 0;
				try {
					oldValue = Integer.parseInt(oldValueStr);
				} catch (Exception e) {
				}
				if ((int) dKoord != oldValue && column == 3) {
					System.err.println("Change ALT from " + oldValue + " to "
							+ dKoord);
				}

				// A bad value is logged, painted as "0.0" and written back to the model, which
				// fires an update for that cell.
				if (isError) {
					System.err.println(local.getBundleStr("illegalValue")
							+ value);
					value = "0.0";
					dataModel.setValueAt(value, row, column);
				}
			}
			return super.getTableCellRendererComponent(table, value, isSelected,
					hasFocus, row, column);
		}
	}

	/**
	 * start a action
	 * 
	 */
	class NewAction extends AbstractAction {
		private static final long serialVersionUID = -1306466220759794460L;
		private int no;

		/**
		 * The number selects the behavior in actionPerformed: 1 insert, 2 delete, 3 select all, 5
		 * show point, 6 swap rows end to end, 7 shift times, 8 change start elevation, anything
		 * else clears the selection.
		 */
		NewAction(int argNo) {
			super("Button");
			no = argNo;
		}

		public void actionPerformed(ActionEvent e) {
			int position;
			// Current time in the German locale, used for the timestamp of a newly inserted row.
			Calendar date = Calendar.getInstance(Locale.GERMANY);
			date.setMinimalDaysInFirstWeek(4);
			date.setFirstDayOfWeek(Calendar.MONDAY);
			switch (no) {
			// A blank row is stamped with the current time in the same German medium format that
			// getTimeFromString parses.
			case 1: // insert new row
				Object[] data = new Object[names.length];
				data[0] = "";
				data[1] = "0.0";
				data[2] = "0.0";
				data[3] = "0.0";
				data[4] = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.GERMAN).format(date.getTime()) + " " + DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.GERMAN).format(date.getTime());
				data[5] = "0";
				data[6] = "0";
				data[7] = "0";
				data[8] = "0";
				data[9] = "";
				data[10] = "";
				data[11] = "0.0";
				data[12] = "0.0";
				data[13] = 0;
				// With no selection the row is appended; otherwise it goes before the selected
				// row. Both paths renumber all rows.
				position = tableView.getSelectedRow();
				if (position == -1) {
					dataModel.addRow(data);
					reorganize();
				} else {
					dataModel.insertRow(position, data);
					reorganize();
				}
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						tableView.updateUI();
					}
				});

				break;
			case 2: // delete selected rows
				removeSelectedRows();
				break;
			case 3: // select all rows
				tableView.selectAll();
				break;
			case 5: // zoom
				showTrackPoint(true);
				break;
			// Each step reads both rows as track points before overwriting either, so each swap
			// uses the old values; row numbers are fixed afterwards by reorganize.
			case 6: // invert the track
				tableView.clearSelection();
				int i = tableView.getRowCount() - 1;
				for (int idx = 0; i >= 0 && i != idx; idx++, i--) {
					TrackPoint destTP = getRowAt(idx);
					TrackPoint srcTP = getRowAt(i);
					modifyRow(srcTP, idx);
					modifyRow(destTP, i);
				}
				reorganize();
				if (mode == Internal) {
					parent.updateTrack();
				}
				break;
			case 7:
				Object[] message = new Object[1];
				DateFormat dfdate = DateFormat.getDateInstance(DateFormat.MEDIUM,
						Locale.GERMAN);
				DateFormat dftime = DateFormat.getTimeInstance(DateFormat.MEDIUM,
						Locale.GERMAN);
				// The dialog suggests 60 minutes; a negative entry moves times back.
				InputField mintf = new InputField("60", 5);
				JPanel panel = new JPanel();
				panel.add(new JLabel(local.getBundleStr("gps.insertminutes")));
				panel.add(mintf);
				message[0] = panel;
				int minutes = 0;

				int ret = JOptionPane
						.showConfirmDialog(TrackTable.this, message, local
								.getBundleStr("gps.changeTime"),
								JOptionPane.OK_CANCEL_OPTION);
				if (ret == JOptionPane.OK_OPTION) {
					try {
						String value = mintf.getText();
						value = value.trim();
						// If parsing fails, minutes stays 0 after the error dialog, and the loop
						// below still rewrites every time with no shift, only reformatted.
						minutes = Integer.parseInt(value);
					} catch (Exception ex) {
						JOptionPane.showMessageDialog(parent, local
								.getBundleStr("illegalValue")
								+ mintf.getText(), "Error",
								JOptionPane.ERROR_MESSAGE);
					}
					// Each time cell is parsed, shifted and written back in German medium format,
					// for example a 60-minute shift turns 10:30:00 into 11:30:00.
					for (int j = 0; j < tableView.getRowCount(); j++) {
						Calendar actdate = getTimeFromString((String) dataModel
								.getValueAt(j, 4));
						addMinutes(actdate, minutes);
						dataModel.setValueAt(dfdate
								.format(actdate.getTime())
								+ " " + dftime.format(actdate.getTime()), j, 4);
					}
				}
				break;
				
			case 8: // Starthöhe ändern
				// Does nothing on an empty table, since row 0 supplies the current start
				// elevation.
				if (getRowSize() > 0) {
				int startEle = getRowAt(0).getAlt();
				InputField inpEle = new InputField(String.valueOf(startEle),
						4,-1,5);
				JPanel panel2 = new JPanel();
				panel2.setLayout(new FlowLayout(FlowLayout.LEFT));
				panel2.add(new JLabel(local.getBundleStr("gps.startelevalue")));
				panel2.add(inpEle);
				panel2.add(new JLabel("m"));
				// Button labels come from a comma-separated resource; picking the first one
				// returns index 0, which equals OK_OPTION.
				Object options[] = local.getBundleStr("gps.pictureselect.options2").split(",");
				Object inputform[] = new Object[2];
				inputform[0] = new JLabel(" "
						+ local.getBundleStr("gps.startelemessage"));
				inputform[1] = panel2;

				int ret2 = JOptionPane
						.showOptionDialog(TrackTable.this, inputform, local
								.getBundleStr("gps.startelevationLabel"),
								JOptionPane.DEFAULT_OPTION,
								JOptionPane.QUESTION_MESSAGE, null, options,
								options[0]);
				if (ret2 == JOptionPane.OK_OPTION) {
					// The same offset is added to every row, for example start 120 changed to 150
					// gives +30, so a row at 200 becomes 230. The altitude cells must hold plain
					// integers for parseInt.
					int offsDiff = Integer.parseInt(inpEle.getText()) - startEle; 
					for (int j = 0; j < getRowSize(); j++) {
						int ele = Integer.parseInt((String) dataModel.getValueAt(j, 3));
						int newEle = ele + offsDiff;
						tableView.setValueAt(String.valueOf(newEle), j, 3);
					}
				}
				}
				break; 

			// Code 4, used by the popup's deselect item, ends up here.
			default: // deselect all rows
				tableView.clearSelection();
			}
		}
	}

	/**
	 * With no selection the parent gets a null point, index 0 and no jump, so it can clear
	 * whatever it shows.
	 */
	private void showTrackPoint(boolean gotoTP) {
		if (tableView.getSelectedRow() >= 0) {
			TrackPoint tp = getRowAt(tableView.getSelectedRow());
			parent.showTrackPoint(tp, tableView.getSelectedRow(), gotoTP);
		} else {
			parent.showTrackPoint(null, 0, false);
		}
	}

	/**
	 * show the submenu
	 * 
	 * @param comp
	 *            the component
	 * @param x
	 *            x coordinate
	 * @param y
	 *            y coodinate
	 */
	void submenu(Component comp, int x, int y) {
		// A new popup is built on each right click and shown at the click position within the
		// component.
		JPopupMenu tablesub = new JPopupMenu();

		JMenuItem sub0 = new JMenuItem(local.getBundleStr("wayPtShow"),
				local.getImageIcon("zoom-small"));
		JMenuItem sub1 = new JMenuItem(
				local.getBundleStr("wayPtInsert"), local
						.getImageIcon("new-file-small"));
		JMenuItem sub2 = new JMenuItem(
				local.getBundleStr("wayPtDelete"), local
						.getImageIcon("delete-file-small"));
		JMenuItem sub3 = new JMenuItem(local.getBundleStr("wayPtSelectAll"));
		JMenuItem sub4 = new JMenuItem(local.getBundleStr("wayPtDeselect"));
		JMenuItem sub6 = new JMenuItem(local.getBundleStr("gps.changeTime"),
				local.getImageIcon("clock-small"));

		sub0.addActionListener(new NewAction(5));
		sub1.addActionListener(new NewAction(1));
		sub2.addActionListener(new NewAction(2));
		sub3.addActionListener(new NewAction(3));
		// Code 4 has no case of its own, so it reaches the default branch, which clears the
		// selection.
		sub4.addActionListener(new NewAction(4));
		sub6.addActionListener(new NewAction(7));

		tablesub.add(sub0);
		tablesub.add(sub6);
		tablesub.add(sub2);
		tablesub.addSeparator();
		tablesub.add(sub3);
		tablesub.add(sub4);

		tablesub.show(comp, x, y);
	}

}
