/*
 * Models a simulated device: its address, name, security flags, class of device and a service
 * discovery database of ServiceRecord objects keyed by handle. Serialized records enter through
 * SDDBUpdateRecord, are restored by ServiceRecordSerializer and given a handle, can then have
 * ports changed by that handle, and are serialized again by getSDDBData. Pending searches are kept
 * as a set and matched to records by findRecords or to transaction IDs by findSDPRequest, while
 * found records are cached separately by handle. Only cancelWaitData is synchronized; the maps and
 * set are accessed without locking.
 */
package com.sun.jme.toolkit.jsr82.api;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

class BluetoothDevice {

    private static final int DEFAULT_COD = 516;
    private long bluetoothAddress;
    private String friendlyName;
    private boolean trusted = true;
    private boolean isAuthenticated = false;
    private boolean isEncrypted = false;
    private boolean preknown = false;
    private boolean dataWaiting = false;
    private String pin = "1234";
    private int accessCode;
    /**
     * setDeviceClass ORs this base in, so its bits are always kept: setDeviceClass(0x000100)
     * stores 0x100304.
     */
    private final int deviceClassBase = 0x100204;
    private int deviceClass;
    //TODO Make synchronization.
    private HashMap<Integer, ServiceRecord> records = new HashMap<Integer, ServiceRecord>();
    private HashMap<Integer, byte[]> foundRecords = new HashMap<Integer, byte[]>();
    private HashSet<ServiceRecordsSearch> searchRequests = new HashSet<ServiceRecordsSearch>();

    BluetoothDevice(long bluetoothAddress, String friendlyName) {
        this.bluetoothAddress = bluetoothAddress;
        this.friendlyName = friendlyName;
        this.deviceClass = deviceClassBase;
    }

    long getBtAddress() {
        return bluetoothAddress;
    }

    String getFriendlyName() {
        return friendlyName;
    }

    boolean isAuthenticated() {
        return isAuthenticated;
    }

    void setAuthenticate(boolean isAuthenticated) {
        this.isAuthenticated = isAuthenticated;
    }

    boolean isTrusted() {
        return trusted;
    }

    boolean isEncrypted() {
        return isEncrypted;
    }

    void setEncrypted(boolean isEncrypted) {
        this.isEncrypted = isEncrypted;
    }

    boolean isPreknown() {
        return preknown;
    }

    void setPreknown(boolean preknown) {
        this.preknown = preknown;
    }

    /**
     * Returns the same pin whatever the flag.
     */
    String getPin(boolean isShortenedName) {
        return pin;
    }

    int getAccessCode() {
        return accessCode;
    }

    public int getDeviceClass() {
        return this.deviceClass;
    }

    public void setDeviceClass(int deviceClass) {
        this.deviceClass = deviceClass | deviceClassBase;
    }

    void setAccessCode(int accessCode) {
        this.accessCode = accessCode;
    }

    void SDDBClearData() {
        records.clear();
    }

    int SDDBUpdateRecord(int handle, int deviceSC, byte[] record) {
        // A nonzero known handle drops its old record first, so the new one replaces it; if
        // restoring then fails, the old record stays removed and the handle is still returned.
        if (handle != 0
                && records.containsKey(handle)) {
            records.remove(handle);
        }

        ServiceRecord retRecord = ServiceRecordSerializer.restore(record);
        if (retRecord != null) {
            // Handle 0 asks the restored record for a new handle; if restoring failed, 0 is
            // returned.
            if (handle == 0) {
                handle = retRecord.generateNewHandle();
            }
            retRecord.setHandle(handle);
            retRecord.setDeviceServiceClasses(deviceSC);
            records.put(handle, retRecord);
        }

        return handle;
    }

    int SDDBUpdatePsm(int handle, short psm) {
        // Returns the handle on success and 0 when no record has it; SDDBUpdateChannel follows the
        // same rule with port index 1.
        int ret = 0;
        ServiceRecord record = records.get(handle);
        if (record != null) {
            record.setPort(0, psm);
            ret = handle;
        }
        return ret;
    }

