package com.sun.jme.toolkit.remoting.server.rmiimpl;

import com.sun.jme.toolkit.remoting.client.api.CallbackRegistration;
import com.sun.jme.toolkit.remoting.server.api.ObjectServer;
import com.sun.jme.toolkit.remoting.shared.rmiimpl.CallbackNotification;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.management.NotificationBroadcasterSupport;

import org.apache.log4j.Logger;

/**
 * Implementation of the CallbackServer that manages the registration of JMX listeners on RemoteComponent objects
 */
public class CallbackServerImpl extends NotificationBroadcasterSupport implements CallbackServerImplMBean {
    private static Logger log = Logger.getLogger(CallbackServerImpl.class);

    /**
     * The callbacks being managed, keyed by their id.
     */
    private Map<Long, CallbackEntry> callbacks = new HashMap<Long, CallbackEntry>();

    /**
     * Used to generate unique ids for all callbacks.
     */
    private long lastId = 0;

    /**
     * The object server that holds the objects we are registering listeners on.
     */
    private ObjectServer objectServer;

    /**
     * Inner class that captures the registration information about Callbacks
     */
    class CallbackEntry {
        long id;
        Object source;
        Object listenerProxy;
        CallbackRegistration registration;

        /**
         * Constructs an entry for the specified parameters.
         *
         * @param id              The unique id for the registration
         * @param source          The source object the listener is registered on.
         * @param listenerProxy   The dynamic proxy that was created for the listener interface.
         * @param registration    The registration object produced by the client
         */
        public CallbackEntry(long id, Object source, Object listenerProxy, CallbackRegistration registration) {
            this.id = id;
            this.source = source;
            this.listenerProxy = listenerProxy;
            this.registration = registration;
        }
    }

    /**
     * Creates a CallbackServerImpl whose callbacks are forwarded to an ObjectServer.
     *
     * @param objectServer    The object server that is holding the objects that will be registered with.  Normally this
     *                        will be the same object server that this will be registered with.
     */
    public CallbackServerImpl(ObjectServer objectServer) {
        log.debug("CallbackServer created");
        this.objectServer = objectServer;
    }

    /**
     * {@inheritDoc}
     */
    public long registerCallback(String objectName, Class listenerInterface, CallbackRegistration registration) throws Exception {
        log.debug("Registering callback on " + objectName + " with " + listenerInterface.getSimpleName());
        long callbackId;
        synchronized (callbacks) {
            // The id is taken before the lookup, so a failed lookup or registration uses up an id
            // that is never stored. Ids stay unique per server but can have gaps. The first id is
            // 0.
            callbackId = lastId++;
        }

        // First resolve the object
        Object source = objectServer.findLocalObject(objectName);
        if (source == null) {
            // The object is unknown to the object server
            throw new Exception("Can't find object: " + objectName);
        }
        // Next create a proxy for the listener (it is needed for some registration APIs like JMX)
        Object listenerProxy = createListnerProxy(callbackId, listenerInterface, objectName);
        // Now register the listener on the object and pass in the proxy instead of the real listener
        registration.registerWith(listenerProxy, source);
        // Succesfully registered the callback, up next save it so it can be unregistered later
        synchronized (callbacks) {
            // The entry is stored only after registerWith succeeds, so a failed registration
            // leaves nothing to unregister. Notifications can already flow before this put,
            // because the proxy does not consult the map.
            callbacks.put(callbackId, new CallbackEntry(callbackId, source, listenerProxy, registration));
        }
        log.debug("Callback succesfully registered with id " + callbackId + ".");

        return callbackId;
    }

    /**
     * {@inheritDoc}
     */
    public void unregisterCallback(long callbackId) throws Exception {
        log.debug("Removing callback with id " + callbackId);
        CallbackEntry entry;
        // first drop the entry from the managed callbacks
        synchronized (callbacks) {
            // Removing under the lock lets only one caller get the entry. A repeated or unknown id
            // returns without effect, and unregisterFrom runs outside the lock.
            entry = callbacks.remove(callbackId);
        }
        if (entry == null) {
            log.debug("Callback " + callbackId + " not found, nothing done.");
            return;
        }
        // then remove the listener from the source
        entry.registration.unregisterFrom(entry.listenerProxy, entry.source);
        log.debug("Callback " + callbackId + " removed from object.");

    }

