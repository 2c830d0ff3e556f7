/*
 * Simulates a message center that routes SMS, CBS and MMS messages, in fragments, between clients
 * identified by phone numbers. Each number gets a send/receive type and a callback. Each send call
 * checks those types, takes a new transaction ID and stores one MessageRouter per receiver under
 * it. Later sendMessageFragment calls look that map up and hand each fragment to every router. A
 * router blocks until its client calls notifyReceiverReady, and it drops out when its byte count
 * runs out or the client stays silent. start opens a TCP socket whose CBS requests feed the same
 * path.
 */
package com.sun.jme.toolkit.jsr120.server;

import com.sun.jme.toolkit.jsr120.shared.Constants;
import com.sun.jme.toolkit.jsr120.shared.WmaClientCallback;
import com.sun.jme.toolkit.jsr120.shared.WmaServerListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

/**
 * Shared tables are guarded by locking the map itself. startSendCBS takes wmaClientCallbacks and
 * then clientTypes, so any new nested locking should keep that order.
 */
public class WmaServer implements WmaServerMBean {

    /**
     * First string of a socket CBS request; any other value rejects the request.
     */
    private static final String CBS_MESSAGE_SIGNATURE = "CBS";
    private static final String CBS_RESPONSE_OK = "CBS_OK";
    /**
     * Socket CBS payloads are read and routed in chunks of at most this many bytes.
     */
    private static final int MAX_MESSAGE_FRAGMENT_SIZE = 1024;

    private static final String MMS_HEADER_DATE = "Date";
    private static final String MMS_HEADER_SUBJECT = "Subject";
    private static final String MMS_HEADER_CONTENT_TYPE = "Content-Type";
    private static final String MMS_HEADER_TO = "To";
    private static final String MMS_HEADER_CC = "Cc";
    private static final String MMS_HEADER_BCC = "Bcc";
    private static final String MMS_HEADER_FROM = "From";
    private static final String MMS_HEADER_VALUE_KEY_REPLY_TO_APPLICATION_ID = "Reply-To-Application-ID";

    /**
     * Milliseconds a router waits for its receiver to signal readiness before dropping it from the
     * transaction.
     */
    private static final long RECEIVER_READY_TIMEOUT = 3000;
    
    private static final Logger LOGGER = Logger.getLogger(WmaServer.class);
    
    /**
     * Every allocated number, whether generated or requested; used to keep generated numbers
     * unique.
     */
    private Set<String> usedNumbers = new HashSet<String>();

    private Set<WmaServerListener> listeners = new HashSet<WmaServerListener>();

    /**
     * Source of transaction IDs for all three message kinds; IDs start at 0, so -1 can signal
     * failure.
     */
    private AtomicLong nextTransactionID = new AtomicLong(0);

    /**
     * Next candidate for a generated number; numbers already in usedNumbers are skipped.
     */
    private AtomicInteger nextPhoneNumber = new AtomicInteger(123456789);

    private Map<String, WmaClientCallback> wmaClientCallbacks
            = new HashMap<String, WmaClientCallback>();

    /**
     * Transaction ID to receiver number to router for every message still in flight. An entry is
     * removed once its last router finishes or fails.
     */
    private Map<Long, Map<String, MessageRouter>> messageRouters
            = new HashMap<Long, Map<String, MessageRouter>>();

    /**
     * Client type per number, under the exact key form given to setClientType (with or without
     * '+').
     */
    private Map<String, Integer> clientTypes = new HashMap<String, Integer>();

    public WmaServer() {
    }

    private ServerSocket cbsServer;

