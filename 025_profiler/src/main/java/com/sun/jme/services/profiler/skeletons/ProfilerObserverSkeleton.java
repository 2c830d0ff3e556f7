package com.sun.jme.services.profiler.skeletons;

import com.sun.jme.remoting.BasicObjectSkeleton;
import com.sun.jme.remoting.CommException;
import com.sun.jme.services.profiler.ProfilerObserver;

/**
 * Server-side dispatcher for ProfilerObserver calls. It reads a command id and its arguments,
 * calls the local object, and writes a response. Command ids must match what the calling stub
 * sends.
 */
public final class ProfilerObserverSkeleton extends BasicObjectSkeleton {
    protected ProfilerObserver getDelegateObject() {
        return (ProfilerObserver) localObject; 
    }
    
    /**
     * Any command id other than 0 is ignored without comment. In that case no response is sent and
     * the command is not ended.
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
                com.sun.jme.services.profiler.stubs.ProfilerRecordStreamStub recordStream;
                int id;
                String method;
                int streamId;
                //receive command arguments
                id = commandInputStream.recvInt();
                method = commandInputStream.recvString();
                streamId = commandInputStream.recvInt();
                // The stream arrives as a reference id and is resolved to a stub. Repeated ids
                // reuse the registered stub instead of creating a new one.
                recordStream = (com.sun.jme.services.profiler.stubs.ProfilerRecordStreamStub)stubRegistry.getOrRegisterObjectStub(streamId, com.sun.jme.services.profiler.stubs.ProfilerRecordStreamStub.class);
                //done receiving arguments
                commandInputStream.endRecvCommand(localRequestId);
                //invoke method on delegate object
                try {
                    // endRecvCommand runs before this call, so the delegate may start new remote
                    // calls while it handles this one.
                    getDelegateObject().processProfileData(id, method, recordStream);
                    //remote void method call finished OK so send response back to caller
                    responseOutputStream.beginSendResponse(localRequestId);
                    //send remote no exception flag
                    sendNoExceptionResponse();
                    //no return value or out parameters to send back to caller
                    responseOutputStream.endSendResponse(localRequestId);
                }catch(CommException ce) {
                    //re-throw comm exception
                    throw ce;
                }catch(Exception e) {
                    //get the remote exception mapping for this local java exception
                    int remoteExcepId = getRemoteExceptionId(e);
                    //send exception response to caller
                    responseOutputStream.beginSendResponse(localRequestId);
                    //send mapped remote exception id and exception
                    sendExceptionResponse(remoteExcepId, e);
                    //end response stream send
                    responseOutputStream.endSendResponse(localRequestId);
                }
            }
            break;
        }
    }
}
