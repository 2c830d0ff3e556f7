/*
 * Forwards CdcAppManagerService calls over the remoting link to the skeleton identified by
 * objectId. Each method begins a command, then writes its opcode (0 add, 1 remove, 2 start) and
 * its arguments in the order CdcAppManagerServiceSkeleton reads them. It then ends the command and
 * waits for the response under the same thread id. The response first carries an optional
 * exception, and only when there is none does startCdcApplication read its int result. An observer
 * is registered locally as a CdcAppStateObserverSkeleton, and only its object id is sent, so the
 * remote side can call back into it.
 */
package com.sun.jme.services.cdcappmanager.stubs;

/**
 * This is the client stub class generated for remote access to an object
 * that implements the remote interface "com.sun.jme.services.cdcappmanager.CdcAppManagerService".
 */
public final class CdcAppManagerServiceStub extends com.sun.jme.remoting.BasicObjectStub implements com.sun.jme.services.cdcappmanager.CdcAppManagerService {

    @Override
    public void addCdcAppStateObserver(com.sun.jme.services.cdcappmanager.CdcAppStateObserver observer) throws com.sun.jme.remoting.CommException {
        // The returned thread id ties this command to its response, and every begin and end call
        // on both streams passes it back.
        int threadId = commandOutputStream.beginSendCommand(objectId);
        commandOutputStream.sendInt(0);
        // Gets or registers a skeleton for the local observer, so that the far side can reach it
        // by object id.
        com.sun.jme.remoting.ObjectSkeleton observerSkeleton = skeletonRegistry.getOrRegisterObjectSkeleton(observer, com.sun.jme.services.cdcappmanager.skeletons.CdcAppStateObserverSkeleton.class);
        commandOutputStream.sendInt(observerSkeleton.getObjectId());
        commandOutputStream.endSendCommand(threadId);
        responseInputStream.beginRecvResponse(threadId);
        Exception exc = recvExceptionResponse();
        try {
            if (exc != null) {
                // The response is ended before the exception is rethrown, so the stream is not
                // left inside this response.
                responseInputStream.endRecvResponse(threadId);
                throw exc;
            }
            responseInputStream.endRecvResponse(threadId);
        } catch (com.sun.jme.remoting.CommException ce) {
            throw ce;
        } catch (RuntimeException re) {
            throw re;
        } catch (Exception e) {
            // Other checked exceptions cannot be declared by this method, so each one becomes a
            // new IllegalStateException that carries none of its details.
            throw new IllegalStateException();
        }
    }

    @Override
    public void removeCdcAppStateObserver(com.sun.jme.services.cdcappmanager.CdcAppStateObserver observer) throws com.sun.jme.remoting.CommException {
        int threadId = commandOutputStream.beginSendCommand(objectId);
        commandOutputStream.sendInt(1);
        com.sun.jme.remoting.ObjectSkeleton observerSkeleton = skeletonRegistry.getOrRegisterObjectSkeleton(observer, com.sun.jme.services.cdcappmanager.skeletons.CdcAppStateObserverSkeleton.class);
        commandOutputStream.sendInt(observerSkeleton.getObjectId());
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

    @Override
    public int startCdcApplication(java.lang.String classname, java.lang.String[] args, java.lang.String[] environmentVars) throws com.sun.jme.remoting.CommException {
        int threadId = commandOutputStream.beginSendCommand(objectId);
        commandOutputStream.sendInt(2);
        commandOutputStream.sendString(classname);
        // a null array is sent as size -1
        if (args == null) {
            commandOutputStream.sendInt(-1);
        } else {
            commandOutputStream.sendInt(args.length);
            for (int i = 0; i < args.length; i++) {
                // The elements follow the length in index order. For example, {"-v","x"} goes out
                // as 2, "-v", "x", and the skeleton reads the same count back.
                commandOutputStream.sendString(args[i]);
            }
        }
        if (environmentVars == null) {
            commandOutputStream.sendInt(-1);
        } else {
            commandOutputStream.sendInt(environmentVars.length);
            for (int i = 0; i < environmentVars.length; i++) {
                commandOutputStream.sendString(environmentVars[i]);
            }
        }
        commandOutputStream.endSendCommand(threadId);
        responseInputStream.beginRecvResponse(threadId);
        Exception exc = recvExceptionResponse();
        try {
            if (exc != null) {
                responseInputStream.endRecvResponse(threadId);
                throw exc;
            }
            // The result is read only after a null exception, matching the skeleton, which writes
            // it after the no-exception marker.
            int result = responseInputStream.recvInt();
            responseInputStream.endRecvResponse(threadId);
            return result;
        } catch (com.sun.jme.remoting.CommException ce) {
            throw ce;
        } catch (RuntimeException re) {
            throw re;
        } catch (Exception e) {
            throw new IllegalStateException();
        }
    }
}
