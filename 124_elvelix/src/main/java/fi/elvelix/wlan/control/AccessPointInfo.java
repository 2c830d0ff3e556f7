package fi.elvelix.wlan.control;

import fi.elvelix.a1.system.event.IEventDispatcher;
import fi.elvelix.sysw.SyswController;
import org.apache.commons.logging.Log;

/**
 * The WLAN services: the module, client mode, the limited access point and the web server.
 */
public final class AccessPointInfo {

	private final WlanModuleLink link;

	private final WlanClientModeManager clientMode;

	private final IEventDispatcher events;

	private final Log log;

	private WlanLimitedApManager limitedAp;

	private HttpServer server;

	public AccessPointInfo(IEventDispatcher events, Log log) {
		this.events = events;
		this.log = log;
		// The link takes the SyswController instance once, at construction.
		link = new WlanModuleLink(log, SyswController.getInstance(), events);
		clientMode = new WlanClientModeManager(link, events, log);
	}

	public WlanContext getWlanModuleManager() {
		return link;
	}

	public WlanStatusSource getWlanClientModeManager() {
		return clientMode;
	}

	/**
	 * @return the limited access point manager, created on the first call
	 */
	public WlanLimitedApManager getWlanLimitedAccessPointManager() {
		// The lazy creation is not synchronized.
		if (limitedAp == null) {
			limitedAp = new WlanLimitedApManager(link, events, log);
		}
		return limitedAp;
	}

	/**
	 * @return the web server, created on the first call and handed to both connection managers
	 */
	public HttpServer getWlanHttpServer() {
		if (server == null) {
			server = new HttpServer(link, log);
			// Building the server also creates the limited access point manager if it does not
			// exist yet.
			clientMode.setHttpServer(server);
			getWlanLimitedAccessPointManager().setServerControl(server);
		}
		return server;
	}

	/**
	 * Takes the connections down and powers the module off.
	 */
	public void release() {
		// The link is shut down last, after the managers that send through it.
		clientMode.disconnect();
		// Exists only if it was ever requested.
		if (limitedAp != null) {
			limitedAp.release();
		}
		link.shutdown();
	}
}
