package fi.elvelix.log;

/**
 * The most simplest way of log this will output in the system.out.println
 * 
 */
public final class ConsoleSink implements LogSink {
  /**
   * 1 means every level from trace up is printed.
   */
  private int threshold = 1;

  /**
   * Messages of 1024 characters or more are printed in chunks of 1024
   */
  public final void log(int level, String data) {
    if (level >= threshold) {
      try {
        int len = data.length();
        // Short lines use println; long ones are printed in 1024-char pieces with no added line
        // break, since the line already ends in CRLF.
        if (len < 1024) {
          System.out.println(data);
        } else {
          int start = 0;
          while (start < len) {
            int end = start + 1024;
            if (end > len)
              end = len;
            System.out.print(data.substring(start, end));
            start = end;
          }
        }
      } catch (Exception e) {
      }
    }
  }

  public final void close() {
  }
}
