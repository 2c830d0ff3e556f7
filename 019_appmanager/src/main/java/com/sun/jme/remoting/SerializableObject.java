package com.sun.jme.remoting;

/**
 * A value object passed by copy: it writes its fields and reads them back in the same order.
 * Implementations need a public no-argument constructor.
 */
public interface SerializableObject
{
    /**
     * Writes the fields; recvObject must read the same values in the same order.
     */
    void sendObject(DataSend dataSend) throws CommException;

    void recvObject(DataRecv dataRecv) throws CommException;
}
