/*
 * Output stream that sends bytes to a port over the device channel, splitting each write into
 * request payloads of at most 1024 bytes. Each payload is sent synchronously under a lock, so
 * flush has nothing left to do.
 */
package fi.elvelix.stream;

import fi.elvelix.cop.Channel;
import fi.elvelix.a1.system.spi.CrcException;
import fi.elvelix.modem.command.BufferSender;

import java.io.IOException;
import java.io.OutputStream;

public final class PortOutputStream extends OutputStream {
    private Object lock = new Object();
    private ConnectionFactory factory;
    private BufferSender request;
    private Channel device;

    public PortOutputStream(Channel device, int port, ConnectionFactory factory) {
        this.device = device;
        this.factory = factory;
        this.request = factory.createWriter(port);
    }

    public void flush() {
    }

    public void write(int data) throws IOException {
        write((new byte[]{
                    (byte) data
                }));
    }

    public void write(byte[] data) throws IOException {
        write(data, 0, data.length);
    }

    public void write(byte[] data, int offset, int length) throws IOException {
        synchronized (lock) {
            int pos = 0;
            byte[] payload;

            // Example: 2500 bytes go out as 1024, 1024 and 452. A zero-length write still sends
            // one empty payload because the loop body runs once.
            do {
                int remaining = length - pos;
                payload = new byte[remaining > 1024 ? 1024 : remaining];
                System.arraycopy(data, pos + offset, payload, 0, payload.length);
                request.setData(payload);

                try {
                    device.send(request);
                } catch (CrcException e) {
                    // only error -1/10 is retried; other errors of the first send are thrown
                    if (-1 == e.getCrcExceptionCause() && 10 == e.getSubcause()) {
                        int retries = 0;
                        boolean sent;

                        do {
                            sent = true;

                            try {
                                Thread.sleep(100L);
                                device.send(request);
                            } catch (InterruptedException ie) {
                                ie.printStackTrace();
                                throw e;
                            } catch (CrcException ce) {
                                // The first retry runs with retries 0 and each failure raises it
                                // by one, so up to four resends, 100 ms apart, follow the first
                                // send before the last CrcException is thrown.
                                if (retries == 3 || -1 != ce.getCrcExceptionCause() || 10 != ce.getSubcause()) {
                                    throw ce;
                                }

                                sent = false;
                            }
                        } while (!sent && retries++ < 3);
                    } else {
                        throw e;
                    }
                }

                pos = pos + payload.length;
            } while (pos < length);
        }
    }
}
