package com.sun.jme.toolkit.jsr120.shared;

/**
 * The server uses this interface to call back to the WMA implementation for
 * phone numbers managed by the implementation.
 */
public interface WmaClientCallback {

    /**
     * Start receiving a SMS message to a given port.
     *
     * @param msgId The unique message ID.
     * @param encoding The encoding of the message ("gsm7bit", "ucs2" or
     *            "binary").
     * @param senderPhoneNumber The phone number of the sender.
     * @param sourcePort A port number for the sending end of this datagram, if
     *            any.
     * @param destPort A port number for the receiving end of this datagram.
     * @param initialMessageSize The initial size of the message.
     * @param timestamp The timestamp of the message.
     */
    public void startSMSMessageReceiving(long msgId, String encoding,
            String senderPhoneNumber, int sourcePort, int destPort,
            int initialMessageSize, long timestamp);

    /**
     * Start receiving a cell broadcast message on a given port.
     *
     * @param msgId The unique message ID.
     * @param encoding The encoding of the message.
     * @param destinationPort The port to which the message is being sent.
     * @param initialMessageSize The initial size of the message.
     */
    public void startCBSMessageReceiving(long msgId, String encoding,
            int destinationPort, int initialMessageSize);

    /**
     * Start receiving a multimedia message.
     *
     * @param msgId The unique message ID.
     * @param senderPhoneNumber The phone number of the sender.
     * @param destinationApplicationId The application ID the message is sent
     *            to, if any.
     * @param replyToApplicationId The application ID to reply to, if any.
     * @param initialMessageSize The initial size of the message (header and
     *            parts).
     */
    public void startMMSMessageReceiving(long msgId, String senderPhoneNumber,
            String destinationApplicationId, String replyToApplicationId,
            int initialMessageSize);

    /**
     * Receive a fragment of a message being sent by another client.
     *
     * @param msgId The unique message ID.
     * @param fragment The next fragment of a message to be received.
     */
    public void receiveMessageFragment(long msgId, byte[] fragment);
}
