/*
 * Modal dialog that edits one activity chosen in a list. The constructor copies the list's entries
 * into a vector, clones the selected activity to fill the form, and builds the form. OK parses the
 * fields, writes them into the selected list entry itself and hides the dialog. Cancel and the
 * window close button both end in cancelPressed, which removes the last list entry and resets the
 * list data when the activity was just added. The list's selected value must be a non-null
 * Activity when the dialog is built.
 */
package de.dalvatec.ui;

import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.Sizes;

import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;
import de.dalvatec.util.Activity;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListModel;

/**
 * ActivitySettings is a dialog for editing the name, speed unit and yearly targets of an activity
 *
 */
public class ActivitySettings extends JDialog implements WindowClosingOnEsc {

	private static final long serialVersionUID = 695214524315181170L;
	private JList activityList;
	private Activity activity;
	/**
	 * Static, so every instance shares it; each constructor call overwrites it with the settings
	 * passed in, and the three target fields are built with it.
	 */
	private static Settings settings;
	private static Localizer local;
	/**
	 * True when the selected activity was just appended to the list; cancelling then removes it
	 * again.
	 */
	private boolean newAct;
	/**
	 * Snapshot of the list's entries taken at construction, used only to rebuild the list on
	 * cancel.
	 */
	private Vector<Activity> activities;

	private TextFieldPanel nametf;
	private TextFieldPanel kmtf;
	private TextFieldPanel hmtf;
	private TextFieldPanel unittf;
	private CheckBoxPanel avsCbp;

	/**
	 * Constructor
	 * @param parent
	 * @param activityList current activity list
	 * @param newAct <code>true</code> if the activity is added the first time
	 * @param settings
	 */
	public ActivitySettings(final JDialog parent, final JList activityList, final boolean newAct, Settings settings) {
		// Modal: while shown, the dialog blocks input to the parent.
		super(parent, true);
		ActivitySettings.settings = settings;
		local = Settings.getLocal();
		if (newAct) {
			this.setTitle(local.getBundleStr("settings.ActivitySet.titleNew"));
		} else {
			this.setTitle(local.getBundleStr("settings.ActivitySet.titleEdit"));
		}
		this.newAct = newAct;
		this.activityList = activityList;
		activities = new Vector<Activity>();
		ListModel lmActivity = activityList.getModel();
		for (int i = 0; i<lmActivity.getSize(); i++) {
			final Activity act = (Activity) lmActivity.getElementAt(i);
			activities.add(act);
		}
		final Activity act = (Activity) this.activityList.getSelectedValue();
		// The clone only supplies the initial field values; okPressed writes to the selected list
		// entry, not to this copy. getSelectedValue must not return null here, or the clone call
		// throws.
		this.activity = (Activity) act.clone();
		this.createGui();
	}

