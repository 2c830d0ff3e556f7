package com.sun.jme.remoting;

/**
 * Writes primitive values of one command or response.
 */
public interface DataSend
{
    void sendByte(byte value) throws CommException;

    void sendShort(short value) throws CommException;

    void sendInt(int value) throws CommException;

    void sendLong(long value) throws CommException;

    void sendBoolean(boolean value) throws CommException;

    /**
     * The value may be null; RemotingOutputStream then writes length -1 and no bytes.
     */
    void sendString(String value) throws CommException;
}
