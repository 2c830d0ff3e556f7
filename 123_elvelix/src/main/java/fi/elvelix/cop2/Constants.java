/*
 * Filter with a two-byte default value and a frame exchange call.
 */
package fi.elvelix.cop2;

import fi.elvelix.a.a.error.Filter;

public interface Constants extends Filter {
    byte[] DEFAULT_BYTES =  {(byte)0xFF,(byte)0xFF};

    byte[] exchangeFrame(byte payload[],boolean repeat,int address,int command,int flags);
}
