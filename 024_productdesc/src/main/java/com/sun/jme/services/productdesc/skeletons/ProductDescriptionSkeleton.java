package com.sun.jme.services.productdesc.skeletons;

import com.sun.jme.remoting.BasicObjectSkeleton;
import com.sun.jme.remoting.CommException;
import com.sun.jme.services.productdesc.ProductDescription;

/**
 * Remoting skeleton for ProductDescription: 0 getDescriptor, 1 getInstanceId. The result is
 * written by the value object itself, as ProductDescriptionStub reads it.
 */
public final class ProductDescriptionSkeleton extends BasicObjectSkeleton {

    protected ProductDescription getDelegateObject() {
        return (ProductDescription) localObject;
    }

    public void processNextCommand(int commandId) throws CommException {
        commandInputStream.beginRecvCommand(commandId);
        int methodId = commandInputStream.recvInt();
        // Only ids 0 and 1 are handled. Any other id returns before ending the command, and no
        // response is sent.
        if (methodId != 0 && methodId != 1) {
            return;
        }
        commandInputStream.endRecvCommand(commandId);
        // CommException propagates. Any other exception is sent back as an exception response.
        try {
            if (methodId == 0) {
                com.sun.jme.services.productdesc.ProductDescriptor result = getDelegateObject().getDescriptor();
                responseOutputStream.beginSendResponse(commandId);
                sendNoExceptionResponse();
                // The descriptor writes itself after the marker, so its field order must match
                // what ProductDescriptionStub reads.
                result.sendObject(responseOutputStream);
            } else {
                com.sun.jme.services.productdesc.ProductInstanceId result = getDelegateObject().getInstanceId();
                responseOutputStream.beginSendResponse(commandId);
                sendNoExceptionResponse();
                result.sendObject(responseOutputStream);
            }
            // One endSendResponse closes the response of either branch.
            responseOutputStream.endSendResponse(commandId);
        } catch (CommException e) {
            throw e;
        } catch (Exception e) {
            int exceptionId = getRemoteExceptionId(e);
            responseOutputStream.beginSendResponse(commandId);
            sendExceptionResponse(exceptionId, e);
            responseOutputStream.endSendResponse(commandId);
        }
    }
}
