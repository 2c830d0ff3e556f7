package fi.elvelix.a11.system.bluetooth.ble.connected;

/**
 * Interface used to declare event dispatching methods
 */
public interface IBleEventListener 
{
	/**
	 * This method is used for event handling
	 * @param eventType 
	 */
	public void handleEvent(int eventType);
}
