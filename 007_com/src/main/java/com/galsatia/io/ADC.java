package com.galsatia.io;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class allows access to ADC channels.
 */
public class ADC {
	
	private int interval = 0; // interval for waitValues
	private int channel = -1; // internal channel id
	/**
	 * Shared with the listener thread, which passes it to nativeWaitValues for filling; its length
	 * of 20 caps how many values one wait can deliver.
	 */
	private int[] values = new int[20]; // stores ADC values returned by waitValues
	private ListenThread ADCLT = null; // Listener Thread
	/**
	 * Keys and values are the same listener, so adding one listener twice keeps a single entry and
	 * it is notified once per batch.
	 */
	private Hashtable m_listenerTable = new Hashtable(4); // listener table

	/**
	 * Constructors are not allowed to the user.
	 */	
	private ADC() {
	}

	/**
	 * Constructor to create an interface to access ADC channels.
	 * 
	 * @param channel
	 *            ADC channel input to open. Channels available and physical
	 *            pins depend on the product & module (hardware!) in use.
	 * @param interval
	 *            Sampling interval handed to the native layer when the
	 *            channel is opened.
	 * @throws IOException
	 *             If the channel cannot be opened.
	 */
	public ADC(int channel, int interval) throws IOException {
		this.channel = channel;
		this.interval = interval;
		// Fields are set before the native open so that getChannel and getInterval report the
		// requested values even if the open throws.
		nativeOpen(this.channel, this.interval);
	}

	/**
	 * Reads the current channel input value. The method will return the raw ADC
	 * value.
	 * 
	 * @return The ADC value. The meaning of the value is to be interpreted by
	 *         the programmer.
	 * @throws IOException
	 *             If the value cannot be read.
	 */
	public int getValue() throws IOException {
		return nativeGetValue(channel);
	}

	/**
	 * Returns the interval as defined in the constructor.
	 * 
	 * @return Interval value defined in the constructor
	 */
	public int getInterval() {
		return interval;
	}

	/**
	 * Returns the channel number as defined in the constructor.
	 * 
	 * @return Channel number defined in the constructor
	 */
	public int getChannel() {
		return channel;
	}

	/**
	 * Adds a listener to the internal listener table.<br>
	 * Events are delivered as soon as a new ADC value is determined.
	 * <p>
	 * The listener thread is started with the first registration and is not
	 * released until the corresponding <strong>release()</strong> call.
	 * 
	 * @param listener
	 *            The listener to add.
	 */
	public void addListener(ADCListener listener) {

		synchronized (m_listenerTable) {
			m_listenerTable.put(listener, listener);
		}

		// Start Listener Thread 
		if (ADCLT == null) {
			ADCLT = new ListenThread(this);
			ADCLT.start();
		}
	}

	/**
	 * Removes a listener from the internal listener table.
	 * 
	 * @param listener
	 *            The listener to remove.
	 */
	public void removeListener(ADCListener listener) {
		synchronized (m_listenerTable) {
			m_listenerTable.remove(listener);
		}
	}

	/** Clears all registered listeners */
	public void clearListener() {
		synchronized (m_listenerTable) {
			m_listenerTable.clear();
		}
	}

	/**
	 * Closes the channel, clears all listeners and stops the listener thread.
	 * 
	 * @throws IOException
	 *             If the channel cannot be closed.
	 */
	public void release() throws IOException {
		// The channel is closed before the thread is stopped; the thread keeps reading
		// this.channel until release sets it to -1 at the end.
		nativeClose(this.channel);

		clearListener();

		try {
			if (ADCLT != null) {
				// This is ListenThread.interrupt, not the Thread method: it sets the stop flag and
				// cancels the pending native wait so that join can return.
				ADCLT.interrupt();
				ADCLT.join();
			}
		} catch (InterruptedException e) {
			System.out.println(e);
		}

		// -1 matches the initial value; after release, getValue and the listener code pass -1 to
		// the native layer.
		channel = -1;
	}

	/**
	 * Opens an ADC channel
	 * 
	 * @param channel
	 *            ADC channel input to open. Channels depend on the product.
	 * @param interval
	 *            sampling interval
	 * @throws IOException
	 */
	private static native void nativeOpen(int channel, int interval)
			throws IOException;

	/** Closes an ADC channel */
	private static native void nativeClose(int channel) throws IOException;

	/** Reads the current value of an ADC channel */
	private static native int nativeGetValue(int channel) throws IOException;

	/**
	 * Blocks until new values are available and stores them in the buffer.
	 * 
	 * @return number of values stored
	 */
	private static native int nativeWaitValues(int channel, int[] posBuffer);

	/** Cancels a pending nativeWaitValues call */
	private static native void nativeCancelWaitValues(int channel);

	/**
	 * Native method.
	 */	
	private native void finalize_2();

	/**
	 * Thread delivering new ADC values to the registered listeners
	 */
	private static class ListenThread extends Thread {

		private volatile boolean m_Interrupted;
		private final ADC adc;

		private void callListeners(int valueCount, int[] ADCVALUE) {

			ADCListener[] ADClistener = null;

			int i;

			// Listeners get their own copy holding only valueCount entries, because the shared
			// buffer is overwritten by the next wait.
			int[] values = new int[valueCount];

			for (i = 0; i < valueCount; i++) {
				values[i] = ADCVALUE[i];
			}

			int tableSize;
			// Listeners are copied under the lock and called outside it, so a listener may add or
			// remove listeners without blocking or disturbing the enumeration.
			synchronized (adc.m_listenerTable) {
				tableSize = adc.m_listenerTable.size();
				if (tableSize > 0) {
					i = 0;
					ADClistener = new ADCListener[tableSize];

					Enumeration list = adc.m_listenerTable.elements();

					while (list.hasMoreElements()) {
						ADClistener[i] = (ADCListener) list.nextElement();
						i++;
					}
				}
			}

			// When the table was empty, tableSize is 0 and the null array is never touched.
			for (i = 0; i < tableSize; i++) {
				ADClistener[i].adcValues(values);
			}

		}

		public ListenThread(ADC adc) {
			this.adc = adc;
			m_Interrupted = false;
		}

		public void run() {
			// Runs at the highest priority so that values are handed on quickly after the native
			// wait returns.
			setPriority(Thread.MAX_PRIORITY);
			while (!m_Interrupted) {
				int valueCount = ADC.nativeWaitValues(adc.channel, adc.values);
				// A count of 0 or less, for example after a cancel, delivers nothing; the loop
				// then re-checks the stop flag.
				if (valueCount > 0) {
					callListeners(valueCount, adc.values);
				}
			}
		}

		public void interrupt() {
			m_Interrupted = true;
			// The flag is set before cancelling so that run sees it as soon as the wait returns
			// and does not block again.
			ADC.nativeCancelWaitValues(adc.channel);
		}
	}

}
