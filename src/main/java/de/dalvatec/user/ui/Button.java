/*
 * Static helpers that build icon-only JButtons with a tooltip, a component name and an action
 * listener. The string variant loads the icon as a classpath resource under IconPath.
 */
package de.dalvatec.user.ui;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;

public class Button {
	public static final String IconPath = "/de/dalvatec/icons/";

    public static JButton createButton(Class parent,
    		String name, String iconname, String tooltip, Action action){
    	// The leading slash in IconPath makes getResource resolve from the classpath root, so the
    	// icon path does not depend on the package of parent.
    	return createButton(parent, name, new ImageIcon(parent.getResource(IconPath + iconname)), 
    			tooltip, action);
    }

    public static JButton createButton(Class parent,
    		String name, ImageIcon icon, String tooltip, Action action){
        JButton button = new JButton(icon);
        button.setToolTipText(tooltip);
        button.addActionListener(action);
        button.setName(name);
        return button;
    }
}
