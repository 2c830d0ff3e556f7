package fi.elvelix.log;

import fi.elvelix.sysw.SyswController;
import fi.calnovan.collect.IntObjectMap;

/**
 * Keeps sinks in a keyed list and mirrors them in an array that log writes iterate under lock.
 */
public abstract class AbstractLogService implements LogService {
  
  protected int sinkCount;
  
  protected fi.elvelix.log.LogSink[] sinks;
  
  private IntObjectMap sinkList = new IntObjectMap(1,1);
  
  protected Object lock = new Object();
  
  // current level: 1 = trace, 2 = debug ... 6 = fatal
  protected int level = 2;
  
  public final void addSink(fi.elvelix.log.LogSink sink, Object reference) {
    synchronized (lock) {
      sinkList.put(reference, sink);
      // Rebuilding the array on every add lets writers loop without touching the list.
      sinkCount = sinkList.size();
      sinks = new LogSink[sinkList.size()];
      System.arraycopy(sinkList.getArray(), 0, sinks, 0, sinkCount);
    }
  }
  
  /**
   * Code 1 resets to debug. A code whose low byte matches the byte sum of the upper bytes and
   * whose next bytes match the IMEI-derived value gives trace; any other code is taken as the
   * level itself.
   */
  public final void setLevelFromCode(long logCode) {
    if (logCode==1) {
      level = 2;
      return;
    }
    boolean traceUnlocked = false;
    // Get the check sum in "crc"
    byte crc = 0;
    // iterate over the bytes of the code above the lowest byte
    for (int i = 0; i < 8; i++) {
      // The low byte is masked out, so it never counts in its own checksum.
      crc += ((logCode & 0xFFFFFFFFFFFFFF00L) >> (i * 8)) & 0xFF;
    }
    // The check sum is compared with the lowest byte of the code
    if ((crc == (byte) (logCode & 0xFF))) {
      // Then bytes 1 to 3 of the code must match the value derived from the IMEI
      if ((int) (logCode & 0xFFFFFFFFFFFFFF00L) == (((int) (SyswController.imei.longValue() ^ 0x351fd179cc5e5L)
          >> (int) (SyswController.imei.longValue() & 0x7)) & ~0xFF)) {
        traceUnlocked = true;
      }
    }
    if (traceUnlocked) {
      level = 1;
    } else {
      // Any other code is truncated to int and used directly as the level.
      level = (int)logCode;
    }
  }

  public final void closeSinks() {
    synchronized (lock) {
      try {
        for (int i = 0; i < sinkList.size(); i++) {
          ((LogSink)sinkList.valueAt(i)).close();
        }
      } catch (Exception e) {}
      // A failing sink stops the loop, but the list is still cleared.
      sinkList.clear();
      sinkCount = 0;
    }
  }

}
