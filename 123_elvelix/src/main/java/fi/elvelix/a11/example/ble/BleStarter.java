/*
 * Starts the shared SyswManager, gets its logger and, if the hardware info reports BLE, creates
 * and starts a BeaconScanner. run returns once the scanner thread is started, and scanning goes on
 * there until stop asks the scanner to stop. Any exception during start-up is logged, or printed
 * if no logger was obtained yet.
 */
package fi.elvelix.a11.example.ble;

import fi.elvelix.sysw.SyswManager;
import fi.elvelix.cop2.CopVersion;
import fi.elvelix.a11.example.StoppableTask;
import fi.elvelix.ble.BleException;
import org.apache.commons.logging.Log;

public final class BleStarter implements StoppableTask {

    private BeaconScanner scanner = null;

    private Log logger = null;

    private SyswManager manager = null;

    public void run() {
        try {
            manager = SyswManager.getInstance();
            manager.start(true);
            logger = SyswManager.getLogManager().getLogger();
            startScanner();
        } catch (Exception e) {
            if (logger != null)
                logger.error("Unexpected exception: " + e.getMessage());
            else
                System.out.println("Unexpected exception: " + e.getMessage());
        }
    }

    public void stop() {
        // scanner stays null if BLE was missing or run has not reached startScanner.
        if (scanner != null) {
            scanner.stopScanning();
        }
    }

    /**
     * Start the beacon scanner if BLE HW is present.
     */
    private void startScanner() {
        CopVersion hwInfo = SyswManager.getHwInfo();
        // A null capabilities object counts as no BLE.
        boolean hasBle = hwInfo.capabilities != null ? hwInfo.capabilities.isBleAvailable() : false;
        if (hasBle) {
            // Assigned before startScanning, so stop can reach the scanner even if starting it
            // fails.
            scanner = new BeaconScanner(manager, logger);
            try {
                scanner.startScanning();
            }
            catch (BleException e) {
                e.printStackTrace();
                logger.error("Initializing BLE failed!");
            }
        } else {
            logger.debug("BLE HW not available!");
        }
    }

}
