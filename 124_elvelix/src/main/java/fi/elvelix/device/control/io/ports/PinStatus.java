/*
 * Command exposing per-pin states plus a counter and channel count.
 */
package fi.elvelix.device.control.io.ports;

import fi.elvelix.a1.system.cop.ICopCommand;

public interface PinStatus extends ICopCommand {
  int getPinState(int i);

  int getCounter();

  int getChannelCount();
}
