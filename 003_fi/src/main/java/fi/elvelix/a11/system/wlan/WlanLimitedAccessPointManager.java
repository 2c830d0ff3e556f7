package fi.elvelix.a11.system.wlan;

import fi.elvelix.a1.system.event.IEvent;
import fi.elvelix.a1.system.event.IEventDispatcher;
import fi.elvelix.a1.system.event.IEventListener;

import java.io.IOException;
import java.util.Vector;

import org.apache.commons.logging.Log;

/**
 * A11 WLAN limited access point manager which handles the WLAN functionality needed for
 * setting up a WLAN access point.
 * 
 */
public class WlanLimitedAccessPointManager implements IWlanLimitedAccessPointManager,IWlanUrcListener, IEventListener {

	/** Common lock for all of the operations */
	private static final Object AP_LOCK = new Object();
	
	/** WLAN deamon */
	private WlanModuleManager m_moduleManager;
    
    /** HTTP server instance */
    private IWlanHttpServer m_httpServer;    
    
    /** Is AP is set up */
    private boolean m_apSetup = false;
    
    /** Is Internet accessing enabled */
    private volatile boolean m_internetAccessEnabled = false;
    
    /** Log */
    private Log m_log;

    /** IP address of the access point */
    private String m_apIpAddr = null;
    
    /** Event dispatcher for monitoring release */
    private IEventDispatcher m_eventDispather;
	
	/**
	 * Constructs WLAN limited access point manager.
	 * @param p_moduleManager WLAN module manager
	 * @param p_eventDispatcher event dispatcher
	 * @param p_logger log
	 */
	WlanLimitedAccessPointManager(IWlanModuleManager p_moduleManager, IEventDispatcher p_eventDispatcher, Log p_logger) {
		m_moduleManager = (WlanModuleManager)p_moduleManager;
		m_moduleManager.addWlanUrcListener(this);
		m_eventDispather = p_eventDispatcher;
		m_eventDispather.addEventListener("WlanLimitedAccessPointManager", this);
		m_log = p_logger;
	}
	
	/**
	 * Releases the manager by tearing down the limited access point.
	 */
	public void release() {
		try {
			m_log.trace("WlanLimitedAccessPointManager release");
			tearDownLimitedAccesspoint();
		} catch (Exception e) {
			m_log.warn("WlanLimitedAccessPointManager release, tearing down limited AP failed!");
		}
	}

	/* @see fi.elvelix.a11.system.wlan.IWlanLimitedAccessPointManager */
	public void setUpLimitedAccessPoint(String p_ssid, String p_password, String p_apIpAddress, String p_subnetMask,
			int p_encryption, int p_channel) throws IOException {

		synchronized (AP_LOCK) {
			// The password is checked before the defaults are applied, so a bad password fails
			// before anything is sent to the module.
			checkPwdLength(p_password, p_encryption);
			
			// Set the default values if not set by user
			if (p_apIpAddress == null) {
				p_apIpAddress = "192.168.8.1";
			}
			
			if (p_subnetMask == null) {
				p_subnetMask = "255.255.255.0";
			}
				
			// A channel outside 1 to 14 is replaced with 11 instead of raising an error.
			if (p_channel > 14 || p_channel < 1) {
				p_channel = 11;
			}

			if (!isEncryptionValid(p_encryption)) {
				throw new IllegalArgumentException("Invalid WLAN encryption: " + p_encryption);
			}

			// The IP address is stored before the module call, so enableInternetAccess can use it
			// even if set-up later throws.
			m_apIpAddr = p_apIpAddress;
			m_moduleManager.setUpLimitedAccessPoint(p_ssid, p_password, p_apIpAddress, p_subnetMask, p_encryption, p_channel);
			// Each new access point starts with Internet access turned off, even if it was on
			// before.
			disableInternetAccess();

			m_apSetup = true;
		}
	}

	/**
	 * Checks whether the encryption type is valid.
	 * @param p_encryption to be checked
	 * @return valid or false if not
	 */
	private boolean isEncryptionValid(int p_encryption) {
		return p_encryption == 1 ||
			   p_encryption == 2 ||
			   p_encryption == 4 ||
			   p_encryption == 8 ||
			   p_encryption == 64;
	}
	
