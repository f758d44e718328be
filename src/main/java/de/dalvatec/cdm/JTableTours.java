/*
 * Extends JTable for the tour list so that the cells and the column headers show localized tool
 * tips. The constructor splits the "tourTableHeader" bundle string on ';' into one header tip per
 * model column. Cell tips come from the model: in column 0 they are built from the Tour object
 * kept in model column 18. In columns 1, 16 and 17 they show the edit hint.
 */
package de.dalvatec.cdm;

import de.dalvatec.resource.Localizer;
import de.dalvatec.tour.Tour;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;

public class JTableTours extends JTable
{
    private static final long serialVersionUID = 4290563008885769501L;
    
    /**
     * This field is static, so every instance shares it, and the last constructed table's
     * Localizer serves all of them.
     */
    private static Localizer local;

    // Attribute
    private String[] colToolTip;
    private NumberFormat nf = NumberFormat.getNumberInstance();

    public JTableTours(Localizer local)
    {
        JTableTours.local = local;
        final String txt = local.getBundleStr("tourTableHeader");
        // Index i of the array must match model column i, because the header tip looks its entry
        // up by model index.
        colToolTip = txt.split(";");
        // The tip shows at most one decimal of the average speed, so 23.46 appears as 23.5.
        nf.setMaximumFractionDigits(1);
    }

    /**
     * Only the tourTable supports tool tip on the table direct.
     */
    @Override
	public String getToolTipText(MouseEvent e)
    {
        String tip = null;
        final Point p = e.getPoint();
        final int rowIndex = rowAtPoint(p);
        final int colIndex = columnAtPoint(p);
        // The switch below tests model numbers, so the tips stay on the right data after the user
        // reorders the columns.
        int realColumnIndex = convertColumnIndexToModel(colIndex);
        Tour tour;
        switch (realColumnIndex)
        {
        case 0:
            final JTableTours tabTours = (JTableTours) e.getComponent();
            // Column 18 holds the Tour itself, which TourDataModel appends as the last element of
            // each row.
            tour = (Tour) tabTours.getModel().getValueAt(rowIndex, 18);
            tip = local.getBundleStr("toolTipTour");
            tip = tip.replaceFirst("@Name", tour.getName());
            tip = tip.replaceFirst("@Key", tour.getKey());
            tip = tip.replaceFirst("@Speed", nf.format(tour.getSpeedAvg()));
            tip = tip.replaceFirst("@Power", String.valueOf(tour.getPowerAvg()));
            tip = tip.replaceFirst("@Interval", String.valueOf(tour.getInterval()));
            break;
            
        // Columns 1, 16 and 17 are the ones TourDataModel.isCellEditable allows, so they get the
        // edit hint. Any other column returns null, which shows no tip.
        case 1:
            tip = local.getBundleStr("toolTipEdit");
            break;
        case 16:
            tip = local.getBundleStr("toolTipEdit");
            break;
        case 17:
            tip = local.getBundleStr("toolTipEdit");
            break;
        default:
            break;
        }
        return tip;
    }

    // Tooltips für Tabellenüberschrift
    @Override
	protected JTableHeader createDefaultTableHeader()
    {
        // The anonymous header replaces the default one so that each column title gets its own
        // tip.
        return new JTableHeader(columnModel)
        {
            private static final long serialVersionUID = 5744676106344385435L;

            @Override
			public String getToolTipText(MouseEvent e)
            {
                final Point p = e.getPoint();
                final int index = columnModel.getColumnIndexAtX(p.x);
                final int realIndex = columnModel.getColumn(index).getModelIndex();
                // Keeps the text before the last ':'; for example "A:B:C" becomes "A:B". An entry
                // with no ':' makes substring throw StringIndexOutOfBoundsException. The html
                // wrapper lets Swing render markup inside the entry.
                return "<html><body>"
                        + colToolTip[realIndex].substring(0, colToolTip[realIndex]
                                .lastIndexOf(":"))
                        + "</body></html>";
            }
        };
    }

}
