/*
 * Forwards handleCdcAppEvent to the remote observer with this objectId. It sends opcode 0 and the
 * event string, then waits for the response under the same thread id. Any CommException or runtime
 * exception that comes back is rethrown, and any other exception becomes an IllegalStateException.
 */
package com.sun.jme.services.cdcappmanager.stubs;

/**
 * This is the client stub class generated for remote access to an object
 * that implements the remote interface "com.sun.jme.services.cdcappmanager.CdcAppStateObserver".
 */
public final class CdcAppStateObserverStub extends com.sun.jme.remoting.BasicObjectStub implements com.sun.jme.services.cdcappmanager.CdcAppStateObserver {

    @Override
    public void handleCdcAppEvent(java.lang.String event) throws com.sun.jme.remoting.CommException {
        int threadId = commandOutputStream.beginSendCommand(objectId);
        commandOutputStream.sendInt(0);
        commandOutputStream.sendString(event);
        commandOutputStream.endSendCommand(threadId);
        responseInputStream.beginRecvResponse(threadId);
        Exception exc = recvExceptionResponse();
        try {
            if (exc != null) {
                responseInputStream.endRecvResponse(threadId);
                throw exc;
            }
            responseInputStream.endRecvResponse(threadId);
        } catch (com.sun.jme.remoting.CommException ce) {
            throw ce;
        } catch (RuntimeException re) {
            throw re;
        } catch (Exception e) {
            throw new IllegalStateException();
        }
    }
}
