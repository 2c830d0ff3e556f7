package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.cop.CopV1Command;

public class CopCanMbxRead extends CopV1Command
{

    /**
     * The 68 bytes hold a 4-byte header and eight 8-byte messages, 4 + 8 * 8 = 68.
     */
    private static final int BUFFER_LENGTH = 68;

    /**
     * Read status from defined CAN message box
     * @param mbxId id of the CAN box to read.
     * @param reset reset MBX status hit
     */
    public CopCanMbxRead( final int mbxId, final boolean reset )
    {
        super( BUFFER_LENGTH );

        setType( COP_CAN_MBX_READ );
        setMbxId( mbxId );
        setReset( reset );
    }

    /**
     * Set MBX number to read status from.
     * @param mbx ID of the MBX to read.
     */
    public void setMbxId( final int mbx )
    {
        // Only boxes 0..7 fit; the number is kept in the low nibble of byte 1.
        if( mbx > 7 || mbx < 0 )
        {
            throw new IllegalArgumentException( "CAN mbx err." );
        }

        // Clearing only the low nibble keeps the reset flag in bit 4 whatever order the setters
        // run in.
        m_buffer[1] &= 0xF0;
        m_buffer[1] |= ( byte )( mbx & 0x0F );
    }

    /**
     * @param reset reset MBX status hit
     */
    public void setReset( final boolean reset )
    {
        if( reset )
        {
            m_buffer[1] |= 0x10;
        }
        else
        {
            // 0xEF clears only bit 4, so the box number set earlier survives.
            m_buffer[1] &= 0xEF;
        }
    }

    @Override
    public void parseResponse( final byte[] buffer )
    {
        // The response replaces the request buffer, so the type byte is written again.
        m_buffer = buffer;
        setType( COP_CAN_MBX_READ );
    }

    /**
     * 
     * @return 8 bit mask to indicate the new messages received.
     */
    public int getNewMsgFlags()
    {
        return m_buffer[3] & 0xFF;
    }

    /**
     * @param id Number of requested message, 0..7.
     * @return message contents
     */
    public byte[] getMsg( final int id )
    {
        if( id > 7 || id < 0 )
        {
            throw new IndexOutOfBoundsException( "Invalid index" );
        }

        byte[] msgbuffer = new byte[8];
        // Message id starts at 4 + id * 8, for example id 2 covers bytes 20..27.
        System.arraycopy( m_buffer, 4 + ( id * 8 ), msgbuffer, 0, 8 );
        return msgbuffer;
    }

    /**
     * @return all CAN messages received in the response.
     */
    public byte[] getMsgs()
    {
        byte[] msgs = new byte[64];
        // Copies all eight 8-byte slots starting after the 4-byte header.
        System.arraycopy( m_buffer, 4, msgs, 0, 64 );
        return msgs;
    }
}
