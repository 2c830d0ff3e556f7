/*
 * Creates a new InputPort or OutputPort on each call, passing the pin vectors and output initial
 * values straight through.
 */
package fi.elvelix.gpio;

import java.io.IOException;
import java.util.Vector;

public final class PortFactory {

    public final InputPort createInputPort(Vector pins) throws IOException {
      return new InputPort(pins);
    }
    
    public final OutputPort createOutputPort(Vector pins, Vector initialValue) throws IOException {
      return new OutputPort(pins, initialValue);
    }
  
}
