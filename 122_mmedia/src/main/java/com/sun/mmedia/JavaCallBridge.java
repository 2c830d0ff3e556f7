package com.sun.mmedia;

import com.sun.jme.toolkit.util.MessagePrinter;

/**
 * This class provides a javacall to java (C-Java) 
 * bridge.
 */
public class JavaCallBridge {
    /** MessagePrinter object. */
    private static MessagePrinter messagePrinter;

    /**
     * Sets the print output mechanism.
     * 
     * @param msgPrinter Definition of a message printer object.
     *                   If this is null then messages are dropped.
     */
    public void setMessagePrinter(MessagePrinter msgPrinter) {
        // The field is static, so an instance setter replaces the printer for every bridge
        // instance; passing null silences all later status messages.
        messagePrinter = msgPrinter;
    }

    /**
     * Passes a status message on to the message printer, if one is set.
     * 
     * @param message status string from native side
     */
    public static void put_status_string(String message) {
        // Messages arriving before any printer is set are dropped, not queued.
        if (messagePrinter != null) {
            messagePrinter.printMessage(message);
        }
    }
}
