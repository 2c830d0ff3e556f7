/*
 * Singleton logger behind the commons-logging Log interface: each level method passes a number
 * from 1 (trace) to 6 (fatal) to log, which drops it below the current level, builds one line and
 * hands it to every registered sink. The level and the sinks array come from AbstractLogService,
 * whose lock also guards sink replacement.
 */
package fi.elvelix.log;

import org.apache.commons.logging.Log;

import fi.elvelix.file.store.TimeSync;
import fi.elvelix.a1.system.utils.Iso8601FormatUtil;

/**
 * Except the LOG FACADE this implements the logging mechanism For every log
 * event this will be called
 * 
 * @see LogSink
 * @see LogService
 * @see Log
 * 
 */
public final class AppLogger extends AbstractLogService implements Log {
  
  /**
   * Creates the single instance on the first call and returns that same object afterwards.
   */
  public static AppLogger getInstance() {
    if (instance ==null) {
      instance = new AppLogger();
    }
    return instance;
  }
  
  private AppLogger() {
    
  }
  
  /**
   * Each isXEnabled method compares the numeric level, so the default level 2 enables debug
   * through fatal but not trace.
   */
  public final boolean isDebugEnabled() {
    if (level <= 2) {
      return true;
    }
    return false; 
  }
  
  public final boolean isTraceEnabled() {
    if (level <= 1) {
      return true;
    }
    return false; 
  }
  
  public final boolean isInfoEnabled() {
    return level <= 3;
  }

  public final boolean isWarnEnabled() {
    return level <= 4;
  }

  public final boolean isErrorEnabled() {
    return level <= 5;
  }

  public final boolean isFatalEnabled() {
    return level <= 6;
  }

  public final void trace(Object msg) {
    log(1, msg, null);
  }
  
  public final void trace(Object msg, Throwable t) {
    log(1, msg, t);
  }

  public final void debug(Object msg) {
    log(2, msg, null);
  }
  
  public final void debug(Object msg, Throwable t) {
    log(2, msg, t);
  }

  public final void info(Object msg) {
    log(3, msg, null);
  }

  public final void info(Object msg, Throwable t) {
    log(3, msg, t);
  }
  
  public final void warn(Object msg) {
    log(4, msg, null);
  }
  
  public final void warn(Object msg, Throwable t) {
    log(4, msg, t);
  }
  
  public final void error(Object msg) {
    log(5, msg, null);
  }
  
  public final void error(Object msg, Throwable t) {
    log(5, msg, t);
  }
  
  public final void fatal(Object msg) {
    log(6, msg, null);
  }
  
  public final void fatal(Object msg, Throwable t) {
    log(6, msg, t);
  }

  /**
   * @see fi.elvelix.log.LogService#asLogger()
   */
  public final Log asLogger() {
    return this;
  }
  
  /**
   * Example: at level 2, info("up") yields "I [timestamp] up\r\n", while trace messages return at
   * once; a throwable appends " <" + t + ">" and, at level 2 or below, also prints its stack
   * trace.
   */
  private void log(int messageLevel, Object originalMsg, Throwable t) {
    if (level > messageLevel)
      return;
    if (originalMsg == null)
      originalMsg = "";
    String msg = String.valueOf(originalMsg);
    // The initial capacity covers the message plus the level character, brackets, timestamp and
    // line end.
    StringBuffer sb = new StringBuffer(msg.length() + 27);
    // messageLevel must be 0 to 6 to index levelChars.
    sb.append(LogLevels.levelChars[messageLevel]);
    sb.append(openPrefix);
    sb.append(Iso8601FormatUtil.getTimeStamp(TimeSync.now()));
    sb.append(closePrefix);
    sb.append(msg);
    if (t != null) {
      sb.append(errorPrefix);
      sb.append(t.toString());
      sb.append('>');
      if (isDebugEnabled()) {
        t.printStackTrace();
      }
    }
    sb.append("\r\n");
    try {
      // Holding the lock while iterating keeps addSink from swapping sinks and sinkCount mid-loop;
      // an exception from one sink skips the remaining sinks and is printed instead.
      synchronized (lock) {
        String toLog = sb.toString();
        for (int i = 0; i < sinkCount; i++) {
          sinks[i].log(messageLevel, toLog);
        }
      }
    } catch (Exception e) {
      System.out.println("Log err:" + e);
    }
  }

  private static AppLogger instance = null;
  
  private static final char[] openPrefix = new char[] {' ', '['};
  
  private static final char[] closePrefix = new char[] {']', ' '};
  
  private static final char[] errorPrefix = new char[] {' ', '<'};
  
}
