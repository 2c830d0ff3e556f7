package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.cop.CopV1Command;

public class CopCanStatusRead extends CopV1Command
{

    /**
     * Read CAN status from the device.
     */
    public CopCanStatusRead()
    {
        // 8 bytes: type, one unused byte, 16-bit status and four single-byte fields at indexes
        // 4..7.
        super( 8 );

        setType( COP_CAN_STATUS_READ );
    }

    @Override
    public void parseResponse( final byte[] buffer )
    {
        m_buffer = buffer;
        setType( COP_CAN_STATUS_READ );
    }

    /**
     * @return the number of entries in the CAN Box FIFO queue
     */
    public int getFifoEntries()
    {
        return m_buffer[4] & 0xFF;
    }

    /**
     * @return status of the CAN bus (COP_CAN_STATUS*)
     */
    public int getStatus()
    {
        // Status is big-endian, byte 2 high, for example 0x01, 0x02 gives 0x0102.
        return ( ( m_buffer[2] & 0xFF ) << 8 ) | ( m_buffer[3] & 0xFF );
    }

    /**
     * @return squarell target device
     */
    public int getSquarellTarget()
    {
        return m_buffer[5] & 0xFF;
    }

    /**
     * @return tx error counter
     */
    public int getTxErrorCounter()
    {
        return m_buffer[6] & 0xFF;
    }

    /**
     * @return rx error counter
     */
    public int getRxErrorCounter()
    {
        return m_buffer[7] & 0xFF;
    }
}
