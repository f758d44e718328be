package de.dalvatec.core;

import de.dalvatec.datamodel.TourLogsDataChangeEvent;
import de.dalvatec.datamodel.TourLogsDataChangeListener;
import de.dalvatec.datamodel.TourLogsDataModel;
import de.dalvatec.setting.Settings;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.util.Trace;
import de.dalvatec.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * Zeigt ausgewählte Daten in Tabellenform.
 */

public class Statistic extends BxpPanel implements TourLogsDataChangeListener {

	private static final long	serialVersionUID	= -7658180244020504809L;

	// graph entities
	private JList				menu;

	private JTable				table;

	private NoEditModel			dataModel;

	private JScrollPane			scrollpane;

	private JCheckBox			cb1, cb2;

	private int					noOfEntries			= 0;

	static Color				fontcol				= Color.BLACK;

	static Color				recordcol			= Color.RED;

	static Color				formulacol			= Color.BLUE;

	static Color				backcol				= Color.WHITE;

	// data model
	private TourLogsDataModel	model;

	// Indices for data
	final int					COLSIZE				= 13;
	final int					KM_MONTH			= 0;
	final int					HM_MONTH			= 1;
	final int					TM_MONTH			= 2;
	final int					NUM_TOURS			= 3;
	final int					HM_100				= 4;
	final int					KM_MONTH_SUM		= 5;
	final int					HM_MONTH_SUM		= 6;
	final int					TM_MONTH_SUM		= 7;
	final int					NUM_TOURS_SUM		= 8;
	final int					HM_100_SUM			= 9;

