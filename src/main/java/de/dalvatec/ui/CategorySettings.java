/*
 * Modal dialog that renames one category chosen in a list. The constructor copies the list's
 * entries into a vector, clones the selected category to fill the name field and builds the form.
 * OK writes the entered name into the selected list entry itself and hides the dialog. Cancel and
 * the window close button both go through cancelPressed, which removes the last entry and resets
 * the list data when the category was just added. The selected value must be a non-null Category
 * when the dialog is built.
 */
package de.dalvatec.ui;

import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.Sizes;

import de.dalvatec.resource.Localizer;
import de.dalvatec.util.Category;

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
 * CategorySettings is a dialog for editing the name of a category
 *
 */
public class CategorySettings extends JDialog implements WindowClosingOnEsc {

	private static final long serialVersionUID = 695214524315181270L;
	private JList categoryList;
	private Category category;
	/**
	 * Static, so all instances share it; each constructor reassigns it before createGui reads it.
	 */
	private static Localizer local;
	/**
	 * True when the selected category was just appended to the list; cancelling then removes it
	 * again.
	 */
	private boolean newCat;
	private Vector<Category> categories;

	private TextFieldPanel nametf;

	/**
	 * Constructor
	 * @param parent
	 * @param categoryList current category list
	 * @param newCat <code>true</code> if the category is added the first time
	 * @param local
	 */
	public CategorySettings(final JDialog parent, final JList categoryList, final boolean newCat, Localizer local) {
		// Modal: while shown, the dialog blocks input to the parent.
		super(parent, true);
		if (newCat) {
			// This uses the parameter local, which hides the static field of the same name; the
			// field is only assigned further down.
			this.setTitle(local.getBundleStr("settings.CategorySet.titleNew"));
		} else {
			this.setTitle(local.getBundleStr("settings.CategorySet.titleEdit"));
		}
		this.newCat = newCat;
		this.categoryList = categoryList;
		this.categories = new Vector<Category>();
		ListModel lmCategory = categoryList.getModel();
		for (int i = 0; i<lmCategory.getSize(); i++) {
			final Category cat = (Category) lmCategory.getElementAt(i);
			categories.add(cat);
		}
		final Category cat = (Category) this.categoryList.getSelectedValue();
		// The clone only fills the name field. okPressed renames the list's own entry, and this
		// fails with a NullPointerException if nothing is selected.
		this.category = (Category) cat.clone();
		// This must run before createGui, which reads the static field.
		CategorySettings.local = local;
		this.createGui();
	}

	/**
	 * Create the settings dialog window.
	 */
	private void createGui() {
		final JPanel content = (JPanel) this.getContentPane();
		// Of the thirteen rows, only row 1 (separator), row 3 (name) and row 13 (buttons) get
		// components. The empty pref rows take no height, but their gaps remain.
		content.setLayout(new FormLayout("5dlu, fill:50dlu:grow, 3dlu", "pref, 3dlu, pref, 5dlu, pref, 3dlu, pref, 5dlu, pref, 3dlu, pref, 5dlu, pref"));
		content.setBorder(Borders.DLU4_BORDER);

		final CellConstraints cc = new CellConstraints();
		int line = 1;

		// Category
		content.add(DefaultComponentFactory.getInstance().createSeparator(UIUtils.createSeparatorLabel(local.getBundleStr("settings.CategorySet.category"))), cc.xyw(1, line, 3));
		line += 2;
		{
			this.nametf = new TextFieldPanel(local.getBundleStr("settings.CategorySet.Lab"), String.valueOf(this.category.getName()));
			final JPanel tabPanel1 = new JPanel(new GridLayout(1, 1, 7, 3));
			tabPanel1.add(this.nametf);
			content.add(tabPanel1, cc.xy(2, line));
			line += 2;
		}

		// Create buttons
		final String[] bts = local.getBundleStr("settings.CategorySet.options").split(";");
		final JButton ok = new JButton(bts[0]);
		ok.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				CategorySettings.this.okPressed();
			}
		});

		final JButton cancel = new JButton(bts[1]);
		cancel.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				CategorySettings.this.cancelPressed();
			}
		});
		final ButtonBarBuilder bar = new ButtonBarBuilder();
		bar.addGriddedButtons(new JButton[] {ok, cancel});
		final JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		panel.add(bar.getPanel());
		// The buttons go to the fixed row 13 rather than to line, which is 5 at this point.
		content.add(panel, cc.xyw(1, 13, 3));

		// The window close button goes through close(), which acts like Cancel.
		UIUtils.registerForClosing(this);
		this.addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(final WindowEvent e) {
				CategorySettings.this.close();
			}
		});
		// The size is 170 x 170 dialog units, converted to pixels for this dialog's font.
		this.setSize(Sizes.dialogUnitXAsPixel(170, this), Sizes.dialogUnitYAsPixel(170, this));
	}

	/**
	 * Discard the changes; a newly added category is removed from the list again
	 */
	protected void cancelPressed() {
		if (this.newCat) {
			// This relies on the new category being the last entry. For example, with 3 entries,
			// index 2 is removed and the list is rebuilt from the remaining 2.
			this.categories.remove(this.categories.size()-1);
			this.categoryList.removeAll();
			// setListData replaces the list's model with one built over the trimmed vector.
			this.categoryList.setListData(this.categories);
			this.categoryList.repaint();
		}
		setVisible(false);
	}

	/**
	 * Write the entered name to the selected category
	 */
	protected void okPressed() {
		final Category act = (Category) this.categoryList.getSelectedValue();
		// The name is stored exactly as typed, including empty text, on the list's own entry, and
		// the repaint below shows it.
		act.setName(this.nametf.getText());
		this.categoryList.repaint();
		setVisible(false);
	}

	/* (non-Javadoc)
	 * @see de.dalvatec.ui.WindowClosingOnEsc#close()
	 */
	@Override
	public void close() {
		// Closing the window cancels, so a newly added category is dropped.
		cancelPressed();
	}
}
