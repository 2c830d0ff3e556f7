/*
 * Co-processor command that carries a byte payload to send.
 */
package fi.elvelix.device.control.io.ports;

import fi.elvelix.a1.system.cop.ICopCommand;

public interface PayloadSink extends ICopCommand {
  void setPayload(byte[] data);
}
