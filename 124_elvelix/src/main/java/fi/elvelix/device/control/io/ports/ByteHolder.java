/*
 * Contract for a value set as an int and read back as a byte.
 */
package fi.elvelix.device.control.io.ports;

public interface ByteHolder {
  void setValue(int Value);

  byte getValue();
}
