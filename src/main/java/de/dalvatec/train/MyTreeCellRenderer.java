/*
 * Draws training plan tree nodes with the default look but replaces the icon: milestones get the
 * milestone icon, other leaves the day icon, and other inner nodes the week icon.
 */
package de.dalvatec.train;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Tree cell renderer of the training plan: icons for milestones, day units and weeks.
 */
public class MyTreeCellRenderer extends DefaultTreeCellRenderer
{
	private static final long serialVersionUID = -1093428757341566251L;

	private ImageIcon milestoneIcon, dayIcon, weekIcon;

	public MyTreeCellRenderer(ImageIcon argMilestoneIcon, ImageIcon argDayIcon, ImageIcon argWeekIcon)
	{
		milestoneIcon = argMilestoneIcon;
		dayIcon = argDayIcon;
		weekIcon = argWeekIcon;
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean hasFocus)
	{
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		// Every value is cast to TrainNode, so the tree may hold only TrainNode nodes. The
		// milestone check comes first, so a milestone leaf still gets the milestone icon.
		if (((TrainNode) value).getEntry().isMilestone())
			setIcon(milestoneIcon);
		else
			setIcon(leaf ? dayIcon : weekIcon);
		return this;
	}
}
