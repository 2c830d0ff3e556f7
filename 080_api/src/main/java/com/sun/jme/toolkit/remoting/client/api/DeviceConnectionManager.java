package com.sun.jme.toolkit.remoting.client.api;

/**
 * DeviceConnectionManager is an interface which describes the 
 * responsibilities of management for a connection between the
 * local client and a remote device server.
 * 
 * The consumer of this class determines what a device-id means, for example
 * the port number on a remote process, or the filename and baudrate of a 
 * serial device.
 */
public interface DeviceConnectionManager {
	/**
	 * Opens a connection to the remote device identified by deviceId.
	 * 
	 * To close the connection, ObjectServerConnection.close() must be invoked.
	 * @param deviceId identifier of the device to connect to
	 * @return the connection to the device
	 * @throws Exception 
	 */
	public ObjectServerConnection openDeviceConnection(int deviceId) throws Exception;
}
