package com.sun.jme.toolkit.devicedetection.odt;

import com.sun.jme.remoting.CommException;
import com.sun.jme.remoting.DefaultNamedObjectRegistry;
import com.sun.jme.remoting.NamedObjectRegistry;
import com.sun.jme.remoting.RemotingHandler;
import com.sun.jme.remoting.Version;
import com.sun.jme.remoting.VersionProvider;
import com.sun.jme.services.productdesc.ProductDescription;
import com.sun.jme.services.productdesc.ProductDescriptor;
import com.sun.jme.services.productdesc.ProductInstanceId;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceManager;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceState;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceStateManager;
import com.sun.jme.toolkit.deviceRegistry.api.RegistrationData;
import com.sun.jme.toolkit.devicedetection.api.DetectionProcessListener;
import com.sun.jme.toolkit.devicedetection.api.DeviceAddress;
import com.sun.jme.toolkit.devicedetection.api.DeviceIpAddress;
import com.sun.jme.toolkit.devicedetection.api.DeviceTypeDetector;
import com.sun.jme.toolkit.devicedetection.api.VerbosityLevel;
import com.sun.kvem.util.ToolkitResources;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.log4j.Logger;

/**
 * This detector first tries to open a socket connection to the device to see if
 * anything is listening on the given port number. If that is successful it
 * proceeds to check for the existence of an ODT product by attempting to
 * access some predefined remote objects over RMI.
 * @see #addPortNumber
 */

public final class OdtDeviceDetector implements DeviceTypeDetector {

    private static final Logger LOGGER =
            Logger.getLogger(OdtDeviceDetector.class);

    private static final String REPORT_SRC = "ODT";

    /**
     * Cache keyed by product address. A key mapped to null means the port answered but held no ODT
     * product (negative cache), and accept skips such ports. A missing key means the address has
     * never been probed or was forgotten after a connection failure.
     */
    private final Map<OdtProductAddress, OdtDetectionResult>
            addressToDetectionResult =
            new HashMap<OdtProductAddress, OdtDetectionResult>();

    private final Set<Integer> odtPortNumbers = new HashSet<Integer>();

    /**
     * Copy-on-write so that notifications can iterate clients while other threads add or remove
     * them, without a ConcurrentModificationException.
     */
    private final Set<OdtDetectorClient> odtDetectorClients =
            new CopyOnWriteArraySet<OdtDetectorClient>();

    /**
     * Serialises notifications so that clients see detected and removed events in the same order
     * as the cache changes. It is always taken before the monitor on this, never the other way
     * round, which prevents deadlock.
     */
    private final Object notificationLock = new Object();

    private DeviceManager deviceManager;
    private DeviceStateManager deviceStateManager;
    private int connectTimeout;
    private Version minOdtVersion;

    /**
     * Adds a port number to the set of ports to probe.
     */

    public void addPortNumber(OdtProductPort portNumber) {
        odtPortNumbers.add(portNumber.getPortNumber());
    }


    /**
     * Sets the timeout to use for socket connections.
     */

     public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

     /**
     * Sets the minimum ODT version that the device must provide.
     */

    public void setMinOdtVersion(String minOdtVersion) {
        this.minOdtVersion = new Version(minOdtVersion);
    }

    /**
     * Sets the DeviceManager instance. This is used to find out the names of
     * devices which are available due to the presence of certain ODT products.
     * These device names are used as argument for the status reports.
     */

    public void setDeviceManager(DeviceManager devMgr) {
        this.deviceManager = devMgr;
    }

    /**
     * Sets the DeviceStateManager instance. This is used to find out if
     * devices are available due to the presence of certain ODT products.
     */

    public void setDeviceStateManager(DeviceStateManager devStateMgr) {
        this.deviceStateManager = devStateMgr;
    }

    /**
     * Registers a client to be notified about detected and removed products.
     * @param client the object implementing OdtDetectorClient interface. 
     */

    public void addOdtDetectorClient(OdtDetectorClient client) {
        odtDetectorClients.add(client);
    }

    /**
     * This is called in situations where a particular client object is no
     * longer interested in the result produced by this detector.
     * @param client a particular client object.
     */

    public void removeOdtDetectorClient(OdtDetectorClient client) {
        odtDetectorClients.remove(client);
    }

