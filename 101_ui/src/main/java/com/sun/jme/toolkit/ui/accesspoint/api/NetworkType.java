package com.sun.jme.toolkit.ui.accesspoint.api;

/**
 * <p>An enumeration of network types.</p>
 * 
 * <p>Here follows a list of possibile values of the network types</p>
 * 
 * <p>
 *   <li>{@link #UNKNOWN} - unknown or unidentified network type</li>
 *   <li>{@link #PUBLIC} - The "public" network type.</li>
 *   <li>{@link #PRIVATE} - The "private" network type.</li>
 *   <li>{@link #SERVICE_SPECIFIC} - The "service-specific" network type.</li>
 * </p>
 */
public enum NetworkType {
    /**
     * Ids start at 100, separate from the BearerType range 0 to 6.
     */
    UNKNOWN(100),
    PUBLIC(101),
    PRIVATE(102),
    SERVICE_SPECIFIC(103);
                        
    private int num;
    
    NetworkType(int num) {
        this.num = num;
    }
    
    public int getId() {
        return num;
    }
    
    /**
     * Exact, case-sensitive match on lowercase names with an underscore in "service_specific";
     * null throws NullPointerException.
     */
    public static NetworkType getByString(String name) {
        if (name.equals("public")) {
            return PUBLIC;
        } else if (name.equals("private")) {
            return PRIVATE;
        } else if (name.equals("service_specific")) {
            return SERVICE_SPECIFIC;
        } else if (name.equals("unknown")) {
            return UNKNOWN;
        } else {
            throw new IllegalArgumentException("Wrong network type name: '" + name + "'");
        }
    }
    
}
