/*
 * Process-wide record of which port numbers are open, plus a settable default connection factory.
 * SerialPort registers a port in open and unregisters it in close. isAvailable is true only for
 * numbers not registered.
 */
package fi.elvelix.stream;

import java.util.Hashtable;

import javax.microedition.io.CommConnection;

public final class PortRegistry {
    private static Hashtable ports = new Hashtable(2);
    private static ConnectionFactory defaultFactory;

    public static void register(Integer portNumber, CommConnection connection) {
        ports.put(portNumber, connection);
    }

    public static ConnectionFactory getFactory() {
        return PortRegistry.defaultFactory;
    }

    public static void setFactory(ConnectionFactory factory) {
        PortRegistry.defaultFactory = factory;
    }

    public static boolean isAvailable(Integer portNumber) {
        boolean result = true;
        if (ports.containsKey(portNumber)) {
            result = false;
        }

        return result;
    }

    public static void unregister(Integer portNumber) {
        ports.remove(portNumber);
    }
}
