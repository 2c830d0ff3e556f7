/*
 * Server side of a remote call protocol for a memory monitor service: processNextCommand reads a
 * method id from the command stream, reads that method's arguments, calls the local service
 * object, and writes a response. Each response starts with an exception status; only the read case
 * adds a payload after it. The method ids 0 to 3 and the argument and result encodings must stay
 * in step with MemoryMonitorServiceStub, which writes the commands and reads these responses. A
 * listener passed to setDataListener arrives as a remote object id and is turned into a
 * MemoryMonitorDataListenerStub, so the service can call back to the caller.
 */
package com.sun.jme.services.memorymonitor.skeletons;

import com.sun.jme.remoting.BasicObjectSkeleton;
import com.sun.jme.remoting.CommException;
import com.sun.jme.services.memorymonitor.MemoryMonitorService;
import com.sun.jme.services.memorymonitor.stubs.MemoryMonitorDataListenerStub;

public final class MemoryMonitorServiceSkeleton extends BasicObjectSkeleton
{
    /**
     * Casts the inherited localObject on each call, so the object this skeleton is bound to must
     * implement MemoryMonitorService or every case fails with a ClassCastException.
     */
    protected MemoryMonitorService getDelegateObject()
    {
        return (MemoryMonitorService) localObject;
    }

    public void processNextCommand(int commandId) throws CommException
    {
        commandInputStream.beginRecvCommand(commandId);
        // The method id is the first int after the command header; it is the same number the stub
        // writes right after beginSendCommand.
        int methodId = commandInputStream.recvInt();
        switch (methodId)
        {
            case 0: // read
            {
                // read takes no arguments, so the command is closed at once, before the service is
                // called.
                commandInputStream.endRecvCommand(commandId);
                try
                {
                    byte[] result = getDelegateObject().read();
                    responseOutputStream.beginSendResponse(commandId);
                    // The status goes before the payload because the stub calls
                    // recvExceptionResponse before it reads the length.
                    sendNoExceptionResponse();
                    // null handling
                    if (result == null)
                    {
                        // A length of -1 marks null, so an empty array (length 0, no bytes) stays
                        // distinct from null.
                        responseOutputStream.sendInt(-1);
                    }
                    else
                    {
                        // A three-byte result is sent as the int 3 followed by three single bytes.
                        responseOutputStream.sendInt(result.length);
                        for (int i = 0; i < result.length; i++)
                        {
                            responseOutputStream.sendByte(result[i]);
                        }
                    }
                    responseOutputStream.endSendResponse(commandId);
                }
                catch (CommException ce)
                {
                    // Transport failures are rethrown instead of being sent back, since the link
                    // that would carry the response may itself be broken.
                    throw ce;
                }
                catch (Exception e)
                {
                    // Any other failure from the service becomes an exception response under the
                    // same commandId, and the stub rethrows it to its caller.
                    int exceptionId = getRemoteExceptionId(e);
                    responseOutputStream.beginSendResponse(commandId);
                    sendExceptionResponse(exceptionId, e);
                    responseOutputStream.endSendResponse(commandId);
                }
                break;
            }
            case 1: // setDataListener
            {
                // The listener is sent as an object id; getOrRegisterObjectStub gives back a stub
                // for that id, so calls the service makes on it travel back to the caller's side.
                int _listener_objectId = commandInputStream.recvInt();
                MemoryMonitorDataListenerStub _listener = (MemoryMonitorDataListenerStub)
                        stubRegistry.getOrRegisterObjectStub(_listener_objectId, MemoryMonitorDataListenerStub.class);
                // The command is closed only after its one argument has been read.
                commandInputStream.endRecvCommand(commandId);
                try
                {
                    getDelegateObject().setDataListener(_listener);
                    responseOutputStream.beginSendResponse(commandId);
                    sendNoExceptionResponse();
                    responseOutputStream.endSendResponse(commandId);
                }
                catch (CommException ce)
                {
                    throw ce;
                }
                catch (Exception e)
                {
                    int exceptionId = getRemoteExceptionId(e);
                    responseOutputStream.beginSendResponse(commandId);
                    sendExceptionResponse(exceptionId, e);
                    responseOutputStream.endSendResponse(commandId);
                }
                break;
            }
            case 2: // startMonitor
            {
                commandInputStream.endRecvCommand(commandId);
                try
                {
                    getDelegateObject().startMonitor();
                    responseOutputStream.beginSendResponse(commandId);
                    sendNoExceptionResponse();
                    responseOutputStream.endSendResponse(commandId);
                }
                catch (CommException ce)
                {
                    throw ce;
                }
                catch (Exception e)
                {
                    int exceptionId = getRemoteExceptionId(e);
                    responseOutputStream.beginSendResponse(commandId);
                    sendExceptionResponse(exceptionId, e);
                    responseOutputStream.endSendResponse(commandId);
                }
                break;
            }
            case 3: // stopMonitor
            {
                commandInputStream.endRecvCommand(commandId);
                try
                {
                    getDelegateObject().stopMonitor();
                    responseOutputStream.beginSendResponse(commandId);
                    sendNoExceptionResponse();
                    responseOutputStream.endSendResponse(commandId);
                }
                catch (CommException ce)
                {
                    throw ce;
                }
                catch (Exception e)
                {
                    int exceptionId = getRemoteExceptionId(e);
                    responseOutputStream.beginSendResponse(commandId);
                    sendExceptionResponse(exceptionId, e);
                    responseOutputStream.endSendResponse(commandId);
                }
                break;
            }
        }
    }
}
