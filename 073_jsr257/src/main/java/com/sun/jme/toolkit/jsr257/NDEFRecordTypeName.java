package com.sun.jme.toolkit.jsr257;

/**
 * This class is a helper class for prefix string of NDEF reocrd type names.
 */

public class NDEFRecordTypeName {

    /**
     * Prefix string of well-known type.
     */
    public static final String wktPrefix = "urn:nfc:wkt:";

    /**
     * Prefix string of external type.
     */
    public static final String extPrefix = "urn:nfc:ext:";
}
