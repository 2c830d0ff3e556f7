package com.sun.jme.toolkit.jsr257;

import java.io.UnsupportedEncodingException;

/**
 * Represents NDEF record.
 * 
 */
public class NDEFRecord {

    /**
     * NDEF record's type.
     */
    private NDEFRecordType recordType;

    /**
     *  NDEF record's ID.
     */
    private byte[] id = null;

    /**
     *  NDEF record's payload.
     */
    private byte[] payload = null;

    /**
     * Constructs an NDEF record by parsing the byte array.
     * @param data the NDEF record data byte array.
     * @param offset the offset into the byte array where the record starts.
     * @throws NullPointerException if the byte array <CODE>data</CODE> is
     *         <CODE>null</CODE>.
     * @throws ArrayIndexOutOfBoundsException if <CODE>offset</CODE> is negative
     *         or greater than or equal to the length of the byte array.
     * @throws IllegalArgumentException if NDEF record data byte array parsing
     *         fails.
     */
    public NDEFRecord(byte[] data, int offset) {
        // An empty array is reported with the same NullPointerException as a null one.
        if (data == null || data.length == 0) {
            throw new NullPointerException("NDEFRecord data is null");
        }
        if (offset < 0 || offset >= data.length) {
            throw new ArrayIndexOutOfBoundsException("NDEFRecord offset is" +
                    " invalid");
        }
        try {
            int pos = offset;
            byte flags = data[pos++];
            // The low three header bits hold the type name format. The chunk flag is read but
            // ignored.
            int tnf = flags & NDEFRecordHeader.TYPE_NAME_FORMAT;
            int typeLength = data[pos++] & 0xff;
            int payloadLength = 0;
            if ((flags & NDEFRecordHeader.SHORT_REC) != 0) {
                payloadLength = data[pos++] & 0xff;
            } else {
                payloadLength = ((data[pos++] & 0xff) << 24) |
                                ((data[pos++] & 0xff) << 16) |
                                ((data[pos++] & 0xff) <<  8) |
                                 (data[pos++] & 0xff);
            }
            int idLength = 0;
            if ((flags & NDEFRecordHeader.ID_LENGTH) != 0) {
                idLength = data[pos++] & 0xff;
            }
            // The payload length is checked against the bytes that remain after the header, type
            // and id. A long-form length with its top bit set becomes negative and is rejected
            // here.
            if (payloadLength < 0 ||
                    payloadLength > data.length - pos - typeLength - idLength) {
                throw new IllegalArgumentException("The data cannot be formulated"
                                                   + " to NDEF record");
            }
            String type;
            try {
                type = typeLength > 0 ?
                        new String(data, pos, typeLength, "US-ASCII") : null;
            } catch (UnsupportedEncodingException ex) {
                throw new IllegalArgumentException("NDEFRecord data is " +
                        "invalid: " + ex.getMessage());
            }
            // Well-known and external types are stored on the wire without their prefix. It is
            // re-added here because the NDEFRecordType constructor expects the full name and
            // strips it again.
            String typeName = null;
            switch (tnf) {
                case NDEFRecordType.NFC_FORUM_RTD:
                    typeName = NDEFRecordTypeName.wktPrefix + type;
                    break;
                case NDEFRecordType.EXTERNAL_RTD:
                    typeName = NDEFRecordTypeName.extPrefix + type;
                    break;
                default:
                    typeName = type;
                    break;
            }
            recordType = new NDEFRecordType(tnf, typeName);
            pos += typeLength;
            if (idLength > 0) {
                id = createArray(data, pos, idLength);
                pos += idLength;
            }
            if (payloadLength > 0) {
                payload = createArray(data, pos, payloadLength);
            }
        } catch (IndexOutOfBoundsException  ex) {
            throw new IllegalArgumentException("The data cannot be formulated"
                                               + " to NDEF record");
        }
    }

