/*
 * Runs a CountdownTask on a new thread from this MIDlet. startApp creates the thread only while
 * none exists, so a later startApp call does not start a second task. destroyApp interrupts the
 * thread to wake its sleep, then asks the task to stop.
 */
package fi.elvelix.a11.example.basic;

import fi.elvelix.a11.example.StoppableTask;

import javax.microedition.midlet.MIDlet;

public final class SyswExampleImlet extends MIDlet {

    /** COUNTDOWN task related attributes */
    private StoppableTask task = null;
    private Thread taskThread = null;


    protected void pauseApp() {
        // MIDP Lifecycle STUB
    }

    protected void startApp() {

        if (this.taskThread == null) {
            task = new CountdownTask();
            System.out.println("Starting SyswBasicExample");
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
