package com.sun.jme.services.profiler.skeletons;

import com.sun.jme.remoting.BasicObjectSkeleton;
import com.sun.jme.remoting.CommException;
import com.sun.jme.services.profiler.ProfilerService;

/**
 * Server-side dispatcher for ProfilerService. Command ids 0 to 6 map to service methods, and the
 * stub must use the same numbering. Unknown ids are ignored and get no response.
 */
public final class ProfilerServiceSkeleton extends BasicObjectSkeleton {
    protected ProfilerService getDelegateObject() {
        return (ProfilerService) localObject; 
    }
    
    /**
     * In every case the pattern is the same. First all arguments are read, then endRecvCommand
     * runs, then the delegate is called, and finally exactly one response is written with
     * begin/end framing.
     */
    public void processNextCommand(int localRequestId) throws CommException {
        int cmd;
        //start receiving incoming command
        commandInputStream.beginRecvCommand(localRequestId);
        //read command id
        cmd = commandInputStream.recvInt();
        switch (cmd) {
        // Command 0 takes one reference id and resolves it to a ProfilerObserverStub. The same id
        // always gives the same registered stub, so a later remove call (command 4) can match it.
        case 0:
            {
                com.sun.jme.services.profiler.stubs.ProfilerObserverStub newProfilerObserver;
                int refIdOfProfilerObserver;
                //receive command arguments
                refIdOfProfilerObserver = commandInputStream.recvInt();
                newProfilerObserver = (com.sun.jme.services.profiler.stubs.ProfilerObserverStub)stubRegistry.getOrRegisterObjectStub(refIdOfProfilerObserver, com.sun.jme.services.profiler.stubs.ProfilerObserverStub.class);
                //done receiving arguments
                commandInputStream.endRecvCommand(localRequestId);
                //invoke method on delegate object
                try {
                    getDelegateObject().addProfilerObserver(newProfilerObserver);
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
        // Command 1 takes no arguments, so the receive is ended straight after the command id.
        case 1:
            {
                //end receiving incoming command
                commandInputStream.endRecvCommand(localRequestId);
                //invoke method on delegate object
                try {
                    getDelegateObject().freeSnapshotData();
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
        // Command 2 is the only case that returns a value. The boolean is written after the
        // no-exception flag, and the caller reads it in that order.
        case 2:
            {
                boolean retVal;
                //end receiving incoming command
                commandInputStream.endRecvCommand(localRequestId);
                //invoke method on delegate object
                try {
                    //get return value
                    retVal = getDelegateObject().isProfileDataAvailable();
                    //remote call finished OK so send response back to caller
                    responseOutputStream.beginSendResponse(localRequestId);
                    //send no exception response back to caller
                    sendNoExceptionResponse();
                    //send return value
                    responseOutputStream.sendBoolean(retVal);
                    //end sending response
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
        // Command 3 takes no arguments. It clears all registered observers on the delegate.
        case 3:
            {
                //end receiving incoming command
                commandInputStream.endRecvCommand(localRequestId);
                //invoke method on delegate object
                try {
                    getDelegateObject().removeAllObservers();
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
        // Command 4 resolves the same way as command 0. Removal depends on the registry returning
        // the stub that was registered earlier for this reference id.
        case 4:
            {
                com.sun.jme.services.profiler.stubs.ProfilerObserverStub existingProfilerObserver;
                int refIdOfProfilerObserver;
                //receive command arguments
                refIdOfProfilerObserver = commandInputStream.recvInt();
                existingProfilerObserver = (com.sun.jme.services.profiler.stubs.ProfilerObserverStub)stubRegistry.getOrRegisterObjectStub(refIdOfProfilerObserver, com.sun.jme.services.profiler.stubs.ProfilerObserverStub.class);
                //done receiving arguments
                commandInputStream.endRecvCommand(localRequestId);
                //invoke method on delegate object
                try {
                    getDelegateObject().removeProfilerObserver(existingProfilerObserver);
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
        // Command 5 takes one reference id, resolved as a LoggingObserverStub.
        case 5:
            {
                com.sun.jme.services.profiler.stubs.LoggingObserverStub loggingObserver;
                int refIdOfLoggingObserver;
                //receive command arguments
                refIdOfLoggingObserver = commandInputStream.recvInt();
                loggingObserver = (com.sun.jme.services.profiler.stubs.LoggingObserverStub)stubRegistry.getOrRegisterObjectStub(refIdOfLoggingObserver, com.sun.jme.services.profiler.stubs.LoggingObserverStub.class);
                //done receiving arguments
                commandInputStream.endRecvCommand(localRequestId);
                //invoke method on delegate object
                try {
                    getDelegateObject().setLoggingObserver(loggingObserver);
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
        // Command 6 takes one reference id, resolved as a NetworkMonitorObserverStub.
        case 6:
            {
                com.sun.jme.services.profiler.stubs.NetworkMonitorObserverStub networkMonitorObserver;
                int refIdOfNetworkMonitorObserver;
                //receive command arguments
                refIdOfNetworkMonitorObserver = commandInputStream.recvInt();
                networkMonitorObserver = (com.sun.jme.services.profiler.stubs.NetworkMonitorObserverStub)stubRegistry.getOrRegisterObjectStub(refIdOfNetworkMonitorObserver, com.sun.jme.services.profiler.stubs.NetworkMonitorObserverStub.class);
                //done receiving arguments
                commandInputStream.endRecvCommand(localRequestId);
                //invoke method on delegate object
                try {
                    getDelegateObject().setNetworkMonitorObserver(networkMonitorObserver);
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
