// Stand-in for the device's GCF: the MIDP host's handler of "pipe:" URLs, served by the toolkit's pipe protocol.
package org.microemu.cldc.pipe;

import java.io.IOException;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation {
    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        return new com.sun.kvem.io.j2me.pipe.Protocol().openPrim(name, mode, timeouts);
    }
}
