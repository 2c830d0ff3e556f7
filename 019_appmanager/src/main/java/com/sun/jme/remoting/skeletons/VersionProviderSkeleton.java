package com.sun.jme.remoting.skeletons;

import com.sun.jme.remoting.BasicObjectSkeleton;
import com.sun.jme.remoting.CommException;
import com.sun.jme.remoting.Version;
import com.sun.jme.remoting.VersionProvider;

/**
 * Skeleton class for interface {@link com.sun.jme.remoting.VersionProvider}.
 */
public final class VersionProviderSkeleton extends BasicObjectSkeleton
{
    protected VersionProvider getDelegateObject()
    {
        return (VersionProvider)localObject;
    }

    public void processNextCommand(int commandId) throws CommException
    {
        commandInputStream.beginRecvCommand(commandId);
        // Method id 0, getVersion, is the only id handled. Any other id matches no case, and
        // nothing further happens.
        switch (commandInputStream.recvInt()) {
            case 0:
                // The command is ended before the delegate runs, so the input stream is complete
                // even if the call throws.
                commandInputStream.endRecvCommand(commandId);
                // CommException propagates to the caller. Any other exception goes back to the
                // stub as an exception response.
                try {
                    Version result = getDelegateObject().getVersion();
                    // The no-exception marker comes before the result, in the order the stub reads
                    // them.
                    responseOutputStream.beginSendResponse(commandId);
                    sendNoExceptionResponse();
                    responseOutputStream.sendObject(result);
                    responseOutputStream.endSendResponse(commandId);
                } catch (CommException e) {
                    throw e;
                } catch (Exception e) {
                    int exceptionId = getRemoteExceptionId(e);
                    responseOutputStream.beginSendResponse(commandId);
                    sendExceptionResponse(exceptionId, e);
                    responseOutputStream.endSendResponse(commandId);
                }
                break;
        }
    }
}
