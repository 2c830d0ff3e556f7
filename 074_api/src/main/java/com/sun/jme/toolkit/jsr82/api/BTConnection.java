/*
 * Simulates one two-way link between a local and a remote endpoint inside a single object. Each
 * side writes with sendBTData into the buffer the other side reads with receiveBTData, so toRemote
 * carries local-to-remote traffic and toLocal the reverse, with isRemote naming the calling side.
 * Stream and packet buffers differ in what a read returns and what available() counts. Closing
 * works one direction at a time: a side's close stops its own incoming buffer, the other buffer
 * stays open until drained, and the state turns disconnected only once both are closed, which
 * needs the remote address set, as BTNotifier does.
 */
package com.sun.jme.toolkit.jsr82.api;

import java.util.ArrayDeque;
import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * In current implementation BTConnection handle two channels - connection
 * between local and remote hosts, connection between remote and local hosts.
 */
class BTConnection extends GenerateNextHandle {

    private static final Logger LOGGER = Logger.getLogger(BTConnection.class);
    /**
     * Stays -1 until setRemoteAddress is called; close(long) only recognizes the remote side once
     * this matches.
     */
    private long remoteAddress;
    /**
     * Holds data sent by the remote side and read by the local side; toRemote holds the opposite
     * direction.
     */
    private InputDataBuffer toLocal;
    private InputDataBuffer toRemote;

    BTConnection(long localAddress, int protocol, int imtu, int omtu,
                 boolean authenticate, boolean encrypt, boolean authorize, boolean master) {
        super(localAddress, protocol, imtu, omtu, authenticate, encrypt, authorize, master);
        LOGGER.debug("BTConnection: init: localAddress = " + localAddress);
        this.remoteAddress = -1;

        state = BTConnectionInterface.ConnectionState.BT_CONNECTED_STATE;
        // protocol 0 uses packet based (L2CAP) buffers, anything else stream based ones
        if (protocol == L2CAP) {
            toRemote = new L2CAPInputDataBuffer();
            toLocal = new L2CAPInputDataBuffer();
        } else {
            toRemote = new RFCOMMInputDataBuffer();
            toLocal = new RFCOMMInputDataBuffer();
        }
    }

    long getRemoteAddress() {
        return remoteAddress;
    }

    void setRemoteAddress(long address) {
        LOGGER.debug("BTConnection: setRemoteAddress: " + address);
        this.remoteAddress = address;
    }

    /**
     * Closing side A closes the buffer A reads, and closes the buffer the peer reads only if it is
     * empty, so the peer can still drain queued data. An address matching neither side changes no
     * buffer. Example: local closes while toRemote holds 3 bytes; toRemote stays open until the
     * remote reads them, then receiveBTData calls close(remoteAddress), both buffers end closed
     * and the state becomes disconnected.
     */
    synchronized void close(long sourceAddress) {
        LOGGER.debug("BTConnection: close: localAddress = " + sourceAddress);
        if (sourceAddress == getLocalAddress()) {
            toLocal.close();
            if (toRemote.available() == 0) {
                toRemote.close();
            }
        } else if (sourceAddress == remoteAddress) {
            toRemote.close();
            if (toLocal.available() == 0) {
                toLocal.close();
            }
        }

        // update connection state
        if (toLocal.isClosed() && toRemote.isClosed()) {
            state = BTConnectionInterface.ConnectionState.BT_DISCONNECTED_STATE;
        }
    }

    @Override
    public synchronized void close() {
        super.close();
        LOGGER.debug("BTConnection: close1:");
        toLocal.close();
        toRemote.close();
    }

    synchronized boolean isConnected() {
        return state == BTConnectionInterface.ConnectionState.BT_CONNECTED_STATE;
    }

    /**
     * isRemote selects the buffer read by the remote side, otherwise the one
     * read by the local side. Returns -1 when disconnected, 0 when data is
     * waiting and -5 when the connection is alive but the buffer is empty.
     */
    synchronized int getReceiveBTDataStatus(boolean isRemote) {
        LOGGER.debug("BTConnection: getReceiveBTDataStatus: isRemote = " + isRemote);
        if (state == BTConnectionInterface.ConnectionState.BT_DISCONNECTED_STATE) {
            LOGGER.debug("BTConnection: getReceiveBTDataStatus: 1");
            return -1;
        }
        // Because a closed buffer reports 0 from available(), a closed buffer that still holds
        // data while the state is connected yields -5, not 0.
        InputDataBuffer dataBuffer = isRemote ? toRemote : toLocal;
        LOGGER.debug("BTConnection: getReceiveBTDataStatus: 2 buffer.available() = " + dataBuffer.available());
        if (dataBuffer.available() > 0) {
            LOGGER.debug("BTConnection: getReceiveBTDataStatus: 3");
            return 0;
        }

        LOGGER.debug("BTConnection: getReceiveBTDataStatus: 4");
        return -5;
    }

