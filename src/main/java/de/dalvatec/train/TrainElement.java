/*
 * Lays out a panel with a titled border, the given label text and an empty text field; the border
 * title is a fixed string and does not depend on any argument.
 */
package de.dalvatec.train;

import de.dalvatec.ui.UIUtils;

import java.awt.BorderLayout;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class TrainElement extends JPanel {
	private static final long serialVersionUID = -6276087911280980340L;

	public TrainElement(String text) {
		setLayout(new BorderLayout());
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setBorder(UIUtils.createTitledEtchedBorder("Montag, 07.01.2006"));
		panel.add(new JLabel(text));
		panel.add(new JTextField());
		add(panel, BorderLayout.CENTER);
	}

}
