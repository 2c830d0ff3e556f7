package com.sun.kvem.midp.io.j2se.wma.client;

import com.sun.jme.toolkit.jsr120.shared.WmaClientCallback;
import com.sun.jme.toolkit.jsr120.shared.WmaServerInterface;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * A client of the device manager's WMA server under one phone number. It starts
 * sending messages and, as the server's callback for the number, offers each
 * incoming message to its listener; an accepted message is then received
 * fragment by fragment through {@link MessageTransfer#receiveMessage()}.
 */
public class WmaClient implements WmaClientCallback {

    private static final Logger LOGGER = Logger.getLogger(WmaClient.class);

    /** How long a transfer waits for its next fragment, in milliseconds. */
    private static final long FRAGMENT_TIMEOUT = 10000;

    /**
     * Only ACCEPTED keeps the transfer; QUEUED drops it here just like REJECTED.
     */
    public enum IncomingMessageAction { ACCEPTED, QUEUED, REJECTED }

    public interface MessageListener {
        IncomingMessageAction acceptIncomingMessage(MessageTransfer transfer);
    }

    private final WmaServerInterface server;

    private final String phoneNumber;

    /**
     * Read once per offer without a lock; volatile makes a listener set on another thread visible.
     * WMAClientBridge reads it to carry the listener to a new number.
     */
    volatile MessageListener listener;

    private final Set<Integer> smsPorts = new HashSet<Integer>();

    /**
     * Guarded by itself. An entry lives from offer until the listener refuses it or receiveMessage
     * ends.
     */
    private final Map<Long, MessageTransfer> transfers = new HashMap<Long, MessageTransfer>();

    public WmaClient(WmaServerInterface server, String phoneNumber) {
        this.server = server;
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    /** Marks an SMS port as taken by an application of this client. */
    public void registerSMSPort(int port) {
        synchronized (smsPorts) {
            smsPorts.add(port);
        }
    }

    public void unregisterSMSPort(int port) {
        synchronized (smsPorts) {
            smsPorts.remove(port);
        }
    }

    public boolean isSMSPortRegistered(int port) {
        synchronized (smsPorts) {
            return smsPorts.contains(port);
        }
    }

    public long startSendSMS(String encoding, int sourcePort, String destination,
            int destinationPort, int length, long timestamp) {
        try {
            // Returns the server's message ID, or -1 after a RuntimeException, which is logged.
            return server.startSendSMS(encoding, phoneNumber, sourcePort,
                    destination, destinationPort, length, timestamp);
        } catch (RuntimeException e) {
            LOGGER.error("Cannot start SMS sending", e);
            return -1;
        }
    }

    public long startSendCBS(String encoding, int destinationPort, int length) {
        try {
            return server.startSendCBS(encoding, destinationPort, length);
        } catch (RuntimeException e) {
            LOGGER.error("Cannot start CBS sending", e);
            return -1;
        }
    }

    public long startSendMMS(String applicationId, byte[] header, int length,
            long timestamp) {
        try {
            return server.startSendMMS(phoneNumber, applicationId, header,
                    length, timestamp);
        } catch (RuntimeException e) {
            LOGGER.error("Cannot start MMS sending", e);
            return -1;
        }
    }

    /**
     * @return the message ID, or -1 if the fragment could not be sent
     */
    public long sendMessageFragment(long messageId, byte[] fragment) {
        try {
            server.sendMessageFragment(messageId, fragment);
            // Success returns the same ID, so callers test one value against -1.
            return messageId;
        } catch (RuntimeException e) {
            LOGGER.error("Cannot send message fragment", e);
            return -1;
        }
    }

    public void startSMSMessageReceiving(long msgId, String encoding,
            String senderPhoneNumber, int sourcePort, int destPort,
            int initialMessageSize, long timestamp) {
        offer(new SMSMessageTransfer(msgId, initialMessageSize, encoding,
                senderPhoneNumber, sourcePort, destPort, timestamp));
    }

    public void startCBSMessageReceiving(long msgId, String encoding,
            int destinationPort, int initialMessageSize) {
        offer(new CBSMessageTransfer(msgId, initialMessageSize, encoding,
                destinationPort));
    }

    public void startMMSMessageReceiving(long msgId, String senderPhoneNumber,
            String destinationApplicationId, String replyToApplicationId,
            int initialMessageSize) {
        offer(new MMSMessageTransfer(msgId, initialMessageSize,
                senderPhoneNumber, destinationApplicationId,
                replyToApplicationId));
    }

    /**
     * Fragments of an unknown ID, one never offered, refused or already received, are dropped.
     */
    public void receiveMessageFragment(long msgId, byte[] fragment) {
        MessageTransfer transfer;
        synchronized (transfers) {
            transfer = transfers.get(msgId);
        }
        if (transfer != null) {
            // Added outside the map's lock; the transfer's own monitor guards its data.
            transfer.addFragment(fragment);
        }
    }

    /**
     * A message the listener does not accept is not received; the server
     * drops it when no receiver gets ready.
     */
    private void offer(MessageTransfer transfer) {
        synchronized (transfers) {
            // Entered before asking the listener, because the listener may call receiveMessage at
            // once and the fragments it asks for are looked up here.
            transfers.put(transfer.messageId, transfer);
        }
        MessageListener l = listener;
        IncomingMessageAction action = (l == null)
                ? IncomingMessageAction.REJECTED
                : l.acceptIncomingMessage(transfer);
        if (action != IncomingMessageAction.ACCEPTED) {
            LOGGER.debug("Message " + transfer.messageId + " not received: " + action);
            removeTransfer(transfer.messageId);
        }
    }

    private void removeTransfer(long messageId) {
        synchronized (transfers) {
            transfers.remove(messageId);
        }
    }

    /**
     * An incoming message.
     */
    public abstract class MessageTransfer {
        private final long messageId;
        /**
         * The size announced by the sender. Receiving stops once at least this many bytes are in;
         * a fragment past it is kept whole. A length of 0 or less returns an empty array without
         * asking the server.
         */
        private final int length;
        private final ByteArrayOutputStream data = new ByteArrayOutputStream();

        MessageTransfer(long messageId, int length) {
            this.messageId = messageId;
            this.length = length;
        }

        /**
         * Tells the server before each fragment that this client is ready for
         * it, and collects the fragments.
         *
         * @return the whole message, or null if a fragment does not come
         */
        public byte[] receiveMessage() {
            try {
                int received;
                while ((received = size()) < length) {
                    // One readiness notice per fragment: the next fragment is asked for only after
                    // the previous one arrived.
                    server.notifyReceiverReady(messageId, phoneNumber);
                    if (!awaitFragment(received)) {
                        LOGGER.error("Message " + messageId + " is incomplete ("
                                + received + " of " + length + " bytes)");
                        return null;
                    }
                }
                synchronized (this) {
                    return data.toByteArray();
                }
            } catch (RuntimeException e) {
                LOGGER.error("Cannot receive message " + messageId, e);
                return null;
            } finally {
                // Always removed, so fragments arriving after this are dropped.
                removeTransfer(messageId);
            }
        }

        private synchronized int size() {
            return data.size();
        }

        /**
         * Waits on the transfer until data grows past received, at most FRAGMENT_TIMEOUT in all:
         * woken after 4000 ms with nothing new, it waits 6000 ms more. An interrupt counts as a
         * missing fragment.
         */
        private synchronized boolean awaitFragment(int received) {
            long end = System.currentTimeMillis() + FRAGMENT_TIMEOUT;
            long left = FRAGMENT_TIMEOUT;
            while (data.size() == received && left > 0) {
                try {
                    wait(left);
                } catch (InterruptedException e) {
                    return false;
                }
                left = end - System.currentTimeMillis();
            }
            // True if any bytes arrived, even as time ran out.
            return data.size() > received;
        }

        synchronized void addFragment(byte[] fragment) {
            data.write(fragment, 0, fragment.length);
            // Wakes awaitFragment.
            notifyAll();
        }
    }

    public class SMSMessageTransfer extends MessageTransfer {
        private final String encoding;
        private final String sourceAddress;
        private final int sourcePort;
        private final int destPort;
        private final long timestamp;

        SMSMessageTransfer(long messageId, int length, String encoding,
                String sourceAddress, int sourcePort, int destPort, long timestamp) {
            super(messageId, length);
            this.encoding = encoding;
            this.sourceAddress = sourceAddress;
            this.sourcePort = sourcePort;
            this.destPort = destPort;
            this.timestamp = timestamp;
        }

        public String getEncoding() {
            return encoding;
        }

        /** @return the sender's phone number */
        public String getSourceAddress() {
            return sourceAddress;
        }

        public int getSourcePort() {
            return sourcePort;
        }

        public int getDestPort() {
            return destPort;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }

    public class CBSMessageTransfer extends MessageTransfer {
        private final String encoding;
        private final int destPort;

        CBSMessageTransfer(long messageId, int length, String encoding, int destPort) {
            super(messageId, length);
            this.encoding = encoding;
            this.destPort = destPort;
        }

        public String getEncoding() {
            return encoding;
        }

        public int getDestPort() {
            return destPort;
        }
    }

    public class MMSMessageTransfer extends MessageTransfer {
        private final String sourceAddress;
        private final String destAppID;
        private final String replyToAppID;

        MMSMessageTransfer(long messageId, int length, String sourceAddress,
                String destAppID, String replyToAppID) {
            super(messageId, length);
            this.sourceAddress = sourceAddress;
            this.destAppID = destAppID;
            this.replyToAppID = replyToAppID;
        }

        /** @return the sender's phone number */
        public String getSourceAddress() {
            return sourceAddress;
        }

        public String getDestAppID() {
            return destAppID;
        }

        public String getReplyToAppID() {
            return replyToAppID;
        }
    }
}
