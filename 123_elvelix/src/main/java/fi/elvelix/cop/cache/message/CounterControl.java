/*
 * Write frame for group 7 code 1 with flags 0x80: a two-byte payload of the enabled flag and the
 * counter byte, with the reply ignored.
 */
package fi.elvelix.cop.cache.message;

import fi.elvelix.cop.cache.CopMessage;

public final class CounterControl extends CopMessage {

    public CounterControl() { super( 1793, 0x80 ); }

    private boolean enabled;
    private int counter;

    public final void setEnabled( final boolean enabled ) {
        this.enabled = enabled;
    }

    public final void resetCounter( final int something ) {
        this.counter = 0;
    }

    protected final byte[] buildPayload() {
        final byte[] data = new byte[2];
        data[0] = (byte)( enabled ? 1 : 0 );
        data[1] = (byte)counter;
        return data;
    }

    public final void parseResponse( final byte[] bytes ) {
    }

}