    public void start() throws Exception {
        int port;
        try {
            // An unset property makes parseInt(null) throw NumberFormatException, so a missing
            // property also ends up as port 0.
            port = Integer.parseInt(System
                    .getProperty("jsr120.cbs-server.port"));
        } catch (NumberFormatException e) {
            port = 0;
        }
        if (port <= 0) {
            port = 0;
            LOGGER.warn("CBS server port is undefined or invalid. "
                    + "A free port will be used.");
        }
        try {
            cbsServer = new ServerSocket(port);
        } catch (IOException e) {
            // Falls back to an ephemeral port only when a specific port failed; if port 0 itself
            // failed, rethrowing sends control to the inner catch, which leaves cbsServer null.
            try {
                if (port == 0) {
                    throw e;
                }
                LOGGER.warn("Cannot bound CBS server to defined port ["
                        + port + "]. A free port will be used.");
                cbsServer = new ServerSocket(0);
            } catch (IOException e1) {
                LOGGER.error("Cannot open CBS server socket", e1);
                cbsServer = null;
            }
        }
        // When no socket could be opened, start still returns normally and only the CBS socket
        // service is absent.
        final ServerSocket acceptSocket = cbsServer;
        if (acceptSocket != null) {
            LOGGER.info("CBS server is bound to port "
                    + acceptSocket.getLocalPort());
            new Thread(new Runnable() {

                public void run() {
                    // stop closes the socket, which makes accept throw and ends this loop; the
                    // isClosed check below keeps that shutdown out of the error log.
                    while (!acceptSocket.isClosed()) {
                        try {
                            Socket acceptedSocket = acceptSocket.accept();
                            // Each connection gets its own thread, so a slow client or a receiver
                            // that is slow to become ready does not block accepting others.
                            new Thread(new Runnable() {

                                public void run() {
                                    String response = CBS_RESPONSE_OK;
                                    DataInputStream in = null;
                                    try {
                                        in = new DataInputStream(
                                                new BufferedInputStream(acceptedSocket
                                                .getInputStream()));
                                        // Wire format: UTF signature, UTF encoding, int
                                        // destination port, int payload length, then the payload
                                        // bytes.
                                        if (!CBS_MESSAGE_SIGNATURE.equals(in.readUTF())) {
                                            throw new IOException("Invalid request");
                                        }
                                        String encoding = in.readUTF();
                                        int destinationPort = in.readInt();
                                        int length = in.readInt();
                                        // A negative ID cannot occur here, because startSendCBS
                                        // has no failure path. With no eligible receivers, the
                                        // payload is still read and discarded and the client still
                                        // gets CBS_OK.
                                        long transactionID = startSendCBS(encoding,
                                                destinationPort, length);
                                        if (transactionID < 0) {
                                            response = "Cannot start CBS sending";
                                        } else {
                                            while ((transactionID >= 0)
                                                    && (length > 0)) {
                                                // Example: length 2500 is read as 1024, 1024 and 452
                                                // bytes, each routed before the next is read.
                                                byte[] fragment = new byte[length > MAX_MESSAGE_FRAGMENT_SIZE ? MAX_MESSAGE_FRAGMENT_SIZE : length];
                                                in.readFully(fragment);
                                                sendMessageFragment(transactionID, fragment);
                                                length -= fragment.length;
                                            }
                                        }
                                    } catch (IOException e) {
                                        String str = "CBS server cannot process incoming request";
                                        LOGGER.error(str, e);
                                        // The error text replaces CBS_OK as the reply, so the
                                        // client learns the request failed.
                                        response = str + " (" + e + ")";
                                    }
                                    DataOutputStream out = null;
                                    try {
                                        try {
                                            out = new DataOutputStream(
                                                    new BufferedOutputStream(acceptedSocket.getOutputStream()));
                                            out.writeUTF(response);
                                            out.flush();
                                        } finally {
                                            // Nested finally blocks make sure the input stream and
                                            // the socket are still closed if closing an earlier
                                            // one throws.
                                            try {
                                                if (out != null) {
                                                    out.close();
                                                }
                                            } finally {
                                                try {
                                                    if (in != null) {
                                                        in.close();
                                                    }
                                                } finally {
                                                    acceptedSocket.close();
                                                }
                                            }
                                        }
                                    } catch (IOException e) {
                                        LOGGER.error("CBS server cannot send response",
                                                e);
                                    }
                                }
                            }, "CBS Server Request Processing Thread").start();
                        } catch (IOException e) {
                            if (!acceptSocket.isClosed()) {
                                LOGGER.error("CBS server cannot accept incoming connection",
                                    e);
                            }
                        }
                    }
                }
            }, "CBS Server Request Thread").start();
        }
        LOGGER.info("WMA Server is started");
    }

    public void stop() throws Exception {
        // Only the socket is closed; messages already in flight keep their routers and threads.
        if (cbsServer != null) {
            try {
                cbsServer.close();
            } catch (IOException e) {
                LOGGER.error("Cannot close CBS Server socket", e);
            }
            cbsServer = null;
        }
        LOGGER.info("WMA Server is stopped");
    }

