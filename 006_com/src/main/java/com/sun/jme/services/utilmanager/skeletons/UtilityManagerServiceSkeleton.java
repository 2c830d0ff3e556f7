/*
 * Serves remote calls on a UtilityManagerService. processNextCommand reads a method selector and
 * its arguments, invokes the wrapped service, and sends back either the result or an exception
 * response. Arguments are decoded before endRecvCommand, and the response is only started after
 * the delegate returns, so a failure can still be answered with a complete exception response.
 * UtilityInstance results are not serialized: each is paired with a UtilityInstanceSkeleton from
 * skeletonRegistry and sent as that skeleton's object id, which the caller then uses to address
 * the instance. Observers come in as ids and are resolved to UtilityStateObserverStub objects
 * through stubRegistry.
 */
package com.sun.jme.services.utilmanager.skeletons;

import com.sun.jme.remoting.BasicObjectSkeleton;
import com.sun.jme.remoting.CommException;
import com.sun.jme.remoting.ObjectSkeleton;
import com.sun.jme.services.utilmanager.UtilityDescription;
import com.sun.jme.services.utilmanager.UtilityInstance;
import com.sun.jme.services.utilmanager.UtilityManagerService;
import com.sun.jme.services.utilmanager.stubs.UtilityStateObserverStub;

import java.util.Vector;

/**
 * <p>
 * Skeleton for UtilityManagerService remote objects.
 * This class wraps a #UtilityManagerService object to allow access to specified
 * functionality from within a remote system.
 * </p>
 */
