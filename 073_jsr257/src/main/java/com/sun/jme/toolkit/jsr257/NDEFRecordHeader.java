package com.sun.jme.toolkit.jsr257;

/**
 * This class is a helper class for bit definition of NDEF record header flags.
 */

class NDEFRecordHeader {

    /**
     * Message begin.
     */
    static final byte MSG_BEGIN  = (byte)0x80;

    /**
     * Message end.
     */
    static final byte MSG_END    = (byte)0x40;

    /**
     * Chunk flags.
     */
    static final byte CHUNK_FLAG = (byte)0x20;

    /**
     * Short records.
     */
    static final byte SHORT_REC  = (byte)0x10;

    /**
     * ID length.
     */
    static final byte ID_LENGTH  = (byte)0x08;

    /**
     * Type name format.
     */
    static final byte TYPE_NAME_FORMAT = (byte)0x07;
}
