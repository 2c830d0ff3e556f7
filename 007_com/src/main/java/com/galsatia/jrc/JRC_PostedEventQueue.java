package com.galsatia.jrc;

import java.util.Vector;

/** Class implementing an event queue */
public class JRC_PostedEventQueue
{
	private Vector<JRC_Event>        m_postedEventQueue;
	private JRC_Log                         m_log;
	
//---------------------------------------------------------------
// constructor
//---------------------------------------------------------------

	/**
	 * Constructs an JRC_PostedEventQueue.
	 */
	public JRC_PostedEventQueue()
	{
		// Starts with room for 50 events and grows by 20 at a time.
		m_postedEventQueue = new Vector<JRC_Event>(50, 20);
		m_log = JRC_Log.getLogger("core.urc");
	}

//---------------------------------------------------------------
// public
//---------------------------------------------------------------

	/** Appends a JRC_Event object to the event queue. 
	 * @param event the event to be added
	 * 
	 */ 
	public void pushEvent(JRC_Event event)
	{
		if(event == null)
		{
		    throw new NullPointerException("missing event");
		}
	
		synchronized(this)
		{
			m_postedEventQueue.addElement(event);
			m_log.debug("[JRC_PostedEventQueue] pushEvent added Element");
			// Only the change from empty to one event wakes the consumer; a single waiting
			// consumer is assumed since notify wakes just one thread.
			if (m_postedEventQueue.size() == 1)
			{
				// change from 0->1, the consumer may be waiting in pop
		    m_log.debug("[JRC_PostedEventQueue] pushEvent wakeup");
				notify();
			}
		}
	}

	/** Removes an event from the head of the event queue. If there is no event
	 * in the queue, waits until one is available. 
	 * 
	 * @return the removed JRC_Event object from the event queue.
	 */
	public JRC_Event popEvent ()
	{
		return popEvent(true);
	}

	/** Removes an event from the head of the event queue.
	 * 
	 * @param wait <I>true</i> if the reading thread should wait until an event
	 * is available. If false is passed to this method and no event is waiting
	 * in the queue, null is returned without waiting.
	 * 
	 * @return the removed JRC_Event object from the event queue.
	 */
	public JRC_Event popEvent (boolean wait)
	{
		JRC_Event event;
		
		synchronized(this)
		{
			if (!wait && m_postedEventQueue.size() == 0)
			{
				return null;
			}
			
	    // The loop re-checks after each wake-up or interrupt; an interrupt is printed and waiting
	    // continues.
	    while (wait && m_postedEventQueue.isEmpty())
	    {
	      try
	      {
	    	// this waits until a element arrived
	        m_log.debug("[JRC_PostedEventQueue] popEvent waiting");
	        wait();
	      }
	      catch (InterruptedException e)
	      {
	        e.printStackTrace();
	      }
	    }
	    // this should never be invalid cause we already checked it before
	    event = m_postedEventQueue.firstElement();
	    m_log.debug("[JRC_PostedEventQueue] popEvent get first element");
	    m_postedEventQueue.removeElementAt(0);
		}
		// pushEvent rejects null, so this can only trigger if a null got into the queue some other
		// way.
		if(wait && event == null)
		{
			throw new NullPointerException("missing event");
		}
		m_log.debug("[JRC_PostedEventQueue] popEvent returned");
		return event;
	}
  
//---------------------------------------------------------------
// protected
//---------------------------------------------------------------

	/**
	 * Returns the number of events present in the queue.
	 *
	 * @return  an int value containing the number of events in the queue
	 */
	int size()
	{
		return(m_postedEventQueue.size());
	}
}
