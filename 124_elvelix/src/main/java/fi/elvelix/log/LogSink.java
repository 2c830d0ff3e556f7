/*
 * Each sink receives the formatted line with its level and filters by its own threshold.
 */
package fi.elvelix.log;

import java.io.IOException;

public interface LogSink {
  public void log(int level, String str) throws IOException;
  
  public void close();
}
