/*
 * An install failure that adds a numeric reason, a suite id and an extra data string to the
 * inherited message. Constructors that receive no reason or suite id set them to -1. All three
 * values travel over the remoting channel after the message.
 */
package com.sun.jme.services.appmanager;

import com.sun.jme.remoting.CommException;
import com.sun.jme.remoting.DataRecv;
import com.sun.jme.remoting.DataSend;
import com.sun.jme.remoting.SerializableObject;

public class InstallServiceException extends AppManagerServiceException 
     implements SerializableObject
{
    private int reason;
    private int suiteId;
    private String extraData;

    public InstallServiceException() {
       super();
       reason = -1; // Invalid reason
       suiteId = -1; // Invalid Suite ID
       extraData = null;
    }

    public InstallServiceException(String reason) {
       super(reason);
       this.reason = -1; // Invalid reason
       suiteId = -1; // Invalid Suite ID
       extraData = null;
    }


    /**
     * With no explicit super call, the no-argument parent constructor runs, so the inherited
     * message stays null and only reason and extraData describe the failure.
     */
    public InstallServiceException(int reason, String extraData)
    {
        this.reason = reason;
        this.extraData = extraData;
        suiteId = -1; // Invalid Suite ID
    }

    public InstallServiceException(int reason, String extraData, int suiteId)
    {
        this.reason = reason;
        this.extraData = extraData;
        this.suiteId = suiteId;
    }


    public int getSuiteId()
    {
	return suiteId;
    }
    
    public int getReason()
    {
        return reason;
    }

    public String getExtraData()
    {
        return extraData;
    }

    /**
     * The wire order is message, reason, extraData, suiteId, and recvObject reads in exactly this
     * order, so the two methods must change together.
     */
    public void sendObject(DataSend dataSend)
        throws CommException
    {
        super.sendObject(dataSend);
        dataSend.sendInt(getReason());
        dataSend.sendString(getExtraData());
        dataSend.sendInt(getSuiteId());
    }

    public void recvObject(DataRecv dataRecv)
        throws CommException
    {
        super.recvObject(dataRecv);
        reason = dataRecv.recvInt();
        extraData = dataRecv.recvString();
        suiteId = dataRecv.recvInt();
    }
}
