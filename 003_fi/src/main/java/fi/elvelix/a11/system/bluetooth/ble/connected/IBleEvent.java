package fi.elvelix.a11.system.bluetooth.ble.connected;

/**
 * Interface used to define different BLE connected mode events that can be signaled
 */
public interface IBleEvent	
{
	/* Connection error event indication (Error obtaining connection / Encryption not negotiated) */
	public static final int BLE_EVENT_TYPE_CONNECTION_ERROR = 0;
	/* Connection established event indication  */
	public static final int BLE_EVENT_TYPE_CONNECTED = 1;
	/* Connection disconnected event indication */
	public static final int BLE_EVENT_TYPE_DISCONNECTED = 2;
	/* Incoming data event indication (data received) */
	public static final int BLE_EVENT_TYPE_DATA_INCOMING = 3;
	/* Data transmitted event indication */
	public static final int BLE_EVENT_TYPE_DATA_SENT_CONFIRMATION = 4;
	/* All data sent event indication (all buffers are empty) */
	public static final int BLE_EVENT_TYPE_ALL_DATA_SENT_CONFIRMATION = 5;
}
