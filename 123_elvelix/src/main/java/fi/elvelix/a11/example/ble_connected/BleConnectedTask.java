/*
 * Brings up the BLE service and advertises; once a peer connects, it sends a numbered test message
 * every second until stopped. run sets up in order: it starts the manager and unsuspends the
 * channel, then starts BLE and waits two seconds. It then registers this object as the string and
 * int listener on the "main" channel and sets the event flags. onInt tracks the connection state
 * from event codes and restarts advertising after a disconnect. stop clears the volatile running
 * flag, and run then leaves its loop and stops the controller.
 */
package fi.elvelix.a11.example.ble_connected;

import fi.elvelix.sysw.SyswManager;
import fi.elvelix.ble.listener.BleEventRelay;
import fi.elvelix.ble.listener.IntHolder;
import fi.elvelix.ble.listener.IntListener;
import fi.elvelix.ble.listener.StringListener;
import fi.elvelix.ble.cop.BleCopException;
import fi.elvelix.ble.BleService;
import fi.elvelix.a11.example.StoppableTask;
import org.apache.commons.logging.Log;

/**
 * Task that advertises over BLE and sends test data to a connected peer.
 *
 */
public final class BleConnectedTask implements IntListener, StringListener, StoppableTask {

    private Log logger = null;
    private volatile boolean running = false;
    private volatile boolean connected = false;
    private BleService controller = null;
    private BleEventRelay connection = null;
    private int testCounter = 0;

    public void run() {
        try {
            SyswManager manager = SyswManager.getInstance();
            manager.start(true);

            // Lets the channel deliver its events before BLE is brought up.
            SyswManager.getChannel().setSuspended(false);

            logger = SyswManager.getLogManager().getLogger();
            controller = manager.getBleManager();

            controller.start();
            Thread.sleep(2000);

            String version = controller.getVersion();
            logger.info("BLE version: " + version);

            connection = controller.getEventRelay();
            // Set listeners to listen "main" channel related things
            connection.setStringListener("main", this);
            connection.setIntListener("main", this);

            // Set desired listener flags
            IntHolder listenerFlags = new IntHolder();
            // The six OR steps set bits 0 through 5, giving 0x3F (63) if the holder starts at
            // zero.
            listenerFlags.value |= 0x20;
            listenerFlags.value |= 2;
            listenerFlags.value |= 1;
            listenerFlags.value |= 8;
            listenerFlags.value |= 0x10;
            listenerFlags.value |= 4;
            connection.setListenerFlags(listenerFlags);

            logger.debug("Init done");

            // Set only after every init step succeeds; a failure returns before this, so the send
            // loop never runs.
            running = true;
        } catch (Exception e) {
            // A failed init stops the controller, if it was obtained, and ends the task.
            System.out.println("Init failed: " + e.getMessage());
            if (controller != null) {
                try {
                    controller.stop();
                }
                catch (BleCopException ce) {
                    System.out.println("Stop failed: " + ce.getMessage());
                }
            }
            return;
        }

        logger.debug("Start advertising");
        try {
            connection.startAdvertising();
        }
        catch (BleCopException e) {
            // If advertising cannot start, running is cleared so the loop is skipped and the
            // controller is stopped.
            logger.fatal(e.getMessage());
            running = false;
        }

        while (running) {
            try {
                // connected is written by onInt; being volatile, that write is visible to this
                // loop.
                if (connected) {
                    try {
                        connection.send("Test data " + testCounter++);
                        // Keeps the counter in 0..9: after sending "Test data 9" it becomes 10,
                        // then 10 % 10 = 0.
                        testCounter = testCounter % 10;
                    } catch (BleCopException e) {
                        logger.error(e.getMessage());
                    }
                }
                // The pause runs whether connected or not, so at most one message is sent per
                // second.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; only the running flag ends the loop.
                Thread.currentThread().interrupt();
            }
        }

        try {
            // Reached once running is false, whether from stop or a failed advertising start.
            controller.stop();
        }
        catch (BleCopException e) {
            logger.error(e.getMessage());
        }
    }

    /**
     * Request the task to stop
     */
    public void stop() {
        running = false;
    }

    public void onString(String p0) {
        logger.info("BLE data: " + p0);
    }

    /**
     * Only code 1 sets connected. Codes 0 and 2 clear it, and only code 2 restarts advertising so
     * a new peer can connect.
     */
    public void onInt(int p0) {
        switch(p0) {
        case 1:
            logger.debug("BLE event: CONNECTED");
            this.connected = true;
            break;
        case 3:
            logger.debug("BLE event: DATA INCOMING");
            break;
        case 4:
            logger.debug("BLE event: DATA SENT");
            break;
        case 2:
            logger.debug("BLE event: DISCONNECTED");
            this.connected = false;
            try {
                connection.startAdvertising();
            }
            catch (BleCopException e) {
                logger.error(e.getMessage());
            }
            break;
        case 0:
            logger.debug("BLE event: CONNECTION ERROR");
            this.connected = false;
            break;
        case 5:
            logger.debug("BLE event: ALL DATA SENT");
            break;
        default:
            // Unlisted codes are only logged and leave the connected state unchanged.
            logger.warn("Unkown BLE event: " + p0);
        }
    }

}
