package com.sun.jme.toolkit.wmatool.api;

/**
 * This interface defines a message for the WMA Tools API
 */
public interface Message {

  /**
   * Message type definition
   */
  public enum MessageType {
    /**
     * Message type SMS.
     */
    SMS,
    /**
     * Message type CBS.
     */
    CBS,
    /**
     * Message Type MMS.
     */
    MMS
  }

  /**
   * Set the source phone number to the given string.
   * @param num The number that needs to be set as source phone number
   */
  public void setSourcePhoneNumber(String num);

  /**
   * Returns the phone number of the sender of the message. This might be altered by the
   * WMATool infrastructure (through a proxy for instance).
   * @return The phone number of the sender of the message.
   */
  public String getSourcePhoneNumber();

  /**
   * Set the TimeStamp of the Message to a timestamp in milliseconds since epoch
   * @param timeStamp The timeStamp (in milliseconds since epoch) to change this message's
   * timestamp.
   */
  public void setTimeStamp(long timeStamp);

  /**
   * Returns the timeStamp for this Message. The timeStamp needs to be in milliseconds
   * since Epoch.
   * @return The time stamp of the message measured in milliseconds since Epoch.
   */
  public long getTimeStamp();

  /**
   * Set's the timeStamp of the message to the current time and date.
   */
  public void setTimeStampToNow();

  /**
   * This method retrieves the remote address of the sender or receiver, depending on
   * the message direction.
   * @return The remote address in URI format
   */
  public String getSourceAddress();

  /**
   * Returns the type of message being represented or sent.
   * @return The type of message being represented or sent.
   */
  public MessageType getMessageType();

  /**
   * Returns the maximum length of a segment (number of characters), to be send in
   * one single call to Wireless.Message.
   * @return The maximum length of a segment (number of characters), to be send in
   * one single call to Wireless.Message.
   */
  public int getMaxSegmentLength();

  /**
   * Returns the recipient address as a URI. In the case of an SMS, this is usually a phone
   * number while in the case of a CBS this is a group number.
   * @return The recipient address as a URI.
   */
  public String getDestinationAddress();

  /**
   * Gets the binary data which is in the body of the message.
   * @return The binary data which is in the body of the message.
   */
  public byte[] getData();

  /**
   * Get the recommended maximum size of a message. This is the first part that is sent.
   * All following segments should be maximim the size of
   * <code>getMaxSegementLength()</code> parameter due to the fact that SMS messages have
   * a limited length.
   * @see #getMaxSegmentLength
   * @return The max size of a message.
   */
  public int getRecommendedMaximumSize();

  /**
   * The maximum size of the message. This is the first segment of the message, plus 140
   * bytes for each following segment, plus prefix. This is the primary maximum size.
   * @see #getMaxSegmentLength
   * @return The maximum size of a message.
   */
  public int getMaximumSize();

  /**
   * Gets the full size of the message. This includes prefix.
   * @return The full length of the message.
   */
  public int getFullSize();
}
