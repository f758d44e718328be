/*
 * Extends JTable for the track point list with localized tips. The header tip for each column
 * comes from the ';'-separated "tourDataSetTableHeader" bundle string, cut at its last ':'. Model
 * columns 3, 12 and 13 show the edit hint, and every other cell shows no tip.
 */
package de.dalvatec.cdm;

import de.dalvatec.resource.Localizer;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;

public class JTableTrackPoints extends JTable
{
	private static final long serialVersionUID = 8158719362313713480L;
	
	/**
	 * This field is static and shared, so the last constructed table's Localizer serves every
	 * instance.
	 */
	private static Localizer local;

	// Attribute
	private String[] colToolTip;

	public JTableTrackPoints(Localizer local)
	{
		JTableTrackPoints.local = local;
		final String txt = local.getBundleStr("tourDataSetTableHeader");
		colToolTip = txt.split(";");
	}

	@Override
	public String getToolTipText(MouseEvent e)
	{
		String tip = null;
		final Point p = e.getPoint();
		// The returned row index is discarded, because the tip depends only on the column.
		rowAtPoint(p);
		final int colIndex = columnAtPoint(p);
		final int realColumnIndex = convertColumnIndexToModel(colIndex);
		// The switch uses model indices, so the hint stays on those columns after reordering.
		switch (realColumnIndex)
		{
		case 3:
			tip = local.getBundleStr("toolTipEdit");
			break;
		case 12:
			tip = local.getBundleStr("toolTipEdit");
			break;
		case 13:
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
		return new JTableHeader(columnModel)
		{
			private static final long serialVersionUID = 1L;

			@Override
			public String getToolTipText(MouseEvent e)
			{
				final Point p = e.getPoint();
				final int index = columnModel.getColumnIndexAtX(p.x);
				final int realIndex = columnModel.getColumn(index).getModelIndex();
				// Text before the last ':' of the entry becomes the tip. An entry without ':'
				// makes substring throw.
				return "<html><body>"
						+ colToolTip[realIndex].substring(0, colToolTip[realIndex]
								.lastIndexOf(":"))
						+ "</body></html>";
			}
		};
	}

}
