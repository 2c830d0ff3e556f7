/*
 * Command reporting a result code that it can apply to a PulseConfig.
 */
package fi.elvelix.device.control.io.ports;

import fi.elvelix.a1.system.cop.ICopCommand;

public interface ResultSource extends ICopCommand {
  int getResultCode();

  boolean applyTo(PulseConfig config);
}
