/*
 * Socket channel variant that keeps the socket channel's mode and options unchanged. It changes
 * only the reported "ssl" protocol and a clone that yields an SslNetmonChannel with copied mode
 * and options.
 */
package com.sun.jme.toolkit.netmon.channel;

public class SslNetmonChannel extends SocketNetmonChannel {

    static final long serialVersionUID = -7123384846381882247L;

    public SslNetmonChannel() {
    }

    public SslNetmonChannel(String logname, long use_color_stream) {
        super(logname, use_color_stream);
    }

    public SslNetmonChannel(String logname, long use_color_stream,
            int simulationPort) {
        super(logname, use_color_stream, simulationPort);
    }

    public Object clone() throws CloneNotSupportedException {
        SslNetmonChannel p = new SslNetmonChannel();
        copy(p);
        return p;
    }

    public String getProtocol() {
        return "ssl";
    }
}
