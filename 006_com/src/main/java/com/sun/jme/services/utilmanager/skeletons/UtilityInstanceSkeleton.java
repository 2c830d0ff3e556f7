/*
 * Serves remote calls on one UtilityInstance. Each call to processNextCommand reads a method
 * selector and any arguments from commandInputStream, invokes the matching method on the wrapped
 * object, and writes either a result or an exception response to responseOutputStream. Every
 * branch keeps the same order: finish receiving, call the delegate, then open, fill and close the
 * response, so a delegate failure never leaves a partly written success reply. Observer arguments
 * arrive as integer ids and are turned into UtilityStateObserverStub objects through stubRegistry.
 * The two reference-counting branches also call addRefInternal or releaseInternal from
 * RefCountingSkeleton once their reply has been sent.
 */
package com.sun.jme.services.utilmanager.skeletons;

import com.sun.jme.remoting.CommException;
import com.sun.jme.remoting.RefCountingSkeleton;
import com.sun.jme.services.utilmanager.UtilityInstance;
import com.sun.jme.services.utilmanager.stubs.UtilityStateObserverStub;

/**
 * <p>
 * Skeleton for UtilityInstance remote objects.
 * This class wraps a #UtilityInstance object to allow access to specified
 * functionality from within a remote system.
 * </p>
 */
