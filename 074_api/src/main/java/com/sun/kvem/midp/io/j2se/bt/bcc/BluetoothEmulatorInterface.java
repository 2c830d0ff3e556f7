package com.sun.kvem.midp.io.j2se.bt.bcc;

/**
 * The remote operations of the device manager's Bluetooth emulator ("BluetoothEmulator"), which the
 * emulated devices call: virtual devices, L2CAP/RFCOMM connections, the service discovery database,
 * inquiry and service search. Results and events come back through {@link BTClientCallback}.
 */
public interface BluetoothEmulatorInterface {

    void start() throws Exception;

    void stop() throws Exception;

    long registerDevice(long btAddress, String btFriendlyName);

    void unRegisterDevice(long btAddress);

    void registerBTDeviceCallback(Long btAddress, BTClientCallback callback);

    void unRegisterBTDeviceCallback(Long btAddress);

    boolean isDeviceTrusted(long btDeviceAddress);

    String retrievePin(long nativeHandle, boolean display);

    long[] getPreknownDevices();

    String getLastError(int connectionHandle);

    boolean isAuthenticationRequired(int connectionHandle);

    void setAuthenticated(int connectionHandle, boolean authenticated, byte[] sharedKey);

    boolean isEncryptionRequired(int connectionHandle);

    int closeConnection(long nativeAddr, int nativeHandle);

    int createBTServerConnection(long localAddr, int secure, int master, int maxImtu, boolean authenticate, boolean encrypt, boolean authorize, boolean preknown);

    int getBTConnectionPsm(int connectionHandle);

    int putConnectionIntoListenMode(int connectionHandle);

    int acceptBTConnection(int connectionHandle);

    int getBTConnectionPeerHandle(int connectionHandle);

    long getBTConnectionBTAddr(int connectionHandle);

    int getBTAddrBTConnection(long nativeAddress);

    int getBTConnectionReceiveMTU(int connectionHandle);

    int getBTConnectionTransmitMTU(int connectionHandle);

    int createClientConnection(long localAddr, int secure, int master, int maxOmtu, boolean authenticate, boolean encrypt, boolean preknown);

    boolean connectBTToDevice(int connectionHandle, long nativeAddress, int psm);

    int sendBTData(long localAddr, int connectionHandle, byte[] data);

    byte[] receiveBTData(long localAddr, int connectionHandle, int maxSize);

    int getReceiveBTDataStatus(long nativeAddr, int connectionHandle);

    int available(long localAddr, int connectionHandle);

    boolean isRemoteDeviceConnected(long localAddr, long remoteAddr);

    boolean isRemoteDeviceAuthenticated(long nativeHandle);

    boolean setEncryption(long nativeAddr, boolean on);

    boolean isEncrypted(long nativeAddr);

    int getAccessCode(long nativeHandle);

    void setAccessCode(long nativeHandle, int accessCode);

    int getDeviceClass(long nativeHandle);

    void setDeviceServiceClass(long nativeAddr, int cod);

    void startDeviceInquiry(long localAddr, int accessCode);

    String getFriendlyName(long nativeAddr);

    void SDDBClearData(long localBTAddr);

    int SDDBUpdateRecord(long localBTAddr, int offset, int attributeLen, byte[] attrData);

    int SDDBUpdatePsm(long localBTAddr, int offset, short p);

    int SDDBUpdateChannel(long localBTAddr, int offset, byte channel);

    int getSDDBClasses(long localBTAddr, int recHandle);

    byte[] getSDDBData(long localBTAddr, int recHandle, int size);

    int getSDDBDataSize(long localBTAddr, int recHandle);

    void removeSDDBRecord(long localBTAddr, int recHandle);

    int getSDDBRecordsCount(long localBTAddr);

    int[] getSDDBRecords(long localBTAddr, int offset);

    int searchSDDBServiceRecords(long localAddr, long btAddress, byte[] uuids, short[] attrs);

    byte[] getSDPFoundRecord(long btAddress, int searchHndl, int index);

    int getSDPFoundRecordSize(long searchHndl, int index);

    int requestAuthenticate(long localAddr, long btAddress);

    int changeEncrypt(long localAddr, long btAddress, boolean on);
}
