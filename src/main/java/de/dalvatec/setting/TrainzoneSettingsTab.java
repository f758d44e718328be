package de.dalvatec.setting;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.core.DalvaTec;
import de.dalvatec.resource.Localizer;
import de.dalvatec.ui.TextFieldPanel;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.util.ColorCellEditor;
import de.dalvatec.util.ColorCellRenderer;
import de.dalvatec.util.IntegerCellEditor;
import de.dalvatec.util.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * This is the Trainzone settings panel.
 */
public class TrainzoneSettingsTab implements SettingsTab, TableModelListener {

	//The local reference to the internationization resources.
	private static Localizer local = null;

	//A local reference to the settings.
	private static Settings settings;

	//The main Panel.
	private JPanel mainPanel;
	private JTable zoneTable;
	private SpecialEditModel zoneModel;
	private String zones[];

	private TextFieldPanel restingPulse;
	private TextFieldPanel maxPulse;
	private TextFieldPanel age;
	private TextFieldPanel laptime;

	private Vector<String> pulseZones;

	/**
	 * These factors are fractions of the range between resting and max pulse: 0.0 yields the
	 * resting pulse and 1.0 yields the max. Ranges of neighbouring zones may overlap. Row j uses
	 * the j-th pair, and rows from 7 on get no computed limits.
	 */
	private float k0min = (float)0.0;
	private float k0max = (float)0.52;
	private float ga1min = (float)0.52;
	private float ga1max = (float)0.65;
	private float ga2min = (float)0.65;
	private float ga2max = (float)0.82;
	private float wsamin = (float)0.75;
	private float wsamax = (float)0.95;
	private float kamin = (float)0.75;
	private float kamax = (float)0.9;
	private float stmin = (float)0.85;
	private float stmax = (float)1.0;
	private float skmin = (float)0.85;
	private float skmax = (float)0.95;

	/**
	 * Creates the trainzone settings tab.
	 * 
	 * @param settings the settings to read and store the values
	 */
	public TrainzoneSettingsTab(Settings settings) {
		// These fields are static, so every instance shares them and the last one constructed
		// wins.
		TrainzoneSettingsTab.settings = settings;
		// Make sure other class's won't be null.
		TrainzoneSettingsTab.local = Settings.getLocal();
		// This is a copy, so table edits reach the settings only through saveSettings.
		this.pulseZones = new Vector<String>(settings.getLimitsPulseTrain());
		// The column titles come from one resource string separated by ';'.
		this.zones = TrainzoneSettingsTab.local.getBundleStr("settings.TrainzoneSettingsTab.columnTitle").split(";");
	}

