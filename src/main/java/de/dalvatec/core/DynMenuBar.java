/*
 * Builds a Swing menu bar from localized resource strings. A bundle entry lists the top-level menu
 * keys, each menu key lists its items, and per-item entries supply label, icon, flags and action
 * command. Items are wired to Action objects from the supplied table and remembered by token, so
 * callers can later look them up, select them, or enable and disable whole menus by title.
 */
package de.dalvatec.core;

import de.dalvatec.resource.Localizer;

import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingConstants;

/*
 * dynamically generated menu bar
 */

public class DynMenuBar extends JMenuBar
{
  private static final long serialVersionUID = -8519547642253720800L;
  /**
   * Maps each item's token (not its action command) to its JMenuItem; a repeated token keeps only
   * the last item created.
   */
  private Hashtable items;
  /**
   * Action table supplied by the caller, keyed by action command.
   */
  private Hashtable commands;
  /**
   * Static, so the localizer of the newest menu bar is used by all instances.
   */
  private static Localizer local;

  private static final String imageSuffix = "Image";
  private static final String labelSuffix = "Label";
  private static final String actionSuffix = "Action";
  private static final String flagSuffix = "Flags";

  public DynMenuBar(Localizer local, String name, Hashtable actions)
  {
    DynMenuBar.local = local;
    commands = actions;
    items = new Hashtable();
    // The bundle value for name is split on whitespace, and each token is a menu key.
    StringTokenizer tok = new StringTokenizer(local.getBundleStr(name));
    while (tok.hasMoreTokens())
    {
      JMenu menu = createMenu(tok.nextToken());
      if (menu != null)
        add(menu);
    }
  }

  private JMenuItem createMenuItem(String cmd)
  {
    // The Flags entry picks the item type: none gives a plain item, RadioButtonOn or
    // RadioButtonOff a selected or unselected radio item, CheckBoxOff an unchecked check box, and
    // any other value a checked check box.
    String flag = local.getDynMenuStr(cmd + flagSuffix);
    JMenuItem mi;

    if (flag == null)
      mi = new JMenuItem(local.getDynMenuStr(cmd + labelSuffix));
    else if (flag.equals("RadioButtonOn"))
      mi = new JRadioButtonMenuItem(local.getDynMenuStr(cmd + labelSuffix), true);
    else if (flag.equals("RadioButtonOff"))
      mi = new JRadioButtonMenuItem(local.getDynMenuStr(cmd + labelSuffix));
    else if (flag.equals("CheckBoxOff"))
      mi = new JCheckBoxMenuItem(local.getDynMenuStr(cmd + labelSuffix), false);
    else
      mi = new JCheckBoxMenuItem(local.getDynMenuStr(cmd + labelSuffix), true);
    
    ImageIcon ic = local.getDynToolImageIcon(cmd + imageSuffix);
    if (ic != null)
    {
      mi.setHorizontalTextPosition(SwingConstants.RIGHT);
      mi.setIcon(ic);
    }
    // Without an Action entry the token itself becomes the action command.
    String astr = local.getDynMenuStr(cmd + actionSuffix);
    if (astr == null)
      astr = cmd;
    mi.setActionCommand(astr);
    Action a = (Action) commands.get(astr);
    if (a != null)
    {
      mi.addActionListener(a);
      // The enabled state is copied once at creation and does not follow later changes to the
      // action; items without a matching action are disabled.
      mi.setEnabled(a.isEnabled());
    }
    else
      mi.setEnabled(false);

    items.put(cmd, mi);
    return mi;
  }

  private JMenu createMenu(String key)
  {
    JMenu menu = new JMenu(local.getBundleStr(key + labelSuffix));
    StringTokenizer tok = new StringTokenizer(local.getBundleStr(key));
    while (tok.hasMoreTokens())
    {
      String str = tok.nextToken();
      // A "-" yields a separator; a token without a dynamic-menu entry becomes an item, and one
      // with an entry becomes a nested menu built recursively.
      if (str.equals("-"))
        menu.addSeparator();
      else if (local.getDynMenuStr(str) == null)
        menu.add(createMenuItem(str));
      else
        menu.add(createMenu(str));
    }
    return menu;
  }

  public void setItemSelected(String name, boolean value)
  {
    ((JMenuItem) items.get(name)).setSelected(value);
  }

  public JMenuItem getItemByName(String name)
  {
    return ((JMenuItem) items.get(name));
  }

  public void selectMenu(String name)
  {
    selectMenu(name, true);
  }

  public void deselectMenu(String name)
  {
    selectMenu(name, false);
  }

  private void selectMenu(String name, boolean value)
  {
    // Matches top-level menus by their displayed, localized title and enables or disables every
    // direct child of the first match; if no title matches, nothing changes.
    int m = this.getComponentCount();
    for (int i = 0; i < m; i++)
    {
      if (((JMenu) this.getComponent(i)).getText().equals(name))
      {
        int m2 = ((JMenu) this.getComponent(i)).getMenuComponentCount();
        for (int j = 0; j < m2; j++)
          ((JMenu) this.getComponent(i)).getMenuComponent(j).setEnabled(value);
        return;
      }
    }
  }
}
