package fi.elvelix.device.control.io.ports;

/**
 * Source that reports a size through getSize2.
 */
public interface SizedSource {
  int getSize2();
}
