/*
 * Channel for the btgoep protocol built on ObexNetmonChannel. Its clone creates a fresh instance
 * with the no-arg constructor and fills it through copy.
 */
package com.sun.jme.toolkit.netmon.channel;

public class BTGOEPNetmonChannel extends ObexNetmonChannel {
    private static final long serialVersionUID = -3756248053579453252L;

    public BTGOEPNetmonChannel() {
    }

    public BTGOEPNetmonChannel(String url, long groupid) {
        super(url, groupid);
    }

    public BTGOEPNetmonChannel(String url, long groupid, int bufferSize) {
        super(url, groupid, bufferSize);
    }

    /**
     * The snapshot gets only what the inherited copy chain transfers.
     */
    public Object clone() throws CloneNotSupportedException {
        BTGOEPNetmonChannel copy = new BTGOEPNetmonChannel();
        this.copy(copy);
        return copy;
    }

    public String getProtocol() {
        return "btgoep";
    }

}
