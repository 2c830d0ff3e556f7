package fi.elvelix.sysw.example.event_listener;

import fi.elvelix.a11.example.StoppableTask;
import fi.elvelix.sysw.SyswManager;
import fi.elvelix.cop.Channel;
import org.apache.commons.logging.Log;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

/**
 * Main task execution class. SYSW device initialization, port and stream initialization are done here. Event
 * listener is added to channel and the main loop is run. See {@link StoppableTask}.
 */
public final class EventListenerTask implements StoppableTask {
    /**
     * An event listener for USART inputs.
     */
    private UsartEventListener listener;

    /**
     * Listener Channel used for all communication with the SYSW device.
     */
    private Channel controller;

    /**
     * A class for accessing and controlling the SYSW.
     */
    private SyswManager device;

    /**
     * Log stream for {@link EventListenerTask}.
     */
    private Log logger;

    /**
     * A flag for the stop condition for the {@link #run()} method.
     */
    private volatile boolean running;

    /**
     * Constructor.
     */
    public EventListenerTask() {
        running = false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Runnable#run()
     */
    public final void run() {
        // Until the logger is obtained, errors can only go to standard output, which the catch
        // blocks below handle.
        try {
            this.device = SyswManager.getInstance();

            // Start the SYSW device
            device.start(true);

            // Get the log stream, and raw SYSW device channel
            this.logger = SyswManager.getLogManager().getLogger();
            this.controller = device.getChannel();

            // Create the event listener for receiving USART input data notification messages from SYSW
            this.listener = new UsartEventListener(this.logger);
            // Open COM ports
            this.listener.ports.port2 = SerialPorts.openPort(2, "rs232", 115200);
            // Each port gets its own connection; COM2-COM5 line up with USART indexes 0-3 in
            // UsartEventListener.
            this.listener.ports.port3 = SerialPorts.openPort(3, "rs232", 115200);
            this.listener.ports.port4 = SerialPorts.openPort(4, "rs232", 115200);
            this.listener.ports.port5 = SerialPorts.openPort(5, "rs232", 115200);

            // Input streams must be set before the listener is registered, since onEvent reads
            // them without a null check.
            this.listener.ports.input2 =  ((InputConnection) this.listener.ports.port2).openDataInputStream();
            this.listener.ports.input3 =  ((InputConnection) this.listener.ports.port3).openDataInputStream();
            this.listener.ports.input4 =  ((InputConnection) this.listener.ports.port4).openDataInputStream();
            this.listener.ports.input5 =  ((InputConnection) this.listener.ports.port5).openDataInputStream();

            // Open the output stream before register the listener
            ((OutputConnection) this.listener.ports.port2).openDataOutputStream();
            ((OutputConnection) this.listener.ports.port3).openDataOutputStream();
            ((OutputConnection) this.listener.ports.port4).openDataOutputStream();
            ((OutputConnection) this.listener.ports.port5).openDataOutputStream();

            // Add the event listener to the channel
            this.controller.addListener("exampleUsartListener", this.listener);

            // Enable event publishing
            this.controller.setSuspended(false);

            // Set only after setup succeeds; if stop() ran earlier this overwrites it and the loop
            // still starts.
            this.running = true;

            // Log periodically until stop() is called.
            while (this.running) {
                try {
                    // The loop only logs; all port data is handled on the channel's event
                    // callbacks.
                    this.logger.info("Main loop running");
                    // Sleep 5 seconds
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    // Restore the interrupted status of the current thread and leave the loop
                    Thread.currentThread().interrupt();
                    this.running = false;
                }
            }
        } catch (IOException e) {
            // Reached only after the logger exists, because IOException can come only from opening
            // ports or streams.
            logger.error(new StringBuffer("Unexpected IOException: ").append(e.getMessage()).toString());
        } catch (Exception e) {
            if (this.logger != null) {
                this.logger.error(new StringBuffer("Unexpected exception: ").append(e.getMessage()).toString());
            } else {
                System.out.println(new StringBuffer("Unexpected exception: ").append(e.getMessage()).toString());
            }
            // Non-IO failures may come before the logger is set, so output falls back to standard
            // output.
            e.printStackTrace();
        } finally {
            // Stopped or failed: remove the listener and close the streams and ports opened so far.
            if (this.controller != null) {
                this.controller.removeListener("exampleUsartListener");
            }
            if (this.listener != null) {
                SerialPorts ports = this.listener.ports;
                InputStream[] inputs = { ports.input2, ports.input3, ports.input4, ports.input5 };
                Connection[] opened = { ports.port2, ports.port3, ports.port4, ports.port5 };
                for (int i = 0; i < opened.length; i++) {
                    try {
                        if (inputs[i] != null) inputs[i].close();
                        if (opened[i] != null) opened[i].close();
                    } catch (IOException e) {
                        this.logger.error(new StringBuffer("Closing COM").append(i + 2).append(" failed: ")
                            .append(e.getMessage()).toString());
                    }
                }
            }
        }
    }

    /*
     * @see fi.elvelix.a11.example.StoppableTask#stop()
     */
    public final void stop() {
        // Takes effect at the next loop check, at most one 5 second sleep later unless the thread
        // is interrupted.
        this.running = false;
    }
}
