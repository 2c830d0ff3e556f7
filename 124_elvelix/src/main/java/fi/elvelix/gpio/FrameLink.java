package fi.elvelix.gpio;

import fi.elvelix.io.pins.IoContext;
import fi.elvelix.device.control.io.ports.StatusReader;

import java.io.IOException;

/**
 * A framed byte link that also acts as an I/O context.
 */
public interface FrameLink extends IoContext {

  public void connect() throws IOException;

  public byte[] getIoStatus() throws IOException;

  public void setOutputState(int index, boolean on) throws IOException;

  public void setPowerOutState(boolean on) throws IOException;

  public boolean getInputState(int index);

  /**
   * Sends the IO read command and passes it on as the current IO state.
   */
  public void runIoRead(StatusReader ioRead);

}
