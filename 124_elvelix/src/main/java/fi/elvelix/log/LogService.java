/*
 * Contract of AppLogger: exposes a Log view, registers sinks, sets the level and closes sinks.
 */
package fi.elvelix.log;

import org.apache.commons.logging.Log;

public interface LogService {
  
  public Log asLogger();
  
  public void addSink(LogSink sink, Object reference);
   
  public void setLevelFromCode(long logCode);
  
  public void closeSinks(); 
}
