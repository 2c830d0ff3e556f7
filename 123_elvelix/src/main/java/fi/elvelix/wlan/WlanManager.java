package fi.elvelix.wlan;

import org.apache.commons.logging.Log;
import fi.elvelix.dispatch.Dispatcher;
import fi.elvelix.sysw.SyswManager;

public class WlanManager {

	Handle transport;
	Link link;
	Handle secondary;
	Log config;
	Resettable listener;
	boolean initialized = false;
	Dispatcher hardware;
	boolean ready = false;
	
	public Link getLink() {
		return link;
	}

	public boolean isReady() {
		return ready;
	}

	public WlanManager(Dispatcher hardware, Log config) {
		if (!SyswManager.getCapabilities().isWlanAvailable()) {
			throw new IllegalStateException("WLAN is not available in HW!");
		}
		this.config = config;
		this.hardware = hardware;
		init();
	}

	/**
	 * Building happens only while ready is false, so repeated init calls reuse the existing
	 * objects. Throws if the hardware settings report no WLAN.
	 */
	void init() {
		if (!SyswManager.getCapabilities().isWlanAvailable()) {
			throw new IllegalStateException("WLAN is not available in HW!");
		}
		if (!ready) {
			transport = new WlanModuleManager(hardware);
			link = new WlanClientModeManager(transport, hardware, config);
			secondary = new LimitedAccessPointListener(transport, hardware, config);
			listener = new WlanHttpServer(transport, config);
			((WlanClientModeManager) link).setListener(listener);
			((LimitedAccessPointListener) secondary).setListener(listener);
			initialized = false;
			ready = true;
		}
	}
}
