package fi.elvelix.device.control.io.ports;

import fi.elvelix.a1.core.frame.BusMessage;

/**
 * Bus message that carries a raw payload to send.
 */
public interface PayloadSink extends BusMessage {
  void setPayload(byte[] data);
}
