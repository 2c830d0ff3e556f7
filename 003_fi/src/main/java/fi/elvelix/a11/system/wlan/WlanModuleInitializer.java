/*
 * Brings the WLAN module up over the COM0 serial port, in normal AT-command mode or in boot mode,
 * and takes it down again. Every public entry point locks one static lock. Normal init sets
 * control lines through Sysw, opens the port unless the connection is external, and gives a new
 * WlanAtCommandSender to the WlanModuleManager. It then starts a WlanReaderThread on the input
 * stream and probes the module with init AT commands. Volatile flags report progress to other
 * threads, and m_deInitializeStarted lets a deinit request cancel an init loop that holds the
 * lock.
 */
package fi.elvelix.a11.system.wlan;

import fi.elvelix.a1.system.Sysw;
import fi.elvelix.a1.system.event.IEventDispatcher;
import fi.elvelix.a1.system.event.SimpleEvent;
import fi.elvelix.a1.system.utils.Platform;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.CommConnection;
import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

import org.apache.commons.logging.Log;

public class WlanModuleInitializer
{
	private static final int WLAN_COM_PORT_BAUDRATE = 921600;
	private static final int MAX_INIT_ATTEMPTS = 2;

	/**
	 * Static, so all instances share one lock. Java monitors are reentrant, which lets
	 * initializeModule call deInitializeModule and makeHardResetToModule call both while already
	 * holding it.
	 */
	private static final Object MODULE_INIT_LOCK = new Object();

	private CommConnection m_comConn;
	private InputStream m_comConnIn;
	private OutputStream m_comConnOut;
	/**
	 * When true, the serial port is neither opened nor closed here, and the existing stream fields
	 * are handed to the AT sender as they are.
	 */
	private boolean m_comConnExternal = false;

	private String m_mac;
	private String m_fwVersion;

	volatile boolean m_initialized = false;
	private volatile boolean m_initializedBootmode = false;
	/**
	 * deInitializeModule sets this before it waits for the lock, so a loop in initializeModule or
	 * testAtInterface that holds the lock can see it and stop. deInitializeModule clears it again
	 * in its finally block.
	 */
	private volatile boolean m_initializing = false;
	private volatile boolean m_deInitializeStarted = false;

	private Sysw m_sysw;
	private Log m_log;
	private IEventDispatcher m_eventDispather;

	private WlanModuleWatchdog m_wlanModuleWatchdog;
	private WlanModuleManager m_moduleManager;
	private WlanReaderThread m_readerThread;
	private IWlanAtCommandSender m_atSender;

	public WlanModuleInitializer(WlanModuleManager moduleManager, Log log, Sysw sysw, IEventDispatcher eventDispatcher) {
		m_moduleManager = moduleManager;
		m_log = log;
		m_sysw = sysw;
		m_eventDispather = eventDispatcher;

		m_wlanModuleWatchdog = new WlanModuleWatchdog(moduleManager, m_log);
	}

