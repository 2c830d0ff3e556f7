/*
 * Forwards processLoggingMessages to a remote object: it writes selector 0 and the log text into a
 * command addressed to objectId, then reads the response paired with the same cookie and rethrows
 * any exception that response carries.
 */
package com.sun.jme.services.profiler.stubs;

import com.sun.jme.remoting.BasicObjectStub;
import com.sun.jme.remoting.CommException;
import com.sun.jme.services.profiler.LoggingObserver;

public final class LoggingObserverStub extends BasicObjectStub implements LoggingObserver {

    public void processLoggingMessages(String logRecord_) throws CommException {
        int cookie = commandOutputStream.beginSendCommand(objectId);
        commandOutputStream.sendInt(0);
        commandOutputStream.sendString(logRecord_);
        commandOutputStream.endSendCommand(cookie);
        responseInputStream.beginRecvResponse(cookie);
        // A non-null value means the remote call failed; throwing it inside the try lets the catch
        // clauses below decide how it leaves the method.
        Exception ex = recvExceptionResponse();
        try {
            if (ex != null) {
                responseInputStream.endRecvResponse(cookie);
                throw ex;
            }
            responseInputStream.endRecvResponse(cookie);
        }
        catch (CommException comEx) {
            throw comEx;
        }
        catch (RuntimeException runtimeEx) {
            throw runtimeEx;
        }
        catch (Exception ne) {
            throw new IllegalStateException();
        }
    }

}
