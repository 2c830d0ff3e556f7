package com.sun.jme.toolkit.jsr257;

import java.util.Enumeration;
import java.util.Vector;

/**
 * NDEF message consists of one or more NDEF record.
 *
 */
public class NDEFMessage {

    /**
     * The vector that maintains NDEF records.
     */
    private Vector ndefRecords;

    /**
     * Constructs an empty NDEF message.
     */
    public NDEFMessage() {
        ndefRecords = new Vector();
    }

    /**
     * Constructs a NDEF message by parsing the binary data from a
     * byte array. If data format is wrong, an
     * <CODE>IllegalArgumentException</CODE> is thrown.
     * @param data the NDEF message data byte array.
     * @param offset the offset into the byte array where the record starts.
     * @throws NullPointerException if the byte array <CODE>data</CODE> is
     *         <CODE>null</CODE>.
     * @throws ArrayIndexOutOfBoundsException if <CODE>offset</CODE> is negative
     *         or greater than or equal to the length of the byte array.
     * @throws IllegalArgumentException if NDEF record data byte array parsing
     *         fails.
     */
    public NDEFMessage(byte[] data, int offset) {
        if (data == null) {
            throw new NullPointerException("NDEFMessage data is null");
        }
        // The offset must name an existing byte because the first header byte is read right after
        // this check.
        if (offset >= data.length || offset < 0) {
            throw new ArrayIndexOutOfBoundsException(
                                           "NDEFMessage offset is invalid");
        }
        // The record at the offset must carry the message-begin flag, otherwise the bytes are
        // rejected before any record is parsed.
        if ((data[offset] & NDEFRecordHeader.MSG_BEGIN) == 0) {
            throw new IllegalArgumentException("NDEFMessage data is invalid");
        }
        ndefRecords = new Vector();
        int pos = offset;
        // Records are read back to back until the record carrying the message-end flag or the end
        // of the array, so any bytes after the last record are left alone.
        boolean lastRecord;
        do {
            NDEFRecord record = new NDEFRecord(data, pos);
            appendRecord(record);
            lastRecord = (data[pos] & NDEFRecordHeader.MSG_END) != 0;
            // The next record starts where this one's type, id and payload end. For example, a
            // short record with type length 1, no id and payload length 5 starting at 0 ends at 3
            // + 1 + 5 = 9.
            pos = getRecordEnd(data, pos);
        } while (!lastRecord && pos < data.length);
    }

    /**
     * Constructs a NDEF message with an array of NDEF records. An
     * <code>IllegalArgumentException</code> is thrown if the record array
     * doesn't meet the stated criteria for NDEF records within the NDEF
     * message.
     * @param records an array of NDEF records.
     * @throws NullPointerException if records are null.
     * @throws IllegalArgumentException if <CODE>records</CODE> is empty or
     *                                  there are more than one record with
     *                                  the same payload identifier.
     */
    public NDEFMessage(NDEFRecord[] records) {
        if (records == null) {
            throw new NullPointerException("NDEFRecord array is null");
        }
        if (records.length == 0) {
            throw new IllegalArgumentException("NDEFRecord array is empty");
        }
        // Records are appended one by one so that each goes through the duplicate-id check. A
        // repeated id fails partway through, and the partly built message is discarded.
        ndefRecords = new Vector(records.length);
        for (int i = 0; i < records.length; i++) {
            appendRecord(records[i]);
        }
    }

    /**
     * Adds an NDEF record to the end of this NDEF message.
     * @param record NDEF record to be added
     * @throws NullPointerException if record is null.
     * @throws IllegalArgumentException if there is more than one record with
     *                                  the same payload identifier.
     */
    public void appendRecord(NDEFRecord record) {
        if (record == null) {
            throw new NullPointerException("NDEFRecord is null");
        }
        byte[] id = record.getId();
        // A record without an id never conflicts, so any number of id-less records may coexist.
        if (id != null && findRecord(id) != null) {
            throw new IllegalArgumentException("an NDEF record with the same"
                                           +  " payload identifier already"
                                           +  " exists");
        }
        ndefRecords.addElement(record);
    }

    /**
     * Returns the number of records in this NDEF message.
     * @return the number of records.
     */
    public int getNumberOfRecords() {
        return ndefRecords.size();
    }

    /**
     * Returns an NDEF record with a given payload identifier.
     * @param id the record payload identifier.
     * @return the NDEF record or <CODE>null</CODE> if not found.
     * @throws NullPointerException if <CODE>id</CODE> is <CODE>null</CODE>.
     */
    public NDEFRecord getRecord(byte[] id) {
        if (id == null) {
            throw new NullPointerException("id is null");
        }
        return findRecord(id);
    }

