// Stand-in for the device VM's DNS lookup: resolves through this machine's resolver.
package com.sun.midp.io;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class HostAddress {

    private final InetAddress[] addresses;

    /** Resolves host; the profile selects the bearer on the device and is not used here. */
    public HostAddress(String host, int profileId) {
        InetAddress[] found;
        try {
            found = InetAddress.getAllByName(host);
        } catch (UnknownHostException e) {
            found = new InetAddress[0];
        }
        addresses = found;
    }

    public boolean isEmpty() {
        return addresses.length == 0;
    }

    /** @return the first IPv4 address, else the first address */
    public byte[] getPreferred() {
        for (int i = 0; i < addresses.length; i++) {
            if (addresses[i].getAddress().length == 4) {
                return addresses[i].getAddress();
            }
        }
        return addresses[0].getAddress();
    }

    public static String addrToString0(byte[] addr) {
        try {
            return InetAddress.getByAddress(addr).getHostAddress();
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }
}
