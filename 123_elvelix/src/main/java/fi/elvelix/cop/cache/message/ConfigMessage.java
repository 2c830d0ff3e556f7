/*
 * Builds the write frame for the group 4 code 1 table, with flags 0x80, so send repeats it until
 * acknowledged and ignores the reply. Setters accumulate settings and drop the cached payload so
 * getBuffer rebuilds it, and beginWrite resets everything before a new set. The layout matches
 * what TableMessage.parseResponse reads.
 */
package fi.elvelix.cop.cache.message;

import fi.elvelix.modem.command.ControlSink;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public final class ConfigMessage extends TableMessage implements ControlSink {

    public ConfigMessage() { super( 1025, 0x80 ); }

    private int address;
    private int channel;
    private Vector entries = new Vector();
    private Vector secondaryEntries = new Vector();
    private int flags;

    public final void setPowBoost( final boolean enabled ) {
        // Bit 0x8000 stays set after the first call until beginWrite; enabling gives 0x8002,
        // written as 0x80, 0x02.
        flags &= ~0x02;
        flags |= 0x8000;
        if( enabled ) flags |= 0x02;
        payload = null;
    }

    public final void beginWrite() {
        flags = 0;
        address = 0;
        channel = 0;
        entries.removeAllElements();
        secondaryEntries.removeAllElements();
        payload = null;
    }

    public final void parseResponse( byte[] bytes ) { }

    public final void setInputSetting( final int blockId, final int channelId ) {
        payload = null;
        // Records are appended without merging, so a repeated blockId is written twice; both ids
        // are cut to one byte.
        entries.addElement( new byte[] { (byte)blockId, (byte)channelId } );
    }

    public final void setDinReferenceLevel( final int address ) {
        this.address = address;
        payload = null;
    }

    public final void setDinHysteresis( final int channel ) {
        this.channel = channel;
        payload = null;
    }

    public final void setOutputSetting( final int blockId, final int channelId ) {
        secondaryEntries.addElement( new byte[] { (byte)blockId, (byte)channelId } );
        payload = null;
    }

    /**
     * Example: powBoost on, reference 5, hysteresis 2, one output (1,3) and one input (2,4) give
     * 80 02 05 02 01 02 01 03 01 02 02 04. Counts are single bytes. The IOException caught below
     * is only declared by OutputStream.write(byte[]).
     */
    protected final byte[] buildPayload() {
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write( flags >> 8 & 0xFF );
            out.write( flags & 0xFF );
            out.write( address );
            out.write( channel );
            out.write( secondaryEntries.size() );
            out.write( 2 );
            for( Enumeration enumeration = secondaryEntries.elements(); enumeration.hasMoreElements(); ) {
                final byte[] item = (byte[])enumeration.nextElement();
                out.write( item );
            }
            out.write( entries.size() );
            out.write( 2 );
            for( Enumeration enumeration = entries.elements(); enumeration.hasMoreElements(); ) {
                final byte[] item = (byte[])enumeration.nextElement();
                out.write( item );
            }
            return out.toByteArray();
        }
        catch( IOException e ) {
            e.printStackTrace();
        }
        return null;
    }
}
