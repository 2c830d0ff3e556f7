package com.sun.jme.toolkit.wmatool.api;

/**
 * A tagging interface for SMS-like message types. Since the intended use of the WMA
 * shared lib is two-fold: you can send as well as receive CBS objects.
 */
public interface CBS extends SinglePartMessage {

  /**
   * Sets the destination port of the CBS.
   * @param port The port you want to set the CBS's destination port to.
   * @see #getDestinationPort()
   */
  public void setDestinationPort(int port);

  /**
   * Gets the destination port of the CBS.
   * @return The destination port of the CBS.
   * @see #setDestinationPort(int)
   */
  public int getDestinationPort();
}
