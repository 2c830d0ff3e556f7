/*
 * Records OBEX traffic for a network monitor channel. On top of the base channel it keeps a
 * service record and a flag for whether the current transaction began with a CONNECT request. Each
 * write classifies the packet's first byte through PacketType, advances the per-channel id and
 * stamps the time, then hands the bytes to the base class. The service record and flag travel
 * after the base fields in readExternal, writeExternal and getStaticData, and copy carries both
 * into a target channel. Channels start non-flushing with the id at -1, and close does nothing
 * once setInactive has run.
 */
package com.sun.jme.toolkit.netmon.channel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

public abstract class ObexNetmonChannel extends AbstractNetmonChannel {

    private final static long serialVersionUID = 8435914791049262749L;

    /**
     * Service records
     */
    protected ServiceRecord service_record = new ServiceRecord();

    /** Indicates that this transaction was originated
     *  by an OBEX CONNECT operation.
     */
    private boolean isConnect = false;

    public ObexNetmonChannel() {
        initialize();
    }

    public ObexNetmonChannel(String logname, long connection_id) {
        super(logname, connection_id);
        initialize();
    }

    public ObexNetmonChannel(String logname, long connection_id, int simType) {
        super(logname, connection_id, simType);
        initialize();
    }

    public void setInactive() {
        active = false;
    }

    /**
     * Shared by all three constructors. The id starts at -1, so the first write raises it to 0.
     */
    private void initialize() {
        setFlushing(false);
        specialId = -1L;
    }

    public void setServiceRecord(ServiceRecord r) {
        service_record = r;
    }

    /**
     * Returns false for a null record, which setServiceRecord accepts, and for a record with no
     * entries.
     */
    public boolean hasServiceRecord() {
        return (service_record != null && !service_record.isEmpty());
    }

    /**
     * Copies from this channel into c. The record reference is assigned, not duplicated, so both
     * channels share it. The OBEX fields are copied only when c is itself an ObexNetmonChannel.
     */
    protected void copy(NetmonChannel c) {
        super.copy(c);
        if (c instanceof ObexNetmonChannel) {
            ObexNetmonChannel b = (ObexNetmonChannel) c;
            b.service_record = service_record;
            b.isConnect = isConnect;
        }
    }

