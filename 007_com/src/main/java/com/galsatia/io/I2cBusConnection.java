package com.galsatia.io;

import javax.microedition.io.StreamConnection;

/**
 * StreamConnection for I2C bus
 * 
 *
 */
public interface I2cBusConnection extends StreamConnection {
  
  /**
   * get actual configured baud rate
   * @return baudRate in Hz
   */
  public int getBaudRate();
  
  /**
   * Get actual configured delay in ms after sending the stop condition/sequence to resynchronize the clock generator.
   * @return delayAfterWrite in ms
   */
  public int  getDelayAfterWrite();

  /**
   * Get actual configured delay in ms after sending the stop condition/sequence.
   * @return delayAfterRead in ms
   */
  public int  getDelayAfterRead();
  
}
