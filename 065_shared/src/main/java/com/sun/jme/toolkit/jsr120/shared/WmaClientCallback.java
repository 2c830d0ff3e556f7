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
     * @param registeredPhoneNumber The phone number of the WMA client to which
     *            this message is being delivered, which may be different than
     *            the {@code destinationPhoneNumber}.
     * @param destinationPhoneNumber The phone number to which the message is
     *            being sent.
     * @param destPort A port number for the receiving end of this datagram.
     * @param sourcePort A port number for the sending end of this datagram, if
     *            any.
     * @param initialMessageSize The initial size of the message.
     * @param timestamp The timestamp of the message.
     */
    public void startSMSMessageReceiving(long msgId,
            String registeredPhoneNumber, String destinationPhoneNumber,
            int destPort, int sourcePort, int initialMessageSize,
            long timestamp);

    /**
     * Start receiving a cell broadcast message on a given port.
     *
     * @param msgId The unique message ID.
     * @param registeredPhoneNumber The phone number of the WMA client to which
     *            this message is being delivered.
     * @param destinationPort The port to which the message is being sent.
     * @param messageId The message UID
     */
    public void startCBSMessageReceiving(long msgId,
            String registeredPhoneNumber, int destinationPort, int messageId);

    /**
     * Start receiving a multimedia message.
     *
     * @param msgId The unique message ID.
     * @param registeredPhoneNumber The phone number of the WMA client to which
     *            this message is being delivered, which may be different than
     *            the {@code destinationPhoneNumber}.
     * @param destinationPhoneNumber The phone number to which the message is
     *            being sent.
     * @param subject The subject of the message.
     * @param initialMessageSize The initial size of the message.
     */
    public void startMMSMessageReceiving(long msgId,
            String registeredPhoneNumber, String destinationPhoneNumber,
            String subject, int initialMessageSize);

    /**
     * Receive a fragment of a message being sent by another client.
     *
     * @param msgId The unique message ID.
     * @param fragment The next fragment of a message to be received.
     */
    public void receiveMessageFragment(long msgId, byte[] fragment);
}
