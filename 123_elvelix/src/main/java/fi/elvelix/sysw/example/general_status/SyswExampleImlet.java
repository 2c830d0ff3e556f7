package fi.elvelix.sysw.example.general_status;

import fi.elvelix.a11.example.StoppableTask;

import javax.microedition.midlet.MIDlet;

/**
 * An example IMlet that runs the general status reading task.
 */
public final class SyswExampleImlet extends MIDlet {
    /**
     * JVM thread used to execute the main task.
     */
    private Thread thread;

    /**
     * Task context.
     */
    private StoppableTask task;

    /*
     * @see javax.microedition.midlet.MIDlet#startApp()
     */
    protected final void startApp() {
        // If the task thread is not set, initialize it
        if (this.thread == null) {
            // Create a main task runnable to be run in a JVM thread
            this.task = new StatusTask();

            // Guarded by the null check so a resumed IMlet does not start a second task thread.
            System.out.println("Starting SyswGeneralStatusExample");
            this.thread = new Thread(this.task);

            // Start the thread execution
            this.thread.start();
        }
    }

    /*
     * @see javax.microedition.midlet.MIDlet#pauseApp()
     */
    protected final void pauseApp() {
    }

    /*
     * @see javax.microedition.midlet.MIDlet#destroyApp(boolean)
     */
    protected final void destroyApp(boolean arg0) {
        // stop() ends the loop; interrupt makes StatusTask leave its sleep early through the
        // exception handler.
        if (this.thread != null) {
            // Interrupt the thread execution
            this.thread.interrupt();
        }
        // Stop the task
        this.task.stop();
    }
}
