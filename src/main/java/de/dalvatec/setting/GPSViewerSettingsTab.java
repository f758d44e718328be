/*
 * Builds the settings form for the GPS viewer and writes its values back to the shared Settings
 * object. The constructor stores the Settings and its Localizer in static fields.
 * createSettingsPanel reads the current values into components kept as instance fields, and
 * saveSettings reads those same components back, so the panel must be built before saving. Track
 * colours are edited in a three-element array through colour buttons. Overlays are edited as table
 * rows and are converted to and from a semicolon list that alternates name and path.
 */
package de.dalvatec.setting;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.resource.Localizer;
import de.dalvatec.ui.InputField;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.util.ColoredSquare;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Hashtable;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.table.DefaultTableModel;

/**
 * Tab for the settings dialog to configure the GPS viewer: the map, home position, track colours
 * and width, the own tile cache, the overlays and the elevation service.
 */
public class GPSViewerSettingsTab implements SettingsTab {
	/**
	 * Static, so each new tab overwrites the Localizer and Settings for every instance of this
	 * class.
	 */
	private static Localizer local;
	private static Settings settings;

	private InputField jTFUrl;
	private InputField jTFTileProvider;
	private InputField jTFTileProviderKey;
	private JCheckBox jCBOwnCache;
	private InputField jTFOwnCache;
	private InputField jTFHomeLat;
	private InputField jTFHomeLon;
	private JSpinner jSLineWidth;
	/* line, track point and overlay colour */
	private Color[] colors;
	private JTable overlayTable;
	/**
	 * Holds one row per overlay, with name in column 0 and path in column 1; saveSettings joins
	 * the rows in table order.
	 */
	private DefaultTableModel overlayModel;
	private JComboBox<String> jCBEleType;
	private InputField jTFGisServer;
	private InputField jTFGeoUser;

	private static Logger logger = Logger.getLogger(GPSViewerSettingsTab.class.getName());

	public GPSViewerSettingsTab(Settings settings) {
		GPSViewerSettingsTab.settings = settings;
		local = Settings.getLocal();
	}

