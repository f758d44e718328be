/*
 * Callback contract for objects notified of application closing, each bound to an AppListener.
 */
package de.dalvatec.event;

public interface AppClosing {
	
	public abstract void appClosing();
	public abstract void setListener(AppListener xListener);
	
}
