/*
 * Co-processor command that also exposes an integer count.
 */
package fi.elvelix.device.control.io.ports;

import fi.elvelix.a1.system.cop.ICopCommand;

public interface CountReader extends ICopCommand {
  int getCount();
}
