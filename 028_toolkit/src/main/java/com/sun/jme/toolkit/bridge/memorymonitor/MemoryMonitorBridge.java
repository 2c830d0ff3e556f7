package com.sun.jme.toolkit.bridge.memorymonitor;

import com.sun.jme.remoting.CommException;
import com.sun.jme.services.memorymonitor.MemoryMonitorService;
import com.sun.jme.toolkit.remoting.bridge.JavameServiceBridge;

import org.apache.log4j.Logger;

/**
 * 
 * The <code>MemoryMonitorBridge</code> is responsible for holding the 
 * reference to the <code>MemoryMonitorService</code> and the registered
 * <code>MemoryMonitorAdapter</code> for the corresponding service at JSE
 * 
 */
public final class MemoryMonitorBridge extends JavameServiceBridge  {
	
    /**
     * Logs under the adapter's class name, not the bridge's.
     */
    private final Logger logger = Logger.getLogger(MemoryMonitorAdapter.class);

	/** the adapter to the memoryMonitorJmeService service. */
	private MemoryMonitorAdapter memoryMonitorAdapter;
		
	/** the <code>MemoryMonitorService</code> service in jme */
    private MemoryMonitorService memoryMonitorJmeService;
    
	/**
	 * Start the <code>MemoryMonitorBridge</code>. 
	 * This will create the communication path between the 
	 * corresponding <code>MemoryMonitorService</code> service at JME 
	 * and the <code>MemoryMonitorAdapter</code> at JSE.
	 */
	public void start() throws CommException {
        
        //register the stub class for the remote service
        this.jmeRemotingService.registerObjectStubClass(this.jmeServiceName, 
                                                   MemoryMonitorService.class);
            
        //get a reference to the remote object 
        this.memoryMonitorJmeService =
                this.jmeRemotingService.getRemoteObjectReference(this.jmeServiceName, 
                                               MemoryMonitorService.class);
        
        // With no remote reference nothing is registered and the adapter stays null, which stop
        // relies on to do nothing.
        if (this.memoryMonitorJmeService != null) {
        	// register the local object to the object server.
    		this.memoryMonitorAdapter = 
    			new MemoryMonitorAdapter(this.memoryMonitorJmeService);
    		// The adapter is published under the JSE service name; stop unregisters it under the
    		// same name.
    		this.objectServer.registerObject(this.memoryMonitorAdapter, this.jseServiceName);
        }
	}

	/**
	 * Stop the Memory Monitor bridge.
	 */
	public void stop() {
		// Stops delivery to listeners before the adapter is taken off the object server.
		if (this.memoryMonitorAdapter != null) {
    		this.memoryMonitorAdapter.stop();
    		this.objectServer.unregisterObject(this.jseServiceName);
		}
	}
	
}