    public void addWmaServerListener(WmaServerListener listener) {
        listeners.add(listener);
    }

    public void removeWmaServerListener(WmaServerListener listener) {
        listeners.remove(listener);
    }

    public void setClientType(String phoneNumber, int clientType) {
        LOGGER.debug("Setting client " + phoneNumber
                + " type to " + clientType);
        synchronized (clientTypes) {
            clientTypes.put(phoneNumber, new Integer(clientType));
        }
    }

    /**
     * Looks the number up as given, then with a leading '+' added or removed. For example, "+5550"
     * falls back to the entry stored under "5550". The result is null when neither form was set.
     */
    private Integer getClientType(String phoneNumber) {
        Integer clientType;
        synchronized (clientTypes) {
            clientType = clientTypes.get(phoneNumber);
            if (clientType == null) {
                // Assumes a non-empty number; charAt(0) on an empty string throws.
                if (phoneNumber.charAt(0) == '+') {
                    clientType =
                            clientTypes.get(phoneNumber.substring(1));
                } else {
                    clientType =
                            clientTypes.get("+" + phoneNumber);
                }
            }
        }
        return clientType;
    }

    private void fireNumberUnregistered(String phoneNumber) {
        for (WmaServerListener listener : listeners) {
            listener.phoneNumberUnregistered(phoneNumber);
        }
    }

    private void fireNumberRegistered(String phoneNumber) {
        for (WmaServerListener listener : listeners) {
            listener.phoneNumberRegistered(phoneNumber);
        }
    }

    /**
     * Takes counter values until one is not yet in usedNumbers. If "123456789" was requested
     * earlier, the first generated number is "123456790".
     */
    private String getNewPhoneNumber() {
        String phoneNumber;
        do {
            phoneNumber = String.valueOf(nextPhoneNumber.getAndIncrement());
        } while (!usedNumbers.add(phoneNumber));
        return phoneNumber;
    }

    public String allocatePhoneNumber() {
        String newPhoneNumber = getNewPhoneNumber();
        fireNumberRegistered(newPhoneNumber);
        return newPhoneNumber;
    }

    /**
     * The caller gets a different, generated number when the requested one is taken, so callers
     * must use the returned value.
     */
    public String allocatePhoneNumber(String phoneNumber) {
        if (usedNumbers.add(phoneNumber)) {
            fireNumberRegistered(phoneNumber);
            return phoneNumber;
        } else {
            return allocatePhoneNumber();
        }
    }

    public Set<String> getPhoneNumbers() {
        // Returns a copy, so callers cannot change the allocation set.
        return new HashSet<String>(usedNumbers);
    }

    /**
     * Also drops the number's router from every in-flight transaction, and deletes transactions
     * left with no routers. The callback registration is kept; unregisterWmaClientCallback removes
     * it separately.
     */
    public void freePhoneNumber(String phoneNumber) {
        usedNumbers.remove(phoneNumber);
        synchronized (clientTypes) {
            clientTypes.remove(phoneNumber);
        }
        synchronized (messageRouters) {
            for (Iterator i = messageRouters.entrySet().iterator(); i.hasNext();) {
                Map routers = (Map) ((Map.Entry) i.next()).getValue();
                routers.remove(phoneNumber);
                if (routers.isEmpty()) {
                    i.remove();
                }
            }
        }
        fireNumberUnregistered(phoneNumber);
    }

    public void registerWmaClientCallback(String phoneNumber,
            WmaClientCallback callback) {
        synchronized (wmaClientCallbacks) {
            wmaClientCallbacks.put(phoneNumber, callback);
        }
    }

    public void unregisterWmaClientCallback(String phoneNumber) {
        synchronized (wmaClientCallbacks) {
            wmaClientCallbacks.remove(phoneNumber);
        }
    }

