package com.sun.jme.services.profiler.skeletons;

import com.sun.jme.remoting.BasicObjectSkeleton;
import com.sun.jme.remoting.CommException;
import com.sun.jme.services.profiler.LoggingObserver;

/**
 * Server-side dispatcher for LoggingObserver calls sent by LoggingObserverStub.
 */
public final class LoggingObserverSkeleton extends BasicObjectSkeleton {
    protected LoggingObserver getDelegateObject() {
        return (LoggingObserver) localObject;
    }

    /**
     * Only id 0, processLoggingMessages, is handled. Its one string argument may hold several
     * messages separated by '\b'.
     */
    public void processNextCommand(int localRequestId) throws CommException {
        int cmd;
        //start receiving incoming command
        commandInputStream.beginRecvCommand(localRequestId);
        //read command id
        cmd = commandInputStream.recvInt();
        switch (cmd) {
        case 0:
            {
                String logRecord;
                //receive command arguments
                logRecord = commandInputStream.recvString();
                //done receiving arguments
                commandInputStream.endRecvCommand(localRequestId);
                //invoke method on delegate object
                try {
                    // The observer returns nothing, so success sends only the no-exception marker.
                    // CommException propagates, and any other exception goes back as an exception
                    // response.
                    getDelegateObject().processLoggingMessages(logRecord);
                    responseOutputStream.beginSendResponse(localRequestId);
                    sendNoExceptionResponse();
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
