package fi.elvelix.sysw.example.event_listener;

import fi.elvelix.a11.example.StoppableTask;

import javax.microedition.midlet.MIDlet;

/**
 * An example IMlet that runs the USART event listener task.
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
            this.task = new EventListenerTask();

            // The task object exists before the thread so destroyApp can always call stop() once a
            // thread has been made.
            System.out.println("Starting SyswEventListenerExample");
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
        // Interrupt wakes the sleep and ends the loop; stop() clears the running flag as well.
        if (this.thread != null) {
            // Interrupt the thread execution
            this.thread.interrupt();
        }
        // Stop the running task
        this.task.stop();
    }
}
