package com.sun.jme.toolkit.deviceadapter.genericdevice;

import com.sun.jme.services.productdesc.ProductDescriptor;
import com.sun.jme.services.productdesc.ProductInstanceId;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceManager;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceState;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceStateManager;
import com.sun.jme.toolkit.deviceRegistry.api.RegistrationData;
import com.sun.jme.toolkit.deviceadapter.api.DeviceNotAvailableException;
import com.sun.jme.toolkit.deviceadapter.api.DeviceProperties;
import com.sun.jme.toolkit.devicedetection.api.DeviceIpAddress;
import com.sun.jme.toolkit.devicedetection.odt.OdtDetectionResult;
import com.sun.jme.toolkit.devicedetection.odt.OdtDetectorClient;
import com.sun.jme.toolkit.devicedetection.odt.OdtDeviceDetector;
import com.sun.jme.toolkit.devicedetection.odt.OdtProductAddress;
import com.sun.jme.toolkit.remoting.bridge.JavameServicesBridgeFactory;
import com.sun.jme.toolkit.remoting.bridge.SocketConfiguration;
import com.sun.jme.toolkit.remoting.client.api.DeviceConnectionManager;
import com.sun.jme.toolkit.util.io.FileUtils;
import com.sun.jme.toolkit.util.net.SocketAddressProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Generic device adapter for devices that use ODT for device detection.
 *
 */
