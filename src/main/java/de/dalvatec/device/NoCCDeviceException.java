/*
 * A checked exception whose four constructors pass any message and cause straight to Exception.
 */
package de.dalvatec.device;

public class NoCCDeviceException extends Exception {
      /**
       * Both the message and the cause stay null here.
       */
      public NoCCDeviceException() {
      }

      public NoCCDeviceException(String message) {
          super(message);
      }

      public NoCCDeviceException(Throwable cause) {
          super(cause);
      }

      public NoCCDeviceException(String message, Throwable cause) {
          super(message, cause);
      }
}
