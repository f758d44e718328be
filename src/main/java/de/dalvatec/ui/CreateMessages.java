package de.dalvatec.ui;

import de.dalvatec.resource.Localizer;
import de.dalvatec.resource.UIColors;
import de.dalvatec.setting.Settings;
import de.dalvatec.util.IntegerInputVerifier;
import de.dalvatec.util.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * 
 * This class provides methods to create dialogs with answer options for the user
 *         
 *
 */
public class CreateMessages {
	/**
	 * Possibilities to correct or cancel a deposit entry
	 * 
	 * @param parent {@code Component} the parent component
	 * @param settings {@code Settings} holding the user settings plus main data access
	 * @return {@code integer} the user decision : <ul><li>0, the dialog was cancelled or closed</li>
	 * <li> 1 and above, the position of the selected change option, counted from 1</li></ul>
	 * @throws Exception
	 */
	public static int createChangeDepEntryDialog(Component parent, Settings settings) throws Exception {
		// Stays 0 unless OK is pressed, so both cancelling and closing the window report 0.
		int retVal = 0;

		Localizer local = Settings.getLocal();

		Object[] message = new Object[2];
		message[0] = Utils.createLabel(local.getBundleStr("chgDepEntryMsg") + "   ", Color.black, 
				0, 11);

		// Change Options
		String[] listChgOptions = local.getBundleStr("chgDepEntryOptions").split(";");
		// One radio button per ";"-separated entry of the bundle text. The order of the entries
		// fixes the returned positions.
		JRadioButton[] rbChgOptions = new JRadioButton[listChgOptions.length];
		ButtonGroup groupChgOptions = new ButtonGroup();

		Box boxChgOptions = Box.createVerticalBox();
		boxChgOptions.add(Box.createVerticalGlue());

		for (int e = 0; e < listChgOptions.length; e++) {
			rbChgOptions[e] = new JRadioButton(listChgOptions[e]);
			groupChgOptions.add(rbChgOptions[e]);
			boxChgOptions.add(rbChgOptions[e]);
		}
		// Preselecting the first button keeps exactly one button of the group selected, so OK
		// never returns 0.
		rbChgOptions[0].setSelected(true);

		JPanel panel = new JPanel();
		panel.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("chgDepEntryPaneTitel"), TitledBorder.LEFT, 
				Color.black));
		// A 1x1 grid lets the option box fill the whole titled panel.
		panel.setLayout(new GridLayout(1, 1));
		panel.add(boxChgOptions);
		message[1] = panel;

		int ret = JOptionPane.showConfirmDialog(parent, message, 
				local.getBundleStr("Title") + " " + Settings.getBxpVersion().toString() + 
				" - " + local.getBundleStr("chgDepEntryTitle"), 
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

		// OK_OPTION and YES_OPTION share the value 0, so this test matches the OK button of the
		// OK_CANCEL dialog.
		if (ret == JOptionPane.YES_OPTION) {
			for (int e = 0; e < listChgOptions.length; e++) {
				if (rbChgOptions[e].isSelected()) {
					// Counted from 1 so that 0 stays free for cancel. Selecting the third option
					// returns 3.
					retVal = e + 1;
				}
			}
		} else {
			// Covers both CANCEL_OPTION and CLOSED_OPTION.
			retVal = 0;
		}

		return retVal;
	}			
	
	/**
	 * Dialog to accept or reject imported or merged data and continue with the previous data  
	 * 
	 * @param parent {@code Component} the parent component
	 * @param settings {@code Settings} holding the user settings plus main data access
	 * @return {@code integer} the user decision: <ul><li>0, the first option was chosen</li>
	 * <li> 10 plus the index of the selected mode, the second option was chosen</li>
	 * <li> 2, the third option was chosen or the dialog was closed</li></ul>
	 * 
	 */
	public static int createRepAppTourDialog(Component parent, Settings settings){
		Localizer local = Settings.getLocal();

		Object[] message = new Object[2];
		message[0] = Utils.createLabel(local.getBundleStr("repAppTourMessage"), Color.black, 
				0, 11);

		String[] listOptions = local.getBundleStr("repAppTourMode").split(";");
		JRadioButton[] rbOptions = new JRadioButton[listOptions.length];
		ButtonGroup groupOptions = new ButtonGroup();

		Box boxOptions = Box.createHorizontalBox();
		// Glue before and after the buttons centres the row horizontally.
		boxOptions.add(Box.createHorizontalGlue());

		for (int e = 0; e < listOptions.length; e++) {
			rbOptions[e] = new JRadioButton(listOptions[e]);
			groupOptions.add(rbOptions[e]);
			boxOptions.add(rbOptions[e]);
		}

		boxOptions.add(Box.createHorizontalGlue());
		rbOptions[0].setSelected(true);

		JPanel panel = new JPanel();
		panel.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("repAppTourModeTitle"), TitledBorder.LEFT, 
				Color.black));
		panel.setLayout(new GridLayout(1, 1));
		panel.add(boxOptions);
		message[1] = panel;

		String[] options = local.getBundleStr("repAppTourOptions").split(";");
		// With its own option buttons the dialog returns the index of the pressed button, or
		// CLOSED_OPTION (-1) when the window is closed.
		int ret = JOptionPane.showOptionDialog(parent, 
				message, local.getBundleStr("Title") + " " + Settings.getBxpVersion().toString() + 
				" - " + local.getBundleStr("repAppTourTitle"), JOptionPane.YES_NO_CANCEL_OPTION, 
				JOptionPane.QUESTION_MESSAGE, null, options, options[0]);

		// Closing the window counts as pressing the third button, so 2 is returned.
		if (ret == JOptionPane.CLOSED_OPTION){
			ret = JOptionPane.CANCEL_OPTION;
		}
		
		// NO_OPTION is 1, the index of the second button.
		if (ret == JOptionPane.NO_OPTION){
			for (int e = 0; e < listOptions.length; e++) {
				if (rbOptions[e].isSelected()) {
					// The offset of 10 keeps a mode apart from the plain results 0 and 2. The
					// second mode returns 11.
					ret = e + 10;
				}
			}			
		}

		return ret;
	}

	/**
	 * Dialog to accept or reject imported or merged data and continue with the previous data  
	 * 
	 * @param parent {@code Component} the parent component
	 * @param settings {@code Settings} holding the user settings plus main data access
	 * @return {@code integer} the user decision: <ul><li>1, the user decides to reject any 
	 * changes and to continue with the former data</li>
	 * <li> 10 plus one bit per selected dataset, the user decides to accept the changes</li></ul>
	 * 
	 */
	public static int createMergeTourDialog(Component parent, Settings settings){
		Localizer local = Settings.getLocal();

		Object[] message = new Object[2];
		message[0] = Utils.createLabel(local.getBundleStr("mergeTourMessage"), Color.black, 
				0, 11);

		String[] listOptions = local.getBundleStr("mergeTourDatasets").split(";");
		// Check boxes start unchecked, so accepting without ticking anything returns 10.
		JCheckBox[] cbOptions = new JCheckBox[listOptions.length];
		Box boxOptions = Box.createVerticalBox();
		boxOptions.add(Box.createVerticalGlue());

		for (int e = 0; e < listOptions.length; e++) {
			cbOptions[e] = new JCheckBox(listOptions[e]);
			boxOptions.add(cbOptions[e]);
		}

		boxOptions.add(Box.createVerticalGlue());

		JPanel panel = new JPanel();
		panel.setBorder(UIUtils.createTitledEtchedBorder(
						local.getBundleStr("mergeTourDatasetsTitle"), TitledBorder.LEFT, Color.black));
		panel.setLayout(new GridLayout(1, 1));
		panel.add(boxOptions);
		message[1] = panel;

		String[] options = local.getBundleStr("mergeTourOptions").split(";");
		int ret = JOptionPane.showOptionDialog(parent, 
				message, local.getBundleStr("Title") + " " + Settings.getBxpVersion().toString() + 
				" - " + local.getBundleStr("mergeTourTitle"), JOptionPane.YES_NO_OPTION, 
				JOptionPane.QUESTION_MESSAGE, null, options, options[0]);

		// Closing the window counts as rejecting and returns 1.
		if (ret == JOptionPane.CLOSED_OPTION){
			ret = JOptionPane.NO_OPTION;
		}
		
		if (ret == JOptionPane.YES_OPTION){
			// Base 10 plus one bit per ticked dataset. Ticking the first and third datasets gives
			// 10 + 1 + 4 = 15, and the bit mask is the result minus 10.
			ret = 10;
			for (int e = 0; e < listOptions.length; e++) {
				if (cbOptions[e].isSelected()) {
					ret = ret + (1 << e);
				}
			}			
		}

		return ret;
	}
	
	/**
	 * Information message
	 * 
	 * @param parent {@code Component} the parent component
	 * @param title {@code String} the title of the message
	 * @param msg {@code String} the message
	 */
	public static void createMessage(Component parent, String title, String msg){
		Object[] message = new Object[1];
		message[0] = Utils.createLabel(msg + "   ", Color.black, 0, 11);

		JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Error message
	 * 
	 * @param parent {@code Component} the parent component
	 * @param title {@code String} the title of the message
	 * @param msg {@code String} the message
	 */
	public static void createErrorMessage(Component parent, String title, String msg){
		Object[] message = new Object[1];
		message[0] = Utils.createLabel(msg + "   ", Color.black, 0, 11);

		JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
	}	
	
	/**
	 * Dialog to accept or correct an automatically generated target altitude
	 * 
	 * @param parent {@code Component} the parent component
	 * @param settings {@code Settings} holding the user settings plus main data access
	 * @param startAlt {@code integer} the start altitude
	 * @param endAlt {@code integer} the automatically generated target altitude
	 * @return {@code integer} the user decision: <ul><li>the entered altitude, the user confirms
	 * the dialog</li>
	 * <li> endAlt, the user cancels the dialog or the entered text is no number</li></ul>
	 * 
	 */
	public static int createTargetAltDialog(Component parent, Settings settings, int startAlt, int endAlt) {
		Localizer local = Settings.getLocal();

		Object[] message = new Object[3];
		// replaceFirst reads its second argument as regex replacement text. The decimal form of an
		// int holds only digits and a minus sign, so it needs no escaping.
		String tmpStr = local.getBundleStr("inputTargetAltMsg").replaceFirst("@start", String.valueOf(startAlt));
		tmpStr = tmpStr.replaceFirst("@end", String.valueOf(endAlt));
		message[0] = Utils.createLabel(tmpStr + "   ", Color.black, 0, 11);
		
		// The field is prefilled with endAlt, so confirming an untouched field returns endAlt.
		JTextField jtf = new JTextField(String.valueOf(endAlt));
		jtf.setColumns(15);
		jtf.setEditable(true);
		jtf.setBackground(UIColors.ColorEdit);
		jtf.setForeground(Color.black);
		jtf.setBorder(BorderFactory.createLoweredBevelBorder());
		// Whatever the verifier lets through, the parse below falls back to endAlt for any text
		// that is not an int.
		jtf.setInputVerifier(new IntegerInputVerifier(settings, startAlt));
		
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(Utils.createLabel(local.getBundleStr("inputTargetAltLabel"), Color.darkGray, 1, 11));
		panel.add(new JLabel(" "));
		panel.add(jtf);
		// This blank label reserves empty space to the right of the text field.
		panel.add(new JLabel("                  "));
		message[1] = panel;
		// Adds an empty line below the input row.
		message[2] = new JLabel(" ");

		String[] options = local.getBundleStr("inputTargetAltOptions").split(";");
		int ret = JOptionPane.showOptionDialog(parent, message, local.getBundleStr("Title") + " " + Settings.getBxpVersion().toString()
				+ " - " + local.getBundleStr("inputTargetAltTitle"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null,
				options, options[0]);

		// Only the first button (0) reads the entered text. Every other result, including closing
		// the window, returns endAlt.
		if (ret == JOptionPane.CLOSED_OPTION) {
			ret = JOptionPane.NO_OPTION;
		}

		int retAlt = endAlt;
		if (ret == JOptionPane.YES_OPTION) {
			try {
				// parseInt rejects blanks, decimals and values outside the int range. Each of
				// these cases returns endAlt.
				retAlt = Integer.parseInt(jtf.getText());
			} catch (NumberFormatException ex) {
				retAlt = endAlt;
			}
		}		
		
		return retAlt;
	}
	
	/**
	 * Creates the dialog for the confirmation message when the user wants to export a whole tour
	 * or a profile only
	 * 
	 * @param parent {@code Component} The parent component of the confirmation dialog
	 * @param settings {@code Settings} The user settings with the main data 
	 * @return {@code int}, the index of the chosen option, 2 if the dialog was closed
	 */
	public static int createDatOrProfilDialog(Component parent, Settings settings){
		Localizer local = Settings.getLocal();
	
		Object[] message = new Object[1];
		message[0] = Utils.createLabel(local.getBundleStr("confDatOrProfilMessage") + "   ", Color.black, 0, 11);
	
		String[] options = local.getBundleStr("confDatOrProfilOptions").split(";");
		int ret = JOptionPane.showOptionDialog(parent, message, local.getBundleStr("Title") + " " + Settings.getBxpVersion().toString() + 
				" - " + local.getBundleStr("confDatOrProfilTitle"), 
				JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
		
		// Closing the window counts as pressing the third button, so 2 is returned.
		if (ret == JOptionPane.CLOSED_OPTION){
			ret = JOptionPane.CANCEL_OPTION;
		}
		
		return ret;
	}

	/**
	 * Creates the confirmation dialog box when the user wants to create a new or save an existing tour
	 * 
	 * @param parent {@code Component} The parent component of the confirmation dialog
	 * @param settings {@code Settings} The user settings with the main data 
	 * @return {@code int}, the index of the chosen option, 2 if the dialog was closed
	 */
	public static int createSaveConfirmDialog(Component parent, Settings settings){
		Localizer local = Settings.getLocal();
	
		Object[] message = new Object[1];
		message[0] = Utils.createLabel(local.getBundleStr("confSaveTourMessage") + "   ", Color.black, 0, 11);
	
		String[] options = local.getBundleStr("confSaveTourOptions").split(";");
		int ret = JOptionPane.showOptionDialog(parent, message, local.getBundleStr("Title") + " " + Settings.getBxpVersion().toString() + 
				" - " + local.getBundleStr("confSaveTourTitle"), 
				JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
		
		// Closing the window counts as pressing the third button, so 2 is returned.
		if (ret == JOptionPane.CLOSED_OPTION){
			ret = JOptionPane.CANCEL_OPTION;
		}
		return ret;
	}

	/**
	 * Creates the confirmation dialog box when the user wants to replace a file on the file system
	 * 
	 * @param parent {@code Component} The parent component of the confirmation dialog
	 * @param settings {@code Settings} The user settings with the main data 
	 * @param fileName {@code String} The file name that should be replaced
	 * @return {@code int}, 0 : the user wants to overwrite the given fileName, 1: the user wants 
	 * to do nothing
	 */	
	public static int createReplaceConfirmDialog(Component parent, Settings settings, String fileName){
		Localizer local = Settings.getLocal();

		// Double the separators so they survive as replacement text in replaceFirst
		String fs2 = File.separator + File.separator;
		// With a backslash separator, fs2 is a regex that matches one backslash, and the
		// replacement writes two. So C:\dir\f.txt becomes C:\\dir\\f.txt here, and becomes
		// C:\dir\f.txt again once replaceFirst inserts it.
		fileName = fileName.replaceAll(fs2, fs2 + fs2);
		
		Object[] message = new Object[1];
		message[0] = Utils.createLabel(local.getBundleStr("confReplaceFileMessage").replaceFirst("@file", fileName) + "   ", 
																	  Color.black, 0, 11);
	
		String[] options = local.getBundleStr("confReplaceFileOptions").split(";");
		int ret = JOptionPane.showOptionDialog(parent, message, local.getBundleStr("Title") + " " + Settings.getBxpVersion().toString() + 
				" - " + local.getBundleStr("confReplaceFileTitle"), 
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
		
		// Closing the window counts as "do nothing", so 1 is returned.
		if (ret == JOptionPane.CLOSED_OPTION){
			ret = JOptionPane.NO_OPTION;
		}
		
		return ret;
	}
	
	/**
	 * Creates the confirmation dialog box when the user wants to add an imported tour to the 
	 * current
	 * 
	 * @param parent {@code Component} The parent component of the confirmation dialog
	 * @param settings {@code Settings} The user settings with the main data 
	 * @param ratio {@code int} The ratio shown in the message
	 * @return {@code int}, 0 : the user wants to merge the imported data, 1: the user wants 
	 * to cancel
	 */	
	public static int createMergeConfirmDialog(Component parent, Settings settings, int ratio){
		Localizer local = Settings.getLocal();

		Object[] message = new Object[1];
		// The decimal form of an int needs no escaping as replacement text.
		message[0] = Utils.createLabel(local.getBundleStr("confMergeFileMessage").replaceFirst("@ratio", 
								String.valueOf(ratio)) + "   ", Color.black, 0, 11);
	
		String[] options = local.getBundleStr("confMergeFileOptions").split(";");
		int ret = JOptionPane.showOptionDialog(parent, message, local.getBundleStr("Title") + " " + Settings.getBxpVersion().toString() + 
				" - " + local.getBundleStr("confMergeFileTitle"), 
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
		
		// Closing the window counts as cancelling, so 1 is returned.
		if (ret == JOptionPane.CLOSED_OPTION){
			ret = JOptionPane.NO_OPTION;
		}
		
		return ret;
	}	
	
	/**
	 * Shows the help dialog for the train plan
	 * 
	 * @param parent {@code Component} The parent component of the confirmation dialog
	 * @param settings {@code Settings} The user settings with the main data 
	 */	
	public static void createTrainAreaMessage(Component parent, Settings settings){
		Localizer local = Settings.getLocal();

		Object[] message = new Object[3];

		JPanel panel = new JPanel();
		String title = local.getBundleStr("Title") + " " + Settings.getBxpVersion().toString() + 
				" - " + local.getBundleStr("trainPlan");
		panel.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("trainLegend"), TitledBorder.LEFT, Color.black));
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		// Each ";"-separated entry X names two bundle keys: "train"+X for the label and
		// "train"+X+"desc" for its description.
		String[] areaVal = local.getBundleStr("trainAreas").split(";");

		for (int i = 0; i < areaVal.length; i++) {
			JPanel ipanel = new JPanel();
			// Two equal columns keep the names and descriptions aligned across all rows.
			ipanel.setLayout(new GridLayout(1, 2));
			ipanel.add(Utils.createLabel(local.getBundleStr("train" + areaVal[i]), Color.black)); 
			ipanel.add(Utils.createLabel(local.getBundleStr("train" + areaVal[i] + "desc"), Color.black));
			panel.add(ipanel);
		}
		message[0] = panel;

		JPanel panel2 = new JPanel();
		panel2.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("trainSW"), TitledBorder.LEFT, Color.black));
		panel2.setLayout(new BoxLayout(panel2, BoxLayout.Y_AXIS));

		panel2.add(Utils.createLabel(local.getBundleStr("trainSWdesc1"), Color.black));
		panel2.add(Utils.createLabel(local.getBundleStr("trainSWdesc2"), Color.black));

		JPanel panel3 = new JPanel();
		panel3.setBorder(UIUtils.createTitledEtchedBorder(local.getBundleStr("trainMethod"), TitledBorder.LEFT, Color.black));
		panel3.setLayout(new BoxLayout(panel3, BoxLayout.Y_AXIS));

		panel3.add(Utils.createLabel(local.getBundleStr("trainMethod1"), Color.black));
		panel3.add(Utils.createLabel(local.getBundleStr("trainMethod2"), Color.black));
		panel3.add(Utils.createLabel(local.getBundleStr("trainMethod3"), Color.black));
		panel3.add(Utils.createLabel(local.getBundleStr("trainMethod4"), Color.black));

		// JOptionPane stacks the array entries from top to bottom: the legend first, then panel2,
		// then panel3.
		message[1] = panel2;
		message[2] = panel3;

		JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE);

	}
}
