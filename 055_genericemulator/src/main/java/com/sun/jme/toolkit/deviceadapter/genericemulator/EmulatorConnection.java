package com.sun.jme.toolkit.deviceadapter.genericemulator;

import com.sun.jme.toolkit.device.sysmanager.api.SystemManager;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceRegistration;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceRegistrationManager;
import com.sun.jme.toolkit.deviceadapter.api.DeviceNotAvailableException;
import com.sun.jme.toolkit.remoting.client.api.DeviceConnectionManager;
import com.sun.jme.toolkit.remoting.client.api.ObjectServerConnection;
import com.sun.jme.toolkit.remoting.registry.api.RegistryService;
import com.sun.jme.toolkit.util.process.AbstractProcessRunner;
import com.sun.jme.toolkit.util.process.ProcessListener;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * One running emulator: its process, started by {@link GenericEmulatorRunner} from the device
 * class's command line, and the ports reserved for it. The emulator registers itself with the
 * device manager and publishes its object server as {@code device-<id>}; it is asked to exit
 * through its {@code SystemManager}. When the process ends, the ports are freed, a registry entry
 * it left is removed and the listener is told.
 * <p>
 * Besides the runner's own attributes the command line can use {@code %JAVAME_NOTIFY_PORT%}, a
 * free port on which the emulator learns where its Java ME runtime serves JME remoting.
 */
public class EmulatorConnection implements ProcessListener, DeviceRegistration {

    private static final Logger LOGGER = Logger.getLogger(EmulatorConnection.class);

    /** How long connect waits for a started emulator to register its device, in ms. */
    private static final long REGISTRATION_TIMEOUT = 60000;

    private final DeviceClassAdapter deviceAdapter;
    private final DeviceRegistrationManager deviceRegistrationManager;
    private final RegistryService registryService;
    private final PortPool portPool;
    private final int deviceId;
    private final String deviceName;
    private final String[] connectArgs;
    private final String skin;
    private final File workDir;
    private final DeviceConnectionManager deviceConnectionManager;
    private final EmulatorConnectionListener listener;

    private int stdoutPortNumber = PortPool.INVALID_PORT_NUMBER;
    private int stderrPortNumber = PortPool.INVALID_PORT_NUMBER;
    private int jdwpPortNumber = PortPool.INVALID_PORT_NUMBER;
    private int notifyPortNumber = PortPool.INVALID_PORT_NUMBER;
    private GenericEmulatorRunner runner;
    /**
     * Written by the process and registration callbacks and read by start's polling loop and
     * stopEmulator, which may run on other threads.
     */
    private volatile boolean terminated;
    private volatile boolean registered;

    public EmulatorConnection(DeviceClassAdapter deviceAdapter,
                              DeviceRegistrationManager deviceRegistrationManager,
                              RegistryService registryService,
                              PortPool portPool,
                              int deviceId,
                              String deviceName,
                              String[] connectArgs,
                              String skin,
                              File workDir,
                              DeviceConnectionManager deviceConnectionManager,
                              EmulatorConnectionListener listener) {
        this.deviceAdapter = deviceAdapter;
        this.deviceRegistrationManager = deviceRegistrationManager;
        this.registryService = registryService;
        this.portPool = portPool;
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.connectArgs = connectArgs;
        this.skin = skin;
        this.workDir = workDir;
        this.deviceConnectionManager = deviceConnectionManager;
        this.listener = listener;
    }

    /** Reserves the ports, starts the emulator's process and waits until it has registered the device. */
    public void start() throws DeviceNotAvailableException {
        // Four distinct ports. When a reservation fails, every port field is freed, including
        // those still at INVALID_PORT_NUMBER.
        stdoutPortNumber = reservePort();
        stderrPortNumber = reservePort();
        jdwpPortNumber = reservePort();
        notifyPortNumber = reservePort();

        // The notify port reaches the command line only as the string attribute
        // JAVAME_NOTIFY_PORT; the runner has no setter for it.
        runner = deviceAdapter.createRunner(this, "JAVAME_NOTIFY_PORT=" + notifyPortNumber);
        runner.setDeviceId(deviceId);
        runner.setDeviceName(deviceName);
        runner.setDeviceSkin(skin);
        runner.setConnectArgs(connectArgs);
        runner.setWorkdir(workDir);
        runner.setStdoutPortNumber(stdoutPortNumber);
        runner.setStderrPortNumber(stderrPortNumber);
        runner.setJdwpPortNumber(jdwpPortNumber);
        runner.setDeviceManagerRegistryID(registryService.getUniqueRegistryID());

        // Added before the process starts so that a registration made right after launch is not
        // missed.
        deviceRegistrationManager.addDeviceManagerListener(this);
        try {
            runner.start();
        } catch (IOException e) {
            // A failed start undoes the listener, the ports and the runner, so a later stop() does
            // nothing.
            deviceRegistrationManager.removeDeviceManagerListener(this);
            freePorts();
            runner = null;
            throw new DeviceNotAvailableException("Cannot start the emulator of device " + deviceId + ": "
                    + e.getMessage());
        }
        // The device is used as soon as connect returns: wait until the emulator has registered it.
        try {
            // Polls every 100 ms for up to REGISTRATION_TIMEOUT; ends early when the device
            // registers or the process ends.
            for (long end = System.currentTimeMillis() + REGISTRATION_TIMEOUT; !registered && !terminated
                    && System.currentTimeMillis() < end; Thread.sleep(100)) {
            }
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set; the registration check below still decides the
            // outcome.
            Thread.currentThread().interrupt();
        }
        // An emulator that did not register is ended by the caller, outside its map lock.
        if (!registered) {
            // Also reached when the process ended or the wait was interrupted before registration.
            throw new DeviceNotAvailableException("The emulator of device " + deviceId + " did not register");
        }
    }