	public void initializeModule() throws IOException {
		synchronized (MODULE_INIT_LOCK) {
			m_initializing = true;
			m_deInitializeStarted = false;

			int attemptCounter = 0;

			try {
				if (!m_initialized) {
					boolean atIfInited;

					// Each pass sets the lines, opens the port and AT sender, and probes the
					// module. A failed pass tears everything down, including the port and the
					// reader, so the next pass starts fresh. With MAX_INIT_ATTEMPTS 2, passes 1
					// and 2 fail into a 5 s wait and a failure on pass 3 throws, so there are at
					// most three attempts.
					do {
						m_log.debug("[WLAN] Initializing WLAN module...");

						m_log.trace("[WLAN] Setting MUX");
						m_sysw.setAsc0Mux(false);

						m_log.trace("[WLAN] Disabling WLAN bootmode enable");
						m_sysw.setWlanBootmodeEnable(false);
						
						if(Platform.GSM == 7) {
						}
						
						m_log.trace("[WLAN] Setting WLAN reset off");
						m_sysw.setWlanReset(false);
						
						m_log.trace("[WLAN] Setting WLAN_EN up");
						m_sysw.setWlanEnable(true);

						if(!m_comConnExternal) {
							m_log.trace("[WLAN] Opening COM0 port...");
							m_comConn = (CommConnection)Connector.open("comm:COM0;baudrate=" + WLAN_COM_PORT_BAUDRATE + ";bitsperchar=8;parity=none;stopbits=1;autocts=off");
							
							m_log.trace("[WLAN] Opening streams...");
							m_comConnIn = ((InputConnection)m_comConn).openInputStream();
							m_comConnOut = ((OutputConnection)m_comConn).openOutputStream();
						}

						m_atSender = new WlanAtCommandSender();
						m_atSender.setStreams(m_comConnIn, m_comConnOut, !m_comConnExternal);
						m_moduleManager.setAtCommandSender(m_atSender);
						
						// A reader is created only when none exists. After a failed pass
						// deInitializeModule has nulled it, so a new reader is bound to the newly
						// opened input stream.
						if (m_readerThread == null) {
							m_readerThread = new WlanReaderThread(m_moduleManager, m_log, m_comConnIn);
							m_readerThread.start();
						}

						// Give the module some time...
						Thread.sleep(500);

						atIfInited = initAtInterface();

						if (!atIfInited) {
							m_log.error("[WLAN] WLAN module initialization failed, de-initializing...");

							// This nested call holds the same lock and clears
							// m_deInitializeStarted in its finally block, so this internal
							// teardown does not end the loop by itself. A deinit from another
							// thread raises the flag while it waits for the lock, and that can end
							// the loop.
							deInitializeModule();

							attemptCounter++;

							if (attemptCounter > MAX_INIT_ATTEMPTS) {
								throw new IOException("WLAN module AT interface could not be initialized!");
							}

							m_log.warn("[WLAN] Retrying module initialization...");
							Thread.sleep(5 * 1000);
						}
					} while ((!atIfInited) && (!m_deInitializeStarted));

					// Reached after a successful probe or after cancellation. A cancelled init
					// leaves m_initialized false and starts no watchdog. The waiting
					// deInitializeModule runs once this method releases the lock.
					if (!m_deInitializeStarted) {
						startWlanModuleWatchdog();

						m_initialized = true;

						m_log.debug("[WLAN] WLAN module initialized!");

						// WLAN module on event
						m_eventDispather.dispatchEvent(new SimpleEvent(58));
					} else {
						m_log.warn("[WLAN] WLAN module initialization canceled!");
					}
				} else {
					m_log.debug("[WLAN] WLAN module already initialized!");
				}
			} catch (Exception ioe) {
				throw new IOException("[WLAN] " + "Failed to initialize WLAN module! "  + ioe);
			} finally {
				m_initializing = false;
			}
		}
	}

