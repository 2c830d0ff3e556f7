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
     * @param fromPhoneNumber The phone number from which the message is being
     *            sent.
     * @param destPhoneNumber The phone number to which the message is being
     *            sent.
     * @param destPort A port number for the receiving end of this datagram.
     * @param sourcePort A port for the sending end of this datagram, if any.
     * @param sourcePortInt A port number for the sending end of this datagram.
     * @param initialMessageSize The initial size of the message.
     * @param timestamp The timestamp of the message.
     */
    public long startSendSMS(String fromPhoneNumber, String destPhoneNumber,
            int destPort, String sourcePort, int sourcePortInt,
            int initialMessageSize, long timestamp);

    /**
     * Start sending an SMS message to be broadcast.
     *
     * @param senderPhoneNumber The phone number of the sender.
     * @param broadcastPort The port on the destination client to which the
     *            message is being delivered.
     * @param messageId The message UID
     */
    public long startSendCBS(String senderPhoneNumber, int broadcastPort,
            int messageId);

    /**
     * Start sending an MM message.
     *
     * @param fromPhoneNumber The phone number from which the message is being
     *            sent.
     * @param destPhoneNumber The phone number to which the message is being
     *            sent.
     * @param destPort Binary data accompanying the message.
     * @param initialMessageSize The intial size of the message.
     * @param timestamp The timestamp of the message.
     */
    public long startSendMMS(String fromPhoneNumber, String destPhoneNumber,
            byte[] destPort, int initialMessageSize, long timestamp);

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
     * @param port The port to which the message is being delivered.
     */
    public void notifyReceiverReady(long msgId, String port);
}
