/*
 * Runs a BleStarter on a new thread from this MIDlet. The thread is created only while none
 * exists, so a repeated startApp does not start another. destroyApp interrupts that thread and
 * then asks the task to stop its beacon scanner.
 */
package fi.elvelix.a11.example.ble;

import fi.elvelix.a11.example.StoppableTask;

import javax.microedition.midlet.MIDlet;

public final class SyswExampleImlet extends MIDlet {

    /** BLE task related attributes */
    private StoppableTask task = null;
    private Thread taskThread = null;

    protected void pauseApp() {
        // MIDP Lifecycle STUB
    }

    protected void startApp() {

        if (this.taskThread == null) {
            task = new BleStarter();
            System.out.println("Starting SyswBleExample");
            taskThread = new Thread(task);
            taskThread.start();
        }
    }

    protected void destroyApp(boolean cond) {

        if (this.taskThread != null) {
            this.taskThread.interrupt();
        }
        this.task.stop();
    }
}
