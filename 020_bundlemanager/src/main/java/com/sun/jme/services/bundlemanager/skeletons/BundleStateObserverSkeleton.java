/*
 * Serves callbacks on a local BundleStateObserver that was exported to a remote
 * BundleManagerService. The only opcode handled is 0. For that opcode it reads the bundle id,
 * closes the command frame, and calls handleBundleEvent. It replies either with the no-exception
 * marker alone or with an exception id and the exception. A CommException is rethrown instead of
 * being replied.
 */
package com.sun.jme.services.bundlemanager.skeletons;

import com.sun.jme.remoting.BasicObjectSkeleton;
import com.sun.jme.remoting.CommException;
import com.sun.jme.services.bundlemanager.BundleStateObserver;

public final class BundleStateObserverSkeleton extends BasicObjectSkeleton
{

    public BundleStateObserverSkeleton() {}

    protected BundleStateObserver getDelegateObject() {
        // The inherited localObject must be a BundleStateObserver; it is the observer
        // BundleManagerServiceStub registered via getOrRegisterObjectSkeleton.
        return (BundleStateObserver) localObject;
    }

    public void processNextCommand(int cmdID) throws CommException
    {
        commandInputStream.beginRecvCommand(cmdID);

        // Opcode 0 matches the sendInt(0) in BundleStateObserverStub.handleBundleEvent.
        switch (commandInputStream.recvInt()) {

        case 0: {
            long bundleId = commandInputStream.recvLong();
            commandInputStream.endRecvCommand(cmdID);

            try {
                getDelegateObject().handleBundleEvent(bundleId);
                responseOutputStream.beginSendResponse(cmdID);
                sendNoExceptionResponse();
                responseOutputStream.endSendResponse(cmdID);
            } catch (CommException e) {
                throw e;
            } catch (Exception e) {
                // Exceptions thrown by the observer are returned to the caller rather than ending
                // this handler.
                int excID = getRemoteExceptionId(e);
                responseOutputStream.beginSendResponse(cmdID);
                sendExceptionResponse(excID, e);
                responseOutputStream.endSendResponse(cmdID);
            }

            break;
        }

        }
    }

}
