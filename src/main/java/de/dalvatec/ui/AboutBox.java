package de.dalvatec.ui;

import de.dalvatec.graphic.UIColors;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.util.CreateDumpInfo;
import de.dalvatec.util.ShowAutoscrollBox;
import de.dalvatec.util.ShowScrollBox;
import de.dalvatec.util.Utils;
import de.dalvatec.util.Version;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

/**
 * This class will be displayed when using Bike ????-Experience 
 */
public class AboutBox extends JFrame  implements  WindowClosingOnEsc {

	private static final long serialVersionUID = -3055353446703431663L;
	private Localizer local;
	private Settings settings;
	private String title;
	private String subTitle;
	private static Logger logger = Logger.getLogger(AboutBox.class.getName());

	/**
	 * Builds an AboutBox for AWT Components
	 * 
	 * @param comp the component
	 * @param subTitle the subTitle to display
	 * @param set the settings
	 */
	public AboutBox(Component comp, String subTitle, Settings set) {
		super();
		this.subTitle = subTitle;
		this.settings = set;
		// Must precede setup, because setup packs the frame and makes it displayable, after which
		// Swing refuses a decoration change.
		setUndecorated(true);
		setup();
	}

	/**
	 * Builds an AboutBox for Jdialogs
	 * 
	 * @param comp the component
	 * @param subTitle the subTitle to display
 	 * @param set the settings
	 */
	public AboutBox(JDialog comp, String subTitle, Settings set) {
		super();
		this.subTitle = subTitle;
		this.settings = set;
		setUndecorated(true);
		setup();
	}

	/**
	 * Builds an AboutBox for JFrame Components
	 * 
	 * @param comp the component
	 * @param subTitle the subTitle to display
	 * @param set the settings
	 */
	public AboutBox(JFrame comp, String subTitle, Settings set) {
		super();
		this.subTitle = subTitle;
		this.settings = set;
		setUndecorated(true);
		setup();
	}

