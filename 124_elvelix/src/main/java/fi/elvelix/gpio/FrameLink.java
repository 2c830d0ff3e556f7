package fi.elvelix.gpio;

import fi.elvelix.io.pins.IoContext;
import fi.elvelix.device.control.io.ports.StatusReader;

import java.io.IOException;

/**
 * A framed byte link that also acts as an I/O context.
 */
public interface FrameLink extends IoContext {

  public void connect() throws IOException;

  public byte[] readBytes() throws IOException;

  public void configure(int value, boolean enabled) throws IOException;

  /**
   * The parameter name refers to DLCIs.
   */
  public void setEnabled(boolean useDLCIs) throws IOException;

  public boolean isFlagSet(int type);

  /**
   * handler receives status callbacks from the link.
   */
  public void setHandler(StatusReader handler);

}
