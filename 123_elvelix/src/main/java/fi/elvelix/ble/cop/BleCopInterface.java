/*
 * Command-level API for the BLE module: initialize and startModule bring the link up, then scan
 * settings, scanning, beacon reads, version, advertising, notification config and data sending,
 * with onCommandResponse as the callback that delivers each module reply.
 */
package fi.elvelix.ble.cop;

import fi.elvelix.ble.data.BleStateException;
import fi.elvelix.ble.data.RecordList;
import fi.elvelix.ble.data.ScanFilter;

public interface BleCopInterface {

	void onCommandResponse(String resp);

	void initialize() throws BleCopException;

	void release();

	void startModule() throws BleCopException;

	void stopModule() throws BleCopException;

	void applyScanSettings(ScanFilter scanFilter) throws BleCopException;

	void startScanning() throws BleCopException;

	RecordList readScannedBeacons(boolean flag) throws BleStateException,
			BleCopException;

	String getSwVersion() throws BleCopException;

	void startAdvertising() throws BleCopException;

	void sendData(String data) throws BleCopException;

	void setNotification(String config) throws BleCopException;
}
