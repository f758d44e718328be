/*
 * Modal dialog for choosing a skin look-and-feel themepack, a .zip file in the "themepacks" folder
 * under the settings directory. createGui builds the form, lists that folder's .zip names in a
 * combo box and preselects the file name from the stored themepack path. OK stores the full path
 * of the chosen name and saves the settings. Cancel and close only hide the dialog, so a later
 * showing keeps the components built here.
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

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class SkinLaFSettings extends JDialog implements WindowClosingOnEsc {
  private static final long serialVersionUID = -1515471060216242878L;
  /** Used to read and write the settings */
  private Settings settings;
  /** The Localizer */
  private static Localizer local;
  /** The ComboBox for selecting the Themepacks */
  private JComboBox jCBThemepacks;
  /**
   * The Constructor for this Dialog
   *
   * @param parent The parent dialog
   * @param set The Settings
   * @param local The Localizer
   */
  public SkinLaFSettings(final JDialog parent, final Settings set, final Localizer local) {
    // Passing true makes the dialog modal, so it blocks input to its parent while visible.
    super(parent, true);
    setTitle(local.getBundleStr("settings.SkinL&F.settings"));
    this.settings = set;
    // The field is static, so each new dialog replaces the Localizer used by every instance.
    SkinLaFSettings.local = local;
    createGui();
  }
  /** Create the GUI for this Dialog */
  private void createGui() {
    JPanel content = (JPanel) this.getContentPane();
    // Column 2 is the growing content column; the growing 3dlu row 8 takes spare height so the
    // button row stays at the bottom.
    content.setLayout(new FormLayout("5dlu, fill:50dlu:grow, 3dlu",
        "pref, 5dlu, pref, 5dlu, pref, 5dlu, pref, fill:3dlu:grow, pref"));
    content.setBorder(Borders.DLU4_BORDER);
    CellConstraints cc = new CellConstraints();
    content.add(DefaultComponentFactory.getInstance().createSeparator(
        UIUtils.createSeparatorLabel(local.getBundleStr("settings.SkinL&F.help"))), cc.xyw(1, 1, 3));
    content.add(UIUtils.createHtmlHelpTextArea(local.getBundleStr("settings.SkinL&F.info")),
        cc.xyw(2, 3, 2));
    String temp = this.settings.getSkinLFThemepack();
    // The setting holds a full path, while the combo lists bare file names;
    // "/cfg/themepacks/blue.zip" becomes "blue.zip" when the separator is "/".
    temp = temp.substring(temp.lastIndexOf(File.separator) + 1);
    // File.list returns only entry names, not paths, filtered here to names ending in ".zip" in
    // any letter case.
    String[] skins = new File(
        this.settings.getSettingsDir() + File.separator + "themepacks").list(new FilenameFilter() {
          public boolean accept(File dir, String name) {
            return name.toLowerCase().endsWith(".zip");
          }
        });
    jCBThemepacks = new JComboBox(skins);
    // Only an exact match with a listed name is selected, so a stored name outside the folder
    // leaves the default selection.
    jCBThemepacks.setSelectedItem(temp);
    content.add(
        DefaultComponentFactory.getInstance()
            .createSeparator(
                UIUtils.createSeparatorLabel(local.getBundleStr("settings.SkinL&F.chooseTheme"))),
        cc.xyw(1, 5, 3));
    content.add(jCBThemepacks, cc.xy(2, 7));
    // The localized option string holds both button labels separated by ";": the OK text first,
    // then the Cancel text.
    String[] bts = local.getBundleStr("settings.SkinL&F.options").split(";");
    JButton ok = new JButton(bts[0]);
    ok.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        okPressed();
      }
    });
    JButton cancel = new JButton(bts[1]);
    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cancelPressed();
      }
    });
    ButtonBarBuilder bar = new ButtonBarBuilder();
    bar.addGriddedButtons(new JButton[] {ok, cancel});
    JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
    panel.add(bar.getPanel());
    content.add(panel, cc.xyw(1, 9, 3));
    // Register the window to close when Esc is pressed
    UIUtils.registerForClosing(this);
    // Width and height are given in dialog units and converted to pixels from this dialog's font,
    // so the size follows the font.
    this.setSize(Sizes.dialogUnitXAsPixel(270, this), Sizes.dialogUnitYAsPixel(165, this));
  }
  /** Handle the cancel Button ( set Visible False ) */
  protected void cancelPressed() {
    setVisible(false);
  }
  /** Handle the OK Button ( Save Options and set visible false ) */
  protected void okPressed() {
    // Rebuilds the path in the same form that createGui strips back to a file name, so the stored
    // value round-trips through the combo box.
    this.settings.setSkinLFThemepack(this.settings.getSettingsDir() + File.separator + "themepacks"
        + File.separator + this.jCBThemepacks.getSelectedItem());
    this.settings.saveSettings();
    setVisible(false);
  }

  /**
   * Behaves like Cancel: the dialog is hidden and the selection is not saved.
   */
  public void close() {
    cancelPressed();
  }
}
