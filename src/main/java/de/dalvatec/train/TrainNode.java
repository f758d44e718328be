package de.dalvatec.train;

import java.util.Vector;

/**
 * Node of the training plan tree holding one TrainEntry.
 * The children are kept in date order; a week node keeps the totals of its day units.
 */
public class TrainNode
{
	private TrainEntry entry;
	private TrainNode parent;
	private Vector<TrainNode> children = new Vector<TrainNode>();

	public TrainNode(TrainEntry argEntry)
	{
		entry = argEntry;
	}

	public TrainEntry getEntry()
	{
		return entry;
	}

	/**
	 * @return parent node, null for the root
	 */
	public TrainNode getParent()
	{
		return parent;
	}

	public int getChildCount()
	{
		return children.size();
	}

	/**
	 * @param i index of the child
	 * @return the child, null if there is none at this index
	 */
	public TrainNode getChild(int i)
	{
		return (i >= 0 && i < children.size()) ? children.elementAt(i) : null;
	}

	public Vector<TrainNode> getChildren()
	{
		return children;
	}

	/**
	 * Inserts a child at the place of its date; a week adds its minutes to the totals.
	 * @param child new child
	 */
	public void addChild(TrainNode child)
	{
		int i = 0;
		while (i < children.size() && !child.entry.getCalendar().before(children.elementAt(i).entry.getCalendar()))
			i++;
		children.insertElementAt(child, i);
		child.parent = this;
		if (entry.isWeek())
		{
			child.entry.week = entry;
			entry.addTotals(child.entry, 1);
		}
	}

	public void removeChild(int i)
	{
		removeChild(getChild(i));
	}

	/**
	 * Removes a child; a week subtracts its minutes from the totals.
	 * @param child child to remove
	 */
	public void removeChild(TrainNode child)
	{
		if (children.remove(child) && entry.isWeek())
			entry.addTotals(child.entry, -1);
	}

	/**
	 * @return labels of the milestones below this node: date and comment
	 */
	public Vector<String> getMilestones()
	{
		Vector<String> milestones = new Vector<String>();
		for (TrainNode n : children)
			if (n.entry.isMilestone())
				milestones.add((TrainEntry.formatDate(n.entry.getCalendar()) + " " + n.entry.getComment()).trim());
		return milestones;
	}

	public String toString()
	{
		return entry.getName();
	}
}
