/*
 * Channel for the cbs protocol with no extra state. It keeps the base timed flushing and builds
 * clones through the no-arg constructor and copy.
 */
package com.sun.jme.toolkit.netmon.channel;

public class CBSNetmonChannel extends AbstractNetmonChannel {

    public CBSNetmonChannel() {
    }

    public CBSNetmonChannel(String url, long groupid) {
        super(url, groupid);
    }

    public CBSNetmonChannel(String url, long groupid, int bufferSize) {
        super(url, groupid, bufferSize);
    }

    public Object clone() throws CloneNotSupportedException {
        CBSNetmonChannel copy = new CBSNetmonChannel();
        this.copy(copy);
        return copy;
    }

    public String getProtocol() {
        return "cbs";
    }
}
