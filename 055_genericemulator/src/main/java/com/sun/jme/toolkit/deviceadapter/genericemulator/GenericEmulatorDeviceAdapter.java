package com.sun.jme.toolkit.deviceadapter.genericemulator;

import com.sun.jme.toolkit.deviceRegistry.api.DeviceManager;
import com.sun.jme.toolkit.deviceRegistry.api.DeviceRegistrationManager;
import com.sun.jme.toolkit.deviceRegistry.api.RegistrationData;
import com.sun.jme.toolkit.deviceadapter.api.DeviceNotAvailableException;
import com.sun.jme.toolkit.deviceadapter.api.DeviceProperties;
import com.sun.jme.toolkit.environment.WorkdirHelper;
import com.sun.jme.toolkit.remoting.client.api.DeviceConnectionManager;
import com.sun.jme.toolkit.remoting.registry.api.RegistryService;
import com.sun.jme.toolkit.util.CmdLineSplitter;
import com.sun.jme.toolkit.util.asyncstopper.AsyncStopper;
import com.sun.jme.toolkit.util.asyncstopper.AsyncStopperClient;
import com.sun.jme.toolkit.util.io.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * A class implementing device adapter interface for generic
 * emulators.
 * <P>
 * Each device adapter is capable for starting and maintaining specific kinds
 * of devices.
 */
