/*
 * Contract for registering keyed listeners, dispatching events to them, pausing delivery, and
 * filtering events.
 */
package fi.elvelix.a1.system.event;

public interface IEventDispatcher {

	void addEventListener(Object listenerKey, IEventListener target);

	void dispatchEvent(IEvent event);

	void removeEventListener(Object listenerKey);
	
	void removeAllEventListeners();
	
	public void setDelay(boolean doDelay);
		
	public void setFilter(IEventFilter filter);
	
}
