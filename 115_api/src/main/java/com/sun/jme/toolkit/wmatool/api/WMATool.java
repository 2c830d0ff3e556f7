package com.sun.jme.toolkit.wmatool.api;

import com.sun.jme.toolkit.jsr120.shared.WmaServerListener;

/**
 * This is the basic WMATool interface for the WMA Toolkit. This interface can be used to
 * create, send and receive messages.
 * An example how to use these tools:
 * <ol>
 * <li>Obtain an object that implements this interface.
 * <li>Add a <code>WmaServerListener</code> object to the tool with the use of the
 *        <code>addWmaServerListener(...)</code> method. Preferably add it directly when
 *        you obtained the tool.
 * <li>Wait untill the WMASever is connected. Test if the Server is connected through the
 *        <code>isAllocatedRequestedPhoneNumber()</code> method.
 * <li>If you want to send a message, create it with one of the <code>create...()</code>
 *        factory methods. If you want to receive a message, register a receiver for
 *        received messages, for instance with
 *        <code>registerMMSReceiver(this)</code>.
 * </ol>
 */
public interface WMATool {

  //Factory Methods
  
  /**
   * Creates a new SMS message.
   * @return The SMS message which hasn't been sent yet.
   */
  public SMS createSMS();

  /**
   * Creates a new CBS message.
   * @return The CBS message which hasn't been sent yet.
   */
  public CBS createCBS();
    
  /**
   * Creates a new MMS that has not been sent yet. Fill it with addAddress, setSubject and addPart,
   * then pass it to sendMessage. addPart throws MaximumSizeExceededException when a part would
   * take the message past its maximum length, so handle that exception for each part added.
   * getMaximumPartSize gives the limit for a single part.
   */
  public MMS createMMS();
  
  /**
   * Creates a MessagePart to be added to an MMS with addPart. Before adding it, keep the mime type
   * to at most 255 characters. Also keep the content ID, encoding and content location to at most
   * 255 characters combined, as MMS.addPart requires.
   */
  public MessagePart createMessagePart();

  //Communication Methods
  /**
   * Returns the phone number which the connection has allocated for the WMATool. Is has
   * not allocated a Phone number yet it will return a zero length <code>String</code>.
   * @return The phone number which the connection has allocated for the WMATool.
   */
  public String getPhoneNumber();

  /**
   * Sends the specified message to the network.
   * @param message The message which will be send to the next link in the network.
   */
  public void sendMessage(Message message);

  /**
   * Adds a MessageReceiver to the array of receivers who will receive a copy.
   * of each incomming message. This is the main method of receiving messages in your
   * application.
   * @see #unregisterSMSReceiver(SMSReceiver)
   */
  public void registerSMSReceiver(SMSReceiver receiver);

  /**
   * Adds a MessageReceiver to the array of receivers who will receive a copy.
   * of each incomming message. This is the main method of receiving messages in your
   * application.
   * @see #unregisterCBSReceiver(CBSReceiver)
   */
  public void registerCBSReceiver(CBSReceiver receiver);

  /**
   * Adds a MessageReceiver to the array of receivers who will receive a copy.
   * of each incomming message. This is the main method of receiving messages in your
   * application.
   * @see #unregisterMMSReceiver(MMSReceiver)
   */
  public void registerMMSReceiver(MMSReceiver receiver);
  
  /**
   * Removes a MessageReceiver from the list of receivers who will receive a copy
   * of each incomming message. Calling this method is best done from the Dispose 
   * method of your application/class, because this way you ensure that that when 
   * your application/class is out of memory it will also not receive messages any 
   * more, thereby bypassing any memory leeks.
   * @see #registerSMSReceiver(SMSReceiver)
   */
  public void unregisterSMSReceiver(SMSReceiver receiver);

