/*
 * A checked exception whose only state is its own message field, which it writes to and reads from
 * the remoting channel as a single string.
 */
package com.sun.jme.services.appmanager;

import com.sun.jme.remoting.CommException;
import com.sun.jme.remoting.DataRecv;
import com.sun.jme.remoting.DataSend;
import com.sun.jme.remoting.SerializableObject;

public class AppManagerServiceException extends Exception 
     implements SerializableObject
{
    private String message = null;

    public AppManagerServiceException() { }

    public AppManagerServiceException(String message)
    {
        this.message = message;
    }

    public String getMessage()
    {
        return message;
    }

    public void sendObject(DataSend dataSend)
        throws CommException
    {
        dataSend.sendString(getMessage());
    }

    public void recvObject(DataRecv dataRecv)
        throws CommException
    {
        // Reading overwrites the message in place, and InstallServiceException reads its fields
        // right after this string.
        message = dataRecv.recvString();
    }
}
