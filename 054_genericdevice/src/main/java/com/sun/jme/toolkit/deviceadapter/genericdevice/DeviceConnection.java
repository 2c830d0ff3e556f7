package com.sun.jme.toolkit.deviceadapter.genericdevice;

import com.sun.jme.services.productdesc.ProductInstanceId;
import com.sun.jme.toolkit.device.debugging.rmiimpl.DebuggingImpl;
import com.sun.jme.toolkit.device.outputredirect.rmiimpl.OutputRedirectionImpl;
import com.sun.jme.toolkit.deviceadapter.api.DeviceNotAvailableException;
import com.sun.jme.toolkit.devicedetection.api.DeviceIpAddress;
import com.sun.jme.toolkit.devicedetection.odt.OdtProductAddress;
import com.sun.jme.toolkit.remoting.bridge.JavameRemotingService;
import com.sun.jme.toolkit.remoting.bridge.JavameRemotingServiceListener;
import com.sun.jme.toolkit.remoting.bridge.JavameServicesBridge;
import com.sun.jme.toolkit.remoting.bridge.JavameServicesBridgeFactory;
import com.sun.jme.toolkit.remoting.bridge.JavameSocketConnector;
import com.sun.jme.toolkit.remoting.bridge.SocketConfiguration;
import com.sun.jme.toolkit.remoting.client.api.DeviceConnectionManager;
import com.sun.jme.toolkit.remoting.server.rmiimpl.ObjectServerImpl;
import com.sun.jme.toolkit.remoting.server.rmiimpl.RemotingConnectorImpl;
import com.sun.jme.toolkit.remoting.shared.rmiimpl.LoopbackSocketFactory;
import com.sun.jme.toolkit.util.net.SocketAddressProvider;

import java.net.InetAddress;

import org.apache.log4j.Logger;

/**
 * The connection to a real device: JME remoting to the tooling agent at the device's product
 * address, the desktop bridges of its services published in an object server of its own, and that
 * object server published as {@code device-<id>} in the device manager's registry, with the
 * device's debugging and output ports. When the device goes away, the connection cleans up and
 * tells its listener.
 */
public class DeviceConnection implements JavameRemotingServiceListener {

    private static final Logger LOGGER = Logger.getLogger(DeviceConnection.class);

    private final int deviceId;
    private final ProductInstanceId productId;
    private final OdtProductAddress productAddress;
    private final ProductParams productParams;

    private JavameServicesBridgeFactory javameServicesBridgeFactory;
    private DeviceConnectionManager deviceConnectionManager;
    private SocketAddressProvider rmiRegistryAddress;
    private SocketConfiguration socketConfiguration;
    private DeviceConnectionListener listener;

    private JavameRemotingService remotingService;
    private JavameServicesBridge servicesBridge;
    private RemotingConnectorImpl remotingConnector;
    private boolean stopped;

    /**
     * start needs the factory and settings set below. The listener may stay null.
     */
    public DeviceConnection(int deviceId, ProductInstanceId productId, OdtProductAddress productAddress,
                            ProductParams productParams) {
        this.deviceId = deviceId;
        this.productId = productId;
        this.productAddress = productAddress;
        this.productParams = productParams;
    }

    public void setJavameServicesBridgeFactory(JavameServicesBridgeFactory javameServicesBridgeFactory) {
        this.javameServicesBridgeFactory = javameServicesBridgeFactory;
    }

    public void setDeviceConnectionManager(DeviceConnectionManager deviceConnectionManager) {
        this.deviceConnectionManager = deviceConnectionManager;
    }

    public void setRmiRegistryAddress(SocketAddressProvider rmiRegistryAddress) {
        this.rmiRegistryAddress = rmiRegistryAddress;
    }

    public void setSocketConfiguration(SocketConfiguration socketConfiguration) {
        this.socketConfiguration = socketConfiguration;
    }

    public void setListener(DeviceConnectionListener listener) {
        this.listener = listener;
    }

