package com.sun.impngemulator.mmio;

/**
 * Listener to get events of changed values in MMIO devices.
 * 
 *
 */
public interface ValueChangedListener {
	
	/**
	 * Receives notification that id and name of memory that has changed.
	 * 
	 * @param deviceId id of memory's device
	 * @param memoryName name of memory which has changed
	 */
	void valueChanged(int deviceId, String memoryName);

}
