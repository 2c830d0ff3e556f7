package com.sun.jme.toolkit.deviceadapter.genericemulator;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.jme.toolkit.device.appmanager.api.AppManager;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceManager;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceStateManager;
import com.sun.jme.toolkit.deviceadapter.api.DeviceAdapter;
import com.sun.jme.toolkit.remoting.client.api.ObjectServerConnection;
import com.sun.jme.toolkit.remoting.client.rmiimpl.DeviceConnectionManagerImpl;
import com.sun.jme.toolkit.remoting.client.rmiimpl.ObjectServerConnectionImpl;
import com.sun.jme.toolkit.util.net.SocketAddressProviderFile;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The device manager of toolkit-lib/modules, run as its own process (under xvfb-run when there is
 * no display: the emulator shows its window), lists the emulated devices and starts their
 * emulators; an emulator registers, publishes the device's services and is removed when it exits.
 */
public class EmulatorDevicesTest {
    @TempDir
    public static File home;

    /** A Container process of the module tree with home as user directory. */
    public static ProcessBuilder container(String process, String... properties) {
        List<String> cmd = new ArrayList<String>();
        if (System.getenv("DISPLAY") == null && new File("/usr/bin/xvfb-run").canExecute()) {
            cmd.addAll(Arrays.asList("/usr/bin/xvfb-run", "-a"));
        }
        cmd.addAll(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", "target/classes:target/lib/*", "-Dmodules.dir=toolkit-lib/modules", "-Dprocess=" + process,
                "-Duser.home=" + home, "-Dinit.module=object-server", "-Droot.object=ObjectServer"));
        cmd.addAll(Arrays.asList(properties));
        cmd.add("com.sun.jme.toolkit.bootstrap.Container");
        return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File(home, process + ".log"));
    }

    /** The device manager's address (once it has written its address file). */
    public static SocketAddressProviderFile deviceManagerAddress() throws Exception {
        SocketAddressProviderFile address = new SocketAddressProviderFile();
        address.setFile(new File(home, ".jme-toolkit/toolkits/1.0/device-manager.port"));
        address.setHost(InetAddress.getLoopbackAddress());
        waitFor(() -> {
            try {
                address.create();
                return true;
            } catch (Exception e) {
                return false;
            }
        }, 20, "no address file");
        return address;
    }

    public static ObjectServerConnection connect(SocketAddressProviderFile address, String name) throws Exception {
        ObjectServerConnectionImpl connection = new ObjectServerConnectionImpl();
        connection.setName(name);
        connection.setRmiRegistryAddress(address);
        connection.setConnectionTimeout(20000);
        connection.setConnectionAttemptDelay(200);
        connection.start();
        return connection;
    }

    public static void waitFor(BooleanSupplier condition, int seconds, String failure) throws InterruptedException {
        for (long end = System.currentTimeMillis() + seconds * 1000L; !condition.getAsBoolean(); Thread.sleep(200)) {
            assertTrue(System.currentTimeMillis() < end, failure);
        }
    }

    /** A debugger's JDWP handshake on port, answered by the device's VM. */
    public static String jdwpHandshake(int port) throws Exception {
        try (Socket debugger = new Socket(InetAddress.getLoopbackAddress(), port)) {
            debugger.setSoTimeout(10000);
            debugger.getOutputStream().write("JDWP-Handshake".getBytes());
            InputStream in = debugger.getInputStream();
            return new String(in.readNBytes(14));
        }
    }

    @Test
    public void deviceManagerListsEmulatedDevicesAndRunsTheirEmulators() throws Exception {
        Process deviceManager = container("device-manager").start();
        ObjectServerConnection connection = connect(deviceManagerAddress(), "device-manager");
        DeviceManager manager = connection.findObject(DeviceManager.class, "DeviceManager");
        try {
            int id = manager.lookupDeviceId("EmbeddedDevice1");
            assertEquals("EmulatorDeviceAdapter", manager.getDeviceRegistration(id).getAdapter());
            assertNotEquals(-1, manager.lookupDeviceId("EmbeddedDevice2"));
            assertTrue(new File(manager.getDeviceWorkDirectory(id), "device.properties").isFile());

            DeviceAdapter adapter = connection.findObject(DeviceAdapter.class, "EmulatorDeviceAdapter");
            DeviceStateManager states = connection.findObject(DeviceStateManager.class, "DeviceRegistrationManager");
            adapter.connect(id, new String[0]);
            assertTrue(adapter.isEmulatorRun(id));
            waitFor(() -> states.getDeviceState(id).isConnected(), 40, "the emulator did not register");

            DeviceConnectionManagerImpl devices = new DeviceConnectionManagerImpl();
            devices.setRmiRegistryAddress(deviceManagerAddress());
            ObjectServerConnection device = devices.openDeviceConnection(id);
            assertArrayEquals(new String[0], device.findObject(AppManager.class, "AppManager").getStorageNames());
            device.close();
            assertEquals("JDWP-Handshake", jdwpHandshake(adapter.getJdwpPort(id)));

            adapter.stopEmulator(id);
            waitFor(() -> !adapter.isEmulatorRun(id), 20, "the emulator did not exit");
            assertEquals("AVAILABLE", states.getDeviceState(id).getName());
        } finally {
            manager.closeDeviceManager();
            connection.close();
            if (!deviceManager.waitFor(20, TimeUnit.SECONDS)) {
                deviceManager.destroyForcibly();
            }
        }
    }
}
