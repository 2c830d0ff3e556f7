/*
 * Forwards processProfileData to a remote observer. The type code and data string are written by
 * value, but the record stream is not: it is registered in skeletonRegistry under a
 * ProfilerRecordStreamSkeleton, and only that skeleton's object id is written, so the stream
 * object stays in this process and is named remotely by the id.
 */
package com.sun.jme.services.profiler.stubs;

import com.sun.jme.remoting.BasicObjectStub;
import com.sun.jme.remoting.CommException;
import com.sun.jme.remoting.ObjectSkeleton;
import com.sun.jme.services.profiler.ProfilerObserver;
import com.sun.jme.services.profiler.ProfilerRecordStream;
import com.sun.jme.services.profiler.skeletons.ProfilerRecordStreamSkeleton;

public final class ProfilerObserverStub extends BasicObjectStub implements ProfilerObserver {

    public void processProfileData(int type_, String profilerData_, ProfilerRecordStream recordStream_) throws CommException {
        int cookie = commandOutputStream.beginSendCommand(objectId);
        commandOutputStream.sendInt(0);
        commandOutputStream.sendInt(type_);
        commandOutputStream.sendString(profilerData_);
        ObjectSkeleton recordStream_ObjectSkeleton = skeletonRegistry.getOrRegisterObjectSkeleton(recordStream_, ProfilerRecordStreamSkeleton.class);
        commandOutputStream.sendInt(recordStream_ObjectSkeleton.getObjectId());
        commandOutputStream.endSendCommand(cookie);
        responseInputStream.beginRecvResponse(cookie);
        Exception ex = recvExceptionResponse();
        try {
            if (ex != null) {
                responseInputStream.endRecvResponse(cookie);
                // Thrown inside the try so the catch clauses decide: CommException and
                // RuntimeException leave unchanged, and any other exception leaves as
                // IllegalStateException.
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
