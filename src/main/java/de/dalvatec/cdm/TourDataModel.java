/*
 * Table model for the tour list. Column titles are cut from header strings at their last "<br>".
 * Each row holds 18 display values and then the Tour object at index 18. Rows are appended one
 * tour at a time with a 1-based position number. Numbers are formatted to fixed decimals and then
 * parsed back into Doubles, so they sort and render as numbers. Only columns 1, 16 and 17 are
 * editable, and each column's class is taken from the value in the first row.
 */
package de.dalvatec.cdm;

import de.dalvatec.tour.Tour;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class TourDataModel extends DefaultTableModel
{
	private static final long serialVersionUID = 4115862320380830427L;
	
	// Attribute
    private int columnCount;

    public TourDataModel(String[] columnName)
    {
        super();
        columnCount = columnName.length;
        for (int i = 0; i < columnCount; i++)
        {
            // Keeps the text before the last "<br>", so "A<br>B" becomes "A". A name without
            // "<br>" makes substring throw.
            addColumn(columnName[i].substring(0, columnName[i].lastIndexOf("<br>")));
        }
    }

    public TourDataModel(Vector<Tour> tours, String[] columnName)
    {
        this(columnName);
        for (int i = 0; i < tours.size(); i++)
        {
            final Tour tour = tours.get(i);
            addRowToTourDataModel(tour);
        }
    }

    /**
     * Alle Zeilen wieder entfernen.
     */
    public void clear()
    {
        try
        {
            final int rowCount = getRowCount();
            if (rowCount > 0)
            {
                // Rows are removed from the last to the first, so the indices still to be removed
                // do not shift after each removal.
                for (int i = rowCount - 1; i >= 0; i--)
                {
                    removeRow(i);
                }
                fireTableRowsDeleted(0, rowCount - 1);
            }
        }
        catch (Exception e)
        {
            // A failure is printed and swallowed, so clear() never throws to its caller.
            e.printStackTrace();
            final String msg = e.getClass().getName() + ": " + e.getMessage();
            System.err.println(msg);
        }

    }

    // Hinzufügen der Zeilen-Daten
    public void addRowToTourDataModel(Tour tour)
    {
        // Locale.US fixes '.' as the decimal mark and ',' as the grouping mark, so the replaceAll
        // below can strip grouping before parsing.
        final NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
        final Vector<Object> rowData = new Vector<Object>(columnCount);

        // The position number is the row count plus one, so the first tour is numbered 1.
        rowData.add(new Integer(getRowCount() + 1)); // Pos
        rowData.add(tour.getName()); // Name
        rowData.add(tour.getStartDate()); // Start Datum
        rowData.add(tour.getStartTime()); // Start Uhrzeit
        rowData.add(tour.getRecTime()); // Dauer
        rowData.add(tour.getLengthOfTrip()); // L Fahrzeit

        nf.setMaximumFractionDigits(2);
        nf.setMinimumFractionDigits(2);
        // For example, a distance of 1234.5 is formatted as "1,234.50", becomes "1234.50" and is
        // stored as 1234.5.
        rowData.add(new Double(nf.format(tour.getDist()).replaceAll(",", "")));

        rowData.add(new Integer(tour.getAltUp())); // Steigung gesamt
        rowData.add(new Integer(tour.getAltMax())); // Höhe Max

        nf.setMaximumFractionDigits(1);
        nf.setMinimumFractionDigits(1);
        try
        {
            // Grouping commas are not stripped here. A speed of 1000 formats to "1,000.0", fails
            // to parse, and the catch stores the raw value as a String instead.
            final Double speedMax = new Double(nf.format(tour.getSpeedMax()));
            rowData.add(speedMax);
        }
        catch (NumberFormatException ex)
        {
            rowData.add(String.valueOf(tour.getSpeedMax()));
        }

        rowData.add(new Integer(tour.getPulseAvg())); // HF Ø
        rowData.add(new Integer(tour.getStartAlt())); // Starthöhe
        rowData.add(new Integer(tour.getCadenceAvg())); // Kurbelumdrehungen Ø
        rowData.add(new Integer(tour.getTempAvg())); // Temperatur Ø
        rowData.add(new Integer(tour.getPulseMax())); // HF Max
        rowData.add(tour.getMode()); // Modus
        rowData.add(tour.getEquip()); // Equipment
        rowData.add(tour.getTrainArea()); // Trainingsgebiet

        // Column 18 carries the Tour, which JTableTours reads for its column 0 tool tip.
        rowData.add(tour); // the tour itself
        addRow(rowData);
        fireTableRowsInserted(getRowCount() - 1, getRowCount() - 1);
    }

    @Override
	public boolean isCellEditable(int row, int col)
    {
        // These are the same three columns that the renderer colours and the tables mark with the
        // edit tool tip.
        if ((col == 1) | (col == 16) | (col == 17))
        {
            return true;
        }
        return false;
    }

    // Hilfsmethode um die Spalte zu erhalten
    @Override
	public Class<?> getColumnClass(int num)
    {
        // An empty table reports Object for every column, because there is no value to inspect.
        if (getRowCount() == 0)
        {
            return Object.class;
        }
        final Object obj = getValueAt(0, num);
        if (obj == null)
        {
            return Object.class;
        }
        // The class comes from row 0 only. For example, column 9 reports String if the first
        // tour's maximum speed failed to parse, even when other rows hold Doubles.
        return obj.getClass();

    }
}
