/*
 * Serves remote calls on a UtilityManagerService. processNextCommand reads a method number and
 * dispatches to a handler, which decodes the arguments, closes the command, calls the delegate and
 * writes a reply for the same cmdId. UtilityInstance results are not serialized: each is
 * registered with skeletonRegistry as a UtilityInstanceSkeleton, and only its object id is sent.
 * Descriptions go out through sendObject, and arrays go out as a length with -1 for null.
 * Observers come in as ids resolved by stubRegistry. Exceptions from the delegate other than
 * CommException become exception replies; CommException propagates.
 */
package com.sun.jme.services.utilmanager.skeletons;

import com.sun.jme.remoting.BasicObjectSkeleton;
import com.sun.jme.remoting.CommException;
import com.sun.jme.remoting.ObjectSkeleton;
import com.sun.jme.services.utilmanager.UtilityDescription;
import com.sun.jme.services.utilmanager.UtilityInstance;
import com.sun.jme.services.utilmanager.UtilityManagerService;
import com.sun.jme.services.utilmanager.stubs.UtilityStateObserverStub;

/**
 *
 * Skeleton for class UtilityManagerService.
 *
 */
public final class UtilityManagerServiceSkeleton extends BasicObjectSkeleton {

    protected UtilityManagerService getDelegateObject() {
        return (UtilityManagerService)localObject;
    }

    /**
     * Method numbers 0 to 6 follow the alphabetical order of the service methods, and the number
     * is the first int of every command.
     */
    public void processNextCommand(int cmdId) throws CommException {
        commandInputStream.beginRecvCommand(cmdId);
        switch (commandInputStream.recvInt()) {
            case 0: addUtilityStateObserver_0(cmdId); break;
            case 1: getUtilityDescription_1(cmdId); break;
            case 2: getUtilityDescriptions_2(cmdId); break;
            case 3: getUtilityInstance_3(cmdId); break;
            case 4: getUtilityInstances_4(cmdId); break;
            case 5: removeUtilityStateObserver_5(cmdId); break;
            case 6: startUtility_6(cmdId); break;
        }
    }

    private void addUtilityStateObserver_0(int cmdId) throws CommException {
        UtilityStateObserverStub observer;
        // Reads the observer's object id before endRecvCommand and maps it to a
        // UtilityStateObserverStub, registering one if the id has none yet. The delegate therefore
        // receives a local stub object rather than a raw id.
        observer = (UtilityStateObserverStub)stubRegistry.getOrRegisterObjectStub(commandInputStream.recvInt(), UtilityStateObserverStub.class);
        commandInputStream.endRecvCommand(cmdId);
        try {
            getDelegateObject().addUtilityStateObserver(observer);
            responseOutputStream.beginSendResponse(cmdId);
            sendNoExceptionResponse();
            responseOutputStream.endSendResponse(cmdId);
        } catch (CommException e) {
            // Transport failures leave the handler instead of being reported back as a remote
            // exception.
            throw e;
        } catch (Exception e) {
            int exId = getRemoteExceptionId(e);
            responseOutputStream.beginSendResponse(cmdId);
            sendExceptionResponse(exId, e);
            responseOutputStream.endSendResponse(cmdId);
        }
    }

