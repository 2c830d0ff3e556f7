package fi.elvelix.modem.command;

import fi.elvelix.cop.Payload2;

/**
 * Callback with six per-index notifications used during validation.
 */
public interface Notifier extends Payload2 {
  public void setMode(int mode);
  public void setChannel(int index);
  public void setRate(int index);
  public void setAddress(int value);
  public void setLevel(int level);
  public void setTimeout(int timeout);
}