	/**
	 * Makes sure password is valid.
	 * @param p_password password
	 * @param p_encryption encryption type (2 is WEP, 1 needs no password check)
	 * @throws IOException if password length was invalid
	 */ 
	private void checkPwdLength(String p_password, int p_encryption) throws IOException {
		// Encryption 2 requires exactly 10 characters, encryption 1 is not checked, and all other
		// types need 8 to 63. A null password throws NullPointerException unless the type is 1.
		if (p_encryption == 2) {
			if (p_password.length() != 10) {
				throw new IOException("Invalid password length: " + p_password.length() + "! "
						+ "Valid length for WEP is 10 digits (all numbers).");
			}
		} else if (p_encryption != 1 && (p_password.length() < 8 || p_password.length() > 63)) {
			throw new IOException("Invalid password length: " + p_password.length() +  "! "
					+ "Valid length is between 8 and 63 characters.");
		}			
	}

	/* @see fi.elvelix.a11.system.wlan.IWlanLimitedAccessPointManager */
	public void tearDownLimitedAccesspoint() throws IOException {
		synchronized (AP_LOCK) {
			// Each step has its own try block, so a failure stopping the HTTP server still lets
			// the module tear down and the flags reset.
			if (m_apSetup == true) {
				try {
					if (m_httpServer != null) {
						m_httpServer.stopServer();
					}
				} catch (Exception e) {
					m_log.error("WlanLimitedAccessPointManager tearDownLimitedAccesspoint, stopping HTTP server failed! "
							+ e.getMessage());
				}
				
				try {
					m_moduleManager.tearDownLimitedAccesspoint();
				} catch (Exception e) {
					m_log.error("WlanLimitedAccessPointManager tearDownLimitedAccesspoint, moduleManager's tearDownLimitedAccesspoint failed! "
							+ e.getMessage());
				}
				m_apSetup = false;
			}
			
			// Internet access is turned off even when no access point was set up; the flag is
			// cleared even if turning it off fails.
			if (m_internetAccessEnabled == true) {
				try {
					m_moduleManager.disableInternetAccess();
				} catch (Exception e) {
					m_log.error("WlanLimitedAccessPointManager tearDownLimitedAccesspoint, moduleManager's tearDownHotspot failed! "
							+ e.getMessage());
				}
				m_internetAccessEnabled = false;
			}
		}
	}

	/* @see fi.elvelix.a11.system.wlan.IWlanLimitedAccessPointManager */
	public void enableInternetAccess(String p_wanLinkUp, String p_wanLinkDown, String p_usernameAndPassword, String p_wwwLoginPage) throws IOException {
		// This is not done under AP_LOCK, so it can run at the same time as set-up or tear-down.
		if (m_internetAccessEnabled == false) {
			m_log.debug("WlanLimitedAccessPointManager enabling Internet access");
			if (m_apIpAddr == null) {
				throw new IOException("AP's IP address is not set, cannot enable Internet access!");
			}
			
			m_moduleManager.enableInternetAccess(m_apIpAddr, p_wanLinkUp, p_wanLinkDown, p_usernameAndPassword, p_wwwLoginPage);
			m_internetAccessEnabled = true;
		} 
	}


	/* @see fi.elvelix.a11.system.wlan.IWlanLimitedAccessPointManager */
	public void disableInternetAccess() throws IOException {
		if (m_internetAccessEnabled == true) {		
			m_log.debug("WlanLimitedAccessPointManager disabling Internet access");
			m_moduleManager.disableInternetAccess();
			m_internetAccessEnabled = false;
		}
	}

	/* @see fi.elvelix.a11.system.wlan.IWlanLimitedAccessPointManager */
	public boolean isInternetAccessEnabled() {
		return (m_internetAccessEnabled);
	}

	public boolean isLimitedAccessPointUp() {
		synchronized (AP_LOCK) {
			return (m_apSetup);
		}
	}

    /* @see fi.elvelix.a11.system.wlan.IWlanUrcListener */
	public boolean handleWlanUrc(String p_urc) {
		// not using URCs for Limited AP manager
		return false;
	}

	/* @see fi.elvelix.a11.system.wlan.IWlanLimitedAccessPointManager */
	public Vector getConnectedDevices() throws IOException {
		return m_moduleManager.getConnectedDevices();		
	}

	/**
	 * Sets HTTP server.
	 * @param p_httpServer
	 */
	void setHttpServer(IWlanHttpServer p_httpServer) {
		m_httpServer = p_httpServer;
	}

	/* @see fi.elvelix.a1.system.event.IEventListener */
	public void handleEvent(IEvent p_event) {
		switch(p_event.getEventType()) {
			// Events 59 and 60 both tear the access point down; other events are ignored.
			case 59:
			case 60:
				try {
					tearDownLimitedAccesspoint();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
		}
		
	}
}
