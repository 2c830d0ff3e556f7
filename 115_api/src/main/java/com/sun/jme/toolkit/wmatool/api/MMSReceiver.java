package com.sun.jme.toolkit.wmatool.api;

/**
 * Interface that needs to be implemented in order to recieve MMS messages from
 * the WMATool
 */
public interface MMSReceiver {

  /**
   * Called when an <code>MMS</code> message is received.
   * @param messageReceived The <code>MMS</code> message that has been received.
   */
  public void receiveMMS(MMS messageReceived);
}
