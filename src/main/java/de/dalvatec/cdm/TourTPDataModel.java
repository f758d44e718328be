/*
 * Turns every track point of a tour into one table row of formatted values, followed by the first
 * marker that falls between that point and the next one. The constructor builds the columns from
 * the given header texts and fills the rows in data-set order. addRowToTPDataModel can append
 * further rows the same way. Integer cells give their columns a numeric type through
 * getColumnClass. A few columns are editable, and edits are written back through setValueAt,
 * optionally without a change event.
 */
package de.dalvatec.cdm;

import de.dalvatec.tour.Marker;
import de.dalvatec.tour.Tour;
import de.dalvatec.tour.TrackPoint;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class TourTPDataModel extends DefaultTableModel {
	private static final long serialVersionUID = 8772538061353892805L;	

	private int columnCount;
	private Tour tour;
	private DateFormat df;
	private SimpleDateFormat sdf;
	private NumberFormat nf;
	
  public TourTPDataModel(Tour tour, String[] columnName) {
    super();
    this.columnCount = columnName.length;
    this.tour = tour;
    df = (DateFormat) DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.GERMAN);
    sdf = new SimpleDateFormat("D' 'HH':'mm':'ss", Locale.GERMAN);
    nf = (NumberFormat) NumberFormat.getNumberInstance(Locale.US);
    TrackPoint tp, tpNext;
    int tpNextTime;
    
    df.setTimeZone(TimeZone.getTimeZone("GMT"));
    sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
    
	for (int i=0; i<columnCount; i++) {
		// Each header is cut at its last <br>, so every name must contain one; a name without it
		// makes substring throw.
		addColumn((columnName[i]).substring(0, columnName[i].lastIndexOf("<br>")));
	}
    
    for (int i=0; i < tour.getDataSet().size(); i++) {
    	tp = (TrackPoint) tour.getDataSet().get(i);
    	if (i < tour.getDataSet().size() -1) {
    		tpNext = (TrackPoint) tour.getDataSet().get(i+1);
    		tpNextTime = tpNext.getTime();	
    	}
    	else {
    		// The last point has no successor, so its marker window is one second wide, from its
    		// own time up to time+1.
    		tpNext = (TrackPoint) tour.getDataSet().get(i);
    		tpNextTime = tpNext.getTime()+1;
    	}
        addRowToTPDataModel(tp, tpNextTime);
    }
  }
  
  public void addRowToTPDataModel(TrackPoint tp, int tpNextTime) {
	  int timeMark = 0;
	  int timeMarkDelta = 0;
	  Vector<Object> rowData = new Vector<Object>(columnCount);

	  // One-based row number, taken before addRow so that it counts the new row.
	  rowData.add(String.valueOf(getRowCount()+1));
	  
	  int time = tp.getTime();
	  
	  // Times under one day (86400 s) show as hours, minutes and seconds in GMT. Longer times
	  // subtract a day and are prefixed with the day of year, so 90000 s becomes 3600 s past epoch
	  // and prints as 1 01:00:00.
	  String dateTimeInst = time < 86400 ? df.format(new Date(time*1000)) : sdf.format(new Date((time-86400)*1000));
	  rowData.add(dateTimeInst);
	    
	  // The shared US formatter is reset before each group, so the separator is always a dot:
	  // distance in km with two decimals, gradient and speed with one, coordinates with seven.
	  nf.setMinimumFractionDigits(2);
	  nf.setMaximumFractionDigits(2);
	  rowData.add(nf.format(tp.getDist()/1000f));
	  rowData.add(new Integer(tp.getAlt()));
	  nf.setMinimumFractionDigits(1);
	  nf.setMaximumFractionDigits(1);
	  rowData.add(nf.format(tp.getGrad() * 100.0));
	  rowData.add(String.valueOf(tp.getPulse()));
	  // The factor 3.6 turns metres per second into km/h.
	  rowData.add(nf.format(tp.getSpeed() * 3.6f));
	  rowData.add((String.valueOf(tp.getPower())));
	  rowData.add(new Integer(tp.getCadence()));
	  rowData.add(new Integer(tp.getTemp()));
	  nf.setMinimumFractionDigits(7);
	  nf.setMaximumFractionDigits(7);
	  rowData.add(nf.format(tp.getLat()));
	  rowData.add(nf.format(tp.getLon()));
	    
	  String markType = "";
	  String markDesc = "";
	  // Only the first marker in [time, tpNextTime) is used, and its offset in seconds from this
	  // point goes to the last column; otherwise that column is 0.
	  if (tour.getMarker().size() != 0) {
		  for(int i=0; i < tour.getMarker().size(); i++) {
			  Marker mark = (Marker) tour.getMarker().get(i);
			  timeMark = mark.getTime();
			  if (timeMark >= time & timeMark < tpNextTime) {
				  markType = mark.getTypeDesc();
				  markDesc = mark.getDesc();
				  timeMarkDelta = timeMark - time;
				  break;
			  	}
			  else timeMarkDelta = 0;
			}
	  	}
	  rowData.add(markType);
	  rowData.add(markDesc);
	  rowData.add(new Integer(timeMarkDelta));
	  addRow(rowData);
	}
   
  public void clear() {
    try {
      int rowCount = getRowCount();
      //  Remove rows one by one from the end of the table
      if (rowCount > 0) {
        for (int i = rowCount - 1; i >= 0; i--) {
          removeRow(i);
        }
        fireTableRowsDeleted(0, rowCount - 1);
      }
    } catch (Exception e) {
      e.printStackTrace();
      String msg = e.getClass().getName() + ": " + e.getMessage();
      System.err.println(msg);
    }
  }

  public boolean isCellEditable(int row, int col) {
    // By the order in which rows are built, the editable columns are altitude, cadence,
    // temperature, marker type and marker description.
    if (col==3 | col==8 | col==9 | col==12 | col==13) return true;
    else return false;
  }
  
  public Class<? extends Object> getColumnClass(int num) {
    // The type is read from row 0, so the table needs at least one row; Integer columns then get
    // numeric rendering and the others string rendering.
    Object obj = getValueAt(0, num);
    return obj.getClass();
  }

  public void setValueAt(Object obj, int row, int col) {
    setValueAt(obj, row, col, true);
  }

  /**
   * With fire set to false, callers can change many cells and send a single event afterwards.
   */
  public void setValueAt(Object obj, int row, int col, boolean fire) {
    Vector<Object> rowVector = (Vector<Object>) getDataVector().elementAt(row);
    rowVector.setElementAt(obj, col);
    if (fire)
    	fireTableCellUpdated(row, col);
  }

}
