package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.cop.CopV1Command;

public class CopIButtonConfigWrite extends CopV1Command implements ICopIButtonConfig
{

    /**
     * Creates packet with default 2 bytes size. No data in the datagram.
     */
    public CopIButtonConfigWrite()
    {
        super( 2 );

        setType( COP_IBUTTON_CONFIG_WRITE );
    }

    /**
     * Set iButton mode
     * @param mode mode
     */
    public void setMode( final int mode )
    {
        // Each setter clears its field and ORs the value in unshifted, so the value must already
        // sit in the field's bits; others would change adjacent fields.
        m_buffer[1] &= ~0x03;
        m_buffer[1] |= ( byte )( mode & 0xFF );
    }

    /**
     * Set iButton signal mode
     * @param signal signal mode
     */
    public void setSignalling( final int signal )
    {
        m_buffer[1] &= ~0x0C;
        m_buffer[1] |= ( byte )( signal & 0xFF );
    }

    /**
     * Set iButton led usage mode
     * @param signal led mode
     */
    public void setLedConfig( final int signal )
    {
        m_buffer[1] &= ~0x10;
        m_buffer[1] |= ( byte )( signal & 0xFF );
    }

    /**
     * Set iButton reset policy
     * @param reset reset mode
     */
    public void setReset( final int reset )
    {
        m_buffer[1] &= ~0x20;
        m_buffer[1] |= ( byte )( reset & 0xFF );
    }

    /**
     * Set power down logout
     * @param powerdn power down logout flag
     */
    public void setPowerDownLogout( final int powerdn )
    {
        m_buffer[1] &= ~0x40;
        m_buffer[1] |= ( byte )( powerdn & 0xFF );
    }
}
