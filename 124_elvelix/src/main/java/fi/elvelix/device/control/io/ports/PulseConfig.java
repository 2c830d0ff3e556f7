package fi.elvelix.device.control.io.ports;

import fi.elvelix.a1.core.frame.BusMessage;

/**
 * Bus message holding pulse timing and shape parameters.
 */
public interface PulseConfig extends BusMessage {
  void setPulseWidth(int i);

  void setPulseCount(int i);

  void setPeriod(int i);

  void setDelay(int i);

   void setDuty(int value);

   void setPhase(int value);
  }
