package com.sun.jme.toolkit.util.asyncstopper;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * This class stops some asynchronous processes and
 * blocks caller method until they all have stooped.
 * <p/>
 * Clients that are registered will be asked to stop.
 * Async stopper will wait for all clients to report themselvels
 * stopped. If the stop timeout passes and clients haven't stopped in that time,
 * all of them will recieve method indicating that they are stopping to late.
 */
public final class AsyncStopper {

    private static final Logger LOGGER =
            Logger.getLogger(AsyncStopper.class);

    private final Set<AsyncStopperClient> clients = new HashSet<AsyncStopperClient>();
    private long stopTimeout;
    
    /**
     * Sets stop timout. After that time time-outed clients
     * will be notified about that.
     * @param stopTimeout
     */
    public void setStopTimeout(long stopTimeout) {
        this.stopTimeout = stopTimeout;
    }

    /**
     * Register new client.
     * @param client
     */
    public void registerClient(AsyncStopperClient client) {
        synchronized (clients) {
            clients.add(client);
        }
    }

    /**
     * Method called by client to notify that it stopped.
     * @param client
     */
    public void clientStopped(AsyncStopperClient client) {
        synchronized (clients) {
            clients.remove(client);
            // Wakes stopClients so it can recheck whether the set is empty before the deadline.
            clients.notifyAll();
        }
    }

    /**
     * This method is used by AsyncStopperRunner
     */
    public void stopClients() {
        LOGGER.debug("Stopping initialized...");
        AsyncStopperClient[] currentClients;
        synchronized (clients) {
            //take a snapshot of the registered clients under the lock
            currentClients = getCurrentClients();
        }
        // Clients are asked outside the lock so a client calling clientStopped from startStopping
        // does not contend with this thread holding it.
        for (AsyncStopperClient client : currentClients) {
            client.startStopping();
        }
        LOGGER.debug("All clients asked to start stopping...");
        //wait here clients to stop
        synchronized (clients) {
            final long start = System.currentTimeMillis();
            // Deadline is fixed once, so spurious wakeups or notifications for other clients never
            // extend the total wait; with the default timeout of 0 the loop is skipped and every
            // remaining client gets stopTimeout.
            final long end = start + stopTimeout;
            long now = start;
            while (!clients.isEmpty() && now < end) {
                try {
                    //OK this wait migth bring different number of clients
                    //which currentClients, but thats more a better solution
                    //than keep old currentClients and wait 100 years for
                    //clients that long gone.
                    clients.wait(end - now);
                } catch (InterruptedException e) {
                    //ignored, keep waiting until the timeout passes
                }
                // Re-read the clock after every wake so the next wait covers only the time left,
                // e.g. timeout 1000, woke at 400, waits 600 more.
                now = System.currentTimeMillis();
            }
            // Re-snapshot under the lock so only clients still registered after the wait are told
            // they timed out.
            currentClients = getCurrentClients();
        }

        if (0 < currentClients.length) {
            LOGGER.debug("Stopping timeouted: " + currentClients.length
                    + " clients" + " failed to stop in time!");
            // we have clients that did not stop, try to finish them
            for (AsyncStopperClient client : currentClients) {
                client.stopTimeout();
            }
        }

        LOGGER.debug("Stopping done.");
    }

    private AsyncStopperClient[] getCurrentClients() {
        // Caller must hold the clients lock; the set is copied so it can be iterated without
        // holding it.
        AsyncStopperClient[] currentClients = new AsyncStopperClient[clients.size()];
        currentClients = clients.toArray(currentClients);
        return currentClients;
    }

}
