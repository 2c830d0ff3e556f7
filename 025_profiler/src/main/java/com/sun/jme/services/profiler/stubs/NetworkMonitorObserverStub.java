/*
 * Forwards processNetworkMonitorEvent to a remote observer: the event writes itself into the
 * command through sendObject, and the int reply is read from the response only when no exception
 * came back.
 */
package com.sun.jme.services.profiler.stubs;

import com.sun.jme.remoting.BasicObjectStub;
import com.sun.jme.remoting.CommException;
import com.sun.jme.services.profiler.NetworkMonitorEvent;
import com.sun.jme.services.profiler.NetworkMonitorObserver;

public final class NetworkMonitorObserverStub extends BasicObjectStub implements NetworkMonitorObserver {

    public int processNetworkMonitorEvent(NetworkMonitorEvent event_) throws CommException {
        int cookie = commandOutputStream.beginSendCommand(objectId);
        commandOutputStream.sendInt(0);
        event_.sendObject(commandOutputStream);
        commandOutputStream.endSendCommand(cookie);
        responseInputStream.beginRecvResponse(cookie);
        Exception ex = recvExceptionResponse();
        try {
            if (ex != null) {
                responseInputStream.endRecvResponse(cookie);
                throw ex;
            }
            // Read before endRecvResponse, while this cookie's response is still open.
            int result = responseInputStream.recvInt();
            responseInputStream.endRecvResponse(cookie);
            return result;
        }
        catch (CommException comEx) {
            throw comEx;
        }
        catch (RuntimeException runtimeEx) {
            throw runtimeEx;
        }
        catch (Exception ne) {
            // Checked exceptions other than CommException cannot pass through the declared throws
            // clause, so they become an IllegalStateException with no message.
            throw new IllegalStateException();
        }
    }

}