    int SDDBUpdateChannel(int handle, byte channel) {
        int ret = 0;
        ServiceRecord record = records.get(handle);
        if (record != null) {
            record.setPort(1, channel);
            ret = handle;
        }
        return ret;
    }

    /**
     * @return a deviceServiceClasses of the passed record or all records, with
     * the 0x100000 service class bit added; 0 for an unknown record.
     */
    int getSDDBClasses(int recordHandle) {
        int deviceSC = 0x100000;
        // Example: handle 0 with records of classes 0x200000 and 0x080000 returns 0x380000; with
        // no records it returns 0x100000, so 0 only signals an unknown nonzero handle.
        if (recordHandle != 0) {
            ServiceRecord record = records.get(recordHandle);
            if (record != null) {
                deviceSC |= record.getDeviceServiceClasses();
            } else {
                return 0;
            }
        } else {
            for (ServiceRecord record : records.values()) {
                deviceSC |= record.getDeviceServiceClasses();
            }
        }
        return deviceSC;
    }

    byte[] getSDDBData(int recordHandle) {
        ServiceRecord record = records.get(recordHandle);
        if (record != null) {
            return ServiceRecordSerializer.serialize(record);
        }
        return null;
    }

    void removeSDDBRecord(int recordHandle) {
        records.remove(recordHandle);
    }

    int getSDDBRecordsCount() {
        return records.size();
    }

    /**
     * @param maxCount maximum resulted record handles
     * @return handles array with at most maxCount elements
     */
    int[] getSDDBRecords(int maxCount) {
        // Handles come in HashMap iteration order, not insertion order; a negative maxCount leads
        // to a negative array size and an exception.
        int count = StrictMath.min(maxCount, records.size());

        if (count == 0) {
            return new int[0];
        }

        int[] retRecords = new int[count];
        Iterator<Integer> it = records.keySet().iterator();

        for (int i = 0; i < count; i++) {
            retRecords[i] = it.next();
        }
        return retRecords;
    }

    void addSearchRequest(ServiceRecordsSearch searchRequest) {
        searchRequests.add(searchRequest);
    }

    void removeSearchRequest(ServiceRecordsSearch searchRequest) {
        searchRequests.remove(searchRequest);
    }

    int[] findRecords(ServiceRecordsSearch searchRequest) {
        Iterator<ServiceRecord> it = records.values().iterator();
        // A set collects the handles, so the result order is unspecified; no match gives an empty
        // array.
        HashSet<Integer> result = new HashSet<Integer>();
        ServiceRecord record;

        while (it.hasNext()) {
            record = it.next();
            if (searchRequest.match(record)) {
                result.add(record.getHandle());
            }
        }

        int[] handles = new int[result.size()];
        if (handles.length > 0) {
            Iterator<Integer> handle = result.iterator();
            for (int i = 0; i < handles.length; i++) {
                handles[i] = handle.next();
            }
        }

        return handles;
    }

    /**
     * Scans linearly, matching the transaction ID against each request's handle; null when none
     * matches.
     */
    ServiceRecordsSearch findSDPRequest(int transactionID) {
        for (ServiceRecordsSearch request : searchRequests) {
            if (transactionID == request.getHandle()) {
                return request;
            }
        }
        return null;
    }

    void clearFoundRecords() {
        this.foundRecords.clear();
    }

    void addFoundRecord(int recHandle, byte[] foundRecord) {
        this.foundRecords.put(recHandle, foundRecord);
    }

    /**
     * Despite the parameter name, looks up by the key given to addFoundRecord and returns null
     * when absent.
     */
    byte[] getFoundRecord(int index) {
        return this.foundRecords.get(index);
    }

    /**
     * Wakes one thread waiting on this device's monitor only if the flag was set, clearing it
     * first; otherwise nothing happens.
     */
    synchronized void cancelWaitData() {
        if (dataWaiting) {
            dataWaiting = false;
            notify();
        }
    }
}
