/*
 * Wraps the COP driver behind BleService and keeps two flags, running and scanning, that gate what
 * callers may do. start and stop change the running flag under one static lock shared by every
 * instance, and getVersion, enableScanning and readBeacons each check it first through
 * requireRunning. enableScanning stores the filter so that onEvent can apply it again: message id
 * 65 resumes scanning if it was on, and id 66 stops and restarts the module and then resumes
 * scanning. init is expected before start, and releaseManager releases the driver.
 */
package fi.elvelix.ble;

import org.apache.commons.logging.Log;
import fi.elvelix.dispatch.Message;
import fi.elvelix.ble.data.BleStateException;
import fi.elvelix.ble.data.RecordList;
import fi.elvelix.ble.data.ScanFilter;
import fi.elvelix.ble.cop.BleCopException;
import fi.elvelix.ble.cop.BleCopFault;
import fi.elvelix.ble.cop.BleCopInterface;
import fi.elvelix.ble.listener.BleEventRelay;

/** Implementation of BLE manager */
public final class BleModule implements BleService {
	private Log log;
	
	/** COP driver for BLE module */
	private BleCopInterface bleDriver;
	/** Manager state */
	private volatile boolean running = false;
	/** Beacon scanning state */
	private volatile boolean scanning = false;
	/** Last given scan filter */
	private ScanFilter scanFilter;
	/** Common synchronization object */
	private static final Object lock = new Object();

	/** Event relay for event listeners */
	private BleEventRelay eventRelay;
	
	public BleModule(BleCopInterface b, Log l, BleEventRelay er) {
		bleDriver = b;
		log = l;
		eventRelay = er;		
	}
	
	public final void init() throws BleCopException {		
		bleDriver.initialize();
	}
	
	public final void releaseManager() {
		log.debug("[BLE] Releasing BLE manager...");
		
		bleDriver.release();
		
		log.debug("[BLE] BLE manager released");
	}
	
	public final void start() throws BleCopException {
		synchronized(lock) {
			log.debug("[BLE] Starting BLE module...");
			
			if(running) {
				log.debug("[BLE] BLE module is already running!");
				return;
			}
			
			bleDriver.startModule();
			
			log.debug("[BLE] BLE module started!");
			running = true;
		}
	}
	
	public final void stop() throws BleCopException {
		synchronized(lock) {
			log.debug("[BLE] Stopping BLE module...");
			
			if(!running) {
				log.debug("[BLE] BLE module is already stopped!");
				return;
			}
						
			// Both flags are cleared before the driver call, so they read false even if stopModule
			// throws, and a later id 65 event will not resume scanning after a plain stop.
			scanning = false;			
			running = false;
			bleDriver.stopModule();
			
			log.debug("[BLE] BLE module stopped!");
		}
	}
	
	public final String getVersion() throws BleCopException, BleCopFault {
		log.debug("[BLE] Reading BLE module SW version...");
		requireRunning();
		
		return bleDriver.getSwVersion();
	}
	
	public final void enableScanning(ScanFilter filter) throws BleCopException, BleCopFault {
		log.debug("[BLE] Enabling beacon scanning...");
		requireRunning();
		
		bleDriver.applyScanSettings(filter);
		bleDriver.startScanning();
		
		// The filter and flag are stored only after both driver calls succeed, so a failed call
		// keeps the previous filter for resumeScanning.
		scanFilter = filter;
		scanning = true;	
		log.debug("[BLE] Beacon scanning enabled!");
	}
	
	public final RecordList readBeacons() throws BleStateException, BleCopException, BleCopFault {
		log.debug("[BLE] Reading scanned beacons...");
		requireRunning();
		
		// Scanning must have been enabled since the last start, because stop clears this flag.
		if(!scanning) {
			throw new BleCopFault("Beacon scanning is not enabled!");
		}
		
		RecordList r = bleDriver.readScannedBeacons(true);
		log.debug("[BLE] Beacon read ready!");
		
		return r;
	}

	public final void onEvent(Message m) {
		switch(m.getId()) {
			case 65:
				resumeScanning(scanning);
				break;
				
			case 66:
				// The scanning state is captured before resetModule because the stop inside it
				// clears the flag.
				boolean r = scanning;
				resetModule();
				resumeScanning(r);
				break;
				
			default:
				break;
		}
	}
	
	private void resetModule() {
		log.warn("[BLE] Resetting BLE module!");
		// A failing stop is only printed, so start is still attempted.
		try {
			stop();
		} catch (BleCopException e1) {
			e1.printStackTrace();
		}
		try {
			start();
		} catch (BleCopException e) {
			e.printStackTrace();
		}
	}
	
	private void resumeScanning(boolean b) {
		if(b) {
			try {
				// Exceptions are printed and swallowed here because onEvent declares none.
				enableScanning(scanFilter);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The flag is read under the same lock that start and stop hold, so the check never sees a
	 * state change halfway through.
	 */
	private void requireRunning() throws BleCopFault {
		synchronized(lock) {
			if(!running) {
				throw new BleCopFault("BLE module is off!");
			}
		}
	}
	
	public final BleEventRelay getEventRelay() {
		return eventRelay;
	}
	
}
