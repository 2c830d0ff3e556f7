// Stand-in: the module's coap: protocol in the MIDP host, opening an end of the CoAP engine stand-in.
package org.microemu.cldc.coap;

import devicehost.coap.CoAPEndpoint;
import java.io.IOException;
import org.microemu.cldc.ClosedConnection;

/**
 * Handler the host finds for Connector.open("coap://..."): "coap://:port" a CoAPServer, "coap://host:port" a CoAPClient.
 */
public class Connection implements ClosedConnection {

	public javax.microedition.io.Connection open(String name) throws IOException {
		return CoAPEndpoint.open(name, false);
	}
}
