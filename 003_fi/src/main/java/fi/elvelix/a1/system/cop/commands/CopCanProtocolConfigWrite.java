/*
 * Builds a CAN protocol configuration write command: the constructor sizes the buffer from the
 * item index and stores the item in byte 1, and setData copies the payload in from byte 2.
 */
package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.cop.CopV1Command;

public class CopCanProtocolConfigWrite extends CopV1Command implements ICopCanProtocolConfig
{

    /**
     * Data must fit after the two header bytes; for item 1 the buffer is 4 bytes, so a payload
     * longer than 2 bytes makes System.arraycopy throw.
     */
    public void setData( final byte[] data )
    {
        System.arraycopy( data, 0, m_buffer, 2, data.length );
    }

    /**
     * Only items 0 to 7 are accepted; any other value throws before a buffer exists.
     */
    private int selectCmdV1( final int protocolItem )
    {
        switch( protocolItem )
        {
            case 0:
                return 10;

            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                return 3;

            case 1:
                return 4;

            default:
                throw new IllegalArgumentException( "Invalid item" );
        }
    }

    /**
     * @param protocolItem Item index to write.
     */
    public CopCanProtocolConfigWrite( final int protocolItem )
    {
        setBuffer( new byte[selectCmdV1( protocolItem )] );

        setType( COP_CAN_PROTOCOL_CONFIG_WRITE );
        m_buffer[1] = ( byte )( protocolItem & 0xFF );
    }
}
