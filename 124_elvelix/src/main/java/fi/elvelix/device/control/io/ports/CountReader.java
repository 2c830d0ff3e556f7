package fi.elvelix.device.control.io.ports;

import fi.elvelix.a1.core.frame.BusMessage;

/**
 * Bus message that exposes a single count value read from the device.
 */
public interface CountReader extends BusMessage {
  int getCount();
}
