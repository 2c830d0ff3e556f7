package fi.elvelix.a1.system.cop.commands;

/**
 * iButton/1-Wire Configuration
 * This interface defines constants used when setting up iButton configuration.
 */
public interface ICop1WireConfig {
	/** Set operating 1-Wire Mode Parameter Name (Single-Wire Mode Setup). */
	public static final int ONEWIRE_MODE= 0x03;
    /** 1-Wire Operating Mode Value Inactive. */
    public static final int ONEWIRE_MODE_INACTIVE = 0x00;
    /** 1-Wire Operating Mode Value Basic Single Wire Mode. */
    public static final int ONEWIRE_MODE_BASIC_LED = 0x01;
    /** 1-Wire Operating Mode Value Basic Single Wire Mode without LED. */
    public static final int ONEWIRE_MODE_BASIC_NO_LED = 0x02;
    /** 1-Wire Operating Mode Value Automatic Login Mode. */
    public static final int ONEWIRE_MODE_AUTOMATIC_LOGIN = 0x03;

    /** Set 1-Wire Card Signalling Parameter Name. What signalling should be done when a card is presented to. */
	public static final int ONEWIRE_SIGNALLING = 0x0C;
    /** 1-Wire Signalling Value Disabled. No Signalling. */
    public static final int ONEWIRE_SIGNALLING_DISABLED = 0x00;
    /** 1-Wire Signalling Value Beep only on Card Insert. */
    public static final int ONEWIRE_SIGNALLING_INSERT_ONLY = 0x04;
    /** 1-Wire Signalling Value Beep and turnoff LED on Card Insert and remove. */
    public static final int ONEWIRE_SIGNALLING_BOTH = 0x08;
    /** 1-Wire Signalling Value Reserved for future use. */
    public static final int ONEWIRE_SIGNALLING_RESERVED = 0x0C;

    /** Set 1-Wire LED configuration. What time period the LED should be on when activated. */
	public static final int ONEWIRE_LEDCFG = 0x010;
    /** 1-Wire LED Configuration Value LED held high for 2 seconds. */
    public static final int ONEWIRE_LEDCFG_HIGH_2SEC = 0x00;
    /** 1-Wire LED Configuration Value LED turned on until next read. */
    public static final int ONEWIRE_LEDCFG_HIGH_UNTIL_RESET = 0x10;
        
    /** Set 1-Wire Reset on fault. Value ONEWIRE_RESET_ON causes the GSM52 to reset at the next Card read event when the last one ended with a fault condition. */
	public static final int ONEWIRE_RESET= 0x20;    
    public static final int ONEWIRE_RESET_ON = 0x20;
    public static final int ONEWIRE_RESET_OFF = 0x00;
    
    /** Set 1-Wire iButton Power Down after read. Value IBUTTON_PWDN_OFF will not turn-off power on the iButton after a read. */
	public static final int IBUTTON_PWDN= 0x40;    
    public static final int ONEWIRE_PWDN_OFF = 0x00;
}
