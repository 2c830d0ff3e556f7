/*
 * Serves BundleManagerService calls that arrive from the remoting layer and runs them on a local
 * delegate. processNextCommand opens the command frame and reads an int opcode written by
 * BundleManagerServiceStub. It then reads that method's arguments and closes the frame. Next it
 * calls the delegate and writes a response framed with the same cmdID. A successful response
 * carries the no-exception marker followed by any return value. A failed response carries an
 * exception id and the exception instead. Observer arguments arrive as integer object ids, and
 * stubRegistry turns them into BundleStateObserverStub instances. Events the delegate reports to
 * such an observer therefore travel back over the connection to the caller's real observer.
 */
package com.sun.jme.services.bundlemanager.skeletons;

import com.sun.jme.remoting.BasicObjectSkeleton;
import com.sun.jme.remoting.CommException;
import com.sun.jme.services.bundlemanager.BundleManagerService;
import com.sun.jme.services.bundlemanager.stubs.BundleStateObserverStub;

public final class BundleManagerServiceSkeleton extends BasicObjectSkeleton
{

    public BundleManagerServiceSkeleton() {}

    /**
     * Casts the inherited localObject, so that object must be a BundleManagerService or every
     * command fails with ClassCastException.
     */
    protected BundleManagerService getDelegateObject() {
        return (BundleManagerService) localObject;
    }

