package com.sun.jme.toolkit.deviceadapter.genericemulator;

import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Class representing a pool of UDP socket numbers
 * available for a device adapter. 
 * 
 */
public final class PortPool {
    /**
     * Constant signalling, that a port number for connecting to device
     * could not be reserved.
     */
    public static final int INVALID_PORT_NUMBER = -1;

    /**
     * Numbers of UDP sockets which used by devices
     * and cannot be reused.
     */
    private final SortedSet<Integer> reservedPortNumbers =
        new TreeSet<Integer>();

    /** Minimal available value for UPD socket number. */
    private final int minPortNumber;

    /**
     * Creates a pool of port numbers.
     * 
     * @param minNum minimal available value for UPD socket number.
     * @param maxNum maximal available value for UPD socket number.
     */
    public PortPool(final int minNum, final int maxNum) {
        // Both bounds are inclusive; 51300 to 51400 gives 101 ports.
        this.minPortNumber = minNum;
        this.maxPortNumber = maxNum;
    }

    /** Maximal available value for UPD socket number. */
    private final int maxPortNumber;

    /**
     * Reserve a next available port number from the pool.
     * A DatagramSocket instance is created and immediately
     * closed in order to test, whether the port number is
     * free or not.
     * 
     * @return free port number.
     * 
     * @see #freePortNumber(int)
     */
    public synchronized int reservePortNumber() {
        // Each call scans from the lowest port, so freed ports are reused first.
        int i = minPortNumber;

        for (; i <= maxPortNumber; i++) {
            if (!reservedPortNumbers.contains(i))
            {
                final DatagramSocket socket;

                try {
                    // Opening and closing a socket only shows the port was free at that moment;
                    // another process can still take it before the emulator binds it.
                    socket = new DatagramSocket(i);
                } catch (SocketException e) {
                    // A port that cannot be bound is skipped without being recorded, so it is
                    // tried again on the next call.
                    continue;
                }

                socket.close();

                reservedPortNumbers.add(i);

                break;
            }
        }

        // Leaving the loop without a break makes i equal max + 1, which means the range is used
        // up.
        return (i > maxPortNumber)
            ? INVALID_PORT_NUMBER
            : i;
    }

    /**
     * Frees a port number, not used anymore.
     * 
     * @param value free port number, not used anymore.
     * 
     * @see #reservePortNumber()
     */
    public synchronized void freePortNumber(final int value) {
        // Freeing a port that is not reserved does nothing.
        reservedPortNumbers.remove(value);
    }
}