    /**
     * Returns an NDEF record with a given index.
     * @return NDEF record.
     * @throws IndexOutOfBoundsException when index <CODE>index</CODE> is
     *         negative or not less than the current size of this NDEF message.
     */
    public NDEFRecord getRecord(int index) {
        if (index < 0 || index >= ndefRecords.size()) {
            throw new IndexOutOfBoundsException("invalid NDEFRecord index");
        }
        return (NDEFRecord)ndefRecords.elementAt(index);

    }

    /**
     * Returns an array of NDEF records with the designated NDEF record
     * type.
     * @param recordType the NDEF record type.
     * @return the NDEF record array or null if no NDEF records found.
     * @throws NullPointerException if <CODE>recordType</CODE> is null.
     */
    public NDEFRecord[] getRecord(NDEFRecordType recordType) {
        if (recordType == null) {
            throw new NullPointerException("NDEFRecordType is null");
        }
        // Matching uses NDEFRecordType.equals, so MIME wildcards and case-insensitive comparisons
        // apply here as well.
        Vector collector = new Vector(ndefRecords.size());
        int numMatchedRecords = 0;
        for (Enumeration e = ndefRecords.elements(); e.hasMoreElements();) {
            NDEFRecord ndefRecord = (NDEFRecord)e.nextElement();
            if (recordType.equals(ndefRecord.getRecordType())) {
                collector.addElement(ndefRecord);
                numMatchedRecords++;
            }
        }
        // No match gives null rather than an empty array, and callers must test for it.
        NDEFRecord[] records = null;
        if (numMatchedRecords > 0) {
            records = new NDEFRecord[numMatchedRecords];
            collector.copyInto(records);
        }
        return records;
    }

    /**
     * Returns an array of NDEF records in this NDEF message.
     * @return an array of NDEF records;
     */
    public NDEFRecord[] getRecords() {
        NDEFRecord[] records = new NDEFRecord[ndefRecords.size()];
        ndefRecords.copyInto(records);
        return records;
    }

    /**
     * Returns an array of NDEF record types in this NDEF message.
     * @return an array of NDEF record types.
     */
    public NDEFRecordType[] getRecordTypes() {
        NDEFRecordType[] types = new NDEFRecordType[ndefRecords.size()];
        int index = 0;
        for (Enumeration e = ndefRecords.elements(); e.hasMoreElements();) {
            NDEFRecord ndefRecord = (NDEFRecord)e.nextElement();
            types[index++] = ndefRecord.getRecordType();
        }
        return types;
    }

    /**
     * Inserts a given NDEF record at the given index.
     * @param index the index into this NDEF message at which the NDEF record
     *              is to be inserted.
     * @param record the NDEF record to be inserted.
     * @throws IndexOutOfBoundsException when index <CODE>index</CODE> is
     *         negative or not less than the current size of this NDEF message.
     * @throws IllegalArgumentException if there is more than one record with
     *                                  the same payload identifier.
     */
    public void insertRecord(int index, NDEFRecord record) {
        // Unlike Vector.insertElementAt, an index equal to the size is rejected, so this method
        // cannot add at the end. appendRecord covers that case.
        if (index < 0 || index >= ndefRecords.size()) {
            throw new IndexOutOfBoundsException("invalid NDEFRecord index");
        }
        if (record == null) {
            throw new NullPointerException("NDEFRecord is null");
        }
        byte[] id = record.getId();
        if (id != null && findRecord(id) != null) {
            throw new IllegalArgumentException("an NDEF record with the same"
                                           +  " payload identifier already"
                                           +  " exists");
        }
        ndefRecords.insertElementAt(record, index);
    }

    /**
     * Removes the record at the given index.
     * @param index the index in the NDEF record array.
     * @throws IndexOutOfBoundsException when index <CODE>index</CODE> is
     *         negative or not less than the current size of this NDEF message.
     */
    public void removeRecord(int index) {
        if (index < 0 || index >= ndefRecords.size()) {
            throw new IndexOutOfBoundsException("invalid NDEFRecord index");
        }
        ndefRecords.removeElementAt(index);
    }

