/*
 * Keeps a Swing tree node's children sorted: each insert adds the child as usual, then re-sorts
 * the whole child list with one shared comparator that puts nodes allowing children before leaves
 * and orders the rest by string form, ignoring case.
 */
package de.dalvatec.gpsviewer.overlays;

import java.util.Collections;
import java.util.Comparator;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

public class OverlayTreeNode extends DefaultMutableTreeNode {
  private static final long serialVersionUID = -490961144199014605L;

	public OverlayTreeNode(String argName) {
		super(argName);
	}
	
	public OverlayTreeNode(Object argObject, boolean argBool) {
		super(argObject, argBool);
	}

    // implement sorted nodes in JTree
	public void insert(final MutableTreeNode newChild, final int childIndex) {
        super.insert(newChild, childIndex);
        // Sorting right after insertion means the requested childIndex is not kept; the child's
        // final position comes only from the comparator.
        Collections.sort(children, nodeComparator);
    }

    // common comparator for all sorted nodes
    protected static Comparator<Object> nodeComparator = new Comparator<Object>() {
        public int compare(Object o1, Object o2) {
        	// Every child must be an OverlayTreeNode, or sorting throws ClassCastException.
        	OverlayTreeNode n1 = (OverlayTreeNode) o1;
        	OverlayTreeNode n2 = (OverlayTreeNode) o2;
        	   
            if (n1.getAllowsChildren() && !n2.getAllowsChildren()) {
            	// nodes (n1) before leafs (n2)
                return -1;
            }
            else if (!n1.getAllowsChildren() && n2.getAllowsChildren()) {
                return 1;
            }
            else {
                // use ToString-Method for default sorting
            	return o1.toString().compareToIgnoreCase(o2.toString());
            }
        }

        public boolean equals(Object obj) {

            return false;
        }
    };
}
