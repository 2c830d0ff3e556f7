package com.sun.jme.services.utilmanager;

import com.sun.jme.remoting.CommException;

/**
 * A running utility. addRef and release count the references to it and return the new count.
 */
public interface UtilityInstance {

    int addRef() throws CommException;

    /**
     * Each reference from the service or from addRef needs one matching release.
     */
    int release() throws CommException;

    void addStateObserver(UtilityStateObserver observer) throws CommException;

    void removeStateObserver(UtilityStateObserver observer) throws CommException;

    void cancel() throws CommException, UtilityException;

    String[] getArguments() throws CommException;

    /**
     * The id that getUtilityInstance takes and that a state observer receives.
     */
    int getInstanceId() throws CommException;

    String getReturnValue() throws CommException;

    int getState() throws CommException;

    String getUtilityName() throws CommException;
}
