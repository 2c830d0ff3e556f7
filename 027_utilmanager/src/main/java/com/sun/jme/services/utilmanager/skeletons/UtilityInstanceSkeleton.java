/*
 * Serves remote calls on one UtilityInstance. processNextCommand reads a method number and hands
 * control to a private handler. The handler reads any arguments, closes the command with
 * endRecvCommand, calls the delegate held in localObject and writes a framed reply for the same
 * cmdId. A reply carries either a no-exception marker and the result, or, when the delegate throws
 * anything but CommException, an exception id and the exception. addRef and release also adjust
 * the skeleton's own count through addRefInternal and releaseInternal, after the reply is written.
 * Observer arguments arrive as object ids and are resolved to UtilityStateObserverStub objects
 * through stubRegistry.
 */
package com.sun.jme.services.utilmanager.skeletons;

import com.sun.jme.remoting.CommException;
import com.sun.jme.remoting.RefCountingSkeleton;
import com.sun.jme.services.utilmanager.UtilityInstance;
import com.sun.jme.services.utilmanager.stubs.UtilityStateObserverStub;

/**
 *
 * Skeleton for class UtilityInstance.
 *
 */
public final class UtilityInstanceSkeleton extends RefCountingSkeleton {

    /**
     * Casts the generic localObject kept by the base class to the interface the handlers call;
     * each handler fetches it on every request.
     */
    protected UtilityInstance getDelegateObject() {
        return (UtilityInstance)localObject;
    }

    /**
     * The first int after beginRecvCommand selects the handler. Numbers 0 to 9 follow the
     * alphabetical order of the remote methods, so the sending side must number them the same way.
     * Each handler finishes reading the command itself, since only it knows how many arguments
     * follow the method number.
     */
    public void processNextCommand(int cmdId) throws CommException {
        commandInputStream.beginRecvCommand(cmdId);
        switch (commandInputStream.recvInt()) {
            case 0: addRef_0(cmdId); break;
            case 1: addStateObserver_1(cmdId); break;
            case 2: cancel_2(cmdId); break;
            case 3: getArguments_3(cmdId); break;
            case 4: getInstanceId_4(cmdId); break;
            case 5: getReturnValue_5(cmdId); break;
            case 6: getState_6(cmdId); break;
            case 7: getUtilityName_7(cmdId); break;
            case 8: release_8(cmdId); break;
            case 9: removeStateObserver_9(cmdId); break;
        }
    }

    private void addRef_0(int cmdId) throws CommException {
        // No arguments follow the method number, so the command is closed before the delegate is
        // invoked.
        commandInputStream.endRecvCommand(cmdId);
        try {
            {
                int refCount;
                // The delegate's count is returned to the caller as the only int in the reply
                // body.
                refCount = getDelegateObject().addRef();
                responseOutputStream.beginSendResponse(cmdId);
                sendNoExceptionResponse();
                responseOutputStream.sendInt(refCount);
                responseOutputStream.endSendResponse(cmdId);
                // Reached only when the delegate's addRef returned and the reply was written. If
                // addRef throws, control jumps to the catch blocks and the skeleton's own count is
                // not raised.
                addRefInternal();
            }
        } catch (CommException e) {
            // Transport failures are rethrown to the caller of processNextCommand instead of being
            // encoded into a reply.
            throw e;
        } catch (Exception e) {
            // Any other exception from the delegate is mapped to a numeric id and sent in place of
            // a result, so the caller still receives a reply for this cmdId.
            int exId = getRemoteExceptionId(e);
            responseOutputStream.beginSendResponse(cmdId);
            sendExceptionResponse(exId, e);
            responseOutputStream.endSendResponse(cmdId);
        }
    }

    private void addStateObserver_1(int cmdId) throws CommException {
        UtilityStateObserverStub observer;
        // The observer arrives as an int object id. stubRegistry returns the stub registered for
        // that id or registers a new UtilityStateObserverStub for it. This read must come before
        // endRecvCommand, because it consumes the command's only argument.
        observer = (UtilityStateObserverStub)stubRegistry.getOrRegisterObjectStub(commandInputStream.recvInt(), UtilityStateObserverStub.class);
        commandInputStream.endRecvCommand(cmdId);
        try {
            getDelegateObject().addStateObserver(observer);
            // The reply is written only after the delegate has taken the observer, so the caller's
            // wait covers the registration.
            responseOutputStream.beginSendResponse(cmdId);
            sendNoExceptionResponse();
            responseOutputStream.endSendResponse(cmdId);
        } catch (CommException e) {
            throw e;
        } catch (Exception e) {
            int exId = getRemoteExceptionId(e);
            responseOutputStream.beginSendResponse(cmdId);
            sendExceptionResponse(exId, e);
            responseOutputStream.endSendResponse(cmdId);
        }
    }

    private void cancel_2(int cmdId) throws CommException {
        commandInputStream.endRecvCommand(cmdId);
        try {
            // A void call: the success reply carries only the no-exception marker.
            getDelegateObject().cancel();
            responseOutputStream.beginSendResponse(cmdId);
            sendNoExceptionResponse();
            responseOutputStream.endSendResponse(cmdId);
        } catch (CommException e) {
            throw e;
        } catch (Exception e) {
            int exId = getRemoteExceptionId(e);
            responseOutputStream.beginSendResponse(cmdId);
            sendExceptionResponse(exId, e);
            responseOutputStream.endSendResponse(cmdId);
        }
    }

