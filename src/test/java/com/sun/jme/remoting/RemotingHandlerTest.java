package com.sun.jme.remoting;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Two RemotingHandlers over a loopback socket: lookup by name, version check, lost connection.
 */
class RemotingHandlerTest {

    private ServerSocket serverSocket;
    private Socket deviceSocket;
    private Socket desktopSocket;

    @AfterEach
    void close() throws Exception {
        // The null checks are needed because a test can fail before connect assigns these.
        // versionMismatchAndForeignPeer also closes the first pair itself.
        for (AutoCloseable c : new AutoCloseable[] {desktopSocket, deviceSocket, serverSocket}) {
            if (c != null) {
                c.close();
            }
        }
    }

    /** Connects the desktop; the device side is served by the given registry, or null for none. */
    private RemotingHandler connect(NamedObjectRegistry deviceRegistry) throws Exception {
        // Port 0 picks a free port. Binding to loopback keeps it local, and a backlog of 1 lets
        // the client connect before accept is called.
        serverSocket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        desktopSocket = new Socket(InetAddress.getLoopbackAddress(), serverSocket.getLocalPort());
        deviceSocket = serverSocket.accept();
        // With null, nothing reads or answers on the device socket, so a test can write raw bytes
        // to the desktop handler.
        if (deviceRegistry != null) {
            start(RemotingHandler.createInstance(deviceRegistry, deviceSocket.getInputStream(),
                    deviceSocket.getOutputStream()));
        }
        DefaultNamedObjectRegistry desktop = new DefaultNamedObjectRegistry();
        desktop.registerObjectStubClass("OdtVersion", VersionProvider.class);
        // "Nothing" has a stub class but no device object, so looking it up fails remotely.
        desktop.registerObjectStubClass("Nothing", VersionProvider.class);
        return start(RemotingHandler.createInstance(desktop, desktopSocket.getInputStream(),
                desktopSocket.getOutputStream()));
    }

    private static RemotingHandler start(RemotingHandler handler) {
        // Each handler's dispatching loop runs on its own thread so the test thread is free to
        // make calls.
        new Thread(handler::executeDispatchingLoop).start();
        return handler;
    }

    @Test
    void namedObjectsAndVersion() throws Exception {
        DefaultNamedObjectRegistry device = new DefaultNamedObjectRegistry();
        device.registerRemotableObject("OdtVersion", (VersionProvider) () -> new Version("2.1"),
                VersionProvider.class);
        RemotingHandler desktop = connect(device);

        desktop.versionCheck();
        VersionProvider odtVersion = (VersionProvider) desktop.getRemoteObject("OdtVersion");
        // "2.1" equals "2.1.0", so missing version parts count as zero.
        assertEquals(new Version("2.1.0"), odtVersion.getVersion());
        assertTrue(new Version("2.0").compareTo(odtVersion.getVersion()) < 0);
        // A second lookup returns the same stub. An unknown name gives null here but a
        // CommException from getRemoteObject.
        assertSame(odtVersion, desktop.getRemoteObjectReference("OdtVersion"));
        assertNull(desktop.getRemoteObjectReference("Nothing"));
        assertThrows(CommException.class, () -> desktop.getRemoteObject("Nothing"));
        assertThrows(IllegalArgumentException.class, () -> new Version("1.x"));
    }

    @Test
    void versionMismatchAndForeignPeer() throws Exception {
        RemotingHandler desktop = connect(null);
        DataOutputStream peer = new DataOutputStream(deviceSocket.getOutputStream());
        // A handshake as the test writes it: the MAGIC int, then the version as a UTF string.
        peer.writeInt(RemotingHandler.MAGIC);
        peer.writeUTF("0.9");
        peer.flush();
        CommException e = assertThrows(CommException.class, desktop::versionCheck);
        assertEquals("JME remoting version mismatch: local version 1.0, remote version 0.9", e.getMessage());
        // Closes the first pair so connect can open fresh sockets for the second case.
        close();

        desktop = connect(null);
        // Bytes that do not begin with MAGIC are reported as a foreign peer, not as a version
        // mismatch.
        deviceSocket.getOutputStream().write("HTTP/1.1 400\r\n".getBytes("US-ASCII"));
        e = assertThrows(CommException.class, desktop::versionCheck);
        assertEquals("The remote side does not speak JME remoting", e.getMessage());
    }

    @Test
    void lostConnectionFailsWaitingCall() throws Exception {
        CountDownLatch called = new CountDownLatch(1);
        DefaultNamedObjectRegistry device = new DefaultNamedObjectRegistry();
        // The call signals its arrival and then sleeps, so the socket is closed while the desktop
        // is still waiting for the reply.
        device.registerRemotableObject("OdtVersion", (VersionProvider) () -> {
            called.countDown();
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
            }
            return null;
        }, VersionProvider.class);
        RemotingHandler desktop = connect(device);
        VersionProvider odtVersion = (VersionProvider) desktop.getRemoteObject("OdtVersion");
        new Thread(() -> {
            try {
                called.await();
                deviceSocket.close();
            } catch (Exception e) {
            }
        }).start();
        // The pending call fails with CommException once the connection is gone.
        assertThrows(CommException.class, odtVersion::getVersion);
    }
}
