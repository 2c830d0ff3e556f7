/*
 * Runs a background reader over a framed serial byte stream and matches incoming frames against
 * the frame last sent. A frame has a 12-byte header, then the payload, a payload checksum and a
 * two-byte footer. The header holds two sync bytes, a big-endian payload length at bytes 4-5, the
 * sequence at bytes 6-7 as CopSerialLink writes it, flags at byte 10 and a header checksum at byte
 * 11. The reader thread resyncs on bad headers, acknowledges or rejects frames, and resends the
 * remembered frame after a NACK or after unreadable input. It queues accepted replies and notifies
 * the thread waiting on this object. Callers call open, then start, then send; getResponse hands
 * back queued replies or rethrows an error the reader stored.
 */
package fi.elvelix.cop2;

import fi.elvelix.a1.system.spi.CrcException;
import fi.bluepoint.utils.HexUtils;
import fi.elvelix.aseries.system.internal.StaticResponseReaderMethods;
import fi.calnovan.collect.IntObjectMap;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;
import io.stream.MarkableInputStream;
import org.apache.commons.logging.Log;

public final class CopConnection implements Transport, Runnable {
    // Sentinel for handled NACK messages that carry nothing to dispatch
    private static final byte[] NO_DATA = new byte[]{-1};
    private MarkableInputStream input;
    private DataOutputStream output;
    private Thread readerThread;
    private volatile boolean stopped = false;
    private byte[] lastSent;
    /**
     * Read by ProactiveTask through getListeners, keyed by byte 2 of a proactive frame.
     */
    private IntObjectMap listeners = new IntObjectMap(1, 1);
    /**
     * End marker that closes every frame; copied into the ACK template and appended to NACKs.
     */
    private static byte[] footer = new byte[]{-2, -17};
    /**
     * Sequence of the last reply queued for the sender; a second reply with the same number is
     * logged and dropped.
     */
    private int lastAcceptedSeq;
    /**
     * Replies queued by the reader thread and taken oldest first by getResponse; access is
     * synchronized on the vector itself.
     */
    private Vector responses = new Vector(1, 1);
    private boolean hasResponses;
    /**
     * Set by the reader thread on a NACK reason or a stream failure and rethrown by getResponse;
     * every send clears it.
     */
    private Exception pendingError;
    /**
     * Receives the 12-byte header; a found frame's header is copied out of it into the full frame.
     */
    private byte[] readBuffer = new byte[12];
    /**
     * Template for outgoing ACK frames: 15 bytes with an empty payload, so the length bytes 4-5
     * and the payload checksum at 12 stay zero.
     */
    private byte[] header = new byte[15];
    private Log log;
    /**
     * Sequence of the last proactive frame handled, kept apart from lastAcceptedSeq so the two
     * kinds are deduplicated independently.
     */
    private int lastReceivedSeq = 0;

    public final void setLog(Log log) {
        this.log = log;
    }

    public CopConnection() {
        // Fixed parts of the ACK are the sync bytes, flags 62 (the value dispatch treats as a
        // reply) and the footer; sendAck fills in the rest for each message.
        this.header[0] = 85;
        this.header[1] = -86;
        this.header[10] = 62;
        this.header[13] = footer[0];
        this.header[14] = footer[1];
    }

    /**
     * Waits in 100 ms steps until an earlier reader has left its loop and cleared readerThread in
     * run's finally block, so a new reader only starts after the old one is gone.
     */
    public final void start() {
        while(this.readerThread != null) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        this.stopped = false;
        this.readerThread = new Thread(this);
        this.readerThread.start();
    }

    /**
     * Only flags the reader to stop; it leaves the loop at its next check of stopped. Errors from
     * closing are ignored.
     */
    public final void close() {
        this.stopped = true;

        try {
            this.input.close();
        } catch (Exception e) {
        }

        this.input = null;
        this.output = null;
    }

