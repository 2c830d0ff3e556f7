package fi.elvelix.a11.system.bluetooth.ble.connected;

/**
 * Interface used to declare methods for event distribution/forwarding
 */
public interface IBleEventDispatcher 
{
	/**
	 * The instance key is what removeEventListener later uses to find the listener.
	 */
	public void addEventListener(Object instance, IBleEventListener dataSink);

	public void dispatchEvent(int eventType);
	
	public void removeEventListener(Object instance);
	
	public void removeAllEventListeners();
}
