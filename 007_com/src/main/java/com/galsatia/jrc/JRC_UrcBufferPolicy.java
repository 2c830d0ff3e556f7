package com.galsatia.jrc;

public interface JRC_UrcBufferPolicy
{

	/**
     * In case of a non-idle event, all URCs that come with HOLD_ALL
     * will be hold back.
     */
    public static final int HOLD_ALL  = 0x01;
    
    /**
     * In case of a non-idle event, all URCs that come with HOLD_LAST
     * will be hold back but only the last URC will be transmitted.
     */
    public static final int HOLD_LAST = 0x02; 

    /**
     * Covers both bits; the base constructor requires at least one of them.
     */
    public static final int HOLD_MASK = 0x3;

}
