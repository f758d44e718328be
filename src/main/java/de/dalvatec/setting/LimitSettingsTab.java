package de.dalvatec.setting;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.resource.Localizer;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.util.ColorCellEditor;
import de.dalvatec.util.ColorCellRenderer;
import de.dalvatec.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * Tab for the settings dialog to edit the limits of the pulse, speed, gradient and power classes
 * that the tour evaluation counts time and distance in. Each limit is a line
 * <code>name;from,to;color</code>; a value belongs to the first class whose <i>to</i> it does not exceed.
 */
public class LimitSettingsTab implements SettingsTab {
	private static Localizer local;
	private static Settings settings;

	/* titles of pulse, speed, gradient and power */
	private static final String[] TITLE_KEYS = {"cte.Pane.AxisPulse", "cte.Pane.AxisSpeed", "cte.Pane.AxisGradient",
			"cte.Pane.AxisPower"};

	private JTable[] tables;

	public LimitSettingsTab(Settings settings) {
		LimitSettingsTab.settings = settings;
		local = Settings.getLocal();
	}

	/**
	 * Initializes and fills the settings panel with one table per limit type
	 *
	 * @return filled JPanel
	 */
	@Override
	public JPanel createSettingsPanel() {
		final FormLayout layout = new FormLayout(
				"5dlu, fill:200dlu:grow",
				"pref, 3dlu, pref, 9dlu, pref, 3dlu, pref, 9dlu, pref, 3dlu, pref, 9dlu, pref, 3dlu, pref");
		final CellConstraints cc = new CellConstraints();
		final JPanel panel = new JPanel(layout);
		panel.setBorder(Borders.DIALOG_BORDER);

		Vector<?>[] limits = {settings.getLimitsPulseStat(), settings.getLimitsSpeed(), settings.getLimitsGrad(),
				settings.getLimitsPower()};
		String[] columns = local.getBundleStr("settings.LimitSettingsTab.columns").split(";");
		tables = new JTable[limits.length];
		for (int t = 0; t < limits.length; t++) {
			DefaultTableModel model = new DefaultTableModel(columns, 0) {
				private static final long serialVersionUID = 2790531347160946117L;

				@Override
				public Class<?> getColumnClass(int col) {
					return col == 0 ? String.class : col == 3 ? Color.class : Double.class;
				}
			};
			for (int i = 0; i < limits[t].size(); i++) {
				String[] rowData = limits[t].get(i).toString().split(";");
				String[] interval = rowData[1].split(",");
				model.addRow(new Object[] {rowData[0], Double.valueOf(interval[0]), Double.valueOf(interval[1]),
						Utils.getColor(rowData[2])});
			}
			tables[t] = new JTable(model);
			tables[t].getTableHeader().setReorderingAllowed(false);
			tables[t].setPreferredScrollableViewportSize(tables[t].getPreferredSize());
			TableColumn colorColumn = tables[t].getColumnModel().getColumn(3);
			colorColumn.setCellEditor(new ColorCellEditor(local));
			colorColumn.setCellRenderer(new ColorCellRenderer(true));

			panel.add(DefaultComponentFactory.getInstance().createSeparator(
					UIUtils.createSeparatorLabel(local.getBundleStr(TITLE_KEYS[t]))), cc.xyw(1, 1 + 4 * t, 2));
			panel.add(new JScrollPane(tables[t]), cc.xy(2, 3 + 4 * t));
		}

		JPanel tab = new JPanel(new BorderLayout());
		JScrollPane sp = new JScrollPane(panel);
		sp.setBorder(null);
		tab.add(sp);
		return tab;
	}

	/**
	 * @return the rows of the table as limit lines <code>name;from,to;color</code>.
	 */
	private Vector<String> getLimits(JTable table) {
		if (table.isEditing()) {
			table.getCellEditor().stopCellEditing();
		}
		Vector<String> result = new Vector<String>();
		for (int i = 0; i < table.getRowCount(); i++) {
			result.add(table.getValueAt(i, 0) + ";" + format(table.getValueAt(i, 1)) + "," + format(table.getValueAt(i, 2))
					+ ";" + Utils.getColorStr((Color) table.getValueAt(i, 3)));
		}
		return result;
	}

	/**
	 * @return the number without fraction digits if it is whole.
	 */
	private static String format(Object value) {
		double d = ((Number) value).doubleValue();
		return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
	}

	/**
	 * Saves the limits of all four tables
	 */
	@Override
	public void saveSettings() {
		settings.setLimitsPulseStat(getLimits(tables[0]));
		settings.setLimitsSpped(getLimits(tables[1]));
		settings.setLimitsGrad(getLimits(tables[2]));
		settings.setLimitsPower(getLimits(tables[3]));
		settings.saveLimits();
	}

	@Override
	public Icon getIcon() {
		return null;
	}

	@Override
	public String getTitle() {
		return local.getBundleStr("settings.LimitSettingsTab.title");
	}

	@Override
	public Hashtable<String, String> getChangeLog() {
		return null;
	}
}
