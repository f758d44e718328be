/*
 * Builds the settings tab where the user picks a cycle computer model, a serial port and two
 * numeric thresholds, and writes those choices back into the shared Settings object.
 * createSettingsPanel fills the device list, port list and spinners from the current settings and
 * keeps them in fields. saveSettings reads those same fields, so it only works after the panel has
 * been built. The device combo box holds plain Integer positions, and the inner renderer turns
 * each position into an icon and a label from the parallel images and deviceStrings arrays.
 * Localizer and Settings sit in static fields, so each new tab replaces them for all instances.
 */
package de.dalvatec.setting;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.device.CCDevice;
import de.dalvatec.device.CCDeviceManager;
import de.dalvatec.resource.Localizer;
import de.dalvatec.ui.SpinnerPanel;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.util.Utils;

import java.awt.Component;
import java.awt.Dimension;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/**
 * Settings-TAB for cycle computer settings
 * 
 */
public class DeviceSettingsTab implements SettingsTab
{
	/* language localization */
	private static Localizer local;

	/* holds all settings */
	private static Settings settings;

	// UI elements
	private JComboBox devices;
	private JComboBox comPort;

	/**
	 * Parallel to deviceStrings: entry i is the icon for the device labelled deviceStrings[i], or
	 * null when no "<key>.gif" resource was found.
	 */
	protected ImageIcon[] images;
	protected String[] deviceStrings;

	// spinner
	private SpinnerPanel altThreshold;
	private SpinnerPanel distThreshold;

	/**
	 * Assigns the static settings and localizer used by createImageIcon and the other methods, so
	 * a tab must be constructed before any of them run.
	 */
	public DeviceSettingsTab(Settings settings)
	{
		DeviceSettingsTab.settings = settings;
		local = Settings.getLocal();
	}

	@Override
	public JPanel createSettingsPanel()
	{
		JPanel mainPanel = new JPanel();
		// Four columns (margin, two growing fields, right gap) and seventeen rows: content sits on
		// the odd rows 1 to 17, with 3dlu gaps inside a section and 15dlu gaps between sections.
		mainPanel.setLayout(new FormLayout("5dlu, fill:50dlu:grow, fill:50dlu:grow, 10dlu", "pref, 3dlu, pref, 15dlu, pref, 3dlu, pref, 3dlu, pref, 15dlu, pref, 3dlu, pref, 15dlu, pref, 3dlu, pref"));
		mainPanel.setBorder(Borders.DIALOG_BORDER);

		CellConstraints cc = new CellConstraints();

		// device settings
		mainPanel.add(DefaultComponentFactory.getInstance().createSeparator(UIUtils.createSeparatorLabel(local.getBundleStr("settings.DeviceSettingsTab.device"))), cc.xyw(1, 1, 3));

		HashMap<String, CCDevice> ccDeviceList = CCDeviceManager.getCCDeviceList();
		// get device array string of devices
		deviceStrings = new String[ccDeviceList.size()];
		images = new ImageIcon[deviceStrings.length];
		// These positions, 0 to n-1, are the combo box items; the renderer maps each one back to a
		// label and an icon.
		Integer[] intArray = new Integer[deviceStrings.length];
		// add them to the list
		Iterator<String> it = ccDeviceList.keySet().iterator();
		int idx = 0;
		// Position of the currently saved device; it stays 0, the first entry, when no key equals
		// the saved name.
		int myidx = 0;
		while (it.hasNext())
		{
			// add
			String tmpKey = it.next();
			// The label has the form "key - manufacturer"; saveSettings later recovers the key by
			// cutting at the first space.
			deviceStrings[idx] = tmpKey + " - " + ccDeviceList.get(tmpKey).getCcDeviceManufacturer();
			intArray[idx] = new Integer(idx);
			images[idx] = createImageIcon(tmpKey + ".gif");
			if (settings.getCcDevName().equals(tmpKey))
				myidx = idx;
			// increment
			idx++;
		}

		ComboBoxRenderer renderer = new ComboBoxRenderer();
		renderer.setPreferredSize(new Dimension(26, 26));

		devices = new JComboBox(intArray);
		devices.setRenderer(renderer);
		devices.setSelectedIndex(myidx);
		mainPanel.add(devices, cc.xy(2, 3));

		// port settings
		mainPanel.add(DefaultComponentFactory.getInstance().createSeparator(UIUtils.createSeparatorLabel(local.getBundleStr("settings.DeviceSettingsTab.port"))),
				cc.xyw(1, 5, 3));

		mainPanel.add(UIUtils.createHelpTextArea(local.getBundleStr("settings.DeviceSettingsTab.portInfo")), cc.xyw(2, 7, 3));

		comPort = new JComboBox();
		Vector spNames = null;
		try
		{
			spNames = Utils.serialPorts();
		}
		catch (Exception e)
		{
			// No Comm API installed
			spNames = new Vector();
			spNames.add(local.getBundleStr("settings.DeviceSettingsTab.portNoCommAPI"));
		}

		String serialPortName;
		// Defaults to the first port listed; the loop below replaces it with any name that starts
		// with the saved port, and with several matches the last one wins.
		String preselectSerialPort = spNames.firstElement().toString();
		for (int i = 0; i < spNames.size(); i++)
		{
			serialPortName = spNames.get(i).toString();
			if (serialPortName.startsWith(settings.getCcDevSerialPort()))
			{
				preselectSerialPort = serialPortName;
			}
			comPort.addItem(serialPortName);
		}

		comPort.setSelectedItem(preselectSerialPort);
		mainPanel.add(comPort, cc.xy(2, 9));

		// altitude threshold settings
		mainPanel.add(DefaultComponentFactory.getInstance().createSeparator(UIUtils.createSeparatorLabel(local.getBundleStr("settings.DeviceSettingsTab.altThreshold"))),
				cc.xyw(1, 11, 3));

		// The spinner starts at the saved altitude threshold, with 0 and 9 passed as its bounds.
		altThreshold = new SpinnerPanel(local.getBundleStr("settings.DeviceSettingsTab.altThresholdLabel"), settings.getAltThreshold(), 0, 9, settings);
		JPanel altThresPanel = new JPanel(new FormLayout("pref", "pref"));
		altThresPanel.add(altThreshold, cc.xy(1, 1));
		mainPanel.add(altThresPanel, cc.xy(2, 13));

		// distance threshold settings
		mainPanel.add(DefaultComponentFactory.getInstance().createSeparator(UIUtils.createSeparatorLabel(local.getBundleStr("settings.DeviceSettingsTab.distThreshold"))),
				cc.xyw(1, 15, 3));

		distThreshold = new SpinnerPanel(local.getBundleStr("settings.DeviceSettingsTab.distThresholdLabel"), Settings.getDistThreshold(), 0, 9, settings);
		JPanel distThresPanel = new JPanel(new FormLayout("pref", "pref"));
		distThresPanel.add(distThreshold, cc.xy(1, 1));
		mainPanel.add(distThresPanel, cc.xy(2, 17));

		return mainPanel;
	}

