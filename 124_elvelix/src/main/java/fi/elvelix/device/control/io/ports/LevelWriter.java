package fi.elvelix.device.control.io.ports;

import fi.elvelix.a1.core.frame.BusMessage;

/**
 * Bus message that carries one level value to write to the device.
 */
public interface LevelWriter extends BusMessage {
  void setLevel(int level);
}
