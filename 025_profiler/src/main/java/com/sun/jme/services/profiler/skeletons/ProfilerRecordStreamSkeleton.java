package com.sun.jme.services.profiler.skeletons;

import com.sun.jme.remoting.BasicObjectSkeleton;
import com.sun.jme.remoting.CommException;
import com.sun.jme.services.profiler.ProfilerRecord;
import com.sun.jme.services.profiler.ProfilerRecordBuffer;
import com.sun.jme.services.profiler.ProfilerRecordStream;

/**
 * Server-side dispatcher for ProfilerRecordStream calls sent by ProfilerRecordStreamStub:
 * 0 close, 1 getNextRecord, 2 getNextRecords, 3 isEndOfStream.
 */
public final class ProfilerRecordStreamSkeleton extends BasicObjectSkeleton {
    protected ProfilerRecordStream getDelegateObject() {
        return (ProfilerRecordStream) localObject;
    }

    /**
     * Every case reads its arguments and ends the command before calling the delegate, so the
     * input stream is complete even when the delegate throws.
     */
    public void processNextCommand(int localRequestId) throws CommException {
        int cmd;
        //start receiving incoming command
        commandInputStream.beginRecvCommand(localRequestId);
        //read command id
        cmd = commandInputStream.recvInt();
        switch (cmd) {
        case 0:
            {
                // close, getNextRecord and isEndOfStream take no arguments, so the command ends
                // right after the id.
                commandInputStream.endRecvCommand(localRequestId);
                // CommException propagates in every case. Any other exception is sent back as an
                // exception response.
                try {
                    getDelegateObject().close();
                    responseOutputStream.beginSendResponse(localRequestId);
                    sendNoExceptionResponse();
                    responseOutputStream.endSendResponse(localRequestId);
                }catch(CommException ce) {
                    throw ce;
                }catch(Exception e) {
                    int remoteExcepId = getRemoteExceptionId(e);
                    responseOutputStream.beginSendResponse(localRequestId);
                    sendExceptionResponse(remoteExcepId, e);
                    responseOutputStream.endSendResponse(localRequestId);
                }
            }
            break;
        case 1:
            {
                commandInputStream.endRecvCommand(localRequestId);
                try {
                    ProfilerRecord retVal = getDelegateObject().getNextRecord();
                    responseOutputStream.beginSendResponse(localRequestId);
                    sendNoExceptionResponse();
                    //the record goes by value, read by the stub into a new record
                    retVal.sendObject(responseOutputStream);
                    responseOutputStream.endSendResponse(localRequestId);
                }catch(CommException ce) {
                    throw ce;
                }catch(Exception e) {
                    int remoteExcepId = getRemoteExceptionId(e);
                    responseOutputStream.beginSendResponse(localRequestId);
                    sendExceptionResponse(remoteExcepId, e);
                    responseOutputStream.endSendResponse(localRequestId);
                }
            }
            break;
        case 2:
            {
                // The capacity of 0 is only a placeholder. recvObjectIn replaces the array with
                // the caller's capacity, so a stub buffer of 100 gives 100 slots here.
                ProfilerRecordBuffer recordBuffer = new ProfilerRecordBuffer(0);
                //receive the inbound part of the buffer
                recordBuffer.recvObjectIn(commandInputStream);
                commandInputStream.endRecvCommand(localRequestId);
                try {
                    // The delegate fills up to that capacity. Only the first recordCount records
                    // go back, not the empty slots.
                    getDelegateObject().getNextRecords(recordBuffer);
                    responseOutputStream.beginSendResponse(localRequestId);
                    sendNoExceptionResponse();
                    //send the outbound part of the buffer back to the caller
                    recordBuffer.sendObjectOut(responseOutputStream);
                    responseOutputStream.endSendResponse(localRequestId);
                }catch(CommException ce) {
                    throw ce;
                }catch(Exception e) {
                    int remoteExcepId = getRemoteExceptionId(e);
                    responseOutputStream.beginSendResponse(localRequestId);
                    sendExceptionResponse(remoteExcepId, e);
                    responseOutputStream.endSendResponse(localRequestId);
                }
            }
            break;
        case 3:
            {
                commandInputStream.endRecvCommand(localRequestId);
                try {
                    boolean retVal = getDelegateObject().isEndOfStream();
                    responseOutputStream.beginSendResponse(localRequestId);
                    sendNoExceptionResponse();
                    // The boolean follows the no-exception marker, as the stub reads it.
                    responseOutputStream.sendBoolean(retVal);
                    responseOutputStream.endSendResponse(localRequestId);
                }catch(CommException ce) {
                    throw ce;
                }catch(Exception e) {
                    int remoteExcepId = getRemoteExceptionId(e);
                    responseOutputStream.beginSendResponse(localRequestId);
                    sendExceptionResponse(remoteExcepId, e);
                    responseOutputStream.endSendResponse(localRequestId);
                }
            }
            break;
        }
    }
}