    public long startSendSMS(String encoding,
            String senderNumber, int sourcePort,
            String receiverNumber, int destinationPort, int length,
            long timestamp) {
        // An unknown or receive-only sender fails with -1 before any transaction ID is used.
        Integer clientType = getClientType(senderNumber);
        if (clientType == null) {
            LOGGER.error("Cannot send SMS " + " - sender client with number "
                    + senderNumber + " is unknown");
            return -1;
        }
        // client type 2: receive only
        if (clientType.intValue() == Constants.RECEIVE_ONLY) {
            LOGGER.error("Cannot send SMS " + " - sender client with number "
                    + senderNumber + " can receive messages only");
            return -1;
        }
        // From here on an ID is always returned, even if the message is dropped below. A dropped
        // message looks like a success to the caller, and its later fragments find no routers and
        // are ignored.
        long transactionID = nextTransactionID.getAndIncrement();
        clientType = getClientType(receiverNumber);
        if (clientType == null) {
            LOGGER.error("SMS message is dropped - receiver client with number "
                    + receiverNumber + " is unknown");
        } else if (clientType.intValue() == Constants.SEND_ONLY) {
            // client type 1: send only
            LOGGER.error("SMS message is dropped - receiver client with number "
                    + receiverNumber + " can send messages only");
        } else {
            WmaClientCallback callback;
            synchronized (wmaClientCallbacks) {
                callback = wmaClientCallbacks
                        .get(receiverNumber);
            }
            if (callback != null) {
                // SMS has a single receiver, so this map holds one entry. A ConcurrentHashMap is
                // used because sendMessageFragment removes routers while iterating.
                Map routers = new ConcurrentHashMap();
                MessageRouter router;
                routers.put(receiverNumber, router = new MessageRouter(callback,
                        transactionID));
                synchronized (messageRouters) {
                    // The router is published before the client is told to start, so a readiness
                    // notification triggered by that start can find it.
                    messageRouters.put(new Long(transactionID), routers);
                }
                LOGGER.debug("Start SMS message routing (transaction ID = "
                        + transactionID
                        + ", encoding = " + encoding
                        + ", source address = sms://" + senderNumber
                        + ":" + sourcePort
                        + ", destination address = sms://" + receiverNumber
                        + ":" + destinationPort
                        + ", length = " + length
                        + ", timestamp = " + timestamp + ")");
                router.startSMSMessageReceiving(encoding, senderNumber,
                        sourcePort, destinationPort, length, timestamp);
            } else {
                LOGGER.error("SMS message is dropped - receiver client with number "
                    + receiverNumber + " does not have registered callback");
            }
        }
        return transactionID;
    }

    /**
     * Broadcast: every number that has both a callback and a known type receives the message,
     * except type 1 clients. Numbers with a callback but no type are skipped.
     */
    public long startSendCBS(String encoding, int destinationPort, int length) {
        long transactionID = nextTransactionID.getAndIncrement();
        Map routers = new ConcurrentHashMap();
        synchronized (wmaClientCallbacks) {
            for (Iterator i = wmaClientCallbacks.entrySet().iterator(); i
                    .hasNext();) {
                Map.Entry clientCallback = (Map.Entry) i.next();
                String phoneNumber = (String) clientCallback.getKey();
                // Runs while wmaClientCallbacks is locked and takes the clientTypes lock inside
                // it.
                Integer clientType = getClientType(phoneNumber);
                if (clientType != null) {
                    // skip send-only clients
                    if (clientType.intValue() != 1) {
                        routers.put(phoneNumber, new MessageRouter(
                                (WmaClientCallback) clientCallback.getValue(),
                                transactionID));
                    }
                }
            }
        }
        LOGGER.debug("CBS message router is created for " + routers.size()
                + " destination(s)"
                + " (transaction ID = " + transactionID
                + ", encoding = " + encoding
                + ", destination port = " + destinationPort
                + ", length = " + length + ")");
        // With no receivers nothing is stored, and the ID is still returned, so later fragments
        // for it are discarded.
        if (!routers.isEmpty()) {
            synchronized (messageRouters) {
                messageRouters.put(new Long(transactionID), routers);
            }
            for (Iterator i = routers.entrySet().iterator(); i.hasNext();) {
                Map.Entry router = (Map.Entry) i.next();
                LOGGER.debug("Start CBS message routing (transaction ID = "
                        + transactionID
                        + ", encoding = " + encoding
                        + ", destination address = cbs://"
                        + (String) router.getKey() + ":" + destinationPort
                        + ", length = " + length + ")");
                ((MessageRouter) router.getValue()).startCBSMessageReceiving(
                        encoding, destinationPort, length);
            }
        }
        return transactionID;
    }

