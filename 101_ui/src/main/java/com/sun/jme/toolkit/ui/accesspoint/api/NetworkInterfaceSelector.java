/*
 * Wraps a host network interface under a display name and lists the selectable ones.
 * getNetworkInterfaces scans the running system's interfaces and keeps those that are up, have a
 * non-blank display name, and carry at least one address with none of them loopback; any selectors
 * passed in, such as DISCONNECTED, come first. A selector's numeric id is its position in that
 * list with DISCONNECTED prepended, so getId and getNetworkInterface rescan the system on every
 * call, and an id can point elsewhere once the interfaces change. Equality compares names only.
 */
package com.sun.jme.toolkit.ui.accesspoint.api;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This class is responsible for selection of network interface.
 */
public class NetworkInterfaceSelector {
    
    /**
     * Pseudo-interface without IP.
     */
    public static final NetworkInterfaceSelector DISCONNECTED = new NetworkInterfaceSelector("DISCONNECTED", null);
    
    /**
     * Display name of the network interface, or of the pseudo-interface.
     */
    public String name;
    /**
     * Null for DISCONNECTED; getIP checks isDisconnected first so it never reads this field in
     * that case.
     */
    public NetworkInterface networkInterface;
    private static final Logger LOGGER = Logger.getLogger(NetworkInterfaceSelector.class);
    
    public NetworkInterfaceSelector(final String name, final NetworkInterface networkInterface) {
        this.name = name;
        this.networkInterface = networkInterface;
    }

    public boolean isDisconnected() {
        // Identity check, so a different selector that happens to be named DISCONNECTED counts as
        // connected even though equals treats the two as equal.
        return (this == NetworkInterfaceSelector.DISCONNECTED);
    }

    public String getName() {
        return name;
    }
    
    public byte[] getIP4() {
        return getIP(4);
    }

    public byte[] getIP16() {
        return getIP(16);
    }

    /**
     * Returns the first address whose byte length equals addrLen (4 for IPv4, 16 for IPv6), or an
     * empty array when disconnected or when no address has that length.
     */
    public byte[] getIP(final int addrLen) {
        if (this.isDisconnected()) {
            return new byte[0];
        }
        Enumeration ips;
        ips = networkInterface.getInetAddresses();
        while (ips.hasMoreElements()) {
            final InetAddress addr = (InetAddress) ips.nextElement();
            final byte[] byteAddr = addr.getAddress();
            if (byteAddr.length == addrLen) {
                return byteAddr;
            }
        }
        return new byte[0];
    }
    
    /**
     * @return Id of the selected network interface in runtime
     */
    public int getId() {
        // DISCONNECTED sits at index 0, so the first real interface gets id 1; a selector that is
        // not found also yields 0, which maps back to DISCONNECTED.
        NetworkInterfaceSelector[] ifsels = NetworkInterfaceSelector.getNetworkInterfaces(NetworkInterfaceSelector.DISCONNECTED);
        for (int i = 0; i < ifsels.length; i++) {
            NetworkInterfaceSelector ni = ifsels[i];
            if (ni.equals(this)) {
                return i;
            }
        }
        return 0;
    }
    
    public String toString() {
        return name;
    }
    
    public boolean equals(final Object obj) {
        if (obj instanceof NetworkInterfaceSelector) {
            NetworkInterfaceSelector ni = (NetworkInterfaceSelector) obj;
            // Compares display names only and ignores the wrapped interface.
            return ni.getName().equals(this.name);
        }
        return false;
    }
    
    /**
     * Get network interface by the specified id.
     */
    public static NetworkInterfaceSelector getNetworkInterface(final int id) {
        // Builds the same list as getId, so getNetworkInterface(x.getId()) returns a selector
        // equal to x while the interface set is unchanged.
        NetworkInterfaceSelector nis[] = NetworkInterfaceSelector.getNetworkInterfaces(NetworkInterfaceSelector.DISCONNECTED);
        if (id >= 0 && id < nis.length) {
            return nis[id];
        }
        // DISCONNECTED is acceptable anyway - don't throw exceptions here
        return DISCONNECTED;
    }
    
    /**
     * Return default network interface.
     */
    public static NetworkInterfaceSelector getDefaultNetworkInterface() {
        // Scans without DISCONNECTED, so index 0 is the first real interface; null is returned
        // when no interface qualifies.
        NetworkInterfaceSelector nis[] = NetworkInterfaceSelector.getNetworkInterfaces();
        if (nis == null || 0 >= nis.length) {
            return null;
        }
        return nis[0];
    }
    
    /**
     * @return array of available network interfaces
     */
    public static NetworkInterfaceSelector[] getNetworkInterfaces(final NetworkInterfaceSelector... otherNis) {
        // Prepended selectors are added before the scan so their positions stay fixed ahead of the
        // real interfaces.
        List<NetworkInterfaceSelector> first = new LinkedList<NetworkInterfaceSelector>();
        for (NetworkInterfaceSelector o: otherNis) {
            first.add(o);
        }
        // Any exception during the scan is swallowed, and the selectors collected up to that point
        // are returned.
        try {
            Enumeration e = NetworkInterface.getNetworkInterfaces();
            while (e.hasMoreElements()){
                NetworkInterface ni = (NetworkInterface) e.nextElement();
                if (!ni.isUp()) {
                    continue;
                }
                String displayName = ni.getDisplayName();
                if (displayName == null || "".equals(displayName.trim()) || ! isAccepted(ni)) {
                    continue;
                }
                first.add(new NetworkInterfaceSelector(ni.getDisplayName(), ni));
            }
        } catch (Exception uhe) {
        }
        return first.toArray(new NetworkInterfaceSelector[0]);
    }
    
    private static boolean isAccepted(final NetworkInterface ni) {
        boolean loopback = false;
        boolean hasAddresses = false;
        Enumeration addresses = ni.getInetAddresses();
        while (addresses.hasMoreElements()){
            hasAddresses = true;
            InetAddress address = (InetAddress) addresses.nextElement();
            if (!loopback) {
                loopback |= address.isLoopbackAddress();
            }
        }
        return (hasAddresses) ? !loopback : false;
    }
}
