package com.sun.jme.toolkit.jsr253.server;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.jme.toolkit.deviceRegistry.api.DeviceManager;
import com.sun.jme.toolkit.deviceadapter.DeviceProcesses;
import com.sun.jme.toolkit.jsr253.shared.MtaClientCallback;
import com.sun.jme.toolkit.jsr253.shared.MtaClientCallbackRegistration;
import com.sun.jme.toolkit.jsr253.shared.MtaServerInterface;
import com.sun.jme.toolkit.remoting.client.rmiimpl.ObjectServerConnectionImpl;
import com.sun.jme.toolkit.util.net.SocketAddressProviderFile;

import java.io.File;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The device manager's MtaServer sets up calls between the phone numbers its clients registered. */
public class MtaServerProcessTest {
    @TempDir static File home;
    /**
     * Shared by both overloads: closeDeviceManager waits for the most recently started process, so
     * only one device manager should run at a time.
     */
    static Process deviceManager;
    static final ObjectServerConnectionImpl connection = new ObjectServerConnectionImpl();

    /** Starts the device manager's module as its own process and connects to it. */
    public static void startDeviceManager(File home, ObjectServerConnectionImpl connection) throws Exception {
        startDeviceManager(home, connection, "device-manager");
    }

    public static void startDeviceManager(File home, ObjectServerConnectionImpl connection, String module) throws Exception {
        // A separate JVM with this test's class path; user.home points at the given directory,
        // which is where deviceManagerAddress then looks.
        deviceManager = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "-Dmodules.dir=toolkit-lib/modules", "-Dprocess=" + module,
                "-Dinit.module=object-server", "-Droot.object=ObjectServer", "-Duser.home=" + home,
                "com.sun.jme.toolkit.bootstrap.Container").redirectErrorStream(true)
                .redirectOutput(new File(home, "device-manager.log")).start();
        SocketAddressProviderFile address = DeviceProcesses.deviceManagerAddress(home);
        connection.setName("device-manager");
        connection.setRmiRegistryAddress(address);
        // Keeps retrying every 200 ms for up to 20 seconds while the child process starts.
        connection.setConnectionTimeout(20000);
        connection.setConnectionAttemptDelay(200);
        connection.start();
    }

    public static void closeDeviceManager(ObjectServerConnectionImpl connection) throws Exception {
        // The close request needs the open connection, so it goes first; the process then gets 20
        // seconds to exit before the assertion fails.
        connection.findObject(DeviceManager.class, "DeviceManager").closeDeviceManager();
        connection.close();
        assertTrue(deviceManager.waitFor(20, TimeUnit.SECONDS));
    }

    @BeforeAll
    static void start() throws Exception {
        // One device manager serves every test in this class.
        startDeviceManager(home, connection);
    }

    @AfterAll
    static void close() throws Exception {
        closeDeviceManager(connection);
    }

    public static class Phone implements MtaClientCallback {
        final BlockingQueue<String> calls = new LinkedBlockingQueue<String>();

        public void notifyIncomingCall(String from, String to) {
            calls.add("incoming " + from);
        }

        public void notifyAcceptedCall(String to) {
            calls.add("accepted " + to);
        }

        public void notifyTerminatedCall(String to) {
            calls.add("terminated " + to);
        }

        String next() throws InterruptedException {
            // Returns null if nothing arrives within 10 seconds.
            return calls.poll(10, TimeUnit.SECONDS);
        }
    }

    @Test
    void callIsConnectedAcceptedAndTerminatedBetweenTwoNumbers() throws Exception {
        MtaServerInterface server = connection.findObject(MtaServerInterface.class, "MtaServer");
        Phone caller = new Phone();
        Phone callee = new Phone();
        connection.registerCallback("MtaServer", MtaClientCallback.class, caller, new MtaClientCallbackRegistration("5550100"));
        connection.registerCallback("MtaServer", MtaClientCallback.class, callee, new MtaClientCallbackRegistration("5550200"));

        // connect takes the caller first and accept takes the callee first; each notification
        // names the other party.
        assertEquals(1, server.connect("5550100", "5550200"));
        assertEquals("incoming 5550100", callee.next());
        assertEquals(1, server.accept("5550200", "5550100"));
        assertEquals("accepted 5550200", caller.next());
        assertEquals(1, server.terminate("5550200", "5550100"));
        assertEquals("terminated 5550200", caller.next());

        // a number whose callback is gone is not called any more
        connection.unregisterCallback("MtaServer", callee);
        // connect still returns 1 when the callee has no callback left.
        assertEquals(1, server.connect("5550100", "5550200"));
        // Gives a stray notification 500 ms to arrive.
        assertNull(callee.calls.poll(500, TimeUnit.MILLISECONDS));
        assertTrue(caller.calls.isEmpty());
    }
}
