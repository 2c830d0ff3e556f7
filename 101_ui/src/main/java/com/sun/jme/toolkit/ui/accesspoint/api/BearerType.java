package com.sun.jme.toolkit.ui.accesspoint.api;

/**
 * <p>An enumeration of bearer types.</p>
 * 
 * <p>Here follows a list of possibile values of the bearer types</p>
 * 
 * <p>
 *   <li>{@link #UNKNOWN} - unknown or unidentified bearer</li>
 *   <li>{@link #CSD} - CSD module is used for network layer</li>
 *   <li>{@link #PSD} - GPRS module is used for network layer</li>
 *   <li>{@link #WIFI} - WiFi module is used for network layer</li>
 *   <li>{@link #WIMAX} - WiMax module is used for network layer</li>
 *   <li>{@link #BT} - Bluetooth is used for network layer</li>
 *   <li>{@link #ETHERNET} - Usual Ethernet is used for network layer</li>
 * </p>
 */
public enum BearerType {
    /**
     * The ids 0 to 6 are returned by getId; keep them stable if they are stored or compared
     * elsewhere.
     */
    UNKNOWN(0),
    CSD(1),
    PSD(2),
    WIFI(3),
    WIMAX(4),
    BT(5),
    ETHERNET(6);
                        
    private int num;
    
    BearerType(int num) {
        this.num = num;
    }
    
    public int getId() {
        return num;
    }
    
    /**
     * Matching is exact and case-sensitive, so "WiFi" is rejected; a null name throws
     * NullPointerException.
     */
    public static BearerType getByString(String name) {
        if (name.equals("csd")) {
            return CSD;
        } else if (name.equals("psd")) {
            return PSD;
        } else if (name.equals("wifi")) {
            return WIFI;
        } else if (name.equals("wimax")) {
            return WIMAX;
        } else if (name.equals("bt")) {
            return BT;
        } else if (name.equals("ethernet")) {
            return ETHERNET;
        } else if (name.equals("unknown")) {
            return UNKNOWN;
        } else {
            // Any unlisted name is an error rather than falling back to UNKNOWN.
            throw new IllegalArgumentException("Wrong bearer type name: '" + name + "'");
        }
    }

}
