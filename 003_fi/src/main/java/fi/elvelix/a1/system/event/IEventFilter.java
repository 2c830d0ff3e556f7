/*
 * Predicate consulted before dispatch; returning false drops the event.
 */
package fi.elvelix.a1.system.event;

public interface IEventFilter {
	
	public boolean filter(IEvent event);

}
