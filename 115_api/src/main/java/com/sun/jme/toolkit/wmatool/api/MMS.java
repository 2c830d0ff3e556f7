package com.sun.jme.toolkit.wmatool.api;

import java.io.IOException;
import java.util.List;

/**
 * This interface models MMS messages on a higher level than the WMA Messaging API
 * programmers guide does.
 */
public interface MMS extends Message {

  /**
   * This enumeration contains the 'types' of addresses which an MMS can support. 
   */
  public enum AddressType {
    /**
     * The AddressType TO contains the addresses of the receivers of an MMS. These receivers
     * will be listed by the receiving phone so the receivers can track who they are as well
     * as the other receivers. These addresses are the primary addresses of the MMS message.
     */
    TO,
    /**
     * The AddressType CC contains the addresses of the cc-ed receivers of an MMS.
     * These cc-ed receivers will be listed by the receiving phone as well, so they can see who
     * they are and who the other receivers are. They will however not be able to see the
     * primary and BCC receivers of the message.
     */
    CC,
    /**
     * BCC is an acronym for Blind Carbon Copy, and it's addresses are the BCC-ed receivers
     * of this MMS. These receivers will not be listed by the receiving phone so they can't
     * see who they are and who the other receivers are either. They will however be able to
     * see all of the primary and CC receivers.
     */
    BCC
  }

  /**
   * Gets the reply-to application ID associated with the MMS message.
   * @return The reply-to application ID associated with the MMS message.
   * @see #setReplyToAppId(String)
   */
  public String getReplyToAppId();

  /**
   * Stores the reply-to application ID of the MMS message.
   * @param appId The reply-to application ID associated with the MMS message.
   * @see #getReplyToAppId
   */
  public void setReplyToAppId(String appId);

  /**
   * Gets the application ID associated with the MMS message.
   * @return The application ID associated with the MMS message.
   * @see #setApplicationId(String)
   */
  public String getApplicationId();

  /**
   * Stores the applicationId from the received MMS message.
   * @param appId The Application ID associated with the MMS message.
   * @see #getApplicationId
   */
  public void setApplicationId(String appId);

  /**
   * Adds an address to the MMS message.
   * @param toAdd The address you want to add.
   * @param addressType The type of address you want to add.
   */
  public void addAddress(AddressType addressType, String toAdd);

  /**
   * Retrieves all current addresses with the specified type associated with this MMS.  
   * @param addressType Return all addresses of this type.
   * @return A List of string representing the remote number.
   */
  public List<String> getAddresses(AddressType addressType); 

  /**
   * Gets the subject of the MMS. Note that the subject may not necessarily be present in
   * the header of the MMS itself.
   * @return The subject of the MMS message.
   */
  public String getSubject();

  /**
   * Sets the subject of the message. Note that the subject is not actually kept in the
   * header of the MMS itself.
   * @param subject The subject of the message.
   */
  public void setSubject(String subject);

  /**
   * Gets the maximum size of any part which is added to the MMS message.
   * @return The maximum size of a single part.
   */
  public int getMaximumPartSize();

  /**
   * Adds a <code>MessagePart</code> instance to the MMS. This <code>MessagePart</code>
   * <CODE>instance</CODE> needs to fit the following constraints:<br>
   * The length of the mime type may not be more than 255 charaters long.<br>
   * The combined length of content-id, encoding and content-location may not be longer than
   *  255 characters.<br>
   * @throws MaximumSizeExceededException when adding this part will result in the MMS
   * exceeding the maximum message length.
   * @param messagePart The <code>MessagePart</code> to add to the MMS message.
   */
  public void addPart(MessagePart messagePart) throws MaximumSizeExceededException;

  /**
   * Removes a <code>MessagePart</code> instance from the MMS message.
   * @param removeMessagePart The <code>MessagePart</code> to remove from the MMS message.
   */
  public void removePart(MessagePart removeMessagePart);

  /**
   * Gets all <code>MessagePart</code> instances of the MMS message.
   * @return The <code>MessagePart</code> instances of the MMS message.
   */
  public List<MessagePart> getParts();

  /**
   * Gets the full size of the MMS, including tags.
   * @return The full size of the MMS message.
   */
  @Override
  public int getFullSize();

  /**
   * Gets the header of the MMS message.
   * @return The header of the MMS message.
   */
  public byte[] getHeader();

  /**
   * This message sets up the in memory representation of the object given the binary
   * data supplied.
   * @param data The binary data with the completely composed MMS message, with header.
   */
  public void parseData(byte[] data) throws IOException;
}
