/*
 * Registration surface with add and remove pairs for protocol listeners and for attach listeners,
 * plus a query on whether monitors are attached.
 */
package com.sun.jme.toolkit.netmon.channel;

import com.sun.jme.toolkit.netmon.NetmonAttachListener;
import com.sun.jme.toolkit.netmon.NetmonListener;

public interface ChannelProxyApi {
    public void addProtocolListener(NetmonListener nl);

    public void removeProtocolListener(NetmonListener nl);

    boolean hasAttachedNetMonitors();

    public void addNetMonitorAttachListener(NetmonAttachListener nal);

    public void removeNetMonitorAttachListener(NetmonAttachListener nal);
}
