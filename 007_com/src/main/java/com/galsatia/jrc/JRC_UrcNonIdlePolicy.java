/*
 * Non-idle policy bit flags; the base URC constructor rejects a value that has none of the
 * IDLE_MASK bits set.
 */
package com.galsatia.jrc;

public interface JRC_UrcNonIdlePolicy
{

	public static final int NONE = 0x01;
    public static final int IN_BAND = 0x02;
    public static final int AS_SET_BY_CMER = 0x04;
    public static final int AS_SET_BY_CNMI = 0x08;

    public static final int IDLE_MASK = 0x0F;

}