    /** Connects to the device and publishes its services; nothing stays open when this fails. */
    public void start() throws DeviceNotAvailableException {
        try {
            // The cast needs an IP device address. Any other kind fails here, and start reports
            // the device as not available.
            final InetAddress deviceHost = InetAddress.getByName(
                    ((DeviceIpAddress) productAddress.getDeviceAddress()).getDeviceAddress());
            JavameSocketConnector connector = new JavameSocketConnector();
            // The initializer sets the provider's host and port fields. deviceHost is final so the
            // anonymous class can capture it.
            connector.setJavameSocketAddressProvider(new SocketAddressProvider() {
                {
                    host = deviceHost;
                    port = productAddress.getPort();
                }
            });
            JavameRemotingService service = new JavameRemotingService(this);
            service.setJavameSocketConnector(connector);
            service.setSocketConfiguration(socketConfiguration);
            service.start();
            // Kept only after start has returned. From here on, a failure has cleanup stop the
            // service.
            remotingService = service;
            // Checked after the assignment, so a version mismatch still stops the open service.
            remotingService.versionCheck();

            ObjectServerImpl objectServer = new ObjectServerImpl();
            objectServer.setName("device-" + deviceId);
            DebuggingImpl debugging = new DebuggingImpl();
            OutputRedirectionImpl outputRedirection = new OutputRedirectionImpl();
            outputRedirection.setStdoutPortNumber(getStdoutPortNumber());
            outputRedirection.setStderrPortNumber(getStderrPortNumber());
            objectServer.registerObject(outputRedirection, "OutputRedirection");
            JavameServicesBridge bridge = javameServicesBridgeFactory.createInstance(objectServer, remotingService);
            bridge.start();
            // Kept only after the bridge has started, so cleanup stops only a started bridge.
            servicesBridge = bridge;
            // Only a positive port is connected. Debugging is registered either way, with the
            // product's port as it is.
            if (productParams.getProductJdwpPort() > 0) {
                connectDebugger(deviceHost, productParams.getProductJdwpPort());
            }
            debugging.setJdwpPortNumber(getJdwpPortNumber());
            objectServer.registerObject(debugging, "Debugging");

            LoopbackSocketFactory socketFactory = new LoopbackSocketFactory();
            remotingConnector = new RemotingConnectorImpl();
            remotingConnector.setRmiRegistryAddress(rmiRegistryAddress);
            remotingConnector.setObjectServerImpl(objectServer);
            remotingConnector.setServerSocketFactory(socketFactory);
            remotingConnector.setClientSocketFactory(socketFactory);
            // Started last, so device-<id> is published only after every object is registered.
            remotingConnector.start();
        } catch (Exception e) {
            LOGGER.debug("Cannot connect to device " + deviceId, e);
            // stop rather than cleanup, so the listener hears of a failed start too, and any later
            // stop does nothing.
            stop();
            // Only the cause's message is kept here; the full trace goes to the debug log.
            throw new DeviceNotAvailableException("Cannot connect to device " + deviceId + " at "
                    + productAddress.getDeviceAddress() + ":" + productAddress.getPort() + ": " + e.getMessage());
        }
    }

    /** Closes the connection; the listener is told once. */
    public void stop() {
        // Only the flag is taken under the lock. cleanup and the listener run outside it, and only
        // on the first call, so serviceStopped is not blocked by a running cleanup.
        synchronized (this) {
            if (stopped) {
                return;
            }
            stopped = true;
        }
        cleanup();
        if (listener != null) {
            listener.connectionStopped(this);
        }
    }

    /** True while the JME remoting connection to the device is open. */
    public synchronized boolean checkConnection() {
        // Also true after the device closed the connection, because serviceStopped calls stop.
        return !stopped;
    }

    /** The JME remoting connection has closed (on this thread, which must not wait for itself). */
    public void serviceStopped(JavameRemotingService service) {
        synchronized (this) {
            // Cleared only if it is the current service, so cleanup does not stop the service that
            // is already closing on this thread.
            if (remotingService == service) {
                remotingService = null;
            }
        }
        stop();
    }

    public int getDeviceId() {
        return deviceId;
    }

    public ProductInstanceId getProductId() {
        return productId;
    }

    public OdtProductAddress getProductAddress() {
        return productAddress;
    }

    public int getStdoutPortNumber() {
        return productParams.getProductStdoutPort();
    }

    public int getStderrPortNumber() {
        return productParams.getProductStderrPort();
    }

    /** The device's JDWP port, which a debugger reaches as it is. */
    public int getJdwpPortNumber() {
        // May be 0 or less; start then skips connectDebugger.
        return productParams.getProductJdwpPort();
    }

    /**
     * Makes the device's debug port at host reachable by a debugger; a device that speaks JDWP
     * needs nothing for it.
     */
    protected void connectDebugger(InetAddress host, int kdwpPort) throws Exception {
    }

    /**
     * Stops in the reverse of start order: unpublish, then the bridge, then remoting. Parts a
     * failed start never set are null and are skipped.
     */
    protected void cleanup() {
        if (remotingConnector != null) {
            try {
                remotingConnector.stop();
            } catch (Exception e) {
                LOGGER.debug("Cannot unpublish device " + deviceId, e);
            }
            remotingConnector = null;
        }
        if (servicesBridge != null) {
            servicesBridge.stop();
            servicesBridge = null;
        }
        JavameRemotingService service;
        // Taken and cleared under the lock, because serviceStopped may clear it at the same time,
        // so the service is stopped here at most once.
        synchronized (this) {
            service = remotingService;
            remotingService = null;
        }
        if (service != null) {
            service.stop();
        }
    }
}
