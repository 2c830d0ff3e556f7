/*
 * Client-side proxy for a data listener that lives on the other end of the link: each method sends
 * a command with its method id and arguments, then blocks on the matching response. A checked
 * exception in that response is rethrown as IllegalStateException. The service skeleton creates
 * these stubs from object ids, so the service's callbacks reach the remote listener through this
 * class.
 */
package com.sun.jme.services.memorymonitor.stubs;

import com.sun.jme.remoting.BasicObjectStub;
import com.sun.jme.remoting.CommException;
import com.sun.jme.services.memorymonitor.MemoryMonitorDataListener;

public final class MemoryMonitorDataListenerStub extends BasicObjectStub implements MemoryMonitorDataListener
{
    public void currentIsolateChanged(int _isolateId) throws CommException
    {
        int commandId = commandOutputStream.beginSendCommand(objectId);
        // Ids 0 and 1 must match the listener skeleton's dispatch on the receiving side.
        commandOutputStream.sendInt(0); // currentIsolateChanged
        commandOutputStream.sendInt(_isolateId);
        commandOutputStream.endSendCommand(commandId);
        responseInputStream.beginRecvResponse(commandId);
        // The response holds only an exception status, which is read before anything else.
        Exception exception = recvExceptionResponse();
        try
        {
            if (exception != null)
            {
                // The response is closed on the exception path as well, so both paths end it
                // before control leaves.
                responseInputStream.endRecvResponse(commandId);
                throw exception;
            }
            responseInputStream.endRecvResponse(commandId);
        }
        catch (CommException ce)
        {
            throw ce;
        }
        catch (RuntimeException re)
        {
            throw re;
        }
        catch (Exception e)
        {
            // Checked exceptions other than CommException cannot pass through this signature, so
            // they are replaced by an IllegalStateException with no message.
            throw new IllegalStateException();
        }
    }

    public void processMemoryMonitorData(byte[] data) throws CommException
    {
        int commandId = commandOutputStream.beginSendCommand(objectId);
        commandOutputStream.sendInt(1); // processMemoryMonitorData
        // null handling
        if (data == null)
        {
            // Same encoding as a read result: -1 for null, otherwise the length and then each
            // byte.
            commandOutputStream.sendInt(-1);
        }
        else
        {
            commandOutputStream.sendInt(data.length);
            for (int i = 0; i < data.length; i++)
            {
                commandOutputStream.sendByte(data[i]);
            }
        }
        commandOutputStream.endSendCommand(commandId);
        responseInputStream.beginRecvResponse(commandId);
        Exception exception = recvExceptionResponse();
        try
        {
            if (exception != null)
            {
                responseInputStream.endRecvResponse(commandId);
                throw exception;
            }
            responseInputStream.endRecvResponse(commandId);
        }
        catch (CommException ce)
        {
            throw ce;
        }
        catch (RuntimeException re)
        {
            throw re;
        }
        catch (Exception e)
        {
            throw new IllegalStateException();
        }
    }
}
