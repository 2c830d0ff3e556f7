package com.galsatia.io;

import com.galsatia.ident.Product;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The class InPort represents a input port.
 * The port is not fixed to a pin or to a port, even the given
 * pinIndex is not constant.
 * But index  1 represent the first available pin of the port. 
 * So index 1 may correspond to pin 4 on port 0, if pin 1..3 are not in the port.
 * Number of index corresponding to Size of available pins of the port
 * if index 1 and 3 is given, only first and third available pin is in the port.
 * So index is bound to the available pins and the procedure to organise
 * the port. Limitation are given by the number and position of available pins.
 * 
 * Pins that are not available on the detected product are rejected.
 * 
 */

public class InPort {
	
	private Vector pinsOfPort;
	private int    port = -1;
	private int    portValue = 0;

	private InPortListenerList m_listenerList=null;
	private ListenThread PollingLT=null;

	/**
	 * Opens a port combined with the given pins. Used to read the value of the
	 * combined pins later. The associated method can be used to observe the 
	 * value changes for this port. The polling is started automatically on the first
	 * call of the addlistener method, until the number of registrations on this port
	 * are 0. Then the polling is stopped automatically.
	 * 
	 * @param pinNames pin names "GPIO1".."GPIO26"; availability depends on the product
	 * 
	 * @exception IOException if one of the given pins is not available on the
	 *                product.
	 * @exception IOException if one of the given pins is already used.
	 * @exception IOException if given vector is null or empty.
	 */
	public InPort(Vector pinNames) throws IOException {

		// Null and empty vectors are both rejected before any native resource is opened.
		if (pinNames == null) throw new IOException("Vector of pins not valid");
		
		int num = pinNames.size();
		if (num <= 0) throw new IOException("Vector size not valid");
  
		String ProductName = Product.getInstance().getGeneralProductName();
    
		// The caller's Vector is stored and returned by getPins as is. Its order defines bit
		// positions in the port value.
		pinsOfPort  = pinNames;
		String name = "";  

		int pinIndex[] = new int[num];
		int i = 0;
		
		// Each name maps to a zero-based index, so GPIO1 becomes 0 and GPIO26 becomes 25. The
		// bounds checks below test these indices, not the names. For example, index 8..14 means
		// GPIO9..GPIO15.
		for (Enumeration en = pinNames.elements(); en.hasMoreElements();) {
			name = (String) en.nextElement();
			
			// Matching is exact and case-sensitive. "gpio1" or " GPIO1" falls through to the
			// invalid-name exception.
			if (name.compareTo("GPIO1") == 0) pinIndex[i] = 0;
			else if (name.compareTo("GPIO2") == 0) pinIndex[i] = 1;
			else if (name.compareTo("GPIO3") == 0) pinIndex[i] = 2;
			else if (name.compareTo("GPIO4") == 0) pinIndex[i] = 3;
			else if (name.compareTo("GPIO5") == 0) pinIndex[i] = 4;
			else if (name.compareTo("GPIO6") == 0) pinIndex[i] = 5;
			else if (name.compareTo("GPIO7") == 0) pinIndex[i] = 6;
			else if (name.compareTo("GPIO8") == 0) pinIndex[i] = 7;
			else if (name.compareTo("GPIO9") == 0) pinIndex[i] = 8;
			else if (name.compareTo("GPIO10") == 0) pinIndex[i] = 9;
			else if (name.compareTo("GPIO11") == 0) pinIndex[i] = 10;
			else if (name.compareTo("GPIO12") == 0) pinIndex[i] = 11;
			else if (name.compareTo("GPIO13") == 0) pinIndex[i] = 12;
			else if (name.compareTo("GPIO14") == 0) pinIndex[i] = 13;
			else if (name.compareTo("GPIO15") == 0) pinIndex[i] = 14;
			else if (name.compareTo("GPIO16") == 0) pinIndex[i] = 15;
			else if (name.compareTo("GPIO17") == 0) pinIndex[i] = 16;
			else if (name.compareTo("GPIO18") == 0) pinIndex[i] = 17;
			else if (name.compareTo("GPIO19") == 0) pinIndex[i] = 18;
			else if (name.compareTo("GPIO20") == 0) pinIndex[i] = 19;
			else if (name.compareTo("GPIO21") == 0) pinIndex[i] = 20;
			else if (name.compareTo("GPIO22") == 0) pinIndex[i] = 21;
			else if (name.compareTo("GPIO23") == 0) pinIndex[i] = 22;
			else if (name.compareTo("GPIO24") == 0) pinIndex[i] = 23;
			else if (name.compareTo("GPIO25") == 0) pinIndex[i] = 24;
			else if (name.compareTo("GPIO26") == 0) pinIndex[i] = 25;
			else {
				throw new IOException(new StringBuffer().append("pin name ").append(name).append(" not valid").toString());
			}

			// Product names are compared ignoring case. A product not listed in any rule gets no
			// per-product restriction, only the GPIO1..GPIO26 range.
			if ((ProductName.equalsIgnoreCase("BGS5") || (ProductName.equalsIgnoreCase("EHS5"))) 
				&& ((pinIndex[i] >= 8 && pinIndex[i] <= 14) || (pinIndex[i] >= 24))) {
				throw new IOException(new StringBuffer().append("invalid parameter, requested GPIO is not available on ").append(ProductName).append(" products").toString());
			}
			
			// This group rejects GPIO1, GPIO3 and every pin from GPIO11 upward.
			if ((ProductName.equalsIgnoreCase("PDS5") || (ProductName.equalsIgnoreCase("PDS6")) || (ProductName.equalsIgnoreCase("PDS8")))
				&& (pinIndex[i] == 0 || pinIndex[i] == 2 || pinIndex[i] >= 10 )) {
				throw new IOException(new StringBuffer().append("invalid parameter, requested GPIO is not available on ").append(ProductName).append(" products").toString());
			}
			
			if ((ProductName.equalsIgnoreCase("EHS6") || (ProductName.equalsIgnoreCase("EHS8")) || (ProductName.equalsIgnoreCase("ELS61")) || (ProductName.equalsIgnoreCase("ELS81"))) 
				&& ((pinIndex[i] >= 8 && pinIndex[i] <= 9) || (pinIndex[i] >= 24))) {
				throw new IOException(new StringBuffer().append("invalid parameter, requested GPIO is not available on ").append(ProductName).append(" products").toString());
			}
		
			if ((ProductName.equalsIgnoreCase("PLS62") || (ProductName.equalsIgnoreCase("PLS52"))) 
				&& ((pinIndex[i] >= 8 && pinIndex[i] <= 9) || (pinIndex[i] >= 26))) {
				throw new IOException(new StringBuffer().append("invalid parameter, requested GPIO is not available on ").append(ProductName).append(" products").toString());
			}

		i++;
		}
		
		// The native open happens only after every name has passed validation. A bad entry
		// anywhere aborts the constructor with nothing opened.
		this.port = openInPort(pinIndex, num);

		// The listener list is created after the port opens. If openInPort throws, no instance
		// exists to use it.
		m_listenerList = new InPortListenerList();
	}

