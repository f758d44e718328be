package de.dalvatec.util;

import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;

import java.awt.Toolkit;

import javax.swing.DefaultCellEditor;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Table cell editor for integer values within a range.<br>
 * On invalid input the user may edit again or revert to the value before.
 * 
 */
public class IntegerCellEditor extends DefaultCellEditor {

	private static final long serialVersionUID = 5302637492618104852L;

	private Localizer local;
	private int min;
	private int max;
	private JTextField textField;

	/**
	 * @param settings BXP settings
	 * @param min smallest allowed value
	 * @param max largest allowed value
	 */
	public IntegerCellEditor(Settings settings, int min, int max) {
		super(new JTextField());
		this.local = Settings.getLocal();
		this.min = min;
		this.max = max;
		textField = (JTextField) getComponent();
		textField.setHorizontalAlignment(SwingConstants.RIGHT);
	}

	@Override
	public Object getCellEditorValue() {
		return Integer.valueOf(textField.getText().trim());
	}

	/**
	 * Stops editing only for an integer in the range; otherwise asks the user.
	 */
	@Override
	public boolean stopCellEditing() {
		try {
			int value = Integer.parseInt(textField.getText().trim());
			if (value >= min && value <= max) {
				return super.stopCellEditing();
			}
		} catch (NumberFormatException e) {
			// invalid input, ask the user below
		}
		Toolkit.getDefaultToolkit().beep();
		if (userSaysRevert()) {
			cancelCellEditing();
			return true;
		}
		return false;
	}

	/**
	 * Asks the user to edit the value again or to revert it.
	 * 
	 * @return true if the value shall be reverted
	 */
	private boolean userSaysRevert() {
		textField.selectAll();
		Object[] options = local.getBundleStr("errorInvalidInputOptions").split(";");
		String strTitle = local.getBundleStr("Title") + " " + Settings.getBxpVersion().toString()
				+ " - " + local.getBundleStr("errorInvalidInputTitle");
		int answer = JOptionPane.showOptionDialog(textField,
				local.getBundleStr("errorInvalidInputEasyMsg") + " (" + min + " - " + max + ")",
				strTitle, JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
				null, options, options[1]);
		// second option reverts to the value before
		return answer == 1;
	}
}