    /** True while the emulator's process runs. */
    public boolean checkConnection() {
        return !terminated;
    }

    /** Asks the emulator to exit; ends its process when it cannot be asked. */
    public void stopEmulator() {
        // Nothing to do once the process has ended.
        if (terminated) {
            return;
        }
        // Only a registered emulator serves the SystemManager that can be asked to exit.
        if (registered) {
            ObjectServerConnection connection = null;
            try {
                connection = deviceConnectionManager.openDeviceConnection(deviceId);
                connection.findObject(SystemManager.class, "SystemManager").exit(0);
                // After a successful request the process is left to exit by itself and
                // processTerminated reports it.
                return;
            } catch (Exception e) {
                // Any failure to reach the emulator falls through to ending its process.
                LOGGER.debug("Cannot ask emulator " + deviceId + " to exit", e);
            } finally {
                // Closed whether or not the exit request succeeded.
                if (connection != null) {
                    connection.close();
                }
            }
        }
        stop();
    }

    /** Ends the emulator's process. */
    public void stop() {
        if (runner != null) {
            runner.stop();
        }
    }

    public void processTerminated(AbstractProcessRunner processRunner, int exitValue) {
        LOGGER.debug("Emulator of device " + deviceId + " exited with " + exitValue);
        // Set first, so checkConnection and stopEmulator see the end at once.
        terminated = true;
        deviceRegistrationManager.removeDeviceManagerListener(this);
        // Only a registered device is unregistered and has its registry entry device-<id> removed.
        if (registered) {
            registered = false;
            deviceRegistrationManager.unregisteredDevice(deviceId);
            registryService.unbind("device-" + deviceId);
        }
        freePorts();
        // Told last, once the ports are back in the pool.
        listener.connectionStopped(this);
    }

    public void registeredDevice(int id) {
        // Registrations of other devices are ignored.
        if (id == deviceId) {
            registered = true;
        }
    }

    public void unregisteredDevice(int id) {
        if (id == deviceId) {
            registered = false;
        }
    }

    public int getDeviceId() {
        return deviceId;
    }

    public int getStdoutPortNumber() {
        return stdoutPortNumber;
    }

    public int getStderrPortNumber() {
        return stderrPortNumber;
    }

    public int getJdwpPortNumber() {
        return jdwpPortNumber;
    }

    /**
     * A port of the pool that is free for TCP too (the debugger's and the notification port are
     * TCP ports); ports found busy go back to the pool.
     */
    private int reservePort() throws DeviceNotAvailableException {
        // Busy ports are held out of the pool until the search ends, so the pool cannot hand the
        // same busy port back at once.
        List<Integer> busy = new ArrayList<Integer>();
        try {
            while (true) {
                int port = portPool.reservePortNumber();
                if (port == PortPool.INVALID_PORT_NUMBER) {
                    // An exhausted pool also frees the ports this connection already holds.
                    freePorts();
                    throw new DeviceNotAvailableException("No free port left for the emulator of device " + deviceId);
                }
                try {
                    // Binding and closing checks that the port is free for TCP at this moment;
                    // nothing holds it afterwards.
                    new ServerSocket(port).close();
                    return port;
                } catch (IOException e) {
                    busy.add(port);
                }
            }
        } finally {
            // Runs on success and on failure alike.
            for (int port : busy) {
                portPool.freePortNumber(port);
            }
        }
    }

    private void freePorts() {
        portPool.freePortNumber(stdoutPortNumber);
        portPool.freePortNumber(stderrPortNumber);
        portPool.freePortNumber(jdwpPortNumber);
        portPool.freePortNumber(notifyPortNumber);
    }
}
