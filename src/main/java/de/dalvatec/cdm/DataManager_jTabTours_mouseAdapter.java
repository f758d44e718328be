/*
 * Forwards each mouse click it receives to the owning DataManager's jTabTours_mouseClicked
 * handler. Every other mouse event falls through to MouseAdapter's empty methods.
 */
package de.dalvatec.cdm;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DataManager_jTabTours_mouseAdapter extends MouseAdapter
{
    DataManager adaptee;

    DataManager_jTabTours_mouseAdapter(DataManager adaptee)
    {
        this.adaptee = adaptee;
    }

    @Override
	public void mouseClicked(MouseEvent e)
    {
        adaptee.jTabTours_mouseClicked(e);
    }

}
