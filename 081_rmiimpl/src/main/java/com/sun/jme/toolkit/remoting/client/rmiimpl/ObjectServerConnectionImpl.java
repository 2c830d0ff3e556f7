/*
 * Keeps a JMX connection over RMI to one named server object and offers proxies to its MBeans plus
 * a callback channel. start builds the service URL from the registry address and retries until it
 * connects, or until the timeout has passed and at least two attempts have been made; it then
 * reads the default domain and builds a CallbackClient over the server's CallbackServer MBean.
 * MBean names are formed from that domain, so any lookup needs start to have run first. A closed
 * or failed connection notification informs the listeners, then stops and closes the connection on
 * a separate thread; close performs the same teardown directly.
 */
package com.sun.jme.toolkit.remoting.client.rmiimpl;

import com.sun.jme.toolkit.remoting.client.api.CallbackRegistration;
import com.sun.jme.toolkit.remoting.client.api.ObjectServerConnection;
import com.sun.jme.toolkit.remoting.client.api.ObjectServerConnectionListener;
import com.sun.jme.toolkit.remoting.shared.rmiimpl.CallbackServer;
import com.sun.jme.toolkit.util.net.SocketAddressProvider;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.MBeanServerConnection;
import javax.management.MBeanServerInvocationHandler;
import javax.management.MalformedObjectNameException;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectionNotification;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.Context;

import org.apache.log4j.Logger;

public class ObjectServerConnectionImpl implements ObjectServerConnection, NotificationListener
{
	private static final Logger LOGGER = Logger.getLogger(ObjectServerConnectionImpl.class);

	private String name;//the name of the server object
	private SocketAddressProvider rmiRegistryAddress;
	private List<ObjectServerConnectionListener> connectionListeners = 
		new ArrayList<ObjectServerConnectionListener>();
	/**
	 * Total milliseconds start may spend retrying; the time measured around each failed attempt,
	 * sleep included, is subtracted from it.
	 */
	private int connectionTimeout;
	/**
	 * Milliseconds to sleep after each failed attempt; this time counts against connectionTimeout.
	 */
	private long connectionAttemptDelay;
	
	/**
	 * Set by start from the server's default domain; objectName uses it to build every MBean name.
	 */
	private transient String domain;
	private transient CallbackClient callbackClient;
	private transient JMXConnector jmxc;
	private transient MBeanServerConnection connection;

	public ObjectServerConnectionImpl(){}

	public void setRmiRegistryAddress(SocketAddressProvider rmiRegistryAddress)
	{
		this.rmiRegistryAddress = rmiRegistryAddress;
	}
	
	public void setConnectionTimeout(int connectionTimeout)
	{
		this.connectionTimeout = connectionTimeout;
	}
	
	public void setConnectionAttemptDelay(long connectionAttemptDelay)
	{
		this.connectionAttemptDelay = connectionAttemptDelay;
	}
	
	public void setName(String id)
	{
		this.name = id;
	}
	
	public void start() throws Exception
	{
	    // start on a live connection does nothing, which lets findObject and lookupMBean call it
	    // lazily.
	    if (connection != null)
	    {
	    	return;
	    }

	    Map environment = new HashMap();
	    environment.put(Context.INITIAL_CONTEXT_FACTORY, 
	    		"com.sun.jndi.rmi.registry.RegistryContextFactory");
	    
	    long timeLeft = connectionTimeout;
	    int startCount = 0;
	    
	    do
	    {	    	
	    	long start = System.currentTimeMillis();
	    	
	    	// The address is read again on every attempt, so a port that becomes known later is
	    	// picked up on a retry.
	    	InetSocketAddress socketAddress = rmiRegistryAddress.getSocketAddress();
	    	int rmiRegistryPort = socketAddress.getPort();
	    	String address = socketAddress.getAddress().getHostAddress();
		    String registryAddress = "rmi://" + address + ":" + rmiRegistryPort;
	    	environment.put(Context.PROVIDER_URL, registryAddress);
	    	String path = name;
		    String jmxServiceURL = "service:jmx:rmi:///jndi/" + registryAddress + "/" + path;
		    
		    startCount++;
		    try
		    {
		    	// A port of zero or below is treated like an unreachable server, so it goes
		    	// through the same retry path.
		    	if(rmiRegistryPort <= 0)
		    		throw new IOException("Remote server port is not obtained yet");
		    	
			    jmxc = connect(environment, jmxServiceURL);
			    
		    }catch(IOException e)
		    {
		    	LOGGER.warn("Remote object server is not running at " + jmxServiceURL);
		    	// Listeners are told openFailed once for each failed attempt, not once overall.
		    	for(ObjectServerConnectionListener listener : connectionListeners)
		    		listener.openFailed();
		    	
		    	Thread.sleep(connectionAttemptDelay);
		    	
		    	// For example, with a 3000 ms timeout, a 1000 ms delay and fast failures, timeLeft
		    	// goes 2000, 1000, 0, so the third attempt is the last; with a zero timeout a
		    	// second attempt still runs.
		    	timeLeft -= System.currentTimeMillis() - start;
		    	
		    	if(timeLeft <= 0 && startCount >= 2)
		    		break;//don't attempt anymore, server doesn't appear to be running
		    	
		    	continue;
		    }
		    
		    break;
		    
	    }while(true);
	    
	    if(jmxc != null)
	    {
	    	// Registering here means a later CLOSED or FAILED event on this connector reaches
	    	// handleNotification.
	    	jmxc.addConnectionNotificationListener(this, null, null);
	    	connection = jmxc.getMBeanServerConnection();
	    	domain = connection.getDefaultDomain();
	    	
	    	// connection and domain are set first, because objectName needs the domain and
	    	// findObject would otherwise call start again.
	    	callbackClient = new CallbackClient(
	    			connection, objectName("CallbackServer"), findObject(CallbackServer.class, "CallbackServer"));
	    	callbackClient.start();

	    }else
	    {
	    	throw new Exception("Connection failed");
	    }
	}

