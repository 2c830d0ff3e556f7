package fi.elvelix.sysw.example.general_status;

import fi.elvelix.a11.example.StoppableTask;
import fi.elvelix.sysw.SyswManager;
import fi.elvelix.a1.system.cop.commands.ICopPosStatus;
import org.apache.commons.logging.Log;

/**
 * Main task execution class.
 */
public final class StatusTask implements StoppableTask {
    /**
     * A class for accessing and controlling the SYSW.
     */
    private SyswManager device;

    /**
     * Log stream for {@link StatusTask}.
     */
    private Log logger;

    /**
     * A flag for the stop condition for the {@link #run()} method.
     */
    private volatile boolean running;

    /**
     * An object for reading values from the general status.
     */
    private StatusReader statusReader;

    /**
     * The interval in milliseconds how often the general status will be read.
     */
    private long interval = 5000;

    /**
     * Constructor.
     */
    public StatusTask() {
        this.running = false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Runnable#run()
     */
    public final void run() {
        try {
            this.device = SyswManager.getInstance();

            // Start the SYSW device
            this.device.start(true);

            // Get the log stream
            this.logger = SyswManager.getLogManager().getLogger();

            // Create a status reader
            this.statusReader = new StatusReader(this.device);

            // Start the device if it is not initialized yet
            if (!SyswManager.isInitialized()) {
                // The device was already started above, so this second start runs only when
                // initialization has not completed.
                this.statusReader.device.start(true);
            }
            // Get SYSW default channel
            this.statusReader.controller = SyswManager.getChannel();
            // The controller must be assigned before the first getStatus call, which dereferences
            // it.
            this.running = true;
            // Main loop, this loop is run until stop is called.
            while (this.running) {
                // A null status or position ends the task through the exception handler below.
                ICopPosStatus status = this.statusReader.getStatus();
                // Show positioning data in log
                double latitude = status.getPosition().getLatitude();
                double longitude = status.getPosition().getLongitude();
                this.logger.info(new StringBuffer("Position coordinates from general status: ").append(latitude).append(",")
                    .append(longitude).toString());
                // Wait for the interval before reading again.
                Thread.sleep(this.interval);
            }
        } catch (Exception e) {
            // An interrupt from destroyApp arrives here as an exception and ends the task as well
            // as stop() would.
            if (this.logger != null) {
                this.logger.error(new StringBuffer("Unexpected exception: ").append(e.getMessage()).toString());
            } else {
                System.out.println(new StringBuffer("Unexpected exception: ").append(e.getMessage()).toString());
            }
        }
    }

    /*
     * @see fi.elvelix.a11.example.StoppableTask#stop()
     */
    public final void stop() {
        this.running = false;
    }

}
