package com.sun.jme.toolkit.wmatool.api;

/**
 * A class representing a SMS.
 */
public interface SMS extends SinglePartMessage {

  /**
   * Sets the destination phone number of this SMS. The reason that the number is provided
   * as a string is because some of the phone numbers have additional information as well
   * as the normally expected phone number
   * @param phoneNumber The destination phone number of this SMS.
   * @see #getDestinationPhoneNumber()
   */
  public void setDestinationPhoneNumber(String phoneNumber);

  /**
   * Gets the destination phone number of this SMS. The reason that the number is provided
   * as a string is because some of the phone numbers have additional information as well
   * as the normally expected phone number
   * @return The destination number of your SMS message.
   * @see #setDestinationPhoneNumber(String)
   */
  public String getDestinationPhoneNumber();

  /**
   * Sets the destination Port of this SMS. Normally this should be set by the user.
   * @param port The destination port of this SMS
   * @see #getDestinationPort()
   */
  public void setDestinationPort(int port);

  /**
   * Gets the Destination Port of this SMS. Normally this is set by the user.
   * @return The destination port of of this SMS.
   * @see #setDestinationPort(int)
   */
  public int getDestinationPort();
}
