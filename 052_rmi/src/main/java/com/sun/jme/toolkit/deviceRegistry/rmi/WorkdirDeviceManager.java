/*
 * Gives numeric IDs to named device registrations and saves each one as a properties.xml file in a
 * work directory found by device name through WorkdirHelper. start reads the saved files into
 * deviceWorkDirRegistrationMap. allocateDeviceId then gives a returning name its saved ID, or
 * picks the lowest ID free in both maps and writes a new file. deviceRegistrationMap holds the
 * active registrations that queries, updates and releases work on. Methods that touch state lock
 * this object, and callers get clones rather than the stored objects.
 */
package com.sun.jme.toolkit.deviceRegistry.rmi;

import com.sun.jme.toolkit.deviceRegistry.api.DeviceRegistrationListener;
import com.sun.jme.toolkit.deviceRegistry.api.RegistrationData;
import com.sun.jme.toolkit.environment.WorkdirHelper;
import com.sun.jme.toolkit.util.io.FileUtils;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;

/**
 * Implementation of {@link DeviceManager} interface.
 */
public class WorkdirDeviceManager
    implements
        WorkdirDeviceManagerMBean {
    /**
     * Name of the XMLEncoder file that each device work directory holds for its registration.
     */
    static final String PROPERTIES_FILE_NAME = "properties.xml";
    private static final Logger logger = Logger
        .getLogger(WorkdirDeviceManager.class);
    /**
     * Counted down by closeDeviceManager; it must be set through setShutdownLatch before that
     * call.
     */
    private CountDownLatch shutdownLatch;
    /**
     * Registrations active in this run, keyed by device ID.
     */
    private final Map<Integer, RegistrationData> deviceRegistrationMap;
    /**
     * Registrations read from disk by start, keyed by the ID saved in each file. They reserve
     * those IDs and let a returning name get its old ID back.
     */
    private final Map<Integer, RegistrationData> deviceWorkDirRegistrationMap;
    private WorkdirHelper workdirHelper;
    /**
     * CopyOnWriteArrayList lets listeners be added or removed while a notification loop is
     * running.
     */
    private final List<DeviceRegistrationListener> listeners;

    /**
     * Create a instance of the device manager
     */
    public WorkdirDeviceManager() {
        logger.trace("WorkdirDeviceManager() -->");
        this.deviceRegistrationMap = new HashMap<Integer, RegistrationData>();
        this.deviceWorkDirRegistrationMap = new HashMap<Integer, RegistrationData>();
        this.listeners = new CopyOnWriteArrayList<DeviceRegistrationListener>();
        logger.trace("<-- WorkdirDeviceManager()");
    }

    /**
     * Needs setWorkdirHelper to have been called first. Loading clears both maps, so calling this
     * again also drops the active registrations.
     */
    public void start() throws Exception {
        logger.trace("start() -->");
        workdirHelper.workDirectory().mkdirs();
        loadDeviceRegistrations();
        logger.trace("<-- start()");
    }

    /**
     * @param workdirHelper the workdirHelper to set
     */
    public void setWorkdirHelper(WorkdirHelper workdirHelper) {
        this.workdirHelper = workdirHelper;
    }

    /**
     * @param shutdownLatch
     *            the shutdownLatch to set
     */
    public void setShutdownLatch(CountDownLatch shutdownLatch) {
        this.shutdownLatch = shutdownLatch;
    }

    public synchronized int allocateDeviceId(final RegistrationData properties) {
        logger.trace("allocateDeviceId() -->");

        // A name already saved on disk takes back its old ID instead of a new one.
        final int deviceId = lookupWorkDirDevice(properties.getName());
        if (deviceId == -1) {
            final int newDeviceId = getNewDeviceId();
            // The map stores a clone, so later changes to the caller's object stay out of it, and
            // the ID is set only on the copy.
            final RegistrationData newProperties = (RegistrationData) properties.clone();
            newProperties.setId(newDeviceId);
            deviceRegistrationMap.put(newDeviceId, newProperties);
            final File deviceWorkDir = deviceWorkDirectory(newDeviceId);
            // The directory must exist before createPropertyFile opens properties.xml inside it.
            deviceWorkDir.mkdirs();
            createPropertyFile(deviceWorkDir, newProperties);
            if (logger.isTraceEnabled()) {
                logger.trace("<-- allocateDeviceId() = " + newDeviceId);
            }
            // Listeners hear only about fresh IDs; the reuse branch below notifies none.
            for (DeviceRegistrationListener deviceRegistrationListener : listeners) {
                deviceRegistrationListener.deviceRegistered(newDeviceId);
            }
            return newDeviceId;
        } else {
            // The saved registration becomes active just as it was read from disk, so the same
            // object sits in both maps. The passed properties are not used in this branch and no
            // file is rewritten.
            deviceRegistrationMap.put(deviceId, deviceWorkDirRegistrationMap
                .get(deviceId));
            return deviceId;
        }
    }

    public synchronized void releaseDeviceId(int deviceId) {
        if (logger.isTraceEnabled()) {
            logger.trace("releaseDeviceId(deviceId = " + deviceId + ") -->");
        }
        // resolve the directory while the registration still holds the name; the listeners can
        // still read the registration too
        final File deviceWorkDir = deviceWorkDirectory(deviceId);
        for (DeviceRegistrationListener deviceRegistrationListener : listeners) {
            deviceRegistrationListener.deviceUnregistered(deviceId);
        }
        // The ID leaves both maps, so getNewDeviceId may hand it out again. Deleting the directory
        // also removes properties.xml, so the next start does not reload it.
        deviceRegistrationMap.remove(deviceId);
        deviceWorkDirRegistrationMap.remove(deviceId);
        FileUtils.deleteDir(deviceWorkDir);

        logger.trace("<-- releaseDeviceId()");
    }

    public synchronized RegistrationData[] getDeviceRegistrations() {
        logger.trace("getDeviceRegistrations() -->");

        // The array is sized under the lock, so every slot gets filled. Each entry is cloned, so
        // callers cannot change the stored data.
        RegistrationData[] registrations = new RegistrationData[deviceRegistrationMap
            .size()];
        int index = 0;

        for (Map.Entry<Integer, RegistrationData> entry : deviceRegistrationMap
            .entrySet()) {
            registrations[index++] = (RegistrationData) entry.getValue().clone();
        }

        logger.trace("<-- getDeviceRegistrations()");

        return registrations;
    }

    public synchronized RegistrationData getDeviceRegistration(
        final int deviceId) {
        if (logger.isTraceEnabled()) {
            logger.trace("getDeviceRegistration(deviceId = " + deviceId
                + ") -->");
        }

        final RegistrationData props = deviceRegistrationMap.get(deviceId);

        logger.trace("<-- getDeviceRegistration()");

        // Returns null for an unknown ID, otherwise a copy.
        return (props != null) ? ((RegistrationData) props.clone()) : null;
    }

    public synchronized void updateDeviceRegistration(final int deviceId,
        final RegistrationData props) {
        if (logger.isTraceEnabled()) {
            logger.trace("updateDeviceRegistration(deviceId = " + deviceId
                + ", props = " + props + ") -->");
        }

        // The ID argument wins over any ID in props. Because the copy is put into the map first,
        // deviceWorkDirectory resolves the directory from the name in props. Rewriting the file
        // lets the change survive a restart.
        final RegistrationData newProps = (RegistrationData) props.clone();
        newProps.setId(deviceId);
        deviceRegistrationMap.put(deviceId, newProps);
        createPropertyFile(deviceWorkDirectory(deviceId), newProps);

        logger.trace("<-- updateDeviceRegistration()");
    }

    public synchronized int lookupDeviceId(final String deviceName) {
        if (logger.isTraceEnabled()) {
            logger.trace("lookupDeviceId(deviceName = " + deviceName + ") -->");
        }

        for (Map.Entry<Integer, RegistrationData> entry : deviceRegistrationMap
            .entrySet()) {
            // Only active registrations are searched, and the first name match in HashMap order
            // wins. deviceName must not be null, since equals is called on it.
            if (deviceName.equals(entry.getValue().getName())) {
                if (logger.isTraceEnabled()) {
                    logger.trace("<-- lookupDeviceId() = " + entry.getKey());
                }
                return entry.getKey();
            }
        }

        logger.trace("<-- lookupDeviceId() = -1");

        return -1;
    }

    /**
     * Searches only the registrations read from disk and returns -1 when no saved name matches.
     */
    public int lookupWorkDirDevice(final String deviceName) {
        for (Map.Entry<Integer, RegistrationData> entry : deviceWorkDirRegistrationMap
            .entrySet()) {
            if (deviceName.equals(entry.getValue().getName())) {
                return entry.getKey();
            }
        }
        return -1;
    }

    public synchronized int[] getDeviceIds(final String adapterName) {
        final List<Integer> deviceIds = new ArrayList<Integer>(
            deviceRegistrationMap.size());
        for (Map.Entry<Integer, RegistrationData> entry : deviceRegistrationMap
            .entrySet()) {
            // A null adapter name matches every device, which is how getDeviceIds() with no
            // argument lists all active IDs.
            if ((adapterName == null)
                || adapterName.equals(entry.getValue().getAdapter())) {
                deviceIds.add(entry.getKey());
            }
        }
        int[] ids = new int[deviceIds.size()];
        int index = 0;
        for (int id : deviceIds) {
            ids[index++] = id;
        }
        return ids;
    }

    public int[] getDeviceIds() {
        return getDeviceIds(null);
    }

    public synchronized File getDeviceWorkDirectory(int deviceId) {
        // Checked up front because deviceWorkDirectory reads the stored name without a null check.
        if (!deviceRegistrationMap.containsKey(deviceId)) {
            throw new IllegalArgumentException(new StringBuilder().append(
                "Device ").append(deviceId).append(" not").append(
                " registered").toString());
        }
        return deviceWorkDirectory(deviceId);
    }

    public File releaseDirectory() {
        return workdirHelper.releaseDirectory();
    }

    public String getReleaseSystemProperty(final String key) {
        // A null key returns null instead of reaching System.getProperty, which throws
        // NullPointerException for a null key.
        if (key == null) {
            return null;
        }
        return System.getProperty(key);
    }

    /**
     * Return the work directory of for a given device
     * 
     * @param deviceId
     *            the ID of device
     * @return The directory
     */
    private File deviceWorkDirectory(final int deviceId) {
        if (logger.isTraceEnabled()) {
            logger.trace("deviceWorkDirectory(id = " + deviceId + ")");
        }
        // The directory depends on the registered name, not the ID, so the device must be in
        // deviceRegistrationMap when this runs.
        final String deviceName = deviceRegistrationMap.get(deviceId).getName();
        return workdirHelper.deviceWorkDirectory(deviceName);
    }

    /**
     * Returns the work directory
     * 
     * @return the work directory
     */
    public File getWorkDirectory() {
        return workdirHelper.workDirectory();
    }

    private static void createPropertyFile(final File directory,
        final RegistrationData registrationData) {
        logger.trace("createPropertyFile() -->");
        // A null registration writes nothing. Otherwise the file is replaced on every call. A
        // missing directory is only logged, not thrown, so memory and disk can differ afterwards.
        if (registrationData != null) {
            try {
                final XMLEncoder propertyEncoder = new XMLEncoder(
                    new BufferedOutputStream(new FileOutputStream(new File(
                        directory, PROPERTIES_FILE_NAME))));
                propertyEncoder.writeObject(registrationData);
                propertyEncoder.close();
            } catch (FileNotFoundException fnfe) {
                logger.debug("File not found", fnfe);
                fnfe.printStackTrace();
            }
        }
        logger.trace("<-- createPropertyFile()");
    }

    private static RegistrationData retrieveDeviceProperty(final File directory) {
        logger.trace("retrieveDeviceProperty() -->");
        try {
            // Decoding with RegistrationData's class loader lets XMLDecoder find the saved class.
            // Any failure, such as a plain file in the work directory or a missing properties.xml,
            // is logged and yields null.
            XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(
                new FileInputStream(new File(directory,
                    WorkdirDeviceManager.PROPERTIES_FILE_NAME))), null, null,
                RegistrationData.class.getClassLoader());
            final RegistrationData registrationProperty = (RegistrationData) decoder
                .readObject();
            decoder.close();
            logger.trace("<-- retrieveDeviceProperty()");
            return registrationProperty;
        } catch (Exception e) {
            logger.debug("Exception", e);
            e.printStackTrace();
        }
        logger.trace("<-- retrieveDeviceProperty() = null");
        return null;
    }

    /**
     * Load all device registrations from the working directory
     */
    private void loadDeviceRegistrations() {
        logger.trace("loadDeviceRegistrations() -->");

        final File[] deviceWorkDirs = workdirHelper.workDirectory()
            .listFiles();
        RegistrationData deviceProperty = null;

        deviceRegistrationMap.clear();
        deviceWorkDirRegistrationMap.clear();
        for (int i = 0; i < deviceWorkDirs.length; i++) {
            deviceProperty = retrieveDeviceProperty(deviceWorkDirs[i]);
            if (deviceProperty != null) {
                final int registrationDataId = deviceProperty.getId();
                // A saved registration counts only if its directory name equals the saved name and
                // its ID is not negative. When two files carry the same ID, the one listed first
                // by listFiles keeps it and the other is skipped.
                if (deviceWorkDirs[i].getName()
                    .equals(deviceProperty.getName())
                    && registrationDataId >= 0
                    && !deviceWorkDirRegistrationMap
                        .containsKey(registrationDataId)) {
                    deviceWorkDirRegistrationMap.put(registrationDataId,
                        deviceProperty);
                }
            }
        }

        logger.trace("<-- loadDeviceRegistrations()");
    }

    /**
     * @return an unused device ID
     */
    private int getNewDeviceId() {
        logger.trace("getNewDeviceId() -->");

        int newDeviceId = 0;

        // Picks the lowest ID free in both maps. For example, with 0 and 2 active and 1 saved on
        // disk, it tries 0, 1 and 2 and returns 3.
        while ((deviceRegistrationMap.get(newDeviceId) != null)
            || (deviceWorkDirRegistrationMap.get(newDeviceId) != null)) {
            ++newDeviceId;
        }

        if (logger.isTraceEnabled()) {
            logger.trace("<-- getNewDeviceId() = " + newDeviceId);
        }

        return newDeviceId;
    }

    public void closeDeviceManager() {
        // Needs setShutdownLatch first; the count-down releases whatever waits on that latch.
        shutdownLatch.countDown();
    }

    public void addDeviceRegistrationListener(
        DeviceRegistrationListener deviceRegistrationListener) {
        listeners.add(deviceRegistrationListener);
    }

    public void removeDeviceRegistrationListener(
        DeviceRegistrationListener deviceRegistrationListener) {
        listeners.remove(deviceRegistrationListener);
    }

}
