/*
 * Builds and registers ProfilerBridge instances for remoting services. Setters store the settings,
 * create() and destroy() add and remove this factory in the services bridge factory, start()
 * rejects a zero buffer size, and createInstance copies the stored settings onto a new bridge on
 * each call.
 */
package com.sun.jme.toolkit.remoting.bridge;

import com.sun.jme.toolkit.bridge.profiler.ProfilerBridge;
import com.sun.jme.toolkit.remoting.server.api.ObjectServer;

import java.util.concurrent.atomic.AtomicInteger;

public final class ProfilerBridgeFactory implements JavameRemotingBridgeFactory {

    private final static int EXTERNAL_DEVICE_ID = -1;
    private JavameServicesBridgeFactory jmeServicesBridgeFactory;
    private String jmeServiceName;
    private String jseServiceName;
    private int bufferSize;
    /**
     * Starts at -1; each bridge created later receives this same holder object, including one
     * swapped in by setDeviceIdHolder.
     */
    private AtomicInteger deviceIdHolder = new AtomicInteger(EXTERNAL_DEVICE_ID);

    public void setDeviceIdHolder(AtomicInteger deviceIdHolder) {
        this.deviceIdHolder = deviceIdHolder;
    }
    
    public void setJmeServicesBridgeFactory(JavameServicesBridgeFactory jmeServicesBridgeFactory) {
        this.jmeServicesBridgeFactory = jmeServicesBridgeFactory;
    }

    public void setJmeServiceName(String jmeServiceName) {
        this.jmeServiceName = jmeServiceName;
    }

    public void setJseServiceName(String jseServiceName) {
        this.jseServiceName = jseServiceName;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    /**
     * Needs setJmeServicesBridgeFactory first, or the field is null.
     */
    public void create() {
        this.jmeServicesBridgeFactory.addServiceBridgeFactory(this);
    }
    public void destroy() {
        this.jmeServicesBridgeFactory.removeServiceBridgeFactory(this);
    }
    public void start()
            throws Exception {
        // An unset int field defaults to 0, so this catches a missing setting; negative sizes
        // still pass.
        if (bufferSize == 0) {
            throw new IllegalArgumentException("bufferSize is 0");
        }
    }

    public JavameServiceBridge createInstance(ObjectServer objectServer, JavameRemotingService remotingService) {
        ProfilerBridge profilerBridge = new ProfilerBridge(deviceIdHolder);
        profilerBridge.setBufferSize(bufferSize);
        profilerBridge.setObjectServer(objectServer);
        profilerBridge.setJmeRemotingService(remotingService);
        profilerBridge.setJmeServiceName(jmeServiceName);
        profilerBridge.setJseServiceName(jseServiceName);
        return profilerBridge;
    }
}
