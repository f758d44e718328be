/*
 * Builds the settings-dialog tab that shows and edits the HTTP proxy options held by a Settings
 * object, and writes them back. createSettingsPanel creates the widgets, loads the current values
 * from Settings and sets which widgets are enabled; both checkboxes share one listener that
 * re-runs updateEnabled. saveSettings copies widget values into Settings, persists them, then
 * applies them through Utils.updateProxySettings. saveSettings and updateEnabled read the
 * component fields, so createSettingsPanel must run first.
 */
package de.dalvatec.setting;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.resource.Localizer;
import de.dalvatec.ui.InputField;
import de.dalvatec.ui.UIUtils;
import de.dalvatec.util.Utils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Tab for the settings dialog to configure the http proxy
 */
public class ProxySettingsTab implements SettingsTab {
	/**
	 * Static but assigned in the constructor, so every instance uses the Settings and Localizer
	 * from the most recent construction.
	 */
	private static Localizer local;
	private static Settings settings;

	private JCheckBox jCBuseProxy;
	private JCheckBox jCBAuthentifyAtProxy;
	private InputField jTFHost;
	private InputField jTFPort;
	private InputField jTFUser;
	private JPasswordField jPFPassword;

	private JLabel jLHost;
	private JLabel jLPort;
	private JLabel jLUser;
	private JLabel jLPassword;
	
    public ProxySettingsTab(Settings settings) {
    	this.settings = settings;
        local = Settings.getLocal();
    }
    
