package com.sun.jme.toolkit.location.script.player;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Plays a location script: while running, the current location moves from waypoint to waypoint
 * at the script's times. Observers hear of each change of the location and of the state
 * ({@link #STOPPED} or {@link #RUNNING}).
 */
public class LocationScript {

    public static final int STOPPED = 0;
    public static final int RUNNING = 1;

    private final List<ScriptLocation> waypoints;
    private final Notifier locationChange = new Notifier();
    private final Notifier stateChange = new Notifier();
    /**
     * Index into waypoints; 0 also when the list is empty.
     */
    private int current;
    private int state = STOPPED;
    private Thread player;

    /**
     * @param waypoints the script's waypoints, in the order of their times
     */
    public LocationScript(List<ScriptLocation> waypoints) {
        // Copied, so later changes to the caller's list do not affect the script.
        this.waypoints = new ArrayList<ScriptLocation>(waypoints);
    }

    public synchronized ScriptLocation getCurrentLocation() {
        return waypoints.isEmpty() ? null : waypoints.get(current);
    }

    public synchronized int getCurrentState() {
        return state;
    }

    public synchronized void start() {
        // Never starts at the last waypoint, so a script of zero or one waypoint never runs.
        if (state == RUNNING || isLastLocation()) {
            return;
        }
        state = RUNNING;
        player = new Thread(new Runnable() {
            public void run() {
                play();
            }
        }, "Location script player");
        player.setDaemon(true);
        player.start();
        // Observers run on the caller's thread while it holds this script's lock.
        stateChange.fire();
    }

    public synchronized void stop() {
        if (state == STOPPED) {
            return;
        }
        state = STOPPED;
        // The interrupt ends the player's sleep; the player != self checks also end a player that
        // missed it.
        player.interrupt();
        player = null;
        stateChange.fire();
    }

    private void play() {
        Thread self = Thread.currentThread();
        try {
            while (true) {
                long wait;
                synchronized (this) {
                    // A player of an earlier start may still wake after stop or a new start; this
                    // check keeps it from moving the location.
                    if (player != self) {
                        return;
                    }
                    if (isLastLocation()) {
                        // At the end the script stops itself; its state change fires on the player
                        // thread.
                        stop();
                        return;
                    }
                    // Times in milliseconds: waypoints at 1000 and 3500 give a 2500 ms wait. A
                    // time earlier than the one before gives no wait.
                    wait = waypoints.get(current + 1).getTime() - waypoints.get(current).getTime();
                }
                // Sleeps without the lock, so stop and manual moves can run; the next step goes
                // from whatever waypoint is current on waking.
                Thread.sleep(Math.max(0, wait));
                synchronized (this) {
                    if (player != self) {
                        return;
                    }
                    moveTo(current + 1);
                }
            }
        } catch (InterruptedException e) {
            // stopped
        }
    }

    public synchronized void moveToFirstWaypoint() {
        moveTo(0);
    }

    public synchronized void moveToNextWaypoint() {
        // Stays on the last waypoint at the end.
        moveTo(Math.min(current + 1, waypoints.size() - 1));
    }

    public synchronized void moveToPreviousWaypoint() {
        moveTo(Math.max(current - 1, 0));
    }

    /**
     * Moves to the last waypoint reached at the given time of the script.
     */
    public synchronized void setTime(long time) {
        // Times 0, 1000 and 3000 with time 2000 give index 1; a time before the second waypoint
        // gives 0.
        int index = 0;
        while (index + 1 < waypoints.size() && waypoints.get(index + 1).getTime() <= time) {
            index++;
        }
        moveTo(index);
    }

    /**
     * Observers hear of the move even when the index is unchanged; on an empty list nothing
     * happens.
     */
    private void moveTo(int index) {
        if (!waypoints.isEmpty()) {
            current = index;
            locationChange.fire();
        }
    }

    public synchronized ScriptLocation getFirstWaypoint() {
        return waypoints.isEmpty() ? null : waypoints.get(0);
    }

    public synchronized ScriptLocation getLastWaypoint() {
        return waypoints.isEmpty() ? null : waypoints.get(waypoints.size() - 1);
    }

    public synchronized boolean isFirstLocation() {
        return current == 0;
    }

    public synchronized boolean isLastLocation() {
        // Also true on an empty list.
        return current >= waypoints.size() - 1;
    }

    public void addLocationChangeObserver(Observer observer) {
        locationChange.addObserver(observer);
    }

    public void deleteLocationChangeObserver(Observer observer) {
        locationChange.deleteObserver(observer);
    }

    public void addStateChangeObserver(Observer observer) {
        stateChange.addObserver(observer);
    }

    public void deleteStateChangeObserver(Observer observer) {
        stateChange.deleteObserver(observer);
    }

    private class Notifier extends Observable {
        void fire() {
            setChanged();
            // Each observer receives this script as the argument.
            notifyObservers(LocationScript.this);
        }
    }
}
