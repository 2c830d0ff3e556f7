package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.cop.CopV1Command;

/**
 * Protocol definition:
 * 2 ( status ) 1bytes
 * 3 ( familyCode ) 1byte
 * 4 (ID d0)
 * 5 (ID d1)
 * 6 (ID d2)
 * 7 (ID d3)
 * 8 (ID d4)
 * 9 (ID d5)
 * 10 (insertionTime 0)
 * 11 (insertionTime 1)
 * 12 (insertionTime 2)
 * 13 (insertionTime 3)
 * 14 (removalTime 0)
 * 15 (removalTime 1)
 * 16 (removalTime  2)
 * 17 (removalTime 3)
 */
public class CopIButtonRead extends CopV1Command implements ICopIButtonRead
{
    public CopIButtonRead()
    {
        // Type 66 with 18 bytes: status, family code, six ID bytes and two 4-byte times at 10 and
        // 14.
        super( COP_IBUTTON_READ, 18 );
    }

    public int getInsertionStatus()
    {
        // Bit 0 marks insertion, bit 1 LED and bit 2 login.
        return( m_buffer[2] & 0x01 );
    }

    public int getStatus()
    {
        return ( m_buffer[2] & 0xFF );
    }

    public boolean getLoginStatus()
    {
        return ( ( m_buffer[2] & 0x04 ) == 0x04 );
    }

    public boolean getLedStatus()
    {
        return ( ( m_buffer[2] & 0x02 ) == 0x02 );
    }

    public int getFamilyCode()
    {
        return( m_buffer[3] & 0xFF );
    }

    public byte[] getIdentification()
    {
        byte[] id = new byte[6];
        // Copies the six ID bytes, 4..9, so callers can't change the buffer.
        System.arraycopy( m_buffer, 4, id, 0, 6 );
        return id;
    }

    /**
     * @return UnixTime.
     */
    public long getInsertionTime()
    {
        return( getLong( 10, m_buffer ) );
    }

    /**
     * @return UnixTime.
     */
    public long getRemovalTime()
    {
        return( getLong( 14, m_buffer ) );
    }
}
