/*
 * Sends one state change notification for a utility instance as command index 0, carrying
 * instanceId and state as two ints, and waits for the reply, rethrowing any exception it reports.
 */
package com.sun.jme.services.utilmanager.stubs;

public final class UtilityStateObserverStub extends com.sun.jme.remoting.BasicObjectStub implements com.sun.jme.services.utilmanager.UtilityStateObserver {
    /**
     * The two ints are written in parameter order, instanceId before state. The call returns only
     * after the reply for this commandId has been read and closed.
     */
    @Override
    public void notifyStateChanged(int instanceId, int state)throws com.sun.jme.remoting.CommException {
        int commandId = commandOutputStream.beginSendCommand(objectId);
        commandOutputStream.sendInt(0);
        commandOutputStream.sendInt(instanceId);
        commandOutputStream.sendInt(state);
        commandOutputStream.endSendCommand(commandId);
        responseInputStream.beginRecvResponse(commandId);
        Exception ex = recvExceptionResponse();
        try {
            if (ex != null) {
                responseInputStream.endRecvResponse(commandId);
                throw ex;
            }
            responseInputStream.endRecvResponse(commandId);
            return;
        } catch (com.sun.jme.remoting.CommException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException();
        }
    }
}
