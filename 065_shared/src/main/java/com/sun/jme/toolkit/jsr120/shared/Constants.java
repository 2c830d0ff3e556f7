package com.sun.jme.toolkit.jsr120.shared;

/**
 * Enumerations for use with the WMA server and remote interfaces.
 */
public class Constants {

    // CLIENT TYPE
    /** The identifier for send-only clients. */
    public final static int SEND_ONLY               = 1;
    /** The identifier for receive-only clients. */
    public final static int RECEIVE_ONLY            = 2;
    /** The identifier for full send-and-receive clients. */
    public final static int SEND_AND_RECEIVE        = 3;
    /** The identifier for a console client. */
    public final static int CONSOLE_CLIENT         = 4;
}
