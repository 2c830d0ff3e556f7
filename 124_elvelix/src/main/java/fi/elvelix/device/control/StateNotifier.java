/*
 * Turns record flags into events. Under flag 256 it can post a wake event or event 35, or wake
 * threads waiting on the monitor, and then forwards the record to the chained dispatcher. Flag
 * 16384 posts a reset event on its own.
 */
package fi.elvelix.device.control;

import fi.elvelix.a1.sysw.event.Event;
import fi.elvelix.a1.sysw.event.EventSink;
import fi.elvelix.protocol.message.RecordSource;

public final class StateNotifier implements Dispatcher {
	/**
	 * Events 24 and 34 are single shared instances posted again on each match, while event 35 is
	 * created anew each time.
	 */
	private static final Event wakeEvent = new Event(24);

	private static final Event resetEvent = new Event(34);

	
	private Object monitor;

    private Dispatcher chained = null;

	public StateNotifier(Dispatcher dispatcher, Object obj) {
		this.monitor = obj;
		this.chained = dispatcher;
	}

	public final void dispatch(RecordSource src, EventSink sink) {
		if (src.hasFlag(256L)) {
			long flags;
			if (((flags = src.getFlags()) & 32768L) != 0L) {
				sink.post(this.wakeEvent);
			}

			if ((flags & 1048576L) != 0L) {
				sink.post(new Event(35));
			}

			if ((flags & 2097152L) != 0L) {
				// Waiters on this instance's monitor are woken; each instance keeps the
				// monitor passed to its constructor.
				synchronized (this.monitor) {
					this.monitor.notifyAll();
				}
			}

			if (this.chained != null) {
				this.chained.dispatch(src, sink);
			}
		}

		if (src.hasFlag(16384L)) {
			sink.post(this.resetEvent);
		}

	}
}
