package fi.elvelix.a11.system.wlan;

import fi.elvelix.a1.system.Sysw;
import fi.elvelix.a1.system.event.IEventDispatcher;

import org.apache.commons.logging.Log;

/**
 * A11 WLAN manager which handles the WLAN functionality.
 */
public class WlanManager implements IWlanManager {
	
	/** WLAN module manager instance */
	private IWlanModuleManager m_moduleManager;

	/** WLAN client AP manager instance */
	private IWlanClientModeManager m_clientModeManager;
	
	/** WLAN limited access AP manager instance */
	private IWlanLimitedAccessPointManager m_limitedAccessPointManager;

    /** HTTP server instance */
    private IWlanHttpServer m_httpServer;    
    
    /** Is WLAN released */
    private boolean m_released = false;
    
    /** Instance of event dispatcher */
    private IEventDispatcher m_eventDispatcher;

    /** Is WLAN manager initialized yet */
    private boolean m_initialized = false;

    /** Log */
    private Log m_log;  
	
	/**
	 * Constructs WLAN manager.
	 * @param p_eventDispatcher event dispatcher
	 * @param p_logger log
     * @throws IllegalStateException if WLAN is not available in HW!
	 */
	public  WlanManager(IEventDispatcher p_eventDispatcher, Log p_logger) {
		// The hardware is checked before any field is set, so a device without WLAN fails in the
		// constructor.
		if (!Sysw.getCapabilities().isWlanAvailable()) {
			throw new IllegalStateException("WLAN is not available in HW!");
        }
		
		m_log = p_logger;
        m_eventDispatcher = p_eventDispatcher;
		initialize();
	}
	
	/**
	 * Initializes WLAN manager.
     * @throws IllegalStateException if WLAN is not available in HW!
	 */
	private void initialize() {	
		if (!Sysw.getCapabilities().isWlanAvailable()) {
			throw new IllegalStateException("WLAN is not available in HW!");
		}
		
		// The managers share one module manager and one HTTP server, which is passed to both mode
		// managers.
		if (m_initialized == false) {
			m_moduleManager = new WlanModuleManager(m_eventDispatcher);
			m_clientModeManager = new WlanClientModeManager(m_moduleManager, m_eventDispatcher, m_log);
			m_limitedAccessPointManager = new WlanLimitedAccessPointManager(m_moduleManager, m_eventDispatcher, m_log);
			m_httpServer = new WlanHttpServer(m_moduleManager, m_log);
	
			((WlanClientModeManager)m_clientModeManager).setHttpServer(m_httpServer);
			((WlanLimitedAccessPointManager)m_limitedAccessPointManager).setHttpServer(m_httpServer);

			m_released = false;
			m_initialized = true;
		}
	}

	/* @see fi.elvelix.a11.system.wlan.IWlanManager */
	public void release() {	
		// Release order: mode managers first, because their release can stop the shared HTTP
		// server, then the server itself, and the module manager last since the others use it.
		if (m_clientModeManager != null) {
			m_clientModeManager.release();
			m_clientModeManager = null;
		}

		if (m_limitedAccessPointManager != null) {
			m_limitedAccessPointManager.release();
			m_limitedAccessPointManager = null;
		}

		if (m_httpServer != null) {
			m_httpServer.stopServer();
			m_httpServer = null;
		}
	
		if (m_moduleManager != null) {
			m_moduleManager.release();
			m_moduleManager = null;
		}	
	
		// There is no path back from release; the getters then throw and initialize cannot be
		// called again from outside.
		m_released = true;
	}

	/* @see fi.elvelix.a11.system.wlan.IWlanManager */
	public IWlanModuleManager getWlanModuleManager() {
		if (m_released == true) {
			throw new IllegalStateException("WLAN manager already released!");
		}
		
		return m_moduleManager;
	}

	/* @see fi.elvelix.a11.system.wlan.IWlanManager */
	public IWlanClientModeManager getWlanClientModeManager() {
		if (m_released == true) {
			throw new IllegalStateException("WLAN manager already released!");
		}
		
		return m_clientModeManager;
	}

	/* @see fi.elvelix.a11.system.wlan.IWlanManager */
	public IWlanLimitedAccessPointManager getWlanLimitedAccessPointManager() {
		if (m_released == true) {
			throw new IllegalStateException("WLAN manager already released!");
		}
		
		return m_limitedAccessPointManager;
	}
	
	/* @see fi.elvelix.a11.system.wlan.IWlanManager */
	public IWlanHttpServer getWlanHttpServer() {
		if (m_released == true) {
			throw new IllegalStateException("WLAN manager already released!");
		}
		
		return m_httpServer;
	}
	
	/**
	 * Is WLAN manager initialized.
	 * @return initialized or not
	 */
	public boolean isInitialized() {
		return m_initialized;
	}
}
