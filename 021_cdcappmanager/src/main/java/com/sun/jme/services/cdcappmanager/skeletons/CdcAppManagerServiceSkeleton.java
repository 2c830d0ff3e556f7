/*
 * Receives calls made through CdcAppManagerServiceStub and runs them on the local
 * CdcAppManagerService held by the superclass. processNextCommand reads one command for a thread:
 * first an opcode, then the arguments in the order the stub wrote them. It ends the receive,
 * invokes the delegate, and writes a response that holds either a no-exception marker (plus the
 * int result for startCdcApplication) or an exception id with the exception. Opcodes 0, 1 and 2
 * must match the values the stub sends for add, remove and start. Observer arguments arrive as
 * object ids and are turned into CdcAppStateObserverStub instances, so events given to them travel
 * back across the link.
 */
package com.sun.jme.services.cdcappmanager.skeletons;

import com.sun.jme.services.cdcappmanager.CdcAppManagerService;

/**
 * This is the skeleton class generated to support invoking methods on object
 * implementing interface "com.sun.jme.services.cdcappmanager.CdcAppManagerService"
 * remotely (through a client-side stub of the same interface.)
 */
public final class CdcAppManagerServiceSkeleton extends com.sun.jme.remoting.BasicObjectSkeleton {

    /**
     * Casts the superclass's localObject, so binding this skeleton to an object that is not a
     * CdcAppManagerService fails here with a ClassCastException.
     */
    protected CdcAppManagerService getDelegateObject() {
        return (CdcAppManagerService)localObject;
    }

    /**
     * Reads exactly size strings in stream order. Callers handle the -1 null marker first, so any
     * other negative size is rejected here. For example, a size of 2 calls recvString twice and
     * returns a two-element array.
     */
    private java.lang.String[] recvStringArray(int size) throws com.sun.jme.remoting.CommException {
        if (size < 0) {
            throw new IllegalStateException();
        }
        // the list grows with the strings actually received
        java.util.List<java.lang.String> list = new java.util.ArrayList<java.lang.String>();
        for (int i = 0; i < size; i++) {
            list.add(commandInputStream.recvString());
        }
        return list.toArray(new java.lang.String[list.size()]);
    }

    public void processNextCommand(int threadId) throws com.sun.jme.remoting.CommException {
        commandInputStream.beginRecvCommand(threadId);
        switch(commandInputStream.recvInt()) {
            case 0:
                // The int read here is the object id that the stub registered for the caller's
                // observer; the registry looks up or registers a CdcAppStateObserverStub for that
                // id.
                com.sun.jme.services.cdcappmanager.stubs.CdcAppStateObserverStub addedObserver = (com.sun.jme.services.cdcappmanager.stubs.CdcAppStateObserverStub)stubRegistry.getOrRegisterObjectStub(commandInputStream.recvInt(), com.sun.jme.services.cdcappmanager.stubs.CdcAppStateObserverStub.class);
                // All arguments are read and the receive is ended before the delegate runs, and
                // the response is begun only after the call returns.
                commandInputStream.endRecvCommand(threadId);
                try {
                    getDelegateObject().addCdcAppStateObserver(addedObserver);
                    responseOutputStream.beginSendResponse(threadId);
                    sendNoExceptionResponse();
                    responseOutputStream.endSendResponse(threadId);
                } catch (com.sun.jme.remoting.CommException ce) {
                    // A communication failure is not sent back as a response; it propagates out of
                    // processNextCommand, and no response is written for this thread.
                    throw ce;
                } catch (Exception e) {
                    // Any other exception, checked or unchecked, is mapped to an id and sent back,
                    // where the stub's recvExceptionResponse picks it up and rethrows it.
                    int excId = getRemoteExceptionId(e);
                    responseOutputStream.beginSendResponse(threadId);
                    sendExceptionResponse(excId, e);
                    responseOutputStream.endSendResponse(threadId);
                }
                break;
            case 1:
                com.sun.jme.services.cdcappmanager.stubs.CdcAppStateObserverStub removedObserver = (com.sun.jme.services.cdcappmanager.stubs.CdcAppStateObserverStub)stubRegistry.getOrRegisterObjectStub(commandInputStream.recvInt(), com.sun.jme.services.cdcappmanager.stubs.CdcAppStateObserverStub.class);
                commandInputStream.endRecvCommand(threadId);
                try {
                    getDelegateObject().removeCdcAppStateObserver(removedObserver);
                    responseOutputStream.beginSendResponse(threadId);
                    sendNoExceptionResponse();
                    responseOutputStream.endSendResponse(threadId);
                } catch (com.sun.jme.remoting.CommException ce) {
                    throw ce;
                } catch (Exception e) {
                    int excId = getRemoteExceptionId(e);
                    responseOutputStream.beginSendResponse(threadId);
                    sendExceptionResponse(excId, e);
                    responseOutputStream.endSendResponse(threadId);
                }
                break;
            case 2:
                java.lang.String classname = commandInputStream.recvString();
                // an array size of -1 stands for a null array
                int arraySize2 = commandInputStream.recvInt();
                java.lang.String[] args;
                if (arraySize2 == -1) {
                    args = null;
                } else {
                    args = recvStringArray(arraySize2);
                }
                // The environment array uses the same layout as args, a size or -1 followed by the
                // elements, and is read second because the stub writes args first.
                int arraySize3 = commandInputStream.recvInt();
                java.lang.String[] environmentVars;
                if (arraySize3 == -1) {
                    environmentVars = null;
                } else {
                    environmentVars = recvStringArray(arraySize3);
                }
                commandInputStream.endRecvCommand(threadId);
                try {
                    int result = getDelegateObject().startCdcApplication(classname, args, environmentVars);
                    responseOutputStream.beginSendResponse(threadId);
                    sendNoExceptionResponse();
                    // The result follows the no-exception marker, matching the stub, which reads
                    // it only when no exception came back.
                    responseOutputStream.sendInt(result);
                    responseOutputStream.endSendResponse(threadId);
                } catch (com.sun.jme.remoting.CommException ce) {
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
