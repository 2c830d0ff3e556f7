/*
 * Builds the WLAN object graph once the hardware capabilities confirm WLAN exists. The module
 * manager is shared by the client-mode manager, the limited access point listener and the HTTP
 * server. That server is then registered as the listener on the other two. The ready flag gates
 * init, so the graph is built at most once per instance.
 */
package fi.elvelix.wlan;

import org.apache.commons.logging.Log;
import fi.elvelix.dispatch.Dispatcher;
import fi.elvelix.sysw.SyswManager;

public class WlanManager {

	Handle moduleManager;
	Link link;
	Handle limitedAccessPointManager;
	Log log;
	Resettable httpServer;
	boolean initialized = false;
	Dispatcher eventDispatcher;
	boolean ready = false;
	
	public Link getLink() {
		return link;
	}

	public boolean isReady() {
		return ready;
	}

	public WlanManager(Dispatcher eventDispatcher, Log log) {
		if (!SyswManager.getCapabilities().isWlanAvailable()) {
			throw new IllegalStateException("WLAN is not available in HW!");
		}
		this.log = log;
		this.eventDispatcher = eventDispatcher;
		init();
	}

	/**
	 * Building happens only while ready is false, so repeated init calls reuse the existing
	 * objects. Throws if the hardware capabilities report no WLAN.
	 */
	void init() {
		if (!SyswManager.getCapabilities().isWlanAvailable()) {
			throw new IllegalStateException("WLAN is not available in HW!");
		}
		if (!ready) {
			// The module manager is created first, because each of the following constructors
			// receives it.
			moduleManager = new WlanModuleManager(eventDispatcher);
			link = new WlanClientModeManager(moduleManager, eventDispatcher, log);
			limitedAccessPointManager = new LimitedAccessPointListener(moduleManager, eventDispatcher, log);
			httpServer = new WlanHttpServer(moduleManager, log);
			((WlanClientModeManager) link).setListener(httpServer);
			((LimitedAccessPointListener) limitedAccessPointManager).setListener(httpServer);
			initialized = false;
			ready = true;
		}
	}
}
