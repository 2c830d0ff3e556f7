/*
 * Client-side proxy for the memory monitor service: each method sends the method id and its
 * arguments as one command, waits for the response with the same commandId, and decodes the
 * result. Ids and encodings mirror the switch in MemoryMonitorServiceSkeleton. setDataListener
 * registers the local listener as a skeleton and sends only its object id, so later callbacks
 * arrive here through that skeleton. Remote runtime exceptions and CommException pass through
 * unchanged; other checked exceptions become IllegalStateException.
 */
package com.sun.jme.services.memorymonitor.stubs;

import com.sun.jme.remoting.BasicObjectStub;
import com.sun.jme.remoting.CommException;
import com.sun.jme.remoting.ObjectSkeleton;
import com.sun.jme.services.memorymonitor.MemoryMonitorDataListener;
import com.sun.jme.services.memorymonitor.MemoryMonitorService;
import com.sun.jme.services.memorymonitor.skeletons.MemoryMonitorDataListenerSkeleton;

public final class MemoryMonitorServiceStub extends BasicObjectStub implements MemoryMonitorService
{
    public byte[] read() throws CommException
    {
        int commandId = commandOutputStream.beginSendCommand(objectId);
        // Ids 0 read, 1 setDataListener, 2 startMonitor and 3 stopMonitor must match the
        // skeleton's cases.
        commandOutputStream.sendInt(0); // read
        commandOutputStream.endSendCommand(commandId);
        responseInputStream.beginRecvResponse(commandId);
        // The exception status comes first, so it must be read before the length of the result.
        Exception exception = recvExceptionResponse();
        try
        {
            if (exception != null)
            {
                responseInputStream.endRecvResponse(commandId);
                throw exception;
            }
            // return value handling
            byte[] returnValue;
            // The length prefix decides both null and size: -1 gives null, and 3 means three more
            // bytes follow.
            int returnValueLength = responseInputStream.recvInt();
            // null return value handling
            if (returnValueLength == -1)
            {
                returnValue = null;
            }
            else
            {
                // The array is sized from the received length, and exactly that many bytes are
                // read.
                returnValue = new byte[returnValueLength];
                for (int i = 0; i < returnValue.length; i++)
                {
                    returnValue[i] = responseInputStream.recvByte();
                }
            }
            // The response is closed only after every byte has been read.
            responseInputStream.endRecvResponse(commandId);
            return returnValue;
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
            // Only checked exceptions reach here, because CommException and RuntimeException are
            // caught first; they become an IllegalStateException with no message.
            throw new IllegalStateException();
        }
    }

    public void setDataListener(MemoryMonitorDataListener _listener) throws CommException
    {
        int commandId = commandOutputStream.beginSendCommand(objectId);
        commandOutputStream.sendInt(1); // setDataListener
        // The listener stays on this side: it is registered as a skeleton, and the skeleton side
        // builds a stub from the id sent here.
        ObjectSkeleton _listener_skeleton =
                skeletonRegistry.getOrRegisterObjectSkeleton(_listener, MemoryMonitorDataListenerSkeleton.class);
        // Only the object id goes on the wire, matching the single recvInt in the skeleton's
        // setDataListener case.
        commandOutputStream.sendInt(_listener_skeleton.getObjectId());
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

    public void startMonitor() throws CommException
    {
        int commandId = commandOutputStream.beginSendCommand(objectId);
        // startMonitor sends no arguments, so the command holds only its id.
        commandOutputStream.sendInt(2); // startMonitor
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

    public void stopMonitor() throws CommException
    {
        int commandId = commandOutputStream.beginSendCommand(objectId);
        // stopMonitor sends no arguments either, and its response holds only the exception status.
        commandOutputStream.sendInt(3); // stopMonitor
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