public class GenericOdtDeviceAdapter
    implements GenericOdtDeviceAdapterMBean, DeviceConnectionListener, OdtDetectorClient {

    /** Class logger. */
    private final static Logger LOGGER = Logger.getLogger(GenericOdtDeviceAdapter.class);

    /** Maps a device ID to the existing connection to this device. */
    private final Map<Integer,DeviceConnection> connectedDevices =
        new HashMap<Integer,DeviceConnection>();

    /** Maps a product descriptor to the device adapter configuration for the product. */
    private final Map<ProductDescriptor,ProductParams> productsParams =
        new HashMap<ProductDescriptor,ProductParams>();

    /** Maps a product UUID to the corresponding device ID. */
    private final Map<ProductInstanceId,Integer> productIdToDeviceId =
        new HashMap<ProductInstanceId,Integer>();

    /** Used to synchronize operations that use product ID <-> Device ID mapping. */
    private final Object deviceDetectionLock = new Object();

    /** Device manager. */
    private DeviceManager deviceManager;

    /** Device state manager. */
    private DeviceStateManager deviceStateManager;

    /** Device connection manager. */
    private DeviceConnectionManager deviceConnectionManager;

    /** Used to detect devices and their addresses. */
    private OdtDeviceDetector odtDeviceDetector;

    /** Adapter name. */
    private String adapterName;

    /** Flag that indicates if the adapter has been stopped. */
    private boolean stopped;

    /** Factory used to create bridges for MEAPI. */
    private JavameServicesBridgeFactory jmeServicesBridgeFactory;

    /** Remoting port number. */
    private int remotingPortNumber;

    /** Flag that indicates if verification of remotely accessible devices is disabled. */
    private boolean disableVerification;

    /** Maximum time to wait for connection to a remote device to be established during verification. */
    private int verificationConnectTimeout;

    /** Socket configuration. */
    private SocketConfiguration socketConfiguration;

    /** RMI Registry address provider. */
    private SocketAddressProvider rmiRegistryAddress;

    /**
     * Initializes the address provider for the RMI registry that is
     * passed to the device connections.
     *
     * @param rmiRegistryAddress the RMI registry address provider.
     */
    public void setRmiRegistryAddress(final SocketAddressProvider rmiRegistryAddress) {
	this.rmiRegistryAddress = rmiRegistryAddress;
    }

    /**
     * Sets the remoting port number for the adapter.
     *
     * @param remotingPortNumber the port number.
     */
    final public void setRemotingPortNumber(final int remotingPortNumber) {
        this.remotingPortNumber = remotingPortNumber;
    }

    /**
     * Initializes the device manager to be used by the device adapter.
     *
     * @param deviceManager the device manager.
     */
    final public void setDeviceManager(final DeviceManager deviceManager) {
        this.deviceManager = deviceManager;
    }

    /**
     * Initializes the device state manager to be used by the device adapter.
     *
     * @param deviceStateManager device state manager.
     */
    final public void setDeviceStateManager(final DeviceStateManager deviceStateManager) {
        this.deviceStateManager = deviceStateManager;
    }

    /**
     * Initializes the device connection manager to be used by the device adapter.
     *
     * @param deviceConnectionManager the device connection manager.
     */
    public void setDeviceConnectionManager(final DeviceConnectionManager deviceConnectionManager) {
        this.deviceConnectionManager = deviceConnectionManager;
    }

    /**
     * Initializes the ODT device detector to be used by the device adapter.
     *
     * @param odtDeviceDetector the ODT device detector.
     */
    public void setOdtDeviceDetector(final OdtDeviceDetector odtDeviceDetector) {
        this.odtDeviceDetector = odtDeviceDetector;
    }

    /**
     * Sets the factory used to create bridges for the MEAPI interface.
     *
     * @param jmeServicesBridgeFactory the factory.
     */
    final public void setJmeServicesBridgeFactory(
                                         final JavameServicesBridgeFactory jmeServicesBridgeFactory) {
        this.jmeServicesBridgeFactory = jmeServicesBridgeFactory;
    }

    /**
     * Adds configuration for a remotely accessible product.
     *
     * @param productParams the adapter configuration for the product.
     */
    final public void addProductParams(final ProductParams productParams) {
        this.productsParams.put(productParams.getProductDescriptor(), productParams);
    }

    /**
     * Get the name of the adapter.
     *
     * @return the name of the adapter.
     */
    final public String getName() {
        return this.adapterName;
    }

    /**
     * Set the name of the adapter.
     *
     * @param name the name of the adapter.
     */
    final public void setName(final String name) {
        this.adapterName = name;
    }

    /**
     * Sets the flag that indicates if verification of remotely accessible devices is disabled.
     *
     * @param disableVerification flag that indicates if verification of remotely accessible
     * devices is disabled.
     */
    public final void setDisableVerification(final boolean disableVerification) {
        this.disableVerification = disableVerification;
    }

    /**
     * Sets the maximum time to wait for the connection to remote device
     * to be established.
     * 
     * @param verificationConnectTimeout the maximum time to wait for
     * the connection to remote device to be established.
     */
    public final void setVerificationConnectTimeout(final int verificationConnectTimeout) {
        this.verificationConnectTimeout = verificationConnectTimeout;
    }

    /**
     * Sets the socket configuration.
     *
     * @param socketConfiguration socket configuration to be set.
     */
    public final void setSocketConfiguration(final SocketConfiguration socketConfiguration) {
        this.socketConfiguration = socketConfiguration;
    }

    /**
     * Starts the adapter.
     */
    public void start() {
        //
        // Add initial devices to product ID->device ID mapping
        // but mark them as UNAVAILABLE.
        //
        for (int deviceId : this.deviceManager.getDeviceIds(adapterName)) {
            // Registered devices that carry no PRODUCT_UUID stay out of the product-to-device
            // mapping, so a later detection can never reuse them and would allocate a fresh device
            // instead.
            final ProductInstanceId productInstId = this.getProductInstanceId(deviceId);
            if (productInstId != null) {
                this.productIdToDeviceId.put(productInstId, deviceId);
            }
            // Every device owned by this adapter starts as UNAVAILABLE; only a detection, either
            // the replay below or a later callback, can promote it to AVAILABLE.
            this.deviceStateManager.setDeviceState(deviceId, DeviceState.UNAVAILABLE);
        }
        //
        // Adjust SDK boot class path for each product.
        //
        for (ProductParams productParams : this.productsParams.values()) {
            final DeviceProperties deviceProperties = productParams.getDeviceProperties();
            // The configured boot class path holds bare file names; they are replaced once at
            // start by absolute paths of matching API files, so calling start twice would match
            // against already absolute paths and produce an empty list.
            deviceProperties.setBootClassPathAsArray(
                createBootClassPath(deviceProperties.getBootClassPath()));
        }
        //
        // Synchronize with product detection code to make sure that
        // we get notified of the all products that will be detected
        // and no products that are already detected will be notified again.
        //
        synchronized (this.deviceDetectionLock) {
            //
            // Register for detection events.
            //
            this.odtDeviceDetector.addOdtDetectorClient(this);
            //
            // Get currently detected products and update their devices availability.
            //
            for (ProductInstanceId productInstId : this.odtDeviceDetector.getDetectedProducts()) {
                // The detector can forget a product between getDetectedProducts and this lookup,
                // so a null result is skipped rather than treated as an error.
                final OdtDetectionResult detectionResult =
                    this.odtDeviceDetector.getDetectionResult(productInstId);
                if (detectionResult == null) {
                    continue;
                }
                // Calling the unsynchronized implementation is required here because the detection
                // lock is already held; productDetected would take it again, which is legal for
                // Java monitors but needless.
                this.productDetectedImpl(detectionResult.getProductInstanceId(),
                    detectionResult.getProductDescriptor());
            }
        }
    }

    /**
     * Stops the adapter.
     */
    public void stop() {
        // Detection events are cut off first so no new device becomes AVAILABLE while connections
        // are being torn down.
        this.odtDeviceDetector.removeOdtDetectorClient(this);
        // The flag is written under the instance monitor so that connect, which is synchronized,
        // sees it and rejects new connections.
        synchronized(this) {
            this.stopped = true;
        }
        final DeviceConnection[] currentConnections;
        synchronized (this.connectedDevices) {
            // The snapshot is taken under the map lock, but stop is called outside it, because
            // stopping calls back into connectionStopped, which takes the same lock and removes
            // the entry.
            currentConnections = this.getCurrentConnections();
        }
        for (DeviceConnection conn : currentConnections) {
            conn.stop();
        }
        if(LOGGER.isDebugEnabled()) {
            final int devicesCnt;
            synchronized (this.connectedDevices) {
                devicesCnt = this.connectedDevices.size();
            }
            LOGGER.debug(devicesCnt + " device connections" + " remained open.");
        }
    }

    /**
     * Connects to the specified remote device.
     *
     * @param deviceId a unique deviceId of the device to which the connection is
     * to be made.
     * @param envParams environment parameters; not used by this adapter.
     * @throws DeviceNotAvailableException if the specified device is not available
     * for any reason and connection cannot be made.
     */
    final public synchronized void connect(final int deviceId, final String[] envParams)
        throws DeviceNotAvailableException {
        //
        // Check if the adapter has been stopped.
        //
        if (stopped) {
            throw new DeviceNotAvailableException("Device adapter has been stopped!");
        }
        //
        // Verify that the connection to the requested device either does not
        // yet exist or is not operational.
        //
        DeviceConnection currentConnection;
        synchronized(this.connectedDevices) {
            currentConnection = this.connectedDevices.get(deviceId);
            if (currentConnection != null) {
                // A live connection makes connect a no-op; a dead one falls through, is stopped
                // outside the map lock and is then replaced.
                if (currentConnection.checkConnection()) {
                    if(LOGGER.isDebugEnabled()) {
                        LOGGER.debug("Device " + deviceId + " is alive and the connection to it is up.");
                    }
                    return;
                }
            }
        }
        if (currentConnection != null) {
            if(LOGGER.isDebugEnabled()) {
                LOGGER.debug("Connection to device " + deviceId + " has been lost.");
            }
            // Stopping the lost connection triggers connectionStopped, which removes it from the
            // map and resets the device state before a new connection is put in its place.
            currentConnection.stop();
        }
        //
        // Locate the device registration data.
        //
        final RegistrationData registrationData = 
	    this.deviceManager.getDeviceRegistration(deviceId);
        if (registrationData == null) {
            throw new DeviceNotAvailableException("Device " + deviceId + " not registered!");
        }
        // 
        // Get product descriptor and product instance Id from registration
        // data and lookup product configuration parameters.
        //
        final ProductInstanceId productInstId = getProductInstanceId(registrationData);
        final ProductDescriptor productDescr = getProductDescriptor(registrationData);
        // A device whose stored descriptor has no configured ProductParams cannot be connected,
        // even if the device manager still has it registered.
        final ProductParams productParams = this.productsParams.get(productDescr);
        if (productParams == null) {
            throw new DeviceNotAvailableException("Registration for device " +
                deviceId + " is invalid!");
        }
        //
        // Use address of the detected device if it's available.
        // Otherwise use address that has been saved in the
        // registration data.
        //
        OdtProductAddress prevAddr = getProductAddress(registrationData);
        OdtDetectionResult detectionResult = null;
        if (productInstId != null) {
            detectionResult = this.odtDeviceDetector.getDetectionResult(productInstId);
        }
        // A fresh detection result takes precedence over the stored address, since the device may
        // have moved since it was last saved.
        final OdtProductAddress productAddress = 
	    detectionResult != null ? detectionResult.getProductAddress() : prevAddr; 
        if (productAddress == null) {
            throw new DeviceNotAvailableException("Device " + deviceId +
                " was not detected as connected and no address has been stored" +
                " for it previously!");
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Using " + ((detectionResult != null) ? "detected" : "stored") +
                " address for device " + deviceId + ": " + "address = " +
                productAddress.getDeviceAddress() + ", port = " + productAddress.getPort());
        }
        //
        // Try to establish connection to the device and upon success
        // add the new connection to the collection of connected
        // devices.
        //
        DeviceConnection connection;
        try {
            //
            // Verify connected device if required.
            //
            if (!this.disableVerification) {
                // Verification runs a new detection against the chosen address and rejects it if
                // another product instance or descriptor answers there, which guards against a
                // stale stored address now used by another device.
                this.verifyConnectedDevice(productAddress, productInstId, productDescr);
            }
            //
            // Create device connection object, config it, start it
            // and then add it to the collection of currently connected
            // devices.
            //
            connection = 
		this.createDeviceConnection(deviceId, productInstId, productAddress,
					    productParams);
            this.configureDeviceConnection(connection);
            synchronized(this.connectedDevices) {
                // Start, map insertion and the CONNECTED state change happen under one lock so
                // setUnconnectedDeviceState cannot overwrite CONNECTED with AVAILABLE or
                // UNAVAILABLE in between.
                connection.start();
                this.connectedDevices.put(deviceId, connection);
                this.deviceStateManager.setDeviceState(deviceId, DeviceState.CONNECTED);
            }
        } catch(DeviceNotAvailableException dnae) {
            //
            // There was an exception during connection setup so
            // invalidate the product address in the detector and forward
            // the exception to the caller of the method.
            //
	    this.odtDeviceDetector.invalidate(productAddress);
            throw dnae;
        }
        //
        // Stored and used addresses do not match
        // so we must instruct the device manager to update it.
        //
        if (!productAddress.equals(prevAddr)) {
            LOGGER.debug("Updating stored address for device " + deviceId + ": " +
                "address = " + productAddress.getDeviceAddress() + ", port = " +
                productAddress.getPort());
            setProductAddress(registrationData, productAddress);
            // The registration is updated only after a successful connection, so an address that
            // failed verification is never persisted.
            this.deviceManager.updateDeviceRegistration(deviceId, registrationData);
        }
        if(LOGGER.isDebugEnabled()) {
            LOGGER.debug("Connection to device " + deviceId + " established: " +
                "stdout port = " + connection.getStdoutPortNumber() +
                ", stderr port = " + connection.getStderrPortNumber() +
                ", jdwp port = " + connection.getJdwpPortNumber() + ".");
        }
    }

    /**
     * Gets called by the device connection when it is stopped.
     *
     * @param connection the connection that is being stopped.
     */
    public void connectionStopped(final DeviceConnection connection) {
        final int deviceId = connection.getDeviceId();
        synchronized(this.connectedDevices) {
            //
            // Check that the connection being stopped is still the 
            // active connection to the device.
            //
            DeviceConnection currentConnection = this.connectedDevices.get(deviceId);
            // A connection replaced by a newer one for the same device may report its stop late;
            // ignoring it keeps the newer connection and its CONNECTED state intact.
            if (currentConnection != connection) {
                return;
            }
            //
            // Remove from currently connected devices, set the device 
	    // state to AVAILABLE or UNAVAILABLE depending on whether it 
	    // is detected or not. 
            //
            this.connectedDevices.remove(deviceId);
	    final OdtDetectionResult detectionResult = 
		this.odtDeviceDetector.getDetectionResult(connection.getProductId());
            // After disconnect the state follows the detector: AVAILABLE only if the product is
            // still detected.
            this.deviceStateManager.setDeviceState(deviceId, 
                (detectionResult != null) ? DeviceState.AVAILABLE : DeviceState.UNAVAILABLE);
        }
        if(LOGGER.isDebugEnabled()) {
            LOGGER.debug("Connection to device " + deviceId + " removed" + " from the adapter.");
        }
    }

    /**
     * Returns the properties for the specified device.
     */
    public DeviceProperties getDeviceProperties(final int deviceId) {
        final ProductDescriptor productDescr = this.getProductDescriptor(deviceId);
        if (productDescr == null) {
            throw new IllegalArgumentException("Unknown device " + deviceId + "!");
        }
        final ProductParams productParams = this.productsParams.get(productDescr);
        if(productParams == null) {
            throw new IllegalStateException("Missing configuration for " + productDescr + "!");
        }
        return productParams.getDeviceProperties();
    }

    /**
     * @param deviceId the ID of a connected device
     * @return JDWP port for the device
     */
    public int getJdwpPort(final int deviceId) {
        // This read is made without the map lock, and an unconnected deviceId yields null and a
        // NullPointerException on the next line.
        DeviceConnection deviceConnection = this.connectedDevices.get(deviceId);
        return deviceConnection.getJdwpPortNumber();
    }
    
    /**
     * Gets called when a remotely accessible device is detected. A device
     * for the product is allocated if needed and marked as AVAILABLE.
     *
     * @param productInstId the instance ID of the detected product.
     * @param productDescr the descriptor of the detected product.
     */
    public void productDetected(final ProductInstanceId productInstId,
				      final ProductDescriptor productDescr) {
        synchronized (this.deviceDetectionLock) {
            this.productDetectedImpl(productInstId, productDescr);
        }
    }

    /**
     * Gets called when a remotely accessible device is no longer
     * available. A device that appeared as AVAILABLE when it was
     * detected, must appear as UNAVAILABLE once it's removed.
     *
     * @param productInstId the instance ID of the unavailable product.
     */
    public void productRemoved(final ProductInstanceId productInstId) {
        synchronized (this.deviceDetectionLock) {
            this.productRemovedImpl(productInstId);
        }
    }

    /**
     * Returns ID of the device that is currently associated with
     * the specified product instance ID.
     *
     * @param productInstId the product instance ID for which the 
     * assigned device ID is needed.
     * @return an ID of the device to which the product is now
     * assigned, or -1 if there is none.
     */
    public int getAssignedDeviceId(final ProductInstanceId productInstId) {
        synchronized (this.deviceDetectionLock) {
            final Integer deviceId = this.productIdToDeviceId.get(productInstId);
            return (deviceId == null) ? -1 : deviceId;
        }
    }

    public void stopEmulator(final int deviceId) {
        //do nothing
    }

    public boolean isEmulatorRun(final int deviceId) {
	return false;
    }

    /**
     * Creates device connection object for the specified device.
     * It's a protected method to allow subclasses to create
     * their own connection objects.
     *
     * @param deviceId the ID of the device for which connection
     * object is to be created.
     * @param productInstId the instance ID of the product that
     * is represented by the device.
     * @param productAddress the address of the detected product.
     * @param productParams the configuration of the product.
     * @return newly created device connection.
     */
    protected DeviceConnection createDeviceConnection(final int deviceId,
						      final ProductInstanceId productInstId,
						      final OdtProductAddress productAddress,
						      final ProductParams productParams) {
        // Subclasses overriding this must return an unstarted connection; the adapter configures
        // and starts it afterwards.
        return new DeviceConnection(deviceId, productInstId, productAddress, productParams);
    }

    /**
     * Returns workspace directory for the specified device.
     * It's a protected method to allow subclasses to redefine
     * the workspace location.
     *
     * @param deviceId the ID of the device for which workspace
     * is requested.
     * @return workspace directory for the specified device.
     */
    protected File getDeviceWorkDir(final int deviceId) {
        return this.deviceManager.getDeviceWorkDirectory(deviceId);
    }

    /**
     * Returns snapshot of all currently active connections.
     * The snapshot is returned as an array to quickly iterate
     * through the collection of connections. The array can have
     * zero size if there are no active connections.
     *
     * @return snapshot of all currently active connections.
     */
    private DeviceConnection[] getCurrentConnections() {
        final Collection<DeviceConnection> connCollection = connectedDevices.values();
        final DeviceConnection[] connArray = new DeviceConnection[connCollection.size()];
        connCollection.toArray(connArray);
        return connArray;
    }

    /**
     * Creates a new classpath with the correct locations of system library files.
     * 
     * @param cpArray array of system library file names.
     * @return absolute paths of the matching API files.
     */
    private String[] createBootClassPath(final String[] cpArray) {
        File[] apiFilesArray = FileUtils.getAPIFiles();
        List<String> bootClpathList = new ArrayList<String>();
        for(File bootFile : apiFilesArray){
            for(String bootEntry : cpArray){
                if(bootFile.getName().equals(bootEntry)){
                    // Separators are normalised to '/' so the path has the same form on every
                    // platform. Order follows the API file listing, not the configured order, and
                    // names with no matching file are dropped silently.
                    bootClpathList.add(bootFile.getAbsolutePath().replace(File.separatorChar, '/'));
                }
            }
        }        
        return bootClpathList.toArray(new String[bootClpathList.size()]);
    }

    //
    // Product detection and removal support.
    //

    private void productDetectedImpl(final ProductInstanceId productInstId,
				     final ProductDescriptor productDescr) {
        //
        // Lookup adapter configuration for the detected product, do nothing if its
        // not found.
        //
        final ProductParams productParams = this.productsParams.get(productDescr);
        // Products without configuration are ignored, so only configured products ever get device
        // IDs.
        if (productParams == null) {
            return;
        }
        //
        // If the product ID->device ID mapping exists, set the state of the
        // device to AVAILABLE, otherwise allocate the device.
        //
        final Integer deviceId = this.productIdToDeviceId.get(productInstId);
        if (deviceId != null) {
            // A known product that is currently connected keeps its CONNECTED state; only
            // unconnected devices are switched.
            this.setUnconnectedDeviceState(deviceId, DeviceState.AVAILABLE);
            return;
        }
        //
        // Create new device name.
        //
        final String baseDeviceName = productParams.getProductName();
        final String deviceName = constructDeviceName(baseDeviceName);
        //
        // Construct registration data and allocate new device ID.
        //
        final RegistrationData registrationData =
            new RegistrationData(deviceName, this.adapterName);
        // These two properties are what getProductInstanceId and getProductDescriptor parse back
        // after a restart, so their names must stay in step.
        registrationData.setProperty("PRODUCT_UUID", productInstId.toString());
        registrationData.setProperty("PRODUCT_DESCR", productDescr.toString());
        // The new device ID is mapped to the product immediately, under the detection lock, so a
        // repeated detection finds the mapping and does not allocate a second device.
        final int allocatedDeviceId =
            this.deviceManager.allocateDeviceId(registrationData);
        //
        // Update mapping and set the device state.
        //
        this.productIdToDeviceId.put(productInstId, allocatedDeviceId);
        this.deviceStateManager.setDeviceState(allocatedDeviceId, DeviceState.AVAILABLE);
    }

    private void productRemovedImpl(final ProductInstanceId productInstId) {
        final Integer deviceId = this.productIdToDeviceId.get(productInstId);
        if (deviceId != null) {
            this.setUnconnectedDeviceState(deviceId, DeviceState.UNAVAILABLE);
        }
    }

    private String constructDeviceName(final String baseDeviceName) {
        final StringBuilder nameBuilder = new StringBuilder(baseDeviceName);
        int suffix = 1;
        // Append increasing numeric suffixes until an unused device name is found.
        do {
            // The builder is reset to the base name on every pass, so the results are "Name1",
            // "Name2" and so on, never "Name12".
            nameBuilder.setLength(baseDeviceName.length());
            nameBuilder.append(suffix++);
        } while (this.deviceManager.lookupDeviceId(nameBuilder.toString()) != -1);
        return nameBuilder.toString();
    }

    //
    // Support for device connection setup and verification.
    //

    private ProductInstanceId getProductInstanceId(final int deviceId) {
        final RegistrationData registrationData =
            this.deviceManager.getDeviceRegistration(deviceId);
        if (registrationData == null) {
            return null;
        }
        return this.getProductInstanceId(registrationData);
    }

    private ProductDescriptor getProductDescriptor(final int deviceId) {
        final RegistrationData registrationData =
            this.deviceManager.getDeviceRegistration(deviceId);
        if (registrationData == null) {
            return null;
        }
        return this.getProductDescriptor(registrationData);
    }

    private void configureDeviceConnection(final DeviceConnection connection) {
        connection.setJavameServicesBridgeFactory(this.jmeServicesBridgeFactory);
        connection.setDeviceConnectionManager(this.deviceConnectionManager);
        connection.setRmiRegistryAddress(this.rmiRegistryAddress);
        connection.setSocketConfiguration(this.socketConfiguration);
        // The adapter registers itself as listener so that a stop, whether requested or caused by
        // failure, comes back through connectionStopped.
        connection.setListener(this);
    }

    private void verifyConnectedDevice(final OdtProductAddress productAddress,
                                       final ProductInstanceId prevProductInstId,
                                       final ProductDescriptor prevProductDescr)
        throws DeviceNotAvailableException {
        OdtDetectionResult detectionResult;
        final long startTime = System.currentTimeMillis();
        try {
            detectionResult = this.odtDeviceDetector.executeOdtDetection(
                productAddress, this.verificationConnectTimeout, null);
        } catch(Exception e) {
            LOGGER.trace("Failed to execute ODT detection for " +
                productAddress.getDeviceAddress() + ":" + productAddress.getPort() + "!", e);
            // Any detection failure, including a timeout, is reported only as unavailability,
            // carrying the original message.
            throw new DeviceNotAvailableException(e.getMessage());
        } finally {
            final long elapsedTime = System.currentTimeMillis() - startTime;
            LOGGER.debug("It took " + elapsedTime + "ms to check " +
                productAddress.getDeviceAddress());
        }
        final ProductInstanceId prodInstId = detectionResult.getProductInstanceId();
        final ProductDescriptor prodDescr = detectionResult.getProductDescriptor();
        // Null previous identifiers, such as registrations lacking the properties, skip the
        // matching check, so any product answering at the address is accepted.
        if ((prevProductInstId != null && !prevProductInstId.equals(prodInstId)) ||
            (prevProductDescr != null && !prevProductDescr.equals(prodDescr))) {
            throw new DeviceNotAvailableException("Different device connected to " +
                productAddress.getDeviceAddress() + ":" + productAddress.getPort());
        }
    }

    //
    // Auxiliary methods to manage device registration data.
    //

    private static ProductInstanceId getProductInstanceId(
        final RegistrationData registrationData) {
        final String productInstIdStr =
            registrationData.getProperty("PRODUCT_UUID");
        if (productInstIdStr == null) {
            return null;
        }
        return new ProductInstanceId(productInstIdStr);
    }

    private static ProductDescriptor getProductDescriptor(
        final RegistrationData registrationData) {
        final String productDescrStr =
            registrationData.getProperty("PRODUCT_DESCR");
        if (productDescrStr == null) {
            return null;
        }
        return new ProductDescriptor(productDescrStr);
    }

    private static OdtProductAddress getProductAddress(
        final RegistrationData registrationData) {
        final String devAddrStr =
            registrationData.getProperty("DEVICE_ADDR");
        final String portStr =
            registrationData.getProperty("PRODUCT_PORT");
        if ((devAddrStr == null) || (portStr == null)) {
            return null;
        }
        int portNumber;
        try {
            portNumber = Integer.parseInt(portStr);
        } catch(NumberFormatException nfe) {
            // A malformed stored port is treated like a missing address rather than an error.
            return null;
        }
        return new OdtProductAddress(new DeviceIpAddress(devAddrStr), portNumber);
    }

    private static void setProductAddress(final RegistrationData registrationData,
                                          final OdtProductAddress productAddress) {
        registrationData.setProperty("DEVICE_ADDR",
            ((DeviceIpAddress) productAddress.getDeviceAddress()).getDeviceAddress());
        registrationData.setProperty("PRODUCT_PORT",
            Integer.toString(productAddress.getPort()));
    }

    private void setUnconnectedDeviceState(final int deviceId,
        final DeviceState deviceState) {
        synchronized(this.connectedDevices) {
            // CONNECTED devices are left alone; their state is reset only when the connection
            // stops.
            if (!this.connectedDevices.containsKey(deviceId)) {
                this.deviceStateManager.setDeviceState(deviceId, deviceState);
            }
        }
    }
}
