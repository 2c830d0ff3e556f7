package com.sun.jme.toolkit.jsr120.tool.textui;

import com.sun.jme.toolkit.wmatool.api.CBS;
import com.sun.jme.toolkit.wmatool.api.MMS;
import com.sun.jme.toolkit.wmatool.api.SMS;

/**
 * Message printer for quiet mode (option <code>-q</code>). The printer just
 * prints something like "Received SMS message" for each incoming message
 * without further analyzing the message content.
 */
public class QuietMessagePrinter implements MessagePrinter {

    /**
     * Contents are never inspected, so every message of a type produces the same single line.
     */
    public void printCBS(CBS cbs) {
        System.out.println("Received CBS message.");        
    }

    public void printMMS(MMS mms) {
        System.out.println("Received MMS message.");
    }

    public void printSMS(SMS sms) {
        System.out.println("Received SMS message.");
    }

}
