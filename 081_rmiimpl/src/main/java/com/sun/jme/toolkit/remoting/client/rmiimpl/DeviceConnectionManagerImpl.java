/*
 * Opens a connection for a numeric device id by naming the server object "device-" followed by the
 * id, so 7 becomes "device-7".
 */
package com.sun.jme.toolkit.remoting.client.rmiimpl;

import com.sun.jme.toolkit.remoting.client.api.DeviceConnectionManager;
import com.sun.jme.toolkit.remoting.client.api.ObjectServerConnection;

public class DeviceConnectionManagerImpl extends ObjectServerConnectionFactory
		implements DeviceConnectionManager
{
	@Override
	public ObjectServerConnection openDeviceConnection(int objectId) throws Exception
	{
		return openConnection("device-" + objectId);
	} 
}
