/*
 * Reads the group 4 code 3 I/O status with flags 1 and keeps the raw reply, which every getter
 * indexes directly. Byte 0 bit 0 is the active flag, byte 1 is the input count N, N input bytes
 * follow, then a table of count, row length and rows, and beyond it a table read by getStatus.
 */
package fi.elvelix.cop.cache.message;

import fi.elvelix.cop.cache.CopMessage;
import fi.elvelix.modem.command.ByteStatusReader;

public final class IoStatus extends CopMessage implements ByteStatusReader {

    public IoStatus() { super( 1027, 1 ); }

    private byte[] raw;

    private byte[] outputBytes = new byte[6];

    protected final byte[] buildPayload() { return EMPTY; }

    public final void parseResponse( final byte[] bytes ) { raw = bytes; }

    public final int getLevel( int group ) {
        // Rows are keyed by group + 1; the second byte of the first matching row is returned, or
        // 0. Example: raw 01 02 01 00 02 02 01 05 02 07 with getLevel(1) skips row 1 and returns
        // 7.
        int pos = raw[1] + 2;
        int size = raw[pos++];
        int rowLen = raw[pos++];
        group++;
        while( pos < raw.length && size-- > 0 ) {
            if( group == ( raw[pos++] & 0xFF ) ) {
                return raw[pos] & 0xFF;
            }
            pos += rowLen - 1;
        }
        return 0;
    }

    public final boolean isActive() { return 0 != ( raw[0] & 1 ); }

    public final boolean isSet( final int bit ) {
        if( bit < getLength() && bit >= 0 ) {
            return 0 != ( raw[2 + bit] & 1 );
        }
        System.out.println( "invalid input, " + bit );
        return false;
    }

    public final byte[] getBytes() {
        // The array is shared and rewritten on every call, and bytes 2 to 4 stay zero. Inputs 0 to
        // 5 go to bits 0 to 5 of byte 0 under active bit 7, and later inputs go to byte 5. Byte 1
        // holds the low two bits of statuses 0 and 1.
        outputBytes[0] = (byte)( ( raw[0] & 1 ) == 1 ? 128 : 0 );
        outputBytes[5] = 0;
        final int count = getLength();
        for( int i = 0; i < count; i++ ) {
            if( isSet( i ) ) {
                if( i >= 6 ) {
                    outputBytes[5] |= 1 << ( i - 6 );
                }
                else outputBytes[0] |= 1 << i;
            }
        }
        outputBytes[1] = (byte)( ( getStatus( 0 ) & 3 ) | ( ( getStatus( 1 ) & 3 ) << 2 ) );
        return outputBytes;
    }

    public final int getLength() { return raw[1] & 0xFF; }

    private int computeOffset() {
        try {
            final int count = getLength();
            final int rawPos = 2 + count;
            final int rowLength = raw[ rawPos + 1 ];
            final int rowCount = raw[ rawPos ];
            // One byte after the first table is skipped. With N = 2 and two rows of length 2, the
            // result is 4 + 2 + 4 + 1 = 11.
            return rawPos + 2 + ( rowCount * rowLength ) + 1;
        }
        catch( ArrayIndexOutOfBoundsException e ) {
            System.out.println( "Output index not found: " + e );
            return -1;
        }
    }

    public final int getStatus( final int i ) {
        try {
            if( i >= raw[ computeOffset() ] || i < 0 ) {
                System.out.println( "Invalid output: " + i );
                return 0;
            }
            final int offset = computeOffset();
            final int pos = offset + 3 + ( i * raw[ offset + 1 ] );
            return raw[ pos ];
        }
        catch( ArrayIndexOutOfBoundsException e ) {
            System.out.println( "Output index not found: " + e );
            return 0;
        }
    }

}
