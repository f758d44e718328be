/*
 * Builds the start panel, where three image buttons call actions on the shared bXp object: open
 * the settings, open a file, or switch to a tab and create a new entry for the current date. Each
 * button paints a small tool icon centred over a shared background icon, which has a rollover
 * variant. A FormLayout grid places the buttons, their labels and a footer holding the logo and
 * the version text. paintComponent covers the whole panel with a gray gradient, and a left-button
 * double click on the panel runs a check action.
 */
package de.dalvatec.core;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.setting.Settings;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

public class Welcome extends BxpPanel {

	private static final long serialVersionUID = -7658710244020504809L;

	public Welcome(String version, Settings argSettings) {
		super("Welcome", argSettings);
		this.create(version);
	}

	private void create(String version) {

		// Logo
		String logo1 = "/de/dalvatec/resources/bxpShadow.png";
		String logo2 = "/de/dalvatec/resources/xt002.png";
		String logo3 = "/de/dalvatec/resources/xt003.png";
		// The logo's resource URL is put inside an img tag, so the JLabel shows the image through
		// Swing's HTML rendering. If the resource is absent, getResource returns null and toString
		// throws here.
		String html = "<html><body><img src='" + this.getClass().getResource(logo1).toString()
						+ "' hspace=0 vspace=0></body></html>";

		final String messageDalvaTec = " DalvaTec ";
		final JLabel welcomeMessage = new JLabel(messageDalvaTec + version);

		welcomeMessage.setFont(new Font(welcomeMessage.getFont().getFontName(), Font.BOLD, 24));
		welcomeMessage.setForeground(Color.white);

		Action action1 = new AbstractAction() {

			private static final long serialVersionUID = -1858180244020184809L;

			public void actionPerformed(ActionEvent e) {
				bXp.settingsAction();
			}
		};

		Action action2 = new AbstractAction() {

			private static final long serialVersionUID = -7658180244020184809L;

			public void actionPerformed(ActionEvent e) {
				bXp.callOpenAction();
			}
		};

		Action action3 = new AbstractAction() {

			private static final long serialVersionUID = -7651880244020184809L;

			public void actionPerformed(ActionEvent e) {
				// Calendar.getInstance() gives the current date and time in the default time zone;
				// this becomes the date of the new entry.
				Calendar actDate = Calendar.getInstance();
				bXp.activateTab("tab2Label");
				bXp.newEntry(actDate);
			}
		};

		// All three buttons share these two icons as background and rollover image; only the
		// overlaid tool icon differs.
		ImageIcon buttonIcon = new ImageIcon(getClass().getResource(logo2));
		ImageIcon buttonRolloverIcon = new ImageIcon(getClass().getResource(logo3));

		// Structure
		// initial offset: 10dlu
		// rows: fixed plus 1 growing
		// table divider 1dlu
		// columns in group fixed with distance 10dlu
		setLayout(new FormLayout(
				"10dlu, 60dlu, 80dlu, 10dlu, 80dlu, 10dlu, 80dlu, 10dlu, fill:default:grow",
				"10dlu, 11dlu, 1dlu, 80dlu, 1dlu, 80dlu, 1dlu, 80dlu, fill:default:grow, pref, 1dlu"));

		JRadioButton actionButton1 = new WelcomeButton(new ImageIcon(this.local.getDynToolImageURL("optionsImage")),
				buttonIcon,
				buttonRolloverIcon, action1);
		JRadioButton actionButton2 = new WelcomeButton(new ImageIcon(this.local.getDynToolImageURL("openImage")),
				buttonIcon,
				buttonRolloverIcon, action2);
		JRadioButton actionButton3 = new WelcomeButton(new ImageIcon(this.local.getDynToolImageURL("tab2Image")),
				buttonIcon,
				buttonRolloverIcon, action3);

		JLabel label1 = new JLabel(this.local.getBundleStr("optionsLabel"));
		JLabel label2 = new JLabel(this.local.getBundleStr("openLabel"));
		JLabel label3 = new JLabel(this.local.getBundleStr("tableNew"));

		label1.setFont(new Font(welcomeMessage.getFont().getFontName(), Font.BOLD, 20));
		label1.setForeground(Color.black);

		label2.setFont(new Font(welcomeMessage.getFont().getFontName(), Font.BOLD, 20));
		label2.setForeground(Color.black);

		label3.setFont(new Font(welcomeMessage.getFont().getFontName(), Font.BOLD, 20));
		label3.setForeground(Color.black);

		// Button n sits at column 1+2n and row 2+2n, so the buttons form a diagonal staircase.
		// Each label starts one column to its right: label 1 spans columns 4 to 7, label 2 spans 6
		// to 9, and label 3 spans 8 to 9.
		CellConstraints cc = new CellConstraints();
		add(actionButton1, cc.xy(3, 4));
		add(label1, cc.xyw(4, 4, 4));

		add(actionButton2, cc.xy(5, 6));
		add(label2, cc.xyw(6, 6, 4));

		add(actionButton3, cc.xy(7, 8));
		add(label3, cc.xyw(8, 8, 2));

		// footer
		add(new JLabel(html), cc.xy(2, 10));
		add(welcomeMessage, cc.xyw(3, 10, 4));

		addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				// nothing
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				// nothing
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				// The value 16 is InputEvent.BUTTON1_MASK, so the check action runs only for a
				// left-button click with no modifier keys held and a click count above one.
				if ((e.getModifiers() == 16) && (e.getClickCount() > 1)) {
					bXp.callCheckAction();
				}
			}

		});
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;
		// The previous paint is restored afterwards, so later drawing with this Graphics does not
		// inherit the gradient.
		Paint oldMode = g2.getPaint();
		GradientPaint grad = new GradientPaint(0, 0, Color.darkGray, getWidth(), getHeight(), Color.gray);
		g2.setPaint(grad);
		g2.fillRect(0, 0, getWidth(), getHeight());
		g2.setPaint(oldMode);
	}

	public class WelcomeButton extends JRadioButton {

		private static final long serialVersionUID = -7658180244020504809L;

		ImageIcon icon;

		public WelcomeButton(ImageIcon icon, ImageIcon buttonIcon, ImageIcon buttonRolloverIcon, Action action) {
			// The base icon goes to the superclass. The Action is added only as a listener, so its
			// name and icon are not applied to the button.
			super(buttonIcon);
			this.icon = icon;
			setRolloverIcon(buttonRolloverIcon);
			addActionListener(action);
		}

		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			// The overlay is centred on the base icon with a 2 pixel shift to the right. For
			// example, a 64-wide base and a 32-wide overlay give x = 32 - 16 + 2 = 18. The y
			// offset subtracts half the overlay's width from the base's vertical centre.
			g.drawImage(icon.getImage(),
					(getIcon().getIconWidth() / 2) - (icon.getIconWidth() / 2) + 2,
					(getIcon().getIconHeight() / 2) - (icon.getIconWidth() / 2),
					null);
		}

	}
}
