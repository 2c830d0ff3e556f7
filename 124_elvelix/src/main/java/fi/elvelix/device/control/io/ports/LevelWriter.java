/*
 * Co-processor command carrying a single level value to set.
 */
package fi.elvelix.device.control.io.ports;

import fi.elvelix.a1.system.cop.ICopCommand;

public interface LevelWriter extends ICopCommand {
  void setLevel(int level);
}
