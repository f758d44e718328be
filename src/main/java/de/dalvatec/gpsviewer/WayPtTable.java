/*
 * Swing panel that lists waypoints in a four-column table (index, latitude, longitude, name) and
 * lets the user insert, delete, select, locate, import, export and save them. Buttons, popup-menu
 * items and the Delete key all go through NewAction instances, whose integer code picks the
 * operation. GPS transfer, navigation, saving and closing are handed to the owning GPSViewer.
 * Cells hold strings: getRowAt rebuilds TrackPoint objects from them, and receiveWaypoints appends
 * points from a Track. A shared changed flag is set when a row is inserted, and also whenever the
 * renderer paints a data cell once a single left click has set startSelection; callers read and
 * reset it through isChanged and setChanged.
 */
package de.dalvatec.gpsviewer;

import de.dalvatec.gps.Track;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.tour.TrackPoint;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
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

public class WayPtTable extends JPanel {
	private static final long serialVersionUID = 6911525187536798239L;

	JTable tableView;
	SpecialEditModel dataModel;
	JScrollPane scrollpane;
	JPanel controlPanel;
	JPanel buttonPanel;

	GPSViewer parent;

	private Localizer local;

	/**
	 * Nothing in this class clears it; only setChanged(false) does.
	 */
	private boolean changed = false;

	/**
	 * Becomes true on the first single left click and is never reset here.
	 */
	private boolean startSelection = false;

	/**
	 * The order of these headers fixes the column indexes used throughout: 0 index, 1 latitude, 2
	 * longitude, 3 name.
	 */
	final String[] names = { "#", "Latitude", "Longitude", "Name" };