    /**
     * Initializes and fills the settings panel with all its components
     *
     * @return filled JPanel
     */
    @Override
    public JPanel createSettingsPanel(){
        // Column 1 is an outer 5dlu indent and column 2 a further 10dlu indent, so the use-proxy
        // checkbox (column 2) sits left of the host/port row (columns 3–9). Host label, host
        // field, port label and port field take odd columns 3, 5, 7 and 9, with 3dlu gaps between
        // them. Column 10 absorbs extra width. Odd rows hold components and even rows are spacing.
        final FormLayout layout = new FormLayout(
                "5dlu, 10dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, fill:pref:grow",//Spalten
                "pref, 5dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref");
        final ActionListener updateEnabledListener = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                updateEnabled();
            }
        };
        final CellConstraints cc = new CellConstraints();
        final JPanel panel = new JPanel(layout);

        panel.setBorder(Borders.DIALOG_BORDER);
        panel.add(DefaultComponentFactory.getInstance().createSeparator(
        		UIUtils.createSeparatorLabel(local.getBundleStr("settings.ProxySettingsTab.httpProxy"))), cc.xyw(1, 1, 10));

        this.jCBuseProxy = new JCheckBox(local.getBundleStr("settings.ProxySettingsTab.useHttpProxy"));
        this.jCBuseProxy.addActionListener(updateEnabledListener);
        // Spans columns 2 through 7, from the inner indent to the port label.
        panel.add(this.jCBuseProxy, cc.xyw(2, 3, 6));

        this.jLHost = new JLabel(local.getBundleStr("settings.ProxySettingsTab.host"));
        panel.add(this.jLHost, cc.xyw(3, 5, 1));
        this.jTFHost = new InputField(20);
        panel.add(this.jTFHost, cc.xy(5, 5));

        this.jLPort = new JLabel(local.getBundleStr("settings.ProxySettingsTab.port"));
        panel.add(this.jLPort, cc.xy(7, 5));
        this.jTFPort = new InputField(4);
        panel.add(this.jTFPort, cc.xy(9, 5));

        this.jCBAuthentifyAtProxy = new JCheckBox(local.getBundleStr("settings.ProxySettingsTab.authentifyAtProxy"));
        this.jCBAuthentifyAtProxy.addActionListener(updateEnabledListener);
        panel.add(this.jCBAuthentifyAtProxy, cc.xyw(3, 7, 5));

        // A nested panel with its own 10dlu indent, so user and password sit one step deeper than
        // the authentication checkbox above them.
        final JPanel authentifyPanel = new JPanel(new FormLayout(
                "10dlu, pref, 3dlu, fill:pref:grow",//Spalten
                "pref, 3dlu, pref"));
        this.jLUser = new JLabel(local.getBundleStr("settings.ProxySettingsTab.user"));
        authentifyPanel.add(this.jLUser, cc.xy(2, 1));
        this.jTFUser = new InputField(10);
        authentifyPanel.add(this.jTFUser, cc.xy(4, 1));

        this.jLPassword = new JLabel(local.getBundleStr("settings.ProxySettingsTab.password"));
        authentifyPanel.add(this.jLPassword, cc.xy(2, 3));
        this.jPFPassword = new JPasswordField(10);
        authentifyPanel.add(this.jPFPassword, cc.xy(4, 3));

        // Spans columns 3 through 9, aligning the nested panel with the host/port row.
        panel.add(authentifyPanel, cc.xyw(3, 9, 7));

        // Values are loaded only after every component exists. Programmatic setSelected fires no
        // ActionEvent, so updateEnabled is called explicitly afterwards to match the loaded state.
        this.jCBuseProxy.setSelected(this.settings.isHttpProxyUseProxy());
        this.jTFHost.setText(this.settings.getHttpProxyHost());
        this.jTFPort.setText(this.settings.getHttpProxyPort());
        this.jCBAuthentifyAtProxy.setSelected(this.settings.isHttpProxyAuthentifyAtProxy());
        this.jTFUser.setText(this.settings.getHttpProxyUser());
        this.jPFPassword.setText(this.settings.getHttpProxyPassword());
        updateEnabled();

        return panel;
    }

    /**
     * Enables or disables components in the http proxy panel according to the selected options
     */
    private void updateEnabled() {
        // User and password need both boxes ticked. For example, useProxy true and authentify
        // false enables host and port but disables user and password. Disabling the authentication
        // checkbox leaves its selected state unchanged.
        boolean useProxy = this.jCBuseProxy.isSelected();
        boolean authentify = this.jCBAuthentifyAtProxy.isSelected();

        this.jLHost.setEnabled(useProxy);
        this.jTFHost.setEnabled(useProxy);
        this.jLPort.setEnabled(useProxy);
        this.jTFPort.setEnabled(useProxy);
        this.jCBAuthentifyAtProxy.setEnabled(useProxy);

        this.jLUser.setEnabled(useProxy && authentify);
        this.jTFUser.setEnabled(useProxy && authentify);
        this.jLPassword.setEnabled(useProxy && authentify);
        this.jPFPassword.setEnabled(useProxy && authentify);
    }

    /**
     * Saves all settings from the components
     */
    @Override
    public void saveSettings() {
        // Every field is stored whether or not it is enabled, so host, port and credentials keep
        // their text even when the proxy is off. The port is stored as entered text and is not
        // parsed here.
        this.settings.setHttpProxyUseProxy(this.jCBuseProxy.isSelected());
        this.settings.setHttpProxyHost(this.jTFHost.getText());
        this.settings.setHttpProxyPort(this.jTFPort.getText());
        this.settings.setHttpProxyAuthentifyAtProxy(this.jCBAuthentifyAtProxy.isSelected());
        this.settings.setHttpProxyUser(this.jTFUser.getText());
        // getPassword returns a char array, which is turned into a String for Settings.
        this.settings.setHttpProxyPassword(new String(this.jPFPassword.getPassword()));

        // Settings are persisted before Utils.updateProxySettings applies them.
        this.settings.saveSettings();
        
        // Apply the saved proxy settings
        Utils.updateProxySettings(this.settings);
    }
    
    @Override
    public Icon getIcon() {
        // This tab supplies no icon.
        return null;
    }

    @Override
    public String getTitle() {
        return local.getBundleStr("settings.ProxySettingsTab.title");
    }

    @Override
    public Hashtable<String, String> getChangeLog() {
        // This tab reports no change log.
        return null;
    }
}
