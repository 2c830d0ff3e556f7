/*
 * Co-processor command carrying pulse settings; ResultSource.applyTo fills one of these.
 */
package fi.elvelix.device.control.io.ports;

import fi.elvelix.a1.system.cop.ICopCommand;

public interface PulseConfig extends ICopCommand {
  void setPulseWidth(int i);

  void setPulseCount(int i);

  void setPeriod(int i);

  void setDelay(int i);

   void setDuty(int value);

   void setPhase(int value);
  }
