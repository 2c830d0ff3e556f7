package com.sun.jme.toolkit.bridge.memorymonitor;

import com.sun.jme.toolkit.device.memorymonitor.api.MemoryMonitor;

/**
 * Remote interface to the <code>MemoryMonitor</code>. 
 * 
 */
public interface MemoryMonitorAdapterMBean 
	extends MemoryMonitor {

}
