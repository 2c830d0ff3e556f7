package com.sun.jme.toolkit.devicedetection.manager;

import com.sun.jme.toolkit.devicedetection.api.DetectionProcessListener;
import com.sun.jme.toolkit.devicedetection.api.DeviceAddress;
import com.sun.jme.toolkit.devicedetection.api.DeviceAddressListener;
import com.sun.jme.toolkit.devicedetection.api.DeviceTypeDetector;
import com.sun.jme.toolkit.devicedetection.api.VerbosityLevel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The device manager's address set. Every scan period it hands each address to every detector,
 * and logs the detectors' reports: LOW at info, MEDIUM at debug, HIGH at trace.
 */
public class DeviceAddressManagerImpl implements DeviceAddressManagerImplMBean, DetectionProcessListener {

    private static final Logger LOGGER = Logger.getLogger(DeviceAddressManagerImpl.class);

    /**
     * Kept in insertion order, so scans list addresses in the order they were first added; guarded
     * by this.
     */
    private final Map<DeviceAddress, Integer> refCounts = new LinkedHashMap<DeviceAddress, Integer>();
    /**
     * Copy-on-write, so the timer thread can iterate detectors and listeners while new ones are
     * added.
     */
    private final List<DeviceAddressListener> listeners = new CopyOnWriteArrayList<DeviceAddressListener>();
    private final List<DeviceTypeDetector> detectors = new CopyOnWriteArrayList<DeviceTypeDetector>();
    /**
     * Read only by start; a later change does not affect a running timer.
     */
    private long scanPeriod = 5000;
    private transient Timer timer;

    public void addDeviceTypeDetector(DeviceTypeDetector detector) {
        detectors.add(detector);
    }

    /** Milliseconds between two scans of the address set. */
    public void setScanPeriod(long scanPeriod) {
        this.scanPeriod = scanPeriod;
    }

    public void start() {
        // A daemon thread, so scanning does not keep the JVM alive.
        timer = new Timer("Device address scan", true);
        // The first scan runs at once, then one every scanPeriod ms.
        timer.schedule(new TimerTask() {
            public void run() {
                // Scans a copy taken under the lock; the lock is not held while detectors run, so
                // addresses can change meanwhile.
                for (DeviceAddress address : getDeviceAddresses()) {
                    for (DeviceTypeDetector detector : detectors) {
                        try {
                            detector.accept(address, false, DeviceAddressManagerImpl.this);
                        } catch (RuntimeException e) {
                            LOGGER.warn("Detector failed on " + address, e);
                        }
                    }
                }
            }
        }, 0, scanPeriod);
    }

    public void stop() {
        // Requires a prior start; otherwise timer is null.
        timer.cancel();
    }

    public synchronized int addDeviceAddress(DeviceAddress deviceAddress) {
        // An unknown address counts as 0, so its first add yields 1.
        int count = getRefCount(deviceAddress) + 1;
        refCounts.put(deviceAddress, count);
        // Listeners are called while the lock is held.
        for (DeviceAddressListener listener : listeners) {
            listener.deviceAddressAdded(deviceAddress, count);
        }
        return count;
    }

    public synchronized int removeDeviceAddress(DeviceAddress deviceAddress) {
        int count = getRefCount(deviceAddress) - 1;
        // Removing an unknown address throws and leaves the set unchanged.
        if (count < 0) {
            throw new IllegalArgumentException("Device address " + deviceAddress + " is not registered!");
        }
        if (count > 0) {
            refCounts.put(deviceAddress, count);
        } else {
            refCounts.remove(deviceAddress);
            // Detectors forget the address before listeners hear the count of 0.
            for (DeviceTypeDetector detector : detectors) {
                detector.remove(deviceAddress);
            }
        }
        for (DeviceAddressListener listener : listeners) {
            listener.deviceAddressRemoved(deviceAddress, count);
        }
        return count;
    }

    public synchronized int getRefCount(DeviceAddress deviceAddress) {
        Integer count = refCounts.get(deviceAddress);
        return count == null ? 0 : count;
    }

    public synchronized DeviceAddress[] getDeviceAddresses(Class<? extends DeviceAddress> type) {
        List<DeviceAddress> result = new ArrayList<DeviceAddress>();
        for (DeviceAddress address : refCounts.keySet()) {
            // Subclasses of the type match too.
            if (type.isInstance(address)) {
                result.add(address);
            }
        }
        return result.toArray(new DeviceAddress[result.size()]);
    }

    public DeviceAddress[] getDeviceAddresses() {
        return getDeviceAddresses(DeviceAddress.class);
    }

    public void addDeviceAddressListener(DeviceAddressListener listener) {
        listeners.add(listener);
    }

    public void reportProgress(DeviceAddress deviceAddress, VerbosityLevel level, String src, String msg) {
        report(deviceAddress, level, src, msg);
    }

    public void reportSuccess(DeviceAddress deviceAddress, VerbosityLevel level, String src, String msg) {
        report(deviceAddress, level, src, msg);
    }

    public void reportFailure(DeviceAddress deviceAddress, VerbosityLevel level, String src, String msg) {
        report(deviceAddress, level, src, msg);
    }

    private static void report(DeviceAddress deviceAddress, VerbosityLevel level, String src, String msg) {
        // Any other level, null included, logs at TRACE.
        LOGGER.log(level == VerbosityLevel.LOW ? Level.INFO : level == VerbosityLevel.MEDIUM ? Level.DEBUG
                : Level.TRACE, src + " " + deviceAddress + ": " + msg);
    }
}
