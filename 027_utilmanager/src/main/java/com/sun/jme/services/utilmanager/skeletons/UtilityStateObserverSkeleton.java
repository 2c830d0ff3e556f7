package com.sun.jme.services.utilmanager.skeletons;

import com.sun.jme.remoting.BasicObjectSkeleton;
import com.sun.jme.remoting.CommException;
import com.sun.jme.services.utilmanager.UtilityStateObserver;

/**
 *
 * Skeleton for class UtilityStateObserver.
 *
 */
public final class UtilityStateObserverSkeleton extends BasicObjectSkeleton {

    protected UtilityStateObserver getDelegateObject() {
        return (UtilityStateObserver)localObject;
    }

    public void processNextCommand(int cmdId) throws CommException {
        commandInputStream.beginRecvCommand(cmdId);
        // The first int picks the method; only 0 is known, and any other reads nothing more and
        // sends no response.
        switch (commandInputStream.recvInt()) {
            case 0: notifyStateChanged_0(cmdId); break;
        }
    }

    private void notifyStateChanged_0(int cmdId) throws CommException {
        int instanceId;
        int state;
        // Read in the order they were sent: instanceId, then state.
        instanceId = commandInputStream.recvInt();
        state = commandInputStream.recvInt();
        // Reading ends before the delegate runs, so every branch below only writes a response.
        commandInputStream.endRecvCommand(cmdId);
        try {
            getDelegateObject().notifyStateChanged(instanceId, state);
            responseOutputStream.beginSendResponse(cmdId);
            sendNoExceptionResponse();
            responseOutputStream.endSendResponse(cmdId);
        } catch (CommException e) {
            // Link failures go up unanswered; any other exception returns to the caller as an
            // exception response.
            throw e;
        } catch (Exception e) {
            int exId = getRemoteExceptionId(e);
            responseOutputStream.beginSendResponse(cmdId);
            sendExceptionResponse(exId, e);
            responseOutputStream.endSendResponse(cmdId);
        }
    }
}