	/**
	 * Initializes and fills the settings panel with all its components
	 *
	 * @return filled JPanel
	 */
	@Override
	public JPanel createSettingsPanel() {
		// Labels go in column 2 and inputs in column 4, and column 1 is only an indent for the
		// separators. The 33 rows alternate content and gaps, so every content row number passed
		// to addField or cc.xy must be odd and no greater than 33.
		final FormLayout layout = new FormLayout(
				"5dlu, pref, 3dlu, fill:150dlu:grow",
				"pref, 5dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 9dlu, "
				+ "pref, 5dlu, pref, 3dlu, pref, 9dlu, pref, 5dlu, pref, 3dlu, pref, 9dlu, pref, 5dlu, pref, 3dlu, pref, 3dlu, pref");
		final CellConstraints cc = new CellConstraints();
		final JPanel panel = new JPanel(layout);
		panel.setBorder(Borders.DIALOG_BORDER);

		// map
		panel.add(DefaultComponentFactory.getInstance().createSeparator(
				UIUtils.createSeparatorLabel(local.getBundleStr("settings.GPSViewerSettingsTab.map"))), cc.xyw(1, 1, 4));
		jTFUrl = addField(panel, cc, 3, "settings.GPSViewerSettingsTab.url", settings.getGpsviewerUrl());
		jTFTileProvider = addField(panel, cc, 5, "settings.GPSViewerSettingsTab.tileProvider", settings.getGpsviewerTileProvider());
		jTFTileProviderKey = addField(panel, cc, 7, "settings.GPSViewerSettingsTab.tileProviderKey", settings.getTileProviderKey());
		jCBOwnCache = new JCheckBox(local.getBundleStr("settings.GPSViewerSettingsTab.ownCache"), settings.isGpsviewerOwnCacheOn());
		// The listener reads jTFOwnCache only when the box is clicked, which is after the field is
		// created below; the cache path can be edited only while the box is ticked.
		jCBOwnCache.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				jTFOwnCache.setEnabled(jCBOwnCache.isSelected());
			}
		});
		panel.add(jCBOwnCache, cc.xy(2, 9));
		jTFOwnCache = new InputField(settings.getGpsviewerOwnCache());
		// Sets the starting enabled state to match the box, because the listener reacts only to
		// later clicks.
		jTFOwnCache.setEnabled(jCBOwnCache.isSelected());
		panel.add(jTFOwnCache, cc.xy(4, 9));
		jTFHomeLat = addField(panel, cc, 11, "settings.GPSViewerSettingsTab.homeLat", String.valueOf(settings.getGpsviewerHomeLat()));
		// The coordinates are shown through String.valueOf; saveSettings still parses them and
		// keeps the old position if parsing fails.
		jTFHomeLat.setValidation(InputField.NEG_DOUBLE);
		jTFHomeLon = addField(panel, cc, 13, "settings.GPSViewerSettingsTab.homeLon", String.valueOf(settings.getGpsviewerHomeLon()));
		jTFHomeLon.setValidation(InputField.NEG_DOUBLE);

		// track
		panel.add(DefaultComponentFactory.getInstance().createSeparator(
				UIUtils.createSeparatorLabel(local.getBundleStr("settings.GPSViewerSettingsTab.track"))), cc.xyw(1, 15, 4));
		panel.add(new JLabel(local.getBundleStr("settings.GPSViewerSettingsTab.lineWidth")), cc.xy(2, 17));
		// The spinner steps by 1 from 1 to 20. A stored width outside that range makes the
		// SpinnerNumberModel constructor throw IllegalArgumentException.
		jSLineWidth = new JSpinner(new SpinnerNumberModel(settings.getGpsviewerLineWidth(), 1, 20, 1));
		panel.add(jSLineWidth, cc.xy(4, 17, "left, center"));
		// Index 0 is the line colour, 1 the track point colour and 2 the overlay colour;
		// colorKeys, createColorButton and saveSettings all depend on this order.
		colors = new Color[] {settings.getGpsviewerLineColor(), settings.getGpsviewerTrackPtColor(),
				settings.getGpsviewerOverlayColor()};
		String[] colorKeys = {"settings.GPSViewer.trackColor", "settings.GPSViewerSettingsTab.pointColor",
				"settings.GPSViewerSettingsTab.overlayColor"};
		JPanel colorPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 0));
		for (int i = 0; i < colors.length; i++) {
			colorPanel.add(createColorButton(i, local.getBundleStr(colorKeys[i])));
		}
		panel.add(colorPanel, cc.xyw(2, 19, 3));

		// overlays: pairs of name and path
		panel.add(DefaultComponentFactory.getInstance().createSeparator(
				UIUtils.createSeparatorLabel(local.getBundleStr("settings.GPSViewerSettingsTab.overlays"))), cc.xyw(1, 21, 4));
		overlayModel = new DefaultTableModel(local.getBundleStr("settings.GPSViewerSettingsTab.overlayColumns").split(";"), 0);
		// The stored text alternates name and path, so "A;a.gpx;B;b.gpx" gives two rows. Because
		// the loop requires i + 1 < length, a final name without a path is dropped, and an empty
		// string, which splits into one empty element, gives no rows.
		String[] ovl = settings.getGpsOverlays().split(";");
		for (int i = 0; i + 1 < ovl.length; i += 2) {
			overlayModel.addRow(new Object[] {ovl[i], ovl[i + 1]});
		}
		overlayTable = new JTable(overlayModel);
		overlayTable.getTableHeader().setReorderingAllowed(false);
		// The table is 300 pixels wide and tall enough for about four rows; further rows scroll.
		overlayTable.setPreferredScrollableViewportSize(new Dimension(300, 4 * overlayTable.getRowHeight()));
		panel.add(new JScrollPane(overlayTable), cc.xyw(2, 23, 3));
		// The bundle text holds the add and remove labels separated by a semicolon, and it needs
		// at least two parts for bts[1].
		String[] bts = local.getBundleStr("settings.GPSViewerSettingsTab.overlayOptions").split(";");
		JButton addBt = new JButton(bts[0], local.getImageIcon("new-file-small"));
		addBt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				addOverlay();
			}
		});
		JButton removeBt = new JButton(bts[1], local.getImageIcon("delete-file-small"));
		removeBt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Commits any open cell edit before removing rows, so the editor is not left on a
				// row that shifts.
				stopEditing();
				int[] rows = overlayTable.getSelectedRows();
				// Removes rows from the highest selected index down, because each removal moves
				// later rows up. With rows 1 and 3 selected, removing 3 and then 1 deletes both,
				// while removing 1 first would make the second call delete the old row 4.
				for (int i = rows.length - 1; i >= 0; i--) {
					overlayModel.removeRow(rows[i]);
				}
			}
		});
		JPanel btPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
		btPanel.add(addBt);
		btPanel.add(removeBt);
		panel.add(btPanel, cc.xyw(2, 25, 3));

		// elevation and GeoNames
		panel.add(DefaultComponentFactory.getInstance().createSeparator(
				UIUtils.createSeparatorLabel(local.getBundleStr("settings.GPSViewerSettingsTab.elevation"))), cc.xyw(1, 27, 4));
		panel.add(new JLabel(local.getBundleStr("settings.GPSViewerSettingsTab.eleType")), cc.xy(2, 29));
		// The choices come from a comma-separated bundle string. Because the box is editable, a
		// stored type that is not in the list can still be selected and shown.
		jCBEleType = new JComboBox<String>(local.getBundleStr("gps.elevationTypes").split(","));
		jCBEleType.setEditable(true);
		jCBEleType.setSelectedItem(settings.getGpsEleType());
		panel.add(jCBEleType, cc.xy(4, 29));
		// The GIS server is read here, and written in saveSettings, through static Settings
		// methods, unlike the other values.
		jTFGisServer = addField(panel, cc, 31, "settings.GPSViewerSettingsTab.gisServer", Settings.getGpsgisserver());
		jTFGeoUser = addField(panel, cc, 33, "settings.GPSViewerSettingsTab.geoUser", settings.getGpsgeouser());

		// The form is placed in a borderless scroll pane so that every row can be reached in a
		// small dialog.
		JPanel tab = new JPanel(new BorderLayout());
		JScrollPane sp = new JScrollPane(panel);
		sp.setBorder(null);
		tab.add(sp);
		return tab;
	}

	/**
	 * Adds a label and an input field in the given row.
	 */
	private InputField addField(JPanel panel, CellConstraints cc, int row, String labelKey, String value) {
		panel.add(new JLabel(local.getBundleStr(labelKey)), cc.xy(2, row));
		InputField field = new InputField(value);
		panel.add(field, cc.xy(4, row));
		return field;
	}

	/**
	 * @return a radio button showing the colour no; a click lets the user choose another one.
	 */
	private JRadioButton createColorButton(final int no, String label) {
		// The square starts with colors[no]; the listener updates the array entry and the square
		// together, so they stay the same.
		final ColoredSquare square = new ColoredSquare(colors[no]);
		final JRadioButton button = UIUtils.createRadioButton(" " + label, square, false);
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// showDialog returns null when cancelled, and the old colour is kept in that case.
				Color col = JColorChooser.showDialog(button, local.getBundleStr("settings.ColorSettingsTab.selectColor"), colors[no]);
				if (col != null) {
					colors[no] = col;
					square.setColor(col);
				}
				// The button only opens the chooser, so it is cleared again and never stays shown
				// as selected.
				button.setSelected(false);
				button.updateUI(); // force repaint of the colored square
			}
		});
		return button;
	}

	/**
	 * Lets the user choose an overlay file and adds it, named by the file, to the table.
	 */
	private void addOverlay() {
		// The chooser starts in the data directory; if the dialog is cancelled, nothing is added.
		JFileChooser chooser = new JFileChooser(settings.getDataDirectory());
		if (chooser.showOpenDialog(overlayTable) == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();
			String name = file.getName();
			// Uses the file name without its last extension: "route.v2.gpx" becomes "route.v2",
			// and ".hidden" is kept whole because its dot is at index 0.
			if (name.lastIndexOf('.') > 0) {
				name = name.substring(0, name.lastIndexOf('.'));
			}
			overlayModel.addRow(new Object[] {name, file.getPath()});
		}
	}

	/**
	 * Commits a pending cell edit so the model holds what the user typed; both row removal and
	 * saveSettings call this first.
	 */
	private void stopEditing() {
		if (overlayTable.isEditing()) {
			overlayTable.getCellEditor().stopCellEditing();
		}
	}

	/**
	 * Saves all settings from the components
	 */
	@Override
	public void saveSettings() {
		settings.setGpsviewerUrl(jTFUrl.getText().trim());
		settings.setGpsviewerTileProvider(jTFTileProvider.getText().trim());
		settings.setGpsviewerTileProviderKey(jTFTileProviderKey.getText().trim());
		settings.setGpsviewerOwnCacheOn(jCBOwnCache.isSelected());
		settings.setGpsviewerOwnCache(jTFOwnCache.getText().trim());
		// Both coordinates share one try block. If the latitude fails, neither is set; if only the
		// longitude fails, the new latitude has already been stored.
		try {
			settings.setGpsviewerHomeLat(Double.parseDouble(jTFHomeLat.getText()));
			settings.setGpsviewerHomeLon(Double.parseDouble(jTFHomeLon.getText()));
		} catch (NumberFormatException e) {
			logger.warning("Home position not changed: " + e.getMessage());
		}
		// The spinner model was built from int values, so its value is an Integer.
		settings.setGpsviewerLineWidth(((Integer) jSLineWidth.getValue()).intValue());
		settings.setGpsviewerLineColor(colors[0]);
		settings.setGpsviewerTrackPtColor(colors[1]);
		settings.setGpsviewerOverlayColor(colors[2]);
		settings.setGpsEleType(jCBEleType.getSelectedItem().toString().trim());
		Settings.setGpsgisserver(jTFGisServer.getText().trim());
		settings.setGpsgeouser(jTFGeoUser.getText().trim());

		// Must run before the rows are read, or a cell still being edited would be saved with its
		// old value.
		stopEditing();
		StringBuilder overlays = new StringBuilder();
		for (int i = 0; i < overlayModel.getRowCount(); i++) {
			// Writes the pairs in the format read above: rows (A, a.gpx) and (B, b.gpx) give
			// "A;a.gpx;B;b.gpx", and an empty table gives an empty string.
			overlays.append(i == 0 ? "" : ";").append(overlayModel.getValueAt(i, 0)).append(";").append(overlayModel.getValueAt(i, 1));
		}
		settings.setGpsOverlays(overlays.toString()); // also saves the settings
		// Runs after every setter above, so all the new values are in place before the GPS viewer
		// settings are stored.
		settings.saveGPSViewer();
	}

	@Override
	public Icon getIcon() {
		// With null returned, the tab has no icon.
		return null;
	}

	@Override
	public String getTitle() {
		return local.getBundleStr("settings.GPSViewerSettingsTab.title");
	}

	@Override
	public Hashtable<String, String> getChangeLog() {
		// With null returned, the tab reports no change log.
		return null;
	}
}
