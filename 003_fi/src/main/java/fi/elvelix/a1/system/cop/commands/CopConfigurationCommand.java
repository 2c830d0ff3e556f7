package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.cop.CopV1Command;

public class CopConfigurationCommand extends CopV1Command
{

    static final int BUFFER_LENGTH = 2;

    /** Resets the configuration */
    public static final int CMD_RESET = 0xFF;
    /** Saves configuration */
    public static final int CMD_SAVE = 1;

    /**
     * Creates packet with default 2 bytes size. No data in the datagram.
     */
    public CopConfigurationCommand()
    {
        super( BUFFER_LENGTH );

        setType( COP_CONFIGURATION_COMMAND );
    }

    /**
     * Response has no data.
     * @param buffer incoming bytes for parsing
     */
    @Override
    public void parseResponse( final byte[] buffer )
    {
        // The reply carries no data; the short pause is the only handling and any interruption is
        // ignored.
        try
        {
            Thread.sleep( 10L );
        }
        catch( Exception ex )
        {
        }
    }

    /**
     * @param command command
     */
    public void setCommand( final int command )
    {
        // Only the low byte is sent, so CMD_RESET goes out as 0xFF.
        m_buffer[1] = ( byte )( command & 0xFF );
    }
}
