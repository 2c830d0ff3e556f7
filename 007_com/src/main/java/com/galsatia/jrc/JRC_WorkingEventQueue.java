/*
 * Holds pending events in three FIFO queues and hands them out strictly by priority. pushEvent
 * sorts each event by its ID into the high, mid or low queue. popEvent always serves the high
 * queue first, then mid, then low, so a low event waits until both other queues are empty. Both
 * methods lock on this object, so producers and a consumer on different threads can share the
 * queues, and popEvent never blocks.
 */
package com.galsatia.jrc;

import java.util.Vector;

public class JRC_WorkingEventQueue {
	private Vector m_lowPrioWorkingQueue = new Vector(50, 20);
	private Vector m_midPrioWorkingQueue = new Vector(50, 20);
	private Vector m_hiPrioWorkingQueue = new Vector(50, 20);
	
	/**
	 * Event IDs not listed in the two tests below, including unknown ones, fall into the low
	 * queue; atFront puts the event ahead of everything already waiting in its queue, so it is
	 * popped next within its class.
	 */
	public void pushEvent(JRC_Event event, boolean atFront)	{
		if (event == null) {
			throw new NullPointerException("missing event");
		}
		
		synchronized(this) {
			//*************************************************************
			// HIGHEST Priority - needs real-time processing
			//*************************************************************
			if ((event.getEventId() == JRC_EventId.E_JRC_TASK_INITIALIZED_IND.getId())		||
				(event.getEventId() == JRC_EventId.E_JRC_SCANNER_FIRST_CHARACTER_IND.getId())		||
				(event.getEventId() == JRC_EventId.E_JRC_SCANNER_RESTARTED_IND.getId())			||
				(event.getEventId() == JRC_EventId.E_JRC_IO_CHANNEL_ENABLE_IND.getId())			||
				(event.getEventId() == JRC_EventId.E_JRC_IO_CHANNEL_DISABLE_IND.getId())			||
				(event.getEventId() == JRC_EventId.E_JRC_IO_CHANNEL_XON_IND.getId())				||	
				(event.getEventId() == JRC_EventId.E_JRC_IO_CHANNEL_XOFF_IND.getId())			||	
				(event.getEventId() == JRC_EventId.E_JRC_IO_CHANNEL_RXDATA_AVAIL_IND.getId())		||
				(event.getEventId() == JRC_EventId.E_JRC_IO_CHANNEL_TXDATA_EMPTY_IND.getId())) {
				
				// no prio - we need to process the event immediately
				if (atFront == true) {
					// Inserting at index 0 shifts all waiting events back, so two front pushes in
					// a row leave the later one first: push A then B at the front, and popping
					// gives B, then A.
					m_hiPrioWorkingQueue.insertElementAt(event, 0);
				}
				else {
					m_hiPrioWorkingQueue.addElement(event);
				}
				
			}
			//*************************************************************
			// mid prio devices where we deal with async protocols
			//*************************************************************
			else if ((event.getEventId() == JRC_EventId.E_JRC_AT_CMDLINE_START_IND.getId())		||
					 (event.getEventId() == JRC_EventId.E_JRC_AT_CMDLINE_DATA_IND.getId())		||
					 (event.getEventId() == JRC_EventId.E_JRC_AT_CMDLINE_END_IND.getId())		||
					 (event.getEventId() == JRC_EventId.E_JRC_AT_CMDLINE_DONE_IND.getId())		||
					 (event.getEventId() == JRC_EventId.E_JRC_AT_DATA_IND.getId())				||
					 (event.getEventId() == JRC_EventId.E_JRC_URC_BUFFER_PENDING_IND.getId())) {
				if (atFront == true) {
					m_midPrioWorkingQueue.insertElementAt(event, 0);
				}
				else {
					m_midPrioWorkingQueue.addElement(event);
				}
			}
			//*************************************************************
			// process this unimportant stuff
			//*************************************************************
			else {
				if (atFront == true) {
					m_lowPrioWorkingQueue.insertElementAt(event, 0);
				}
				else {
					m_lowPrioWorkingQueue.addElement(event);
				}				
			}
		}
	}
	
	public JRC_Event popEvent() {
		Vector workingQueue = null;
		
		synchronized(this) {
			//*************************************************************
			// check the different queues according to their priority
			//*************************************************************
			
			// priority 0 - HiPrio queue
			if (!m_hiPrioWorkingQueue.isEmpty()) {
				workingQueue = m_hiPrioWorkingQueue;
			}
			// priority 1 - MidPrio queue
			else if (!m_midPrioWorkingQueue.isEmpty()) {
				workingQueue = m_midPrioWorkingQueue;
			}
			// priority 2 - LowPrio queue
			else if (!m_lowPrioWorkingQueue.isEmpty()) {
				workingQueue = m_lowPrioWorkingQueue;
			}
			else {
				// No event is waiting in any queue; null is returned at once instead of blocking.
				return (null);
			}
			
			// if available pop an event and remove it from the given queue
			JRC_Event event = (JRC_Event) workingQueue.firstElement();
			workingQueue.removeElementAt(0);
			return (event);
		}
	}
}
