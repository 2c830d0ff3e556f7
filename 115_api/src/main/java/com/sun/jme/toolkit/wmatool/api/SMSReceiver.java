package com.sun.jme.toolkit.wmatool.api;

/**
 * An interface that needs to be implemented by users of the WMATool in order to handle
 * incomming SMS.
 */
public interface SMSReceiver {

  /**
   * Called when a <code>SMS</code> has been received.
   * @param receivedMessage The message that was received.
   */
  public void receiveSMS(SMS receivedMessage);
}
