/*
 * Callback invoked for every BxpCdmEvent that BxpCdmEventService fires to registered listeners.
 */
package de.dalvatec.event;

import java.util.EventListener;

public interface BxpCdmEventListener extends EventListener
{
	
	public abstract void bXpCdmEventOccurred(BxpCdmEvent bxpEvent);
}
