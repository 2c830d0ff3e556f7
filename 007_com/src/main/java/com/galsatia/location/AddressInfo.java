package com.galsatia.location;

import com.galsatia.location.j2me.NativeAddressInfo;

/**
 * The textual address of a landmark: fields 1..17 (extension, street, postal code, city,
 * county, state, country, country code, district, building name, floor, room, zone,
 * crossing 1 and 2, URL, phone number). The values are held in a NativeAddressInfo.
 */
public class AddressInfo
{
    private NativeAddressInfo natAddr;

    /** Creates an AddressInfo with all fields null. */
    public AddressInfo()
    {
        // Each AddressInfo gets its own holder, linked back to it. All field values live there,
        // none in this class.
        natAddr = new NativeAddressInfo();
        natAddr.addressInfo = this;
    }

    /**
     * @param field index 1..17
     * @return the field's value or null
     * @throws IllegalArgumentException for an index outside 1..17
     */
    public String getField(int field)
    {
        // The 1..17 range is checked by the native call; this class checks nothing.
        return natAddr.nativeGetField(field);
    }

    /**
     * @param field index 1..17
     * @param value the new value, or null to clear it
     * @throws IllegalArgumentException for an index outside 1..17
     */
    public void setField(int field, String value)
    {
        natAddr.nativeSetField(field, value);
    }
}
