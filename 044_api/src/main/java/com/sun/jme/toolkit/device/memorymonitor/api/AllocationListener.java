/*
 * Callbacks that receive decoded memory-monitor events: object allocation, freeing and moves,
 * isolate changes and termination, heap bounds and garbage-collection results.
 */
package com.sun.jme.toolkit.device.memorymonitor.api;

import java.util.List;

public interface AllocationListener {
  void currentIsolateChanged(int address);

  void isolateDumpEnded(int address);

  void allocatedObject(int address, String className, int size, int taskId, int threadId,
                       List<String> stack);

  void freedObject(int address, String className, int size, int taskId, int threadId);

  void movedObject(int oldAddress, int newAddress);

  void terminatedIsolate(int address);

  void allocatedHeap(long bottom, long top);

  void finishedGarbageCollector(long bottom, long top, long error);
}