	private JMXConnector connect(Map environment, String jmxServiceURL) throws IOException
	{
		// The attempt is logged only when this logger has appenders attached directly to it.
		if(LOGGER.getAllAppenders().hasMoreElements())
	    	LOGGER.info("Connecting to " + jmxServiceURL);
	    
	    return JMXConnectorFactory.connect(new JMXServiceURL(jmxServiceURL), environment);
	}
	
	/**
	 * Clearing callbackClient makes isAlive report false and makes a second stop return early; the
	 * connector itself stays open until closeConnection runs.
	 */
	public synchronized void stop() throws Exception
	{
		//if the connection was already stopped, this callbackclient will be null
		if(callbackClient == null)
			return;
		
		callbackClient.stop();
		callbackClient = null;
	    connection = null;
	    jmxc.removeConnectionNotificationListener(this);
	}
	
	public synchronized void closeConnection() throws Exception
	{
		if(null == jmxc)
			return;
		
	    jmxc.close();
	    jmxc = null;
	}

	/**
	 * True from a successful start until stop.
	 */
	public boolean isAlive()
	{
		return callbackClient != null;
	}

	public void addConnectionListener(ObjectServerConnectionListener notificationListener)
	{
		LOGGER.debug("addConnectionListener " + notificationListener);
		connectionListeners.add(notificationListener);
	}
	public void removeConnectionListener(ObjectServerConnectionListener notificationListener)
	{
		LOGGER.debug("removeConnectionListener " + notificationListener);
		connectionListeners.remove(notificationListener);
	}
	

	/**
	 * These methods delegate to callbackClient, which exists only between start and stop.
	 */
	public <ListenerType> void registerCallback(String remoteObjectName,
			Class<ListenerType> listenerType, ListenerType listener, 
			CallbackRegistration registration) throws Exception
	{
		callbackClient.registerCallback(remoteObjectName, listenerType, listener, registration);
	}

	/**
	 * The two method names are wrapped in a CallbackRegistrationByReflection and passed along as
	 * the registration.
	 */
	public <ListenerType> void registerCallback(String remoteObjectName,
			Class<ListenerType> listenerType, ListenerType listener, 
			String registerMethodName, String unregisterMethodName) throws Exception
	{
		callbackClient.registerCallback(remoteObjectName, listenerType, listener, 
				new CallbackRegistrationByReflection(registerMethodName, unregisterMethodName));
	}

	public void unregisterCallback(String remoteObjectName,
			Object listener) throws Exception
	{
		callbackClient.unRegisterCallback(remoteObjectName, listener);
	}

	//------------ server object management stuff



	public <T> T findObject(Class<T> type, String objectId) throws Exception
	{
		// The object name needs the domain, which start reads.
		if (connection == null)
			start();
		return lookupMBean(type, objectName(objectId));
	}
	
	<T> T lookupMBean(Class<T> type, ObjectName mbeanName) throws Exception
	{
		if (connection == null)
		{
			start();
		}
		
		// Returns null instead of a proxy when no MBean with that name is registered; the final
		// false means the proxy does not act as a notification broadcaster.
		if(!connection.isRegistered(mbeanName))
			return null;
		
	    return type.cast(
	    		MBeanServerInvocationHandler.newProxyInstance(
	    				connection, mbeanName, type, false));
	}
	
	private ObjectName objectName(String id) throws MalformedObjectNameException
	{
		// For example, domain "DefaultDomain" and id "CallbackServer" give
		// "DefaultDomain:object=CallbackServer".
		return ObjectName.getInstance(domain + ":object=" + id);
	}
	
	
	//------- notification handling
	
	
	public void handleNotification(final Notification notification, final Object handback)
	{
		// A new thread is started for each notification, so this method returns at once and the
		// listener calls and teardown run outside the JMX dispatch.
		new Thread(new Runnable()
		{
			public void run()
			{
				LOGGER.info("Notification: " + notification);

				// The cast holds because this listener is registered only on the connector, which
				// sends connection notifications.
				JMXConnectionNotification jmxNotification = 
					(JMXConnectionNotification) notification;
				// Only CLOSED and FAILED trigger teardown; all other connection notification types
				// are just logged.
				if(jmxNotification.getType().equals(JMXConnectionNotification.CLOSED) ||
						jmxNotification.getType().equals(JMXConnectionNotification.FAILED))
				{
					LOGGER.warn("Connection lost!");
					LOGGER.debug("Notifying listeners");

					for(ObjectServerConnectionListener listener : connectionListeners)
					{
						LOGGER.debug("Notifying listener " + listener);
						listener.connectionLost();
					}
					
					synchronized(this)
					{
						try
						{
							// stop must run before closeConnection, because stop needs jmxc to
							// remove this listener and closeConnection sets jmxc to null.
							stop();
							closeConnection();

						}catch(Exception e)
						{
							LOGGER.error(e, e);
						}
					}
				}
			}
		}, "Object Server Connection - Handle JMX Notification Thread").start();
	}

	/**
	 * Teardown errors are logged at debug level rather than thrown, so close never fails.
	 */
	public synchronized void close() 
	{
		try
		{
			stop();
			closeConnection();
		} catch (Exception e)
		{		
			LOGGER.debug("Failed to close the connection.", e);			
		}
	}
}
