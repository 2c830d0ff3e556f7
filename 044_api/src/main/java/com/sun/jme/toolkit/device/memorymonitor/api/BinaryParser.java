/*
 * Decodes a memory-monitor byte stream into allocation events for registered AllocationListener
 * objects. Raw chunks passed to processMemoryMonitorData are queued. After start, a single worker
 * thread reads them through an inner stream that waits until more bytes arrive, and parses one
 * tagged record per call. The parser keeps a map of live allocations by address, the current task
 * and thread, and call-stack lists built from stack records. It uses these to size objects, tag
 * dump-time allocations with their isolate, and report frees and moves; stop shuts the worker
 * down, after which the worker clears the allocation map.
 */
package com.sun.jme.toolkit.device.memorymonitor.api;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BinaryParser implements MemoryMonitorDataListener {
  private final Logger logger = Logger.getLogger(BinaryParser.class.getName());

  /**
   * Marker for a size, task or thread that is not known yet.
   */
  private static final int NOT_DEFINED = -1;

  private ExecutorService executorService;
  /**
   * Queue of raw chunks, filled by processMemoryMonitorData on the caller's thread and drained
   * from the front by the worker's stream, hence the synchronized list.
   */
  private List<byte[]> datas = Collections.synchronizedList(new ArrayList<byte[]>());
  private Collection<AllocationListener> allocationListeners = new ArrayList<AllocationListener>();
  private int currentTaskId = NOT_DEFINED;
  private int currentThreadId = NOT_DEFINED;
  /**
   * Last frame name seen at each stack depth, used when a stack-item record sends an empty name to
   * mean the same frame as before at that depth.
   */
  private String[] previousStack = new String[1000];
  private List<String> currentStack = new ArrayList<String>();
  /**
   * Stack handed to listeners when an allocation gets its size.
   */
  private List<String> prevStack = new ArrayList<String>();
  /**
   * Sorted by address so lastKey gives the highest recorded address, whose size is filled in when
   * the next object arrives.
   */
  private SortedMap<Integer, Allocation> allocationsByAddress =
      new TreeMap<Integer, Allocation>();
  private int stackDepth;
  /**
   * Running count of bytes consumed, shown in error messages.
   */
  private int count;
  /**
   * Heap bounds from the last 'g' record, reported with the next 'G' record.
   */
  private long gcBottom;
  private long gcTop;

  public void addAllocationListener(AllocationListener listener) {
    allocationListeners.add(listener);
  }

  public void removeAllocationListener(AllocationListener listener) {
    allocationListeners.remove(listener);
  }

  public void currentIsolateChanged(int address) {
    for (AllocationListener listener : allocationListeners) {
      listener.currentIsolateChanged(address);
    }
  }

  /**
   * Starts at most one worker; calling again while one exists does nothing. The worker parses
   * records until shutdown is requested or the stream ends, logs any exception and carries on with
   * the next byte, then clears the allocation map.
   */
  public void start() {
    if (executorService == null) {
      final ExecutorService executorServiceLocal = Executors.newSingleThreadExecutor();
      executorService = executorServiceLocal;
      executorServiceLocal.execute(new Runnable() {
        public void run() {
          BinaryParserInputStream inputStream = new BinaryParserInputStream();

          while (!executorServiceLocal.isShutdown()) {
            try {
              if (!parseStream(inputStream)) {
                break;
              }
            } catch (Exception e) {
              logger.log(
                  Level.SEVERE,
                  "Unexpected exception when memory monitor stream parsing: " + e);
              logger.log(
                  Level.SEVERE,
                  "Unexpected exception when " + "memory monitor stream parsing: " +
                  Arrays.asList(e.getStackTrace()));
            }
          }
          allocationsByAddress.clear();
        }
      });
    }
  }

  /**
   * Requests shutdown and waits up to five seconds for the worker, whose stream returns end of
   * stream once it finds no queued data after shutdown.
   */
  public void stop() {
    if (executorService != null) {
      // The worker clears the parser state itself once it ends.
      executorService.shutdown();
      try {
        executorService.awaitTermination(5, TimeUnit.SECONDS);
      } catch (InterruptedException e) {
        //just ignore
      }
      executorService = null;
    }
  }

  /**
   * Only queues the chunk; parsing happens on the worker thread, so this returns at once.
   */
  public void processMemoryMonitorData(byte[] data) {
    datas.add(data);
  }


  /**
   * Parse memory monitor stream
   * @param inputStream Stream of objects
   * @return false if end of stream is reached, true otherwise
   * @throws IOException If an I/O error occurs
   */
  private boolean parseStream(InputStream inputStream) throws IOException {
    int objectType = inputStream.read();
    count++;
    if (objectType == -1) {
      return false;
    }
    switch ((char) objectType) {
      // ALLOCATED_HEAP
      case 'b':
        break;
      // ALLOCATED_OBJECT
      case 'a': {
        Integer address = readInt(inputStream);
        String className = readName(inputStream);
        // An 'a' record carries only an address and a class name, so the pending highest-address
        // entry is sized as the gap to this new address. For example, an entry at 0x1000 followed
        // by an object at 0x1040 gets size 0x40 (64). Listeners hear of an object only at this
        // point.
        if (allocationsByAddress.size() > 0) {
          Integer lastAddress = allocationsByAddress.lastKey();
          Allocation alloc = allocationsByAddress.get(lastAddress);
          // A null entry is left as it is.
          if (alloc != null && alloc.getSize() == NOT_DEFINED) {
            allocationsByAddress.remove(lastAddress);
            Allocation sizedAllocation =
                new Allocation(alloc.getClassName(), (address - lastAddress),
                               alloc.getTaskId(), alloc.getThreadId());
            allocationsByAddress.put(lastAddress, sizedAllocation);
            for (AllocationListener listener : allocationListeners) {
              listener.allocatedObject(lastAddress, sizedAllocation.getClassName(),
                                       sizedAllocation.getSize(),
                                       sizedAllocation.getTaskId(),
                                       sizedAllocation.getThreadId(), prevStack);
            }
          }
        }
        // The stack current now becomes the one reported when this object is later sized, unless a
        // 't' record replaces it first.
        prevStack = new ArrayList<String>(currentStack);
        // Task and thread come from the last 't' record, or are NOT_DEFINED before any.
        allocationsByAddress.put(address,
                                 new Allocation(className, NOT_DEFINED, currentTaskId,
                                                currentThreadId));
        break;
      }
      // ALLOCATED_TASKLIST
      case 'A': {
        int isolateAddress = readInt(inputStream);
        // Entries recorded before any 't' record still have no task, so the isolate address
        // becomes their task id; the filter keeps setTaskId from throwing.
        for (Allocation allocation : allocationsByAddress.values()) {
          if (allocation != null && allocation.getTaskId() == NOT_DEFINED) {
            allocation.setTaskId(isolateAddress);
          }
        }
        for (AllocationListener listener : allocationListeners) {
          listener.isolateDumpEnded(isolateAddress);
        }
        break;
      }
      // FREED_OBJECT
      case 'f': {
        Integer address = readInt(inputStream);
        // Such records before any task is set are logged but still processed.
        if (currentTaskId < 0) {
          logger.log(Level.SEVERE, "Freeing on dump allocations");
        }
        Allocation allocation = allocationsByAddress.remove(address);
        if (allocation != null) {
          for (AllocationListener listener : allocationListeners) {
            listener.freedObject(address, allocation.getClassName(), allocation.getSize(),
                                 allocation.getTaskId(), allocation.getThreadId());
          }
        } else {
          logger.log(Level.SEVERE,
                     "Couldn't free non-existing allocation: " + allocation);
        }
        break;
      }
      // FINISHED_GARBAGE_COLLECTOR
      case 'G': {
        // The error value is read once, whatever the number of listeners.
        int gcError = readInt(inputStream);
        for (AllocationListener listener : allocationListeners) {
          listener.finishedGarbageCollector(gcBottom, gcTop, gcError);
        }
        break;
      }
      // FOUND_HEAP_START
      case 'g':
        // Stored for the next 'G' record rather than sent now.
        gcBottom = readInt(inputStream);
        gcTop = readInt(inputStream);
        break;
      // FOUND_JVM_HEAP
      case 'h': {
        long startAddress = readInt(inputStream);
        long endAddress = readInt(inputStream);
        for (AllocationListener listener : allocationListeners) {
          listener.allocatedHeap(startAddress, endAddress);
        }
        break;
      }
      // ignored
      case 'H':
        break;
      // MOVED_OBJECT
      case 'm': {
        Integer oldAddress = readInt(inputStream);
        Integer newAddress = readInt(inputStream);
        if (currentTaskId < 0) {
          logger.log(Level.SEVERE, "Moving on dump allocations");
        }
        // If oldAddress was not tracked, this stores null under newAddress, which is why other
        // cases check for null entries.
        allocationsByAddress.put(newAddress, allocationsByAddress.remove(oldAddress));
        for (AllocationListener listener : allocationListeners) {
          listener.movedObject(oldAddress, newAddress);
        }
        break;
      }
      // NOP
      case 'n':
        break;
      // SET_STACK
      case 's':
        // The depth is a single byte, 0 to 255, and marks where the following stack items start.
        stackDepth = inputStream.read();
        count++;
        break;
      // FOUND_STACK_ITEM
      case 'F': {
        String item = readName(inputStream);
        // An empty name repeats the frame cached at this depth, and a non-empty name replaces the
        // cache. For example, at depth 3, item 'x' then an empty item give x for slot 3 and
        // whatever slot 2 last held.
        if ("".equals(item)) {
          item = previousStack[stackDepth];
        } else {
          previousStack[stackDepth] = item;
        }
        currentStack.add(item);
        // Each item moves one level down, so consecutive items fill successive depths.
        stackDepth -= 1;
        break;
      }
      // SET_TASK_TASKID
      case 't':
        // prevStack is a separate list from currentStack, so clearing one leaves the other.
        prevStack.clear();
        prevStack.addAll(currentStack);
        currentStack.clear();
        // Task and thread apply to every 'a' record until the next 't' record.
        currentTaskId = readInt(inputStream);
        currentThreadId = readInt(inputStream);
        break;
      // TERMINATED_ISOLATE
      case 'T': {
        int isolateAddress = readInt(inputStream);
        for (AllocationListener listener : allocationListeners) {
          listener.terminatedIsolate(isolateAddress);
        }
        break;
      }
      // Unknown tags are logged with the byte offset and hex value, and parsing resumes at the
      // next byte.
      default:
        logger.log(Level.SEVERE,
                   "parse error [" + count + "] >" + Integer.toHexString(objectType & 0xFF) +
                   "<");
    }
    return true;
  }

  /**
   * Read four bytes (little-endian) and make an int value
   * @param inputStream stream to read from
   * @return int value
   * @throws IOException If an I/O error occurs
   */
  private int readInt(InputStream inputStream) throws IOException {
    // Least significant byte first: bytes 0x01 0x02 0x00 0x00 give 0x0201 = 513.
    int ret =
        (0xFF & inputStream.read()) << 0 | (0xFF & inputStream.read()) << 8 | (0xFF &
                                                                              inputStream.read()) <<
                                                                             16 |
        (0xFF & inputStream.read()) << 24;
    count += 4;
    return ret;
  }

  /**
   * Reads bytes up to a zero terminator, one char per byte; the end of the stream also ends the
   * name, but is logged.
   */
  private String readName(InputStream inputStream) throws IOException {
    StringBuilder sb = new StringBuilder();
    do {
      int next = inputStream.read();
      count++;
      if (next == 0 || next == -1) {
        if (next == -1) {
          logger.log(Level.SEVERE, "Unexpected stream end ERROR [" + count + "]");
        }
        return sb.toString();
      }
      sb.append((char) next);
    } while (true);
  }

  /**
   * Record of a live object; size stays NOT_DEFINED until the next allocation fixes it, and taskId
   * may be filled in once afterwards.
   */
  private static class Allocation {
    private String classname;
    private int size;
    private int taskId;
    private int threadId;

    public Allocation(String classname, int size, int taskId, int threadId) {
      this.classname = classname;
      this.size = size;
      this.taskId = taskId;
      this.threadId = threadId;
    }

    public String getClassName() {
      return classname;
    }

    public int getSize() {
      return size;
    }

    public int getThreadId() {
      return threadId;
    }

    public int getTaskId() {
      return taskId;
    }

    public void setTaskId(int taskId) {
      // Only an unset task id may be replaced; a second assignment throws.
      if (this.taskId != NOT_DEFINED) {
        throw new IllegalStateException("Task id set before");
      }
      this.taskId = taskId;
    }
  }

  /**
   * Stream over one queued chunk at a time, read byte by byte by the parser.
   */
  private class BinaryParserInputStream extends ByteArrayInputStream {
    private BinaryParserInputStream() {
      // Starting empty makes the first read fetch a chunk from the queue.
      super(new byte[0]);
    }

    /**
     * This input stream uses in other thread object which access to datas
     * collection.
     * <br>
     * It read subsequent byte from the input stream. If the previously valid
     * byte for the input stream has been reached then it replace it by the next
     * one if it exists, the thread is sleeping waiting for new data otherwise.
     *
     * @return The next byte of data, or -1 if the end of the stream
     * is reached.
     */
    @Override
    public int read() {
      int res = super.read();
      if (res == -1) {
        // Polls every 10 ms for data; end of stream is returned only when the queue is empty and
        // shutdown has been requested, so queued chunks are still consumed within a record.
        while (datas.size() == 0) {
          if (executorService.isShutdown()) {
            return -1;
          } else {
            try {
              Thread.sleep(10);
            } catch (InterruptedException e) {
              //just ignore
            }
          }
        }
        buf = datas.remove(0);
        // This count is the stream's own inherited limit, not the parser's byte counter; reset
        // moves the position back to the mark, which is 0, so reading restarts at the new chunk's
        // first byte.
        count = buf.length;
        reset();
        res = super.read();
      }
      return res;
    }
  }
}