    /**
     * Sets NDEF record at a given index to the specified NDEF record.
     * @param index the given index into the NDEF record array.
     * @param record the NDEF record.
     * @throws IndexOutOfBoundsException when index <CODE>index</CODE> is
     *         negative or not less than the current size of this NDEF message.
     * @throws IllegalArgumentException if there is more than one record with
     *                                  the same payload identifier.
     */
    public void setRecord(int index, NDEFRecord record) {
        if (index < 0 || index >= ndefRecords.size()) {
            throw new IndexOutOfBoundsException("invalid NDEFRecord index");
        }
        if (record == null) {
            throw new NullPointerException("NDEFRecord is null");
        }
        // The record being replaced may share the new record's id, since it is about to leave the
        // message. findRecord returns null for a null id, which always passes.
        NDEFRecord found = findRecord(record.getId());
        if (found != null && found != 
                                  (NDEFRecord)ndefRecords.elementAt(index)) {
           throw new IllegalArgumentException("NDEFRecord with the same " +
                                              "payload identifier already " +
                                              "exists");
        }
        ndefRecords.setElementAt(record, index);
    }

    /**
     * Returns a byte array of NDEF record. The returned byte array contains
     * binary data format of the whole NDEF message.
     * @return the byte array, or <CODE>null</CODE> if the message has no
     *         records.
     */
    public byte[]toByteArray() {
        if (ndefRecords.size() == 0) {
            return null;
        }
        // The total length is computed first so the output array is allocated once at its exact
        // size.
        int totalBArrayLength = 0;
        for (Enumeration e = ndefRecords.elements(); e.hasMoreElements();) {
            NDEFRecord record = (NDEFRecord)e.nextElement();
            totalBArrayLength += record.getByteArrayLength();
        }
        byte[] byteArray = new byte[totalBArrayLength];
        int pos = 0;
        for (Enumeration e = ndefRecords.elements(); e.hasMoreElements();) {
            // Only the first record gets the begin flag and only the last gets the end flag. A
            // single record gets both.
            byte flags = pos == 0 ? NDEFRecordHeader.MSG_BEGIN : (byte)0;
            NDEFRecord record = (NDEFRecord)e.nextElement();
            if (!e.hasMoreElements()) {
                flags |= NDEFRecordHeader.MSG_END;
            }
            pos = record.toRawByteArray(byteArray, pos, flags);
        }
        return byteArray;
    }

    /* Finds and returns a NDEF record with a given payload identifier.
     * @return NDEF record or <CODE>null</CODE> if not found.
     */
    private NDEFRecord findRecord(byte[] id) {
        if (id == null) {
            return null;
        }
        for (Enumeration e = ndefRecords.elements(); e.hasMoreElements();) {
            NDEFRecord record = (NDEFRecord)e.nextElement();
            if (comparePaylodIds(id, record.getId())) {
                return record;
            }
        }
        return null;
    }

    /* Compares two payload identifiers.
     * @param id1 the payload identifier one.
     * @param id2 the payload identifier two.
     * @return <CODE>true</CODE> if the same.
     */
    private boolean comparePaylodIds(byte[] id1, byte[] id2) {
        // id1 is never null here because findRecord returns early on a null id. A null id2 means
        // the record has no id and matches nothing.
        if (id2 == null || id1.length != id2.length) {
            return false;
        }
        for (int i = 0; i < id1.length; i++) {
            if (id1[i] != id2[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * This mirrors the header parsing in the NDEFRecord byte-array constructor and must stay in
     * step with it. It assumes that constructor has already bounds-checked the same bytes.
     */
    private static int getRecordEnd(byte[] data, int offset) {
        int pos = offset;
        byte flags = data[pos++];
        int typeLength = data[pos++] & 0xff;
        int payloadLength = 0;
        if ((flags & NDEFRecordHeader.SHORT_REC) != 0) {
            payloadLength = data[pos++] & 0xff;
        } else {
            // The long form holds a 4-byte big-endian payload length. For example, bytes 00 00 01
            // 00 give 256.
            payloadLength = ((data[pos++] & 0xff) << 24) |
                            ((data[pos++] & 0xff) << 16) |
                            ((data[pos++] & 0xff) <<  8) |
                             (data[pos++] & 0xff);
        }
        int idLength = 0;
        if ((flags & NDEFRecordHeader.ID_LENGTH) != 0) {
            idLength = data[pos++] & 0xff;
        }
        return pos + typeLength + payloadLength + idLength;
    }

    /**
     * Return this NDEF message in string format, listing each of its
     * records.
     * @return printable string of this NDEF message.
     */
    public String toString() {
        // Records are read through getRecord(int), so each one's own toString, including any
        // nested message, is embedded here.
        int numberOfRecords = getNumberOfRecords();
        StringBuffer strRecord = new StringBuffer("NDEF message: " + 
                    numberOfRecords + " record(s)\n");
        for (int i=0; i<numberOfRecords; i++) {
            strRecord.append("#" + i + ": " + getRecord(i).toString() + "\n");
        }
        return strRecord.toString();
    }
}