    private void getUtilityDescription_1(int cmdId) throws CommException {
        String utilityName;
        // The name is the only argument and must be read before the command is closed.
        utilityName = commandInputStream.recvString();
        commandInputStream.endRecvCommand(cmdId);
        try {
            {
                UtilityDescription description;
                description = getDelegateObject().getUtilityDescription(utilityName);
                responseOutputStream.beginSendResponse(cmdId);
                sendNoExceptionResponse();
                // The description is written as a whole object, unlike UtilityInstance results,
                // which are sent by id.
                responseOutputStream.sendObject(description);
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

    private void getUtilityDescriptions_2(int cmdId) throws CommException {
        commandInputStream.endRecvCommand(cmdId);
        try {
            {
                UtilityDescription[] descriptions;
                descriptions = getDelegateObject().getUtilityDescriptions();
                responseOutputStream.beginSendResponse(cmdId);
                sendNoExceptionResponse();
                {
                    // Uses the same length-prefixed encoding as the string arrays: -1 for null,
                    // otherwise the count and then each description. Three descriptions produce 3
                    // followed by three objects.
                    if (descriptions == null) {
                        responseOutputStream.sendInt(-1);
                    } else {
                        responseOutputStream.sendInt(descriptions.length);
                        int idx = 0;
                        while (idx < descriptions.length) {
                            responseOutputStream.sendObject(descriptions[idx++]);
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

    private void getUtilityInstance_3(int cmdId) throws CommException {
        int instanceId;
        // The instance id is the only argument, read as an int before the command is closed.
        instanceId = commandInputStream.recvInt();
        commandInputStream.endRecvCommand(cmdId);
        try {
            {
                UtilityInstance instance;
                instance = getDelegateObject().getUtilityInstance(instanceId);
                responseOutputStream.beginSendResponse(cmdId);
                sendNoExceptionResponse();
                // The instance is wrapped in a UtilityInstanceSkeleton through the registry, and
                // only the resulting object id is sent. The caller then uses that id for calls
                // handled by UtilityInstanceSkeleton.
                ObjectSkeleton instanceSkeleton = skeletonRegistry.getOrRegisterObjectSkeleton(instance, UtilityInstanceSkeleton.class);
                responseOutputStream.sendInt(instanceSkeleton.getObjectId());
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

    private void getUtilityInstances_4(int cmdId) throws CommException {
        commandInputStream.endRecvCommand(cmdId);
        try {
            {
                UtilityInstance[] instances;
                instances = getDelegateObject().getUtilityInstances();
                responseOutputStream.beginSendResponse(cmdId);
                sendNoExceptionResponse();
                {
                    if (instances == null) {
                        responseOutputStream.sendInt(-1);
                    } else {
                        responseOutputStream.sendInt(instances.length);
                        int idx = 0;
                        while (idx < instances.length) {
                            // Each element is registered separately, so the reply holds one object
                            // id per instance in array order. For example, two instances give 2,
                            // id0, id1.
                            ObjectSkeleton instanceSkeleton = skeletonRegistry.getOrRegisterObjectSkeleton(instances[idx], UtilityInstanceSkeleton.class);
                            responseOutputStream.sendInt(instanceSkeleton.getObjectId());
                            idx++;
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

    private void removeUtilityStateObserver_5(int cmdId) throws CommException {
        UtilityStateObserverStub observer;
        observer = (UtilityStateObserverStub)stubRegistry.getOrRegisterObjectStub(commandInputStream.recvInt(), UtilityStateObserverStub.class);
        commandInputStream.endRecvCommand(cmdId);
        try {
            getDelegateObject().removeUtilityStateObserver(observer);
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

    private void startUtility_6(int cmdId) throws CommException {
        String utilityName;
        String[] arguments;
        utilityName = commandInputStream.recvString();
        {
            // Decodes the arguments array with the same encoding the replies use: -1 means null,
            // and any other negative count is rejected.
            int szIdx0 = commandInputStream.recvInt();
            if (szIdx0 == -1) {
                arguments = null;
            } else if (szIdx0 < 0) {
                // Thrown before endRecvCommand and outside the try block, so it leaves
                // processNextCommand instead of becoming an exception reply.
                throw new IllegalArgumentException("Invalid array length: " + szIdx0);
            } else {
                // Strings are gathered in a Vector and then copied into an array of exactly szIdx0
                // elements. For a count of 2, the next two strings become arguments[0] and
                // arguments[1].
                java.util.Vector received0 = new java.util.Vector();
                int idx0 = 0;
                while (idx0 < szIdx0) {
                    received0.addElement(commandInputStream.recvString());
                    idx0++;
                }
                arguments = new String[received0.size()];
                received0.copyInto(arguments);
            }
        }
        commandInputStream.endRecvCommand(cmdId);
        try {
            {
                UtilityInstance instance;
                // Both the name and the decoded arguments, possibly null, are passed unchanged to
                // the delegate.
                instance = getDelegateObject().startUtility(utilityName, arguments);
                responseOutputStream.beginSendResponse(cmdId);
                sendNoExceptionResponse();
                // The started instance is exposed the same way as in getUtilityInstance_3, by the
                // object id of its registered skeleton.
                ObjectSkeleton instanceSkeleton = skeletonRegistry.getOrRegisterObjectSkeleton(instance, UtilityInstanceSkeleton.class);
                responseOutputStream.sendInt(instanceSkeleton.getObjectId());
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

}
