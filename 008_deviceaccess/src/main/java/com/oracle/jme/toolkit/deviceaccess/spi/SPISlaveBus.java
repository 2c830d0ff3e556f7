/*
 * Declares an SPI slave bus keyed by an integer slave address, with one combined transfer method.
 */
package com.oracle.jme.toolkit.deviceaccess.spi;

import java.io.IOException;

public interface SPISlaveBus {
  public abstract void initialize(int slaveAddress) throws IOException;

  public abstract void close(int slaveAddress) throws IOException;

  /**
   * Source and destination have separate offsets but share one length_.
   */
  public abstract int writeAndRead(byte[] src_,
          int srcOffset_,
          byte[] dst_,
          int dstOffset_,
          int length_) throws IOException;
}
