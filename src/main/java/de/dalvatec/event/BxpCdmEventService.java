/*
 * Process-wide hub that passes each fired BxpCdmEvent to every registered BxpCdmEventListener.
 * getEventService creates the single instance on first call, and the Swing EventListenerList is
 * created lazily on the first add, so removing or firing before any add returns at once.
 */
package de.dalvatec.event;

import javax.swing.event.EventListenerList;

public class BxpCdmEventService
{

	
	private EventListenerList listenerList = null;
	private static BxpCdmEventService service = null;

	private BxpCdmEventService() {}

	public static BxpCdmEventService getEventService()
	{
		if (service == null)
		{
			service = new BxpCdmEventService();
		}
		return service;
	}

	public synchronized void addBxpCdmEventListener(BxpCdmEventListener l)
	{
		if (listenerList == null)
		{

			listenerList = new EventListenerList();
		}
		listenerList.add(BxpCdmEventListener.class, l);
	}

	public synchronized void removeBxpCdmEventListener(BxpCdmEventListener l)
	{
		if (listenerList == null)
		{
			return;
		}
		listenerList.remove(BxpCdmEventListener.class, l);
	}

	public void fireBxpCdmEvent(BxpCdmEvent evt)
	{
		if (listenerList == null)
		{
			return;
		}
		Object[] listeners = listenerList.getListeners(BxpCdmEventListener.class);
		// Listeners run synchronously on the firing thread; an exception from one stops delivery
		// to the rest.
		for (int i = 0; i < listeners.length; i++)
		{
			((BxpCdmEventListener) listeners[i]).bXpCdmEventOccurred(evt);
		}
	}
}
