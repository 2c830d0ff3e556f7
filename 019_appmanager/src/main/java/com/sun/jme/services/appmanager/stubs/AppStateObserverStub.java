/*
 * Client-side proxy for AppStateObserver. Each call writes a method number and its arguments to
 * the command stream, then waits for the response with the same command id and either returns or
 * rethrows the exception the response carries. The numbers 0 and 1 and the argument order match
 * the switch in AppStateObserverSkeleton.processNextCommand.
 */
package com.sun.jme.services.appmanager.stubs;

import com.sun.jme.remoting.BasicObjectStub;
import com.sun.jme.remoting.CommException;
import com.sun.jme.services.appmanager.AppStateObserver;

/**
 * Stub class for interface {@link 
 * com.sun.jme.services.appmanager.AppStateObserver}.
 */
public final class AppStateObserverStub extends BasicObjectStub 
    implements AppStateObserver {

    public AppStateObserverStub() {
    }

    public void handleAmsEvent(byte[] amsData, int length)
        throws CommException {

        int commandId = commandOutputStream.beginSendCommand(objectId);

        /* method ID */
        commandOutputStream.sendInt(0);


        /* arguments */

        if (amsData == null) {
            // -1 marks a null array so the receiver can rebuild null rather than an empty array;
            // an empty array sends 0 and no bytes.
            commandOutputStream.sendInt(-1);
        } else {
            commandOutputStream.sendInt(amsData.length);
            for (int tmpIndex = 0; tmpIndex < amsData.length; tmpIndex++) {
                commandOutputStream.sendByte(amsData[tmpIndex]);
            }
        }

        // This value is sent after the array and independently of amsData.length, so the two may
        // differ on the wire.
        commandOutputStream.sendInt(length);


        commandOutputStream.endSendCommand(commandId);


        responseInputStream.beginRecvResponse(commandId);

            Exception e = recvExceptionResponse();

            try {

                if (e != null) {
                    // endRecvResponse runs before the throw, so begin and end stay paired for this
                    // command id on the error path too.
                    responseInputStream.endRecvResponse(commandId);
                    throw e;
                }

                /* no return value */

                responseInputStream.endRecvResponse(commandId);

            } catch (CommException ex) {

                throw ex;
            } catch (RuntimeException ex) {

                // Rethrow any unchecked exceptions.
                throw ex;
            } catch (Exception ex) { // Handle rest.

                // CommException is the only declared checked exception, so any other checked
                // exception from the remote side ends here as an IllegalStateException without its
                // cause.
                throw new IllegalStateException();
            }
    }

    public void handleAppEvent(int typeEvent, String appId, int statusCode)
        throws CommException {

        int commandId = commandOutputStream.beginSendCommand(objectId);

        /* method ID */
        commandOutputStream.sendInt(1);


        /* arguments */

        commandOutputStream.sendInt(typeEvent);

        commandOutputStream.sendString(appId);

        // The write order typeEvent, appId, statusCode must match the read order in the skeleton's
        // case 1.
        commandOutputStream.sendInt(statusCode);


        commandOutputStream.endSendCommand(commandId);


        responseInputStream.beginRecvResponse(commandId);

            Exception e = recvExceptionResponse();

            try {

                if (e != null) {
                    responseInputStream.endRecvResponse(commandId);
                    throw e;
                }

                /* no return value */

                responseInputStream.endRecvResponse(commandId);

            } catch (CommException ex) {

                throw ex;
            } catch (RuntimeException ex) {

                // Rethrow any unchecked exceptions.
                throw ex;
            } catch (Exception ex) { // Handle rest.

                throw new IllegalStateException();
            }
    }

}
