package com.galsatia.location.j2me;

import com.galsatia.location.AddressInfo;

public class NativeAddressInfo
{
    // Native data structure. An object of this type is passed to native
    // methods, which access and manipulate its fields.

    // Changing variable names and types will require changes in the native
    // code as well.

    public AddressInfo addressInfo;

    /**
     * Number of address fields; valid indices are 1..FIELDS.
     */
    static final int FIELDS = 17;

    // Field indices run from 1 to FIELDS; index 0 is unused.
    private String[] addressFields = new String[FIELDS + 1];

    /**
     * Array slots start null in Java anyway; the loop repeats that for indices 1..FIELDS.
     */
    public NativeAddressInfo()
    {
        for (int i = 1; i <= FIELDS; i++)
            addressFields[i] = null;
    }

    /**
     * Indices outside 1..FIELDS throw IllegalArgumentException, including the unused slot 0.
     */
    public String nativeGetField(int index)
    {
        if ((index >= 1) && (index <= FIELDS))
            return addressFields[index];
        else
            throw new IllegalArgumentException();
    }

    public void nativeSetField(int index, String _value)
    {
        if ((index >= 1) && (index <= FIELDS))
        {
            addressFields[index] = _value;
        }
        else
        {
            throw new IllegalArgumentException();
        }
    }
}
