/*
 * Forwards each UtilityInstance call over a remoting link as a numbered command on
 * commandOutputStream, addressed by this stub's objectId, and then reads the matching reply from
 * responseInputStream. Every method follows the same sequence: begin the command, send the method
 * index and any arguments, end the command, open the response for the same commandId, and read a
 * possible exception. It then either rethrows that exception or reads the return value, closing
 * the response on both paths. The method indices 0 to 9 follow the alphabetical order of the
 * method names. addRef and release also update the reference state inherited from RefCountingStub,
 * but only after the remote call succeeds.
 */
package com.sun.jme.services.utilmanager.stubs;

/**
 * Declares no fields of its own; every method works only through the inherited objectId, the two
 * streams, skeletonRegistry and recvExceptionResponse.
 */
public final class UtilityInstanceStub extends com.sun.jme.remoting.RefCountingStub implements com.sun.jme.services.utilmanager.UtilityInstance {
    /**
     * Sends index 0 and reads back an int. addRefInternal runs only after the reply has been fully
     * read without a reported exception, so a failed remote call never reaches it.
     */
    @Override
    public int addRef() throws com.sun.jme.remoting.CommException {
        // beginSendCommand returns the commandId that later pairs this request with its reply in
        // beginRecvResponse and endRecvResponse.
        int commandId = commandOutputStream.beginSendCommand(objectId);
        commandOutputStream.sendInt(0);
        commandOutputStream.endSendCommand(commandId);
        responseInputStream.beginRecvResponse(commandId);
        // A non-null result means the remote side reported an exception instead of a return value,
        // and no return data is read in that case.
        Exception ex = recvExceptionResponse();
        int returnValue;
        // CommException and any RuntimeException pass through unchanged. Any other checked
        // exception, which addRef does not declare, is replaced by an IllegalStateException with
        // no message or cause.
        try {
            if (ex != null) {
                // Closing the response before rethrowing leaves the stream past this reply on the
                // exception path too.
                responseInputStream.endRecvResponse(commandId);
                throw ex;
            }
            returnValue = responseInputStream.recvInt();
            responseInputStream.endRecvResponse(commandId);
            addRefInternal();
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
     * Index 1. The observer itself is not written: it is obtained or registered in
     * skeletonRegistry as a UtilityStateObserverSkeleton, and only that skeleton's object id is
     * sent.
     */
    @Override
    public void addStateObserver(com.sun.jme.services.utilmanager.UtilityStateObserver observer)throws com.sun.jme.remoting.CommException {
        int commandId = commandOutputStream.beginSendCommand(objectId);
        commandOutputStream.sendInt(1);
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
     * Index 2, with no arguments and no return value. UtilityException is declared here, so it
     * gets its own catch and reaches the caller unchanged instead of becoming an
     * IllegalStateException.
     */
    @Override
    public void cancel()throws com.sun.jme.remoting.CommException, com.sun.jme.services.utilmanager.UtilityException {
        int commandId = commandOutputStream.beginSendCommand(objectId);
        commandOutputStream.sendInt(2);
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
        } catch (com.sun.jme.services.utilmanager.UtilityException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException();
        }
    }
    /**
     * Index 3. The array arrives as an int count followed by that many strings, and a count of -1
     * stands for null. For example, count 2 reads two strings into a new array of length 2, count
     * 0 gives an empty array, and -1 returns null without reading any further.
     */
    @Override
    public java.lang.String[] getArguments()throws com.sun.jme.remoting.CommException {
        int commandId = commandOutputStream.beginSendCommand(objectId);
        commandOutputStream.sendInt(3);
        commandOutputStream.endSendCommand(commandId);
        responseInputStream.beginRecvResponse(commandId);
        Exception ex = recvExceptionResponse();
        java.lang.String[] returnValue;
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
                returnValue = new java.lang.String[returnValue__count];
                for (int returnValue_i=0;  returnValue_i< returnValue__count; returnValue_i++) {
                    returnValue[returnValue_i] = responseInputStream.recvString();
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
     * Index 4; the result is a single int read with recvInt.
     */
    @Override
    public int getInstanceId()throws com.sun.jme.remoting.CommException {
        int commandId = commandOutputStream.beginSendCommand(objectId);
        commandOutputStream.sendInt(4);
        commandOutputStream.endSendCommand(commandId);
        responseInputStream.beginRecvResponse(commandId);
        Exception ex = recvExceptionResponse();
        int returnValue;
        try {
            if (ex != null) {
                responseInputStream.endRecvResponse(commandId);
                throw ex;
            }
            returnValue = responseInputStream.recvInt();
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
     * Index 5; the result is one string read with recvString, the same call used for each element
     * in getArguments.
     */
    @Override
    public java.lang.String getReturnValue()throws com.sun.jme.remoting.CommException {
        int commandId = commandOutputStream.beginSendCommand(objectId);
        commandOutputStream.sendInt(5);
        commandOutputStream.endSendCommand(commandId);
        responseInputStream.beginRecvResponse(commandId);
        Exception ex = recvExceptionResponse();
        java.lang.String returnValue;
        try {
            if (ex != null) {
                responseInputStream.endRecvResponse(commandId);
                throw ex;
            }
            returnValue = responseInputStream.recvString();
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
     * Index 6; the state comes back as a plain int.
     */
    @Override
    public int getState()throws com.sun.jme.remoting.CommException {
        int commandId = commandOutputStream.beginSendCommand(objectId);
        commandOutputStream.sendInt(6);
        commandOutputStream.endSendCommand(commandId);
        responseInputStream.beginRecvResponse(commandId);
        Exception ex = recvExceptionResponse();
        int returnValue;
        try {
            if (ex != null) {
                responseInputStream.endRecvResponse(commandId);
                throw ex;
            }
            returnValue = responseInputStream.recvInt();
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
     * Index 7; returns the string read by recvString.
     */
    @Override
    public java.lang.String getUtilityName()throws com.sun.jme.remoting.CommException {
        int commandId = commandOutputStream.beginSendCommand(objectId);
        commandOutputStream.sendInt(7);
        commandOutputStream.endSendCommand(commandId);
        responseInputStream.beginRecvResponse(commandId);
        Exception ex = recvExceptionResponse();
        java.lang.String returnValue;
        try {
            if (ex != null) {
                responseInputStream.endRecvResponse(commandId);
                throw ex;
            }
            returnValue = responseInputStream.recvString();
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
     * Index 8, the counterpart of addRef. releaseInternal is called only after the int result has
     * been read and the response closed, so it is skipped when the remote side reports an
     * exception or the read fails.
     */
    @Override
    public int release()throws com.sun.jme.remoting.CommException {
        int commandId = commandOutputStream.beginSendCommand(objectId);
        commandOutputStream.sendInt(8);
        commandOutputStream.endSendCommand(commandId);
        responseInputStream.beginRecvResponse(commandId);
        Exception ex = recvExceptionResponse();
        int returnValue;
        try {
            if (ex != null) {
                responseInputStream.endRecvResponse(commandId);
                throw ex;
            }
            returnValue = responseInputStream.recvInt();
            responseInputStream.endRecvResponse(commandId);
            releaseInternal();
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
     * Index 9. The observer is looked up with the same registry call and skeleton class as in
     * addStateObserver, so the id sent names the same skeleton whenever the registry returns the
     * one already registered for this observer.
     */
    @Override
    public void removeStateObserver(com.sun.jme.services.utilmanager.UtilityStateObserver observer)throws com.sun.jme.remoting.CommException {
        int commandId = commandOutputStream.beginSendCommand(objectId);
        commandOutputStream.sendInt(9);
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
}
