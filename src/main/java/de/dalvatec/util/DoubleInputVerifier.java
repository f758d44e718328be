package de.dalvatec.util;

import de.dalvatec.core.DalvaTec;

import java.awt.Toolkit;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Input verifier that accepts only decimal values (point or comma)<br>
 * and offers to revert invalid input to the initial value.
 *
 */
public class DoubleInputVerifier extends IntegerInputVerifier {

	public DoubleInputVerifier(double currentValue) {
		super(DalvaTec.getSettings(), 0);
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
}
