package fi.elvelix.wlan.control;

/**
 * Its class object is used as a lock by the client mode manager.
 */
class n extends Thread {

    /**
     * Empty body; the class object is only used as a monitor.
     */
    public void run() {
    }
}
