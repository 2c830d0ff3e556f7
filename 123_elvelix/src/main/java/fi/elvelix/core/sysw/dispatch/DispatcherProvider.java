package fi.elvelix.core.sysw.dispatch;

import fi.elvelix.dispatch.Dispatcher;
import fi.elvelix.dispatch.EventDispatcher;

/**
 * The platform's shared event dispatcher.
 */
public final class DispatcherProvider {

	private static Dispatcher dispatcher;

	private DispatcherProvider() {
	}

	public static synchronized Dispatcher getDispatcher() {
		// Created on first use; the lock makes concurrent first callers get the same instance.
		if (dispatcher == null) {
			dispatcher = new EventDispatcher() {
			};
		}
		return dispatcher;
	}
}
