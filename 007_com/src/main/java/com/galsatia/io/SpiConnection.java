package com.galsatia.io;

import javax.microedition.io.StreamConnection;

/**
 * StreamConnection for SPI bus
 */
public interface SpiConnection extends StreamConnection {
  
  /**
   * get actual configured baud rate
   * @return baudRate in Hz
   */
  public int getBaudRate();
  
  /**
   * get actual configured clock mode
   * @return clockMode
   */
  public int  getClockMode();

}
