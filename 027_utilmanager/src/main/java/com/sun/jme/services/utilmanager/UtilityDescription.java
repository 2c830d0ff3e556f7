package com.sun.jme.services.utilmanager;

import com.sun.jme.remoting.CommException;
import com.sun.jme.remoting.DataRecv;
import com.sun.jme.remoting.DataSend;
import com.sun.jme.remoting.SerializableObject;

/**
 * Name and help text of a utility, passed by value.
 */
public class UtilityDescription implements SerializableObject {

    private String utilityName;
    private String utilityHelp;

    /**
     * Lets a receiver create an empty description and fill it with recvObject.
     */
    public UtilityDescription() {
    }

    public UtilityDescription(String utilityName, String utilityHelp) {
        this.utilityName = utilityName;
        this.utilityHelp = utilityHelp;
    }

    public String getUtilityName() {
        return utilityName;
    }

    public String getUtilityHelp() {
        return utilityHelp;
    }

    /**
     * The name comes first, then the help text. recvObject reads in the same order, so both
     * methods must change together.
     */
    public void sendObject(DataSend dataSend) throws CommException {
        dataSend.sendString(utilityName);
        dataSend.sendString(utilityHelp);
    }

    public void recvObject(DataRecv dataRecv) throws CommException {
        utilityName = dataRecv.recvString();
        utilityHelp = dataRecv.recvString();
    }
}
