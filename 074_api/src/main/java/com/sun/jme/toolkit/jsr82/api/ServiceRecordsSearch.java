package com.sun.jme.toolkit.jsr82.api;

import javax.bluetooth.UUID;

/**
 * A service search of a device: the records that hold all of its UUIDs match. Its handle is the
 * transaction id that the search results are reported under.
 */
class ServiceRecordsSearch {

    private static int nextHandle = 0;

    private final UUID[] uuids;
    private final int handle;

    ServiceRecordsSearch(UUID[] uuids) {
        this.uuids = uuids;
        synchronized (ServiceRecordsSearch.class) {
            handle = ++nextHandle;
        }
    }

    int getHandle() {
        return handle;
    }

    boolean match(ServiceRecord record) {
        for (UUID uuid : uuids) {
            if (!record.contains(uuid)) {
                return false;
            }
        }
        return true;
    }
}
