package com.sun.jme.services.profiler.skeletons;

import com.sun.jme.remoting.BasicObjectSkeleton;
import com.sun.jme.remoting.CommException;
import com.sun.jme.services.profiler.NetworkMonitorEvent;
import com.sun.jme.services.profiler.NetworkMonitorObserver;

/**
 * Server-side dispatcher for NetworkMonitorObserver calls sent by NetworkMonitorObserverStub.
 * The event arrives by value.
 */
public final class NetworkMonitorObserverSkeleton extends BasicObjectSkeleton {
    protected NetworkMonitorObserver getDelegateObject() {
        return (NetworkMonitorObserver) localObject;
    }

    public void processNextCommand(int localRequestId) throws CommException {
        int cmd;
        //start receiving incoming command
        commandInputStream.beginRecvCommand(localRequestId);
        //read command id
        cmd = commandInputStream.recvInt();
        switch (cmd) {
        case 0:
            {
                // The event is created empty and filled from the stream, so the observer gets a
                // new object rather than the sender's.
                NetworkMonitorEvent event = new NetworkMonitorEvent();
                //receive command arguments
                event.recvObject(commandInputStream);
                //done receiving arguments
                commandInputStream.endRecvCommand(localRequestId);
                //invoke method on delegate object
                try {
                    int retVal = getDelegateObject().processNetworkMonitorEvent(event);
                    responseOutputStream.beginSendResponse(localRequestId);
                    sendNoExceptionResponse();
                    // The return value follows the no-exception marker, in the order
                    // NetworkMonitorObserverStub reads them.
                    responseOutputStream.sendInt(retVal);
                    responseOutputStream.endSendResponse(localRequestId);
                }catch(CommException ce) {
                    throw ce;
                }catch(Exception e) {
                    int remoteExcepId = getRemoteExceptionId(e);
                    responseOutputStream.beginSendResponse(localRequestId);
                    sendExceptionResponse(remoteExcepId, e);
                    responseOutputStream.endSendResponse(localRequestId);
                }
            }
            break;
        }
    }
}
