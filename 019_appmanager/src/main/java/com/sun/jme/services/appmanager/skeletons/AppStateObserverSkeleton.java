/*
 * Server-side dispatcher for observer callbacks. processNextCommand reads a method number from the
 * command stream and decodes that method's arguments in the order the matching stub writes them.
 * It then ends the command and calls the local AppStateObserver. Last, it writes a response under
 * the same command id: either an empty success marker or an encoded exception. CommException is
 * not encoded; it escapes to whoever called processNextCommand.
 */
package com.sun.jme.services.appmanager.skeletons;

import com.sun.jme.remoting.BasicObjectSkeleton;
import com.sun.jme.remoting.CommException;
import com.sun.jme.services.appmanager.AppStateObserver;

/**
 * Skeleton class for interface {@link 
 * com.sun.jme.services.appmanager.AppStateObserver}.
 */
public final class AppStateObserverSkeleton extends BasicObjectSkeleton {

    public AppStateObserverSkeleton() {

        super();
    }

    protected AppStateObserver getDelegateObject() {

        // localObject is inherited from BasicObjectSkeleton; if it does not hold an
        // AppStateObserver, this cast throws ClassCastException on the first dispatched command.
        return (AppStateObserver)localObject;
    }

    public void processNextCommand(int commandId)
        throws CommException {

        commandInputStream.beginRecvCommand(commandId);

        // The first int after the command header selects the method: 0 is handleAmsEvent and 1 is
        // handleAppEvent, the same numbers AppStateObserverStub writes.
        switch (commandInputStream.recvInt()) {


case 0:
    {
        final byte[] amsData;
        int amsDataLength;
        // A length of -1 stands for a null array; otherwise that many bytes follow one at a time,
        // e.g. 3 followed by three bytes yields a 3-element array, and 0 yields an empty array.
        if ((amsDataLength = commandInputStream.recvInt()) == -1) {
            amsData = null;
        } else {
            amsData = new byte[amsDataLength];
            for (int tmpIndex = 0; tmpIndex < amsDataLength; tmpIndex++) {
                amsData[tmpIndex] = commandInputStream.recvByte();
            }
        }


        final int length;
        // This int is read after the array and forwarded as received; nothing here compares it
        // with amsData's size.
        length = commandInputStream.recvInt();


        // Every argument is read and the command ended before the delegate runs, so the delegate's
        // work happens only after the request has been fully consumed.
        commandInputStream.endRecvCommand(commandId);

        try {
            getDelegateObject().handleAmsEvent(amsData, length);

            /* no exceptions or return code, just responding with no exception */

            responseOutputStream.beginSendResponse(commandId);
            sendNoExceptionResponse();
            responseOutputStream.endSendResponse(commandId);

        } catch (CommException e) {

            // Communication failures are rethrown rather than sent as a response, so they reach
            // the caller of processNextCommand.
            throw e;

        } catch (Exception e) {
            /* exceptions thrown by the method are first-class values */

            int exceptionId = getRemoteExceptionId(e);

            responseOutputStream.beginSendResponse(commandId);
            sendExceptionResponse(exceptionId, e);
            responseOutputStream.endSendResponse(commandId);
        }
    }
    break;


case 1:
    {
        final int typeEvent;
        // The read order typeEvent, appId, statusCode must match the write order in
        // AppStateObserverStub.handleAppEvent.
        typeEvent = commandInputStream.recvInt();


        final String appId;
        appId = commandInputStream.recvString();


        final int statusCode;
        statusCode = commandInputStream.recvInt();


        commandInputStream.endRecvCommand(commandId);

        try {
            getDelegateObject().handleAppEvent(typeEvent, appId, statusCode);

            /* no exceptions or return code, just responding with no exception */

            responseOutputStream.beginSendResponse(commandId);
            sendNoExceptionResponse();
            responseOutputStream.endSendResponse(commandId);

        } catch (CommException e) {

            throw e;

        } catch (Exception e) {
            /* exceptions thrown by the method are first-class values */

            int exceptionId = getRemoteExceptionId(e);

            responseOutputStream.beginSendResponse(commandId);
            sendExceptionResponse(exceptionId, e);
            responseOutputStream.endSendResponse(commandId);
        }
    }
    break;


    }
}

}
