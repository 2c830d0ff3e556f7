/*
 * Output abstraction for text messages; DefaultMessagePrinter sends them to log4j.
 */
package com.sun.jme.toolkit.util;

public interface MessagePrinter {

    public void printMessage(String message);
    
}
