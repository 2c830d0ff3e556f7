/*
 * Holds one NDEF record's format, name, ID and payload as strings, set once in the constructor and
 * only read back through getters; nested records form a tree through nestedMsg.
 */
package com.sun.jme.toolkit.jsr257;

/**
 * This class is a wrapper class holding NDEF record data as strings.
 */

class NDEFRecordWrapper {

    private String format;
    private String name;
    private String id;
    private String payload;
    /**
     * Records of the nested message, one wrapper each; may be null, since the constructor stores
     * whatever it is given.
     */
    private NDEFRecordWrapper[] nestedMsg;

    public  NDEFRecordWrapper(
                String format,
                String name,
                String id,
                String payload,
                NDEFRecordWrapper[] nestedMsg) {
        this.format = format;
        this.name = name;
        this.id = id;
        this.payload = payload;
        this.nestedMsg = nestedMsg;
    }

    public String getFormat() {
        return format;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getPayload() {
        return payload;
    }

    public NDEFRecordWrapper[] getNestedMessage() {
        return nestedMsg;
    }
}
