/*
 * Delegates every action event it receives to DataManager.pMenuTrans2bXpActionPerformed, so one
 * DataManager instance handles the events of whichever component registers this listener.
 */
package de.dalvatec.cdm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DataManager_pMenuTrans2bXpActionAdapter implements ActionListener
{
    private DataManager adaptee;

    DataManager_pMenuTrans2bXpActionAdapter(DataManager adaptee)
    {
        this.adaptee = adaptee;
    }

    @Override
	public void actionPerformed(ActionEvent actionEvent)
    {
        adaptee.pMenuTrans2bXpActionPerformed(actionEvent);
    }
}