	/**
	 * Releases the port for further use. This means the input port is closed
	 * and unavailable for any kind of use.
	 * <p>
	 * If you acquire such a resource, always use this method to release it when
	 * you have finished using it. It is in the calling application's interest to
	 * do so, otherwise the operating system has to do the clean-up work. It
	 * might not do that the way you would expect (to judge by experience).
	 * 
	 * @exception IOException
	 *                if an error occurs during the release of the port
	 */
	public void release() throws IOException {
		// Polling stops before the port closes, so the listen thread is not left blocked on a
		// closed port.
		stopPolling();
		closeInPort(this.port);
		this.port = -1;
	}

	/**
	 * Starts the polling thread only important if listener call release on
	 * registration until no listener is active active
	 * 
	 * @exception IOException
	 *                if an error occurs during the startPolling
	 */
	public void startPolling() throws IOException{
		try {
			// Native polling is started on every call. Only the Java thread is guarded against
			// being started twice.
			startInPortPolling(this.port);
		} catch (Exception e) {
			e.printStackTrace();
			throw(new IOException());
		}
		
		// start thread if not already started
		if (PollingLT==null){
			try {
				// The current value seeds portValue before the thread starts. The first
				// waitListener call then compares against the real state instead of 0.
				portValue = getValue(); // use the actual value as base for comparison in polling thread
				PollingLT = new ListenThread (this);
				PollingLT.start();
				try {
                              // The wait returns only after run() has set m_Started. An
                              // interruption is logged and startup continues anyway.
                              PollingLT.waitForStart();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw(new IOException());
			}
		} 
	}
	
	/**
	 * Stops the polling thread and removes the registered listeners
	 * 
	 * @exception IOException
	 *                if an error occurs during the stopPolling
	 */
	public void stopPolling() throws IOException{
		try {
			stopInPortPolling(this.port);
		} catch (Exception e) {
			e.printStackTrace();
			throw(new IOException());
		}
		if (PollingLT!=null){
			try {
				// Listeners are cleared before the thread is stopped. An event raised during
				// shutdown then reaches no one.
				if (m_listenerList!=null) m_listenerList.clearListener();
				// This is the overridden interrupt. It sets the flag and calls notifyListener to
				// wake the native wait, then join waits for the thread to exit.
				PollingLT.interrupt();
				PollingLT.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
				throw(new IOException());
			}
			PollingLT=null;
		}
	}

	/**
	 * Gets the actual value of the port.
	 * 
	 * @return return value of input pins. Each bit of the return value uses the
	 *         index of the port to identify the value see also the function
	 *         getpins it will return the number of index (also bit in the
	 *         portvalue) an the corresponding pins.
	 * 
	 * @exception IOException
	 *                if an error occurs during the read of the port
	 */
	public int getValue() throws IOException {
		return (getInPortValue(this.port));
	}

	/**
	 * returns the corresponding pins to the index, 1 Pin correspond to 1 Value
	 */
	public Vector getPins() {
		return pinsOfPort;
	}

	/**
	 * Add a listener to the port.
	 * The port is only observed, while there is one registered listener. The invocation
	 * of this method starts the observation thread.
	 * While adding the first listener the observation of port starts.
	 */
	public void addListener(InPortListener listener){
		m_listenerList.addListener(listener);
		// After a put this size is at least 1. startPolling therefore runs on every add, and its
		// null check keeps a single thread.
		if(m_listenerList.getSize() != 0) {
			try {
				startPolling();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Remove the listener from the port.
	 * The port is only observed, while there is one registered listener. The invocation
	 * of this method stops the observation thread.
	 * While removing the last listener the observation of port stops.
	 */
	public void removeListener(InPortListener listener){

		m_listenerList.removeListener(listener);
		// Polling stops only when the last listener is gone. Removing one of several leaves the
		// thread running.
		if(m_listenerList.getSize() == 0) {
			try {
				stopPolling();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Removes all listeners and stops the observation of the port.
	 */
	public void clearListener(){
		m_listenerList.clearListener();
		try {
			stopPolling();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called by the polling thread when a new port value was reported.
	 */
	private void listenerEvent(int value){

		// The new value becomes the baseline for the next waitListener comparison.
		portValue = value;
		
		try {
			m_listenerList.callListeners(portValue);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

	}


	/*
	 * native Thread Handling for Listener --> portValueChanged(int)
	 */

	private class ListenThread extends Thread {
		private final InPort inPort;
		private volatile boolean m_Interrupted;
		private boolean m_Started;

		public ListenThread(InPort port){
			inPort = port;
			m_Interrupted = false;
			m_Started = false;
		}

		public void run(){
			setPriority(Thread.MAX_PRIORITY);
			synchronized(this)
			{
				m_Started = true;
				notifyAll();
			}
			int value=0;
			try {
				while(!m_Interrupted)
				{
					// This blocks in native code until the port value differs from the given
					// baseline, or until notifyListener wakes it.
					value = waitListener(inPort.port, inPort.portValue);
					// The flag is checked again after waking, so a wake-up caused by stopPolling
					// is not delivered as a value change.
					if(m_Interrupted)
					{
						break;
					}
					else
						inPort.listenerEvent(value);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Block until thread is ready
		public synchronized void waitForStart() throws InterruptedException{
			while (!m_Started) {
				wait();
			}
		}

		// For interrupt of native call
		public void interrupt(){
			// set flag
			m_Interrupted = true;
			// Interrupt needs to use this, because native Thread handling...
			try {
				notifyListener(inPort.port);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private native static void notifyListener(int port) throws IOException;
	private native void finalize_2(); 

	private class InPortListenerList {
		private Hashtable m_listenerTable = new Hashtable(11);

		InPortListenerList() {
		}

		public synchronized void addListener(InPortListener listener) {
			// The listener is used as both key and value. Adding the same listener twice keeps one
			// entry.
			m_listenerTable.put(listener, listener);
		}

		public synchronized void removeListener(InPortListener listener) {
			m_listenerTable.remove(listener);
		}

		public synchronized void clearListener() {
			m_listenerTable.clear();
		}

		public synchronized int getSize() {
			return m_listenerTable.size();
		}

		public void callListeners(int value) throws IOException{
			InPortListener []vec = null;
			int num = 0;
			// Listeners are copied under the lock and called outside it. A callback can then add
			// or remove listeners without blocking on this list.
			synchronized(this)
			{
				num = m_listenerTable.size();
				if (num > 0)
				{
					vec = new InPortListener[num];
					int i=0;
					for (java.util.Enumeration e = m_listenerTable.elements(); e.hasMoreElements();) {
						InPortListener any = (InPortListener) e.nextElement();
						vec[i] = any;
						i++;
					}
				}
			}
			for(int i=0; i<num; i++)
				vec[i].portValueChanged(value);
		}
	}

	
	private static native int openInPort(int[] pinIndex, int numIndex) throws IOException;
	
	private static native void closeInPort(int port) throws IOException;

	private static native void startInPortPolling(int port) throws IOException;

	private static native void stopInPortPolling(int port) throws IOException;

	private static native int getInPortValue(int port) throws IOException;
	
	private static native int waitListener(int port, int portValue) throws IOException;
}
