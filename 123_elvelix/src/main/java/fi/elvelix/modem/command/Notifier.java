package fi.elvelix.modem.command;

import fi.elvelix.cop.CopCommand;

/**
 * Payload of a port's line settings: mode, channel, rate, address, level and timeout.
 */
public interface Notifier extends CopCommand {
  public void setMode(int mode);
  public void setChannel(int index);
  public void setRate(int index);
  public void setAddress(int value);
  public void setLevel(int level);
  public void setTimeout(int timeout);
}
