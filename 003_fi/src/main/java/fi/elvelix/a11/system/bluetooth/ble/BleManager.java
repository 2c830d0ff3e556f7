/*
 * Guards an IBleCommandInterface with module-on and scanning flags, so calls needing a running
 * module or active scan fail with BleModuleStateException before reaching hardware. Start and stop
 * serialize on one lock, and handleEvent answers module reset and not-responding events by
 * restarting the module and re-enabling scanning with the last accepted settings. Expected order
 * is initialize, startBleModule, enableBeaconScanning, then readScannedBeacons.
 */
package fi.elvelix.a11.system.bluetooth.ble;

import fi.elvelix.a1.system.event.IEvent;
import fi.elvelix.a11.system.bluetooth.ble.beacon.BleBeaconScanSettings;
import fi.elvelix.a11.system.bluetooth.ble.beacon.BleInvalidDataException;
import fi.elvelix.a11.system.bluetooth.ble.beacon.ScannedBeaconsList;
import fi.elvelix.a11.system.bluetooth.ble.connected.IBleConnectedModeManager;
import fi.elvelix.a11.system.bluetooth.ble.hardware.BleModuleControlException;
import fi.elvelix.a11.system.bluetooth.ble.hardware.BleModuleStateException;
import fi.elvelix.a11.system.bluetooth.ble.hardware.IBleCommandInterface;

import org.apache.commons.logging.Log;

public class BleManager implements IBleManager
{
    private static final String BLE_LOG_PRINT = "[BLE] ";
    /**
     * Static, so start, stop and the module-on check of every BleManager instance serialize
     * against one another.
     */
    private static final Object MODULE_START_LOCK = new Object();

    /**
     * Last settings that enableBeaconScanning applied successfully; null until then, and reused
     * when scanning is restored after a reset.
     */
    private BleBeaconScanSettings m_settings;
    private Log m_log;
    private IBleConnectedModeManager m_connectedMode;
    private IBleCommandInterface m_commandInterface;
    /**
     * Volatile because these flags are also read outside the lock, as in handleEvent and
     * requireBeaconScanningEnabled.
     */
    private volatile boolean m_moduleOn = false;
    private volatile boolean m_beaconScanningEnabled = false;

    public BleManager(IBleCommandInterface commandInterface,
                      Log log,
                      IBleConnectedModeManager connectedMode)
    {
        m_commandInterface = commandInterface;
        m_log = log;
        m_connectedMode = connectedMode;
    }

    public void initialize() throws BleModuleControlException
    {
        m_commandInterface.initialize();
    }

    public void release()
    {
        m_log.debug(BLE_LOG_PRINT + "Releasing BLE manager...");

        m_commandInterface.release();

        m_log.debug(BLE_LOG_PRINT + "BLE manager released");
    }

    public void startBleModule() throws BleModuleControlException
    {
        synchronized (MODULE_START_LOCK)
        {
            m_log.debug(BLE_LOG_PRINT + "Starting BLE module...");

            // Repeated starts are no-ops, and the flag is set only after the hardware start
            // returns, so a start that throws leaves the module marked off and a retry sends the
            // command again.
            if (m_moduleOn)
            {
                m_log.debug(BLE_LOG_PRINT + "BLE module is already running!");
                return;
            }

            m_commandInterface.startBleModule();

            m_log.debug(BLE_LOG_PRINT + "BLE module started!");

            m_moduleOn = true;
        }
    }

    public void stopBleModule() throws BleModuleControlException
    {
        synchronized (MODULE_START_LOCK)
        {
            m_log.debug(BLE_LOG_PRINT + "Stopping BLE module...");

            if (!m_moduleOn)
            {
                m_log.debug(BLE_LOG_PRINT + "BLE module is already stopped!");
                return;
            }

            // Both flags are cleared before the hardware stop, so even if that call throws the
            // manager treats the module as off and scanning as ended.
            m_beaconScanningEnabled = false;
            m_moduleOn = false;

            m_commandInterface.stopBleModule();
            m_log.debug(BLE_LOG_PRINT + "BLE module stopped!");
        }
    }

    public String readBleModuleSwVersion() throws BleModuleControlException, BleModuleStateException
    {
        m_log.debug(BLE_LOG_PRINT + "Reading BLE module SW version...");

        requireModuleOn();
        return m_commandInterface.readBleModuleSwVersion();
    }

