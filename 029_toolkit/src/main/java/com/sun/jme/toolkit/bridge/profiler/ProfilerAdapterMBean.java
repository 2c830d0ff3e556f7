package com.sun.jme.toolkit.bridge.profiler;

import com.sun.jme.toolkit.device.profiler.api.Profiler;
import com.sun.jme.toolkit.device.vm.trace.api.VMTraceNotifier;
import com.sun.jme.toolkit.netmon.channel.ChannelProxyApi;

/**
 * Exposed MBean of the profiler adapter.
 *
 */
public interface ProfilerAdapterMBean
extends Profiler, ChannelProxyApi, VMTraceNotifier {

}
