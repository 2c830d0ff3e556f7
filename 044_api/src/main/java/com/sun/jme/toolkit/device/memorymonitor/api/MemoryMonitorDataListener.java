/*
 * Receiver of raw memory-monitor byte chunks and current-isolate changes.
 */
package com.sun.jme.toolkit.device.memorymonitor.api;

public interface MemoryMonitorDataListener {
  void processMemoryMonitorData(byte[] data);

  void currentIsolateChanged(int address);
}
