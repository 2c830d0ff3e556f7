/*
 * Watches the parent process through a native library and relays its exit to registered listeners.
 * The static block loads the library before native methods bind; the constructor initializes
 * native state, start arms the watch, and native code then calls parentTerminated.
 */
package com.sun.jme.toolkit.util.parmon;

import com.sun.jme.toolkit.dllloader.DllLoader;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.log4j.Logger;

public final class ParentProcessMonitor {

	private static final Logger LOGGER;

	static {
		DllLoader.loadLibrary("parentmon");

		LOGGER = Logger.getLogger(ParentProcessMonitor.class);
	}

	/**
	 * Copy-on-write set tolerates adds and removes during notification without locking; a
	 * duplicate listener is stored once.
	 */
	private final Set<ParentProcessListener> parentProcessListeners = new CopyOnWriteArraySet<ParentProcessListener>();

	// Holds state owned by the native library.
	private long nativeData;

	public ParentProcessMonitor() {
		initialize();
	}

	public void addParentProcessListener(final ParentProcessListener listener) {
		parentProcessListeners.add(listener);
	}

	public void removeParentProcessListener(final ParentProcessListener listener) {
		parentProcessListeners.remove(listener);
	}

	public void start() {
		try {
			startNative();
		} catch (IllegalStateException e) {
			LOGGER.error("Failed to start! Notifications will be disabled.", e);
		}
	}

	public void stop() {
		stopNative();
	}

	private native void initialize() throws IllegalStateException;

	private native void startNative() throws IllegalStateException;

	private native void stopNative();

	// Invoked from native code when the parent process exits.
	private void parentTerminated() {
		LOGGER.debug("Parent process terminated.");
		try {
			fixContextClassLoader();
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Notifying " + parentProcessListeners.size() + " listeners.");
			}
			for (final ParentProcessListener listener : parentProcessListeners) {
				listener.processTerminated();
			}
		} catch (final Throwable e) {
			LOGGER.error("Exception while notifying listeners.", e);
		}
	}

	private static void fixContextClassLoader() {
		Thread.currentThread().setContextClassLoader(ParentProcessMonitor.class.getClassLoader());
	}

}
