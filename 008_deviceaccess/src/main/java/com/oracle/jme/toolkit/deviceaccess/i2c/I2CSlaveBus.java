/*
 * Declares byte-level access to an I2C slave bus, where initialize and close take an integer slave
 * address but read and write do not.
 */
package com.oracle.jme.toolkit.deviceaccess.i2c;

import java.io.IOException;

public interface I2CSlaveBus {
  public abstract void initialize(int slaveAddress) throws IOException;

  public abstract void close(int slaveAddress) throws IOException;

  public abstract int read(byte[] dst_,
                           int offset_,
                           int length_) throws IOException;

  /**
   * Unlike read, write takes only a length and no start offset.
   */
  public abstract void write(byte[] data_,
                             int length_) throws IOException;
}
