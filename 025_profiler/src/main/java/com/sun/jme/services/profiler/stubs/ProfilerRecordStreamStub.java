/*
 * Client side of a remote record stream: each method writes its own selector (0 close, 1
 * getNextRecord, 2 getNextRecords, 3 isEndOfStream) into a command addressed to objectId, then
 * reads the response paired with the same cookie. Results come back by value: a fresh
 * ProfilerRecord is filled from the response, a caller's buffer is sent and refilled in place, and
 * the end-of-stream flag arrives as a boolean. Exceptions in a response are rethrown, with checked
 * ones other than CommException turned into IllegalStateException.
 */
package com.sun.jme.services.profiler.stubs;

import com.sun.jme.remoting.BasicObjectStub;
import com.sun.jme.remoting.CommException;
import com.sun.jme.services.profiler.ProfilerRecord;
import com.sun.jme.services.profiler.ProfilerRecordBuffer;
import com.sun.jme.services.profiler.ProfilerRecordStream;

public final class ProfilerRecordStreamStub extends BasicObjectStub implements ProfilerRecordStream {

    public void close() throws CommException {
        // The cookie ties this command to its response; the same value goes to endSendCommand and
        // to both response calls.
        int cookie = commandOutputStream.beginSendCommand(objectId);
        commandOutputStream.sendInt(0);
        commandOutputStream.endSendCommand(cookie);
        responseInputStream.beginRecvResponse(cookie);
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
            // Checked exceptions other than CommException cannot leave through this signature, so
            // they are replaced by an IllegalStateException without a message.
            throw new IllegalStateException();
        }
    }

    public ProfilerRecord getNextRecord() throws CommException {
        int cookie = commandOutputStream.beginSendCommand(objectId);
        commandOutputStream.sendInt(1);
        commandOutputStream.endSendCommand(cookie);
        responseInputStream.beginRecvResponse(cookie);
        Exception ex = recvExceptionResponse();
        try {
            if (ex != null) {
                responseInputStream.endRecvResponse(cookie);
                throw ex;
            }
            // A new record is built on every call and filled from the response; nothing is kept in
            // the stub between calls.
            ProfilerRecord result = new ProfilerRecord();
            result.recvObject(responseInputStream);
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
            throw new IllegalStateException();
        }
    }

    public void getNextRecords(ProfilerRecordBuffer recordBuffer_) throws CommException {
        int cookie = commandOutputStream.beginSendCommand(objectId);
        commandOutputStream.sendInt(2);
        // The buffer is passed both ways: sendObjectIn writes it into the command, and
        // recvObjectOut below reads the reply into the same object, so the caller finds the result
        // in its own buffer.
        recordBuffer_.sendObjectIn(commandOutputStream);
        commandOutputStream.endSendCommand(cookie);
        responseInputStream.beginRecvResponse(cookie);
        Exception ex = recvExceptionResponse();
        try {
            if (ex != null) {
                responseInputStream.endRecvResponse(cookie);
                throw ex;
            }
            recordBuffer_.recvObjectOut(responseInputStream);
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

    public boolean isEndOfStream() throws CommException {
        int cookie = commandOutputStream.beginSendCommand(objectId);
        commandOutputStream.sendInt(3);
        commandOutputStream.endSendCommand(cookie);
        responseInputStream.beginRecvResponse(cookie);
        Exception ex = recvExceptionResponse();
        try {
            if (ex != null) {
                responseInputStream.endRecvResponse(cookie);
                throw ex;
            }
            // Read only after the exception check, so a failed call yields no flag.
            boolean result = responseInputStream.recvBoolean();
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
            throw new IllegalStateException();
        }
    }

}