    /**
     * Returns an empty array, not null, when nothing is queued. After reading, if the peer's
     * direction is already closed and this side's buffer is drained, the connection finishes
     * closing on this side's behalf.
     */
    synchronized byte[] receiveBTData(int dataSize, boolean isRemote) {
        LOGGER.debug("BTConnection: receiveBTData: length = " + dataSize + " isRemote = "
                + isRemote);
        byte[] retData = null;
        if (isRemote) {
            retData = toRemote.readData(dataSize);
            if (toLocal.isClosed() && toRemote.available() == 0) {
                close(remoteAddress);
            }
        } else {
            retData = toLocal.readData(dataSize);
            if (toRemote.isClosed() && toLocal.available() == 0) {
                close(getLocalAddress());
            }
        }
        return retData;
    }

    /**
     * The sender fills the buffer the other side reads: a remote send lands in toLocal, a local
     * send in toRemote. A null array fails on its length in the log line.
     */
    synchronized void sendBTData(byte[] data, boolean isRemote) {
        LOGGER.debug("BTConnection: sendBTData: data.length = " + data.length + " isRemote = "
                + isRemote);
        if (isRemote) {
            toLocal.receiveData(data);
        } else {
            toRemote.receiveData(data);
        }
    }

    /**
     * Counts bytes for stream buffers but queued packets for packet buffers, and 0 for a closed
     * buffer.
     */
    synchronized int available(boolean isRemote) {
        LOGGER.debug("BTConnection: available: isRemote = " + isRemote);
        if (isRemote) {
            return toRemote.available();
        } else {
            return toLocal.available();
        }
    }

    private abstract class InputDataBuffer {

        private boolean isClosed = false;

        InputDataBuffer() {
        }

        abstract void receiveData(byte[] data);

        abstract byte[] readData(int size);

        abstract int available();

        /**
         * Only sets the flag; stored data stays, and subclasses then report 0 from available().
         */
        synchronized void close() {
            this.isClosed = true;
        }

        boolean isClosed() {
            return isClosed;
        }
    }

    private class RFCOMMInputDataBuffer extends InputDataBuffer {

        private byte[] inpBuffer = new byte[0];

        RFCOMMInputDataBuffer() {
        }

        @Override
        synchronized void receiveData(byte[] data) {
            int oldCurrentInputBufferSize = inpBuffer.length;
            byte[] newBuffer = new byte[oldCurrentInputBufferSize + data.length];
            if (oldCurrentInputBufferSize > 0) {
                System.arraycopy(inpBuffer, 0, newBuffer, 0, oldCurrentInputBufferSize);
            }
            System.arraycopy(data, 0, newBuffer, oldCurrentInputBufferSize, data.length);
            this.inpBuffer = newBuffer;
        }

        @Override
        synchronized byte[] readData(int size) {
            int inpBufSize = inpBuffer.length;
            if (inpBufSize == 0) {
                return new byte[0];
            }
            // Reads up to size bytes and keeps the rest in order: with 5 bytes queued, readData(3)
            // returns the first 3 and leaves 2.
            int dataSize = Math.min(inpBufSize, size);
            byte[] retData = new byte[dataSize];
            System.arraycopy(inpBuffer, 0, retData, 0, dataSize);
            inpBuffer = Arrays.copyOfRange(inpBuffer, dataSize, inpBufSize);

            return retData;
        }

        @Override
        synchronized int available() {
            if (isClosed()) {
                return 0;
            }
            return inpBuffer.length;
        }
    }

    private class L2CAPInputDataBuffer extends InputDataBuffer {

        private ArrayDeque<byte[]> inpBuffer = new ArrayDeque<byte[]>();

        L2CAPInputDataBuffer() {
        }

        @Override
        synchronized void receiveData(byte[] data) {
            inpBuffer.add(data);
        }

        @Override
        synchronized byte[] readData(int size) {
            if (inpBuffer.isEmpty()) {
                return new byte[0];
            }
            byte[] retData = inpBuffer.poll();
            // One read consumes one whole packet and bytes past size are dropped, not kept: a
            // 10-byte packet read with size 6 yields its first 6 bytes and the next read starts at
            // the following packet.
            if (retData.length > size) {
                retData = Arrays.copyOf(retData, size);
            }
            return retData;
        }

        @Override
        synchronized int available() {
            if (isClosed()) {
                return 0;
            }
            return inpBuffer.size();
        }
    }
}
