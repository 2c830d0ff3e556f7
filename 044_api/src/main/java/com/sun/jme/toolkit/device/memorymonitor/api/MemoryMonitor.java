/*
 * Source of raw memory-monitor data that registers data listeners and starts or stops monitoring.
 */
package com.sun.jme.toolkit.device.memorymonitor.api;

public interface MemoryMonitor {

  void addDataListener(MemoryMonitorDataListener listener);

  void removeDataListener(MemoryMonitorDataListener removeListener);

  void startMonitor();

  void stopMonitor();
}
