/*
 * Reads the group 4 code 4 digital input table with flags 1 and an empty request, and exposes the
 * input states as a bitmask.
 */
package fi.elvelix.cop.cache.message;

import fi.elvelix.cop.cache.CopMessage;
import fi.elvelix.modem.command.ValueReader;

public class DigitalInputs extends CopMessage implements ValueReader {

    private int[] states;

    public DigitalInputs() { super( 1028, 1 ); }

    protected DigitalInputs( int code, int flags ) { super( 1028, 0x80 ); }

    protected byte[] buildPayload() { return EMPTY; }

    public final void parseResponse( final byte[] bytes ) {
        // Null or short responses give zero inputs, so getLevel returns 0.
        if( bytes == null || bytes.length < 4 ) {
            states = new int[0];
            return;
        }
        // The count is at byte 2, the record size at byte 3, and records of id and state start at
        // byte 4. Ids outside 1 to count and records cut off by the array end are skipped.
        // Example: 00 00 02 02 01 01 02 00 gives states [1, 0] and getLevel 1.
        final int count = bytes[2] & 0xFF;
        states = new int[count];
        final int inputSize = bytes[3] & 0xFF;
        if( inputSize <= 0 ) return;
        final int end = 4 + inputSize * count;
        for( int pos = 4; pos < end && pos + 1 < bytes.length; pos += inputSize ) {
            final int inputId = bytes[pos] & 0xFF; // number of input starting from 1
            if( inputId >= 1 && inputId <= count ) {
                states[inputId-1] = bytes[pos+1] & 0xFF;
            }
        }
    }

    public final int getLevel() {
        int bitmask = 0;
        for( int i = 0; i < states.length; i++ ) {
            bitmask |= (states[i]&1)<<i;
        }
        return bitmask;
    }

}
