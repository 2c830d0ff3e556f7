package com.sun.jme.toolkit.deviceRegistry.rmi;

import static com.sun.jme.toolkit.deviceadapter.DeviceProcesses.*;
import static org.junit.jupiter.api.Assertions.*;

import com.sun.jme.toolkit.bootstrap.MainNamespaceMBean;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceManager;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceRegistrationManager;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceState;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceStateManager;
import com.sun.jme.toolkit.devicedetection.api.DeviceAddress;
import com.sun.jme.toolkit.devicedetection.api.DeviceAddressManager;
import com.sun.jme.toolkit.devicedetection.api.DeviceIpAddress;
import com.sun.jme.toolkit.remoting.client.api.ObjectServerConnection;
import com.sun.jme.toolkit.remoting.client.rmiimpl.DeviceConnectionManagerImpl;
import com.sun.jme.toolkit.remoting.shared.rmiimpl.CallbackServer;
import com.sun.jme.toolkit.ueiproxy.DeviceManagerConnector;
import com.sun.jme.toolkit.ueiproxy.DeviceManagerListener;
import com.sun.jme.toolkit.util.net.SocketAddressProviderFile;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The device-manager, devaddr and device-registration modules of toolkit-lib/modules, each run as its own process. */
class DeviceManagerProcessTest {
    /**
     * Static, so one device manager process and its home directory serve every test in the class.
     */
    @TempDir static File home;
    static Process deviceManager;
    static SocketAddressProviderFile address;
    static ObjectServerConnection connection;
    String output;

    /**
     * Unlike DeviceProcesses.container, this uses the test JVM's own class path and leaves output
     * where the caller sends it.
     */
    static ProcessBuilder container(String process, String... properties) {
        List<String> cmd = new ArrayList<String>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "-Dmodules.dir=toolkit-lib/modules", "-Dprocess=" + process,
                "-Duser.home=" + home));
        cmd.addAll(Arrays.asList(properties));
        cmd.add("com.sun.jme.toolkit.bootstrap.Container");
        return new ProcessBuilder(cmd).redirectErrorStream(true);
    }

    static File portFile() {
        // The device manager writes its address here while it runs and removes the file when it
        // closes.
        return new File(home, ".jme-toolkit/toolkits/1.0/device-manager.port");
    }

    @BeforeAll
    static void startDeviceManager() throws Exception {
        deviceManager = container("device-manager", "-Dinit.module=object-server", "-Droot.object=ObjectServer")
                .redirectOutput(new File(home, "device-manager.log")).start();
        // Waits up to 20 seconds for the address file before connecting.
        address = deviceManagerAddress(home);
        connection = connect(address, "device-manager");
    }

    @AfterAll
    static void closeDeviceManager() throws Exception {
        connection.findObject(DeviceManager.class, "DeviceManager").closeDeviceManager();
        connection.close();
        // A clean close means exit value 0 and a removed port file.
        assertTrue(deviceManager.waitFor(20, TimeUnit.SECONDS));
        assertEquals(0, deviceManager.exitValue());
        assertFalse(portFile().exists());
    }

    /**
     * Each devaddr command is a separate Container process whose merged output is kept in output.
     * It is read to the end before waitFor, so the process never stalls on a full pipe.
     */
    private int devaddr(String... args) throws Exception {
        ProcessBuilder pb = container("devaddr");
        pb.command().addAll(Arrays.asList(args));
        Process p = pb.start();
        output = new String(p.getInputStream().readAllBytes());
        return p.waitFor();
    }

    @Test
    void publishesItsObjectsAndAddressFile() throws Exception {
        assertTrue(portFile().isFile());
        assertNotNull(connection.findObject(DeviceManager.class, "DeviceManager"));
        assertNotNull(connection.findObject(DeviceRegistrationManager.class, "DeviceRegistrationManager"));
        assertNotNull(connection.findObject(DeviceAddressManager.class, "DeviceAddressManager"));
        assertNotNull(connection.findObject(CallbackServer.class, "CallbackServer"));
    }

    @Test
    void devaddrChangesTheAddressListAndRefusesAMalformedAddress() throws Exception {
        assertEquals(0, devaddr("add", "ip", "127.0.0.1"));
        assertTrue(output.contains("Device address 127.0.0.1 added."), output);
        assertEquals(0, devaddr("list", "ip"));
        // localhost is listed after the added address, and it is the only entry left once that
        // address is deleted.
        assertTrue(output.contains("127.0.0.1\nlocalhost\n"), output);
        assertEquals(0, devaddr("del", "ip", "127.0.0.1"));
        assertTrue(output.contains("Device address 127.0.0.1 removed."), output);
        DeviceAddressManager addresses = connection.findObject(DeviceAddressManager.class, "DeviceAddressManager");
        assertArrayEquals(new DeviceAddress[] {new DeviceIpAddress("localhost")}, addresses.getDeviceAddresses());

        // 300 is out of range for an IPv4 octet, so the command exits with 1 and reports the
        // address as invalid.
        assertEquals(1, devaddr("add", "ip", "300.1.1.1"));
        assertTrue(output.contains("The specified device IP address is invalid!"), output);
    }

    @Test
    void deviceProcessRegistersIsListedAndIsRemovedWhenItStops() throws Exception {
        BlockingQueue<String> events = new LinkedBlockingQueue<String>();
        DeviceManagerConnector connector = new DeviceManagerConnector();
        connector.setDeviceManagerConnection(connection);
        // Events are recorded as strings so that their order can be checked.
        connector.addDeviceManagerListener(new DeviceManagerListener() {
            public void deviceRegistered(int deviceId) {
                events.add("registered " + deviceId);
            }

            public void deviceUnregistered(int deviceId) {
                events.add("unregistered " + deviceId);
            }

            public void managerDisconnected() {
            }

            public void deviceStateChanged(int deviceId, DeviceState oldState, DeviceState newState) {
                events.add(deviceId + " " + newState);
            }
        });
        Process device = container("device-registration", "-Dinit.module=object-server", "-Droot.object=ObjectServer",
                "-Ddevice.name=TestPhone").redirectOutput(new File(home, "device.log")).start();
        // the device manager lists its emulated devices too, so the new device's id follows theirs
        String registered = events.poll(20, TimeUnit.SECONDS);
        assertTrue(registered.startsWith("registered "), registered);
        int id = Integer.parseInt(registered.substring("registered ".length()));
        // Registration is followed by a CONNECTED state change.
        assertEquals(id + " CONNECTED", events.poll(20, TimeUnit.SECONDS));
        DeviceManager manager = connector.getDeviceManager();
        assertEquals("TestPhone", manager.getDeviceRegistration(id).getName());

        DeviceConnectionManagerImpl devices = new DeviceConnectionManagerImpl();
        devices.setRmiRegistryAddress(address);
        // The device's own object server is reached by its id through the device manager's
        // registry address.
        ObjectServerConnection device0 = devices.openDeviceConnection(id);
        // Shutting the device down must first move it to AVAILABLE and only then unregister it.
        device0.findObject(MainNamespaceMBean.class, "main-namespace").shutdown();
        device0.close();
        assertTrue(device.waitFor(20, TimeUnit.SECONDS));
        assertEquals(id + " AVAILABLE", events.poll(20, TimeUnit.SECONDS));
        assertEquals("unregistered " + id, events.poll(20, TimeUnit.SECONDS));
        // -1 means no device of that name is registered.
        assertEquals(-1, manager.lookupDeviceId("TestPhone"));
        assertFalse(connector.getDeviceStateManager().getDeviceState(id).isConnected());
    }
}
