/*
 * Input stream that pulls a port's serial data from the device by sending a read request, holding
 * up to two received chunks: the current one and one prefetched. hasData and fill decide when to
 * poll. After a poll, a 50 ms deadline holds off further polls, while a matching device event or a
 * short reply clears the deadline so the next check polls at once. lock guards all buffer state,
 * and the stream stays registered as a device listener until close.
 */
package fi.elvelix.stream;

import fi.elvelix.cop.Channel;
import fi.elvelix.dispatch.Listener;
import fi.elvelix.dispatch.Message;
import fi.elvelix.modem.command.BufferReader;

import java.io.IOException;
import java.io.InputStream;

public final class PortInputStream extends InputStream implements Listener {
    private Object lock = new Object();
    private Channel device;
    private int port;
    private int kind;
    private byte[] buffer;
    private byte[] nextBuffer;
    private BufferReader request;
    private int offset;
    private boolean open = true;
    private boolean endOfData;
    private ConnectionFactory factory;
    private long deadline = 0L;

    public PortInputStream(Channel device, int port, ConnectionFactory factory) {
        this(device, port, factory, false);
    }

    private PortInputStream(Channel device, int port, ConnectionFactory factory, boolean skipBuffer) {
        this.device = device;
        this.port = port;
        this.device.addListener(this, this);
        this.factory = factory;
        this.request = this.factory.createReader(this.port);
        endOfData = false;

        // id of the event that makes the next read poll this port at once
        if (this.port == 0) {
            kind = 14;
        } else if (this.port == 1) {
            kind = 15;
        } else if (this.port == 2) {
            kind = 33;
        } else if (this.port == 3) {
            kind = 41;
        }
    }

    /**
     * After this, reads and available throw "Stream closed" from hasData.
     */
    public void close() throws IOException {
        device.removeListener(this);
        open = false;
        super.close();
    }

    public int available() throws IOException {
        synchronized (lock) {
            // Asking for 512 bytes makes a smaller buffer trigger a poll once the deadline has
            // passed. The count is what is left in the current chunk plus the whole prefetched
            // chunk.
            if (!hasData(512)) {
                return 0;
            }

            return (buffer == null ? 0 : buffer.length - offset) + (nextBuffer == null ? 0 : nextBuffer.length);
        }
    }

    public int read() throws IOException {
        synchronized (lock) {
            int result;

            // With nothing buffered and endOfData false, this returns -1 without waiting.
            if (!hasData(1)) {
                if (!endOfData) {
                    result = -1;
                } else {
                    do {
                        try {
                            Thread.sleep(10L);
                        } catch (InterruptedException ie) {
                        }
                    } while (!hasData(1));

                    result = buffer[offset] & 0xFF;
                    advance(1);
                }
            } else {
                result = buffer[offset] & 0xFF;
                advance(1);
            }

            return result;
        }
    }

    public int read(byte[] data) throws IOException {
        return read(data, 0, data.length);
    }

    public int read(byte[] data, int offset, int length) throws IOException {
        int total = 0;

        synchronized (lock) {
            try {
                // hasData succeeds whenever any chunk is held, so the copy loop below may return
                // fewer bytes than length.
                if (!hasData(length)) {
                    if (!endOfData) {
                        return -1;
                    } else {
                        do {
                            Thread.sleep(10L);
                        } while (!hasData(1));
                    }
                }

                // Example: length 10 with 4 bytes left in the current chunk and 8 in the next
                // copies 4, switches chunks, then copies 6.
                do {
                    int avail = buffer.length - this.offset;
                    int left = length - total;
                    int copy = left < avail ? left : avail;
                    System.arraycopy(buffer, this.offset, data, offset + total, copy);
                    advance(copy);
                    total = total + copy;
                } while (total < length && buffer != null);
            } catch (InterruptedException ie) {
                total = -1;
            }
        }

        return total;
    }

    /**
     * When the current chunk is used up, the prefetched chunk moves in and fill polls again, so
     * buffer is null if nothing more arrived.
     */
    private void advance(int count) {
        offset += count;

        if (offset >= buffer.length) {
            buffer = nextBuffer;
            nextBuffer = null;
            offset = 0;
            fill();
        }
    }

    private boolean hasData(int size) throws IOException {
        if (!open) {
            throw new IOException("Stream closed");
        }

        // Only the whole chunk length is compared with size, not what remains after offset.
        if (buffer == null || buffer.length < size) {
            if (buffer == null || deadline <= System.currentTimeMillis()) {
                fill();
            }
        } else {
            return true;
        }

        if (buffer != null) {
            return true;
        } else {
            return false;
        }
    }

    private void fill() {
        synchronized (lock) {
            // A reply fills the empty current slot first, otherwise the prefetch slot. The loop
            // ends once the prefetch slot is full, on a send failure, or after a complete reply.
            while (nextBuffer == null) {
                try {
                    device.send(request);
                } catch (IOException ioe) {
                    return;
                }

                int bytes;

                if ((bytes = request.getLength()) > 0) {
                    byte[] data;

                    if ((data = request.getSerialData()).length > 0) {
                        if (buffer == null) {
                            buffer = data;
                        } else {
                            nextBuffer = data;
                        }
                    }

                    // more data is pending, poll again right away
                    if (data.length < bytes) {
                        deadline = 0L;
                        continue;
                    }

                    deadline = System.currentTimeMillis() + 50L;
                } else {
                    deadline = System.currentTimeMillis() + 50L;
                }

                break;
            }
        }
    }

    /**
     * Clearing the deadline lets the next hasData poll the device without waiting out the 50 ms.
     */
    public void onEvent(Message event) {
        if (event.getId() == kind) {
            deadline = 0L;
        }
    }
}
