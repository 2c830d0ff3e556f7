/*
 * Passes each queued event to registered listeners, then stores it in a synchronized circular
 * buffer that grows as needed, from which consumers take events with a deadline. Because
 * queueEvent also increments the event count on lime, setLime must be called before any event is
 * queued.
 */
package com.sun.jme.emulator.events;

import com.sun.jme.emulator.events.spi.DeviceEventManagerSpi;
import com.sun.kvem.Lime;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Queues events in a generic manner and passes them on to registered listeners
 */
public class GenericEventManager implements DeviceEventManagerSpi, GenericEventManagerMBean {

    public void addListener(GenericEventManagerListener listener) { listenerList.add(listener); }
    public void removeListener(GenericEventManagerListener listener) { listenerList.remove(listener); }

    public void setLime(Lime lime) { this.lime = lime; }

    /**
     * Listeners are notified before the event enters the queue, so they see it even if a consumer
     * takes it at once.
     */
    public void queueEvent(Object event) {
        if(LOGGER.isTraceEnabled()) { LOGGER.trace("Queuing event " + event ); }
        for(int i = 0; i < listenerList.size(); i++) {
            listenerList.get(i).queueEvent(event);
        }
        queue.queue(event);
        lime.incrementEventCount();
    }

    /**
     * waitFor is an absolute time in milliseconds, not a duration, and zero or negative means no
     * limit; null comes back if the deadline passes while the queue is empty.
     */
    public Object dequeueEvent(long waitFor) {
        Object o = queue.dequeue(waitFor, true);
        if(o!=null) {
            if(LOGGER.isTraceEnabled()) { LOGGER.trace("Dequeued event " + o ); }
        }
        return o;
    }
    
    public void deleteEvent(Object event) {
    	queue.delete(event);
    }
    
    protected int [] takeEvent(boolean forever, long waitFor) {
        if (LOGGER.isTraceEnabled()) {
            LOGGER.trace("Get Event: forever = " + forever + ", waitFor = " + waitFor);
        }
        int [] result;
        long currentTime = System.currentTimeMillis();
        long waitUntil = currentTime + waitFor;
        // forever becomes 0, which the queue reads as no deadline, and a negative waitFor becomes
        // now, which does not wait; for example, waitFor 500 at time T gives deadline T+500.
        if(forever) {
            waitUntil = 0;
        }
        else if(waitFor < 0) {
            waitUntil = currentTime;
        }
        // The cast requires the dequeued event to be an int array.
        result = (int []) dequeueEvent(waitUntil);
        if (LOGGER.isTraceEnabled()) {
            if (null != result) {
                for (int i = 0; i < result.length; i++) {
                    LOGGER.trace(result[i]);
                }
            };
        }
        return result;
    }

    private List<GenericEventManagerListener> listenerList = new ArrayList<GenericEventManagerListener>();
    /**
     * start is the head, end is the next free slot and count is how many are held, which tells an
     * empty buffer from a full one because start equals end in both.
     */
    private static class Queue {
        int start = 0;
        int end = 0;
        int count = 0;
        Object [] q = new Object[4];
        synchronized void queue(Object o) {
            // Doubling unrolls the ring: with length 4, start 2 and full, slots 2 and 3, then 0
            // and 1, move to 0 to 3, giving start 0 and end 4.
            if(count == q.length) {
                Object [] newQ = new Object[q.length*2];
                System.arraycopy(q, start, newQ, 0, q.length-start);
                System.arraycopy(q, 0, newQ, q.length-start, start);
                start = 0;
                end = q.length;
                q = newQ;
            }
            q[end++] = o;
            end = end % q.length;
            count++;
            notifyAll();
        }
        synchronized Object dequeue(long maxWaitTimeStamp, boolean wait) {
            long now = System.currentTimeMillis();
            if(maxWaitTimeStamp <= 0) {
                maxWaitTimeStamp = Long.MAX_VALUE;
            }
            // Loops because wait can return early, on an interrupt that is ignored, and the
            // deadline is checked again against the clock.
            while(count == 0 && now < maxWaitTimeStamp) {
                try {
                    wait(maxWaitTimeStamp-now);
                } catch (InterruptedException ex) {}
                now = System.currentTimeMillis();
            }
            if(count == 0) {
                return null;
            }
            Object o = q[start];
            // With wait false the head is returned but left in place.
            if(wait) {
                q[start] = null;
                start = ++start % q.length;
                count--;
            }
            return o;
        }
        synchronized void delete(Object o) {
        	int tmp = start;
        	// walk by element count, since start == end also when the buffer is full
        	for(int n = 0; n < count; n++) {
        		if(q[tmp].equals(o)) {
        			// end moves back one slot, the elements after the match shift one step toward
        			// the head, and the freed last slot is cleared; only the first equal element
        			// is removed.
        			end = (end+q.length-1) % q.length;
        	        while(tmp != end) {
        	        	int next = (tmp+1) % q.length;
        	        	q[tmp] = q[next];
        	        	tmp = next;
        	        }
        	        q[tmp] = null;
        	        count--;
        			return;
        		}
        		tmp = (tmp+1)%q.length;
        	}
        }
    }
    
    private Queue queue = new Queue();

    protected Lime lime;


    protected static final Logger LOGGER = Logger.getLogger(GenericEventManager.class);

}
