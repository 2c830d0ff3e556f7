package com.sun.jme.toolkit.remoting.shared.rmiimpl;

import javax.management.Notification;

/**
 * One call of a registered listener: the method and its arguments, for the client to replay on
 * its own listener.
 */
public class CallbackNotification extends Notification {

    public static final String TYPE = "callback";

    private final long callbackId;
    private final String remoteObjectName;
    private final String methodCalled;
    /**
     * Parallel to argsPassed; with methodCalled these pick the overload to replay. Both arrays are
     * kept as given.
     */
    private final Class[] methodParams;
    private final Object[] argsPassed;

    public CallbackNotification(long callbackId, Object source, String remoteObjectName, String methodCalled,
            Class[] methodParams, Object[] argsPassed) {
        // The sequence number is always 0; clients tell these notifications apart by TYPE and
        // callbackId.
        super(TYPE, source, 0);
        this.callbackId = callbackId;
        this.remoteObjectName = remoteObjectName;
        this.methodCalled = methodCalled;
        this.methodParams = methodParams;
        this.argsPassed = argsPassed;
    }

    public long getCallbackId() {
        return callbackId;
    }

    public String getRemoteObjectName() {
        return remoteObjectName;
    }

    public String getMethodCalled() {
        return methodCalled;
    }

    public Class[] getMethodParams() {
        return methodParams;
    }

    public Object[] getArgsPassed() {
        return argsPassed;
    }
}
