package de.dalvatec.ui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.dalvatec.resource.Localizer;
import de.dalvatec.util.JDateChooser;
import de.dalvatec.util.Utils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Calendar;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 *         
 * This class defines a panel with a date 
 *  
 * 
 *
 */
public class DateFieldPanel extends JPanel {
	private static final long serialVersionUID = -4123111902795815804L;
	/**
	 * This field is static and every constructor reassigns it, so the calendar dialogs of all
	 * panels use the Localizer passed to the most recently built panel.
	 */
	private static Localizer local;
	private JTextField jTFDate;
	private JLabel jLabel;
	private Component jBCalendar;
	/**
	 * Replaced during construction by setDate(initDate).
	 */
	private Calendar dialogDate = Calendar.getInstance();
	/**
	 * Creates a date field panel with pre-formatted date entry and a calendar button.
	 *	 
	 * @param label The title of the panel
	 * @param initDate The initial date text
	 * @param local Holds local language and localized text
	 */
	public DateFieldPanel(String label, String initDate, Localizer local){
		// The default label width is 60 dlu.
		this(label, 60, initDate, local);
	}
	
	/**
	 * Creates a date field panel with pre-formatted date entry and a calendar button.
	 *	 
	 * @param label The title of the panel
	 * @param labelWidth The width of the panel's label
	 * @param initDate The initial date text
	 * @param local Holds local language and localized text
	 */
	public DateFieldPanel(String label, int labelWidth, String initDate, Localizer local){  
		DateFieldPanel.local = local;
		
		// Five columns: the right-aligned label, at least labelWidth dlu wide; a 3 dlu gap; the
		// growing text field; a 1 dlu gap; and the 16 dlu button. With labelWidth 60 the first
		// column is "right:max(60dlu;p)".
		setLayout(new FormLayout("right:max(" + String.valueOf(labelWidth) + "dlu;p), 3dlu, fill:default:grow, 1dlu, 16dlu", "pref"));
        CellConstraints cc = new CellConstraints();

        // Label
        jLabel = new JLabel(label);
        add(jLabel, cc.xy(1, 1));

        // Placed date value
        jTFDate = new JTextField(initDate);
        add(jTFDate, cc.xy(3, 1));
        // The field is read-only, so its text changes only through the calendar button or setDate.
        jTFDate.setEditable(false);

        // Calendar button
        jBCalendar = Utils.createRadioButton(local.getImageString("calendar-small"), this.new ButtonAction());
        add(jBCalendar, cc.xy(5, 1));
        
        // Parsing initDate makes dialogDate match the shown text. initDate must have the form
        // day.month.year, or this call throws.
        setDate(jTFDate.getText());
	}
	
	public class ButtonAction extends AbstractAction {
		private static final long serialVersionUID = 4736725561663767703L;

		ButtonAction() {
	        super("Button");
	    }

	    @Override
		public void actionPerformed(ActionEvent e) {
	    	// The chooser opens on the last date that was set.
	    	JDateChooser cc = new JDateChooser(dialogDate, local);
	    	JDateChooser.showDialog(cc);
	    	setDate(cc.getSelection());
	    }
	}	
	
	/**
	 * Changes the panel from enabled to disabled state and vice versa
	 *	 
	 * @param enabled indicator if the panel should be enabled or disabled
	 */
	@Override
	public void setEnabled(boolean enabled) {
	    super.setEnabled(enabled);
	    jTFDate.setEnabled(enabled);
	    jLabel.setEnabled(enabled);
	    jBCalendar.setEnabled(enabled);
	}	
		
	/**
	 * Returns the entered date as text
	 */
	public String getText(){
		return jTFDate.getText();  
	}

	/**
	 * Sets the date from a {@code Calendar} object as date
	 * 
	 * @param d The date including the day, the month and the year
	 */
	public void setDate(Calendar d){
		// No zero padding is applied. Calendar.MONTH counts from 0, so its value 0 is shown as 1.
		jTFDate.setText(String.valueOf(d.get(Calendar.DAY_OF_MONTH)  + "." +
				String.valueOf(d.get(Calendar.MONTH) + 1) + "." +
				String.valueOf(d.get(Calendar.YEAR))));
		// A copy is stored, so later changes to d do not move dialogDate.
		dialogDate = (Calendar) d.clone();
	}

	/**
	 * Sets the date with text and analyses and splits the entered text
	 * 
	 * @param dateText The text including day, month and year
	 */
	public void setDate(String dateText){
		// Text without a dot makes substring throw. With only one dot, fp equals lp, the month
		// part is empty and parseInt throws.
		int fp = dateText.indexOf(".");
		int lp = dateText.lastIndexOf(".");
		String tfday = dateText.substring(0, fp);
		String tfmonth = dateText.substring(fp +1, lp);
		String tfyear = dateText.substring(lp +1, dateText.length());
		
		jTFDate.setText(tfday + "." + tfmonth + "." + tfyear);
		// A fresh instance keeps the current time of day, and only year, month and day are set.
		// Calendar is lenient by default, so a day of 32 rolls over into the next month.
		dialogDate = Calendar.getInstance();
		dialogDate.set(Calendar.YEAR, Integer.parseInt(tfyear));
		// A month of 1 in the text becomes the Calendar value 0.
		dialogDate.set(Calendar.MONTH, Integer.parseInt(tfmonth)-1 );
		dialogDate.set(Calendar.DAY_OF_MONTH, Integer.parseInt(tfday));
	}
	
}