	/**
	 * Refused once normal init is done. Bootmode enable is raised first. With programMode there is
	 * a 5 s pause after WLAN_EN, then the MUX is set and the port, sender and reader are set up as
	 * in normal init. Without programMode only the lines are set. Repeat calls do nothing while
	 * m_initializedBootmode stays true.
	 */
	public void initializeModuleBootmode(boolean programMode) throws IOException {
		synchronized (MODULE_INIT_LOCK) {
			if (m_initialized) {
				throw new IOException("[WLAN] "  + "Failed to initialize WLAN module to bootmode! Wlan already initialized");
			}

			try {
				m_deInitializeStarted = false;
				m_initializing = true;

				if (!m_initializedBootmode) {
					m_log.debug("[WLAN] Initializing WLAN module in boot mode...");

					m_log.trace("[WLAN] Enabling WLAN bootmode enable");
					m_sysw.setWlanBootmodeEnable(true);
					
					if(programMode) {
						m_log.trace("[WLAN] Setting WLAN program mode to higher baudrate");
						m_sysw.setWlanProgramModeEnable(true);
					}

					m_log.trace("[WLAN] Setting WLAN reset off");
					m_sysw.setWlanReset(false);

					m_log.trace("[WLAN] Setting WLAN_EN up");
					m_sysw.setWlanEnable(true);

					if(programMode) Thread.sleep(5000);

					m_log.trace("[WLAN] Setting MUX");
					m_sysw.setAsc0Mux(false);

					// Set before the port is opened, so if opening fails a later
					// deInitializeModule still drops the boot-mode lines.
					m_initializedBootmode = true;

					if(programMode) {
						if(!m_comConnExternal) {
							m_log.trace("[WLAN] Opening COM0 port...");
							m_comConn = (CommConnection)Connector.open("comm:COM0;baudrate=" + WLAN_COM_PORT_BAUDRATE + ";bitsperchar=8;parity=none;stopbits=1;autocts=off");

							m_log.trace("[WLAN] Opening streams...");
							m_comConnIn = ((InputConnection)m_comConn).openInputStream();
							m_comConnOut = ((OutputConnection)m_comConn).openOutputStream();
						}

						m_atSender = new WlanAtCommandSender();
						m_atSender.setStreams(m_comConnIn, m_comConnOut, !m_comConnExternal);
						m_moduleManager.setAtCommandSender(m_atSender);

						if (m_readerThread == null) {
							m_readerThread = new WlanReaderThread(m_moduleManager, m_log, m_comConnIn);
							
							m_readerThread.start();
						}
					}
				}
			} catch (Exception e) {
				throw new IOException("[WLAN] "  + "Failed to initialize WLAN module to bootmode! " + e.getMessage());
			} finally {
				m_initializing = false;
			}
		}
	}

	public boolean deInitializeModule() {
		return deInitializeModule(false);
	}

	/**
	 * The flag is raised before waiting for the lock so a running init pass can cancel. Teardown
	 * runs in this order: watchdog, access-point links (IOExceptions ignored), boot-mode lines,
	 * module sleep, MUX back, WLAN_EN down, reader stop and join, sender release, port close.
	 * Returns false only if a step outside the inner try blocks throws.
	 */
	public boolean deInitializeModule(boolean disableSettingMuxAndWlanEn) {
		m_deInitializeStarted = true;
		synchronized (MODULE_INIT_LOCK) {
			try {
				m_log.debug("[WLAN] De-initializing WLAN module...");
				
				stopWlanModuleWatchdog();

				if (m_initialized) {
					try {
						m_moduleManager.disconnectFromAccessPoint();
					} catch (IOException e) {
						// do nothin'
					}

					try {
						m_moduleManager.tearDownLimitedAccesspoint();
					} catch (IOException e) {
						// do nothin'
					}
				}

				m_initializing = true;

				if (m_initializedBootmode) {
					m_log.trace("[WLAN] Disable WLAN bootmode enable");
					m_sysw.setWlanBootmodeEnable(false);

					m_log.trace("[WLAN] Setting WLAN reset off");
                    m_sysw.setWlanReset(false);

					m_log.trace("[WLAN] Setting WLAN_EN up");
					m_sysw.setWlanEnable(false);

					m_initializedBootmode = false;
				}

				if ((!m_initializedBootmode) || disableSettingMuxAndWlanEn) {
					m_moduleManager.setOperatingMode(0);
					m_moduleManager.putModuleToSleep();

					m_log.trace("[WLAN] Setting MUX to COM1");
					m_sysw.setAsc0Mux(true);

					m_log.trace("[WLAN] Setting WLAN_EN down");
					m_sysw.setWlanEnable(false);

					try {
						if (m_readerThread != null) {
							m_log.trace("[WLAN] Stopping reader Thread");
							
							m_readerThread.stopReading();
							// Joining waits for the reader to exit before its stream and the port
							// are closed below.
							m_readerThread.join();
							
							m_readerThread = null;
						}
					} catch (Exception e) {
						m_log.warn("[WLAN] Stopping reader Thread failed!");
					}

					try {
						if (m_atSender != null) {
							m_log.trace("[WLAN] Releasing AT command sender");
							m_atSender.release();
							m_atSender = null;
						}

						if(!m_comConnExternal) {
							if (m_comConn != null) {
								m_comConnIn = null;
								m_comConnOut = null;

								m_log.trace("[WLAN] Closing serial connection");
								((Connection)m_comConn).close();

								m_comConn = null;
							}
						}
					} catch (Exception e) {
						m_log.warn("[WLAN] Closing ASC0 connection failed!");
					}
				}

				m_log.debug("[WLAN] WLAN module de-initialized!");

				return true;
			} catch (Exception de) {
				m_log.error("[WLAN] Failed to de-initialize WLAN module, "  + de.getMessage());
				de.printStackTrace();
			} finally {
				m_initializing = false;
				m_deInitializeStarted = false;

				if (m_initialized) {
					m_initialized = false;

					m_log.trace("[WLAN] Dispatching EVENT_TYPE_WLAN_MODULE_OFF!");

					m_eventDispather.dispatchEvent(new SimpleEvent(59));
				}
			}

			return false;
		}
	}

