/*
 * Channel for the btspp protocol on the Bluetooth base. Its clone fills a fresh instance through
 * copy, then adds a clone of the service record, which copy leaves out.
 */
package com.sun.jme.toolkit.netmon.channel;

public class BTSPPNetmonChannel extends BluetoothNetmonChannel {
    protected static final long serialVersionUID = -2260099442651362302L;

    public BTSPPNetmonChannel() {
    }

    public BTSPPNetmonChannel(String url, long groupid) {
        super(url, groupid);
    }

    public BTSPPNetmonChannel(String url, long groupid, int bufferSize) {
        super(url, groupid, bufferSize);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        BTSPPNetmonChannel copy = new BTSPPNetmonChannel();
        this.copy(copy);
        // Replaces the empty record that the no-arg constructor created.
        copy.service_record = (ServiceRecord) this.service_record.clone();
        return copy;
    }

    @Override
    public String getProtocol() {
        return "btspp";
    }
}
