/*
 * Implements the "receive" command, which registers for SMS, CBS and MMS messages and inherits all
 * option handling from Receiver.
 */
package com.sun.jme.toolkit.jsr120.tool.textui;

import com.sun.jme.toolkit.wmatool.api.WMATool;

class UniversalReceive extends Receiver {
    
    public String getCommand() {
        return "receive";
    }

    protected void registerReceiver(WMATool tool) {
        tool.registerSMSReceiver(this);
        tool.registerCBSReceiver(this);
        tool.registerMMSReceiver(this);
    }
}
