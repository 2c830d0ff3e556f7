// Stand-in: the device's comm: ports in the MIDP host, each wired to the device stand-in on that port.
package org.microemu.cldc.comm;

import devicehost.comm.SerialDevice;

import java.io.IOException;

import org.microemu.cldc.ClosedConnection;

/**
 * Handler the host finds for Connector.open("comm:COMn;..."): hands out the port of the device attached to COMn.
 */
public class Connection implements ClosedConnection {

	public javax.microedition.io.Connection open(String name) throws IOException {
		return SerialDevice.connect(name);
	}
}
