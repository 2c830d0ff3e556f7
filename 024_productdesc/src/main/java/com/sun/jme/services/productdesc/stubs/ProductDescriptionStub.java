/*
 * Client-side stub that forwards ProductDescription calls over remoting streams. Each method sends
 * a command carrying an int selector, waits for the response tagged with the same command id,
 * checks it for an exception, then fills an empty object through recvObject. Both paths, result or
 * exception, call endRecvResponse before leaving.
 */
package com.sun.jme.services.productdesc.stubs;

import com.sun.jme.remoting.BasicObjectStub;
import com.sun.jme.remoting.CommException;
import com.sun.jme.services.productdesc.ProductDescription;
import com.sun.jme.services.productdesc.ProductDescriptor;
import com.sun.jme.services.productdesc.ProductInstanceId;

/**
 * Remoting stub for ProductDescription.
 */
public final class ProductDescriptionStub extends BasicObjectStub implements ProductDescription {

    public ProductDescriptionStub() {
    }

    public ProductDescriptor getDescriptor() throws CommException {
        int commandId = commandOutputStream.beginSendCommand(objectId);
        // The int tells this call apart from getInstanceId, which sends 1 under the same flow.
        commandOutputStream.sendInt(0);
        commandOutputStream.endSendCommand(commandId);
        responseInputStream.beginRecvResponse(commandId);

        Exception exception = recvExceptionResponse();

        try {
            if (exception != null) {
                // Ending the response before rethrowing keeps the response stream closed on the
                // error path too.
                responseInputStream.endRecvResponse(commandId);
                throw exception;
            }

            ProductDescriptor returnObject = new ProductDescriptor();
            // Reads vendor, product and version shorts in the order ProductDescriptor.sendObject
            // writes them.
            returnObject.recvObject(responseInputStream);
            responseInputStream.endRecvResponse(commandId);

            return returnObject;
        } catch (CommException e) {
            throw e;
        } catch (RuntimeException re) {
            throw re;
        } catch (Exception e) {
            // Only CommException may be declared, so any other checked exception is wrapped;
            // runtime ones pass through unchanged above.
            throw new IllegalStateException(); // Cannot happen
        }
    }

    public ProductInstanceId getInstanceId() throws CommException {
        int commandId = commandOutputStream.beginSendCommand(objectId);
        commandOutputStream.sendInt(1);
        commandOutputStream.endSendCommand(commandId);
        responseInputStream.beginRecvResponse(commandId);

        Exception exception = recvExceptionResponse();

        try {
            if (exception != null) {
                responseInputStream.endRecvResponse(commandId);
                throw exception;
            }

            ProductInstanceId returnObject = new ProductInstanceId();
            // Reads two longs, most significant part first, matching ProductInstanceId.sendObject.
            returnObject.recvObject(responseInputStream);
            responseInputStream.endRecvResponse(commandId);

            return returnObject;
        } catch (CommException e) {
            throw e;
        } catch (RuntimeException re) {
            throw re;
        } catch (Exception e) {
            throw new IllegalStateException(); // Cannot happen
        }
    }  
}
