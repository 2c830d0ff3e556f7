package com.sun.jme.toolkit.jsr120.tool.textui;

import com.sun.jme.toolkit.wmatool.api.CBS;
import com.sun.jme.toolkit.wmatool.api.MMS;
import com.sun.jme.toolkit.wmatool.api.SMS;

/**
 * Prints the messages that the receive commands get.
 */
public interface MessagePrinter {

    /**
     * Each call prints one received message; the other methods do the same for CBS and MMS.
     */
    public void printSMS(SMS sms);

    public void printCBS(CBS cbs);

    public void printMMS(MMS mms);
}
