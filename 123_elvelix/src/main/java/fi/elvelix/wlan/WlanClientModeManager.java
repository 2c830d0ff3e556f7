/*
 * Tracks whether the WLAN access point link is up and tears down local state when the module
 * reports it lost. The constructor registers the instance as a URC filter on the module manager
 * and as a dispatcher listener. A disassociation URC or message 59 or 60 clears the connected flag
 * under the shared lock, runs the disconnect hook, synchronizes briefly on a class loaded by name,
 * and resets the registered listener. Only the URC path also dispatches event 57.
 */
package fi.elvelix.wlan;

import java.io.IOException;

import org.apache.commons.logging.Log;
import fi.elvelix.a11.constants.Constants;
import fi.elvelix.dispatch.Dispatcher;
import fi.elvelix.dispatch.Event;
import fi.elvelix.dispatch.Listener;
import fi.elvelix.dispatch.Message;

public final class WlanClientModeManager implements Listener, Link, CommandFilter {
	private Dispatcher connectionManager;
	private WlanModuleManager transport;
	private Resettable listener;
	private Log log;
	volatile boolean connected = false;
	/**
	 * Static, so all instances share it; because both teardown paths test connected inside it,
	 * only the first of them runs the teardown.
	 */
	private static final Object lock = new Object();
	
	WlanClientModeManager(Handle handle, Dispatcher dispatcher, Log logger) {
		transport = (WlanModuleManager) handle;
		transport.addUrcFilter(this);
		connectionManager = dispatcher;
		connectionManager.addListener("WlanClientModeManager", this);
		log = logger;
	}
	
	public final boolean isReady() {
		synchronized (lock) {
			return connected;
		}
	}

	private static Class moduleClass;
	
	private void syncModuleClass() {
		Class module = moduleClass == null ? (moduleClass = loadClass("fi.elvelix.a11.a.e.m")) : moduleClass;
		// The empty block returns only once no other thread holds that class object's monitor, so
		// it acts as a wait barrier.
		synchronized (module) { }
	}
	
	private void disconnectAccessPoint() throws IOException {
		log.info("WlanClientModeManager disconnectAccessPointConnection");
	}
	
	public final boolean accepts(String urc) {
		// Null input returns false, and either marker may appear anywhere in the text.
		if (urc != null && (urc.indexOf("Disassociation Event") >= 0 || urc.indexOf("DISASSOCIATED") >= 0)) {
			log.warn("[WLAN] URC: WLAN access point lost!");
			try {
				synchronized (lock) {
					if (connected) {
						connected = false;
						try {
							disconnectAccessPoint();
						} catch (Exception ie) {
							// failed..
							ie.printStackTrace();
						}
						
						syncModuleClass();
						if (listener != null)
							listener.reset();
						connectionManager.dispatch(new Event(57));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Claims every disassociation URC, even when already disconnected.
			return true;
		}
		
		return false;
	}
	
	public final void onEvent(Message e) {
		switch (e.getId()) {
			case 59:
			case 60:
				synchronized (lock) {
					if (connected) {
						connected = false;
						try {
							disconnectAccessPoint();
						} catch (IOException ie) {
							// failed..
							ie.printStackTrace();
						}
						syncModuleClass();
						if (listener != null)
							listener.reset();
					}
				}
				break;
		}
	}
	
	final void setListener(Resettable listener) {
		this.listener = listener;
	}

	public final Constants getTransport() {
		return null;
	}

	private static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException ce) {
			// As an Error it is not caught by the Exception handlers in accepts or onEvent.
			throw new NoClassDefFoundError(ce.getMessage());
		}
		
	}
}
