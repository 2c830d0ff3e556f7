/*
 * Serial connection type that adds nothing to CommConnection; SerialPort implements it.
 */
package fi.elvelix.stream;

import javax.microedition.io.CommConnection;

public interface SerialConnection extends CommConnection {
}
