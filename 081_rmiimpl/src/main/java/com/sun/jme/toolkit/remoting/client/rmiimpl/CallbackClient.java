/*
 * Routes callback notifications from a remote callback server MBean to local listener objects.
 * Each registered listener gets a CallbackEntry, filed under its remote object name, whose id is
 * the value the server's registerCallback returns. start subscribes this object to the server's
 * notifications through the MBean connection, with a filter that passes only CallbackNotification
 * instances. When one arrives, handleNotification finds the entry with the same name and id and
 * calls the named method on it by reflection, using the carried parameter types and arguments; if
 * that call fails, the entry is dropped both locally and on the server. stop unsubscribes and then
 * unregisters every remaining entry, ignoring errors.
 */
package com.sun.jme.toolkit.remoting.client.rmiimpl;

import com.sun.jme.toolkit.remoting.client.api.CallbackRegistration;
import com.sun.jme.toolkit.remoting.shared.rmiimpl.CallbackNotification;
import com.sun.jme.toolkit.remoting.shared.rmiimpl.CallbackServer;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanServerConnection;
import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

public class CallbackClient implements NotificationListener
{
	private static final Logger LOGGER = Logger.getLogger(CallbackClient.class);
	
	/**
	 * The same filter instance is passed to both add and remove, because
	 * removeNotificationListener with a filter only removes a listener added with the same
	 * listener, filter and handback.
	 */
	public static NotificationFilter FILTER = new CallbackNotificationFilter();

	private final CallbackServer remoteServerObject;
	/**
	 * Maps a remote object name to its entries in registration order; it is read and changed under
	 * this object's monitor, since every caller that touches it is synchronized.
	 */
	private Map<String, List<CallbackEntry>> listenerRegistry = new HashMap<String, List<CallbackEntry>>();
	private final MBeanServerConnection mBeanConnection;
	private final ObjectName remoteServerName;

	public CallbackClient(MBeanServerConnection msc, ObjectName remoteServerObjectName, 
			CallbackServer remoteServerObject)
	{
		mBeanConnection = msc;
		remoteServerName = remoteServerObjectName;
		this.remoteServerObject = remoteServerObject;
	}
	
	void start() throws Exception
	{
		registerNotifications();
	}
	
	/**
	 * The notification subscription ends before the entries are unregistered on the server;
	 * because the method is synchronized, it cannot interleave with handleNotification.
	 */
	synchronized void stop()
	{
		unregisterNotifications();
		unregisterCallbacks();
	}
	
	private void registerNotifications() throws InstanceNotFoundException, IOException
	{
		mBeanConnection.addNotificationListener(remoteServerName, this, FILTER, null);
	}

	private void unregisterNotifications()
	{
		// Failures are swallowed, so stop still unregisters the callbacks when the connection is
		// already gone or the listener was never added.
		try
		{
			mBeanConnection.removeNotificationListener(remoteServerName, this, FILTER, null);
		} catch (Exception e)
		{
		}
	}

	public <ListenerType> void registerCallback(String remoteObjectName, Class<ListenerType> listenerType, 
			ListenerType listener, CallbackRegistration registration) throws Exception
	{
		// The entry is stored before the remote call, and its id is filled in afterwards from the
		// server's return value; the registration object is passed on to the server and is not
		// called here.
		createCallbackEntry(remoteObjectName, listener).id = 
				remoteServerObject.registerCallback(remoteObjectName, listenerType, registration);
	}

	public void unRegisterCallback(String remoteObjectName, Object proxy) throws Exception
	{
		// The listener is matched with equals; when no entry matches, nothing is sent to the
		// server.
		CallbackEntry callbackEntry = removeCallbackEntry(remoteObjectName, proxy);
		
		if(callbackEntry != null)
			remoteServerObject.unregisterCallback(callbackEntry.id);
	}
	
	private void unregisterCallbacks()
	{
		// Each pass takes any remaining name and removes its whole list, so the loop ends once the
		// map is empty; a failure for one id is ignored so the rest are still unregistered.
		while(listenerRegistry.keySet().size() > 0)
		{
			String remoteObjectName = listenerRegistry.keySet().iterator().next();
			List<CallbackEntry> itemList = listenerRegistry.remove(remoteObjectName);
			for(CallbackEntry entry : itemList)
				try{ remoteServerObject.unregisterCallback(entry.id); }catch (Exception e) {}
		}
	}

