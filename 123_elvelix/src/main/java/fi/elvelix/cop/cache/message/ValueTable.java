/*
 * Reads the group 4 code 6 table with flags 1: reference level at byte 2, hysteresis at byte 3,
 * and rows from byte 6 whose count and row length are bytes 4 and 5.
 */
package fi.elvelix.cop.cache.message;

import fi.elvelix.cop.cache.CopMessage;
import fi.elvelix.modem.command.LevelReader;

public final class ValueTable extends CopMessage implements LevelReader {

    public ValueTable() {
        super( 1030, 0x01 );
    }

    /**
     * Twenty zero bytes until a reply arrives, so getLevel returns -1 and the other getters return
     * 0.
     */
    private byte[] table = new byte[20];

    protected final byte[] buildPayload() { return EMPTY; }

    public final void parseResponse( byte[] bytes ) {
        table = bytes;
    }

    public final int getLevel( int key ) {
        // Keys and results are compared and returned as signed bytes, and rows past the array end
        // are not read.
        int result = -1;
        final int bytesPerTableRow = table[5];
        final int count = table[4];
        final int end = Math.min( 6 + count * bytesPerTableRow, table.length );
        for( int i = 6; i < end; i += bytesPerTableRow ) {
            if( table[i] == key ) {
                result = table[i + 1];
                break;
            }
        }
        return result;
    }

    public final int getHysteresis() {
        return table[3] & 0xFF;
    }

    public final int getRefLevel() {
        return table[2] & 0xFF;
    }
}
