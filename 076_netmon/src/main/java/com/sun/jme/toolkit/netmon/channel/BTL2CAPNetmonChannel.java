/*
 * Channel for the btl2cap protocol on the Bluetooth base. Its clone fills a fresh instance through
 * copy, then gives it a clone of this channel's service record, which copy does not carry.
 */
package com.sun.jme.toolkit.netmon.channel;

public class BTL2CAPNetmonChannel extends BluetoothNetmonChannel {
    protected static final long serialVersionUID = 209845266728978086L;

    public BTL2CAPNetmonChannel() {
    }

    public BTL2CAPNetmonChannel(String url, long groupid) {
        super(url, groupid);
    }

    public BTL2CAPNetmonChannel(String url, long groupid, int bufferSize) {
        super(url, groupid, bufferSize);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        BTL2CAPNetmonChannel copy = new BTL2CAPNetmonChannel();
        this.copy(copy);
        // Replaces the empty record that the no-arg constructor created.
        copy.service_record = (ServiceRecord) this.service_record.clone();
        return copy;
    }

    @Override
    public String getProtocol() {
        return "btl2cap";
    }
}
