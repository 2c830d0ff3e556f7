/*
 * Writes digital output states. The DigitalInputs constructor it calls fixes the header at group 4
 * code 4 with flags 0x80, so the frame is repeated until acknowledged.
 */
package fi.elvelix.cop.cache.message;

import fi.elvelix.modem.command.IntWriter;

import java.io.ByteArrayOutputStream;

public final class OutputControl extends DigitalInputs implements IntWriter {

    public OutputControl() { super( 1028, 128 ); }

    private int[] outputs = new int[] { -1, -1, -1, -1 };

    /**
     * Outputs still at -1 are omitted, and ids are 1-based. Example: setValue(5) gives 00 00 04 02
     * 01 01 02 00 03 01 04 00.
     */
    protected final byte[] buildPayload() {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write( 0 );
        out.write( 0 );
        int count = 0;
        for( int i = 0; i < outputs.length; i++ ) {
            if( outputs[i] != -1 ) ++count;
        }
        out.write( count );
        out.write( 2 );
        for( int i = 0; i < outputs.length; i++ ) {
            if( outputs[i] != -1 ) {
                out.write( i + 1 );
                out.write( outputs[i] );
            }
        }
        return out.toByteArray();
    }

    public final void setValue( int bitmask ) {
        for( int i = 0; i < outputs.length; i++ ) {
            outputs[i] = ( ( bitmask >> i ) & 1 );
        }
    }

}