public final class UtilityInstanceSkeleton
    extends RefCountingSkeleton {

    /**
     * Returns the UtilityInstance object wrapped by this skeleton.
     *
     * @return              UtilityInstance object wrapped by the current instance,
     *                      or {@code null} if no such object has been set.
     */
    protected UtilityInstance getDelegateObject() {
        // The cast has no instanceof check: a null localObject yields null, while an object of any
        // other type raises ClassCastException, so this skeleton must only be bound to
        // UtilityInstance objects.
        return (UtilityInstance)localObject;
    }

    /**
     * Reads and processes the next command sent by the Stub channel.
     *
     * @param commandId     ID of the command to execute.
     * @exception CommException     Thrown if a communications error occurred.
     */
    public void processNextCommand(int commandId) throws CommException {
        // commandId tags the whole exchange and is passed to every begin and end call on both
        // streams; the int read next is a separate selector that picks the delegate method. A
        // selector outside 0 to 9 matches no case, so the command is neither ended nor answered.
        commandInputStream.beginRecvCommand(commandId);

        // switch on specified command ID
        switch (commandInputStream.recvInt()) {
            // Selector 0 carries no arguments, so receiving ends before the delegate runs and all
            // input for this command is consumed whatever addRef does.
            case 0:
                commandInputStream.endRecvCommand(commandId);
                try {
                    // The delegate runs before beginSendResponse; if it throws, nothing has been
                    // written yet and the catch below can open a fresh exception response instead.
                    int remoteResult = getDelegateObject().addRef();
                    responseOutputStream.beginSendResponse(commandId);

                    // send no-exception response
                    sendNoExceptionResponse();

                    // The count follows the no-exception marker, so the stub must read the marker
                    // first and then this int.
                    responseOutputStream.sendInt(remoteResult);
                    // The reply is closed before addRefInternal runs, so addRefInternal is reached
                    // only when addRef returned normally and after the caller's answer is
                    // complete.
                    responseOutputStream.endSendResponse(commandId);

                    // execute internal notification method ...
                    addRefInternal();
                } catch (CommException ce) {
                    // Communication failures are passed up to the caller instead of being encoded
                    // as a remote exception on the same stream.
                    throw ce;
                } catch (Exception e) {
                    // Any other exception from the delegate is mapped to an id by
                    // getRemoteExceptionId and sent together with the exception in place of a
                    // result.
                    int remoteExId = getRemoteExceptionId(e);
                    responseOutputStream.beginSendResponse(commandId);

                    // send exception response
                    sendExceptionResponse(remoteExId, e);

                    responseOutputStream.endSendResponse(commandId);
                }
                break;
            case 1:
                // The observer arrives as an integer id, read before endRecvCommand because it is
                // part of this command's input; stubRegistry returns the UtilityStateObserverStub
                // for that id, so the delegate receives an object rather than a number.
                UtilityStateObserverStub addedObserver = (UtilityStateObserverStub)stubRegistry
                    .getOrRegisterObjectStub(commandInputStream.recvInt(),
                                             UtilityStateObserverStub.class);

                commandInputStream.endRecvCommand(commandId);
                try {
                    // addStateObserver returns nothing, so a successful reply carries only the
                    // no-exception marker.
                    getDelegateObject().addStateObserver(addedObserver);
                    responseOutputStream.beginSendResponse(commandId);

                    // send no-exception response
                    sendNoExceptionResponse();

                    responseOutputStream.endSendResponse(commandId);
                } catch (CommException ce) {
                    throw ce;
                } catch (Exception e) {
                    int remoteExId = getRemoteExceptionId(e);
                    responseOutputStream.beginSendResponse(commandId);

                    // send exception response
                    sendExceptionResponse(remoteExId, e);

                    responseOutputStream.endSendResponse(commandId);
                }
                break;
            case 2:
                commandInputStream.endRecvCommand(commandId);
                try {
                    // cancel has no result either; success is signalled only by the marker, and a
                    // failure of cancel arrives as an exception response.
                    getDelegateObject().cancel();
                    responseOutputStream.beginSendResponse(commandId);

                    // send no-exception response
                    sendNoExceptionResponse();

                    responseOutputStream.endSendResponse(commandId);
                } catch (CommException ce) {
                    throw ce;
                } catch (Exception e) {
                    int remoteExId = getRemoteExceptionId(e);
                    responseOutputStream.beginSendResponse(commandId);

                    // send exception response
                    sendExceptionResponse(remoteExId, e);

                    responseOutputStream.endSendResponse(commandId);
                }
                break;
            case 3:
                commandInputStream.endRecvCommand(commandId);
                try {
                    String[] remoteResult = getDelegateObject().getArguments();
                    responseOutputStream.beginSendResponse(commandId);

                    // send no-exception response
                    sendNoExceptionResponse();

                    // Arrays go out length-prefixed, with -1 standing for null: {"a", "b"} is sent
                    // as 2, "a", "b", an empty array as the single int 0, and a null array as the
                    // single int -1.
                    if (remoteResult == null) {
                        responseOutputStream.sendInt(-1);
                    } else {
                        responseOutputStream.sendInt(remoteResult.length);
                        for (int i1 = 0; i1 < remoteResult.length; i1++) {
                            responseOutputStream.sendString(remoteResult[i1]);
                        }
                    }

                    responseOutputStream.endSendResponse(commandId);
                } catch (CommException ce) {
                    throw ce;
                } catch (Exception e) {
                    int remoteExId = getRemoteExceptionId(e);
                    responseOutputStream.beginSendResponse(commandId);

                    // send exception response
                    sendExceptionResponse(remoteExId, e);

                    responseOutputStream.endSendResponse(commandId);
                }
                break;
            case 4:
                commandInputStream.endRecvCommand(commandId);
                try {
                    // The instance id is sent as a plain int exactly as getInstanceId returns it.
                    int remoteResult = getDelegateObject().getInstanceId();
                    responseOutputStream.beginSendResponse(commandId);

                    // send no-exception response
                    sendNoExceptionResponse();

                    responseOutputStream.sendInt(remoteResult);
                    responseOutputStream.endSendResponse(commandId);
                } catch (CommException ce) {
                    throw ce;
                } catch (Exception e) {
                    int remoteExId = getRemoteExceptionId(e);
                    responseOutputStream.beginSendResponse(commandId);

                    // send exception response
                    sendExceptionResponse(remoteExId, e);

                    responseOutputStream.endSendResponse(commandId);
                }
                break;
            case 5:
                commandInputStream.endRecvCommand(commandId);
                try {
                    String remoteResult = getDelegateObject().getReturnValue();
                    responseOutputStream.beginSendResponse(commandId);

                    // send no-exception response
                    sendNoExceptionResponse();

                    responseOutputStream.sendString(remoteResult);
                    responseOutputStream.endSendResponse(commandId);
                } catch (CommException ce) {
                    throw ce;
                } catch (Exception e) {
                    int remoteExId = getRemoteExceptionId(e);
                    responseOutputStream.beginSendResponse(commandId);

                    // send exception response
                    sendExceptionResponse(remoteExId, e);

                    responseOutputStream.endSendResponse(commandId);
                }
                break;
            case 6:
                commandInputStream.endRecvCommand(commandId);
                try {
                    // The state value is sent as a plain int; its meaning is whatever
                    // UtilityInstance assigns to it.
                    int remoteResult = getDelegateObject().getState();
                    responseOutputStream.beginSendResponse(commandId);

                    // send no-exception response
                    sendNoExceptionResponse();

                    responseOutputStream.sendInt(remoteResult);
                    responseOutputStream.endSendResponse(commandId);
                } catch (CommException ce) {
                    throw ce;
                } catch (Exception e) {
                    int remoteExId = getRemoteExceptionId(e);
                    responseOutputStream.beginSendResponse(commandId);

                    // send exception response
                    sendExceptionResponse(remoteExId, e);

                    responseOutputStream.endSendResponse(commandId);
                }
                break;
            case 7:
                commandInputStream.endRecvCommand(commandId);
                try {
                    String remoteResult = getDelegateObject().getUtilityName();
                    responseOutputStream.beginSendResponse(commandId);

                    // send no-exception response
                    sendNoExceptionResponse();

                    responseOutputStream.sendString(remoteResult);
                    responseOutputStream.endSendResponse(commandId);
                } catch (CommException ce) {
                    throw ce;
                } catch (Exception e) {
                    int remoteExId = getRemoteExceptionId(e);
                    responseOutputStream.beginSendResponse(commandId);

                    // send exception response
                    sendExceptionResponse(remoteExId, e);

                    responseOutputStream.endSendResponse(commandId);
                }
                break;
            case 8:
                commandInputStream.endRecvCommand(commandId);
                try {
                    // Selector 8 mirrors selector 0: the value returned by release is sent back as
                    // an int.
                    int remoteResult = getDelegateObject().release();
                    responseOutputStream.beginSendResponse(commandId);

                    // send no-exception response
                    sendNoExceptionResponse();

                    responseOutputStream.sendInt(remoteResult);
                    // releaseInternal runs only after this reply is closed and only when release
                    // returned normally; an exception from release skips it and is reported
                    // instead.
                    responseOutputStream.endSendResponse(commandId);

                    // execute internal notification method ...
                    releaseInternal();
                } catch (CommException ce) {
                    throw ce;
                } catch (Exception e) {
                    int remoteExId = getRemoteExceptionId(e);
                    responseOutputStream.beginSendResponse(commandId);

                    // send exception response
                    sendExceptionResponse(remoteExId, e);

                    responseOutputStream.endSendResponse(commandId);
                }
                break;
            case 9:
                // Removal decodes the observer exactly as selector 1 does, reading its id and
                // resolving it through stubRegistry before the receive is ended.
                UtilityStateObserverStub removedObserver = (UtilityStateObserverStub)stubRegistry
                    .getOrRegisterObjectStub(commandInputStream.recvInt(),
                                             UtilityStateObserverStub.class);

                commandInputStream.endRecvCommand(commandId);
                try {
                    getDelegateObject().removeStateObserver(removedObserver);
                    responseOutputStream.beginSendResponse(commandId);

                    // send no-exception response
                    sendNoExceptionResponse();

                    responseOutputStream.endSendResponse(commandId);
                } catch (CommException ce) {
                    throw ce;
                } catch (Exception e) {
                    int remoteExId = getRemoteExceptionId(e);
                    responseOutputStream.beginSendResponse(commandId);

                    // send exception response
                    sendExceptionResponse(remoteExId, e);

                    responseOutputStream.endSendResponse(commandId);
                }
                break;
        }
    }
}
