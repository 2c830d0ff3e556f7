/*
 * OutputPort wraps one output-port object built from pins and initial values; GpioPin changes one
 * bit by reading getValue, clearing its mask and calling setValue.
 */
package fi.elvelix.gpio;

import com.galsatia.io.OutPort;

import java.io.IOException;
import java.util.Vector;

public class OutputPort {
  
  OutPort port;
  
  public int getValue() throws IOException {
    return port.getValue();
  }
  
  public Vector getPins() {
    return port.getPins();
  }
  
  public void release() throws IOException {
    port.release();
  }
  
  public void setValue(int val) throws IOException {
    port.setValue(val);
  }
  
  public OutputPort(Vector pins, Vector initialValue) throws IOException {
    port = new OutPort(pins, initialValue);
  }
}