	/**
	 * Further commands are sent only if the ATE0 probe succeeds: flow control, bulk data mode,
	 * firmware version and MAC, in that order. Returns false when there is no answer or any
	 * command fails, and the caller decides whether to retry. Only an InterruptedException from
	 * the probe's waits propagates.
	 */
	boolean initAtInterface() throws Exception {
		m_log.debug("Initializing WLAN AT interface...");
		if (testAtInterface()) {
			try {
				enableHwFlowControl();
				setBulkDataMode();
				queryFwVersionFromModule();
				queryOwnMacAddressFromModule();
			} catch (Exception ioe) {
				ioe.printStackTrace();
				return false;
			}

			m_log.debug("WLAN AT interface initialized!");

			return true;
		}
		m_log.error("WLAN AT interface could not be initialized, no response from WLAN module!");

		return false;
	}

	/**
	 * Up to three ATE0 probes, 500 ms apart. A reply containing OK returns true, and an
	 * IOException counts as a failed try. After each reply without OK, a pending deinit request
	 * ends probing with false.
	 */
	private boolean testAtInterface() throws InterruptedException {
		int attemptCounter = 0;
		while (attemptCounter < 3) {
			try {
				// Check that there is something at the other end of the AT interface
				if(m_moduleManager.sendInitAt("ATE0").indexOf("OK") >= 0) return true;

				if (m_deInitializeStarted) {
					m_log.error("Initialization of WLAN AT interface cancelled!");
					return false;
				}
			} catch (IOException ioe) {
				//do nothin'
			}

			attemptCounter++;
			Thread.sleep(1000 / 2);
		}
		return false;
	}

	private void enableHwFlowControl() throws IOException {
		// Success needs OK and no ERROR anywhere in the reply, the same rule the other setup
		// queries use.
		String moduleResp = m_moduleManager.sendInitAt("AT&R1");
		if ((moduleResp.indexOf("OK") < 0) || (moduleResp.indexOf("ERROR") >= 0)) {
			throw new IOException("Init AT command error! Resp: " + moduleResp);
		}
	}

	private void setBulkDataMode() throws IOException {
		String moduleResp = m_moduleManager.sendInitAt("AT+BDATA=1");
		if ((moduleResp.indexOf("OK") < 0) || (moduleResp.indexOf("ERROR") >= 0)) {
			throw new IOException("Init AT command error! Resp: " + moduleResp);
		}
	}

	private void queryOwnMacAddressFromModule() throws IOException {
		String moduleResp = m_moduleManager.sendInitAt("AT+NMAC=?");
		if ((moduleResp.indexOf("OK") >= 0) && (moduleResp.indexOf("ERROR") < 0)) {
			// The address is the reply text before the first OK, trimmed of whitespace and line
			// breaks.
			m_mac = moduleResp.substring(0, moduleResp.indexOf("OK")).trim();		
			m_log.info("[WLAN] Own MAC: " + m_mac);
		} else {
			throw new IOException("WLAN MAC query failed! Resp: " + moduleResp);
		}
	}

