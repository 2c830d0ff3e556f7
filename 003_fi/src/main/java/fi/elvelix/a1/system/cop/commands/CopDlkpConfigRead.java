package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.cop.CopV1Command;

public class CopDlkpConfigRead extends CopV1Command implements ICopDlkpConfig
{
    /**
     * Create command to read device login kit module configuration.
     */
    public CopDlkpConfigRead()
    {
        // 9 bytes: type, a byte before the payload, then payload at indexes 2..8.
        super( 9 );

        setType( COP_DLKP_CONFIG_READ );
    }

    @Override
    public void parseResponse( final byte[] buffer )
    {
        m_buffer = buffer;
        setType( COP_DLKP_CONFIG_READ );
    }

    /**
     * @return Used device
     */
    public int getDevice()
    {
        // Device and mode share byte 2, low nibble and bits 4..6.
        return ( m_buffer[2] & 0x0F );
    }

    /**
     * @return Mode of the handled device
     */
    public int getMode()
    {
        // Mode is returned unshifted, as bits 4..6 in place.
        return ( m_buffer[2] & 0x70 );
    }

    /**
     * @return Number of DISPLAY states.
     */
    public int getStateCount()
    {
        // State count and IO pin count share byte 3; the meaning depends on the device.
        return ( m_buffer[3] & 0xFF );
    }

    /**
     * @return Number of IO pins.
     */
    public int getIoPins()
    {
        return ( m_buffer[3] & 0xFF );
    }

    /**
     * @return Default iDisplay state.
     */
    public int getDefaultState()
    {
        return m_buffer[4] & 0xFF;
    }

    /**
     * @return button delay
     */
    public int getButtonDelay()
    {
        // Big-endian 16-bit value, for example 0x01, 0x2C gives 300.
        return ( ( m_buffer[5] & 0xFF ) << 8 ) + ( m_buffer[6] & 0xFF );
    }

    /**
     * @return emergency delay
     */
    public int getEmergencyDelay()
    {
        return ( ( m_buffer[7] & 0xFF ) << 8 ) + ( m_buffer[8] & 0xFF );
    }
}
