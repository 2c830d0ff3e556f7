// Stand-in: the module's coaps: protocol in the MIDP host, opening an end of the CoAP engine stand-in.
package org.microemu.cldc.coaps;

import devicehost.coap.CoAPEndpoint;
import java.io.IOException;
import org.microemu.cldc.ClosedConnection;

/**
 * Handler the host finds for Connector.open("coaps://...") over DTLS: "coaps://:port" a SecureCoAPServer, "coaps://host:port" a SecureCoAPClient.
 */
public class Connection implements ClosedConnection {

	public javax.microedition.io.Connection open(String name) throws IOException {
		return CoAPEndpoint.open(name, true);
	}
}
