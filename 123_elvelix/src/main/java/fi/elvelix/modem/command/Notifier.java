package fi.elvelix.modem.command;

import fi.elvelix.cop.Payload2;

/**
 * Callback with six per-index notifications used during validation.
 */
public interface Notifier extends Payload2 {

  public void notifyA(int index);
  public void notifyB(int index);
  public void notifyC(int index);
  public void notifyD(int index);
  public void notifyE(int index);
  public void notifyF(int index);

}