	public WayPtTable(GPSViewer p) {
		local = Settings.getLocal();
		parent = p;
		this.setLayout(new BorderLayout());
		dataModel = new SpecialEditModel();
		for (int i = 0; i < names.length; i++) {
			dataModel.addColumn(names[i]);
		}
		tableView = new JTable(dataModel);
		tableView.getTableHeader().setReorderingAllowed(false);
		// The Delete key is bound to the same action code (2) as the delete button and popup item.
		tableView.getInputMap().put(
				KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "removeRow");
		tableView.getActionMap().put("removeRow", new NewAction(2));
		int columnCount = tableView.getColumnCount();
		int i;
		// Every column gets its own RowRenderer; the index column is capped at 40 pixels and the
		// others get at least 80.
		for (i = 0; i < columnCount; i++) {
			TableColumn column = tableView.getColumn(tableView
					.getColumnName(i));
			column.setCellRenderer(new RowRenderer());
			switch (i) {
			case 0:
				column.setMaxWidth(40);
				break;
			default:
				column.setMinWidth(80);
			}
		}
		tableView.setColumnSelectionAllowed(false);
		tableView.setRowSelectionAllowed(true);
		tableView.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Modifiers are compared for equality, so a click made while also holding a key
				// such as Shift matches none of these branches.
				if (e.getModifiers() == InputEvent.BUTTON3_MASK) {
					submenu(e.getComponent(), e.getX(), e.getY());
				} else if ((e.getModifiers() == InputEvent.BUTTON1_MASK)
						&& (e.getClickCount() > 1)) {
					showWaypoint();
				} else if ((e.getModifiers() == InputEvent.BUTTON1_MASK)
						&& (e.getClickCount() == 1)) {
					startSelection = true;
				}
			}
		});

		JButton but1 = new JButton(local.getBundleStr("wayPtInsert"),
				new ImageIcon(local.getImageURL("new-file-small")));
		JButton but2 = new JButton(local.getBundleStr("wayPtDelete"),
				new ImageIcon(local.getImageURL("delete-file-small")));
		JButton but3 = new JButton(local.getBundleStr("wayPtGoto"),
				new ImageIcon(local.getImageURL("zoom-small")));
		JButton but4 = new JButton(new ImageIcon(
				local.getImageURL("import-gps-large")));
		JButton but5 = new JButton(new ImageIcon(
				local.getImageURL("export-gps-large")));
		JButton but6 = new JButton(new ImageIcon(
				local.getImageURL("save-file-large")));
		JButton but7 = new JButton(new ImageIcon(
				local.getImageURL("application-exit-large")));
		but4.setToolTipText(local.getBundleStr("wayPtImport"));
		but5.setToolTipText(local.getBundleStr("wayPtExport"));
		but6.setToolTipText(local.getBundleStr("gps.saveLabel"));
		but7.setToolTipText(local.getBundleStr("gps.close"));

		but1.addActionListener(new NewAction(1));
		but2.addActionListener(new NewAction(2));
		// Action codes: 1 insert, 2 delete, 5 go to, 6 import, 7 export, 8 save, 9 close; codes 3
		// and 4 come only from the popup menu.
		but3.addActionListener(new NewAction(5));
		but4.addActionListener(new NewAction(6));
		but5.addActionListener(new NewAction(7));
		but6.addActionListener(new NewAction(8));
		but7.addActionListener(new NewAction(9));

		JPanel buttons = new JPanel();
		buttons.add(but1);
		buttons.add(but2);
		buttons.add(but3);

		JPanel topbuttons = new JPanel();
		topbuttons.add(but4);
		topbuttons.add(but5);
		topbuttons.add(new JLabel(" "));
		topbuttons.add(but6);
		topbuttons.add(new JLabel(" "));
		topbuttons.add(but7);

		scrollpane = new JScrollPane(tableView);
		add(topbuttons, BorderLayout.NORTH);
		add(scrollpane, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
	}

	/**
	 * Coordinates are stored as strings so that the String casts in getRowAt and the renderer
	 * hold.
	 */
	public void addRow(TrackPoint tp, int idx) {
		Object data[] = new Object[names.length];
		data[0] = String.valueOf(idx);
		data[1] = String.valueOf(tp.getLat());
		data[2] = String.valueOf(tp.getLon());
		data[3] = tp.getName();
		dataModel.addRow(data);
	}

	public int getRowSize() {
		return dataModel.getRowCount();
	}

	public TrackPoint getRowAt(int idx) {
		// The casts rely on columns 1 and 2 holding strings; the constructor's remaining two
		// arguments are fixed at "0.0" and "000000", and the name is set afterwards.
		TrackPoint wpt = new TrackPoint(
				(String) dataModel.getValueAt(idx, 1),
				(String) dataModel.getValueAt(idx, 2), "0.0", "000000");
		wpt.setName((String) dataModel.getValueAt(idx, 3));
		return wpt;
	}

	public void removeSelectedRows() {
		if (tableView.getSelectedRow() >= 0) {
			int row[];
			row = tableView.getSelectedRows();
			// Rows are removed from the highest selected index down, because deleting a lower row
			// first shifts later ones: with rows {1, 3} selected, removing 1 first would move the
			// old row 3 to index 2.
			for (int i = row.length; i > 0; i--) {
				dataModel.removeRow(row[i - 1]);
			}
			// The repaint is queued on the event thread after the model has changed.
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					tableView.updateUI();
				}
			});
		}
	}

	/**
	 * A new popup is built on every right click; Deselect carries code 4, which reaches the
	 * default branch of NewAction and clears the selection.
	 */
	private void submenu(Component comp, int x, int y) {
		JPopupMenu tablesub = new JPopupMenu();
		JMenuItem sub1 = new JMenuItem(local.getBundleStr("wayPtInsert"),
				new ImageIcon(local.getImageURL("new-file-small")));
		JMenuItem sub2 = new JMenuItem(local.getBundleStr("wayPtDelete"),
				new ImageIcon(local.getImageURL("delete-file-small")));
		JMenuItem sub3 = new JMenuItem(local.getBundleStr("wayPtSelectAll"));
		JMenuItem sub4 = new JMenuItem(local.getBundleStr("wayPtDeselect"));
		JMenuItem sub5 = new JMenuItem(local.getBundleStr("wayPtGoto"),
				new ImageIcon(local.getImageURL("zoom-small")));

		sub1.addActionListener(new NewAction(1));
		sub2.addActionListener(new NewAction(2));
		sub3.addActionListener(new NewAction(3));
		sub4.addActionListener(new NewAction(4));
		sub5.addActionListener(new NewAction(5));

		tablesub.add(sub1);
		tablesub.add(sub2);
		tablesub.add(sub5);
		tablesub.addSeparator();
		tablesub.add(sub3);
		tablesub.add(sub4);
		tablesub.show(comp, x, y);

	}

	private void showWaypoint() {
		if (tableView.getSelectedRow() >= 0) {
			TrackPoint tp = this.getRowAt(tableView.getSelectedRow());
			parent.gotoWaypoint(tp);
		} else {
			// With nothing selected, null is passed on, and GPSViewer decides what that means.
			parent.gotoWaypoint(null);
		}
	}

	private void receiveWaypoints() {
		parent.receiveWayPtsFromGPS();
	}

	public void receiveWaypoints(Track receivedWps) {
		// Each point is numbered by the row count at the moment it is appended, so a table with 3
		// rows numbers the new points 3, 4, and so on.
		for (int i = 0; i < receivedWps.size(); i++) {
			this.addRow(receivedWps.getTrackPt(i), this.getRowSize());
		}
	}

	private void sendWaypoints() {
		if (tableView.getSelectedRow() >= 0) {
			Track selectedWps = new Track();
			for (int i = 0; i < dataModel.getRowCount(); i++) {
				// Column selection is turned off, so a selected cell in column 0 means the whole
				// row is selected.
				if (tableView.isCellSelected(i, 0)) {
					TrackPoint wp = this.getRowAt(i);
					selectedWps.addTrackPt(wp);
				}
			}
			parent.sendWayPtsToGPS(selectedWps);
		} else {
			JOptionPane.showMessageDialog(this, local
					.getBundleStr("gps.nowaypoints"), "Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	class NewAction extends AbstractAction {
		private static final long serialVersionUID = 7475299865004782739L;
		private int no;

		NewAction(int argNo) {
			super("Button");
			no = argNo;
		}

		public void actionPerformed(ActionEvent e) {
			switch (no) {
			case 1:
				// Coordinates start as "0.0" so that the renderer's parse succeeds, and the index
				// cell stays empty.
				Object data[] = new Object[names.length];
				data[0] = "";
				data[1] = "0.0";
				data[2] = "0.0";
				data[3] = "";
				changed = true;
				int position = tableView.getSelectedRow();
				// The new row goes above the selected row, or at the end when nothing is selected.
				if (position == -1) {
					dataModel.addRow(data);
				} else {
					dataModel.insertRow(position, data);
				}
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						tableView.updateUI();
					}
				});
				break;
			case 2:
				removeSelectedRows();
				break;
			case 3:
				tableView.selectAll();
				break;
			case 5:
				showWaypoint();
				break;
			case 6:
				receiveWaypoints();
				break;
			case 7:
				sendWaypoints();
				break;
			case 8:
				parent.saveWaypointsWin(WayPtTable.this);
				break;
			case 9:
				parent.closeWaypointsWin();
				break;
			// Reached by code 4 and by any unlisted code.
			default:
				tableView.clearSelection();
			}
		}
	}

	class SpecialEditModel extends DefaultTableModel {
		private static final long serialVersionUID = 6943166449828848642L;

		public SpecialEditModel() {
			super();
		}

		/**
		 * The index column is read-only; latitude, longitude and name can be edited.
		 */
		public boolean isCellEditable(int row, int col) {
			if (col >= 1) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Reports the runtime class of the row-0 value, which is String for every cell this class
		 * stores.
		 */
		public Class<?> getColumnClass(int c) {
			return getValueAt(0, c).getClass();
		}
	}

	class RowRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = -3321701831881959583L;

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {

			// Painting alone counts as a change here, so once startSelection is set, any repaint
			// of a data column marks the table changed.
			if (((column == 1) || (column == 2) || (column == 3))
					&& (startSelection)) {
				changed = true;
			}

			if ((column == 1) || (column == 2)) {
				String koord = (String) value;
				double dKoord = 0.0;
				boolean isError = false;
				// A null cell also lands in the catch, because parseDouble throws on null.
				try {
					dKoord = Double.parseDouble(koord);
				} catch (Exception ex) {
					isError = true;
				}
				// Values outside ±365 are rejected as well, so "400" or "abc" becomes "0.0".
				if ((dKoord > 365.) || (dKoord < -365.)) {
					isError = true;
				}

				if (isError) {
					value = "0.0";
					// The fix is written back into the model, not just into the value being
					// painted, so later getRowAt calls see "0.0".
					dataModel.setValueAt(value, row, column);
					tableView.updateUI();
				}
			}

			return super.getTableCellRendererComponent(table, value,
					isSelected, hasFocus, row, column);
		}
	}

	public boolean isChanged() {
		return changed;
	}

	/**
	 * Lets the owner clear the flag, for example after the table has been saved.
	 */
	public void setChanged(boolean changed) {
		this.changed = changed;
	}
}