    public final void open(DataInputStream in, DataOutputStream out) {
        // The wrapper lets readCopMessage mark and rewind while it hunts for a header.
        this.input = new MarkableInputStream(in);
        this.output = out;
    }

    public final void run() {
        try {
            while(!this.stopped) {
                try {
                    boolean repeated = false;

                    while(true) {
                        boolean received = false;
                        boolean dataRead = false;
                        byte[] message = null;

                        // Drains available bytes until one frame passes both checksums; bytes that
                        // never form a frame still set dataRead.
                        while(this.input.available() > 0) {
                            dataRead = true;
                            message = this.readCopMessage();
                            if (message != null) {
                                received = true;
                                break;
                            }
                        }

                        byte[] response;
                        if (!received) {
                            // Input that held no valid frame triggers a resend of the remembered
                            // frame, if there is one.
                            if (dataRead) {
                                this.resendLast();
                            }

                            response = null;
                        } else {
                            byte[] handled = this.handleSpecialCommands(message);
                            response = handled;
                            // A handled NACK with more input waiting loops back to read the next
                            // frame; the remembered frame is resent after that frame is
                            // dispatched.
                            if (handled == NO_DATA) {
                                if (this.input.available() > 0) {
                                    repeated = true;
                                    continue;
                                }

                                response = null;
                            }
                        }

                        if (response != null && response != NO_DATA) {
                            this.dispatch(response);
                        }

                        if (repeated) {
                            this.resendLast();
                        }

                        // Polls every 10 ms while a frame awaits its reply and every 50 ms when
                        // idle.
                        long delay = 10L;
                        if (this.lastSent == null) {
                            delay = 50L;
                        }

                        try {
                            Thread.sleep(delay);
                            break;
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                } catch (CrcException e) {
                    // A NACK reason reaches the sender through getResponse, and reading goes on.
                    this.pendingError = e;
                } catch (IOException e) {
                    // A broken stream ends the reader; the requester gets the error.
                    e.printStackTrace();
                    this.pendingError = e;
                    this.stopped = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Throwable e) {
            this.log.fatal(new StringBuffer(" FATAL ERROR in ResponseReader!").append(e).toString());
            e.printStackTrace();
        } finally {
            // Lets a waiting start proceed.
            this.readerThread = null;
        }

    }

    /**
     * Returns one full frame, or null when no valid header turns up before a read yields nothing,
     * or when the payload checksum fails (which sends NACK reason 7). Example: payload length 2
     * gives a 12 + 2 + 3 = 17 byte frame, with the payload at 12-13, its checksum at 14 and the
     * footer at 15-16.
     */
    private byte[] readCopMessage() throws IOException, InterruptedException {
        byte[] found = null;

        int read;
        do {
            // Marks the header start so that a failed check can rewind and slide one byte forward.
            this.input.mark(12);
            read = 0;
            int n;
            // A header that arrives in parts is read to its end before it is checked.
            while (read < 12 && (n = this.input.read(this.readBuffer, read, 12 - read)) > 0)
                read += n;
            byte[] buffer = this.readBuffer;
            // Sums header bytes 0 to 10, which is then compared with the header checksum at byte
            // 11.
            int sum = CopSerialLink.checksumRange(buffer, 0, 1);
            int length = -1;
            if (buffer[0] == 85 && buffer[1] == -86 && sum == (buffer[11] & 255)) {
                length = getPayloadLength(buffer);
            }

            if (length >= 0) {
                // Give the rest of the message a moment to arrive
                if (this.input.available() < length) {
                    Thread.sleep(10L);
                }

                this.input.mark(-1);
                found = this.readBuffer;
                break;
            }

            // No header at this position: rewind to the mark and drop one byte, so a sync pattern
            // that starts anywhere in the stream is found.
            this.input.reset();
            this.input.skip(1L);
        } while(read > 0);

        byte[] message = null;
        int length;
        if (found != null && (length = getPayloadLength(found)) >= 0) {
            // The payload plus its checksum byte and the two footer bytes.
            int remaining = length + 3;
            byte[] full = new byte[found.length + remaining];
            System.arraycopy(found, 0, full, 0, found.length);

            int count;
            // Reads until the rest of the frame is in; end of stream logs how far it got and stops
            // early.
            for(int offset = 0; offset < remaining; offset += count) {
                count = this.input.read(full, offset + 12, remaining - offset);
                if (count < 0) {
                    this.log.fatal("[COP] read error, #bytes read:" + offset + "/" + remaining);
                    break;
                }
            }

            this.log.debug("[COP] COP response:" + HexUtils.convert(full));
            // Sums only the payload bytes, from index 12 up to the payload checksum.
            int sum = CopSerialLink.checksumRange(full, 12, 3);
            int checksumIndex = full.length - 3;
            if (sum != (full[checksumIndex] & 255)) {
                // Reason 7 asks the peer to send the frame again.
                this.sendNack(found, (byte)7);
            } else {
                message = full;
            }
        }

        return message;
    }

    private static boolean isControlMessage(int control) {
        return (control & 128) == 128;
    }

    /**
     * Acknowledges frames whose control value has bit 7 set, then turns a NACK (low six bits all
     * 1) into either a resend or a CrcException, chosen by its reason byte at index 12. Returns
     * NO_DATA for any NACK and the message unchanged otherwise; a NACK with no payload is
     * swallowed without a resend.
     */
    private byte[] handleSpecialCommands(byte[] message) throws CrcException {
        boolean nack = false;
        int control = StaticResponseReaderMethods.parseAdditionalInfo(message);
        if (isControlMessage(control)) {
            this.sendAck(message);
        }

        if (isNack(control)) {
            nack = true;
            if (getPayloadLength(message) > 0) {
                byte reason = message[12];
                if (reason == 1) {
                    throw new CrcException(-1, 1, "1, the subcommand requested is not supported");
                }

                if (reason == 2) {
                    throw new CrcException(-1, 2, "2, the command requested is not supported");
                }

                if (reason == 3) {
                    throw new CrcException(-1, 3, "3, the interface is not supported");
                }

                if (reason == 4) {
                    throw new CrcException(-1, 4, "4, the interface is not activated");
                }

                if (reason == 5) {
                    throw new CrcException(-1, 5, "5, the HW-option needed for the interface is not activated");
                }

                if (reason == 6) {
                    throw new CrcException(-1, 6, "6, invalid parameter. The index to invalid parameter is following in 16bits long unsigned integer");
                }

                // Reasons 7 and 8 only ask for a resend and are the only reasons that do not
                // throw.
                if (reason == 7) {
                    System.out.println("COP NACK: 7, message's checksum fails, resend needed");
                    this.resendLast();
                } else if (reason == 8) {
                    System.out.println("COP NACK: 8, Invalid sequence");
                    this.resendLast();
                } else if (reason == 9) {
                    throw new CrcException(-1, 9, "9, not enough command data");
                } else if (reason == 10) {
                    throw new CrcException(-1, 10, "10, execution failed");
                } else if (reason == 11) {
                    throw new CrcException(-1, 11, "11, response buffer too small");
                } else if (reason == 12) {
                    throw new CrcException(-1, 12, "12, interface is already used internally");
                } else {
                    throw new CrcException(-1, reason + ", unknown NACK reason!");
                }
            }
        }

        byte[] result;
        if (nack) {
            result = NO_DATA;
        } else {
            result = message;
        }

        return result;
    }

    /**
     * Sorts a frame by the low six bits of its control value: 3 is proactive, 63 a NACK, 62 and 2
     * are replies. A reply must carry the remembered frame's sequence (type 2 is also taken when
     * nothing is remembered) and a sequence not yet accepted. Action -1 marks a mismatch and -2 a
     * duplicate, and both only log; action 0 for a matching NACK does nothing further.
     */
    private void dispatch(byte[] message) {
        int control = StaticResponseReaderMethods.parseAdditionalInfo(message);
        int sequence = StaticResponseReaderMethods.parseSequenceNumber(message);
        int action = -1;
        if ((control & 63) == 3) {
            // Proactive frames are deduplicated against their own last sequence; because the field
            // starts at 0, a first frame with sequence 0 counts as a repeat.
            if (this.lastReceivedSeq == sequence) {
                this.log.debug("[COP] Already handled this proactive message, seq. number " + sequence);
                action = -2;
            } else {
                this.lastReceivedSeq = sequence;
                action = 3;
            }
        } else if (isNack(control)) {
            if (sequence == this.getLastSentSeq()) {
                action = 0;
            } else {
                this.logSeqMismatch(sequence);
                action = -1;
            }
        } else if ((control & 63) == 62) {
            if (sequence == this.getLastSentSeq()) {
                if (sequence != this.lastAcceptedSeq) {
                    this.lastAcceptedSeq = sequence;
                    action = 1;
                } else {
                    this.logDuplicate(sequence);
                    action = -2;
                }
            } else {
                this.log.debug("[COP] SEQ number error for sequence number: " + sequence + " from header:" + HexUtils.convert(message));
                this.logSeqMismatch(sequence);
                action = -1;
            }
        } else if ((control & 63) == 2) {
            int expected = this.getLastSentSeq();
            if (sequence == expected || expected == -1) {
                if (sequence != this.lastAcceptedSeq) {
                    this.lastAcceptedSeq = sequence;
                    action = 2;
                } else {
                    this.logDuplicate(sequence);
                    action = -2;
                }
            } else {
                this.logSeqMismatch(sequence);
                action = -1;
            }
        }

        switch(action) {
            // A type-62 reply completes the exchange: it is queued, the sender waiting on this
            // object is woken, and the remembered frame is dropped so it is never resent.
            case 1:
                synchronized(this.responses) {
                    this.responses.addElement(message);
                    this.hasResponses = true;
                }

                synchronized(this) {
                    this.notify();
                    this.lastSent = null;
                }
                break;
            // Type-2 replies are queued and wake the sender but keep the remembered frame; they
            // are acknowledged when the low six bits of byte 10 equal 1.
            case 2:
                byte flags = message[10];
                if ((flags & 63) == 1) {
                    this.sendAck(message);
                }

                synchronized(this.responses) {
                    this.responses.addElement(message);
                    this.hasResponses = true;
                }

                synchronized(this) {
                    this.notify();
                    break;
                }
            // Acknowledged when bit 0 of byte 10 is set; the listener lookup runs on a new thread,
            // away from the reader loop.
            case 3:
                System.out.println("[COP] This is proactive message from COP");
                if ((message[10] & 1) == 1) {
                    this.sendAck(message);
                }

                (new Thread(new ProactiveTask(this, message[2], message))).start();
                break;
            default:
        }

    }

    /**
     * Every send clears pendingError, including ACKs and NACKs from the reader; only remembered
     * frames are resent after NACKs or unreadable input.
     */
    public final void send(byte[] frame, boolean remember) throws IOException {
        this.pendingError = null;
        this.log.debug("Java send:" + HexUtils.convert(frame));
        if (remember) {
            this.lastSent = frame;
        }

        this.output.write(frame);
    }

    /**
     * Copies bytes 2, 3 and 6 to 9 of the received frame into the shared template and writes its
     * header checksum, which covers bytes 0 to 10 of the 15-byte array. Synchronized because every
     * ACK reuses the same array. Returns false if the write fails.
     */
    private synchronized boolean sendAck(byte[] message) {
        this.header[2] = message[2];
        this.header[3] = message[3];
        this.header[6] = message[6];
        this.header[7] = message[7];
        this.header[8] = message[8];
        this.header[9] = message[9];
        int sum = CopSerialLink.checksumRange(this.header, 0, 4);
        this.header[11] = (byte)sum;
        byte[] ack = this.header;

        try {
            this.send(ack, false);
            return true;
        } catch (IOException e) {
            System.out.println("[COP] Sending ACK failed!");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds a 16-byte NACK over the received header, in place: length 1, flags 63, a header
     * checksum over bytes 0 to 10, the reason byte, its checksum and the footer. The checksum
     * equals the reason itself (7 for reason 7). The caller's array is modified.
     */
    private boolean sendNack(byte[] message, byte reason) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        message[4] = 0;
        message[5] = 1;
        message[10] = 63;
        stream.write(message, 0, 11);
        byte[] headerBytes = stream.toByteArray();
        stream.write(CopSerialLink.checksum(headerBytes));
        stream.write(reason);
        byte[] payload = new byte[]{reason};
        stream.write(CopSerialLink.checksum(payload));

        try {
            stream.write(footer);
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            this.send(stream.toByteArray(), false);
            return true;
        } catch (IOException e) {
            System.out.println("[COP] Sending NACK failed!");
            e.printStackTrace();
            return false;
        }
    }

    private boolean resendLast() {
        if (this.lastSent != null) {
            byte[] frame = this.lastSent;
            // Mark as repeated and refresh the header checksum
            frame[10] = (byte)(frame[10] | 64);

            // Trailing count length - 11 makes the sum cover bytes 0 to 10 for any frame length;
            // the frame stays remembered after the send.
            frame[11] = (byte)CopSerialLink.checksumRange(frame, 0, frame.length - 11);

            try {
                this.send(frame, true);
                return true;
            } catch (IOException e) {
                this.log.debug("[COP] Resend failed! Last msg: " + HexUtils.convert(this.lastSent));
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * -1 when nothing awaits a reply, which dispatch treats as having no expected sequence.
     */
    private int getLastSentSeq() {
        return this.lastSent != null ? StaticResponseReaderMethods.parseSequenceNumber(this.lastSent) : -1;
    }

    /**
     * Rethrows the reader's stored error first, then takes the oldest queued reply, or returns
     * null when the queue is empty; sneakyThrow lets a checked error out without declaring it.
     */
    public final byte[] getResponse() {
        try {
            if (this.pendingError != null) {
                throw this.pendingError;
            } else {
                byte[] result = null;
                if (this.hasResponses) {
                    synchronized(this.responses) {
                        try {
                            result = (byte[])this.responses.elementAt(0);
                            this.responses.removeElementAt(0);
                        } catch (Exception e) {
                            this.output.flush();
                            this.log.info("[COP] No response found!");
                        }

                        this.hasResponses = this.responses.size() > 0;
                    }
                }

                return result;
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    private static boolean isNack(int control) {
        boolean result = false;
        if ((control & 63) == 63) {
            result = true;
        }

        return result;
    }

    private void logDuplicate(int incoming) {
        this.log.error("[COP] Error! Message with this sequence number already handled! Incoming seq. number: " + incoming + "\nLast sent msg: " + HexUtils.convert(this.lastSent));
    }

    private void logSeqMismatch(int incoming) {
        int expected = this.getLastSentSeq();
        String detail = expected == -1 ? "<not available, last command is null>"
                : Integer.toString(expected) + "\nLast sent msg: " + HexUtils.convert(this.lastSent);

        this.log.error("[COP]  Error! Message sequence numbers don't match! Incoming seq. number: " + incoming + ", expected: " + detail);
    }

    /**
     * Big-endian unsigned 16-bit length from bytes 4 and 5, so 0 to 65535; for example, bytes 0x01
     * and 0x02 give 258.
     */
    private static int getPayloadLength(byte[] message) {
        int high = message[4] << 8 & '\uff00';
        int low = message[5] & 255;
        return low | high;
    }

    /**
     * Package accessor used by ProactiveTask.
     */
    static IntObjectMap getListeners(CopConnection connection) {
        return connection.listeners;
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
