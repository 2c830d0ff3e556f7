package fi.elvelix.device.control.io.ports;

/**
 * Source that reports the packed LED modes through getLedStatus.
 */
public interface SizedSource {
  int getLedStatus();
}