    /**
     * The message starts with header strings written by DataOutputStream.writeUTF, each name
     * followed by its value. The headers are rewritten into a new header block: From is set to the
     * sender and Date to the timestamp. Receivers are collected from To, Cc and Bcc. The rewritten
     * block is sent as the first fragment, and length counts the body bytes that later fragments
     * carry.
     */
    public long startSendMMS(String senderNumber,
            String receiverApplicationId, byte[] message, int length,
            long timestamp) {
        Integer clientType = getClientType(senderNumber);
        if (clientType == null) {
            LOGGER.error("Cannot send MMS " + " - sender client with number "
                    + senderNumber + " is unknown");
            return -1;
        }
        // client type 2: receive only
        if (clientType.intValue() == Constants.RECEIVE_ONLY) {
            LOGGER.error("Cannot send MMS " + " - sender client with number "
                    + senderNumber + " can receive messages only");
            return -1;
        }
        // Unlike SMS, a header parse error below still returns -1 after this ID has been taken.
        long transactionID = nextTransactionID.getAndIncrement();
        if (message == null) {
            message = new byte[0];
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(message));
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buf);
        boolean eof = false;
        String prevHeaderName = null;
        String replyToApplicationId = null;
        // Collects addresses already handled, so an address listed twice, or under both To and Cc,
        // gets one router and one log entry.
        Set receivers = new HashSet();
        Map routers = new ConcurrentHashMap();
        boolean fromHeaderIsWritten = false;
        boolean dateHeaderIsWritten = false;
        boolean replyToApplicationIdHeaderIsChecked = false;
        try {
            while (!eof) {
                try {
                    // A string cut off mid-way also throws EOFException and ends parsing like a
                    // clean end. Malformed UTF data throws another IOException and fails the send.
                    String line = in.readUTF();
                    boolean isSubject = MMS_HEADER_SUBJECT.equals(line);
                    boolean isDate = MMS_HEADER_DATE.equals(line);
                    boolean isContentType = MMS_HEADER_CONTENT_TYPE.equals(line);
                    // Subject, Date or Content-Type, whichever comes first, triggers the single
                    // generated Date header.
                    boolean isDateHeader = (isSubject || isDate || isContentType)
                            && !dateHeaderIsWritten;
                    // The generated From header is written once, just before the first From, To,
                    // Cc or Bcc header or the first Date trigger. Because of this, From comes
                    // first in the output.
                    if (!fromHeaderIsWritten
                            && (MMS_HEADER_FROM.equals(line)
                            || MMS_HEADER_TO.equals(line)
                            || MMS_HEADER_CC.equals(line)
                            || MMS_HEADER_BCC.equals(line)
                            || isDateHeader)) {
                        fromHeaderIsWritten = true;
                        out.writeUTF(MMS_HEADER_FROM);
                        out.writeUTF(senderNumber);
                    }
                    if (isDateHeader) {
                        dateHeaderIsWritten = true;
                        out.writeUTF(MMS_HEADER_DATE);
                        out.writeUTF(String.valueOf(timestamp));
                    }
                    // The original From and Date headers, together with their values (the string
                    // after them), are dropped, because generated ones replace them. Every other
                    // string is copied.
                    if (!MMS_HEADER_DATE.equals(line)
                            && !MMS_HEADER_DATE.equals(prevHeaderName)
                            && !MMS_HEADER_FROM.equals(line)
                            && !MMS_HEADER_FROM.equals(prevHeaderName)) {
                        out.writeUTF(line);
                        if (MMS_HEADER_TO.equals(prevHeaderName)
                                || MMS_HEADER_CC.equals(prevHeaderName)
                                || MMS_HEADER_BCC.equals(prevHeaderName)) {
                            // A To/Cc/Bcc value holds addresses separated by ';'. For example,
                            // "111; 222" gives "111" and "222" after trimming.
                            String[] addresses = line.split(";");
                            if (addresses != null) {
                                for (int i = 0; i < addresses.length; i++) {
                                    String address = addresses[i].trim();
                                    if (receivers.add(address)) {
                                        clientType = getClientType(address);
                                        if (clientType == null) {
                                            LOGGER.error(
                                                "MMS message is dropped - receiver client with number "
                                                    + address
                                                    + " is unknown");
                                        } else if (clientType.intValue()
                                                    == Constants.SEND_ONLY) {
                                            LOGGER.error(
                                                "MMS message is dropped - receiver client with number "
                                                    + address
                                                    + " can send messages only");
                                        } else {
                                            WmaClientCallback callback;
                                            synchronized (wmaClientCallbacks) {
                                                callback = wmaClientCallbacks
                                                        .get(address);
                                            }
                                            if (callback != null) {
                                                // Unknown and send-only addresses are only logged.
                                                // An address without a callback is skipped without
                                                // logging.
                                                routers.put(address, new MessageRouter(
                                                        callback, transactionID));
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (!replyToApplicationIdHeaderIsChecked
                                    && MMS_HEADER_CONTENT_TYPE.equals(prevHeaderName)) {
                            // Only the first Content-Type value is searched. For
                            // "multipart/related; Reply-To-Application-ID=app1; x=y", the text
                            // after '=' up to the next ';' gives "app1".
                            replyToApplicationIdHeaderIsChecked = true;
                            int i = line.indexOf(MMS_HEADER_VALUE_KEY_REPLY_TO_APPLICATION_ID);
                            // Requires an '=' after the key with at least one character following
                            // it; otherwise replyToApplicationId stays null.
                            if (i >= 0
                                    && (i = line.indexOf('=', i + 1)) >= 0
                                    && (++i < line.length())) {
                                int end = line.indexOf(';', i);
                                if (end < 0) {
                                    end = line.length();
                                }
                                replyToApplicationId = line.substring(i, end).trim();
                            }
                        }
                    }
                    // Each string becomes the previous one, so a header's value is recognised by
                    // the name just before it.
                    prevHeaderName = line;
                } catch (EOFException e) {
                    out.close();
                    // The rewritten header block replaces the caller's array; it is what gets
                    // routed and counted below.
                    message = buf.toByteArray();
                    eof = true;
                }
            }
        } catch (IOException ignored) {
            LOGGER.error("Cannot send MMS "
                + " - message from sender client with number "
                + senderNumber + " contains invalid header");
            return -1;
        }
        LOGGER.debug("MMS message router is created for " + routers.size()
                + " destination(s)"
                + " (transaction ID = " + transactionID
                + ", source address = mms://" + senderNumber
                + (replyToApplicationId == null ? "" : ":" + replyToApplicationId)
                + ", destination application ID = " + receiverApplicationId
                + ", length = " + length
                + ", timestamp = " + timestamp + ")");
        if (!routers.isEmpty()) {
            synchronized (messageRouters) {
                messageRouters.put(new Long(transactionID), routers);
            }
            MessageRouter router;
            for (Iterator i = routers.entrySet().iterator(); i.hasNext();) {
                Map.Entry e = (Map.Entry) i.next();
                LOGGER.debug("Start MMS message routing (transaction ID = "
                       + transactionID
                       + ", source address = mms://" + senderNumber
                       + (replyToApplicationId == null ? "" : ":" + replyToApplicationId)
                       + ", destination address = mms://" + (String) e.getKey()
                       + (receiverApplicationId == null ? "" : ":" + receiverApplicationId)
                       + ", length = " + length
                       + ", timestamp = " + timestamp + ")");
                router = (MessageRouter) e.getValue();
                router.startMMSMessageReceiving(senderNumber,
                        receiverApplicationId, replyToApplicationId,
                        message.length + length);
            }
            // Blocks until each receiver signals readiness or times out, so the header goes out
            // before this call returns.
            sendMessageFragment(transactionID, message);
        }
        return transactionID;
    }

    /**
     * Receivers are served one after another in the calling thread. Each router can block for up
     * to RECEIVER_READY_TIMEOUT, so several silent receivers add up their waits. An unknown or
     * finished transaction ID is ignored. A null fragment is routed as an empty one.
     */
    public void sendMessageFragment(long transactionID, byte[] fragment) {
        if (fragment == null) {
            fragment = new byte[0];
        }
        LOGGER.debug("Route message fragment " + "(transaction ID = "
                + transactionID + ", size = " + fragment.length + ")");
        Map routers;
        synchronized (messageRouters) {
            routers = messageRouters.get(new Long(transactionID));
        }
        if (routers != null) {
            MessageRouter router;
            for (Iterator i = routers.entrySet().iterator(); i.hasNext();) {
                Map.Entry e = (Map.Entry) i.next();
                LOGGER.debug("Route message fragment "
                        + "(transaction ID = " + transactionID
                        + ", size = " + fragment.length + ")"
                        + " to " + e.getKey());
                router = (MessageRouter) e.getValue();
                if (!router.routeMessageFragment(fragment)) {
                    // Removes a receiver that timed out or has received all expected bytes. The
                    // ConcurrentHashMap iterator allows this removal during the loop.
                    i.remove();
                }
            }
            // Once no routers remain, the transaction is removed, and later fragments for its ID
            // are discarded.
            if (routers.isEmpty()) {
                synchronized (messageRouters) {
                    messageRouters.remove(new Long(transactionID));
                }
            }
        }
    }

    /**
     * Called by a client for each fragment it can accept. A notification for an unknown
     * transaction or number is ignored.
     */
    public void notifyReceiverReady(long transactionID, String phoneNumber) {
        Map routers;
        synchronized (messageRouters) {
            routers = messageRouters.get(new Long(transactionID));
        }
        if (routers != null) {
            MessageRouter router =
                    (MessageRouter) routers.get(phoneNumber);
            if (router != null) {
                router.notifyReceiverReady();
            }
        }
    }

    /**
     * Tracks one receiver of one transaction: the bytes it still expects and whether it has
     * signalled readiness for the next fragment. The AtomicBoolean also serves as the monitor that
     * routeMessageFragment waits on and notifyReceiverReady wakes.
     */
    private static class MessageRouter {

        private AtomicBoolean receiverReady = new AtomicBoolean(false);

        private WmaClientCallback callback;

        /**
         * Bytes the receiver still expects. It is set when receiving starts and lowered by each
         * routed fragment.
         */
        private int leftLength;

        private long transactionID;

        public MessageRouter(WmaClientCallback callback, long transactionID) {
            this.callback = callback;
            this.transactionID = transactionID;
        }

        /**
         * Clears readiness, so only notifications that come after the start announcement allow the
         * first fragment through.
         */
        private void startMessageReceiving(int leftLength) {
            this.leftLength = leftLength;
            receiverReady.set(false);
        }

        public void startSMSMessageReceiving(String encoding, String senderNumber,
                int sourcePort, int destinationPort, int length, long timestamp) {
            startMessageReceiving(length);
            callback.startSMSMessageReceiving(transactionID, encoding,
                    senderNumber, sourcePort, destinationPort, leftLength, timestamp);
        }

        public void startCBSMessageReceiving(String encoding,
                int destinationPort, int length) {
            startMessageReceiving(length);
            callback.startCBSMessageReceiving(transactionID, encoding,
                    destinationPort, leftLength);
        }

        public void startMMSMessageReceiving(String senderNumber,
                String receiverApplicationId, String replyToApplicationId,
                int length) {
            startMessageReceiving(length);
            callback.startMMSMessageReceiving(transactionID, senderNumber,
                    receiverApplicationId, replyToApplicationId, leftLength);
        }

        /**
         * Waits for readiness, delivers one fragment and clears readiness again, so each fragment
         * needs its own notification. Returns false if the receiver was not ready in time or no
         * bytes remain. With leftLength 2500 and fragments of 1024, 1024 and 452 bytes, it returns
         * true, true, then false.
         */
        public boolean routeMessageFragment(byte[] fragment) {
            synchronized (receiverReady) {
                long timeout = RECEIVER_READY_TIMEOUT;
                // Waits at most once after a notify, a timeout or a spurious wakeup. An interrupt
                // instead subtracts the elapsed time and waits again for the rest.
                while (!receiverReady.get() && timeout > 0) {
                    long timestamp = System.currentTimeMillis();
                    try {
                        receiverReady.wait(timeout);
                        timeout = 0;
                    } catch (InterruptedException e) {
                        timeout -= System.currentTimeMillis() - timestamp;
                    }
                }
                // A receiver still not ready after the wait is dropped without delivery, and the
                // rest of its message is not sent.
                if (!receiverReady.get()) {
                    return false;
                }
                receiverReady.set(false);
                callback.receiveMessageFragment(transactionID, fragment);
                leftLength -= fragment.length;
                return leftLength > 0;
            }
        }

        /**
         * Sets the flag under the same monitor the router waits on, so a notification cannot be
         * lost between the check and the wait.
         */
        public void notifyReceiverReady() {
            synchronized (receiverReady) {
                receiverReady.set(true);
                receiverReady.notifyAll();
            }
        }
    }
}
