/*
 * Edits overlay tree nodes in place. Nodes that allow children are edited as text in a shared text
 * field, and overlay nodes as a checkbox whose label, name and state mirror an Overlay.
 * getTreeCellEditorComponent fills one of the two components and records it in lastedited, which
 * getCellEditorValue later reads to pick its return value. Pressing Enter in the text field or
 * toggling the checkbox calls stopCellEditing, which notifies the listeners kept in this class's
 * own list.
 */
package de.dalvatec.gpsviewer.overlays;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

class OverlayCellEditor extends AbstractCellEditor implements TreeCellEditor {
	private static final long serialVersionUID = -110961144199091605L;

	private Collection<CellEditorListener> listeners = new ArrayList<>();
	private JTextField textField = new JTextField();
	private JCheckBox checkbox = new JCheckBox();
	/**
	 * Component returned by the most recent getTreeCellEditorComponent call. It stays null until
	 * that first call, so getCellEditorValue returns null before any edit.
	 */
	private Component lastedited = null;
	private JTree tree;

	public OverlayCellEditor(JTree tree, String tooltip) {
		this.tree = tree;
		ActionListener actionListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (stopCellEditing()) {
					fireEditingStopped();
				}
			}
		};
		textField.addActionListener(actionListener);

		ItemListener itemListener = new ItemListener() {
			public void itemStateChanged(ItemEvent itemEvent) {
				if (stopCellEditing()) {
					fireEditingStopped();
				}
			}
		};
		checkbox.addItemListener(itemListener);
		checkbox.setToolTipText(tooltip);
	}

	public Object getCellEditorValue() {
		if (lastedited != null) {
			if (lastedited instanceof JTextField) {
				// Group nodes yield their edited label with surrounding spaces removed.
				return textField.getText().trim();
			} else if (lastedited instanceof JCheckBox) {
				// The checkbox name carries the overlay URL. A ticked node labelled "Topo" with
				// URL "/data/topo.kml" therefore comes back as a new Overlay built from those
				// three values.
				Overlay checkBoxNode = new Overlay(checkbox.getText(),
						checkbox.getName(), checkbox.isSelected());
				return checkBoxNode;
			}
		}
		return null;
	}

	public boolean isCellEditable(EventObject event) {
		// Starts as true and is only ever set to true again, so any event on any node starts
		// editing.
		boolean returnValue = true;
		if (event instanceof MouseEvent) {
			MouseEvent mouseEvent = (MouseEvent) event;
			TreePath path = tree.getPathForLocation(mouseEvent.getX(),
					mouseEvent.getY());
			if (path != null) {
				Object node = path.getLastPathComponent();
				if ((node != null) && (node instanceof OverlayTreeNode)) {
					OverlayTreeNode treeNode = (OverlayTreeNode) node;
					Object userObject = treeNode.getUserObject();
					if (userObject instanceof Overlay) {
						returnValue = true;
					}
				}
			}
		}
		return returnValue;
	}

	public Component getTreeCellEditorComponent(JTree tree, Object value,
			boolean selected, boolean expanded, boolean leaf, int row) {
		if ((value != null) && (value instanceof OverlayTreeNode)
				&& (((OverlayTreeNode) value).getAllowsChildren())) {
			OverlayTreeNode node = (OverlayTreeNode) value;
			textField.setText(value.toString());
			lastedited = textField;
			return lastedited;
		} else if ((value != null) && (value instanceof OverlayTreeNode)) {
			Object userObject = ((OverlayTreeNode) value).getUserObject();
			if (userObject instanceof Overlay) {
				Overlay node = (Overlay) userObject;
				checkbox.setText(node.getName());
				// The URL is kept in the component name so getCellEditorValue can rebuild the
				// Overlay.
				checkbox.setName(node.getUrl());
				checkbox.setSelected(node.isSelected());

				lastedited = checkbox;
				return lastedited;
			}
		}
		// For any other value the previous editor component is returned again, which is null if
		// none was created yet.
		return lastedited;
	}

	/**
	 * Always reports success, so the constructor's action and item listeners go on to call
	 * fireEditingStopped once these listeners have been told.
	 */
	public boolean stopCellEditing() {
		ChangeEvent event = new ChangeEvent(this);
		for (CellEditorListener listener : listeners) {
			listener.editingStopped(event);
		}
		return true;
	}

	public void cancelCellEditing() {
		ChangeEvent event = new ChangeEvent(this);
		for (CellEditorListener listener : listeners) {
			listener.editingCanceled(event);
		}
	}

	public void addCellEditorListener(CellEditorListener listener) {
		listeners.add(listener);
	}

	public void removeCellEditorListener(CellEditorListener listener) {
		listeners.remove(listener);
	}
}