    /**
     * Serializes the record and then the flag through an ObjectOutputStream, so the bytes begin
     * with that stream's header. Closing flushes its block buffer before toByteArray runs. An
     * IOException yields an empty array.
     */
    public byte[] getStaticData() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            service_record.writeExternal(oos);
            oos.writeBoolean(isConnect);
            oos.close();
            return baos.toByteArray();
        } catch (IOException ioe) {
            return new byte[0];
        }
    }

    /**
     * Must read in the same order writeExternal writes: base fields, record entries, then the
     * flag. Entries are added into the existing record.
     */
    public void readExternal(ObjectInput in)
            throws IOException, ClassNotFoundException {
        super.readExternal(in);
        service_record.readExternal(in);
        isConnect = in.readBoolean();
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
        service_record.writeExternal(out);
        out.writeBoolean(isConnect);
        out.flush();
    }

    /**
     * Each call takes a new id and sets both start and end time to now, so every write is stamped
     * as an instant event.
     */
    public synchronized void write(byte[] b, int off, int len) throws Exception {
        specialId++;
        startTime = System.currentTimeMillis();
        endTime = startTime;
        if (off < b.length) {
            // Masking turns a signed byte such as -126 (0x82) into 130, which getPacketType maps
            // to OPCODE_PUT by toggling the final bit.
            PacketType packetType = PacketType.getPacketType(b[off] & 0xFF);
            // CONNECT, with or without the final bit, sets the flag and any other operation clears
            // it. A response or an unknown code (null) leaves the flag as the previous packet set
            // it.
            if (packetType == PacketType.OPCODE_CONNECT) {
                isConnect = true;
            } else if (packetType != null && packetType.isOperation()) {
                isConnect = false;
            }
        } else {
            // An offset at or past the end of the array leaves no opcode to read, so the flag is
            // cleared.
            isConnect = false;
        }
        super.write(b, off, len);
    }

    public void close(boolean purge) throws Exception {
        // Once setInactive has run, closing leaves the base channel untouched.
        if (active) {
            super.close(purge);
        }
    }

    public String toString() {
        String ss = super.toString();
        return ss + service_record.toString();
    }

    /** OBEX packet types */
    public enum PacketType {
        /* OBEX Responses */
        OBEX_HTTP_OK(0x00A0),                     /* Success responses */
        OBEX_HTTP_CREATED(0x00A1),
        OBEX_HTTP_ACCEPTED(0x00A2),
        OBEX_HTTP_NOT_AUTHORITATIVE(0x00A3),
        OBEX_HTTP_NO_CONTENT(0x00A4),
        OBEX_HTTP_RESET(0x00A5),
        OBEX_HTTP_PARTIAL(0x00A6),
        OBEX_HTTP_MULT_CHOICE(0x00B0),            /* Redirect responses */
        OBEX_HTTP_MOVED_PERM(0x00B1),
        OBEX_HTTP_MOVED_TEMP(0x00B2),
        OBEX_HTTP_SEE_OTHER(0x00B3),
        OBEX_HTTP_NOT_MODIFIED(0x00B4),
        OBEX_HTTP_USE_PROXY(0x00B5),
        OBEX_HTTP_BAD_REQUEST(0x00C0),            /* Client error responses */
        OBEX_HTTP_UNAUTHORIZED(0x00C1),
        OBEX_HTTP_PAYMENT_REQUIRED(0x00C2),
        OBEX_HTTP_FORBIDDEN(0x00C3),
        OBEX_HTTP_NOT_FOUND(0x00C4),
        OBEX_HTTP_BAD_METHOD(0x00C5),
        OBEX_HTTP_NOT_ACCEPTABLE(0x00C6),
        OBEX_HTTP_PROXY_AUTH(0x00C7),
        OBEX_HTTP_TIMEOUT(0x00C8),
        OBEX_HTTP_CONFLICT(0x00C9),
        OBEX_HTTP_GONE(0x00CA),
        OBEX_HTTP_LENGTH_REQUIRED(0x00CB),
        OBEX_HTTP_PRECON_FAILED(0x00CC),
        OBEX_HTTP_ENTITY_TOO_LARGE(0x00CD),
        OBEX_HTTP_REQ_TOO_LARGE(0x00CE),
        OBEX_HTTP_UNSUPPORTED_TYPE(0x00CF),
        OBEX_HTTP_INTERNAL_ERROR(0x00D0),         /* Server error responses */
        OBEX_HTTP_NOT_IMPLEMENTED(0x00D1),
        OBEX_HTTP_BAD_GATEWAY(0x00D2),
        OBEX_HTTP_UNAVAILABLE(0x00D3),
        OBEX_HTTP_GATEWAY_TIMEOUT(0x00D4),
        OBEX_HTTP_VERSION(0x00D5),
        OBEX_DATABASE_FULL(0x00E0),               /* 0xe0 is database full response */
        OBEX_DATABASE_LOCKED(0x00E1),             /* 0xe1 is database locked response */

        /* OBEX Commands (operations) */
        OPCODE_CONNECT(0x0080, true),
        OPCODE_DISCONNECT(0x0081, true),
        OPCODE_PUT(0x0002, true),
        OPCODE_GET(0x0003, true),
        OPCODE_SETPATH(0x0085, true),
        OPCODE_CONTINUE(0x0090, true),
        OPCODE_ABORT(0x00FF, true),

        /* Special case */
        INVALID_PACKET(0xFFFF)

        ;

        /**
         * Final bit of an OBEX opcode; codes are also looked up with it toggled.
         */
        private static final int OPCODE_FINAL = 0x0080;
        /**
         * Filled once by the static block below, after all constants exist. Each code maps to its
         * constant.
         */
        private final static Map<Integer, PacketType> codeToValue = new HashMap();

        static {
            for (PacketType pt : values()) {
                codeToValue.put(pt.code, pt);
            }
        }
        private int code;
        private boolean operation;

        /**
         * operation is true only for the OPCODE_ constants. The one-argument form below marks
         * responses and INVALID_PACKET as non-operations.
         */
        PacketType(int code, boolean operation) {
            this.code = code;
            this.operation = operation;
        }

        PacketType(int code) {
            this(code, false);
        }

        public boolean isOperation() {
            return operation;
        }

        public boolean isValid() {
            return this != INVALID_PACKET;
        }

        /**
         * Tries the exact code first, then the code with bit 0x80 toggled. For example, 0x82
         * misses, and 0x82 ^ 0x80 = 0x02 finds OPCODE_PUT, while 0x80 hits CONNECT directly. The
         * INVALID_PACKET code, and codes that miss both ways, return null rather than
         * INVALID_PACKET, so callers must check for null.
         */
        public static PacketType getPacketType(int code) {
            PacketType ptValue = null;
            if (code != INVALID_PACKET.code) {
                ptValue = codeToValue.get(code);
                if (ptValue == null) {
                    ptValue = codeToValue.get(code ^ OPCODE_FINAL);
                }
            }
            return ptValue;
        }
    }
}
