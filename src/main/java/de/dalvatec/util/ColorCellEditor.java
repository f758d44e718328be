/*
 * Edits a color cell of a table through a borderless button painted in the cell's color: the table
 * gets the button from getTableCellEditorComponent, a press opens a color chooser, and the chosen
 * color becomes the editor value.
 */
package de.dalvatec.util;

import de.dalvatec.resource.Localizer;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Table cell editor for a color value: a click on the cell opens a color
 * chooser.
 * 
 */
public class ColorCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {

	private static final long serialVersionUID = -1851272532829126347L;

	private Localizer local;
	private Color currentColor;
	private JButton button = new JButton();

	public ColorCellEditor(Localizer local) {
		this.local = local;
		button.setBorderPainted(false);
		button.addActionListener(this);
	}

	/**
	 * Opens the color chooser when the cell editor button is pressed.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// The chooser starts at the cell's color; null means the dialog was closed without a
		// choice, so editing is canceled and the cell keeps its old value.
		Color ret = JColorChooser.showDialog(button,
				local.getBundleStr("settings.ColorSettingsTab.selectColor"), currentColor);
		if (ret != null) {
			currentColor = ret;
			fireEditingStopped();
		} else {
			fireEditingCanceled();
		}
	}

	@Override
	public Object getCellEditorValue() {
		return currentColor;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		// The cast requires the edited column to hold Color values.
		currentColor = (Color) value;
		button.setBackground(currentColor);
		return button;
	}
}
