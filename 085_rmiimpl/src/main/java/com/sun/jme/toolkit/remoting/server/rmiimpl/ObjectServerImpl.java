package com.sun.jme.toolkit.remoting.server.rmiimpl;

import com.sun.jme.toolkit.naming.LocalObjectServer;
import com.sun.jme.toolkit.remoting.server.api.ObjectServer;

import java.util.HashMap;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * The naming context of a process whose objects other processes reach over JMX (see
 * {@link RemotingConnectorImpl}). Each object bound here that is a standard MBean is also
 * registered in the MBean server as {@code <default domain>:object=<name>}; the others stay
 * local. Holds the "CallbackServer" from the start.
 */
public class ObjectServerImpl extends LocalObjectServer implements ObjectServer {

    private static final Logger LOGGER = Logger.getLogger(ObjectServerImpl.class);

    /**
     * Each instance has an MBean server of its own; the objects exported here are reachable only
     * through this server.
     */
    final MBeanServer mBeanServer = MBeanServerFactory.newMBeanServer();

    private String name;

    public ObjectServerImpl() {
        super(new HashMap(), null);
        // The callback server is bound at construction, so listener registrations can be taken
        // before anything else is bound.
        registerObject(new CallbackServerImpl(this), "CallbackServer");
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void registerObject(Object object, String localName) {
        try {
            rebind(localName, object);
        } catch (NamingException e) {
            throw new IllegalStateException(e);
        }
    }

    public void unregisterObject(String localName) {
        try {
            unbind(localName);
        } catch (NamingException e) {
            throw new IllegalStateException(e);
        }
    }

    public Object findLocalObject(String localName) {
        try {
            return lookup(localName);
        } catch (NamingException e) {
            // A name that is not bound gives null rather than an exception.
            return null;
        }
    }

    @Override
    public void rebind(String localName, Object object) throws NamingException {
        // Unbinding first drops an MBean already registered under this name, so registerMBean does
        // not fail on the existing name.
        unbind(localName);
        super.rebind(localName, object);
        try {
            mBeanServer.registerMBean(object, objectName(localName));
        } catch (JMException e) {
            // Objects that are no compliant MBean, or names that make no valid object name, stay
            // in the local context only.
            LOGGER.debug(localName + " stays local: " + e);
        }
    }

    @Override
    public void unbind(String localName) throws NamingException {
        super.unbind(localName);
        try {
            // Names that were bound but never exported are not registered, and unregistering them
            // would throw.
            if (mBeanServer.isRegistered(objectName(localName))) {
                mBeanServer.unregisterMBean(objectName(localName));
            }
        } catch (JMException e) {
            // a name that is no valid object name was never exported
        }
    }

    private ObjectName objectName(String localName) throws JMException {
        // With the default domain "DefaultDomain", the name "DeviceManager" gives
        // "DefaultDomain:object=DeviceManager". A name holding ',' or '=' makes no valid object
        // name, and the object stays local.
        return ObjectName.getInstance(mBeanServer.getDefaultDomain() + ":object=" + localName);
    }
}
