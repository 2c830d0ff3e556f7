package com.sun.jme.toolkit.jsr120.shared;

import java.util.Set;

/**
 * The client-side interface to the WMA server implementation.
 */
public interface WmaServerInterface {

    /**
     * Allocate a phone number.
     *
     * @return The allocated phone number.
     */
    public String allocatePhoneNumber();

    /**
     * Allocate a specific phone number.
     *
     * @param phoneNumber The phone number to try to allocate.
     * @return The allocated phone number.
     */
    public String allocatePhoneNumber(String phoneNumber);

    /**
     * Retrieve the set of allocated phone numbers.
     *
     * @return The set of allocated phone numbers.
     */
    public Set<String> getPhoneNumbers();

    /**
     * Set the type of client for this allocated phone number.
     *
     * @param phoneNumber The phone number to set.
     * @param clientType The type of client.
     */
    public void setClientType(String phoneNumber, int clientType);

    /**
     * Free a phone number from use by a client.
     *
     * @param phoneNumber The phone number to free.
     */
    public void freePhoneNumber(String phoneNumber);

    /**
     * Start sending a SMS message to a given port.
     *
     * @param encoding The encoding of the message ("gsm7bit", "ucs2" or
     *            "binary").
     * @param senderPhoneNumber The phone number from which the message is
     *            being sent.
     * @param sourcePort A port number for the sending end of this datagram.
     * @param destPhoneNumber The phone number to which the message is being
     *            sent.
     * @param destPort A port number for the receiving end of this datagram.
     * @param initialMessageSize The initial size of the message.
     * @param timestamp The timestamp of the message.
     * @return the message ID, or -1 if the sender cannot send
     */
    public long startSendSMS(String encoding, String senderPhoneNumber,
            int sourcePort, String destPhoneNumber, int destPort,
            int initialMessageSize, long timestamp);

    /**
     * Start sending a message to be broadcast to all clients.
     *
     * @param encoding The encoding of the message.
     * @param broadcastPort The port on the destination clients to which the
     *            message is being delivered.
     * @param initialMessageSize The initial size of the message.
     */
    public long startSendCBS(String encoding, int broadcastPort,
            int initialMessageSize);

    /**
     * Start sending an MM message to the recipients named in its header.
     *
     * @param senderPhoneNumber The phone number from which the message is
     *            being sent.
     * @param destApplicationId The application ID the message is sent to.
     * @param header The message header, which the server sends as the first
     *            fragment.
     * @param initialMessageSize The size of the message after the header.
     * @param timestamp The timestamp of the message.
     */
    public long startSendMMS(String senderPhoneNumber, String destApplicationId,
            byte[] header, int initialMessageSize, long timestamp);

    /**
     * Continue sending a previous message.
     *
     * @param msgId The ID of the message being sent.
     * @param messageFragment The next chunk of data for the datagram.
     */
    public void sendMessageFragment(long msgId, byte messageFragment[]);

    /**
     * Notify the server that the receiving client is ready to receive the
     * first message fragment on the message {@code msgId}.
     *
     * @param msgId The ID of the message being received.
     * @param phoneNumber The phone number of the receiving client.
     */
    public void notifyReceiverReady(long msgId, String phoneNumber);
}