  /**
   * Removes a MessageReceiver from the list of receivers who will receive a copy
   * of each incomming message. Calling this method is best done from the Dispose 
   * method of your application/class, because this way you ensure that that when 
   * your application/class is out of memory it will also not receive messages any 
   * more, thereby bypassing any memory leeks.
   * @see #registerCBSReceiver(CBSReceiver)
   */
  public void unregisterCBSReceiver(CBSReceiver receiver);

  /**
   * Removes a MessageReceiver from the list of receivers who will receive a copy
   * of each incomming message. Calling this method is best done from the Dispose 
   * method of your application/class, because this way you ensure that that when 
   * your application/class is out of memory it will also not receive messages any 
   * more, thereby bypassing any memory leeks.
   * @see #registerMMSReceiver(MMSReceiver)
   */
  public void unregisterMMSReceiver(MMSReceiver receiver);  

  /**
   * Returns an array of <code>String</code> objects which represent the
   * phone numbers which are currently associated with the tool.
   * @return The phone numbers currently associated with the tool.
   */
  public String[] getPossibleDestinationNumbers();

  /**
   * The <code>WmaServerListener</code> is there for informating users of the WMATool.
   * This is necessary since the WMATool is asynchronic. This mechanism will provide
   * an easy way for WMATool users to implement a state controller which will provide a
   * clear reference for the current state and thereby avoiding this way instabilities due
   * to threading issues.
   * @see #removeWmaServerListener
   * @param wmaServerListener The<code>WmaServerListener</code> to add.
   */
  public void addWmaServerListener(WmaServerListener wmaServerListener);

  /**
  * This method allows unregistering of a <code>WmaServerListener</code>
  * @see #addWmaServerListener
  * @param wmaServerListener The <code>WmaServerListener</code> to remove
  */
  public void removeWmaServerListener(WmaServerListener wmaServerListener);

  /**
   * This method allows control over the phone number. If the pair you want to use is not
   * the one that was allocated when the connection was made, you have to set a new 
   * phonenumber with the <code>changePhoneNumber(String requestedNumber)</code> method.
   * Alternative you may go through your already allocated phone number pairs and see if
   * both numbers match. This is done through the <code>getPossibleDestinationNumbers</code>
   * method. This method returns <code>true</code> if the phone numbers match and 
   * <code>false</code> if they don't. When they do, you don't need to call
   * the <code>changePhoneNumber(...)</code>, however if you use it with an existing
   * phone number it should work without causing problems and just use the same parameters.
   * @return A <code>boolean</code> which states weather or not the last known requested
   * phone number is allocated to this connection.
   */
  public boolean isAllocatedRequestedPhoneNumber();

  /**
   * This method allows control over the phone number. If the pair you want to use is not
   * the one that was allocated when the connection was made, you have to set a new 
   * phonenumber with this <code>changePhoneNumber(String requestedNumber)</code> method.
   * Alternative you may go through your already allocated phone number pairs and see if
   * both numbers match. This is done through the <code>getPossibleDestinationNumbers</code>
   * method. When one of the numbers differ, this <code>changePhoneNumber(...)</code> which
   * will allocate the new phone numbers to this <code>WMATool</code> instances
   * connection.
   * @param requestedNumber The phone number that is requested.
   * @return A <code>boolean</code> indicating the result of the request.
   * @see #isAllocatedRequestedPhoneNumber()
   */
  public boolean changePhoneNumber(String requestedNumber);


  /**
   * Registers a user to be told through phoneNumberChanged when the phone number in use changes,
   * and through connectionLost when the server connection drops. Pair every call with removeUser
   * so that a user that has gone away gets no further callbacks.
   */
  public void addUser(WMAToolUser user);

  /**
   * Unregisters a user added with addUser, so it no longer receives phoneNumberChanged or
   * connectionLost calls. Best called when the user is disposed, as with the unregister methods
   * for receivers.
   */
  public void removeUser(WMAToolUser user);

  /**
   * This methodh returns the phoneNumber that was requested by the user.
   * @return The phonenumber that was requested by the user.
   */
  public String getRequestedPhoneNumber();
  
  
  
}
