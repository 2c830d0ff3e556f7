// Stand-in for the device runtime's pipe server: registered under its name, hands each connecting client's far end to acceptAndOpen.
package com.sun.midp.io.j2me.pipe;

import com.sun.midp.security.SecurityToken;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

public class PipeServerConnectionImpl implements StreamConnectionNotifier {
    static final Map<String, PipeServerConnectionImpl> SERVERS = new ConcurrentHashMap<>();

    private final String key;
    final BlockingQueue<PipeClientConnectionImpl> pending = new LinkedBlockingQueue<>();

    public PipeServerConnectionImpl(String protocol, String url, boolean timeouts, SecurityToken token) {
        key = Protocol.serverKey(url);
    }

    public void establish(int mode) throws IOException {
        if (SERVERS.putIfAbsent(key, this) != null) {
            throw new IOException("Pipe server " + key + " is already open");
        }
    }

    public StreamConnection acceptAndOpen() throws IOException {
        try {
            return pending.take();
        } catch (InterruptedException e) {
            throw new InterruptedIOException();
        }
    }

    public void close() {
        SERVERS.remove(key, this);
    }
}
