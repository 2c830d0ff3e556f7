package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.cop.CopV1Command;
import fi.elvelix.a1.system.gps.IPosition;
import fi.elvelix.a1.system.gps.Position;

public class CopGeneralStatus extends CopV1Command implements ICopGeneralStatus, ICopPosStatus
{

    private int m_events;

    /**
     * Create empty packet without data.
     */
    public CopGeneralStatus()
    {
        // 59 bytes; the position record is parsed from byte 11.
        setBuffer( new byte[59] );

        setType( COP_GENERAL_STATUS );
    }

    public void parseResponse( final byte[] buffer )
    {
        // Events are reset before parsing, so nothing carries over from the previous response.
        m_events = 0;

        parseV1( buffer );
    }

    private void parseV1( final byte[] buffer )
    {
        // Events are packed as byte 10, byte 2, byte 3, high to low, for example 0x01, 0x02, 0x03
        // gives 0x010203.
        m_events = buffer[10] & 0xff;
        m_events <<= 8;
        m_events |= ( buffer[2] & 0xff );
        m_events <<= 8;
        m_events |= ( buffer[3] & 0xff );

        m_buffer = buffer;
        setType( COP_GENERAL_STATUS );
    }


    /**
     * Checks bit of digital input values.
     * @param index digital input number to check
     * @return <code>true</code> if input value is high, otherwise <code>false</code>
     */
    public boolean isDinHigh( final int index )
    {
        // Only indexes 0..7 map to byte 6; higher ones never match.
        final int mask = 1 << index;

        return( m_buffer[6] & mask ) == mask;
    }

    /**
     * Checks if event flag is active.
     * @param mask mask of event
     * @return <code>true</code> if event is active, otherwise <code>false</code>
     */
    public boolean isEventActive( final int mask )
    {
        // True only when all bits in mask are set.
        return( ( m_events & mask ) == mask );
    }

    /**
     * Checks if flag is set.
     * @param mask mask of flag to check
     * @return <code>true</code> if flag is set, otherwise <code>false</code>
     */
    public boolean isStatusSet( final int mask )
    {
        return ( getStatus() & mask ) == mask;
    }

    /**
     * @return GPS position
     */
    public IPosition getPosition()
    {
        final int offset = 11;
        Position pos = new Position();
        pos.parse( m_buffer, offset );
        pos.setCurrentFix( m_buffer[5] & 0x03 );
        // Bit 4 of byte 8 marks that accuracy is given; bit 5 is its flag.
        if( ( ( m_buffer[8] & 0x10 ) == 0x10 ) )
        {
            pos.parseAcc( ( ( m_buffer[8] & 0x20 ) == 0x20 ) ? true : false, null );
        }

        return pos;
    }

    /**
     * @return true if event detected
     */
    public boolean hasActiveEvents()
    {
        return m_events != 0;
    }

    /**
     * @param mask event code
     * @return true if event was active, false if not.
     */
    public boolean clearEvent( final long mask )
    {
        // True if any of the mask bits were set, then they are cleared; only the event copy
        // changes, not the buffer.
        final boolean ret = ( m_events & mask ) != 0;
        m_events &= ( ~mask );
        return ret;
    }

    public boolean isPositionEnabled()
    {
        return true;
    }

    /**
     * @return the two GPS fix status bits of the device status.
     */
    public byte getFixStatus()
    {
        return ( byte )( m_buffer[5] & 0x03 );
    }

    /**
     * @return current GPS fix status of the device.
     */
    public int getCurrentFix()
    {
        return ( m_buffer[5] & 0x03 );
    }

    /**
     * @return reason for the loop-wake up
     */
    public int getWakeUpReason()
    {
        // Byte 4 moved into bits 8..15, same place as in getStatus; byte 4 is not masked, so a
        // negative byte sign-extends, though the mask drops those bits.
        return ( ( m_buffer[4] << 8 ) ) & 0xC00;
    }

    /**
     * @return reset reason
     */
    public int getResetReason()
    {
        return ( ( m_buffer[4] << 8 ) ) & 0x300;
    }

    public long getStatus()
    {
        // Status is packed as bytes 8, 9, 4, 5, high to low; byte 8 above 0x7F gives a negative
        // int before widening to long.
        return ( ( ( m_buffer[8] & 0xFF ) << 24 )
                 | ( ( m_buffer[9] & 0xFF ) << 16 )
                 | ( ( m_buffer[4] & 0xFF ) << 8 )
                 | ( m_buffer[5] & 0xFF ) );
    }

    public int getIoStatus()
    {
        return m_buffer[6] & 0xFF;
    }

    /**
     * @return event field
     */
    public int getEvents()
    {
        return m_events;
    }

    /**
     * @param events New value for events.
     */
    public void setEvents( final int events )
    {
        m_events = events;
    }

    public long getAllEvents()
    {
        // Not implemented in v1.
        return 0;
    }

}
