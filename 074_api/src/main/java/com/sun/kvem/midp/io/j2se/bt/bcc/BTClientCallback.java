package com.sun.kvem.midp.io.j2se.bt.bcc;

/**
 * The events that the Bluetooth emulator sends to an emulated device, registered for its address.
 */
public interface BTClientCallback {
    /** Data (status 0) or the end of the connection (-1) for the connection handle. */
    void dataReceived(int connectionHandle, int status);

    void connectionAccepted(int connectionHandle);

    void deviceDiscovered(long btAddress);

    void inquiryComplete();

    void recordFound(int searchHandle, int recordHandle);

    void recordSearchingComplete(int searchHandle, int status);

    void deviceAuthenticated(long btAddress, boolean authenticated);

    void deviceEncryptionChanged(long btAddress, boolean encrypted);
}