	private synchronized CallbackEntry createCallbackEntry(String remoteObjectName, Object listener)
	{
		// The first entry for a name creates its list; a listener registered twice gets two
		// separate entries.
		if(listenerRegistry.get(remoteObjectName) == null)
			listenerRegistry.put(remoteObjectName, new ArrayList<CallbackEntry>());
		
		CallbackEntry callbackEntry = new CallbackEntry();
		callbackEntry.listener = listener;
		callbackEntry.remoteObjectName = remoteObjectName;
		
		listenerRegistry.get(remoteObjectName).add(callbackEntry);
		
		return callbackEntry;
	}

	/**
	 * Removes only the first entry whose listener equals the given one; returns null when the name
	 * is unknown or nothing matches.
	 */
	private synchronized CallbackEntry removeCallbackEntry(String remoteObjectName, Object listener)
	{
		if(listenerRegistry.get(remoteObjectName) != null)
		{
			Iterator<CallbackEntry> iterator = listenerRegistry.get(remoteObjectName).iterator();
			while(iterator.hasNext())
			{
				CallbackEntry tmpEntry = iterator.next();
				if(tmpEntry.listener.equals(listener))
				{
					iterator.remove();
					return tmpEntry;
				}
			} 
		}
		
		return null;
	}

	/**
	 * Same search as the listener-based overload, but matching the server-assigned callback id;
	 * used when a callback fails to run.
	 */
	private synchronized CallbackEntry removeCallbackEntry(String remoteObjectName, long callbackId)
	{
		if(listenerRegistry.get(remoteObjectName) != null)
		{
			Iterator<CallbackEntry> iterator = listenerRegistry.get(remoteObjectName).iterator();
			while(iterator.hasNext())
			{
				CallbackEntry tmpEntry = iterator.next();
				if(tmpEntry.id == callbackId)
				{
					iterator.remove();
					return tmpEntry;
				}
			} 
		}
		
		return null;
	}
	
	@Override
	public synchronized void handleNotification(Notification notification, Object o)
	{
		LOGGER.debug("Handling notification " + notification);
		
		// This cast depends on FILTER having let only CallbackNotification instances through.
		CallbackNotification callbackNotification = (CallbackNotification) notification;
		List<CallbackEntry> entryList = listenerRegistry.get(callbackNotification.getRemoteObjectName());
		if(entryList == null || entryList.size() == 0)
			return;
		
		for(CallbackEntry entry : entryList)
		{
			// Only the entry whose id matches is invoked, and the method returns after success, so
			// at most one listener runs per notification.
			if(entry.id == callbackNotification.getCallbackId())
			{
				try
				{
				    invokeMethod(entry.listener,
				    		callbackNotification.getMethodCalled(), 
				    		callbackNotification.getMethodParams(), 
				    		callbackNotification.getArgsPassed());

				    return;
				    
				}catch(Exception e)
				{
					LOGGER.warn("Failed to invoke callback: object=" + entry.listener
							+ " method=" + callbackNotification.getMethodCalled() 
							+ " parameter types: " + callbackNotification.getMethodParams().length);
					disfunctionalCallback(callbackNotification);
					System.err.println("Failed to invoke callback:");
					e.printStackTrace();
					// the entry was removed from entryList, so iteration cannot go on
					return;
				}
			}
		}
	}
	
	/**
	 * Drops the failing entry by id, then asks the server to forget it; a server error is ignored,
	 * so the local removal still holds.
	 */
	private void disfunctionalCallback(CallbackNotification callbackNotification)
	{
		removeCallbackEntry(callbackNotification.getRemoteObjectName(), 
				callbackNotification.getCallbackId());
		
		try{
			remoteServerObject.unregisterCallback(callbackNotification.getCallbackId());
		}catch (Exception e) {}
	}
	
	private void invokeMethod(Object listener, String methodCalled,
			Class[] methodParams, Object[] argsPassed) throws Exception
	{
		// getMethod finds public methods, inherited ones included, by exact parameter types;
		// setAccessible lets the call succeed even when the listener's own class is not public.
		Method method = listener.getClass().getMethod(methodCalled, methodParams);
		method.setAccessible(true);
		method.invoke(listener, argsPassed);
	}
	
	/**
	 * One registered listener; id stays 0 until the server's registerCallback returns.
	 */
	static class CallbackEntry
	{
		long id;
		String remoteObjectName;
		Object listener;
	}

	static class CallbackNotificationFilter implements NotificationFilter
	{
		@Override
		public boolean isNotificationEnabled(Notification notification)
		{
			boolean result = notification instanceof CallbackNotification;
			LOGGER.debug("isNotificationEnabled " + notification + " returns " + result);
			return result;
		}
	}
}
