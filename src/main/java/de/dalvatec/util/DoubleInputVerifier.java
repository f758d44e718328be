package de.dalvatec.util;

import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;

import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Input verifier that accepts only decimal values (point or comma)<br>
 * and offers to revert invalid input to the initial value.
 *
 */
public class DoubleInputVerifier extends InputVerifier {
	private static Localizer local;

	JTextField textField;
	String initValue;

	public DoubleInputVerifier(double currentValue) {
		local = Settings.getLocal();
		this.initValue = String.valueOf(currentValue);
	}

	@Override
	public boolean verify(JComponent comp) {
		boolean returnValue;
		textField = (JTextField) comp;
		try {
			Double.parseDouble(textField.getText().replace(',', '.'));
			returnValue = true;
		} catch (NumberFormatException e) {
			Toolkit.getDefaultToolkit().beep();
			comp.setInputVerifier(null);
			returnValue = userSaysRevert();
			comp.setInputVerifier(this);
		}
		return returnValue;
	}

	/**
	 * Asks the user to edit the value again or to revert it.
	 * 
	 * @return true if the initial value was restored
	 */
	protected boolean userSaysRevert() {
		this.textField.selectAll();

		Object[] options = local.getBundleStr("errorInvalidInputOptions").split(";");

		Window windowAncestor = SwingUtilities.getWindowAncestor(textField);
		String strEasyMsg = local.getBundleStr("errorInvalidInputEasyMsg");
		String strTitle = local.getBundleStr("Title") + " " + Settings.getBxpVersion().toString() +
				" - " + local.getBundleStr("errorInvalidInputTitle");
		int answer = JOptionPane.showOptionDialog(windowAncestor,
				strEasyMsg,
				strTitle,
				JOptionPane.YES_NO_OPTION,
				JOptionPane.ERROR_MESSAGE,
				null,
				options,
				options[1]);
		// second option reverts to the initial value
		if (answer == 1) {
			this.textField.setText(this.initValue);
			return true;
		}
		return false;
	}
}