    /**
     * Send callback event to all clients
     * 
     * @param callbackId      The unique id of the registered callback, taken from the CallbackProxy
     * @param objectName      The name of the object that the callback was registered on
     * @param method          The method to be called on the listener
     * @param args             The arguments for that method
     */
    private void sendInvocationNotification(long callbackId, String objectName, Method method, Object[] args) {
        // Parameter types travel with the method name so overloaded listener methods can be told
        // apart. The notification reaches every JMX listener registered on this MBean.
        sendNotification(new CallbackNotification(callbackId, this, objectName, method.getName(), method.getParameterTypes(), args));
        log.debug("sendInvocationNotification " + callbackId +' ' + objectName + ' ' + method.getName());
    }

    /**
     * Creates a dynamic proxy for the listener interface.   
     * 
     * @param callbackId        Unique id of the callback we are about to register
     * @param listenerInterface The listener interface we are about to register
     * @param objectName        The name of the object we are registering this callback with.
     * @return                  A dynamic proxy generated for the specified interface
     */
    private Object createListnerProxy(long callbackId, Class listenerInterface, String objectName) {
        // CallbackProxy is added so the proxy answers getCallbackId, which equals relies on.
        // listenerInterface must be visible from this class's loader, or Proxy.newProxyInstance
        // throws IllegalArgumentException.
        final Class[] interfaces = new Class[]{CallbackProxy.class, listenerInterface};
        return Proxy.newProxyInstance(CallbackServerImpl.class.getClassLoader(), interfaces, new CallbackInvocationHandler(callbackId, objectName));
    }

    /**
     * Tagging interface to mark a java.lang.reflect.Proxy whose invocations should be converted into
     * CallbackNotifications to flow to the clients.
     */
    public static interface CallbackProxy {
        long getCallbackId();
    }

    /**
     * Provide an implementation of InvocationHandler.invoke that will create notifications and distributes them to
     * clients when listener methods are called.  It also delegates hashCode, equals and toString calls to a special
     * implementation
     */
    class CallbackInvocationHandler implements InvocationHandler {

        private String objectName;
        private long id;

        /**
         * Constructs the invocation handler with the specified id
         *
         * @param id             The unique id of the proxy generated by this handler
         * @param objectName     The name of the object the callback was registered on, used for creating the callback notification
         */
        public CallbackInvocationHandler(long id, String objectName) {
            this.objectName = objectName;
            this.id = id;
        }

        /**
         * Handles equals, hashCode, toString and getCallbackId locally; every other call is sent as a notification.
         * Equality holds only against another callback proxy with the same id.
         * {@inheritDoc}
         */
        public Object invoke(Object proxyObject, Method method, Object[] args) throws Throwable {
            // Calls are matched by method name alone, so any listener method named equals,
            // hashCode, toString or getCallbackId is answered here and never forwarded.
            if ("equals".equals(method.getName())) {
                Object other = args[0];
                // A callback proxy from a different CallbackServerImpl with the same id also
                // compares equal.
                if (other != null && Proxy.isProxyClass(other.getClass())) {
                    // If the other object is a dynamic proxy then compare the callback ids
                    if (other instanceof CallbackProxy) {
                        CallbackProxy callbackProxy = (CallbackProxy) other;
                        return id == callbackProxy.getCallbackId();
                    }
                }
                return false;
            }
            if ("hashCode".equals(method.getName())) {
                // The long id is truncated to int, which stays consistent with equals because
                // equal ids give equal hashes. For example, id 5 hashes to 5.
                return (int) id;
            }

            if ("toString".equals(method.getName())) {
                return "CallbackProxy(" + id + ")";
            }

            if ("getCallbackId".equals(method.getName())) {
                return id;
            }
            // Send the notification to the subscribers to the call back server
            sendInvocationNotification(id, objectName, method, args);

            // Forwarded listener methods should return void or an object type. With a primitive
            // return type, the proxy throws NullPointerException on this null.
            return null;
        }
    }
}
