package com.sun.jme.services.profiler;

import java.io.ByteArrayOutputStream;

import com.sun.jme.remoting.CommException;
import com.sun.jme.remoting.DataRecv;
import com.sun.jme.remoting.DataSend;
import com.sun.jme.remoting.SerializableObject;

/**
 * Value object carried between endpoints by the remoting layer. The field meanings listed below
 * depend on messageDescriptor, so one field holds different data for different event kinds.
 */
public class NetworkMonitorEvent implements SerializableObject {
    /**
     * Type of message event for this object:
     *  - open service id
     *  - open service byte array
     *  - open specific service id success
     *  - open specific service id failed
     *  - open specific service array success
     *  - open specific service array failed
     *  - starting server connection
     *  - stopping server connection
     *  - client connect
     *  - client disconnect
     *  - service access voilation
     */
    private int         messageDescriptor;
    
    /**
     * Connection type for this object:
     *  - UNKNOWN
     *  - PROXY_TO_SERVER
     *  - PROXY_TO_CLIENT
     *  - SERVER_TO_PROXY
     *  - CLIENT_TO_PROXY
     */
    private byte        connectionType;
    
    /**
     * Command type for this object
     *  - startCall
     *  - startResponse
     *  - destroy
     *  - enableLocalGC
     */
    private byte        commandType;
    
    /**
     * Store useful integer data of this object:
     *  - serviceId
     *  - byteBufferSize
     *  - error message id
     */
    private int         intParam1;
    
    /**
     * Store useful integer data of this object:
     *  - behavior key
     */
    private int         intParam2;
    
    /**
     * Store useful long data of this object:
     *  - session ID
     */
    private long        longParam1;
    
    /**
     * Store string data of this object:
     *  - additional data storage
     */
    private String      stringParam1;
    
    /**
     * Store string data of this object:
     *  - connection hostname
     */
    private String      stringParam2;
    
    /**
     *   Store string data of this object:
     *       - connection thread name
     */
    private String      stringParam3;
    
    /**
     * Store raw data buffer from a service
     */
    private byte[]		buffer;
    
	/**
	 * @return Returns the intParam1.
	 */
	public int getIntParam1() {
		return intParam1;
	}
	
	/**
	 * @param intParam1 The intParam1 to set.
	 */
	public void setIntParam1(int intParam1) {
		this.intParam1 = intParam1;
	}
	
	/**
	 * @return Returns the intParam2.
	 */
	public int getIntParam2() {
		return intParam2;
	}
	
	/**
	 * @param intParam2 The intParam2 to set.
	 */
	public void setIntParam2(int intParam2) {
		this.intParam2 = intParam2;
	}
	
	/**
	 * @return Returns the longParam1.
	 */
	public long getLongParam1() {
		return longParam1;
	}
	
	/**
	 * @param longParam1 The longParam1 to set.
	 */
	public void setLongParam1(long longParam1) {
		this.longParam1 = longParam1;
	}
	
	/**
	 * @return Returns the stringParam1.
	 */
	public String getStringParam1() {
		return stringParam1;
	}
	
	/**
	 * @param stringParam1 The stringParam1 to set.
	 */
	public void setStringParam1(String stringParam1) {
		this.stringParam1 = stringParam1;
	}
	
	/**
	 * @return Returns the stringParam2.
	 */
	public String getStringParam2() {
		return stringParam2;
	}
	
	/**
	 * @param stringParam2 The stringParam2 to set.
	 */
	public void setStringParam2(String stringParam2) {
		this.stringParam2 = stringParam2;
	}

    /**
     * @return Returns the stringParam3.
     */
    public String getStringParam3() {
        return stringParam3;
    }
    
    /**
     * @param stringParam3 The stringParam3 to set.
     */
    public void setStringParam3(String stringParam3) {
        this.stringParam3 = stringParam3;
    }
    
	/**
	 * @return Returns the messageDescriptor.
	 */
	public int getMessageDescriptor() {
		return messageDescriptor;
	}
	
	/**
	 * @param messageDescriptor The messageDescriptor to set.
	 */
	public void setMessageDescriptor(int messageDescriptor) {
		this.messageDescriptor = messageDescriptor;
	}
	
	/**
	 * @return Returns the connectionType.
	 */
	public byte getConnectionType() {
		return connectionType;
	}
	
	/**
	 * @param connectionType The connectionType to set.
	 */
	public void setConnectionType(byte connectionType) {
		this.connectionType = connectionType;
	}
	
	/**
	 * @return Returns the commandType.
	 */
	public byte getCommandType() {
		return commandType;
	}
	
	/**
	 * @param commandType The commandType to set.
	 */
	public void setCommandType(byte commandType) {
		this.commandType = commandType;
	}

    /**
     * @return Returns the buffer.
     */
    public byte[] getBuffer() {
        return buffer;
    }
    
    /**
     * @param buffer The byte array to set.
     */
    public void setBuffer(byte[] buffer) {
        this.buffer = buffer;
    }
	
	/**
	 * Field labels follow the field names. The third string is printed under the label "s1", so
	 * the output shows two "s1" entries.
	 */
	public String toString() {
		return "Network Monitor Event: md = " + messageDescriptor + ", connectionType = " + connectionType + ", commandType = " + commandType +
			", i1 = " + intParam1 + ", i2 = " + intParam2 + ", l1 = " + longParam1 + ", s1 = " + stringParam1 + ", s2 = " + 
            stringParam2 + ", s1 = " + stringParam3;
	}

    /**
     * Wire order is fixed: int, byte, byte, int, int, long, three strings, then a length-prefixed
     * byte block. recvObject must read the same order, so both methods must be changed together.
     */
    public void sendObject(DataSend ds) throws CommException {
        ds.sendInt(messageDescriptor);
        ds.sendByte(connectionType);
        ds.sendByte(commandType);
        ds.sendInt(intParam1);
        ds.sendInt(intParam2);
        ds.sendLong(longParam1);
        ds.sendString(stringParam1);
        ds.sendString(stringParam2);
        ds.sendString(stringParam3);
        // A null buffer is sent as length 0, so the receiver gets an empty array and never null.
        // Null and empty cannot be told apart after transfer.
        if (buffer == null) {
            ds.sendInt(0);
        } else {
            ds.sendInt(buffer.length);
            // Each byte is sent as its own call. A 1024-byte buffer costs 1024 sendByte calls
            // after the length int.
            for (int i = 0; i < buffer.length; i++) {
                ds.sendByte(buffer[i]);
            }
        }
    }

    /**
     * Must mirror sendObject field for field. Any mismatch shifts every later read and corrupts
     * the rest of the stream.
     */
    public void recvObject(DataRecv dr) throws CommException {
        messageDescriptor = dr.recvInt();
        connectionType = dr.recvByte();
        commandType = dr.recvByte();
        intParam1 = dr.recvInt();
        intParam2 = dr.recvInt();
        longParam1 = dr.recvLong();
        stringParam1 = dr.recvString();
        stringParam2 = dr.recvString();
        stringParam3 = dr.recvString();
        // The length comes from the peer, so it is checked before any bytes are read.
        int length = dr.recvInt();
        if (length < 0) {
            // This is a runtime exception, not a CommException, so it escapes the declared throws
            // clause.
            throw new IllegalArgumentException("Invalid buffer length: " + length);
        }
        // Bytes are collected one at a time, and the stored array is always freshly built. A
        // length of 0 yields an empty array.
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int i = 0; i < length; i++) {
            data.write(dr.recvByte());
        }
        buffer = data.toByteArray();
    }
}
