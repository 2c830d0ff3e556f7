package com.sun.jme.remoting.stubs;

import com.sun.jme.remoting.BasicObjectStub;
import com.sun.jme.remoting.CommException;
import com.sun.jme.remoting.Version;
import com.sun.jme.remoting.VersionProvider;

/**
 * Stub class for interface {@link com.sun.jme.remoting.VersionProvider}.
 */
public final class VersionProviderStub extends BasicObjectStub implements VersionProvider
{
    public Version getVersion() throws CommException
    {
        int commandId = commandOutputStream.beginSendCommand(objectId);
        // Method id 0 selects getVersion in VersionProviderSkeleton.
        commandOutputStream.sendInt(0);
        commandOutputStream.endSendCommand(commandId);
        responseInputStream.beginRecvResponse(commandId);
        // The exception marker is read first. On an exception the response is ended before the
        // exception is rethrown.
        Exception e = recvExceptionResponse();
        try {
            if (e != null) {
                responseInputStream.endRecvResponse(commandId);
                throw e;
            }
            Version result = (Version)responseInputStream.recvObject(Version.class);
            responseInputStream.endRecvResponse(commandId);
            return result;
        } catch (CommException ex) {
            throw ex;
        } catch (RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            // getVersion declares only CommException, so any other checked exception becomes an
            // IllegalStateException without a cause.
            throw new IllegalStateException();
        }
    }
}
