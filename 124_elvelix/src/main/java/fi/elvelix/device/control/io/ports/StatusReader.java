/*
 * Command exposing flags, fields and indexed values, a ready state, its raw bytes and a length.
 */
package fi.elvelix.device.control.io.ports;

import fi.elvelix.a1.system.cop.ICopCommand;

public interface StatusReader extends ICopCommand {
  boolean isFlagSet(int idx);

  int getFieldValue(int idx);

  boolean isReady();

  int getIndexedValue(int idx);

  byte[] getRawBytes();

  int getLength();
}