public class GenericEmulatorDeviceAdapter
    implements GenericEmulatorDeviceAdapterMBean,
        EmulatorConnectionListener, AsyncStopperClient
{
    /** A name of the file where initial properties will be saved. */
    private static final String PROPERTIES_FILE_NAME = "device.properties";

    /** Logger instance for class-specific messages. */
    private static final Logger logger = Logger.getLogger(
        GenericEmulatorDeviceAdapter.class);

    /**
     * The minimum number of UDP socket port, allocated by the
     * device adapter for the adapted emulators.
     */
    private static final int MIN_PORT_NUMBER = 51300;

    /**
     * The maximum number of UDP socket port, allocated by the
     * device adapter for the adapted emulators.
     */
    private static final int MAX_PORT_NUMBER = 51400;

    /** The pool of UDP socket ports for communications with the emulators. */
    private static final PortPool PORT_POOL
        = new PortPool(MIN_PORT_NUMBER, MAX_PORT_NUMBER);

    /** Name of the device adapter. */
    private String name;

    /** Device manager (proxy), this component is connected to. */
    private DeviceManager deviceManager;

    /** Reference to the device adapter */
    private DeviceClassAdapter deviceAdapter;

    /** 
     * Specific properties for kind of devices adapted by this 
     * device adapter.
     */
    private DeviceProperties deviceProperties;

    /** Device registration manager (proxy). */
    private DeviceRegistrationManager deviceRegistrationManager;

    /** List of initial devices. */
    private List<InitialDevice> initialDevices = new ArrayList<InitialDevice>();

    /** Work directory helper. */
    private WorkdirHelper workdirHelper;

    /** Used to create connection to device. */
    private DeviceConnectionManager deviceConnectionManager;

    /** Adapter stopper. */
    private AsyncStopper adapterStopper;

    /** Remoting registry service. */
    private RegistryService registryService;

    /** Flag indicating whether the device adapter has been stopped. */
    private boolean stopped;

    /** Connections to the emulators implemeting device with specified ID. */
    private final Map<Integer, EmulatorConnection> connectedDevices;

    /** Comparator which compares devices by name. */
    private Comparator nameOrderer = new Comparator() {
        // Unchecked casts: every element must be an InitialDevice with a non-null name, or sorting
        // throws ClassCastException or NullPointerException.
        public int compare(Object of1, Object of2) {
            return ((InitialDevice) of1).getDeviceName().compareTo(
                ((InitialDevice) of2).getDeviceName());
        }
    };

    /**
     * The connection map is created here so the field stays final; every other access to it is
     * guarded by synchronizing on the map itself.
     */
    public GenericEmulatorDeviceAdapter() {
        if (logger.isTraceEnabled()) {
            logger.trace("GenericEmulatorDeviceAdapter() -->");
        }

        connectedDevices = new HashMap<Integer, EmulatorConnection>();

        if (logger.isTraceEnabled()) {
            logger.trace("<-- GenericEmulatorDeviceAdapter()");
        }
    }

    /**
     * Set work directory helper.
     * 
     * @param wdh work directory helper.
     */
    public void setWorkdirHelper(WorkdirHelper wdh) {
        workdirHelper = wdh;
    }

    /**
     * Set device adapter internal name.
     * 
     * @param name device adapter name.
     */
    public void setName(final String name) {
        this.name = name;
    }

    /**
     * Get name of this instance;
     * 
     * @return name of this instance.
     */
    public String getName() {
        return name;
    }

    /**
     * Add information about an initial device.
     * 
     * @param object initial device: {@link InitialDevice} instance.
     */
    public void addInitialDevice(final Object object) {
        // The cast fails at once with ClassCastException for any other type, so a bad
        // configuration is reported when the device is added rather than later during sorting.
        initialDevices.add((InitialDevice) object);
    }

    /**
     * Set device manager proxy instance.
     * 
     * @param deviceManager device manager proxy instance.
     */
    public void setDeviceManager(final DeviceManager deviceManager) {
        this.deviceManager = deviceManager;
    }

    /**
     * Set value for internal device adapter instance.
     * 
     * @param deviceAdapter device adapter instance.
     */
    public void setDeviceAdapter(final DeviceClassAdapter deviceAdapter) {
        this.deviceAdapter = deviceAdapter;
    }

    /**
     * Set device registration manager proxy instance.
     * 
     * @param drm device registration manager proxy instance.
     */
    public void setDeviceRegistrationManager(
        final DeviceRegistrationManager drm)
    {
        deviceRegistrationManager = drm;
    }

    /**
     * Set value for device properties instance.
     * 
     * @param deviceProperties device properties instance.
     */
    public void setDeviceProperties(
        final DeviceProperties deviceProperties)
    {
        this.deviceProperties = deviceProperties;
    }

    /**
     * Set value for device connection manager instance.
     * 
     * @param dcm device connection manager instance.
     */
    public void setDeviceConnectionManager(
        final DeviceConnectionManager dcm)
    {
        deviceConnectionManager = dcm;
    }

    /**
     * Set adapter stopper instance.
     * 
     * @param as adapter stopper instance.
     */
    public void setAdapterStopper(final AsyncStopper as) {
        adapterStopper = as;
    }

    /**
     * Set registry service instance.
     * 
     * @param registryService registry service instance.
     */
    public void setRegistryService(RegistryService registryService) {
        this.registryService = registryService;
    }

    /**
     * <p>Initialize device adapter startup.
     * <ul>
     *  <li>Sort initial device list by device name.
     *  <li>For each device:
     *      <ul>
     *          <li>If device is not registered
     *              <ul>
     *                  <li>Allocate free registry id.
     *                  <li>If workdir not exists, initialize it.
     *              </ul>
     *      </ul>
     *  <li>Register adapter in stopper. 
     * </ul>
     * Must be called after settting all properties.
     */
    public void start() {
        if (logger.isTraceEnabled()) {
            logger.trace("start() -->");
        }

        // Sorting by name makes the order of device ID allocation stable, so the same
        // configuration gets the same IDs on every start.
        Collections.sort(initialDevices, nameOrderer);

        for (InitialDevice dev : initialDevices) {
            String devName = dev.getDeviceName();

            int deviceID = deviceManager.lookupDeviceId(devName);
            int workdirDeviceID = deviceManager.lookupWorkDirDevice(devName);

            if (logger.isInfoEnabled()) {
                logger.info("Got device ID: " + deviceID
                            + " for device name: " + devName);
            }

            // -1 means the device manager has no ID for this name, so only devices not yet
            // registered get a new ID and, when needed, a fresh work directory.
            if (deviceID == -1) {
                RegistrationData regData = new RegistrationData(devName, getName());
                deviceID = deviceManager.allocateDeviceId(regData);

                if (logger.isInfoEnabled()) {
                    logger.info("Allocated device ID: " + deviceID
                                + " for device name: " + devName
                                + " and device adapter: " + getName());
                }

                // A work directory already bound to this name keeps its earlier data; properties
                // are copied and the class adapter initialized only when no such directory exists.
                if (workdirDeviceID == -1) {
                    init(deviceID, dev.getPropertyFileName());
                    deviceAdapter.init(deviceID);
                } else {
                    logger.info("Reuse data for device ID " + deviceID +
                        " from work directory");
                }
            }
        }

        // Device properties are optional; without them no boot class path is resolved.
        if (deviceProperties != null) {
            deviceProperties.setBootClassPathAsArray(
                createBootClassPath(deviceProperties.getBootClassPath()));
        }

        // Registering with the stopper comes last, so stop requests only reach an adapter whose
        // devices are already set up.
        adapterStopper.registerClient(this);

        if (logger.isTraceEnabled()) {
            logger.trace("<-- start()");
        }
    }

    /**
     * Implementation of {@link AsyncStopperClient} interface.
     * Starts asynchronous stopping of the emulators.
     * When the last emulator is removed from the adapter,
     * the adapter notifies the stopper.
     */
    public void startStopping() {
        // The flag is set before the connections are snapshotted, so connectionStopped can see
        // that the adapter is stopping once the last connection is removed.
        synchronized (this) {
            stopped = true;
        }

        EmulatorConnection[] connections;

        synchronized (connectedDevices) {
            connections = getCurrentConnections();
        }

        // Emulators are asked to stop outside the map lock, because their stop callbacks call
        // connectionStopped, which locks the map again.
        for (EmulatorConnection connection : connections) {
            connection.stopEmulator();
        }

        // With no connections no callback will ever arrive, so the stopper is told right away;
        // otherwise the last connectionStopped tells it.
        if (connections.length == 0) {
            adapterStopper.clientStopped(this);
        }
    }

    /**
     * Implementation of {@link AsyncStopperClient} interface.
     * Destroys processes created for the emulators.
     */
    public void stopTimeout() {
        EmulatorConnection[] connections;

        synchronized (connectedDevices) {
            connections = getCurrentConnections();
        }

        {
            if (logger.isDebugEnabled()) {
                logger.debug(
                    connections.length + " emulator connections"
                        + " remained to be stopped.");
            }
        }

        // Called when the graceful stop has not finished in time; each remaining connection is
        // ended directly rather than asked to stop.
        for (EmulatorConnection connection : connections) {
            connection.stop();
        }
    }

    /**
     * Connect to a device instance, if not connected already.
     * 
     * @param deviceId device ID.
     * @param connectArgs array of command-line arguments reqyired
     *                    for connecting to the emulator.
     * @throws DeviceNotAvailableException thrown whenever a device
     *         cannot be provided.
     */
    public synchronized void connect(final int deviceId,
                                     final String[] connectArgs)
        throws DeviceNotAvailableException
    {
        if (logger.isTraceEnabled()) {
            String msg = "connect(" +
                "deviceId = " + deviceId + "," +
                ", connectArgs = " + Arrays.toString(connectArgs) + ") -->";

            logger.trace(msg);
        }

        // Once stopping has begun, no new emulator may be started, or the stopper could be told
        // the adapter is finished while a process is still running.
        if (stopped) {
            throw new DeviceNotAvailableException(
                "Device adapter has been stopped!");
        }

        boolean alive = false;
        final EmulatorConnection oldConnection;

        synchronized (connectedDevices) {
            oldConnection = connectedDevices.get(deviceId);

            // An entry counts as reusable only if its link still answers; a dead entry falls
            // through to be replaced.
            if (oldConnection != null && oldConnection.checkConnection()) {
                alive = true;
            }
        }

        if (alive) {
            if (logger.isDebugEnabled()) {
                logger.debug(
                    "Emulator " + deviceId + " is alive and" +
                    " the connection to it is up.");
            }

            return;
        }

        if (oldConnection != null) {
            if (logger.isDebugEnabled()) {
                logger.debug(
                    "Connection to emulator " + deviceId + " has" +
                    " been lost.");
                logger.debug("Destroying its process.");
            }

            // A connection that no longer answers has its process ended before a new one takes
            // over the same device ID.
            oldConnection.stop();
        }

        final RegistrationData registrationData =
            deviceManager.getDeviceRegistration(deviceId);

        // A device with no registration falls back to the skin name as its display name.
        final String deviceName = (registrationData != null)
            ? registrationData.getName()
            : deviceProperties.getSkin();

        EmulatorConnection connection = new EmulatorConnection(
            deviceAdapter,
            deviceRegistrationManager,
            registryService,
            PORT_POOL,
            deviceId,
            deviceName,
            filterConnectArgs(connectArgs),
            deviceProperties.getSkin(),
            deviceManager.getDeviceWorkDirectory(deviceId),
            deviceConnectionManager,
            this);

        // Starting and storing happen under one lock, so callers of isEmulatorRun or stopEmulator
        // never see a started connection that is missing from the map.
        try {
            synchronized (connectedDevices) {
                connection.start();   
                connectedDevices.put(deviceId, connection);
            }
        } catch (DeviceNotAvailableException e) {
            // An emulator that did not register is ended outside the map lock, because its stop
            // callback calls connectionStopped, which locks the map again.
            connection.stop();
            throw e;
        }

        if (logger.isDebugEnabled()) {
            logger.debug(
                "Connection to device " + deviceId + " established:" +
                " stdout port = " + connection.getStdoutPortNumber() +
                ", stderr port = " + connection.getStderrPortNumber() +
                ", jdwp port = " + connection.getJdwpPortNumber()
                    + ".");
        }

        if (logger.isTraceEnabled()) {
            logger.trace("<-- connect()");
        }
    }

    /**
     * Returns value for deviceProperties.
     * 
     * @param deviceId device ID.
        * 
     * @return value for deviceProperties.
     */
    public DeviceProperties getDeviceProperties(final int deviceId) {
        return deviceProperties;
    }
    /**
     * Get the number of JDWP port
     * for specific device interface implementation.
     * 
     * @param deviceId device ID.
     * 
     * @return JDWP port number.
     */
    public int getJdwpPort(final int deviceId) {
        // Throws NullPointerException if the device has never been connected or has already been
        // removed.
        return connectedDevices.get(deviceId).getJdwpPortNumber();
    }

    /**
     * Initialize a device adapter instance
     * with a device instance.
     * 
     * @param deviceId device ID.
     * @param propertyFileName name of the file with properties.
     */
    private void init(final int deviceId,
                      final String propertyFileName)
    {
        if (logger.isTraceEnabled()) {
            logger.trace("init(" +
                "deviceId = " + deviceId + ", " +
                "fileName = " + propertyFileName + ") -->");
        }

        // if a file specified -- copy it
        if (propertyFileName != null) {
            // load the file from the classloader's resources
            InputStream in = Thread.currentThread()
                         .getContextClassLoader()
                         .getResourceAsStream(propertyFileName);

            // copy it to the work directory
            if (in != null) {
                FileOutputStream fos = null;

                File outputFile =
                    new File(
                        deviceManager.getDeviceWorkDirectory(deviceId),
                        PROPERTIES_FILE_NAME);

                // The outer try turns every copy failure into a warning; a missing properties file
                // never stops the adapter from starting.
                try {
                    try {
                        byte[] buf = new byte[1024];
                        int len;
                        fos = new FileOutputStream(outputFile);
                        while ((len = in.read(buf)) > -1) {
                            fos.write(buf, 0, len);
                        }
                    } catch (FileNotFoundException e) {
                        throw new IOException("File Not Found: " + e);
                    } finally {
                        // The nested finally closes the output stream even if closing the input
                        // stream throws.
                        try {
                            if (in != null) {
                                in.close();
                            }
                        } finally {
                            if (fos != null) {
                                fos.close();
                            }
                        }
                    }
                } catch (IOException e) {
                    System.out.print("Warning! Cannot copy file: " + e.getMessage());
                    logger.warn("Cannot copy file", e);
                }
            }
        }

        if (logger.isTraceEnabled()) {
            logger.trace("<-- init()");
        }
    }

    /**
     * Get currently active connections.
     * 
     * @return array of current connections.
     */
    private EmulatorConnection[] getCurrentConnections() {
        // The caller must hold the lock on connectedDevices; the copy lets it go through the
        // connections after releasing the lock.
        final Collection<EmulatorConnection> collection =
            connectedDevices.values();

        final EmulatorConnection[] connections =
            new EmulatorConnection[collection.size()];

        collection.toArray(connections);

        return connections;
    }

    /**
     * Creates boot class path for the adapted devices.
     * 
     * @param bootClassPath boot class path
     * @return boot class path for the MIDP devices to be adapted.
     */
    protected String[] createBootClassPath(String[] bootClassPath) {
        final File[] apiFiles = FileUtils.getAPIFiles();

        final List bootClassPathList = new ArrayList();

        // The result follows the order of the API files, not the order of bootClassPath; names
        // with no matching file are dropped, and a name listed twice is added twice.
        for (int j = 0; j < apiFiles.length; j++) {
            for (int i = 0; i < bootClassPath.length; i++) {
                if (apiFiles[j].getName().equals(bootClassPath[i])) {
                    bootClassPathList.add(
                        apiFiles[j].getAbsolutePath()
                                   .replace(File.separatorChar, '/'));
                }
            }
        }

        return (String[]) bootClassPathList.toArray(
            new String[bootClassPathList.size()]);
    }

    /**
     * Implementation of {@link EmulatorConnectionListener interface}.
     * Notifies the adapter of the emulator being stopped.
     * @param connection stopped connection.
     */
    public void connectionStopped(final EmulatorConnection connection) {
        final int deviceId = connection.getDeviceId();
        final boolean allStopped;

        synchronized (connectedDevices) {
            // Removal and the check that all are stopped happen under one lock, so only the
            // callback that empties the map after a stop request notifies the stopper.
            connectedDevices.remove(deviceId);

            allStopped = stopped && connectedDevices.isEmpty();
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Connection to emulator " + deviceId + " removed"
                + " from the adapter.");
        }

        if (allStopped) {
            adapterStopper.clientStopped(this);
        }
    }

    /**
     * Filters connect args.
     * Only command-line args, which start with '-D' prefix,
     * '-XvmOpts=' options and standalone '-classpath ...'
     * are accepted.
     * Only the accepted command-line arg are passed when connecting to VM.
     * 
     * @param connectArgs not filtered command-line args.
     * 
     * @return filtered command-line args of VM.
     *         Does not return null.
     */
    private String[] filterConnectArgs(final String[] connectArgs) {
        final List<String> result = new ArrayList<String>(connectArgs.length);

        for (int i = 0; i < connectArgs.length; i++) {
            // check each commad-line arg and pass more than one arg at a time
            final int argsAccepted = acceptConnectArgs(result, connectArgs, i);

            if (argsAccepted > 0) {
                // if more than one arg have been accepted,
                // skip over them, then increment.
                i += argsAccepted - 1;
            }
        }

        return result.toArray(new String[result.size()]);
    }

    /**
     * Checks the command-line arg, whether it should passed when connecting
     * to the VM.
     * The real accepting or filtering is done
     * by the wrapper method 'filterConnectArgs'. 
     * This method is provided to allow overriding accepting client by client.
     * 
     * @param accepted result instance to add the pased arg to.
     * @param args command line args to which index points.
     * @param index index of the arg to check.
     * 
     * @return number of arguments from args that have been consumed.
     */
    protected int acceptConnectArgs(
            final List<String> accepted,
            final String[] args,
            final int index) 
    {
        //Only arguments:
        //  '-D' prefixed,
        //  '-XvmOpts=...' (split into separate options) or
        //  '-classpath ...' / '-cp ...'
        //are passed to the connecting VM.
        final String arg = args[index];

        if (arg.startsWith("-D")) {
            accepted.add(arg);

            return 1;
        }

        if (arg.startsWith("-XvmOpts=")) {

            // 9 is the length of "-XvmOpts=".
            String commandLine = arg.substring(9); // skip the "-XvmOpts=" prefix
            CmdLineSplitter  splitter = new CmdLineSplitter();
            List<String> results = splitter.splitCommandLine(commandLine);
            String[] opts = results.toArray(new String[0]);
            for (int i=0; i<opts.length; i++){
                accepted.add(opts[i]);
            }

            // The return counts the items read, not the options produced; "-XvmOpts=a b" is one
            // item, so filterConnectArgs goes on with the item after it.
            return 1;
        }

        // A trailing -classpath or -cp with no value after it is dropped.
        if (index + 1 < args.length) {
            if (arg.equals("-classpath") || arg.equals("-cp")) {

                // "-cp" is always written out as "-classpath".
                accepted.add("-classpath");
                accepted.add(args[index + 1]);

                return 2;
            }
        }

        // 0 means rejected; filterConnectArgs then moves on to the next item.
        return 0;
    }

    public void stopEmulator(int deviceId) {
        EmulatorConnection connection;

        synchronized (connectedDevices) {
            connection = connectedDevices.get(deviceId);
        }

        if (connection != null) {
            connection.stopEmulator();
        }
    }

    public boolean isEmulatorRun(int deviceId) {
        boolean result = false;

        synchronized (connectedDevices) {
            result = connectedDevices.get(deviceId) != null;
        }
        
        return result;
    }
        
}
