/*
 * Builds a JPanel that places the given components in one left-aligned FlowLayout row, in argument
 * order.
 */
package de.dalvatec.user.ui;

import java.awt.FlowLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class Panel {

    public static JPanel createLinePanel(JComponent... components) {
        JPanel line = new JPanel();
        line.setLayout(new FlowLayout(FlowLayout.LEFT));
        for (JComponent c : components)
            line.add(c);
        return line;
    }

}
