package com.sun.jme.toolkit.bridge.memorymonitor;

import com.sun.jme.remoting.CommException;
import com.sun.jme.services.memorymonitor.MemoryMonitorDataListener;
import com.sun.jme.services.memorymonitor.MemoryMonitorService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 
 * Adapter to the <code>MemoryMonitorService</code>. 
 * This adapter is registered on the JSE with the bridge. 
 * It holds an reference to the <code>MemoryMonitorService</code> at the J2ME side.
 * 
 */
public class MemoryMonitorAdapter implements MemoryMonitorAdapterMBean {
	
	/**
	 * Receives calls from the JME side and only queues them; delivery to the toolkit listeners
	 * happens on the executor thread.
	 */
	private MemoryMonitorDataListener jmeDataListener = new JmeMemoryMonitorDataListener();
	private List<com.sun.jme.toolkit.device.memorymonitor.api.MemoryMonitorDataListener> listeners = new CopyOnWriteArrayList<com.sun.jme.toolkit.device.memorymonitor.api.MemoryMonitorDataListener>();
	/**
	 * Synchronized because the JME listener appends while the executor thread reads and removes;
	 * entries are delivered oldest first.
	 */
	private List<byte []> datas = Collections.synchronizedList(new ArrayList<byte[]>());
	private ExecutorService executorService = Executors.newSingleThreadExecutor();
	private AtomicBoolean currentIsolateChanged = new AtomicBoolean(false);
	/**
	 * Starts at -1 and is overwritten before the change flag is set, so the loop always reads the
	 * latest id.
	 */
	private AtomicInteger isolateId = new AtomicInteger(-1);
	private MemoryMonitorService memoryMonitorJmeService;

	/**
	 * Constructor
	 * @param memoryMonitorJmeService is the <code>MemoryMonitorService</code> (JME)
	 * 		  for which this is the adapter.
	 */
	public MemoryMonitorAdapter(MemoryMonitorService memoryMonitorJmeService) {
		this.memoryMonitorJmeService = memoryMonitorJmeService;
	}
	
	/**
	 * @see MemoryMonitorAdapterMBean#addDataListener(com.sun.jme.toolkit.device.memorymonitor.api.MemoryMonitorDataListener)
	 */
	public void addDataListener(final com.sun.jme.toolkit.device.memorymonitor.api.MemoryMonitorDataListener listener) {
		try {
			// The delivery loop and the JME listener are set up only when the first listener
			// arrives; later adds just join the list.
			if (this.listeners.size() == 0) {
				// Captured locally so the loop watches the executor it was started on, even after
				// stopMemoryMonitor swaps in a new one.
				final ExecutorService executorServiceLocal = this.executorService;
				executorServiceLocal.execute(new Runnable() {
					public void run() {
						try {
							// drop any old data
							datas.clear();
							// Polls every 10 ms until its executor is shut down; only one data
							// item is delivered per cycle, so a backlog drains at most about 100
							// items per second.
							while (!executorServiceLocal.isShutdown()) {
								// process the datas
								if (datas.size() > 0) {
									for (com.sun.jme.toolkit.device.memorymonitor.api.MemoryMonitorDataListener l : listeners) {
										l.processMemoryMonitorData(datas.get(0));
									}
									datas.remove(0);
								}
								// Several isolate changes between polls collapse into one
								// notification carrying only the last id.
								if (currentIsolateChanged.get()) {
									for (com.sun.jme.toolkit.device.memorymonitor.api.MemoryMonitorDataListener l : listeners) {
										l.currentIsolateChanged(isolateId.get());
									}
									currentIsolateChanged.set(false);
								}
								Thread.sleep(10);
							}
						} catch (InterruptedException e) {
						}
					}
				});
				// If this throws, the loop is already running but the listener is not added.
				this.memoryMonitorJmeService.setDataListener(this.jmeDataListener);
			}
			this.listeners.add(listener);
		} catch (CommException e) {
			throw new RuntimeException(e);
		}
	}
		
	/**
	 * @see MemoryMonitorAdapterMBean#removeDataListener(com.sun.jme.toolkit.device.memorymonitor.api.MemoryMonitorDataListener)
	 */
	public void removeDataListener(com.sun.jme.toolkit.device.memorymonitor.api.MemoryMonitorDataListener listener) {
		try {
			// Once the last listener is gone the JME listener is detached and the delivery loop
			// stopped, so a later add starts afresh.
			this.listeners.remove(listener);
			if (this.listeners.size() == 0) {
				stopMemoryMonitor();
			}
		} catch (CommException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * @see MemoryMonitorAdapterMBean#startMonitor()
	 */
	public void startMonitor() {
		try {
			this.memoryMonitorJmeService.startMonitor();
		} catch (CommException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * @see MemoryMonitorAdapterMBean#stopMonitor()
	 */
	public void stopMonitor() {
		try {
			this.memoryMonitorJmeService.stopMonitor();
		} catch (CommException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Removes all listeners and stops delivering data to them.
	 */
	public void stop() {
		try {
			// Clearing first means the loop has no one to deliver to while it winds down; a
			// CommException on detach is ignored so shutdown still proceeds.
			this.listeners.clear();
			stopMemoryMonitor();
		} catch (CommException e) {
		}
	}
	
	/**
	 * Detaches the JME listener before shutting down the loop, then waits up to 5 seconds for it
	 * to exit.
	 */
	private void stopMemoryMonitor() throws CommException {
		try {
			this.memoryMonitorJmeService.setDataListener(null);
		} finally {
			// The executorService loop will end itself in the next cycle
			this.executorService.shutdown();
			try {
				this.executorService.awaitTermination(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// we did try, more there is not to it!
			}
			// reset the executorService for the next time that we need to use it.
			this.executorService = Executors.newSingleThreadExecutor();
		}
	}
	
	private class JmeMemoryMonitorDataListener implements MemoryMonitorDataListener {

		/**
		 * @see MemoryMonitorDataListener#processMemoryMonitorData(byte[])
		 */
		public void processMemoryMonitorData(byte[] data) throws CommException {
			MemoryMonitorAdapter.this.datas.add(data);
		}

		/**
		 * @see MemoryMonitorDataListener#currentIsolateChanged(int)
		 */
		public void currentIsolateChanged(int id) throws CommException {
			MemoryMonitorAdapter.this.isolateId.set(id);
			MemoryMonitorAdapter.this.currentIsolateChanged.set(true);
		}		
	}
}
