package com.sun.jme.toolkit.ueiproxy;

import com.sun.jme.toolkit.device.connection.api.Connection;
import com.sun.jme.toolkit.device.debugging.api.Debugging;
import com.sun.jme.toolkit.device.outputredirect.api.OutputRedirection;
import com.sun.jme.toolkit.device.vm.trace.api.VMTraceListener;
import com.sun.jme.toolkit.device.vm.trace.api.VMTraceNotifier;
import com.sun.jme.toolkit.netmon.NetmonAttachListener;
import com.sun.jme.toolkit.netmon.channel.ChannelProxyApi;
import com.sun.jme.toolkit.remoting.client.api.ObjectServerConnection;
import com.sun.jme.toolkit.remoting.client.api.ObjectServerConnectionListener;

import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;

/**
 * Controls a device.
 */
public final class DeviceController implements
        ObjectServerConnectionListener, VMTraceListener, NetmonAttachListener {

    /**
     * The ID under which the Channel Proxy Manager is
     * registered for each device.
     */
    private static final String NETMON_CHANNEL_PROXY_ID = "Profiler";

    /**
     * The ID under which the VM Trace Bridge is
     * registered for each device.
     */
    private static final String VM_TRACE_BRIDGE_ID = "Profiler";

    /** Logger. */
    private static final Logger LOGGER = Logger
            .getLogger(DeviceController.class);

    /** ID of the device controlled by this device controller. */
    private final int deviceId;

    /** Object server connection to the device. */
    private final ObjectServerConnection devObjServerConnection;

    /** Stdout output of the device. */
    private final DeviceOutput stdoutDeviceOutput;

    /** Stderr output of the device. */
    private final DeviceOutput stderrDeviceOutput;

    /** Listeners of this controller. */
    private final Set<DeviceControllerListener> listeners;

    /** Show output counter. */
    private int showOutputCounter;

    /** Flag indicating whether the device is disconnected. */
    private boolean deviceDisconnected;

    /** Flag indicating whether this controller has been stopped. */
    private boolean stopped;
    
    /** Flag indicating that netmon is attached to the device. */
    private AtomicBoolean netmonAttached = new AtomicBoolean(false);

    /**
     * Constructor.
     * 
     * @param deviceId
     *                ID of the device controlled by this device controller
     * @param devObjServerConnection
     *                object server connection to the device.
     */
    protected DeviceController(final int deviceId,
            final ObjectServerConnection devObjServerConnection) {
        // Construction never throws on missing device services. Each lookup or registration
        // failure is only logged, so a controller may come up without output redirection, VM
        // tracing or net monitor tracking.
        listeners = new HashSet<DeviceControllerListener>();
        this.deviceId = deviceId;
        this.devObjServerConnection = devObjServerConnection;

        // Temporaries let the final output fields be assigned exactly once after the try block. If
        // anything throws, both stay null and showDeviceOutput later reports them as missing.
        DeviceOutput tmpStdoutDeviceOutput = null;
        DeviceOutput tmpStderrDeviceOutput = null;
        try {
            final OutputRedirection outputRedirection = getObjectFromDevice(
                    OutputRedirection.class, "OutputRedirection");
            if (outputRedirection != null) {
                tmpStdoutDeviceOutput = constructDeviceOutput(
                        outputRedirection.getStdoutPortNumber(), System.out);
                tmpStderrDeviceOutput = constructDeviceOutput(
                        outputRedirection.getStderrPortNumber(), System.err);
            } else {
                LOGGER.info("Stdin and stdout forwarding is not supported for "
                        + "device" + deviceId);
            }
        } catch (Exception e) {
            LOGGER.error("Failed to redirect output from device " + deviceId, e);
        }
        stdoutDeviceOutput = tmpStdoutDeviceOutput;
        stderrDeviceOutput = tmpStderrDeviceOutput;

        // Register own object-server connection listener.
        devObjServerConnection.addConnectionListener(this);

        // Register VM trace listener.
        try {
            // The notifier is enabled before the callback is registered, and a null notifier skips
            // both steps.
            final VMTraceNotifier vmTraceNotifier = getObjectFromDevice(
                    VMTraceNotifier.class, VM_TRACE_BRIDGE_ID);
            if (vmTraceNotifier != null) {
                vmTraceNotifier.setEnabled(true);
                registerCallback(VM_TRACE_BRIDGE_ID, VMTraceListener.class,
                        this, "addVMTraceListener", "removeVMTraceListener");
            }
        } catch (DeviceControllerException e) {
            LOGGER.error("Failed to register VM trace listener" + deviceId, e);
        }
        
        // Register net monitor attach listener
        try {
            final ChannelProxyApi channelProxyApi =
                    getObjectFromDevice(ChannelProxyApi.class,
                            NETMON_CHANNEL_PROXY_ID);
            // Seeding the flag covers a monitor that attached before this controller existed,
            // because attached() only reports attaches delivered through the registered callback.
            if (channelProxyApi != null) {
                // First, check if it's already initialized.
                netmonAttached.set(channelProxyApi.hasAttachedNetMonitors());
                // And then register asynchronous listener
                registerCallback(NETMON_CHANNEL_PROXY_ID,
                        NetmonAttachListener.class, this,
                        "addNetMonitorAttachListener", 
                        "removeNetMonitorAttachListener");
            }
        } catch (DeviceControllerException e) {
            LOGGER.error("Failed to obtain network monitor channel proxy"
                                + deviceId, e);
        }

    }

    /**
     * Stops controlling the device.
     */
    public void stop() {
        // unregister net monitor listener
        unregisterCallback(NETMON_CHANNEL_PROXY_ID, this);

        // unregister VM Trace listener
        unregisterCallback(VM_TRACE_BRIDGE_ID, this);

        // Callbacks are unregistered on every call, and unregisterCallback never throws. The
        // stopped flag makes the rest run once, so listeners get controllerStopped at most once.
        // They are called outside the lock with a snapshot, because
        // DeviceControllerManager.controllerStopped removes the controller from its own map in
        // response.
        DeviceControllerListener[] currentListeners = null;
        synchronized (this) {
            if (!stopped) {
                devObjServerConnection.removeConnectionListener(this);
                
                // Fetch the listeners for notification.
                currentListeners = getCurrentListeners();
                stopped = true;
            }
        }
        // Notify the listeners about the controller being stopped.
        if (currentListeners != null) {
            for (final DeviceControllerListener listener : currentListeners) {
                listener.controllerStopped(this);
            }
        }

        // A nonzero counter here means showDeviceOutput and hideDeviceOutput calls were not
        // paired. This is only reported, and the outputs are not disconnected.
        if (LOGGER.isDebugEnabled()) {
            synchronized (this) {
                if (showOutputCounter != 0) {
                    LOGGER.debug("Show output counter din't reach 0 for device "
                            + deviceId
                            + " (showOutputCounter = "
                            + showOutputCounter
                            + ")");
                }
            }
        }
    }
    
    /**
     * Called when a net monitor is attach to the device.
     */
    @Override
    public void attached() {
        // Setting and notifying under the same monitor the waiters use means a waiter cannot check
        // the flag, miss the notify and then wait forever. notifyAll outside that monitor would
        // throw IllegalMonitorStateException.
        synchronized (netmonAttached) {
            netmonAttached.set(true);
            netmonAttached.notifyAll();
        }
    }

    /**
     * Waits for net monitor to attach.
     */
    public void waitForNetMonitorAttached() {
        synchronized (netmonAttached) {
            // The loop re-checks after spurious wakeups. Interrupts are swallowed and the
            // interrupt status is cleared, so this returns only once a monitor has attached. Once
            // the flag is true it returns at once.
            while (!netmonAttached.get()) {
                try {
                    netmonAttached.wait();
                } catch (InterruptedException e) {
                    // Ignore
                }
            }
        }
    }
    
    /**
     * Called when a VM trace has been recieved.
     * The output trace is printed on the standard output.
     * 
     * @param trace textual representation of VM trace
     */
    public void handleVMTrace(String trace) {
        System.out.println(trace);
    }

    /**
     * Returns the ID of the device controlled by this controller.
     * 
     * @return the ID of the device controlled by this controller
     */
    public int getDeviceId() {
        return deviceId;
    }

    /**
     * A null lookup result fails inside the try as a NullPointerException and is rethrown wrapped,
     * like any other failure.
     */
    public InetAddress getDeviceHostAddress() throws DeviceControllerException {
        final Connection connection = getObjectFromDevice(Connection.class,
                "Connection");
        try {
            return connection.getDeviceHostAddress();
        } catch (Exception e) {
            throw new DeviceControllerException(deviceId,
                    "Failed to get device host address for device %DEVICE_ID%!", e);
        }
    }

    /**
     * As with the host address, a null lookup result surfaces as a wrapped NullPointerException.
     */
    public int getJdwpPortNumber() throws DeviceControllerException {
        final Debugging debugging = getObjectFromDevice(Debugging.class,
                "Debugging");
        try {
            return debugging.getJdwpPortNumber();
        } catch (Exception e) {
            throw new DeviceControllerException(deviceId,
                    "Failed to get device JDWP port number for device %DEVICE_ID%!", e);
        }
    }

    /**
     * Returns the device disconnected flag.
     * 
     * @return the device disconnected flag
     */
    public synchronized boolean isDeviceDisconnected() {
        return deviceDisconnected;
    }

    /**
     * Returns the stopped flag.
     * 
     * @return the stopped flag
     */
    public synchronized boolean isStopped() {
        return stopped;
    }

    /**
     * Adds a device controller listener.
     * 
     * @param listener
     *                device controller listener
     */
    public synchronized void addListener(final DeviceControllerListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes a device controller listener.
     * 
     * @param listener
     *                device controller listener
     */
    public synchronized void removeListener(
            final DeviceControllerListener listener) {
        listeners.remove(listener);
    }

    /**
     * Redirects the output from the device.
     */
    public synchronized void showDeviceOutput() {
        // Reference counted: only the first show connects both streams, and only the hide that
        // brings the count back to 0 disconnects them. Calls must be paired.
        if (showOutputCounter == 0) {
            showDeviceOutput(stdoutDeviceOutput, "stdout");
            showDeviceOutput(stderrDeviceOutput, "stderr");
        }
        ++showOutputCounter;
    }

    /**
     * Stops redirecting the output from the device.
     */
    public synchronized void hideDeviceOutput() {
        --showOutputCounter;
        if (showOutputCounter == 0) {
            hideDeviceOutput(stdoutDeviceOutput, "stdout");
            hideDeviceOutput(stderrDeviceOutput, "stderr");
        }
    }

    /**
     * The result may be null, which callers such as the constructor check for. Any failure is
     * wrapped, with %DEVICE_ID% filled in by DeviceControllerException.
     */
    public <T> T getObjectFromDevice(final Class<T> type, final String objectId)
            throws DeviceControllerException {
        try {
            final T object = devObjServerConnection.findObject(type, objectId);
            LOGGER.debug("Got reference to \"" + objectId + "\" from device "
                    + deviceId);
            return object;
        } catch (Exception e) {
            throw new DeviceControllerException(deviceId,
                    "Can't get reference to \"" + objectId + "\" from"
                            + " device %DEVICE_ID%!", e);
        }
    }

    public <ListenerType> void registerCallback(final String objectId,
            final Class<ListenerType> listenerIntf,
            final ListenerType listener, final String addListenerMethod,
            final String removeListenerMethod) throws DeviceControllerException {
        try {
            devObjServerConnection.registerCallback(objectId, listenerIntf,
                    listener, addListenerMethod, removeListenerMethod);
        } catch (Exception e) {
            throw new DeviceControllerException(deviceId,
                    "Failed to register \"" + objectId + "\" listener"
                            + " of device %DEVICE_ID%!", e);
        }
    }

    /**
     * Failures are only logged at debug level, so stop() still completes when the connection to
     * the device is already gone.
     */
    public void unregisterCallback(final String objectId, final Object listener) {
        try {
            devObjServerConnection.unregisterCallback(objectId, listener);
        } catch (Exception e) {
            LOGGER.debug("Exception while unregistering \"" + objectId
                            + "\" listener of device " + deviceId + "!",
                            e);
        }
    }

    /**
     * Nothing to undo, since no connection was established.
     */
    public void openFailed() {
        // No action required.
    }

    /**
     * Losing the object server connection is handled like a device disconnection, which also stops
     * this controller.
     */
    public void connectionLost() {
        notifyDeviceDisconnected();
    }

    /**
     * Notifies the registered listeners about the disconnected device
     * and stops this controller.
     */
    void notifyDeviceDisconnected() {
        // Listeners get deviceDisconnected only once, before the controllerStopped that stop()
        // sends. stop() is called on every invocation, but it guards itself.
        DeviceControllerListener[] currentListeners = null;
        synchronized (this) {
            // Notify only once.
            if (!deviceDisconnected) {
                // Fetch the listeners for notification.
                currentListeners = getCurrentListeners();
                deviceDisconnected = true;
            }
        }
        // Notify the listeners about the device disconnection.
        if (currentListeners != null) {
            for (final DeviceControllerListener listener : currentListeners) {
                listener.deviceDisconnected(this);
            }
        }
        
        stop();
    }

    /**
     * Redirects the output of the specified device socket.
     * 
     * @param deviceOutput
     *                device output
     * @param outputName stream name
     */
    private void showDeviceOutput(final DeviceOutput deviceOutput,
            String outputName) {
        // A null output means the device had no port for this stream or offered no output
        // redirection.
        if (deviceOutput == null) {
            System.err.println("No " + outputName + " output for device " + deviceId
                    + "!");
            return;
        }

        // A connect failure is reported rather than thrown, so the other stream is still tried and
        // the show counter still increments.
        try {
            deviceOutput.connect();
            LOGGER.debug("Showing " + outputName + " output of device " + deviceId);
        } catch (final IOException e) {
            final String errMsg = "Failed to connect to " +
                outputName + " output of device " + deviceId + "!";
            System.err.println(errMsg);
            if (e.getMessage() != null) {
                System.err.println("Reason:\n" + e.getMessage());
            }
            LOGGER.error(errMsg, e);
        }
    }

    /**
     * Stops redirecting the output of the specified device socket.
     * 
     * @param deviceOutput
     *                device output
     * @param outputName stream name            
     */
    private void hideDeviceOutput(final DeviceOutput deviceOutput, String outputName) {
        if (deviceOutput != null) {
            deviceOutput.disconnect();
            LOGGER.debug("Output " + outputName + " of device " + deviceId + " hidden");
        }
    }

    /**
     * Fetches current listeners for asynchronous notification.
     * 
     * @return list of listeners
     */
    private DeviceControllerListener[] getCurrentListeners() {
        // The caller must hold this object's lock. The copy lets listeners add or remove
        // themselves during notification without disturbing the set.
        final DeviceControllerListener[] currentListeners = new DeviceControllerListener[listeners
                .size()];
        return listeners.toArray(currentListeners);
    }

    /**
     * Constructs a device output instance.
     * 
     * @param portNumber
     *                port number specified on the command line
     * @param out
     *                output stream
     * @return constructed device output instance
     */
    private static DeviceOutput constructDeviceOutput(final int portNumber,
            final PrintStream out) {
        // A port number of -1 means the stream is not forwarded, so there is no DeviceOutput.
        return (portNumber == -1)? null:
               new DeviceOutput(portNumber, out);
    }
}
