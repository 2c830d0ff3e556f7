/*
 * Implements the "smsreceive" command, which registers only for SMS messages and inherits all
 * option handling.
 */
package com.sun.jme.toolkit.jsr120.tool.textui;

import com.sun.jme.toolkit.wmatool.api.WMATool;

class SmsReceive extends Receiver {
    
    public String getCommand() {
        return "smsreceive";
    }

    protected void registerReceiver(WMATool tool) {
        tool.registerSMSReceiver(this);
    }

}
