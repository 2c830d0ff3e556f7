package fi.elvelix.cop.cache.message;

import fi.elvelix.cop.cache.CopMessage;

public final class DeviceStatus extends CopMessage {

    public DeviceStatus() { super( 258, 1 ); }

    protected final byte[] buildPayload() { return EMPTY; }

    private int nrOfActiveAlarms;
    private byte[] ex;

    public final void parseResponse( final byte[] d ) {
        ex = d;
        try {
            nrOfActiveAlarms = ( (int)d[ 4 ] & 0xFF) << 1;
            nrOfActiveAlarms = 5 + nrOfActiveAlarms;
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
        return ex[nrOfActiveAlarms+15];
    }
}
