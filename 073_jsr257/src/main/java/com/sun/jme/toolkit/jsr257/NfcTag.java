package com.sun.jme.toolkit.jsr257;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;

/**
 * A contactless tag of the emulator: its uid, its target types (properties) and its NDEF message,
 * read from a tag file ({@link XmlParser}). The device reads and writes it while it is attached.
 */
public class NfcTag {

    /** The target types, by the code the device gets in the tag's properties. */
    private static final List<String> PROPERTY_NAMES =
            Arrays.asList("NDEF_TAG", "RFID_TAG", "ISO14443_CARD", "VISUAL_TAG");

    private final int id;
    private final String title;
    private final byte[] uid;
    private final byte[] properties;
    private NDEFMessage ndefMessage;
    private boolean attached;
    private boolean locked;

    private NfcTag(int id, String title, byte[] uid, byte[] properties, NDEFMessage ndefMessage) {
        this.id = id;
        this.title = title;
        this.uid = uid;
        this.properties = properties;
        this.ndefMessage = ndefMessage;
    }

    /**
     * The tag of a tag file.
     *
     * @throws IllegalArgumentException if the uid, a target type or a record is invalid
     */
    public static NfcTag createInstance(int id, String title, XmlParser parser) {
        String hex = parser.getUid();
        // Two hex digits per byte: "04A1" gives 0x04 0xA1. A non-hex digit makes parseInt throw
        // NumberFormatException, which is an IllegalArgumentException.
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Invalid tag uid " + hex);
        }
        byte[] uid = new byte[hex.length() / 2];
        for (int i = 0; i < uid.length; i++) {
            uid[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        String[] names = parser.getProperties();
        byte[] properties = new byte[names.length];
        for (int i = 0; i < names.length; i++) {
            // The code is the name's position in PROPERTY_NAMES, so RFID_TAG is 1. indexOf gives
            // -1 for an unknown name, which the next check rejects.
            properties[i] = (byte) PROPERTY_NAMES.indexOf(names[i]);
            if (properties[i] < 0) {
                throw new IllegalArgumentException("Unknown target type " + names[i]);
            }
        }
        NDEFRecordWrapper[] records = parser.getRecords();
        // A tag without records has no NDEF message, so tagData returns null.
        NfcTag tag = new NfcTag(id, title, uid, properties, records.length == 0 ? null : message(records));
        tag.setLocked(parser.isLocked());
        return tag;
    }

    private static NDEFMessage message(NDEFRecordWrapper[] records) {
        NDEFMessage message = new NDEFMessage();
        for (NDEFRecordWrapper r : records) {
            // The format code is the name's position in this list; an unknown name gives -1, which
            // is passed on unchanged.
            int format = Arrays.asList("EMPTY", "NFC_FORUM_RTD", "MIME", "URI", "EXTERNAL_RTD", "UNKNOWN")
                    .indexOf(r.getFormat());
            // A record with nested records carries their message, in binary form, as its payload.
            byte[] payload = r.getNestedMessage() != null ? message(r.getNestedMessage()).toByteArray()
                    : bytes(r.getPayload());
            // The record's id is null when the tag file gives none.
            message.appendRecord(new NDEFRecord(new NDEFRecordType(format, r.getName()), bytes(r.getId()), payload));
        }
        return message;
    }

    private static byte[] bytes(String s) {
        try {
            // Null stays null. Java always supports UTF-8, so the catch never runs.
            return s == null ? null : s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public byte[] getUid() {
        return uid;
    }

    /** The uid in hexadecimal, as the tag file gives it. */
    public String getUidName() {
        StringBuilder s = new StringBuilder();
        for (byte b : uid) {
            // Uses uppercase digits: bytes 0x04 0xA1 give "04A1".
            s.append(String.format("%02X", b & 0xff));
        }
        return s.toString();
    }

    public byte[] getProperties() {
        return properties;
    }

    public String getPropertyName(int index) {
        // index counts into getProperties; the name comes from the code stored there.
        return PROPERTY_NAMES.get(properties[index]);
    }

    /**
     * The message accessors share the tag's lock, so a message set on one thread is seen by
     * readers on others.
     */
    public synchronized NDEFMessage getNdefMessage() {
        return ndefMessage;
    }

    public synchronized void setNdefMessage(NDEFMessage ndefMessage) {
        this.ndefMessage = ndefMessage;
    }

    /** The tag's data as the device reads it: its NDEF message in binary form, or null if it has none. */
    public synchronized byte[] tagData() {
        return ndefMessage == null ? null : ndefMessage.toByteArray();
    }

    public boolean isAttached() {
        return attached;
    }

    public void setAttached(boolean attached) {
        this.attached = attached;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public String toString() {
        return title;
    }
}
