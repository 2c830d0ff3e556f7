package com.sun.jme.services.memorymonitor.skeletons;

import com.sun.jme.remoting.BasicObjectSkeleton;
import com.sun.jme.remoting.CommException;
import com.sun.jme.services.memorymonitor.MemoryMonitorDataListener;

/**
 * Server side of a memory monitor data listener: decodes commands sent by
 * MemoryMonitorDataListenerStub (0 currentIsolateChanged, 1 processMemoryMonitorData).
 */
public final class MemoryMonitorDataListenerSkeleton extends BasicObjectSkeleton
{
    protected MemoryMonitorDataListener getDelegateObject()
    {
        return (MemoryMonitorDataListener) localObject;
    }

    /**
     * Command 0 carries one int, the isolate id. Command 1 carries a byte array as a length
     * followed by that many bytes.
     */
    public void processNextCommand(int commandId) throws CommException
    {
        commandInputStream.beginRecvCommand(commandId);
        int methodId = commandInputStream.recvInt();
        switch (methodId)
        {
            case 0: // currentIsolateChanged
            {
                // Arguments are read before endRecvCommand, in the order the stub sent them.
                int isolateId = commandInputStream.recvInt();
                commandInputStream.endRecvCommand(commandId);
                try
                {
                    getDelegateObject().currentIsolateChanged(isolateId);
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
            case 1: // processMemoryMonitorData
            {
                byte[] data;
                // A length of -1 means a null array. Any other length is followed by that many
                // bytes, for example 3 and then three bytes. Other negative lengths make new
                // byte[] throw NegativeArraySizeException.
                int length = commandInputStream.recvInt();
                if (length == -1)
                {
                    data = null;
                }
                else
                {
                    data = new byte[length];
                    for (int i = 0; i < length; i++)
                    {
                        data[i] = commandInputStream.recvByte();
                    }
                }
                // The command is ended before the listener runs, so an exception from the listener
                // cannot leave the stream in the middle of a command.
                commandInputStream.endRecvCommand(commandId);
                // CommException propagates. Any other exception from the listener goes back as an
                // exception response.
                try
                {
                    getDelegateObject().processMemoryMonitorData(data);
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
