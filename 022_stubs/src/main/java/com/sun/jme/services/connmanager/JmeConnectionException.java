package com.sun.jme.services.connmanager;

import com.sun.jme.remoting.CommException;
import com.sun.jme.remoting.DataRecv;
import com.sun.jme.remoting.DataSend;
import com.sun.jme.remoting.SerializableObject;

/**
 * The connection manager refused the connection; only the message crosses the wire.
 */
public class JmeConnectionException extends Exception implements SerializableObject
{
    private String message;

    public JmeConnectionException()
    {
    }

    /**
     * The message is kept only in this field and is not passed to Exception, so getMessage returns
     * the field.
     */
    public JmeConnectionException(String message)
    {
        this.message = message;
    }

    public String getMessage()
    {
        return message;
    }

    /**
     * Only the message is written. The stack trace and cause stay on the sending side.
     */
    public void sendObject(DataSend dataSend) throws CommException
    {
        dataSend.sendString(message);
    }

    public void recvObject(DataRecv dataRecv) throws CommException
    {
        message = dataRecv.recvString();
    }
}
