/*
 * Renders overlay tree cells by reusing one label for folders and one check box for overlays. Both
 * are refilled from the node on every call, and tree selection and focus are not shown.
 */
package de.dalvatec.gpsviewer.overlays;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

/**
 * Shows folders with icon and name and overlays as check box, like OverlayCellEditor.
 */
class OverlayTreeRenderer implements TreeCellRenderer {
	private JLabel label = new JLabel();
	private JCheckBox checkbox = new JCheckBox();

	public OverlayTreeRenderer(ImageIcon folderIcon, String tooltip) {
		label.setIcon(folderIcon);
		checkbox.setToolTipText(tooltip);
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		// Any other user object is drawn as a folder, labelled with the node's text.
		Object userObject = ((OverlayTreeNode) value).getUserObject();
		if (userObject instanceof Overlay) {
			Overlay overlay = (Overlay) userObject;
			checkbox.setText(overlay.getName());
			checkbox.setSelected(overlay.isSelected());
			return checkbox;
		}
		label.setText(value.toString());
		return label;
	}
}
