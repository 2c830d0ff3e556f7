package fi.elvelix.sysw.example.general_status;

import fi.elvelix.sysw.SyswManager;
import fi.elvelix.cop.Channel;
import fi.elvelix.a1.system.cop.commands.ICopGeneralStatus;

import java.io.IOException;

/**
 * Reads the {@link ICopGeneralStatus} from the SYSW channel.
 */
public final class StatusReader {
    /**
     * SYSW device reference.
     */
    SyswManager device;

    /**
     * Channel the {@link ICopGeneralStatus} is read from.
     */
    Channel controller;

    /**
     * The status last read by {@link #getStatus()}.
     */
    private ICopGeneralStatus status;

    /**
     * An object used for thread synchronization.
     */
    private final Object lock;

    /**
     * Constructor.
     * 
     * @param device
     *            SYSW device reference
     */
    public StatusReader(SyswManager device) {
        this.device = device;
        // A private lock keeps outside code from blocking status reads by synchronizing on this
        // reader.
        this.lock = new Object();
    }

    /**
     * Reads the general status from the SYSW.
     * 
     * @return general status object
     */
    public final ICopGeneralStatus getStatus() throws IOException {
        synchronized (this.lock) {
            // Read current status from the SYSW unit
            this.status = this.controller.poll();
        }
        // Read outside the lock, so a concurrent call may return the status stored by the other
        // thread.
        return this.status;
    }

}
