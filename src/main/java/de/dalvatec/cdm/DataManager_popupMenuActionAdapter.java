/*
 * Hands every action event to DataManager.popupMenuActionPerformed, so a single DataManager method
 * handles the events of each component that registers this listener.
 */
package de.dalvatec.cdm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DataManager_popupMenuActionAdapter implements ActionListener
{
    private DataManager adaptee;

    DataManager_popupMenuActionAdapter(DataManager adaptee)
    {
        this.adaptee = adaptee;
    }

    @Override
	public void actionPerformed(ActionEvent actionEvent)
    {
        adaptee.popupMenuActionPerformed(actionEvent);
    }
}
