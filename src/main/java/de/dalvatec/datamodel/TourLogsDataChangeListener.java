package de.dalvatec.datamodel;

import java.util.EventListener;

/**
 * This class is the interface for the listener to the state changes of the TourLogsDataModel.
 */
public interface TourLogsDataChangeListener extends EventListener 
{
    /**
     * Called whenever the state of the model changes.
     * @param event the event object
     */
    public void valueChanged (TourLogsDataChangeEvent event);
}
