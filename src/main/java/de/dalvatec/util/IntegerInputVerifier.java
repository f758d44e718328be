/*
 * Checks that a Swing text field holds a parseable int; on failure it beeps, shows a modal dialog
 * offering to restore the field's initial value, and returns false so focus stays in the field.
 * Because verify stores the field that userSaysRevert then reads, verify must run first.
 */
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
 * Input verifier that accepts only integer values<br>
 * and offers to revert invalid input to the initial value.
 *
 */
public class IntegerInputVerifier extends InputVerifier {
    // BXP setting class
    private static Settings settings;
    /**
     * Static, so every instance shares it, and each constructor overwrites it.
     */
    private static Localizer local;

    JTextField textField;
    String initValue;

    public IntegerInputVerifier(Settings bxpset, int currentValue){
        settings = bxpset;
        local = Settings.getLocal();
        // The starting value is kept as text, for example 42 becomes "42", ready to be put back by
        // setText.
        this.initValue = String.valueOf(currentValue);
    }

	@Override
	public boolean verify(JComponent comp) {
        boolean returnValue;
        textField = (JTextField) comp;
        try {
            // Empty text, "12a" or a value beyond the int range such as "2147483648" throws.
            Integer.parseInt(textField.getText());
            returnValue = true;
        } catch (NumberFormatException e) {
            Toolkit.getDefaultToolkit().beep();
            // Detached while the dialog is open so that focus moving to the dialog does not verify
            // this field again.
            comp.setInputVerifier(null);
            if (userSaysRevert ()){
            }
            comp.setInputVerifier(this);
            // False even after a revert, so focus stays in the field.
            returnValue = false;
        }
        return returnValue;
    }

	protected boolean userSaysRevert () {
        this.textField.selectAll ();
        
        // The bundle string must yield at least two entries, since options[1] is the default
        // choice.
        Object[] options = local.getBundleStr("errorInvalidInputOptions").split(";");

        Window windowAncestor = SwingUtilities.getWindowAncestor (textField);
        String strEasyMsg = local.getBundleStr("errorInvalidInputEasyMsg");
        String strTitle = local.getBundleStr("Title") + " " + Settings.getBxpVersion().toString() +
                            " - " + local.getBundleStr("errorInvalidInputTitle");
        // Returns the index of the chosen option, or -1 if the dialog is closed, which leaves the
        // text unchanged.
        int answer = JOptionPane.showOptionDialog (windowAncestor,
                                                   strEasyMsg,
                                                   strTitle,
                                                   JOptionPane.YES_NO_OPTION,
                                                   JOptionPane.ERROR_MESSAGE,
                                                   null,
                                                   options,
                                                   options[1]);
        // second option reverts to the initial value
        if (answer == 1) {
            this.textField.setText (this.initValue);
            return true;
        }
        return false;
    }
}