    public void enableBeaconScanning(BleBeaconScanSettings settings)
            throws BleModuleControlException, BleModuleStateException
    {
        m_log.debug(BLE_LOG_PRINT + "Enabling beacon scanning...");

        requireModuleOn();

        // Settings are stored and the flag set only after both hardware calls succeed, so a
        // failure keeps the earlier settings.
        m_commandInterface.setBleBeaconScanSettings(settings);
        m_commandInterface.startBeaconScanning();

        m_settings = settings;

        m_beaconScanningEnabled = true;

        m_log.debug(BLE_LOG_PRINT + "Beacon scanning enabled!");
    }

    public void disableBeaconScanning() throws BleModuleControlException, BleModuleStateException
    {
        m_log.debug(BLE_LOG_PRINT + "Disabling beacon scanning...");

        requireModuleOn();
        m_commandInterface.stopBeaconScanning();
        m_beaconScanningEnabled = false;

        m_log.debug(BLE_LOG_PRINT + "Beacon scanning disabled!");
    }

    public ScannedBeaconsList readScannedBeacons() throws BleModuleControlException, BleInvalidDataException, BleModuleStateException
    {
        m_log.debug(BLE_LOG_PRINT + "Reading scanned beacons...");

        requireModuleOn();
        requireBeaconScanningEnabled();
        ScannedBeaconsList scannedBeaconsList = m_commandInterface.readScannedBeacons(true);
        m_log.debug(BLE_LOG_PRINT + "Beacon read ready!");
        return scannedBeaconsList;
    }

    @Override
    public void handleEvent(IEvent event)
    {
        switch (event.getEventType()) {
            case 65: // BLE module reset
                // A reset restores scanning only if it was enabled when the event arrived.
                handleBleModuleReset(m_beaconScanningEnabled);
                break;
            case 66: // BLE module not responding
                handleModuleNotResponding();
                break;
            default:
        }
    }

    private void handleModuleNotResponding()
    {
        // Snapshot taken before resetModule because stopBleModule clears the flag; reading it
        // afterwards would always give false and scanning would never be restored.
        boolean beaconScanningEnabled = m_beaconScanningEnabled;
        resetModule();
        handleBleModuleReset(beaconScanningEnabled);
    }

    /**
     * Stop then start; a failure in either is printed and the next step still runs, so a failed
     * stop does not prevent the start attempt.
     */
    private void resetModule()
    {
        m_log.warn(BLE_LOG_PRINT + "Resetting BLE module!");
        try
        {
            stopBleModule();
        }
        catch (BleModuleControlException e)
        {
            e.printStackTrace();
        }
        try
        {
            startBleModule();
        }
        catch (BleModuleControlException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * When the flag was set, m_settings holds settings from a successful enable; if the module
     * failed to restart, requireModuleOn throws and the error is only printed.
     */
    private void handleBleModuleReset(boolean beaconScanningEnabled)
    {
        if (beaconScanningEnabled)
        {
            try
            {
                enableBeaconScanning(m_settings);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checked under the start lock so it sees the result of any start or stop in progress rather
     * than a half-finished one.
     */
    private void requireModuleOn() throws BleModuleStateException
    {
        synchronized (MODULE_START_LOCK)
        {
            if (!m_moduleOn)
            {
                throw new BleModuleStateException("BLE module is off!");
            }
        }
    }

    private void requireBeaconScanningEnabled() throws BleModuleStateException
    {
        if (!m_beaconScanningEnabled)
        {
            throw new BleModuleStateException("Beacon scanning is not enabled!");
        }
    }

    /**
     * Unlike the reads above, this and the radio calls skip the module-on check and go straight to
     * the command interface.
     */
    public String readBleAddress() throws BleModuleControlException
    {
        return m_commandInterface.readBleAddress();
    }


    public IBleConnectedModeManager getConnectedModeManager()
    {
        return m_connectedMode;
    }

    @Override
    public void radioOff() throws BleModuleControlException
    {
        m_commandInterface.radioOff();
    }

    @Override
    public void radioOn() throws BleModuleControlException
    {
        m_commandInterface.radioOn();
    }
}