	public Statistic(TourLogsDataModel argModel, Settings argSettings) {
		super("Statistic", argSettings);
		setModel(argModel);

		setLayout(new BorderLayout());

		// titles for graphics table
		// no. of entries for array of values titels.length
		String[] data = {
				local.getBundleStr("diagramLabelDST") + " [km]", //$NON-NLS-1$ km
				local.getBundleStr("diagramLabelHM") + " [m]", //$NON-NLS-1$ hm
				local.getBundleStr("diagramLabelTM") + " [T hh:mm]", //$NON-NLS-1$ hhmm
				local.getBundleStr("diagramLabelNum"),
				local.getBundleStr("diagramLabelHM100") + " [m]",
		};

		// data entries
		noOfEntries = data.length;

		// define menu
		menu = new JList<>(data);
		menu.setBorder(BorderFactory.createEtchedBorder());
		menu.setSelectedIndex(0);
		menu.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		menu.addListSelectionListener(new ListAction());
		menu.setFixedCellHeight(24);
		menu.setFixedCellWidth(200);
		cb1 = new JCheckBox(local.getBundleStr("diagramLabelSingle"), true); //$NON-NLS-1$ single
		cb2 = new JCheckBox(local.getBundleStr("diagramLabelSummary")); //$NON-NLS-1$ summary
		cb1.addActionListener(new ButtonAction(1));
		cb2.addActionListener(new ButtonAction(2));

		// Panel for checkbox
		JPanel listpanel = new JPanel();
		listpanel.setLayout(new BoxLayout(listpanel, BoxLayout.Y_AXIS));
		listpanel.add(new JLabel(" ")); // distance from list//$NON-NLS-1$
		listpanel.add(new JLabel(local.getBundleStr("diagramLabelValues"))); //$NON-NLS-1$
		listpanel.add(cb1);
		listpanel.add(cb2);

		// Panel for options
		JPanel optionspanel = new JPanel();
		optionspanel.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("diagramLabelAnz")));
		optionspanel.setLayout(new BorderLayout());

		// Put menu & checkboxes into panel
		optionspanel.add(menu, BorderLayout.NORTH);
		optionspanel.add(listpanel, BorderLayout.WEST);

		// create standard table model with header and no. entries per row
		table = createTable();
		table.getTableHeader().setReorderingAllowed(false); // no moving

		backcol = table.getBackground();
		fontcol = table.getForeground();

		int columnCount = table.getColumnCount();
		// set renderer and 1st col size per column
		for (int i = 0; i < columnCount; i++) {
			TableColumn column = table.getColumn(table.getColumnName(i));
			column.setCellRenderer(new RowRenderer());
			if (i == 0) {
				column.setMinWidth(60);
			}
		}
		DefaultListSelectionModel selModel = new DefaultListSelectionModel();
		selModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		table.setSelectionModel(selModel);
		table.setCellSelectionEnabled(false);
		table.setColumnSelectionAllowed(false);
		table.setRowSelectionAllowed(true);

		// adjust row to font
		if (settings.getDefaultFontSize() > 12) {
			int offs = settings.getDefaultFontSize() - 12;
			table.setRowHeight(settings.getDefaultFontSize() + (2 * offs));
		}

		scrollpane = new JScrollPane(table);

		JPanel titlepanel = new JPanel();
		titlepanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		titlepanel.add(Utils.createLabel(local.getBundleStr("statisticTitle"), Color.black, Font.BOLD, 14));

		add(titlepanel, BorderLayout.NORTH);
		add(optionspanel, BorderLayout.WEST);
		add(scrollpane, BorderLayout.CENTER);
	}

	/*
	 * Tabelle anlegen mit Inhalt null
	 */
	/**
	 * create table
	 * 
	 * @return - table
	 * 
	 */
	public JTable createTable() {
		dataModel = new NoEditModel();

		String[] names = {
				local.getBundleStr("year"), //$NON-NLS-1$
				local.getBundleStr("month1"), //$NON-NLS-1$
				local.getBundleStr("month2"), //$NON-NLS-1$
				local.getBundleStr("month3"), //$NON-NLS-1$
				local.getBundleStr("month4"), //$NON-NLS-1$
				local.getBundleStr("month5"), //$NON-NLS-1$
				local.getBundleStr("month6"), //$NON-NLS-1$
				local.getBundleStr("month7"), //$NON-NLS-1$
				local.getBundleStr("month8"), //$NON-NLS-1$
				local.getBundleStr("month9"), //$NON-NLS-1$
				local.getBundleStr("month10"), //$NON-NLS-1$
				local.getBundleStr("month11"), //$NON-NLS-1$
				local.getBundleStr("month12") //$NON-NLS-1$
		};

		for (int i = 0; i < COLSIZE; i++) {
			dataModel.addColumn(names[i]);
		}
		return new JTable(dataModel);
	}

	// call from model if data are changed
	// ===================================

	/**
	 * change listener for data changes
	 * 
	 * @param e
	 */

	// Implements TourLogsDataChangeListener
	@Override
	public void valueChanged(TourLogsDataChangeEvent e) {
		int traceEntry = Trace.entry(2, "Statistic.valueChanged()", ""); //$NON-NLS-1$
		repaint();
		Trace.exit(traceEntry);
	}

	/**
	 * set model for data
	 * 
	 * @param newModel
	 */
	protected void setModel(TourLogsDataModel newModel) {
		int traceEntry = Trace.entry(2, "Statistic.setModel()", ""); //$NON-NLS-1$
		model = newModel;
		Trace.exit(traceEntry);
	}

	public void activate() {
		// register for change trigger from model (data)
		model.addChangeListener(this);
	}

	public void deactivate() {
		// unregister from data change events of model
		model.removeChangeListener(this);
	}

	protected TourLogsDataModel getModel() {
		return (model);
	}

	/*
	 * für Update der Graphik
	 */
	/**
	 * repaint statistic
	 * 
	 */
	@Override
	public void repaint() {
		int traceEntry = Trace.entry(2, "Statistic.repaint()", ""); //$NON-NLS-1$
		if (model == null) {
			Trace.out(2, traceEntry, "no Model"); //$NON-NLS-1$
			Trace.exit(traceEntry);
			return;
		}
		int mode = menu.getSelectedIndex();
		if (cb2.isSelected()) {
			mode += noOfEntries;
		}
		float value;
		Float valueF;
		Integer valueI;

		// Init result arays
		float[] maxVal = new float[] {
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		float[] avVal = new float[] {
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		float[] avNum = new float[] {
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		String vStr;

		int rows = getModel().getYearsSize();

		// Init table by filling year and clear values
		// Remove all rows
		for (int i = dataModel.getRowCount() - 1; i >= 0; i--) {
			dataModel.removeRow(i);
		}

		// Fill columns for in data entered years, clear values and add results
		Object[] data = new Object[13]; // temp array
		// Get all available years from model
		for (int j = 0; j < getModel().getYearsSize(); j++) {
			data[0] = (String) getModel().getYears().elementAt(j);
			dataModel.addRow(data);
		}
		data[0] = "AV";
		dataModel.addRow(data);
		data[0] = "MAX";
		dataModel.addRow(data);

		Trace.out(3, traceEntry, "Number of Years: " + rows); //$NON-NLS-1$
		Trace.out(3, traceEntry, "Model Years: " + getModel().getKms().length); //$NON-NLS-1$

		// Fill the existing table with calculated values
		for (int j = 0; j < rows; j++) {

			// init values per year
			value = 0;
			float kmValue = 0, hmValue = 0;

			// Get data from model and calculate result
			// do all months in one array entry (years)
			for (int m = 1; m < 13; m++) {

				switch (mode) {

					case KM_MONTH:
						valueF = (Float) getModel().getKms()[j].elementAt(m - 1);
						value = valueF.floatValue();
						break;

					case HM_MONTH:
						valueI = (Integer) getModel().getHms()[j].elementAt(m - 1);
						value = valueI.intValue();
						break;

					case TM_MONTH:
						valueI = (Integer) getModel().getTms()[j].elementAt(m - 1);
						value = (valueI.intValue()) / 60; // minute -> hours
						break;

					case NUM_TOURS:
						valueI = (Integer) getModel().getNumTs()[j].elementAt(m - 1);
						value = valueI.intValue();
						break;

					case HM_100:
						valueF = (Float) getModel().getKms()[j].elementAt(m - 1);
						valueI = (Integer) getModel().getHms()[j].elementAt(m - 1);
						// Schutz gegen div by 0
						if (valueF > 0) {
							value = valueI.intValue() / (valueF / 100);
						}
						else {
							value = 0;
						}
						break;

					case KM_MONTH_SUM:
						valueF = (Float) getModel().getKms()[j].elementAt(m - 1);
						value = value + valueF;
						break;

					case HM_MONTH_SUM:
						valueI = (Integer) getModel().getHms()[j].elementAt(m - 1);
						value = value + valueI.intValue();
						break;

					case TM_MONTH_SUM:
						valueI = (Integer) getModel().getTms()[j].elementAt(m - 1);
						value = value + (valueI.intValue() / 60); // minutes -> hours
						break;

					case NUM_TOURS_SUM:
						valueI = (Integer) getModel().getNumTs()[j].elementAt(m - 1);
						value = value + valueI.intValue();
						break;

					case HM_100_SUM:
						valueF = (Float) getModel().getKms()[j].elementAt(m - 1);
						valueI = (Integer) getModel().getHms()[j].elementAt(m - 1);
						kmValue = kmValue + valueF;
						hmValue = hmValue + valueI.intValue();
						if (kmValue > 0) {
							value = hmValue / (kmValue / 100);
						}
						break;

					default:
						break;
				} // switch

				// get the maximum for this month
				if (value > maxVal[m - 1]) {
					maxVal[m - 1] = value;
				}

				// Get the sum values and number of entries > 0 for average calculation
				if (value > 0) {
					avVal[m - 1] = avVal[m - 1] + value;
					avNum[m - 1] = avNum[m - 1] + 1;
				}
				vStr = String.valueOf((int) value);

				// format time values as hh:mm
				if ((mode == TM_MONTH) || (mode == TM_MONTH_SUM)) {
					vStr = Utils.transformHHMM(vStr, true);
				}

				dataModel.setValueAt(vStr, j, m);

			}
		}
		// Fill the average and maximum rows at end of the table
		if (rows > 0) {
			for (int m = 1; m < 13; m++) {
				value = 0;
				if (avNum[m - 1] > 0) {
					value = avVal[m - 1] / avNum[m - 1];
				}
				String avStr = String.valueOf((int) value);
				String maxStr = String.valueOf(String.valueOf((int) maxVal[m - 1]));

				if ((mode == TM_MONTH) || (mode == TM_MONTH_SUM)) {
					avStr = Utils.transformHHMM(avStr, true);
					maxStr = Utils.transformHHMM(maxStr, true);
				}
				dataModel.setValueAt(avStr, rows, m);
				dataModel.setValueAt(maxStr, rows + 1, m);
			}
		}
		Trace.exit(traceEntry);
	}

	/**
	 * all actions with menu input
	 * 
	 */
	public class ListAction implements ListSelectionListener {

		ListAction() {
			// nothing
		}

		/**
		 * repaint statistic
		 * 
		 */
		@Override
		public void valueChanged(ListSelectionEvent e) {
			repaint();
		}
	}

	class ButtonAction extends AbstractAction {

		private static final long	serialVersionUID	= -544696674422989690L;

		private int					no;

		ButtonAction(int no2) {
			super("Button"); //$NON-NLS-1$
			no = no2;
		}

		public void actionPerformed(ActionEvent e) {
			switch (no) {
				case 1:
					cb1.setSelected(true);
					cb2.setSelected(false);
					break;
				case 2:
					cb1.setSelected(false);
					cb2.setSelected(true);
					break;
				default:
					break;
			}
			repaint();
		}

	}

	class NoEditModel extends DefaultTableModel {

		private static final long	serialVersionUID	= -1453595484195241471L;

		public NoEditModel() {
			// nothing
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			return false;
		}
	}

	class RowRenderer extends DefaultTableCellRenderer {

		private static final long	serialVersionUID	= -7231480686548988479L;

		@Override
		public Component getTableCellRendererComponent(
				JTable table,
				Object value,
				boolean isSelected,
				boolean hasFocus,
				int row,
				int column) {

			if (column == 0) {
				setForeground(fontcol);
			}
			else if (row == table.getRowCount() - 1) {
				setForeground(recordcol);
			}
			else {
				setForeground(fontcol);
			}

			// color: compare with max
			if ((column > 0) && (row < table.getRowCount() - 2) && (value != null)) {
				if (((String) value).equals((String) dataModel.getValueAt(table.getRowCount() - 1, column))) {
					setForeground(recordcol);
				}
			}
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	}
}
