/*
 * Sends a 3-byte iButton configuration read and keeps only byte 2 of the response; each getter
 * masks one bit field of that byte without shifting it.
 */
package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.cop.CopV1Command;

public class CopIButtonConfigRead extends CopV1Command implements ICopIButtonConfig
{

    private int m_config = 0;

    /**
     * Create command to read device iButton configuration.
     */
    public CopIButtonConfigRead()
    {
        super( 3 );

        setType( COP_IBUTTON_CONFIG_READ );
    }

    @Override
    public void parseResponse( final byte[] buffer )
    {
        // The byte is sign-extended, so getConfig returns a negative value when bit 7 is set, for
        // example 0x85 gives -123; the masked getters are unaffected.
        m_config = buffer[2];
    }

    public int getMode()
    {
        return m_config & 0x03;
    }

    public int getSignalling()
    {
        // The result stays in place, so it is 0, 4, 8 or 12.
        return m_config & 0x0C;
    }

    public int getLedConfig()
    {
        return m_config & 0x10;
    }

    public int getReset()
    {
        return m_config & 0x20;
    }

    public int getPwdn()
    {
        return m_config & 0x40;
    }

    public int getConfig()
    {
        return m_config;
    }
}
