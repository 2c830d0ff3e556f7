/*
 * Declares connection event callbacks, attached through
 * ObjectServerConnection.addConnectionListener and detached with removeConnectionListener.
 */
package com.sun.jme.toolkit.remoting.client.api;

import java.io.IOException;

/**
 * 
 * @see  ObjectServerConnection
 *
 */
public interface ObjectServerConnectionListener {
  
  /**
   * Only this callback may throw IOException; connectionLost declares no checked exception.
   */
  public void openFailed() throws IOException;
  public void connectionLost();
}
