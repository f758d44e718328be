package de.dalvatec.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.Test;

/** TableSorter sorts by clicks on the table header and maps the rows back, as DataManager uses it. */
class TableSorterTest {

	private static void click(JTableHeader header, int column) {
		java.awt.Rectangle r = header.getHeaderRect(column);
		// One click with button 1 in the middle of the column's header rectangle.
		header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
				r.x + r.width / 2, r.y + 2, 1, false, MouseEvent.BUTTON1));
	}

	private static DefaultTableModel tours() {
		DefaultTableModel m = new DefaultTableModel(new String[] {"Name", "Km"}, 0) {
			private static final long serialVersionUID = 1L;

			@Override
			public Class<?> getColumnClass(int c) {
				// Km is Double so the sorter compares numbers; as text, 100.0 would sort before
				// 20.0 and 5.0.
				return c == 0 ? String.class : Double.class;
			}
		};
		m.addRow(new Object[] {"b", 20.0});
		m.addRow(new Object[] {"a", 5.0});
		m.addRow(new Object[] {"c", 100.0});
		m.addRow(new Object[] {"d", 9.5});
		return m;
	}

	@Test
	void sortsByClickedColumnAndMapsRowsBack() {
		DefaultTableModel model = tours();
		TableSorter sorter = new TableSorter(model);
		JTable table = new JTable(sorter);
		sorter.setTableHeader(table.getTableHeader());
		assertEquals(2, sorter.modelIndex(2), "unsorted before a click");

		click(table.getTableHeader(), 1); // by km, numbers not text
		assertEquals("a", table.getValueAt(0, 0));
		assertEquals("d", table.getValueAt(1, 0));
		assertEquals("c", table.getValueAt(3, 0));
		// View row 0 is model row 1, "a" with 5.0 km.
		assertEquals(1, sorter.modelIndex(0));

		click(table.getTableHeader(), 1); // same column again: descending
		assertEquals("c", table.getValueAt(0, 0));
		assertEquals(2, sorter.modelIndex(0));

		// edits go to the model row, model changes are sorted in
		sorter.setValueAt("C", 0, 0);
		// Sorted descending, view row 0 is model row 2, so the edit lands there.
		assertEquals("C", model.getValueAt(2, 0));
		// 200.0 goes to the top of the descending view; it is model row 4.
		model.addRow(new Object[] {"e", 200.0});
		assertEquals("e", table.getValueAt(0, 0));
		assertEquals(4, sorter.modelIndex(0));

		// a new model (DataManager after a reload) keeps the sort order
		sorter.setTableModel(tours());
		assertEquals(4, table.getRowCount());
		// Still descending by km: "c" with 100.0 first.
		assertEquals("c", table.getValueAt(0, 0));

		click(table.getTableHeader(), 0); // by name
		assertEquals("a", table.getValueAt(0, 0));
		// "a" is model row 1 in the new model too.
		assertEquals(1, sorter.modelIndex(0));
	}
}
