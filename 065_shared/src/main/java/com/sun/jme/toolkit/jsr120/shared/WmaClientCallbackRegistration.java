/*
 * Registers and unregisters a callback for one phone number on a server object of unknown type,
 * using reflection. Each call looks up a public method on the server's class by name and parameter
 * types, then invokes it with the stored number. Register passes the number and the callback,
 * while unregister passes only the number.
 */
package com.sun.jme.toolkit.jsr120.shared;

import java.lang.reflect.Method;

import com.sun.jme.toolkit.remoting.client.api.CallbackRegistration;

/**
 * This class encapsulates the registration and unregistration of a
 * {@link WmaClientCallback} for a phone number with the server.
 */
public class WmaClientCallbackRegistration
        implements CallbackRegistration<WmaClientCallback, Object> {

    private static final String REGISTER_WMA_MESSAGE_LISTENER_METHOD_NAME =
            "registerWmaClientCallback";
    private static final String UNREGISTER_WMA_MESSAGE_LISTENER_METHOD_NAME =
            "unregisterWmaClientCallback";

    /**
     * Set once at construction and used by both calls, so one instance pairs registration and
     * unregistration for the same number.
     */
    private String phoneNumber;

    public WmaClientCallbackRegistration(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void registerWith(WmaClientCallback callback,
            Object serverObject) throws Exception {
        Class<?> serverObjClass = serverObject.getClass();

        // getMethod throws NoSuchMethodException, which propagates to the caller, when no public
        // method has exactly these parameter types.
        Method registerMethod = serverObjClass.getMethod(
                REGISTER_WMA_MESSAGE_LISTENER_METHOD_NAME,
                new Class[] { String.class, WmaClientCallback.class });

        registerMethod.invoke(serverObject,
                new Object[] { phoneNumber, callback });
    }

    @Override
    public void unregisterFrom(WmaClientCallback callback, Object serverObject
            ) throws Exception {
        Class<?> serverObjClass = serverObject.getClass();

        // The callback argument is never passed here, because the server unregisters by phone
        // number alone.
        Method unregisterMethod = serverObjClass.getMethod(
                UNREGISTER_WMA_MESSAGE_LISTENER_METHOD_NAME,
                new Class[] { String.class });

        unregisterMethod.invoke(serverObject,
                new Object[] { phoneNumber });
    }
}
