package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.cop.CopV1Command;

public class CopDlkpDataRead extends CopV1Command
{
    /** Size of this command in bytes */
    public static final int BUFFER_LENGTH = 25;

    /** IO1 bit */
    public static final int DLKP_IO1_STATE = 0x01;
    /** IO2 bit */
    public static final int DLKP_IO2_STATE = 0x02;
    /** IO3 bit */
    public static final int DLKP_IO3_STATE = 0x04;
    /** IO4 bit */
    public static final int DLKP_IO4_STATE = 0x08;
    /** IO5 bit */
    public static final int DLKP_IO5_STATE = 0x10;
    /** IO6 bit */
    public static final int DLKP_IO6_STATE = 0x20;
    /** IO7 bit */
    public static final int DLKP_IO7_STATE = 0x40;
    /** IO8 bit */
    public static final int DLKP_IO8_STATE = 0x80;

    /**
     * Create command without the display state.
     * Use this for fetching info only.
     */
    public CopDlkpDataRead()
    {
        super( COP_DLKP_DATA_READ, BUFFER_LENGTH );
    }

    /**
     * Create command with the display state.
     * @param state Display state.
     */
    public CopDlkpDataRead( final int state )
    {
        this();
        setState( state );
    }

    /**
     * @param displayState Display state to set. Range 0..7.
     */
    public void setState( final int displayState )
    {
        // Byte 1 value 1 tells the device that byte 2 carries a state.
        m_buffer[1] = 0x01; // Set display state
        // Only the low three bits are kept, so 9 is sent as 1.
        m_buffer[2] = ( byte )( displayState & 0x07 );
    }

    /**
     * @return true if active.
     */
    public boolean isActive()
    {
        return( m_buffer[2] & 0x01 ) > 0;
    }

    /**
     * iDisplay extra led state
     * @return Extra led state.
     */
    public int getExtraLedState()
    {
        return( m_buffer[2] & 0x30 ) >> 4;
    }

    /**
     * Read device login kit module button led state.
     * @return button led state bits, 0 on SPI version 11 or older
     */
    public int getButtonLedState()
    {
        // Byte 24 holds the button LED state only above SPI version 11.
        if( SPI_VERSION > 11 )
        {
            return m_buffer[24] & 0x0F;
        }
        return 0;
    }

    /**
     * @return true if display state transitions detected, false if no transitions detected.
     */
    public boolean getStateTransitionsDetected()
    {
        return( m_buffer[2] & 0x02 ) > 0;
    }

    /**
     * @return display state
     */
    public int getState()
    {
        // Display state and IO states share byte 3; which applies depends on the device.
        return m_buffer[3] & 0xFF;
    }

    /**
     * @return IO state bits
     * Bit 0 - IO1, Bit7 - IO8
     */
    public int getIoStates()
    {
        return m_buffer[3] & 0xFF;
    }

    /**
     * @return true if is in emergency state.
     */
    public boolean getEmergencyState()
    {
        return( m_buffer[4] & 0xFF ) > 0;
    }

    /**
     * @return UnixTime.
     */
    public long getStateTransitionTime()
    {
        return ( getLong( 5, m_buffer ) );
    }

    /**
     * @return UnixTime.
     */
    public long getEmergencyTime()
    {
        return ( getLong( 9, m_buffer ) );
    }

    /**
     * @return Number of states in stateQueue.
     */
    public int getBuffereStateCount()
    {
        // The queue count in byte 13 counts only when bit 2 of the status is set.
        if( ( m_buffer[2] & 0x04 ) != 0 )
        {
            return m_buffer[13] & 0xFF;
        }
        else
        {
            return 0;
        }
    }

    /**
     * @param index state index in state buffer.
     * @return state.
     */
    public int getBufferedState( final int index )
    {
        // Out-of-range indexes give 0 instead of throwing; a negative index is not checked.
        if( index + 14 < m_buffer.length )
        {
            return m_buffer[14 + index] & 0xFF;
        }
        else
        {
            return 0;
        }
    }
}
