/*
 * Passes each key-typed event to DataManager.keyActionPerformed. Key presses and releases stay
 * with KeyAdapter's empty methods and are ignored.
 */
package de.dalvatec.cdm;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

// KeyListener
class DataManager_keyAdapter extends KeyAdapter
{
    DataManager adaptee;

    DataManager_keyAdapter(DataManager adaptee)
    {
        this.adaptee = adaptee;
    }

    @Override
	public void keyTyped(KeyEvent e)
    {
        adaptee.keyActionPerformed(e);
    }
}
