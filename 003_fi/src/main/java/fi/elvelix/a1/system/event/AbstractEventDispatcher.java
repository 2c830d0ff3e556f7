/*
 * Delivers each event to all registered listeners on background threads. dispatchEvent queues the
 * event while delay is on. Otherwise getDispatcher applies the optional filter and hands the event
 * to an idle one of two looping pooled threads, or starts a one-shot thread. The thread calls
 * sendEvent, and a pooled thread then sets its bit in free and waits on its Lock for the next
 * setEvent.
 */
package fi.elvelix.a1.system.event;

import fi.calnovan.collect.IntObjectMap;

import java.util.Vector;

public abstract class AbstractEventDispatcher implements IEventDispatcher {

	IntObjectMap m_listeners;
	
	private DispatcherThread[] threads;
	
	final protected Object DELAY_LOCK = new Object();
	
	protected volatile boolean m_doDelay;
	
	protected Vector queue;
	
	protected IEventFilter m_filter;
	
	// Bit mask of idle pooled threads: bit 1 = threads[0], bit 2 = threads[1]
	private int free;
	
	/**
	 * Guards every read-modify-write of free, which both dispatching callers and pooled threads
	 * update.
	 */
	private final Object freeLock = new Object();
	
	public AbstractEventDispatcher() {
		
		threads = new DispatcherThread[2];
		threads[0] = new DispatcherThread(this, null, null);
		threads[1] = new DispatcherThread(this, null, null);
		
		// myName doubles as this thread's bit in free, so the values 1 and 2 must match the masks
		// tested in getDispatcher.
		threads[0].myName = 1;
		threads[0].m_loop = true;
		
		threads[1].m_loop = true;
		threads[1].myName = 2;
		
		threads[0].Lock = new Object();
		threads[1].Lock = new Object();
		
		
		threads[0].start();
		threads[1].start();
		
		m_listeners = new IntObjectMap(12,1);

	}

	public void addEventListener(Object listenerKey, IEventListener target) {
		if (listenerKey == null || target == null) {
			throw new IllegalArgumentException("null listener.");
		}
		
		synchronized (m_listeners) {
			m_listeners.put(listenerKey, target);
		}
	}

	public void dispatchEvent(IEvent event) {
	
		// The unlocked read skips the lock when delay is off. The recheck under DELAY_LOCK stops
		// an event being queued after setDelay(false) has drained the queue and nulled it.
		if (m_doDelay) {
			synchronized (DELAY_LOCK) {
				if (m_doDelay) {
					queue.addElement(event);
					return;
				}
			}
		}
		
		getDispatcher(event);
	}
	
	private void getDispatcher(IEvent event) {
		
		if (m_filter != null) {
			if (m_filter.filter(event) != true) {
				return;
			}
		}
		
		if (free != 0) {
			
			// setEvent calls notifyAll on this Lock, so the caller must hold it. A pooled thread
			// sets its bit and calls wait inside the same lock, so a set bit seen here means the
			// thread is already waiting.
			synchronized (threads[0].Lock) {
				if ((free & 1) == 1) {
					synchronized (freeLock) { free &= 2; }
					threads[0].setEvent(event, this);
					return;
				}
			}
			
			synchronized (threads[1].Lock) {
				if ((free & 2) == 2) {
					synchronized (freeLock) { free &= 1; }
					threads[1].setEvent(event, this);
					return;
				}
			}
		}
		
		// Neither pooled thread is idle, so a non-looping thread delivers just this event and then
		// ends.
		new DispatcherThread(this, event, this).start();
	}

	public void removeEventListener(Object listenerKey) {
		synchronized (m_listeners) {
			m_listeners.removeKey(listenerKey);
		}
	}
	
	public void removeAllEventListeners() {
		synchronized (m_listeners) {
			m_listeners.clear();
		}
	}

	public void setDelay(boolean doDelay) {
		if (doDelay == false) {
			try {
				synchronized (DELAY_LOCK) {
					for (int i = 0; i < queue.size(); i++) {
						getDispatcher((IEvent) queue.elementAt(i));
						// Replayed events still go through the filter. The loop pauses 80 ms
						// between them while DELAY_LOCK holds off new dispatchEvent calls.
						Thread.sleep(80);
					}
					
					m_doDelay = false;
					queue = null;
					
					DELAY_LOCK.notifyAll();
				}
			} catch (Exception e) {}
		} else {
			queue = new Vector();
		}
		m_doDelay = doDelay;
	}

	public void setFilter(IEventFilter filter) {
		m_filter = filter;
	}
	
	private void sendEvent(IEvent event) {
		synchronized (m_listeners) {
			for (int i = 0, len = m_listeners.size(); i < len; i++) {
				try {
					IEventListener l = (IEventListener) m_listeners.valueAt(i);
					l.handleEvent(event);
				} catch (Exception e) {
				}
			}
		}
	}
	
	protected static final class DispatcherThread extends Thread {

		private final AbstractEventDispatcher owner;
		
		private IEvent m_event;
		
		private Object Lock;

		boolean m_loop;
		
		AbstractEventDispatcher parent;
		
		int myName;
		
		public DispatcherThread(AbstractEventDispatcher owner, IEvent event, AbstractEventDispatcher parent) {
			this.owner = owner;
			m_loop = false;
			m_event = event;
			this.parent = parent;
			}

		public void setEvent(IEvent event, AbstractEventDispatcher parent) {
			m_event = event;
			this.parent = parent;
			this.Lock.notifyAll();
		}
		
		public void run() {
			do {
				try {
					if (m_event != null) {
						parent.sendEvent(m_event);
					}
					
					if (m_loop) {
						synchronized (Lock) {
							m_event = null;
							synchronized (owner.freeLock) { owner.free = (owner.free | myName); }
							Lock.wait();
						}
						Thread.sleep(5);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} while (m_loop);
		}
		
	}
}
