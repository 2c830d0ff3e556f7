/*
 * Forwards UtilityManagerService calls over the remoting link using the same command and reply
 * sequence as the instance stub. Each call begins a command on objectId, sends a method index (0
 * to 6, alphabetical by method name) and its arguments, and ends the command. It then opens the
 * reply with the same commandId and either rethrows a reported exception after closing the reply
 * or reads the result. Utility instances come back as object ids that stubRegistry turns into
 * UtilityInstanceStub objects, while descriptions are read whole with recvObject. Observers travel
 * the other way, as ids of locally registered UtilityStateObserverSkeleton objects.
 */
package com.sun.jme.services.utilmanager.stubs;

/**
 * Extends BasicObjectStub rather than RefCountingStub, so unlike UtilityInstanceStub it declares
 * no addRef or release.
 */
public final class UtilityManagerServiceStub extends com.sun.jme.remoting.BasicObjectStub implements com.sun.jme.services.utilmanager.UtilityManagerService {
    /**
     * Index 0. Only the object id of the observer's skeleton is written, never the observer
     * itself; skeletonRegistry supplies that skeleton before the id is sent.
     */
    @Override
    public void addUtilityStateObserver(com.sun.jme.services.utilmanager.UtilityStateObserver observer)throws com.sun.jme.remoting.CommException {
        int commandId = commandOutputStream.beginSendCommand(objectId);
        commandOutputStream.sendInt(0);
        com.sun.jme.remoting.ObjectSkeleton objSkel = skeletonRegistry.getOrRegisterObjectSkeleton(observer,com.sun.jme.services.utilmanager.skeletons.UtilityStateObserverSkeleton.class);
        commandOutputStream.sendInt(objSkel.getObjectId());
        commandOutputStream.endSendCommand(commandId);
        responseInputStream.beginRecvResponse(commandId);
        // A non-null value is the exception reported for this command. It is rethrown after
        // endRecvResponse, and any checked type not declared here ends up as an
        // IllegalStateException without a message or cause.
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
    /**
     * Index 1, with the name written by sendString. The reply is read as one object by recvObject
     * with UtilityDescription.class and then cast; unlike instance results, it does not pass
     * through stubRegistry.
     */
    @Override
    public com.sun.jme.services.utilmanager.UtilityDescription getUtilityDescription(java.lang.String utilityName)throws com.sun.jme.remoting.CommException {
        int commandId = commandOutputStream.beginSendCommand(objectId);
        commandOutputStream.sendInt(1);
        commandOutputStream.sendString(utilityName);
        commandOutputStream.endSendCommand(commandId);
        responseInputStream.beginRecvResponse(commandId);
        Exception ex = recvExceptionResponse();
        com.sun.jme.services.utilmanager.UtilityDescription returnValue;
        try {
            if (ex != null) {
                responseInputStream.endRecvResponse(commandId);
                throw ex;
            }
            returnValue = (com.sun.jme.services.utilmanager.UtilityDescription)responseInputStream.recvObject(com.sun.jme.services.utilmanager.UtilityDescription.class);
            responseInputStream.endRecvResponse(commandId);
            return returnValue;
        } catch (com.sun.jme.remoting.CommException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException();
        }
    }
    /**
     * Index 2. Uses the count-prefixed array form: -1 yields null, and otherwise that many objects
     * follow. For example, count 3 reads three descriptions through recvObject into slots 0 to 2.
     */
    @Override
    public com.sun.jme.services.utilmanager.UtilityDescription[] getUtilityDescriptions()throws com.sun.jme.remoting.CommException {
        int commandId = commandOutputStream.beginSendCommand(objectId);
        commandOutputStream.sendInt(2);
        commandOutputStream.endSendCommand(commandId);
        responseInputStream.beginRecvResponse(commandId);
        Exception ex = recvExceptionResponse();
        com.sun.jme.services.utilmanager.UtilityDescription[] returnValue;
        try {
            if (ex != null) {
                responseInputStream.endRecvResponse(commandId);
                throw ex;
            }
            int returnValue__count = responseInputStream.recvInt();
            if (returnValue__count == -1) {
                returnValue = null;
            }
            else {
                returnValue = new com.sun.jme.services.utilmanager.UtilityDescription[returnValue__count];
                for (int returnValue_i=0;  returnValue_i< returnValue__count; returnValue_i++) {
                    returnValue[returnValue_i] = (com.sun.jme.services.utilmanager.UtilityDescription)responseInputStream.recvObject(com.sun.jme.services.utilmanager.UtilityDescription.class);
                }
            }
            responseInputStream.endRecvResponse(commandId);
            return returnValue;
        } catch (com.sun.jme.remoting.CommException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException();
        }
    }
    /**
     * Index 3, sending instanceId as an int. The reply is a single int object id with no -1 null
     * marker, unlike the arrays. getOrRegisterObjectStub turns it into an object that is cast to
     * UtilityInstanceStub before being returned as a UtilityInstance.
     */
    @Override
    public com.sun.jme.services.utilmanager.UtilityInstance getUtilityInstance(int instanceId)throws com.sun.jme.remoting.CommException {
        int commandId = commandOutputStream.beginSendCommand(objectId);
        commandOutputStream.sendInt(3);
        commandOutputStream.sendInt(instanceId);
        commandOutputStream.endSendCommand(commandId);
        responseInputStream.beginRecvResponse(commandId);
        Exception ex = recvExceptionResponse();
        com.sun.jme.services.utilmanager.UtilityInstance returnValue;
        try {
            if (ex != null) {
                responseInputStream.endRecvResponse(commandId);
                throw ex;
            }
            java.lang.Object returnValue_stub = stubRegistry.getOrRegisterObjectStub(responseInputStream.recvInt(),com.sun.jme.services.utilmanager.stubs.UtilityInstanceStub.class);
            returnValue = (com.sun.jme.services.utilmanager.stubs.UtilityInstanceStub)returnValue_stub;
            responseInputStream.endRecvResponse(commandId);
            return returnValue;
        } catch (com.sun.jme.remoting.CommException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException();
        }
    }
    /**
     * Index 4. The reply is a count (-1 for null) followed by one object id per element, each
     * resolved through stubRegistry. For example, count 2 followed by ids a and b yields a
     * two-element array holding the stubs for a and b, in that order.
     */
    @Override
    public com.sun.jme.services.utilmanager.UtilityInstance[] getUtilityInstances()throws com.sun.jme.remoting.CommException {
        int commandId = commandOutputStream.beginSendCommand(objectId);
        commandOutputStream.sendInt(4);
        commandOutputStream.endSendCommand(commandId);
        responseInputStream.beginRecvResponse(commandId);
        Exception ex = recvExceptionResponse();
        com.sun.jme.services.utilmanager.UtilityInstance[] returnValue;
        try {
            if (ex != null) {
                responseInputStream.endRecvResponse(commandId);
                throw ex;
            }
            int returnValue__count = responseInputStream.recvInt();
            if (returnValue__count == -1) {
                returnValue = null;
            }
            else {
                returnValue = new com.sun.jme.services.utilmanager.UtilityInstance[returnValue__count];
                for (int returnValue_i=0;  returnValue_i< returnValue__count; returnValue_i++) {
                    java.lang.Object returnValue_stub = stubRegistry.getOrRegisterObjectStub(responseInputStream.recvInt(),com.sun.jme.services.utilmanager.stubs.UtilityInstanceStub.class);
                    returnValue[returnValue_i] = (com.sun.jme.services.utilmanager.stubs.UtilityInstanceStub)returnValue_stub;
                }
            }
            responseInputStream.endRecvResponse(commandId);
            return returnValue;
        } catch (com.sun.jme.remoting.CommException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException();
        }
    }
    /**
     * Index 5; mirrors addUtilityStateObserver by looking up the observer with the same registry
     * call and skeleton class, so it sends the same id whenever the registry returns the existing
     * skeleton.
     */
    @Override
    public void removeUtilityStateObserver(com.sun.jme.services.utilmanager.UtilityStateObserver observer)throws com.sun.jme.remoting.CommException {
        int commandId = commandOutputStream.beginSendCommand(objectId);
        commandOutputStream.sendInt(5);
        com.sun.jme.remoting.ObjectSkeleton objSkel = skeletonRegistry.getOrRegisterObjectSkeleton(observer,com.sun.jme.services.utilmanager.skeletons.UtilityStateObserverSkeleton.class);
        commandOutputStream.sendInt(objSkel.getObjectId());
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
    /**
     * Index 6. The arguments use the same count-prefixed form that getArguments reads back: null
     * sends -1 alone, and otherwise the length is sent followed by each string in order. For
     * example, a two-element array sends 2 and then both strings. The result is an instance id
     * resolved to a UtilityInstanceStub.
     */
    @Override
    public com.sun.jme.services.utilmanager.UtilityInstance startUtility(java.lang.String utilityName, java.lang.String[] arguments)throws com.sun.jme.remoting.CommException, com.sun.jme.services.utilmanager.UtilityException {
        int commandId = commandOutputStream.beginSendCommand(objectId);
        commandOutputStream.sendInt(6);
        commandOutputStream.sendString(utilityName);
        if (arguments == null) {
            commandOutputStream.sendInt(-1);
        }
        else {
            commandOutputStream.sendInt(arguments.length);
            for (int argumentIndex=0;argumentIndex<arguments.length;argumentIndex++) {
                commandOutputStream.sendString(arguments[argumentIndex]);
            }
        }
        commandOutputStream.endSendCommand(commandId);
        responseInputStream.beginRecvResponse(commandId);
        // UtilityException is declared, so its own catch lets a reported one reach the caller
        // unchanged, alongside CommException and RuntimeException.
        Exception ex = recvExceptionResponse();
        com.sun.jme.services.utilmanager.UtilityInstance returnValue;
        try {
            if (ex != null) {
                responseInputStream.endRecvResponse(commandId);
                throw ex;
            }
            java.lang.Object returnValue_stub = stubRegistry.getOrRegisterObjectStub(responseInputStream.recvInt(),com.sun.jme.services.utilmanager.stubs.UtilityInstanceStub.class);
            returnValue = (com.sun.jme.services.utilmanager.stubs.UtilityInstanceStub)returnValue_stub;
            responseInputStream.endRecvResponse(commandId);
            return returnValue;
        } catch (com.sun.jme.remoting.CommException e) {
            throw e;
        } catch (com.sun.jme.services.utilmanager.UtilityException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException();
        }
    }
}
