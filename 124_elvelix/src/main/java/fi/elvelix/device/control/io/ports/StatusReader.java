package fi.elvelix.device.control.io.ports;

import fi.elvelix.a1.core.frame.BusMessage;

public interface StatusReader extends BusMessage {
  boolean isFlagSet(int idx);

  int getFieldValue(int idx);

  boolean isReady();

  int getIndexedValue(int idx);

  byte[] getRawBytes();

  int getLength();
}
