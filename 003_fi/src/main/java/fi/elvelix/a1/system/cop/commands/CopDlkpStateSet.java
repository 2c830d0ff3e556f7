package fi.elvelix.a1.system.cop.commands;

import fi.elvelix.a1.system.cop.CopV1Command;

public class CopDlkpStateSet extends CopV1Command
{

    static final int BUFFER_LENGTH = 6;

    /**
     * Any negative state clears the state flag, not only -1.
     */
    public static final int STATE_UNCHANGED = -1; //!< Keep the previous DISPLAY state
    public static final int LED_UNCHANGED = 0; //!< Keep the previous DISPLAY LED state

    /**
     * Each LED uses two bits, the upper as change enable and the lower as value, so 0 means no
     * change.
     */
    public static final int LED1_OFF = 2; //!< Clear bit0 of LED state, unchange bit1
    public static final int LED1_ON = 3; //!< Set bit0 of LED state, unchange bit1
    public static final int LED2_OFF = 8; //!< Clear bit2 of LED state, unchange bit3
    public static final int LED2_ON = 0xC; //!< Set bit2 of LED state, unchange bit3


    public static final int BUTTON_LED_1_ON = 0x03; //!< Set button led 1 on
    public static final int BUTTON_LED_1_OFF = 0x02; //!< Set button led 1 off
    public static final int BUTTON_LED_2_ON = 0x0C; //!< Set button led 2 on
    public static final int BUTTON_LED_2_OFF = 0x08; //!< Set button led 2 off
    public static final int BUTTON_LED_3_ON = 0x30; //!< Set button led 3 on
    public static final int BUTTON_LED_3_OFF = 0x20; //!< Set button led 3 off

    /**
     * Negative clears the button LED flag in byte 1 bit 1.
     */
    public static final int BUTTON_LED_NO_CHANGE = -1;


    /**
     * Creates packet with default 6 bytes size. No data in the datagram.
     */
    public CopDlkpStateSet()
    {
        // Bytes: type, flags, state, LED, emergency clear, button LEDs.
        super( COP_DLKP_STATE_SET, BUFFER_LENGTH );
    }

    /**
     * @param state Display state.
     */
    public CopDlkpStateSet( final int state )
    {
        // Button LEDs are left unchanged since the flag bit stays clear.
        this( state, LED_UNCHANGED, false );
    }

    /**
     * @param state Display state.
     * @param ledStatus Extra led status to use. Use defined in LED_UNCHANGED etc.
     */
    public CopDlkpStateSet( final int state, final int ledStatus )
    {
        this( state, ledStatus, false );
    }

    /**
     * @param state Display state.
     * @param ledStatus Extra led status to use. Use defined in LED_UNCHANGED etc.
     */
    public CopDlkpStateSet( final int state, final int ledStatus, final boolean clearEmergency )
    {
        this();
        setState( state );
        setLedStatus( ledStatus );
        setEmergencyClear( clearEmergency );
    }

    /**
     * @param state Display state.
     * @param ledStatus Extra led status to use. Use defined in LED_UNCHANGED etc.
     */
    public CopDlkpStateSet( final int state, final int ledStatus, final int buttonLedStatus, final boolean clearEmergency )
    {
        this();
        setState( state );
        setLedStatus( ledStatus );
        setButtonLedStatus( buttonLedStatus );
        setEmergencyClear( clearEmergency );
    }

    /**
     * @param state Display state. Range 0..7 or STATE_UNCHANGED.
     */
    public void setState( final int state )
    {
        if( state < 0 )
        {
            m_buffer[1] &= 0xFE;
            m_buffer[2] = 0;
        }
        else
        {
            // Bit 0 of byte 1 tells the device to apply the state in byte 2.
            m_buffer[1] |= 0x01;
            m_buffer[2] = ( byte )( state & 0xFF );
        }
    }

    /**
     * @param ledStatus Extra led status to use. Use defined in LED_UNCHANGED etc.
     */
    public void setLedStatus( final int ledStatus )
    {
        m_buffer[3] = ( byte )( ledStatus & 0xFF );
    }

    /**
     * @param buttonLedStatus Button led status to use. Use defined in BUTTON_LED_1_ON, BUTTON_LED_2_OFF etc.
     */
    public void setButtonLedStatus( final int buttonLedStatus )
    {
        if( buttonLedStatus < 0 )
        {
            m_buffer[1] &= 0xFD;
            m_buffer[5] = 0;
        }
        else
        {
            // Bit 1 of byte 1 tells the device to apply the value in byte 5.
            m_buffer[1] |= 0x02;
            m_buffer[5] = ( byte )( buttonLedStatus & 0xFF );
        }
    }

    /**
     * @param clear If set the device will clear emergency mode.
     */
    public void setEmergencyClear( final boolean clear )
    {
        m_buffer[4] = ( byte )( clear ? 1 : 0 );
    }

    /**
     * The reply is not read; the request buffer stays as is.
     */
    @Override
    public void parseResponse( final byte[] buffer )
    {
    }
}
