package com.sun.jme.remoting;

/**
 * Reads primitive values of one command or response, in the order they were sent.
 */
public interface DataRecv
{
    byte recvByte() throws CommException;

    short recvShort() throws CommException;

    int recvInt() throws CommException;

    long recvLong() throws CommException;

    boolean recvBoolean() throws CommException;

    /**
     * RemotingInputStream returns null when the string was sent as length -1.
     */
    String recvString() throws CommException;
}
