/*
 * Single-call contract that reads a record source and posts the resulting events to a dispatcher.
 */
package fi.elvelix.device.control;

import fi.elvelix.a1.system.event.IEventDispatcher;
import fi.elvelix.protocol.message.RecordSource;

public interface Dispatcher {
	abstract void dispatch(RecordSource src, IEventDispatcher sink);
}
