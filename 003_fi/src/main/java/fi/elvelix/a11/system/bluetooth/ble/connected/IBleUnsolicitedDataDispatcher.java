/*
 * Declares how listeners, each keyed by an owner object, register for, receive and are removed
 * from unsolicited string data.
 */
package fi.elvelix.a11.system.bluetooth.ble.connected;

/**
 * Interface used for unsolicited data distribution/forwarding
 */
public interface IBleUnsolicitedDataDispatcher 
{
	public void addDataListener(Object instance, IBleUnsolicitedDataListener dataSink);
	
	public void dispatchData(String data);
	
	public void removeDataListener(Object instance);
	
	public void removeAllDataListeners();
}
