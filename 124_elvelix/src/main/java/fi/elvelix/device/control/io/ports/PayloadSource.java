package fi.elvelix.device.control.io.ports;

import fi.elvelix.a1.core.frame.BusMessage;

/**
 * Bus message from which a raw payload and its length are read.
 */
public interface PayloadSource extends BusMessage {
  byte[] getPayload();

  int getPayloadLength();
}
