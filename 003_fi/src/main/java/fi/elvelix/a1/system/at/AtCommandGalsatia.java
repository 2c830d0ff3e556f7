/*
 * Wraps a Galsatia ATCommand behind IAtCommand and turns its callbacks into IUrcHandler events.
 * When the underlying call fails, status reads return false and DTR or cancel calls are ignored.
 * Sends rethrow any failure as IllegalArgumentException prefixed with "AT ". The adapter is
 * registered with ATCommand only while it has at least one handler. Signal changes become strings
 * such as "RING: true" and reach the handlers through the same ATEvent path as unsolicited
 * results.
 */
package fi.elvelix.a1.system.at;

import com.galsatia.io.ATCommand;
import com.galsatia.io.ATCommandFailedException;
import com.galsatia.io.ATCommandListener;
import com.galsatia.io.ATCommandResponseListener;
import com.galsatia.io.ATStringConverter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Adapts the Galsatia ATCommand to IAtCommand and fans its events out to IUrcHandler listeners.
 * Every method except the constructors and initialize assumes the underlying command has been
 * created.
 */
public class AtCommandGalsatia implements IAtCommand, ATCommandListener {
	/**
	 * Null after the no-argument constructor until initialize runs; AtManager creates the adapter
	 * that way by reflection and then calls initialize.
	 */
	private ATCommand at;
	/**
	 * Handlers in registration order; null whenever none are registered, which also means this
	 * object is not registered with at.
	 */
	private Vector listeners = null;
	/**
	 * Bridges the library's response callback to IAtResponseListener for the asynchronous send.
	 */
	private static class ResponseListener implements ATCommandResponseListener {
		private final IAtResponseListener m_listener;
		
		public ResponseListener(IAtResponseListener l) {
			m_listener = l;
		}
		
		public void ATResponse(String s) {
			m_listener.ATResponse(s);
		}
	}
	public AtCommandGalsatia(boolean csd) throws ATCommandFailedException, IllegalStateException {
		at=new ATCommand(csd);
	}
	public AtCommandGalsatia() {
		at=null; 
	}
	public AtCommandGalsatia(boolean csd, boolean ring, boolean dsr, boolean conn ) throws ATCommandFailedException,IllegalStateException {
		initialize(csd, ring, dsr, conn);
	}
	public void initialize(boolean csd, boolean ring, boolean dsr, boolean conn ) throws ATCommandFailedException,IllegalStateException {
		at=new ATCommand(csd,ring,dsr,dsr,dsr,conn);
	}
	
	public boolean getRING() {
		try {
			return at.getRING();
		} catch (Exception ioe) {
			return false;
		}
	}
	
	public boolean getDSR() {
		try {
			return at.getDSR();
		} catch (Exception ioe){
			return false;
		}
	}
	
	public void setDTR(boolean b) {
		try {
			at.setDTR(b);
		} catch (Exception ioe) {
		}
	}
	
	public void cancelCommand() {
		try {
			at.cancelCommand();
		} catch (Exception ioe){
			
		}
	}
	
	public String send(String cmd) {
		try {
			return at.send(cmd);
		} catch (Exception e) {
			throw new IllegalArgumentException("AT "+e);
		}
	}
	
	public void send(String cmd, IAtResponseListener listener) {
		try {
			at.send(cmd,new ResponseListener(listener));
		} catch (Exception e) {
			throw new IllegalArgumentException("AT "+e);
		}

	}
	
	/**
	 * Only the first handler registers this object with at, so ATCommand calls back once per event
	 * however many handlers exist.
	 */
	public void addListener(IUrcHandler listener) {
		if(listeners ==null) {
			listeners = new Vector();
			listeners.addElement(listener);
			at.addListener(this);
		} else {
			listeners.addElement(listener);
		}
	}
	
	/**
	 * Dropping the last handler unregisters from at and resets the list to null, so a later
	 * addListener registers again.
	 */
	public void removeListener(IUrcHandler listener) {
		listeners.removeElement(listener);
		if(listeners.size()==0) {
			at.removeListener(this);
			listeners=null;
		}
	}
	
	public String breakConnection() throws IOException {
		return at.breakConnection();
	}
	
	public boolean csdSupported() {
		return at.csdSupported();
	}
	public boolean getCONN() throws Exception {
		return at.getCONN();
	}
	public boolean getDCD() throws Exception {
		return at.getDCD();
	}
	public InputStream getDataInputStream() {
		return at.getDataInputStream();
	}
	public OutputStream getDataOutputStream() {
		return at.getDataOutputStream();
	}
	public void release() throws Exception {
		at.release();
	}

	/**
	 * Calls each handler in turn on the calling thread, and returns at once when nothing is
	 * registered.
	 */
	public void ATEvent(String string) {
		if(listeners==null) return;
		for(int i=0;i<listeners.size();i++) {
			((IUrcHandler)listeners.elementAt(i)).handleUrc(string);
		}
	}
	
	public void CONNChanged(boolean signalState) {
		ATEvent("CONN: "+signalState);
	}
	public void DCDChanged(boolean signalState) {
		ATEvent("DCD: "+signalState);
	}
	public void DSRChanged(boolean signalState) {
		ATEvent("DSR: "+signalState);
	}
	public void RINGChanged(boolean signalState) {
		ATEvent("RING: "+signalState);
	}
	public String javaToUcs2Hex(String s) {
		return ATStringConverter.Java2UCS2Hex(s);
	}
	public String ucs2HexToJava(String s) {
		return ATStringConverter.UCS2Hex2Java(s);
	}
}