	/**
	 * Returns an ImageIcon, or null if the path was invalid.
	 * 
	 * @param path
	 *          The URL path of the image
	 * @return The ImageIcon of the given image
	 */
	protected static ImageIcon createImageIcon(String path)
	{
		// Resolved through the localizer, so the lookup goes by a resource name such as "key.gif"
		// and not by a file path.
		URL imgURL = local.getURL(path);
		if (imgURL != null)
		{
			return new ImageIcon(imgURL);
		}
		else
		{
			System.err.println("Couldn't find file: " + path);
			return null;
		}
	}

	/**
	 * Save all changes made on this tab.
	 */
	@Override
	public void saveSettings()
	{
		// Depends on devices and deviceStrings set by createSettingsPanel; the selected position
		// indexes the same label array the renderer shows.
		String tmpCcDevName = deviceStrings[devices.getSelectedIndex()];
		// Keeps only the key, so a label "X100 - Maker" is stored as "X100".
		settings.setCcDevName(tmpCcDevName.substring(0, tmpCcDevName.indexOf(' ')));

		String tmpCcDevSerialPort = comPort.getSelectedItem().toString();
		// The two localized placeholder entries are not real ports, so they are saved as the
		// string "null" and are not cut down.
		if (tmpCcDevSerialPort.equals(local.getBundleStr("settings.DeviceSettingsTab.portNotfound")) | tmpCcDevSerialPort.equals(local.getBundleStr("settings.DeviceSettingsTab.portNoCommAPI")))
		{
			settings.setCcDevSerialPort("null");
		}
		else
		{
			// Stores the text before the first space of the shown entry, the prefix that
			// createSettingsPanel later matches with startsWith when preselecting.
			settings.setCcDevSerialPort(tmpCcDevSerialPort.substring(0, tmpCcDevSerialPort.indexOf(' ')));
		}

		settings.setAltThreshold(altThreshold.getValue());
		Settings.setDistThreshold(distThreshold.getValue());

		// Persists only after all four values have been copied into the settings object.
		settings.saveSettings();
	}

	@Override
	public Icon getIcon()
	{
		return null;
	}

	@Override
	public String getTitle()
	{
		return local.getBundleStr("settings.DeviceSettingsTab.title");
	}

	/**
	 * Class for a rendering image information in combo box
	 */
	class ComboBoxRenderer extends JLabel implements ListCellRenderer
	{
		private static final long serialVersionUID = 83206478423565279L;

		/**
		 * Opaque so that the background colours set for each cell are actually painted.
		 */
		public ComboBoxRenderer()
		{
			setOpaque(true);
			setHorizontalAlignment(LEFT);
			setVerticalAlignment(CENTER);
		}

		/*
		 * This method finds the image and text corresponding to the selected value and returns the label, set up to display the text and image.
		 */
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			// Get the selected index from the value.
			int selectedIndex = ((Integer) value).intValue();

			// One label instance is reused for every cell, so the list's selection or normal
			// colours must be set each time.
			if (isSelected)
			{
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			}
			else
			{
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			// Set the icon and text.
			ImageIcon icon = images[selectedIndex];
			// value is one of the Integer positions built in createSettingsPanel, so it indexes
			// both arrays directly.
			String dev = deviceStrings[selectedIndex];

			setIcon(icon);
			setText(dev);

			return this;
		}
	}

	/**
	 * Returns null and not an empty table, so callers get no change entries from this tab.
	 */
	@Override
	public Hashtable<String, String> getChangeLog()
	{
		//no changes
		return null;
	}
}