	/**
	 * Create the settings dialog window.
	 */
	private void createGui() {
		final JPanel content = (JPanel) this.getContentPane();
		// Odd rows hold content and even rows are gaps; line advances by 2, so the sections land
		// on rows 1, 3, 5, 7, 9 and 11 and the buttons on row 13.
		content.setLayout(new FormLayout("5dlu, fill:50dlu:grow, 3dlu", "pref, 3dlu, pref, 5dlu, pref, 3dlu, pref, 5dlu, pref, 3dlu, pref, 5dlu, pref"));
		content.setBorder(Borders.DLU4_BORDER);

		final CellConstraints cc = new CellConstraints();
		int line = 1;

		// Activity
		content.add(DefaultComponentFactory.getInstance().createSeparator(UIUtils.createSeparatorLabel(local.getBundleStr("settings.ActivitySet.activity"))), cc.xyw(1, line, 3));
		line += 2;
		{
			this.nametf = new TextFieldPanel(local.getBundleStr("settings.ActivitySet.Lab"), String.valueOf(this.activity.getName()));
			final JPanel tabPanel1 = new JPanel(new GridLayout(1, 1, 7, 3));
			tabPanel1.add(this.nametf);
			content.add(tabPanel1, cc.xy(2, line));
			line += 2;
		}

		content.add(DefaultComponentFactory.getInstance().createSeparator(UIUtils.createSeparatorLabel(local.getBundleStr("settings.ActivitySet.AVS"))), cc.xyw(1, line, 3));
		line += 2;
		{
			// The bundle text is split on ';' into the choice labels; index 0 stands for km/h, so
			// an activity whose isAvsTypeKmh is false preselects index 1.
			this.avsCbp = new CheckBoxPanel(local.getBundleStr("settings.ActivitySet.avsType").split(";"), this.activity.isAvsTypeKmh() ? 0 : 1);
			content.add(this.avsCbp, cc.xy(2, line));
			line += 2;
		}
		
		content.add(DefaultComponentFactory.getInstance().createSeparator(UIUtils.createSeparatorLabel(local.getBundleStr("settings.ActivitySet.targets"))), cc.xyw(1, line, 2));
		line += 2;
		this.kmtf = new TextFieldPanel(local.getBundleStr("settings.ActivitySet.targetDistPerYear"), String.valueOf(this.activity.getTargetDistPerYear()), settings, 1);
		this.hmtf = new TextFieldPanel(local.getBundleStr("settings.ActivitySet.targetAltiPerYear"), String.valueOf(this.activity.getTargetAltiPerYear()), settings, 1);
		this.unittf = new TextFieldPanel(local.getBundleStr("settings.ActivitySet.targetUnitPerYear"), String.valueOf(this.activity.getTargetUnitPerYear()), settings, 1);
		final JPanel tabPanel3 = new JPanel(new GridLayout(3, 1, 7, 3));
		tabPanel3.add(this.kmtf);
		tabPanel3.add(this.hmtf);
		tabPanel3.add(this.unittf);
		content.add(tabPanel3, cc.xy(2, line));
		line += 2;

		// Create buttons
		final String[] bts = local.getBundleStr("settings.ActivitySet.options").split(";");
		final JButton ok = new JButton(bts[0]);
		ok.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				ActivitySettings.this.okPressed();
			}
		});

		final JButton cancel = new JButton(bts[1]);
		cancel.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				ActivitySettings.this.cancelPressed();
			}
		});
		final ButtonBarBuilder bar = new ButtonBarBuilder();
		bar.addGriddedButtons(new JButton[] {ok, cancel});
		final JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		panel.add(bar.getPanel());
		content.add(panel, cc.xyw(1, line, 3));

		UIUtils.registerForClosing(this);
		// The window close button goes through close(), which acts like Cancel, so closing a new
		// activity's dialog also removes that activity from the list.
		this.addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(final WindowEvent e) {
				ActivitySettings.this.close();
			}
		});
		// The size is given in dialog units (170 x 180) and converted to pixels for this dialog's
		// font.
		this.setSize(Sizes.dialogUnitXAsPixel(170, this), Sizes.dialogUnitYAsPixel(180, this));
	}

	/**
	 * Discard the changes; a newly added activity is removed from the list again
	 */
	protected void cancelPressed() {
		if (this.newAct) {
			// This relies on the new activity being the last entry. For example, with 4 entries,
			// index 3 is removed and the list is reset to the remaining 3.
			this.activities.remove(this.activities.size()-1);
			this.activityList.removeAll();
			// setListData replaces the list's model with one built over the trimmed vector.
			this.activityList.setListData(this.activities);
			this.activityList.repaint();
		}
		setVisible(false);
	}

	/**
	 * Write the entered values to the selected activity
	 */
	protected void okPressed() {
		// Integer.parseInt throws NumberFormatException on text that is not a whole number; the
		// exception leaves the method before any setter runs, so the activity stays unchanged and
		// the dialog stays open.
		int km = Integer.parseInt(this.kmtf.getText());
		int hm = Integer.parseInt(this.hmtf.getText());
		int unit = Integer.parseInt(this.unittf.getText());
		// Negative distance and altitude targets are raised to 0, so -50 becomes 0; the unit
		// target is stored as entered.
		if (km < 0) km = 0;
		if (hm < 0) hm = 0;
		final Activity act = (Activity) this.activityList.getSelectedValue();
		act.setName(this.nametf.getText());
		act.setTargetDistPerYear(km);
		act.setTargetAltiPerYear(hm);
		act.setTargetUnitPerYear(unit);
		// Checkbox index 0 maps back to km/h, and any other index maps to the other speed type.
		act.setAvsTypeToKmh(this.avsCbp.getSelected() == 0);
		// The repaint makes the list show the new name at once.
		this.activityList.repaint();
		setVisible(false);
	}

	/* (non-Javadoc)
	 * @see de.dalvatec.ui.WindowClosingOnEsc#close()
	 */
	@Override
	public void close() {
		cancelPressed();
	}
}
