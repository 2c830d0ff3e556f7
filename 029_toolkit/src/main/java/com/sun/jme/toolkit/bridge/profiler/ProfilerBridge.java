package com.sun.jme.toolkit.bridge.profiler;

import com.sun.jme.remoting.CommException;
import com.sun.jme.services.profiler.ProfilerService;
import com.sun.jme.toolkit.remoting.bridge.JavameServiceBridge;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * This class bridges MIDlet-side Profiler service with the JSE side MBean
 */
public final class ProfilerBridge extends JavameServiceBridge 
{    
    // profiler adapter is a helper intermediary MBean/JMX bean
    private ProfilerAdapter profilerAdapter;
    
    // pointer to the profiler JME service
    private ProfilerService profilerJmeService;

    // default buffer size
    private int bufferSize;
    
    // network monitor identificator
    private AtomicInteger deviceIdHolder = new AtomicInteger(-1);
    
    public void setDeviceIdHolder(AtomicInteger deviceIdHolder) {
        this.deviceIdHolder = deviceIdHolder;
    }
    
    /**
     *
     * @param deviceIdHolder netmon id holder
     */
    public ProfilerBridge(AtomicInteger deviceIdHolder) {        
        // The same holder is passed to the netmon proxy in start(). Replacing it later through
        // setDeviceIdHolder has no effect on an adapter that already exists.
        this.deviceIdHolder = deviceIdHolder;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }
    
    public void start() 
    throws CommException 
    {
        jmeRemotingService.registerObjectStubClass(jmeServiceName, ProfilerService.class);
        // If no remote reference is returned, no adapter is created or registered, and stop() then
        // does nothing.
        profilerJmeService = jmeRemotingService.getRemoteObjectReference(jmeServiceName, ProfilerService.class);        
        if (profilerJmeService != null) {
            profilerAdapter = new ProfilerAdapter(profilerJmeService, deviceIdHolder);
            // The buffer size is copied once, at start. Changing it on the bridge afterwards does
            // not reach the adapter.
            profilerAdapter.setBufferSize(bufferSize);
            objectServer.registerObject(profilerAdapter, jseServiceName);
        }
    }

    public void stop() 
    {
        if (profilerAdapter != null) {
            // The adapter is stopped before it is unregistered, so open streams are closed and
            // waiting observers are released while the MBean is still reachable.
            profilerAdapter.stop();
            objectServer.unregisterObject(jseServiceName);
        }
    }
}
