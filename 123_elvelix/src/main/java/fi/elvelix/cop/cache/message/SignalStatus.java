/*
 * Reads the group 7 code 2 signal status with flags 1. Level is byte 2 and quality byte 3, both
 * signed; the initial four zero bytes make both 0 before a reply arrives.
 */
package fi.elvelix.cop.cache.message;

import fi.elvelix.cop.cache.CopMessage;
import fi.bluepoint.utils.HexUtils;

public final class SignalStatus extends CopMessage {

    public SignalStatus() { super( 1794, 1 ); }

    private byte[] response = new byte[4];

    public final int getLevel() { return response[2]; }

    public final int getQuality() { return response[3]; }

    protected final byte[] buildPayload() { return new byte[0]; }

    public final void parseResponse( final byte[] bytes ) {
        System.out.println( "parseResponse: " + HexUtils.convert( bytes ) );
        response = bytes;
    }

}
