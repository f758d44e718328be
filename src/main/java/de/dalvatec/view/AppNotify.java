/*
 * Callbacks a view uses to make its window sign users out or in.
 */
package de.dalvatec.view;

public interface AppNotify {

  public abstract void signOff();

  public abstract void signIn(String user, String path, int mode);

}
