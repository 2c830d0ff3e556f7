// Stand-in for the device runtime's pipe client: two in-memory channels, one each way, to the server's end.
package com.sun.midp.io.j2me.pipe;

import com.sun.midp.security.SecurityToken;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.Channels;
import java.nio.channels.Pipe;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.StreamConnection;

public class PipeClientConnectionImpl implements StreamConnection {
    private String destAddr;
    private InputStream in;
    private OutputStream out;

    public PipeClientConnectionImpl(String protocol, String destAddr, String localAddr, boolean timeouts,
            SecurityToken token) {
        this.destAddr = destAddr;
    }

    private PipeClientConnectionImpl(Pipe.SourceChannel source, Pipe.SinkChannel sink) {
        in = Channels.newInputStream(source);
        out = Channels.newOutputStream(sink);
    }

    public void establish(int mode) throws IOException {
        PipeServerConnectionImpl server = PipeServerConnectionImpl.SERVERS.get(Protocol.serverKey(destAddr));
        if (server == null) {
            throw new ConnectionNotFoundException("No pipe server " + destAddr);
        }
        Pipe toServer = Pipe.open();
        Pipe toClient = Pipe.open();
        in = Channels.newInputStream(toClient.source());
        out = Channels.newOutputStream(toServer.sink());
        server.pending.add(new PipeClientConnectionImpl(toServer.source(), toClient.sink()));
    }

    public InputStream openInputStream() {
        return in;
    }

    public DataInputStream openDataInputStream() {
        return new DataInputStream(in);
    }

    public OutputStream openOutputStream() {
        return out;
    }

    public DataOutputStream openDataOutputStream() {
        return new DataOutputStream(out);
    }

    public void close() throws IOException {
        out.close();
    }
}
