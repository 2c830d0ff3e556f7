package fi.elvelix.a1.system.spi;

import fi.elvelix.a1.system.io.IGpio;

import java.io.IOException;

import org.apache.commons.logging.Log;

/**Class to handle when the priority controlled Spi connection is handed over 
 * 
 *
 */
public class SpiController{
	/**
	 * Shared by all controllers, so the active-pointer changes are serialized across instances.
	 */
	private static final Object LOCK = new Object();
	IGpio m_pin;
	Log m_log;
	
	/**
	 * Holds at most two connections; a third added one is silently not stored.
	 */
	private ISpiConnection[]m_spi = new ISpiConnection[2];
	ISpiConnection activeSpiPointer;
	
	public SpiController(IGpio pin, Log log){
		m_pin=pin;
		m_log=log;
	}
	
	/** Add the possibility to return control to this connection.
	 * 
	 * @param connection
	 * @param pause true pause all other controllables
	 */
	public void addControllable(ISpiConnection connection, boolean pause){
		m_log.debug("adding controllable");
		// add to tables
		for(int i=0;i<m_spi.length;i++){
			if(m_spi[i]==null){
				m_spi[i]=connection;
				break;
			}
		}

		// The first pausing connection takes control directly; later ones take it from m_spi[0]
		// only if that is active.
		if(pause){
			if(activeSpiPointer==null){
				synchronized(LOCK) {
					activeSpiPointer=connection;
					//set pin
		        	try {
						m_pin.setPinState(activeSpiPointer.getSpiSelection());
						// Gives the selector pin 10 ms to settle before the connection resumes.
						Thread.sleep(10);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// resume connection
					activeSpiPointer.resume();
				}
			}else{
				// find active connection/pause
				change(m_spi[0], connection);
			}
		}
	}
	
	/**Increases the queue counter for the given connection. If the given connection is not the active one,
	 * resumes the given connection, pauses the active one
	 * @param connection
	 */
	public void increaseNumWaiting(ISpiConnection connection) {
		connection.incrementQueueCounter();
		// Takes control only when the active connection has nothing queued.
		if(activeSpiPointer.getQueueCounter()<1 && !(connection == activeSpiPointer)){
			// change control
			change(activeSpiPointer, connection);
		}
	}
	
	/**Decreases the queue counter for the given connection. Hands control to the other connection
	 * if it is waiting and this one has nothing queued or the other's trigger time has passed.
	 * @param connection
	 */
	public void decreaseNumWaiting(ISpiConnection connection) {
		int queueCount = connection.decrementQueueCounter();
		ISpiConnection other = m_spi[0];
		if (other == connection) {
			if (m_spi[1] == null) {
				return;
			}
			other = m_spi[1];
		}
		// Switches only to a waiting connection: when this one has nothing queued, or when the
		// other connection's trigger time has passed.
		if (other.getQueueCounter() > 0 && (queueCount < 1 || other.getLatestTriggerTime() < System.currentTimeMillis())) {
			// change control
			change(connection, other);
		}
	}

	/** Releases control of the connection to the next connection in priority order.
	 * 
	 * @param connection
	 */
	public void releaseControl(ISpiConnection connection) {
		// if connection wants to hand over control, hand over control
		ISpiConnection other = m_spi[0];
		if (other == connection) {
			other = m_spi[1];
			if (m_spi[1] == null) {
				return;
			}
		}
		// Hands over only if the other connection is waiting and its trigger time has passed.
		if (other.getQueueCounter() > 0 && other.getLatestTriggerTime() < System.currentTimeMillis()) {
			change(connection, other);
		}
	}
	
	/**Swaps control of the spi from the given connection to the other one, if the given connection
	 * is the one that has control.
	 * @param from
	 * @param to
	 */
	private void change(ISpiConnection from, ISpiConnection to){
		synchronized(LOCK) {
			// No-op unless from is the active connection, so stale calls cannot steal control.
			if(activeSpiPointer == from){
				//pause connection
				from.pause();
				try {
					m_log.debug("SPI ch:"+to.getSpiSelection());
					// On pin failure the switch still goes ahead and the new connection is
					// resumed.
					m_pin.setPinState(to.getSpiSelection());
				} catch (IOException ioe) {
					m_log.fatal("SPI change "+ioe);
					ioe.printStackTrace();
				}
				to.resume();
				activeSpiPointer = to;
			}
		}
	}
}
