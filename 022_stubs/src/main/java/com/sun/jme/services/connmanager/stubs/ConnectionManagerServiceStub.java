/*
 * Client-side proxy that forwards both service calls to a remote object over a command/response
 * channel inherited from BasicObjectStub. Each method sends a command carrying objectId and a
 * method number, then reads the reply bound to the returned request id. An exception carried in
 * the reply is rethrown to the caller. The order is fixed: begin, send and end the command, then
 * begin the response, read any exception, and end the response.
 */
package com.sun.jme.services.connmanager.stubs;

import com.sun.jme.remoting.BasicObjectStub;
import com.sun.jme.remoting.CommException;
import com.sun.jme.services.connmanager.ConnectionManagerService;
import com.sun.jme.services.connmanager.JmeConnectionException;

public final class ConnectionManagerServiceStub
        extends BasicObjectStub
        implements ConnectionManagerService {
    
    /**
     * These numbers are sent as the command's only argument and select which operation the remote
     * side runs.
     */
    private static final int METHOD_ID_CHECK_CONNECTION = 0;
    private static final int METHOD_ID_INITIALIZE_CONNECTION = 1;
    
    public void checkConnection()
            throws CommException, JmeConnectionException {
        // The request id returned here is passed to every later send and receive step so the reply
        // is matched to this command.
        int RID =
                commandOutputStream.beginSendCommand(objectId);
        commandOutputStream.sendInt(METHOD_ID_CHECK_CONNECTION);
        commandOutputStream.endSendCommand(RID);
        
        responseInputStream.beginRecvResponse(RID);
        // A null result means the remote call completed without an exception.
        Exception e = recvExceptionResponse();
        
        try {
            if (e != null) {
                // The response is ended before rethrowing, so both the failure path and the
                // success path close it.
                responseInputStream.endRecvResponse(RID);
                throw e;
            }
            
            responseInputStream.endRecvResponse(RID);
        } catch (CommException ce) {
            throw ce;
        } catch(JmeConnectionException jce) {
            throw jce;
        } catch (RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new IllegalStateException();
        }
    }
    
    /**
     * Same protocol as checkConnection; only the method number differs.
     */
    public void initializeConnection()
            throws CommException, JmeConnectionException {
        int RID =
                commandOutputStream.beginSendCommand(objectId);
        commandOutputStream.sendInt(METHOD_ID_INITIALIZE_CONNECTION);
        commandOutputStream.endSendCommand(RID);
        
        responseInputStream.beginRecvResponse(RID);
        Exception e = recvExceptionResponse();
        
        try {
            if (e != null) {
                responseInputStream.endRecvResponse(RID);
                throw e;
            }
            
            responseInputStream.endRecvResponse(RID);
        } catch (CommException ce) {
            throw ce;
        } catch(JmeConnectionException jce) {
            throw jce;
        } catch (RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new IllegalStateException();
        }
    }
}