	/* (non-Javadoc)
	 * @see de.dalvatec.setting.SettingsTab#createSettingsPanel()
	 */
	public JPanel createSettingsPanel() {

		mainPanel = new JPanel();
		/*
		 * Create layout
		 */
		mainPanel.setLayout(new FormLayout(
				"5dlu, pref, 3dlu, pref, 3dlu, fill:default:grow, 5dlu", // columns
				"pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 5dlu, pref, 3dlu, fill:default:grow")); // rows

		/*
		 * Set border
		 */
		mainPanel.setBorder(Borders.DIALOG_BORDER);

		/*
		 * Obtain a reusable constraints object to place components in the grid.
		 */
		CellConstraints cc = new CellConstraints();

		mainPanel.add(
				DefaultComponentFactory.getInstance().createSeparator(UIUtils.createSeparatorLabel(TrainzoneSettingsTab.local.getBundleStr("settings.TrainzoneSettingsTab.personals"))),
				cc.xyw(1, 1, 7));

		this.age = new TextFieldPanel(TrainzoneSettingsTab.local.getBundleStr("settings.TrainzoneSettingsTab.age") + ":", Utils.getAge(String.valueOf(TrainzoneSettingsTab.settings.getBikerBirthday())), settings, 1);
		this.restingPulse = new TextFieldPanel(TrainzoneSettingsTab.local.getBundleStr("settings.TrainzoneSettingsTab.lowHF") + ":", String.valueOf(TrainzoneSettingsTab.settings.getBikerPulseMin()), settings, 1);

		this.maxPulse = new TextFieldPanel(TrainzoneSettingsTab.local.getBundleStr("settings.TrainzoneSettingsTab.maxHF") + ":", String.valueOf(TrainzoneSettingsTab.settings.getBikerPulseMax()), settings, 1);

		// Lap time as "minutes:seconds", seconds always shown with two digits.
		double ss = TrainzoneSettingsTab.settings.getBikerLapTime()%60;
		double ss60 = (ss * 60) / 0.6;
		String ssStr = "";
		if (ss < 10)
			ssStr = ssStr + "0";
		ssStr = ssStr + String.valueOf(ss60);
		String laptimeStr = String.valueOf(TrainzoneSettingsTab.settings.getBikerLapTime()/60) + ":" + ssStr.substring(0,2);
		this.laptime = new TextFieldPanel(TrainzoneSettingsTab.local.getBundleStr("settings.TrainzoneSettingsTab.laptime") + ":", String.valueOf(laptimeStr), settings, 0);

		JButton jBcalcMaxHF = new JButton(TrainzoneSettingsTab.local.getBundleStr("settings.TrainzoneSettingsTab.calcMaxHF"));
		jBcalcMaxHF.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				calcHF();
			}});
		
		JButton jBcalcHeartRate = new JButton(TrainzoneSettingsTab.local.getBundleStr("settings.TrainzoneSettingsTab.calcHeartRate"));
		jBcalcHeartRate.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateZoneTable();
			}});
		
		// Create the zone table.
		createZoneTable();

		// Add the new data..
		mainPanel.add(age, cc.xy(2, 3));
		mainPanel.add(jBcalcMaxHF, cc.xy(4, 3));
		mainPanel.add(maxPulse, cc.xy(2, 5));
		mainPanel.add(jBcalcHeartRate, cc.xy(4, 5));
		mainPanel.add(restingPulse, cc.xy(2, 7));
		mainPanel.add(laptime, cc.xy(2, 9));

		mainPanel.add(
				DefaultComponentFactory.getInstance().createSeparator(UIUtils.createSeparatorLabel(TrainzoneSettingsTab.local.getBundleStr("settings.TrainzoneSettingsTab.zoneTable"))),
				cc.xyw(1, 11, 7));

		JScrollPane sp = new JScrollPane(this.zoneTable);
		mainPanel.add(sp, cc.xyw(2, 13, 6));
		return mainPanel;
	}

	/* (non-Javadoc)
	 * @see de.dalvatec.setting.SettingsTab#saveSettings()
	 */
	public void saveSettings() {
		// The table edits are first copied into pulseZones so the saved limits match what is
		// shown.
		updateRates ();
		try {
			// An unparseable value leaves the previous setting unchanged.
			TrainzoneSettingsTab.settings.setBikerPulseMin(Integer.parseInt(this.restingPulse.getText()));
		} catch (NumberFormatException e) {
			// keep the previous resting pulse
		}
		try {
			TrainzoneSettingsTab.settings.setBikerPulseMax(Integer.parseInt(this.maxPulse.getText()));
		} catch (NumberFormatException e) {
			// keep the previous max pulse
		}
		// Lap time is stored in seconds. "4:30" gives 270 and "5" gives 300. Seconds outside 0 to
		// 60, or any parse error, store 0 rather than keeping the old value.
		int laptimeint = 0;
		try {
			String[] toks = this.laptime.getText().split(":");
			if (toks.length == 2) {
				// The second part must be the seconds (0 to 60)
				int intVal = Integer.parseInt(toks[1]);
				if (intVal < 0 || intVal > 60)
					laptimeint = 0;
				else
					laptimeint = Integer.parseInt(toks[0]) * 60 + intVal;
			} else {
				// Else it's only the minutes
				laptimeint = Integer.parseInt(toks[0]) * 60;
			}
		} catch (Exception e) {
			// in any way an error has been occured
			laptimeint = 0;
		}

		// The biker values are set before saveBiker runs, so it writes the new ones.
		TrainzoneSettingsTab.settings.setBikerLapTime(laptimeint);
		TrainzoneSettingsTab.settings.saveBiker();
		TrainzoneSettingsTab.settings.setLimitsPulseTrain(pulseZones);
		TrainzoneSettingsTab.settings.saveLimitsData("LimitsPulseTrain", pulseZones);
	}

	/* (non-Javadoc)
	 * @see de.dalvatec.setting.SettingsTab#getIcon()
	 */
	public Icon getIcon() {
		return null;
	}

	/* (non-Javadoc)
	 * @see de.dalvatec.setting.SettingsTab#getTitle()
	 */
	public String getTitle() {
		return TrainzoneSettingsTab.local.getBundleStr("settings.TrainzoneSettingsTab.title");
	}

	/* (non-Javadoc)
	 * @see de.dalvatec.setting.SettingsTab#getChangeLog()
	 */
	public Hashtable<String, String> getChangeLog() {
		return null;
	}

	/**
	 * Edits are not acted on here; they are read back from the model in updateRates.
	 */
	@Override
	public void tableChanged(TableModelEvent e) {
	}

	/**
	 * This method retrieves the values from the table,
	 * and updates the pulse zones.
	 * 
	 * It formats the delivered string in the required way:
	 * Name; min, max; RGB
	 */
	public void updateRates () {
		// Only rows with an existing stored entry are updated; rows beyond pulseZones are not
		// appended. The name field pulseData[0] is kept, and the limits and colour are replaced.
		for (int j = 0; j < DalvaTec.getInstance().data.getAreaValSize() && j < pulseZones.size(); j++) {
			Integer from = (Integer)this.zoneModel.getValueAt(j, 3);
			Integer to = (Integer)this.zoneModel.getValueAt(j, 4);
			Color col = (Color)this.zoneModel.getValueAt(j, 5);
			String pulseData[] = pulseZones.elementAt(j).toString().split(";");
			String newValue = pulseData[0] + ";" + String.valueOf(from.intValue()) + "," + String.valueOf(to.intValue()) + ";" + Utils.getColorStr(col);
			pulseZones.setElementAt(newValue, j);
		}
	}

	/**
	 * This will create the table for the limits of the training zones at the JPanel.
	 * 
	 * This will be done by creating a new table model, attaching a listener,
	 * setting the renderers and editors.
	 */
	private void createZoneTable () {
		this.zoneModel = new SpecialEditModel ();
		// This one array is reused for every row. addRow copies its contents into a new row
		// vector, so later rows do not alias earlier ones. The title resource must yield at least
		// six names or indices 3 to 5 overflow.
		Object[] data = new Object [this.zones.length];

		for (int i = 0; i < this.zones.length; i++)
			this.zoneModel.addColumn(this.zones[i]);

		for (int j = 0; j < DalvaTec.getInstance().data.getAreaValSize(); j++) {
			data[0] = DalvaTec.getInstance().data.getAreaVal()[j];
			data[3] = new Integer (0);
			data[4] = new Integer (0);
			if (this.pulseZones.size() > j) {
				String pulseData[] = pulseZones.elementAt(j).toString().split(";");
				// The colour is the third ';' field of the stored entry. Zones without an entry
				// start red.
				data[5] = Utils.getColor(pulseData[2]);
				
			} else
				data[5] = Color.red;
			switch (j) {
			case 0:
				data[1] = String.valueOf(this.k0min);
				data[2] = String.valueOf(this.k0max);
				break;
			case 1:
				data[1] = String.valueOf(this.ga1min);
				data[2] = String.valueOf(this.ga1max);
				break;
			case 2:
				data[1] = String.valueOf(this.ga2min);
				data[2] = String.valueOf(this.ga2max);
				break;
			case 3:
				data[1] = String.valueOf(this.wsamin);
				data[2] = String.valueOf(this.wsamax);
				break;
			case 4:
				data[1] = String.valueOf(this.kamin);
				data[2] = String.valueOf(this.kamax);
				break;
			case 5:
				data[1] = String.valueOf(this.stmin);
				data[2] = String.valueOf(this.stmax);
				break;
			case 6:
				data[1] = String.valueOf(this.skmin);
				data[2] = String.valueOf(this.skmax);
				break;
			default:
				// nothing to do here
				break;
			}
			this.zoneModel.addRow (data);
		}
		
		// Order matters here. The computed limits are filled in first, then loadRates overwrites
		// them with the stored limits for every row that has a stored entry. This call needs age,
		// maxPulse and restingPulse to exist already and may show an error dialog while the panel
		// is being built.
		updateZoneTable();
		loadRates();

		this.zoneTable = new JTable(this.zoneModel);
		this.zoneTable.getTableHeader().setReorderingAllowed(false);

		int columnCount = this.zoneTable.getColumnCount();
		for (int i = 0; i < columnCount; i++) {
			// Columns are looked up by title, so the titles must be distinct; a duplicate title
			// would get the editor of the first match.
			TableColumn column = this.zoneTable.getColumn(this.zoneTable.getColumnName(i));
			if (i == 5) {
				column.setCellEditor(new ColorCellEditor(TrainzoneSettingsTab.local));
				column.setCellRenderer(new ColorCellRenderer(true));
			} else {
				// Columns 3 and 4 hold the Integer heart rates. Column 5 holds a Color.
				// updateRates casts to these types.
				if (i==3 || i==4)
					column.setCellEditor(new IntegerCellEditor(TrainzoneSettingsTab.settings, 1, 220));
				column.setCellRenderer(new ZoneRenderer ());
			}
		}
		this.zoneModel.addTableModelListener(this);
		this.zoneTable.setCellSelectionEnabled(false);
		this.zoneTable.setColumnSelectionAllowed(false);
		this.zoneTable.setRowSelectionAllowed(false);
		this.zoneTable.setShowGrid(false);
	}

	/**
	 * Validates max and resting pulse and computes the heart rate
	 * limits of every zone from them.
	 */
	private void updateZoneTable () {
		boolean error1 = false;
		boolean error2 = false;
		try {
			// Max pulse must be 31 to 219.
			if (this.maxPulse.getText() == null
					|| this.maxPulse.getText().length() <= 0
					|| Integer.parseInt(this.maxPulse.getText()) <= 30
					|| Integer.parseInt(this.maxPulse.getText()) >= 220) {
				error1= true;
			}
		} catch (Exception e) {
			error1 = true;
		}
		if (error1) {
			JOptionPane.showMessageDialog((JDialog)UIUtils.getBestDialogParent(this.mainPanel), TrainzoneSettingsTab.local.getBundleStr("settings.TrainzoneSettingsTab.errorMaxHF"), "Error", JOptionPane.ERROR_MESSAGE);
		} else {
			// Resting pulse is checked only after max pulse passes, so at most one dialog appears.
			// It must be 1 to 219.
			try {
				if (this.restingPulse.getText() == null
						|| this.restingPulse.getText().length() <= 0
						|| Integer.parseInt(this.restingPulse.getText()) <= 0
						|| Integer.parseInt(this.restingPulse.getText()) >= 220) {
					error2= true;
				}
			} catch (Exception e) {
				error2 = true;
			}
			if (error2) {
				JOptionPane.showMessageDialog((JDialog)UIUtils.getBestDialogParent(this.mainPanel), TrainzoneSettingsTab.local.getBundleStr("settings.TrainzoneSettingsTab.errorLowHF"), "Error", JOptionPane.ERROR_MESSAGE);
			} else {
				// Each limit is resting pulse plus a fraction of the range up to max pulse,
				// truncated toward zero. For example, max 190, rest 60 and factor 0.52 give 60 +
				// 130 * 0.52 = 127.6, stored as 127.
				float hmf = Float.parseFloat(this.maxPulse.getText());
				float rp = Float.parseFloat(this.restingPulse.getText());
				for (int j = 0; j < DalvaTec.getInstance().data.getAreaValSize(); j++) {
					float hf;
					switch (j) {
					case 0:
						hf = rp + (hmf - rp) * this.k0min;
						this.zoneModel.setValueAt(new Integer((int)hf), j, 3);
						hf = rp + (hmf - rp) * this.k0max;
						this.zoneModel.setValueAt(new Integer((int)hf), j, 4);
						break;
					case 1:
						hf = rp + (hmf - rp) * this.ga1min;
						this.zoneModel.setValueAt(new Integer((int)hf), j, 3);
						hf = rp + (hmf - rp) * this.ga1max;
						this.zoneModel.setValueAt(new Integer((int)hf), j, 4);
						break;
					case 2:
						hf = rp + (hmf - rp) * this.ga2min;
						this.zoneModel.setValueAt(new Integer((int)hf), j, 3);
						hf = rp + (hmf - rp) * this.ga2max;
						this.zoneModel.setValueAt(new Integer((int)hf), j, 4);
						break;
					case 3:
						hf = rp + (hmf - rp) * this.wsamin;
						this.zoneModel.setValueAt(new Integer((int)hf), j, 3);
						hf = rp + (hmf - rp) * this.wsamax;
						this.zoneModel.setValueAt(new Integer((int)hf), j, 4);
						break;
					case 4:
						hf = rp + (hmf - rp) * this.kamin;
						this.zoneModel.setValueAt(new Integer((int)hf), j, 3);
						hf = rp + (hmf - rp) * this.kamax;
						this.zoneModel.setValueAt(new Integer((int)hf), j, 4);
						break;
					case 5:
						hf = rp + (hmf - rp) * this.stmin;
						this.zoneModel.setValueAt(new Integer((int)hf), j, 3);
						hf = rp + (hmf - rp) * this.stmax;
						this.zoneModel.setValueAt(new Integer((int)hf), j, 4);
						break;
					case 6:
						hf = rp + (hmf - rp) * this.skmin;
						this.zoneModel.setValueAt(new Integer((int)hf), j, 3);
						hf = rp + (hmf - rp) * this.skmax;
						this.zoneModel.setValueAt(new Integer((int)hf), j, 4);
						break;
					default:
						// nothing to do here
						break;
					}
				}
			}
		}
	}

	/**
	 * Loads the stored min/max heart rates of the zones into the table.
	 */
	public void loadRates () {
		for (int j = 0; j < DalvaTec.getInstance().data.getAreaValSize(); j++) {
			if (this.pulseZones.size() > j) {
				String pulseData[] = pulseZones.elementAt(j).toString().split(";");
				// Each entry needs at least "name;min,max". Anything shorter, or a non-number,
				// throws from split indexing or parseInt.
				String[] minmax = pulseData[1].split(","); 
				this.zoneModel.setValueAt(new Integer(Integer.parseInt(minmax[0])), j, 3);
				this.zoneModel.setValueAt(new Integer(Integer.parseInt(minmax[1])), j, 4);
			}
		}
	}

	/**
	 * Calculates the maximum heart rate from the age (220 - age).
	 */
	public void calcHF () {
		/**
		 * Checking, if the data is leagal (age != 0).
		 */
		boolean error= false;

		/**
		 * Checking, if the data is valid. No crash allowed !
		 */
		try {
			// The age must be 1 to 119.
			if (this.age.getText() == null
					|| this.age.getText().length() <= 0
					|| Integer.parseInt(this.age.getText()) <= 0
					|| Integer.parseInt(this.age.getText()) >= 120) {
				error = true;
			}
		} catch (Exception e) {
			error = true;
		}

		if (error) {
			JOptionPane.showMessageDialog((JDialog)UIUtils.getBestDialogParent(this.mainPanel), TrainzoneSettingsTab.local.getBundleStr("settings.TrainzoneSettingsTab.errorAge"), "Error", JOptionPane.ERROR_MESSAGE);
		} else {
			// For example, age 40 gives 180.
			this.maxPulse.setText(String.valueOf(220 - Integer.parseInt(this.age.getText())));
		}
	}


	/*
	 * Table model that allows editing of the columns after the third one.
	 */
	class SpecialEditModel extends DefaultTableModel {
		private static final long serialVersionUID = -218196311872033386L;

		/**
		 * Constructs a SpecialEditModel
		 */
		public SpecialEditModel () {
			super();
		}

		/**
		 * Determines if the cell at <I>row</I> and <I>column</I> 
		 * is editable.
		 */
		public boolean isCellEditable(int row, int col) {
			// The three first columns are never allowed to be edited !
			if (col > 2)
				return true;
			else
				return false;
		}

		/**
		 * Returns the class of the value in the first row of the column.
		 * This is used by the <I>JTable</I> to set up a
		 * default renderer and editor for the column.
		 *
		 * @param c the index of the column
		 * @return the class of the first value in the column.
		 */
		public Class<?> getColumnClass(int c) {
			// The class comes from row 0, so the model must have at least one row before the table
			// asks for it. Otherwise getValueAt throws.
			return getValueAt(0, c).getClass();
		}
	}
	/*
	 * Renderer for the cells in the table.
	 */
	class ZoneRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 787661852366305408L;

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			// One renderer instance serves all cells, so the colours are set on every call before
			// delegating.
			this.setForeground(Color.black);
			this.setBackground(Color.lightGray);
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	}
}
