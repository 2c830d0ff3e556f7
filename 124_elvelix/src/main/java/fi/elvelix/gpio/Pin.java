/*
 * Declares the pin operations GpioPin implements: bit reads and writes, change monitoring,
 * direction, and the listener with its argument.
 */
package fi.elvelix.gpio;

import fi.elvelix.a1.system.utils.IExecuteInt;

import java.io.IOException;

public interface Pin {
  
  public int read() throws IOException;
  
  public void write(int i) throws IOException;
  
  public void startMonitoring();
  
  public void stopMonitoring();
  
  public int getDirection();
  
  public void setListener(IExecuteInt listener, int value);
  
}
