package fi.elvelix.a.a.h;

import fi.elvelix.a1.system.utils.ConnectorJava;
import fi.elvelix.stream.PortRegistry;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;

/**
 * The connection source ProviderConfig loads by this name: the module's connections, with the
 * coprocessor's serial ports (comm:COM2 and up) opened through the port registry's factory.
 */
public class c extends ConnectorJava {

	public Connection open(String url) throws IOException {
		return copPort(url) ? PortRegistry.getFactory().openPort(url, Connector.READ_WRITE) : super.open(url);
	}

	public Connection open(String url, int mode) throws IOException {
		return copPort(url) ? PortRegistry.getFactory().openPort(url, mode) : super.open(url, mode);
	}

	public Connection open(String url, int mode, boolean timeouts) throws IOException {
		// The timeouts flag is not passed on to the port factory.
		return copPort(url) ? PortRegistry.getFactory().openPort(url, mode) : super.open(url, mode, timeouts);
	}

	private static boolean copPort(String url) {
		// Case-insensitive; any other URL goes to the module's own connections.
		if (!url.toUpperCase().startsWith("COMM:COM")) {
			return false;
		}
		int end = url.indexOf(';');
		// The digits up to the first ';' are the port number: "comm:COM3;baudrate=9600" gives 3.
		// Non-digits throw NumberFormatException.
		return Integer.parseInt(url.substring(8, end < 0 ? url.length() : end)) >= 2;
	}
}
