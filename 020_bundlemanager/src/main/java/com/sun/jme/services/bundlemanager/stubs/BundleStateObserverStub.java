/*
 * Client-side BundleStateObserver that forwards handleBundleEvent to a remote observer identified
 * by objectId. It sends opcode 0 and the bundle id, then waits for the response with the same
 * cmdID. A remote exception is thrown after the response frame is closed. CommException and
 * unchecked exceptions pass through unchanged, and any other checked exception becomes an
 * IllegalStateException.
 */
package com.sun.jme.services.bundlemanager.stubs;

import com.sun.jme.remoting.BasicObjectStub;
import com.sun.jme.remoting.CommException;
import com.sun.jme.services.bundlemanager.BundleStateObserver;

public final class BundleStateObserverStub extends BasicObjectStub
    implements BundleStateObserver
{

    public void handleBundleEvent(
            long bundleId) throws CommException
    {
        int cmdID = commandOutputStream.beginSendCommand(objectId);

        // Opcode 0 matches the only case in BundleStateObserverSkeleton.
        commandOutputStream.sendInt(0);
        commandOutputStream.sendLong(bundleId);

        commandOutputStream.endSendCommand(cmdID);
        responseInputStream.beginRecvResponse(cmdID);

        Exception myException = recvExceptionResponse();
        try {
            if (myException != null) {
                // The response frame is closed before throwing, so the stream stays aligned with
                // the next response.
                responseInputStream.endRecvResponse(cmdID);
                throw myException;
            }

            responseInputStream.endRecvResponse(cmdID);
        } catch (CommException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException();
        }
    }

}
