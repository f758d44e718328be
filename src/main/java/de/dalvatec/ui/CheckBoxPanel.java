/*
 * Shows two labeled check boxes side by side as a two-way choice. The constructor selects one box
 * from initSelect, and the listeners keep one box selected by setting the other whenever either is
 * clicked, so getSelected reports 0 or 1.
 */
package de.dalvatec.ui;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class CheckBoxPanel extends JPanel {

	private static final long serialVersionUID = 2974433287999458962L;

	private JCheckBox checkBox1;
	private JCheckBox checkBox2;

	/**
	 * Constructor
	 */
	public CheckBoxPanel(final String[] label, final int initSelect) {
		this.setLayout(new GridLayout(1, 2));

		this.checkBox1 = new JCheckBox(label[0]);
		this.checkBox2 = new JCheckBox(label[1]);
		// Any initSelect other than 0, negative values included, selects the second box; label
		// must hold at least two entries.
		if (initSelect == 0) {
			this.checkBox1.setSelected(true);
		} else {
			this.checkBox2.setSelected(true);
		}

		this.checkBox1.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent event) {
				// Clicking the already selected box clears it, so the partner is selected instead;
				// setSelected fires no ActionEvent, so the two listeners never call each other
				// back.
				if (CheckBoxPanel.this.checkBox1.isSelected()) {
					CheckBoxPanel.this.checkBox2.setSelected(false);
				} else {
					CheckBoxPanel.this.checkBox2.setSelected(true);
				}
			}
		});

		this.checkBox2.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent event) {
				if (CheckBoxPanel.this.checkBox2.isSelected()) {
					CheckBoxPanel.this.checkBox1.setSelected(false);
				} else {
					CheckBoxPanel.this.checkBox1.setSelected(true);
				}
			}
		});

		this.add(this.checkBox1);
		this.add(this.checkBox2);
	}

	/* (non-Javadoc)
	 * @see java.awt.Component#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(final boolean enabled) {
		// Forwarded to both boxes because disabling the panel alone leaves its children enabled.
		super.setEnabled(enabled);
		this.checkBox1.setEnabled(enabled);
		this.checkBox2.setEnabled(enabled);
	}

	/**
	 * Returns currently selected index
	 */
	public int getSelected() {
		// The second box counts as chosen whenever the first is not checked.
		return (this.checkBox1.isSelected() ? 0 : 1);
	}
}