    /**
     * Performs device detection on the given device address by probing each
     * configured port. The performed actions are reported by calling the
     * appropriate methods of {@code DetectionProcessListener}.
     * @param deviceAddress a previously unknown device address.
     * @param forceScan to forcibly scan for the device ODT attached
     * objects.
     * @return true if the given device address is supported by this detector,
     * otherwise false.
     */

    public boolean accept(DeviceAddress deviceAddress, boolean forceScan,
            DetectionProcessListener processListener) {
        if (!(deviceAddress instanceof DeviceIpAddress)) {
            return false;
        }
        // Check each port
        boolean matchFound = false;
        // The port set is a plain HashSet with no locking, so ports must all be added before
        // detection starts.
        for (Integer portNumber : odtPortNumbers) {
            OdtProductAddress productAddress = new OdtProductAddress(
                    deviceAddress, portNumber);
            OdtDetectionResult currentResult = null;
            synchronized (this) {
                // With forceScan every port is probed again. Otherwise a cached result only needs
                // a socket check, and a cached null means "no ODT here", so the port is skipped.
                if (!forceScan && addressToDetectionResult.containsKey(
                        productAddress)) {
                    currentResult =
                            addressToDetectionResult.get(productAddress);
                    if (currentResult == null) {
                        continue;
                    }
                }
            }
            long startTime = System.currentTimeMillis();
            if (currentResult != null) {
                // Uses the non-short-circuit OR so that every port is probed and reported even
                // after a match has been found.
                matchFound |= verifyCachedResult(
                        currentResult, processListener);
            } else {
                matchFound |= accept(productAddress, processListener);
            }
            long elapsedTime = System.currentTimeMillis() - startTime;
            processListener.reportProgress(
                    productAddress.getDeviceAddress(), VerbosityLevel.HIGH,
                    REPORT_SRC, MessageFormat.format(ToolkitResources.getString(
                    "DEVICE_DETECTION.PROGRESS.CHECK_PORT"),
                    Long.toString(elapsedTime),
                    Integer.toString(productAddress.getPort())));
        }
        return matchFound;
    }

    /**
     * Asks a device type detector to remove any state that it might hold about
     * the given device address. Normally called when the associated device has
     * been deleted from the device manager.
     * @param deviceAddress an unused device address.
     */