public final class UtilityManagerServiceSkeleton
    extends BasicObjectSkeleton {

    /**
     * Returns the UtilityManagerService object wrapped by this skeleton.
     *
     * @return              UtilityManagerService object wrapped by the current instance,
     *                      or {@code null} if no such object has been set.
     */
    protected UtilityManagerService getDelegateObject() {
        // A null localObject yields null here; an object that is not a UtilityManagerService
        // raises ClassCastException.
        return (UtilityManagerService)localObject;
    }

    /**
     * Reads and processes the next command sent by the Stub channel.
     *
     * @param commandId     ID of the command to execute.
     * @exception CommException     Thrown if a communications error occurred.
     */
    public void processNextCommand(int commandId) throws CommException {
        // commandId identifies the exchange on both streams, while the int read next selects the
        // service method. Selectors outside 0 to 6 match no case, so no endRecvCommand and no
        // reply follow.
        commandInputStream.beginRecvCommand(commandId);

        // switch on specified command ID
        switch (commandInputStream.recvInt()) {
            case 0:
                // The observer id is part of the command input, so it is read and resolved through
                // stubRegistry before the receive is ended.
                UtilityStateObserverStub addedObserver = (UtilityStateObserverStub)stubRegistry
                    .getOrRegisterObjectStub(commandInputStream.recvInt(),
                                             UtilityStateObserverStub.class);

                commandInputStream.endRecvCommand(commandId);
                try {
                    getDelegateObject().addUtilityStateObserver(addedObserver);
                    responseOutputStream.beginSendResponse(commandId);

                    // send no-exception response
                    sendNoExceptionResponse();

                    responseOutputStream.endSendResponse(commandId);
                } catch (CommException ce) {
                    // Communication failures propagate to the caller rather than being encoded as
                    // a remote exception.
                    throw ce;
                } catch (Exception e) {
                    int remoteExId = getRemoteExceptionId(e);
                    responseOutputStream.beginSendResponse(commandId);

                    // send exception response
                    sendExceptionResponse(remoteExId, e);

                    responseOutputStream.endSendResponse(commandId);
                }
                break;
            case 1:
                // The description name is this command's only argument and is passed to the
                // delegate as received.
                String descriptionName = commandInputStream.recvString();

                commandInputStream.endRecvCommand(commandId);
                try {
                    UtilityDescription remoteResult = getDelegateObject().getUtilityDescription(descriptionName);
                    responseOutputStream.beginSendResponse(commandId);

                    // send no-exception response
                    sendNoExceptionResponse();

                    // A UtilityDescription goes out by value through sendObject, unlike
                    // UtilityInstance results, which go out as skeleton ids.
                    responseOutputStream.sendObject(remoteResult);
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
                    UtilityDescription[] remoteResult1 = getDelegateObject().getUtilityDescriptions();
                    responseOutputStream.beginSendResponse(commandId);

                    // send no-exception response
                    sendNoExceptionResponse();

                    // The array uses the length-prefixed form: -1 for null, otherwise the count
                    // followed by each description through sendObject, so three descriptions
                    // produce 3 and then three objects.
                    if (remoteResult1 == null) {
                        responseOutputStream.sendInt(-1);
                    } else {
                        responseOutputStream.sendInt(remoteResult1.length);
                        for (int i1 = 0; i1 < remoteResult1.length; i1++) {
                            responseOutputStream.sendObject(remoteResult1[i1]);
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
            case 3:
                // The id is passed to getUtilityInstance as received; any exception that lookup
                // throws returns to the caller as an exception response.
                int instanceId = commandInputStream.recvInt();

                commandInputStream.endRecvCommand(commandId);
                try {
                    UtilityInstance remoteResult2 = getDelegateObject().getUtilityInstance(instanceId);
                    responseOutputStream.beginSendResponse(commandId);

                    // send no-exception response
                    sendNoExceptionResponse();

                    // The instance is wrapped rather than serialized: skeletonRegistry yields a
                    // UtilityInstanceSkeleton for remoteResult2, and only that skeleton's object
                    // id is sent, so later commands reach the instance through that id.
                    ObjectSkeleton remoteResultSkel = skeletonRegistry
                        .getOrRegisterObjectSkeleton(remoteResult2, UtilityInstanceSkeleton.class);

                    responseOutputStream.sendInt(remoteResultSkel.getObjectId());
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
                    UtilityInstance[] remoteResult3 = getDelegateObject().getUtilityInstances();
                    responseOutputStream.beginSendResponse(commandId);

                    // send no-exception response
                    sendNoExceptionResponse();

                    if (remoteResult3 == null) {
                        responseOutputStream.sendInt(-1);
                    } else {
                        responseOutputStream.sendInt(remoteResult3.length);
                        for (int instanceIndex = 0; instanceIndex < remoteResult3.length; instanceIndex++) {
                            // Each element gets its own skeleton, so n instances produce the count
                            // n followed by n ids; an empty array sends only 0, and a null array
                            // only -1.
                            ObjectSkeleton remoteResultSkelArray = skeletonRegistry.getOrRegisterObjectSkeleton(remoteResult3[instanceIndex],
                                                                                                                UtilityInstanceSkeleton.class);

                            responseOutputStream.sendInt(remoteResultSkelArray.getObjectId());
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
            case 5:
                UtilityStateObserverStub removedObserver = (UtilityStateObserverStub)stubRegistry
                    .getOrRegisterObjectStub(commandInputStream.recvInt(),
                                             UtilityStateObserverStub.class);

                commandInputStream.endRecvCommand(commandId);
                try {
                    // Removal decodes the observer the same way as selector 0 and, like it,
                    // replies with only the no-exception marker.
                    getDelegateObject().removeUtilityStateObserver(removedObserver);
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
            case 6:
                // The utility name is read before the argument count, so the stub must send them
                // in that order.
                String utilityName = commandInputStream.recvString();
                String[] arguments;
                // The argument array uses the same length prefix as the replies: -1 means null, 0
                // means an empty array, and any other negative count is rejected.
                int argumentCount = commandInputStream.recvInt();
                // a count of -1 stands for a null argument array
                if (argumentCount == -1) {
                    arguments = null;
                } else if (argumentCount < 0) {
                    // This exception is thrown before endRecvCommand and outside the try below, so
                    // it is not sent as an exception response but propagates out of
                    // processNextCommand.
                    throw new IllegalArgumentException("Invalid argument count: " + argumentCount);
                } else {
                    // The strings are gathered in a Vector and then copied into an array of
                    // exactly argumentCount elements; with a count of 2, the next two strings
                    // become arguments[0] and arguments[1].
                    Vector receivedArguments = new Vector();
                    for (int argIndex = 0; argIndex < argumentCount; argIndex++) {
                        receivedArguments.addElement(commandInputStream.recvString());
                    }
                    arguments = new String[receivedArguments.size()];
                    receivedArguments.copyInto(arguments);
                }

                commandInputStream.endRecvCommand(commandId);
                try {
                    // The started instance is exported the same way as in selector 3: its
                    // skeleton's object id is returned instead of the instance itself.
                    UtilityInstance remoteResult4 = getDelegateObject().startUtility(utilityName, arguments);
                    responseOutputStream.beginSendResponse(commandId);

                    // send no-exception response
                    sendNoExceptionResponse();

                    ObjectSkeleton remoteResultSkel1 = skeletonRegistry
                        .getOrRegisterObjectSkeleton(remoteResult4, UtilityInstanceSkeleton.class);

                    responseOutputStream.sendInt(remoteResultSkel1.getObjectId());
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
