package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.cop.CopV1Command;

public class CopDlkpConfigWrite extends CopV1Command implements ICopDlkpConfig
{
    /**
     * Kept so setEmergencyDelay can check against the last button delay written.
     */
    private int buttonDelay;

    /**
     * Creates packet with default 8 bytes. Initializing buttonDelay with 0 value
     */
    public CopDlkpConfigWrite()
    {
        super( 8 );

        setType( COP_DLKP_CONFIG_WRITE );
    }

    /**
     * @param device Used device
     */
    public void setDevice( final int device )
    {
        // Device and mode share byte 1, device in the low nibble.
        m_buffer[1] &= ~0x0F;
        // Whole low byte is OR'ed in, so a device above 15 spills into the mode bits.
        m_buffer[1] |= ( byte )( device & 0xFF );

        if( device == 2 )
        {
            // Device 2 gets a state count of 3; a later setStateCount or setIoPins overwrites it.
            m_buffer[2] = 0x03;
        }
    }

    /**
     * @param mode Mode of the handled device
     */
    public void setMode( final int mode )
    {
        // Keeps only the device nibble before OR'ing in the mode.
        m_buffer[1] &= 0x0F;
        m_buffer[1] |= ( byte )( mode & 0xFF );
    }

    /**
     * @param count Number of DISPLAY states
     */
    public void setStateCount( final int count )
    {
        m_buffer[2] = ( byte )count;
    }

    /**
     * @param count Number of IO pins
     */
    public void setIoPins( final int count )
    {
        m_buffer[2] = ( byte )count;
    }

    /**
     * @param state Default iDisplay state
     */
    public void setDefaultState( final int state )
    {
        m_buffer[3] = ( byte )( state & 0xFF );
    }

    /**
     * @param delay Button delay, at least 1.
     */
    public void setButtonDelay( final int delay )
    {
        if( delay < 1 )
        {
            throw new IllegalArgumentException();
        }

        // Big-endian 16 bits, for example 300 gives 0x01, 0x2C; values above 0xFFFF lose their
        // high bits.
        m_buffer[4] = ( byte )( ( delay >> 8 ) & 0xFF );
        m_buffer[5] = ( byte )( ( delay ) & 0xFF );
        buttonDelay = delay;
    }

    /**
     * @param delay Emergency Delay, 0 or higher than the button delay.
     */
    public void setEmergencyDelay( final int delay )
    {
        // Call setButtonDelay first; until then buttonDelay is 0, so any positive delay passes.
        if( delay <= buttonDelay && delay != 0 )
        {
            throw new IllegalArgumentException( "Delay not > button delay" );
        }

        m_buffer[6] = ( byte )( ( delay >> 8 ) & 0xFF );
        m_buffer[7] = ( byte )( ( delay ) & 0xFF );
    }
}
