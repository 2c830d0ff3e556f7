package fi.elvelix.device.control.io.ports;

import fi.elvelix.a1.core.frame.BusMessage;

/**
 * Bus message reporting pin states and counters.
 */
public interface PinStatus extends BusMessage {
  int getPinState(int i);

  int getCounter();

  int getChannelCount();
}
