/*
 * Builds MemoryMonitorBridge instances on behalf of a JavameServicesBridgeFactory. The setters are
 * called first to supply the parent factory and the JME and JSE service names. Then create
 * registers this factory with the parent, and destroy removes it again. Each createInstance call
 * wires the given object server and remoting service, plus the stored names, into a fresh bridge.
 */
package com.sun.jme.toolkit.remoting.bridge;

import com.sun.jme.toolkit.bridge.memorymonitor.MemoryMonitorBridge;
import com.sun.jme.toolkit.remoting.server.api.ObjectServer;

/**
 * Creates <code>MemoryMonitorBridge</code> instances.
 *
 */
public final class MemoryMonitorBridgeFactory implements JavameRemotingBridgeFactory {
	
	/**
	 * Must be set before create or destroy, since both dereference it.
	 */
	private JavameServicesBridgeFactory jmeServicesBridgeFactory;
	private String jmeServiceName;
    private String jseServiceName;

	/**
	 * @see JavameRemotingBridgeFactory#setJmeServicesBridgeFactory
	 */
	public void setJmeServicesBridgeFactory(JavameServicesBridgeFactory jmeServicesBridgeFactory) {
       this.jmeServicesBridgeFactory = jmeServicesBridgeFactory;
	}

	/**
	 * @see JavameRemotingBridgeFactory#setJmeServiceName
	 */
	public void setJmeServiceName(String jmeServiceName) {
		this.jmeServiceName = jmeServiceName;
	}
	/**
	 * @see JavameRemotingBridgeFactory#setJseServiceName
	 */
	public void setJseServiceName(String jseServiceName) {
		this.jseServiceName = jseServiceName;
	}

	/**
	 * Add this factory to the <code>JavameServicesBridgeFactory</code> as a <code>JavameRemotingBridgeFactory</code> 
	 * for the <code>MemoryMonitorBridge</code>.
	 */
	public void create() {
		this.jmeServicesBridgeFactory.addServiceBridgeFactory(this);
	}

	/**
	 * Remove the factory.
	 */
	public void destroy() {
		this.jmeServicesBridgeFactory.removeServiceBridgeFactory(this);
	}
	
	/**
	 * @see JavameRemotingBridgeFactory#start()
	 */
	public void start() throws Exception {
	}

	/**
	 * @see JavameRemotingBridgeFactory#createInstance
	 */
	public JavameServiceBridge createInstance(ObjectServer server, JavameRemotingService service) {
		// Each call returns a separate bridge; the names passed are whatever the setters stored,
		// or null if they were never called.
		MemoryMonitorBridge bridge = new MemoryMonitorBridge();		
		bridge.setObjectServer(server);
		bridge.setJmeRemotingService(service);
		bridge.setJmeServiceName(jmeServiceName);
		bridge.setJseServiceName(this.jseServiceName);				
	    return bridge;
	}
}
