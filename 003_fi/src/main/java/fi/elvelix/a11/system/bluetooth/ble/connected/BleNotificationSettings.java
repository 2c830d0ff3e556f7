package fi.elvelix.a11.system.bluetooth.ble.connected;

/**
 * Class used to set notification settings
 */
public class BleNotificationSettings 
{
	/**
	 * One bit per event, matching the IBleEvent order: event n maps to bit 1 << n.
	 */
	private static final int CONNECTION_ERROR = (1 << 0);
	private static final int CONNECTED = (1 << 1);
	private static final int DISCONNECTED = (1 << 2);
	private static final int DATA_INCOMING = (1 << 3);
	private static final int DATA_SENT = (1 << 4);
	private static final int ALL_DATA_SENT = (1 << 5);
	
	/* Status variable, contains current notification settings */
	private int settings = 0;

	/**
	 * Constructor
	 */
	public BleNotificationSettings()
	{
		
	}
	
	/**
	 * Enable notification of connection error event
	 */
	public void enableConnectionError()
	{
		settings |= CONNECTION_ERROR;
	}
	
	/**
	 * Enable notification of connected event 
	 */
	public void enableConnected()
	{
		settings |= CONNECTED;
	}
	
	/**
	 * Enable notification of disconnected event
	 */
	public void enableDisconnected()
	{
		settings |= DISCONNECTED;
	}
	
	/**
	 * Enable notification of incoming data event
	 */
	public void enableDataIncoming()
	{
		settings |= DATA_INCOMING;
	}
	
	/**
	 * Enable notification of data sent event (one packet)
	 */
	public void enableDataSent()
	{
		settings |= DATA_SENT;
	}
	
	/**
	 * Enable notification of all data sent event (all buffers empty)
	 */
	public void enableAllDataSent()
	{
		settings |= ALL_DATA_SENT;
	}
	
	/**
	 * Get settings in num string format
	 */
	public String getSettings()
	{
		// Decimal form of the mask, e.g. connected plus disconnected gives 2 + 4 = "6".
		return Integer.toString(settings);
	}
	
	public String toString()
	{
		return getSettings();
	}
}
