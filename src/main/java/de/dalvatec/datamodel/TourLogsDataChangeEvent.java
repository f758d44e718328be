package de.dalvatec.datamodel;

import java.util.EventObject;

/**
 * This class is the event object passed to the listener whenever the state of the model or its
 * state changes.
 */
public class TourLogsDataChangeEvent extends EventObject 
{
	private static final long serialVersionUID = -2913040078061022335L;

    /**
     * Instantiates a new data change event object.
     * @param source the source
     */
    public TourLogsDataChangeEvent (Object source)
    {
        super (source);
    }
    
    /**
     * Gets the source of the event (normally a TourLogsDataModel object, but could also be any other
     * interface implementation)
     * @return the source
     */
    public Object getSource()
    {
        return source;
    }    
}
