/*
 * Client side of the remote profiler service. Each method writes a selector from 0 to 6, matching
 * the alphabetical order of the method names, into a command addressed to objectId, then reads the
 * response paired with the same cookie. Observer arguments are never copied: each is registered in
 * skeletonRegistry with the skeleton class for its interface, and only the resulting object id is
 * written, so the observer stays in this process and is named remotely by that id. Only
 * isProfileDataAvailable reads a value back; the other methods return once the response holds no
 * exception.
 */
package com.sun.jme.services.profiler.stubs;

import com.sun.jme.remoting.BasicObjectStub;
import com.sun.jme.remoting.CommException;
import com.sun.jme.remoting.ObjectSkeleton;
import com.sun.jme.services.profiler.LoggingObserver;
import com.sun.jme.services.profiler.NetworkMonitorObserver;
import com.sun.jme.services.profiler.ProfilerObserver;
import com.sun.jme.services.profiler.ProfilerService;
import com.sun.jme.services.profiler.skeletons.LoggingObserverSkeleton;
import com.sun.jme.services.profiler.skeletons.NetworkMonitorObserverSkeleton;
import com.sun.jme.services.profiler.skeletons.ProfilerObserverSkeleton;

public final class ProfilerServiceStub extends BasicObjectStub implements ProfilerService {

    public void addProfilerObserver(ProfilerObserver profilerObserver_) throws CommException {
        // beginSendCommand returns the cookie that pairs this command with its response;
        // endSendCommand and both response calls must get that same value.
        int cookie = commandOutputStream.beginSendCommand(objectId);
        // The selector says which method the command invokes, so these numbers are part of the
        // wire format; reordering or renumbering them changes which remote method runs.
        commandOutputStream.sendInt(0);
        // The observer goes by reference: a ProfilerObserverSkeleton for it is looked up or
        // created in skeletonRegistry, and its id, not the observer, enters the command.
        ObjectSkeleton profilerObserver__ObjectSkeleton = skeletonRegistry.getOrRegisterObjectSkeleton(profilerObserver_, ProfilerObserverSkeleton.class);
        commandOutputStream.sendInt(profilerObserver__ObjectSkeleton.getObjectId());
        commandOutputStream.endSendCommand(cookie);
        responseInputStream.beginRecvResponse(cookie);
        // A non-null value means the remote call failed; throwing it inside the try hands it to
        // the catch clauses below.
        Exception ex = recvExceptionResponse();
        try {
            if (ex != null) {
                // The response is ended before the throw as well, so the failing and the normal
                // path both finish this cookie's response.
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
            // Checked exceptions other than CommException cannot pass the declared throws clause,
            // so they become an IllegalStateException with no message, and the original exception
            // is dropped.
            throw new IllegalStateException();
        }
    }

    /**
     * Like removeAllObservers, this sends only its selector, here 1, and expects no value back.
     */
    public void freeSnapshotData() throws CommException {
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

    public boolean isProfileDataAvailable() throws CommException {
        int cookie = commandOutputStream.beginSendCommand(objectId);
        commandOutputStream.sendInt(2);
        commandOutputStream.endSendCommand(cookie);
        responseInputStream.beginRecvResponse(cookie);
        Exception ex = recvExceptionResponse();
        try {
            if (ex != null) {
                responseInputStream.endRecvResponse(cookie);
                throw ex;
            }
            // The flag is read after the exception check and before endRecvResponse, so it comes
            // only from a successful reply to this cookie.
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

    /**
     * Selector 3 carries no arguments; the reply holds nothing but a possible exception.
     */
    public void removeAllObservers() throws CommException {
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

    public void removeProfilerObserver(ProfilerObserver profilerObserver_) throws CommException {
        int cookie = commandOutputStream.beginSendCommand(objectId);
        commandOutputStream.sendInt(4);
        // The id comes from the same getOrRegisterObjectSkeleton call as in addProfilerObserver,
        // so removal names the observer by the id the registry holds for that object.
        ObjectSkeleton profilerObserver__ObjectSkeleton = skeletonRegistry.getOrRegisterObjectSkeleton(profilerObserver_, ProfilerObserverSkeleton.class);
        commandOutputStream.sendInt(profilerObserver__ObjectSkeleton.getObjectId());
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
            throw new IllegalStateException();
        }
    }

    public void setLoggingObserver(LoggingObserver loggingObserver_) throws CommException {
        int cookie = commandOutputStream.beginSendCommand(objectId);
        commandOutputStream.sendInt(5);
        // Each observer kind uses the skeleton class for its own interface:
        // LoggingObserverSkeleton here, NetworkMonitorObserverSkeleton in
        // setNetworkMonitorObserver, and ProfilerObserverSkeleton for profiler observers.
        ObjectSkeleton loggingObserver__ObjectSkeleton = skeletonRegistry.getOrRegisterObjectSkeleton(loggingObserver_, LoggingObserverSkeleton.class);
        commandOutputStream.sendInt(loggingObserver__ObjectSkeleton.getObjectId());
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
            throw new IllegalStateException();
        }
    }

    public void setNetworkMonitorObserver(NetworkMonitorObserver networkMonitorObserver_) throws CommException {
        int cookie = commandOutputStream.beginSendCommand(objectId);
        commandOutputStream.sendInt(6);
        ObjectSkeleton networkMonitorObserver__ObjectSkeleton = skeletonRegistry.getOrRegisterObjectSkeleton(networkMonitorObserver_, NetworkMonitorObserverSkeleton.class);
        commandOutputStream.sendInt(networkMonitorObserver__ObjectSkeleton.getObjectId());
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
            throw new IllegalStateException();
        }
    }

}
