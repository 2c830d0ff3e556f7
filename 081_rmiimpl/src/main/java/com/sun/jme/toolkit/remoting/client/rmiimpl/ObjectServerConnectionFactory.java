/*
 * Builds and starts an ObjectServerConnectionImpl for a named server object, using the registry
 * address set beforehand; openConnection either returns an already connected object or throws.
 */
package com.sun.jme.toolkit.remoting.client.rmiimpl;

import com.sun.jme.toolkit.remoting.client.api.ObjectServerConnection;
import com.sun.jme.toolkit.util.net.SocketAddressProvider;

public class ObjectServerConnectionFactory
{
	private SocketAddressProvider rmiRegistryAddress;
	
	public void setRmiRegistryAddress(SocketAddressProvider rmiRegistryAddress)
	{
		this.rmiRegistryAddress = rmiRegistryAddress;
	}

	
	public ObjectServerConnection openConnection(String objectId) throws Exception
	{
		// The new connection keeps a timeout and attempt delay of zero, so start makes at most two
		// attempts before it gives up on an unreachable server.
		ObjectServerConnectionImpl objectConnection = new ObjectServerConnectionImpl();
		objectConnection.setRmiRegistryAddress(rmiRegistryAddress);
		objectConnection.setName(objectId);
		objectConnection.start();
		
		return objectConnection;
	}
}
