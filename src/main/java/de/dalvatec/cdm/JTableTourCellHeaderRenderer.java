package de.dalvatec.cdm;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Header cell of the tour tables: the column name may hold several lines
 * separated by &lt;br&gt;, they are shown centred. Look and sort icon come from
 * the default renderer of the table header.
 */
class JTableTourCellHeaderRenderer implements TableCellRenderer
{
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column)
    {
        final Component comp = table.getTableHeader().getDefaultRenderer().getTableCellRendererComponent(table,
                "<html><center>" + value + "</center></html>", isSelected, hasFocus, row, column);
        if (comp instanceof JLabel)
        {
            ((JLabel) comp).setHorizontalAlignment(SwingConstants.CENTER);
        }
        return comp;
    }
}