	private void setup() {
		UIUtils.registerForClosing(this);
		
		local = Settings.getLocal();
		title = local.getBundleStr("Title");
		// Read here and used after pack to center the window.
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

		getContentPane().setBackground(UIColors.ColorGray86);
		getContentPane().setLayout(new BorderLayout());

		JPanel panelLeft = new JPanel(new BorderLayout());
		panelLeft.setBackground(UIColors.ColorGray86);
		JLabel gfx = new JLabel(new ImageIcon(local.getImageURL("bxp-about-logo")));
		panelLeft.add(gfx, BorderLayout.SOUTH);
		getContentPane().add(panelLeft, BorderLayout.WEST);
		
		// With no javax.swing.UIManager import, this resolves to the UIManager class of this
		// package.
		UIManager.setOpacity(this, settings.getOpacitySystem());

		JPanel panelRight = new JPanel();
		panelRight.setBackground(UIColors.ColorGray86);
		panelRight.setLayout(new BorderLayout());

		InputStream ins = local.getInputStream("helpfiles/" + local.getBundleStr("aboutFile"));
		StringBuffer buf = new StringBuffer();
		// On a read error the failure is printed and logged, and the placeholders below are
		// applied to whatever text was read, which may be empty.
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(ins));
			String inLine;
			while ((inLine = r.readLine()) != null)
				buf.append(inLine).append("\n");
			r.close();
		} catch (Exception e) {
			e.printStackTrace();
			String msg = e.getClass().getName() + ": " + e.getMessage();
			System.err.println(msg);
			logger.severe(msg);
		}

		// Only @title is replaced at every occurrence; each other placeholder is replaced at its
		// first occurrence only.
		String text = buf.toString().replaceAll("@title", title);
		text = text.replaceFirst("@version", Settings.getBxpVersion().toString());
		text = text.replaceFirst("@subTitle", subTitle);
		text = text.replaceFirst("@build", Settings.getBxpVersion().getBuildDate());
		text = text.replaceFirst("@java_version", System.getProperty("java.version"));
		text = text.replaceFirst("@platform", System.getProperty("os.name") + " " + System.getProperty("os.version"));
		text = text.replaceFirst("@system", System.getProperty("os.arch"));
		text = text.replaceFirst("@location", System.getProperty("user.country") + "," + System.getProperty("user.language"));
		text = text.replaceFirst("@copyright", Settings.getCopyright());

		panelRight.add(UIUtils.createHtmlHelpTextArea(text), BorderLayout.CENTER);

		// The semicolon-separated list needs at least five entries: 0 OK, 1 credits, 2 version, 3
		// license, 4 config. Buttons are added from index 4 down, so OK ends up rightmost in the
		// right-aligned row.
		String[] options = local.getBundleStr("noticeOptions").split(";");

		JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		btnPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 10));
		btnPanel.setBackground(UIColors.ColorGray86);

		JButton configBtn = new JButton(options[4]);
		configBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showConfig();
			}
		});
		btnPanel.add(configBtn);

		JButton licenseBtn = new JButton(options[3]);
		licenseBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showLicense();
			}
		});
		btnPanel.add(licenseBtn);

		JButton versionBtn = new JButton(options[2]);
		versionBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkVersion();
			}
		});
		btnPanel.add(versionBtn);

		JButton creditBtn = new JButton(options[1]);
		creditBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showCredits();
			}
		});
		btnPanel.add(creditBtn);

		// Blank label that widens the gap before the OK button.
		JLabel dummyBtn = new JLabel("          ");
		btnPanel.add(dummyBtn);

		JButton okBtn = new JButton(options[0]);
		okBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		// Enter activates OK and closes the window.
		getRootPane().setDefaultButton(okBtn);
		btnPanel.add(okBtn);

		panelRight.add(btnPanel, BorderLayout.SOUTH);

		JPanel panelContent = new JPanel();
		panelContent.setBackground(UIColors.ColorGray86);
		panelContent.setLayout(new BorderLayout());
		panelContent.add(new JLabel("  "), BorderLayout.WEST);
		panelContent.add(panelRight, BorderLayout.CENTER);
		EtchedBorder etchedBorder = (EtchedBorder) BorderFactory.createEtchedBorder();
		panelContent.setBorder(etchedBorder);

		getContentPane().add(panelContent, BorderLayout.CENTER);

		pack();
		// Centers the packed window: a 1920x1080 screen and a 600x400 window give position (660,
		// 340).
		setLocation((screen.width / 2) - (getWidth() / 2), (screen.height / 2) - (getHeight() / 2));
		
		setVisible(true);
	}

	private void showConfig() {
		// Opens a scroll box with the plain-text dump that CreateDumpInfo builds from the
		// settings.
		new ShowScrollBox(title + " " + Settings.getBxpVersion().toString() + " - Configuration", "txt/plain", CreateDumpInfo.dumpInfo(settings));
	}

	private void showLicense() {
		String strURL = "helpfiles/" + local.getBundleStr("licensefile");
		URL url = local.getURL(strURL);
		ImageIcon logo = new ImageIcon(local.getImageURL("bxp-start-logo"));
		new ShowAutoscrollBox(title + " " + Settings.getBxpVersion().toString() + " - License", url, logo);
	}

	private void showCredits() {
		String strURL = "helpfiles/" + local.getBundleStr("creditsfile");
		URL url = local.getURL(strURL);
		ImageIcon logo = new ImageIcon(local.getImageURL("bxp-start-logo"));
		new ShowAutoscrollBox(title + " " + Settings.getBxpVersion().toString()  + " - Credits", url, logo);
	}

	private void checkVersion() {
		Version versionOnServer = Utils.getVersionOnServer(local.getBundleStr("version.File"));
		Version currentVersion = Settings.getBxpVersion();
		// If the server lookup returns the fixed Version(1,11), an error message is shown.
		// Otherwise an older local version opens the new-version dialog and logs it, and an equal
		// or newer one shows the OK message.
		if (!versionOnServer.equals(new Version(1,11))) {
			if (currentVersion.compareTo(versionOnServer) < 0) {
				UIUtils.createNewVersionDialog(this, versionOnServer.toString());
				logger.info("New program version " + versionOnServer.toString() + " available.");
			} else {
				JOptionPane.showMessageDialog(this, local.getBundleStr("version.Ok"), title + " " + currentVersion.toString(),
											  JOptionPane.INFORMATION_MESSAGE);
			}
		} else {
			JOptionPane.showMessageDialog(this, local.getBundleStr("version.Err"), title + " " + currentVersion.toString(),
										  JOptionPane.ERROR_MESSAGE);
		}
	}
	
	public void close() {
		// Releases the frame's native resources; the window can be shown again only through a new
		// AboutBox.
		this.dispose();
	}

}
