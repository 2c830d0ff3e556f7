package com.sun.jme.toolkit.wmatool.api;

/**
 * An interface that needs to be implemented by users of the WMATool in order to handle
 * incomming CBS.
 */
public interface CBSReceiver {

  /**
   * Called when a <code>CBS</code> has been received.
   * @param receivedMessage The message that was received.
   */
  public void receiveCBS(CBS receivedMessage);
}
