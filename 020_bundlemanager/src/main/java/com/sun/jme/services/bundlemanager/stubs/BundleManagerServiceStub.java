/*
 * Client-side BundleManagerService that turns each call into a command sent to the remote object
 * identified by objectId. Every method opens a command with beginSendCommand, writes an int opcode
 * and the arguments, and closes the command. It then reads the response framed with the same
 * cmdID. recvExceptionResponse returns the remote exception or null; a non-null result is thrown
 * after the response frame is closed. On success the return value is read in the order the
 * skeleton wrote it. Observers passed in are exported as local BundleStateObserverSkeleton
 * objects, and only their object id is sent. This lets the remote service call back into them.
 */
package com.sun.jme.services.bundlemanager.stubs;

import com.sun.jme.remoting.BasicObjectStub;
import com.sun.jme.remoting.CommException;
import com.sun.jme.remoting.ObjectSkeleton;
import com.sun.jme.services.bundlemanager.BundleManagerService;
import com.sun.jme.services.bundlemanager.BundleStateObserver;
import com.sun.jme.services.bundlemanager.skeletons.BundleStateObserverSkeleton;

public final class BundleManagerServiceStub extends BasicObjectStub
    implements BundleManagerService
{

    public void addBundleStateObserver
            (BundleStateObserver obs) throws CommException
    {
        // The cmdID returned here pairs this request with its response and is reused for
        // beginRecvResponse and endRecvResponse below.
        int cmdID = commandOutputStream.beginSendCommand(objectId);

        // Each opcode sent here must match the case number of the same operation in
        // BundleManagerServiceSkeleton.processNextCommand.
        commandOutputStream.sendInt(0);
        // The observer itself cannot be sent, so it is wrapped in a local skeleton and only its
        // object id goes over the wire. removeBundleStateObserver looks it up through the same
        // registry call.
        ObjectSkeleton observerSkeleton =
                skeletonRegistry.getOrRegisterObjectSkeleton(
                    obs, BundleStateObserverSkeleton.class);
        commandOutputStream.sendInt(observerSkeleton.getObjectId());

        commandOutputStream.endSendCommand(cmdID);
        responseInputStream.beginRecvResponse(cmdID);

        // Reads the marker the skeleton wrote with sendNoExceptionResponse or
        // sendExceptionResponse; null means the remote call succeeded.
        Exception myException = recvExceptionResponse();
        try {
            if (myException != null) {
                // The response frame is closed before rethrowing, so a remote failure still
                // consumes the whole response.
                responseInputStream.endRecvResponse(cmdID);
                throw myException;
            }

            responseInputStream.endRecvResponse(cmdID);
        } catch (CommException e) {
            throw e;
        } catch (RuntimeException e) {
            // Unchecked exceptions from the remote side reach the caller unchanged.
            throw e;
        } catch (Exception e) {
            // A checked exception other than CommException cannot be thrown through the interface
            // signature, so it becomes an IllegalStateException. The original is not attached as
            // its cause.
            throw new IllegalStateException();
        }
    }

    public String getBundleName(
            long bundleId) throws CommException
    {
        int cmdID = commandOutputStream.beginSendCommand(objectId);

        commandOutputStream.sendInt(1);
        commandOutputStream.sendLong(bundleId);

        commandOutputStream.endSendCommand(cmdID);
        responseInputStream.beginRecvResponse(cmdID);

        Exception myException = recvExceptionResponse();
        try {
            if (myException != null) {
                responseInputStream.endRecvResponse(cmdID);
                throw myException;
            }

            // The string is read after the marker and before the frame is closed, matching the
            // skeleton's sendString.
            String rc = responseInputStream.recvString();

            responseInputStream.endRecvResponse(cmdID);

            return rc;
        } catch (CommException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException();
        }
    }

    public int getBundleState(
            long bundleId) throws CommException
    {
        int cmdID = commandOutputStream.beginSendCommand(objectId);

        commandOutputStream.sendInt(2);
        commandOutputStream.sendLong(bundleId);

        commandOutputStream.endSendCommand(cmdID);
        responseInputStream.beginRecvResponse(cmdID);

        Exception myException = recvExceptionResponse();
        try {
            if (myException != null) {
                responseInputStream.endRecvResponse(cmdID);
                throw myException;
            }

            // The int state is returned exactly as the remote delegate produced it.
            int rc = responseInputStream.recvInt();

            responseInputStream.endRecvResponse(cmdID);

            return rc;
        } catch (CommException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException();
        }
    }

    public String getBundleSymbolicName(
            long bundleId) throws CommException
    {
        int cmdID = commandOutputStream.beginSendCommand(objectId);

        commandOutputStream.sendInt(3);
        commandOutputStream.sendLong(bundleId);

        commandOutputStream.endSendCommand(cmdID);
        responseInputStream.beginRecvResponse(cmdID);

        Exception myException = recvExceptionResponse();
        try {
            if (myException != null) {
                responseInputStream.endRecvResponse(cmdID);
                throw myException;
            }

            // Decoded the same way as getBundleName.
            String rc = responseInputStream.recvString();

            responseInputStream.endRecvResponse(cmdID);

            return rc;
        } catch (CommException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException();
        }
    }

    public long installBundle(
            String name) throws CommException
    {
        int cmdID = commandOutputStream.beginSendCommand(objectId);

        commandOutputStream.sendInt(4);
        // The name is the only argument; the skeleton reads it with recvString.
        commandOutputStream.sendString(name);

        commandOutputStream.endSendCommand(cmdID);
        responseInputStream.beginRecvResponse(cmdID);

        Exception myException = recvExceptionResponse();
        try {
            if (myException != null) {
                responseInputStream.endRecvResponse(cmdID);
                throw myException;
            }

            // The long id assigned by the remote installBundle.
            long rc = responseInputStream.recvLong();

            responseInputStream.endRecvResponse(cmdID);

            return rc;
        } catch (CommException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException();
        }
    }

    public boolean isSystemBundle(
            long bundleId) throws CommException
    {
        int cmdID = commandOutputStream.beginSendCommand(objectId);

        commandOutputStream.sendInt(5);
        commandOutputStream.sendLong(bundleId);

        commandOutputStream.endSendCommand(cmdID);
        responseInputStream.beginRecvResponse(cmdID);

        Exception myException = recvExceptionResponse();
        try {
            if (myException != null) {
                responseInputStream.endRecvResponse(cmdID);
                throw myException;
            }

            // One boolean follows the success marker.
            boolean rc = responseInputStream.recvBoolean();

            responseInputStream.endRecvResponse(cmdID);

            return rc;
        } catch (CommException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException();
        }
    }

    public long[] listInstalledBundles() throws CommException
    {
        int cmdID = commandOutputStream.beginSendCommand(objectId);

        // No arguments follow the opcode.
        commandOutputStream.sendInt(6);

        commandOutputStream.endSendCommand(cmdID);
        responseInputStream.beginRecvResponse(cmdID);

        Exception myException = recvExceptionResponse();
        try {
            if (myException != null) {
                responseInputStream.endRecvResponse(cmdID);
                throw myException;
            }

            long[] rc;
            // A length of -1 decodes to null, 0 to an empty array, and otherwise that many longs
            // are read. For example 2, 3, 7 gives {3, 7}.
            int length = responseInputStream.recvInt();
            if (length == -1) {
                rc = null;
            } else {
                rc = new long[length];

                for (int i = 0; i < rc.length; i++) {
                    rc[i] = responseInputStream.recvLong();
                }
            }

            responseInputStream.endRecvResponse(cmdID);

            return rc;
        } catch (CommException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException();
        }
    }

    public void removeBundleStateObserver(BundleStateObserver obs) throws CommException
    {
        int cmdID = commandOutputStream.beginSendCommand(objectId);

        // Opcode 7 is removal; the observer is resolved through the same registry call as in
        // addBundleStateObserver.
        commandOutputStream.sendInt(7);
        ObjectSkeleton observerSkeleton =
                skeletonRegistry.getOrRegisterObjectSkeleton(
                    obs, BundleStateObserverSkeleton.class);
        // The skeleton maps this id back to a stub with getOrRegisterObjectStub, as it did on add.
        commandOutputStream.sendInt(observerSkeleton.getObjectId());

        commandOutputStream.endSendCommand(cmdID);
        responseInputStream.beginRecvResponse(cmdID);

        Exception myException = recvExceptionResponse();
        try {
            if (myException != null) {
                responseInputStream.endRecvResponse(cmdID);
                throw myException;
            }

            responseInputStream.endRecvResponse(cmdID);
        } catch (CommException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException();
        }
    }

    public void startBundle(
            long bundleId) throws CommException
    {
        int cmdID = commandOutputStream.beginSendCommand(objectId);

        // Opcodes 8 to 10 send a bundle id and expect a response carrying only the exception
        // marker.
        commandOutputStream.sendInt(8);
        commandOutputStream.sendLong(bundleId);

        commandOutputStream.endSendCommand(cmdID);
        responseInputStream.beginRecvResponse(cmdID);

        Exception myException = recvExceptionResponse();
        try {
            if (myException != null) {
                responseInputStream.endRecvResponse(cmdID);
                throw myException;
            }

            responseInputStream.endRecvResponse(cmdID);
        } catch (CommException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException();
        }
    }

    public void stopBundle(
            long bundleId) throws CommException
    {
        int cmdID = commandOutputStream.beginSendCommand(objectId);

        // Stop follows the same request and response shape as start.
        commandOutputStream.sendInt(9);
        commandOutputStream.sendLong(bundleId);

        commandOutputStream.endSendCommand(cmdID);
        responseInputStream.beginRecvResponse(cmdID);

        Exception myException = recvExceptionResponse();
        try {
            if (myException != null) {
                responseInputStream.endRecvResponse(cmdID);
                throw myException;
            }

            responseInputStream.endRecvResponse(cmdID);
        } catch (CommException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException();
        }
    }

    public void uninstallBundle(
            long bundleId) throws CommException
    {
        int cmdID = commandOutputStream.beginSendCommand(objectId);

        // Uninstall follows the same request and response shape as start and stop.
        commandOutputStream.sendInt(10);
        commandOutputStream.sendLong(bundleId);

        commandOutputStream.endSendCommand(cmdID);
        responseInputStream.beginRecvResponse(cmdID);

        Exception myException = recvExceptionResponse();
        try {
            if (myException != null) {
                responseInputStream.endRecvResponse(cmdID);
                throw myException;
            }

            responseInputStream.endRecvResponse(cmdID);
        } catch (CommException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException();
        }
    }

}
