/*
 * Strategy passed to JRC_EventQueue.pushEvent that decides how an event is added.
 */
package com.galsatia.jrc;

public abstract class JRC_EventQueuePolicy {
	public abstract void pushEvent(JRC_EventQueue queue, JRC_Event event);
}
