/*
 * Reads the group 1 code 2 status with flags 1 and an empty request, and answers feature queries
 * from one status byte: bit 0 for WLAN, bit 3 for BLE.
 */
package fi.elvelix.cop.cache.message;

import fi.elvelix.cop.cache.CopMessage;

public final class DeviceStatus extends CopMessage {

    public DeviceStatus() { super( 258, 1 ); }

    protected final byte[] buildPayload() { return EMPTY; }

    private int offset;
    private byte[] response;

    public final void parseResponse( final byte[] d ) {
        response = d;
        try {
            // The status byte sits 15 past offset = 5 + 2 * d[4]; d[4] = 3 gives offset 11 and
            // byte d[26]. A too-short response keeps the previous offset.
            offset = ( (int)d[ 4 ] & 0xFF) << 1;
            offset = 5 + offset;
        }
        catch( Exception e ) {
            e.printStackTrace();
        }
    }

    public final boolean isWlanAvailable() {
        return (readStatusByte() & 1) != 0;
    }

    public final boolean isBleAvailable() {
        return (readStatusByte() & 8) != 0;
    }

    private int readStatusByte() {
        return response[offset+15];
    }
}
