/*
 * Command for setting, toggling and choosing the mode of individual pins.
 */
package fi.elvelix.device.control.io.ports;

import fi.elvelix.a1.system.cop.ICopCommand;

public interface PinWriter extends ICopCommand {
  void setPinState(int i, int value);

  void setPinMode(int i);

  void togglePin(int i);
}
