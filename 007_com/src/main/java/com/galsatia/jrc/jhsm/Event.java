package com.galsatia.jrc.jhsm;

/**
 * An event dispatched through the state hierarchy of an Hsm; its id selects the transition.
 */
public class Event {
	/**
	 * Set once; the id is the event's only data.
	 */
	private final int m_eventId;

	public Event(int eventId) {
		m_eventId = eventId;
	}

	public int getEventId() {
		return m_eventId;
	}
}
