package de.dalvatec.util;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Table cell renderer that shows a color value as the filled cell.
 * 
 */
public class ColorCellRenderer extends JLabel implements TableCellRenderer {

	private static final long serialVersionUID = 7450923567241839145L;

	private boolean isBordered;

	/**
	 * @param isBordered true to draw a border of the table background
	 *            (selection background if selected) around the color
	 */
	public ColorCellRenderer(boolean isBordered) {
		this.isBordered = isBordered;
		setOpaque(true);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object color,
			boolean isSelected, boolean hasFocus, int row, int column) {
		Color newColor = (Color) color;
		setBackground(newColor);
		if (isBordered) {
			setBorder(BorderFactory.createMatteBorder(2, 5, 2, 5,
					isSelected ? table.getSelectionBackground() : table.getBackground()));
		}
		setToolTipText("RGB " + newColor.getRed() + ", " + newColor.getGreen() + ", " + newColor.getBlue());
		return this;
	}
}