	private void queryFwVersionFromModule() throws IOException {
		String moduleResp = m_moduleManager.sendInitAt("AT+VER=??");
		if ((moduleResp.indexOf("OK") >= 0) && (moduleResp.indexOf("ERROR") < 0)) {
			// Same extraction as the MAC: a reply "ABC\r\nOK" yields "ABC".
			m_fwVersion = moduleResp.substring(0, moduleResp.indexOf("OK"));
			m_fwVersion = m_fwVersion.trim();

			System.out.println("FW version: " + m_fwVersion);
		} else {
			throw new IOException("WLAN FW version query failed! Resp: " + moduleResp);
		}
	}

	public boolean isInitializing() {
		return m_initializing;
	}
	
	public boolean isInitialized() {
		return m_initialized;
	}

	/**
	 * Sends AT+RESET under the init lock and accepts either the reset banner or OK. It then waits
	 * 1 s and reruns initAtInterface. Interrupts and exceptions from the re-init become
	 * IOExceptions, and m_initializing stays raised throughout.
	 */
	public void makeSoftResetToModule() throws IOException {
		synchronized (MODULE_INIT_LOCK) {
			m_log.warn("[WLAN] Making a soft reset to module!");

			try {
				m_initializing = true;

				String resp = m_moduleManager.sendInitAt("AT+RESET");
				if ((resp.indexOf("APP Reset-APP SW Reset") >= 0) || (resp.indexOf("OK") >= 0)) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						String errMsg = e.getMessage();
						throw new IOException(errMsg);
					}
					try {
						// Re-init the AT interface after the reset
						initAtInterface();
					} catch (Exception e) {
						String errMsg = e.getMessage();
						throw new IOException(errMsg);
					}
				} else {
					throw new IOException("WLAN module soft reset failed! " + resp);
				}
			} finally {
				m_initializing = false;
			}
		}
	}

	/**
	 * Does nothing when the manager is releasing. Otherwise it runs a full deinit, a 3 s pause
	 * with WLAN_EN low, then a full initializeModule, all under the reentrant lock. An interrupt
	 * during the pause is printed and the re-init still runs.
	 */
	public void makeHardResetToModule() throws IOException {
		synchronized (MODULE_INIT_LOCK) {
			m_log.warn("[WLAN] Making a hard reset to module!");
			
			if (m_moduleManager.isReleasing()) {
				//Already releasing, no need for hard reset
				m_log.warn("[WLAN] Already releasing, not going to make a hard reset to module!");
				return;
			}
			
			deInitializeModule();
			
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			initializeModule();
		}
	}

	/**
	 * 
	 * Start module watchdog thread.
	 *
	 */
	private void startWlanModuleWatchdog() {
		// A new watchdog is built after stopWlanModuleWatchdog dropped the old one, since a Java
		// Thread cannot be started twice.
		if(m_wlanModuleWatchdog == null) {
			m_wlanModuleWatchdog = new WlanModuleWatchdog(m_moduleManager, m_log);
		}
		// isRunning reads m_run, which the watchdog sets only inside run(), so a just-started
		// thread may briefly report false.
		if(!m_wlanModuleWatchdog.isRunning()) {
			m_wlanModuleWatchdog.start();

			m_log.trace("[WLAN] WLAN module WD started");
		}
	}

	/**
	 * 
	 * Stop module watchdog thread.
	 *
	 */
	private void stopWlanModuleWatchdog() {
		if(m_wlanModuleWatchdog != null) {
			// release ends the loop at its next check and interrupt cuts a pending sleep short.
			// The reference is then dropped so the next start builds a new thread.
			m_wlanModuleWatchdog.release();
			m_wlanModuleWatchdog.interrupt();
			m_wlanModuleWatchdog = null;

			m_log.trace("[WLAN] WLAN module WD stopped");
		}
	}

	public WlanModuleWatchdog getWlanModuleWatchdog() {
		return m_wlanModuleWatchdog;
	}

	public IWlanAtCommandSender getAtCommandSender() {
		
		return m_atSender;
	}

	public String getFwVersion() {
		return m_fwVersion;
	}

	public String getOwnMacAddress() {
		return m_mac;
	}
}
