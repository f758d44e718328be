/*
 * Shows per-lap values in a read-only table and, on request, a line chart of those values beneath
 * it. The constructor builds eight column headers, sets width limits for each column and places
 * the table in the panel centre. addRow appends one lap as strings, with a one-based lap number.
 * calculateChart has to run after the rows are added, because it parses columns 5 to 7 back into
 * numbers. It plots average and maximum heart rate on a bpm axis and average speed on a second
 * km/h axis, then adds the chart to the panel's south area.
 */
package de.dalvatec.tour;

import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * LapTable with an associated diagram of average pulse and speed
 */
public class LapTable
extends JPanel {
	
	private static final long serialVersionUID = -6562666869037585150L;
	JTable tableView;
	SpecialEditModel dataModel;
	JScrollPane scrollpane;
	JPanel controlPanel;
	JPanel buttonPanel;
	Settings settings;
	Component parent;
	/**
	 * Static, so each constructor call replaces the localizer for all LapTable instances.
	 */
	private static Localizer local;
	/**
	 * Column headers. Its length sizes the row array built in addRow.
	 */
	public final String[] names;

	/**
	 * ctor
	 * @param p
	 * @param argLocal
	 * @param argSettings
	 */
	public LapTable(final Component p, final Localizer argLocal, final Settings argSettings) {
		local = argLocal;
		settings = argSettings;
		parent = p;
		
		setLayout(new BorderLayout());
		dataModel = new SpecialEditModel();
		// Headers are joined with commas and split again. The width switch and addRow assume eight
		// entries, which holds only while none of the localized labels contains a comma. Three of
		// the headers are fixed text and are not localized.
		String fields = local.getBundleStr("gps.lapsname") + "," + local.getBundleStr("gps.lapsdstname") + "," +local.getBundleStr("gps.lapstimename") + "," + 
                    local.getBundleStr("diagramLabelHM") + "," + "max SPD" + "," + 
				    local.getBundleStr("AVHF") + "," + "max HF" + "," + "AVS [km/h]" ;
		names = fields.split(",");
		for (int i = 0; i < names.length; i++) {
			dataModel.addColumn(names[i]); 
		}
		tableView = new JTable(dataModel);
		tableView.getTableHeader().setReorderingAllowed(false);
		//
		int columnCount = tableView.getColumnCount();
	    // Each column gets its own RowRenderer and a minimum and maximum width in pixels, chosen
	    // by its position.
	    for(int i= 0; i < columnCount; i++) 
	    {
	      TableColumn column = tableView.getColumn(tableView.getColumnName(i)); 
	      column.setCellRenderer(new RowRenderer());
	      switch (i) {
	      case 0: 
	    	  column.setMinWidth(50);
	    	  column.setMaxWidth(50);
	    	  break;
	      case 1: 
	    	  column.setMinWidth(80);
	    	  column.setMaxWidth(120);
	    	  break;
	      case 2: 
	    	  column.setMinWidth(60);
	    	  column.setMaxWidth(80);
	    	  break;
	      case 3: 
	    	  column.setMinWidth(70);
	    	  column.setMaxWidth(100);
	    	  break;
	      case 4: 
	    	  column.setMinWidth(60);
	    	  column.setMaxWidth(70);
	    	  break;
	      case 5: 
	    	  column.setMinWidth(40);
	    	  column.setMaxWidth(60);
	    	  break;
	      case 6: 
	    	  column.setMinWidth(50);
	    	  column.setMaxWidth(60);
	    	  break;
	      case 7: 
	    	  column.setMinWidth(60);
	    	  column.setMaxWidth(100);
	    	  break;
	      }
	    }
		//
	    tableView.setColumnSelectionAllowed(false);
	    tableView.setRowSelectionAllowed(true);
		scrollpane = new JScrollPane(tableView);
		add(scrollpane, BorderLayout.CENTER);
	}
	
	/**
	 * add one row of single lap data to the chart
	 * @param idx, dst, tm, hm, maxSPD, avHR, maxHR, avs
	 */
	public void addRow(int idx, String dst, String tm, String hm, String maxSPD, String avHR, String maxHR, String avs) {
		// numbers start with 1, not with 0 ( base 1, not base 0)
		Object[] data = new Object[names.length];
		// idx is zero-based and the table shows it plus one, so idx 0 appears as lap 1. Every cell
		// is stored as a String, which calculateChart later casts and parses.
		data[0] = String.valueOf(idx+1);
		data[1] = dst;
		data[2] = tm;
		data[3] = hm;
		data[4] = maxSPD;
		// Columns 5, 6 and 7 must hold text that Double.parseDouble accepts, such as 142 or 27.5,
		// or calculateChart throws.
		data[5] = avHR;
		data[6] = maxHR;
		data[7] = avs;
		dataModel.addRow(data);
	}
	
	/**
	 * return size of the table
	 * @return
	 */
	public int getRowSize() {
		return dataModel.getRowCount();
	}
	
	/**
 	   * create a diagram with lap pulse and lap speed
 	   */
	public void calculateChart() {
		XYSeriesCollection dataset1 = new XYSeriesCollection();
		XYSeriesCollection dataset2 = new XYSeriesCollection();
   		XYSeries xy1 = new XYSeries("AV HF");
   		XYSeries xy2 = new XYSeries("max HF");
   		XYSeries xy3 = new XYSeries("AVS");
    	//
		double maxavs = 0, minavs = 99;
		double avHFval, maxHFval, avs;
		double maxHF = 0,  minHF = 999;
    	
		for (int a=0; a<this.getRowSize(); a++) {
    		// Reads back the strings stored by addRow. A non-numeric value throws
    		// NumberFormatException here.
    		avHFval = Double.parseDouble((String)dataModel.getValueAt(a, 5));
    		maxHFval = Double.parseDouble((String)dataModel.getValueAt(a, 6));
    		avs = Double.parseDouble((String)dataModel.getValueAt(a, 7));
    		// start index for x axis at 1, and not at 0
    		xy1.add(a+1, avHFval);
    		xy2.add(a+1, maxHFval);
    		xy3.add(a+1, avs);
    		//
    		if (avs > maxavs) maxavs = avs;
    		if (avs < minavs) minavs = avs;
    		// Average and maximum heart rate share one pair of extremes, because both series are
    		// drawn against the same bpm axis.
    		if (avHFval > maxHF) maxHF = avHFval;
    		if (maxHFval > maxHF) maxHF = maxHFval;
    		if (avHFval < minHF) minHF = avHFval;
    		if (maxHFval < minHF) minHF = maxHFval;
    	}
    	// The pulse series go to dataset1, which is plotted on the primary axis. Speed goes to
    	// dataset2 for the second axis.
    	dataset1.addSeries(xy1);
    	dataset1.addSeries(xy2);
    	dataset2.addSeries(xy3);
   		//
   		JFreeChart chart = ChartFactory.createXYLineChart(
           null, 							// chart title
           null,  							// no label for x axis
           null,       						// no label for y axis
           dataset1,                        // data
           PlotOrientation.VERTICAL,
           true,                     		// include legend
           true,                     		// tooltips
           false                     		// urls
       	);
   		chart.setAntiAlias(true);
   		chart.setBackgroundPaint(Color.lightGray);
   		// 
   		// renderer for the pulse series
   		final XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
   		renderer.setSeriesShapesVisible(0, false);
   		renderer.setSeriesShapesVisible(1, false);
   		renderer.setSeriesPaint(0, Color.blue);
   		renderer.setSeriesPaint(1, Color.red);
   		//
   		// adjust the range of the graph by full 10s, minChartY must fit around 10s, too
   		maxHF = maxHF/10;
   		// The maximum is cut to its tens and raised by 10, and the minimum is cut to its tens. For
   		// example, maxHF 173 gives 180 and minHF 128 gives 120. An exact maximum of 170 still
   		// gives 180.
   		int maxChartY = (((int)maxHF)*10)+10;
   		minHF = minHF/10;
   		int minChartY = (((int)minHF)*10);
   		//
   		XYPlot plot = chart.getXYPlot();
   		plot.setRenderer(renderer);
   		plot.getRangeAxis().setRange(minChartY, maxChartY);
   		plot.getRangeAxis().setLabel("bpm");
   		plot.getRangeAxis().setLabelFont(new Font(plot.getRangeAxis().getTickLabelFont().getName(), Font.PLAIN, 12));
   		plot.getRangeAxis().setTickLabelFont(new Font(plot.getRangeAxis().getTickLabelFont().getName(), Font.PLAIN, 10));
   		plot.getDomainAxis().setTickLabelFont(new Font(plot.getDomainAxis().getTickLabelFont().getName(), Font.PLAIN, 10));
   		// Lap numbers are whole numbers from 1 upward, so the domain axis uses integer ticks.
   		plot.getDomainAxis().setStandardTickUnits(NumberAxis.createIntegerTickUnits());
   		plot.setBackgroundPaint(settings.getDiagramBgColor());
   		//
		final XYLineAndShapeRenderer renderer2 = new XYLineAndShapeRenderer();   
		// y value 2           
		renderer2.setSeriesShapesVisible(0, true);
		renderer2.setSeriesPaint(0, Color.yellow);
		NumberAxis axis2 = new NumberAxis("km/h");
		axis2.setLabelFont(new Font(plot.getRangeAxis().getTickLabelFont().getName(), Font.PLAIN, 12));
		//
		// adjust the range of the graph by full 10s, minChartY must fit around 10s, too
   		maxavs = maxavs/10;
   		// Speed uses the same rounding: maxavs 27.4 gives 30 and minavs 18.2 gives 10.
   		int maxChartY2 = (((int)maxavs)*10)+10;
   		minavs = minavs/10;
   		int minChartY2 = (((int)minavs)*10);
		axis2.setAutoRangeIncludesZero(false);
		axis2.setRange(minChartY2, maxChartY2);
		plot.setRangeAxis(1, axis2);
		plot.setDataset(1, dataset2);
		plot.setRenderer(1, renderer2);
		// Binds dataset 1 to axis 1, so speed values are scaled against km/h rather than the bpm
		// axis.
		plot.mapDatasetToRangeAxis(1, 1);
	   	// set diagram
	   	ChartPanel chartPanel = new ChartPanel(chart);
	   	// A preferred size of 600 by 200 pixels sets the chart's height in the south area.
	   	chartPanel.setPreferredSize(new Dimension(600, 200));
   		add(chartPanel, BorderLayout.SOUTH);
    }
	
    class SpecialEditModel 
    extends DefaultTableModel{
		private static final long serialVersionUID = 5696672182764982715L;

		public SpecialEditModel() {
    	}
    	
        @Override
        public boolean isCellEditable(int row, int col) {
            // All cells are read-only, so rows change only through addRow.
            return false;
        }
        
        @Override
        public Class<?> getColumnClass(int c) {
        	// Uses the class of the value in row 0, so the model needs at least one row whenever
        	// this is asked. Rows added through addRow make every column report String.
        	return getValueAt(0, c).getClass();
        }
      }
      
      /**
       * renders the cells of the lap table
       */
    class RowRenderer 
    extends DefaultTableCellRenderer {
		private static final long serialVersionUID = -2377113708482938868L;

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// Passes every call straight to the default renderer, so cells show the plain text of
			// their String values.
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	}
}
