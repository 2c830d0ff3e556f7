package fi.elvelix.device.control.io.ports;

import fi.elvelix.a1.core.frame.BusMessage;

/**
 * Bus message carrying a result code that can be applied to a pulse configuration.
 */
public interface ResultSource extends BusMessage {
  int getResultCode();

  boolean applyTo(PulseConfig config);
}
