/*
 * InputPort wraps one input-port object built from a vector of pins, forwarding value reads,
 * listener registration and release to it; GpioPin reads its bit from getValue and registers
 * itself here as a listener.
 */
package fi.elvelix.gpio;

import com.galsatia.io.InPort;
import com.galsatia.io.InPortListener;

import java.io.IOException;
import java.util.Vector;

public class InputPort {
  InPort port;
  
  public int getValue() throws IOException {
    return port.getValue();
  }
  
  public void addListener(InPortListener listener) {
    port.addListener(listener);
  }
  
  public void removeListener(InPortListener listener) {
    port.removeListener(listener);
  }
  
  public void clearListeners() {
    port.clearListener();
  }
  
  public Vector getPins() {
    return port.getPins();
  }
  
  public void release() throws IOException {
    port.release();
  }
  
  public InputPort(Vector pins) throws IOException {
    port = new InPort(pins);
  }
}
