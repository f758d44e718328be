package de.dalvatec.train;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

/**
 * Table whose tree column (class TreeTableModel) is drawn by a JTree; the other columns
 * show the values of the node in each visible row of the tree.
 */
public class JTreeTable extends JTable
{
	private static final long serialVersionUID = 3786412465329718536L;

	private TreeRenderer tree;
	private TableAdapter adapter;

	public JTreeTable(TreeTableModel treeTableModel)
	{
		tree = new TreeRenderer(treeTableModel);
		adapter = new TableAdapter(treeTableModel);
		setModel(adapter);

		// table and tree share one selection
		SelectionModel selection = new SelectionModel();
		tree.setSelectionModel(selection);
		setSelectionModel(selection.getListSelectionModel());

		setDefaultRenderer(TreeTableModel.class, tree);
		setDefaultEditor(TreeTableModel.class, new TreeEditor());
		tree.setRowHeight(getRowHeight());
	}

	public JTree getTree()
	{
		return tree;
	}

	/**
	 * Refreshes the tree from its model, then the table.
	 */
	public void updateUI()
	{
		super.updateUI();
		if (tree != null)
		{
			tree.updateUI();
			adapter.refresh();
		}
	}

	public void setRowHeight(int rowHeight)
	{
		super.setRowHeight(rowHeight);
		if (tree != null)
			tree.setRowHeight(rowHeight);
	}

	/**
	 * The tree, painted in each row of the tree column so that only that row shows.
	 */
	class TreeRenderer extends JTree implements TableCellRenderer
	{
		private static final long serialVersionUID = -2170328146513364165L;
		private int visibleRow;

		TreeRenderer(TreeTableModel model)
		{
			super(model);
		}

		public void setBounds(int x, int y, int w, int h)
		{
			super.setBounds(x, 0, w, JTreeTable.this.getHeight());
		}

		public void paint(Graphics g)
		{
			g.translate(0, -visibleRow * getRowHeight());
			super.paint(g);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column)
		{
			setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
			visibleRow = row;
			return this;
		}
	}

	/**
	 * Never edits, but passes mouse events in the tree column to the tree to expand and collapse nodes.
	 */
	class TreeEditor extends AbstractCellEditor implements TableCellEditor
	{
		private static final long serialVersionUID = 2405424916823186862L;

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
				int column)
		{
			return tree;
		}

		public Object getCellEditorValue()
		{
			return null;
		}

		public boolean isCellEditable(EventObject e)
		{
			if (e instanceof MouseEvent)
			{
				MouseEvent me = (MouseEvent) e;
				int column = columnAtPoint(me.getPoint());
				if (column >= 0 && getColumnClass(column) == TreeTableModel.class)
				{
					tree.dispatchEvent(new MouseEvent(tree, me.getID(), me.getWhen(), me.getModifiers(),
							me.getX() - getCellRect(0, column, true).x, me.getY(), me.getClickCount(),
							me.isPopupTrigger()));
				}
			}
			return false;
		}
	}

	/**
	 * Table model of the visible tree rows.
	 */
	class TableAdapter extends AbstractTableModel implements TreeExpansionListener
	{
		private static final long serialVersionUID = -5094829325376373617L;
		private TreeTableModel model;

		TableAdapter(TreeTableModel treeTableModel)
		{
			model = treeTableModel;
			tree.addTreeExpansionListener(this);
		}

		private Object nodeForRow(int row)
		{
			return tree.getPathForRow(row).getLastPathComponent();
		}

		public int getColumnCount()
		{
			return model.getColumnCount();
		}

		public String getColumnName(int column)
		{
			return model.getColumnName(column);
		}

		public Class<?> getColumnClass(int column)
		{
			return model.getColumnClass(column);
		}

		public int getRowCount()
		{
			return tree.getRowCount();
		}

		public Object getValueAt(int row, int column)
		{
			return model.getValueAt(nodeForRow(row), column);
		}

		public boolean isCellEditable(int row, int column)
		{
			return model.isCellEditable(nodeForRow(row), column);
		}

		public void setValueAt(Object value, int row, int column)
		{
			model.setValueAt(value, nodeForRow(row), column);
		}

		/**
		 * Tells the table that the rows changed; the table then drops its selection,
		 * so the selected nodes that still have a row are selected again.
		 */
		void refresh()
		{
			TreePath[] selected = tree.getSelectionPaths();
			fireTableDataChanged();
			for (int i = 0; selected != null && i < selected.length; i++)
			{
				if (tree.getRowForPath(selected[i]) >= 0)
					tree.addSelectionPath(selected[i]);
			}
		}

		public void treeExpanded(TreeExpansionEvent event)
		{
			refresh();
		}

		public void treeCollapsed(TreeExpansionEvent event)
		{
			refresh();
		}
	}

	/**
	 * Tree selection model whose row selection is the selection model of the table.
	 */
	class SelectionModel extends DefaultTreeSelectionModel implements ListSelectionListener
	{
		private static final long serialVersionUID = 4626325208357412460L;
		private boolean updating;

		SelectionModel()
		{
			listSelectionModel.addListSelectionListener(this);
		}

		ListSelectionModel getListSelectionModel()
		{
			return listSelectionModel;
		}

		public void resetRowSelection()
		{
			if (!updating)
			{
				updating = true;
				try
				{
					super.resetRowSelection();
				}
				finally
				{
					updating = false;
				}
			}
		}

		/** selects the tree paths of the rows selected in the table */
		public void valueChanged(ListSelectionEvent e)
		{
			if (updating)
				return;
			updating = true;
			try
			{
				Vector<TreePath> paths = new Vector<TreePath>();
				for (int row = listSelectionModel.getMinSelectionIndex(); row >= 0
						&& row <= listSelectionModel.getMaxSelectionIndex(); row++)
				{
					if (listSelectionModel.isSelectedIndex(row) && tree.getPathForRow(row) != null)
						paths.add(tree.getPathForRow(row));
				}
				setSelectionPaths(paths.toArray(new TreePath[paths.size()]));
			}
			finally
			{
				updating = false;
			}
		}
	}
}