    public void remove(DeviceAddress deviceAddress) {
        if (!(deviceAddress instanceof DeviceIpAddress)) {
            return;
        }
        // Same lock order as updateDetectionResult: notificationLock first, then this.
        synchronized (notificationLock) {
            Set<ProductInstanceId> detectedProducts =
                    new HashSet<ProductInstanceId>();
            synchronized (this) {
                Iterator<Map.Entry<OdtProductAddress, OdtDetectionResult>>
                        it = addressToDetectionResult.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<OdtProductAddress, OdtDetectionResult> entry =
                            it.next();
                    // Drops every port entry for this device and collects the product IDs they
                    // held.
                    if (entry.getKey().getDeviceAddress().equals(
                            deviceAddress)) {
                        OdtDetectionResult odr = entry.getValue();
                        if (odr != null) {
                            detectedProducts.add(odr.getProductInstanceId());
                        }
                        it.remove();
                    }
                }
                // A product that is still cached at another address, such as the same product on a
                // different device address, is not reported as removed.
                for (Map.Entry<OdtProductAddress, OdtDetectionResult> entry :
                        addressToDetectionResult.entrySet()) {
                    OdtDetectionResult odr = entry.getValue();
                    if (odr != null) {
                        detectedProducts.remove(odr.getProductInstanceId());
                    }
                }
            }
            for (ProductInstanceId productInstanceId : detectedProducts) {
                LOGGER.debug("Removed product " + productInstanceId);
                notifyProductRemoved(productInstanceId);
            }
        }
    }

    /**
     * This is used by ODT client tunnels to notify the detector when they
     * suspect that the reported product may have been removed.
     * @param productAddress the address associated with the tunnel that
     * reported a connection error.
     */

    public void invalidate(OdtProductAddress productAddress) {
        // Forgets the address outright rather than caching a null, so the next accept does a full
        // RMI probe instead of skipping the port.
        updateDetectionResult(productAddress, null, true, null);
    }

    /**
     * Queries if the product has been detected at any address, as long as
     * there has been a call to accept an address at which the product exists.
     * Note this method is synchronized on the same object as
     * getDetectedProducts so that the state of the collection of detected
     * products can be modified and queried reliably.
     * @param productInstanceId the instance ID of a product.
     */

    public synchronized OdtDetectionResult getDetectionResult(
            ProductInstanceId productInstanceId) {
        return getLatestDetectionResult(productInstanceId);
    }

    /**
     * Retrieves a collection view of the products that are currently detected
     * at any address, as following any calls to accept. Note this method is
     * synchronized on the same object as getDetectionResult so that the state
     * of the collection of detected products can be modified and queried
     * reliably.
     * @return collection of ProductInstanceId objects.
     */

    public synchronized Collection<ProductInstanceId> getDetectedProducts() {
        Set<ProductInstanceId> odtProducts =
                new HashSet<ProductInstanceId>();
        for (Map.Entry<OdtProductAddress, OdtDetectionResult> entry :
                addressToDetectionResult.entrySet()) {
            OdtDetectionResult odr = entry.getValue();
            if (odr != null) {
                odtProducts.add(odr.getProductInstanceId());
            }
        }
        return odtProducts;
    }

    /**
     * Performs ODT detection on the given product address. This checks that
     * a socket connection can be opened to the <deviceAddress>:<port> and
     * a successful RMI-based communication with the device ODT can be made.
     * This also gets generic information about the product's identity.
     * @param productAddress a product's address.
     * @param connectTimeout not used; the timeout set by setConnectTimeout
     * applies.
     * @param processListener listener to report the process execution
     * progress to, may be null.
     * @return an OdtDetectionResult instance corresponding to the detected
     * product if successful. Note this method does not do any caching.
     * @throws IOException if this fails to open a socket connection to the
     * given address within the configured timeout.
     * @throws CommException if the remoting with the device ODT fails or the
     * device ODT version is less than required.
     */

    public OdtDetectionResult executeOdtDetection(
            OdtProductAddress productAddress, int connectTimeout,
            DetectionProcessListener processListener) throws IOException,
            CommException {
        // The connectTimeout parameter is ignored; openSocket uses the field set by
        // setConnectTimeout.
        Socket socket = openSocket(productAddress);
        try {
            InputStream is = new BufferedInputStream(socket.getInputStream());
            final RemotingHandler remoteHandler;
            try {
                BufferedOutputStream os = new BufferedOutputStream(
                        socket.getOutputStream());
                remoteHandler = RemotingHandler.createInstance(
                        constructNamedObjectRegistry(), is, os);
            } catch (IOException ioe) {
                // Closes the input stream if handler setup fails; the outer finally still closes
                // the socket.
                is.close();
                throw ioe;
            }
            // Now start the communication dispatch loop from a separate
            // thread. Since it is a blocked read we need to do this before
            // we initiate any remoting.
            Thread t = new Thread() {
                // The dispatching loop blocks on socket reads, so it must run on its own thread
                // and be started before the first remote call, or that call would never get its
                // reply.
                public void run() {
                    remoteHandler.executeDispatchingLoop();
                }
            };
            t.start();
            if (processListener != null) {
                processListener.reportProgress(
                        productAddress.getDeviceAddress(),
                        VerbosityLevel.HIGH, REPORT_SRC,
                        ToolkitResources.getString(
                        "DEVICE_DETECTION.PROGRESS.START_RMI"));
            }
            try {
                // Now use the handler to do some remoting
                return executeOdtDetection(productAddress, remoteHandler,
                        processListener);
            } finally {
                // Always do the cleanup even if exception thrown
                remoteHandler.stopDispatchingLoop();
            }
        } finally {
            socket.close();
        }
    }

    /**
     * Performs device type detection on an unknown device.
     * @return true when the device type has been determined, otherwise false.
     */

    private boolean accept(OdtProductAddress deviceAddress,
            DetectionProcessListener processListener) {
        try {
            // Connect if there is a ODT listening on this port
            OdtDetectionResult result = executeOdtDetection(deviceAddress,
                    connectTimeout, processListener);
            String successMsg = MessageFormat.format(ToolkitResources.getString(
                    "DEVICE_DETECTION.DETECTED"), result.getProductDescriptor(),
                    result.getProductInstanceId(), result.getOdtVersion());
            processListener.reportSuccess(deviceAddress.getDeviceAddress(),
                    VerbosityLevel.MEDIUM, REPORT_SRC, successMsg);
            // A CommException means something answered but it is not a usable ODT, so null is
            // cached and later non-forced scans skip the port. An IOException means nothing
            // connected, so the entry is removed and the port is probed again next time.
            updateDetectionResult(deviceAddress, result, false, processListener);
            return true;

        } catch (CommException ce) {
            //  An ODT was not found at this port
            processListener.reportFailure(deviceAddress.getDeviceAddress(),
                    VerbosityLevel.LOW, REPORT_SRC, MessageFormat.format(ToolkitResources.
                    getString("DEVICE_DETECTION.FAILURE.COMM"),
                    Integer.toString(deviceAddress.getPort()), ce.getMessage()));
            // Update in case a previous product has been redetected at a
            // different address or a product has been replaced
            updateDetectionResult(deviceAddress, null, false, processListener);

        } catch (IOException ioe) {
            // The socket connection did not succeed
            processListener.reportFailure(deviceAddress.getDeviceAddress(),
                    VerbosityLevel.LOW, REPORT_SRC, MessageFormat.format(ToolkitResources.
                    getString("DEVICE_DETECTION.FAILURE.CONNECTION"),
                    Integer.toString(deviceAddress.getPort()), ioe.getMessage()));
            updateDetectionResult(deviceAddress, null, true, processListener);
        }
        return false;
    }

    /**
     * Confirms a cached product with a bare socket connect only, with no RMI, so a different
     * product now on that port would go unnoticed until a forced scan. On success it returns the
     * cached result again, keeping its original timestamp.
     */
    private boolean verifyCachedResult(OdtDetectionResult cachedResult,
            DetectionProcessListener processListener) {
        OdtProductAddress productAddress = cachedResult.getProductAddress();
        try {
            // Perform a socket connection to check the device availability
            Socket connection = openSocket(productAddress);
            connection.close();
            processListener.reportSuccess(productAddress.getDeviceAddress(),
                    VerbosityLevel.MEDIUM, REPORT_SRC, MessageFormat.format(
                    ToolkitResources.getString("DEVICE_DETECTION.SUCCESS.CONNECTION"),
                    Integer.toString(productAddress.getPort())));
            updateDetectionResult(productAddress, cachedResult, false,
                    processListener);
            return true;
        } catch (IOException ioe) {
            processListener.reportFailure(productAddress.getDeviceAddress(),
                    VerbosityLevel.LOW, REPORT_SRC, MessageFormat.format(
                    ToolkitResources.getString("DEVICE_DETECTION.FAILURE.CONNECTION"),
                    Integer.toString(productAddress.getPort()), ioe.getMessage()));
            updateDetectionResult(productAddress, null, true, processListener);
        }
        return false;
    }

    private OdtDetectionResult executeOdtDetection(
            OdtProductAddress productAddress, RemotingHandler h, 
            DetectionProcessListener processListener) throws CommException {
        DeviceAddress deviceAddress = productAddress.getDeviceAddress();
        // Make sure the device supports the same version of remoting as jme
        h.versionCheck();
        if (processListener != null) {
            processListener.reportSuccess(deviceAddress, VerbosityLevel.HIGH,
                    REPORT_SRC, ToolkitResources.getString(
                    "DEVICE_DETECTION.SUCCESS.REMOTING_CHECK"));
        }
        // Get a remote stub for the version provider object on the device
        Object o = h.getRemoteObject("OdtVersion");
        VersionProvider odtVersionProvider = (VersionProvider)o;
        Version odtVersion = odtVersionProvider.getVersion();
        if (processListener != null) {
            processListener.reportProgress(deviceAddress, VerbosityLevel.HIGH,
                    REPORT_SRC, MessageFormat.format(ToolkitResources.getString(
                    "DEVICE_DETECTION.PROGRESS.ODT_VERSION"), odtVersion));
        }
        // Make sure the device ODT meets the minimum version
        if (minOdtVersion.compareTo(odtVersion) > 0) {
            throw new CommException(
                    "The device ODT version \"" + odtVersion
                    + "\" is less than required \"" + minOdtVersion + "\"!");
        }
        if (processListener != null) {
            processListener.reportSuccess(deviceAddress, VerbosityLevel.HIGH,
                    REPORT_SRC, ToolkitResources.getString(
                    "DEVICE_DETECTION.SUCCESS.MIN_VERSION"));
        }
        // Get a remote stub for the product description in the device
        ProductDescription productDescription =
                (ProductDescription)h.getRemoteObject("OdtProductDescription");
        if (processListener != null) {
            processListener.reportProgress(deviceAddress, VerbosityLevel.HIGH,
                    REPORT_SRC, MessageFormat.format(ToolkitResources.getString(
                    "DEVICE_DETECTION.PROGRESS.PRODUCT_DESCRIPTION"),
                    productDescription.getDescriptor(),
                    productDescription.getInstanceId()));
        }
        return new OdtDetectionResult(System.currentTimeMillis(),
                productDescription.getInstanceId(),
                productDescription.getDescriptor(),
                odtVersion, productAddress);
    }

    /**
     * This defines the registered objects that must be exported by the
     * devices we scan: an ODT version provider and a product description.
     */

    private NamedObjectRegistry constructNamedObjectRegistry() {
        // The names registered here must match the names passed to getRemoteObject in
        // executeOdtDetection.
        DefaultNamedObjectRegistry nor = new DefaultNamedObjectRegistry();
        nor.registerObjectStubClass("OdtVersion", VersionProvider.class);
        nor.registerObjectStubClass("OdtProductDescription",
                ProductDescription.class);
        return nor;
    }

    /**
     * Updates the cache for one address and fires detected or removed events. A product is only
     * "added" if no other address already reports it, and only "removed" if no address reports it
     * afterwards. So moving a product between ports produces no events.
     */
    private void updateDetectionResult(OdtProductAddress productAddress,
            OdtDetectionResult newInfo, boolean productAddressOnly,
            DetectionProcessListener processListener) {
        if (productAddressOnly) {
            // With productAddressOnly the address is forgotten, so there can be no new result.
            newInfo = null;
        }
        synchronized (notificationLock) {
            ProductInstanceId detectedProduct = null;
            ProductInstanceId removedProduct = null;
            OdtDetectionResult oldInfo = null;
            synchronized (this) {
                oldInfo = addressToDetectionResult.get(productAddress);
                boolean productRemoved = false;
                boolean productAdded = false;
                // Same instance ID at the same address: the cache entry is not replaced, so the
                // older timestamp is kept, and clearing oldInfo suppresses the old-state report.
                if (oldInfo != null && newInfo != null && oldInfo.
                        getProductInstanceId().equals(
                        newInfo.getProductInstanceId())) {
                    // The same product is still at this address; only the
                    // new result is reported
                    oldInfo = null;
                } else {
                    // Checked before the put; after the put the new result itself would always
                    // make this true.
                    if (newInfo != null && !hasDetectionResult(
                            newInfo.getProductInstanceId())) {
                        productAdded = true;
                    }
                    if (productAddressOnly) {
                        // Forget this address entirely
                        addressToDetectionResult.remove(productAddress);
                    } else {
                        // Record the new result (possibly null) for this
                        // address
                        addressToDetectionResult.put(productAddress, newInfo);
                    }
                    // This will now check if the old instance ID is still
                    // reported at a different address.
                    if (oldInfo != null && !hasDetectionResult(oldInfo.
                            getProductInstanceId())) {
                        productRemoved = true;
                    }
                }
                // Flag to make the notifications for these products
                if (productRemoved) {
                    removedProduct = oldInfo.getProductInstanceId();
                }
                if (productAdded) {
                    detectedProduct = newInfo.getProductInstanceId();
                }
            }
            // make the notifications outside synchronized block
            if (removedProduct != null) {
                notifyProductRemoved(removedProduct);
            }
            if (detectedProduct != null) {
                notifyProductDetected(newInfo.getProductInstanceId(),
                        newInfo.getProductDescriptor());
            }

            if (processListener != null) {
                // Old state is reported at MEDIUM verbosity and new state at LOW, so the current
                // state shows at lower verbosity settings.
                if (oldInfo != null) {
                    reportDeviceStates(oldInfo, processListener,
                            VerbosityLevel.MEDIUM);
                }
                if (newInfo != null) {
                    reportDeviceStates(newInfo, processListener,
                            VerbosityLevel.LOW);
                }
            }
        }
    }

    /**
     * Notifies all clients that a new ODT product is detected. This must be
     * called with the notification lock held.
     */

    private void notifyProductDetected(ProductInstanceId productInstanceId,
            final ProductDescriptor productDescriptor) {
        for (OdtDetectorClient client : odtDetectorClients) {
            client.productDetected(productInstanceId, productDescriptor);
        }
    }

    /**
     * Notifies all clients that an ODT product is no longer detected at any
     * scanned address. This must be called with the notification lock held.
     */

    private void notifyProductRemoved(
            final ProductInstanceId productInstanceId) {
        for (OdtDetectorClient client : odtDetectorClients) {
            client.productRemoved(productInstanceId);
        }
    }

    /**
     * Attempts to find the detection result with the latest timestamp for the
     * specified product instance. Note this method is expected to be called
     * from synchronized methods only.
     */

    private OdtDetectionResult getLatestDetectionResult(
            ProductInstanceId pid) {
        OdtDetectionResult latestResult = null;
        // Starts at 0 and compares with >=, so a result still matches when its timestamp is 0 or
        // ties with another; among ties the last one iterated wins.
        long latestTimestamp = 0 ;
        Iterator<OdtDetectionResult> detectionResultIterator =
                addressToDetectionResult.values().iterator();
        while (detectionResultIterator.hasNext()) {
            OdtDetectionResult result = detectionResultIterator.next();
            if (result != null &&
                result.getProductInstanceId().equals(pid) &&
                result.getTimestamp() >= latestTimestamp) {
                latestTimestamp = result.getTimestamp();
                latestResult = result;
            }
        }
        return latestResult;
    }

    private boolean hasDetectionResult(ProductInstanceId pid) {
        return getLatestDetectionResult(pid) != null;
    }

    // This throws an IOException that is public to the API
    private Socket openSocket(OdtProductAddress productAddress)
            throws IOException {
        // The cast holds because accept only builds addresses from a DeviceIpAddress.
        DeviceIpAddress deviceIpAddress =
                (DeviceIpAddress)productAddress.getDeviceAddress();
        InetSocketAddress socketAddress = new InetSocketAddress(
                deviceIpAddress.getDeviceAddress(), productAddress.getPort());
        Socket socket = new Socket();
        // A connectTimeout of 0, the default when setConnectTimeout is never called, means an
        // infinite wait for java.net.Socket.
        socket.connect(socketAddress, connectTimeout);
        return socket;
    }

    /**
     * Reports the current device availability for all registered clients. This
     * is done by relying on the clients to give us the detected device IDs
     * in a synchronous way.
     */

    private void reportDeviceStates(OdtDetectionResult result,
            DetectionProcessListener listener, VerbosityLevel verbosity) {
        OdtProductAddress productAddress = result.getProductAddress();
        DeviceAddress deviceAddress = productAddress.getDeviceAddress();
        ProductInstanceId productInstanceId = result.getProductInstanceId();
        // Stays true only when no client has a device assigned to the product; in that case the
        // product is reported as not supported.
        boolean supported = true;
        // Report the status of any associated devices
        for (OdtDetectorClient client : odtDetectorClients) {
            int deviceId = client.getAssignedDeviceId(productInstanceId);
            // -1 means this client has no device assigned to the product.
            if (deviceId == -1) {
                continue;
            }
            supported = false;
            DeviceState deviceState = deviceStateManager.getDeviceState(
                    deviceId);
            String deviceName = getDeviceName(deviceId);
            if (deviceState.isAvailable()) {
                listener.reportSuccess(deviceAddress, verbosity, REPORT_SRC,
                        MessageFormat.format(ToolkitResources.getString(
                        "DEVICE_DETECTION.DEVICE_AVAILABLE"), deviceName));
            } else {
                listener.reportFailure(deviceAddress, verbosity, REPORT_SRC,
                        MessageFormat.format(ToolkitResources.getString(
                        "DEVICE_DETECTION.DEVICE_UNAVAILABLE"), deviceName));
            }
        }
        if (supported) {
            listener.reportFailure(deviceAddress, verbosity, REPORT_SRC,
                    MessageFormat.format(ToolkitResources.getString(
                    "DEVICE_DETECTION.FAILURE.NOT_SUPPORTED"),
                    result.getProductDescriptor()));
        }
    }

    private String getDeviceName(int deviceId) {
        RegistrationData rd = deviceManager.getDeviceRegistration(deviceId);
        String name = (rd != null) ? rd.getName() : null;
        // Falls back to "<unknown>" when the device has no registration or no name.
        return (name != null) ? name : "<unknown>";
    }
}
