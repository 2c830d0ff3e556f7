/*
 * Reads the group 4 code 1 table with flags 1, which ConfigMessage writes: a flag word, reference
 * level and hysteresis, then two tables, each prefixed by record count and size. Lookups scan a
 * table for a first byte equal to the key and return the byte after it, or -1.
 */
package fi.elvelix.cop.cache.message;

import fi.elvelix.cop.cache.CopMessage;
import fi.elvelix.modem.command.StatusReader;

public class TableMessage extends CopMessage implements StatusReader {

    public TableMessage() {
        super( 0x401, 0x01 );
    }

    private byte[] raw;
    private int primaryRecordCount;
    private int primaryRecordSize;
    private int secondaryRecordCount;
    private int secondaryRecordSize;
    private byte[] primarTable;
    private byte[] secondaryTable;

    /**
     * Subclasses get the same header with flags 0x80, whatever arguments are passed.
     */
    protected TableMessage( int m, int s ) { super( 0x401, 0x80 ); }

    protected byte[] buildPayload() { return EMPTY; }

    public final boolean isPowBoost() {
        return 0 != ( raw[ 1 ] & 2 );
    }

    public final int getDinHysteresis() {
        return raw[ 3 ] & 0xFF;
    }

    public final int getDinReferenceLevel() {
        return raw[ 2 ] & 0xFF;
    }

    public void parseResponse( byte[] bytes ) {
        raw = bytes;
        primaryRecordCount = bytes[ 4 ] & 0xFF;
        primaryRecordSize = bytes[ 5 ] & 0xFF;
        // Example: 80 02 05 02 01 02 01 03 01 02 02 04 gives one output record (1,3) and one input
        // record (2,4). The second table is copied from 8 plus the first table's length, and a
        // reply shorter than its counts throws.
        primarTable = new byte[ primaryRecordCount * primaryRecordSize ];
        System.arraycopy( bytes, 6, primarTable, 0, primarTable.length );
        int pos = 6 + primaryRecordCount * primaryRecordSize;
        secondaryRecordCount = bytes[ pos++ ] & 0xFF;
        secondaryRecordSize = bytes[ pos++ ] & 0xFF;
        secondaryTable = new byte[ secondaryRecordCount * secondaryRecordSize ];
        System.arraycopy( bytes, 8 + primarTable.length, secondaryTable, 0, secondaryTable.length );
    }

    public final int getOutputSetting( int key ) {
        int pos = 0;
        // A zero record size leaves the table empty, so the loop is reached only with a positive
        // step.
        if( primarTable.length == 0 )
            return -1;
        while( true ) {
            if( ( primarTable[ pos ] & 0xFF ) == key )
                return primarTable[ pos + 1 ] & 0xFF;
            pos += primaryRecordSize;
            if( pos >= primarTable.length )
                return -1;
        }
    }

    public final int getInputSetting( int key ) {
        int pos = 0;
        if( secondaryTable.length == 0 )
            return -1;
        while( true ) {
            if( ( secondaryTable[ pos ] & 0xFF ) == key )
                return secondaryTable[ pos + 1 ] & 0xFF;
            pos += secondaryRecordSize;
            if( pos >= secondaryTable.length )
                return -1;
        }
    }

}
