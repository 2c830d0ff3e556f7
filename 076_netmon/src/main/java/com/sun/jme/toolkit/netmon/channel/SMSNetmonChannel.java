/*
 * Monitor channel for SMS traffic that adds no state of its own. It reports the "sms" protocol and
 * clones by copying the base fields into a fresh SMSNetmonChannel.
 */
package com.sun.jme.toolkit.netmon.channel;

public class SMSNetmonChannel extends AbstractNetmonChannel {

    static final long serialVersionUID = 3083274361098698715L;

    public SMSNetmonChannel() {
    }

    public SMSNetmonChannel(String logname, long use_color_stream) {
        super(logname, use_color_stream);
    }

    public SMSNetmonChannel(String logname, long use_color_stream,
            int simulationPort) {
        super(logname, use_color_stream, simulationPort);
    }

    public Object clone() throws CloneNotSupportedException {
        SMSNetmonChannel p = new SMSNetmonChannel();
        copy(p);
        return p;
    }

    public String getProtocol() {
        return "sms";
    }
}
