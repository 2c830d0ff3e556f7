/*
 * Callback that each dispatched event is delivered to, on a dispatcher thread.
 */
package fi.elvelix.a1.system.event;

public interface IEventListener {

	void handleEvent(IEvent event);
}
