/*
 * Contract for driving a BLE module: starting and stopping it, reading its software version and
 * address, enabling, disabling and reading beacon scans, switching the radio, and reaching the
 * connected-mode manager. It extends IEventListener so an implementation can react to module
 * events such as resets.
 */
package fi.elvelix.a11.system.bluetooth.ble;

import fi.elvelix.a1.system.event.IEventListener;
import fi.elvelix.a11.system.bluetooth.ble.beacon.BleBeaconScanSettings;
import fi.elvelix.a11.system.bluetooth.ble.beacon.BleInvalidDataException;
import fi.elvelix.a11.system.bluetooth.ble.beacon.ScannedBeaconsList;
import fi.elvelix.a11.system.bluetooth.ble.connected.IBleConnectedModeManager;
import fi.elvelix.a11.system.bluetooth.ble.hardware.BleModuleControlException;
import fi.elvelix.a11.system.bluetooth.ble.hardware.BleModuleStateException;

public interface IBleManager extends IEventListener
{
    void startBleModule() throws BleModuleControlException;
    void stopBleModule() throws BleModuleControlException;
    /**
     * BleModuleStateException marks a call made while the module or scanning is in the wrong
     * state, while BleModuleControlException comes from the command interface.
     */
    String readBleModuleSwVersion() throws BleModuleControlException, BleModuleStateException;
    void enableBeaconScanning(BleBeaconScanSettings settings) throws BleModuleControlException, BleModuleStateException;
    void disableBeaconScanning() throws BleModuleControlException, BleModuleStateException;
    /**
     * BleInvalidDataException covers scan results that cannot be read as valid beacon data.
     */
    ScannedBeaconsList readScannedBeacons() throws BleModuleControlException, BleInvalidDataException, BleModuleStateException;
    String readBleAddress() throws BleModuleControlException;
    IBleConnectedModeManager getConnectedModeManager();
    void radioOff() throws BleModuleControlException;
    void radioOn() throws BleModuleControlException;
}
