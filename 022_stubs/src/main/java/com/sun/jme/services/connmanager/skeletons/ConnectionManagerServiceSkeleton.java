package com.sun.jme.services.connmanager.skeletons;

import com.sun.jme.remoting.BasicObjectSkeleton;
import com.sun.jme.remoting.CommException;
import com.sun.jme.services.connmanager.ConnectionManagerService;

/**
 * Skeleton class for interface ConnectionManagerService; method ids 0 checkConnection and 1
 * initializeConnection, as ConnectionManagerServiceStub sends them.
 */
public final class ConnectionManagerServiceSkeleton extends BasicObjectSkeleton {

    private static final int METHOD_ID_CHECK_CONNECTION = 0;
    private static final int METHOD_ID_INITIALIZE_CONNECTION = 1;

    protected ConnectionManagerService getDelegateObject() {
        return (ConnectionManagerService) localObject;
    }

    /**
     * Both methods take no arguments and return nothing, so a successful response holds only the
     * no-exception marker.
     */
    public void processNextCommand(int RID) throws CommException {
        commandInputStream.beginRecvCommand(RID);
        int methodId = commandInputStream.recvInt();
        // Any other id returns here without ending the command or sending a response.
        if (methodId != METHOD_ID_CHECK_CONNECTION
                && methodId != METHOD_ID_INITIALIZE_CONNECTION) {
            return;
        }
        commandInputStream.endRecvCommand(RID);
        // CommException propagates. Any other exception, including JmeConnectionException, is sent
        // back as an exception response.
        try {
            if (methodId == METHOD_ID_CHECK_CONNECTION) {
                getDelegateObject().checkConnection();
            } else {
                getDelegateObject().initializeConnection();
            }
            responseOutputStream.beginSendResponse(RID);
            sendNoExceptionResponse();
            responseOutputStream.endSendResponse(RID);
        } catch (CommException ce) {
            throw ce;
        } catch (Exception e) {
            int exceptionId = getRemoteExceptionId(e);
            responseOutputStream.beginSendResponse(RID);
            sendExceptionResponse(exceptionId, e);
            responseOutputStream.endSendResponse(RID);
        }
    }
}
