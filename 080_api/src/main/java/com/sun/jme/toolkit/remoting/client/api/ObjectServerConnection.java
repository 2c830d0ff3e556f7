package com.sun.jme.toolkit.remoting.client.api;

/**
 * ObjectServerConnection is an interface which describes the 
 * responsibilities of an object which exposes Object Network Server
 * functionality to remote clients.
 */
public interface ObjectServerConnection {
	/**
	 * Get access to a remote object on the server.
	 * 
	 * @param interfaceClass - the Class of the interface of the object we wish
	 *   to return.
	 * @param params - a String of parameters used to match a particular instance of the remote object.
	 * @return T - an instance of T which delegates to the remote object
	 */
	public <T> T findObject(Class<T> interfaceClass, String params) throws Exception;
	
	
	/**
	 * Registers an instance of a listener class with a remote object.
	 * 
	 * @param methodName
	 * @param listenerClass
	 * @param listenerObj
	 * @param registration Data for the callback registration
	 */   
	public <ListenerType> 
	    void registerCallback(String methodName,
	                      Class<ListenerType> listenerClass,
	                      ListenerType listenerObj,
	                      CallbackRegistration registration) throws Exception;
	

    /**
     * Variant of registerCallback() which names the methods used
     * to register and unregister the listener.
     * @param methodName
     * @param listenerClass
     * @param listenerObj
     * @param registerMethodName
     * @param removeMethodName
     * @throws Exception
     */
	public <ListenerType> 
        void registerCallback(String methodName,
                          Class<ListenerType> listenerClass,
                          ListenerType listenerObj,
                          String registerMethodName,
                          String removeMethodName) throws Exception;
	
	/**
	 * Inverse of the registerCallback method.
	 * 
	 * @param methodName
	 * @param listenerObj
	 */
	public void unregisterCallback(String methodName, Object listenerObj) throws Exception;
	
	/**
	 * @return true if the connection is alive
	 */
	public boolean isAlive();
	
	/**
	 * @param listener ObjectServerConnectionListener to add.
	 */
	public void addConnectionListener(ObjectServerConnectionListener listener);
	
	/**
	 * @param listener ObjectServerConnectionListener to remove.
	 */
	public void removeConnectionListener(ObjectServerConnectionListener listener);

	/**
	 * closes the connection to the managed device, and frees all resources 
	 * associated with this ObjectServerConnection.
	 */
	public void close();
}