    /**
     * Constructs an NDEF record with a byte array data.
     * @param recordType NDEF record type
     * @param id NDEF record ID
     * @param payload NDEF record binary data
     * @throws NullPointerException if recordType is null
     */
    public NDEFRecord(NDEFRecordType recordType, byte[] id, byte[] payload) {
        if (recordType == null)
            throw new NullPointerException("NDEFRecordType is null");
        this.recordType = recordType;
        // An EMPTY record never holds an id or payload, whatever was passed in.
        if (recordType.getFormat() == NDEFRecordType.EMPTY) {
            this.id = null;
            this.payload = null;
            return;
        }
        // The id and payload are copied, so later changes to the caller's arrays do not affect
        // this record. An empty array is stored as null.
        if (id == null || id.length <= 0) {
            this.id = null;
        } else {
            this.id = new byte[id.length];
            for (int i = 0; i < id.length; i++) {
                this.id[i] = id[i];
            }
        }
        if (payload == null || payload.length <= 0) {
            this.payload = null;
        } else {
            this.payload = new byte[payload.length];
            for (int i = 0; i < payload.length; i++) {
                this.payload[i] = payload[i];
            }
        }
    }

    /**
     * Appends a byte array data to current record payload.
     * @param payload byte array data.
     * @throws IllegalArgumentException if <CODE>recordType</CODE> format is
     *         <CODE>NDEFRecordType.EMPTY</CODE>.
     */
    public void appendPayload(byte[] payload) {
        if (recordType.getFormat() == NDEFRecordType.EMPTY) {
            throw new IllegalArgumentException("NDEFRecordType format is" +
            " EMPTY");
        }
        if (payload == null || payload.length <= 0) {
            return;
        }
        if (this.payload != null) {
            byte[] oldPayload = this.payload;
            this.payload = new byte[oldPayload.length+ payload.length];
            appendArray(this.payload, oldPayload, 0);
            appendArray(this.payload, payload, oldPayload.length);
        } else {
            // The first append keeps the caller's array itself, without copying, so later changes
            // by the caller show through.
            this.payload = payload;
        }
    }

    /**
     * Returns the ID of the NDEF record.
     * @return record ID byte array. May return null if the record has no ID.
     */
    public byte[] getId() {
        return id;
    }

    /**
     * Returns the nested NDEF message object starting at the nested message.
     * Nested NDEF message object may be returned only when the payload of the 
     * NDEF record contains nested NDEF messages.
     * @param offset the offset into the byte array where the message starts.
     * @return the nested NDEF message object.
     * @throws ArrayIndexOutOfBoundsException if <CODE>offset</CODE> is negative
     *         or greater than or equal to the length of the byte array.
     */
    public NDEFMessage getNestedNDEFMessage(int offset) {
        // The offset is checked against the payload before parsing. A record with no payload
        // always throws.
        if (payload == null || offset < 0 || offset >= payload.length) {
            throw new ArrayIndexOutOfBoundsException("Nested NDEFMessage"
                    + " offset is invalid");
        }
        return new NDEFMessage(payload, offset);
    }

    /**
     * Returns the NDEF record's payload.
     * @return the byte array of the record's payload.
     */
    public byte[] getPayload() {
        // The internal array is returned directly, and null means there is no payload.
        return payload;
    }

    /**
     * Returns the NDEF record's payload length.
     * @return the length of the NDEF record's payload.
     */
    public long getPayloadLength() {
        return payload != null ? payload.length : 0;
    }

    /**
     * Returns the NDEF record's type.
     * @return the NDEF record type.
     */
    public NDEFRecordType getRecordType() {
        return recordType;
    }

    /**
     * Sets NDEF record's ID.
     * @param id the binary data of the record's ID.
     * @throws IllegalArgumentException if <CODE>recordType</CODE> format is
     *         <CODE>NDEFRecordType.EMPTY</CODE>.
     */
    public void setId(byte[] id) {
        if (recordType.getFormat() == NDEFRecordType.EMPTY) {
            throw new IllegalArgumentException("NDEFRecordType format is" +
                                               " EMPTY");
        }
        if (id == null || id.length <= 0) {
            this.id = null;
        } else {
            this.id = new byte[id.length];
            for (int i = 0; i < id.length; i++) {
                this.id[i] = id[i];
            }
        }
    }

    /**
     * Returns a byte array of NDEF record. The returned byte array contains
     * binary data format of the NDEF record as a single-record message.
     * @return the byte array.
     */
    public byte[]toByteArray() {
        int recordLength = getByteArrayLength();
        byte[] byteArray = new byte[recordLength];
        toRawByteArray(byteArray, 0, (byte)(NDEFRecordHeader.MSG_BEGIN |
                                            NDEFRecordHeader.MSG_END));
        return byteArray;
    }

