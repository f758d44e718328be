package de.dalvatec.ui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * ComboBoxPanel is a component class for combo box settings
 * 
 */
public class ComboBoxPanel extends JPanel {

	private static final long serialVersionUID = 7903396393810866024L;

	private JLabel jLabel;
	private JComboBox jComboBox;
	
	/**
	 * Constructor
	 * 
	 * @param label
	 */
	public ComboBoxPanel(final String label, final Vector<?> values, final int preselect) {
		this(label, 60, values, preselect);
	}

	/**
	 * Constructor
	 * @param label the name of the combo box
	 * @param labelWidth width of the label 
	 * @param values vector of variables
	 * @param preselect value of the index to be preselected
	 */
	public ComboBoxPanel(final String label, final int labelWidth, final Vector<?> values, final int preselect) {
		this.setLayout(new FormLayout("right:max(" + String.valueOf(labelWidth) + "dlu;p), 3dlu, fill:default:grow", "pref"));
		final CellConstraints cc = new CellConstraints();
		this.jLabel = new JLabel(label);
		this.add(this.jLabel, cc.xy(1, 1));
		this.jComboBox = new JComboBox(values);
		this.jComboBox.setSelectedIndex(preselect);
		this.add(this.jComboBox, cc.xy(3, 1));
	}

	/**
	 * Set component enabled
	 */
	@Override
	public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);
		this.jLabel.setEnabled(enabled);
		this.jComboBox.setEnabled(enabled);
	}

	/**
	 * Return the selected index of the combo box
	 * 
	 * @return index
	 */
	public int getSelectedIndex() {
		return this.jComboBox.getSelectedIndex();
	}

	/**
	 * Set the selected index of the combo box
	 * 
	 * @param preselect value of the index to be preselected
	 */
	public void setSelectedIndex(final int preselect) {
		this.jComboBox.setSelectedIndex(preselect);
	}

	/**
	 * Set the combo box editable= <code>true</code> if the combo box should be editable, <code>false</code> else
	 */
	public void setEditable(final boolean b) {
		this.jComboBox.setEditable(b);
	}

	/**
	 * Get selected value of the combo box
	 * 
	 * @return selected value
	 */
	public String getSelectedValue() {
		return this.jComboBox.getSelectedItem().toString();
	}
}
