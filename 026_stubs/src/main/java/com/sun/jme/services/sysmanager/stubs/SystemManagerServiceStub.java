/*
 * Forwards a call to exit(int) to a remote object: it writes a command that carries the method id
 * and status, then reads back the matching response. An exception reported by the remote side is
 * rethrown locally.
 */
package com.sun.jme.services.sysmanager.stubs;

import com.sun.jme.remoting.BasicObjectStub;
import com.sun.jme.remoting.CommException;
import com.sun.jme.services.sysmanager.SystemManagerService;

/**
 * Stub class for class SystemManagerService.
 */
public final class SystemManagerServiceStub
    extends BasicObjectStub
    implements SystemManagerService
{
    // method exit(int)
    @Override
    public void exit (int status)
        throws CommException
    {
        // The returned id pairs this command with its response in the calls below.
        int commandId = commandOutputStream.beginSendCommand(objectId);

        // send the method id and args.
        commandOutputStream.sendInt(0);
        commandOutputStream.sendInt(status);

        commandOutputStream.endSendCommand(commandId);

        // receive response
        responseInputStream.beginRecvResponse(commandId);
        // A null result means the remote call reported no exception.
        Exception remoteException = recvExceptionResponse();

        try {
            if (remoteException != null) {
                // Ends the response before throwing, so it is closed on both paths.
                responseInputStream.endRecvResponse(commandId);
                throw remoteException;
            }

            // no return value or ByRef parameters.

            responseInputStream.endRecvResponse(commandId);
        } catch (CommException ioe) {
            throw ioe;
        } catch (RuntimeException rt) {
            throw rt;
        } catch (Exception e) {
            // Other checked exceptions cannot pass exit's throws clause, so they become an
            // unchecked exception without the original cause.
            throw new IllegalStateException();
        }
    }
}