    /**
     * Returns a NDEF record in string format contains information on record 
     * including record's type, ID, and payload.
     * @return printable string of this NDEF record.
     */
    public String toString() {
        // Parsing the payload as a nested message is only an attempt. Any failure means it is
        // shown as plain payload instead.
        NDEFMessage nestedMessage = null;
        try {
            nestedMessage = getNestedNDEFMessage(0);
        } catch (Exception ex) {
        }
        NDEFRecordType recType = getRecordType();
        StringBuffer strRecord = new StringBuffer("NDEF record: " +
                                                   " format=" + recType.getFormatName() +
                                                  ", name=" + recType.getName() +
                                                  (getId() != null ?
                                                  ", id.length=" + getId().length : ""));
        if (nestedMessage != null) {
            strRecord.append(", payload contains nested message\n\t" +
                             "--- Nested message (begin) ---\n" +
                             nestedMessage + "\t" +
                             "--- Nested message (end) ---\n");
        } else {
            strRecord.append(payload != null ? ", payload.length=" +
                             getPayloadLength() : "");
            if (payload != null) {
                strRecord.append("\npayload=").append(new String(payload));
            }
        }
        return strRecord.toString();
    }

    /**
     * This must give the exact byte count that toRawByteArray writes: 2 bytes for flags and type
     * length, the type name, an id-length byte plus the id if there is an id, and a 1- or 4-byte
     * payload length plus the payload. For example, a 3-byte name, no id and 300 payload bytes
     * give 2 + 3 + 4 + 300 = 309.
     */
    int getByteArrayLength() {
        byte[] nameBArray = recordType.getNameAsBytes();
        int rcdLength = 2 + (nameBArray == null ? 0 : nameBArray.length)
                          + ((id != null && id.length > 0)?(1 + id.length) : 0);
        if (payload != null) {
            rcdLength += (payload.length < 256 ? 1 : 4) + payload.length;
        } else {
            rcdLength += 1;
        }
        return rcdLength;
    }

    int toRawByteArray(byte[] byteArray, int offset, byte flags) {
        int pos = offset;
        // The caller's flags are expected to hold only the begin and end bits. The format fills
        // the low three bits.
        byte rcFlags = (byte) (((byte)recordType.getFormat()) | flags);
        if (id != null && id.length > 0) {
            rcFlags |= NDEFRecordHeader.ID_LENGTH;
        }
        // A payload under 256 bytes, or no payload at all, uses the short form with a one-byte
        // length.
        if (payload == null || payload.length < 256) {
            rcFlags |= NDEFRecordHeader.SHORT_REC;
        }
        byteArray[pos++] = rcFlags;
        byte[] typeNameInBytes = recordType.getNameAsBytes();
        byteArray[pos++] = typeNameInBytes == null ? (byte)0 :
                           (byte)typeNameInBytes.length;
        if ((rcFlags & NDEFRecordHeader.SHORT_REC) != 0) {
            byteArray[pos++] = payload != null ? (byte)payload.length : (byte)0;
        } else {
            byteArray[pos++] = (byte)(payload.length >> 24 & 0xff);
            byteArray[pos++] = (byte)(payload.length >> 16 & 0xff);
            byteArray[pos++] = (byte)(payload.length >>  8 & 0xff);
            byteArray[pos++] = (byte)(payload.length & 0xff);
        }
        if ((rcFlags & NDEFRecordHeader.ID_LENGTH) != 0) {
            byteArray[pos++] = (byte)id.length;
        }
        if (typeNameInBytes != null) {
            appendArray(byteArray, typeNameInBytes, pos);
            pos += typeNameInBytes.length;
        }
        if ((rcFlags & NDEFRecordHeader.ID_LENGTH) != 0) {
            appendArray(byteArray, id, pos);
            pos += id.length;
        }
        if (payload != null) {
            appendArray(byteArray, payload, pos);
            pos += payload.length;
        }
        return pos;
    }

    /**
     * This copies source into destination starting at offset. Copying runs from the end but yields
     * the same result.
     */
    private void appendArray(byte[] destination, byte[] source, int offset) {
        int index = offset + source.length;
        for (int i = source.length; --i >= 0;) {
            destination[--index] = source[i];
        }
    }

    private byte[] createArray(byte[] source, int srcOffset, int length) {
        byte[] newArray = new byte[length];
        int srcIndex = srcOffset + length;
        for (int i = length; --i >= 0;) {
            newArray[i] = source[--srcIndex];
        }
        return newArray;
    }
}
