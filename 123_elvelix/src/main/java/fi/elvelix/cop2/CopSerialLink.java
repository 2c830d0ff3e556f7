/*
 * Sends request frames to a peer over serial port COM1 and returns the payload of each reply, with
 * a CopConnection reader handling the receive side. exchangeFrame opens the port on first use,
 * builds the frame and sends it. When the frame's flags ask for a reply, it waits on the
 * connection object until the reader notifies it or the timeout passes. A static busy flag keeps
 * one frame in flight across all instances, and each frame is tried up to three times before the
 * call fails.
 */
package fi.elvelix.cop2;

import fi.elvelix.a1.system.spi.CrcException;
import fi.elvelix.a1.system.utils.IConnector;
import fi.bluepoint.utils.HexUtils;
import fi.elvelix.watchdog.Watchdog;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.CommConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

import org.apache.commons.logging.Log;

public final class CopSerialLink implements Constants {
    private IConnector connectionFactory;
    private CommConnection comm;
    private DataInputStream input;
    private DataOutputStream output;
    private Transport copConnection;
    private Log logger;
    /**
     * How long a sender waits for the reader's notify before it checks for a reply.
     */
    private static int responseTimeoutMs = 1000;
    private byte[] header = new byte[11];
    private static final byte[] initFrame = new byte[]{85, -86, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -2, -17};
    private static final byte[] footer = new byte[]{-2, -17};
    private boolean opened = false;
    private int sequence = 0;
    /**
     * Deadline for the next watchdog report; it stays at Long.MAX_VALUE until setCopWatchdog
     * supplies a watchdog, so no report is made before then.
     */
    private long nextKeepAlive = Long.MAX_VALUE;
    private ByteArrayOutputStream frameBuffer = new ByteArrayOutputStream();
    private Watchdog watchdog;
    /**
     * Static, so frames from every instance are sent and answered one at a time.
     */
    private static boolean busy;
    private static Object busyLock = new Object();

    public CopSerialLink(IConnector connectionFactory) {
        this.connectionFactory = connectionFactory;
        this.copConnection = new CopConnection();
    }

    static int checksum(byte[] data) {
        return checksumRange(data, 0, 0);
    }

    // Sums the bytes from start up to (length - trailing), modulo 256
    static int checksumRange(byte[] data, int start, int trailing) {
        // Example: bytes 85 and -86 give 85 + 170 = 255; with trailing 1 on a 12-byte header the
        // sum covers indices 0 to 10.
        int sum = 0;

        for(int index = start; index < data.length - trailing; ++index) {
            sum += data[index] & 255;
        }

        sum &= 255;
        return sum;
    }

    /**
     * Uses the payload's first byte as the command and flags 1, so a data reply is expected; the
     * payload must hold at least one byte.
     */
    public final byte[] filter(byte[] payload) {
        return this.exchangeFrame(payload, false, 0, payload[0], 1);
    }

