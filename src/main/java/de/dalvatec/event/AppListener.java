/*
 * Contract for adding and removing AppClosing callbacks; AppClosing receives its registry through
 * setListener.
 */
package de.dalvatec.event;

public interface AppListener {
	public abstract void addAppListener(AppClosing closer);
	public abstract void removeAppListener(AppClosing closer);

}
