/*
 * Monitor channel for pipe connections with no state of its own. It adds only the "pipe" protocol
 * name and a clone that copies base fields into a fresh PipeNetmonChannel.
 */
package com.sun.jme.toolkit.netmon.channel;

public class PipeNetmonChannel extends AbstractNetmonChannel {

    public PipeNetmonChannel() {
    }

    public PipeNetmonChannel(String name, long use_color_stream,
            int simulationPort) {
        super(name, use_color_stream, simulationPort);
    }

    public PipeNetmonChannel(String name, long use_color_stream) {
        super(name, use_color_stream);
    }

    public String getProtocol() {
        return "pipe";
    }

    public Object clone() throws CloneNotSupportedException {
        PipeNetmonChannel p = new PipeNetmonChannel();
        copy(p);
        return p;
    }
}
