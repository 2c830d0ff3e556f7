/*
 * Holds pending events in a Vector in insertion order; pushEvent appends, and popEvent takes from
 * the front or, on request, the back. A policy object can run before the append to drop duplicates
 * by event id: PEND_FIRST keeps an already queued event and discards the new one, while PEND_LAST
 * removes the queued ones and appends the new one. A positive maximum makes an overfull push log
 * errors and reach a development assertion.
 */
package com.galsatia.jrc;

import java.util.NoSuchElementException;
import java.util.Vector;

public class JRC_EventQueue {
	/**
	 * Starts with room for 50 events and grows by 20 at a time.
	 */
	private Vector m_queue = new Vector(50, 20);
	/**
	 * 0, the no-argument default, means no limit is checked.
	 */
	private int m_maxEvents = 0;
	private JRC_Log m_log = JRC_Log.getLogger("core.evtq");

	public JRC_EventQueue(int maxEvents) {
		m_maxEvents = maxEvents;
	}

	public JRC_EventQueue() {
		m_maxEvents = 0;
	}

	private Vector getQueue() {
		return m_queue;
	}

	/**
	 * Example: queue [A1, B] plus A2 stays [A1, B], while plus C gives [A1, B, C].
	 */
	public static JRC_EventQueuePolicy PEND_FIRST = new JRC_EventQueuePolicy() {
		public void pushEvent(JRC_EventQueue queue, JRC_Event event) {
			JRC_Log log = JRC_Log.getLogger("core.evtq");
			new JRC_Assert().assertNotNull(queue);
			new JRC_Assert().assertNotNull(event);
			java.util.Vector v = queue.getQueue();
			int len = v.size();
			for (int i = 0; i < len; i++) {
				JRC_Event e = (JRC_Event) v.elementAt(i);
				if (e == null) {
					// this should not happen
					new JRC_DevAssert().fail();
					v.removeElementAt(i);
				} else if (e.getEventId() == event.getEventId()) {
					log.debug("JRC_EventQueue.PEND_FIRST() new event already on queue: " + event);
					return;
				}
			}
			queue.pushEvent(event);
		}
	};

	/**
	 * Example: queue [A1, B, A2] plus A3 gives [B, A3], so the newest event of that id moves to
	 * the back.
	 */
	public static JRC_EventQueuePolicy PEND_LAST = new JRC_EventQueuePolicy() {
		public void pushEvent(JRC_EventQueue queue, JRC_Event event) {
			JRC_Log log = JRC_Log.getLogger("core.evtq");
			new JRC_Assert().assertNotNull(queue);
			new JRC_Assert().assertNotNull(event);
			java.util.Vector v = queue.getQueue();
			int len = v.size();
			for (int i = 0; i < len; i++) {
				JRC_Event e = (JRC_Event) v.elementAt(i);
				// remove null entries as well, although they should not happen
				if (e == null || e.getEventId() == event.getEventId()) {
					log.debug("JRC_EventQueue.PEND_LAST() remove event from queue: " + (e == null ? "null" : e.toString()));
					v.removeElementAt(i);
					// stay on the same index, the following elements moved down
					i--;
					len--;
				}
			}
			queue.pushEvent(event);
		}
	};

	public void pushEvent(JRC_Event event, JRC_EventQueuePolicy eventQPolicy) {
		eventQPolicy.pushEvent(this, event);
	}

	public void pushEvent(JRC_Event event) {
		if (null == event) {
			throw new NullPointerException("missing event");
		}
		// With a limit of 10 and 10 queued events, every pending event and the new one are logged,
		// and the assertion's condition is false.
		if (m_maxEvents > 0) {
			if (m_queue.size() >= m_maxEvents) {
				for (int i = 0; i < m_queue.size(); i++) {
					JRC_Event pendingEvent = (JRC_Event) m_queue.elementAt(i);
					m_log.error("too many events(" + i + "): " + pendingEvent.toString() + " (" + pendingEvent.getEventId() + ")");
				}
			
				m_log.error("too many events(push): " + event.toString() + " (" + event.getEventId() + ")");
			}
            new JRC_DevAssert().assertTrue("too many events on queue", m_queue.size() < m_maxEvents);
		}

		m_queue.addElement(event);
	}

	public JRC_Event popEvent() {
		return this.popEvent(false);
	}

	/**
	 * Returns null on an empty queue; last true takes the newest event and false the oldest.
	 */
	public JRC_Event popEvent(boolean last) {
		if (m_queue.size() == 0)
			return null;

		JRC_Event e;

		try {
			if (last) {
				e = (JRC_Event) m_queue.lastElement();
			} else {
				e = (JRC_Event) m_queue.firstElement();
			}
		} catch (NoSuchElementException ex) {
			e = null;
		}

		if (e != null) {
			try {
				int i = 0;
				if (last) {
					i = m_queue.size() - 1;
				}
				m_queue.removeElementAt(i);
			} catch (NoSuchElementException ex) {
				throw new NoSuchElementException("missing element");
			}
		}
		
		
		return e;
	}

	int size() {
		return m_queue.size();
	}
}
