/*
 * Co-processor command exposing a received payload and its length.
 */
package fi.elvelix.device.control.io.ports;

import fi.elvelix.a1.system.cop.ICopCommand;

public interface PayloadSource extends ICopCommand {
  byte[] getPayload();

  int getPayloadLength();
}
