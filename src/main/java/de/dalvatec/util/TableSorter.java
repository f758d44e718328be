package de.dalvatec.util;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * A table model that shows the rows of another table model sorted.<br>
 * A click on a column of the table header sorts by that column, another click
 * on the same column reverses the order. {@link #modelIndex(int)} maps a row
 * of the table to the row of the underlying model.
 * 
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {

	private static final long serialVersionUID = 3592641207340185619L;

	private TableModel tableModel;
	private int sortColumn = -1;
	private boolean ascending = true;
	// view row -> model row, null if not yet built
	private Integer[] viewToModel;

	public TableSorter(TableModel tableModel) {
		setTableModel(tableModel);
	}

	/**
	 * Sets the model to be sorted; the sort column stays.
	 * 
	 * @param tableModel
	 */
	public void setTableModel(TableModel tableModel) {
		if (this.tableModel != null) {
			this.tableModel.removeTableModelListener(this);
		}
		this.tableModel = tableModel;
		tableModel.addTableModelListener(this);
		viewToModel = null;
		fireTableDataChanged();
	}

	/**
	 * Sorts by clicks on this table header and shows the sort order in it.
	 * 
	 * @param tableHeader
	 */
	public void setTableHeader(final JTableHeader tableHeader) {
		final TableCellRenderer defaultRenderer = tableHeader.getDefaultRenderer();
		tableHeader.setDefaultRenderer(new TableCellRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value,
					boolean isSelected, boolean hasFocus, int row, int column) {
				Component c = defaultRenderer.getTableCellRendererComponent(table, value,
						isSelected, hasFocus, row, column);
				if (c instanceof JLabel) {
					boolean sorted = table.convertColumnIndexToModel(column) == sortColumn;
					((JLabel) c).setIcon(sorted ? UIManager.getIcon(ascending
							? "Table.ascendingSortIcon" : "Table.descendingSortIcon") : null);
					((JLabel) c).setHorizontalTextPosition(JLabel.LEADING);
				}
				return c;
			}
		});
		tableHeader.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int viewColumn = tableHeader.columnAtPoint(e.getPoint());
				if (viewColumn < 0) {
					return;
				}
				int column = tableHeader.getTable().convertColumnIndexToModel(viewColumn);
				ascending = column != sortColumn || !ascending;
				sortColumn = column;
				viewToModel = null;
				fireTableDataChanged();
				tableHeader.repaint();
			}
		});
	}

	/**
	 * @param viewIndex row index of the table
	 * @return row index of the underlying model
	 */
	public int modelIndex(int viewIndex) {
		return getViewToModel()[viewIndex];
	}

	private Integer[] getViewToModel() {
		if (viewToModel == null) {
			viewToModel = new Integer[tableModel.getRowCount()];
			for (int i = 0; i < viewToModel.length; i++) {
				viewToModel[i] = i;
			}
			if (sortColumn >= 0 && sortColumn < tableModel.getColumnCount()) {
				Arrays.sort(viewToModel, new Comparator<Integer>() {
					@Override
					public int compare(Integer r1, Integer r2) {
						int c = compareValues(tableModel.getValueAt(r1, sortColumn),
								tableModel.getValueAt(r2, sortColumn));
						return ascending ? c : -c;
					}
				});
			}
		}
		return viewToModel;
	}

	/**
	 * Compares comparable values of the same class directly, others by their text.
	 * Empty cells come first.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static int compareValues(Object o1, Object o2) {
		if (o1 == null || o2 == null) {
			return o1 == null ? (o2 == null ? 0 : -1) : 1;
		}
		if (o1 instanceof Comparable && o1.getClass() == o2.getClass()) {
			return ((Comparable) o1).compareTo(o2);
		}
		return o1.toString().compareTo(o2.toString());
	}

	@Override
	public void tableChanged(TableModelEvent e) {
		viewToModel = null;
		if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
			fireTableStructureChanged();
		} else {
			fireTableDataChanged();
		}
	}

	@Override
	public int getRowCount() {
		return tableModel.getRowCount();
	}

	@Override
	public int getColumnCount() {
		return tableModel.getColumnCount();
	}

	@Override
	public String getColumnName(int column) {
		return tableModel.getColumnName(column);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return tableModel.getColumnClass(column);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return tableModel.isCellEditable(modelIndex(row), column);
	}

	@Override
	public Object getValueAt(int row, int column) {
		return tableModel.getValueAt(modelIndex(row), column);
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		tableModel.setValueAt(value, modelIndex(row), column);
	}
}
