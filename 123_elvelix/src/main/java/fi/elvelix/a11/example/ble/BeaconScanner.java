/*
 * Polls the BLE service for beacon records on its own thread and prints each one. startScanning
 * must come first: it gets and starts the BLE service from the manager and enables scanning with
 * all three filters null. It then sets the scanning flag and only after that starts the thread, so
 * run finds both the controller and the flag ready. run reads the beacons every five seconds until
 * stopScanning clears the flag.
 */
package fi.elvelix.a11.example.ble;

import fi.elvelix.sysw.SyswManager;
import fi.bluepoint.utils.HexUtils;
import fi.elvelix.ble.data.BeaconRecord;
import fi.elvelix.ble.data.RecordList;
import fi.elvelix.ble.data.ScanFilter;
import fi.elvelix.ble.BleService;
import fi.elvelix.ble.cop.BleCopException;
import fi.elvelix.ble.cop.BleCopFault;
import org.apache.commons.logging.Log;

/**
 * Simple BLE scanner that reads advertisements to detect BLE beacons.
 *
 */
public final class BeaconScanner extends Thread {

    private SyswManager manager;
    private BleService controller;
    private Log logger;
    /**
     * Volatile, so the run loop sees stopScanning from another thread.
     */
    private volatile boolean scanning;
    private RecordList scanResult;
    /**
     * Static, so every BeaconScanner instance shares this one lock.
     */
    private static final Object scanLock = new Object();


    public BeaconScanner(SyswManager manager, Log log) {
        this.manager = manager;
        this.logger = log;
        // Gives the field a value before the first read.
        scanResult = new RecordList();
    }

    /**
     * Start the BLE controller and enable the beacon scanner.
     *
     * @throws BleCopException
     * @throws BleCopFault
     */
    public void startScanning() throws BleCopException, BleCopFault {
        controller = manager.getBleManager();
        controller.start();
        logger.info("BLE SW version: " + controller.getVersion());

        // Scan everything
        ScanFilter filter = new ScanFilter();
        filter.nameFilter = null;
        filter.addressFilter = null;
        filter.manufacturerFilter = null;
        controller.enableScanning(filter);

        // Set before start() so the new thread's first loop check sees true.
        scanning = true;
        start();
    }

    public void run() {

        while (scanning) {
            try {
                synchronized(scanLock) {
                  scanResult = controller.readBeacons();
                }
                // run is the only method that assigns scanResult after construction, so the list
                // is read here outside the lock.
                System.out.println("Beacons found: " + scanResult.records.size());
                for (int i = 0; i < scanResult.records.size(); i++) {
                    BeaconRecord br = (BeaconRecord)scanResult.records.elementAt(i);
                    System.out.println("Beacon-" + i);
                    System.out.println("  Name:     " + br.uuid);
                    System.out.println("  Comp. ID: " + br.namespace);
                    System.out.println("  Address:  " + br.instanceId);
                    System.out.println("  RSSI:     " + br.rawAddress);
                    System.out.println("  Adv data: " + HexUtils.convert(br.payload));
                }
            } catch (Exception e) {
                // A failed read is printed and does not end the loop; the next read comes after
                // the usual pause.
                System.out.println("Beacon scan failed!");
                e.printStackTrace();
            }
            try {
                // An interrupt only prints its stack trace, so only the scanning flag ends the
                // loop.
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stop scanning for beacons.
     */
    public void stopScanning() {
        scanning = false;
    }

}