    /**
     * Handles one incoming command identified by cmdID. Every branch follows the same order: read
     * arguments, endRecvCommand, call the delegate, then beginSendResponse and endSendResponse
     * around the reply.
     */
    public void processNextCommand(int cmdID) throws CommException
    {
        commandInputStream.beginRecvCommand(cmdID);

        // The opcode read here must match the sendInt in the stub method of the same name. 0 is
        // add observer, 1 name, 2 state, 3 symbolic name, 4 install, 5 system check, 6 list, 7
        // remove observer, 8 start, 9 stop and 10 uninstall.
        switch (commandInputStream.recvInt()) {

        case 0: {
            // The peer sends the object id of the skeleton it registered for its observer, and
            // this maps that id to a local stub. Case 7 resolves the id the same way, so removal
            // is given a stub for the same id that was added.
            BundleStateObserverStub obs =
                (BundleStateObserverStub) stubRegistry.getOrRegisterObjectStub(
                    commandInputStream.recvInt(), BundleStateObserverStub.class);
            // The command frame is closed before the delegate runs, so the request is fully
            // consumed even when the call then fails.
            commandInputStream.endRecvCommand(cmdID);

            try {
                getDelegateObject().addBundleStateObserver(obs);
                // The response is opened only after the delegate returns, so a delegate failure
                // never leaves a half-written success response; the catch opens its own.
                responseOutputStream.beginSendResponse(cmdID);
                sendNoExceptionResponse();
                responseOutputStream.endSendResponse(cmdID);
            } catch (CommException e) {
                throw e;
            } catch (Exception e) {
                // Any other exception is mapped to a numeric id and sent back so the stub's
                // recvExceptionResponse can rebuild and throw it on the caller's side.
                int excID = getRemoteExceptionId(e);
                responseOutputStream.beginSendResponse(cmdID);
                sendExceptionResponse(excID, e);
                responseOutputStream.endSendResponse(cmdID);
            }

            break;
        }

        case 1: {
            long bundleId = commandInputStream.recvLong();
            commandInputStream.endRecvCommand(cmdID);

            try {
                String rc = getDelegateObject().getBundleName(bundleId);
                responseOutputStream.beginSendResponse(cmdID);
                sendNoExceptionResponse();
                // The result string follows the no-exception marker; the stub reads it with
                // recvString in the same position.
                responseOutputStream.sendString(rc);
                responseOutputStream.endSendResponse(cmdID);
            } catch (CommException e) {
                throw e;
            } catch (Exception e) {
                int excID = getRemoteExceptionId(e);
                responseOutputStream.beginSendResponse(cmdID);
                sendExceptionResponse(excID, e);
                responseOutputStream.endSendResponse(cmdID);
            }

            break;
        }

        case 2: {
            long bundleId = commandInputStream.recvLong();
            commandInputStream.endRecvCommand(cmdID);

            try {
                int rc = getDelegateObject().getBundleState(bundleId);
                responseOutputStream.beginSendResponse(cmdID);
                sendNoExceptionResponse();
                // The state is sent as a plain int with no translation; its meaning is whatever
                // the delegate returns.
                responseOutputStream.sendInt(rc);
                responseOutputStream.endSendResponse(cmdID);
            } catch (CommException e) {
                throw e;
            } catch (Exception e) {
                int excID = getRemoteExceptionId(e);
                responseOutputStream.beginSendResponse(cmdID);
                sendExceptionResponse(excID, e);
                responseOutputStream.endSendResponse(cmdID);
            }

            break;
        }

        case 3: {
            long bundleId = commandInputStream.recvLong();
            commandInputStream.endRecvCommand(cmdID);

            try {
                String rc = getDelegateObject().getBundleSymbolicName(bundleId);
                responseOutputStream.beginSendResponse(cmdID);
                sendNoExceptionResponse();
                // Sent in the same form as case 1; only the delegate method differs.
                responseOutputStream.sendString(rc);
                responseOutputStream.endSendResponse(cmdID);
            } catch (CommException e) {
                throw e;
            } catch (Exception e) {
                int excID = getRemoteExceptionId(e);
                responseOutputStream.beginSendResponse(cmdID);
                sendExceptionResponse(excID, e);
                responseOutputStream.endSendResponse(cmdID);
            }

            break;
        }

        case 4: {
            // The bundle name is the only argument of installBundle.
            String name = commandInputStream.recvString();
            commandInputStream.endRecvCommand(cmdID);

            try {
                long rc = getDelegateObject().installBundle(name);
                responseOutputStream.beginSendResponse(cmdID);
                sendNoExceptionResponse();
                // The new bundle's long id returned by the delegate is passed back unchanged.
                responseOutputStream.sendLong(rc);
                responseOutputStream.endSendResponse(cmdID);
            } catch (CommException e) {
                throw e;
            } catch (Exception e) {
                int excID = getRemoteExceptionId(e);
                responseOutputStream.beginSendResponse(cmdID);
                sendExceptionResponse(excID, e);
                responseOutputStream.endSendResponse(cmdID);
            }

            break;
        }

        case 5: {
            long bundleId = commandInputStream.recvLong();
            commandInputStream.endRecvCommand(cmdID);

            try {
                boolean rc = getDelegateObject().isSystemBundle(bundleId);
                responseOutputStream.beginSendResponse(cmdID);
                sendNoExceptionResponse();
                // A single boolean follows the marker, read by the stub with recvBoolean.
                responseOutputStream.sendBoolean(rc);
                responseOutputStream.endSendResponse(cmdID);
            } catch (CommException e) {
                throw e;
            } catch (Exception e) {
                int excID = getRemoteExceptionId(e);
                responseOutputStream.beginSendResponse(cmdID);
                sendExceptionResponse(excID, e);
                responseOutputStream.endSendResponse(cmdID);
            }

            break;
        }

        case 6: {
            // listInstalledBundles takes no arguments, so the frame is closed straight after the
            // opcode.
            commandInputStream.endRecvCommand(cmdID);

            try {
                long[] rc = getDelegateObject().listInstalledBundles();
                responseOutputStream.beginSendResponse(cmdID);
                sendNoExceptionResponse();
                // The array is encoded as a length followed by that many longs, with -1 standing
                // for null. For example {3, 7} is sent as 2, 3, 7, and an empty array is sent as 0
                // alone. The stub decodes this same layout.
                if (rc == null) {
                    responseOutputStream.sendInt(-1);
                } else {
                    responseOutputStream.sendInt(rc.length);
                    for (int i = 0; i < rc.length; i++) {
                        responseOutputStream.sendLong(rc[i]);
                    }
                }
                responseOutputStream.endSendResponse(cmdID);
            } catch (CommException e) {
                throw e;
            } catch (Exception e) {
                int excID = getRemoteExceptionId(e);
                responseOutputStream.beginSendResponse(cmdID);
                sendExceptionResponse(excID, e);
                responseOutputStream.endSendResponse(cmdID);
            }

            break;
        }

        case 7: {
            // Same id-to-stub mapping as case 0, so the delegate receives a stub it can compare
            // against the one it was given on add.
            BundleStateObserverStub obs =
                (BundleStateObserverStub) stubRegistry.getOrRegisterObjectStub(
                    commandInputStream.recvInt(), BundleStateObserverStub.class);
            commandInputStream.endRecvCommand(cmdID);

            try {
                getDelegateObject().removeBundleStateObserver(obs);
                responseOutputStream.beginSendResponse(cmdID);
                sendNoExceptionResponse();
                responseOutputStream.endSendResponse(cmdID);
            } catch (CommException e) {
                throw e;
            } catch (Exception e) {
                int excID = getRemoteExceptionId(e);
                responseOutputStream.beginSendResponse(cmdID);
                sendExceptionResponse(excID, e);
                responseOutputStream.endSendResponse(cmdID);
            }

            break;
        }

        case 8: {
            long bundleId = commandInputStream.recvLong();
            commandInputStream.endRecvCommand(cmdID);

            try {
                // Cases 8 to 10 take a bundle id and return nothing, so a success response is the
                // no-exception marker alone.
                getDelegateObject().startBundle(bundleId);
                responseOutputStream.beginSendResponse(cmdID);
                sendNoExceptionResponse();
                responseOutputStream.endSendResponse(cmdID);
            } catch (CommException e) {
                throw e;
            } catch (Exception e) {
                int excID = getRemoteExceptionId(e);
                responseOutputStream.beginSendResponse(cmdID);
                sendExceptionResponse(excID, e);
                responseOutputStream.endSendResponse(cmdID);
            }

            break;
        }

        case 9: {
            long bundleId = commandInputStream.recvLong();
            commandInputStream.endRecvCommand(cmdID);

            try {
                getDelegateObject().stopBundle(bundleId);
                responseOutputStream.beginSendResponse(cmdID);
                sendNoExceptionResponse();
                responseOutputStream.endSendResponse(cmdID);
            } catch (CommException e) {
                throw e;
            } catch (Exception e) {
                int excID = getRemoteExceptionId(e);
                responseOutputStream.beginSendResponse(cmdID);
                sendExceptionResponse(excID, e);
                responseOutputStream.endSendResponse(cmdID);
            }

            break;
        }

        case 10: {
            long bundleId = commandInputStream.recvLong();
            commandInputStream.endRecvCommand(cmdID);

            try {
                // Uninstall follows the same reply shape as start and stop.
                getDelegateObject().uninstallBundle(bundleId);
                responseOutputStream.beginSendResponse(cmdID);
                sendNoExceptionResponse();
                responseOutputStream.endSendResponse(cmdID);
            } catch (CommException e) {
                throw e;
            } catch (Exception e) {
                int excID = getRemoteExceptionId(e);
                responseOutputStream.beginSendResponse(cmdID);
                sendExceptionResponse(excID, e);
                responseOutputStream.endSendResponse(cmdID);
            }

            break;
        }
        }
    }

}
