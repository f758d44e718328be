/*
 * Renders tour table cells with an alignment chosen by column: column 0 and columns 6 to 14 are
 * right-aligned, and the others up to 17 are left-aligned. Columns 1, 16 and 17 also get the edit
 * colour from UIColors. The renderer sets these properties on itself first and then lets
 * DefaultTableCellRenderer fill in the value, selection and focus look.
 */
package de.dalvatec.cdm;

import de.dalvatec.resource.UIColors;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;

class JTableTourCellRenderer extends DefaultTableCellRenderer
{

	private static final long serialVersionUID = -8515164935552556901L;
	
    @Override
	public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column)
    {
        // The column argument is the view index, so after columns are dragged the alignment
        // follows the position on screen, not the model column.
        switch (column)
        {
        case 0: // Nummer
            setHorizontalAlignment(SwingUtilities.RIGHT);
            break;
        case 1:
        	// This has to run before the super call, because DefaultTableCellRenderer keeps this
        	// colour as its unselected background and applies it only when the cell is not
        	// selected.
        	setBackground(UIColors.ColorEdit);
            setHorizontalAlignment(SwingUtilities.LEFT);
            break;
        case 2: // Datum
            setHorizontalAlignment(SwingUtilities.LEFT);
            break;
        case 3: // Start
            setHorizontalAlignment(SwingUtilities.LEFT);
            break;
        case 4: // Dauer
            setHorizontalAlignment(SwingUtilities.LEFT);
            break;
        case 5: // L Fahrzeit
            setHorizontalAlignment(SwingUtilities.LEFT);
            break;
        case 6:
            setHorizontalAlignment(SwingUtilities.RIGHT);
            break;
        case 7:
            setHorizontalAlignment(SwingUtilities.RIGHT);
            break;
        case 8:
            setHorizontalAlignment(SwingUtilities.RIGHT);
            break;
        case 9:
            setHorizontalAlignment(SwingUtilities.RIGHT);
            break;
        case 10:
            setHorizontalAlignment(SwingUtilities.RIGHT);
            break;
        case 11:
            setHorizontalAlignment(SwingUtilities.RIGHT);
            break;
        case 12:
            setHorizontalAlignment(SwingUtilities.RIGHT);
            break;
        case 13:
            setHorizontalAlignment(SwingUtilities.RIGHT);
            break;
        case 14:
            setHorizontalAlignment(SwingUtilities.RIGHT);
            break;
        case 15:
            setHorizontalAlignment(SwingUtilities.LEFT);
            break;
        case 16:
        	setBackground(UIColors.ColorEdit);
            setHorizontalAlignment(SwingUtilities.LEFT);
            break;
        case 17:
            setBackground(UIColors.ColorEdit);
            setHorizontalAlignment(SwingUtilities.LEFT);
            break;

        default:
            break;
        }
        // The superclass writes the value, font and selection colours onto this same component and
        // returns it, so the alignment set above carries through.
        return super.getTableCellRendererComponent(table, value, isSelected,
                hasFocus, row, column);
    }
    
}
