package com.sun.jme.toolkit.jsr253.shared;

import com.sun.jme.toolkit.remoting.client.api.CallbackRegistration;

import java.lang.reflect.Method;

/**
 * The callback registration glue that will be used on the MTA client side to
 * be able to register/unregister <code>MtaClientCallback</code> objects with
 * the MTA service.
 */

public class MtaClientCallbackRegistration implements CallbackRegistration<MtaClientCallback, Object>
{
    /**
     * These must match the server's method names exactly, since they are resolved by reflection.
     */
    private static final String REGISTER_MTA_MESSAGE_LISTENER_METHOD_NAME = "registerMtaClientCallback";
    private static final String UNREGISTER_MTA_MESSAGE_LISTENER_METHOD_NAME = "unregisterMtaClientCallback";

    /**
     * @see #MtaClientCallbackRegistration
     */
    private String phoneNumber;

    /**
     * The default constructor creates and prepares this object for
     * register it's callback with the MTA server.
     *
     * @param phoneNumber The phone number associated with this client endpoint
     */
    public MtaClientCallbackRegistration(String phoneNumber)
    {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void registerWith(MtaClientCallback callback, Object serviceHandle) throws Exception
    {
        // The handle is searched by name and exact parameter types, so its class must declare a
        // public registerMtaClientCallback(String, MtaClientCallback), or getMethod throws
        // NoSuchMethodException.
        Method registerMtaMessageListener = serviceHandle.getClass().getMethod(REGISTER_MTA_MESSAGE_LISTENER_METHOD_NAME,new Class[]{String.class, MtaClientCallback.class});
        registerMtaMessageListener.invoke(serviceHandle,new Object[]{phoneNumber,callback});
    }

    @Override
    public void unregisterFrom(MtaClientCallback callback, Object serviceHandle) throws Exception
    {
        // Unregistering is keyed by phone number alone; the callback argument is not passed on.
        Method unregisterMtaMessageListener = serviceHandle.getClass().getMethod(UNREGISTER_MTA_MESSAGE_LISTENER_METHOD_NAME, new Class[]{String.class});
        unregisterMtaMessageListener.invoke(serviceHandle,new Object[]{phoneNumber});
    }
}
