/*
 * Receives handleCdcAppEvent calls sent by CdcAppStateObserverStub and runs them on the local
 * observer held by the superclass. Opcode 0 is the only command: the event string is read, the
 * receive is ended, the observer is called, and either a no-exception marker or an exception id
 * with the exception is written back.
 */
package com.sun.jme.services.cdcappmanager.skeletons;

import com.sun.jme.services.cdcappmanager.CdcAppStateObserver;

/**
 * This is the skeleton class generated to support invoking methods on object
 * implementing interface "com.sun.jme.services.cdcappmanager.CdcAppStateObserver"
 * remotely (through a client-side stub of the same interface.)
 */
public final class CdcAppStateObserverSkeleton extends com.sun.jme.remoting.BasicObjectSkeleton {

    protected CdcAppStateObserver getDelegateObject() {
        return (CdcAppStateObserver)localObject;
    }

    public void processNextCommand(int threadId) throws com.sun.jme.remoting.CommException {
        commandInputStream.beginRecvCommand(threadId);
        switch(commandInputStream.recvInt()) {
            case 0:
                java.lang.String event = commandInputStream.recvString();
                commandInputStream.endRecvCommand(threadId);
                try {
                    getDelegateObject().handleCdcAppEvent(event);
                    responseOutputStream.beginSendResponse(threadId);
                    sendNoExceptionResponse();
                    responseOutputStream.endSendResponse(threadId);
                } catch (com.sun.jme.remoting.CommException ce) {
                    // Communication failures propagate out of processNextCommand rather than being
                    // sent as a response, so the caller gets no response for this thread.
                    throw ce;
                } catch (Exception e) {
                    int excId = getRemoteExceptionId(e);
                    responseOutputStream.beginSendResponse(threadId);
                    sendExceptionResponse(excId, e);
                    responseOutputStream.endSendResponse(threadId);
                }
                break;
        }
    }
}