    /**
     * Returns the reply payload when flags bit 0 is set, DEFAULT_BYTES when only bit 7 is set, and
     * null without waiting when neither is set. Example: a 3-byte payload makes an 18-byte frame
     * (11 header bytes, checksum, payload, checksum and a 2-byte footer).
     */
    public final synchronized byte[] exchangeFrame(byte[] payload, boolean repeat, int address, int command, int flags) {
        try {
            if (!this.opened) {
                if (!this.opened) {
                    this.copConnection.setLog(this.logger);
                    try {
                        this.comm = (CommConnection)this.connectionFactory.open("comm:COM1;baudrate=921600");
                        this.input = ((InputConnection)this.comm).openDataInputStream();
                        this.output = ((OutputConnection)this.comm).openDataOutputStream();
                        this.copConnection.open(this.input, this.output);
                        // The reader starts before the init frame goes out; the init frame is not
                        // remembered, so it is never resent.
                        this.copConnection.start();
                        this.copConnection.send(initFrame, false);
                        this.opened = true;
                    } finally {
                        // A failure after the port was opened closes it again.
                        if (!this.opened) {
                            reset();
                        }
                    }
                }
            }

            for(int attempt = 0; attempt < 3; ++attempt) {
                // The sequence grows once per call unless repeat is passed in; retries reuse it
                // with the repeat bit 64 set.
                if (!repeat) {
                    ++this.sequence;
                } else {
                    flags |= 64;
                }

                repeat = true;
                this.frameBuffer.reset();
                this.header[0] = 85;
                this.header[1] = -86;
                this.header[2] = (byte)address;
                this.header[3] = (byte)command;
                // Length and sequence are written big-endian in two bytes each, keeping only the
                // low 16 bits of the sequence.
                this.header[4] = (byte)(payload.length >> 8);
                this.header[5] = (byte)payload.length;
                this.header[6] = (byte)(this.sequence >> 8);
                this.header[7] = (byte)this.sequence;
                this.header[8] = 0;
                this.header[9] = 0;
                this.header[10] = (byte)flags;
                int headerSum = checksumRange(this.header, 0, 0);
                int payloadSum = checksumRange(payload, 0, 0);
                this.frameBuffer.write(this.header);
                this.frameBuffer.write(headerSum);
                if (payload.length > 0) {
                    this.frameBuffer.write(payload);
                }

                this.frameBuffer.write(payloadSum);
                this.frameBuffer.write(footer);
                byte[] frame = this.frameBuffer.toByteArray();
                byte[] response = null;
                boolean expectsData = (flags & 1) > 0;
                boolean expectsAck = (flags & 128) > 0;

                try {
                    // Spins in 10 ms steps until no other frame is in flight; the finally block
                    // releases the flag on every path.
                    while(!acquire()) {
                        Thread.sleep(10L);
                    }

                    if (!expectsData && !expectsAck) {
                        this.copConnection.send(frame, false);
                    } else {
                        this.copConnection.send(frame, true);

                        try {
                            synchronized(this.copConnection) {
                                // Returns when dispatch calls notify or when the timeout passes;
                                // getResponse is read in both cases, so a reply queued before the
                                // wait began is still picked up.
                                this.copConnection.wait((long)responseTimeoutMs);
                            }
                        } catch (InterruptedException e) {
                        }

                        response = this.copConnection.getResponse();
                    }

                    if (!expectsData && !expectsAck) {
                        return null;
                    }

                    if (response == null) {
                        // Falls to the generic catch below, which logs the error and retries.
                        throw new IOException("null resp");
                    }

                    // Reports to the watchdog at most once per its transition delay, and only
                    // after a reply has arrived.
                    if (this.nextKeepAlive < System.currentTimeMillis()) {
                        try {
                            this.watchdog.recordCpuOk();
                            this.nextKeepAlive = System.currentTimeMillis() + this.watchdog.getTransitionDelay();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // A reply must start with the sync bytes, end with the footer, and echo bytes
                    // 2 and 3 of the frame sent.
                    boolean validFrame = response[0] == 85 && response[1] == -86 && response[response.length - 2] == -2 && response[response.length - 1] == -17;
                    boolean sameCommand = frame[2] == response[2] && frame[3] == response[3];
                    if (!validFrame || !sameCommand) {
                        // Only an empty reply to a command that expects no data is tolerated
                        if (expectsData || response[4] != 0 || response[5] != 0) {
                            this.logger.debug("SERIAL, INVALID RESPONSE: " + HexUtils.convert(response));
                            throw new IOException("INVALID RESPONSE");
                        }
                    }

                    byte[] result = null;
                    if (expectsData) {
                        // Strips the 12-byte header and the three trailing bytes (payload checksum
                        // and footer), so an N+15 byte reply yields N bytes.
                        result = new byte[response.length - 15];
                        System.arraycopy(response, 12, result, 0, result.length);
                    } else if (expectsAck) {
                        result = DEFAULT_BYTES;
                    }

                    return result;
                } catch (CrcException e) {
                    this.logger.debug("Serial exception " + e + " " + e.getMessage());
                    throw e;
                } catch (Exception e) {
                    e.printStackTrace();
                    this.logger.debug("SERIAL ERROR, resp: " + (response == null ? "null" : HexUtils.convert(response)));
                } finally {
                    release();
                }

                this.logger.debug("REPEAT = TRUE");
            }

            throw new IOException("Serial communication failure!");
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    private static boolean acquire() {
        synchronized(busyLock) {
            if (busy) {
                return false;
            } else {
                busy = true;
                return true;
            }
        }
    }

    private static void release() {
        synchronized(busyLock) {
            busy = false;
        }
    }

    /**
     * Stops the reader and closes the streams and the port, ignoring errors from closing; clearing
     * opened makes the next exchangeFrame open the port again.
     */
    public final void reset() {
        System.out.println("Closing COP serial connection!");
        this.copConnection.close();

        if (this.input != null) {
            try {
                this.input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (this.output != null) {
            try {
                this.output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (this.comm != null) {
            try {
                this.comm.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        this.comm = null;
        this.input = null;
        this.output = null;
        this.opened = false;
    }

    public final void setLogger(Log logger) {
        this.logger = logger;
    }

    public final void setCopWatchdog(Watchdog watchdog) {
        this.watchdog = watchdog;
        if (watchdog != null) {
            nextKeepAlive = System.currentTimeMillis() + watchdog.getTransitionDelay();
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
