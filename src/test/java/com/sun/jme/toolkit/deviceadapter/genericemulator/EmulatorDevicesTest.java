package com.sun.jme.toolkit.deviceadapter.genericemulator;

import static com.sun.jme.toolkit.deviceadapter.DeviceProcesses.*;
import static org.junit.jupiter.api.Assertions.*;

import com.sun.jme.toolkit.device.appmanager.api.AppManager;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceManager;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceStateManager;
import com.sun.jme.toolkit.deviceadapter.api.DeviceAdapter;
import com.sun.jme.toolkit.remoting.client.api.ObjectServerConnection;
import com.sun.jme.toolkit.remoting.client.rmiimpl.DeviceConnectionManagerImpl;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The device manager of toolkit-lib/modules, run as its own process (under xvfb-run when there is
 * no display: the emulator shows its window), lists the emulated devices and starts their
 * emulators; an emulator registers, publishes the device's services and is removed when it exits.
 */
class EmulatorDevicesTest {
    @TempDir
    File home;

    @Test
    void deviceManagerListsEmulatedDevicesAndRunsTheirEmulators() throws Exception {
        Process deviceManager = container(home, "device-manager").start();
        ObjectServerConnection connection = connect(deviceManagerAddress(home), "device-manager");
        DeviceManager manager = connection.findObject(DeviceManager.class, "DeviceManager");
        try {
            // An unknown name gives -1, which is what the next check relies on for the second
            // device.
            int id = manager.lookupDeviceId("EmbeddedDevice1");
            assertEquals("EmulatorDeviceAdapter", manager.getDeviceRegistration(id).getAdapter());
            assertNotEquals(-1, manager.lookupDeviceId("EmbeddedDevice2"));
            // Each listed device has a work directory holding its device.properties.
            assertTrue(new File(manager.getDeviceWorkDirectory(id), "device.properties").isFile());

            DeviceAdapter adapter = connection.findObject(DeviceAdapter.class, "EmulatorDeviceAdapter");
            DeviceStateManager states = connection.findObject(DeviceStateManager.class, "DeviceRegistrationManager");
            adapter.connect(id, new String[0]);
            // The emulator process is running right after connect. It registers later, hence the
            // 40 second wait.
            assertTrue(adapter.isEmulatorRun(id));
            waitFor(() -> states.getDeviceState(id).isConnected(), 40, "the emulator did not register");

            DeviceConnectionManagerImpl devices = new DeviceConnectionManagerImpl();
            devices.setRmiRegistryAddress(deviceManagerAddress(home));
            ObjectServerConnection device = devices.openDeviceConnection(id);
            assertArrayEquals(new String[0], device.findObject(AppManager.class, "AppManager").getStorageNames());
            device.close();
            // The adapter reports a port where the emulator's JDWP agent answers the handshake.
            assertEquals("JDWP-Handshake", jdwpHandshake(adapter.getJdwpPort(id)));

            // Once the emulator has exited, the device goes back to AVAILABLE rather than
            // disappearing.
            adapter.stopEmulator(id);
            waitFor(() -> !adapter.isEmulatorRun(id), 20, "the emulator did not exit");
            assertEquals("AVAILABLE", states.getDeviceState(id).getName());
        } finally {
            manager.closeDeviceManager();
            connection.close();
            // Closing the manager should let its process end; after 20 seconds it is killed.
            if (!deviceManager.waitFor(20, TimeUnit.SECONDS)) {
                deviceManager.destroyForcibly();
            }
        }
    }
}
