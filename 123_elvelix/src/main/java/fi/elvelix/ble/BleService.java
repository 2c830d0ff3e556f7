package fi.elvelix.ble;

import fi.elvelix.dispatch.Listener;
import fi.elvelix.ble.data.BleStateException;
import fi.elvelix.ble.data.RecordList;
import fi.elvelix.ble.data.ScanFilter;
import fi.elvelix.ble.cop.BleCopException;
import fi.elvelix.ble.cop.BleCopFault;
import fi.elvelix.ble.listener.BleEventRelay;

/** BLE service interface */ 
public interface BleService extends Listener {
	
	/** Start BLE manager */
	public void start() throws BleCopException;
	
	/** Stop BLE manager  */
	public void stop() throws BleCopException;
	
	/** Read module version string
	 * @return Version string
	 */
	public String getVersion() throws BleCopException, BleCopFault;
	
	/** Enable beacon scanning
	 * @param filter Filter parameter to apply
	 */
	public void enableScanning(ScanFilter filter) throws BleCopException, BleCopFault;
	
	/** Read scanned BLE beacons */
	public RecordList readBeacons() throws BleStateException, BleCopException, BleCopFault;
	
	/** Get event relay instance */
	public BleEventRelay getEventRelay();
	
}
