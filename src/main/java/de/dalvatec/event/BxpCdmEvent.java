/*
 * Event object carrying an integer type id, a publisher, a command string and a timestamp,
 * delivered through BxpCdmEventService. Ids 1001 to 1004 count as consumed from construction on,
 * while NEW_TOUR_FROM_WEB and any other id start unconsumed and stay so.
 */
package de.dalvatec.event;

import java.awt.Component;
import java.util.EventObject;

public class BxpCdmEvent extends EventObject
{
	private static final long serialVersionUID = 8579283839349081367L;

	public static final int TOUR_READY_FOR_CARRY_OVER = 1001;
	public static final int TRANSFER_TOURS_TO_BXP 	  = 1002;
	public static final int RECEIVED_SERIALDATA_FROM_CC = 1003;
	public static final int RECEIVED_FILEDATA_FROM_CC 	= 1004;
	public static final int NEW_TOUR_FROM_WEB = 1005;
	
	
	int id; 
	
	Object publisher;
	
	boolean consumed = false;
	
	String eventCommand;	
	
	long when;
	
	public BxpCdmEvent(Object source, int id, Object publisher, String eventCommand)
	{
		// Passes 0 as the timestamp, so getWhen returns 0 for events built with this form.
		this(source, id, publisher, eventCommand, 0);
	}
	
	public BxpCdmEvent(Object source, int id, Object publisher, String eventCommand, long when)
    {
        super(source);
        this.id 		  		 = id;
        this.publisher 	  		 = publisher;
        this.eventCommand 		 = eventCommand;
        this.when 		  		 = when;
        
        // Only the four listed ids set consumed here; NEW_TOUR_FROM_WEB and unknown ids keep the
        // field default false.
        switch(id)
		{
			case TOUR_READY_FOR_CARRY_OVER:
				this.consumed = true;
				break;
			case TRANSFER_TOURS_TO_BXP:
				this.consumed = true;
				break;
			case RECEIVED_SERIALDATA_FROM_CC:
				this.consumed = true;
				break;
			case RECEIVED_FILEDATA_FROM_CC:
				this.consumed = true;
				break;
		}
    }
	
	public String getEventCommand()
    {
        return eventCommand;
    }
	
	public long getWhen()
    {
        return when;
    }
	
	public int getID()
	{
		return this.id;
	}
	
	public Object getPublisher()
	{
		return this.publisher;
	}
	
	/**
	 * Builds a readable type name plus command and time, e.g. id 1002, command "go", when 0 gives
	 * "TRANSFER_TOURS_TO_BXP,cmd=go,when=0".
	 */
	public String paramString()
    {
		String typeStr;
        switch(id)
        {
        	case TOUR_READY_FOR_CARRY_OVER:
                typeStr = "TOUR_READY_FOR_CARRY_OVER";
                break;
        	case TRANSFER_TOURS_TO_BXP:
                typeStr = "TRANSFER_TOURS_TO_BXP";
                break;
        	case RECEIVED_SERIALDATA_FROM_CC:
                typeStr = "RECEIVED_SERIALDATA_FROM_CC";
                break;
        	case RECEIVED_FILEDATA_FROM_CC:
                typeStr = "RECEIVED_FILEDATA_FROM_CC";
                break;
        	case NEW_TOUR_FROM_WEB:
                typeStr = "NEW_TOUR_FROM_WEB";
                break;        
            default:
                typeStr = "unknown type";
        }
        return typeStr + ",cmd=" + eventCommand + ",when=" + when;
    }
	
	public String toString()
    {
		String srcName = null;
        // A Component source shows its name; only when that name is null is the source object
        // itself printed, and any other source shows the fixed text.
        if(source instanceof Component)
            srcName = ((Component)source).getName();
        else 
        	srcName = "unknown source name";
        return getClass().getName() + "[" + paramString() + "] on " + 
               (srcName != null? srcName : source);
    }
	
	/**
	 * Sets the flag only for ids 1001 to 1004, which the constructor has already marked, so other
	 * ids never become consumed.
	 */
	protected void consume()
	{
		switch(id)
		{
		case TOUR_READY_FOR_CARRY_OVER:
			consumed = true;
			break;
		case TRANSFER_TOURS_TO_BXP:
			consumed = true;
			break;
		case RECEIVED_SERIALDATA_FROM_CC:
			consumed = true;
			break;
		case RECEIVED_FILEDATA_FROM_CC:
			consumed = true;
			break;
		}
    }

	protected boolean isConsumed()
    {
        return consumed;
    }
}
