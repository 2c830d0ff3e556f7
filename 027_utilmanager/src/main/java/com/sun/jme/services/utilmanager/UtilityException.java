package com.sun.jme.services.utilmanager;

import com.sun.jme.remoting.CommException;
import com.sun.jme.remoting.DataRecv;
import com.sun.jme.remoting.DataSend;
import com.sun.jme.remoting.SerializableObject;

/**
 * A utility failed; only the message crosses the wire, the subclass is kept.
 */
public class UtilityException extends Exception implements SerializableObject {

    /**
     * The message that goes over the wire; getMessage returns it instead of Throwable's own detail
     * message.
     */
    private String message;

    public UtilityException() {
    }

    public UtilityException(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Only the message is sent, so the receiving side rebuilds the exception from the message
     * alone.
     */
    public void sendObject(DataSend dataSend) throws CommException {
        dataSend.sendString(message);
    }

    public void recvObject(DataRecv dataRecv) throws CommException {
        message = dataRecv.recvString();
    }
}