    private void getArguments_3(int cmdId) throws CommException {
        commandInputStream.endRecvCommand(cmdId);
        try {
            {
                String[] arguments;
                arguments = getDelegateObject().getArguments();
                responseOutputStream.beginSendResponse(cmdId);
                sendNoExceptionResponse();
                {
                    // Arrays are encoded as a length followed by the elements, with -1 reserved
                    // for null, so a null array and an empty one stay distinct. For example {"a",
                    // "b"} is sent as 2, "a", "b", and an empty array as 0 alone.
                    if (arguments == null) {
                        responseOutputStream.sendInt(-1);
                    } else {
                        responseOutputStream.sendInt(arguments.length);
                        int idx = 0;
                        while (idx < arguments.length) {
                            responseOutputStream.sendString(arguments[idx++]);
                        }
                    }
                }
                responseOutputStream.endSendResponse(cmdId);
            }
        } catch (CommException e) {
            throw e;
        } catch (Exception e) {
            int exId = getRemoteExceptionId(e);
            responseOutputStream.beginSendResponse(cmdId);
            sendExceptionResponse(exId, e);
            responseOutputStream.endSendResponse(cmdId);
        }
    }

    private void getInstanceId_4(int cmdId) throws CommException {
        commandInputStream.endRecvCommand(cmdId);
        try {
            {
                int instanceId;
                instanceId = getDelegateObject().getInstanceId();
                responseOutputStream.beginSendResponse(cmdId);
                sendNoExceptionResponse();
                responseOutputStream.sendInt(instanceId);
                responseOutputStream.endSendResponse(cmdId);
            }
        } catch (CommException e) {
            throw e;
        } catch (Exception e) {
            int exId = getRemoteExceptionId(e);
            responseOutputStream.beginSendResponse(cmdId);
            sendExceptionResponse(exId, e);
            responseOutputStream.endSendResponse(cmdId);
        }
    }

    private void getReturnValue_5(int cmdId) throws CommException {
        commandInputStream.endRecvCommand(cmdId);
        try {
            {
                String returnValue;
                // The string goes back as a single sendString after the marker, with no length
                // prefix of its own.
                returnValue = getDelegateObject().getReturnValue();
                responseOutputStream.beginSendResponse(cmdId);
                sendNoExceptionResponse();
                responseOutputStream.sendString(returnValue);
                responseOutputStream.endSendResponse(cmdId);
            }
        } catch (CommException e) {
            throw e;
        } catch (Exception e) {
            int exId = getRemoteExceptionId(e);
            responseOutputStream.beginSendResponse(cmdId);
            sendExceptionResponse(exId, e);
            responseOutputStream.endSendResponse(cmdId);
        }
    }

    private void getState_6(int cmdId) throws CommException {
        commandInputStream.endRecvCommand(cmdId);
        try {
            {
                int state;
                // The state is sent as a bare int; this skeleton does not interpret or check its
                // value.
                state = getDelegateObject().getState();
                responseOutputStream.beginSendResponse(cmdId);
                sendNoExceptionResponse();
                responseOutputStream.sendInt(state);
                responseOutputStream.endSendResponse(cmdId);
            }
        } catch (CommException e) {
            throw e;
        } catch (Exception e) {
            int exId = getRemoteExceptionId(e);
            responseOutputStream.beginSendResponse(cmdId);
            sendExceptionResponse(exId, e);
            responseOutputStream.endSendResponse(cmdId);
        }
    }

    private void getUtilityName_7(int cmdId) throws CommException {
        commandInputStream.endRecvCommand(cmdId);
        try {
            {
                String utilityName;
                utilityName = getDelegateObject().getUtilityName();
                responseOutputStream.beginSendResponse(cmdId);
                sendNoExceptionResponse();
                responseOutputStream.sendString(utilityName);
                responseOutputStream.endSendResponse(cmdId);
            }
        } catch (CommException e) {
            throw e;
        } catch (Exception e) {
            int exId = getRemoteExceptionId(e);
            responseOutputStream.beginSendResponse(cmdId);
            sendExceptionResponse(exId, e);
            responseOutputStream.endSendResponse(cmdId);
        }
    }

    private void release_8(int cmdId) throws CommException {
        commandInputStream.endRecvCommand(cmdId);
        try {
            {
                int refCount;
                // The count the caller receives is the delegate's value, not the skeleton's
                // internal count.
                refCount = getDelegateObject().release();
                responseOutputStream.beginSendResponse(cmdId);
                sendNoExceptionResponse();
                responseOutputStream.sendInt(refCount);
                responseOutputStream.endSendResponse(cmdId);
                // Runs only when the delegate's release returned normally and the reply was sent;
                // a throwing release leaves the skeleton's count unchanged.
                releaseInternal();
            }
        } catch (CommException e) {
            throw e;
        } catch (Exception e) {
            int exId = getRemoteExceptionId(e);
            responseOutputStream.beginSendResponse(cmdId);
            sendExceptionResponse(exId, e);
            responseOutputStream.endSendResponse(cmdId);
        }
    }

    private void removeStateObserver_9(int cmdId) throws CommException {
        UtilityStateObserverStub observer;
        // Resolves the observer id the same way addStateObserver_1 does, so removal is handed the
        // stub object registered for that id.
        observer = (UtilityStateObserverStub)stubRegistry.getOrRegisterObjectStub(commandInputStream.recvInt(), UtilityStateObserverStub.class);
        commandInputStream.endRecvCommand(cmdId);
        try {
            getDelegateObject().removeStateObserver(observer);
            responseOutputStream.beginSendResponse(cmdId);
            sendNoExceptionResponse();
            responseOutputStream.endSendResponse(cmdId);
        } catch (CommException e) {
            throw e;
        } catch (Exception e) {
            int exId = getRemoteExceptionId(e);
            responseOutputStream.beginSendResponse(cmdId);
            sendExceptionResponse(exId, e);
            responseOutputStream.endSendResponse(cmdId);
        }
    }

}
