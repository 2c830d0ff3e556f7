package com.sun.jme.toolkit.traynotifications;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.jme.toolkit.deviceRegistry.api.DeviceState;
import com.sun.jme.toolkit.deviceRegistry.api.RegistrationData;
import com.sun.jme.toolkit.deviceRegistry.rmi.DeviceStateManagerImpl;
import com.sun.jme.toolkit.deviceRegistry.rmi.WorkdirDeviceManager;
import com.sun.jme.toolkit.environment.WorkdirHelper;
import com.sun.jme.toolkit.tray.TrayIconManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The device manager's registrations and changes of availability become tray messages. */
class DeviceRegistrationNotifierTest {
    @TempDir File home;

    @Test
    void registrationsAndAvailabilityShowAsTrayMessages() throws Exception {
        // user.home points to the temporary directory so the work directories are made there. It
        // is restored in finally even when an assertion fails.
        String userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getPath());
        try {
            WorkdirHelper dirs = new WorkdirHelper();
            dirs.setApplicationDataDirectory("app");
            dirs.setToolkitsDirectory("toolkits");
            dirs.setReleaseDirectory("1.0");
            dirs.setWorkDirectory("work");
            WorkdirDeviceManager devices = new WorkdirDeviceManager();
            devices.setWorkdirHelper(dirs);
            devices.start();
            DeviceStateManagerImpl states = new DeviceStateManagerImpl();
            final List<String> messages = new ArrayList<String>();
            DeviceRegistrationNotifier notifier = new DeviceRegistrationNotifier();
            // Records each message as "caption: text" instead of showing it.
            notifier.setTrayIconManager(new TrayIconManager() {
                public void showMessage(String caption, String text) {
                    messages.add(caption + ": " + text);
                }
            });
            notifier.setDeviceManager(devices);
            notifier.setDeviceStateManager(states);
            // The notifier gets message keys; the assertions expect their resolved texts.
            notifier.setRegisterMessage("TRAY.DEVICE.REGISTERED");
            notifier.setUnregisterMessage("TRAY.DEVICE.UNREGISTERED");
            notifier.setAvailableMessage("TRAY.DEVICE.AVAILABLE");
            notifier.setUnavailableMessage("TRAY.DEVICE.UNAVAILABLE");
            notifier.start();

            int id = devices.allocateDeviceId(new RegistrationData("Phone", "emulator"));
            // CONNECTED yields no message: only the four expected messages are recorded.
            states.setDeviceState(id, DeviceState.CONNECTED);
            states.setDeviceState(id, DeviceState.UNAVAILABLE);
            states.setDeviceState(id, DeviceState.AVAILABLE);
            devices.releaseDeviceId(id);
            assertEquals(Arrays.asList("Phone: Device registered", "Phone: Device unavailable",
                    "Phone: Device available", "Phone: Device unregistered"), messages);

            // After stop, neither a new registration nor a state change adds a message.
            notifier.stop();
            states.setDeviceState(devices.allocateDeviceId(new RegistrationData("Other", "emulator")), DeviceState.UNAVAILABLE);
            assertEquals(4, messages.size());
        } finally {
            System.setProperty("user.home", userHome);
        }
    }
}
