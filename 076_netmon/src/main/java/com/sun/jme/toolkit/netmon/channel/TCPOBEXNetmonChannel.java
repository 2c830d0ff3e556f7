/*
 * OBEX channel that inherits the packet tracking, service record and serialization of
 * ObexNetmonChannel. It adds only the "tcpobex" protocol name and a clone that copies those fields
 * into a new TCPOBEXNetmonChannel.
 */
package com.sun.jme.toolkit.netmon.channel;

public class TCPOBEXNetmonChannel extends ObexNetmonChannel {

    private final static long serialVersionUID = -6739681308004323679L;

    public TCPOBEXNetmonChannel() {
        super();
    }

    public TCPOBEXNetmonChannel(String logname, long connection_id) {
        super(logname, connection_id);
    }

    public TCPOBEXNetmonChannel(String logname, long connection_id, int simType) {
        super(logname, connection_id, simType);
    }

    public Object clone() throws CloneNotSupportedException {
        TCPOBEXNetmonChannel p = new TCPOBEXNetmonChannel();
        copy(p);
        return p;
    }

    public String getProtocol() {
        return "tcpobex";
    }
}
